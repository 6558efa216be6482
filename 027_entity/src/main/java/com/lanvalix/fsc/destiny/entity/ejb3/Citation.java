/*
 * Maps one citation that ties a list (listID) to either a bibliographic record (bibID) or a DCPI
 * record GUID, with up to three authors plus title, publisher and date details. create copies a
 * CitationVO into a new instance through the setters, which clip each text field to its
 * CitationSpecs column limit, then persists it through EJBHelper. Before the insert, the
 * prePersist callback checks that the type, bibID and GUID agree, then writes the citation ID into
 * the matching list-detail row over a separate pooled JDBC connection. Static finders run the
 * named queries declared on the class, and getVO turns an entity back into a value object.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.PooledConnection;
import com.lanvalix.fsc.jbosshelper.ejb3.ConsortiumEntity;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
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
import javax.persistence.PrePersist;

import org.hibernate.CallbackException;
import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;

/**
 * The parameter names in these queries must match the map keys the static finders build. The list
 * query sorts its results by bibID and then by dcpiRecordGUID.
 */
@NamedQueries({
        @NamedQuery(name = "Citation.findCitationsByListIDAndCitationType", query = "FROM Citation WHERE listID = :listID AND citationType = :citationType ORDER BY bibID, dcpiRecordGUID")
        , @NamedQuery(name = "Citation.findByListIDAndBibID",
                query = "FROM Citation WHERE listID = :listID AND bibID = :bibID")
        , @NamedQuery(name = "Citation.findByListIDAndDcpiRecordGUID", 
                query = "FROM Citation WHERE listID = :listID AND dcpiRecordGUID = :dcpiRecordGUID") })
@Entity
@org.hibernate.annotations.Entity(dynamicUpdate=true)
@GenericGenerator(name = "HibernateSequenceCache", 
    strategy = "com.lanvalix.fsc.destiny.util.HibernateSequenceCache",
    parameters = { @Parameter(name = "seqName", value = "sCitationID") })
public class Citation extends ConsortiumEntity {

	private static final long serialVersionUID = 1L;
	
	// The key is drawn from sequence sCitationID through the HibernateSequenceCache generator
	// declared on the class. create does not copy the VO's ID, so the key is left to this
	// generator.
	@Id
	@GeneratedValue(generator = "HibernateSequenceCache")
    private Long citationID;
    private Long listID;
    private Long bibID;
    private String author1LastName;
    private String author1FirstName;
    private String author1MiddleInitial;
    private String author2LastName;
    private String author2FirstName;
    private String author2MiddleInitial;
    private String author3LastName;
    private String author3FirstName;
    private String author3MiddleInitial;
    private String title;
    private String publisher;
    private String publisherLocation;
    private String copyrightYear;
    private String dateOfComposition;
    // Holds CitationSpecs.CITATION_TYPE_BIB (0) or CITATION_TYPE_DCPI (1). As a primitive it
    // defaults to 0, so prePersist treats an entity whose type was never set as a bib citation.
    private int citationType;
    private String medium;
    // prePersist rejects a GUID that comes with a bibID or with any type other than DCPI. Unlike
    // the text fields, its setter does not cap its length.
    private String dcpiRecordGUID;

	// Reports citationID as the key for ConsortiumEntity, so a new instance reports null until an
	// ID is assigned.
	@Override
    public Serializable getPK(){
    	return this.getCitationID();
    }
    
	// Builds the entity field by field from the VO, so over-long VO text is stored clipped. The
	// citationID is not copied. The result of EJBHelper.create replaces c, so callers receive
	// whatever instance it returns. A BaseException becomes a CreateException whose message embeds
	// vo.toString().
	public static Citation create(CitationVO vo) throws CreateException {
		Citation c = new Citation();
		c.setListID(vo.getListID());
		c.setBibID(vo.getBibID());
		c.setDcpiRecordGUID(vo.getDcpiRecordGUID());
		c.setAuthor1LastName(vo.getAuthor1LastName());
		c.setAuthor1FirstName(vo.getAuthor1FirstName());
		c.setAuthor1MiddleInitial(vo.getAuthor1MiddleInitial());
		c.setAuthor2LastName(vo.getAuthor2LastName());
		c.setAuthor2FirstName(vo.getAuthor2FirstName());
		c.setAuthor2MiddleInitial(vo.getAuthor2MiddleInitial());
		c.setAuthor3LastName(vo.getAuthor3LastName());
		c.setAuthor3FirstName(vo.getAuthor3FirstName());
		c.setAuthor3MiddleInitial(vo.getAuthor3MiddleInitial());
		c.setTitle(vo.getTitle());
		c.setPublisher(vo.getPublisher());
		c.setPublisherLocation(vo.getPublisherLocation());
		c.setCopyrightYear(vo.getCopyrightYear());
		c.setDateOfComposition(vo.getDateOfComposition());
		c.setMedium(vo.getMedium());
		c.setCitationType(vo.getCitationType());
		try {
			c = EJBHelper.create(c);
		} catch (BaseException ex) {
			throw new CreateException("Couldn't get the next Citation sequence (VALUE: " + vo.toString() + ")");
		}
		return c;
	}
	
	// Runs as the JPA pre-persist callback, so any exception thrown here propagates out of the
	// persist call instead of letting the insert go ahead.
	@PrePersist
	private void prePersist() {
		/**
		 * A DCPI record GUID is only allowed for DCPI citations (type 1)
		 * and never together with a bibID.
		 */
		if ((getDcpiRecordGUID() != null && getCitationType() != CitationSpecs.CITATION_TYPE_DCPI)
				|| (getBibID() != null && getDcpiRecordGUID() != null)) {
			throw new CallbackException("BibID [" + getBibID()
					+ "], DcpiRecordGUID [" + getDcpiRecordGUID()
					+ "] and CitationType [" + getCitationType()
					+ "] are not in a consistent state");
		}

		Connection conn = null;
		PreparedStatement stmt = null;

		try {
			// The update runs on its own pooled connection, not through the Hibernate session. The
			// finally block closes the statement and the connection without throwing, even if
			// either is still null.
			conn = new PooledConnection();

			// Bib citations, and DCPI citations that carry a bibID, link through MyListDetail by
			// bibID. Everything else, meaning DCPI citations keyed by GUID or any type other than
			// 0 and 1, links through DigitalContentListDetail by GUID.
			if (getCitationType() == CitationSpecs.CITATION_TYPE_BIB
					|| (getCitationType() == CitationSpecs.CITATION_TYPE_DCPI && getBibID() != null)) {

				stmt = conn
						.prepareStatement("UPDATE MyListDetail SET citationID = ? WHERE bibID = ? AND listID = ?");
				stmt.setObject(1, this.getCitationID());
				stmt.setObject(2, this.getBibID());
				stmt.setObject(3, this.getListID());

				// Zero updated rows means no MyListDetail row matches this bibID and listID. The
				// CreateException thrown here is caught below and rewrapped, so callers only see a
				// CallbackException.
				if (stmt.executeUpdate() < 1) {
					throw new CreateException(
							"Error updating the MyListDetail for citationid: "
									+ this.getCitationID());
				}
			} else {

				stmt = conn
						.prepareStatement("UPDATE DigitalContentListDetail SET citationID = ? WHERE DCPIRecordGUID = ? AND listID = ?");
				stmt.setObject(1, this.getCitationID());
				stmt.setObject(2, this.getDcpiRecordGUID());
				stmt.setObject(3, this.getListID());

				// Same check for the digital-content branch: no row with this GUID and listID
				// aborts the persist.
				if (stmt.executeUpdate() < 1) {
					throw new CreateException(
							"Error updating the DigitalContentListDetail for citationid: "
									+ this.getCitationID());
				}
			}
		} catch (Exception ex) {
			throw new CallbackException(
					"Failed to update the list detail with the citation id.",
					ex);
		} finally {
			DbUtilCommon.closeNoThrow(stmt);
			DbUtilCommon.closeNoThrow(conn);
		}
	}
    
	// Deletes only the citation through EJBHelper; the list-detail rows that prePersist updated
	// are not touched here.
	public void remove() throws RemoveException {
		EJBHelper.delete(this);
	}
    
	public static Citation findByPrimaryKey(Long key) throws FinderException {
		return (Citation) EJBHelper.findByPrimaryKey(Citation.class, key);
	}
    
	// Finds the citation for one list and bib record. Both keys go into the map under the
	// parameter names the named query uses.
	public static Citation findByListIDAndBibID(Long listID, Long bibID)throws FinderException{
		HashMap<String, Object> vals = new HashMap<String, Object>(1);
		vals.put("listID", listID);
		vals.put("bibID", bibID);
		return (Citation) EJBHelper.find("Citation.findByListIDAndBibID", vals);
    }
    
	// Same lookup, keyed by the DCPI record GUID instead of a bibID.
	public static Citation findByListIDAndDcpiRecordGUID(Long listID, String dcpiRecordGUID) throws FinderException {
		HashMap<String, Object> vals = new HashMap<String, Object>(1);
		vals.put("listID", listID);
		vals.put("dcpiRecordGUID", dcpiRecordGUID);
		return (Citation) EJBHelper.find("Citation.findByListIDAndDcpiRecordGUID", vals);
    }
    
	// Returns every citation of one type on a list, sorted by bibID and then GUID. The int type is
	// boxed because the parameter map holds objects.
	public static Collection<Citation> findCitationsByListIDAndCitationType(Long listID, int citationType){
		HashMap<String, Object> vals = new HashMap<String, Object>(1);
		vals.put("listID",listID);
		vals.put("citationType",new Integer(citationType));
		return EJBHelper.findAll("Citation.findCitationsByListIDAndCitationType", vals);
    }
    
	// CitationVO is abstract, so EJBHelper supplies the concrete instance. getVO fills that
	// instance from an entity through initialize.
	public static CitationVO getBlankVO() {
		return (CitationVO) EJBHelper.getVO(CitationVO.class);
	}
    
	public static CitationVO getVO(Citation citation) {
		CitationVO vo = getBlankVO();
		vo.initialize(citation);
		return vo;
	}

	public CitationVO getVO() {
		return getVO(this);
	}

	public Long getListID() {
		return listID;
	}
	
    // listID and bibID are stored as given, with no length or range checks.
    public void setListID(Long listID) {
    	this.listID=listID;
    }
    
    public Long getBibID() {
    	return bibID;
    }
    
    public void setBibID(Long bibID) {
    	this.bibID=bibID;
    }
    
    public String getAuthor1LastName() {
    	return author1LastName;
    }
    
    public void setAuthor1LastName(String author1LastName) {
    	// Capped through StringHelper.leftMost at MAX_SIZE_LAST_NAME (42) to fit the column. Each
    	// text setter below follows the same pattern with its own CitationSpecs limit.
    	this.author1LastName = StringHelper.leftMost(author1LastName,CitationSpecs.MAX_SIZE_LAST_NAME);
    }
    
    public String getAuthor1FirstName() {
    	return author1FirstName;
    }
    
    public void setAuthor1FirstName(String author1FirstName) {
    	this.author1FirstName = StringHelper.leftMost(author1FirstName,CitationSpecs.MAX_SIZE_FIRST_NAME);
    }
    
    public String getAuthor1MiddleInitial() {
    	return author1MiddleInitial;
    }
    
    public void setAuthor1MiddleInitial(String author1MiddleInitial ) {
    	// Middle initials keep at most MAX_SIZE_MIDDLE_INITIAL (5) characters.
    	this.author1MiddleInitial = StringHelper.leftMost(author1MiddleInitial, CitationSpecs.MAX_SIZE_MIDDLE_INITIAL);
    }
    
    public String getAuthor2LastName() {
    	return author2LastName;
    }
    
    public void setAuthor2LastName(String author2LastName) {
    	this.author2LastName = StringHelper.leftMost(author2LastName, CitationSpecs.MAX_SIZE_LAST_NAME);
    }
    
    public String getAuthor2FirstName() {
    	return author2FirstName;
    }
    
    public void setAuthor2FirstName(String author2FirstName) {
    	this.author2FirstName = StringHelper.leftMost(author2FirstName, CitationSpecs.MAX_SIZE_FIRST_NAME);
    }
    
    public String getAuthor2MiddleInitial() {
    	return author2MiddleInitial;
    }
    
    public void setAuthor2MiddleInitial(String author2MiddleInitial) {
    	this.author2MiddleInitial = StringHelper.leftMost(author2MiddleInitial, CitationSpecs.MAX_SIZE_MIDDLE_INITIAL);
    }
    
    public String getAuthor3LastName() {
    	return author3LastName;
    }
    
    public void setAuthor3LastName(String author3LastName) {
    	this.author3LastName = StringHelper.leftMost(author3LastName, CitationSpecs.MAX_SIZE_LAST_NAME);
    }
    
    public String getAuthor3FirstName() {
    	return author3FirstName;
    }
    
    public void setAuthor3FirstName(String author3FirstName) {
    	this.author3FirstName = StringHelper.leftMost(author3FirstName, CitationSpecs.MAX_SIZE_FIRST_NAME);
    }
    
    public String getAuthor3MiddleInitial() {
    	return author3MiddleInitial;
    }
    
    public void setAuthor3MiddleInitial(String author3MiddleInitial) {
    	this.author3MiddleInitial = StringHelper.leftMost(author3MiddleInitial, CitationSpecs.MAX_SIZE_MIDDLE_INITIAL);
    }
    
    public String getTitle() {
    	return title;
    }
    
    public void setTitle(String title) {
    	// The title shares the 150 limit used for publisher and publisher location.
    	this.title =StringHelper.leftMost(title, CitationSpecs.MAX_SIZE_TITLE);
    }
    
    public String getPublisher() {
    	return publisher;
    }
    
    public void setPublisher(String newPublisher) {
    	this.publisher = StringHelper.leftMost(newPublisher, CitationSpecs.MAX_SIZE_PUBLISHER);
    }
    
    public String getPublisherLocation() {
    	return publisherLocation;
    }
    
    public void setPublisherLocation(String publisherLocation) {
    	this.publisherLocation=StringHelper.leftMost(publisherLocation, CitationSpecs.MAX_SIZE_PUBLISHER_LOCATION);
    }
    
    public String getCopyrightYear() {
    	return copyrightYear;
    }
    
    public void setCopyrightYear(String copyrightYear) {
    	this.copyrightYear = StringHelper.leftMost(copyrightYear, CitationSpecs.MAX_SIZE_COPYRIGHT_YEAR);
    }
    
    public String getDateOfComposition() {
    	return this.dateOfComposition;
    }
    
    public void setDateOfComposition(String dateOfComposition) {
    	// The date of composition is free text capped at 15 characters.
    	this.dateOfComposition = StringHelper.leftMost(dateOfComposition, CitationSpecs.MAX_SIZE_DATE_OF_COMPOSITION);
    }
    
    public String getMedium() {
    	return medium;
    }
    
    public void setMedium(String medium) {
    	this.medium = StringHelper.leftMost(medium, CitationSpecs.MAX_SIZE_MEDIUM);
    }
    
    public int getCitationType() {
    	return citationType;
    }
    
    public void setCitationType(int citationType) {
    	// No range check here. A type other than 0 or 1 passes prePersist only without a GUID, and
    	// it then takes the DigitalContentListDetail branch.
    	this.citationType = citationType;
    }
    
	public Long getCitationID() {
		return citationID;
	}

	public void setCitationID(Long citationID) {
		this.citationID = citationID;
	}

	public String getDcpiRecordGUID() {
		return dcpiRecordGUID;
	}

	public void setDcpiRecordGUID(String dcpiRecordGUID) {
		this.dcpiRecordGUID = dcpiRecordGUID;
	}
}
