/*
 * Declares a remote EJB session contract whose operations mostly take Long record IDs and return a
 * MergeBibResult, an int, a boolean or nothing. The merge family keeps one argument order: target
 * bib ID before source bib ID, usually followed by a district context String. Failures reach
 * callers as BaseException, with RemoteException or SQLException added on the methods that declare
 * them. A local view reuses every one of these signatures by extending this interface.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.entity.data.MergeBibResult;
import com.lanvalix.fsc.destiny.entity.data.VopacSubjectReturn;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJB3SessionInterface;
import com.lanvalix.fsc.destiny.util.marc.BibMarc;
import com.lanvalix.fsc.destiny.util.marc.TextbookMarc;

import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.List;

import javax.ejb.Remote;

/**
 * Remote clients reach the bean through a container proxy, so any call may also fail with a
 * RemoteException even where it is not declared.
 */
@Remote
public interface BibMasterSession extends EJB3SessionInterface {

    /**
     * Recalculate a set of text books for a transfer
     * 
     * @param bibID
     *            the bibID id to calculate for
     * @param transferID
     *            the transfer id to calculate for
     * @param contextID
     *            the context user was editing from
     * @param userID
     *            the user
     * @throws BaseException
     */
    public void recalculateTransfer(Long bibID, Long transferID, Long contextID, Long userID)
            throws BaseException;

    /**
     * Takes the same parameters as recalculateTransfer, with a return ID in place of the transfer
     * ID.
     */
    public void recalculateReturn(Long bibID, Long returnID, Long contextID, Long userID)
            throws BaseException;

    public List<String> getContextNamesForStateDistricts();

    public List<String> getContextsForBibCopy(Long bibCopyID) throws BaseException, SQLException;

    /**
     * The batch selector is a primitive int, so it can never be null, unlike the Long IDs
     * elsewhere.
     */
    VopacSubjectReturn processPendingVopacSubject(int whichbatch) throws BaseException,
            RemoteException;

    public MergeBibResult TEST_ONLY_DO_NOT_USE_mergeBibsWrapTransaction(Long targetBibID,
            List sourceBibIDs) throws BaseException;

    /**
     * The raw List lets a list of any element type compile, so its element type is checked only
     * when the implementation reads it.
     */
    public MergeBibResult mergeBibsIndividualTransactions(
            Long targetBibID,
            List sourceBibIDs) throws BaseException;

    public MergeBibResult mergeBibs(
            Long targetBibID,
            Long sourceBibID) throws BaseException;

    public MergeBibResult mergeCopiesForState(
            Long targetBibID,
            Long sourceBibID,
            String sourceDistrictContext)
            throws BaseException;

    /**
     * The target district context comes first here, ahead of the target bib ID, unlike the other
     * merge methods.
     */
    public int mergeCopiesForStateDistrictChunked(
            String targetDistrictContext,
            Long targetBibID,
            Long sourceBibID,
            String sourceDistrictContext) throws BaseException;

    public int mergeCopiesForStateChunked(
            Long targetBibID,
            Long sourceBibID,
            String sourceDistrictContext) throws BaseException;

    /**
     * The caller supplies a MergeBibResult and gets a MergeBibResult back.
     */
    public MergeBibResult mergeFacadeGroup1(
            Long targetBibID,
            Long sourceBibID,
            String sourceDistrictContext,
            MergeBibResult bibResult)
            throws BaseException;

    public int mergeCopies(
            Long targetBibID,
            Long sourceBibID,
            String districtContext) throws BaseException;

    public void mergeFacadeGroup3(
            Long targetBibID,
            Long sourceBibID,
            String sourceDistrictContext) throws BaseException;

    public int mergeHolds(
            Long targetBibID,
            Long sourceBibID,
            String sourceDistrictContext) throws BaseException;

    public int mergeAudits(
            Long targetBibID,
            Long sourceBibID,
            String sourceDistrictContext) throws BaseException;

    public int mergeTransferItems(
            Long targetBibID,
            Long sourceBibID,
            String sourceDistrictContext) throws BaseException;

    public void mergeFacadeGroup7(
            Long targetBibID,
            Long sourceBibID,
            String sourceDistrictContext) throws BaseException;

    public void mergeFacadeDeleteBib(
            Long targetBibID,
            Long sourceBibID,
            String sourceDistrictContext) throws BaseException;

    /**
     * Unlike its neighbours, this method takes a list of context names before the target and
     * source IDs.
     */
    public void mergeFacadeDeleteStateBib(List<String> currentContexts, Long targetBibID,
            Long sourceBibID, String sourceDistrictContext) throws BaseException;

    public boolean attachSite(BibMaster bibMaster, Long siteID) throws RemoteException,
            BaseException;

    public void detachSite(BibMaster bibMaster, Long siteID) throws BaseException, RemoteException;

    /**
     * Because this overload takes a Long where the other takes a BibMaster, a call such as
     * detachSite(null, 5L) matches both and does not compile without a cast.
     */
    public void detachSite(Long bibID, Long siteID) throws BaseException, RemoteException;

    public boolean siteAttached(Long bibID, Long siteID) throws BaseException;

    /**
     * Force the hitlist information to be updated / recomputed for all libraries associated with a
     * Bib.
     * 
     * @param bibID
     *            to recompute info for
     * @throws BaseException
     *             if database error occurs
     */
    public void forceUpdateHitlistInformation(Long bibID) throws BaseException;

    public void updateBibReviewsOnSiteBib(Long sourceBibID, Long targetBibID) throws BaseException;

    /**
     * The boolean flag is passed straight to the implementation.
     */
    public void cleanupUnusedVopacSubjectsAndHeadings(boolean isTransactional) throws BaseException;

    /**
     * The collection type is a primitive int, so callers must always pass a value.
     */
    public BibLibrary synchronizeBibLibraryWithBibmaster(
            Long bibID,
            BibMarc marc,
            int desiredCollectionType) throws BaseException;

    public BibTextbook synchronizeBibTextbookWithBibmaster(Long bibID, TextbookMarc marc)
            throws BaseException;

    /**
     * Methods declared in an interface are implicitly public, so omitting the modifier changes
     * nothing.
     */
    void recalculateOrderEntriesForOrderAndBib(
            Long orderID,
            Long bibID,
            Long contextID,
            Long userID)
            throws BaseException;

    public void mergeUnmatchedCopiesForStateDistrict(
            String unmergedBibsStateBibID,
            MergeBibResult aMergeBibResult,
            Long targetBibID,
            Long sourceBibID) throws BaseException;

    /**
     * With no throws clause, an implementation of this method or of isResourceContainer can raise
     * only unchecked exceptions.
     */
    public boolean isTemplateForTextbooks(Long bibID);

    public boolean isResourceContainer(Long bibID);

}
