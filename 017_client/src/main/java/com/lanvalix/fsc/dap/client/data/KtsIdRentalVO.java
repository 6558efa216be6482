/*
 * Pairs a ktsId with a rental flag, bound by JAXB as the root element KtsIdRental with the
 * children ktsId and rental.
 */
package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@StripInvalidXml
@XmlRootElement(name="KtsIdRental")
public class KtsIdRentalVO implements Serializable {
   private static final long serialVersionUID = 1L;

   private Long ktsId;
   /**
    * Boxed Boolean, so an absent rental element leaves null, which differs from an explicit false.
    */
   private Boolean rental;

   /**
    * JAXB needs this no-argument constructor to create instances while unmarshalling; the
    * two-argument one is for code that builds entries directly.
    */
   public KtsIdRentalVO() { }

   public KtsIdRentalVO(Long ktsId, Boolean rental) {
      this.ktsId = ktsId;
      this.rental = rental;
   }

   @XmlElement(name="ktsId")
   public Long getKtsId() {
      return ktsId;
   }

   public void setKtsId(Long ktsId) {
      this.ktsId = ktsId;
   }

   @XmlElement(name="rental")
   public Boolean getRental() {
      return rental;
   }

   public void setRental(Boolean rental) {
      this.rental = rental;
   }

}
