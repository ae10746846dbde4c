/*
 * Turns milliseconds elapsed since start() into bar, beat and percent-into-beat counts; start()
 * must run first, because updateTime() divides by the lengths it computes.
 */
package app;

public class Synchronizer {
  public long systemStart;
  public int numerator, denominator, tempo, currentBar, currentBeat, remainder;

  long barLength, beatLength, currentTime, delta;
  
	public void start() {
		// Lengths are in microseconds; e.g. tempo 120 in 4/4 gives 60000000/120*4/4*4 = 2,000,000
		// per bar and 500,000 per beat.
		barLength = 60000000 / tempo * numerator / denominator * 4;
		beatLength = barLength / numerator;
		systemStart = System.currentTimeMillis();
	}

	public void updateTime()  {
		currentTime = System.currentTimeMillis();
		delta = (currentTime - systemStart) * 1000;
		currentBar = (int) (delta / barLength);
		currentBeat = (int) (delta / beatLength % numerator);
		remainder = (int) ((delta % beatLength) * 100 / beatLength);
	}
}
