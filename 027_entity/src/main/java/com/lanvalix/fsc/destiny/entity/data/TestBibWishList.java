/*
 * Builds wish-list test records for a bib, optionally tied to a patron, comments, a viewed flag, a
 * creation time and a requested title, ISBN and author, then stores them through the BibWishList
 * entity. Every getInstance overload funnels into the eight-argument version, which fills anything
 * not supplied with null, or false for the viewed flag. createArray produces unsaved batches with
 * equal, falling or rising creation timestamps. Call add before remove or reloadFromEntity, since
 * both look the row up by the wish-list ID that add copies back.
 */
package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.EntityHelper;
import com.lanvalix.fsc.destiny.entity.ejb3.BibWishList;
import com.lanvalix.fsc.destiny.entity.ejb3.BibWishListVO;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestWrapper;
import com.lanvalix.fsc.destiny.util.TestBibBase;

import java.sql.Connection;
import java.sql.Timestamp;

public abstract class TestBibWishList
    extends BibWishListVO
    implements ITestWrapper
{
    /**
     * Values for createArray's createOption; any other value, such as the 0 used by the short
     * overloads, gives every item the same timestamp.
     */
    public static final int CREATE_DATE_DESC = 1;
    public static final int CREATE_DATE_ASC  = 2;

    /**
     * The class is abstract, so instances come from EJBHelper.getVO rather than a constructor;
     * this overload leaves every field unset.
     */
    public static TestBibWishList getInstance()
    {
        return (TestBibWishList) EJBHelper.getVO(TestBibWishList.class);
    }

    public static TestBibWishList getInstance(TestBibBase bib)
    {
        return getInstance(bib.getBibID());
    }

    public static TestBibWishList getInstance(Long bibID)
    {
        return getInstance(bibID,null,null);
    }

    public static TestBibWishList getInstance(TestBibBase bib,TestPatron patron)
    {
        return getInstance(bib.getBibID(),patron.getPatronID());
    }

    public static TestBibWishList getInstance(Long bibID,Long patronID)
    {
        return getInstance(bibID,patronID,null);
    }

    public static TestBibWishList getInstance(TestBibBase bib,TestPatron patron,String comments)
    {
        return getInstance(bib.getBibID(),patron.getPatronID(),comments);
    }

    public static TestBibWishList getInstance(TestBibBase bib,TestPatron patron,String comments,boolean hasBeenViewed)
    {
        return getInstance(bib.getBibID(),patron.getPatronID(),comments,hasBeenViewed);
    }

    public static TestBibWishList getInstance(TestBibBase bib,TestPatron patron,String comments,boolean hasBeenViewed,Timestamp created)
    {
        return getInstance(bib.getBibID(),patron.getPatronID(),comments,hasBeenViewed,created);
    }

    public static TestBibWishList getInstance(Long bibID,Long patronID,String comments)
    {
        return getInstance(bibID,patronID,comments,false);
    }

    public static TestBibWishList getInstance(Long bibID,Long patronID,String comments,boolean hasBeenViewed)
    {
        return getInstance(bibID,patronID,comments,hasBeenViewed,null,null,null,null);
    }

    public static TestBibWishList getInstance(TestBibBase bib,TestPatron patron,String comments,boolean hasBeenViewed,Timestamp created,String requestedTitle,String requestedISBN,String requestedAuthor)
    {
        return getInstance(bib.getBibID(),patron.getPatronID(),comments,hasBeenViewed,created,requestedTitle,requestedISBN,requestedAuthor);
    }
    
    public static TestBibWishList getInstance(Long bibID,Long patronID,String comments,boolean hasBeenViewed,Timestamp created)
    {
        return getInstance(bibID,patronID,comments,hasBeenViewed,created,null,null,null);
    }
    
    /**
     * Builds the object field by field and does not save it; the caller stores it later through
     * add.
     */
    public static TestBibWishList getInstance(Long bibID,Long patronID,String comments,boolean hasBeenViewed,Timestamp created,String requestedTitle,String requestedISBN,String requestedAuthor)
    {
        TestBibWishList tbl = (TestBibWishList) EJBHelper.getVO(TestBibWishList.class);
        tbl.setBibID(bibID);
        tbl.setPatronID(patronID);
        tbl.setComments(comments);
        tbl.setViewed(hasBeenViewed);
        tbl.setCreated(created);
        tbl.setRequestedTitle(requestedTitle);
        tbl.setRequestedISBN(requestedISBN);
        tbl.setRequestedAuthor(requestedAuthor);
        return tbl;
    }

    @Override
    public void add(Long siteID,Connection conn)
        throws Exception
    {
        // The site ID is set first so that the entity created from this object carries it.
        setSiteID(siteID);
        
        // Creates the row from this object's fields, then copies the stored value back so that
        // getBibWishListID is filled for later remove or reload calls.
        BibWishList wishList = BibWishList.create(this);
        EntityHelper.copyPropertiesForTestingOnly(this,wishList.getBibWishListValue());
    }

    @Override
    public void remove()
    {
        // Deletes by the ID obtained in add or reloadFromEntity; before either runs, that ID is
        // unset.
        EJBHelper.deleteNoThrow(BibWishList.class,getBibWishListID());
    }

    public void reloadFromEntity()
        throws Exception
    {
        // Refreshes this object's fields from the stored entity, for example to see changes made
        // by the code under test.
        BibWishList wishList = BibWishList.findByPrimaryKey(getBibWishListID());
        EntityHelper.copyPropertiesForTestingOnly(this,wishList.getBibWishListValue());
    }

    @Override
    public String getCleanupName()
    {
        return "TestBibWishList";
    }

    /**
     * Uses option 0, so every item gets the same "now" timestamp; the items are not saved.
     */
    public static TestBibWishList[] createArray(Long bibID,int numberOfItems)
    {
        return createArray(bibID,numberOfItems,0);
    }
    
    public static TestBibWishList[] createArray(TestBibBase bib,int numberOfItems)
    {
        return createArray(bib.getBibID(),numberOfItems,0);
    }

    public static TestBibWishList[] createArray(Long bibID,int numberOfItems,int createOption)
    {
        TestBibWishList[] bibWishLists = new TestBibWishList[numberOfItems];
        // Worked example: with CREATE_DATE_DESC and 3 items the timestamps are now, now minus 1
        // day and now minus 2 days.
        Timestamp created = TimestampHelper.getNow(true);
        if (createOption == CREATE_DATE_ASC)
        {
            // Ascending runs start a year back so they can count forward without passing the
            // present: 3 items give now-1y, now-1y+1d and now-1y+2d.
            created = TimestampHelper.addYears(created,-1);
        }
        for (int i=0 ; i < bibWishLists.length ; i++)
        {
            bibWishLists[i] = getInstance(bibID);
            // The timestamp is set before it is stepped, so the first item always gets the
            // starting value.
            bibWishLists[i].setCreated(created);
            if (createOption == CREATE_DATE_DESC)
            {
                created = TimestampHelper.addDays(created,-1);
            }
            else if (createOption == CREATE_DATE_ASC)
            {
                created = TimestampHelper.addDays(created,1);
            }
        }
        return bibWishLists;
    }

   @Override
   public boolean isDistrictObject()
   {
       return false;
   }
}
