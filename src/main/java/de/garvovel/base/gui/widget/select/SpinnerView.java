/*
 * TextView that acts as a drop-down button. It keeps its own option list and current selection,
 * and a click fills the popup from the activity's windows with those options, highlighting the
 * selection. The popup reports the pick back through onEntrySelected, which updates the shown text
 * and tells this view's listener only when the selection actually changes. onDraw paints a border
 * and a down chevron behind the text.
 */
package de.garvovel.base.gui.widget.select;

import android.graphics.Canvas;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import de.garvovel.base.gui.activity.BaseActivity;
import de.garvovel.base.gui.layout.UI;
import de.garvovel.base.gui.layout.res.UIColorList;
import de.garvovel.base.gui.widget.Base;
import de.garvovel.base.gui.widget.icon.prefab.BaseIcon;
import de.garvovel.base.gui.widget.paint.Painter;
import de.garvovel.base.sys.util.Util;
import de.garvovel.msm2.gui.layout.type.RES;
import de.garvovel.msm2.gui.layout.type.SID;
import de.garvovel.msm2.gui.layout.type.TID;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SpinnerView extends TextView implements SelectPopup.Listener, View.OnClickListener {

    private static final RES COLOR_ENABLED = RES.LABEL_TEXT;
    private static final RES COLOR_PRESSED = RES.ACCENT;

    public static SpinnerView create(Base base) {
        return new SpinnerView(base);
    }

    private final BaseActivity activity;
    /**
     * Kept apart from the popup, which copies these on each click, so the popup clearing its own
     * list on dismiss leaves them intact.
     */
    private final List<SelectEntry> entries = new ArrayList<>();
    /**
     * setOptions does not reset this, so it can refer to an entry that is no longer offered; the
     * popup then highlights nothing.
     */
    private SelectEntry selected;
    private String title;
    private Listener listener;
    private boolean centered;

    private SpinnerView(Base base) {
        super(base.activity());
        this.setOnClickListener(this);
        this.activity = base.activity();

        UI.setup(this, UI.MATCH_WRAP, TID.LABEL_BUTTON);
        setTextColor(new UIColorList(COLOR_ENABLED, COLOR_PRESSED));
    }

//* BASE ----------------------------------------------------------------------------------------------------------------

    public void setListener(SpinnerView.Listener l) {
        this.listener = l;
    }

//* SETUP ---------------------------------------------------------------------------------------------------------------

    public <T extends SelectEntry> void setOptions(T[] data) {
        entries.clear();
        if (data != null) {
            entries.addAll(Arrays.asList(data));
        }
    }

    public <T extends SelectEntry> void setOptions(List<T> data) {
        entries.clear();
        if (data != null) {
            entries.addAll(data);
        }
    }

    public void setSelection(int index) {
        // Any index outside the options, such as -1, clears both the selection and the text.
        if (index >= 0 && index < entries.size()) {
            setSelected(entries.get(index));
        } else {
            setSelected(null);
        }
    }

    public boolean setSelected(SelectEntry e) {
        // Compared by reference, so an equal but distinct entry counts as a change; returns true
        // only when the selection changed.
        if (selected != e) {
            selected = e;
            if (e != null) {
                setText(e.getText());
            } else {
                setText(null);
            }
            return true;
        }
        return false;
    }

    public void setCentered(boolean b) {
        this.centered = b;
    }

    public void setTitle(String title) {
        this.title = title;
    }

//* CLICK ---------------------------------------------------------------------------------------------------------------

    @Override
    public void onEntrySelected(SelectEntry e, int position) {
        // Picking the entry that is already selected does not notify the listener.
        if (setSelected(e) && listener != null) {
            listener.onEntrySelected(this, selected, position);
        }
    }

    @Override
    public void onClick(View view) {
        SelectPopup popup = activity.windows.getPopup();
        // Set again in both branches below, so the branch decides the final gravity.
        popup.setGravity(Gravity.TOP);

        popup.setListener(this);
        // Centred opens the popup without an anchor; otherwise it opens at the top, anchored to
        // this view.
        if (centered) {
            popup.setGravity(Gravity.CENTER);
        } else {
            popup.setGravity(Gravity.TOP);
            popup.setAnchor(this);
        }
        // The title is passed only when Util.valid accepts it.
        if (Util.valid(title)) {
            popup.setTitle(title);
        }
        popup.setOptions(entries);
        popup.setHighlight(selected);
        popup.show();
    }

//* PAINT ---------------------------------------------------------------------------------------------------------------

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();

        Painter painter = Painter.getInstance(canvas);
        // The border colour follows the pressed state, as the text colour set in the constructor
        // does.
        painter.color(isPressed() ? RES.ACCENT : RES.LABEL_BORDER_COLOR);
        SID.DEFAULT.draw(painter, 0, 0, w, h);

        // draw icon
        painter.gravity(Gravity.CENTER);
        painter.icon().id(BaseIcon.CHEVRON_D);
        painter.icon().size(UI.even(36));
        // The chevron sits in an h by h square at the right edge; with w 300 and h 48 it covers x
        // 252 to 300.
        painter.icon().draw(w - h, 0, h, h);

        // Called last so the text is drawn over the border and the chevron.
        super.onDraw(canvas);
    }

//* INNER ---------------------------------------------------------------------------------------------------------------

    public interface Listener {
        void onEntrySelected(SpinnerView spinner, SelectEntry entry, int position);
    }
}
