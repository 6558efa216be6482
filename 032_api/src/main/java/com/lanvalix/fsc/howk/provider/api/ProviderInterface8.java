/*
 * The version-eight contract declares no methods and exposes the version-seven set under its own
 * client path.
 */
package com.lanvalix.fsc.howk.provider.api;

import com.lanvalix.fsc.ws.client.ClientPath;

@ClientPath("/ud/v8")
public interface ProviderInterface8 extends ProviderInterface7
{

}
