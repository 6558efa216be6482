/*
 * Local EJB view that inherits every PatronHelperSession method and adds none.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import javax.ejb.Local;

@Local
public interface PatronHelperSessionLocal extends PatronHelperSession {

}
