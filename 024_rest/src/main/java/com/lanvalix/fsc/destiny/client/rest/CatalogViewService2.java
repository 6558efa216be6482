/*
 * Exposes the inherited catalog endpoints unchanged under /v2/catalog.
 */
package com.lanvalix.fsc.destiny.client.rest;

import javax.ws.rs.Path;
import javax.ws.rs.ext.Provider;

@Path("/v2/catalog")
@Provider
public class CatalogViewService2 extends CatalogViewService
{
}
