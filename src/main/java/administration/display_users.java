/*
 * Renders the user management console as a servlet. It prepares the page context, gets or creates
 * the session-scoped AustinContext, and forwards users whose security context is invalid to the
 * login page. For valid users it checks view privilege, applies any requested locale or look, logs
 * the visit, and writes the HTML head, the session-timeout scripts and the breadcrumb path. A
 * UserConsole then writes the body: the table form, hidden fields, buttons and scripts, plus a
 * back link and a second form that posts to the user role mapping page. A finally block ends the
 * performance log, commits or rolls back, and unregisters the thread, and then any forward URL
 * stored in the GUI context is followed.
 */
package administration;

import com.ibm.ccd.console.user.UserConsole;
import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.context.AustinContext;
import common.error.AustinException;
import common.gendb.GenSecLogUseractivity;
import common.gendb.GenSecLogUseractivityTable;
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

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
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

import org.apache.jasper.runtime.JspException;

/**
 *   display_users
 *
 *   Page displaying the user management console.
 */
public class display_users extends HttpJspBase {
    
//per page properties
static int subMenu = ResourceList.PAGE_OBJ_ADM_DISPLAY_USERS; 
/**
 * Static, so it is shared by every instance of the class; the double-checked test in _jspService
 * relies on it so that _jspx_init runs once.
 */
private static boolean _jspx_inited = false;

  /**
   * Empty one-time initialization hook, called once from _jspService before the first request is
   * handled.
   */
  public final void _jspx_init() throws JspException {

  }

  /**
   * Any throwable that escapes the page body reaches the outer catch, which clears buffered output
   * and hands it to the page exception handler; the outer finally releases the page context on
   * every path, including the early returns after forwards.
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




        try {
            // Only the first requests take the lock; once the flag is true, later requests skip
            // synchronization entirely.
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
            // The arguments are no error page, session participation on, an 8192-character buffer
            // and autoflush. The buffer matters because out.clear() before each forward can
            // discard only what has not yet been flushed.
            pageContext = _jspxFactory.getPageContext(this, request, response,
                        "", true, 8192, true);
            application = pageContext.getServletContext();
            config = pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();

            out.write("<!-- \n-- IBM Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright IBM Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with IBM Corp.\n--> \n\n");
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
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      // These three headers stop browsers and proxies from caching the page, so each visit shows
      // current user data.
      response.setHeader( "Pragma", "no-cache" );
      response.setHeader( "Expires", "-1" );
      response.setHeader( "Cache-Control", "no-cache" );
      out.write("\n\n");
      out.write("\n\n");
 // Replaces the earlier ISO-8859-1 content type with the configured charset; it takes effect only
 // while the response is not yet committed.
 response.setContentType("text/html; charset=" + Const.CHARSET_VALUE); 
      out.write("\n");
      //  trigo:ctx
      AustinContext ctx = null;
      // Locking the session stops two concurrent requests in the same session from each creating
      // and storing a separate context.
      synchronized (session) {
        ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
        if (ctx == null){
          try {
            // Beans.instantiate loads the class by name through this class's loader and calls its
            // no-argument constructor.
            ctx = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
          } catch (ClassNotFoundException exc) {
            throw new InstantiationException(exc.getMessage());
          } catch (Exception exc) {
            throw new ServletException(" Cannot create bean of class " + "common.context.AustinContext", exc);
          }
          // Stored in session scope so that later pages in the same session reuse this context and
          // its security state.
          pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
        }
      }
      out.write("\n");

  FuzaoRequest renamedRequest = new FuzaoRequest(request);
  // Null is the fallback here, so the null checks below detect whether the request carried a
  // trigo_login value.
  String trigo_session_id = StringUtils.checkString(renamedRequest.getParameter("trigo_login"), null);

  if (null != trigo_session_id)
  {
      // The context is rebuilt from the request before the validity check below, so a request
      // carrying login parameters can authenticate on this very request.
      ctx.initializeContextFromRequest(renamedRequest);
  }

  if (!ctx.getSecurityContext().isValid())
  {
      String theFowardURL = null;
      // we always returns to login page if current page is secure or we stay in the same page using this way
      if (subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER || null != trigo_session_id)
      {
          // The URL is kept only for the secure invoker page or when trigo_login was sent;
          // otherwise null is stored, which clears any earlier return target.
          theFowardURL = new StringBuffer().append(renamedRequest.getRequestURI())
                  .append("?").append(renamedRequest.getQueryString()).toString();
      }
      ctx.getGUIContext().setJSPForwardURL(theFowardURL);

      out.write("\n");

      // Buffered output is discarded so the forward starts with an empty response; a servlet
      // forward is refused once the response is committed.
      out.clear();
      pageContext.forward(new StringBuffer().append(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN)).append("")
                           .toString());
      
      // Leaving here skips all rendering; the outer finally still releases the page context.
      return;//NOTE THE RETURN
  }
  else
  {
      try
      {
          // Pairs with FuzaoThread.unregisterThread in the cleanup finally block below.
          FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
          // The log is reset before the whole-page timer starts; that timer is ended in the
          // cleanup block just before the log is dumped.
          ctx.getPerfLog().reset();
          ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

          // The no-privilege and sign-out pages are exempt from the view check, so a user who
          // lacks privileges can still be shown them.
          final boolean isSpecialPage = subMenu == ResourceList.PAGE_OBJ_NO_PRIVILEGE
                  || subMenu == ResourceList.PAGE_OBJ_SIGN_OUT;
              
          // Check page privileges.
          boolean checkPriv = !isSpecialPage
                  && !ctx.getSecurityContext().hasAccess(
                          ObjectActionInfo.getObjectActionId(
                                  ctx.getPageId(subMenu) + "__view"));
                         
          // Do not check access for some objects. They will appear in the menu - if user really has access to
          //   them, the object will be displayed. Otherwise - error message: no privilege.
          if (subMenu == ResourceList.PAGE_OBJ_ADM_EFF_COMPANY
                  || subMenu == ResourceList.PAGE_OBJ_RENDERER || subMenu == ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP
                  || subMenu == ResourceList.PAGE_OBJ_SIGN_OUT)
              checkPriv = false;

          // Pages flagged Austin-only are denied whenever the context reports isAustin() as false.
          boolean checkAustin = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();
          
          // Page ids that start with HELP_ give index 0 and are never invalidated. For example,
          // "HELP_X" stays valid, while "ADM_USERS" gives -1 and can be marked invalid. An invalid
          // context does not stop rendering: the header is still written and the body is replaced
          // by a warning.
          if((checkPriv || checkAustin) && ctx.getPageId(subMenu).indexOf("HELP_") != 0)
          	ctx.setValid(false);

          
          ctx.getGUIContext().setCurrentSubMenu(subMenu);
          // Captured here and used later as the company recorded in the activity log when
          // isAustin() is true.
          int companyId = ctx.getCompanyId();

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
      out.write("\n\n");
      out.write("<!-- i18n_begin by pmarsh, 2004-07-19 -->\n");

/** Import the javascript file.
You must import the following script before  <SCRIPT></SCRIPT>
*/
      out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\t\n<!-- i18n_end by pmarsh, 2004-07-19 -->\n\n");
      out.write("\n");
      out.write("\n");
      // sty stays empty unless the GB18030_enabled setting is "on"; in that case a font-family
      // style attribute is injected into the popup cell markup below.
      String sty="";
			String str="\u5b8b\u4f53";
			if(common.util.Configuration.getValue("GB18030_enabled", "off").equals("on"))//GB18030
			{
				sty="style=\"font-family:"+str+"-18030\"";
			}
		
      // initialTime marks when the browser started parsing; the footer script subtracts it to
      // report the client-side time.
      out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
      // show(obj) renders the selected option text in a popup, first showing it at zero size to
      // measure its scrollWidth and then showing it again at that width near the mouse.
      out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n    // i18n_begin by tnorr, 2004-07-12\n    var oPopup = window.createPopup();\nfunction show(obj)\n{   \n    \n    var display='<table><tr><td nowrap ");
      out.print( sty );
      out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n//i18n_end\n</script>\n\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");


    // The server timer starts here, so the time it reports covers the header and body but not the
    // context setup and privilege checks above.
    AustinTimer loadPagetimer = new AustinTimer();
    // If locale is speficied in the request, then reset locale
    if(null != renamedRequest.getParameter("locale"))
    {
      // The value is split on underscores, and missing trailing parts stay empty strings. For
      // example, "en_US" gives Locale("en","US",""), "de" gives Locale("de","",""), and an empty
      // value gives all three parts empty.
      String localeParam = renamedRequest.getParameter("locale");
      String language="";
      String country="";
      String variant="";
      StringTokenizer st = new StringTokenizer(localeParam, "_");

      if(st.hasMoreTokens())
      {
        language=st.nextToken();

        if(st.hasMoreTokens())
        {
          country=st.nextToken();

          if(st.hasMoreTokens())
          {
            variant=st.nextToken();
          }
        }
      }

      // The new locale affects every message rendered afterwards and the right-to-left check on
      // the html tag.
      ctx.getLocaleContext().setLocale(new Locale(language, country, variant));
    }
                        

    // Only bit 0 of the log flag enables activity logging: a flag of 3 logs the visit, while a
    // flag of 2 does not.
    if ((1 & ctx.getSecurityContext().getLogFlag()) == 1)
    {
        int user_id = ctx.getSecurityContext().getUserId();
        // When isAustin() is true, the context's current company is recorded; otherwise the
        // security context's own company is used.
        int compId = ctx.isAustin() ? companyId : ctx.getSecurityContext().getCompanyId();
        GenSecLogUseractivityTable.insert(ctx, new GenSecLogUseractivity(user_id, compId, subMenu, new Date()));
    }

    ctx.getLocalContext().setPage(subMenu);

          // The header timer is ended after the hidden page-id inputs are written.
          ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));
          // Allow to specify a different look.
          if (null != renamedRequest.getParameter("display_look"))
              ctx.getGUIContext().buildLook(renamedRequest.getParameter("display_look"));
      out.write("\n\n<html ");

    // Bidi locales get dir="RTL" on the root element so the whole page lays out right to left.
    if (LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale()))
      out.write(" dir=\"RTL\" ");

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

// The session timeout is read in seconds, defaulting to 1800, and the warning comes one sixth
// before it. For example, 1800 gives warn_before 300, the scripts fire after (1800-300)*1000 =
// 1500000 ms, and the message says 300/60 = 5 minutes. Integer division applies, so 100 gives a
// warning of 16 seconds and a message of 0 minutes.
int max_iat = StringUtils.checkInt( Configuration.getValue("max_inactive_interval"), 1800);
int warn_before = max_iat / 6;

      // Each check compares the time since the last post with the threshold. Past it, the user is
      // asked to confirm and a small form is submitted to refresh the server session; before it,
      // the check is rescheduled for the remaining time only.
      out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print( (max_iat-warn_before) * 1000 );
      out.write(")\n        {\n            if (window.confirm(\"");
      out.print( ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[]{"" + (warn_before / 60)}) );
      out.write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print( (max_iat-warn_before) * 1000 );
      out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print( (max_iat-warn_before) * 1000 );
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print( (max_iat-warn_before) * 1000 );
      // The non-IE4 path opens a small centered popup that writes its own confirm, its own form
      // and a timer restart on the opener, and then closes it.
      out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");
      out.print( ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[]{"" + (warn_before / 60)}) );
      out.write("\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print( (max_iat-warn_before) * 1000 );
      out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print( (max_iat-warn_before) * 1000 );
      // The IE4 path writes a hidden iframe and a form targeting it, so the keep-alive submission
      // does not navigate the visible page.
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print( (max_iat-warn_before) * 1000 );
      out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print( (max_iat-warn_before) * 1000 );
      out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
      out.print( UtilBean.getToolbarPos(ctx) );
      out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

// thePathLinks is built from the current page outward, and each parent link is placed in front of
// what exists so far.
StringBuffer thePathLinks,theHtml;
thePathLinks = new StringBuffer();
theHtml = new StringBuffer();

// currentMenu is replaced as the loop climbs the parents, but the color scheme, and so the
// separator image, comes from the starting menu.
TopMenu2 currentMenu = ctx.getMenu(subMenu);
IColorScheme colorScheme = ctx.getGUIContext().getColorScheme(currentMenu.getColorSchemeName());

{
    theHtml.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");

    thePathLinks.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
    thePathLinks.append("<b><font color='#111111'>");
    thePathLinks.append(currentMenu.getMainPageName(ctx));
    thePathLinks.append("</font></b></td>");

    String theBuff;

    // With a chain Root > Admin > Users, the buffer starts as plain "Users". It then gains a
    // linked "Admin" and a separator in front, and finally a linked "Root" using getName because
    // Root has no parent, giving Root, separator, Admin, separator, Users.
    while (currentMenu.getParentMenu() != null)
    {
        currentMenu = currentMenu.getParentMenu();
        
        String theMenuName;
        if (null == currentMenu.getParentMenu())
            theMenuName = currentMenu.getName();
        else
            theMenuName = currentMenu.getMainPageName(ctx);

        // Prepending works by saving the current text, starting a new buffer, writing the new cell
        // and separator, and appending the saved text.
        theBuff = thePathLinks.toString();
        thePathLinks = new StringBuffer();

        thePathLinks.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
        thePathLinks.append(ctx.getPageURL(currentMenu.getMainPageId()));
        thePathLinks.append("'><b><font color='#111111'>");
        thePathLinks.append(theMenuName);
        thePathLinks.append("</font></b></a></td>");

        thePathLinks.append("<td valign='middle'>").append(colorScheme.getSeparatorImgTag(ctx)).append("</td>");
        thePathLinks.append(theBuff);
    }
    
    theHtml.append(thePathLinks);
    
    theHtml.append("</tr></table>");
}

      out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");

// Only pages flagged addable register a link in the left frame's LastVisitedModule; each nested
// frame and object is null-checked because the page may be opened outside that frameset.
if (ctx.getPageAddFlag(subMenu))
{
    
    StringBuffer com = new StringBuffer();
    com.append("<a class=popupMenu target=rightframe href=\"").append(ctx.getPageURL(subMenu)).append("\">")
    .append("<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">").append(ctx.getPageTitle(subMenu))
    .append("</td></a>");
    
      out.write("\n   page_bookmark_mylinks_submenu_id = '");
      out.print( ctx.getPageId(subMenu) );
      out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
      out.print( subMenu );
      out.write("', '");
      // Escaped because the link markup goes inside a single-quoted JavaScript string literal.
      out.print( StringUtils.escapeForJS(com.toString()) );
      out.write("');\n           }\n        }\n    }\n");

}

      // When the parent window has a path_of_active_page element, the breadcrumb HTML built above
      // replaces its content.
      out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
      out.print( theHtml.toString() );
      out.write("\";\n    }\n}\n\n</script>\n\n");

// The numeric page id and the string page id are emitted as hidden inputs.
out.println("<input type=hidden name=pageId value='" + subMenu + "'>");
out.println("<input type=hidden name=pageStr value='" + ctx.getPageId(subMenu) + "'>");

          ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu) );
          ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));
          // If user does not have sufficient privileges, then print a warning the rest of the page won't be displayed
          if (!ctx.isValid())
          {
              // The warning takes the place of the whole console body; the header, footer and
              // timing are still written.
              out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
              out.println("You do not have privilege to access this page.<br>");
              out.println(ctx.getGUIContext().getLook().endParagraph());
              
              // ctx lives in the session and the checks above only ever set the flag to false, so
              // without this reset the denial would carry over to the next page.
              ctx.setValid(true);    // Just in case - to display warning about access but not other...
          }
          else 
          { // Begin display of body
              
      // smartrenderer exposes localized messages to client scripts through the SMARTRENDERER
      // object, escaped for double-quoted JavaScript strings.
      out.write("\n\n<script>\nfunction smartrenderer()\n{\n  this.SYNC_FAIL_JS = \"");
      out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()) );
      out.write("\";\n  this.ITEM_MODIFIED_JS = \"");
      out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()) );
      out.write("\";\n  return this;\n}\n\nvar  SMARTRENDERER = smartrenderer();\n</script>\n");
      out.write("\n\n\n");

    // The console writes straight to out, so call order shapes the markup: startTableForm,
    // display, the hidden fields, the back link and then endTableForm place those fields and the
    // link inside the console form.
    UserConsole cons = new UserConsole(ctx, renamedRequest, out, subMenu);
    cons.startTableForm();
    cons.display();

      out.write("\n\n\n<input type=hidden name=doit value=''>\n<input type=hidden name=userIDField value=''>\n<input type=hidden name=userNameField value=''>\n<input type=hidden name=organization_tree_id value='");
      out.print( cons.getOrganizationTreeId() );
      out.write("'>\n<input type=hidden name=organization_id value='");
      out.print( cons.getOrganizationId() );
      out.write("'>\n\n");

    // Registers this page's URL and title, together with the console's parameters, as a back link
    // so a later page can return to the same console state.
    BackLink backLink = new BackLink(renamedRequest)
    .addNewLink(Tools.getURL(ctx, subMenu), ctx.getMessage(ResourceList.GENERAL_INFO_USER_CONSOLE).toString(),
                cons.getBackLinkParameters());

      out.write("\n\n");
      out.print( backLink.getIntoForm() );
      out.write("\n\n");

    cons.endTableForm();

      // A form submits only its own inputs, so the same hidden fields and back link are repeated
      // for this second form, which posts to the user role mapping page.
      out.write("\n\n<!-- Additonnal form to view/modify and add user -->\n<form method=\"post\" name=view_user_form action=\"");
      out.print( Tools.getURL(ctx, ResourceList.PAGE_OBJ_ADM_SEC_USER_ROLE_MAP) );
      out.write("\" onsubmit='return true'>\n<input type=hidden name=doit value=''>\n<input type=hidden name=userIDField value=''>\n<input type=hidden name=userNameField value=''>\n<input type=hidden name=organization_tree_id value='");
      out.print( cons.getOrganizationTreeId() );
      out.write("'>\n<input type=hidden name=organization_id value='");
      out.print( cons.getOrganizationId() );
      out.write("'>\n");
      out.print( backLink.getIntoForm() );
      out.write("\n</form>\n\n\n");

    // The scroller is rendered with the console's button list before the buttons themselves.
    ButtonList buttonList = cons.getButtons();
    out.println(ctx.getGUIContext().getLook().getScroller(subMenu, buttonList));
    out.println(buttonList);

      out.write("\n\n");
      out.print( cons.getJS() );
      out.write("\n\n");

    cons.displayReloadForm();

      out.write("\n\n\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n\n<!-- start footer -->\n\n");

          } // end else
          // The body timer ends on both paths, whether the console or the warning was written.
          ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));
      out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

try
{
  // Stopping the timer gives one elapsed value in ms, which is written into the client
  // sPerformance string and recorded for this page. Any failure is only printed, so the rest of
  // the footer is still written.
  loadPagetimer.stop();
  out.println("sPerformance += \"[Server (ms): " + loadPagetimer.getDiff() + "]\";");
  AustinPerformance.update(subMenu, loadPagetimer.getDiff());
}
catch (Throwable loadPagee) 
{
  loadPagee.printStackTrace();
}

      out.write("\n// alert(sPerformance);\n</script>\n\n");
      // The look's bottom row closes the page before the body and html tags.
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
      }catch(Throwable _ex){

	  // By default the error output is a script that sends the top window to the static error
	  // page; it is replaced only when a stack trace is shown instead.
	  String dest =
		"<script language=\"JavaScript\">"+"\n"+
		"top.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR)+"\"" + "\n"+
		"</script>"+"\n";
	  try{
        // Log anything that is not an AustinException
        if (!(_ex instanceof AustinException))
        Logger.getLogger("jsp.footer").error("Not an AustinException", _ex );

		// A stack trace is shown only when exception_visible is exactly "true" and the context
		// reports isAustin() as true.
		if ("true".equals(Configuration.getValue("exception_visible", "")) && ctx.isAustin()){
			CharArrayWriter w = new CharArrayWriter(1000);
            PrintWriter p = new PrintWriter(w);
            try{
				_ex.printStackTrace(p);
				dest = UtilBean.showError( ctx, w.toString() );
				p.close();
            } catch (Throwable ew) {}
		}
	} catch (Throwable e) {
	}finally{
		// Printed in finally so the error output is still written even if logging or formatting
		// the trace throws.
		out.println(dest);
	} // finish exception handling

  } finally {
      // run cleanup in all cases
      try {
          // Cleaned up before the performance log is dumped inside its own transaction, and again
          // in the inner finally whether the commit succeeded or was rolled back.
          ctx.getDBContext().cleanUp();

          ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));

          ctx.getDBContext().useTransaction();
          ctx.getPerfLog().dump();
          ctx.getDBContext().commit();
      }
      catch (Throwable t) {
          // for safety
          ctx.getDBContext().rollback();
          t.printStackTrace();
          Logger.getLogger("jsp.footer").error("Performance: rollback", t);
      }
      finally {
          ctx.getDBContext().cleanUp();
      }

        // Unregisters the thread on every outcome, matching the registerJSP call made before
        // rendering.
        FuzaoThread.unregisterThread();
  }
  }

    // If forward is needed, forward, don't print forward, not possible.
   if (null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet())
   {
       // Despite its name, this buffer collects only the query string of the forward target.
       StringBuffer protocolAndDomain = new StringBuffer("");
       
       // Parameters of the forward page.
       HashMap hm = ctx.getGUIContext().getJSPForwardParams();
       if (null != hm && hm.size() > 0)
       {
           Iterator iter = hm.entrySet().iterator();
           
           // Construct the parameters. Check if we do have parameters or not.
           for (int i = 0; iter.hasNext(); ++i)
           {
        		// The first entry is prefixed with "?" and the rest with "&". For example, {id=5,
        		// mode=edit} could give "?id=5&mode=edit", in HashMap iteration order rather than
        		// insertion order.
        		Map.Entry entry = (Map.Entry) iter.next();
                String name = (String) entry.getKey();
                String value = (String) entry.getValue();
                
                if (i == 0) // First parameter.
                    protocolAndDomain.append(new StringBuffer().append("?").append(name).append("=").append(value).append("").toString());
                else
                    protocolAndDomain.append(new StringBuffer().append("&").append(name).append("=").append(value).append("").toString());
           }
       }
       
       // Construct the target URL including its parameters.
       String forwardURL = new StringBuffer().append(ctx.getGUIContext().getJSPForwardURL())
               .append(new String(protocolAndDomain.toString().getBytes("UTF-8"),"ISO8859-1")).toString();
       // The query string above was rebuilt by reading its UTF-8 bytes as ISO-8859-1, one
       // character per byte, so a non-ASCII character such as é becomes two characters. Clearing
       // the stored URL stops a later page from forwarding again.
       ctx.getGUIContext().setJSPForwardURL(null); // Reset - we already have it.
       // The page output is discarded so that only the forward target's content reaches the
       // client.
       out.clear();
       pageContext.forward(forwardURL);
       
       return;
   }

    //End of forward reset  

      out.write("\n");
      out.write("\n");
      out.write("\n");
 // END FOOTER
      return;
    } catch (Throwable t) {
        // Whatever is still buffered is discarded before the page exception handler takes over.
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (pageContext != null) pageContext.handlePageException(t);
    } finally {
      // The page context is released on every path, including the early returns after a forward.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
