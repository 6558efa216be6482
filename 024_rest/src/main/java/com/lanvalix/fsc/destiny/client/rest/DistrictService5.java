/*
 * Exposes the v4 district endpoints unchanged under the /v5/district path.
 */
package com.lanvalix.fsc.destiny.client.rest;

import javax.ws.rs.Path;
import javax.ws.rs.ext.Provider;

@Path("/v5/district")
@Provider
public class DistrictService5 extends DistrictService4
{

}
