/*
 * Models a table field: a header of columns, a growable list of rows in which each row is an array
 * of cells, and an optional button with a placeholder and a text, all read from and written back
 * to JSON. Level-meter readings are placed with insert(RAT, rowName, value). The RAT picks a
 * column by matching header values, ensureValue finds the row whose first cell equals rowName or
 * appends a new one, and the chosen cell gets formatted dBm text and a range color. fillEmpty then
 * puts a filler text and color into each cell that is still empty.
 */
package de.garvovel.msm2.work.data.data;

import com.lorvinia.jsonodm.odm.ODMObject;

import de.garvovel.base.sys.util.Util;
import de.garvovel.feature.job.external_device.level_meter.LMUtil;
import de.garvovel.feature.job.external_device.level_meter.util.RAT;
import de.garvovel.msm2.work.data.data.util.MSMData;
import de.garvovel.msm2.work.data.util.AbstractMSMObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MSMTableData extends AbstractMSMObject implements MSMData {

    public MSMTableData( JSONObject json ) {
        List<Value> vals = parseList(json, "values", Value.class);

        header = parseArray(json, "header", Column.class);

        button = parseObject(json, "button", Button.class);

        // A missing values list is replaced by an empty mutable list, so values is never null
        // afterwards and insert, clearValues and getRowCount use it directly.
        values = vals == null ? new ArrayList<Value>(4) : vals;
    }

    @Override
    public JSONObject toJSON( Config config ) throws JSONException {
        JSONObject json = new JSONObject();
        put(json, "header", header, config);
        put(json, "values", values, config);
        put(json, "button", button, config);
        return json;
    }

    /**
     * A header column; its value is the label that getColumnIndex matches against a RAT.
     */
    public static class Column extends ODMObject {
        public final boolean cellsClickable;
        public final String value;

        public Column( JSONObject json ) {
            cellsClickable = json.optBoolean("cellsClickable");
            value = json.optString("value");
        }

        @Override
        public JSONObject toJSON( Config config ) throws JSONException {
            return new JSONObject().put("cellsClickable", cellsClickable).put("value",value);
        }
    }

    public static class Cell extends ODMObject {
        public String value;
        public String color;

        /**
         * Creates an empty cell; Value(int, String) fills new rows with these.
         */
        public Cell() {
            super();
        }

        public Cell( JSONObject json ) {
            super();

            value = json.optString("value");
            color = json.optString("color");
        }

        @Override
        public JSONObject toJSON( Config config ) throws JSONException {
            return new JSONObject().put("value", value).put("color",color);
        }
    }

    public static class Value extends ODMObject {
        public Cell[] row;

        public Value( JSONObject json ) {
            row = parseArray(json, "row", Cell.class);
        }

        /**
         * Builds a row of num empty cells and writes initialValue into cell 0, which findValue
         * treats as the row's name. For example, num 3 with "A" gives ["A", empty, empty]. For num
         * of zero or less, row stays null.
         */
        public Value( int num, String initialValue ) {
            if(num > 0) {
                row = new Cell[num];
                for(int i = 0; i < row.length; i++)
                    row[i] = new Cell();
                if(initialValue != null)
                    row[0].value = initialValue;
            }
        }

        @Override
        public JSONObject toJSON( Config config ) throws JSONException {
            JSONObject json = new JSONObject();
            put(json, "row", row, config);
            return json;
        }
    }

    public static class Button extends ODMObject {
        public final String placeholder;
        public final String text;

        public Button( JSONObject json ) {

            placeholder = json.optString("placeholder");
            text = json.optString("text");
        }

        @Override
        public JSONObject toJSON( Config config ) throws JSONException {
            return new JSONObject().put("placeholder",placeholder).put("text",text);
        }
    }

    public final Column[] header;
    public final List<Value> values;
    public final Button button;

    public Column getHeader( int i ) {
        // A missing header, a negative index or an index past the end gives null instead of
        // throwing.
        if(header != null && i >= 0 && i < header.length) {
            return header[i];
        }
        return null;
    }

    /**
     * Returns the index of the first header column whose value the RAT matches. It returns -1 when
     * header or rat is null or when no column matches.
     */
    public int getColumnIndex( RAT rat ) {
        if(header != null && rat != null) {
            int column = 0;
            for(Column c : header) {
                if(rat.matches(c.value))
                    return column;
                column++;
            }
        }
        return -1;
    }

    public void clearValues() {
        values.clear();
    }

    public int getRowCount() {
        return values.size();
    }

    public void insert( Value value ) {
        values.add(value);
    }

    public String getPlaceholder() {
        return button != null ? button.placeholder : null;
    }

    public String getText() {
        return button != null ? button.text : null;
    }

    /**
     * Writes a reading into the cell at the RAT's column of the row named rowName. Returns true
     * only when a cell was written.
     */
    public boolean insert( RAT rat, String rowName, int value ) {
        if(rat != null && Util.valid(rowName)) {

            int column = getColumnIndex(rat);
            // Column 0 holds the row name, so a match on the first column is rejected just like no
            // match, and the call returns false.
            if(column > 0) {
                // Because column is positive, the header has at least two columns, so the row
                // created here is never null.
                Value row = ensureValue(rowName);

                // A row read from JSON can be shorter than the header. It is grown to the header
                // length and the new slots get empty cells. For example, a 2-cell row, column 3
                // and a 5-column header give 5 cells, with cells 2 to 4 new.
                if(row.row.length <= column) {
                    int old = row.row.length;
                    row.row = Arrays.copyOf(row.row, header.length);
                    for(int i = old; i < row.row.length; i++)
                        row.row[i] = new Cell();
                }

                // The text comes from LMUtil.formatDBM and the color from the RAT's range, both
                // for the same reading.
                row.row[column].value = LMUtil.formatDBM(value);
                row.row[column].color = rat.range.color(value);
                return true;
            }
        }

        return false;
    }

    /**
     * Writes text and color into each cell whose value Util.isEmpty reports as empty, across all
     * rows. Rows without a cell array are skipped.
     */
    public void fillEmpty( String text, String color ) {
        if(values != null)
            for(Value value : values) {
                if(value.row != null)
                    for(Cell c : value.row) {
                        if(Util.isEmpty(c.value)) {
                            c.value = text;
                            c.color = color;
                        }
                    }
            }
    }

    /**
     * Returns the row named rowName, creating a header-sized row and appending it to values when
     * none exists yet.
     */
    private Value ensureValue( String rowName ) {
        Value row = findValue(rowName);

        if(row == null) {
            row = createValue(rowName);
            values.add(row);
        }

        return row;
    }

    private Value findValue( String rowName ) {
        if(values != null && rowName != null)
            for(Value value : values) {
                // Rows without a row array or with no cells are skipped, because cell 0 is read.
                if(value.row != null && value.row.length > 0 && value.row[0] != null
                        && rowName.equals(value.row[0].value))
                    return value;
            }

        return null;
    }

    /**
     * Sizes the new row to the header and puts rowName in cell 0. Returns null when there is no
     * header or it has no columns.
     */
    private Value createValue( String rowName ) {
        if(header != null && header.length > 0) {
            return new Value(header.length, rowName);
        }
        return null;
    }

    /**
     * Both the placeholder and the text are reported as clickable, whatever the button data holds.
     */
    public boolean isPlaceholderClickable(){
        return true;
    }
    public boolean isTextClickable(){
        return true;
    }

}
