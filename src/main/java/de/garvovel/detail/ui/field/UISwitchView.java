/*
 * Draws a yes/no toggle that is either a sliding switch or a square checkbox, next to the view's
 * own label text. The button's size is fixed in the constructor. `create` then reserves room for
 * the button on the right through padding, and `onSizeChanged` places the button inside that room.
 * Selection changes stamp a timer. `onDraw` then advances a `progress` value from the elapsed
 * frame time and invalidates itself until `progress` reaches 0 or 1. The fill, knob position and
 * label cross-fade all come from that one value.
 */
package de.garvovel.detail.ui.field;

import android.content.Context;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.TextView;

import de.garvovel.base.gui.layout.UI;
import de.garvovel.base.gui.layout.UIMath;
import de.garvovel.base.gui.layout.type.UIBox;
import de.garvovel.base.gui.widget.icon.prefab.BaseIcon;
import de.garvovel.base.gui.widget.paint.ColorUtil;
import de.garvovel.base.gui.widget.paint.Painter;
import de.garvovel.base.sys.util.Util;
import de.garvovel.detail.context.field.CSwitch;
import de.garvovel.detail.ui.UIConstants;
import de.garvovel.msm2.R;
import de.garvovel.msm2.gui.layout.type.FID;
import de.garvovel.msm2.gui.layout.type.RES;
import de.garvovel.msm2.gui.layout.type.RID;
import de.garvovel.msm2.gui.layout.type.SID;
import de.garvovel.msm2.gui.layout.type.TID;
import de.garvovel.msm2.gui.layout.type.VID;

public class UISwitchView extends TextView {

    /**
     * Progress units per second: at 8, a full 0→1 slide takes about 1/8 s, so a 16 ms frame adds
     * 0.128 to progress.
     */
    private static final float SWITCH_ANIMATION_SPEED = 8.0f;

    /**
     * One painter is shared by every instance, which is why `onDraw` rebinds it to the current
     * canvas before each use.
     */
    private static final Painter PAINTER = new Painter();
    private static final Interpolator INTERPOLATOR = new AccelerateDecelerateInterpolator();

    private static final String SWITCH_TEXT_OFF = Util.string(R.string.button_no);
    private static final String SWITCH_TEXT_ON = Util.string(R.string.button_yes);

    private final CSwitch.Style style;
    private final UIBox button = new UIBox();
    private long timer;
    /**
     * Negative means the switch has not been drawn yet, so the first draw jumps straight to the
     * selected state instead of animating from off.
     */
    private float progress = -1.0f;

    private UISwitchView(Context context, CSwitch.Style style) {

        super(context);
        this.style = style;

        final int width = UI.even(280);
        final int height = UI.even(86);

        // A checkbox is a square with the switch height as its side; only the switch style uses
        // the wider track.
        button.w = style != CSwitch.Style.SWITCH ? height : width;
        button.h = height;
    }

    public static UISwitchView create(Context context, CSwitch.Style style, boolean standalone) {

        final UISwitchView switchView = UI.setup(new UISwitchView(context, style), RID.UI_ITEM_LAYOUT, TID.DETAIL_SWITCH);
        final int padding = VID.DETAIL_ITEM_TB;
        final int w = switchView.button.w;
        final int h = switchView.button.h;

        int p = padding;

        switchView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);

        // Standalone items use a fixed, larger horizontal inset and their own background instead
        // of the item padding.
        if (standalone) {
            p = UI.scale(40);
            switchView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            switchView.setBackground(RES.CHECKBOX_STANDALONE.drawable());
        }

        // The right padding is the inset on both sides of the button plus the button width, so the
        // label text never runs under the button.
        switchView.setPadding(p, padding, p * 2 + w, padding);
        switchView.setMinimumHeight(padding * 2 + h);

        return switchView;
    }

    public boolean toggleSelection() {
        final boolean select = !isSelected();
        setSelected(select);
        return select;
    }

    @Override
    public void setSelected(boolean selected) {

        // Only a real change restarts the timer and redraws, so setting the same state repeatedly
        // does not disturb an animation in progress.
        if (selected != isSelected()) {
            // Stamping the time here makes the first animation frame measure its step from the
            // toggle itself.
            timer = SystemClock.elapsedRealtime();
            super.setSelected(selected);
            invalidate();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int ow, int oh) {

        super.onSizeChanged(w, h, ow, oh);
        // The button's right edge sits one left-padding inset from the view edge, which leaves the
        // same inset between the label area and the button.
        button.x = w - button.w - getPaddingLeft();
        button.y = (h - button.h) / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        final Painter painter = PAINTER;
        painter.setCanvas(canvas, false);

        if (style == CSwitch.Style.SWITCH) {
            drawSwitch(painter, isSelected());
        } else {
            drawCheckbox(painter, isSelected());
        }
    }

    private void drawSwitch(Painter painter, boolean selected) {

        if (progress < 0.0f) {
            progress = selected ? 1.0f : 0.0f;
        } else {

            if (UIConstants.ANIMATE_SWITCH_VIEW_BUTTON) {

                // Progress moves toward the target state by elapsed time and is clamped, so
                // reversing mid-slide continues from the current position.
                if (selected && progress < 1.0f) {
                    progress = Math.min(progress + getFrameTime() * SWITCH_ANIMATION_SPEED, 1.0f);
                }
                if (!selected && progress > 0.0f) {
                    progress = Math.max(progress - getFrameTime() * SWITCH_ANIMATION_SPEED, 0.0f);
                }
                // The view keeps invalidating only while progress is strictly between 0 and 1,
                // which ends the redraw loop at either end.
                if (progress > 0.0f && progress < 1.0f) {
                    invalidate();
                }
            } else {
                progress = selected ? 1.0f : 0.0f;
            }
        }

        final int x = button.x;
        final int y = button.y;
        final int w = button.w;
        final int h = button.h;
        painter.color(RES.SWITCH_BORDER);
        SID.SWITCH.draw(painter, x, y, w, h);

        // The eased value drives color and knob position, while the raw progress goes to
        // `drawShape` for the fill strength.
        final float f = INTERPOLATOR.getInterpolation(progress);
        final int base = RES.CHECKBOX_DEFAULT.color();
        final int color = ColorUtil.lerp(base, RES.CHECKBOX_SELECTED.color(), f);
        painter.color(color);

        // The knob is 60% of the track, so it slides from x to x + 0.4·w; for a 280-wide track,
        // the range is 0 to 112.
        final int bw = UIMath.scale(w, 0.60f);
        final int bx = x + UIMath.round(w - bw, f);
        final int by = y + h / 2;

        drawShape(painter, bx, y, bw, h, progress);
        painter.font(FID.MEDIUM);
        painter.gravity(Gravity.CENTER);
        painter.textSize(VID.TEXT_44);

        // At either end only one label is drawn; in between, both are drawn at complementary
        // alphas so they cross-fade.
        if (progress <= 0.0f) {

            painter.text().draw(SWITCH_TEXT_OFF, bx + bw / 2, by);
        } else if (progress >= 1.0f) {

            painter.text().draw(SWITCH_TEXT_ON, bx + bw / 2, by);
        } else {

            final int a = UIMath.scale(255, 1.0f - f);
            final int b = UIMath.scale(255, f);

            painter.color(ColorUtil.applyAlpha(color, a));
            painter.text().draw(SWITCH_TEXT_OFF, bx + bw / 2, by);

            painter.color(ColorUtil.applyAlpha(color, b));
            painter.text().draw(SWITCH_TEXT_ON, bx + bw / 2, by);
        }
    }

    private float getFrameTime() {

        final long now = SystemClock.elapsedRealtime();
        // The step is clamped to 8–64 ms, so a long pause before a frame moves progress by at most
        // 0.512, and a very short frame still advances it.
        final float time = UIMath.clamp(now - timer, 8.0f, 64.0f);
        timer = now;

        return time / 1000.0f;
    }

    private void drawCheckbox(Painter painter, boolean selected) {

        final int x = button.x;
        final int y = button.y;
        final int w = button.w;
        final int h = button.h;

        if (selected) {
            painter.color(RES.CHECKBOX_SELECTED);
            drawShape(painter, x, y, w, h, 1.0f);

            painter.color(RES.ACCENT);
            painter.gravity(Gravity.CENTER);
            painter.icon().id(BaseIcon.CHECK);
            painter.icon().scale(0.5f);
            painter.icon().draw(x, y, w, h);
        } else {
            painter.color(RES.CHECKBOX_DEFAULT);
            drawShape(painter, x, y, w, h, 0.0f);
        }
    }

    /**
     * A positive `a` paints a fill inset by the difference of the two radii on every side, at an
     * alpha of at most 32. The outline is always drawn at full alpha afterwards, and alpha is
     * reset to 255 for later painting.
     */
    private static void drawShape(Painter painter, int x, int y, int w, int h, float a) {

        if (a > 0.0f) {
            final int p = VID.SWITCH_RADIUS - VID.SWITCH_RADIUS_FILL;
            final int d = 2 * p;

            painter.alpha((int) (a * 32));
            SID.SWITCH_FILL.draw(painter, x + p, y + p, w - d, h - d);
        }

        painter.alpha(255);
        SID.SWITCH.draw(painter, x, y, w, h);
    }
}
