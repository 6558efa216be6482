/*
 * Adds a hashKey header to outgoing REST responses just before the body is written. When the
 * request carries a site parameter, the header holds the session-ID hash of that site's session
 * store. In consortium mode, the thread's context name is switched to the request's contextName
 * parameter for the lookup and put back afterwards. Lookup failures are only logged, and the body
 * is always written.
 */
package com.lanvalix.fsc.destiny.client.rest;

import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.commons.string.StringHelper;
import com.lanvalix.fsc.destiny.session.common.SessionStoreProxy;
import com.lanvalix.fsc.destiny.session.district.ejb.ConfigDistrictFacade;
import com.lanvalix.fsc.destiny.session.district.ejb.ConfigDistrictFacadeBean;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBFactory;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.ext.Provider;

import org.jboss.logging.Logger;
import org.jboss.resteasy.annotations.interception.ServerInterceptor;
import org.jboss.resteasy.spi.interception.MessageBodyWriterContext;
import org.jboss.resteasy.spi.interception.MessageBodyWriterInterceptor;

@Provider
@ServerInterceptor
public class RestHeaderInterceptor implements MessageBodyWriterInterceptor
{
  @Context
  private HttpServletRequest request;
  private static Logger logger = Logger.getLogger(RestHeaderInterceptor.class);
  
  public void write(MessageBodyWriterContext context) throws IOException,
      WebApplicationException
  {       
    // With no servlet request injected, no header is added and the write simply proceeds.
    if (request != null)
    {
      logger.info("write");
      String holdContextName = null;
      try
      {        
        ConfigDistrictFacade facade = (ConfigDistrictFacade) EJBFactory.lookup(ConfigDistrictFacadeBean.class);
        String shortName = request.getParameter("site");
        String contextName = request.getParameter("contextName");
        if (!StringHelper.isEmpty(shortName))
        {
          
          if (ContextManager.getContextManager().isInConsortiumMode())
          {
            
            // The previous name is saved so the finally block can restore it; if that previous
            // name was null, the finally block leaves the request's name on the thread.
            holdContextName = UserContext.getMyContextName();
            UserContext.setMyContextName(contextName);           
          }          
          Long siteID = facade.getSiteIDforSiteShortName(shortName);        
          // Unlike the OAuth login path, this passes the request's HTTP session, so the hash comes
          // from the store tied to that session.
          SessionStoreProxy sessionStore = SessionStoreProxy.getSessionStore(request.getSession(), siteID);                
          context.getHeaders().add("hashKey", sessionStore.getSessionIDHash());        
        }
      }
      catch (BaseException e)
      {
        logger.error("Error getting session store to append hash header",e);        
      }
      finally
      {
        
        if (holdContextName != null)
        {
          UserContext.setMyContextName(holdContextName);
        }
      }
    }
    // proceed runs outside the request check and after the finally block, so the body is written
    // whether or not the header could be added.
    context.proceed();
  }  
}
