/*
 * Display-only text field whose text lives in info-text data. Text color and centering are view
 * settings held only in this object and set from outside, not read from the data.
 */
package de.garvovel.detail.context.field;

import de.garvovel.base.gui.layout.res.UIR;
import de.garvovel.base.sys.util.Util;
import de.garvovel.detail.context.CField;
import de.garvovel.detail.context.CSection;
import de.garvovel.detail.ui.UIType;
import de.garvovel.msm2.work.data.MSMField;
import de.garvovel.msm2.work.data.data.MSMInfoTextData;

public class CInfoText extends CField {

    private MSMInfoTextData data;

    /**
     * Stays null until setTextColor is called.
     */
    private UIR textColor;

    private boolean textCentered;

    public CInfoText(CSection parent, MSMField field, UIType type) {
        super(parent, field, type);
        apply(field.getInfoTextData());
    }

    // === INFO TEXT ================================================

    public String getText() {
        return data.getText();
    }

    public boolean setText(String new_text) {
        return data.setText(new_text);
    }

    public UIR getTextColor() {
        return this.textColor;
    }

    public void setTextColor(UIR textColor) {
        this.textColor = textColor;
    }

    public boolean isTextCentered() {
        return this.textCentered;
    }

    public void setTextCentered(boolean textCentered) {
        this.textCentered = textCentered;
    }

    // === DATA ================================================

    public void apply(MSMInfoTextData data) {
        super.apply(data);
        this.data = data;
    }

    @Override
    public boolean hasValue() {
        // The field counts as having a value only when Util.valid accepts the current text.
        return Util.valid(getText());
    }

}
