/*
 * Handles extension list actions. Opening or adding an item pushes that item's sub-scenario onto
 * the session. Adding and deleting both mark the session for saving, and deleting needs user
 * confirmation.
 */
package de.garvovel.detail.control;

import de.garvovel.detail.context.field.CExtItem;
import de.garvovel.detail.context.field.CExtList;
import de.garvovel.detail.ui.UISession;
import de.garvovel.detail.ui.field.UIExtItem;
import de.garvovel.detail.ui.field.UIExtList;
import de.garvovel.feature.job_list.catalog.CatalogController;
import de.garvovel.feature.job_list.catalog.CatalogDialog;
import de.garvovel.feature.job_list.catalog.CatalogItem;
import de.garvovel.msm2.R;
import de.garvovel.msm2.gui.dialog.MSMAlert;

public final class UIListController {
	public static void onListItemClick(UIExtItem item) {
		UISession.push(item.getContextItem().getSubScenario());
	}

	public static void onAddListItem(UIExtList field) {
		CExtList list = field.getContext();

		if (!list.hasTemplate()) {
			return;
		}

		// When a template takes a gas device source, the catalog picks the device; creating a new
		// device adds an item with no catalog source.
		if (list.hasTemplateWithGasDeviceSource()) {
			CatalogController.show(new CatalogDialog.Listener() {
				@Override
				public void onCreateNewDevice() {
					appendItem(field, null);
				}

				@Override
				public void onCatalogDeviceSelected(CatalogItem item) {
					appendItem(field, item);
				}
			}, true, field.getContext().hasTemplateWithGasDeviceGallery());
		} else {
			appendItem(field, null);
		}		
	}

	private static void appendItem(UIExtList field, CatalogItem source) {
		// A null item from appendItem means nothing was added, so there is no push and no save.
		CExtItem item = field.appendItem(source);

		if (item != null) {
			UISession.push(item.getSubScenario());
			UISession.saveInvalidated();
		}
	}

	public static void onDeleteListItem(UIExtList field, UIExtItem item) {
		if (field == null || item == null) {
			return;
		}

		MSMAlert.showRequest(R.string.option_delete_item,
				R.string.job_delete_item_text,
				(dialog, action) -> {
					// Removal and save run only on confirm; cancelling leaves the list untouched.
					if (action.confirm) {
						field.removeItem(item);
						UISession.saveInvalidated();
					}
				});
	}
}
