/*
 * An empty interface that declares no methods for implementers.
 */
package com.cyrelor.reader.listeners;

public interface SeriesRefreshListener {
}
