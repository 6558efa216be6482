package com.lanvalix.fsc.destiny.session.common;

import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestSetup;

/**
 * Parent class for session tests and for the client tests above them.
 */
public class BaseAnyDestinyTestCase extends DestinyTestCase {

   public BaseAnyDestinyTestCase(String name) {
      super(name);
   }

   /**
    * Creates a BaseTestSetup in the test class's own "setup" field (see DestinyTestCase).
    */
   protected final DestinyTestSetup createTestSetupIfDidNotExistBefore() {
      return createInSetupFieldIfDidNotExistBefore(() -> new BaseTestSetup(this));
   }
}
