/*
 * Renders a catalog item's property list as a static HTML page inside a WebView that sits in a
 * catalog dialog sub-view. format reads the JSON array under the properties key of the item's JSON
 * and builds a styled HTML document with one bordered block per entry, and setup loads that markup
 * into the WebView. The WebView field is only assigned in onCreate, so setup must not run before
 * it. hasProperties lets callers check for a non-empty array before showing this view.
 */
package de.garvovel.feature.job_list.catalog.view;

import android.graphics.Color;
import android.text.TextUtils;
import android.webkit.WebView;

import de.garvovel.base.gui.layout.UI;
import de.garvovel.base.gui.widget.Layer;
import de.garvovel.feature.job_list.catalog.CatalogDialog;
import de.garvovel.feature.job_list.catalog.CatalogItem;

import org.json.JSONArray;
import org.json.JSONObject;

public class CatalogPropertyView extends CatalogDialog.SubView
{
    /**
     * JSON keys read from the item data; they must match the item JSON exactly, since lookups use
     * these literal strings.
     */
    private interface Keys
    {
        String PROPERTIES = "fuehrungsgroessen";
        String DESCRIPTION = "bezeichnung";
        String FIELD_1 = "feld1";
        String FIELD_2 = "feld2";
        String NAME = "name";
        String VALUE = "wert";
    }

    private WebView view;

    public CatalogPropertyView(CatalogDialog parent)
    {
        super(parent);
    }

    /**
     * Returns null for a null item, and optJSONArray also yields null when the key is absent or
     * not an array.
     */
    private static JSONArray getProperties(CatalogItem item)
    {
        if (item != null)
            return item.json().optJSONArray(Keys.PROPERTIES);

        return null;
    }

    public static boolean hasProperties(CatalogItem item)
    {
        JSONArray array = getProperties(item);
        return array != null && array.length() > 0;
    }

    /**
     * Returns null when there is no array or it is empty, otherwise a full HTML page. For example,
     * an entry with a description and only field1 becomes a block with a bold title and a one-row
     * table.
     */
    public static String format(CatalogItem item)
    {
        JSONArray array = getProperties(item);
        if (array == null || array.length() == 0)
            return null;

        StringBuilder buff = new StringBuilder();
        int size = array.length();
        String desc;

        JSONObject entry;
        JSONObject field1;
        JSONObject field2;

        buff.setLength(0);
        buff.append("<html><head>");

        buff.append("<style type='text/css'>");
        buff.append("body {color:rgb(30,40,45);}\n");
        buff.append(".title {margin-top:0.4em;margin-bottom:0.6em;font-weight:bold;color:rgb(55,70,75);}\n");
        buff.append(".material {border: 1px solid rgb(50,134,134); border-radius: 0.4em; margin-top:0.8em; padding:0.4em;}\n");
        buff.append(".line {border:none;height:1px;background-color:rgb(50,134,134);margin:12px 0;}\n");
        buff.append("</style>");

        buff.append("</head><body>");

        for (int i = 0; i < size; i++)
        {
            // Elements that are not JSON objects are skipped without output.
            entry = array.optJSONObject(i);
            if (entry != null)
            {
                // Every text taken from the JSON is HTML-encoded, so a name containing < or &
                // shows as text instead of being read as markup.
                desc = TextUtils.htmlEncode(entry.optString(Keys.DESCRIPTION));

                buff.append("<div class='material'>");
                buff.append("<div class='title'>").append(desc).append("</div>");
                buff.append("<table>");

                // Each entry has at most two name/value rows; a missing field object omits its
                // row, so an entry with neither shows a title over an empty table.
                field1 = entry.optJSONObject(Keys.FIELD_1);
                field2 = entry.optJSONObject(Keys.FIELD_2);

                if (field1 != null)
                {
                    buff.append("<tr><td>")
                            .append(TextUtils.htmlEncode(field1.optString(Keys.NAME)))
                            .append(":</td><td>")
                            .append(TextUtils.htmlEncode(field1.optString(Keys.VALUE)))
                            .append("</td></tr>");
                }

                if (field2 != null)
                {
                    buff.append("<tr><td>")
                            .append(TextUtils.htmlEncode(field2.optString(Keys.NAME)))
                            .append(":</td><td>")
                            .append(TextUtils.htmlEncode(field2.optString(Keys.VALUE)))
                            .append("</td></tr>");
                }

                buff.append("</table>");
                buff.append("</div>");
            }
        }

        buff.append("</body>");

        return buff.toString();
    }

    /**
     * format returns null for an item without properties; callers can use hasProperties first to
     * avoid loading that.
     */
    public void setup(CatalogItem item)
    {
        String data = format(item);
        view.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
    }

    @Override
    protected void onCreate()
    {
        setLayout(Layer.Type.VERTICAL, UI.MATCH);

        layout().setBackgroundColor(Color.WHITE);

        view = new WebView(activity());
        // Script stays off because the content is static markup built by format.
        view.getSettings().setJavaScriptEnabled(false);
        view.setScrollbarFadingEnabled(false);

        setup(view, UI.MATCH);
        // Weight 1 lets the WebView take all remaining vertical space in the vertical layer.
        weight(view, 1);

        addView(view);
    }
}
