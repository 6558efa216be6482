/*
 * Stateless session bean, with each method running in a REQUIRED transaction, that keeps a
 * patron's per-site records in step with the patron. The updateSortableData pair refreshes
 * sortable data on a Patron; the two-argument form first refreshes the matching SitePatron.
 * preInitialize and preMerge both begin by swapping a detached Patron for one loaded by its key.
 * preInitialize then copies each SitePatron into a SitePatronVO, and preMerge pushes dirty
 * SitePatronVOs back into SitePatron entities. mergeMatchingSitePatron carries out the per-VO step
 * on preMerge's update path.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBFactory;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.SessionBase;
import com.lanvalix.fsc.destiny.util.ejb3.EJB3Util;
import com.lanvalix.fsc.destiny.util.ejb3.EJB3UtilBean;

import java.util.ArrayList;
import java.util.List;

import javax.ejb.FinderException;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

/**
 * <p>
 * Helper session bean for the patron entity bean.
 * </p>
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.REQUIRED)
public class PatronHelperSessionBean extends SessionBase implements PatronHelperSession, PatronHelperSessionLocal {

    /**
     * FinderException propagates when no patron has this ID.
     */
    public void updateSortableData(Long patronID) throws FinderException {
        Patron p = (Patron) EJBHelper.findByPK(Patron.class, patronID);
        p.updateSortableData();
    }

    /**
     * The site record is refreshed before the patron. If the SitePatron lookup fails, the patron
     * is not touched at all.
     */
    public void updateSortableData(Long siteID, Long patronID)
            throws FinderException {
        SitePatron p = SitePatron.findByPrimaryKey(siteID, patronID);
        p.updateSortableData();
        updateSortableData(patronID);
    }

	@Override
	public List<SitePatronVO> preInitialize(Patron patron) throws BaseException {
		List<SitePatronVO> sitePatronVOs = new ArrayList<SitePatronVO>();
		EJB3Util util=(EJB3Util)EJBFactory.lookup(EJB3UtilBean.class);
		// A detached instance is replaced by the one loaded by its key, and the rest of the method
		// works on that loaded Patron rather than on the caller's object.
		if(! util.isEntityAttached(patron)){
			try{
				patron = EJBHelper.findByPK(patron);
			}catch(FinderException ex){
				throw new BaseException("Unable to find patronID: " + patron.getPatronID(), ex);
			}
		}		
		// A null or empty collection yields an empty list, never null.
		if(patron.getSitePatrons() != null && ! patron.getSitePatrons().isEmpty()){
			for(SitePatron sitePatron : patron.getSitePatrons()){
				SitePatronVO spvo = (SitePatronVO)EJBHelper.getVO(SitePatronVO.class);
				spvo.setPreventPatronLoad(true);
				spvo.initialize(sitePatron);
				// The IDs are set after initialize, so these values win over anything initialize
				// copied.
				spvo.setPatronID(patron.getPatronID());
				spvo.setSiteID(sitePatron.getSiteID());
				sitePatronVOs.add(spvo);
				
			}
		}

		return sitePatronVOs;
	}

	@Override
	public Patron preMerge(Patron patron, PatronVO patronVO) throws BaseException {
		// A null patron is returned as is, and patronVO is not read.
		if(patron == null){
			return patron;
		}
		// A patron with an ID takes the update path and merges into its existing site records. A
		// patron without an ID is treated as new and gets a freshly built site list.
		if(patron.getPatronID() != null){
			EJB3Util util=(EJB3Util)EJBFactory.lookup(EJB3UtilBean.class);
			if(! util.isEntityAttached(patron)){
				try{
					patron = EJBHelper.findByPK(patron);
				}catch(FinderException ex){
					throw new BaseException("Unable to find patronID: " + patron.getPatronID(), ex);
				}
			}
			
			List<SitePatronVO> sitePatronVOs = patronVO.getSitePatronVOs();
			if(sitePatronVOs != null){
				for(SitePatronVO sitePatronVO : sitePatronVOs){
					// A VO is merged when the whole list is flagged dirty or when the VO itself is
					// dirty, so clean VOs in a clean list are skipped.
					if(patronVO.isSitePatronVOsDirty()
							|| sitePatronVO.isDirty()){
						mergeMatchingSitePatron(patron, sitePatronVO);
					}
				}
			}
		}
		else{
			
			List<SitePatronVO> sitePatronVOs = patronVO.getSitePatronVOs();
			List<SitePatron> sitePatrons = new ArrayList<SitePatron>();
			SitePatron sp;
			if(sitePatronVOs != null && ! sitePatronVOs.isEmpty()){
				for(SitePatronVO sitePatronVO : sitePatronVOs){
					if(patronVO.isSitePatronVOsDirty()
							|| sitePatronVO.isDirty()){
						sp = new SitePatron();
						// On this path the patron has no ID, so each new SitePatron starts with a
						// null patron ID.
						sp.setPatronID(patron.getPatronID());
						sp.setSiteID(sitePatronVO.getSiteID());
						sitePatronVO.merge(sp);
						sitePatrons.add(sp);
					}
				}
			}
			
			// Replaces the whole collection. When the VO list is null or empty, or no VO is dirty,
			// the patron ends up with an empty list.
			patron.setSitePatrons(sitePatrons);
		}
		return patron;
	}
	/**
	 * Merges the values within the sitePatronVO into the matching sitePatron within the list of patron.sitePatron elements.
	 * 
	 * @param patron - The relevant patron entity to merge into
	 * @param sitePatronVO - the VO to merge fields from
	 */
	private void mergeMatchingSitePatron(Patron patron, SitePatronVO sitePatronVO){
		
		// Matching compares both patron ID and site ID on every existing SitePatron. A VO that
		// matches none of them changes nothing and is not added.
		for (SitePatron sp : patron.getSitePatrons()) {

			if (sp.getPatronID().equals(sitePatronVO.getPatronID())
					&& sp.getSiteID().equals(sitePatronVO.getSiteID())) {

				sitePatronVO.merge(sp);

			}
		}
	}
}
