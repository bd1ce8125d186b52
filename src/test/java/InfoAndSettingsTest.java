/*
 * Covers the info boxes opened by keys 0, 1, star and hash. Also covers the shade and font
 * settings changed by keys 3, -2 and -3, which are written to the record store and read back after
 * a restart. The first test finds the refresh thread by a RepaintTimer frame in its stack. It uses
 * that to show that an open box stops the thread and that closing the box starts exactly one new
 * one.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class InfoAndSettingsTest {

    @Test
    public void keys0And1StarAndHashOpenTheInfoBoxesOnce() throws Exception {
        Vector before = Phone.refreshThreads();
        maresMIDlet app = Phone.start();
        Thread live = (Thread) Phone.newRefreshThreads(before).elementAt(0);
        assertTrue(Phone.press(app, Canvas.KEY_NUM0).shows("LUAS 2008"));
        live.interrupt();
        // Interrupting cuts the thread's sleep short; it then ends because the open box has
        // stopped the refresh.
        live.join(5000);
        assertFalse("the live refresh stops while a box is up", live.isAlive());
        Phone.press(app, Canvas.KEY_NUM0);
        assertEquals("and starts again when it closes", 1, Phone.newRefreshThreads(before).size());

        TideCanvas canvas = Phone.showDate(app, Phone.at(2008, 8, 10, 12, 0));
        Phone screen = Phone.press(app, Canvas.KEY_NUM0);
        assertTrue(screen.shows("LUAS 2008"));
        assertTrue(screen.shows("Agosto"));
        assertTrue(screen.shows(" 1:"));
        assertTrue(screen.shows("NOVA"));
        // August 2008 has a fifth moon phase, on the 30th, while July's fifth slot is empty in
        // RulesTest.
        assertTrue("fifth phase", screen.shows("30:"));
        assertFalse("closed by the next repaint", Phone.paint(app).shows("LUAS 2008"));

        assertTrue(Phone.press(app, Canvas.KEY_NUM1).shows("AJUDA - Teclas"));
        assertTrue(Phone.press(app, '#').shows("MARÉS 2008-Natal"));
        assertTrue(Phone.press(app, Canvas.KEY_STAR).shows("Como Instalar?"));
        assertFalse("the same key again closes it",
                Phone.press(app, Canvas.KEY_STAR, Canvas.KEY_STAR).shows("Como Instalar?"));
        assertFalse("still the chosen moment", canvas.liveClock);
    }

    @Test
    public void displaySettingsAreKeptInTheRecordStore() throws Exception {
        maresMIDlet app = Phone.start();
        TideCanvas canvas = Phone.showDate(app, Phone.at(2008, 12, 12, 12, 0));
        assertEquals(1, canvas.colorScheme);

        int bottom = canvas.height - 1;
        assertEquals("next shade", 0x00FF00, Phone.press(app, Canvas.KEY_NUM3).rgb(0, bottom));
        // Key 3 steps through three shades and wraps back to the first on the third press.
        assertEquals(0x6EFF6C, Phone.press(app, Canvas.KEY_NUM3).rgb(0, bottom));
        assertEquals("back to the first", 0x58FF50, Phone.press(app, Canvas.KEY_NUM3).rgb(0, bottom));
        // -2 steps the header font and -3 the event font; from the start-up values this leaves 2
        // and 0.
        Phone.press(app, -2, -3, -3);
        assertEquals(2, canvas.mainFontIndex);
        assertEquals(0, canvas.smallFontIndex);

        Phone.command(app, "exitCommand", canvas);
        maresMIDlet again = Phone.restart();
        assertNotSame(app, again);
        assertEquals(2, again.mainScreen.mainFontIndex);
        assertEquals(0, again.mainScreen.smallFontIndex);
        // Having cycled back to the first shade, the colour record holds the store's filler, which
        // reads as empty, and scheme 1 applies.
        assertEquals("an unchanged shade is left as filler", "", again.store.readRecord(again.colorSchemeRecordIndex));
        assertEquals(1, again.mainScreen.colorScheme);
    }

    @Test
    public void narrowScreensSkipTheLargeFonts() {
        maresMIDlet app = Phone.start();
        // The width is set directly because the font steps depend on it. Below 133 the header
        // skips its large font, and below 145 the events do.
        app.mainScreen.width = 132;
        Phone.press(app, -2);
        assertEquals("no large header below 133", 0, app.mainScreen.mainFontIndex);
        app.mainScreen.width = 140;
        Phone.press(app, -2, -2, -3);
        assertEquals(2, app.mainScreen.mainFontIndex);
        assertEquals("no large events below 145", 0, app.mainScreen.smallFontIndex);
    }
}
