/*
 * Builds a dialog window from a DialogContext with a title bar, a divider line, a scrollable text
 * area and a row of action buttons. create() picks the concrete subclass from the context and
 * instantiates it reflectively. Each button carries its DialogAction as its view tag, and clicks
 * on it reach the listener. On show the context is notified, title and text are refreshed and
 * ON_SHOW is sent. On dismiss the keyboard is hidden, ON_DISMISS is sent, and then the context
 * cleans up. Subclasses can replace the header, content or button sections through the protected
 * onCreate hooks.
 */
package de.garvovel.base.gui.widget.dialog;

import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.reflect.Constructor;

import de.garvovel.base.gui.activity.BaseActivity;
import de.garvovel.base.gui.control.Controller;
import de.garvovel.base.gui.layout.UI;
import de.garvovel.base.gui.layout.UIStyle;
import de.garvovel.base.gui.widget.Base;
import de.garvovel.base.gui.widget.Parent;
import de.garvovel.base.gui.widget.group.BaseLinearLayout;
import de.garvovel.base.gui.widget.group.BaseScrollView;
import de.garvovel.base.sys.util.Logger;
import de.garvovel.base.sys.util.Util;
import de.garvovel.msm2.gui.layout.DialogLayout;
import de.garvovel.msm2.gui.layout.type.RID;
import de.garvovel.msm2.gui.layout.type.TID;
import de.garvovel.msm2.gui.layout.type.VID;

public class BaseDialog extends BaseWindow implements Parent, View.OnClickListener, DialogInterface.OnShowListener, DialogInterface.OnDismissListener {

    public static BaseDialog create(BaseActivity activity, DialogContext context, DialogListener listener) {
        // Bad arguments throw IllegalArgumentException. Failures during construction are only
        // logged, and the method returns null.
        if (activity == null)
            throw new IllegalArgumentException("activity is null");
        if (context == null)
            throw new IllegalArgumentException("dialog context is null");
        if (context.cls() == null)
            throw new IllegalArgumentException("dialog class is null");

        try {
            // Java does not specify the order of getDeclaredConstructors, so a subclass needs
            // exactly one constructor that accepts (activity, context, listener). A mismatch ends
            // in the catch below.
            Constructor<?> constructor = context.cls().getDeclaredConstructors()[0];
            return (BaseDialog) constructor.newInstance(activity, context, listener);
        } catch (Exception e) {
            Logger.error(BaseDialog.class, "unable to create dialog [" + context.cls().getSimpleName() + "]: " + e.getMessage());
        }

        return null;
    }

    protected final DialogContext context;
    protected final DialogListener listener;

    protected FrameLayout titleBar;
    protected TextView titleView;
    protected TextView textView;

    private CharSequence title;
    private CharSequence text;
    private LinearLayout content;
    private LinearLayout buttons;

    public BaseDialog(Parent parent, DialogContext context, DialogListener listener) {
        super(parent, UIStyle.Dialog.STYLE);
        this.context = context;
        this.listener = listener;
        setOnShowListener(this);
        setOnDismissListener(this);
        // The context is dereferenced here, so it must be non-null when constructing.
        setCancelable(context.isCancelable());
    }

    public void update() {
        // Re-reads title and text from the context. The apply methods skip values equal to what is
        // already shown, so repeated calls are cheap.
        applyTitle(context.title());
        applyText(context.text());
    }

    public String name() {
        return this.context.name();
    }

    public DialogListener listener() {
        return listener;
    }

    public DialogContext context() {
        return context;
    }

    public boolean performAction(DialogAction action) {
        // Goes through the button's click, and therefore through onClick. Returns false when no
        // visible button exists for the action.
        View button = getButton(action);
        if (button != null) {
            button.performClick();
            return true;
        } else {
            return false;
        }
    }

    public void enable(DialogAction action, boolean enable) {
        View button = getButton(action);
        if (button != null) {
            button.setEnabled(enable);
        }
    }

    @Override
    public ViewGroup layout() {
        // Views added through the Parent interface land in the content area, between the header
        // and the buttons.
        return content;
    }

    @Override
    public void addView(View view) {
        content.addView(view);
    }

    @Override
    public void removeView(View view) {
        content.removeView(view);
    }

    @Override
    public void onClick(View view) {
        // Only views tagged with an action react. Without a listener, any action simply dismisses.
        if (view.getTag() instanceof DialogAction) {
            if (listener != null) {
                listener.onDialogAction(this, (DialogAction) view.getTag());
            } else {
                dismiss();
            }
        }
    }

    @Override
    protected final void onShow() {
        // The context hook runs before update(), so it can still change the title or text that
        // update then applies. Listeners get ON_SHOW last.
        if (context != null) {
            context.onShow();
        }
        update();

        if (listener != null) {
            listener.onDialogEvent(this, DialogEvent.ON_SHOW);
        }
    }

    @Override
    protected final void onDismiss() {
        // ON_DISMISS goes out before context.onDismiss, so an Alert's tag is still available to
        // the listener.
        Controller.hideKeyboard();

        if (listener != null) {
            listener.onDialogEvent(this, DialogEvent.ON_DISMISS);
        }

        if (context != null) {
            context.onDismiss();
        }
    }

    @Override
    public boolean dismissOnPause() {
        // With no context the dialog is dismissed on pause by default.
        return context == null || context.dismissOnPause();
    }

    @Override
    protected void onCreate(Base base) {
        // Vertical order follows the addView calls: header, content, buttons. Content is built and
        // filled before it is attached, and weight 1 lets it take the space between header and
        // buttons.
        BaseLinearLayout layout = base.vertical(UI.MATCH_WRAP);

        // content
        content = base.vertical(UI.MATCH_WRAP);
        UI.padding(content, VID.DIALOG_PADDING);
        UI.weight(content, 1);

        // create inner elements
        onCreateHeader(base, layout);
        onCreateContent(base, content);
        layout.addView(content);
        onCreateButtons(base, layout);
        setContentView(layout);
    }

    protected void onCreateHeader(Base base, LinearLayout layout) {
        // title
        titleBar = base.frame(UI.MATCH_WRAP);
        titleView = base.text(UI.MATCH_WRAP, TID.DIALOG_TITLE);
        UI.gravity(titleView, Gravity.CENTER_VERTICAL);
        titleBar.addView(titleView);
        layout.addView(titleBar);

        // title line
        layout.addView(base.view(RID.DIALOG_LINE));
    }

    protected FrameLayout getTitleBarLayout() {
        return titleBar;
    }

    protected void onCreateContent(Base base, LinearLayout layout) {
        BaseScrollView scroll = scroll(UI.MATCH_WRAP);

        // text
        textView = base.text(UI.MATCH_WRAP, TID.DIALOG_TEXT);
        // The text view stays GONE until applyText receives valid text. The scroll view's height
        // is capped by DialogLayout, so long text scrolls instead of growing the dialog.
        textView.setVisibility(View.GONE);
        scroll.setMaximumSize(0, DialogLayout.calculateMaxTextScrollViewHeight());
        scroll.addView(textView);
        scroll.setScrollbarFadingEnabled(false);
        layout.addView(scroll);
    }

    protected boolean hasButtons() {
        return buttons != null && buttons.getVisibility() == View.VISIBLE;
    }

    protected void onCreateButtons(Base base, LinearLayout layout) {
        DialogAction[] actions = context.actions();
        // With no actions, buttons stays null. hasButtons() then returns false and getButton()
        // returns null.
        if (actions == null || actions.length == 0)
            return;

        // buttons
        buttons = base.horizontal(UI.MATCH_WRAP);

        for (DialogAction action : actions) {
            // Each button gets weight 1, so the buttons split the row's width equally. The tag
            // holds the action for onClick and getButton.
            TextView text = base.text(UI.MATCH_WRAP, TID.DIALOG_BUTTON, action.text);
            UI.weight(text, 1);
            text.setOnClickListener(this);
            text.setTag(action);
            buttons.addView(text);
        }

        UI.padding(buttons, VID.DIALOG_PADDING, 0);
        layout.addView(buttons);
    }

    protected View getButton(DialogAction action) {
        if (buttons != null) {
            for (int i = 0; i < buttons.getChildCount(); i++) {
                View button = buttons.getChildAt(i);
                // The tag is compared by identity, and hidden buttons are skipped, so
                // performAction cannot trigger a button that is not visible.
                if (button.getTag() == action && button.getVisibility() == View.VISIBLE) {
                    return button;
                }
            }
        }
        return null;
    }

    private void applyTitle(CharSequence text) {
        // The title field caches the last applied value, and Util.changed decides whether the
        // TextView needs updating.
        if (titleView != null && Util.changed(this.title, text)) {
            this.title = text;
            titleView.setText(text);
        }
    }

    private void applyText(CharSequence text) {
        if (textView != null && Util.changed(this.text, text)) {
            this.text = text;

            // Text that Util.valid rejects hides the view, so a dialog without text shows no empty
            // gap.
            if (Util.valid(text)) {
                textView.setText(text);
                textView.setVisibility(View.VISIBLE);
            } else {
                textView.setText(null);
                textView.setVisibility(View.GONE);
            }
        }
    }
}
