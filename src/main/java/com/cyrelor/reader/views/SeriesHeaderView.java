/*
 * Fills an inflated series header with the name, subtitle, an optional badge and a cover loaded
 * through Picasso, resetting through clear before each bind and on detach.
 */
package com.cyrelor.reader.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.idw.reader.R;
import com.cyrelor.base.core.util.ImageUrls;
import com.cyrelor.base.net.models.Series;
import com.cyrelor.reader.images.sizing.CoverImageConfig;
import com.cyrelor.reader.images.sizing.CoverImageConfig.ImageSize;
import com.squareup.picasso.Picasso;

public class SeriesHeaderView extends LinearLayout {

    private ImageView coverImage;
    private TextView nameView;
    private TextView subNameView;
    private TextView badgeView;

    public SeriesHeaderView(Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Calls clear first so that a badge or cover request from the previous series does not carry
     * over; the badge is shown only when the new series has badge text. Child views are looked up
     * once, on the first bind.
     */
    public void bind(final Series series) {
        clear();

        if (coverImage == null) {
            coverImage = findViewById(R.id.cover);
            nameView = findViewById(R.id.name);
            subNameView = findViewById(R.id.subname);
            badgeView = findViewById(R.id.badge_textview);
        }

        nameView.setText(series.name);
        subNameView.setText(series.subName);
        final String badgeText = series.badge;
        if (!TextUtils.isEmpty(badgeText)) {
            badgeView.setText(badgeText);
            badgeView.setVisibility(View.VISIBLE);

        }

        loadCover(series);
    }

    /**
     * Requests a 16:9 cover at the width CoverImageConfig gives for these resources and labels the
     * image with the full name for accessibility. With no cover map, nothing is requested or
     * changed.
     */
    public void loadCover(Series series) {
        if (series.cover != null) {
            ImageSize imageSize = CoverImageConfig.getInstance().getImageSize(getResources());

            String url = ImageUrls.getUrl(series.cover, 16.0 / 9.0,
                    imageSize.width);

            Picasso.with(getContext())
                    .load(url)
                    .into(coverImage);

            coverImage.setContentDescription(series.fullName);
        }
    }

    /**
     * Cancels a cover request still pending once the view leaves the window.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        clear();
    }

    /**
     * Undoes what bind and loadCover set up: a pending cover request is cancelled and the badge
     * hidden again. Does nothing before the first bind.
     */
    public void clear() {
        if (coverImage == null) {
            return;
        }
        Picasso.with(getContext()).cancelRequest(coverImage);
        badgeView.setVisibility(View.GONE);
    }
}
