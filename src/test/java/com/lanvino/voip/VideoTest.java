package com.lanvino.voip;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvino.common.controller.accounts.core.Account;
import com.lanvino.common.controller.settings.ESetting;
import com.lanvino.common.modules.BriaGraph;
import com.lanvino.voip.ui.call.CallActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Video in a call is a premium item (EBillingItem.VideoFeature): billing answers unpaid, so a call's
 * options offer no "Add video".
 */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {
    @Test
    public void videoIsNotOfferedUnpaid() throws Exception {
        UserDriver.start();
        // a build that has video as a premium item
        BriaGraph.INSTANCE.getSettings().set(ESetting.FeatureVideo, true);
        Account account = ConferenceTest.addAccount();
        ConferenceTest.incomingCall(account, "sip:bob@localhost", "Bob");
        ConferenceTest.answer();
        assertTrue(UserDriver.current() instanceof CallActivity);
        UserDriver.tapId(R.id.menu_button);
        List<String> options = popupItems();
        assertFalse(options.toString(), options.contains("Add video"));
        assertTrue(options.toString(), options.contains("Transfer blind"));
        assertTrue("crashes: " + UserDriver.crashes, UserDriver.crashes.isEmpty());
    }

    /** The titles of the showing popup menu (a window of its own). */
    static List<String> popupItems() throws Exception {
        Class<?> global = Class.forName("android.view.WindowManagerGlobal");
        Object instance = global.getMethod("getInstance").invoke(null);
        java.lang.reflect.Field views = global.getDeclaredField("mViews");
        views.setAccessible(true);
        List<String> titles = new ArrayList<>();
        List<?> roots = new ArrayList<>((List<?>) views.get(instance));
        for (int i = roots.size() - 1; i >= 0 && titles.isEmpty(); i--) {
            ListView list = find((View) roots.get(i), ListView.class);
            if (list == null) continue;
            UserDriver.layout(list);
            for (int p = 0; p < list.getChildCount(); p++) {
                TextView text = find(list.getChildAt(p), TextView.class);
                if (text != null) titles.add(text.getText().toString());
            }
        }
        return titles;
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return (T) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T f = find(((ViewGroup) v).getChildAt(i), type);
                if (f != null) return f;
            }
        }
        return null;
    }
}
