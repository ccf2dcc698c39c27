/*
 * SettingType describes the type of a setting value: a base kind from EBaseType plus optional
 * nested setting types and Java class parameters, from which a canonical type id string such as
 * "KVP<STR,ARRAY<INT>>" is built. Instances are interned in the static sTypes map, so getType
 * parses a textual id once with a recursive tokenizer parser and afterwards returns the cached
 * object. Simple kinds are lazily created singletons held in static fields. Parameterized kinds
 * are looked up in the map by their computed id before a new one is made. Each type creates fresh
 * value objects through getInstance, and equality compares ids only.
 */
package com.lanvino.common.controller.settings.core.types;

import android.text.TextUtils;

import com.lanvino.common.controller.settings.core.utils.SettingsLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

public class SettingType {

    private static final String TAG = "SettingType";

    /**
     * Label passed by the factory, such as "Array"; it is not part of the identity, which comes
     * from mTypeId alone.
     */
    private String mName;
    private EBaseType mBaseType;
    /**
     * Canonical id computed once in the constructor from the base type and the parameters, and
     * used by equals and as the sTypes key.
     */
    private String mTypeId;
    private Class<? extends AbstractSettingValue> mSettingValueClass;
    /**
     * Nested setting types (element, key or value types); null for kinds that take none.
     */
    private SettingType[] mSettingTypeParameters;
    /**
     * Java classes such as an enum or annotated class; null when the kind takes none.
     */
    private Class<?>[] mJavaTypeParameters;

    /**
     * Free-form payload set by callers; it takes no part in the id, equality or toString.
     */
    private Object mData;
    /**
     * Cached result of toString, filled on first call.
     */
    private String mDisplayName;
    /**
     * Interning cache from id string to type. Besides canonical ids, getType also stores whatever
     * alias string it was given, so several keys can map to one instance.
     */
    private static Map<String, SettingType> sTypes = new HashMap<String, SettingType>();

    /**
     * Looks up the exact string first; on a miss it parses and stores the result under that same
     * string, so "BOOLEAN" (matched by the prefix BOOL) becomes a second key for the Boolean
     * singleton. A failed parse returns null and is not cached, so it is parsed again on every
     * call.
     */
    public static SettingType getType(String typeId) {
        try {
            SettingType type = sTypes.get(typeId);
            if (type == null) {
                // resolve type
                type = resolveType(typeId);
                if (type != null)
                    sTypes.put(typeId, type);
            }
            return type;
        } catch (Exception e) {
            // Any exception thrown while parsing is logged here and the caller gets null instead
            // of an exception.
            SettingsLog.e(TAG, "getType(typeId) - exception for type '" + typeId + "' : " + e, e);
        }
        return null;
    }

    /**
     * Entry point that bypasses the getType cache for the top-level string, although the factory
     * methods it reaches still reuse interned instances.
     */
    public static SettingType resolveType(String typeId) {
        if (TextUtils.isEmpty(typeId)) {
            SettingsLog.e(TAG, "resolveType(typeId) - typeId is empty");
            return null;
        }
        // Delimiters are returned as tokens, so "KVP<STR,ARRAY<INT>>" yields KVP, <, STR, ",",
        // ARRAY, <, INT, >, >. Spaces are not delimiters: "KVP<STR, INT>" produces the token "
        // INT", which matches no base type and fails.
        return resolveType(new StringTokenizer(typeId, "<,>", true));
    }

    /**
     * Consumes exactly the tokens of one type expression from the shared tokenizer and leaves the
     * rest for its caller, which is what lets nested parameters parse by recursion. Tokens left
     * after a complete top-level type are ignored, so "INT<X>" resolves to Integer.
     */
    private static SettingType resolveType(StringTokenizer tokenizer) {
        if (!tokenizer.hasMoreTokens()) {
            SettingsLog.e(TAG, "resolveType(tokenizer) - typeId is empty");
            return null;
        }
        // A malformed id can put a delimiter here, such as "<", which matches no prefix and ends
        // in the null return below.
        String typeName = tokenizer.nextToken();
        EBaseType baseType = null;
        // Matching is by prefix, in declaration order, with the first hit winning, so "INTEGER"
        // maps to INT and "STRING" to STR; text after the prefix is ignored.
        for (EBaseType bType : EBaseType.values()) {
            if (typeName.startsWith(bType.name())) {
                baseType = bType;
                break;
            }
        }
        // a "LIST" prefix is treated as ARRAY
        if(baseType == null && typeName.startsWith("LIST")) {
            // Gives "LIST<...>" the same meaning as "ARRAY<...>", so both produce the same
            // interned type with id "ARRAY<...>".
            baseType = EBaseType.ARRAY;
        }

        if (baseType == null) {
            SettingsLog.e(TAG, "resolveType - could not determine base type for typeId: " + typeName);
            return null;
        }

        String className;

        // Simple and custom kinds return their singletons without reading further tokens; the
        // parameterized kinds below must read "<", their parameters and ">" in the same order
        // their ids are generated.
        switch (baseType) {
            case BOOL:
                return Boolean();
            case INT:
                return Integer();
            case LONG:
                return Long();
            case FLOAT:
                return Float();
            case STR:
                return String();
            case ESTR:
                return EncryptedString();
            case XML:
                return Xml();
            case VAR:
                return Variant();
            case ENUM:
                // read enum class
                if (tokenizer.hasMoreTokens() && tokenizer.nextToken().equals("<")) {
                    if (!tokenizer.hasMoreTokens()) {
                        SettingsLog.e(TAG, "resolveType - ENUM definition missing class name");
                        return null;
                    }
                    // The class name is a single token that ends at the next delimiter, so it must
                    // be a fully qualified binary name such as "com.x.Outer$Inner".
                    className = tokenizer.nextToken();

                    Class<?> enumClass;
                    try {
                        enumClass = Class.forName(className);
                    } catch (ClassNotFoundException e) {
                        SettingsLog.e(TAG, "resolveType - ENUM definition has unknown class name: " + className);
                        return null;
                    }
                    // check next token
                    if (tokenizer.hasMoreTokens() && tokenizer.nextToken().equals(">")) {
                        // OK
                        return Enum((Class<? extends Enum<?>>) enumClass);
                    }
                    SettingsLog.e(TAG, "resolveType - ENUM definition missing \">\"");
                    return null;
                }
                SettingsLog.e(TAG, "resolveType - ENUM definition missing \"<\"");
                return null;
            case ARRAY:
                // read setting type
                if (tokenizer.hasMoreTokens() && tokenizer.nextToken().equals("<")) {
                    // The recursive call consumes the whole element type, including any nested
                    // brackets, so the next token should be this array's closing ">".
                    SettingType sType = resolveType(tokenizer);

                    // check next token
                    if (tokenizer.hasMoreTokens() && tokenizer.nextToken().equals(">")) {
                        // OK
                        return Array(sType);
                    }
                    SettingsLog.e(TAG, "resolveType - ARRAY definition missing \">\"");
                    return null;
                }
                SettingsLog.e(TAG, "resolveType - ARRAY definition missing \"<\"");
                return null;
            case KVP:
                // read first setting type
                if (tokenizer.hasMoreTokens() && tokenizer.nextToken().equals("<")) {
                    // Key and value are parsed in order and must be separated by ",", as in
                    // "KVP<STR,INT>".
                    SettingType sType1 = resolveType(tokenizer);
                    // read second setting type
                    if (tokenizer.hasMoreTokens() && tokenizer.nextToken().equals(",")) {
                        SettingType sType2 = resolveType(tokenizer);
                        // check next token
                        if (tokenizer.hasMoreTokens() && tokenizer.nextToken().equals(">")) {
                            // OK
                            return KeyValuePair(sType1, sType2);
                        }
                        SettingsLog.e(TAG, "resolveType - KVP definition missing \">\"");
                        return null;
                    }
                    SettingsLog.e(TAG, "resolveType - KVP definition missing \",\"");
                    return null;
                }
                SettingsLog.e(TAG, "resolveType - KVP definition missing \"<\"");
                return null;
            // The key class comes before the value type, the same order
            // generateTypeIdJavaTypesFirst writes, so a parsed EMAP id and a built one agree.
            case EMAP:
                // read key class name and value setting type
                if (tokenizer.hasMoreTokens() && tokenizer.nextToken().equals("<")) {
                    if (!tokenizer.hasMoreTokens()) {
                        SettingsLog.e(TAG, "resolveType - EMAP definition missing class name");
                        return null;
                    }
                    // read key class name
                    className = tokenizer.nextToken();

                    Class<?> keyClass;
                    try {
                        keyClass = Class.forName(className);
                    } catch (ClassNotFoundException e) {
                        SettingsLog.e(TAG, "resolveType - EMAP definition has unknown class name: " + className);
                        return null;
                    }
                    // check next token
                    if (tokenizer.hasMoreTokens() && tokenizer.nextToken().equals(",")) {
                        // read value setting type
                        SettingType valueType = resolveType(tokenizer);
                        // check next token
                        if (tokenizer.hasMoreTokens() && tokenizer.nextToken().equals(">")) {
                            // OK
                            return EnumMap((Class<? extends Enum<?>>) keyClass, valueType);
                        }
                        SettingsLog.e(TAG, "resolveType - EMAP definition missing \">\"");
                        return null;
                    }
                    SettingsLog.e(TAG, "resolveType - EMAP definition missing \",\"");
                    return null;
                }
                SettingsLog.e(TAG, "resolveType - EMAP definition missing \"<\"");
                return null;
            // VISMAP, ACC and AT take no parameters and return their singletons directly.
            case VISMAP:
                return VisibilitiesMap();
            case ACC:
                return Account();
            case AT:
                return AccountTemplate();
            case ACLASS:
                // read class name
                if (tokenizer.hasMoreTokens() && tokenizer.nextToken().equals("<")) {
                    if (!tokenizer.hasMoreTokens()) {
                        SettingsLog.e(TAG, "resolveType - ACLASS definition missing class name");
                        return null;
                    }
                    className = tokenizer.nextToken();

                    Class<?> annotatedClass;
                    try {
                        annotatedClass = Class.forName(className);
                    } catch (ClassNotFoundException e) {
                        SettingsLog.e(TAG, "resolveType - ACLASS definition has unknown class name: " + className);
                        return null;
                    }
                    // check next token
                    if (tokenizer.hasMoreTokens() && tokenizer.nextToken().equals(">")) {
                        // OK
                        return AnnotatedClass(annotatedClass);
                    }
                    SettingsLog.e(TAG, "resolveType - ACLASS definition missing \">\"");
                    return null;
                }
                SettingsLog.e(TAG, "resolveType - ACLASS definition missing \"<\"");
                return null;
        }
        // Every current EBaseType constant returns from its case above; this return only satisfies
        // the compiler and would apply to a constant added without a case.
        return null;
    }

    // Setting Types
    public static SettingType Boolean() {
        // The singleton is created on first use and registered under its canonical id "BOOL", so a
        // later getType("BOOL") hits the cache. The anonymous subclass creates values with a
        // direct constructor call instead of the reflective default.
        if (Boolean == null) {
            Boolean = new SettingType("Boolean", EBaseType.BOOL, SettingBoolean.class, null, null) {
                @Override
                public AbstractSettingValue getInstance() {
                    return new SettingBoolean(this);
                }
            };
            sTypes.put(Boolean.getTypeId(), Boolean);
        }
        return Boolean;
    }

    public static SettingType Integer() {
        // Same lazy-singleton pattern as Boolean(), registered under "INT".
        if (Integer == null) {
            Integer = new SettingType("Integer", EBaseType.INT, SettingInteger.class, null, null) {
                @Override
                public AbstractSettingValue getInstance() {
                    return new SettingInteger(this);
                }
            };
            sTypes.put(Integer.getTypeId(), Integer);
        }
        return Integer;
    }

    public static SettingType Long() {
        // Lazy singleton registered under "LONG".
        if (Long == null) {
            Long = new SettingType("Long", EBaseType.LONG, SettingLong.class, null, null) {
                @Override
                public AbstractSettingValue getInstance() {
                    return new SettingLong(this);
                }
            };
            sTypes.put(Long.getTypeId(), Long);
        }
        return Long;
    }

    public static SettingType Float() {
        // Lazy singleton registered under "FLOAT".
        if (Float == null) {
            Float = new SettingType("Float", EBaseType.FLOAT, SettingFloat.class, null, null) {
                @Override
                public AbstractSettingValue getInstance() {
                    return new SettingFloat(this);
                }
            };
            sTypes.put(Float.getTypeId(), Float);
        }
        return Float;
    }

    public static SettingType String() {
        // Lazy singleton registered under "STR".
        if (String == null) {
            String = new SettingType("String", EBaseType.STR, SettingString.class, null, null) {
                @Override
                public AbstractSettingValue getInstance() {
                    return new SettingString(this);
                }
            };
            sTypes.put(String.getTypeId(), String);
        }
        return String;
    }

    public static SettingType EncryptedString() {
        // Lazy singleton registered under "ESTR".
        if (EncryptedString == null) {
            EncryptedString = new SettingType("EncryptedString", EBaseType.ESTR, SettingEncryptedString.class, null, null) {
                @Override
                public AbstractSettingValue getInstance() {
                    return new SettingEncryptedString(this);
                }
            };
            sTypes.put(EncryptedString.getTypeId(), EncryptedString);
        }
        return EncryptedString;
    }

    public static SettingType Xml() {
        // Lazy singleton registered under "XML".
        if (Xml == null) {
            Xml = new SettingType("Xml", EBaseType.XML, SettingXml.class, null, null) {
                @Override
                public AbstractSettingValue getInstance() {
                    return new SettingXml(this);
                }
            };
            sTypes.put(Xml.getTypeId(), Xml);
        }
        return Xml;
    }

    public static SettingType Variant() {
        // Lazy singleton registered under "VAR".
        if (Variant == null) {
            Variant = new SettingType("Variant", EBaseType.VAR, SettingVariant.class, null, null) {
                @Override
                public AbstractSettingValue getInstance() {
                    return new SettingVariant(this);
                }
            };
            sTypes.put(Variant.getTypeId(), Variant);
        }
        return Variant;
    }

    public static SettingType Enum(Class<? extends Enum<?>> enumClass) {
        // Parameterized types are not held in fields; the id is built first, e.g.
        // "ENUM<com.x.Color>" for an enum Color in package com.x, and sTypes is the only cache
        // consulted.
        Class<?>[] javaTypeParams = new Class[] { enumClass };
        String typeId = EBaseType.ENUM.getTypeId(null, javaTypeParams);
        // check if exists
        SettingType sType = sTypes.get(typeId);
        if (sType == null) {
            sType = new SettingType("Enum", EBaseType.ENUM, SettingEnum.class, null,
                    javaTypeParams) {
                @Override
                public AbstractSettingValue getInstance() {
                    return new SettingEnum(this);
                }
            };
            sTypes.put(typeId, sType);
        }
        return sType;
    }

    public static SettingType Array(SettingType staticSettingType) {
        // Array(Integer()) gives id "ARRAY<INT>"; element types that differ in id produce distinct
        // interned array types.
        SettingType[] types = new SettingType[] { staticSettingType };
        String typeId = EBaseType.ARRAY.getTypeId(types, null);
        // check if exists
        SettingType sType = sTypes.get(typeId);
        if (sType == null) {
            sType = new SettingType("Array", EBaseType.ARRAY, SettingArray.class, types, null) {
                @Override
                public AbstractSettingValue getInstance() {
                    return new SettingArray(this);
                }
            };
            sTypes.put(typeId, sType);
        }
        return sType;
    }

    public static SettingType KeyValuePair(SettingType keySettingType, SettingType valueSettingType) {
        SettingType[] types = new SettingType[] { keySettingType, valueSettingType };
        // For key STR and value INT the id is "KVP<STR,INT>"; swapping the arguments gives a
        // different type.
        String typeId = EBaseType.KVP.getTypeId(types, null);
        SettingType sType = sTypes.get(typeId);
        if (sType == null) {
            sType = new SettingType("KeyValuePair", EBaseType.KVP, SettingKeyValuePair.class, types, null) {
                @Override
                public AbstractSettingValue getInstance() {
                    return new SettingKeyValuePair(this);
                }
            };
            sTypes.put(typeId, sType);
        }
        return sType;
    }

    public static SettingType EnumMap(Class<? extends Enum<?>> enumClass, SettingType valueSettingType) {
        Class<?>[] javaTypeParams = new Class[] { enumClass };
        SettingType[] settingTypeParams = new SettingType[] { valueSettingType };
        // EMAP puts the Java class first, so an enum key com.x.Key with STR values gives
        // "EMAP<com.x.Key,STR>".
        String typeId = EBaseType.EMAP.getTypeId(settingTypeParams, javaTypeParams);
        SettingType sType = sTypes.get(typeId);
        if (sType == null) {
            sType = new SettingType("EnumMap", EBaseType.EMAP, SettingEnumMap.class, settingTypeParams,
                    javaTypeParams) {
                @Override
                public AbstractSettingValue getInstance() {
                    return new SettingEnumMap(this);
                }
            };
            sTypes.put(typeId, sType);
        }
        return sType;
    }

    public static SettingType VisibilitiesMap() {
        // Lazy singleton registered under "VISMAP".
        if (VisibilitiesMap == null) {
            VisibilitiesMap = new SettingType("VisibilitiesMap", EBaseType.VISMAP,
                    SettingVisibilitiesMap.class, null, null) {
                @Override
                public AbstractSettingValue getInstance() {
                    return new SettingVisibilitiesMap(this);
                }
            };
            sTypes.put(VisibilitiesMap.getTypeId(), VisibilitiesMap);
        }
        return VisibilitiesMap;
    }

    public static SettingType  Account() {
        // Lazy singleton registered under "ACC".
        if (Account == null) {
            Account = new SettingType("Account", EBaseType.ACC, SettingAccount.class, null, null) {
                @Override
                public AbstractSettingValue getInstance() {
                    return new SettingAccount(this);
                }
            };
            sTypes.put(Account.getTypeId(), Account);
        }
        return Account;
    }
    public static SettingType  AccountTemplate() {
        // Lazy singleton registered under "AT".
        if (AccountTemplate == null) {
            AccountTemplate = new SettingType("AccountTemplate", EBaseType.AT, SettingAccountTemplate.class, null, null) {
                @Override
                public AbstractSettingValue getInstance() {
                    return new SettingAccountTemplate(this);
                }
            };
            sTypes.put(AccountTemplate.getTypeId(), AccountTemplate);
        }
        return AccountTemplate;
    }
    public static SettingType AnnotatedClass(Class<?> annotatedClass) {
        Class<?>[] javaTypeParams = new Class[] { annotatedClass };
        // Id uses the full class name, e.g. "ACLASS<com.x.Config>", which is the same form the
        // ACLASS parser passes to Class.forName.
        String typeId = EBaseType.ACLASS.getTypeId(null, javaTypeParams);
        // check if exists
        SettingType sType = sTypes.get(typeId);
        if (sType == null) {
            sType = new SettingType("AnnotatedClass", EBaseType.ACLASS, SettingAnnotatedClass.class, null,
                    javaTypeParams) {
                @Override
                public AbstractSettingValue getInstance() {
                    return new SettingAnnotatedClass(this);
                }
            };
            sTypes.put(typeId, sType);
        }
        return sType;
    }

    /**
     * Private, so types come only from the factories in this class. The id is derived here from
     * the same parameters the factory used to build its lookup key, so the two always match.
     */
    private SettingType(String name, EBaseType baseType, Class<? extends AbstractSettingValue> settingValueClass, SettingType[] settingTypes,
                        Class<?>[] typeParameters) {
        mName = name;
        mBaseType = baseType;
        mSettingValueClass = settingValueClass;
        mSettingTypeParameters = settingTypes;
        mJavaTypeParameters = typeParameters;
        mTypeId = baseType.getTypeId(mSettingTypeParameters, mJavaTypeParameters);
    }

    public String getName() {
        return mName;
    }

    public EBaseType getBaseType() {
        return mBaseType;
    }

    public String getTypeId() {
        return mTypeId;
    }

    public Class<? extends AbstractSettingValue> getSettingValueClass() {
        return mSettingValueClass;
    }

    public SettingType[] getSettingTypeParameters() {
        return mSettingTypeParameters;
    }

    public Class<?>[] getJavaTypeParameters() {
        return mJavaTypeParameters;
    }

    /**
     * Default value factory that reflectively calls a public constructor taking a SettingType.
     * Each factory in this class overrides it, so this path runs only for a type created without
     * such an override. Any reflection failure is logged and rethrown as an unchecked
     * RuntimeException.
     */
    public AbstractSettingValue getInstance() {
        try {
            Class<?>[] paramsClasses = new Class<?>[] { SettingType.class };
            Constructor<? extends AbstractSettingValue> ctor = mSettingValueClass.getConstructor(paramsClasses);
            return ctor.newInstance(this);
        } catch (SecurityException | NoSuchMethodException | IllegalArgumentException | InstantiationException | IllegalAccessException | InvocationTargetException e) {
            SettingsLog.e(TAG, "Exception happened while  creating instance of setting type " + mName + ": " + e);
            throw new RuntimeException("Error creating instance of setting type: " + mName);
        }
    }

    /**
     * True when the value's type has the same id as this one; val must be non-null.
     */
    public boolean isInstance(AbstractSettingValue val) {
        return equals(val.getType());
    }

    /**
     * Two types are equal when their ids match, whether or not they are the same interned object.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof SettingType) {
            return getTypeId().equals(((SettingType) o).getTypeId());
        }
        return false;
    }

    public Object getData() {
        return mData;
    }

    /**
     * Replaces the payload on this shared instance, so every user of an interned type sees the
     * change.
     */
    public void setData(Object mData) {
        this.mData = mData;
    }

    /**
     * Uses simple class names for readability, e.g. "ENUM<Color>" instead of "ENUM<com.x.Color>".
     * Nested setting types still show their full ids, because the generator reads
     * sType.getTypeId() rather than toString. Computed once, since the parameters never change
     * after construction.
     */
    @Override
    public String toString() {
        if (mDisplayName == null) {
            mDisplayName = mBaseType.getTypeId(mSettingTypeParameters, mJavaTypeParameters, true);
        }
        return mDisplayName;
    }

    // Static fields to hold types instances

    private static SettingType Boolean;
    /**
     * These fields share their names with the factory methods and with java.lang classes. In
     * expression position such a name resolves to the field, so a call like String.valueOf(...) in
     * this class would not reach java.lang.String, while type positions such as "String mName" are
     * unaffected. Each field is null until its factory first runs.
     */
    private static SettingType Integer;
    private static SettingType Long;
    private static SettingType Float;
    private static SettingType String;
    private static SettingType EncryptedString;
    private static SettingType Xml;
    private static SettingType Variant;
    private static SettingType VisibilitiesMap;
    private static SettingType Account;
    private static SettingType AccountTemplate;

    // Enums
    public enum EBaseType {
        // Simple types
        BOOL, INT, LONG, FLOAT, STR, ESTR, XML, VAR,
        // Compound types with Java/Setting type parameters
        ENUM, // 1 Java Type Parameter: EnumClass, 0 Setting type parameters
        /**
         * Constant names serve both as the parse prefixes in resolveType and as the head of every
         * generated id, so renaming one changes all stored ids of that kind.
         */
        ARRAY, // 0 Java Type Parameters, 1 Setting Type Parameter
        KVP, // 0 Java Type Parameters, 2 Setting Type Parameters (key and value)
        EMAP, // 1 Java Type Parameter: EnumClass, 1 Setting Type Parameter (value type)
        // Custom compounds
        VISMAP, // 0 Java Type Parameters, 0 Setting Type Parameters
        /**
         * ACC and AT, like VISMAP, take no parameters, so their ids are just the bare names.
         */
        ACC,
        AT,
        ACLASS // 1 Java Type Parameter (AnnotatedClass), 0 Setting Type Parameters
        ;

        /**
         * Uses full class names, which is the form the parser needs for Class.forName to resolve
         * the id later.
         */
        public String getTypeId(SettingType[] settingTypes, Class<?>[] javaTypes) {
            return getTypeId(settingTypes, javaTypes, false);
        }

        public String getTypeId(SettingType[] settingTypes, Class<?>[] javaTypes,
                                boolean useSimpleClassNames) {
            // With no parameters of either kind the id is the bare constant name, e.g. "INT".
            if ((settingTypes == null || settingTypes.length == 0)
                    && (javaTypes == null || javaTypes.length == 0)) {
                // simple types
                return this.name();
            }
            // Java types come first only for EMAP
            if (this == EMAP) {
                return generateTypeIdJavaTypesFirst(settingTypes, javaTypes, useSimpleClassNames);
            } else {
                return generateTypeIdSettingTypesFirst(settingTypes, javaTypes, useSimpleClassNames);
            }
        }

        /**
         * Setting-type parameters come first, then Java classes, joined by commas inside angle
         * brackets. Nested ids are copied from each parameter's stored id, so
         * "KVP<STR,ARRAY<INT>>" comes out recursively. The 32 is only the builder's initial
         * capacity.
         */
        private String generateTypeIdSettingTypesFirst(SettingType[] settingTypes, Class<?>[] javaTypes, boolean useSimpleClassNames) {
            StringBuilder builder = new StringBuilder(32);
            builder.append(this.name());
            builder.append('<');
            boolean first = true; // used to decide usage of comma
            if (settingTypes != null) {
                for (SettingType sType : settingTypes) {
                    if (first) {
                        first = false;
                    } else {
                        builder.append(',');
                    }
                    // Every entry must be non-null, since each is asked for its id.
                    builder.append(sType.getTypeId());
                }
            }
            if (javaTypes != null) {
                for (Class<?> jClass : javaTypes) {
                    if (first) {
                        first = false;
                    } else {
                        builder.append(',');
                    }
                    builder.append(useSimpleClassNames ? jClass.getSimpleName() : jClass.getName());
                }
            }
            builder.append('>');
            return builder.toString();
        }

        /**
         * Used only for EMAP: Java classes first, then setting types, which matches the token
         * order the EMAP parser reads.
         */
        private String generateTypeIdJavaTypesFirst(SettingType[] settingTypes, Class<?>[] javaTypes, boolean useSimpleClassNames) {
            StringBuilder builder = new StringBuilder(32);
            builder.append(this.name());
            builder.append('<');
            boolean first = true; // used to decide usage of comma
            if (javaTypes != null) {
                for (Class<?> jClass : javaTypes) {
                    if (first) {
                        first = false;
                    } else {
                        builder.append(',');
                    }
                    // The simple-name form is used only for display, because Class.forName cannot
                    // resolve a simple name.
                    builder.append(useSimpleClassNames ? jClass.getSimpleName() : jClass.getName());
                }
            }
            if (settingTypes != null) {
                for (SettingType sType : settingTypes) {
                    if (first) {
                        first = false;
                    } else {
                        builder.append(',');
                    }
                    builder.append(sType.getTypeId());
                }
            }
            builder.append('>');
            return builder.toString();
        }
    }
}
