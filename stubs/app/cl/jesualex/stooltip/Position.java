// Stand-in for the sTooltip library (not served): the side of its anchor a tooltip shows on.
package cl.jesualex.stooltip;

public enum Position { TOP, BOTTOM, LEFT, RIGHT }
