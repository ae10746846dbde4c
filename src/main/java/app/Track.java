/*
 * Holds one track's name, program and channel bytes, and four Variation objects paired with a
 * four-entry byte matrix.
 */
package app;

/*********************************************************************************
* Class containing the notes and sync of a single track
*********************************************************************************/

public class Track {
	String name;
	public byte program=0;
	public byte channel=0;
	public Variation [] variations;
	public byte [] matrix;
	
	public Track() {
        matrix=new byte[4];
		variations=new Variation[4];
		// The loop bound comes from variations but also indexes matrix, so both arrays must keep
		// the same length; each matrix entry starts at 1.
		for (int i=0;i<variations.length;i++) {
			variations[i]=new Variation();
			matrix[i]=1;			
		}
	}
}
