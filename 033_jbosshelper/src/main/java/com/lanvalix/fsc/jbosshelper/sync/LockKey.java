/*
 * Map key for SyncManager's lock table that identifies a token either by value, through its equals
 * and hashCode, or by reference, through its identity hash. Keys built with different modes never
 * match.
 */
package com.lanvalix.fsc.jbosshelper.sync;

public final class LockKey {
    private Object syncToken = null;
    private boolean compareUsingEquals = false;
    private int hashCode;
    private int identityHashCode;
    
    public LockKey(Object syncToken, boolean compareUsingEquals) {
        super();
        this.syncToken = syncToken;
        this.compareUsingEquals = compareUsingEquals;
        // Both hashes are taken once here, so a token whose value hash changes later keeps its
        // original bucket.
        this.hashCode = syncToken.hashCode();
        this.identityHashCode = System.identityHashCode(syncToken);
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        LockKey lockKey = (LockKey) obj;
        if (this.compareUsingEquals == lockKey.compareUsingEquals) {
            if (this.compareUsingEquals) {
                result = this.syncToken.equals(lockKey.syncToken);
            } else {
                result = this.identityHashCode == lockKey.identityHashCode;
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Uses the same mode that equals uses, so equal keys land in the same bucket.
        return this.compareUsingEquals ? this.hashCode : this.identityHashCode;
    }

    @Override
    public String toString() {
        return "LockKey(token=" + this.syncToken.toString()
                + ", compare=" + (this.compareUsingEquals ? "VALUE" : "REFERENCE")
                + ")";
    }
    
}
