/*
 * Plain bean pairing a circulation type id with its description; with only the implicit
 * constructor, both fields start null until set.
 */
package com.lanvalix.fsc.discovery.web.api.data;

public class CircTypeVO {
   private Long circTypeID;
   private String circTypeDesc;

   public Long getCircTypeID() {
      return circTypeID;
   }

   public void setCircTypeID(Long circTypeID) {
      this.circTypeID = circTypeID;
   }

   public String getCircTypeDesc() {
      return circTypeDesc;
   }

   public void setCircTypeDesc(String circTypeDesc) {
      this.circTypeDesc = circTypeDesc;
   }

}
