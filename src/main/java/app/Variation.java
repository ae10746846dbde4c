/*
 * Builds a singly linked chain of Event objects in call order, keeping head and tail references so
 * each append is constant time.
 */
package app;

public class Variation { 
   public Event firstEvent = null;
   public Event lastEvent = null;
   
   public void addNote(int _timeTotal, byte _status, byte _value1, byte _value2){
       
      Event evt = new Event(_timeTotal, _status, _value1, _value2); 
       // On the first call both firstEvent and lastEvent end up pointing at the same new event.
       if(firstEvent==null)
            firstEvent = evt;
        
        if(lastEvent!=null)
            lastEvent.next = evt;
        
        lastEvent = evt;
       
   }
   
}
