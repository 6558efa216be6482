package com.lanvalix.fsc.destiny.session.cataloging.ejb;

import com.lanvalix.fsc.destiny.bcconnector.data.DataConnectorResult;
import com.lanvalix.fsc.destiny.entity.ejb3.AuthorityMasterVO;
import com.lanvalix.fsc.destiny.entity.ejb3.BibMasterVOWithXMLData;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.CopyILSVO;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.FineILSVO;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.HoldILSVO;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.MyListILSVO;
import com.lanvalix.fsc.destiny.session.district.data.PatronReturn;
import com.lanvalix.fsc.destiny.util.EJB3SessionInterface;
import com.lanvalix.fsc.destiny.util.marc.BibMarc;

import java.util.Date;
import java.util.List;

import javax.ejb.Remote;

/**
 * The district's side of the BiblioCommons ILS connector: the catalog, copies and authorities it
 * harvests, and the patron accounts it serves. Each call names the district by its context token
 * (needed in consortium mode). See also {@link DataTransferBiblioCommonsFacadeLocal}.
 */
@Remote
public interface DataTransferBiblioCommonsFacade extends EJB3SessionInterface
{
    /** @return whether the signature of the message was made with the key of the district's connector configuration */
    public boolean verifySignature(String contextToken, String message, String signature) throws DataTransferException;

    public void setConfiguration(String contextToken, String json) throws DataTransferException;

    public void setParticipants(String contextToken, String json) throws DataTransferException;

    /** Marks each participating site's library support current or not, by its expiry date. */
    public void updateLicenseStatusForSites(String contextToken) throws DataTransferException;

    public PatronReturn getPatronByBarcode(String contextToken, String barcode) throws DataTransferException;

    public PatronReturn getPatronByDistrictId(String contextToken, String districtId) throws DataTransferException;

    /** @return the stored hash of the patron's password */
    public String getPatronPasswordHash(String accountToken) throws DataTransferException;

    public void setPatronEmail(String contextToken, int patronId, String email, boolean primary) throws DataTransferException;

    /** Sets the patron's user name and the stored hash of its password. */
    public void setPatronPassword(String contextToken, int patronId, String userName, String passwordHash) throws DataTransferException;

    public List<String> getPatronMessages(String contextToken, int patronId) throws DataTransferException;

    public List<MyListILSVO> getMyListLibraryMaterials(String contextToken, int patronId) throws DataTransferException;

    public List<CopyILSVO> getCheckouts(String contextToken, int patronId) throws DataTransferException;

    public List<CopyILSVO> getReturnedItems(String contextToken, int patronId) throws DataTransferException;

    public List<DataConnectorResult> renewItems(String contextToken, int patronId, int[] copyIds) throws DataTransferException;

    public List<FineILSVO> getFines(String contextToken, int patronId) throws DataTransferException;

    public List<HoldILSVO> getHolds(String contextToken, int patronId) throws DataTransferException;

    public DataTransferBiblioCommonsHoldData placeTitleHold(String contextToken, int patronId, int bibId) throws DataTransferException;

    public List<DataConnectorResult> cancelHolds(String contextToken, int patronId, int[] holdIds) throws DataTransferException;

    public List<DataConnectorResult> setHoldsExpiration(String contextToken, int patronId, int[] holdIds, Date date)
        throws DataTransferException;

    public Integer getAuthIdMax(String contextToken) throws DataTransferException;

    public int[] getAuthIds(String contextToken) throws DataTransferException;

    public int[] getAuthIdsByRange(String contextToken, int fromId, int toId) throws DataTransferException;

    public int[] getAuthIdsUpdated(String contextToken, Date date) throws DataTransferException;

    public List<AuthorityMasterVO> getAuthBibs(String contextToken, int[] authIds) throws DataTransferException;

    public Integer getBibIdMax(String contextToken) throws DataTransferException;

    public int[] getBibIds(String contextToken) throws DataTransferException;

    public int[] getBibIdsByRange(String contextToken, int fromId, int toId) throws DataTransferException;

    public int[] getBibIdsUpdated(String contextToken, Date date) throws DataTransferException;

    public List<BibMasterVOWithXMLData> getBibs(String contextToken, int[] bibIds) throws DataTransferException;

    /** @return the MARC with an 856 for each Lanvalix Shelf e-book link of the bib's copies that it lacks */
    public BibMarc addFolletShelf856TagsToMarc(String contextToken, BibMarc marc, Long bibID) throws DataTransferException;

    public Integer getCopyIdMax(String contextToken) throws DataTransferException;

    public int[] getCopyIds(String contextToken) throws DataTransferException;

    public int[] getCopyIdsByRange(String contextToken, int fromId, int toId) throws DataTransferException;

    public int[] getCopyIdsUpdated(String contextToken, Date date) throws DataTransferException;

    public List<CopyILSVO> getCopies(String contextToken, int[] copyIds) throws DataTransferException;

    public List<CopyILSVO> getCopiesByBibId(String contextToken, int bibId) throws DataTransferException;

    public List<CopyILSVO> getCopiesByBibIds(String contextToken, int[] bibIds) throws DataTransferException;

    public List<CopyILSVO> getCopiesByBibIdRange(String contextToken, int fromId, int toId) throws DataTransferException;
}
