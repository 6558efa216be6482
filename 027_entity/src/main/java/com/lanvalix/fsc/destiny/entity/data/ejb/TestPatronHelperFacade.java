/*
 * Remote session contract for test patron data: adds a test patron at a site, loads a patron by
 * ID, and moves or merges a patron's site record.
 */
package com.lanvalix.fsc.destiny.entity.data.ejb;

import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.entity.ejb3.Patron;
import com.lanvalix.fsc.destiny.entity.ejb3.SitePatron;
import com.lanvalix.fsc.destiny.entity.ejb3.SitePatronVO;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJB3SessionInterface;

import javax.ejb.FinderException;
import javax.ejb.Remote;

@Remote
public interface TestPatronHelperFacade extends EJB3SessionInterface {
	Patron add(TestPatron p, Long siteID) throws Exception;

	/**
	 * Declares FinderException, the EJB lookup failure type, for this load by ID.
	 */
	Patron buildPatron(Long patronID) throws FinderException;

	SitePatron moveSitePatron(SitePatron oldSitePatron, Long newSiteID) throws BaseException;

	SitePatron mergeSitePatron(Patron p, SitePatronVO sVO) throws BaseException;
}
