/*
 * Four fixed audit actions; ordinals follow declaration order.
 */
package com.lanvalix.fsc.dap.client.data;

public enum FindawayAuditAction
{
	PURCHASE, CHECKOUT, CHECKIN, TRANSFER;
}
