/*
 * Describes a stored binary attachment by its GUID, owning member GUID, what it is attached to (a
 * reference type plus a reference GUID), MIME type, extra info and an optional absolute URL.
 * Identity rests on the GUID alone, because equals and hashCode both use only that field. Two VOs
 * with the same GUID but different metadata therefore count as the same entry in sets and maps.
 * getRelativeBinaryDataURL builds the relative download path from the GUID.
 */
package com.lanvalix.fsc.dcpi.api.data;

import com.lanvalix.fsc.ws.servlet.TestInterface;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@TestInterface(name = "Large Object", populatedByMethod="retrieveLargeObject")
public class LargeObjectClientVO implements Serializable {

   public final static String ATTACHMENT_PATH_PREFIX = "/public/attachment/";

   private static final long serialVersionUID = 1L;

   private String GUID;

   private String memberGUID = null;

   /**
    * Defaults to REFERENCE_NONE, so a VO built with the no-argument constructor is attached to
    * nothing until setReferenceType is called.
    */
   private LargeObjectReferenceType referenceType = LargeObjectReferenceType.REFERENCE_NONE;

   private String referenceGUID;

   private String mimeType;

   private String extraInfo;

   private String URL;

   public LargeObjectClientVO() {

   }

   /**
    * The ownerMemberGUID argument fills memberGUID, and URL stays null, unlike in the
    * seven-argument overload.
    */
   public LargeObjectClientVO(String GUID, String ownerMemberGUID, LargeObjectReferenceType referenceType, String referenceGUID, String mimeType, String extraInfo) {
      this();
      this.GUID = GUID;
      this.memberGUID = ownerMemberGUID;
      this.referenceType = referenceType;
      this.referenceGUID = referenceGUID;
      this.mimeType = mimeType;
      this.extraInfo = extraInfo;
   }

   public LargeObjectClientVO(String GUID, String ownerMemberGUID, LargeObjectReferenceType referenceType, String referenceGUID, String mimeType, String extraInfo, String URL) {
      this();
      this.GUID = GUID;
      this.memberGUID = ownerMemberGUID;
      this.referenceType = referenceType;
      this.referenceGUID = referenceGUID;
      this.mimeType = mimeType;
      this.extraInfo = extraInfo;
      this.URL = URL;
   }
   
   
   /**
    * Concatenates the fixed prefix and the GUID, so GUID "abc" gives "/public/attachment/abc".
    * Under Java string concatenation, a null GUID yields the text "null" after the prefix.
    */
   public String getRelativeBinaryDataURL() {
      return ATTACHMENT_PATH_PREFIX + this.getGUID();
   }
   
   public String getMemberGUID() {
      return memberGUID;
   }

   public void setMemberGUID(String memberGUID) {
      this.memberGUID = memberGUID;
   }

   public String getGUID() {
      return GUID;
   }

   public void setGUID(String GUID) {
      this.GUID = GUID;
   }


   public LargeObjectReferenceType getReferenceType() {
      return referenceType;
   }


   public void setReferenceType(LargeObjectReferenceType referenceType) {
      this.referenceType = referenceType;
   }


   public String getReferenceGUID() {
      return referenceGUID;
   }


   public void setReferenceGUID(String referenceGUID) {
      this.referenceGUID = referenceGUID;
   }


   public String getMimeType() {
      return mimeType;
   }


   public void setMimeType(String mimeType) {
      this.mimeType = mimeType;
   }


   public String getExtraInfo() {
      return extraInfo;
   }


   public void setExtraInfo(String extraInfo) {
      this.extraInfo = extraInfo;
   }

   /**
    * Returns false for null or for other types, since instanceof fails on null. Two VOs whose
    * GUIDs are both null are equal.
    */
   @Override
   public boolean equals(Object obj) {
      boolean matches = true;
      if (obj instanceof LargeObjectClientVO) {
         LargeObjectClientVO other = (LargeObjectClientVO) obj;
         if (GUID == null) {
            matches = other.GUID == null;
         } else {
            matches = GUID.equals(other.GUID);
         }
      } else {
         matches = false;
      }
      return matches;
   }

   @Override
   public int hashCode() {
      // Uses 0 for a null GUID, which keeps it consistent with equals treating two null GUIDs as
      // equal.
      return GUID != null ? GUID.hashCode() : 0;
   }

   @Override
   public String toString() {
      return "LargeObjectClientVO(GUID: " + this.GUID + ",MemberGUID:" + this.memberGUID + ")";
   }

   public String getURL() {
      return URL;
   }

   public void setURL(String uRL) {
      URL = uRL;
   }

}
