/*
 * Runs timing benchmarks and smoke tests over the settings subsystem and logs each result through
 * SettingsLog. The tests cover the setting value types (serialize, clone, deserialize, equals),
 * JSON string quoting, textual type resolution, SQLite storage writes and reads, Settings
 * construction, and transactions and observers from one and from several threads. Most timings
 * share the single mStartTime field through startTimer/stopTimer, so each startTimer must be
 * followed by its own stopTimer before the next one starts. The only public entry point,
 * startBenchmark, currently runs just the provisioning test; the other benchmarks are private and
 * take their iteration counts as arguments.
 */
package com.lanvino.common.controller.settings.core.utils;

import android.content.Context;

import com.lanvino.common.controller.settings.EAccountSetting;
import com.lanvino.common.controller.settings.ESetting;
import com.lanvino.common.controller.settings.branding.DialPlan;
import com.lanvino.common.controller.settings.branding.EDialPlanElem;
import com.lanvino.common.controller.settings.branding.EGuiVisibility;
import com.lanvino.common.controller.settings.core.ISettingsObserver;
import com.lanvino.common.controller.settings.core.SettingData;
import com.lanvino.common.controller.settings.core.Settings;
import com.lanvino.common.controller.settings.core.defaults.SettingDefaults;
import com.lanvino.common.controller.settings.core.storage.ESettingDataOrigin;
import com.lanvino.common.controller.settings.core.storage.ISettingDataFactory;
import com.lanvino.common.controller.settings.core.storage.ISettingsStorage;
import com.lanvino.common.controller.settings.core.storage.SettingDataRecord;
import com.lanvino.common.controller.settings.core.storage.SettingsStorageSQLite;
import com.lanvino.common.controller.settings.core.types.AbstractSettingValue;
import com.lanvino.common.controller.settings.core.types.SettingArray;
import com.lanvino.common.controller.settings.core.types.SettingBoolean;
import com.lanvino.common.controller.settings.core.types.SettingEnum;
import com.lanvino.common.controller.settings.core.types.SettingFloat;
import com.lanvino.common.controller.settings.core.types.SettingInteger;
import com.lanvino.common.controller.settings.core.types.SettingLong;
import com.lanvino.common.controller.settings.core.types.SettingString;
import com.lanvino.common.controller.settings.core.types.SettingType;
import com.lanvino.common.controller.settings.gui.EGuiElement;
import com.lanvino.common.modules.BriaGraph;
import com.lanvino.common.util.Stopwatch;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Benchmark {

    /**
     * Log tag for every message here, including those from the nested static observer and runnable
     * classes, which can reach it because it is static.
     */
    private static String TAG = "Benchmark";
    /**
     * Wall-clock start of the current measurement in milliseconds; one value shared by every
     * benchmark, so measurements can neither overlap nor nest.
     */
    private long mStartTime;
    /**
     * Public entry point; it needs an application Context because the provisioning test reaches
     * Settings through it.
     */
    public void startBenchmark(Context appCtx) {

        testProvisioning(appCtx);
    }

    /**
     * Records the start instant that the next stopTimer call subtracts from.
     */
    private void startTimer() {
        mStartTime = System.currentTimeMillis();
    }

    /**
     * Returns whole milliseconds since the last startTimer. System.currentTimeMillis follows the
     * wall clock, so a clock change during a run skews the result, and very short loops can report
     * 0.
     */
    private long stopTimer() {
        long stopTime = System.currentTimeMillis();
        long elapsedTime = stopTime - mStartTime;
        return elapsedTime;
    }

    /**
     * Times four loops of iterations calls each on one random boolean value: serialize, clone,
     * deserialize into the clone, then equals against the original. The clone loop must run before
     * the deserialize loop, because the deserialize loop writes into the clone it produced. With
     * zero iterations no loop body runs, so the null clone is never touched.
     */
    private void benchmarkBoolean(int iterations) {

        SettingBoolean instance = (SettingBoolean) SettingType.Boolean().getInstance();
        // Math.random() gives [0,1), so true and false each come up about half the time.
        instance.setValue(Math.random() >= 0.5);

        // Starts as an empty string only so the variable is definitely assigned; after the loop it
        // holds the last serialized text.
        String serialized = "";
        startTimer();
        for (int i = 0; i < iterations; i++) {
            serialized = instance.serialize();
        }
        // Each figure is the total for all iterations, not the cost of one call: 250 ms over
        // 100000 iterations is 2.5 microseconds per serialize.
        long serializeNew = stopTimer();
        long serializeOld = 0;

        AbstractSettingValue cloned = null;
        startTimer();
        for (int i = 0; i < iterations; i++) {
            // Each pass makes a fresh copy; only the last one is kept and reused by the
            // deserialize and equals loops.
            cloned = instance.clone();
        }
        long cloneNew = stopTimer();
        long cloneOld = 0;

        startTimer();
        for (int i = 0; i < iterations; i++) {
            // Feeds the original's serialized text into the clone, so the equals loop below also
            // checks that the round trip keeps the value.
            cloned.deserialize(serialized);
        }
        long deserializeNew = stopTimer();
        long deserializeOld = 0;

        startTimer();
        for (int i = 0; i < iterations; i++) {
            // A mismatch logs one warning per iteration, so a broken round trip floods the log
            // with iterations warnings.
            boolean equalValues = instance.equals(cloned);
            if (!equalValues) {
                SettingsLog.w(TAG, "benchmarkBoolean - error! Values are not equal.");
            }
        }
        long equalsNew = stopTimer();
        long equalsOld = 0;

        SettingsLog.d(TAG, "Results for benchmarkBoolean("+iterations+"):" +
                "\noldSerialize:" + serializeOld +   " oldDeserialize:" + deserializeOld + " oldClone:" + cloneOld + " oldEquals:" + equalsOld +
                "\nnewSerialize:" + serializeNew +  " newDeserialize:" + deserializeNew + " newClone:" + cloneNew + " newEquals:" + equalsNew);
    }

    /**
     * Same four-loop pattern as benchmarkBoolean, run on an integer setting.
     */
    private void benchmarkInteger(int iterations) {
        SettingInteger instance = (SettingInteger) SettingType.Integer().getInstance();
        // Math.random() * 1000 lies in [0,1000), and rounding maps it to 0..1000 inclusive; for
        // example 0.4567 gives 456.7, which rounds to 457.
        instance.setValue((int)Math.round(Math.random() * 1000));

        startTimer();
        String serialized = "";
        for (int i = 0; i < iterations; i++) {
            serialized = instance.serialize();
        }
        long serializeNew = stopTimer();
        long serializeOld = 0;

        AbstractSettingValue cloned = null;
        startTimer();
        for (int i = 0; i < iterations; i++) {
            cloned = instance.clone();
        }
        long cloneNew = stopTimer();
        long cloneOld = 0;

        startTimer();
        for (int i = 0; i < iterations; i++) {
            cloned.deserialize(serialized);
        }
        long deserializeNew = stopTimer();
        long deserializeOld = 0;

        startTimer();
        for (int i = 0; i < iterations; i++) {
            boolean equalValues = instance.equals(cloned);
            if (!equalValues) {
                SettingsLog.w(TAG, "benchmarkInteger - error! Values are not equal.");
            }
        }
        long equalsNew = stopTimer();
        long equalsOld = 0;


        SettingsLog.d(TAG, "Results for benchmarkInteger("+iterations+"):" +
                "\noldSerialize:" + serializeOld +   " oldDeserialize:" + deserializeOld + " oldClone:" + cloneOld + " oldEquals:" + equalsOld +
                "\nnewSerialize:" + serializeNew +  " newDeserialize:" + deserializeNew + " newClone:" + cloneNew + " newEquals:" + equalsNew);
    }

    /**
     * Same four-loop pattern, run on a long setting.
     */
    private void benchmarkLong(int iterations) {
        SettingLong instance = (SettingLong) SettingType.Long().getInstance();
        // Math.round of a double already returns a long, so no cast is needed here, unlike the
        // integer case; the range is again 0..1000.
        instance.setValue(Math.round(Math.random() * 1000));

        startTimer();
        String serialized = "";
        for (int i = 0; i < iterations; i++) {
            serialized = instance.serialize();
        }
        long serializeNew = stopTimer();
        long serializeOld = 0;

        AbstractSettingValue cloned = null;
        startTimer();
        for (int i = 0; i < iterations; i++) {
            cloned = instance.clone();
        }
        long cloneNew = stopTimer();
        long cloneOld = 0;

        startTimer();
        for (int i = 0; i < iterations; i++) {
            cloned.deserialize(serialized);
        }
        long deserializeNew = stopTimer();
        long deserializeOld = 0;


        startTimer();
        for (int i = 0; i < iterations; i++) {
            boolean equalValues = instance.equals(cloned);
            if (!equalValues) {
                SettingsLog.w(TAG, "benchmarkLong - error! Values are not equal.");
            }
        }
        long equalsNew = stopTimer();
        long equalsOld = 0;

        SettingsLog.d(TAG, "Results for benchmarkLong("+iterations+"):" +
                "\noldSerialize:" + serializeOld +   " oldDeserialize:" + deserializeOld + " oldClone:" + cloneOld + " oldEquals:" + equalsOld +
                "\nnewSerialize:" + serializeNew +  " newDeserialize:" + deserializeNew + " newClone:" + cloneNew + " newEquals:" + equalsNew);
    }

    /**
     * Same four-loop pattern, run on a float setting.
     */
    private void benchmarkFloat(int iterations) {
        SettingFloat instance = (SettingFloat) SettingType.Float().getInstance();
        // The value is left unrounded, so it has a fractional part, and the equals loop shows
        // whether the serialized text kept it as equals compares it.
        instance.setValue(Math.random() * 1000);

        startTimer();
        String serialized = "";
        for (int i = 0; i < iterations; i++) {
            serialized = instance.serialize();
        }
        long serializeNew = stopTimer();
        long serializeOld = 0;

        AbstractSettingValue cloned = null;
        startTimer();
        for (int i = 0; i < iterations; i++) {
            cloned = instance.clone();
        }
        long cloneNew = stopTimer();
        long cloneOld = 0;

        startTimer();
        for (int i = 0; i < iterations; i++) {
            cloned.deserialize(serialized);
        }
        long deserializeNew = stopTimer();
        long deserializeOld = 0;


        startTimer();
        for (int i = 0; i < iterations; i++) {
            boolean equalValues = instance.equals(cloned);
            if (!equalValues) {
                SettingsLog.w(TAG, "benchmarkFloat - error! Values are not equal.");
            }
        }
        long equalsNew = stopTimer();
        long equalsOld = 0;

        SettingsLog.d(TAG, "Results for benchmarkFloat("+iterations+"):" +
                "\noldSerialize:" + serializeOld +   " oldDeserialize:" + deserializeOld + " oldClone:" + cloneOld + " oldEquals:" + equalsOld +
                "\nnewSerialize:" + serializeNew +  " newDeserialize:" + deserializeNew + " newClone:" + cloneNew + " newEquals:" + equalsNew);
    }

    /**
     * Same four-loop pattern, run on a string setting with a fixed value.
     */
    private void benchmarkString(int iterations) {
        SettingString instance = (SettingString) SettingType.String().getInstance();
        instance.setValue("123qwe456");

        startTimer();
        String serialized = "";
        for (int i = 0; i < iterations; i++) {
            serialized = instance.serialize();
        }
        long serializeNew = stopTimer();
        long serializeOld = 0;

        AbstractSettingValue cloned = null;
        startTimer();
        for (int i = 0; i < iterations; i++) {
            cloned = instance.clone();
        }
        long cloneNew = stopTimer();
        long cloneOld = 0;

        startTimer();
        for (int i = 0; i < iterations; i++) {
            cloned.deserialize(serialized);
        }
        long deserializeNew = stopTimer();
        long deserializeOld = 0;


        startTimer();
        for (int i = 0; i < iterations; i++) {
            boolean equalValues = instance.equals(cloned);
            if (!equalValues) {
                SettingsLog.w(TAG, "benchmarkString - error! Values are not equal.");
            }
        }
        long equalsNew = stopTimer();
        long equalsOld = 0;

        SettingsLog.d(TAG, "Results for benchmarkString("+iterations+"):" +
                "\noldSerialize:" + serializeOld +   " oldDeserialize:" + deserializeOld + " oldClone:" + cloneOld + " oldEquals:" + equalsOld +
                "\nnewSerialize:" + serializeNew +  " newDeserialize:" + deserializeNew + " newClone:" + cloneNew + " newEquals:" + equalsNew);
    }

    /**
     * Times quote and unquote on two inputs, one holding a double quote and a newline and one
     * without them, then logs whether unquoting gave back each original.
     */
    public void benchmarkEscaping(int iterations) {
        startTimer();
        String quotedSpecial = "";
        for (int i = 0; i < iterations; i++) {
            // Quotes this literal on every iteration; the same literal is repeated in the
            // correctness check in the log call, so the two must be changed together.
            quotedSpecial = SettingsJsonEncoder.quote("qwer [] {} <> !@#$%^&*(). , asdf  \" \n ' 1234567");
        }
        long quoteWithSpecialChar = stopTimer();

        startTimer();
        String unquotedSpecial = "";
        for (int i = 0; i < iterations; i++) {
            // Unquotes the last result of the previous loop. With zero iterations both strings
            // stay empty, and the correctness flags in the log come out false.
            unquotedSpecial = SettingsJsonEncoder.unquote(quotedSpecial);
        }
        long unquoteWithSpecialChar = stopTimer();

        startTimer();
        String quotedPlain = "";
        for (int i = 0; i < iterations; i++) {
            // The second input drops the double quote and newline but keeps the single quote,
            // brackets and symbols.
            quotedPlain = SettingsJsonEncoder.quote("qwer [] {} <> !@#$%^&*(). , asdf khmkhm' 1234567");
        }
        long quoteWithNoSpecialChar = stopTimer();

        startTimer();
        String unquotedPlain = "";
        for (int i = 0; i < iterations; i++) {
            unquotedPlain = SettingsJsonEncoder.unquote(quotedPlain);
        }
        long unquoteWithNoSpecialChar = stopTimer();

        SettingsLog.d(TAG, "Results for benchmarkEscaping("+iterations+"):" +
                "\nquoteWithSpecialChar:" + quoteWithSpecialChar +   " unquoteWithSpecialChar:" + unquoteWithSpecialChar +
                "\nquoteWithNoSpecialChar:" + quoteWithNoSpecialChar +   " unquoteWithNoSpecialChar:" + unquoteWithNoSpecialChar +
                "\n" +
                "Correct for special chars: " + "qwer [] {} <> !@#$%^&*(). , asdf  \" \n ' 1234567".equals(unquotedSpecial) +
                " Correct for no special chars: " + "qwer [] {} <> !@#$%^&*(). , asdf khmkhm' 1234567".equals(unquotedPlain));
    }

    /**
     * Same four-loop pattern, run on an enum setting over EGuiVisibility.
     */
    private void benchmarkEnum(int iterations) {
        SettingEnum instance = (SettingEnum) SettingType.Enum(EGuiVisibility.class).getInstance();
        instance.setValue(EGuiVisibility.Hidden);

        startTimer();
        String serialized = "";
        for (int i = 0; i < iterations; i++) {
            serialized = instance.serialize();
        }
        long serializeNew = stopTimer();
        long serializeOld = 0;

        AbstractSettingValue cloned = null;
        startTimer();
        for (int i = 0; i < iterations; i++) {
            cloned = instance.clone();
        }
        long cloneNew = stopTimer();
        long cloneOld = 0;

        startTimer();
        for (int i = 0; i < iterations; i++) {
            cloned.deserialize(serialized);
        }
        long deserializeNew = stopTimer();
        long deserializeOld = 0;


        startTimer();
        for (int i = 0; i < iterations; i++) {
            boolean equalValues = instance.equals(cloned);
            if (!equalValues) {
                SettingsLog.w(TAG, "benchmarkEnum - error! Values are not equal.");
            }
        }
        long equalsNew = stopTimer();
        long equalsOld = 0;

        SettingsLog.d(TAG, "Results for benchmarkEnum("+iterations+"):" +
                "\noldSerialize:" + serializeOld +   " oldDeserialize:" + deserializeOld + " oldClone:" + cloneOld + " oldEquals:" + equalsOld +
                "\nnewSerialize:" + serializeNew +  " newDeserialize:" + deserializeNew + " newClone:" + cloneNew + " newEquals:" + equalsNew);
    }

    /**
     * Same four-loop pattern, run on a large composite value: an array of key/value pairs from
     * string to EGuiVisibility.
     */
    private void benchmarkArray(int iterations) {
        SettingArray instance = (SettingArray) SettingType.Array(SettingType.KeyValuePair(SettingType.String(), SettingType.Enum(EGuiVisibility.class))).getInstance();
        Map<String, EGuiVisibility> data = new HashMap<>();
        // Builds 100 entries; keys with i % 3 == 0 (0, 3, ..., 99) are Hidden, which gives 34
        // Hidden and 66 Enabled.
        for (int i = 0; i < 100; i++) {
            data.put("GuiKey_" + i, i % 3 == 0 ? EGuiVisibility.Hidden : EGuiVisibility.Enabled);
        }
        // The source is a HashMap, whose iteration order is unspecified, so the order of elements
        // after assign is not fixed by this code.
        instance.assign(data);

        startTimer();
        String serialized = "";
        for (int i = 0; i < iterations; i++) {
            serialized = instance.serialize();
        }
        long serializeNew = stopTimer();
        long serializeOld = 0;

        AbstractSettingValue cloned = null;
        startTimer();
        for (int i = 0; i < iterations; i++) {
            cloned = instance.clone();
        }
        long cloneNew = stopTimer();
        long cloneOld = 0;

        startTimer();
        for (int i = 0; i < iterations; i++) {
            cloned.deserialize(serialized);
        }
        long deserializeNew = stopTimer();
        long deserializeOld = 0;


        startTimer();
        for (int i = 0; i < iterations; i++) {
            boolean equalValues = instance.equals(cloned);
            if (!equalValues) {
                SettingsLog.w(TAG, "benchmarkArray - error! Values are not equal.");
            }
        }
        long equalsNew = stopTimer();
        long equalsOld = 0;

        SettingsLog.d(TAG, "Results for benchmarkArray("+iterations+"):" +
                "\noldSerialize:" + serializeOld +   " oldDeserialize:" + deserializeOld + " oldClone:" + cloneOld + " oldEquals:" + equalsOld +
                "\nnewSerialize:" + serializeNew +  " newDeserialize:" + deserializeNew + " newClone:" + cloneNew + " newEquals:" + equalsNew);
    }

    private void benchmarkAccount(int iterations) {
    }

    /**
     * Checks that parsing a textual type id yields the same type as composing it from the
     * SettingType factory methods, and logs the source id, both ids and the equals result.
     */
    public void testResolveType() {

        // This id string is repeated in the log call below; if one copy changes and the other does
        // not, the logged id no longer matches what was parsed.
        SettingType resolvedType = SettingType.resolveType("ARRAY<KVP<ENUM<com.lanvino.common.controller.settings.branding.EDialPlanElem>,ACLASS<com.lanvino.common.controller.settings.branding.DialPlan>>>");
        SettingType regularType = SettingType.Array(SettingType.KeyValuePair(SettingType.Enum(EDialPlanElem.class), SettingType.AnnotatedClass(DialPlan.class)));

        SettingsLog.d(TAG, "Results for testResolveType():" +
                "\ntypeId:\t\t\t" + "ARRAY<KVP<ENUM<com.lanvino.common.controller.settings.branding.EDialPlanElem>,ACLASS<com.lanvino.common.controller.settings.branding.DialPlan>>>" +
                "\nresolvedTypeId:\t" + resolvedType.getTypeId() +
                "\nregularTypeId:\t" + regularType.getTypeId() +
                "\nIdentical types: \t" + regularType.equals(resolvedType));

    }

    /**
     * Builds one record per branded default, then times six storage operations in order: bulk
     * insert, row-by-row insert, bulk update, row-by-row update, bulk read and per-setting read.
     * It finally checks that every record read back equals its default.
     */
    private void testSqliteStorage(Context appCtx) {
        // parseBranding must run before getAll is used below, so that the defaults include the
        // branding values.
        SettingDefaults defaults = new SettingDefaults(appCtx);
        defaults.parseBranding(appCtx);
        // The storage calls this factory whenever it needs a record object; the unchecked cast to
        // T works only while callers expect SettingData or one of its supertypes.
        ISettingsStorage storage = new SettingsStorageSQLite(appCtx, new ISettingDataFactory() {
            @Override
            public  <T extends SettingDataRecord> T createInstance() {
                return (T) new SettingData();
            }
        });

        List<SettingDataRecord> dataRecords = new ArrayList<SettingDataRecord>();
        for (Map.Entry<ESetting, AbstractSettingValue> entry : defaults.getAll().entrySet()) {
            SettingData data = new SettingData(entry.getKey(), "", entry.getValue(), ESettingDataOrigin.Default);
            // Each record is serialized before it is handed to storage, so the write timings below
            // measure storage work only.
            data.serialize(false);
            dataRecords.add(data);
        }

        // Clears the table so that the first bulk write measures inserts and not updates.
        storage.deleteAll();

        startTimer();
        storage.write(dataRecords);
        long bulkWriteIns = stopTimer();
        SettingsLog.d(TAG, "testSqliteStorage - bulk insert: " + bulkWriteIns);

        // Replaces the written records with freshly built ones before the row-by-row timing.
        dataRecords.clear();
        for (Map.Entry<ESetting, AbstractSettingValue> entry : defaults.getAll().entrySet()) {
            SettingData data = new SettingData(entry.getKey(), "", entry.getValue(), ESettingDataOrigin.Default);
            data.serialize(false);
            dataRecords.add(data);
        }

        // Row by row - Adding:
        storage.deleteAll();

        startTimer();
        for (SettingDataRecord dataRecord : dataRecords) {
            storage.write(dataRecord);
        }
        long rowByRowWritesIns = stopTimer();
        SettingsLog.d(TAG, "testSqliteStorage - row-by-row insert: " + rowByRowWritesIns);

        // Bulk writing - Updates:
        startTimer();
        storage.write(dataRecords);
        long bulkWriteUpd = stopTimer() ;
        SettingsLog.d(TAG, "testSqliteStorage - bulk update: " + bulkWriteUpd);

        // Row by row - Updates:
        startTimer();
        for (SettingDataRecord dataRecord : dataRecords) {
            storage.write(dataRecord);
        }
        long rowByRowWritesUpd = stopTimer();
        SettingsLog.d(TAG, "testSqliteStorage - row-by-row update: " + rowByRowWritesUpd);


        // Bulk reading:
        startTimer();
        // This bulk result is only timed; the list is cleared next and refilled by the per-setting
        // reads.
        List<SettingDataRecord> resRecords = storage.read("", false);
        long bulkReadTime = stopTimer();
        SettingsLog.d(TAG, "testSqliteStorage - bulk read: " + bulkReadTime);

        // Row by row reading:
        resRecords.clear();
        startTimer();
        for (ESetting setting : defaults.getAll().keySet()) {
            // Issues one read per default key, so the row-by-row timing grows with the number of
            // defaults.
            resRecords.add(storage.read(setting,""));
        }
        long rowByRowReadTime = stopTimer();
        SettingsLog.d(TAG, "testSqliteStorage - row-by-row read: " + rowByRowReadTime);

        // Only the per-setting read results are checked; the first mismatch sets this to false and
        // stops the loop.
        boolean equalityCheckPassed = true;

        // Checking record validity
        for (SettingDataRecord resRecord : resRecords) {
            SettingData data = (SettingData) resRecord;
            // Each record is deserialized before its value is read, because the comparison needs
            // the typed value.
            data.deserialize(true);
            AbstractSettingValue defaultValue = defaults.get(data.getSetting());
            if (!defaultValue.equals(data.getValue())) {
                equalityCheckPassed = false;
                break;
            }
        }
        SettingsLog.d(TAG, "testSqliteStorage - equality check passed: " + equalityCheckPassed);
    }

    private void testObjectBoxStorage(Context appCtx) {
    }
    private void benchmarkParseBranding(Context appCtx, int iterations) {
    }

    /**
     * Times the first use of ESetting alone, then of ESetting, EAccountSetting and EGuiElement
     * together. The first reference to an enum constant triggers that enum's class initialization
     * unless it has already happened in the process. It then times iterations constructions of
     * Settings.
     */
    private void benchmarkSettingsInitialisation(Context appCtx, int iterations) {
        // One boxed slot per construction; a timing list is built from it, for example "12, 8, 7"
        // for three runs.
        Long[] times = new Long[iterations];
        Stopwatch stopwatch = new Stopwatch(true);
        startTimer();
        ESetting element1 = ESetting.FeatureAccountPoints;
        long benchmarkSettingsElement = stopTimer();
        startTimer();
        // ESetting was already touched on the line timed above, so this measurement mostly covers
        // initializing the other two enums.
        ESetting element_setting1 = ESetting.FeatureAccountPoints;
        EAccountSetting element_setting2 = EAccountSetting.Disable3gCallAcc;
        EGuiElement element_guielem = EGuiElement.AboutAppendAppName;
        long benchmarkSettingsAccountElement = stopTimer();

        String resTimes = "";
        for (int i = 0; i < iterations; i++) {
            startTimer();
            Settings settings = new Settings(appCtx);
            times[i] = stopTimer();
            // The separator is added before every entry except the first, so the list has no
            // trailing comma.
            if (i > 0) {
                resTimes += ", ";
            }
            resTimes +=  times[i];
        }
        SettingsLog.d(TAG, "Results for benchmarkSettingsInitialisation(" + iterations + "): " + resTimes + " ESetting+EAccSetting+EGuiElement: " + benchmarkSettingsAccountElement + " old ESetting+EAccSetting: " + benchmarkSettingsElement);
    }

    /**
     * Measures the same enum accesses and Settings constructions with labelled Stopwatch sections
     * instead of the shared timer, iterations times each. The start/stop pairs must alternate, and
     * flushResults is called once after all of them.
     */
    private void benchmarkSettingsInitialisation2(Context appCtx, int iterations) {
        Stopwatch stopwatch = new Stopwatch(true);
        for (int i = 0; i < iterations; i++) {
            stopwatch.start("ESetting creation");
            ESetting element1 = ESetting.FeatureX;
            stopwatch.stop();

            stopwatch.start("EGuiElement creation");
            EGuiElement element_guielem = EGuiElement.AboutAppendAppName;
            stopwatch.stop();
        }

        for (int i = 0; i < iterations; i++) {
            stopwatch.start("Settings() constructor");
            Settings settings = new Settings(appCtx);
            stopwatch.stop();
        }
        stopwatch.flushResults();
    }

    /**
     * Registers an observer for AECMode, commits AECMode and AboutUrl0 in one transaction with
     * User origin, sets AECMode directly, then sets an owner and resets it to an empty string.
     */
    private void testSettings(Context appCtx, int iterations) {
        Settings.get(appCtx).attachWeakObserver(new ISettingsObserver() {
            @Override
            public void onSettingsChanged(Set<ESetting> keys) {
                SettingsLog.d(TAG, "testSettings - onSettingsChanged: " + keys.toString());
            }
        }, EnumSet.of(ESetting.AECMode));

        // Values set on the transaction are collected there and applied together when
        // commitUpdates is called.
        Settings.Transaction transaction = Settings.get(appCtx).startTransaction();

        transaction.set(ESetting.AECMode, 5);
        transaction.set(ESetting.AboutUrl0, "some about url");

        // useOrigin is called before commitUpdates in the same chain, so the commit carries the
        // User origin.
        transaction.useOrigin(ESettingDataOrigin.User).commitUpdates();
        Settings.get(appCtx).set(ESetting.AECMode, 6);

        Settings.get(appCtx).setOwner(appCtx,"new@owner");
        Settings.get(appCtx).setOwner(appCtx,"");

    }
    /**
     * Builds a label such as "thread1[42]" from the thread's name and numeric id, so log lines
     * from different threads can be told apart.
     */
    public static String getCurrentThreadName() {
        return Thread.currentThread().getName()+"["+Thread.currentThread().getId()+"]";
    }

    /**
     * Attaches one observer for AECMode and AboutUrl0, then starts three named threads that each
     * run SettingsTestRunnable. The threads are not joined, so this method returns while they may
     * still be running, and their log lines can interleave in any order.
     */
    private void testSettingsMultithreaded(final Context appCtx, final int iterations) {


        Settings.get(appCtx).attachWeakObserver(new ISettingsObserver() {
            @Override
            public void onSettingsChanged(Set<ESetting> keys) {
                SettingsLog.d(TAG, getCurrentThreadName() + " onSettingsChanged: " + keys.toString());
            }
        }, EnumSet.of(ESetting.AECMode, ESetting.AboutUrl0));

        Thread thread1 = new Thread(new SettingsTestRunnable(appCtx));
        thread1.setName("thread1");

        Thread thread2 = new Thread(new SettingsTestRunnable(appCtx));
        thread2.setName("thread2");

        Thread thread3 = new Thread(new SettingsTestRunnable(appCtx));
        thread3.setName("thread3");

        thread1.start();
        thread2.start();
        thread3.start();
    }



    /**
     * Observer that logs the changed keys under the tag "Benchmark[<tag>]", for example
     * "Benchmark[main]" for the tag "main".
     */
    public static class SettingsObserver implements ISettingsObserver {

        private Context mContext;
        private String mLogTag;

        public SettingsObserver(Context context, String tag) {
            mContext = context;
            mLogTag = tag;
        }

        @Override
        public void onSettingsChanged(Set<ESetting> keys) {
            SettingsLog.d(TAG + "["+mLogTag+"]", "testSettings - onSettingsChanged: " + keys.toString());
        }
    }
    /**
     * Runs a fixed sequence against Settings and logs values at three numbered steps: before the
     * transaction, after it commits, and after the direct set and owner changes. The step number
     * and thread label in each line let output from several concurrent runs be sorted.
     */
    public static class SettingsTestRunnable implements Runnable {
        private Context mContext;
        public SettingsTestRunnable(Context context){
            mContext = context;
        }

        @Override
        public void run() {
            // Step 1 reads FeaturePush, AECMode and AboutUrl0 before this thread writes anything.
            SettingsLog.d(TAG, Benchmark.getCurrentThreadName() + " 1 FeaturePush: " + Settings.get(mContext).getBool(ESetting.FeaturePush));
            SettingsLog.d(TAG, Benchmark.getCurrentThreadName() + " 1 AECMode: " + Settings.get(mContext).getInt(ESetting.AECMode));
            SettingsLog.d(TAG, Benchmark.getCurrentThreadName() + " 1 AboutUrl0: " + Settings.get(mContext).getStr(ESetting.AboutUrl0));

            // Same transaction as in testSettings: AECMode and AboutUrl0 committed together with
            // User origin.
            Settings.Transaction transaction = Settings.get(mContext).startTransaction();
            transaction.set(ESetting.AECMode, 5);
            transaction.set(ESetting.AboutUrl0, "some about url");
            transaction.useOrigin(ESettingDataOrigin.User).commitUpdates();

            // When several runnables run at once, the values seen at steps 2 and 3 can already
            // include writes made by another thread.
            SettingsLog.d(TAG, Benchmark.getCurrentThreadName() + " 2 AECMode: " + Settings.get(mContext).getInt(ESetting.AECMode));
            SettingsLog.d(TAG, Benchmark.getCurrentThreadName() + " 2 AboutUrl0: " + Settings.get(mContext).getStr(ESetting.AboutUrl0));
            Settings.get(mContext).set(ESetting.AECMode, 6);
            // The owner is set and then immediately reset to an empty string, so each run ends
            // with the same owner value it sets last.
            Settings.get(mContext).setOwner(mContext,"new@owner");
            Settings.get(mContext).setOwner(mContext,"");

            SettingsLog.d(TAG, Benchmark.getCurrentThreadName() + " 3 AECMode: " + Settings.get(mContext).getInt(ESetting.AECMode));
            SettingsLog.d(TAG, Benchmark.getCurrentThreadName() + " 3 AboutUrl0: " + Settings.get(mContext).getStr(ESetting.AboutUrl0));
        }
    }

    /**
     * Turns provisioning on before starting a provisioning login; TLS certificate verification
     * keeps its stored setting.
     */
    private void testProvisioning(final Context appCtx)
    {
        // The flag is set before logIn, so the login runs with it already in effect.
        Settings.get(appCtx).set(ESetting.FeatureProvisioning, true);

        BriaGraph.INSTANCE.getProvisioning().logIn("tester@provisioning.example", "***", "https://provisioning.example/login", true);

    }

}
