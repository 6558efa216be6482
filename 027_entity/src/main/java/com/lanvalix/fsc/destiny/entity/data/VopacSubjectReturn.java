/*
 * Serializable result holder for a subject processing pass: a processed count and a deleted count,
 * which can only be incremented from zero, and a completion flag that starts false.
 */
package com.lanvalix.fsc.destiny.entity.data;

import java.io.Serializable;

public class VopacSubjectReturn implements Serializable {
    private int numberProcessed = 0;
    public int getNumberProcessed() {
        return numberProcessed;
    }
    public void incrementNumberProcessed() {
        numberProcessed++;
    }

    private int numberDeleted = 0;
    public int getNumberDeleted() {
        return numberDeleted;
    }
    public void incrementNumberDeleted() {
        numberDeleted++;
    }

    private boolean completeCleanup = false;
    public boolean isCompleteCleanup() {
        return completeCleanup;
    }
    public void setCompleteCleanup(boolean completeCleanup) {
        this.completeCleanup = completeCleanup;
    }
}
