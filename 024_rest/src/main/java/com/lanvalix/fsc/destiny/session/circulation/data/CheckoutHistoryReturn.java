package com.lanvalix.fsc.destiny.session.circulation.data;

import java.io.Serializable;
import java.util.List;

/**
 * One page of a patron's checkout history, and how many checkouts the whole history holds.
 */
public class CheckoutHistoryReturn implements Serializable {

    private static final long serialVersionUID = 1L;

    private final List<CheckoutHistoryVO> checkoutHistoryList;
    private final int totalRows;

    public CheckoutHistoryReturn(List<CheckoutHistoryVO> checkoutHistoryList, int totalRows) {
        this.checkoutHistoryList = checkoutHistoryList;
        this.totalRows = totalRows;
    }

    public List<CheckoutHistoryVO> getCheckoutHistoryList() {
        return checkoutHistoryList;
    }

    public int getTotalRows() {
        return totalRows;
    }
}
