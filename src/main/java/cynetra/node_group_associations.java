/*
 * Serves a page that lists the attribute groups linked to one spec node, given by the spec_id and
 * node_id request parameters, and lets the user link or unlink a group by ticking its checkbox,
 * which resubmits the page with doit set to add or del. Each request takes the session-scoped
 * context bean stored as ctx. It forwards to the login page when the security context is invalid,
 * then checks view access before writing the header, breadcrumb path and session-timeout scripts.
 * The body applies any add or delete in its own transaction and renders a paged, sortable
 * TableBean fed by the nested data source, whose rows come from processRecord. A closing finally
 * block cleans up the database context and saves the performance log, and a forward URL set on the
 * GUI context during the request is followed last.
 */
package cynetra;

import com.ibm.ccd.element.common.AttrGroup;
import com.ibm.ccd.element.common.SpecNodeId;
import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;

import common.appsvr.current.context.FuzaoRequest;
import common.context.AustinContext;
import common.db.IQuery;
import common.db.IRecordProcessor;
import common.db.IRowDataSource;
import common.db.QueryDataSource;
import common.db.QueryExec;
import common.db.RsProcessor;
import common.error.AustinException;
import common.gendb.GenSecLogUseractivity;
import common.gendb.GenSecLogUseractivityTable;
import common.jspTools.TableBean;
import common.jspTools.UtilBean;
import common.locale.ResourceList;
import common.logger.Logger;
import common.menu.Tools;
import common.menu.TopMenu2;
import common.menu.interfaces.IColorScheme;
import common.security.ObjectActionInfo;
import common.selectBeans.BackLink;
import common.util.ButtonList;
import common.util.Configuration;
import common.util.Const;
import common.util.FuzaoThread;
import common.util.LocaleUtils;
import common.util.StringUtils;
import common.web.webactions.gen.EditAttributeGroupWA;

import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

/**
 * Servlet class for the page; _jspService does all the work per request and keeps no per-request
 * state in fields, so one instance can serve concurrent requests.
 */
public class node_group_associations
    extends    com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase
{
/**
 * Page id used for every page-specific lookup below: URL, title, page id string, access check,
 * activity log entry, menu, performance timer names and the TableBean. Changing it changes which
 * rights and menu entries apply to this page.
 */
static int subMenu = ResourceList.PAGE_OBJ_NODE_GROUP_ASSOCIATIONS;
  public node_group_associations( ) {
  }

  /**
   * Static flag for the double-checked one-time call to _jspx_init, whose body is empty here.
   */
  private static boolean _jspx_inited = false;

  public final void _jspx_init() throws org.apache.jasper.runtime.JspException {
  }

  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {

    JspFactory _jspxFactory = null;
    javax.servlet.jsp.PageContext pageContext = null;
    HttpSession session = null;
    ServletContext application = null;
    ServletConfig config = null;
    JspWriter out = null;
    Object page = this;


    try {
      // The flag is tested once without the lock and again inside it, so two first requests that
      // race past the outer test still run _jspx_init only once.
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
      // The arguments are: no error page URL, a session is needed, an 8192-byte buffer, and
      // autoflush on. The later out.clear() calls before a forward only succeed while nothing has
      // been flushed, so the output written before a forward must stay within this buffer.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"", true, 8192, true);
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();

out.write("<!-- \n-- Acme Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Acme Ltd. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Acme Ltd.\n--> \n\n");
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
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n\n");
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

// Three headers tell the browser and proxies not to cache, so re-displaying the page after an add
// or delete fetches fresh checkbox states instead of a stale copy.
response.setHeader("Pragma", "no-cache");
response.setHeader("Expires", "-1");
response.setHeader("Cache-Control", "no-cache");

out.write("\n\n");
out.write("\n\n");

// Replaces the ISO-8859-1 content type set above with the configured charset, which also goes into
// the meta tag in the head. The two must agree for non-Latin group names to display correctly.
response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);

out.write("\n");
common.context.AustinContext _jspx_bean_ctx = null;
  // Locking on the session means two parallel requests of the same user cannot both find ctx
  // missing and each store a different new bean. Without the lock, one request would keep working
  // on a context the session no longer holds.
  synchronized (session) {
    _jspx_bean_ctx = (common.context.AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
    if (_jspx_bean_ctx == null){
      try {
        _jspx_bean_ctx = (common.context.AustinContext) java.beans.Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
      } catch (ClassNotFoundException exc) {
        // The java.lang.InstantiationException thrown here is caught by the outermost catch and
        // handed to handlePageException.
        throw new InstantiationException(exc.getMessage());
      } catch (Exception exc) {
        throw new ServletException(" Cannot create bean of class common.context.AustinContext", exc);
      }
      // The new bean is stored in session scope under ctx, so other pages of the session share the
      // same security, GUI, locale and database context.
      pageContext.setAttribute("ctx", _jspx_bean_ctx, PageContext.SESSION_SCOPE);
    }
  }
out.write('\n');

FuzaoRequest fuzaoRequest = new FuzaoRequest(request);           

// A request that carries trigo_login makes the context initialize itself from this request before
// the validity check below. That lets such a request establish a session in one step.
String param_trigo_login = StringUtils.checkString(fuzaoRequest.getParameter("trigo_login"), null);

if (param_trigo_login != null)
{
    _jspx_bean_ctx.initializeContextFromRequest(fuzaoRequest);           
}

// Without a valid security context the page forwards to the login page. It records the URL to come
// back to only for the secure-invoker page or a trigo_login request; otherwise null is stored,
// which clears any earlier forward URL.
if (!_jspx_bean_ctx.getSecurityContext().isValid())                        
{
    String originatorURL = null;
    if (subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER                     
        || param_trigo_login != null)
    {
        // Rebuilds the full request address. For example, a URI ending in
        // node_group_associations.jsp with query string spec_id=3&node_id=7 becomes that path
        // followed by ?spec_id=3&node_id=7.
        StringBuffer buf = new StringBuffer();
        buf.append(fuzaoRequest.getRequestURI());
        buf.append('?');
        buf.append(fuzaoRequest.getQueryString());
        originatorURL  = buf.toString();
    }

    _jspx_bean_ctx.getGUIContext().setJSPForwardURL(originatorURL);      


out.write('\n');
 // Clearing the buffer drops the header text written so far, so only the login page reaches the
 // browser. The forward happens before the try below, so its performance and database cleanup in
 // the finally block do not run on this path.
 out.clear();
 pageContext.forward(Tools.getURL(_jspx_bean_ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + ""); return;
}

    try
{
    // Registers this thread for profiling under the page URL. The matching unregisterThread call
    // is in the finally block, so it runs on error paths too.
    FuzaoThread.registerJSP(_jspx_bean_ctx.getPageURL(subMenu));
    
    // Resetting first keeps entries from an earlier request of the same session out of this page's
    // log. The Page:: timer begun here is ended and dumped in the finally block.
    _jspx_bean_ctx.getPerfLog().reset();
    _jspx_bean_ctx.getPerfLog().begin("Page::" + _jspx_bean_ctx.getPageURL(subMenu));
    // Because && binds tighter than ||, the leading false || adds nothing. The flag is true only
    // when view access is missing and the page is none of the listed exempt pages.
    boolean noPrivilege = (false
                 || (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE)
                 && (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT)
                 && (!_jspx_bean_ctx.getSecurityContext().hasAccess(ObjectActionInfo.getObjectActionId(_jspx_bean_ctx.getPageId(subMenu) + "__view")))
                 && (subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY)
                 && (subMenu != ResourceList.PAGE_OBJ_RENDERER)
                 && (subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP)
                 && (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT)    
    );
 

    // help pages are never restricted
    if((noPrivilege ||
        (_jspx_bean_ctx.getPageAustinOnlyFlag(subMenu) && ! _jspx_bean_ctx.isAustin()
        ) ) && (_jspx_bean_ctx.getPageId(subMenu).indexOf("HELP_") != 0) )
    {
        // Only marks the context, not the session. The body below tests isValid(), shows a warning
        // instead of the table, and then sets it back to true so the next page of the session is
        // not affected.
        _jspx_bean_ctx.setValid(false); // no access, user has a valid session
    }
    _jspx_bean_ctx.getGUIContext().setCurrentSubMenu(subMenu);

    // Company id from the context; it is used for the activity log entry when the user satisfies
    // isAustin().
    int companyId = _jspx_bean_ctx.getCompanyId();



out.write("\n\n");
out.write("\n");
out.write("\n");
out.write("<!-- \n-- Acme Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Acme Ltd. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Acme Ltd.\n--> \n");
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
out.write("\n\n<!-- i18n_begin by devuser1, 2004-07-19 -->\n");
out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\t\n<!-- i18n_end by devuser1, 2004-07-19 -->\n\n");
out.write("\n");
out.write("\n");


// font-style for all text when GB18030 is enabled
    String fontStyle = "";    
    // When the GB18030_enabled setting is on, a fixed font-family style is put into the popup cell
    // of the show() script below. With the default off, the string stays empty and adds nothing.
    if (Configuration.getValue("GB18030_enabled", "off").equals("on"))
    {
        fontStyle = "style=\"font-family:\u5b8b\u4f53-18030\"";
    }

out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
// show() first displays the popup at zero width only to measure scrollWidth, hides it, then shows
// it again at the event offset with that width and a fixed height of 25.
out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n    // i18n_begin by devuser2, 2004-07-12\n    var oPopup = window.createPopup();\nfunction show(obj)\n{   \n    \n    var display='<table><tr><td nowrap ");
out.print(fontStyle);
out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n//i18n_end\n</script>\n\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");

// start new timer to calculate performance
AustinTimer timer = new AustinTimer();

// check for locale parameter
if(null != fuzaoRequest.getParameter("locale"))
{  
    String l = fuzaoRequest.getParameter("locale");
    
    // The locale parameter is split on underscores into at most three parts. For example, fr_CA_x
    // gives language fr, country CA and variant x; de gives language de with empty country and
    // variant. Any parts after the third are ignored.
    java.util.StringTokenizer tokens = new java.util.StringTokenizer(l, "_");
    String language = "";
    String country = "";
    String variant = "";
    
    if(tokens.hasMoreTokens()) 
    {
        language = tokens.nextToken();

        if(tokens.hasMoreTokens()) 
        {
            country = tokens.nextToken();

            if(tokens.hasMoreTokens()) 
            {
                variant = tokens.nextToken();
            }
        }
    }
    // Setting the locale on the shared context changes the language for this page and every later
    // page of the session, not just this request.
    _jspx_bean_ctx.getLocaleContext().setLocale(new Locale(language, country, variant));
}    

// logging of activity
int iLogFlag = _jspx_bean_ctx.getSecurityContext().getLogFlag();
// Only bit 0 of the log flag matters here. A flag of 3 gives 3 & 1 = 1 and logs the visit; a flag
// of 2 gives 0 and logs nothing.
if((iLogFlag & 0x0001) == 1)
{
    int iUserId = _jspx_bean_ctx.getSecurityContext().getUserId();
    // Users for whom isAustin() holds are logged against the company currently selected in the
    // context. All others are logged against the company of their own security context.
    int logCompanyId = _jspx_bean_ctx.isAustin() ? companyId : _jspx_bean_ctx.getSecurityContext().getCompanyId();
    
    GenSecLogUseractivity logEntry
     = new GenSecLogUseractivity(iUserId, logCompanyId, subMenu, new Date());
    // One activity row is written per page view, holding user, company, this page id and the
    // current time.
    GenSecLogUseractivityTable.insert(_jspx_bean_ctx, logEntry);
}

// Records this page as the current one in the local context; it comes after logging and before any
// output that depends on it.
_jspx_bean_ctx.getLocalContext().setPage(subMenu);

_jspx_bean_ctx.getPerfLog().begin("Page::Header::" + _jspx_bean_ctx.getPageURL(subMenu));


    // modify display look based on parameter if needed
if(null != fuzaoRequest.getParameter("display_look")) 
{         
  // A display_look parameter rebuilds the GUI look before the style sheet and paragraph helpers
  // below read it.
  _jspx_bean_ctx.getGUIContext().buildLook(fuzaoRequest.getParameter("display_look"));
}
         


out.write("\n\n<html ");
 // Right-to-left locales get dir=RTL on the html element, so the whole page, table included,
 // mirrors.
 if (LocaleUtils.isBidiRegion(_jspx_bean_ctx.getLocaleContext().getLocale())) out.write(" dir=\"RTL\" ");
out.write(">\n<head>\n<title>");
out.print(Tools.displayTitle(_jspx_bean_ctx, subMenu));
out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
out.print(Const.CHARSET_VALUE);
out.write("\">\n\n");
out.print(UtilBean.getHeadFont());
out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
out.write("\n\n");
out.print(_jspx_bean_ctx.getGUIContext().getLook().getStyleSheet());
out.write("\n\n");
out.print(UtilBean.getAppFont(_jspx_bean_ctx));
out.write("\n\n");




// Session timeout in seconds, 1800 when unset or not a number. The warning comes one sixth of it
// before expiry: with 1800, notify is 300, the scripts wait (1800 - 300) * 1000 = 1,500,000 ms,
// and the message names 300 / 60 = 5 minutes.
int iInactiveInterval = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);    // 30 min
// Integer division: a timeout of 1000 gives a notify time of 166 seconds, shown to the user as 166
// / 60 = 2 minutes.
int iNotifyInterval   = iInactiveInterval / 6;    

// Both script variants compare the time since the last post with the threshold. Past it, they ask
// the user and submit a form to /blank.jsp to keep the server session alive; otherwise they
// reschedule for the remaining time, threshold minus elapsed.
out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
out.print((iInactiveInterval - iNotifyInterval)*1000);
out.write(")\n        {\n            if (window.confirm(\"");
out.print(_jspx_bean_ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[]{"" + (iNotifyInterval/60)}));
out.write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print((iInactiveInterval - iNotifyInterval)*1000);
out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print((iInactiveInterval - iNotifyInterval)*1000);
out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
out.print((iInactiveInterval - iNotifyInterval)*1000);
out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");
out.print(_jspx_bean_ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[]{"" + (iNotifyInterval/60)}));
out.write("\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print((iInactiveInterval - iNotifyInterval)*1000);
out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print((iInactiveInterval - iNotifyInterval)*1000);
// IE4 browsers get a hidden iframe as the form target, so the keep-alive post does not replace
// this page. Other browsers use the popup-window variant.
out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print((iInactiveInterval - iNotifyInterval)*1000);
out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print((iInactiveInterval - iNotifyInterval)*1000);
out.write(");\n    }\n</script>\n");





out.write("\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");



out.print(UtilBean.getToolbarPos(_jspx_bean_ctx));

out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");






    // sb receives the finished breadcrumb table; tmpSb holds the path built so far.
    StringBuffer sb = new StringBuffer();
    StringBuffer tmpSb = new StringBuffer();

    // The menu object for this page is the starting point of the parent walk below, and its color
    // scheme supplies the separator images.
    TopMenu2 menu = _jspx_bean_ctx.getMenu(subMenu);
    IColorScheme colorScheme = _jspx_bean_ctx.getGUIContext().getColorScheme(menu.getColorSchemeName());

    sb.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");

    // lets add correct object name
    tmpSb.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
    tmpSb.append("<b><font color='#111111'>");
    tmpSb.append(menu.getMainPageName(_jspx_bean_ctx));
    tmpSb.append("</font></b></td>");
    
    String menuName;
    
    // lets go through menu stack, each parent is put in front of the path built so far
    while (menu.getParentMenu() != null)
    {
    	// Each pass moves one level up. The top-most menu, which has no parent, shows its plain
    	// name; every other level shows its main page name.
    	menu = menu.getParentMenu();

    	menuName = (null == menu.getParentMenu()) ? menu.getName() : menu.getMainPageName(_jspx_bean_ctx);
        
    	// The path built so far is kept in prevSb and appended after the new cells, so each parent
    	// ends up in front. With parents A above B above current page C, the result reads A,
    	// separator, B, separator, C.
    	StringBuffer prevSb = tmpSb;
    	tmpSb = new StringBuffer();
        
        tmpSb.append("<td valign='middle' nowrap style='font-size:7pt'>");

		    tmpSb.append("<a target=rightframe href='");
			// Every ancestor is a link to its main page, opened in the frame named rightframe. The
			// current page cell built before the loop is plain text.
			tmpSb.append(_jspx_bean_ctx.getPageURL(menu.getMainPageId()));
			tmpSb.append("'>");

			tmpSb.append("<b><font color='#111111'>");
			tmpSb.append(menuName);
			tmpSb.append("</font></b>");

			tmpSb.append("</a>");

        tmpSb.append("</td>");
            
        tmpSb.append("<td valign='middle'>");
		tmpSb.append(colorScheme.getSeparatorImgTag(_jspx_bean_ctx));
        tmpSb.append("</td>");
        
        tmpSb.append(prevSb);
    }

    sb.append(tmpSb);
    sb.append("</tr></table>");


out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");

// Pages with the add flag push a link to themselves into the left frame's recently visited list.
// The script looks through top.frames and does nothing if a frame or the LastVisitedModule
// instance is missing.
if (_jspx_bean_ctx.getPageAddFlag(subMenu))
{
    String strlink = "<a class=popupMenu target=rightframe href=\"" +
		             _jspx_bean_ctx.getPageURL(subMenu) + "\">" +
		             "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" +
		             _jspx_bean_ctx.getPageTitle(subMenu) +
		             "</td></a>";


out.write("\n   page_bookmark_mylinks_submenu_id = '");
out.print(_jspx_bean_ctx.getPageId(subMenu));
out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
out.print(subMenu);
out.write("', '");
// The link HTML contains quotes, so it is escaped for JavaScript before going into the
// single-quoted addLink argument.
out.print(StringUtils.escapeForJS(strlink));
out.write("');\n           }\n        }\n    }\n");

}

// The breadcrumb HTML is placed into the parent window's path_of_active_page element. It is
// inserted inside a double-quoted JavaScript string, and its own attributes use single quotes.
out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
out.print(sb.toString());
out.write("\";\n    }\n}\n\n</script>\n\n");


// Hidden fields give client scripts the numeric page id and its string id.
out.println("<input type=hidden name=pageId value='" + subMenu + "'>");
out.println("<input type=hidden name=pageStr value='" + _jspx_bean_ctx.getPageId(subMenu) + "'>");

_jspx_bean_ctx.getPerfLog().end("Page::Header::" + _jspx_bean_ctx.getPageURL(subMenu));

_jspx_bean_ctx.getPerfLog().begin("Page::Body::" + _jspx_bean_ctx.getPageURL(subMenu));

// Reached only when the access check above failed: the page shows a warning paragraph instead of
// the table and restores the valid flag.
if (!_jspx_bean_ctx.isValid())
{
    out.println(_jspx_bean_ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
    out.println("You do not have privilege to access this page.<br>");
    out.println(_jspx_bean_ctx.getGUIContext().getLook().endParagraph());

    // Reset valid status
    _jspx_bean_ctx.setValid(true);
}
else // okay
{

// Defines SMARTRENDERER with two localized messages escaped for JavaScript, for use by client
// scripts on this page.
out.write("\n\n<script>\nfunction smartrenderer()\n{\n  this.SYNC_FAIL_JS = \"");
out.print(StringUtils.escapeForJS(_jspx_bean_ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()));
out.write("\";\n  this.ITEM_MODIFIED_JS = \"");
out.print(StringUtils.escapeForJS(_jspx_bean_ctx.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()));
out.write("\";\n  return this;\n}\n\nvar  SMARTRENDERER = smartrenderer();\n</script>\n");
out.write("\n\n\n");

    // spec_id and node_id are required. A missing or non-numeric value throws
    // NumberFormatException, which the catch below turns into a script that sends the top window
    // to the static error page.
    int spec_id = Integer.parseInt(fuzaoRequest.getParameter("spec_id"));
    int node_id = Integer.parseInt(fuzaoRequest.getParameter("node_id"));
    String node_name = fuzaoRequest.getParameter("node_name");

    // doit is set by the submitForm script: add when the checkbox is now ticked, del when it is
    // cleared. The pager wrapper sets save, and save or any other value only re-renders the table.
    String doit = fuzaoRequest.getParameter("doit");
    if ((doit != null) && (doit.equals("del")))
    {
        // ag_id comes from the hidden field filled by submitForm and must be numeric, or the error
        // path below is taken.
        int ag_id = Integer.parseInt(fuzaoRequest.getParameter("ag_id"));
        // The unlink runs in its own transaction. On AustinException it is rolled back and a
        // failure message is shown, and the table below still renders with the unchanged state.
        _jspx_bean_ctx.getDBContext().useTransaction();
        try
        {
            AttrGroup.remove(_jspx_bean_ctx, ag_id, new SpecNodeId(spec_id, node_id), true);
            _jspx_bean_ctx.getDBContext().commit();
    
            out.println(UtilBean.showResult(_jspx_bean_ctx, _jspx_bean_ctx.getMessage(ResourceList.SPEC_INFO_REMOVED_FROM_ATTR_COLLECTION).toString()));
        }
        catch (AustinException ae)
        {
            _jspx_bean_ctx.getDBContext().rollback();
            out.println(UtilBean.showResult(_jspx_bean_ctx, _jspx_bean_ctx.getMessage(ResourceList.SPEC_ERROR_FAILED_TO_REMOVE_FROM_ATTR_COLLECTION).toString()));
        }
    }
    else if ((doit != null) && (doit.equals("add")))
    {
        int ag_id = Integer.parseInt(fuzaoRequest.getParameter("ag_id"));
        // Mirrors the delete branch: link the group to the node, commit, and show a success
        // message; on AustinException, roll back and show the add-failure message.
        _jspx_bean_ctx.getDBContext().useTransaction();
        try
        {
            AttrGroup.add(_jspx_bean_ctx, ag_id, new SpecNodeId(spec_id, node_id), true);
            _jspx_bean_ctx.getDBContext().commit();

            out.println(UtilBean.showResult(_jspx_bean_ctx, _jspx_bean_ctx.getMessage(ResourceList.SPEC_INFO_ADDED_TO_ATTR_COLLECTION).toString()));
        }
        catch (AustinException ae)
        {
            _jspx_bean_ctx.getDBContext().rollback();
            out.println(UtilBean.showResult(_jspx_bean_ctx, _jspx_bean_ctx.getMessage(ResourceList.SPEC_ERROR_FAILED_TO_ADD_TO_ATTR_COLLECTION).toString()));
        }
    }


    // The node name from the request is HTML-escaped before going into the table title. A missing
    // name passes null as the message argument.
    String taTitle2 = _jspx_bean_ctx.getMessage(ResourceList.SPEC_INFO_ATTR_COLLECTION_ASSOCIATION_FOR,
                          new Object[]{node_name == null ? null : StringUtils.escapeForHTML(node_name)}).toString();


    // Two column headers in display order: the associated checkbox and the group name. They match
    // the two cells returned by processRecord and the two sort expressions.
    String tableTitles[] = new String[] {_jspx_bean_ctx.getMessage(ResourceList.SPEC_INFO_ASSOCIATED).toString(), _jspx_bean_ctx.getMessage(ResourceList.GENERAL_INFO_NAME).toString()};


    TableBean table = new TableBean(fuzaoRequest, _jspx_bean_ctx, subMenu, taTitle2, 2, tableTitles, null, "");
    String sItemsPerPage = "20";
    int iItemsPerPage =  Integer.parseInt(sItemsPerPage);
    boolean sortCol[] = {true, true};
   // Both columns can be sorted; the flags line up with the column numbers passed to
   // getSortExpression.
   table.setSortColumns(sortCol);

    // -1 means no sort was requested, so the name column, number 1, becomes the default sort.
    if(table.getSortColumn() == -1)
    {
        table.setSortColumn(1);
    }

    // A fresh data source per request, limited to this spec and node. The table queries it with 20
    // rows per page.
    table.setDataSource(AttributeGroupDataSource.newInstance(_jspx_bean_ctx, spec_id, node_id));
    table.setPageSize(iItemsPerPage);
    table.setMsgIfEmpty(_jspx_bean_ctx.getMessage(ResourceList.SPEC_INFO_NO_ATTR_COLLECTIONS).toString());




out.write("\n<form method='post' name='reload_table_form'>\n");



    // The hidden fields of reload_table_form: doit and ag_id start empty for submitForm to fill;
    // spec, node and name keep the page's identity; and the table's sort, paging and search state
    // is carried so the same view returns after an add or delete.
    String reload_form = "<input type=hidden name=doit value=''>" ;
    reload_form = reload_form + "<input type=hidden name=ag_id value=''>" ;
    reload_form = reload_form + "<input type=hidden name=spec_id value='" + spec_id + "'>";
    reload_form = reload_form + "<input type=hidden name=node_id value='" + node_id + "'>";
    reload_form = reload_form + "<input type=hidden name=node_name value='" +
                             (node_name == null ? null : StringUtils.escapeForHTML(node_name)) + "'>";
    reload_form = reload_form + "<input type=hidden name='reload' value='true'>" +
    "<input type=hidden name='table_sort_order' value='" + table.getSortOrder() + "'>" +
    "<input type=hidden name='table_sort_column' value='" + table.getSortColumn() + "'>" +
    "<input type=hidden name='ds_table_start_at_row' value='" + table.getDsStartAtRow() + "'>" +
    "<input type=hidden name='table_start_at_row' value='0'>\n" +

    "<input type=hidden name='table_do_search' value='" + table.doSearch() + "'>\n" +
    "<input type=hidden name='table_search_column' value='" + table.getSearchColumn() + "'>\n" +
    "<input type=hidden name='table_negate_search_function' value='" + table.isNegateSearchFunction() + "'>\n" +
    "<input type=hidden name='table_search_function' value='" + table.getSearchFunction() + "'>\n" +
    "<input type=hidden name='table_search_string' value='" +
                             StringUtils.escapeForHTML(table.getSearchString()) + "'>\n" +
    "<input type=hidden name='table_hide_search' value='" + table.isHideSearch() + "'>\n";

    // Renders the table, which pulls its rows through the data source and therefore calls
    // processRecord once per shown group.
    out.println(table.displayTable());



    /* Back Link */
    BackLink backLink = new BackLink(fuzaoRequest);
    // Registers this page, its title and the reload fields as a back link, so a page reached from
    // here can return to the same node and table view. backLink2 is passed to the edit-group form
    // below.
    BackLink backLink2 = backLink.addNewLink(
                                     Tools.getURL(_jspx_bean_ctx, subMenu),
                                     taTitle2,
                                     reload_form);


out.write('\n');
// The reload fields and the back-link fields are written inside reload_table_form, so every submit
// of that form carries both.
out.print( reload_form );
out.write('\n');
out.print( backLink.getIntoForm() );
out.write("\n</form>\n\n\n");

ButtonList buttonList = new ButtonList();
buttonList.addButton(_jspx_bean_ctx, backLink);
// The button bar holds only the back link, wrapped in the look's scroller.
out.println(_jspx_bean_ctx.getGUIContext().getLook().getScroller(subMenu, buttonList));
out.println(buttonList.toString());



// submitForm reads the checkbox after the click. Ticking it requests add and clearing it requests
// del, for the group whose id is put in ag_id.
out.write("\n\n<script>\n    function submitForm(id, chk_name)\n    {\n        var f = document.reload_table_form;\n\n        if (chk_name.checked)\n        {\n            f.doit.value='add';\n        }\n        else\n        {\n            f.doit.value='del';\n        }\n\n        f.ag_id.value=id;\n        f.submit();\n    }\n</script>\n\n");

// Writes the form and script behind the group-name links built by getSubmit in processRecord, with
// backLink2 so that page can lead back here.
out.print(EditAttributeGroupWA.getFormAndJS(_jspx_bean_ctx, backLink2));

out.write("\n\n");




// Wraps the pager's submit function. It sets doit to save and asks for confirmation only if
// modified is true, which nothing on this page sets, so paging submits without a prompt.
out.write("<script>\n    var modified = false;\n    submit_reload_table_form_original =  this['submit_reload_table_form_from_pager'];\n    submit_reload_table_form = function(a,b,c) {\n                                   if(!modified  || confirm('This operation will save your latest changes.  Do you want to continue?')){\n                                       document.reload_table_form.doit.value='save';\n                                       submit_reload_table_form_original(a,b,c);\n                                   }\n                                };\n</script>");



out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n\n\n<!-- start footer -->\n\n");

}

// Ends the Body timer for both outcomes, the warning and the table.
_jspx_bean_ctx.getPerfLog().end("Page::Body::" + _jspx_bean_ctx.getPageURL(subMenu));




// Client time is measured from initialTime, set in the first script of the page, to this point of
// page parsing.
out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

try
    {
       // Server time covers the work from the timer's creation to here. Any failure in timing is
       // only printed, so the footer row is still written.
       timer.stop();
       out.println("sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";");
       AustinPerformance.update(subMenu, timer.getDiff());
    }
    catch (Throwable t)
    {
       t.printStackTrace();
    }

out.write("\n// alert(sPerformance);\n</script>\n\n");
out.println(_jspx_bean_ctx.getGUIContext().getLook().displayBottomRow(subMenu));


out.write("       \n\n</body>\n</html>\n");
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
}
catch(Throwable t)
{
    // The default error output is a script that moves the top window to the static error page. It
    // replaces the whole frame set, not just this frame.
    String script = "" +
"<script language=\"JavaScript\">\n" +
"top.document.location.href = \"" + Tools.getURL(_jspx_bean_ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
"</script>\n";

		try
		{
            // AustinException is treated as expected and not logged; any other Throwable is logged
            // with its stack trace under jsp.footer.
            if (!(t instanceof AustinException))
            {
                Logger.getLogger("jsp.footer").error("Not an AustinException", t);
            }
            
		    String bVisible = Configuration.getValue("exception_visible", "");
			// The stack trace is shown in the page only when the exception_visible setting is true
			// and the user satisfies isAustin(). Everyone else gets the redirect script.
			if("true".equals(bVisible) && _jspx_bean_ctx.isAustin())
			{
                CharArrayWriter caw = new CharArrayWriter(1000);
                PrintWriter pw = new PrintWriter(caw);
				t.printStackTrace(pw);

                script = UtilBean.showError(_jspx_bean_ctx, caw.toString());
				
				pw.close();
			}
		}
		catch(Throwable thr)
		{
			// ignored, the error script is written anyway
		}
		finally
		{
            // Writing in finally means one of the two scripts is always sent, even if building the
            // visible stack trace fails.
            out.println(script);
        }
}
finally
{
    try
    {
        // Cleans up the page's database work first; the performance log is then dumped in a new
        // transaction of its own and committed.
        _jspx_bean_ctx.getDBContext().cleanUp();
            _jspx_bean_ctx.getPerfLog().end("Page::" + _jspx_bean_ctx.getPageURL(subMenu));
        _jspx_bean_ctx.getDBContext().useTransaction();
            _jspx_bean_ctx.getPerfLog().dump();
        _jspx_bean_ctx.getDBContext().commit();
    }
    catch (Throwable t)
    {
        // If ending, dumping or committing the performance log fails, only that transaction is
        // rolled back and logged; the page output is already written.
        _jspx_bean_ctx.getDBContext().rollback();
        t.printStackTrace();
        
        Logger.getLogger("jsp.footer").error("Performance: rollback", t);
    }
    finally
    {
        // Runs whether the performance transaction committed or not, so the context is cleaned up
        // before the session reuses it.
        _jspx_bean_ctx.getDBContext().cleanUp();
    }

    // remove JSP thread profiling info
    FuzaoThread.unregisterThread();  
} // finally
    // Code run during the request may have set a forward URL on the GUI context. The login check
    // clears it with null when it forwards to the login page. When a URL is set, the page output
    // is dropped and the request goes there after cleanup.
    if (null != _jspx_bean_ctx &&
        null != _jspx_bean_ctx.getGUIContext() &&
        _jspx_bean_ctx.getGUIContext().isJSPForwardSet()) // forward
    {
        // Forward to jsp url
        StringBuffer debugDest = new StringBuffer("");
        // Parameters are appended as ?k=v for the first entry and &k=v for each later one. For a
        // map holding a=1 and b=2 this gives ?a=1&b=2 or ?b=2&a=1, since HashMap order is not
        // fixed. Keys and values are not URL-encoded.
        HashMap hashParams = _jspx_bean_ctx.getGUIContext().getJSPForwardParams();
        if (null != hashParams &&
            hashParams.size() > 0)
        {
            // loop through parameter list to build part that will be attached as url parameter
            int cnt = 0;
            String key, val;
            Iterator it = hashParams.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry me = (Map.Entry)it.next();
                key = (String)me.getKey();
                val = (String)me.getValue();
                
                if (cnt == 0)
                    debugDest.append("?" + key + "=" + val + "");
                else
                    debugDest.append("&" + key + "=" + val + "");
                cnt++;
            }
        }
        // The parameter string's UTF-8 bytes are read back as ISO-8859-1, so each non-ASCII
        // character becomes two or more single-byte characters in the forwarded URL, while plain
        // ASCII stays unchanged.
        String dest = _jspx_bean_ctx.getGUIContext().getJSPForwardURL() + new String(debugDest.toString().getBytes("UTF-8"), "ISO8859-1");
        // The URL is cleared before forwarding, because the context lives in the session;
        // otherwise the next page would forward again.
        _jspx_bean_ctx.getGUIContext().setJSPForwardURL(null);        // reset forward url

        // lets forward
        out.clear();
        pageContext.forward(dest);
        return;
    }


out.write("\n");
out.write("\n");
out.write("\n\n\n");
out.write("\n");
    } catch (Throwable e) {
      // Any Throwable that escaped the blocks above drops the buffered output, if any, and is
      // passed to the container's page exception handling.
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(e);
    } 
    finally {
      // The page context is released on every path, including the early returns after a forward.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
/**
 * Data source for the table: it runs the attribute-group query, and through RsProcessor each
 * result row is turned by processRecord into a two-cell row of HTML strings.
 */
private static class AttributeGroupDataSource extends QueryDataSource implements IRecordProcessor, IRowDataSource
{
    public static AttributeGroupDataSource newInstance(AustinContext ctx, 
                                                       int spec_id,
                                                       int node_id)
        throws AustinException
    {
        // The query uses the spec and node ids and the context's company id for both company
        // arguments.
        IQuery query = QueryExec.getAttrGroupDataSourceQ
                                        (ctx, spec_id, node_id,
                                         999999999,
                                         999999999,
                                         ctx.getCompanyId(), ctx.getCompanyId());
        return new AttributeGroupDataSource(query);
    }


    private AttributeGroupDataSource(IQuery query)
    {
        super(query);
        // Registers this object as the per-row record processor, so rows reach processRecord
        // instead of being returned raw.
        setRsProcessor(new RsProcessor(this));
    }
    
    /**
     * Sorting is case-insensitive by upper-casing. Column 0 sorts on the included flag, which
     * groups linked rows apart from unlinked ones, and column 1 sorts on the group name. Any other
     * column number falls back to the parent's expression.
     */
    protected String getSortExpression(int iColumnNumber)
    {
        String sortExpr;

        switch (iColumnNumber)
        {
            case 0 :
                sortExpr = "UPPER(agn_included)";
                break;
                
            case 1 :
                sortExpr = "UPPER(atg_name)";
                break;
                
            default :
                sortExpr = super.getSortExpression(iColumnNumber);
                break;
        }
        
        return sortExpr;
    }
    
    /**
     * Reads three columns in this order: included flag, group name and group id. It returns the
     * checkbox HTML and the name link as a String array in header order.
     */
    public Object processRecord(AustinContext ctx, ResultSet rs)
        throws AustinException, SQLException
    {
        String agnIncluded  = rs.getString(1);
        String agName  = rs.getString(2);
        int ag_id = rs.getInt(3);
        
        // The name cell is the group name turned into a submit link for editing that group, tied
        // to its id.
        String agName_tmp = (new EditAttributeGroupWA(ctx, ag_id)).getSubmit(agName);
        
        // A non-empty flag means the group is linked, so the box is ticked. It is also disabled
        // when the flag is anything other than L, or when the name contains [*]. Flag L gives a
        // ticked box that can be cleared; flag X gives a ticked, disabled box; a null flag gives
        // an empty box that can be ticked unless the name has [*].
        String inclTxt = "";
        if (agnIncluded != null && agnIncluded.length() > 0)
            inclTxt = " checked ";            
        if ( (agnIncluded != null && agnIncluded.length() > 0 && !agnIncluded.equals("L")) || 
              agName.indexOf("[*]") != -1)
            inclTxt += " disabled ";
        
        // The box is named grp_ followed by the id, and its onclick passes the id and that same
        // box to submitForm. The page script then sets doit from the new checked state and submits
        // reload_table_form.
        agnIncluded = "<input type=checkbox name='grp_" +
                                    ag_id + "' value='" + ag_id + "' onclick=\"submitForm('" +
                                    ag_id +
                                    "', document.reload_table_form.grp_" +
                                    ag_id +
                                    ");\" " + inclTxt + ">";

        String data[] = { agnIncluded, agName_tmp};
        return data;
    }
    

}
}
