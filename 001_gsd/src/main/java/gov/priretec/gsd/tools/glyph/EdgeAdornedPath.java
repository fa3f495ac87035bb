/*
 * Extends a freehand path with a size and a side, left or right, on which its adornments are
 * drawn, and adds an editing action for each. The constructor reads both from the attribute map
 * and takes the two spacing intervals from subclass hooks. setSize and setDecorationsSide change
 * that state, rebuild the adornments through createAdornments and then flush cached display
 * coordinates. startEdit applies a chosen value at once, while getConfiguredEditingAction reports
 * the current value back in a choice action.
 */
package gov.priretec.gsd.tools.glyph;

import java.awt.Graphics;
import java.awt.Point;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Set;

/**
 * A freehand path that can be decorated with adornments along one side.
 *
 */
public abstract class EdgeAdornedPath extends FreehandPath {

	protected static final EnumSet<EditingAction> ALLOWABLE_EDITS_OPEN;

	protected static final EnumSet<EditingAction> ALLOWABLE_EDITS_CLOSED;

	static {
		// The parent's sets are copied before SIZE and DECORATIONS_SIDE are added, so addAll
		// leaves FreehandPath's own sets unchanged.
		EnumSet<EditingAction> extraActions = 
				EnumSet.of(
						EditingAction.SIZE,
						EditingAction.DECORATIONS_SIDE);
		ALLOWABLE_EDITS_OPEN = 
				EnumSet.copyOf(FreehandPath.ALLOWABLE_EDITS_OPEN);
		ALLOWABLE_EDITS_OPEN.addAll(extraActions);
		ALLOWABLE_EDITS_CLOSED = 
				EnumSet.copyOf(FreehandPath.ALLOWABLE_EDITS_CLOSED);
		ALLOWABLE_EDITS_CLOSED.addAll(extraActions);
	}

	protected Size size;

	protected double intervalWithin;

	protected double intervalBetween;

	protected boolean rightSide;

	/**
	 * Falls back to RIGHT in two cases: no choice action is configured under the name, or its
	 * value matches no side identifier.
	 */
	protected static DecorationsSide getDecorationsSide(
			String name, HashMap<String, ConfigAction> attributes) {
		ChoiceAction choice = getChoiceAction(name, attributes);
		if (choice == null) {
			return DecorationsSide.RIGHT;
		}
		DecorationsSide side = DecorationsSide.typeFor(choice.getValue());
		if (side == null) {
			return DecorationsSide.RIGHT;
		}
		return side;
	}

	public EdgeAdornedPath(
			HashMap<String, Object> parameters,
			HashMap<String, ConfigAction> attributes) {
		super(parameters, attributes);
		size = getSize("size", attributes);
		// The intervals are read only after size is assigned; setSize repeats these two calls on
		// every size change.
		intervalWithin = getIntervalWithin();
		intervalBetween = getIntervalBetween();
		rightSide = getDecorationsSide(
				"decorationsSide", attributes) == DecorationsSide.RIGHT;
	}

	public boolean startEdit(
			EditingAction type, 
			ConfigAction action, 
			MouseEvent event,
			Graphics gc,
			CoordConverter transformer) {
		// Size and side edits are applied directly from the choice value and return false. Every
		// other action type goes to the parent.
		if (type == EditingAction.SIZE) {
			setSize(Size.typeFor(((ChoiceAction)action).getValue()));
			return false;
		}
		if (type == EditingAction.DECORATIONS_SIDE) {
			setDecorationsSide(
					DecorationsSide.typeFor(((ChoiceAction)action).getValue()));
			return false;
		}
		return super.startEdit(type, action, event, gc, transformer);
	}

	public Size getSize() {
		return size;
	}

	public void setSize(Size size) {
		this.size = size;
		// Order matters here: the intervals are recomputed first, then the adornments are rebuilt,
		// and only then are the cached display coordinates flushed.
		intervalWithin = getIntervalWithin();
		intervalBetween = getIntervalBetween();
		createAdornments();
		flushDisplayCoordinates();
	}

	public DecorationsSide getDecorationsSide() {
		return (rightSide)?DecorationsSide.RIGHT:DecorationsSide.LEFT;
	}

	public void setDecorationsSide(DecorationsSide side) {
		rightSide = (side == DecorationsSide.RIGHT);
		createAdornments();
		flushDisplayCoordinates();
	}

	protected abstract double getIntervalWithin();

	protected abstract double getIntervalBetween();

	protected Set<EditingAction> getValidEditingActions() {
		// The closed flag from the parent picks which of the two edit sets applies.
		return (closed)?ALLOWABLE_EDITS_CLOSED:ALLOWABLE_EDITS_OPEN;
	}

    protected ConfigAction getConfiguredEditingAction(
    		EditingAction actionType, 
    		ConfigAction action, 
    		Point point,
    		Graphics gc,
    		CoordConverter transformer, 
			boolean multipleGlyphs) {
        switch (actionType) {
        case SIZE:
        	// The current value is set on a clone rather than on the action passed in.
        	action = (ChoiceAction)action.clone();
        	((ChoiceAction)action).setValue(size.getIdentifier());
			return action;
        case DECORATIONS_SIDE:
        	action = (ChoiceAction)action.clone();
        	((ChoiceAction)action).setValue((rightSide?
        			DecorationsSide.RIGHT:DecorationsSide.LEFT).getIdentifier());
			return action;
		default:
			return super.getConfiguredEditingAction(
					actionType, action, point, gc, transformer, multipleGlyphs);
        }
    }

	protected void createAdornments() {
		// The base version only clears the adornments. Subclasses build the new ones after this
		// call.
		removeAllAdornments();
		 // children will override to build specific adornments.
	}

	public static enum DecorationsSide {

		LEFT  ("Left"),
		RIGHT ("Right");

        private static final EnumSet<DecorationsSide> allStyles = 
        	EnumSet.allOf(DecorationsSide.class);

		/**
		 * Exact, case-sensitive match on the identifier. Returns null for an unknown or null
		 * identifier.
		 */
		public static DecorationsSide typeFor(String identifier) {
			for (DecorationsSide style : allStyles) {
				if (style.identifier.equals(identifier)) {
					return style;
				}
			}
			return null;
		}

		/**
		 * Identifiers are listed in declaration order, LEFT then RIGHT.
		 */
		public static String[] getList() {
			return new String[] {
					LEFT.identifier,
					RIGHT.identifier
			};
		}

		private String identifier;

		private DecorationsSide(String identifier) {
			this.identifier = identifier;
		}

		public String getIdentifier() {
			return identifier;
		}

	}

}
