package app;

public class Composition implements EventReader,EventCollector
{
    // Name of the composition
    public String name;
    // Composition can have up to four tracks (played simultaneously)
    public static final int numTracks=4;
    public Track[] tracks;
    // Ticks per quarter note
    public short division;
    // Length of a bar (must be computed from division and time signature)
    public int barLength;
    // Length of a variation (must be updated if barsPerVariation changes)
    public int variationLength;
    public int bar;
    // Tempo
    public int tempo;
    // Time signature
    public int nom,denom;
    // Allow up to 3 variations in a track
    public int numVariations;
    // Preset: Allow only one bar per variation
    public int barsPerVariation;
    // Allow up to 4 bars in composition (Preset)
    public static final int numBars=4;

    // Members for EventReader interface
    public Event[] queue;
    public boolean collectCellOnly;
    public int activeTrack,activeBar;

    /// Constructor: creates an empty composition
    public Composition()
    {
	// Init event queue
        queue=new Event[numTracks];
	name=new String("Session");
	// Default tempo
	tempo=120;
	// Default division
	division=480;
	// Allow up to 3 variations (Preset)
	numVariations=3;
	// Allow up to one bar per variation (Preset)
	barsPerVariation=1;
	// Default time signature is 4/4
	setTimeSignature(4,4);
	tracks=new Track[numTracks];
	for(int i=0;i<numTracks;i++) tracks[i]=new Track();
    }
    /// Returns the name of this composition
    public String getName()
    {
        return name;
    }
    /// Set tempo
    public void setTempo(int t)
    {
	tempo=t;
    }
    /// Returns tempo of the composition
    public int getTempo()
    {
	return tempo;
    }
    /// Set time signature; modifies bar and variation length
    public void setTimeSignature(int n,int d)
    {
	nom=n; denom=d;
	barLength=division*nom/denom*4;
	variationLength=barLength*barsPerVariation;
    }
    /// Get numerator of time signature
    public int getNom()
    {
	return nom;
    }
    /// Get denominator of time signature
    public int getDenom()
    {
	return denom;
    }
    /// Get tick resolution
    public int getDivision()
    {
	return division;
    }
    /// Set tick resolution
    public void setDivision(int d)
    {
	// Range is not checked
	division=(short)d;
    }
    /// Get the number of bars in the composition
    public int getBarCount()
    {
	return numBars;
    }
    /// Get length of bar measured in ticks
    public int getBarLength()
    {
	return barLength;
    }
    /// Set name of a given track; track index starts with 1
    public void setTrackName(int t,String s)
    {
	if(t==0) return;
	tracks[t-1].name=s;
    }
    /// Add a MIDI datum to the song;
    /// Arguments: track (beginning with 1), total tick count, status byte, two data bytes
    public void addEvent(int track,int position,byte status,byte d1,byte d2) throws Exception
    {
        int var;
	Track vt;
	Variation v;
	// Throw an exception if no track is specified
	if(track==0)
	    throw new Exception(new String("MIDI data on track zero"));
	// Get track from composition
        vt=tracks[track-1];
	// If this is a program change then update program in track
	if((status&0xf0)==0xc0) vt.program=d1;
	// Get number of variation in which this MIDI data occurs
	// (Preset: variations and bars are identical)
        var=position/variationLength;
	// Make sure it's within range
	if(var>=numVariations) var=numVariations-1;
	// Get variation from track
        v=vt.variations[var];
	// Compute tick relative to this variation
        position%=variationLength;
	// Add datum to variation
	v.addNote(position,status,d1,d2);
    }
    /// Add SysEx datum to the song
    public void addSysex(int track,int position,byte[] data)
    {
	int i,p=0;
	byte d;
	if(data.length!=23) return;
	if(data[0]==(byte)0xf0&&data[1]==(byte)0xf0) p++;
	if(data[p]!=(byte)0xf0||data[p+1]!=(byte)0x11||data[p+2]!=(byte)0x11||data[p+3]!=(byte)0x10) return;
	// Set the number of bars per variation
	barsPerVariation=data[p+4];
	if(barsPerVariation<=0) barsPerVariation=1;
	variationLength=barLength*barsPerVariation;
	// Copy stream matrix (which is valid up to 3 variations and 4 bars)
	for(i=0;i<16;i++) {
	    d=data[i+p+5];
	    // Negative values (e.g. 0xff) are treated as 0
	    if(d<0) d=0;
	    // Preset: Don't allow values >numVariations
	    if(d>numVariations) d=(byte)numVariations;
	    tracks[i/4].matrix[i%4]=d;
	}
    }
    public boolean first(Event result) throws Exception
    {
	bar=0;
	// Build event queue
        getVariations();
	return next(result);
    }
    public boolean next(Event result)
    {
	Event e0=queue[0];
	// Queue: find next event, invoke method to get the next one
	int queueFront=0;
	try {
	    if(collectCellOnly) {
		e0=queue[activeTrack];
		queueFront=activeTrack;
	    } else {
        	for(int qq=1;qq<numTracks;qq++) {
		    Event e1=queue[qq];
            	    if(e0!=null) {
			if(e1!=null&&e1.position<e0.position) {
			    queueFront=qq;
			    e0=e1;
        		}
		    } else if(e1!=null) {
			queueFront=qq;
			e0=e1;
		    }
		}
	    }
	    if(e0==null) {
		if(collectCellOnly) return false;
		// Queue is empty: increase bar count
		bar++;
		// Beyond last bar: end of composition
		if(bar>=numBars) return false;
		getVariations();
		return next(result);
	    } else {
		// Remove first item from queue and remember next
		queue[queueFront]=e0.next;
		result.position=e0.position+bar*variationLength;
		result.status=e0.status;
		result.value1=e0.value1;
		result.value2=e0.value2;
	        return true;
	    }
	} catch(Exception e) {}
	return false;
    }
    /// Look up current variation in track and get concerned events from it
    public void getVariations() throws Exception
    {
	if(collectCellOnly) {
	    for(int t=0;t<numTracks;t++) {
		queue[t]=null;
		if(t==activeTrack) {
		    int vn=tracks[t].matrix[activeBar];
		    if(vn>0) {
			if(vn>numVariations) vn=numVariations;
			queue[t]=tracks[t].variations[vn-1].firstEvent;
		    }
		}
	    }
	} else {
	    for(int t=0;t<numTracks;t++) {
		int vn=tracks[t].matrix[bar];
		if(vn>0) {
		    if(vn>numVariations) vn=numVariations;
		    queue[t]=tracks[t].variations[vn-1].firstEvent;
		} else queue[t]=null;
	    }
	}
    }
}
