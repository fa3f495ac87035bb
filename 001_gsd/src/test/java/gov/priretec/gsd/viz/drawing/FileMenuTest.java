/*
 * Drives a DrawingHost through the File Menu entries and checks the files and display state each
 * one leaves behind. Before each test, open() draws one straight line, so most checks expect
 * exactly one glyph. After each test, close() resets the KMZ snapshot and send-to-web preferences,
 * which live in the plugin's shared preference store, and then closes the host. The file a dialog
 * should return is set with the static chooseFile before the entry is pressed. Jobs that finish
 * later are awaited with dispatchUntil, which keeps the SWT event loop turning, and message
 * dialogs are answered by answer, which polls the open shells on a timer.
 */
package gov.priretec.gsd.viz.drawing;

import static gov.priretec.gsd.viz.drawing.DrawingHost.chooseFile;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.raytheon.uf.viz.core.drawables.ResourcePair;
import com.raytheon.uf.viz.core.map.MapDescriptor;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The jobs of the File Menu: drawings saved and opened again, a background
 * image, Google Earth files, screenshots and animations written, the display
 * sent to the web, and the drawing saved when the layer is unloaded.
 */
class FileMenuTest {

    private static final String MENU = "File Menu";

    /**
     * Created fresh for each test; autoSaveOnDispose swaps in a new host after closing the first,
     * so close() always acts on whichever host is current.
     */
    private DrawingHost host;

    /**
     * Per-test folder that holds every file the tests choose, write or read, reached through
     * file().
     */
    @TempDir
    Path tmp;

    @BeforeEach
    void open() throws Exception {
        host = new DrawingHost();
        drawLine();
    }

    @AfterEach
    void close() {
        // Preferences outlive the host, so the values set by the KMZ and send-to-web tests are
        // undone here; otherwise later tests would inherit them.
        prefs().setValue(AnnotationPreferences.KMZ_AS_SNAPSHOT, false);
        prefs().setToDefault(AnnotationPreferences.SEND_TO_WEB_TYPE);
        host.close();
    }

    @Test
    void saveDrawingNewDrawingAndOpenItAgain() throws Exception {
        // The name has no extension, and the test relies on one Save File writing both storm.geo
        // and storm.fxd from this single choice.
        chooseFile(file("storm"));
        host.pressToolMenu(MENU, "Save File");
        assertTrue(file("storm.geo").isFile());

        // New Drawing must empty the drawing, so the one glyph seen after reopening can only have
        // come from the file.
        host.pressToolMenu(MENU, "New Drawing");
        assertEquals(0, host.glyphs().size());
        openDrawing(file("storm.fxd"));
    }

    @Test
    void aDrawingFileHoldingOtherClassesIsRefused() throws Exception {
        File drawing = file("numbers.fxd");
        // A gzip-compressed Java serialization stream, the form this test gives an .fxd file,
        // holding a list with a BigInteger instead of glyphs.
        try (ObjectOutputStream out = new ObjectOutputStream(new GZIPOutputStream(new FileOutputStream(drawing)))) {
            out.writeObject(new ArrayList<Object>(Arrays.asList(BigInteger.ONE)));
        }
        // The check inside openDrawing still expects one glyph: the refused file must leave the
        // line drawn in open() in place.
        openDrawing(drawing);
    }

    @Test
    void autoSaveOnDispose() throws Exception {
        // The last-session drawing is expected to be written when the host closes, so the new host
        // must read back the line drawn in open().
        File lastSession = new File(host.dataDir, "drawings/lastSession.fxd");
        host.close();
        host = new DrawingHost();
        openDrawing(lastSession);
    }

    @Test
    void backgroundImage() throws Exception {
        // An 8 by 8 image filled with pure red, so any screen pixel it covers reads back as RGB
        // 255, 0, 0.
        BufferedImage red = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = red.getGraphics();
        g.setColor(java.awt.Color.RED);
        g.fillRect(0, 0, 8, 8);
        ImageIO.write(red, "png", file("red.png"));
        chooseFile(file("red.png"));
        host.pressToolMenu(MENU, "Get Background Image");
        // Counts the UnmappedImageResource entries in the pane's resource list; a count of exactly
        // one means the image was added once and only once.
        int under = 0;
        for (ResourcePair pair : host.example.getEditor()
                .getActiveDisplayPane().getDescriptor().getResourceList()) {
            under += pair.getResource() instanceof UnmappedImageResource ? 1
                    : 0;
        }
        assertEquals(1, under);
        // on screen at once, with no other repaint
        GC gc = new GC(host.canvas());
        Image shown = new Image(host.display, 1, 1);
        // Copies the single canvas pixel at 300, 250, which the red image must cover.
        gc.copyArea(shown, 300, 250);
        gc.dispose();
        ImageData data = shown.getImageData();
        shown.dispose();
        // The pixel value is mapped through the palette, so the check works whatever the image's
        // colour depth.
        assertEquals(new RGB(255, 0, 0), data.palette.getRGB(data.getPixel(0, 0)));
    }

    @Test
    void saveAsKmzPerGlyphAddsTheExtension() throws Exception {
        // The name has no extension: the per-glyph KMZ must get .kmz added, a plain storm.kml must
        // sit beside it, and the archive must hold a single .kml entry.
        chooseFile(file("storm"));
        host.pressToolMenu(MENU, "Save as KMZ");
        assertTrue(read(file("storm.kml")).contains("LineString"));
        assertEquals(List.of(".kml"), kmzEntries(file("storm.kmz")));
    }

    @Test
    void saveAsKmzSnapshots() throws Exception {
        prefs().setValue(AnnotationPreferences.KMZ_AS_SNAPSHOT, true);
        chooseFile(file("storm.kmz"));
        host.pressToolMenu(MENU, "Save as KMZ");
        // kmzEntries gives null until the archive opens as a whole zip, so the loop waits until
        // the file is complete.
        dispatchUntil(() -> kmzEntries(file("storm.kmz")) != null);
        assertEquals(List.of(".png", ".png", ".png", ".kml"),
                kmzEntries(file("storm.kmz")));
        // Splitting on the tag gives one piece more than the number of times it occurs: three
        // overlays give four pieces, minus one is 3.
        assertEquals(3, read(file("storm.kml")).split("<GroundOverlay")
                .length - 1);
    }

    @Test
    void captureScreen() throws Exception {
        chooseFile(file("shot.png"));
        host.pressToolMenu(MENU, "Capture Screen");
        // The saved PNG must match the editor's own screenshot pixel for pixel; both are compared
        // as packed ARGB arrays whose rows are w pixels wide.
        BufferedImage shot = ImageIO.read(file("shot.png"));
        BufferedImage pane = host.example.getEditor().screenshot();
        int w = pane.getWidth(), h = pane.getHeight();
        assertEquals(w, shot.getWidth());
        assertArrayEquals(pane.getRGB(0, 0, w, h, null, 0, w),
                shot.getRGB(0, 0, w, h, null, 0, w));
    }

    @Test
    void animatedGifReturnsToTheFrameShown() throws Exception {
        MapDescriptor map = (MapDescriptor) host.example.getEditor()
                .getActiveDisplayPane().getDescriptor();
        // Stepping one frame forward puts the shown frame at index 1, and the descriptor must be
        // back on that frame once the GIF is written.
        host.chooseMenu("Frames", "Next");
        chooseFile(file("loop.gif"));
        host.pressToolMenu(MENU, "Create Animated GIF");
        // gifFrames reports 0 until the file ends with the GIF trailer, so the loop waits for the
        // whole file.
        dispatchUntil(() -> gifFrames(file("loop.gif")) > 0);
        assertEquals(3, gifFrames(file("loop.gif")));
        assertEquals(1, map.getFramesInfo().getFrameIndex());
    }

    @Test
    void sendToWeb() throws Exception {
        File sent = sendToWebListingTheDataFolder();
        // The script lists the data folder's parent, so finding the name shows that graphiCast.gif
        // was written there before the script ran.
        assertTrue(read(sent).contains("graphiCast.gif"));
    }

    @Test
    void sendToWebImageAndSnapshotKmz() throws Exception {
        prefs().setValue(AnnotationPreferences.KMZ_AS_SNAPSHOT, true);
        prefs().setValue(AnnotationPreferences.SEND_TO_WEB_TYPE, "Image and KML");
        File sent = sendToWebListingTheDataFolder();
        dispatchUntil(() -> sent.isFile());
        assertTrue(read(sent).contains("graphiCast.gif"));
        assertTrue(read(sent).contains("graphiCast.kmz"));
    }

    /**
     * Installs a sendToWeb script that lists the data folder's parent into a file, answers the
     * two dialogs and chooses Send To Web; returns the listing's file.
     */
    private File sendToWebListingTheDataFolder() throws Exception {
        File sent = file("sent");
        // The host's sendToWeb script is replaced with a shell script. Files.writeString does not
        // create missing folders, so the scripts folder must already exist.
        File script = new File(host.dataDir, "scripts/sendToWeb");
        // the listing is moved into place whole, so a waiting test never reads it half written
        Files.writeString(script.toPath(), "#!/bin/sh\nls \""
                + host.dataDir.getParent() + "\" > \"" + sent + ".part\" && mv \""
                + sent + ".part\" \"" + sent + "\"\n");
        script.setExecutable(true);
        // Both answers are armed before the press, because the press may not return until the
        // dialogs close; timers still fire inside a modal dialog's event loop. Each title is
        // matched exactly, including its case.
        answer("Send to Web", "Yes");
        answer("Send To Web", "OK");
        host.pressToolMenu(MENU, "Send To Web");
        return sent;
    }

    private void drawLine() throws Exception {
        // Selects the tool, clicks the first end at 100, 100, moves to 200, 150 and clicks there
        // for the second end.
        host.pressTool("Draw Straight Line");
        host.click(1, 100, 100);
        host.send(SWT.MouseMove, 200, 150, 0, 0);
        host.click(1, 200, 150);
        assertEquals(1, host.glyphs().size());
    }

    private void openDrawing(File drawing) throws Exception {
        chooseFile(drawing);
        host.pressToolMenu(MENU, "Open File");
        // Exactly one glyph is expected whether the file replaced the drawing or was refused and
        // the existing line stayed.
        assertEquals(1, host.glyphs().size());
    }

    private File file(String name) {
        return tmp.resolve(name).toFile();
    }

    private static IPreferenceStore prefs() {
        return Activator.getDefault().getPreferenceStore();
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()),
                StandardCharsets.UTF_8);
    }

    /** Keep the event loop running until a worker thread's job is done. */
    private void dispatchUntil(BooleanSupplier done) {
        // Gives up after 60 seconds and dispatches once more; the caller's next assertion then
        // reports the failure.
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // An empty 100 ms timer wakes a sleeping display, so done is checked again even when
            // no other event arrives.
            host.display.timerExec(100, () -> {
            });
            if (!host.display.readAndDispatch()) {
                host.display.sleep();
            }
        }
        host.dispatch();
    }

    /** Press the button of the message dialog with this title once it opens. */
    private void answer(String title, String button) {
        host.display.timerExec(100, new Runnable() {
            @Override
            public void run() {
                for (Shell shell : host.display.getShells()) {
                    // press returns false while no matching button exists yet, so the search moves
                    // on to the other shells and then retries.
                    if (title.equals(shell.getText()) && press(shell, button)) {
                        return;
                    }
                }
                // Re-arms itself every 100 ms; it stops only after a button has been pressed.
                host.display.timerExec(100, this);
            }
        });
    }

    private static boolean press(org.eclipse.swt.widgets.Composite parent,
            String label) {
        for (Control child : parent.getChildren()) {
            // Mnemonic ampersands are removed, so a label shown as &OK matches OK.
            if (child instanceof Button
                    && label.equals(((Button) child).getText().replace("&",
                            ""))) {
                // Sends a Selection event straight to the button's listeners, as a click would,
                // without real mouse input.
                child.notifyListeners(SWT.Selection, null);
                return true;
            }
            // Searches nested composites depth first; only the first matching button found is
            // pressed.
            if (child instanceof org.eclipse.swt.widgets.Composite
                    && press((org.eclipse.swt.widgets.Composite) child, label)) {
                return true;
            }
        }
        return false;
    }

    /** Extensions of the entries of a whole KMZ file, else null. */
    private static List<String> kmzEntries(File kmz) {
        List<String> types = new ArrayList<>();
        try (ZipFile zip = new ZipFile(kmz)) {
            for (ZipEntry entry : java.util.Collections.list(zip.entries())) {
                // Keeps each entry name from its last dot onward, so doc.kml gives .kml. A name
                // without a dot makes substring throw, and the method then returns null.
                types.add(entry.getName().substring(
                        entry.getName().lastIndexOf('.')));
            }
            return types;
        } catch (Exception e) {
            // A missing, half-written or unreadable archive gives null, which the waiting tests
            // treat as not done yet.
            return null;
        }
    }

    /** Number of frames of a finished GIF file, else 0. */
    private static int gifFrames(File gif) {
        try {
            byte[] bytes = Files.readAllBytes(gif.toPath());
            // A GIF stream ends with the ';' trailer byte, so a file that is still being written
            // counts as 0 frames.
            if (bytes.length == 0 || bytes[bytes.length - 1] != ';') {
                return 0;
            }
            try (ImageInputStream in = ImageIO.createImageInputStream(gif)) {
                ImageReader reader = ImageIO.getImageReadersByFormatName("gif")
                        .next();
                reader.setInput(in);
                // Passing true lets the reader scan the whole stream to count the images.
                return reader.getNumImages(true);
            }
        } catch (Exception e) {
            return 0;
        }
    }
}
