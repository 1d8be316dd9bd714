/*
 * Builds a verifier tree from a JSON condition object. Keys starting with '$' name a logical or
 * comparison operator, keys starting with '#' name the field that nested comparisons apply to, and
 * plain keys inside a '#' block compare a keyed part of that field for equality. Sibling keys of
 * one object are combined with AND, and wrap drops the logical node when only one child remains.
 * The operands of comparisons are built by the createEntries overloads and createEntry.
 */
package de.garvovel.detail.context.verify;

import de.garvovel.base.sys.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CVerifierFactory
{
    /**
     * Returns null for null JSON or when no member yields a verifier. Example: {"#age": {"$gt":
     * 18}} becomes a single GREATER_THAN verifier on field age with one entry holding 18.0, since
     * each single-child AND is unwrapped.
     */
    public static CVerifier create(JSONObject json)
    {
        if (json != null)
        {
            return parseItems(json, null);
        }
        return null;
    }
    
    @SuppressWarnings("unused")
    private static void print(JSONObject json, String key)
    {
        JSONObject fields = json.optJSONObject(key);
        if (fields == null)
        {
            Logger.warn(CVerifierFactory.class, "verifier ["+key+"] not present in field");
        }
        else
        {
            CVerifier verifier = create(fields);
            if (verifier == null)
            {
                Logger.warn(CVerifierFactory.class, "unable to create verifier ["+key+"] from json");
            }
            else
            {
                StringBuilder sb = new StringBuilder(256);
                verifier.build(sb);
                Logger.info(CVerifierFactory.class, sb);
            }
        }
    }

    private static CVerifier parseItems(JSONObject json, String id)
    {
       return parseItems(json, id, CLogic.AND);
    }
    
    /**
     * The id is the enclosing '#' field key and is passed to every member; members that give no
     * verifier are dropped before wrap.
     */
    private static CVerifier parseItems(JSONObject json, String id, CLogic logic)
    {
        if (json == null)
        {
            return null;
        }
        
        JSONArray names = json.names();
        if (names == null || names.length() <= 0)
        {
            return null;
        }
        List<CVerifier> list = new ArrayList<>(names.length());
        for (int i=0; i<names.length(); i++)
        {
            String name = names.optString(i);
            if (name != null)
            {
                CVerifier verifier = parseItem(json, name, id);
                if (verifier != null)
                {
                    list.add(verifier);
                }
            }
        }
        return wrap(list, logic);
    }
    
    /**
     * Only object elements count; each is parsed as its own AND group, and the groups are combined
     * with the given operator, as in {"$or": [{...}, {...}]}.
     */
    private static CVerifier parseItems(JSONArray json, String id, CLogic logic)
    {
        if (json == null)
        {
            return null;
        }
        List<CVerifier> list = new ArrayList<>(json.length());
        for (int i=0; i<json.length(); i++)
        {
            JSONObject jo = json.optJSONObject(i);
            if (jo != null)
            {
                CVerifier verifier = parseItems(jo, id);
                if (verifier != null)
                {
                    list.add(verifier);
                }
            }
        }
        return wrap(list, logic);
    }
    
    /**
     * Dispatches on the key's first character; an unknown '$' key, or a plain key outside a '#'
     * block, gives null.
     */
    private static CVerifier parseItem(JSONObject json, String key, String id)
    {
        Object value = json.opt(key);
        if (value == null)
        {
            return null;
        }        
        CVerifier verifier = null;        
        if (key.startsWith("$"))
        {
            CLogic logic = CLogic.parse(key);
            if (logic != null)
            {
                // A logical operator takes an array of groups or one object whose members it
                // combines directly; any other value gives null.
                if (value instanceof JSONArray)
                {
                    verifier = parseItems((JSONArray)value, id, logic);
                }
                else if (value instanceof JSONObject)
                {
                    verifier = parseItems((JSONObject)value, id, logic);
                }
            }
            else
            {
                CCompare compare = CCompare.parse(key);
                if (compare != null)
                {
                    // Comparison operators take the enclosing field id, which is null at top
                    // level; then createEntry uses a string value as the field id, so {"$n": "#x"}
                    // tests field x.
                    verifier = createVerifier(value, id, compare);
                }
            }
        }
        else if (key.startsWith("#"))
        {
            if (value != null)
            {
                // A nested object opens a field block; any other value is shorthand for EQUAL, so
                // {"#x": 5} builds the same verifier as {"#x": {"$eq": 5}}.
                if (value instanceof JSONObject)
                {
                    verifier = parseItems((JSONObject)value, key);
                }
                else
                {
                    verifier = createVerifier(value, key, CCompare.EQUAL);
                }
            }
        }
        else if (id != null)
        {
            // A plain key becomes the entry key of an EQUAL comparison on the enclosing field,
            // e.g. {"#s": {"id": "a"}} gives entry id s, key id and value "a".
            verifier = CCompareVerifier.create(CCompare.EQUAL, createEntries(value, id, key));
        }
        return verifier;
    }
    
    /**
     * An empty list reaches CLogicalVerifier.create and yields null.
     */
    private static CVerifier wrap(List<CVerifier> list, CLogic logic)
    {
        if (list != null && logic != null)
        {
            // a single verifier needs no logical wrapper, except for NOT
            if (list.size() == 1 && logic != CLogic.NOT)
            {
                return list.get(0);
            }
            return CLogicalVerifier.create(logic, list);
        }
        return null;        
    }
    
    /**
     * Arrays give one entry per element, objects one keyed entry per member, and a scalar a single
     * entry; all share the field id passed in as key.
     */
    private static CVerifier createVerifier(Object value, String key, CCompare compare)
    {
        if (value == null)
        {
            return null;
        }
        else if (value instanceof JSONArray)
        {
            return CCompareVerifier.create(compare, createEntries((JSONArray)value, key));
        }
        else if (value instanceof JSONObject)
        {
            JSONObject object = (JSONObject)value;
            return CCompareVerifier.create(compare, createEntries(object, object.names(), key));
        }
        return CCompareVerifier.create(compare, createEntries(value, key, null));
    }
    
    /**
     * Object elements contribute one keyed entry per member, so [1, {"id": "a"}] yields an unkeyed
     * entry 1 and an entry keyed id; other elements become unkeyed entries.
     */
    private static List<CVerifierEntry> createEntries(JSONArray array, String id)
    {
        if (array == null || array.length() <= 0)
        {
            return null;
        }
        List<CVerifierEntry> list = new ArrayList<>(array.length());
        for (int i=0; i<array.length(); i++)
        {
            Object value = array.opt(i);
            if (value instanceof JSONObject)
            {
                JSONObject object = (JSONObject)value;
                JSONArray names = object.names();
                if (names != null)
                {
                    for (int j=0; j<names.length(); j++)
                    {
                        String key = names.optString(j);
                        CVerifierEntry entry = createEntry(object.opt(key), id, key);
                        if (entry != null)
                        {
                            list.add(entry);
                        }
                    }
                }
            }
            else
            {
                CVerifierEntry entry = createEntry(value, id, null);
                if (entry != null)
                {
                    list.add(entry);
                }
            }
        }
        return list;
    }
    
    private static List<CVerifierEntry> createEntries(JSONObject json, JSONArray names, String id)
    {
        if (names == null || names.length() <= 0)
        {
            return null;
        }
        List<CVerifierEntry> list = new ArrayList<>(names.length());
        for (int i=0; i<names.length(); i++)
        {
            String key = names.optString(i);
            CVerifierEntry entry = createEntry(json.opt(key), id, key);
            if (entry != null)
            {
                list.add(entry);
            }
        }
        return list;
    }
    
    /**
     * An empty array gives null, which makes CCompareVerifier.create return null.
     */
    private static List<CVerifierEntry> createEntries(Object value, String id, String key)
    {
        if (value == null)
        {
            return null;
        }
        if (value instanceof JSONArray)
        {
            JSONArray array = (JSONArray)value;
            if (array.length() > 0)
            {
                List<CVerifierEntry> list = new ArrayList<>(array.length());
                for (int i=0; i<array.length(); i++)
                {
                    CVerifierEntry entry = createEntry(array.opt(i), id, key);
                    if (entry != null)
                    {
                        list.add(entry);
                    }
                }
                return list;
            }
        }
        else
        {
            CVerifierEntry entry = createEntry(value, id, key);
            if (entry != null)
            {
                List<CVerifierEntry> list = new ArrayList<>(1);
                list.add(entry);
                return list;
            }
        }
        return null;
    }
    
    /**
     * With a field id, strings, booleans and numbers become typed values, and anything else, such
     * as a nested object, gives an entry with the NULL value.
     */
    private static CVerifierEntry createEntry(Object value, String first, String second)
    {
        if (value == null)
        {
            return null;
        }
        
        if (first != null)
        {
            if (value instanceof String)
            {                
                return new CVerifierEntry(first, second, (String)value);
            }
            else if (value instanceof Boolean)
            {
                return new CVerifierEntry(first, second, ((Boolean)value).booleanValue());
            }
            else if (value instanceof Number)
            {
                return new CVerifierEntry(first, second, ((Number)value).doubleValue());
            }
            else
            {
                return new CVerifierEntry(first);
            }
        }
        else
        {
            // Without a field id, a string becomes the entry's id and its value comes from
            // CVerifierValue.get(null); booleans, numbers and other values get a null id.
            if (value instanceof String)
            {
                return new CVerifierEntry((String)value, second, null);
            }
            else if (value instanceof Boolean)
            {
                return new CVerifierEntry(null, second, ((Boolean)value).booleanValue());
            }
            else if (value instanceof Number)
            {
                return new CVerifierEntry(null, second, ((Number)value).doubleValue());
            }
            else
            {
                return new CVerifierEntry(null);
            }
        }
    }
}
