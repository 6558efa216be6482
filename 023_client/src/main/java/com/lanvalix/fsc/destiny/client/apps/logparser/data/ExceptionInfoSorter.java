package com.lanvalix.fsc.destiny.client.apps.logparser.data;

import java.util.Map;

/**
 * Orders exception names by how often they were logged (a map of Long counts), most frequent first.
 */
public class ExceptionInfoSorter extends CountSorter {

    public ExceptionInfoSorter(Map counts) {
        super(counts);
    }
}
