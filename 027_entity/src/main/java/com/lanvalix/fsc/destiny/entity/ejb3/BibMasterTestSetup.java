package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;

import junit.framework.Test;

/**
 * This class extends {@link EntityTestSetup}, and provides both setup/teardown
 * functionality to the testcase (e.g. initializing the {@link ContextManager},
 * and the establishment of an initial {@link UserContext} ),  as well as BibMaster 
 * specific test setup needs (e.g. clearing the performance monitor data).
 */
public class BibMasterTestSetup extends EntityTestSetup {
    
    public BibMasterTestSetup(Test t) {
        super(t);        
    }
      
   @Override
   protected void setUp() throws Exception {
      super.setUp();
   }


   @Override
   protected void tearDown() throws Exception {
       super.tearDown();
   }
   
   //##########################################################################
   // Performance Monitor related methods
   
   public void clearPerfMonData() throws Exception {
       // Stays null outside consortium mode, so the finally block then restores nothing.
       String previousContext = null;
       
       try {
           // Only in consortium mode is the thread switched to the default district context. The
           // previous context name is captured first so that finally can restore it.
           if (ContextManager.getContextManager().isInConsortiumMode() ) {
               previousContext = UserContext.getMyContextName();
               // NOTE: this will set the district context, which will test/init the db
               // connection to the correct databasename provided by the context.
               // WE NEED TO BE IN DISTRICT CONTEXT TO TEST/CREATE THE PERFMON TABLES.
               UserContext.getMyThreadUserContext().setDistrictContext(ContextManager.getContextManager().getDefaultDistrictContext());
           } 
       }
       finally {
           // Restores the caller's context name even if switching to the district context throws.
           if (previousContext != null) {
               UserContext.getMyThreadUserContext().setContextName(previousContext);
           }
        }
   }
}
