/*
 * Builds a form row with a title label, a value view and an optional source icon, and keeps the
 * value view in sync with a text context. The value view is an `EditText` only when the field and
 * its source allow editing; otherwise it is a plain `TextView`. Edits flow through
 * `afterTextChanged` into the context, and programmatic updates go through `setValue` and
 * `onApplyContext`. While the view itself is writing text, `applyingValue` is raised so those
 * writes do not feed back into the context. Subclasses fill in text through `onApplyTextContext`
 * and can configure the edit box in `onCreated`.
 */
package de.garvovel.detail.ui.field;

import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.garvovel.base.gui.control.Controller;
import de.garvovel.base.gui.layout.UI;
import de.garvovel.base.gui.widget.Base;
import de.garvovel.base.gui.widget.icon.IconView;
import de.garvovel.base.sys.util.Util;
import de.garvovel.detail.context.CField;
import de.garvovel.detail.context.field.CText;
import de.garvovel.detail.control.UITextController;
import de.garvovel.detail.ui.UIField;
import de.garvovel.detail.ui.UISection;
import de.garvovel.detail.ui.util.IText;
import de.garvovel.detail.ui.util.UIUtil;
import de.garvovel.msm2.gui.layout.type.RES;
import de.garvovel.msm2.gui.layout.type.RID;
import de.garvovel.msm2.gui.layout.type.TID;

public abstract class UIText extends UIField implements IText, View.OnClickListener, TextView.OnEditorActionListener, View.OnFocusChangeListener, TextWatcher {

    private static final int IME_SEARCH = EditorInfo.IME_ACTION_SEARCH;
    private static final int IME_DONE = EditorInfo.IME_ACTION_DONE;
    private static final int KEYCODE_ENTER = KeyEvent.KEYCODE_ENTER;
    private static final int ACTION_DOWN = KeyEvent.ACTION_DOWN;

    /**
     * The field cast to a text context; every get and set of the value goes through it.
     */
    private final CText<?> context;

    private LinearLayout layout;
    private IconView icon;
    private TextView view;
    private EditText edit;

    /**
     * True while this class or a subclass writes text into the views, which makes
     * `afterTextChanged` ignore those writes.
     */
    private boolean applyingValue;

    ////////////////////////////////////////////////////////////////
    // Initialisation + Model /////////////////////////////////////

    protected UIText(UISection section, CField field) {
        super(section, field);
        this.context = (CText<?>) field;
    }

    ////////////////////////////////////////////////////////////////
    // IText //////////////////////////////////////////////////////

    @Override
    public String getValue() {
        return context.getValue();
    }

    @Override
    public void setValue(String value) {

        // Nothing happens unless the context reports that the value changed.
        if (context.setValue(value)) {

            applyContext();

            if (edit != null) {

                // After the new value is applied, the edit box text is compared with the context
                // value. If they differ, the edit text is stored back into the context before
                // listeners are told.
                final String a = getValue();
                final String b = edit.getText().toString();

                if (Util.changed(a, b)) {
                    context.setValue(b);
                }
            }

            notifyContextChanged();
        }
    }

    ////////////////////////////////////////////////////////////////
    // Context  ///////////////////////////////////////////////////

    @Override
    public CText<?> getContext() {
        return context;
    }

    ////////////////////////////////////////////////////////////////
    // Lifecycle //////////////////////////////////////////////////

    // View.OnClickListener

    @Override
    public void onClick(View view) {

        // A non-editable field ignores all clicks, including those on the source icon.
        if (!isEditable()) {
            return;
        }

        final CText.Source source = context.source;

        if (view == layout) {

            // With a source, the controller decides whether the click should also focus the edit
            // box; without one, the click always focuses it.
            if (source != null) {
                if (UITextController.onTextFieldClick(this, source)) {
                    requestFocus();
                }
            } else {
                requestFocus();
            }
        } else if (view == icon) {
            UITextController.onTextSourceClick(this, source);
        }
    }

    // TextView.OnEditorActionListener

    @Override
    public boolean onEditorAction(TextView view, int action, KeyEvent event) {

        // IME actions can arrive with a null event, so missing event fields default to 0 and only
        // the action code is checked.
        final int eventAction = event != null ? event.getAction() : 0;
        final int eventKeyCode = event != null ? event.getKeyCode() : 0;

        if (action == IME_SEARCH || action == IME_DONE || eventAction == ACTION_DOWN && eventKeyCode == KEYCODE_ENTER) {

            // Search, done or Enter-down are treated as leaving the field, but Shift+Enter is left
            // out of that.
            if (event == null || !event.isShiftPressed()) {
                onFocusChange(view, false);
            }
        }

        // Next moves focus to the following field, and returning true consumes the action; other
        // actions return false.
        if (action == EditorInfo.IME_ACTION_NEXT) {
            requestNextFieldFocus();
            return true;
        }

        return false;
    }

    // View.OnFocusChangeListener

    @Override
    public void onFocusChange(View view, boolean focus) {
        if (focus) {
            // On gaining focus the caret is placed after the last character, so typing appends to
            // the existing value.
            edit.setSelection(edit.getText().length());
        }
    }

    // TextWatcher

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {

        // Only user edits reach the context, and listeners are told only when the context reports
        // a change.
        if (!applyingValue && context.setValue(editable.toString())) {
            notifyContextChanged();
        }
    }

    ////////////////////////////////////////////////////////////////
    // View ///////////////////////////////////////////////////////

    protected final TextView getTextView() {
        return view;
    }

    ////////////////////////////////////////////////////////////////
    // Abstract ///////////////////////////////////////////////////

    protected abstract void onCreated(EditText edit);

    protected abstract void onApplyTextContext();

    ////////////////////////////////////////////////////////////////
    // Interface //////////////////////////////////////////////////

    @Override
    protected final void onCreate(Base base) {

        final TextView name;
        // The flag is raised for the whole build, so text and hint set during creation are not
        // taken as edits.
        applyingValue = true;
        layout = base.horizontal(RID.UI_ITEM_LAYOUT);
        layout.setBackground(UIUtil.statefulBackground());

        name = base.text(RID.UI_ITEM_TITLE, TID.UI_ITEM_TITLE);
        name.setText(getDisplayTitle());
        layout.addView(name);

        final CText.Source source = context.source;

        // An edit box requires both an editable field and a source that allows editing; in every
        // other case the value is read-only text.
        if (isEditable() && CText.Source.editable(source)) {
            edit = base.edit(UI.MATCH_WRAP, TID.UI_ITEM_VALUE);
            view = edit;
            edit.setOnFocusChangeListener(this);
            edit.setOnEditorActionListener(this);
            edit.addTextChangedListener(this);
        } else {
            view = base.text(UI.MATCH_WRAP, TID.UI_ITEM_VALUE);
        }

        // The long-click handler returns true, which consumes the long press so it does not also
        // count as a click.
        if (CText.Source.usesLongClickListener(source)) {
            layout.setOnLongClickListener(v -> {
                UITextController.onLongClick(UIText.this, source);
                return true;
            });
        }

        layout.addView(view);
        layout.setOnClickListener(this);
        // The row takes on its children's states, so its stateful background reacts when the edit
        // box is focused or pressed.
        layout.setAddStatesFromChildren(true);

        UI.gravity(name, Gravity.CENTER_VERTICAL);
        UI.weight(view, 1.0f);
        UI.gravity(view, Gravity.CENTER_VERTICAL);

        if (source != null && source.iconID != null) {

            // The icon size comes from the source's scale, and the icon only reacts to clicks when
            // the field is editable.
            final int size = UIUtil.calculateSourceIconSize(source.iconScale);

            icon = IconView.create(base, RID.UI_SOURCE_ICON);
            icon.setIcon(source.iconID);
            icon.setIconSize(size);

            if (isEditable()) {
                icon.setOnClickListener(this);
            }

            layout.addView(icon);

            if (edit != null) {
                // The edit box's right padding is removed, so its text runs up to the icon.
                edit.setPadding(edit.getPaddingLeft(), edit.getPaddingTop(), 0, edit.getPaddingBottom());
            }
        }

        view.setHint(context.getPlaceholder());

        if (edit != null) {
            // Subclasses get the hook only when an edit box exists; read-only rows never call it.
            onCreated(edit);
        }

        setContentView(layout);
        applyingValue = false;
    }

    @Override
    protected final void onUpdateEnabled(boolean enabled) {

        layout.setEnabled(enabled);
        view.setEnabled(enabled);

        if (icon != null) {
            icon.setEnabled(enabled);
        }
    }

    @Override
    protected final void onApplyContext() {

        // The flag wraps the subclass update, so text it sets on the edit box is not written back
        // into the context.
        applyingValue = true;
        onApplyTextContext();
        applyingValue = false;
    }

    @Override
    protected final boolean canRequestFocus() {
        // Focus is offered only to fields that are both enabled and visible.
        return isEnabled() && isVisible();
    }

    @Override
    protected final void requestFocus() {
        Controller.showKeyboard(edit);
    }

    ////////////////////////////////////////////////////////////////
    // Helpers ////////////////////////////////////////////////////

    private CharSequence getDisplayTitle() {

        final String title = context.name();
        final String note = context.getNote();

        // With a note, the result is a two-line title. For title "Name" (4 chars) and note "x",
        // the text is "Name\nx", and both spans cover index 4 to 6: the line break and the note
        // are shown at 85% size in the note color.
        if (Util.valid(note)) {

            final SpannableString spannable;

            //noinspection UnnecessaryLocalVariable
            final int prefix = title.length();
            //noinspection UnnecessaryLocalVariable
            final int suffix = prefix;

            spannable = new SpannableString(title + "\n" + note);
            spannable.setSpan(new RelativeSizeSpan(0.85f), prefix, spannable.length(), 0);
            spannable.setSpan(new ForegroundColorSpan(RES.TEXT_NOTE.color()), suffix, spannable.length(), 0);

            return spannable;
        } else {
            return title;
        }
    }
}
