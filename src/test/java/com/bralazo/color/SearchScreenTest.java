/*
 * Drives the search screen under Robolectric through the same views a user touches. It opens the
 * screen from the main screen, searches a category and opens one result, and keeps, reorders and
 * clears the search history across separate activity instances. The class starts its server once,
 * and every test then begins as a new user. The search helper types a keyword and fires the
 * editor's search action. The history helpers read the history list's laid-out rows, so history
 * only counts as kept if it outlives one activity's destroy.
 */
package com.bralazo.color;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bralazo.color.greendao.GreenDaoManager;
import com.bralazo.color.greendao.model.Record;
import com.chuanmo.android.funcolor.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SearchScreenTest {

    @BeforeClass
    public static void serve() throws Exception {
        AppTestSupport.serve();
    }

    /**
     * Runs before every test, so history and records start empty each time.
     * keepsTheHistoryAcrossOpenings depends on this when it first expects the empty view.
     */
    @Before
    public void newUser() throws Exception {
        AppTestSupport.newUser();
    }

    /** The splash loads the picture data and opens the main screen, as on a first start. */
    private Intent startApp() throws Exception {
        // awaitStarted waits for the splash to start its next activity and returns that intent.
        // Callers build MainActivity from it so the main screen gets whatever the splash passes
        // along.
        Intent main = AppTestSupport.awaitStarted(Robolectric.buildActivity(SplashActivity.class).setup().get());
        assertNotNull(main);
        return main;
    }

    /**
     * Setting the text alone does not search. The search only runs when the editor action fires
     * with IME_ACTION_SEARCH, the same path as the keyboard's search key.
     */
    private static void search(Activity search, String keyword) {
        EditText edit = search.findViewById(R.id.edit_query);
        edit.setText(keyword);
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private static List<String> history(Activity search) throws Exception {
        RecyclerView list = search.findViewById(R.id.recycleView);
        // Waits until every adapter item is bound to a child view. Without the wait, rows still
        // being laid out would be missed. Only children are read, so all history rows must fit on
        // screen.
        AppTestSupport.await(() -> list.getChildCount() == list.getAdapter().getItemCount());
        List<String> words = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            words.add(((TextView) list.getChildAt(i).findViewById(R.id.name)).getText().toString());
        }
        return words;
    }

    /**
     * Returns the first laid-out row whose name matches. Otherwise it fails the test with the
     * missing keyword in the message.
     */
    private static View historyRow(Activity search, String keyword) {
        RecyclerView list = search.findViewById(R.id.recycleView);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (keyword.equals(((TextView) row.findViewById(R.id.name)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no history row " + keyword);
    }

    @Test
    public void opensFromTheMainScreen() throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity.class, startApp()).setup().get();
        // The search button is looked up only after the main screen has finished setting up.
        assertTrue(AppTestSupport.await(() -> main.findViewById(R.id.search) != null));

        main.findViewById(R.id.search).performClick();

        Intent next = AppTestSupport.awaitStarted(main);
        assertEquals(SearchActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void listsTheCategoryPicturesWithTheirRecordsAndOpensOne() throws Exception {
        startApp();
        // Both animals are finished, so a result paired with its record opens the share screen.
        for (String uuid : Arrays.asList("p02-fish", "p04-owl")) {
            GreenDaoManager.getInstance().addOrUpdateRecord(new Record(null, uuid, "", 1, uuid, 0L, "",
                    "", new ArrayList<>(Arrays.asList(1)), null, "", "", 0));
        }
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();

        // A partial keyword: "anim" is expected to match the animal category and its two pictures.
        search(search, "anim");

        RecyclerView results = search.findViewById(R.id.recycleViewResult);
        // Results are filled in after the search, so the test waits for at least one row before
        // checking visibility and count.
        assertTrue(AppTestSupport.await(() -> results.getChildCount() > 0));
        assertEquals(View.VISIBLE, results.getVisibility());
        assertEquals("Animals: fish and owl", 2, results.getAdapter().getItemCount());
        assertFalse("the progress dialog closes", ShadowDialog.getLatestDialog().isShowing());
        // Taps the first result's image. Because that picture has a finished record, the share
        // screen opens rather than the colouring screen.
        results.getChildAt(0).findViewById(com.google.android.material.R.id.image).performClick();
        assertEquals(ShareActivity.class.getName(), AppTestSupport.awaitStarted(search).getComponent().getClassName());

        // A keyword with no match shows the empty view, hides the results and closes the progress
        // dialog again.
        search(search, "zebra");

        assertEquals(View.VISIBLE, search.findViewById(R.id.empty).getVisibility());
        assertEquals(View.GONE, results.getVisibility());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void keepsTheHistoryAcrossOpenings() throws Exception {
        ActivityController<SearchActivity> first = Robolectric.buildActivity(SearchActivity.class).setup();
        assertEquals(View.VISIBLE, first.get().findViewById(R.id.empty).getVisibility());
        // Two searches in order: the newest is expected first, so the next opening lists "boats"
        // before "owls".
        search(first.get(), "owls");
        search(first.get(), "boats");
        // Destroying the first screen before building the second forces the history to come from
        // storage, not from the old activity.
        first.pause().stop().destroy();

        ActivityController<SearchActivity> second = Robolectric.buildActivity(SearchActivity.class).setup();
        assertEquals(Arrays.asList("boats", "owls"), history(second.get()));
        // Tapping a history row searches that keyword again.
        historyRow(second.get(), "owls").performClick();
        second.pause().stop().destroy();

        ActivityController<SearchActivity> third = Robolectric.buildActivity(SearchActivity.class).setup();
        assertEquals("a tapped keyword moves to the front", Arrays.asList("owls", "boats"), history(third.get()));
        // The row's close icon removes only that entry, leaving "owls".
        historyRow(third.get(), "boats").findViewById(R.id.close).performClick();
        assertEquals(Arrays.asList("owls"), history(third.get()));
        // The delete button clears all history, so the empty view shows at once.
        third.get().findViewById(R.id.delete).performClick();
        assertEquals(View.VISIBLE, third.get().findViewById(R.id.empty).getVisibility());
        third.pause().stop().destroy();

        SearchActivity fourth = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // A fresh opening confirms the clearing was stored, not just shown.
        assertEquals(0, ((RecyclerView) fourth.findViewById(R.id.recycleView)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, fourth.findViewById(R.id.empty).getVisibility());
    }
}
