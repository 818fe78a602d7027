package com.cyrelor.reader.adapters;

import android.content.Context;

import com.cyrelor.base.SeriesItem;
import com.cyrelor.base.core.util.ImageUrls;
import com.cyrelor.reader.images.sizing.CoverImageConfig;
import com.idw.reader.R;
import com.squareup.picasso.Picasso;

import java.util.LinkedList;

/**
 * The works of a series as cells of a three column grid: cover and name.
 */
public class WorkGridAdapter extends WorkListAdapter {

    public WorkGridAdapter(Context context, LinkedList<SeriesItem> items) {
        super(context, items, R.layout.item_work_cell);
    }

    /**
     * A work without a cover map shows none, also in a recycled cell.
     */
    @Override
    public void onBindViewHolder(WorkHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        SeriesItem work = getItem(position);
        Picasso picasso = Picasso.with(context);
        if (work.series.cover == null) {
            picasso.cancelRequest(holder.cover);
            holder.cover.setImageDrawable(null);
            return;
        }
        // A 2:3 cover at a third of the screen's width.
        int width = CoverImageConfig.getInstance().getImageSize(context.getResources()).width / 3;
        picasso.load(ImageUrls.getUrl(work.series.cover, 2.0 / 3.0, width)).into(holder.cover);
    }
}
