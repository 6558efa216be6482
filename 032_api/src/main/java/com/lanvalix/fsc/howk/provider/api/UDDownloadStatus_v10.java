package com.lanvalix.fsc.howk.provider.api;

/**
 * The document download statuses for a document at a device.
 * 
 *
 */
public enum UDDownloadStatus_v10 {
    
    /**
     * These two values record which device holds the download.
     */
    DOWNLOADED_TO_OTHER_DEVICE, 
    
    DOWNLOADED_TO_THIS_DEVICE,
    
    // Signifies that the document is not downloaded at all
    NOT_DOWNLOADED

}
