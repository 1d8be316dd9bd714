package de.garvovel.base.gui.widget.select;

import de.garvovel.msm2.work.data.data.util.MSMSelectOption;

/**
 * A SelectEntry built in code from an id and a text. It is an MSMSelectOption without color, values
 * or highlighting, so both share one implementation of id, getText() and getID().
 */
public class SelectOption extends MSMSelectOption {

    public SelectOption(String id, String text) {
        super(id, text);
    }

    /**
     * An option without an id; getID() returns null, as for any SelectEntry without one.
     */
    public SelectOption(String text) {
        super(null, text);
    }
}
