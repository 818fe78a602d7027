/*
 * Ownership states of a work; DOWNLOADED is its only constant.
 */
package com.cyrelor.base.store;

public class Ownership {

    public enum OwnershipState {
        DOWNLOADED
    }
}
