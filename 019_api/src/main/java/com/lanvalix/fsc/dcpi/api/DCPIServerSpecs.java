package com.lanvalix.fsc.dcpi.api;

/**
 * <p>This class specifies server configuration and behavior. In most
 * cases, there is no need to access the values in this file, but they
 * can be useful to developers creating a compatible client integration.</p>
 *
 */
public class DCPIServerSpecs {
    /** Scope name for search configuration. */
    public static final String SCOPE_NAME_SEARCH = "dcpi";
    /** Scope name for publishing configuration. */
    public static final String SCOPE_NAME_PUBLISH = "dcpipublish";
    /** Scope name for license check configuration. */
    public static final String SCOPE_NAME_LICENSE_CHECK = "dcpilicensecheck";

    /** Current path. */
    public static final String PATH_CURRENT = "";

    /** Default server URL for requests. */
    public static final String DEFAULT_PUBLIC_TEST_SERVER = "http://127.0.0.1:8081";

    /** Property names used to tune the API. */
    public static final String PROPERTY_DO_NOT_USE_GZIP = "DO_NOT_USE_GZIP";

    /**
     * These names are matched as exact strings, so renaming one would stop any configuration that
     * already sets it under the old name from taking effect.
     */
    public static final String PROPERTY_DO_NOT_UNGZIP = "DO_NOT_UNGZIP";

    public static final String PROPERTY_DO_CONNECTION_POOL = "DO_CONNECTION_POOL";

    /**
     * Like the other property names, this is only the key; the value is supplied through the
     * client configuration.
     */
    public static final String PROPERTY_MAX_HOST_CONNECTIONS = "MAX_HOST_CONNECTIONS";

    /** Used to find the start of error responses embedded inside normally
     * formatted JSON results with status 200. */
    public static final String ERROR_TAG_START = "<DCPIERROR>";

    /** Used to find the end of error responses embedded inside normally formatted
     * JSON results with status 200. */
    public static final String ERROR_TAG_END = "</DCPIERROR>";

    /** Indicates that the API should be running in test mode. */
    public static final String PROPERTY_API_TEST_MODE = "API_TEST_MODE";

    /** If present, the property indicates that the response body should
     * not be converted to UTF8 and kept as it was received.  This
     * feature is intended for tests, where you may expect the response
     * body to be in an encoding other than UTF8.  If you use this property
     * for application development, be sure to convert your response body
     * to UTF8 strings using {@code new String(rawResponse,"UTF-8")}. */
    public static final String PROPERTY_RAW_RESPONSE_BODY = "RAW_RESPONSE_BODY";

    /** Base URL location for the API javadocs. */
    public static final String JAVADOC_BASE_LOCATION = "/dcpi/javadoc/apidocs";
}
