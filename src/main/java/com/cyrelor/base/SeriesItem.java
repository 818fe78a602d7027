/*
 * Holds one work read from the series document: its Series data, an ownership state, and a
 * download status that has only a getter.
 */
package com.cyrelor.base;

import com.cyrelor.base.downloads.model.DownloadStatus;
import com.cyrelor.base.net.models.Series;
import com.cyrelor.base.store.Ownership.OwnershipState;

/**
 * A work of a series.
 */
public class SeriesItem {
    public Series series;
    public OwnershipState ownershipState;
    private DownloadStatus downloadStatus;

    public DownloadStatus getDownloadStatus() {
        return downloadStatus;
    }
}
