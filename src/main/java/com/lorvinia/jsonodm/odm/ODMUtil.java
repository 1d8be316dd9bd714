package com.lorvinia.jsonodm.odm;

import com.lorvinia.jsonodm.annotations.Ignore;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * This class provides a static getFields() method.
 * Fields are collected once per ODMObject class and cached.
 */
final public class ODMUtil {

    /**
     * Cache of field arrays per ODMObject class, guarded by lock. Entries are never removed, so
     * each class is reflected at most once.
     */
    private final static HashMap<Class<? extends ODMObject>, ODMField[]> map = new HashMap<Class<? extends ODMObject>, ODMField[]>();
    private final static Object lock = new Object();

    /**
     * Returns a boolean if the value is of type number and the value is 0 or
     * false when the value is of type boolean and false.
     * This simply checks if a primitive value has a default value or not
     *
     *
     * @param value The primitive object (Byte,Short,Integer,Float,Double,Long,Boolean)
     * @return true when the object has a default value (0 or false)
     */
    public static boolean isPrimitiveDefault(Object value) {
        if (value instanceof Boolean) {
            return !(Boolean) value;
        } else if (value instanceof Number) {
            // Any numeric zero counts as default, including 0.0 and -0.0. NaN is not a default.
            return (((Number) value).doubleValue() == 0);
        }

        // Null and any type other than Boolean or Number are never reported as default.
        return false;
    }

    public static ODMField getField(Class<? extends ODMObject> cls, String name) {
        if (cls != null && name != null && !name.isEmpty()) {
            ODMField[] fields = getFields(cls);

            if (fields != null) {
                for (ODMField field : fields) {
                    // The first match wins. Subclass fields are listed before superclass fields,
                    // so a name declared at both levels resolves to the subclass field.
                    if (field.name.equals(name)) {
                        return field;
                    }
                }
            }
        }

        return null;
    }

    public static ODMField[] getFields(Class<? extends ODMObject> cls) {

        ODMField[] fields = null;

        if (cls != null) {

            // Lookup and creation share one lock, so two threads asking for the same new class
            // cannot both build and store an array.
            synchronized (lock) {

                if (map.containsKey(cls)) {
                    fields = map.get(cls);
                } else {
                    fields = createFields(cls);
                    map.put(cls, fields);
                }
            }
        }

        return fields;
    }

    private static ODMField[] createFields(Class<? extends ODMObject> cls) {

        ArrayList<Field> list = new ArrayList<>(16);
        ODMField[] arr;

        // Walks from cls up to, but not including, ODMObject, so ODMObject's own fields are never
        // collected. Passing ODMObject itself yields an empty array.
        for (Class<? extends ODMObject> type = cls; type != ODMObject.class; type = (Class<? extends ODMObject>) type.getSuperclass()) {

            for (Field field : type.getDeclaredFields()) {

                int mod = field.getModifiers();

                // Excludes static and @Ignore fields. Transient and final instance fields are
                // kept.
                if (field.getAnnotation(Ignore.class) == null
                        && !Modifier.isStatic(mod)) {

                    list.add(field);
                }
            }
        }

        arr = new ODMField[list.size()];

        for (int i = 0; i < list.size(); i++) {
            arr[i] = new ODMField(list.get(i));
        }

        return arr;
    }
}
