/*
 * Sets how the main screen handles a map tap. The tests enter AddFacility from the menu and return
 * to Normal after a map tap or the cancel item.
 */
package entities.enums;

/**
 * What a tap on the main screen's map does: nothing more than hiding the details panel, or opening
 * the form that adds a facility at that point.
 */
public enum MainActivityMode {
    Normal,
    AddFacility
}
