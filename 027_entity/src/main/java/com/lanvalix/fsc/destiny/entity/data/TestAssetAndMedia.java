package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.destiny.entity.ejb3.AssetTemplate;
import com.lanvalix.fsc.destiny.util.BaseException;

import java.sql.Connection;

/**
 * Wrapper class for an Asset and an Asset Item where the Item is Media
 */

public class TestAssetAndMedia extends TestAssetAndItem implements Cloneable {

    /**
     * Constructor that creates an asset and a media with default values for each.
     * @throws Exception
     */
    public TestAssetAndMedia() throws Exception {
        item = TestAssetMedia.getInstance();
    }

    /**
     * Constructor
     * @param template user specified template
     * @param location user specified location
     * @throws Exception
     */
    public TestAssetAndMedia(TestAssetTemplate template, TestLocation location) throws Exception {
        item  = TestAssetMedia.getInstance();
        // Only this constructor sets a template. Without one, add() throws.
        asset.setAssetTemplateID(template);
        item.setLocation(location);
    }

    /**
     * Static for easier invocation.
     * @throws Exception
     */
    public static TestAssetAndMedia getInstance() throws Exception {
        return new TestAssetAndMedia();
    }

    public static TestAssetAndMedia[] createArray(int count) throws Exception {
        TestAssetAndMedia[] result = new TestAssetAndMedia[count];
        for (int index = 0; index < result.length; index++) {
            result[index] = new TestAssetAndMedia();
        }
        return result;
    }

    @Override
    public void add(Long siteID, Connection conn) throws Exception {
        // ensure the template is a software template or throw an exception
        boolean addAsset = false;
        if (asset.getAssetTemplateID() != null) {
            // Media uses the same rule as licenses: the template must be set and must be software.
            // Otherwise add() throws before saving.
            addAsset = AssetTemplate.findByPrimaryKey(asset.getAssetTemplateID()).isSoftware();
        }

        if (addAsset) {
            super.add(siteID, conn);
        }
        else {
            throw new BaseException("You must assign a license to a Software Template\r\n" +
                          "That means add a new template with AssignedToAssetTemplateID() set and then add it to this asset before adding.");
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
