package de.garvovel.base.gui.layout;

/**
 * This delegate notifies once the screen size is known
 */
public interface LayoutDelegate {

    /**
     * Called after UI has taken the new metrics, and only when the measured size changed.
     */
    void onSetup();

}
