/*
 * Stores wish-list requests per site, each holding a bib ID, patron ID, requested title, author
 * and ISBN, comments, a viewed flag and a creation time. IDs come from the HibernateSequenceCache
 * generator configured with the sBibWishListID sequence. create copies a BibWishListVO onto a new
 * entity and persists it, and two named queries list a site's entries, optionally narrowed to one
 * bib, highest ID first. BibWishListVO carries the same fields out through getBibWishListValue and
 * back in through setBibWishListValue. equals and hashCode compare field content rather than the
 * ID.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.jbosshelper.ejb3.ConsortiumEntity;

import java.io.Serializable;
import java.sql.Timestamp;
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

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;

/**
 * Both queries sort by bibWishListID descending, so rows with the highest sequence IDs come first.
 */
@NamedQueries( {
		@NamedQuery(name = "BibWishList.findBySiteID", query = "FROM BibWishList WHERE siteID = :siteID ORDER BY bibWishListID DESC"),
		@NamedQuery(name = "BibWishList.findBySiteIDAndBibID", query = "FROM BibWishList WHERE siteID = :siteID AND bibID = :bibID ORDER BY bibWishListID DESC") })
@Entity
@org.hibernate.annotations.Entity(dynamicUpdate=true)
@GenericGenerator(
        name = "HibernateSequenceCache",
        strategy = "com.lanvalix.fsc.destiny.util.HibernateSequenceCache",
        parameters = {
                @Parameter(name = "seqName", value = "sBibWishListID")
        }
)
@Table(name = "BibWishList")
public class BibWishList extends ConsortiumEntity {

	private static final long serialVersionUID = 1L;

	// Null until the generator assigns a value when the row is persisted.
	@Id
	@GeneratedValue(generator = "HibernateSequenceCache")
    private Long bibWishListID;
    private Long siteID;
    private Long bibID;
    private Long patronID;
    private String comments;
    private Timestamp created;
    private boolean viewed;
    private String requestedTitle;
    // Derived from requestedTitle in setRequestedTitle and never set independently within this
    // class.
    private String requestedTitleSortKey;
    private String requestedISBN;
    private String requestedAuthor;

	// Copies every field except the ID, which the generator supplies, and the title sort key,
	// which setRequestedTitle recomputes. A null creation time in the VO is replaced with the
	// current time.
	public static BibWishList create(BibWishListVO vo) throws CreateException {
		BibWishList bwl = new BibWishList();
		try {
			bwl.setSiteID(vo.getSiteID());
			bwl.setBibID(vo.getBibID());
			bwl.setPatronID(vo.getPatronID());
			bwl.setComments(vo.getComments());
			bwl.setViewed(vo.isViewed());
			bwl.setRequestedTitle(vo.getRequestedTitle());
			bwl.setRequestedAuthor(vo.getRequestedAuthor());
			bwl.setRequestedISBN(vo.getRequestedISBN());
			if (vo.getCreated()!=null){
				bwl.setCreated(vo.getCreated());
			} else {
				bwl.setCreated(TimestampHelper.getNow());
			}
			// The instance returned by EJBHelper.create replaces the local one and is what this
			// method returns.
			bwl = EJBHelper.create(bwl);
		} catch (Exception ex) {
			// Any failure is wrapped here. A null vo, for instance, fails on its first getter and
			// is reported as a CreateException whose message contains "null" and the stack trace
			// text.
			throw new CreateException("Unable to create BibWishList: " + vo + " -- "
					+ StringHelper.stackTraceToString(ex));
		}
		return bwl;
	}

	public static BibWishList findByPrimaryKey(Long bibWishListID) throws FinderException {
        return (BibWishList) EJBHelper.findByPK(BibWishList.class, bibWishListID);
    }

	@SuppressWarnings("unchecked")
	public static Collection<BibWishList> findBySiteID(Long siteID){

		// The map is sized for its one named parameter, which must match :siteID in the query.
		HashMap<String, Object> vals = new HashMap<String, Object>(1);
		vals.put("siteID", siteID);
		return EJBHelper.findAll("BibWishList.findBySiteID", vals);
	}

	@SuppressWarnings("unchecked")
	public static Collection<BibWishList> findBySiteIDAndBibID(Long siteID, Long bibID){

		HashMap<String, Object> vals = new HashMap<String, Object>(2);
		vals.put("siteID", siteID);
		vals.put("bibID", bibID);
		return EJBHelper.findAll("BibWishList.findBySiteIDAndBibID", vals);
	}

	// Gets a VO from EJBHelper.getVO and fills it from this entity through initialize.
	public BibWishListVO getBibWishListValue() throws BaseException {
		BibWishListVO vo = (BibWishListVO)EJBHelper.getVO(BibWishListVO.class);
		vo.initialize(this);
		return vo;
	}

	// A null VO leaves the entity unchanged. Otherwise merge copies the VO's values onto this
	// entity.
	public void setBibWishListValue(BibWishListVO vo) throws BaseException{
		if (vo != null) {
			vo.merge(this);
		}
	}

	// Returns the generated ID, which is null for an entity that has not been persisted.
	public Serializable getPK(){
		return getPrimaryKey();
	}

	public Long getPrimaryKey() {
		return getBibWishListID();
	}

	public Long getBibWishListID() {
		return bibWishListID;
	}

	public void setBibWishListID(Long bibWishListID) {
		this.bibWishListID = bibWishListID;
	}

	public Long getSiteID() {
		return siteID;
	}

	public void setSiteID(Long siteID) {
		this.siteID = siteID;
	}

	public Long getBibID() {
		return bibID;
	}

	public void setBibID(Long bibID) {
		this.bibID = bibID;
	}

	public Long getPatronID() {
		return patronID;
	}

	public void setPatronID(Long patronID) {
		this.patronID = patronID;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public Timestamp getCreated() {
		return created;
	}

	public void setCreated(Timestamp created) {
		this.created = created;
	}

	public boolean isViewed() {
		return viewed;
	}

	public void setViewed(boolean viewed) {
		this.viewed = viewed;
	}

	public String getRequestedISBN() {
		return requestedISBN;
	}

	public void setRequestedISBN(String requestedISBN) {
		this.requestedISBN = requestedISBN;
	}

	public String getRequestedAuthor() {
		return requestedAuthor;
	}

	public void setRequestedAuthor(String requestedAuthor) {
		this.requestedAuthor = requestedAuthor;
	}

	public String getRequestedTitle() {
		return requestedTitle;
	}

	// Keeps the sort key in step with the title: null clears it, and any other value is passed to
	// StringHelper.makeSortKey with 300.
	public void setRequestedTitle(String requestedTitle) {
		this.requestedTitle = requestedTitle;
		if (requestedTitle == null) {
			setRequestedTitleSortKey(null);
		} else {
			setRequestedTitleSortKey(StringHelper.makeSortKey(requestedTitle, 300));
		}
	}

	public String getRequestedTitleSortKey() {
		return requestedTitleSortKey;
	}

	// Private so that the sort key can only change through setRequestedTitle.
	private void setRequestedTitleSortKey(String requestedTitleSortKey) {
		this.requestedTitleSortKey = requestedTitleSortKey;
	}

	public void remove() throws RemoveException {
		EJBHelper.delete(this);
    }

	// Combines every field except bibWishListID, plus the inherited context name. Changing any of
	// these changes the hash, so an instance must not be modified while it is stored in a
	// hash-based collection.
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((bibID == null) ? 0 : bibID.hashCode());
		result = prime * result + ((comments == null) ? 0 : comments.hashCode());
		result = prime * result + ((created == null) ? 0 : created.hashCode());
		result = prime * result + ((patronID == null) ? 0 : patronID.hashCode());
		result = prime * result
				+ ((requestedAuthor == null) ? 0 : requestedAuthor.hashCode());
		result = prime * result
				+ ((requestedISBN == null) ? 0 : requestedISBN.hashCode());
		result = prime * result
				+ ((requestedTitle == null) ? 0 : requestedTitle.hashCode());
		result = prime
				* result
				+ ((requestedTitleSortKey == null) ? 0 : requestedTitleSortKey
						.hashCode());
		result = prime * result + ((siteID == null) ? 0 : siteID.hashCode());
		// 1231 and 1237 are the constants Boolean.hashCode uses for true and false.
		result = prime * result + (viewed ? 1231 : 1237);
		result = prime * result
				+ ((getContextName() == null) ? 0 : getContextName().hashCode());
		return result;
	}

	// Compares the same fields that hashCode uses, so two rows with different IDs but identical
	// content and context name are equal.
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof BibWishList))
			return false;
		BibWishList other = (BibWishList) obj;
		if (bibID == null) {
			if (other.bibID != null)
				return false;
		} else if (!bibID.equals(other.bibID))
			return false;
		if (comments == null) {
			if (other.comments != null)
				return false;
		} else if (!comments.equals(other.comments))
			return false;
		if (created == null) {
			if (other.created != null)
				return false;
		} else if (!created.equals(other.created))
			return false;
		if (patronID == null) {
			if (other.patronID != null)
				return false;
		} else if (!patronID.equals(other.patronID))
			return false;
		if (requestedAuthor == null) {
			if (other.requestedAuthor != null)
				return false;
		} else if (!requestedAuthor.equals(other.requestedAuthor))
			return false;
		if (requestedISBN == null) {
			if (other.requestedISBN != null)
				return false;
		} else if (!requestedISBN.equals(other.requestedISBN))
			return false;
		if (requestedTitle == null) {
			if (other.requestedTitle != null)
				return false;
		} else if (!requestedTitle.equals(other.requestedTitle))
			return false;
		if (requestedTitleSortKey == null) {
			if (other.requestedTitleSortKey != null)
				return false;
		} else if (!requestedTitleSortKey.equals(other.requestedTitleSortKey))
			return false;
		if (siteID == null) {
			if (other.siteID != null)
				return false;
		} else if (!siteID.equals(other.siteID))
			return false;
		if (viewed != other.viewed)
			return false;
		// The context name comes from ConsortiumEntity and is compared with null-safe equality,
		// like the fields above.
		if (getContextName() == null) {
			if (other.getContextName() != null)
				return false;
		} else if (!getContextName().equals(other.getContextName()))
			return false;
		return true;
	}

}
