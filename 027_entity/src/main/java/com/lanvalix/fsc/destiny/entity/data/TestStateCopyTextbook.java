package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.destiny.entity.ejb3.Copy;
import com.lanvalix.fsc.destiny.util.BarcodeHelper;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.ITestWrapper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestCopyTextbook;

import java.util.Arrays;

public class TestStateCopyTextbook extends TestCopyTextbook implements ITestWrapper
{
    @Override
    public boolean isDistrictObject()
    {
        return true;
    }

    @Override
    public Long getCopyID()
    {
        Long copyID;
        copyID = super.getCopyID();
        
        // If there is a copy in the local repository.. grab it
        try
        {
            // The local Copy linked to the state copy is preferred. If that lookup fails for any
            // reason, the superclass ID is returned.
            copyID = Copy.findByStateCopyID(getStateCopyID()).getCopyID();
        }
        catch (Exception ex)
        {
        }

        return copyID;
    }
    
    /**
     * Create an instance with a random state repository barcode
     */
    public TestStateCopyTextbook()
    {
        try
        {
            // The random part is one shorter than the total length minus the prefix. For example,
            // a total of 14 with a prefix of 4 gives 9.
            int desiredLength = BarcodeHelper.getStateTextbookBarcodeTotalLength() - BarcodeHelper.getStateTextbookBarcodePrefixLength() - 1;
            String barcode = RandomHelper.getBarcodeCopyStateRepository(BarcodeHelper.getStateTextbookBarcodeSymbology(), desiredLength);
            setBarcode(barcode);
        }
        catch (BaseException ex)
        {
            // barcode is left unset
        }
    }
    
    /**
     * Create an instance with a random state repository barcode
     */
    public static TestStateCopyTextbook getInstance()
    {
        return new TestStateCopyTextbook();
    }
    
    public static TestStateCopyTextbook[] createArray(int numberOfItems, String ...barcodes)
    {
        // The barcode count must equal numberOfItems, and a null varargs array throws
        // NullPointerException.
        if (numberOfItems != barcodes.length)
        {
            throw new IllegalArgumentException("numberOfItems != barcodes supplied");
        }
        // The random barcodes are replaced in order by the supplied ones.
        TestStateCopyTextbook[] copies = TestStateCopyTextbook.createArray(numberOfItems, 0);
        for (int i = 0; i < copies.length; i++)
        {
            copies[i].setBarcode(barcodes[i]);
        }
        return copies;
    }

    /**
     * create an array of instances each with a random barcode
     * @param numberOfItems
     * @return an array of TestStateCopyTextbook
     */
    public static TestStateCopyTextbook[] createArray(int numberOfItems)
    {
        return createArray(numberOfItems, 0);
    }

    /**
     * @param numberOfItems
     * @param sortedByBarcode
     * @return an array of TestStateCopyTextbook
     */
    public static TestStateCopyTextbook[] createArray(int numberOfItems, boolean sortedByBarcode)
    {
        // Sorting only reorders barcodes among the copies. The objects keep their positions.
        TestStateCopyTextbook[] temp = TestStateCopyTextbook.createArray(numberOfItems, 0);
        if (sortedByBarcode)
        {
            String[] barcodes = new String[numberOfItems];
            for (int i = 0; i < numberOfItems; i++)
            {
                barcodes[i] = temp[i].getBarcode();
            }
            Arrays.sort(barcodes);
            for (int i = 0; i < numberOfItems; i++)
            {
                temp[i].setBarcode(barcodes[i]);
            }
        }
        return temp;
    }
    
    /**
     * @param numberOfItems
     * @return an array of TestStateCopyTextbook without barcodes
     */
    public static TestStateCopyTextbook[] createUnbarcodedArray(int numberOfItems)
    {
        TestStateCopyTextbook[] temp = TestStateCopyTextbook.createArray(numberOfItems, 0);
        for (int i = 0; i < numberOfItems; i++)
        {
            temp[i].setBarcode(null);
        }
        return temp;
    }
    
    /**
     * createOption 1 gives ascending sequential barcodes, 2 gives descending
     * sequential barcodes, anything else keeps the random barcodes.
     * @param numberOfItems The number to be returned.
     * @param createOption Tells how to sort when creating.
     * @return an array of TestStateCopyTextbook
     */
    public static TestStateCopyTextbook[] createArray(int numberOfItems, int createOption)
    {
        return createArray(numberOfItems, createOption, false);
    }
    
    public static TestStateCopyTextbook[] createArray(int numberOfItems, int createOption,
                                                      boolean useClassicBarcodes)
    {
        TestStateCopyTextbook[] copies = new TestStateCopyTextbook[numberOfItems];
        // note that it makes a big difference if the barcodes generated are a different #
        // of characters than the database field. Make sure this number is such that going
        // up to 999 barcodes will not lengthen it.
        int number = (int)RandomHelper.getNumber(200000, 900000, 0);
        String prefix = "X "; // make sure this will not go over the column max!
        for (int i = 0; i < copies.length; i++)
        {
            copies[i] = getInstance(); 
            if ( useClassicBarcodes )
            {
                // Options 1 and 2 overwrite the classic barcode, so it only survives with other
                // options.
                copies[i].barcode = RandomHelper.getBarcodeCopyTextbookClassic();
            }
            switch (createOption)
            {
                case 1:
                    copies[i].barcode = prefix + number;
                    number++;
                    break;
                case 2:
                    copies[i].barcode = prefix + number;
                    number--;
                    break;
                default:
                    // do  nothing
            }
        }
        return copies;
    }
    
    /**
     * @return the identifier of the local copy linked to this state copy
     * @throws Exception 
     */
    public Long getLocalCopyID()  throws Exception
    {
        // Unlike getCopyID, this throws when no local copy is linked.
        return Copy.findByStateCopyID(getStateCopyID()).getCopyID();
    }
}
