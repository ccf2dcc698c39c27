package com.lanvino.voip;

import static com.lanvino.voip.UserDriver.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Favourites (issue 13): a contact made a favourite is shown on the Favorites tab, and leaves it when no longer one. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {
    @Test
    public void favoriteIsShownOnFavoritesTabAndRemoved() throws Exception {
        start();
        ContactsTest.openContacts();
        ContactsTest.addAlice();
        ContactsTest.openAlice();
        menu(R.id.miContactDetailsToggleFavorite);
        current().onBackPressed();
        idle(20);
        tapText(app().getString(R.string.tFavorites));
        assertTrue(texts().toString(), favorites().contains("Alice Smith"));

        View row = findText("Alice Smith");
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        row.performLongClick();
        idle();
        tapInPopup("Remove favorite");
        idle(20);
        assertFalse(texts().toString(), favorites().contains("Alice Smith"));
        assertTrue("crashes: " + crashes, crashes.isEmpty());
    }

    /** Taps a row of the shown popup menu (its list is in a window of its own). */
    private static void tapInPopup(String text) throws Exception {
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            View root = windows.getRootView(name);
            View item = root.isShown() ? popupText(root, text) : null;
            if (item != null) {
                layout(root);
                tap(item);
                return;
            }
        }
        throw new AssertionError("no popup shows " + text);
    }

    private static View popupText(View view, String text) {
        if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = popupText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static List<String> favorites() throws Exception {
        View list = findId(R.id.favorite_recycler);
        if (list != null) layout(list);
        return texts();
    }
}
