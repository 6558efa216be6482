/*
 * Builds test records for a component of a textbook or asset copy, tying a copy ID to a bib
 * component ID with an actual quantity. The ID-based getInstance() picks that quantity at random,
 * bounded by the bib component's own quantity. add() checks the copy's collection type before
 * creating the entity, then sets the composite key that remove() later uses to find and delete the
 * record.
 */
package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.destiny.entity.EntityHelper;
import com.lanvalix.fsc.destiny.entity.ejb3.BibComponent;
import com.lanvalix.fsc.destiny.entity.ejb3.Copy;
import com.lanvalix.fsc.destiny.entity.ejb3.CopyComponent;
import com.lanvalix.fsc.destiny.entity.ejb3.CopyComponentPK;
import com.lanvalix.fsc.destiny.entity.ejb3.CopyComponentVO;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestCopy;
import com.lanvalix.fsc.destiny.util.ITestWrapper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestCopyTextbook;

import java.sql.Connection;

import javax.ejb.FinderException;

import junit.framework.Assert;

public abstract class TestCopyComponent extends CopyComponentVO implements ITestWrapper
{
    public static final int CREATE_OPTION_NAME = 0;

    /**
     * Unlike the ID-based overload, this one does not call randomizeComponentData(), so no actual
     * quantity is set here.
     */
    public static TestCopyComponent getInstance(TestCopyTextbook copy, TestBibComponent bibComponent)
    {
        TestCopyComponent vo = (TestCopyComponent)EJBHelper.getVO(TestCopyComponent.class);
        vo.setCopyID(copy.getCopyID());
        vo.setBibComponentID(bibComponent.getBibComponentID());
        return vo;
    }

    public static TestCopyComponent getInstance(Long copyID, Long bibComponentID)
    {
        TestCopyComponent vo = (TestCopyComponent)EJBHelper.getVO(TestCopyComponent.class);
        vo.setCopyID(copyID);
        vo.setBibComponentID(bibComponentID);
        randomizeComponentData(vo);
        return vo;
    }

    /**
     * Set a random actual quantity between 0 and the bib component's quantity.
     */
    private static void randomizeComponentData(CopyComponentVO vo)
    {
        // With no bib component ID nothing is looked up and the actual quantity is left unset.
        if( vo.getBibComponentID() != null )
        {
            // Stays 1 if the lookup fails, so a missing bib component still gives a quantity drawn
            // with bounds 0 and 1.
            int quantity = 1;
            try
            {
                BibComponent bc = BibComponent.findByPrimaryKey(vo.getBibComponentID());
                // The quantity is cast to int; a bib component with quantity 5 leads to
                // RandomHelper.getInteger(0, 5).
                quantity = (int)bc.getQuantity();
            }
            catch( FinderException ex )
            {
                ex.printStackTrace();
            }
            vo.setActualQuantity(RandomHelper.getInteger(0, quantity));
        }
    }

    @Override
    public void add(Long siteID, Connection conn) throws Exception
    {
        // Looking up the copy first means a bad copy ID fails here, before any component is
        // created.
        Copy c = Copy.findByPrimaryKey(getCopyID());
        // collection type 1 is textbook, 4 is asset
        Assert.assertTrue("Must be Textbook or Asset collection type", c.getCollectionType() == 1 ||
                c.getCollectionType() == 4);
        CopyComponent cc = CopyComponent
            .create(this.getBibComponentID(), this.getCopyID(), this.getActualQuantity());
        // The key is built from the same bib component and copy IDs passed to create(), so
        // remove() can find this record later.
        setCopyComponentPK(new CopyComponentPK(getBibComponentID(), getCopyID()));
        // Copies the created entity's values back onto this wrapper so it matches what was stored.
        EntityHelper.copyPropertiesForTestingOnly(this, cc.getCopyComponentValue());
    }

    @Override
    public void remove()
    {
        try
        {
            CopyComponent cc = CopyComponent.findByPrimaryKey(getCopyComponentPK());
            // Any lookup or removal failure is ignored, so remove() never throws.
            EJBHelper.removeNoThrow(cc);
        }
        catch( Exception ex )
        {
            // do nothing
        }
    }

    public void reloadFromEntity() throws Exception
    {

    }

    @Override
    public String getCleanupName()
    {
        return "TestCopyComponent";
    }
    
    @Override
    public boolean isDistrictObject()
    {
        return true;
    }

    /**
     * Creates one component per bib component, all on the same copy, each with its own random
     * actual quantity; the array length equals the number of bib components.
     */
    public static TestCopyComponent[] createArray(TestBibComponent[] bibComponents, ITestCopy copy)
    {
        TestCopyComponent[] array = new TestCopyComponent[bibComponents.length];
        for( int i = 0; i < array.length; i++ )
        {
            array[i] = getInstance(copy.getCopyID(), bibComponents[i].getBibComponentID());
        }
        return array;
    }

}
