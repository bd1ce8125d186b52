import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Map;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Test helper: starts maresMIDlet in MicroEmulator's headless host, as the host starts it, and
 * paints its canvas into an Image while noting each string drawn and the font it was drawn in.
 */
class Phone extends Graphics {
    /**
     * texts and fonts run in step: entry i of fonts is the font that drew entry i of texts.
     */
    final Image image;
    final Graphics g;
    final Vector texts = new Vector();
    final Vector fonts = new Vector();
    final Vector images = new Vector();

    /** Starts the MIDlet in a new host with an empty record store held in memory. */
    static maresMIDlet start() {
        Headless.main(new String[] { "--usesystemclassloader", "--rms", "memory", "maresMIDlet" });
        // Settling lets the first setCurrent take effect before the test looks at the display.
        return settle((maresMIDlet) MIDletBridge.getCurrentMIDlet());
    }

    /** Starts the MIDlet again in the same host, so it finds the record store as it was left. */
    static maresMIDlet restart() {
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        return settle((maresMIDlet) MIDletBridge.getCurrentMIDlet());
    }

    /** Runs an action on the host's event thread, as it runs a command or a key, and waits for it. */
    static maresMIDlet onHost(maresMIDlet app, Runnable action) {
        // callSerially queues the action behind events already queued; settle then waits for it.
        app.display.callSerially(action);
        return settle(app);
    }

    /** Runs one of the app's own commands from the given screen, as the host does. */
    static maresMIDlet command(final maresMIDlet app, String name, final Displayable from) throws Exception {
        final Command command = (Command) field(app, name);
        return onHost(app, () -> app.commandAction(command, from));
    }

    /** Shows a moment the way a user does: menu "Maré na data", the date field, then "Data". */
    static TideCanvas showDate(maresMIDlet app, Calendar moment) throws Exception {
        command(app, "marDateCommand", app.mainScreen);
        ((DateField) field(app, "dateField")).setDate(moment.getTime());
        command(app, "dateFormCommand", (Displayable) field(app, "dateForm"));
        return app.mainScreen;
    }

    /** Presses keys on the tide screen, then paints it, all in one event of the host. */
    static Phone press(final maresMIDlet app, final int... keyCodes) {
        // An array, because the lambda cannot assign a local variable.
        final Phone[] screen = new Phone[1];
        onHost(app, () -> {
            for (int keyCode : keyCodes) {
                app.mainScreen.keyPressed(keyCode);
            }
            // Painting in the same event as the keys shows their effect before any repaint of the
            // app's own.
            screen[0] = paintNow(app.mainScreen);
        });
        return screen[0];
    }

    /** Paints the tide screen in an event of the host, so that no repaint of its own interleaves. */
    static Phone paint(maresMIDlet app) {
        return press(app);
    }

    /** The live threads that run the screen's RepaintTimer. */
    static Vector refreshThreads() throws InterruptedException {
        Thread.sleep(100); // lets a thread just started enter its run
        Vector found = new Vector();
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : e.getValue()) {
                // Any frame of RepaintTimer counts, so a thread sleeping inside its run is still
                // found.
                if (frame.getClassName().equals("RepaintTimer") && e.getKey().isAlive()) {
                    found.addElement(e.getKey());
                    break;
                }
            }
        }
        return found;
    }

    /** The refresh threads started since the given ones were found. */
    static Vector newRefreshThreads(Vector before) throws InterruptedException {
        Vector threads = refreshThreads();
        // Removes by thread identity, leaving only the threads started since.
        threads.removeAll(before);
        return threads;
    }

    /**
     * Waits until the host has handled the events queued so far, such as a setCurrent, and the
     * events that those queue in turn; an ended MIDlet's host handles no more.
     */
    static maresMIDlet settle(maresMIDlet app) {
        // Three rounds, because an event handled in one round may queue more events, and the next
        // round waits for those.
        for (int round = 0; round < 3; round++) {
            final boolean[] done = new boolean[1];
            app.display.callSerially(() -> done[0] = true);
            // Stops waiting once the MIDlet has ended, since its host then runs nothing. 500 waits
            // of 10 ms is about five seconds.
            for (int wait = 0; !done[0] && MIDletBridge.getMIDletContext(app) != null; wait++) {
                if (wait == 500) {
                    throw new AssertionError("the host is stuck");
                }
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                }
            }
        }
        return app;
    }

    /** Reads a field of the app that has no other way in, such as a private Command. */
    static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    static Calendar at(int year, int month, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        // The month here counts from 1, while Calendar counts from 0, so 12 becomes 11, which is
        // December.
        c.set(year, month - 1, day, hour, minute, 0);
        // Zero milliseconds, so a calendar shifted and shifted back compares equal.
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    private static Phone paintNow(TideCanvas canvas) {
        // A fresh image the size of the canvas for each paint, so nothing carries over from an
        // earlier paint.
        Phone screen = new Phone(canvas.width, canvas.height);
        canvas.paint(screen);
        return screen;
    }

    private Phone(int width, int height) {
        image = Image.createImage(width, height);
        g = image.getGraphics();
    }

    boolean shows(String text) {
        return texts.contains(text);
    }

    /** The style of the font that the text was drawn in, or -1 when it was not drawn. */
    int style(String text) {
        int i = texts.indexOf(text);
        return i < 0 ? -1 : ((Font) fonts.elementAt(i)).getStyle();
    }

    int rgb(int x, int y) {
        int[] pixel = new int[1];
        image.getRGB(pixel, 0, 1, x, y, 1, 1);
        // getRGB puts alpha in the top byte; the mask keeps 0xRRGGBB to compare with colour
        // constants.
        return pixel[0] & 0xFFFFFF;
    }

    /**
     * Notes the string with the font then in force, and draws through g so rgb sees the pixels.
     */
    public void drawString(String s, int x, int y, int anchor) {
        texts.addElement(s);
        fonts.addElement(g.getFont());
        g.drawString(s, x, y, anchor);
    }

    public void drawImage(Image img, int x, int y, int anchor) {
        images.addElement(img);
        g.drawImage(img, x, y, anchor);
    }

    /**
     * Font and colour go to g, so drawString notes the font that actually draws.
     */
    public void setFont(Font font) {
        g.setFont(font);
    }

    public Font getFont() {
        return g.getFont();
    }

    public void setColor(int rgb) {
        g.setColor(rgb);
    }

    public void setColor(int red, int green, int blue) {
        g.setColor(red, green, blue);
    }

    public void fillRect(int x, int y, int width, int height) {
        g.fillRect(x, y, width, height);
    }

    public void drawRect(int x, int y, int width, int height) {
        g.drawRect(x, y, width, height);
    }

    public void drawLine(int x1, int y1, int x2, int y2) {
        g.drawLine(x1, y1, x2, y2);
    }
}
