package com.lanvino.voip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.lanvino.common.controller.calllog.db.CallLogDatabase;
import com.lanvino.common.controller.calllog.db.calllogtable.CallLogEntity;
import com.lanvino.common.controller.settings.ESetting;
import com.lanvino.common.controller.settings.core.Settings;
import com.lanvino.common.modules.BriaGraph;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Remote sync of the call history: a call logged is synced to the sync server (the SDK stand-in keeps
 * what is synced) and fetched back into a call history that lost it.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteSyncTest {

    /** Turns the call history sync on or off, as a provisioning document sets it. */
    private static void sync(boolean on) throws Exception {
        Settings settings = BriaGraph.INSTANCE.getSettings();
        Settings.Transaction t = settings.startTransaction();
        t.set(ESetting.FeatureRemoteSync, on);
        t.set(ESetting.UseCallHistoryStrettoSync, on);
        t.set(ESetting.CallHistoryStrettoSyncUrl, "wss://127.0.0.1/sync");
        t.set(ESetting.CallHistoryStrettoSyncPassword, "secret");
        t.commitUpdates();
        UserDriver.idle(20);
    }

    /** The call history stored on this device (read off the main thread, as Room requires). */
    private static List<CallLogEntity> localHistory() throws Exception {
        CallLogDatabase db = BriaGraph.INSTANCE.getCallLogDatabase();
        return offMain(() -> db.callLogDao().getAll(BriaGraph.INSTANCE.getSettings().getOwner(), false).blockingGet());
    }

    private static <T> T offMain(java.util.concurrent.Callable<T> work) throws Exception {
        java.util.concurrent.ExecutorService worker = java.util.concurrent.Executors.newSingleThreadExecutor();
        try {
            return worker.submit(work).get();
        } finally {
            worker.shutdown();
        }
    }

    @Test
    public void callLoggedIsSyncedAndFetchedBack() throws Exception {
        UserDriver.start();
        CallsTest.addAccount();
        sync(true);
        CallsTest.dial("1234");
        UserDriver.tapId(R.id.dialer_fab);
        UserDriver.idle(20);
        UserDriver.tapId(R.id.call_screen_hangup);
        UserDriver.idle(30);

        List<CallLogEntity> logged = localHistory();
        assertEquals(1, logged.size());
        long serverId = logged.get(0).getServerId();
        assertNotEquals("the call is synced: the server gave it an id", 0L, serverId);

        // The history on this device is lost (as after a reinstall); the next sync fetches it back.
        offMain(() -> {
            BriaGraph.INSTANCE.getCallLogDatabase().hardDeleteDao().deleteAll(BriaGraph.INSTANCE.getSettings().getOwner());
            return null;
        });
        UserDriver.idle(10);
        CallHistoryTest.openTab(R.string.tTabCallHistory);
        assertFalse(CallHistoryTest.historyTexts().toString(), CallHistoryTest.historyTexts().contains("1234"));
        sync(false);
        sync(true);
        UserDriver.idle(30);
        assertEquals(serverId, localHistory().get(0).getServerId());
        assertTrue(CallHistoryTest.historyTexts().toString(), CallHistoryTest.historyTexts().contains("1234"));
        assertTrue("crashes: " + UserDriver.crashes, UserDriver.crashes.isEmpty());
    }
}
