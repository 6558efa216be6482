/*
 * Maps the three supplier-response states to the integer codes stored in the database and to
 * display labels.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

public enum TransferRequestStatus {
    OPEN(0, "Open"),
    PENDING(1, "Pending"),
    COMPLETE(2, "Complete");
    
    private final int value;
    private final String desc;

    private TransferRequestStatus(int value, String desc) {
        this.value = value;
        this.desc = desc;
    }

    /**
     * @return the value
     */
    public int getValue() {
        return value;
    }

    /**
     * @return the desc
     */
    public String getDesc() {
        return desc;
    }
    
    /**
     * Checks the code against each constant in turn and returns null when none match; for example
     * 1 gives PENDING but 7 gives null, so callers must handle null.
     */
    public static TransferRequestStatus getTransferRequestStatus(int status) {
        TransferRequestStatus trs = null;
        
        if (status == OPEN.getValue()) {
            trs = OPEN;
        }
        else if (status == PENDING.getValue()) {
            trs = PENDING;
        }
        else if (status == COMPLETE.getValue()) {
            trs = COMPLETE;
        }
        return trs;
    }
}
