/*
 * Shows a CInfoText as selectable, read-only text, parsed as HTML when it looks like markup and
 * shown as plain text otherwise. setValue writes through the context and reapplies and notifies
 * only when the context reports a change; onApplyContext then refreshes the text, color and
 * alignment from it. onApplyContext uses view without a null check, so it relies on onCreate
 * having run first.
 */
package de.garvovel.detail.ui.field;

import android.text.Html;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.widget.TextView;

import de.garvovel.base.gui.layout.UI;
import de.garvovel.base.gui.layout.res.UIR;
import de.garvovel.base.gui.widget.Base;
import de.garvovel.detail.context.CField;
import de.garvovel.detail.context.field.CInfoText;
import de.garvovel.detail.ui.UIField;
import de.garvovel.detail.ui.UISection;
import de.garvovel.detail.ui.util.IText;
import de.garvovel.detail.ui.util.UIUtil;
import de.garvovel.msm2.gui.layout.type.RID;
import de.garvovel.msm2.gui.layout.type.TID;

public class UIInfoText extends UIField implements IText
{
    private final CInfoText context;
    private TextView view;
    private UIR textColor;

    public UIInfoText(UISection section, CField context)
    {
        super(section, context);
        this.context = (CInfoText) context;
    }

    /**
     * Does nothing before onCreate has built the view.
     */
    public void setTextColor(UIR color) { if(view != null) { UI.textColor(view, color); } }

    public void setValue(Spannable spannable) { if(view != null) { view.setText(spannable); } }

    @Override
    public String getValue() { return context.getText(); }

    @Override
    public void setValue(String value)
    {
        // An unchanged value causes neither a redraw nor a change notification.
        if(context.setText(value)) { applyContext(); notifyContextChanged(); }
    }

    @Override
    public CInfoText getContext() { return context; }

    @Override
    protected void onCreate(Base base)
    {
        view = base.text(RID.UI_ITEM_LAYOUT, TID.DETAIL_INFO_TEXT, 0);
        view.setBackground(UIUtil.statelessBackground());
        view.setTextIsSelectable(true);
        setContentView(view);
    }

    @Override
    protected void onApplyContext()
    {
        String text = context.getText();

        // For example "<b>x</b>" goes through Html.fromHtml, while "a < b" is set as plain text.
        if(isHTML(text))
        {
            view.setText(Html.fromHtml(text));

            // Set movement method to be able to click links.
            if(text.contains("</a>"))
            { view.setMovementMethod(LinkMovementMethod.getInstance()); }
        }
        else { view.setText(text); }

        // textColor remembers the last applied color, so the view is only updated on a change; a
        // null color while textColor is still null keeps the color given at creation.
        UIR color = context.getTextColor();
        if(textColor != color)
        {
            // A null color falls back to the color of the info text style.
            view.setTextColor(color != null ? color.color() : TID.DETAIL_INFO_TEXT.color());
            textColor = color;
        }

        // Gravity is only set for centered text; otherwise the gravity from creation stays.
        if(context.isTextCentered()) view.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
    }

    //##############################################################################################
    // MARK: SUB
    //##############################################################################################

    private static boolean isHTML(String text)
    {
        // Needs a "<" plus a closing tag or self-closing mark, e.g. "<br/>" counts as HTML but "x
        // < y" does not.
        return text != null && text.contains("<") &&
                (text.contains("</") || text.contains("/>"));
    }
}
