/*
 * Settings page that copies stored display, animation, web-export and directory preferences into
 * private fields when constructed, lets SWT widgets edit those fields, and writes them back to the
 * store only in performOk. createContents builds the widgets and attaches listeners that update
 * the fields. It then calls the update methods, which push field values back into the widgets.
 * Those update methods dereference widget fields, so they can run only after createContents has
 * built them. performDefaults reloads the fields from the store's default values and refreshes the
 * widgets. The "Current Display" button takes the center and zoom from the active editor's pane.
 */
package gov.priretec.gsd.viz.drawing;

import com.raytheon.uf.viz.core.IDisplayPane;
import com.raytheon.uf.viz.core.localization.HierarchicalPreferenceStore;
import com.raytheon.viz.ui.EditorUtil;
import com.raytheon.viz.ui.editor.VizMultiPaneEditor;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.draw2d.FigureUtilities;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Scale;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.osgi.framework.Bundle;

/**
 * AnnotationPreferences preference page implementation and defaults.
 */
public class AnnotationPreferences extends PreferencePage implements IWorkbenchPreferencePage {

    /**
     * Each of the ten key constants below is read in the constructor and written back in
     * performOk.
     */
    public static final String DEFAULT_ZOOM_CENTER_X = "defaultZoomCenterX";

    public static final String DEFAULT_ZOOM_CENTER_Y = "defaultZoomCenterY";

    public static final String DEFAULT_ZOOM_LEVEL = "defaultZoomLevel";

    public static final String DEFAULT_ANIMATED_GIF_DELAY = "defaultAnimatedGIFDelay";

    public static final String BASE_DATA_DIR = "defaultBaseDataDirectory";

    public static final String BASE_IMAGE_DIR = "defaultBaseImageDirectory";

    public static final String SEND_TO_WEB_TYPE = "sendToWebType";

    /**
     * Order matters: index 1 is the fallback when nothing is stored, and indexes 0 and 2 disable
     * the image-type controls in updateSendToWebWidgets.
     */
    public static final String SEND_TO_WEB_TYPES[] = { "None", "Image", "KML",
            "Image and KML" };

    public static final String SEND_TO_WEB_IMAGE_TYPE = "sendToWebImageType";

    /**
     * Index 0 is the fallback when nothing is stored, and it is the only type that enables the
     * animation checkbox.
     */
    public static final String SEND_TO_WEB_IMAGE_TYPES[] = { "GIF", "JPEG",
            "PNG" };

    public static final String SEND_TO_WEB_ANIMATION = "sendToWebAnimated";

    public static final String KMZ_AS_SNAPSHOT = "kmzAsSnapshot";

    /**
     * Widget references stay null until createContents runs.
     */
    private Label zoomCenterField;

    private Label zoomLevelField;

    private Scale delayScale;

    private Label delayScaleLabel;

    private Button kmzAsSnapshotCheckbox;

    private Combo sendToWebTypeCombo;

    private Label sendToWebImageTypeLabel;

    private Combo sendToWebImageTypeCombo;

    private Button sendToWebAnimationCheckbox;

    private Label baseDataField;

    private Label baseImageField;

    /**
     * Working copy of the settings, edited by listeners and persisted only by performOk.
     */
    private double zoomCenterX;

    private double zoomCenterY;

    private double zoomLevel;

    private double animatedGIFDelay;

    private boolean kmzAsSnapshot;

    private String sendToWebType;

    private String sendToWebImageType;

    private boolean sendToWebAnimation;

    private String baseDataDirectory;

    private String baseImageDirectory;

    /**
     * Re-entry guard. A call to updateSendToWebWidgets made while one is already running returns
     * at once instead of running again.
     */
    private boolean updatingSendToWebWidgets = false;

    public AnnotationPreferences() {

        setPreferenceStore(Activator.getDefault().getPreferenceStore());
        // The cast requires the Activator's store to be a HierarchicalPreferenceStore; any other
        // store type throws ClassCastException here.
        HierarchicalPreferenceStore prefs = (HierarchicalPreferenceStore) getPreferenceStore();

        /*
         * retrieve the preferences from the store load each value into the
         * local variable (which is modified by subsequent steps in the user
         * interface
         */
        zoomCenterX = prefs.getDouble(DEFAULT_ZOOM_CENTER_X);
        zoomCenterY = prefs.getDouble(DEFAULT_ZOOM_CENTER_Y);
        zoomLevel = prefs.getDouble(DEFAULT_ZOOM_LEVEL);
        animatedGIFDelay = prefs.getDouble(DEFAULT_ANIMATED_GIF_DELAY);
        kmzAsSnapshot = prefs.getBoolean(KMZ_AS_SNAPSHOT);
        sendToWebType = prefs.getString(SEND_TO_WEB_TYPE);
        // An unset or empty type falls back to "Image", so updateSendToWebWidgets always has a
        // string to match.
        if (sendToWebType == null || sendToWebType.length() == 0) {
            sendToWebType = SEND_TO_WEB_TYPES[1];
        }
        sendToWebImageType = prefs.getString(SEND_TO_WEB_IMAGE_TYPE);
        if (sendToWebImageType == null || sendToWebImageType.length() == 0) {
            sendToWebImageType = SEND_TO_WEB_IMAGE_TYPES[0];
        }
        sendToWebAnimation = prefs.getBoolean(SEND_TO_WEB_ANIMATION);
        /*
         * retrieve the two default directories, and adjust them as needed.
         */
        baseDataDirectory = prefs.getString(BASE_DATA_DIR);
        // A missing directory is computed and written to the store at once, so it is stored even
        // if the page is later cancelled.
        if (baseDataDirectory == null || baseDataDirectory.isEmpty()) {
            baseDataDirectory = getDefaultBaseDataDirectory();
            prefs.setValue(BASE_DATA_DIR, baseDataDirectory);
        }
        baseImageDirectory = prefs.getString(BASE_IMAGE_DIR);
        if (baseImageDirectory == null || baseImageDirectory.isEmpty()) {
            baseImageDirectory = getDefaultBaseImageDirectory();

            prefs.setValue(BASE_IMAGE_DIR, baseImageDirectory);
        }

        System.err.println("Preferences store: base data directory  = \""
                + baseDataDirectory + "\".");
        System.err.println("Preferences store: base image directory = \""
                + baseImageDirectory + "\".");

    }

    @Override
    public void init(IWorkbench workbench) {

    }

    @Override
    public void dispose() {
        super.dispose();
    }

    /**
     * Writes every working field, changed or not, before the superclass completes the OK.
     */
    @Override
    public boolean performOk() {

        getPreferenceStore().setValue(DEFAULT_ZOOM_CENTER_X, zoomCenterX);
        getPreferenceStore().setValue(DEFAULT_ZOOM_CENTER_Y, zoomCenterY);
        getPreferenceStore().setValue(DEFAULT_ZOOM_LEVEL, zoomLevel);
        getPreferenceStore().setValue(DEFAULT_ANIMATED_GIF_DELAY,
                animatedGIFDelay);
        getPreferenceStore().setValue(KMZ_AS_SNAPSHOT, kmzAsSnapshot);
        getPreferenceStore().setValue(SEND_TO_WEB_TYPE, sendToWebType);
        getPreferenceStore().setValue(SEND_TO_WEB_IMAGE_TYPE, sendToWebImageType);
        getPreferenceStore().setValue(SEND_TO_WEB_ANIMATION, sendToWebAnimation);
        getPreferenceStore().setValue(BASE_DATA_DIR, baseDataDirectory);
        getPreferenceStore().setValue(BASE_IMAGE_DIR, baseImageDirectory);

        return super.performOk();
    }

    protected String getDefaultBaseDataDirectory() {
        // For example, a home of /home/u gives /home/u/fxcData, and a missing property gives
        // ./fxcData.
        return System.getProperty("user.home", ".") + "/fxcData";
    }

    /**
     * Resolves the bundle's glyphImages entry to a filesystem path. If any exception is thrown, it
     * falls back to the user's home directory or ".".
     */
    protected String getDefaultBaseImageDirectory() {
        String imagesPath = null;
        try {
            Bundle bundle = Activator.getDefault().getBundle();

            imagesPath = FileLocator.resolve(bundle.getEntry("glyphImages"))
                    .getPath();
            // Drops one trailing slash, e.g. "/x/glyphImages/" becomes "/x/glyphImages".
            if (imagesPath.endsWith("/")) {
                imagesPath = imagesPath.substring(0, imagesPath.length() - 1);
            }
        } catch (Exception e) {
            System.err
                    .println("Starting directory path for images could not be found: "
                            + e);
            imagesPath = System.getProperty("user.home", ".");
        }
        return imagesPath;
    }

    /**
     * Lays out five stacked groups. Each listener writes only its working field. The update calls
     * at the end make the widgets show the values loaded by the constructor or by performDefaults.
     */
    @Override
    protected Composite createContents(Composite parent) {

        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout());
        composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        /**
         * zoom center panel display center of default in m_lat m_lon and the
         * magnification factor
         */
        Group zoomPanel = new Group(composite, SWT.NONE);
        zoomPanel.setText("Default Zoom");
        // Three columns: label, value, and the button, which spans both rows.
        zoomPanel.setLayout(new GridLayout(3, false));
        zoomPanel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

        /** label for zoom center **/
        Label zoomCenterLabel = new Label(zoomPanel, SWT.NONE);
        zoomCenterLabel.setText("Center (latitude/longitude): ");
        zoomCenterLabel.setLayoutData(new GridData(SWT.LEFT,
                SWT.CENTER, false, false));

        /** text view area for zoom center value **/
        zoomCenterField = new Label(zoomPanel, SWT.BORDER);
        GridData gridData = new GridData(SWT.FILL, SWT.CENTER, false, false);
        // Width is sized to fit a "lat,lon" string of fifteen characters in the field's font.
        gridData.widthHint = FigureUtilities.getTextWidth("XXXXXXX,XXXXXXX",
                zoomCenterField.getFont());
        zoomCenterField.setLayoutData(gridData);

        /** Button to set the x and y locations of the default zoom. **/
        Button setDefaultZoom = new Button(zoomPanel, SWT.PUSH);
        gridData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
        gridData.horizontalIndent = 10;
        // Spans two rows so one button sits beside both the center row and the level row.
        gridData.verticalSpan = 2;
        setDefaultZoom.setLayoutData(gridData);
        setDefaultZoom.setText("Current Display");
        setDefaultZoom.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {

                // Element 0 of the world point becomes X and element 1 becomes Y;
                // updateZoomCenterField shows them as Y,X.
                double[] centerPoint = getCurrentDisplayCenterPoint();
                zoomCenterX = centerPoint[0];
                zoomCenterY = centerPoint[1];
                zoomLevel = getCurrentDisplayZoomLevel();
                updateZoomCenterField();
                updateZoomLevelField();

            }
        });

        /** label for zoom level **/
        Label zoomLevelLabel = new Label(zoomPanel, SWT.NONE);
        zoomLevelLabel.setText("Level: ");
        zoomLevelLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER,
                false, false));

        /** text view area for zoom level **/
        zoomLevelField = new Label(zoomPanel, SWT.BORDER);
        zoomLevelField.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false,
                false));

        /**
         * zoom multiplier panel containing the multiplication factor for the
         * animated GIF delay between frames
         */
        Group multiplierPanel = new Group(composite, SWT.NONE);
        multiplierPanel.setText("Animated GIF");
        multiplierPanel.setLayout(new GridLayout(3, false));
        multiplierPanel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
                false));

        /** label for detault delay multiplier **/
        Label multiplierLabel = new Label(multiplierPanel, SWT.NONE);
        multiplierLabel.setText("Animated GIF Delay in Seconds:");
        multiplierLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER,
                false, false));

        /** slider scale for delay multiplier **/
        delayScale = new Scale(multiplierPanel, SWT.HORIZONTAL);
        // Scale units are tenths of a second, so 1..1000 covers 0.1 to 100 seconds.
        delayScale.setMinimum(1);
        delayScale.setMaximum(1000);
        delayScale.setIncrement(1);
        delayScale.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        /** text view area for delay multiplier to follow the scale **/
        delayScaleLabel = new Label(multiplierPanel, SWT.NONE);
        gridData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
        // Reserves room for three characters, measured in the zoom center field's font.
        gridData.widthHint = FigureUtilities.getTextWidth("XXX",
                zoomCenterField.getFont());
        delayScaleLabel.setLayoutData(gridData);
        delayScale.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                int scaleValue = delayScale.getSelection();
                // For example, position 3 gives 0.3, shown as "0.3". Position 37 gives 3.7, shown
                // as "4", because delays of one second or more drop the decimal.
                animatedGIFDelay = scaleValue / 10.0;
                if (animatedGIFDelay < 1.0) {
                    NumberFormat formatter = new DecimalFormat("0.0");
                    delayScaleLabel.setText(formatter.format(animatedGIFDelay));
                } else {
                    NumberFormat formatter = new DecimalFormat("0");
                    delayScaleLabel.setText(formatter.format(animatedGIFDelay));
                }
            }
        });

        /**
         * panel for KMZ related preferences
         */
        Group kmzPanel = new Group(composite, SWT.NONE);
        kmzPanel.setText("KMZ Generation");
        // One column holding just the snapshot checkbox.
        kmzPanel.setLayout(new GridLayout(1, false));
        kmzPanel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

        kmzAsSnapshotCheckbox = new Button(kmzPanel, SWT.CHECK);
        kmzAsSnapshotCheckbox
                .setText("Include display snapshots instead of individual glyphs");
        gridData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
        kmzAsSnapshotCheckbox.setLayoutData(gridData);
        kmzAsSnapshotCheckbox.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                kmzAsSnapshot = kmzAsSnapshotCheckbox.getSelection();
            }
        });

        /**
         * panel for sending to web server in various formats
         */
        Group sendToWebPanel = new Group(composite, SWT.NONE);
        sendToWebPanel.setText("Send To Web");
        // Row one: label, type combo, spacer. Row two: label, image-type combo, animation
        // checkbox.
        sendToWebPanel.setLayout(new GridLayout(3, false));
        sendToWebPanel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
                false));

        /** label for selecting type of web image to generate. **/
        Label sendToWebTypeLabel = new Label(sendToWebPanel, SWT.NONE);
        sendToWebTypeLabel.setText("Generate: ");
        sendToWebTypeLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER,
                false, false));

        /** combo box listing the web type options. **/
        sendToWebTypeCombo = new Combo(sendToWebPanel, SWT.READ_ONLY);
        sendToWebTypeCombo.setItems(SEND_TO_WEB_TYPES);
        sendToWebTypeCombo.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER,
                false, false));
        sendToWebTypeCombo.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                // The combo is read-only, so its text is always one of the listed items.
                sendToWebType = sendToWebTypeCombo.getItem(sendToWebTypeCombo
                        .getSelectionIndex());
                // Re-syncs the dependent controls, because the chosen type decides whether image
                // type and animation are enabled.
                updateSendToWebWidgets();
            }
        });

        /** Spacer filling the rest of the first row. **/
        new Label(sendToWebPanel, SWT.NONE);

        /** label for selecting type of web image to generate. **/
        sendToWebImageTypeLabel = new Label(sendToWebPanel, SWT.NONE);
        sendToWebImageTypeLabel.setText("Image Type: ");
        sendToWebImageTypeLabel.setLayoutData(new GridData(SWT.LEFT,
                SWT.CENTER, false, false));

        /** combo box listing the web image type options. **/
        sendToWebImageTypeCombo = new Combo(sendToWebPanel, SWT.READ_ONLY);
        sendToWebImageTypeCombo.setItems(SEND_TO_WEB_IMAGE_TYPES);
        sendToWebImageTypeCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER,
                false, false));
        sendToWebImageTypeCombo.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                sendToWebImageType = sendToWebImageTypeCombo
                        .getItem(sendToWebImageTypeCombo.getSelectionIndex());
                // Switching the image type away from GIF disables the animation checkbox.
                updateSendToWebWidgets();
            }
        });

        /** Multi-frame animation option checkbox. **/
        sendToWebAnimationCheckbox = new Button(sendToWebPanel, SWT.CHECK);
        sendToWebAnimationCheckbox.setText("Multi-frame animation");
        gridData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
        gridData.horizontalIndent = 10;
        sendToWebAnimationCheckbox.setLayoutData(gridData);
        sendToWebAnimationCheckbox.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                sendToWebAnimation = sendToWebAnimationCheckbox.getSelection();
                updateSendToWebWidgets();
            }
        });

        /**
         * panel for the default data and image directory. the directory strings
         * will appear in the text block fields as the current default
         */
        Group directoryPanel = new Group(composite, SWT.NONE);
        directoryPanel.setText("Directories");
        directoryPanel.setLayout(new GridLayout(3, false));
        directoryPanel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
                false));

        Label baseDataLabel = new Label(directoryPanel, SWT.NONE);
        baseDataLabel.setText("Base graphics:");
        baseDataLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER,
                false, false));
        baseDataField = new Label(directoryPanel, SWT.BORDER);
        baseDataField.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
                false));
        Button setDataDir = new Button(directoryPanel, SWT.PUSH);
        setDataDir
                .setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false,
                        false));
        setDataDir.setText("  Select...  ");
        setDataDir.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                String result = getDirectory("Select Data Directory",
                        baseDataDirectory);
                // The dialog returns null when cancelled, which keeps the previous directory.
                if (result != null) {
                    baseDataDirectory = result;
                    updateDirectoryWidgets();
                }
            }
        });

        Label baseImageLabel = new Label(directoryPanel, SWT.NONE);
        baseImageLabel.setText("Drawing icons: ");
        baseImageLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER,
                false, false));
        baseImageField = new Label(directoryPanel, SWT.BORDER);
        baseImageField.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
                false));
        Button setImageDir = new Button(directoryPanel, SWT.PUSH);
        setImageDir.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER,
                false, false));
        setImageDir.setText("  Select...  ");
        setImageDir.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                String result = getDirectory("Select Image Directory",
                        baseImageDirectory);
                if (result != null) {
                    baseImageDirectory = result;
                    updateDirectoryWidgets();
                }
            }
        });

        // Initial sync from the working fields to the freshly built widgets.
        updateZoomCenterField();
        updateZoomLevelField();
        updateAnimatedGIFDelayScale();
        updateKMZWidgets();
        updateSendToWebWidgets();
        updateDirectoryWidgets();

        return composite;

    }

    /**
     * Opens a directory chooser starting at start and returns the chosen path, or null if the user
     * cancels.
     */
    protected String getDirectory(String title, String start) {
        DirectoryDialog dialog = new DirectoryDialog(getShell());
        dialog.setText(title);
        dialog.setFilterPath(start);
        return dialog.open();
    }

    @Override
    protected void performDefaults() {
        // Resets only the working fields and widgets from the store defaults. Nothing is written
        // to the store until performOk.
        super.performDefaults();

        HierarchicalPreferenceStore prefs = (HierarchicalPreferenceStore) getPreferenceStore();
        zoomCenterX = prefs.getDefaultDouble(DEFAULT_ZOOM_CENTER_X);
        zoomCenterY = prefs.getDefaultDouble(DEFAULT_ZOOM_CENTER_Y);
        zoomLevel = prefs.getDefaultDouble(DEFAULT_ZOOM_LEVEL);
        animatedGIFDelay = prefs.getDefaultDouble(DEFAULT_ANIMATED_GIF_DELAY);
        kmzAsSnapshot = prefs.getDefaultBoolean(KMZ_AS_SNAPSHOT);
        sendToWebType = prefs.getDefaultString(SEND_TO_WEB_TYPE);
        sendToWebImageType = prefs.getDefaultString(SEND_TO_WEB_IMAGE_TYPE);
        sendToWebAnimation = prefs.getDefaultBoolean(SEND_TO_WEB_ANIMATION);
        // A default directory that is unset or empty gets the same computed fallbacks as in the
        // constructor, but here it is not written to the store.
        baseDataDirectory = prefs.getDefaultString(BASE_DATA_DIR);
        if (baseDataDirectory == null || baseDataDirectory.isEmpty()) {
            baseDataDirectory = getDefaultBaseDataDirectory();
        }
        baseImageDirectory = prefs.getDefaultString(BASE_IMAGE_DIR);
        if (baseImageDirectory == null || baseImageDirectory.isEmpty()) {
            baseImageDirectory = getDefaultBaseImageDirectory();
        }

        updateZoomCenterField();
        updateZoomLevelField();
        updateAnimatedGIFDelayScale();
        updateKMZWidgets();
        updateSendToWebWidgets();
        updateDirectoryWidgets();

    }

    protected void updateZoomCenterField() {
        // Latitude (Y) comes first to match the label, e.g. X=-105, Y=40 shows "40.000,-105.000".
        zoomCenterField.setText(String.format("%3.3f,%3.3f", zoomCenterY,
                zoomCenterX));
    }

    protected void updateZoomLevelField() {
        // Shows the reciprocal of the stored zoom, e.g. a zoom of 0.25 displays "4.000x".
        zoomLevelField.setText(String.format("%3.3fx", 1 / zoomLevel));
    }

    /**
     * Sets both the label and the scale position. For example, 12.0 seconds shows "12" at position
     * 120, and 0.35 truncates to position 3.
     */
    protected void updateAnimatedGIFDelayScale() {
        if (animatedGIFDelay < 1.0) {
            NumberFormat formatter = new DecimalFormat("0.0");
            delayScaleLabel.setText(formatter.format(animatedGIFDelay));
        } else {
            NumberFormat formatter = new DecimalFormat("0");
            delayScaleLabel.setText(formatter.format(animatedGIFDelay));
        }
        delayScale.setSelection((int) (animatedGIFDelay * 10.0));
    }

    protected void updateKMZWidgets() {
        kmzAsSnapshotCheckbox.setSelection(kmzAsSnapshot);
    }

    protected void updateSendToWebWidgets() {
        // Returns at once if a call is already running, as set by the flag below and cleared at
        // the end.
        if (updatingSendToWebWidgets) {
            return;
        }
        updatingSendToWebWidgets = true;
        int index;
        // Linear search for the current value. If nothing matches, index ends equal to the array
        // length.
        for (index = 0; index < SEND_TO_WEB_TYPES.length; ++index) {
            if (sendToWebType.equals(SEND_TO_WEB_TYPES[index])) {
                break;
            }
        }
        sendToWebTypeCombo.select(index);
        for (index = 0; index < SEND_TO_WEB_IMAGE_TYPES.length; ++index) {
            if (sendToWebImageType.equals(SEND_TO_WEB_IMAGE_TYPES[index])) {
                break;
            }
        }
        sendToWebImageTypeCombo.select(index);
        // Image type is enabled only for "Image" and "Image and KML"; "None" and "KML" disable it.
        sendToWebImageTypeLabel.setEnabled(!sendToWebType
                .equals(SEND_TO_WEB_TYPES[0])
                && !sendToWebType.equals(SEND_TO_WEB_TYPES[2]));
        sendToWebImageTypeCombo.setEnabled(!sendToWebType
                .equals(SEND_TO_WEB_TYPES[0])
                && !sendToWebType.equals(SEND_TO_WEB_TYPES[2]));
        // The checkbox keeps the stored animation value even when disabled, so the value survives
        // type changes.
        sendToWebAnimationCheckbox.setSelection(sendToWebAnimation);
        // Animation is enabled only when the image-type combo is enabled and GIF is selected. For
        // example, "Image" with "PNG" disables it.
        sendToWebAnimationCheckbox.setEnabled(sendToWebImageTypeCombo
                .isEnabled()
                && sendToWebImageType
                        .equals(SEND_TO_WEB_IMAGE_TYPES[0]));
        updatingSendToWebWidgets = false;
    }

    protected void updateDirectoryWidgets() {
        baseDataField.setText(baseDataDirectory);
        baseImageField.setText(baseImageDirectory);
    }

    /**
     * Requires the active editor to be a VizMultiPaneEditor. It converts the pixel center of the
     * active pane's extent to world coordinates.
     */
    protected double[] getCurrentDisplayCenterPoint() {
        VizMultiPaneEditor editor = (VizMultiPaneEditor) EditorUtil
                .getActiveEditor();
        IDisplayPane pane = editor.getActiveDisplayPane();

        return pane.getDescriptor().pixelToWorld(
                pane.getRenderableDisplay().getExtent().getCenter());
    }

    /**
     * Reads the zoom factor of the same active pane used for the center point.
     */
    protected double getCurrentDisplayZoomLevel() {
        VizMultiPaneEditor editor = (VizMultiPaneEditor) EditorUtil
                .getActiveEditor();
        IDisplayPane pane = editor.getActiveDisplayPane();
        return pane.getRenderableDisplay().getZoom();
    }
}
