package gov.priretec.gsd.viz.common;

import com.raytheon.uf.viz.core.IGraphicsTarget;
import com.raytheon.uf.viz.core.exception.VizException;
import com.raytheon.uf.viz.core.map.MapDescriptor;
import com.raytheon.uf.viz.core.rsc.AbstractResourceData;
import com.raytheon.uf.viz.core.rsc.AbstractVizResource;
import com.raytheon.uf.viz.core.rsc.IResourceDataChanged;
import com.raytheon.uf.viz.core.rsc.LoadProperties;
import com.raytheon.uf.viz.core.rsc.capabilities.EditableCapability;
import com.raytheon.uf.viz.core.rsc.tools.GenericToolsResourceData;
import com.raytheon.viz.ui.EditorUtil;
import com.raytheon.viz.ui.editor.VizMultiPaneEditor;
import com.raytheon.viz.ui.input.EditableManager;

/**
 * Skeletal implementation of a Tool layer. Most tool layers will probably
 * subclass this class.
 * 
 *
 */
public abstract class AbstractToolLayer extends
        AbstractVizResource<AbstractResourceData, MapDescriptor> {

    /**
     * The editor is looked up once, when the layer is constructed, so getEditor keeps returning
     * that editor even after another one becomes active.
     */
    private final VizMultiPaneEditor editor = (VizMultiPaneEditor) EditorUtil
            .getActiveEditor();

    /**
     * The listener for editabilty events.
     */
    IResourceDataChanged editabilityListener;

    /**
     * Constructor. Passes the resource data and load properties via
     * {@link AbstractVizResource#AbstractVizResource(AbstractResourceData, LoadProperties)}
     * . Makes the layer editable via its {@link EditableCapability}.
     * 
     * @param data
     *            Resouce data
     * @param properties
     *            Load properties
     */
    protected AbstractToolLayer(
            GenericToolsResourceData<? extends AbstractToolLayer> data,
            LoadProperties properties) {
        this(data, properties, true);
    }

    /**
     * Constructor. Passes the resource data and load properties via
     * {@link AbstractVizResource#AbstractVizResource(AbstractResourceData, LoadProperties)}
     * . Sets the editable property on the {@link EditableCapability} to the
     * given default editability.
     * 
     * @param data
     *            Resouce data
     * @param properties
     *            Load properties
     * @param defaultEditability
     *            Whether the layer is initially editable
     */
    protected AbstractToolLayer(
            GenericToolsResourceData<? extends AbstractToolLayer> data,
            LoadProperties properties, boolean defaultEditability) {
        // Setting the editable flag here happens before the listener is created and registered, so
        // this initial value never reaches editabilityChanged.
        super(data, properties);
        getCapability(EditableCapability.class).setEditable(defaultEditability);
        this.editabilityListener = new IResourceDataChanged() {
            @Override
            public void resourceChanged(
                    IResourceDataChanged.ChangeType type, Object object) {
                // Only capability changes that carry an EditableCapability are forwarded. Other
                // resource data changes are ignored.
                if (type == IResourceDataChanged.ChangeType.CAPABILITY
                        && object instanceof EditableCapability) {
                    editabilityChanged(((EditableCapability) object)
                            .isEditable());
                }
            }
        };
    }

    /**
     * Whether the resource is editable
     * 
     * @return whether the resource is editable
     */
    public boolean isEditable() {
        return getCapability(EditableCapability.class).isEditable();
    }

    /**
     * Returns the active AWIPS editor containing the layer.
     */
    public VizMultiPaneEditor getEditor() {
        return editor;
    }

    /**
     * Return whether the given point is within the screen bounds of the layer's
     * label (or some other designated visual analogue.)
     * 
     * By default, this method returns false, and subclasses must override the
     * method as needed.
     * 
     * @param x
     *            Cursor's x-position in screen coordinates.
     * @param y
     *            Cursor's y-position in screen coordinates.
     * @return Whether the given point is within the screen bounds of the
     *         layer's label.
     */
    public boolean isPointWithinLayerLabel(int x, int y) {
        return false;
    }

    protected void initInternal(IGraphicsTarget target) throws VizException {
        // The listener is attached only at init, so editability toggles made between construction
        // and init are not reported to editabilityChanged.
        this.resourceData.addChangeListener(this.editabilityListener);
        // Registers the layer with its current editability, which is either the constructor
        // default or a value changed before init.
        EditableManager.makeEditable(this,
                getCapability(EditableCapability.class).isEditable());
    }

    /**
     * Listener to be informed when editability is toggled. This method is to be
     * overriden by daughter classes.
     * 
     * @param editable
     *            Whether the tool is editable.
     */
    protected abstract void editabilityChanged(boolean editable);

    protected void disposeInternal() {
        // Removes the same listener instance added in initInternal. The two calls must stay
        // paired, or a disposed layer would keep receiving editability changes.
        this.resourceData.removeChangeListener(this.editabilityListener);
    }

}
