package gov.priretec.gsd.viz.drawing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import gov.priretec.gsd.tools.glyph.Line;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Each glyph type drawn from the Glyph Type toolbar, as a user draws it.
 */
class DrawGlyphsTest {

    private DrawingHost host;

    @BeforeEach
    void open() throws Exception {
        host = new DrawingHost();
    }

    @AfterEach
    void close() {
        host.close();
    }

    @Test
    void straightLine() throws Exception {
        host.pressTool("Draw Straight Line");
        host.click(1, 100, 100);
        host.send(org.eclipse.swt.SWT.MouseMove, 200, 150, 0, 0);
        host.click(1, 200, 150);
        assertEquals(1, host.glyphs().size());
        assertEquals(Line.class, host.glyphs().get(0).getClass());
    }
}
