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
import javax.ejb.RemoveException;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;
import org.hibernate.annotations.Proxy;

/**
 * Note IDs come from the sOrderNoteID sequence through the HibernateSequenceCache generator.
 */
@Entity
@org.hibernate.annotations.Entity(dynamicUpdate=true)
@GenericGenerator(
		name="HibernateSequenceCache",
		strategy="com.lanvalix.fsc.destiny.util.HibernateSequenceCache",
		parameters={@Parameter(name="seqName",value="sOrderNoteID")}
)
@NamedQueries({
	// Lists an order's notes with the highest noteID first.
	@NamedQuery(name="OrderNote.findByOrderID",query = "FROM OrderNote WHERE orderID = :orderID ORDER BY noteID DESC")
})
@Proxy(lazy=true)
public class OrderNote extends ConsortiumEntity {

	// Null until the entity is persisted and the generator assigns a value.
	@Id
	@GeneratedValue(generator="HibernateSequenceCache")
	private Long noteID;

	private Long orderID;

	private Timestamp created;

	private Long stateSiteID;

	private String noteText;

	private String userName;

    // static cmr methods

	public static OrderNote create(Long orderID, String text, String userName, Long siteID)
		throws javax.ejb.CreateException {
		OrderNote note = new OrderNote();
	
		note.setCreated(TimestampHelper.getNow());
		note.setOrderID(orderID);
		note.setNoteText(text);
		note.setStateSiteID(siteID);
		note.setUserName(userName);
	
		try {
			return EJBHelper.create(note);
		} catch (BaseException ex) {
			throw new CreateException("Unable to create OrderNote with PK: "
				+ note.getPrimaryKey() + " -- "
				+ StringHelper.stackTraceToString(ex));
		}
	}

    public static Collection<OrderNote> findByOrderID(Long orderID) {
        HashMap<String, Object> vals = new HashMap<String, Object>(1);
        vals.put("orderID", orderID);
        return EJBHelper.findAll("OrderNote.findByOrderID", vals);
    }
    
// cmr business methods

    /**
     * Returns a new OrderNoteVO object corresponding to this
     * OrderNote.
     */
    public OrderNoteVO getOrderNoteValue() {
        OrderNoteVO vo = OrderNoteVO.getInstance();
        vo.initialize(this);
        return vo;
    }

    /**
     * Sets the values from the specified OrderNote
     */
    public void setOrderNoteValue(OrderNoteVO orderNoteVO) {
        orderNoteVO.merge(this);
    }

    /**
     * Required method from the cmr controller
     */
    public Serializable getPK() {
        return getNoteID();
    }

    /**
     * Return the primary key for this entity bean
     *
     * @return Long
     */
    public Long getPrimaryKey() {
        return getNoteID();
    }

    /**
     * Required method from the cmr controller
     */
    public void remove() throws RemoveException {
        EJBHelper.delete(this);
    }

	/**
	 * Get accessor for persistent field created
	 */
	public Timestamp getCreated() {
		return created;
	}

	/**
	 * Set accessor for persistent field created
	 */
	public void setCreated(Timestamp created) {
		this.created = created;
	}

	/**
	 * Get accessor for persistent field stateSiteID
	 */
	public Long getStateSiteID() {
		return stateSiteID;
	}

	/**
	 * Set accessor for persistent field stateSiteID
	 */
	public void setStateSiteID(Long siteID) {
		// The parameter is named siteID but is stored as stateSiteID.
		this.stateSiteID = siteID;
	}

	/**
	 * Get accessor for persistent field noteText
	 */
	public String getNoteText() {
		return noteText;
	}

	/**
	 * Set accessor for persistent field noteText
	 */
	public void setNoteText(String noteText) {
		// Text longer than OrdersSpecs.MAX_LENGTH_NOTE_TEXT (500) is cut rather than rejected.
		this.noteText = StringHelper.truncate(noteText,
			OrdersSpecs.MAX_LENGTH_NOTE_TEXT,false);
	}

	/**
	 * Get accessor for persistent field userName
	 */
	public String getUserName() {
		return userName;
	}

	/**
	 * Set accessor for persistent field userName
	 */
	public void setUserName(String userName) {
		// User names longer than OrdersSpecs.MAX_LENGTH_USER_NAME (50) are cut rather than
		// rejected.
		this.userName = StringHelper.truncate(userName,
			OrdersSpecs.MAX_LENGTH_USER_NAME,false);
	}

	/**
	 * Get accessor for persistent field orderID
	 */
	public Long getOrderID() {
		return orderID;
	}

	/**
	 * Set accessor for persistent field orderID
	 */
	public void setOrderID(Long orderID) {
		this.orderID = orderID;
	}

	/**
	 * Get accessor for persistent field noteID
	 */
	public Long getNoteID() {
		return noteID;
	}

	/**
	 * Set accessor for persistent field noteID
	 */
	public void setNoteID(Long noteID) {
		this.noteID = noteID;
	}

}
