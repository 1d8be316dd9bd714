/*
 * Defines the app's text styles as UIText constants, each pairing a font from FID, a size from
 * VID, a primary color and an optional secondary color from RES, and an Android Gravity alignment.
 * Every constant is built through the two create helpers, which differ only in whether a secondary
 * color is given; the shorter form passes null. Interface fields are initialized in declaration
 * order on first access, so each style is constructed once and then shared, and reading any of
 * them first initializes VID and its scaled sizes.
 */
package de.garvovel.msm2.gui.layout.type;

import android.view.Gravity;

import de.garvovel.base.gui.layout.res.UIR;
import de.garvovel.base.gui.layout.type.UIText;

//UITexts

public interface TID {

	/*
	 * Standard Text types
	 */

	UIText TITLE = create(FID.REGULAR, VID.TEXT_42, RES.TEXT_DARK, RES.TEXT_LITE, Gravity.START | Gravity.CENTER_VERTICAL);
	/**
	 * LABEL has the same arguments as TITLE and POPUP_ENTRY, yet each create call builds its own
	 * UIText, so the three are distinct objects rather than aliases.
	 */
	UIText LABEL = create(FID.REGULAR, VID.TEXT_42, RES.TEXT_DARK, RES.TEXT_LITE, Gravity.START | Gravity.CENTER_VERTICAL);
	UIText LABEL_BUTTON = create(FID.REGULAR, VID.TEXT_42, RES.LABEL_BUTTON, RES.TEXT_LITE, Gravity.START | Gravity.CENTER_VERTICAL);
	/**
	 * LABEL_INFO uses the four-argument form with RES.LABEL_HINT as its primary color, so it has
	 * no secondary color; LABEL_BUTTON above keeps RES.TEXT_LITE as its secondary.
	 */
	UIText LABEL_INFO = create(FID.REGULAR, VID.TEXT_36, RES.LABEL_HINT, Gravity.START | Gravity.CENTER_VERTICAL);
	/**
	 * Gravity.CENTER centers on both axes, whereas the START | CENTER_VERTICAL combinations above
	 * align to the layout-direction start edge and center only vertically.
	 */
	UIText BUTTON = create(FID.MEDIUM, VID.TEXT_44, RES.LABEL_BUTTON, RES.TEXT_LITE, Gravity.CENTER);
	UIText POPUP_TITLE = create(FID.MEDIUM, VID.TEXT_40, RES.POPUP_TITLE, Gravity.START | Gravity.TOP);
	UIText POPUP_ENTRY = create(FID.REGULAR, VID.TEXT_42, RES.TEXT_DARK, RES.TEXT_LITE, Gravity.START | Gravity.CENTER_VERTICAL);
	UIText ACCENT_BUTTON = create(FID.MEDIUM, VID.TEXT_44, RES.ACCENT_BUTTON_TEXT, Gravity.CENTER);
	UIText NAV_BUTTON = create(FID.MEDIUM, VID.TEXT_42, RES.ACCENT_DARK, Gravity.CENTER);
	/**
	 * The CONSOLE font is shared only with BELVOFEN_INFO.
	 */
	UIText CODE_PREVIEW = create(FID.CONSOLE, VID.TEXT_36, RES.WHITE, Gravity.START | Gravity.TOP);
	UIText LABEL_ACTION = create(FID.MEDIUM, VID.TEXT_44, RES.NEUTRAL, Gravity.CENTER);
	/**
	 * addFlag is applied to the created style and its result is what gets stored; flag value 2 is
	 * also given to JOB_SYNC below.
	 */
	UIText BAR_TITLE = create(FID.REGULAR, VID.TEXT_56, RES.BAR_TEXT, RES.BAR_HINT, Gravity.START | Gravity.CENTER_VERTICAL)
			.addFlag((byte) 2);

	/*
	 * MSM2 Text types
	 */

	UIText WINDOW_TITLE = create(FID.MEDIUM, VID.TEXT_44, RES.TEXT_DARK, Gravity.CENTER);
	UIText WINDOW_INFO = create(FID.REGULAR, VID.TEXT_44, RES.TEXT_MEDIUM, Gravity.CENTER);
	UIText WINDOW_TEXT = create(FID.REGULAR, VID.TEXT_44, RES.TEXT_DARK, Gravity.START | Gravity.CENTER_VERTICAL);
	UIText DATE_PLANNER_SLOT = create(FID.REGULAR, VID.TEXT_40, RES.TEXT_DARK, Gravity.START | Gravity.TOP);
	UIText WINDOW_LABEL_TITLE = create(FID.REGULAR, VID.TEXT_48, RES.TEXT_DARK,
			Gravity.START | Gravity.TOP);
	UIText WINDOW_LABEL_INPUT = create(FID.REGULAR, VID.TEXT_48, RES.LABEL_TEXT, RES.LABEL_HINT,
			Gravity.START | Gravity.CENTER_VERTICAL);
	UIText DETAIL_DEBUG = create(FID.REGULAR, VID.TEXT_32, RES.TEXT_DARK, Gravity.START | Gravity.CENTER_VERTICAL);
	UIText DETAIL_PAGE_TITLE = create(FID.REGULAR, VID.TEXT_52, RES.TEXT_DARK, Gravity.CENTER);
	UIText DETAIL_GROUP_TITLE = create(FID.REGULAR, VID.TEXT_44, RES.TEXT_DARK,
			Gravity.START | Gravity.BOTTOM);
	UIText DETAIL_INFO_TEXT = create(FID.REGULAR, VID.TEXT_44, RES.TEXT_DARK,
			Gravity.START | Gravity.TOP);
	UIText DETAIL_BUTTON_TITLE = create(FID.MEDIUM, VID.TEXT_44, RES.UI_BUTTON_TEXT, Gravity.CENTER);
	UIText DETAIL_SWITCH = create(FID.REGULAR, VID.TEXT_44, RES.TEXT_DARK, Gravity.CENTER);
	UIText DETAIL_RADIO = create(FID.REGULAR, VID.TEXT_44, RES.TEXT_DARK, Gravity.START | Gravity.CENTER_VERTICAL);
	UIText DETAIL_LIST_TITLE = create(FID.REGULAR, VID.TEXT_44, RES.TEXT_DARK, Gravity.START | Gravity.CENTER_VERTICAL);
	UIText DETAIL_LIST_SUBTITLE = create(FID.REGULAR, VID.TEXT_40, RES.TEXT_LITE, Gravity.START | Gravity.CENTER_VERTICAL);
	UIText DETAIL_LIST_PLACEHOLDER = create(FID.REGULAR, VID.TEXT_44, RES.TEXT_LITE, Gravity.CENTER);
	UIText DETAIL_TABLE_COLUMN = create(FID.MEDIUM, VID.TEXT_40, RES.TEXT_DARK, Gravity.CENTER);
	UIText DETAIL_TABLE_CELL = create(FID.REGULAR, VID.TEXT_40, RES.TEXT_DARK, Gravity.CENTER);
	UIText UI_BAR_TITLE = create(FID.REGULAR, VID.TEXT_52, RES.BAR_TEXT, Gravity.CENTER);
	/**
	 * Gravity.END aligns to the end edge, which Android resolves to the right in left-to-right
	 * layouts and to the left in right-to-left ones; UI_ITEM_TITLE uses END the same way.
	 */
	UIText UI_EXPANDED_EDIT = create(FID.REGULAR, VID.TEXT_52, RES.ACCENT, Gravity.END | Gravity.CENTER_VERTICAL);
	UIText UI_EXPANDED_COMMENT = create(FID.REGULAR, VID.TEXT_48, RES.TEXT_MEDIUM, RES.TEXT_LITE,
			Gravity.START | Gravity.TOP);
	UIText UI_ITEM_TITLE = create(FID.REGULAR, VID.TEXT_44, RES.TEXT_LITE, Gravity.END | Gravity.CENTER_VERTICAL);
	UIText UI_ITEM_VALUE = create(FID.REGULAR, VID.TEXT_44, RES.TEXT_DARK, RES.TEXT_LITE,
			Gravity.START | Gravity.TOP);
	UIText DIALOG_TITLE = create(FID.MEDIUM, VID.TEXT_44, RES.DIALOG_TITLE, Gravity.CENTER);
	UIText DIALOG_TEXT = create(FID.REGULAR, VID.TEXT_42, RES.DIALOG_TEXT, Gravity.START | Gravity.TOP);
	UIText DIALOG_BUTTON = create(FID.MEDIUM, VID.TEXT_42, RES.DIALOG_BUTTON, Gravity.CENTER);
	UIText DIALOG_RADIO_OPTION = create(FID.REGULAR, VID.TEXT_44, RES.TEXT_DARK, Gravity.START | Gravity.CENTER_VERTICAL);
	UIText DIALOG_LABEL_INPUT = create(FID.REGULAR, VID.TEXT_42, RES.DIALOG_INPUT, Gravity.START | Gravity.CENTER_VERTICAL);
	UIText DIALOG_INTENT_TEXT = create(FID.REGULAR, VID.TEXT_48, RES.DIALOG_TEXT, Gravity.START | Gravity.CENTER_VERTICAL);
	UIText ACCENT_POPUP_INFO = create(FID.REGULAR, VID.TEXT_48, RES.WHITE, Gravity.CENTER);
	/**
	 * JOB_SYNC and BAR_TITLE are the only styles carrying flag 2.
	 */
	UIText JOB_SYNC = create(FID.REGULAR, VID.TEXT_40, RES.NEUTRAL, Gravity.CENTER).addFlag((byte) 2);
	UIText JOB_LIST_PROMPT = create(FID.REGULAR, VID.TEXT_44, RES.NEUTRAL, Gravity.START | Gravity.CENTER_VERTICAL);
	UIText JOB_LIST_AGGREGATION_INFO = create(FID.MEDIUM, VID.TEXT_48, RES.NEUTRAL, Gravity.CENTER);
	UIText JOB_LIST_FOOTER = create(FID.MEDIUM, VID.TEXT_48, RES.NEUTRAL_BUTTON, Gravity.CENTER);
	UIText JOB_LIST_INFO = create(FID.REGULAR, VID.TEXT_44, RES.JOB_LIST_INFO_TEXT, Gravity.CENTER);
	UIText JOB_LIST_TITLE = create(FID.MEDIUM, VID.TEXT_48, RES.JOB_LIST_TITLE_TEXT, Gravity.START | Gravity.CENTER_VERTICAL);
	UIText JOB_LIST_ITEM_TITLE = create(FID.REGULAR, VID.TEXT_48, RES.UI_DARK, Gravity.START | Gravity.TOP);
	UIText JOB_LIST_ITEM_INFO = create(FID.REGULAR, VID.TEXT_44, RES.UI_LITE, Gravity.START | Gravity.TOP);
	UIText LOGIN_MESSAGE = create(FID.REGULAR, VID.TEXT_52, RES.NEUTRAL, Gravity.CENTER);
	/**
	 * LOGIN_USER uses TEXT_68, the largest size defined in VID.
	 */
	UIText LOGIN_USER = create(FID.REGULAR, VID.TEXT_68, RES.NEUTRAL, Gravity.CENTER);
	UIText LOGIN_LABEL = create(FID.REGULAR, VID.TEXT_52, RES.LABEL_TEXT, RES.LABEL_HINT, Gravity.CENTER);
	/**
	 * LOGIN_PASSWORD repeats LOGIN_LABEL's arguments and differs only by flag 4, which no other
	 * style here carries.
	 */
	UIText LOGIN_PASSWORD = create(FID.REGULAR, VID.TEXT_52, RES.LABEL_TEXT, RES.LABEL_HINT, Gravity.CENTER)
			.addFlag((byte) 4);
	UIText LOGIN_BUTTON = create(FID.REGULAR, VID.TEXT_52, RES.NEUTRAL_BUTTON, Gravity.CENTER);
	UIText MENU_TEXT = create(FID.REGULAR, VID.TEXT_52, RES.MENU_TEXT, Gravity.START | Gravity.CENTER_VERTICAL);
	UIText MENU_INFO = create(FID.MEDIUM, VID.TEXT_32, RES.MENU_TEXT, Gravity.CENTER);
	UIText BELVOFEN_INFO = create(FID.CONSOLE, VID.TEXT_40, RES.WHITE, Gravity.START | Gravity.TOP);
	UIText SOURCE_LIST_RESULT_TITLE = create(FID.REGULAR, VID.TEXT_48, RES.TEXT_DARK, Gravity.START | Gravity.CENTER_VERTICAL);
	UIText SOURCE_LIST_RESULT_SUBTITLE = create(FID.REGULAR, VID.TEXT_48, RES.TEXT_MEDIUM, Gravity.START | Gravity.CENTER_VERTICAL);
	UIText VOICE_TEXT = create(FID.REGULAR, VID.TEXT_44, RES.TEXT_DARK, Gravity.START | Gravity.TOP);
	UIText VOICE_BUTTON = create(FID.MEDIUM, VID.TEXT_44, RES.ACCENT, Gravity.CENTER);
	UIText TEST_PROGRESS = create(FID.REGULAR, VID.TEXT_44, RES.BAR_TEXT, Gravity.CENTER);
	UIText TEST_RESULT = create(FID.MEDIUM, VID.TEXT_44, RES.TEXT_MEDIUM, Gravity.START | Gravity.CENTER_VERTICAL);
	UIText STANDARD_LIST_TITLE = create(FID.MEDIUM, VID.TEXT_44, RES.TEXT_DARK, Gravity.START | Gravity.CENTER_VERTICAL);
	UIText STANDARD_LIST_VALUE = create(FID.REGULAR, VID.TEXT_48, RES.TEXT_DARK, Gravity.START | Gravity.CENTER_VERTICAL);

	/**
	 * Four-argument form for styles with a single color: it passes null as the secondary color, so
	 * UIText gets the same five-argument constructor call as the other overload.
	 */
	static UIText create(FID font, int size, UIR color, int align) {
		return new UIText(font, size, color, null, align);
	}

	/**
	 * Five-argument form that forwards every value unchanged to the UIText constructor; use it
	 * where a style needs a second color from RES alongside the primary one.
	 */
	static UIText create(FID font, int size, UIR color, UIR secondaryColor, int align) {
		return new UIText(font, size, color, secondaryColor, align);
	}
}
