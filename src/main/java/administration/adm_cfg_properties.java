/*
 * Renders an administration page that shows four configuration files from the etc directory as
 * numbered, HTML-escaped listings inside the application's standard frame. `_jspService` runs the
 * whole request in order: one-time init, then it fetches or creates the session-scoped context
 * bean and sends unauthenticated users to the login page. After an access check it applies
 * request-driven locale and look changes, writes the header and breadcrumb, writes the body
 * through `displayContent` (or a no-privilege warning), and adds the footer timing. Nested finally
 * blocks always dump and commit the performance log, unregister the thread, honour any pending
 * forward URL stored in the GUI context, and release the page context.
 */
package administration;

import com.ibm.ccd.admin.util.SvcUtils;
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
import common.security.interfaces.ISecurityAccessHandler;
import common.security.interfaces.ISecurityAuthenticationHandler;
import common.security.interfaces.IUserData;
import common.util.Configuration;
import common.util.Const;
import common.util.FuzaoThread;
import common.util.LocaleUtils;
import common.util.StringUtils;

import java.beans.Beans;
import java.io.BufferedReader;
import java.io.CharArrayWriter;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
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

public class adm_cfg_properties extends HttpJspBase 
{
    /**
     * Page identifier used as the key for every per-page lookup below: URL, page id, access flags,
     * menu, activity log entry and performance statistics.
     */
    static int subMenu = ResourceList.PAGE_OBJ_ADM_CFG_PROPERTIES;

/*
** Standard cvs header follows...leave this here!
*/
    static final String cvsHeader = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/public_html/administration/adm_cfg_properties.jsp#1 $";
    static final String cvsTagName = "$Name$";

    /**
     * Builds an HTML fragment for one file: a grey title bar with the path, then a pre block with
     * each line prefixed by its 1-based number, so a two-line file yields "  1: ..." and "  2:
     * ...". Only "<" is rewritten to "&lt;". A failure while opening or reading is swallowed:
     * lines already read stay and "Error reading file" is appended, so the caller always gets a
     * closed pre block.
     */
    public String displayContent(String sFilename)
    {
        // 5000 is only the initial capacity; the buffer grows for larger files.
        StringBuffer sb = new StringBuffer(5000);
        sb.append("<table width='100%'>"
                  + "<tr bgcolor='#d4d4d4'><td><b>"
                  + sFilename
                  + "</b></td></tr></table>");

        sb.append("<pre>\n");
        BufferedReader reader = null;
        try {

            // FileReader decodes with the platform default charset, not the page charset set on
            // the response.
            reader = new BufferedReader(new FileReader(sFilename));
            String sLine = null;
            int iLine = 1;
            while (null != (sLine = reader.readLine())){
                sb.append("  " + iLine++ + ": ");
                sb.append(StringUtils.replaceString(sLine, "<", "&lt;"));
                sb.append("\n");
            }

        }
        catch (Exception e) {
            sb.append("Error reading file\n");
        }
        finally {

            if (null != reader) {
                // A failing close is ignored so the text collected so far is still returned.
                try { reader.close(); } catch (Exception e) { /* do nothing */ }
            }
        }
        sb.append("</pre>\n");
        return sb.toString();
    }


  /**
   * Static flag shared by every instance; with the double check in `_jspService` it makes
   * `_jspx_init` run once before the first request is served.
   */
  private static boolean _jspx_inited = false;

  public final void _jspx_init() throws JspException {
  }
  
  /**
   * Handles one request. Buffered output (8192 bytes, auto-flush) lets the login and pending-URL
   * forwards discard what was written, as long as the buffer has not been flushed yet.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
  	throws IOException, ServletException {

    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    HttpSession session = null;
    JspWriter out = null;
    Object page = this;
    Stack _jspx_TagStack = new Stack();

    try {
        // The unsynchronized test skips locking on later requests, and the second test inside the
        // lock stops two first requests from both running init.
        if (!_jspx_inited) {
            synchronized (this) {
                if (!_jspx_inited) {
      			_jspx_init();
		    _jspx_inited = true;
                }
            }
        }
      _jspxFactory = JspFactory.getDefaultFactory();
      // This content type is replaced further down by the one built from `Const.CHARSET_VALUE`;
      // the later call wins while the response is uncommitted.
      response.setContentType("text/html;charset=ISO-8859-1");
      pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
      pageContext.getServletContext();
      pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      out.write("<!-- \n-- IBM Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright IBM Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with IBM Corp.\n--> \n\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n");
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
      // These three headers ask browsers and proxies not to cache the page, so every view shows
      // the files' current contents.
      response.setHeader("Pragma", "no-cache");
      response.setHeader("Expires","-1");
      response.setHeader("Cache-Control", "no-cache");
      out.write("\n\n");
      out.write("\n\n");
      response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
      out.write("\n");
         AustinContext ctx = null;
      Object o = null;
      // Locking on the session means two concurrent requests in one session create only one
      // context; the second finds the bean the first stored.
      synchronized (session) {
      o = pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
      if ( o == null ) {
          try {
              o = Beans.instantiate(
                this.getClass().getClassLoader(),
                "common.context.AustinContext"
                );
          } // try
          catch (ClassNotFoundException exc) {
              // Both creation failures propagate to the outer handler, which passes them to
              // `handlePageException`.
              throw new InstantiationException(exc.getMessage());
          } // catch
          catch (Exception exc) {
              throw new ServletException(
                " Cannot create bean of class " +
                "common.context.AustinContext",
                exc
                );
          } // catch
          pageContext.setAttribute("ctx", o, PageContext.SESSION_SCOPE);
      } // if
      } // synchronized
      ctx = (AustinContext)o;
      out.write("\n");
 // Am i authenticated? Wanna re-login?
             FuzaoRequest fr = new FuzaoRequest(request);
             // A non-null `trigo_login` parameter means the request carries login data, so the
             // context is re-initialised from it before the validity check below.
             String sTrigoLogin  = StringUtils.checkString(fr.getParameter("trigo_login"), null);
             if(sTrigoLogin != null){
                 ctx.initializeContextFromRequest(fr);
             }

            if (!((ISecurityAuthenticationHandler)ctx.getSecurityContext()).isValid()
            )
            { // Not authenticated, so need to do something
              String sUrlRedirect = null;
              // A return URL is kept only for the secure-invoker page or a login request; e.g.
              // "/p.jsp" with query "trigo_login=1" gives "/p.jsp?trigo_login=1". Otherwise the
              // stored forward URL is cleared to null.
              if(subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER || sTrigoLogin != null){
                  sUrlRedirect = ((HttpServletRequest)fr).getRequestURI()
                                  + "?"
                                  + ((HttpServletRequest)fr).getQueryString();
              }
              ctx.getGUIContext().setJSPForwardURL(sUrlRedirect);
              out.write("\n");
              // Clearing discards the header text already buffered; forwarding to the login page
              // requires an uncommitted response.
              out.clear();
              pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
          return;
      } // if not authenticated
      try // FLC
      {  // Authenticated, so carry on...
    
        // Registration here is paired with `unregisterThread` in the finally block, and the
        // "Page::" timer begun here is ended there before the log is dumped.
        FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
        ctx.getPerfLog().reset();
        ctx.getPerfLog().begin("Page::"+ctx.getPageURL(subMenu));

      
        // Check if user is allow to access particular 
        // page
        // If not display no priviliage page
        // If its not the no privilege page check for access
        boolean accdenied =
          subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE &&
          subMenu != ResourceList.PAGE_OBJ_SIGN_OUT &&     
          !((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(
              ObjectActionInfo.getObjectActionId(
                ctx.getPageId(subMenu) + "__view")) &&
          subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY &&
          subMenu != ResourceList.PAGE_OBJ_RENDERER &&
          subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP &&
          subMenu != ResourceList.PAGE_OBJ_SIGN_OUT; 
        // Pages flagged as restricted to isAustin contexts are also refused when `ctx.isAustin()`
        // is false.
        boolean austinonly = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();
        
        // Page ids starting with "HELP_" are never marked invalid; `indexOf` returning 0 means the
        // id begins with that prefix.
        if( (accdenied || austinonly) && ctx.getPageId(subMenu).indexOf("HELP_") != 0)
        {
          // The invalid flag is read when the body is chosen and reset there, so this session-held
          // context does not carry the denial into the next page.
          ctx.setValid(false);
        
        }

        ctx.getGUIContext().setCurrentSubMenu(subMenu);
        int companyId =  ctx.getCompanyId();
       out.write("\n\n");
       out.write("\n");
       out.write("\n");
 
// Render the main page look (header, nav, footer, etc.)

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
      out.write("\n\n<!-- i18n_begin by jdoe, 2004-07-19 -->\n");
      out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\t\n<!-- i18n_end by jdoe, 2004-07-19 -->\n\n");
      out.write("\n");
      out.write("\n");
     String STYLE_SIMPSUN_TAG = "";
                    // When the GB18030 setting is "on", a font-family style is added to the popup
                    // cell written in the script below; otherwise the tag is empty.
                    if(Configuration.getValue("GB18030_enabled","off").equals("on"))
                     STYLE_SIMPSUN_TAG = "style=\"font-family:宋体-18030\"";
      out.write("\n");
      out.write("\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
      out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n    // i18n_begin by rroe, 2004-07-12\n    var oPopup = window.createPopup();\nfunction show(obj)\n{   \n    \n    var display='<table><tr><td nowrap ");
          out.print(STYLE_SIMPSUN_TAG);
      out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n//i18n_end\n</script>\n\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");
     Locale locale;
     //for performance testing
     AustinTimer oTimer = new AustinTimer();

     // The request may carry a changed locale - update the locale context
     if (null != fr.getParameter("locale"))
     {
	    String language="";
	    String country="";
	    String variant="";

	    // The locale string is split on "_": "en_US" gives ("en", "US", ""), "fr" gives ("fr", "",
	    // ""). StringTokenizer skips empty tokens, so "en__X" makes "X" the country, not the
	    // variant.
	    StringTokenizer st = new StringTokenizer(fr.getParameter("locale"), "_");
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

	    locale = new Locale(language, country, variant);
	    // Set before the title, bidi check and messages are rendered, so they already use the new
	    // locale.
	    ctx.getLocaleContext().setLocale(locale);

     }

     // If logging all page access, insert an entry in
     // gen_sec_log_useractivity.
     if ( (1 & ((IUserData)ctx.getSecurityContext()).getLogFlag())  == 1 )
     {
          int userId = ((IUserData)ctx.getSecurityContext()).getUserId();
          int logCompanyId;
          // For an isAustin context the entry records the currently selected company; for others
          // it records the user's own company.
          if ( ctx.isAustin() )
          {
            logCompanyId = companyId;
          }
          else
          {
            logCompanyId = ((IUserData)ctx.getSecurityContext()).getCompanyId();
          }

          // Insert an entry in gen_sec_log_useractivity.
          GenSecLogUseractivity genSecLogUseractivity = 
            new GenSecLogUseractivity( userId, 
               logCompanyId, 
               subMenu,
               new Date() );
          GenSecLogUseractivityTable.insert( ctx, genSecLogUseractivity );
     }

     ctx.getLocalContext().setPage(subMenu);

     // Header timer, ended right after the hidden page inputs are written.
     ctx.getPerfLog().begin( "Page::Header::"+ctx.getPageURL(subMenu));


      // Change look if instructed to do so
      if(null != fr.getParameter("display_look"))
      {
          // Try constructing the look provided by the request
          ctx.getGUIContext().buildLook(
              fr.getParameter("display_look")
          );
      }

out.write("\n\n<html ");
          // Right-to-left locales get dir="RTL" on the html element.
          if(LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale()))
          {
              out.write(" dir=\"RTL\" ");
          }
        out.write(">\n<head>\n<title>");
          out.print(
            Tools.displayTitle(ctx,subMenu));
        out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
          out.print(Const.CHARSET_VALUE);
        out.write("\">\n\n");
          out.print(UtilBean.getHeadFont());
        out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
        out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
        out.write("\n\n");
        out.print(ctx.getGUIContext().getLook().getStyleSheet());
        out.write("\n\n");
        out.print( UtilBean.getAppFont(ctx) );
        out.write("\n\n");
// Session timeout in seconds, with 1800 as the default passed to `checkInt`; the warning lead time
// is one sixth. With 1800, the warning is 300 s and the script timers fire after (1800-300)*1000 =
// 1500000 ms. The message is shown with 300/60 = 5 as its argument.
int iTmpSessionTO = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"),1800);
                    int iTmpSessionTOWarn = iTmpSessionTO/6;
        out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
        out.print( (iTmpSessionTO - iTmpSessionTOWarn)*1000);
        out.write(")\n        {\n            if (window.confirm(\"");
        out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] {(iTmpSessionTOWarn/60) + ""}));
        out.write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
        out.print( (iTmpSessionTO - iTmpSessionTOWarn)*1000 );
        out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
        out.print( (iTmpSessionTO - iTmpSessionTOWarn)*1000 );
        out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
        out.print( (iTmpSessionTO - iTmpSessionTOWarn)*1000 );
        out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");
        out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] {(iTmpSessionTOWarn/60) + ""}));
        out.write("\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
        out.print(  (iTmpSessionTO - iTmpSessionTOWarn)*1000 );
        out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
        out.print( (iTmpSessionTO - iTmpSessionTOWarn)*1000);
        out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
        out.print( (iTmpSessionTO - iTmpSessionTOWarn)*1000 );
        out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
        out.print( (iTmpSessionTO - iTmpSessionTOWarn)*1000 );
        out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
        out.print(UtilBean.getToolbarPos(ctx));
        out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");
  
  StringBuffer sb = new StringBuffer();
  StringBuffer sbTmp = new StringBuffer();             
  // The menu entry for this page gives the start of the breadcrumb chain and names the colour
  // scheme whose separator image sits between crumbs.
  TopMenu2 menu = ctx.getMenu(subMenu);
  IColorScheme colorScheme = 
    ctx.getGUIContext().getColorScheme(
      menu.getColorSchemeName()
    );

    	      // build the path html of the active page
              sb.append(
                "<table cellspacing=0 cellpadding=1 border=0> "
                  + "<tr> ");
    // The current page's crumb is bold text with no link.
    sbTmp.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
              sbTmp.append("<b><font color='#111111'>");
              sbTmp.append(menu.getMainPageName(ctx));
              sbTmp.append("</font></b></td>");

              // each parent menu is put in front of the path built so far
              while (menu.getParentMenu() != null) 
              {
                menu = menu.getParentMenu();
                String sTmp = 
                  menu.getParentMenu() == null 
                  ? menu.getName() 
                  : menu.getMainPageName(ctx)
                    ;
                // A new buffer is started and the previous one appended to it, since StringBuffer
                // cannot insert another buffer at the front.
                StringBuffer sbPrev = sbTmp;
                sbTmp = new StringBuffer();
                sbTmp.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
                sbTmp.append(ctx.getPageURL(menu.getMainPageId()));
                sbTmp.append("'><b><font color='#111111'>");
                sbTmp.append(sTmp);
                sbTmp.append("</font></b></a></td>");
                sbTmp.append(
                  "<td valign='middle'>"
                  + colorScheme.getSeparatorImgTag(ctx)
                  + "</td>"
                );
                sbTmp.append(sbPrev);
              }
              sb.append(sbTmp);
              sb.append("</tr></table>");
 
 
out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");
  
    // For pages flagged as addable, the page's link HTML is handed to the left frame's
    // last-visited list; the script checks each nested frame for null and does nothing if any is
    // missing.
    if (ctx.getPageAddFlag(subMenu)) 
    {
        String tags =
            "<a class=popupMenu target=rightframe href=\"" 
            + ctx.getPageURL(subMenu) + "\">"
            + "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">"
            + ctx.getPageTitle(subMenu)
            + "</td></a>";

          out.write("\n   page_bookmark_mylinks_submenu_id = '");
        out.print(ctx.getPageId(subMenu));
        out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
 out.print(subMenu); 
        out.write("', '");
// The link HTML is escaped because it is placed inside a single-quoted JavaScript string.
out.print(StringUtils.escapeForJS(tags)); 
        out.write("');\n           }\n        }\n    }\n");
    }
       
// The breadcrumb HTML is placed into the parent document's path element when both the parent and
// that element exist.
out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
 out.print(sb.toString());
        out.write("\";\n    }\n}\n\n</script>\n\n");

    // Hidden inputs expose both the numeric page id and its string id to client script.
    out.println("<input type=hidden name=pageId value='" + subMenu + "'>");
    out.println("<input type=hidden name=pageStr value='" + ctx.getPageId(subMenu) + "'>");

    ctx.getPerfLog().end("Page::Header::"+ctx.getPageURL(subMenu));
    ctx.getPerfLog().begin("Page::Body::"+ctx.getPageURL(subMenu));

    // If not valid display no priviliage error
    if (!ctx.isValid()) 
    {
        out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
        out.println("You do not have privilege to access this page.<br>");
                
        out.println(ctx.getGUIContext().getLook().endParagraph());
        ctx.setValid(true);
    }
    else 
    {
     // Supplies localized, JavaScript-escaped messages to a client-side object for later script
     // use.
     out.write("\n\n<script>\nfunction smartrenderer()\n{\n  this.SYNC_FAIL_JS = \"");
 out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()));
        out.write("\";\n  this.ITEM_MODIFIED_JS = \"");
 out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()));
        out.write("\";\n  return this;\n}\n\nvar  SMARTRENDERER = smartrenderer();\n</script>\n");
     out.write("\n\n");
     out.write("\n\n");
 // Each file is located by `findFileInEtc` and rendered separately; `displayContent` swallows read
 // errors, so one unreadable file does not stop the others.
 out.print(displayContent(SvcUtils.findFileInEtc("common.properties"))); 
        out.write("\n");
 out.print(displayContent(SvcUtils.findFileInEtc("admin_properties.xml"))); 
        out.write("\n");
 out.print(displayContent(SvcUtils.findFileInEtc("docstore_mount.xml"))); 
        out.write("\n");
 out.print(displayContent(SvcUtils.findFileInEtc("data_entry_properties.xml"))); 
        out.write("\n\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n\n<!-- start footer -->\n\n");
    }
    // Closes the body timer opened after the header.
    ctx.getPerfLog().end("Page::Body::"+ctx.getPageURL(subMenu));    
out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");
// Timing failures are only printed, so the footer and bottom row are still written.
try {
  oTimer.stop();
  out.println("sPerformance += \"[Server (ms): " + oTimer.getDiff() + "]\";");
  AustinPerformance.update(subMenu,oTimer.getDiff());
} catch ( java.lang.Throwable e ) {
      e.printStackTrace();
}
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
     } catch (java.lang.Throwable FleakyLeakException) { // catch
      Writer sw = null;
      String sStackTrace =
               "<script language=\"JavaScript\">\n"
             + "top.document.location.href = \"" 
             + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n"
             + "</script>\n";
      try {
 // Catch any unexpected errors, display to user, log stack trace
        if ( !( FleakyLeakException instanceof AustinException ) )
        {
            Logger.getLogger("jsp.footer").error("Not an AustinException", FleakyLeakException);
        }
        // The stack trace replaces the redirect script only when "exception_visible" is "true" and
        // the context is an isAustin one.
        if("true".equals(Configuration.getValue("exception_visible",""))&&
           ctx.isAustin())
        {
            sw = new CharArrayWriter(1000);
            PrintWriter printWriter = new PrintWriter(sw);

            FleakyLeakException.printStackTrace(printWriter);
            sStackTrace = UtilBean.showError(ctx,sw.toString());
            printWriter.close();
        }

      } // try
      catch ( java.lang.Throwable t) {} // catch
      finally
      {
          // Printed from finally so that the redirect script, or the trace if it was built, is
          // written even if building the trace fails.
          out.println(sStackTrace);
      } // finally

      } // catch
      finally {
            try
            {
              // Performance data is written in its own transaction after cleaning up whatever the
              // page left open. Any failure rolls it back, and cleanUp runs again either way.
              ctx.getDBContext().cleanUp();
              ctx.getPerfLog().end("Page::"+ctx.getPageURL(subMenu));
              ctx.getDBContext().useTransaction();
              ctx.getPerfLog().dump();
              ctx.getDBContext().commit();
            }
            catch (java.lang.Throwable t)
            {
              ctx.getDBContext().rollback();
              t.printStackTrace();
              Logger.getLogger("jsp.footer").error("Performance: rollback", t);
            }
            finally
            {
                ctx.getDBContext().cleanUp();
            }

        // Pairs with `registerJSP` at the start of the authenticated section.
        FuzaoThread.unregisterThread();

      } // finally

    // A forward URL may have been stored in the GUI context during the request. If so, the
    // buffered page is discarded and the request is forwarded there. For params {a=1, b=2} it
    // appends "?a=1&b=2", in HashMap iteration order.
    if (null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet())
    {
        HashMap paramMap = null;
        StringBuffer sbURL = new StringBuffer("");
        paramMap = ctx.getGUIContext().getJSPForwardParams();
        if(paramMap != null && paramMap.size() > 0){
            int i = 0;
            for(Iterator it = paramMap.entrySet().iterator();it.hasNext(); ){
                Map.Entry entry = (Map.Entry)it.next();
                String sKey = (String)entry.getKey();
                String sVal = (String)entry.getValue();
                if(i == 0){
                    sbURL.append("?" + sKey + "=" + sVal + "");
                } else {
                    sbURL.append("&" + sKey + "=" + sVal + "");
                }
                i++;
            }
        }
        String sTmp = null;
        sTmp = ctx.getGUIContext().getJSPForwardURL();
        // The query string's UTF-8 bytes are re-read as ISO8859-1, one char per byte, so a
        // non-ASCII character such as "é" becomes two chars.
        sTmp = sTmp + new String(sbURL.toString().getBytes("UTF-8"),"ISO8859-1");
        // Cleared before forwarding so the stored URL is not reused by a later request in the same
        // session.
        ctx.getGUIContext().setJSPForwardURL(null);
        out.clear();
        pageContext.forward(sTmp);
        } else {
out.write("\n");
out.write("\n");
out.write("\n");
      }
    } catch (Throwable t) {
      // Buffered output is dropped before the page-exception handler writes its own response.
      if (out != null && out.getBufferSize() != 0) {
        out.clearBuffer();
      }
      if (pageContext != null) {
        pageContext.handlePageException(t);
      }
    } // catch
    finally {
	while (!_jspx_TagStack.empty()) {
	    ((Tag) _jspx_TagStack.pop()).release();
	}
        if ( _jspxFactory != null )
        {
            // Returns the page context obtained at the start, on every exit path.
            _jspxFactory.releasePageContext(pageContext);
        }
    } // finally
  } // _jspService
} // class
