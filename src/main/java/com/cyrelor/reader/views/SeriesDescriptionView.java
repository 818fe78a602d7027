/*
 * A text view for a series' description: bind sets the text from the Series, and clear empties it.
 */
package com.cyrelor.reader.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.cyrelor.base.net.models.Series;

/**
 * The description of a series page.
 */
public class SeriesDescriptionView extends TextView {

    public SeriesDescriptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * series must not be null; a null description shows empty text.
     */
    public void bind(Series series) {
        setText(series.description);
    }

    public void clear() {
        setText(null);
    }
}
