/*
 * Builds an unmodifiable map from the final, non-private fields of a class to their values, read
 * by reflection from this instance. The constructor fills the map through put while the
 * initialized flag is still false, then sets the flag, after which put, putAll, remove and clear
 * throw UnsupportedOperationException. Lookups through get throw instead of returning null.
 */
package com.lanvalix.fsc.commons.reflection;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * This class acts as a map keyed by the field/attribute name of the subclass constants and their
 * values (which may be of any type).
 * 
 */
public class MappedConstants extends HashMap {

    private static final long serialVersionUID = 1L;

    private boolean initialized = false;

    public MappedConstants() {
        // Passing null makes the constructor scan the runtime class of this object, so a
        // subclass's own constants become the keys.
        this(null);
    }

    public MappedConstants(Class constantsClass) {

        if (constantsClass == null) {
            constantsClass = this.getClass();
        }

        Field[] fields = constantsClass.getDeclaredFields();

        for (int i = 0; i < fields.length; i++) {
            Field field = fields[i];

            int modifier = field.getModifiers();
            if (Modifier.isFinal(modifier) && !Modifier.isPrivate(modifier)) {

                try {
                    field.setAccessible(true);
                    // A field that cannot be read on this instance throws here and is skipped by
                    // the catch below.
                    Object val = field.get(this);

                    put(field.getName(), val);

                } catch (Exception e) {
                    // fields that cannot be read are skipped
                    continue;
                }
            }
        }

        // Set only after filling, because put must still accept entries during the loop above.
        this.initialized = true;
    }

    @Override
    public void clear() {
        if (!initialized) {
            super.clear();
        } else {
            throw new UnsupportedOperationException("Cannot modify this map");
        }
    }

    @Override
    public Object get(Object key) {
        Object result = super.get(key);

        // A key whose stored value is null throws just like an absent key.
        if (result == null) {
            throw new IllegalArgumentException("Could not find mapped constant for key: " + key);
        }

        return result;
    }

    @Override
    public Object put(Object key, Object value) {
        if (!initialized) {
            return super.put(key, value);
        }
        throw new UnsupportedOperationException("Cannot modify this map");
    }

    @Override
    public void putAll(Map m) {
        if (!initialized) {
            super.putAll(m);
        } else {
            throw new UnsupportedOperationException("Cannot modify this map");
        }
    }

    @Override
    public Object remove(Object key) {
        if (!initialized) {
            return super.remove(key);
        } else {
            throw new UnsupportedOperationException("Cannot modify this map");
        }
    }
}
