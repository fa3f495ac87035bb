/*
 * Stand-in for CAVE's ResourceProperties: the display settings of a loaded
 * resource (drawing order, visibility, whether it is a map).
 */
package com.raytheon.uf.viz.core.rsc;

/**
 * Display settings of a resource in a resource list.
 */
public class ResourceProperties {

    private int renderingOrder = RenderingOrderFactory.ResourceOrder.NOT_SET.value;

    private boolean mapLayer;

    private boolean visible = true;

    /**
     * @return Drawing order; lower values are drawn first (below).
     */
    public int getRenderingOrder() {
        return renderingOrder;
    }

    public void setRenderingOrder(int renderingOrder) {
        this.renderingOrder = renderingOrder;
    }

    public boolean isMapLayer() {
        return mapLayer;
    }

    public void setMapLayer(boolean mapLayer) {
        this.mapLayer = mapLayer;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
