/*
 * Maps a Vendor-table row whose id comes from the sVendorID sequence generator, holding a name and
 * a sort key derived from it. Its JPA lifecycle callbacks branch on the name's prefix: "PRE" acts
 * before persist, update or remove, "POST" after them, and "LOAD" after a load. Each matching
 * callback loads ConfigDistrict, writes a random 7-character ASCII string into its admin email and
 * saves it. Lookup or update failures become a Hibernate CallbackException, which propagates out
 * of the persistence operation that fired the callback. create sets the name before persisting, so
 * the prefix is in place when the persist callbacks run.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.DestinyLogger;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.jbosshelper.ejb3.ConsortiumEntity;

import java.io.Serializable;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.PostLoad;
import javax.persistence.PostPersist;
import javax.persistence.PostRemove;
import javax.persistence.PostUpdate;
import javax.persistence.PrePersist;
import javax.persistence.PreRemove;
import javax.persistence.PreUpdate;
import javax.persistence.Table;

import org.hibernate.CallbackException;
import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;

@Entity
@org.hibernate.annotations.Entity()
@Table(name="Vendor")
@GenericGenerator(name="HibernateSequenceCache", strategy="com.lanvalix.fsc.destiny.util.HibernateSequenceCache", parameters = { @Parameter(name="seqName", value="sVendorID") } )
public class CallbackTestEntity_FORTESTINGONLY extends ConsortiumEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private static final DestinyLogger logger = new DestinyLogger("TestOnly_Vendor", CallbackTestEntity_FORTESTINGONLY.class);
	
	@Id
	@GeneratedValue(generator="HibernateSequenceCache")
	private Long vendorID;

	private String name;
	private String nameSortKey;

	public Long getVendorID() { return vendorID; }
	public void setVendorID(Long id) { vendorID=id;}
	
	public String getNameSortKey() { return nameSortKey; }
    public void setNameSortKey(String key) { nameSortKey = key; }    
    
	public String getName() { return name; }
	// The sort key is built from the argument as passed, with its own limit of 300, not from the
	// stored name cut to 150.
	public void setName(String name) { 
    	this.name = StringHelper.leftMost(name, 150);
        setNameSortKey(StringHelper.makeSortKey(name, 300));
    }

	// Null until the generator assigns an id at persist.
	public Serializable getPK() { return getVendorID(); }
	
	public static CallbackTestEntity_FORTESTINGONLY findByPrimaryKey(Long pk) throws FinderException {
		return (CallbackTestEntity_FORTESTINGONLY) EJBHelper.findByPK(CallbackTestEntity_FORTESTINGONLY.class, pk);
	}

	// Any failure, including one raised by a persist callback, is rethrown as a CreateException
	// carrying only the original message. logExit is then skipped.
	public static CallbackTestEntity_FORTESTINGONLY create(String name) throws CreateException {
		CallbackTestEntity_FORTESTINGONLY vendor = new CallbackTestEntity_FORTESTINGONLY();
		logger.logEnter("create");
		try {
			vendor.setName(name);		
			// Rebinds to the instance EJBHelper returns, so the caller receives that instance
			// rather than the local one.
			vendor = EJBHelper.create(vendor);
		}
		catch (Exception ex) {
			throw new CreateException("Failed to create TestOnly_Vendor: " + ex.getMessage());
		}
		logger.logExit("create");
		return vendor;		
	}

	public void remove() throws RemoveException {
		EJBHelper.delete(this);
	}	

	
	// One method serves all three "pre" events, so a "PRE" name touches ConfigDistrict on persist,
	// update and remove alike.
	@PrePersist
	@PreUpdate
	@PreRemove
	private void preUpdate() {
		// Null names skip the side effect instead of failing on startsWith.
		if ( (getName() != null) && (getName().startsWith("PRE")) ) {
			try {
				ConfigDistrict cd = ConfigDistrict.find();
				cd.setDestinyAdminEmail(RandomHelper.getASCII7String(7));
				cd = EJBHelper.update(cd);
			} catch (FinderException ex) {
				throw new CallbackException("Unable to find ConfigDistrict", ex);
			} catch (BaseException ex) {
				throw new CallbackException("Unable to update ConfigDistrict", ex);
			}
		}
	}
	
	// The "after" counterpart of preUpdate, with the same body but keyed on a "POST" prefix.
	@PostPersist
	@PostUpdate
	@PostRemove
	private void postPersistPostUpdatePostRemove() {
		if ( (getName() != null) && (getName().startsWith("POST")) ) {
			try {
				ConfigDistrict cd = ConfigDistrict.find();
				cd.setDestinyAdminEmail(RandomHelper.getASCII7String(7));
				cd = EJBHelper.update(cd);
			} catch (FinderException ex) {
				throw new CallbackException("Unable to find ConfigDistrict", ex);
			} catch (BaseException ex) {
				throw new CallbackException("Unable to update ConfigDistrict", ex);
			}
		}
	}

	
	// Runs whenever such a row is loaded, so a "LOAD" name writes ConfigDistrict on every read of
	// this entity.
	@PostLoad
	private void postLoad() {
		if ( (getName() != null) && (getName().startsWith("LOAD")) ) {
			try {
				ConfigDistrict cd = ConfigDistrict.find();
				cd.setDestinyAdminEmail(RandomHelper.getASCII7String(7));
				cd = EJBHelper.update(cd);
			} catch (FinderException ex) {
				throw new CallbackException("Unable to find ConfigDistrict", ex);
			} catch (BaseException ex) {
				throw new CallbackException("Unable to update ConfigDistrict", ex);
			}
		}
	}
}
