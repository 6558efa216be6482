/*
 * Describes a calling application by three optional strings: id, version and language. It converts
 * them to and from the forms sent between client and server: a user-agent token like
 * FSCAPP(appID=...;appVersion=...;appLanguage=...), query parameters appended to a URL, and
 * request parameters read back on the server. The constructor demands at least one non-empty
 * field. Static helpers keep one identity on the ClientConfiguration instance and a per-thread
 * identity as an attribute of WebServiceThreadLocal. fromRequest tries the User-Agent header first
 * and falls back to request parameters. Equality, hashing and ordering each use all three fields.
 */
package com.lanvalix.fsc.ws.client;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.HttpHeaders;

@SuppressWarnings("serial")
public class ApplicationIdentity implements Serializable, Comparable<ApplicationIdentity>
{
    private static final long serialVersionUID = 1L;
    /**
     * These three names serve both as keys inside the user-agent token and as URL and request
     * parameter names, so renaming one changes what fromUserAgentHeader and fromRequest can read
     * back.
     */
    public static final String PROPERTY_APP_ID = "appID";
    public static final String PROPERTY_APP_VERSION = "appVersion";
    public static final String PROPERTY_APP_LANGUAGE = "appLanguage";
    public static final String PROPERTY_THREAD_LOCAL_IDENTITY = "threadLocalIdentity";  
    public static final String APP_ID_COGNITE = "COGNITE";
    public static final String APP_ID_DESTINY = "Destiny";
    public static final String APP_ID_FOLLETTSHELF = "LanvalixShelf";
    public static final String APP_ID_DCPI = "DCPI";
    /**
     * Marker that fromUserAgentHeader searches for, immediately followed by "(".
     */
    private static final String USER_AGENT_PREFIX = "FSCAPP";
    private String appID;
    private String appVersion;
    private String appLanguage;

    public ApplicationIdentity(String appID, String appVersion, String appLanguage)
    {
        // Rejects only when all three are empty or null; for example (null, "", "en") is accepted
        // because the language is set.
        if (WebServiceUtils.isEmptyOrNull(appID) && WebServiceUtils.isEmptyOrNull(appVersion) && WebServiceUtils.isEmptyOrNull(appLanguage))
        {
            throw new WebServiceException(WebServiceException.Reason.INVALID_ARGUMENT, "At least one application identity property must be set.");
        }
        this.appID = appID;
        this.appVersion = appVersion;
        this.appLanguage = appLanguage;
    }

    /**
     * @return From the appID, appVersion, and appLanguage - a string of the following format: "FSCAPP(appID=Destiny;appVersion=9.1.5;appLanguage=en)",
     *  or null if none of them is set.
     */
    public String toUserAgentString() throws WebServiceException
    {
        String result = null;
        // Repeats the constructor's all-empty test because the setters can clear fields after
        // construction, in which case null is returned.
        if (!WebServiceUtils.isEmptyOrNull(this.appID) || !WebServiceUtils.isEmptyOrNull(this.appVersion) || !WebServiceUtils.isEmptyOrNull(this.appLanguage))
        {
            StringBuilder builder = new StringBuilder();
            builder.append(USER_AGENT_PREFIX).append("(").append(PROPERTY_APP_ID).append("=");
            // A null field still emits its key with an empty value, so an identity with only appID
            // "X" yields FSCAPP(appID=X;appVersion=;appLanguage=).
            if(this.appID != null)
            {
                builder.append(appID);
            }
            builder.append(";").append(PROPERTY_APP_VERSION).append("=");
            if(this.appVersion != null)
            {
                builder.append(appVersion);
            }
            builder.append(";").append(PROPERTY_APP_LANGUAGE).append("=");
            if(this.appLanguage != null)
            {
                builder.append(appLanguage);
            }
            builder.append(")");
            result = builder.toString();
        }
        return result;
    }

    @Override
    public String toString()
    {
        // Joins the non-null fields with "/" and skips missing ones; for example id "X" with
        // language "en" and no version gives "X/en".
        StringBuilder builder = new StringBuilder();
        if(this.appID != null)
        {
            builder.append(appID);
        }
        if(this.appVersion != null)
        {
            if (builder.length() > 0)
                builder.append("/");
            builder.append(appVersion);
        }
        if(this.appLanguage != null)
        {
            if (builder.length() > 0)
                builder.append("/");
            builder.append(appLanguage);
        }
        return builder.toString();
    }

    public URL applyURLParams(URL url, String characterEncoding) throws WebServiceException
    {
        URL newURL = null;
        StringBuilder urlStr = new StringBuilder(url.toString());
        // Each field goes through WebServiceUtils.appendParam with the given character encoding,
        // which decides the separator and how a null value is treated.
        WebServiceUtils.appendParam(urlStr, PROPERTY_APP_ID, appID, characterEncoding, false);
        WebServiceUtils.appendParam(urlStr, PROPERTY_APP_VERSION, appVersion, characterEncoding, false);
        WebServiceUtils.appendParam(urlStr, PROPERTY_APP_LANGUAGE, appLanguage, characterEncoding, false);
        try
        {
            // Re-parsing the built string turns a malformed result into a WebServiceException with
            // reason URL_SIGNATURE_INVALID rather than a MalformedURLException.
            newURL = new URL(urlStr.toString());
        }
        catch (MalformedURLException ex)
        {
            throw new WebServiceException(WebServiceException.Reason.URL_SIGNATURE_INVALID, "Failed to encode application info into url", ex);
        }
        return newURL;
    }

    @Override
    public int hashCode()
    {
        // Combines the three fields with the usual 31 multiplier, counting null as 0, so objects
        // that equals accepts always share a hash.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((appID == null) ? 0 : appID.hashCode());
        result = prime * result + ((appLanguage == null) ? 0 : appLanguage.hashCode());
        result = prime * result + ((appVersion == null) ? 0 : appVersion.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Requires the exact same class, so an instance of a subclass never equals an instance of
        // this class.
        if (getClass() != obj.getClass())
            return false;

        ApplicationIdentity other = (ApplicationIdentity) obj;
        if (appID == null)
        {
            if (other.appID != null)
                return false;
        }
        else if (!appID.equals(other.appID))
        {
            return false;
        }
        if (appLanguage == null)
        {
            if (other.appLanguage != null)
                return false;
        }
        else if (!appLanguage.equals(other.appLanguage))
        {
            return false;
        }
        if (appVersion == null)
        {
            if (other.appVersion != null)
                return false;
        }
        else if (!appVersion.equals(other.appVersion))
        {
            return false;
        }
        return true;
    }

    @Override
    public int compareTo(ApplicationIdentity o)
    {
        // Orders by id, then version, then language, each compared through
        // WebServiceUtils.compare, stopping at the first nonzero result.
        int index = WebServiceUtils.compare(appID, o.appID);
        if(index == 0)
        {
            index = WebServiceUtils.compare(appVersion, o.appVersion);
            if(index == 0)
            {
                index = WebServiceUtils.compare(appLanguage, o.appLanguage);
            }
        }
        return index;
    }

    public String getAppID()
    {
        return appID;
    }

    /**
     * The setters skip the constructor's at-least-one check, and changing any field changes
     * hashCode, so an identity already stored in a hash set or map keeps its old bucket.
     */
    public void setAppID(String appID)
    {
        this.appID = appID;
    }

    public String getAppVersion()
    {
        return appVersion;
    }

    public void setAppVersion(String appVersion)
    {
        this.appVersion = appVersion;
    }

    public String getAppLanguage()
    {
        return appLanguage;
    }

    public void setAppLanguage(String appLanguage)
    {
        this.appLanguage = appLanguage;
    }

    /**
     * Stores the identity on the ClientConfiguration returned by getInstance, which is where
     * getMyIdentity reads it back from.
     */
    public static void setMyIdentity(ApplicationIdentity identity)
    {
        ClientConfiguration.getInstance().setAppIdentity(identity);
    }
    
    public static void setMyIdentity(String appID, String appVersion, String appLanguage)
    {
        // Goes through the constructor, so three empty or null values throw a WebServiceException
        // with reason INVALID_ARGUMENT.
        setMyIdentity(new ApplicationIdentity(appID, appVersion, appLanguage));
    }

    public static ApplicationIdentity getMyIdentity()
    {
        return ClientConfiguration.getInstance().getAppIdentity();
    }

    /**
     * Fetches the thread local identity from the WebServiceThreadLocal object if it is set. 
     */
    public static ApplicationIdentity fromThreadLocalRequest()
    {
    	// Returns null when nothing was stored for this thread; a ClassCastException follows if
    	// some other type was stored under the same attribute name.
    	return (ApplicationIdentity) WebServiceThreadLocal.get().getAttribute(PROPERTY_THREAD_LOCAL_IDENTITY);
    }
    
    /**
     * Calls the generic WebServiceThreadLocal get to set the thread local identity value. An identity instance set using this
     * method is available until it is explicitly cleared using the clearThreadLocalIdentity method. 
     */
    public static void setThreadLocalIdentity(ApplicationIdentity identity)
    {
    	WebServiceThreadLocal.get().setAttribute(PROPERTY_THREAD_LOCAL_IDENTITY, identity);
    }
    
    /**
     * Clears the thread local identity value for this thread.
     */
    public static void clearThreadLocalIdentity()
    {
    	// Clearing stores a null attribute, after which fromThreadLocalRequest returns null on
    	// this thread.
    	WebServiceThreadLocal.get().setAttribute(PROPERTY_THREAD_LOCAL_IDENTITY, null);
    }
    /**
     * Fetches the ApplicationIdentity from the user agent string and if not present then from parameter values provided in the HttpServletRequest.
     * The user agent string is fetched from the request header - "User-Agent". The method looks for the prefix string - FSCAPP( 
     * and then extracts the values set for appID, appVersion and appLanguage and populates into the ApplicationIdentity.
     */
    public static ApplicationIdentity fromRequest(HttpServletRequest request)
    {
        ApplicationIdentity identity = null;
        // The header takes priority; parameters are read only when the header is absent or empty,
        // lacks the token, or yields no identity.
        String header = request.getHeader(HttpHeaders.USER_AGENT);
        if (!WebServiceUtils.isEmptyOrNull(header))
        {
            identity = fromUserAgentHeader(header);
        }

        if (identity == null) //We failed to get it from a convention in the header value. Try the request parameters.
        {
            String appID = request.getParameter(PROPERTY_APP_ID);
            String appVersion = request.getParameter(PROPERTY_APP_VERSION);
            String appLanguage = request.getParameter(PROPERTY_APP_LANGUAGE);
            // Builds from parameters only when at least one is non-empty, so a request carrying
            // none returns null instead of throwing.
            if ((!WebServiceUtils.isEmptyOrNull(appID)) || (!WebServiceUtils.isEmptyOrNull(appVersion)) || (!WebServiceUtils.isEmptyOrNull(appLanguage)))
            {
                identity = new ApplicationIdentity(appID, appVersion, appLanguage);
            }
        }
        return identity;
    }

    public static ApplicationIdentity fromUserAgentHeader(String header)
    {
        ApplicationIdentity identity = null;
        String appID = null;
        String appVersion = null;
        String appLanguage = null;

        if (header != null)
        {
            String idStr = header.trim();
            // The token may sit anywhere in the header, for example after other user-agent text;
            // only its first occurrence and the first ")" after it are used.
            int startIndex = idStr.indexOf(USER_AGENT_PREFIX + "(");
            if (startIndex != -1)
            {
                int endIndex = idStr.indexOf(")", startIndex);
                if (endIndex != -1)
                {
                    // Skips the prefix plus one character for "(" to keep just the text inside the
                    // parentheses; "FSCAPP()" leaves an empty string and the method returns null.
                    idStr = idStr.substring(startIndex + USER_AGENT_PREFIX.length() + 1, endIndex);
                    if (idStr.length() > 0)
                    {
                        // Splits into key=value pairs; a pair without "=", or whose key or value
                        // is empty after trimming, is ignored, and a repeated key keeps its last
                        // value.
                        String[] parts = idStr.split(";");
                        for (int i = 0; i < parts.length; i++)
                        {
                            String part = parts[i];
                            int index = part.indexOf("=");
                            if (index != -1)
                            {
                                String key = part.substring(0, index).trim();
                                String value = part.substring(index + 1).trim();
                                if (key.length() > 0 && value.length() > 0)
                                {
                                    // Key and value are both passed through WebServiceUtils.decode
                                    // with UTF-8 before the key is matched.
                                    key = WebServiceUtils.decode(key, "UTF-8");
                                    value = WebServiceUtils.decode(value, "UTF-8");

                                    // Keys match case-sensitively against the three property
                                    // names; any other key is dropped.
                                    if (PROPERTY_APP_ID.equals(key))
                                        appID = value;
                                    else if (PROPERTY_APP_LANGUAGE.equals(key))
                                        appLanguage = value;
                                    else if (PROPERTY_APP_VERSION.equals(key))
                                        appVersion = value;
                                }
                            }
                        }
                        // When the token has content but yields none of the three values, for
                        // example "FSCAPP(foo=bar)", the constructor throws INVALID_ARGUMENT, and
                        // fromRequest does not catch it.
                        identity = new ApplicationIdentity(appID, appVersion, appLanguage);
                    }
                }
            }
        }
        return identity;
    }
}
