/*
 * Serves a page that walks the user through choosing the parts of a catalog-to-catalog export, one
 * select bean per step, and saves the export once every step is done. A session-scoped
 * AustinContext is fetched or created first. Requests whose security context is not valid are
 * forwarded to the login page. The page then checks view access, writes the page header, the menu
 * breadcrumb and the session-timeout scripts, and builds the steps from beans held in
 * SessionBeanBasket, showing or hiding steps according to how far the SelectBeanManager has
 * advanced. On completion it checks that the export name is unused, optionally inserts an approval
 * request, and inserts the export inside a transaction. Timing output, error handling, the
 * performance-log dump and any pending forward follow.
 */
package cynetra;

import com.ibm.ccd.content.common.CatalogToCatalogExport;
import com.ibm.ccd.content.interfaces.ICatalog;
import com.ibm.ccd.element.interfaces.IUnique;
import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.austinBeans.CatalogBean;
import common.austinBeans.CatalogCatalogExportTypeBean;
import common.austinBeans.CatalogVersionBean;
import common.austinBeans.DiffTypeBean;
import common.austinBeans.DocBean;
import common.austinBeans.InputParamsDocBean;
import common.austinBeans.MapBean;
import common.austinBeans.ScriptBean;
import common.austinBeans.SelectionBean;
import common.austinBeans.StringBean;
import common.context.AustinContext;
import common.enum_.gen.DiffTypeEnum;
import common.enum_.gen.DocAttrsEnum;
import common.enum_.gen.RequestStatusEnum;
import common.enum_.gen.RequestTypeEnum;
import common.enum_.gen.SelectionTypeEnum;
import common.error.AustinException;
import common.gendb.GenAppReqRequest;
import common.gendb.GenAppReqRequestTable;
import common.gendb.GenCtgCceCtlgCtlgExport;
import common.gendb.GenSecLogUseractivity;
import common.gendb.GenSecLogUseractivityTable;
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
import common.selectBeans.ISelectBean;
import common.selectBeans.SelectBeanManager;
import common.selectBeans.SelectCatalogCatalogExportType;
import common.selectBeans.SelectCtg;
import common.selectBeans.SelectCtgSelection;
import common.selectBeans.SelectCtgVersion;
import common.selectBeans.SelectDiffType;
import common.selectBeans.SelectScript;
import common.selectBeans.SelectScriptInputParamsValues;
import common.selectBeans.SelectSpecMap;
import common.selectBeans.SelectStringBean;
import common.selectBeans.SelectTextFieldBean;
import common.selectBeans.SelectUserID;
import common.util.Checks;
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
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;
import java.util.StringTokenizer;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;

import org.apache.jasper.runtime.JspException;

/**
 * Page servlet whose whole work happens in _jspService; the only state kept between requests is
 * the static page id and the one-time init flag.
 */
public class new_catalog_to_catalog_export extends HttpJspBase {

    /**
     * Page id used for the title, URL, view-access check, activity log, breadcrumb, performance
     * labels and the SelectBeanManager. It is static and not final, so every request and instance
     * shares the same value.
     */
    static int subMenu = ResourceList.PAGE_OBJ_NEW_CATALOG_TO_CATALOG_EXPORT;

    static final String cvsHeader = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/src/java/com/ibm/ccd/content/jsp/new_catalog_to_catalog_export.jsp#1 $";

    static final String cvsTagName = "$Name:  $";

    /**
     * Guards the single call to _jspx_init: _jspService tests it once outside and once inside a
     * lock on this instance, so concurrent first requests run init only once.
     */
    private static boolean _jspx_inited = false;

    /**
     * Has no body, so the one-time init step has no effect beyond setting the flag.
     */
    public final void _jspx_init() throws JspException {
    }

    /**
     * Runs the page for one request, writing HTML to the page context's buffered writer. Any
     * Throwable that escapes the inner handlers is passed to handlePageException, and the page
     * context is released in every case.
     */
    public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

        JspFactory _jspxFactory = null;
        PageContext pageContext = null;
        HttpSession session = null;
        ServletContext application = null;
        ServletConfig config = null;
        JspWriter out = null;
        Object page = this;
        JspWriter _jspx_out = null;
        // Tags pushed onto this stack are released in the outermost finally, in last-in, first-out
        // order.
        Stack _jspxTagObjects = new Stack();


        try {
            // The second test inside the lock stops a thread that was waiting on the lock from
            // running init again after another thread already set the flag.
            if (!_jspx_inited) {
                synchronized (this) {
                    if (!_jspx_inited) {
                        _jspx_init();
                        _jspx_inited = true;
                    }
                }
            }
            _jspxFactory = JspFactory.getDefaultFactory();
            // Replaced further down by the configured charset. Output written in between is held
            // in the 8192-byte buffer, so the later header still takes effect.
            response.setContentType("text/html;charset=ISO-8859-1");
            // The arguments give no error-page URL, ask for a session, an 8192-byte buffer and
            // autoflush. As a result, session is never null below.
            pageContext = _jspxFactory.getPageContext(this, request, response,
                "", true, 8192, true);
            application = pageContext.getServletContext();
            config = pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();
            _jspx_out = out;
            out.write("<!-- \n-- Example Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Example Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Example Corp.\n--> \n\n");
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
            // Disables caching so that each step of the page is fetched fresh from the server
            // rather than replayed from the browser cache.
            response.setHeader("Pragma", "no-cache");
            response.setHeader("Expires", "-1");
            response.setHeader("Cache-Control", "no-cache");
            out.write("\n\n");
            out.write("\n\n");
            response.setContentType("text/html; charset="+Const.CHARSET_VALUE);
            out.write("\n");












            AustinContext ctx = null;
            // Locking on the session keeps two parallel requests from the same session from each
            // creating and storing their own context.
            synchronized (session) {
                // Scope 3 is PageContext.SESSION_SCOPE, so the context lives as long as the user's
                // session and carries state between steps.
                ctx = (AustinContext) pageContext.getAttribute("ctx", 3);
                if (ctx == null){
                    try {
                        ctx = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
                    }
                    catch (ClassNotFoundException exc) {
                        // Bean creation failures end up in the outermost catch, which hands them
                        // to handlePageException.
                        throw new InstantiationException(exc.getMessage());
                    }
                    catch (Exception exc) {
                        throw new ServletException(" Cannot create bean of class " + "common.context.AustinContext", exc);
                    }
                    pageContext.setAttribute("ctx", ctx, 3);
                }
            }
            out.write("\n");
            // All later parameter reads go through this wrapper rather than the raw request.
            FuzaoRequest fuzaoRequest = new FuzaoRequest(request);

            // trigoLogin stays null unless the request carries a trigo_login parameter. When one
            // is present, the context is initialized from the request before the validity test, so
            // a login request can become valid in this same call.
            String trigoLogin = StringUtils.checkString(fuzaoRequest.getParameter("trigo_login"),null);
            
            if(null != trigoLogin) {
                ctx.initializeContextFromRequest(fuzaoRequest);
            }

            // For a request whose security context is not valid, the forward URL is set and the
            // request goes to the login page. The URL stays null, clearing any earlier value,
            // unless the page is the secure invoker or a trigo_login was sent. In that case it is
            // this request's URI plus its query string.
            if (!((ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid())  {

                String url = null;
                
                if(subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER || null != trigoLogin) {
                   url = fuzaoRequest.getRequestURI() + "?" + fuzaoRequest.getQueryString();
                }
                
                ctx.getGUIContext().setJSPForwardURL(url);
                out.write("\n");
                // Forwarding needs an uncommitted response, so anything written so far is
                // discarded first.
                _jspx_out.clear();
                pageContext.forward( Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN)+"" );

                return;
            }
// Any Throwable from here on is turned into a script that moves the top window to the static error
// page. The finally clause below always cleans up the DB context, dumps the performance log and
// unregisters the thread.
try{


            // Paired with unregisterThread in the finally clause.
            FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
            ctx.getPerfLog().reset();
            ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

            // True only when the page is none of the listed exempt pages and the user lacks the
            // "<pageId>__view" action.
            boolean noPrivilege = (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE) &&
                                (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT) &&
                                !((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(
                                    ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view")) &&
                                (subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY) &&
                                (subMenu != ResourceList.PAGE_OBJ_RENDERER) &&
                                (subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP) &&
                                (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT);

            // Marks pages flagged as Austin-only when the current context is not Austin.
            boolean austinOnly = ctx.getPageAustinOnlyFlag(subMenu) && (!ctx.isAustin());

            // indexOf("HELP_") != 0 means the page id does not start with HELP_. Such pages are
            // never blocked. For any other refused page, setValid(false) makes the body print a
            // warning instead of the steps.
            if ( (noPrivilege || austinOnly) &&       // if access is refused &&
                    (ctx.getPageId(subMenu).indexOf("HELP_") != 0)  // and it's not a help page
               ){
                ctx.setValid(false);
            }


            ctx.getGUIContext().setCurrentSubMenu(subMenu);


            // Used below only as the company id for the activity log when the context is Austin.
            int cmpId = ctx.getCompanyId();
            out.write("\n\n");
            out.write("\n");
            out.write("\n");
            out.write("<!-- \n-- Example Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Example Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Example Corp.\n--> \n");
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
            out.write("\n\n<!-- i18n_begin by pdoe, 2004-07-19 -->\n");
            out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\t\n<!-- i18n_end by pdoe, 2004-07-19 -->\n\n");
            out.write("\n");
            out.write("\n");

  // The font style, empty unless GB18030_enabled is "on", is spliced into the tooltip cell markup
  // of the popup script written next.
  String gbFontStyle = "";
  if (Configuration.getValue("GB18030_enabled","off").equals("on"))  // for i18n
     gbFontStyle ="style=\"font-family:\u5b8b\u4f53-18030\""; 

            out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
            out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n    // i18n_begin by kroe, 2004-07-12\n    var oPopup = window.createPopup();\nfunction show(obj)\n{   \n    \n    var display='<table><tr><td nowrap ");
            out.print( gbFontStyle);
            out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n//i18n_end\n</script>\n\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");

  // Measured until timer.stop near the footer. The difference is written into the client-side
  // performance string and sent to AustinPerformance.update.
  AustinTimer timer = new AustinTimer();

  // locale given as language_country_variant
  if (null != fuzaoRequest.getParameter("locale")) {
      // StringTokenizer skips empty tokens. "en_US" gives language "en", country "US" and variant
      // "". "fr" gives only language "fr". "_US" gives language "US" and no country.
      String localeStr = fuzaoRequest.getParameter("locale");
      String country = "";
      String language = "";
      String variant = "";
      StringTokenizer st = new StringTokenizer(localeStr, "_");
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

  // log the page visit if the user's log flag is set
  if ((1 & ((IUserData) ctx.getSecurityContext()).getLogFlag()) == 1) {
      // Only the lowest bit of the log flag is tested: a flag of 3 logs the visit, a flag of 2
      // does not.
      int userId = ((IUserData) ctx.getSecurityContext()).getUserId();
      // Austin contexts log against the context's company id; other users log against their own
      // company.
      int logCmpId = ctx.isAustin() ? cmpId : ((IUserData) ctx.getSecurityContext()).getCompanyId();
      GenSecLogUseractivityTable.insert(ctx, new GenSecLogUseractivity(userId, logCmpId, subMenu, new Date()));
  }

  ctx.getLocalContext().setPage(subMenu);
  ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));

  // The look is rebuilt before its stylesheet is written into the head below, so the new look
  // applies to this response.
  if (null != fuzaoRequest.getParameter("display_look")) {
      ctx.getGUIContext().buildLook(fuzaoRequest.getParameter("display_look"));
  }

            out.write("\n\n<html ");
            out.print( LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale()) ? " dir=\"RTL\" " : "" );
            out.write(">\n<head>\n<title>");
            out.print( Tools.displayTitle(ctx, subMenu));
            out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
            out.print(Const.CHARSET_VALUE);
            out.write("\">\n\n");
            out.print( UtilBean.getHeadFont());
            out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
            out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
            out.write("\n\n");
            out.print( ctx.getGUIContext().getLook().getStyleSheet());
            out.write("\n\n");
            out.print( UtilBean.getAppFont( ctx));
            out.write("\n\n");

    // send reset_session message before auto logout

    int iSessionTimeout = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);
    // Timeout in seconds, 1800 if unset. The warning comes one sixth before expiry. For 1800 s,
    // nTimePreWarnSeconds is 300, every script timer below uses (1800-300)*1000 = 1,500,000 ms,
    // and the message shows 300/60 = 5 minutes. Integer division means a 100 s timeout warns 16 s
    // early and shows 0 minutes.
    int nTimePreWarnSeconds = iSessionTimeout/6;

            out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
            out.print( (iSessionTimeout - nTimePreWarnSeconds)*1000);
            out.write(")\n        {\n            if (window.confirm(\"");
            out.print( ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[]{nTimePreWarnSeconds/60+""}));
            out.write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
            out.print( (iSessionTimeout - nTimePreWarnSeconds)*1000);
            out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
            out.print( (iSessionTimeout - nTimePreWarnSeconds)*1000);
            out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
            out.print( (iSessionTimeout - nTimePreWarnSeconds)*1000);
            out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");
            out.print( ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[]{nTimePreWarnSeconds/60+""}));
            out.write("\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
            out.print( (iSessionTimeout - nTimePreWarnSeconds)*1000);
            out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
            out.print( (iSessionTimeout - nTimePreWarnSeconds)*1000);
            out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
            out.print( (iSessionTimeout - nTimePreWarnSeconds)*1000);
            out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
            out.print( (iSessionTimeout - nTimePreWarnSeconds)*1000);
            out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
            out.print( UtilBean.getToolbarPos( ctx));
            out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");
                             // The breadcrumb is built from the current page up to the root menu.
                             // Each pass wraps the text built so far behind a linked cell and a
                             // separator. The root uses getName and other levels use
                             // getMainPageName. For page C under B under A, the result reads A › B
                             // › C, with C in bold and not linked.
                             StringBuffer _mainpath_string = new StringBuffer();
                             StringBuffer _submenu_string = new StringBuffer();

                             TopMenu2 _tmpmenu = ctx.getMenu(subMenu);
                             IColorScheme _cs = ctx.getGUIContext().getColorScheme(_tmpmenu.getColorSchemeName());

                             _mainpath_string.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
                             _submenu_string.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
                             _submenu_string.append("<b><font color='#111111'>");
                             _submenu_string.append( _tmpmenu.getMainPageName( ctx ) );
                             _submenu_string.append("</font></b></td>");
                             while ( _tmpmenu.getParentMenu() != null)
                             {
                                 String _pagename;
                                 _tmpmenu = _tmpmenu.getParentMenu();
                                 _pagename = _tmpmenu.getParentMenu() == null ?
                                             _tmpmenu.getName() :
                                             _tmpmenu.getMainPageName( ctx );
                                 // The old buffer is appended after the new cell, so parents end
                                 // up to the left of their children.
                                 StringBuffer _temp1 = _submenu_string;
                                 _submenu_string = new StringBuffer();
                                 _submenu_string.append( "<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='" );
                                 _submenu_string.append( ctx.getPageURL( _tmpmenu.getMainPageId() ) );
                                 _submenu_string.append( "'><b><font color='#111111'>" );
                                 _submenu_string.append( _pagename );
                                 _submenu_string.append( "</font></b></a></td>" );
                                 _submenu_string.append( "<td valign='middle'>" + _cs.getSeparatorImgTag(ctx) + "</td>" );
                                 _submenu_string.append( _temp1 );
                             }
                             _mainpath_string.append(_submenu_string);
                             _mainpath_string.append( "</tr></table>" );

            out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");
            // For pages flagged for adding, a script passes this page's title link to the left
            // frame's LastVisitedModule. The nested null checks let the script run harmlessly when
            // the frame layout is absent.
            if (ctx.getPageAddFlag(subMenu)){
                String urlStr =  "<a class=popupMenu target=rightframe href=\""+ctx.getPageURL(subMenu)+"\">" +
                        "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" +
                        ctx.getPageTitle(subMenu)+"</td></a>";
            out.write("\n   page_bookmark_mylinks_submenu_id = '");
            out.print(ctx.getPageId(subMenu));
            out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
            out.print(subMenu);
            out.write("', '");
            out.print(StringUtils.escapeForJS(urlStr));
            out.write("');\n           }\n        }\n    }\n");
            }
            out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
            // The finished breadcrumb is placed inside a double-quoted JavaScript string and shown
            // in the parent window's path_of_active_page element.
            out.print(_mainpath_string.toString() );
            out.write("\";\n    }\n}\n\n</script>\n\n");
            out.println("<input type=hidden name=pageId value='"+subMenu+"'>" );
            out.println("<input type=hidden name=pageStr value='"+ctx.getPageId(subMenu)+"'>" );

            // The header timing section ends here and the body section begins; the body section is
            // closed after the body, whether or not access was granted.
            ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
            ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));

            // Access was refused above. Only the warning is printed, and the flag is set back to
            // true so the next page in this session starts valid.
            if (!ctx.isValid()){
                out.println(ctx.getGUIContext().getLook().startParagraph(subMenu,"Warning",-1));
                out.println("You do not have privilege to access this page." + "<br>");
                out.println(ctx.getGUIContext().getLook().endParagraph());
                ctx.setValid( true ); // reset to default
            }
            else {
            out.write("\n\n<script>\nfunction smartrenderer()\n{\n  this.SYNC_FAIL_JS = \"");
            out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()));
            out.write("\";\n  this.ITEM_MODIFIED_JS = \"");
            out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()));
            out.write("\";\n  return this;\n}\n\nvar  SMARTRENDERER = smartrenderer();\n</script>\n");
            out.write("\n\n");
// The values chosen in each step come from SessionBeanBasket through the context. Source and
// destination catalogs use different localized keys, so the two choices are kept apart. The second
// version bean uses the extra key "two".
StringBean exportName = SessionBeanBasket.getStringBean(ctx, "Catalog Export Name");
CatalogCatalogExportTypeBean exported = SessionBeanBasket.getExportType(ctx);

CatalogBean source = SessionBeanBasket.getCtg(ctx, ctx.getMessage(ResourceList.SELECTBEANS_INFO_SOURCE).toString());
SelectionBean selection = SessionBeanBasket.getSelectionBean(ctx);
CatalogVersionBean sourceVersionOne = SessionBeanBasket.getCtgVer(ctx);
CatalogVersionBean sourceVersionTwo = SessionBeanBasket.getCtgVer(ctx, "two");      
DiffTypeBean diffType = SessionBeanBasket.getDiffType(ctx);

CatalogBean destination = SessionBeanBasket.getCtg(ctx, ctx.getMessage(ResourceList.SELECTBEANS_INFO_DESTINATION).toString());
MapBean map = SessionBeanBasket.getSpecMap(ctx, source, destination);

// The script bean is looked up by the script type that CatalogToCatalogExport maps from the
// currently selected export type.
ScriptBean scriptBean = SessionBeanBasket.getScriptBean(ctx,
             CatalogToCatalogExport.mapExportTypeToScriptType(exported.getExportType()).num);
InputParamsDocBean inputParamsDocBean = SessionBeanBasket.getInputParamsDocBean(ctx);
StringBean requestUser = SessionBeanBasket.getStringBean(ctx, "Request User");

// When the request-user bean does not hold a valid user id, its value is set to the
// approving-authority caption. An approval request is created at completion only when
// isUserIdValid holds for this value.
if (!Checks.isUserIdValid(requestUser.getType()))
   requestUser.setType(ctx.getMessage(ResourceList.FILE_INFO_APPROVING_AUTHORITY_GENERATED_FILE_DISTRIBUTION).toString());

out.write("\n");



// Both catalog selectors receive this same security object, obtained for the catalog export
// action.
Object _sec_obj = ((ISecurityAccessHandler)ctx.getSecurityContext()).getSelectBeanSecurityObject(ObjectActionInfo.Catalog__export);

SelectTextFieldBean sExportName = new SelectStringBean(ctx, exportName, "[]{}:\\\\/\"'#@<>,*|", ctx.getMessage(ResourceList.CATALOG_INFO_CATALOG_EXPORT_NAME).toString());  // invalid characters for folder name
SelectCatalogCatalogExportType scceType = new SelectCatalogCatalogExportType(ctx, exported, ctx.getMessage(ResourceList.SELECTBEANS_INFO_CATALOG_TO_CATALOG_EXPORT).toString());
SelectCtg sCtg = new SelectCtg(ctx, source, _sec_obj, ctx.getMessage(ResourceList.SELECTBEANS_INFO_SOURCE).toString());
SelectCtgSelection sSelection = new SelectCtgSelection(ctx, source, selection);
SelectCtgVersion sVersionOne = new SelectCtgVersion(ctx, source, sourceVersionOne);
// The second version selector is also given the first version bean, tying its choices to the first
// selection.
SelectCtgVersion sVersionTwo = new SelectCtgVersion(ctx, source, sourceVersionTwo, sourceVersionOne);
SelectDiffType sDiffType = new SelectDiffType(ctx, diffType, true);

SelectCtg sDestination = new SelectCtg(ctx, destination, _sec_obj, ctx.getMessage(ResourceList.SELECTBEANS_INFO_DESTINATION).toString());
SelectSpecMap sMap = new SelectSpecMap(ctx, map, source, destination);
SelectScript sScriptBean = new SelectScript(ctx, scriptBean, 2);
SelectScriptInputParamsValues sParamBean = new SelectScriptInputParamsValues(ctx, inputParamsDocBean);
SelectUserID sUserIdBean = new SelectUserID(ctx, requestUser);
sUserIdBean.setTitle(ctx.getMessage(ResourceList.FILE_INFO_APPROVING_AUTHORITY_GENERATED_FILE_DISTRIBUTION).toString());

// Scripts are filtered by the ids of the chosen source and destination catalogs, with -1 standing
// for a catalog not yet chosen. For example, source id 12 with no destination filters on "12" and
// "-1".
sScriptBean.filterByAttributes(new String[] {DocAttrsEnum.CATALOG_CATALOG_EXPORT_SOURCE_CATALOG_ID_ENUM.db, DocAttrsEnum.CATALOG_CATALOG_EXPORT_DEST_CATALOG_ID_ENUM.db}, new String[] {(source.getBean() == null ? -1 : ((IUnique)source.getBean()).getId()) + "", (destination.getBean() == null ? -1 : ((IUnique)destination.getBean()).getId()) + ""});

// The "new" option is turned off for both catalog choosers, so only existing catalogs can be
// picked.
sCtg.setShowNew(false);
sDestination.setShowNew(false);

// The array order is the step order. getIndexForBean returns a position in it, and getSequence() >
// index below means that step has already been passed.
ISelectBean[] _select_arr = new ISelectBean[] {sCtg, sSelection, scceType, sVersionOne, sVersionTwo, sDiffType, sDestination, sMap,
                                               sScriptBean, sParamBean, sUserIdBean, sExportName};

// The manager reads the submitted request to decide the current step and validate the values
// entered.
SelectBeanManager manager = new SelectBeanManager(ctx, fuzaoRequest, subMenu, " " + ctx.getPageTitle(subMenu), "", false, _select_arr);
BackLink back = new BackLink(fuzaoRequest);

// hide features
manager.hideBean(manager.getIndexForBean(scceType));
// These steps start hidden on every request and are shown again below only when their conditions
// hold.
manager.hideBean(manager.getIndexForBean(sVersionOne));
manager.hideBean(manager.getIndexForBean(sVersionTwo));
manager.hideBean(manager.getIndexForBean(sDiffType));
manager.hideBean(manager.getIndexForBean(sParamBean));

// Once the source step is passed, a lookup catalog skips the selection step, and the source
// catalog's id is removed from the destination choices so that a catalog cannot export into
// itself.
if (manager.getSequence() > manager.getIndexForBean(sCtg) && source.getBean() != null)
{
   ICatalog _catalog = source.getBean();
   if (_catalog.isLkp())
      // no catalog selection for lookup catalogs
      manager.hideBean(manager.getIndexForBean(sSelection));  
   sDestination.hideCatalog(((IUnique)_catalog).getId());  // block out same catalog from destination
}

// Checked only after the selection step is passed and a selection exists. The type is compared
// with the ENTIRECATALOG database code.
if (manager.getSequence() > manager.getIndexForBean(sSelection) && selection.getBean() != null &&
    SelectionTypeEnum.ENTIRECATALOG_ENUM.db.equals(selection.getBean().getType()))
   // show export type only when the entire catalog is selected
   manager.showBean(manager.getIndexForBean(scceType));

if (manager.getSequence() > manager.getIndexForBean(scceType))
   switch (exported.getExportType().num)
   {
      default:
      break;
   }

// This uses >= rather than > so the test runs while the script step itself is current, letting the
// parameter step appear as the next step.
if (manager.getSequence() >= manager.getIndexForBean(sScriptBean))
   // show input parameters entry if input parameters required
   if (scriptBean.needInputParameters())
   {
      manager.showBean(manager.getIndexForBean(sParamBean));
      // reset input parameters bean for new script
      inputParamsDocBean.setForScript(ctx, scriptBean);
   }

// After the destination step, both catalog ids are copied into the script bean. Since these steps
// come earlier in the sequence, both catalog beans are expected to be set by this point.
if (manager.getSequence() > manager.getIndexForBean(sDestination))
   // set catalog variables for source and destination catalogs
   {
      scriptBean.setSourceCatalogId(((IUnique)source.getBean()).getId());
      scriptBean.setDestinationCatalogId(((IUnique)destination.getBean()).getId());
   }

// render selection
out.write("\n\n");
// Renders the visible steps with their current values and the navigation for the current step.
out.print( manager.render(subMenu, ctx.getMessage(ResourceList.CATALOG_INFO_CATALOG_TO_CATALOG_EXPORT).toString(), ""));
out.write("\n\n\n");
out.write("\n");








// fatal stops the save when the chosen export name is already taken; fmtMsg holds the message
// printed in that case.
String fmtMsg = "";
boolean fatal = false; // if errors cause problems, set fatal to true

// True once every step has a value, so the save below runs only on the final submission.
if (manager.isComplete())
{
   // need to check at runtime whether exportName already exists
   String expName = sExportName.getElementValue();

   // The name is checked here, at save time, because another export with this name may have been
   // created since the step was filled in.
   if (CatalogToCatalogExport.getByName(ctx, expName) != null)
   {

      fatal = true;
      fmtMsg = ctx.getMessage(ResourceList.CATALOG_ERROR_SAME_EXPORT_NAME).toString();
      out.println(UtilBean.showError(ctx, fmtMsg));
   }

   
   if (!fatal)
   {
      
      // The insert below runs in its own transaction. It is committed right after the insert and
      // rolled back in the catch, so an approval request is never stored without its export.
      ctx.getDBContext().useTransaction();
	  	  	  
      try 
      {

         String scriptPath = ((DocBean)scriptBean).getPath();
         // The parameter document path is used only for scripts that need parameters; otherwise
         // the path is empty.
         String inputParamsPath = scriptBean.needInputParameters() ? ((DocBean)inputParamsDocBean).getPath() : "";

         switch (exported.getExportType().num)
         {
            default:

               {
                  int versionOne = Checks.checkVersionId(null);
                  
                  String diffTypeValue = "";
                  if (diffTypeValue.equals(DiffTypeEnum.ALL_ENUM.toString(ctx))) {
                    diffTypeValue = DiffTypeEnum.ALL_ENUM.db;
                  }

                  // get request id
                  int requestId = Checks.checkRequestId(null);

                  // check for approval
                  if (Checks.isUserIdValid(requestUser.getType()))
                  {
                     GenAppReqRequest approvalRequest = new GenAppReqRequest();
                     approvalRequest.setApproverId( Checks.checkUserId(requestUser.getType()) );
                     approvalRequest.setStatus( RequestStatusEnum.NEW_ENUM.db );
                     approvalRequest.setType( RequestTypeEnum.SYNDICATION_ENUM.db );
                     approvalRequest.setCmpId( ctx.getCompanyId() );
                     requestId = GenAppReqRequestTable.getSequence( ctx );
                     approvalRequest.setId( requestId );
                     GenAppReqRequestTable.insertAll( ctx, approvalRequest );
                  }

                  // The export row holds the company, name, export type code, source catalog,
                  // selection, version, destination catalog, spec map, diff type, job id, approval
                  // request id and the script and parameter paths.
                  GenCtgCceCtlgCtlgExport expBean = new GenCtgCceCtlgCtlgExport(ctx.getCompanyId(),
                                                                                Checks.checkCatalogCatalogExportId(null),
                                                                                expName, 
                                                                                exported.getExportType().db,
                                                                                ((IUnique)source.getBean()).getId(),
                                                                                selection.getBean().getId(),
                                                                                sourceVersionOne.getId(), 
                                                                                versionOne, 
                                                                                ((IUnique)destination.getBean()).getId(),
                                                                                ((IUnique)map.getBean()).getId(),
                                                                                diffTypeValue,
                                                                                Checks.checkJobId(null),
                                                                                requestId,
                                                                                scriptPath,
                                                                                inputParamsPath);

                  CatalogToCatalogExport export = new CatalogToCatalogExport(ctx, expBean);
                  export.insert(ctx);
                  
                  // manual commit (work is finished)
                  ctx.getDBContext().commit();
                  
                  // On success, a result message is shown with a link to the catalog-to-catalog
                  // export console.
                  out.println(UtilBean.showResultWithLink(ctx,
                                                          ResourceList.CATALOG_INFO_EXPORTS_PROFILE11,
                                                          ResourceList.PAGE_OBJ_CATALOG_TO_CATALOG_EXPORT_CONSOLE,
                                                          ResourceList.CATALOG_INFO_EXPORTS_PROFILE3));
out.write("\n");

                  break;
               }
         }

         
      }        
      catch (Exception e) 
      {
         // manual rollback (work is not finished)
         ctx.getDBContext().rollback();
         // Any exception after useTransaction undoes both inserts and shows the scheduling error
         // together with the exception.
         out.println(UtilBean.showError(ctx, ctx.getMessage(ResourceList.SCHEDULER_ERROR_COULD_NOT_SCHEDULE_JOB).toString(), e));
      } 

   }
}
out.write("\n");
// The back link table is printed on every valid request, whether or not the save ran.
out.print( back.displayBackTable(ctx));
out.write("\n<p>\n");
out.write("\n");
out.write("\n");
out.write("\n");

            out.write("\n\n\n<!-- start footer -->\n\n");
}
            ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));

            out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

// A failure in timing or performance recording is printed and ignored, so the footer is still
// written.
try
{
    timer.stop();
    out.println("sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";");
    AustinPerformance.update( subMenu, timer.getDiff());
}
catch(Throwable tt)
{
    tt.printStackTrace();
}

            out.write("\n// alert(sPerformance);\n</script>\n\n");
            out.println( ctx.getGUIContext().getLook().displayBottomRow( subMenu));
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
} catch ( Throwable t){
    // By default the user gets a script that sends the top window to the static error page. This
    // is replaced by the stack trace only when exception_visible is "true" and the context is
    // Austin.
    String _msg = "<script language=\"JavaScript\">\n" +
                  "top.document.location.href = \"" + Tools.getURL( ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) +"\"\n" +
                  "</script>\n";
    try{
        if(!(t instanceof AustinException))
            Logger.getLogger( "jsp.footer").error( "Not an AustinException", t);
        String str = Configuration.getValue("exception_visible","");

        if("true".equals(str)){
            if(ctx.isAustin()){
                CharArrayWriter car = new CharArrayWriter(1000);
                PrintWriter pw = new PrintWriter(car);
                t.printStackTrace( pw );
                _msg = UtilBean.showError(ctx, car.toString());
                pw.close();
            }
        }
    }
    catch(Throwable tt){
    }
    finally{
        // Printed from finally, so some message reaches the client even if logging or formatting
        // fails.
        out.println(_msg);
    }
}
finally{
    // First releases the page's DB resources. The performance log is then dumped in a separate
    // transaction that is committed, or rolled back on failure. Cleanup runs once more either way,
    // so no transaction stays open.
    try{
        ctx.getDBContext().cleanUp();
        ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
        ctx.getDBContext().useTransaction();
        ctx.getPerfLog().dump();
        ctx.getDBContext().commit();
    }
    catch(Throwable t){
        ctx.getDBContext().rollback();
        t.printStackTrace();
        Logger.getLogger( "jsp.footer").error( "Performance: rollback", t);
    }
    finally{
        ctx.getDBContext().cleanUp();
    }
    // Matches the registerJSP call at the start of the page and runs on every path out of the
    // inner try.
    FuzaoThread.unregisterThread();
}

          // A pending forward, such as one set by a bean during rendering, replaces this page's
          // output. Its parameters become a query string, the first prefixed by "?" and the rest
          // by "&". For example, {a=1, b=2} gives "?a=1&b=2", in the HashMap's iteration order.
          if( null != (ctx) && null != (ctx.getGUIContext()) && ctx.getGUIContext().isJSPForwardSet()) {
             StringBuffer tmpUrl = new StringBuffer("");
             HashMap forwardParams = ctx.getGUIContext().getJSPForwardParams();

             if(null != forwardParams && forwardParams.size() > 0)
             {
               int paramCount = 0;
               Iterator iterator = forwardParams.entrySet().iterator();

               while (iterator.hasNext())
               {
                 Map.Entry entry = (Map.Entry) iterator.next();
                 String key = (String) entry.getKey();
                 String value = (String) entry.getValue();
                 if (paramCount == 0)
                   tmpUrl.append("?" + key + "=" + value + "");
                 else
                   tmpUrl.append("&" + key + "=" + value + "");

                 paramCount++;
               }

             }

             // Each UTF-8 byte of the query string becomes one ISO-8859-1 character. For example,
             // "é" turns into two characters.
             String gotoURL = ctx.getGUIContext().getJSPForwardURL() + new String(tmpUrl.toString().getBytes("UTF-8"), "ISO8859-1");
             // The stored URL is cleared so that a later request in this session does not forward
             // again.
             ctx.getGUIContext().setJSPForwardURL(null);

             // The buffered output is dropped because forward needs an uncommitted response.
             out.clear();
             pageContext.forward(gotoURL);
             return;
          }

            out.write("\n");
            out.write("\n");
            out.write("\n");
        } catch (Throwable t) {
            // The partial page in the buffer is discarded so the error page does not follow
            // half-written HTML.
            if (out != null && out.getBufferSize() != 0)
                out.clearBuffer();
            if (pageContext != null) pageContext.handlePageException(t);
        } finally {
            // Runs on every exit, including the early login forward and return, so tags and the
            // page context are always released.
            while (!_jspxTagObjects.empty()) {
                ((Tag) _jspxTagObjects.pop()).release();
            }
            if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
        }
    }
}
