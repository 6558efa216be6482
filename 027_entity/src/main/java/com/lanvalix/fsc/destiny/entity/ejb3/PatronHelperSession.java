/*
 * Remote EJB contract for patron helper work: two updateSortableData overloads, keyed by patron
 * alone or by site plus patron, and preInitialize and preMerge, which both take a Patron.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJB3SessionInterface;

import java.util.List;

import javax.ejb.FinderException;
import javax.ejb.Remote;

@Remote
public interface PatronHelperSession extends EJB3SessionInterface {
    
    public void updateSortableData(Long patronID) throws FinderException;

    public void updateSortableData(Long siteID, Long patronID) throws FinderException;
    
    public java.util.List<SitePatronVO> preInitialize(Patron patron) throws BaseException;

    public Patron preMerge(Patron patron, PatronVO patronVO) throws BaseException;
}
