package app;

import com.siemens.mp.io.File;
import com.siemens.mp.media.Manager;
import com.siemens.mp.media.MediaException;
import com.siemens.mp.media.Player;
import com.siemens.mp.media.PlayerListener;
import com.siemens.mp.media.control.VolumeControl;

// A wrapper for Siemens' mp Player class
public class Previewer implements PlayerListener {
	
	private Player player; // The mp player currently in use
	
	// Possible states for the wrapper
	public static final byte STOPPED = 0;
	public static final byte PAUSED = 1;
	public static final byte RUNNING = 2;
	/**
	 * Whenever the state is not STOPPED, player holds a started or paused player.
	 */
	private byte state = STOPPED;
	
	/**
	 * Applied at the next play call, not to a player already running.
	 */
	public int volume = 80;
	
	// Stops any currently playing music and resets the player
	public void stop() throws Exception {
		if (state != STOPPED) {
			player.stop();
			player.close();
			player = null;
			state = STOPPED;
		}
	}

	public void playerUpdate(Player player, String event, Object eventData) {
		System.out.println("playerUpdate " + event);
	}

	public void play(byte[] buffer, String mediaType, boolean looped) throws Exception {
		if (state != STOPPED) {
			stop();
		}
		try {
			// Buffers are played by writing them to one fixed file, so every call overwrites the
			// previous one.
			String path = "output.mid";
			File file = new File();
			int fd = -1;
			try {
				if(file.exists(path)>=0) {
					file.delete(path); // Delete the file if it already exists
				}
				fd = file.open(path);
				file.write(fd, buffer, 0, buffer.length);
				file.close(fd);
			} catch(Exception e) {
				if (fd != -1) file.close(fd);
				throw e;
			}
			play("file://" + path, looped);
		} catch (Exception e) {
			player = null;
			throw e;
		}
	}

	// Starts playing the specified file using the mp player
	public void play(String path, boolean looped) throws Exception {
		
		if (state != STOPPED) { // Stop playing any currently playing media
			stop();
		}
		try {
			System.gc();
			// Create a new player and start playing
			player = Manager.createPlayer(path);
			player.addPlayerListener(this);
			// -1 repeats until stopped; 1 plays once.
			player.setLoopCount(looped ? -1 : 1);
			player.realize();
			
			// The volume control is fetched after realize, and the level is set only if the player
			// offers one.
			VolumeControl vc = (VolumeControl) player.getControl("VolumeControl");
			if (vc != null) vc.setLevel(volume);
			
			System.gc();
			player.start();

			// Update the state
			state = RUNNING;
		} catch (Exception e) {
			player = null;
			throw e;
		}
	}
	
	// Pauses the play back
	public void pause() throws Exception {
		if (state == RUNNING) {
			player.stop();
			state = PAUSED;
		}
	}
	
	// Continue playing, if paused
	public void cont() throws Exception {
		// A failed resume drops the player and returns to STOPPED, so the next play starts fresh.
		if (state == PAUSED) {
			try {
				player.start();
			} catch (MediaException me) {
				player = null;
				state = STOPPED;
				throw me;
			}
			state = RUNNING;
		}
	}
	
	// Returns the state of the wrapper
	public int getState(){
		return state;	
	}
}
