/*
 * A JPA entity for a historical note, holding a sequence-generated ID and a note text. Static
 * helpers create and look up rows through EJBHelper, and value objects copy data in and out
 * through initialize and merge.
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

/**
 * ConsortiumEntity bean for the HistoricalNote table.
 *
 */
@Entity
@org.hibernate.annotations.Entity(dynamicUpdate = true)
@GenericGenerator(name = "HibernateSequenceCache", strategy = "com.lanvalix.fsc.destiny.util.HibernateSequenceCache",
				parameters = { @Parameter(name = "seqName", value = "sHistoricalNoteID")})
public class HistoricalNote extends ConsortiumEntity {

	private static final long serialVersionUID = 1L;

	// IDs come from the HibernateSequenceCache generator declared on the class, which reads the
	// sHistoricalNoteID sequence.
	@Id
	@GeneratedValue(generator = "HibernateSequenceCache")
	private Long historicalNoteID;

	private String noteText;

	public static HistoricalNote create( String noteText ) throws CreateException {

		HistoricalNote hn = new HistoricalNote();
		hn.setNoteText(noteText);

		try {
			// The instance EJBHelper.create returns replaces hn. Any exception is rethrown as a
			// CreateException whose message carries the full stack trace text.
			hn = EJBHelper.create( hn );
			return hn;
		}catch( Exception ex ){
			throw new CreateException( "Unable to create " + hn + " -- "
								+ StringHelper.stackTraceToString( ex ) );
		}
	}


	public HistoricalNoteVO getHistoricalNoteValue() throws BaseException {
		HistoricalNoteVO vo = HistoricalNoteVO.getInstance();
		vo.initialize( this );
		return vo;
	}

	public void setHistoricalNoteValue( HistoricalNoteVO vo ) throws BaseException {
		// A null value object leaves the entity unchanged.
		if (vo!=null){
			vo.merge( this );
		}
	}


	public Long getHistoricalNoteID() { return historicalNoteID; }
	public void setHistoricalNoteID(Long historicalNoteID) { this.historicalNoteID = historicalNoteID; }

	public String getNoteText() { return noteText;}
	public void setNoteText(String noteText) {
		// Non-empty text goes through StringHelper.leftMost with a limit of 120; null or empty
		// text is stored as given.
		if( !StringHelper.isEmpty(noteText))	
			noteText = StringHelper.leftMost(noteText,120);
		this.noteText = noteText;
	}

    public static HistoricalNote findByPrimaryKey(Long historicalNoteID) throws FinderException {
	return (HistoricalNote)EJBHelper.findByPK( HistoricalNote.class, historicalNoteID );
    }

    /* (non-Javadoc)
     * @see com.lanvalix.fsc.jbosshelper.ejb3.ConsortiumEntity#getPK()
     */
    public Serializable getPK() {
	// The note ID serves as the primary key that ConsortiumEntity works with.
	return getHistoricalNoteID();
    }

    /**
     * Remove the entity from the database.
     */
    public void remove() throws RemoveException {
        EJBHelper.delete( this );
    }

	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("HistoricalNote = { ");
		sb.append("historicalNoteID: ").append(historicalNoteID);
		sb.append(", noteText: ").append(noteText);
		sb.append(" }");
		return sb.toString();
	}

}
