/*
 * Holds layout and text size constants as ints computed by the UI scaling helpers. The
 * initializers are method calls, not constant expressions, so they are not inlined into TID or SID
 * and are each evaluated once, in declaration order, when VID is first initialized.
 */
package de.garvovel.msm2.gui.layout.type;

import de.garvovel.base.gui.layout.UI;

//Values

public interface VID {
	/**
	 * Sizes here go through four UI helpers: scale, wvgaScale, even and fontScale.
	 */
	int LINE_HEIGHT = UI.scale(2);
	int BORDER_RADIUS = UI.wvgaScale(15);
	int BORDER_STROKE = UI.wvgaScale(3);
	int ROUNDED_RADIUS = UI.wvgaScale(25);
	int ROUNDED_STROKE = UI.wvgaScale(4);
	int NAV_BUTTON_RADIUS = UI.scale(12);
	int SWITCH_STROKE = UI.wvgaScale(4);
	int SWITCH_RADIUS = UI.wvgaScale(15);
	int SWITCH_RADIUS_FILL = UI.wvgaScale(13);
	int BAR_HEIGHT = UI.wvgaScale(156);
	int LOGIN_MARGIN = UI.scale(76);

	int WINDOW_TITLE_HEIGHT = UI.scale(156);
	int WINDOW_BUTTON_MARGIN_BOTTOM = UI.scale(86);
	int DATE_PLANNER_STROKE = UI.scale(4);
	int DATE_PLANNER_SLOT_PADDING = UI.scale(22);
	int DATE_PLANNER_TEXT_WIDTH = UI.scale(260);

	// Detail
	int DETAIL_ITEM_Y = UI.scale(3);
	int DETAIL_ITEM_STATUS_W = UI.scale(24);
	int DETAIL_ITEM_LR = UI.scale(62);
	int DETAIL_ITEM_TB = UI.scale(50);

	// Dialog
	int DIALOG_PADDING = UI.even(48);
	int DIALOG_MARGIN_A = UI.scale(40);
	int DIALOG_MARGIN_B = UI.scale(20);
	int DIALOG_MAX_INPUT_HEIGHT = UI.scale(340);

	int GALLERY_IMAGE_X = UI.wvgaScale(10);
	int GALLERY_IMAGE_Y = UI.wvgaScale(30);
	int GALLERY_IMAGE_SIZE = UI.wvgaScale(228);
	int GALLERY_IMAGE_PADDING = UI.wvgaScale(14);

	// Job Systems
	int JOB_LIST_ITEM_PADDING_L_A = UI.scale(70);
	int JOB_LIST_ITEM_PADDING_R_A = UI.scale(140);
	int JOB_LIST_ITEM_PADDING_L_B = UI.scale(160);

	/**
	 * The TEXT_ values are the only ones built with UI.fontScale, and TID reads them as its text
	 * sizes; each name carries the unscaled argument.
	 */
	int TEXT_32 = UI.fontScale(32);
	int TEXT_36 = UI.fontScale(36);
	int TEXT_38 = UI.fontScale(38);
	int TEXT_40 = UI.fontScale(40);
	int TEXT_42 = UI.fontScale(42);
	int TEXT_44 = UI.fontScale(44);
	int TEXT_48 = UI.fontScale(48);
	int TEXT_52 = UI.fontScale(52);
	int TEXT_56 = UI.fontScale(56);
	int TEXT_68 = UI.fontScale(68);
}
