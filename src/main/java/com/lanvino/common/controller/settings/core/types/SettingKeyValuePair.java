/*
 * Holds a setting made of two child setting values, a key and a value, whose kinds come from the
 * first two type parameters of the setting type. assign splits a KeyValuePair, collection or array
 * into two elements and hands each to the matching child. convert builds a KeyValuePair, array or
 * list from the children's own conversions. The JSON methods write and read the pair as a
 * two-element array, key first, and clone and equals recurse into both children.
 */
package com.lanvino.common.controller.settings.core.types;

import com.lanvino.common.controller.settings.branding.KeyValuePair;
import com.lanvino.common.controller.settings.core.utils.SettingsLog;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SettingKeyValuePair extends AbstractSettingValue {

    private static final String TAG = "SettingKeyValuePair";

    /**
     * Field initializers run after super(type) returns, so the setting type must be reachable
     * through mType by then and must declare at least two type parameters: each child starts as
     * what getInstance returns for parameter 0 (key) or 1 (value).
     */
    private AbstractSettingValue mKey = mType.getSettingTypeParameters()[0].getInstance();
    private AbstractSettingValue mValue = mType.getSettingTypeParameters()[1].getInstance();

    public SettingKeyValuePair(SettingType type) {
        super(type);
    }

    public AbstractSettingValue getKey() {
        return mKey;
    }

    public AbstractSettingValue getValue() {
        return mValue;
    }

    public void setKey(AbstractSettingValue key) {
        mKey = key;
    }

    public void setValue(AbstractSettingValue value) {
        mValue = value;
    }

    /**
     * Accepts a KeyValuePair, any Collection or an object array, and passes element 0 to the key's
     * assign and element 1 to the value's. For example, the list ["a", 5] assigns "a" to the key
     * and 5 to the value, while [1, 2, 3] assigns 1 and 2 and only logs a warning about the extra
     * 3.
     */
    @Override
    public void assign(Object obj) throws IllegalArgumentException {

        Object[] elements = null;

        if (obj instanceof KeyValuePair<?, ?>) {
            final KeyValuePair<?, ?> keyValuePair = (KeyValuePair<?, ?>) obj;
            elements = new Object[2];
            elements[0] = keyValuePair.getKey();
            elements[1] = keyValuePair.getValue();
        } else if (obj instanceof List<?>) {
            elements = ((List<?>) obj).toArray();
        } else if (obj instanceof Collection<?>) {
            elements = ((Collection<?>) obj).toArray();
        } else if (obj.getClass().isArray()) {
            elements = (Object[]) obj;
        } else {
            final String errorMessage = "Can not assign " + obj.getClass().getName() + " to the " + this.getClass().getName() + ".";
            SettingsLog.e(TAG, errorMessage);
            throw new IllegalArgumentException(errorMessage);
        }

        // This check throws before either child is touched, so a short input leaves the pair
        // unchanged.
        if (elements.length < 2) {
            final String errorMessage = "Not enough elements to assign to setting key value pair.";
            SettingsLog.e(TAG, errorMessage);
            throw new RuntimeException(errorMessage);
        }

        mKey.assign(elements[0]);
        mValue.assign(elements[1]);

        if (elements.length > 2) {
            final String errorMessage = "More than expected elements to assign to setting key value pair.";
            SettingsLog.w(TAG, errorMessage);
        }
    }

    /**
     * With a non-null obj, an array or list is filled and returned. Otherwise types[0] names the
     * target kind, and later entries describe the elements or, for a KeyValuePair target, the key
     * and value targets.
     */
    @Override
    public Object convert(Object obj, Type... types) {

        if (obj == null && (types == null || types.length == 0)) {
            return new KeyValuePair<Object, Object>(mKey.convert(null), mValue.convert(null));
        } else if (obj != null) {

            final Class<?> objClass = obj.getClass();

            if (objClass.isArray()) {

                final Class<?> objArrayClass = objClass.getComponentType();
                Object[] objArray = (Object[]) obj;

                // An array shorter than two cannot hold both parts, so a fresh two-slot array of
                // the same component type is filled and returned instead, and the passed array
                // stays untouched.
                if (objArray.length < 2) {
                    objArray = (Object[]) Array.newInstance(objArrayClass, 2);
                }

                // The component class goes in front of any given types so each child converts to
                // the element type; e.g. a String[] with types (Long.class) yields (String.class,
                // Long.class).
                Type[] arrayTypes = null;
                if (types == null || types.length == 0) {
                    arrayTypes = new Type[] { objArrayClass };
                } else {
                    arrayTypes = new Type[types.length + 1];
                    arrayTypes[0] = objArrayClass;
                    System.arraycopy(types, 0, arrayTypes, 1, arrayTypes.length - 1);
                }

                objArray[0] = mKey.convert(null, arrayTypes);
                objArray[1] = mValue.convert(null, arrayTypes);

                // Slots past index 1 are cleared, so a String[3] comes back as {key, value, null}.
                for (int i = 2; i < objArray.length; i++) {
                    objArray[i] = null;
                }

                return objArray;
            } else if (obj instanceof List<?>) {

                // The passed list is emptied and refilled with exactly two entries; unlike the
                // array case, types reach the children unchanged.
                final List<Object> objList = (List<Object>) obj;
                objList.clear();

                objList.add(mKey.convert(null, types));
                objList.add(mValue.convert(null, types));

                return objList;
            }
        }

        final Type inputType = types[0];
        final Class<?> inputClass = rawClass(inputType);
        if (KeyValuePair.class.isAssignableFrom(inputClass)) {
            // With at least three types, types[1] and types[2] target key and value separately:
            // (KeyValuePair.class, String.class, Long.class) converts the key to String and the
            // value to Long. With fewer types, both children use their default conversion.
            if (types.length >= 3) {
                return new KeyValuePair<Object, Object>(mKey.convert(null, types[1]), mValue.convert(null, types[2]));
            } else {
                return new KeyValuePair<Object, Object>(mKey.convert(null), mValue.convert(null));
            }
        } else if (inputType instanceof GenericArrayType) {

            final Type arrayType = ((GenericArrayType) inputType).getGenericComponentType();

            // The generic component type replaces the array type in a copy of types, so for a
            // List<String>[] target each child converts with List<String> first, then the
            // remaining types.
            final Type[] arrayTypes = types.clone();
            arrayTypes[0] = arrayType;

            final Object[] objArray = (Object[]) Array.newInstance(rawClass(arrayType), 2);
            objArray[0] = mKey.convert(null, arrayTypes);
            objArray[1] = mValue.convert(null, arrayTypes);
            return objArray;
        } else if (inputClass.isArray()) {

            final Class<?> arrayClass = inputClass.getComponentType();

            final Type[] arrayTypes = types.clone();
            arrayTypes[0] = arrayClass;

            final Object[] objArray = (Object[]) Array.newInstance(arrayClass, 2);
            objArray[0] = mKey.convert(null, arrayTypes);
            objArray[1] = mValue.convert(null, arrayTypes);
            return objArray;
        } else if (List.class.isAssignableFrom(inputClass)) {

            // A parameterized list hands its first type argument to the children, e.g.
            // List<String> gives (String, rest of types). A raw List drops its own entry and lets
            // the next type describe the elements, so (List.class, Long.class) becomes
            // (Long.class). A raw List with no further types falls through to the error below.
            if (inputType instanceof ParameterizedType) {
                final ParameterizedType paramType = (ParameterizedType) inputType;
                final Type parameterType = paramType.getActualTypeArguments()[0];

                final Type[] nestedTypes = types.clone();
                nestedTypes[0] = parameterType;

                final List<Object> objList = new ArrayList<Object>();
                objList.add(mKey.convert(null, nestedTypes));
                objList.add(mValue.convert(null, nestedTypes));
                return objList;
            } else if (types.length > 1) {

                final Type[] nestedTypes = new Type[types.length - 1];
                System.arraycopy(types, 1, nestedTypes, 0, types.length - 1);

                final List<Object> objList = new ArrayList<Object>();
                objList.add(mKey.convert(null, nestedTypes));
                objList.add(mValue.convert(null, nestedTypes));

                return objList;
            }
        }

        final String errorMessage = "Can not convert " + this.getClass().getName() + " to " + inputClass.getName() + ".";
        SettingsLog.e(TAG, errorMessage);
        throw new RuntimeException(errorMessage);
    }

    /**
     * Writes [key, value]; deserialize reads the same order, so the two must change together. An
     * IOException is logged and rethrown unchecked.
     */
    @Override
    public void serialize(JsonWriter jsonWriter) {

        try {

            jsonWriter.beginArray();
            mKey.serialize(jsonWriter);
            mValue.serialize(jsonWriter);
            jsonWriter.endArray();

        } catch (IOException ex) {
            final String errorMessage = "serialize - IOException: " + ex;
            SettingsLog.e(TAG, errorMessage);

            throw new RuntimeException(ex);
        }
    }

    @Override
    public void deserialize(JsonReader jsonReader) {

        try {

            jsonReader.beginArray();
            mKey.deserialize(jsonReader);
            mValue.deserialize(jsonReader);
            jsonReader.endArray();

        } catch (IOException ex) {
            final String errorMessage = "deserialize - IOException: " + ex;
            SettingsLog.e(TAG, errorMessage);

            throw new RuntimeException(ex);
        }
    }

    /**
     * Deep copy: the new pair's initializers first create fresh children, which are then replaced
     * by clones of this pair's children.
     */
    @Override
    public AbstractSettingValue clone() {
        SettingKeyValuePair obj = new SettingKeyValuePair(mType);
        obj.mKey = mKey.clone();
        obj.mValue = mValue.clone();

        return obj;
    }

    /**
     * Equal only with the same setting type and equal key and value children; a null child matches
     * only null.
     */
    @Override
    public boolean equals(AbstractSettingValue obj) {

        if (!(obj instanceof SettingKeyValuePair)) {
            return false;
        }

        final SettingKeyValuePair objKeyValue = (SettingKeyValuePair) obj;
        if (!mType.equals(objKeyValue.getType())) {
            return false;
        }

        return ((mKey == null) ? objKeyValue.mKey == null : mKey.equals(objKeyValue.mKey))
                && ((mValue == null) ? objKeyValue.mValue == null : mValue.equals(objKeyValue.mValue));
    }

    @Override
    public String toString() {
        // Renders key=value; e.g. a string key a and a long value 5 give a=5. If either child is
        // null, the superclass text is used.
        return (mKey != null && mValue != null) ? mKey.toString() + "=" + mValue.toString() : super.toString();
    }
}
