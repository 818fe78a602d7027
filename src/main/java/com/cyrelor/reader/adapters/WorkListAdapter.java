/*
 * Binds a list of SeriesItem works to RecyclerView views inflated from one layout, which is fixed
 * at construction: the row layout by default, or a subclass's own, as WorkGridAdapter passes its
 * cell layout. Each bind sets the name and, where the layout has one, the release text; subclasses
 * add their own steps after calling super. setItems swaps the whole list and reports it with
 * notifyDataSetChanged, which SeriesRecyclerView's observer turns into showing or hiding its empty
 * view.
 */
package com.cyrelor.reader.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrelor.base.SeriesItem;
import com.idw.reader.R;

import java.util.LinkedList;
import java.util.List;

/**
 * The works of a series as rows: name and release date.
 */
public class WorkListAdapter extends RecyclerView.Adapter<WorkListAdapter.WorkHolder> {

    protected final Context context;
    private final int layout;
    /**
     * Replaced whole by setItems and read by getItemCount, so it must not be null.
     */
    private List<SeriesItem> items;

    public WorkListAdapter(Context context, LinkedList<SeriesItem> items) {
        this(context, items, R.layout.item_work_row);
    }

    protected WorkListAdapter(Context context, LinkedList<SeriesItem> items, int layout) {
        this.context = context;
        this.items = items;
        this.layout = layout;
    }

    public void setItems(List<SeriesItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    protected SeriesItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public WorkHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the view itself; the parent is passed so
        // that the layout params apply.
        return new WorkHolder(LayoutInflater.from(context).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(WorkHolder holder, int position) {
        SeriesItem work = getItem(position);
        holder.name.setText(work.series.name);
        // findViewById leaves released null when the inflated layout has no work_released view, so
        // one holder serves layouts with or without it.
        if (holder.released != null) {
            holder.released.setText(work.series.released);
        }
    }

    /**
     * Each view is looked up once per inflated view; cover stays null in layouts without
     * work_cover, and this class never reads it.
     */
    public static class WorkHolder extends RecyclerView.ViewHolder {
        public final TextView name;
        public final TextView released;
        public final ImageView cover;

        WorkHolder(View view) {
            super(view);
            name = view.findViewById(R.id.work_name);
            released = view.findViewById(R.id.work_released);
            cover = view.findViewById(R.id.work_cover);
        }
    }
}
