/*
 * Redeclares the setters of BibMasterVO as abstract methods. Each concrete subclass must therefore
 * implement every one of them, and code holding this type can write identity, date, title, author,
 * edition, publisher, language and standard-number fields.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import java.sql.Timestamp;

/*
 * Light-weight sub-class of BibMasterVO that declares
 * its setter methods.
 */
public abstract class BibMasterClientVO extends BibMasterVO {
    /**
     * Fixes the serialization version identifier for this class.
     */
    private static final long serialVersionUID = 1L;
    
    public abstract void setBibID(Long bibID);
    
    public abstract void setCreated(Timestamp date);

    public abstract void setDateUpdated(Timestamp dateUpdated);

    public abstract void setBibType(int bibType);

    public abstract void setTitle(String title);

    public abstract void setTitleSortKey(String titleSortKey);

    public abstract void setTitlePeekISBN(String titlePeekISBN);

    public abstract void setAuthor(String author);

    public abstract void setAuthorSortKey(String authorSortKey);

    public abstract void setPublicationYear(Integer publicationYear);

    public abstract void setEdition(String edition);

    public abstract void setEditionSortKey(String edition);

    @Override
    public abstract void setPublisher(String publisher);

    @Override
    public abstract void setPublisherSortKey(String publisher);
    
    public abstract void setLanguage(String language);

    public abstract void setDisplayableISBNOrISSN(String displayableISBNOrISSN);
    
    public abstract void setElectronicResource(String electronicResource);

    public abstract void setElectronicResourceDisplayable(String electronicResourceDisplayable);

    public abstract void setDisplayableStandardNumber(String strippedStandardNumber);
}
