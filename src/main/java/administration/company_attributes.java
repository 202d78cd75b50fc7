/*
 * Serves an administration page that shows and saves a company's localization and currency-symbol
 * settings. _jspService gets the session-scoped AustinContext and sends requests with an invalid
 * security context to the login page. It then checks view access, writes the HTML head with its
 * session-timeout scripts and menu breadcrumb, and, when access holds, writes a form; a post with
 * doit "submit_changes" hands the request to LocaleUtils to update both tables before they are
 * shown again. A finally block closes performance logging inside one DB transaction, and a forward
 * URL left on the GUI context is followed at the very end. The static subMenu value is the page
 * key behind every access check, menu lookup, URL and performance record.
 */
package administration;

import com.ibm.ccd.perf.common.AustinPerformance;

import common.appsvr.current.context.FuzaoRequest;
import common.error.AustinException;
import common.jspTools.UtilBean;
import common.locale.ResourceList;
import common.logger.Logger;
import common.menu.Tools;
import common.menu.TopMenu2;
import common.menu.interfaces.IColorScheme;
import common.selectBeans.BackLink;
import common.util.ButtonList;
import common.util.Configuration;
import common.util.Const;
import common.util.FuzaoThread;
import common.util.LocaleUtils;
import common.util.StringUtils;
import common.web.webobjects.Form;

import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;

public class company_attributes extends com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase {

    /**
     * Page key passed to every lcl page lookup (URL, id, title, menu, flags) and to the activity
     * log and AustinPerformance; being static, all requests share it.
     */
    static int subMenu = common.locale.ResourceList.PAGE_OBJ_ADM_COMPANY_ATTRIBUTES;

    static final String cvsHeader = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/public_html/administration/company_attributes.jsp#1 $";
    static final String cvsTagName = "$Name$";

  public company_attributes( ) {
  }

  /**
   * Set once under the double-checked lock in _jspService so _jspx_init runs at most once per
   * class, not once per request.
   */
  private static boolean _jspx_inited = false;

  public final void _jspx_init() throws org.apache.jasper.runtime.JspException {
  };

  /**
   * Writes the whole response for one request; control can also leave early through the login
   * forward or the trailing JSP forward, both of which clear the buffered output first.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {

    JspFactory _jspxFactory = null;
    javax.servlet.jsp.PageContext pageContext = null;
    HttpSession session = null;
    JspWriter out = null;
    JspWriter _jspx_out = null;


    // Any Tag pushed here is released in the outermost finally so tag handlers are returned even
    // when the page throws.
    java.util.Stack _jspx_push_body_stack = new java.util.Stack();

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
      // The 8192-character buffer with autoflush matters because both forwards call out.clear(),
      // which only works while nothing has been flushed to the client yet.
      pageContext = _jspxFactory.getPageContext(this, request, response,
            "", true, 8192, true);
      pageContext.getServletContext();
      pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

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
      out.write("\n");
      out.write("\n\n\n\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
 // No-cache headers make the browser fetch the form again rather than show a stale copy after a
 // save.
 response.setHeader("Pragma", "no-cache"); response.setHeader("Expires", "-1"); response.setHeader("Cache-Control", "no-cache"); out.write("\n\n");
      out.write("\n\n");
      response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
      out.write("\n");
      common.context.AustinContext lcl = null;
        // Locking the session stops two concurrent requests of one session from each creating an
        // AustinContext and overwriting the other's "ctx" attribute.
        synchronized (session) {
            lcl = (common.context.AustinContext)pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
            if (lcl == null){
                try {
                    // Loads the bean through this class's loader; a missing class becomes
                    // InstantiationException and any other failure a ServletException, both ending
                    // in the outer catch that calls handlePageException.
                    Object oo = java.beans.Beans.instantiate(getClass().getClassLoader(), "common.context.AustinContext");
                    lcl = (common.context.AustinContext)oo;
                } catch (ClassNotFoundException exc) {
                    throw new InstantiationException(exc.getMessage());
                } catch (Exception exc) {
                    throw new ServletException(" Cannot create bean of class " + "common.context.AustinContext", exc);
                }
                pageContext.setAttribute("ctx", lcl, PageContext.SESSION_SCOPE);
            }
        }
      out.write("\n");

	FuzaoRequest req1 = new FuzaoRequest(request);
    // trigo_login is non-null only when the request carries that parameter, with null given to
    // checkString as the fallback.
    String trigo_login = common.util.StringUtils.checkString(
      req1.getParameter("trigo_login"),null);

    if (null != trigo_login)
    {
        // Initialising from the request before the validity check lets a login-bearing request
        // become valid on this same request.
        lcl.initializeContextFromRequest(req1);
    }

    if (!lcl.getSecurityContext().isValid()) {
        String url = null;
        // The return URL is kept only for the secure-invoker page or a login-bearing request, so
        // after login the user comes back to the same URI and query string; otherwise null is
        // stored as the forward target.
        if (subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER || null != trigo_login)
        {
            url = ((HttpServletRequest)req1).getRequestURI() + "?" + ((HttpServletRequest)req1).getQueryString();
        }
        lcl.getGUIContext().setJSPForwardURL(url);
        out.write("\n");
        _jspx_out = out;
        // Buffered output is discarded before forwarding; a forward after the response was
        // committed would fail.
        out.clear();
        pageContext.forward("" + Tools.getURL(lcl,ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
        return;
    }

      try {
        FuzaoThread.registerJSP(lcl.getPageURL(subMenu));
        lcl.getPerfLog().reset();
        lcl.getPerfLog().begin("Page::" + lcl.getPageURL(subMenu));

        // Denial starts true only when the user lacks the "<pageId>__view" action and the page is
        // not the no-privilege or sign-out page; the next line keeps it only if the page is also
        // not one of the other exempt pages. For example, a user without the view action on this
        // page keeps bDeny true through both steps.
        boolean bDeny = (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT)
          && !lcl.getSecurityContext().hasAccess(common.security.ObjectActionInfo.getObjectActionId(
                                lcl.getPageId(subMenu) + "__view"));

        bDeny = bDeny && !(subMenu == ResourceList.PAGE_OBJ_ADM_EFF_COMPANY) && !(subMenu == ResourceList.PAGE_OBJ_RENDERER) &&
            (subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP) && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT;
        // Independently of actions, a page flagged Austin-only is denied to any user for whom
        // isAustin() is false.
        bDeny = bDeny || (lcl.getPageAustinOnlyFlag(subMenu) && !lcl.isAustin());

        // Help pages (id starting with "HELP_") are never marked invalid; for others the flag does
        // not stop rendering but switches the body to the privilege warning further down.
        if (bDeny && (lcl.getPageId(subMenu).indexOf("HELP_") != 0))
        {
            lcl.setValid(false);
        }

        // Setting current page
        lcl.getGUIContext().setCurrentSubMenu(subMenu);

      // Company used for the activity log when the user is an Austin user.
      int companyId = lcl.getCompanyId();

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
      out.write("\n\n<!-- i18n_begin by jdoe, 2004-07-19 -->\n");
      out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\t\n");
      out.write("<!-- i18n_end by jdoe, 2004-07-19 -->\n\n");
      out.write("\n");
      out.write("\n");
 
  //***************************** Export Version Mark *****************************
  String appendStyle = "";
  // When GB18030 support is on, the popup markup below gets an inline font style; otherwise
  // appendStyle stays empty and adds nothing.
  if(common.util.Configuration.getValue("GB18030_enabled", "off").equals("on"))
  {
            appendStyle = "style=\"font-family:宋体-18030\"";  //GB18030 translation
    }
     
      out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");

    //****************************** Export Version Mark- show and hidden function ******
    
      out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n    // i18n_begin by asmith, 2004-07-12\n    var oPopup = window.createPopup();\nfunction show(obj)\n{   \n    \n    var display='<table><tr><td nowrap ");
      // Inserted inside the opening td tag of the popup table that show() builds from the selected
      // option text.
      out.print( appendStyle  );
      out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n//i18n_end\n</script>\n\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");
    //****************************** Export Version Mark- show and hidden function ******

    com.ibm.ccd.perf.common.AustinTimer timer = new com.ibm.ccd.perf.common.AustinTimer();
  
        // See if any language settings were passed as a part of the request
        if (null !=  req1.getParameter("locale")) {

            // Build the locale object with the given language setting
            String processed = req1.getParameter("locale");
            // The locale parameter is split on "_": "en_US" gives language "en", country "US",
            // variant ""; "de" gives only a language. StringTokenizer skips empty tokens, so "_US"
            // yields language "US".
            String language = "";
            String country = "";
            String variant = "";
            StringTokenizer stItem = new StringTokenizer(processed, "_");
            if (stItem.hasMoreTokens()) {
                language = stItem.nextToken();
                if (stItem.hasMoreTokens()){
                    country = stItem.nextToken();
                    if (stItem.hasMoreTokens()){
                        variant = stItem.nextToken();
                    }
                }
            }
            lcl.getLocaleContext().setLocale(new Locale(language, country, variant));
        }

        // Bit 0 of the log flag turns on activity logging; Austin users are logged under lcl's
        // company id, others under their security context's company.
        if ((1 & lcl.getSecurityContext().getLogFlag()) == 1)
        {
            common.gendb.GenSecLogUseractivityTable.insert(lcl, new common.gendb.GenSecLogUseractivity(
                        lcl.getSecurityContext().getUserId(),
                        (lcl.isAustin()) ? companyId : lcl.getSecurityContext().getCompanyId(),
                        subMenu,
                        new java.util.Date() ) );
        }

        lcl.getLocalContext().setPage(subMenu);

        // Header timing starts here and ends after the hidden inputs, separating header cost from
        // body cost in the perf log.
        lcl.getPerfLog().begin("Page::Header::" + lcl.getPageURL(subMenu));

        // Build the look & feel when one is requested
        if (null !=  req1.getParameter("display_look"))
        {
            // Rebuilding the look must happen before the head is written, since the stylesheet and
            // paragraph markup below come from getLook().
            lcl.getGUIContext().buildLook(req1.getParameter("display_look"));

        }

      out.write("\n\n<html ");
 
        // Right-to-left regions get dir="RTL" on the html element.
        if (common.util.LocaleUtils.isBidiRegion(lcl.getLocaleContext().getLocale()))
        {
            out.write(" dir=\"RTL\" ");
        }
    
      out.write(">\n<head>\n<title>");
      out.print( Tools.displayTitle(lcl,subMenu) );
      out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print( Const.CHARSET_VALUE );
      out.write("\">\n\n");
      out.print( UtilBean.getHeadFont() );
      out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
      out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
      out.write("\n\n");
      out.print( lcl.getGUIContext().getLook().getStyleSheet());
      out.write("\n\n");
      out.print( UtilBean.getAppFont(lcl) );
      out.write("\n\n");

    int iTimeoutVal;
    int iTimeoutWarning;

    // Timeout is in seconds, defaulting to 1800 when the setting is missing or not an int; the
    // warning margin is one sixth. With 1800, the scripts fire after 1000*(1800-300) = 1,500,000
    // ms and the message says 300/60 = 5 minutes remain.
    iTimeoutVal = common.util.StringUtils.checkInt(common.util.Configuration.getValue(
        "max_inactive_interval"), 30*60);

    iTimeoutWarning = iTimeoutVal/6;

      // The IE4 version asks the user and, on confirm, submits the hidden reset_session_form to
      // /blank.jsp to keep the server session alive and re-arms itself; if a post happened
      // recently it waits only the remaining time.
      out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print(1000*(iTimeoutVal-iTimeoutWarning));
      out.write(")\n        {\n            if (window.confirm(\"");
      out.print(lcl.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT,
                                    new Object[] {iTimeoutWarning/60+""} ) );
      out.write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print( 1000*(iTimeoutVal-iTimeoutWarning));
      out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print( 1000*(iTimeoutVal-iTimeoutWarning));
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print(1000*(iTimeoutVal-iTimeoutWarning));
      // The non-IE4 version writes the confirm and the keep-alive form into a small popup window
      // instead of a hidden iframe.
      out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");
      out.print(lcl.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT,
                                    new Object[] {iTimeoutWarning/60+""}));
      out.write("\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print( 1000*(iTimeoutVal-iTimeoutWarning));
      out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print( 1000*(iTimeoutVal-iTimeoutWarning));
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print( 1000*(iTimeoutVal-iTimeoutWarning));
      out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print( 1000*(iTimeoutVal-iTimeoutWarning));
      out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
      out.print( UtilBean.getToolbarPos(lcl) );
      out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

    // Builds the breadcrumb: linkBuf starts with the current page name as plain text, and each
    // parent found in the loop is prepended as a link plus separator. For menus A > B > C the
    // result reads A-link, separator, B-link, separator, C.
    StringBuffer htmlBuf = new StringBuffer();
    StringBuffer linkBuf = new StringBuffer();
    TopMenu2  m = lcl.getMenu(subMenu);

    IColorScheme s = lcl.getGUIContext().getColorScheme(m.getColorSchemeName());

    htmlBuf.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");

    linkBuf.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");

    linkBuf.append("<b><font color='#111111'>");
    linkBuf.append(m.getMainPageName(lcl));
    linkBuf.append("</font></b></td>");

    while (m.getParentMenu() != null)
    {
        m = m.getParentMenu();

        String menu1 = null;
        if (null != m.getParentMenu())
        {
             menu1 = m.getMainPageName(lcl);
        }
        else
        {
            // The topmost menu shows its menu name; intermediate menus show their main page name.
            menu1 = m.getName();
        }

        // Swapping buffers and appending the old one afterwards is how each parent cell is
        // prepended.
        StringBuffer temp = linkBuf;
        linkBuf = new StringBuffer();

        linkBuf.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
        linkBuf.append(lcl.getPageURL(m.getMainPageId()));
        linkBuf.append("'><b><font color='#111111'>");
        linkBuf.append(menu1);
        linkBuf.append("</font></b></a></td>");

        linkBuf.append("<td valign='middle'>"+s.getSeparatorImgTag(lcl)+"</td>");

        linkBuf.append(temp);
    }

    htmlBuf.append(linkBuf);

    htmlBuf.append("</tr></table>");


      out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");
  // For pages that can be bookmarked, the JS-escaped link is handed to the left frame's
  // LastVisitedModule.addLink, but only when every frame in the chain exists.
  if (lcl.getPageAddFlag(subMenu))
  {
    String sLink =  "<a class=popupMenu target=rightframe href=\"" + lcl.getPageURL(subMenu) + "\">" +
                    "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">"+
                    lcl.getPageTitle(subMenu) + "</td></a>";
    

      out.write("\n   page_bookmark_mylinks_submenu_id = '");
      out.print( lcl.getPageId(subMenu));
      out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
      out.print(subMenu );
      out.write("', '");
      out.print(    common.util.StringUtils.escapeForJS(sLink));
      out.write("');\n           }\n        }\n    }\n");
  }

      out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
      // The breadcrumb markup above uses only single-quoted attributes, so it fits inside this
      // double-quoted script string.
      out.print( htmlBuf.toString() );
      out.write("\";\n    }\n}\n\n</script>\n\n");
      // Hidden inputs carry the numeric page key and the page id string; they are written before
      // the form opens.
      out.println("<input type=hidden name=pageId value='" + subMenu + "'>");
    out.println("<input type=hidden name=pageStr value='" + lcl.getPageId(subMenu) + "'>");
    lcl.getPerfLog().end("Page::Header::" + lcl.getPageURL(subMenu));
    
    lcl.getPerfLog().begin("Page::Body::" + lcl.getPageURL(subMenu));

    // Shows the privilege warning instead of the form, then resets the flag so it does not carry
    // over to the next request on this session context.
    if (!lcl.isValid())
    {
        out.println(lcl.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
        out.println("You do not have privilege to access this page." + "<br>");
        out.println(lcl.getGUIContext().getLook().endParagraph());
        lcl.setValid(true);
    }
    else
    {

      // Exposes localized sync-fail and item-modified messages to client scripts through the
      // SMARTRENDERER object.
      out.write("\n\n<script>\nfunction smartrenderer()\n{\n  this.SYNC_FAIL_JS = \"");
      out.print(StringUtils.escapeForJS(lcl.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()));
      out.write("\";\n  this.ITEM_MODIFIED_JS = \"");
      out.print(StringUtils.escapeForJS(lcl.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()));
      out.write("\";\n  return this;\n}\n\nvar  SMARTRENDERER = smartrenderer();\n</script>\n");

      out.write("\n\n<!--i18n_begin-->\n");

      // The form's onsubmit returns false, so it is posted only through this function, which sets
      // doit to "submit_changes" before calling submit().
      out.write("\n\n<script src=\"/js/includefiles/js/perSelectListPlay_js_include.jsp\"></script>\n<!--i18n_end-->\n\n<script language='JavaScript' src=\"/js/perSelectListPlay.js\"></script>\n\n\n<script language=\"JavaScript\">\nfunction submit_edit_company_attributes()\n{\n    var f = document.edit_company_attributes;\n\n    f.doit.value = \"submit_changes\";\n    f.submit();\n\n}\n\n</script>\n");

    // Defaults to "" so a first visit or a plain GET never matches "submit_changes".
    String doit = common.util.StringUtils.checkString(req1.getParameter("doit"), "");
    common.util.StringUtils.checkString(req1.getParameter("qq"), "");

    String formName = "edit_company_attributes";

    BackLink bl = new BackLink(req1);

    ButtonList buttonList = new ButtonList();

    // Buttons are a back link built from the request and a save button whose onClick calls the
    // submit function for formName.
    buttonList.addButton(lcl, bl);
    buttonList.addButton(UtilBean.getSubmitButtonJS(lcl,
        lcl.getImage(common.locale.ResourceList.COMMON_IMAGE_COMMIT_BUTTON),
        lcl.getMessage(ResourceList.GENERAL_INFO_SAVE_CHANGES).toString(),
        "onClick='submit_" + formName + "(); return false'",
        true, null));


      out.write("\n<form method=post name='");
      out.print( formName );
      out.write("' action='");
      out.print( Tools.getURL(lcl, subMenu));
      out.write("' onsubmit='return false'>\n<input type=hidden name=doit >\n");
 
    // On save the currency table is handled first; a non-empty result names currencies that could
    // not be deleted and is shown as a message. The localization table is then saved and the
    // success message is printed in either case.
    if ("submit_changes".equals(doit))
    {
        String sResult = LocaleUtils.handleCurrencyTable( lcl, req1 );
        if (sResult != null && !"".equals(sResult))
        {
             out.println(UtilBean.showResult(lcl,
            lcl.getMessage(ResourceList.GENERAL_INFO_CURRENCY_COULD_NOT_DELETED,
                new Object[] {sResult}).toString()));
        }
        LocaleUtils.handleLocalizationTable( lcl, req1 );
        out.println(UtilBean.showResult(lcl, lcl.getMessage(ResourceList.GENERAL_INFO_ATTRIBUTES_SAVED_SUCCESSFULLY).toString()));
    }


    // The same Form is given to both table builders before its JavaScript validation code is
    // written, so the script is emitted only after both tables are built.
    Form form = new common.web.webobjects.Form(lcl, formName);

    // Table
    out.println(lcl.getGUIContext().getLook().startParagraph(subMenu,lcl.getMessage(ResourceList.GENERAL_INFO_COMPANY_SETUP).toString(), -1));
    out.println(LocaleUtils.displayLocalizationTable( lcl, req1, form ).displayTable());
    out.println(LocaleUtils.displayCurrencySymbolTable( lcl, req1, form ).displayTable());

    out.println(lcl.getGUIContext().getLook().endParagraph());

    out.println("<script language=\"JavaScript\">\n");
    out.println(form.getJSValidationCode());
    out.println("</script>\n");

    out.println(lcl.getGUIContext().getLook().getScroller(subMenu, buttonList));
    out.println(buttonList.toString());

      out.write("\n\n</form>\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n\n<!-- start footer -->\n\n");
  }  // lcl.isValid()

    // Closes the body timing opened after the header.
    lcl.getPerfLog().end("Page::Body::" + lcl.getPageURL(subMenu));

      // Client-side time since initialTime is written into sPerformance; the server time is
      // appended below.
      out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

    // Timer or performance-update failures are only printed, so they cannot turn a rendered page
    // into the error page.
    try {
        timer.stop();
        out.println("sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";");
        AustinPerformance.update(subMenu, timer.getDiff());
    }
    catch (Throwable t)
    {
        t.printStackTrace();
    }

      out.write("\n// alert(sPerformance);\n</script>\n\n");
      out.println(lcl.getGUIContext().getLook().displayBottomRow(subMenu));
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
catch (Throwable t)
{
        // Default error output sends the top window to the static error page.
        String errorScript =
            new StringBuffer().
                append("<script language=\"JavaScript\">\ntop.document.location.href = \"").
                append(Tools.getURL(lcl,ResourceList.PAGE_OBJ_STATIC_ERROR)).
                append("\"\n").
                append("</script>\n").
                toString();

        try {

            // Only exceptions that are not AustinException are logged to "jsp.footer".
            if (!(t instanceof AustinException))
            {
                Logger.getLogger("jsp.footer").error("Not an AustinException", t);
            }

            // The stack trace replaces the redirect only when exception_visible is "true" and the
            // user is an Austin user.
            if ("true".equals(Configuration.getValue("exception_visible","")) &&  lcl.isAustin() )
            {
                CharArrayWriter carWriter = new CharArrayWriter(1000);
                PrintWriter printWriter = new PrintWriter(carWriter);
                t.printStackTrace(printWriter);
                errorScript = UtilBean.showError(lcl, carWriter.toString());
                printWriter.close();
            }

        } catch ( Throwable   tu ) {
            // failures while reporting fall back to the error page script
        } finally {
            // Runs even if error reporting itself failed, so some error output is always written.
            out.println(errorScript);
        }
}
finally
{
    try {
        // Ends the overall page timing and dumps the perf log, then commits both in one DB
        // transaction; any failure rolls back, and cleanUp runs again in every case.
        lcl.getDBContext().cleanUp();
        lcl.getPerfLog().end("Page::"+lcl.getPageURL(subMenu));
        // the following all have to be executed at the same db transaction
        lcl.getDBContext().useTransaction();
        lcl.getPerfLog().dump();
        lcl.getDBContext().commit();
    }
    catch (Throwable t)
    {
        lcl.getDBContext().rollback();
        t.printStackTrace();
        Logger.getLogger("jsp.footer").error("Performance: rollback",t);
    }
    finally
    {
        lcl.getDBContext().cleanUp();
    }

    // Pairs with registerJSP so the thread is unregistered whether or not the page threw.
    FuzaoThread.unregisterThread();
}

// A forward requested during rendering runs only after the DB work above has finished.
if (null != lcl && null != lcl.getGUIContext() && lcl.getGUIContext().isJSPForwardSet() )
{
    StringBuffer sSBAdditionalParams = new StringBuffer("");

    HashMap addParams = lcl.getGUIContext().getJSPForwardParams();

    // Parameters become a query string, e.g. {a=1, b=2} gives "?a=1&b=2"; HashMap iteration order
    // decides the order of the pairs.
    if (null != addParams && addParams.size() > 0)
    {
        boolean first = true;
        for (Iterator iter = addParams.entrySet().iterator(); iter.hasNext();)
        {
            Map.Entry entry = (Map.Entry) iter.next();
            String sKey = (String) entry.getKey();
            String sValue = (String) entry.getValue();
            if (first)
            {
                first = false;
                sSBAdditionalParams.append("?" + sKey + "=" + sValue + "");
            }
            else
            {
                sSBAdditionalParams.append("&" + sKey + "=" + sValue + "");
            }
        }
    }

    // Re-reading the UTF-8 bytes as ISO8859-1 gives each UTF-8 byte its own char, so "é" becomes
    // the two chars of its UTF-8 encoding.
    String sJspForwardURL = lcl.getGUIContext().getJSPForwardURL() + new String(sSBAdditionalParams.toString().getBytes("UTF-8"), "ISO8859-1");

    // The stored URL is cleared so a later request of this session does not forward again.
    lcl.getGUIContext().setJSPForwardURL(null);
        out.clear();

      _jspx_out = out;
      pageContext.forward("" + sJspForwardURL + "");
      return;
} 

      out.write("\n");
      out.write("\n");
      out.write("\n                                                            ");
 }  catch (Throwable t) { out = _jspx_out; if (out != null && out.getBufferSize() != 0) out.clearBuffer(); if (pageContext != null) pageContext.handlePageException(t); }
    finally {
      // Releases any tags left on the push-body stack, then returns the page context to the
      // factory.
      while (!_jspx_push_body_stack.empty())
        ((Tag) _jspx_push_body_stack.pop()).release();
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }

  
}
