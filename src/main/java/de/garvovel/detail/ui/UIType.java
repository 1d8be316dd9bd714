/*
 * Maps form field descriptions to concrete field widgets and builds them. Each constant pairs a
 * CType with a UIField subclass, and the enum constructor resolves that class's public (UISection,
 * CField) constructor once, when the enum is initialised. parse picks a constant from an
 * MSMField's data type, and create then instantiates it reflectively. Every failure along this
 * path is logged and turned into a null return, so callers of parse and create must handle null.
 */
package de.garvovel.detail.ui;

import de.garvovel.base.sys.util.Logger;
import de.garvovel.detail.context.CField;
import de.garvovel.detail.context.CType;
import de.garvovel.detail.ui.field.UIButton;
import de.garvovel.detail.ui.field.UICalculation;
import de.garvovel.detail.ui.field.UIDate;
import de.garvovel.detail.ui.field.UIEditText;
import de.garvovel.detail.ui.field.UIExtList;
import de.garvovel.detail.ui.field.UIGalleryBox;
import de.garvovel.detail.ui.field.UIGalleryList;
import de.garvovel.detail.ui.field.UIInfoText;
import de.garvovel.detail.ui.field.UIKeyValueList;
import de.garvovel.detail.ui.field.UIMultiselect;
import de.garvovel.detail.ui.field.UINumber;
import de.garvovel.detail.ui.field.UIRadioSelect;
import de.garvovel.detail.ui.field.UISignature;
import de.garvovel.detail.ui.field.UISpinnerSelect;
import de.garvovel.detail.ui.field.UISwitch;
import de.garvovel.detail.ui.field.UITable;
import de.garvovel.detail.ui.field.UITime;
import de.garvovel.msm2.work.data.MSMField;
import de.garvovel.msm2.work.data.util.MSMInjection;

import java.lang.reflect.Constructor;

public enum UIType {
// --------------------------------------------------------------------------------------------------------------------------------------------------------------------
// static
//------------------------------------------
// static final
/**@formatter:off*/
BUTTON            (CType.BUTTON            , UIButton.class),
CALCULATION       (CType.CALCULATION       , UICalculation.class),
DATE              (CType.DATE              , UIDate.class),
EDIT_TEXT         (CType.EDIT_TEXT         , UIEditText.class),
EXT_LIST          (CType.EXTENDABLE_LIST   , UIExtList.class),
GALLERY_BOX       (CType.GALLERY           , UIGalleryBox.class),
/**
 * GALLERY_BOX and GALLERY_LIST share CType.GALLERY, and RADIO_SELECT and SPINNER_SELECT share
 * CType.SELECT. The cType value alone therefore does not identify a constant; parse decides
 * between such pairs using extra field data.
 */
GALLERY_LIST      (CType.GALLERY           , UIGalleryList.class),
INFO_TEXT         (CType.INFO_TEXT         , UIInfoText.class),
KEY_VALUE_LIST    (CType.KEY_VALUE_LIST    , UIKeyValueList.class),
MULTISELECT       (CType.MULTISELECT       , UIMultiselect.class),
NUMBER            (CType.NUMBER            , UINumber.class),
RADIO_SELECT      (CType.SELECT            , UIRadioSelect.class),
SIGNATURE         (CType.SIGNATURE         , UISignature.class),
SPINNER_SELECT    (CType.SELECT            , UISpinnerSelect.class),
SWITCH            (CType.SWITCH            , UISwitch.class),
TABLE             (CType.TABLE             , UITable.class),
TIME              (CType.TIME              , UITime.class);
/**@formatter:on*/
//------------------------------------------
// members
public final CType                         cType;
/**
 * Stays null when the class has no matching public constructor. create then logs an error and
 * returns null instead of throwing.
 */
public final Constructor<? extends UIField> constructor;
//--------------------------------------------------------------------------------------------------------------------------------------------------------------------
// construction
private UIType(CType cType, Class<? extends UIField> c)
{
  this.cType = cType;
  // Runs once per constant during enum initialisation. A missing constructor therefore shows up
  // only as a logged error at startup, and later as null results from create.
  this.constructor = getConstructor(c);
}
//--------------------------------------------------------------------------------------------------------------------------------------------------------------------
// public
public UIField create(UISection section, CField context)
{
  if (this.constructor != null)
  {
    try
    {
      // Any exception from lookup or from the field's own constructor is caught below. The field
      // is then logged and skipped by returning null.
      return constructor.newInstance(section, context);
    }
    catch (Exception e)
    {
      Logger.error(UIType.class, "unable to create instance [" + this + "]: " + e.getMessage());
    }
  }
  else
    Logger.error(UIType.class, "no constructor available for: " + this);
  return null;
}
//------------------------------------------
// static public
public static UIType parse(MSMField field)
{
  // A null data type skips the switch and ends in the error log and the null return below.
  if (field.dataType != null)
  {
    switch (field.dataType)
    {
      case BUTTON:         return BUTTON;
      case CALCULATION:    return CALCULATION;
      case DATE:           return DATE;
      case TIME:           return TIME;
      case EXTENDABLE_LIST:return EXT_LIST;
      case INFO_TEXT:      return INFO_TEXT;
      case KEY_VALUE_LIST: return KEY_VALUE_LIST;
      case MULTISELECT:    return MULTISELECT;
      case NUMBER:         return NUMBER;
      case SIGNATURE:      return SIGNATURE;
      case SWITCH:         return SWITCH;
      case TABLE:          return TABLE;
      
      // IMAGE_SET picks the box or the list layout depending on MSMInjection.isQKField. An
      // explicit GALLERY_BOX data type always yields the box.
      case IMAGE_SET:      return MSMInjection.isQKField(field) ? GALLERY_BOX : GALLERY_LIST;
      case GALLERY_BOX:    return GALLERY_BOX;
      
      // Both SELECT variants come from the same data type. The select data's radio flag decides,
      // so a field flagged as radio gets RADIO_SELECT and any other gets SPINNER_SELECT.
      case SELECT:         return field.getSelectData().isRadioSelect() ? RADIO_SELECT : SPINNER_SELECT;
      
      // PASSWORD, TEXT and TEXT_FIELD all map to EDIT_TEXT. Password masking is applied later by
      // UIEditText from its context's input type.
      case PASSWORD:       
      case TEXT:           
      case TEXT_FIELD:     return EDIT_TEXT;
      
      default:             break;
    }
  }
  
  // Type and id are read only to build the error message for unmapped or null data types.
  String type = field.getType();
  String id = field.getID();
  
  Logger.error(UIType.class, "unable to parse ui type ["+type+"] for '"+id+"'");
  return null;
}
//------------------------------------------
// private
private Constructor<? extends UIField> getConstructor(Class<? extends UIField> cField)
{
  Constructor<? extends UIField> result = null;
  
  if (cField != null)
  {
    try
    {
      // Only a public constructor with exactly (UISection, CField) matches. A subclass declaring,
      // for example, a (UISection, CButton) constructor would not be found.
      result = cField.getConstructor(UISection.class, CField.class);
    }
    catch (NoSuchMethodException e)
    {
      // Using this inside the enum constructor is fine for logging, because the constant's name is
      // set by Enum's own constructor before this code runs.
      Logger.error(UIType.class, "unable to get field constructor [" + this + "]: " + e.getMessage());
      result = null;
    }
  }
  
  return result;
}
}
