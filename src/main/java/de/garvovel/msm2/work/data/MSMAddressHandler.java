/*
 * Indexes a JSON array of address objects by their numeric "typ" value and reads formatted strings
 * and mapper values from them. The constructor first scans the array for the highest type to size
 * a lookup array, then stores each object in its type's slot, so a later object with the same type
 * replaces an earlier one. The object-type address, contact name and coordinates are computed once
 * at construction, while other types are read on demand through getAddressByType, which yields
 * null for absent or out-of-range types. Name lookups fall back to first plus last name and store
 * the joined result back into the address object.
 */
package de.garvovel.msm2.work.data;

import com.lorvinia.jsonodm.odm.ODMObject;

import de.garvovel.base.sys.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MSMAddressHandler {
    public static final int ADDRESS_TYPE_OBJECT = 1;
    public static final int ADDRESS_TYPE_MESSAGE = 2;

    public static final int ADDRESS_TYPE_CUSTOMER_CONTACT = 6;
    public static final int ADDRESS_TYPE_CUSTOMER_PARTNER = 7;

    /**
     * JSON property names inside each address object; PATH_START is the prefix that
     * isAddressKeyPath checks for.
     */
    private interface Keys {
        String PATH_START = "adressen.";

        String TYPE = "typ";
        String NAME = "name";
        String ZIP_CODE = "plz";
        String CITY = "ort";
        String DISTRICT = "ortsteil";
        String STREET = "strasse";
        String STREET_NR = "hausnummer";
        String STREET_NR_INFO = "hausnummerZusatz";

        String FIRST_NAME = "vorname";
        String LAST_NAME = "nachname";

        String EXTRA_1 = "adressZusatz1";
        String EXTRA_2 = "adressZusatz2";

        String PHONE_NR_1 = "telefonnummer1";
        String PHONE_NR_2 = "telefonnummer2";

        String LATITUDE = "latitude";
        String LONGITUDE = "longitude";
    }

    public final String objectAddress;
    public final String objectContact;
    public final double objectLatitude;
    public final double objectLongitude;

    /**
     * Slot i holds the address whose type is i; slot 0 and unused types stay null.
     */
    private final JSONObject[] types;

    public MSMAddressHandler(JSONArray array) {
        // Sized to the highest type plus one so that type fits as an index; a null or empty array
        // gives length 1.
        this.types = new JSONObject[getMaxAddressType(array) + 1];

        if (array != null) {
            for (int index = 0; index < array.length(); index++) {
                JSONObject obj = array.optJSONObject(index);
                if (obj != null) {
                    // optInt yields 0 when "typ" is missing, so such objects land in slot 0, which
                    // getAddressByType never returns.
                    types[obj.optInt(Keys.TYPE)] = obj;
                }
            }
        }

        // Computed eagerly from type 1; without such an address these are null and the coordinates
        // take the passed 0.0 fallback.
        this.objectAddress = buildAddress(ADDRESS_TYPE_OBJECT);
        this.objectContact = getString(ADDRESS_TYPE_OBJECT, Keys.NAME);
        this.objectLatitude = Util.toDouble(getString(ADDRESS_TYPE_OBJECT, Keys.LATITUDE), 0.0D);
        this.objectLongitude = Util.toDouble(getString(ADDRESS_TYPE_OBJECT, Keys.LONGITUDE), 0.0D);
    }

    public String getAddress(int type) {
        // Type 1 returns the cached string, any other type rebuilds the address on each call.
        return type == ADDRESS_TYPE_OBJECT ? objectAddress : buildAddress(type);
    }

    public String getExtra1(int type) {
        return getString(type, Keys.EXTRA_1);
    }

    public String getExtra2(int type) {
        return getString(type, Keys.EXTRA_2);
    }

    public String getName(int type) {
        return type == ADDRESS_TYPE_OBJECT ? objectContact : getString(type, Keys.NAME);
    }

    public String getPhoneNr1(int type) {
        return getString(type, Keys.PHONE_NR_1);
    }

    public String getPhoneNr2(int type) {
        return getString(type, Keys.PHONE_NR_2);
    }

    public static boolean isAddressKeyPath(String key) {
        return key != null && key.startsWith(Keys.PATH_START);
    }

    /**
     * The key is split into at most three parts: prefix, type selector and property path, so dots
     * inside the path survive; "adressen.1.a.b" reads path "a.b" from type 1. The prefix itself is
     * not checked here, and a key with fewer than three parts yields null.
     */
    public String[] getDMapperValue(String key) {
        if (key != null) {
            String[] split = key.split("\\.", 3);

            if (split.length == 3) {
                JSONObject obj;

                // A selector such as "2|1" tries type 2 first and falls back to type 1 only when
                // no type-2 address exists.
                if (split[1].contains("|")) {
                    // first existing address of the alternative types wins
                    String[] typeKeys = split[1].split("\\|");
                    obj = null;

                    for (int i = 0; i < typeKeys.length && obj == null; i++) {
                        // A part that converts to 0 is rejected by getAddressByType, so the loop
                        // simply moves on to the next alternative.
                        obj = getAddressByType(Util.toInt(typeKeys[i], 0));
                    }
                } else {
                    obj = getAddressByType(Util.toInt(split[1], 0));
                }

                if (obj != null) {
                    // Name goes through optEmptyString so the first/last-name fallback applies; a
                    // name that Util.valid rejects gives null instead of a value.
                    if (Keys.NAME.equals(split[2])) {
                        String name = optEmptyString(obj, Keys.NAME);
                        return Util.valid(name) ? new String[] {name} : null;
                    }

                    return ODMObject.getValue(obj, split[2]);
                }
            }
        }

        return null;
    }

    private JSONObject getAddressByType(int type) {
        // Rejects 0, negatives and types beyond the array, so callers need no bounds check.
        return type > 0 && type < types.length ? types[type] : null;
    }

    private String getString(int type, String key) {
        JSONObject obj = getAddressByType(type);
        return obj != null ? optEmptyString(obj, key) : null;
    }

    private String buildAddress(int type) {
        JSONObject obj = getAddressByType(type);
        if (obj != null) {
            // Missing parts become empty strings and trim only strips the ends, so with only the
            // city "Berlin" set the result is ",  Berlin" with the inner separators kept.
            return (optEmptyString(obj, Keys.STREET) + " " +
                    optEmptyString(obj, Keys.STREET_NR) + optEmptyString(obj, Keys.STREET_NR_INFO) + ", " +
                    optEmptyString(obj, Keys.ZIP_CODE) + " " +
                    optEmptyString(obj, Keys.CITY) + " " +
                    optEmptyString(obj, Keys.DISTRICT)
            ).trim();
        }

        return null;
    }

    private static String optEmptyString(JSONObject obj, String key) {
        // isNull is true both for a missing key and an explicit JSON null; only the name key gets
        // a fallback, every other key yields "".
        if (obj.isNull(key)) {
            return Keys.NAME.equals(key) ? setName(obj) : "";
        }

        return obj.optString(key);
    }

    private static String optString(JSONObject obj, String key) {
        // Unlike optEmptyString this keeps null for a missing value, leaving it to Util.concat to
        // handle absent name parts.
        return obj.isNull(key) ? null : obj.optString(key);
    }

    private static String setName(JSONObject obj) {
        String name = Util.concat(" ", optString(obj, Keys.FIRST_NAME), optString(obj, Keys.LAST_NAME));

        // Stores the joined name under "name" so later lookups read it directly; a failing put is
        // ignored and the joined name is still returned.
        try {obj.put(Keys.NAME, name);} catch (JSONException ignored) {}
        return name;
    }

    /**
     * Entries that are not objects are skipped and a missing type counts as 0, so the result is
     * never below 0.
     */
    private static int getMaxAddressType(JSONArray array) {
        int type = 0;

        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.optJSONObject(i);
                type = obj != null ? Math.max(type, obj.optInt(Keys.TYPE)) : type;
            }
        }

        return type;
    }
}
