/*
 * Provides an editable server URL field tied to LoginContext. The text starts from the stored
 * server, and every edit is written back in afterTextChanged. A chevron area at the right end
 * opens a SelectPopup of MSMAPI entries, and a chosen entry's URL replaces the text, which also
 * stores it. The inner Background drawable paints the border and the chevron and keeps two pressed
 * flags. onSizeChanged places the chevron's hit box, and onTouchEvent claims gestures that start
 * inside that box, leaving all others to normal EditText handling.
 */
package de.garvovel.msm2.gui.widget.login.settings;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.EditText;

import de.garvovel.base.gui.activity.ActivityStack;
import de.garvovel.base.gui.activity.BaseActivity;
import de.garvovel.base.gui.layout.UI;
import de.garvovel.base.gui.layout.type.UIBox;
import de.garvovel.base.gui.widget.icon.prefab.BaseIcon;
import de.garvovel.base.gui.widget.paint.Painter;
import de.garvovel.base.gui.widget.select.SelectEntry;
import de.garvovel.base.gui.widget.select.SelectPopup;
import de.garvovel.msm2.R;
import de.garvovel.msm2.app.MSMAPI;
import de.garvovel.msm2.gui.context.LoginContext;
import de.garvovel.msm2.gui.layout.type.RES;
import de.garvovel.msm2.gui.layout.type.SID;
import de.garvovel.msm2.gui.layout.type.TID;

public class LoginSettingsSpinner extends EditText implements SelectPopup.Listener, TextWatcher {
    /**
     * Holds the drawing state and also the chevron hit box that onTouchEvent and onSizeChanged
     * use.
     */
    private final Background background = new Background();

    private LoginSettingsSpinner(Context context) {
        super(context);
        // The text is set before the watcher is added, so the initial value is not written back to
        // LoginContext.
        setText(LoginContext.INSTANCE.getServer());
        addTextChangedListener(this);
    }

    public static LoginSettingsSpinner create(Context context) {
        LoginSettingsSpinner spinner = UI.setup(new LoginSettingsSpinner(context), UI.MATCH_WRAP, TID.LABEL);
        int p = UI.scale(32);
        int iw = UI.scale(140);
        int ph = UI.scale(44);
        // The right padding is much larger than the left, which keeps typed text left of the
        // chevron area at the right end.
        spinner.setPadding(p, ph, iw, ph);
        spinner.setBackground(spinner.background);
        return spinner;
    }

    @Override
    public void onEntrySelected(SelectEntry entry, int id) {
        // Selections that are not MSMAPI entries are ignored. setText fires afterTextChanged,
        // which stores the URL, and setSelection(0) shows its start.
        if (entry instanceof MSMAPI) {
            setText(((MSMAPI) entry).url);
            setSelection(0);
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
        LoginContext.INSTANCE.setServer(editable.toString());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            default:
                break;
            // Returning true without calling super keeps EditText from seeing this down event, so
            // tapping the chevron does not move the cursor.
            case MotionEvent.ACTION_DOWN:
                if (background.icon.contains(event)) {
                    background.setIconPressed(true);
                    return true;
                }
                break;
            // Moving out of the box releases the press but still consumes this event. After that,
            // iconPressed is false, so the later moves and the up go to EditText handling and no
            // click fires.
            case MotionEvent.ACTION_MOVE:
                if (background.iconPressed) {
                    if (!background.icon.contains(event))
                        background.setIconPressed(false);
                    return true;
                }
                break;
            // A click counts only if the finger lifts while the chevron is still pressed.
            case MotionEvent.ACTION_UP:
                if (background.iconPressed) {
                    background.setIconPressed(false);
                    onIconClick();
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (background.iconPressed) {
                    background.setIconPressed(false);
                    return true;
                }
                break;
        }

        return super.onTouchEvent(event);
    }

    @Override
    public void setPressed(boolean pressed) {
        // Mirrors the view's press state into the drawable, so the border turns to the accent
        // colour while the field is pressed.
        background.setPressed(pressed);
        super.setPressed(pressed);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The box spans the full height and the rightmost UI.even(160) pixels. For example, if
        // that value is 160 and the view is 800 wide, the box covers x 640 to 800.
        int iw = UI.even(160);
        background.icon.set(w - iw, 0, iw, h);
    }

    private void onIconClick() {
        // With no active activity, the popup is not shown.
        BaseActivity activity = ActivityStack.INSTANCE.getActive();
        if (activity != null) {
            SelectPopup popup = activity.windows.getPopup();
            popup.setListener(this);
            popup.setGravity(Gravity.TOP);
            popup.setTitle(R.string.login_settings_popup_title);
            popup.setGravity(Gravity.CENTER);
            // Lists the visible APIs and highlights the one whose URL matches the stored server.
            popup.setOptions(MSMAPI.visible());
            popup.setHighlight(MSMAPI.findByURL(LoginContext.INSTANCE.getServer()));
            popup.show();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    /**
     * Paints the field's border and chevron in place of a standard background. Its flags are
     * changed only through setters that redraw it when a flag actually changes.
     */
    private static class Background extends Drawable {
        private final UIBox icon = new UIBox();
        private boolean pressed, iconPressed;

        @Override
        public void draw(Canvas canvas) {
            Painter painter = Painter.getInstance(canvas);
            // The border takes the accent colour when either the field or the chevron is pressed.
            // The chevron takes it only when the chevron itself is pressed.
            painter.color(pressed || iconPressed ? RES.ACCENT : RES.LABEL_BORDER_COLOR);
            SID.DEFAULT.draw(painter, getBounds());

            painter.gravity(Gravity.CENTER);
            painter.icon().id(BaseIcon.CHEVRON_D);
            painter.icon().size(UI.even(42));
            painter.color(iconPressed ? RES.ACCENT : RES.LABEL_BORDER_COLOR);
            painter.icon().draw(icon);
        }

        private void setPressed(boolean pressed) {
            if (this.pressed == pressed) return;
            this.pressed = pressed;
            invalidateSelf();
        }

        private void setIconPressed(boolean pressed) {
            if (this.iconPressed == pressed) return;
            this.iconPressed = pressed;
            invalidateSelf();
        }

        @Override
        public void setAlpha(int i) {
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
        }

        @Override
        public boolean isStateful() {
            return true;
        }

        /**
         * Returning true for every state change reports the drawable as changed, so the host
         * redraws it.
         */
        @Override
        protected boolean onStateChange(int[] state) {
            return true;
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
