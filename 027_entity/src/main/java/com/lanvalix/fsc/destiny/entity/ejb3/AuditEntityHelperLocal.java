/*
 * Local view exposing the same audit operations, adding no methods.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import javax.ejb.Local;

@Local
public interface AuditEntityHelperLocal extends AuditEntityHelper {

}
