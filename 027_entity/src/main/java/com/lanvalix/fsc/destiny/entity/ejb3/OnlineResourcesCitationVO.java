/*
 * Declares the value-object form of OnlineResourcesCitation, with an abstract getter and setter
 * for each entity field. Instances come from OnlineResourcesCitation.getBlankVO and are filled
 * from an entity through initialize. Changes travel back to the entity through its populate
 * method. getPK is the only concrete method, and it reports the same key the entity reports, so
 * EntityVO code can match a VO with its entity.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;

import java.io.Serializable;

/**
 * Serializable lets VOs be written with Java serialization, and serialVersionUID is fixed at 1.
 */
public abstract class OnlineResourcesCitationVO implements EntityVO, Serializable, ICitationAuthorInformation {

	private static final long serialVersionUID = 1L;

	public Serializable getPK() {
        // Delegates to the abstract id getter, so the key value comes from whichever subclass
        // implements it.
        return this.getOnlineResourcesListDetailID();
    }

    /**
     * OnlineResourcesCitation.getVO calls this on a freshly made blank VO to copy the entity's
     * state into it.
     */
    public abstract void initialize(OnlineResourcesCitation onlineResourcesCitation);

    public abstract void merge(OnlineResourcesCitation onlineResourcesCitation);

    public abstract Long getOnlineResourcesListDetailID();

    public abstract void setOnlineResourcesListDetailID(Long onlineResourcesListDetailID);

    public abstract boolean isSubscriptionRequired();

    /**
     * The flag set here is what populate writes to the entity's subscriptionRequired.
     */
    public abstract void setSubscriptionRequired(boolean subscriptionRequired);

    public abstract String getAuthor1LastName();

    public abstract void setAuthor1LastName(String author1LastName);

    public abstract String getAuthor1FirstName();

    public abstract void setAuthor1FirstName(String author1FirstName);

    public abstract String getAuthor1MiddleInitial();

    public abstract void setAuthor1MiddleInitial(String author1MiddleInitial);

    public abstract String getAuthor2LastName();

    public abstract void setAuthor2LastName(String author2LastName);

    public abstract String getAuthor2FirstName();

    public abstract void setAuthor2FirstName(String author2FirstName);

    public abstract String getAuthor2MiddleInitial();

    public abstract void setAuthor2MiddleInitial(String author2MiddleInitial);

    public abstract String getAuthor3LastName();

    public abstract void setAuthor3LastName(String author3LastName);

    public abstract String getAuthor3FirstName();

    public abstract void setAuthor3FirstName(String author3FirstName);

    public abstract String getAuthor3MiddleInitial();

    public abstract void setAuthor3MiddleInitial(String author3MiddleInitial);

    public abstract String getOrganization();

    public abstract void setOrganization(String organization);

    public abstract String getTitle();

    /**
     * This declaration imposes no length limit; the entity enforces one in setTitle when populate
     * copies the title over.
     */
    public abstract void setTitle(String title);

    public abstract String getSortKey();

    /**
     * populate stores this value on the entity as given. makeSortKeyForOnlineResourcesCitation
     * reads this VO's own author, organization and title getters, so a VO can be filled first and
     * its sort key computed from it.
     */
    public abstract void setSortKey(String sortKey);

    public abstract String getPublicationDate();

    public abstract void setPublicationDate(String publicationDate);

    public abstract String getNameOfDatabase();

    public abstract void setNameOfDatabase(String nameOfDatabase);

    public abstract String getNameOfService();

    public abstract void setNameOfService(String nameOfService);

    public abstract String getNameOfLibrary();

    public abstract void setNameOfLibrary(String nameOfLibrary);

    public abstract String getLocationOfLibrary();

    public abstract void setLocationOfLibrary(String locationOfLibrary);

    public abstract String getAccessDate();

    public abstract void setAccessDate(String accessDate);

    public abstract String getURL();

    public abstract void setURL(String URL);

    public abstract String getNameOfPeriodical();

    public abstract void setNameOfPeriodical(String nameOfPeriodical);

    public abstract String getMedium();

    public abstract void setMedium(String medium);

}
