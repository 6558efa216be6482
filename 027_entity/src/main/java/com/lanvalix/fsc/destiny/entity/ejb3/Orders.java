package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.jbosshelper.ejb3.ConsortiumEntity;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.HashMap;

import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.PrePersist;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;
import org.hibernate.annotations.Proxy;

/**
 * Order IDs come from the sOrdersID sequence. Only changed columns are written on update.
 */
@Entity
@org.hibernate.annotations.Entity(dynamicUpdate = true)
@GenericGenerator(name = "HibernateSequenceCache", strategy = "com.lanvalix.fsc.destiny.util.HibernateSequenceCache", parameters = { @Parameter(name = "seqName", value = "sOrdersID") })
@NamedQueries( { 
	// Both finders go through EJBHelper.find, which is used here to return a single Orders.
	@NamedQuery(name = "Orders.findByStateOrderID", query = "FROM Orders WHERE stateOrderID = :stateOrderID"), 
	@NamedQuery(name = "Orders.findByOrderNumber", query = "FROM Orders WHERE orderNumber = :orderNumber") })
@Proxy(lazy = true)
public class Orders extends ConsortiumEntity {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(generator = "HibernateSequenceCache")
	private Long orderID;

	private Long stateOrderID;

	private Long memberID;

	private Long siteID;

	private Timestamp dateCreated;

	private Timestamp currentStatusDate;

	// Holds one of the OrdersSpecs.STATUS_* values, 1 to 6. A new order starts at 0, which
	// getDisplayableName shows as "".
	private int status;

	private boolean visibleInArchive;

	private boolean removedAtTextbookRepository;

	private boolean removedAtSite;

	private boolean removedAtDistrict;

	private String name;

	private String phoneNumber;

	private String faxNumber;

	private String emailAddress;

	private Timestamp shipAfterDate;

	private boolean noteExists;

	private String orderNumber;

	private boolean orderGenerated;

	private boolean preorder;

	private boolean preOrderApproved;

	private Long preorderConfigID;

	// Primitive int, so an order whose collection type is never set stores 0.
	private int collectionType;

	// Fills dateCreated only when it is still null at insert. A date supplied by the caller is
	// kept, and updates never change it.
	@PrePersist
	private void prePersist() {
		if (getDateCreated() == null) {
			setDateCreated(TimestampHelper.getNow());
		}
	}

	// The no-argument constructor is needed for the persistence provider to instantiate the
	// entity.
	public Orders() {
	}

	public static Orders findByPrimaryKey(Long primaryKey)
			throws javax.ejb.FinderException {
		return (Orders) EJBHelper.findByPK(Orders.class, primaryKey);
	}

	/**
	 * Finds the order corresponding to the specified stateOrderID.
	 */
	public static Orders findStateOrderID(Long stateOrderID)
			throws FinderException {
		HashMap<String, Object> vals = new HashMap<String, Object>(2);
		vals.put("stateOrderID", stateOrderID);
		return (Orders) EJBHelper.find("Orders.findByStateOrderID",
				vals);
	}

	/**
	 * Find order by order number
	 */
	public static Orders findOrderNumber(String orderNumber)
			throws FinderException {
		HashMap<String, Object> vals = new HashMap<String, Object>(2);
		vals.put("orderNumber", orderNumber);
		return (Orders) EJBHelper.find("Orders.findByOrderNumber",
				vals);
	}

	public OrdersVO getOrdersValue() {
		// The VO instance comes from EJBHelper.getVO and is then filled from this entity.
		OrdersVO vo = (OrdersVO) EJBHelper.getVO(OrdersVO.class);
		vo.initialize(this);
		return vo;
	}

	/**
	 * Set the values of this Entity Bean from the specified OrdersVO object.
	 *
	 * @param vo
	 *            an OrdersVO
	 */
	public void setOrdersValue(OrdersVO vo) {
		// A null VO leaves the entity unchanged.
		if (vo != null)
			vo.merge(this);
	}

	// Null until the order has been persisted.
	public java.io.Serializable getPK() {
		return getOrderID();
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
	 * Get accessor for persistent field stateOrderID
	 */
	public Long getStateOrderID() {
		return stateOrderID;
	}

	/**
	 * Set accessor for persistent field stateOrderID
	 */
	public void setStateOrderID(Long stateOrderID) {
		this.stateOrderID = stateOrderID;
	}

	/**
	 * Get accessor for persistent field memberID
	 */
	public Long getMemberID() {
		return memberID;
	}

	/**
	 * Set accessor for persistent field memberID
	 */
	public void setMemberID(Long memberID) {
		this.memberID = memberID;
	}

	/**
	 * Get accessor for persistent field siteID
	 */
	public Long getSiteID() {
		return siteID;
	}

	/**
	 * Set accessor for persistent field siteID
	 */
	public void setSiteID(Long siteID) {
		this.siteID = siteID;
	}

	/**
	 * Get accessor for persistent field dateCreated
	 */
	public Timestamp getDateCreated() {
		return dateCreated;
	}

	/**
	 * Set accessor for persistent field dateCreated
	 */
	public void setDateCreated(Timestamp dateCreated) {
		this.dateCreated = dateCreated;
	}

	/**
	 * Get accessor for persistent field status
	 */
	public int getStatus() {
		return status;
	}

	/**
	 * Set accessor for persistent field status
	 */
	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * Get accessor for persistent field visibleInArchive
	 */
	public boolean isVisibleInArchive() {
		return visibleInArchive;
	}

	/**
	 * Set accessor for persistent field visibleInArchive
	 */
	public void setVisibleInArchive(boolean visibleInArchive) {
		this.visibleInArchive = visibleInArchive;
	}

	/**
	 * Get accessor for persistent field removedAtTextbookRepository
	 */
	public boolean isRemovedAtTextbookRepository() {
		return removedAtTextbookRepository;
	}

	/**
	 * Set accessor for persistent field removedAtTextbookRepository
	 */
	public void setRemovedAtTextbookRepository(
			boolean removedAtTextbookRepository) {
		this.removedAtTextbookRepository = removedAtTextbookRepository;
	}

	/**
	 * Get accessor for persistent field name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Set accessor for persistent field name
	 */
	public void setName(String name) {
		// Names longer than MAX_LENGTH_NAME (50) are cut. The phone, fax and email setters cut the
		// same way at 30, 30 and 200.
		this.name = StringHelper.truncate(name,
				OrdersSpecs.MAX_LENGTH_NAME, false);
	}

	/**
	 * Get accessor for persistent field phoneNumber
	 */
	public String getPhoneNumber() {
		return phoneNumber;
	}

	/**
	 * Set accessor for persistent field phoneNumber
	 */
	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = StringHelper.truncate(phoneNumber,
				OrdersSpecs.MAX_LENGTH_PHONE, false);
	}

	/**
	 * Get accessor for persistent field faxNumber
	 */
	public String getFaxNumber() {
		return faxNumber;
	}

	/**
	 * Set accessor for persistent field faxNumber
	 */
	public void setFaxNumber(String faxNumber) {
		this.faxNumber = StringHelper.truncate(faxNumber,
				OrdersSpecs.MAX_LENGTH_FAX, false);
	}

	/**
	 * Get accessor for persistent field emailAddress
	 */
	public String getEmailAddress() {
		return emailAddress;
	}

	/**
	 * Set accessor for persistent field emailAddress
	 */
	public void setEmailAddress(String emailAddress) {
		this.emailAddress = StringHelper.truncate(emailAddress,
				OrdersSpecs.MAX_LENGTH_EMAIL_ADDRESS, false);
	}

	/**
	 * Get accessor for persistent field shipAfterDate
	 */
	public Timestamp getShipAfterDate() {
		return shipAfterDate;
	}

	/**
	 * Set accessor for persistent field shipAfterDate
	 */
	public void setShipAfterDate(Timestamp shipAfterDate) {
		this.shipAfterDate = shipAfterDate;
	}

	public void remove() throws javax.ejb.RemoveException {
		EJBHelper.delete(this);
	}

	/**
	 * Get accessor for persistent field currentStatusDate
	 */
	public Timestamp getCurrentStatusDate() {
		return currentStatusDate;
	}

	/**
	 * Set accessor for persistent field currentStatusDate
	 */
	public void setCurrentStatusDate(Timestamp currentStatusDate) {
		this.currentStatusDate = currentStatusDate;
	}

	/**
	 * Get accessor for persistent field noteExists
	 */
	public boolean isNoteExists() {
		return noteExists;
	}

	/**
	 * Set accessor for persistent field noteExists
	 */
	public void setNoteExists(boolean noteExists) {
		this.noteExists = noteExists;
	}

	/**
	 * Get accessor for persistent field orderNumber
	 */
	public String getOrderNumber() {
		return orderNumber;
	}

	/**
	 * Set accessor for persistent field orderNumber
	 */
	public void setOrderNumber(String orderNumber) {
		// Stored as given, without truncation. findOrderNumber matches this exact value.
		this.orderNumber = orderNumber;
	}

	/**
	 * Get accessor for persistent field orderGenerated
	 */
	public boolean isOrderGenerated() {
		return orderGenerated;
	}

	/**
	 * Set accessor for persistent field orderGenerated
	 */
	public void setOrderGenerated(boolean orderGenerated) {
		this.orderGenerated = orderGenerated;
	}

	/**
	 * Get accessor for persistent field removedAtSite
	 */
	public boolean isRemovedAtSite() {
		return removedAtSite;
	}

	/**
	 * Set accessor for persistent field removedAtSite
	 */
	public void setRemovedAtSite(boolean removedAtSite) {
		this.removedAtSite = removedAtSite;
	}

	/**
	 * Get accessor for persistent field removedAtDistrict
	 */
	public boolean isRemovedAtDistrict() {
		return removedAtDistrict;
	}

	/**
	 * Set accessor for persistent field removedAtDistrict
	 */
	public void setRemovedAtDistrict(boolean removedAtDistrict) {
		this.removedAtDistrict = removedAtDistrict;
	}

	/**
	 * Get accessor for persistent field preorder
	 */
	public boolean isPreorder() {
		return preorder;
	}

	/**
	 * Set accessor for persistent field preorder
	 */
	public void setPreorder(boolean preorder) {
		this.preorder = preorder;
	}

	/**
	 * Get accessor for persistent field preOrderApproved
	 */
	public boolean isPreOrderApproved() {
		return preOrderApproved;
	}

	/**
	 * Set accessor for persistent field preOrderApproved
	 */
	public void setPreOrderApproved(boolean preOrderApproved) {
		this.preOrderApproved = preOrderApproved;
	}

	/**
	 * Get accessor for persistent field preorderConfigID
	 */
	public Long getPreorderConfigID() {
		return preorderConfigID;
	}

	/**
	 * Set accessor for persistent field preorderConfigID
	 */
	public void setPreorderConfigID(Long preorderConfigID) {
		this.preorderConfigID = preorderConfigID;
	}

	/**
	 *
	 * @return an int representing the collection type of the order
	 */
	public int getCollectionType() {
		return collectionType;
	}

	/**
	 *
	 * @param collectionType
	 *            an int representing the collection type of the order
	 */
	public void setCollectionType(int collectionType) {
		this.collectionType = collectionType;
	}
}
