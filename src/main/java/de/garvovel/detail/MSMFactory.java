package de.garvovel.detail;

import de.garvovel.base.gui.widget.paint.ColorUtil;
import de.garvovel.base.gui.widget.select.SelectEntry;
import de.garvovel.base.sys.util.Util;
import de.garvovel.detail.context.CID;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * A factory of static methods which generate MSM object nodes.
 */
public class MSMFactory implements MSMKeys
{
    /**
     * Shared by all callers: enableUUIDSeed sets the counter, and uuid() reads and advances it.
     */
    private static long seed;
    private static boolean useSeed;

    /**
     * Restarts the counter at the given seed; every seeded uuid() call after this advances it by
     * one.
     */
    public static void enableUUIDSeed(long seed)
    {
        useSeed = true;
        MSMFactory.seed = seed;
    }

    public static void disableUUIDSeed()
    {
        // The counter keeps its value; enabling again sets it anew.
        useSeed = false;
    }

    /**
     * <p>
     * Returns a random uuid, or a reproducible one derived from the incremented seed if seeding is enabled.
     */
    public static String uuid()
    {

        // In seed mode each call uses the counter and then increments it, so the same seed and
        // call order give the same ids. Arguments are built first: with seed 0, scenario("S",
        // group("G", section("X"))) gives the section the name UUID of "0", the group that of "1"
        // and the scenario that of "2".
        return useSeed ? UUID.nameUUIDFromBytes(String.valueOf(seed++).getBytes()).toString() : UUID.randomUUID().toString();
    }

    public static String internalUUID()
    {
        // Drops the first 14 of the 36 characters of a random UUID, keeping its last 22 after the
        // prefix. The seed mode does not affect this.
        return "internal-uuid-" + UUID.randomUUID().toString().substring(14);
    }

    /**
     * <p>
     * Generates a new scenario object with a generated uuid. It should contain additional scenario groups.
     */
    public static JSONObject scenario(String title, JSONObject... groups) throws JSONException
    {
        // The uuid is taken after the groups were built, so in seed mode the scenario's id comes
        // after those of its contents.
        return new JSONObject()
                .put("id", uuid())
                .put("title", title)
                .put("groups", array(groups));
    }

    public static JSONObject scenario(String title, String id, JSONObject... groups) throws JSONException
    {
        // Only a null id consumes a generated uuid, which advances the counter in seed mode.
        id = id == null ? uuid() : id;
        return new JSONObject()
                .put("id", id)
                .put("title", title)
                .put("groups", array(groups));
    }


    // ########################################
    // Groups
    // ########################################


    /**
     * <p>
     * Generates a new group object with a generated uuid. It should contain additional sections.
     */
    public static JSONObject group(String title, JSONObject... sections) throws JSONException
    {
        return group(title, uuid(), sections);
    }

    /**
     * No fallback here. With a null id, org.json's put removes the key, so the group has no "id"
     * at all.
     */
    public static JSONObject group(String title, String id, JSONObject... sections) throws JSONException
    {
        return new JSONObject()
                .put("id", id)
                .put("title", title)
                .put("sections", array(sections));
    }


    // ########################################
    // Sections
    // ########################################


    public static JSONObject section(String title, JSONObject... fields) throws JSONException
    {
        // Every call consumes a uuid; a fixed section id cannot be passed.
        return new JSONObject()
                .put("id", uuid())
                .put("title", title)
                .put("fields", array(fields));
    }

    /**
     * Null entries in the given array are not filtered as they are by array(JSONObject...). A null
     * array leaves out the "fields" key.
     */
    public static JSONObject section(String title, JSONArray fields) throws JSONException
    {
        return new JSONObject()
                .put("id", uuid())
                .put("title", title)
                .put("fields", fields);
    }


    // ########################################
    // Input Fields Common
    // ########################################


    private static JSONObject field(CID cid, String type, JSONObject data) throws JSONException
    {

        // With a CID, the id and name come from it. Without one, a uuid is generated and, since
        // put with null removes the key, the node has no "name".
        String id = cid != null ? cid.uuid : uuid();
        String name = cid != null ? cid.name() : null;
        // A null data object leaves out the "data" key, as in button(cid) and table(cid). Helpers
        // using getJSONObject("data") then throw JSONException, while putData and textValue create
        // the object.
        JSONObject result = new JSONObject()
                .put("id", id)
                .put("name", name)
                .put("type", type)
                .put("data", data);
        // Flags are written only when true, and strings only when Util.valid accepts them, so a
        // missing key means the default.
        if(cid != null)
        {
            if(Util.valid(cid.mapper())) result.put("dmapper", cid.mapper());
            if(Util.valid(cid.source())) result.put("source", cid.source());
            if(cid.disabled()) result.put("disabled", true);
            if(cid.required()) result.put("required", true);
            if(cid.hidden()) result.put("hidden", true);
        }
        return result;
    }

    /**
     * <p>
     * Creates an extendable list field.
     * Values can be added using {@link #extListValues(JSONObject, JSONObject...)}.
     *
     * @param addText
     *         the text for the add button e.g. add something
     * @param templateItemLayout
     *         contains the layout design of the list items.
     * @param template
     *         the template of a list item.
     * @param placeholder
     *         an optional placeholder
     *
     * @return the created extendable list.
     */
    public static JSONObject extList(CID cid, String addText, JSONObject templateItemLayout, JSONObject template, String placeholder) throws JSONException
    {
        // The data object created here is what extListValues, extListExtra and
        // extListHighlightReference write into; they throw JSONException on a field without
        // "data".
        return field(cid, "extendablelist",
                new JSONObject()
                        .put("addtext", addText)
                        .put("template", template)
                        .put("itemlayout", templateItemLayout)
                        .put("placeholder", placeholder)
        );
    }

    /**
     * <p>
     * Sets the values of an extendable list.
     *
     * @param field
     *         the create extendable list.
     * @param values
     *         the values that should be added to the list.
     */
    public static void extListValues(JSONObject field, JSONObject... values) throws JSONException
    {
        // Replaces earlier values. Null values are skipped, so the stored list may be shorter than
        // the arguments.
        field.getJSONObject("data").put("values", array(values));

    }

    /**
     * <p>
     * Additional data for an extendable list like:
     * 1) a maximum limit of entries,
     * 2) a minimum required count of entries,
     * 3) if a summary should be visible,
     * 4) and a text for aborting entries.
     *
     * @param field
     *         the create extendable list.
     * @param min
     *         the minimum required count of entries
     * @param limit
     *         the limit of entries that are allowed
     * @param summary
     *         if the summary should be visible.
     * @param abortText
     *         the text for aborting entries.
     */
    public static void extListExtra(JSONObject field, int min, int limit, boolean summary, String abortText) throws JSONException
    {
        // A null abortText removes the key instead of storing null.
        field.getJSONObject("data")
                .put("min", min)
                .put("limit", limit)
                .put("summary", summary)
                .put("abortText", abortText);

    }

    /**
     * <p>
     * Sets the reference id used for highlighting the list items of an extendable list.
     *
     * @param refId
     *         the reference id.
     */
    public static void extListHighlightReference(JSONObject field, String refId) throws JSONException
    {
        field.getJSONObject("data").put("listItemHighlightingRefId", refId);
    }

    /**
     * <p>
     * Generates a layout for items.
     *
     * @param titles
     *         Up to three titles: title, subtitle and third title.
     */
    public static JSONObject extListLayout(JSONObject... titles) throws JSONException
    {
        JSONObject result = new JSONObject();
        if(titles != null)
        {
            // Titles past the third are ignored; a null or empty argument gives an empty layout.
            if(titles.length >= 1)
            {
                result.put("title", titles[0]);
            }
            if(titles.length >= 2)
            {
                result.put("subtitle", titles[1]);
            }
            if(titles.length >= 3)
            {
                result.put("thirdTitle", titles[2]);
            }
        }
        return result;
    }

    /**
     * <p>
     * Creates an item for an extendable list layout.
     *
     * @param refId
     *         the referenced id.
     * @param lines
     *         the number of lines.
     */
    public static JSONObject extendableListLayoutItem(String refId, int lines) throws JSONException
    {
        // The line count is stored as a string, e.g. 2 becomes "2".
        return new JSONObject()
                .put("refId", refId)
                .put("lines", String.valueOf(lines));
    }

    public static JSONObject multiselect(CID cid, JSONObject... options) throws JSONException
    {
        return field(cid, "multiselect",
                new JSONObject()
                        .put("options", array(options))
        );
    }

    /**
     * <p>
     * Creates a multi select option.
     */
    public static JSONObject multiselectOption(String id, String text) throws JSONException
    {
        return new JSONObject()
                .put("id", id)
                .put("text", text);
    }

    /**
     * <p>
     * Creates a multi select option. If a name is given, the option gets an expanded number input
     * with the given name, value and commentable flag.
     *
     * @param name
     *         the name of the expanded input or null for none.
     * @param value
     *         the value of the expanded input.
     * @param commentable
     *         if the expanded input is commentable.
     */
    public static JSONObject multiselectOption(String id, String text, String name, double value, boolean commentable) throws JSONException
    {
        JSONObject multiselectOption = new JSONObject()
                .put("id", id)
                .put("text", text);
        // Without a name, value and commentable are not used.
        if(name != null)
        {
            // value must be finite here: org.json rejects NaN and infinite doubles with a
            // JSONException.
            multiselectOption.put("expanded", new JSONObject()
                    .put("name", name)
                    .put("type", "number")
                    .put("value", value)
                    .put("commentable", commentable)
            );
        }
        return multiselectOption;
    }

    /**
     * <p>
     * The ids of the options in the multiselect which should be selected at loading.
     */
    public static void multiselectDefaults(JSONObject field, String... ids) throws JSONException
    {
        // The ids go through array(String...), which does not skip nulls.
        field.getJSONObject("data").put("defaultvalues", array(ids));
    }

    /**
     * <p>
     * A select field with dropdown layout.
     */
    public static JSONObject dropdown(CID cid, String hint, JSONObject... options) throws JSONException
    {
        // Dropdown and radio both produce the field type "select"; only the layout differs.
        return select(cid, hint, "dropdown", options);
    }

    /**
     * <p>
     * A select field using a radio button per option.
     */
    public static JSONObject radio(CID cid, JSONObject... options) throws JSONException
    {
        // The null hint leaves the "placeholder" key out.
        return select(cid, null, "radio", options);
    }

    /**
     * <p>
     * Creates a select field with the given layout.
     */
    private static JSONObject select(CID cid, String hint, String type, JSONObject... options) throws JSONException
    {
        return field(cid, "select",
                new JSONObject()
                        .put("placeholder", hint)        // the hint that is shown while not set
                        .put("layout", type)             // the type of the select field: dropdown or radio buttons
                        .put("options", array(options))  // the available options
        );
    }

    /**
     * <p>
     * Generates available options from the given entries.
     */
    public static JSONObject[] selectOptions(SelectEntry[] entries) throws JSONException
    {
        // entries must not be null. Options keep the entry order, so their indices match those
        // expected by selectValue.
        JSONObject[] options = new JSONObject[entries.length];
        for(int i = 0; i < entries.length; i++)
        {
            options[i] = selectOption(entries[i]);
        }

        return options;
    }

    /**
     * <p>
     * Generates a simple option for the {@link #radio(CID, JSONObject...)} object field or for the {@link #dropdown(CID, String, JSONObject...)} field.
     */
    public static JSONObject selectOption(SelectEntry option) throws JSONException
    {

        return new JSONObject()
                .put("id", option.getID())
                .put("text", option.getString());
    }

    /**
     * <p>
     * Generates a simple option for the {@link #radio(CID, JSONObject...)} object field or for the {@link #dropdown(CID, String, JSONObject...)} field.
     */
    public static JSONObject selectOption(String id, String text) throws JSONException
    {

        return new JSONObject()
                .put("id", id)
                .put("text", text);
    }

    /**
     * <p>
     * Generates a simple colored option for the {@link #radio(CID, JSONObject...)} object field or for the {@link #dropdown(CID, String, JSONObject...)} field.
     */
    public static JSONObject selectOption(String id, String text, int color) throws JSONException
    {

        return new JSONObject()
                .put("id", id)
                .put("text", text)
                .put("color", ColorUtil.format(color));
    }

    /**
     * <p>
     * Sets a predefined value to the select with the matching index.
     */
    public static void selectValue(JSONObject field, JSONObject[] options, int selectIndex) throws JSONException
    {
        // An index outside 0..length-1 leaves the field unchanged; options must not be null.
        if(selectIndex >= 0 && selectIndex < options.length)
            selectedValue(field, options[selectIndex]);
    }

    /**
     * <p>
     * Sets a predefined value to the select with the matching option.
     */
    public static void selectedValue(JSONObject field, JSONObject selectOption) throws JSONException
    {
        // The whole option object, not only its id, becomes the value. putData creates the data
        // object if needed.
        if(field != null && selectOption != null)
            putData(field, "value", selectOption);
    }

    /**
     * <p>
     * Adds a simple info text field without text.
     *
     * @param cid
     *         the control id.
     */
    public static JSONObject info(CID cid) throws JSONException
    {
        // An empty data object, so values can be added later without replacing it.
        return field(cid, "infotext", new JSONObject());
    }

    /**
     * <p>
     * Adds a simple info text field with the given text.
     *
     * @param cid
     *         the control id.
     * @param info
     *         the info text.
     */
    public static JSONObject info(CID cid, String info) throws JSONException
    {
        return field(cid, "infotext", new JSONObject().put("text", info));
    }

    /**
     * <p>
     * Adds a calculation field with the given formula.
     *
     * @param cid
     *         the control id.
     */
    public static JSONObject calculation(CID cid, String placeholder, String formula) throws JSONException
    {
        return field(cid, "calculation",
                new JSONObject()
                        .put("placeholder", placeholder)
                        .put("formula", formula)
        );
    }

    /**
     * <p>
     * A text line input field.
     *
     * @param cid
     *         the control id.
     */
    public static JSONObject textLine(CID cid) throws JSONException
    {
        return textLine(cid, null, null);
    }

    /**
     * <p>
     * A text line input field with an initial value.
     *
     * @param cid
     *         the control id.
     */
    public static JSONObject textLine(CID cid, String value) throws JSONException
    {
        return textLine(cid, value, null);
    }

    /**
     * <p>
     * A text line input field with an initial value and a hint.
     *
     * @param cid
     *         the control id.
     */
    public static JSONObject textLine(CID cid, String value, String hint) throws JSONException
    {
        return field(cid, "textfield",
                new JSONObject()
                        .put("value", value)
                        .put("placeholder", hint)
        );
    }

    /**
     * <p>
     * A text area for written input.
     * For a simple text line {@link #textLine(CID)}.
     *
     * @param cid
     *         the control id.
     */
    public static JSONObject textArea(CID cid) throws JSONException
    {
        return field(cid, "text", new JSONObject());
    }

    /**
     * <p>
     * A text area for written input with an initial value.
     *
     * @param cid
     *         the control id.
     */
    public static JSONObject textArea(CID cid, String value) throws JSONException
    {
        return field(cid, "text", new JSONObject()
                .put("value", value)
        );
    }

    /**
     * <p>
     * A text area for written input with an initial value and a hint.
     *
     * @param cid
     *         the control id.
     */
    public static JSONObject textArea(CID cid, String value, String hint) throws JSONException
    {
        return field(cid, "text",
                new JSONObject()
                        .put("value", value)
                        .put("placeholder", hint)
        );
    }

    /**
     * <p>
     * An input field for a password.
     *
     * @param cid
     *         the control id.
     */
    public static JSONObject password(CID cid, String hint) throws JSONException
    {
        return field(cid, "password",
                new JSONObject()
                        .put("placeholder", hint)
        );
    }

    /**
     * <p>
     * A number input field.
     *
     * @param cid
     *         the control id.
     * @param value
     *         The initial number value or null to not set a number.
     * @param placeholder
     *         The placeholder.
     * @param min
     *         The minimal possible number.
     * @param max
     *         The maximal possible number.
     * @param step
     *         The step size.
     * @param digits
     *         The number of digits.
     */
    public static JSONObject number(CID cid, String value, String placeholder, double min, double max, double step, int digits) throws JSONException
    {
        // A null value leaves out "value". min, max and step must be finite: org.json rejects NaN
        // and infinite doubles with a JSONException.
        return field(cid, "number",
                new JSONObject()
                        .put("value", value)
                        .put("placeholder", placeholder)
                        .put("min", min)
                        .put("max", max)
                        .put("step", step)
                        .put("digits", digits)
        );
    }

    /**
     * <p>
     * A standard date input field.
     *
     * @param cid
     *         the control id.
     */
    public static JSONObject date(CID cid) throws JSONException
    {
        return field(cid, "date",
                new JSONObject()
        );
    }

    /**
     * <p>
     * A standard time input field.
     *
     * @param cid
     *         the control id.
     * @param start
     *         the start time.
     * @param minuteStep
     *         the step of the minute selection.
     */
    public static JSONObject time(CID cid, String hint, String start, int minuteStep) throws JSONException
    {
        return field(cid, "time",
                new JSONObject()
                        .put("placeholder", hint)
                        .put("start", start)
                        .put("minuteStep", minuteStep)
        );
    }

    /**
     * <p>
     * This is the shorthand for setting the value of typical fields.
     *
     * @see #putData(JSONObject, String, Object)
     */
    public static void textValue(JSONObject field, String value) throws JSONException
    {
        // Unlike putData, an existing "data" that is not an object makes getJSONObject throw a
        // JSONException instead of being replaced.
        if(field.has("data"))
        {
            field.getJSONObject("data").put("value", value);
        }
        else
        {
            field.put("data", new JSONObject().put("value", value));
        }
    }

    /**
     * <p>
     * A simple button to be pressed, without data.
     *
     * @param cid
     *         the control id.
     */
    public static JSONObject button(CID cid) throws JSONException
    {
        // Null data leaves the button without a "data" key.
        return field(cid, "button", null);
    }

    /**
     * <p>
     * A simple button to be pressed with a given value.
     *
     * @param cid
     *         the control id.
     */
    public static JSONObject button(CID cid, JSONObject value) throws JSONException
    {
        return field(cid, "button",
                new JSONObject()
                        .put("value", value)
        );
    }

    /**
     * <p>
     * A switch that can be used to select or deselect something.
     *
     * @param cid
     *         the control id.
     * @param on
     *         if the switch is marked a selected.
     *
     * @see #checkbox(CID, boolean)
     */
    public static JSONObject toggle(CID cid, boolean on) throws JSONException
    {
        return field(cid, "switch",
                new JSONObject()
                        .put("value", on)
                        .put("layout", "switch")
        );
    }

    /**
     * <p>
     * A switch in checkbox layout that can be used to select or deselect something.
     *
     * @param cid
     *         the control id.
     * @param on
     *         if the checkbox is marked a selected.
     */
    public static JSONObject checkbox(CID cid, boolean on) throws JSONException
    {
        return field(cid, "switch",
                new JSONObject()
                        .put("value", on)
                        .put("layout", "checkbox")
        );
    }

    /**
     * <p>
     * A key value list field.
     * Add data to the field with {@link #putData(JSONObject, String, Object)}.
     *
     * @param cid
     *         the control id.
     */
    public static JSONObject keyValues(CID cid) throws JSONException
    {
        return field(cid, "key_value_list", new JSONObject());
    }


    // ########################################
    // Tabular Fields
    // ########################################

    /**
     * <p>
     * Creates a table without data.
     */
    public static JSONObject table(CID cid) throws JSONException
    {
        return field(cid, "table", null);
    }

    /**
     * <p>
     * Creates the mobile network scan table whose changes are copied to the given reference.
     */
    public static JSONObject mbTable(String copyValue) throws JSONException
    {
        // Creating Table
        JSONObject table = new JSONObject()
                .put("header", new JSONArray()
                        .put(new JSONObject()
                                .put("value", "Provider")
                                .put("cellsClickable", false)
                        )
                        .put(new JSONObject()
                                .put("value", "4G")
                                .put("cellsClickable", true)
                        )
                        .put(new JSONObject()
                                .put("value", "2G")
                                .put("cellsClickable", true)
                        )
                )
                .put("button", new JSONObject()
                        .put("placeholder", "Drücken Sie hier um\ndie Messung zu starten")
                        .put("text", "Messung aktualisieren")
                );

        // Creating Table Events
        JSONObject events = new JSONObject()
                .put("onchange", new JSONObject()
                        .put("function", "copy")
                        .put("data", new JSONArray()
                                .put(copyValue)
                        )
                );

        // With no CID the table gets a generated id and no name. "events" and "source" are added
        // after the field has been built.
        return field(null, "table", table).put("events", events).put("source", "digi_meto_mb_scan");
    }

    /**
     * <p>
     * Creates sample data for the mobile network scan table.
     */
    public static JSONObject mbTableData() throws JSONException
    {
        // Head
        JSONArray header = new JSONArray()
                .put(new JSONObject()
                        .put("value", "Provider")
                        .put("cellsClickable", false)
                )
                .put(new JSONObject()
                        .put("value", "4G")
                        .put("cellsClickable", true)
                )
                .put(new JSONObject()
                        .put("value", "2G")
                        .put("cellsClickable", true)
                );

        // Values
        JSONArray row1 = new JSONArray()
                .put(new JSONObject()
                        .put("value", "Telekom")
                        .put("color", "#434b59")
                )
                .put(new JSONObject()
                        .put("value", "-56 dBm ")
                        .put("color", "#199123")
                )
                .put(new JSONObject()
                        .put("value", "-72 dBm ")
                        .put("color", "#e6e614")
                );
        JSONArray row2 = new JSONArray()
                .put(new JSONObject()
                        .put("value", "Vodafone")
                        .put("color", "#434b59")
                )
                .put(new JSONObject()
                        .put("value", "-64 dBm ")
                        .put("color", "#199123")
                )
                .put(new JSONObject()
                        .put("value", "-96 dBm ")
                        .put("color", "#c81e1e")
                );
        // Each row is wrapped in an object under "row". Cells line up with the header by position:
        // provider, 4G, 2G.
        JSONArray values = new JSONArray()
                .put(new JSONObject().put("row", row1))
                .put(new JSONObject().put("row", row2));

        // Button
        JSONObject button = new JSONObject()
                .put("placeholder", "Drücken Sie hier um\ndie Messung zu starten")
                .put("text", "Messung aktualisieren");


        // To Result
        JSONObject result = new JSONObject();
        result.put("header", header);
        result.put("values", values);
        result.put("button", button);

        return result;
    }


    // ########################################
    // Multimedial within Form
    // ########################################


    public static JSONObject gallery(CID cid, boolean gridLayout, String limitFormat) throws JSONException
    {
        // limitFormat is stored as the placeholder.
        return field(cid, "imageset", new JSONObject().put("placeholder", limitFormat));
    }

    public static JSONObject signature(CID cid, String subscriberRefId) throws JSONException
    {
        // Without a valid subscriber ref the data is null, so the signature has no "data" key and
        // setValidate leaves it untouched.
        return field(cid, "signature", Util.valid(subscriberRefId) ? new JSONObject().put("subscriberRef", subscriberRefId) : null);
    }


    // ########################################
    // Additional Customizations
    // ########################################


    /**
     * <p>
     * Sets the event handlers for a given field. Can have 0 handles which removes it or 1 - n.
     */
    public static void setEvents(JSONObject field, String type, JSONObject... handlers) throws JSONException
    {
        // With no handlers, events() returns null and put removes "events"; that is how handlers
        // are cleared.
        field.put("events", events(type, handlers));
    }

    /**
     * <p>
     * Generates the event object with event handlers of a given type. Can have 0 handles, 1 or n.
     */
    public static JSONObject events(String type, JSONObject... handlers) throws JSONException
    {
        // One handler is stored as an object and several as an array, so readers must accept both
        // shapes. Passing a null array throws NullPointerException.
        if(handlers.length == 1)
            return new JSONObject().put(type, handlers[0]);
        else if(handlers.length > 1)
            return new JSONObject().put(type, array(handlers));
        else
            return null;
    }

    /**
     * <p>
     * Sets the validation rules of a field, if it has data.
     *
     * @param validate
     *         the validation rules.
     *
     * @see #setValidateHint(JSONObject, String)
     */
    public static void setValidate(JSONObject field, JSONObject validate) throws JSONException
    {
        // Does nothing on fields without a data object, e.g. button(cid) or table(cid); use
        // putData to create one first.
        JSONObject data = field.optJSONObject("data");
        if(data != null)
            data.put("validate", validate);
    }

    /**
     * <p>
     * Sets the hint shown for the validation of a field.
     */
    public static void setValidateHint(JSONObject field, String hint) throws JSONException
    {
        // Stored on the field itself, not inside "data", so it also works on fields without data.
        field.put("validatehint", hint);
    }


    /**
     * <p>
     * Puts or sets a data attribute into a MSM value node.
     */
    public static void putData(JSONObject field, String name, Object object) throws JSONException
    {
        // optJSONObject also returns null when "data" holds a non-object, so such a value is
        // replaced by a new object.
        JSONObject node = field.optJSONObject("data");
        if(node != null)
            node.put(name, object);
        else
            field.put("data", new JSONObject().put(name, object));
    }

    /**
     * <p>
     * Creates a JSON array of the given strings.
     * Fallback is an empty array.
     */
    public static JSONArray array(String... array)
    {
        JSONArray object = new JSONArray();
        // A null array gives an empty array. Null elements are not filtered, unlike in
        // array(JSONObject...).
        if(array != null)
        {
            for(String element : array)
            {
                object.put(element);
            }
        }
        return object;
    }

    /**
     * <p>
     * Creates a JSON array of the given objects, skipping null elements.
     * Fallback is an empty array.
     *
     * @param objects
     *         the objects
     *
     * @return the created array.
     */
    public static JSONArray array(JSONObject... objects)
    {
        JSONArray array = new JSONArray();
        if(objects != null)
        {
            for(JSONObject element : objects)
            {
                // Nulls are skipped, so array(a, null, b) has length 2 and later elements shift
                // down.
                if(element != null)
                {
                    array.put(element);
                }
            }
        }
        return array;
    }
}
