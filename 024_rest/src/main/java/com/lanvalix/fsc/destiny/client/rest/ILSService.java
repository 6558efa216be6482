/*
 * Serves the data-connector calls as JAX-RS endpoints under the /ils path. Each endpoint first
 * enforces HTTPS when configured. It then checks that the bc-sig and bc-datetime headers match its
 * parameters, asks a cataloging or district EJB facade for data, and converts the facade's value
 * objects into connector objects (Item, Fine, Hold, Account, MARC, MARCAuthority, Library) inside
 * a DataConnectorResult. Failures after the HTTPS check are caught and reported as a status plus
 * messages rather than thrown. The injected per-request servlet objects are the only shared state.
 * verifyRequest must receive the method name first and then the parameters in the order the caller
 * signed them.
 */
package com.lanvalix.fsc.destiny.client.rest;

import com.lanvalix.fsc.commons.reflection.ReflectionHelper;
import com.lanvalix.fsc.commons.security.EncryptionHelper;
import com.lanvalix.fsc.commons.string.StringHelper;
import com.lanvalix.fsc.commons.util.Base64;
import com.lanvalix.fsc.commons.util.MiscHelper;
import com.lanvalix.fsc.destiny.bcconnector.data.Account;
import com.lanvalix.fsc.destiny.bcconnector.data.DataConnectorResult;
import com.lanvalix.fsc.destiny.bcconnector.data.DataConnectorStatus;
import com.lanvalix.fsc.destiny.bcconnector.data.DataObject;
import com.lanvalix.fsc.destiny.bcconnector.data.Fine;
import com.lanvalix.fsc.destiny.bcconnector.data.Hold;
import com.lanvalix.fsc.destiny.bcconnector.data.Item;
import com.lanvalix.fsc.destiny.bcconnector.data.Library;
import com.lanvalix.fsc.destiny.bcconnector.data.MARC;
import com.lanvalix.fsc.destiny.bcconnector.data.MARCAuthority;
import com.lanvalix.fsc.destiny.bcconnector.data.MyList;
import com.lanvalix.fsc.destiny.bcconnector.data.MyListTitle;
import com.lanvalix.fsc.destiny.bcconnector.enums.Gender;
import com.lanvalix.fsc.destiny.bcconnector.enums.HoldStatus;
import com.lanvalix.fsc.destiny.bcconnector.enums.HoldType;
import com.lanvalix.fsc.destiny.bcconnector.interfaces.DataConnectorInterface;
import com.lanvalix.fsc.destiny.entity.ejb3.AuthorityMasterVO;
import com.lanvalix.fsc.destiny.entity.ejb3.BibMasterVOWithXMLData;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.DataTransferBiblioCommonsFacade;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.DataTransferBiblioCommonsFacadeBean;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.DataTransferBiblioCommonsHoldData;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.DataTransferException;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.CopyILSVO;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.FineILSVO;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.HoldILSVO;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.MyListTitleILSVO;
import com.lanvalix.fsc.destiny.session.district.data.Member;
import com.lanvalix.fsc.destiny.session.district.data.MemberSchool;
import com.lanvalix.fsc.destiny.session.district.data.PatronSiteReturn;
import com.lanvalix.fsc.destiny.session.district.ejb.DataTransferFacade;
import com.lanvalix.fsc.destiny.session.district.ejb.DataTransferFacadeBean;
import com.lanvalix.fsc.destiny.util.DestinySystemProperties;
import com.lanvalix.fsc.destiny.util.EJBFactory;
import com.lanvalix.fsc.destiny.util.marc.AuthorityMarc;
import com.lanvalix.fsc.destiny.util.marc.BibMarc;
import com.lanvalix.fsc.destiny.util.marc.BibType;
import com.lanvalix.fsc.ws.client.WebServiceException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.ws.rs.Path;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.ext.Provider;

import org.apache.log4j.Logger;

/**
 * <pre>
 * REST endpoints available to bc-data-connector for ILS interface
 * </pre>
 */
@Provider
@Path("/ils")
public class ILSService implements DataConnectorInterface
{

    private static Logger log = Logger.getLogger(ILSService.class);

    /**
     * Set as the language of every Account built by toAccount, whatever the patron's own data
     * holds.
     */
    public static final String DEFAULT_USER_LANGUAGE = "English";

    @Context
    HttpHeaders headers;

    /**
     * Injected per request, and read by requireSecureConnection (isSecure) and verifyRequest (the
     * bc-sig and bc-datetime headers).
     */
    @Context
    javax.servlet.http.HttpServletRequest request;

    @Context
    javax.servlet.ServletContext servletContext;

    /**
     * Largest allowed gap, in milliseconds and in either direction, between the caller's
     * bc-datetime header and this server's clock. It is read once per instance. With the default,
     * a request stamped 16 minutes off gives 960000 > 900000 and is rejected.
     */
    private long windowMillis = DestinySystemProperties.getIntegerSystemProperty("BC_CONNECTOR_DATETIME_WINDOW_MILLISECONDS", 900000); // 15 min default

    /**
     * When true, the default, every endpoint refuses plain HTTP. When the property turns it off,
     * non-TLS requests go on to the normal checks.
     */
    private boolean requireSecure = DestinySystemProperties.getBooleanSystemProperty("REQUIRE_SECURE_BC_CONNECTOR", MiscHelper.toBoolean("true", true));

    private void requireSecureConnection() throws WebServiceException
    {
        // Runs before each endpoint's try block, so the WebServiceException leaves the endpoint
        // and reaches the JAX-RS layer instead of being folded into a DataConnectorResult like the
        // other errors.
        if (requireSecure && !request.isSecure()) {
            log.info("HTTP request presented, encrypted connection is required.");
            throw new WebServiceException(WebServiceException.Reason.COMMUNICATION_FAILED, "Encrypted connection required.");
        }
    }

    /**
     * Decrypts passed in string and returns result:
     *
     * @param value
     * @return Decrypted string
     * @throws DataTransferException if it fails for any reason
     */
    static String decrypt(String value) throws DataTransferException
    {
        // Uses the same key construction as encrypt, so a value produced by encrypt (such as
        // Account.districtId from toAccount) can come back through getPatronAccountById and be
        // decrypted here. Changing either literal in only one of the two methods breaks that round
        // trip.
        String result = null;
        try {
            // The key text is built by removing every hyphen from both literals and concatenating
            // them, pass first and then salt. That combined string is what EncryptionHelper
            // receives.
            String pass = "ENCRYPTION-KEY-PLACEHOLDER".replace("-", "");
            String salt = "ENCRYPTION-SALT-PLACEHOLDER".replace("-", "");
            result = EncryptionHelper.decrypt(value, pass + salt);
        } catch (Exception e) {
            log.error("Error decrypting data", e);
            // Any failure is replaced by a DataTransferException with code -1, which
            // toConnectorStatus maps to plain ERROR. The original cause appears only in the log.
            throw new DataTransferException(-1, "Unable to retrieve district id data");
        }
        return result;
    }

    /**
     * Encrypts passed in string and returns result:
     *
     * @param value
     * @return Encrypted string
     * @throws DataTransferException if it fails for any reason
     */
    static String encrypt(String value) throws DataTransferException
    {
        // Encrypts with exactly the same combined key text as decrypt. toAccount uses this for
        // district ids and, by configuration, for barcodes.
        String result = null;
        try {
            String pass = "ENCRYPTION-KEY-PLACEHOLDER".replace("-", "");
            String salt = "ENCRYPTION-SALT-PLACEHOLDER".replace("-", "");
            result = EncryptionHelper.encrypt(value, pass + salt);
        } catch (Exception e) {
            log.error("Error encrypting data", e);
            // Wraps every failure in code -1, as decrypt does. Because toAccount calls this, an
            // encryption failure aborts the whole account conversion.
            throw new DataTransferException(-1, "Unable to retrieve district id data");
        }
        return result;
    }

    private String nullableKey(String key) throws WebServiceException
    {
        // Lets a caller send the literal text null, in any letter case, to mean no key: "NULL"
        // becomes Java null, while "" and other values pass through unchanged.
        return "null".equalsIgnoreCase(key) ? null : key;
    }

    private String nullableAccountToken(String token) throws WebServiceException
    {
        // Same conversion for account tokens. The endpoints then pass the result to
        // MiscHelper.toInt with Integer.MIN_VALUE as the fallback and treat that value as an
        // invalid token.
        return "null".equalsIgnoreCase(token) ? null : token;
    }

    /**
     * BC data connector web-service calls to Destiny include HTTP headers
     * "bc-datetime" and "bc-sig" which should be verified by Destiny
     */
    private void verifyRequest(Object ...parameters) throws com.lanvalix.fsc.destiny.util.BaseException
    {
        // All checks sit inside this guard. Every endpoint here calls with the method name plus
        // its arguments, so the array is never null in practice.
        if(parameters != null) {

            // A missing signature header fails before anything else is computed. The endpoints
            // catch the BaseException and report it as an error result.
            String bcSig = request.getHeader("bc-sig");

            if ( bcSig == null)
                throw new com.lanvalix.fsc.destiny.util.BaseException("Request does not contain a signature");

            // The signed message is the raw bc-datetime header text, then each parameter joined
            // with "~". StringBuilder writes "null" if the header is absent. For example, datetime
            // 1000 with ("getPatronHash", "42", "abc") gives "1000~getPatronHash~42~abc", which
            // the caller must reproduce exactly for the signature to match.
            StringBuilder message = new StringBuilder();
            message.append(request.getHeader("bc-datetime"));

            for ( Object value : parameters) {

                String nextValue = null;

                // Each parameter is turned into text: null becomes "null", an EmailType becomes
                // its enum name, a Date becomes its epoch milliseconds, and anything else, such as
                // a Boolean, uses toString ("true"/"false").
                if ( value == null)
                    nextValue = null;
                else if ( value instanceof com.lanvalix.fsc.destiny.bcconnector.enums.EmailType)
                    nextValue = ((com.lanvalix.fsc.destiny.bcconnector.enums.EmailType) value).name();
                else if ( value instanceof int[]) {

                    java.util.zip.CRC32 crc = new java.util.zip.CRC32();

                    for ( int i1 = 0; i1 < parameters.length; ++i1)
                        crc.update(i1);

                    nextValue = String.valueOf(crc.getValue());
                }
                else if ( value instanceof java.util.Date)
                    nextValue = String.valueOf(((java.util.Date) value).getTime());
                else
                    nextValue = value.toString();

                message.append("~").append(nextValue==null? "null" : nextValue);
            }

            // The second parameter is always the bcAccountId the endpoints pass after their method
            // name. Its raw "null" text is converted by nullableKey before it goes to
            // verifySignature along with the message and the header.
            String callerInfo = (parameters != null && parameters.length > 1) ? String.valueOf(parameters[1]) : null;

            DataTransferBiblioCommonsFacade bibliocommons = EJBFactory.lookup(DataTransferBiblioCommonsFacadeBean.class);

            try {

                // The signature is checked before the time window, so a request that fails both is
                // reported as having an invalid signature.
                if ( !bibliocommons.verifySignature(nullableKey(callerInfo), message.toString(), bcSig)) {

                    log.error("Request method signature is invalid");

                    throw new com.lanvalix.fsc.destiny.util.BaseException("Request signature invalid.");
                }
            } catch (  com.lanvalix.fsc.destiny.session.cataloging.ejb.DataTransferException dte) {

                log.error("Request method signature cannot be verified", dte);

                // A facade DataTransferException is logged and rethrown unchanged, so the endpoint
                // can still map its error code through toConnectorStatus.
                throw dte;
            }

            long now = new java.util.Date().getTime();
            // A missing or non-numeric bc-datetime header gives -1. That lies far outside any
            // practical window, so such requests are rejected here.
            long then = MiscHelper.toLong(request.getHeader("bc-datetime"), -1);

            // abs makes past and future skew count alike. With now=1000000 and then=100000 the gap
            // is 900000, which is not greater than the default window and passes, while a gap one
            // millisecond larger fails.
            if ( java.lang.Math.abs(now - then) > windowMillis) {

                log.error("Request time outside of allowable window, local=" + new java.util.Date(now) + ", remote=" + new java.util.Date(then));

                throw new com.lanvalix.fsc.destiny.util.BaseException("Request time is outside of allowable window.  Check your server time");
            }
        }
    }

    private DataConnectorStatus toConnectorStatus(int destinyErrorCode)
    {
        // Turns the negative error codes carried by facade DataTransferExceptions into connector
        // statuses. Every unlisted code, including the -1 from encrypt and decrypt, becomes
        // generic ERROR.
        switch (destinyErrorCode) {

        case -3:
            return DataConnectorStatus.ERROR_CONTEXT_EMPTY;

        case -4:
            return DataConnectorStatus.ERROR_CONTEXT_UNKNOWN;

        case -2:
            return DataConnectorStatus.ERROR_NOT_SUPPORTED;

        default:
            return DataConnectorStatus.ERROR;
        }
    }

    private java.util.Date getStatusUpdatedDate(com.lanvalix.fsc.destiny.session.cataloging.ejb.data.CopyILSVO copy)
    {
        // An available copy reports its last return date, or its acquired date if it has never
        // been returned. Checked-out and lost copies report the date of that event. Any other
        // status falls back to the record's general updated timestamp.
        long status = copy.getCopyVO().getStatus();

        // copy status codes: 0 available, 100 checked out, 200 lost
        if ( status == 0L)
            return (copy.getCopyVO().getDateReturned() != null) ? copy.getCopyVO().getDateReturned() : copy.getCopyVO().getAcquired();
        else if ( status == 100L)
            return copy.getCopyVO().getDateOut();
        else if ( status == 200L)
            return copy.getCopyVO().getDateLost();
        else
            return copy.getCopyVO().getUpdated();
    }

    private String getBibAuthor(com.lanvalix.fsc.destiny.session.cataloging.ejb.data.CopyILSVO copy)
    {
        // Returns null when the copy or its bib is absent, so toItem can fill the author without a
        // guard of its own.
        String author = null;
        if ( copy != null && copy.getBibVO() != null)
            author = copy.getBibVO().getAuthor();

        return author;

    }

    private String getBibTitle(com.lanvalix.fsc.destiny.session.cataloging.ejb.data.CopyILSVO copy)
    {
        // Null-tolerant like getBibAuthor, so items whose bib data is missing get a null title
        // instead of failing.
        String title = null;
        if ( copy != null && copy.getBibVO() != null)
            title = copy.getBibVO().getTitle();

        return title;
    }

    private Item toItem(com.lanvalix.fsc.destiny.session.cataloging.ejb.data.CopyILSVO copy)
    {
        // Type code and name stay null when the copy has no bib. A failed description lookup is
        // only logged: the code is still set and the name stays null, so one bad bib type does not
        // fail the conversion.
        String bibTypeCode = null;
        String bibTypeName = null;

        if ( copy.getBibVO() != null) {
            bibTypeCode = String.valueOf(copy.getBibVO().getBibType());
            try {
                bibTypeName = BibType.getBibTypeDescription(copy.getBibVO().getBibType());
            } catch (com.lanvalix.fsc.destiny.util.BaseException e) {
                log.error("Unable to get bib type description for " + copy.getBibVO().getBibType(), e);
            }
        }

        Item item = new Item();

        // Unlike siteID, the bib ID, copy ID and copy library value are dereferenced without null
        // checks, so the copy VO must supply them.
        item.setBarcode(copy.getCopyVO().getCopyBarcode());
        item.setBibId(copy.getCopyVO().getBibID().toString());
        item.setBibTitle(getBibTitle(copy));
        item.setBibAuthor(getBibAuthor(copy));
        item.setSiteId(copy.getCopyVO().getSiteID() == null ? null : copy.getCopyVO().getSiteID().toString());
        item.setCallNumber(copy.getCopyVO().getCallNumber());
        item.setCheckedOutDate(copy.getCopyVO().getDateOut());
        // Collection id and collection name are both taken from the sublocation, so the two fields
        // always carry the same text.
        item.setCollectionId(copy.getCopyVO().getCopyLibraryValue().getSublocation());
        item.setCollectionName(copy.getCopyVO().getCopyLibraryValue().getSublocation());
        item.setCopy(copy.getCopyVO().getCopyLibraryValue().getCopyNumber());
        item.setCreatedDate(copy.getCopyVO().getCreated());
        item.setDeleted(false);
        item.setDueDate(copy.getCopyVO().getDateDue());
        // holdingId, note and volume are always sent as null and deleted is always false. This
        // mapping has no source for them.
        item.setHoldingId(null);
        item.setHoldsCount(copy.getHoldCount());
        item.setItemId(copy.getCopyVO().getCopyID().toString());
        item.setNote(null);
        item.setReturnedDate(copy.getCopyVO().getDateReturned());
        // An item is marked staff-only if the copy is either temporary or hidden from patrons.
        item.setStaffOnly(copy.getCopyVO().isTemporary() || copy.getCopyVO().isHideFromPatron());
        item.setStatusCode(String.valueOf(copy.getCopyVO().getStatus()));
        // The numeric copy status goes out both as raw text in statusCode and as the CopySpecs
        // description in statusName. getStatusUpdatedDate reads the same status to choose its
        // date.
        item.setStatusName(com.lanvalix.fsc.destiny.entity.ejb3.CopySpecs.getCopyStatusAsString(copy.getCopyVO().getStatus()));
        item.setStatusUpdatedDate(getStatusUpdatedDate(copy));
        item.setTypeCode(bibTypeCode);
        item.setTypeName(bibTypeName);
        item.setUpdatedDate(copy.getCopyVO().getUpdated());
        item.setVolume(null);

        return item;

    }

    private Fine toFine(com.lanvalix.fsc.destiny.session.cataloging.ejb.data.FineILSVO fine)
    {
        com.lanvalix.fsc.destiny.entity.ejb3.FineVO fineVO = fine.getFineVO();

        // When the VO has no fine type ID, the fine type value stored on the VO is used as-is.
        // Otherwise the ID is converted through FineSpecs. The description is looked up only when
        // this yields a non-null id.
        Long fineTypeId = fineVO.getFineTypeID() == null ? fineVO.getFineType() : com.lanvalix.fsc.destiny.entity.ejb3.FineSpecs.getFineTypeFromFineTypeID(fineVO.getFineTypeID());

        String fineTypeDescription = fineTypeId == null ? null
            : com.lanvalix.fsc.destiny.entity.ejb3.FineSpecs.getFineTypeDescriptionFromFineTypeID(fineTypeId);

        Fine dataObject = new Fine();

        // Each date is copied into a new java.util.Date built from its millisecond value, so the
        // Fine never holds the VO's own date objects. A null date stays null.
        dataObject.setCreated(fineVO.getCreated() == null ? null : new Date(fineVO.getCreated().getTime()));
        dataObject.setDueDate(fineVO.getDue() == null ? null : new Date(fineVO.getDue().getTime()));
        dataObject.setReturnedDate(fineVO.getReturned() == null ? null : new Date(fineVO.getReturned().getTime()));
        dataObject.setBillId(fineVO.getFineID() == null ? null : fineVO.getFineID().toString());
        dataObject.setSiteId(fineVO.getSiteID() == null ? null : fineVO.getSiteID().toString());
        dataObject.setBorrowerId(fineVO.getPatronID() == null ? null : fineVO.getPatronID().toString());
        dataObject.setBibId(fineVO.getBibID() == null ? null : fineVO.getBibID().toString());
        dataObject.setFineCd(fineTypeId == null ? null : fineTypeId.toString());
        dataObject.setFineType(fineTypeDescription);
        dataObject.setFineDescription(fineVO.getNote());
        // The long amount is narrowed with intValue, so any amount above Integer.MAX_VALUE wraps
        // around instead of failing.
        dataObject.setAmount(Long.valueOf(fineVO.getAmount()).intValue());
        dataObject.setBibTitleOnly(fine.getTitle());
        // Credit id, message and message date are always null in the connector Fine.
        dataObject.setCreditId(null);

        dataObject.setMessage(null);
        dataObject.setMessageDate(null);

        dataObject.setCheckedOutDate(fine.getCheckedOut());
        dataObject.setRenewedDate(fine.getRenewed());

        return dataObject;
    }

    private Hold toHold(com.lanvalix.fsc.destiny.session.cataloging.ejb.data.HoldILSVO hold)
    {
        Hold dataObject = new Hold();
        com.lanvalix.fsc.destiny.entity.ejb3.HoldVO holdVO = hold.getHoldVO();

        dataObject.setHoldId(holdVO.getHoldID() == null ? null : holdVO.getHoldID().toString());
        dataObject.setBorrowerId(holdVO.getPatronID() == null ? null : holdVO.getPatronID().toString());
        dataObject.setBibId(holdVO.getBibID() == null ? null : holdVO.getBibID().toString());
        dataObject.setItemId(holdVO.getCopyID() == null ? null : holdVO.getCopyID().toString());
        dataObject.setPickupSiteId(holdVO.getSiteID() == null ? null : holdVO.getSiteID().toString());
        // The VO's long type and readiness fields are cast to int before the enum lookups. For
        // this mapping, readiness is the hold's status.
        dataObject.setDestinyHoldType(HoldType.find((int) holdVO.getType()));
        dataObject.setDestinyStatus(HoldStatus.find((int) holdVO.getIsReady()));
        // The librarian note is filled from the hold's declined note.
        dataObject.setLibrarianNote(holdVO.getDeclinedNote());
        // Placed and expiry dates are copied into new Date objects, as in toFine.
        dataObject.setPlacedDate(holdVO.getDatePlaced() == null ? null : new Date(holdVO.getDatePlaced().getTime()));
        dataObject.setExpiryDate(holdVO.getExpireDate() == null ? null : new Date(holdVO.getExpireDate().getTime()));
        dataObject.setBibTitleOnly(hold.getTitle());
        dataObject.setHoldPosition(hold.getHoldPosition());

        // Only a READY hold gets a pickup-by date, and that date is its expiry date. Other holds
        // leave it unset.
        if (dataObject.getDestinyStatus() == HoldStatus.READY) {
            dataObject.setPickupByDate(dataObject.getExpiryDate());
        }

        return dataObject;

    }

    private Account toAccount(String districtId, com.lanvalix.fsc.destiny.session.district.data.PatronReturn patron, boolean includeActivity) throws com.lanvalix.fsc.destiny.session.cataloging.ejb.DataTransferException
    {
        Account account = null;
        // A null patron gives a null account. The endpoints report that as SUCCESS_NO_RESULTS, and
        // no field filtering runs.
        if (patron != null) {
            String homeroom = null;
            com.lanvalix.fsc.destiny.session.district.data.PatronSiteReturn patronSite = null;
            // The first school flagged as preferred supplies the homeroom and the site used below
            // for barcode, site id, role, type, card expiry and permissions. The raw-list cast
            // adapts the untyped schools list.
            for (com.lanvalix.fsc.destiny.session.district.data.PatronSiteReturn psr : (List<PatronSiteReturn>) (List) patron.getSchools()) {
                if (psr.isPreferredSite()) {
                    homeroom = psr.getHomeroom();
                    patronSite = psr;
                    break;
                }
            }
            String barcode = null;

            // Read with System.getProperty on every call. UD1 to UD5 select the matching
            // user-defined field of the preferred site, and any other value, including the default
            // BARCODE, uses the patron barcode.
            String property = System.getProperty("BC_CONNECTOR_BARCODE_SOURCE", "BARCODE");

            if (property.equals("UD1")) {
                barcode = patronSite.getUserField1();
            } else if (property.equals("UD2")) {
                barcode = patronSite.getUserField2();
            } else if (property.equals("UD3")) {
                barcode = patronSite.getUserField3();
            } else if (property.equals("UD4")) {
                barcode = patronSite.getUserField4();
            } else if (property.equals("UD5")) {
                barcode = patronSite.getUserField5();
            } else {
                barcode = patronSite.getPatronBarcode();
            }

            // A null barcode becomes the empty string, so the equals comparison below and the
            // connector field never see null.
            if (barcode == null) {
                barcode = "";
            }

            account = new Account();

            // Both the account token and the account id are the patron id in decimal. The
            // token-taking endpoints later parse it back to int.
            account.setAccountToken(patron.getPatronId().toString());
            account.setAccountId(patron.getPatronId().toString());
            // The district id is always sent encrypted. getPatronAccountById expects that
            // encrypted form back and decrypts it.
            account.setDistrictId(encrypt(patron.getDistrictId()));
            account.setSiteId(String.valueOf(patronSite.getSiteId()));

            String prop = System.getProperty("BC_CONNECTOR_DESTINY_BARCODE_ENCRYPTION", "true");
            // new Boolean(String) is true only for "true", ignoring case. Any other property value
            // turns barcode encryption off.
            boolean encryptBarcode = new Boolean(prop).booleanValue();
            // The barcode is encrypted only when it is identical to the district id. This keeps
            // the district id from appearing in plain text through the barcode field, while other
            // barcodes are sent unchanged.
            if (encryptBarcode && barcode.equals(patron.getDistrictId())) {
                barcode = encrypt(patron.getDistrictId());
            }

            account.setBarcode(barcode);
            account.setInstructing(patronSite.isTeacher());
            account.setAccountRole(patronSite.getPatronRole());
            account.setAccountType(patronSite.getPatronType());
            account.setFirstName(patron.getFirstName());
            account.setLastName(patron.getLastName());
            account.setBirthDate(patron.getBirthDate());
            account.setCardExpirationDate(patronSite.getCardExpires());

            account.setGender(Gender.find(patron.getGender()));

            account.setEmail1(patron.getEmail1());
            account.setEmail2(patron.getEmail2());

            account.setHomeroom(homeroom);
            account.setLanguage(DEFAULT_USER_LANGUAGE);

            account.setUserName(patron.getUserName());
            account.setPassword(patron.getPassword());
            account.setPasswordExpired(patron.isPasswordExpired());
            account.setAcceptableUsePolicyOnFile(patronSite.isAcceptableUsePolicyOnFile());
            account.setPlaceOwnHolds(patronSite.isPlaceOwnHolds());
            account.setPlaceOwnReserves(patronSite.isPlaceOwnReserves());
            account.setRemoveOwnHolds(patronSite.isRemoveOwnHolds());
            account.setRenewOwnItems(patronSite.isRenewOwnItems());

            // With includeActivity, checkouts, fines and holds are fetched using the same
            // districtId key the caller resolved. Each list is converted through toItem, toFine or
            // toHold.
            if (includeActivity) {
                DataTransferBiblioCommonsFacade bibliocommons = EJBFactory.lookup(DataTransferBiblioCommonsFacadeBean.class);

                List<CopyILSVO> coList = bibliocommons.getCheckouts(districtId, patron.getPatronId().intValue());

                List<Item> checkouts = new ArrayList<Item>();

                for (CopyILSVO copy : coList) {

                    checkouts.add(toItem(copy));
                }

                account.setCheckouts(checkouts);

                List<FineILSVO> fineList = bibliocommons.getFines(districtId, patron.getPatronId().intValue());

                List<Fine> fines = new ArrayList<Fine>();

                for (FineILSVO fine : fineList) {

                    fines.add(toFine(fine));
                }

                account.setFines(fines);

                List<HoldILSVO> holdsArray = bibliocommons.getHolds(districtId, patron.getPatronId().intValue());

                List<Hold> holds = new ArrayList<Hold>();

                for (HoldILSVO iLSVO : holdsArray) {

                    // Each hold overwrites both counters, so the account ends up with the counts
                    // carried by the last hold in the list. With no holds these fields are never
                    // set.
                    account.setRemainingFreeHolds(iLSVO.getHoldsAllowedForPatron() - iLSVO.getTotalHoldsForPatron());
                    account.setFreeHoldRequests(iLSVO.getTotalHoldsForPatron());

                    holds.add(toHold(iLSVO));
                }

                account.setHolds(holds);
            }

        }

        // Check for any fields to be filtered out
        String filteredFields = System.getProperty("BC_CONNECTOR_FILTERED_PATRON_FIELDS", "");
        // Filtering runs last, so it can also null out the activity lists when their property
        // names are listed.
        if (account != null && !StringHelper.isEmptyOrWhitespace(filteredFields)) {
            account = filterAccount(account, filteredFields);
        }
        return account;
    }

    private Account filterAccount(Account account, String filteredFields)
    {
        // Takes a comma-separated list of Account property names. Each name is trimmed and gets an
        // upper-case first letter, so " email1" becomes getEmail1 and setEmail1.
        String[] fields = filteredFields.split(",");
        for (String field : fields) {
            field = field.trim();
            // Setters and Getters must be present in the Account object
            String getter = "get" + StringHelper.makeUpperCaseFirstCharacter(field);
            String setter = "set" + StringHelper.makeUpperCaseFirstCharacter(field);
            try {
                Object oldValue = ReflectionHelper.callMethod(account, getter, new Object[0]);

                // A Timestamp value is turned into a plain java.util.Date, so the setter lookup
                // below, which uses the value's runtime class as the parameter type, asks for a
                // Date parameter.
                if (oldValue instanceof java.sql.Timestamp) {
                    Long time = new Long(((java.sql.Timestamp) oldValue).getTime());
                    oldValue = new java.util.Date(time.longValue());
                }
                // Calls the setter with null, cast to the value's runtime class, looking the
                // setter up by that same class.
                ReflectionHelper.callMethod(account, setter, new Class[] { oldValue.getClass() }, new Object[] { oldValue.getClass().cast(null) });
            }
            catch (IllegalArgumentException e) {
                log.error("filterAccount argument type 'null' not supported for " + field);
            }
            catch (NoSuchMethodException e) {
                log.error("No such method found: " + field);
            }
            catch (Exception e) {
                log.error("Could not filter " + field, e);
            }
        }
        return account;
    }

    /* methods implementing DataConnectorInterface */

    @Override
    public DataConnectorResult getLibrarySites(String bcAccountId)
    {
        // Every endpoint follows this pattern: the HTTPS check outside the try, then verifyRequest
        // with the method name and the exact arguments, then a facade call. Failures caught in the
        // try become a status plus messages on the returned result.
        requireSecureConnection();

        DataConnectorResult result = new DataConnectorResult();

        try {

            verifyRequest("getLibrarySites", bcAccountId);

            // Uses the district facade rather than the cataloging one. bcAccountId is passed
            // through nullableKey only after the signature has been checked against its raw text.
            DataTransferFacade district = EJBFactory.lookup(DataTransferFacadeBean.class);

            Member results = district.getMemberAndSchools(nullableKey(bcAccountId));

            List<Library> sites = new ArrayList<Library>();

            // Each member school becomes a Library. allowCircsAcrossDistrict is always true, and
            // the site id is narrowed to int.
            for (MemberSchool memberSchool : (List<MemberSchool>) (List) results.getSchools()) {

                Library site = new Library();

                site.setGroupName(memberSchool.getSiteType());
                site.setName(memberSchool.getSiteName());
                site.setShortName(memberSchool.getSiteShortName());
                site.setSiteId(memberSchool.getSiteId().intValue());
                site.setAllowCircsAcrossDistrict(true);
                site.setSupportCurrent(memberSchool.isLibrarySupportCurrent());
                site.setSupportExpires(memberSchool.getLibrarySupportExpires());

                sites.add(site);
            }

            result.setPayloadCollection(sites);

        } catch ( com.lanvalix.fsc.destiny.util.BaseException bc) {

            log.error("getLibrarySites", bc);

            // This endpoint always reports plain ERROR and does not map the facade's error code.
            result.setStatus(DataConnectorStatus.ERROR);

            result.addMessage("Error retrieving list of members");
            result.addMessage(bc.getMessage());
        }

        return result;
    }

    /**
     * Unlike most endpoints, this one catches every Exception, so runtime failures inside
     * toAccount also come back as an ERROR result, with the barcode in the message.
     */
    @Override
    public DataConnectorResult getPatronAccountByBarcode(String bcAccountId, final String barcode, boolean includeActivity) throws WebServiceException
    {

        requireSecureConnection();

        DataConnectorResult result = new DataConnectorResult();

        DataTransferBiblioCommonsFacade bibliocommons = EJBFactory.lookup(DataTransferBiblioCommonsFacadeBean.class);

        try {
            // includeActivity is signed as "true" or "false". The signature covers the raw
            // bcAccountId text, and the null conversion comes only afterwards.
            verifyRequest("getPatronAccountByBarcode", bcAccountId, barcode, includeActivity);

            bcAccountId = nullableKey(bcAccountId);

            Account account = toAccount(bcAccountId, bibliocommons.getPatronByBarcode(bcAccountId, barcode), includeActivity);

            result.setPayload(account);

            // No patron for the barcode leaves a null payload with SUCCESS_NO_RESULTS instead of
            // an error.
            if (account == null) {
                result.setStatus(DataConnectorStatus.SUCCESS_NO_RESULTS);
            }

        } catch (Exception e) {

            log.error("getPatronByBarcode = " + barcode, e);
            result.setStatus(DataConnectorStatus.ERROR);
            result.addMessage("Unable to return information for patron barcode \'" + barcode + "\'");
        }

        return result;
    }

    /**
     * patronId is the encrypted district id that toAccount puts in Account.districtId. It is
     * decrypted before lookup, and a decryption failure lands in the catch as an ERROR result.
     */
    @Override
    public DataConnectorResult getPatronAccountById(String bcAccountId, final String patronId, boolean includeActivity)
    {
        requireSecureConnection();

        DataConnectorResult result = new DataConnectorResult();

        DataTransferBiblioCommonsFacade bibliocommons = EJBFactory.lookup(DataTransferBiblioCommonsFacadeBean.class);
        try {
            verifyRequest("getPatronAccountById", bcAccountId, patronId, includeActivity);

            bcAccountId = nullableKey(bcAccountId);

            Account account = toAccount(bcAccountId, bibliocommons.getPatronByDistrictId(bcAccountId, decrypt(patronId)), includeActivity);

            result.setPayload(account);

            if (account == null) {
                result.setStatus(DataConnectorStatus.SUCCESS_NO_RESULTS);
            }

        } catch (Exception e) {
            // The catch logs only the patron id, not the exception, and reports plain ERROR for
            // every kind of failure.
            log.error("getPatronById = " + patronId + " not found");
            result.setStatus(DataConnectorStatus.ERROR);
            result.addMessage("Unable to return information for patron id \'" + patronId + "\'");
        }
        return result;
    }

    @Override
    public DataConnectorResult getPatronHash(String bcAccountId, String accountToken)
    {
        requireSecureConnection();

        DataConnectorResult result = new DataConnectorResult();

        DataTransferBiblioCommonsFacade bibliocommons = EJBFactory.lookup(DataTransferBiblioCommonsFacadeBean.class);
        try {
            // accountToken goes to the facade as sent: it is neither integer-parsed nor converted
            // from "null". bcAccountId is used only for signature verification.
            verifyRequest("getPatronHash", bcAccountId, accountToken);

            result.setPayload(bibliocommons.getPatronPasswordHash(accountToken));

        } catch (com.lanvalix.fsc.destiny.util.BaseException e) {
            log.error("getPatronHash = " + accountToken, e);

            // A DataTransferException gets its code mapped through toConnectorStatus. Any other
            // BaseException, such as a signature or time-window failure, becomes ERROR.
            result.setStatus( e instanceof com.lanvalix.fsc.destiny.session.cataloging.ejb.DataTransferException ?
                    toConnectorStatus(((com.lanvalix.fsc.destiny.session.cataloging.ejb.DataTransferException) e).getErrorCode()) :
                        DataConnectorStatus.ERROR);

            result.addMessage("Unable to return patron hash");
            result.addMessage(e.getMessage());
        }
        return result;
    }

    @Override
    public DataConnectorResult setPatronEmail(String bcAccountId, final String accountToken, final String text, final com.lanvalix.fsc.destiny.bcconnector.enums.EmailType type)
    {
        requireSecureConnection();

        DataConnectorResult result = new DataConnectorResult();

        // The token is parsed before verification, so an unparsable token returns ERROR without
        // checking the signature or calling the facade.
        int patronId = MiscHelper.toInt(nullableAccountToken(accountToken), Integer.MIN_VALUE);

        if (patronId != Integer.MIN_VALUE) {
            try {
                verifyRequest("setPatronEmail", bcAccountId, accountToken, text, type);

                DataTransferBiblioCommonsFacade bibliocommons = EJBFactory.lookup(DataTransferBiblioCommonsFacadeBean.class);

                // Only EmailType.PRIMARY sets the primary flag. Any other type, including null,
                // updates the secondary address. The signature covered the type's enum name.
                bibliocommons.setPatronEmail(nullableKey(bcAccountId), patronId, text, com.lanvalix.fsc.destiny.bcconnector.enums.EmailType.PRIMARY.equals(type));
            } catch (com.lanvalix.fsc.destiny.util.BaseException e) {

                log.error("setPatronEmail error", e);

                result.setStatus( e instanceof com.lanvalix.fsc.destiny.session.cataloging.ejb.DataTransferException ?
                        toConnectorStatus(((com.lanvalix.fsc.destiny.session.cataloging.ejb.DataTransferException) e).getErrorCode()) :
                            DataConnectorStatus.ERROR);

                result.addMessage("Error setting email");
                result.addMessage(e.getMessage());
            }
        } else {
            log.error("setPatronEmail - invalid account token: " + accountToken);
            result.setStatus(DataConnectorStatus.ERROR);
            result.addMessage("Error setting email");
        }
        return result;
    }

    @Override
    public DataConnectorResult setPatronPassword(String bcAccountId, final String patronId, final String text, final String hash)
    {
        requireSecureConnection();

        DataConnectorResult result = new DataConnectorResult();

        // Same token rule as setPatronEmail. The text and hash are signed and handed to the facade
        // exactly as received.
        int intPatronId = MiscHelper.toInt(nullableAccountToken(patronId), Integer.MIN_VALUE);

        if (intPatronId != Integer.MIN_VALUE) {
            try {
                verifyRequest("setPatronPassword", bcAccountId, patronId, text, hash);

                DataTransferBiblioCommonsFacade bibliocommons = EJBFactory.lookup(DataTransferBiblioCommonsFacadeBean.class);

                bibliocommons.setPatronPassword(nullableKey(bcAccountId), intPatronId, text, hash);

            } catch (com.lanvalix.fsc.destiny.util.BaseException e) {
                log.error("setPatronPassword error", e);

                result.setStatus( e instanceof com.lanvalix.fsc.destiny.session.cataloging.ejb.DataTransferException ?
                        toConnectorStatus(((com.lanvalix.fsc.destiny.session.cataloging.ejb.DataTransferException) e).getErrorCode()) :
                            DataConnectorStatus.ERROR);

                result.addMessage("Error setting password");
                result.addMessage(e.getMessage());
            }
        } else {

            log.error("setPatronPassword - invalid account token: " + patronId);

            result.setStatus(DataConnectorStatus.ERROR);
            result.addMessage("Error setting password");
        }
        return result;
    }

    @Override
    public DataConnectorResult getPatronMessages(String bcAccountId, final String accountToken)
    {
        requireSecureConnection();

        DataConnectorResult result = new DataConnectorResult();

        // An unparsable token adds only a message on the branch below and leaves the status as a
        // new DataConnectorResult starts out. Several endpoints that follow share this behavior.
        int patronId = MiscHelper.toInt(nullableAccountToken(accountToken), Integer.MIN_VALUE);

        if (patronId != Integer.MIN_VALUE) {
            try {
                verifyRequest("setPatronMessages", bcAccountId, accountToken);

                DataTransferBiblioCommonsFacade bibliocommons = EJBFactory.lookup(DataTransferBiblioCommonsFacadeBean.class);

                bibliocommons.getPatronMessages(nullableKey(bcAccountId), patronId);

                result.setPayloadCollection(new ArrayList<String>());

            } catch (com.lanvalix.fsc.destiny.util.BaseException e) {
                log.error("getPatronMessages error", e);

                result.setStatus( e instanceof com.lanvalix.fsc.destiny.session.cataloging.ejb.DataTransferException ?
                        toConnectorStatus(((com.lanvalix.fsc.destiny.session.cataloging.ejb.DataTransferException) e).getErrorCode()) :
                            DataConnectorStatus.ERROR);

                result.addMessage("Error retrieving patron messages");
                result.addMessage(e.getMessage());
            }
        } else {
            log.error("getPatronMessages - invalid account token: " + accountToken);

            result.addMessage("Error retrieving patron messages");
        }

        return result;
    }

    @Override
    public DataConnectorResult getSavedBibs(String bcAccountId, final String accountToken)
    {
        requireSecureConnection();

        DataConnectorResult result = new DataConnectorResult();

        int patronId = MiscHelper.toInt(nullableAccountToken(accountToken), Integer.MIN_VALUE);

        if (patronId != Integer.MIN_VALUE) {
            try {
                verifyRequest("getSavedBibs", bcAccountId, accountToken);

                DataTransferBiblioCommonsFacade bibliocommons = EJBFactory.lookup(DataTransferBiblioCommonsFacadeBean.class);

                List<com.lanvalix.fsc.destiny.session.cataloging.ejb.data.MyListILSVO> vos = bibliocommons.getMyListLibraryMaterials(nullableKey(bcAccountId),
                        patronId);

                // Each saved list keeps its name and description, and its titles are copied into
                // MyListTitle objects. The raw-list cast adapts the untyped titles list.
                List<MyList> lists = new ArrayList<MyList>(vos.size());
                for (com.lanvalix.fsc.destiny.session.cataloging.ejb.data.MyListILSVO mlvo : vos) {
                    MyList list = new MyList();

                    list.setName(mlvo.getName());
                    list.setDescription(mlvo.getDescription());

                    List<MyListTitle> titles = new ArrayList<MyListTitle>();

                    for (com.lanvalix.fsc.destiny.session.cataloging.ejb.data.MyListTitleILSVO mtvo : (List<MyListTitleILSVO>) (List) mlvo.getTitles()) {
                        MyListTitle title = new MyListTitle();
                        // The bib id is turned into text with String.valueOf, matching the string
                        // bib ids in the other connector objects.
                        title.setBibId(String.valueOf(mtvo.getBibId()));
                        title.setTitle(mtvo.getTitle());
                        title.setAuthor(mtvo.getAuthor());

                        titles.add(title);
                    }

                    list.setTitles(titles);

                    lists.add(list);
                }

                result.setPayloadCollection(lists);

            } catch (com.lanvalix.fsc.destiny.util.BaseException e) {
                log.error("getSavedBibs error", e);

                result.setStatus( e instanceof com.lanvalix.fsc.destiny.session.cataloging.ejb.DataTransferException ?
                        toConnectorStatus(((com.lanvalix.fsc.destiny.session.cataloging.ejb.DataTransferException) e).getErrorCode()) :
                            DataConnectorStatus.ERROR);

                result.addMessage("Error retrieving book list items");
                result.addMessage(e.getMessage());
            }
        } else {
            log.error("getSavedBibs - invalid account token: " + accountToken);

            result.addMessage("Error retrieving book list items");
        }

        return result;
    }

    @Override
    public DataConnectorResult getCheckouts(String bcAccountId, String accountToken)
    {
        requireSecureConnection();

        DataConnectorResult result = new DataConnectorResult();

        int patronId = MiscHelper.toInt(nullableAccountToken(accountToken), Integer.MIN_VALUE);

        if (patronId != Integer.MIN_VALUE) {
            try {
                verifyRequest("getCheckouts", bcAccountId, accountToken);

                DataTransferBiblioCommonsFacade bibliocommons = EJBFactory.lookup(DataTransferBiblioCommonsFacadeBean.class);

                List<com.lanvalix.fsc.destiny.session.cataloging.ejb.data.CopyILSVO> existing = bibliocommons.getCheckouts(nullableKey(bcAccountId), patronId);

                List<Item> items = new ArrayList<Item>(existing.size());

                // Null entries in the facade's list are skipped without a warning. getCopies, by
                // contrast, flags them as incomplete results.
                for (int i = 0; i < existing.size(); ++i) {

                    com.lanvalix.fsc.destiny.session.cataloging.ejb.data.CopyILSVO checkout = existing.get(i);

                    if (checkout != null) {

                        items.add(toItem(checkout));
                    }
                }

                result.setPayloadCollection(items);

            } catch (com.lanvalix.fsc.destiny.util.BaseException e) {
                log.error("getCheckouts error", e);

                result.setStatus( e instanceof com.lanvalix.fsc.destiny.session.cataloging.ejb.DataTransferException ?
                        toConnectorStatus(((com.lanvalix.fsc.destiny.session.cataloging.ejb.DataTransferException) e).getErrorCode()) :
                            DataConnectorStatus.ERROR);

                result.addMessage("Error retrieving checkouts");
                result.addMessage(e.getMessage());
            }
        } else {
            log.error("getCheckouts - invalid account token: " + accountToken);

            result.addMessage("Error retrieving checkouts");
        }

        return result;
    }

    @Override
    public DataConnectorResult renewItems(String bcAccountId, final String accountToken, int[] itemIds)
    {
        requireSecureConnection();

        DataConnectorResult result = new DataConnectorResult();

        int patronId = MiscHelper.toInt(nullableAccountToken(accountToken), Integer.MIN_VALUE);

        if (patronId != Integer.MIN_VALUE) {
            try {
                // The item id array is a signed parameter. The facade returns one
                // DataConnectorResult per item as the payload, so the outer status reports only
                // failures of the call itself.
                verifyRequest("renewItems", bcAccountId, accountToken, itemIds);

                DataTransferBiblioCommonsFacade bibliocommons = EJBFactory.lookup(DataTransferBiblioCommonsFacadeBean.class);

                List<DataConnectorResult> statuses = bibliocommons.renewItems(nullableKey(bcAccountId), patronId, itemIds);

                result.setPayloadCollection(statuses);

            } catch (com.lanvalix.fsc.destiny.util.BaseException e) {
                log.error("renewItems error", e);

                result.setStatus( e instanceof com.lanvalix.fsc.destiny.session.cataloging.ejb.DataTransferException ?
                        toConnectorStatus(((com.lanvalix.fsc.destiny.session.cataloging.ejb.DataTransferException) e).getErrorCode()) :
                            DataConnectorStatus.ERROR);

                result.addMessage("Error renewing items");
                result.addMessage(e.getMessage());
            }
        } else {
            log.error("renewItems - invalid account token: " + accountToken);

            result.addMessage("Error renewing items");
        }

        return result;
    }

    @Override
    public DataConnectorResult getReturnedItems(String bcAccountId, String accountToken)
    {
        requireSecureConnection();

        DataConnectorResult result = new DataConnectorResult();

        int patronId = MiscHelper.toInt(nullableAccountToken(accountToken), Integer.MIN_VALUE);

        if (patronId != Integer.MIN_VALUE) {
            try {

                verifyRequest("getReturnedItems", bcAccountId, accountToken);

                DataTransferBiblioCommonsFacade bibliocommons = EJBFactory.lookup(DataTransferBiblioCommonsFacadeBean.class);

                // Converted exactly like getCheckouts, through toItem, with nulls skipped.
                List<com.lanvalix.fsc.destiny.session.cataloging.ejb.data.CopyILSVO> existing = bibliocommons.getReturnedItems(nullableKey(bcAccountId), patronId);

                List<Item> items = new ArrayList<Item>(existing.size());

                for (int i = 0; i < existing.size(); ++i) {

                    com.lanvalix.fsc.destiny.session.cataloging.ejb.data.CopyILSVO checkout = existing.get(i);

                    if (checkout != null) {

                        items.add(toItem(checkout));
                    }
                }

                result.setPayloadCollection(items);

            } catch (com.lanvalix.fsc.destiny.util.BaseException e) {
                log.error("getReturnedItems error", e);

                result.setStatus( e instanceof com.lanvalix.fsc.destiny.session.cataloging.ejb.DataTransferException ?
                        toConnectorStatus(((com.lanvalix.fsc.destiny.session.cataloging.ejb.DataTransferException) e).getErrorCode()) :
                            DataConnectorStatus.ERROR);

                result.addMessage("Error retrieving returned items");
                result.addMessage(e.getMessage());
            }
        } else {
            log.error("getReturnedItems - invalid account token: " + accountToken);

            result.addMessage("Error retrieving returned items");
        }

        return result;
    }

    @Override
    public DataConnectorResult getFines(String bcAccountId, final String accountToken)
    {
        requireSecureConnection();

        DataConnectorResult result = new DataConnectorResult();

        int patronId = MiscHelper.toInt(nullableAccountToken(accountToken), Integer.MIN_VALUE);

        if (patronId != Integer.MIN_VALUE) {
            try {
                verifyRequest("getFines", bcAccountId, accountToken);

                DataTransferBiblioCommonsFacade bibliocommons = EJBFactory.lookup(DataTransferBiblioCommonsFacadeBean.class);

                // Each non-null FineILSVO goes through toFine. The amount narrowing described
                // there applies to every entry.
                List<FineILSVO> existing = bibliocommons.getFines(nullableKey(bcAccountId), patronId);

                List<Fine> fines = new ArrayList<Fine>(existing.size());

                for (int i = 0; i < existing.size(); ++i) {

                    com.lanvalix.fsc.destiny.session.cataloging.ejb.data.FineILSVO fine = existing.get(i);

                    if (fine != null) {

                        fines.add(toFine(fine));
                    }
                }

                result.setPayloadCollection(fines);

            } catch (com.lanvalix.fsc.destiny.util.BaseException e) {

                log.error("getFines error", e);

                result.setStatus( e instanceof com.lanvalix.fsc.destiny.session.cataloging.ejb.DataTransferException ?
                        toConnectorStatus(((com.lanvalix.fsc.destiny.session.cataloging.ejb.DataTransferException) e).getErrorCode()) :
                            DataConnectorStatus.ERROR);

                result.addMessage("Error retrieving fines");
                result.addMessage(e.getMessage());
            }
        } else {
            log.error("getFines - invalid account token: " + accountToken);

            result.addMessage("Error retrieving fines");
        }

        return result;
    }

    @Override
    public DataConnectorResult getHolds(String bcAccountId, final String accountToken)
    {
        requireSecureConnection();

        DataConnectorResult result = new DataConnectorResult();

        int patronId = MiscHelper.toInt(nullableAccountToken(accountToken), Integer.MIN_VALUE);

        if (patronId != Integer.MIN_VALUE) {
            try {

                verifyRequest("getHolds", bcAccountId, accountToken);

                DataTransferBiblioCommonsFacade bibliocommons = EJBFactory.lookup(DataTransferBiblioCommonsFacadeBean.class);

                // Each non-null HoldILSVO goes through toHold, so only READY holds carry a
                // pickup-by date.
                List<HoldILSVO> existing = bibliocommons.getHolds(nullableKey(bcAccountId), patronId);

                List<Hold> holds = new ArrayList<Hold>(existing.size());

                for (int i = 0; i < existing.size(); ++i) {

                    com.lanvalix.fsc.destiny.session.cataloging.ejb.data.HoldILSVO fine = existing.get(i);

                    if (fine != null) {

                        holds.add(toHold(fine));
                    }
                }

                result.setPayloadCollection(holds);

            } catch (com.lanvalix.fsc.destiny.util.BaseException e) {

                log.error("getHolds error", e);

                result.setStatus( e instanceof com.lanvalix.fsc.destiny.session.cataloging.ejb.DataTransferException ?
                        toConnectorStatus(((com.lanvalix.fsc.destiny.session.cataloging.ejb.DataTransferException) e).getErrorCode()) :
                            DataConnectorStatus.ERROR);

                result.addMessage("Error retrieving holds");
                result.addMessage(e.getMessage());
            }
        } else {
            log.error("getHolds - invalid account token: " + accountToken);

            result.addMessage("Error retrieving holds");
        }

        return result;
    }

    @Override
    public DataConnectorResult placeTitleHold(String bcAccountId, final String accountToken, int bibId)
    {
        requireSecureConnection();

        DataConnectorResult result = new DataConnectorResult();

        int patronId = MiscHelper.toInt(nullableAccountToken(accountToken), Integer.MIN_VALUE);

        if (patronId != Integer.MIN_VALUE) {
            try {

                // bibId is boxed to Integer, so it is signed as its decimal text through toString.
                verifyRequest("placeTitleHold", bcAccountId, accountToken, new Integer(bibId));

                DataTransferBiblioCommonsFacade bibliocommons = EJBFactory.lookup(DataTransferBiblioCommonsFacadeBean.class);

                DataTransferBiblioCommonsHoldData checkout = bibliocommons.placeTitleHold(nullableKey(bcAccountId), patronId, bibId);

                result.setMessages(checkout.getMessages());
                result.setStatus(checkout.isSuccess() ? DataConnectorStatus.SUCCESS : DataConnectorStatus.WARNING);

                // A successful placement that returns a hold VO yields a one-element Hold payload
                // with SUCCESS. Failure, or success without a VO, yields WARNING. Either way the
                // result carries the facade's messages.
                if (checkout.isSuccess() && checkout.getHoldVO() != null) {

                    List<Hold> hold = new ArrayList<Hold>();

                    hold.add(toHold(checkout.getHoldVO()));

                    result.setPayloadCollection(hold);

                    result.setStatus(DataConnectorStatus.SUCCESS);

                } else {

                    result.setStatus(DataConnectorStatus.WARNING);
                }

            } catch (com.lanvalix.fsc.destiny.util.BaseException e) {

                log.error("cancelHolds error", e);

                result.setStatus( e instanceof com.lanvalix.fsc.destiny.session.cataloging.ejb.DataTransferException ?
                        toConnectorStatus(((com.lanvalix.fsc.destiny.session.cataloging.ejb.DataTransferException) e).getErrorCode()) :
                            DataConnectorStatus.ERROR);

                result.addMessage("Error canceling holds");
                result.addMessage(e.getMessage());
            }
        } else {

            log.error("cancelHolds - invalid account token: " + accountToken);

            result.addMessage("Error canceling holds");
        }

        return result;
    }

    @Override
    public DataConnectorResult cancelHolds(String bcAccountId, final String accountToken, int[] holdIds)
    {
        requireSecureConnection();

        DataConnectorResult result = new DataConnectorResult();

        int patronId = MiscHelper.toInt(nullableAccountToken(accountToken), Integer.MIN_VALUE);

        if (patronId != Integer.MIN_VALUE) {
            try {

                verifyRequest("cancelHolds", bcAccountId, accountToken, holdIds);

                DataTransferBiblioCommonsFacade bibliocommons = EJBFactory.lookup(DataTransferBiblioCommonsFacadeBean.class);

                // As with renewItems, per-hold outcomes are carried in the payload list rather
                // than in the outer status.
                List<DataConnectorResult> statuses = bibliocommons.cancelHolds(nullableKey(bcAccountId), patronId, holdIds);

                result.setPayloadCollection(statuses);

            } catch (com.lanvalix.fsc.destiny.util.BaseException e) {

                log.error("cancelHolds error", e);

                result.setStatus( e instanceof com.lanvalix.fsc.destiny.session.cataloging.ejb.DataTransferException ?
                        toConnectorStatus(((com.lanvalix.fsc.destiny.session.cataloging.ejb.DataTransferException) e).getErrorCode()) :
                            DataConnectorStatus.ERROR);

                result.addMessage("Error canceling holds");
                result.addMessage(e.getMessage());
            }
        } else {

            log.error("cancelHolds - invalid account token: " + accountToken);

            result.addMessage("Error canceling holds");
        }

        return result;
    }

    @Override
    public DataConnectorResult setHoldsExpiration(String bcAccountId, final String accountToken, int[] holdIds, final Date date)
    {
        requireSecureConnection();

        DataConnectorResult result = new DataConnectorResult();

        int patronId = MiscHelper.toInt(nullableAccountToken(accountToken), Integer.MIN_VALUE);

        if (patronId != Integer.MIN_VALUE) {
            try {
                // The expiration date is signed as its epoch milliseconds, and the same Date
                // object is passed on to the facade.
                verifyRequest("setHoldsExpiration", bcAccountId, accountToken, holdIds, date);

                DataTransferBiblioCommonsFacade bibliocommons = EJBFactory.lookup(DataTransferBiblioCommonsFacadeBean.class);

                List<DataConnectorResult> statuses = bibliocommons.setHoldsExpiration(nullableKey(bcAccountId), patronId, holdIds, date);

                result.setPayloadCollection(statuses);

            } catch (com.lanvalix.fsc.destiny.util.BaseException e) {

                log.error("setHoldsExpiration error", e);

                result.setStatus( e instanceof com.lanvalix.fsc.destiny.session.cataloging.ejb.DataTransferException ?
                        toConnectorStatus(((com.lanvalix.fsc.destiny.session.cataloging.ejb.DataTransferException) e).getErrorCode()) :
                            DataConnectorStatus.ERROR);

                result.addMessage("Error setting expiration date on holds");
                result.addMessage(e.getMessage());
            }
        } else {

            log.error("setHoldsExpirationDate - invalid account token: " + accountToken);

            result.addMessage("Error setting expiration date on holds");
        }
        return result;
    }

    @Override
    public DataConnectorResult getAuthIdMax(String bcAccountId)
    {
        requireSecureConnection();

        DataConnectorResult result = new DataConnectorResult();

        try {
            verifyRequest("getAuthIdMax", bcAccountId);

            DataTransferBiblioCommonsFacade bibliocommons = EJBFactory.lookup(DataTransferBiblioCommonsFacadeBean.class);

            // The facade's maximum id is the whole payload.
            result.setPayload(bibliocommons.getAuthIdMax(nullableKey(bcAccountId)));

        } catch (com.lanvalix.fsc.destiny.util.BaseException e) {
            log.error("getMaxAuthId error", e);

            result.setStatus( e instanceof com.lanvalix.fsc.destiny.session.cataloging.ejb.DataTransferException ?
                    toConnectorStatus(((com.lanvalix.fsc.destiny.session.cataloging.ejb.DataTransferException) e).getErrorCode()) :
                        DataConnectorStatus.ERROR);

            result.addMessage("Error retrieving largest authid");
            result.addMessage(e.getMessage());
        }

        return result;
    }

    @Override
    public DataConnectorResult getAuthIds(String bcAccountId)
    {
        requireSecureConnection();

        DataConnectorResult result = new DataConnectorResult();

        try {
            verifyRequest("getAuthIds", bcAccountId);

            DataTransferBiblioCommonsFacade bibliocommons = EJBFactory.lookup(DataTransferBiblioCommonsFacadeBean.class);

            int[] authIds = bibliocommons.getAuthIds(nullableKey(bcAccountId));

            // The id array is packed with DataObject.marshalIntArray before it becomes the
            // payload. The other id-list endpoints do the same.
            result.setPayload(DataObject.marshalIntArray(authIds));

        } catch (com.lanvalix.fsc.destiny.util.BaseException e) {
            log.error("getAuthIds error", e);

            result.setStatus( e instanceof com.lanvalix.fsc.destiny.session.cataloging.ejb.DataTransferException ?
                    toConnectorStatus(((com.lanvalix.fsc.destiny.session.cataloging.ejb.DataTransferException) e).getErrorCode()) :
                        DataConnectorStatus.ERROR);

            result.addMessage("Error retrieving list of authids");
            result.addMessage(e.getMessage());
        }

        return result;
    }

    @Override
    public DataConnectorResult getAuthIdsByRange(String bcAccountId, int fromId, int toId)
    {
        requireSecureConnection();

        DataConnectorResult result = new DataConnectorResult();

        try {
            // The range bounds are signed as decimal text, which is how the caller must write them
            // in its message.
            verifyRequest("getAuthIdsByRange", bcAccountId, String.valueOf(fromId), String.valueOf(toId));

            DataTransferBiblioCommonsFacade bibliocommons = EJBFactory.lookup(DataTransferBiblioCommonsFacadeBean.class);

            int[] authIds = bibliocommons.getAuthIdsByRange(nullableKey(bcAccountId), fromId, toId);

            result.setPayload(DataObject.marshalIntArray(authIds));

        } catch (com.lanvalix.fsc.destiny.util.BaseException e) {
            log.error("getAuthIdsByRange error", e);

            result.setStatus( e instanceof com.lanvalix.fsc.destiny.session.cataloging.ejb.DataTransferException ?
                    toConnectorStatus(((com.lanvalix.fsc.destiny.session.cataloging.ejb.DataTransferException) e).getErrorCode()) :
                        DataConnectorStatus.ERROR);

            result.addMessage("Error retrieving list of authids by range");
            result.addMessage(e.getMessage());
        }

        return result;
    }

    @Override
    public DataConnectorResult getAuthIdsUpdated(String bcAccountId, final Date date)
    {
        requireSecureConnection();

        DataConnectorResult result = new DataConnectorResult();

        try {
            // The date is signed as epoch milliseconds. Only ids the facade reports as updated
            // relative to it are returned.
            verifyRequest("getAuthIdsUpdated", bcAccountId, date);

            DataTransferBiblioCommonsFacade bibliocommons = EJBFactory.lookup(DataTransferBiblioCommonsFacadeBean.class);

            int[] authIds = bibliocommons.getAuthIdsUpdated(nullableKey(bcAccountId), date);

            result.setPayload(DataObject.marshalIntArray(authIds));

        } catch (com.lanvalix.fsc.destiny.util.BaseException e) {
            log.error("getAuthIdsUpdated error", e);

            result.setStatus( e instanceof com.lanvalix.fsc.destiny.session.cataloging.ejb.DataTransferException ?
                    toConnectorStatus(((com.lanvalix.fsc.destiny.session.cataloging.ejb.DataTransferException) e).getErrorCode()) :
                        DataConnectorStatus.ERROR);

            result.addMessage("Error retrieving list of updated authids");
            result.addMessage(e.getMessage());
        }

        return result;
    }

    @Override
    public DataConnectorResult getAuths(String bcAccountId, final int[] authIds)
    {
        requireSecureConnection();

        DataConnectorResult result = new DataConnectorResult();

        // Captured once before the loop, so every authority in one response carries the same
        // lastUpdate, the time of this request, instead of a stored update time.
        Date now = new Date();

        try {
            verifyRequest("getAuths", bcAccountId, authIds);

            DataTransferBiblioCommonsFacade bibliocommons = EJBFactory.lookup(DataTransferBiblioCommonsFacadeBean.class);

            List<AuthorityMasterVO> existing = bibliocommons.getAuthBibs(nullableKey(bcAccountId), authIds);

            List<MARCAuthority> auths = new ArrayList<MARCAuthority>(existing.size());

            for (int i = 0; i < existing.size(); ++i) {

                AuthorityMasterVO authbib = existing.get(i);

                if (authbib != null) {

                    AuthorityMarc marc = authbib.getMARCData();

                    MARCAuthority auth = new MARCAuthority();

                    auth.setAuthId(authbib.getAuthorityID().intValue());
                    auth.setTagNumber(authbib.getTagNumber());
                    auth.setSearchKey(authbib.getSearchKey());
                    auth.setDisplayKey(authbib.getDisplayKey());
                    auth.setMainEntry(authbib.isMainEntry());
                    auth.setSeriesEntry(authbib.isSeriesEntry());
                    auth.setSubjectEntry(authbib.isSubjectEntry());

                    auth.setLastUpdate(now);

                    // The exported MARC bytes are Base64-encoded and decoded as UTF-8 text. The
                    // checked UnsupportedEncodingException this can raise is handled by its own
                    // catch below.
                    auth.setMarc21Base64(new String(Base64.encode(marc.getExportBytes()), "utf-8"));

                    auths.add(auth);

                } else {

                    // A null entry marks the whole result WARNING_INCOMPLETE_RESULTS and names
                    // authIds[i]. This relies on the facade returning one list entry per requested
                    // id, in the same order.
                    result.setStatus(DataConnectorStatus.WARNING_INCOMPLETE_RESULTS);
                    result.addMessage("Warning: Unable to retrieve authid " + authIds[i]);
                }
            }

            result.setPayloadCollection(auths);

        } catch (com.lanvalix.fsc.destiny.util.BaseException e) {

            log.error("getAuth error", e);

            result.setStatus( e instanceof com.lanvalix.fsc.destiny.session.cataloging.ejb.DataTransferException ?
                    toConnectorStatus(((com.lanvalix.fsc.destiny.session.cataloging.ejb.DataTransferException) e).getErrorCode()) :
                        DataConnectorStatus.ERROR);

            result.addMessage("Error retrieving authority bibs");
            result.addMessage(e.getMessage());

        } catch (java.io.UnsupportedEncodingException e) {

            log.error("getAuth error", e);

            // An encoding failure drops the whole batch: the payload is never set and the status
            // is ERROR.
            result.setStatus(DataConnectorStatus.ERROR);
            result.addMessage("Error retrieving auths");
        }

        return result;
    }

    @Override
    public DataConnectorResult getBibIdMax(String bcAccountId)
    {
        requireSecureConnection();

        DataConnectorResult result = new DataConnectorResult();

        try {
            verifyRequest("getBibIdMax", bcAccountId);

            DataTransferBiblioCommonsFacade bibliocommons = EJBFactory.lookup(DataTransferBiblioCommonsFacadeBean.class);

            // The facade's maximum bib id is the whole payload.
            result.setPayload(bibliocommons.getBibIdMax(nullableKey(bcAccountId)));

        } catch (com.lanvalix.fsc.destiny.util.BaseException e) {
            log.error("getMaxBibId error", e);

            result.setStatus( e instanceof com.lanvalix.fsc.destiny.session.cataloging.ejb.DataTransferException ?
                    toConnectorStatus(((com.lanvalix.fsc.destiny.session.cataloging.ejb.DataTransferException) e).getErrorCode()) :
                        DataConnectorStatus.ERROR);

            result.addMessage("Error retrieving largest bibid");
            result.addMessage(e.getMessage());
        }

        return result;
    }

    @Override
    public DataConnectorResult getBibIds(String bcAccountId) throws WebServiceException
    {
        requireSecureConnection();

        DataConnectorResult result = new DataConnectorResult();

        try {
            verifyRequest("getBibIds", bcAccountId);

            DataTransferBiblioCommonsFacade bibliocommons = EJBFactory.lookup(DataTransferBiblioCommonsFacadeBean.class);

            // The id list is marshalled with DataObject.marshalIntArray as in getAuthIds.
            int[] bibIds = bibliocommons.getBibIds(nullableKey(bcAccountId));

            result.setPayload(DataObject.marshalIntArray(bibIds));

        } catch (com.lanvalix.fsc.destiny.util.BaseException e) {
            log.error("getBibIds error", e);

            result.setStatus( e instanceof com.lanvalix.fsc.destiny.session.cataloging.ejb.DataTransferException ?
                    toConnectorStatus(((com.lanvalix.fsc.destiny.session.cataloging.ejb.DataTransferException) e).getErrorCode()) :
                        DataConnectorStatus.ERROR);

            result.addMessage("Error retrieving list of bibids");
            result.addMessage(e.getMessage());
        }

        return result;
    }

    @Override
    public DataConnectorResult getBibIdsByRange(String bcAccountId, int fromId, int toId)
    {
        requireSecureConnection();

        DataConnectorResult result = new DataConnectorResult();

        try {
            // The range bounds are signed as decimal text, as in getAuthIdsByRange.
            verifyRequest("getBibIdsByRange", bcAccountId, String.valueOf(fromId), String.valueOf(toId));

            DataTransferBiblioCommonsFacade bibliocommons = EJBFactory.lookup(DataTransferBiblioCommonsFacadeBean.class);

            int[] bibIds = bibliocommons.getBibIdsByRange(nullableKey(bcAccountId), fromId, toId);

            result.setPayload(DataObject.marshalIntArray(bibIds));

        } catch (com.lanvalix.fsc.destiny.util.BaseException e) {
            log.error("getBibIdsByRange error", e);

            result.setStatus( e instanceof com.lanvalix.fsc.destiny.session.cataloging.ejb.DataTransferException ?
                    toConnectorStatus(((com.lanvalix.fsc.destiny.session.cataloging.ejb.DataTransferException) e).getErrorCode()) :
                        DataConnectorStatus.ERROR);

            result.addMessage("Error retrieving list of bibids by range");
            result.addMessage(e.getMessage());
        }

        return result;

    }

    @Override
    public DataConnectorResult getBibIdsUpdated(String bcAccountId, final Date date)
    {
        requireSecureConnection();

        DataConnectorResult result = new DataConnectorResult();

        try {
            // The date is signed as epoch milliseconds before the facade is asked for the updated
            // ids.
            verifyRequest("getBibIdsUpdated", bcAccountId, date);

            DataTransferBiblioCommonsFacade bibliocommons = EJBFactory.lookup(DataTransferBiblioCommonsFacadeBean.class);

            int[] bibIds = bibliocommons.getBibIdsUpdated(nullableKey(bcAccountId), date);

            result.setPayload(DataObject.marshalIntArray(bibIds));

        } catch (com.lanvalix.fsc.destiny.util.BaseException e) {
            log.error("getBibIdsUpdated error", e);

            result.setStatus( e instanceof com.lanvalix.fsc.destiny.session.cataloging.ejb.DataTransferException ?
                    toConnectorStatus(((com.lanvalix.fsc.destiny.session.cataloging.ejb.DataTransferException) e).getErrorCode()) :
                        DataConnectorStatus.ERROR);

            result.addMessage("Error retrieving list of updated bibids");
            result.addMessage(e.getMessage());
        }

        return result;
    }

    @Override
    public DataConnectorResult getBibs(String bcAccountId, final int[] bibIds)
    {
        requireSecureConnection();

        DataConnectorResult result = new DataConnectorResult();

        try {
            verifyRequest("getBibs", bcAccountId, bibIds);

            DataTransferBiblioCommonsFacade bibliocommons = EJBFactory.lookup(DataTransferBiblioCommonsFacadeBean.class);

            List<BibMasterVOWithXMLData> result1 = bibliocommons.getBibs(nullableKey(bcAccountId), bibIds);

            List<MARC> items = new ArrayList<MARC>(result1.size());

            for (int i = 0; i < result1.size(); ++i) {

                BibMasterVOWithXMLData bib = result1.get(i);

                if (bib != null) {

                    // Each bib's stored XML is parsed into a BibMarc, and the facade then adds 856
                    // tags to the record. The exported MARC therefore holds more than the stored
                    // XML.
                    BibMarc marc = new BibMarc(bib.getXMLData().toString());

                    marc = bibliocommons.addFolletShelf856TagsToMarc(nullableKey(bcAccountId), marc, bib.getBibID());

                    MARC item = new MARC();

                    item.setBibId(bib.getBibID().intValue());
                    item.setBibType(bib.getBibType());
                    // A failed bib type description lookup throws a BaseException. It reaches the
                    // outer catch and fails the whole batch, unlike toItem, which only logs it.
                    item.setBibTypeDescription(BibType.getBibTypeDescription(bib.getBibType()));
                    item.setTitle(bib.getTitle());
                    item.setAuthor(bib.getAuthor());
                    item.setPublicationDate(bib.getPublicationYear() == null ? null : bib.getPublicationYear().toString());
                    // lastUpdate comes from the bib's stored update date, unlike getAuths, which
                    // stamps the request time.
                    item.setLastUpdate(bib.getDateUpdated());

                    item.setMarc21Base64(new String(Base64.encode(marc.getExportBytes()), "utf-8"));

                    items.add(item);

                } else {

                    // Null entries mark the result incomplete and name bibIds[i], assuming the
                    // facade returns entries aligned by index with the request.
                    result.setStatus(DataConnectorStatus.WARNING_INCOMPLETE_RESULTS);
                    result.addMessage("Warning: Unable to retrieve bibid " + bibIds[i]);
                }
            }

            result.setPayloadCollection(items);

        } catch (com.lanvalix.fsc.destiny.util.BaseException e) {
            log.error("getBibs error", e);

            result.setStatus( e instanceof com.lanvalix.fsc.destiny.session.cataloging.ejb.DataTransferException ?
                    toConnectorStatus(((com.lanvalix.fsc.destiny.session.cataloging.ejb.DataTransferException) e).getErrorCode()) :
                        DataConnectorStatus.ERROR);

            result.addMessage("Error retrieving bibs");
            result.addMessage(e.getMessage());

        } catch (java.io.UnsupportedEncodingException e) {

            log.error("getBibs error", e);

            // An encoding failure sets ERROR without a message and leaves the payload unset.
            result.setStatus(DataConnectorStatus.ERROR);
        }

        return result;
    }

    @Override
    public DataConnectorResult getCopyIdMax(String bcAccountId)
    {
        requireSecureConnection();

        DataConnectorResult result = new DataConnectorResult();

        try {
            verifyRequest("getCopyIdMax", bcAccountId);

            DataTransferBiblioCommonsFacade bibliocommons = EJBFactory.lookup(DataTransferBiblioCommonsFacadeBean.class);

            // The facade's maximum copy id is the whole payload.
            result.setPayload(bibliocommons.getCopyIdMax(nullableKey(bcAccountId)));

        } catch (com.lanvalix.fsc.destiny.util.BaseException e) {
            log.error("getMaxCopyId error", e);

            result.setStatus( e instanceof com.lanvalix.fsc.destiny.session.cataloging.ejb.DataTransferException ?
                    toConnectorStatus(((com.lanvalix.fsc.destiny.session.cataloging.ejb.DataTransferException) e).getErrorCode()) :
                        DataConnectorStatus.ERROR);

            result.addMessage("Error retrieving largest copyid");
            result.addMessage(e.getMessage());
        }

        return result;
    }

    @Override
    public DataConnectorResult getCopyIds(String bcAccountId)
    {
        requireSecureConnection();

        DataConnectorResult result = new DataConnectorResult();

        try {
            verifyRequest("getCopyIds", bcAccountId);

            DataTransferBiblioCommonsFacade bibliocommons = EJBFactory.lookup(DataTransferBiblioCommonsFacadeBean.class);

            // The copy id list is marshalled like the bib and authority id lists.
            int[] copyIds = bibliocommons.getCopyIds(nullableKey(bcAccountId));

            result.setPayload(DataObject.marshalIntArray(copyIds));

        } catch (com.lanvalix.fsc.destiny.util.BaseException e) {
            log.error("getCopyIds error", e);

            result.setStatus( e instanceof com.lanvalix.fsc.destiny.session.cataloging.ejb.DataTransferException ?
                    toConnectorStatus(((com.lanvalix.fsc.destiny.session.cataloging.ejb.DataTransferException) e).getErrorCode()) :
                        DataConnectorStatus.ERROR);

            result.addMessage("Error retrieving list of copyids");
            result.addMessage(e.getMessage());
        }

        return result;
    }

    @Override
    public DataConnectorResult getCopyIdsByRange(String bcAccountId, int fromId, int toId)
    {
        requireSecureConnection();

        DataConnectorResult result = new DataConnectorResult();

        try {
            // The range bounds are signed as decimal text.
            verifyRequest("getCopyIdsByRange", bcAccountId, String.valueOf(fromId), String.valueOf(toId));

            DataTransferBiblioCommonsFacade bibliocommons = EJBFactory.lookup(DataTransferBiblioCommonsFacadeBean.class);

            int[] copyIds = bibliocommons.getCopyIdsByRange(nullableKey(bcAccountId), fromId, toId);

            result.setPayload(DataObject.marshalIntArray(copyIds));

        } catch (com.lanvalix.fsc.destiny.util.BaseException e) {

            log.error("getCopyIdsByRange error", e);

            result.setStatus( e instanceof com.lanvalix.fsc.destiny.session.cataloging.ejb.DataTransferException ?
                    toConnectorStatus(((com.lanvalix.fsc.destiny.session.cataloging.ejb.DataTransferException) e).getErrorCode()) :
                        DataConnectorStatus.ERROR);

            result.addMessage("Error retrieving list of copyids by range");
            result.addMessage(e.getMessage());
        }

        return result;
    }

    @Override
    public DataConnectorResult getCopyIdsUpdated(String bcAccountId, final Date date)
    {
        requireSecureConnection();

        DataConnectorResult result = new DataConnectorResult();

        try {
            // The date is signed as epoch milliseconds.
            verifyRequest("getCopyIdsUpdated", bcAccountId, date);

            DataTransferBiblioCommonsFacade bibliocommons = EJBFactory.lookup(DataTransferBiblioCommonsFacadeBean.class);

            int[] copyIds = bibliocommons.getCopyIdsUpdated(nullableKey(bcAccountId), date);

            result.setPayload(DataObject.marshalIntArray(copyIds));

        } catch (com.lanvalix.fsc.destiny.util.BaseException e) {

            log.error("getCopyIdsUpdated error", e);

            result.setStatus( e instanceof com.lanvalix.fsc.destiny.session.cataloging.ejb.DataTransferException ?
                    toConnectorStatus(((com.lanvalix.fsc.destiny.session.cataloging.ejb.DataTransferException) e).getErrorCode()) :
                        DataConnectorStatus.ERROR);

            result.addMessage("Error retrieving list of updated copyids");
            result.addMessage(e.getMessage());
        }

        return result;
    }

    @Override
    public DataConnectorResult getCopies(String bcAccountId, final int[] copyIds)
    {
        requireSecureConnection();

        DataConnectorResult result = new DataConnectorResult();

        try {
            verifyRequest("getCopies", bcAccountId, copyIds);

            DataTransferBiblioCommonsFacade bibliocommons = EJBFactory.lookup(DataTransferBiblioCommonsFacadeBean.class);

            List<com.lanvalix.fsc.destiny.session.cataloging.ejb.data.CopyILSVO> result2 = bibliocommons.getCopies(nullableKey(bcAccountId), copyIds);

            List<com.lanvalix.fsc.destiny.bcconnector.data.Item> result1 = new ArrayList<com.lanvalix.fsc.destiny.bcconnector.data.Item>(result2.size());

            for (int i = 0; i < result2.size(); ++i) {

                com.lanvalix.fsc.destiny.session.cataloging.ejb.data.CopyILSVO copy = result2.get(i);

                // Unlike the patron checkout lists, a null copy here is reported: the result
                // becomes WARNING_INCOMPLETE_RESULTS and names the requested copyIds[i] at the
                // same index.
                if (copy != null) {

                    result1.add(toItem(copy));

                } else {

                    result.setStatus(DataConnectorStatus.WARNING_INCOMPLETE_RESULTS);
                    result.addMessage("Warning: Unable to retrieve copyid " + copyIds[i]);
                }
            }

            result.setPayloadCollection(result1);

        } catch (com.lanvalix.fsc.destiny.util.BaseException e) {

            log.error("getCopies error", e);

            result.setStatus( e instanceof com.lanvalix.fsc.destiny.session.cataloging.ejb.DataTransferException ?
                    toConnectorStatus(((com.lanvalix.fsc.destiny.session.cataloging.ejb.DataTransferException) e).getErrorCode()) :
                        DataConnectorStatus.ERROR);

            result.addMessage("Error retrieving copies");
            result.addMessage(e.getMessage());
        }

        return result;
    }

    @Override
    public DataConnectorResult getCopiesByBibId(String bcAccountId, int bibId)
    {
        requireSecureConnection();

        DataConnectorResult result = new DataConnectorResult();

        try {

            verifyRequest("getCopiesByBibId", bcAccountId, String.valueOf(bibId));

            DataTransferBiblioCommonsFacade bibliocommons = EJBFactory.lookup(DataTransferBiblioCommonsFacadeBean.class);

            List<com.lanvalix.fsc.destiny.session.cataloging.ejb.data.CopyILSVO> result1 = bibliocommons.getCopiesByBibId(nullableKey(bcAccountId), bibId);

            List<com.lanvalix.fsc.destiny.bcconnector.data.Item> result2 = new ArrayList<com.lanvalix.fsc.destiny.bcconnector.data.Item>(result1.size());

            for (int i = 0; i < result1.size(); ++i) {

                com.lanvalix.fsc.destiny.session.cataloging.ejb.data.CopyILSVO copy = result1.get(i);

                if (copy != null) {

                    result2.add(toItem(copy));
                }

            }

            result.setPayloadCollection(result2);

            // This is the only copy lookup that reports an empty list as SUCCESS_NO_RESULTS with a
            // message. The multi-bib and range variants return an empty list with no change of
            // status.
            if (result2.size() == 0) {

                result.addMessage("No copies were found");
                result.setStatus(DataConnectorStatus.SUCCESS_NO_RESULTS);
            }

        } catch (com.lanvalix.fsc.destiny.util.BaseException e) {

            log.error("getCopiesByBibId error", e);
            result.setStatus( e instanceof com.lanvalix.fsc.destiny.session.cataloging.ejb.DataTransferException ?
                    toConnectorStatus(((com.lanvalix.fsc.destiny.session.cataloging.ejb.DataTransferException) e).getErrorCode()) :
                        DataConnectorStatus.ERROR);
            result.addMessage("Error retrieving copies");
            result.addMessage(e.getMessage());
        }

        return result;
    }

    @Override
    public DataConnectorResult getCopiesByBibIds(String bcAccountId, final int[] bibIds)
    {
        requireSecureConnection();

        DataConnectorResult result = new DataConnectorResult();

        try {
            verifyRequest("getCopiesByBibIds", bcAccountId, bibIds);

            DataTransferBiblioCommonsFacade bibliocommons = EJBFactory.lookup(DataTransferBiblioCommonsFacadeBean.class);

            List<com.lanvalix.fsc.destiny.session.cataloging.ejb.data.CopyILSVO> result1 = bibliocommons.getCopiesByBibIds(nullableKey(bcAccountId), bibIds);

            List<com.lanvalix.fsc.destiny.bcconnector.data.Item> result2 = new ArrayList<com.lanvalix.fsc.destiny.bcconnector.data.Item>(result1.size());

            for (int i = 0; i < result1.size(); ++i) {

                com.lanvalix.fsc.destiny.session.cataloging.ejb.data.CopyILSVO copy = result1.get(i);

                if (copy != null) {

                    // Null entries are dropped silently. Because one bib can have many copies, the
                    // list need not line up with bibIds.
                    result2.add(toItem(copy));
                }
            }

            result.setPayloadCollection(result2);

        } catch (com.lanvalix.fsc.destiny.util.BaseException e) {

            log.error("getCopiesByBibIds error", e);

            result.setStatus( e instanceof com.lanvalix.fsc.destiny.session.cataloging.ejb.DataTransferException ?
                    toConnectorStatus(((com.lanvalix.fsc.destiny.session.cataloging.ejb.DataTransferException) e).getErrorCode()) :
                        DataConnectorStatus.ERROR);

            result.addMessage("Error retrieving copies");
            result.addMessage(e.getMessage());
        }

        return result;
    }

    @Override
    public DataConnectorResult getCopiesByBibIdRange(String bcAccountId, int fromId, int toId)
    {
        requireSecureConnection();

        DataConnectorResult result = new DataConnectorResult();

        try {

            // The bib id range bounds are signed as decimal text.
            verifyRequest("getCopiesByBibIdRange", bcAccountId, String.valueOf(fromId), String.valueOf(toId));

            DataTransferBiblioCommonsFacade bibliocommons = EJBFactory.lookup(DataTransferBiblioCommonsFacadeBean.class);

            List<com.lanvalix.fsc.destiny.session.cataloging.ejb.data.CopyILSVO> result1 = bibliocommons.getCopiesByBibIdRange(nullableKey(bcAccountId), fromId, toId);

            List<com.lanvalix.fsc.destiny.bcconnector.data.Item> result2 = new ArrayList<com.lanvalix.fsc.destiny.bcconnector.data.Item>(result1.size());

            for (int i = 0; i < result1.size(); ++i) {

                com.lanvalix.fsc.destiny.session.cataloging.ejb.data.CopyILSVO copy = result1.get(i);

                if (copy != null) {

                    result2.add(toItem(copy));
                }
            }

            result.setPayloadCollection(result2);

        } catch (com.lanvalix.fsc.destiny.util.BaseException e) {

            log.error("getCopiesByBibIdRange error", e);

            result.setStatus( e instanceof com.lanvalix.fsc.destiny.session.cataloging.ejb.DataTransferException ?
                    toConnectorStatus(((com.lanvalix.fsc.destiny.session.cataloging.ejb.DataTransferException) e).getErrorCode()) :
                        DataConnectorStatus.ERROR);

            result.addMessage("Error retrieving list of copies by bibid range");
            result.addMessage(e.getMessage());
        }

        return result;
    }

    @Override
    public DataConnectorResult setConfiguration(String orgId, final String json)
    {
        // No signature or time-window check runs here; only the HTTPS check applies. orgId goes to
        // the facade as received, without the "null" conversion.
        requireSecureConnection();

        DataConnectorResult result = new DataConnectorResult();

        try {

            DataTransferBiblioCommonsFacade bibliocommons = EJBFactory.lookup(DataTransferBiblioCommonsFacadeBean.class);

            bibliocommons.setConfiguration(orgId, json);

        } catch (com.lanvalix.fsc.destiny.session.cataloging.ejb.DataTransferException e) {

            log.error("setConfiguration error", e);

            // Only DataTransferException is caught, so its error code is always mapped through
            // toConnectorStatus.
            result.setStatus(toConnectorStatus(e.getErrorCode()));
            result.addMessage("Error setting bc-connector configuration");
            result.addMessage(e.getMessage());
        }

        return result;
    }

    @Override
    public DataConnectorResult setParticipants(String orgId, final String json)
    {
        // Same handling as setConfiguration: HTTPS check only, raw orgId, and mapped
        // DataTransferException codes.
        requireSecureConnection();

        DataConnectorResult result = new DataConnectorResult();

        try {

            DataTransferBiblioCommonsFacade bibliocommons = EJBFactory.lookup(DataTransferBiblioCommonsFacadeBean.class);

            bibliocommons.setParticipants(orgId, json);

        } catch (com.lanvalix.fsc.destiny.session.cataloging.ejb.DataTransferException e) {

            log.error("setParticipants error", e);

            result.setStatus(toConnectorStatus(e.getErrorCode()));
            result.addMessage("Error setting bc-connector participating sites");
            result.addMessage(e.getMessage());
        }

        return result;
    }

    @Override
    public DataConnectorResult updateParticipants(String orgId)
    {
        requireSecureConnection();

        DataConnectorResult result = new DataConnectorResult();

        try {

            DataTransferBiblioCommonsFacade bibliocommons = EJBFactory.lookup(DataTransferBiblioCommonsFacadeBean.class);

            // Asks the facade to refresh license status for the participating sites of orgId, with
            // the same HTTPS-only check and error mapping as setParticipants.
            bibliocommons.updateLicenseStatusForSites(orgId);

        } catch (com.lanvalix.fsc.destiny.session.cataloging.ejb.DataTransferException e) {

            log.error("updateParticipants error", e);

            result.setStatus(toConnectorStatus(e.getErrorCode()));
            result.addMessage("Error requesting update of bc-connector participating sites");
            result.addMessage(e.getMessage());
        }

        return result;
    }
}
