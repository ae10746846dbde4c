/*
 * Holds one event as a position, a status byte and two data bytes, with a package-visible next
 * link for chaining events.
 */
package app;

public class Event {
  Event next;
  public int   position;
  public byte  status;
  public byte  value1;
  public byte  value2;
  
  public Event() {
  }

  public Event(int position, byte status, byte value1, byte value2) {
    next        = null;
    this.position = position;
    this.status      = status;
    this.value1 = value1;
    this.value2 = value2;
  }
}
