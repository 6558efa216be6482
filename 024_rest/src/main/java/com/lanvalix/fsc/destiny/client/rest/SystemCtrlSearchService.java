/*
 * Looks up a title by system control number in an optional consortium context and returns its MARC
 * record, with available-copy information, as export bytes. The thread's district context is saved
 * first and restored in a finally block, so the switch never outlives the request. No match, a
 * null record or a BaseException all produce the bytes of a placeholder record whose title field
 * reads "Invalid record". Only an unknown context becomes an error response. The class also maps
 * any Throwable to an error response, like the OAuth login service.
 */
package com.lanvalix.fsc.destiny.client.rest;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.consortium.ContextNotFoundException;
import com.lanvalix.fsc.common.consortium.DistrictContext;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.destiny.client.rest.CogniteAPIException.CogniteAPIErrorCode;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.KeywordSearchFacade;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.KeywordSearchFacadeBean;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.TitleDetailFacade;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.TitleDetailFacadeBean;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBFactory;
import com.lanvalix.fsc.destiny.util.marc.BibMarc;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

import org.jboss.logging.Logger;
import org.jboss.resteasy.annotations.providers.jaxb.Wrapped;

@Path("/sysctrl")
@Provider
public class SystemCtrlSearchService implements ExceptionMapper<Throwable>
{ 
  private static Logger logger = Logger.getLogger(SystemCtrlSearchService.class);
  @Context
  private HttpHeaders headers;
  
  @SuppressWarnings("deprecation")
  @GET
  @Path("/search")
  @Produces({MediaType.APPLICATION_OCTET_STREAM })
  @Wrapped(element="ctrl")
  public byte[] search(@Context HttpServletRequest request, @QueryParam("ctrlnum") String ctrlnum, @QueryParam("contextName") String contextName) throws CogniteAPIException
  {
    UserContext ctx = UserContext.getMyThreadUserContext();
    // Saved before setContextName so the finally block can put the thread back, even when the
    // search throws.
    DistrictContext orginalContext = ctx.getDistrictContext();
    
    byte[] bytes = null;
    try{
      // A null or empty contextName leaves the thread's current context in use.
      if (!StringHelper.isEmpty(contextName))
      {
        ctx.setContextName(contextName);
      }

      KeywordSearchFacade facade = (KeywordSearchFacade) EJBFactory.lookup(KeywordSearchFacadeBean.class);
      Long id = null;
      BibMarc rec = null;

      // A null ID means no title matched, and the detail lookup is skipped.
      id = facade.performSystemControlNumberSearch(ctrlnum);
      if(id != null)
      {
        TitleDetailFacade detail = (TitleDetailFacade) EJBFactory.lookup(TitleDetailFacadeBean.class);
        rec = detail.getMarcRecordWithAvailableCopyInfo(id);

        if(rec != null)
          bytes = rec.getExportBytes();
      }
    }catch(ContextNotFoundException e){
      throw new CogniteAPIException(CogniteAPIErrorCode.InvalidParameterValue, e.getMessage());
    }catch(BaseException e){
      // falls through to the placeholder record below
    }finally{
      // Runs on success, on the converted exception and on the swallowed one alike.
      ctx.setDistrictContext(orginalContext);
    }

    // Covers no match, a missing record and any BaseException during lookup, so callers get a
    // parseable MARC record instead of an empty body.
    if(bytes == null){
      try{
        BibMarc inval = new BibMarc();
        inval.build008Tag();
        // Tag 245 is the MARC title statement; subfield a carries the placeholder title, with
        // indicators '0' and ' '.
        inval.addTag(BibMarc.createNewSubFieldTag(245, '0', ' ', 'a', "Invalid record"));
        bytes = inval.getExportBytes();
      }catch(BaseException e){
        //should never occur
      }
    }
    
    // Null only if building the placeholder itself throws a BaseException.
    return bytes;
  }

  /**
   * Unwraps at most one level of cause, and anything else is logged and reported as an Unknown
   * error in the format the Accept header asks for.
   */
  public Response toResponse(Throwable e){
    CogniteAPIException ex = null;
    if (e instanceof CogniteAPIException)
    {
      ex = (CogniteAPIException)e;
    }
    else if (e.getCause() != null && e.getCause() instanceof CogniteAPIException)
    {
      ex = (CogniteAPIException)e.getCause();
    }

    if(ex == null){
      logger.error("An unexpected error has occurred", e);
      ex = new CogniteAPIException(CogniteAPIErrorCode.Unknown,"Unknown Error");
    }

    return ex.toResponse(logger, FSCServiceHelper.getAcceptHeader(headers));
  }
  
}
