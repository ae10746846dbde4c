/*
 * Serializes one message as its delta time in variable-length form, then the status and zero, one
 * or two data bytes chosen by messageLength. With a null buffer nothing is written and only the
 * length is counted, so a caller can size a buffer first.
 */
package app;

public class Note {

  public int deltaTime;
  public int status;
  public int value1;
  public int value2;
  public int messageLength;
  public byte buf[];

  public Note(int deltaTime, int status, int value1, int value2, int messageLength) {
      this.deltaTime = deltaTime;
      this.status = status;
      this.value1 = value1;
      this.value2 = value2;
      this.messageLength = messageLength;
  }

  public int getBytes(byte buf[]) {
      int value = deltaTime & 0x7F;
      int numBytes = 0;

      // For deltaTime 200 (0xC8), value starts as 0x48, one shift leaves 1, so value becomes
      // 0x4881, and the loop below writes 0x81 then 0x48.
      int delta = deltaTime;
      while ( (delta>>=7) > 0 ) {
          value <<= 8;
          value |= 0x80;
          value += (delta & 0x7F);
      }

      while (true) {
          if(buf != null)
              buf[numBytes] = (byte)(value & 0xFF);
          numBytes++;
          if ((value & 0x80) != 0)
              value >>= 8;
          else
          break;
      }
      if(buf != null)
      buf[numBytes] = (byte)status;
      numBytes++;
      if(messageLength >= 1) {
          if(buf != null)
          buf[numBytes] = (byte)value1;
          numBytes++;
      }
      if(messageLength == 2) {
          if(buf!=null)
          buf[numBytes] = (byte)value2;
          numBytes++;
      }
      return numBytes;
    }
}
