/*
 * Holds one cached document with its LinkedEntry key and an absolute expiry time in milliseconds,
 * checked against the system clock.
 */
package com.lanvalix.fsc.ws.client.impl;

/**
 * A cached document with its linked entry and expiry time
 */
class CacheEntry<T> {

    private LinkedEntry<String> linkedEntry = null;
    private T document = null;
    private long expires = -1;

    public CacheEntry(
            T document,
            LinkedEntry<String> linkedEntry,
            long expires) {

        this.document = document;
        this.linkedEntry = linkedEntry;
        this.expires = expires;
    }

    public LinkedEntry<String> getLinkedEntry() {
        return linkedEntry;
    }

    public T getDocument() {
        return document;
    }

    public boolean isExpired() {
        // -1 means never expiring; otherwise an entry expiring at 1000 counts as expired once the
        // clock reads 1000.
        return expires != -1 && expires <= System.currentTimeMillis();
    }
}
