/*
 * Follows the tide screen's refresh thread through the host's pause, start and exit. It also
 * checks how long that thread sleeps: half a second while ticking is off, otherwise until the next
 * minute begins. Threads are found by a RepaintTimer frame and counted against those alive before
 * the MIDlet started.
 */
import static org.junit.Assert.*;

import java.util.Calendar;
import java.util.Vector;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

public class LifecycleTest {

    @Test
    public void pauseStopsTheRefreshStartResumesItAndSairEnds() throws Exception {
        Vector before = Phone.refreshThreads();
        final maresMIDlet app = Phone.start();
        TideCanvas canvas = app.mainScreen;
        Vector threads = Phone.newRefreshThreads(before);
        assertEquals(1, threads.size());

        final MIDletAccess host = MIDletBridge.getMIDletAccess(app);
        Phone.onHost(app, () -> host.pauseApp());
        assertTrue(canvas.refresher.stopRequested);
        Thread refresh = (Thread) threads.elementAt(0);
        // pauseApp only requests a stop; the interrupt ends the sleep so the loop can see the
        // request and return.
        refresh.interrupt();
        refresh.join(5000);
        assertFalse("stops after its sleep", refresh.isAlive());

        Phone.onHost(app, () -> {
            try {
                host.startApp();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        // The dead thread is no longer listed, so one new thread means startApp started exactly
        // one.
        assertEquals(1, Phone.newRefreshThreads(before).size());
        assertSame(canvas, app.display.getCurrent());

        Phone.command(app, "exitCommand", canvas);
        assertNull("screen destroyed", canvas.refresher);
        assertNull("MIDlet ended", MIDletBridge.getMIDletContext(app));
    }

    @Test
    public void theRefreshWaitsHalfASecondUntilTheCheckThenForTheMinute() throws Exception {
        Vector before = Phone.refreshThreads();
        maresMIDlet app = Phone.start();
        RepaintTimer refresher = app.mainScreen.refresher;
        Thread refresh = (Thread) Phone.newRefreshThreads(before).elementAt(0);

        refresher.tickEnabled = false;
        // An impossible year can only become a year after 2000 again through a repaint.
        app.mainScreen.tideTable.year = -1;
        refresh.interrupt();
        Thread.sleep(200);
        assertEquals(500, refresher.delay);
        Phone.settle(app);
        assertTrue("repainted", app.mainScreen.tideTable.year > 2000);

        // Stays clear of the minute's ends so the delay and the second read afterwards fall in the
        // same minute. At second 20, for example, the delay should be about 40000 ms.
        while (Calendar.getInstance().get(Calendar.SECOND) < 3 || Calendar.getInstance().get(Calendar.SECOND) > 56) {
            Thread.sleep(500);
        }
        refresher.tickEnabled = true;
        refresh.interrupt();
        Thread.sleep(200);
        int second = Calendar.getInstance().get(Calendar.SECOND);
        assertTrue("until the next minute", Math.abs(refresher.delay - 1000 * (60 - second)) <= 1000);
    }
}
