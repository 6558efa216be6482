package com.lanvalix.fsc.ws.server.canon;

import com.lanvalix.fsc.ws.client.WebServiceUtils;
import com.lanvalix.fsc.ws.client.canon.CanonParam;
import com.lanvalix.fsc.ws.client.canon.Canonized;
import com.lanvalix.fsc.ws.server.canon.impl.CanonUtil;
import com.lanvalix.fsc.ws.server.canon.impl.ParamElement;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.ws.rs.HttpMethod;
import javax.ws.rs.QueryParam;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;
import javax.ws.rs.ext.Provider;

import org.jboss.resteasy.annotations.interception.ServerInterceptor;
import org.jboss.resteasy.core.MethodInjectorImpl;
import org.jboss.resteasy.core.ResourceMethod;
import org.jboss.resteasy.core.ServerResponse;
import org.jboss.resteasy.core.ThreadLocalResteasyProviderFactory;
import org.jboss.resteasy.spi.Failure;
import org.jboss.resteasy.spi.HttpRequest;
import org.jboss.resteasy.spi.MethodInjector;
import org.jboss.resteasy.spi.ResteasyProviderFactory;
import org.jboss.resteasy.spi.interception.AcceptedByMethod;
import org.jboss.resteasy.spi.interception.PreProcessInterceptor;

/*
 * Server-side pre-processor that is invoked by RestEasy to allow for pre-processing
 * of the request before actually invoking the request.
 *
 */
@Provider
@ServerInterceptor
public class CanonPreProcessor implements PreProcessInterceptor, AcceptedByMethod {
    public static boolean TEST_MODE_mockObjectFailsAtGetAbsolutePathBuilder = false;

    public static final String CANON_TIMESTAMP = "canonTS";
    public static final String PARAM_REDIRECT_FROM_IDENTIFIER = "refID";
    public static final String CACHE_CONTROL_HEADER = "Cache-Control";
    public static final String CACHE_CONTROL_MAX_AGE_STRING = "max-age=";

    private String getQueryParamName(Annotation[] ann) {
        String result = null;
        for (int i = 0; i < ann.length; i++) {
            if (ann[i] instanceof CanonParam) {
                // Parameters marked with CanonParam are left out of the redirect.
                result = null;
                break;
            } else if (ann[i] instanceof QueryParam) {
                QueryParam qp = (QueryParam) ann[i];
                result = qp.value();
            }
        }
        return result;
    }

    /* (non-Javadoc)
     * @see org.jboss.resteasy.spi.interception.PreProcessInterceptor#preProcess(org.jboss.resteasy.spi.HttpRequest, org.jboss.resteasy.core.ResourceMethod)
     */
    @Override
    public ServerResponse preProcess(HttpRequest request, ResourceMethod method) throws Failure, WebApplicationException {
        ServerResponse result = null;
        try {
                // Get the thread local context so we can store off data for the actual method call.
                CanonContext context = CanonContext.getThreadContext();
                // Reset before anything else, since this thread's context may still hold data from
                // an earlier request.
                context.resetContext();

                Method m = method.getMethod();
                Class<?> resourceClass = (Class<?>) method.getResourceClass();
                Canonized canonized = m.getAnnotation(Canonized.class);
                Canonized clazzCanon = resourceClass.getAnnotation(Canonized.class);

                // Either the method or the class annotation is enough. Otherwise the result stays
                // null and the request proceeds unchanged.
                if(canonized != null || clazzCanon != null) {
                    UriInfo uriInfo = request.getUri();
                    MultivaluedMap<String, String> map = uriInfo.getQueryParameters();
                    CanonConfig myConfig =null;
                    // canonTS marks a request that was already redirected. Without this check the
                    // redirected URL would be redirected again, looping forever.
                    if(!map.containsKey(CANON_TIMESTAMP)) {
                        String httpMethod = request.getHttpMethod();
                        // Only GET is allowed. This IllegalArgumentException is rethrown as-is
                        // below rather than wrapped in Failure.
                        if(!HttpMethod.GET.equalsIgnoreCase(httpMethod)) {
                            throw new IllegalArgumentException("Canonized java method '" + m.toString() +
                                    "' can only support HTTP 'GET' methods.  Please verify method is annotated @GET.");
                        }
                        myConfig = getConfigFromAnnotation(resourceClass, m);
                        long timestampToUse = CanonConfig.getSystemWideTimestamp();

                        Class<?> clazz = method.getResourceClass();
                        MultivaluedMap<String,String> groupParams = null;
                        // Check whether the resource class has a redirector instance.
                        Object redirectorImpl = CanonUtil.getRedirectorInstance(clazz);
                        if (null != redirectorImpl) {
                            // Take the request and run it through the method on the redirector so it can
                            // set groups and the timestamp in the context.
                            ResteasyProviderFactory providerFactory = ThreadLocalResteasyProviderFactory.getInstance();
                            // The redirector receives the same injected arguments as the resource
                            // method, and is expected to fill the context with groups and a
                            // timestamp.
                            MethodInjector injector = new MethodInjectorImpl(clazz, method.getMethod(), providerFactory);
                            injector.invoke(request, null, redirectorImpl);

                            groupParams = context.getQueryParams();
                            // The later of the two timestamps is used, e.g. system-wide 1000 and
                            // redirector 1500 give 1500.
                            timestampToUse = Math.max(timestampToUse, context.getTimestamp());
                        }

                        // When redirect is disabled the result stays null, and the method runs
                        // with only what the redirector put in the context.
                        if (!myConfig.isRedirectDisabled() )
                        {
                            URI u;
                            URI absolutePath = uriInfo.getAbsolutePath();
                            // The raw path keeps its existing percent-encoding. The original query
                            // string is dropped and rebuilt below.
                            String relativePath = absolutePath.getRawPath();
                            StringBuilder uriBuilder = new StringBuilder(relativePath);

                            // Collect up the original query params and the group params so we can sort them and
                            // add them back into the redirected url.
                            List<ParamElement> validQueryParameters = new Vector<ParamElement>();

                            //Find out what query params this method accept
                            Annotation[][] paramAnnotations = m.getParameterAnnotations();

                            // Only query params the method declares are kept. Unknown ones and
                            // @CanonParam ones never appear in the redirect URL.
                            for(int i=0; i<paramAnnotations.length; i++) {
                                String paramName = getQueryParamName(paramAnnotations[i]);
                                if (null != paramName) {
                                    List<String> params = map.get(paramName);
                                    if (null != params) {
                                        validQueryParameters.add(new ParamElement(paramName, params));
                                    }
                                }
                            }

                            // Add the group params to the list of valid query parameters.
                            if (null != groupParams && !groupParams.isEmpty()) {
                                Iterator<String> itr = groupParams.keySet().iterator();
                                while (itr.hasNext()) {
                                    String key = itr.next();
                                    List<String> values = groupParams.get(key);
                                    validQueryParameters.add(new ParamElement(key, values));
                                }
                            }

                            // Sorting makes the same parameters, given in any order, produce the
                            // same URL. Values inside one element keep their original order.
                            Collections.sort(validQueryParameters);

                            // Add in this new parameter for marking when we last redirected.
                            validQueryParameters.add(buildSingleParamElement(CANON_TIMESTAMP, String.valueOf(timestampToUse)));
                            String refID = map.getFirst(PARAM_REDIRECT_FROM_IDENTIFIER);
                            if (null != refID) {
                                validQueryParameters.add(buildSingleParamElement(PARAM_REDIRECT_FROM_IDENTIFIER, refID));
                            }

                            // Build a URI from the elements we just discovered.  This is used for the redirect.
                            int paramIndex = 0;
                            for(ParamElement e : validQueryParameters) {
                                for(String v : e.getParamValues()) {
                                    // The first emitted pair gets '?', and an element with no
                                    // values emits nothing. Example: q=[a,b] and canonTS=0 give
                                    // /books?q=a&q=b&canonTS=0.
                                    char seperator = ((0 == paramIndex++) ? '?' : '&');
                                    // URLEncoder uses form encoding, so a space becomes '+'.
                                    uriBuilder.append(seperator).append(
                                            URLEncoder.encode(e.getParamName(), "UTF-8")).append(
                                            "=").append(URLEncoder.encode(v, "UTF-8"));
                                }
                            }

                            u = new URI(uriBuilder.toString());

                            // Create the response to go with this redirect.
                            Response.ResponseBuilder b = Response.ok();
                            // 303 makes the client issue a GET to the Location URL. The configured
                            // cache control lets the client reuse this redirect.
                            b.status(303); // 303 SEE OTHER
                            b.cacheControl(myConfig.getCacheControl());
                            b.header(HttpHeaders.CONTENT_TYPE, WebServiceUtils.buildContentTypeHeader(MediaType.TEXT_PLAIN_TYPE, "UTF-8"));
                            b.header(HttpHeaders.LOCATION, u);

                            result = ServerResponse.copyIfNotServerResponse(b.build());
                        }
                    } else {
                        // We need to copy over the query params for easy access in the method we are actually going to invoke.
                        // Here we use our own class that functions the same way, but also has logic for requiring methods to
                        // explicitly register or modify params.
                        for (Iterator<String> keys = map.keySet().iterator(); keys.hasNext(); ) {
                            String key = keys.next();
                            for (Iterator<String> iterator = map.get(key).iterator(); iterator.hasNext(); ) {
                                String value = iterator.next();
                                context.addQueryParam(key, value);
                            }
                        }
                    }
                }
            } catch (IllegalArgumentException iex) {
                throw iex;
            } catch (Exception ex) {
                // Any other exception is wrapped in a Failure that names the method.
                throw new Failure("Failed to preprocess method " + method.toString(), ex);
            }
            return result;
    }

    private ParamElement buildSingleParamElement(String name, String value) {
        List<String> valueList = new ArrayList<String>();
        valueList.add(value);
        return new ParamElement(name, valueList);
    }

    private CanonConfig getConfigFromAnnotation(Class<?> resourceClass, Method m) {
        CanonConfig cc = null;
        CanonConfiguration config = m.getAnnotation(CanonConfiguration.class);
        if (null == config) {
            config = resourceClass.getAnnotation(CanonConfiguration.class);
        }
        if (null != config) {
            cc = CanonConfig.getConfig(config.value());
        } else {
            cc = CanonConfig.getDefaultConfig();
        }
        return cc;
    }

    /* (non-Javadoc)
     * @see org.jboss.resteasy.spi.interception.AcceptedByMethod#accept(java.lang.Class, java.lang.reflect.Method)
     */
    public boolean accept(Class declaring, Method method) {
        // Accepting every method registers this interceptor everywhere. The Canonized check in
        // preProcess does the real filtering.
        return true;
    }
}
