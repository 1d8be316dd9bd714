/*
 * Builds the PIN unlock screen as a frame layer over the login layout, with a logo, a title, the
 * current username, a PIN field and a button, plus a companion LockView layer. display() fills in
 * the field and username and attaches the layer only once per visible period, while detach()
 * clears and hides it. Both methods also drive the lock view. Pressing done on the keyboard goes
 * through the button's click, so either path sends the field's text to UnlockController.
 */
package de.garvovel.msm2.gui.widget.login;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.garvovel.base.gui.control.Controller;
import de.garvovel.base.gui.widget.Layer;
import de.garvovel.base.gui.widget.Parent;
import de.garvovel.msm2.R;
import de.garvovel.msm2.app.MSMConstants;
import de.garvovel.msm2.app.session.SessionManager;
import de.garvovel.msm2.gui.controller.session.UnlockController;
import de.garvovel.msm2.gui.layout.type.RID;

public class UnlockView extends Layer implements TextView.OnEditorActionListener {
    /**
     * Created with this view as its parent. It is attached only when display is called with auto
     * set, and detach always detaches it.
     */
    private final LockView lockView = new LockView(this);
    private final TextView user;
    private final EditText input;
    private final TextView button;

    /**
     * Guards display and detach, so repeated calls neither refill the field nor attach or hide the
     * layer twice.
     */
    private boolean visible;

    public UnlockView(Parent parent) {
        super(parent, Type.FRAME, RID.LOGIN_LAYOUT);
        // A clickable layout consumes touches on its empty areas, so they are not passed on to
        // views beneath the layer.
        layout().setClickable(true);

        LinearLayout layout = LoginViewUtil.createInnerLayout(this);
        addView(layout);

        layout.addView(LoginViewUtil.createLogo(this));

        user = LoginViewUtil.createUser(this);
        layout.addView(LoginViewUtil.createMessage(this, R.string.unlock_title));
        layout.addView(user);

        input = LoginViewUtil.createPasswordInput(this, R.string.unlock_pin_hint);
        // ORing keeps the options LoginViewUtil already set and adds the done action that
        // onEditorAction waits for.
        input.setImeOptions(input.getImeOptions() | EditorInfo.IME_ACTION_DONE);
        input.setOnEditorActionListener(this);

        button = LoginViewUtil.createButton(this, R.string.unlock_button);
        // The PIN is read when the button is clicked, not when the view is built.
        button.setOnClickListener(view -> {
            String pin = input.getText().toString();
            UnlockController.INSTANCE.onUnlockButtonClick(pin);
        });

        layout.addView(input);
        layout.addView(button);
    }

    /**
     * Shows the unlock view if it is not visible yet.
     * If auto is true, the lock view is attached as well.
     */
    public void display(boolean auto) {
        // The field is prefilled with MSMConstants.DEBUG_PIN, and detach sets it back to null.
        if (!visible) {
            visible = true;
            input.setText(MSMConstants.DEBUG_PIN);
            user.setText(SessionManager.INSTANCE.getUsername());
            attach();
        }

        // This is checked outside the guard, so the lock view can still be attached while the
        // layer is already visible.
        if (auto)
            lockView.attach();
    }

    @Deprecated
    public void hideLockView() {
        lockView.detach();
    }

    @Override
    public void detach() {
        if (visible) {
            visible = false;
            hide();
            input.setText(null);
        }

        // Runs even when the layer was not visible, so a lock view attached on its own is removed
        // as well.
        lockView.detach();
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // Only the done action is consumed. Returning false lets other actions take their default
        // handling. performClick runs the same listener as a tap.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            Controller.hideKeyboard();
            button.performClick();
            return true;
        }

        return false;
    }
}
