/*
 * Offers the stateful context-name contract as a local view, adding nothing.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import javax.ejb.Local;

@Local
public interface HibernateConsortiumStatefulValidatorLocal extends HibernateConsortiumStatefulValidator {

}
