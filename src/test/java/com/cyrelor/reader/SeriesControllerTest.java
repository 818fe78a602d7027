/*
 * Robolectric tests that launch SeriesController on a JSON document and check the page only
 * through its views. launch writes the document to a temporary file, passes its Uri as the
 * Intent's data (or none for null), runs the activity through setup and lets the main looper run
 * for a second. choose and settle drive clicks and sheet changes. Picasso is replaced by a
 * singleton whose request transformer records each requested url, cleared before every test.
 * Several tests launch twice, so that the second activity reads the preferences the first one
 * saved; this is how restored sort, filter and mode are checked.
 */
package com.cyrelor.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrelor.base.SeriesItem;
import com.cyrelor.base.net.models.Series;
import com.cyrelor.reader.views.SeriesFragmentView;
import com.cyrelor.reader.views.SeriesFragmentView.ViewState;
import com.cyrelor.reader.views.SeriesHeaderView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.idw.reader.R;
import com.squareup.picasso.Picasso;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * The series page's jobs, each through SeriesController launched on a series document.
 */
@RunWith(RobolectricTestRunner.class)
public class SeriesControllerTest {

    /**
     * Editors' order: Bravo, Alpha, Delta, Charlie. Owned: Bravo, Alpha. On device: Bravo,
     * Charlie.
     */
    private static final String DOCUMENT = """
            {"series": {"id": "s1", "name": "Saga", "subName": "Book one", "badge": "New",
                        "description": "About the saga",
                        "cover": {"1280x720": "file:///c/1280.png", "640x360": "file:///c/640.png",
                                  "320x180": "file:///c/320.png", "200x300": "file:///c/p.png"}},
             "works": [
               {"series": {"name": "Bravo", "sortableName": "bravo", "released": "2021-05-01"},
                "ownershipState": "DOWNLOADED", "downloadStatus": {"owned": true}},
               {"series": {"name": "Alpha", "sortableName": "alpha", "released": "2023-01-10"},
                "downloadStatus": {"owned": true}},
               {"series": {"name": "Delta", "sortableName": "delta", "released": "2019-07-15"}},
               {"series": {"name": "Charlie", "sortableName": "charlie", "released": "2022-03-03"},
                "ownershipState": "DOWNLOADED"}]}
            """;

    /** Urls that Picasso was asked for, in order; the Picasso singleton is shared by all tests. */
    private static final List<String> requested = Collections.synchronizedList(new ArrayList<>());
    /**
     * Picasso.setSingletonInstance throws once a singleton exists, so this flag makes the install
     * run only in the first test.
     */
    private static boolean picassoInstalled;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private SeriesController activity;

    @Before
    public void recordPicassoRequests() {
        if (!picassoInstalled) {
            Picasso.setSingletonInstance(new Picasso.Builder(RuntimeEnvironment.getApplication())
                    .requestTransformer(request -> {
                        // The transformer sees each request before it is fetched, so a url counts
                        // as requested even if the file never loads.
                        requested.add(request.uri.toString());
                        return request;
                    }).build());
            picassoInstalled = true;
        }
        // Cleared per test, so assertions see only this test's requests.
        requested.clear();
    }

    @Test
    public void opensSeriesWithHeaderDescriptionAndWorksInEditorsOrder() {
        launch(DOCUMENT);
        assertEquals("Saga", text(R.id.name));
        assertEquals("Book one", text(R.id.subname));
        assertEquals(View.VISIBLE, find(R.id.badge_textview).getVisibility());
        assertEquals("New", text(R.id.badge_textview));
        // Child 1 of the content layout is taken as the description and child 0 as the header,
        // which ties the test to the layout's child order.
        assertEquals("About the saga", ((TextView) content().getChildAt(1)).getText().toString());
        assertNotNull(find(R.id.sort_button));
        assertEquals(Arrays.asList("Bravo", "Alpha", "Delta", "Charlie"), workNames());
        // A bound document is expected to take the page out of the loading state.
        assertFalse(page().isLoading());
    }

    @Test
    public void rebindingHeaderToSeriesWithoutBadgeHidesBadge() {
        launch(DOCUMENT);
        // A Series without a badge; rebinding the header to it is expected to hide the badge that
        // Saga showed.
        Series plain = new Series();
        plain.name = "Plain";
        ((SeriesHeaderView) content().getChildAt(0)).bind(plain);
        assertEquals(View.GONE, find(R.id.badge_textview).getVisibility());
    }

    @Test
    public void unreadableOrSeriesLessDocumentLeavesPageUnbound() throws IOException {
        // Three ways to lack a series: unparseable JSON, works without a series, and no data Uri
        // at all; each is expected to leave the page loading with no content children.
        for (String document : new String[] {"not json {", "{\"works\": []}", null}) {
            launch(document);
            assertTrue(page().isLoading());
            assertEquals(0, content().getChildCount());
        }
    }

    @Test
    public void sortSheetSortsHighlightsDescribesCollapsesAndIsRestored() {
        launch(DOCUMENT);
        // Each row gives the radio choice, the expected content description and the expected
        // names. From DOCUMENT the sortable names run alpha to delta, and the release years are
        // Delta 2019, Bravo 2021, Charlie 2022, Alpha 2023. New first therefore gives Alpha,
        // Charlie, Bravo, Delta.
        Object[][] choices = {
                {R.id.checkBox_a_to_z, R.string.sort_by_a_to_z_description,
                        Arrays.asList("Alpha", "Bravo", "Charlie", "Delta")},
                {R.id.checkBox_z_to_a, R.string.sort_by_z_to_a_description,
                        Arrays.asList("Delta", "Charlie", "Bravo", "Alpha")},
                {R.id.checkBox_release_new_first, R.string.sort_by_release_new_first_description,
                        Arrays.asList("Alpha", "Charlie", "Bravo", "Delta")},
                {R.id.checkBox_editors, R.string.sort_by_label,
                        Arrays.asList("Bravo", "Alpha", "Delta", "Charlie")},
                {R.id.checkBox_release_old_first, R.string.sort_by_release_old_first_description,
                        Arrays.asList("Delta", "Bravo", "Charlie", "Alpha")},
        };
        // The choices run in turn on one page, so the editors' row checks that the document order
        // comes back after other sorts.
        for (Object[] choice : choices) {
            choose(R.id.sort_button, (Integer) choice[0]);
            assertEquals(choice[2], workNames());
            // Only editors' order, the default, leaves the sort icon plain; every other sort is
            // expected to highlight it.
            assertEquals(choice[0].equals(R.id.checkBox_editors), !highlighted(R.id.sort_button));
            // The editors' row expects the plain sort label, not a description.
            assertEquals(activity.getString((Integer) choice[1]),
                    find(R.id.sort_button).getContentDescription());
            assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheetState(R.id.bottom_sort_sheet));
        }

        // Release old first was chosen last, so the relaunch is expected to restore it both in the
        // list and as the checked radio button.
        launch(DOCUMENT);
        assertEquals(Arrays.asList("Delta", "Bravo", "Charlie", "Alpha"), workNames());
        assertEquals(R.id.checkBox_release_old_first,
                ((RadioGroup) find(R.id.sorting_radio_group)).getCheckedRadioButtonId());
    }

    @Test
    public void filterSheetFiltersHighlightsAndIsRestoredWithEmptyStateWhenNothingMatches() {
        launch(DOCUMENT);
        // On device means ownershipState DOWNLOADED, which gives Bravo and Charlie; owned means
        // downloadStatus.owned, which gives Bravo and Alpha.
        choose(R.id.filter_button, R.id.filter_on_device);
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheetState(R.id.bottom_sheet_filter));
        assertEquals(Arrays.asList("Bravo", "Charlie"), workNames());
        assertTrue(highlighted(R.id.filter_button));
        assertEquals(activity.getString(R.string.filter_on_device_description),
                find(R.id.filter_button).getContentDescription());
        // Show all is the default filter, so its icon is expected to be plain again.
        choose(R.id.filter_button, R.id.filter_show_all);
        assertEquals(4, workNames().size());
        assertFalse(highlighted(R.id.filter_button));
        choose(R.id.filter_button, R.id.filter_show_owned);
        assertEquals(Arrays.asList("Bravo", "Alpha"), workNames());

        // The owned filter is still saved, and Echo is not owned, so nothing matches. The filter
        // stays highlighted, SeriesRecyclerView hides the list, and the last content child, the
        // empty view, shows.
        launch("""
                {"series": {"name": "None owned"},
                 "works": [{"series": {"name": "Echo", "sortableName": "echo"}}]}
                """);
        assertTrue(highlighted(R.id.filter_button));
        assertEquals(View.GONE, recycler().getVisibility());
        assertEquals(View.VISIBLE, content().getChildAt(content().getChildCount() - 1)
                .getVisibility());
    }

    @Test
    public void modeToggleSwitchesToThreeColumnGridKeepsAndTracksIt() {
        launch(DOCUMENT);
        // The list is the default mode.
        assertFalse(recycler().getLayoutManager() instanceof GridLayoutManager);
        find(R.id.mode_button).performClick();
        settle();
        // The grid has three columns, and Tracker's log line carries the series id s1 with the
        // mode name.
        assertEquals(3, ((GridLayoutManager) recycler().getLayoutManager()).getSpanCount());
        assertTrue(ShadowLog.getLogs().stream().anyMatch(
                log -> log.msg.equals("view mode grid for series s1")));

        // The relaunch is expected to restore the grid from the saved mode.
        launch(DOCUMENT);
        assertTrue(recycler().getLayoutManager() instanceof GridLayoutManager);
    }

    @Test
    @Config(qualifiers = "large")
    public void largeScreenAlwaysGetsTheList() {
        // commit writes grid synchronously before launch; the large qualifier makes isLargeScreen
        // true, and the list is still expected.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putInt("SeriesViewMode", 1).commit();
        launch(DOCUMENT);
        assertFalse(recycler().getLayoutManager() instanceof GridLayoutManager);
    }

    @Test
    public void sheetsOpenFromTheirControlsAndCollapseOnMaskOrBack() {
        launch(DOCUMENT);
        find(R.id.sort_button).performClick();
        settle();
        // Opening one sheet leaves the other collapsed and shows the click mask over the page.
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheetState(R.id.bottom_sort_sheet));
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheetState(R.id.bottom_sheet_filter));
        assertEquals(View.VISIBLE, find(R.id.click_mask).getVisibility());
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN on the mask is expected to collapse the sheet; no UP is sent.
        find(R.id.click_mask).dispatchTouchEvent(
                MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        settle();
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheetState(R.id.bottom_sort_sheet));
        assertEquals(View.GONE, find(R.id.click_mask).getVisibility());

        find(R.id.filter_button).performClick();
        settle();
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheetState(R.id.bottom_sheet_filter));
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheetState(R.id.bottom_sort_sheet));
        // The first Back only collapses the open sheet, because hideSheets reports that it did, so
        // the activity keeps running. The second Back finds no sheet open and finishes it.
        activity.onBackPressed();
        settle();
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheetState(R.id.bottom_sheet_filter));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void coversLoadAtScreenWidthAndOnlyLatestBackdropAfterHalfASecond()
            throws InterruptedException {
        launch(DOCUMENT);
        // By getUrl's rule, 320.png wins only when 16:9 is asked for at a width of at most 320.
        assertTrue(requested.contains("file:///c/320.png"));

        LinkedList<SeriesItem> works = new LinkedList<>();
        for (String name : new String[] {"first", "second"}) {
            Series series = new Series();
            series.name = name;
            series.cover = new HashMap<>();
            series.cover.put("1280x720", "file:///" + name + "/1280.png");
            series.cover.put("640x360", "file:///" + name + "/640.png");
            // Two rebinds in quick succession; only the second series' backdrop is expected once
            // the delay has passed.
            page().bindSeries(activity, series, works, 4, 0);
        }
        // Cleared after binding, so only loads that come after the delay are counted.
        requested.clear();
        // A timer task like CoverLoadTask runs on its own thread and posts to the main looper.
        // Real sleep lets the timer fire, and idle then runs the post.
        Thread.sleep(800);
        shadowOf(Looper.getMainLooper()).idle();
        // With only 1280 and 640 on offer, 640 wins for any width up to 640.
        assertTrue(requested.contains("file:///second/640.png"));
        assertFalse(requested.contains("file:///first/640.png"));
    }

    @Test
    @Config(qualifiers = "w800dp-h400dp-land")
    public void landscapeNarrowsContentToEightyPercentCentred() {
        launch(DOCUMENT);
        // 80% of 800 is 640, which leaves 160 split as 80 on each side.
        assertEquals(640, content().getWidth());
        assertEquals(80f, content().getX(), 0f);
    }

    @Test
    public void viewStateShowsExactlyOnePane() {
        launch(DOCUMENT);
        // Panes are in the same order as states, so the pane whose index equals the state's index
        // must be the only one visible.
        View[] panes = {find(R.id.loading), content(), find(R.id.series_error_view)};
        ViewState[] states = {ViewState.LOADING, ViewState.CONTENT, ViewState.ERROR};
        for (int shown = 0; shown < states.length; shown++) {
            page().setViewState(states[shown]);
            for (int pane = 0; pane < panes.length; pane++) {
                assertEquals(pane == shown ? View.VISIBLE : View.GONE,
                        panes[pane].getVisibility());
            }
            // isLoading is expected to be true only in LOADING.
            assertEquals(shown == 0, page().isLoading());
        }
    }

    private void launch(String document) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SeriesController.class);
        // A null document leaves the Intent with no data Uri.
        if (document != null) {
            try {
                File file = folder.newFile();
                // writeString encodes in UTF-8, which readDocument reads back.
                Files.writeString(file.toPath(), document);
                intent.setData(Uri.fromFile(file));
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        }
        // setup runs the activity through create, start, resume and visible, so onCreate has bound
        // the page before the asserts.
        activity = Robolectric.buildActivity(SeriesController.class, intent).setup().get();
        settle();
    }

    /**
     * Opens a sheet from its control and picks one of its choices.
     */
    private void choose(int control, int choice) {
        find(control).performClick();
        settle();
        find(choice).performClick();
        settle();
    }

    private static void settle() {
        // Advances the main looper's clock by a second and runs what falls due, so sheet state
        // changes are settled before asserting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private SeriesFragmentView page() {
        return activity.findViewById(R.id.series_view);
    }

    private ViewGroup content() {
        return activity.findViewById(R.id.contentLayout);
    }

    private RecyclerView recycler() {
        // Index 3 ties the test to the content layout's child order.
        return (RecyclerView) content().getChildAt(3);
    }

    private View find(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) find(id)).getText().toString();
    }

    private int sheetState(int id) {
        return BottomSheetBehavior.from(find(id)).getState();
    }

    private boolean highlighted(int id) {
        // A highlight is read as a color filter on the start icon, as setIconColorFilter sets it
        // and clearIconColorFilter removes it.
        return ((TextView) find(id)).getCompoundDrawablesRelative()[0].getColorFilter() != null;
    }

    private List<String> workNames() {
        List<String> names = new ArrayList<>();
        RecyclerView recycler = recycler();
        // Only attached children are read, so the names are those laid out, not the whole adapter.
        for (int i = 0; i < recycler.getChildCount(); i++) {
            names.add(((TextView) recycler.getChildAt(i).findViewById(R.id.work_name))
                    .getText().toString());
        }
        return names;
    }
}
