/*
 * Field model shared by DetailDialog and DetailDialogContext. Both implement this interface, so
 * they can name Text, Button, Spinner and Field without qualifying them. Each subclass fixes its
 * Type in its constructor, and DetailDialog switches on that Type to cast back.
 */
package de.garvovel.msm2.gui.widget.dialog.detail;

import de.garvovel.base.gui.widget.select.SelectEntry;

import java.util.ArrayList;
import java.util.List;

public interface DetailDialogFields {
  class Text extends Field {
    public String text;
    public String hint;

    public Text(final int id) {
      super(Type.INPUT, id);
    }
  }

  class Button extends Field {
    public String text;

    public Button(final int id) {
      super(Type.BUTTON, id);
    }
  }

  class Spinner extends Field {
    public final List<SelectEntry> options;
    public SelectEntry selected;

    public Spinner(final int id, final List<SelectEntry> options) {
      super(Type.SPINNER, id);
      // Null options become an empty list. If the list has entries, the first one starts out
      // selected; otherwise selected stays null.
      this.options = options == null ? new ArrayList<SelectEntry>() : options;
      if(this.options.size() > 0)
        selected = this.options.get(0);
    }
  }

  abstract class Field {
    public final Type type;
    public final int id;
    public String title;

    public Field(Type type, int id) {
      this.type = type;
      this.id = id;
    }
  }

  enum Type {
    INPUT,
    BUTTON,
    SPINNER
  }
}
