/*
 * Serves the administration page that lists, shows and deletes stored performance profiles,
 * wrapped in the standard page frame of security checks, session-timeout script, breadcrumb and
 * timing footer. _jspService gets or creates the session-scoped AustinContext and forwards to the
 * login page if authentication is invalid. It then writes the header, branches on the do_it
 * parameter ("list", "detail" or "list_delete") and writes the footer. For "list" it calls
 * displayProfileList three times, once per profile category; each call turns QueryExec rows into a
 * paged TableBean. A footer finally block ends the perf-log spans, dumps and commits them in a
 * fresh transaction, and cleans up the DB context.
 */
package fenrera;

import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;
import com.ibm.ccd.perf.view.PerfLogViewer;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.context.AustinContext;
import common.db.QueryExec;
import common.error.AustinException;
import common.gendb.GenPfmPprProfileTable;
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
import common.security.interfaces.ISecurityAccessHandler;
import common.security.interfaces.ISecurityAuthenticationHandler;
import common.security.interfaces.IUserData;
import common.selectBeans.BackLink;
import common.util.Configuration;
import common.util.Const;
import common.util.FuzaoThread;
import common.util.LocaleUtils;
import common.util.StringUtils;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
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

public class adm_perf_profile extends com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase {
    /**
     * Page id used for every lookup on this page: menu, title, URL, access check, activity log and
     * timing statistics.
     */
    static int subMenu = ResourceList.PAGE_OBJ_ADM_PERF_PROFILE;
    /**
     * Static, so the once-only init guard is shared by all instances; _jspService checks it before
     * and after locking.
     */
    private static boolean _jspx_inited = false;
         /**
          * Builds one HTML table of profiles for the effective company, filtered by catClause and
          * factClause. Each row links to the detail view, and the table's right cell holds a
          * delete button for the whole catClause pattern.
          */
         String displayProfileList(HttpServletRequest request, AustinContext ctx, String name, int elapsed, String catClause, String factClause)
            throws AustinException
   {
      // Four column headers; the array length also sets the width of every row built below.
      String[] nodeHeader =
         {
            ctx.getMessage(ResourceList.GENERAL_INFO_USERNAME).toString(),
            ctx.getMessage(ResourceList.CATALOG_INFO_ACTION).toString(),
            ctx.getMessage(ResourceList.PERFORMANCE_INFO_DURATION).toString(),
            ctx.getMessage(ResourceList.ITEM_INFO_START_TIME).toString()
         };
      // catClause goes into a JS string that sits inside a single-quoted HTML attribute, so it is
      // JS-escaped first and then HTML-escaped. The & replacement runs first so the entities added
      // by the later replacements are not escaped a second time.
      String jsCatClause = StringUtils.escapeForJS(catClause).replace("&", "&amp;").replace("'", "&#39;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
      // The delete button passes the unchanged catClause pattern (for example "Executable::%") to
      // submit_perf_profile_list_delete, which posts it as profile_name_pattern for the
      // list_delete branch.
      String rightCell = "<td>" +
                         UtilBean.getSubmitButtonJS
                             (
                              ctx, 
                              ctx.getImage(ResourceList.COMMON_IMAGE_DELETE_BUTTON), 
                              "onClick='submit_perf_profile_list_delete(&quot;" + jsCatClause + "&quot;); return false'", 
                              true, 
                              null
                             ) +
                         "</td>";
      // The name argument becomes this table's identity within the page; at most 50 rows are shown
      // per page.
      TableBean tbl = new TableBean(request, ctx, subMenu, name, nodeHeader.length, nodeHeader, null);
      tbl.setPageSize(50);
     
      tbl.setRightCell(rightCell);
  
      // Row columns as used below: 0 user name, 1 action name, 2 profile id, 3 start time in epoch
      // milliseconds, 4 duration.
      String rows[][] = QueryExec.getPerfProfileList(ctx, ((IUserData)ctx.getSecurityContext()).getEffCmpId(), elapsed, catClause, factClause);
       
      for (int nr = 0; nr < rows.length; nr++)
      {
         String row[] = new String[nodeHeader.length];
         row[0] = rows[nr][0];
         // The onclick argument order (profile id, company code, user name, start time) must match
         // the submit_perf_profile_detail signature written into the page body.
         row[1] = "<a href='' onclick='submit_perf_profile_detail(\"" + rows[nr][2] + "\",\"" + ((IUserData)ctx.getSecurityContext()).getEffCmpCode() + "\",\"" + rows[nr][0] + "\",\"" + rows[nr][3] + "\"); return false'>" + rows[nr][1];
         // String concatenation turns a null duration into the text "null" instead of throwing.
         row[2] = "" + rows[nr][4];
         // Column 3 must be a numeric millisecond string; anything else throws
         // NumberFormatException from parseLong and aborts the table.
         row[3] = "" + ctx.getDateContext().formatDateAsUserSpecified(new Date(Long.parseLong(rows[nr][3])), true);
         tbl.addRow(row);
      }
         
      return tbl.displayTable();
   }

  /**
   * Runs once through the guarded block in _jspService and does nothing.
   */
  public final void _jspx_init() throws JspException {}

  /**
   * Handles each request: login gate, access check, header, the do_it branch, footer, perf-log
   * commit and any pending forward. Failures reach the inner catch, which writes a redirect to the
   * error page, or the outer catch, which hands them to the page context.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    HttpSession session = null;
    JspWriter out = null;
    Object page = this;
    JspWriter _jspx_out = null;

  Stack tagstack = new Stack();

  try {
      if (!_jspx_inited) {
        // Double-checked flag: the lock is taken only until the first request has run _jspx_init.
        synchronized (this) {
          if (!_jspx_inited) {
            _jspx_init();
            _jspx_inited = true;
          }
        }
      }
      _jspxFactory = JspFactory.getDefaultFactory();
      response.setContentType("text/html;charset=ISO-8859-1");
      // Buffered output of 8192 bytes lets out.clear() discard content already written before a
      // forward.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"", true, 8192, true);
      pageContext.getServletContext();
      pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("<!--\n-- IBM Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright IBM Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure\n-- restricted by GSA ADP Schedule Contract with IBM Corp.\n-->\n\n");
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

    // Three no-cache headers keep both older and newer browsers from reusing a stale copy of this
    // page.
    response.setHeader("Pragma", "no-cache");
    response.setHeader("Expires", "-1");
    response.setHeader("Cache-Control", "no-cache");
 
      out.write("\n\n");
      out.write("\n\n");
      // Replaces the ISO-8859-1 content type set above with the configured charset; the header has
      // not been sent yet because the output is still buffered.
      response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
      out.write("\n");

        AustinContext ctx;
        int isNewBean = 0;
    // Locking the session stops two concurrent requests of the same session from each creating and
    // storing their own context.
    synchronized(session) {
        ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
        if ( ctx == null ){
            isNewBean = 1;
            try {
                ctx = (AustinContext)
                    Beans.instantiate( this.getClass().getClassLoader(),
                                                  "common.context.AustinContext" );
            }catch (ClassNotFoundException _exc) {
                // Thrown inside the outer try, so it ends in the final catch and
                // handlePageException rather than leaving the method.
                throw new InstantiationException( _exc.getMessage() );
            }catch (Exception _exc) {
                throw new ServletException( " Cannot create bean of class " + "common.context.AustinContext" ,_exc);
            }
    
            pageContext.setAttribute("ctx" , ctx, PageContext.SESSION_SCOPE );
        }
    }
      out.write("\n" );
                            
    FuzaoRequest req = new FuzaoRequest( request );	
    // A trigo_login parameter marks a login submission; only then is the context filled from the
    // request.
    String initial_login = StringUtils.checkString(req.getParameter("trigo_login"),null);
    if (null != initial_login) ctx.initializeContextFromRequest( req );
    ISecurityAuthenticationHandler authHandler = 
        ((ISecurityAuthenticationHandler)(ctx.getSecurityContext()));
                
    if (!authHandler.isValid()){
        
        // The request URL is kept for use after login only for the secure-invoker page or a login
        // attempt. For example, a login to page.jsp?a=1 saves "page.jsp?a=1"; any other case saves
        // null.
        String fullRequest = (
            ResourceList.PAGE_OBJ_SECURE_INVOKER == subMenu
            || null != initial_login)
            ? (req.getRequestURI() + "?" + req.getQueryString()) 
            : null;

        ctx.getGUIContext().setJSPForwardURL(fullRequest);

      out.write("\n" );
      // Discards the whitespace written so far so the forward to the login page can proceed; the
      // return skips the rest of the page.
      out.clear();
      pageContext.forward( Tools.getURL(ctx,ResourceList.PAGE_OBJ_ENTER_LOGIN) + "" );
      return;

    }

    try {
// Paired with unregisterThread in the footer's finally block, so the registration is undone even
// when the page body throws.
FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
      // The context lives in the session and is reused, so the perf log is reset before this
      // request opens its "Page::" span, which closes in the footer.
      ctx.getPerfLog().reset();
      ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));
ISecurityAccessHandler accessHandler = ((ISecurityAccessHandler)(ctx.getSecurityContext()));

// 0 means allowed: the page is one of the listed always-open pages, or the user holds the
// "<pageId>__view" action. Otherwise the value is 1.
int noAccess = ( (
                    ResourceList.PAGE_OBJ_NO_PRIVILEGE == subMenu
                    || ResourceList.PAGE_OBJ_SIGN_OUT == subMenu
                    ||  (accessHandler.hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu)+"__view")) == true)
                    ||  ResourceList.PAGE_OBJ_ADM_EFF_COMPANY==subMenu 
                    ||  ResourceList.PAGE_OBJ_RENDERER==subMenu 
                    ||  ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP==subMenu
                    ||  ResourceList.PAGE_OBJ_SIGN_OUT==subMenu
                  )
                )
                ? 0 : 1;

  // Denied (1) only when the page is flagged Austin-only and the context is not Austin; any page
  // without the flag gives 0.
  int austinOnlyDenied = (!ctx.getPageAustinOnlyFlag(subMenu)) ? 0 :
                  (ctx.isAustin()) ? 0 : 1;

  // HELP pages are viewable without any special rights
  if ((noAccess != 0 || austinOnlyDenied != 0) && (ctx.getPageId(subMenu).indexOf("HELP_") != 0))
  {
      // Invalid state makes the body print a privilege warning instead of the page; the body sets
      // the flag back to valid afterward.
      ctx.setValid(false);
  }
      ctx.getGUIContext().setCurrentSubMenu(subMenu);
      // Used below as the company of the activity-log entry for Austin users.
      int company_id = ctx.getCompanyId();
      out.write("\n\n");
      out.write("\n");
      out.write("\n");
      out.write("<!-- \n-- IBM Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright IBM Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with IBM Corp.\n--> \n");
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
      out.write("\n\n<!-- i18n_begin by asmith, 2004-07-19 -->\n");
      out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\t\n<!-- i18n_end by asmith, 2004-07-19 -->\n\n");
      out.write("\n");
      out.write("\n");

//GB18030 
String strGBStyle = "" ;
        
        /**
         * If the GB18030_enabled setting is on,
         * then apply GB18030 to every page
         */
if( (Configuration.getValue("GB18030_enabled", "off")).equals("on") ) {
     // When GB18030 is enabled, this style is injected into the popup cell of the show() script
     // written below.
     strGBStyle = "style=\"font-family:宋体-18030\"" ;
}
        

      out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
      out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n    // i18n_begin by tbrown, 2004-07-12\n    var oPopup = window.createPopup();\nfunction show(obj)\n{   \n    \n    var display='<table><tr><td nowrap ");
    out.print( strGBStyle );
      out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n//i18n_end\n</script>\n\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");

// Server-side timer for the whole rendered page; it is stopped in the footer, and its difference
// is printed into sPerformance and recorded with AustinPerformance.
AustinTimer x_austin_timer = new AustinTimer();

      // The locale parameter is split on underscores into language, country and variant. For
      // example "en_US" gives ("en", "US", ""), "fr" gives ("fr", "", ""), and an empty value
      // gives an all-empty Locale.
      if (null != req.getParameter("locale")) {
           String tempLocale = req.getParameter("locale");

          String cntry = "";
          String lang = "";
          String variant = "";

          StringTokenizer st = new StringTokenizer(tempLocale, "_");
          if (st.hasMoreTokens()) {
              lang = st.nextToken();

              if (st.hasMoreTokens()) {
                  cntry = st.nextToken();

                  if (st.hasMoreTokens()) variant = st.nextToken();
              }
          }

          // After the locale step, bit 0 of the user's log flag decides activity logging: flag 3
          // gives 3&1=1 and a row is logged, flag 2 gives 0 and nothing is logged.
          ctx.getLocaleContext().setLocale(new Locale(lang, cntry, variant));}if ( ( 1 & ((IUserData)(ctx.getSecurityContext())).getLogFlag() ) == 1 )
{
    int get_id = ((IUserData)(ctx.getSecurityContext())).getUserId();
    // Austin users are logged against the context's company id; other users against their own
    // company.
    int company_id1 = ctx.isAustin()?company_id : ((IUserData)(ctx.getSecurityContext())).getCompanyId();
    GenSecLogUseractivityTable.insert(ctx,new GenSecLogUseractivity(get_id, company_id1, subMenu, new Date(System.currentTimeMillis())));
}

      ctx.getLocalContext().setPage(subMenu);
      // Header span; it ends just before the body span begins, so header and body times are
      // recorded separately.
      ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));
      if (null != req.getParameter("display_look")) {
          ctx.getGUIContext().buildLook(req.getParameter("display_look"));}

      out.write("\n\n<html ");
// Right-to-left regions get dir="RTL" on the html element so the whole page mirrors.
if ( LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale()) ) { 
      out.write(" dir=\"RTL\" ");
 } 
      out.write(">\n<head>\n<title>");
    out.print( Tools.displayTitle(ctx,subMenu) );
      out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
    out.print( Const.CHARSET_VALUE );
      out.write("\">\n\n");
    out.print( UtilBean.getHeadFont() );
      out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
      out.write("\n");
      out.write("<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
      out.write("\n\n");
    out.print( ctx.getGUIContext().getLook().getStyleSheet() );
      out.write("\n\n");
    out.print( UtilBean.getAppFont(ctx) );
      out.write("\n\n");
// Session length in seconds, 1800 if not configured. The warning fires one sixth before expiry:
// with 1800, grace is 300, the timers below use (1800-300)*1000 = 1500000 ms, and the message
// shows 300/60 = 5 minutes.
int timeOut = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"),1800);
int gracecheckTimeOut = timeOut/6;
      out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
    out.print( (timeOut - gracecheckTimeOut)*1000 );
      out.write(")\n        {\n            if (window.confirm(\"");
    out.print( ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT,new Object[]{""+(gracecheckTimeOut/60)}) );
      out.write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
    out.print( (timeOut - gracecheckTimeOut)*1000 );
      out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
    out.print( (timeOut - gracecheckTimeOut)*1000 );
      // Later timer restarts subtract the time since the last post, so the warning stays tied to
      // the last server contact rather than to page load.
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
    out.print( (timeOut - gracecheckTimeOut)*1000 );
      out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");
    out.print( ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT,new Object[]{""+(gracecheckTimeOut/60)}) );
      out.write("\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
    out.print( (timeOut - gracecheckTimeOut)*1000 );
      out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
    out.print( (timeOut - gracecheckTimeOut)*1000 );
      // IE4 submits the reset form into a hidden iframe; other browsers open a small popup window
      // that builds and submits the same form itself.
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
    out.print( (timeOut - gracecheckTimeOut)*1000 );
      out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
    out.print( (timeOut - gracecheckTimeOut)*1000 );
      out.write(");\n    }\n</script>\n\n");
      out.write("<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
    out.print( UtilBean.getToolbarPos(ctx) );
      out.write("\n\n");
      out.write("<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");
  
  // path is the finished breadcrumb table; str holds its cells, built from the current page up to
  // the root.
  StringBuffer path = new StringBuffer();
  StringBuffer str = new StringBuffer();
  
  // toplevel menu
  TopMenu2 parentMenu = ctx.getMenu(subMenu);
  // Only the separator image is taken from this scheme, chosen by the current menu's color scheme.
  IColorScheme scheme = ctx.getGUIContext().getColorScheme(parentMenu.getColorSchemeName());
  path.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
  str.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
  str.append("<b><font color='#111111'>");
  str.append(parentMenu.getMainPageName(ctx));
  str.append("</font></b></td>");
  
  // reconstruct menu items linkage
  while(parentMenu.getParentMenu() != null ) 
  {
      parentMenu = parentMenu.getParentMenu();
      // The root menu shows its own name; intermediate menus show their main page name.
      String menuName = (null == parentMenu.getParentMenu()) ? (parentMenu.getName()) : (parentMenu.getMainPageName(ctx));
      
      StringBuffer tmpBuf = str;
      str = new StringBuffer();
      str.append(
          "<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='"
          );
      str.append(
          ctx.getPageURL(parentMenu.getMainPageId())
          );
      str.append("'><b><font color='#111111'>");
      str.append(
          menuName
          );
      str.append("</font></b></a></td>"
          );
      str.append("<td valign='middle'>" +
          scheme.getSeparatorImgTag(ctx) +
          "</td>"
          );
      str.append(tmpBuf);
  }
  
  path.append(str);
  path.append("</tr></table>");
      out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");

    // support add to mylink page
    if ( ctx.getPageAddFlag(subMenu) ) {
                                
    String mytitle =
        "<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(subMenu) + "\">" +
        "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">"
        + ctx.getPageTitle(subMenu) + "</td></a>";
    
      out.write("\n   page_bookmark_mylinks_submenu_id = '");
    out.print(ctx.getPageId(subMenu) );
      out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
    out.print(subMenu );
      out.write("', '");
    // The title holds HTML with double quotes and is placed inside a single-quoted JS string, so
    // it is escaped for JS.
    out.print( StringUtils.escapeForJS(mytitle) );
      out.write("');\n           }\n        }\n    }\n");
     } 
      out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
    // The breadcrumb HTML replaces the contents of the parent frame's path_of_active_page element
    // when that element exists.
    out.print( path.toString() );
      out.write("\";\n    }\n}\n\n</script>\n\n");
 out.println("<input type=hidden name=pageId value='" + subMenu + "'>"); 
 out.println("<input type=hidden name=pageStr value='" + ctx.getPageId(subMenu) + "'>"); 
      ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
      ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));
// Set invalid by the access check above; a warning is printed and no profile content is shown.
if ( !ctx.isValid() )
{
    out.println(ctx.getGUIContext().getLook().startParagraph(subMenu,"Warning", -1));
    out.println("You do not have privilege to access this page." + "<br>");
    out.println(ctx.getGUIContext().getLook().endParagraph());
    // Reset because the context is session-scoped; otherwise the denial would stick to the
    // following requests.
    ctx.setValid(true);
}
else
{
 
      out.write("\n\n<script>\nfunction smartrenderer()\n{\n  this.SYNC_FAIL_JS = \"");
    out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()) );
      out.write("\";\n  this.ITEM_MODIFIED_JS = \"");
    out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()) );
      out.write("\";\n  return this;\n}\n\nvar  SMARTRENDERER = smartrenderer();\n</script>\n");
      out.write("\n");
      out.write("\n");
      out.write("\n<script src=\"/js/includefiles/fenrera/adm_perf_profile_jsp_include.jsp\" ></script>\n");
      out.write("\n<p>\n");
 // Called on the same perf log that the footer later dumps and commits.
 ctx.getPerfLog().doNotDump(); 
      out.write("\n");
    out.print( PerfLogViewer.getStyleAndJs() );
      // Both functions fill the hidden fields of perf_profile_detail_form and post it back to this
      // page; delete posts only after the user confirms.
      out.write("\n<script>\nfunction submit_perf_profile_detail(profile_id, company_code, username, start_time)\n{\n     var f = document.perf_profile_detail_form;\n\n     f.do_it.value = \"detail\";\n     f.profile_id.value = profile_id;\n     f.company_code.value = company_code;\n     f.username.value = username;\n     f.start_time.value = start_time;\n\n     f.submit();\n     return true;\n}\n\nfunction submit_perf_profile_list_delete(profile_name_pattern)\n{\n     var f = document.perf_profile_detail_form;\n\n     f.do_it.value = \"list_delete\";\n     f.profile_name_pattern.value = profile_name_pattern;\n\n    if (confirm( ADM_PERF_PROFILE.WANT_DEL_PROFILE_JS ))\n        f.submit();\n     return true;\n}\n</script>\n\n");
      out.write("\n\n");

  BackLink  bl =    new BackLink(req);
  // do_it defaults to "list"; a value matching no branch writes only the TableBean form below.
  String doIt = StringUtils.checkString(req.getParameter("do_it"), "list");
  String pattern = StringUtils.checkString(req.getParameter("pattern"), null);
  // Elapsed threshold passed to the profile query, 10 when absent; it is echoed back as an int, so
  // it needs no escaping.
  int elapsed = StringUtils.checkInt(req.getParameter("elapsed"), 10);
  
  if ("list".equals(doIt))
  {
      // All three tables, the hidden fields and the search controls sit inside this single form,
      // so every button and link posts back here.
      out.println("<form method=post name=perf_profile_detail_form action='" + Tools.getURL(ctx, subMenu) + "'>");
      
      // Without a search pattern the page table uses "Page::%" together with the administration
      // clause. With pattern "item" it uses "Page::%item%" with factClause "X".
      String pagePattern = "Page::%";
      String adminPattern = "Page::/administration/%";
      
      if (pattern != null)
      {
          pagePattern = pagePattern + pattern + "%";
          adminPattern = "X";
      }
      
      out.println(displayProfileList(req, ctx, ctx.getMessage(ResourceList.PERFORMANCE_INFO_PAGE_PROFILES).toString(), elapsed, pagePattern, adminPattern));
      out.println("<br>");
      // Executable and workflow profiles always use factClause "X" and are never narrowed by the
      // search pattern.
      out.println(displayProfileList(req, ctx, ctx.getMessage(ResourceList.PERFORMANCE_INFO_EXEC_PROFILES).toString(), elapsed, "Executable::%", "X"));
      out.println("<br>");
      out.println(displayProfileList(req, ctx, ctx.getMessage(ResourceList.PERFORMANCE_INFO_WORKFLOW_EVENT_PROFILES).toString(), elapsed, "WorkflowProcessor::%", "X"));

      // Hidden fields written by the submit_perf_profile_* functions; their names match the
      // parameters read by the branches.
      out.println("<input type=hidden name=do_it>");
      out.println("<input type=hidden name=profile_name_pattern>");
      out.println("<input type=hidden name=profile_id>");
      out.println("<input type=hidden name=company_code>");
      out.println("<input type=hidden name=username>");
      out.println("<input type=hidden name=start_time>");
      
      // the pattern is echoed back into an HTML attribute, so escape it
      String safePattern = (pattern == null) ? "" : pattern.replace("&", "&amp;").replace("'", "&#39;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
      
      out.println("<table> <tr>");
      out.println("<td>");
      out.println(ctx.getMessage(ResourceList.PERFORMANCE_INFO_PATTERN).toString());
      out.println("</td>");
      out.println("<td>");
      out.println("<input type=text name=pattern value='" + safePattern + "'>");
      out.println("</td>");
      out.println("<td>");
      out.println(ctx.getMessage(ResourceList.PERFORMANCE_INFO_ELAPSED_TIME).toString());
      out.println("</td>");
      out.println("<td>");
      out.println("<input type=text name=elapsed value='" + elapsed + "'>");
      out.println("</td>");
      out.println("<td>");
      out.println("<input type=submit name=Find value='" + ctx.getMessage(ResourceList.PERFORMANCE_INFO_SUBMIT_QUERY).toString() + "'>");
      out.println("</td>");
      out.println("</tr> </table>");
      
      // Carries the back-link state through the form post.
      out.println(bl.getIntoForm());
      out.println("</form>");
  }
  else if ("detail".equals(doIt))
  {
      // The back button returns to the profile list on this page.
      out.println(bl.addNewLink(Tools.getURL(ctx, subMenu), ctx.getMessage(ResourceList.PERFORMANCE_INFO_LIST_PROFILES).toString(), "").displayBackButton(ctx));
      
      // The table's default profile id is the fallback given to checkInt for the profile_id
      // parameter.
      int profileId = StringUtils.checkInt(req.getParameter("profile_id"), GenPfmPprProfileTable.PROFILE_ID_DEFAULT_VALUE);
      
      out.println(PerfLogViewer.getPerfLogDetailByProfileId(ctx, req, subMenu, profileId, false));
  }
  else if ("list_delete".equals(doIt))
  {
      // The pattern is the catClause of the table whose delete button was pressed, for example
      // "WorkflowProcessor::%".
      String profileNamePattern = StringUtils.checkString(req.getParameter("profile_name_pattern"));
      QueryExec.delPerfProfiles(ctx, ((IUserData)ctx.getSecurityContext()).getEffCmpId(), profileNamePattern);
      // The purge runs after the company-scoped delete, on every list_delete request.
      QueryExec.purgePerfProfiles(ctx);
      
      out.println(UtilBean.showResult(ctx, ctx.getMessage(ResourceList.PERFORMANCE_INFO_PROFILES_DELETED).toString()));
  }

  // Written after any branch, including an unknown do_it value.
  out.println(TableBean.displayForm(ctx,req,subMenu,true));
          

      out.write("\n\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n\n<!-- start footer -->\n\n");
}
      ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));
      // Client time is measured from the initialTime captured near the top of the page until this
      // script runs.
      out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

// Timing failures are only printed, so they cannot break the end of the page.
try {
  x_austin_timer.stop();
  out.println("sPerformance += \"[Server (ms): "+x_austin_timer.getDiff()+"]\";");  
  AustinPerformance.update ( subMenu, x_austin_timer.getDiff() );
} catch (Throwable r) { r.printStackTrace(); }

      out.write("\n// alert(sPerformance);\n</script>\n\n");
    out.println(ctx.getGUIContext().getLook().displayBottomRow(subMenu));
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

  } catch (Throwable t) {
    Logger jsplog = Logger.getLogger("jsp.footer");
    String errorMsg = "<script language=\"JavaScript\">\n"
                        + "top.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n"
                        + "</script>\n";
    try {
      if ( !(t instanceof AustinException) ) { 
        jsplog.error("Not an AustinException",t); 
      }
      // Only Austin users with exception_visible set to "true" see the stack trace in place of the
      // redirect; "true".equals is false for an empty setting.
      if ( "true".equals( Configuration.getValue("exception_visible","") ) && ctx.isAustin() ) {
        CharArrayWriter carrwr = new CharArrayWriter(1000);
        PrintWriter pw = new PrintWriter(carrwr);
        t.printStackTrace (pw);
        errorMsg = UtilBean.showError(ctx, carrwr.toString());
        pw.close(); 
      }
    } catch (Throwable x) {
    } finally {
      // In finally, so a reply is written even if building the stack-trace message fails.
      out.println(errorMsg);
    }
  } finally {
    try {
      // The page's DB work is cleaned up first, then the "Page::" span ends and the perf log is
      // dumped inside a new transaction that is committed. Any failure rolls back that
      // transaction.
      ctx.getDBContext().cleanUp();
      ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
      ctx.getDBContext().useTransaction();
      ctx.getPerfLog().dump();
      ctx.getDBContext().commit();
    } catch (Throwable r) { 
      ctx.getDBContext().rollback();
      r.printStackTrace();
      Logger.getLogger("jsp.footer").error("Performance: rollback",r); 
    } finally {

      // closing and cleaning up the DB connection
      ctx.getDBContext().cleanUp();
    }
FuzaoThread.unregisterThread();
  }
 // forward if requested
  if (null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet()) {
    StringBuffer new_key_value_string = new StringBuffer("");
    HashMap forward_hm = ctx.getGUIContext().getJSPForwardParams();
    // there are parameters in request
    if (null != forward_hm && forward_hm.size() > 0) {
        Iterator iter = forward_hm.entrySet().iterator();   
      int set_count = 0;
        while (iter.hasNext()) {
        Map.Entry entry = (Map.Entry) iter.next();
        String key = (String) entry.getKey();
            String val = (String) entry.getValue();
        // The first parameter is prefixed with "?" and the rest with "&". For example {a=1, b=2}
        // gives "?a=1&b=2", in the map's iteration order.
        if (set_count == 0) {
          new_key_value_string.append("?" + key + "=" + val + "");
        }
        else {
          new_key_value_string.append("&" + key + "=" + val + "");
        }
        set_count++;
      }
    }
    // The query string is encoded to UTF-8 bytes and read back as ISO-8859-1, so each UTF-8 byte
    // becomes one char of the forwarded URL.
    String new_url = ctx.getGUIContext().getJSPForwardURL() +  new String(new_key_value_string.toString().getBytes("UTF-8"), "ISO8859-1");
        // after we use it. we reset
    ctx.getGUIContext().setJSPForwardURL(null);
    out.clear();
    pageContext.forward( new_url);
    return;
  }
      out.write("\n");
      out.write("\n");
      out.write("\n\n");
  } 
  catch (Throwable t) 
  {
    // Clears buffered partial output before the container's error handling takes over.
    if (out != null && out.getBufferSize() != 0)
      out.clearBuffer();
    if (pageContext != null) pageContext.handlePageException(t);
  }
  finally {
    while (!tagstack.empty())
      ((Tag)tagstack.pop()).release();
    // Always hands the page context back to the factory once it has been obtained.
    if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
  }
  }
}
