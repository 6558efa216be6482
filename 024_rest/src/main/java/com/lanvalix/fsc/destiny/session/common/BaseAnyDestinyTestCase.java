package com.lanvalix.fsc.destiny.session.common;

import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestSetup;

import java.lang.reflect.Field;

/**
 * Parent class for session tests and for the client tests above them.
 */
public class BaseAnyDestinyTestCase extends DestinyTestCase {

   public BaseAnyDestinyTestCase(String name) {
      super(name);
   }

   /**
    * Creates a BaseTestSetup and stores it in a "setup" field declared by the runtime class itself,
    * not a superclass. Returns null if that field is absent or already set.
    */
   protected final DestinyTestSetup createTestSetupIfDidNotExistBefore() {
      try {
         Field fSetup = getClass().getDeclaredField("setup");
         fSetup.setAccessible(true);
         if (fSetup.get(this) != null) {
            return null;
         }

         BaseTestSetup setup = new BaseTestSetup(this);
         fSetup.set(this, setup);
         return setup;
      } catch (NoSuchFieldException ex) {
         return null;
      } catch (IllegalAccessException ex) {
         throw new RuntimeException(ex);
      }
   }
}
