/*
 * Abstract value object for the link between a site and a patron. Its getters, setters and dirty
 * checks are left for a generated subclass, and main hands this class to MagicVOBuilder to produce
 * that subclass. Its key pairs the site ID with the patron ID. The two concrete hooks,
 * preInitialize and preMerge, move IDs between this value and a SitePatron entity: preInitialize
 * pulls the patron ID, and optionally the patron's value object, from the entity's attached
 * Patron, while preMerge pushes this value's non-null IDs onto the entity. The only state held
 * here is the preventPatronLoad flag that preInitialize checks.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.Barcode;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.ObjectHelper;
import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.jbosshelper.vo.MagicVOBuilder;
import com.lanvalix.fsc.jbosshelper.vo.annotation.DynamicFieldInitializer;
import com.lanvalix.fsc.jbosshelper.vo.annotation.IntFieldInitializer;

import java.io.Serializable;
import java.sql.Timestamp;

public abstract class SitePatronVO implements EntityVO, Serializable
{
    private static final long serialVersionUID = 1L;

    @Override
    public Serializable getPK()
    {
        // A new key is built on every call, so it reflects the site and patron IDs held at that
        // moment.
        return new SitePatronPK(getSiteID(), getPatronID());
    }
    
    public abstract void initialize(SitePatron entity);
    
    /**
     * Acts only when the entity has a Patron attached; without one the entity comes back
     * untouched. It first makes the entity's own patron ID agree with that Patron, then copies the
     * Patron's value object into this one unless loading has been turned off. It returns the same
     * entity it was given, so calls can be chained.
     */
    public SitePatron preInitialize(SitePatron entity)
    {
        if (entity.getPatron() != null)
        {
            entity.setPatronID(entity.getPatron().getPatronID());
            // When preventPatronLoad is set, the getVO call on the Patron is skipped and this
            // value's patron value object keeps whatever it held before.
            if (!isPreventPatronLoad())
            {
                setPatronVO(entity.getPatron().getVO());
            }
        }

        return entity;
    }

    public abstract void merge(SitePatron entity);

    /**
     * Copies an ID only when it is non-null, so a partly filled value never blanks the entity. For
     * example, patron ID 42 with a null site ID sets the entity's patron ID to 42 and leaves its
     * site ID unchanged. Returns the same entity it was given.
     */
    public SitePatron preMerge(SitePatron entity)
    {
        if (getPatronID() != null)
        {
            entity.setPatronID(getPatronID());
        }
        
        if (getSiteID() != null)
        {
            entity.setSiteID(getSiteID());
        }
        
        return entity;
    }

    /**
     * Return a new SitePatronVO based on <i>this</i>.
     * @return a copy of this value object.
     */
    public abstract SitePatronVO copyThisVO();

    @DynamicFieldInitializer(PatronVOInitializer.class)
    public abstract PatronVO getPatronVO();
    
    public abstract void setPatronVO(PatronVO vo);
    
    public abstract Long getSiteID();
    
    public abstract void setSiteID(Long siteID);
    
    public abstract void resetTeacherDirty(boolean coerce);
    
    public abstract void setTeacher(boolean teacher);
    
    public abstract boolean isTeacher();
    
    public abstract boolean isTeacherModified();
    
    public abstract void setPreferredSite(boolean preferredSite);
    
    public abstract boolean isPreferredSite();
    
    public abstract boolean isUpdatingSortables();
    
    public abstract void resetAcceptableUsePolicyOnFileDirty(boolean coerce);
    
    public abstract void setAcceptableUsePolicyOnFile(boolean acceptableUsePolicyOnFile);
    
    public abstract boolean isAcceptableUsePolicyOnFile();
    
    public abstract void setPatronBarcode(String patronBarcodeSortable) throws BaseException;
    
    public abstract String getPatronBarcode();
    
    public abstract String getPatronBarcodeSortable();
    
    public abstract void setUserField1(String userField1);
    
    public abstract String getUserField1();
    
    public abstract void setUserField2(String userField2);
    
    public abstract String getUserField2();
    
    public abstract void setUserField3(String userField3);
    
    public abstract String getUserField3();
    
    public abstract void setUserField4(String userField4);
    
    public abstract String getUserField4();
    
    public abstract void setUserField5(String userField5);
    
    public abstract String getUserField5();
    
    public abstract void setCardExpires(Timestamp cardExpires);
    
    public abstract Timestamp getCardExpires();
    
    public abstract void setStatus(int status);
    
    public abstract int getStatus();
    
    /**
     * Lets callers that hold a SitePatron.Status skip the conversion themselves; the enum's
     * intValue goes to the int setter, which does the storing.
     */
    public void setStatus(SitePatron.Status status)
    {
        setStatus(status.intValue());
    }

    public abstract Long getPatronID();
    
    public abstract void setPatronID(Long patronID);

    public abstract void setPatronID(Long patronID, boolean doNotUpdateCache);

    public abstract Timestamp getCreated();
    
    public abstract void setCreated(Timestamp created);
    
    public abstract Timestamp getUpdated();
    
    public abstract void setUpdated(Timestamp updated);
    
    public abstract Long getPatronTypeID();
    
    public abstract void setPatronTypeID(Long patronTypeID);
    
    public abstract Long getAssetTemplateGroupID();

    public abstract void setAssetTemplateGroupID(Long assetTemplateGroupID);
    
    public abstract Long getHomeroomID();
    
    public abstract void setHomeroomID(Long homeroomID);
    
    public abstract Long getRoleID();
    
    public abstract void setRoleID(Long roleID);
    
    public abstract boolean isLanvalixEBookBookingNotification();
    
    public abstract void setLanvalixEBookBookingNotification(boolean followettEBookBookingNotification);
    
    @IntFieldInitializer(-1)
    public abstract void setAssignBarcodeType(int assignBarcodeType);
    
    public abstract int getAssignBarcodeType();
    
    public abstract Barcode getStartingBarcode();
    
    /**
     * Package-visible, not transient and false by default, so preInitialize loads the patron value
     * unless a caller turns this off, and the setting travels with the value when it is
     * serialized.
     */
    boolean preventPatronLoad;
    
    public boolean isPreventPatronLoad()
    {
        return this.preventPatronLoad;
    }
    
    public void setPreventPatronLoad(boolean preventPatronLoad)
    {
        this.preventPatronLoad = preventPatronLoad;
    }

    public abstract boolean isDirty();
    /** @return the names of the fields changed since the value was read (MagicVOBuilder writes it) */
    public abstract String[] listDirtyFields();
    public abstract boolean isTeacherDirty();
    public abstract boolean isPreferredSiteDirty();
    public abstract boolean isStatusDirty();
    public abstract boolean isCardExpiresDirty();
    public abstract boolean isUserField1Dirty();
    
    // a main (static) method to generate this class
    public static void main(String[] args) 
    {
        // Configuration runs first, then debug mode is forced on the builder, and only after that
        // is buildVO called with this class.
        DestinyConfigurator.configure();
        MagicVOBuilder.forceDebug();
        MagicVOBuilder.buildVO(SitePatronVO.class);
    }

    /**
     * Builds a bracketed summary of the site ID, barcode, patron ID and two flags through
     * ObjectHelper.appendToStringIfNotEmpty. The preferred flag is always passed as a Boolean, but
     * the eBook notification flag is passed as Boolean.TRUE when set and as null otherwise, so a
     * false value reaches the helper as null. The caller gets the StringBuilder back and can
     * append more to it.
     */
    public static StringBuilder toStringFormatter(SitePatronVO value)
    {
        StringBuilder buffer = new StringBuilder();

        buffer.append("SitePatronVO[");
        
        ObjectHelper.appendToStringIfNotEmpty(buffer, "siteID", value.getSiteID());
        ObjectHelper.appendToStringIfNotEmpty(buffer, "barcode", value.getPatronBarcode());
        ObjectHelper.appendToStringIfNotEmpty(buffer, "patronID", value.getPatronID());
        ObjectHelper.appendToStringIfNotEmpty(buffer, "preferred", Boolean.valueOf(value.isPreferredSite()));
        ObjectHelper.appendToStringIfNotEmpty(buffer, "isLanvalixEBookBookingNotification", (value.isLanvalixEBookBookingNotification() ? Boolean.TRUE : null));

        buffer.append("]");

        return buffer;
    }
    
    /**
     * Instance shortcut that runs the static formatter on this value and returns the result as a
     * String.
     */
    public String toStringFormatter()
    {
        return toStringFormatter(this).toString();
    }
}
