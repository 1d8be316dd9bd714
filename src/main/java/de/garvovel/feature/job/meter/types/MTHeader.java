/*
 * Draws a two-row header: the top row is a week/day switch, and the bottom row shows the current
 * item's title and subtitle between left and right chevrons. Touches are tracked by hand.
 * ACTION_DOWN picks an enabled button under the finger, moving off it drops the press, and
 * ACTION_UP fires it. A click changes the MTData mode or position and, on change, asks the dialog
 * to rebuild through update, which in turn calls this header's update. Button bounds are laid out
 * once, in the first draw that has a current item.
 */
package de.garvovel.feature.job.meter.types;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import de.garvovel.base.gui.layout.UI;
import de.garvovel.base.gui.layout.UIMath;
import de.garvovel.base.gui.layout.type.UIBox;
import de.garvovel.base.gui.layout.type.UIRect;
import de.garvovel.base.gui.widget.icon.IconID;
import de.garvovel.base.gui.widget.icon.prefab.BaseIcon;
import de.garvovel.base.gui.widget.paint.Painter;
import de.garvovel.base.sys.util.Util;
import de.garvovel.msm2.R;
import de.garvovel.msm2.gui.layout.type.FID;
import de.garvovel.msm2.gui.layout.type.RES;

/** Custom view element that controls the navigation state for the {@link MTDialog}. */
public class MTHeader extends View {

    private static final int TEXT_SELECTED = Color.WHITE;
    private static final int ROW_HEIGHT = UI.scale(140);
    private static final int ROW_GUTTER = UI.scale(30);
    private static final int PADDING = UI.scale(10);
    private static final int RADIUS_A = UI.scale(16);
    /**
     * The inner radius is the outer radius minus the padding, so inner boxes follow the curve of
     * the outer rounded row.
     */
    private static final int RADIUS_B = RADIUS_A - PADDING;
    private static final int TEXT_SIZE_A = UI.scale(42);
    private static final int TEXT_SIZE_B = UI.scale(36);
    /**
     * The height holds two rows plus the gutter between them.
     */
    private static final UIRect RECT = new UIRect(UI.scale(920), ROW_HEIGHT * 2 + ROW_GUTTER);
    private static final int BACKGROUND = Color.rgb(235, 235, 235);
    private static final int ICON_COLOR = Color.rgb(210, 235, 235);
    private static final int TEXT_DARK = Color.rgb(130, 130, 130);
    private static final int TEXT_LITE = Color.rgb(160, 160, 160);

    private MTData data;
    private MTDialog dialog;
    /**
     * The button pressed in the current gesture, or null when there is none.
     */
    private Button hover;

    private final String weekTitle = Util.string(R.string.mt_week_view);
    private final String dayTitle = Util.string(R.string.mt_day_view);

    private final Button weekButton = new Button();
    private final Button dayButton = new Button();
    /**
     * leftButton and rightButton are only the drawn chevron squares. Touches use leftClick and
     * rightClick, which cover half the row each.
     */
    private final Button leftButton = new Button();
    private final Button rightButton = new Button();

    private final Button leftClick = new Button();
    private final Button rightClick = new Button();

    /**
     * Only these four are hit-tested, and on overlap the first in this order wins.
     */
    private final Button[] buttons = new Button[] { weekButton, dayButton, leftClick, rightClick };

    private MTHeader(Context context) {
        super(context);
    }

    public static MTHeader create(MTDialog dialog) {
        final MTHeader header = new MTHeader(dialog.getContext());
        header.dialog = dialog;
        UI.setup(header, RECT);
        UI.margin(header, 0, UI.scale(34));
        UI.gravity(header, Gravity.CENTER_HORIZONTAL);

        return header;
    }

    public void update(MTData data) {
        this.data = data;
        // Arrow states are recomputed from the data on each update; the click areas mirror them so
        // disabled arrows ignore touches.
        this.leftButton.enabled = data != null && data.hasPreviousItem();
        this.rightButton.enabled = data != null && data.hasNextItem();
        this.leftClick.enabled = this.leftButton.enabled;
        this.rightClick.enabled = this.rightButton.enabled;
        invalidate();
    }

    /**
     * Always returns true, so this view consumes every touch event it receives.
     */
    @Override public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            for (Button button : buttons) if (button.enabled) {
                if (button.contains(event)) {
                    button.pressed = true;
                    this.hover = button;
                    invalidate();
                    return true;
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Moving off the button drops the press for good; moving back onto it does not press
            // it again.
            if (this.hover != null && !this.hover.contains(event)) {
                this.hover.pressed = false;
                this.hover = null;
                invalidate();
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (this.hover != null) {
                // The click runs before the press is cleared; it may trigger dialog.update, which
                // calls update here and invalidates again.
                onButtonClick(hover);
                this.hover.pressed = false;
                this.hover = null;
                invalidate();
            }
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (this.hover != null) {
                this.hover.pressed = false;
                this.hover = null;
                invalidate();
            }
        }
        return true;
    }

    /**
     * Each branch rebuilds the dialog only when the data reports an actual change.
     */
    private void onButtonClick(Button button) {
        if (button == weekButton) {
            if (data.changeMode(MTData.Mode.WEEK)) dialog.update(data);
        } else if (button == dayButton) {
            if (data.changeMode(MTData.Mode.DAY)) dialog.update(data);
        } else if (button == leftClick) {
            if (data.navigateBack()) dialog.update(data);
        } else if (button == rightClick) {
            if (data.navigateForward()) dialog.update(data);
        }
    }

    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null) return;
        MTData.Mode mode = data.getMode();
        MTData.Item current = data.getCurrentItem();
        if (current == null) return;

        int width = getWidth();
        int height = getHeight();

        // A zero width marks bounds that are not laid out yet. They are computed once and not
        // recomputed if the view size changes later.
        if (weekButton.w == 0) {
            // For example, with width 920, PADDING 10 and ROW_HEIGHT 140, row is (920 - 30) / 2 =
            // 445 and row2 is 465. That gives boxes from 10 to 455 and from 465 to 910, with size
            // 120 and bottom = 310 - 140 + 10 = 180.
            int row = (width - PADDING * 3) / 2;
            int size = ROW_HEIGHT - PADDING * 2;
            int row2 = width - row - PADDING;
            int bottom = height - ROW_HEIGHT + PADDING;

            weekButton.set(PADDING, PADDING, row, size);
            dayButton.set(row2, PADDING, row, size);
            leftButton.set(PADDING, bottom, size, size);
            rightButton.set(width - size - PADDING, bottom, size, size);

            leftClick.set(PADDING, bottom, row, size);
            rightClick.set(row2, bottom, row, size);
        }

        Painter pen = Painter.getInstance(canvas);
        pen.icon().scale(0.35f);
        pen.gravity(Gravity.CENTER);
        pen.font(FID.MEDIUM);

        drawSwitch(pen, mode);
        drawNavigation(pen, current);
    }

    private void drawSwitch(Painter pen, MTData.Mode mode) {
        // A pressed button is highlighted as well as the active mode, so both can show as selected
        // during a touch.
        boolean week = mode == MTData.Mode.WEEK || weekButton.pressed;
        boolean day = mode == MTData.Mode.DAY || dayButton.pressed;

        pen.color(BACKGROUND);
        pen.path().frame(0, 0, getWidth(), ROW_HEIGHT, RADIUS_A);

        if (week) {
            pen.color(RES.ACCENT);
            pen.path().frame(weekButton, RADIUS_B);
        }
        if (day) {
            pen.color(RES.ACCENT);
            pen.path().frame(dayButton, RADIUS_B);
        }

        pen.textSize(TEXT_SIZE_A);
        pen.color(week ? TEXT_SELECTED : TEXT_LITE);
        pen.text().centred(weekTitle, weekButton.cx(), weekButton.cy());
        pen.color(day ? TEXT_SELECTED : TEXT_LITE);
        pen.text().centred(dayTitle, dayButton.cx(), dayButton.cy());
    }

    private void drawNavigation(Painter pen, MTData.Item item) {
        int width = getWidth();
        int height = getHeight();

        pen.color(BACKGROUND);
        pen.path().frame(0, height - ROW_HEIGHT, width, ROW_HEIGHT, RADIUS_A);

        if (item != null) {
            int cx = width / 2;
            // The title sits at 34% and the subtitle at 74% of the bottom row's height.
            int cy1 = (height - ROW_HEIGHT) + UIMath.round(ROW_HEIGHT, 0.34f);
            int cy2 = (height - ROW_HEIGHT) + UIMath.round(ROW_HEIGHT, 0.74f);

            pen.color(TEXT_DARK);
            pen.textSize(TEXT_SIZE_A);
            pen.text().centred(item.getTitle(), cx, cy1);
            pen.color(TEXT_LITE);
            pen.textSize(TEXT_SIZE_B);
            pen.text().centred(item.getSubtitle(), cx, cy2);
        }

        // The pressed state comes from the wide click area, but the highlight is drawn on the
        // chevron square.
        drawNavigationButton(pen, leftClick.pressed, leftButton, BaseIcon.CHEVRON_L);
        drawNavigationButton(pen, rightClick.pressed, rightButton, BaseIcon.CHEVRON_R);
    }

    private void drawNavigationButton(Painter pen, boolean pressed, Button button, IconID icon) {
        // Disabled arrows are not drawn at all.
        if (button.enabled) {
            pen.color(pressed ? RES.ACCENT_LITE : RES.ACCENT);
            pen.path().frame(button, RADIUS_B);
            pen.color(ICON_COLOR);
            pen.icon().id(icon);
            pen.icon().draw(button);
        }
    }

    /**
     * A UIBox with press and enable flags; enabled defaults to true and is only changed for the
     * arrows, so the mode switches stay touchable.
     */
    private static class Button extends UIBox {
        boolean pressed;
        boolean enabled = true;
    }

}
