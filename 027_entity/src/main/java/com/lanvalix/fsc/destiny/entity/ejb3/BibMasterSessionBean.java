/*
 * Merges one bib into a kept bib: it checks the pair may be merged, moves tags, quizzes, copies,
 * holds, audits, transfers, booklists, fines, reviews, site links and other rows onto the kept
 * bib, then deletes the merged BibMaster row; it also rebuilds Vopac subject headings from a queue
 * and attaches or detaches bibs and sites. Merge steps are called through a bean reference from
 * EJBFactory.lookup so each runs in its own container transaction, and bulk tables move in chunks
 * until a call moves nothing. State repositories repeat the work in every district context,
 * switching the per-thread UserContext name and restoring it in finally blocks.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.DestinyLogger;
import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.common.QueryBuffer;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.common.consortium.DistrictContext;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.commons.database.SQLHelper;
import com.lanvalix.fsc.destiny.entity.UniversalDiscoveryMcFeelyVersionHelper;
import com.lanvalix.fsc.destiny.entity.data.MergeBibRecord;
import com.lanvalix.fsc.destiny.entity.data.MergeBibResult;
import com.lanvalix.fsc.destiny.entity.data.MergeDeletedBibResult;
import com.lanvalix.fsc.destiny.entity.data.VopacSubjectReturn;
import com.lanvalix.fsc.destiny.entity.ejb.MarcKeyword;
import com.lanvalix.fsc.destiny.entity.ejb.MarcKeywordBean;
import com.lanvalix.fsc.destiny.entity.ejb.MarcKeywordSpecs;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.DestinySystemProperties;
import com.lanvalix.fsc.destiny.util.EJBFactory;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ObjectHelper;
import com.lanvalix.fsc.destiny.util.PooledConnection;
import com.lanvalix.fsc.destiny.util.SessionBase;
import com.lanvalix.fsc.destiny.util.URLHelper;
import com.lanvalix.fsc.destiny.util.marc.BibMarc;
import com.lanvalix.fsc.destiny.util.marc.BibSubfieldTag;
import com.lanvalix.fsc.destiny.util.marc.BibSubfieldTag856;
import com.lanvalix.fsc.destiny.util.marc.Subfield;
import com.lanvalix.fsc.destiny.util.marc.TagNotFoundException;
import com.lanvalix.fsc.destiny.util.marc.TextbookMarc;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

/**
 * Business methods default to REQUIRED, so each call made through a container reference joins or
 * starts a transaction. The NOT_SUPPORTED entry points run outside one and reach the transactional
 * steps only through the looked-up reference, because a direct call on this would bypass the
 * container and its attributes.
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.REQUIRED)
public class BibMasterSessionBean extends SessionBase implements BibMasterSession, BibMasterSessionLocal
{
   /**
    * System property holding the number of copies moved per batch when merging bibs.
    */
   public static final String PROPERTY_MERGE_BIBS_COPY_BATCH_COUNT = "MERGE_BIBS_COPY_BATCH_COUNT";
   
   /**
    * Default value for the above constant.  Note that the property defined by the application administrator will override this value.
    */
   public static final int DEFAULT_MERGE_BIBS_COPY_BATCH_COUNT = 100;

   /**
    * System property holding the number of audits moved per batch when merging bibs.
    */   
   public static final String PROPERTY_MERGE_BIBS_AUDIT_BATCH_COUNT = "MERGE_BIBS_AUDIT_BATCH_COUNT";
   
   /**
    * Default value for the above constant.  Note that the property defined by the application administrator will override this value.
    */
   public static final int DEFAULT_MERGE_BIBS_AUDIT_BATCH_COUNT = 100;
   
   /**
    * System property holding the number of holds moved per batch when merging bibs.
    */   
   public static final String PROPERTY_MERGE_BIBS_HOLD_BATCH_COUNT = "MERGE_BIBS_HOLD_BATCH_COUNT";
   
   /**
    * Default value for the above constant.  Note that the property defined by the application administrator will override this value.
    */
   public static final int DEFAULT_MERGE_BIBS_HOLD_BATCH_COUNT = 100;
   
   /**
    * System property holding the number of transfer items moved per batch when merging bibs.
    */   
   public static final String PROPERTY_MERGE_BIBS_TRANSFER_ITEMS_BATCH_COUNT = "MERGE_BIBS_TRANSFER_ITEMS_BATCH_COUNT";
   
   /**
    * Default value for the above constant.  Note that the property defined by the application administrator will override this value.
    */
   public static final int DEFAULT_MERGE_BIBS_TRANSFER_ITEMS_BATCH_COUNT = 100;
   
   //this is a temporary table used to hold a chunk of the state copies associated to the bib to be merged
   private static final String STATE_MERGE_TEMP_TABLE_NAME = "#STATE_MERGE_TEMP";
   
   private static final DestinyLogger logger = new DestinyLogger("bibmaster", BibMasterSessionBean.class);

   /**
    * Returns true when either bib appears in BibTextbookView with a non-null parentBibID, that is
    * when either one is itself a supplement. Example: bibToMerge 20 has parentBibID 7, so the
    * count is 1 and both merge entry points throw before changing anything. A bib absent from the
    * view adds nothing to the count.
    */
   private boolean mergeContainsSupplements(Connection conn, Long bibID, Long bibToMerge) throws BaseException
   {
      String sql = "SELECT count(*) FROM BibTextbookView WHERE (BibID = " + bibToMerge + " OR bibID = " + bibID + ") AND parentBibID IS NOT NULL";
      try
      {
         long numberOfSupplements = DbUtilCommon.getQueryCount(conn, sql);
         return numberOfSupplements > 0;
      }
      catch (SQLException ex)
      {
         throw new BaseException("SQL Exception determining if bibIDs are supplements:\r\n" + sql, ex);
      }
   }

   /**
    * Folds every bundle entry that targets bibToMerge into the same bundle's entry for bestBibId:
    * the quantity is added to an existing row or a new row is inserted, then the old row is
    * deleted. Example: bundle 5 holds target 10 with quantity 2 and target 20 with quantity 3;
    * merging 20 into 10 leaves one row (5, 10, 5). It opens and closes its own pooled connection.
    */
   private void recalculateBundleEntries(Long bestBibId, Long bibToMerge) throws BaseException
   {
      logger.debug("Entering recalculateBundleEntries");
      // Equal ids are skipped, since the update would add the row's quantity to itself and the
      // delete that follows would then remove that same row.
      if (!ObjectHelper.equals(bestBibId, bibToMerge))
      {
         Connection conn = null;
         Statement stmt = null;
         ResultSet rs = null;
         try
         {
            conn = new PooledConnection();
            stmt = conn.createStatement();
            rs = stmt.executeQuery("SELECT bundleBibID, quantity FROM TextbookBundleJoin WHERE targetBibID = " + bibToMerge);
            while (rs.next())
            {
               long bundleBibID = rs.getLong("bundleBibID");
               int quantity = rs.getInt("quantity");

               Statement pstmt = null;
               try
               {
                  pstmt = conn.createStatement();
                  // The existence check picks update or insert so no second row for the same
                  // bundle and kept bib is created.
                  if (DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM TextbookBundleJoin WHERE BundleBibID = " + bundleBibID + " AND TargetBibID = " + bestBibId) > 0)
                  {
                     pstmt.addBatch("UPDATE TextbookBundleJoin SET Quantity = Quantity + " + quantity + " WHERE bundleBibID = " + bundleBibID + " AND TargetBibID = "
                           + bestBibId);
                  }
                  else
                  {
                     pstmt.addBatch("INSERT INTO TextbookBundleJoin (BundleBibID, TargetBibID, Quantity) VALUES (" + bundleBibID + ", " + bestBibId + ", " + quantity + ")");
                  }

                  // The delete is queued behind the update or insert so both run in the same
                  // executeBatch call on this connection.
                  pstmt.addBatch("DELETE FROM TextbookBundleJoin WHERE bundleBibID = " + bundleBibID + " AND TargetBibID = " + bibToMerge);

                  pstmt.executeBatch();
               }
               finally
               {
                  DbUtil.closeNoThrow(pstmt);
               }
            }
         }
         catch (SQLException ex)
         {
            throw new BaseException("Error removing from pending Vopac subjects", ex);
         }
         finally
         {
            DbUtil.closeNoThrow(rs, stmt, conn);
         }
      }
      logger.debug("Exiting recalculateBundleEntries");
   }

   // other transaction
   void recalculateTransferEntries(Long bestBibId, Long bibToMerge) throws BaseException
   {
      // nothing to do if it's the same
      if (!ObjectHelper.equals(bestBibId, bibToMerge))
      {
         // Finds each distinct transfer that has items of bibToMerge and hands it to
         // recalculateTransfer through the bean reference, so each transfer is handled in its own
         // call. The other party of each transfer names the district whose context must be updated
         // as well.
         BibMasterSession bms = (BibMasterSession) EJBFactory.lookup(BibMasterSessionBean.class);
         Connection conn = null;
         Statement stmt = null;
         ResultSet rs = null;

         // Member id of the current thread's district context; a user context must be set on the
         // thread before this runs.
         Long stoMemberID = UserContext.getMyThreadUserContext().getDistrictContext().getMemberID();

         try
         {
            conn = new PooledConnection();
            // DISTINCT lists each transfer once even when it holds many items of bibToMerge.
            String sql = "SELECT DISTINCT t.transferID, t.ToMemberID, t.FromMemberID\r\n"
                  + "FROM TransferItems ti\r\n"
                  + "JOIN Transfer t ON ti.transferID = t.transferID\r\n"
                  + "WHERE ti.bibID = " + bibToMerge + "\r\n";
            stmt = conn.createStatement();
            rs = stmt.executeQuery(sql);
            while (rs.next())
            {
               Long transferID = new Long(rs.getLong("transferID"));
               Long toMemberID = new Long(rs.getLong("ToMemberID"));
               Long fromMemberID = new Long(rs.getLong("FromMemberID"));
               Long districtMemberID;
               // Whichever end of the transfer is not the current member is the district to
               // update. Example: current member 3 and a transfer from 9 to 3 give
               // districtMemberID 9; a transfer from 3 to 9 also gives 9.
               if (stoMemberID.equals(toMemberID))
                  districtMemberID = fromMemberID;
               else
                  districtMemberID = toMemberID;
               bms.recalculateTransfer(transferID, districtMemberID, bestBibId, bibToMerge);
            }
         }
         catch (SQLException ex)
         {
            throw new BaseException("Could not retrieve returns for merge for bibtoMerge = " + bibToMerge, ex);
         }
         finally
         {
            DbUtil.closeNoThrow(rs, stmt, conn);
         }
      }
   }

   // new transaction
   @Override
   public void recalculateTransfer(Long transferID, Long districtMemberID, Long bestBibId, Long bibToMerge) throws BaseException
   {
      // Updates the transfer's items in the current context first, then switches to the district's
      // context, maps the state transfer and both state bibs to their local ids and repeats the
      // same update there with the local ids.
      Connection conn = null;

      // first recalc the current context
      String origContext = UserContext.getMyContextName();
      try
      {
         conn = new PooledConnection();
         processTransferItemsForContext(conn, transferID, bestBibId, bibToMerge);

         String districtContext = ContextManager.getContextManager().getDistrictContextFromMemberID(districtMemberID).getContextName();
         UserContext.setMyContextName(districtContext);

         // Called after the context switch, so this finder and the two bib lookups below run under
         // the district context.
         Transfer stransfer = Transfer.findByStateTransferID(transferID);
         Long localTransferID = stransfer.getTransferID();
         Long localBestBibID = getLocalBibIDForStateBib(bestBibId);
         Long localBibToMerge = getLocalBibIDForStateBib(bibToMerge);

         // If either bib has no local match the district pass is skipped and only logged; the
         // update already made in the current context stands.
         if (localBestBibID == null || localBibToMerge == null)
         {
            logger.info("Merge bib not found in context '" + districtContext + "' for stateTransferID = " + transferID);
         }
         else
         {
            processTransferItemsForContext(conn, localTransferID, localBestBibID, localBibToMerge);
         }
      }
      catch (FinderException ex)
      {
         // A missing local transfer ends the call without an exception, so the caller carries on
         // with the next transfer.
         logger.error("Could not find transfer for stateTransferID = " + transferID, ex);
         return;
      }
      finally
      {
         // Restores the caller's context on every exit, including the early return above.
         UserContext.setMyContextName(origContext);
         DbUtil.closeNoThrow(conn);
      }
   }

   private void processTransferItemsForContext(Connection conn, Long transferID, Long bestBibID, Long bibToMerge) throws BaseException
   {
      PreparedStatement stmt = null;
      String sql = "UPDATE TransferItems\r\n"
            + "SET BibID = ?\r\n"
            + ",Title = btv.Title\r\n"
            + ",TitleSortable = btv.TitleSortKey\r\n"
            + ",Publisher = btv.Publisher\r\n"
            + ",Copyright = btv.PublicationYear\r\n"
            + ",ISBN = btv.TitlePeekISBN\r\n"
            + "FROM BibTextbookView btv\r\n"
            + "WHERE btv.BibID = ?\r\n"
            + "AND TransferItems.BibID = ?\r\n"
            + "AND TransferID = ?";
      try
      {
         stmt = conn.prepareStatement(sql);
         stmt.setLong(1, bestBibID);
         stmt.setLong(2, bestBibID);
         stmt.setLong(3, bibToMerge);
         stmt.setLong(4, transferID);
         stmt.executeUpdate();
      }
      catch (SQLException ex)
      {
         throw new BaseException("Unable to update transfer items for merged bib for transferid=" + transferID, ex);
      }
      finally
      {
         DbUtil.closeNoThrow(stmt);
      }

   }

   // other transaction
   void recalculateReturnsEntries(Long bestBibId, Long bibToMerge) throws BaseException
   {
      // nothing to do if it's the same
      if (!ObjectHelper.equals(bestBibId, bibToMerge))
      {
         // Finds each return that has a ReturnBibs row for bibToMerge and hands it to
         // recalculateReturn through the bean reference, passing the return's FromMemberID as the
         // district to update as well.
         BibMasterSession bms = (BibMasterSession) EJBFactory.lookup(BibMasterSessionBean.class);
         Connection conn = null;
         Statement stmt = null;
         ResultSet rs = null;

         try
         {
            conn = new PooledConnection();

            String sql = "SELECT r.returnID, r.FromMemberID\r\n"
                  + "FROM Returns r\r\n"
                  + "JOIN ReturnBibs rb ON r.ReturnID = rb.returnID AND rb.bibID = " + bibToMerge;
            stmt = conn.createStatement();
            rs = stmt.executeQuery(sql);
            while (rs.next())
            {
               Long returnID = new Long(rs.getLong("returnID"));
               Long memberID = new Long(rs.getLong("FromMemberID"));
               bms.recalculateReturn(returnID, memberID, bestBibId, bibToMerge);
            }
         }
         catch (SQLException ex)
         {
            throw new BaseException("Could not retrieve returns for merge for bibtoMerge = " + bibToMerge, ex);
         }
         finally
         {
            DbUtil.closeNoThrow(rs, stmt, conn);
         }
      }
   }

   // this is another transaction
   @Override
   public void recalculateReturn(Long returnID, Long memberID, Long bestBibId, Long bibToMerge) throws BaseException
   {
      // first recalc the current context
      recalculateReturnDetail(returnID, bestBibId, bibToMerge);

      // After the current-context pass above, the same merge is repeated in the district context
      // of memberID, using the local ids matched to the state return and both state bibs.
      String origContext = UserContext.getMyContextName();
      String districtContextName = ContextManager.getContextManager().getDistrictContextFromMemberID(memberID).getContextName();

      try // finally to restore context
      {
         UserContext.setMyContextName(districtContextName);

         Long localBestBibID = getLocalBibIDForStateBib(bestBibId);
         Long localToMergeBibID = getLocalBibIDForStateBib(bibToMerge);
         Long localReturnID = getLocalReturnIDForStateReturn(returnID);

         // If any of the three local ids is missing the district pass is skipped; no exception is
         // thrown.
         if (localBestBibID == null || localToMergeBibID == null || localReturnID == null)
         {
            String msg = "Merge component not found in context '" + districtContextName + "' ";
            msg += (localBestBibID == null ? "BestBibID " + bestBibId + " not found." : "");
            msg += (localToMergeBibID == null ? "MergeBibID " + bibToMerge + " not found." : "");
            msg += (localReturnID == null ? "OrderID " + returnID + " not found." : "");
         }
         else
         {
            recalculateReturnDetail(localReturnID, localBestBibID, localToMergeBibID);
         }

      }
      finally
      {
         // Puts back the caller's context even when the district pass throws.
         UserContext.setMyContextName(origContext);
      }
   }

   /**
    * Merges one return's data: every ReturnBibCopies row of bibToMerge is repointed, then the
    * return's ReturnBibs row for bibToMerge is either rewritten as the kept bib's row, when the
    * return has none for the kept bib, or its received counts are added into the kept bib's row
    * and it is deleted. The source ReturnBibs row must exist; its absence becomes a BaseException.
    */
   public void recalculateReturnDetail(Long returnID, Long bestBibId, Long bibToMerge) throws BaseException
   {
      Connection conn = null;
      Statement stmt = null;
      ResultSet rs = null;

      try
      {
         conn = new PooledConnection();
         // update all references to this bib
         EJBHelper.invalidateEntityCache(conn, ReturnBibCopies.class, "SELECT ReturnBibCopyID FROM ReturnBibCopies WHERE BibID=" + bibToMerge);
         stmt = conn.createStatement();
         // This update is not limited to returnID: copies of bibToMerge on every return move at
         // once.
         stmt.executeUpdate("UPDATE ReturnBibCopies SET BibID=" + bestBibId + " WHERE BibID=" + bibToMerge);

         // check whether the target has a ReturnBib
         ReturnBibs rbSource = ReturnBibs.findByReturnIDAndBibID(returnID, bibToMerge);
         ReturnBibs rbTarget = null;
         try
         {
            // No ReturnBibs row for the kept bib is a normal case; rbTarget stays null and selects
            // the rewrite branch.
            rbTarget = ReturnBibs.findByReturnIDAndBibID(returnID, bestBibId);
         }
         catch (FinderException ex)
         {
         }


         if (rbTarget == null)
         {
            // copy the merged bib info into the target bib, and delete the merged bib return bib entry
            EJBHelper.invalidateEntityCache(ReturnBibs.class, rbSource.getPK());
            // Sets the row's BibID and its copied title data from the kept bib's view row; if the
            // view has no row for the kept bib, nothing is updated.
            String sql = new StringBuilder().append("UPDATE ReturnBibs \r\n")
                  .append("SET BibID = ").append(bestBibId).append("\r\n")
                  .append(",title = btv.Title\r\n")
                  .append(",titleSortable = btv.TitleSortKey\r\n")
                  .append(",isbn = btv.TitlePeekIsbn\r\n")
                  .append(",publisher = btv.Publisher\r\n")
                  .append(",edition = btv.Edition\r\n")
                  .append(",stateTextbookID = btv.TextID\r\n")
                  .append("FROM BibTextbookView btv\r\n")
                  .append("WHERE btv.BibID = ").append(bestBibId).append("\r\n")
                  .append("AND ReturnBibs.returnID = ").append(returnID).append("\r\n")
                  .append("AND ReturnBibs.bibID = ").append(bibToMerge).toString();
            stmt.executeUpdate(sql);
         }
         else
         {
            // add received quantities from both
            rbTarget.setReceivedPublisher(rbTarget.getReceivedPublisher() + rbSource.getReceivedPublisher());
            rbTarget.setReceivedStock(rbTarget.getReceivedStock() + rbSource.getReceivedStock());
            rbTarget.setReceivedRebind(rbTarget.getReceivedRebind() + rbSource.getReceivedRebind());
            rbTarget.setReceivedRecycle(rbTarget.getReceivedRecycle() + rbSource.getReceivedRecycle());
            // Nullable counts: a null target takes the source value, two values are added, and a
            // null source leaves the target as it is. Example: target null and source 4 give 4;
            // target 3 and source 4 give 7.
            if (rbTarget.getUnbarcodedCopyCount() == null)
            {
               rbTarget.setUnbarcodedCopyCount(rbSource.getUnbarcodedCopyCount());
            }
            else if (rbSource.getUnbarcodedCopyCount() != null)
            {
               rbTarget.setUnbarcodedCopyCount(new Long(rbTarget.getUnbarcodedCopyCount().longValue() + rbSource.getUnbarcodedCopyCount().longValue()));
            }
            if (rbTarget.getReceivedUnbarcodedCopyCount() == null)
            {
               rbTarget.setReceivedUnbarcodedCopyCount(rbSource.getReceivedUnbarcodedCopyCount());
            }
            else if (rbSource.getReceivedUnbarcodedCopyCount() != null)
            {
               rbTarget.setReceivedUnbarcodedCopyCount(new Long(rbTarget.getReceivedUnbarcodedCopyCount().longValue() + rbSource.getReceivedUnbarcodedCopyCount().longValue()));
            }
            // The summed target is saved before the source row is deleted.
            EJBHelper.update(rbTarget);
            EJBHelper.delete(rbSource);
         }
      }
      catch (SQLException ex)
      {
         throw new BaseException("Error recalculating return entries", ex);
      }
      catch (FinderException ex)
      {
         throw new BaseException("Could not find ReturnBib for returnID = " + returnID + ", bibID = " + bibToMerge, ex);
      }
      catch (RemoveException ex)
      {
         throw new BaseException("Could not remove ReturnBib for returnID = " + returnID + ", bibID = " + bibToMerge, ex);
      }
      finally
      {
         DbUtil.closeNoThrow(rs, stmt, conn);
      }
   }

   /**
    * Finds every order that refers to bibToMerge through OrderBibShipmentJoin or OrderBib and
    * merges each one through the bean reference with the order's MemberID, so each order is
    * handled in its own call.
    */
   private void recalculateOrderEntries(Long bestBibId, Long bibToMerge) throws BaseException
   {
      logger.debug("Entering recalculateOrderEntries");

      // An order qualifies when bibToMerge appears in either its shipments or its OrderBib rows;
      // each order row is listed once.
      String sql = new StringBuilder().append("SELECT OrderID, MemberID\r\nFROM Orders o\r\n")
            .append("WHERE EXISTS (SELECT 1\r\n")
            .append("     FROM OrderBibShipmentJoin obsj \r\n")
            .append("     WHERE obsj.BibID = ").append(bibToMerge).append("\r\n")
            .append("     AND obsj.OrderID = o.orderID) \r\n")
            .append("OR EXISTS (SELECT 1\r\n")
            .append("     FROM OrderBib ob \r\n")
            .append("     WHERE ob.BibID = ").append(bibToMerge).append("\r\n")
            .append("     AND ob.OrderID = o.orderID)").toString();

      Connection conn = null;
      Statement stmt = null;
      ResultSet rs = null;
      try
      {
         conn = new PooledConnection();

         stmt = conn.createStatement();
         rs = stmt.executeQuery(sql);

         BibMasterSession bms = (BibMasterSession) EJBFactory.lookup(BibMasterSessionBean.class);
         while (rs.next())
         {
            Long orderID = new Long(rs.getLong("orderID"));
            Long memberID = new Long(rs.getLong("memberID"));

            bms.recalculateOrderEntriesForOrderAndBib(bestBibId, bibToMerge, orderID, memberID);
         }
      }
      catch (SQLException ex)
      {
         throw new BaseException("Error finding orderrs with bib to merge", ex);
      }
      finally
      {
         DbUtil.closeNoThrow(rs, stmt, conn);
      }

      logger.debug("Exiting recalculateOrderEntries");
   }

   /**
    * Merges the order in the current context, then repeats it in the district context of memberID
    * using the local ids matched to the state order and both state bibs; any missing local id
    * skips the district pass without an exception. The caller's context is restored in the finally
    * block.
    */
   @Override
   public void recalculateOrderEntriesForOrderAndBib(Long bestBibId, Long bibToMerge, Long orderID, Long memberID) throws BaseException
   {
      logger.debug("Entering recalculateOrderEntries");

      //run merge in the current district
      recalculateOrderEntriesByContext(bestBibId, bibToMerge, orderID);

      //determine the context that corresponds to the passed in memberID and run the merge in that context
      String origContext = UserContext.getMyContextName();
      String districtContextName = ContextManager.getContextManager().getDistrictContextFromMemberID(memberID).getContextName();

      try //finally for resetting context
      {
         UserContext.setMyContextName(districtContextName);

         Long localBestBibID = getLocalBibIDForStateBib(bestBibId);
         Long localToMergeBibID = getLocalBibIDForStateBib(bibToMerge);
         Long localOrderID = getLocalOrderIDForStateOrder(orderID);

         if (localBestBibID == null || localToMergeBibID == null || localOrderID == null)
         {
            String msg = "Merge component not found in context '" + districtContextName + "' ";
            msg += (localBestBibID == null ? "BestBibID " + bestBibId + " not found." : "");
            msg += (localToMergeBibID == null ? "MergeBibID " + bibToMerge + " not found." : "");
            msg += (localOrderID == null ? "OrderID " + orderID + " not found." : "");
         }
         else
         {
            recalculateOrderEntriesByContext(localBestBibID, localToMergeBibID, localOrderID);
         }
      }
      finally
      {
         //always restore the context
         UserContext.setMyContextName(origContext);
      }

      logger.debug("Exiting recalculateOrderEntries");
   }


   /**
    * Removes both OrderBib entities of the order after keeping their values, moves the shipment
    * join rows, then recreates a single OrderBib under (orderID, bestBibId) from the combined
    * values. If only the source existed it becomes the kept bib's row with the kept bib's
    * replacement price; if neither existed, none is created.
    */
   private void recalculateOrderEntriesByContext(Long bestBibId, Long bibToMerge, Long orderID) throws BaseException
   {
      // nothing to do if it's the same
      if (!ObjectHelper.equals(bestBibId, bibToMerge))
      {
         Connection conn = null;
         Statement stmt = null;
         ResultSet rs = null;

         OrderBibVO targetOrderBibVO = null;
         OrderBibVO sourceOrderBibVO = null;
         try
         {
            try
            {
               // first get any OrderBib for the orderid and our bestBibId
               OrderBib ob = OrderBib.findByPrimaryKey(new OrderBibPK(orderID, bestBibId));
               targetOrderBibVO = ob.getOrderBibValue();
               ob.remove();
            }
            catch (FinderException ex)
            {
            }
            catch (RemoveException ex)
            {
               throw new BaseException("Could not remove target OrderBib for targetBibId = " + bestBibId + ", OrderID = " + orderID, ex);
            }

            try
            {
               // get the OrderBib for the orderid and our bibToMerge
               OrderBib ob = OrderBib.findByPrimaryKey(new OrderBibPK(orderID, bibToMerge));
               sourceOrderBibVO = ob.getOrderBibValue();
               ob.remove();
            }
            catch (FinderException ex)
            {
            }
            catch (RemoveException ex)
            {
               throw new BaseException("Could not remove target OrderBib for sourceBibId = " + bestBibId + ", OrderID = " + orderID, ex);
            }

            conn = new PooledConnection();
            stmt = conn.createStatement();

            //now move the shipment records from the source to the target
            rs = stmt.executeQuery(
                  "SELECT shipmentID, quantityShipped, quantityCancelled, quantityReceived, quantityShippedNoBarcode, quantityReceivedNoBarcode" +
                        " FROM OrderBibShipmentJoin WHERE BibID = " + bibToMerge + " AND OrderID = " + orderID);

            // For each shipment of bibToMerge in this order, the source row is deleted and its
            // quantities are either added to the kept bib's row for that shipment or inserted as a
            // new row. Example: shipment 11 has shipped 2 on the kept bib and 3 on bibToMerge, so
            // the kept row ends with 5.
            while (rs.next())
            {
               long shipmentID = rs.getLong("shipmentID");
               int quantityShipped = rs.getInt("quantityShipped");
               int quantityCancelled = rs.getInt("quantityCancelled");
               int quantityReceived = rs.getInt("quantityReceived");
               int quantityShippedNoBarcode = rs.getInt("quantityShippedNoBarcode");
               int quantityReceivedNoBarcode = rs.getInt("quantityReceivedNoBarcode");

               Statement pstmt = null;
               try
               {
                  pstmt = conn.createStatement();

                  // The delete is only queued here; the count below runs at once and looks only at
                  // the kept bib's row, so the pending delete does not affect it.
                  pstmt.addBatch("DELETE FROM OrderBibShipmentJoin WHERE ShipmentID = " + shipmentID + " AND BibID = " + bibToMerge);
                  if (DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM OrderBibShipmentJoin WHERE BibID = " + bestBibId + " AND ShipmentID = " + shipmentID) > 0)
                  {
                     StringBuilder sb = new StringBuilder();
                     sb.append("UPDATE OrderBibShipmentJoin SET BibID = ").append(bestBibId).append(", ");
                     sb.append("quantityShipped = quantityShipped + ").append(quantityShipped).append(", ");
                     sb.append("quantityCancelled = quantityCancelled + ").append(quantityCancelled).append(", ");
                     sb.append("quantityReceived = quantityReceived + ").append(quantityReceived).append(", ");
                     sb.append("quantityShippedNoBarcode = quantityShippedNoBarcode + ").append(quantityShippedNoBarcode).append(", ");
                     sb.append("quantityReceivedNoBarcode = quantityReceivedNoBarcode + ").append(quantityReceivedNoBarcode);
                     sb.append(" WHERE ShipmentID = " + shipmentID + " AND BibID = " + bestBibId);
                     pstmt.addBatch(sb.toString());
                  }
                  else
                  {
                     StringBuilder sb = new StringBuilder();
                     sb.append("INSERT INTO OrderBibShipmentJoin (orderID, shipmentID, bibID, quantityShipped, quantityCancelled, quantityReceived, quantityShippedNoBarcode,  quantityReceivedNoBarcode) ");
                     sb.append("SELECT ").append(orderID).append(", ").append(shipmentID).append(", ").append(bestBibId).append(", ").append(quantityShipped).append(", ").append(quantityCancelled).append(", ").append(quantityReceived).append(", ").append(quantityShippedNoBarcode).append(", ").append(quantityReceivedNoBarcode);
                     pstmt.addBatch(sb.toString());

                  }
                  pstmt.executeBatch();
               }
               finally
               {
                  DbUtil.closeNoThrow(pstmt);
               }
            }

            // now if there is a targetOrderBib and a sourceOrderBib, copy any
            // cancelled, ordered, received, shipped, requested into the target
            // and persist it
            // otherwise, if there's a source bib, put that data into a new OrderBib
            if (targetOrderBibVO != null && sourceOrderBibVO != null)
            {
               targetOrderBibVO.setQuantityCancelled(targetOrderBibVO.getQuantityCancelled() + sourceOrderBibVO.getQuantityCancelled());
               targetOrderBibVO.setQuantityIncomplete(targetOrderBibVO.getQuantityIncomplete() + sourceOrderBibVO.getQuantityIncomplete());
               // A null ordered quantity on either side makes the merged quantity null; otherwise
               // the two are added, for example 5 and 3 give 8.
               if (targetOrderBibVO.getQuantityOrdered() == null || sourceOrderBibVO.getQuantityOrdered() == null)
               {
                  targetOrderBibVO.setQuantityOrdered((Long) null);
               }
               else
               {
                  targetOrderBibVO.setQuantityOrdered(new Long(targetOrderBibVO.getQuantityOrdered().longValue() + sourceOrderBibVO.getQuantityOrdered().longValue()));
               }
               targetOrderBibVO.setQuantityReceived(targetOrderBibVO.getQuantityReceived() + sourceOrderBibVO.getQuantityReceived());
               targetOrderBibVO.setQuantityRequested(targetOrderBibVO.getQuantityRequested() + sourceOrderBibVO.getQuantityRequested());
               targetOrderBibVO.setQuantityShipped(targetOrderBibVO.getQuantityShipped() + sourceOrderBibVO.getQuantityShipped());
               targetOrderBibVO.setEstimatedEnrollment(targetOrderBibVO.getEstimatedEnrollment() + sourceOrderBibVO.getEstimatedEnrollment());
               // The merged row is complete only when both rows were.
               targetOrderBibVO.setBibComplete(targetOrderBibVO.isBibComplete() && sourceOrderBibVO.isBibComplete());

               OrderBib ob = new OrderBib();
               // Every setter is called before the value object is handed to the new entity.
               setAllFieldsDirty(targetOrderBibVO);
               ob.setOrderBibValue(targetOrderBibVO);
               ob.setOrderBibPK(new OrderBibPK(orderID, bestBibId));
               EJBHelper.create(ob);
            }
            else if (targetOrderBibVO != null)
            {
               OrderBib ob = new OrderBib();
               setAllFieldsDirty(targetOrderBibVO);
               ob.setOrderBibValue(targetOrderBibVO);
               ob.setOrderBibPK(new OrderBibPK(orderID, bestBibId));
               EJBHelper.create(ob);
            }
            else if (sourceOrderBibVO != null)
            {
               sourceOrderBibVO.setBibID(bestBibId);
               // Throws FinderException when the kept bib has no BibTextbook; it is reported as a
               // replacement-price failure.
               BibTextbook bm = BibTextbook.findByPrimaryKey(bestBibId);
               sourceOrderBibVO.setBibReplacementPrice(bm.getReplacementPrice());

               OrderBib ob = new OrderBib();
               setAllFieldsDirty(sourceOrderBibVO);
               ob.setOrderBibValue(sourceOrderBibVO);
               ob.setOrderBibPK(new OrderBibPK(orderID, bestBibId));
               EJBHelper.create(ob);
            }
         }
         catch (SQLException ex)
         {
            throw new BaseException("Error recalculating order entries", ex);
         }
         catch (FinderException ex)
         {
            throw new BaseException("Error retrieving replacement price for bibID = " + bestBibId, ex);
         }
         finally
         {
            DbUtil.closeNoThrow(rs, stmt, conn);
         }
      }
   }

   /**
    * Calls each of the eleven setters with the field's current value, so no value changes; only
    * the setter calls happen. Callers run it on a value object just before giving it to a new
    * OrderBib.
    */
   private void setAllFieldsDirty(OrderBibVO sourceOrderBibVO)
   {
      sourceOrderBibVO.setBibComplete(sourceOrderBibVO.isBibComplete());
      sourceOrderBibVO.setBibID(sourceOrderBibVO.getBibID());
      sourceOrderBibVO.setBibReplacementPrice(sourceOrderBibVO.getBibReplacementPrice());
      sourceOrderBibVO.setEstimatedEnrollment(sourceOrderBibVO.getEstimatedEnrollment());
      sourceOrderBibVO.setOrderID(sourceOrderBibVO.getOrderID());
      sourceOrderBibVO.setQuantityCancelled(sourceOrderBibVO.getQuantityCancelled());
      sourceOrderBibVO.setQuantityIncomplete(sourceOrderBibVO.getQuantityIncomplete());
      sourceOrderBibVO.setQuantityOrdered(sourceOrderBibVO.getQuantityOrdered());
      sourceOrderBibVO.setQuantityReceived(sourceOrderBibVO.getQuantityReceived());
      sourceOrderBibVO.setQuantityRequested(sourceOrderBibVO.getQuantityRequested());
      sourceOrderBibVO.setQuantityShipped(sourceOrderBibVO.getQuantityShipped());
   }


   /**
    * Builds the summary returned by the state merge before anything moves: the kept bib's number
    * and title, and one deleted-bib entry for bibToMerge with its copy count and a record per
    * supplement of bibToMerge with each one's copy count. The kept bib's copy count is set to the
    * count on bibToMerge, the number about to move, not the kept bib's own. Example: 12 copies on
    * bibToMerge give 12 on both records; supplement copies are not added.
    */
   private MergeBibResult getMergeBibResult(Long bestBibId, Long bibToMerge) throws BaseException
   {
      MergeBibResult mbr = new MergeBibResult();
      MergeBibRecord bestBib = new MergeBibRecord();
      bestBib.setBibID(bestBibId);
      long copyCount = 0;

      try
      {
         BibMaster bm = BibMaster.findByPrimaryKey(bestBibId);
         bestBib.setStdNum(bm.getDisplayableStandardNumber());
         bestBib.setTitle(bm.getTitle());
         mbr.setBestBib(bestBib);
         mbr.setErrors(new ArrayList());
         List deletedBibs = new ArrayList();
         MergeDeletedBibResult deletedResult = new MergeDeletedBibResult();
         MergeBibRecord deletedMBR = new MergeBibRecord();
         deletedMBR.setBibID(bibToMerge);

         bm = BibMaster.findByPrimaryKey(bibToMerge);
         deletedMBR.setStdNum(bm.getDisplayableStandardNumber());
         deletedMBR.setTitle(bm.getTitle());
         deletedResult.setDeletedBib(deletedMBR);
         deletedMBR.setCopyCount(new Long(Copy.findByBibID(bibToMerge).size()));

         copyCount += deletedMBR.getCopyCount();
         Collection supplements = BibMaster.findSupplementsByParentBibID(bibToMerge);
         List supplementBibs = new ArrayList();

         for (Iterator supplementIterator = supplements.iterator(); supplementIterator.hasNext(); )
         {
            BibMaster supBM = (BibMaster) supplementIterator.next();
            MergeBibRecord supMBR = new MergeBibRecord();
            supMBR.setBibID(supBM.getBibID());
            supMBR.setStdNum(supBM.getDisplayableStandardNumber());
            supMBR.setTitle(supBM.getTitle());
            supMBR.setCopyCount(new Long(Copy.findByBibID(supMBR.getBibID()).size()));
            supplementBibs.add(supMBR);
         }
         deletedResult.setMovedSupplements(supplementBibs);
         deletedBibs.add(deletedResult);
         mbr.setDeletedBibs(deletedBibs);
         bestBib.setCopyCount(new Long(copyCount));

      }
      catch (FinderException fex)
      {
         throw new BaseException("could not find bib", fex);
      }
      return mbr;
   }

   /**
    * Takes up to chunkSize rows from the PendingVopacSubject queue, rebuilds the Vopac headings of
    * each row's bib, and deletes every row it read in one batch at the end. A bibID of -1 only
    * counts as processed and sets completeCleanup. A bib whose rebuild fails is logged and not
    * counted, but its queue row is still deleted. Example: rows for an existing bib, a missing bib
    * and -1 give processed 3, deleted 1, completeCleanup true.
    */
   @Override
   public VopacSubjectReturn processPendingVopacSubject(int chunkSize) throws BaseException
   {
      logger.debug("Entering processPendingVopacSubject");

      Connection conn = null;
      PreparedStatement pstmt = null;
      Statement stmt = null;
      ResultSet rs = null;
      VopacSubjectReturn result = new VopacSubjectReturn();

      try
      {
         conn = new PooledConnection();

         try
         {
            // The delete is prepared once and reused for every queue row through addBatch.
            pstmt = conn.prepareStatement("DELETE FROM PendingVopacSubject WHERE Sequence = ?");
         }
         catch (SQLException ex)
         {
            throw new BaseException("Error preparing statement that deletes from pending vopac subject", ex);
         }

         // TOP without ORDER BY takes any chunkSize rows; order does not matter because every row
         // read is removed.
         String sql = "SELECT TOP " + chunkSize + " Sequence, bibID FROM PendingVopacSubject";
         stmt = conn.createStatement();

         try
         {
            rs = stmt.executeQuery(sql);
         }
         catch (SQLException ex)
         {
            throw new BaseException("Error retrieving pending vopac subject. sql = " + sql, ex);
         }

         // the chunk size limits the work done while iterating the result set and updating the db in the same pass
         while (rs.next())
         {
            long recID = rs.getLong("Sequence");
            Long bibID = new Long(rs.getLong("bibID"));

            if (bibID.longValue() == -1)
            {
               result.incrementNumberProcessed();
               result.setCompleteCleanup(true);
            }
            else
            {
               try
               {
                  // True when the bib no longer exists; its heading links have then only been
                  // removed.
                  boolean isBibDeleted = updateVopacSubjectsAndHeadings(bibID);
                  if (isBibDeleted)
                  {
                     result.incrementNumberDeleted();
                  }
                  result.incrementNumberProcessed();
               }
               catch (BaseException bex)
               {
                  logger.error("Error building Vopac headings for bibID=" + bibID + ".  Vopac headings will not be built.", bex);
               }
            }

            // Each row read is queued for deletion whether or not its rebuild succeeded; a failure
            // here is only logged so the rest of the chunk still runs.
            try
            {
               pstmt.setLong(1, recID);
               pstmt.addBatch();
            }
            catch (SQLException sex)
            {
               logger.error("Error removing pending record from queue for recID=" + recID + ", bibID=" + bibID, sex);
               //don't throw here, we want processing to keep going, this batch may have been wiped out by another thread already
               //by the time you get here.
            }
         }

         // All queued deletes run here in one batch, after every bib in the chunk has been
         // processed.
         pstmt.executeBatch();
      }
      catch (SQLException ex)
      {
         throw new BaseException("Error removing from pending Vopac subjects", ex);
      }
      finally
      {
         // The select statement is closed on its own; the second call closes the prepared delete
         // and the connection.
         DbUtil.closeNoThrow(stmt);
         DbUtil.closeNoThrow(null, pstmt, conn);
      }
      logger.debug("Exiting processPendingVopacSubject count = " + result.getNumberProcessed());

      return result;
   }

   /**
    * Rebuilds one bib's Vopac heading links and returns true when the bib is not found. All of the
    * bib's join rows are deleted first; if the bib exists, each subject tag's subfields are
    * walked, finding or creating a VopacSubject by sort key, a VopacHeading by subject, parent and
    * tag type, and a join row to the bib. Each subfield's heading takes the previous heading of
    * the same kind, genre or subject, as its parent; the two kinds keep separate chains.
    */
   boolean updateVopacSubjectsAndHeadings(Long bibID) throws BaseException
   {
      BibMaster bm = null;
      boolean bibDeleted = true;

      try
      {
         bm = BibMaster.findByPrimaryKey(bibID);
      }
      catch (FinderException ex)
      {
         logger.debug("Cannot find bib for bibid = " + bibID + " while updating Vopac headings");
      }

      Connection conn = null;
      Statement readStatement = null;
      Statement updateStatement = null;
      ResultSet rs = null;
      try
      {
         conn = new PooledConnection();
         readStatement = conn.createStatement();
         updateStatement = conn.createStatement();

         String sql;
         // since we are deleting and re-adding headings, we get speed up if we just delete all and let the rest follow
         sql = "DELETE VopacHeadingBibMasterJoin WHERE bibID = " + bibID;
         try
         {
            // With the old links gone, only links found in the current MARC are re-created, so
            // headings the MARC no longer has stay unlinked from this bib.
            updateStatement.executeUpdate(sql);
         }
         catch (SQLException sex)
         {
            throw new BaseException("Error deleting from VopacHeadingBibMasterJoin, sql=" + sql, sex);
         }


         // A missing bib leaves bibDeleted true and skips the rebuild.
         if (bm != null)
         {
            bibDeleted = false;
            BibMarc marc = bm.retrieveMARCData();
            for (int tagNumber : BibMarc.MARC_SUBJECT_TAGS)
            {
               // tags 653, 654, 656, 657 and 658 don't build headings
               if (tagNumber == 653)
                  continue;

               if (tagNumber == 654)
                  continue;
               
               if (tagNumber == 656)
                  continue;

               if (tagNumber == 657)
                  continue;

               if (tagNumber == 658)
                  continue;

               List<BibSubfieldTag> tags = marc.getAllTags(tagNumber);
               for (BibSubfieldTag subjectTag : tags)
               {
                  Long subjectID = null;
                  Long headingID = null;
                  Long foundBibID = null;

                  // we skip site tags for now
                  if (subjectTag.getSiteSpecificSiteID() != null)
                     continue;

                  // Reset for each tag occurrence, so every occurrence starts new top-level
                  // headings.
                  Long subjectParent = null;
                  Long genreParent = null;
                  Long parentID = null;

                  // Example for a non-genre tag with subfields a and x: subfield a gets heading H1
                  // with no parent, then x gets heading H2 with parent H1, and both are linked to
                  // the bib.
                  for (Subfield sf : subjectTag.getAllSubfields())
                  {
                     char code = sf.getCode();

                     // The genre decision picks which chain supplies the parent and which tag
                     // type, 8 or 3, the heading is stored under.
                     boolean isGenreTag = isGenreTag(subjectTag, sf);
                     if (isGenreTag)
                     {
                        parentID = genreParent; // previous genre ID
                     }
                     else
                     {
                        parentID = subjectParent; // previous ID
                     }


                     // non-genre subfields of 655, form subdivisions and numeric subfields are skipped
                     if (!isGenreTag && (subjectTag.getTagNumber() == 655 || code == 'v' || (code >= '0' && code <= '9')))
                        continue;

                     // The sort key, cut to 400 characters and passed through makeSafeSQLString,
                     // is the lookup key; the insert below uses the same key so its NOT EXISTS
                     // guard matches this lookup.
                     String data = sf.getData();
                     String sortKey = QueryBuffer.makeSafeSQLString(StringHelper.makeSortKey(data, 400));

                     // LEFT JOINs return the subject even when no heading fits: the heading must
                     // share the subject, parent (IS NULL at the top of a chain) and tag type, and
                     // the join row shows whether this bib is already linked. Only the first row
                     // is read.
                     sql = "SELECT ls.VopacSubjectID, lh.VopacHeadingID, lhbmj.BibID FROM VopacSubject ls " +
                           " LEFT JOIN VopacHeading lh ON ls.VopacSubjectID = lh.VopacSubjectID AND lh.parentID " +
                           (parentID == null ? " IS NULL " : " = " + parentID) + " AND lh.tagType = " + (isGenreTag ? 8 : 3) +
                           " LEFT JOIN VopacHeadingBibMasterJoin lhbmj ON lhbmj.BibID = " + bibID + " AND lhbmj.VopacHeadingID = lh.VopacHeadingID " +
                           " WHERE SortableData = N'" + sortKey + "'";
                     try
                     {
                        rs = readStatement.executeQuery(sql);
                     }
                     catch (SQLException ex)
                     {
                        throw new BaseException("error finding subjects, sql = " + sql, ex);
                     }
                     if (rs.next())
                     {
                        subjectID = new Long(rs.getLong("VopacSubjectID"));
                        // NULL columns from the outer joins mean no matching heading or no
                        // existing link; getLong would read them as 0, so getObject is checked
                        // first.
                        Object obj = rs.getObject("VopacHeadingID");
                        if (obj == null)
                        {
                           headingID = null;
                        }
                        else
                        {
                           headingID = new Long(rs.getLong("VopacHeadingID"));
                        }
                        obj = rs.getObject("BibID");
                        if (obj == null)
                        {
                           foundBibID = null;
                        }
                        else
                        {
                           foundBibID = new Long(rs.getLong("BibID"));
                        }
                     }
                     else
                     {
                        // New subject: the display data is passed through trimEnds with .,- and
                        // cut to 400 characters, while the sort key stays the one built from the
                        // untrimmed data.
                        data = StringHelper.trimEnds(data, ".,-");

                        // The id is taken from the sequence before the guarded insert runs.
                        subjectID = DbUtil.getNextSEQ("sVopacSubjectID");
                        // The WHERE NOT EXISTS guard leaves the table unchanged if a subject with
                        // this sort key appeared after the lookup.
                        String insertSQL = new StringBuilder()
                              .append("INSERT INTO VopacSubject (VopacSubjectID, Data, SortableData) SELECT ").append(subjectID).append(", N'")
                              .append(QueryBuffer.makeSafeSQLString(StringHelper.leftMost(data, 400))).append("', N'")
                              .append(sortKey).append("' ")
                              .append("WHERE NOT EXISTS (SELECT * FROM VopacSubject WHERE SortableData = N'").append(sortKey).append("')")
                              .toString();
                        try
                        {
                           updateStatement.executeUpdate(insertSQL);
                           // A new subject has no heading or link yet, so both are created below.
                           headingID = null;
                           foundBibID = null;

                        }
                        catch (SQLException ex)
                        {
                           throw new BaseException("error updating subjects, sql = " + insertSQL, ex);
                        }
                     }
                     // now we add the heading
                     if (headingID == null)
                     {
                        // A missing heading is created under the current chain parent; a null
                        // parentID is concatenated as the SQL literal null.
                        headingID = DbUtil.getNextSEQ("sVopacHeadingID");
                        String insertSQL = " INSERT INTO VopacHeading (VopacHeadingID, ParentID, VopacSubjectID, tagType) "
                              + " VALUES (" + headingID + ", " + parentID + ", " + subjectID + ", " + (isGenreTag ? 8 : 3) + ")";
                        try
                        {
                           updateStatement.executeUpdate(insertSQL);
                        }
                        catch (SQLException ex)
                        {
                           throw new BaseException("error updating Vopac headings, sql = " + insertSQL, ex);
                        }

                     }

                     // The resolved heading becomes the parent of the next subfield of the same
                     // kind.
                     if (isGenreTag)
                     {
                        genreParent = headingID;
                     }
                     else
                     {
                        subjectParent = headingID;
                     }

                     // now we link the heading to the bib
                     if (foundBibID == null)
                     {
                        // Inserted only when the lookup found no link for this bib and heading.
                        String insertSQL = " INSERT INTO VopacHeadingBibMasterJoin (BibID, VopacHeadingID) "
                              + " VALUES (" + bibID + ", " + headingID + ")";
                        try
                        {
                           updateStatement.executeUpdate(insertSQL);
                        }
                        catch (SQLException ex)
                        {
                           throw new BaseException("error updating VopacHeadingBibMasterJoin, sql = " + insertSQL, ex);
                        }
                     }
                  }
               }
            }
         }
      }
      catch (SQLException ex)
      {
         throw new BaseException("error processing result set" , ex);
      }
      finally
      {
         DbUtil.closeNoThrow(updateStatement);
         DbUtil.closeNoThrow(rs, readStatement, conn);
      }

      return bibDeleted;
   }

   /**
    * Calls mergeBibsIndividualTransactions through the bean reference; that method is marked
    * NOT_SUPPORTED, so under standard EJB rules this call's transaction is suspended while it
    * runs.
    */
   @Override
   public MergeBibResult TEST_ONLY_DO_NOT_USE_mergeBibsWrapTransaction(Long bestBibID, List bibsToMerge) throws BaseException
   {
      BibMasterSession bms = (BibMasterSession) EJBFactory.lookup(BibMasterSessionBean.class);
      return bms.mergeBibsIndividualTransactions(bestBibID, bibsToMerge);
   }

   /**
    * Merges each bib of bibsToMerge in turn into bestBibID, through mergeCopiesForState when the
    * current district context is the state repository and through mergeBibs otherwise, and folds
    * the results into one. Each merge commits on its own, so a failure on a later bib leaves
    * earlier ones merged.
    */
   @Override
   @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
   public MergeBibResult mergeBibsIndividualTransactions(Long bestBibID, List bibsToMerge) throws BaseException
   {
      MergeBibResult result = new MergeBibResult();
      long bestBibCopiesCount = -1;    // -1 means no copy count has been reported for the best bib yet
      for (Iterator iterator = bibsToMerge.iterator(); iterator.hasNext();)
      {
         // Elements must be Long; any other type fails the cast.
         Long bibIDToMerge = (Long) iterator.next();

         MergeBibResult intermediate = null;
         // the state repository merges through the state path
         if (UserContext.getMyThreadUserContext().getDistrictContext().isStateRepository())
         {
            intermediate = mergeCopiesForState(bestBibID, bibIDToMerge, "");
         }
         else
         {
            intermediate = mergeBibs(bestBibID, bibIDToMerge);
         }

         // The district path sets a best-bib record only for library and media bibs, so mbr may be
         // null and is then skipped.
         MergeBibRecord mbr = intermediate.getBestBib();
         if (mbr != null)
         {
            result.setBestBib(mbr);
            if (mbr.getCopyCount() != null)
            {
               // Copy counts add up across merges. Example: counts 4 and 6 from two merges give
               // 10; if no merge reports one, the sentinel stays -1 and the record is left as
               // returned.
               long copies = mbr.getCopyCount();
               if (bestBibCopiesCount == -1)
                  bestBibCopiesCount = copies;
               else
                  bestBibCopiesCount += copies;
            }
         }
         // copiesMoved adds up across all merges.
         result.setCopiesMoved(result.getCopiesMoved() + intermediate.getCopiesMoved());
         
         // append the lists, maybe set result
         List deletedBibs = intermediate.getDeletedBibs();
         // The new merge's list receives the earlier entries, so the latest entries come first.
         // Example: after merging A the list is [A]; after B it is [B, A]. A null list becomes an
         // empty one only when earlier entries exist.
         if (deletedBibs == null && result.getDeletedBibs() != null)
            deletedBibs = new ArrayList();
         if (result.getDeletedBibs() != null)
            deletedBibs.addAll(result.getDeletedBibs());
         result.setDeletedBibs(deletedBibs);
         
         List errors = intermediate.getErrors();
         if (errors == null && result.getErrors()!= null)
            errors = new ArrayList();
         if (result.getErrors() != null)
            errors.addAll(result.getErrors());
         result.setErrors(errors);
         
         // The maximum is taken from the latest merge, while the executed totals add up.
         result.setMaxRollupsAllowed_globalMerge(intermediate.getMaxRollupsAllowed_globalMerge());
         result.setTotalRollupsExecuted_globalMerge(result.getTotalRollupsExecuted_globalMerge() + intermediate.getTotalRollupsExecuted_globalMerge());
      }
      
      // The summed count replaces whatever count the last returned record carried.
      if (result.getBestBib() != null && bestBibCopiesCount != -1)
         result.getBestBib().setCopyCount(new Long(bestBibCopiesCount));
         
      return result;
   }

   // No global transaction
   @Override
   @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
   public MergeBibResult mergeBibs(Long bestBibID, Long bibToMerge) throws BaseException
   {
      // District merge of one bib: validation runs on its own connection, then each group of
      // tables is moved through the bean reference in its own transaction or in chunked
      // transactions, and the merged BibMaster row is deleted last. Groups commit separately, so
      // an exception in a later group leaves earlier moves in place. The delete must come last:
      // group 7 looks up bibToMerge by primary key and fails once the row is gone.
      logger.logEnter("mergeBibs");
      Connection conn = null;
      MergeBibResult result = new MergeBibResult();
      // Only bestBibID is checked for null before any work.
      if (bestBibID == null)
      {
         throw new BaseException("Cannot call mergeBibs with a null bestBibID");
      }

      // Prefix for every error message of this merge, passed on to each group.
      String exceptionString = "Failed to move copies from title " + bibToMerge + " to title " + bestBibID + ".";

      try
      {
         conn = new PooledConnection();

         // can not merge supplements of a textbook with each other.
         if (mergeContainsSupplements(conn, bestBibID, bibToMerge))
            throw new BaseException(exceptionString + " Can not merge a textbook supplement");

         // Only the kept bib is checked for kit components.
         Collection componentList = BibComponent.findByBibID(bestBibID);
         if (componentList != null && componentList.size() > 0)
            throw new BaseException(exceptionString + " Can not merge a kit with components");


         // also we don't allow merging of multiple collection/material types
         String sql = "SELECT count(*) FROM BibMaster\n"
               + "WHERE collectionType != (SELECT TOP 1 collectionType FROM BibMaster WHERE bibID = " + bestBibID + ")\n"
               + "AND BibID = " + bibToMerge;


         // The query counts bibToMerge only when its collection type differs from the kept bib's;
         // a missing bibToMerge counts 0 and passes.
         long countBadCollectionType = 0;
         try
         {
            countBadCollectionType = DbUtilCommon.getQueryCount(conn, sql);
         }
         catch (SQLException ex)
         {
            throw new BaseException(exceptionString + " Could not get count of bad collection types. SQL: " + sql, ex);
         }
         if (countBadCollectionType > 0)
         {
            throw new BaseException(exceptionString + " Can not merge bibs with different collection types");
         }
      }
      finally
      {
         // The validation connection is closed before any group runs; each group opens its own.
         DbUtilCommon.closeNoThrow(conn);
      }

      // below here we are doing the actual work; we avoid a global lock for the entire action
      // and run each group in its own transaction or in chunked transactions.
      BibMasterSession bms = (BibMasterSession) EJBFactory.lookup(BibMasterSessionBean.class);

      // group1
      result = bms.mergeFacadeGroup1(bestBibID, bibToMerge, exceptionString, result);

      // group 2: copies, moved in chunked transactions
      int result2 = mergeFacadeGroup2_chunkedTransactions(bestBibID, bibToMerge, exceptionString);
      // The copy count reported to the caller is the total of all chunks moved by group 2.
      result.setCopiesMoved(result2);         // return this value

      // third group is just miscellaneous items that we probably won't have a lot of, however, we put in a transaction
      bms.mergeFacadeGroup3(bestBibID, bibToMerge, exceptionString);


      // fourth group: move over holds
      mergeFacadeGroup4_chunkedTransactions(bestBibID, bibToMerge, exceptionString);

      // audits
      mergeFacadeGroup5_chunkedTransactions(bestBibID, bibToMerge, exceptionString);

      // transfers
      mergeFacadeGroup6_chunkedTransactions(bestBibID, bibToMerge, exceptionString);

      // group 7: move over the remaining stuff
      bms.mergeFacadeGroup7(bestBibID, bibToMerge, exceptionString);

      // finally, delete the old bibMaster
      bms.mergeFacadeDeleteBib(bestBibID, bibToMerge, exceptionString);

      logger.logExit("mergeBibs");
      return result;
   }

   // Group 1 stuff
   // transaction
   @Override
   public MergeBibResult mergeFacadeGroup1(Long bestBibID, Long bibToMerge, String exceptionString, MergeBibResult result) throws BaseException
   {
      // group 1
      try
      {
         // Local MARC tags and local quizzes move together in one transaction; a missing bib from
         // either lookup becomes a BaseException.
         result = mergeLocalTags(bestBibID, bibToMerge, result);
         mergeQuizzes(bestBibID, bibToMerge, exceptionString);
         return result;
      }
      catch (FinderException ex)
      {
         throw new BaseException("Cannot merge " + bibToMerge + " into " + bestBibID, ex);
      }
   }

   /**
    * Only for library and media bibs: takes the kept bib's MARC, drops 856 digital resource links
    * from the merged bib's MARC, copies over local tags the kept MARC lacks, moves RDA or AACR2
    * title tags depending on the district setting, and saves the kept MARC. It also records the
    * kept bib and the merged bib in the result; for other collection types the result comes back
    * unchanged.
    */
   private MergeBibResult mergeLocalTags(Long bestBibID, Long bibToMerge, MergeBibResult resultPriorToMerge)
		                    throws FinderException, BaseException, TagNotFoundException
   {
      // move local tags for Serials & Library Only
      BibMaster bm = BibMaster.findByPrimaryKey(bestBibID);    // the best bib
      if (bm.getCollectionType() == BibMasterSpecs.COLLECTION_TYPE_LIBRARY || bm.getCollectionType() == BibMasterSpecs.COLLECTION_TYPE_MEDIA)
      {
         MergeBibRecord bestMergeBibRecord = new MergeBibRecord();
         bestMergeBibRecord.setBibID(bestBibID);
         resultPriorToMerge.setBestBib(bestMergeBibRecord);

         BibMarc revisedMarc = bm.retrieveMARCData();
         resultPriorToMerge.setDeletedBibs(new ArrayList());
         BibMarc sourceMarc = BibMaster.findByPrimaryKey(bibToMerge).retrieveMARCData();

         MergeBibRecord mergeRec = new MergeBibRecord();
         mergeRec.setBibID(bibToMerge);

         MergeDeletedBibResult mergeDeletedRecord = new MergeDeletedBibResult();
         mergeDeletedRecord.setDeletedBib(mergeRec);
         resultPriorToMerge.getDeletedBibs().add(mergeDeletedRecord);

         //Remove any 856 links for downloadable digital documents known to Destiny
         List tag856List = sourceMarc.getAllTags(856);
         Iterator itr856 = tag856List.iterator();
         while(itr856.hasNext())
         {
        	 BibSubfieldTag856 tag856 = (BibSubfieldTag856)itr856.next();
        	 // Digital resource links are removed from the merged MARC in memory only, so
        	 // mergeDeDupLocalTags does not carry them over; sourceMarc is never saved here.
        	 if (tag856.isDigitalResource())
        	 {
        		 sourceMarc.deleteTag(tag856);
        	 }        	 
         }
         
         // only the local tags that don't already exist on the dest marc are copied.
         revisedMarc.mergeDeDupLocalTags(sourceMarc);

         // We also will move in the RDA title fields if the RDA transition is happening
         boolean isDescCatFormRda = ConfigDistrict.find().getDescriptiveCatForm() == 1;
         // When the district form setting equals 1, RDA tags move only from an RDA-conforming
         // source into a non-conforming kept record; otherwise AACR2 tags move only from a
         // non-conforming source into a conforming kept record. In the other combinations no title
         // tags move.
         if (isDescCatFormRda)
         {
            if (sourceMarc.doesConformToRda() && !revisedMarc.doesConformToRda())
            {
               revisedMarc.moveRDATags(sourceMarc);
            }
         }
         else
         {
            if (!sourceMarc.doesConformToRda() && revisedMarc.doesConformToRda())
            {
               revisedMarc.moveAACR2Tags(sourceMarc);
            }
         }

         // The revised MARC is written to the entity and then persisted by EJBHelper.update.
         bm.updateMARCData(revisedMarc);

         bm = EJBHelper.update(bm);
      }
      return resultPriorToMerge;
   }

   /**
    * For each local quiz linked to bibToMerge, either deletes the quiz data, when the kept bib
    * already has a local quiz at the same site with the same service type, points, interest level,
    * reading level and quiz number, or links the quiz to the kept bib with a new QuizBibMasterJoin
    * row. Both steps use one connection.
    */
   private void mergeQuizzes(Long bestBibID, Long bibToMerge, String exceptionString) throws BaseException
   {
      Connection conn = null;
      Statement stmt = null;
      Statement stmt2 = null;
      ResultSet rs = null;
      String selectQuery = "SELECT distinct(qbm.QuizID) FROM QuizBibMasterJoin qbm JOIN QuizData qd ON qbm.QuizID = qd.QuizID AND qd.localQuiz = 1 WHERE qbm.BibID = " + bibToMerge;

      try
      {
         conn = new PooledConnection();
         stmt = conn.createStatement();
         String query;
         try
         {
            rs = stmt.executeQuery(selectQuery);
            // query starts as null so a failure before the first statement is built reports null
            // as its SQL.
            query = null;
         }
         catch (SQLException ex)
         {
            throw new BaseException(exceptionString + " Could not get quizzes. SQL: " + selectQuery, ex);
         }

         try
         {
            while (rs.next())
            {
               long mergeQuizID = rs.getInt("QuizID");

               String dedupeSQL = new StringBuilder().append("SELECT count(*) FROM QuizBibBySiteView bestView, QuizBibBySiteView mergeView\r\n")
                     .append("WHERE bestView.ServiceType = mergeView.ServiceType\r\n")
                     .append("AND bestView.Points = mergeView.Points\r\n")
                     .append("AND bestView.InterestLevel = mergeView.InterestLevel\r\n")
                     .append("AND bestView.ReadingLevel = mergeView.ReadingLevel\r\n")
                     .append("AND bestView.QuizNumber = mergeView.QuizNumber\r\n")
                     .append("AND bestView.SiteID = mergeView.SiteID\r\n")
                     .append("AND bestView.LocalQuiz = 1\r\n")
                     .append("AND mergeView.QuizID = ").append(mergeQuizID).append("\r\n")
                     .append("AND bestView.QuizID <> ").append(mergeQuizID).append("\r\n")
                     .append("AND bestView.BibID = ").append(bestBibID).toString();

               // The bestView.QuizID <> condition keeps the quiz from matching itself when it is
               // already linked to the kept bib.
               if (DbUtil.getQueryCount(conn, dedupeSQL) > 0)
               {
                  query = "DELETE FROM QuizData WHERE QuizID = " + mergeQuizID;
               }
               else
               {
                  query = "INSERT INTO QuizBibMasterJoin (QuizID, BibID) values(" + mergeQuizID + ", " + bestBibID + ")";
               }

               stmt2 = conn.createStatement();
               stmt2.executeUpdate(query);
            }
         }
         catch (SQLException ex)
         {
            throw new BaseException(exceptionString + " Could not update quizzes. SQL: " + query, ex);
         }
      }
      catch (SQLException ex)
      {
         throw new BaseException(exceptionString + " Could not update quizzes. SQL: " + selectQuery, ex);
      }
      finally
      {
         DbUtil.closeNoThrow(stmt2);
         DbUtil.closeNoThrow(rs, stmt, conn);
      }
   }

   // group 2 methods
   int mergeFacadeGroup2_chunkedTransactions(Long bestBibID, Long bibToMerge, String exceptionString) throws BaseException
   {
      // Calls mergeCopies through the bean reference until it moves nothing, each call in its own
      // transaction, and returns the total. Example: 250 copies with a chunk of 100 move as 100,
      // 100, 50, then 0, returning 250. The loop ends because moved copies no longer carry
      // bibToMerge.
      int result = 0;
      BibMasterSession bms = (BibMasterSession) EJBFactory.lookup(BibMasterSessionBean.class);
      while (true)
      {
         int copies = bms.mergeCopies(bestBibID, bibToMerge, exceptionString);
         if (copies <= 0)
            break;
         result += copies;
      }
      return result;
   }

   // transactionless!!!! Full control.
   @Override
   @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
   public MergeBibResult mergeCopiesForState(Long bestBibID, Long bibToMerge, String exceptionString) throws BaseException
   {
      // State merge of one bib, run outside a transaction: after the same checks as mergeBibs it
      // builds the summary, recalculates bundles, orders, returns and transfers, moves state
      // copies and then each district's copies, moves the remaining data at the state and in each
      // district, and deletes the bib everywhere. Holds (group 4) and local tags and quizzes
      // (group 1) are not part of this path.
      if (bestBibID == null)
      {
         throw new BaseException("Cannot call mergeBibs with a null bestBibID");
      }

      Connection conn = null;

      try
      {
         // Validation uses its own connection, closed before the work begins.
         conn = new PooledConnection();

         // can not merge supplements of a textbook with each other.
         if (mergeContainsSupplements(conn, bestBibID, bibToMerge))
            throw new BaseException(exceptionString + " Can not merge a textbook supplement");

         Collection componentList = BibComponent.findByBibID(bestBibID);
         if (componentList != null && componentList.size() > 0)
            throw new BaseException(exceptionString + " Can not merge a kit with components");


         // also we don't allow merging of multiple collection/material types
         String sql = "SELECT count(*) FROM BibMaster\n"
               + "WHERE collectionType != (SELECT TOP 1 collectionType FROM BibMaster WHERE bibID = " + bestBibID + ")\n"
               + "AND BibID = " + bibToMerge;


         long countBadCollectionType = 0;
         try
         {
            countBadCollectionType = DbUtilCommon.getQueryCount(conn, sql);
         }
         catch (SQLException ex)
         {
            throw new BaseException(exceptionString + " Could not get count of bad collection types. SQL: " + sql, ex);
         }
         if (countBadCollectionType > 0)
         {
            throw new BaseException(exceptionString + " Can not merge bibs with different collection types");
         }
      }
      finally
      {
         DbUtilCommon.closeNoThrow(conn);
      }

      // the state merge runs linearly: first the state copies are moved, then the copies
      // in each district context, then the remaining data at the state and in each district.

      MergeBibResult result = getMergeBibResult(bestBibID, bibToMerge);

      // fix up the bundle, order, returns and transfer data while the state view still has both bibs
      {
         // The transfer lookup selects items by bibToMerge, so it must run before group 6 moves
         // those items; all four also map the state bibs to local district bibs, which are deleted
         // only at the end.
         recalculateBundleEntries(bestBibID, bibToMerge);
         recalculateOrderEntries(bestBibID, bibToMerge);
         recalculateReturnsEntries(bestBibID, bibToMerge);
         recalculateTransferEntries(bestBibID, bibToMerge);
      }

      BibMasterSession bms = (BibMasterSession) EJBFactory.lookup(BibMasterSessionBean.class);
      // let's try to move all the state copies first
      while (true)
      {
         // State copies move in chunks until a call moves none; each chunk is its own transaction.
         int copies = bms.mergeCopiesForStateChunked(bestBibID, bibToMerge, exceptionString);
         if (copies <= 0)
            break;
         result.addCopiesMoved(copies);
      }

      // now, we loop around for all the contexts for the state..
      String origCtxName = UserContext.getMyContextName();
      try
      {
         // Every district context that is not the state repository.
         List<String> contexts = bms.getContextNamesForStateDistricts();
         for (String c : contexts)
         {
            // move the copies of this district in chunks, then move whatever wasn't matched
            while (true)
            {
               // A chunk moves state copies sited in this district together with their district
               // copies; the loop stops when a call reports no district rows changed.
               int districtCopies = bms.mergeCopiesForStateDistrictChunked(c, bestBibID, bibToMerge, exceptionString);
               if (districtCopies <= 0)
                  break;
               result.addCopiesMoved(districtCopies);
            }
            // Copies still on the district's merged bib had no state match; each is moved
            // individually and reported as an error line.
            bms.mergeUnmatchedCopiesForStateDistrict(c, result, bestBibID, bibToMerge);
         }

         // update the rest of the data at the state office, in small transactions
         bms.mergeFacadeGroup3(bestBibID, bibToMerge, exceptionString);
         mergeFacadeGroup5_chunkedTransactions(bestBibID, bibToMerge, exceptionString);
         mergeFacadeGroup6_chunkedTransactions(bestBibID, bibToMerge, exceptionString);

         bms.mergeFacadeGroup7(bestBibID, bibToMerge, exceptionString);


         // now, swing by all the contexts again and make the changes, nasty duplication.
         for (String c : contexts)
         {
            // The context is switched for each district and restored only after the loop.
            UserContext.setMyContextName(c);

            Long localBestBibID = getLocalBibIDForStateBib(bestBibID);
            Long localToMergeBibID = getLocalBibIDForStateBib(bibToMerge);

            // A district without the kept bib aborts the rest of the merge with an exception; work
            // already done stays.
            if (localBestBibID == null)
            {
               throw new BaseException("Could not find target bib in district, for state bib id=" + bestBibID + " context=" + c);
            }

            if (localToMergeBibID != null)
            {
               // if null, for some reason we didn't have any stuff.
               bms.mergeFacadeGroup3(localBestBibID, localToMergeBibID, exceptionString);
               mergeFacadeGroup5_chunkedTransactions(localBestBibID, localToMergeBibID, exceptionString);
               mergeFacadeGroup6_chunkedTransactions(localBestBibID, localToMergeBibID, exceptionString);

               bms.mergeFacadeGroup7(localBestBibID, localToMergeBibID, exceptionString);
            }
         }

         // Back in the state context before the deletes; mergeFacadeDeleteStateBib switches to
         // each district itself.
         UserContext.setMyContextName(origCtxName);

         bms.mergeFacadeDeleteStateBib(contexts, bestBibID, bibToMerge, exceptionString);
      }
      finally
      {
         UserContext.setMyContextName(origCtxName);
      }

      return result;
   }

   /**
    * Finds the bib in the current context that corresponds to the given state bib.
    */
   private Long getLocalBibIDForStateBib(Long stateBibId)
   {
      Long result = null;
      try
      {
         // Callers switch to the district context before calling; a missing match returns null and
         // is only logged at info level.
         result = BibMaster.findByStateBibID(stateBibId).getBibID();
      }
      catch (FinderException ex)
      {
         logger.info("Could not find bib id for state bibid=" + stateBibId, ex);
      }
      return result;
   }

   /**
    * Same pattern for orders: the local order matched to the state order in the current context,
    * or null when none is found.
    */
   private Long getLocalOrderIDForStateOrder(Long stateOrderId)
   {
      Long result = null;
      try
      {
         result = Orders.findStateOrderID(stateOrderId).getOrderID();
      }
      catch (FinderException ex)
      {
         logger.info("Could not find order id for state orderid=" + stateOrderId, ex);
      }
      return result;
   }

   /**
    * Same pattern for returns: the matched local return id, or null when none is found.
    */
   private Long getLocalReturnIDForStateReturn(Long stateReturnId)
   {
      Long result = null;
      try
      {
         result = Returns.findByStateReturnID(stateReturnId).getReturnID();
      }
      catch (FinderException ex)
      {
         logger.info("Could not find return id for state returnid=" + stateReturnId, ex);
      }
      return result;
   }

   // only copies that have a CopyTextbook in the district context are moved here
   @Override
   public int mergeCopiesForStateDistrictChunked(String contextName, Long bestBibID, Long bibToMerge, String exceptionString) throws BaseException
   {
      // Moves one chunk of the state copies of bibToMerge sited in contextName's participating
      // sites: their CopyIDs go into a temporary table, the state copies are repointed to
      // bestBibID, then, in the district context, the district copies linked through
      // CopyTextbook.StateCopyID are repointed to the district bib whose StateBibID is bestBibID.
      // All statements share one connection because the # temporary table belongs to that
      // connection.
      int result = 0;

      // Chunk size comes from the system property, defaulting to 100.
      int chunk = DestinySystemProperties.getIntegerSystemProperty(PROPERTY_MERGE_BIBS_COPY_BATCH_COUNT, DEFAULT_MERGE_BIBS_COPY_BATCH_COUNT);

      Connection conn = null;
      Statement stmt = null;
      String sql = null;
      String origContextName = UserContext.getMyContextName();
      try
      {
         conn = new PooledConnection();
         stmt = conn.createStatement();
         // first we collect a chunk of copies into a temp table, the order doesn't matter
         sql = new StringBuilder().append("SELECT TOP ")
               .append(chunk).append(" c.CopyID\r\n")
               .append("INTO ").append(STATE_MERGE_TEMP_TABLE_NAME).append("\r\n")
               .append("FROM Copy c\r\n")
               .append("JOIN StateCopyToSiteJoin scsj ON scsj.StateCopyID = c.CopyID\r\n")
               .append("JOIN StateParticipatingSite sps ON scsj.StateSiteID = sps.StateSiteID\r\n")
               .append("WHERE scsj.StateCopyID = c.CopyID\r\n")
               .append("AND sps.ContextName='").append(contextName).append("'\r\n")
               .append("AND c.BibID = ").append(bibToMerge).toString();

         result = stmt.executeUpdate(sql);

         // Selects the district CopyIDs of the chunk; used to invalidate the Copy cache after each
         // update.
         String invalidateSQL = "SELECT ct.CopyID\r\n"
               + "FROM CopyTextbook ct\r\n"
               + "JOIN " + STATE_MERGE_TEMP_TABLE_NAME + " t ON ct.StateCopyID = t.CopyID";

         // ok, run updates against that.
         sql = new StringBuilder().append("UPDATE Copy\r\nSET BibID = ").append(bestBibID).append("\r\n")
               .append(",ModifiedBySync = 1\r\n")
               .append("FROM ").append(STATE_MERGE_TEMP_TABLE_NAME).append(" t\r\n")
               .append("WHERE Copy.CopyID = t.CopyID").toString();

         // result is overwritten by each statement, so the value returned is the district update's
         // count; the caller's loop stops at the first chunk that changes no district rows.
         result = stmt.executeUpdate(sql);
         EJBHelper.invalidateEntityCache(conn, Copy.class,  invalidateSQL);

         // swing over to the district context
         UserContext.setMyContextName(contextName);
         // The statement is recreated after the context switch; the connection and its temporary
         // table stay the same.
         stmt.close();
         stmt = conn.createStatement();

         sql = new StringBuilder().append("UPDATE Copy\r\n").append("SET BibID = bt.BibID\r\n")
               .append(",ModifiedBySync = 1\r\n")
               .append("FROM ").append(STATE_MERGE_TEMP_TABLE_NAME).append(" t\r\n")
               .append("JOIN CopyTextbook ct ON t.CopyID = ct.StateCopyID\r\n")
               .append("JOIN BibTextbook bt ON  bt.StateBibID = ").append(bestBibID).append("\r\n")
               .append("WHERE Copy.CopyID = ct.CopyID").toString();

         result = stmt.executeUpdate(sql);
         EJBHelper.invalidateEntityCache(conn, Copy.class,  invalidateSQL);
      }
      catch (SQLException ex)
      {
         throw new BaseException(exceptionString + " Could not move copies at state textbook office. SQL: " + sql, ex);
      }
      finally
      {
         // Dropping the table in finally lets the next chunk's SELECT INTO create it again; a
         // failure to drop is not thrown.
         sql = "DROP TABLE " + STATE_MERGE_TEMP_TABLE_NAME;
         SQLHelper.executeUpdateNoThrow(conn, sql);
         // The context is restored before the connection is closed.
         UserContext.setMyContextName(origContextName);
         DbUtil.closeNoThrow(null, stmt, conn);
      }
      return result;
   }

   // this is a raw sql copies update for states
   @Override
   public int mergeCopiesForStateChunked(Long bestBibID, Long bibToMerge, String exceptionString) throws BaseException
   {
      // Moves up to one chunk of state copies from bibToMerge to bestBibID, skipping copies whose
      // Status is 108, and returns the number moved. TOP without ORDER BY picks any matching rows;
      // the caller loops until zero, after which only status-108 copies remain on bibToMerge.
      int result = 0;
      int chunk = DestinySystemProperties.getIntegerSystemProperty(PROPERTY_MERGE_BIBS_COPY_BATCH_COUNT, DEFAULT_MERGE_BIBS_COPY_BATCH_COUNT);

      Connection conn = null;
      Statement stmt = null;

      String copyQuery = new StringBuilder().append("UPDATE Copy SET BibID = ").append(bestBibID)
            .append(" WHERE CopyID IN (\r\n")
            .append("   SELECT TOP ").append(chunk).append(" CopyID FROM Copy\r\n")
            .append("WHERE BibID = ").append(bibToMerge)
            .append(" AND Status <> ").append(108L).append(")")
            .toString();

      if (logger.isQueryEnabled())
      {
         logger.logQuery("MOVE Copies", copyQuery);
      }

      try
      {
         conn = new PooledConnection();
         stmt = conn.createStatement();
         result = stmt.executeUpdate(copyQuery);
      }
      catch (SQLException ex)
      {
         throw new BaseException(exceptionString + " Could not move copies at state textbook office. SQL: " + copyQuery, ex);
      }
      finally
      {
         DbUtil.closeNoThrow(null, stmt, conn);
      }
      return result;

   }

   // in transaction
   @Override
   public int mergeCopies(Long bestBibID, Long bibToMerge, String exceptionString) throws BaseException
   {
      // Moves up to one chunk of copies from bibToMerge to bestBibID in CopyID order and returns
      // the count; the caller loops until it returns 0. The cache invalidation covers every copy
      // now on the kept bib, not only this chunk, so later calls invalidate a growing set.
      Connection conn = null;
      Statement stmt = null;
      int result = 0;

      int chunk = DestinySystemProperties.getIntegerSystemProperty(PROPERTY_MERGE_BIBS_COPY_BATCH_COUNT, DEFAULT_MERGE_BIBS_COPY_BATCH_COUNT);

      String copyQuery = new StringBuilder().append("UPDATE Copy SET BibID = ").append(bestBibID)
            .append(" WHERE CopyID IN (\r\n")
            .append("   SELECT TOP ").append(chunk).append(" CopyID FROM Copy WHERE BibID = ").append(bibToMerge).append(" ORDER BY CopyID\r\n")
            .append(")").toString();

      if (logger.isQueryEnabled())
      {
         logger.logQuery("MOVE COPIES", copyQuery);
      }

      try
      {
         conn = new PooledConnection();
         stmt = conn.createStatement();
         result = stmt.executeUpdate(copyQuery);
         EJBHelper.invalidateEntityCache(conn, Copy.class, "SELECT CopyID FROM Copy WHERE BibID = " + bestBibID);
      }
      catch (SQLException ex)
      {
         throw new BaseException(exceptionString + " Could not move copies. SQL: " + copyQuery, ex);
      }
      finally
      {
         DbUtil.closeNoThrow(null, stmt, conn);
      }
      return result;

   }

   // Group3
   @Override
   public void mergeFacadeGroup3(Long bestBibID, Long bibToMerge, String exceptionString) throws BaseException
   {
      // these merges are pretty simple for the state and district.
      Connection conn = null;
      // Booklists, textbook classes and fines move on one connection within this call's
      // transaction; the connection is closed whatever happens.
      try
      {
         conn = new PooledConnection();
         mergeBooklists(conn, bestBibID, bibToMerge, exceptionString);
         mergeTextbookClasses(conn, bestBibID, bibToMerge, exceptionString);
         mergeFines(conn, bestBibID, bibToMerge, exceptionString);
      }
      finally
      {
         DbUtil.closeNoThrow(conn);
      }

   }

   /**
    * Moves booklist data in four steps bound to bibToMerge: list rows are copied to the kept bib
    * for lists that lack it, the merged rows' citation ids are cleared, citations move to the kept
    * bib on lists without a kept-bib citation, and the citations left on bibToMerge are deleted.
    * Example: list L holding both bibs keeps its own row and citation for the kept bib; list M
    * holding only the merged bib gains a row and its citation moves.
    */
   private void mergeBooklists(Connection conn, Long bestBibID, Long bibToMerge, String exceptionString) throws BaseException
   {
      String insertSQL = new StringBuilder().append("INSERT MyListDetail (ListID, BibID, DuplicateSelect, CollectionType, CitationID)\r\n")
            .append("SELECT ListID, ").append(bestBibID).append(", DuplicateSelect, CollectionType, CitationID \r\n")
            .append("FROM MyListDetail mld WHERE BibID = ?\r\n")
            .append("AND NOT EXISTS (SELECT 1 FROM MyListDetail\r\n")
            .append("WHERE ListID = mld.ListID AND BibID = ").append(bestBibID).append(")").toString();
      String blankCitationIdOnMergedBibSQL = "UPDATE MyListDetail SET CitationId = NULL WHERE BibID = ?";


      // when we merge the booklist, we could have both a citation and mylistdetails associated with the title.
      // the citation on the kept bib wins, the others are deleted.

      // first move anything where the list doesn't have the bibid
      String citationMoveSQL = new StringBuilder().append("UPDATE Citation\r\n")
            .append("SET BibID = ").append(bestBibID).append("\r\n")
            .append("  WHERE BibID = ?\r\n")
            .append(" AND NOT EXISTS \r\n")
            .append("(SELECT 1 FROM Citation cit\r\n").append("WHERE cit.ListID = Citation.ListID AND BibID = ").append(bestBibID).append(")").toString();

      // second delete any remaining records, these will be the ones for which the list contains both
      String citationDeleteSQL = new StringBuilder().append("DELETE Citation\r\n")
            .append("  WHERE BibID = ?\r\n")
            .append(" AND EXISTS \r\n")
            .append("(SELECT 1 FROM Citation cit\r\n").append("WHERE cit.ListID = Citation.ListID AND BibID = ").append(bestBibID).append(")").toString();


      PreparedStatement mldpstmt = null;
      PreparedStatement blankpstmt = null;
      PreparedStatement cmovepstmt = null;
      PreparedStatement cdeletepstmt = null;
      try
      {
         // mldpstmt is the one that moves the MyListDetail
         mldpstmt = conn.prepareStatement(insertSQL);

         blankpstmt = conn.prepareStatement(blankCitationIdOnMergedBibSQL);

         // ok, now we gotta deal with citations.
         cmovepstmt = conn.prepareStatement(citationMoveSQL);
         cdeletepstmt = conn.prepareStatement(citationDeleteSQL);

         // The same parameter, the merged bib's id, is bound to all four statements.
         long mergedBibID = bibToMerge.longValue();
         mldpstmt.setLong(1, mergedBibID);
         mldpstmt.executeUpdate();

         // this will remove the citation id from MyListDetail for every entry with merged bibid
         blankpstmt.setLong(1, mergedBibID);
         // Citation ids on the merged rows are cleared before citations are moved or deleted, so
         // no merged list row still points at a citation deleted below.
         blankpstmt.executeUpdate();

         // move the Citations for the lists.
         cmovepstmt.setLong(1, mergedBibID);
         // Moving first means the delete that follows sees only citations on lists that already
         // have one for the kept bib.
         cmovepstmt.executeUpdate();

         cdeletepstmt.setLong(1, mergedBibID);
         cdeletepstmt.executeUpdate();
      }
      catch (SQLException ex)
      {
         throw new BaseException(exceptionString + " Could not update book lists for BibID = " + bestBibID + ".", ex);
      }
      finally
      {
         DbUtil.closeNoThrow(cmovepstmt);
         DbUtil.closeNoThrow(mldpstmt);
         DbUtil.closeNoThrow(blankpstmt);
         DbUtil.closeNoThrow(cdeletepstmt);
      }
   }

   /**
    * Repoints ClassesGroupBibJoin and ClassesBibDefaultJoin rows from bibToMerge to bestBibID,
    * except where the same group or class already has a row for the kept bib; those rows stay on
    * bibToMerge. Example: group 4 with both bibs keeps two rows, group 5 with only the merged bib
    * gets the kept bib.
    */
   private void mergeTextbookClasses(Connection conn, Long bestBibID, Long bibToMerge, String exceptionString) throws BaseException
   {
      Statement stmt = null;
      String updateClassGroup = new StringBuilder().append("UPDATE ClassesGroupBibJoin\r\n")
            .append("set bibid = \r\n")
            .append(bestBibID).append("\r\n")
            .append(" WHERE BibID = ").append(bibToMerge).append("\r\n")
            .append(" AND NOT EXISTS \r\n")
            .append("(SELECT 1 from ClassesGroupBibJoin cgbj\r\n")
            .append("where cgbj.classesGroupID = ClassesGroupBibJoin.classesGroupID AND bibID = ").append(bestBibID).append(")").toString();

      try
      {
         stmt = conn.createStatement();
         stmt.executeUpdate(updateClassGroup);
      }
      catch (SQLException ex)
      {
         throw new BaseException(exceptionString + " Could not update class group. SQL: " + updateClassGroup, ex);
      }
      finally
      {
         DbUtil.closeNoThrow(stmt);
      }


      String updateDefaultClass = new StringBuilder().append("UPDATE ClassesBibDefaultJoin\r\n")
            .append("set bibid = \r\n")
            .append(bestBibID).append("\r\n")
            .append(" WHERE BibID = ").append(bibToMerge).append("\r\n")
            .append(" AND NOT EXISTS \r\n")
            .append("(SELECT 1 from ClassesBibDefaultJoin tcbdj\r\n")
            .append("where tcbdj.textbookclassID = ClassesBibDefaultJoin.textbookclassID AND bibID = ").append(bestBibID).append(")").toString();

      try
      {
         // A new statement is created for the second update; the first was closed in its finally
         // block.
         stmt = conn.createStatement();
         stmt.executeUpdate(updateDefaultClass);
      }
      catch (SQLException ex)
      {
         throw new BaseException(exceptionString + " Could not update default class. SQL: " + updateDefaultClass, ex);
      }
      finally
      {
         DbUtil.closeNoThrow(stmt);
      }
   }

   /**
    * Repoints every fine of bibToMerge, then invalidates the cached entities of all fines now on
    * the kept bib.
    */
   private void mergeFines(Connection conn, Long bestBibID, Long bibToMerge, String exceptionString) throws BaseException
   {
      Statement stmt = null;
      String fineQuery = "UPDATE Fine SET BibID = " + bestBibID + " WHERE BibID = " + bibToMerge;
      if (logger.isQueryEnabled())
      {
         logger.logQuery("MOVE FINES", fineQuery);
      }

      try
      {
         stmt = conn.createStatement();
         stmt.executeUpdate(fineQuery);
         EJBHelper.invalidateEntityCache(conn, Fine.class, "SELECT FineID FROM Fine WHERE BibID = " + bestBibID);
      }
      catch (SQLException ex)
      {
         throw new BaseException(exceptionString + " Could not move fines. SQL: " + fineQuery, ex);
      }
      finally
      {
         DbUtil.closeNoThrow(stmt);
      }
   }


   // group4 methods
   void mergeFacadeGroup4_chunkedTransactions(Long bestBibID, Long bibToMerge, String exceptionString) throws BaseException
   {
      // Calls mergeHolds through the bean reference at least once and again while a call moves any
      // holds, each call in its own transaction.
      BibMasterSession bms = (BibMasterSession) EJBFactory.lookup(BibMasterSessionBean.class);
      int holds = 0;     // start
      do
      {
         holds = bms.mergeHolds(bestBibID, bibToMerge, exceptionString);
      }
      while (holds > 0);
   }

   /**
    * Moves up to one chunk of holds in HoldID order and returns the count moved; the cache is
    * invalidated for every hold now on the kept bib.
    */
   @Override
   public int mergeHolds(Long bestBibID, Long bibToMerge, String exceptionString) throws BaseException
   {
      int result = 0;

      int chunk = DestinySystemProperties.getIntegerSystemProperty(PROPERTY_MERGE_BIBS_HOLD_BATCH_COUNT, DEFAULT_MERGE_BIBS_HOLD_BATCH_COUNT);
      Connection conn = null;
      Statement stmt = null;

      String holdQuery = new StringBuilder().append("UPDATE Hold SET BibID = ").append(bestBibID).append(" WHERE HoldID IN (\r\n")
            .append("   SELECT TOP ").append(chunk).append(" HoldID FROM Hold WHERE BibID = ").append(bibToMerge).append(" ORDER BY HoldID\r\n")
            .append(")").toString();

      if (logger.isQueryEnabled())
      {
         logger.logQuery("MOVE HOLDS", holdQuery);
      }

      try
      {
         conn = new PooledConnection();
         stmt = conn.createStatement();
         result = stmt.executeUpdate(holdQuery);
         EJBHelper.invalidateEntityCache(conn, Hold.class, "SELECT HoldID FROM Hold WHERE BibID = " + bestBibID);
      }
      catch (SQLException ex)
      {
         throw new BaseException(exceptionString + " Could not move holds. SQL: " + holdQuery, ex);
      }
      finally
      {
         DbUtil.closeNoThrow(null, stmt, conn);
      }
      return result;
   }

   // group5 methods
   void mergeFacadeGroup5_chunkedTransactions(Long bestBibID, Long bibToMerge, String exceptionString) throws BaseException
   {
      // Same loop for audits: at least one call, repeated while a call moves rows.
      BibMasterSession bms = (BibMasterSession) EJBFactory.lookup(BibMasterSessionBean.class);
      int audits = 0;     // start
      do
      {
         audits = bms.mergeAudits(bestBibID, bibToMerge, exceptionString);
      }
      while (audits > 0);
   }

   /**
    * Moves up to one chunk of audits in AuditID order and returns the count; no entity cache is
    * invalidated for audits.
    */
   @Override
   public int mergeAudits(Long bestBibID, Long bibToMerge, String exceptionString) throws BaseException
   {
      int result = 0;

      int chunk = DestinySystemProperties.getIntegerSystemProperty(PROPERTY_MERGE_BIBS_AUDIT_BATCH_COUNT, DEFAULT_MERGE_BIBS_AUDIT_BATCH_COUNT);
      Connection conn = null;
      Statement stmt = null;

      String auditQuery = new StringBuilder().append("UPDATE Audit SET BibID = ").append(bestBibID).append(" WHERE AuditID IN (\r\n")
            .append("   SELECT TOP ").append(chunk).append(" AuditID FROM Audit WHERE BibID = ").append(bibToMerge).append(" ORDER BY AuditID\r\n")
            .append(")").toString();

      if (logger.isQueryEnabled())
      {
         logger.logQuery("MOVE AUDITS", auditQuery);
      }

      try
      {
         conn = new PooledConnection();
         stmt = conn.createStatement();
         result = stmt.executeUpdate(auditQuery);
      }
      catch (SQLException ex)
      {
         throw new BaseException(exceptionString + " Could not move audits. SQL: " + auditQuery, ex);
      }
      finally
      {
         DbUtil.closeNoThrow(null, stmt, conn);
      }
      return result;
   }


   // group6 methods
   void mergeFacadeGroup6_chunkedTransactions(Long bestBibID, Long bibToMerge, String exceptionString) throws BaseException
   {
      // Same loop for transfer items: at least one call, repeated while a call moves rows.
      BibMasterSession bms = (BibMasterSession) EJBFactory.lookup(BibMasterSessionBean.class);
      int transfers = 0;     // start
      do
      {
         transfers = bms.mergeTransferItems(bestBibID, bibToMerge, exceptionString);
      }
      while (transfers > 0);
   }

   @Override
   public int mergeTransferItems(Long bestBibID, Long bibToMerge, String exceptionString) throws BaseException
   {
      int result = 0;

      int chunk = DestinySystemProperties.getIntegerSystemProperty(PROPERTY_MERGE_BIBS_TRANSFER_ITEMS_BATCH_COUNT, DEFAULT_MERGE_BIBS_TRANSFER_ITEMS_BATCH_COUNT);
      Connection conn = null;
      Statement stmt = null;

      StringBuilder sb = new StringBuilder();
      sb.append("UPDATE TransferItems SET BibID = ").append(bestBibID).append(",\r\n");
      sb.append("   Title = ttv.Title, TitleSortable = ttv.TitleSortKey, ISBN = ttv.ISBN,\r\n");
      sb.append("   Publisher = ttv.Publisher, Copyright = ttv.Copyright\r\n");
      sb.append("FROM\r\n");
      sb.append("(\r\n");
      sb.append("   SELECT TOP ").append(chunk).append(" tix.TransferID, CopyID, StateCopyID,\r\n");
      sb.append("      ISNULL(btv.Title, tix.Title) AS Title,\r\n");
      sb.append("      ISNULL(btv.TitleSortKey, tix.TitleSortable) AS TitleSortKey,\r\n");
      sb.append("      ISNULL(btv.TitlePeekISBN, tix.ISBN) AS ISBN,\r\n");
      sb.append("      ISNULL(btv.Publisher, tix.Publisher) AS Publisher,\r\n");
      sb.append("      ISNULL(btv.PublicationYear, tix.Copyright) AS Copyright\r\n");
      sb.append("   FROM TransferItems tix\r\n");
      sb.append("   LEFT JOIN BibTextbookView btv ON btv.BibID = ").append(bestBibID).append("\r\n");
      sb.append("   WHERE tix.BibID = ").append(bibToMerge).append("\r\n");
      sb.append("   ORDER BY TransferID\r\n");
      sb.append(") ttv\r\n");
      // Items of bibToMerge are matched on the transfer and the copy pair with null read as 0, so
      // an item with no CopyID still matches. Example: CopyID null and StateCopyID 42 pairs with
      // the chunk row (null, 42) of the same transfer.
      sb.append("WHERE ISNULL(TransferItems.CopyID,0) = ISNULL(ttv.CopyID,0)\r\n");
      sb.append("AND ISNULL(TransferItems.StateCopyID,0) = ISNULL(ttv.StateCopyID,0)\r\n");
      sb.append("AND TransferItems.TransferID = ttv.TransferID\r\n");
      sb.append("AND TransferItems.BibID = ").append(bibToMerge).append("\r\n");

      String transferQuery = sb.toString();

      if (logger.isQueryEnabled())
      {
         logger.logQuery("MOVE TRANSFERS", transferQuery);
      }

      try
      {
         conn = new PooledConnection();
         stmt = conn.createStatement();
         result = stmt.executeUpdate(transferQuery);
         // The cache is invalidated by the three columns that identify an item, using the key
         // builder from TransferItemsSpecs.
         EJBHelper.invalidateEntityCache(conn, TransferItems.class, "SELECT TransferID, CopyID, StateCopyID FROM TransferItems WHERE BibID = " + bestBibID, TransferItemsSpecs.primaryKeyBuilder);
      }
      catch (SQLException ex)
      {
         throw new BaseException(exceptionString + " Could not move transfers. SQL: " + transferQuery, ex);
      }
      finally
      {
         DbUtil.closeNoThrow(null, stmt, conn);
      }
      return result;
   }

   // group7 methods
   @Override
   public void mergeFacadeGroup7(Long bestBibID, Long bibToMerge, String exceptionString) throws BaseException
   {
      // Runs ten follow-up merges in one transaction on one connection; the document and keyword
      // steps work through entities instead. Order matters in two places: site links move before
      // reviews, so the review totals computed at the end of mergeReviews cover sites the kept bib
      // just gained, and the keyword step needs bibToMerge to still exist.
      Connection conn = null;
      try
      {
         conn = new PooledConnection();
         mergeTransferRequests(conn, bestBibID, bibToMerge, exceptionString);
         mergeTextbookSupplements(conn, bestBibID, bibToMerge, exceptionString);
         mergeAssetSupplements(conn, bestBibID, bibToMerge, exceptionString);
         mergeResourceDigitalContent(bestBibID, bibToMerge);
         mergeSiteBibs(conn, bestBibID, bibToMerge, exceptionString);
         mergeReviews(conn, bestBibID, bibToMerge, exceptionString);
         mergeWishLists(conn, bestBibID, bibToMerge, exceptionString);
         mergeRecommendations(conn, bestBibID, bibToMerge, exceptionString);
         mergeTextbookClassSections(conn, bestBibID, bibToMerge, exceptionString);
         mergeUpdateKeywords(bestBibID, bibToMerge);
      }
      catch (FinderException ex)
      {
         throw new BaseException("Cannot merge bibID " + bibToMerge + " into bibID " + bestBibID, ex);
      }
      finally
      {
         DbUtil.closeNoThrow(conn);
      }
   }


   // Group8 methods
   @Override
   public void mergeFacadeDeleteStateBib(List<String> contexts, Long bestBibID, Long bibToMerge, String exceptionString) throws BaseException
   {
      // Deletes the merged bib in each district context, mapping both state bibs to local ids,
      // then deletes it at the state, all on one connection. A district missing the kept bib
      // throws; one missing the merged bib is skipped. Every delete passes true as the state flag,
      // so each also removes the StateSyncQueue row for the deleted id.
      String origCtxName = UserContext.getMyContextName();
      Connection conn = null;
      try
      {

         conn = new PooledConnection();
         // first delete the dups in the districts.
         for (String c : contexts)
         {
            UserContext.setMyContextName(c);

            Long localBestBibID = getLocalBibIDForStateBib(bestBibID);
            Long localToMergeBibID = getLocalBibIDForStateBib(bibToMerge);

            if (localBestBibID == null)
            {
               throw new BaseException("Could not find target bib in district, for state bib id=" + bestBibID + " context=" + c);
            }

            if (localToMergeBibID != null)
            {
               // if null, for some reason we didn't have any stuff.
               mergeDeleteBib(conn, localToMergeBibID, localBestBibID, exceptionString, true);
            }
         }

         // swing to orig and delete.
         UserContext.setMyContextName(origCtxName);
         // now we'll do the state
         mergeDeleteBib(conn, bibToMerge, bestBibID, exceptionString, true);
      }
      finally
      {
         UserContext.setMyContextName(origCtxName);
         DbUtil.closeNoThrow(conn);
      }
   }

   // Group9 methods
   @Override
   public void mergeFacadeDeleteBib(Long bestBibID, Long bibToMerge, String exceptionString) throws BaseException
   {
      // district flavor

      Connection conn = null;
      // District delete: removes the merged BibMaster row with the state flag false, so no sync
      // queue row is touched.
      try
      {
         conn = new PooledConnection();
         mergeDeleteBib(conn, bibToMerge, bestBibID, exceptionString, false);
      }
      finally
      {
         DbUtil.closeNoThrow(conn);
      }
   }

   // group 7 minions
   private void mergeTransferRequests(Connection conn, Long bestBibID, Long bibToMerge, String exceptionString) throws BaseException
   {
      // Repoints every transfer request of bibToMerge and invalidates the cached requests now on
      // the kept bib.
      Statement stmt = null;
      String transferRequestQuery = "UPDATE TransferRequest SET BibID = " + bestBibID + " WHERE BibID = " + bibToMerge;
      if (logger.isQueryEnabled())
         logger.logQuery("MOVE TRANSFER REQUESTS", transferRequestQuery);

      try
      {
         stmt = conn.createStatement();
         stmt.executeUpdate(transferRequestQuery);
         EJBHelper.invalidateEntityCache(conn, TransferRequest.class, "SELECT TransferRequestID FROM TransferRequest WHERE BibID = " + bestBibID);
      }
      catch (SQLException ex)
      {
         throw new BaseException(exceptionString + " Could not move transfer requests. SQL: " + transferRequestQuery, ex);
      }
      finally
      {
         DbUtil.closeNoThrow(stmt);
      }
   }

   /**
    * Textbook supplements whose parent was bibToMerge become supplements of the kept bib;
    * mergeDeleteBib later invalidates their cached entities.
    */
   private void mergeTextbookSupplements(Connection conn, Long bestBibID, Long bibToMerge, String exceptionString) throws BaseException
   {
      Statement stmt = null;
      String supplementQuery = "UPDATE BibTextbook SET ParentBibID = " + bestBibID + " WHERE ParentBibID = " + bibToMerge;
      if (logger.isQueryEnabled())
         logger.logQuery("MOVE SUPPLEMENTS", supplementQuery);

      try
      {
         stmt = conn.createStatement();
         stmt.executeUpdate(supplementQuery);
      }
      catch (SQLException ex)
      {
         throw new BaseException(exceptionString + " Could not move supplements. SQL: " + supplementQuery, ex);
      }
      finally
      {
         DbUtil.closeNoThrow(stmt);
      }
   }

   /**
    * Same for asset supplements, whose cached entities mergeDeleteBib also invalidates later.
    */
   private void mergeAssetSupplements(Connection conn, Long bestBibID, Long bibToMerge, String exceptionString) throws BaseException
   {
      Statement stmt = null;
      String supplementQuery = "UPDATE BibAsset SET ParentBibID = " + bestBibID + " WHERE ParentBibID = " + bibToMerge;
      if (logger.isQueryEnabled())
         logger.logQuery("MOVE SUPPLEMENTS", supplementQuery);

      try
      {
         stmt = conn.createStatement();
         stmt.executeUpdate(supplementQuery);
      }
      catch (SQLException ex)
      {
         throw new BaseException(exceptionString + " Could not move supplements. SQL: " + supplementQuery, ex);
      }
      finally
      {
         DbUtil.closeNoThrow(stmt);
      }
   }

   /**
    * Moves each document of bibToMerge to the kept bib through its entity; a document whose name
    * the kept bib already uses is renamed first.
    */
   private void mergeResourceDigitalContent(Long bestBibID, Long bibToMerge) throws BaseException
   {
      Collection<BibDocumentJoin> docs = BibDocumentJoin.findByBibID(bibToMerge);
      for (BibDocumentJoin bdj : docs)
      {
         // check for name collision
         try
         {
            // Finding a document with the same name on the kept bib means a clash; a
            // FinderException means none and the name is kept.
            BibDocumentJoin.findByDocName(bestBibID, bdj.getDocName());
            bdj.setDocName(getRenamedDocName(bdj.getDocName(), bibToMerge, bestBibID));
         }
         catch (FinderException fe)
         {
            // no collision, just move on          
         }

         // Rename and move are saved together by one entity update.
         bdj.setBibID(bestBibID);
         EJBHelper.update(bdj);
      }
   }

   /**
    * Finds a free name by appending a number from 2 upward and checking the sort key against
    * documents of both bibs. Example: Guide clashes, Guide2 exists on either bib, so Guide3 is
    * returned.
    */
   private String getRenamedDocName(String oldName, Long oldBibID, Long newBibID) throws BaseException
   {
      boolean foundDupe = true;
      Connection conn = null;
      String sql = null;
      int suffix = 2;
      conn = new PooledConnection();
      String newName = oldName + suffix;
      try
      {
         while (foundDupe)
         {
            // The sort key is cut to 512 characters and passed through makeSafeSQLString before
            // going into the literal.
            sql = "SELECT COUNT(*) FROM BibDocumentJoin WHERE BibID IN (" + oldBibID + ", " + newBibID + ") AND DocNameSortKey = '" + QueryBuffer.makeSafeSQLString(StringHelper.makeSortKey(newName, 512)) + "'";
            if (DbUtil.getQueryCount(conn, sql) > 0)
            {
               suffix++;
               newName = oldName + suffix;
            }
            else
            {
               foundDupe = false;
            }
         }
      }
      catch (SQLException ex)
      {
         throw new BaseException("Unable to update document \"" + oldName + "\" for bibID: " + oldBibID, ex);
      }
      finally
      {
         DbUtil.closeNoThrow(conn);
      }

      return newName;
   }

   /**
    * Adds a SiteBib row for the kept bib at each site where the merged bib has one and the kept
    * bib does not; the merged bib's rows are left for mergeDeleteBib. Cached entities of both
    * bibs' site rows are invalidated afterwards.
    */
   private void mergeSiteBibs(Connection conn, Long bestBibID, Long bibToMerge, String exceptionString) throws BaseException
   {
      // first, we move the sitebibs..
      // If there is a siteBib already attached, don't do anything,
      // we'll let them deal with the leftover pieces
      Statement stmt = null;
      // DISTINCT keeps one insert per site even if the merged bib has several rows there.
      String siteBibQuery = "INSERT INTO SiteBib (SiteID, BibID) (SELECT DISTINCT siteID, " + bestBibID + " FROM SiteBib sb WHERE bibID = " + bibToMerge + " AND NOT EXISTS (SELECT * FROM SiteBib WHERE BibID = " + bestBibID + " AND siteID = sb.siteID))";
      if (logger.isQueryEnabled())
         logger.logQuery("MOVE SITEBIB", siteBibQuery);

      try
      {
         stmt = conn.createStatement();
         stmt.executeUpdate(siteBibQuery);
         EJBHelper.invalidateEntityCache(SiteBib.class, SiteBibSpecs.getPKList(conn, "SELECT SiteID, BibID FROM SiteBib WHERE BibID IN (" + bestBibID + "," + bibToMerge + ")"));
      }
      catch (SQLException ex)
      {
         throw new BaseException(exceptionString + " Could not move sitebibs. SQL: " + siteBibQuery, ex);
      }
      finally
      {
         DbUtil.closeNoThrow(stmt);
      }
   }

   /**
    * Drops older duplicate reviews, repoints the rest to the kept bib, then recomputes review
    * count and total on each SiteBib of the kept bib.
    */
   private void mergeReviews(Connection conn, Long bestBibID, Long bibToMerge, String exceptionString) throws BaseException
   {
      Statement stmt = null;
      // keep only the most recent review of each patron across both bibs
      deleteOldReviews(bestBibID, conn, bibToMerge);

      String bibReviewQuery = "UPDATE BibReview SET BibID = " + bestBibID + " WHERE BibID = " + bibToMerge;
      if (logger.isQueryEnabled())
         logger.logQuery("MOVE BIBREVIEWS", bibReviewQuery);

      try
      {
         // Invalidated before the update, because the selecting query finds the reviews by their
         // old BibID.
         EJBHelper.invalidateEntityCache(conn, BibReview.class, "SELECT ReviewID FROM BibReview WHERE bibID = " + bibToMerge);
         stmt = conn.createStatement();
         stmt.executeUpdate(bibReviewQuery);
      }
      catch (SQLException ex)
      {
         throw new BaseException(exceptionString + " Could not move reviews. SQL: " + bibReviewQuery, ex);
      }
      finally
      {
         DbUtil.closeNoThrow(stmt);
      }


      // Runs after the move so the totals include reviews that came from bibToMerge.
      Collection<SiteBib> sites = SiteBib.findByBibID(bestBibID);
      for (SiteBib siteBib : sites)
      {
         updateBibReviewsOnSiteBib(siteBib.getSiteID(), bestBibID); //this will refresh the siteBib entity
      }
   }

   /**
    * Repoints every wish list entry of bibToMerge and invalidates the cached entries of both bibs.
    */
   private void mergeWishLists(Connection conn, Long bestBibID, Long bibToMerge, String exceptionString) throws BaseException
   {
      Statement stmt = null;
      // do wishlists next
      String bibWishListQuery = "UPDATE BibWishList SET bibID = " + bestBibID + " WHERE BibID = " + bibToMerge;
      if (logger.isQueryEnabled())
         logger.logQuery("MOVE BIBWISHLISTS", bibWishListQuery);

      try
      {
         stmt = conn.createStatement();
         stmt.executeUpdate(bibWishListQuery);
         EJBHelper.invalidateEntityCache(conn, BibWishList.class, "SELECT BibWishListID FROM BibWishList WHERE BibID IN (" + bestBibID + ", " + bibToMerge + ")");
      }
      catch (SQLException ex)
      {
         throw new BaseException(exceptionString + " Could not move wishes. SQL: " + bibWishListQuery, ex);
      }
      finally
      {
         DbUtil.closeNoThrow(stmt);
      }
   }

   /**
    * Repoints every recommendation of bibToMerge and invalidates the cached entries of both bibs.
    */
   private void mergeRecommendations(Connection conn, Long bestBibID, Long bibToMerge, String exceptionString) throws BaseException
   {
      Statement stmt = null;
      String recommendationQuery = "UPDATE recommendation SET bibID = " + bestBibID + " WHERE BibID = " + bibToMerge;
      if (logger.isQueryEnabled())
         logger.logQuery("MOVE RECOMMENDATIONS", recommendationQuery);

      try
      {
         stmt = conn.createStatement();
         stmt.executeUpdate(recommendationQuery);
         EJBHelper.invalidateEntityCache(conn, Recommendation.class, "SELECT RecommendationID FROM Recommendation WHERE BibID in (" + bestBibID + ", " + bibToMerge + ")");
      }
      catch (SQLException ex)
      {
         throw new BaseException(exceptionString + " Could not move recommendations. SQL: " + recommendationQuery, ex);
      }
      finally
      {
         DbUtil.closeNoThrow(stmt);
      }

   }

   /**
    * Adds a ClassesBibSectionJoin row for the kept bib in each class section that has the merged
    * bib and lacks the kept bib; the merged bib's rows are not changed here.
    */
   private void mergeTextbookClassSections(Connection conn, Long bestBibID, Long bibToMerge, String exceptionString) throws BaseException
   {
      Statement stmt = null;
      String textbookClassSectionBibMasterJoinQuery = new StringBuilder().append("INSERT INTO ClassesBibSectionJoin (TextbookClassSectionID, BibID) (SELECT DISTINCT TextbookClassSectionID, ")
            .append(bestBibID).append(" FROM ClassesBibSectionJoin tcsbmj WHERE BibID = ").append(bibToMerge)
            .append(" AND NOT EXISTS (SELECT * FROM ClassesBibSectionJoin ")
            .append(" WHERE BibID = ").append(bestBibID).append(" AND TextbookClassSectionID = tcsbmj.TextbookClassSectionID))")
            .toString();

      if (logger.isQueryEnabled())
         logger.logQuery("MOVE TextbookClassSectionBibMasterJoinView", textbookClassSectionBibMasterJoinQuery);

      try
      {
         stmt = conn.createStatement();
         stmt.executeUpdate(textbookClassSectionBibMasterJoinQuery);
      }
      catch (SQLException ex)
      {
         throw new BaseException(exceptionString + " Could not update class sections. SQL: " + textbookClassSectionBibMasterJoinQuery, ex);
      }
      finally
      {
         DbUtil.closeNoThrow(stmt);
      }
   }

   /**
    * Removes the keyword document of bibToMerge, deletes its image file for asset or textbook
    * bibs, and refreshes the site keywords of the kept bib. A keyword failure is only logged; a
    * missing bibToMerge throws FinderException.
    */
   private void mergeUpdateKeywords(Long bestBibID, Long bibToMerge) throws FinderException, BaseException
   {
      // clear the document keywords for the bib we are merging out
      MarcKeyword mk = (MarcKeyword) EJBFactory.lookup(MarcKeywordBean.class);
      try
      {
         mk.deleteDocument(bibToMerge);
      }
      catch (Exception ex)
      {
         logger.warn("For some reason when we merged a bib, we couldn't clean out the keywords.  bibID: " + bibToMerge, ex);
      }


      // if there is an image associated with the merged bib, delete the file
      BibMaster bm = BibMaster.findByPrimaryKey(bibToMerge);
      String imageFilename = bm.getImageFilename();
      if (!StringHelper.isEmpty(imageFilename))
      {
         // Only asset and textbook images are deleted, each from its own base path; other
         // collection types keep their files.
         if (bm.getCollectionType() == BibMasterSpecs.COLLECTION_TYPE_ASSET)
         {
            FileHelper.deleteNoThrow(URLHelper.getAssetPictureBasePath() + imageFilename);
         }
         else if (bm.getCollectionType() == BibMasterSpecs.COLLECTION_TYPE_TEXTBOOK)
         {
            FileHelper.deleteNoThrow(URLHelper.getTextbookPictureBasePath() + imageFilename);
         }
      }

      // we need to update the site keywords for the bestBibId

      updateSiteKeyword(bestBibID);
   }

   /**
    * Deletes the merged BibMaster row, and with mergeAtStateTBOffice set also its queued
    * StateSyncQueue row with EventType 4, then purges the cached bib and the cached supplements
    * now under the kept bib. Uses the caller's connection.
    */
   private void mergeDeleteBib(Connection conn, Long bibToMerge, Long bestBibID, String exceptionString, boolean mergeAtStateTBOffice) throws BaseException
   {
      String deleteQuery = "DELETE FROM BibMaster WHERE BibID = " + bibToMerge;
      if (logger.isQueryEnabled())
         logger.logQuery("DELETE TITLES", deleteQuery);

      Statement stmt = null;
      try
      {
         // the sitebibs go away with the delete query, so their cached entities are purged first;
         // the supplement entities of the kept bib are invalidated afterwards.
         EJBHelper.invalidateEntityCache(conn, SiteBib.class, "SELECT bibid, siteid FROM sitebib where bibid = " + bibToMerge, SiteBibSpecs.primaryKeyBuilder);      // purge
         stmt = conn.createStatement();
         stmt.executeUpdate(deleteQuery);

         if (mergeAtStateTBOffice)
         {
            // remove the queued sync record for the deleted bib before the queue is run
            stmt.executeUpdate("DELETE FROM StateSyncQueue WHERE ID = " + bibToMerge + " AND EventType = " + 4);
         }
         
         EJBHelper.invalidateEntityCache(BibMaster.class, bibToMerge);             // purge the bib
         // Supplement entities are refreshed because group 7 moved their ParentBibID onto the kept
         // bib.
         EJBHelper.invalidateEntityCache(conn, BibTextbook.class, "SELECT BibID FROM BibTextbookView WHERE ParentBibID = " + bestBibID);
         EJBHelper.invalidateEntityCache(conn, BibAsset.class, "SELECT BibID FROM BibAssetView WHERE ParentBibID = " + bestBibID);
      }
      catch (SQLException ex)
      {
         throw new BaseException(exceptionString + " Could not delete titles. SQL: " + deleteQuery, ex);
      }
      finally
      {
         DbUtil.closeNoThrow(stmt);
      }
   }

   /**
    * For every patron with a review on either bib, keeps only the patron's newest review by
    * created and deletes the rest. Example: an older review on the kept bib and a newer one on the
    * merged bib leave only the newer one. Uses the caller's connection and leaves it open.
    */
   private void deleteOldReviews(Long bestBibID, Connection conn, Long bibToMerge) throws BaseException
   {
      Statement stmt = null;
      ResultSet rs = null;
      String sql = "";
      List goodPatronList = new ArrayList();

      try
      {
         stmt = conn.createStatement();
         // get the list of patrons with reviews on either bib
         sql = "SELECT DISTINCT patronid FROM bibreview WHERE bibid=" + bestBibID + " OR bibid = " + bibToMerge;
         rs = stmt.executeQuery(sql);
         while (rs.next())
         {
            Long bestPatronID = new Long(rs.getLong("patronID"));
            goodPatronList.add(bestPatronID);
         }

         Iterator patronIter = goodPatronList.iterator();
         while (patronIter.hasNext())
         {
            Long patronID = (Long) patronIter.next();

            // get all the reviews for the patron on the both the bib to be kept and the bib to be merged
            // only keep the most recent one.
            sql = "SELECT reviewID, created FROM bibreview WHERE patronid=" + patronID + " and (bibid = " + bibToMerge + " "
                  + "OR bibid=" + bestBibID + ") order by created DESC";
            rs = stmt.executeQuery(sql);
            List reviewList = new ArrayList();
            while (rs.next())
            {
               reviewList.add(new Long(rs.getLong("reviewID")));
            }
            if (reviewList.size() > 1)
            {
               // The list is ordered newest first, so removing index 0 spares the newest review.
               reviewList.remove(0);
               Iterator reviewIter = reviewList.iterator();
               while (reviewIter.hasNext())
               {
                  sql = "DELETE FROM bibreview WHERE reviewid=" + reviewIter.next();
                  stmt.execute(sql);
               }
            }
         }
      }

      catch (SQLException ex)
      {
         throw new BaseException("Error in deleteReviews: " + sql);
      }
      finally
      {
         DbUtil.closeNoThrow(rs, stmt, null);  //Not closing the connection!
      }
   }

   /**
    * Adds a SiteBib row for the bib and site unless one exists, and for a bib whose collection
    * type is 1 with a parent, also one for the parent, in a single SQL batch. A positive update
    * count marks the bib attached and clears its site-info version for bm.sha1.
    */
   @Override
   public boolean attachSite(BibMaster bm, Long siteID) throws BaseException
   {
      logger.logEnter("attachSite");
      PooledConnection conn = null;
      Statement stmt = null;
      Long bibID = bm.getBibID();
      boolean attached = false;

      try
      {
         conn = new PooledConnection();
         String sql = new StringBuilder()
               .append("IF NOT EXISTS (SELECT * FROM SiteBib WHERE bibid = ").append(bibID).append(" AND siteID = ").append(siteID).append(" )\n")
               .append("BEGIN\n")
               .append(" INSERT INTO SiteBib ( BibID, SiteID, Created ) VALUES ( ").append(bibID).append(", ").append(siteID).append(", ").append(TimestampHelper.makeLiteralForDatabase(TimestampHelper.getNow())).append(" )")
               .append("\nEND\n")
               .toString();

         Long parentID = null;
         BibTextbook bibText = null;

         if (1 == bm.getCollectionType())
         {
            bibText = bm.getBibTextbook();
            parentID = bibText.getParentBibID();

            // we attach the parent
            if (parentID != null)
            {
               sql = new StringBuilder().append(sql)
                     .append("IF NOT EXISTS (SELECT * FROM SiteBib WHERE bibid = ").append(parentID).append(" AND siteID = ").append(siteID).append(" )\n")
                     .append("BEGIN\n")
                     .append(" INSERT INTO SiteBib ( BibID, SiteID, Created ) VALUES ( ").append(parentID).append(", ").append(siteID).append(", ").append(TimestampHelper.makeLiteralForDatabase(TimestampHelper.getNow())).append(" )")
                     .append("\nEND")
                     .toString();
            }
         }

         stmt = conn.createStatement();
         int insertCount = stmt.executeUpdate(sql);
         // attached depends on the count executeUpdate reports for the batch; an existing row
         // inserts nothing.
         attached = (insertCount > 0);
         if (attached)
         {
         	UniversalDiscoveryMcFeelyVersionHelper.clearMarcSiteInfoVersion(bm.sha1);
         }

      }
      catch (SQLException e)
      {
         throw new BaseException("SQL exception attaching bib to site (siteID: " + siteID + ", bibID: " + bibID + ")", e);
      }
      finally
      {
         DbUtilCommon.closeNoThrow(stmt);
         DbUtilCommon.closeNoThrow(conn);
      }
      logger.logExit("attachSite");
      return (attached);
   }

   @Override
   public boolean isTemplateForTextbooks(Long templateID)
   {
      // False for a null id or a template that cannot be found; otherwise the template's textbook
      // flag.
      boolean result = false;
      if (templateID != null)
      {
         AssetTemplate template = null;
         try
         {
            template = AssetTemplate.findByPrimaryKey(templateID);
            result = template.isTextbookAsset();
         }
         catch (FinderException ex)
         {
         }
      }
      return result;
   }

   @Override
   public boolean isResourceContainer(Long bibID)
   {
      // False for a null id or a missing BibAsset; otherwise the asset's container flag.
      boolean result = false;
      if (bibID != null)
      {
         BibAsset ba = null;
         try
         {
            ba = BibAsset.findByPrimaryKey(bibID);
            result = ba.isResourceContainer();
         }
         catch (FinderException ex)
         {
         }
      }
      return result;
   }

   @Override
   public void detachSite(BibMaster bm, Long siteID) throws BaseException
   {
      // Delegates with the bib's id.
      detachSite(bm.getBibID(), siteID);
   }

   @Override
   public void detachSite(Long bibID, Long siteID) throws BaseException
   {
      // Deletes the review files of the bib at this site, calls preRemove on the SiteBib and
      // deletes its row and its BibTextbookUnlimitedCopyInfo row, then refreshes site keywords if
      // the bib still exists. A missing SiteBib is only logged, but the review files have already
      // been removed by then.
      logger.logEnter("detachSite");

      Collection<BibReview> reviews = BibReview.findBySiteIDAndBibID(siteID, bibID);
      for (BibReview br : reviews)
      {
         if (!StringHelper.isEmpty(br.getFileName()))
            DigitalResourceSpecs.removeDigitalResourceFile(br.getFileName());
      }

      Connection conn = null;
      SiteBibPK pk = new SiteBibPK(siteID, bibID);

      try
      {
         conn = new PooledConnection();
         SiteBib sb = SiteBib.findByPrimaryKey(pk);

         // remove things
         sb.preRemove();

         // The row is deleted with SQL, so the cached SiteBib is invalidated right after.
         DbUtil.executeUpdate(conn, "DELETE FROM SiteBib WHERE siteID = " + pk.getSiteID() + " AND bibID = " + pk.getBibID());
         EJBHelper.invalidateEntityCache(SiteBib.class, pk);

         try
         {
            String myQuery = "DELETE FROM BibTextbookUnlimitedCopyInfo WHERE bibID =" + bibID + " AND siteID = " + siteID;
            DbUtil.executeUpdate(conn, myQuery);
         }
         catch (SQLException ex)
         {
            throw new BaseException("Unable to remove BibTextbookUnlimitedCopyInfo with bibID =" + bibID + " AND siteID = " + siteID, ex);
         }
         BibTextbookUnlimitedCopyInfoPK copyInfoPK = new BibTextbookUnlimitedCopyInfoPK(bibID,siteID);
         // The copy info row was also deleted with SQL, so its cached entity is invalidated by its
         // (bibID, siteID) key.
         EJBHelper.invalidateEntityCache(BibTextbookUnlimitedCopyInfo.class, copyInfoPK);
      }
      catch (SQLException ex)
      {
         logger.error("Unable to delete SiteBib with siteID: " + siteID + ", bibID: " + bibID, ex);
         throw new BaseException("Unable to delete SiteBib with siteID: " + siteID + ", bibID: " + bibID, ex);
      }
      catch (FinderException ex)
      {
         logger.debug("Unable to find sitebib in detachSite: " + pk.toString(), ex);
      }
      finally
      {
         DbUtil.closeNoThrow(conn);
      }

      // if the bib still exists, update its keywords
      try
      {
         // The keyword update runs only when the bib is still found; a missing bib skips it
         // without logging.
         BibMaster.findByPrimaryKey(bibID);
         updateSiteKeyword(bibID);
      }
      catch (FinderException ex)
      {
      }

      logger.logExit("detachSite");
   }

   private void updateSiteKeyword(Long bibID) throws BaseException
   {
      // Looks up the bib and updates its keywords; a missing bib is logged as an error and not
      // thrown, other failures become BaseException.
      logger.logEnter("updateSiteKeyword(Long)");
      try
      {
         BibMaster bm = BibMaster.findByPrimaryKey(bibID);
         updateSiteKeyword(bm);
      }
      catch (FinderException ex)
      {
         logger.error("Failed to locate bib " + bibID + " to update site keywords", ex);
      }
      catch (Exception ex)
      {
         throw new BaseException("Failed to look up title " + bibID + " for keywording", ex);
      }
      logger.logExit("updateSiteKeyword(Long)");
   }

   private void updateSiteKeyword(BibMaster bm)
   {
      // Writes the bib's XML, collection type and material subtype to the keyword index; any
      // failure is logged as a warning and swallowed.
      logger.logEnter("updateSiteKeyword(BibMaster)");
      MarcKeyword mk = null;
      Long bibID = null;
      try
      {
         bibID = bm.getBibID();
         mk = MarcKeywordSpecs.createInstance();
         mk.updateDocument(bibID, BibMasterSpecs.getXMLData(bm), bm.getCollectionType(), BibMasterSpecs.getMaterialSubTypeForLibraryOnlyBibs(bm));
      }
      catch (Exception ex)
      {
         logger.warn("Unable to update the keywords during detachSite (bibID: " + bibID + ")", ex);
      }
      logger.logExit("updateSiteKeyword(BibMaster)");
   }

   private boolean siteAttached(Connection conn, Long bibID, Long siteID) throws SQLException
   {
      // True when any SiteBib row joins the bib and site, read WITH (NOLOCK); the caller owns and
      // closes the connection.
      logger.logEnter("siteAttached(Connection conn, Long bibID, Long siteID)");
      Statement stmt = null;
      ResultSet rs = null;
      boolean result = false;

      try
      {
         stmt = conn.createStatement();
         rs = stmt.executeQuery("SELECT SiteID FROM SiteBib WITH (NOLOCK) where SiteID=" + siteID + " AND BibID=" + bibID);
         result = rs.next();
      }
      finally
      {
         DbUtilCommon.closeNoThrow(rs);
         DbUtilCommon.closeNoThrow(stmt);
      }
      logger.logExit("siteAttached(Connection conn, Long bibID, Long siteID)");
      return result;
   }

   @Override
   public boolean siteAttached(Long bibID, Long siteID) throws BaseException
   {
      // Opens a connection for the check and turns SQLException into BaseException.
      logger.logEnter("siteAttached(Long bibID, Long siteID)");
      PooledConnection conn = null;
      boolean result = false;

      try
      {
         conn = new PooledConnection();
         result = siteAttached(conn, bibID, siteID);
      }
      catch (SQLException e)
      {
         throw new BaseException("SQL exception detaching bib from site (siteID: " + siteID + ", bibID " + bibID + ")", e);
      }
      finally
      {
         DbUtilCommon.closeNoThrow(conn);
      }
      logger.logExit("siteAttached(Long bibID, Long siteID)");
      return result;
   }

   @Override
   public void forceUpdateHitlistInformation(Long bibID) throws BaseException
   {
      // Runs the UpdateHitlistInformationForBib stored procedure for one bib; bibID must not be
      // null since longValue is called on it.
      CallableStatement stmt = null;
      PooledConnection conn = null;

      try
      {
         conn = new PooledConnection();
         stmt = conn.prepareCall("{CALL UpdateHitlistInformationForBib(?)}");
         stmt.setLong(1, bibID.longValue());
         stmt.execute();
      }
      catch (SQLException ex)
      {
         throw new BaseException("Failed to update sitebib hit list information for bibID " + bibID, ex);
      }
      finally
      {
         DbUtil.closeNoThrow(stmt);
         DbUtil.closeNoThrow(conn);
      }
   }

   @Override
   public void updateBibReviewsOnSiteBib(Long siteID, Long bibID) throws BaseException
   {
      // Recomputes the SiteBib's review count and rating total from approved reviews only.
      // Example: approved ratings 4 and 5 give count 2 and total 9. A missing SiteBib becomes
      // BaseException.
      try
      {
         SiteBib siteBib = SiteBib.findByPrimaryKey(new SiteBibPK(siteID, bibID));
         long total = 0;
         Collection<BibReview> bibReviews = BibReview.findByBibIDSiteIDAndApproved(bibID, siteID, Boolean.TRUE);
         for (BibReview bibReview : bibReviews)
         {
            total += bibReview.getRating();
         }

         siteBib.setReviewCount((long) bibReviews.size());
         siteBib.setReviewTotal(total);

         siteBib = EJBHelper.update(siteBib);
      }
      catch (FinderException ex)
      {
         throw new BaseException("Unable to find SiteBib for siteID: " + siteID + ", bibID: " + bibID, ex);
      }
   }

   @Override
   public void cleanupUnusedVopacSubjectsAndHeadings(boolean cleanUpBibJoin) throws BaseException
   {
      // Deletes unused Vopac data in dependency order: optionally join rows whose bib is gone,
      // then headings with no join row, then subjects with no heading. Each step can leave orphans
      // for the next, so the order must stay.
      logger.info("Entering cleanupUnusedVopacSubjectsAndHeadings");
      Connection conn = null;
      Statement stmt = null;
      String sql = "";
      try
      {
         conn = new PooledConnection();
         stmt = conn.createStatement();

         if (cleanUpBibJoin)
         {
            sql = "DELETE VopacHeadingBibMasterJoin WHERE NOT EXISTS " +
                  " ( SELECT 1 FROM BibMaster WHERE bibID = VopacHeadingBibMasterJoin.BibID)";
            stmt.executeUpdate(sql);
         }

         sql = "DELETE VopacHeading WHERE NOT EXISTS " +
               " ( SELECT 1 FROM VopacHeadingBibMasterJoin WHERE VopacHeading.VopacHeadingID = VopacHeadingBibMasterJoin.VopacHeadingID)";
         stmt.executeUpdate(sql);

         sql = "DELETE VopacSubject WHERE NOT EXISTS " +
               " (SELECT 1 FROM VopacHeading WHERE VopacSubject.VopacSubjectID = VopacHeading.VopacSubjectID)";
         stmt.executeUpdate(sql);
      }
      catch (SQLException ex)
      {
         throw new BaseException("error updating, sql " + sql, ex);
      }
      finally
      {
         DbUtil.closeNoThrow(null, stmt, conn);
      }
      logger.info("Exiting cleanupUnusedVopacSubjectsAndHeadings");
   }

   private boolean isGenreTag(BibSubfieldTag tag, Subfield subfield)
   {
      // True only for tags listed in BibMarc.MARC_GENRE_TAGS: subfield v always, subfield a only
      // on tag 655 with a blank first indicator. Arrays.binarySearch requires that array to be
      // sorted ascending. Example: a 655 with first indicator 0 gives false for a and true for v.
      boolean isValid = false;

      if (Arrays.binarySearch(BibMarc.MARC_GENRE_TAGS, tag.getTagNumber()) >= 0)
      {
         switch (subfield.getCode())
         {
            case 'a':
               // look for inds
               if (tag.getTagNumber() == 655)
               {
                  if (tag.getFirstIndicator() == ' ')
                  {
                     isValid = true;
                  }
               }
               break;
            case 'v':
               isValid = true;
               break;
         }
      }
      return isValid;
   }

   @Override
   public BibTextbook synchronizeBibTextbookWithBibmaster(Long bibID, TextbookMarc marc) throws BaseException
   {
      // Finds the BibTextbook, synchronizes it with the given MARC and persists it; a missing row
      // becomes BaseException.
      BibTextbook bibTextbook = null;
      try
      {
         bibTextbook = BibTextbook.findByPrimaryKey(bibID);
         bibTextbook.synchronizeWithBibMaster(marc);
         bibTextbook = EJBHelper.update(bibTextbook);
      }
      catch (FinderException ex)
      {
         throw new BaseException("Failed to find BibTextbook " + bibID + " for synchronization with BibMaster.", ex);
      }
     
      return bibTextbook;
   }
   
   @Override
   public BibLibrary synchronizeBibLibraryWithBibmaster(Long bibID, BibMarc marc, int collectionType) throws BaseException
   {
      // Finds the BibLibrary and synchronizes it with the MARC for the given collection type; a
      // missing row becomes BaseException.
      BibLibrary bibLibrary = null;
      try
      {
         bibLibrary = BibLibrary.findByPrimaryKey(bibID);
         bibLibrary.synchronizeWithBibMaster(marc, collectionType);
      }
      catch (FinderException ex)
      {
         throw new BaseException("Failed to find BibLibrary " + bibID + " for synchronization with BibMaster.", ex);
      }
      return bibLibrary;
   }
   
   @Override
   public List<String> getContextNamesForStateDistricts()
   {
      // Names of all district contexts except state repositories, in the order the context manager
      // returns them.
      List<String> results = new ArrayList<String>();
      for (DistrictContext dc : ContextManager.getContextManager().getDistrictContextArray(true))
      {
         if (!dc.isStateRepository())
         {
            results.add(dc.getContextName());
         }
      }
      return results;
   }
   
   @Override
   public List<String> getContextsForBibCopy(Long stateBibID) throws BaseException, SQLException
   {
      // Distinct context names of the participating sites holding copies of the state bib;
      // SQLException is thrown to the caller unwrapped.
      Connection conn = null;
      String sql = "SELECT DISTINCT contextName \r\n"
            + "FROM CopyTextbookView ctv\r\n"
            + "JOIN StateCopyToSiteJoin scsj ON ctv.CopyID = scsj.StateCopyID\r\n"
            + "JOIN StateParticipatingSite sps ON scsj.StateSiteID = sps.StateSiteID\r\n"
            + "WHERE ctv.BibID = "
            + stateBibID;
      List<String> result = new ArrayList<String>();
      Statement stmt = null;
      ResultSet rs = null;
      try
      {
         conn = new PooledConnection();
         stmt = conn.createStatement();
         rs = stmt.executeQuery(sql);
         while (rs.next())
         {
            result.add(rs.getString("contextName"));
         }
      }
      finally
      {
         SQLHelper.closeNoThrow(rs, stmt, conn);
      }
      return result;
   }
   
   @Override
   public void mergeUnmatchedCopiesForStateDistrict(String contextName, MergeBibResult result, Long bestBibID, Long bibToMerge) throws BaseException
   {
      // In the district context, moves each copy still on the local merged bib to the local kept
      // bib through its entity, flags it ModifiedBySync, and adds an error line naming its barcode
      // to the result. It runs after the chunked moves, so only copies without a state match
      // remain.
      String origContext = UserContext.getMyContextName();
      try
      {
         UserContext.setMyContextName(contextName);
         Long localBestBibID = getLocalBibIDForStateBib(bestBibID);
         Long localToMergeBibID = getLocalBibIDForStateBib(bibToMerge);
         Collection<Copy> copies = Copy.findByBibID(localToMergeBibID);
         for (Copy copy : copies)
         {
            String msg = "Barcode \"" + copy.getCopyBarcode() + "\" was not found at state textbook office.";
            result.addError(msg);
            copy.setBibID(localBestBibID);
            copy.setModifiedBySync(true);
            EJBHelper.update(copy);
         }
      }
      finally
      {
         UserContext.setMyContextName(origContext);
      }
   }
}
