package com.lanvalix.fsc.destiny.util;

import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestSetup;

/**
 * Parent class for util tests.
 */
public class UtilDestinyTestCase extends DestinyTestCase {

   public UtilDestinyTestCase(String name) {
      super(name);
   }

   /**
    * Creates a UtilTestSetup in the test class's own "setup" field (see DestinyTestCase).
    */
   protected final DestinyTestSetup createTestSetupIfDidNotExistBefore() {
      return createInSetupFieldIfDidNotExistBefore(() -> new UtilTestSetup(this));
   }
}
