/*
 * Offers every inherited session operation to same-JVM callers through a local view.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import javax.ejb.Local;

@Local
public interface BibMasterSessionLocal extends BibMasterSession {
}
