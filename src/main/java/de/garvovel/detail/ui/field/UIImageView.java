/*
 * One gallery cell that draws a CImage thumbnail or a bare Bitmap, or a centered camera icon when
 * it holds neither and so acts as an add button. setup binds the content, recycle releases an
 * image's thumbnail and clears both fields, and updateBitmap retries a thumbnail that was missing
 * at setup. Drawing reuses one static Painter and two static Rects shared by every instance.
 */
package de.garvovel.detail.ui.field;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;

import de.garvovel.base.gui.layout.UI;
import de.garvovel.base.gui.widget.Base;
import de.garvovel.base.gui.widget.icon.prefab.BaseIcon;
import de.garvovel.base.gui.widget.paint.Painter;
import de.garvovel.base.sys.util.Util;
import de.garvovel.detail.context.image.CImage;
import de.garvovel.msm2.gui.layout.type.RES;
import de.garvovel.msm2.gui.layout.type.RID;
import de.garvovel.msm2.gui.layout.type.SID;

public class UIImageView extends View
{
    private CImage image;
    private Bitmap bitmap;

    //##############################################################################################
    // MARK: CREATION
    //##############################################################################################

    private UIImageView(Context context) { super(context); }

    public static UIImageView create(Base base)
    { return UI.setup(new UIImageView(base.activity()), RID.GALLERY_IMAGE); }

    /**
     * Binds a bitmap without an image, so getName returns null and recycle only drops the
     * reference.
     */
    public void setup(Bitmap bitmap)
    {
        this.image = null;
        this.bitmap = bitmap;
    }

    public UIImageView setup(CImage image)
    {
        this.image = image;
        // A null thumbnail is allowed here; updateBitmap fetches it again later.
        this.bitmap = image != null ? image.getThumbnail() : null;
        return this;
    }

    public UIImageView recycle()
    {
        // Only an image's thumbnail is released; a bitmap set through setup(Bitmap) is simply
        // dropped.
        if(image != null) { image.recycleThumbnail(); image = null; }
        bitmap = null;
        return this;
    }

    //##############################################################################################
    // MARK: GET
    //##############################################################################################

    public String getName() { return image != null ? image.getImageName() : null; }
    /**
     * A view is an image as soon as it holds either field, even before its thumbnail arrives; only
     * a view holding neither is the button.
     */
    public boolean isImage() { return image != null || bitmap != null; }
    public boolean isButton() { return !isImage(); }
    public CImage getImage() { return image; }

    public boolean hasBitmap() { return bitmap != null; }

    /**
     * Returns true only when an image's thumbnail is still missing after this try, telling the
     * caller to try again; views that already have a bitmap or have no image return false.
     */
    public boolean updateBitmap()
    {
        if(image != null && bitmap == null)
        {
            bitmap = image.getThumbnail();
            if(bitmap == null) { return true; }
            // Requests a redraw now that the thumbnail is present, through the helper named for
            // thread awareness.
            Util.threadAwareInvalidate(this);
        }

        return false;
    }

    //##############################################################################################
    // MARK: DRAW
    //##############################################################################################

    @Override
    public void setPressed(boolean pressed)
    {
        // Redraw only when the pressed state really changes, since the paint color follows the
        // drawable state.
        if(isPressed() != pressed)
        {
            super.setPressed(pressed);
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        final Painter pt = PAINTER;
        pt.setCanvas(canvas, false);
        // The color comes from the current drawable state, so a pressed view paints differently.
        pt.color(RES.GALLERY_BUTTON.color(getDrawableState()));

        // L, T, W and H describe the content box inside the padding; the icon, bitmap and both
        // stamps are all drawn into it.
        int L = getPaddingLeft();
        int T = getPaddingTop();
        int W = getWidth() - L - getPaddingRight();
        int H = getHeight() - T - getPaddingBottom();

        if(isButton())
        {
            pt.gravity(Gravity.CENTER);
            pt.icon().id(BaseIcon.CAMERA);
            pt.icon().scale(0.4f);
            pt.icon().draw(L, T, W, H);
        }
        else if(bitmap != null && !bitmap.isRecycled())
        {
            // The whole bitmap is stretched into the content box, e.g. a 200x100 thumbnail in a
            // 120x120 view with 10 padding maps to the rect from (10,10) to (110,110); a recycled
            // bitmap skips this branch.
            Rect src = SRC; src.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
            Rect dst = DST; dst.set(L, T, L + W, T + H);
            pt.draw(bitmap, src, dst);

            SID.DEFAULT_STAMP.draw(pt, L, T, W, H);
        }

        // Drawn for every view, on top of the icon or thumbnail.
        SID.DEFAULT.draw(pt, L, T, W, H);
    }

    private static final Painter PAINTER = new Painter();
    private static final Rect SRC = new Rect(), DST = new Rect();
}
