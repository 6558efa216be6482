/*
 * Persists a user's named list, keyed by listID drawn from the sMyListID sequence. The create
 * methods fetch the next sequence value themselves and store it as the manually assigned key
 * before setting any other field, because setName may fold that key into the sort key. Name and
 * description are cut to 30 and 1000 characters on create. populate copies a MyListVO onto an
 * existing row and saves it through EJBHelper.update. Value objects come from EJBHelper.getVO and
 * are filled by initialize.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ObjectHelper;
import com.lanvalix.fsc.jbosshelper.ejb3.ConsortiumEntity;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;

/**
 * List object
 */
@Entity
@org.hibernate.annotations.Entity(dynamicUpdate=true)
@GenericGenerator(name="HibernateSequenceCache",
    strategy="com.lanvalix.fsc.destiny.util.HibernateSequenceCache",
    parameters=
    {
        @Parameter(name="seqName", value="sMyListID")
    }
)
public class MyList extends ConsortiumEntity
{
    private static final long serialVersionUID = 1L;
    
    public Serializable getPK()
    {
        return getListID();
    }
    public Long getPrimaryKey()
    {
        return getListID();
    }
    // Equality and hashCode both rest on listID alone.
    public boolean equals(Object obj)
    {
        boolean retval = false;
        if (obj instanceof MyList)
        {
            MyList rhs = (MyList)obj;
            retval = ObjectHelper.equals(getPK(), rhs.getPK());
        }
        return retval;
    }    
    public int hashCode()
    {
        return (listID != null) ? listID.hashCode() : 0;
    }
    
    // Order matters: the key and userID must be set before setName, since setName reads both to
    // choose the sort key. updated is stamped with the current time. A BaseException from the
    // sequence or from persisting becomes a CreateException naming the list.
    public static MyList create(Long userID, String name, String description) throws CreateException
    {
        MyList myList = new MyList();
        try
        {
            Long primaryKey = DbUtil.getNextSEQ("sMyListID");
            myList.setManuallyAssignedPrimaryKey(primaryKey);
            myList.setUserID(userID);
            myList.setName(StringHelper.truncate(name,30,false));
            myList.setDescription(StringHelper.truncate(description,1000,false));
            myList.setUpdated(TimestampHelper.getNow());
            myList = EJBHelper.create(myList);
        }
        catch (BaseException ex)
        {
            throw new CreateException("Couldn't create the MyList from name (VALUE: "+name+")");
        }
        return myList;
    }
    // Same steps as the three-argument create, but also sets the public and district-public flags
    // before persisting.
    public static MyList create(Long userID, String name, String description, boolean publicList, boolean districtPublic) throws CreateException
    {
        MyList myList = new MyList();
        try
        {
            Long primaryKey = DbUtil.getNextSEQ("sMyListID");
            myList.setManuallyAssignedPrimaryKey(primaryKey);
            myList.setUserID(userID);
            myList.setName(StringHelper.truncate(name,30,false));
            myList.setDescription(StringHelper.truncate(description,1000,false));
            myList.setPublicList(publicList);
            myList.setDistrictPublic(districtPublic);            
            myList.setUpdated(TimestampHelper.getNow());
            myList = EJBHelper.create(myList);
        }
        catch (BaseException ex)
        {
            throw new CreateException("Couldn't create the MyList from name (VALUE: "+name+")");
        }
        return myList;
    }
    // userID is set before name so the sort key is built for the new owner. updated is taken from
    // the VO as is, not stamped here, and the changes are written at once by EJBHelper.update.
    public void populate(MyListVO vo) throws BaseException
    {
        setUserID(vo.getUserID());
        setPublicList(vo.isPublicList());
        setDistrictPublic(vo.isDistrictPublic());
        setName(vo.getName());
        setDescription(vo.getDescription());
        setUpdated(vo.getUpdated());
        EJBHelper.update(this);
    }
    
    public void remove() throws RemoveException
    {
        EJBHelper.delete(this);
    }
    
    public static MyList findByPrimaryKey(Long key) throws FinderException
    {
        return (MyList)EJBHelper.findByPrimaryKey(MyList.class, key);
    }    
    
    public static MyListVO getBlankVO()
    {
        return (MyListVO)EJBHelper.getVO(MyListVO.class);
    }
    
    public static MyListVO getVO(MyList fs)
    {
        MyListVO vo = getBlankVO();
        vo.initialize(fs);
        return vo;
    }

    public MyListVO getVO()
    {
        return getVO(this);
    }
    
    @Id
    @GeneratedValue(generator="HibernateSequenceCache")
    private Long listID; // sMyListID
    private String name;
    // Derived by setName; setting it directly bypasses the userID 0 rule there.
    private String nameSortKey;
    private String description;
    private Long userID;
    private Timestamp updated;
    private boolean publicList;
    private boolean districtPublic; 

    public Long getListID() {
        return listID;
    }

    public void setListID(Long listID) {
        this.listID = listID;
    }

    public String getName() {
        return name;
    }

    // Stores the name and derives nameSortKey from it, limited to 255 characters.
    public void setName(String name) {
        this.name = name;
        String sortKey = StringHelper.makeSortKey(name, 255);
        // Lists with userID 0 get the unique ID appended, so equal names still produce distinct
        // keys. For example, sort key S and ID 42 give S42, which is then trimmed back to 255
        // characters. A null userID fails this test and takes the plain branch.
        if (Long.valueOf(0).equals(getUserID())) {
            // Before the row is persisted listID is still null, so the key passed to
            // setManuallyAssignedPrimaryKey is used instead.
            Long uniqueID = (getListID() != null) ? getListID() : (Long) getManuallyAssignedPrimarykey();
            String uniqueKey = sortKey + uniqueID;
            setNameSortKey(StringHelper.leftMost(uniqueKey, 255));
        } else {        
            setNameSortKey(sortKey);
        }
    }
    public String getNameSortKey()
    {
        return nameSortKey;
    }
    public void setNameSortKey(String nameSortKey)
    {
        this.nameSortKey = nameSortKey;
    }
    public String getDescription() {
        return description;
    }

    // Truncates to 1000 characters here too, so populate and direct callers get the same limit as
    // create.
    public void setDescription(String description) {
        this.description = StringHelper.truncate(description, 1000, false);
    }

    public Long getUserID() {
        return userID;
    }

    public void setUserID(Long userID) {
        this.userID = userID;
    }

    public Timestamp getUpdated() {
        return updated;
    }

    public void setUpdated(Timestamp updated) {
        this.updated = updated;
    }

    public boolean isPublicList() {
        return publicList;
    }

    public void setPublicList(boolean publicList) {
        this.publicList = publicList;
    }

    public boolean isDistrictPublic() {
        return districtPublic;
    }

    public void setDistrictPublic(boolean districtPublic) {
        this.districtPublic = districtPublic;
    }
}
