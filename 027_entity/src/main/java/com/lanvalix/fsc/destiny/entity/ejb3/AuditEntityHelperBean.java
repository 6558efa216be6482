/*
 * Builds and persists Audit rows for circulation, hold, fine, copy-removal, help-ticket,
 * consumable, copy-found and inventory events. Most methods fill a new Audit from a Copy, Patron,
 * Fine or similar entity, store it through EJBHelper.create, and wrap most failures as
 * CreateException. Thin wrappers reach doCreateAuditHoldPlaced, doCreateAuditFine or the
 * circulation-event methods with fixed type or modifier numbers. Copy removal takes two calls:
 * doCreateAuditCopyRemoved persists the Audit, then postCreateAuditCopyRemoved takes that audit's
 * ID and writes an AuditCopyRemovedValue holding a readable status string and any lost-fine
 * figures. Patron type and offsite target site are worked out the same way in several places: from
 * the patron's record at the copy's site, falling back to the patron's preferred site record.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.DestinyLogger;
import com.lanvalix.fsc.common.LocaleHelper;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.destiny.entity.data.AuditCopyRemovedValue;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ObjectHelper;
import com.lanvalix.fsc.destiny.util.PooledConnection;
import com.lanvalix.fsc.destiny.util.SessionBase;

import java.sql.Timestamp;
import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

/**
 * As a stateless bean with REQUIRED, each business method joins the caller's transaction, or
 * starts one when there is none, so the Audit rows written here belong to the caller's unit of
 * work.
 */
@Stateless
@TransactionAttribute( TransactionAttributeType.REQUIRED )
public class AuditEntityHelperBean extends SessionBase implements AuditEntityHelper, AuditEntityHelperLocal
{
   /**
    * Shared by all instances; used for enter/exit tracing and for the one logged lookup error in
    * doCreateAuditBilledAmountAtState.
    */
   private static DestinyLogger logger = new DestinyLogger("AuditEntityHelperClass", Audit.class);


   /**
    * Method that creates an audit record for use with circulation functions. Depending on
    * parameters a modifier will define the nature of the event
    * @param copy
    * @param formerCopyStatus
    * @param transType
    * @param transModifier
    * @param patronEmpowered
    * @param created
    * @param originatorUserID
    * @exception CreateException
    * @return Audit
    */
   @Override
   public Audit doCreateAuditCirculationEvent( Copy copy, long formerCopyStatus,
                                               int transType, int transModifier,
                                               boolean patronEmpowered,
                                               java.sql.Timestamp created,
                                               Long originatorUserID )
      throws CreateException
   {
      Audit a = null;
      try {
         // Fills an AuditVO instead of an Audit and hands it to the VO overload, which merges it
         // into a new Audit and persists it. Copy status comes from formerCopyStatus, not from the
         // copy, so the row keeps whatever status the caller passes even if the copy has since
         // changed.
         AuditVO value = (AuditVO)EJBHelper.getVO( AuditVO.class );

         value.setSiteID( copy.getSiteID() );
         value.setBibID( copy.getBibID() );
         value.setCopyID( copy.getCopyID() );
         value.setCircTypeID( copy.getCircTypeID() );
         value.setCollectionType( copy.getCollectionType() );
         value.setLocationID( copy.getLocationID() );
         value.setDateDue( copy.getDateDue() );
         value.setCopyStatus( formerCopyStatus );
         value.setTransType( transType );
         value.setTransModifier( transModifier );
         value.setPatronEmpowered( patronEmpowered );
         value.setCreated( created );
         value.setOriginatorUserID( originatorUserID );
         // Collection type 4 copies also record department, custodian, condition and the bib's
         // asset template. These steps read getCopyAssetValue(), and any exception they raise, a
         // failed bib lookup included, ends in the catch below as a CreateException.
         if (4 == copy.getCollectionType()) {
            value.setSiteDeptID( copy.getCopyAssetValue().getSiteDeptID() );
            value.setCustodianPatronID( copy.getCopyAssetValue().getCustodian() );
            value.setAssetCondition( new Integer( copy.getCopyAssetValue().getCondition() ) );
            value.setAssetTemplateID( getAssetTemplateIDForCopy(copy) );
         }

         // Set the Patron and PatronType in Audit.
         Long myOffsiteID = null;
         // With a patron on the copy, the patron type comes from the patron's record at the copy's
         // site. With no such record, it comes from the preferred site record, and that site
         // becomes the target site. Without a patron, type 4 copies use the checkout location
         // first, then the checkout department, and set a target site only when that site differs
         // from the copy's. For example, a copy at site 10 checked out to a location at site 12
         // gives target 12, while a location at site 10 gives null.
         Long myPatronID = copy.getPatronID();
         Long myCheckoutLocationID = null;
         Long myCheckoutSiteDeptID = null;
         Long myPatronTypeID = null;
         if( myPatronID != null ) {
            PatronVO patron = Patron.findByPrimaryKey(myPatronID).getVO();
            SitePatronVO spvo =
                  patron.getSitePatronBySiteIDVO( copy.getSiteID(), false);
            if (spvo != null) {
               myPatronTypeID = spvo.getPatronTypeID();
            }
            else {
               myPatronTypeID =
                  patron.getPreferredSitePatronVO().getPatronTypeID();
               myOffsiteID =
                  patron.getPreferredSitePatronVO().getSiteID();
            }
         } else if (4 == copy.getCollectionType()) {
            myCheckoutLocationID = copy.getCopyAssetValue().getCheckoutLocationID();
            myCheckoutSiteDeptID = copy.getCopyAssetValue().getCheckoutSiteDeptID();
            if (myCheckoutLocationID != null) {
               Location location = Location.findByPrimaryKey(myCheckoutLocationID);
               if( !location.getSiteID().equals(copy.getSiteID() ) ) {
                  myOffsiteID = location.getSiteID();
               }
            } else if (myCheckoutSiteDeptID != null) {
               SiteDeptJoin sdj = SiteDeptJoin.findByPrimaryKey(myCheckoutSiteDeptID);
               if( !sdj.getSiteID().equals(copy.getSiteID() ) ) {
                  myOffsiteID = sdj.getSiteID();
               }
            }
         }
         // All five fields are written even when null, so in the patron path the checkout location
         // and department are stored as null.
         value.setPatronID(myPatronID);
         value.setPatronTypeID(myPatronTypeID);
         value.setCheckoutLocationID(myCheckoutLocationID);
         value.setCheckoutSiteDeptID(myCheckoutSiteDeptID);
         value.setTransactionTargetSiteID( myOffsiteID );

         // Any exception above, including FinderException from the patron, location or department
         // lookups, becomes a CreateException that keeps only the cause's message text.
         a = doCreateAuditCirculationEvent(value);
         return a;
      } catch( Exception ex ) {
         throw new CreateException( "Failed to create Audit: " + ex.getMessage() );
      }
   }



   @Override
   public Audit doCreateAuditHoldPlaced(Long siteID, Patron patron, BibMaster bm, Copy copy,
         int transModifier, java.sql.Timestamp created,
         boolean patronEmpowered, Long originatorUserID )
      throws CreateException
   {
      // Both bm and copy may be null; a null bm leaves bib and collection type unset, and a null
      // copy leaves copy and circ type unset. doCreateAuditReserveAssigned relies on the null
      // copy.
      logger.logEnter("doCreateAuditHoldPlaced");
      Audit a = new Audit();
      try {
         a.setCreated( created );
         // The type is fixed to hold placed; the revived, undefined and reserve wrappers differ
         // from each other only in the modifier and in whether a copy is passed.
         a.setTransType( AuditSpecs.TRANS_HOLD_PLACED );
         a.setTransModifier( transModifier );
         a.setSiteID( siteID );
         if( bm != null ) {
            a.setBibID( bm.getBibID() );
            a.setCollectionType( bm.getCollectionType() );
         }
         if( copy != null ) {
            a.setCopyID( copy.getCopyID() );
            a.setCircTypeID( copy.getCircTypeID() );
         }
         // Set the Patron and PatronType in Audit.
         if( patron != null ) {
            PatronVO vo = patron.getVO();
            a.setPatronID( vo.getPatronID());
            //Now get the PatronTypeID for this patron at this site
            SitePatronVO spvo = vo.getSitePatronBySiteIDVO(siteID,false);
            // When the patron has no record at this site, the preferred site record supplies the
            // patron type, and its site is stored as the target site. A patron at the same site
            // gets no target site.
            if (spvo == null) {
               a.setPatronTypeID(vo.getPreferredSitePatronVO().getPatronTypeID());

               //Also set target site ID for offsite patrons.
               a.setTransactionTargetSiteID(vo.getPreferredSitePatronVO().getSiteID());
            }
            else {
               a.setPatronTypeID(spvo.getPatronTypeID());
            }

         }
         a.setOriginatorUserID( originatorUserID );
         a.setPatronEmpowered( patronEmpowered );
         // The instance returned by EJBHelper.create replaces the local one and is what the caller
         // receives.
         a = EJBHelper.create(a);
      } catch( Exception ex ) {
         throw new CreateException( "Failed to create Audit: " + ex.getMessage() );
      }
      logger.logExit("doCreateAuditHoldPlaced");
      return a;
   }

   @Override
   public Audit doCreateAuditHoldRevived( Long siteID, Patron patron, BibMaster bm, Copy copy,
                                          java.sql.Timestamp created, boolean patronEmpowered,
                                          Long originatorUserID )
      throws CreateException
   {
      // A revived hold is a hold-placed audit with modifier 4.
      return doCreateAuditHoldPlaced(
            siteID, patron, bm, copy, 4, created, patronEmpowered, originatorUserID);
   }

   @Override
   public Audit doCreateAuditHoldUndefined(Long siteID, Patron patron, BibMaster bm, Copy copy,
                                           java.sql.Timestamp created, boolean patronEmpowered,
                                           Long originatorUserID )
      throws CreateException
   {
      // An undefined hold is a hold-placed audit with modifier 0.
      return doCreateAuditHoldPlaced(siteID, patron, bm, copy,
         0, created, patronEmpowered, originatorUserID);
    }

   /**
    * A vo version of doCreateAuditHoldUndefined
    * @param value
    * @return Audit
    * @throws BaseException
    */
   @Override
   public Audit doCreateAuditHoldUndefined(AuditVO value)
         throws BaseException {
      // This mutates the caller's VO: any type or modifier already on it is overwritten before it
      // is persisted.
      value.setTransModifier(AuditSpecs.TRANS_MODIFIER_UNDEFINED);
      value.setTransType(AuditSpecs.TRANS_HOLD_PLACED);
      return doCreateAuditCirculationEvent(value);
   }

   /**
    * A vo version of doCreateAuditCirculationEvent
    * @param value
    * @return Audit
    */
   @Override
   public Audit doCreateAuditCirculationEvent(AuditVO value)
      throws BaseException
   {
      // merge copies the VO's values into a new Audit. The method returns that merged instance,
      // not the return value of EJBHelper.create, unlike the other create methods here.
      Audit a = new Audit();
      value.merge(a);
      EJBHelper.create(a);
      return a;
   }

   private Long getAssetTemplateIDForCopy(Copy copy)
      throws BaseException
   {
      Long theAssetTemplateID = null;
      try {
         // A missing bib becomes a BaseException naming the copy, which the circulation caller
         // then wraps as a CreateException.
         BibMaster bm = BibMaster.findByPrimaryKey(copy.getBibID());
         theAssetTemplateID= bm.getBibAsset().getTemplateID();
      }
      catch (FinderException ex) {
         throw new BaseException(
            "Could not find associated bib for copy " + copy.getCopyID(), ex);
      }
      return theAssetTemplateID;
   }

   /**
    * Audits removal by weeding (all versions of weed)the item
    * @param copy
    * @param removeType
    * @param removeModifier
    * @param created
    * @param originatorUserID
    * @return Audit
    * @throws CreateException
    * @see #postCreateAuditCopyRemoved
    */
  @Override
  public Audit doCreateAuditCopyRemoved( Copy copy, int removeType, int removeModifier,
                                          java.sql.Timestamp created, Long originatorUserID )
      throws CreateException
   {
      // First half of weeding or transfer removal. The caller then passes the new audit's ID to
      // postCreateAuditCopyRemoved, which writes the readable removal details. removeType is not
      // stored on the Audit; here it only decides whether the license step runs.
      logger.logEnter("createAuditCopyRemoved");
      Audit a = new Audit();
      try {
         a.setCreated( created );
         a.setTransType( AuditSpecs.TRANS_COPY_REMOVED );
         a.setTransModifier( removeModifier );
         a.setSiteCopyBibAndCircTypeAndAssetTemplateFromCopy(copy);
         a.setCollectionType( copy.getCollectionType() );
         // Records the copy's current status, whereas check-in and the circulation methods record
         // a caller-supplied former status.
         a.setCopyStatus( copy.getStatus() );
         a.setLocationFromCopy( copy );
         a.setDepartmentAndCustodianFromAsset( copy );
         a.setCondition( copy );
         a.setOriginatorUserID( originatorUserID );
         a.setDateDue( copy.getDateDue() );

         // Set the Patron and PatronType IDs in Audit.
         a = setOwnerArchivesForCopy(a, copy);

         // The license step runs only when removeType is not 1 (which buildStatusString labels
         // "Transferred"), the collection type is 4 and a license count is present. For each
         // CopyAssignedToJoin row whose FromCopyID is this copy, it writes one license-removed
         // audit per unit of AssignmentCount. For example, a row with ToCopyID 55 and count 3
         // yields three audits against copy 55.
         if( (1 != removeType &&
              4 == copy.getCollectionType()) &&
             copy.getCopyAssetValue().getLicensesCount() != null) {

            java.sql.Connection conn = null;
            java.sql.ResultSet rs = null;
            java.sql.Statement stmt = null;

            // Need to create one AuditLicenseJoin entry for
            // each license being removed
            // NOTE: The join table stores an assignment count!!!!!
            String sql =
               "SELECT ToCopyID, AssignmentCount from " +
               "CopyAssignedToJoin where FromCopyID = " +
               copy.getCopyID();

            try {
               // The pooled connection is opened here and released in the finally block together
               // with the statement and result set.
               conn = new PooledConnection();
               stmt = conn.createStatement();
               rs = stmt.executeQuery( sql );
               while( rs.next() ) {
                  int assignmentCount = rs.getInt( "AssignmentCount");
                  Long toCopyID = new Long(rs.getLong( "ToCopyID" ));

                  // If a target copy is missing, the FinderException escapes to the outer catch
                  // and becomes a CreateException.
                  Copy itemCopy = Copy.findByPrimaryKey(toCopyID);
                  for (int x = 0; x < (assignmentCount); x++) {
                      // Each license audit is stamped with the current time rather than with the
                      // created parameter passed in.
                      Audit.createAuditLicenseRemoved(itemCopy,copy,
                          TimestampHelper.getNow(),originatorUserID);
                  }
               }
            } catch( java.sql.SQLException ex ) {
               // SQL failures report the full query text and the exception's string form.
               throw new CreateException( "Error executing SQL-->" + sql +
                                          "\n" + StringHelper.exceptionToString(ex));
            }
            finally {
               // closeNoThrow keeps a cleanup failure from replacing the exception already in
               // flight.
               DbUtil.closeNoThrow(rs, stmt, conn);
            }
         }
         // The main audit is persisted only after every license audit, so a failure in the license
         // step means this call creates no main audit.
         a = EJBHelper.create(a);
      } catch( CreateException cex ) {
         // Rethrown unchanged so the SQL-error CreateException is not wrapped a second time.
         throw cex;
      } catch(BaseException bex) {
         throw new CreateException("Base exception: Failed to create Audit: " +
                                   StringHelper.exceptionToString(bex));
      }catch( FinderException fex ) {
         throw new CreateException("Finder Exception: Failed to create Audit: " +
                                   StringHelper.exceptionToString(fex));
      }
      logger.logExit("createAuditCopyRemoved");
      return a;
  }

  /**
   * Static, and used by several create methods; it mutates and returns the same Audit. The patron
   * branch sets patron ID and patron type, and takes the target site from the preferred site
   * record when the patron has none at the copy's site. For type 4 copies with no patron, the
   * checkout location wins over the department, and its ID is stored whatever its site. Fields
   * that do not apply are left as they are rather than set to null.
   */
  public static Audit setOwnerArchivesForCopy(Audit a, Copy copy)
     throws BaseException,FinderException {

      Long offsiteID = null;
      if( copy.getPatronID() != null) {
         PatronVO patron = Patron.findByPrimaryKey(copy.getPatronID()).getVO();
         SitePatronVO spvo =
               patron.getSitePatronBySiteIDVO( copy.getSiteID(), false);
         if (spvo == null) {
            offsiteID = patron.getPreferredSitePatronVO().getSiteID();
            a.setPatronTypeID(patron.getPreferredSitePatronVO().getPatronTypeID());
         }
         else {
            a.setPatronTypeID(spvo.getPatronTypeID());
         }
         a.setPatronID(patron.getPatronID());
      } else if (4 == copy.getCollectionType()) {
         if (copy.getCopyAssetValue().getCheckoutLocationID() != null) {
            Location location = Location.findByPrimaryKey(copy.getCopyAssetValue().getCheckoutLocationID() );
            if( !location.getSiteID().equals(copy.getSiteID() ) ) {
               offsiteID = location.getSiteID();
            }
            a.setCheckoutLocationID(location.getLocationID());
         } else if (copy.getCopyAssetValue().getCheckoutSiteDeptID() != null) {
            SiteDeptJoin sdj = SiteDeptJoin.findByPrimaryKey(copy.getCopyAssetValue().getCheckoutSiteDeptID() );
            if( !sdj.getSiteID().equals(copy.getSiteID() ) ) {
               offsiteID = sdj.getSiteID();
            }
            a.setCheckoutSiteDeptID(sdj.getSiteDeptID());
         }
      }
      // The target site is written only when an offsite ID was found, so any earlier value on the
      // Audit stays otherwise.
      if( offsiteID != null ) {
         a.setTransactionTargetSiteID( offsiteID );
      }
     return a;
  }


  @Override
  public Audit doCreateAuditCopyRemoved(Copy copy, java.sql.Timestamp created,
                                            Long stateSiteID,
                                            Long originatingUserID,
                                            int transModifier,
                                            java.lang.Long returnID,
                                            java.lang.Long amount )
      throws CreateException
   {
      // State removal records state site, return ID and amount, but no location, department, owner
      // or due date. Only BaseException is wrapped; other exceptions leave unwrapped.
      logger.logEnter("createAuditCopyRemoved");
      Audit a = new Audit();
      try {
         a.setCreated( created );
         a.setTransType( AuditSpecs.TRANS_COPY_REMOVED );
         a.setTransModifier( transModifier );
         a.setReturnID( returnID );
         a.setSiteCopyBibAndCircTypeAndAssetTemplateFromCopy( copy );
         a.setCollectionType( copy.getCollectionType() );
         a.setCopyStatus( copy.getStatus() );
         a.setCondition( copy );
         a.setOriginatorUserID( originatingUserID );
         a.setStateSiteID( stateSiteID );
         a.setAmount( amount);

         a = EJBHelper.create(a);
      } catch(BaseException bex) {
         throw new CreateException("Base exception: Failed to create Audit: " +
                                   StringHelper.exceptionToString(bex));
      }
      logger.logExit("createAuditCopyRemoved");
      return a;
  }


   /**
    * Setup the AuditCopyRemoved to make the audit more readable. This is part 2 of the create
    * @param auditID
    * @param copy
    * @param removeType
    * @param removeModifier
    * @param created
    * @param originatorUserID
    */
   @Override
   public Long postCreateAuditCopyRemoved(Long auditID, Copy copy, int removeType, int removeModifier,
                                          Timestamp created, Long originatorUserID) throws CreateException {
      // Builds the AuditCopyRemovedValue keyed by the audit ID from the first step, fills the
      // status text and lost-fine data, and creates the row. It returns the lost fine's ID, or
      // null when none was found. Any failure, including an unsupported removeType, becomes a
      // CreateException.
      Long fineID = null;
      try {
         AuditCopyRemovedValue acrValue = new AuditCopyRemovedValue(auditID);

         // The status string takes removeType as an argument, so setting the remove type
         // afterwards does not change it.
         fineID = setAuditCopyRemovedValuesForCopy(acrValue, copy, removeType);
         acrValue.setRemoveType(removeType);
         acrValue.setRemoveModifier(removeModifier);
         acrValue.create();
      }
      catch (Exception ex) {
         throw new CreateException(
          "Failed to create AuditCopyRemoved: " + ex.getMessage());
      }
      return fineID;
   }

   @Override
   public Long postCreateAuditCopyRemoved( Long auditID, Copy copy,
                                           java.sql.Timestamp created,
                                           Long stateSiteID,
                                           Long originatingUserID,
                                           int transModifier,
                                           java.lang.Long returnID,
                                           java.lang.Long amount )
      throws CreateException {
      Long fineID = null;
      try {
         AuditCopyRemovedValue acrValue = new AuditCopyRemovedValue(auditID);

         // Remove type 2 makes the status string end in "-- Deleted", which matches the fixed
         // deleted-from-state type and modifier set next.
         fineID = setAuditCopyRemovedValuesForCopy(
                  acrValue, copy, 2);
         acrValue.setRemoveType(AuditSpecs.REMOVE_TYPE_DELETED);
         acrValue.setRemoveModifier(AuditSpecs.REMOVE_MODIFIER_DELETED_FROM_STATE);
         acrValue.create();
      }
      catch (Exception ex) {
         throw new CreateException(
          "Failed to create AuditCopyRemoved: " + ex.getMessage());
      }
      return fineID;
   }

   @Override
   public Audit doCreateAuditFinePaid(Fine fine, long amountPaid, long balance,
                                       int transModifier, java.sql.Timestamp created,
                                       Long originatorUserID, Long payingSiteID )
      throws CreateException
   {
      // Paid fines use transaction type 12 with the caller's modifier, and amountPaid as the
      // amount.
      return doCreateAuditFine( fine, amountPaid, balance, 12,
            transModifier, created, originatorUserID, payingSiteID );
   }

   @Override
   public Audit doCreateAuditFineWaived( Fine fine, long amountWaived, long balance,
                                         java.sql.Timestamp created,
                                         Long originatorUserID, Long waivingSiteID )
      throws CreateException
   {
      // Waived fines use transaction type 14 with modifier 0.
      return doCreateAuditFine( fine, amountWaived, balance, 14,
            0, created, originatorUserID, waivingSiteID );
   }

   @Override
   public Audit doCreateAuditFineDeleted( Fine fine, int transModifier, Timestamp created, Long originatorUserID,
                                          Long deletingSiteID )
      throws CreateException
   {
      // Deletion records the absolute amount due with a zero balance; for example, an amount due
      // of -500 gives amount 500.
      return doCreateAuditFine( fine, Math.abs( fine.getAmountDue() ), 0L,
                                13, transModifier,
                                created, originatorUserID, deletingSiteID );
   }

   @Override
   public Audit doCreateAuditFine(
         Fine fine,
         long amount,
         long balance,
         int transType,
         int transModifier,
         java.sql.Timestamp created,
         Long originatorUserID,
         Long sourceSiteID)
      throws CreateException
   {
      logger.logEnter("doCreateAuditFineCreated");
      Audit a = new Audit();
      try {
         a.setCreated( created );
         a.setTransType( transType );
         a.setTransModifier( transModifier );
         a.setSiteID( fine.getSiteID() );
         // A live copy supplies the circ type (when it has one) and the collection type. If the
         // copy no longer exists, the archived copy keyed by the fine's site and copy ID supplies
         // only the collection type. If the archive is also missing, the FinderException ends as a
         // CreateException.
         if( fine.getCopyID() != null ) {
             a.setCopyID( fine.getCopyID());
             try
             {
                 Copy copy = Copy.findByPrimaryKey( fine.getCopyID() );
                 if( copy.getCircTypeID() != null ) a.setCircTypeID( copy.getCircTypeID() );
                 a.setCollectionType(copy.getCollectionType());
             }
             catch (FinderException ex)
             {
                 CopyArchive ca = CopyArchive.findByPrimaryKey(new CopyArchivePK(fine.getSiteID(),fine.getCopyID()));
                 a.setCollectionType(ca.getCollectionType());
             }
         }

         // Set the source site ID; a zero site ID is stored as null.
         if( sourceSiteID != null && !sourceSiteID.equals( new Long(0) ) )
            a.setSourceSiteID( sourceSiteID );
         else
            a.setSourceSiteID( null );

         if( fine.getPatronID() != null ) {
            //
            // If the patron belongs to another site, set the transactionTargetSiteID
            //
           Patron patron = (Patron) EJBHelper.findByPK( Patron.class, fine.getPatronID() );
           // The site patron returned may belong to a site other than the fine's. When it does,
           // that site becomes the target site, and its patron type is recorded either way.
           SitePatron sp = patron.getSitePatronBySiteID( fine.getSiteID(), true);
           if( !ObjectHelper.equals( sp.getSiteID(), fine.getSiteID() ) )
              a.setTransactionTargetSiteID( sp.getSiteID());
           a.setPatronTypeID( sp.getPatronTypeID() );
           a.setPatronID( patron.getPatronID() );
         }

         if (fine.getBibID() != null )
         {
             a.setBibID( fine.getBibID() );
         }

         a.setOriginatorUserID( originatorUserID );
         a.setFineID( fine.getFineID() );

         // Modifier 131072 forces the balance to be zero or negative: 250 becomes -250, and -250
         // stays -250.
         if( transModifier == 131072 )
            balance = Math.abs( balance ) * -1;

         a.setAmount( new Long( amount ) );
         // The currency unit is taken from the fine, so amount and balance are recorded in the
         // fine's currency.
         a.setCurrencyUnitID( fine.getCurrencyUnitID() );
         a.setBalance( new Long( balance ) );
         a = EJBHelper.create(a);
      } catch( Exception ex ) {
         throw new CreateException( "Failed to create Audit: " + ex.getMessage() );
      }
      logger.logExit("doCreateAuditFineCreated");
      return a;
   }

   @Override
   public Audit doCreateAuditHelpTicket( HelpTicketHistory history, Long sourceSiteID, Long copyID,
                                      Long originatorUserID )
      throws CreateException
   {
      logger.logEnter("doCreateAuditHelpTicket");
      Audit a = new Audit();
      try {
         // The creation time comes from the ticket history rather than from a parameter. The
         // collection type is always the asset constant, and a source site of 0 is stored as null
         // as in the fine path.
         a.setCreated( history.getDateCreated() );
         a.setTransType( AuditSpecs.TRANS_HELP_TICKET );
         a.setTransModifier( (int)history.getType() ); // the ticket history type is used as the audit modifier

         a.setOriginatorUserID( originatorUserID );
         a.setHelpTicketHistoryID( history.getHelpTicketHistoryID() );

         a.setCollectionType( BibMasterSpecs.COLLECTION_TYPE_ASSET );
         a.setCopyID( copyID );

         if( sourceSiteID != null && !sourceSiteID.equals( new Long(0) ) )
            a.setSourceSiteID( sourceSiteID );
         else
            a.setSourceSiteID( null );

         a = EJBHelper.create(a);
      } catch( Exception ex ) {
         throw new CreateException( "Failed to create Audit: " + ex.getMessage() );
      }
      logger.logExit("doCreateAuditHelpTicket");
      return a;
   }


   @Override
   public Audit doCreateAuditCheckIn(Copy copy, long formerCopyStatus,
         int transModifier, boolean patronEmpowered, java.sql.Timestamp created,
         Long originatorUserID, java.sql.Timestamp originalCopyDueDate )
      throws CreateException
   {
      Audit a = new Audit();
      try {
         a.setCreated( created );
         a.setTransType( AuditSpecs.TRANS_CHECKIN );
         a.setTransModifier( transModifier );
         a.setSiteCopyBibAndCircTypeAndAssetTemplateFromCopy(copy);
         a.setCollectionType( copy.getCollectionType() );
         // Status is the caller's former status, not the copy's current one.
         a.setCopyStatus( new Long( formerCopyStatus ) );
         a.setLocationFromCopy( copy );
         a.setDepartmentAndCustodianFromAsset( copy );
         a.setCondition( copy );

         // Set the Patron and PatronType in Audit.
         a = setOwnerArchivesForCopy(a, copy);

         a.setOriginatorUserID( originatorUserID );

         // A non-null originalCopyDueDate takes precedence over the copy's present due date.
         if( originalCopyDueDate != null )  {
            a.setDateDue(originalCopyDueDate);
         }   else  {
            a.setDateDue( copy.getDateDue() );
         }

         a.setPatronEmpowered( patronEmpowered );
         a = EJBHelper.create(a);
      } catch( Exception ex ) {
         throw new CreateException( "Failed to create Audit: " + ex.getMessage() );
      }
      return a;
   }

   @Override
   public Audit doCreateAuditCheckOut(Copy copy, long formerCopyStatusBeforeCheckout,
         int transModifier, boolean patronEmpowered, java.sql.Timestamp created,
         Long originatorUserID )
      throws CreateException
   {
       // Check-out is a circulation event with transaction type 1, using the former status the
       // caller passes in.
       return doCreateAuditCirculationEvent(copy, formerCopyStatusBeforeCheckout,
             1, transModifier,
             patronEmpowered, created, originatorUserID);
   }

   @Override
   public Audit doCreateAuditChangeDueDate(Copy copy, java.sql.Timestamp created,
                                         Long originatorUserID )
      throws CreateException
   {
      logger.logEnter("createAuditChangeDueDate");
      Audit a = new Audit();
      try {
         // Snapshots the copy as it is now, with its current status and due date, under an
         // undefined modifier.
         a.setCreated( created );
         a.setTransType( AuditSpecs.TRANS_DUE_DATE_CHANGED );
         a.setTransModifier( AuditSpecs.TRANS_MODIFIER_UNDEFINED ); // no modifier
         a.setSiteCopyBibAndCircTypeAndAssetTemplateFromCopy(copy);
         a.setCollectionType( copy.getCollectionType() );
         a.setCopyStatus( copy.getStatus() );
         a.setLocationFromCopy( copy );
         a.setDepartmentAndCustodianFromAsset( copy );
         a.setCondition( copy );
         a.setOriginatorUserID( originatorUserID );
         a.setDateDue( copy.getDateDue() );

         // Set the Patron and PatronType in Audit.
         a = setOwnerArchivesForCopy(a, copy);

         a = EJBHelper.create(a);
      } catch( Exception ex ) {
         throw new CreateException( "Failed to create Audit: " + ex.getMessage() );
      }
      logger.logExit("createAuditChangeDueDate");
      return a;
   }

   @Override
   public Audit doCreateAuditReserveAssigned( Long siteID, Patron patron, BibMaster bm,
                                              java.sql.Timestamp created,
                                              boolean patronEmpowered, Long originatorUserID )
      throws CreateException
   {
      // A reserve assignment is a hold-placed audit with no copy and modifier 0.
      return doCreateAuditHoldPlaced(siteID, patron, bm, null,
            0, created, patronEmpowered, originatorUserID );
   }

   @Override
   public Audit doCreateAuditConsumableCreated( Long bibID, long amtCreated,
                                                Long userID, Long siteID, int collectionType )
      throws CreateException
   {
      logger.logEnter("doCreateAuditConsumableCreated");
      Audit a = new Audit();
      try {
         // Stamped with the current time. The balance is the number of Copy rows with this bibid
         // at the moment of the call, counted across all sites since the query has no site filter.
         a.setCreated( TimestampHelper.getNow() );
         a.setTransType( AuditSpecs.TRANS_COPY_ADDED );
         a.setTransModifier( 67108864 );
         a.setOriginatorUserID( userID );
         a.setAmount( new Long(amtCreated) );
         a.setBibID(bibID);
         a.setSiteID(siteID);
         a.setCollectionType(collectionType);

        java.sql.Connection conn = null;
        try
        {
           // The connection is closed in the inner finally even when the count fails. A
           // SQLException from the count reaches the first catch and reports "Failed to get
           // copyCount".
           conn = new PooledConnection();
           a.setBalance( new Long(DbUtil.getQueryCount( conn, "SELECT COUNT(*) FROM Copy WHERE bibid = " + bibID )) );
        }
        finally
        {
           DbUtil.closeNoThrow(conn);
        }
         a = EJBHelper.create(a);
      }
       catch(java.sql.SQLException sex)
       {
           throw new CreateException("Failed to get copyCount: " +  sex.getMessage());
       }
       catch( Exception ex ) {
         throw new CreateException( "Failed to create Audit: " + ex.getMessage() );
      }
      logger.logExit("ejbCreateAuditConsumableCreated");
      return a;
   }

    @Override
    public Audit doCreateAuditConsumableRemoved( Long bibID, long amtDeleted,
                                                 Long userID, Long siteID, int collectionType )
        throws CreateException
    {
        logger.logEnter("doCreateAuditConsumableRemoved");
        Audit a = new Audit();
        try {
            // Mirrors the created variant except for the copy-removed transaction type; amount is
            // the number deleted, and balance is the current copy count for the bib.
            a.setCreated( TimestampHelper.getNow() );
            a.setTransType( AuditSpecs.TRANS_COPY_REMOVED );
            a.setTransModifier( 67108864 );
            a.setOriginatorUserID( userID );
            a.setAmount( new Long(amtDeleted) );
            a.setBibID(bibID);
            a.setSiteID(siteID);
            a.setCollectionType(collectionType);

            java.sql.Connection conn = null;
            try
            {
                conn = new PooledConnection();
                a.setBalance( new Long(DbUtil.getQueryCount( conn, "SELECT COUNT(*) FROM Copy WHERE bibid = " + bibID )) );
            }
            finally
            {
                DbUtil.closeNoThrow(conn);
            }
            a = EJBHelper.create(a);
        }
        catch(java.sql.SQLException sex)
        {
            throw new CreateException("Failed to get copyCount: " +  sex.getMessage());
        }
        catch( Exception ex ) {
            throw new CreateException( "Failed to create Audit: " + ex.getMessage() );
        }
        logger.logExit("doCreateAuditConsumableRemoved");
        return a;
   }

	@Override
	public Audit doCreateAuditBilledAmountAtState(
	      Long userID, Long stateCopyID, Long stateBibID,
	      Long stateInventoryID, long fineAmount, java.sql.Timestamp dateMadeLost )
			throws BaseException {
		// Declares BaseException rather than CreateException. If the state copy has no site join,
		// the error is only logged and the audit is still created with no state site. The creation
		// time is the date the copy was made lost.
		logger.logEnter("doCreateAuditBilledAmountAtState");
		Audit a = new Audit();

		try {
			a.setStateSiteID(StateCopyToSiteJoin.findByPrimaryKey(
					stateCopyID).getStateSiteID());
		} catch (FinderException fex) {
			// should always have a site if we have copyID
			logger.error( "Error looking up copyID in the state copy to siteJoin "
					+ stateCopyID, fex);
		}
		a.setBibID(stateBibID);
		a.setCopyID(stateCopyID);
		a.setCollectionType(BibMasterSpecs.COLLECTION_TYPE_TEXTBOOK);
		a.setTransType(AuditSpecs.TRANS_INVENTORY_COPY_BILLED);
		a.setTransModifier(AuditSpecs.TRANS_MODIFIER_UNDEFINED);
		a.setCreated(dateMadeLost);
		a.setOriginatorUserID(userID);
		a.setDistrictInventoryID(stateInventoryID);
		a.setAmount( fineAmount );
		a = EJBHelper.create(a);

		logger.logExit("doCreateAuditBilledAmountAtState");
		return a;
	}

   private Long setAuditCopyRemovedValuesForCopy( AuditCopyRemovedValue acrValue, Copy copy, int removeType )
         throws FinderException, BaseException
   {
      // Lost copies record the date lost. If a patron holds the copy, the first lost fine the
      // finder returns for that copy and patron supplies the amount, paid and waived figures and
      // the returned fine ID. An empty result leaves these unset and returns null.
      Long fineID = null;
      if( CopySpecs.STATUS_LOST == copy.getStatus() ) {
         acrValue.setFinalDateLost(copy.getDateLost());
         if( copy.getPatronID() != null ) {
            Collection fines = Fine.findByCopyPatronAndFineType(
               copy.getCopyID(),copy.getPatronID(),FineSpecs.FINE_LOST,false);
            if (fines.size()>0)
            {
               Fine f = (Fine)fines.iterator().next();
               fineID = f.getFineID();
               acrValue.setFinalLostFineAmount(new Long(f.getAmount()));
               acrValue.setFinalLostFineAmountPaid(new Long(f.getAmountPaid()));
               acrValue.setFinalLostFineAmountWaived(new Long(f.getAmountWaived()));
            }
         }
      }

      // Built after the fine figures so the lost-status text can say whether the fine was
      // satisfied.
      acrValue.setStatusString( buildStatusString( copy, removeType, acrValue ) );
      // Type 4 copies record whether the bib's asset template is marked as software; a missing bib
      // or template raises FinderException to the caller.
      if (4 == copy.getCollectionType()) {
         Long templateID =  BibMaster.findByPrimaryKey(copy.getBibID()).getBibAsset().getTemplateID();
         boolean software = AssetTemplate.findByPrimaryKey(templateID).isSoftware();
         acrValue.setWasSoftware( software);
      }
      return fineID;
   }

   private String buildStatusString( Copy copy, int removeType,
                                     AuditCopyRemovedValue acrValue )
         throws BaseException
   {
      // The result has the form "Was <status label><details> -- <action>". For example, status 0
      // with removeType 0 gives "Was Available -- Weeded".
      CopyVO copyValue = copy.getCopyValue();
      StringBuffer statusString = new StringBuffer();

      statusString.append("Was ");
      statusString.append(getCopyStatusAsString_FOR_AUDIT_ENITY_HELPER_BEAN_BUILD_STATUS_STRING_ONLY(Long.valueOf(copyValue.getStatus())));

      LocaleHelper lh = UserContext.getMyContextLocaleHelper();

      String actionString = null;
      // Only remove types 0, 1 and 2 are accepted; any other value throws BaseException, which
      // postCreateAuditCopyRemoved wraps as a CreateException.
      switch( removeType ) {
         case 0: actionString = "Weeded"; break;
         case 1: actionString = "Transferred"; break;
         case 2: actionString = "Deleted"; break;
         default:
            throw new BaseException("Unsupported weededType: " + removeType);
      }

      // Only statuses 200 and 100 (labelled "Lost" and "Checked Out" by the table below) add
      // details; any other status yields just the label and the action. Dates are formatted with
      // the current user's locale.
      switch( (int)copyValue.getStatus() ) {
         case 200:
            statusString.append(" on ");
            statusString.append(lh.formatDate(copyValue.getDateLost()));
            if( copyValue.getPatronID() != null ) {
               statusString.append( " by " );
               statusString.append( buildPatronInfo(copyValue.getPatronID(), copyValue.getSiteID()) );
               // The fine phrase needs all three amounts present and a positive fine. For example,
               // a fine of 1000 with 600 paid and 400 waived gives "fine was satisfied", while 600
               // paid and 0 waived gives "payment pending".
               if (acrValue.getFinalLostFineAmount() != null &&
                   acrValue.getFinalLostFineAmountPaid() != null &&
                   acrValue.getFinalLostFineAmountWaived() != null &&
                   acrValue.getFinalLostFineAmount().longValue() > 0) {
                  if (acrValue.getFinalLostFineAmountPaid().longValue() +
                      acrValue.getFinalLostFineAmountWaived().longValue() >= 
                          acrValue.getFinalLostFineAmount().longValue()) {
                     statusString.append(" - fine was satisfied");
                  }
                  else {
                     statusString.append(" - payment pending");
                  }
               }
            }
            break;
         case 100:
            if( copyValue.getPatronID() != null ) {
               statusString.append(" to ");
               statusString.append(buildPatronInfo(copyValue.getPatronID(), copyValue.getSiteID()));
               statusString.append(" Due ");
               statusString.append(lh.formatDate(copyValue.getDateDue()) );
            }
            break;
      }
      statusString.append(" -- ");
      statusString.append(actionString);
      return statusString.toString();
   }

   /**
    * Maps a status code to a fixed English label, and returns "Unknown" for any code not listed.
    */
   public static String getCopyStatusAsString_FOR_AUDIT_ENITY_HELPER_BEAN_BUILD_STATUS_STRING_ONLY(Long status)
   {
      String copyStatus = null;
      switch ( status.intValue() )
      {
        case 0:   copyStatus = "Available";       break;
        case 100: copyStatus = "Checked Out";     break;
        case 101: copyStatus = "On Hold";         break;
        case 102: copyStatus = "Loaned Out";      break;
        case 103: copyStatus = "On Order";        break;
        case 104: copyStatus = "Out for Repairs"; break;
        case 105: copyStatus = "In Transit";      break;
        case 106: copyStatus = "In Use";          break;
        case 107: copyStatus = "Returned to Vendor"; break;
        case 108: copyStatus = "Out";             break;
        case 200: copyStatus = "Lost";            break;
        case 201: copyStatus = "Stolen";          break;
        case 202: copyStatus = "No Longer in Use";break;
        case 203: copyStatus = "Available for Parts";break;
        case 204: copyStatus = "Approved for Disposal";break;
        case 205: copyStatus = "Retired"; break;
        case 206: copyStatus = "Ready for Disposal"; break;
        case 250: copyStatus = "Lanvalix eBook"; break;
        case 300: copyStatus = "Off-site";        break;
        default: copyStatus = "Unknown"; break;
      }

      return copyStatus;
   }

   private String buildPatronInfo( Long patronID, Long siteID )
         throws BaseException
   {
      // Produces "<last first middle> (<patron type description>: <barcode>)", or an empty string
      // when patronID is null. A missing patron or patron type becomes a BaseException naming the
      // ID.
      StringBuffer result = new StringBuffer();
      if( patronID != null ) {
         Patron patron = null;
         String patronBarcode = null;
         Long patronTypeID = null;
         try {
            patron = (Patron)EJBHelper.findByPK( Patron.class, patronID );
            result.append( patron.getLastFirstMiddleName() );
            // The site patron for siteID is looked up twice, once for the barcode and once for the
            // type.
            patronBarcode = patron.getSitePatronBySiteID( siteID, true).getPatronBarcode();
            patronTypeID = patron.getSitePatronBySiteID( siteID, true ).getPatronTypeID();
         } catch( FinderException ex ) {
            throw new BaseException("Cannot find patron "+patronID, ex );
         }
         result.append( " (" );

         PatronType pt = null;
         try {
            pt = (PatronType)EJBHelper.findByPK( PatronType.class, patronTypeID );
            result.append( pt.getPatronTypeDescription() );
         } catch( FinderException ex ) {
            throw new BaseException("Cannot find patron type "+patronTypeID, ex );
         }

         result.append( ": " );
         result.append( patronBarcode );
         result.append( ")" );
      }
      return result.toString();
   }

   /**
    * Method that creates an audit record for use with circulation functions. Depending on
    * parameters a modifier will define the nature of the event
    * This method will use the passed in patron information rather than
    * entity managers
    *
    * @return Audit
    */
   @Override
   public Audit doCreateAuditCirculationEventUsingExplicitPatron(Patron patron,
      Copy copy, long formerCopyStatus, int transType, int transModifier,
      boolean patronEmpowered, java.sql.Timestamp created,
      Long originatorUserID) throws CreateException {
      Audit a = new Audit();
      try {

         a.setCreated(created);
         a.setTransType(transType);
         a.setTransModifier(transModifier);
         a.setSiteCopyBibAndCircTypeAndAssetTemplateFromCopy(copy);
         a.setCollectionType(copy.getCollectionType());
         a.setCopyStatus(formerCopyStatus);
         a.setLocationFromCopy(copy);
         a.setDepartmentAndCustodianFromAsset(copy);
         a.setCondition(copy);

         // The patron is looked up again by the ID of the passed-in patron. With no record at the
         // copy's site, the preferred site record gives patron type, patron ID and target site.
         // Either way, the patron ID stored comes from the site patron record.
         SitePatron sp = Patron.findByPrimaryKey(patron.getPatronID()).
            getSitePatronBySiteID(copy.getSiteID(),false);
         if (sp == null) {
            SitePatron prefsp = Patron.findByPrimaryKey(
               patron.getPatronID()).getPreferredSitePatron();

            a.setPatronTypeID(prefsp.getPatronTypeID());

            //Also set target site ID for offsite patrons.
            a.setTransactionTargetSiteID(prefsp.getSiteID());
            a.setPatronID(prefsp.getPatronID());
         }
         else {
            a.setPatronTypeID(sp.getPatronTypeID());
            a.setPatronID(sp.getPatronID());
         }

         a.setOriginatorUserID(originatorUserID);
         a.setDateDue(copy.getDateDue());
         a.setPatronEmpowered(patronEmpowered);
         a = EJBHelper.create(a);
      } catch (Exception ex) {
         throw new CreateException("Failed to create Audit: " + ex.getMessage());
      }
      return a;
   }

   /**
    * Method that creates an audit record for use with circulation functions. Depending on
    * parameters a modifier will define the nature of the event
    * This method will use the passed in LOCATION information rather than
    * entity managers
    *
    * @return Audit
    */
   @Override
   public Audit doCreateAuditCirculationEventUsingExplicitLocation(
      Location location, Copy copy, long formerCopyStatus, int transType,
      int transModifier, boolean patronEmpowered, java.sql.Timestamp created,
      Long originatorUserID) throws CreateException {
      Audit a = new Audit();
      try {

         a.setCreated(created);
         a.setTransType(transType);
         a.setTransModifier(transModifier);
         a.setSiteCopyBibAndCircTypeAndAssetTemplateFromCopy(copy);
         a.setCollectionType(copy.getCollectionType());
         a.setCopyStatus(formerCopyStatus);
         a.setLocationFromCopy(copy);
         a.setDepartmentAndCustodianFromAsset(copy);
         a.setCondition(copy);

         Long offsiteID = null;
         // The checkout location is always recorded. The target site is set only when the
         // location's site differs from the copy's, and no patron fields are written.
         if( !location.getSiteID().equals(copy.getSiteID() ) ) {
            offsiteID = location.getSiteID();
         }
         a.setCheckoutLocationID(location.getLocationID());
         if( offsiteID != null ) {
            a.setTransactionTargetSiteID( offsiteID );
         }

         a.setOriginatorUserID(originatorUserID);
         a.setDateDue(copy.getDateDue());
         a.setPatronEmpowered(patronEmpowered);
         a = EJBHelper.create(a);
      } catch (Exception ex) {
         throw new CreateException("Failed to create Audit: " + ex.getMessage());
      }
      return a;
   }

   /**
    * Method that creates an audit record for use with circulation functions. Depending on
    * parameters a modifier will define the nature of the event
    * This method will use the passed in DEPARTMENT information rather than
    * entity managers
    *
    * @return Audit
    */
   @Override
   public Audit doCreateAuditCirculationEventUsingExplicitDepartment(
      SiteDeptJoin sdj, Copy copy, long formerCopyStatus, int transType,
      int transModifier, boolean patronEmpowered, java.sql.Timestamp created,
      Long originatorUserID) throws CreateException {
      Audit a = new Audit();
      try {

         a.setCreated(created);
         a.setTransType(transType);
         a.setTransModifier(transModifier);
         a.setSiteCopyBibAndCircTypeAndAssetTemplateFromCopy(copy);
         a.setCollectionType(copy.getCollectionType());
         a.setCopyStatus(formerCopyStatus);
         a.setLocationFromCopy(copy);
         a.setDepartmentAndCustodianFromAsset(copy);
         a.setCondition(copy);

         Long offsiteID = null;
         // Same rule as the location variant: the department is always recorded, and the target
         // site only when its site differs from the copy's.
         if( !sdj.getSiteID().equals(copy.getSiteID() ) ) {
            offsiteID = sdj.getSiteID();
         }
         a.setCheckoutSiteDeptID(sdj.getSiteDeptID());
         if( offsiteID != null ) {
            a.setTransactionTargetSiteID( offsiteID );
         }

         a.setOriginatorUserID(originatorUserID);
         a.setDateDue(copy.getDateDue());
         a.setPatronEmpowered(patronEmpowered);
         a = EJBHelper.create(a);
      } catch (Exception ex) {
         throw new CreateException("Failed to create Audit: " + ex.getMessage());
      }

      return a;
   }

	@Override
	public Audit doCreateAuditInventoryChangeCopyStatusToLostForStateFinalizationOfMember(
			Long copyID, Long inventoryID, Timestamp dateMadeLost)
			throws BaseException {

		logger.logEnter("create");
		Audit a = new Audit();
		Copy copy;

		try {
			// A missing copy becomes a BaseException. Otherwise the audit is recorded as copy
			// modified with modifier 32768, status 200 (labelled "Lost" above), no originator, and
			// the condition from the copy's textbook value.
			copy = Copy.findByPrimaryKey(copyID);
		} catch (FinderException fex) {
			// should always have a site if we have copyID
			throw new BaseException("Error looking up copyID for status change-->" + copyID, fex);
		}

		a.setSiteID(copy.getSiteID());
		a.setBibID(copy.getBibID());
		a.setCollectionType(BibMasterSpecs.COLLECTION_TYPE_TEXTBOOK);
		a.setCopyID(copy.getCopyID());
		a.setTransType(AuditSpecs.TRANS_COPY_MODIFIED);
		a.setTransModifier(32768);
		a.setCreated(dateMadeLost);
		a.setOriginatorUserID(null);
		a.setInventoryID(inventoryID);

		a.setCopyStatus(200L);
		a.setAssetCondition(copy.getCopyTextbookValue().getCondition());
		a.setLocationID(copy.getLocationID());

		a = EJBHelper.create(a);

		return a;
	}

   @Override
   public Audit doCreateAuditCopyFound( Long copyID, java.sql.Timestamp created,
                                        Long originatorUserID, int collectionType  )
      throws BaseException {
      Audit a = new Audit();
      Copy copy;

      try {
         // A missing copy becomes a BaseException. The collection type comes from the caller, not
         // from the copy.
         copy = Copy.findByPrimaryKey(copyID);
      } catch (FinderException fex) {
         // should always have a site if we have copyID
         throw new BaseException("Error looking up copyID for copy found-->" + copyID, fex);
      }

      a.setSiteID( copy.getSiteID() );
      a.setBibID( copy.getBibID() );
      a.setCollectionType( collectionType );
      a.setCopyID( copy.getCopyID() );
      a.setTransType( AuditSpecs.TRANS_COPY_FOUND );
      a.setTransModifier( AuditSpecs.TRANS_MODIFIER_UNDEFINED );
      a.setCreated( created );
      a.setOriginatorUserID(originatorUserID);

      a = EJBHelper.create(a);
      return a;
   }

}
