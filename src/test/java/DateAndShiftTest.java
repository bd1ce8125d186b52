/*
 * Checks how the tide screen chooses the moment it shows. The date form fixes a moment and stops
 * the clock. The now commands and key 2 return to the live clock. Keys 4 to 9 move the day, hour
 * or minute forward or back. Every check paints through Phone, which records each string with its
 * font, so the field just shifted and the next event are found by their bold underlined style.
 */
import static org.junit.Assert.*;

import java.util.Calendar;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;

import org.junit.Test;

public class DateAndShiftTest {
    /**
     * The style that the tests expect for the field just shifted and for the next tide event.
     */
    static final int BOLD_UNDERLINED = Font.STYLE_BOLD | Font.STYLE_UNDERLINED;

    @Test
    public void theDateFormShowsTheTideOfTheChosenMoment() throws Exception {
        maresMIDlet app = Phone.start();
        TideCanvas canvas = app.mainScreen;
        Phone.command(app, "marDateCommand", canvas);
        Form form = (Form) Phone.field(app, "dateForm");
        assertSame(form, app.display.getCurrent());
        assertEquals("Maré da Data", form.getTitle());
        DateField field = (DateField) Phone.field(app, "dateField");
        long shown = canvas.tideTable.calendar.getTime().getTime();
        // The form opens on the moment the canvas shows, within a one-minute margin.
        assertTrue("holds the shown moment", Math.abs(field.getDate().getTime() - shown) < 60000);

        field.setDate(Phone.at(2008, 8, 30, 6, 0).getTime());
        Phone.command(app, "dateFormCommand", form);
        assertSame(canvas, app.display.getCurrent());
        Phone screen = Phone.paint(app);
        assertTrue(screen.shows("/08/08"));
        assertTrue(screen.shows("Sábado"));
        assertTrue(screen.shows("04:02=2.4"));
        assertTrue(screen.shows("22:04=0.1"));
        // On 30/08/2008 the first event after 06:00 is 09:54, so that one is drawn bold
        // underlined.
        assertEquals(BOLD_UNDERLINED, screen.style("09:54=0.0"));
        assertEquals("clock stopped", 6, canvas.tideTable.hour);
        assertEquals(0, canvas.tideTable.minute);
        // The bottom row takes this shade while a chosen moment is shown, as StartTest also
        // checks.
        assertEquals("green fill", 0x58FF50, screen.rgb(0, canvas.height - 1));
    }

    @Test
    public void nowCommandsAndKey2ReturnToTheLiveClock() throws Exception {
        maresMIDlet app = Phone.start();
        TideCanvas canvas = app.mainScreen;
        Phone.press(app, Canvas.KEY_NUM4);
        assertFalse(canvas.liveClock);
        Phone.command(app, "marNowCommand", canvas);
        assertLive(app);

        Phone.press(app, Canvas.KEY_NUM5);
        assertFalse(canvas.liveClock);
        Phone.press(app, Canvas.KEY_NUM2);
        // Key 2 clears the hour shift flag as well as going back to the live clock.
        assertFalse(canvas.hourShifted);
        assertLive(app);

        Phone.showDate(app, Phone.at(2008, 3, 1, 9, 0));
        Phone.command(app, "marDateCommand", canvas);
        Phone.command(app, "nowFormCommand", app.display.getCurrent());
        assertLive(app);
    }

    private static void assertLive(maresMIDlet app) {
        assertSame(app.mainScreen, app.display.getCurrent());
        assertTrue(app.mainScreen.liveClock);
        Phone.paint(app);
        long now = System.currentTimeMillis();
        // Painting updates the calendar, so in live mode it must lie within five seconds of the
        // system clock.
        assertTrue(Math.abs(app.mainScreen.tideTable.calendar.getTime().getTime() - now) < 5000);
    }

    @Test
    public void keys4To9ShiftTheShownTime() throws Exception {
        maresMIDlet app = Phone.start();
        TideCanvas canvas = Phone.showDate(app, Phone.at(2008, 12, 12, 12, 0));

        // Keys pair as forward and back: 4 and 7 for the day, 5 and 8 for the hour, 6 and 9 for
        // the minute.
        Phone screen = Phone.press(app, Canvas.KEY_NUM4);
        assertEquals("a day on", BOLD_UNDERLINED, screen.style("13"));
        assertTrue(screen.shows("/12/08"));
        assertEquals("the next day's schedule", BOLD_UNDERLINED, screen.style("17:02=2.4"));
        assertTrue(screen.shows("04:47=2.3"));
        assertEquals(0x58FF50, screen.rgb(0, canvas.height - 1));

        screen = Phone.press(app, Canvas.KEY_NUM8);
        assertEquals("an hour back", BOLD_UNDERLINED, screen.style("11"));
        // Only the latest shifted field is highlighted: once the hour moves, day 13 is drawn plain
        // again.
        assertEquals(Font.STYLE_PLAIN, screen.style("13"));
        screen = Phone.press(app, Canvas.KEY_NUM6);
        assertEquals("a minute on", BOLD_UNDERLINED, screen.style("01"));
        // Shifting the minute clears the hour flag that key 8 set.
        assertFalse(canvas.hourShifted);

        Phone.press(app, Canvas.KEY_NUM7);
        assertTrue(canvas.dayShifted);
        Phone.press(app, Canvas.KEY_NUM5);
        assertTrue(canvas.hourShifted);
        Phone.press(app, Canvas.KEY_NUM9);
        assertTrue(canvas.minuteShifted);
        // The three back-and-forth pairs cancel to 12/12/2008 12:00, yet the clock stays stopped.
        assertEquals(Phone.at(2008, 12, 12, 12, 0).getTime(), canvas.tideTable.calendar.getTime());
        assertFalse(canvas.liveClock);

        // Shifting onto the real minute makes the screen live again.
        while (Calendar.getInstance().get(Calendar.SECOND) > 55) {
            Thread.sleep(500);
        }
        Calendar aMinuteAgo = Calendar.getInstance();
        aMinuteAgo.setTime(new java.util.Date(System.currentTimeMillis() - 60000));
        Phone.showDate(app, aMinuteAgo);
        assertFalse(canvas.liveClock);
        // A minute on from a minute ago is the current real minute, which puts the screen back on
        // the live clock.
        Phone.press(app, Canvas.KEY_NUM6);
        assertTrue(canvas.liveClock);
    }
}
