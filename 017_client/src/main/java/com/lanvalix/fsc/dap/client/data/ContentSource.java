/*
 * Pairs each content format with a display name, a one-character database code and an
 * OnlineContentType. Database codes are mapped back through getByDatabaseCode. isContentType tests
 * the linked type either by reference or by the type's display name.
 */
package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.evault.client.data.OnlineContentType;

public enum ContentSource {
   PDF("Pdf", 'P', OnlineContentType.ORC),
   EPUB("EPub", 'E', OnlineContentType.ONLINE_EPUB);
   
   private String displayName;
   private char code;
   private OnlineContentType contentType;
   
   ContentSource(String displayName, char code, OnlineContentType contentType) {
      this.displayName = displayName;
      this.code = code;
      this.contentType = contentType;
   }

   public String getDisplayName() {
      return displayName;
   }

   public char getCode() {
      return code;
   } 

   public OnlineContentType getContentType() {
      return contentType;
   }
   
   /**
    * A linear scan: 'E' returns EPUB, and any code with no match, such as 'X', returns null.
    */
   public static ContentSource getByDatabaseCode(final char dbCode) {
      for(ContentSource type : ContentSource.values()) {
         if(type.code == dbCode) {
            return type;
         }
      }
      
      return null;
   }
   
   /**
    * Determine if the current ContentSource corresponds to the provided OnlineContentType.
    */
   public boolean isContentType(OnlineContentType contentType) {
       // Uses ==, so it is true only for the same instance this constant was built with.
       return this.contentType == contentType;
   }
   
   /**
    * Determine if the current ContentSource corresponds to the OnlineContentType with the provided display name.
    */
   public boolean isContentType(String contentTypeDisplayName) {
       // An exact, case-sensitive String.equals on the linked type's display name, so a value that
       // differs only in case gives false.
       return this.contentType.getDisplayName().equals(contentTypeDisplayName);
   }
}
