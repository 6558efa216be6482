/*
 * Renders a page for trying out a service's public methods by reflection, and calls the chosen
 * method when its form is posted back. doRequest lists the methods as links and builds a form for
 * the selected one from its parameter types, descending into setters for value objects and into
 * indexed rows for generic collections. On submit, the flat dotted request parameters are turned
 * into a nested map, typed arguments are rebuilt from it, and the method is invoked. That nested
 * map is the shared structure: convertParameterMap, getParamValue and setParamValue read and write
 * it by period-separated keys such as param0.Address.0. A TestInvocationTracker is put in the
 * thread local before the call so the statistics panel can report cache and request activity, and
 * it is cleared afterwards.
 */
package com.lanvalix.fsc.ws.servlet.impl;

import com.lanvalix.fsc.ws.client.WebServiceException;
import com.lanvalix.fsc.ws.client.WebServiceThreadLocal;
import com.lanvalix.fsc.ws.client.WebServiceUtils;
import com.lanvalix.fsc.ws.client.impl.JSONMarshaller;
import com.lanvalix.fsc.ws.client.impl.TestInvocationTracker;
import com.lanvalix.fsc.ws.client.impl.TextMarshaller;
import com.lanvalix.fsc.ws.client.impl.XMLMarshaller;
import com.lanvalix.fsc.ws.servlet.Html;
import com.lanvalix.fsc.ws.servlet.JavadocLocation;
import com.lanvalix.fsc.ws.servlet.ServletUtils;
import com.lanvalix.fsc.ws.servlet.TestInterface;
import com.lanvalix.fsc.ws.servlet.UserSession;
import com.lanvalix.fsc.ws.servlet.plugin.ActionInterface;

import java.io.UnsupportedEncodingException;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.ws.rs.FormParam;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Cookie;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * Holds no instance state, so everything a request needs travels through method arguments, the
 * request and the HTTP session.
 */
public class MethodsAction implements ActionInterface {
  /**
   * Name of the system property that must be "true" before field values kept in the HTTP session
   * are offered back as input defaults; it is read each time a leaf input is rendered.
   */
  public static final String KEY_ALLOW_STICKY_VALUES = "ALLOW_STICKY_VALUES";

  /**
   * Request parameter holding the position of the selected method in the sorted method list; links
   * and the hidden form field both use it, so the sort order must stay stable between requests.
   */
  public static final String PARAM_METHOD_INDEX = "methodIndex";

  /**
   * Request parameter holding the index of the method whose form should be refilled with the
   * result of the current call; any non-empty value switches a submit into populate mode.
   */
  public static final String PARAM_METHOD_FROM = "fromMethod";

  /**
   * Dotted object name in the originating form, such as param0, under which a populated result is
   * stored.
   */
  public static final String PARAM_OBJECT_NAME_FROM = "objectNameFrom";

  private static final String PARAM_SUBMIT = "submit";

  /**
   * Handles one request: picks the method by index, invokes it on submit (or uses its result to
   * populate another form), and returns the page HTML. Failures after the parameter map is built
   * are shown as a stack trace instead of being thrown.
   */
  @Override
  public String doRequest(HttpServletRequest request, UserSession session, String scopeName, Object service, Collection<String> styles)
    throws Exception {
    // Styles go into the caller's shared collection first, so they are present whatever happens
    // later in the request.
    applyStyles(styles);
    boolean submitting = isSubmit(request);
    List<Method> interfaceMethods = getInterfaceMethods(service);
    // A stable order makes an index taken from a link or hidden field name the same method on the
    // next request.
    Collections.sort(interfaceMethods, new ServletUtils.MethodComparator());
    StringBuilder builder = new StringBuilder();
    Method method = null;
    int methodIndex = -1;
    String methodIndexStr = request.getParameter(PARAM_METHOD_INDEX);
    if (methodIndexStr != null && methodIndexStr.length() > 0) {
      methodIndex = Integer.parseInt(methodIndexStr);
      // An index past the end falls back to the first method; for example, index 12 with 5 methods
      // selects method 0.
      if (methodIndex >= interfaceMethods.size()) {
        methodIndex = 0;
      }
      method = interfaceMethods.get(methodIndex);
    }
    // Process the form parameters.
    Map<String, Object> paramMap = convertParameterMap(request.getParameterMap(), request.getSession(), method);
    try {
      Object value = null;
      // Process the invocation param.
      if (submitting) {
        // The tracker must be installed before the call so the client records timings and cache
        // and request stats into it; the finally block removes it again.
        TestInvocationTracker gatherer = new TestInvocationTracker();
        WebServiceThreadLocal.get().setInvocationTracker(gatherer);
        value = invokeServiceMethod(request, paramMap, session, service, method);
        // Check whether we should fall through to populate some parameters.
        if (isForPopulate(request)) {
          // In populate mode the call only fetched a value: the form switches back to the
          // originating method, and the result, flattened into nested maps, replaces the value at
          // the recorded object name so its fields show up prefilled.
          methodIndex = Integer.parseInt(request.getParameter(PARAM_METHOD_FROM));
          method = interfaceMethods.get(methodIndex);
          String objectName = request.getParameter(PARAM_OBJECT_NAME_FROM);
          setParamValue(paramMap, objectName, buildMapForObject(value));
        }
      }
      // Build links.
      String methodLinks = buildMethodLinks(request, interfaceMethods);
      builder.append(Html.group("Service Methods", methodLinks, "methodLinks"));
      // Build form.
      if (method != null) {
        String displayableName = getDisplayableMethodName(method);
        String form = buildMethodForm(request, paramMap, session, method, methodIndex, interfaceMethods);
        builder.append(Html.group(displayableName, form, "methodForm"));
      }
      // Invocation results.
      if (isSubmit(request) && !isForPopulate(request)) {
        builder.append(Html.hr());
        if (value instanceof Response) {
          Response respValue = (Response) value;
          // A 303 See Other response is shown as a link to its first Location header, and shows
          // nothing when there is no such header.
          if (respValue.getStatus() == Response.Status.SEE_OTHER.getStatusCode()) {
            List<String> headers = (List<String>) respValue.getMetadata().getFirst("Location");
            if (headers != null && headers.size() > 0) {
              String link = headers.get(0);
              builder.append(Html.group("Results", Html.div("RedirectLink", null, Html.link(link, link)), "invocation_results"));
            }
          } else {
            // Any other Response shows its status code and reason phrase, for example 404 Not
            // Found.
            builder.append(Html.group("Results", Html.div("Response", null, "Response: " + respValue.getStatus() + " "
              + Response.Status.fromStatusCode(respValue.getStatus()).getReasonPhrase()), "invocation_results"));
          }
        } else {
          builder.append(Html.group("Results", ServletUtils.renderElement(value), "invocation_results"));
        }
        builder.append(Html.hr());
        builder.append(buildInvocationStatsDiv(request));
      }
    } catch (Throwable e) {
      // Reflection wraps service exceptions in InvocationTargetException, so the cause is
      // unwrapped and the trace shows the service's own failure; a WebServiceException cause is
      // also rendered as an element. Any other throwable, including one from form building, is
      // shown as it is.
      Throwable th = e;
      if (th instanceof InvocationTargetException) {
        th = th.getCause();
        if (th instanceof WebServiceException) {
          builder.append(Html.group("WebServiceException", ServletUtils.renderElement(th), "invocation_results"));
        }
      }
      builder.append(Html.br(3) + ServletUtils.stackTraceToHtml(th));
    } finally {
      WebServiceThreadLocal.get().setInvocationTracker(null);
    }
    builder.append(Html.br("clearBoth"));
    return builder.toString();
  }

  @Override
  public String getName() {
    // Label under which this action is listed.
    return "Methods";
  }

  /**
   * Builds the html form used to invoke the selected method.
   */
  public String buildMethodForm(HttpServletRequest request, Map<String, Object> params, UserSession session, Method method, int methodIndex,
    List<Method> interfaceMethods) {
    StringBuilder builder = new StringBuilder();
    // Carries the session's selected service through the POST.
    builder.append(Html.hidden("selectedService", session.getAttribute("selectedService")));
    String javaocLoc = getJavadocLocation(method);
    // An empty location means the method has no JavadocLocation annotation, so no link is
    // rendered.
    if (!javaocLoc.equals("")) {
      builder.append(Html.div("javaDocDiv", Html.link("javadocLink", javaocLoc, "javadoc", "_blank")));
      builder.append(Html.br());
    }
    Class<?>[] paramTypes = method.getParameterTypes();
    Annotation[][] ano = method.getParameterAnnotations();
    String selectedParamOuter = "";
    for (int i = 0; i < paramTypes.length; i++) {
      Class<?> objectType = paramTypes[i];
      Type genericType = method.getGenericParameterTypes()[i];
      // Each parameter is named param<i>, the root of the dotted keys that convertParameterMap and
      // invokeServiceMethod later parse back to an argument position.
      String objectName = "param" + i;
      String displayName = getDisplayableParamName(method, i);
      TestInterface annotation = getParamAnnotation(ano, i);
      // Top-level parameters pass no setter, so the required marker stays "*", and the display
      // name doubles as the path name.
      String singleParamterForSelectedMethod = buildFormEntriesFor(request, params, objectType, genericType, objectName, displayName, null, annotation,
        interfaceMethods, method, displayName, null);
      selectedParamOuter += Html.div("paramOuter", singleParamterForSelectedMethod);
    }
    builder.append(Html.div("selectedParamOuter", selectedParamOuter));

    // Keeps the selected method across the POST.
    builder.append(Html.hidden(PARAM_METHOD_INDEX, String.valueOf(methodIndex)));

    // When the page was reached through a populate link and not yet submitted, the origin index
    // and object name are carried as hidden fields, so the next submit runs in populate mode.
    // After that submit the form is rendered without them.
    if (!isSubmit(request)) {
      String methodFromIndex = request.getParameter(PARAM_METHOD_FROM);
      if (methodFromIndex != null && methodFromIndex.length() > 0) {
        builder.append(Html.hidden(PARAM_METHOD_FROM, ServletUtils.escapeToHtmlEntities(methodFromIndex)));
        builder.append(Html.hidden(PARAM_OBJECT_NAME_FROM,
          ServletUtils.escapeToHtmlEntities(String.valueOf(request.getParameter(PARAM_OBJECT_NAME_FROM)))));
      }
    }

    builder.append(Html.submit());
    builder.append(Html.br());
    // The form posts back to the same servlet path, which routes the submit into doRequest again.
    return Html.form(ServletUtils.getServletPath(request), "POST", builder.toString());
  }

  /**
   * Build html for a particular entry within a method form. An entry is a form
   * input and corresponding label. The label may not necessarily be
   * display-able name configured with the api. If the entry at a lower level is
   * say an index of a collection at a much lower level than <paramName>[0]
   * would be the displayName to use.
   */
  private String buildFormEntriesFor(HttpServletRequest request, Map<String, Object> params, Class<?> objectType, Type genericType,
    String objectName, String displayName, String button, TestInterface annotation, List<Method> interfaceMethods, Method currentAPIMethod,
    String pathDisplayName, Method method) {
    StringBuilder builder = new StringBuilder();
    // Entries are required by default. Only a setter-level TestInterface with required false
    // clears the marker, and top-level parameters and collection rows pass a null setter, so they
    // are always marked.
    String required = "*";

    // Look for a TestInterface annotation at the method (setter) level to decide whether the entry is required
    if (method != null) {
      TestInterface methLevelAnno = method.getAnnotation(TestInterface.class);
      if (methLevelAnno != null) {
        required = methLevelAnno.required() ? "*" : "";
      }
    }
 
    // A button is passed only for collection rows; it adds a rule above the row and is placed next
    // to the row's label.
    if (button != null) {
      builder.append(Html.hr());
    }
    builder.append(Html.span("entryName", displayName + " " + required + (button != null ? ("     " + button) : "")));
    StringBuilder formEntry = new StringBuilder();
    if (ServletUtils.isValueObject(objectType)) {
      // Value objects can offer a link to a method that produces them.
      builder.append(renderPopulatedBy(request, objectType, interfaceMethods, objectName, currentAPIMethod));

      // If displayName is the objectType name, use the abbreviation from a class level TestInterface annotation as the path name
      if (!objectType.isPrimitive() && displayName.equalsIgnoreCase(objectType.getSimpleName())) {
        TestInterface classLevelAnno = objectType.getAnnotation(TestInterface.class);
        if (classLevelAnno != null && classLevelAnno.abbreviation() != null && classLevelAnno.abbreviation().length() > 0) {
          pathDisplayName = classLevelAnno.abbreviation();
        }
      }

      formEntry.append(buildValueObjectForm(request, params, objectType, objectName, interfaceMethods, currentAPIMethod, pathDisplayName));
    } else if (ServletUtils.isCollectionObject(objectType)) {
      formEntry.append(buildCollectionObjectForm(request, params, objectType, genericType, objectName, interfaceMethods, currentAPIMethod, pathDisplayName));
    } else {
      String value = null;
      Object stickyValue = null;
      // For names under a method parameter, the session key is rebuilt the same way
      // convertParameterMap stores it. A nested name such as param0.Address.City becomes the
      // parameter type's simple name plus the dotted tail, for example Customer.Address.City,
      // while a bare param0 uses the display name of parameter 0. The index is the single
      // character after "param".
      if (objectName.toString().startsWith("param")) {
        int paramIndex = Integer.parseInt(objectName.toString().substring(5, 6));
        String index = objectName.toString();
        int periodLoc = index.indexOf(".");
        if (periodLoc >= 0) {
          index = currentAPIMethod.getParameterTypes()[paramIndex].getSimpleName() + index.substring(periodLoc);
        } else {
          index = getDisplayableParamName(currentAPIMethod, paramIndex);
        }
        UserSession userSession = UserSession.getSession(request);
        String stickyFieldsParam = userSession.getAttribute("stickyFields");

        String honorStickyFields = System.getProperty(KEY_ALLOW_STICKY_VALUES);
        // Sticky values apply only when the system property is "true" and the session attribute
        // stickyFields is unset or "true"; the value then comes from the HTTP session rather than
        // from the request.
        if ((honorStickyFields != null && Boolean.parseBoolean(honorStickyFields))
          && (stickyFieldsParam == null || "true".equalsIgnoreCase(stickyFieldsParam))) {
          stickyValue = request.getSession().getAttribute(index);
        }
      }
      // A sticky value wins over a submitted or populated one; with neither present, the
      // annotation default is used, or null when there is no annotation.
      if (stickyValue != null) {
        value = stickyValue.toString();
      } else {
        value = valueFor(getParamValue(params, objectName, null), annotation);
      }
      formEntry.append(buildParamInput(objectType, objectName, value, annotation, pathDisplayName, required));
    }
    builder.append(Html.span("entryValue", formEntry.toString()));
    return Html.div("entry", builder.toString());
  }

  /**
   * Build html form inputs for a value object.
   */
  private String buildValueObjectForm(HttpServletRequest request, Map<String, Object> params, Class<?> parentObjectType, String parentObjectName,
    List<Method> interfaceMethods, Method currentAPIMethod, String parentObjectPathDisplayName) {
    StringBuilder builder = new StringBuilder();
    // Setters are sorted so fields appear in the same order on every render.
    List<Method> methods = ServletUtils.getSetters(parentObjectType);
    Collections.sort(methods, new ServletUtils.MethodComparator());
    for (Iterator<Method> itr = methods.iterator(); itr.hasNext();) {
      Method method = itr.next();
      TestInterface annotation = method.getAnnotation(TestInterface.class);
      String methodName = method.getName();
      // Dropping the three-character set prefix turns setCity into City, which serves both as the
      // key segment and as the default label.
      String simpleName = methodName.substring(3);
      String objectName = parentObjectName + "." + simpleName;
      String displayName = getDisplayableParamName(method.getAnnotations(), simpleName);

      String currentDisplayName = displayName;
      // An abbreviation shortens only the path name given to the input; the visible label keeps
      // the full name.
      if (annotation != null && annotation.abbreviation() != null && annotation.abbreviation().length() > 0) {
        currentDisplayName = annotation.abbreviation();
      }
      String pathDisplayName = parentObjectPathDisplayName + "." + currentDisplayName;

      Class<?> paramType = method.getParameterTypes()[0];
      Type genericType = method.getGenericParameterTypes()[0];
      // The setter is passed down so that its own TestInterface decides whether the field is
      // required.
      builder.append(buildFormEntriesFor(request, params, paramType, genericType, objectName, displayName, null, annotation, interfaceMethods, currentAPIMethod,
          pathDisplayName, method));
    }
    return builder.toString();
  }

  /**
   * Render populated by html.
   */
  private String renderPopulatedBy(HttpServletRequest request, Class<?> objectType, List<Method> interfaceMethods, String objectName, Method currentAPIMethod) {
    StringBuilder builder = new StringBuilder();
    // The producing method is configured on the value object's class, not on the parameter.
    TestInterface annotation = objectType.getAnnotation(TestInterface.class);
    if (annotation != null) {
      String populatedBy = "";

      String[] populatedByMethods = annotation.populatedByMethod();
      String[] populatedByMethodToUse = annotation.populatedByMethodToUse();

      // Without populatedByMethodToUse, the first populatedByMethod names the producer. With it,
      // the arrays are parallel: the position of the current method's name in populatedByMethod
      // picks the entry in populatedByMethodToUse. For example, {find, update} with {get, list}
      // gives list when rendering update. An unlisted current method leaves the name empty, and no
      // link results.
      if (populatedByMethods != null && populatedByMethods.length > 0) {
        populatedBy = populatedByMethods[0];
        if (populatedByMethodToUse != null && populatedByMethodToUse.length > 0) {
          populatedBy = "";
          int indexOfMethodInVO = Arrays.asList(populatedByMethods).indexOf(currentAPIMethod.getName());
          if (indexOfMethodInVO != -1) {
            populatedBy = populatedByMethodToUse[indexOfMethodInVO];
          }
        }

        // When nothing matches, the loop leaves index equal to the list size, which suppresses the
        // link.
        int index = 0;
        for (Iterator<Method> itr = interfaceMethods.iterator(); itr.hasNext();) {
          Method method = itr.next();
          if (method.getName().equals(populatedBy)) {
            break;
          }
          index++;
        }
        if (index < interfaceMethods.size()) {
          Method method = interfaceMethods.get(index);
          // The link carries back the form to return to: the current method index, or an earlier
          // fromMethod if this page was itself reached through a populate link. It also carries
          // the object name that will receive the result.
          String methodIndex = request.getParameter(PARAM_METHOD_INDEX);
          String redirectBackLink = "";
          if (methodIndex != null && methodIndex.length() > 0) {
            int currentIndex = Integer.parseInt(methodIndex);
            String paramMethodFrom = request.getParameter(PARAM_METHOD_FROM);
            if (paramMethodFrom != null && paramMethodFrom.length() > 0) {
              currentIndex = Integer.parseInt(paramMethodFrom);
            }
            redirectBackLink = "&" + PARAM_METHOD_FROM + "=" + currentIndex + "&" + PARAM_OBJECT_NAME_FROM + "=" + objectName;
          }
          builder.append(Html.div("populateLink", Html.link(buildMethodLink(request, index) + redirectBackLink, getDisplayableMethodName(method))));
        }
      }
    }
    return builder.toString();

  }

  /**
   * Build html form inputs for a collection.
   */
  private String buildCollectionObjectForm(HttpServletRequest request, Map<String, Object> params, Class<?> parentObjectType, Type genericType,
    String parentObjectName, List<Method> interfaceMethods, Method currentAPIMethod, String pathDisplayName) {
    StringBuilder builder = new StringBuilder();
    if (genericType == null) {
      throw new RuntimeException("List types must be generic to be suported");
    }
    // Currently we only support a single generic type
    Type[] typeArgs = ((ParameterizedType) genericType).getActualTypeArguments();
    if (typeArgs.length != 1) {
      throw new RuntimeException("Currently only one generic type is supported");
    }
    Class<?> genericClass = (Class<?>) typeArgs[0];
    String sizeName = parentObjectName + ".size";
    // The row count comes from the hidden <name>.size field written at the end of the previous
    // render, and is 0 for a fresh form.
    int numEntries = Integer.parseInt((String) getParamValue(params, sizeName, "0"));
    // Pressing this collection's add button adds one empty row.
    if (isAddEntry(request, parentObjectName)) {
      numEntries++;
    }

    // The add button's name is add.<name>, which isAddEntry looks for on the next request.
    builder.append(Html.button("add." + parentObjectName, "add", pathDisplayName));

    int paramIndex = 0;
    int rowCount = numEntries;
    int nextOutputRow = 0;
    for (int i = 0; i < rowCount; i++) {
      // A pressed delete button lowers the count and copies each slot from the next one, moving
      // later rows' values up. The deleted row is skipped, and paramIndex numbers the remaining
      // rows consecutively.
      if (isDeleteEntry(request, parentObjectName + "." + i)) {
        numEntries--;
        // Shift all parameters up by one.
        for (int j = 0; j < rowCount - 1; j++) {
          String currentObjectName = parentObjectName + "." + j;
          String nextObjectName = parentObjectName + "." + (j + 1);
          setParamValue(params, currentObjectName, getParamValue(params, nextObjectName, null));
        }
      } else {
        String objectName = parentObjectName + "." + paramIndex;
        String deleteButton = Html.button("delete." + objectName, "delete", null);
        // Rows are labelled Row 0, Row 1 and so on, with path names such as <path>.Row0, and each
        // carries its own delete button.
        builder.append(buildFormEntriesFor(request, params, genericClass, null, objectName, "Row " + paramIndex++, deleteButton, null, interfaceMethods,
            currentAPIMethod, pathDisplayName + ".Row" + nextOutputRow++, null));
      }
    }
    // Stores the count after adds and deletes, for the next request to read.
    builder.append(Html.hidden(sizeName, String.valueOf(numEntries)));
    return builder.toString();
  }

  /**
   * True when the add button for the given collection was pressed; it submits the value "add"
   * under the name add.<name>.
   */
  private boolean isAddEntry(HttpServletRequest request, String name) {
    return "add".equals(request.getParameter("add." + name));
  }

  /**
   * True when a row's delete button was pressed; it submits the value "delete" under the name
   * delete.<row name>.
   */
  private boolean isDeleteEntry(HttpServletRequest request, String name) {
    return "delete".equals(request.getParameter("delete." + name));
  }

  /**
   * Builds an html input for a particular value.
   */
  private String buildParamInput(Class<?> paramType, String paramName, String paramValue, TestInterface annotation, String pathDisplayName, String required) {
    StringBuilder builder = new StringBuilder();
    // The input type defaults to text, is taken from the annotation when there is one, and is
    // forced to a dropdown for enums.
    InputType inputType = InputType.TEXT;
    if (annotation != null) {
      inputType = annotation.inputType();
    }
    if (paramType.isEnum()) {
      inputType = InputType.DROPDOWN;
    }
    switch (inputType) {
      case TEXT:
        builder.append(Html.text(paramName, paramValue, "methodParameter", pathDisplayName));
        break;
      case MULTILINE:
        builder.append(Html.multiline(paramName, paramValue, 5, "methodParameter"));
        break;
      case CHECKBOX:
        builder.append(Html.checkbox(paramName, paramValue, "style=\"margin-right: 300px\"" + " id=\"" + pathDisplayName + "\"" + " title=\"" + pathDisplayName + "\""));
        break;
      case DROPDOWN:
        // Options default to empty arrays. optionsFor replaces an empty array with the type's enum
        // constants, so an enum without annotated options uses its constants as both labels and
        // values.
        Object[] options = new Object[0];
        Object[] optionValues = new Object[0];
        if (annotation != null) {
          options = annotation.options();
          optionValues = annotation.optionValues();
        }
        options = optionsFor(paramType, options);
        optionValues = optionsFor(paramType, optionValues);
        // Values fall back to the labels when optionsFor returned null for them.
        if (optionValues == null) {
          optionValues = options;
        }
        builder.append(Html.select(paramName, Arrays.asList(options), Arrays.asList(optionValues), paramValue, "class=\"methodParameter\""));
        break;
    }
    builder.append("     ");
    String simpleName = paramType.getSimpleName();
    // Appends the type as a hint, with String[] described in words.
    if ("String[]".equals(simpleName)) {
      simpleName = "comma separate Strings";
    }
    builder.append("(" + simpleName + ")");
    return builder.toString();
  }

  /**
   * Builds the method arguments from the form parameters and invokes the
   * method on the service.
   */
  private Object invokeServiceMethod(HttpServletRequest request, Map<String, Object> params, UserSession session, Object service, Method method)
    throws Exception {
    Class<?>[] paramTypes = method.getParameterTypes();
    Object[] methodParams = new Object[paramTypes.length];
    Type[] genericTypes = method.getGenericParameterTypes();
    // Only keys starting with "param" are arguments, and the digits after the prefix give the
    // position; for example, param2 fills argument 2. Each value, a string or a nested map, is
    // converted to the declared type. Keys such as submit or methodIndex are ignored.
    for (Iterator<String> itr = params.keySet().iterator(); itr.hasNext();) {
      String key = itr.next();
      Object paramValue = params.get(key);
      if (key.startsWith("param")) {
        int paramIndex = Integer.parseInt(key.substring(5));
        Class<?> objectType = paramTypes[paramIndex];
        Type genericType = genericTypes[paramIndex];
        Object value = buildObjectFor(objectType, genericType, paramValue, "");
        methodParams[paramIndex] = value;
      }
    }
    // Arguments without a key stay null, except boolean ones. An unchecked checkbox sends nothing,
    // so false is supplied, which also avoids passing null for a primitive boolean.
    for (int idx = 0; idx < methodParams.length; idx++) {
      Object value = methodParams[idx];
      if (value == null) {
        if (paramTypes[idx] == boolean.class || paramTypes[idx] == Boolean.class) {
          methodParams[idx] = new Boolean(false);
        }
      }
    }
    // Reflection wraps any exception thrown by the service in InvocationTargetException, which
    // doRequest unwraps.
    return method.invoke(service, methodParams);
  }

  /**
   * Builds an object for a particular param.
   */
  private Object buildObjectFor(Class<?> objectType, Type genericType, Object paramValue, String pathDisplayName) throws Exception {
    Object value = null;
    // Value objects and collections arrive as nested maps; everything else arrives as a single
    // string.
    if (ServletUtils.isValueObject(objectType)) {
      value = buildValueObject(objectType, paramValue, pathDisplayName);
    } else if (ServletUtils.isCollectionObject(objectType)) {
      value = buildCollectionObject(objectType, genericType, paramValue, pathDisplayName);
    } else {
      if (ServletUtils.isBooleanType(objectType)) {
        // For checkboxes, "on" becomes true and anything else, null included, becomes false before
        // the string conversion.
        if ("on".equalsIgnoreCase((String) paramValue)) {
          paramValue = "true";
        } else {
          paramValue = "false";
        }
      }
      value = WebServiceUtils.convertStringToObject((String) paramValue, objectType);
    }
    return value;
  }

  /**
   * Build a map of parameters for the supplied value.
   */
  private Object buildMapForObject(Object value) throws Exception {
    // Does the reverse of buildObjectFor: it turns a returned value into the nested map layout the
    // form reads, so a populate can prefill fields. Leaves become strings through toString, and
    // null stays null.
    Object result = null;
    if (value != null) {
      Class<?> objectType = value.getClass();
      Type genericType = objectType.getGenericSuperclass();

      if (ServletUtils.isValueObject(objectType)) {
        result = buildMapForValueObject(objectType, value);
      } else if (ServletUtils.isCollectionObject(objectType)) {
        result = buildMapForCollectionObject(objectType, genericType, value);
      } else {
        result = value.toString();
      }
    }
    return result;
  }

  /**
   * Builds a value object.
   */
  private Object buildValueObject(Class<?> objectType, Object parentParamValue, String parentObjectPathDisplayName) throws Exception {
    Object result = null;
    // Needs an accessible no-argument constructor on the value object's class.
    result = objectType.newInstance();
    @SuppressWarnings("unchecked")
    Map<String, Object> params = (Map<String, Object>) parentParamValue;
    List<Method> methods = ServletUtils.getSetters(objectType);
    for (Iterator<Method> itr = methods.iterator(); itr.hasNext();) {
      Method method = itr.next();
      String methodName = method.getName();
      // The key is the setter name without "set", which matches the object names
      // buildValueObjectForm rendered, so setCity reads key City.
      String objectName = methodName.substring(3);

      Class<?> paramType = method.getParameterTypes()[0];
      Type genericType = method.getGenericParameterTypes()[0];
      String pathDisplayName = parentObjectPathDisplayName + "." + objectName;
      Object paramValue = params.get(objectName);
      // A field missing from the form yields null, which is still passed through buildObjectFor,
      // so a boolean field ends up false.
      method.invoke(result, buildObjectFor(paramType, genericType, paramValue, pathDisplayName));
    }
    return result;
  }

  /**
   * Build a map of parameters for the supplied value object.
   */
  private Object buildMapForValueObject(Class<?> objectType, Object parentValue) throws Exception {
    Map<String, Object> map = new HashMap<String, Object>();
    List<Method> methods = ServletUtils.getGetters(objectType);
    for (Iterator<Method> itr = methods.iterator(); itr.hasNext();) {
      Method method = itr.next();
      String methodName = method.getName();
      // Getter prefixes are stripped so keys match the setter-derived names: isActive and
      // getActive both give Active.
      String objectName = methodName.substring(methodName.startsWith("is") ? 2 : 3);
      Object childValue = method.invoke(parentValue);
      map.put(objectName, buildMapForObject(childValue));
    }
    return map;
  }

  private Object buildCollectionObject(Class<?> objectType, Type genericType, Object parentParamValue, String parentPathDisplayName) throws Exception {
    @SuppressWarnings("unchecked")
    Map<String, Object> params = (Map<String, Object>) parentParamValue;
    // The nested map holds one entry per row plus the size entry; a map with size, 0 and 1 yields
    // a list of two null slots to fill.
    int numObjects = params.size() - 1;
    List<Object> result = new ArrayList<Object>(numObjects);
    for (int i = 0; i < numObjects; i++) {
      result.add(null);
    }
    if (genericType == null) {
      throw new RuntimeException("List types must be generic to be suported");
    }
    // Currently we only support a single generic type
    Type[] typeArgs = ((ParameterizedType) genericType).getActualTypeArguments();
    if (typeArgs.length != 1) {
      throw new RuntimeException("Currently only one generic type is supported");
    }
    Class<?> genericClass = (Class<?>) typeArgs[0];
    // Numeric keys place each converted element at its index; the size key fails to parse and is
    // skipped.
    for (Iterator<String> itr = params.keySet().iterator(); itr.hasNext();) {
      String key = itr.next();
      try {
        int index = Integer.parseInt(key);
        Object paramValue = params.get(key);
        result.set(index, buildObjectFor(genericClass, null, paramValue, parentPathDisplayName));
      } catch (NumberFormatException e) {
        // Leave out any non-index params.
      }
    }
    return result;
  }

  /**
   * Build a map of parameters for the supplied collection object.
   */
  private Object buildMapForCollectionObject(Class<?> objectType, Type genericType, Object parentValue) throws Exception {
    // Writes size as a string, matching what the hidden size field posts back, then stores
    // elements under 0, 1 and so on in iteration order.
    Map<String, Object> map = new HashMap<String, Object>();
    @SuppressWarnings("unchecked")
    Collection<Object> collection = (Collection<Object>) parentValue;
    // Without this entry, buildCollectionObjectForm would read a row count of 0 and render no rows
    // for the populated list.
    map.put("size", String.valueOf(collection.size()));
    int index = 0;
    for (Iterator<Object> itr = collection.iterator(); itr.hasNext();) {
      Object childValue = itr.next();
      map.put(String.valueOf(index++), buildMapForObject(childValue));
    }
    return map;
  }

  private String buildMethodLinks(HttpServletRequest request, List<Method> interfaceMethods) {
    StringBuilder builder = new StringBuilder();
    // Each link carries the method's index in the sorted list, and separators go only between
    // links.
    for (int i = 0; i < interfaceMethods.size(); i++) {
      Method method = interfaceMethods.get(i);
      builder.append(Html.link(buildMethodLink(request, i), getDisplayableMethodName(method)));
      if (i < interfaceMethods.size() - 1) {
        builder.append(Html.div("seperator", ""));
      }
    }
    return builder.toString();
  }

  /**
   * Returns the param name for a particular parameter on a method, defaults to
   * the simple name of the parameter type.
   */
  private static String getDisplayableParamName(Method method, int paramIndex) {
    // Falls back to the simple name of the parameter type, for example String.
    String name = null;
    Annotation[][] ano = method.getParameterAnnotations();
    Annotation[] ans = ano[paramIndex];

    name = getDisplayableParamName(ans, method.getParameterTypes()[paramIndex].getSimpleName());
    return name;
  }

  /**
   * A TestInterface name always wins, whatever its position and even if empty; otherwise the first
   * PathParam, QueryParam, FormParam or HeaderParam value found is used.
   */
  private static String getDisplayableParamName(Annotation[] annotations, String defaultValue) {
    String name = null;
    for (int i = 0; i < annotations.length; i++) {
      Annotation anno = annotations[i];

      // TestInterface overrides other annotation values.
      if (anno instanceof TestInterface) {
        name = ((TestInterface) anno).name();
      } else if (name == null) {
        if (anno instanceof PathParam) {
          name = ((PathParam) anno).value();
        } else if (anno instanceof QueryParam) {
          name = ((QueryParam) anno).value();
        } else if (anno instanceof FormParam) {
          name = ((FormParam) anno).value();
        } else if (anno instanceof HeaderParam) {
          name = ((HeaderParam) anno).value();
        }
      }
    }
    if (name == null) {
      name = defaultValue;
    }
    return name;
  }

  /**
   * Returns the method name to display for a particular method as defined by
   * its annotation or the method name.
   */
  private String getDisplayableMethodName(Method method) {
    // An annotated method always shows the annotation's name in place of its Java name.
    String name = method.getName();
    TestInterface annotation = method.getAnnotation(TestInterface.class);
    if (annotation != null) {
      name = annotation.name();
    }
    return name;
  }

  /**
   * Builds an anchor from the base URL, the declaring class path and the parameter types; base
   * docs with find(String) on pkg.Svc gives docs/pkg/Svc.html#find(java.lang.String). Returns an
   * empty string when the method has no JavadocLocation.
   */
  private String getJavadocLocation(Method method) {
    StringBuffer url = new StringBuffer();
    JavadocLocation location = method.getAnnotation(JavadocLocation.class);
    if (location != null) {
      Class<?> clazz = method.getDeclaringClass();
      String path = clazz.getName().replace(".", "/");
      String base = location.baseURL();
      // Adds a slash when the base URL does not already end with one, so the class path joins
      // cleanly.
      if (base.charAt(base.length() - 1) != '/') {
        base = base + "/";
      }
      url.append(base + path + ".html#" + method.getName());
      Type[] params = method.getParameterTypes();
      if (params != null && params.length != 0) {
        url.append("(");
      }
      for (int i = 0; i < params.length; i++) {
        Type typeVariable = params[i];
        // Object array types are named like "[Lpkg.Type;", a trailing one is rewritten as varargs "pkg.Type..."
        String x = typeVariable.toString();
        // Class.toString gives "class java.lang.String" for classes and the bare name for
        // primitives, so replacing the prefix and trimming leaves the qualified name.
        x = x.replace("class ", " ");
        // Applies only when the annotation flags varargs, and only to the last parameter.
        if (location.varArgs()) {
          if (i == params.length - 1) {
            if (x.contains("[L")) {
              x = x.replaceFirst(" [\\[]+L", " ");
              x = x.replace(";", "...");
            }
          }
        }
        x = x.trim();
        url.append(x).append(",");
      }
      if (params != null && params.length != 0) {
        // Replaces the trailing comma after the last type with the closing parenthesis.
        url.replace(url.length() - 1, url.length(), ")");
      }
    }
    return url.toString();
  }

  private String buildInvocationStatsDiv(HttpServletRequest request) throws Exception {
    StringBuilder result = new StringBuilder();
    // Reads the tracker doRequest installed; this runs inside doRequest's try block, before the
    // finally clears it.
    WebServiceThreadLocal local = WebServiceThreadLocal.get();
    if (local != null) {
      long cacheHits = 0, cacheMisses = 0, cacheWrites = 0;
      TestInvocationTracker gatherer = (TestInvocationTracker) local.getInvocationTracker();
      Collection<InvocationStat> completedStats = gatherer.getCompletedInvocationStats();
      if (completedStats != null) {
        for (Iterator<InvocationStat> itr = completedStats.iterator(); itr.hasNext();) {
          InvocationStat stat = itr.next();
          Collection<CacheStat> cacheStats = stat.getCacheStats();
          if (cacheStats != null) {
            for (Iterator<CacheStat> cacheItr = cacheStats.iterator(); cacheItr.hasNext();) {
              CacheStat cacheStat = cacheItr.next();
              // Each cache interaction is counted by its access type across all completed
              // invocations.
              switch (cacheStat.getAccessType()) {
                case HIT:
                  cacheHits++;
                break;
                case MISS:
                  cacheMisses++;
                break;
                case STORE:
                  cacheWrites++;
                break;
              }
            }
          }
        }
      }
      // Times are shown as the tracker reports them, with the label ms.
      result.append(Html.div("Cache Lookup Time: " + gatherer.getCacheTime() + " ms."));
      result.append(Html.div("Remote Invocation Time: " + gatherer.getRemoteTime() + " ms."));
      result.append(Html.div("Unmarshalling Time: " + gatherer.getMarshallingTime() + " ms."));
      result.append(Html.div("Total Time: " + gatherer.getTotalTime() + " ms."));
      result.append(Html.div("Cache Hits: " + cacheHits));
      result.append(Html.div("Cache Misses: " + cacheMisses));
      result.append(Html.div("Cache Writes: " + cacheWrites));
      result.append(Html.br(2));
      // The request and cache tables list the same completed invocations in detail.
      result.append(buildRequestStatsDiv(request, completedStats));
      result.append(buildCacheStatsDiv(request, completedStats));
    }
    return Html.group("Statistics", result.toString(), "statistics");
  }

  private String buildRequestStatsDiv(HttpServletRequest request, Collection<InvocationStat> stats) throws UnsupportedEncodingException {
    StringBuilder builder = new StringBuilder();
    StringBuilder statsBuilder = new StringBuilder();
    builder.append(Html.b("Requests")).append(Html.br());
    // Gathers one row per recorded web request across all invocations, and prints a placeholder
    // sentence when there are none.
    if (stats.size() > 0) {
      for (Iterator<InvocationStat> itr = stats.iterator(); itr.hasNext();) {
        InvocationStat stat = itr.next();
        Collection<RequestStat> requestStats = stat.getRequestStats();
        if (requestStats != null) {
          for (Iterator<RequestStat> reqItr = requestStats.iterator(); reqItr.hasNext();) {
            RequestStat requestStat = reqItr.next();
            statsBuilder.append(buildRequestStatRow(requestStat));
          }
        }
      }
    }
    if (statsBuilder.length() > 0) {
      builder.append("<table>\n");
      builder.append(statsBuilder);
      builder.append("</table>\n");
    } else {
      builder.append("No web requests were made.");
    }
    return builder.toString();
  }

  private String buildCacheStatsDiv(HttpServletRequest request, Collection<InvocationStat> stats) throws UnsupportedEncodingException {
    StringBuilder builder = new StringBuilder();
    StringBuilder statsBuilder = new StringBuilder();
    builder.append(Html.b("Cache Interactions")).append(Html.br());
    // Gathers one row per cache interaction; the header row is written only when at least one row
    // exists.
    if (stats.size() > 0) {
      for (Iterator<InvocationStat> itr = stats.iterator(); itr.hasNext();) {
        InvocationStat stat = itr.next();
        Collection<CacheStat> cacheStats = stat.getCacheStats();
        if (cacheStats != null) {
          for (Iterator<CacheStat> cacheItr = cacheStats.iterator(); cacheItr.hasNext();) {
            CacheStat cacheStat = cacheItr.next();
            statsBuilder.append(buildCacheStatRow(request, cacheStat));
          }
        }
      }
    }
    if (statsBuilder.length() > 0) {
      builder.append("<table>\n");
      builder.append("<tr>\n");
      builder.append("<th>Status</th><th>Canonical Path</th><th>Matching Key</th>");
      builder.append("</tr>\n");
      builder.append(statsBuilder);
      builder.append("</table>\n");
    } else {
      builder.append("No cache interactions performed.");
    }
    return builder.toString();
  }

  /**
   * Shows the method and URL, the request payload, the status with its reason, and the response
   * payload, followed by a spacer row.
   */
  private String buildRequestStatRow(RequestStat request) throws UnsupportedEncodingException {
    StringBuilder builder = new StringBuilder();
    builder.append("<tr><td>");
    builder.append("<b>Request: ").append(request.getMethod()).append(" '").append(request.getUrl()).append("'</b>");
    builder.append(buildRequestResponseTable("request_stat", request.getRequest()));
    builder.append("<b>Response: ").append(request.getStatus()).append(" ").append(Response.Status.fromStatusCode(request.getStatus())).append("</b>");
    builder.append(buildRequestResponseTable("response_stat", request.getResponse()));
    builder.append("</td></tr>");
    builder.append("<tr><td>&nbsp;</td></tr>");
    return builder.toString();
  }

  /**
   * Lists media type, encoding, each header with its values joined as CSV, each cookie, and the
   * pretty-printed body.
   */
  private String buildRequestResponseTable(String cssId, RequestStat.Payload payload) throws UnsupportedEncodingException {
    StringBuilder builder = new StringBuilder();
    builder.append("<table id=\"").append(cssId).append("\">");
    builder.append("<tr><td>MediaType</td><td>").append(payload.getMediaType()).append("</td></tr>");
    builder.append("<tr><td>Encoding</td><td>").append(payload.getEncoding()).append("</td></tr>");
    builder.append("<tr><td>Headers</td><td>");
    Set<Map.Entry<String, List<String>>> entries = payload.getHeaders().entrySet();
    for (Map.Entry<String, List<String>> entry : entries) {
      builder.append(entry.getKey()).append("=").append(WebServiceUtils.buildCSVString(entry.getValue())).append("<br/>");
    }
    builder.append("</td></tr>");
    builder.append("<tr><td>Cookies</td><td>");
    for (Cookie cookie : payload.getCookies()) {
      builder.append(cookie.toString()).append("<br/>");
    }
    builder.append("<tr><td>Body</td><td>");
    builder.append(buildPrettyBody(payload.getBody(), payload.getMediaType(), payload.getEncoding()));
    builder.append("</td></tr>");
    builder.append("</table>");
    return builder.toString();
  }

  /**
   * Bodies with a JSON, XML or text media type are decoded with the payload encoding (UTF-8 when
   * none is given) and escaped for HTML. Any other body is shown as hex, two digits per byte, so
   * the bytes 0x0A 0xFF give 0aff.
   */
  private String buildPrettyBody(byte[] body, MediaType mediaType, String encoding) throws UnsupportedEncodingException {
    String result = "";
    if (encoding == null) {
      encoding = "UTF-8";
    }
    if (JSONMarshaller.supports(mediaType) || XMLMarshaller.supports(mediaType) || TextMarshaller.supports(mediaType)) {
      result = ServletUtils.escapeToHtmlEntities(new String(body, encoding));
    } else {
      StringBuilder builder = new StringBuilder();
      if (body != null) {
        for (int i = 0; i < body.length; i++) {
          // Masking with 0xff maps negative bytes into the range 0 to 255 before they are
          // converted to hex.
          String str = Integer.toHexString(body[i] & 0xff);
          if (str.length() == 1) {
            builder.append("0");
          }
          builder.append(str);
        }
        builder.append("'");
      }
      result = builder.toString();
    }
    return result;
  }

  private String buildCacheStatRow(HttpServletRequest request, CacheStat cacheStat) throws UnsupportedEncodingException {
    StringBuilder builder = new StringBuilder();
    String canonicalPath = cacheStat.getCanonicalPath();
    builder.append("<tr>\n");
    builder.append(Html.td(cacheStat.getAccessType().toString()));
    // The canonical path links to the caches page built by CachesAction.
    builder.append(Html.td(Html.link(CachesAction.buildCacheLink(request, canonicalPath), canonicalPath)));
    builder.append(Html.td(cacheStat.getKey()));
    builder.append("</tr>\n");
    return builder.toString();
  }

  /**
   * Returns the first TestInterface among the annotations of parameter i, or null.
   */
  private TestInterface getParamAnnotation(Annotation[][] ano, int i) {
    TestInterface annotation = null;
    Annotation[] ans = ano[i];
    if (ans.length > 0) {
      for (int j = 0; j < ans.length; j++) {
        if (ans[j] instanceof TestInterface) {
          annotation = (TestInterface) ans[j];
          break;
        }
      }
    }
    return annotation;
  }

  /**
   * Returns the param value or a default value from the annotation.
   */
  public String valueFor(Object value, TestInterface annotation) {
    // A present value is rendered through toString; only a missing one falls back to the
    // annotation default, and with no annotation the result is null.
    String valueStr = null;
    if (value != null) {
      valueStr = value.toString();
    } else if (annotation != null) {
      valueStr = annotation.defaultValue();
    }
    return valueStr;
  }

  /**
   * Returns all the possible options for a select.
   */
  public Object[] optionsFor(Class<?> type, Object[] options) {
    // An empty array means the type's enum constants are used; for a non-enum type
    // getEnumConstants returns null.
    Object[] results = options;
    if (results.length == 0) {
      results = (Object[]) type.getEnumConstants();
    }
    return results;
  }

  private String buildMethodLink(HttpServletRequest request, int methodIndex) {
    // Links are GET requests to the servlet path carrying only the method index, for example
    // <path>?methodIndex=3.
    StringBuilder builder = new StringBuilder(ServletUtils.getServletPath(request));
    builder.append("?").append(PARAM_METHOD_INDEX).append("=").append(methodIndex);
    return builder.toString();
  }

  /**
   * Returns a collection of all public interface methods.
   */
  private List<Method> getInterfaceMethods(Object service) {
    // Lists public methods declared directly on each interface the service class implements, or on
    // the class itself when it implements none. Superinterface and inherited methods are not
    // included, and methods repeated across interfaces are all kept.
    List<Method> foundMethods = new ArrayList<Method>();
    Class<?>[] interfaces = service.getClass().getInterfaces();
    if (interfaces == null || interfaces.length == 0) {
      interfaces = new Class[] { service.getClass() };
    }
    for (int i = 0; i < interfaces.length; i++) {
      Class<?> clazz = interfaces[i];
      Method[] methods = clazz.getDeclaredMethods();
      for (int j = 0; j < methods.length; j++) {
        Method method = methods[j];
        if ((method.getModifiers() & Modifier.PUBLIC) == Modifier.PUBLIC) {
          foundMethods.add(method);
        }
      }
    }
    return foundMethods;
  }

  /**
   * Convert the param map into a map suitable for rendering the form.
   * Unwraps single valued array parameters and stores method parameter values
   * in the session for sticky values.
   */
  static Map<String, Object> convertParameterMap(Map<Object, Object> parameterMap, HttpSession session, Method method) {
    // A TreeMap keeps top-level keys sorted, so param0, param1 and so on are visited in order;
    // nested levels are HashMaps created by getParamNode.
    Map<String, Object> params = new TreeMap<String, Object>();
    for (Iterator<Object> itr = parameterMap.keySet().iterator(); itr.hasNext();) {
      Object key = itr.next();
      Object value = parameterMap.get(key);
      if (value != null) {
        // Servlet parameters arrive as String arrays, and only single values are accepted, so a
        // field name sent twice throws.
        if (value.getClass().isArray()) {
          Object[] values = (Object[]) value;
          if (values.length > 1) {
            throw new RuntimeException("param arrays not inherently supported");
          }
          value = values[0];
        }

        // put values into the session for sticky values, we will retrieve them back while rendering input param
        if (key.toString().startsWith("param")) {
          int paramIndex = Integer.parseInt(key.toString().substring(5, 6));
          String index = key.toString();
          int periodLoc = index.indexOf(".");
          if (periodLoc >= 0) {
            index = method.getParameterTypes()[paramIndex].getSimpleName() + index.substring(periodLoc);
          } else {
            index = getDisplayableParamName(method, paramIndex);
          }
          session.setAttribute(index, value.toString());
        }
        // The dotted name is expanded into nested maps, so param0.Address.City=Paris becomes
        // {param0={Address={City=Paris}}}.
        setParamValue(params, key.toString(), value.toString());
      }
    }
    return params;
  }

  /**
   * Returns a the value for a specified key. The key must be a period separated
   * string.
   */
  static Object getParamValue(Map<String, Object> params, String name, String defaultValue) {
    // Walks the dotted name through the nested maps, creating missing intermediate maps as a side
    // effect, and returns the default when the leaf is absent or params is null.
    Object value = null;
    if (params != null) {
      String[] keys = splitKeys(name);
      Map<String, Object> node = getParamNode(params, keys);
      String key = keys[keys.length - 1];
      value = node.get(key);
    }
    if (value == null) {
      value = defaultValue;
    }
    return value;
  }

  /**
   * Sets the value for a specified key. The key must be a period separated
   * string.
   */
  static void setParamValue(Map<String, Object> params, String name, Object value) {
    // Replaces whatever is at the leaf, including an existing nested map.
    String[] keys = splitKeys(name);
    Map<String, Object> node = getParamNode(params, keys);
    String key = keys[keys.length - 1];
    node.put(key, value);
  }

  /**
   * Splits a period separated key into its individual parts.
   */
  static String[] splitKeys(String name) {
    // The period is escaped because split takes a regular expression; a null name gives no keys.
    return name != null ? name.split("\\.") : new String[0];
  }

  /**
   * Returns a map representing the parent for the supplied keys.
   */
  static Map<String, Object> getParamNode(Map<String, Object> params, String[] keys) {
    // Returns the map that holds the last key, creating a HashMap for each missing intermediate
    // key. For a one-part name it returns params itself; for [param0, Address, City] it returns
    // the map at param0.Address.
    Map<String, Object> node = params;
    Map<String, Object> parent = params;
    for (int i = 0; i < keys.length - 1; i++) {
      String currentKey = keys[i];
      node = (Map<String, Object>) parent.get(currentKey);
      if (node == null) {
        node = new HashMap<String, Object>();
        parent.put(currentKey, node);
      }
      parent = node;
    }
    return node;
  }

  private boolean isSubmit(HttpServletRequest request) {
    // The submit button's value must be "submit", compared case-insensitively.
    return "submit".equalsIgnoreCase(request.getParameter("submit"));
  }

  private boolean isForPopulate(HttpServletRequest request) {
    String paramMethodFrom = request.getParameter(PARAM_METHOD_FROM);
    // Any non-empty fromMethod parameter marks populate mode.
    return (paramMethodFrom != null && paramMethodFrom.length() > 0) ? true : false;
  }

  /**
   * Applies all page styles;
   */
  private void applyStyles(Collection<String> styles) {

    // Outer container for services
    styles.add(Html.style(".methodLinks", "padding: 0px 0px 0px 0px", "width: 440px;", "float: left", "margin: 0px 0px 0px 0px"));

    // Link to javadoc
    styles.add(Html.style(".javaDocDiv", "float: right", "margin-right: 25px", "margin-bottom: 25px"));
    styles.add(Html.style("#javadoclink", "font-size: 1.2em", "font-weight: bold"));

    // Form containing selected method
    styles.add(Html.style(".methodForm", "margin-left: 500px", "width: 750px"));

    // All the parameters for selected method
    styles.add(Html.style(".methodParamter", "float: left", "margin-bottom: 15px"));

    styles.add(Html.style(".methodFormWidths", "width: 92%"));

    styles.add(Html.style(".selectedParamOuter", "margin-top: 10px", "width: 98%"));

    //// params container///
    styles.add(Html.style(".paramOuter", "border: solid #999999 2px", "padding: 10px 4px", "margin-bottom: 7px"));

    // styling each parameter object type name, color etc
    styles.add(Html.style(".entry", "margin-left: 18px", "margin-top: 5px"));

    styles.add(Html.style(".entryName", "min-width: 100px", "font-weight: bold", "font-size: 0.9em"));

    styles.add(Html.style(".entryValue", "margin-left: 15px"));

    // Populate links float to the right of their entry label.
    styles.add(Html.style(".populateLink", "float: right", "text-align: right", "font-weight: bold"));
    // Clears floats so the results start below both the method links and the form.
    styles.add(Html.style(".invocation_results", "clear:both"));

  }
}
