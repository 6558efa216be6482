package com.lanvalix.fsc.destiny.entity.ejb3;
import com.lanvalix.fsc.common.DestinyLogger;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.StringStringLookup;
import com.lanvalix.fsc.commons.cache.CacheType;
import com.lanvalix.fsc.commons.cache.EntityCache;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBFactory;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ObjectHelper;
import com.lanvalix.fsc.destiny.util.marc.BibMarc;
import com.lanvalix.fsc.destiny.util.marc.MarcHelper;
import com.lanvalix.fsc.destiny.util.marc.TextbookMarc;
import com.lanvalix.fsc.destiny.util.xml.AssetXML;
import com.lanvalix.fsc.destiny.util.xml.BibAssetXML;
import com.lanvalix.fsc.destiny.util.xml.ResourceManagerHelper;
import com.lanvalix.fsc.destiny.util.xml.ResourceManagerTextbookContainer;
import com.lanvalix.fsc.destiny.util.xml.XMLData;
import com.lanvalix.fsc.jbosshelper.ejb3.ConsortiumEntity;
import com.lanvalix.fsc.jbosshelper.ejb3.DirtyOverridable;
import com.lanvalix.fsc.jbosshelper.ejb3.MergeTransients;
import java.sql.Timestamp;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Transient;
import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;
import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;

/**
 * This is the bibliographic master record. Its primary key is the bibID.
 */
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
@GenericGenerator(
                  name = "HibernateSequenceCache",
                  strategy = "com.lanvalix.fsc.destiny.util.HibernateSequenceCache",
                  parameters =
                  @Parameter(
                             name = "seqName",
                             value = "sBibID"
                  )
)
@NamedQueries(
{
    @NamedQuery(
                name = "BibMaster.findByStateBibID",
                query = "FROM BibTextbook WHERE stateBibID = :stateBibID"
    ),
    @NamedQuery(
                name = "BibMaster.findBySortableTitleAndMaterial",
                query = " FROM BibMaster "
                        + " WHERE collectionType = :collectionType "
                        + " AND titleSortKey = :titleSortKey AND bibType = :bibType"
    ),
    @NamedQuery(
                name = "BibMaster.findAll",
                query = " FROM BibMaster"
    ),
    @NamedQuery(
                name = "BibMaster.findWPEItemsPriorToUpdatedTime",
                query = " FROM BibMaster WHERE collectionType = :collectionType "
                        + " AND dateUpdated < :dateUpdated"
    )
}
)
public class BibMaster
        extends ConsortiumEntity
        implements MergeTransients<BibMaster>, DirtyOverridable
{
    private static DestinyLogger logger = new DestinyLogger("bibmaster", BibMaster.class);

    /**
     * Detailed data in XML form: MARC data, or asset XML for assets.
     */
    @Transient
    XMLData xmlData;
    

    // For assets on a textbook template, this is set together with publisherSortKey and
    // textbookPublisherID, and all three are cleared when no publisher is found.
    public String publisher;

    public String publisherSortKey;

    /** @see BibLanguageSpecs */
    public String language;

    /**
     * Displayable standard number, e.g. an ISBN with an "ISBN: " prefix.
     */
    public String displayableStandardNumber;

    /**
     * isbn or issn value with a prefix indicating whether it is an isbn or
     * issn. Intended for display purposes only
     */
    public String displayableISBNOrISSN;

    /**
     * Electronic resource value, kept to at most 2048 characters.
     */
    public String electronicResource;

    /**
     * Displayable form of the electronic resource, kept to at most 50 characters.
     */
    public String electronicResourceDisplayable;

    /** This is the web path heading id for web path express items loaded into Destiny */
    public Long webPathHeadingID;

    // This may only be changed for collection types 1 and 4.
    public Long textbookPublisherID;

    // Types 0 and 2 have a BibLibrary row, 1 a BibTextbook row, 3 is web path express and 4 has a
    // BibAsset row.
    public int collectionType;

    public String imageCaption;

    public String imageFilename;

    public boolean lanvalixEBook;

    private boolean modifiedBySync;

    // Companion rows are cached per instance. They are not reloaded when the collection type
    // changes.
    @Transient
    private BibLibrary bibLibrary;

    @Transient
    private BibTextbook bibTextbook;

    @Transient
    private BibAsset bibAsset;

    // These flags are transient, so they are not stored with the row.
    @Transient
    private boolean skipUpdateTimestamp;

    @Transient
    private boolean importRecord;

    @Transient
    private boolean marcModified;

    @Transient
    private boolean lanvalixEBookModified;

    @Transient
    private boolean resoldModified;

    @Transient
    private boolean textbookPublisherIDModified;

    private void setPublisher(String newPublisher)
    {
        publisher = newPublisher;
    }


    public String getPublisherSortKey()
    {
        return publisherSortKey;
    }   /* getPublisherSortKey() */

    private void setPublisherSortKey(String newPublisherSortKey)
    {
        publisherSortKey = newPublisherSortKey;
    }   /* setPublisherSortKey() */

    public String getLanguage()
    {
        return language;
    } /*getLanguage()*/

    private void setLanguage(String newLanguage)
    {
        language = newLanguage;
    } /*setLanguage()*/

    public int getCollectionType()
    {
        return collectionType;
    } /* getCollectionType() */

    private void setCollectionType(int newCollectionType)
    {
        collectionType = newCollectionType;
    } /* setCollectionType() */

    public String getDisplayableISBNOrISSN()
    {
        return displayableISBNOrISSN;
    } /* getDisplayableISBNOrISSN() */

    private void setDisplayableISBNOrISSN(String newDisplayableISBNOrISSN)
    {
        displayableISBNOrISSN = newDisplayableISBNOrISSN;
    } /* setDisplayableISBNOrISSN() */

    public String getElectronicResource()
    {
        return electronicResource;
    }

    private void setElectronicResource(String electronicResource)
    {
        // An empty value is stored as null. A 3000-character value keeps its first 2048
        // characters.
        if (StringHelper.isEmpty(electronicResource))
        {
            this.electronicResource = null;
        }
        else
        {
            this.electronicResource = StringHelper.leftMost(electronicResource, 2048);
        }
    }

    public String getElectronicResourceDisplayable()
    {
        return electronicResourceDisplayable;
    }

    private void setElectronicResourceDisplayable(String electronicResourceDisplayable)
    {
        // An empty value is stored as null; longer values keep their first 50 characters.
        if (StringHelper.isEmpty(electronicResourceDisplayable))
        {
            this.electronicResourceDisplayable = null;
        }
        else
        {
            this.electronicResourceDisplayable = StringHelper.leftMost(electronicResourceDisplayable, 50);
        }
    }

    /** Only web path express records (collection type 3) may have a web path heading id. */
    public void setWebPathHeadingID(Long newWebPathHeadingID)
    {
        // An equal value is a no-op, so the record is not marked modified.
        if (!ObjectHelper.equals(webPathHeadingID, newWebPathHeadingID))
        {
            // The check uses the collection type at the time of the call, so the type must be set
            // before a heading ID. Clearing to null is allowed for any type.
            if (newWebPathHeadingID != null && collectionType != 3)
            {
                throw new IllegalArgumentException(
                    "WebPathHeadingID is only valid for bibmasters with a collectionType of " +
                    " BibMasterSpecs.COLLECTION_TYPE_WPE");
            }

            webPathHeadingID = newWebPathHeadingID;
            setRecModified(true);
        }
    }   /* setWebPathHeadingID() */

    public Long getWebPathHeadingID()
    {
        return webPathHeadingID;
    }   /* getWebPathHeadingID() */

    public Long getTextbookPublisherID()
    {
        return textbookPublisherID;
    }

    public boolean isLanvalixEBook()
    {
        return lanvalixEBook;
    } /* isLanvalixEBook() */

    public void setLanvalixEBook(boolean lanvalixEBook)
    {
        // Changes only on a real change. The modified flag stays true once set on this instance.
        if (this.lanvalixEBook != lanvalixEBook)
        {
            this.lanvalixEBook = lanvalixEBook;
            setRecModified(true);
            lanvalixEBookModified = true;
        }
    } /* setLanvalixEBook() */

    public boolean isWebPathExpressRecord()
    {
        // This is decided by the heading ID alone, not by the collection type.
        return (webPathHeadingID != null);
    }

    /** @see #displayableStandardNumber */
    public String getDisplayableStandardNumber()
    {
        return displayableStandardNumber;
    }

    /** @see #displayableStandardNumber */
    private void setDisplayableStandardNumber(String newDisplayableStandardNumber)
    {
        displayableStandardNumber = newDisplayableStandardNumber;
    }

    /**
     * Sets the textbook publisher; only allowed for textbooks (1) and assets (4).
     * @throws BaseException
     */
    public void setTextbookPublisherID(Long newTextbookPublisherID) throws BaseException
    {
        // An equal value returns before the type check, so setting an unchanged ID never throws,
        // whatever the type.
        if (!ObjectHelper.equals(getTextbookPublisherID(), newTextbookPublisherID))
        {

            if (getCollectionType() == 1 || getCollectionType() == 4)
            {
                this.textbookPublisherID = newTextbookPublisherID;
                setRecModified(true);
                setTextbookPublisherIDModified(true);

            }
            else
            {
                throw new BaseException("Cannot set textbookPublisherID unless material is a textbook or asset");
            }
        }
    }

    public BibMasterVO getBibMasterValue() throws BaseException
    {
        BibMasterVO vo = (BibMasterVO) EJBHelper.getVO(BibMasterVO.class);
        vo.initialize(this);

        return vo;
    }

    public BibMasterVOWithXMLData getBibMasterValueWithXMLData()
            throws BaseException
    {
        BibMasterVOWithXMLData vo = (BibMasterVOWithXMLData)
                EJBHelper.getVO(BibMasterVOWithXMLData.class);
        vo.initialize(this);

        return vo;
    }

    public void setBibMasterValue(BibMasterVO bmVO) throws BaseException
    {
        bmVO.merge(this);
    }

    public void setBibLibrary(BibLibrary newLibrary) throws BaseException
    {
        bibLibrary = newLibrary;
        // The reference returned by the update replaces the one passed in, so callers should read
        // it back with getBibLibrary().
        bibLibrary = (BibLibrary) EJBHelper.update(bibLibrary);
    }

    public BibLibrary getBibLibrary() throws BaseException
    {
        // Loaded lazily and kept afterwards. Only types 0 and 2 have a library row; other types
        // get null. A missing row throws a BaseException.
        if (bibLibrary == null)
        {
            if ((collectionType == 0 ||
                    collectionType == 2))
            {
                try
                {
                    bibLibrary = BibLibrary.findByPrimaryKey(getBibID());
                }
                catch (FinderException ex)
                {
                    throw new BaseException("Could not find BibLibrary row " +
                                            getBibID(), ex);
                }
            }
        }

        return bibLibrary;
    } /*getBibLibrary*/

    public void setBibAsset(BibAsset newAsset) throws BaseException
    {
        bibAsset = newAsset;
        bibAsset = (BibAsset) EJBHelper.update(bibAsset);
    }

    public BibAsset getBibAsset() throws BaseException
    {
        if (bibAsset == null)
        {
            // A record without a bib ID gets null, as does any type other than 4.
            if ((getBibID() != null) && collectionType == 4)
            {
                try
                {
                    bibAsset = BibAsset.findByPrimaryKey(getBibID());
                }
                catch (FinderException ex)
                {
                    throw new BaseException("Could not find BibAsset row " +
                                            getBibID(), ex);
                }
            }
        }

        return bibAsset;
    } /*getBibAsset*/


    public void setBibTextbook(BibTextbook newBibTextbook) throws BaseException
    {
        bibTextbook = newBibTextbook;
        bibTextbook = (BibTextbook) EJBHelper.update(bibTextbook);
    }

    public BibTextbook getBibTextbook() throws BaseException
    {
        if (bibTextbook == null)
        {
            // Only type 1 has a textbook row.
            if (collectionType == 1)
            {
                try
                {
                    bibTextbook = BibTextbook.findByPrimaryKey(getBibID());
                }
                catch (FinderException ex)
                {
                    throw new BaseException("Could not find BibTextbook row " +
                                            getBibID(), ex);
                }
            }
        }
        return bibTextbook;
    } /*getBibTextbook*/

    public BibLibraryVO getBibLibraryValue() throws BaseException
    {
        BibLibraryVO vo = null;

        BibLibrary bean = getBibLibrary();

        if (bean != null)
        {
            vo = (BibLibraryVO) EJBHelper.getVO(BibLibraryVO.class);
            vo.initialize(bean);
        }

        return vo;
    } /*getBibLibraryValue*/

    public void setBibLibraryValue(BibLibraryVO vo) throws BaseException
    {
        if (vo != null)
        {
            bibLibrary = getBibLibrary();

            if (bibLibrary == null)
            {
                bibLibrary = new BibLibrary();
            }

            vo.merge(bibLibrary);
            bibLibrary = (BibLibrary) EJBHelper.update(bibLibrary);
        }
    } /*setBibLibraryValue*/


    public BibAssetVO getBibAssetValue() throws BaseException
    {
        BibAssetVO vo = null;

        BibAsset bean = getBibAsset();

        if (bean != null)
        {
            vo = (BibAssetVO) EJBHelper.getVO(BibAssetVO.class);
            vo.initialize(bean);
        }

        return vo;
    } /*getBibAssetValue*/

    public void setBibAssetValue(BibAssetVO vo) throws BaseException
    {
        if (vo != null)
        {
            bibAsset = getBibAsset();

            if (bibAsset == null)
            {
                bibAsset = new BibAsset();
                // A new asset row shares this record's bib ID.
                bibAsset.setBibID(getBibID());
            }

            vo.merge(bibAsset);
            bibAsset = (BibAsset) EJBHelper.update(bibAsset);
        }
    } /*setBibAssetValue*/

    // Turns a textbook (type 1) into an asset (type 4): builds asset XML from the MARC, creates
    // the BibAsset row and deletes the BibTextbook row. It does nothing unless the record is a
    // textbook and bavo is not null.
    public void convertTextbookToAsset(BibAssetVO bavo) throws BaseException
    {
        if ((collectionType == 1) && (bavo != null))
        {
            // The MARC data is read while the record is still a textbook, before its type changes.
            TextbookMarc textbookMarc = (TextbookMarc) retrieveMARCData();

            // the record is now an asset
            setCollectionType(4);

            // the RMTContainer on conversion is always this:
            ResourceManagerTextbookContainer rmtContainer = new ResourceManagerTextbookContainer(
                bavo.getTextbookSubjectID(),
                bavo.getBudgetCategoryID(),
                getTextbookPublisherID(),
                bavo.getVendorID(),
                bavo.getTextbookInstructionalClassificationID(),
                bavo.getCourseID(),
                bavo.getBinLocation());

            BibAssetXML bxml = ResourceManagerHelper.convertTextbookMarcToAssetXml(textbookMarc, rmtContainer);
            setXmlData(bxml);
            BibAsset ast = BibAsset.createForConversion(bavo);
            setBibAsset(ast);
            // The value object is merged again after setBibAsset has stored the row, and the
            // merged result is then stored.
            bavo.merge(ast);
            ast = (BibAsset) EJBHelper.update(ast);
            updateXmlData(bxml);

            // The textbook row is deleted without throwing, and the cached reference is cleared so
            // this instance no longer holds it.
            EJBHelper.deleteNoThrow(BibTextbook.class, getBibID());
            bibTextbook = null;
        }

    }

    public BibTextbookVO getBibTextbookValue() throws BaseException
    {
        BibTextbookVO vo = null;

        BibTextbook bean = getBibTextbook();

        if (bean != null)
        {
            vo = (BibTextbookVO) EJBHelper.getVO(BibTextbookVO.class);
            vo.initialize(bean);
        }

        return vo;
    } /*getBibTextbookValue*/

    public void setBibTextbookValue(BibTextbookVO vo)
    throws BaseException
    {
        if (vo != null)
        {
            bibTextbook = getBibTextbook();

            if(bibTextbook == null)
            {
                bibTextbook = new BibTextbook(getBibID());
            }

            vo.merge(bibTextbook);
            bibTextbook = (BibTextbook) EJBHelper.update(bibTextbook);
        }
    } /*setBibTextbookValue*/
    
    
    public String getImageCaption()
    {
        return imageCaption;
    } /* getImageCaption() */

    /** The caption is cut off at 40 characters. */
    public void setImageCaption(String imageCaption)
    {
        // This always marks the record modified, even when the value is unchanged.
        setRecModified(true);

        if (imageCaption != null)
        {
            // An empty caption stays empty rather than becoming null.
            this.imageCaption = StringHelper.leftMost(imageCaption, 40);
        }
        else
        {
            this.imageCaption = imageCaption;
        }
    } /* setImageCaption() */

    public String getImageFilename()
    {
        return imageFilename;
    } /* getImageFilename() */

    /** The filename is cut off at 40 characters. */
    public void setImageFilename(String imageFilename)
    {
        // This always marks the record modified, even when the value is unchanged.
        setRecModified(true);

        if (imageFilename != null)
        {
            this.imageFilename = StringHelper.leftMost(imageFilename, 40);
        }
        else
        {
            this.imageFilename = imageFilename;
        }
    } /* setImageFilename() */


    public boolean isModifiedBySync()
    {
        return modifiedBySync;
    }

    public void setModifiedBySync(boolean syncType)
    {
        this.modifiedBySync = syncType;
    }     
    /* setModifiedBySync() */

    // This is only to be used for testing the hash being populate from a file.
    public void TESTONLY_setLanguageCodeWithFile(String fileLoc)
    {
        // This loads into the shared BibLanguageSpecs hash, not into this record.
        BibLanguageSpecs.TEST_ONLY_Load_fileIntoHash(fileLoc);
    }

    public void remove() throws RemoveException
    {
        EJBHelper.delete(this);
    } /*remove*/

    private boolean isSkipUpdateTimestamp()
    {
        return skipUpdateTimestamp;
    }

    private void setSkipUpdateTimestamp(boolean skipUpdateTimestamp)
    {
        this.skipUpdateTimestamp = skipUpdateTimestamp;
    }

    private boolean isImportRecord()
    {
        return importRecord;
    }

    private void setImportRecord(boolean importRecord)
    {
        this.importRecord = importRecord;
    }

    private boolean isMarcModified()
    {
        return marcModified;
    }

    private void setMarcModified(boolean marcModified)
    {
        this.marcModified = marcModified;
    }

    private boolean isLanvalixEBookModified()
    {
        return lanvalixEBookModified;
    }

    private void setLanvalixEBookModified(boolean lanvalixEBookModified)
    {
        this.lanvalixEBookModified = lanvalixEBookModified;
    }

    private boolean isResoldModified()
    {
        return resoldModified;
    }

    private void setResoldModified(boolean resoldModified)
    {
        this.resoldModified = resoldModified;
    }

    private boolean isTextbookPublisherIDModified() {
		return textbookPublisherIDModified;
	}

	private void setTextbookPublisherIDModified(boolean textbookPublisherIDModified) {
		this.textbookPublisherIDModified = textbookPublisherIDModified;
	}

	/**
     * Updates the MARC data with the skip-update-timestamp flag set.
     */
    public void updateMARCDataWithoutTimestamp(BibMarc newMARCData) throws BaseException
    {
        updateXMLDataWithoutTimestamp(newMARCData);
    }

    public void updateXMLDataWithoutTimestamp(XMLData newXMLData) throws BaseException
    {
        // The flag is set before the update and is not cleared afterwards, so it stays set on this
        // instance.
        setSkipUpdateTimestamp(true);
        updateXmlData(newXMLData);

        try{
            if(getCollectionType() == 1 )
            {
                BibTextbook bt = BibTextbook.findByPrimaryKey(getBibID());
                // Only textbooks that carry a state bib ID are flagged as modified by sync, both
                // on the textbook row and here. A missing textbook row is wrapped in a
                // BaseException.
                if(bt.getStateBibID()!= null)
                {
                    bt.setModifiedBySync(true);
                    setModifiedBySync(true);
                }
            }
        } catch (FinderException ex) {
            throw new BaseException("Failed to set modifiedBySyncFlag on State Textbook bibID:"+ getBibID(),ex );
        }

    }

    /**
     * Updates the MARC xml data and synchronizes the library lexile fields.
     *
     * @param newMARCData
     */
    public void updateMARCDataForLexileUpdate(BibMarc newMARCData) throws BaseException
    {
        updateMARCData(newMARCData);

        // This clears the flag that updateXmlData has just set.
        setMarcModified(false);

        //To synch up lexile
        BibLibrary lib = getBibLibrary();

        // getBibLibrary() returns null unless the collection type is 0 or 2, so this method
        // expects a library record.
        lib.synchronizeWithBibMasterForLexiles((BibMarc) xmlData);

        lib = (BibLibrary) EJBHelper.update(lib);
        setBibLibrary(lib);
    }

    public void updateMARCDataForRecon(BibMarc newMARCData) throws BaseException
    {
        updateMARCDataForRecon(newMARCData, null);
    }
    
  /** 
    * Updates the MARC xml data and library marc fields.
    *
    * @param newMARCData
    */
    public void updateMARCDataForRecon(BibMarc newMARCData, Timestamp reconciliationProcessTimestamp) throws BaseException
    {
        // As with the lexile update, this expects collection type 0 or 2. The one-argument
        // overload passes a null timestamp.
        updateMARCData(newMARCData);   
        
        // calls BibLibrary's synchronizeWithBibMasterForRecon()
        getBibLibrary().synchronizeWithBibMasterForRecon((BibMarc) xmlData,reconciliationProcessTimestamp,getCollectionType());
           
    }
    
    public void updateMARCData(BibMarc newMARCData, boolean isImportRecord) throws BaseException
    {
        // The import flag is not reset afterwards, so it stays set on this instance.
        setImportRecord(isImportRecord);
        updateMARCData(newMARCData);
    }

    public void updateMARCData(BibMarc newMARCData) throws BaseException
    {
        updateXmlData(newMARCData);
    }   /* updateMARCData() */

    /** @return the MARC data */
    public BibMarc retrieveMARCData() throws BaseException
    {
        return (BibMarc) retrieveXmlData();
    }   /* retrieveMARCData() */

    /** @param newXMLData the xml data to set */
    private void setXmlData(XMLData newXMLData)
    {
        xmlData = newXMLData;
    }

    /** @return the xml data */
    private XMLData getXmlData()
    {
        return xmlData;
    }

    /** update the data in xml form */
    public void updateXmlData(XMLData newXMLData) throws BaseException
    {
        // Assets (type 4) must pass a BibAssetXML and every other type a BibMarc; any other
        // pairing fails the cast with a ClassCastException.
        if(getCollectionType() != 4)
        {
                    updateMARCData_private((BibMarc) newXMLData);
        }
        else
        {
            BibAssetXML bibAssetXML = (BibAssetXML) newXMLData;

                    // This stores a new BibAssetXML built from the caller's hierarchy and XML
                    // text, not the caller's object itself.
                    setXmlData(new BibAssetXML(bibAssetXML.getAssetTemplateHierarchy(), bibAssetXML.toString()));

                    String theTitle = bibAssetXML.getAssetName();
                    // A null asset name leaves the existing title and sort key unchanged.
                    if(theTitle != null)
                    {
                        setTitle(theTitle);
                        setTitleSortKey(StringHelper.makeSortKey(MarcHelper.removeLeadingArticle(
                                    getTitle()), 150));
                    }

                    populateBibAssetFieldsForResources(bibAssetXML);

                    BibMasterSession bms = (BibMasterSession)EJBFactory.lookup(BibMasterSessionBean.class);
                    // The textbook-style fields below are filled only when the asset's template is
                    // a textbook template.
                    if (bms.isTemplateForTextbooks(bibAssetXML.getAssetTemplateHierarchy().getTemplateID()))
                    {
                        populateBibAssetFieldsForTextbook(bibAssetXML);
                        if(!StringHelper.isEmpty(bibAssetXML.getDataValue(new Long(35L))))
                        {
                            // A non-numeric value throws NumberFormatException.
                            setBibType(java.lang.Integer.parseInt(bibAssetXML.
                                                    getDataValue(new Long(35L))));
                        }
                        if(!StringHelper.isEmpty(bibAssetXML.getDataValue(new Long(39L))))
                        {
                            try
                            {
                              // The value is parsed as a Long key. A non-numeric value throws
                              // NumberFormatException instead of taking the not-found path.
                              Publisher p = Publisher.findByPrimaryKey(new Long(bibAssetXML.getDataValue(new Long(39L))));     
                              // This is allowed because the record is type 4 here. Publisher, its
                              // sort key and the ID are always set or cleared together.
                              setTextbookPublisherID(p.getPublisherID());
                              setPublisher(p.getName());
                              setPublisherSortKey(StringHelper.makeSortKey(getPublisher(), 150));
                            }
                            catch(FinderException ex)
                            {
                               logger.warn("Publisher not found -- set to null: " + bibAssetXML.getDataValue(new Long(39L))); 
                               setTextbookPublisherID(null);
                               setPublisher(null);
                               setPublisherSortKey(null);
                            }
                        }
                        else
                        {
                            setTextbookPublisherID(null);
                            setPublisher(null);
                            setPublisherSortKey(null);
                        }
                        setAuthor(bibAssetXML.getDataValue(new Long(30L)));
                        setAuthorSortKey(StringHelper.makeSortKey(getAuthor(),
                                150));
                        setEdition(bibAssetXML.getDataValue(new Long(31L)));
                        setEditionSortKey(StringHelper.makeSortKey(getEdition(),
                                150));
                        if(!StringHelper.isEmpty(bibAssetXML.getDataValue(new Long(32L))))
                        {
                            String pubYear = bibAssetXML.getDataValue(new Long(32L));
                            setPublicationYear(MarcHelper.parseYear(pubYear,MarcHelper.patternPublicationYear));
                        }
                        else
                        {
                            setPublicationYear(null);
                        }

                        // These four values are cleared first, so an asset with no ISBN field
                        // loses any earlier values.
                        setTitlePeekISBN(null);
                        setMultiTitlePeekISBN(null);
                        setDisplayableISBNOrISSN(null);
                        setDisplayableStandardNumber(null);
                        AssetXML.FieldItem fi = bibAssetXML.getFieldItem(new Long(33L));
                        if(fi != null)
                        {
                            // extract the ISBN, convert to
                            // safe string, and store as peek
                            String isbnData = fi.getData();
                            java.util.List<StringStringLookup> isbns = ResourceManagerHelper.extractISBNs(isbnData, 0);

                            // populate the sortable isbn list for broad cast matching - limit is 10 isbns
                            StringBuilder multiIsbns = new StringBuilder();
                            int counted = 0;
                            // The loop stops after 10 kept ISBNs or at the end of the list. Only
                            // non-blank entries count toward the limit, so with 12 entries where
                            // the second is blank, the first and the third to the eleventh are
                            // kept.
                            for(int i = 0; counted < 10 && i < isbns.size(); i++)
                            {
                                String tempTitlePeekISBN = new com.lanvalix.fsc.commons.marc.stdnum.ISBN(isbns.get(i).getStringCode()).getSortable();
                                String displayableISBN = isbns.get(i).getStringCode();

                                if (tempTitlePeekISBN != null)
                                {
                                    // A sortable form longer than 20 characters becomes empty. It
                                    // is then left out of the multi list, and if it is the first
                                    // entry the peek ISBN is empty.
                                    if((tempTitlePeekISBN.length() > 20))
                                    {
                                        tempTitlePeekISBN = "";
                                    }

                                    // Only index 0 sets the peek and display values. If the first
                                    // entry has no sortable form, none is set even when later
                                    // entries do.
                                    if(i == 0)                                                                          // the first one in the list will be the one displayed
                                    {
                                        setTitlePeekISBN(tempTitlePeekISBN);

                                        if (!StringHelper.isEmpty(displayableISBN))
                                        {
                                            // The "ISBN: " prefix counts toward the 150-character
                                            // limit, and the same string goes into both display
                                            // fields.
                                            String truncatedISBN = StringHelper.leftMost("ISBN: " + displayableISBN, 150);

                                            setDisplayableStandardNumber(truncatedISBN);
                                            setDisplayableISBNOrISSN(truncatedISBN);
                                        }
                                    }

                                    if(!StringHelper.isEmptyOrWhitespace(tempTitlePeekISBN))
                                    {
                                        // The result is comma separated with no trailing comma:
                                        // two ISBNs A and B give "A,B".
                                        multiIsbns.append((counted > 0 ? "," : "") + tempTitlePeekISBN);
                                        ++counted;
                                    }
                                }
                            }

                            // When nothing is kept, the multi value stays null from the reset
                            // above.
                            if(multiIsbns.length() > 0)
                            {
                                setMultiTitlePeekISBN(multiIsbns.toString());
                            }
                        }
                    }

                 }

        // These run for every collection type, after either branch.
        setMarcModified(true);
        setRecModified(true);
        forceModifyDateUpdated();
    }

    
}   /* class BibMaster */
