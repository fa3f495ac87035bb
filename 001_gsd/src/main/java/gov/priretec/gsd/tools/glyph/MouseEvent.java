package gov.priretec.gsd.tools.glyph;

/**
 * A mouse-event, used for events on Glyph objects.
 */

public interface MouseEvent {
	
	/**
	 * Which of the five kinds listed in Type this event is.
	 */
	Type getType();
	
	int getButton();
	
	int getX();
	
	int getY();

    /**
     * The types of mouse events.
     */
	
	enum Type {
	    PRESS,
	    
	    RELEASE,
	    
	    MOVE,
	    
	    CLICK,
	    
	    DOUBLECLICK
	}
}
