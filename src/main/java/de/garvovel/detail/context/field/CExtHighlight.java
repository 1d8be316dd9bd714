/*
 * Computes row highlighting for one list item. create looks up, inside the item's scenario data,
 * the field whose ID matches the list's highlightingRefID and, if that field is a select, binds to
 * its select data. update then derives the background color, symbol and symbol color from the
 * selected option's highlighting object and the select's scheme definitions. The getters return
 * the values of the last update call, which are zero or null until update runs.
 */
package de.garvovel.detail.context.field;

import de.garvovel.base.gui.widget.paint.ColorUtil;
import de.garvovel.base.sys.util.Util;
import de.garvovel.msm2.work.data.MSMField;
import de.garvovel.msm2.work.data.MSMIterator;
import de.garvovel.msm2.work.data.data.MSMSelectData;
import de.garvovel.msm2.work.data.data.util.MSMSelectOption;

import org.json.JSONObject;

public class CExtHighlight {

    private final CExtItem item;
    private final MSMSelectData data;
    private int   backgroundColor;
    private int   symbolColor;
    private String symbol;

    // === CONTENT ================================================

    private CExtHighlight(CExtItem item, MSMSelectData data) {
        this.item = item;
        this.data = data;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getSymbolColor() {
        return symbolColor;
    }

    public String getSymbol() {
        return symbol;
    }

    // === UPDATE ================================================

    public void update() {
        // Resetting first means a missing scheme, or an option without highlighting, leaves no
        // stale colors or symbol.
        backgroundColor = 0;
        symbolColor = 0;
        symbol = null;

        MSMSelectOption item_option = data.getValue();
        JSONObject scheme_definitions = data.listItemHighlighting;
        if(scheme_definitions == null)
            return;

        if(item_option != null) {
            JSONObject option_highlighting = item_option.listItemHighlighting;
            if(option_highlighting != null) {
                symbol = option_highlighting.optString("symbol");
                symbolColor = ColorUtil.parse(
                        scheme_definitions.optString("symbolColor"));

                // An option flagged validate shows the scheme's validColor only when the item's
                // sub-scenario validates recursively; otherwise, including after a failed
                // validation, the option's own color is used.
                if(option_highlighting.optBoolean("validate") && this.item.getSubScenario().validateRecursively()) {
                    backgroundColor = ColorUtil.parse(
                            scheme_definitions.optString("validColor"));
                }
                else {
                    backgroundColor = ColorUtil.parse(
                            option_highlighting.optString("color"));
                }
            }
        }
        else {
            // With no selection only the scheme's defaultColor applies, and the symbol stays null.
            backgroundColor = ColorUtil.parse(
                    scheme_definitions.optString("defaultColor"));
        }
    }

    // === CREATE ================================================

    public static CExtHighlight create(CExtItem item) {
        // Returns null when the list names no reference, the ID is not found, or the referenced
        // field is not of type select.
        String highlightingRef = item.parent.data.highlightingRefID;
        if(Util.valid(highlightingRef)) {
            MSMField ref = MSMIterator.find(item.data, MSMField.ValueType.ID, highlightingRef);
            if(ref != null && "select".equals(ref.getType())) {
                return new CExtHighlight(item, ref.getSelectData());
            }
        }
        return null;
    }
}
