package com.lanvalix.fsc.destiny.session.circulation.ejb;

import com.lanvalix.fsc.destiny.session.circulation.data.CircConversationReturn;
import com.lanvalix.fsc.destiny.session.circulation.data.CircMessage;
import com.lanvalix.fsc.destiny.session.circulation.data.CopyInfoBean;
import com.lanvalix.fsc.destiny.session.common.SessionStoreProxy;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJB3SessionInterface;

import java.util.List;

import javax.ejb.Remote;

/**
 * The circulation desk of a site: finding the patron, checking copies out to the patron and
 * checking them back in. The patron the desk works with is the store's cached circulation patron.
 * See also {@link CircConversationLocal}.
 */
@Remote
public interface CircConversation extends EJB3SessionInterface
{
    /**
     * Finds the patron: the patron with this barcode at the store's site is an instant hit (and
     * becomes the desk's patron); else, unless the store looks patrons up by barcode only, the
     * patrons of the district whose last name starts with the text are listed.
     *
     * @param siteID the site whose barcodes are searched; null for the store's site
     * @param reload true reads the patron afresh even when the desk already has that patron
     * @param districtWideBarcode true also takes a barcode of another site as an instant hit
     * @param priorMessages messages to show before this step's, or null
     */
    public CircConversationReturn searchPatron(SessionStoreProxy store, String searchText, Long siteID, boolean reload,
                                               boolean districtWideBarcode, List<CircMessage> priorMessages) throws BaseException;

    /**
     * Checks the copy with this barcode out to the desk's patron, for the circulation type's loan
     * period (no due date for a period of 0 days). A patron with overdue copies is blocked unless
     * the blocks are overridden.
     *
     * @param scanMode how the barcode was entered (the desk's scan modes; it is not checked here)
     * @param secondBarcode, copiesScanned, callNumber, holdOverrideAllowed, allowSubstituteOverride,
     *            allowedToCirculateOverride, allowHoldOverride, priorMessages, isAutoTransaction,
     *            renewing, dueDateOverride the desk's other inputs: a second barcode (for a copy of
     *            several parts), the copies scanned so far, the call number typed in, the hold and
     *            circulation overrides, earlier messages, whether no one is at the desk, a renewal
     *            and a due date typed in; only dueDateOverride and priorMessages are used here
     */
    public CircConversationReturn scanForCheckOut(SessionStoreProxy store, String copyBarcode, int scanMode, boolean overrideBlocks, int collectionType,
                                                  String secondBarcode, int copiesScanned, String callNumber, boolean holdOverrideAllowed,
                                                  boolean allowSubstituteOverride, boolean allowedToCirculateOverride, boolean allowHoldOverride,
                                                  List<CircMessage> priorMessages, boolean isAutoTransaction, boolean renewing,
                                                  java.sql.Timestamp dueDateOverride) throws BaseException;

    /**
     * The patron logged in through the store renews a copy checked out to the patron, when
     * {@link #setCopyIsRenewableFlagOnCopyInfoBeans} would call it renewable (an overdue copy
     * too): it is due a loan period from now.
     *
     * @param scanMode, secondBarcode as for {@link #scanForCheckOut}
     * @param overrideBlocks true renews even a copy whose title other patrons hold
     * @return the renewal (not a success when refused), with the copy as it is now
     * @throws com.lanvalix.fsc.destiny.util.UnauthorizedAccessException when the copy is not out to
     *             the patron logged in
     */
    public CircConversationReturn renewCopy(SessionStoreProxy store, Long copyID, int scanMode, boolean overrideBlocks,
                                            List<CircMessage> priorMessages, String secondBarcode) throws BaseException;

    /**
     * Checks the copy with this barcode at the site back in. A copy that is not out is reported as
     * available.
     *
     * @param inLibraryUse the copy was used in the library (it is then only reported available)
     * @param priorMessages messages to show before this step's, or null
     * @param isAutoTransaction no one is at the desk
     */
    public CircConversationReturn scanCopyForCheckIn_FromMobileAppAPI(SessionStoreProxy store, String copyBarcode, boolean inLibraryUse, int collectionType,
                                                                      List<CircMessage> priorMessages, boolean isAutoTransaction, Long siteID) throws BaseException;

    /**
     * Sets on each copy whether its patron may renew it: a copy may be renewed while it has been
     * renewed fewer times than its circulation type allows and no other patron holds its title.
     *
     * @param overdueRenewable false also refuses an overdue copy
     * @param holdsBlock false ignores other patrons' holds on the title
     */
    public void setCopyIsRenewableFlagOnCopyInfoBeans(SessionStoreProxy store, List<CopyInfoBean> copies, boolean overdueRenewable,
                                                      boolean holdsBlock) throws BaseException;
}
