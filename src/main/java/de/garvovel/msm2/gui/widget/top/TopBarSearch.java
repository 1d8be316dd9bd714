/*
 * Lays a search row over the bar, made of a full-width text input and a close icon. start attaches
 * the layer, tells the listener, fills the input and opens the keyboard. close reverses this: it
 * detaches, hides the keyboard and notifies the listener. Every change to the input is forwarded
 * to the listener as the whole current string.
 */
package de.garvovel.msm2.gui.widget.top;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import de.garvovel.base.gui.control.Controller;
import de.garvovel.base.gui.layout.UI;
import de.garvovel.base.gui.widget.Layer;
import de.garvovel.base.gui.widget.Parent;
import de.garvovel.base.gui.widget.icon.IconView;
import de.garvovel.base.gui.widget.icon.prefab.BaseIcon;
import de.garvovel.msm2.R;
import de.garvovel.msm2.gui.layout.type.RES;
import de.garvovel.msm2.gui.layout.type.TID;

public class TopBarSearch extends Layer implements View.OnClickListener, TextWatcher {

    private final TopBar.Listener listener;
    private final EditText input;
    private final IconView close;

    // --------------------------------------------------------------------------------

    public TopBarSearch(final Parent parent, final TopBar.Listener listener) {
        super(parent, Type.HORIZONTAL, UI.MATCH);
        this.listener = listener;

        UI.background(layout(), RES.BAR_BACKGROUND);
        // A clickable background consumes taps on empty parts of the row instead of passing them
        // to views behind it.
        layout().setClickable(true);

        this.input = edit(UI.MATCH, TID.BAR_TITLE);
        this.input.addTextChangedListener(this);
        this.input.setHint(R.string.title_search);
        // A weight of 1 lets the input take all the width left after the close icon.
        UI.weight(this.input, 1.0f);
        UI.margin(this.input, UI.scale(32), 0);

        // The slot-0 rect is used only for the icon's size; the row places the icon after the
        // input.
        this.close = IconView.create(this, TopBar.makeIconRect(0));
        this.close.setIconColor(RES.BAR_BUTTON);
        this.close.setIcon(BaseIcon.CROSS);
        this.close.setOnClickListener(this);
        this.close.setIconScale(0.34f);

        addView(this.input);
        addView(this.close);
    }

    // --------------------------------------------------------------------------------

    public void start(String text) {
        // The layer is attached and onSearchStarted sent before setText. setText then fires
        // onTextChanged, so the listener also gets the start text through onSearchTyped.
        attach();
        listener.onSearchStarted();
        input.setText(text);
        Controller.showKeyboard(input);
    }

    public void close() {
        detach();
        Controller.hideKeyboard();
        listener.onSearchClosed();
    }

    // --------------------------------------------------------------------------------

    @Override
    public void onClick(View view) {
        // Within this class only the close icon registers this handler.
        if (view == this.close) close();
    }

    // --------------------------------------------------------------------------------

    @Override
    public void beforeTextChanged(CharSequence c, int start, int before, int count) {

    }

    @Override
    public void onTextChanged(CharSequence c, int start, int before, int count) {
        // Fires on every edit, including the setText in start; c holds the full current text, not
        // just the changed part.
        this.listener.onSearchTyped(c.toString());
    }

    @Override
    public void afterTextChanged(Editable e) {

    }

    // --------------------------------------------------------------------------------
}
