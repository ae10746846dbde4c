/*
 * Converts between Standard MIDI File bytes and the app's event model in both directions, each set
 * up by its own constructor. Reading parses the MThd header and each MTrk chunk. It passes the
 * division, tempo, time signature, track names, channel messages and system exclusive data to an
 * EventCollector. Writing pulls events from an EventReader and builds a single-track format 0 file
 * in memory, repeating the composition a given number of times. byteCounter is shared by both
 * directions: it bounds each track while reading and becomes the track chunk size while writing.
 */
package app;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * <p>MIDIファイルのコンバーター。
 * <p>SMFからイベントを読み出してイベントコレクターに渡す。
 * <p>イベントリーダーからイベントを読み出してSMFに変換する。
 */
class MidiFile {

  // 定数
  static final byte kNoteOff = (byte) 0x80;
  static final byte kNoteOn = (byte) 0x90;
  static final byte kPolyPressure = (byte) 0xA0;
  static final byte kController = (byte) 0xB0;
  static final byte kProgramChange = (byte) 0xC0;
  static final byte kAfterTouch = (byte) 0xD0;
  static final byte kPitchBend = (byte) 0xE0;
  static final byte kSysexStart = (byte) 0xF0;
  static final byte kSysexEnd = (byte) 0xF7;
  static final byte kMidiReset = (byte) 0xFF;
  static final byte kMessageMask = (byte) 0xF0;
  static final byte kChannelMask = (byte) 0x0F;

  static final byte kSmfSequenceNumber = (byte) 0x00;
  static final byte kSmfTextEvent = (byte) 0x01;
  static final byte kSmfCopyrightNotice = (byte) 0x02;
  static final byte kSmfTrackName = (byte) 0x03;
  static final byte kSmfInstrumentName = (byte) 0x04;
  static final byte kSmfLyric = (byte) 0x05;
  static final byte kSmfMarker = (byte) 0x06;
  static final byte kSmfCuePoint = (byte) 0x07;
  static final byte kSmfMidiChannelPrefix = (byte) 0x20;
  static final byte kSmfEndOfTrack = (byte) 0x2F;
  static final byte kSmfSetTempo = (byte) 0x51;
  static final byte kSmfSMPTEOffset = (byte) 0x54;
  static final byte kSmfTimeSignature = (byte) 0x58;
  static final byte kSmfKeySignature = (byte) 0x59;
  static final byte kSmfSequencerSpecificMetaEvent = (byte) 0x7F;

  // フィールド
  DataOutputStream outputStream;
  DataInputStream inputStream;
  EventCollector collector;
  EventReader eventReader;
  /**
   * Bytes read or written in the current track chunk; every read and write helper adds to it.
   */
  int byteCounter;

  /**
   * <p>MIDIファイル変換のためのコンストラクタ。
   * <p>入力ストリームから読み出されたイベントをコレクターに渡す。
   */
  MidiFile(DataInputStream inputStream, EventCollector collector) {
    this.inputStream = inputStream;
    this.collector = collector;
  }

  /**
   * <p>MIDIファイル変換のためのコンストラクタ。
   * <p>イベントリーダーから読み出したイベントをファイルに出力する。
   */
  MidiFile(EventReader eventReader) {
    this.eventReader = eventReader;
  }


  /**
   * SMFを読み込む。
   */
  public void read() throws Exception {

    // チャンクのIDとサイズ
    int chunkId;
    int chunkSize;

    byteCounter = 0;

    //
    // ヘッダーチャンクを読む。
    //
    // 'MThd'をチェックする。
    chunkId = inputStream.readInt();
    chunkSize = inputStream.readInt();
    // The four ASCII letters are packed big-endian to match readInt on the first four bytes; any
    // other id stops reading with a format error.
    if (chunkId != (('M' << 24) | ('T' << 16) | ('h' << 8) | 'd')) {
      throw new Exception(Translation.strings.FORMAT_ERROR);
    }

    // フォーマット
    inputStream.readShort();

    // トラック数
    short trackCount = inputStream.readShort();

    // タイムベース
    short div = inputStream.readShort();
    collector.setDivision(div);

    //
    // トラックチャンクを読む。
    //
    for (int i = 0; i < trackCount; i++) {

      // トラックチャンクヘッダーを読む。
      chunkId = inputStream.readInt();
      chunkSize = inputStream.readInt();
      if (chunkId != (('M' << 24) | ('T' << 16) | ('r' << 8) | 'k')) {
        throw new Exception(Translation.strings.FORMAT_ERROR);
      }

      // トラック
      readTrack(i, chunkSize);
    }

  }

  /**
   * SMFのトラックを読み込む。
   */
  public void readTrack(int trackIndex, int chunkSize) throws Exception {

    byte data1 = 0;
    byte data2;
    byte[] msg;

    int deltaTime;
    int length;

    byte statusByte;
    byte lastStatusByte = 0;
    int lastMessageLength = 0;

    int time = 0;

    boolean subMaster = false;
    String trackName = "name";
    boolean trackNameSet = false;

    try {

      // Counting restarts for each track, so the loop stops once this chunk's declared size has
      // been consumed.
      byteCounter = 0;

      // トラックチャンクの終わりまで繰り返す。
      while (true) {

        if (chunkSize <= byteCounter) {
          break;
        }

        // MIDIイベント

        // デルタ時間を読む。
        deltaTime = readVarLen();

        // MIDIステータスを読む。
        statusByte = readMidiByte();

        // 時間を計算する。
        time += deltaTime;

        // Masking keeps the high nibble, so 0x93 selects the note-on case; a byte below 0x80
        // matches no case and is handled as running status below.
        switch (statusByte & kMessageMask) {

        case kNoteOn:
        case kNoteOff:
        case kPitchBend:
        case kController:
        case kPolyPressure:
          // MIDIメッセージ（2)を読む。
          data1 = readMidiByte();
          data2 = readMidiByte();
          // Saved for running status, together with the number of data bytes this message has.
          lastStatusByte = statusByte;
          lastMessageLength = 2;
          collector.addEvent(trackIndex, time, statusByte, data1, data2);
          continue;

        case kProgramChange:
        case kAfterTouch:
          // MIDIメッセージ（1）を読む。
          data1 = readMidiByte();
          data2 = 0;
          lastStatusByte = statusByte;
          lastMessageLength = 1;
          collector.addEvent(trackIndex, time, statusByte, data1, data2);
          continue;

        case kSysexStart:
          switch (statusByte) {
          case kSysexStart:
          case kSysexEnd:

            // SMFシステムエクスクルーシブ
            length = readVarLen();
            // The buffer is one byte longer than the payload and starts with 0xF0; the payload
            // fills it from index 1, and the last index is then set to 0xF7.
            msg = new byte[length + 1];

            // 先頭を0xF0にし、最後のバイトを0xF7にする。
            msg[0] = kSysexStart;
            inputStream.read(msg, 1, length);
            msg[length] = kSysexEnd;
            collector.addSysex(trackIndex, time, msg);

            // 読み込んだバイト数を加算する。
            byteCounter += length;
            continue;

          // Meta event: a type byte, a variable length, then data, which readMessage returns with
          // an extra zero byte, or as null when the length is 0.
          case kMidiReset:

            // SMFメタイベント
            data1 = readMidiByte();

            // データを読む。
            length = readVarLen();
            msg = readMessage(length);

            switch (data1) {

            case kSmfSequenceNumber:
              // シーケンス番号
              break;

            case kSmfMidiChannelPrefix:
              // MIDIチャンネルプリフィクス
              break;

            case kSmfSetTempo:
              // テンポ
              subMaster = true;
              // Three big-endian bytes give microseconds per beat; 0x07A120 is 500000, and
              // 60000000 / 500000 reports 120 BPM.
              int usPerBeat = ((msg[0] & 0xFF) * 65536);
              usPerBeat += ((msg[1] & 0xFF) * 256);
              usPerBeat += (msg[2] & 0xFF);
              int bpm = 60000000 / usPerBeat;
              collector.setTempo(bpm);
              break;

            case kSmfEndOfTrack:
              // トラック終わり
              if (!subMaster) {
                if (trackNameSet) {
                  collector.setTrackName(trackIndex, trackName);
                }
                time = 0;
              }
              break;

            case kSmfTrackName:
              // トラック名
              if (msg != null) {
                if (!trackNameSet) {
                  trackNameSet = true;
                  trackName = new String(msg);
                }
              }
              break;

            case kSmfCuePoint:
              break;

            case kSmfKeySignature:
              // 調号記号
              break;

            case kSmfTimeSignature:

              // 拍子記号
              subMaster = true;
              // The denominator is stored as a power of two, so a stored 2 gives 1 << 2 = 4.
              collector.setTimeSignature(msg[0], 1 << msg[1]);
              break;

            case kSmfSequencerSpecificMetaEvent:
              // シーケンサスペシフィックメタイベント
              break;
            }
            break;
          }
          continue;
        }

        // ランニングステータス処理
        if (lastMessageLength == 0) {
          // A data byte with no earlier channel message in this track is skipped.
          continue;
        }
        // Under running status the byte just read is the first data byte, and a second byte is
        // read only for two-byte messages.
        data1 = statusByte;
        data2 = 0;
        if (lastMessageLength == 2) {
          data2 = readMidiByte();
        }
        collector.addEvent(trackIndex, time, lastStatusByte, data1, data2);

      }
    } catch (Exception e) {
      throw e;
    }
  }

  /**
   * イベントリーダーからフォーマット0のデータを構築する。
   */
  public byte[] writeFormat0(int iterations) throws Exception {

    Event evt;
    byte lastStatusByte;
    int previousTime;

    // ファイルを作成する。
    ByteArrayOutputStream os = new ByteArrayOutputStream(8000);
    outputStream = new DataOutputStream(os);

    // ヘッダー
    int chunkId = (('M' << 24) | ('T' << 16) | ('h' << 8) | 'd');
    int chunkSize = 6;
    outputStream.writeInt(chunkId);
    outputStream.writeInt(chunkSize);
    outputStream.writeShort(0);	// フォーマット
    outputStream.writeShort(1);	// トラック数

    // タイムベース
    int div = eventReader.getDivision();
    outputStream.writeShort(div);

    //
    // トラックを構築する。
    //

    // チャンクID
    chunkId = (('M' << 24) | ('T' << 16) | ('r' << 8) | 'k');
    // Placeholder size; the real length is written into bytes 18 to 21 at the end, after the
    // 14-byte header and the 4-byte track id.
    chunkSize = -1;
    outputStream.writeInt(chunkId);
    outputStream.writeInt(chunkSize);
    byteCounter = 0;

    // トラック名
    outputStream.write(0x00);
    outputStream.write(kMidiReset);
    outputStream.write(kSmfTrackName);
    writeVarLen(2);
    outputStream.write('t');
    outputStream.write('t');
    // Adds 5 for the delta, the meta bytes and the two letters; writeVarLen already counted its
    // own length byte, for 6 in total.
    byteCounter += 5;

    // 拍子記号
    int nom = eventReader.getNom();
    int denom = eventReader.getDenom();
    // Converts the denominator to its power of two by halving: 4 gives 2 and 8 gives 3.
    int log2 = 1;
    while (denom > 2) {
      denom >>= 1;
      log2++;
    }
    outputStream.write(0x00);
    outputStream.write(kMidiReset);
    outputStream.write(kSmfTimeSignature);
    outputStream.write(0x04);
    outputStream.write(nom);
    outputStream.write(log2);
    outputStream.write(0x18); // メトロノームのMIDIクロック数
    outputStream.write(0x08); // 4分音符あたりの32分音符数
    byteCounter += 8;

    // テンポ
    int tempo = 60000000 / eventReader.getTempo();
    outputStream.write(0x00);
    outputStream.write(kMidiReset);
    outputStream.write(kSmfSetTempo);
    outputStream.write(0x03);
    outputStream.write(tempo >> 16);
    outputStream.write(tempo >> 8);
    outputStream.write(tempo);
    byteCounter += 7;

    // ループ
    evt = new Event();
    previousTime = 0;
    lastStatusByte = 0;
    // Each pass starts one composition length after the one before.
    int length = eventReader.getBarLength() * eventReader.getBarCount();
    for (int iteration = 0; iteration < iterations; iteration++) {
      boolean more = eventReader.first(evt);
      while (more) {

        // デルタ時間を書き込む。
        int deltaTime = evt.position + iteration * length - previousTime;
        writeVarLen(deltaTime);
        previousTime = evt.position + iteration * length;

        // 'ステータスバイト'を書き込む。（ランニングステータスの場合は省略）
        if (lastStatusByte != evt.status) {
          outputStream.write(evt.status);
          byteCounter++;
          lastStatusByte = evt.status;
        }

        // 第一のデータバイトを書き込む。
        outputStream.write(evt.value1);
        byteCounter++;

        // 2つ目のデータバイトを書き込む。
        byte eventType = (byte) (evt.status & kMessageMask);
        // Only message types that carry two data bytes write value2; program change and channel
        // pressure write one.
        if (eventType == kNoteOff || eventType == kNoteOn ||
            eventType == kPolyPressure || eventType == kController ||
            eventType == kPitchBend) {
          outputStream.write(evt.value2);
          byteCounter++;
        }

        // 次のイベントを読み込む。
        more = eventReader.next(evt);
      }
    }

    // 残りの間のためのデルタ時間を書き込む。
    int deltaTime = length * iterations - previousTime;
    writeVarLen(deltaTime);
    writeTrackEnd();

    // バイト配列を取得し、ヘッダーを修正する。
    byte[] data = os.toByteArray();

    // トラックチャンクのサイズを書き込む。
    data[18] = (byte) (byteCounter >> 24);
    data[19] = (byte) (byteCounter >> 16);
    data[20] = (byte) (byteCounter >> 8);
    data[21] = (byte) byteCounter;

    return data;
  }

  /**
   * トラック終わり記号を書き込む。
   */
  void writeTrackEnd() throws Exception {
    outputStream.write(kMidiReset);
    outputStream.write(kSmfEndOfTrack);
    outputStream.write(0x00);
    byteCounter += 3;
  }

  /**
   * 可変長データ量を書き込む。
   */
  void writeVarLen(int value) throws Exception {

    int buffer;

    if (value == 0) {
      outputStream.write(0);
      byteCounter++;
      return;
    }

    // Builds buffer so its low byte is the most significant 7-bit group with the continuation bit
    // set. It then writes bytes from the low end until one lacks that bit: 200 gives buffer 0x4881
    // and the output 0x81 0x48.
    buffer = value & 0x7F;
    byteCounter++;
    while ((value >>= 7) > 0) {
      buffer <<= 8;
      buffer |= 0x80;
      buffer += (value & 0x7F);
      byteCounter++;
    }
    while (true) {
      outputStream.write(buffer);
      if ((buffer & 0x80) != 0) {
        buffer >>= 8;
      } else {
        break;
      }
    }
  }

  /**
   * MIDIデータタイプからデータを読みこみ、カウンタを増やす。
   */
  byte readMidiByte() throws Exception {
    byte b = inputStream.readByte();
    byteCounter++;
    return b;
  }

  /**
   * データ長を指定してメッセージを読み込む。
   */
  byte[] readMessage(int length) throws Exception {

    byte[] buffer = null;

    if (length > 0) {
      buffer = new byte[length + 1];
      inputStream.read(buffer, 0, length);
      byteCounter += length;
      buffer[length] = 0; // 終端
    }

    return buffer;
  }

  /**
   * 可変長データ量を読み込む。
   */
  int readVarLen() throws Exception {
    byte ch = inputStream.readByte();
    byteCounter++;
    // A byte with its top bit set turns negative when widened, but bit 7 stays set, so the test
    // still holds; 0x81 0x48 gives (1 << 7) + 0x48 = 200.
    int value = ch;
    if ((value & 0x00000080) != 0) {
      value &= 0x7F;
      do {
        ch = inputStream.readByte();
        byteCounter++;
        value = (value << 7) + (ch & 0x7F);
      } while ((ch & 0x80) != 0);
    }
    return value;
  }
}
