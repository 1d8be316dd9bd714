/*
 * Builds a dialog body from the fields of a DetailDialogContext and reports user changes back to
 * that context. onCreateContent creates one view per field, tags the view with its Field and
 * registers this dialog for its events. The click, spinner and text callbacks read the Field back
 * from the tag, store the new value in it and forward an event to the context's listener. The
 * context passed in must be a DetailDialogContext, or the cast in the constructor throws.
 */
package de.garvovel.msm2.gui.widget.dialog.detail;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.garvovel.base.gui.activity.BaseActivity;
import de.garvovel.base.gui.layout.UI;
import de.garvovel.base.gui.widget.Base;
import de.garvovel.base.gui.widget.dialog.BaseDialog;
import de.garvovel.base.gui.widget.dialog.DialogContext;
import de.garvovel.base.gui.widget.dialog.DialogListener;
import de.garvovel.base.gui.widget.select.SelectEntry;
import de.garvovel.base.gui.widget.select.SpinnerView;
import de.garvovel.base.gui.widget.text.TextChangeListener;
import de.garvovel.base.sys.util.Util;
import de.garvovel.msm2.gui.layout.type.RES;
import de.garvovel.msm2.gui.layout.type.TID;
import de.garvovel.msm2.gui.layout.type.VID;

public class DetailDialog extends BaseDialog implements DetailDialogFields, SpinnerView.Listener {
  private final DetailDialogContext context;
  private final DetailDialogListener listener;

  public DetailDialog(BaseActivity activity, DialogContext context, DialogListener e) {
    super(activity, context, e);
    // A DialogContext of any other class makes this cast throw ClassCastException.
    this.context = (DetailDialogContext) context;
    this.listener = this.context.getListener();
  }

  @Override
  public void onClick(View view) {
    // Only views tagged with a Button field are handled here; any other click goes to BaseDialog's
    // handling.
    if (view.getTag() instanceof Button)
      listener.onDetailDialogEvent((Button) view.getTag(), DetailDialogListener.Event.ON_BUTTON_CLICK);
    else
      super.onClick(view);
  }

  @Override
  public void onEntrySelected(SpinnerView view, SelectEntry e, int position) {
    // Spinners without a Spinner tag are ignored, so no event fires for them.
    if (view.getTag() instanceof Spinner) {
      Spinner s = (Spinner) view.getTag();
      s.selected = e;
      listener.onDetailDialogEvent(s, DetailDialogListener.Event.ON_SPINNER_OPTION_SELECTED);
    }
  }

  @Override
  protected void onCreateContent(Base base, LinearLayout content) {
    super.onCreateContent(base, content);
    // involved turns true after the first field, so the first title gets no extra margin and each
    // later title gets DIALOG_MARGIN_A spacing.
    boolean involved = false;
    for (Field field : context.fields) {
      if (Util.valid(field.title)) {
        TextView l = base.text(UI.MATCH_WRAP, TID.TITLE, field.title);
        content.addView(l);
        if (involved)
          UI.margin(l, 0, VID.DIALOG_MARGIN_A);
      }
      // The type tag picks the cast, so a Field whose type does not match its class would throw
      // ClassCastException here.
      switch (field.type) {
        case INPUT: {
          Text text = (Text) field;
          EditText edit = base.edit(UI.MATCH_WRAP, TID.LABEL);
          UI.margin(edit, 0, VID.DIALOG_MARGIN_B);
          edit.setBackground(RES.LABEL_BORDER.drawable());
          edit.setText(text.text);
          edit.setHint(text.hint);
          applyTextWatcher(edit);
          content.addView(edit);
          // Every callback finds its Field through this tag, so it has to be set before the user
          // interacts. setText ran before the watcher was attached, so the initial value raises no
          // ON_TEXT_CHANGE.
          edit.setTag(field);
          break;
        }
        case BUTTON: {
          Button b = (Button) field;
          TextView l = base.text(UI.MATCH_WRAP, TID.BUTTON, b.text);
          UI.margin(l, 0, VID.DIALOG_MARGIN_A);
          l.setBackground(RES.LABEL_BORDER_BUTTON.drawable());
          l.setOnClickListener(this);
          content.addView(l);
          l.setTag(field);
          break;
        }
        case SPINNER: {
          Spinner s = (Spinner) field;
          SpinnerView v = SpinnerView.create(base);
          UI.margin(v, 0, VID.DIALOG_MARGIN_B);
          v.setSelected(s.selected);
          v.setOptions(s.options);
          v.setListener(this);
          content.addView(v);
          v.setTag(field);
          break;
        }
      }
      involved = true;
    }
  }

  private void applyTextWatcher(EditText edit) {
    edit.addTextChangedListener(new TextChangeListener(edit) {
      @Override
      public void onTextChanged(TextView t, String s) {
        // The field comes from the view tag that onCreateContent set.
        DetailDialog.this.onTextChanged((Field) t.getTag(), s);
      }
    });
  }

  private void onTextChanged(Field field, String s) {
    ((Text) field).text = s;
    listener.onDetailDialogEvent(field, DetailDialogListener.Event.ON_TEXT_CHANGE);
  }
}
