/*
 * Extends an item background with a colored status strip along its left edge. setStatus stores the
 * status and requests a redraw. draw paints the base item, then a full-height strip
 * VID.DETAIL_ITEM_STATUS_W wide in the status color whenever CField.Status.visible accepts the
 * status.
 */
package de.garvovel.detail.ui.util;

import android.graphics.Canvas;

import de.garvovel.base.gui.layout.res.UIDrawable;
import de.garvovel.base.gui.layout.res.UIR;
import de.garvovel.base.gui.widget.drawable.ItemDrawable;
import de.garvovel.detail.context.CField;
import de.garvovel.msm2.gui.layout.type.VID;

public class UIStatusDrawable extends ItemDrawable
{
    private CField.Status status;

    public UIStatusDrawable(UIR res) {
        super(res);
    }

    public static int getStatusWidth() { return VID.DETAIL_ITEM_STATUS_W; }

    public void setStatus(CField.Status status) {
        if (this.status != status) {
            // A change between two statuses that are both invisible skips the redraw.
            if (CField.Status.visible(this.status) || CField.Status.visible(status)) {
                invalidateSelf();
            }

            this.status = status;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        if (CField.Status.visible(status)) {
            int w = getStatusWidth();
            int h = getBounds().height();

            PAINT.setColor(status.resID.color());
            canvas.drawRect(0, 0, w, h, PAINT);
        }
    }

    @Override
    protected UIDrawable copy() {
        // The copy uses the same res but starts without a status.
        return new UIStatusDrawable(res);
    }
}
