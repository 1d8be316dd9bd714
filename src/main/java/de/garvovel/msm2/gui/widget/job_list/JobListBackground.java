package de.garvovel.msm2.gui.widget.job_list;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.view.Gravity;

import de.garvovel.base.gui.layout.UI;
import de.garvovel.base.gui.layout.UIMath;
import de.garvovel.base.gui.layout.res.UIColorList;
import de.garvovel.base.gui.widget.icon.prefab.BaseIcon;
import de.garvovel.base.gui.widget.paint.Painter;
import de.garvovel.msm2.gui.layout.type.RES;
import de.garvovel.msm2.gui.layout.type.VID;

/**
 * Drawable for a job row. It draws an alternating background stripe, an optional coloured status
 * strip on the left, and either a checkbox in selection mode or a right chevron. State comes from
 * setup, the select-mode methods and the view's pressed state. The setters invalidate only when a
 * value actually changes. All instances share one static Painter, which is pointed at the current
 * canvas at the start of each draw.
 */
public class JobListBackground extends Drawable {
    
    /**
     * Shared by every instance, so colour, gravity and icon settings carry over between draws.
     * draw sets each of them before it uses them.
     */
    private static final Painter PAINTER = new Painter();
    private int index;
    private boolean pressed;
    private Status status;
    
    /**
     * Null means selection mode is off; otherwise the value records whether the row is checked.
     */
    private Mode mode;
    
    public boolean isSelectModeEnabled() {
        return mode != null;
    }
    
    public void enableSelectMode(boolean selected) {
        final Mode mode = (selected) ? Mode.CHECKED : Mode.UNCHECKED;
        if (this.mode != mode) {
            // invalidateSelf only requests a redraw, so calling it before the assignment still
            // draws the new mode.
            invalidateSelf();
            this.mode = mode;
        }
    }
    
    public void disableSelectMode() {
        if (mode != null) {
            invalidateSelf();
            mode = null;
        }
    }
    
    public void setup(Status status, int position) {
        // The position picks the even or odd stripe colour, so a recycled row that moves to a new
        // position is redrawn.
        if (this.status != status || index != position) {
            invalidateSelf();
            this.status = status;
            index = position;
        }
    }
    
    @Override
    public void draw(Canvas canvas) {
        // offsets
        final int offsetY = UI.scale(4);
        // params
        final int fullWidth = getBounds().width();
        // This is the bounds height minus both insets. For example, if UI.scale(4) gives 4, a
        // 100-pixel bound yields 92.
        final int fullHeight = getBounds().height() - (2 * offsetY);
        
        PAINTER.setCanvas(canvas);
        
        // draw background
        if (index % 2 == 0) {
            // Even positions use the even colour and odd positions the uneven colour; the pressed
            // colour overrides both.
            PAINTER.color(pressed ? RES.JOB_LIST_ITEM_PRESSED : RES.JOB_LIST_ITEM_EVEN);
        } else {
            PAINTER.color(pressed ? RES.JOB_LIST_ITEM_PRESSED : RES.JOB_LIST_ITEM_UNEVEN);
        }
        PAINTER.shape().rect(0, offsetY, fullWidth, fullHeight);
        
        // draw status
        final int statusWidth = UI.scale(32);
        // The status strip is 32 scaled units wide at the left edge and is drawn over the
        // background.
        if (status != null) {
            PAINTER.color(status.resID);
            PAINTER.shape().rect(0, offsetY, statusWidth, fullHeight);
        }
        
        // draw icon
        PAINTER.gravity(Gravity.CENTER);
        if (mode != null) {
            // choose checkbox icon
            if (mode == Mode.CHECKED) {
                PAINTER.icon().id(BaseIcon.CHECKBOX_SELECTED);
                PAINTER.color(RES.ACCENT_DARK);
            } else {
                PAINTER.icon().id(BaseIcon.CHECKBOX);
                PAINTER.color(RES.TEXT_LITE);
            }
            // calculate size
            final int IconPaddingVariable = VID.JOB_LIST_ITEM_PADDING_L_B;
            final int IconSizeModifier = UIMath.even(IconPaddingVariable, 0.36F);
            PAINTER.icon().size(IconSizeModifier);
            PAINTER.icon().draw(statusWidth, offsetY, IconPaddingVariable - statusWidth, fullHeight);
        } else {
            // Without selection mode, the chevron sits in an area as wide as the right padding at
            // the right edge, sized from that padding with a factor of 0.26.
            final int IconPaddingVariable = VID.JOB_LIST_ITEM_PADDING_R_A;
            final int IconSizeModifier = UIMath.even(IconPaddingVariable, 0.26F);
            
            PAINTER.color(RES.TEXT_LITE);
            PAINTER.icon().id(BaseIcon.CHEVRON_R);
            PAINTER.icon().size(IconSizeModifier);
            PAINTER.icon().draw(fullWidth - IconPaddingVariable, offsetY, IconPaddingVariable, fullHeight);
        }
    }
    
    @Override
    protected boolean onStateChange(int[] state) {
        final boolean wasPressed = UIColorList.isPressed(state);
        // Only the pressed flag is tracked. Returning true tells the framework the appearance
        // changed and needs a redraw.
        if (pressed != wasPressed) {
            pressed = wasPressed;
            return true;
        }
        return false;
    }
    
    @Override
    public void setAlpha(int alpha) {
        // not supported
    }
    
    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
    
    @Override
    public void setColorFilter(ColorFilter cf) {
        // not supported
    }
    
    @Override
    public boolean isStateful() {
        // Returning true makes the view pass its state set to onStateChange; without it the
        // pressed colour would never show.
        return true;
    }
    
    /**
     * Each status carries the colour resource used for the left strip.
     */
    public enum Status {
        SYNC_REQUIRED(RES.JOB_LIST_ITEM_SYNC_REQUIRED),
        IN_PROGRESS(RES.JOB_LIST_ITEM_IN_PROGRESS),
        NEW(RES.JOB_LIST_ITEM_IS_NEW);
        
        private final RES resID;
        
        Status(RES resID) {
            this.resID = resID;
        }
        
    }
    
    public enum Mode {
        UNCHECKED,
        CHECKED
    }
    
}
