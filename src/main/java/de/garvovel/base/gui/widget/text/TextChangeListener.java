/*
 * Turns TextWatcher into a single callback that fires after each edit, passing the whole current
 * text and the view given at construction. The before and during hooks are left empty, so
 * subclasses only implement the abstract method.
 */
package de.garvovel.base.gui.widget.text;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

public abstract class TextChangeListener implements TextWatcher {

    /**
     * Null when the no-argument constructor is used; it is passed unchanged to the callback.
     */
    public final TextView view;

    //
    // ++ CONSTRUCTION ++
    //

    public TextChangeListener() {

        this(null);
    }

    public TextChangeListener(final TextView view) {

        this.view = view;
    }


    //
    // ++ OVERRIDDEN ++
    //

    @Override
    public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

    }

    @Override
    public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {

    }

    @Override
    public void afterTextChanged(final Editable editable) {

        // Runs once the edit is applied, so toString takes a snapshot of the final text.
        onTextChanged(view, editable.toString());
    }

    //
    // ++ ABSTRACT ++
    //

    public abstract void onTextChanged(TextView view, String text);
}
