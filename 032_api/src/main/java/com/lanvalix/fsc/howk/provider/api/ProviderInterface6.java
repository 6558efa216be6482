/*
 * The version-six contract declares no methods and exposes the inherited version-five set under
 * its own client path.
 */
package com.lanvalix.fsc.howk.provider.api;

import com.lanvalix.fsc.ws.client.ClientPath;

@SuppressWarnings("deprecation")
@ClientPath("/ud/v6")
public interface ProviderInterface6 extends ProviderInterface5
{
   
}
