/*
 * Enumerates two transaction kinds, each pairing an integer code with a display description, and
 * maps a code back to its constant.
 */
package com.lanvalix.fsc.discovery.web.api.data;

public enum TransactionTypes {
    TRANS_CHECKOUT(1, "Checkout"), TRANS_CHECKIN(2, "Checkin");

    private final int value;
    private final String desc;

    private TransactionTypes(int value, String desc) {
        this.value = value;
        this.desc = desc;
    }

    /**
     * Compares the code with each constant's value in turn; any other code, such as 0 or 3,
     * returns null rather than throwing.
     */
    public static TransactionTypes getTransactionTypes(int type) {
        TransactionTypes tt = null;
        if (type == TRANS_CHECKOUT.getValue()) {
            tt = TRANS_CHECKOUT;
        } else if (type == TRANS_CHECKIN.getValue()) {
            tt = TRANS_CHECKIN;
        }
        return tt;
    }

    public int getValue() {
        return value;
    }

    public String getDesc() {
        return desc;
    }
}
