/*
 * Persistent asset record keyed by bib ID, holding a bib's template, replacement price and
 * currency, textbook adoption and catalog details, and an optional link to a parent bib for
 * supplements. New records come from create or createForConversion, which assign the root asset
 * template before passing the object to EJBHelper.create. Lifecycle callbacks keep currencyUnitID
 * in step with replacementPrice on insert and update. The transient templateIDModified flag is
 * raised by setTemplateID and cleared on load, update and removal; it tells preUpdate when to
 * re-derive the textbook flag and invalidate cached CopyAsset entries for the bib. The ic methods
 * use the instructional classification to answer consumable, never-barcode and digital questions,
 * returning false when the answer cannot be determined.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.CurrencyValue;
import com.lanvalix.fsc.common.DestinyLogger;
import com.lanvalix.fsc.commons.cache.CacheType;
import com.lanvalix.fsc.commons.cache.EntityCache;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ObjectHelper;
import com.lanvalix.fsc.destiny.util.PooledConnection;
import com.lanvalix.fsc.jbosshelper.ejb3.ConsortiumEntity;
import com.lanvalix.fsc.jbosshelper.ejb3.MergeTransients;

import java.io.Serializable;
import java.sql.Connection;
import java.util.Collection;
import java.util.HashMap;

import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.PostLoad;
import javax.persistence.PostRemove;
import javax.persistence.PrePersist;
import javax.persistence.PreUpdate;
import javax.persistence.Transient;

import org.hibernate.CallbackException;
import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;

/**
 * Backs findAllSupplementsForBibID: it matches every asset whose parentBibID equals the given bib,
 * so a bib's supplements are the assets that name it as parent.
 */
@NamedQueries(
    {
        @NamedQuery(
            name = "BibAsset.findAllSupplementsForBibID",
            query = "FROM BibAsset WHERE parentBibID = :parentBibID"
        )
    }
)
@Entity
@org.hibernate.annotations.Entity(
    dynamicUpdate = true
)
@Cache(
    usage = CacheConcurrencyStrategy.TRANSACTIONAL
)
@EntityCache(
    type = CacheType.LARGE
)
public class BibAsset extends ConsortiumEntity implements Serializable, MergeTransients<BibAsset>
{
    private static final long serialVersionUID = 1L;
    private static final DestinyLogger logger = new DestinyLogger("BibAsset", BibAsset.class);


    //
    // Instance variables
    //
    @Id
    private Long bibID;
    // Should be changed through setTemplateID, which also raises templateIDModified; assigning the
    // field directly skips the textbook and cache refresh in preUpdate.
    private Long templateID; // FK
    private Long replacementPrice;
    private Long currencyUnitID; // FK
    // Re-derived from the template in preUpdate whenever templateIDModified is set, so a value set
    // directly can be overwritten at the next update.
    private boolean textbookAsset;
    private Long parentBibID; // FK
    // New instances start at 0 rather than null.
    private Long supplementStatus = 0L;
    private Long budgetCategoryID; // FK
    private String textID;
    private String vendor;
    private Long vendorID; // FK
    private String courseID;
    private Integer adoptionState;
    private Integer adoptionDistrict;
    private Integer adoptionEnd;
    private String gradeFrom;
    private String gradeFromSortable;
    private String gradeTo;
    private String gradeToSortable;
    private String additionalInfo;
    private Long textbookInstructionalClassificationID; // FK
    private Long textbookSubjectID; // FK
    private String publisherCatalogNumber;
    private String vendorCatalogNumber;
    private String textbookNote;
    private Long stateProgramID; // FK
    private boolean restricted;
    private String binLocation;
    private boolean resourceContainer;
    // Not stored in the database; it lives only on the in-memory instance, which is why
    // mergeMyTransients copies it across merges.
    @Transient
    private boolean templateIDModified;


    //
    // Constructors
    //

    /**
     * Lookup a new value object for BibAsset.
     *
     * @return a new BibAssetVO
     */
    public static BibAssetVO getVO()
    {
        // Obtains a fresh value object from EJBHelper and casts it to BibAssetVO.
        return (BibAssetVO) EJBHelper.getVO(BibAssetVO.class);
    }


    /**
     * A factory method for getting a new BibAsset using the root asset template.
     * <p/>
     * This method should be used rather then calling <code>create()</code>
     * directly.
     *
     * @param bibID -
     * @return A new BibAsset for the given bibID
     * @throws BaseException if the root asset template cannot be found
     */
    public static final BibAsset create(Long bibID)
        throws BaseException
    {
        logger.logEnter("create");

        BibAsset ast = new BibAsset();

        try
        {
            // The root template is looked up before any field is set; if it cannot be found, the
            // FinderException is rethrown as a BaseException and no entity is created.
            AssetTemplate rootTemplate = AssetTemplate.findRootNode();
            ast.setBibID(bibID);
            // setTemplateID also raises templateIDModified; prePersist does not clear that flag,
            // only preUpdate, postLoad and postRemove do.
            ast.setTemplateID(rootTemplate.getAssetTemplateID());
        }
        catch (FinderException ex)
        {
            throw new BaseException("Failed to find root asset template.", ex);
        }

        logger.logExit("create");

        // Callers receive the object that EJBHelper.create returns.
        return EJBHelper.create(ast);
    }

    /**
     * Creates a BibAsset for conversion, taking the bibID and instructional
     * classification from the VO and using the root asset template.
     *
     * @param vo -
     * @return A new BibAsset initialized from VO
     * @throws BaseException if the root asset template cannot be found
     */
    public static final BibAsset createForConversion(BibAssetVO vo)
        throws BaseException
    {
        // Logs under the name "create", the same name that create(Long) uses.
        logger.logEnter("create");

        BibAsset ast = new BibAsset();

        try
        {
            AssetTemplate rootTemplate = AssetTemplate.findRootNode();
            ast.setBibID(vo.getBibID());
            // Only the bib ID and the instructional classification are taken from the VO; no other
            // VO field is applied here.
            ast.setTextbookInstructionalClassificationID(vo.getTextbookInstructionalClassificationID());
            ast.setTemplateID(rootTemplate.getAssetTemplateID());
        }
        catch (FinderException ex)
        {
            throw new BaseException("Failed to find root asset template.", ex);
        }

        logger.logExit("create");

        return EJBHelper.create(ast);
    }

    // Copies this instance's modified flag onto ba, the instance being merged into. The flag is
    // not persisted, so without this a template change made on this copy would not trigger
    // preUpdate's refresh on ba.
    @Override
    public void mergeMyTransients(BibAsset ba)
    {
        ba.setTemplateIDModified(isTemplateIDModified());
    }


    // The bib ID alone is the primary key.
    public Serializable getPK()
    {
        return getBibID();
    }


    //
    // Accessor methods for persistent fields
    //

    /**
     * A unique asset identifier
     *
     * @return The bibID value
     */
    public Long getBibID()
    {
        return bibID;
    }

    /**
     * Set the identifier of this asset
     *
     * @param bibID The new bibID value
     */
    public void setBibID(Long bibID)
    {
        this.bibID = bibID;
    }

    /**
     * Get the custom replacement price for this item.
     *
     * @return The replacementPrice value
     */
    public Long getReplacementPrice()
    {
        return replacementPrice;
    }

    /**
     * Set the replacement price for the item.
     *
     * @param replacementPrice The new replacementPrice value
     */
    public void setReplacementPrice(Long replacementPrice)
    {
        this.replacementPrice = replacementPrice;
    }

    /**
     * The asset template used by this asset
     *
     * @return The templateID value
     */
    public Long getTemplateID()
    {
        return templateID;
    }

    /**
     * Sets the asset template and marks it as modified
     *
     * @param templateID The new templateID value
     */
    public void setTemplateID(Long templateID)
    {
        this.templateID = templateID;
        // Raised even when the new ID equals the old one, so any call to this setter makes the
        // next update re-derive textbookAsset and invalidate the copy caches.
        templateIDModified = true;
    }

    // The @Id sits on a field, so loading fills fields directly; clearing the flag here makes a
    // freshly loaded entity start with no pending template change.
    @PostLoad
    private void postLoad()
        throws EJBException
    {
        logger.logEnter("BibAsetBean.postLoad");

        templateIDModified = false;
    }

    // Before insert, keeps currency in step with price. A price without a currency gets the
    // default region currency unit, and a currency without a price is cleared. For example, price
    // 1500 with a null unit gets the default unit, while a null price with unit 3 ends with a null
    // unit. A failed default lookup is rethrown as a CallbackException.
    @PrePersist
    private void prePersist()
    {
        //
        // synch currency unit id
        //

        if (getReplacementPrice() != null &&
            getCurrencyUnitID() == null)
        {
            try
            {
                this.setCurrencyUnitID(CurrencyUnitSpecs.defaultRegionFormatCurrencyUnitID());
            }
            catch (BaseException ex)
            {
                throw new CallbackException("Error finding currency unit id ");
            }
        }
        else if (getReplacementPrice() == null &&
            getCurrencyUnitID() != null)
        {
            this.setCurrencyUnitID(null);
        }
    }

    // Applies the same currency sync as prePersist, then handles a pending template change.
    @PreUpdate
    private void preUpdate()
    {
        Connection conn = null;

        logger.logEnter("BibAsetBean.preUpdate");

        //  synch currency unit id
        if (getReplacementPrice() != null &&
            getCurrencyUnitID() == null)
        {
            try
            {
                this.setCurrencyUnitID(CurrencyUnitSpecs.defaultRegionFormatCurrencyUnitID());
            }
            catch (BaseException ex)
            {
                throw new CallbackException("Error finding currency unit id ");
            }
        }
        else if (getReplacementPrice() == null &&
           getCurrencyUnitID() != null)
        {
            this.setCurrencyUnitID(null);
        }

        // True only when setTemplateID ran since the last load, update or removal, or when a merge
        // copied the flag in; otherwise no template work happens on this update.
        if (templateIDModified)
        {
            //
            // The template decides the textbook flag; cached copies of this bib are invalidated.
            //

            setTextbookAsset(BibMasterSpecs.isTemplateForTextbooks(templateID));

            try
            {
                // A pooled connection is opened only for the invalidation and is closed in
                // finally, whether or not invalidation succeeds.
                conn = new PooledConnection();

                // The query returns the IDs of the copies that belong to this bib, and EJBHelper
                // invalidates the CopyAsset cache entries for those IDs.
                EJBHelper.invalidateEntityCache(conn, CopyAsset.class, "SELECT copyID FROM Copy WHERE bibID = " + getBibID());
            }
            catch (BaseException ex)
            {
                // The cause is kept on the CallbackException, which propagates out of the update
                // callback.
                throw new CallbackException("Failed to invalidate cache on copy as a result of template id changing.", ex);
            }
            finally
            {
                DbUtil.closeNoThrow(conn);

                // Cleared in finally, so even after a failed invalidation the next update does not
                // retry unless setTemplateID is called again.
                templateIDModified = false;
            }
        }
        logger.logExit("BibAset.preUpdate");
    }

    // Clears the flag so a removed instance carries no pending template change.
    @PostRemove
    private void postRemove()
    {
        logger.logEnter("BibAset.postRemove");

        templateIDModified = false;

        logger.logExit("BibAset.postRemove");
    }

    /**
     * Get related BibMaster
     *
     * @throws javax.ejb.FinderException -
     * @return BibMaster related to this asset
     */
    public BibMaster getBibMaster()
        throws FinderException
    {
        // BibMaster is looked up by this asset's own bib ID, so the two records share a key; a
        // FinderException is thrown when no BibMaster exists.
        return BibMaster.findByPrimaryKey(this.getBibID());
    }


    //
    // Finders
    //

    public final static BibAsset findByPrimaryKey(Long bibID)
        throws FinderException
    {
        return (BibAsset) EJBHelper.findByPK(BibAsset.class, bibID);
    }

    // Binds bibID to the named query's parentBibID parameter and returns the assets whose parent
    // is that bib.
    public static final Collection<BibAsset> findAllSupplementsForBibID(Long bibID)
    {
        // Capacity 1 because the query takes a single parameter.
        HashMap<String, Object> vals = new HashMap<String, Object>(1);
        vals.put("parentBibID", bibID);

        return EJBHelper.findAll("BibAsset.findAllSupplementsForBibID", vals);
    }


    //
    // Custom methods
    //

    public boolean icIsConsumable()
    {
        // True only when a classification ID is set and the loaded classification has type 1. A
        // null ID, a failed lookup or any other exception yields false; exceptions are logged
        // first.
        boolean consumable = false;
        if (this.textbookInstructionalClassificationID != null)
        {
            try
            {
                TextbookInstructionalClassification ic = TextbookInstructionalClassification
                    .findByPrimaryKey(this.textbookInstructionalClassificationID);
                // classification type 1 is consumable
                consumable =
                    ic.getClassificationType() == 1;

            }
            catch (Exception ex)
            {
                logger.error("Failed to determine consumable status", ex);
            }
        }
        return consumable;
    }

    // Same lookup as icIsConsumable, but true for type 2. Because both methods test one type
    // value, a classification is never both consumable and never-barcode.
    public boolean icIsNeverBarcode()
    {
        boolean neverBarcode = false;
        if (this.textbookInstructionalClassificationID != null)
        {
            try
            {
                TextbookInstructionalClassification ic = TextbookInstructionalClassification
                    .findByPrimaryKey(this.textbookInstructionalClassificationID);
                // classification type 2 is never barcode
                neverBarcode =
                    ic.getClassificationType() == 2;

            }
            catch (Exception ex)
            {
                logger.error("Failed to determine never barcode status", ex);
            }
        }
        return neverBarcode;
    }


    // Does not load the classification; it compares the ID with two classification IDs from
    // TextbookInstructionalClassificationSpecs. If the first lookup throws, the result is false;
    // if only the second throws, the result is the first comparison. Either way the exception is
    // logged.
    public boolean icIsDigital()
    {
        boolean digital = false;
        if (this.textbookInstructionalClassificationID != null)
        {
            try
            {
                digital = ObjectHelper.equals(TextbookInstructionalClassificationSpecs.getDigitalMaterialTextbookInstructionalClassificationID(), this.textbookInstructionalClassificationID);
                digital = digital || ObjectHelper.equals(TextbookInstructionalClassificationSpecs.getDigitalMaterialAutoCircInstructionalClassificationID(), this.textbookInstructionalClassificationID);
            }
            catch (Exception ex)
            {
                logger.error("Failed to determine digital status", ex);
            }
        }
        return digital;
    }


    // Package-private; mergeMyTransients uses this and setTemplateIDModified to carry the flag
    // between instances.
    boolean isTemplateIDModified()
    {
        return templateIDModified;
    }

    void setTemplateIDModified(boolean templateIDModified)
    {
        this.templateIDModified = templateIDModified;
    }

    public Long getCurrencyUnitID()
    {
        return currencyUnitID;
    }

    public void setCurrencyUnitID(Long currencyUnitID)
    {
        this.currencyUnitID = currencyUnitID;
    }

    // Splits the value into the amount, stored as replacementPrice, and a currency unit ID
    // resolved by CurrencyUnitSpecs. The price is set before the unit lookup, so if that lookup
    // throws, the price has already changed while the unit has not.
    public void setCurrencyValue(CurrencyValue value)
        throws BaseException
    {
        setReplacementPrice(value.getAmount());
        setCurrencyUnitID(
            CurrencyUnitSpecs.getCurrencyUnitIDForCurrencyValue(value));
    }

    // Rebuilds a CurrencyValue from the stored price and unit ID through CurrencyUnitSpecs.
    public CurrencyValue getCurrencyValue()
        throws BaseException
    {
        return CurrencyUnitSpecs.makeCurrencyValue(
            getReplacementPrice(),
            getCurrencyUnitID()
        );
    }

    public boolean isTextbookAsset() {
        return textbookAsset;
    }

    // Whenever templateIDModified is set, preUpdate overwrites this value with one derived from
    // the template.
    public void setTextbookAsset(boolean textbookAsset) {
        this.textbookAsset = textbookAsset;
    }

    public Long getParentBibID() {
        return parentBibID;
    }

    // A non-null parent makes this asset one of the results of findAllSupplementsForBibID for that
    // parent.
    public void setParentBibID(Long parentBibID) {
        this.parentBibID = parentBibID;
    }

    public Long getSupplementStatus() {
        return supplementStatus;
    }

    public void setSupplementStatus(Long supplementStatus) {
        this.supplementStatus = supplementStatus;
    }

    public Long getBudgetCategoryID() {
        return budgetCategoryID;
    }

    public void setBudgetCategoryID(Long budgetCategoryID) {
        this.budgetCategoryID = budgetCategoryID;
    }

    public String getTextID() {
        return textID;
    }

    public void setTextID(String textID) {
        this.textID = textID;
    }

    public String getVendor() {
        return vendor;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public Long getVendorID() {
        return vendorID;
    }

    public void setVendorID(Long vendorID) {
        this.vendorID = vendorID;
    }

    public String getCourseID() {
        return courseID;
    }

    public void setCourseID(String courseID) {
        this.courseID = courseID;
    }

    public Integer getAdoptionState() {
        return adoptionState;
    }

    public void setAdoptionState(Integer adoptionState) {
        this.adoptionState = adoptionState;
    }

    public Integer getAdoptionDistrict() {
        return adoptionDistrict;
    }

    public void setAdoptionDistrict(Integer adoptionDistrict) {
        this.adoptionDistrict = adoptionDistrict;
    }

    public Integer getAdoptionEnd() {
        return adoptionEnd;
    }

    public void setAdoptionEnd(Integer adoptionEnd) {
        this.adoptionEnd = adoptionEnd;
    }

    public String getGradeFrom() {
        return gradeFrom;
    }

    public void setGradeFrom(String gradeFrom) {
        this.gradeFrom = gradeFrom;
    }

    public String getGradeFromSortable() {
        return gradeFromSortable;
    }

    public void setGradeFromSortable(String gradeFromSortable) {
        this.gradeFromSortable = gradeFromSortable;
    }

    public String getGradeTo() {
        return gradeTo;
    }

    public void setGradeTo(String gradeTo) {
        this.gradeTo = gradeTo;
    }

    public String getGradeToSortable() {
        return gradeToSortable;
    }

    public void setGradeToSortable(String gradeToSortable) {
        this.gradeToSortable = gradeToSortable;
    }

    public String getAdditionalInfo() {
        return additionalInfo;
    }

    public void setAdditionalInfo(String additionalInfo) {
        this.additionalInfo = additionalInfo;
    }

    public Long getTextbookInstructionalClassificationID() {
        return textbookInstructionalClassificationID;
    }

    public void setTextbookInstructionalClassificationID(Long textbookInstructionalClassificationID) {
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

    public void setTextbookNote(String textbookNote) {
        this.textbookNote = textbookNote;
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

    public String getBinLocation() {
        return binLocation;
    }

    public void setBinLocation(String binLocation) {
        this.binLocation = binLocation;
    }

    public boolean isResourceContainer() {
        return resourceContainer;
    }

    public void setResourceContainer(boolean resourceContainer) {
        this.resourceContainer = resourceContainer;
    }
}
