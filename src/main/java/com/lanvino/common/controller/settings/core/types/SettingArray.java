/*
 * Holds a setting whose value is an ordered array of child setting values, each made from the
 * first type parameter of this setting's type. assign fills the array from a list, collection,
 * array or, for key-value-pair elements, a map, and passes each item to a fresh child's assign.
 * convert goes the other way: it builds or refills an array, list or map by calling convert on
 * each child with adjusted type parameters. serialize and deserialize map the array to and from a
 * JSON array through the same children, and clone, equals and toString work element by element. A
 * null element array means a null setting and stays distinct from an empty one in JSON and in
 * equals.
 */
package com.lanvino.common.controller.settings.core.types;

import com.lanvino.common.controller.settings.branding.KeyValuePair;
import com.lanvino.common.controller.settings.core.utils.SettingsLog;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingArray extends AbstractSettingValue {
    private static final String TAG = "SettingArray";
    
    /**
     * Null means the setting holds null. Otherwise each slot is a child of the element type,
     * normally built by assign or deserialize, though setElements stores any array as given.
     */
    private AbstractSettingValue[]  mElements;
    
    public SettingArray(SettingType aType) {
        super(aType);
    }

    public AbstractSettingValue[] getElements() {
        return mElements;
    }
    
    public void setElements(AbstractSettingValue[] aElements) {
        mElements = aElements;
    }
    
    /**
     * @param value
     * Array, List, Collection or Map (only for key-value pair elements) type. Value can be null and it would be assign as null value.
     */
    @Override
    public void assign(Object value) throws IllegalArgumentException {
        // A null input clears the setting to null instead of producing an empty array.
        if(value==null) {
            mElements = null;
            return;
        }
        
        Object[] objs;
        if(value instanceof List) {
            objs = ((List<?>)value).toArray();
        }
        else if(value instanceof Collection<?>) {
            objs = ((Collection<?>)value).toArray();
        }
        else if(value.getClass().isArray()) {
            // The value must hold references here, since it is cast to Object[].
            objs = (Object[])value;
        }
        else if(value instanceof Map<?, ?> && mType.getSettingTypeParameters()[0].getBaseType()==SettingType.EBaseType.KVP) {
            Map<?, ?> mValues = ((Map<?, ?>)value);
            Object[] mKeysArray = mValues.keySet().toArray();
            objs = new Object[mKeysArray.length];
            for(int i = 0; i<mKeysArray.length; i++) {
                objs[i] = new KeyValuePair<Object, Object>(mKeysArray[i], mValues.get(mKeysArray[i]));
            }
        }
        else {
            String errorStr = "Can not assign " + value.getClass().getName() + " to the " + getClass().getName() + "."; 
            SettingsLog.e(TAG, errorStr);
            throw new IllegalArgumentException(errorStr);
        }
        
        // mElements is replaced before the loop, so if a child's assign throws, the setting keeps
        // a partly filled array with trailing nulls.
        mElements = new AbstractSettingValue[objs.length];
        for(int i = 0; i<objs.length; i++) {
            // Each item gets its own fresh instance of the element type, so no child is shared
            // between slots.
            mElements[i] = mType.getSettingTypeParameters()[0].getInstance();
            mElements[i].assign(objs[i]);
        }
    }

    @Override
    public Object convert(Object obj, Type... parametrs) {
        // A null setting converts to null whatever the target is.
        if(mElements==null) {
            return null;
        }
        // With no target and no type hints, the result is a plain Object[] holding each child's
        // own default conversion.
        if (obj==null && (parametrs==null || parametrs.length==0)) {
            Object[] returnArray  = new Object[this.mElements.length]; 
            for(int i = 0; i<mElements.length; i++) {
                returnArray[i] = mElements[i].convert(null);
            }
            return returnArray;
        }
        if(obj!=null) {
            Class<?> objClass = obj.getClass();
            // An array target is filled in place when it is long enough; otherwise a new array of
            // the same component class and exact length replaces it. With 3 elements, a length-5
            // target gets slots 0-2 filled and 3-4 nulled, while a length-2 target is left
            // untouched and a new length-3 array is returned.
            if(objClass.isArray()) {
                Class<?> componentClass = objClass.getComponentType();
                
                Object[] cArray  = (Object[])obj; 
                if(cArray.length<mElements.length) {
                    cArray = (Object[])java.lang.reflect.Array.newInstance(componentClass, mElements.length); 
                }
                
                // The component class goes first, followed by the caller's parameters, so each
                // child sees its own target type. For a String[] target with parameters (X), each
                // child gets (String.class, X).
                Type[] parameters;
                if(parametrs==null || parametrs.length==0) {
                    parameters = new Type[] {componentClass};
                }
                else {
                    parameters = new Type[parametrs.length + 1];
                    parameters[0] = componentClass;
                    System.arraycopy(parametrs, 0, parameters, 1, parameters.length - 1);
                }
                
                for(int i = 0; i<mElements.length; i++) {
                    cArray[i] = mElements[i].convert(null, parameters);
                }
                for(int i = mElements.length; i<cArray.length; i++) {
                    cArray[i] = null;
                }
                
                return cArray;
            }
            else if(obj instanceof List) {
                List<Object> cList = (List<Object>)obj;
                cList.clear();
                for(AbstractSettingValue mElement : mElements) {
                    cList.add(mElement.convert(null, parametrs));
                }
                return cList;
            }
            else if(obj instanceof Map && mType.getSettingTypeParameters()[0].getBaseType()==SettingType.EBaseType.KVP) {
                Map<Object, Object> mValues = (Map<Object, Object>)obj;
                mValues.clear();
                
                Type[] parameters;
                if(parametrs==null || parametrs.length==0) {
                    parameters = new Type[] {KeyValuePair.class, Object.class, Object.class};
                }
                else {
                    parameters = new Type[parametrs.length + 1];
                    parameters[0] = KeyValuePair.class;
                    System.arraycopy(parametrs, 0, parameters, 1, parameters.length - 1);
                }
                
                for(AbstractSettingValue mElement : mElements) {
                      KeyValuePair<Object, Object> valuePair = (KeyValuePair<Object, Object>)mElement.convert(null, parameters);
                      mValues.put(valuePair.getKey(), valuePair.getValue());
                }
                return mValues;
            }
        }

        // Reached when obj is null but parameters exist. The first parameter's raw class then
        // picks the kind of new container to build.
        Class<?> asClass = rawClass(parametrs[0]);
        // For a generic array such as List<String>[], a copy of the parameters gets the component
        // type in place of the first one, so the caller's array is not modified.
        if(parametrs[0] instanceof GenericArrayType) {
            Type componentType = ((GenericArrayType)parametrs[0]).getGenericComponentType();
            parametrs = parametrs.clone();
            parametrs[0] = componentType;
            Object[] returnArray  = (Object[])java.lang.reflect.Array.newInstance(rawClass(componentType), this.mElements.length); 
            for(int i = 0; i<mElements.length; i++) {
                returnArray[i] = mElements[i].convert(null, parametrs);
            }
            return returnArray;
        }
        else if(asClass.isArray()) {
            Class<?> componentClass = asClass.getComponentType();
            parametrs = parametrs.clone();
            parametrs[0] = componentClass;
            Object[] returnArray  = (Object[])java.lang.reflect.Array.newInstance((Class<?>)componentClass, this.mElements.length); 
            for(int i = 0; i<mElements.length; i++) {
                returnArray[i] = mElements[i].convert(null, parametrs);
            }
            return returnArray;
        }
        else if(List.class.isAssignableFrom(asClass)) {
            if(parametrs[0] instanceof ParameterizedType) {
                Type componentType = ((ParameterizedType)parametrs[0]).getActualTypeArguments()[0];
                parametrs = parametrs.clone();
                parametrs[0] = componentType;
                List<Object> returnList  = new ArrayList<Object>(); 
                for(AbstractSettingValue mElement : mElements) {
                    returnList.add(mElement.convert(null, parametrs));
                }
                return returnList;
            }
            else if(parametrs.length>1){
                Type[] subParametrs = new Type[parametrs.length - 1];
                System.arraycopy(parametrs, 1, subParametrs, 0, parametrs.length - 1);
                List<Object> returnList  = new ArrayList<Object>(); 
                for(AbstractSettingValue mElement : mElements) {
                    returnList.add(mElement.convert(null, subParametrs));
                }
                return returnList;
            }
        }
        else if(Map.class.isAssignableFrom(asClass) && mType.getSettingTypeParameters()[0].getBaseType()==SettingType.EBaseType.KVP) {
            parametrs = parametrs.clone();
            parametrs[0] = KeyValuePair.class;
            Map<Object, Object> returnMap = new HashMap<Object, Object>();
            
            for(AbstractSettingValue mElement : mElements) {
                if(mElement!=null) {
                    KeyValuePair<Object, Object> valuePair = (KeyValuePair<Object, Object>)mElement.convert(null, parametrs);
                    returnMap.put(valuePair.getKey(), valuePair.getValue());
                }
            }
            return returnMap;
        }
        
        // Any target not matched above is logged and rejected with a RuntimeException.
        String errorStr = "Can not convert " + getClass().getName() + " to " + asClass.getName() + "."; 
        SettingsLog.e(TAG, errorStr);
        throw new RuntimeException(errorStr);
    }
    
    /**
     * It writes the array as a JSON array: [VALUE1, VALUE2, ...], or null.
     */
    @Override
    public void serialize(JsonWriter jsonWriter) {
        try {
            // A null setting writes JSON null, which stays distinct from an empty array [].
            if(mElements==null) {
                jsonWriter.nullValue();
                return;
            }
            
            jsonWriter.beginArray();
            for(AbstractSettingValue mElement : mElements) {
                mElement.serialize(jsonWriter);
            }
            jsonWriter.endArray();
        } catch(IOException ioe) {
            SettingsLog.e(TAG, "serialize - IOException: " + ioe);
            throw new RuntimeException(ioe);
        }
    }

    @Override
    public void deserialize(JsonReader jsonReader) {
        try {
            // The null token must be consumed with nextNull so the reader moves past it.
            if (jsonReader.peek() == JsonToken.NULL) {
                mElements = null;
                jsonReader.nextNull();
                return;
            }
            
            ArrayList<AbstractSettingValue> mList = new ArrayList<AbstractSettingValue>();
            jsonReader.beginArray();
            while (jsonReader.hasNext()) {
                // Each JSON item gets a fresh child of the element type, whose deserialize must
                // consume exactly that one value.
                AbstractSettingValue mSettingValue = mType.getSettingTypeParameters()[0].getInstance();
                mSettingValue.deserialize(jsonReader);
                mList.add(mSettingValue);
            }
            jsonReader.endArray();
            
            // The array is stored only after endArray succeeds, so an IOException partway leaves
            // the previous elements in place.
            mElements = mList.toArray(new AbstractSettingValue[mList.size()]);
        } catch(IOException ioe) {
            SettingsLog.e(TAG, "deserialize - IOException: " + ioe);
            throw new RuntimeException(ioe);
        }
    }

    @Override
    public AbstractSettingValue clone() {
        SettingArray cloned = new SettingArray(mType);
        if(mElements!=null) {
            // Each child is cloned as well, so changing the copy's elements does not affect this
            // setting.
            cloned.mElements = new AbstractSettingValue[mElements.length];
            for(int i = 0; i<mElements.length; i++) {
                    cloned.mElements[i] = mElements[i].clone();
            }
        } else {
            cloned.mElements = null;
        }
        return cloned;
    }

    @Override
    public boolean equals(AbstractSettingValue other) {
        if(!(other instanceof SettingArray)) {
            return false;
        }
        SettingArray otherSetting = (SettingArray) other;
        // Two arrays of different setting types are never equal, even with equal elements.
        if(!mType.equals(otherSetting.getType())) {
            return false;
        }
        final boolean isNull1 = mElements == null;
        final boolean isNull2 = otherSetting.mElements == null;
        if(!isNull1 && !isNull2) {
            if(mElements.length != otherSetting.mElements.length) {
                return false;
            }

            // Non-pair elements are compared position by position, and a null slot matches only a
            // null slot.
            if(mType.getSettingTypeParameters()[0].getBaseType()!=SettingType.EBaseType.KVP) {
                for(int i = 0; i<mElements.length; i++) {
                    if(mElements[i]==null) {
                        if(otherSetting.mElements[i] != null) {
                            return false;
                        }
                    }
                    else if(!mElements[i].equals(otherSetting.mElements[i])) {
                        return false;
                    }
                }
            }
            else {
                // Pair elements are compared as maps keyed by each key's default conversion, so
                // order does not matter and [a=1, b=2] equals [b=2, a=1]. The equal-length check
                // above still applies.
                Map<Object, AbstractSettingValue> map = new HashMap<Object, AbstractSettingValue>();
                for(AbstractSettingValue element : mElements) {
                    SettingKeyValuePair keyValuePair = (SettingKeyValuePair)element;
                    map.put(keyValuePair.getKey().convert(null), keyValuePair.getValue());
                }
                
                for(AbstractSettingValue otherElement : otherSetting.mElements) {
                    SettingKeyValuePair otherKeyValuePair = (SettingKeyValuePair)otherElement;
                    AbstractSettingValue value = map.get(otherKeyValuePair.getKey().convert(null));
                    // A key missing from this array, or one mapped to a different value, makes the
                    // arrays unequal.
                    if(value == null || !value.equals(otherKeyValuePair.getValue())) {
                        return false;
                    }
                }
            }
        }
        else {
            // At least one side is null here, so the result is true only when both are null.
            return mElements == otherSetting.mElements;
        }
        return true;
    }

    @Override
    public String toString() {
    	// A null array and an empty array both render as an empty string.
    	if (mElements == null || mElements.length == 0) {
    		return "";
    	}

    	String str = "";
    	for(AbstractSettingValue mElement : mElements) {
    		str += mElement.toString() + ", ";
    	}
    	// Removes the trailing ", " so that three elements print as "a, b, c".
    	str = str.substring(0, str.length() - 2);
        return str;
    }

}
