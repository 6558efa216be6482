/*
 * Describes one activation as an XML root element named activation, adding an expiration date kept
 * as a string, a shelf ID and two eligibility flags to the fields inherited from BaseVO.
 * Activations are ordered by the inherited id, so sorting a collection of them sorts by that id.
 */
package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import javax.xml.bind.annotation.XmlRootElement;

@StripInvalidXml
@XmlRootElement(name = "activation")
public class ActivationVO extends BaseVO implements Comparable<ActivationVO>
{
   private static final long serialVersionUID = 1L;
   protected String expirationDate;
   /**
    * A primitive, so an activation whose shelf was never set reports 0 rather than null.
    */
   protected long shelfId;
   /**
    * Starts true, so a newly built activation counts as eligible for offline download until a
    * caller clears the flag.
    */
   protected boolean offlineDownloadEligible = true;
   protected boolean exceededMaximumActivations = false;

   public String getExpirationDate()
   {
      return expirationDate;
   }

   public void setExpirationDate(String expirationDate)
   {
      this.expirationDate = expirationDate;
   }

   public long getShelfId()
   {
      return shelfId;
   }

   public void setShelfId(long shelfId)
   {
      this.shelfId = shelfId;
   }
   
    @Override
    public int compareTo(ActivationVO o)
    {
        // compareTo is called on this.id, so the id must be set on the activation being compared.
        return this.id.compareTo(o.getId());
    }

   public boolean isOfflineDownloadEligible()
   {
      return offlineDownloadEligible;
   }

   public void setOfflineDownloadEligible(boolean offlineDownloadEligible)
   {
      this.offlineDownloadEligible = offlineDownloadEligible;
   }

    public boolean isExceededMaximumActivations() {
        return exceededMaximumActivations;
    }

    public void setExceededMaximumActivations(boolean exceededMaximumActivations) {
        this.exceededMaximumActivations = exceededMaximumActivations;
    }
}
