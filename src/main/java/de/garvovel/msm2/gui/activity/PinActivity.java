/*
 * The PIN-entry screen: two masked inputs plus save and back buttons, all built through
 * LoginViewUtil, while PinController is registered to handle the session logic. A tap on save
 * hands both entered strings to PinController, and a tap on back notifies it without data.
 * Pressing the keyboard's Done action on the second field goes the same way as save.
 */
package de.garvovel.msm2.gui.activity;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.garvovel.base.gui.control.Controller;
import de.garvovel.msm2.R;
import de.garvovel.msm2.app.MSMConstants;
import de.garvovel.msm2.gui.activity.abs.MSMActivity;
import de.garvovel.msm2.gui.activity.abs.MSMActivityType;
import de.garvovel.msm2.gui.controller.session.PinController;
import de.garvovel.msm2.gui.widget.login.LoginViewUtil;

public class PinActivity extends MSMActivity implements View.OnClickListener, TextView.OnEditorActionListener{

    private EditText pin1, pin2;

    private TextView save, back;

    /**
     * The controller is registered in the constructor, before the activity runs its lifecycle.
     */
    public PinActivity(){
        register(PinController.INSTANCE);
    }

    @Override
    public MSMActivityType getType() {
        return MSMActivityType.PIN;
    }

    @Override
    public void onClick(View v) {
        // Click targets are matched by identity against the two button fields, so any other view
        // is ignored.
        if(v.equals(save)){
            PinController.onSavePinButtonClick(pin1.getText().toString(), pin2.getText().toString());
        }else if(v.equals(back)){
            PinController.onBackButtonClick();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning true consumes the Done action. Every other action returns false and keeps its
        // default handling.
        if(actionId == EditorInfo.IME_ACTION_DONE){
            Controller.hideKeyboard();
            save.performClick();
            return true;
        }
        return false;
    }

    @Override
    protected void onCreate() {
        super.onCreate();

        LinearLayout inner = LoginViewUtil.createInnerLayout(this);
        addView(inner);

        pin1 = LoginViewUtil.createPasswordInput(this, R.string.pin_input_hint_1);
        pin2 = LoginViewUtil.createPasswordInput(this, R.string.pin_input_hint_2);
        save = LoginViewUtil.createButton(this, R.string.pin_save);
        back = LoginViewUtil.createSkipButton(this, R.string.pin_back);

        pin1.setText(MSMConstants.DEBUG_PIN);
        pin2.setText(MSMConstants.DEBUG_PIN);

        // Only the second field listens for editor actions, so Done on the first field does not
        // submit.
        pin2.setOnEditorActionListener(this);

        save.setOnClickListener(this);
        back.setOnClickListener(this);

        LoginViewUtil.shortenTopMargin(pin2);

        // The order of addView calls sets the on-screen order: logo, info message, both inputs,
        // save, then back.
        inner.addView(LoginViewUtil.createLogo(this));
        inner.addView(LoginViewUtil.createMessage(this, R.string.pin_info_text));
        inner.addView(pin1);
        inner.addView(pin2);
        inner.addView(save);
        inner.addView(back);
    }

    @Override
    protected ViewGroup createContentView() {
        return LoginViewUtil.createOuterLayout(this);
    }
}
