/*
 * Abstract base for text-like fields, generic over the text data type. The constructor only parses
 * the input source, so data stays null until a subclass calls apply. Until then the data accessors
 * below cannot be used. The value, placeholder, number and validator are all read from or written
 * to that data.
 */
package de.garvovel.detail.context.field;

import de.garvovel.base.gui.widget.icon.IconID;
import de.garvovel.base.sys.util.Logger;
import de.garvovel.base.sys.util.Util;
import de.garvovel.detail.context.CField;
import de.garvovel.detail.context.CSection;
import de.garvovel.detail.context.validate.CValidator;
import de.garvovel.detail.ui.UIType;
import de.garvovel.detail.ui.util.UIIcon;
import de.garvovel.msm2.work.data.MSMField;
import de.garvovel.msm2.work.data.data.util.MSMTextData;

public abstract class CText<DATA extends MSMTextData> extends CField {

	/**
	 * Input sources, each with the icon and icon scale used to show it.
	 */
	public enum Source {
		BARCODE(UIIcon.BARCODE, 0.64f),
		BELVOFEN(UIIcon.BELVOFEN, 0.58f),
		VOICE(UIIcon.VOICE, 0.64f),
		DIAL_PHONE(UIIcon.PHONE, 0.56f),
		PICK_PHONE(UIIcon.PHONE_PLUS, 0.56f);

		public static boolean editable(Source source) {
			// Phone sources are not edited as text; every other source, including null, is
			// editable.
			return source != DIAL_PHONE && source != PICK_PHONE;
		}

		public static boolean usesLongClickListener(Source source) {
			return source == PICK_PHONE;
		}

		/**
		 * Matches exact lowercase keys only; an unknown or invalid string gives null, so source
		 * may be null.
		 */
		static Source parse(String source) {
			Source result = null;
			if (Util.valid(source)) {
				switch (source) {
					case "barcode":
						result = BARCODE;
						break;
					case "belvofen":
						result = BELVOFEN;
						break;
					case "voice":
						result = VOICE;
						break;
					case "dial_phone":
						result = DIAL_PHONE;
						break;
					case "pick_phone":
						result = PICK_PHONE;
						break;
				}
			}
			return result;
		}

		public final IconID iconID;
		public final float iconScale;

		Source(IconID iconID, float iconScale) {
			this.iconID = iconID;
			this.iconScale = iconScale;
		}
	}
	
	public final Source source;
	
	protected DATA data;
	
	public CText(CSection section, MSMField field, UIType type) {
		super(section, field, type);
		this.source = Source.parse(field.getSource());
	}
	
	public void debugValidator() {
		// Only logs, and passes the current value to the validator's debug routine along with the
		// scenario.
		CValidator verify = getVerifier();
		if (verify != null) {
			String value = getValue();
			Logger.info(this, "debug edit-text validator ["+name()+"] with value ["+value+"]");
			verify.debug(scenario(), value);
		} else {
			Logger.info(this, "edit-text ["+name()+"] does not provide a validator");
		}
	}

	public String getPlaceholder() {
		return data.getPlaceholder();
	}
	
	public String getValue() {
		return data.getValue();
	}
	
	public boolean setValue(String value) {
		return data.setValue(value);
	}
	
	public Double getDouble() {
		return data.getNumber();
	}
	
	public CValidator getVerifier() {
		// The validator comes from the data and is looked up by this field's id.
		return data.getValidator(id());
	}
	
	public String getNote() {
		// The base version has no note.
		return null;
	}

	public void apply(DATA data) {
		super.apply(data);
		this.data = data;
	}

	@Override
	public boolean hasValue() {
		return Util.valid(data.getValue());
	}

}
