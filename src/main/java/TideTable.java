import java.util.Calendar;
import java.util.Date;

//This class stores the tide curve of one day.
//This class includes the 6 time-position points of the curve
//stored in arrays of integers:
//
final class TideTable {
    /**
     * Calendar whose fields readCurrentTime copies; shiftTime moves it and re-reads, so the int
     * fields always follow it.
     */
    Calendar calendar;
        
    /**
     * All five start at -1 and keep that value until readCurrentTime runs.
     */
    int hour, minute, day, month, year;
    
    /**
     * Minutes from midnight of the day, one per event; -1 means not loaded yet.
     */
    int[] eventTimes   = { -1, -1, -1, -1, -1, -1 };
    /**
     * Heights parsed as plain integers, in the same slot order as eventTimes.
     */
    int[] eventHeights = { -1, -1, -1, -1, -1, -1 };
    

    TideTable(){
       hour = -1;
       minute = -1;
       day = -1;
       month = -1;
       year = -1;
       calendar = Calendar.getInstance();
    }

    public final void readCurrentTime() {
        hour   = calendar.get(Calendar.HOUR_OF_DAY);		                 
        minute = calendar.get(Calendar.MINUTE);                           
        day    = calendar.get(Calendar.DATE);                               
        month  = calendar.get(Calendar.MONTH) + 1;                          
        year   = calendar.get(Calendar.YEAR);	                         
    }

    /**
     * Needs at least 12 strings: time at even indexes, height at the next odd one.
     */
    public final void loadEvents(String [] table) {
        //
        //This method loads eventTimes[] and eventHeights[] with the data 
        //of 1 day. The parameter ("String[] table") holds 6 pairs of
        //time ("HH?MM") and height strings.
        //
	// This method will correct the table to ensure it
	//    starts at -24h00min and ends at +24h00min.
        //
        
    	int i, j;
    
    	// Slot 8 shorter than 5 characters is taken as an empty time, meaning the day has one
    	// event fewer.
    	if ( table[8].length() < 5 ) {
    	    //
    	    //short table: the last event
    	    //is moved into slots 8 and 9:
    	    //
    	    table[8] = table[10];
    	    // Slots 10 and 11 keep their values, so the same event now appears twice.
    	    table[9] = table[11];
    	}
    	            	
    	j = 0;
        for ( i = 0; i < 12; i+=2 ) {
	    // Two-digit hour, any one separator, then minutes, e.g. "13:45" gives 13*60+45 = 825.
	    eventTimes[j] = 
	       ( Integer.parseInt(table[i].substring(0, 2)) * 60 ) +
	       ( Integer.parseInt(table[i].substring(3)) );
	    // A height that is not a whole number makes parseInt throw and leaves the arrays partly
	    // filled.
	    eventHeights[j] = Integer.parseInt(table[i+1].substring(0));
	    j++;
        }

        //add artificial marks:
	//prior 1st element of table
        //past last element of table
        
        eventTimes[0] -= 1440;
        //make 1st event -24h00 relative to crash point (00/00)
        
        eventTimes[5] += 1440;
        //make last event +24h00 relative to crash point (00/00)

	if ( table[8].compareTo(table[10]) == 0) {
    	    //the last event was copied into slot 8,
	    //so its time has to be moved to the end:
	    eventTimes[4] = eventTimes[5];
    	    // The duplicated event moves into slot 4 at its shifted time, so slots 4 and 5 hold
    	    // the same point.
    	    eventHeights[4] = eventHeights[5];
    	}
    }
    
    /**
     * A negative value moves the calendar back; the int fields are refreshed in both cases.
     */
    public final void shiftTime( long millis ) {
        //Moves the calendar forward by the given milliseconds
	//and re-reads its fields
        
        Date theTime = calendar.getTime();
        
        long refTime = 0;
        
        refTime = theTime.getTime();
        refTime = refTime + millis;
        
        Date newTimeInDate = new Date( refTime );
        
        calendar.setTime( newTimeInDate );
        
        this.readCurrentTime();
        

    }

}
