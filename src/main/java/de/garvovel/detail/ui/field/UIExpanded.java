/*
 * Adds an editable numeric amount, and optionally a multi-line comment, beneath a multiselect
 * option. Both views are appended to the given layout hidden. Each edit writes straight into the
 * shared MSMExpanded and then tells the parent option through onExpandedValueChanged.
 * setVisibility shows or hides both views together, and hiding also clears a stored comment.
 */
package de.garvovel.detail.ui.field;

import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.garvovel.base.gui.control.Controller;
import de.garvovel.base.gui.layout.UI;
import de.garvovel.base.gui.layout.type.UIRect;
import de.garvovel.base.gui.widget.Base;
import de.garvovel.base.gui.widget.text.TextChangeListener;
import de.garvovel.base.sys.util.Util;
import de.garvovel.msm2.R;
import de.garvovel.msm2.gui.layout.type.RES;
import de.garvovel.msm2.gui.layout.type.TID;
import de.garvovel.msm2.gui.layout.type.VID;
import de.garvovel.msm2.work.data.data.util.MSMExpanded;

public class UIExpanded
{
// --------------------------------------------------------------------------------------------------------------------------------------------------------------------
// members
private final MSMExpanded   expanded;
/**
 * Initialised with the current value inside UIExpandedEdit.create before the listener below is
 * attached, so that initial text causes no change notification.
 */
private final UIExpandedEdit edit;
private final EditText       comment;
/**
 * Receives a notification after every change to the amount or the comment.
 */
private final UIMultiselectOption parent;
//--------------------------------------------------------------------------------------------------------------------------------------------------------------------
// public
public UIExpanded(Base base, LinearLayout layout, UIMultiselectOption parent, MSMExpanded expanded)
{
  this.parent = parent;
  this.expanded = expanded;
  this.edit = UIExpandedEdit.create(base,expanded);
  this.edit.setVisibility(View.GONE);
  this.edit.setClickable(false);
  this.edit.addTextChangedListener(new TextChangeListener()
    {
      @Override
      public void onTextChanged(TextView edit, String newValue)
      {
        expanded.value = Util.toDouble(newValue, 0.0);
        parent.onExpandedValueChanged();
    }
  });
  
  layout.addView(edit);
  
  // Without commentable, this.comment stays null, and every later use checks for that.
  if (expanded.commentable)
  {
    UIRect rect = new UIRect(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    rect.background = RES.UI_EXPANDABLE_LAYOUT;
    rect.l = VID.DETAIL_ITEM_TB;
    rect.r = VID.DETAIL_ITEM_TB;
    rect.b = VID.DETAIL_ITEM_TB;
    
    int padding = UI.scale(28);
    int ttb = UI.scale(32);
    
    EditText comment = base.edit(rect, TID.UI_EXPANDED_COMMENT);
    this.comment = comment;
    comment.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_MULTI_LINE);
    comment.setHint(R.string.ui_comment_hint);
    comment.setPadding(padding, ttb, padding, ttb);
    comment.setVisibility(View.GONE);
    
    // The comment is prefilled before its listener is attached, so the prefill does not notify the
    // parent.
    if (Util.valid(expanded.comment))
      comment.setText(expanded.comment);
    
    comment.addTextChangedListener(new TextChangeListener()
      {
        @Override
        public void onTextChanged(TextView edit, String newValue)
    {
          expanded.comment = newValue;
          parent.onExpandedValueChanged();
    }
    });
    layout.addView(comment);
  }
  else
  {
    this.comment = null;
  }
}
public void focusEditText()
{
  Controller.showKeyboard(this.edit);
}
public void setVisibility(boolean visible)
{
  this.edit.setVisibility(visible ? View.VISIBLE : View.GONE);
  
  if (this.comment != null)
  {
    this.comment.setVisibility(visible ? View.VISIBLE : View.GONE);
    // Hiding clears a stored comment and notifies the parent, while the numeric value is kept.
    // Showing again starts with an empty comment.
    if (!visible && Util.valid(expanded.comment))
    {
      this.comment.setText(null);
      expanded.comment = null;
      parent.onExpandedValueChanged();
    }
  }
}
public void updateEnabled(boolean enabled)
{
  this.edit.setEnabled(enabled);
}
public boolean hasVisibleComment()
{
  // Counts only a comment that is currently shown and non-empty; hidden or empty comments return
  // false.
  return (this.comment != null && this.comment.getVisibility() == View.VISIBLE && this.comment.getText().length() > 0);
}
}
