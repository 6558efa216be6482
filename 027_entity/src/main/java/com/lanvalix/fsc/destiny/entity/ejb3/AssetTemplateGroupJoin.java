package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.DestinyLogger;
import com.lanvalix.fsc.commons.cache.CacheType;
import com.lanvalix.fsc.commons.cache.EntityCache;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.jbosshelper.ejb3.ConsortiumEntity;

import java.io.Serializable;
import java.util.Collection;

import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import javax.persistence.AttributeOverride;
import javax.persistence.AttributeOverrides;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;

/** Persistence Class for JBoss EJB3 Bean
 * 
 * AssetTemplateGroupJoin Bean implements a persistence
 * class for Entity accessability.
 */
@Entity
@org.hibernate.annotations.Entity(dynamicUpdate = true)
@Cache(usage = CacheConcurrencyStrategy.TRANSACTIONAL)
@EntityCache(type = CacheType.SMALL)
@Table(name = "AssetTemplateGroupJoin")
public class AssetTemplateGroupJoin extends ConsortiumEntity implements
        Serializable {

    private static final long serialVersionUID = 1L;

    private static final DestinyLogger logger = new DestinyLogger(AssetTemplateGroupJoin.class.getSimpleName(), AssetTemplateGroupJoin.class);

    // -------------------------------------------------------------------------
    // Members
    // -------------------------------------------------------------------------  

    @Id
    @AttributeOverrides( {
            // The two overrides map the key's fields onto the AssetTemplateGroupID and
            // AssetTemplateID columns. The field starts as an empty key, so getPK returns null
            // only after a null is passed to setAssetTemplateGroupJoinPK.
            @AttributeOverride(name = "assetTemplateGroupID", column =
                @Column(name = "AssetTemplateGroupID")),
            @AttributeOverride(name = "assetTemplateID", column =
                @Column(name = "AssetTemplateID")) })
    private AssetTemplateGroupJoinPK assetTemplateGroupJoinPK = new AssetTemplateGroupJoinPK();

    /**
     * New joins are viewable by default. The two-argument create leaves this true, so pass false
     * explicitly to hide a template from a group.
     */
    private boolean allowView = true;

    // -------------------------------------------------------------------------
    // Constructors
    // -------------------------------------------------------------------------    

    /**
     * Constructs a default AssetTemplateGroupJoin.
     */
    public AssetTemplateGroupJoin() {
        super();
    }

    /** 
     * Constructor that initializes the entity from the value object.
     * 
     * @param value
     */
    public AssetTemplateGroupJoin(AssetTemplateGroupJoinVO value) {
        super();
        // Copies both the key and allowView from the VO. A null VO throws NullPointerException
        // inside setAssetTemplateGroupJoinValue.
        this.setAssetTemplateGroupJoinValue(value);
    }

    /**
     * Creates a new AssetTemplateGroupJoin
     * 
     * @param assetTemplateGroupID
     * @param assetTemplateID
     * @return
     * @throws BaseException
     */
    public final static AssetTemplateGroupJoin create(Long assetTemplateGroupID,
        Long assetTemplateID) throws BaseException {
        AssetTemplateGroupJoin atgj = new AssetTemplateGroupJoin();
        // The key holds the entity's whole identity and must be in place before EJBHelper.create
        // persists the row.
        atgj.setAssetTemplateGroupJoinPK(new AssetTemplateGroupJoinPK(
            assetTemplateGroupID, assetTemplateID));

        return EJBHelper.create(atgj);
    }

    /**
     * Creates a new AssetTemplateGroupJoin
     * 
     * @param assetTemplateGroupID
     * @param assetTemplateID
     * @param allowView
     * @return
     * @throws BaseException
     */
    public final static AssetTemplateGroupJoin create(Long assetTemplateGroupID,
        Long assetTemplateID, boolean allowView) throws BaseException {
        AssetTemplateGroupJoin atgj = new AssetTemplateGroupJoin();
        atgj.setAssetTemplateGroupJoinPK(new AssetTemplateGroupJoinPK(
            assetTemplateGroupID, assetTemplateID));
        // Set before EJBHelper.create so the stored row carries the flag rather than the default
        // true.
        atgj.setAllowView(allowView);

        return EJBHelper.create(atgj);
    }

    /**
     * Creates an AssetTemplateGroupJoin based on its value object.
     *
     * @param vo
     * @return AssetTemplateGroupJoin
     * @throws BaseException
     */
    public static final AssetTemplateGroupJoin create(AssetTemplateGroupJoinVO vo)
            throws BaseException {
        AssetTemplateGroupJoin atgj = new AssetTemplateGroupJoin();
        // The VO fills the new entity before it is persisted.
        vo.merge(atgj);

        return EJBHelper.create(atgj);
    }

    /**
     * sets entity values from the value object
     * 
     * @param value
     */
    public void setAssetTemplateGroupJoinValue(
        AssetTemplateGroupJoinVO value) {
        this.setAssetTemplateGroupJoinPK(value.getAssetTemplateGroupJoinPK());
        this.setAllowView(value.isAllowView());
    }

    /**
     * Return Entity's primary key
     * @return Serializable
     */
    public Serializable getPK() {
        // Returns the held key object itself, so changing its fields changes this entity's
        // identity.
        return (assetTemplateGroupJoinPK);
    }

    public static final AssetTemplateGroupJoin findByPrimaryKey(
        AssetTemplateGroupJoinPK key) throws FinderException {
        return (AssetTemplateGroupJoin) EJBHelper.findByPK(
            AssetTemplateGroupJoin.class, key);
    }

    /**
     * Finds an AssetTemplateGroupJoin by the composite key
     * 
     * @param assetTemplateGroupID
     * @param templateID
     * @return
     * @throws FinderException
     */
    public static AssetTemplateGroupJoin findByAssetTemplateGroupIDAndTemplateID(
        Long assetTemplateGroupID, Long templateID) throws FinderException {
        // The argument order must match the key constructor: group ID first, then template ID.
        AssetTemplateGroupJoinPK key = new AssetTemplateGroupJoinPK(
            assetTemplateGroupID, templateID);

        return findByPrimaryKey(key);
    }

    /**
     * Finds all AssetTemplateGroupJoins of the given asset template group
     *
     * @param assetTemplateGroupID
     * @return the matching AssetTemplateGroupJoins
     */
    @SuppressWarnings("unchecked")
    public static Collection<AssetTemplateGroupJoin> findByAssetTemplateGroupID(
        Long assetTemplateGroupID) {
        // The group ID is placed directly into the query text. A null ID produces "= null", which
        // matches no rows in SQL, so the result is empty.
        String sql = "SELECT "
            + EJBHelper.getSelectColumnsString("AssetTemplateGroupJoin", "atgj")
            + " " + "FROM AssetTemplateGroupJoin atgj WHERE "
            + "atgj.AssetTemplateGroupID = " + assetTemplateGroupID;

        return EJBHelper.findAll(
            sql, AssetTemplateGroupJoin.class);
    }

    @SuppressWarnings("unchecked")
    public static Collection<AssetTemplateGroupJoin> findByAssetTemplateGroupsWithAllowBeingFalse(
        Long assetTemplateGroupID) {
        // Selects only joins stored with AllowView 0, meaning not viewable, for the given group.
        // Null handling is the same as in findByAssetTemplateGroupID.
        String sql = "SELECT "
            + EJBHelper.getSelectColumnsString("AssetTemplateGroupJoin", "atgj")
            + " " + "FROM AssetTemplateGroupJoin atgj WHERE "
            + "AllowView = 0 AND "
            + "atgj.AssetTemplateGroupID = " + assetTemplateGroupID;

        return EJBHelper.findAll(
            sql, AssetTemplateGroupJoin.class);
    }

    /**
     * Return the AssetTemplateGroupJoin VO of this entity
     *
     * @return an AssetTemplateGroupJoinVO
     * @throws BaseException
     */
    public AssetTemplateGroupJoinVO getAssetTemplateGroupJoinVO()
            throws BaseException {
        // The VO is filled from this entity's current key and allowView.
        AssetTemplateGroupJoinVO vo = (AssetTemplateGroupJoinVO) EJBHelper.getVO(AssetTemplateGroupJoinVO.class);
        vo.initialize(this);

        return (vo);
    }

    /**
     * Remove this instance from the datastore.</br>
     * @throws RemoveException
     */
    public void remove() throws javax.ejb.RemoveException {
        EJBHelper.delete(this);
    }

    /**
     * @return Returns the assetTemplateGroupJoinPK.
     */
    public AssetTemplateGroupJoinPK getAssetTemplateGroupJoinPK() {
        return assetTemplateGroupJoinPK;
    }

    /**
     * @param assetTemplateGroupJoinPK The assetTemplateGroupJoinPK to set.
     */
    public void setAssetTemplateGroupJoinPK(
        AssetTemplateGroupJoinPK assetTemplateGroupJoinPK) {
        this.assetTemplateGroupJoinPK = assetTemplateGroupJoinPK;
    }

    /**
     * Gets the assetTemplateGroupID of this AssetTemplateGroupJoin.
     * 
     * @return Returns assetTemplateGroupID
     */
    public Long getAssetTemplateGroupID() {
        // Checked for null because setAssetTemplateGroupJoinPK accepts null. In that case both ID
        // getters return null instead of throwing.
        return this.getPK() == null ? null
            : ((AssetTemplateGroupJoinPK) this.getPK()).getAssetTemplateGroupID();
    }

    /**
     * Gets the assetTemplateID of this AssetTemplateGroupJoin.
     * 
     * @return Returns assetTemplateID
     */
    public Long getAssetTemplateID() {
        return this.getPK() == null ? null
            : ((AssetTemplateGroupJoinPK) this.getPK()).getAssetTemplateID();
    }

    /**
     * @return Returns the allowView.
     */
    public boolean isAllowView() {
        return allowView;
    }

    /**
     * @param allowView The allowView to set.
     */
    public void setAllowView(boolean allowView) {
        this.allowView = allowView;
    }
}
