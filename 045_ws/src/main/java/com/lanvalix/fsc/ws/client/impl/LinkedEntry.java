package com.lanvalix.fsc.ws.client.impl;

/**
 * One link of a {@link LinkedEntries} list. Only the list changes the links, so an entry that was
 * removed keeps no neighbours.
 */
public class LinkedEntry<T> {

    private final T value;
    LinkedEntry<T> prevEntry = null;
    LinkedEntry<T> nextEntry = null;

    LinkedEntry(T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }

    public LinkedEntry<T> getPrevEntry() {
        return prevEntry;
    }

    public LinkedEntry<T> getNextEntry() {
        return nextEntry;
    }
}
