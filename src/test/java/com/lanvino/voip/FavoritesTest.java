/*
 * Checks the Favorites tab of Contacts. Alice is added and made a favourite from her details, then
 * shown on the tab. A long press on her row removes her, and the undo bar and the selected tab
 * label must be readable. longPress refuses rows a user couldn't reach, as UserDriver.tap does.
 * textIn and favorites() find rows and read texts within the favourites list only.
 */
package com.lanvino.voip;

import static com.lanvino.voip.UserDriver.*;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.lanvino.common.customelements.internal.views.undo.UndoActionView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Favourites: a contact made a favourite is shown on the Favorites tab, and leaves it when no longer
 * one. The contacts list has that tab where push-to-talk is off, as it is for a new user of the generic brand.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {
    @Test
    public void favoriteIsShownOnFavoritesTabAndRemoved() throws Exception {
        start();
        ContactsTest.openContacts();
        ContactsTest.addAlice();
        ContactsTest.openAlice();
        // Toggling on the details screen makes her a favourite; the back press returns to the
        // list, where the Favorites tab is chosen.
        menu(R.id.miContactDetailsToggleFavorite);
        current().onBackPressed();
        idle();
        tapText(app().getString(R.string.tFavorites));
        waitFor("Alice among the favorites", () -> favorites().contains("Alice Smith"));

        View row = textIn(findId(R.id.favorite_recycler), "Alice Smith");
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        longPress(row);
        tapText("Remove favorite");
        waitFor("Alice no longer a favorite", () -> !favorites().contains("Alice Smith"));
        // the undo bar's message and the selected sub-tab's label read on their bars, the message beside the bar's button
        android.widget.TextView message = (android.widget.TextView) findText(app().getString(R.string.tFavoriteRemoveSuccess, "Alice Smith"));
        UndoActionView bar = (UndoActionView) message.getParent();
        // The message's contrast with the bar's background must be at least 4.5:1. Its right edge
        // must not pass the left edge of the bar's first child, so text and button don't overlap.
        assertTrue(ColorUtils.calculateContrast(message.getCurrentTextColor(), bar.getBackgroundColor()) >= 4.5 && message.getRight() <= bar.getChildAt(0).getLeft());
        TabLayout tabs = (TabLayout) findId(R.id.contacts_root_screen_tabs);
        // Uses the tab text colour for the selected state against the tab bar's background colour.
        // The cast requires that background to be a ColorDrawable.
        assertTrue(ColorUtils.calculateContrast(tabs.getTabTextColors().getColorForState(new int[] {android.R.attr.state_selected}, 0), ((ColorDrawable) tabs.getBackground()).getColor()) >= 4.5);
        assertTrue("crashes: " + crashes, crashes.isEmpty());
    }

    /** Presses the row (or tile) long, as a user does to open its menu; refused, as {@link UserDriver#tap} refuses a tap, where a user could not see or reach it. */
    static void longPress(View row) throws Exception {
        // unusable returns a reason when the view can't be seen or reached, or null when it can.
        String why = UserDriver.unusable(row);
        if (why != null) throw new AssertionError("a user cannot press the row: " + why);
        row.performLongClick();
        idle();
    }

    private static View textIn(View view, String text) {
        // Depth-first search returning the first text view whose text equals the given text
        // exactly, or null when none does.
        if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = textIn(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The texts of the Favorites tab's list, laid out (the other tabs' pages are shown beside it). */
    private static List<String> favorites() throws Exception {
        List<String> out = new ArrayList<>();
        View list = findId(R.id.favorite_recycler);
        // Returns an empty list while the favourites recycler doesn't exist, so the wait keeps
        // polling.
        if (list != null) {
            layout(list);
            texts(list, out);
        }
        return out;
    }
}
