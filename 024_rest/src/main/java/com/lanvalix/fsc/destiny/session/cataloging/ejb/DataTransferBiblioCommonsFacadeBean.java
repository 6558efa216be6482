package com.lanvalix.fsc.destiny.session.cataloging.ejb;

import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.common.consortium.ContextNotFoundException;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.commons.reflection.ReflectionHelper;
import com.lanvalix.fsc.commons.string.StringHelper;
import com.lanvalix.fsc.destiny.bcconnector.data.DataConnectorResult;
import com.lanvalix.fsc.destiny.bcconnector.data.DataConnectorStatus;
import com.lanvalix.fsc.destiny.entity.ejb3.AuthorityMasterVO;
import com.lanvalix.fsc.destiny.entity.ejb3.BibMasterVO;
import com.lanvalix.fsc.destiny.entity.ejb3.BibMasterVOWithXMLData;
import com.lanvalix.fsc.destiny.entity.ejb3.CopyLibraryVO;
import com.lanvalix.fsc.destiny.entity.ejb3.CopySpecs;
import com.lanvalix.fsc.destiny.entity.ejb3.CopyVO;
import com.lanvalix.fsc.destiny.entity.ejb3.FineVO;
import com.lanvalix.fsc.destiny.entity.ejb3.HoldSpecs;
import com.lanvalix.fsc.destiny.entity.ejb3.HoldVO;
import com.lanvalix.fsc.destiny.entity.ejb3.PatronTypeSpecs;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.CopyILSVO;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.FineILSVO;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.HoldILSVO;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.MyListILSVO;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.MyListTitleILSVO;
import com.lanvalix.fsc.destiny.session.district.data.PatronReturn;
import com.lanvalix.fsc.destiny.session.district.data.PatronSiteReturn;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.Permission;
import com.lanvalix.fsc.destiny.util.SessionBase;
import com.lanvalix.fsc.destiny.util.marc.AuthorityMarc;
import com.lanvalix.fsc.destiny.util.marc.BibMarc;
import com.lanvalix.fsc.destiny.util.marc.Subfield;
import com.lanvalix.fsc.destiny.util.marc.SubfieldTag;
import com.lanvalix.fsc.destiny.util.marc.Tag;
import com.lanvalix.fsc.ws.client.impl.RSACipherKey;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ObjectNode;

@Stateless
@TransactionAttribute(TransactionAttributeType.REQUIRED)
public class DataTransferBiblioCommonsFacadeBean extends SessionBase
    implements DataTransferBiblioCommonsFacade, DataTransferBiblioCommonsFacadeLocal
{
    /** the field of the connector configuration that holds the connector's public key (Base64 X.509) */
    public static final String CONFIGURATION_PUBLIC_KEY = "publicKey";
    /** the fields of each participant: its site, and until when and whether its library support runs */
    public static final String PARTICIPANT_SITE_ID = "siteId";
    public static final String PARTICIPANT_SUPPORT_EXPIRES = "supportExpires";
    public static final String PARTICIPANT_SUPPORT_CURRENT = "supportCurrent";

    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;
    private static final ObjectMapper JSON = new ObjectMapper();

    /** the library catalog only */
    private static final int LIBRARY = 0;

    private static final String COPY_COLUMNS = "c.CopyID, c.BibID, c.SiteID, c.CopyBarcode, c.CallNumber, c.Status, c.DateOut,"
        + " c.DateDue, c.DateReturned, c.DateLost, c.Created, c.Updated, c.Acquired, c.Temporary, c.HideFromPatron, c.PatronID,"
        + " c.RenewalCount, cl.Sublocation, cl.CopyNumber, b.BibID, b.Title, b.Author, b.BibType, b.PublicationYear, b.DateUpdated,"
        + " (SELECT COUNT(*) FROM Hold h WHERE h.CopyID = c.CopyID OR (h.CopyID IS NULL AND h.BibID = c.BibID))"
        + " FROM Copy c JOIN BibMaster b ON b.BibID = c.BibID LEFT JOIN CopyLibrary cl ON cl.CopyID = c.CopyID";

    // ----- the connector's configuration

    @Override
    public boolean verifySignature(String contextToken, String message, String signature) throws DataTransferException
    {
        enter(contextToken);
        JsonNode key = readConfiguration("BCConfiguration").get(CONFIGURATION_PUBLIC_KEY);
        if (key == null) {
            throw new DataTransferException(DataTransferException.NOT_SUPPORTED, "The BiblioCommons connector has no key");
        }
        PublicKey publicKey;
        try {
            publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(key.asText())));
        } catch (Exception ex) {
            throw new DataTransferException(DataTransferException.ERROR, "The BiblioCommons connector's key is no RSA key");
        }
        return new RSACipherKey(publicKey).verify(message, signature);
    }

    @Override
    public void setConfiguration(String contextToken, String json) throws DataTransferException
    {
        enter(contextToken);
        if (!parse(json).isObject()) {
            throw new DataTransferException(DataTransferException.ERROR, "The configuration is no JSON object");
        }
        update("UPDATE ConfigDistrict SET BCConfiguration = ?", json);
    }

    @Override
    public void setParticipants(String contextToken, String json) throws DataTransferException
    {
        enter(contextToken);
        if (!parse(json).isArray()) {
            throw new DataTransferException(DataTransferException.ERROR, "The participants are no JSON array");
        }
        update("UPDATE ConfigDistrict SET BCParticipants = ?", json);
    }

    @Override
    public void updateLicenseStatusForSites(String contextToken) throws DataTransferException
    {
        enter(contextToken);
        JsonNode participants = readConfiguration("BCParticipants");
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new Date());
        for (JsonNode participant : participants) {
            JsonNode expires = participant.get(PARTICIPANT_SUPPORT_EXPIRES);
            // ISO dates compare as text
            ((ObjectNode) participant).put(PARTICIPANT_SUPPORT_CURRENT,
                expires == null || expires.isNull() || expires.asText().compareTo(today) >= 0);
        }
        update("UPDATE ConfigDistrict SET BCParticipants = ?", participants.toString());
    }

    /** @return the district's participants, each a site with its library support */
    public static JsonNode participants(String contextToken) throws DataTransferException
    {
        enter(contextToken);
        return readConfiguration("BCParticipants");
    }

    /** @return the JSON of the ConfigDistrict column; an empty object or array when none is stored */
    private static JsonNode readConfiguration(String column) throws DataTransferException
    {
        List<String> stored = query("SELECT " + column + " FROM ConfigDistrict", rs -> rs.getString(1));
        String json = stored.isEmpty() ? null : stored.get(0);
        if (StringHelper.isEmpty(json)) {
            return column.endsWith("Participants") ? JSON.createArrayNode() : JSON.createObjectNode();
        }
        return parse(json);
    }

    private static JsonNode parse(String json) throws DataTransferException
    {
        try {
            return JSON.readTree(json);
        } catch (Exception ex) {
            throw new DataTransferException(DataTransferException.ERROR, "Not JSON: " + ex.getMessage());
        }
    }

    // ----- patrons

    @Override
    public PatronReturn getPatronByBarcode(String contextToken, String barcode) throws DataTransferException
    {
        enter(contextToken);
        return patron(query("SELECT PatronID FROM SitePatron WHERE PatronBarcode = ?", rs -> rs.getLong(1), barcode));
    }

    @Override
    public PatronReturn getPatronByDistrictId(String contextToken, String districtId) throws DataTransferException
    {
        enter(contextToken);
        return patron(query("SELECT PatronID FROM Patron WHERE DistrictID = ?", rs -> rs.getLong(1), districtId));
    }

    /** @return the patron of the first ID, with its login and sites; null when none */
    private PatronReturn patron(List<Long> ids) throws DataTransferException
    {
        if (ids.isEmpty()) {
            return null;
        }
        PatronReturn patron = query("SELECT p.PatronID, p.DistrictID, p.FirstName, p.LastName, p.Gender, p.BirthDate,"
            + " p.EmailAddress1, p.EmailAddress2, u.LoginID, u.Password, u.PasswordUpdated"
            + " FROM Patron p LEFT JOIN Users u ON u.UserID = p.UserID WHERE p.PatronID = ?", rs -> {
                PatronReturn p = new PatronReturn(rs.getLong(1), rs.getString(2), rs.getString(3), rs.getString(4), rs.getString(5),
                    rs.getTimestamp(6), rs.getString(7), rs.getString(8));
                // a password that an administrator set (no date of its own) must be changed
                p.setLogin(rs.getString(9), rs.getString(10), rs.getString(10) != null && rs.getTimestamp(11) == null);
                return p;
            }, ids.get(0)).get(0);
        patron.getSchools().addAll(query("SELECT sp.SiteID, sp.PatronBarcode, sp.UserField1, sp.UserField2, sp.UserField3,"
            + " sp.UserField4, sp.UserField5, sp.CardExpires, sp.Teacher, sp.AcceptableUsePolicyOnFile, sp.PreferredSite,"
            + " h.Name, pt.PatronTypeDescription, r.RoleName FROM SitePatron sp LEFT JOIN Homeroom h ON h.HomeroomID = sp.HomeroomID"
            + " LEFT JOIN PatronType pt ON pt.PatronTypeID = sp.PatronTypeID LEFT JOIN Role r ON r.RoleID = sp.RoleID"
            + " WHERE sp.PatronID = ? ORDER BY sp.PreferredSite DESC, sp.SiteID", rs -> {
                PatronSiteReturn site = new PatronSiteReturn(rs.getLong(1), rs.getString(2),
                    new String[] {rs.getString(3), rs.getString(4), rs.getString(5), rs.getString(6), rs.getString(7)},
                    rs.getTimestamp(8), rs.getBoolean(9), rs.getBoolean(10), rs.getBoolean(11), rs.getString(12), rs.getString(13));
                // what the patron may do for itself comes with its role
                List<Permission> allowed = Arrays.asList(Permission.getPermissionsByRole(rs.getString(14), false));
                site.setRole(rs.getString(14), allowed.contains(Permission.CIRC_PLACE_HOLD_FOR_SELF),
                    allowed.contains(Permission.CIRC_PLACE_RESERVE_FOR_SELF), allowed.contains(Permission.CIRC_DELETE_HOLD_FOR_SELF),
                    allowed.contains(Permission.CIRC_RENEW_OWN_ITEMS));
                return site;
            }, patron.getPatronId()));
        return patron;
    }

    @Override
    public String getPatronPasswordHash(String accountToken) throws DataTransferException
    {
        List<String> hash = query("SELECT u.Password FROM Patron p JOIN Users u ON u.UserID = p.UserID WHERE p.PatronID = ?",
            rs -> rs.getString(1), Long.valueOf(patronID(accountToken)));
        if (hash.isEmpty()) {
            throw new DataTransferException(DataTransferException.ERROR, "Patron " + accountToken + " has no login");
        }
        return hash.get(0);
    }

    private static long patronID(String accountToken) throws DataTransferException
    {
        try {
            return Long.parseLong(accountToken);
        } catch (NumberFormatException ex) {
            throw new DataTransferException(DataTransferException.ERROR, "Invalid account token " + accountToken);
        }
    }

    @Override
    public void setPatronEmail(String contextToken, int patronId, String email, boolean primary) throws DataTransferException
    {
        enter(contextToken);
        if (update("UPDATE Patron SET " + (primary ? "EmailAddress1" : "EmailAddress2") + " = ?, Updated = ? WHERE PatronID = ?",
            email, new Date(), Long.valueOf(patronId)) != 1) {
            throw new DataTransferException(DataTransferException.ERROR, "No patron " + patronId);
        }
    }

    /** Sets the patron's login: its user name and the hash of its password, as BiblioCommons keeps them. */
    @Override
    public void setPatronPassword(String contextToken, int patronId, String userName, String passwordHash) throws DataTransferException
    {
        enter(contextToken);
        if (StringHelper.isEmpty(userName) || StringHelper.isEmpty(passwordHash)) {
            throw new DataTransferException(DataTransferException.ERROR, "No user name or password given");
        }
        if (update("UPDATE Users SET LoginID = ?, Password = ?, PasswordUpdated = ? WHERE UserID = (SELECT UserID FROM Patron WHERE PatronID = ?)",
            userName, passwordHash, new Date(), Long.valueOf(patronId)) != 1) {
            throw new DataTransferException(DataTransferException.ERROR, "Patron " + patronId + " has no login");
        }
    }

    @Override
    public List<String> getPatronMessages(String contextToken, int patronId) throws DataTransferException
    {
        enter(contextToken);
        List<String> messages = query("SELECT b.Title FROM Copy c JOIN BibMaster b ON b.BibID = c.BibID"
            + " WHERE c.PatronID = ? AND c.Status = ? AND c.DateDue < ? ORDER BY c.DateDue", rs -> "Overdue: " + rs.getString(1),
            Long.valueOf(patronId), Long.valueOf(CopySpecs.STATUS_CHECKED_OUT), new Date());
        messages.addAll(query("SELECT b.Title FROM Hold h JOIN BibMaster b ON b.BibID = h.BibID WHERE h.PatronID = ? AND h.IsReady = ?"
            + " ORDER BY h.DatePlaced", rs -> "Ready for pickup: " + rs.getString(1), Long.valueOf(patronId),
            Long.valueOf(HoldSpecs.HOLD_STATUS_READY)));
        return messages;
    }

    @Override
    public List<MyListILSVO> getMyListLibraryMaterials(String contextToken, int patronId) throws DataTransferException
    {
        enter(contextToken);
        List<Object[]> rows = query("SELECT ml.ListID, ml.Name, ml.Description FROM MyList ml JOIN Patron p ON p.UserID = ml.UserID"
            + " WHERE p.PatronID = ? ORDER BY ml.NameSortKey",
            rs -> new Object[] {Long.valueOf(rs.getLong(1)), new MyListILSVO(rs.getString(2), rs.getString(3))}, Long.valueOf(patronId));
        List<MyListILSVO> lists = new ArrayList<MyListILSVO>();
        for (Object[] row : rows) {
            MyListILSVO list = (MyListILSVO) row[1];
            list.getTitles().addAll(query("SELECT b.BibID, b.Title, b.Author FROM MyListDetail d JOIN BibMaster b"
                + " ON b.BibID = d.BibID WHERE d.ListID = ? AND b.CollectionType = ? ORDER BY b.TitleSortKey",
                rs -> new MyListTitleILSVO(rs.getLong(1), rs.getString(2), rs.getString(3)), row[0], LIBRARY));
            lists.add(list);
        }
        return lists;
    }

    // ----- circulation

    @Override
    public List<CopyILSVO> getCheckouts(String contextToken, int patronId) throws DataTransferException
    {
        enter(contextToken);
        return copies("c.PatronID = ? AND c.Status = ?", Long.valueOf(patronId), Long.valueOf(CopySpecs.STATUS_CHECKED_OUT));
    }

    /** the copies the patron was the last to return */
    @Override
    public List<CopyILSVO> getReturnedItems(String contextToken, int patronId) throws DataTransferException
    {
        enter(contextToken);
        return copies("c.PatronID = ? AND c.Status <> ? AND c.DateReturned IS NOT NULL", Long.valueOf(patronId),
            Long.valueOf(CopySpecs.STATUS_CHECKED_OUT));
    }

    /**
     * Renews each copy the patron has out for its circulation type's loan period (without one, for as
     * long as its loan ran), unless another patron holds its title or the copy.
     */
    @Override
    public List<DataConnectorResult> renewItems(String contextToken, int patronId, int[] copyIds) throws DataTransferException
    {
        enter(contextToken);
        List<DataConnectorResult> results = new ArrayList<DataConnectorResult>();
        for (int copyId : copyIds) {
            List<CopyILSVO> copy = copies("c.CopyID = ? AND c.PatronID = ? AND c.Status = ?", Long.valueOf(copyId),
                Long.valueOf(patronId), Long.valueOf(CopySpecs.STATUS_CHECKED_OUT));
            if (copy.isEmpty()) {
                results.add(result(DataConnectorStatus.ERROR, "Item " + copyId + " is not checked out to this patron"));
                continue;
            }
            CopyVO vo = copy.get(0).getCopyVO();
            List<Long> holds = query("SELECT HoldID FROM Hold WHERE PatronID <> ? AND (CopyID = ? OR (CopyID IS NULL AND BibID = ?))",
                rs -> rs.getLong(1), Long.valueOf(patronId), Long.valueOf(copyId), vo.getBibID());
            if (!holds.isEmpty()) {
                results.add(result(DataConnectorStatus.ERROR, "Item " + copyId + " is on hold for another patron"));
                continue;
            }
            // the circulation type's loan period; the dates give it only while the copy was never renewed
            List<Long> period = query("SELECT ct.DefaultLoanPeriod FROM Copy c JOIN CircType ct ON ct.CircTypeID = c.CircTypeID"
                + " WHERE c.CopyID = ? AND ct.DefaultLoanPeriod > 0", rs -> rs.getLong(1) * DAY_MILLIS, Long.valueOf(copyId));
            long loan = !period.isEmpty() ? period.get(0).longValue()
                : vo.getDateOut() == null || vo.getDateDue() == null ? 0 : vo.getDateDue().getTime() - vo.getDateOut().getTime();
            Date due = new Date(System.currentTimeMillis() + Math.max(loan, DAY_MILLIS));
            update("UPDATE Copy SET DateDue = ?, RenewalCount = RenewalCount + 1, Updated = ? WHERE CopyID = ?", due, new Date(),
                Long.valueOf(copyId));
            DataConnectorResult renewed = result(DataConnectorStatus.SUCCESS, "Item " + copyId + " renewed");
            renewed.setPayload(due);
            results.add(renewed);
        }
        return results;
    }

    @Override
    public List<FineILSVO> getFines(String contextToken, int patronId) throws DataTransferException
    {
        enter(contextToken);
        return query("SELECT f.FineID, f.SiteID, f.FineType, f.FineTypeID, f.Created, f.PatronID, f.BibID, f.CopyID, f.Due, f.Returned,"
            + " f.Amount, f.AmountPaid, f.AmountWaived, f.Note, b.Title, c.DateOut FROM Fine f"
            + " LEFT JOIN BibMaster b ON b.BibID = f.BibID LEFT JOIN Copy c ON c.CopyID = f.CopyID AND c.PatronID = f.PatronID"
            + " WHERE f.PatronID = ? AND f.Active = ? ORDER BY f.Created", rs -> {
                FineVO fine = EJBHelper.getVO(FineVO.class);
                fine.setFineID(rs.getLong(1));
                fine.setSiteID(nullableLong(rs, 2));
                fine.setFineType(nullableLong(rs, 3));
                fine.setFineTypeID(nullableLong(rs, 4));
                fine.setCreated(rs.getTimestamp(5));
                fine.setPatronID(rs.getLong(6));
                fine.setBibID(nullableLong(rs, 7));
                fine.setCopyID(nullableLong(rs, 8));
                fine.setDue(rs.getTimestamp(9));
                fine.setReturned(rs.getTimestamp(10));
                fine.setAmount(rs.getLong(11));
                fine.setAmountPaid(rs.getLong(12));
                fine.setAmountWaived(rs.getLong(13));
                fine.setNote(rs.getString(14));
                // the copy keeps the start of its loan, and no date of its renewals
                return new FineILSVO(fine, rs.getString(15), rs.getTimestamp(16), null);
            }, Long.valueOf(patronId), Boolean.TRUE);
    }

    @Override
    public List<HoldILSVO> getHolds(String contextToken, int patronId) throws DataTransferException
    {
        enter(contextToken);
        int allowed = holdsAllowed(patronId);
        List<HoldVO> holds = query("SELECT h.HoldID, h.SiteID, h.PatronID, h.BibID, h.CopyID, h.Type, h.IsReady, h.DatePlaced,"
            + " h.ExpireDate, h.DeclinedNote, h.Priority FROM Hold h WHERE h.PatronID = ? ORDER BY h.DatePlaced",
            this::holdVO, Long.valueOf(patronId));
        List<HoldILSVO> result = new ArrayList<HoldILSVO>();
        for (HoldVO hold : holds) {
            result.add(holdILSVO(hold, holds.size(), allowed));
        }
        return result;
    }

    private HoldVO holdVO(ResultSet rs) throws SQLException
    {
        HoldVO hold = EJBHelper.getVO(HoldVO.class);
        hold.setHoldID(rs.getLong(1));
        hold.setSiteID(nullableLong(rs, 2));
        hold.setPatronID(rs.getLong(3));
        hold.setBibID(rs.getLong(4));
        hold.setCopyID(nullableLong(rs, 5));
        hold.setType(rs.getLong(6));
        hold.setIsReady(rs.getLong(7));
        hold.setDatePlaced(rs.getTimestamp(8));
        hold.setExpireDate(rs.getTimestamp(9));
        hold.setDeclinedNote(rs.getString(10));
        hold.setPriority(rs.getLong(11));
        return hold;
    }

    /** @return the hold with its title and its place among the holds on that title (by priority, then age) */
    private HoldILSVO holdILSVO(HoldVO hold, int total, int allowed) throws DataTransferException
    {
        String title = query("SELECT Title FROM BibMaster WHERE BibID = ?", rs -> rs.getString(1), hold.getBibID()).get(0);
        int ahead = query("SELECT COUNT(*) FROM Hold WHERE BibID = ? AND HoldID <> ? AND (Priority > ? OR (Priority = ? AND DatePlaced < ?))",
            rs -> rs.getInt(1), hold.getBibID(), hold.getHoldID(), Long.valueOf(hold.getPriority()), Long.valueOf(hold.getPriority()),
            hold.getDatePlaced()).get(0).intValue();
        return new HoldILSVO(hold, title, ahead + 1, total, allowed);
    }

    /** @return how many holds the patron's type allows at its preferred site */
    private int holdsAllowed(int patronId) throws DataTransferException
    {
        List<Long> max = query("SELECT pt.MaxHolds FROM SitePatron sp JOIN PatronType pt ON pt.PatronTypeID = sp.PatronTypeID"
            + " WHERE sp.PatronID = ? ORDER BY sp.PreferredSite DESC, sp.SiteID", rs -> rs.getLong(1), Long.valueOf(patronId));
        return (int) (max.isEmpty() ? PatronTypeSpecs.DEFAULT_MAX_HOLDS : max.get(0).longValue());
    }

    /**
     * Places a title hold for pickup at the patron's preferred site, unless the title is no library
     * title, the patron already holds it or has as many holds as its patron type allows.
     */
    @Override
    public DataTransferBiblioCommonsHoldData placeTitleHold(String contextToken, int patronId, int bibId) throws DataTransferException
    {
        enter(contextToken);
        DataTransferBiblioCommonsHoldData data = new DataTransferBiblioCommonsHoldData();
        List<Object[]> site = query("SELECT sp.SiteID, pt.PendingHoldExpire, pt.DefaultPriority FROM SitePatron sp"
            + " LEFT JOIN PatronType pt ON pt.PatronTypeID = sp.PatronTypeID WHERE sp.PatronID = ? ORDER BY sp.PreferredSite DESC, sp.SiteID",
            rs -> new Object[] {rs.getLong(1), rs.getObject(2) == null ? PatronTypeSpecs.DEFAULT_PENDING_HOLD_EXPIRE : rs.getLong(2),
                rs.getObject(3) == null ? PatronTypeSpecs.DEFAULT_PRIORITY : rs.getLong(3)}, Long.valueOf(patronId));
        List<Long> total = query("SELECT COUNT(*) FROM Hold WHERE PatronID = ?", rs -> rs.getLong(1), Long.valueOf(patronId));
        int allowed = holdsAllowed(patronId);
        if (site.isEmpty()) {
            data.getMessages().add("No patron " + patronId);
        } else if (query("SELECT BibID FROM BibMaster WHERE BibID = ? AND CollectionType = ?", rs -> rs.getLong(1),
            Long.valueOf(bibId), LIBRARY).isEmpty()) {
            data.getMessages().add("No library title " + bibId);
        } else if (!query("SELECT HoldID FROM Hold WHERE PatronID = ? AND BibID = ?", rs -> rs.getLong(1), Long.valueOf(patronId),
            Long.valueOf(bibId)).isEmpty()) {
            data.getMessages().add("The patron already has a hold on this title");
        } else if (total.get(0).longValue() >= allowed) {
            data.getMessages().add("The patron may have no more than " + allowed + " holds");
        } else {
            Long holdID;
            try {
                holdID = DbUtil.getNextSEQ("sHoldID");
            } catch (BaseException ex) {
                throw new DataTransferException(DataTransferException.ERROR, ex.getMessage());
            }
            Date now = new Date();
            Object[] pickup = site.get(0);
            update("INSERT INTO Hold (HoldID, SiteID, PatronID, BibID, Type, IsReady, Priority, DatePlaced, ExpireDate,"
                + " DeliveryMethod, DistrictHold, AutoFulfill, PulledStatus, Approved) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                holdID, pickup[0], Long.valueOf(patronId), Long.valueOf(bibId), Long.valueOf(HoldSpecs.HOLD_TYPE_TITLE),
                Long.valueOf(HoldSpecs.HOLD_STATUS_NOT_READY), pickup[2], now,
                new Date(now.getTime() + ((Long) pickup[1]).longValue() * DAY_MILLIS), Long.valueOf(HoldSpecs.DELIVERY_METHOD_PATRON_PICKUP),
                Boolean.FALSE, Boolean.FALSE, Long.valueOf(HoldSpecs.HOLD_PULLED_STATUS_NOT_PULLED), Boolean.TRUE);
            HoldVO hold = query("SELECT h.HoldID, h.SiteID, h.PatronID, h.BibID, h.CopyID, h.Type, h.IsReady, h.DatePlaced,"
                + " h.ExpireDate, h.DeclinedNote, h.Priority FROM Hold h WHERE h.HoldID = ?", this::holdVO, holdID).get(0);
            data.setHoldVO(holdILSVO(hold, total.get(0).intValue() + 1, allowed));
            data.getMessages().add("Hold placed");
        }
        return data;
    }

    @Override
    public List<DataConnectorResult> cancelHolds(String contextToken, int patronId, int[] holdIds) throws DataTransferException
    {
        enter(contextToken);
        List<DataConnectorResult> results = new ArrayList<DataConnectorResult>();
        for (int holdId : holdIds) {
            results.add(update("DELETE FROM Hold WHERE HoldID = ? AND PatronID = ?", Long.valueOf(holdId), Long.valueOf(patronId)) == 1
                ? result(DataConnectorStatus.SUCCESS, "Hold " + holdId + " cancelled")
                : result(DataConnectorStatus.ERROR, "The patron has no hold " + holdId));
        }
        return results;
    }

    @Override
    public List<DataConnectorResult> setHoldsExpiration(String contextToken, int patronId, int[] holdIds, Date date)
        throws DataTransferException
    {
        enter(contextToken);
        List<DataConnectorResult> results = new ArrayList<DataConnectorResult>();
        for (int holdId : holdIds) {
            results.add(update("UPDATE Hold SET ExpireDate = ? WHERE HoldID = ? AND PatronID = ?", date, Long.valueOf(holdId),
                Long.valueOf(patronId)) == 1
                ? result(DataConnectorStatus.SUCCESS, "Hold " + holdId + " expires " + date)
                : result(DataConnectorStatus.ERROR, "The patron has no hold " + holdId));
        }
        return results;
    }

    private static DataConnectorResult result(DataConnectorStatus status, String message)
    {
        DataConnectorResult result = new DataConnectorResult(status);
        result.addMessage(message);
        return result;
    }

    // ----- authorities

    @Override
    public Integer getAuthIdMax(String contextToken) throws DataTransferException
    {
        enter(contextToken);
        return max("SELECT MAX(AuthorityID) FROM AuthorityMaster");
    }

    @Override
    public int[] getAuthIds(String contextToken) throws DataTransferException
    {
        enter(contextToken);
        return ids("SELECT AuthorityID FROM AuthorityMaster ORDER BY AuthorityID");
    }

    @Override
    public int[] getAuthIdsByRange(String contextToken, int fromId, int toId) throws DataTransferException
    {
        enter(contextToken);
        return ids("SELECT AuthorityID FROM AuthorityMaster WHERE AuthorityID BETWEEN ? AND ? ORDER BY AuthorityID",
            Long.valueOf(fromId), Long.valueOf(toId));
    }

    /** An authority's 005 (yyyyMMddHHmmss.f, stamped at each save) tells when it last changed. */
    @Override
    public int[] getAuthIdsUpdated(String contextToken, Date date) throws DataTransferException
    {
        enter(contextToken);
        String since = new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(date);
        return query("SELECT AuthorityID, MARCData FROM AuthorityMaster ORDER BY AuthorityID", rs -> {
            Tag f005 = new AuthorityMarc(rs.getString(2)).getTag(5);
            return f005 != null && f005.getTagData().compareTo(since) >= 0 ? Integer.valueOf(rs.getInt(1)) : null;
        }).stream().filter(id -> id != null).mapToInt(Integer::intValue).toArray();
    }

    @Override
    public List<AuthorityMasterVO> getAuthBibs(String contextToken, int[] authIds) throws DataTransferException
    {
        enter(contextToken);
        return query("SELECT AuthorityID, TagNumber, SearchKey, DisplayKey, MARCData, MainEntry, SubjectEntry, SeriesEntry"
            + " FROM AuthorityMaster WHERE AuthorityID IN (" + in(authIds) + ") ORDER BY AuthorityID", rs -> {
                AuthorityMasterVO vo = EJBHelper.getVO(AuthorityMasterVO.class);
                vo.setAuthorityID(rs.getLong(1));
                vo.setTagNumber(rs.getInt(2));
                vo.setSearchKey(rs.getString(3));
                vo.setDisplayKey(rs.getString(4));
                vo.setMARCData(new AuthorityMarc(rs.getString(5)));
                vo.setMainEntry(rs.getBoolean(6));
                vo.setSubjectEntry(rs.getBoolean(7));
                vo.setSeriesEntry(rs.getBoolean(8));
                return vo;
            }, toObjects(authIds));
    }

    // ----- bibs

    @Override
    public Integer getBibIdMax(String contextToken) throws DataTransferException
    {
        enter(contextToken);
        return max("SELECT MAX(BibID) FROM BibMaster WHERE CollectionType = " + LIBRARY);
    }

    @Override
    public int[] getBibIds(String contextToken) throws DataTransferException
    {
        enter(contextToken);
        return ids("SELECT BibID FROM BibMaster WHERE CollectionType = ? ORDER BY BibID", LIBRARY);
    }

    @Override
    public int[] getBibIdsByRange(String contextToken, int fromId, int toId) throws DataTransferException
    {
        enter(contextToken);
        return ids("SELECT BibID FROM BibMaster WHERE CollectionType = ? AND BibID BETWEEN ? AND ? ORDER BY BibID", LIBRARY,
            Long.valueOf(fromId), Long.valueOf(toId));
    }

    @Override
    public int[] getBibIdsUpdated(String contextToken, Date date) throws DataTransferException
    {
        enter(contextToken);
        return ids("SELECT BibID FROM BibMaster WHERE CollectionType = ? AND DateUpdated >= ? ORDER BY BibID", LIBRARY, date);
    }

    @Override
    public List<BibMasterVOWithXMLData> getBibs(String contextToken, int[] bibIds) throws DataTransferException
    {
        enter(contextToken);
        return query("SELECT b.BibID, b.Title, b.Author, b.BibType, b.PublicationYear, b.DateUpdated, b.MarcData FROM BibMaster b"
            + " WHERE b.CollectionType = " + LIBRARY + " AND b.BibID IN (" + in(bibIds) + ") ORDER BY b.BibID", rs -> {
                BibMasterVOWithXMLData bib = EJBHelper.getVO(BibMasterVOWithXMLData.class);
                fillBib(bib, rs, 1);
                bib.setXMLData(StringHelper.isEmpty(rs.getString(7)) ? new BibMarc() : new BibMarc(rs.getString(7)));
                return bib;
            }, toObjects(bibIds));
    }

    /**
     * Sets the bib's ID, title, author, type, publication year and date of update from the six
     * columns from the first on (the value has no setters of its own for them).
     */
    private static BibMasterVO fillBib(BibMasterVO bib, ResultSet rs, int first) throws SQLException, BaseException
    {
        try {
            ReflectionHelper.setPrivateMember(bib, "bibID", Long.valueOf(rs.getLong(first)));
            ReflectionHelper.setPrivateMember(bib, "title", rs.getString(first + 1));
            ReflectionHelper.setPrivateMember(bib, "author", rs.getString(first + 2));
            ReflectionHelper.setPrivateMember(bib, "bibType", Integer.valueOf(rs.getInt(first + 3)));
            ReflectionHelper.setPrivateMember(bib, "publicationYear", nullableInt(rs, first + 4));
            ReflectionHelper.setPrivateMember(bib, "dateUpdated", rs.getTimestamp(first + 5));
        } catch (ReflectiveOperationException ex) {
            throw new BaseException("Cannot fill the bib value", ex);
        }
        bib.setCollectionType(LIBRARY);
        return bib;
    }

    @Override
    public BibMarc addFolletShelf856TagsToMarc(String contextToken, BibMarc marc, Long bibID) throws DataTransferException
    {
        enter(contextToken);
        List<String> present = new ArrayList<String>();
        for (SubfieldTag tag : marc.<SubfieldTag>getAllTags(856)) {
            for (Subfield u : tag.getSubfields('u')) {
                present.add(u.getData());
            }
        }
        for (String url : query("SELECT DISTINCT LanvalixEBookURL FROM Copy WHERE BibID = ? AND LanvalixEBook = ?"
            + " AND LanvalixEBookURL IS NOT NULL ORDER BY LanvalixEBookURL", rs -> rs.getString(1), bibID, Boolean.TRUE)) {
            if (!present.contains(url)) {
                marc.addTag(BibMarc.createNewSubFieldTag(856, '4', '0', new Subfield[] {new Subfield('u', url),
                    new Subfield('z', "Lanvalix Shelf")}));
                present.add(url);
            }
        }
        return marc;
    }

    // ----- copies

    @Override
    public Integer getCopyIdMax(String contextToken) throws DataTransferException
    {
        enter(contextToken);
        return max("SELECT MAX(CopyID) FROM Copy WHERE CollectionType = " + LIBRARY);
    }

    @Override
    public int[] getCopyIds(String contextToken) throws DataTransferException
    {
        enter(contextToken);
        return ids("SELECT CopyID FROM Copy WHERE CollectionType = ? ORDER BY CopyID", LIBRARY);
    }

    @Override
    public int[] getCopyIdsByRange(String contextToken, int fromId, int toId) throws DataTransferException
    {
        enter(contextToken);
        return ids("SELECT CopyID FROM Copy WHERE CollectionType = ? AND CopyID BETWEEN ? AND ? ORDER BY CopyID", LIBRARY,
            Long.valueOf(fromId), Long.valueOf(toId));
    }

    @Override
    public int[] getCopyIdsUpdated(String contextToken, Date date) throws DataTransferException
    {
        enter(contextToken);
        return ids("SELECT CopyID FROM Copy WHERE CollectionType = ? AND Updated >= ? ORDER BY CopyID", LIBRARY, date);
    }

    @Override
    public List<CopyILSVO> getCopies(String contextToken, int[] copyIds) throws DataTransferException
    {
        enter(contextToken);
        return copies("c.CopyID IN (" + in(copyIds) + ")", toObjects(copyIds));
    }

    @Override
    public List<CopyILSVO> getCopiesByBibId(String contextToken, int bibId) throws DataTransferException
    {
        enter(contextToken);
        return copies("c.BibID = ?", Long.valueOf(bibId));
    }

    @Override
    public List<CopyILSVO> getCopiesByBibIds(String contextToken, int[] bibIds) throws DataTransferException
    {
        enter(contextToken);
        return copies("c.BibID IN (" + in(bibIds) + ")", toObjects(bibIds));
    }

    @Override
    public List<CopyILSVO> getCopiesByBibIdRange(String contextToken, int fromId, int toId) throws DataTransferException
    {
        enter(contextToken);
        return copies("c.BibID BETWEEN ? AND ?", Long.valueOf(fromId), Long.valueOf(toId));
    }

    /** @return the library copies that meet the condition, with their titles and hold counts */
    private List<CopyILSVO> copies(String condition, Object... params) throws DataTransferException
    {
        Object[] all = new Object[params.length + 1];
        all[0] = LIBRARY;
        System.arraycopy(params, 0, all, 1, params.length);
        return query("SELECT " + COPY_COLUMNS + " WHERE c.CollectionType = ? AND " + condition + " ORDER BY c.CopyID", rs -> {
            CopyVO copy = EJBHelper.getVO(CopyVO.class);
            copy.setCopyID(rs.getLong(1));
            copy.setBibID(rs.getLong(2));
            copy.setSiteID(nullableLong(rs, 3));
            copy.setCopyBarcode(rs.getString(4));
            copy.setCallNumber(rs.getString(5));
            copy.setStatus(rs.getLong(6));
            copy.setDateOut(rs.getTimestamp(7));
            copy.setDateDue(rs.getTimestamp(8));
            copy.setDateReturned(rs.getTimestamp(9));
            copy.setDateLost(rs.getTimestamp(10));
            copy.setCreated(rs.getTimestamp(11));
            copy.setUpdated(rs.getTimestamp(12));
            copy.setAcquired(rs.getTimestamp(13));
            copy.setTemporary(rs.getBoolean(14));
            try {
                // the value has no setter for it
                ReflectionHelper.setPrivateMember(copy, "hideFromPatron", Boolean.valueOf(rs.getBoolean(15)));
            } catch (ReflectiveOperationException ex) {
                throw new BaseException("Cannot fill the copy value", ex);
            }
            copy.setPatronID(nullableLong(rs, 16));
            copy.setRenewalCount(rs.getLong(17));
            copy.setCollectionType(LIBRARY);
            CopyLibraryVO library = EJBHelper.getVO(CopyLibraryVO.class);
            library.setCopyID(copy.getCopyID());
            library.setSublocation(rs.getString(18));
            library.setCopyNumber(rs.getString(19));
            copy.setCopyLibraryValue(library);
            BibMasterVO bib = fillBib((BibMasterVO) EJBHelper.getVO(BibMasterVO.class), rs, 20);
            return new CopyILSVO(copy, bib, rs.getInt(26));
        }, all);
    }

    // ----- JDBC

    /**
     * Works in the district the token names; in consortium mode a token is needed.
     */
    private static void enter(String contextToken) throws DataTransferException
    {
        if (!ContextManager.getContextManager().isInConsortiumMode()) {
            return;
        }
        if (StringHelper.isEmpty(contextToken)) {
            throw new DataTransferException(DataTransferException.CONTEXT_EMPTY, "No district given");
        }
        try {
            UserContext.setMyContextName(contextToken);
        } catch (ContextNotFoundException ex) {
            throw new DataTransferException(DataTransferException.CONTEXT_UNKNOWN, "Unknown district " + contextToken);
        }
    }

    private static String in(int[] ids)
    {
        StringBuilder marks = new StringBuilder();
        for (int i = 0; i < ids.length; i++) {
            marks.append(i == 0 ? "?" : ", ?");
        }
        // no ID matches nothing
        return ids.length == 0 ? "NULL" : marks.toString();
    }

    private static Object[] toObjects(int[] ids)
    {
        Object[] params = new Object[ids.length];
        for (int i = 0; i < ids.length; i++) {
            params[i] = Long.valueOf(ids[i]);
        }
        return params;
    }

    private static Long nullableLong(ResultSet rs, int column) throws SQLException
    {
        long value = rs.getLong(column);
        return rs.wasNull() ? null : Long.valueOf(value);
    }

    private static Integer nullableInt(ResultSet rs, int column) throws SQLException
    {
        int value = rs.getInt(column);
        return rs.wasNull() ? null : Integer.valueOf(value);
    }

    private Integer max(String sql) throws DataTransferException
    {
        List<Integer> max = query(sql, rs -> nullableInt(rs, 1));
        return max.get(0) == null ? Integer.valueOf(0) : max.get(0);
    }

    private int[] ids(String sql, Object... params) throws DataTransferException
    {
        List<Integer> ids = query(sql, rs -> Integer.valueOf(rs.getInt(1)), params);
        int[] result = new int[ids.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = ids.get(i).intValue();
        }
        return result;
    }

    private static <T> List<T> query(String sql, CatalogSql.RowMapper<T> row, Object... params) throws DataTransferException
    {
        try {
            return CatalogSql.query(sql, row, timestamps(params));
        } catch (BaseException ex) {
            // CatalogSql wraps the database's failure; a row's own failure comes as it is
            throw new DataTransferException(DataTransferException.ERROR, ex.getCause() instanceof SQLException
                ? "Failed to read the district's data: " + ex.getCause().getMessage() : ex.getMessage());
        }
    }

    private static int update(String sql, Object... params) throws DataTransferException
    {
        try {
            return CatalogSql.update(sql, timestamps(params));
        } catch (BaseException ex) {
            throw new DataTransferException(DataTransferException.ERROR, "Failed to change the district's data: " + ex.getCause().getMessage());
        }
    }

    /** @return the parameters with each date as a timestamp, so that its time of day is kept */
    private static Object[] timestamps(Object... params)
    {
        Object[] values = params.clone();
        for (int i = 0; i < values.length; i++) {
            if (values[i] instanceof Date && !(values[i] instanceof Timestamp)) {
                values[i] = new Timestamp(((Date) values[i]).getTime());
            }
        }
        return values;
    }
}
