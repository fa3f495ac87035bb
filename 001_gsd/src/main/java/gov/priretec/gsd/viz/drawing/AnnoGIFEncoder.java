package gov.priretec.gsd.viz.drawing;

import com.madgag.gif.fmsware.AnimatedGifEncoder;

/**
 * Encoder of the drawing's animated GIF: Kevin Weiner's animated GIF encoder,
 * whose start, setDelay, setRepeat, addFrame and finish the drawing layer
 * uses.
 */
public class AnnoGIFEncoder extends AnimatedGifEncoder {
}
