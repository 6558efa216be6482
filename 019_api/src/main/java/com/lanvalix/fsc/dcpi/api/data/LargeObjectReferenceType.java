package com.lanvalix.fsc.dcpi.api.data;

public enum LargeObjectReferenceType {
   REFERENCE_NONE,
   REFERENCE_MEMBER,
   REFERENCE_METARECORD;


   /**
    * Utility method to get a friendly string for the type.
    *
    * @param refType The type to get the string for.
    * @return The type's string.
    */
   public static String getTypeString(LargeObjectReferenceType refType) {
      // REFERENCE_NONE falls through the switch, so it maps to "UNKNOWN" just like null.
      String result = "UNKNOWN";
      if ( refType != null ) {
         switch (refType) {
         case REFERENCE_MEMBER:
            result = "Member";
            break;
         case REFERENCE_METARECORD:
            result = "MetaRecord";
            break;
         }
      }
      return result;
   }
}
