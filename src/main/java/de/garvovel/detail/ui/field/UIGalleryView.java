/*
 * Shows a horizontally scrolling row of image thumbnails, optionally followed by an add button,
 * whose views come from a UIImageViewSet. update hands the image list to the set, which reuses or
 * creates the views, and each returned view is attached to the inner row with spacing and with
 * this gallery as its click listener. Clicking a thumbnail that already has a bitmap stores it in
 * focus and opens a popup of the options; the chosen entry is then reported together with that
 * view through the Listener. Clicking the button view reports a button click instead, and no click
 * has any effect until a listener is set.
 */
package de.garvovel.detail.ui.field;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.garvovel.base.gui.layout.UI;
import de.garvovel.base.gui.layout.type.UIRect;
import de.garvovel.base.gui.widget.Base;
import de.garvovel.base.gui.widget.group.BaseHorizontalScrollView;
import de.garvovel.base.gui.widget.select.SelectEntry;
import de.garvovel.base.gui.widget.select.SelectPopup;
import de.garvovel.detail.context.image.CImage;
import de.garvovel.msm2.gui.activity.type.PopupOption;
import de.garvovel.msm2.gui.layout.type.RID;
import de.garvovel.msm2.gui.layout.type.VID;

import java.util.List;

public class UIGalleryView extends LinearLayout implements
        View.OnClickListener, SelectPopup.Listener
{
    private final Base base;
    private final LinearLayout inner;
    private final boolean usePadding;
    /**
     * Popup entries offered for a clicked thumbnail; null for galleries made by the
     * single-argument create.
     */
    private final PopupOption[] options;

    private final UIImageViewSet set = new UIImageViewSet();
    private Listener listener;
    /**
     * Thumbnail whose popup was last opened; set on click and read when an entry is chosen, and it
     * is not cleared afterwards.
     */
    private UIImageView focus;
    private TextView info;

    //##############################################################################################
    // MARK: CREATION
    //##############################################################################################

    private UIGalleryView(Base base, PopupOption[] options, boolean usePadding)
    {
        super(base.activity());
        setOrientation(HORIZONTAL);

        this.base = base;
        this.usePadding = usePadding;
        this.options = options;

        // The outer layout holds only this scroll view, which holds inner, which holds the
        // thumbnails.
        BaseHorizontalScrollView scroll = base.horizontalScroll(UI.WRAP_MATCH);
        addView(scroll);

        // Only galleries made with a rect and options get this vertical padding.
        if(usePadding)
        {
            int padding = VID.GALLERY_IMAGE_PADDING;
            scroll.setPadding(0, padding, 0, padding);
        }

        this.inner = base.horizontal(UI.WRAP_MATCH);
        scroll.addView(inner);
    }

    /**
     * Unpadded gallery without popup options, sized by the gallery resource id.
     */
    public static UIGalleryView create(Base base)
    {
        UIGalleryView view = new UIGalleryView(base, null, false);
        return UI.setup(view, RID.GALLERY_VIEW);
    }

    /**
     * Padded gallery placed in the given rect whose thumbnails open a popup with these options.
     */
    public static UIGalleryView create(Base base, UIRect rect, PopupOption[] options)
    {
        UIGalleryView view = new UIGalleryView(base, options, true);
        return UI.setup(view, rect);
    }

    public UIImageViewSet getSet() { return set; }
    public void setListener(Listener listener) { this.listener = listener; }

    /**
     * Through the set, recycles every active view and removes it from inner.
     */
    public void recycle() { set.recycle(); }

    //##############################################################################################
    // MARK: SET IMAGES
    //##############################################################################################

    public <IMAGE extends CImage> void update(List<IMAGE> images, boolean addButton)
    {
        if(info != null)
        {
            removeView(info);
            info = null;
        }

        // set.update removes the previous views from their parent before it returns the new list,
        // so adding them again here does not produce duplicate children.
        set.update(base, images, addButton);
        for(UIImageView view : set.getViews()) { add(view); }
    }

    public void updateBitmaps() { set.updateBitmaps(); }

    @Override
    public void onClick(View view)
    {
        if(listener != null && view instanceof UIImageView)
        {
            UIImageView v = (UIImageView) view;
            // An image whose thumbnail has not loaded yet counts as neither case, so the click is
            // ignored.
            if(v.isImage() && v.hasBitmap())
            {
                focus = v;
                base.activity().windows.showPopup(v.getName(), options, this);
            }
            else if(v.isButton()) { listener.onGalleryButtonClick(); }
        }
    }

    @Override
    public void onEntrySelected(SelectEntry entry, int index)
    {
        // Both checks are needed because a selection arriving without a listener or before any
        // thumbnail click is dropped.
        if(listener != null && focus != null)
            listener.onGalleryAction(focus, (PopupOption) entry);
    }

    //##############################################################################################
    // MARK: SUB
    //##############################################################################################

    private void add(UIImageView view)
    {
        // Every view, image or button, routes its clicks to onClick above.
        view.setOnClickListener(this);

        // Margins between views; padded galleries also get an outer margin on the first view.

        int margin = VID.GALLERY_IMAGE_X;
        // With padding the first view gets the margin on both sides and later views only on the
        // right, e.g. three views give margin v1 margin v2 margin v3 margin; without padding each
        // view after the first gets only a left margin, so space appears only between views.
        if(usePadding)
        {
            if(inner.getChildCount() == 0) { UI.margin(view, margin, -1, margin, -1); }
            else { UI.margin(view, 0, -1, margin, -1); }
        }
        else if(inner.getChildCount() > 0) { UI.margin(view, margin, -1, 0, -1); }

        inner.addView(view);
    }

    //##############################################################################################
    // MARK: LISTENER
    //##############################################################################################

    public interface Listener
    {
        /**
         * Called when the add button view, which holds no image, is clicked.
         */
        void onGalleryButtonClick();
        /**
         * Called with the focused thumbnail and the popup entry chosen for it.
         */
        void onGalleryAction(UIImageView view, PopupOption action);
    }
}
