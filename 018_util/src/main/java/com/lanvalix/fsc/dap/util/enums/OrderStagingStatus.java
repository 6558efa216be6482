package com.lanvalix.fsc.dap.util.enums;

/**
 * Staging status of an order. There are 2 states (Pending / Ready).
 */

public enum OrderStagingStatus {

    /**
     * getName returns these display labels, not the constant names.
     */
    PENDING("Pending"),
    READY("Ready");

    private String name;

    OrderStagingStatus(final String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

}
