/*
 * Abstract serializable ledger value object that adds nothing beyond EntityVO and a
 * serialVersionUID.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;

import java.io.Serializable;

public abstract class TextbookLedgerVO implements EntityVO, Serializable {
    private static final long serialVersionUID = 1L;
}
