package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.DestinyLogger;
import com.lanvalix.fsc.commons.string.StringHelper;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.jbosshelper.ejb3.ConsortiumEntity;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.HashMap;

import javax.ejb.FinderException;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;
import org.hibernate.annotations.Proxy;

/**
 * Shipment entity bean.
 *
 */
@Entity
@org.hibernate.annotations.Entity(dynamicUpdate=true)
@GenericGenerator(name = "HibernateSequenceCache",
	strategy = "com.lanvalix.fsc.destiny.util.HibernateSequenceCache",
	parameters = @Parameter(name = "seqName", value = "sCarriersID") )
@NamedQueries({
		// Each finder selects its query by this name, so a renamed query must be renamed in its
		// finder too. The trailing shipmentID sort keeps rows with equal created values in a
		// stable order.
		@NamedQuery(name = "Shipment.findByOrderID", query = "FROM Shipment WHERE orderID = :orderID ORDER BY shipmentID"),
		@NamedQuery(name = "Shipment.findByOrderIDCreatedSortDesc", query = "FROM Shipment WHERE orderID = :orderID ORDER BY created DESC, shipmentID"),
		@NamedQuery(name = "Shipment.findByOrderIDCreatedSort", query = "FROM Shipment WHERE orderID = :orderID ORDER BY created, shipmentID"),
		@NamedQuery(name = "Shipment.findByStateShipmentID", query = "FROM Shipment WHERE stateShipmentID = :stateShipmentID ORDER BY stateShipmentID"),
		@NamedQuery(name = "Shipment.findByTransferID", query = "FROM Shipment WHERE TransferID = :transferID ORDER BY ShipmentID"),
})
@Proxy(lazy=true)
public class Shipment extends ConsortiumEntity {

	private static final long serialVersionUID = 1L;
    private static final DestinyLogger logger = new DestinyLogger(
            "Shipment", Shipment.class);
	// The key comes from the HibernateSequenceCache generator declared on the class, so callers
	// leave shipmentID unset before create.
	@Id
	@GeneratedValue(generator = "HibernateSequenceCache")
	private Long shipmentID;
	private Long orderID;
	private Long carrierID;
	private Timestamp created;
	private Long transferID;
	private Long stateShipmentID;
	private String trackingNumber;
	private String weight;
	private String repositoryShipmentNumber;
	// Primitive, so a new shipment starts as false and the value is never null.
	private boolean transferComplete;

    /**
     * Creates a new shipment based on the shipment value object passed in.
     * @param shipmentValue The shipment value object containing the new shipment properties.
     * @return The new shipment.
     * @exception BaseException if an error occurs.
     */
    public static Shipment create(ShipmentVO shipmentValue)
            throws BaseException {
        logger.logEnter("create");
        Shipment shipment = null;

        // The VO values are copied onto a fresh entity before it is persisted. The instance
        // returned by EJBHelper.create replaces the local one, and that is what callers get.
        shipment = new Shipment();
        shipmentValue.merge(shipment);
        shipment = EJBHelper.create(shipment);
        logger.logExit("create");
        return shipment;
    }

    /**
     * Finds a shipment by primary key.
     * @param pk The primary key.
     * @return The shipment.
     * @exception FinderException if no shipment is found.
     */
    public static Shipment findByPrimaryKey(Long pk) throws FinderException {
    	return (Shipment) EJBHelper.findByPK(Shipment.class, pk);
	}

    /**
     * Finds shipments by order ID sorted by shipment ID.
     * @param orderID The order ID.
     * @return The shipments.
     */
    public static Collection<Shipment> findByOrderID(Long orderID)
    {
        // Capacity 1 because the query takes a single parameter.
        final int initialCapacity = 1;
        HashMap<String, Object> vals = new HashMap<String, Object>(initialCapacity);
        vals.put("orderID", orderID);
        return EJBHelper.findAll("Shipment.findByOrderID", vals);
    }

    /**
     * Finds shipments by order ID sorted by create date.
     * @param orderID The order ID.
     * @param descending True descending order, false ascending order.
     * @return The shipments.
     */
    
    public static Collection<Shipment> findByOrderIDCreatedSort(Long orderID, boolean descending)
    {
        final int initialCapacity = 1;
        HashMap<String, Object> vals = new HashMap<String, Object>(initialCapacity);
        vals.put("orderID", orderID);
        // The flag picks between two query names. Both must stay declared in NamedQueries, or this
        // call refers to a query that does not exist.
        return EJBHelper.findAll("Shipment."+(descending ? "findByOrderIDCreatedSortDesc" : "findByOrderIDCreatedSort"), vals);
    }
    
    /**
     * Finds shipment by state shipment ID.
     * @param stateShipmentID The state shipment ID.
     * @return The shipment.
     */
    public static Shipment findByStateShipmentID(Long stateShipmentID) throws FinderException
    {
        final int initialCapacity = 1;
        HashMap<String, Object> vals = new HashMap<String, Object>(initialCapacity);
        vals.put("stateShipmentID", stateShipmentID);
        // Casts to a single Shipment, so at most one row per stateShipmentID is expected. Lookup
        // failures surface as FinderException.
        return (Shipment) EJBHelper.find("Shipment.findByStateShipmentID", vals);
    }

    /**
     * Finds shipments by transfer ID.
     * @param transferID The transfer ID.
     * @return The shipments.
     */
    public static Collection<Shipment> findByTransferID(Long transferID)
    {
    	final int initialCapacity = 1;
    	HashMap<String, Object> vals = new HashMap<String, Object>(initialCapacity);
    	vals.put("transferID", transferID);
    	return EJBHelper.findAll("Shipment.findByTransferID", vals);
    }

    /**
     * Gets a shipment value object for this shipment.
     * @return The shipment value object.
     */
    public ShipmentVO getShipmentValue() {
        // ShipmentVO is abstract, so the concrete instance comes from EJBHelper.getVO. initialize
        // then fills it from this entity.
        ShipmentVO vo = (ShipmentVO) EJBHelper.getVO(ShipmentVO.class);
        vo.initialize(this);
        return vo;
    }

    /**
     * Sets this shipment's properties based on those in the shipment value object passed in.
     * @param vo The shipment value object containing the changes.
     */
    public void setShipmentValue(ShipmentVO vo) {
        // A null VO leaves the entity unchanged instead of failing.
        if (vo != null) {
            vo.merge(this);
        }
    }

    /**
     * @return The carrier ID
     */
    public Long getCarrierID() {
        return carrierID;
    }

    /**
     * @param carrierID The carrier ID to set.
     */
    public void setCarrierID(Long carrierID) {
        this.carrierID = carrierID;
    }

    /**
     * @return The primary key
     */
    public Serializable getPK() {
		return getShipmentID();
	}

    /**
	 * @return The shipment ID
	 */
	public Long getShipmentID() {
		return shipmentID;
	}

	/**
	 * @param shipmentID The shipment ID to set.
	 */
	public void setShipmentID(Long shipmentID) {
		this.shipmentID = shipmentID;
	}

	/**
	 * @return The order ID
	 */
	public Long getOrderID() {
		return orderID;
	}

	/**
	 * @param orderID The order ID to set.
	 */
	public void setOrderID(Long orderID) {
		this.orderID = orderID;
	}

	/**
	 * @return The transfer ID
	 */
	public Long getTransferID() {
		return transferID;
	}

	/**
	 * @param transferID The transfer ID to set.
	 */
	public void setTransferID(Long transferID) {
		this.transferID = transferID;
	}

	/**
	 * @return The tracking number
	 */
	public String getTrackingNumber() {
		return trackingNumber;
	}

	/**
	 * @param trackingNumber The tracking number to set.
	 */
	public void setTrackingNumber(String trackingNumber) {
		// The tracking number is limited to 50 characters through StringHelper.truncate. For
		// example, a 60-character value does not reach the field whole.
		this.trackingNumber = StringHelper.truncate(trackingNumber, 50, false);
	}

	/**
	 * @return The weight
	 */
	public String getWeight() {
		return weight;
	}

	/**
	 * @param weight The weight to set.
	 */
	public void setWeight(String weight) {
		// Weight is a string and gets the same 50-character limit as the tracking number.
		this.weight = StringHelper.truncate(weight, 50, false);
	}

	/**
	 * @return The repositoryShipmentNumber
	 */
	public String getRepositoryShipmentNumber() {
		return repositoryShipmentNumber;
	}

	/**
	 * @param repositoryShipmentNumber The repositoryShipmentNumber to set.
	 */
	public void setRepositoryShipmentNumber(String repositoryShipmentNumber) {
		// Unlike tracking number and weight, this value is stored as given with no length limit.
		this.repositoryShipmentNumber = repositoryShipmentNumber;
	}
	
	/**
	 * @return The state shipment ID
	 */
	public Long getStateShipmentID() {
		return stateShipmentID;
	}

	/**
	 * @param stateShipmentID The state shipment ID to set.
	 */
	public void setStateShipmentID(Long stateShipmentID) {
		this.stateShipmentID = stateShipmentID;
	}

	/**
	 * @return The created date
	 */
	public Timestamp getCreated() {
		return created;
	}

	/**
	 * @param created The create date to set.
	 */
	public void setCreated(Timestamp created) {
		this.created = created;
	}

	public boolean isTransferComplete()
	{
		return transferComplete;
	}

	public void setTransferComplete(boolean transferComplete)
	{
		this.transferComplete = transferComplete;
	}
}
