/*
 * Remote session contract for creating patrons from a value object, an identifier, or an int card
 * with or without a Barcode, and for updating site-patron data and a preferred site.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.Barcode;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJB3SessionInterface;

import javax.ejb.Remote;

@Remote
public interface PatronUtilFacade extends EJB3SessionInterface {

	/**
	 * Every overload after this one is scoped by a site ID.
	 */
	public Patron create(PatronVO pPatron) throws BaseException;
    public Patron create(Long pSiteID, String pPatronIdentifier) throws BaseException;
    public Patron create(Long pSiteID, int pHoldersCard, Barcode pBarcode) throws BaseException;
    public Patron create(Long pSiteID, int pHoldersCard) throws BaseException;

    public SitePatron updateSitePatron(SitePatron pPatron, SitePatronVO pVO) throws BaseException;
    public void updatePatronPreferredSite(final Long pPatronPK, Long pSiteId) throws BaseException;
}
