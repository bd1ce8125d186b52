/*
 * Checks the rules of the data classes. A three-event day is drawn and runs on to the next day's
 * first event. Unknown months, days and years give empty results. RecordStorage pads, fills and
 * reads records as checked at the end.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class RulesTest {

    @Test
    public void aThreeEventDayDrawsThreeAndRunsToTheNextDaysFirst() throws Exception {
        maresMIDlet app = Phone.start();
        // 7/12/2008 has 05:15, 11:45 and 17:47; the next event is 00:04 (1.9) of the 8th.
        TideCanvas canvas = Phone.showDate(app, Phone.at(2008, 12, 7, 20, 0));
        Phone screen = Phone.paint(app);
        assertTrue(screen.shows("05:15=0.7"));
        assertTrue(screen.shows("11:45=1.9"));
        assertTrue(screen.shows("17:47=0.7"));
        assertFalse(screen.shows("00:04=1.9"));
        // Times count minutes from the shown day's midnight, so 00:04 of the next day is 24*60+4 =
        // 1444. The test expects that value in both slot 4 and slot 5.
        assertEquals(24 * 60 + 4, canvas.tideTable.eventTimes[4]);
        assertEquals(canvas.tideTable.eventTimes[5], canvas.tideTable.eventTimes[4]);
        assertTrue(screen.shows("4:04"));
        // 0.7 + (1.9 - 0.7) / 378 per minute over 133 minutes: 1.12.
        assertTrue(screen.shows("1.1"));
        // The digit after 1.1 in 1.12 is drawn as its own string.
        assertTrue(screen.shows("2"));
        assertTrue(screen.images.contains(canvas.arrowUpImage));
    }

    @Test
    public void unknownMonthsAndDaysGiveEmptySchedules() {
        String[][] unknown = { ScheduleTable.getSchedule(11, 31), ScheduleTable.getSchedule(13, 1) };
        for (int i = 0; i < unknown.length; i++) {
            // Fourteen slots even when the month or day is unknown.
            assertEquals(14, unknown[i].length);
            for (int j = 0; j < 14; j++) {
                assertEquals("", unknown[i][j]);
            }
        }
    }

    @Test
    public void moonPhasesOfAnotherYearAreEmpty() {
        String[] phases = MoonPhases.getMoonPhases(8, 2009);
        for (int i = 0; i < phases.length; i++) {
            assertEquals("", phases[i]);
        }
        assertEquals("no fifth phase", "", MoonPhases.getMoonPhases(7, 2008)[5]);
    }

    @Test
    public void recordsArePaddedToAMissingIdWithFillerThatReadsEmpty() throws Exception {
        Phone.start();
        // The second argument is the filler written into padded records, which reads back as
        // empty.
        RecordStorage store = new RecordStorage("teste", "\u00A2");
        store.writeRecord("x", 4);
        assertEquals(4, RecordStore.openRecordStore("teste", false).getNumRecords());
        assertEquals("", store.readRecord(2));
        assertEquals("x", store.readRecord(4));
        assertEquals("past the last", "", store.readRecord(5));
        // Writing the filler itself also reads back as empty.
        store.writeRecord("\u00A2", 4);
        assertEquals("", store.readRecord(4));
        assertEquals("a store that cannot open reads as empty", "",
                new RecordStorage(null, "\u00A2").readRecord(1));
    }
}
