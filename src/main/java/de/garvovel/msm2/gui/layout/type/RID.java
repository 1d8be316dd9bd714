/*
 * Declares the app's named layout rectangles as UIRect instances, which as interface fields are
 * implicitly public, static and final. Some get a background resource from RES, or an initial size
 * and gravity. The references never change, while AppLayout, DetailLayout and DialogLayout mutate
 * the objects' sizes, positions and gravities in their onSetup methods.
 */
package de.garvovel.msm2.gui.layout.type;

import android.view.Gravity;

import de.garvovel.base.gui.layout.type.UIRect;
import de.garvovel.msm2.gui.widget.top.TopBar;

/**
 * Registered app rectangle
 */

public interface RID {

  UIRect NUMBER_PICKER = new UIRect();
  /**
   * TopBar.barHeight() is read once, when RID is first initialized, whereas BAR_TITLE takes the
   * bar height each time AppLayout.setupBar runs.
   */
  UIRect APP_BAR = new UIRect(-1, TopBar.barHeight(), RES.BAR_BACKGROUND);
  UIRect BAR_TITLE = new UIRect();
  /**
   * Width -1 and height 0 are set here, with gravity chained on the returned rect. None of
   * AppLayout, DetailLayout or DialogLayout changes these two bars afterwards.
   */
  UIRect STATUS_BAR = new UIRect(-1, 0, RES.BAR_BACKGROUND).gravity(Gravity.TOP);
  UIRect NAVIGATION_BAR = new UIRect(-1, 0, RES.NAVIGATION_ACCENT).gravity(Gravity.BOTTOM);
  UIRect WINDOW_HEADER = new UIRect();
  UIRect WINDOW_ICON = new UIRect();
  UIRect WINDOW_LINE = new UIRect(RES.DIALOG_LINE);
  UIRect WINDOW_LABEL_ICON = new UIRect();
  UIRect WINDOW_BUTTON = new UIRect(RES.ACCENT_BUTTON_SHAPE);
  UIRect WINDOW_PROGRESS_BAR = new UIRect();
  UIRect TIMESHEET_ENTRY = new UIRect();
  UIRect UI_TITLE_ICON = new UIRect();
  UIRect UI_NAVIGATION = new UIRect(RES.NAVIGATION_ACCENT);
  UIRect UI_EXT_LIST_STATUS = new UIRect();
  UIRect UI_SOURCE_ICON = new UIRect();
  UIRect UI_ITEM_LAYOUT = new UIRect();
  UIRect UI_ITEM_TITLE = new UIRect();
  UIRect UI_SIGNATURE_VIEW = new UIRect();
  UIRect UI_SIGNATURE_ICON = new UIRect();
  UIRect DETAIL_PAGE_TITLE = new UIRect();
  UIRect DETAIL_GROUP_GAP = new UIRect();
  UIRect DETAIL_GROUP_TITLE = new UIRect();
  UIRect DIALOG_LINE = new UIRect(RES.DIALOG_LINE);
  UIRect DIALOG_PROGRESS_BAR = new UIRect();
  UIRect DIALOG_SIGNATURE_VIEW = new UIRect();
  UIRect DIALOG_INTENT_ITEM = new UIRect();
  UIRect DIALOG_INTENT_ICON = new UIRect();
  UIRect DIALOG_INTENT_TEXT = new UIRect();
  UIRect DIALOG_INTENT_LINE = new UIRect(RES.LIST_LINE);
  UIRect LEVEL_METER_VIEW = new UIRect();
  UIRect GALLERY_VIEW = new UIRect();
  UIRect GALLERY_IMAGE = new UIRect();
  UIRect JOB_SYNC = new UIRect();
  UIRect JOB_LIST_FOOTER = new UIRect(RES.NAVIGATION_ACCENT);
  UIRect JOB_LIST_TITLE = new UIRect(RES.JOB_LIST_TITLE_BACKGROUND);
  UIRect LOGIN_LAYOUT = new UIRect(RES.LOGIN_BACKGROUND);
  UIRect LOGIN_OVERLAY = new UIRect(RES.OVERLAY);
  UIRect LOGIN_LOGO = new UIRect();
  UIRect LOGIN_MESSAGE = new UIRect();
  UIRect LOGIN_USER = new UIRect();
  UIRect LOGIN_LABEL = new UIRect(RES.ROUNDED_CORNER_LABEL);
  UIRect LOGIN_BUTTON = new UIRect(RES.ROUNDED_CORNER_BUTTON);
  UIRect LOGIN_SKIP = new UIRect();
  UIRect MENU_LOGO = new UIRect();
  UIRect MENU_CLOSE = new UIRect();
  UIRect MENU_BUTTON = new UIRect(RES.MENU_ITEM);
}
