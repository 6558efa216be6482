package com.lanvalix.fsc.destiny.session.circulation.ejb;

import javax.ejb.Local;

/**
 * Local Facade for {@link AuditFacadeBean}
 */
@Local
public interface AuditFacadeLocal extends AuditFacade
{}
