/*
 * Local EJB view that inherits loadTopTitles unchanged and adds no methods.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import javax.ejb.Local;

@Local
public interface TopTitlesCacheFacadeLocal extends TopTitlesCacheFacade {

   
}
