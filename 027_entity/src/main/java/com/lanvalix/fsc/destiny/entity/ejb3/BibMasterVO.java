/*
 * Abstract value object for a bib master record: subclasses supply the column accessors, and this
 * class carries up to three child value objects (library, textbook, asset). Code here keeps those
 * children in step with the parent. After a copy, each non-null child is copied into the new
 * object. Before a context name is set, it is passed to every non-null child. Before a merge, only
 * the child matching the collection type is written back to the entity.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;
import com.lanvalix.fsc.jbosshelper.vo.annotation.PostCopyThisVOCallback;
import com.lanvalix.fsc.jbosshelper.vo.annotation.PreSetCallback;

import java.io.Serializable;
import java.sql.Timestamp;

public abstract class BibMasterVO implements EntityVO, Serializable {
    private static final long serialVersionUID = 1L;

    public abstract void initialize(BibMaster entity) throws BaseException;
    public abstract void merge(BibMaster entity) throws BaseException;
    /**
     * The collection type decides which child preMerge writes back. preMerge compares it against
     * the BibMasterSpecs COLLECTION_TYPE_* values, so a value outside those constants leads to no
     * child being merged.
     */
    public abstract void setCollectionType(int collectionType);

    public abstract Long getBibID();
    public abstract Timestamp getCreated();
    public abstract Timestamp getDateUpdated();
    public abstract int getBibType();
    public abstract String getTitle();
    public abstract String getTitleSortKey();
    public abstract String getTitlePeekISBN();
    public abstract String getAuthor();
    public abstract String getAuthorSortKey();
    public abstract Integer getPublicationYear();
    public abstract String getEdition();
    public abstract String getEditionSortKey();
    public abstract String getPublisher();
    public abstract String getPublisherSortKey();
    public abstract void setPublisher(String publisher);
    public abstract void setPublisherSortKey(String publisherSortKey);
    public abstract String getLanguage(); 
    public abstract int getCollectionType();
    public abstract String getDisplayableISBNOrISSN(); 
    public abstract String getElectronicResource();
    public abstract String getElectronicResourceDisplayable();
    public abstract boolean isLanvalixEBook();
    public abstract void setLanvalixEBook(boolean followEbook);
    public abstract String getDisplayableStandardNumber();
    
    public abstract void setImageFilename(String v);
    public abstract String getImageFilename();
    public abstract void setImageCaption(String v);
    public abstract String getImageCaption();
    public abstract void setTextbookPublisherID(Long v);
    public abstract Long getTextbookPublisherID();
    
    public abstract BibTextbookVO getBibTextbookValue();
    public abstract void setBibTextbookValue(BibTextbookVO v);
    /**
     * The dirty flag lets a child be attached without marking it as changed. postCopyThisVO passes
     * false, so a freshly copied child is not written back by preMerge unless it is edited
     * afterwards.
     */
    protected abstract void setBibTextbookValue(BibTextbookVO v, boolean dirty);
    
    public abstract BibAssetVO getBibAssetValue();
    public abstract void setBibAssetValue(BibAssetVO v);
    protected abstract void setBibAssetValue(BibAssetVO v, boolean dirty);
    
    public abstract BibLibraryVO getBibLibraryValue();
    public abstract void setBibLibraryValue(BibLibraryVO v);
    protected abstract void setBibLibraryValue(BibLibraryVO v, boolean dirty);
    
    public abstract boolean isModifiedBySync();
    public abstract void setModifiedBySync(boolean modifiedBySync);
    public abstract void setWebPathHeadingID(Long v);
    public abstract Long getWebPathHeadingID();
    
    //##############################################################################
    // SHELF specific
    
    public abstract boolean isShelfBib();
    public abstract void setShelfBib(boolean b);
    
    public abstract Long getShelfKtsid();
    public abstract void setShelfKtsid(Long v);
    
    public abstract boolean isResoldShelfBib();
    public abstract void setResoldShelfBib(boolean b);
    
    public abstract String getResoldShelfID();
    public abstract void setResoldShelfID(String v);
    
    public abstract int getResoldMaterialType();
    public abstract void setResoldMaterialType(int v);
    
    //##############################################################################
    // Book Store Specific
    public abstract String getDefaultCallNumber();
    public abstract void setDefaultCallNumber(String callNumber);
    public abstract boolean isUdLanvalixEbook();
    public abstract void setUdLanvalixEbook(boolean udLanvalixEbook);
    public abstract boolean isUdNonLanvalixEbook();
    public abstract void setUdNonLanvalixEbook(boolean udNonLanvalixEbook);
    
    
    //##############################################################################
    // Default implementations
    
    protected BibMaster preInitialize(BibMaster entity) throws BaseException {
        return entity;
    }

    public abstract BibMasterVO copyThisVO();
    
    /**
     * Called on this vo by copyThisVO with the new copy. Each child of this vo is passed through
     * its own copyThisVO. The result is set on vo with the dirty flag false. The method returns vo.
     */
    @PostCopyThisVOCallback
    protected BibMasterVO postCopyThisVO(BibMasterVO vo) {
        BibLibraryVO bibLibrary = getBibLibraryValue();
        if (bibLibrary != null) {
            // Each child is copied through its own copyThisVO, so the new parent never shares a
            // child object with this one. Passing false keeps the copied child from counting as a
            // pending change.
            vo.setBibLibraryValue(bibLibrary.copyThisVO(), false);  
        }
        
        BibTextbookVO bibTextbook = getBibTextbookValue();
        if (bibTextbook != null) {
            vo.setBibTextbookValue(bibTextbook.copyThisVO(), false);
        }
        
        BibAssetVO bibAsset = getBibAssetValue();
        if (bibAsset != null) {
            vo.setBibAssetValue(bibAsset.copyThisVO(), false);
        }
        
        return vo;
    }
    
    @PreSetCallback("contextName")
    protected String preSetContextName(String name) {
        BibLibraryVO bibLibrary = getBibLibraryValue();
        if (bibLibrary != null) {
            bibLibrary.setContextName(name);
        }
        
        BibTextbookVO bibTextbook = getBibTextbookValue();
        if (bibTextbook != null) {
            bibTextbook.setContextName(name);
        }
        
        BibAssetVO bibAsset = getBibAssetValue();
        if (bibAsset != null) {
            bibAsset.setContextName(name);
        }
        return name;
    }
    
    /**
     * Only the child for the current collection type is written, and only when it is non-null and
     * dirty. For example, with type 1 (textbook) and a dirty textbook value,
     * entity.setBibTextbookValue runs, while a dirty library value on the same object is ignored.
     * Types 2 (media), 3 (web path) and -1 match no case, so no child is written for them.
     */
    protected void preMerge(BibMaster entity) throws BaseException {
        switch (getCollectionType()) {
            case BibMasterSpecs.COLLECTION_TYPE_LIBRARY:
                BibLibraryVO libValue = getBibLibraryValue();
                // A clean child is skipped, so unchanged copies, such as those from
                // postCopyThisVO, do not overwrite the entity's child.
                if (libValue != null && libValue.isDirty()) {
                    entity.setBibLibraryValue(libValue);
                }
                break;

            case BibMasterSpecs.COLLECTION_TYPE_TEXTBOOK:
                BibTextbookVO textValue = getBibTextbookValue();
                if (textValue != null && textValue.isDirty()) {
                    entity.setBibTextbookValue(textValue);
                }
                break;

            case BibMasterSpecs.COLLECTION_TYPE_ASSET:
                BibAssetVO assetValue = getBibAssetValue();
                if  (assetValue != null && assetValue.isDirty()) {
                    entity.setBibAssetValue(assetValue);
                }
                break;
        }
    }
}
