/*
 * Front is an abstract path glyph whose decorations are spaced by a selectable DecorationsSpacing
 * level. The constructor reads that level from the attributes map and then derives both intervals
 * from size and spacing. A DECORATIONS_SPACING edit goes through setDecorationsSpacing, which
 * recomputes the intervals, rebuilds the adornments and flushes display coordinates; all other
 * edits go to the superclass.
 */
package gov.priretec.gsd.tools.glyph;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Set;

public abstract class Front extends SolidEdgeAdornedPath
{

	/**
	 * This is a copy of the parent's set, so removing COLOR and adding DECORATIONS_SPACING below
	 * changes the set for fronts only.
	 */
	protected static final EnumSet<EditingAction> ALLOWABLE_EDITS = EnumSet.copyOf(SolidEdgeAdornedPath.ALLOWABLE_EDITS);
	static {
		ALLOWABLE_EDITS.remove(EditingAction.COLOR);
		ALLOWABLE_EDITS.add(EditingAction.DECORATIONS_SPACING);
	}

	protected DecorationsSpacing decorationsSpacing = null;

	protected static DecorationsSpacing getDecorationsSpacing(
			String decorationsSpacingKey, HashMap<String, ConfigAction> attributes)
	{
		ChoiceAction spacing = getChoiceAction(decorationsSpacingKey, attributes);
		// A missing attribute falls back to MODERATE, and so does an unknown identifier below, so
		// this never returns null.
		if (spacing == null) return DecorationsSpacing.MODERATE;
		DecorationsSpacing result = DecorationsSpacing.typeFor(spacing.getValue());
		return (result == null) ? DecorationsSpacing.MODERATE : result;
	}

	protected static boolean getAloft(HashMap<String, Object> parameters)
	{
		Object aloftObj = parameters.get("aloft");
		// The value counts only when it is a Boolean; a missing key or any other type yields
		// false.
		if ((aloftObj != null) && (aloftObj instanceof Boolean)) {
			return ((Boolean) aloftObj).booleanValue();
		}
		else return false;
	}

	public Front(HashMap<String, Object> optionals, HashMap<String, ConfigAction> attributes, Color baseColor)
	{
		super(optionals, attributes);
		this.decorationsSpacing = (getDecorationsSpacing("decorationsSpacing", attributes));
		// The intervals are computed only after decorationsSpacing is set, because
		// getIntervalBetween reads it.
		this.intervalWithin = getIntervalWithin();
		this.intervalBetween = getIntervalBetween();
		this.color = baseColor;
	}

	@Override
	public boolean startEdit(EditingAction actionTaken, ConfigAction configAction,
			MouseEvent click, Graphics gc, CoordConverter cc)
	{
		if (actionTaken == EditingAction.DECORATIONS_SPACING) {
			// An unknown identifier gives null here, and getDecorationsSpacing then reports
			// MODERATE.
			this.setDecorationsSpacing(DecorationsSpacing.typeFor(((ChoiceAction) configAction).getValue()));
			return false;
		}
		else {
			return super.startEdit(actionTaken, configAction, click, gc, cc);
		}
	}

	public DecorationsSpacing getDecorationsSpacing() {
		return (this.decorationsSpacing == null) ? DecorationsSpacing.MODERATE : this.decorationsSpacing;
	}
	public void setDecorationsSpacing(DecorationsSpacing spacing) {
		this.decorationsSpacing = spacing;
		this.intervalWithin = getIntervalWithin();
		this.intervalBetween = getIntervalBetween();
		createAdornments(); // for updated spacing
		flushDisplayCoordinates(); // for new adornment positions
	}

	@Override
	protected Set<EditingAction> getValidEditingActions() {
		return ALLOWABLE_EDITS;
	}

	@Override
	protected ConfigAction getConfiguredEditingAction(EditingAction actionTaken,
			ConfigAction action, Point clickPosition, Graphics gc, CoordConverter cc, boolean showOtherAttributes)
	{
		switch (actionTaken) {
		case DECORATIONS_SPACING:
			// The current identifier is set on a clone, not on the caller's action.
			action = (ChoiceAction) action.clone();
			((ChoiceAction) action).setValue(this.getDecorationsSpacing().getIdentifier());
			return action;
		default:
			return super.getConfiguredEditingAction(actionTaken, action, clickPosition, gc, cc, showOtherAttributes);
		}
	}

	@Override
	protected double getIntervalWithin() {
		return 24.0 * this.size.getMultiplier();
	}

	@Override
	protected double getIntervalBetween() {
		// For example, with a size multiplier of 1 and MODERATE spacing, this is 12 × 1 × 1.5 =
		// 18, while getIntervalWithin stays at 24.
		return 12.0 * this.size.getMultiplier() * this.getDecorationsSpacing().getMultiplier();
	}

	public static enum DecorationsSpacing
	{
		/**
		 * typeFor and getList work on these labels, not on the constant names.
		 */
		NONE("Very Narrow", 0.5),
		NARROW("Narrow", 1.0),
		MODERATE("Moderate", 1.5),
		WIDE("Wide", 2.0),
		VERY_WIDE("Very Wide", 2.5);

		private String identifier;
		private double multiplier;

		static private final EnumSet<DecorationsSpacing> allStyles = EnumSet.allOf(DecorationsSpacing.class);
		static public DecorationsSpacing typeFor(String idf) {
			for (DecorationsSpacing type : allStyles) {
				// This is a linear scan by label; a null idf matches nothing and returns null.
				if (type.identifier.equals(idf)) return type;
			}
			return null;
		}
		static public String[] getList() {
			return new String[] { NONE.identifier, NARROW.identifier, MODERATE.identifier, WIDE.identifier, VERY_WIDE.identifier };
		}

		private DecorationsSpacing(String id, double multiplier) {
			this.identifier = id;
			this.multiplier = multiplier;
		}
		public String getIdentifier() {
			return identifier;
		}
		public double getMultiplier() {
			return multiplier;
		}
	}

}
