package com.cyrelor.reader;

import android.app.Activity;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.cyrelor.base.SeriesItem;
import com.cyrelor.base.net.models.Series;
import com.cyrelor.reader.views.SeriesFragmentView;
import com.google.gson.Gson;
import com.idw.reader.R;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedList;

/**
 * The series page. Shows the series document that the launching Intent's data Uri names, and
 * keeps the user's sort and filter choices.
 */
public class SeriesController extends Activity implements SeriesFragmentView.SortFilterListener {

    public static final String TAG = SeriesController.class.getSimpleName();

    private SeriesFragmentView seriesView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_series);
        seriesView = findViewById(R.id.series_view);

        SeriesDocument document = readDocument(getIntent().getData());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Editors' order (4) and show all (0) until the user chooses otherwise.
        seriesView.bindSeries(this, document.series, document.works,
                prefs.getInt("SeriesSortMode", 4), prefs.getInt("SeriesFilterMode", 0));
    }

    /**
     * A document that can't be read or parsed is logged and read as one without a series.
     */
    private SeriesDocument readDocument(Uri uri) {
        try (Reader reader = new InputStreamReader(
                getContentResolver().openInputStream(uri), StandardCharsets.UTF_8)) {
            SeriesDocument document = new Gson().fromJson(reader, SeriesDocument.class);
            if (document != null) {
                return document;
            }
        } catch (Exception e) {
            Log.e(TAG, "Cannot read the series document " + uri, e);
        }
        return new SeriesDocument();
    }

    @Override
    public void setSortMode(int sortMode) {
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putInt("SeriesSortMode", sortMode).apply();
    }

    @Override
    public void setFilterMode(int filterMode) {
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putInt("SeriesFilterMode", filterMode).apply();
    }

    /**
     * An open sheet collapses first; only otherwise does Back leave the page.
     */
    @Override
    public void onBackPressed() {
        if (!seriesView.hideSheets()) {
            super.onBackPressed();
        }
    }

    /**
     * The series document: {"series": Series, "works": [SeriesItem, ...]}, works in editors'
     * order.
     */
    private static class SeriesDocument {
        Series series;
        LinkedList<SeriesItem> works;
    }
}
