/*
 * Serves an administrative page that lets a user browse a document store one directory at a time,
 * open or inspect files, edit file access, and delete files. A request first gets or creates the
 * session's AustinContext, sends invalid sessions to the login page, and decides whether the page
 * is allowed. It then writes the shared page header, including the session-timeout warning script
 * and the breadcrumb for the parent frame. When the page is allowed, it may delete the selected
 * file, then lists the parent directory's subfolders and permitted files in a paged table. Hidden
 * forms at the end are posted by the page's JavaScript helpers. The last steps write the
 * performance log in a committed transaction and carry out any forward requested during
 * processing.
 */
package evlabex;

import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.context.AustinContext;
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
import common.security.interfaces.ISecurityAccessHandler;
import common.security.interfaces.ISecurityAuthenticationHandler;
import common.security.interfaces.IUserData;
import common.selectBeans.BackLink;
import common.util.ButtonList;
import common.util.Configuration;
import common.util.Const;
import common.util.FuzaoThread;
import common.util.LocaleUtils;
import common.util.PersistUtils;
import common.util.StringUtils;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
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

public class adm_browse_docstore
    extends HttpJspBase {

    /**
     * Page identifier used throughout the request: for the page URL, privilege lookup, menu,
     * performance-log keys and the user-activity record. It is static and not final, so every
     * request to this class reads the same value.
     */
    static int subMenu = ResourceList.PAGE_OBJ_ADM_BROWSE_DOCSTORE;
    
    static final String cvsHeader = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/src/java/com/ibm/ccd/docstore/jsp/adm_browse_docstore.jsp#1 $";
    static final String cvsTagName = "$Name:  $";

  /**
   * Set once by the double-checked block at the start of _jspService, so that _jspx_init runs only
   * one time per class.
   */
  private static boolean _jspx_inited = false;

  public final void _jspx_init() throws JspException {
  }
  
  

  /**
   * Runs the whole page in one pass: context setup and the login check, then header output, body
   * output, footer and performance output, database cleanup, and finally any pending forward. The
   * outer finally always releases tags and the page context, including on the early return to the
   * login page.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse  response)
        throws IOException, ServletException {

    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    HttpSession session = null;

    javax.servlet.ServletContext application = null;
    javax.servlet.ServletConfig config = null;
    JspWriter out = null;
    Object page = this;
    JspWriter _jspx_out = null;

    Stack _jspx_tagStack = new Stack();



    try {
      // Double-checked locking: the unsynchronized test skips the lock once initialisation is
      // done, and the second test stops two threads that both got past the first test from running
      // _jspx_init twice.
      if (!_jspx_inited) {
        synchronized (this) {
          if (!_jspx_inited) {
            _jspx_init();
            _jspx_inited = true;
          }
        }
      }
      _jspxFactory = JspFactory.getDefaultFactory();
      // This ISO-8859-1 content type is replaced further down by the one built from
      // Const.CHARSET_VALUE, which is the one the browser finally gets.
      response.setContentType("text/html;charset=ISO-8859-1");
      // Creates the page context with a session, an 8192-character buffer and auto-flush. Because
      // the output is buffered, out.clear() can still throw away the header text before a forward,
      // as long as nothing has been flushed yet.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"", true, 8192, true);
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("<!-- \n-- Examplesoft Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Examplesoft Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Examplesoft Corp.\n--> \n\n");
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write("\n\n");
      out.write('\n');
      out.write('\n');
      out.write("\n\n");
      out.write("\n\n");
      out.write('\n');
      out.write("\n\n\n");
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      
//!!!DISABLE BROWSER CACHE
      response.setHeader("Pragma", "no-cache");
      response.setHeader("Expires", "-1");      
      response.setHeader("Cache-Control", "no-cache");
      out.write("\n\n");
      out.write("\n\n");
    
      response.setContentType("text/html; charset=" +
                              Const.CHARSET_VALUE);
      out.write('\n');
      
    // AustinContext
      AustinContext ctx = null;
      // Locks on the session so that two requests in the same session at the same moment cannot
      // each create and store their own context.
      synchronized (session) {
        ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
        if (ctx == null){   
          try {
            ctx = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
          } catch (ClassNotFoundException e) {
            // A missing class becomes an InstantiationException; any other failure becomes a
            // ServletException. Both go to the outer catch, which hands them to
            // handlePageException.
            throw new InstantiationException(e.getMessage());
          } catch (Exception e) {
            throw new ServletException(" Cannot create bean of class common.context.AustinContext", e);
          }
          pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
        }
      }
      out.write('\n');

      FuzaoRequest fuzaoRequest = new FuzaoRequest(request);;
      // The trigo_login parameter, when present, makes the context re-initialise itself from this
      // request before the validity check. It also makes the request URL worth keeping as the
      // place to return to after login.
      String aTrigoRequestParam = StringUtils.checkString(fuzaoRequest.getParameter("trigo_login"), null);
        if (null != aTrigoRequestParam) {
            ctx.initializeContextFromRequest(fuzaoRequest);
        } 
        // For an invalid security context, the current URL with its query is kept as the
        // post-login forward only for the secure-invoker page or a trigo_login request; otherwise
        // any earlier forward URL is cleared.
        if ( !((ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid() ) {	

         if ((subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER) || (null!=aTrigoRequestParam))
          ctx.getGUIContext().setJSPForwardURL(fuzaoRequest.getRequestURI() +"?"+fuzaoRequest.getQueryString() );
        else
          ctx.getGUIContext().setJSPForwardURL(null);	 		 			    
      
      out.write('\n');

      // Throws away the output written so far so the login page starts with an empty buffer, then
      // returns. The inner try, with its database cleanup and thread unregistering, has not
      // started yet, so none of that runs on this path.
      out.clear();
      pageContext.forward("" +   Tools.getURL(ctx,ResourceList.PAGE_OBJ_ENTER_LOGIN)     + "");
      return;
      
        }
   
      try {
        // Registers the page with FuzaoThread. This is paired with unregisterThread in the inner
        // finally. The performance log is reset, then the "Page::" timer is opened; that timer is
        // closed just before the log is dumped.
        FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
        ctx.getPerfLog().reset();
        ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));
        
        // check for privilege
          boolean aNoObjPrivError = false;
        // The view-privilege error is raised only when the security context denies
        // "<pageId>__view" and the page is none of the listed exempt pages.
        if (  subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE
           && 
              subMenu != ResourceList.PAGE_OBJ_SIGN_OUT
           &&
              !((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(
                  ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view")) 
          && 
              subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY
          &&
              subMenu != ResourceList.PAGE_OBJ_RENDERER 
          &&
              subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP
          &&
              subMenu != ResourceList.PAGE_OBJ_SIGN_OUT
          )
          aNoObjPrivError = true;
        
        // check for austin if page is austin only
          boolean aPageAustinOnlyError = false;
        // Austin-only pages also fail when the current user is not an Austin user.
        if ( ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin() ) {	
          aPageAustinOnlyError = true;
        }
      

          // Page ids that begin with "HELP_" are never marked invalid. An invalid context makes
          // the body branch print the no-privilege warning instead of the listing.
          if ( (aNoObjPrivError || aPageAustinOnlyError) && 
               ((ctx.getPageId(subMenu)).indexOf("HELP_") != 0) ) {
              ctx.setValid(false);

          }

        // set the current submenu to allow for menus to get signaled off
        ctx.getGUIContext().setCurrentSubMenu(subMenu);
        
        
        // effective company id, used when logging user activity
        int effectiveCompanyId = ctx.getCompanyId();
      
    
// Standard DOC Head --------------------------------------
      out.write("\n\n");
      out.write('\n');
      out.write('\n');
      out.write("<!-- \n-- Examplesoft Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Examplesoft Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Examplesoft Corp.\n--> \n");
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write("\n\n<!-- i18n_begin by mdoe, 2004-07-19 -->\n");
      out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>");
      out.write("\t\n<");
      out.write("!-- i18n_end by mdoe, 2004-07-19 --");
      out.write(">\n\n");
      out.write('\n');
      out.write('\n');
	// Stays empty unless the configuration value GB18030_enabled is "on". In that case a
	// font-family style is added to the popup cell in the show() script below.
	String aStyleString = "" ;
    if ( Configuration.getValue("GB18030_enabled", "off").equals("on") ) {				
		aStyleString = "style=\"font-family:宋体-18030\"";		
    }
      out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
      out.write("\n<");
      out.write("script language=\"JavaScript\">\n    var pagectx = new Object();\n    // i18n_begin by rroe, 2004-07-12");
      // show() puts the selected option's text of a select into a popup. It first shows the popup
      // with zero width to read its scrollWidth, then shows it again at the mouse offset with that
      // width.
      out.write("\n    var oPopup = window.createPopup();\nfunction show(obj)\n{   \n    \n    var display=");
      out.write("'<table><tr><td nowrap ");
      out.print( aStyleString );
      out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n//i18n_end\n");
      out.write("<");
      out.write("/script>\n\n\n<");
      out.write("script>var initialTime = (new Date()).valueOf();<");
      out.write("/script>\n");
            // The server-side timer starts here, so the server time reported in the footer leaves
            // out the login and privilege steps above.
            AustinTimer aTimer = new AustinTimer();
      
    
// Check for locale recognition
      
      
      if (null != fuzaoRequest.getParameter("locale")){
        String strLocale = fuzaoRequest.getParameter("locale");
        String strCountry ="";
        String strLanguage ="";
        String strVariant ="";
        StringTokenizer tok0 = new StringTokenizer(strLocale, "_");
    
        if (tok0.hasMoreTokens()) {
    
                strLanguage = tok0.nextToken();
                if (tok0.hasMoreTokens()) {
    
                strCountry = tok0.nextToken();
                if (tok0.hasMoreTokens()) {
      
                strVariant =tok0.nextToken();
                }
                }
            }
        // The locale is set before the header is written, so the same response already uses the
        // new locale for the title, messages and the right-to-left check.
        ctx.getLocaleContext().setLocale(new Locale(strLanguage, strCountry, strVariant));
      }
      
    
// Log user activity ---------------

      
      if ( (1 & ((IUserData)ctx.getSecurityContext()).getLogFlag()) == 1 ) {
        int aUserId = ((IUserData)ctx.getSecurityContext()).getUserId();
        int aCompanyId = ctx.isAustin() 
                            ? effectiveCompanyId
                            : ((IUserData)ctx.getSecurityContext()).getCompanyId();
        GenSecLogUseractivityTable.insert(ctx, new GenSecLogUseractivity(
            aUserId,
            aCompanyId,
            subMenu,
            new Date()
        ));              
        
      }
      // Records this page in the context's local context.
      ctx.getLocalContext().setPage(subMenu);
      
    

// Header ------------------------------------------

      ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));

    // A display_look parameter rebuilds the look before getLook() supplies the stylesheet,
    // scroller and bottom row. Moving this below those calls would leave this response using the
    // old look.
    if (null != fuzaoRequest.getParameter("display_look")) {
      ctx.getGUIContext().buildLook(fuzaoRequest.getParameter("display_look"));
    }

      out.write("\n\n<html ");
      
// Locales in a bidirectional region get dir="RTL" on the html element.
boolean contentDir = LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale());
if(contentDir)  
{
 out.write(" dir=\"RTL\" ");
}
  
      out.write(">\n<head>\n<title>");
      out.print( Tools.displayTitle(ctx,subMenu) );
      out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print( Const.CHARSET_VALUE );
      out.write("\">\n\n");
      out.print( UtilBean.getHeadFont() );
      out.write("\n<script src=\"/js/tools.js\"></");
      out.write("script>\n\n");
      out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n");
      out.write("<");
      out.write("/script>\n\n\n");
      out.write('\n');
      out.write('\n');
      out.print( ctx.getGUIContext().getLook().getStyleSheet() );
      out.write('\n');
      out.write('\n');
      out.print( UtilBean.getAppFont(ctx) );
      out.write('\n');
      out.write('\n');
      
// get the session length form the configuration file
  int maxInactiveIntervalInSeconds = 
    StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800 /* 30 min */);
    int timeToWarn = maxInactiveIntervalInSeconds / 6;

      out.write("\n<");
      // Two keep-alive paths share the same threshold. With the IE4 flag, a hidden iframe form
      // posts to /blank.jsp after a confirm. Otherwise a small popup window hosts the confirm and
      // the form. When the last post is more recent than the threshold, both re-arm their timers
      // for the remaining time only.
      out.write("script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print( (maxInactiveIntervalInSeconds - timeToWarn) * 1000 );
      out.write(")\n        {\n            if (window.confirm(\"");
      out.print( ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, 
                                  new Object[] { (timeToWarn / 60) + "" }) );
      out.write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print( (maxInactiveIntervalInSeconds - timeToWarn) * 1000 );
      out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print( (maxInactiveIntervalInSeconds - timeToWarn) * 1000 );
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print( (maxInactiveIntervalInSeconds - timeToWarn) * 1000 );
      out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");
      out.print( ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, 
                                  new Object[] { (timeToWarn / 60) + "" }) );
      out.write("\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print( (maxInactiveIntervalInSeconds - timeToWarn) * 1000 );
      out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<");
      out.write("\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print( (maxInactiveIntervalInSeconds - timeToWarn) * 1000 );
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print( (maxInactiveIntervalInSeconds - timeToWarn) * 1000 );
      out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print( (maxInactiveIntervalInSeconds - timeToWarn) * 1000 );
      out.write(");\n    }\n<");
      out.write("/script>\n\n");
      out.write("<");
      out.write("script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></");
      out.write("script>\n\n");
      out.print( UtilBean.getToolbarPos(ctx) );
      out.write("\n\n<");
      out.write("script type=\"text/javascript\" src=\"/js/dockbar.js\"></");
      out.write("script>\n\n");
      out.write("<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n");
      out.write("</head>\n\n");
      out.write("<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");
      
// RENDER PAGE INFO ---------------------------------------------

            StringBuffer aPathOfActivePage = new StringBuffer();
            StringBuffer aEntry = new StringBuffer();
            TopMenu2 aMenu = ctx.getMenu(subMenu);
            IColorScheme aColorScheme =ctx.getGUIContext().getColorScheme(aMenu.getColorSchemeName());
            aPathOfActivePage.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
            aEntry.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
            //aName: label: either url or string (for the last)            
            aEntry.append("<b><font color='#111111'>");  
            aEntry.append(aMenu.getMainPageName(ctx)); 
            aEntry.append("</font></b></td>");        
            while (null != aMenu.getParentMenu()){
               aMenu = aMenu.getParentMenu();
               
               //aName: label: either url or string (for the last)
               String aName  = (null == aMenu.getParentMenu()) 
                            ? aMenu.getName()
                            : aMenu.getMainPageName(ctx);
                            
               // Keeps the entries built so far, so that the parent's link and separator can go in
               // front of them.
               StringBuffer aOldEntry = aEntry;	
               aEntry = new StringBuffer();
               aEntry.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
               aEntry.append(ctx.getPageURL(aMenu.getMainPageId()));
               aEntry.append("'><b><font color='#111111'>");
               aEntry.append(aName);
               aEntry.append("</font></b></a></td>");
               aEntry.append(//">" immer vorhanden
                       "<td valign='middle'>" 
                       +  aColorScheme.getSeparatorImgTag(ctx) 
                       + "</td>");
               aEntry.append(aOldEntry);
            }
            aPathOfActivePage.append(aEntry);
            aPathOfActivePage.append("</tr></table>");
        
      out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n");
      out.write("<");
      out.write("script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");
         
         // Pages with the add flag hand a menu link for themselves to the left frame's
         // LastVisitedModule. This happens only when the frame chain
         // top.frames[0].frames[0].frames[0] exists and has that module instance.
         if ( ctx.getPageAddFlag(subMenu)) {
                
           String aContentadd = 
                "<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(subMenu) + "\">" 
                + "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">"
                + ctx.getPageTitle(subMenu) + "</td></a>";
         
      out.write("\n   page_bookmark_mylinks_submenu_id = '");
      out.print( ctx.getPageId(subMenu) );
      out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
      out.print( subMenu );
      out.write("', '");
      out.print( StringUtils.escapeForJS(aContentadd));
      out.write("');\n           }\n        }\n    }\n");

     }
       
      // Writes the breadcrumb markup into the parent document's path_of_active_page element when
      // that element exists.
      out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
      out.print( aPathOfActivePage.toString() );
      out.write("\";\n    }\n}\n\n");
      out.write("<");
      out.write("/script>\n\n");
out.println("<input type=hidden name=pageId value='" + subMenu + "'>");
out.println("<input type=hidden name=pageStr value='" + ctx.getPageId(subMenu) + "'>");
      ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));

// process selected options

    if (ctx.isValid()){
		ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));
      out.write("\n\n<");
      out.write("script>\nfunction smartrenderer()\n{\n  this.SYNC_FAIL_JS = \"");
      out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()) );
      out.write("\";\n  this.ITEM_MODIFIED_JS = \"");
      out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()) );
      out.write("\";\n  return this;\n}\n\nvar  SMARTRENDERER = smartrenderer();\n");
      out.write("<");
      out.write("/script>\n");
      out.write("\n\n");
      out.write("<");
      // Each helper writes the path into the hidden field of its own form and submits it. The
      // delete helper first fills the path in as argument 0 of the localized confirmation message
      // through formatMessage, and submits only if the user confirms.
      out.write("script language='JavaScript'>\nfunction submit_sel_directory_form_by_path(sPath)\n{\n    var f = document.sel_directory_form;\n    f.docstore_selected_path.value = sPath;\n    f.submit();\n}\n\nfunction submit_sel_file_form_by_path(sPath)\n{\n    var f = document.sel_file_form;\n    f.docstore_selected_path.value = sPath;\n    f.submit();\n}\n\nfunction submit_del_file_form_by_path(sPath)\n{\n    var f = document.del_file_form;\n    //var msg = \"");
      out.print( ctx.getMessage(ResourceList.DOCSTORE_INFO_SURE_DELETE).toString() );
      out.write(" \"  + sPath + \"?\";\n    var msg = \"");
      out.print( ctx.getMessage(ResourceList.DOCSTORE_INFO_SURE_DELETE).toString() );
      out.write(" \" ;\n    var args_arr=new Array();\n    args_arr[0]=sPath;\n\n\n   msg = formatMessage(msg,args_arr);\n\n    f.docstore_selected_path.value = sPath;\n    if (confirm(msg))\n    f.submit();\n}\n\nfunction submit_access_form_by_path(sPath)\n{\n    var f = document.access_form;\n    f.doc_path.value = sPath;\n    f.submit();\n}\n");
      out.write("<");
      out.write("/script>\n\n");
      
// l1 is embedded in the forms that return to this page. l3 adds a link back to this browse page
// for the forms that go to the document-view and access-edit pages, so those pages can lead back
// here.
BackLink l1 = new BackLink(fuzaoRequest);

BackLink l3 = l1.addNewLink(Tools.getURL(ctx,subMenu), " " + ctx.getMessage(ResourceList.DOCSTORE_INFO_BROWSE_DOC_STORE).toString(),
                            "");

// The page only acts when doit is "delete"; any other value, or none, just browses.
String ddoit = StringUtils.checkString(fuzaoRequest.getParameter("doit"),
																				"browse");
// The selected path comes from the request or from the value stored by PersistUtils, defaults to
// "/", and has entities unescaped. File paths are sent entity-escaped (see drPath below). A
// missing leading slash is added, so "docs/a.txt" becomes "/docs/a.txt".
String dselectedPath = StringUtils.unescapeEntities(
    StringUtils.checkString(
        PersistUtils.getParameter(fuzaoRequest, ctx, null, "docstore_selected_path"), "/"));
if (!dselectedPath.startsWith("/"))
    dselectedPath = "/" + dselectedPath; 

// The listing shows dparentPath, the parent of the selected path, which is also forced to start
// with "/".
String dparentPath = StringUtils.getParentPath(dselectedPath);
if (!dparentPath.startsWith("/"))
    dparentPath = "/" + dparentPath; 

// The file is deleted only if it appears in its parent's listing, matched with or without a
// leading slash. The user also needs DocStore__delete_files on the file's group, and the file's
// third column must not parse as true. If several rows match, the last one decides. Because the
// listing below is read after this step, a deleted file no longer appears in the same response.
if ("delete".equals(ddoit)) {
    // Each row holds the file path in column 0, its object group id as text in column 1, and a
    // boolean text in column 2. Boolean.valueOf gives true only for "true" in any case, and false
    // for null.
    String [][] ddelFiles = ctx.getDocStoreMgr().getFilesInDirWithPriv(dparentPath);
    boolean ddelPriv = false;
    for (int k = 0; k < ddelFiles.length; k++) {
        if (ddelFiles[k][0] != null
            && (dselectedPath.equals(ddelFiles[k][0]) || dselectedPath.equals("/" + ddelFiles[k][0]))) {
            // "" + value turns a null group into the text "null". The security context's default
            // object group id is passed to checkInt as the fallback.
            int ddelGroupId = StringUtils.checkInt("" + ddelFiles[k][1], ((ISecurityAccessHandler)ctx.getSecurityContext()).getDefaultObjectGroupId());
            ddelPriv = ((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.DocStore__delete_files, ddelGroupId)
                && !Boolean.valueOf(ddelFiles[k][2]).booleanValue();
        }
    }
    if (ddelPriv) {
        ctx.getDocStoreMgr().delete(dselectedPath, true);
    }
}

// Stores the normalised path under the same key that PersistUtils.getParameter read above.
PersistUtils.saveParameter(ctx, null, "docstore_selected_path", dselectedPath);

StringBuffer dpathInfo = new StringBuffer();
int dcurrent = 0;
String dsegment = null;
// one breadcrumb link per segment of the parent path, ending after the full path
boolean dlast = false;
// One link for each level of dparentPath. For "/a/b": dcurrent 0 gives "" and links to "/" with
// the company name as its label; then 2 gives "/a"; then indexOf returns -1, so dcurrent becomes
// 4, the full length, which gives "/a/b" and ends the loop. The segment "/" gets no label text.
while (!dlast) {
    dsegment = dparentPath.substring(0, dcurrent); 

    dpathInfo.append("<a href='' onclick=\"submit_sel_directory_form_by_path('" + StringUtils.escapeForHTML(StringUtils.escapeForJS(dsegment + "/")) + "'); return false;\">");
    if (dcurrent == 0) {
        dpathInfo.append(((IUserData)ctx.getSecurityContext()).getEffCmpName() + "</a>&nbsp;/&nbsp;");
    } else if (!"/".equals(dsegment)) {
        dpathInfo.append(StringUtils.escapeForHTML(StringUtils.getNameFromPath(dsegment)) + "</a>&nbsp;/&nbsp;");
    }
    
    if (dcurrent == dparentPath.length()) {
        dlast = true;
    } else {                               
        int icurrent = dparentPath.indexOf("/", dcurrent+1);
        dcurrent = icurrent < 0 ? dparentPath.length() : icurrent; 
    }
}

// A one-column table whose header is the breadcrumb HTML, showing 25 rows per page, with a
// localized message when there are no rows.
TableBean table = new TableBean(fuzaoRequest, ctx, subMenu, 
  ctx.getMessage(ResourceList.GENERAL_INFO_DOCUMENTS).toString(),
  1, new String [] {dpathInfo.toString()}, new String [] {""});
table.setPageSize(25);
table.setMsgIfEmpty(ctx.getMessage(ResourceList.DOCSTORE_INFO_NO_DOC_FOUND).toString());

// set of directories to show
HashSet diffDirs = new HashSet();

// dirs
String [] dirs = ctx.getDocStoreMgr().getDirsInDir(dparentPath);

if (!"/".equals(dparentPath))
    diffDirs.add("..");

for (int i = 0; i < dirs.length; i++) {
    if (dirs[i] != null) {
        diffDirs.add(dirs[i]);
    }
}    
String [] dDiffDirs = (String [])diffDirs.toArray(new String [0]);
Arrays.sort(dDiffDirs);

for (int i = 0; i < dDiffDirs.length; i++) {
    
    String dirPath = null,
        dirName = null; 
    
    if ("..".equals(dDiffDirs[i])) {
        dirPath = StringUtils.getParentPath(dparentPath);
        dirName = "..";
    } else {
        dirPath = dDiffDirs[i];
        // Directory entries have their last character removed before the name is taken. An empty
        // entry gives a null name, and a null or empty name means no row is shown.
        dirName = dDiffDirs [i].length() > 0 ? 
            StringUtils.getNameFromPath(dDiffDirs[i].substring(0, dDiffDirs[i].length() - 1)) :
            null;
    }
    if (null != dirName && dirName.length() > 0) {
        // Makes sure each directory link posts a path that ends with "/".
        if (dirPath.lastIndexOf('/') != dirPath.length() - 1) {
            dirPath += "/";
        }
        
        StringBuffer res = new StringBuffer();
        
        res.append("<img align='absmiddle' src='" + ctx.getImageSrc(ResourceList.SPECS_IMAGE_IMG_FOLDER_CLOSED) + "' border='0'>");
        res.append("&nbsp;"); 
        res.append("<a href='' onclick=\"submit_sel_directory_form_by_path('" + StringUtils.escapeForHTML(StringUtils.escapeForJS(dirPath)) + "'); return false;\">");
        res.append(StringUtils.escapeForHTML(dirName));
        res.append("</a>");
        
        table.addRow(new String [] { res.toString() });
    }
}

//files
String [][] drFiles = ctx.getDocStoreMgr().getFilesInDirWithPriv(dparentPath);
Map drfileInfo = new HashMap();
Map drIsYellow = new HashMap();
for (int i = 0; i < (drFiles.length); i++) {
    if (drFiles[i][0] != null && !diffDirs.contains(drFiles[i][0] + "/")) {
        drfileInfo.put(drFiles [i][0], drFiles [i][1]);
        drIsYellow.put(drFiles [i][0], Boolean.valueOf(drFiles [i][2]));
    }
}    
String [] drFileNames = (String [])drfileInfo.keySet().toArray(new String[0]);
Arrays.sort(drFileNames);
for (int i = 0; i < (drFileNames.length); i++) {
    
    // Each file needs DocStore__view_files on its group to be shown at all. The delete icon also
    // needs DocStore__delete_files, and the file's column 2 must be false.
    int drGroupId = StringUtils.checkInt("" + drfileInfo.get(drFileNames [i]), ((ISecurityAccessHandler)ctx.getSecurityContext()).getDefaultObjectGroupId());

    boolean drDeletePriv = ((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.DocStore__delete_files, drGroupId)
        && !((Boolean)drIsYellow.get(drFileNames [i])).booleanValue();

    String drFName = drFileNames[i];

    // hide the files you do not have privileges for ...
    boolean drViewPriv = ((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.DocStore__view_files, drGroupId);
    if (drViewPriv) {

        String drName = StringUtils.escapeForHTML(StringUtils.getNameFromPath(drFName));
        // The path is entity-escaped and then JS-escaped into the variable path_i. The onclick
        // handlers refer to that variable instead of embedding the path in the attribute. i is the
        // index in the sorted array, so the names are unique even when hidden files skip an index.
        String drPath = StringUtils.escapeForJS(StringUtils.escapeWithEntities(drFName));

        StringBuffer res = new StringBuffer();
                
        res.append("<script>var path_" + i + " = \"" + drPath +  "\";</");
        res.append("script>\n");

        res.append("<a target=_blank href='" + Tools.getDocURL(ctx, drFName) + "'>");
        res.append("<img align='absmiddle' src='" + ctx.getImageSrc(ResourceList.SPECS_IMAGE_IMG_LEAF) + "' border='0'>&nbsp;");
        res.append(drName+"</a>");
      
        res.append("<a href='' onclick='submit_sel_file_form_by_path(path_" + i + "); return false;'>");
        res.append("<img align=absmiddle src='" + ctx.getImageSrc(ResourceList.SPECS_IMAGE_SPEC_NODE_DETAILS)+ "' border='0'>");
        res.append("</a>");
        
        if (drDeletePriv) {
            res.append("&nbsp;<a href='' onclick='submit_del_file_form_by_path(path_" + i + "); return false;'>"); 
            res.append("<img align='absmiddle' src='" + ctx.getImageSrc(ResourceList.SPECS_IMAGE_REMOVE_SPEC_NODE) + "' border='0'>");
            res.append("</a>");
        }
        res.append("&nbsp;<a href='' onclick='submit_access_form_by_path(path_" + i + "); return false;'>"); 
        res.append("<img align='absmiddle' src='" + ctx.getImageSrc(ResourceList.SECURITY_IMAGE_EDIT_ACCESS) + "' border=0>");
        res.append("</a>");

        table.addRow(new String [] { res.toString() });
    }
}


// displayTable writes the current page of rows; displayForm writes the table's own form for the
// page.
out.println(table.displayTable());
out.println(TableBean.displayForm(ctx, fuzaoRequest, subMenu));


      out.write("\n<p>\n\n");

// The button bar holds only the back link l1, with the look's scroller code written before it.
ButtonList btnList = new ButtonList();
btnList.addButton(ctx,l1);
out.println(ctx.getGUIContext().getLook().getScroller(subMenu, btnList)); // insert scrolling code
out.println(btnList.toString());
      out.write("\n\n\n\n");
      // sel_directory_form posts doit=browse back to this page. del_file_form posts doit=delete.
      // When the table has more than 26 rows, del_file_form also sends table_start_at_row so the
      // table can keep its position after the delete.
      out.write("<form method=post name=sel_directory_form action='");
      out.print( Tools.getURL(ctx,subMenu));
      out.write("' onsubmit='return true'>\n<input type=hidden name=doit value=\"browse\">\n<input type=hidden name=docstore_selected_path>\n");
      out.print( l1.getIntoForm() );
      out.write("\n</form>\n\n");
      out.write("<form method=post name=del_file_form action='");
      out.print( Tools.getURL(ctx,subMenu));
      out.write("' onsubmit='return true'>\n<input type=hidden name=doit value=\"delete\">\n<input type=hidden name=docstore_selected_path>\n");
if (table.getNumberOfRows() > 26) {
  out.write("\n<input type=hidden name='table_start_at_row' value=");
      out.print( table.getTableStartAtRow() );
      out.write('\n');
}
      out.write('\n');
      out.print( l1.getIntoForm() );
      out.write("\n</form>\n\n");
      out.write("<form method=post name=access_form action='");
      // access_form goes to the document-access edit page with doc_path. sel_file_form goes to the
      // document-view page with docstore_selected_path. Both carry l3.
      out.print( Tools.getURL(ctx,ResourceList.PAGE_OBJ_EDIT_DOC_ACCESS));
      out.write("' onsubmit='return true'>\n<input type=hidden name=doit value=\"edit\">\n<input type=hidden name=doc_path>\n");
      out.print( l3.getIntoForm() );
      out.write("\n</form>\n\n");
      out.write("<form method=post name=sel_file_form action='");
      out.print( Tools.getURL(ctx,ResourceList.PAGE_OBJ_ADM_VIEW_DOCUMENT));
      out.write("' onsubmit='return true'>\n<input type=hidden name=docstore_selected_path>\n");
      out.print( l3.getIntoForm());
      out.write("\n</form>\n\n<p>\n");
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write("\n\n\n<!-- start footer -->\n\n");

              }
              else {
                ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));
                out.println(ctx.getGUIContext().getLook().startParagraph(subMenu,"Warning",-1));
                out.println(
                    "You do not have privilege to access this page."
                    + "<br>");
                out.println("" + ctx.getGUIContext().getLook().endParagraph());
                ctx.setValid(true);
              }
              // Closes the body timer for both branches. Each branch opens it at its own start.
              ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));
            
      out.write("\n\n");
      out.write("<");
      out.write("script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");
      
        // Adds the server time to the client-side sPerformance text and records it per page. Any
        // failure is only printed, so the footer is still written.
        try {
          aTimer.stop();
          out.println("sPerformance += \"[Server (ms): " + aTimer.getDiff() + "]\";");
          AustinPerformance.update(subMenu, aTimer.getDiff());
        } catch (Throwable t) {
          t.printStackTrace();
        }
      
      out.write("\n// alert(sPerformance);\n");
      out.write("<");
      out.write("/script>\n\n");
      out.println(ctx.getGUIContext().getLook().displayBottomRow(subMenu));
      out.write("       \n\n");
      out.write("</body>\n</html>\n");
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write("\n\n");
      out.write('\n');
    }
    catch (Throwable t) {
        // By default the error response is a script that sends the top window to the static error
        // page. Errors that are not AustinExceptions are also logged.
        String exceptionDisplayScript = "<script language=\"JavaScript\">\n" +
                                       "top.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
                                       "</script>\n";
        try {
            if (!(t instanceof AustinException)) {
                Logger.getLogger("jsp.footer").error("Not an AustinException", t);
            }
            
            // When exception_visible is "true" and the user is an Austin user, the stack trace is
            // shown through UtilBean.showError instead. A failure while building it is ignored,
            // and the finally still prints whichever script is set.
            if ("true".equals(Configuration.getValue("exception_visible", "")) && ctx.isAustin()) {
                CharArrayWriter aCharBufWriter = new CharArrayWriter(1000);
                PrintWriter aPrintWriter = new PrintWriter(aCharBufWriter);
                t.printStackTrace(aPrintWriter);
                exceptionDisplayScript = UtilBean.showError(ctx, aCharBufWriter.toString());
                aPrintWriter.close();
            }
        } catch (Throwable tt) {
            ; //IGNORE
        } finally {
            out.println(exceptionDisplayScript);
        }
                
    } finally {
        // The performance log is closed and dumped inside a transaction, which is committed or, on
        // any failure, rolled back. cleanUp runs before the transaction and again in the inner
        // finally.
        try {
            ctx.getDBContext().cleanUp();
            ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
            ctx.getDBContext().useTransaction();            
            ctx.getPerfLog().dump();
            ctx.getDBContext().commit ();
        } catch (Throwable t) {
            ctx.getDBContext().rollback ();
            t.printStackTrace();
            Logger.getLogger("jsp.footer").error("Performance: rollback",t);
        } finally {
            ctx.getDBContext().cleanUp();
        }
        // Pairs with registerJSP above, and runs after both a normal page and an error page.
        FuzaoThread.unregisterThread();
      }
    
  // check for forwards
  if (null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet()) {
      StringBuffer aFowardQuery = new StringBuffer("");
      HashMap params = ctx.getGUIContext().getJSPForwardParams();
      if (null!= params && params.size() > 0) {
          Set keys = params.entrySet();
          int j = 0;
          for (Iterator it = keys.iterator(); it.hasNext();) {
             Map.Entry entry = (Map.Entry)it.next();
             String key = (String)entry.getKey();
             String val = (String)entry.getValue();
             if (j == 0) {
                 aFowardQuery.append("?" + key + "=" + val + "");              
             } else {
                 aFowardQuery.append("&" + key + "=" + val + "");                              
             }
             j++;
          }
      }

      // The query's UTF-8 bytes are read back as ISO-8859-1, so each non-ASCII character becomes
      // one character per byte, for example two for a two-byte character, while ASCII stays the
      // same. The forward URL is cleared first so that it is used only once.
      String p = ctx.getGUIContext().getJSPForwardURL() + new String(aFowardQuery.toString().getBytes("UTF-8"), "ISO8859-1");
      ctx.getGUIContext().setJSPForwardURL(null);

      out.clear();
      pageContext.forward("" +   p   + "");

  } else {
      out.write('\n');
      out.write('\n');
      out.write('\n');
}
   


  } catch (Throwable t) {
      // Any error that escapes, including one from a forward, clears the buffer when it has one
      // and goes to the container's page-exception handling.
      out = _jspx_out;
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(t);
  } finally {
    // Always releases any tags on the stack and returns the page context to the factory.
    while (!_jspx_tagStack.empty()) {
      ((Tag)_jspx_tagStack.pop()).release();
    }
    if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
  }
}
}
