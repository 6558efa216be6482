package com.lanvalix.fsc.destiny.util;

import java.io.Serializable;

/**
 * The extent of an item (MARC 300 $a) as a quantity and a unit: pages or minutes; a null unit
 * when the extent names neither.
 */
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

    public Long getUnit() {
        return unit;
    }
}
