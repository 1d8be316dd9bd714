/*
 * Handles clicks and long clicks on text fields by their configured source, starting a belvofen
 * scan, a barcode scan, voice input, or a phone dial or contact pick. onTextFieldClick decides
 * whether a plain click goes on past this class, and onTextSourceClick dispatches by source. The
 * barcode and contact paths set the field's value later, from their callbacks, and only when a
 * usable result arrives.
 */
package de.garvovel.detail.control;

import android.Manifest;
import android.content.Intent;
import android.provider.ContactsContract;

import de.garvovel.base.gui.activity.BaseActivity;
import de.garvovel.base.gui.control.Controller;
import de.garvovel.base.gui.widget.select.SelectPopup;
import de.garvovel.base.sys.util.Util;
import de.garvovel.detail.context.field.CText;
import de.garvovel.detail.ui.field.UIEditText;
import de.garvovel.detail.ui.field.UIText;
import de.garvovel.detail.ui.util.UIUtil;
import de.garvovel.feature.app.barcode.BarcodeController;
import de.garvovel.feature.app.barcode.BarcodeUtil;
import de.garvovel.feature.job.voice.VoiceController;
import de.garvovel.msm2.gui.activity.type.PopupOption;

public class UITextController {

	/**
	 * Option sets for the phone long-press menu; DELETE is offered only when the field already has
	 * a value.
	 */
	private static final PopupOption[] EDIT        = new PopupOption[] { PopupOption.EDIT };
	private static final PopupOption[] EDIT_DELETE = new PopupOption[] { PopupOption.EDIT, PopupOption.DELETE };

	public static boolean onTextFieldClick(UIText formField, CText.Source source) {

		// Phone sources are handled here and return false; every other source returns true without
		// any action.
		if (source == CText.Source.DIAL_PHONE || source == CText.Source.PICK_PHONE) {

			onTextSourceClick(formField, source);

			return false;
		}

		return true;
	}



	public static void onTextSourceClick(UIText formField, CText.Source source) {

		if (formField == null || source == null) {

			return;
		}

		switch (source) {

			case BELVOFEN:

				// Passing the field means only it is scanned, plus the group's gallery when it is
				// a reading.
				UIBelvofenController.INSTANCE.start(formField.group(), formField);

				break;

			case BARCODE:

				scanBarcode(formField);

				break;

			case DIAL_PHONE:

				dialPhoneNumber(formField);

				break;

			case PICK_PHONE:

				// A PICK_PHONE field that has a value is dialled; an empty one opens the contact
				// picker instead.
				if (formField.hasValue()) {

					dialPhoneNumber(formField);

				} else {

					pickPhoneNumber(formField);
				}

				break;

			case VOICE:

				VoiceController.start(formField);

				break;
		}
	}



	public static void onLongClick(UIText formField, CText.Source source) {

		if (formField == null || source != CText.Source.PICK_PHONE) {

			return;
		}

		// open context menu
		UITextController.showPopup(

			formField.getContext().name(),

			formField.hasValue()

			? EDIT_DELETE

			: EDIT,

			(entry, position) -> {

				// Any entry other than EDIT, which here can only be DELETE, clears the value.
				if (entry == PopupOption.EDIT) {

					pickPhoneNumber(formField);

				} else {

					formField.setValue(null);
				}
			}
		);
	}



	private static void scanBarcode(UIText formField) {

		BarcodeController.scan(

			formField.sourceFlags(),

			(barcodeFormat, data) -> {

				// prepare scan result for ui
				data = BarcodeUtil.prepareScanResult(barcodeFormat, data);

				// validate entry
				if (Util.valid(data)) {

					// Data that is not valid after preparation is dropped and the field is left
					// unchanged; edit fields receive valid data through setValueFromBarcode.
					if (formField instanceof UIEditText) {

						((UIEditText) formField).setValueFromBarcode(data);

					} else {

						formField.setValue(data);
					}
				}
			}
		);
	}



	private static void showPopup(String title, PopupOption[] options, SelectPopup.Listener l) {

		BaseActivity ac = Controller.getActivity();

		if (ac != null) {

			ac.windows.showPopup(title, options, l);
		}
	}



	private static void dialPhoneNumber(UIText formField) {

		UIUtil.dialPhoneNumber(Controller.getActivity(), formField.getContext().getValue());
	}



	private static void pickPhoneNumber(UIText formField) {

		// The contact picker starts only through performRestrictedTask with READ_CONTACTS, because
		// the phone number is then queried from the picked contact.
		Controller.performRestrictedTask(

			Manifest.permission.READ_CONTACTS,

			() -> {

				// create intent and start phone book
				Intent pick = new Intent(Intent.ACTION_PICK);
				pick.setDataAndType(ContactsContract.Contacts.CONTENT_URI, ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);

				Controller.requestResult(

					pick,

					(activity, result) -> {

						// A failed pick, or one that returns no data, leaves the field unchanged.
						if (result.isSuccessful() && result.data != null) {

							formField.setValue(UIUtil.queryPhoneNumber(activity, result.data.getData()));
						}
					}
				);
			}
		);
	}



}
