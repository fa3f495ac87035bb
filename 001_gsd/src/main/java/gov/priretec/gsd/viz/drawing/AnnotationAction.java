package gov.priretec.gsd.viz.drawing;

import com.raytheon.uf.viz.core.rsc.tools.GenericToolsResourceData;
import com.raytheon.viz.ui.tools.generic.AbstractGenericToolAction;

/**
 * Handler of the command that opens the drawing layer on the active map.
 */
public class AnnotationAction extends
        AbstractGenericToolAction<AnnoDrawingLayer> {

    @Override
    protected GenericToolsResourceData<AnnoDrawingLayer> getResourceData() {
        return new AnnotationResourceData();
    }
}
