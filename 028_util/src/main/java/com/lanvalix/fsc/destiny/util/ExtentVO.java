package com.lanvalix.fsc.destiny.util;

import java.io.Serializable;

/** The extent of an item as read from a 300 $a: a quantity and its unit (pages or minutes), or no unit. */
public class ExtentVO implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final Long UNIT_PAGE = Long.valueOf(1);
    public static final Long UNIT_MINUTE = Long.valueOf(2);

    private final int quantity;
    private final Long unit;

    public ExtentVO(int quantity, Long unit) {
        this.quantity = quantity;
        this.unit = unit;
    }

    public int getQuantity() {
        return quantity;
    }

    /** @return {@link #UNIT_PAGE}, {@link #UNIT_MINUTE}, or null when no unit was found. */
    public Long getUnit() {
        return unit;
    }
}
