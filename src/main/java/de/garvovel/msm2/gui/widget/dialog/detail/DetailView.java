/*
 * Lays out the fields of a DetailContext vertically inside a Layer. onCreate walks the field list
 * in order and builds one view per field type. Each view is tagged with its Field, and a title
 * label is added above it when the field has a title. Spinner picks come back through
 * onEntrySelected, which hands them to the context.
 */
package de.garvovel.msm2.gui.widget.dialog.detail;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import de.garvovel.base.gui.layout.UI;
import de.garvovel.base.gui.widget.Layer;
import de.garvovel.base.gui.widget.Parent;
import de.garvovel.base.gui.widget.select.SelectEntry;
import de.garvovel.base.gui.widget.select.SpinnerView;
import de.garvovel.base.sys.util.Util;
import de.garvovel.msm2.gui.layout.type.RES;
import de.garvovel.msm2.gui.layout.type.TID;

public class DetailView extends Layer implements SpinnerView.Listener {
  protected final DetailContext context;

  public DetailView(Parent parent, DetailContext context) {
    super(parent);
    this.context = context;
  }

  public DetailContext getContext(){
    return context;
  }

  @Override
  public void onEntrySelected(SpinnerView e, SelectEntry s, int a) {
    // Spinners whose tag is not a DetailContext.Spinner are ignored.
    if(e.getTag() instanceof DetailContext.Spinner)
      getContext().onSpinnerEntrySelected((DetailContext.Spinner) e.getTag(), s);
  }

  @Override
  protected void onCreate() {
    setLayout(Layer.Type.VERTICAL, UI.MATCH_WRAP);
    for(DetailContext.Field f : getContext().fields) {
      View comp;
      // These spacings go through UI.scale and are recomputed for every field.
      int marginTop = UI.scale(8);
      int marginBot = UI.scale(44);
      int fieldTop = UI.scale(18);
      switch (f.type) {
        case INPUT:
          comp = createInput((DetailContext.Text) f);
          break;
        case BUTTON:
          comp = createButton((DetailContext.Button) f);
          break;
        case SPINNER:
          comp = createSpinner((DetailContext.Spinner) f);
          break;
        default:
          comp = null;
      }
      // A field that produced no view is skipped entirely, including its title.
      if(comp != null) {
        if (Util.valid(f.title)) {
          TextView l = text(UI.MATCH_WRAP, TID.TITLE, f.title);
          // The marginBot value applies only when the layout already has children, so a title at
          // the very top gets 0 there.
          UI.margin(l, marginTop, layout().getChildCount() > 0 ? marginBot : 0, 0, 0);
          UI.margin(comp, 0, fieldTop, 0, 0);
          addView(l);
        }
        addView(comp);
      }
    }
  }

  private View createInput(DetailContext.Text field) {
    EditText res = edit(UI.MATCH_WRAP, TID.LABEL);
    res.setBackground(RES.LABEL_BORDER_BUTTON.drawable());
    res.setText(field.text);
    res.setHint(field.hint);
    res.setTag(field);
    return res;
  }

  private View createButton(DetailContext.Button field) {
    TextView res = text(UI.MATCH_WRAP, TID.ACCENT_BUTTON, field.text);
    UI.background(res, RES.ACCENT_BUTTON_SHAPE);
    res.setTag(field);
    return res;
  }

  private View createSpinner(DetailContext.Spinner field) {
    SpinnerView res = SpinnerView.create(this);
    res.setSelected(field.selected);
    res.setOptions(field.options);
    // The spinner also receives the title, in addition to the separate title label that onCreate
    // places above it.
    res.setTitle(field.title);
    res.setListener(this);
    res.setCentered(true);
    res.setTag(field);
    return res;
  }
}
