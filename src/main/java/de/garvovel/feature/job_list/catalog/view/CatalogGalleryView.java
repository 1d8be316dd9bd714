/*
 * Shows the pictures held in CatalogContext.INSTANCE.images as centered rows of fixed-size images,
 * with a placeholder text when there are none. onCreate stacks the row container and the info text
 * in one weighted frame and places two buttons under it. update refreshes a lazily created
 * UIImageViewSet, hides and empties every row, then refills rows left to right, reusing old row
 * layouts before adding new ones. reset clears the shared images and recycles the set, so later
 * updates start from an empty gallery.
 */
package de.garvovel.feature.job_list.catalog.view;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.garvovel.base.gui.layout.UI;
import de.garvovel.base.gui.widget.Layer;
import de.garvovel.base.gui.widget.group.BaseFrameLayout;
import de.garvovel.base.gui.widget.group.BaseLinearLayout;
import de.garvovel.detail.ui.field.UIImageView;
import de.garvovel.detail.ui.field.UIImageViewSet;
import de.garvovel.feature.job_list.catalog.CatalogContext;
import de.garvovel.feature.job_list.catalog.CatalogController;
import de.garvovel.feature.job_list.catalog.CatalogDialog;
import de.garvovel.msm2.R;
import de.garvovel.msm2.gui.layout.type.RID;
import de.garvovel.msm2.gui.layout.type.TID;
import de.garvovel.msm2.gui.layout.type.VID;

public class CatalogGalleryView extends CatalogDialog.SubView {
    private LinearLayout vertical;
    private TextView info;

    /**
     * Created on the first update and then reused; null until then.
     */
    private UIImageViewSet set;

    public CatalogGalleryView(CatalogDialog dialog) {
        super(dialog);
    }

    /**
     * Starts taking a new picture.
     */
    public void performButtonClick() {
        CatalogController.takePicture(true);
    }

    public int getImageCount() {
        // Reports 0 before the first update has created the set.
        return (set != null) ? set.getViews().size() : 0;
    }

    public void reset() {
        if (hasLayout()) {
            // The shared image list is cleared before the set is recycled and the rows emptied, so
            // the info text is the only thing left visible.
            CatalogContext.INSTANCE.clearImages();
            if (set != null) set.recycle();
            resetLayout();
            info.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void update() {
        if (hasLayout()) {
            if (set == null) set = new UIImageViewSet();
            set.update(this, CatalogContext.INSTANCE.images, false);

            resetLayout();
            if (set.getViews().isEmpty()) {
                info.setVisibility(View.VISIBLE);
            } else {
                info.setVisibility(View.GONE);
                int imageSize = VID.GALLERY_IMAGE_SIZE;
                int margin = UI.scale(14);
                int paddings = layout().getPaddingLeft() * 2;
                int width = parent.layout().getWidth() - paddings;
                // Images per row: with width 1000, size 200 and margin 14, (1000 + 14) / (200 +
                // 14) = 4. If the width fits no image, row is 0 and every image gets a new row.
                int row = (width + margin) / (imageSize + margin);
                for (UIImageView view : set.getViews()) {
                    LinearLayout linear = acquireHorizontalLayout(row, margin);
                    // Every image except a row's first gets a left margin, so gaps sit only
                    // between images.
                    if (linear.getChildCount() > 0) UI.margin(view, margin, -1, -1, -1);
                    linear.addView(view);
                }
            }
        }
    }

    @Override
    protected void onCreate() {
        setLayout(Layer.Type.VERTICAL, UI.MATCH);
        int padding = UI.scale(48);
        int margin = VID.WINDOW_BUTTON_MARGIN_BOTTOM;
        int bottom = UI.isWVGA() ? padding : margin;
        layout().setPadding(padding, 0, padding, bottom);
        layout().setBackgroundColor(Color.WHITE);

        BaseFrameLayout frame = frame(UI.MATCH);
        UI.weight(frame, 1F);
        addView(frame);

        TextView back = text(RID.WINDOW_BUTTON, TID.ACCENT_BUTTON, R.string.catalog_new_picture);
        back.setOnClickListener(v -> CatalogController.takePicture(false));
        addView(back);

        TextView next = text(RID.WINDOW_BUTTON, TID.ACCENT_BUTTON, R.string.catalog_back);
        next.setOnClickListener(v -> getDialog().performBackButtonClick());
        UI.margin(next, -1, UI.scale(86));
        addView(next);

        vertical = vertical(UI.MATCH_WRAP);
        UI.gravity(vertical, Gravity.CENTER_VERTICAL);
        frame.addView(vertical);

        info = text(UI.MATCH_WRAP, TID.WINDOW_INFO);
        info.setText(R.string.catalog_empty_gallery);
        UI.gravity(info, Gravity.CENTER_VERTICAL);
        frame.addView(info);
    }

    private LinearLayout acquireHorizontalLayout(int row, int margin) {
        // resetLayout hides the container and its rows; rows reused here are shown again.
        if (vertical.getVisibility() != View.VISIBLE) vertical.setVisibility(View.VISIBLE);
        for (int i = 0; i < vertical.getChildCount(); i++) {
            LinearLayout temp = (LinearLayout) vertical.getChildAt(i);
            if (temp.getVisibility() != View.VISIBLE) temp.setVisibility(View.VISIBLE);
            // Rows fill in order, and a new row is added only once every existing row holds row
            // images.
            if (temp.getChildCount() < row) return temp;
        }
        BaseLinearLayout linear = horizontal(UI.WRAP);
        UI.gravity(linear, Gravity.CENTER_HORIZONTAL);
        // The top margin separates a new row from the one above; the first row gets none.
        if (vertical.getChildCount() > 0) UI.margin(linear, -1, margin, -1, -1);
        vertical.addView(linear);
        return linear;
    }

    /**
     * Row layouts stay as children, emptied and hidden, so later updates reuse them instead of
     * creating new ones.
     */
    private void resetLayout() {
        if (vertical != null) {
            vertical.setVisibility(View.GONE);
            for (int i = 0; i < vertical.getChildCount(); i++) {
                LinearLayout temp = (LinearLayout) vertical.getChildAt(i);
                temp.setVisibility(View.GONE);
                temp.removeAllViews();
            }
        }
    }
}
