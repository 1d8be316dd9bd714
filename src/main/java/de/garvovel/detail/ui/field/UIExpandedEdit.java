/*
 * Numeric edit field that draws its own label at the left and shows the typed value right-aligned.
 * The width is computed per instance from the measured label text, twice the side padding, and a
 * fixed value width. The paint and the layout rectangle are static and shared by all instances. A
 * decimal input filter limits what can be typed.
 */
package de.garvovel.detail.ui.field;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.widget.EditText;

import de.garvovel.base.gui.layout.UI;
import de.garvovel.base.gui.layout.type.UIRect;
import de.garvovel.base.gui.widget.Base;
import de.garvovel.base.sys.util.Util;
import de.garvovel.detail.ui.util.UIDecimalFilter;
import de.garvovel.msm2.R;
import de.garvovel.msm2.gui.layout.type.FID;
import de.garvovel.msm2.gui.layout.type.RES;
import de.garvovel.msm2.gui.layout.type.TID;
import de.garvovel.msm2.gui.layout.type.VID;
import de.garvovel.msm2.work.data.data.util.MSMExpanded;

public class UIExpandedEdit
         extends EditText
{
// --------------------------------------------------------------------------------------------------------------------------------------------------------------------
// static
//------------------------------------------
// static final
private static final Paint  PAINT              = new Paint(Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);
/**
 * Shared by all instances and mutated in create. Its width is overwritten on every call, so it
 * must be set before base.setup reads the rectangle.
 */
private static final UIRect RECT               = new UIRect(0, UI.scale(128));
private static final int    PADDING_LEFT_RIGHT = UI.scale(38);
private static final int    VALUE_WIDTH        = UI.scale(150);
//--------------------------------------------------------------------------------------------------------------------------------------------------------------------
// members
private final String name;
//--------------------------------------------------------------------------------------------------------------------------------------------------------------------
// init: construction
public static UIExpandedEdit create(Base base, MSMExpanded expanded)
{
  String name = expanded.name;
  // String.valueOf on the stored amount gives text such as "2.0" for a value of 2.
  String value = String.valueOf(expanded.value);
  
  // A null or empty name falls back to the default label resource, so a label is always drawn.
  if (Util.isEmpty(name))
    name = Util.string(R.string.ui_expanded_default);

  // The width is label text plus both paddings plus the value area. For example, if the label
  // measures 200 and UI.scale returned its input unchanged, the width would be 200 + 38*2 + 150 =
  // 426.
  RECT.w = (int) PAINT.measureText(name) + PADDING_LEFT_RIGHT * 2 + VALUE_WIDTH;

  UIExpandedEdit result = base.setup(new UIExpandedEdit(base.activity(), name), RECT, TID.UI_EXPANDED_EDIT);
  result.setBackground(RES.UI_EXPANDABLE_LAYOUT.drawable());
  result.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);
  result.setGravity(Gravity.END|Gravity.CENTER_VERTICAL);
  result.setPadding(0, 0, PADDING_LEFT_RIGHT, 0);
  result.setSingleLine();
  result.setText(value);
  result.setFilters(new InputFilter[]{new UIDecimalFilter(3, 2)});

  return result;
}
private UIExpandedEdit(Context context, String name)
{
  super(context);
  this.name = name;
}
/**
 * Runs after the static field initialisers above, so PAINT already exists and gets its text size
 * and typeface before any create call measures a label with it.
 */
static
{
  PAINT.setTextSize(VID.TEXT_48);
  PAINT.setTypeface(FID.REGULAR.typeface());
  PAINT.setColor(RES.TEXT_LITE.color());

  RECT.r = VID.DETAIL_ITEM_TB;
  RECT.b = VID.DETAIL_ITEM_TB;
  RECT.gravity = Gravity.END;
}
//--------------------------------------------------------------------------------------------------------------------------------------------------------------------
// protected override
@Override
protected void onDraw(Canvas canvas)
{
  super.onDraw(canvas);
  
  // The canvas is translated back by the scroll offset, so the label stays fixed at the left while
  // the value text scrolls.
  if (getScrollX() != 0)
  canvas.translate(getScrollX(), 0.0F);
  
  // draw the name left of the value, vertically centered
  int y = getHeight() / 2;
  // Ascent is negative and descent positive, so subtracting their mean centres the text. For
  // example, height 128, ascent -36 and descent 10 give y = 64 + 13 = 77.
  y -= (int) ((PAINT.descent() + PAINT.ascent()) / 2);
  
  canvas.drawText(this.name, PADDING_LEFT_RIGHT, y, PAINT);
}
}
