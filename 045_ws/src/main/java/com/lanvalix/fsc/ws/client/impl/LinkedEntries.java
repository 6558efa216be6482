package com.lanvalix.fsc.ws.client.impl;

/**
 * A doubly linked list whose entries are handed out, so that an entry can be removed or used as
 * an insertion point in constant time. Used for least-recently-used order in {@link LRUMemCache}
 * and for the sorted time window of the server's security verifier. Not synchronized.
 */
public class LinkedEntries<T> {

    private LinkedEntry<T> firstEntry = null;
    private LinkedEntry<T> lastEntry = null;

    public LinkedEntry<T> getFirstEntry() {
        return firstEntry;
    }

    public LinkedEntry<T> getLastEntry() {
        return lastEntry;
    }

    /**
     * Appends the value at the end of the list.
     */
    public LinkedEntry<T> addEntry(T value) {
        return addEntryAfter(lastEntry, value);
    }

    /**
     * Inserts the value right after the given entry; a null entry puts it first.
     */
    public LinkedEntry<T> addEntryAfter(LinkedEntry<T> entry, T value) {
        LinkedEntry<T> newEntry = new LinkedEntry<T>(value);
        LinkedEntry<T> next = (entry == null) ? firstEntry : entry.nextEntry;
        link(entry, newEntry, next);
        return newEntry;
    }

    /**
     * Inserts the value right before the given entry; a null entry puts it last.
     */
    public LinkedEntry<T> addEntryBefore(LinkedEntry<T> entry, T value) {
        LinkedEntry<T> newEntry = new LinkedEntry<T>(value);
        LinkedEntry<T> prev = (entry == null) ? lastEntry : entry.prevEntry;
        link(prev, newEntry, entry);
        return newEntry;
    }

    public void removeEntry(LinkedEntry<T> entry) {
        if (entry.prevEntry != null) {
            entry.prevEntry.nextEntry = entry.nextEntry;
        } else if (firstEntry == entry) {
            firstEntry = entry.nextEntry;
        } else {
            // not (or no longer) in this list
            return;
        }
        if (entry.nextEntry != null) {
            entry.nextEntry.prevEntry = entry.prevEntry;
        } else {
            lastEntry = entry.prevEntry;
        }
        entry.prevEntry = null;
        entry.nextEntry = null;
    }

    /**
     * Moves an entry of this list to its end.
     */
    public void moveToEnd(LinkedEntry<T> entry) {
        if (entry != lastEntry) {
            removeEntry(entry);
            link(lastEntry, entry, null);
        }
    }

    public void clear() {
        firstEntry = null;
        lastEntry = null;
    }

    private void link(LinkedEntry<T> prev, LinkedEntry<T> newEntry, LinkedEntry<T> next) {
        newEntry.prevEntry = prev;
        newEntry.nextEntry = next;
        if (prev != null) {
            prev.nextEntry = newEntry;
        } else {
            firstEntry = newEntry;
        }
        if (next != null) {
            next.prevEntry = newEntry;
        } else {
            lastEntry = newEntry;
        }
    }
}
