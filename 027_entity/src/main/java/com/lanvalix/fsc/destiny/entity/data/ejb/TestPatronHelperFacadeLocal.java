/*
 * Offers the same patron helper operations to callers through a local view.
 */
package com.lanvalix.fsc.destiny.entity.data.ejb;

import javax.ejb.Local;

@Local
public interface TestPatronHelperFacadeLocal extends TestPatronHelperFacade {

}
