/*
 * Date field whose whole row opens a DatePickerDialog. The dialog is seeded from the context's
 * default millis and limited to the context's min/max range when that range is usable. A picked
 * date is written through CDate.setDate, whose returned text is shown directly. Both setValue
 * variants write to the context first, and re-render and notify only when the context reports an
 * actual change.
 */
package de.garvovel.detail.ui.field;

import android.app.DatePickerDialog;
import android.view.Gravity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.garvovel.base.gui.layout.UI;
import de.garvovel.base.gui.widget.Base;
import de.garvovel.detail.context.CField;
import de.garvovel.detail.context.field.CDate;
import de.garvovel.detail.ui.UIField;
import de.garvovel.detail.ui.UISection;
import de.garvovel.detail.ui.util.IText;
import de.garvovel.detail.ui.util.UIUtil;
import de.garvovel.msm2.R;
import de.garvovel.msm2.gui.layout.type.RID;
import de.garvovel.msm2.gui.layout.type.TID;

import java.util.Calendar;

public class UIDate
         extends UIField
         implements IText, View.OnClickListener, DatePickerDialog.OnDateSetListener
{
//--------------------------------------------------------------------------------------------------------------------------------------------------------------------
// members
private final CDate     context;
/**
 * Kept as a field because it is both the click target and the view that onUpdateEnabled disables.
 */
private LinearLayout    layout;
private TextView        view;
//--------------------------------------------------------------------------------------------------------------------------------------------------------------------
// construction
public UIDate(UISection section, CField context)
{
  super(section, context);
  this.context = (CDate) context;
}
//--------------------------------------------------------------------------------------------------------------------------------------------------------------------
// public override
@Override
public boolean hasValue()
{
  return context.hasValue();
}
@Override
public String getValue()
{
  return context.getDisplayValue();
}
@Override
public void setValue(String value)
{
  // setDisplayValue reports whether anything changed. Setting the same value twice therefore
  // triggers only one re-render and one change notification.
  if (context.setDisplayValue(value))
  {
    applyContext();
    notifyContextChanged();
  }
}
@Override
public void onClick(View v)
{
  Calendar calendar = Calendar.getInstance();
  calendar.setTimeInMillis(this.context.getDefaultMillis());
  
  int year = calendar.get(Calendar.YEAR);
  // Calendar.MONTH is zero-based, like the month parameter of DatePickerDialog, so it is passed on
  // unchanged (March is 2).
  int month = calendar.get(Calendar.MONTH);
  int day = calendar.get(Calendar.DAY_OF_MONTH);
  
  DatePickerDialog dialog = new DatePickerDialog(base().activity(), R.style.PickerTheme, this, year, month, day);
  
  long minRange = this.context.getMinDate();
  long maxRange = this.context.getMaxDate();
  
  // The range is applied only with a positive minimum and a maximum not before it. For example,
  // min 0 leaves the picker unbounded, and min 100 with max 50 is ignored entirely.
  if (minRange > 0 && maxRange >= minRange)
  {
    dialog.getDatePicker().setMinDate(minRange);
    dialog.getDatePicker().setMaxDate(maxRange);
  }
  
  dialog.show();
}
@Override
public void onDateSet(DatePicker picker, int year, int month, int day)
{
  // The month arrives zero-based from the picker. The text returned by setDate is shown without a
  // full applyContext pass.
  view.setText(context.setDate(year, month, day));
  notifyContextChanged();
}
@Override
public CDate getContext()
{
  return this.context;
}
//------------------------------------------
// protected override
@Override
protected void onCreate(Base base)
{
  layout = base.horizontal(RID.UI_ITEM_LAYOUT);
  layout.setBackground(UIUtil.statefulBackground());
  layout.setOnClickListener(this);
  
  TextView title = base.text(RID.UI_ITEM_TITLE, TID.UI_ITEM_TITLE, getName());
  
  view = base.text(UI.MATCH_WRAP, TID.UI_ITEM_VALUE);
  view.setHint(context.getPlaceholder());
  
  UI.gravity(title, Gravity.CENTER_VERTICAL);
  UI.gravity(view, Gravity.CENTER_VERTICAL);
  
  layout.addView(title);
  layout.addView(view);
  
  setContentView(layout);
}
@Override
protected void onApplyContext()
{
  // The text is cleared explicitly when no value is set, so the placeholder hint reappears after a
  // value is removed.
  if (context.hasValue())
    view.setText(context.getDisplayValue());
  else
    view.setText(null);
}
@Override
protected void onUpdateEnabled(boolean enabled)
{
  super.onUpdateEnabled(enabled);
  
  // A disabled layout no longer delivers clicks, so the picker cannot be opened while the field is
  // disabled.
  layout.setEnabled(enabled);
}
//--------------------------------------------------------------------------------------------------------------------------------------------------------------------
// public
public long getMillis()
{
  return context.getValueMillis();
}
/**
 * Timestamp overload that uses the same guard: the view is refreshed and listeners notified only
 * if setTimestamp reports a change.
 */
public void setValue(long timestamp)
{
  if (context.setTimestamp(timestamp))
  {
    applyContext();
    notifyContextChanged();
  }
}
}
