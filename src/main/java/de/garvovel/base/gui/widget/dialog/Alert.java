/*
 * Describes a dialog through a fluent builder and implements DialogContext, so BaseDialog reads
 * its class, actions, title, text and flags from it. Factory methods preset common kinds: an OK
 * info, a NO/YES request, and progress dialogs with or without ABORT. show() takes the active
 * activity from ActivityStack and asks BaseDialog.create to build and show an instance. The nested
 * listener interfaces split DialogListener into separate action and event callbacks.
 */
package de.garvovel.base.gui.widget.dialog;

import de.garvovel.base.gui.activity.ActivityStack;
import de.garvovel.base.gui.activity.BaseActivity;
import de.garvovel.base.sys.util.Util;

public class Alert implements DialogContext {

    public interface Listener extends DialogListener {

        @Override
        default void onDialogEvent(BaseDialog dialog, DialogEvent event) {
            onEvent(dialog, event);
        }

        @Override
        default void onDialogAction(BaseDialog dialog, DialogAction action) {
            // The dialog is dismissed before onAction runs, so every action closes the dialog
            // unless an implementer overrides onDialogAction.
            dialog.dismiss();
            onAction(dialog, action);
        }

        void onAction(BaseDialog dialog, DialogAction action);

        void onEvent(BaseDialog dialog, DialogEvent event);
    }

    /**
     * Leaves onAction as the only abstract method, so it can be written as a lambda. Dialog events
     * are ignored.
     */
    public interface ActionListener extends Listener {

        @Override
        default void onEvent(BaseDialog dialog, DialogEvent event) {
            // empty
        }

    }

    /**
     * The counterpart of ActionListener: only onEvent must be supplied, and actions still dismiss
     * the dialog through the inherited default.
     */
    public interface EventListener extends Listener {

        @Override
        default void onAction(BaseDialog dialog, DialogAction action) {
            // empty
        }

    }

    /**
     * BaseDialog.create instantiates this class reflectively, passing the activity, this Alert and
     * the listener to its first declared constructor.
     */
    public final Class<? extends BaseDialog> cls;
    public final DialogAction[] actions;

    private String name;
    private Object tag;
    private CharSequence title;
    private CharSequence text;
    private boolean cancelable;
    private boolean keepOnPause;

    public Alert(Class<? extends BaseDialog> cls, DialogAction... actions) {
        this.cls = cls;
        this.actions = actions;
        // Dialogs are cancelable unless notCancelable() is called. An empty actions array leads
        // BaseDialog to build no button row.
        this.cancelable = true;
    }

    public static Alert create(DialogAction... actions) {
        return new Alert(BaseDialog.class, actions);
    }

    public static Alert info() {
        return new Alert(BaseDialog.class, DialogAction.OK);
    }

    public static Alert request() {
        return new Alert(BaseDialog.class, DialogAction.NO, DialogAction.YES);
    }

    public static Alert progress() {
        return new Alert(ProgressDialog.class, DialogAction.ABORT).notCancelable();
    }

    public static Alert progressNotCancelable() {
        // Has no buttons and cannot be cancelled, so only code can close it.
        return new Alert(ProgressDialog.class).notCancelable();
    }

    public static boolean isDialogShowing() {
        BaseActivity activity = ActivityStack.INSTANCE.getActive();
        // Looks only at the activity currently on top of ActivityStack.
        return activity != null && activity.windows.getActiveDialog() != null;
    }

    public static BaseDialog findActive(String name) {
        BaseActivity activity = ActivityStack.INSTANCE.getActive();
        return activity != null ? activity.windows.getActiveDialog(name) : null;
    }

    public void keepOnPause() {
        // This flag can only be set and is never cleared. dismissOnPause() reports its inverse.
        keepOnPause = true;
    }

    @Override
    public Class<? extends BaseDialog> cls() {
        return cls;
    }

    @Override
    public String name() {
        // Uses the set name only when Util.valid accepts it, otherwise the DialogContext default.
        if (Util.valid(name)) {
            return name;
        } else {
            return DialogContext.super.name();
        }
    }

    @Override
    public CharSequence title() {
        return title;
    }

    @Override
    public CharSequence text() {
        return text;
    }

    @Override
    public DialogAction[] actions() {
        return actions;
    }

    @Override
    public boolean dismissOnPause() {
        return !keepOnPause;
    }

    @Override
    public boolean isCancelable() {
        return cancelable;
    }

    @Override
    public Object tag() {
        return tag;
    }

    @Override
    public void onDismiss() {
        // BaseDialog calls this after delivering ON_DISMISS, so listeners can still read the tag
        // while handling dismissal.
        tag = null;
    }

    public Alert setup(int titleId, int textId, Object... formatParams) {
        // The format parameters apply only to the text, never to the title.
        return setup(Util.string(titleId), Util.string(textId, formatParams));
    }

    public Alert setup(int titleId, CharSequence text) {
        return setup(Util.string(titleId), text);
    }

    public Alert setup(CharSequence title, CharSequence text) {
        this.title = title;
        this.text = text;
        return this;
    }

    public Alert setTitle(int resId, Object... formatParams) {
        return setTitle(Util.string(resId, formatParams));
    }

    public Alert setTitle(CharSequence title) {
        this.title = title;
        return this;
    }

    public Alert setText(int resId, Object... formatParams) {
        return setText(Util.string(resId, formatParams));
    }

    public Alert setText(CharSequence text) {
        this.text = text;
        return this;
    }

    public Alert notCancelable() {
        this.cancelable = false;
        return this;
    }

    public Alert setName(String name) {
        this.name = name;
        return this;
    }

    public Alert setTag(Object tag) {
        this.tag = tag;
        return this;
    }

    public Alert show() {
        return show((DialogListener) null);
    }

    public Alert showForAction(ActionListener listener) {
        return show(listener);
    }

    public Alert showForEvent(EventListener listener) {
        return show(listener);
    }

    /**
     * Returns this on success. It returns null when no activity is active or the dialog could not
     * be constructed, so chaining after show needs a null check.
     */
    public Alert show(DialogListener listener) {
        BaseActivity activity = ActivityStack.INSTANCE.getActive();
        if (activity != null) {
            BaseDialog dialog = BaseDialog.create(activity, this, listener);
            if (dialog != null) {
                dialog.show();
                return this;
            }
        }
        return null;
    }

    @Override
    public void onShow() {
        // empty
    }

}
