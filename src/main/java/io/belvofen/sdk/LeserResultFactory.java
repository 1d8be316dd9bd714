/*
 * Keeps a static registry that maps a type name to a factory wrapping a native pointer in a
 * LeserResult or subclass. The first registration for a name wins. createResult looks up the
 * factory by name and falls back to the one that LeserResult registers for itself.
 */
package io.belvofen.sdk;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class LeserResultFactory {
    private static final String TAG = LeserResultFactory.class.getName();

    private static final Map<String, LeserResultFactoryInterface> factories = new HashMap<>();

    static LeserResultFactoryInterface lookupFactory(String type) {
        return factories.get(type);
    }

    public static void registerFactoryForType(String type, LeserResultFactoryInterface factory) {
        // Repeated registrations are dropped, so a factory cannot be replaced once it is set.
        if (factories.containsKey(type)) {
            return;
        }

        factories.put(type, factory);
    }

    static LeserResult createResult(String type, long nativePointer) {
        LeserResultFactoryInterface factory = LeserResultFactory.lookupFactory(type);
        if (factory == null) {
            Log.w(TAG, "LeserResult type " + type + "is not known. Falling back to basic LeserResult.");
            // LeserResult registers this fallback when its class is initialized, so that is forced first.
            try {
                Class.forName(LeserResult.class.getName(), true, LeserResult.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                Log.w(TAG, "LeserResult class could not be initialized.", e);
            }
            // Same key that LeserResult's static initializer registers.
            factory = LeserResultFactory.lookupFactory("LeserResult");
        }

        return factory.newJavaLeserResult(nativePointer);
    }

    public interface LeserResultFactoryInterface {
        LeserResult newJavaLeserResult(long cPtr);
    }
}
