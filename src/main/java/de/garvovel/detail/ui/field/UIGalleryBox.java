/*
 * Read-only gallery field that lays the images of a CGallery out as a centred grid of square
 * thumbnails, or shows the placeholder text when there are none. The thumbnail views come from a
 * UIImageViewSet; onApplyContext builds the grid on its first call only, and onUpdateBackground
 * asks the set to refresh its bitmaps. Tapping a thumbnail opens that image through
 * UIGalleryController.
 */
package de.garvovel.detail.ui.field;

import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import de.garvovel.base.gui.layout.UI;
import de.garvovel.base.gui.widget.Base;
import de.garvovel.base.gui.widget.group.BaseLinearLayout;
import de.garvovel.base.sys.util.Util;
import de.garvovel.detail.context.CField;
import de.garvovel.detail.context.field.CGallery;
import de.garvovel.detail.control.UIGalleryController;
import de.garvovel.detail.ui.UIField;
import de.garvovel.detail.ui.UISection;
import de.garvovel.detail.ui.util.UIUtil;
import de.garvovel.msm2.gui.layout.DetailLayout;
import de.garvovel.msm2.gui.layout.type.RID;
import de.garvovel.msm2.gui.layout.type.TID;
import de.garvovel.msm2.gui.layout.type.VID;

import java.util.List;

public class UIGalleryBox extends UIField implements View.OnClickListener
{
	private final UIImageViewSet set;

	private LinearLayout layout;
	/**
	 * Set on the first onApplyContext; the grid is never rebuilt afterwards, so later context
	 * changes are not reflected.
	 */
	private boolean loaded;

	// # ###########################################################
	// # [ CONSTRUCTOR ]
	// # ###########################################################

	public UIGalleryBox(UISection section, CField context)
	{
		super(section, context);
		this.set = new UIImageViewSet();
	}

	// # ###########################################################
	// # [ METHODS ]
	// # ###########################################################

	public UIImageViewSet getImageViewSet()
	{
		return set;
	}

	// # ###########################################################
	// # [ LISTENER ]
	// # ###########################################################

	@Override
	public void onClick(View view)
	{
		/* Item */

		if (view instanceof UIImageView)
		{
			UIImageView item = (UIImageView) view;
			UIGalleryController.onViewImage(item.getImage());
		}
	}

	// # ###########################################################
	// # [ IMPLEMENTATION ]
	// # ###########################################################

	@Override
	public CGallery getContext()
	{
		return (CGallery) super.getContext();
	}

	// # ###########################################################
	// # [ ANDROID ]
	// # ###########################################################

	@Override
	protected void onCreate(Base base)
	{
		layout = base.vertical(RID.UI_ITEM_LAYOUT);
		layout.setBackground(UIUtil.statelessBackground());
		setContentView(layout);
	}

	@Override
	protected void onApplyContext()
	{
		if (loaded) return;
		loaded = true;

		/* Access */

		CGallery context = getContext();
		if (context.getSize() > 0)
		{
			UI.padding(layout, VID.GALLERY_IMAGE_PADDING);
			set.update(base(), context.getImages(), false);
			List<UIImageView> views = set.getViews();
			int max = DetailLayout.calculateMaxHorizontalGalleryImages();
			// Ceiling division: e.g. 7 views with 3 per row gives (7 + 2) / 3 = 3 rows, the last
			// holding one image.
			int rows = (views.size() + max - 1) / max;
			int size = DetailLayout.calculateGalleryImageSize();
			int image = 0;

			for (int row = 0; row < rows; row++)
			{
				BaseLinearLayout line = base().horizontal(UI.WRAP);
				UI.gravity(line, Gravity.CENTER_HORIZONTAL);

				// Runs max times per row but adds only while views remain, so the last row can be
				// shorter; its gravity keeps it centred.
				for (int col = 0; col < max; col++)
				{
					if (image < views.size())
					{
						UIImageView view = views.get(image);
						UI.padding(view, VID.GALLERY_IMAGE_PADDING);
						// Every thumbnail gets the same square size, whatever the image's shape.
						UI.resize(view, size, size);
						view.setOnClickListener(this);
						line.addView(view);
						image++;
					}
				}

				layout.addView(line);
			}
		}
		else if (Util.valid(context.getPlaceholder()))
		{
			// Placeholder text only when there are no images and it is valid; otherwise the box
			// stays empty.
			layout.addView(base().text(UI.MATCH_WRAP,
					TID.DETAIL_BUTTON_TITLE, context.getPlaceholder()));

		}
	}

	@Override
	protected void onUpdateBackground()
	{
		set.updateBitmaps();
	}
}
