/*
 * Exposes every AuditHelper method as an EJB local business view, adding none.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import javax.ejb.Local;

@Local
public interface AuditHelperLocal extends AuditHelper {
}
