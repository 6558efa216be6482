/*
 * A JPA entity recording a declined hold. It is keyed by the pair of hold ID and site ID, held in
 * an embedded HoldDeclinedPK, and carries a note, a user ID and a creation time. The holdID and
 * siteID accessors read and write straight through to that key object, and two named queries find
 * rows by either half of the key. Equality and hashing use the key together with the declined
 * note.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.jbosshelper.ejb3.ConsortiumEntity;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.HashMap;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.persistence.AttributeOverride;
import javax.persistence.AttributeOverrides;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

/**
 * ConsortiumEntity bean for the HoldDeclined table.
 *
 */
@NamedQueries( {
	// holdID and siteID in these queries name the fields inside the embedded key.
	@NamedQuery(name = "HoldDeclined.findByHoldID",
			    query = "FROM HoldDeclined WHERE holdID = :holdID"),
	@NamedQuery(name = "HoldDeclined.findBySiteID",
			    query = "FROM HoldDeclined WHERE siteID = :siteID")
})
@Entity
@org.hibernate.annotations.Entity(dynamicUpdate = true)
@Table( name = "HoldDeclined" )
public class HoldDeclined extends ConsortiumEntity {

	private static final long serialVersionUID = 1L;

	// The key object exists from construction, so setHoldID and setSiteID can be called on a new
	// instance straight away.
	@Id
	@AttributeOverrides( {
		@AttributeOverride(name = "holdID", column = @Column(name = "holdID")),
		@AttributeOverride(name = "siteID", column = @Column(name = "siteID"))
	})
	private HoldDeclinedPK holdDeclinedPK = new HoldDeclinedPK();
	
	private String declinedNote = null;
	private Long userID = null;
	private Timestamp created = null;

	// value must be non-null, and its fields are copied one by one. Only a BaseException from
	// EJBHelper.create is wrapped in a CreateException; other exceptions pass through unchanged.
	public static HoldDeclined create( HoldDeclinedVO value ) throws CreateException {
		HoldDeclined holdDeclined = new HoldDeclined();
		holdDeclined.setSiteID( value.getSiteID() );
		holdDeclined.setHoldID( value.getHoldID() );
		holdDeclined.setDeclinedNote( value.getDeclinedNote() );
		holdDeclined.setUserID( value.getUserID() );
		holdDeclined.setCreated( value.getCreated() );

		try {
			holdDeclined = EJBHelper.create( holdDeclined );
			return holdDeclined;
		}
		catch ( BaseException ex ) {
			throw new CreateException( "Couldn't create " + holdDeclined + " -- "
			                           + StringHelper.stackTraceToString( ex ) );
		}
	}

	public HoldDeclinedVO getHoldDeclinedValue() throws BaseException {
		// The value object comes from EJBHelper.getVO rather than a constructor and is then filled
		// from this entity.
		HoldDeclinedVO vo = EJBHelper.getVO( HoldDeclinedVO.class );
		vo.initialize( this );
		return vo;
	}

	public void setHoldDeclinedValue( HoldDeclinedVO vo ) throws BaseException {
		if ( vo != null ) {
			vo.merge( this );
		}
	}

	
	public Long getHoldID() {
		return holdDeclinedPK.getHoldID();
	}

	public void setHoldID( Long holdID ) {
		holdDeclinedPK.setHoldID( holdID );
	}

	public Long getSiteID() {
		return holdDeclinedPK.getSiteID();
	}

	public void setSiteID( Long siteID ) {
		holdDeclinedPK.setSiteID( siteID );
	}

	public String getDeclinedNote() {
		return declinedNote;
	}

	public void setDeclinedNote( String declinedNote ) {
		this.declinedNote = declinedNote;
	}

	public Long getUserID() {
		return userID;
	} 

	public void setUserID( Long userID ) {
		this.userID = userID;
	}

	public Timestamp getCreated() {
		return created;
	}

	public void setCreated( Timestamp created ) {
		this.created = created;
	}
	

	// pk needs both holdID and siteID set to match a row.
	public static HoldDeclined findByPrimaryKey( HoldDeclinedPK pk ) throws FinderException {
		return (HoldDeclined)EJBHelper.findByPK( HoldDeclined.class, pk);
	}

	@SuppressWarnings("unchecked")
	public static Collection<HoldDeclined> findByHoldID( Long holdID ) {
		// A capacity of 1 fits the single named parameter the query binds.
		HashMap<String, Object> vals = new HashMap<String, Object>(1);
		vals.put( "holdID", holdID );
		return EJBHelper.findAll( "HoldDeclined.findByHoldID", vals );
	}
	
	@SuppressWarnings("unchecked")
	public static Collection<HoldDeclined> findBySiteID( Long siteID ) {
		
		HashMap<String, Object> vals = new HashMap<String, Object>(1);
		vals.put( "siteID", siteID );
		return EJBHelper.findAll( "HoldDeclined.findBySiteID", vals );
	}

	public Serializable getPK() {
		return holdDeclinedPK;
	}


	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((holdDeclinedPK == null) ? 0 : holdDeclinedPK.hashCode());
		
		String theDeclinedNote = getDeclinedNote();
		// The note hash is added without the usual multiply by 31. Example: a key hash of 5 with a
		// null note gives 31 * 1 + 5 = 36. The same key with a note whose hash is 10 gives 46.
		result += theDeclinedNote != null ? theDeclinedNote.hashCode() : 0;
		return result;
	}

	@Override
	public boolean equals( Object obj ) {
		if ( this == obj )
			return true;
		if ( obj == null )
			return false;
		if ( ! (obj instanceof HoldDeclined) )
			return false;
		HoldDeclined other = (HoldDeclined)obj;
		if ( holdDeclinedPK == null ) {
			if ( other.holdDeclinedPK != null )
				return false;
		}
		else if ( !holdDeclinedPK.equals( other.holdDeclinedPK ) )
			return false;
		// Two records with the same key but different notes are unequal, which matches hashCode,
		// since it also uses the note.
		String theDeclinedNote = getDeclinedNote();
		if ( theDeclinedNote == null ) {
			if ( other.getDeclinedNote() != null )
				return false;
		}
		else if ( !theDeclinedNote.equals( other.getDeclinedNote() ) )
			return false;
		return true;
	}
	

	public String toString() {
		// Only the key is shown; the note, user and time are left out.
		return "HoldDeclined = { " + holdDeclinedPK + " }";
	}

}
