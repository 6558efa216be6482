/*
 * Persists the title and body of a home-page header for a site, with its ID taken from the
 * sHomeHeaderID sequence. create fills the fields through the setters and persists the bean with
 * EJBHelper.create, turning any failure into a CreateException. findBySiteID picks its lookup by
 * site: a null site ID and the my-district site ID both read the row whose siteID is NULL through
 * a plain SQL query. Any other site ID goes through the named query on siteID. The title is
 * limited to 256 characters, while the body is stored as given.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.jbosshelper.ejb3.ConsortiumEntity;

import java.io.Serializable;
import java.util.HashMap;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;

@Entity
@org.hibernate.annotations.Entity(dynamicUpdate=true)
@NamedQueries(
		{
			@NamedQuery(
					name="HomeHeader.findBySiteID",
					query=" FROM HomeHeader hh " +
							" WHERE hh.siteID = :siteID ")
		}
	)
@GenericGenerator(name="HibernateSequenceCache",
		strategy="com.lanvalix.fsc.destiny.util.HibernateSequenceCache",
		parameters={
				@Parameter(name="seqName", value="sHomeHeaderID")
		}
)
public class HomeHeader extends ConsortiumEntity{

	
	private static final long serialVersionUID = 1L;
	private @Id@GeneratedValue(generator="HibernateSequenceCache") Long headerID;
	private Long siteID;
	
	private String title;
	private String body;
	
	/* ****** begin static factory methods ***** */
	public static HomeHeader create(Long siteID, String title, String body) throws CreateException
	{
		// Built with the no-argument constructor and filled through the setters, so the title
		// limit applies to the first save as well.
		HomeHeader hh = new HomeHeader();
		try{
			hh.setSiteID(siteID);
			hh.setTitle(title);
			hh.setBody(body);
			hh = EJBHelper.create(hh);
		}catch(Exception e){
			// The message includes toString of the partly filled bean and the stack trace as text.
			throw new CreateException("Unable to create " + hh + " -- " + StringHelper.stackTraceToString(e));
		}
		return hh;
	}
	
	public static HomeHeader findByPrimaryKey(Long key) throws FinderException
	{
		return (HomeHeader) EJBHelper.findByPK(HomeHeader.class, key);
	}
	
	public static HomeHeader findBySiteID(Long siteID) throws FinderException
	{
		HomeHeader hh = null;
		// Both null and the my-district site ID map to the district-level header, which is stored
		// with a NULL siteID rather than the marker value.
		if(siteID == null || ConfigSiteSpecs.SITE_ID_MY_DISTRICT.equals(siteID)){
			// A plain SQL string with no bind values is used here, because the named query
			// compares siteID with a parameter and cannot match NULL.
			hh = (HomeHeader) EJBHelper.find("Select * from HomeHeader where siteID is NULL", HomeHeader.class, new Object[] {});
		}else{
			HashMap<String, Object> vals = new HashMap<String, Object>(1);
	        vals.put("siteID", siteID);
	        // Every other site uses the named query declared on the class, with siteID bound by
	        // name.
	        hh = (HomeHeader) EJBHelper.find ("HomeHeader.findBySiteID", vals);
		}
		return hh;
	}
	/* ****** END static factory methods ***** */
	
	
	public void remove() throws RemoveException 
	{
		EJBHelper.delete(this);
	}

	public HomeHeaderVO getHomeHeaderValue() throws BaseException {
		HomeHeaderVO vo = HomeHeaderVO.getInstance();
		vo.initialize(this);
		return vo;
	}

	// A null value object is ignored; otherwise this entity is handed to vo.merge.
	public void setHomeHeaderValue(HomeHeaderVO vo) throws BaseException {
		if(vo != null)
			vo.merge(this);
	}

	public Long getHeaderID() {
		return headerID;
	}
	
	@SuppressWarnings("unused")
	private void setHeaderID(Long headerID) {
		this.headerID = headerID;
	}
	public Long getSiteID() {
		return siteID;
	}

	// Private, so the owning site is fixed when create runs.
	private void setSiteID(Long newID) {
		this.siteID = newID;
	}

	public String getTitle() {
		return title;
	}

	// A null title clears the field; any other title is cut with leftMost to 256 before it is
	// stored.
	public void setTitle(String newTitle) {
		if(newTitle != null){
			this.title = StringHelper.leftMost(newTitle, 256);
		}else{
			this.title = null;
		}
	}

	public String getBody() {
		return body;
	}

	// Unlike the title, the body is stored without any length limit.
	public void setBody(String newBody) {
		this.body = newBody;
	}

	public Serializable getPK() {
		return getHeaderID();
	}

	
	public String toString()
	{
		StringBuilder sb = new StringBuilder(100);
		sb.append("HomeHeader = {");
		sb.append(" headerID: ").append(headerID);
		sb.append(", siteID: ").append(siteID);
		sb.append(", title: ").append(title);
		sb.append(", body: ").append(body);
		sb.append(" }");
		
		return sb.toString();
	}

}
