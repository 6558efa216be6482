/*
 * Holds the textbook-specific catalog data for a bib record and is mapped as a cached Hibernate
 * entity that shares its key with BibMaster. Data comes in three ways: from a value object through
 * setBibTextbookValue, from a textbook MARC record through synchronizeWithBibMaster, or from a
 * bare key, and the create factories persist the result through EJBHelper. Before every insert or
 * update, a lifecycle callback sets modifiedBySync when the context is not the state repository,
 * reconciles the currency unit with the replacement price, and rederives the vendor name from the
 * vendor ID. After persist, update or load, the flag is cleared. The two checkForDirtyOverride
 * methods stop a change to modifiedBySync alone from counting as a modification. Static finders
 * use named HQL queries or native SQL joined to BibMaster.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.CurrencyValue;
import com.lanvalix.fsc.common.DestinyLogger;
import com.lanvalix.fsc.common.MiscHelper;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.commons.cache.CacheType;
import com.lanvalix.fsc.commons.cache.EntityCache;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.marc.TextbookMarc;
import com.lanvalix.fsc.destiny.util.marc.TextbookMarcVO;
import com.lanvalix.fsc.jbosshelper.ejb3.ConsortiumEntity;
import com.lanvalix.fsc.jbosshelper.ejb3.DirtyOverridable;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;

import javax.ejb.FinderException;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.PostLoad;
import javax.persistence.PostPersist;
import javax.persistence.PostUpdate;
import javax.persistence.PrePersist;
import javax.persistence.PreUpdate;
import javax.persistence.Table;

import org.hibernate.CallbackException;
import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;

/**
 * The named queries are HQL over entity property names, and the first two are run by name through
 * EJBHelper.findAll below. dynamicUpdate makes Hibernate write only the changed columns in its
 * UPDATE statements.
 */
@Entity
@Table(name="BibTextbook")
@NamedQueries({
	@NamedQuery(name="BibTextbook.findAllStateTextbooks",
			query="FROM BibTextbook WHERE StateBibID IS NOT NULL"),
	@NamedQuery(name="BibTextbook.findAllSupplementsForBibID",
			query="FROM BibTextbook WHERE parentBibID = :parentBibID"),
	@NamedQuery(name="BibTextbook.findAllTextbooksForProgramID",
			query="FROM BibTextbook WHERE stateProgramID = :stateProgramID")
})
@org.hibernate.annotations.Entity(dynamicUpdate=true)
@Cache(usage=CacheConcurrencyStrategy.TRANSACTIONAL)
@EntityCache(type=CacheType.LARGE)
public class BibTextbook extends ConsortiumEntity implements DirtyOverridable, Serializable
{
	private static final long serialVersionUID = 1L;

	private static final DestinyLogger logger = new DestinyLogger("BibTextbook", BibTextbook.class);


	// The key is shared with BibMaster: getBibMaster looks it up with this same ID, and the SQL
	// finders join on bm.BibID = bt.BibID.
	@Id
	private Long bibID;

	// findAllSupplementsForBibID returns the rows whose parentBibID equals the bib ID it is given.
	private Long parentBibID;

	// Starts at 0 for new instances, but setBibTextbookValue overwrites it with whatever the value
	// object holds, null included.
	private Long supplementStatus = 0L;

	private Long budgetCategoryID;

	private String textID;

	private String vendor;

	private Long vendorID;
	
	// Paired with currencyUnitID: the persist callback and synchronizeWithBibMaster both clear the
	// unit when the price is null and supply the default unit when a price has none.
	private Long replacementPrice;

	private String courseID;

	// findAllTextbooksForProgramIDAndAdoptionYear compares this column with its adoptionYear
	// argument.
	private Integer adoptionState;

	private Integer adoptionDistrict;

	private Integer adoptionEnd;

	private String gradeFrom;

	// Derived from gradeFrom by BibMasterSpecs.makeSortableGradeLevel. setBibTextbookValue copies
	// it as given, so call updateSortableData to rederive it after changing gradeFrom.
	private String gradeFromSortable;

	private String gradeTo;

	private String gradeToSortable;

	private String additionalInfo;

	// A non-null value is what findAllStateTextbooks selects on. createStateBibID sets it to the
	// record's own bibID when the current context is the state repository.
	private Long stateBibID;

	// Set to true by the pre-persist/update callback outside the state repository, and reset to
	// false after persist, update or load. Both dirty-override methods treat this property
	// specially.
	private boolean modifiedBySync;

	private Long textbookInstructionalClassificationID;

	private Long textbookSubjectID;

	private String publisherCatalogNumber ;
	
	private String vendorCatalogNumber ;
	
	private String textbookNote ;
 
	private boolean bundle ;
	
	private Long stateProgramID  ;
	
	// findAllRestrictedTextbooks selects the rows where this column is stored as 1.
	private boolean restricted ;

	private Long currencyUnitID ;

	private String binLocation ;

	public BibTextbook()
	{
	}
	// Copies the value object's fields but not its bibID; createBibTextbook sets the key
	// separately.
	public BibTextbook(BibTextbookVO value)
	{
		setBibTextbookValue(value) ;
	}
	public BibTextbook(Long pk)
	{
		this.bibID = pk ;
	}
   // Sets the key, stamps stateBibID when running with a state repository, persists through
   // EJBHelper.create, and returns what that call returns.
   public static final BibTextbook create(Long primaryKey) throws BaseException {
      BibTextbook bt = new BibTextbook() ;
      bt.setBibID(primaryKey) ;

		if (ContextManager.isRunningWithStateRepository())
			createStateBibID(bt);

      return EJBHelper.create(bt);
   }
   
   // Unlike the other factories, this one neither stamps stateBibID nor calls EJBHelper.create.
   // The value object's merge fills the new instance, which is returned unsaved.
   public static final BibTextbook create(BibTextbookVO vo) throws BaseException {
      BibTextbook bt = new BibTextbook() ;
      vo.merge(bt);
      return bt;
   }
	// The key is set after setBibTextbookValue, because that method does not copy it. It must also
	// be set before createStateBibID, which copies bibID into stateBibID.
	public static BibTextbook createBibTextbook(BibTextbookVO value) throws BaseException
	{
		logger.logEnter("createBibTextbook");
		BibTextbook bt = new BibTextbook();
      bt.setBibTextbookValue(value) ;
		bt.setBibID(value.getBibID());

		if (ContextManager.isRunningWithStateRepository())
			createStateBibID(bt);
      
      bt = EJBHelper.create(bt);
		logger.logExit("createBibTextbook");
      return bt ;
	}

	// Copies bibID into stateBibID only when the state repository context name is non-null and
	// equals the current user's context name. Otherwise stateBibID is left unchanged.
	private static void createStateBibID(BibTextbook bt)
	{
		String stateRepositoryContextName = ContextManager.getCurrentStateRepositoryContext().getContextName();
		String currentContextName = UserContext.getMyContextName();
		if (!(stateRepositoryContextName == null || !stateRepositoryContextName.equals(currentContextName)))
			bt.setStateBibID(bt.getBibID());
	}


   /**
    * Before persisting, defaults the currency unit for a replacement price and
    * sets the vendor name from the vendor ID.
    */
   @PrePersist @PreUpdate private void synchVendorIDAndName() {
		logger.logEnter("synchVendorIDAndName");

		// Outside the state repository, every insert or update marks the row as modified by sync,
		// and postAction clears the flag again once the write completes.
		if (!UserContext.isMyContextStateRepository())
			this.modifiedBySync = true;

		// A price with no unit gets the region's default unit. Failing that lookup is rethrown as
		// the unchecked CallbackException, because this callback cannot throw BaseException.
		if (this.getReplacementPrice() != null && this.getCurrencyUnitID() == null) {
			try {
				this.setCurrencyUnitID(CurrencyUnitSpecs.defaultRegionFormatCurrencyUnitID());
			} catch (BaseException ex) {
				throw new CallbackException("Error finding currency unit id ");
			}
		} else if (this.getReplacementPrice() == null && this.getCurrencyUnitID() != null) 
			this.setCurrencyUnitID(null);

		// The name is cleared first, so it ends up null whenever vendorID is null or the lookup
		// fails. Any vendor name set directly is replaced by the one derived from vendorID.
		this.setVendor(null);
      
      Long vendorID = this.getVendorID() ;

		try {
			if (vendorID != null) {
				Vendor vendor = Vendor.findByPrimaryKey(vendorID);
				this.setVendor(vendor.getName());
			}
		} catch (FinderException ex) {
			logger.warn("Vendor not found -- set to null: " + vendorID);
			this.setVendorID(null) ;
		} catch (Exception ex) {
			logger.warn("Vendor not found -- set to null: " + vendorID);
		}

		logger.logExit("synchVendorIDAndName");
	}

	@PostPersist
	@PostUpdate
	@PostLoad
	private void postAction()
	{
		// A loaded or just-written entity starts with the flag false, so only a later flush
		// outside the state repository sets it again.
		this.setModifiedBySync(false);
	}

	/**
	 * Copies the data from the textbook MARC record into this BibTextbook.
	 */

	public void synchronizeWithBibMaster(TextbookMarc marc) throws BaseException
	{
		// If the currency code is unknown, the BaseException is thrown after replacementPrice has
		// already been overwritten, while the remaining fields keep their old values.
		this.replacementPrice = marc.getReplacementPrice();

		if (this.replacementPrice == null)
			this.currencyUnitID = null;
		else if (StringHelper.isEmpty(marc.getCurrencyCode()))
			this.currencyUnitID = CurrencyUnitSpecs.defaultRegionFormatCurrencyUnitID();
		else {
			try {
				this.currencyUnitID = CurrencyUnit.findByCharacterCode(marc.getCurrencyCode()).getCurrencyUnitID();
			} catch (FinderException ex) {
				throw new BaseException("Could not find curency unit for code \"" + marc.getCurrencyCode() + "\"");
			}
		}

		this.adoptionDistrict = MiscHelper.stringToBigInteger(marc.getDistrictAdopted());
		this.adoptionState = MiscHelper.stringToBigInteger(marc.getStateAdopted());
		this.adoptionEnd = MiscHelper.stringToBigInteger(marc.getAdoptionEnds());
		// The grade levels are truncated to 50 characters before the sortable forms are derived,
		// so each sortable value matches the stored text.
		this.gradeFrom = StringHelper.truncate(marc.getGradeLevelFrom(), 50, false);
		this.gradeFromSortable = BibMasterSpecs.makeSortableGradeLevel(this.gradeFrom);
		String gradeLevelTo = StringHelper.truncate(marc.getGradeLevelTo(), 50, false);
		this.gradeTo = gradeLevelTo;
		this.gradeToSortable = BibMasterSpecs.makeSortableGradeLevel(this.gradeTo);

		TextbookMarcVO vo = marc.getVO();
		// The catalog numbers and the note are each cut to 1000 characters.
		this.setVendorCatalogNumber(StringHelper.truncate(vo.getVendorCatalogNum(), 1000, false));
		this.setPublisherCatalogNumber(StringHelper.truncate(vo.getPublisherCatalogNum(), 1000, false));
		this.setTextbookNote(StringHelper.truncate(vo.getNote(), 1000, false));


		// The text ID keeps at most its leftmost 30 characters, and null stays null.
		String textID = marc.getTextID();
		if (textID != null)
			textID = StringHelper.leftMost(textID, 30);
		this.textID = textID;
		
		// An empty name clears vendorID, and a failed lookup also clears it. The name itself is
		// stored as given, but the next persist or update rewrites vendor from vendorID, so a name
		// with no matching vendor becomes null then.
		String vendorName = marc.getVendor();

		if (StringHelper.isEmpty(vendorName))
			this.setVendorID(null);
		else {
			try  {
				Vendor vendor = Vendor.findByName(vendorName);
				this.setVendorID(vendor.getVendorID());
			}
			catch (Exception ex) {
				logger.warn("Vendor not found -- set to null: " + vendorName);
				this.setVendorID(null) ;
			}
		}
		this.vendor = vendorName;

	}

	// Recomputes both sortable grade fields from the current gradeFrom and gradeTo.
	public void updateSortableData()
	{
		this.gradeFromSortable = BibMasterSpecs.makeSortableGradeLevel(gradeFrom);
		this.gradeToSortable = BibMasterSpecs.makeSortableGradeLevel(gradeTo);
	}

	// Copies the value object onto this entity. bibID, textID, bundle, stateProgramID and
	// binLocation are not copied and keep their current values.
	public void setBibTextbookValue(BibTextbookVO valueHolder)
	{
		setBudgetCategoryID(valueHolder.getBudgetCategoryID()) ;

      setTextbookInstructionalClassificationID(valueHolder.getTextbookInstructionalClassificationID()) ;

      setTextbookSubjectID(valueHolder.getTextbookSubjectID()) ;

      // Goes through the setter, so the course ID is truncated to 50 characters. Most other fields
      // are copied unchanged.
      setCourseID(valueHolder.getCourseID()) ;

		setSupplementStatus(valueHolder.getSupplementStatus());

		setStateBibID(valueHolder.getStateBibID()) ;
		setParentBibID(valueHolder.getParentBibID()) ;

      setAdditionalInfo(valueHolder.getAdditionalInfo()) ;

      setRestricted(valueHolder.isRestricted()) ;

      setVendorID(valueHolder.getVendorID());

      setVendorCatalogNumber(valueHolder.getVendorCatalogNumber()) ;

      // The copied vendor name is replaced on the next flush by the name looked up from vendorID.
      this.vendor = valueHolder.getVendor() ;

      this.gradeFrom = valueHolder.getGradeFrom() ;

      this.gradeFromSortable = valueHolder.getGradeFromSortable() ;

      this.gradeTo = valueHolder.getGradeTo() ;

      this.gradeToSortable = valueHolder.getGradeToSortable() ;

      this.replacementPrice = valueHolder.getReplacementPrice() ;

		this.currencyUnitID = valueHolder.getCurrencyUnitID();
		
      this.adoptionState = valueHolder.getAdoptionState() ;

      this.adoptionDistrict = valueHolder.getAdoptionDistrict() ;

      this.adoptionEnd = valueHolder.getAdoptionEnd() ;

		setPublisherCatalogNumber(valueHolder.getPublisherCatalogNumber()) ;

		setTextbookNote(valueHolder.getTextbookNote()) ;

		setModifiedBySync(valueHolder.isModifiedBySync());
		setTextbookNote(valueHolder.getTextbookNote());

	}


	// Uses this textbook's own bibID as the BibMaster key.
	public BibMaster getBibMaster() throws FinderException {
	   return (BibMaster)EJBHelper.findByPK(BibMaster.class, this.getBibID()) ;
	}
   
   /**
    *
	 * Find BibTextbook by BibID.
	 *
    * @param primaryKey Long
    * @return BibTextbook
    * @throws FinderException
    */
   
   public static final BibTextbook findByPrimaryKey(Long primaryKey) throws  FinderException {
      return (BibTextbook)EJBHelper.findByPK(BibTextbook.class, primaryKey);
   }
	
	/**
	 * This returns any Textbooks that have set a state bibid.
	 *
	 * @return Returns a collection of all BibTextbooks that are from a state repository
	 */
	public static final Collection<BibTextbook> findAllStateTextbooks()
	{
		// The named query has no parameters, so the map is empty.
		HashMap<String,Object> vals = new HashMap<String,Object>(0);
		return (Collection<BibTextbook>)EJBHelper.findAll("BibTextbook.findAllStateTextbooks", vals);
	}


	/**
	 * This returns any Textbooks that are supplements of a bibID
	 *
	 * @return Returns a collection of all BibTextbooks that are supplement where bibID is the parentID
	 */
	public static final Collection<BibTextbook> findAllSupplementsForBibID(Long bibID)
	{
		// The map key must match the :parentBibID parameter in the named query.
		HashMap<String,Object> vals = new HashMap<String,Object>(1);
		vals.put("parentBibID", bibID);
		return (Collection<BibTextbook>)EJBHelper.findAll("BibTextbook.findAllSupplementsForBibID", vals);
	}

	/**
	 * Returns the textbooks for the given program, adoption state and grade levels,
	 * ordered by title. Null filters are left out.
	 */
	public static final Collection<BibTextbook> findAllTextbooksForProgramIDAndAdoptionYear(Long programID, 
			Integer adoptionYear, boolean[] gradeLevels)
	{
		HashMap<String,Object> vals = new HashMap<String,Object>(1);
		vals.put("programID", programID);
		vals.put("adoptionState", adoptionYear);

		// Builds a grade-level condition on alias bt from the boolean flags, and may return an
		// empty string.
		String whereClause = StateProgram.buildGradeLevelsWhereClause(gradeLevels, "bt");
		// whereSet records whether a WHERE has already been written, so the grade condition is
		// joined with AND or starts the WHERE. For example, programID 7 with a null adoptionYear
		// and a non-empty grade clause gives WHERE bt.stateProgramID = 7 AND followed by that
		// clause.
		boolean whereSet = true;

		StringBuilder sql = new StringBuilder();
		sql.append(" SELECT ").append(EJBHelper.getSelectColumnsString("BibTextbook", "bt"));
		sql.append(" FROM BibTextbook bt ");
		sql.append(" JOIN BibMaster bm ON bm.BibID = bt.BibID ");
		// Each non-null filter is added to the native SQL text; when both are null, no WHERE is
		// written here.
		if (programID != null && adoptionYear != null)
			sql.append("WHERE bt.stateProgramID = ").append(programID).append(" AND adoptionState = " + adoptionYear);
		else if (programID != null)
			sql.append("WHERE bt.stateProgramID = ").append(programID);
		else if (adoptionYear != null)
			sql.append("WHERE adoptionState = " + adoptionYear);
		else
			whereSet = false;
		
		if (!StringHelper.isEmptyOrWhitespace(whereClause)) {
			if (whereSet)
				sql.append(" AND ");
			else
				sql.append(" WHERE ");
			sql.append(whereClause);
		}

		// The title sort key comes from the joined BibMaster row.
		sql.append(" ORDER BY bm.TitleSortKey");
		return EJBHelper.findAll(sql.toString(), BibTextbook.class);

	}

	/**
	 * Returns all restricted textbooks, ordered by title.
	 */
	public static final Collection<BibTextbook> findAllRestrictedTextbooks() {

		StringBuilder sql = new StringBuilder();

		// EJBHelper builds the select list for alias bt, so each row maps back to a BibTextbook.
		sql.append(" SELECT \n").append(EJBHelper.getSelectColumnsString("BibTextbook", "bt"));
		sql.append(" FROM BibTextbook bt \n");
		sql.append(" JOIN BibMaster bm ON bm.BibID = bt.BibID \n");
		sql.append(" WHERE bt.restricted = 1 \n"); 
		sql.append(" ORDER BY bm.TitleSortKey, bt.TextID, bm.BibID");

		return EJBHelper.findAll(sql.toString(), BibTextbook.class);

	}

	// Returns true only when the instructional classification exists and its type is 1. A null ID,
	// or any exception during the lookup, which is logged, gives false.
	public boolean isConsumable() {
		boolean consumable = false ;
		if (textbookInstructionalClassificationID != null) {
			try {
				TextbookInstructionalClassification ic = TextbookInstructionalClassification.findByPrimaryKey(textbookInstructionalClassificationID) ;
				consumable = ic.getClassificationType() == 1 ;
			} catch (Exception ex) {
				logger.error("Failed to determine consumable status", ex) ;
			}

		}
		return consumable;
	}

	public Boolean checkForDirtyOverride(String propertyName)
	{
		Boolean isDirty = null;

		// modifiedBySync is only treated as dirty when it is set, unless this is the state repository,
		// where it is always dirty; other properties are not overridden.
		if ("modifiedBySync".equals(propertyName))
		{
			if (!UserContext.isMyContextStateRepository())
				isDirty = isModifiedBySync();
			else
				isDirty = Boolean.TRUE;
		}

		return isDirty;
	}


	/**
	 * <p>Ignores the change when modifiedBySync is the only dirty property.</p>
	 * @param propertyNames
	 * @param dirtyIndexes
	 * @return
	 */
	public int[] checkForDirtyOverride(String[] propertyNames, int[] dirtyIndexes)
	{
		// For example, dirty indexes {1} with property names {vendor, modifiedBySync} become an
		// empty array. Indexes {0, 1} are returned unchanged, so the flag is written along with
		// the real change.
		if (dirtyIndexes != null && dirtyIndexes.length == 1
				&& "modifiedBySync".equals(propertyNames[dirtyIndexes[0]]))
		{
			dirtyIndexes = new int[0];
		}

		return dirtyIndexes ;
	}


	// The primary key is the bib ID.
	public Serializable getPK()
	{
		return getBibID();
	}
	public Long getParentBibID() {
		return parentBibID;
	}

	public void setParentBibID(Long parentBibID) {
		this.parentBibID = parentBibID;
	}

	public Long getSupplementStatus()
	{
		return supplementStatus;
	}

	public void setSupplementStatus(Long supplementStatus)
	{
		this.supplementStatus = supplementStatus;
	}

	public Long getBudgetCategoryID()
	{
		return budgetCategoryID;
	}

	public void setBudgetCategoryID(Long budgetCategoryID)
	{
		this.budgetCategoryID = budgetCategoryID;
	}

	public String getTextID()
	{
		return textID;
	}

	public String getVendor()
	{
		return vendor;
	}

	public void setVendor(String vendorName)
	{
		this.vendor = vendorName;
	}

	public Long getVendorID()
	{
		return vendorID ;
	}

	public void setVendorID(Long vendorID)
	{
		this.vendorID = vendorID;
	}


	public Long getReplacementPrice()
	{
		return replacementPrice;
	}

	public String getCourseID()
	{
		return courseID;
	}

	public void setCourseID(String courseID)
	{
		// Course IDs longer than 50 characters keep their leftmost 50; null is stored as null.
		if (courseID != null)
			this.courseID = StringHelper.leftMost(courseID, 50);
      else
         this.courseID = courseID ;
	}


	public Integer getAdoptionState()
	{
		return adoptionState;
	}

	public Integer getAdoptionDistrict()
	{
		return adoptionDistrict;
	}

	public Integer getAdoptionEnd()
	{
		return adoptionEnd;
	}

	public String getGradeFrom()
	{
		return gradeFrom;
	}

	public String getGradeFromSortable()
	{
		return gradeFromSortable;
	}

	public String getGradeTo()
	{
		return gradeTo;
	}

	public String getGradeToSortable()
	{
		return gradeToSortable;
	}

	public String getAdditionalInfo()
	{
		return additionalInfo;
	}

	public void setAdditionalInfo(String additionalInfo)
	{
		this.additionalInfo = additionalInfo;
	}

	public Long getStateBibID()
	{
		return stateBibID;
	}

	public void setStateBibID(Long stateBibID)
	{
		this.stateBibID = stateBibID;
	}


	public boolean isModifiedBySync()
	{
		return modifiedBySync;
	}

	public void setModifiedBySync(boolean modifiedBySync)
	{
		this.modifiedBySync = modifiedBySync;
	}
	public Long getTextbookInstructionalClassificationID() {
		return textbookInstructionalClassificationID;
	}

	public void setTextbookInstructionalClassificationID(
		Long textbookInstructionalClassificationID) {
		this.textbookInstructionalClassificationID = textbookInstructionalClassificationID;
	}

	public Long getTextbookSubjectID() {
		return textbookSubjectID;
	}

	public void setTextbookSubjectID(Long textbookSubjectID) {
		this.textbookSubjectID = textbookSubjectID;
	}

	public String getPublisherCatalogNumber() {
		return publisherCatalogNumber;
	}

	public void setPublisherCatalogNumber(String publisherCatalogNumber) {
		this.publisherCatalogNumber = publisherCatalogNumber;
	}
	public String getVendorCatalogNumber() {
		return vendorCatalogNumber;
	}

	public void setVendorCatalogNumber(String vendorCatalogNumber) {
		this.vendorCatalogNumber = vendorCatalogNumber;
	}

	public String getTextbookNote() {
		return textbookNote;
	}

	public void setTextbookNote(String note) {
		this.textbookNote = note;
	}

	public Long getBibID() {
		return bibID;
	}

	// Private, so only the constructors and the static factories set the key.
	private void setBibID(Long bibID) {
		this.bibID = bibID;
	}
	
	// Gets an empty value object from EJBHelper and fills it from this entity through initialize.
	public BibTextbookVO getBibTextbookValue() throws BaseException
	{
		BibTextbookVO vo = (BibTextbookVO)EJBHelper.getVO(BibTextbookVO.class) ;
		vo.initialize(this);
		
		return vo ;
	}

	public boolean isBundle() {
		return bundle;
	}

	public void setBundle(boolean bundle) {
		this.bundle = bundle;
	}



	public Long getStateProgramID() {
		return stateProgramID;
	}
	public void setStateProgramID(Long stateProgramID) {
		this.stateProgramID = stateProgramID;
	}
	
	public boolean isRestricted() {
		return restricted;
	}
	public void setRestricted(boolean restricted) {
		this.restricted = restricted;
	}
	public Long getCurrencyUnitID() {
		return currencyUnitID;
	}

	public void setCurrencyUnitID(Long currencyUnitID) {
		this.currencyUnitID = currencyUnitID;
	}

	// Pairs the replacement price with its currency unit. Both may be null when no price is set.
	public CurrencyValue getCurrencyValue() throws BaseException {
		return CurrencyUnitSpecs.makeCurrencyValue(getReplacementPrice(), getCurrencyUnitID());
	}

	public String getBinLocation() {
		return binLocation;
	}

	public void setBinLocation(String binLoction) {
		this.binLocation = binLoction;
	}

}
