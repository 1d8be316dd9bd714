/*
 * Text input field built on UIText. It configures its EditText from the CEditText context's input
 * type and input filters. Format rules are enforced at two points: when a barcode value arrives,
 * and when the field loses focus. In both cases invalid input is reported through UIController,
 * and it is rejected or cleared only when the format prevents invalid input.
 */
package de.garvovel.detail.ui.field;

import android.graphics.Typeface;
import android.text.InputFilter;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;

import de.garvovel.detail.context.CField;
import de.garvovel.detail.context.field.CEditFormat;
import de.garvovel.detail.context.field.CEditText;
import de.garvovel.detail.context.field.CEditType;
import de.garvovel.detail.ui.UIController;
import de.garvovel.detail.ui.UISection;

public class UIEditText
         extends UIText
{
//--------------------------------------------------------------------------------------------------------------------------------------------------------------------
// members
private final CEditText context;
//--------------------------------------------------------------------------------------------------------------------------------------------------------------------
// construction
public UIEditText(UISection section, CField context)
{
  super(section, context);
  this.context = (CEditText) context;
}
//--------------------------------------------------------------------------------------------------------------------------------------------------------------------
// public override
@Override
public CEditText getContext()
{
  return this.context;
}
//--------------------------------------------------------------------------------------------------------------------------------------------------------------------
// public
public void setValueFromBarcode(String barcodeValue)
{
  // A barcode value is checked up front only for formats that prevent invalid input. For other
  // formats it is written as is, and any problem is reported later on focus loss.
  CEditFormat format = this.context.getFormat();
  
  if (CEditFormat.preventInvalidInput(format))
  {
    if (CEditFormat.isInvalidInput(format, barcodeValue))
    {
      UIController.INSTANCE.onInvalidEditTextFormat(getName(), format.message());
      return;
    }
  }
  
  setValue(barcodeValue);
}
//--------------------------------------------------------------------------------------------------------------------------------------------------------------------
// override
@Override
public void onFocusChange(View v, boolean hasFocus)
{
  // Validation happens only when focus leaves the field and the context asks for it. updateStatus
  // runs before the check.
  if(!hasFocus && this.context.requiresFormatValidation())
  {
    updateStatus();
    
    CEditFormat format = this.context.getFormat();
    if (CEditFormat.isInvalidInput(format, getValue()))
    {
      UIController.INSTANCE.onInvalidEditTextFormat(getName(), format.message());
      // Invalid input is always reported, but it is cleared only when the format forbids keeping
      // invalid values.
      if (CEditFormat.preventInvalidInput(format))
        setValue(null);
    }
  }
  // The base focus handling runs in every case, after any validation and clearing.
  super.onFocusChange(v, hasFocus);
}
@Override
protected void onCreated(EditText et)
{
  CEditType type = this.context.getInputType();
  
  if (type == CEditType.SINGLE_LINE)
    et.setSingleLine();
  
  if (type == CEditType.PASSWORD)
  {
    // Setting a password input type can replace the font, so the typeface is captured first and
    // restored afterwards. This keeps password fields in the same font as other fields.
    Typeface typeface = et.getTypeface();
    et.setInputType(type.value);
    et.setTransformationMethod(new PasswordTransformationMethod());
    et.setTypeface(typeface);
  }
  else
    et.setInputType(type.value);
  
  InputFilter[] filter = context.getInputFilters();
  // Without filters from the context, the EditText keeps whatever filters it already has.
  if (filter != null)
    et.setFilters(filter);
}
@Override
protected void onApplyTextContext()
{
  getTextView().setText(context.getValue());
}
}
