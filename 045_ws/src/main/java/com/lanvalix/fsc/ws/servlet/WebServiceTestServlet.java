/*
 * Serves an HTML test console for registered web service objects. init builds the actions and the
 * menu order, and addService fills the service map. Each GET or POST copies known request
 * parameters into the UserSession and may reset the ApplicationIdentity. It then picks an action
 * and a service from the session, falling back to the first menu entry and the first map key.
 * Output from the chosen action is wrapped in a title bar, a selection form with menu links, and a
 * footer. The action, service and menu collections are servlet fields shared by all requests,
 * while selections persist per session.
 */
package com.lanvalix.fsc.ws.servlet;

import com.lanvalix.fsc.ws.client.ApplicationIdentity;
import com.lanvalix.fsc.ws.client.WebServiceUtils;
import com.lanvalix.fsc.ws.servlet.impl.CachesAction;
import com.lanvalix.fsc.ws.servlet.impl.ConfigAction;
import com.lanvalix.fsc.ws.servlet.impl.MethodsAction;
import com.lanvalix.fsc.ws.servlet.plugin.ActionInterface;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.core.MediaType;

public abstract class WebServiceTestServlet extends HttpServlet
{
    private static final String DOC_TYPE = "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\" \"http://www.w3.org/TR/html4/loose.dtd\">";
    private static final long serialVersionUID = 1L;

    public static final String PARAM_SELECTED_SERVICE = "selectedService";
    public static final String PARAM_APP_ID = "appID";
    public static final String PARAM_APP_VERSION = "appVersion";
    public static final String PARAM_APP_LANGUAGE = "appLanguage";
    public static final String PARAM_ACTION = "action";
    public static final String PARAM_REMEMBER_INPUTS = "stickyFields";

    /**
     * Keyed by action name. init replaces this with the map from buildActions.
     */
    private Map<String, ActionInterface> actions = new HashMap<String, ActionInterface>();
    /**
     * Keyed by display name. As a HashMap, its iteration order sets both the dropdown order and
     * the default service.
     */
    private Map<String, ServiceReference> services = new HashMap<String, ServiceReference>();
    /**
     * Action names in the order they were added. The first entry is the default action, and each
     * entry must be a key of actions.
     */
    private List<String> menuOrder = new ArrayList<String>();

    /**
     * Passed as the charset part of the Content-Type header on every response.
     */
    private String contentType = "UTF-8";

    @Override
    public void init(ServletConfig config)
        throws ServletException
    {
        // Called first so the inherited ServletConfig is stored before buildActions runs.
        super.init(config);

        // buildActions also appends to menuOrder as a side effect, so each call grows that list.
        this.actions = buildActions(config);
    }

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response)
        throws ServletException, IOException
    {
        doPost(request, response);
    }

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response)
        throws ServletException, IOException
    {
        UserSession session = UserSession.getSession(request);

        request.setCharacterEncoding("UTF-8");

        response.addHeader("Cache-Control", "no-cache"); //$NON-NLS-1$ //$NON-NLS-2$

        response.addHeader("Content-Type", WebServiceUtils.buildContentTypeHeader(MediaType.TEXT_HTML_TYPE, contentType));

        PrintWriter writer = response.getWriter();

        // Only parameters present in this request overwrite session values. An absent parameter
        // leaves the earlier choice in place and returns null here.
        mapRequestParameter(request, session, PARAM_SELECTED_SERVICE);
        mapRequestParameter(request, session, PARAM_ACTION);
        mapRequestParameter(request, session, PARAM_REMEMBER_INPUTS);

        String appID = mapRequestParameter(request, session, PARAM_APP_ID);
        String appLanguage = mapRequestParameter(request, session, PARAM_APP_LANGUAGE);
        String appVersion = mapRequestParameter(request, session, PARAM_APP_VERSION);

        // Checks this request's values, not the session's. A request carrying only appID and
        // appVersion stores both but leaves the identity unchanged.
        if ((appID != null) && (appLanguage != null) && (appVersion != null))
        {
            ApplicationIdentity.setMyIdentity(appID, appVersion, appLanguage);
        }

        // Copied so the action can add its own styles for this page without touching the default
        // collection.
        Collection<String> styles = new ArrayList<String>(Html.getDefaultStyles());

        String selectedAction = getSelectedAction(session);

        ActionInterface action = actions.get(selectedAction);

        String selectedService = getSelectedService(session);

        ServiceReference service = services.get(selectedService);

        String content = null;

        // Any exception from the action is rendered into the content area as a stack trace. This
        // includes a NullPointerException when the session names an action or service absent from
        // the maps.
        try
        {
            content = action.doRequest(request, session, service.getScopeName(), service.getInstance(), styles);
        }
        catch (Exception ex)
        {
            content = ServletUtils.stackTraceToHtml(ex);
        }

        StringBuilder builder = new StringBuilder();

        builder.append(DOC_TYPE);

        builder.append(renderTitleBar());

        builder.append(renderMenu(request, session));

        builder.append(Html.hr("bodySeperator"));

        builder.append(Html.div("content", content));

        builder.append(Html.hr("bodySeperator"));

        builder.append(renderFooter());

        String body = Html.div("body", builder.toString());

        // The whole page is written in one call after all parts are built.
        writer.write(Html.html(body, getTitle(), styles, true));
    }

    /**
     * Registering the same display name again replaces the earlier reference.
     */
    public void addService(String displayName, String scopeName, Object instance)
    {
        services.put(displayName, new ServiceReference(scopeName, instance));
    }

    private String renderTitleBar()
    {
        return Html.div("title", getTitle());
    }

    private String renderFooter()
    {
        return Html.div("footer", "\u00A92011 Acme Corp");
    }

    private String renderMenu(HttpServletRequest request, UserSession session)
    {
        StringBuilder builder = new StringBuilder();

        StringBuilder menuForm = new StringBuilder();

        if (services.size() > 0)
        {
            menuForm.append(buildServiceDropDown(request, session, services));
        }

        // Each field shows the session value if set. Otherwise it shows the current identity's
        // value, which is then stored in the session.
        ApplicationIdentity identity = ApplicationIdentity.getMyIdentity();

        menuForm.append("&nbsp;&nbsp;&nbsp;&nbsp;App&nbsp;ID:&nbsp;").append(
                Html.text(PARAM_APP_ID, getSelectedAttribute(session, PARAM_APP_ID, identity.getAppID()), null));

        menuForm.append("&nbsp;&nbsp;&nbsp;&nbsp;App&nbsp;Version:&nbsp;").append(
                Html.text(PARAM_APP_VERSION, getSelectedAttribute(session, PARAM_APP_VERSION, identity.getAppVersion()), null));

        menuForm.append("&nbsp;&nbsp;&nbsp;&nbsp;App&nbsp;Language:&nbsp;").append(
                Html.text(PARAM_APP_LANGUAGE, getSelectedAttribute(session, PARAM_APP_LANGUAGE, identity.getAppLanguage()), null));

        // These two values are echoed as hidden fields only when non-empty, so pressing Update
        // carries them into the next request.
        String paramMethodFrom = request.getParameter("fromMethod");

        if (!WebServiceUtils.isEmptyOrNull(paramMethodFrom))
        {
            menuForm.append(Html.hidden("fromMethod", paramMethodFrom));
        }

        String paramObjectFrom = request.getParameter("objectNameFrom");

        if (!WebServiceUtils.isEmptyOrNull(paramObjectFrom))
        {
            menuForm.append(Html.hidden("objectNameFrom", paramObjectFrom));
        }

        menuForm.append(Html.submit("update", "Update"));

        // GET to the servlet's own path, so the submitted fields pass through mapRequestParameter
        // on the next request. The id is what the dropdown's onChange script looks up.
        String form = Html.form(ServletUtils.getServletPath(request), "GET", menuForm.toString(), "id=\"selectServiceForm\"");

        builder.append(Html.span("menuForm", form));

        String menuItems = ""; //$NON-NLS-1$

        Iterator<String> itr = menuOrder.iterator();

        while (itr.hasNext())
        {
            String key = itr.next();

            // A name in menuOrder without a matching action would make the getName call fail.
            ActionInterface action = actions.get(key);

            String link = Html.link(buildActionLink(request, action), action.getName());

            menuItems += Html.li(link, "menuItem"); //$NON-NLS-1$
        }

        builder.append(Html.ulHorizontal(menuItems));

        return Html.div("menu", builder.toString()); //$NON-NLS-1$
    }

    private String buildActionLink(HttpServletRequest request, ActionInterface action)
    {
        // The action parameter in the link is stored in the session, so the chosen action stays
        // selected on later requests without the parameter.
        return ServletUtils.getServletPath(request) + "?" + WebServiceTestServlet.PARAM_ACTION + "=" + action.getName(); //$NON-NLS-1$ //$NON-NLS-2$
    }

    private String buildServiceDropDown(HttpServletRequest request, UserSession session, Map<String, ServiceReference> services)
    {
        StringBuilder builder = new StringBuilder();

        // Display names serve as both option values and labels.
        List<Object> options = new ArrayList<Object>(services.keySet());

        builder.append("Service:&nbsp;");

        builder.append(Html.select(WebServiceTestServlet.PARAM_SELECTED_SERVICE, options, options, getSelectedService(session), "id=\"serviceSelectDropdown\"", "onChange='document.forms[\"selectServiceForm\"].submit();'"));

        return builder.toString();
    }

    /**
     * Writing the default back means later calls see the same value even if the default source
     * changes.
     */
    private String getSelectedAttribute(UserSession session, String key, String defaultValue)
    {
        String selected = session.getAttribute(key);

        if (selected == null)
        {
            selected = defaultValue;

            session.setAttribute(key, selected);
        }

        return selected;
    }

    private String mapRequestParameter(HttpServletRequest request, UserSession session, String key)
    {
        String selected = null;

        selected = request.getParameter(key);

        if (selected != null)
        {
            session.setAttribute(key, selected);
        }

        return selected;
    }

    private String getSelectedService(UserSession session)
    {
        // Requires at least one registered service; with an empty map, next() throws
        // NoSuchElementException.
        return getSelectedAttribute(session, PARAM_SELECTED_SERVICE, services.keySet().iterator().next());
    }

    private String getSelectedAction(UserSession session)
    {
        // Requires menuOrder to hold at least one name.
        return getSelectedAttribute(session, PARAM_ACTION, menuOrder.get(0));
    }

    /**
     * Used for both the title bar and the page title, so overriding it changes both.
     */
    public String getTitle()
    {
        return "Web Services Test"; //$NON-NLS-1$
    }

    // inner classes

    private static final class ServiceReference
    {
        private String scopeName = null;
        private Object instance = null;

        public ServiceReference(String scopeName, Object instance)
        {
            this.scopeName = scopeName;
            this.instance = instance;
        }

        public String getScopeName()
        {
            return scopeName;
        }

        public Object getInstance()
        {
            return instance;
        }
    }

    /**
     * Each action's name is both its map key and its menu entry. Adding order fixes menu order,
     * making MethodsAction the default. Being public, it can be overridden to supply other
     * actions.
     */
    public Map<String, ActionInterface> buildActions(ServletConfig config)
    {
        Map<String, ActionInterface> actions = new HashMap<String, ActionInterface>();

        ActionInterface action = new MethodsAction();

        actions.put(action.getName(), action);

        getMenuOrder().add(action.getName());

        action = new CachesAction();

        actions.put(action.getName(), action);

        getMenuOrder().add(action.getName());

        action = new ConfigAction();

        actions.put(action.getName(), action);

        getMenuOrder().add(action.getName());

        return actions;
    }

    public List<String> getMenuOrder()
    {
        return menuOrder;
    }

    /**
     * Replaces the list used for menu rendering and the default action. Every name in it must be a
     * key of actions.
     */
    public void setMenuOrder(List<String> menuOrder)
    {
        this.menuOrder = menuOrder;
    }

    public String getContentType()
    {
        return contentType;
    }

    public void setContentType(String contentType)
    {
        // Affects headers of requests served after the change.
        this.contentType = contentType;
    }
}
