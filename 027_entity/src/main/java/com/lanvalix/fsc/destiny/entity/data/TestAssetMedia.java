/*
 * Builds media-type test asset items. add refuses to store one unless it already has a bib ID
 * whose asset template is a software template, and then hands off to the inherited add.
 */
package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.destiny.entity.ejb3.AssetTemplate;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestWrapper;

import java.sql.Connection;

import junit.framework.Assert;

public abstract class TestAssetMedia extends TestAssetItem implements ITestWrapper {
    private static final long serialVersionUID = 1L;

    public static TestAssetMedia getInstance() {
        TestAssetMedia tam = (TestAssetMedia) (EJBHelper.getVO(TestAssetMedia.class));
        tam.commonInit();
        return tam;
    }

     public static TestAssetMedia[] createArray(int length) {
        TestAssetMedia[] result = new TestAssetMedia[length];
        for (int i =0; i < length; i++) {
            result[i] = getInstance();
        }
        return result;
    }

    @Override
    public void add(Long siteID, Connection conn) throws Exception {
        //verify we have a bibID pre-assigned
        Assert.assertNotNull("You need to have a bibID!", getBibID());
        // Both assertions fail the test before super.add runs, so nothing is stored for a media
        // item with no bib ID or with a non-software template.
        AssetTemplate template = AssetTemplate.findByBibID(getBibID());
        Assert.assertTrue("Must be assigned to a software template!", template.isSoftware());
        super.add(siteID, conn);
    }
}
