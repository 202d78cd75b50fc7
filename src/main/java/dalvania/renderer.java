/*
 * Serves one HTTP request that shows a widget which already exists, chosen by the "type" and
 * "name" parameters. It first gets or creates a session-scoped AustinContext and sends
 * unauthenticated users to the login page. It then checks the page's view privilege and may set
 * the locale from a "language" parameter. Next it writes the HTML head and scripts, then either
 * frees the widget or plugs its output into the page, and closes with a client and server timing
 * script. Errors in the page body become an error script, and database work is committed or rolled
 * back before the thread is unregistered. Only after that commit is a forward URL on the GUI
 * context honoured.
 */
package dalvania;

import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;
import com.ibm.ccd.rendering.interfaces.IStandAloneWidget;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.context.AustinContext;
import common.error.AustinException;
import common.jspTools.UtilBean;
import common.locale.ResourceList;
import common.logger.Logger;
import common.menu.Tools;
import common.security.ObjectActionInfo;
import common.security.interfaces.ISecurityAccessHandler;
import common.security.interfaces.ISecurityAuthenticationHandler;
import common.util.Configuration;
import common.util.Const;
import common.util.FuzaoThread;
import common.util.LocaleUtils;
import common.util.StringUtils;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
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

/**
 * Compiled jsp page that renders an existing stand-alone widget, looked up by the
 * request parameters "type" and "name".
 */

public class renderer
  extends HttpJspBase
{

 /**
  * Page id for this renderer. It keys the page URL, page id, title, the Austin-only flag, the
  * current submenu and the performance statistics.
  */
 static int subMenu = ResourceList.PAGE_OBJ_RENDERER;
  // logger
  Logger logger = Logger.getLogger("jsp.renderer");

  /**
   * Left empty. _jspService calls it once, guarded by the static _jspx_inited flag.
   */
  public final void _jspx_init() throws JspException {
  }

  /**
   * All page logic and output run here. The inner try ends with a finally that does the database
   * commit or rollback, and the optional forward happens after it. The outer catch hands any
   * Throwable to the page context's error handling.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException
  {
    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    HttpSession session = null;
    JspWriter out = null;
    // Nothing in this method pushes onto the stack, but the outer finally releases every Tag still
    // on it.
    Stack tagStack = new Stack();

    try {

      // Double-checked test: the flag is read again inside the lock so two concurrent first
      // requests do not both run _jspx_init.
      if (!(_jspx_inited)) {
        synchronized (this) {
          if (!(_jspx_inited)) {
            _jspx_init();
            _jspx_inited = true;
          }
        }
      }
      _jspxFactory = JspFactory.getDefaultFactory();
      response.setContentType("text/html;charset=ISO-8859-1");
      // Arguments are an empty error page URL, a session requested, an 8192-char buffer and
      // autoflush. Buffering is what lets out.clear() later discard output written before a
      // forward.
      pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
      // Both results are discarded; these calls have no effect on the rest of the method.
      pageContext.getServletContext();
      pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();

      out.write("<!-- \n");
      out.write("-- Example Corp Confidential\n");
      out.write("-- OCO Source Materials\n");
      out.write("-- 5724-I68.\n");
      out.write("-- (C) Copyright Example Corp. 2000, 2004 - All Rights Reserved.\n");
      out.write("-- US Government Users Restricted Rights - Use, duplication or disclosure \n");
      out.write("-- restricted by GSA ADP Schedule Contract with Example Corp.\n");
      out.write("--> \n\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n");

      // Expires is set to date 0, which lies in the past, so the response counts as already
      // expired.
      response.setHeader("Pragma", "No-Cache");
      response.setDateHeader("Expires", 0L); // Prevents caching at the proxy server
      response.setHeader("Cache-Control", "no-Cache");

      out.write("\n");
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

      // setHeader replaces the values set above, so these are the cache headers actually sent.
      response.setHeader("Pragma", "no-cache");
      response.setHeader("Expires", "-1");
      response.setHeader("Cache-Control", "no-cache");
      out.write("\n\n");
      out.write("\n\n");
      // Replaces the ISO-8859-1 content type set earlier with the configured charset; the meta tag
      // in the head repeats Const.CHARSET_VALUE.
      response.setContentType(new StringBuffer().append("text/html; charset=").append(Const.CHARSET_VALUE).toString());
      out.write("\n");

      /////////////////////////////////////////////
      //  get or create the session scoped AustinContext
      /////////////////////////////////////////////
      AustinContext austinContext;
      // Locks on the session so concurrent requests of one session cannot each create and store
      // their own context. A ClassNotFoundException is rethrown as InstantiationException, which
      // reaches the outer catch.
      synchronized (session) {
        austinContext = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
        if (austinContext == null) {
          try {
            austinContext = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
          } catch (ClassNotFoundException e) {
            throw new InstantiationException(e.getMessage());
          } catch (Exception e) {
            throw new ServletException(" Cannot create bean of class common.context.AustinContext", e);
          }
          pageContext.setAttribute("ctx", austinContext, PageContext.SESSION_SCOPE);
        }
      }
      out.write("\n");

      // Every later parameter, URI and query read goes through this wrapper, not through the raw
      // request.
      FuzaoRequest fuzaoRequest = new FuzaoRequest(request);

      // Runs before the authentication test, so whatever initializeContextFromRequest sets up is
      // what isValid() sees next.
      String sTrigoToken = StringUtils.checkString(fuzaoRequest.getParameter("trigo_login"), null);
      if ( null != sTrigoToken)
      {
        austinContext.initializeContextFromRequest(fuzaoRequest);
      }

      // check authentication
      if( !((ISecurityAuthenticationHandler)austinContext.getSecurityContext()).isValid() )
      {
        // get the URL for page to return to after login
        String sReturnURL = null;

        // if the SECURE_INVOKER page is being built OR
        // if we have an explicit forward request
        // then build the switch page URL for return after authentication
        if ( subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER ||
            sTrigoToken != null )
        {
          // Builds the return target from URI and query string, e.g. "/renderer" plus "type=a"
          // gives "/renderer?type=a".
          sReturnURL = new StringBuffer().append(fuzaoRequest.getRequestURI()).append("?").append(fuzaoRequest.getQueryString()).toString();
        }

        // sReturnURL stays null unless one of the two conditions above held.
        austinContext.getGUIContext().setJSPForwardURL(sReturnURL);
        out.write("\n");
        // Drops the buffered output written so far so the forward starts with an empty response.
        out.clear();
        pageContext.forward(
            new StringBuffer().append(Tools.getURL(austinContext, ResourceList.PAGE_OBJ_ENTER_LOGIN)).append("").toString() );
        return;
      }

      try {
        // Pairs with FuzaoThread.unregisterThread() in the finally below, which runs even when the
        // body throws.
        FuzaoThread.registerJSP(austinContext.getPageURL(subMenu));
        austinContext.getPerfLog().reset();
        austinContext.getPerfLog().begin("Page::" + austinContext.getPageURL(subMenu));

        // check the view privilege of the page
        boolean bNoAccess = subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE
            && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT
            && !((ISecurityAccessHandler) austinContext.getSecurityContext())
                .hasAccess(ObjectActionInfo.getObjectActionId(austinContext.getPageId(subMenu) + "__view"))
            && subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY
            && subMenu != ResourceList.PAGE_OBJ_RENDERER
            && subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP
            && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT;
        // Because subMenu equals PAGE_OBJ_RENDERER, the `subMenu != PAGE_OBJ_RENDERER` term makes
        // bNoAccess false. Only the Austin-only flag combined with a non-Austin user can then mark
        // the context invalid.
        boolean bAustinOnly = austinContext.getPageAustinOnlyFlag(subMenu) && !austinContext.isAustin();
        // indexOf("HELP_") != 0 exempts page ids that start with "HELP_". For example "HELP_X"
        // gives 0 and is never invalidated, while "X_HELP_" gives 2 and can be.
        if ((bNoAccess || bAustinOnly) && austinContext.getPageId(subMenu).indexOf("HELP_") != 0) {
          austinContext.setValid(false);
        }
        austinContext.getGUIContext().setCurrentSubMenu(subMenu);
        // The returned id is discarded.
        austinContext.getCompanyId();

        out.write("\n\n");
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

        String fontStyle = "";
        // Only the exact value "on" enables this; a missing key falls back to "off". The fontStyle
        // attribute is then inserted into the popup cell markup of show() below.
        if ( Configuration.getValue("GB18030_enabled", "off").equals("on") )
        {
          fontStyle= "style=\"font-family:\u5b8b\u4f53-18030\"";
        }
        out.write("\n\n");
        // initialTime is recorded here in the browser, and the closing script subtracts it to
        // report client time. show() draws the popup once to measure its width, hides it, then
        // shows it at that width.
        out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\n\n<script>\nvar initialTime = (new Date()).valueOf();\n\n// i18n_begin by jdoe, 2004-07-12\nvar oPopup = window.createPopup();\n\nfunction show(obj)\n{   \n    var display='<table><tr><td nowrap ");
        out.print(fontStyle);
        out.write("  style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt ; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n\n//i18n_end\n</script>\n");

        // start the timer...
        AustinTimer timer = new AustinTimer();

        // locale given in the request as "<token1>_<token2>_<variant>"
        if(null!=fuzaoRequest.getParameter("language"))
        {
          // StringTokenizer drops empty tokens. So "en_US_WIN" gives Locale("en","US","WIN"), "fr"
          // gives Locale("fr","",""), and "_US" puts "US" into the language slot. An empty string
          // yields Locale("","","").
          String sLanguage = fuzaoRequest.getParameter("language");

          // piece it together ...
          String sCountry = "";
          String sLang = "";
          String sVari = "";

          StringTokenizer tokens = new StringTokenizer(sLanguage, "_");

          if ( tokens.hasMoreTokens() )
          {
            sLang = tokens.nextToken();

            if (tokens.hasMoreTokens())
            {
              sCountry = tokens.nextToken();
              if(tokens.hasMoreTokens())
              {
                sVari = tokens.nextToken();
              }
            }
          }

          // Set before the head is written, so the dir attribute and the title below use the new
          // locale.
          austinContext.getLocaleContext().setLocale( new Locale(sLang, sCountry, sVari) );
        }

        out.write("\n\n");
        out.write("<html ");
        // Adds dir="RTL" to the html element for bidirectional locales.
        if(LocaleUtils.isBidiRegion(austinContext.getLocaleContext().getLocale())){ out.write(" dir=\"RTL\" ");
        }
        out.write(">\n");
        out.write("<head>\n");
        out.write("<title>");
        out.print(Tools.displayTitle(austinContext,subMenu) );
        out.write("</title>\n");
        out.write("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
        out.print(Const.CHARSET_VALUE);
        out.write("\">\n");
        out.print(UtilBean.getHeadFont());
        out.write("\n");
        out.write("<script src=\"/js/tools.js\"></script>\n");
        out.write("\n");
        out.write("<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n");
        out.write("<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n");
        out.write("<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n");
        out.write("<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n");
        out.write("<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n");
        out.write("<script>\n");
        out.write("function nyi() { alert('not yet implemented');}\n");
        out.write("Menu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n");
        out.write("//Menu.prototype.mouseHoverDisabled = true;\n");
        out.write("Menu.prototype.showTimeout = 250;\n");
        out.write("Menu.prototype.closeTimeout = 250;\n");
        out.write("</script>\n\n\n");
        out.write("\n");
        out.print(austinContext.getGUIContext().getLook().getStyleSheet() );
        out.write("\n");
        out.print(UtilBean.getAppFont(austinContext));
        out.write("\n\n");
        out.write("</head>\n");
        out.write("<!-- body bgcolor=\"#FFFFFF\" onload='doInitialStuff()' oncontextmenu=\"showCopyPasteContextMenu()\" -->\n");
        out.write("<body bgcolor=\"#FFFFFF\" onload='doInitialStuff()'>\n\n");
        out.write("\n");
        out.write("<script language=\"JavaScript\">\n");
        out.write("    setLastPostTime();\n");
        out.write("    var pagectx = new Object();\n");
        out.write("</script>\n");
        out.write("\n");
        out.write("\n");
        out.write("\n\n");

        //////////////////////////////////////////////////////
        // Find the stand-alone widget here, render or free it.
        //////////////////////////////////////////////////////
        String sType = fuzaoRequest.getParameter("type");
        // A missing name becomes "" before concatPath; a missing type is passed on as returned by
        // getParameter.
        String sName = StringUtils.concatPath("/", StringUtils.checkString(fuzaoRequest.getParameter("name"), ""));
        // Defaults to false, so the widget is rendered unless the parameter says otherwise.
        boolean bFreeTopWidget = StringUtils.checkBoolean(fuzaoRequest.getParameter("freetopwidget"), false);
        // Only looks up an existing widget. When none is found nothing is written between the
        // opening body script and the timing script.
        IStandAloneWidget widget = austinContext.getRenderingMgr().getExistingStandAloneWidget(fuzaoRequest, sType, sName, subMenu);
        if (widget != null) {
          // Freeing writes no widget output; the page still closes normally.
          if (bFreeTopWidget) {
            austinContext.getRenderingMgr().freeStandAloneWidget(widget);
            widget = null;
            logger.debug("Freeing widget: " + sName);
          } else {
            try {
              // Writes the widget's markup straight into the page buffer. Only OutOfMemoryError is
              // caught here; other Throwables go to the error handling below.
              widget.plug(fuzaoRequest, out);
            } catch (OutOfMemoryError e) {
              austinContext.getRenderingMgr().freeStandAloneWidget(widget);
              widget = null;
              // The widget is freed before the message is printed, and the rest of the page is
              // still written.
              System.err.println("out of memory error occurred for widget [" + sName + "]. Freeing widget.");
            }
          }
        }

        out.write("\n\n\n");
        ///////////////////////////////////////////////
        // retrieve the timer and set the total time
        ///////////////////////////////////////////////
        out.write("\n");
        out.write("\n");
        out.write("\n");
        out.write("\n\n");
        out.write("\n\n<script>\n");
        out.write("if (null != initialTime)\n{\n");
        out.write("  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n");
        out.write("}\n");
        // The server timer was started after the head scripts were sent. It therefore covers
        // locale parsing, head output and widget rendering, but not the context or authentication
        // work.
        try {
          // stop the timer before printing it on the browser
          timer.stop();
          // With getDiff() of 120 this writes `sPerformance += "[Server (ms): 120]";`, appending
          // to the client figure set just above.
          out.println(new StringBuffer().append("sPerformance += \"[Server (ms): ").append(timer.getDiff()).append("]\";").toString());

          // update the performance monitor
          AustinPerformance.update(subMenu, timer.getDiff());

        } catch (Throwable theThrowable) {
          // Timing failures are only printed, so the closing script, body and html tags are still
          // written.
          theThrowable.printStackTrace();
        }
        out.write("\n");
        out.write("// alert(sPerformance);\n");
        out.write("</script>\n\n");
        out.write("  </body>\n");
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

      } catch (Throwable t) {

        ////////////////////////////////////////////////
        // If all went down, return this string.
        ////////////////////////////////////////////////
        StringBuffer sb = new StringBuffer();
        // Default error output is a script that sends the top frame to the static error page.
        sb.append( "<script language=\"JavaScript\">\n" );
        sb.append( "top.document.location.href = \"" );
        sb.append( Tools.getURL(austinContext, ResourceList.PAGE_OBJ_STATIC_ERROR) );
        sb.append( "\"\n" );
        sb.append( "</script>\n" );

        try
        {
          // Is this an Austin error? If not, log it.
          if (!(t instanceof AustinException)) {
            // AustinException failures are not logged here; anything else is logged under
            // "jsp.footer".
            Logger l = Logger.getLogger("jsp.footer");
            l.error("Not an AustinException", t);
          }
          // Is the error visible in the browser?
          if("true".equals(Configuration.getValue("exception_visible","")) && austinContext.isAustin()){
            // Only for Austin users with exception_visible set to "true". The redirect script is
            // cleared and replaced by showError output holding the full stack trace.
            CharArrayWriter cw = new CharArrayWriter(1000);
            PrintWriter pw = new PrintWriter(cw);
            t.printStackTrace(pw);
            sb.setLength(0);
            sb.append( UtilBean.showError(austinContext, cw.toString()) );
            pw.close();
          }
        }
        catch (Throwable ignored)
        {
          // the error page is still rendered below
        }
        finally
        {
          // print out the error page script or the visible error
          out.println( sb.toString() );
        }

      } finally {
        // Order: clean up, end the page perf entry, enable the transaction, dump the perf log,
        // commit. A Throwable anywhere rolls back, and cleanUp runs again in the inner finally in
        // every case.
        try {
          // clean up the DBContext
          austinContext.getDBContext().cleanUp();
          austinContext.getPerfLog().end("Page::" + austinContext.getPageURL(subMenu) );

          // commit work if it didn't throw an exception.
          austinContext.getDBContext().useTransaction();
          austinContext.getPerfLog().dump();
          austinContext.getDBContext().commit();
        } catch (Throwable t) {
          // rollback if an exception was thrown anywhere...
          austinContext.getDBContext().rollback();
          t.printStackTrace();
          Logger l = Logger.getLogger("jsp.footer");
          l.error("Performance: rollback", t);
        } finally {
          // clean up the DBContext
          austinContext.getDBContext().cleanUp();
        }
        // Runs after the database work, matching the registerJSP call made at the start of the
        // body.
        FuzaoThread.unregisterThread();
      }

      // Checked after the commit, so a forward requested during rendering only happens once the
      // work is stored.
      if ((null!= austinContext) && (null != austinContext.getGUIContext()) && austinContext.getGUIContext().isJSPForwardSet()) {
        StringBuffer arguments = new StringBuffer("");
        HashMap params = austinContext.getGUIContext().getJSPForwardParams();
        if (null != params && params.size()>0) {
          int i = 0;
          // Parameters are joined in HashMap order with no URL encoding: {a=1, b=2} may give
          // "?a=1&b=2" or "?b=2&a=1".
          for (Iterator itr = params.entrySet().iterator(); itr.hasNext();) {
            Map.Entry me = (Map.Entry)itr.next();
            String key = (String)me.getKey();
            String value = (String)me.getValue();
            if (i==0) {
              arguments.append(new StringBuffer().append("?").append(key).append("=").append(value).append("").toString());
            }
            else {
              arguments.append(new StringBuffer().append("&").append(key).append("=").append(value).append("").toString());
            }
            i++;
          }
        }
        // The argument string is turned into UTF-8 bytes and read back as ISO8859-1, so "é"
        // becomes the two chars "Ã©" appended to the forward URL.
        String forwardURL = new StringBuffer().append(austinContext.getGUIContext().getJSPForwardURL()).append(new String(arguments.toString().getBytes("UTF-8"),"ISO8859-1")).toString();
        // Cleared before forwarding so the next request does not forward again.
        austinContext.getGUIContext().setJSPForwardURL(null);
        // JspWriter.clear() throws IOException if the buffer was already flushed, and that
        // exception reaches the outer catch.
        out.clear();
        pageContext.forward(forwardURL);
        return;
      }
      out.write("\n");
      out.write("\n");
      out.write("\n\n\n");

    } catch (Throwable t) {
      // A zero-size buffer cannot be cleared, so clearBuffer is only called when buffering is on.
      if (out != null && out.getBufferSize() != 0) {
        out.clearBuffer();
      }
      if (pageContext != null) {
        pageContext.handlePageException(t);
      }
    } finally {
      // Runs on success, on forward returns and after errors.
      while (!tagStack.empty()) {
        ((Tag) tagStack.pop()).release();
      }
      // Skipped only when getDefaultFactory was never reached.
      if (_jspxFactory != null) {
        _jspxFactory.releasePageContext(pageContext);
      }
    }
  } // _jspService()


  /**
   * Static, so one flag is shared by all instances of this page class.
   */
  private static boolean _jspx_inited = false;

} // class
