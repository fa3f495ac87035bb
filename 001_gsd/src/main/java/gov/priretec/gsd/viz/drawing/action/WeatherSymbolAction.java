package gov.priretec.gsd.viz.drawing.action;

import gov.priretec.gsd.tools.glyph.MetSymbol;
import gov.priretec.gsd.tools.glyph.Symbol;
import gov.priretec.gsd.viz.drawing.AnnoDrawingLayer;

import java.util.HashMap;

/**
 * Adds symbol glyphs, optionally preset from a symbol ID.
 */
public class WeatherSymbolAction extends GlyphAdditionAction {

    protected String symbolID;

    /**
     * Constructor.
     * 
     * @param symbolID
     */
    public WeatherSymbolAction(AnnoDrawingLayer annoDrawingLayer, String symbolID) {
        // This constructor always creates MetSymbol glyphs and keeps the ID for creation.
        super(annoDrawingLayer, MetSymbol.class);
        this.symbolID = symbolID;
    }

    /**
     * Constructor.
     * 
     * @param glyphClass
     */
    public WeatherSymbolAction(AnnoDrawingLayer annoDrawingLayer,
            Class<? extends Symbol> glyphClass) {
        // symbolID stays null here, so no "identifier" parameter is ever added for these glyphs.
        super(annoDrawingLayer, glyphClass);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * gov.priretec.gsd.viz.drawing.action.GlyphAdditionAction#setGlyphCreationParameters
     * (java.util.HashMap)
     */
    @Override
    protected boolean setGlyphCreationParameters(
            HashMap<String, Object> parameters) {
        parameters.put("frameIndex", annoDrawingLayer.getFrameIndex());

        // ensure that a symbol is populated with its basic parameters
        // according to the symbol's ID on creation. If no ID applies, then
        // the resulting symbol is presumed to be populated in another fashion.
        if (symbolID != null) {
            parameters.put("identifier", symbolID);
        }

        return true;
    }
}
