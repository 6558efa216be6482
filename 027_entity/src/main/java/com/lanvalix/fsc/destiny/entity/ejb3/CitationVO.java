/*
 * Abstract value object that carries a citation's fields between callers and the Citation entity.
 * Instances come from EJBHelper.getVO, which supplies the concrete subclass. The wide getInstance
 * fills every field except the ID through the setters. Subclasses implement initialize, merge,
 * copyThisVO and updateDirtyFields, and both getPK and getPrimaryKey return the citation ID.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;

import java.io.Serializable;

public abstract class CitationVO implements EntityVO, Serializable, ICitationAuthorInformation
{
    private static final long serialVersionUID = 1L;

	public CitationVO(){
	}
	
    /**
     * Returns an empty VO from EJBHelper, the same way Citation.getBlankVO does.
     */
    public static CitationVO getInstance(){
    	return (CitationVO) EJBHelper.getVO(CitationVO.class);
    }

    /**
     * The arguments are positional, and medium comes before dateOfComposition here. citationID is
     * never set, so the VO keeps whatever ID the concrete class starts with. Any length capping is
     * up to the concrete setters, unlike Citation's own setters, which always cap.
     */
    public static final CitationVO getInstance
    (
      Long listID,
      Long bibID,
      String author1LastName,
      String author1FirstName,
      String author1MiddleInitial,
      String author2LastName,
      String author2FirstName,
      String author2MiddleInitial,
      String author3LastName,
      String author3FirstName,
      String author3MiddleInitial,
      String title,
      String publisher,
      String publisherLocation,
      String copyrightYear,
      String medium,
      String dateOfComposition,
    	  
      int citationType,
      String dcpiRecordGUID
    ) 
    {
        CitationVO vo = (CitationVO) EJBHelper.getVO(CitationVO.class);
        vo.setListID(listID);
        vo.setBibID(bibID);
        vo.setAuthor1LastName(author1LastName);
        vo.setAuthor1FirstName(author1FirstName);
        vo.setAuthor1MiddleInitial(author1MiddleInitial);
        vo.setAuthor2LastName(author2LastName);
        vo.setAuthor2FirstName(author2FirstName);
        vo.setAuthor2MiddleInitial(author2MiddleInitial);
        vo.setAuthor3LastName(author3LastName);
        vo.setAuthor3FirstName(author3FirstName);
        vo.setAuthor3MiddleInitial(author3MiddleInitial);
        vo.setTitle(title);
        vo.setPublisher(publisher);
        vo.setPublisherLocation(publisherLocation);
        vo.setCopyrightYear(copyrightYear);
        vo.setMedium(medium);
        vo.setDateOfComposition(dateOfComposition);
        vo.setCitationType(citationType);
        vo.setDcpiRecordGUID(dcpiRecordGUID);
        return vo;
    }

    /**
     * Sets the dirty flag for each named field to the given value. How the flags are stored or
     * used is left to the concrete class.
     */
    public abstract void updateDirtyFields(String[] fieldNames, boolean dirty);
       
	 /**
	  * Keyed by the citation ID, which getInstance leaves unset, so a freshly built VO has no
	  * meaningful key until setCitationID or initialize supplies one.
	  */
	 @Override
	 public Serializable getPK(){
	    	return getCitationID();    	
	 }
		
	 /** Gets the primary key of this citation.
	  */	    
	 public Long getPrimaryKey(){
		 return getCitationID();		   		
	 }
	 
    /**
     * Fills this VO from an entity. Citation.getVO calls it on a blank instance from getBlankVO.
     */
    public abstract void initialize(Citation citation);

    public abstract void merge(Citation citation);

    /**
     * Returns a separate VO so callers can change the copy without touching this one.
     */
    public abstract CitationVO copyThisVO();

	public abstract Long getCitationID();
	public abstract void setCitationID(Long citationID);
	
	public abstract Long getListID();
	public abstract void setListID(Long listID);
	
    public abstract Long getBibID();
    public abstract void setBibID(Long bibID);
    
    @Override
	public abstract String getAuthor1LastName();
    public abstract void setAuthor1LastName(String author1LastName);
    
    @Override
	public abstract String getAuthor1FirstName();
    public abstract void setAuthor1FirstName(String author1FirstName);
    
    @Override
	public abstract String getAuthor1MiddleInitial();
    public abstract void setAuthor1MiddleInitial(String author1MiddleInitial);
    
    @Override
	public abstract String getAuthor2LastName();
    public abstract void setAuthor2LastName(String a2LastName);
    
    @Override
	public abstract String getAuthor2FirstName();
    public abstract void setAuthor2FirstName(String a2FirstName);
    
    @Override
	public abstract String getAuthor2MiddleInitial();
    public abstract void setAuthor2MiddleInitial(String a2MiddleInitial);

	@Override
	public abstract String getAuthor3LastName();
    public abstract void setAuthor3LastName(String author3LastName);
    
    @Override
	public abstract String getAuthor3FirstName();
    public abstract void setAuthor3FirstName(String author3FirstName);
    
    @Override
	public abstract String getAuthor3MiddleInitial();
    public abstract void setAuthor3MiddleInitial(String author3MiddleInitial);    
    
    public abstract String getTitle();
    public abstract void setTitle(String title);

    public abstract String getPublisher();
    public abstract void setPublisher(String publisher);
    
    public abstract String getPublisherLocation();
    public abstract void setPublisherLocation(String publisherLocation);
    
    public abstract String getCopyrightYear();
    public abstract void setCopyrightYear(String copyrightYear);
    
    public abstract String getDateOfComposition();
	public abstract void setDateOfComposition(String composition);
    
    /**
     * Expected to hold CitationSpecs.CITATION_TYPE_BIB or CITATION_TYPE_DCPI. Citation.create
     * copies the value unchecked, and only prePersist checks it against the GUID and bibID.
     */
    public abstract int getCitationType();
    public abstract void setCitationType(int citationType);

    public abstract String getDcpiRecordGUID();
    public abstract void setDcpiRecordGUID(String dcpiRecordGUID);
    
    public abstract String getMedium();
    public abstract void setMedium(String medium);
    
    /**
     * The title sort key exists only on the VO. Citation has no matching field, so Citation.create
     * does not carry it over.
     */
    public abstract String getTitleSortKey();
    public abstract void setTitleSortKey(String key);
   
}
