/*
 * Mutable holder for three display strings: a version, a release and a release date. The
 * no-argument constructor serves frameworks that fill it through setters.
 */
package com.lanvalix.fsc.discovery.web.api.data;

public class AboutBoxVO {

   private String fsVersion;
   private String fsRelease;
   private String fsReleaseDate;

   public AboutBoxVO() {
      //default constructor;
   }

   /**
    * Arguments map in order to version, release and release date; none is checked, so nulls are
    * kept as given.
    */
   public AboutBoxVO(String version, String release, String date) {
      this.fsVersion = version;
      this.fsRelease = release;
      this.fsReleaseDate = date;
   }

   public String getFsVersion() {
      return fsVersion;
   }

   public void setFsVersion(String fsVersion) {
      this.fsVersion = fsVersion;
   }

   public String getFsRelease() {
      return fsRelease;
   }

   public void setFsRelease(String fsRelease) {
      this.fsRelease = fsRelease;
   }

   public String getFsReleaseDate() {
      return fsReleaseDate;
   }

   public void setFsReleaseDate(String fsReleaseDate) {
      this.fsReleaseDate = fsReleaseDate;
   }
}
