/*
 * Renders a catalog item's JSON as an HTML page for a WebView. build clears one reused
 * StringBuilder and writes a style block. It then writes fixed groups of table rows, titled
 * code/text blocks, long texts and material cards, each closed by a separator. Every row helper
 * reads its value through parse(JSONObject, …), which HTML-encodes strings, shows booleans as
 * Ja/Nein, prints numbers and otherwise returns a fallback. The builder and the two static
 * SimpleDateFormat instances are shared state, and SimpleDateFormat is not thread-safe, so build
 * calls must not overlap across threads.
 */
package de.garvovel.feature.job_list.catalog.view;

import android.text.TextUtils;
import android.webkit.WebView;

import de.garvovel.feature.job_list.catalog.CatalogItem;
import de.garvovel.feature.job_list.catalog.CatalogStrings;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class CatalogFormatter {
    /**
     * Reads timestamps only after parse(String) has reduced them to the first 19 characters plus
     * an offset without a colon, e.g. "+01:00" becomes "+0100", which the Z pattern accepts.
     */
    private static final SimpleDateFormat FORMAT_IN = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.GERMANY);
    private static final SimpleDateFormat FORMAT_OUT = new SimpleDateFormat("dd.MM.yyyy - HH:mm:ss", Locale.GERMANY);

    private static final String TABLE_START = "<table>";
    private static final String TABLE_END = "</table>";
    private static final String TABLE_ROW = "<tr><td>%s:</td><td>%s</td></tr>";
    private static final String SEPARATOR = "<hr class='line'>";
    private static final String TITLE = "<div class='title'>%s</div>";

    /**
     * Shown by append when a key is missing, JSON null, or holds an array or object.
     */
    private static final String NOT_SET = "k. A.";
    private static final String TRUE    = "Ja";
    private static final String FALSE   = "Nein";

    /**
     * Reused by every build call and cleared at its start, so each returned String must be kept
     * before the next build.
     */
    private final StringBuilder builder = new StringBuilder();

    public void load(WebView view, CatalogItem item) {
        // Loaded with a base URL, so the page is taken as it is: '#' and '%' in values are not read
        // as URL escapes.
        view.loadDataWithBaseURL(null, build(item), "text/html", "UTF-8", null);
    }

    /**
     * Rows appear in the page in exactly the order of the helper calls below, because each helper
     * appends straight to the shared builder.
     */
    public String build(CatalogItem item) {
        CatalogStrings s = CatalogStrings.get();
        JSONObject json = item.json();
        // Drops the previous page; without this, every call would append a new page to the old
        // one.
        builder.setLength(0);
        builder.append("<html><head>");
        builder.append("<style type='text/css'>");
        builder.append("body {color:rgb(30,40,45);}\n");
        builder.append(".title {margin-top:0.4em;margin-bottom:0.6em;font-weight:bold;color:rgb(55,70,75);}\n");
        builder.append(".material {border: 1px solid rgb(50,134,134); border-radius: 0.4em; margin-top:0.8em; padding:0.4em;}\n");
        builder.append(".line {border:none;height:1px;background-color:rgb(50,134,134);margin:12px 0;}\n");
        builder.append("</style>");
        builder.append("</head><body>");

        builder.append(TABLE_START);
        append(json, "ID", "id");
        append(json, "DVGW-ID", "dvgwId");
        append(json, s.rootType, "stammTyp");
        append(json, s.version, "version");
        append(json, s.project, "projekt");
        builder.append(TABLE_END);
        builder.append(SEPARATOR);

        builder.append(TABLE_START);
        appendDate(json, s.created, "createdAt");
        appendDate(json, s.changed, "updatedAt");
        append(json, s.copied, "kopiert");
        builder.append(TABLE_END);
        builder.append(SEPARATOR);

        builder.append(TABLE_START);
        append(json, s.manNR, "herstellernummer");
        append(json, s.customID, "customHandbuchId");
        append(json, s.transaction, "transaktionsnummer");
        append(json, s.typeDesc, "geraetetypbezeichnung");
        builder.append(TABLE_END);
        builder.append(SEPARATOR);

        // The build-year block, title included, is skipped when both bounds are missing or null,
        // since isNull is true for absent keys as well.
        JSONObject creation = json.optJSONObject("baujahr");
        if (creation != null) {
            if (!creation.isNull("von") || !creation.isNull("bis")) {
                builder.append(String.format(TITLE, s.yearOfMan));
                builder.append(TABLE_START);
                append(creation, s.from, "von");
                append(creation, s.to, "bis");
                builder.append(TABLE_END);
                builder.append(SEPARATOR);
            }
        }

        // Unlike the build-year and energy groups, the nozzle table is always written, with
        // NOT_SET in rows whose values are absent.
        builder.append(String.format(TITLE, s.nozzles));
        builder.append(TABLE_START);
        append(json, s.amount, "duesenzahl");
        append(json, s.drilling, "duesenbohrung");
        append(json, s.change, "duesenwechsel");
        append(json, s.description, "duesenbezeichnung");
        // The four pressure rows exist only when duesendruck is a JSON object; otherwise the table
        // holds just the four rows above.
        JSONObject nozzle = json.optJSONObject("duesendruck");
        if (nozzle != null) {
            append(nozzle, s.pressure + " (" + s.from + ")", "von");
            append(nozzle, s.pressure + " (" + s.to + ")", "bis");
            append(nozzle, s.pressure + " (min)", "min");
            append(nozzle, s.pressure + " (max)", "max");
        }
        builder.append(TABLE_END);
        builder.append(SEPARATOR);

        JSONObject energy = json.optJSONObject("energie");
        if (energy != null) {
            builder.append(String.format(TITLE, s.energy));
            builder.append(TABLE_START);
            append(energy, s.load + " (min)", "belastungMin");
            append(energy, s.load + " (max)", "belastungMax");
            append(energy, s.co2Percent + " (Q min)", "co2ProzentQmin");
            append(energy, s.co2Percent + " (Q max)", "co2ProzentQmax");
            append(energy, s.power + " (min)", "leistungMin");
            append(energy, s.power + " (max)", "leistungMax");
            builder.append(TABLE_END);
            builder.append(SEPARATOR);
        }

        // Each of these blocks is left out on its own when its key holds no object or the object
        // has neither code nor text.
        appendCodeText(json, s.brand, "marke");
        appendCodeText(json, s.manufacturer, "hersteller");
        appendCodeText(json, s.deviceType, "geraeteart");
        appendCodeText(json, s.burnerType, "brennerart");
        appendCodeText(json, s.attType, "geraeteAnhangTyp");
        appendCodeText(json, s.priceGroup, "preisgruppe");
        appendCodeText(json, s.assignment, "geraetezuordnung");
        appendCodeText(json, s.adjustPoss, "anpassungmoeglich");
        appendCodeText(json, s.adjustDate + " (" + s.manufacturer + ")", "anpassungszeitpunktHersteller");
        appendCodeText(json, s.adjustDate + " (" + s.experience + ")", "anpassungszeitpunktErfahrung");
        appendCodeText(json, s.manNR + " (" + s.description + ")", "herstellernummerBezeichnung");
        // appendLongText also checks the type, so a non-string value writes nothing, not even the
        // title.
        if (!json.isNull("bemerkung")) {
            appendLongText(json, s.remark, "bemerkung");
        }
        if (!json.isNull("anpassungKommentar")) {
            appendLongText(json, s.comment + " (" + s.adjustment + ")", "anpassungKommentar");
        }

        // Cards are written only for a non-empty array, and entries that are not JSON objects are
        // skipped without a card.
        JSONArray array = json.optJSONArray("material");
        if (array != null && array.length() > 0) {
            builder.append("<b>").append(s.material).append("</b>");
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                if (object != null) {
                    // Only a string comment is shown, HTML-encoded, under the card's table.
                    Object comment = object.opt("kommentar");
                    builder.append("<div class='material'>");
                    builder.append(TABLE_START);
                    append(object, "ID", "id");
                    append(object, s.vendorID, "lieferantId");
                    append(object, s.amount, "menge");
                    append(object, s.orderNr, "bestellnummer");
                    JSONObject vendor = object.optJSONObject("hersteller");
                    if (vendor != null) {
                        // This row needs both code and text, whereas appendCodeText writes a block
                        // when either one is present.
                        String code = parse(vendor, "code", null);
                        String text = parse(vendor, "text", null);
                        if (code != null && text != null) {
                            builder.append(String.format(TABLE_ROW, s.manufacturer, "(" + code + ") " + text));
                        }
                    }
                    builder.append(TABLE_END);
                    if (comment instanceof String) {
                        builder.append("<div style='margin-top:0.4em;'>");
                        builder.append("<b>").append(s.comment).append(": </b>").append(TextUtils.htmlEncode((String) comment));
                        builder.append("</div>");
                    }
                    builder.append("</div>");
                }
            }
        }

        builder.append("</body>");
        return builder.toString();
    }

    private void append(JSONObject json, String title, String tag) {
        // Always writes a row, even for a missing value, so the table's shape does not depend on
        // the data.
        builder.append(String.format(TABLE_ROW, title, parse(json, tag, NOT_SET)));
    }

    /**
     * Writes no row at all when the value is not a string or cannot be parsed, unlike append,
     * which falls back to NOT_SET.
     */
    private void appendDate(JSONObject json, String title, String tag) {
        Object value = json.opt(tag);
        if (value instanceof String) {
            Date date = parse((String) value);
            if (date != null) {
                builder.append(String.format(TABLE_ROW, title, FORMAT_OUT.format(date)));
            }
        }
    }

    /**
     * The text is HTML-encoded and placed under its own title rather than in a table cell, so long
     * values are not squeezed into a column.
     */
    private void appendLongText(JSONObject json, String title, String tag) {
        Object value = json.opt(tag);
        if (value instanceof String) {
            builder.append(String.format(TITLE, title));
            builder.append(TextUtils.htmlEncode((String) value)).append(SEPARATOR);
        }
    }

    /**
     * Writes "code: text". A missing text shows NOT_SET and a missing code drops its prefix, e.g.
     * code "A1" with no text gives "A1: k. A.", and text "X" with no code gives "X".
     */
    private void appendCodeText(JSONObject json, String title, String tag) {
        JSONObject object = json.optJSONObject(tag);
        if (object != null) {
            String code = parse(object, "code", null);
            String text = parse(object, "text", null);
            if (code != null || text != null) {
                builder.append(String.format(TITLE, title));
                if (code != null) builder.append(code).append(": ");
                builder.append((text == null) ? NOT_SET : text);
                builder.append(SEPARATOR);
            }
        }
    }

    /**
     * Date Format is 'yyyy-MM-dd'T'HH:mm:ssZ'
     * The timezone format is actually '+01:00' so we drop the ':' to match SimpleDateFormat's Z
     */
    private Date parse(String value) {
        // A value needs at least the 19 characters of "yyyy-MM-ddTHH:mm:ss"; anything between the
        // seconds and the offset, such as fractional seconds, is cut off.
        if (value == null || value.length() < 19) return null;
        String date = value.substring(0, 19);
        // Only a '+' offset is reattached. A value without '+' reaches FORMAT_IN with no zone,
        // which its Z pattern requires, so it yields null.
        if (value.contains("+")) {
            // The last '+' is used, so everything from it to the end is taken as the offset before
            // its colon is removed.
            int index = value.lastIndexOf("+");
            String zone = value.substring(index);
            zone = zone.replace(":", "");
            date += zone;
        }
        try {
            return FORMAT_IN.parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    private String parse(JSONObject json, String tag, String fallback) {
        // opt gives null for a missing key; JSONObject.NULL is none of the three types, so it also
        // ends at the fallback.
        Object value = json.opt(tag);
        if (value != null) {
            if (value instanceof String) {
                // Encoding keeps '<', '&' and quotes in data from being read as markup inside the
                // page.
                return TextUtils.htmlEncode((String) value);
            } if (value instanceof Boolean) {
                return ((boolean) value) ? TRUE : FALSE;
            } if (value instanceof Number) {
                return String.valueOf(value);
            }
        }
        return fallback;
    }
}
