/*
 * Persists one home-page link, made of a description and a URL, under the home group given by
 * groupID, with its ID taken from the sHomeLinkID sequence. create fills the fields through the
 * setters and persists the bean with EJBHelper.create, turning any failure into a CreateException.
 * The description is cut to 256 characters and also kept as a sort key. The URL is cut to 1024
 * characters. HomeGroup's pre-remove callback finds links by groupID and evicts them from the
 * entity cache when their group is deleted.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.jbosshelper.ejb3.ConsortiumEntity;

import java.io.Serializable;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;

@Entity
@org.hibernate.annotations.Entity(dynamicUpdate=true)
@GenericGenerator(name="HibernateSequenceCache",
		strategy="com.lanvalix.fsc.destiny.util.HibernateSequenceCache",
		parameters={
				@Parameter(name="seqName", value="sHomeLinkID")
		}
)
public class HomeLink extends ConsortiumEntity{

	
	private static final long serialVersionUID = 1L;
	private @Id@GeneratedValue(generator="HibernateSequenceCache") Long linkID;
	private Long groupID;
	private String description;
	private String descriptionSortable;

	private String url;
	
	
	/* ***** begin the methods ***** */
	public static HomeLink create(Long groupID, String description, String url) throws CreateException
	{
		// The setters run before the bean is persisted, so the description and URL limits and the
		// sort key apply to the first save.
		HomeLink hl = new HomeLink();
		try{
			hl.setGroupID(groupID);
			hl.setDescription(description);
			hl.setUrl(url);
			// The bean returned by EJBHelper.create replaces the local template and is what the
			// caller receives.
			hl = EJBHelper.create(hl);
		}catch(Exception e){
			throw new CreateException("Unable to create " + hl + " -- " + StringHelper.stackTraceToString(e));
		}
		return hl;
	}
	
	public static HomeLink findByPrimaryKey(Long key) throws FinderException
	{
		return (HomeLink) EJBHelper.findByPK(HomeLink.class, key);
	}
	
	


	public void remove() throws RemoveException {
		EJBHelper.delete(this);
	}

	
	public HomeLinkVO getHomeLinkValue() throws BaseException {
		HomeLinkVO vo = HomeLinkVO.getInstance();
		vo.initialize(this);
		return vo;
	}

	// A null value object is ignored; otherwise this entity is handed to vo.merge.
	public void setHomeLinkValue(HomeLinkVO vo) throws BaseException {
		if(vo != null)
			vo.merge(this);
	}

	public Long getLinkID() {
		return linkID;
	}
	
	private void setLinkID(Long linkID) {
		this.linkID = linkID;
	}
	public Long getGroupID() {
		return groupID;
	}

	// Public, unlike the ID setter, so the link can be moved to another group after it is created.
	public void setGroupID(Long groupID) {
		this.groupID = groupID;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		// A null URL is stored as null; any other URL is cut with leftMost to 1024.
		if(url != null){
			url = StringHelper.leftMost(url, 1024);
		}
		this.url = url;
	}

	public String getDescription() {
		return description;
	}

	// The description is cut to 256 first, and the sort key is built from the shortened text with
	// the same 256 limit, so the two fields stay in step. A null description is passed to
	// makeSortKey as null.
	public void setDescription(String description) {
		if(description != null){
			description = StringHelper.leftMost(description, 256);
		}
		this.description = description;
		
		setDescriptionSortable(StringHelper.makeSortKey(description, 256));
	}

	public String getDescriptionSortable() {
		return descriptionSortable;
	}

	private void setDescriptionSortable(String descriptionSortable) {
		this.descriptionSortable = descriptionSortable;
	}

	public Serializable getPK() {
		return getLinkID();
	}

	// Used by create to describe the bean in its failure message.
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("HomeLink = {");
		sb.append(", linkID: ").append(linkID);
		sb.append(", groupID: ").append(groupID);
		sb.append(", description: ").append(description);
		sb.append(", descriptionSortable: ").append(descriptionSortable);
		sb.append(", url: ").append(url);
		sb.append(" }");
		
		return sb.toString();
	}
}
