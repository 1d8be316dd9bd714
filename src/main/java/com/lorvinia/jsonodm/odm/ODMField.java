/*
 * Describes one reflected model field so that ODMObject can map it to and from JSON. The
 * constructor inspects the field's declared type once and stores the result as flags: whether it
 * is an array, a List, a String container, a Date, a raw JSONObject or an ODMObject type. It also
 * resolves the ODMObject element class and that class's JSONObject constructor. The set method
 * uses these flags to turn a parsed JSON value into the field's type and write it.
 * ODMObject.toJSON and getKeyPathValue read the same flags through get.
 */
package com.lorvinia.jsonodm.odm;

import android.util.Log;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ODMField {

    public final Field field;
    public final String name;

    /**
     * Null when cls is null or has no declared (JSONObject) constructor. For ODM arrays and lists,
     * a null value makes set fail, log a warning and leave the field unchanged.
     */
    public final Constructor<? extends ODMObject> constructor;

    public final boolean isArray;
    public final boolean isODMArray;
    public final boolean isODMList;
    public final boolean isStringList;
    public final boolean isStringArray;
    public final boolean isODM;

    public final boolean isODMKeyPath;
    public final boolean isDate;
    public final boolean isJSON;
    public final boolean isInterface;

    /**
     * Element class shared by the single-object, array and List cases, so that set can build
     * instances of it; null for any other kind of field.
     */
    public final Class<? extends ODMObject> cls;

    public ODMField(Field field) {
        Class<?> type = field.getType();
        // Gives the element class only for a single type argument that is a plain class. For
        // example, List<Foo> gives Foo, while List<? extends Foo> or a two-argument type gives
        // null, so neither list flag is set.
        Class<?> generic = getGenericClass(field.getGenericType());
        Class<?> arrayCls = type.getComponentType();

        this.field = field;
        // Makes private fields readable by get and writable by set.
        this.field.setAccessible(true);

        this.name = field.getName();

        // simple flags
        isArray = type.isArray();
        // isODM, isInterface, isODMKeyPath, isDate and isJSON are independent; a field can carry
        // several, and callers decide which flag wins by the order they test them.
        isODM = isODMObject(type);
        isInterface = Modifier.isInterface(type.getModifiers());
        isODMKeyPath = ODMKeyPathObject.class.isAssignableFrom(type);
        isDate = Date.class.isAssignableFrom(type);
        isJSON = JSONObject.class.isAssignableFrom(type);

        // complex flags
        isODMArray = isArray && isODMObject(arrayCls);
        // Needs the declared type to be exactly List: a field declared as ArrayList<Foo> gets
        // neither list flag and is assigned the raw JSONArray.
        isODMList = type.equals(List.class) && isODMObject(generic);

        isStringList = type.equals(List.class) && isString(generic);
        isStringArray = isArray && isString(arrayCls);

        // resolve the ODM class
        if (isODM) {
            // These casts are backed by the isODMObject checks above.
            cls = (Class<? extends ODMObject>) type;
        } else if (isODMArray) {
            cls = (Class<? extends ODMObject>) arrayCls;
        } else if (isODMList) {
            cls = (Class<? extends ODMObject>) generic;
        } else {
            cls = null;
        }

        // get constructor
        Constructor<? extends ODMObject> constructor = null;
        if (cls != null) {
            try {
                constructor = cls.getDeclaredConstructor(JSONObject.class);
            } catch (NoSuchMethodException ignored) {}
        }

        this.constructor = constructor;
    }

    public boolean isObject() {
        return !field.getType().isPrimitive();
    }

    public Object get(ODMObject object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            // An access failure looks the same to callers as an unset field.
            Log.e("MSM2", "[ODMField] [get]", e);

            return null;
        }
    }

    public void set(ODMObject object, Object value) {
        // Missing keys and JSON nulls leave the field at its current value instead of clearing it.
        if (value == null || value == JSONObject.NULL) {
            return;
        }

        try {
            // Precedence for an object value: a JSONObject field takes it as-is, then an ODM type
            // is built through its constructor, then any non-interface field gets a plain
            // assignment. An interface field with no constructor is skipped.
            if (value instanceof JSONObject) {
                if (isJSON) {
                    field.set(object, value);
                } else if (constructor != null) {
                    field.set(object, constructor.newInstance(value));
                } else if (!isInterface) {
                    field.set(object, value);
                }
            } else if (value instanceof JSONArray) {
                JSONArray jsonArray = (JSONArray) value;
                int length = jsonArray.length();

                if (isODMArray) {
                    // handle odm array

                    ODMObject[] array = (ODMObject[]) Array.newInstance(cls, length);

                    for (int i = 0; i < length; i++) {
                        // getJSONObject throws on a non-object element, so one bad element drops
                        // the whole array and the field is never assigned.
                        array[i] = constructor.newInstance(jsonArray.getJSONObject(i));
                    }

                    field.set(object, array);
                } else if (isODMList) {
                    // handle odm list

                    List<ODMObject> list = new ArrayList<>(length);

                    for (int i = 0; i < length; i++) {
                        list.add(constructor.newInstance(jsonArray.getJSONObject(i)));
                    }

                    field.set(object, list);
                } else if (isStringArray) {
                    // handle string array

                    String[] array = new String[length];

                    for (int i = 0; i < length; i++) {
                        array[i] = jsonArray.getString(i);
                    }

                    field.set(object, array);
                } else if (isStringList) {
                    // handle string list

                    List<String> list = new ArrayList<>(length);

                    for (int i = 0; i < length; i++) {
                        list.add(jsonArray.getString(i));
                    }

                    field.set(object, list);
                } else {
                    // just set the value

                    field.set(object, value);
                }
            } else {
                // handle date separately

                if (isDate) {
                    // The subclass's toDate does the parsing. The base version returns null, which
                    // clears the field.
                    if (value instanceof String) {
                        Date date = object.toDate((String) value);
                        field.set(object, date);
                    } else {
                        Log.w("MSM2", "[ODMField] unable to apply ["
                                + value.getClass().getSimpleName()
                                + "] to date [" + name + "]");
                    }
                } else if (!ODMUtil.isPrimitiveDefault(value)) {
                    // just set the value

                    field.set(object, toFieldNumber(value));
                }
            }
        } catch (Exception e) {
            // Any failure, including type mismatches from field.set, is logged with the field name
            // and value. The field keeps its previous value.
            Log.w("MSM2", "[ODMField] unable to set field [" + name
                    + "]: " + e.getMessage() + " [" + value + "]");
        }
    }

    private static boolean isODMObject(Class<?> cls) {
        return cls != null && ODMObject.class.isAssignableFrom(cls);
    }

    private static boolean isString(Class<?> cls) {
        return cls != null && String.class.isAssignableFrom(cls);
    }

    /**
     * JSON parsing can hand back an Integer for a float, long or double field, and field.set does
     * not widen boxed values. For example, 3 written to a double field becomes 3.0 here. Other
     * targets get the value unchanged.
     */
    private Object toFieldNumber(Object value) {
        if (!(value instanceof Number)) {
            return value;
        }
        Number number = (Number) value;
        Class<?> t = field.getType();
        if (t == float.class || t == Float.class) {
            return number.floatValue();
        } else if (t == long.class || t == Long.class) {
            return number.longValue();
        } else if (t == double.class || t == Double.class) {
            return number.doubleValue();
        }
        return value;
    }

    /**
     * Looks only one level deep, so nested generics such as List<List<Foo>> give null.
     */
    private static Class<?> getGenericClass(Type type) {
        if (type instanceof ParameterizedType) {
            Type[] args = ((ParameterizedType) type).getActualTypeArguments();
            if (args.length == 1 && args[0] instanceof Class) {
                return (Class<?>) args[0];
            }
        }

        return null;
    }

}
