/*
 * Builds HTML pages as plain strings. Each static method returns a fragment, and fragments nest
 * when one method's output is passed as another's body. Attribute values written through
 * addAttribute are escaped, as are textarea text and option labels; element bodies and extras are
 * inserted verbatim, which is what lets nested fragments compose. getDefaultStyles supplies CSS
 * rules built by style, including the box classes that group uses, and html joins such a list into
 * the page's single style element. The class keeps no state, so its methods can be called in any
 * order.
 */
package com.lanvalix.fsc.ws.servlet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class Html
{
    /**
     * Builds a new list on every call, so a caller may append page-specific rules before passing
     * it to html. Each entry is one complete CSS rule produced by style. html joins the entries in
     * list order inside one style element, so when two rules have equal specificity, the later
     * entry wins.
     */
    public static List<String> getDefaultStyles()
    {
        List<String> styles = new ArrayList<String>();

        // Resets padding and margin on the common containers, so only the rules below set their
        // spacing.
        styles.add(Html.style("html, body, div, span", "padding:0","margin:0"));
        styles.add(                style("body", 
                                        "background-color: #DDDDDD",
                                        "font-family: arial",
                                        "font-size: 20px"));
        styles.add(                style(".body", 
                                         "width: 100%",
                                         "margin: auto",
                                         "background-color: #CCCCCC"));
        styles.add(                style("table", 
                                         "border-collapse: collapse",
                                         "font-size: inherit"));         // tables should inherit font size
                                         
        styles.add(                style("tr, td, th", 
                                         "padding: 0",
                                         "border: 1px solid black",
                                         "padding: 3px"));
        styles.add(                style(".content", 
                                         "width: 90%",
                                         "margin: auto"));
                                        
        styles.add(                style(".extra_info",
                                         "background-color: #8888FF"));

        styles.add(                style("a", 
                                         "text-decoration: none"
                                         )); 

        styles.add(                style("a:link, a:visited", 
                                         "color: blue"));
        styles.add(                style("a:hover", 
                                         "color: red"));
                                         
        styles.add(                style(".menuForm", "width:90%"));
        styles.add(                style(".menu",
                                         "background-color: #AAAAAA"));
        styles.add(                    style(".menuItem",
                                             "display: inline",
                                             "margin: 5px 10px",
                                             "font-size: 24px",
                                             "font-weight: bold",
                                             "font-style: italic"));
        styles.add(                style(".title",
                                         "background-color: #874545",
                                         "font-weight: bold",
                                         "font-size: 18px",
                                         "text-align: center",
                                         "color: white"));
        styles.add(                style(".bodySeperator",
                                         "color: #000000"));
        styles.add(                style(".footer", 
                                        "text-align: center"));
        
        // group wraps its title and body in the classes .box_header, .box_inner and .box_outer, so
        // renaming any of them here means changing group too.
        styles.add(                style(".box_header", 
                                        "font-weight:bold", 
                                        "margin-bottom:15px", 
                                        "color:white", 
                                        "background-color: #610B38",
                                        "width: 100%",
                                        "text-align: center"));
        // style keeps a declaration that already ends with a semicolon as it is, so "font-size:
        // 16px;" yields one semicolon, not two.
        styles.add(                style(".box_inner", 
                                        "padding: 0px 5px 5px 5px",
                                        "font-size: 16px;" // default font-size for children
                                        ));
        
        styles.add(                style(".seperator", 
                                         "border-bottom: 1px solid",
                                         "margin: 0px 0px 3px 0px",
                                         "padding: 0px 0px 0px 0px"));
        // Turning links inside a group body into inline blocks lets the bottom margin take effect,
        // because inline elements ignore vertical margins; stacked links therefore stay apart.
        styles.add(                style(".box_inner a", 
                                        "display: inline-block", 
                                        "margin-bottom: 5px"
                                        ));
        styles.add(                style(".box_outer", 
                                        "border: 1px solid"));
 
        styles.add(                style(".clearBoth", 
                                        "clear: both"));
        styles.add(                style(".floatLeft", 
                                        "float: left"));
        styles.add(                style(".attribute_name", 
                                        "font-weight: bold"));
        styles.add(                style(".horizontal", 
                                        "display: inline",
                                        "list-style-type: none"));
        styles.add(                style(".methodParameter", 
                                         "width: 300px"));
                                    
       
        return styles;
    }

    // ==============================================================================
    // ==== basic
    // ==============================================================================
    public static String form(String action, String method, String body, String ...htmlExtras)
    {
        // Opens the form with the escaped action and method, then any raw extras. The body is then
        // inserted as given, so fields built by text, checkbox, select and the like end up inside
        // the form.
        StringBuilder sb = new StringBuilder();

        sb.append("<form");        
        addAttribute(sb, "action", action);
        addAttribute(sb, "method", method);
        addHtmlExtras(sb, htmlExtras);
        
        sb.append(">\n");

        sb.append(body);
        sb.append("</form>\n");
        
        return sb.toString();
    }

    /**
     * Puts the title in a box_header div and the body in a box_inner div, wraps both in box_outer,
     * and then wraps that in a div carrying styleName. A null styleName gives a bare outer div,
     * since wrapElement leaves out the class attribute.
     */
    public static String group(String title, String body, String styleName)
    {
        StringBuilder sb = new StringBuilder();
        sb.append(div("box_header", title));
        sb.append(div("box_inner", body));
        
        String temp = div("box_outer", sb.toString());
        return div(styleName, temp);
    }


    // ==============================================================================
    // ==== input
    // ==============================================================================
    public static String text(String paramName, String paramValue, String styleClass)
    {
        return input("text", paramName, paramValue, styleClass);
    }
    
    public static String text(String paramName, String paramValue, String styleClass, String id)
    {
        return input("text", paramName, paramValue, styleClass, id);
    }
    
    /**
     * A hidden field carries no class and no id, and its value attribute is left out when
     * paramValue is null.
     */
    public static String hidden(String paramName, String paramValue)
    {
        return input("hidden", paramName, paramValue, null);
    }
    
    /**
     * Delegates with a null id, so no id or title attribute is written.
     */
    private static String input(String type, String paramName, String paramValue, String styleClass)
    {
        return input(type, paramName, paramValue, styleClass, null);
    }

    /**
     * value and class are written only when they are non-null. Otherwise addAttribute would print
     * the literal text null, because escape returns null and StringBuilder appends it as "null".
     * type and name are always written, so callers must pass non-null values for them.
     */
    private static String input(String type, String paramName, String paramValue, String styleClass, String id)
    {
        StringBuilder sb = new StringBuilder();
        sb.append("<input");
        addAttribute(sb, "type", type);
        addAttribute(sb, "name", paramName);
        if (paramValue != null)
            addAttribute(sb, "value", paramValue);
        if (styleClass != null)
            addAttribute(sb, "class", styleClass);
        createTestingIDs(id, sb);
        sb.append("/>\n");
        return sb.toString();
    }
    /**
     * Writes the same id as both id and title, so the element can be located by id and also shows
     * the id as a tooltip. A null id adds nothing. input, button and wrapElement all route through
     * here.
     */
    private static void createTestingIDs(String id, StringBuilder sb)
    {
        // * * * FOR TESTING * * *
        if (id != null)
        {
            addAttribute(sb, "id", id);
            addAttribute(sb, "title", id);
        }
    }

    /**
     * Renders a submit input rather than a button element. On submission, the browser sends
     * name=value for the button that was clicked, so value serves both as the label and as the
     * posted value.
     */
    public static String button(String name, String value, String id)
    {
        StringBuilder sb = new StringBuilder();
        sb.append("<input");
        addAttribute(sb, "type", "submit");
        addAttribute(sb, "name", name);
        addAttribute(sb, "value", value);
        createTestingIDs(id, sb);
        sb.append("/>\n");
        return sb.toString();
    }
    /**
     * This chain resolves to submit("submit", "Submit"): a button named submit, labelled Submit,
     * with no id.
     */
    public static String submit()
    {
        return submit("Submit");
    }
    public static String submit(String value)
    {
        return submit("submit", value);
    }
    
    public static String submit(String name, String value)
    {
        return button(name, value, null);
    }
    
    /**
     * The box is pre-checked only when paramValue is "true" or "on", ignoring case. "on" is what
     * browsers post for a checked box that has no value, so a posted value can be passed straight
     * back in. Null or any other value leaves the box unchecked.
     */
    public static String checkbox(String paramName, String paramValue, String ... htmlExtras)
    {
        StringBuilder sb = new StringBuilder();
        sb.append("<input");
        addAttribute(sb, "type", "checkbox");
        addAttribute(sb, "name", paramName);
        addHtmlExtras(sb, htmlExtras);
        if ("true".equalsIgnoreCase(paramValue) || "on".equalsIgnoreCase(paramValue))
        {
            sb.append(" CHECKED");
        }
        sb.append("/>\n");
        return sb.toString();
    }

    /**
     * The text sits between the tags, so it is escaped as element content. rows is taken from
     * visibleLines; for example, 5 gives rows="5".
     */
    public static String multiline(String paramName, String paramValue, int visibleLines, String styleClass)
    {
        StringBuilder sb = new StringBuilder();
        sb.append("<textarea");
        addAttribute(sb, "name", paramName);
        // The inline style aligns the box with the top of the surrounding line, so a label beside
        // it lines up with the first row.
        addAttribute(sb, "style", "vertical-align:text-top");
        addAttribute(sb, "rows", String.valueOf(visibleLines));
        if (styleClass != null)
            addAttribute(sb, "class", styleClass);
        
        sb.append(">");
        if (paramValue != null )
            sb.append(escape(paramValue));
        sb.append("</textarea>");
        
        return sb.toString();
    }

    // ==============================================================================
    // ==== layout
    // ==============================================================================
    public static String br()
    {
        return br(null);
    }

    public static String br(String styleClass)
    {
        StringBuilder sb = new StringBuilder();
        sb.append("<br");
        if (styleClass != null)
            addAttribute(sb, "class", styleClass);
        sb.append("/>");
        return sb.toString();
    }
    
    /**
     * Repeats br() count times with no newlines between them, and zero or a negative count returns
     * an empty string.
     */
    public static String br(int count)
    {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++)
        {
            sb.append(Html.br());
        }
        return sb.toString();
    }
    
    public static String ulHorizontal(String body)
    {
        return wrapElement("ul", body, "horizontal");
    }
    
    public static String ul(String body)
    {
        return wrapElement("ul", body);
    }

    public static String li(String body)
    {
        return wrapElement("li", body);
    }
    public static String li(String body, String style)
    {
        return wrapElement("li", body, style);
    }

    public static String liHorizontal(String body)
    {
        return wrapElement("li", body, "horizontal");
    }
    
    public static String b(String body)
    {
        return wrapElement("b", body);
    }

    /**
     * Produces the same page without the no-cache meta tags.
     */
    public static String html(String body, String title, Collection<String> styles)
    {
        return html(body, title, styles, false);
    }
    /**
     * Assembles the page in a fixed order: the optional meta tags, the title, one style element
     * holding all the styles joined by concatenate, and then the body wrapped as given.
     */
    public static String html(String body, String title, Collection<String> styles, boolean addNoCacheMetaTags)
    {
        StringBuilder sb = new StringBuilder();
        sb.append("<html>\n");
        sb.append("<head>\n");
        if (addNoCacheMetaTags)
        {
            // These three HTTP-EQUIV tags ask browsers not to cache the page, with EXPIRES 0
            // marking it as already expired. The charset declaration is emitted only together with
            // them.
            sb.append("<META HTTP-EQUIV=\"CACHE-CONTROL\" CONTENT=\"NO-CACHE\">\n");
            sb.append("<META HTTP-EQUIV=\"PRAGMA\" CONTENT=\"NO-CACHE\">\n");
            sb.append("<META HTTP-EQUIV=\"EXPIRES\" CONTENT=\"0\">\n");
            sb.append("<META CHARSET=\"UTF-8\"/>\n");
        }
        sb.append(wrapElement("title", title));
        sb.append(wrapElement("style", concatenate(styles)));
        sb.append("</head>\n");
        sb.append(wrapElement("body", body));
        sb.append("</html>\n");
        return sb.toString();
    }

    public static String hr()
    {
        return hr(null);
    }

    public static String hr(String styleClass)
    {
        StringBuilder sb = new StringBuilder();
        sb.append("<hr");
        if (styleClass != null)
            addAttribute(sb, "class", styleClass);
        sb.append("/>\n");
        return sb.toString();
    }
    
    /**
     * options and optionValues are parallel lists: entry i displays options[i] and submits
     * optionValues[i], so optionValues needs at least as many entries as options. The preselected
     * entry is found by calling equals against the displayed option, not against its value. For
     * example, with options [Red, Blue], values [1, 2] and selected "Blue", the option with value
     * 2 is marked.
     */
    public static String select(String name, List<Object> options, List<Object> optionValues, Object selected, String ... htmlExtras)
    {
        StringBuilder sb = new StringBuilder();
        sb.append("<select");
        addAttribute(sb, "name", name);
        addHtmlExtras(sb, htmlExtras);
        sb.append(">\n");
        
        for (int i = 0; i < options.size(); i++)
        {
            Object option = options.get(i);
            Object value = optionValues.get(i);
            sb.append("<option");
            addAttribute(sb, "value", value.toString());
            if ((selected != null) && (selected.equals(option)))
            {
                sb.append(" selected");
            }
            sb.append(">");
            // Only the visible label is escaped here, because the value was already escaped by
            // addAttribute.
            sb.append(escape(option.toString()));
            sb.append("</option>\n");
        }
        sb.append("</select>");
        return sb.toString();
    }
    // ~~~~~~~~~
    // ~ links ~
    // ~~~~~~~~~
    public static String link(String href, String label)
    {
        // Builds a minimal anchor with just an escaped href; the label is appended as given, so it
        // can hold nested markup such as the output of b.
        StringBuilder sb = new StringBuilder();
        sb.append("<a");
        addAttribute(sb, "href", href);
        sb.append(">");
        sb.append(label);
        sb.append("</a>");
        return sb.toString();
    }

    /**
     * Unlike createTestingIDs, this writes the id only as id, with no title. A null id or target
     * leaves that attribute out, and the three-argument link reaches here with a null id.
     */
    public static String link(String id,String href, String label, String target)
    {
        StringBuilder sb = new StringBuilder();
        sb.append("<a");
        if (id!=null)
        	addAttribute(sb, "id", id);

        addAttribute(sb, "href", href);

        if (target != null)
            addAttribute(sb, "target", target);
        sb.append(">");
        sb.append(label);
        sb.append("</a>");
        return sb.toString();
    }

    public static String link(String href, String label, String target)
    {
      return link(null,href,label,target);
    }
    
    // ==================
    // ==== style
    // ==================
    public static String style(String nameSpace, String ... attributes)
    {
        // Formats one CSS rule: the selector, then each declaration on its own line ending in
        // exactly one semicolon. For example, style("a", "color: blue") gives "a {\ncolor:
        // blue;\n}\n", and with no declarations the result is an empty rule.
        StringBuilder sb = new StringBuilder(nameSpace);
        sb.append(" {\n");
        for (int i = 0; i < attributes.length; i++)
        {
            String attribute = attributes[i]; 
            sb.append(attribute);
            if (!attribute.endsWith(";"))
            {
                sb.append(";");
            }
            sb.append("\n");
        }
        sb.append("}\n");
        return sb.toString();
    }


    
    
    // ==================
    // ==== divvies and spans
    // ==================
    public static String span(String body)
    {
        return span(null, body);
    }   
     
    public static String span(String styleClass, String body )
    {
        return wrapElement("span", body, styleClass);
    }   
    
    public static String div(String body)
    {
        return div(null, body);
    }

    public static String div(String styleClass, String body)
    {
        return wrapElement("div", body, styleClass);
    }
    /**
     * Unlike the two-argument form, whose first parameter is the class, this one takes the id
     * first; createTestingIDs also writes that id as a title.
     */
    public static String div(String id, String styleClass, String body)
    {
        return wrapElement("div", id, body, styleClass);
    }
    
    
    // ==================
    // ==== table
    // ==================
    public static String td(String body)
    {
        return td(body, null);
    }

    /**
     * The argument order here is body then class, the reverse of div and span, which take the
     * class first.
     */
    public static String td(String body, String styleClass)
    {
        return td(null, body, styleClass);
    }
    
    public static String td(String id, String body, String styleClass)
    {
        return wrapElement("td", id, body, styleClass);
    }

    public static String th(String body, String styleClass)
    {
        return wrapElement("th", body, styleClass);
    }

    
    // ==================
    // ==== utility
    // ==================
    private static String wrapElement(String elementName, String body)
    {
        return wrapElement(elementName, body, null);
    }

    /**
     * Writes a leading space, the name and the escaped value in double quotes; for example,
     * ("title", "a\"b") gives title="a&quot;b". A null value comes out as "null", because escape
     * returns null.
     */
    private static void addAttribute(StringBuilder sb, String name, String value)
    {
        sb.append(" ").append(name).append("=\"").append(escape(value)).append("\"");
    }

    /**
     * Replaces the five markup characters so text can sit inside attributes or element content;
     * "a<b" becomes "a&lt;b". Null returns null rather than an empty string.
     */
    private static String escape(String value)
    {
        if (value == null)
            return null;
        StringBuilder out = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++)
        {
            char c = value.charAt(i);
            switch (c)
            {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&#39;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }
    
    /**
     * Each extra is appended verbatim after a space, so it must already be complete attribute
     * text, such as onchange="submit()". An empty varargs array adds nothing.
     */
    private static void addHtmlExtras(StringBuilder sb, String [] htmlExtras)
    {
        for (int i = 0; i < htmlExtras.length; i++)
        {
            sb.append(" ").append(htmlExtras[i]);
        }
    }
    
    /**
     * Short form that passes no id.
     */
    public static String wrapElement(String elementName, String body, String styleClass)
    {
        return wrapElement(elementName, null, body, styleClass);
    }
    /**
     * Attributes come in a fixed order: id and title first, then class. The body is appended
     * unescaped, followed by a newline, which lets one builder's result become another's body; a
     * null body prints as the text null.
     */
    public static String wrapElement(String elementName, String id, String body, String styleClass)
    {
        StringBuilder sb = new StringBuilder();
        sb.append('<').append(elementName);
        
        createTestingIDs(id, sb);

        
        if (styleClass != null)
            addAttribute(sb, "class", styleClass);            
        sb.append(">\n");
        sb.append(body).append("\n");
        sb.append("</").append(elementName).append(">\n");
        return sb.toString();
    }
    
    /**
     * Joins the elements in iteration order, each followed by a newline. An empty collection
     * yields an empty string, which html then wraps as an empty style element.
     */
    public static String concatenate(Collection<String> elements)
    {
        StringBuilder sb = new StringBuilder();
        Iterator<String> itr = elements.iterator();
        while (itr.hasNext())
        {
            String element = itr.next();
            sb.append(element).append("\n");
        }
        return sb.toString();
    }
}
