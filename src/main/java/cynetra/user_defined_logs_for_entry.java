/*
 * Serves an HTML page that lists the user-defined log entries recorded for one catalog item or
 * category, and lets the user append a new entry to one of those logs. Each request first gets or
 * creates the per-session AustinContext and sends unauthenticated users to the login page.
 * Otherwise it checks view privilege, may record user activity, and renders the shared header with
 * the menu path and session keep-alive script before the body. The body reads container and entry
 * identifiers from request parameters, inserts a log entry in its own transaction when doit is
 * "add", and prints the logs of the container and, for a catalog, of its category trees, plus an
 * add form that posts back here. A finally block closes the performance log, cleans up the
 * database context and unregisters the thread, and any forward then pending on the GUI context is
 * followed.
 */
package cynetra;

import com.ibm.ccd.content.common.UserDefinedLog;
import com.ibm.ccd.element.interfaces.IEntry;
import com.ibm.ccd.element.interfaces.INamed;
import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.context.AustinContext;
import common.enum_.gen.ContainerTypeEnum;
import common.enum_.gen.EntryTypeEnum;
import common.error.AustinException;
import common.gendb.GenCtgUleUserLogEntry;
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
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;

import org.apache.jasper.runtime.JspException;

/**
 * Servlet page class based on HttpJspBase; all work happens in _jspService, which writes one
 * complete HTML document per request or forwards elsewhere.
 */
public class user_defined_logs_for_entry extends HttpJspBase {

    /**
     * Page identifier that drives every per-page lookup below: URL, page id, title, menu,
     * privilege check, activity log and performance bucket.
     */
    static int subMenu;

static final String cvsHeader = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/src/java/com/ibm/ccd/content/jsp/user_defined_logs_for_entry.jsp#1 $";
static final String cvsTagName = "$Name:  $";

static {
    // Fixed once at class load, so every request to this class uses the same page identifier.
    subMenu  = ResourceList.PAGE_OBJ_USER_DEFINED_LOGS_FOR_ENTRY;
}
      public final void _jspx_init() throws JspException {
      }
      /**
       * Guards the one-time _jspx_init call in _jspService through double-checked locking; the
       * field is static but the lock is the instance.
       */
      static private boolean _jspx_inited = false;

      /**
       * Escapes the five HTML-special characters so a value can sit inside element text or a
       * quoted attribute; null comes back as null, e.g. a<b"c becomes a&lt;b&quot;c.
       */
      private static String encodeAttribute(String value) {
          if (value == null) {
              return value;
          }
          // Sized to the input length as a starting capacity; each escaped character makes the
          // result longer and the buffer grows as needed.
          StringBuffer sb = new StringBuffer(value.length());
          for (int i = 0; i < value.length(); i++) {
              char c = value.charAt(i);
              switch (c) {
                  case '&':  sb.append("&amp;");  break;
                  case '<':  sb.append("&lt;");   break;
                  case '>':  sb.append("&gt;");   break;
                  case '"':  sb.append("&quot;"); break;
                  case '\'': sb.append("&#39;");  break;
                  default:   sb.append(c);
              }
          }
          return sb.toString();
      }
      /**
       * Handles one request end to end; any Throwable that escapes the inner page logic ends in
       * handlePageException, and the page context is always released.
       */
      public void _jspService(HttpServletRequest request, HttpServletResponse  response)
	throws IOException, ServletException {

  JspFactory _jspxFactory = null;
  PageContext pageContext = null;
  HttpSession session = null;
  JspWriter out = null;
  // Holds tag handlers to release in the final block; nothing pushes onto it here, so the release
  // loop sees an empty stack.
  Stack implicitObjectStore = new Stack();

  try {
      // The unsynchronized read skips the lock on most calls; the second check inside the lock
      // stops two threads from both running _jspx_init.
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
    // Requests a session and an 8192-byte auto-flushing buffer; the buffer is what lets later
    // clear() calls discard output before a forward.
    pageContext = _jspxFactory.getPageContext(this, request, response,
			"", true, 8192, true);
      pageContext.getServletContext();
      pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();

 out.write("<!--\n-- Example Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Example Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure\n-- restricted by GSA ADP Schedule Contract with Example Corp.\n-->\n\n"); out.write("\n"); out.write("\n"); out.write("\n"); out.write("\n\n");


int companyId;

AustinContext ctx = null;
boolean bNoPrivilegeFlag = false;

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

/*
 * HTTP no-cache headers for the JSP file
 */

response.setHeader("Pragma", "no-cache");
// These three headers ask browsers and proxies not to reuse a cached copy, so each visit rebuilds
// the page from current data.
response.setHeader("Expires", "-1");
response.setHeader("Cache-Control", "no-cache");

 out.write("\n\n");
 out.write("\n\n");

/*
 * Set the response charset
 */
ServletResponse localResponse = response;

// Sets the content type again, this time with the charset from Const.CHARSET_VALUE rather than the
// ISO-8859-1 given earlier.
localResponse.setContentType("text/html; charset=" + Const.CHARSET_VALUE);

 out.write("\n");

    /*
     *
     * Initialize the session context
     */
    synchronized (session)
    {

      // Lookup and creation sit inside the lock on the session, so concurrent requests of one
      // session end up sharing a single AustinContext.
      ctx = (AustinContext) pageContext.getAttribute(
                       "ctx", pageContext.SESSION_SCOPE);
      if (ctx == null)
      {

        try 
        { 

          // Instantiated through the page's class loader with java.beans.Beans, which calls the
          // public no-argument constructor.
          ctx = (AustinContext)Beans.instantiate(
                   this.getClass().getClassLoader(),"common.context.AustinContext");;

        } catch (ClassNotFoundException ex) {
           // A missing class becomes an InstantiationException; it is not caught by the sibling
           // catch below and reaches the outer handler, which calls handlePageException.
           throw new InstantiationException(ex.getMessage());
        } catch (Exception ex) {
           throw new ServletException (" Cannot create bean of class " + "common.context.AustinContext", ex);
        }



        // Stored in session scope, so later requests of this session skip creation and reuse the
        // same context and its state.
        pageContext.setAttribute("ctx", ctx, pageContext.SESSION_SCOPE);
      }
    }

 out.write("\n");
    // Wraps the servlet request; all parameters below are read through this wrapper.
    FuzaoRequest fuzaoRequest = new FuzaoRequest(request);
    /*
     * remember the requested URL for a secure invoker page or a login request,
     * then redirect to the login page
     */
    String strInvoker = null;
    // A non-null trigo_login parameter marks a login request; the context is then filled from the
    // request before the validity check below.
    String fromApplicationServer = StringUtils.checkString((String)fuzaoRequest.getParameter("trigo_login"), null);
     if (null != fromApplicationServer) {
        ctx.initializeContextFromRequest(fuzaoRequest);
    }  
    
    // Unauthenticated path: remember where to return, discard any buffered output and forward to
    // the login page.
    if(!((ISecurityAuthenticationHandler)ctx.getSecurityContext()).isValid()) {

        // The return URL is kept only for a secure invoker page or a login request; otherwise null
        // is stored, so no earlier return URL survives.
        if (subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER || null != fromApplicationServer) {
            strInvoker = new StringBuffer().append ( ((HttpServletRequest)fuzaoRequest).getRequestURI() ).append ( "?" ).append ( ((HttpServletRequest)fuzaoRequest).getQueryString() ).toString();
        }
        // The login page can read this URL from the GUI context to continue to the requested page
        // after sign-in.
        ctx.getGUIContext().setJSPForwardURL(strInvoker);

 out.write("\n");


      String forwardURL;
      JspWriter __out = out;
      __out.clear();

      // The trailing empty append has no effect on the URL; Tools.getURL alone produces the login
      // page address.
      forwardURL = new StringBuffer().append ( Tools.getURL(ctx, ( ResourceList.PAGE_OBJ_ENTER_LOGIN) ) ).append ( "" ).toString();
      pageContext.forward(forwardURL);
  } 
    else
    {
      try 
      {  
        // Register jsp into the fuzao;
        FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
        
        // Start Performance Log
        ctx.getPerfLog().reset();
        // Resets the per-request performance log and opens the outermost "Page::" span, which is
        // closed in the finally block near the end.
        ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));
       

        /*
         * Local variable "bNoPrivilegeFlag" indicates the user does not have
         * the privilege to access the page
         */

        bNoPrivilegeFlag = (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE) &&
                           (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT) &&
                           (!(((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(
                              ObjectActionInfo.getObjectActionId(
                                ctx.getPageId(subMenu) + "__view")))) &&
                           (subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY) &&
                           (subMenu != ResourceList.PAGE_OBJ_RENDERER) &&
                           (subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP) &&
                           (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT );


        // Access is refused when the page-view privilege check failed, or when the page is flagged
        // for Austin users only and the current user is not one.
        if ( (bNoPrivilegeFlag) ||
             ( (ctx.getPageAustinOnlyFlag(subMenu)) && !(ctx.isAustin()) ) )
         {
           // indexOf returns 0 only when the page id starts with HELP_, so help pages stay valid
           // even for a refused user.
           if (ctx.getPageId(subMenu).indexOf("HELP_") != 0) // we want to see help pages even without privileges
           {
              // Marks the context invalid; the body section later sees this, prints a no-privilege
              // warning in place of the page content, and resets the flag.
              ctx.setValid(false);
           }
         }


        /*
         * Store the current submenu into the GUIContext
         */
        ctx.getGUIContext().setCurrentSubMenu(subMenu);

        /*
         * Declare the global company local variable
         */
        companyId = ctx.getCompanyId();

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
 out.write("\n\n<!-- i18n_begin by jdoe, 2004-07-19 -->\n");
 out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\t\n<!-- i18n_end by jdoe, 2004-07-19 -->\n\n");
 out.write("\n");
 out.write("\n");

String style18030 ="";
// The setting defaults to off; only the exact value on adds the font style that is inserted into
// the popup cell markup below.
if (Configuration.getValue("GB18030_enabled", "off").equals("on")) { 
    style18030 ="style=\"font-family:\u5b8b\u4f53-18030\"";
} 


 // Records client-side start time in milliseconds; the footer script subtracts it to report client
 // rendering time.
 out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
 out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n    // i18n_begin by rroe, 2004-07-12\n    var oPopup = window.createPopup();\nfunction show(obj)\n{   \n    \n    var display='<table><tr><td nowrap ");
    // Printed inside a single-quoted JavaScript string, so the style value must not contain a
    // single quote.
    out.print(style18030);
 out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n//i18n_end\n</script>\n\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");

          /*
           * Measures the server time spent on the page
           */
          AustinTimer timer = new AustinTimer();

          /*
           * Override the locale from request 
           */
          if (null != 
                    fuzaoRequest.getParameter("locale"))
          {
            // Empty strings are the defaults for parts the locale parameter leaves out, e.g.
            // locale=fr gives lang fr with empty country and variant.
            String lang    = "";
            String country = "";
            String var     = "";

            String locale   = fuzaoRequest.getParameter("locale");

            /*
             * Based on the locale passed in our guess at what it's supposed to be
             */
            StringTokenizer parser = new StringTokenizer(locale, "_");
            // Splits on underscores and keeps up to three parts, e.g. en_US_POSIX gives en, US,
            // POSIX; further parts are ignored.
            if (parser.hasMoreTokens())
            {
              lang = parser.nextToken();

              if (parser.hasMoreTokens())
              {
                country = parser.nextToken();
                
                if (parser.hasMoreTokens())
                {
                  var = parser.nextToken();
                }
              }

            }

            /*
             * Now change the locale
             */
            ctx.getLocaleContext().setLocale(new Locale(lang, country, var));
          }

         
          /*
           * Add to user activity if we're supposed to
           */
          if ((1 & ((IUserData)ctx.getSecurityContext()).getLogFlag()) == 1)
          {
            /*
             * Get the userId
             */
            int userId=((IUserData)ctx.getSecurityContext()).getUserId();

            /*
             * Find the companyId
             */
            int log_cmpy_id;
            
            // Austin users are logged against the company currently in the context; other users
            // against the company stored with their own user data.
            if (ctx.isAustin())
            {
              log_cmpy_id = companyId;
            }
            else
            {
              // Only bit 0 of the user's log flag enables this logging, e.g. a flag of 3 logs and
              // a flag of 2 does not.
              log_cmpy_id = ((IUserData)ctx.getSecurityContext()).getCompanyId();
            }

            /*
             * Add to the log
             */
          GenSecLogUseractivityTable.insert(ctx,
                new GenSecLogUseractivity(userId, log_cmpy_id, subMenu,
                                          new Date()));
            }


         /* 
          * Store the current page name into the LocalContext
          */
          ctx.getLocalContext().setPage(subMenu);

          /*
           * Start performance logging for rendering the page header
           */
          ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));

         // An optional display_look parameter rebuilds the GUI look before its style sheet is
         // written into the head below.
         if (null != fuzaoRequest.getParameter("display_look"))
           ctx.getGUIContext().buildLook(fuzaoRequest.getParameter("display_look"));
          
 out.write("\n\n<html ");
 // Bidirectional locales get dir=RTL on the html element so the whole page lays out right to left.
 if(LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale())) { 
 out.write(" dir=\"RTL\" ");
 } 
 out.write(">\n<head>\n<title>");
    // The title comes from the page identifier, so it is the same for every entry shown.
    out.print(Tools.displayTitle(ctx, subMenu));
 out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
    out.print(Const.CHARSET_VALUE);
 out.write("\">\n\n");
    out.print(UtilBean.getHeadFont());
 out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
 out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
 out.write("\n\n");
    out.print(ctx.getGUIContext().getLook().getStyleSheet());
 out.write("\n\n");
    out.print(UtilBean.getAppFont(ctx));
 out.write("\n\n");
 /*
 * javascript (head) to keep the browser from losing its active session
 */

// get the value of the max_inactive_interval inactivity setting in seconds
int g_max_inactive_interval = StringUtils.checkInt (Configuration.getValue ("max_inactive_interval"), 1800);

// we want to warn the user about 1/6 of the way into the inactivity reset
int g_inactive_warning_interval = g_max_inactive_interval / 6;

 // The keep-alive timers fire after the inactivity limit minus one sixth of it; with the default
 // 1800 seconds that is 1500 seconds, printed as 1500000 ms.
 out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
    // The config value max_inactive_interval is read in seconds with 1800 as default, and each
    // printed delay is multiplied by 1000 for window.setTimeout.
    out.print( (g_max_inactive_interval - g_inactive_warning_interval) * 1000 );
 out.write(")\n        {\n            if (window.confirm(\"");
    // The session-timeout message gets the warning interval in whole minutes, e.g. 300 seconds
    // divided by 60 gives 5.
    out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT,new Object[] {new StringBuffer().append ( (g_inactive_warning_interval / 60) ).append ( "" ).toString() }) );
 out.write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
    out.print(  (g_max_inactive_interval - g_inactive_warning_interval) * 1000  );
 out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
    // When the timer fires early, the script waits only for the remaining time, computed in the
    // browser from the last post time.
    out.print(  (g_max_inactive_interval - g_inactive_warning_interval) * 1000  );
 out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
    out.print( (g_max_inactive_interval - g_inactive_warning_interval) * 1000 );
 out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");
    out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT,new Object[] {new StringBuffer().append ( (g_inactive_warning_interval / 60) ).append ( "" ).toString() }) );
 out.write("\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
    out.print(  (g_max_inactive_interval - g_inactive_warning_interval) * 1000  );
 out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
    out.print( (g_max_inactive_interval - g_inactive_warning_interval) * 1000 );
 // Browsers for which the IE4 variable is true get a hidden iframe and form to refresh the
 // session; others use the popup window variant.
 out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
    out.print( (g_max_inactive_interval - g_inactive_warning_interval)*1000 );
 out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
    out.print(  (g_max_inactive_interval - g_inactive_warning_interval) * 1000  );
 out.write(");\n    }\n</script>\n\n");
 out.write("<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
    out.print(UtilBean.getToolbarPos(ctx));
 out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");
    
    
    /*
     * Get the menu path for this page
     */

    TopMenu2     currentMenu   = null;
    // menuPath receives the finished table; tempPath accumulates the cells from the current page
    // outward to the top menu.
    StringBuffer menuPath      = new StringBuffer();
    StringBuffer tempPath      = new StringBuffer();

    /*
     * Get the current menu
     */
    currentMenu = ctx.getMenu(subMenu);
    // The separator image drawn between path cells comes from the color scheme named by the
    // current page's menu.
    IColorScheme colorScheme = ctx.getGUIContext().getColorScheme(currentMenu.getColorSchemeName());

    /*
     * Write the wrapping table tag then create menuPath
     */
    menuPath.append(
"<table cellspacing=0 cellpadding=1 border=0> <tr> ");


    /*
     * Append the main page name...don't make it a link
     */
    tempPath.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
    // The current page's own cell is bold text with no link, as the first cell placed in tempPath.
    tempPath.append("<b><font color='#111111'>");
    tempPath.append(currentMenu.getMainPageName(ctx));
    tempPath.append("</font></b></td>");

    /*
     * Append the parents into a StringBuffer, each becomes a link
     * The top one shows its menu name instead of its main page name
     */
    while (currentMenu.getParentMenu() != null)
    {
      // Walks up the parent chain; each parent is put in front of what is already built, so the
      // finished path runs from the top menu down to this page.
      currentMenu = currentMenu.getParentMenu();
      String pName;

      // Only the topmost menu, the one without a parent, is labelled with its menu name;
      // intermediate menus use their main page name.
      if (null == currentMenu.getParentMenu())
      {  
        pName = currentMenu.getName();
      } 
      else
      {  
        pName = currentMenu.getMainPageName(ctx);
      }

      /*
       * First the page's path
       */
      tempPath = new StringBuffer(tempPath);

      // For a chain A, B, C with C current, the first pass yields B, separator, C and the second
      // yields A, separator, B, separator, C.
      StringBuffer parentPath = new StringBuffer();

      parentPath.append("<td valign='middle' nowrap style='font-size:7pt'>");
      parentPath.append("<a target=rightframe href='");
      parentPath.append(ctx.getPageURL(currentMenu.getMainPageId()));
      parentPath.append("'><b><font color='#111111'>");
      parentPath.append(pName);
      parentPath.append("</font></b></a></td>");

      /* 
       * Now add the separator
       */
      parentPath.append("<td valign='middle'>");
      parentPath.append(colorScheme.getSeparatorImgTag(ctx));
      parentPath.append("</td>");

      /*
       * Back to page's path
       */
      parentPath.append(tempPath);
      // parentPath becomes the new accumulator, so the next loop pass prefixes the next parent in
      // front of it.
      tempPath = parentPath;
    }   

    /*
     * Write out the page path then the ending table tags
     */

    menuPath.append(tempPath);
    // Closes the single table row opened at the start of menuPath.
    menuPath.append("</tr></table>");


 out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");
 // Pages flagged for adding put a link to themselves into the left frame's last-visited list, if
 // that frame and its module exist.
 if (ctx.getPageAddFlag(subMenu)) {

            StringBuffer link = new StringBuffer();

            // Builds the anchor markup that the left frame's addLink call receives, with the page
            // URL and title.
            link.append("<a class=popupMenu target=rightframe href=\"")
                .append(ctx.getPageURL(subMenu))
                .append("\">")
                .append("<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">")
                .append(ctx.getPageTitle(subMenu))
                .append("</td></a>");

            // add this page to the last visited links of the left frame

 out.write("\n   page_bookmark_mylinks_submenu_id = '");
    out.print(ctx.getPageId(subMenu));
 out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
    out.print(subMenu);
 out.write("', '");
    // The link markup is escaped for a JavaScript string because it is printed between single
    // quotes in the call.
    out.print(StringUtils.escapeForJS(link.toString()));
 out.write("');\n           }\n        }\n    }\n");

  } 
 out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
    // The path markup goes into a double-quoted JavaScript string and is shown in the parent
    // window's path_of_active_page element if that exists.
    out.print(menuPath.toString());
 out.write("\";\n    }\n}\n\n</script>\n\n");

      // Hidden fields expose the numeric page identifier and its string page id to scripts on the
      // page.
      out.println("<input type=hidden name=pageId value='" + subMenu + "'>");
      out.println("<input type=hidden name=pageStr value='" + ctx.getPageId(subMenu) + "'>");

         /*
          * End performance logging for rendering the page header
          */
         ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));

         /*
          * Start performance logging for rendering the page body
          */
         ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));

          /*
           * Check if the user should access this page
           */
          if (!(ctx.isValid()))
          {

          /*
           * Generate No Access Message
           */
           out.println(ctx.getGUIContext().getLook().startParagraph(subMenu,"Warning",-1));
           // Reached when the privilege check above marked the context invalid; the page content
           // is replaced by this warning.
           out.println("You do not have privilege to access this page.<br>");
           out.println(ctx.getGUIContext().getLook().endParagraph());
           // Restores validity on the session-wide context so the refusal does not carry over to
           // the next page this session requests.
           ctx.setValid(true);
          }
          else
           {

 // Escaped localized messages are published on the SMARTRENDERER object for page scripts.
 out.write("\n\n<script>\nfunction smartrenderer()\n{\n  this.SYNC_FAIL_JS = \"");
    out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()));
 out.write("\";\n  this.ITEM_MODIFIED_JS = \"");
    out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()));
 out.write("\";\n  return this;\n}\n\nvar  SMARTRENDERER = smartrenderer();\n</script>\n");
 out.write("\n\n");
 //This page lists the user defined logs of an entry and adds new log entries.
 //Parameters passed:
 //      udl_id - the log in which the entry should be added
 //      udl_container_id - the id of the container holding the logs
 //      udl_container_type - the type of the container holding the logs
 //      entry_id - the id of the entry which will get the log entry
 //      entry_type - the type of the entry which will get the log entry
 //      entry_log - the text of the log entry

 out.write("\n\n<script language=JavaScript>\n\n    function submitAddLog()\n    {\n        var formObj = document.add_log_form;\n        formObj.submit();\n        return true;\n    }\n\n</script>\n\n\n");
 
        // Any doit value other than add, including the default edit, only displays the logs.
        String doit = StringUtils.checkString( (String)fuzaoRequest.getParameter ( "doit" ), "edit" );  //Default value is edit
        // Numeric parameters default to -1 when missing or not parsable.
        int udl_id = StringUtils.checkInt( (String)fuzaoRequest.getParameter("udl_id"), -1 );   //Default value is -1
        int udl_container_id = StringUtils.checkInt( (String)fuzaoRequest.getParameter("udl_container_id"), -1 );   //Default value is -1
        // Container type and entry type are kept as their database name strings; the defaults are
        // the catalog and item names.
        String udl_container_type = StringUtils.checkString( (String)fuzaoRequest.getParameter("udl_container_type"), ContainerTypeEnum.CATALOG_ENUM.db );  //Default value is catalog
        int entry_id = StringUtils.checkInt( (String)fuzaoRequest.getParameter("entry_id"), -1 );   //Default value is -1
        String entry_type = StringUtils.checkString( (String)fuzaoRequest.getParameter("entry_type"), EntryTypeEnum.ITEM_ENUM.db );  //Default value is item
        String entry_log = StringUtils.checkString( (String)fuzaoRequest.getParameter("entry_log") );
        UserDefinedLog UDLogs;
        
        TableBean addLogBean;
        
        // The back link is built from the request, added as the first button, and carried as
        // hidden fields inside the add form.
        BackLink backLink = new BackLink(fuzaoRequest);

        ButtonList buttonList = new ButtonList();
        buttonList.addButton(ctx, backLink);
     
        // Adding runs before the listing, so a successful insert already appears in the table
        // rendered by the same request.
        if( doit.equals("add") )
        {
            try
            {   
                // Opens a transaction around lookup and insert; it is committed on success and
                // rolled back on an AustinException.
                ctx.getDBContext().useTransaction();
                UDLogs = UserDefinedLog.getLogById(ctx, udl_id);
                // The new entry takes the log's next sequence value, the current time, the
                // container and entry from the request, and the submitted text.
                UDLogs.insertLogEntry( new GenCtgUleUserLogEntry(UDLogs.getLogEntrySequence(), 
                                        new Date(), udl_container_type, udl_container_id, entry_type, entry_id, entry_log ) );
                // Resets the local action so nothing later in this request treats it as an add.
                doit = "edit";
                ctx.getDBContext().commit();
                out.println( UtilBean.showResult( ctx, ctx.getMessage(ResourceList.CATALOG_INFO_LOG_ENTRY_ADD_SUCCESS).toString() ) );
            }
            catch(AustinException e) 
            {   
                // Only AustinException is rolled back and shown here; any other Throwable goes to
                // the page-level handler further down.
                ctx.getDBContext().rollback();
                out.println( UtilBean.showError( ctx, ctx.getMessage(ResourceList.CATALOG_ERROR_NEW_LOG_ENTRY_FAIL).toString(), e ) );
            }
        }
                 
        //Get each of the logs and print them out
        //Display the logs individually even if there are multiple logs of the same type for the same entry
        String[] ldap_dates = {ctx.getMessage(ResourceList.CATEGORY_INFO_DATE).toString(), ctx.getMessage(ResourceList.CATALOG_INFO_LOG).toString()};
        // logName is a one-cell row buffer whose content is overwritten before each addRow call.
        String[] logName = new String[1];
        // Lets a one-cell row span both columns of the two-column table.
        String[] logSpan = {"colspan=2"};
        // The entry type string is mapped to its enum here; its num value selects the lookup
        // branch and filters the log entries below.
        common.enum_.Enum entryTypeEnum = EntryTypeEnum.getEnumFromDbName(entry_type);
        
        //Set the title
        IEntry entry;
        INamed namedEntry;
        String entryName = null;
        boolean entryNotFound = false;
        // num 0 looks the entry up as an item in the catalog given by udl_container_id; any other
        // value looks it up as a category in a category tree of that id.
        if( entryTypeEnum.num == 0 ) // item entries
        {
            // Unlike the category branch, this lookup is not wrapped, so an exception here goes to
            // the page-level handler.
            entry = (IEntry)(ctx.getCatalogMgr().getCatalogById(udl_container_id).getItemById(entry_id));
            if( entry == null )
            {
                entryNotFound = true;
            }
            else
            {
                entryName = entry.getPrimaryKey();
            }
        }
        else
        {
            // A category lookup failure is treated like a missing category so the page still
            // renders with an empty list.
            try
            {
                namedEntry = (INamed)(ctx.getCatalogMgr().getCategoryTreeById(udl_container_id).getCategory(entry_id));
            }
            catch(AustinException e)
            {
                namedEntry = null;
            }
            if( namedEntry == null )
            {
                entryNotFound = true;
            }
            else
            {
                entryName = namedEntry.getName();
            }
        }
        
        // Both a missing entry and a found entry without a name lead to a title such as New
        // followed by the localized entry type.
        if(entryName == null)
        {
            entryName = new StringBuffer().append("New ").append(entryTypeEnum.toString(ctx)).toString();
        }

        
        // Creates the listing table with the localized heading for the entry; ldap_dates serves
        // first as the two column headers and later as the row buffer.
        addLogBean = new TableBean(fuzaoRequest, ctx, subMenu, new StringBuffer().append(ctx.getMessage(ResourceList.CATALOG_INFO_LOG_ENTRIES_FOR).toString()).append(entryTypeEnum.toString(ctx)).append(": ").append(entryName).toString(), ldap_dates.length, ldap_dates, null, "");

        // Message shown by the table when no rows were added, e.g. when the entry was not found.
        addLogBean.setMsgIfEmpty(new StringBuffer().append(ctx.getMessage(ResourceList.CATALOG_INFO_NO_USER_DEFINED_LOGS_FOUND).toString()).append(entryTypeEnum.toString(ctx)).toString());
        
        //List of logs to put into the dropdown for adding a new log entry
        ArrayList logNames = new ArrayList();
        ArrayList logIds = new ArrayList();
        
        // When the entry was not found no logs are listed and logIds stays empty, so the add form
        // below is left out too.
        if( !entryNotFound )
        {

            //Get the logs for the container and, if it is a catalog, for its category trees
            
            ArrayList containerIds = new ArrayList();
            ArrayList containerTypes =  new ArrayList();
        
            // Ids are kept as strings, matching the ids returned for category trees; both are
            // parsed back to int in the loop below.
            containerIds.add(Integer.toString(udl_container_id));
            containerTypes.add(udl_container_type);
            
            
            // For a catalog container, the logs of each of its category trees are listed as well,
            // each tree paired with the category tree type.
            if( udl_container_type.equals(ContainerTypeEnum.CATALOG_ENUM.db) )
            {
                // Each element must be a String holding a number, because the loop below casts it
                // to String and parses it.
                ArrayList categoryTreeListIds = ctx.getCatalogMgr().getCatalogById(udl_container_id).getCategoryTreeListIds();  
                for(int i=0; i<categoryTreeListIds.size(); i++)
                {
                    containerIds.add(categoryTreeListIds.get(i));
                    containerTypes.add(ContainerTypeEnum.CATEGORY_TREE_ENUM.db);
                }
            }
            
            //Set up the dropdown
            for(int i=0; i<containerIds.size();i++)
            {
                // Lists the logs of each container in turn; containerIds and containerTypes are
                // parallel lists that share one index.
                UserDefinedLog[] udleArray = UserDefinedLog.getLogByContainerIdContainerType(ctx, Integer.parseInt((String)containerIds.get(i)), (String)containerTypes.get(i));
                for(int j=0; j<udleArray.length; j++)
                {
                    // Each log starts with a bold heading row holding its name, spanning both
                    // columns.
                    logName[0] = new StringBuffer().append("<b>").append(udleArray[j].getName()).append("</b>").toString();
                    addLogBean.addRow(logName, logSpan);
                    
                    //Get the logs and print them
                    GenCtgUleUserLogEntry[] uleArray = udleArray[j].getLogEntryByEntryTypeEntryId(entryTypeEnum.num, entry_id);
                    // A log with no entries for this entry still shows its heading plus a row
                    // saying that nothing was found.
                    if(uleArray.length == 0)
                    {
                        logName[0] = ctx.getMessage(ResourceList.CATALOG_INFO_NO_ENTRY_FOUND_IN_THIS_LOG).toString();
                        addLogBean.addRow(logName, logSpan);
                    }
                    else
                    {
                        for(int k=0; k<uleArray.length; k++)
                        {
                            // Dates are formatted with the user's date settings; the second
                            // argument is passed as true.
                            ldap_dates[0] = ctx.getDateContext().formatDateAsUserSpecified(uleArray[k].getDate(), true);
                            // The stored log text is escaped before display, so markup typed into
                            // an earlier entry is shown as text.
                            ldap_dates[1] = encodeAttribute(uleArray[k].getLog());
                            addLogBean.addRow(ldap_dates);
                        }
                    }
                    
                    // Every listed log is also offered in the add form dropdown, in listing order,
                    // with its id as the option value.
                    logNames.add(udleArray[j].getName());
                    logIds.add(Integer.toString(udleArray[j].getId()));
                }
                
            
            }
            
        }

        out.println(addLogBean.displayTable());
        
        // Reached only when at least one log was listed; both id and name lists stay the same
        // length.
        if(logIds.size() > 0) //User can add a log entry if there exists at least one log in any of the containers
        {

            
            //Table that will contain the add log entry stuff
            addLogBean = new TableBean(fuzaoRequest, ctx, subMenu, ctx.getMessage(ResourceList.CATALOG_INFO_NEW_LOG_ENTRY).toString(), ldap_dates.length, null, null, "");

            //Set up the dropdown
            ldap_dates[0] = ctx.getMessage(ResourceList.CATALOG_INFO_LOG_NAME).toString();
            // The dropdown is named udl_id, so the chosen log's id comes back as the udl_id
            // parameter on the add request.
            ldap_dates[1] = UtilBean.dropDown(ctx, "udl_id", (String[])logIds.toArray(new String[0]), (String[])logNames.toArray(new String[0]), "", "");
            addLogBean.addRow(ldap_dates);
            
            //Set up the text box
            ldap_dates[0] = ctx.getMessage(ResourceList.CATALOG_INFO_LOG_ENTRY).toString();
            // The textarea name matches the entry_log parameter read at the top of the body.
            ldap_dates[1] = "<textarea name=entry_log cols=50 rows=5 wrap=soft></textarea>";
            addLogBean.addRow(ldap_dates);

 // Posts to this same page, so the add, the refreshed listing and the form are handled by one
 // request.
 out.write("\n        <br><br>\n        <form method=post name=add_log_form action=\"");
    out.print(Tools.getURL(ctx, subMenu));
 out.write("\">\n        ");
    out.print(addLogBean.displayTable());
 out.write("\n        <input type=hidden name='doit' value='add'>\n        <input type=hidden name='udl_container_id' value=\"");
    // Container and entry identifiers travel as hidden fields so the post targets the same entry
    // that is currently displayed.
    out.print(udl_container_id );
 out.write("\">\n        <input type=hidden name='udl_container_type' value=\"");
    // Text values are escaped for the quoted attribute; the numeric ids are printed as plain
    // integers.
    out.print(encodeAttribute(udl_container_type) );
 out.write("\">\n        <input type=hidden name='entry_id' value=\"");
    out.print(entry_id  );
 out.write("\">\n        <input type=hidden name='entry_type' value=\"");
    out.print(encodeAttribute(entry_type) );
 out.write("\">\n\n        ");
    // Carries the back link state inside the form so it survives the post.
    out.print(backLink.getIntoForm());
 out.write("\n        </form>\n        <br><br>\n    ");

            // The Add button calls submitAddLog, which submits add_log_form; returning false stops
            // the button's default action.
            buttonList.addButton(UtilBean.getSubmitButtonJS(ctx, 
                           ctx.getImage(ResourceList.COMMON_IMAGE_ADD_BUTTON),
                           "onclick=\"submitAddLog(); return false\"", true, null));
            
        }


 out.write("\n\n    ");
    // The scroller and the button row render from the same buttonList, which holds Back and, when
    // logs exist, Add.
    out.print(ctx.getGUIContext().getLook().getScroller(subMenu,buttonList));
 out.write("\n    ");
    out.print(buttonList.display());
 out.write("\n\n<p>\n\n");
    // TableBean contributes its shared form markup for this page after the tables.
    out.print(TableBean.displayForm(ctx,fuzaoRequest, subMenu));

 out.write("\n\n\n");
 out.write("\n");
 out.write("\n");
 out.write("\n");
 out.write("\n\n\n<!-- start footer -->\n\n");

         }

         /*
          * End performance logging for rendering the page body
          */
         ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));

 // Starts the footer script that reports client time, measured from the initialTime set in the
 // head.
 out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

try 
{
   // Stopping the timer and updating the page statistics are guarded so that a failure there never
   // breaks the footer.
   timer.stop();

 out.println("sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";");  
         
   // Records the server time for this page identifier in the shared performance statistics.
   AustinPerformance.update(subMenu, timer.getDiff());
}
catch (Throwable th)
{
  th.printStackTrace();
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

      } catch (Throwable th) {
         
         // Default output for any failure is a script that sends the whole browser window to the
         // static error page.
         String sNonInterceptableAustinExceptions = "<script language=\"JavaScript\">\n" +
                                                    "top.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
                                                    "</script>\n";
         try {
            // Every Throwable that is not an AustinException is logged as an error before output.
            if (!(th instanceof AustinException))
               Logger.getLogger("jsp.footer").error("Not an AustinException", th);
            // A stack trace is shown only when exception_visible is the exact string true and the
            // user is an Austin user; it then replaces the redirect script.
            if ("true".equals(Configuration.getValue("exception_visible", ""))
                 && ctx.isAustin())
            {
               CharArrayWriter charArray = new CharArrayWriter(1000);
               PrintWriter printWriter = new PrintWriter (charArray);
               th.printStackTrace(printWriter);
               // The trace is written into a character buffer so it can be shown through the
               // normal error formatting.
               sNonInterceptableAustinExceptions = UtilBean.showError(ctx, charArray.toString());
               printWriter.close();
            }
        } catch (Throwable t) {
           /*No-op */
        } finally {
           // Runs even if building the trace failed, so either the redirect script or the trace is
           // always written.
           out.println(sNonInterceptableAustinExceptions);
        }
      } finally {
   		try
         { 
            // Cleans the database context first, so the performance dump below starts from a fresh
            // transaction.
            ctx.getDBContext().cleanUp();

            // Closes the outer page span opened at the start of the valid branch.
            ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
            // The performance log is written in its own transaction, committed on success and
            // rolled back on failure.
            ctx.getDBContext().useTransaction();
            ctx.getPerfLog().dump();
            ctx.getDBContext().commit();
         } catch (Throwable th) {

            // A failed dump is rolled back and logged; it does not change the page output.
            ctx.getDBContext().rollback();

            th.printStackTrace();
            Logger.getLogger("jsp.footer").error("Performance: rollback", th);

         } finally {  

            // Cleans up again whether the dump succeeded or failed.
            ctx.getDBContext().cleanUp();
         }
        // Pairs with registerJSP at the start of the valid branch, and runs even when the page
        // failed.
        FuzaoThread.unregisterThread();
      }


        // Code that ran during the request may have asked for a forward; it is followed only after
        // all output and cleanup are done.
        if (null!=ctx && null!=ctx.getGUIContext() &&
            ctx.getGUIContext().isJSPForwardSet() ) {

            /*
            * If there are any request params, add them to the query string now
            */
            StringBuffer jspForwardQryStr = new StringBuffer("");
            // Parameters for the forward are appended as a query string; their order follows the
            // map's iteration order.
            HashMap jspForwardParams      = ctx.getGUIContext().getJSPForwardParams();

            /*
            * Add a question mark so we know there are params
            */
            if ((null != jspForwardParams) && (jspForwardParams.size() > 0))
            {
                // The counter puts ? before the first pair and & before each later one, e.g. two
                // pairs a=1 and b=2 become ?a=1&b=2 in iteration order.
                int i=0;
                Set set = jspForwardParams.entrySet();
                // Get an iterator
                Iterator itrParam = set.iterator();

                while (itrParam.hasNext())
                {
                    Map.Entry paramEntry = (Map.Entry) itrParam.next();
                    String key  = (String)paramEntry.getKey();
                    String value = (String)paramEntry.getValue();

                    if (0 == i) 
                        jspForwardQryStr.append(new StringBuffer().append("?").append(key).append("=").append(value).append("").toString());
                    else
                        jspForwardQryStr.append(new StringBuffer().append("&").append(key).append("=").append(value).append("").toString());
                    i++;
                }
            }

            // The query string's UTF-8 bytes are read back as ISO8859-1, one char per byte, so a
            // non-ASCII character turns into several characters.
            String jspForwardURL = new StringBuffer().append( ctx.getGUIContext().getJSPForwardURL() ).append ( new String(jspForwardQryStr.toString().getBytes("UTF-8"),"ISO8859-1") ).toString();

            // Clears the forward so the next request of this session does not forward again.
            ctx.getGUIContext().setJSPForwardURL(null);

              JspWriter __out = out;
              __out.clear();
              // Clearing the buffer discards the rendered page so only the forward target's output
              // reaches the client.
              pageContext.forward(jspForwardURL);
              // Returns at once so nothing more is written after the forward.
              return;
        }
 out.write("\n");
 out.write("\n");
 out.write("\n");
      }
      } catch (Throwable t) {
        // Drops partial output before handing the error to the container's error page handling.
        if (out != null && out.getBufferSize() != 0)
            out.clearBuffer();
        // The page context is null when the failure came before it was obtained; the error is then
        // not handled here.
        if (pageContext != null) pageContext.handlePageException(t);
      } finally {
          // Releases any tag handlers left on the stack, then hands the page context back to the
          // factory.
          while (!implicitObjectStore.empty()) {
              ((Tag)implicitObjectStore.pop()).release();
          }
          if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
      }
}
}
