/*
 * Holds the ordered list of form fields that DetailView turns into views. Each field is a text
 * input, a button or a spinner. Each field carries a type tag, and DetailView switches on that tag
 * to pick the concrete subclass. Spinner picks come back through onSpinnerEntrySelected.
 */
package de.garvovel.msm2.gui.widget.dialog.detail;

import de.garvovel.base.gui.widget.select.SelectEntry;
import de.garvovel.base.sys.util.Util;

import java.util.ArrayList;
import java.util.List;

public class DetailContext {
  protected final List<Field> fields = new ArrayList<>();

  /**
   * A titleID of 0 means no title, and the field keeps whatever title it already had.
   */
  protected void add(Field field, int titleID) {
    fields.add(field);
    if(titleID != 0)
      field.title = Util.string(titleID);
  }

  /**
   * This is an overridable hook; the base version only records the pick on the field.
   */
  protected void onSpinnerEntrySelected(Spinner spinner, SelectEntry selected) {
    spinner.selected = selected;
  }

  protected static class Text extends Field {
    public String text;
    public String hint;

    public Text(final int id) {
      super(Type.INPUT, id);
    }
  }

  protected static class Button extends Field {
    public String text;

    public Button(final int id) {
      super(Type.BUTTON, id);
    }
  }

  public static class Spinner extends Field {
    public final List<SelectEntry> options;
    public SelectEntry selected;

    public Spinner(final int id, final List<SelectEntry> options) {
      super(Type.SPINNER, id);
      // Null options become an empty list. A non-empty list preselects its first entry, and an
      // empty one leaves selected null.
      this.options = options == null ? new ArrayList<SelectEntry>() : options;
      if(this.options.isEmpty() == false)
        selected = this.options.get(0);
    }
  }

  public abstract static class Field {
    public final Type type;
    public final int id;
    public String title;

    public Field(Type type, int id) {
      this.type = type;
      this.id = id;
    }

    public enum Type {
      INPUT,
      BUTTON,
      SPINNER
    }
  }
}
