/*
 * Builds and drives a series detail screen. bindSeries inflates a header, a description, a section
 * header and a recycler of the series' works into contentLayout, then wires two bottom sheets
 * whose radio groups pick a sort and a filter. Both adapters share the visibleWorks list:
 * applyFilter rebuilds it from works, sortWorks reorders it in place, and each change is handed to
 * both adapters, while radio selections are also reported to the controller through
 * SortFilterListener. A click mask fades in while a sheet is expanded and fades out when the sheet
 * callback sees a collapse. bindSeries must run before the sheet, filter and sort methods, which
 * read fields it sets.
 */
package com.cyrelor.reader.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.idw.reader.R;
import com.cyrelor.base.Application;
import com.cyrelor.base.SeriesItem;
import com.cyrelor.base.core.util.ImageUrls;
import com.cyrelor.base.core.util.ListUtils;
import com.cyrelor.base.core.util.Tracker;
import com.cyrelor.base.downloads.model.DownloadStatus;
import com.cyrelor.base.net.models.Series;
import com.cyrelor.base.store.Ownership.OwnershipState;
import com.cyrelor.reader.SeriesController;
import com.cyrelor.reader.adapters.WorkGridAdapter;
import com.cyrelor.reader.adapters.WorkListAdapter;
import com.cyrelor.reader.images.tasks.CoverLoadTask;
import com.cyrelor.reader.listeners.SeriesRefreshListener;
import com.cyrelor.reader.listeners.SeriesSelectionListener;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Timer;

/**
 * Sets the content views for the SeriesFragment
 *
 */
public class SeriesFragmentView extends CoordinatorLayout implements
        SeriesEpisodeSectionHeaderView.SortAndFilterListener, SeriesSelectionListener, SeriesRefreshListener {

    /**
     * Each value selects which one of loadingView, contentLayout or errorView setViewState leaves
     * visible.
     */
    public enum ViewState {
        LOADING,
        CONTENT,
        ERROR
    }

    public static final String TAG = SeriesFragmentView.class.getSimpleName();

    private View loadingView;
    private View errorView;
    private RadioGroup sortRadioGroup;
    private RadioGroup filterRadioGroup;
    /**
     * Full list from the last bindSeries, in the order it was passed; applyFilter and the editors'
     * order both rebuild visibleWorks from it.
     */
    private LinkedList<SeriesItem> works;
    private WorkListAdapter listAdapter;
    private WorkGridAdapter gridAdapter;
    private LinearLayout contentLayout;
    /**
     * Cached from contentLayout on the first bind; while it is null, onMeasure leaves the content
     * width alone.
     */
    private FrameLayout.LayoutParams contentLayoutParams;
    private SeriesHeaderView headerView;
    private SeriesDescriptionView descriptionView;
    private SeriesEpisodeSectionHeaderView episodeSectionHeader;
    private SeriesRecyclerView recyclerView;
    private ImageView coverView;
    private NestedScrollView sortSheet;
    private NestedScrollView filterSheet;
    private BottomSheetBehavior sortSheetBehavior;
    private BottomSheetBehavior filterSheetBehavior;
    private View clickMask;
    /**
     * Last filter code passed to applyFilter, kept so that sortWorks(4) can reapply it after
     * restoring the works order.
     */
    private int filterMode;
    private SortFilterListener sortFilterListener;
    /**
     * Owns the delayed cover load; it is replaced on each schedule and cancelled on reset and on
     * detach.
     */
    private Timer timer;
    private final Resources resources;
    /**
     * Filtered and sorted list handed to both adapters; it is cleared and refilled in place rather
     * than replaced, and both adapters are given it again after each change.
     */
    private LinkedList<SeriesItem> visibleWorks;

    public SeriesFragmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        visibleWorks = new LinkedList<>();
        resources = getResources();
    }

    /**
     * Collapses the filter sheet first so only one sheet is open, then expands the sort sheet,
     * moves accessibility focus to it and fades in the click mask. It needs bindSeries to have set
     * up both sheet behaviors.
     */
    @Override
    public void showSortSheet() {
        filterSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        sortSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        sortSheet.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
        showClickMask();
    }

    /**
     * Mirror of showSortSheet, with the roles of the two sheets swapped.
     */
    @Override
    public void showFilterSheet() {
        sortSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        filterSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        filterSheet.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
        showClickMask();
    }

    /**
     * Fades the mask from opaque to transparent over 250 ms and only sets it GONE when the fade
     * ends, so it keeps catching touches during the fade.
     */
    private void hideClickMask() {
        ValueAnimator fadeAnimator = ObjectAnimator.ofFloat(clickMask,
                "alpha", 1f, 0f);
        fadeAnimator.setDuration(250);
        fadeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                clickMask.setVisibility(View.GONE);
            }
        });
        fadeAnimator.start();

    }

    /**
     * Sets the mask VISIBLE as the 250 ms fade-in starts, so it blocks touches to the content at
     * once.
     */
    private void showClickMask() {
        ValueAnimator fadeAnimator = ObjectAnimator.ofFloat(clickMask,
                "alpha", 0f, 1f);
        fadeAnimator.setDuration(250);
        fadeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                clickMask.setVisibility(View.VISIBLE);
            }
        });
        fadeAnimator.start();
    }

    /**
     * Shared by both sheets: any move to hidden or collapsed starts the mask fade-out, whether the
     * collapse came from a radio selection, the mask itself or hideSheets.
     */
    private BottomSheetBehavior.BottomSheetCallback sheetCallback =
            new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(View bottomSheet, int newState) {
                    if (newState == BottomSheetBehavior.STATE_HIDDEN
                            || newState == BottomSheetBehavior.STATE_COLLAPSED) {
                        hideClickMask();
                    }
                }

                @Override
                public void onSlide(View view, float slideOffset) {

                }
            };

    /**
     * Returns false before bindSeries or when neither sheet is expanded; otherwise it collapses
     * both, which lets the sheet callback hide the mask, and returns true.
     */
    public boolean hideSheets() {
        if (filterSheetBehavior == null || sortSheetBehavior == null) {
            return false;
        }

        int filterState = filterSheetBehavior.getState();
        int sortState = sortSheetBehavior.getState();

        // Return to initial state if any sheet is showing
        if (filterState == BottomSheetBehavior.STATE_EXPANDED || sortState == BottomSheetBehavior.STATE_EXPANDED) {
            sortSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            filterSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            return true;
        }
        return false;
    }

    /**
     * Switches between a list (0) and a three-column grid (1) while keeping the first visible
     * position. The work is posted to the current thread's looper, so it runs after the current
     * call returns; any other mode does nothing.
     */
    private void setViewMode(final int mode) {
        final Context context = getContext();

        new Handler().post(new Runnable() {
            @Override
            public void run() {
                int firstVisibleItem = 0;
                if (recyclerView.getLayoutManager() != null) {
                    // The cast holds for both layouts because GridLayoutManager extends
                    // LinearLayoutManager. For example, at item 7 in list mode, switching to grid
                    // scrolls the grid to item 7.
                    firstVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager())
                            .findFirstVisibleItemPosition();
                }

                // 0: list, 1: grid
                switch (mode) {
                    case 0:
                        recyclerView.setLayoutManager(new LinearLayoutManager(context));
                        recyclerView.setAdapter(listAdapter);
                        recyclerView.scrollToPosition(firstVisibleItem);
                        break;
                    case 1:
                        recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
                        recyclerView.setAdapter(gridAdapter);
                        recyclerView.scrollToPosition(firstVisibleItem);
                        break;

                }
            }
        });
    }

    /**
     * Empties contentLayout and releases the three bound subviews, nulling them so that the next
     * bind inflates fresh ones.
     */
    public void clearContent() {
        if (contentLayout != null) {
            contentLayout.removeAllViews();
        }

        if (headerView != null) {
            headerView.clear();
            headerView = null;
        }

        if (descriptionView != null) {
            descriptionView.clear();
            descriptionView = null;
        }

        if (episodeSectionHeader != null) {
            episodeSectionHeader.clear();
            episodeSectionHeader = null;
        }
    }

    /**
     * Runs at the start of every bindSeries. Detaching the adapter stops the recycler from showing
     * the previous series' works, and cancelling the Timer drops a cover load still pending.
     */
    public void reset() {
        clearContent();
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
        }

        if (headerView != null) {
            headerView.clear();
        }

        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Cancels a cover load still waiting on the Timer, so it does not run once the view is
     * detached.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Landscape at 1920px gives max(480, 1536) = 1536 with a 192px left offset, and landscape at
     * 500px gives max(480, 400) = 480 with a 10px offset. Portrait keeps the full width with no
     * offset. The content is centred through setX before the parent measures.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // in landscape, narrow the content to 80% of the width, but not below 480px
        if (contentLayoutParams != null && resources != null) {
            int contentWidth = resources.getConfiguration().orientation
                    == Configuration.ORIENTATION_LANDSCAPE ? 480 : width;
            contentWidth = (int) Math.max(contentWidth, width * .8f);

            int leftMargin = (width - contentWidth) / 2;
            contentLayoutParams.width = contentWidth;
            contentLayout.setLayoutParams(contentLayoutParams);
            contentLayout.setX(leftMargin);

        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * All three views are faded out first and then the chosen one is faded in. setFadeVisible
     * skips views already in the target state, yet a target view that is already showing is first
     * set GONE and then faded back in.
     */
    public void setViewState(ViewState state) {
        setFadeVisible(loadingView, false);
        setFadeVisible(errorView, false);
        setFadeVisible(contentLayout, false);

        switch (state) {
            case LOADING:
                setFadeVisible(loadingView, true);
                break;
            case CONTENT:
                setFadeVisible(contentLayout, true);
                break;

            case ERROR:
                setFadeVisible(errorView, true);
                break;

            default:
                break;
        }
    }

    /**
     * Rebuilds visibleWorks from works in works' order, so any earlier sort is dropped, and stores
     * the code for sortWorks(4). Code 1 judges ownership by download status and code 2 by
     * ownership state; an unknown code logs and shows everything. Both adapters then receive the
     * rebuilt list.
     */
    public void applyFilter(int type) {
        visibleWorks.clear();

        filterMode = type;
        // 0: show all, 1: owned, 2: on device
        switch (type) {
            case 0:
                visibleWorks.addAll(works);
                break;
            case 1:
                for (SeriesItem work : ListUtils.nullSafe(works)) {
                    DownloadStatus status = work.getDownloadStatus();
                    // Works with no download status are left out of the owned view.
                    if (status != null && status.isOwned()) {
                            visibleWorks.add(work);
                    }
                }
                break;
            case 2:
                for (SeriesItem work : ListUtils.nullSafe(works)) {
                    // Keeps only works whose ownership state is DOWNLOADED.
                    if (work.ownershipState == OwnershipState.DOWNLOADED) {
                        visibleWorks.add(work);
                    }
                }
                break;
            default:
                Log.d(TAG, "Unknown filter type");
                visibleWorks.addAll(works);
                break;
        }

        gridAdapter.setItems(visibleWorks);
        listAdapter.setItems(visibleWorks);
    }

    /**
     * Also true before the first bind, when loadingView has not yet been looked up.
     */
    public boolean isLoading() {
        return loadingView == null || loadingView.getVisibility() == VISIBLE;
    }

    /**
     * Consumes every touch on the mask, so nothing beneath it reacts while a sheet is open. A
     * press or drag collapses whichever sheet is expanded, and the sheet callback then fades the
     * mask out.
     */
    private View.OnTouchListener clickMaskListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_DOWN:
                    if (filterSheetBehavior != null
                            && filterSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                        filterSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    }

                    if (sortSheetBehavior != null
                            && sortSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                        sortSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    }

                    break;
            }
            return true;
        }
    };

    /**
     * Rebuilds the whole screen for one series. After reset, a null series, works or controller
     * leaves the view cleared and returns. Views are added as header, description, section header,
     * recycler and empty view, and the saved filter and sort are restored last, once the radio
     * groups have their listeners.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void bindSeries(SeriesController sfc, final Series series, LinkedList<SeriesItem> works,
            int sortMode, int filterMode) {
        // Ensure everything is clean before attach
        reset();
        final Context context = getContext();
        if (series == null || works == null || sfc == null) {
            return;
        }

        // Layout children are looked up only on the first bind; later binds reuse them.
        if (contentLayout == null) {
            loadingView = findViewById(R.id.loading);
            errorView = findViewById(R.id.series_error_view);
            contentLayout = findViewById(R.id.contentLayout);
            coverView = findViewById(R.id.cover);
            contentLayoutParams = (FrameLayout.LayoutParams) contentLayout.getLayoutParams();
        }
        LayoutInflater inflater = LayoutInflater.from(context);

        Map<String, String> cover = series.cover;
        if (cover != null) {

            // The cover URL is chosen for a 16:9 image 640 wide and is loaded after a 500 ms delay
            // by scheduleCoverLoad.
            String url = ImageUrls.getUrl(cover, 16f / 9f,
                    640);
            scheduleCoverLoad(url);

        }

        headerView = (SeriesHeaderView)
                inflater.inflate(R.layout.view_series_header, contentLayout, false);
        headerView.bind(series);
        contentLayout.addView(headerView);

        descriptionView = (SeriesDescriptionView)
                inflater.inflate(R.layout.view_series_description, contentLayout, false);

        descriptionView.bind(series);
        contentLayout.addView(descriptionView);

        // Add works and episode/issue header
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Stored view mode, 0 for list and 1 for grid, defaulting to list; the mode listener below
        // writes the same key.
        final int mode = prefs.getInt("SeriesViewMode", 0);

        FrameLayout emptyView = (FrameLayout)
                inflater.inflate(R.layout.view_empty_recycler_state, contentLayout, false);

        recyclerView = (SeriesRecyclerView)
                inflater.inflate(R.layout.view_work_recycler_view, contentLayout, false);

        recyclerView.setHasFixedSize(true);
        recyclerView.setEmptyView(emptyView);
        ViewCompat.setNestedScrollingEnabled(recyclerView, false);

        // The controller is notified of every sort and filter chosen through the radio groups.
        sortFilterListener = sfc;
        this.works = works;

        // Default settings
        visibleWorks.clear();
        // Until restoreSelection runs, visibleWorks holds every work in the given order, and both
        // adapters share this one list.
        visibleWorks.addAll(works);

        listAdapter = new WorkListAdapter(context, visibleWorks);
        gridAdapter = new WorkGridAdapter(context, visibleWorks);

        episodeSectionHeader = (SeriesEpisodeSectionHeaderView)
                inflater.inflate(R.layout.view_series_episode_section_header, contentLayout,
                        false);

        episodeSectionHeader.setMode(mode);
        episodeSectionHeader.setModeListener(
                new SeriesEpisodeSectionHeaderView.ModeListener() {
                    @Override
                    public void onModeChanged(int newMode) {
                        SharedPreferences prefs =
                                PreferenceManager.getDefaultSharedPreferences(context);
                        // Nothing is written, switched or tracked when the picked mode equals the
                        // stored one.
                        int currentMode = prefs.getInt("SeriesViewMode", 0);

                        if (currentMode != newMode) {
                            prefs.edit().putInt("SeriesViewMode", newMode).apply();
                            setViewMode(newMode);

                            String modeString = newMode == 0 ? "list" : "grid";

                            Tracker.getInstance().trackViewMode(series.id, modeString);
                        }
                    }
                });

        episodeSectionHeader.setSortAndFilterListener(this);

        contentLayout.addView(episodeSectionHeader);
        // Content is shown before any layout manager or adapter is set, since setViewMode only
        // posts that work.
        setViewState(ViewState.CONTENT);

        // force list view on large screen devices
        if (Application.instance.isLargeScreen()) {
            // Large screens get the list layout without changing the stored preference, so the
            // section header still starts on the stored mode.
            setViewMode(0);
        } else {
            setViewMode(mode);
        }

        contentLayout.addView(recyclerView);
        contentLayout.addView(emptyView);

        // Sort views
        sortSheet = findViewById(R.id.bottom_sort_sheet);
        // The sheets, mask and radio groups are looked up and their listeners set on every bind,
        // replacing those from the previous bind.
        sortSheetBehavior = BottomSheetBehavior.from(sortSheet);
        sortSheetBehavior.setBottomSheetCallback(sheetCallback);

        // Filter views
        filterSheet = findViewById(R.id.bottom_sheet_filter);
        filterSheetBehavior = BottomSheetBehavior.from(filterSheet);
        filterSheetBehavior.setBottomSheetCallback(sheetCallback);

        clickMask = findViewById(R.id.click_mask);
        clickMask.setOnTouchListener(clickMaskListener);

        sortRadioGroup = findViewById(R.id.sorting_radio_group);
        sortRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The sort icon is highlighted for any choice and cleared only for editors' order.
                // Each choice sorts, sets the button's content description, reports the mode, and
                // collapses the sheet, which hides the mask.
                episodeSectionHeader.setIconColorFilter(1);

                if (resources != null) {
                    String sortLabel = resources.getString(R.string.sort_by_label);
                    switch (checkedId) {
                        case R.id.checkBox_a_to_z:
                            sortWorks(0);
                            sortLabel = resources.getString(R.string.sort_by_a_to_z_description);
                            sortFilterListener.setSortMode(0);
                            break;
                        case R.id.checkBox_z_to_a:
                            sortWorks(1);
                            sortLabel = resources.getString(R.string.sort_by_z_to_a_description);
                            sortFilterListener.setSortMode(1);
                            break;
                        case R.id.checkBox_editors:
                            // Editors' order restores the works order and reapplies the current
                            // filter rather than sorting.
                            sortWorks(4);
                            episodeSectionHeader.clearIconColorFilter(1);
                            sortLabel = resources.getString(R.string.sort_by_label);
                            sortFilterListener.setSortMode(4);
                            break;

                        case R.id.checkBox_release_new_first:
                            sortWorks(2);
                            sortLabel = resources.getString(
                                    R.string.sort_by_release_new_first_description);
                            sortFilterListener.setSortMode(2);
                            break;

                        case R.id.checkBox_release_old_first:
                            sortWorks(3);
                            sortLabel = resources.getString(
                                    R.string.sort_by_release_old_first_description);
                            sortFilterListener.setSortMode(3);
                            break;

                        default:
                            break;
                    }
                    episodeSectionHeader
                            .setButtonContentDescription(
                                    1,
                                    sortLabel);
                    sortSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }

            }
        });


        filterRadioGroup = findViewById(R.id.filtering_radio_group);
        filterRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Same pattern as sorting: the filter icon stays highlighted unless show all is
                // chosen.
                episodeSectionHeader.setIconColorFilter(2);

                if (resources != null) {
                    String filterLabel = resources.getString(R.string.filter_label);
                    switch (checkedId) {
                        case R.id.filter_show_all:
                            applyFilter(0);
                            episodeSectionHeader.clearIconColorFilter(2);
                            filterLabel = resources.getString(R.string.filter_label);
                            sortFilterListener.setFilterMode(0);
                            break;
                        case R.id.filter_show_owned:
                            applyFilter(1);
                            filterLabel = resources.getString(R.string.filter_show_owned_description);
                            sortFilterListener.setFilterMode(1);
                            break;

                        case R.id.filter_on_device:
                            applyFilter(2);
                            filterLabel = resources.getString(R.string.filter_on_device_description);
                            sortFilterListener.setFilterMode(2);
                            break;
                        default:
                            break;
                    }

                    episodeSectionHeader
                            .setButtonContentDescription(
                                    2,
                                    filterLabel);
                    filterSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }

            }
        });

        restoreSelection(filterMode, sortMode);
    }

    /**
     * Applies the filter before the sort so the sort acts on the filtered list, then checks the
     * matching radio buttons; unknown codes fall back to show all and editors' order. Checking a
     * button other than the one already checked fires the listeners set in bindSeries, which
     * repeat the work and report the modes to the controller.
     */
    private void restoreSelection(int filterMode, int sortMode) {
        applyFilter(filterMode);
        sortWorks(sortMode);
        switch (filterMode) {
            case 1:
                filterRadioGroup.check(R.id.filter_show_owned);
                break;
            case 2:
                filterRadioGroup.check(R.id.filter_on_device);
                break;
            default:
                filterRadioGroup.check(R.id.filter_show_all);
                break;
        }

        switch (sortMode) {
            case 0:
                sortRadioGroup.check(R.id.checkBox_a_to_z);
                break;

            case 1:
                sortRadioGroup.check(R.id.checkBox_z_to_a);
                break;

            case 3:
                sortRadioGroup.check(R.id.checkBox_release_old_first);
                break;

            case 2:
                sortRadioGroup.check(R.id.checkBox_release_new_first);
                break;

            default:
                sortRadioGroup.check(R.id.checkBox_editors);
                break;
        }
    }

    /**
     * A cancelled Timer cannot take new tasks, so each call cancels the old one and creates
     * another. A pending earlier load is dropped, and the newest URL loads 500 ms later on the
     * Timer's own thread.
     */
    private void scheduleCoverLoad(String url) {
        if (timer != null) {
            timer.cancel();
        }

        timer = new Timer();
        long delayMs = 500;
        timer.schedule(new CoverLoadTask(getContext(), coverView, url), delayMs);
    }

    /**
     * Returns early for a null view or one already in the requested state. Hiding uses GONE, so a
     * hidden view also gives up its layout space, and visibility changes at once while the fade
     * plays.
     */
    private void setFadeVisible(View view, boolean visible) {
        if (view == null
                || !visible && view.getVisibility() == GONE
                || visible && view.getVisibility() == VISIBLE) {
            return;
        }

        Animation animation = AnimationUtils.loadAnimation(getContext(),
                visible ? android.R.anim.fade_in : android.R.anim.fade_out);
        view.startAnimation(animation);
        view.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Sorts visibleWorks in place by code and pushes the result to both adapters; an unknown code
     * only pushes the list again. Collections.sort is stable, so works with equal names or release
     * values keep their current relative order.
     */
    @Override
    public void sortWorks(int sortType) {
        // 0: A to Z, 1: Z to A, 2: newest first, 3: oldest first, 4: editors' order
        switch (sortType) {
            case 0:
                Collections.sort(visibleWorks, new Comparator<SeriesItem>() {
                    @Override
                    public int compare(SeriesItem lhs, SeriesItem rhs) {
                        // Names compare without regard to case, so "apple" sorts before "Banana".
                        return lhs.series.sortableName
                                .compareToIgnoreCase(rhs.series.sortableName);
                    }

                });
                break;

            case 1:
                Collections.sort(visibleWorks, new Comparator<SeriesItem>() {
                    @Override
                    public int compare(SeriesItem lhs, SeriesItem rhs) {
                        // Swapping the operands reverses the order for Z to A.
                        return rhs.series.sortableName
                                .compareToIgnoreCase(lhs.series.sortableName);
                    }
                });
                break;
            case 4:
                // Resets to the works order; applyFilter then rebuilds the list from works under
                // the current filter and pushes it to the adapters.
                visibleWorks.clear();
                visibleWorks.addAll(works);
                applyFilter(filterMode);
                break;

            case 2:
                Collections.sort(visibleWorks, new Comparator<SeriesItem>() {
                    @Override
                    public int compare(SeriesItem lhs, SeriesItem rhs) {
                        // Comparing rhs to lhs puts the latest release first; the next case keeps
                        // the natural ascending order.
                        return rhs.series.released
                                .compareTo(lhs.series.released);
                    }
                });
                break;

            case 3:
                Collections.sort(visibleWorks, new Comparator<SeriesItem>() {
                    @Override
                    public int compare(SeriesItem lhs, SeriesItem rhs) {
                        return lhs.series.released
                                .compareTo(rhs.series.released);
                    }
                });
                break;

            default:
                break;
        }
        gridAdapter.setItems(visibleWorks);
        listAdapter.setItems(visibleWorks);
    }

    /**
     * Receives the same numeric codes that sortWorks and applyFilter use whenever the user picks a
     * sort or filter; bindSeries installs the controller as this listener.
     */
    public interface SortFilterListener {
        void setSortMode(int sortMode);
        void setFilterMode(int filterMode);
    }
}
