package gov.priretec.gsd.tools.glyph;

import gov.priretec.gsd.viz.common.DGMArray;
import gov.priretec.gsd.viz.common.DisplayProperties;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Area;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Implementation of a symbol that is an image placed at a point, centered on
 * it. The image is saved with the glyph as its own pixels, since a
 * <code>java.awt.Image</code> cannot be serialized.
 */
public class Bitmap extends Symbol {

    // Protected Static Constants

    /**
     * Set of editing actions that are allowable for instances of this class.
     */
    protected static final EnumSet<EditingAction> ALLOWABLE_EDITS;

    // Static Initializer

    static {
        ALLOWABLE_EDITS = EnumSet.copyOf(Symbol.ALLOWABLE_EDITS);
        ALLOWABLE_EDITS.remove(EditingAction.ORIENTED_ALONG_LATITUDE);
        ALLOWABLE_EDITS.add(EditingAction.RESIZE);
    }

    // Protected Variables

    /**
     * Image placed at the location; saved and restored as PNG bytes by the
     * serialization methods.
     */
    protected transient BufferedImage image = null;

    /**
     * Width in pixels at which the image is displayed.
     */
    protected int width = 0;

    /**
     * Height in pixels at which the image is displayed.
     */
    protected int height = 0;

    /**
     * Distance of the mouse from the center when a resize started.
     */
    protected transient double resizeStartDistance = 0.0;

    /**
     * Displayed size when a resize started.
     */
    protected transient Dimension resizeStartSize = null;

    /**
     * Last location of the mouse in screen coordinates during a resize.
     */
    protected transient Point mousePoint = null;

    // Protected Static Methods

    /**
     * Get an image as a buffered image, waiting for it to load if need be.
     * 
     * @param picture
     *            Image.
     * @return Buffered image with the image's pixels, or null if the image
     *         has no pixels.
     */
    protected static BufferedImage toBufferedImage(Image picture) {
        if (picture instanceof BufferedImage) {
            return (BufferedImage) picture;
        }
        Image loaded = new ImageIcon(picture).getImage();
        int pictureWidth = loaded.getWidth(null);
        int pictureHeight = loaded.getHeight(null);
        if ((pictureWidth <= 0) || (pictureHeight <= 0)) {
            return null;
        }
        BufferedImage buffered = new BufferedImage(pictureWidth,
                pictureHeight, BufferedImage.TYPE_INT_ARGB);
        Graphics g = buffered.createGraphics();
        g.drawImage(loaded, 0, 0, null);
        g.dispose();
        return buffered;
    }

    // Public Constructors

    /**
     * Create a bitmap, displayed at the image's own size.
     * 
     * @param parameters
     *            Symbol parameters; "image" (a java.awt.Image) is the image.
     * @param attributes
     *            Possible parameter attributes, with the keys being the
     *            parameter names and each value holding the appropriate
     *            attributes.
     */
    public Bitmap(HashMap<String, Object> parameters,
            HashMap<String, ConfigAction> attributes) {
        super(parameters, attributes);
        Object picture = (parameters == null ? null : parameters.get(IMAGE));
        if (picture instanceof Image) {
            this.image = toBufferedImage((Image) picture);
        }
        if (this.image != null) {
            this.width = this.image.getWidth();
            this.height = this.image.getHeight();
        }
    }

    // Public Methods

    /**
     * Is this object equal to the calling object?
     * 
     * @param obj
     *            Object in question.
     * @return True if the two objects are equal, including the pixels of
     *         their images, false otherwise.
     */
    @Override
    public boolean equals(Object obj) {
        if ((super.equals(obj) == false) || (obj instanceof Bitmap == false)) {
            return false;
        }
        Bitmap bitmap = (Bitmap) obj;
        return ((width == bitmap.width) && (height == bitmap.height) && Arrays
                .equals(getPixels(), bitmap.getPixels()));
    }

    /**
     * @return An integer hash code for the calling object.
     */
    @Override
    public int hashCode() {
        return (int) (((long) super.hashCode() + width + height) % Integer.MAX_VALUE);
    }

    /**
     * Paint the image centered at the location, at its displayed size; or,
     * if a selection color is given, a frame around it in that color.
     * 
     * @param g
     *            Graphics context on which this object should be painted.
     * @param converter
     *            Object that can be used to convert between lat/lon and
     *            graphic display coordinates.
     * @param props
     *            Properties for the paint operation.
     * @param editVisualCues
     *            Visual cues to indicate something about the edit state of
     *            the glyph.
     * @param hideColor
     *            Color that the glyph should be painted in if that's what the
     *            program wants, or null.
     */
    @Override
    public void paint(Graphics g, CoordConverter converter,
            DisplayProperties props, EditVisualCues editVisualCues,
            Color hideColor) {
        Rectangle bounds = getImageRectangle(g, converter);
        if (bounds == null) {
            return;
        }
        if (hideColor != null) {
            Rectangle outer = new Rectangle(bounds);
            outer.grow(4, 4);
            Area frame = new Area(outer);
            frame.subtract(new Area(bounds));
            g.setColor(hideColor);
            ((Graphics2D) g).fill(frame);
            return;
        }
        g.drawImage(props.transform(image), bounds.x, bounds.y, bounds.width,
                bounds.height, null);
        if ((editType == EditType.RESIZE) && (mousePoint != null)) {
            drawActiveEditingPoint(g, mousePoint.x, mousePoint.y);
        }
    }

    /**
     * A DGM holds only vectors and text, so an image adds nothing to it.
     * 
     * @param dgm
     *            DGM to be added to.
     * @param g
     *            Graphics context.
     * @param converter
     *            Coordinate converter.
     * @param cartesian
     *            Whether the DGM is written in display coordinates.
     */
    @Override
    public void toDGM(DGMArray dgm, Graphics g, CoordConverter converter,
            boolean cartesian) {
    }

    /**
     * Add a placemark showing the image, written to a PNG file that the
     * document refers to, at the location.
     * 
     * @param doc
     *            Document object to be used for object creation.
     * @param parents
     *            Elements to which the placemark is added.
     * @param deposit
     *            Shared styles, by identifier.
     * @param referenced
     *            Files the document refers to.
     * @param g
     *            Graphics context.
     * @param converter
     *            Coordinate converter.
     */
    @Override
    public void toKMZ(Document doc, ArrayList<Element> parents,
            HashMap<String, Element> deposit, HashSet<File> referenced,
            Graphics g, CoordConverter converter) {
        if ((image == null) || (location == null)) {
            return;
        }
        File file = null;
        try {
            file = File.createTempFile("kmlImage", ".png");
            ImageIO.write(image, "png", file);
        } catch (IOException e) {
            ApplicationEnvironment.getApplicationEnvironment().logProblem(
                    "Could not create PNG image of bitmap glyph: " + e);
            return;
        }
        referenced.add(file);
        Element placemark = createKMLPlacemarkElement(doc);
        Element style = doc.createElement("Style");

        // Icons are shown 32 pixels across at a scale of 1.
        style.appendChild(createKMLIconStyle(doc, null,
                Math.max(width, height) / 32.0, 0, file));
        placemark.appendChild(style);
        placemark.appendChild(createKMLPoint(doc, location));
        parents.add(placemark);
    }

    /**
     * @param point
     *            Point in display coordinates.
     * @param g
     *            Graphics context.
     * @param converter
     *            Coordinate converter.
     * @return True if the point is on the image or within 3 pixels of it.
     */
    @Override
    public boolean contains(Point point, Graphics g, CoordConverter converter) {
        Rectangle bounds = getImageRectangle(g, converter);
        if (bounds == null) {
            return false;
        }
        bounds.grow(3, 3);
        return bounds.contains(point);
    }

    /**
     * @param rectangle
     *            Rectangle in display coordinates.
     * @param g
     *            Graphics context.
     * @param converter
     *            Coordinate converter.
     * @return True if the rectangle overlaps the image.
     */
    @Override
    public boolean intersects(Rectangle rectangle, Graphics g,
            CoordConverter converter) {
        Rectangle bounds = getImageRectangle(g, converter);
        return ((bounds != null) && bounds.intersects(rectangle));
    }

    /**
     * Start an edit of the calling object. A resize, started away from the
     * center, scales the image with the distance of the mouse from the
     * center, keeping its proportions; other edits are left to the
     * superclass.
     * 
     * @param editingAction
     *            Editing action chosen; may be null.
     * @param selection
     *            Action holding the chosen setting, or null.
     * @param e
     *            Mouse event that started the edit.
     * @param g
     *            Graphics context.
     * @param converter
     *            Coordinate converter.
     * @return True if the edit goes on with further mouse events.
     */
    @Override
    public boolean startEdit(EditingAction editingAction,
            ConfigAction selection, MouseEvent e, Graphics g,
            CoordConverter converter) {
        if (editingAction != EditingAction.RESIZE) {
            return super.startEdit(editingAction, selection, e, g, converter);
        }
        Point point = new Point(e.getX(), e.getY());
        mapToDisplayCoordinates(g, converter);
        if ((e.getType() != MouseEvent.Type.RELEASE) || (e.getButton() != 1)
                || (pixelLoc == null) || (point.distance(pixelLoc) < 3.0)) {
            return false;
        }
        resizeStartDistance = point.distance(pixelLoc);
        resizeStartSize = new Dimension(width, height);
        mousePoint = point;
        editType = EditType.RESIZE;
        return true;
    }

    /**
     * Accept a mouse event during an edit: during a resize, moves scale the
     * image and the release of the first button finishes.
     * 
     * @param e
     *            Mouse event.
     * @param g
     *            Graphics context.
     * @param converter
     *            Coordinate converter.
     * @return True if the edit goes on.
     */
    @Override
    public boolean edit(MouseEvent e, Graphics g, CoordConverter converter) {
        if (editType != EditType.RESIZE) {
            return super.edit(e, g, converter);
        }
        boolean release = ((e.getType() == MouseEvent.Type.RELEASE) && (e
                .getButton() == 1));
        if ((e.getType() != MouseEvent.Type.MOVE) && (release == false)) {
            return true;
        }
        mapToDisplayCoordinates(g, converter);
        mousePoint = new Point(e.getX(), e.getY());
        double factor = mousePoint.distance(pixelLoc) / resizeStartDistance;
        width = Math.max(1, (int) Math.round(resizeStartSize.width * factor));
        height = Math.max(1, (int) Math.round(resizeStartSize.height * factor));
        cachedImageAndOffset = null;
        if (release) {
            finishEdit(e, g, converter);
        }
        return !release;
    }

    /**
     * Finish an edit of the calling object.
     * 
     * @param e
     *            Mouse event that finished the edit.
     * @param g
     *            Graphics context.
     * @param converter
     *            Coordinate converter.
     */
    @Override
    public void finishEdit(MouseEvent e, Graphics g, CoordConverter converter) {
        if (editType != EditType.RESIZE) {
            super.finishEdit(e, g, converter);
            return;
        }
        editType = EditType.NONE;
        flushDisplayCoordinates();
    }

    /**
     * @return Cursor type for the current edit.
     */
    @Override
    public int getCursorForCurrentEdit() {
        return (editType == EditType.RESIZE ? Cursor.SE_RESIZE_CURSOR : super
                .getCursorForCurrentEdit());
    }

    // Protected Methods

    /**
     * @param g
     *            Graphics context.
     * @param converter
     *            Coordinate converter.
     * @return The image's rectangle with room for the selection frame.
     */
    @Override
    protected Rectangle getBasicBoundingRect(Graphics g,
            CoordConverter converter) {
        Rectangle bounds = getImageRectangle(g, converter);
        if (bounds == null) {
            return new Rectangle();
        }
        bounds.grow(7, 7);
        return bounds;
    }

    @Override
    protected Set<EditingAction> getValidEditingActions() {
        return ALLOWABLE_EDITS;
    }

    @Override
    protected ConfigAction getConfiguredEditingAction(EditingAction actionType,
            ConfigAction action, Point point, Graphics g,
            CoordConverter converter, boolean multipleGlyphs) {
        if (actionType == EditingAction.RESIZE) {
            return (multipleGlyphs ? null : action);
        }
        return super.getConfiguredEditingAction(actionType, action, point, g,
                converter, multipleGlyphs);
    }

    /**
     * @param g
     *            Graphics context.
     * @param converter
     *            Coordinate converter.
     * @return The rectangle in display coordinates that the image covers, or
     *         null if there is no image or no location.
     */
    protected Rectangle getImageRectangle(Graphics g, CoordConverter converter) {
        mapToDisplayCoordinates(g, converter);
        if ((image == null) || (pixelLoc == null)) {
            return null;
        }
        return new Rectangle(pixelLoc.x - width / 2, pixelLoc.y - height / 2,
                width, height);
    }

    /**
     * @return The image's pixels, row by row, or null if there is no image.
     */
    protected int[] getPixels() {
        return (image == null ? null : image.getRGB(0, 0, image.getWidth(),
                image.getHeight(), null, 0, image.getWidth()));
    }

    // Private Methods

    /**
     * Write the calling object, with its image as PNG bytes.
     * 
     * @param out
     *            Stream to be written to.
     * @throws IOException
     *             If the stream cannot be written.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        byte[] png = null;
        if (image != null) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ImageIO.write(image, "png", bytes);
            png = bytes.toByteArray();
        }
        out.writeObject(png);
    }

    /**
     * Read the calling object, with its image from PNG bytes.
     * 
     * @param in
     *            Stream to be read from.
     * @throws IOException
     *             If the stream cannot be read.
     * @throws ClassNotFoundException
     *             If a class of the stream is unknown.
     */
    private void readObject(ObjectInputStream in) throws IOException,
            ClassNotFoundException {
        in.defaultReadObject();
        byte[] png = (byte[]) in.readObject();
        image = (png == null ? null : ImageIO.read(new ByteArrayInputStream(
                png)));
    }
}
