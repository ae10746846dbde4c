package app;

import com.siemens.mp.io.File;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

// Represents a workstation session
public class Session {
	
	/**
	 * When false, decode marks the session PARSED without building a Composition.
	 */
	final static boolean DECODE = true; // Set to true for enabling composition decoding
	
	// Possible states of the session
	public static final byte CREATED = 0;
	public static final byte LOADED = 1;
	public static final byte PARSED = 2;
	
	/**
	 * The state moves CREATED, then LOADED with raw bytes, then PARSED with a composition; unload
	 * returns it to CREATED.
	 */
	private byte state; // The current state
	public boolean dirty; // Has the session been modified since the last save?
	private byte[] sessionData; // The current session data
	public Composition composition; // The current composition
	private String name; // The name of the current session

	// Creates a new session
	public Session() {
		state = CREATED;
		dirty = false;
	}
	
	// Loads the specified session file into memory (the file type .ses is automatically appended)
	public void readSessionData(String name) throws Exception {
		// The name is kept before unload, which leaves it untouched, so decode can name the
		// composition.
		this.name = name;
		name = name + ".ses";
		unload(); // Delete previous content
		File file = new File();
		int fd = -1;
		try {
			if(File.exists(name) < 0) {
				throw new Exception(Translation.strings.FORMAT_ERROR);
			}
			fd = file.open(name);
			int length = file.length(fd);
			if (length != 0) {
				sessionData = new byte[length];
				file.read(fd, sessionData, 0, length);
				file.close(fd);
				state = LOADED;
			} else {
				throw new Exception("Session has zero length");
			}
		} catch (Exception e) {
			if (fd != -1) file.close(fd);
			sessionData = null;
			throw e;
		}
	}	
	
	// Loads a factory session from the application's resources (and not from "a:")
	public void readFactorySession(String name) throws Exception {
		this.name = name;
		name = name + ".ses"; // Append the type ending of a session 
		unload(); // Deletes the content of the previous session
		try {
			InputStream stream = getClass().getResourceAsStream("content/" + name);
			if (stream != null) {
				int length = stream.available();
				sessionData = new byte[length];
				stream.read(sessionData, 0, length);
				stream.close();
				state = LOADED;
			} else {
				throw new Exception("Resource not found: "+name);
			}
		} catch (Exception e) {
			sessionData = null;
			throw e;
		}
	}
	
	// Loads a composition into memory
	public void readComposition(String name) throws Exception {
		// Accepts names with or without the .comp ending.
		if(!name.endsWith(".comp")){
			name = name + ".comp"; // Append the type ending of a composition 
		}
		unload(); // Deletes the content of the previous session
		File file = new File();
		int fd = -1;
		try {
			if(File.exists(name) < 0) {
				throw new Exception(Translation.strings.FORMAT_ERROR);
			}
			fd = file.open(name);
			int length = file.length(fd);
			if (length != 0) {
				byte[] compStrData = new byte[length];
				file.read(fd, compStrData, 0, length);
				file.close(fd);
				fd = -1;
				// The content is a writeUTF record; parsing it also loads the session it names.
				setCompositionData(compStrData);
			} else {
				throw new Exception(Translation.strings.FORMAT_ERROR);
			}
		} catch (Exception e) {
			if (fd != -1) file.close(fd);
			sessionData = null;
			throw e;
		}
	}	

	/**
	 * A missing, empty or unreadable file yields "Unknown" instead of an exception.
	 */
	public static String readCompositionName(String name) throws Exception {
		name = name + ".comp"; // Append the type ending of a composition 
		File file = new File();
		int fd = -1;
		try {
			if(File.exists(name) < 0) {
				throw new Exception(Translation.strings.FORMAT_ERROR);
			}
			fd = file.open(name);
			int length = file.length(fd);
			if (length != 0) {
				byte[] compStrData = new byte[length];
				file.read(fd, compStrData, 0, length);
				file.close(fd);
				return extractCompositionName(compStrData);
			} else {
				throw new Exception(Translation.strings.FORMAT_ERROR);
			}
		} catch (Exception e) {
			if (fd != -1) file.close(fd);
			return new String("Unknown");
		}
	}
	
	/**
	 * The record is "session:variants:name:tempo"; "demo:0123012301230123:Song:120" yields "Song".
	 */
	public static String extractCompositionName(byte[] compStrData) throws Exception {
		try {
			ByteArrayInputStream strInput = new ByteArrayInputStream(compStrData);
			DataInputStream strStream = new DataInputStream(strInput);
			String compString = strStream.readUTF();
			int compDataStart = compString.indexOf(':');
			int compNameStart = compString.indexOf(':',compDataStart+1);
			int compTempoStart = compString.indexOf(':',compNameStart+1);
			
			return compTempoStart>0?compString.substring(compNameStart+1,compTempoStart):compString.substring(compNameStart+1);
		} catch (Exception e) {
			return new String("Unknown");
		}
	}
	
	// Downloads a session from the specified URL into memory
	void download(String name, String url) throws IOException {
		this.name = name;
		unload();
		HttpConnection c = null;
		InputStream s = null;
		try {
			c = (HttpConnection) Connector.open(url, Connector.READ);
			// The server gets up to 10 seconds to report a content length; the body is read only
			// once it does.
			long timeOut = System.currentTimeMillis() + 10000; // Set a timeout
			long timeNow;
			do {
				long length = 0;
				try {
					length = c.getLength();
				} catch (Exception e) {
					length = 0;
				}
				
				if (length > 0) // Length is known
				{
						s = c.openInputStream();
						int ch;
						ByteArrayOutputStream buffer = new ByteArrayOutputStream(2000);
						while ((ch = s.read()) != -1) {
							buffer.write(ch);
						}
						if (buffer.size() > 0) {
							sessionData = buffer.toByteArray();
							state = LOADED;
						}
						s.close();
						c.close();							
						c = null;
						return;
				} else { // Length is not known
					timeNow = System.currentTimeMillis();
				}
			} while (timeNow <= timeOut); // As long as we are within the connection timeout
			throw new Exception("Timeout");
		} catch (Exception e) {
			// Failures, the timeout included, are not rethrown; the session then stays CREATED
			// with no data.
			if (s != null)s.close();
			if (c != null)c.close();
		}
	}

	// Writes composition under the specified name
	public void writeComposition(String name, byte[] data) throws Exception {
		name = name + ".comp"; // Append file type to the file name
		File file = new File();
		if(file.exists(name)>=0) {
			file.delete(name); // Delete the file if it already exists
		}
		int fd = file.open(name);
		file.write(fd, data, 0, data.length);
		file.close(fd);
		dirty = false; // State of the composition has been stored
	}	
	
	// Writes session under the specified name
	public void writeSessionData(String name) throws Exception {
		// Nothing is written, and no error is raised, until session data has been loaded.
		if (state < LOADED) {return;}
		name = name + ".ses"; // Append file type to the file name
		File file = new File();
		byte[] buffer = encodeSession();
		if (buffer == null) {throw new Exception("Encode session failed");}
		if (file.exists(name) >= 0) {
			file.delete(name); // Delete the file if it already exists
		}
		int fd = file.open(name);
		file.write(fd, buffer, 0, buffer.length);
		file.close(fd);	
		dirty = false; // State of the session has been stored
	}
	
	// Writes the composition as a ringtone
	public void writeRingtone(String name) throws Exception {
		// Ringtones go to the phone's sound folder and are looped once.
		writeMidiFile("a:/Sounds/"+name+".mid",1);
	}
	
	// Writes the composition as a .mid file 
	public void writeMidiFile(String path, int loopCount) throws Exception {
		if (state < LOADED) {return;}	
		File file = new File();
		byte[] buffer = encodeMidiFile(loopCount);
		if (buffer == null) {throw new Exception("Encode midi file failed");}
		if (file.exists(path) >= 0) {
			file.delete(path); // Delete the file if it already exists
		}
		int fd = file.open(path);
		file.write(fd, buffer, 0, buffer.length);
		file.close(fd);
	}
	
	// Returns the variation at the specified track and bar
	public int getVariant(int track, int bar) {
		// Every cell reads as 0 until the session is parsed.
		if(state == PARSED) {
			return composition.tracks[track].matrix[bar];
		} else {return 0;}
	}

	// Returns the name of the composition
	public String getCompositionName() {
		return this.composition.name;
	}

	// Sets the name of the composition
	public void setCompositionName(String name) {
		if (this.composition != null) {
			this.composition.name = name;
		}
	}
	
	// Returns the tempo of the composition
	public int getTempo() {
		if(state == PARSED) {
			return composition.tempo;
		} else {
			return 120;
		}
	}

	// Sets the tempo of the composition
	public void setTempo(int tempo) {
		if(state == PARSED) {
			// Clamped to 10..200, so 250 is stored as 200; ignored unless the session is parsed.
			if(tempo > 200) {tempo = 200;}
			if(tempo < 10) {tempo = 10;}
			composition.tempo = tempo;
		}
	}

	// Sets the given variation at the specified track and bar
	public void setVariant(int track, int bar, int var) {
		// Only an actual change marks the session dirty; var is truncated to a byte.
		if(state == PARSED && composition.tracks[track].matrix[bar] != (byte) var) {
			composition.tracks[track].matrix[bar] = (byte) var;
			dirty = true;
		}
	}

	// Returns the name of a track
	public String getTrackName(int track) {
			if(state == PARSED){
				return composition.tracks[track].name;
			}else{
				return new String("X");
			}
	}

	// Deletes the content of the session from the memory
	public void unload() {
		dirty = false;
		sessionData = null;
		composition = null;
		state = CREATED;
	}
	
	// Decodes the content of the session into a Composition object
	public void decode() throws Exception {
		if(state == LOADED) {
			if(DECODE) {// If decoding of sessions is desired
				DataInputStream stream = new DataInputStream(new ByteArrayInputStream(sessionData));
				composition = new Composition();
				// setCompositionData may later replace this with the name stored in a record.
				composition.name = name; // Set the name of the composition equal to the session name
				MidiFile midiFile = new MidiFile(stream, composition);
				midiFile.read();
			}
			state = PARSED;
		}
	}
	
	// Creates a new composition from scratch
	public void reset() {
		// Starts in PARSED without any loaded session bytes.
		composition = new Composition();
		state = PARSED;
	}
	
	// Encodes the current state of the session into a .mid file
	public byte[] encodeMidiFile(int loopCount) throws Exception {
		
		if(state == PARSED) {
			composition.collectCellOnly = false; // Collect all tracks (not only a single cell)
			MidiFile midiFile = new MidiFile(composition);
			return midiFile.writeFormat0(loopCount); // Create midifile with the determined number of loops 
		} else {return null;}
	}
	
	// Encodes a single bar of a single track into a .mid file
	public byte[] encodeBar(int track, int bar) throws Exception {
		
		if(state == PARSED) {
			composition.collectCellOnly = true;
			composition.activeBar = bar;
			composition.activeTrack = track;
			MidiFile midiFile = new MidiFile(composition);
			return midiFile.writeFormat0(1); // Create midifile with only one loop (one up and one down)
		} else {return null;}
	}

	// Encodes the current state of the session into its understandable form
	public byte[] encodeSession() {
		byte pattern[] = new byte[4] ;
		pattern[0]= (byte)0xF0;
		pattern[1]= (byte)0x11;
		pattern[2]= (byte)0x11;
		pattern[3]= (byte)0x10;
		if(state == PARSED && sessionData != null) {
			// The session bytes are patched in place; the tempo event FF 51 03 gets microseconds
			// per beat, so tempo 120 gives 500000, bytes 07 A1 20.
			for (int ix = 0; ix < sessionData.length; ix++) {
				if(sessionData[ix] == (byte)0xFF && sessionData[ix+1] == (byte)0x51 && sessionData[ix+2] == (byte)0x03) {
					int t = 60000000/composition.getTempo();
					sessionData[ix+3] = (byte)(t>>16);
					sessionData[ix+4] = (byte)(t>>8);
					sessionData[ix+5] = (byte)t;
				}
				// After the 4-byte marker one more byte is skipped, then the 16 variants are
				// written track by track, four bars each; only the first marker is patched.
				if(sessionData[ix] == pattern[0] && sessionData[ix+1] == pattern[1] &&
				   sessionData[ix+2] == pattern[2] && sessionData[ix+3] == pattern[3]) {
				   	ix +=5;
					for (int iy = 0; iy < Composition.numTracks; iy++) {
						for (int iz = 0; iz < Composition.numBars; iz++) {
							sessionData[ix++] = (byte) getVariant(iy,iz);
						}
					}
					break;
				}
			}
			// The returned array is sessionData itself, already modified.
			return sessionData;
		} else {return null;}
	}
	
	// Find and load a session from either resources or "a:"
	public void findAndLoadSession(String name) throws Exception {
		// A bundled resource wins; a stored file of the same name is read only if no resource can
		// be loaded.
		try {
			this.readFactorySession(name);
		} catch(Exception e) {
			this.readSessionData(name);
		}
	}
	
	// Return the composition content as a binary representation
	public byte[] getCompositionData() throws Exception {
		// The record is the session name, 16 variant digits, composition name and tempo joined by
		// ':', for example "demo:0120000000000000:Song:120".
		String compString = new String(name);
		compString = compString + ":";
		for (int ix = 0; ix < Composition.numTracks; ix++) {
			for (int iy = 0; iy < Composition.numBars; iy++) {
				// Each variant is appended as decimal text, and setCompositionData reads back one
				// character per cell.
				compString = compString + getVariant(ix,iy);	
			}
		}
		compString = compString + ":" + composition.name;
		compString = compString + ":" + composition.tempo;
		ByteArrayOutputStream strOutput = new ByteArrayOutputStream();
		DataOutputStream strStream = new DataOutputStream(strOutput);
		strStream.writeUTF(compString);
		return(strOutput.toByteArray());
	}

	// Sets the composition content from a binary representation
	public void setCompositionData(byte[] data) throws Exception {
		ByteArrayInputStream strInput = new ByteArrayInputStream(data);
		DataInputStream strStream = new DataInputStream(strInput);
		String compString = strStream.readUTF();
		int compDataStart = compString.indexOf(':');
		int compNameStart = compString.indexOf(':',compDataStart+1);
		int compTempoStart = compString.indexOf(':',compNameStart+1);
		String sessionName = compString.substring(0,compDataStart);
		String compData = compString.substring(compDataStart+1);
		// Without a tempo field, the composition takes the session name.
		String compName = compTempoStart>0?compString.substring(compNameStart+1,compTempoStart):sessionName;
		String compTempo = "";
		if(compTempoStart>0){
			compTempo = compString.substring(compTempoStart+1);
		}

		try {
			// Loading the named session replaces all current content before the variants are
			// applied.
			this.findAndLoadSession(sessionName);
			this.decode();
		} catch(Exception e) {
			throw new Exception(Translation.strings.SESNOTAVAILABLE_ERROR1+" "+sessionName+" "+Translation.strings.SESNOTAVAILABLE_ERROR2);
		}
		for (int ix=0;ix<16;ix++){
			// Digits are clamped to 0..numVariations, so '9' becomes 4 when there are four
			// variations.
			int value = compData.charAt(ix)-'0';
			if(value>composition.numVariations){
				value = composition.numVariations;
			}
			if(value<0){
				value = 0;
			}
			this.setVariant(ix/4,ix%4,value);
			// Cleared on each cell, so a freshly loaded composition is not dirty.
			dirty = false; // Loading the session does not count as changing the session state 
		}
		if(compName.length() > 0){
			this.composition.name = compName;
		}
		if(compTempo.length() > 0){
			// Goes through setTempo, so the stored tempo is clamped to 10..200.
			this.setTempo(Integer.parseInt(compTempo));
		}
	}
}
