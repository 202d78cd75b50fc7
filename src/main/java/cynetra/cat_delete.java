/*
 * Serves the page that deletes a catalog: it checks the user's login and rights, lets the user
 * choose a catalog, explains why that catalog can or cannot be removed, and on confirmation
 * schedules a deletion job instead of deleting in the request. A session-scoped context object
 * carries the login, locale, GUI state, database transaction and performance log across every
 * step. The page first writes a shared header, then a catalog chooser and a review panel, then a
 * footer. The database work is committed, or rolled back on failure, only after rendering. A
 * forward that was requested during the page is carried out last.
 */
package cynetra;

import com.ibm.ccd.content.interfaces.ICatalog;
import com.ibm.ccd.element.interfaces.IContainer;
import com.ibm.ccd.element.interfaces.INamed;
import com.ibm.ccd.element.interfaces.IUnique;
import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;
import com.ibm.ccd.scheduler.common.Job;
import com.ibm.ccd.scheduler.common.Schedule;
import com.ibm.ccd.workflow.interfaces.ICollaborationArea;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.austinBeans.CatalogBean;
import common.context.AustinContext;
import common.db.QueryExec;
import common.enum_.gen.CatalogAttributeEnum;
import common.enum_.gen.ExecutableEnum;
import common.enum_.gen.ScheduleTypeEnum;
import common.error.AustinException;
import common.gendb.GenSchSchSchedule;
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
import common.selectBeans.SelectCtg;
import common.selectBeans.SelectCtgVersion;
import common.util.ButtonList;
import common.util.Checks;
import common.util.Configuration;
import common.util.Const;
import common.util.FuzaoThread;
import common.util.LocaleUtils;
import common.util.SessionBeanBasket;
import common.util.StringUtils;
import common.util.common.Attributes;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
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

public class cat_delete extends HttpJspBase {
  /**
   * Page identifier used for every per-page lookup below: the page URL and id, the menu, the
   * activity-log entry, the performance labels and the access check. It is compared against
   * several special page ids, and for this page only the general rules apply.
   */
  static int subMenu = ResourceList.PAGE_OBJ_CAT_DELETE;
  static final String cvsHeader = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/src/java/com/ibm/ccd/content/jsp/cat_delete.jsp#1 $";
  static final String cvsTagName = "$Name$";

/**
 * Handles each request in a fixed order: it gets or creates the session context, authenticates,
 * checks access, renders the page, commits in the inner finally block, and then forwards if one
 * was requested. The page context and tag handlers are released on every path, including the early
 * returns.
 */
public void _jspService(HttpServletRequest request, HttpServletResponse response)
          throws IOException, ServletException
      {
        JspFactory factory = null;
        PageContext pageContext = null;
        HttpSession session = null;
        JspWriter out = null;
        // tag handlers still to be released when the page is done
        Stack tagStack = new Stack();
        try {  
          // Double-checked flag so that _jspx_init runs once for the class. The flag is static, so
          // all instances share the one check.
          if(!_jspx_inited) {
            synchronized(this) {
              if(!_jspx_inited) {
                _jspx_init();
                _jspx_inited = true;
              }
            }
          }
          factory = JspFactory.getDefaultFactory();
          response.setContentType( "text/html;charset=ISO-8859-1");
  
          // Uses the standard JspFactory arguments: no error page URL, a session is required, an
          // 8192-character output buffer, and auto-flush. The buffer is what lets out.clear()
          // discard output before a forward.
          pageContext = factory.getPageContext(this, request, response, 
  			"", true, 8192, true);
          pageContext.getServletContext();
          pageContext.getServletConfig();
          session = pageContext.getSession();
          out = pageContext.getOut();

          out.write("<!--\n-- Example Vendor Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Example Vendor 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure\n-- restricted by GSA ADP Schedule Contract with Example Vendor.\n-->\n\n");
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
  
    // Turns off browser and proxy caching, so that Back or a reload fetches the catalog's current
    // state instead of showing a stale delete confirmation.
    response.setHeader("Pragma","no-cache");
    response.setHeader("Expires","-1");
    response.setHeader("Cache-Control","no-cache");
  
          out.write("\n\n");
          out.write("\n\n");
  
    // Replaces the ISO-8859-1 content type set at the start with the configured charset. The meta
    // tag written in the head uses the same Const.CHARSET_VALUE.
    response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
  
          out.write("\n");
 
          AustinContext ctx = null;
          
          // Locks on the session so that two parallel requests from one browser cannot each create
          // a context and overwrite each other's. The first request stores the bean in session
          // scope, and later ones reuse it.
          synchronized (session) 
          {
            ctx = (AustinContext)pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
            if (ctx == null)
            {
              try {
                // Builds the bean through java.beans.Beans with this class's loader. A missing
                // class becomes an InstantiationException, and any other failure becomes a
                // ServletException that names the bean class.
                ctx = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
              } catch (ClassNotFoundException exc) {
                throw new InstantiationException(exc.getMessage());
              } catch (Exception exc) {
                throw new ServletException(" Cannot create bean of class common.context.AustinContext", exc);
              }
              pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
            }
          }
 
          out.write("\n");
  
            FuzaoRequest fuzaoRequest = new FuzaoRequest(request);

            // Handle login parameters
            String temp = StringUtils.checkString(fuzaoRequest.getParameter("trigo_login"), null);
            // When the request carries a trigo_login parameter, the context is first filled in
            // from the request. This lets a login be submitted directly to this page.
            if (null != temp)
            {
                ctx.initializeContextFromRequest(fuzaoRequest);
            }      
            
            if (!((ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid())
            {
                // The current URL, with its query string, is kept for a return after login only
                // when this is the secure-invoker page or a login parameter came with the request.
                // Otherwise a null URL clears any earlier target.
                String url = subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER || null != temp ? fuzaoRequest.getRequestURI() + "?" + fuzaoRequest.getQueryString() : null;
                ctx.getGUIContext().setJSPForwardURL(url);
          
          out.write("\n");
  
            // Drops anything already buffered so that only the login page's output reaches the
            // client, and the return skips the rest of the page, including the commit block.
            out.clear();
            pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
            return;
            }              
  
    try
    {
        // Registers the page's URL with the thread here. The matching unregisterThread call sits
        // in the finally block near the end, so it runs even when rendering throws.
        FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
        ctx.getPerfLog().reset();
        ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));
        // Marks the context invalid when the user lacks the "<pageId>__view" right and the page is
        // none of the exempt pages. It also marks it invalid when the page is reserved for Austin
        // users and the user is not one. The body later shows a privilege warning instead of the
        // catalog UI.
        if ((subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE
                &&
                subMenu != ResourceList.PAGE_OBJ_SIGN_OUT
                &&
                !((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.
                getObjectActionId(ctx.getPageId(subMenu) + "__view")) &&
                subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY &&
                subMenu != ResourceList.PAGE_OBJ_RENDERER &&
                subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP &&
                    subMenu != ResourceList.PAGE_OBJ_SIGN_OUT)
                ||
                ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin())
        {
            // Help pages, whose id starts with "HELP_", are never blocked, even if the rule above
            // fails.
            if (!(ctx.getPageId(subMenu).indexOf("HELP_") == 0))
                ctx.setValid(false);
        }

        ctx.getGUIContext().setCurrentSubMenu(subMenu);

      int companyId = ctx.getCompanyId();
        
          out.write("\n\n");
          out.write("\n");
          out.write("\n");
          out.write("<!-- \n-- Example Vendor Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Example Vendor 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Example Vendor.\n--> \n");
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
          out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\t\n<!-- i18n_end by jdoe, 2004-07-19 -->\n\n");
          out.write("\n");
          out.write("\n");
 
String fontStyle = "";
// Only when the configuration value GB18030_enabled is exactly "on" does the popup cell in the
// show() script get a GB18030 font family. The default "off" leaves fontStyle empty.
if (Configuration.getValue("GB18030_enabled", "off").equals("on"))
{ 
  fontStyle = "style=\"font-family:\u5b8b\u4f53-18030\"";
}

          // Records the browser's start time. The script at the end subtracts it to report
          // client-side rendering time.
          out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
          out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n    // i18n_begin by asmith, 2004-07-12\n    var oPopup = window.createPopup();\nfunction show(obj)\n{   \n    \n    var display='<table><tr><td nowrap ");
          out.print( fontStyle );
          out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n//i18n_end\n</script>\n\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");
  
    // Starts the server-side timer. It is stopped at the page footer, and its difference is
    // reported to AustinPerformance.
    AustinTimer timer = new AustinTimer();

        // An optional locale parameter switches the session locale. The value is split on
        // underscores into language, country and variant: "en_US" gives en, US and an empty
        // variant, "fr" gives only a language, and any tokens after the third are ignored.
        if (null != fuzaoRequest.getParameter("locale"))
        {
            String desiredLocale = fuzaoRequest.getParameter("locale");
            String language = "";
            String country = "";
            String variant = "";
            // Parse out the language, country, and variant.
            StringTokenizer st = new StringTokenizer(desiredLocale, "_");  
            if (st.hasMoreTokens())
            {
                language = st.nextToken();
                if (st.hasMoreTokens())
                {
                    country = st.nextToken();
                    if (st.hasMoreTokens())
                    {
                        variant = st.nextToken();
                    }
                }
            }
            Locale locale = new Locale(language, country, variant);
            ctx.getLocaleContext().setLocale(locale);
        }

        // User activity is logged only when the lowest bit of the user's log flag is set. A flag
        // of 3 logs, and a flag of 2 does not.
        if ((1 & ((IUserData) ctx.getSecurityContext()).getLogFlag()) == 1)
        {
            int userId = ((IUserData) ctx.getSecurityContext()).getUserId();
            // An Austin user's visit is logged under the company the context is working in. Other
            // users are logged under their own company.
            int cmpId =
                ctx.isAustin() ? companyId : ((IUserData) ctx.getSecurityContext()).getCompanyId();
            GenSecLogUseractivity bean = new 
              GenSecLogUseractivity(userId, cmpId, subMenu, new Date());

        GenSecLogUseractivityTable.insert(ctx, bean);
        }

        ctx.getLocalContext().setPage(subMenu);
        ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));

        // color scheme request
        String displayText = fuzaoRequest.getParameter("display_look");
        // A display_look parameter rebuilds the GUI look before the head is written, so the style
        // sheet printed below already reflects the change.
        if (null != displayText)
            ctx.getGUIContext().buildLook(displayText);
        
          out.write("\n\n<html ");
 // For bidirectional locales the whole document is marked right-to-left.
 if (LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale())) { 
          out.write(" dir=\"RTL\" ");
 } 
          out.write(">\n<head>\n<title>");
          out.print( Tools.displayTitle(ctx, subMenu) );
          out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
          out.print( Const.CHARSET_VALUE );
          out.write("\">\n\n");
          out.print( UtilBean.getHeadFont() );
          out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
          out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
          out.write("\n\n");
          out.print( ctx.getGUIContext().getLook().getStyleSheet() );
          out.write("\n\n");
          out.print( UtilBean.getAppFont(ctx) );
          out.write("\n\n");
  // The session timeout defaults to 1800 when the setting is missing or not a number. The value is
  // in seconds, since the scripts multiply it by 1000 to compare it with browser milliseconds.
  int checkInt = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"),1800);
// The warning comes one sixth of the timeout before expiry. With 1800, subTime is 300, so the
// prompt appears after (1800-300)*1000 = 1500000 ms, and the message argument is 300/60 = 5.
int subTime = checkInt/6;
          out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
          out.print( (checkInt - subTime) * 1000 );
          out.write(")\n        {\n            if (window.confirm(\"");
          out.print( ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] {(subTime/60) + ""}) );
          out.write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
          out.print( (checkInt - subTime) * 1000 );
          out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
          out.print( (checkInt - subTime) * 1000 );
          out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
          out.print( (checkInt - subTime) * 1000 );
          out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");
          out.print( ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] {(subTime/60) + ""}) );
          out.write("\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
          out.print( (checkInt - subTime) * 1000 );
          out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
          out.print( (checkInt - subTime) * 1000 );
          // In IE4 the keep-alive form posts into a hidden iframe. Other browsers get a small
          // popup window that asks the user and submits the form from there. Both reschedule
          // themselves with the same interval.
          out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
          out.print( (checkInt - subTime) * 1000 );
          out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
          out.print( (checkInt - subTime) * 1000 );
          out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
          out.print( UtilBean.getToolbarPos(ctx) );
          out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");
 
        // Builds the breadcrumb as an HTML table. The current page's name is the last, bold cell,
        // and each parent menu is put in front of it as a link followed by a separator image.
        StringBuffer sbCsPath = new StringBuffer();

        StringBuffer sbPath = new StringBuffer();
        StringBuffer sbPathItems = new StringBuffer();

        TopMenu2 tm = ctx.getMenu(subMenu);
        IColorScheme cs = ctx.getGUIContext().getColorScheme(tm.getColorSchemeName());
        
        sbCsPath.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
        
        String sName = tm.getMainPageName(ctx);
        sbPathItems.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
        sbPathItems.append("<b><font color='#111111'>");
        sbPathItems.append(sName);
        sbPathItems.append("</font></b></td>");
        
        // Walks up the menu tree. Each pass turns what has been built so far into the tail and
        // puts the parent's cell in front. For a chain A > B > C, the first pass gives "B sep C"
        // and the second gives "A sep B sep C". The topmost menu shows its own name, and
        // intermediate menus show their main page name.
        while (tm.getParentMenu() != null)
        {
            tm = tm.getParentMenu();
            sName = tm.getParentMenu() == null ? tm.getName() : tm.getMainPageName(ctx);
            
            sbPath = sbPathItems;
            
            sbPathItems = new StringBuffer();
            
            sbPathItems.append("<td valign='middle' nowrap style='font-size:7pt'>");
            sbPathItems.append("<a target=rightframe href='" + ctx.getPageURL(tm.getMainPageId()) + "'>");
            sbPathItems.append("<b><font color='#111111'>" + sName + "</font></b></a></td>");
            
            sbPathItems.append("<td valign='middle'>" + cs.getSeparatorImgTag(ctx) + "</td>");
            
            sbPathItems.append(sbPath);
            
        }
        
        sbCsPath.append(sbPathItems);
        
        sbCsPath.append("</tr></table>");

          out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n");
          out.write("<script language='JavaScript'>\n");
          out.write("\n");
          out.write("var page_bookmark_mylinks_extra = '';\n");
          out.write("var page_bookmark_mylinks_title = '';\n");
          out.write("var page_bookmark_mylinks_submenu_id = '';\n");
 
	// For pages flagged as bookmarkable, the page is added to the left frame's recently visited
	// list. The script reaches that list through three nested frames, checking each for null so
	// that the page still works outside the frame set.
	if ((ctx.getPageAddFlag(subMenu)))
	{ //add bookmarks
        String addUrl = ctx.getPageURL(subMenu);
        String addTitle = ctx.getPageTitle(subMenu);

        StringBuffer bookmarkStr = new StringBuffer();
        bookmarkStr.append("<a class=popupMenu target=rightframe href=\"" + addUrl + "\">");
        bookmarkStr.append("<td " + "onMouseOver=this.style.backgroundColor=\"e4e4e4\" " + "onMouseOut=this.style.backgroundColor=\"\">");
        bookmarkStr.append(addTitle + "</td></a>");
        
          out.write("\n");
          out.write("   page_bookmark_mylinks_submenu_id = '");
          out.print( ctx.getPageId(subMenu) );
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
          out.print( subMenu );
          out.write("', '");
          // The link HTML is escaped for JavaScript because it is placed inside a single-quoted
          // string literal in the addLink call.
          out.print( StringUtils.escapeForJS(bookmarkStr.toString()) );
          out.write("');\n");
          out.write("           }\n");
          out.write("        }\n");
          out.write("    }\n");
 } //add bookmarks 
          out.write("\n");
          out.write("\n");
          out.write("if (window.parent)\n");
          out.write("{\n");
          out.write("    if (window.parent.document.getElementById(\"path_of_active_page\"))\n");
          out.write("    {\n");
          out.write("        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
          // Puts the breadcrumb into the parent frame's path element. This works inside a
          // double-quoted script string because the breadcrumb HTML uses only single quotes.
          out.print( sbCsPath.toString() );
          out.write("\";\n");
          out.write("    }\n");
          out.write("}\n");
          out.write("\n");
          out.write("</script>\n");
          out.write("\n");

        // Writes the numeric and string page ids as hidden fields, for client scripts.
        out.println("<input type=hidden name=pageId value='" + subMenu + "'>");
        out.println("<input type=hidden name=pageStr value='" + ctx.getPageId(subMenu) + "'>");
        
        ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
        ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));
        
 // Pages rejected by the access check above get only a warning. The flag is then reset, because
 // the context lives in the session and would otherwise block the next page as well.
 if (!ctx.isValid()) // if
            {
          out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
          out.println("You do not have privilege to access this page.<br>");
          out.println(ctx.getGUIContext().getLook().endParagraph());
          ctx.setValid(true);
            }
            else // i.e., if (ctx.isValid()) 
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
          // The delete form is submitted only after a browser confirm dialog. Cancelling shows an
          // alert instead and leaves the catalog untouched.
          out.write("\n\n\n<script language=\"JavaScript\">\n\nfunction submit_schedule_information_form(id)\n{\n    var f = document.schedule_information_form;\n    f.sch_id.value = id;\n    f.submit();\n    return true;\n}\n\n\nfunction submit_delete_catalog_form() {\n    var f = document.delete_catalog_form;\n    var msg = '");
          out.print( ctx.getMessage(ResourceList.CATALOG_INFO_ARE_YOU_SURE).toString() );
          out.write("';\n");
          out.write("    if (confirm(msg)) {\n");
          out.write("        f.submit();\n");
          out.write("    }\n");
          out.write("    else {\n");
          out.write("        alert(\"");
          out.print( ctx.getMessage(ResourceList.CATALOG_INFO_DELETE_OPERATION_CANCELLED).toString() );
          out.write("\");\n");
          out.write("    }\n");
          out.write("}\n");
          out.write("\n");
          out.write("</script>\n");
          out.write("\n");
 /*=============================================================================
                          H A N D L E   R E Q U E S T
   =============================================================================*/
                               // ----------
        boolean validCatalogFlag = true;
        // The catalog bean comes from the session basket, so a catalog chosen on an earlier step
        // is still there when the confirmation is posted back.
        CatalogBean ctgBean = SessionBeanBasket.getCtg(ctx);

                               // ---------- 
        BackLink backLink = new BackLink(fuzaoRequest);
        // Extends the incoming back link with an entry for this page. The schedule and
        // catalog-detail forms carry it, so those pages can return here.
        BackLink scheduleBackLink = backLink.addNewLink(Tools.getURL(ctx, subMenu), 
              " " + ctx.getMessage(ResourceList.CATALOG_INFO_CATALOG_DELETE).toString(),
              "");
        
                               // ---------- 
        ButtonList buttonsToDisplay = new ButtonList();
                               // ----------         
        int catalogId = Checks.checkCatalogId(fuzaoRequest.getParameter("catalog_id"));

      	/* ------------ Create SelectBean for Catalog */
        Object rightsInfo = ((ISecurityAccessHandler) ctx.getSecurityContext()).
          getSelectBeanSecurityObject(ObjectActionInfo.Catalog__delete);

        // The chooser is built with the security object for the Catalog__delete action, and it is
        // the only select bean handed to the manager.
        SelectCtg ctr = new SelectCtg(ctx, ctgBean, rightsInfo);
        new SelectCtgVersion(ctx, ctgBean, false);
        
        ISelectBean[] sbSelectBeans = new ISelectBean[]{ctr};
        
        SelectBeanManager sbm = new SelectBeanManager(ctx, fuzaoRequest, subMenu,
            ctx.getMessage(ResourceList.CATALOG_INFO_CATALOG_EXPLORER).toString(), "", false, sbSelectBeans);
        buttonsToDisplay.addButton(ctx, backLink); 
                               // ----------
                               // Load Catalog
                               // ----------
        if (Checks.isCatalogIdValid(catalogId))
        {
            try
            {
                // After the catalog loads, the selection step is set to 2, which is the review
                // step. If the catalog is not found, validCatalogFlag is set to false, a warning
                // is shown, and the chooser, the review panel and the deletion step are all
                // skipped.
                ctgBean.setBean(ctx.getCatalogMgr().getCatalogById(catalogId));
                sbm.setSequence(2);
            }
            catch (AustinException e)
            {
                validCatalogFlag = false;
                
          out.write("\n\n            <table width='100%' border='0' cellspacing='1' cellpadding='0' bgcolor='#000000'><tr><td>\n            <table width='100%' border='0' cellspacing='0' cellpadding='3' bgcolor='#dddddd'><tr><td>\n            ");
          out.print( ctx.getImageString(ResourceList.CATALOG_IMAGE_WARNING_ICON, -1, -1, 0) );
          out.write("\n            <font color='DD0000'><b>\n            ");
          out.print( ctx.getMessage(ResourceList.CATALOG_INFO_CATALOG_NOT_FOUND).toString() );
          out.write("\n            </b></font>\n            </td></tr></table></td></tr></table>\n\n            ");

            }
        }
        
        
                               // ----------                  
                               // Validation
                               // ----------
        ICatalog sb;
        sb = ctgBean.getBean();

        boolean sbAccessPrivilegeFlag = true;
        // The group-level delete right is checked only once a catalog is selected, meaning a
        // sequence of 2 or more. Lookup catalogs are exempt from it.
        if (sbm.getSequence() >= 2)
        {
            int groupId = ((IContainer) sb).getObjectGroupId();

            if (!sb.isLkp() && !((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.Catalog__delete, groupId))
            {
                sbAccessPrivilegeFlag = false;
            }
        }

        if (!sbAccessPrivilegeFlag)
        {
          // This runs only after the check above failed, so sb is a loaded catalog here. Its name
          // is escaped before it goes into the HTML message.
          out.println(UtilBean.showResult(ctx, ctx.getMessage(ResourceList.CATALOG_INFO_DONT_HAVE_PRIVILEGES, new Object[] {escapeHtml(((INamed) sb).getName())}).toString()));
        }
        else if (validCatalogFlag)
        {

      	/* ------------ Display SelectCtgBean */
        String ctrField = "";
        String ctrTitle = ctx.getMessage(ResourceList.CATALOG_INFO_CHOOSE_CATALOG).toString();
            
          out.write("\n\n            ");
          // Shows the catalog chooser, titled with the choose-catalog message, on every state of a
          // valid catalog.
          out.print( sbm.render(subMenu, ctrTitle, ctrField) );
          out.write("\n\n            ");
 	
	ICatalog currentCatalog = ctgBean.getBean();

	// In the review step, a catalog whose child-catalog-ids attribute has at least one value
	// cannot be deleted. The page offers a button that opens its attribute editor instead.
	if (sbm.getSequence() == 2) // if 2
                // 
                // catalog handler / validation
                // 
                {
                    if (((IContainer) currentCatalog).getAttributeValues(CatalogAttributeEnum.CHILD_CATALOG_IDS_ENUM.db) != null
                              &&
                              ((IContainer) currentCatalog).getAttributeValues(CatalogAttributeEnum.CHILD_CATALOG_IDS_ENUM.db).
                              size() > 0)
                    {
                        
          out.write("\n\n                    <table width='100%' border='0' cellspacing='1' cellpadding='0' bgcolor='#000000'><tr><td>\n                    <table width='100%' border='0' cellspacing='0' cellpadding='3' bgcolor='#dddddd'><tr><td>\n                    ");
          out.print( ctx.getImageString(ResourceList.CATALOG_IMAGE_WARNING_ICON, -1, -1, 0) );
          out.write("\n                    <font color='DD0000'><b>\n                    ");
          out.print( ctx.getMessage(ResourceList.CATALOG_INFO_CANNOT_DELETE_CATALOG).toString() );
          out.write("<br>\n                    </b></font>\n                    </td></tr></table></td></tr></table>\n\n                    ");
 
                        // Need to put edit catalog attributes button

                        buttonsToDisplay.addSpace();
                        // The button submits catalog_details_form, which is written further down
                        // and posts the current catalog id to the catalog detail page.
                        buttonsToDisplay.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.CATALOG_IMAGE_EDIT_CTG_ATTRIBS), "edit catalog attributes", "onClick=\"document.catalog_details_form.submit(); return false\"", true, null));
                    }
                    else
                    {
                        
          out.write("\n\n                    <table width='100%' border='0' cellspacing='1' cellpadding='0' bgcolor='#000000'><tr><td>\n                    <table width='100%' border='0' cellspacing='0' cellpadding='3' bgcolor='#dddddd'><tr><td>\n                    ");
          out.print( ctx.getImageString(ResourceList.CATALOG_IMAGE_WARNING_ICON, -1, -1, 0) );
          out.write("\n\n                    ");

                        // a catalog used by collaboration areas gets the list of those areas instead of the delete button
                        ICollaborationArea[] caArray = ((IContainer)sb).getCollaborationAreas();
                        // A catalog used by one or more collaboration areas lists those areas by
                        // their escaped names and gets no delete button. Only a catalog with
                        // neither children nor areas reaches the delete button.
                        if (caArray != null && caArray.length > 0)
                        {
                        
          out.write("\n                    <font color='DD0000'><b>&nbsp;\n                    ");
          out.print( ctx.getMessage(ResourceList.CATALOG_INFO_ATTENTION_USING_CATALOG, new Object[]{"<br>"}).toString() );
          out.write("<br>\n                    </b></font>\n                        ");

                            for (int i=0; i<caArray.length; i++)
                            {
                            
          out.write("\n                            <font color='000000'><b>&nbsp;\n                            ");
          out.print( escapeHtml(caArray[i].getName()) );
          out.write("\n                            </b></font><br>\n                        ");

                            }
                        }
                        else
                        {
                            
          out.write("\n\n                    <font color='DD0000'><b>&nbsp;\n                ");
          out.print( ctx.getMessage(ResourceList.CATALOG_INFO_BUTTON_WILL_DELETE_CATALOG, new Object[]{escapeHtml(((INamed) currentCatalog).getName())}).toString() );
          out.write("\n                    <br>\n                    </b></font>\n                    </td></tr></table></td></tr></table>\n\n                    ");
 
                        buttonsToDisplay.addSpace();
                        // The delete button calls the script's confirm step. Only after the user
                        // confirms is delete_catalog_form posted back with sequence 5.
                        buttonsToDisplay.addButton(UtilBean.getSubmitButtonJS(ctx,
                          ctx.getImage(ResourceList.COMMON_IMAGE_DELETE_BUTTON_LONG), "onClick=\"submit_delete_catalog_form(); return false\"", true, null));
                        }
                    }
                } // ---------- end sequence == 2
                // 
                // Deletion of Catalog starts here 
                // 
            if (sbm.getSequence() == 5 && validCatalogFlag) // if 5
            {
                try{
                  // First removes saved bookmarks that point at this catalog. For id 42 the
                  // pattern is "%ctg_id=42&%", and the "&" after the id keeps a link for catalog
                  // 420 from containing that text.
                  QueryExec.deleteBookmarkForCatalog(ctx, ctx.getCompanyId(),
                      "%ctg_id=" + ((IUnique) currentCatalog).getId() + "&%");
                  int userId =  ((IUserData) ctx.getSecurityContext()).getUserId();
                  ExecutableEnum ee = ExecutableEnum.CATALOG_DELETE_ENUM;
                  Attributes jobAttributes = new Attributes();
                  jobAttributes.addToValues("catalog_id", ((IUnique) currentCatalog).getId());
                  // The deletion itself runs as an immediate background job. The catalog id
                  // travels in the job attributes, and the job title repeats the delete message
                  // with the catalog's name.
                  Job job = new Job(ctx, ee,
                      ctx.getMessage(ResourceList.CATALOG_INFO_CATALOG_DELETE).toString() + 
                          " <b>" + ((INamed) currentCatalog).getName(), userId, 
                      ((IUserData) ctx.getSecurityContext()).getEffCmpId(), jobAttributes, 'N');
                  Schedule schedule = new Schedule(ctx, -1, 
                      ctx.getMessage(ResourceList.CATALOG_INFO_CATALOG_DELETE).toString() , 
                      ScheduleTypeEnum.IMMEDIATE_ENUM);
                  job.addSchedule(schedule);
                  // The schedule is attached before the job is inserted, and its id is read only
                  // after the insert. The button built from it opens the schedule popup for that
                  // id in the parent window.
                  job.insertToDb();
                  
                  int id = ((GenSchSchSchedule)schedule).getScheduleId();
                  String idStr = "" + id;
                  String url = Tools.getURL(ctx, ResourceList.PAGE_OBJ_SCHEDULE_POPUP);
                  String javaScriptCommand = "onClick=\"parent.location='" + url
                      + "?sch_id=" + idStr + "';"
                      + " return false;\"";
                  common.locale.MessageBundle.Image image = ctx.getImage(ResourceList.COMMON_IMAGE_SCHEDULE_VIEW);
                   String addButton = UtilBean.getSubmitButtonJS(ctx,
                    image, javaScriptCommand, true, null);
                  
                  out.println(UtilBean.showResult(ctx, ctx.getMessage(ResourceList.CATALOG_INFO_CATALOG_DELETE_SCHEDULED, new Object[]{addButton}).toString()));
                  
                }catch (common.error.AustinException e){
                  // Any AustinException while scheduling is shown as a failed-delete error. The
                  // bookmark deletion already done is then part of the same transaction that the
                  // commit or rollback at the end will decide.
                  out.println(UtilBean.showError(ctx, ctx.getMessage(ResourceList.CATALOG_ERROR_FAILED_CATALOG_DELETE).toString()));

                }
                
            }
                
          // delete_catalog_form posts back here with sequence 5 and the back link. The other two
          // forms carry the extended back link to the schedule popup and the catalog detail pages.
          out.write("\n            <form method='post' name='delete_catalog_form' action=\"");
          out.print( Tools.getURL(ctx, subMenu) );
          out.write("\">\n            <input type='hidden' name='sequence' value='5'>\n            ");
          out.print( backLink.getIntoForm() );
          out.write("\n            </form>\n\n\n            <form method=post name=schedule_information_form action='");
          out.print( Tools.getURL(ctx, ResourceList.PAGE_OBJ_SCHEDULE_POPUP));
          out.write(" '>\n            <input type=hidden name=sch_id>\n            ");
          out.print( scheduleBackLink.getIntoForm() );
          out.write("\n            </form>\n\n            <form method='post' name='catalog_details_form' action=\"");
          out.print( Tools.getURL(ctx, ResourceList.PAGE_OBJ_CATALOG_DETAIL));
          out.write("\">\n            <input type='hidden' name='catalog_id' value=\"");
          out.print( ((IUnique) currentCatalog).getId() );
          out.write("\">\n            ");
          out.print( scheduleBackLink.getIntoForm() );
          out.write("\n            </form>\n\n            ");

        }

          out.write("\n\n");
 // Both branches of a valid page end with the button bar. It holds the back link, and possibly an
 // edit-attributes or delete button.
 out.println(ctx.getGUIContext().getLook().getScroller(subMenu, buttonsToDisplay)); 
          out.write("\n\n");
 out.print(buttonsToDisplay); 
          out.write("\n");
          out.write("\n");
          out.write("\n");
          out.write("\n");
          out.write("\n\n");
          out.write("\n<!-- start footer -->\n");
          out.write("\n");
            }
        ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));
        
          out.write("\n");
          out.write("\n<script>\n");
          out.write("if (null != initialTime)\n");
          out.write("{\n");
          out.write("  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n");
          out.write("}\n");

        try
        {
            timer.stop();
            // Adds the server time to the client timing string begun in the page header. Any
            // failure while timing is only printed, so it cannot break the page.
            out.println("sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";");
            AustinPerformance.update(subMenu, timer.getDiff());
        }
        catch (Throwable _t)
        {
            _t.printStackTrace();
        }
        
          out.write("\n// alert(sPerformance);\n");
          out.write("</script>\n");
          out.write("\n");
 out.println(ctx.getGUIContext().getLook().displayBottomRow(subMenu)); 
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
    }
    catch (Throwable t)
    {
        // display exception
        String s1 = "<script language=\"JavaScript\">" + "\n" +
          "top.document.location.href = \"" +
            Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"" + "\n" +
            "</script>" + "\n";
        String s2 = s1;
        try
        {
            
            if (!(t instanceof AustinException))
            {
                Logger.getLogger("jsp.footer").error("Not an AustinException", t);
            }

            // Only when exception_visible is "true" and the user is an Austin user is the stack
            // trace shown instead of the redirect. Failures while building that text are
            // swallowed, and whichever text is ready is still printed.
            if ("true".equals(Configuration.getValue("exception_visible", "")) &&
                ctx.isAustin())
            {
                CharArrayWriter caw = new CharArrayWriter(1000);
                PrintWriter pw = new PrintWriter(caw);
                t.printStackTrace(pw);
                s2 = UtilBean.showError(ctx, caw.toString());
                pw.close();
            }
        }
        catch (Throwable _t)
        {}
        finally
        {
            out.println(s2);
        }
    }
    finally
    {
        try
        {
            // Releases the database context's resources, closes the page's performance entry, then
            // commits. Any failure rolls the whole request back, and the context is cleaned up
            // again in every case.
            ctx.getDBContext().cleanUp(); 
            ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));

            // commit changes
            ctx.getDBContext().useTransaction();
            ctx.getPerfLog().dump();
            ctx.getDBContext().commit();
        }
        catch (Throwable th)
        {
            ctx.getDBContext().rollback();
            th.printStackTrace();

            Logger.getLogger("jsp.footer").error("Performance: rollback", th);
        }
        finally
        {
            ctx.getDBContext().cleanUp(); 
        }

		/* Unregister thread */
   		FuzaoThread.unregisterThread();
    }
 
	// A forward requested during the page runs only after the commit above. Its parameters are
	// appended as a query string, with "?" before the first pair and "&" before the rest: {a=1,
	// b=2} becomes "?a=1&b=2", in the map's iteration order.
	if (null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet())
	{
        StringBuffer parameters = new StringBuffer("");
        HashMap javaScriptParams  = ctx.getGUIContext().getJSPForwardParams();

        if (null != javaScriptParams && javaScriptParams.size() > 0){
            int count = 0;
            for (Map.Entry e : (Set<Map.Entry>) javaScriptParams.entrySet())
            {
                String key = (String)e.getKey();
                String value = (String)e.getValue();
	            
                if (count == 0)
                    parameters.append("?" + key + "=" + value + "");
                else
                    parameters.append("&" + key + "=" + value + "");

                count++;
            }
        }
	    
        // The parameter text is encoded to UTF-8 bytes and read back as ISO-8859-1, so each byte
        // becomes one character in the forwarded URL.
        String url = ctx.getGUIContext().getJSPForwardURL() + new String(parameters.toString().getBytes("UTF-8"),"ISO8859-1");

	    // The stored URL is cleared before forwarding so that the next request in this session
	    // does not forward again.
	    ctx.getGUIContext().setJSPForwardURL(null);

  	      out.clear();
          pageContext.forward(url);
	    return;
	}	
    
          out.write("\n");
          out.write("\n");
          out.write("\n");

        } catch (Throwable t) {
            // Any error not handled above discards the buffered output and goes to the container's
            // page exception handling. The finally block always releases pending tag handlers and
            // the page context.
            if(out != null && out.getBufferSize() != 0)
              out.clearBuffer();
            if(pageContext != null) pageContext.handlePageException(t);
        } finally {
            while (!tagStack.empty())
                ((Tag) tagStack.pop()).release();
            if(factory != null)
                factory.releasePageContext(pageContext);
        }
    }

	private static boolean _jspx_inited = false;

	/**
	 * Does nothing. The flag above only records that the one-time check has run.
	 */
	public final void _jspx_init() throws JspException {
	}

	/**
	 * Escapes the five HTML-special characters, including both quote types, so the result is
	 * usable in text and in quoted attributes. Null returns null. For example, "a<b & 'c'" becomes
	 * "a&lt;b &amp; &#39;c&#39;".
	 */
	private static String escapeHtml(String s) {
		if (s == null)
			return null;
		// Starts at the input's length, which is exact when no character needs escaping.
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

}
