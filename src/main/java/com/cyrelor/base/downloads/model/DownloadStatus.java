/*
 * Holds whether a work is owned, filled from the document's downloadStatus.
 */
package com.cyrelor.base.downloads.model;

public class DownloadStatus {
    private boolean owned;

    public boolean isOwned() {
        return owned;
    }
}
