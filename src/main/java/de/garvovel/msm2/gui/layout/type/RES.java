/*
 * Holds the app's colours, colour state lists and shape drawables as enum constants, each wrapping
 * one UIR built by the private helpers or borrowed from an earlier constant. The helpers turn gray
 * levels or RGB values with optional alpha into UIColor, and group two or three states into
 * UIColorList. They also wrap a colour in ColorDrawable, or a shape plus a colour in
 * ShapeDrawable. A constant can use only constants declared above it, because enum arguments may
 * not refer forward.
 */
package de.garvovel.msm2.gui.layout.type;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import de.garvovel.base.gui.layout.res.UIColor;
import de.garvovel.base.gui.layout.res.UIColorList;
import de.garvovel.base.gui.layout.res.UIR;
import de.garvovel.base.gui.widget.drawable.ColorDrawable;
import de.garvovel.base.gui.widget.drawable.ItemDrawable;
import de.garvovel.base.gui.widget.drawable.ShapeDrawable;
import de.garvovel.base.gui.widget.shape.Shape;

/**
 * Registered app resource
 */

public enum RES implements UIR {

  ACTIVITY_BACKGROUND(rgb(236, 238, 240)),
  NAVIGATION_ACCENT(rgb(50, 135, 140)),
  WHITE(rgb(255)),
  TRANSPARENT(rgb(0, 0)),
  NEUTRAL_HINT(rgb(255, 160)),
  /**
   * Passing a RES constant selects the more specific RES(RES) constructor, so this alias shares
   * WHITE's underlying UIR object instead of wrapping the enum constant.
   */
  NEUTRAL(WHITE),
  NEUTRAL_PRESSED(rgb(235)),
  NEUTRAL_DISABLED(rgb(255, 100)),
  /**
   * The helpers receive the RES constants themselves as UIR arguments, so the built list refers to
   * those constants, which are fully constructed by this point.
   */
  NEUTRAL_BUTTON(colors(NEUTRAL_DISABLED, NEUTRAL, NEUTRAL_PRESSED)),
  ACCENT(rgb(56, 154, 154)),
  ACCENT_LITE(rgb(60, 165, 165)),
  ACCENT_MEDIUM(rgb(53, 143, 143)),
  ACCENT_DARK(rgb(50, 134, 134)),
  ACCENT_FOCUS(rgb(210, 240, 240)),
  ACCENT_PRESSED(rgb(56, 127, 132)),
  ACCENT_BUTTON(colors(ACCENT, ACCENT_PRESSED)),
  ACCENT_DARK_BUTTON(colors(ACCENT_DARK, ACCENT_MEDIUM)),
  ACCENT_SHAPE(drawable(ACCENT_BUTTON)),
  ACCENT_ITEM(colors(NEUTRAL, ACCENT_FOCUS)),
  ACCENT_BUTTON_SHAPE(drawable(SID.BUTTON, ACCENT_BUTTON)),
  ACCENT_BUTTON_TEXT(WHITE),
  LABEL_HINT(rgb(180)),
  LABEL_TEXT(rgb(60, 70, 80)),
  LABEL_BUTTON(colors(LABEL_TEXT, ACCENT)),
  LABEL_BORDER_COLOR(rgb(190, 198, 206)),
  LABEL_BORDER(drawable(SID.DEFAULT, LABEL_BORDER_COLOR)),
  LABEL_BORDER_BUTTON(drawable(SID.DEFAULT, colors(LABEL_BORDER_COLOR, ACCENT))),
  LABEL_ACTION(drawable(SID.DEFAULT_RECT, ACCENT_BUTTON)),
  LIST_LITE(rgb(240)),
  LIST_LINE(rgb(230)),
  SUCCESS(rgb(0, 211, 81)),
  FAILED(rgb(211, 0, 15)),
  ITEM_STATUS_CONTENT_HIGHLIGHT(rgb(155)),
  ITEM_STATUS_CONTENT_MISSING(rgb(210, 0, 16)),
  ITEM_STATUS_CONTENT_INVALID(rgb(235, 120, 10)),
  BAR_BACKGROUND(ACCENT),
  BAR_TEXT(NEUTRAL),
  BAR_HINT(NEUTRAL_HINT),
  BAR_BUTTON(NEUTRAL_BUTTON),
  BAR_BACKGROUND_BUTTON(drawable(colors(BAR_BACKGROUND, ACCENT_PRESSED))),
  BLUETOOTH_ADDRESS(rgb(64)),
  BLUETOOTH_NAME(rgb(92)),
  SWITCH_BORDER(rgb(200, 210, 215)),
  CHECKBOX_DEFAULT(rgb(160, 170, 180)),
  CHECKBOX_SELECTED(ACCENT),
  CHECKBOX_STANDALONE(drawable(SID.SWITCH, colors(CHECKBOX_DEFAULT, CHECKBOX_SELECTED))),
  TEXT_DARK(rgb(52, 60, 82)),
  TEXT_MEDIUM(rgb(120, 130, 140)),
  TEXT_LITE(rgb(150, 155, 165)),
  TEXT_NOTE(rgb(175, 180, 190)),
  VALIDATE_HINT(rgb(170, 70, 80)),
  DETAIL_ITEM(new ItemDrawable(ACCENT_ITEM)),
  UI_BUTTON_TEXT_DISABLED(rgb(180, 190, 200)),
  /**
   * Same RGB as ACCENT, but a separate UIColor object rather than an alias, so changing ACCENT
   * does not change it.
   */
  UI_BUTTON_TEXT_ENABLED(rgb(56, 154, 154)),
  UI_BUTTON_TEXT(colors(UI_BUTTON_TEXT_DISABLED, UI_BUTTON_TEXT_ENABLED, UI_BUTTON_TEXT_ENABLED)),
  UI_NAVIGATION_DISABLED(rgb(255, 140)),
  UI_NAVIGATION_TEXT(colors(UI_NAVIGATION_DISABLED, NEUTRAL, NEUTRAL)),
  UI_NAVIGATION_BUTTON(new ItemDrawable(ACCENT_BUTTON)),
  UI_EXPANDABLE_LAYOUT(drawable(SID.SWITCH, colors(TEXT_LITE, ACCENT))),
  UI_SUMMARY_TITLE(rgb(56, 154, 154, 36)),
  UI_BATTERY_INFO_A(rgb(245, 125, 50)),
  UI_BATTERY_INFO_B(rgb(0, 160, 230)),
  UI_DARK(rgb(70, 80, 90)),
  UI_LITE(rgb(115)),
  UI_HIGHLIGHT(rgb(230, 130, 20)),
  UI_INFO(rgb(0, 145, 200)),
  UI_ERROR(rgb(210, 50, 50)),
  DIALOG_LINE(ACCENT_DARK),
  DIALOG_TEXT(TEXT_DARK),
  DIALOG_TITLE(TEXT_DARK),
  DIALOG_BUTTON(colors(NEUTRAL_DISABLED, rgb(84), ACCENT)),
  DIALOG_INPUT(colors(NEUTRAL_DISABLED, DIALOG_TEXT)),
  POPUP_TITLE(rgb(90, 100, 110)),
  LABEL_COLOR(rgb(245)),
  LABEL_SHAPE(drawable(SID.ROUNDED_RECT, LABEL_COLOR)),
  ACCENT_SEMI_ALPHA(rgb(56, 154, 154, 200)),
  ACCENT_SEMI_ALPHA_POPUP(drawable(SID.ROUNDED_RECT, ACCENT_SEMI_ALPHA)),
  GALLERY_BUTTON(colors(TEXT_LITE, ACCENT)),
  GALLERY_INFO(rgb(248, 140, 64)),
  JOB_LIST_INFO_TEXT(rgb(155)),
  JOB_LIST_TITLE_BACKGROUND(rgb(236, 238, 240)),
  JOB_LIST_TITLE_TEXT(rgb(68, 76, 90)),
  JOB_LIST_ITEM_EVEN(rgb(255)),
  JOB_LIST_ITEM_UNEVEN(rgb(245)),
  JOB_LIST_ITEM_PRESSED(rgb(215, 240, 240)),
  JOB_LIST_ITEM_IN_PROGRESS(rgb(235, 120, 10)),
  JOB_LIST_ITEM_SYNC_REQUIRED(rgb(211, 0, 15)),
  JOB_LIST_ITEM_IS_NEW(rgb(77, 147, 235)),
  ROUNDED_CORNER_LABEL(drawable(SID.ROUNDED_RECT, NEUTRAL)),
  ROUNDED_CORNER_BUTTON(drawable(SID.ROUNDED_FRAME, NEUTRAL_BUTTON)),
  OVERLAY(rgb(0, 96)),
  LOGIN_BACKGROUND(ACCENT),
  MENU_BACKGROUND(rgb(85, 95, 105)),
  MENU_FOCUS(rgb(95, 120, 140)),
  MENU_ITEM(new ItemDrawable(colors(TRANSPARENT, MENU_FOCUS))),
  MENU_TEXT(rgb(200)),
  PLANNER_DAY_TEXT(TEXT_DARK),
  PLANNER_DAY_HINT(UI_HIGHLIGHT),
  PLANNER_DAY_INFO(ACCENT_DARK),
  PLANNER_TIME_DEFAULT(TEXT_MEDIUM),
  PLANNER_TIME_ENABLED(ACCENT),
  PLANNER_TIME_OVERLAP(rgb(200, 50, 80)),
  TOAST_WARNING(drawable(SID.ROUNDED_RECT, rgb(255, 200, 0)));

  /**
   * The single-argument form is an opaque gray: rgb(235) sets red, green and blue all to 235.
   */
  private static UIR rgb(int x) {
    return new UIColor(Color.rgb(x, x, x));
  }

  /**
   * Two arguments mean gray level and alpha, not red and green. rgb(0, 96) is black at alpha 96,
   * and rgb(0, 0) is fully transparent.
   */
  private static UIR rgb(int x, int alpha) {
    return new UIColor(Color.argb(alpha, x, x, x));
  }

  private static UIR rgb(int r, int g, int b) {
    return new UIColor(Color.rgb(r, g, b));
  }

  /**
   * Color.argb takes alpha first, so the fourth argument here moves to the front.
   */
  private static UIR rgb(int r, int g, int b, int alpha) {
    return new UIColor(Color.argb(alpha, r, g, b));
  }

  private static UIR colors(UIR normal, UIR pressed) {
    return new UIColorList(normal, pressed);
  }

  /**
   * The pressed value is passed twice, filling UIColorList's third and fourth arguments, so a
   * three-state call still supplies four entries.
   */
  private static UIR colors(UIR normal, UIR focused, UIR pressed) {
    return new UIColorList(normal, focused, pressed, pressed);
  }

  private static UIR drawable(Shape shape, UIR uir) {
    return new ShapeDrawable(shape, uir);
  }

  private static UIR drawable(UIR uir) {
    return new ColorDrawable(uir);
  }

  private final UIR id;

  /**
   * Copies the source's wrapped UIR, so the alias and the source return the same colours and
   * drawables.
   */
  RES(RES src) {
    this.id = src.id;
  }

  RES(UIR id) {
    this.id = id;
  }

  /**
   * Each accessor forwards to the wrapped UIR, so a constant behaves exactly like the object its
   * helper built.
   */
  @Override
  public UIR.Type type() {
    return id.type();
  }

  @Override
  public int color() {
    return id.color();
  }

  @Override
  public ColorStateList colors() {
    return id.colors();
  }

  @Override
  public Drawable drawable() {
    return id.drawable();
  }
}
