package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * ShipmentVO class.
 *
 */
public abstract class ShipmentVO
		implements EntityVO, Serializable {

	/**
	 * Gets a shipment value object instance.
	 * @return A shipment value object instance.
	 */
	public static ShipmentVO getInstance()
	{
		// The class is abstract, so instances always come from EJBHelper.getVO rather than a
		// constructor.
		return (ShipmentVO) EJBHelper.getVO(ShipmentVO.class);
	}

	/**
	 * Gets a shipment value object instance.
	 * @param orderID The order ID.
	 * @param transferID The transfer ID.
	 * @return A shipment value object instance.
	 */
	public static ShipmentVO getInstance(Long orderID, Long transferID) {
        // Only order ID, transfer ID and created are filled. Shipment ID stays unset so the
        // generator assigns it when the shipment is created.
        ShipmentVO shipmentValue = (ShipmentVO) EJBHelper.getVO(ShipmentVO.class);

        shipmentValue.setOrderID(orderID);
        shipmentValue.setTransferID(transferID);
        // The timestamp records when the VO was built, which can be earlier than when the shipment
        // is persisted.
        shipmentValue.setCreated(TimestampHelper.getNow());

        return shipmentValue;
	}

	/**
	 * Initializes this shipment value object from a shipment.
	 * @param shipment The shipment.
	 */
	public abstract void initialize(Shipment shipment);

	/**
	 * Merges this shipment value object into a shipment.
	 * @param shipment The shipment.
	 * @see EntityVO
	 */
	public abstract void merge(Shipment shipment);

	/**
	 * Gets the primary key field.
	 * @return The primary key field.
	 */
	@Override
	public Serializable getPK() {
		return getShipmentID();
	}

	/**
	 * Gets the shipment ID.
	 * @return The shipment ID.
	 */
	public abstract Long getShipmentID();

	/**
	 * Sets the shipment ID.
	 * @param shipmentID The shipment ID.
	 */
	public abstract void setShipmentID(Long shipmentID);

	/**
	 * Gets the order ID.
	 * @return The order ID.
	 */
	public abstract Long getOrderID();

	/**
	 * Sets the order ID.
	 * @param orderID The order ID.
	 */
	public abstract void setOrderID(Long orderID);

	/**
	 * Gets the carrier ID.
	 * @return The carrier ID.
	 */
	public abstract Long getCarrierID();

	/**
	 * Sets the carrier ID.
	 * @param carrierID The carrier ID.
	 */
	public abstract void setCarrierID(Long carrierID);

	/**
	 * Gets the transfer ID.
	 * @return The transfer ID.
	 */
	public abstract Long getTransferID();

	/**
	 * Sets the transfer ID.
	 * @param transferID The transfer ID.
	 */
	public abstract void setTransferID(Long transferID);

	/**
	 * Gets the tracking number.
	 * @return The tracking number.
	 */
	public abstract String getTrackingNumber();

	/**
	 * Sets the tracking number.
	 * @param trackingNumber The tracking number.
	 */
	public abstract void setTrackingNumber(String trackingNumber);

	/**
	 * Gets the weight
	 * @return The weight
	 */
	public abstract String getWeight();

	/**
	 * Sets the weight.
	 * @param weight The weight.
	 */
	public abstract void setWeight(String weight);
	
	/**
	 * Gets the repository shipment number.
	 * @return The repository shipment number.
	 */
	public abstract String getRepositoryShipmentNumber();

	/**
	 * Sets the repository shipment number.
	 * @param repositoryShipmentNumber The repository shipment number.
	 */
	public abstract void setRepositoryShipmentNumber(String repositoryShipmentNumber);
	
	/**
	 * Gets the state shipment ID.
	 * @return The state shipment ID.
	 */
	public abstract Long getStateShipmentID();

	/**
	 * Sets the state shipment ID.
	 * @param stateShipmentID The state shipment ID.
	 */
	public abstract void setStateShipmentID(Long stateShipmentID);

	/**
	 * Gets the created date.
	 * @return The created date.
	 */
	public abstract Timestamp getCreated();

	/**
	 * Sets the created date.
	 * @param created The created date.
	 */
	public abstract void setCreated(Timestamp created);

    /**
     * Is the transfer complete?
     * @return true if complete, false if not.
     */
	public abstract boolean isTransferComplete();
	
	/**
	 * Sets the transfer complete value.
	 * @param transferComplete The transfer complete value.
	 */
	public abstract void setTransferComplete(boolean transferComplete);
}
