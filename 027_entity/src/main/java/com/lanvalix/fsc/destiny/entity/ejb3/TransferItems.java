/*
 * Records each copy moved in a transfer and copies the copy's title, ISBN, barcode, publisher and
 * status into the row when it is created. Both create methods end in doCreate: one looks up the
 * Copy and BibMaster from IDs, the other takes a value object. doCreate fills every column, sets
 * the stateCopy flag and passes the entity to EJBHelper.create. Static finders look up rows
 * through the named queries declared on the class or through SQL strings built here. A transient
 * business key of transfer plus copy or state copy is built lazily from the fields and carried
 * over merges by mergeMyTransients.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.destiny.util.Barcode;
import com.lanvalix.fsc.destiny.util.BarcodeValidationException;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.jbosshelper.ejb3.ConsortiumEntity;
import com.lanvalix.fsc.jbosshelper.ejb3.MergeTransients;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;

/**
 * This entity bean represents an individual copy that is being transferred from one site to another in a district.  It
 * references an actual <code>Copy</code> record.  Although <code>TransferItems</code> usually references a
 * <code>CopyID</code> from the <code>Copy</code> table, it can instead reference a <code>StateCopyID</code>.
 */
@NamedQueries({
		// In these queries, status = 0 is TransferItemsSpecs.STATUS_SENT, so "active" means sent
		// but not yet received. findByCopyBarcode compares the sortable barcode form, so callers
		// must pass the normalized value, as the static findByCopyBarcode does.
		@NamedQuery(
				name = "TransferItems.findByCopyBarcode",
				query = "FROM TransferItems WHERE transferID = :transferID AND originalCopyBarcodeSortable = :originalCopyBarcodeSortable"),
		@NamedQuery(
				name = "TransferItems.findByCopyID",
				query = "FROM TransferItems WHERE copyID = :copyID ORDER BY transferID, copyID"),
		@NamedQuery(
				name = "TransferItems.findActiveTransferItemByCopyID",
				query = "FROM TransferItems WHERE copyID = :copyID AND status = 0"),
		@NamedQuery(
				name = "TransferItems.findActiveTransferItemByStateCopyID",
				query = "FROM TransferItems WHERE stateCopyID = :stateCopyID AND status = 0"),
		@NamedQuery(
				name = "TransferItems.findByStateCopyID",
				query = "FROM TransferItems WHERE stateCopyID = :stateCopyID ORDER BY transferID, stateCopyID"),
		@NamedQuery(
				name = "TransferItems.findByTransferIDAndStateCopyID",
				query = "FROM TransferItems WHERE transferID = :transferID AND stateCopyID = :stateCopyID"),
		@NamedQuery(
				name = "TransferItems.findByTransferIDAndCopyID",
				query = "FROM TransferItems WHERE transferID = :transferID AND copyID = :copyID") })
@Entity
@org.hibernate.annotations.Entity(dynamicUpdate = true)
@GenericGenerator(name = "HibernateSequenceCache", strategy = "com.lanvalix.fsc.destiny.util.HibernateSequenceCache", parameters = { @Parameter(
		name = "seqName",
		value = "sTransferItemsID") })
@Table(name = "TransferItems")
public class TransferItems extends ConsortiumEntity implements MergeTransients<TransferItems>
{

   private static final long serialVersionUID = 1L;

   // The ID comes from the sTransferItemsID sequence through the HibernateSequenceCache generator;
   // its setter is private, so application code never assigns it.
   @Id
   @GeneratedValue(generator = "HibernateSequenceCache")
   private Long               transferItemsID;
   private Long               transferID;
   private Long               bibID;
   private Long               copyID;
   // Holds TransferItemsSpecs.STATUS_SENT (0) or STATUS_RECEIVED (1); the active and not-received
   // finders filter on 0.
   private int                status;
   private String             title;
   private String             titleSortable;
   private String             isbn;
   private String             originalCopyBarcode;
   // Sortable form of originalCopyBarcode, produced by the Copy at creation; it is the column
   // findByCopyBarcode matches on.
   private String             originalCopyBarcodeSortable;
   private String             publisher;
   private Integer            copyright;
   private String             finalizedBarcode;
   private Long               originalCopyStatus;
   private Long               stateCopyID;
   private boolean            copyDeleted;
   private boolean            unknownBarcode;
   private boolean            missing;
   // True when stateCopyID was given, or, with a state repository running, when the local copy is
   // a textbook whose textbook record carries a state copy ID; set only in doCreate.
   private boolean            stateCopy;

   // Not persisted, so it is lost on merge unless mergeMyTransients copies it across.
   @Transient
   private TransferItemsBusinessKey transferItemsBusinessKey;

   /**
    * Creates a transfer item
    * 
    * @param transferID
    *           the persistent transfer ID
    * @param bibID
    *           the associated bib master ID
    * @param copyID
    *           The associated copyID, the Library Copy ID
    * @param stateCopyID
    *           The associated stateCopyID, which is non-null uses it over the copyID
    * @return A persistent Transfer Item Entity
    * @throws CreateException
    */
   public static TransferItems create( Long transferID, Long bibID, Long copyID, Long stateCopyID ) throws CreateException
   {
      // The Copy is loaded by stateCopyID when one is given, otherwise by copyID, and supplies the
      // barcode, status and bib. The new row always starts as STATUS_SENT, with no finalized
      // barcode and missing set to false.
      try
      {
         Copy copy = null;
         if ( stateCopyID != null )
            copy = Copy.findByStateCopyID(stateCopyID);
         else
            copy = Copy.findByPrimaryKey(copyID);

         boolean isUnknownBarcode = false;

         // The BibMaster is read from the copy's own bibID. The bibID argument is only stored on
         // the row and is not used for the lookup.
         BibMaster bm = BibMaster.findByPrimaryKey(copy.getBibID());
         // Only textbook copies carry an unknown-barcode flag; copies of every other collection
         // type keep false.
         if ( copy.getCollectionType() == CopySpecs.COPY_COLLECTION_TYPE_TEXTBOOK )
            isUnknownBarcode = copy.getCopyTextbook().isUnknownBarcode();
         // The formatted title is cut to its leftmost 150 characters. The sort key and the peek
         // ISBN come straight from the bib.
         return TransferItems.doCreate(transferID,bibID,copyID,TransferItemsSpecs.STATUS_SENT,
               StringHelper.leftMost(BibMasterSpecs.getResourceFormattedTitle(bm),150),bm.getTitleSortKey(),bm.getTitlePeekISBN(),
               copy.getCopyBarcode(),copy.getSortableCopyBarcode(),bm.getPublisher(),bm.getPublicationYear(),null,
               copy.getStatus(),stateCopyID,isUnknownBarcode,false);
      }
      catch ( Exception ex )
      {
         // A CreateException from doCreate is rethrown unchanged so its message is not wrapped
         // twice. Any other failure, such as a failed Copy or BibMaster lookup, becomes a
         // CreateException listing all four IDs and the stack trace.
         if ( ex instanceof CreateException )
            throw ( CreateException ) ex;
         throw new CreateException("Exception while creating TransferItems with transferID: " + transferID + ", bibID: " + bibID + ", copyID: "
               + copyID + ", stateCopyID: " + stateCopyID + " -- " + StringHelper.stackTraceToString(ex));
      }
   }

   /**
    * Creates a transfer item
    * 
    * @return A persistent Transfer Item Entity
    * @throws CreateException
    */
   public static TransferItems create( TransferItemsVO vo ) throws CreateException
   {
      try
      {
         String title = null, titleSortable = null;

         // Can be null in case of a free-floating copy.
         if ( vo.getBibID() != null )
         {
            BibMaster bm = BibMaster.findByPrimaryKey(vo.getBibID());
            // Textbook assets format the title from the bib's raw title and supplement status
            // through the three-argument overload. Other bibs use the overload that takes the
            // whole BibMaster. Both results are cut to 150 characters.
            if ( bm.getCollectionType() == BibMasterSpecs.COLLECTION_TYPE_ASSET
                  && bm.getBibAsset().isTextbookAsset() )
               title = StringHelper.leftMost(BibMasterSpecs.getResourceFormattedTitle(false,
                     bm.getBibAsset().getSupplementStatus().intValue(), bm.getTitle()), 150);
            else
               title = StringHelper.leftMost(BibMasterSpecs.getResourceFormattedTitle(bm), 150);
            titleSortable = bm.getTitleSortKey();
         }
         else
         {
            // For free-floating copies, the title and sort key are taken from the value object as
            // they are, without the 150-character cut.
            title = vo.getTitle();
            titleSortable = vo.getTitleSortable();
         }
         // Unlike the ID-based create, the status, finalized barcode and missing flag here all
         // come from the value object.
         return TransferItems.doCreate(vo.getTransferID(),vo.getBibID(),vo.getCopyID(),
               vo.getStatus(),title,titleSortable,vo.getIsbn(),
               vo.getOriginalCopyBarcode(),vo.getOriginalCopyBarcodeSortable(),
               vo.getPublisher(),vo.getCopyright(),vo.getFinalizedBarcode(),vo.getOriginalCopyStatus(),
               vo.getStateCopyID(),vo.isUnknownBarcode(),vo.isMissing());
         
         
      }
      catch ( Exception ex )
      {
         if ( ex instanceof CreateException )
            throw ( CreateException ) ex;
         throw new CreateException("Exception getting BibMaster data while creating " + vo + " -- " + StringHelper.stackTraceToString(ex));
      }
   }

   // Builds an unsaved entity from the given values, sets copyDeleted to false, works out
   // stateCopy, and then persists it. A failure in either the state lookup or the create step
   // becomes a CreateException that includes this row's toString.
   private static TransferItems doCreate(Long transferID, Long bibID, Long copyID, int status, String title, String titleSortable,
         String isbn, String originalCopyBarcode,
         String originalCopyBarcodeSortable, String publisher, Integer copyRight, String finalizedBarcode, Long originalCopyStatus, Long stateCopyID,
         boolean unknownBarcode, boolean missing) throws CreateException
   {
      TransferItems ti = new TransferItems();

      ti.setTransferID(transferID);
      ti.setBibID(bibID);
      ti.setCopyID(copyID);
      ti.setStatus(status);
      ti.setTitle(title);
      ti.setTitleSortable(titleSortable);
      ti.setIsbn(isbn);
      ti.setOriginalCopyBarcode(originalCopyBarcode);
      ti.setOriginalCopyBarcodeSortable(originalCopyBarcodeSortable);
      ti.setPublisher(publisher);
      ti.setCopyright(copyRight);
      ti.setFinalizedBarcode(finalizedBarcode);
      ti.setOriginalCopyStatus(originalCopyStatus);
      ti.setStateCopyID(stateCopyID);
      ti.setCopyDeleted(false);
      ti.setUnknownBarcode(unknownBarcode);
      ti.setMissing(missing);
      // Starts as true exactly when a state copy ID was given. The block below can only change it
      // for local copies.
      ti.setStateCopy(stateCopyID != null);

      // This runs only for local copies, and only when the context reports a state repository. The
      // Copy is reloaded, and a textbook copy is marked as a state copy if its textbook record
      // links to one; all other copies stay false.
      if ( !ti.isStateCopy() && ti.getCopyID() != null && ContextManager.isRunningWithStateRepository() )
      {
         try
         {
            Copy c = Copy.findByPrimaryKey(ti.getCopyID());
            
            if ( c.getCollectionType() == CopySpecs.COPY_COLLECTION_TYPE_TEXTBOOK )
               ti.setStateCopy(c.getCopyTextbook().getStateCopyID() != null);
         }
         catch ( Exception ex )
         {
            throw new CreateException("Exception getting state information for " + ti + " -- " + StringHelper.stackTraceToString(ex));
         }
      }
      try
      {
         // The instance returned by EJBHelper.create replaces ti, and that instance is what the
         // caller receives.
         ti = EJBHelper.create(ti);
         return ti;
      }
      catch ( Exception ex )
      {
         throw new CreateException("Exception while creating " + ti + " -- "  + StringHelper.stackTraceToString(ex));
      }
   }

   // The Transfer picks the barcode type: 3 by default, or 4 for asset transfers. For asset
   // transfers the given preferred prefix is replaced by Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED.
   // The Barcode's sortable form is then matched within that one transfer.
   public static TransferItems findByCopyBarcode(Long transferID, String copyBarcode, String prfrdLanvalixClassicTBPrefix) throws FinderException
   {
      Transfer trans = Transfer.findByPrimaryKey(transferID);
      int barType = 3;
      if ( trans.getCollectionType() == BibMasterSpecs.COLLECTION_TYPE_ASSET )
      {
         barType = 4;
         prfrdLanvalixClassicTBPrefix = Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED;
      }
      String barcode = null;
      try 
      {
         Barcode newBarcode = new Barcode(copyBarcode,barType,prfrdLanvalixClassicTBPrefix);
         barcode = newBarcode.getSortable();
      }
      catch (BarcodeValidationException e) 
      {
         // A barcode that fails validation is reported as a FinderException containing the raw
         // input, and no query is run.
         throw new FinderException("Problem getting sortable barcode (copyBarcode: " + copyBarcode + ")");
      } 
      HashMap<String,Object> vals = new HashMap<String,Object>(2);
      vals.put("transferID",transferID);
      vals.put("originalCopyBarcodeSortable",barcode);
      return (TransferItems) EJBHelper.find("TransferItems.findByCopyBarcode", vals);
   }

   /**
    * Find all historical Transfered Items by Copy
    * 
    * @return Collection of TransferItems
    * @throws FinderException
    */
   public static Collection<TransferItems> findByCopyID(Long copyID) throws FinderException
   {
      // A null ID fails at once instead of running the query. Results are ordered by transfer,
      // then copy, so they give the copy's transfer history.
      if ( copyID == null )
         throw new FinderException("copyID cannot be null.");
      HashMap<String,Object> vals = new HashMap<String,Object>(1);
      vals.put("copyID",copyID);
      return EJBHelper.findAll("TransferItems.findByCopyID", vals);
   }
   public static TransferItems findActiveTransferItemByCopyID(Long copyID) throws FinderException
   {
      if ( copyID == null )
         throw new FinderException("copyID cannot be null.");

      HashMap<String,Object> vals = new HashMap<String,Object>(1);
      vals.put("copyID",copyID);
      // Expects at most one sent, unreceived row per copy, since EJBHelper.find returns a single
      // entity.
      return (TransferItems) EJBHelper.find("TransferItems.findActiveTransferItemByCopyID", vals);
   }
   public static Collection<TransferItems> findActiveTransferItemsByBibIDAndUnknownBarcode(Long bibID, Long receivingSiteID) throws FinderException
   {
      if ( bibID == null )
         throw new FinderException("bibID cannot be null.");
      
      // Joins Transfer so that only transfers arriving at receivingSiteID count. It keeps sent
      // rows for the bib that have unknownBarcode = 1, ordered by transfer and then copy. The IDs
      // are written into the SQL text directly.
      String sql = " SELECT " + EJBHelper.getSelectColumnsString("TransferItems", "ti") + 
      " FROM TransferItems ti \r\n" +
      " JOIN Transfer t ON ti.transferID = t.transferID \r\n" +
      " WHERE ti.bibID = " + bibID + " AND ti.status = " + TransferItemsSpecs.STATUS_SENT + " AND ti.unknownBarcode = 1 \r\n" + 
      " AND t.toSiteID = " + receivingSiteID + " \r\n" + " ORDER BY ti.transferID, ti.copyID";
      
      return EJBHelper.findAll(sql, TransferItems.class);
   }  
   
   /**
    * Find <code>TransferItems</code> records for the given <code>StateCopyID</code>, if any.
    * 
    * @param stateCopyID
    *           The primary key of the <code>StateCopy</code> to use in the lookup.
    * @return The matching <code>TransferItems</code> record if found, null otherwise.
    * @throws FinderException
    *            If a single record can't be found.
    */
   public static TransferItems findActiveTransferItemByStateCopyID( Long stateCopyID ) throws FinderException
   {
      if ( stateCopyID == null )
         throw new FinderException("stateCopyID cannot be null.");

      // Same lookup as findActiveTransferItemByCopyID, keyed by state copy: it returns the single
      // row with status 0.
      HashMap<String,Object> vals = new HashMap<String,Object>(1);
      vals.put("stateCopyID",stateCopyID);
      return (TransferItems) EJBHelper.find("TransferItems.findActiveTransferItemByStateCopyID", vals);
   }

   /**
    * Find <code>TransferItems</code> records for the given <code>StateCopyID</code>, if any.
    * 
    * @param stateCopyID
    *           The primary key of the <code>StateCopy</code> to use in the lookup.
    * @return A collection of matching <code>TransferItems</code> records.
    * @throws FinderException
    *            If stateCopyID is null.
    */
   public static Collection<TransferItems> findByStateCopyID( Long stateCopyID ) throws FinderException
   {
      if ( stateCopyID == null )
         throw new FinderException("StateCopyID cannot be null.");

      HashMap<String,Object> vals = new HashMap<String,Object>(1);
      vals.put("stateCopyID",stateCopyID);
      return EJBHelper.findAll("TransferItems.findByStateCopyID", vals);
   }

   /**
    * Find all TransferItems with status unreceived, transferID = given transferID, bibID = given bibID, and
    * copies that have a unknown barcode = 1.
    * 
    * @return Collection of TransferItems
    */
   public static Collection<TransferItems> findByTransferIDAndBibIDUnknownBarcodes( Long transferID, Long bibID )
   {
      // WITH (NOLOCK) is the SQL Server hint that reads without taking shared locks, so
      // uncommitted rows can appear. The statement keeps sent rows with unknownBarcode = 1 for one
      // transfer and bib.
      String sql = " SELECT " + EJBHelper.getSelectColumnsString("TransferItems", "ti") + "\n" + " FROM TransferItems ti WITH (NOLOCK) \n" + " WHERE ti.transferID = " + transferID
            + "\n" + " AND ti.bibID = " + bibID + "\n" + " AND ti.status = " + TransferItemsSpecs.STATUS_SENT + " AND ti.unknownBarcode = 1";

      return EJBHelper.findAll(sql, TransferItems.class);
   }

   /**
    * Find all historical Transfered Items for Transfer
    * 
    * @return Collection of TransferItems
    */
   public static Collection<TransferItems> findByTransferID(Long transferID, Integer status)
   {
      // A null status means rows of every status are returned, with no bib filter.
      return findByTransferID(transferID,status,null);

   }

   /**
    * Finds all TransferItems with status not received and given transferID.
    * 
    * @return Collection of TransferItems
    */
   public static Collection<TransferItems> findByTransferIDNotReceived(Long transferID)
   {
      // "Not received" is expressed as status STATUS_SENT (0).
      return findByTransferID(transferID,new Integer(TransferItemsSpecs.STATUS_SENT));

   }
   
   /**
    * Finds all TransferItems with status not received and given transferID & bibID.
    * 
    * @return Collection of TransferItems
    */
   public static Collection<TransferItems> findByTransferIDNotReceived(Long transferID, Long bibID)
   {
      return findByTransferID(transferID,new Integer(TransferItemsSpecs.STATUS_SENT),bibID);
   }

   /**
    * Finds all TransferItems with given status and transferID.
    * 
    * @param status
    *           Integer received status or null for all statuses
    * @param bibID
    *           Long to filter to one bib id, or null for all bibs
    * @return Collection of TransferItems
    */
   public static Collection<TransferItems> findByTransferID(Long transferID, Integer status, Long bibID)
   {
      // Only items whose copy still exists or that reference a state copy
      String sql = " SELECT " + EJBHelper.getSelectColumnsString("TransferItems", "ti") + " \n" + " FROM TransferItems ti \n"
            + " WHERE (EXISTS ( SELECT * FROM CopyAllView ca \n" + "                 WHERE ca.copyID = ti.copyID ) \n"
            + "        OR ti.stateCopyID IS NOT NULL) \n" + " AND ti.transferID = " + transferID + " \n"
            + ( status != null ? "   AND ti.status = " + status + " \n" : "" ) + ( bibID != null ? " AND ti.bibID = " + bibID + " \n" : "")+ " ORDER BY ti.titleSortable, ti.copyid, ti.stateCopyID";

      // The status and bib clauses are added only when non-null. For example, findByTransferID(5,
      // null, null) filters only on transferID = 5 plus the existence check. Rows come back sorted
      // by title sort key, then copyID, then stateCopyID.
      return EJBHelper.findAll(sql,TransferItems.class);
   }
   
   // A non-null copyID takes precedence and selects the copy query. Otherwise the key's
   // stateCopyID is used with the state copy query, even if it is null too.
   public static TransferItems findByBusinessKey( TransferItemsBusinessKey key) throws FinderException
   {
      if ( key == null )
         throw new FinderException("findByBusinessPrimaryKey called with null argument");
      HashMap<String,Object> vals = new HashMap<String,Object>(2);
      vals.put("transferID",key.getTransferID());
      if ( key.getCopyID() != null )
      {
         vals.put("copyID",key.getCopyID());
         return ( TransferItems ) EJBHelper.find("TransferItems.findByTransferIDAndCopyID", vals);
      }
      else
      {
         vals.put("stateCopyID",key.getStateCopyID());
         return ( TransferItems ) EJBHelper.find("TransferItems.findByTransferIDAndStateCopyID", vals);
      }
      
   }

   /**
    * Find the TransferItems with the given primary key.
    * 
    * @param transferItemsPK
    *           The transferItemsPK to search with
    * @return The <code>TransferItems</code> instance that matches the primary key
    * @throws FinderException
    *            If there is an error while searching
    */
   public static TransferItems findByPrimaryKey(Long transferItemsPK) throws FinderException
   {
      return ( TransferItems ) EJBHelper.findByPK(TransferItems.class,transferItemsPK);
   }

   /**
    * Finds TransferItems using the given sql.
    */
   public static Collection<TransferItems> findUsingSQL( String sql )
   {
      // The caller's SQL is passed to EJBHelper.findAll unchanged, and the rows are read as
      // TransferItems.
      return EJBHelper.findAll(sql,TransferItems.class);
   }

   
   //
   // BUSINESS METHODS
   //

   public TransferItemsVO getTransferItemsValue() throws BaseException
   {
      // Returns a new value object filled from this entity; later changes to the value object do
      // not touch the entity until they are passed back through setTransferItemsValue.
      TransferItemsVO vo = TransferItemsVO.getInstance();
      vo.initialize(this);
      return vo;
   }
   
   public void setTransferItemsValue(TransferItemsVO vo) throws BaseException
   {
      // A null value object is ignored. Otherwise this entity is handed to the value object's
      // merge.
      if ( vo != null )
      {
         vo.merge( this );
      }
   }
   
   // The persistence primary key is the surrogate transferItemsID, not the business key.
   public Serializable getPK()
   {
      return getTransferItemsID();
   }
   
   public Long getTransferItemsID()
   {
      return transferItemsID;
   }

   private void setTransferItemsID( Long transferItemsID )
   {
      this.transferItemsID = transferItemsID;
   }

   public Long getTransferID()
   {
      return transferID;
   }

   public void setTransferID( Long transferID )
   {
      this.transferID = transferID;
   }

   public Long getBibID()
   {
      return bibID;
   }

   public void setBibID( Long bibID )
   {
      this.bibID = bibID;
   }

   public Long getCopyID()
   {
      return copyID;
   }

   // Private, like the stateCopyID and stateCopy setters: these identity fields are set only while
   // doCreate builds a new row.
   private void setCopyID( Long copyID )
   {
      this.copyID = copyID;
   }

   public int getStatus()
   {
      return status;
   }

   public void setStatus( int status )
   {
      this.status = status;
   }

   public String getTitle()
   {
      return title;
   }

   public void setTitle( String title )
   {
      this.title = title;
   }

   public String getTitleSortable()
   {
      return titleSortable;
   }

   public void setTitleSortable( String titleSortable )
   {
      this.titleSortable = titleSortable;
   }

   public String getIsbn()
   {
      return isbn;
   }

   public void setIsbn( String isbn )
   {
      this.isbn = isbn;
   }

   public String getOriginalCopyBarcode()
   {
      return originalCopyBarcode;
   }

   public void setOriginalCopyBarcode( String originalCopyBarcode )
   {
      this.originalCopyBarcode = originalCopyBarcode;
   }

   public String getOriginalCopyBarcodeSortable()
   {
      return originalCopyBarcodeSortable;
   }

   public void setOriginalCopyBarcodeSortable( String originalCopyBarcodeSortable )
   {
      this.originalCopyBarcodeSortable = originalCopyBarcodeSortable;
   }

   public String getPublisher()
   {
      return publisher;
   }

   public void setPublisher( String publisher )
   {
      this.publisher = publisher;
   }

   public Integer getCopyright()
   {
      return copyright;
   }

   public void setCopyright( Integer copyright )
   {
      this.copyright = copyright;
   }

   public String getFinalizedBarcode()
   {
      return finalizedBarcode;
   }

   public void setFinalizedBarcode( String finalizedBarcode )
   {
      this.finalizedBarcode = finalizedBarcode;
   }

   public Long getOriginalCopyStatus()
   {
      return originalCopyStatus;
   }

   public void setOriginalCopyStatus( Long originalCopyStatus )
   {
      this.originalCopyStatus = originalCopyStatus;
   }

   public Long getStateCopyID()
   {
      return stateCopyID;
   }

   private void setStateCopyID( Long stateCopyID )
   {
      this.stateCopyID = stateCopyID;
   }

   public boolean isCopyDeleted()
   {
      return copyDeleted;
   }

   public void setCopyDeleted( boolean copyDeleted )
   {
      this.copyDeleted = copyDeleted;
   }

   public boolean isUnknownBarcode()
   {
      return unknownBarcode;
   }

   public void setUnknownBarcode( boolean unknownBarcode )
   {
      this.unknownBarcode = unknownBarcode;
   }

   public boolean isMissing()
   {
      return missing;
   }

   public void setMissing( boolean missing )
   {
      this.missing = missing;
   }

   public boolean isStateCopy()
   {
      return stateCopy;
   }

   private void setStateCopy( boolean stateCopy )
   {
      this.stateCopy = stateCopy;
   }
   
   // A complete key is cached and returned as it is, even if setTransferID later changes the
   // field. A new key is built only when the cached one is missing, has no transfer ID, or has
   // neither copy ID.
   public TransferItemsBusinessKey getTransferItemsBusinessKey()
   {
      // Rebuild the key from the entity's fields when it is missing or incomplete
      if ( transferItemsBusinessKey == null || transferItemsBusinessKey.getTransferID() == null || ( transferItemsBusinessKey.getCopyID() == null && transferItemsBusinessKey.getStateCopyID() == null ) )
         transferItemsBusinessKey = new TransferItemsBusinessKey(getTransferID(), getCopyID(), getStateCopyID());
      return transferItemsBusinessKey;
   }

   public void setTransferItemsBusinessKey( TransferItemsBusinessKey transferItemsBusinessKey )
   {
      this.transferItemsBusinessKey = transferItemsBusinessKey;
   }
   
   @Override
   public void mergeMyTransients( TransferItems persistentEntity )
   {
      // Calling the getter first makes sure a key exists, so the persistent entity receives a
      // built key and not a null.
      persistentEntity.setTransferItemsBusinessKey(getTransferItemsBusinessKey());
   }

   // Deletes this row through EJBHelper.
   public void remove() throws RemoveException
   {
      EJBHelper.delete( this );
   }

   @Override
   public String toString()
   {
      // Lists every column, including the ID, which is still null before persistence; doCreate
      // uses it in its exception messages.
      StringBuilder sb = new StringBuilder();
      sb.append(" TransferItems = { ");
      sb.append("  transferItemsID: ").append(transferItemsID);
      sb.append(", transferID: ").append(transferID);
      sb.append(", bibID: ").append(bibID);
      sb.append(", copyID: ").append(copyID);
      sb.append(", status: ").append(status);
      sb.append(", title: ").append(title);
      sb.append(", titleSortable: ").append(titleSortable);
      sb.append(", isbn: ").append(isbn);
      sb.append(", originalCopyBarcode: ").append(originalCopyBarcode);
      sb.append(", originalCopyBarcodeSortable: ").append(originalCopyBarcodeSortable);
      sb.append(", publisher: ").append(publisher);
      sb.append(", copyright: ").append(copyright);
      sb.append(", finalizedBarcode: ").append(finalizedBarcode);
      sb.append(", originalCopyStatus: ").append(originalCopyStatus);
      sb.append(", stateCopyID: ").append(stateCopyID);
      sb.append(", copyDeleted: ").append(copyDeleted);
      sb.append(", unknownBarcode: ").append(unknownBarcode);
      sb.append(", missing: ").append(missing);
      sb.append(", stateCopy: ").append(stateCopy);
      sb.append(" } ");
      return sb.toString();
   }
}
