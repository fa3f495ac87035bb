/*
 * Resource data for the interactive drawing layer. It builds at most one drawing layer per
 * descriptor and records whether it was created through JAXB's factory method or the public
 * constructor. Both entry points funnel into the private constructor. equals compares only that
 * recorded flag.
 */
package gov.priretec.gsd.viz.drawing;

import com.raytheon.uf.viz.core.drawables.IDescriptor;
import com.raytheon.uf.viz.core.drawables.ResourcePair;
import com.raytheon.uf.viz.core.exception.VizException;
import com.raytheon.uf.viz.core.map.MapDescriptor;
import com.raytheon.uf.viz.core.rsc.AbstractVizResource;
import com.raytheon.uf.viz.core.rsc.LoadProperties;
import com.raytheon.uf.viz.core.rsc.ResourceList;
import com.raytheon.uf.viz.core.rsc.tools.GenericToolsResourceData;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * 
 * Resource data for creating the {@link AnnoDrawingLayer} resource.
 * 
 */

@XmlAccessorType(XmlAccessType.NONE)
@XmlType(name = "AnnotationResourceData", factoryMethod = "newDeserializedInstance")
public class AnnotationResourceData extends
        GenericToolsResourceData<AnnoDrawingLayer> {

    /**
     * Transient, so the flag is not serialized. It is fixed at construction and is the only state
     * equals compares.
     */
    private final transient boolean instantiatedViaDeserialization;

    // must be visible for JAXB
    // called when instantiated via deserialization
    public static AnnotationResourceData newDeserializedInstance() {
        // Named as factoryMethod in @XmlType, so JAXB creates instances through this method and
        // they get the flag set to true.
        return new AnnotationResourceData(true);
    }

    // called when instantiated via constructor
    public AnnotationResourceData() {
        this(false);
    }

    private AnnotationResourceData(boolean instantiatedViaDeserialization) {
        super("Interactive Drawing", AnnoDrawingLayer.class);
        this.instantiatedViaDeserialization = instantiatedViaDeserialization;
    }

    /**
     * Scans the descriptor's resource list and returns null if any resource is already an
     * AnnoDrawingLayer, so the layer is not loaded twice. Otherwise it casts the descriptor to
     * MapDescriptor.
     */
    @Override
    public AnnoDrawingLayer construct(LoadProperties loadProperties,
            IDescriptor descriptor) throws VizException {
        ResourceList rscList = descriptor.getResourceList();
        for (ResourcePair rp : rscList) {
            AbstractVizResource<?, ?> rsc = rp.getResource();
            /*
             * Return null if an Annotation Resource is already in the loaded
             * tree.
             */
            if (rsc instanceof AnnoDrawingLayer) {
                return null;
            }
        }
        return new AnnoDrawingLayer(this, loadProperties,(MapDescriptor) descriptor);
    }

    @Override
    public boolean equals(Object obj) {

        if (this == obj) {
            return true;
        }
        if (obj == null || !(obj instanceof AnnotationResourceData)) {
            return false;
        }
        AnnotationResourceData other = (AnnotationResourceData) obj;
        // Two instances are equal whenever their flags match, regardless of any inherited state.
        if (this.instantiatedViaDeserialization == other.instantiatedViaDeserialization) {
            return true;
        }

        return false;

    }

}
