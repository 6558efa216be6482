/*
 * Exposes the inherited CirculationService endpoints unchanged under /v5/circulation.
 */
package com.lanvalix.fsc.destiny.client.rest;

import javax.ws.rs.Path;
import javax.ws.rs.ext.Provider;

@Path("/v5/circulation")
@Provider
public class CirculationService5 extends CirculationService {
}
