/*
 * Renders a field as a full-width clickable text button inside a frame and routes its clicks to
 * UIButtonController. An optional hint icon is overlaid at the end edge of the same frame and is
 * updated whenever a hint is applied. Buttons that provide a sub-scenario stay enabled even when
 * the rest of the form is disabled.
 */
package de.garvovel.detail.ui.field;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import de.garvovel.base.gui.layout.UI;
import de.garvovel.base.gui.widget.Base;
import de.garvovel.base.gui.widget.icon.IconView;
import de.garvovel.detail.context.CField;
import de.garvovel.detail.context.field.CButton;
import de.garvovel.detail.control.UIButtonController;
import de.garvovel.detail.ui.UIField;
import de.garvovel.detail.ui.UISection;
import de.garvovel.detail.ui.util.UIUtil;
import de.garvovel.msm2.gui.layout.type.RES;
import de.garvovel.msm2.gui.layout.type.RID;
import de.garvovel.msm2.gui.layout.type.TID;

public class UIButton
         extends UIField
         implements View.OnClickListener
{
//--------------------------------------------------------------------------------------------------------------------------------------------------------------------
// members
private final CButton  context;
/**
 * Null until onCreate runs; performClick checks for this before using it.
 */
private TextView       button;
/**
 * Created lazily on the first non-null hint and reused afterwards. A later null hint hides the
 * icon rather than removing it.
 */
private IconView       icon;
//--------------------------------------------------------------------------------------------------------------------------------------------------------------------
// construction
public UIButton(UISection section, CField context)
{
  super(section, context);
  this.context = (CButton) context;
}
//--------------------------------------------------------------------------------------------------------------------------------------------------------------------
// public override
@Override
public void onClick(View v)
{
  // Only clicks on the button view itself are forwarded, even if this listener is attached
  // elsewhere.
  if (v == this.button)
  {
    UIButtonController.onButtonClick(this);
  }
}
@Override
public CButton getContext()
{
  return this.context;
}

//--------------------------------------------------------------------------------------------------------------------------------------------------------------------
// public
public void setHint(CButton.Hint hint)
{
  setupHint(hint);
}

public void performClick()
{
  // Goes through the normal click path, so programmatic clicks reach UIButtonController exactly as
  // taps do.
  if (this.button != null)
    this.button.performClick();
}
//------------------------------------------
// protected override
@Override
protected void onCreate(Base base)
{
  FrameLayout root = base.frame(RID.UI_ITEM_LAYOUT);
  
  this.button = base.text(UI.MATCH, TID.DETAIL_BUTTON_TITLE, getName());
  this.button.setBackground(UIUtil.statefulBackground());
  this.button.setOnClickListener(this);
  
  root.addView(this.button);
  
  setContentView(root);
}
@Override
protected void onApplyContext()
{
  this.button.setText(this.context.name());
  // Re-applies the context hint on every context refresh, so an icon added earlier is hidden again
  // once the hint becomes null.
  setupHint(context.getHint());
}
@Override
protected void onUpdateEnabled(boolean enabled)
{
  // Sub-scenario buttons ignore the requested state; for example, enabled=false is turned into
  // true.
  if (context.providesSubScenario())
    enabled = true;
  
  // Returning early when the state is unchanged avoids recolouring the text on repeated updates.
  if (this.button.isEnabled() == enabled)
    return;
  
  this.button.setEnabled(enabled);
  this.button.setTextColor(enabled ? RES.UI_BUTTON_TEXT_ENABLED.color() : Color.LTGRAY);
}
//------------------------------------------
// private
private void setupHint(CButton.Hint hint)
{
  if (hint != null)
  {
    if (this.icon == null)
    {
      this.icon = IconView.create(base(), RID.UI_SOURCE_ICON);
      
      ((FrameLayout) getContentView()).addView(icon);
      UI.gravity(icon, Gravity.END);
    }
    
    // The icon size is derived from the hint's iconScale, so different hints can resize the same
    // reused icon.
    int size = UIUtil.calculateSourceIconSize(hint.iconScale);
    
    icon.setIconSize(size);
    icon.setIcon(hint.iconID);
    icon.setVisibility(View.VISIBLE);
    icon.setIconColor(hint.colorResID);
    icon.setIconGravity(Gravity.CENTER);
  }
  else if (icon != null)
    icon.setVisibility(View.GONE);
}
}
