/*
 * Receives parsed song data: timing settings, track names, and sysex or status-plus-two-byte
 * events placed by track and position.
 */
package app;

public interface EventCollector {
  void setDivision(int division);
  void setTempo(int bpm);
  void setTimeSignature(int nom, int denom);
  void setTrackName(int track, String name);
  void addSysex(int track, int position, byte buf[]) throws Exception;
  void addEvent(int track, int position, byte status, byte value1, byte value2) throws Exception;
}
