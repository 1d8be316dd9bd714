/*
 * Maps edit field kinds to a type name and an Android InputType bit mask, which CEditText uses as
 * its keyboard type when no edit format supplies one.
 */
package de.garvovel.detail.context.field;

import android.text.InputType;

public enum CEditType {

    // EDIT
    SINGLE_LINE  ("textfield",   InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS),
    MULTI_LINE   ("text",        InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_FLAG_MULTI_LINE),
    PASSWORD     ("password",    InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD),

    // NUMERIC
    INTEGER      ("integer",     InputType.TYPE_CLASS_NUMBER),
    PHONE        ("phone",       InputType.TYPE_CLASS_PHONE);

    // === BUILD ========================================

    public final String type;
    public final int value;

    CEditType(String type, int value) {
        this.type = type;
        this.value = value;
    }

    // === PARSE ========================================

    static CEditType parse(CEditText edit) {
        // Phone-pick sources get PHONE. Otherwise the field type string selects MULTI_LINE or
        // PASSWORD, and any other value, including null, falls back to SINGLE_LINE. INTEGER is
        // never returned by this method.
        if(edit.source == CText.Source.PICK_PHONE) {
            return PHONE;
        }
        String type = edit.field.getType();
        if(MULTI_LINE.type.equals(type)) {
            return MULTI_LINE;
        }
        else if(PASSWORD.type.equals(type)) {
            return PASSWORD;
        }
        return SINGLE_LINE;
    }
}
