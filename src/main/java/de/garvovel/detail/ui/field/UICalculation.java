/*
 * Shows a computed value read-only, as a title and a value laid out side by side. Both the shown
 * text and getValue come from the CCalculation context. String writes through setValue are only
 * warned about and never stored, so the value changes only when the context changes and
 * onApplyContext runs again.
 */
package de.garvovel.detail.ui.field;

import android.text.InputType;
import android.widget.TextView;

import de.garvovel.base.gui.layout.UI;
import de.garvovel.base.gui.widget.Base;
import de.garvovel.base.gui.widget.group.BaseLinearLayout;
import de.garvovel.detail.context.CField;
import de.garvovel.detail.context.field.CCalculation;
import de.garvovel.detail.ui.UIField;
import de.garvovel.detail.ui.UISection;
import de.garvovel.detail.ui.util.IText;
import de.garvovel.detail.ui.util.UIUtil;
import de.garvovel.msm2.gui.layout.type.RID;
import de.garvovel.msm2.gui.layout.type.TID;

public class UICalculation
         extends UIField
         implements IText
{
//--------------------------------------------------------------------------------------------------------------------------------------------------------------------
// members
private final CCalculation context;
private TextView           view;
//--------------------------------------------------------------------------------------------------------------------------------------------------------------------
// construction
public UICalculation(UISection section, CField context)
{
  super(section, context);
  this.context = (CCalculation) context;
}
//--------------------------------------------------------------------------------------------------------------------------------------------------------------------
// public override
@Override
public String getValue()
{
  // Reads from the context rather than the view, so the result is current even before
  // onApplyContext has filled the view.
  return context.getStringValue();
}
@Override
public void setValue(String value)
{
  // The incoming value is discarded; only a warning is emitted.
  warn("setting string values to calculation fields is not supported yet");
}
@Override
public CCalculation getContext()
{
  return this.context;
}
//------------------------------------------
// protected override
@Override
protected final void onCreate(Base base)
{
  BaseLinearLayout root = base.horizontal(RID.UI_ITEM_LAYOUT);
  root.setBackground(UIUtil.statefulBackground());
  
  root.addView(base.text(RID.UI_ITEM_TITLE,TID.UI_ITEM_TITLE, getName()));
  
  view = base.text(UI.MATCH_WRAP, TID.UI_ITEM_VALUE);
  // The value view gets a numeric input type, matching the computed content it displays.
  view.setInputType(InputType.TYPE_CLASS_NUMBER);
  root.addView(view);
  
  setContentView(root);
}
@Override
protected void onApplyContext()
{
  // The placeholder is visible only while the value text is empty, for example when the context
  // has nothing computed yet.
  view.setHint(context.getPlaceholder());
  view.setText(context.getStringValue());
}
}
