/*
 * A header bar whose three buttons are found once inflation ends and are then wired to click
 * handlers. The toggle flips a 0/1 mode, relabels itself and reports the new mode. Sort and filter
 * only ask the listener to show their sheets. Callers set the listeners, the mode, the icon
 * highlights and the content descriptions from outside; the header keeps no state but the mode and
 * the two listeners. With no listener set, a click changes nothing beyond the toggle's own mode
 * and label. controls is filled in onFinishInflate, so setMode and the per-control methods need
 * inflation to have finished first.
 */
package com.cyrelor.reader.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.idw.reader.R;

/**
 * Section header above the works: a title and three controls, index 0 the list/grid mode toggle,
 * 1 sort and 2 filter.
 */
public class SeriesEpisodeSectionHeaderView extends LinearLayout {

    /**
     * The index order follows the class comment; i in the public methods must be 0 to 2.
     */
    private final Button[] controls = new Button[3];
    /**
     * 0 list, 1 grid; it starts at 0 until setMode is called.
     */
    private int mode;
    private ModeListener modeListener;
    private SortAndFilterListener sortAndFilterListener;

    public SeriesEpisodeSectionHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Looked up here and not in the constructor, because the children exist only once
        // inflation has finished.
        controls[0] = findViewById(R.id.mode_button);
        controls[1] = findViewById(R.id.sort_button);
        controls[2] = findViewById(R.id.filter_button);

        // Tapping the toggle asks for the other mode: 0 list, 1 grid.
        controls[0].setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mode and label change before the listener hears of it, so a listener that
                // reads the header sees the new mode.
                setMode(mode == 0 ? 1 : 0);
                if (modeListener != null) {
                    modeListener.onModeChanged(mode);
                }
            }
        });
        controls[1].setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sortAndFilterListener != null) {
                    sortAndFilterListener.showSortSheet();
                }
            }
        });
        controls[2].setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sortAndFilterListener != null) {
                    sortAndFilterListener.showFilterSheet();
                }
            }
        });
    }

    /**
     * The toggle shows the mode in use.
     */
    public void setMode(int mode) {
        this.mode = mode;
        // Any mode other than 0 shows the grid label.
        controls[0].setText(mode == 0 ? R.string.mode_list : R.string.mode_grid);
    }

    public void setModeListener(ModeListener modeListener) {
        this.modeListener = modeListener;
    }

    public void setSortAndFilterListener(SortAndFilterListener sortAndFilterListener) {
        this.sortAndFilterListener = sortAndFilterListener;
    }

    /**
     * Highlights the icon of control i.
     */
    public void setIconColorFilter(int i) {
        // SRC_IN keeps the icon's shape and paints all of it in the highlight color.
        getIcon(i).setColorFilter(new PorterDuffColorFilter(
                getResources().getColor(R.color.icon_highlight), PorterDuff.Mode.SRC_IN));
    }

    /**
     * Shows the icon of control i plain again.
     */
    public void clearIconColorFilter(int i) {
        getIcon(i).clearColorFilter();
    }

    public void setButtonContentDescription(int i, String text) {
        controls[i].setContentDescription(text);
    }

    /**
     * Drops the listeners, so a header taken off the page drives it no more.
     */
    public void clear() {
        modeListener = null;
        sortAndFilterListener = null;
    }

    private Drawable getIcon(int i) {
        // Index 0 of the relative drawables is the start drawable, so each control is assumed to
        // have a start icon in its layout.
        return controls[i].getCompoundDrawablesRelative()[0];
    }

    public interface SortAndFilterListener {
        void showSortSheet();

        void showFilterSheet();

        void sortWorks(int sortType);
    }

    /**
     * Gets the mode after the header has already switched to it: 0 list, 1 grid.
     */
    public interface ModeListener {
        void onModeChanged(int mode);
    }
}
