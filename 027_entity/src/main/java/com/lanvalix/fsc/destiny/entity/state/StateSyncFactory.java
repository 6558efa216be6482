/*
 * Keeps a static table that maps each event type number to the StateSyncHandler for it.
 * Registration writes one handler into each listed slot and overwrites any earlier one, and
 * getHandler indexes by event type, returning null for unregistered types.
 */
package com.lanvalix.fsc.destiny.entity.state;

import com.lanvalix.fsc.destiny.util.BaseException;

public class StateSyncFactory {
    
    //one slot per event type; if any events are added the size must be incremented here
    static StateSyncHandler[] handlers = new StateSyncHandler[23];
    
    private StateSyncFactory() { }

    
    public static StateSyncHandler getHandler(int eventType) { 
        
        return handlers[eventType];
    } 
    
    public static void registerStateSynchronizationHandler(StateSyncHandler handler, int[] events) throws BaseException { 
        int i = 0;
        try {  
            // Slots written before a bad index stay registered.
            for (; i < events.length; i++) 
                handlers[events[i]] = handler;
        } 
        catch (ArrayIndexOutOfBoundsException ex) { 
            throw new BaseException("Failed to register sync event handler "+handler.getClass().getName() + 
                    " to eventType "  + events[i] + "  If you added a " + 
                    "new event, make sure to increment EVENT_TYPE_MAX");
        } 
    } 

    
    public static StateSyncHandler[] getHandlers() { 
        
        return handlers; 
    }
}
