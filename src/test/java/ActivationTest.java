/*
 * Drives the activation flow through the app's commands and its record store. A wrong key is
 * refused with an alert, and the reminder keeps running. The stored serial is kept unless the name
 * record no longer matches. An IMEI system property longer than 13 characters becomes the serial.
 * A bad stored key survives a restart without activating the app. Each test starts a fresh host
 * with an empty in-memory store, so records written in one test never reach the next.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

public class ActivationTest {

    @Test
    public void aWrongKeyIsRefusedWithAnAlertAndTheBoxStays() throws Exception {
        final maresMIDlet app = Phone.start();
        Phone.command(app, "activateCommand", app.mainScreen);
        Form form = (Form) Phone.field(app, "activationForm");
        assertSame(form, app.display.getCurrent());
        String serial = app.store.readRecord(app.serialRecordIndex);
        assertEquals(serial, ((StringItem) Phone.field(app, "serialItem")).getText());

        TextField key = (TextField) Phone.field(app, "keyField");
        // Three digits cannot be the key derived from a serial, so the activate command must
        // refuse them.
        key.setString("123");
        Phone.command(app, "activateFormCommand", form);
        final Alert alert = (Alert) app.display.getCurrent();
        assertEquals("INVÁLIDO", alert.getTitle());
        // Besides raising the alert, the refusal empties the field and writes nothing to the key
        // record. The refresher is neither suspended nor stopped from ticking, so the activation
        // reminder stays due.
        assertEquals("", key.getString());
        assertFalse("activation box still due", app.mainScreen.refresher.suspended);
        assertTrue(app.mainScreen.refresher.tickEnabled);
        assertEquals("", app.store.readRecord(app.keyRecordIndex));

        // The user dismisses the alert with its Done command.
        java.lang.reflect.Field listener = Alert.class.getDeclaredField("defaultListener");
        // The emulator's Alert keeps its default listener in a static field, so it is read by
        // reflection. It is then called on the host thread, as a real dismissal would be.
        listener.setAccessible(true);
        final CommandListener done = (CommandListener) listener.get(null);
        Phone.onHost(app, () -> done.commandAction(Alert.DISMISS_COMMAND, alert));
        assertSame("the alert leads back", app.mainScreen, app.display.getCurrent());
    }

    @Test
    public void theSerialIsKeptAndANewPlatformClearsKeyAndSerial() throws Exception {
        maresMIDlet app = Phone.start();
        RecordStorage store = app.store;
        String serial = store.readRecord(app.serialRecordIndex);
        Phone.command(app, "activateCommand", app.mainScreen);
        assertEquals("kept", serial, store.readRecord(app.serialRecordIndex));

        // A different name record marks the store as coming from another device. On the next
        // activation, the stored key and serial must be discarded.
        store.writeRecord("outro aparelho", app.nameRecordIndex);
        store.writeRecord("123456789", app.keyRecordIndex);
        store.writeRecord("serial-antigo", app.serialRecordIndex);
        Phone.command(app, "activateCommand", app.mainScreen);
        assertFalse(store.readRecord(app.nameRecordIndex).equals("outro aparelho"));
        assertEquals("key cleared", "", store.readRecord(app.keyRecordIndex));
        String derived = store.readRecord(app.serialRecordIndex);
        // Ten characters is the length of a serial made from the clock, as StartTest also checks.
        assertEquals("serial made anew", 10, derived.length());
        assertFalse(derived.equals("serial-antigo"));
    }

    @Test
    public void anImeiLongerThan13CharactersIsTheSerial() throws Exception {
        maresMIDlet app = Phone.start();
        try {
            // Fifteen characters, above the 13-character limit, so the value is stored unchanged
            // as the serial.
            System.setProperty("phone.imei", "490154203237518");
            Phone.command(app, "activateCommand", app.mainScreen);
            assertEquals("490154203237518", app.store.readRecord(app.serialRecordIndex));

            System.setProperty("phone.imei", "4901542032375");
            Phone.command(app, "activateCommand", app.mainScreen);
            String serial = app.store.readRecord(app.serialRecordIndex);
            assertEquals("a short one is no serial: one is made from the clock", 10, serial.length());
        } finally {
            // Cleared in finally, so a failed assertion cannot leave the IMEI set for later tests
            // in the same JVM.
            System.clearProperty("phone.imei");
        }
    }

    @Test
    public void aWrongStoredKeyLeavesTheAppUnactivatedAtTheNextStart() throws Exception {
        maresMIDlet app = Phone.start();
        // One digit short of the serial, so it can never be the key computed from it.
        app.store.writeRecord("123456789", app.keyRecordIndex);
        Phone.command(app, "exitCommand", app.mainScreen);

        // restart reuses the same host, so the key record written above is read back as it was
        // left.
        maresMIDlet again = Phone.restart();
        assertEquals("123456789", again.store.readRecord(again.keyRecordIndex));
        assertFalse(again.mainScreen.refresher.suspended);
        Phone.showDate(again, Phone.at(2008, 5, 20, 8, 0));
        assertTrue(Phone.paint(again).shows("ATIVAÇÃO"));
    }
}
