package com.lanvalix.fsc.ws.server.canon;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This annotate is used to configure the CanonConfig
 * to be used for this method or class (depending on where this
 * annotation decorates).
 *
 * The name of the configuration is used to specify the properties
 * to be used to determine the runtime values used.
 *
 * <pre>
 * - com.lanvalix.fsc.ws.server.<configName>.cacheControl.maxAge
 * - com.lanvalix.fsc.ws.server.default.cacheControl.maxAge
 *
 * Current properties:
 * com.lanvalix.fsc.ws.server.default.cacheControl.maxAge
 * com.lanvalix.fsc.ws.server.default.disableRedirect
 * </pre>
 *
 */
@Target({ElementType.METHOD, ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface CanonConfiguration {
    /**
     * Name of the CanonConfig to be used.
     * @return the configuration name
     */
    String value();
}
