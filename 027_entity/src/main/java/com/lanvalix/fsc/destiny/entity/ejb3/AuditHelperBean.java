package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.QueryBuffer;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.util.Barcode;
import com.lanvalix.fsc.destiny.util.BarcodeValidationException;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.CallNumber;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.PooledConnection;
import com.lanvalix.fsc.destiny.util.SessionBase;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

/**
  * Finds or creates archive records and writes pending audit records.
  * 
  */
@Stateless
@TransactionAttribute(TransactionAttributeType.SUPPORTS)
public class AuditHelperBean extends SessionBase implements AuditHelper, AuditHelperLocal
{
   /**
    * Sort key stored on the placeholder title row and matched by the lookup, so the placeholder
    * for a collection type is found again instead of being recreated on each call.
    */
   private static final String DELETED_SORT_KEY = "DELETED";

   /**
    * Returns the ID of an archived patron at the given site whose sortable barcode matches and who
    * has no SitePatron row, or creates PatronArchive and SitePatronArchive rows under a fresh
    * sPatronID. A barcode that Barcode rejects leaves this method as BarcodeValidationException,
    * since only SQLException is caught here.
    */
   @Override
   public Long findOrCreatePatronArchiveForPatronThatDoesNotExistInTheRealPatronTable(Long siteID, String patronBarcode) throws BaseException,
                                                                                                                        BarcodeValidationException
   {
      // Stays null until a match is read or a sequence value is drawn, and is also used in the
      // error messages.
      Long patronID = null;
      Connection conn = null;
      PreparedStatement stmt = null;

      try
      {
         conn = new PooledConnection();
         // With an empty input barcode both forms stay null.
         String sortableBarcode = null;
         String displayableBarcode = null;
         if (!StringHelper.isEmpty(patronBarcode))
         {
            Barcode barcode = new Barcode(patronBarcode, 1, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED);
            sortableBarcode = barcode.getSortable();
            displayableBarcode = barcode.getDisplayable();
         }
         StringBuffer sql = new StringBuffer();
         sql.append("SELECT patronID FROM SitePatronArchive spa\n"); //$NON-NLS-1$
         // The sortable barcode is escaped with makeSafeSQLString and inlined as an N'' literal
         // rather than bound as a parameter.
         sql.append("WHERE PatronBarcodeSortable = N'" + QueryBuffer.makeSafeSQLString(sortableBarcode) + "'\n"); //$NON-NLS-1$ //$NON-NLS-2$
         sql.append(" AND siteID = ").append(siteID).append("\n"); //$NON-NLS-1$ //$NON-NLS-2$
         // Restricting matches to archive rows with no SitePatron row means an archive entry for a
         // patron who still exists is never reused here.
         sql.append("AND NOT EXISTS (SELECT patronID FROM SitePatron sp WHERE sp.patronID = spa.patronID)"); //$NON-NLS-1$
         List patronIDs = DbUtil.getQueryRowsAsListOfLongs(conn, sql.toString());
         // Zero rows means nothing can be reused; otherwise the first ID returned is taken, even
         // when several rows match.
         if (patronIDs.size() == 0)
         {
            try
            {
               // The ID is drawn before either insert, so it is already set when an error message
               // is built below.
               patronID = DbUtil.getNextSEQ("sPatronID"); //$NON-NLS-1$
               sql = new StringBuffer();
               // The parent PatronArchive row is written first; the site row that follows carries
               // the same ID.
               sql.append("INSERT INTO PatronArchive (PatronID)\n").append("VALUES (?)"); //$NON-NLS-1$ //$NON-NLS-2$
               stmt = conn.prepareStatement(sql.toString());
               int index = 1;
               stmt.setObject(index++, patronID);
               stmt.executeUpdate();

               sql = new StringBuffer();
               sql.append("INSERT INTO SitePatronArchive (siteID, PatronID, PatronBarcode, PatronBarcodeSortable, PreferredSite)\n") //$NON-NLS-1$
                  .append("VALUES (?, ?, ?, ?, ?)"); //$NON-NLS-1$
               stmt = conn.prepareStatement(sql.toString());
               index = 1;
               stmt.setObject(index++, siteID);
               stmt.setObject(index++, patronID);
               // The displayable form goes to PatronBarcode and the sortable form to
               // PatronBarcodeSortable, the column the lookup above matches on.
               stmt.setString(index++, displayableBarcode);
               stmt.setString(index++, sortableBarcode);
               // The archived site row is always flagged as the preferred site.
               stmt.setBoolean(index++, true);
               stmt.executeUpdate();
            }
            catch (SQLException ex)
            {
               // A duplicate-key error is swallowed and the newly drawn ID is still returned; if
               // it came from the PatronArchive insert, the SitePatronArchive insert is skipped.
               if (!DbUtil.isDuplicateException(ex))
               {
                  throw new BaseException("Failed to find the SitePatronArchive for " + patronID, ex);
               }
            }
         }
         else
         {
            // The cast is needed because the helper returns a raw List.
            patronID = (Long) patronIDs.get(0);
         }
      }
      catch (SQLException ex)
      {
         // Failures of the connection, the lookup or the sequence call end up here.
         throw new BaseException("Failed to find the SitePatronArchive for " + patronID, ex);
      }
      finally
      {
         DbUtil.closeNoThrow(stmt);
         DbUtil.closeNoThrow(conn);
      }

      return patronID;
   }

   /**
    * Copies the user's login fields from Users into UserArchive unless an archive row for that ID
    * already exists. When Users has no such row the INSERT ... SELECT inserts nothing and no error
    * is raised.
    */
   @Override
   public void createUserArchive(Long userID) throws BaseException
   {

      Connection conn = null;
      PreparedStatement stmt = null;
      try
      {
         conn = new PooledConnection();

         StringBuffer sql = new StringBuffer();
         sql.append("INSERT INTO UserArchive (UserID, LoginID, LoginIDUniqueKey)\r\n");
         sql.append("   SELECT DISTINCT u.UserID, u.LoginID, u.LoginIDUniqueKey\r\n");
         sql.append("   FROM Users u where UserID = " + userID + "\r\n");
         // The NOT EXISTS guard makes repeated calls add no second row; a duplicate-key error from
         // a concurrent insert is ignored in the catch below.
         sql.append("   AND NOT EXISTS (SELECT ua.UserID FROM UserArchive ua WHERE ua.UserID = " + userID + ")");
         stmt = conn.prepareStatement(sql.toString());
         stmt.executeUpdate();
      }
      catch (SQLException ex)
      {
         if (!DbUtil.isDuplicateException(ex))
         {
            throw new BaseException("Failed to insert UserArchive record for " + userID, ex);
         }
      }
      finally
      {
         DbUtil.closeNoThrow(stmt);
         DbUtil.closeNoThrow(conn);
      }
   }

   /**
    * Does the same copy as createUserArchive but guards it with a COUNT query, and wraps every SQL
    * failure, duplicate included, in BaseException. On success it returns the userID it was given,
    * not a newly generated ID.
    */
   @Override
   public Long findOrCreateUserArchive(Long userID) throws BaseException
   {
      Connection conn = null;
      PreparedStatement stmt = null;
      Long newUserID = null;

      try
      {
         try
         {
            conn = new PooledConnection();
            // Example: a count of 1 skips the insert; a count of 0 copies the user's row from
            // Users, or nothing if that user is absent there.
            long count = DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM UserArchive WHERE UserID = " + userID);
            if (count == 0)
            {
               StringBuffer sql = new StringBuffer();
               sql.append("INSERT INTO UserArchive (UserID, LoginID, LoginIDUniqueKey)\r\n");
               sql.append("   SELECT DISTINCT u.UserID, u.LoginID, u.LoginIDUniqueKey\r\n");
               sql.append("   FROM Users u where UserID = " + userID + "\r\n");
               stmt = conn.prepareStatement(sql.toString());
               stmt.executeUpdate();
            }
         }
         catch (SQLException ex)
         {
            throw new BaseException("Failed to insert UserArchive record for " + userID, ex);
         }
         // Set only after the inner try completes, so a thrown BaseException leaves nothing to
         // return.
         newUserID = userID;
      }
      finally
      {
         DbUtil.closeNoThrow(stmt);
         DbUtil.closeNoThrow(conn);
      }
      return newUserID;
   }

   /**
    * Looks up a CircTypeArchive row by the sort key of the description among rows with no live
    * CircType, or creates one under a fresh sCircTypeID.
    */
   @Override
   public Long findOrCreateCircTypeArchiveForCircTypeThatDoesNotExistInTheRealCircTypeTable(String description) throws BaseException
   {
      Long circTypeID = null;
      Connection conn = null;
      PreparedStatement stmt = null;

      try
      {
         conn = new PooledConnection();
         StringBuffer sql = new StringBuffer();
         sql.append("SELECT circTypeID FROM CircTypeArchive cta\n"); //$NON-NLS-1$
         // The key is built from (description, 90), the same arguments used for the stored key at
         // insert, so a row written here is found by the next call with that description; change
         // both or neither.
         sql.append("WHERE CircTypeSortKey = N'" + StringHelper.makeSortKey(description, 90) + "'\n"); //$NON-NLS-1$ //$NON-NLS-2$
         sql.append("AND NOT EXISTS (SELECT circTypeID FROM CircType ct WHERE ct.circTypeID = cta.circTypeID)"); //$NON-NLS-1$
         List circTypeIDs = DbUtil.getQueryRowsAsListOfLongs(conn, sql.toString());
         if (circTypeIDs.size() == 0)
         {
            try
            {
               circTypeID = DbUtil.getNextSEQ("sCircTypeID"); //$NON-NLS-1$
               sql = new StringBuffer();
               sql.append("INSERT INTO CircTypeArchive (CircTypeID, CircTypeDescription, CircTypeSortKey)\n") //$NON-NLS-1$
                  .append("VALUES (?, ?, ?)"); //$NON-NLS-1$
               stmt = conn.prepareStatement(sql.toString());
               int index = 1;
               stmt.setObject(index++, circTypeID);
               stmt.setString(index++, description);
               // Must equal the lookup key computed above.
               stmt.setString(index++, StringHelper.makeSortKey(description, 90));
               stmt.executeUpdate();
            }
            catch (SQLException ex)
            {
               // On a duplicate-key error the newly drawn ID is returned without the row having
               // been written by this call.
               if (!DbUtil.isDuplicateException(ex))
               {
                  throw new BaseException("Failed to find the CircTypeArchive for " + circTypeID, ex);
               }
            }
         }
         else
         {
            // The first of several matches is used.
            circTypeID = (Long) circTypeIDs.get(0);
         }
      }
      catch (SQLException ex)
      {
         throw new BaseException("Failed to find the CircTypeArchive for " + circTypeID, ex);
      }
      finally
      {
         DbUtil.closeNoThrow(stmt);
         DbUtil.closeNoThrow(conn);
      }

      return circTypeID;
   }

   /**
    * Same steps as the circulation-type method, against PatronTypeArchive and sPatronTypeID, with
    * 30 as the sort-key argument.
    */
   @Override
   public Long findOrCreatePatronTypeArchiveForPatronTypeThatDoesNotExistInTheRealPatronTypeTable(String description) throws BaseException
   {
      Long patronTypeID = null;
      Connection conn = null;
      PreparedStatement stmt = null;

      try
      {
         conn = new PooledConnection();
         StringBuffer sql = new StringBuffer();
         sql.append("SELECT patronTypeID FROM PatronTypeArchive pta\n"); //$NON-NLS-1$
         // Paired with the same (description, 30) call at insert; both must change together.
         sql.append("WHERE PatronTypeSortKey = N'" + StringHelper.makeSortKey(description, 30) + "'\n"); //$NON-NLS-1$ //$NON-NLS-2$
         sql.append("AND NOT EXISTS (SELECT patronTypeID FROM PatronType pt WHERE pt.patronTypeID = pta.patronTypeID)"); //$NON-NLS-1$
         List patronTypeIDs = DbUtil.getQueryRowsAsListOfLongs(conn, sql.toString());
         if (patronTypeIDs.size() == 0)
         {
            try
            {
               patronTypeID = DbUtil.getNextSEQ("sPatronTypeID"); //$NON-NLS-1$
               sql = new StringBuffer();
               sql.append("INSERT INTO PatronTypeArchive (PatronTypeID, PatronTypeDescription, PatronTypeSortKey)\n") //$NON-NLS-1$
                  .append("VALUES (?, ?, ?)"); //$NON-NLS-1$
               stmt = conn.prepareStatement(sql.toString());
               int index = 1;
               stmt.setObject(index++, patronTypeID);
               stmt.setString(index++, description);
               stmt.setString(index++, StringHelper.makeSortKey(description, 30));
               stmt.executeUpdate();
            }
            catch (SQLException ex)
            {
               if (!DbUtil.isDuplicateException(ex))
               {
                  throw new BaseException("Failed to find the PatronTypeArchive for " + patronTypeID, ex);
               }
            }
         }
         else
         {
            patronTypeID = (Long) patronTypeIDs.get(0);
         }
      }
      catch (SQLException ex)
      {
         throw new BaseException("Failed to find the PatronTypeArchive for " + patronTypeID, ex);
      }
      finally
      {
         DbUtil.closeNoThrow(stmt);
         DbUtil.closeNoThrow(conn);
      }

      return patronTypeID;
   }

   /**
    * Returns the placeholder title for a collection type, an archived row titled "Deleted." with
    * the DELETED sort key and no live BibMaster row, creating it on first need.
    */
   @Override
   public Long findOrCreateBibMasterArchiveForBibMasterThatDoesNotExistInTheRealBibMasterTable(int collectionType) throws BaseException
   {
      Long bibID = null;
      Connection conn = null;
      PreparedStatement stmt = null;

      try
      {
         conn = new PooledConnection();
         StringBuffer sql = new StringBuffer();
         sql.append("SELECT bibID FROM BibMasterArchive ba\n"); //$NON-NLS-1$
         // Example: collectionType 3 matches only the placeholder created for 3, so each
         // collection type gets its own.
         sql.append("WHERE CollectionType = " + collectionType + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
         sql.append("AND TitleSortKey='" + DELETED_SORT_KEY + "'\n"); //$NON-NLS-1$ //$NON-NLS-2$
         sql.append("AND NOT EXISTS (SELECT bibID FROM BibMaster bm WHERE bm.bibID = ba.bibID)"); //$NON-NLS-1$
         List bibIDs = DbUtil.getQueryRowsAsListOfLongs(conn, sql.toString());
         if (bibIDs.size() == 0)
         {
            try
            {
               bibID = DbUtil.getNextSEQ("sBibID"); //$NON-NLS-1$
               sql = new StringBuffer();
               sql.append("INSERT INTO BibMasterArchive (BibID, CollectionType, Title, TitleSortKey, Bundle)\n") //$NON-NLS-1$
                  .append("VALUES (?, ?, ?, ?, 0)"); //$NON-NLS-1$
               stmt = conn.prepareStatement(sql.toString());
               int index = 1;
               stmt.setObject(index++, bibID);
               stmt.setInt(index++, collectionType);
               // Title and sort key are fixed, so once the row exists every later call for that
               // collection type resolves to it; Bundle is written as a literal 0.
               stmt.setString(index++, "Deleted."); //$NON-NLS-1$
               stmt.setString(index++, DELETED_SORT_KEY);
               stmt.executeUpdate();
            }
            catch (SQLException ex)
            {
               if (!DbUtil.isDuplicateException(ex))
               {
                  throw new BaseException("Failed to find the BibMasterArchive for " + bibID, ex);
               }
            }
         }
         else
         {
            bibID = (Long) bibIDs.get(0);
         }
      }
      catch (SQLException ex)
      {
         throw new BaseException("Failed to find the BibMasterArchive for " + bibID, ex);
      }
      finally
      {
         DbUtil.closeNoThrow(stmt);
         DbUtil.closeNoThrow(conn);
      }

      return bibID;
   }

   @Override
   public Long findOrCreateCopyArchiveForCopyThatDoesNotExistInTheRealCopyTable(Long siteID, String copyBarcode, String callNumber, boolean temporary) throws BaseException
   {
      // Public entry point; archived copies made through it always get collection type 0.
      return findOrCreateCopyArchiveForCopyThatDoesNotExistInTheRealCopyTable(siteID, copyBarcode, callNumber, temporary, 0);
   }

   /**
    * Matches an archived copy by site, sortable barcode, call number, collection type and
    * temporary flag among copies absent from Copy, or inserts one under a fresh sCopyID.
    */
   Long findOrCreateCopyArchiveForCopyThatDoesNotExistInTheRealCopyTable(Long siteID, String copyBarcode, String callNumber, boolean temporary, int collectionType)
      throws BaseException
   {
      Long copyID = null;
      Connection conn = null;
      PreparedStatement stmt = null;

      try
      {
         conn = new PooledConnection();
         // Parsed up front because its parts feed both the lookup and the insert.
         CallNumber callNum = new CallNumber(callNumber);
         String sortableBarcode = null;
         String displayableBarcode = null;
         if (!StringHelper.isEmpty(copyBarcode))
         {
            try
            {
               Barcode barcode = new Barcode(copyBarcode, 2, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED);
               sortableBarcode = barcode.getSortable();
               displayableBarcode = barcode.getDisplayable();
            }
            catch (BarcodeValidationException e)
            {
               //an invalid barcode is ignored and the barcode is left as null
            }
         }
         StringBuffer sql = new StringBuffer();
         sql.append("SELECT copyID FROM CopyArchive ca\n"); //$NON-NLS-1$
         // Emptiness is tested on the escaped string; when it is empty the lookup asks for a NULL
         // barcode instead.
         String sqlSafeBarcode = QueryBuffer.makeSafeSQLString(sortableBarcode);
         if (!StringHelper.isEmpty(sqlSafeBarcode))
         {
            sql.append("WHERE SortableCopyBarcode = N'" + sqlSafeBarcode + "'\n"); //$NON-NLS-1$ //$NON-NLS-2$
         }
         else
         {
            sql.append("WHERE SortableCopyBarcode IS NULL\n"); //$NON-NLS-1$
         }
         String sqlSafeCallNumber = QueryBuffer.makeSafeSQLString(callNum.getCallNumber());
         // Temporary copies are always searched with CallNumber IS NULL, whatever call number is
         // passed, matching the insert, which stores null call-number fields for them. Example:
         // temporary true with callNumber "X" takes the IS NULL branch.
         if (!temporary && !StringHelper.isEmpty(sqlSafeCallNumber))
         {
            sql.append("AND CallNumber = N'" + sqlSafeCallNumber + "'\n"); //$NON-NLS-1$ //$NON-NLS-2$
         }
         else
         {
            sql.append("AND CallNumber IS NULL\n"); //$NON-NLS-1$
         }
         sql.append("AND CollectionType = " + collectionType + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
         sql.append("AND SiteID = " + siteID + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
         // The 1 or 0 here must agree with the setBoolean value the insert stores.
         sql.append("AND Temporary = " + (temporary ? "1" : "0") + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
         sql.append("AND NOT EXISTS (SELECT copyID FROM Copy c WHERE c.copyID = ca.copyID)"); //$NON-NLS-1$
         List copyIDs = DbUtil.getQueryRowsAsListOfLongs(conn, sql.toString());
         if (copyIDs.size() == 0)
         {
            try
            {
               copyID = DbUtil.getNextSEQ("sCopyID"); //$NON-NLS-1$
               sql = new StringBuffer();
               sql.append("INSERT INTO CopyArchive (CopyID, CollectionType, CallNumberPrefix, CallNumber, DeweyNumber,\n") //$NON-NLS-1$
                  .append("SortableCallNumber, CopyBarcode, SortableCopyBarcode, Temporary, Acquired, Price, Condition, SiteID)\n") //$NON-NLS-1$
                  .append("VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)"); //$NON-NLS-1$
               stmt = conn.prepareStatement(sql.toString());
               int index = 1;
               stmt.setObject(index++, copyID);
               stmt.setInt(index++, collectionType);
               // The four call-number columns are all nulled for temporary copies.
               stmt.setString(index++, temporary ? null : callNum.getCallNumberPrefix());
               stmt.setString(index++, temporary ? null : callNum.getCallNumber());
               stmt.setString(index++, temporary ? null : callNum.getDeweyNumber());
               stmt.setString(index++, temporary ? null : callNum.getSortableCallNumber());
               // Both barcode forms are null when the input was empty or rejected above.
               stmt.setString(index++, displayableBarcode);
               stmt.setString(index++, sortableBarcode);
               stmt.setBoolean(index++, temporary);
               // Acquired and Price are stored as NULL and Condition as 0.
               stmt.setTimestamp(index++, null);
               stmt.setObject(index++, null);
               stmt.setInt(index++, 0);
               stmt.setObject(index++, siteID);
               stmt.executeUpdate();
            }
            catch (SQLException ex)
            {
               // A duplicate-key error is swallowed and the newly drawn ID is returned.
               if (!DbUtil.isDuplicateException(ex))
               {
                  throw new BaseException("Failed to find the CopyArchive for " + copyID, ex);
               }
            }
         }
         else
         {
            copyID = (Long) copyIDs.get(0);
         }
      }
      catch (SQLException ex)
      {
         // Failures of the connection, the lookup or the sequence call end up here.
         throw new BaseException("Failed to find the CopyArchive for " + copyID, ex);
      }
      finally
      {
         DbUtil.closeNoThrow(stmt);
         DbUtil.closeNoThrow(conn);
      }

      return copyID;
   }

   /**
    * Create a pending audit record for a copy, with no patron.
    * @param copy the copy, or null
    * @param transType
    * @param transModifier
    * @param copyStatus
    * @param patronEmpowered
    * @param userID the originating user
    * @param transactionDate creation time of the audit, in milliseconds
    * @param originalDueDate used as the due date when not null, otherwise the copy's due date is used
    * @param billedAmount the monetary amount for fine audits, otherwise null.
    * @param currencyUnitID the currency unit of the amount for fine audits, otherwise null.
    * @return the new audit ID
    * @throws BaseException
    */
   @Override
   public Long createPendingAudit(Copy copy, int transType, int transModifier, long copyStatus, boolean patronEmpowered, Long userID, long transactionDate, Timestamp originalDueDate, Long billedAmount, Long currencyUnitID) throws BaseException
   {
      // The copy's ID and due date are unpacked here so the private writer never needs the Copy
      // object; a null copy leaves both null.
      Long copyID = null;
      Timestamp dateDue = null;
      if (copy != null)
      {
         copyID = copy.getCopyID();
         dateDue = copy.getDateDue();
      }
      // Passing null as the patron stores PatronID as NULL.
      return createPendingAudit(null, copyID, dateDue, transType, transModifier, copyStatus, patronEmpowered, userID, transactionDate, originalDueDate, billedAmount, currencyUnitID);
   }

   /**
    * Create a pending audit record for a patron and/or a copy.
    * @param patron the patron, or null
    * @param copy the copy, or null
    * @param transType
    * @param transModifier
    * @param copyStatus
    * @param patronEmpowered
    * @param userID the originating user
    * @param transactionDate creation time of the audit, in milliseconds
    * @param originalDueDate used as the due date when not null, otherwise the copy's due date is used
    * @param billedAmount the monetary amount for fine audits, otherwise null.
    * @param currencyUnitID the currency unit of the amount for fine audits, otherwise null.
    * @return the new audit ID
    * @throws BaseException
    */
   @Override
   public Long createPendingAudit(Patron patron, Copy copy, int transType, int transModifier, long copyStatus, boolean patronEmpowered, Long userID, long transactionDate, Timestamp originalDueDate, Long billedAmount, Long currencyUnitID) throws BaseException
   {
      // Same unpacking as the copy-only overload, with the patron passed through.
      Long copyID = null;
      Timestamp dateDue = null;
      if (copy != null)
      {
         copyID = copy.getCopyID();
         dateDue = copy.getDateDue();
      }
      return createPendingAudit(patron, copyID, dateDue, transType, transModifier, copyStatus, patronEmpowered, userID, transactionDate, originalDueDate, billedAmount, currencyUnitID);
   }


   /**
    * Draws an sAuditID sequence value, binds the twelve columns in the order named in the INSERT,
    * executes it and returns the drawn ID.
    */
   private Long createPendingAudit(
         Patron patron, 
         Long copyID, 
         Timestamp dateDue, 
         int transType, 
         int transModifier,
         long   copyStatus, 
         boolean patronEmpowered, 
         Long userID,
         long transactionDate, 
         Timestamp originalDueDate, 
         Long billedAmount, 
         Long currencyUnitID) 
   throws BaseException
   {
      Connection conn = null; 
      PreparedStatement stmt = null;
      Long auditID = null;
      // Twelve columns and twelve placeholders; the set calls below fill them by an index that
      // starts at 1, so their order must follow this column list.
      String sql = "INSERT INTO PendingAudit(AuditID, Created, TransType, TransModifier, CopyID, PatronID, DateDue, OriginatorUserID, CopyStatus, PatronEmpowered, Amount, CurrencyUnitID) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)"; //$NON-NLS-1$
      try
      {
         conn = new PooledConnection();
         auditID = DbUtil.getNextSEQ("sAuditID"); //$NON-NLS-1$
         stmt = conn.prepareStatement(sql);
         int index = 1;
         stmt.setLong(index++, auditID.longValue());
         // The millisecond value becomes the Created timestamp.
         stmt.setTimestamp(index++, new Timestamp(transactionDate));
         stmt.setInt(index++, transType);
         stmt.setInt(index++, transModifier);
         stmt.setObject(index++, copyID);
         // A null patron gives a NULL PatronID.
         stmt.setObject(index++, patron == null ? null : patron.getPatronID());
         // A supplied originalDueDate wins over the copy's due date; when both are null, setObject
         // binds NULL for DateDue.
         if (originalDueDate != null)
         {
            stmt.setTimestamp(index++, originalDueDate);
         }
         else
         {
            stmt.setObject(index++, dateDue);
         }
         stmt.setObject(index++, userID);
         stmt.setLong(index++, copyStatus);
         stmt.setBoolean(index++, patronEmpowered);
         // Amount and CurrencyUnitID are bound with setObject so a null for non-fine audits is
         // stored as NULL.
         stmt.setObject(index++, billedAmount);
         stmt.setObject(index++, currencyUnitID);
         stmt.execute();
      }
      catch (SQLException ex)
      {
         // The message carries the SQL text but not the bound values.
         throw new BaseException("SQL Error on createPendingAudit SQL: " + sql, ex); //$NON-NLS-1$
      }
      finally 
      {
         DbUtil.closeNoThrow(stmt);
         DbUtil.closeNoThrow(conn);
      }
      return auditID;
   }

}
