/*
 * Remote EJB session contract, extended by the local view, for loading a list of LongLongLookup
 * entries keyed by TopTitlesPK.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.EJB3SessionInterface;
import com.lanvalix.fsc.destiny.util.lookup.LongLongLookup;

import java.util.List;

import javax.ejb.Remote;

@Remote
public interface TopTitlesCacheFacade extends EJB3SessionInterface {

    /**
     * Single lookup method; the whole key object is passed to it.
     */
    List<LongLongLookup> loadTopTitles(TopTitlesPK pk);
      
}
