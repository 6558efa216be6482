/*
 * Exposes the transaction validator contract as an EJB local business interface, adding no methods
 * of its own.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import javax.ejb.Local;

@Local
public interface HibernateTransactionValidatorLocal extends HibernateTransactionValidator{
}
