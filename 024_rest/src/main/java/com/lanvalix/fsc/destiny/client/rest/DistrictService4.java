/*
 * Exposes the v3 district endpoints unchanged under the /v4/district path.
 */
package com.lanvalix.fsc.destiny.client.rest;

import javax.ws.rs.Path;
import javax.ws.rs.ext.Provider;

@Path("/v4/district")
@Provider
public class DistrictService4 extends DistrictService3
{

}
