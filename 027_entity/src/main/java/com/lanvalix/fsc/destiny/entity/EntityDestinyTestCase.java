package com.lanvalix.fsc.destiny.entity;

import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestSetup;

/**
 * Parent class for Entity tests.
 */
public class EntityDestinyTestCase extends DestinyTestCase {

   public EntityDestinyTestCase(String name) {
      super(name);
   }

   /**
    * Creates an EntityTestSetup in the test class's own "setup" field (see DestinyTestCase).
    */
   protected final DestinyTestSetup createTestSetupIfDidNotExistBefore() {
      return createInSetupFieldIfDidNotExistBefore(() -> new EntityTestSetup(this));
   }

}
