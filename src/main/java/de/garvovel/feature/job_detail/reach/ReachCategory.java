/*
 * Models a reach category as an id/name pair that is serialized to JSON through the ODM base class
 * and shown as a selectable entry. parse turns a JSON array into the selection array. It always
 * puts the shared Default.EMPTY entry first and keeps only entries that have a positive id and a
 * valid name. It returns null when no usable category remains. Default holds a fixed list of
 * categories, all with id 0. getText gives the EMPTY entry the light text color and caches the
 * result in a field left out of serialization.
 */
package de.garvovel.feature.job_detail.reach;

import androidx.annotation.Nullable;

import com.lorvinia.jsonodm.annotations.Ignore;
import com.lorvinia.jsonodm.odm.ODMObject;

import de.garvovel.base.gui.widget.select.SelectEntry;
import de.garvovel.base.gui.widget.text.TextBuilder;
import de.garvovel.base.sys.util.Util;
import de.garvovel.msm2.gui.layout.type.RES;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class which represents a reach category.
 */
public class ReachCategory extends ODMObject implements SelectEntry
{
    /**
     * A zero-length array, used only to give List.toArray its element type.
     */
    private static final ReachCategory[] TYPE = new ReachCategory[0];

    public final int id;
    public final String name;

    /**
     * Left out of ODM serialization; holds the display text, built on first use.
     */
    @Ignore
    private CharSequence spanned;

    /**
     * Used only for the fixed Default entries, so each of them gets id 0.
     */
    private ReachCategory(@Nullable String name)
    {
        this(0, name);
    }

    private ReachCategory(int id, @Nullable String name)
    {
        this.id = id;
        this.name = name;
    }

    @Override
    public @Nullable JSONObject toJSON(ODMObject.Config config) throws JSONException
    {
        // Writes only id and name; the cached display text is never serialized.
        return new JSONObject()
            .put("id", id)
            .put("name", name);
    }

    /**
     * Method to parse an array of {@link ReachCategory}s for a SelectDialog-Argument.
     *
     * @param array The json array with categories.
     * @return The object-array for the select dialog.
     */
    public static ReachCategory[] parse(JSONArray array)
    {
        if (array != null && array.length() > 0)
        {
            // The capacity is the input length plus one slot for the EMPTY entry.
            List<ReachCategory> list = new ArrayList<>(array.length() + 1);

            // EMPTY always comes first, so the selection offers a no-category choice whose id 0 is
            // booked as category 0.
            list.add(Default.EMPTY);

            for (int i = 0; i < array.length(); i++)
            {
                // Elements that are not objects come back as null and are skipped.
                JSONObject object = array.optJSONObject(i);

                if (object != null)
                {
                    // A missing or non-numeric id reads as 0, and the id > 0 check below rejects
                    // it.
                    int id = object.optInt("id");
                    String name = object.optString("name");

                    if (id > 0 && Util.valid(name))
                    {
                        list.add(new ReachCategory(id, name));
                    }
                }
            }

            // A size of 1 means only EMPTY was added; for example, [{"id":0,"name":"x"}] yields
            // null rather than an array holding just EMPTY.
            if (list.size() > 1)
            {
                return list.toArray(TYPE);
            }
        }

        // Also reached for a null or empty input array.
        return null;
    }

    @Override
    public CharSequence getText()
    {
        // Built only once. The color depends on identity with Default.EMPTY, so a parsed category
        // with the same name is not colored.
        if (spanned == null)
        {
            if (this == Default.EMPTY)
            {
                spanned = TextBuilder.withColor(name, RES.TEXT_LITE.color());
            }
            else
            {
                spanned = name;
            }
        }

        return spanned;
    }

    /**
     * The fixed category set; EMPTY is the same instance that parse puts first.
     */
    public interface Default
    {
        ReachCategory EMPTY = new ReachCategory("Ohne Klassifikation");

        ReachCategory[] VALUES =
            {EMPTY,
             new ReachCategory("Zähleranlage"),
             new ReachCategory("Verdrahtung"),
             new ReachCategory("Zähleranlage wird gerade erneuert"),
             new ReachCategory("Zählerschrauben abgerissen"),
             new ReachCategory("Zählereckhahn defekt/fehlt"),
             new ReachCategory("Zählerplatte / Verbindungen stark verrostet"),
             new ReachCategory("Zähler nicht zugänglich"),
             new ReachCategory("Gebäude unbewohnt"),
             new ReachCategory("Wohnung unbewohnt"),
             new ReachCategory("Wochenendhaus/Ferienhaus"),
             new ReachCategory("Zähleranschlusssäule"),
             new ReachCategory("Trafostation"),
             new ReachCategory("Ampelanlage"),
             new ReachCategory("BK-Verteiler"),
             new ReachCategory("Straßenbeleuchtung"),
             new ReachCategory("Kunde lehnt Zählerwechsel ab"),
             new ReachCategory("Kunde hat kein Anschreiben erhalten"),
             new ReachCategory("Kunde wünscht neuen Termin"),
             new ReachCategory("Kunde möchte Fixtermin"),
             new ReachCategory("Zähler im Objekt nicht auffindbar"),
             new ReachCategory("Objekt nicht auffindbar"),
             new ReachCategory("keine Sichtkontrolle möglich"),
             new ReachCategory("Ansprechpartner wird benötigt"),
             new ReachCategory("Netzanschlussraum nicht zugänglich")
            };
    }
}
