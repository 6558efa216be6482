/*
 * Wraps a list of KtsIdRentalVO entries under the root element KtsIdRentalCollection so they
 * travel as one XML document.
 */
package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@StripInvalidXml
@XmlRootElement(name="KtsIdRentalCollection")
public class KtsIdRentalCollectionVO implements Serializable {
   private static final long serialVersionUID = 1L;

   /**
    * Starts as an empty list, so the getter returns non-null until a setter call replaces it.
    */
   private List<KtsIdRentalVO> ktsIdRentalVOs = new ArrayList<KtsIdRentalVO>();

   /**
    * On a List property, JAXB writes each entry as its own ShelfRentals element, with no enclosing
    * wrapper element.
    */
   @XmlElement(name="ShelfRentals")
   public List<KtsIdRentalVO> getKtsIdRentalVOs() {
      return ktsIdRentalVOs;
   }

   public void setKtsIdRentalVOs(List<KtsIdRentalVO> ktsIdRentalVOs) {
      this.ktsIdRentalVOs = ktsIdRentalVOs;
   }

}
