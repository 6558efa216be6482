package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.BaseException;

import javax.ejb.CreateException;

/**
 * <p>
 * Runnable that creates a single copy.
 * </p>
 * 
 * <p>
 * <b>Return Codes:</b>
 * <ul>
 * <li>-1 - initialized</li>
 * <li> 0 - success</li>
 * <li> non-0 - error</li>
 * </ul>
 * </p>
 */
public class CopyCreateThread implements ICopyRunnable {

    private Long siteID = null;

    private Long bibID = null;

    private Long circTypeID = null;

    private String copyBarcode = null;

    private int rc = -1;

    public CopyCreateThread(Long siteID, Long bibID, String barcode, Long circTypeID) {
        super();
        this.siteID = siteID;
        this.bibID = bibID;
        this.circTypeID = circTypeID;
        this.copyBarcode = barcode;
    }

    @Override
    public void run() {
        // Reset so a rerun reports -1 until it finishes. Any exception other than the two caught
        // ones leaves rc at -1.
        rc = -1;

        try {
            Copy.create(siteID, bibID, copyBarcode, circTypeID);
            rc = 0;
        } catch (CreateException ex) {
            ex.printStackTrace();
            // CreateException and BaseException both map to 2, so callers cannot tell them apart
            // by rc.
            rc = 2;
        } catch (BaseException ex) {
            ex.printStackTrace();
            rc = 2;
        }
    }

    /**
     * @return Returns the bibID.
     */
    public Long getBibID() {
        return bibID;
    }

    /**
     * @return Returns the circTypeID.
     */
    public Long getCircTypeID() {
        return circTypeID;
    }

    /**
     * @return Returns the copyBarcode.
     */
    public String getCopyBarcode() {
        return copyBarcode;
    }

    /**
     * @return Returns the siteID.
     */
    public Long getSiteID() {
        return siteID;
    }

    /**
     * @return rc
     */
    @Override
    public int getRc() {
        return rc;
    }

}
