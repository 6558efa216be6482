/*
 * Defines the persisted NotificationEmail record, which holds a site ID, library/textbook/asset
 * flags, a notification mode, a name with its derived sort key, and an e-mail address. Static
 * finders and two create overloads go through EJBHelper, and getVO copies an instance into a
 * NotificationEmailVO. setName truncates the name and refreshes sortableName, so the ordering used
 * by findBySiteID follows whatever name was last set.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.DestinyLogger;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.jbosshelper.ejb3.ConsortiumEntity;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;

/**
 * A NotificationEmail defines the name and e-mail address for which it is
 * wanted to send notifications about various items.
 * <p>
 * A Notification Email is associated with a consortium site. Each site may
 * define how notifications should be handled for library, textbook and asset
 * items.
 */
@Entity
@Table(name = "NotificationEmail")
@GenericGenerator(name = "HibernateSequenceCache", strategy = "com.lanvalix.fsc.destiny.util.HibernateSequenceCache", parameters = { @Parameter(name = "seqName", value = "sNotificationEmail") })
@NamedQueries(
        { 
         // Binds the single :siteID parameter that findBySiteID supplies, and returns that site's
         // rows ordered by the SortableName column that setName maintains.
         @NamedQuery(name = "NotificationEmail.findBySiteID", query = "FROM NotificationEmail WHERE siteID = :siteID ORDER BY SortableName")
        })
public
class NotificationEmail extends ConsortiumEntity
{
    private static final long      serialVersionUID = 1L;
    // Used only by the value-object create overload, to log its entry and exit.
    private static final DestinyLogger logger       = new DestinyLogger("notificationemail",
                                                                   NotificationEmail.class);

    // When a save relies on the generator, the key comes from the sNotificationEmail sequence; the
    // field-by-field create draws from that same sequence itself.
    @Id
    @GeneratedValue(generator = "HibernateSequenceCache")
    private Long                   emailID;

    private Long                   siteID;
    private boolean                library;
    private boolean                textbook;
    private boolean                asset;
    // Stored as given; no value is checked or mapped anywhere in this class.
    private int                    notificationMode;
    private String                 name;
    // Always derived through makeNameSortKey and never taken raw, since both setName and
    // setSortableName convert their input.
    private String                 sortableName;
    private String                 emailAddress;

    @Override
    public Long getPrimaryKey()
    {
        return emailID;
    }

    public void setName(String name)
    {
        // Caps the stored name at 80 characters. The sort key is then built from the stored value,
        // so a 100-character name keeps its first 80 characters and sorts by those alone.
        this.name = StringHelper.leftMost(name, 80);
        setSortableName(getName());
    }

    public String getName()
    {
        return name;
    }

    /**
     * truncates the name to 80 characters and creates a sort key from it
     * 
     * @param name
     */
    private static String makeNameSortKey(String name)
    {
        // Truncating again makes the result the same whether it is called from setName or with an
        // outside string. The sort key is then built with a limit of 240.
        String truncatedName = StringHelper.leftMost(name, 80);
        return StringHelper.makeSortKey(truncatedName, 240);
    }

    /**
     * all input is converted to a sort key
     * 
     * @param key
     */
    public void setSortableName(String key)
    {
        // Any string passed here is converted, so calling this after setName with a different
        // string leaves name and sortableName out of step.
        sortableName = makeNameSortKey(key);
    }

    public String getSortableName()
    {
        return sortableName;
    }

    public Long getEmailID()
    {
        return emailID;
    }

    public static NotificationEmail findByPrimaryKey(Long key) throws FinderException
    {
        return (NotificationEmail) EJBHelper.findByPK(NotificationEmail.class, key);
    }
    
    public static Collection findBySiteID(Long siteID)
    {
        // The map only carries the named-query parameter that EJBHelper.findAll binds.
        HashMap<String, Object> vals = new HashMap<String, Object>(0);
        vals.put("siteID", siteID);
        return EJBHelper.findAll("NotificationEmail.findBySiteID", vals);
    }

    public static NotificationEmail create(Long siteID, boolean library, boolean textbook, boolean asset, String name,
            String emailAddress, int mode) throws CreateException
    {
        NotificationEmail email = new NotificationEmail();
        try
        {
            // Takes the next sequence value before persisting and hands it to
            // setManuallyAssignedPrimaryKey, so the new row's key is fixed before EJBHelper.create
            // runs.
            Long primaryKey = DbUtil.getNextSEQ("sNotificationEmail");
            email.setManuallyAssignedPrimaryKey(primaryKey);
            
            email.setSiteID(siteID);
            email.setLibrary(library);
            email.setTextbook(textbook);
            email.setAsset(asset);
            // Setting the name here also fills sortableName, so a created row can be found in site
            // order at once.
            email.setName(name);
            email.setEmailAddress(emailAddress);
            email.setNotificationMode(mode);
            
            // The instance returned by EJBHelper.create replaces the local one, and that returned
            // instance is what callers receive.
            email = EJBHelper.create(email);
        } catch (BaseException ex)
        {
            // The message carries only the name and site; the BaseException itself is not passed
            // on.
            throw new CreateException("Couldn't create the Notification Email for name " + name + " at site " + siteID);
        }
        
        return email;
    }

    public static NotificationEmail create(NotificationEmailVO value) throws CreateException
    {

        logger.logEnter("ejbCreate");

        NotificationEmail email = new NotificationEmail();
        // merge runs outside the try, so only a BaseException from EJBHelper.create becomes a
        // CreateException. This overload draws no sequence value itself.
        value.merge(email);
        try
        {
            email = EJBHelper.create(email);
        } catch (BaseException ex)
        {
            throw new CreateException("Couldn't create the Notification Email for name " + value.getName() + " at site "
                    + value.getSiteID());
        }

        logger.logExit("ejbCreate");
        return email;
    }

    public static NotificationEmailVO getBlankVO()
    {
        return (NotificationEmailVO) EJBHelper.getVO(NotificationEmailVO.class);
    }
    
    public static NotificationEmailVO getVO(NotificationEmail email) {
        // Starts from the blank VO that EJBHelper supplies, then initialize copies this entity's
        // values into it.
        NotificationEmailVO vo = getBlankVO();
        vo.initialize(email);
        return vo;
    }
    
    public NotificationEmailVO getVO() {
        return getVO(this);
    }
    
    public void remove() throws RemoveException {
        EJBHelper.delete(this);
    }

    @Override
    public Serializable getPK()
    {
        // Returns the same emailID as getPrimaryKey.
        return this.emailID;
    }

    public boolean isLibrary()
    {
        return library;
    }

    public void setLibrary(boolean library)
    {
        this.library = library;
    }

    public boolean isTextbook()
    {
        return textbook;
    }

    public void setTextbook(boolean textbook)
    {
        this.textbook = textbook;
    }

    public String getEmailAddress()
    {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress)
    {
        this.emailAddress = emailAddress;
    }

    public Long getSiteID()
    {
        return siteID;
    }

    public void setSiteID(Long siteID)
    {
        this.siteID = siteID;
    }

    public boolean isAsset()
    {
        return asset;
    }

    public void setAsset(boolean asset)
    {
        this.asset = asset;
    }

    public int getNotificationMode()
    {
        return notificationMode;
    }

    public void setNotificationMode(int notificationMode)
    {
        this.notificationMode = notificationMode;
    }

}
