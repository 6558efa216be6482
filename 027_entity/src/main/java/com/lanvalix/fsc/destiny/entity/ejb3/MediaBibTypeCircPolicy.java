/*
 * Maps a site and a bib type to a media circulation type, keyed by the pair of siteID and bibType
 * through MediaBibTypeCircPolicyPK. New rows are created from a MediaBibTypeCircPolicyVO and
 * persisted with EJBHelper, and single rows are found by that key. The two named queries return
 * all rows for a site or for a media circulation type, each sorted by bib type.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.EJB3FinderException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.jbosshelper.ejb3.ConsortiumEntity;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;

import javax.ejb.CreateException;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

@NamedQueries(value={
    @NamedQuery(name="MediaBibTypeCircPolicy.findBySiteID",
            query="FROM MediaBibTypeCircPolicy WHERE siteID = :siteID ORDER BY BibType"),
    @NamedQuery(name="MediaBibTypeCircPolicy.findByMediaCircTypeID",
            query="FROM MediaBibTypeCircPolicy WHERE MediaCircTypeID = :mediaCircTypeID ORDER BY BibType")
})
@IdClass(MediaBibTypeCircPolicyPK.class)
@Entity
@org.hibernate.annotations.Entity(dynamicUpdate=true)
public class MediaBibTypeCircPolicy extends ConsortiumEntity 
{
    // Copies the two key fields and the media circulation type from the VO, then persists. Any
    // exception, including one thrown while reading the VO, is turned into a CreateException that
    // shows the VO's toString.
    public static MediaBibTypeCircPolicy create(MediaBibTypeCircPolicyVO value) throws CreateException 
    {
        MediaBibTypeCircPolicy m = new MediaBibTypeCircPolicy();
        try 
        {
            m.setSiteID(value.getSiteID());
            m.setBibType(value.getBibType());
            m.setMediaCircTypeID(value.getMediaCircTypeID());
            m = EJBHelper.create(m);
        } 
        catch (Exception ex) 
        {
            throw new CreateException("Couldn't get the next MediaBibTypeCircPolicy sequence (VALUE: "+value.toString()+")");
        }
        return m;
    }

    public static MediaBibTypeCircPolicy findByPrimaryKey(MediaBibTypeCircPolicyPK pk) throws EJB3FinderException 
    {
        return (MediaBibTypeCircPolicy) EJBHelper.findByPK(MediaBibTypeCircPolicy.class, pk);
    }

    // The map key must match the :siteID name used in the named query.
    public static Collection<MediaBibTypeCircPolicy> findBySiteID(Long siteID) {
        HashMap<String, Object> parms = new HashMap<String, Object>(1);
        parms.put("siteID", siteID);
        return (Collection<MediaBibTypeCircPolicy>)EJBHelper.findAll("MediaBibTypeCircPolicy.findBySiteID", parms);
    }
    // Same pattern as findBySiteID, bound to the :mediaCircTypeID parameter.
    public static Collection<MediaBibTypeCircPolicy> findByMediaCircTypeID(Long mediaCircTypeID) {
        HashMap<String, Object> parms = new HashMap<String, Object>(1);
        parms.put("mediaCircTypeID", mediaCircTypeID);
        return (Collection<MediaBibTypeCircPolicy>)EJBHelper.findAll("MediaBibTypeCircPolicy.findByMediaCircTypeID", parms);
    }

    @Id
    private Long siteID;
    @Id
    private int bibType;
    private Long mediaCircTypeID;
    
    public Long getSiteID() {
        return siteID;
    }

    public void setSiteID(Long siteID) {
        this.siteID = siteID;
    }

    public int getBibType() {
        return bibType;
    }

    public void setBibType(int bibType) {
        this.bibType = bibType;
    }

    public Long getMediaCircTypeID() {
        return mediaCircTypeID;
    }

    public void setMediaCircTypeID(Long mediaCircTypeID) {
        this.mediaCircTypeID = mediaCircTypeID;
    }

    public MediaBibTypeCircPolicyVO getMediaBibTypeCircPolicyValue() {
        MediaBibTypeCircPolicyVO vo = (MediaBibTypeCircPolicyVO)EJBHelper.getVO(MediaBibTypeCircPolicyVO.class);
        vo.initialize(this);
        return vo;
    }

    // Passes this entity to the VO's merge; the copying is done by the VO, not here.
    public void setMediaBibTypeCircPolicyValue(MediaBibTypeCircPolicyVO value) {
        value.merge(this);
    }

    // Builds a new key object from the current siteID and bibType on each call, so a later setter
    // change shows up in the next key.
    public Serializable getPK() {
        return new MediaBibTypeCircPolicyPK(siteID, bibType);
    }
}
