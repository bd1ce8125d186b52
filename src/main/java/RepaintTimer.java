/*
 * Repaints the given canvas in a loop on its own thread until stopRequested is set, sleeping
 * between frames for a time chosen by computeDelay. When tickEnabled is false it redraws every
 * half second. Once tickEnabled is set, set from maresMIDlet.checkActivation, repaints line up
 * with whole minutes. The suspended flag is set by maresMIDlet but is never read in this class.
 */
import java.util.Calendar;

import javax.microedition.lcdui.Canvas;

//Class used to refresh the main screen,
//this class is executed as an independent thread:
//
final class RepaintTimer implements Runnable {
    int delay = 1000;
    
    Canvas canvas;
    
    public volatile boolean stopRequested = false;

    boolean suspended = false;
    boolean tickEnabled = false;

    //
    //Class's constructor
    //
    RepaintTimer(Canvas canvas) {
        this.canvas = canvas;
    }
    
    /**
     * Trace with ticks enabled: at second 45 the delay is 1000 * (60 - 45) = 15000 ms, so the next
     * repaint lands near second 0; at second 0 or 1 with any delay other than 6000 it sleeps a
     * full 60000 ms.
     */
    private void computeDelay() {
        Calendar myTime = Calendar.getInstance();
        if ( tickEnabled  == false ) {
            delay = 500;
            return;
        }
        
	if ( myTime.get(Calendar.SECOND) < 2 && delay == 6000 ) {
    	    return;
        }
        
	if ( myTime.get(Calendar.SECOND) < 2 && delay != 6000 ) {
    	    delay = 60000;
    	    return;
        }

        //wait until the next full minute
        delay = 1000 * (60 - myTime.get(Calendar.SECOND));
    }

    public final void run() {

        // Cleared on entry, so run can be started again on a new thread after an earlier stop.
        stopRequested = false;

        while ( !stopRequested ) {
	    canvas.repaint();

            computeDelay();

            try {
                // An interrupt only cuts the sleep short; the loop then checks stopRequested
                // again.
                Thread.sleep(delay);
            } catch (InterruptedException exception) {
            }
        }
    }
}
