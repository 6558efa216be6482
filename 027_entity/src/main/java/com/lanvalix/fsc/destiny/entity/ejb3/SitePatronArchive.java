/*
 * Persists archived site–patron records keyed by a composite site ID and patron ID. Each record
 * holds a patron barcode, its sortable form and a preferred-site flag. Finders go through
 * EJBHelper, either by key or by patron ID through a named query. updateSortableData normalizes
 * the stored barcode through Barcode and rewrites both the display and sortable forms, so it must
 * run after setPatronBarcode for the two to agree.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.DestinyLogger;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.util.Barcode;
import com.lanvalix.fsc.destiny.util.BarcodeValidationException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.jbosshelper.ejb3.ConsortiumEntity;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;

import javax.ejb.FinderException;
import javax.persistence.AttributeOverride;
import javax.persistence.AttributeOverrides;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

/**
 * dynamicUpdate makes Hibernate write only the changed columns when updating a row.
 */
@Entity
@org.hibernate.annotations.Entity(dynamicUpdate = true)
@NamedQueries({
    @NamedQuery(name = "SitePatronArchive.findByPatronID",
            query = "From SitePatronArchive WHERE patronID = :patronID")
    })
public class SitePatronArchive extends ConsortiumEntity {

    private static final long serialVersionUID = 1;

    private static DestinyLogger logger = new DestinyLogger("SitePatronArchive", SitePatronArchive.class);

    // The embedded key's siteID and patronID map to columns of the same names. The field is
    // initialized so that the key getters and setters below can delegate to it on a new instance
    // without a null check.
    @Id
    @AttributeOverrides({
            @AttributeOverride(name = "siteID",
                    column = @Column(name = "siteID")),
            @AttributeOverride(name = "patronID",
                    column = @Column(name = "patronID"))
    })
    private SitePatronArchivePK sitePatronArchivePK = new SitePatronArchivePK();

    // Kept in step with patronBarcode only by updateSortableData.
    private String patronBarcodeSortable;

    private String patronBarcode;
    
    private boolean preferredSite;

    @Override
    public Serializable getPK() {
        return sitePatronArchivePK;
    }

    public static SitePatronArchive findByPK(final SitePatronArchivePK sitePatronArchivePK) throws FinderException {
        return (SitePatronArchive) EJBHelper.findByPK(SitePatronArchive.class, sitePatronArchivePK);
    }

    public static SitePatronArchive findByPK(final Long siteID, final Long patronID) throws FinderException {
        return findByPK(new SitePatronArchivePK(siteID, patronID));
    }

    // A patron may have rows at several sites, but this returns only the first one the query
    // yields. The query has no ORDER BY, so which site's row comes back is not fixed here. A null
    // or empty result raises FinderException instead of returning null.
    public static SitePatronArchive findByPatronID(final Long patronID) throws FinderException {
        HashMap<String, Object> vals = new HashMap<String, Object>(1);
        vals.put("patronID", patronID);

        Collection<SitePatronArchive> col = EJBHelper.findAll("SitePatronArchive.findByPatronID", vals);

        SitePatronArchive result = null;
        if (col == null || col.isEmpty()) {
            throw new FinderException("Unable to find SitePatronArchvie entry for patron ID:" + patronID);
        } else {
            result = col.iterator().next();
        }
        return result;
    }

    // A null or empty barcode leaves both fields untouched. Otherwise Barcode validates and
    // reformats it. On success both fields are overwritten; on a validation failure both keep
    // their previous values and only an error is logged.
    public void updateSortableData() {

        String newPatronBarcode = getPatronBarcode();

        if (!StringHelper.isEmpty(newPatronBarcode)) {
            try {
                Barcode newBarcode = new Barcode(newPatronBarcode,
                                                 1,
                                                 Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED);

                // The displayable form replaces the raw input, so the stored barcode matches the
                // one the sortable form was derived from.
                setPatronBarcode(newBarcode.getDisplayable());
                setPatronBarcodeSortable(newBarcode.getSortable());
            } catch (BarcodeValidationException ex) {
                logger.error("Unable to create Barcode object: " + newPatronBarcode + ", " + 1);
            }
        }
    }

    public Long getPatronID() {
        return sitePatronArchivePK.getPatronID();
    }

    // The key setters write through to the embedded key object, so calling them changes this
    // entity's identity.
    public void setPatronID(final Long patronID) {
        sitePatronArchivePK.setPatronID(patronID);
    }

    public Long getSiteID() {
        return sitePatronArchivePK.getSiteID();
    }

    public void setSiteID(final Long siteID) {
        sitePatronArchivePK.setSiteID(siteID);
    }

    public String getPatronBarcodeSortable() {
        return patronBarcodeSortable;
    }

    public void setPatronBarcodeSortable(final String patronBarcodeSortable) {
        this.patronBarcodeSortable = patronBarcodeSortable;
    }

    public String getPatronBarcode() {
        return patronBarcode;
    }

    public void setPatronBarcode(final String patronBarcode) {
        this.patronBarcode = patronBarcode;
    }
    
    public boolean isPreferredSite() {
        return preferredSite;
    }

    public void setPreferredSite(final boolean preferredSite) {
        this.preferredSite = preferredSite;
    }
}
