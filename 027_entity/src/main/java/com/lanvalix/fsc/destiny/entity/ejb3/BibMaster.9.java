package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.CurrencyValue;
import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.DestinyLogger;
import com.lanvalix.fsc.common.LocaleHelper;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.common.consortium.DistrictContext;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.commons.cache.CacheType;
import com.lanvalix.fsc.commons.cache.EntityCache;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.FieldInvalidException;
import com.lanvalix.fsc.destiny.util.ObjectHelper;
import com.lanvalix.fsc.destiny.util.PooledConnection;
import com.lanvalix.fsc.destiny.util.marc.BibMarc;
import com.lanvalix.fsc.destiny.util.marc.BibSubfieldTag856;
import com.lanvalix.fsc.destiny.util.marc.Tag;
import com.lanvalix.fsc.destiny.util.marc.TextbookMarc;
import com.lanvalix.fsc.destiny.util.xml.AssetTemplateHierarchyBase;
import com.lanvalix.fsc.destiny.util.xml.AssetXML;
import com.lanvalix.fsc.destiny.util.xml.BibAssetXML;
import com.lanvalix.fsc.destiny.util.xml.XMLData;
import com.lanvalix.fsc.jbosshelper.ejb3.ConsortiumEntity;
import com.lanvalix.fsc.jbosshelper.ejb3.DirtyOverridable;
import com.lanvalix.fsc.jbosshelper.ejb3.MergeTransients;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.ParseException;
import java.util.Collection;
import java.util.Iterator;
import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.NoSuchEntityException;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Transient;
import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;
import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;

/**
 * dynamicUpdate makes Hibernate write only changed columns. Cached instances use transactional
 * concurrency, and IDs come from the sBibID sequence.
 */
@Entity
@org.hibernate.annotations.Entity(dynamicUpdate = true)
@Cache(usage = CacheConcurrencyStrategy.TRANSACTIONAL)
@EntityCache(type = CacheType.LARGE)
@GenericGenerator(name = "HibernateSequenceCache", strategy = "com.lanvalix.fsc.destiny.util.HibernateSequenceCache", parameters = @Parameter(name="seqName", value="sBibID"))
@NamedQueries({
    // This query selects from BibTextbook even though it is registered under the BibMaster name.
    @NamedQuery(name = "BibMaster.findByStateBibID", query = "FROM BibTextbook WHERE stateBibID = :stateBibID"),
    @NamedQuery(name = "BibMaster.findBySortableTitleAndMaterial", query = " FROM BibMaster  WHERE collectionType = :collectionType AND titleSortKey = :titleSortKey AND bibType = :bibType"),
    @NamedQuery(name = "BibMaster.findAll", query = " FROM BibMaster"),
    @NamedQuery(name = "BibMaster.findWPEItemsPriorToUpdatedTime", query = " FROM BibMaster WHERE collectionType = :collectionType  AND dateUpdated < :dateUpdated")
})
public class BibMaster extends ConsortiumEntity implements MergeTransients<BibMaster>, DirtyOverridable {

    private static DestinyLogger logger = new DestinyLogger("bibmaster", BibMaster.class);

    private static String SERIALIZED_BIB_MARC_EMPTY;
    private static String SERIALIZED_TEXTBOOK_MARC_EMPTY;

    @Id
    @GeneratedValue(generator = "HibernateSequenceCache")
    public Long bibID;

    // xmlData is not persisted. retrieveXmlData fills it from the marcData column with plain SQL.
    @Transient
    XMLData xmlData;

    public String publisher;

    // Copies values from the asset XML into the BibAsset row. A missing field or an empty value
    // clears the column to null.
    private void populateBibAssetFieldsForResources(BibAssetXML bibAssetXML) throws BaseException {

        BibAsset ba = getBibAsset();

        try {
            if (!StringHelper.isEmpty(bibAssetXML.getDataValue(new Long(51L)))) {
                ba.setBinLocation(bibAssetXML.getDataValue(new Long(51L)));
            } else {
                ba.setBinLocation(null);
            }
        } catch (AssetXML.FieldNotFoundException ex) {
            ba.setBinLocation(null);
        }

        try {
            if(!StringHelper.isEmpty(bibAssetXML.getDataValue(new Long(34L)))) {
                // A non-numeric value here throws NumberFormatException, which this method does
                // not catch.
                ba.setTextbookInstructionalClassificationID(new Long(bibAssetXML.getDataValue(new Long(34L))));
            }
            else {
                ba.setTextbookInstructionalClassificationID(null);
            }
        } catch (AssetXML.FieldNotFoundException ex) {
            ba.setTextbookInstructionalClassificationID(null);
        }

        CurrencyValue repPrice = retrieveReplacementPriceFromXML(bibAssetXML);
        if (repPrice != null && repPrice.getAmount() != null) {
            ba.setReplacementPrice(repPrice.getAmount());
            // If the currency code has no CurrencyUnit, BaseException is thrown before
            // EJBHelper.update, so no BibAsset change from this method is saved.
            try {
                CurrencyUnit cu = CurrencyUnit.findByCharacterCode(repPrice.getCharacterCode());
                ba.setCurrencyUnitID(cu.getCurrencyUnitID());
            } catch (javax.ejb.FinderException ex) {
                throw new BaseException("Could not find currencyUnit for code: \"" + repPrice.getCharacterCode() + "\"");
            }
        } else {
            ba.setCurrencyUnitID(null);
            ba.setReplacementPrice(null);
        }
        EJBHelper.update(ba);
    }

    // Unlike the resources variant, this method does not catch FieldNotFoundException. If the
    // template lacks any one of these fields, the method stops before EJBHelper.update and nothing
    // is written.
    private void populateBibAssetFieldsForTextbook(BibAssetXML bibAssetXML)
            throws BaseException, AssetXML.FieldNotFoundException {

        BibAsset ba = getBibAsset();

        if (!StringHelper.isEmpty(bibAssetXML.getDataValue(new Long(41L)))) {
            try {
                // An unknown vendor ID only logs a warning and clears both vendor columns, so the
                // save still goes ahead.
                Vendor v = Vendor.findByPrimaryKey(new Long(bibAssetXML.getDataValue(new Long(41L))));
                ba.setVendorID(v.getVendorID());
                ba.setVendor(v.getName());
            } catch (javax.ejb.FinderException ex) {
                logger.warn("Vendor not found -- set to null: " + bibAssetXML.getDataValue(new Long(41L)));
                ba.setVendorID(null);
                ba.setVendor(null);
            }
        } else {
            ba.setVendorID(null);
            ba.setVendor(null);
        }

        if (!StringHelper.isEmpty(bibAssetXML.getDataValue(new Long(28L)))) {
            ba.setTextbookSubjectID(new Long(bibAssetXML.getDataValue(new Long(28L))));
        } else {
            ba.setTextbookSubjectID(null);
        }

        if (!StringHelper.isEmpty(bibAssetXML.getDataValue(new Long(36L)))) {
            ba.setBudgetCategoryID(new Long(bibAssetXML.getDataValue(new Long(36L))));
        } else {
            ba.setBudgetCategoryID(null);
        }

        if (!StringHelper.isEmpty(bibAssetXML.getDataValue(new Long(46L)))) {
            ba.setAdoptionEnd(new Integer((String) bibAssetXML.getDataValue(new Long(46L))));
        } else {
            ba.setAdoptionEnd(null);
        }
        if (!StringHelper.isEmpty(bibAssetXML.getDataValue(new Long(45L)))) {
            ba.setAdoptionDistrict(new Integer((String) bibAssetXML.getDataValue(new Long(45L))));
        } else {
            ba.setAdoptionDistrict(null);
        }
        if (!StringHelper.isEmpty(bibAssetXML.getDataValue(new Long(47L)))) {
            ba.setAdoptionState(new Integer((String) bibAssetXML.getDataValue(new Long(47L))));
        } else {
            ba.setAdoptionState(null);
        }

        if (!StringHelper.isEmpty(bibAssetXML.getDataValue(new Long(48L)))) {
            ba.setGradeFrom((String) bibAssetXML.getDataValue(new Long(48L)));
            // The raw grade and its sortable form are always set or cleared together.
            ba.setGradeFromSortable(BibMasterSpecs.makeSortableGradeLevel((String) bibAssetXML.getDataValue(new Long(48L))));
        } else {
            ba.setGradeFrom(null);
            ba.setGradeFromSortable(null);
        }

        if (!StringHelper.isEmpty(bibAssetXML.getDataValue(new Long(49L)))) {
            ba.setGradeTo((String) bibAssetXML.getDataValue(new Long(49L)));
            ba.setGradeToSortable(BibMasterSpecs.makeSortableGradeLevel((String) bibAssetXML.getDataValue(new Long(49L))));
        } else {
            ba.setGradeTo(null);
            ba.setGradeToSortable(null);
        }

        if (!StringHelper.isEmpty(bibAssetXML.getDataValue(new Long(38L)))) {
            ba.setAdditionalInfo((String) bibAssetXML.getDataValue(new Long(38L)));
        } else {
            ba.setAdditionalInfo(null);
        }

        if (!StringHelper.isEmpty(bibAssetXML.getDataValue(new Long(37L)))) {
            ba.setCourseID((String) bibAssetXML.getDataValue(new Long(37L)));
        } else {
            ba.setCourseID(null);
        }

        if (!StringHelper.isEmpty(bibAssetXML.getDataValue(new Long(44L)))) {
            String textID = (String) bibAssetXML.getDataValue(new Long(44L));
            // The text ID is capped at 30 characters. Notes and catalog numbers below are capped
            // at 1000.
            textID = StringHelper.leftMost(textID, 30);
            ba.setTextID(textID);
        } else {
            ba.setTextID(null);
        }

        if (!StringHelper.isEmpty(bibAssetXML.getDataValue(new Long(43L)))) {
            ba.setTextbookNote(StringHelper.truncate((String) (bibAssetXML.getDataValue(new Long(43L))), 1000, false));
        } else {
            ba.setTextbookNote(null);
        }

        if (!StringHelper.isEmpty(bibAssetXML.getDataValue(new Long(40L)))) {
            ba.setPublisherCatalogNumber(StringHelper.truncate((String) (bibAssetXML.getDataValue(new Long(40L))), 1000, false));
        } else {
            ba.setPublisherCatalogNumber(null);
        }

        if (!StringHelper.isEmpty(bibAssetXML.getDataValue(new Long(42L)))) {
            ba.setVendorCatalogNumber(StringHelper.truncate((String) (bibAssetXML.getDataValue(new Long(42L))), 1000, false));
        } else {
            ba.setVendorCatalogNumber(null);
        }

        EJBHelper.update(ba);
    }

    // Returns null when the template has no "Replacement Price" field, the item is absent, the
    // text is blank, or the text fails to parse in the user's locale. The caller then clears both
    // price and currency.
    private CurrencyValue retrieveReplacementPriceFromXML(BibAssetXML xml) {
        CurrencyValue result = null;
        Long repPriceID = xml.lookupFieldID("Replacement Price");
        if (repPriceID != null) {
            AssetXML.FieldItem fld = xml.getFieldItem(repPriceID);
            if (fld != null) {
                LocaleHelper lh = UserContext.getMyContextLocaleHelper();
                if (!StringHelper.isEmptyOrWhitespace(fld.getData())) {
                    try {
                        result = lh.parseCurrency(fld.getData(), 2);
                    } catch (ParseException ex) {
                        // ignore fields that are not valid number
                    }
                }
            }
        }
        return result;

    }

    // Loads marcData once into the transient xmlData, then returns a separate object built from
    // its serialized text. Changes a caller makes to the result do not alter the cached data.
    public XMLData retrieveXmlData() throws BaseException {
        XMLData result = null;
        if (getXmlData() == null) {
            PreparedStatement statement = null;
            Connection connection = null;
            ResultSet resultSet = null;
            String serializedMarc = null;
            try {
                connection = new PooledConnection();
                // NOLOCK is a SQL Server table hint: the read takes no shared locks, so it can
                // return marcData that another transaction has not yet committed.
                statement = connection.prepareStatement("SELECT marcData FROM BibMaster WITH (NOLOCK) WHERE bibID = ?");
                statement.setLong(1, bibID);
                resultSet = statement.executeQuery();
                if (!resultSet.next()) {
                    throw new NoSuchEntityException("Row does not exist (bibID: " + bibID + ")");
                }
                // get marc data
                serializedMarc = DbUtilCommon.getNTextFromResultSet(resultSet, "MarcData");
                // re-create BibMarc object
                switch (getCollectionType()) {
                    // Collection type 1 is parsed as TextbookMarc. An empty column is replaced by
                    // SERIALIZED_TEXTBOOK_MARC_EMPTY first.
                    case 1:
                        if (StringHelper.isEmpty(serializedMarc)) {
                            serializedMarc = SERIALIZED_TEXTBOOK_MARC_EMPTY;
                        }
                        setXmlData(new TextbookMarc(serializedMarc));
                        break;

                    // Type 4 has no empty-data fallback. The stored text is paired with the asset
                    // template as it is.
                    case 4:
                        // retrieve asset template
                        AssetTemplateHierarchyBase template = getAssetTemplate();
                        // re-create the BibAssetXML
                        setXmlData(new BibAssetXML(template, serializedMarc));
                        break;

                    default:
                        if (StringHelper.isEmpty(serializedMarc)) {
                            serializedMarc = SERIALIZED_BIB_MARC_EMPTY;
                        }
                        setXmlData(new BibMarc(serializedMarc));
                        break;
                }
            } catch (BaseException ex) {
                // BaseException from template lookup is rethrown as is. Any other checked failure
                // is wrapped in EJBException together with the bibID.
                throw ex;
            } catch (EJBException ejbex) {
                // NoSuchEntityException is an EJBException, so a missing row reaches the caller
                // unchanged instead of being wrapped by the generic handler below.
                throw ejbex;
            } catch (Exception e) {
                throw new EJBException("Error executing SQL SELECT MARCDATA FROM BIBMASTER WHERE BIBID = ? (bibID: " + bibID + ")", e);
            } finally {
                DbUtilCommon.closeNoThrow(resultSet, statement, connection);
            }
        }

        // Every type except 4 holds a BibMarc, and the casts below rely on that.
        if (this.getCollectionType() != 4) {
            // This adds fixed tag 1, holding bibID, to the cached xmlData itself. The change
            // therefore stays for later calls, unlike the edits made on the copies below.
            if (((BibMarc) this.getXmlData()).getAllTags(1).size() == 0) {
                ((BibMarc) this.getXmlData()).addTag(((BibMarc) this.getXmlData()).createFixedTag(1, this.getBibID().toString()));
            }

            if (this.getCollectionType() == 1) {
                // Each lookup below has its own try block. A failed lookup only logs, leaves its
                // field unset, and lets the rest run.
                result = new TextbookMarc(this.xmlData.toString());
                //get the vendor name and populate the TextbookMarc object.
                try {
                    // A null vendor becomes an empty string.
                    String vendor = this.getBibTextbook().getVendor();
                    if (vendor != null) {
                        ((TextbookMarc) result).setVendorName(vendor);
                    } else {
                        ((TextbookMarc) result).setVendorName("");
                    }
                } catch (Exception ex) {
                    logger.error("Failed to get vendor for " + this.bibID, ex);
                }

                //get the budget category and populate the TextbookMarc object.
                try {
                    Long budgetCategoryID = this.getBibTextbook().getBudgetCategoryID();
                    if (budgetCategoryID != null) {
                        ((TextbookMarc) result).setBudgetCategoryDescription(
                                TextbookBudgetCategory.findByPrimaryKey(budgetCategoryID).getNameSortKey());
                    }
                } catch (Exception ex) {
                    logger.error("Failed to get Budget Category Description for bibID:" + bibID, ex);
                }

                //If we are running with state repository, get the program and populate the TextbookMarc object
                //with the program name and the publisher name joined.

                UserContext userContext = UserContext.getMyThreadUserContext();
                // The caller's district context is captured before any switch so the finally block
                // can restore it. Without that restore, this thread would keep running in the
                // state repository context.
                DistrictContext myContext = userContext.getDistrictContext();
                if (ContextManager.isRunningWithStateRepository()) {
                    try {
                        //Switch to the state repository context while looking up the state program
                        if (!myContext.isStateRepository()) {
                            userContext.setDistrictContext(ContextManager.getCurrentStateRepositoryContext());
                        }
                        Long stateProgramID = getBibTextbook().getStateProgramID();
                        if (stateProgramID != null) {
                            StateProgram sp = StateProgram.findByPrimaryKey(stateProgramID);
                            String publisher = Publisher.findByPrimaryKey(sp.getPublisherID()).getName();
                            String program = sp.getName();
                            ((TextbookMarc) result).setStateProgram(program + " - " + publisher);
                        }
                    } catch (Exception ex) {
                        logger.error("Failed to get State Program Description for bibID:" + bibID, ex);
                    } finally {
                        userContext.setDistrictContext(myContext);
                    }
                }

                //get the Textbook Instructional Classification and populate the TextbookMarc object.
                try {
                    Long classificationID = this.getBibTextbook().getTextbookInstructionalClassificationID();
                    if (classificationID != null) {
                        ((TextbookMarc) result).setInstructionalClassificationDescription(
                                TextbookInstructionalClassification.findByPrimaryKey(classificationID).getName());
                    }
                } catch (Exception ex) {
                    logger.error("Failed to get Textbook Instructional Classification Description for bibID:" + bibID, ex);
                }

                //get the SUBJECT name and populate the TextbookMarc object
                 try {
                    Long subjectID = this.getBibTextbook().getTextbookSubjectID();
                    if (subjectID != null) {
                        ((TextbookMarc) result).setSubjectDescription(
                                TextbookSubject.findByPrimaryKey(subjectID).getNameSortKey());
                    }
                } catch (Exception ex) {
                    logger.error("Failed to get Textbook Subject Description for bibID:" + bibID, ex);
                }
                // With no publisher, the textbook MARC gets an empty publisher name.
                if (publisher != null) {
                    // get the publisher
                    ((TextbookMarc) result).setPublisherName(this.getPublisher());
                } else // textbook MARc will return empty publisher
                {
                    ((TextbookMarc) result).setPublisherName("");
                }
            }

            // For textbooks, tempData is the same object as result, so the vendor, subject and
            // program values set above are kept. Other types get a fresh BibMarc parsed from the
            // cached data, so the 856 edits never reach the cache.
            BibMarc tempData = (this.getCollectionType() == 1) ? (BibMarc) result
                    : new BibMarc(this.getXmlData().toString());

            Collection drCol = DigitalResource.findByBibID_NoForceWrite(this.getBibID());
            if (drCol.size() > 0) {
                Iterator itr = drCol.iterator();
                while (itr.hasNext()) {
                    DigitalResource dr = (DigitalResource) itr.next();
                    Tag drTag = tempData.getTagByID((int) dr.getTagID());

                    // Only tags numbered 856 are updated, and the cast relies on them being
                    // BibSubfieldTag856 instances. A resource whose tag ID is not in the record is
                    // skipped.
                    if (drTag != null && drTag.getTagNumber() == 856) {
                        BibSubfieldTag856 tag856 = (BibSubfieldTag856) drTag;
                        tag856.setDigitalResource(dr.isIsFileResource());
                        tag856.setUserID(dr.getUserID());
                        tag856.setFileName(dr.getFileName());
                        tempData.updateTag(drTag.getTagID(), tag856);
                    }
                }
            }
            
            result = tempData;
        } else {
            // Type 4 works on a copy. BibAsset values are written back into it, and textbook
            // fields are added only when the template is a textbook template.
            BibAssetXML bibAssetXML = (BibAssetXML) this.getXmlData();
            result = new BibAssetXML(bibAssetXML.getAssetTemplateHierarchy(), bibAssetXML.toString());
            result = populateBibAssetXMLForResources((BibAssetXML) result);
            if (BibMasterSpecs.isTemplateForTextbooks(bibAssetXML.getAssetTemplateHierarchy().getTemplateID())) {
                result = populateBibAssetXMLForTextbook((BibAssetXML) result);
            }
        }
        return result;
    }

    // Fills the XML from the BibAsset row, the reverse of populateBibAssetFieldsForResources. A
    // field that is missing or rejects the value is skipped, so templates without it still load.
    private BibAssetXML populateBibAssetXMLForResources(BibAssetXML data) throws BaseException {

        BibAsset ba = getBibAsset();

        try {
            data.setDataValue(new Long(34L),
                    ObjectHelper.makeStringFromObject(ba.getTextbookInstructionalClassificationID()), false);
        } catch (AssetXML.FieldNotFoundException ex) {
            // field not in the template: skip
        } catch (FieldInvalidException ex) {
            // value rejected by the field: skip
        }

        return data;
    }

    // Field 39 comes from getTextbookPublisherID() on this entity. The other fields come from the
    // BibAsset row.
    private BibAssetXML populateBibAssetXMLForTextbook(BibAssetXML data) throws BaseException {

        BibAsset ba = getBibAsset();

        try {
            data.setDataValue(new Long(28L),
                    ObjectHelper.makeStringFromObject(ba.getTextbookSubjectID()), false);
        } catch (AssetXML.FieldNotFoundException ex) {
            // field not in the template: skip
        } catch (FieldInvalidException ex) {
            // value rejected by the field: skip
        }

        try {
            data.setDataValue(new Long(41L),
                    ObjectHelper.makeStringFromObject(ba.getVendorID()), false);
        } catch (AssetXML.FieldNotFoundException ex) {
            // field not in the template: skip
        } catch (FieldInvalidException ex) {
            // value rejected by the field: skip
        }

        try {
            data.setDataValue(new Long(39L),
                    ObjectHelper.makeStringFromObject(getTextbookPublisherID()), false);
        } catch (AssetXML.FieldNotFoundException ex) {
            // field not in the template: skip
        } catch (FieldInvalidException ex) {
            // value rejected by the field: skip
        }

        try {
            data.setDataValue(new Long(36L),
                    ObjectHelper.makeStringFromObject(ba.getBudgetCategoryID()), false);
        } catch (AssetXML.FieldNotFoundException ex) {
            // field not in the template: skip
        } catch (FieldInvalidException ex) {
            // value rejected by the field: skip
        }

        return data;
    }
}
