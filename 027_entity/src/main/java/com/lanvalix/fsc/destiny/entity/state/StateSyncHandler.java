package com.lanvalix.fsc.destiny.entity.state;

import com.lanvalix.fsc.common.DestinyLogger;
import com.lanvalix.fsc.destiny.entity.ejb3.BibMaster;
import com.lanvalix.fsc.destiny.util.BaseException;

import javax.ejb.FinderException;

//asynchronous sync handler that should be implemented per context
//in order to have synchronizeHandler classes receive notice that a sync event arrives.  
//be sure to register handler with StateSyncFactory if you want to receive this asynchronous handler's callback!  
abstract public class StateSyncHandler {
    
    protected static final DestinyLogger logger = new DestinyLogger("statetextbook", StateSyncHandler.class);

    /**
     * Handles one sync event for the given context. Subclasses must register with StateSyncFactory
     * to be called.
     */
    abstract public void processSyncEvent(Long primaryKey, int eventType, byte[] data, String contextName) throws BaseException;

    /**
     * Does nothing by default. Override it when a handler queues work that needs flushing.
     */
    public void flushAllPendingSynchronizations(Long primaryKey) throws BaseException { }
    

    /**
     * Builds a multi-line message with both context names, the key and the event type. The stack
     * trace is logged only when ex is non-null.
     */
    protected static void logError(String sourceContextName, String targetContextName, Long primaryKey, int eventType, String message, Throwable ex) { 
        String errorMessage = "An error has occurred that may require your attention:\n" + 
                              message + "\n" +
                              "SourceContext: " + sourceContextName + "\n" +
                              "TargetContext: " + targetContextName + "\n" +
                              "PrimaryKey: " + primaryKey + "\n" + 
                              "EventType: " + eventType; 
        if (ex != null) 
            logger.error(errorMessage, ex);
        else
            logger.error(errorMessage);
    }
    
    /**
     * eventType is not used. A missing bib throws FinderException.
     */
    protected static BibMaster lookupBib(Long primaryKey, int eventType) throws FinderException {  
        return BibMaster.findByPrimaryKey(primaryKey);               
    }

}
