/*
 * Serves a search page for one data-entry view that, on submit, lists the matching attributes with
 * their tab and spec, each linked back into the window that opened it. Each request first finds or
 * creates the session's context and sends the user to the login page if the security context is
 * not valid. It then sends the user to the no-privilege page if this page's view access or its
 * restricted-only flag blocks them. Otherwise it applies any requested locale and renders the page
 * head and a form that posts back to itself. When the form's "doit" field says "search", it runs
 * the view's node search and renders the result table. Afterwards it always records page timing
 * through the context's database connection and may forward to a URL the context has queued.
 */
package administration;

import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.context.AustinContext;
import common.db.QueryExec;
import common.error.AustinException;
import common.jspTools.TableBean;
import common.jspTools.UtilBean;
import common.locale.ResourceList;
import common.logger.Logger;
import common.menu.Tools;
import common.security.ObjectActionInfo;
import common.security.interfaces.ISecurityAccessHandler;
import common.security.interfaces.ISecurityAuthenticationHandler;
import common.util.Configuration;
import common.util.Const;
import common.util.FuzaoThread;
import common.util.LocaleUtils;
import common.util.StringUtils;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;

import org.apache.jasper.runtime.JspException;

public class data_entry_view_search extends HttpJspBase {

    /**
     * Page identifier used throughout the request: it selects the page URL, the access-check id,
     * the title, the table settings and the timing bucket.
     */
    static int subMenu = ResourceList.PAGE_OBJ_DATA_ENTRY_VIEW_SEARCH;

    
    /**
     * Set once, under a lock on this instance, after the first request has run the (empty) init
     * hook.
     */
    private static boolean _jspx_inited = false;

    public final void _jspx_init() throws JspException {
    }

    /**
     * Null becomes an empty string so callers can concatenate the result directly. '&' is replaced
     * first; otherwise the '&' inside the entities added later would be escaped again ("<" would
     * end up as "&amp;lt;").
     */
    private static String escapeHtml(String s) {
        if (s == null) {
            return "";
        }
        return s.replace("&", "&amp;").replace("'", "&#39;").replace("\"", "&quot;")
                .replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * Builds a JavaScript string argument that sits inside a javascript: href. It escapes for JS,
     * then turns '%' into "%25" because the browser percent-decodes the URL before running it, so
     * "50%" becomes "50%25" and arrives as "50%". It then HTML-escapes because the whole link sits
     * in a double-quoted attribute.
     */
    private static String jsUrlArg(String s) {
        return escapeHtml(StringUtils.escapeForJS(s).replace("%", "%25"));
    }

    /**
     * Runs the whole page in one pass: session context, login check, access check, page output,
     * optional search, then cleanup and a possible queued forward. Any throwable that escapes the
     * inner handlers reaches the catch at the end and goes to the container's page-exception
     * handling.
     */
    public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

        JspFactory _jspxFactory = null;
        PageContext pageContext = null;
        JspWriter out = null;
        Object page = this;
        javax.servlet.jsp.tagext.Tag _jsp_parent_tag = null;
        Stack<javax.servlet.jsp.tagext.Tag> _jspx_tagTracker = new Stack<javax.servlet.jsp.tagext.Tag>();
        try {
            if (!_jspx_inited) {
                synchronized (this) {
                    if (!_jspx_inited) {
                        _jspx_init();
                        _jspx_inited = true;
                    }
                }
            }
            _jspxFactory = JspFactory.getDefaultFactory();
            response.setContentType("text/html;charset=ISO-8859-1");
            // The page context needs a session and an 8192-character output buffer with autoflush.
            // The out.clear() calls before each forward only work while the output still fits in
            // that unflushed buffer.
            pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
            pageContext.getServletContext();
            pageContext.getServletConfig();
            HttpSession session = pageContext.getSession();
            out = pageContext.getOut();
            out.write("<!-- \n-- Acme Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Acme Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Acme Corp.\n--> \n\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n\n");
            out.write("\n\n\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            response.setHeader("Pragma", "no-cache");
            response.setHeader("Expires", "-1");
            response.setHeader("Cache-Control", "no-cache");
            out.write("\n\n");
            out.write("\n\n");
            // Replaces the ISO-8859-1 content type set above with the configured charset. It takes
            // effect only because nothing has been flushed yet.
            response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
            out.write("\n");
            AustinContext ctx = null;
            // Holding the session lock while reading and storing "ctx" stops two requests that
            // share this session object from each creating a context.
            synchronized (session) {
                ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
                if (ctx == null) {
                    try {
                        ctx = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
                    } catch (ClassNotFoundException exc) {
                        // Turned into an InstantiationException, which the method does not
                        // declare. The outer catch still receives it and passes it to
                        // handlePageException.
                        throw new InstantiationException(exc.getMessage());
                    } catch (Exception exc) {
                        throw new ServletException(" Cannot create bean of class common.context.AustinContext", exc);
                    }
                    pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
                }
            }
            out.write("\n");

    FuzaoRequest rq = new FuzaoRequest(request);
    
    // trigo logins initialize the context from the request
    String trigoLogin = StringUtils.checkString(rq.getParameter("trigo_login"), null);
    if (trigoLogin != null)
        ctx.initializeContextFromRequest(rq);

    ISecurityAuthenticationHandler securityContext = ctx.getSecurityContext();
    // Without a valid security context the page is not rendered. The request URI and query are
    // remembered for after login only for the secure-invoker page or a trigo login. Otherwise null
    // is stored, which clears any earlier target. This return happens before the timing and thread
    // registration below, so no cleanup runs for it.
    if (!securityContext.isValid()){
        String url=null;
        if (((subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER) || (null != trigoLogin)))
        {
            url = ((HttpServletRequest)rq).getRequestURI()+ "?" + ((HttpServletRequest)rq).getQueryString();
        }
        ctx.getGUIContext().setJSPForwardURL(url);
        out.write("\n");
		// Discards the buffered output so the forward can replace the response.
		out.clear();
        pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
		return;
    }
	try {
		// Paired with unregisterThread in the finally block below. The no-privilege return inside
		// this try still passes through that finally.
		FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
		
            // Starts a fresh timing entry for this page. It is ended and written out in the
            // finally block.
            ctx.getPerfLog().reset();
            ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

            // Access is checked against the id "<pageId>__view"; for a page id "P" that is
            // "P__view". The listed pages are exempt from that check.
            ISecurityAccessHandler sah = ctx.getSecurityContext();
            
            // Invalidate the context when the user may not view this page.
            boolean is_page_blocked = subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE &&
                                            subMenu != ResourceList.PAGE_OBJ_SIGN_OUT &&
                                            !sah.hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu)+"__view")) &&
                                            subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY &&
                                            subMenu != ResourceList.PAGE_OBJ_RENDERER &&
                                            subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP &&
                                            subMenu != ResourceList.PAGE_OBJ_SIGN_OUT;
            boolean is_austin_page_blocked = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();
            // An indexOf of 0 means the page id starts with "HELP_". Such pages are never blocked
            // by either flag.
            if ((is_page_blocked || is_austin_page_blocked) && (ctx.getPageId(subMenu).indexOf("HELP_")) != 0) {
                // This marks the context invalid and sends the user to the no-privilege page
                // instead of rendering this one.
                ctx.setValid(false);
                out.clear();
                pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_NO_PRIVILEGE) + "");
                return;
            }

            ctx.getGUIContext().setCurrentSubMenu(subMenu);
            ctx.getCompanyId();
            out.write("\n\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n\n");
            out.write("\n");
            out.write("\n\n");
 	// Set only when the GB18030_enabled setting is "on". The attribute is inserted into the table
 	// cell of the option popup written just below.
 	String gb18030_style = "";
	if (Configuration.getValue("GB18030_enabled","off").equals("on")) {
		gb18030_style = "style=\"font-family:宋体-18030\"";
	}
	
            out.write("\n\n");
            out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\n\n<script>\nvar initialTime = (new Date()).valueOf();\n\n// i18n_begin by jdoe, 2004-07-12\nvar oPopup = window.createPopup();\n\nfunction show(obj)\n{   \n    var display='<table><tr><td nowrap ");
            out.print( gb18030_style );
            out.write("  style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt ; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n\n//i18n_end\n</script>\n");
            
// Measures server time for this page. It is stopped in the footer script, and the result is both
// printed and recorded for this page.
final AustinTimer globalTimer = new AustinTimer();


            
//Set LocaleContext
if (null != rq.getParameter("language") ) {
    // Splits the parameter on '_' into language, country and variant, and missing parts stay
    // empty: "fr_CA" gives language "fr", country "CA" and an empty variant. The new locale
    // already decides the RTL direction and the messages written later in this same request.
    String mylanguage = rq.getParameter("language");
    
    StringTokenizer st = new StringTokenizer(mylanguage, "_");
    String language ="";
    String country ="";
    String variant = "";
    
    if (st.hasMoreTokens()) {
        language = st.nextToken();
        if (st.hasMoreTokens()) {
            country = st.nextToken();
            if (st.hasMoreTokens()) {
                variant = st.nextToken();
            }
        }
    }
    ctx.getLocaleContext().setLocale(new Locale(language, country, variant));
}
            
            out.write("\n\n<html ");

// Bidirectional-script locales get a right-to-left document direction.
if (LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale())) {
    out.write (" dir=\"RTL\" ");
}

            out.write(">\n<head>\n<title>");
            out.print( Tools.displayTitle(ctx,subMenu) );
            out.write("</title>\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
            out.print( Const.CHARSET_VALUE );
            out.write("\">\n");
            out.print( UtilBean.getHeadFont() );
            out.write("\n<script src=\"/js/tools.js\"></script>\n");
            out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
            out.write("\n");
            out.print( ctx.getGUIContext().getLook().getStyleSheet() );
            out.write("\n");
            out.print( UtilBean.getAppFont(ctx) );
            out.write("\n\n</head>\n<!-- body bgcolor=\"#FFFFFF\" onload='doInitialStuff()' oncontextmenu=\"showCopyPasteContextMenu()\" -->\n<body bgcolor=\"#FFFFFF\" onload='doInitialStuff()'>\n\n");
            // Runs the client's post-time marker as soon as the body starts and creates an empty
            // page object for later scripts.
            out.write("\n<script language=\"JavaScript\">\n    setLastPostTime();\n    var pagectx = new Object();\n</script>\n");
            out.write("\n");
            out.write("\n\n");

    // viewId is required. A missing or non-numeric value throws NumberFormatException, which the
    // catch below turns into the error-page script.
    int viewId = Integer.parseInt(rq.getParameter("viewId"));
    // Only the value "search" triggers the query. A first visit without it shows just the search
    // box, while every post of the form below sends it through the hidden field.
    String doIt = rq.getParameter("doit");
    String searchStr = StringUtils.checkString(rq.getParameter("searchStr"), "");
    // HTML-escaped copy of the search string for the input's value attribute
    String searchStrAttr = searchStr.replace("&", "&amp;").replace("'", "&#39;").replace("\"", "&quot;")
            .replace("<", "&lt;").replace(">", "&gt;");

    
            // The page is meant to run as a modal dialog: focusOnAttrInTab reads the opener from
            // dialogArguments, looks up that window's handler for the tab name and calls it with
            // the attribute path. On load the cursor is placed in the search box.
            out.write("\n\n<script>\n\n    window.onload= function() {document.getElementById('searchStr').focus();}\nfunction focusOnAttrInTab(tabName, attrPath)\n{\nvar opener = dialogArguments['opener'];\nvar handler = opener.g_tabs[tabName];\nhandler(attrPath);\n}\n\nfunction search(value)\n{\n}\n</script>\n\n");
            // Posts back to this same page, and the "#results" fragment scrolls the browser to the
            // anchor written before the result table.
            out.write("<form name='reload_table_form' method='post' action=\"/administration/data_entry_view_search.jsp#results\">\n<table width=\"100%\">\n    <tr><td>\n    ");
    
    TableBean tb1 = new TableBean(rq, ctx, subMenu, ctx.getMessage(ResourceList.SEARCH_INFO_ATTRIBUTE_SEARCH).toString(), 3, null, null);
    
            out.write("\n");
            out.write("\n");
            // Hidden fields carry the search flag and the view id into the next post, so the view
            // stays selected across searches.
            out.write("\n\n<input type=hidden name=doit value=search>\n<input type=hidden name=viewId value=");
            out.print(viewId);
            out.write(">\n");
    
    // A single row holding the label, the escaped search box and a search icon whose click submits
    // the form.
    tb1.addRow(new String[] { 
        "\n<table><tr><td>" + ctx.getMessage(ResourceList.SEARCH_INFO_ATTRIBUTE_TO_FIND).toString() +"</td></tr>" +
            "\n<tr><td><table cellpadding=0 cellspacing=0>" +
            "\n<tr>" +
            "\n<td><input class='form' id= 'searchStr' name='searchStr' value='" + searchStrAttr + "' type='text'>&nbsp;</td>" +
            "\n<td align='left' valign='middle' width='10' nowrap>" +
            "\n<a onclick='document.reload_table_form.submit();'><img border=0 alt='"+ctx.getMessage(ResourceList.GENERAL_INFO_SEARCH).toString()+"' src='/images/newlook/search.png'></a>" +
            "\n</td>" +
            "\n</tr>" +
            "\n</table></td></tr></table>"});
    
    out.println(tb1.displayTable());
    
            out.write("\n\n<p>\n\n");
    if ("search".equals (doIt)) {
        // Perform query
        String[][] results = (String[][]) QueryExec.viewNodeSearchQ(ctx, viewId, 0, StringUtils.escapeSqlSearch(searchStr)).execute();
        String message;
        
        if (results.length > 0) {
            // The count is passed as a string argument, so three rows give the message argument
            // "3". With no rows the plain results message is used.
            message = ctx.getMessage(ResourceList.SEARCH_INFO_SEARCH_RESULTS_FOUND,new Object[] {"" + results.length }).toString();
        } else {
            message = ctx.getMessage(ResourceList.SEARCH_INFO_ATTRIBUTE_SEARCH_RESULTS).toString();
        }
        
        TableBean tb = new TableBean(rq, ctx, subMenu, message, 3, new String[] { "Tab", "Spec", "Attribute" }, null);
        // All three columns can be sorted. Rows are added in query order, and the bean is given
        // the request when it is built.
        tb.setSortColumns(new boolean[] {
                    true, true, true
                        });
        // Shown in place of rows when the loop below adds none.
        tb.setMsgIfEmpty("<b>" + ctx.getMessage(ResourceList.SEARCH_INFO_NO_ATTRIBUTES_FOUND).toString() + "</b>");
        // Each result row is read as tab, attribute, spec in that order. The hash path is
        // spec/attribute, and that is what the opener's tab handler receives.
        for (int i = 0; i < results.length; i++) {
            String tabName = results[i][0];
            String attrName = results[i][1];
            String specName = results[i][2];
            String hashpath = specName + "/" + attrName;
            // For tab "Main", spec "S" and attribute "A" this yields
            // javascript:focusOnAttrInTab('Main', 'S/A') with the visible text "A".
            String link = "<a href=\"javascript:focusOnAttrInTab('"+jsUrlArg(tabName)+"', '"+jsUrlArg(hashpath)+"')\">" + escapeHtml(attrName) + "</a>";
            
            // The columns are tab, spec and a link named by the attribute, as in the header.
            tb.addRow(new String[] { escapeHtml(tabName), escapeHtml(specName), link});
        }
        
        // Target of the "#results" fragment in the form's action.
        out.println("<a name='results'>");
        
        out.println(tb.displayTable());
        
            // Written after the table, so the next post of the form sends the table's current sort
            // order and column back with the search.
            out.write("\n<input type=hidden name='table_sort_order' value='");
            out.print(tb.getSortOrder());
            out.write("'>\n<input type=hidden name='table_sort_column' value='");
            out.print(tb.getSortColumn());
            out.write("'>\n<input type=hidden name='table_start_at_row' value=''>\n");
    }
    
            out.write("\n</td></tr></table>\n</form>\n\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n\n");
            out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");
// Any timing failure is only printed, so it cannot reach the error-page handler. The script line
// appends the server time to the client time already held in sPerformance.
try {
	globalTimer.stop();
	out.println("sPerformance += \"[Server (ms): " + globalTimer.getDiff() +"]\";");
	AustinPerformance.update(subMenu,globalTimer.getDiff());
} catch (Throwable t) {
	t.printStackTrace();
}

            out.write("\n// alert(sPerformance);\n</script>\n\n  </body>\n</html>\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n\n");
            out.write("\n");
    } catch (Throwable t) {
        // Redirect to the error page, or show the stack trace when exceptions are visible
        String exception_error = "<script language=\"JavaScript\">\n" +
            "top.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
            "</script>\n";
        // By default the output is a script that moves the top window to the static error page.
        // The stack trace is shown instead only when exception_visible is "true" and
        // ctx.isAustin() holds. Failures while logging or formatting are swallowed, and the
        // finally still prints whichever output was chosen.
        try {
            if (!(t instanceof AustinException)) {
                Logger.getLogger("jsp.footer").error("Not an AustinException", t);
            }
            if ("true".equals(Configuration.getValue("exception_visible", "")) &&
                ctx.isAustin()) {
                // 1000 is only the starting capacity; the writer grows to hold the full stack
                // trace.
                CharArrayWriter cw = new CharArrayWriter(1000);
                PrintWriter pw = new PrintWriter(cw);
                t.printStackTrace(pw);
                exception_error = UtilBean.showError(ctx, cw.toString());
                pw.close();
            }
        } catch (Throwable t2) {
        } finally {
            out.println(exception_error);
        }
    } finally {
        // Ends the timing entry, then writes it out inside a transaction that is committed here or
        // rolled back on any failure. cleanUp runs both before that transaction and in the inner
        // finally, so the database state is released whether or not the commit succeeds.
        try {
            ctx.getDBContext().cleanUp();

            // Stop Performance!
            ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));

            ctx.getDBContext().useTransaction();
            
            ctx.getPerfLog().dump();
            
            // Commit performance data
            ctx.getDBContext().commit();
        }
        catch (Throwable t) {
            ctx.getDBContext().rollback();
            t.printStackTrace();
            Logger.getLogger("jsp.footer").error("Performance: rollback", t);
        }
        finally {
            ctx.getDBContext().cleanUp();
        }
        
        // Runs after every path through the inner try, including the no-privilege return and the
        // error path.
        FuzaoThread.unregisterThread();
    }

    // A forward URL queued on the GUI context by code run during this request is followed now. Its
    // parameters are appended with '?' before the first and '&' before the rest: {a=1, b=2} gives
    // "?a=1&b=2", though HashMap order is not fixed.
    if (null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet()) {
  	    StringBuffer url = new StringBuffer("");
    	HashMap m = ctx.getGUIContext().getJSPForwardParams();
		if (null != m && m.size()>0) {
			int i=0;
			for (Iterator iter =m.entrySet().iterator(); iter.hasNext(); ) {
				Map.Entry item = (Map.Entry)iter.next();
				String key = (String)item.getKey();
				String value = (String)item.getValue();
				if (i++==0) {
	    			url.append("?"+key+"="+value+"");
					continue;
				}
	    		url.append("&"+key+"="+value+"");
			}
		}
    	// The query part is encoded as UTF-8 bytes and read back as ISO-8859-1, so each UTF-8 byte
    	// becomes one character of the forwarded URL.
    	String forwardURL = ctx.getGUIContext().getJSPForwardURL()+ new String(url.toString().getBytes("UTF-8"),"ISO8859-1");
        // Cleared first, so that the page being forwarded to does not follow the same URL again.
        ctx.getGUIContext().setJSPForwardURL(null);
		out.clear();
        pageContext.forward(forwardURL);
		return;
    }
    
            out.write("\n");
            out.write("\n");
            out.write("\n");
        } catch (Throwable t) {
            // Clears what is still buffered, then hands the error to the container's
            // page-exception handling, which uses the empty error-page URL given above.
            if (out != null && out.getBufferSize() != 0)
                out.clearBuffer();
            if (pageContext != null) pageContext.handlePageException(t);
        } finally {
            while (!_jspx_tagTracker.empty()) ((javax.servlet.jsp.tagext.Tag)_jspx_tagTracker.pop()).release();
            // Returns the page context to the factory whether the request ended normally or with
            // an error.
            if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
        }
    }
}
