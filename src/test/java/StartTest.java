/*
 * Checks what the first start shows: the tide canvas, a serial made from the clock, and an error
 * for the current year, for which no schedule loads. It then checks a chosen 2008 moment: the
 * day's events, the interpolated level, the time to the next event, the rising arrow and the water
 * line's row.
 */
import static org.junit.Assert.*;

import java.util.Calendar;

import javax.microedition.lcdui.Font;

import org.junit.Test;

public class StartTest {

    @Test
    public void startShowsTheTideCanvasBehindTheActivationCheck() {
        maresMIDlet app = Phone.start();
        TideCanvas canvas = app.mainScreen;
        assertSame(canvas, app.display.getCurrent());
        // Ticking on and not suspended is the state the activation check leaves when no valid key
        // is stored.
        assertTrue("activation check has run", canvas.refresher.tickEnabled);
        assertFalse("not activated", canvas.refresher.suspended);
        assertEquals("a serial from the clock", 10, app.store.readRecord(app.serialRecordIndex).length());

        int year = Calendar.getInstance().get(Calendar.YEAR);
        Phone screen = Phone.paint(app);
        assertTrue(screen.shows("ERRO"));
        assertTrue(screen.shows("marés do ano de " + year + "."));
        assertNull("no schedule loaded for " + year, canvas.tideInfo);
    }

    @Test
    public void a2008MomentDrawsThatDaysTide() throws Exception {
        maresMIDlet app = Phone.start();
        // 12/12/2008 12:00 lies between 09:39 (0.2) and 16:13 (2.4), a day of four events.
        TideCanvas canvas = Phone.showDate(app, Phone.at(2008, 12, 12, 12, 0));
        Phone screen = Phone.paint(app);

        assertTrue(screen.shows("Natal, "));
        assertTrue(screen.shows("12"));
        assertTrue(screen.shows("/12/08"));
        assertTrue(screen.shows("Sexta"));
        assertTrue(screen.shows("00"));
        assertTrue(screen.shows("03:54=2.3"));
        assertTrue(screen.shows("09:39=0.2"));
        assertTrue(screen.shows("22:11=0.0"));
        int boldUnderlined = Font.STYLE_BOLD | Font.STYLE_UNDERLINED;
        assertEquals("next event", boldUnderlined, screen.style("16:13=2.4"));
        // The previous event is bold without the underline.
        assertEquals(Font.STYLE_BOLD, screen.style("09:39=0.2"));
        // (2.4 - 0.2) / 395 per minute over 141 minutes from 0.2: 0.98.
        assertTrue(screen.shows("0.9"));
        // The digit after 0.9 in 0.98 is drawn as its own string.
        assertTrue(screen.shows("8"));
        // 16:13 minus 12:00 leaves 4:13.
        assertTrue("to the next event", screen.shows("4:13"));
        assertTrue("rising", screen.images.contains(canvas.arrowUpImage));
        assertTrue(screen.shows("ATIVAÇÃO"));

        // Water row on a 176 high screen: 176 - 0.985229 * 176 / 2.5 = 106.6, cut to 106.
        int line = 106;
        assertEquals(176, canvas.height);
        // The row above stays white, so the water begins exactly at row 106.
        assertEquals(0xFFFFFF, screen.rgb(0, line - 1));
        assertEquals("green: a chosen moment", 0x58FF50, screen.rgb(0, line));
    }
}
