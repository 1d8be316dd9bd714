/*
 * Editable gallery field that wraps a UIGalleryView in a horizontal row, or in summary mode with
 * no images shows a fixed no-images label instead. insertImage and removeImage change the CGallery
 * and, only on success, notify, refresh the status and reapply the context, which pushes the image
 * list and the add flag into the view. Add-button clicks and per-image popup actions go to
 * UIGalleryController. updateStatus shifts the gallery right by the status width while a status
 * marker is visible.
 */
package de.garvovel.detail.ui.field;

import android.graphics.Bitmap;
import android.widget.TextView;

import de.garvovel.base.gui.layout.UI;
import de.garvovel.base.gui.widget.Base;
import de.garvovel.base.gui.widget.group.BaseLinearLayout;
import de.garvovel.detail.context.CField;
import de.garvovel.detail.context.field.CGallery;
import de.garvovel.detail.control.UIGalleryController;
import de.garvovel.detail.ui.UIField;
import de.garvovel.detail.ui.UISection;
import de.garvovel.detail.ui.util.UIStatusDrawable;
import de.garvovel.detail.ui.util.UIUtil;
import de.garvovel.msm2.R;
import de.garvovel.msm2.gui.activity.type.PopupOption;
import de.garvovel.msm2.gui.layout.type.RID;
import de.garvovel.msm2.gui.layout.type.TID;
import de.garvovel.msm2.util.file.MSMJobFile;
import de.garvovel.msm2.work.data.data.util.MSMGalleryImage;

public class UIGalleryList extends UIField implements UIGalleryView.Listener
{
	/**
	 * Popup actions per image; the variant with EDIT is chosen when the context allows renaming.
	 */
	private static final PopupOption[] VIEW_DELETE = new PopupOption[] {
			PopupOption.VIEW, PopupOption.DELETE };
	private static final PopupOption[] VIEW_EDIT_DELETE = new PopupOption[] {
			PopupOption.VIEW, PopupOption.EDIT, PopupOption.DELETE };

	// # ###########################################################
	// # [ FIELDS ]
	// # ###########################################################

	private final CGallery context;

	private UIGalleryView view;
	/**
	 * Last applied status visibility, so margins are touched only when it flips.
	 */
	private boolean statusVisible;

	// # ###########################################################
	// # [ CONSTRUCTOR ]
	// # ###########################################################

	public UIGalleryList(UISection section, CField context)
	{
		super(section, context);
		this.context = (CGallery) context;
	}

	// # ###########################################################
	// # [ METHODS ]
	// # ###########################################################

	public UIImageViewSet getImageViewSet()
	{
		// Needs the gallery view, which is null when onCreate chose the summary label.
		return view.getSet();
	}

	public void performCameraButtonClick()
	{
		// Same controller entry as the gallery button, but with the flag true instead of false.
		UIGalleryController.onAddImage(this, true);
	}

	// # ###########################################################
	// # [ INTERACT ]
	// # ###########################################################

	public boolean insertImage(MSMJobFile file, String name, Bitmap bitmap)
	{
		if (context.insert(file, name, bitmap))
		{
			notifyContextChanged();
			updateStatus();
			// The context changes first, then status, then the view is refreshed from the new
			// image list.
			applyContext();
			return true;
		}

		return false;
	}

	public boolean removeImage(MSMGalleryImage image)
	{
		if (context.remove(image))
		{
			notifyContextChanged();
			updateStatus();
			applyContext();
			return true;
		}

		return false;
	}

	// # ###########################################################
	// # [ IMPLEMENTATION ]
	// # ###########################################################

	@Override
	public CGallery getContext()
	{
		return context;
	}

	@Override
	public void updateStatus()
	{
		super.updateStatus();
		// Before onCreate, or when only the summary label exists, just the base status update
		// runs.
		if (view == null) return;

		boolean visible = CField.Status.visible(getDrawableStatus());
		if (statusVisible != visible)
		{
			statusVisible = visible;

			if (visible)
			{
				// Makes room for the status marker at the left edge; hiding it restores zero
				// margins.
				UI.margin(view, UIStatusDrawable.getStatusWidth(), 0, 0, 0);
			}
			else
			{
				UI.margin(view, 0, 0, 0, 0);
			}
		}
	}

	// # ###########################################################
	// # [ LISTENER ]
	// # ###########################################################

	@Override
	public void onGalleryButtonClick()
	{
		UIGalleryController.onAddImage(this, false);
	}

	@Override
	public void onGalleryAction(UIImageView view, PopupOption action)
	{
		// Any action other than VIEW, EDIT or DELETE is ignored.
		switch (action)
		{
			case VIEW:
			{
				UIGalleryController.onViewImage(view.getImage());
				break;
			}

			case EDIT:
			{
				UIGalleryController.onEditImage(this, view.getImage());
				break;
			}

			case DELETE:
			{
				UIGalleryController.onDeleteImage(this, view.getImage());
				break;
			}

			default:
			{
				break;
			}
		}
	}

	// # ###########################################################
	// # [ ANDROID ]
	// # ###########################################################

	@Override
	protected void onCreate(Base base)
	{
		BaseLinearLayout line = base.horizontal(RID.UI_ITEM_LAYOUT);
		line.setBackground(UIUtil.statelessBackground());
		setContentView(line);
		CGallery context = this.context;

		// Decided once at creation: a summary with no images at that moment gets a static label
		// and never a gallery view.
		if (isSummary() && context.getSize() == 0)
		{
			TextView label = base.text(UI.MATCH_WRAP,
					TID.DETAIL_BUTTON_TITLE, R.string.no_gallery_images);
			UI.weight(label, 1f);
			line.addView(label);
		}
		else
		{
			view = UIGalleryView.create(base, UI.MATCH_WRAP, getGalleryActions());
			view.setListener(this);
			UI.weight(view, 1f);
			line.addView(view);
		}
	}

	@Override
	protected void onApplyContext()
	{
		if (view != null)
		{
			// The add tile is hidden in summary mode or when the context disallows adding.
			boolean add = !isSummary() && context.canAddImage();
			view.update(context.getImages(), add);
		}
	}

	@Override
	protected void onUpdateBackground()
	{
		if (view != null) view.updateBitmaps();
	}

	private PopupOption[] getGalleryActions()
	{
		// Summary mode gives the view no popup actions.
		if (isSummary()) return null;
		return context.canEditName() ? VIEW_EDIT_DELETE : VIEW_DELETE;
	}
}
