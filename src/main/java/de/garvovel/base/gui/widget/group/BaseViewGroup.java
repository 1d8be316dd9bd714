package de.garvovel.base.gui.widget.group;

/**
 * Views that accept a MeasureFunction to adjust their measuring.
 */
public interface BaseViewGroup {

	public void setMeasureFunction(MeasureFunction measure);

	/**
	 * Limits the size offered to this ViewGroup by AT_MOST measure specs
	 * to the given maximum.
	 *
	 * @param w maximum width, values <= 0 leave the width unlimited
	 * @param h maximum height, values <= 0 leave the height unlimited
	 */
	public default void setMaximumSize(int w, int h) {
		// Replaces any measure function set earlier.
		setMeasureFunction(new MeasureFunction.MaxFunction(w, h));
	}

}
