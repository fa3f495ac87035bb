package gov.priretec.gsd.tools.glyph;

/*
 * Glyphs implementing this interface are notified by the GUIs that are using
 * them when a refresh timer expires. The GUI must implement the TriggerProvider
 * interface, whose startRefreshTimer() and stopRefreshTimer() methods start or
 * stop timers for the refresh.
 */
public interface TimerRefreshableGlyph extends Glyph {

	/**
	 * Get the signal that a refresh time has been triggered
	 */
	public void timerTriggeredRefresh();
	
	/**
	 * Provider of a refresh event around which the GUI should (re)start a Timer
	 */
	public interface TriggerProvider {

		/**
		 * Start a refresh timer with the provided delay in milliseconds.
		 * The GUI should notify the provided TimerRefreshableGlyph when the
		 * timer expires
		 * 
		 * @param glyph -- glyph
		 * @param delay -- delay in ms
		 */
		public void startRefreshTimer(TimerRefreshableGlyph glyph, int delay);

		/**
		 * Stop the refresh timer
		 * 
		 * @param glyph -- timed-refresh glyph
		 */
		public void stopRefreshTimer(TimerRefreshableGlyph glyph);
	}
}
