/*
 * Carries the five string values of a server registration (app name, server app ID, password,
 * signing secret and service endpoint URL) as an XML document rooted at aaspserverregistration,
 * and as a Serializable object. Each value is held in a private field and exposed through a getter
 * and setter pair, with the XmlElement annotation on the getter naming its element. Values are
 * stored and marshalled as given, with no checks or conversion.
 */
package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@StripInvalidXml
@XmlRootElement(name = "aaspserverregistration")
public class AASPServerRegistrationVO implements Serializable
{

   private static final long serialVersionUID = 1L;
   private String appName;
   private String serverAppID;
   private String serverAppPassword;
   private String serverSigningSecret;
   private String serviceEndpointUrl;

   /**
    * The element annotations sit on the getters only; the setters are the matching write side of
    * each property and need no annotation of their own.
    */
   @XmlElement(name = "appName")
   public String getAppName()
   {
      return appName;
   }

   public void setAppName(String appName)
   {
      this.appName = appName;
   }

   @XmlElement(name = "serverAppID")
   public String getServerAppID()
   {
      return serverAppID;
   }

   public void setServerAppID(String serverAppID)
   {
      this.serverAppID = serverAppID;
   }

   @XmlElement(name = "serverAppPassword")
   public String getServerAppPassword()
   {
      return serverAppPassword;
   }

   public void setServerAppPassword(String serverAppPassword)
   {
      this.serverAppPassword = serverAppPassword;
   }

   @XmlElement(name = "serverSigningSecret")
   public String getServerSigningSecret()
   {
      return serverSigningSecret;
   }

   public void setServerSigningSecret(String serverSigningSecret)
   {
      this.serverSigningSecret = serverSigningSecret;
   }

   @XmlElement(name = "serviceEndpointUrl")
   public String getServiceEndpointUrl()
   {
      return serviceEndpointUrl;
   }

   public void setServiceEndpointUrl(String serviceEndpointUrl)
   {
      this.serviceEndpointUrl = serviceEndpointUrl;
   }
}
