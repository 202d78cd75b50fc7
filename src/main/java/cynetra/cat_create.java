/*
 * Serves a page that creates a catalog. It checks the session's login and page permissions, writes
 * the HTML head, session-timeout scripts and breadcrumb path, then steps a list of select beans
 * (spec, display attribute, key inheritance, object group, name, category tree) through a
 * SelectBeanManager. Once the manager reaches the step after the last bean, the catalog is saved
 * in one database transaction, together with a new category tree when needed, and a catalog-added
 * message is queued. The per-session AustinContext is the state shared by every step. Finally
 * blocks clean up the database context, performance log and thread registration, and then any
 * forward URL stored in the GUI context is followed.
 */
package cynetra;

import com.ibm.ccd.content.interfaces.ICatalog;
import com.ibm.ccd.content.interfaces.ICategoryTree;
import com.ibm.ccd.element.interfaces.IContainer;
import com.ibm.ccd.element.interfaces.INode;
import com.ibm.ccd.element.interfaces.ISpec;
import com.ibm.ccd.element.interfaces.IUnique;
import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.austinBeans.BooleanBean;
import common.austinBeans.CatalogBean;
import common.austinBeans.CategoryTreeBean;
import common.austinBeans.ObjectGroupBean;
import common.austinBeans.ObjectTypeBean;
import common.austinBeans.SpecAttributeBean;
import common.austinBeans.SpecBean;
import common.austinBeans.StringBean;
import common.context.AustinContext;
import common.enum_.gen.CatalogTypeEnum;
import common.enum_.gen.SaveEventTypeEnum;
import common.error.AustinException;
import common.event.Enqueue;
import common.gendb.GenSecLogUseractivity;
import common.gendb.GenSecLogUseractivityTable;
import common.gendb.GenSecObtObjectType;
import common.jspTools.UtilBean;
import common.locale.ResourceList;
import common.logger.Logger;
import common.menu.Tools;
import common.menu.TopMenu2;
import common.menu.interfaces.IColorScheme;
import common.security.ObjectActionInfo;
import common.security.ObjectTypeInfo;
import common.security.interfaces.ISecurityAccessHandler;
import common.security.interfaces.ISecurityAuthenticationHandler;
import common.security.interfaces.IUserData;
import common.selectBeans.BackLink;
import common.selectBeans.ISelectBean;
import common.selectBeans.SelectBeanManager;
import common.selectBeans.SelectCategoryTree;
import common.selectBeans.SelectObjectGroup;
import common.selectBeans.SelectSingleValueAttribute;
import common.selectBeans.SelectSpec;
import common.selectBeans.SelectStringBean;
import common.selectBeans.SelectTextFieldBean;
import common.selectBeans.SelectYesNo;
import common.util.Configuration;
import common.util.Const;
import common.util.FuzaoThread;
import common.util.LocaleUtils;
import common.util.SessionBeanBasket;
import common.util.StringUtils;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import org.apache.jasper.runtime.JspException;

public class cat_create extends HttpJspBase 
{
    /**
     * Page identifier passed to every context lookup: URL, page id, title, menu, permission and
     * performance keys, and the activity log.
     */
    static int subMenu = ResourceList.PAGE_OBJ_CAT_CREATE;
	static final java.lang.String cvsHeader = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/src/java/com/ibm/ccd/content/jsp/cat_create.jsp#1 $";
    static final java.lang.String cvsTagName = "$Name:  $";

    /**
     * Guards the one-time call to _jspx_init; it is checked again inside the synchronized block so
     * that concurrent first requests run the init only once.
     */
    private static boolean _jspx_inited = false;

    /**
     * Has an empty body; _jspService calls it once, before the first request is handled.
     */
    public final void _jspx_init()
        throws JspException
    {
    }

    /**
     * Handles every request. Each exit path ends in the outer finally, which releases the
     * PageContext obtained below.
     */
    public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException
    {

        JspFactory _jspxFactory = null;
        PageContext pageContext = null;
        HttpSession session = null;
        JspWriter out = null;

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
            // Requests a session-backed context with an 8192-character output buffer and
            // autoflush. The later out.clear() calls before forwarding need this buffer not to
            // have been flushed yet.
            pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
            pageContext.getServletContext();
            pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();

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
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n\n");
out.write("\n\n");
out.write("\n");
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

// never cache this page
response.setHeader("Pragma","no-cache");
response.setHeader("Expires", "-1");
response.setHeader("Cache-Control", "no-cache");

out.write("\n\n");
out.write("\n\n");

	// Replaces the ISO-8859-1 content type set above with the configured charset. This works
	// because nothing has been flushed to the client yet.
	response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);

out.write("\n");

	// use synchronize
	AustinContext ctx = null;
	
	// Locks on the session so that two simultaneous requests of one session cannot each create and
	// store a separate AustinContext.
	synchronized( session ) {
		ctx = (AustinContext)pageContext.getAttribute("ctx",PageContext.SESSION_SCOPE);
		if (ctx == null) {
			try {
				// Created only the first time for a session. Every later request of that session
				// reuses the stored "ctx" attribute.
				ctx = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
			} catch (ClassNotFoundException exc) {
	    			throw new InstantiationException(exc.getMessage());
			} catch (Exception exc) {
	    			throw new ServletException(" Cannot create bean of class " + "common.context.AustinContext", exc);
			}	
			pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
		}
	}

out.write("\n");

	
	// Wraps the request. The wrapper is used for all parameter reads below and is cast back to
	// HttpServletRequest to rebuild the URL.
	FuzaoRequest fuzaoRequest = new FuzaoRequest(request);	
	
	// We have a new login if the ?trigo_login has been appended to the request's query string (e.g. actionLogin.jsp?trigo_login=123)
	String trigo_login = null;
	if ((trigo_login = StringUtils.checkString(fuzaoRequest.getParameter("trigo_login"), null)) != null)
	{
		// Re-initializes the context from this request before the validity check below, so that a
		// fresh login is evaluated with the new data.
		ctx.initializeContextFromRequest(fuzaoRequest);
	}
	
	
	if (!((ISecurityAuthenticationHandler)ctx.getSecurityContext()).isValid()) 
	{
      		String url = null;
		// Keeps the full URI plus query string as the post-login target only when a login
		// parameter came with the request. Otherwise url stays null and nothing is remembered.
		if ((cat_create.subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER) || (trigo_login != null))
		{
			url = ((HttpServletRequest)fuzaoRequest).getRequestURI() + "?" + ((HttpServletRequest)fuzaoRequest).getQueryString();
		}	
		ctx.getGUIContext().setJSPForwardURL(url);
		
out.write("\n");

		out.clear();
		// Forwards to the login page. Because the inner try has not started yet, its cleanup and
		// thread unregistration are skipped, and only the outer finally releases the page context.
		pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
       		
		return;
	}

	try
	{

	// Registers this thread for the page. The inner finally calls FuzaoThread.unregisterThread for
	// every path that enters this try.
	FuzaoThread.registerJSP(ctx.getPageURL(cat_create.subMenu));
		
	// Resets and starts the page-level timing. It is ended and dumped in the inner finally.
	ctx.getPerfLog().reset();
	ctx.getPerfLog().begin("Page::" + ctx.getPageURL(cat_create.subMenu));

	// True for the no-privilege and sign-out pages, or when the user holds the "<pageId>__view"
	// action.
	boolean viewPermission = (cat_create.subMenu == ResourceList.PAGE_OBJ_NO_PRIVILEGE
                                    || cat_create.subMenu == ResourceList.PAGE_OBJ_SIGN_OUT
                                    || ((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(cat_create.subMenu) + "__view")));
	
	// A page flagged for Austin users only needs ctx.isAustin(); any other page passes.
	boolean hasAdminPermission = !ctx.getPageAustinOnlyFlag(cat_create.subMenu) || ctx.isAustin();

	
	// Denies access when view permission is missing (unless the page is one of four exempt pages)
	// or when the admin check fails. Pages whose id starts with "HELP_" are never denied here.
	if (((!viewPermission
	   && cat_create.subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY 
	   && cat_create.subMenu != ResourceList.PAGE_OBJ_RENDERER 
	   && cat_create.subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP
	   && cat_create.subMenu != ResourceList.PAGE_OBJ_SIGN_OUT) ||
	   !hasAdminPermission) &&
	   (ctx.getPageId(cat_create.subMenu).indexOf("HELP_") != 0))
	{
        // Only marks the context. The body section below checks this flag, prints the warning and
        // then resets it.
        ctx.setValid(false);
	} 

	ctx.getGUIContext().setCurrentSubMenu(cat_create.subMenu);
	int currentCompanyId = ctx.getCompanyId();

out.write("\n\n");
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
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("<!-- i18n_begin by dev_a, 2004-07-19 -->\n");
out.write("\n");
out.write("<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\t\n");
out.write("<!-- i18n_end by dev_a, 2004-07-19 -->\n");
out.write("\n");
out.write("\n");
out.write("\n");

String fontStyle = "";

// With GB18030 enabled, the popup cells written by the show() script get an inline font-family
// style. Otherwise fontStyle stays empty and adds nothing to the tag.
if( Configuration.getValue("GB18030_enabled", "off").equals("on") )
	fontStyle = "style=\"font-family:\u5b8b\u4f53-18030\"";

out.write("\n");
out.write("\n");
out.write("<script>var initialTime = (new Date()).valueOf();</script>\n");
out.write("\n");
out.write("\n");
out.write("<script language=\"JavaScript\">\n");
out.write("    var pagectx = new Object();\n");
out.write("    // i18n_begin by dev_b, 2004-07-12\n");
out.write("    var oPopup = window.createPopup();\n");
out.write("function show(obj)\n");
out.write("{   \n");
out.write("    \n");
out.write("    var display='<table><tr><td nowrap ");
out.print(fontStyle);
out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n");
out.write("    display+=obj.options[obj.selectedIndex].text;\n");
out.write("    display+='</td></tr></table>';\n");
out.write("    oPopup.document.body.innerHTML =display; \n");
out.write("    var popupBody = oPopup.document.body; \n");
out.write("    // The following popup object is used only to detect what height the\n");
out.write("    // displayed popup object should be using the scrollHeight property.\n");
out.write("    // This is important because the size of the popup object varies\n");
out.write("    // depending on the length of the definition text. This first\n");
out.write("    // popup object is not seen by the user.\n");
out.write("    oPopup.show(0, 0, 0, 25); \n");
out.write("    var realWidth= popupBody.scrollWidth;\n");
out.write("    // Hides the dimension detector popup object.\n");
out.write("    oPopup.hide(); \n");
out.write("    \n");
out.write("    var lefter2 = event.offsetY+0;\n");
out.write("    var topper2 = event.offsetX+0; \n");
out.write("    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n");
out.write("}\n");
out.write("//i18n_end\n");
out.write("</script>\n");
out.write("\n");
out.write("\n");
out.write("<script>var initialTime = (new Date()).valueOf();</script>\n");

        // Started here and stopped near the end of the body. Its difference is printed as the
        // server time and passed to AustinPerformance.
        AustinTimer aTimer = new AustinTimer();

    String my_region = null;
    // Splits a "language_country_variant" parameter on underscores, filling the parts in order.
    // For example, "en_US" gives Locale("en","US",""), "fr" gives Locale("fr","",""), and an empty
    // value gives an all-empty Locale.
    if((my_region = (fuzaoRequest.getParameter("locale"))) != null) {
        String my_language_value = "";
        String my_country_value = "";
        String my_variant_value = "";

        StringTokenizer st = new StringTokenizer(my_region, "_");

        if (st.hasMoreTokens())
        {
			my_language_value = st.nextToken();

			if (st.hasMoreTokens())
			{
				my_country_value = st.nextToken();

				if (st.hasMoreTokens())
					my_variant_value = st.nextToken(); 
			}
        }
	    ctx.getLocaleContext().setLocale(new Locale(my_language_value, my_country_value, my_variant_value));
    }

	// log user activity
	if ((1 & ((IUserData)ctx.getSecurityContext()).getLogFlag()) == 1)
	{
		
		// Runs only when bit 0 of the user's log flag is set. It writes one activity row with the
		// user, company, page and current time.
		int userId = ((IUserData)ctx.getSecurityContext()).getUserId();
		// Austin users are logged under the company currently selected in the context; other users
		// are logged under their own company.
		int companyId = ctx.isAustin() ? currentCompanyId : ((IUserData)ctx.getSecurityContext()).getCompanyId();
		
		Date currentTime = new Date();
		GenSecLogUseractivity logUserActivity = new GenSecLogUseractivity(userId, companyId,
							 		      cat_create.subMenu, currentTime);
		GenSecLogUseractivityTable.insert(ctx, logUserActivity);

	}

	// Ends at the matching "Page::Header::" end call, after the hidden page inputs are written.
	ctx.getLocalContext().setPage(cat_create.subMenu);
	ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(cat_create.subMenu));
	// if display_look is set then display specified look
	if(fuzaoRequest.getParameter("display_look") != null)
	{ 
		// Rebuilds the look before getLook() is used for the stylesheet, paragraphs and bottom row
		// further down.
		ctx.getGUIContext().buildLook(fuzaoRequest.getParameter("display_look")); 
	}

out.write("\n");
out.write("\n");
out.write("<html ");
// Adds dir="RTL" to the html tag when the session locale belongs to a bidirectional region.
if (LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale())) { out.write(" dir=\"RTL\" "); }
out.write(">\n");
out.write("<head>\n");
out.write("<title>");
out.print(Tools.displayTitle(ctx, cat_create.subMenu));
out.write("</title>\n");
out.write("<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n");
out.write("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
out.print(Const.CHARSET_VALUE);
out.write("\">\n");
out.write("\n");
out.print(UtilBean.getHeadFont());
out.write("\n");
out.write("<script src=\"/js/tools.js\"></script>\n");
out.write("\n");
out.write("\n");
out.write("<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n");
out.write("<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n");
out.write("<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n");
out.write("\n");
out.write("<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n");
out.write("<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n");
out.write("\n");
out.write("<script>\n");
out.write("function nyi() { alert('not yet implemented');}\n");
out.write("Menu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n");
out.write("//Menu.prototype.mouseHoverDisabled = true;\n");
out.write("Menu.prototype.showTimeout = 250;\n");
out.write("Menu.prototype.closeTimeout = 250;\n");
out.write("</script>\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.print(ctx.getGUIContext().getLook().getStyleSheet());
out.write("\n");
out.write("\n");
out.print(UtilBean.getAppFont(ctx));
out.write("\n");
out.write("\n");

		// Session length in seconds, taken from configuration, with 1800 as the fallback.
		int max_interval = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);
		
		// Warning window of one sixth of the session. With 1800, warn_interval is 300 seconds and
		// the prompt fires after 1500 seconds.
		int warn_interval = max_interval/6;
	
out.write("\n");
out.write("<script language=\"JavaScript\">\n");
out.write("\n");
out.write("\n");
out.write("    setLastPostTime();\n");
out.write("    function resetTrigoSessionIE4()\n");
out.write("    {\n");
out.write("        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n");
out.write("        if (timeSinceLastPost >= ");
// The idle threshold in milliseconds: (1800 - 300) * 1000 = 1500000 with the default.
out.print((max_interval - warn_interval) * 1000);
out.write(")\n");
out.write("        {\n");
out.write("            if (window.confirm(\"");
// The minutes passed to the message are warn_interval / 60, for example 300 / 60 = 5. Integer
// division truncates intervals shorter than a minute to 0.
out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] {(warn_interval/60)+""}));
out.write("\"))\n");
out.write("            {\n");
out.write("                var f = document.reset_session_form;\n");
out.write("                f.submit();\n");
out.write("                window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print((max_interval - warn_interval) * 1000);
out.write(");\n");
out.write("            }\n");
out.write("        }\n");
out.write("        else\n");
out.write("        {\n");
out.write("            window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print((max_interval - warn_interval) * 1000);
// Emits "1500000-timeSinceLastPost", so the script checks again exactly when the remaining idle
// time runs out.
out.write("-timeSinceLastPost);\n");
out.write("        }\n");
out.write("    }\n");
out.write("\n");
out.write("    function resetTrigoSessionPopup(a) {\n");
out.write("        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n");
out.write("        if (timeSinceLastPost >= ");
out.print((max_interval - warn_interval) * 1000);
out.write(")\n");
out.write("        {\n");
out.write("            h = 100;\n");
out.write("            w = 100;\n");
out.write("            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n");
out.write("            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n");
out.write("            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n");
out.write("                \n");
out.write("            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n");
out.write("            reset_session_window.document.writeln('<html><body>');\n");
out.write("            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n");
out.write("            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n");
out.write("            reset_session_window.document.writeln('    if (window.confirm(\"");
out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] {(warn_interval/60)+""}));
out.write("\"))');\n");
out.write("            reset_session_window.document.writeln('    {');\n");
out.write("            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n");
// The popup confirms, submits its own form and then re-arms the check in the opening window
// through opener.setTimeout.
out.write("            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print((max_interval - warn_interval) * 1000);
out.write(");');\n");
out.write("            reset_session_window.document.writeln('    }');\n");
out.write("            reset_session_window.document.writeln('<\\/script>');\n");
out.write("            reset_session_window.document.writeln('</body></html>');\n");
out.write("            reset_session_window.close();\n");
out.write("        }\n");
out.write("        else\n");
out.write("        {\n");
out.write("            window.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print((max_interval - warn_interval) * 1000);
out.write("-timeSinceLastPost);\n");
out.write("        }\n");
out.write("    }\n");
out.write("\n");
// IE4 browsers get a hidden iframe that is the target of the reset form. Other browsers use the
// popup variant instead.
out.write("    if (IE4)\n");
out.write("    {\n");
out.write("        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n");
out.write("        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n");
out.write("        document.writeln(\" action='/blank.jsp'></form>\");\n");
out.write("        window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print((max_interval - warn_interval) * 1000);
out.write(");\n");
out.write("    }\n");
out.write("    else\n");
out.write("    {\n");
out.write("        window.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print((max_interval - warn_interval) * 1000);
out.write(");\n");
out.write("    }\n");
out.write("</script>\n");
out.write("\n");
out.write("<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n");
out.write("\n");
out.print(UtilBean.getToolbarPos(ctx));
out.write("\n");
out.write("\n");
out.write("<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n");
out.write("\n");
out.write("<style type=\"text/css\">\n");
out.write(".coolButton\t{width: 20; height: 20; margin: 1px;}\n");
out.write("</style>\n");
out.write("\n");
out.write("</head>\n");
out.write("\n");
out.write("<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

		// Builds the breadcrumb as a single-row table. It starts with the current page name, and
		// each loop pass prepends one ancestor link and a separator.
		StringBuffer path_of_active_page = new StringBuffer();
		StringBuffer path_info = new StringBuffer();
		TopMenu2 currentMenu = ctx.getMenu(cat_create.subMenu);

		IColorScheme colorScheme = ctx.getGUIContext().getColorScheme(currentMenu.getColorSchemeName());
		path_of_active_page.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
	    
		path_info.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
		// name of the current page, the path to it is prepended below
		path_info.append("<b><font color='");
		path_info.append("#111111");
		path_info.append("'>");
		path_info.append(currentMenu.getMainPageName(ctx));
		path_info.append("</font></b></td>");
		
		TopMenu2 tmpMenu;

							// current top menu parent, if this is null then this already is the main menu
		while (currentMenu.getParentMenu() != null) {
			// Walks toward the root. For page C under B under top menu A, the result reads A > B >
			// C.
			tmpMenu = currentMenu.getParentMenu();		// this is the next parent
			// The top-level menu is labelled by its name; intermediate menus are labelled by their
			// main page name.
			String keyName = (tmpMenu.getParentMenu() == null) ? tmpMenu.getName() : tmpMenu.getMainPageName(ctx);

    		// Saves what has been built so far, so that the new ancestor cell can be placed in
    		// front of it.
    		String temp = path_info.toString();
    		path_info = new StringBuffer();

			// display breadcrumbs part
			path_info.append("<td valign='middle' nowrap style='font-size:7pt'>");
			path_info.append("<a target=rightframe href='");
			path_info.append(ctx.getPageURL(tmpMenu.getMainPageId()));
			path_info.append("'><b><font color='");
			path_info.append("#111111");
			path_info.append("'>");
			path_info.append(keyName);
			path_info.append("</font></b></a></td>");

			path_info.append("<td valign='middle'>");
			path_info.append(colorScheme.getSeparatorImgTag(ctx));
			path_info.append("</td>");

			path_info.append(temp);


			currentMenu = tmpMenu;		// switch
		}

		path_of_active_page.append(path_info);

		path_of_active_page.append("</tr></table>");
		

out.write("\n");
out.write("\n");
out.write("<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n");
out.write("\n");
out.write("<script language='JavaScript'>\n");
out.write("\n");
out.write("var page_bookmark_mylinks_extra = '';\n");
out.write("var page_bookmark_mylinks_title = '';\n");
out.write("var page_bookmark_mylinks_submenu_id = '';\n");

	// For pages with the add flag, sends a link to this page to the left frame's
	// LastVisitedModule, when that frame chain exists.
	if (ctx.getPageAddFlag(cat_create.subMenu)) 
	{
		String temp = "<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(cat_create.subMenu) + "\">" +
              			//mouseover layout
              			"<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" +
              			ctx.getPageTitle(cat_create.subMenu) +
              			"</td></a>";
out.write("\n");
out.write("   page_bookmark_mylinks_submenu_id = '");
out.print(ctx.getPageId(cat_create.subMenu));
out.write("';\n");
out.write("   var trigoframe = top.frames[0];\n");
out.write("    if (trigoframe != null)\n");
out.write("    {\n");
out.write("        var contentframe = trigoframe.frames[0];\n");
out.write("        if (contentframe != null)\n");
out.write("        {\n");
out.write("           var leftfrm = contentframe.frames[0];\n");
out.write("           if (leftfrm != null\n");
out.write("               && leftfrm.LastVisitedModule != null\n");
out.write("               && leftfrm.LastVisitedModule.instance != null)\n");
out.write("           {\n");
out.write("               leftfrm.LastVisitedModule.instance.addLink('");
out.print( cat_create.subMenu );
out.write("', '");
// The link markup is escaped for JavaScript because it sits inside a single-quoted script string.
out.print( StringUtils.escapeForJS(temp) );
out.write("');\n");
out.write("           }\n");
out.write("        }\n");
out.write("    }\n");
}

out.write("\n");
out.write("\n");
out.write("if (window.parent)\n");
out.write("{\n");
out.write("    if (window.parent.document.getElementById(\"path_of_active_page\"))\n");
out.write("    {\n");
out.write("        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
// Replaces the parent document's path_of_active_page element with the breadcrumb built above. The
// markup uses single-quoted attributes inside this double-quoted string.
out.print( path_of_active_page.toString() );
out.write("\";\n");
out.write("    }\n");
out.write("}\n");
out.write("\n");
out.write("</script>\n");
out.write("\n");
out.println("<input type=hidden name=pageId value='" + cat_create.subMenu + "'>");
out.println("<input type=hidden name=pageStr value='" + ctx.getPageId(cat_create.subMenu) + "'>");
	ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(cat_create.subMenu));

	ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(cat_create.subMenu));

	// The warning replaces the whole create form. Resetting the flag here keeps the denial from
	// carrying over to the next page in this session.
	if (!ctx.isValid()) 
	{
		out.println(ctx.getGUIContext().getLook().startParagraph(cat_create.subMenu,"Warning", -1));
		out.println("You do not have privilege to access this page.<br>");
		out.println(ctx.getGUIContext().getLook().endParagraph());
		ctx.setValid(true);
	} 
	else 
	{

out.write("\n");
out.write("\n");
out.write("<script>\n");
out.write("function smartrenderer()\n");
out.write("{\n");
out.write("  this.SYNC_FAIL_JS = \"");
out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()) );
out.write("\";\n");
out.write("  this.ITEM_MODIFIED_JS = \"");
out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()) );
out.write("\";\n");
out.write("  return this;\n");
out.write("}\n");
out.write("\n");
out.write("var  SMARTRENDERER = smartrenderer();\n");
out.write("</script>\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("<script language=\"JavaScript\">\n");
// checkText returns an empty string when the name field passes. Any other string is shown as the
// form error and blocks the submit.
out.write("function check_create_cat_form()\n");
out.write("{\n");
out.write("    var f = document.create_cat_form;\n");
out.write("     var s = checkText(f.ctg_name, '");
out.print(ctx.getMessage(ResourceList.CATALOG_INFO_CATALOG_NAME).toString());
out.write("');\n");
out.write("    if (s == \"\")\n");
out.write("    {\n");
out.write("        return true;\n");
out.write("    }\n");
out.write("    else\n");
out.write("    {\n");
out.write("        showFormError(s);\n");
out.write("        return false;\n");
out.write("    }\n");
out.write("}\n");
out.write("</script>\n");
out.write("\n");

	// Beans obtained from SessionBeanBasket under fixed names. The select beans below read and
	// fill them, and the creation step uses their values.
	BooleanBean b_inherit = (BooleanBean)SessionBeanBasket.getBooleanBean(ctx,"InheritanceOptionBean");
	SpecBean catspec = (SpecBean)SessionBeanBasket.getPkSpec(ctx, "catspec");
	CatalogBean ctg = (CatalogBean)SessionBeanBasket.getCtg(ctx);
	StringBean ctgname = (StringBean)SessionBeanBasket.getStringBean(ctx,"Catalog Name");
	CategoryTreeBean catTree = (CategoryTreeBean)SessionBeanBasket.getCatTree(ctx);
	ObjectGroupBean obg = (ObjectGroupBean)SessionBeanBasket.getObgBean(ctx);
	ObjectTypeBean obt = (ObjectTypeBean)SessionBeanBasket.getObtBean(ctx);
	GenSecObtObjectType obtypObj = ObjectTypeInfo.getObjectType(ObjectTypeInfo.Catalog);
	SpecAttributeBean displayAttributeBean = (SpecAttributeBean)SessionBeanBasket.getSpecDisplayAttribute(ctx,"catdisplay");
	
	
	// Sets the object type to Catalog. The object type bean is handed to SelectObjectGroup
	// together with obg.
	obt.setBean(obtypObj);	
	b_inherit.setType(ctx.getMessage(ResourceList.CATALOG_INFO_INHERITANCE_AVAIL).toString());
	BackLink backLink = new BackLink(fuzaoRequest);
	
	SelectSpec sel_spec = new SelectSpec(ctx, catspec, "");
	SelectSingleValueAttribute sel_display = new SelectSingleValueAttribute(ctx, displayAttributeBean, catspec, true);
	SelectYesNo sel_inherit = new SelectYesNo(ctx, b_inherit, "Inheritance");
	SelectTextFieldBean sel_name =  new SelectStringBean(ctx, ctgname, "[]{}:\\\\/\"'#@<>,*|",
						ctx.getMessage(ResourceList.CATALOG_INFO_CATALOG_NAME).toString());
	Object categorySecObject = ((ISecurityAccessHandler)ctx.getSecurityContext()).getSelectBeanSecurityObject(ObjectActionInfo.Hierarchy__view_hierarchy_nodes);
	SelectCategoryTree sel_categoryTree = new SelectCategoryTree(ctx, catTree,  categorySecObject);
	sel_categoryTree.setShowSkip(false);
	SelectObjectGroup sel_obg = new SelectObjectGroup(ctx, obg, obt);	
    sel_name.setButtonText(ctx.getMap(ResourceList.CATALOG_MAP_CREATE_CATALOG));
    
	// The order sets the step indexes. Index 2 is sel_inherit, which hideBean refers to below.
	ISelectBean [] beanList	= { 
			sel_spec, 
			sel_display,
			sel_inherit,
			sel_obg,         

			sel_name,
			sel_categoryTree, 
			};


	SelectBeanManager main = new SelectBeanManager(ctx, fuzaoRequest, cat_create.subMenu,
				 ctx.getMessage(ResourceList.CATALOG_INFO_CREATE_CATALOG).toString(),"", false, beanList);

	
	// The spec chosen in the spec step. It can be null until one is picked, hence the null check.
	ISpec spec = catspec.getBean();
	boolean hasSharedKey = false;
	if (spec != null)
	{
	    INode key_node = spec.getPrimaryKeyNode();
	    // Key inheritance is offered only when the primary key node of the chosen spec is shared.
	    if (key_node != null && key_node.isSharedNode())
	    hasSharedKey = true;
	}
	
	
	if (hasSharedKey == false) 
	{
		main.hideBean(2);  //index of key inheritance select
	}


    // One past the last bean: 7 for six beans. The create step runs when the manager reports this
    // sequence.
    int seq = beanList.length+1;

// Renders the current step of the bean sequence, including the create-catalog button text set on
// sel_name.
out.write(main.render(cat_create.subMenu, ctx.getMessage(ResourceList.CATALOG_INFO_CREATE_CATALOG).toString(),""));

if (main.isCurrentSequence(seq)) 
{

	boolean modtree = false;
	String new_name = sel_name.getElementValue();

	// Pack all the data together as a single transaction

	ctx.getDBContext().useTransaction(true);

	try {
		// Rejects a name already used by a catalog or lookup table; the error text below covers
		// both cases.
		if (ctx.getCatalogMgr().doesCatalogDuplicateNameExist(new_name, 
															  CatalogTypeEnum.CATALOG_ENUM) == false)
		{
			ICatalog ctgObj = ctx.getCatalogMgr().newCatalog();

			ctgObj.setSpec(spec);
			((IContainer)ctgObj).setDisplayAttribute(displayAttributeBean.getAttribute());
			ctgObj.setName(new_name);
			ctgObj.setObjectGroupId(obg.getBean().getId());
				
			if (hasSharedKey == true) 
			{
				// inherit along the shared primary key only if inheritance was chosen
				boolean booleanFlag = ("" + Boolean.TRUE.booleanValue() + "").equals(b_inherit.getName());
				if (booleanFlag)
					ctgObj.setInheritanceKeyNodeId(spec.getPrimaryKeyAttribute());
			}

			ICategoryTree catTreeObj = catTree.getBean();
			// An id of -1 means no existing tree was chosen. A new tree is then created with the
			// catalog's name and object group.
			if (((IUnique)catTreeObj).getId() == -1)
			{
				catTreeObj = ctx.getCatalogMgr().newCategoryTree();
				catTreeObj.setName(new_name);
				catTreeObj.setObjectGroupId(obg.getBean().getId());
				
				// Turns on the tree's inheritance option only when the catalog already has an
				// inheritance key set above.
				if(ctgObj.hasInheritanceDefined())
				{
					catTreeObj.setInheritanceOption(true);
				}
					
				// The tree is saved before the catalog so that the catalog can reference a stored
				// tree.
				catTreeObj.toDB(0, new ArrayList<>(), SaveEventTypeEnum.OTHER_ENUM);
				modtree = true;
			}
			ctgObj.setPrimaryCategoryTree(catTreeObj);
			ctgObj.toDB(0);
	
			ctg.setBean(ctgObj);
			// Commits only after both saves succeed. Any exception thrown before this point rolls
			// back both.
			ctx.getDBContext().commit();
			
			// Stores the newly created tree in the session bean so that later steps see it instead
			// of the -1 placeholder.
			if (modtree)
			{
				if (null != catTreeObj)
					catTree.setBean(catTreeObj);
			
			}
			out.println(UtilBean.showResultWithLink(ctx, ResourceList.CATALOG_INFO_CATALOG_ADDED_SUCCESS_MSG1, 
				 											ResourceList.PAGE_OBJ_CTG_CONSOLE, 
				 											ResourceList.GENERAL_INFO_CONSOLE_FOR_DETAILS1));
		
			String strMsg = ctx.getMessage(ResourceList.CATALOG_INFO_CATALOG_ADDED_SUCCESS, new Object[] {new_name}).toString();
				// Queued after the commit, so the added-catalog message is sent only for a catalog
				// that was stored.
				Enqueue.enQueueCatalogAdded(ctx, strMsg, new_name);
		
		}
		else
		{
			out.println(UtilBean.showError(ctx, ctx.getMessage(ResourceList.CATALOG_INFO_SELECT_DIFF_NAME_CURRENT_IN_USE_BY_CATALOG_OR_LOOKUP_TABLE).toString()));
		}
	}
	catch (Exception e)
	{
		// Undoes both saves of the attempt and shows the creation error along with the exception.
		ctx.getDBContext().rollback();
		out.println(UtilBean.showError(ctx, ctx.getMessage(ResourceList.CATALOG_INFO_PROBLEM_CREATING_NEW_CATALOG).toString(), e));
	}
	finally {
		// Runs after success, duplicate or failure alike, releasing the transaction's database
		// resources.
		ctx.getDBContext().cleanUp();
	}

}

out.write("\n");
out.write("<p>\n");
out.print(backLink.displayBackTable(ctx));
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("<!-- start footer -->\n");
out.write("\n");
	}

// Closes the body timing that began before the permission check output.
ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(cat_create.subMenu));

out.write("\n");
out.write("\n");
out.write("<script>\n");
out.write("if (null != initialTime)\n");
out.write("{\n");
// Client time is measured from initialTime, set in a script near the top of the page, to this
// point.
out.write("  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n");
out.write("}\n");

try
{
        aTimer.stop();
        // Appends the server time from aTimer to the same script variable. Any failure here is
        // only printed, so the page still finishes.
        out.println("sPerformance += \"[Server (ms): " + aTimer.getDiff() + "]\";");
	AustinPerformance.update(cat_create.subMenu, aTimer.getDiff());
}
catch (Throwable e)
{
        e.printStackTrace();
}

out.write("\n");
out.write("// alert(sPerformance);\n");
out.write("</script>\n");
out.write("\n");
out.println(ctx.getGUIContext().getLook().displayBottomRow(cat_create.subMenu));
out.write("       \n");
out.write("\n");
out.write("</body>\n");
out.write("</html>\n");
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
	}// end of try
	catch (Throwable ex) {

	   // By default the error output is a script that sends the top window to the static error
	   // page.
	   String errMsg =
		"<script language=\"JavaScript\">\n" + 
		"top.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
		"</script>\n"; 

	   try {
		// AustinException instances are not logged here; every other throwable is logged as an
		// error.
		if(ex instanceof AustinException)
		{
			;
		}
		else
		{
			Logger.getLogger("jsp.footer").error("Not an AustinException", ex);
		}
		// Austin users see the stack trace in place of the redirect when exception_visible is
		// "true".
		if ("true".equals(Configuration.getValue("exception_visible", "")) && ctx.isAustin())
		{
			CharArrayWriter wErr = new CharArrayWriter(1000);
			PrintWriter of = new PrintWriter(wErr);
			ex.printStackTrace(of);

			errMsg = UtilBean.showError(ctx, wErr.toString());
			of.close();
		}
	   } catch (Throwable th) {} finally {
		   // Written in finally, so the redirect or the trace is printed even if building the
		   // trace fails.
		   out.println(errMsg);
	   }
        }
	finally
	{
		/////////////////////////////////////////////////////
		//make sure to always clean up
		/////////////////////////////////////////////////////
		try 
		{
			// Cleans up the page's own work, then ends the page timing and dumps the performance
			// log in a fresh transaction that is committed on its own.
			ctx.getDBContext().cleanUp();
			ctx.getPerfLog().end("Page::" + ctx.getPageURL(cat_create.subMenu));
			ctx.getDBContext().useTransaction();
			ctx.getPerfLog().dump();
			ctx.getDBContext().commit();
		}
		catch (Throwable t)
		{
			// A failure while dumping rolls back only that performance transaction; the final
			// cleanUp still runs.
			ctx.getDBContext().rollback();
			(t).printStackTrace();
			Logger.getLogger("jsp.footer").error("Performance: rollback", t );
		}
		finally
		{
			// CLEAN UP Resources
			ctx.getDBContext().cleanUp();	
		}
		
		// Pairs with registerJSP at the start of the inner try.
		FuzaoThread.unregisterThread();
	}
	
	
	// ---------------------------------------------------------------------------------- 
	// For forwarding URL with query string in the context to caller
	// ---------------------------------------------------------------------------------- 
	if( null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet() ) {
		StringBuffer temp = new StringBuffer("");
		// Builds a query string from the stored forward parameters. The first entry gets "?" and
		// the rest "&", so {a=1, b=2} gives "?a=1&b=2" in HashMap iteration order.
		HashMap queryMap = (HashMap)ctx.getGUIContext().getJSPForwardParams();
		if( null != queryMap && queryMap.size() > 0 ) {
	
			int i=0;
			for( Iterator iter = queryMap.entrySet().iterator(); iter.hasNext(); i++ ) {
				HashMap.Entry entry = (HashMap.Entry)iter.next();
				String key = (String)entry.getKey();
				String value = (String)entry.getValue();
				if( i == 0 ) {
					temp.append("?"+key+"="+value+"");
				} else {
					temp.append("&"+key+"="+value+"");
				}
			} 
	
		}
	
		StringBuffer urlBuf = new StringBuffer("");
	
		urlBuf.append((String)ctx.getGUIContext().getJSPForwardURL());
		// Re-reads the UTF-8 bytes of the query string as ISO8859-1, turning each UTF-8 byte into
		// one character. A two-byte character therefore becomes two characters.
		urlBuf.append((new String(temp.toString().getBytes("UTF-8"),"ISO8859-1"))); 
	
		// Clears the stored URL so the forward happens once and is not repeated on the next
		// request.
		ctx.getGUIContext().setJSPForwardURL(null);
		// Drops the buffered page output so that only the forwarded target writes the response.
		out.clear();
		pageContext.forward(urlBuf.toString());
		return;
	}

out.write("\n");
out.write("\n");
out.write("\n");
	} catch (Throwable t) {
		// Discards partial page output before the container's error handling writes its own
		// response.
		if (out != null && out.getBufferSize() != 0)
			out.clearBuffer();
		if (pageContext != null) pageContext.handlePageException(t);
	} finally {
		// Runs on every path, including the early login forward, returning the PageContext to the
		// factory.
		if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
	}
    }
}
