/*
 * Extends the book metadata of BookMetaDataVO with a DRM policy, written as a drmPolicy element
 * under the root bookMetaData. The policy is built on demand from the book itself when none has
 * been set.
 */
package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;
import com.lanvalix.fsc.evault.client.data.BookMetaDataVO;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@StripInvalidXml
@XmlRootElement(name = "bookMetaData")
public class BookMetaDataForDapVO extends BookMetaDataVO {

   protected DrmVO drmPolicy;

   public BookMetaDataForDapVO() {

   }

   public BookMetaDataForDapVO(BookMetaDataVO vo) {
      // Takes its values from an existing BookMetaDataVO through the superclass constructor; the
      // DRM policy stays unset until first read.
      super(vo);
   }

   @XmlElement(name = "drmPolicy")
   public DrmVO getDrmPolicy() {
      // On first read with no policy set, a DrmVO is built from this object and cached, so setting
      // null and reading again builds a fresh one.
      if (this.drmPolicy == null)
         this.drmPolicy = new DrmVO(this);
      return drmPolicy;
   }

   public void setDrmPolicy(DrmVO drmPolicy) {
      this.drmPolicy = drmPolicy;
   }

}
