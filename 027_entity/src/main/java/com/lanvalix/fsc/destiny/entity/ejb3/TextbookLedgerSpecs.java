package com.lanvalix.fsc.destiny.entity.ejb3;

/**
 * These values are stored in TextbookLedger.recordType. findLastInventoryLedgerByStateSiteID
 * filters on TYPE_INVENTORY.
 */
public final class TextbookLedgerSpecs {

/**
 * Amount due from previous fiscal year is carried over as a balance forwarded
 * ledger entry.
 */
public final static int TYPE_BALANCE_FORWARD = -1;

/**
 * An entry for lost or damaged inventory count and amount.
 */
public final static int TYPE_INVENTORY = 1;

/**
 * An entry for payments received.
 */
public final static int TYPE_PAYMENT = 2;

/**
 * An entry for later corrections to inventory counts and amounts.
 */
public final static int TYPE_ADJUSTMENT = 3;

/**
 * An entry for found items.
 */
public final static int TYPE_FOUND = 4;

public final static String INVENTORY_NOTE = "Lost book charges";

}
