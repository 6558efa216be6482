package com.lanvalix.fss.aasp.api.impl;

import com.lanvalix.fss.aasp.api.ApplicationServiceInterface;
import com.lanvalix.fss.aasp.api.Oauth2ServiceInterface;
import com.lanvalix.fss.aasp.api.RegistrationServiceInterface;
import com.lanvalix.fss.aasp.api.ServiceException;
import com.lanvalix.fss.aasp.api.data.ServiceEndpointInfo;
import com.lanvalix.fss.aasp.api.data.TokenState;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.time.OffsetDateTime;
import java.time.format.DateTimeParseException;
import java.util.Properties;

/**
 * Stand-in for the AASP client library, which no registry serves: the AASP server's OAuth 2, application and
 * registration services, answering from the token file that the server's setting {@value #SETTING} names (a path;
 * a relative one is under the server's home FSC_DESTINY_HOME). The operator writes the file, a properties file read
 * again on every call:
 *
 * <pre>
 * # token.&lt;token&gt;=&lt;district registration (ConfigDistrict.AaspID)&gt;,&lt;app ID it was issued to&gt;,&lt;expiry&gt;[,&lt;user's login ID&gt;]
 * token.ud-7f3a=district-app,ud-app,2030-12-31T23:59:59Z
 * # launch.&lt;app ID&gt;=&lt;URL at which the app takes users in&gt;
 * launch.vendor-app=http://vendor.example/launch
 * # endpoint.&lt;district registration&gt;.&lt;service: ud, dap&gt;=&lt;app ID of the application that offers it&gt;
 * endpoint.district-app.ud=ud-app
 * </pre>
 *
 * The expiry is an ISO date-time with its offset; the user is the one that the token signs in (single sign-on).
 */
public class AaspTokenFile implements Oauth2ServiceInterface, ApplicationServiceInterface, RegistrationServiceInterface {

    /** the server's setting that names the token file */
    public static final String SETTING = "AASP_TOKEN_FILE";

    private final File file;

    private AaspTokenFile(File file) {
        this.file = file;
    }

    /** @return the token file that the server's settings name, or null when they name none */
    public static AaspTokenFile fromSettings() {
        String path = System.getProperty(SETTING, "").trim();
        if (path.length() == 0) {
            return null;
        }
        File file = new File(path);
        return new AaspTokenFile(file.isAbsolute() ? file : new File(System.getProperty("FSC_DESTINY_HOME", "."), path));
    }

    /**
     * @return "valid" (issued by the registration to the consumer app) for a token listed for the registration
     *         and not expired, "expired" for one past its expiry, "invalid" for any other
     */
    public TokenState getAccessTokenState(String appId, String token) throws ServiceException {
        String[] entry = entry(token);
        if (entry == null || !entry[0].equals(appId)) {
            return new TokenState("invalid");
        }
        TokenState state = new TokenState(expired(entry) ? "expired" : "valid");
        state.setProviderId(entry[0]);
        state.setConsumerId(entry[1]);
        return state;
    }

    /** @return the launch URL that the file lists for the app, or null */
    public String getThirdPartyLaunchUrl(String appId, String locationId, String userGuid, String destinationUrl, String ssoToken)
        throws ServiceException {
        return read().getProperty("launch." + appId);
    }

    /** @return the endpoint that the file lists for the registration's service, or null */
    public ServiceEndpointInfo getServiceEndpoint(String appId, String service) throws ServiceException {
        String endpointAppId = read().getProperty("endpoint." + appId + "." + service);
        if (endpointAppId == null) {
            return null;
        }
        ServiceEndpointInfo endpoint = new ServiceEndpointInfo();
        endpoint.setAppId(endpointAppId.trim());
        return endpoint;
    }

    /** @return the login ID of the user that the token signs in, when it is listed with one and not expired; else null */
    public String getUser(String token) throws ServiceException {
        String[] entry = entry(token);
        return entry == null || entry.length < 4 || entry[3].length() == 0 || expired(entry) ? null : entry[3];
    }

    /** @return the token's registration, app, expiry (and user), or null when it is not listed */
    private String[] entry(String token) throws ServiceException {
        String value = token == null ? null : read().getProperty("token." + token);
        if (value == null) {
            return null;
        }
        String[] entry = value.trim().split("\\s*,\\s*");
        if (entry.length < 3) {
            throw new ServiceException("Malformed token in " + file + ": " + value);
        }
        return entry;
    }

    private boolean expired(String[] entry) throws ServiceException {
        try {
            return OffsetDateTime.parse(entry[2]).isBefore(OffsetDateTime.now());
        } catch (DateTimeParseException e) {
            throw new ServiceException("Malformed expiry in " + file + ": " + entry[2], e);
        }
    }

    private Properties read() throws ServiceException {
        Properties properties = new Properties();
        try {
            Reader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8);
            try {
                properties.load(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new ServiceException("Can't read the AASP token file " + file, e);
        }
        return properties;
    }
}
