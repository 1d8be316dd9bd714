/*
 * Pairs a form field ID with a process parameter key and carries its value between the form and
 * the process request. parse builds the items from the button extras, readValues fills them from
 * the scenario, toArray turns them into request parameters, applyValues takes the returned values
 * by key, and writeValues puts them back into the fields. The value member is the state these
 * steps share.
 */
package de.garvovel.feature.job_events.process;

import de.garvovel.base.sys.util.JSONUtil;
import de.garvovel.base.sys.util.Util;
import de.garvovel.detail.ui.UIScenario;
import de.garvovel.detail.ui.util.UIUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProcessItem {
    public String value;

    public final String field;
    public final String key;

    /**
     * Hält ein Wertepaar: als Quell dient eine Maskenfeld-ID mit
     * dem Namen des anzufordernden Prozess-Paramters.
     *
     * @param field Quell-ID
     * @param key   Name des Prozess-Parameters
     */
    public ProcessItem(final String field, final String key) {
        this.field = field;
        this.key = key;
    }

    /**
     * Returns null only for a null array; otherwise it returns a list that may be empty. Entries
     * that are not objects, or that lack a valid field or key, are skipped, so three entries with
     * one key missing give two items.
     */
    public static List<ProcessItem> parse(final JSONArray array) {
        if (array != null) {
            final List<ProcessItem> items = new ArrayList<>(array.length());

            for (int i = 0; i < array.length(); i++) {
                final ProcessItem item = parse(array.optJSONObject(i));

                if (item != null) {
                    items.add(item);
                }
            }
            return items;
        }
        return null;
    }

    public static ProcessItem parse(final JSONObject json) {
        if (json != null) {
            final String field = json.optString("field");
            final String key = json.optString("key");

            if (Util.valid(field) && Util.valid(key)) {
                return new ProcessItem(field, key);
            }
        }
        return null;
    }

    public static void applyValues(final List<ProcessItem> items, final JSONArray json) {
        if (json != null) {
            for (int i = 0; i < json.length(); i++) {
                applyValue(items, json.optJSONObject(i));
            }
        }
    }

    /**
     * Only the first item with an equal key takes the value; later items with the same key and
     * returned keys without a matching item are left unchanged.
     */
    public static void applyValue(final List<ProcessItem> items, final JSONObject json) {
        if (json != null) {
            final String key = JSONUtil.optString(json, "key");
            final String value = JSONUtil.optString(json, "value");

            if (Util.valid(key)) {
                for (final ProcessItem item : items) {
                    if (key.equals(item.key)) {
                        item.value = value;
                        break;
                    }
                }
            }
        }
    }

    /**
     * A null scenario leaves every value as it was.
     */
    public static void readValues(final List<ProcessItem> items, final UIScenario scenario) {
        if (scenario != null) {
            for (final ProcessItem item : items) {
                item.value = UIUtil.getValue(scenario.getField(item.field));
            }
        }
    }

    /**
     * Items the response did not mention are written back with the value read before the request.
     */
    public static void writeValues(final List<ProcessItem> items, final UIScenario scenario) {
        if (scenario != null) {
            for (final ProcessItem item : items) {
                UIUtil.setValue(scenario.getField(item.field), item.value);
            }
        }
    }

    /**
     * With values false only the keys are written; the array follows the order of the list.
     */
    public static JSONArray toArray(final List<ProcessItem> items, final boolean values)
            throws JSONException {
        final JSONArray array = new JSONArray();

        for (final ProcessItem item : items) {
            final JSONObject json = new JSONObject()
                    .put("key", item.key);

            if (values) {
                json.put("value", item.value);
            }
            array.put(json);
        }
        return array;
    }
}
