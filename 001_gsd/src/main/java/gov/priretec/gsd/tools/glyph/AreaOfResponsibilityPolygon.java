/*
 * A polygon feature tied to an area of responsibility: it is drawn on every frame as a closed,
 * bordered, solid-filled shape whose color maps to a responsible office identifier through
 * ApplicationEnvironment. setColor sets the outline color, derives a semi-transparent fill and
 * looks up the identifier that matches the color. paint draws the base path and then writes that
 * identifier at the center of the shape's bounds. reset goes the other way, from the feature's own
 * identifier to its mapped color. Editing is limited to color and reset, and reset takes effect at
 * once instead of going through the superclass edit path.
 */
package gov.priretec.gsd.tools.glyph;

import gov.priretec.gsd.viz.common.DisplayProperties;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Set;

public class AreaOfResponsibilityPolygon extends NodePath {
    protected   static final Font       FONT                  = new Font("SansSerif", Font.PLAIN, 10);
    public      static final String     WFO_IDENTIFIER        = "wfoIdentifier";

    /**
     * The allowable editing actions are changing the color and resetting
     * this feature to its original color.
     */
    protected   static final EnumSet<EditingAction> ALLOWABLE_EDITS       = EnumSet.of(
            EditingAction.COLOR,
            EditingAction.RESET);

    /**
     * The identifier associated with this feature.
     */
    protected   String                      identifier;
    
    /**
     * The responsible forecast office identifier.
     */
    protected   String                      responsibleIdentifier;

    /**
     * Regardless of what is input to the parameter settings, all
     * AOR polygons are closed, solid-filled, and bordered.
     */
    public AreaOfResponsibilityPolygon(HashMap<String, Object> parameters, 
            HashMap<String, ConfigAction> attributes) {
        super(parameters, attributes);
        frame     = ALL_FRAMES;
        // Fill and outline color stay null here; setColor supplies both.
        fillColor = null;
        color     = null;
        style     = LineStyle.SOLID;
        thickness = 1;
        border    = true;
        closed    = true;
        fillPattern = FillType.SOLID;
        // Stays null if the parameters have no wfoIdentifier entry, and reset then looks up a
        // color for a null identifier.
        identifier  = (String)parameters.get(WFO_IDENTIFIER);
    }
    
    /**
     * Equality needs both the superclass test and this exact class family, so a plain NodePath
     * with the same data is not equal to this feature.
     */
    public boolean equals(Object obj) {
        return ((super.equals(obj) &&
                (obj instanceof AreaOfResponsibilityPolygon)) ?
                true : 
                false);
    }
    
    public void paint(Graphics gc, CoordConverter transformer,
            DisplayProperties properties,
            EditVisualCues editCues, Color selectColor) {
        Rectangle     bounds = null;
        Point         point  = null;
        FontMetrics   fm     = null;
        
        super.paint(gc, transformer, properties, editCues, selectColor);
        
        // The label is drawn only once setColor has resolved an identifier, and only in a normal
        // paint, not when selectColor is given.
        if ((responsibleIdentifier != null) && (selectColor == null)) {
            if (drawingShape != null) {
                bounds = drawingShape.getBounds();
                // Center of the bounding box, e.g. bounds x=10 and width=40 give x=30.
                point  = new Point(bounds.x + (bounds.width / 2), bounds.y + (bounds.height / 2));
                gc.setColor(properties.transform(color));
                gc.setFont(FONT);
                // Graphics that support alignment center the text themselves; otherwise the
                // offsets are computed from font metrics below.
                if (gc instanceof TextAligningGraphics) {
                    ((TextAligningGraphics)gc).setTextAlignment(TextAligningGraphics.TextAlignment.CENTER);
                    gc.drawString(responsibleIdentifier, point.x, point.y);
                } else {
                    fm = gc.getFontMetrics(FONT);
                    // x moves left by half the string width. The baseline is center + ascent -
                    // (ascent + descent) / 2, which centers the text vertically; with ascent 10
                    // and descent 4 it lies 3 pixels below center.
                    gc.drawString(
                            responsibleIdentifier,
                            (point.x - (fm.stringWidth(responsibleIdentifier) / 2)), 
                            (point.y + (fm.getMaxAscent() - (fm.getMaxAscent() + fm.getMaxDescent()) / 2)));
                }
            }
        }
        
        return;
    }

    public void setColor(Color color) {
        super.setColor(color);
        // Same RGB as the outline with alpha 128 of 255, so the fill is about half transparent.
        // color must not be null because its components are read here.
        this.fillColor = new Color(color.getRed(), color.getGreen(), color.getBlue(), 128);
        // The label follows the color; if the lookup returns null, paint draws no label.
        this.responsibleIdentifier = ApplicationEnvironment.getApplicationEnvironment().
            getAreaOfResponsibilityIdentifierForColor(color);
        
        return;
    }
    
    /**
     * Return the identifier associated with this feature.
     * 
     * @return the feature identifier.
     */
    public String getIdentifier() {
        return identifier;
    }
    
    public String getResponsibleIdentifier() {
        return responsibleIdentifier;
    }
    
    /**
     * Reset the feature to its original color.
     * 
     */
    public void reset() {
        ApplicationEnvironment  env        = null;
        Color                   aorColor   = null;
        
        env      = ApplicationEnvironment.getApplicationEnvironment();
        aorColor = env.getAreaOfResponsibilityColorForIdentifier(identifier);
        // If the identifier has no mapped color, the current color is left unchanged.
        if (aorColor != null) {
            setColor(aorColor);
        }
        
        return;
    }
    
    @Override
    public boolean startEdit(EditingAction key, ConfigAction action,
        MouseEvent e, Graphics gc, CoordConverter transformer) {
        // Reset takes effect at once and returns false instead of going to the superclass edit
        // handling.
        if (key == EditingAction.RESET) {
            reset();
            return false;
        } else {
            return super.startEdit(key, action, e, gc, transformer);
        }
    }
    
    @Override
    protected Set<EditingAction> getValidEditingActions() {
        return ALLOWABLE_EDITS;
    }

    @Override
    protected ConfigAction getConfiguredEditingAction(EditingAction key,
        ConfigAction activeAction, Point mousePoint, Graphics gc,
        CoordConverter transformer, boolean useMousePoint) {
        // Reset carries no value, so the active action is passed through without configuration.
        if (key == EditingAction.RESET) {
            return activeAction;
        } else {
            return super.getConfiguredEditingAction(
                key, activeAction, mousePoint, gc, transformer, useMousePoint);
        }
    }
}
