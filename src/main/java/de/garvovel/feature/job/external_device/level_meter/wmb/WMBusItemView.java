/*
 * Draws one scan result as a list row. setup caches display strings from a WMBusItem, and onDraw
 * paints a bottom separator, an accent overlay when the row is pressed or selected, serial and
 * signal strength on the left, and manufacturer and medium right-aligned. Selection lives in this
 * view's own field, not in View's built-in state. The adapter sets it on every bind and WMBusList
 * flips it through update.
 */
package de.garvovel.feature.job.external_device.level_meter.wmb;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;

import de.garvovel.base.gui.layout.UI;
import de.garvovel.base.gui.layout.UIMath;
import de.garvovel.base.gui.widget.paint.Painter;
import de.garvovel.feature.job.external_device.level_meter.LMUtil;
import de.garvovel.msm2.gui.layout.type.FID;
import de.garvovel.msm2.gui.layout.type.RES;
import de.garvovel.msm2.gui.layout.type.VID;

public class WMBusItemView extends View {

    public static final int MARGIN = UI.scale(36);
    public static final int SPACING = UI.scale(16);
    public static final int CELL_HEIGHT = UI.scale(180);
    /**
     * Full row height as laid out by the adapter. onDraw subtracts SPACING again to get the height
     * used for placing text.
     */
    public static final int TOTAL_HEIGHT = CELL_HEIGHT + SPACING;

    public static final int COLOR_TEXT_A = Color.rgb(50, 60, 80);
    public static final int COLOR_TEXT_B = Color.rgb(70, 80, 92);
    public static final int TEXT_SIZE_A = VID.TEXT_42;
    public static final int TEXT_SIZE_B = VID.TEXT_38;

    private String serial;
    private String dbm;
    private String man;
    private String medium;
    private boolean selected;

    public WMBusItemView(final Context context) {
        super(context);
    }

    /**
     * Formats the strings once here so onDraw only paints. It does not invalidate by itself.
     */
    public void setup(final WMBusItem item, final boolean selected) {
        serial = "SN: " + item.serial;
        dbm = LMUtil.formatDBM(item.rssi);
        man = item.man;
        medium = item.medium;
        this.selected = selected;
    }

    /**
     * Redraws only when the value actually changes, so repeated calls with the same state are
     * cheap.
     */
    public void update(final boolean selected) {
        if (this.selected != selected) {
            this.selected = selected;
            invalidate();
        }
    }

    // Selection is only changed through setup() and update()
    @Override
    public void setSelected(final boolean selected) {}

    /**
     * The row paints its own pressed overlay because the list selector is transparent, so a change
     * of pressed state needs a redraw.
     */
    @Override
    public void setPressed(final boolean pressed) {
        if (isPressed() != pressed) {
            super.setPressed(pressed);
            invalidate();
        }
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        final int w = getWidth();
        // The text positions below are derived from this reduced height at fixed fractions (0.32,
        // 0.46, 0.72), so the layout follows the row height.
        final int h = getHeight() - SPACING;
        // Thickness of the separator, which occupies the last key pixels of the full height. The
        // overlay covers everything above it.
        final int key = UI.scale(3);

        final Painter painter = Painter.getInstance(canvas);

        // horizontal separator

        painter.color(Color.rgb(235, 235, 235));
        painter.shape().rect(0, getHeight() - key, getWidth(), key);

        // selection overlay

        if (isPressed() || isSelected()) {
            painter.color(RES.ACCENT_LITE);
            // A selected row gets the stronger alpha (80) even while pressed. A row that is only
            // pressed gets 40.
            painter.alpha(isSelected() ? 80 : 40);
            painter.shape().rect(0, 0, getWidth(), getHeight() - key);
        }

        // text

        painter.gravity(Gravity.START | Gravity.CENTER_VERTICAL);
        painter.textSize(TEXT_SIZE_A);
        painter.color(COLOR_TEXT_A);
        painter.font(FID.REGULAR);
        painter.text().draw(serial, MARGIN, UIMath.scale(h, 0.32f));

        painter.textSize(TEXT_SIZE_B);
        painter.color(COLOR_TEXT_B);
        painter.font(FID.MEDIUM);
        painter.text().draw(dbm, MARGIN, UIMath.scale(h, 0.72f));

        // The right column is anchored at w - MARGIN with END gravity, so longer manufacturer or
        // medium text extends leftward.
        painter.gravity(Gravity.END | Gravity.CENTER_VERTICAL);
        painter.text().draw(man, w - MARGIN, UIMath.scale(h, 0.46f));
        painter.text().draw(medium, w - MARGIN, UIMath.scale(h, 0.72f));
    }
}
