/*
 * Renders a popup HTML page that lists the sub specs of the current company. Each row has a button
 * that passes the spec id and the request's nodepath to the opener window's add_sub_spec function,
 * then closes the popup. The single service method gets or creates the session-scoped
 * AustinContext under the session lock, forwards to the login page when its security context is
 * invalid, and records the page and rights state in that context. It then writes the head markup,
 * applies a locale override from the language parameter, builds the sub spec table from QueryExec,
 * and writes client and server timing into a script. After the login check, table errors are
 * printed inline and other failures become an error redirect; a finally block then commits the
 * performance log, and any forward URL stored during the request is followed last.
 */
package pelbedex;

import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.context.AustinContext;
import common.db.QueryExec;
import common.enum_.gen.SpecAttributeEnum;
import common.enum_.gen.SpecTypeEnum;
import common.error.AustinException;
import common.jspTools.TableBean;
import common.jspTools.UtilBean;
import common.locale.ResourceList;
import common.logger.Logger;
import common.menu.Tools;
import common.security.ObjectActionInfo;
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
 * Popup page listing the sub specs available to the current company.
 * Choosing one passes its id and the node path back to the opener window.
 */

public class subspec_popup extends HttpJspBase  {

	/**
	 * Page id passed to every context call below: title, view rights, perf log keys, current
	 * submenu and timing statistics.
	 */
	static int subMenu = ResourceList.PAGE_OBJ_SUB_SPEC_POPUP;
	static final String cvsHeader = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/src/java/com/ibm/ccd/element/jsp/subspec_popup.jsp#1 $";
	static final String cvsTagName = "$Name:  $";
	/**
	 * Instance logger; it is used only for errors raised while building the sub spec table.
	 */
	Logger logger = Logger.getLogger("jsp.subspec_popup");

  private static boolean _jspx_inited = false;

  /**
   * Empty body, so the one-time init block in _jspService does nothing except set _jspx_inited.
   */
  public final void _jspx_init() throws JspException {
  }

  /**
   * Escapes a value for use inside a double-quoted JavaScript string
   * that sits within a single-quoted HTML attribute.
   */
  private static String escapeJsAttribute(String value) {
    // Makes one pass over value and expands each character separately, so characters added by an
    // escape are never re-escaped. For example, O'Neil "x" becomes O&#39;Neil \"x\". The browser
    // decodes &#39; back to a quote before the script runs, so the quote cannot end the
    // single-quoted onclick attribute. A null value throws NullPointerException at length().
    StringBuffer escaped = new StringBuffer();
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      switch (c) {
        case '\\': escaped.append("\\\\"); break;
        case '"': escaped.append("\\\""); break;
        case '\n': escaped.append("\\n"); break;
        case '\r': escaped.append("\\r"); break;
        case '&': escaped.append("&amp;"); break;
        case '\'': escaped.append("&#39;"); break;
        case '<': escaped.append("&lt;"); break;
        case '>': escaped.append("&gt;"); break;
        default: escaped.append(c);
      }
    }
    return escaped.toString();
  }

  /**
   * Handles one request from start to end. It resolves the session context, gates on login, writes
   * the page, and then runs the cleanup and forward steps.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {

    JspFactory _jspxFactory = null;
    javax.servlet.jsp.PageContext pageContext = null;
    HttpSession session = null;
    JspWriter out = null;
    Object page = this;
    Stack _jspx_resourceInjectionTags = new Stack();


    try {
      // The flag is tested again inside the lock so that two first requests cannot both run the
      // init.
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
      // Arguments: no error page URL, session required, an 8192-byte buffer and autoflush. The
      // buffer is what later lets out.clear() and forward discard the output written so far.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"", true, 8192, true);
      pageContext.getServletContext();
      pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();

      out.write("<!--\n");
      out.write("-- IBM Confidential\n");
      out.write("-- OCO Source Materials\n");
      out.write("-- 5724-I68.\n");
      out.write("-- (C) Copyright IBM Corp. 2000, 2004 - All Rights Reserved.\n");
      out.write("-- US Government Users Restricted Rights - Use, duplication or disclosure\n");
      out.write("-- restricted by GSA ADP Schedule Contract with IBM Corp.\n");
      out.write("-->\n");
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
 
	// not cached
	response.setHeader("Pragma", "no-cache");
	response.setHeader("Expires", "-1");
	response.setHeader("Cache-Control", "no-cache");

      out.write("\n\n");
      out.write("\n\n");
      /* set default content type */
response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
      out.write("\n");

  AustinContext austinCtx = null;
  Object contextSynchronizer = null;
  boolean initializeToolsPage = false;


    // Locking on the session means concurrent requests from one browser create at most one
    // context, and all of them share the same "ctx" attribute.
    synchronized (session) {
      if ((austinCtx = (AustinContext)pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE)) == null)  {
        initializeToolsPage = true;
        try {
          austinCtx = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
        }
        catch (ClassNotFoundException exc) {
          // Both failure paths raise exceptions that reach the outermost catch, which hands them
          // to handlePageException.
          throw new InstantiationException(exc.getMessage());
        }
        catch (Exception exc) {
          throw new ServletException(" Cannot create bean of class " + "common.context.AustinContext", exc);
        }
        pageContext.setAttribute("ctx", austinCtx, PageContext.SESSION_SCOPE);
      }
    }

      out.write("\n");


    AustinContext gdsctx = austinCtx;
    /*
     *  if trigo_login set, set up the ctx from the request
     */
    FuzaoRequest  fuzaoRequest   = new FuzaoRequest(request);
    // A non-empty trigo_login parameter lets the request itself populate the session context, for
    // example for a call coming from outside the UI.
    if ( null != StringUtils.checkString(fuzaoRequest.getParameter("trigo_login"), null) ) {
        gdsctx.initializeContextFromRequest(fuzaoRequest);
    }

    if ( !gdsctx.getSecurityContext().isValid()) {
        // The URL is kept for after login only for the secure invoker page or a trigo_login
        // request; otherwise null clears any earlier value.
        String forwardUrl = (subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER || null != StringUtils.checkString(fuzaoRequest.getParameter("trigo_login"), null) ) ? 
                      fuzaoRequest.getRequestURI() +"?"+ fuzaoRequest.getQueryString() : null;

        gdsctx.getGUIContext().setJSPForwardURL(forwardUrl);
        out.write('\n');
        // The response is still buffered, so this discards the output written so far before the
        // forward.
        out.clear();
        pageContext.forward(Tools.getURL(gdsctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
        // This returns from inside the outer try, so its finally still releases the page context;
        // the database and perf cleanup further down is skipped.
        return;
    }

    try {
        // Paired with FuzaoThread.unregisterThread in the finally block below.
        FuzaoThread.registerJSP(gdsctx.getPageURL(subMenu));
        gdsctx.getPerfLog().reset();
        
        // The reset clears the log left from the previous request on this session context before
        // the new begin, which is matched by end in the finally block.
        gdsctx.getPerfLog().begin("Page::" + gdsctx.getPageURL(subMenu));
        // The view right is looked up as the object action id formed by appending "__view" to the
        // page id.
        boolean noViewRight = (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE &&
                subMenu != ResourceList.PAGE_OBJ_SIGN_OUT &&
                !gdsctx.getSecurityContext().hasAccess(ObjectActionInfo.getObjectActionId(gdsctx.getPageId(subMenu) + "__view"))) ?
                true : false;
        boolean pageAustinOnly = (gdsctx.getPageAustinOnlyFlag(subMenu) && !gdsctx.isAustin()) ?
                true : false;
        // exemptPage is true only for the four listed pages; every other page yields false.
        boolean exemptPage =  (subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY
                && subMenu != ResourceList.PAGE_OBJ_RENDERER
                && subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP
                && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT) ? false : true;

        // Invalidate the context when the page may not be shown to this user.

        if ( ( ( noViewRight && !exemptPage ) || pageAustinOnly ) && !gdsctx.getPageId(subMenu).startsWith("HELP_")) {
            // Pages whose id starts with "HELP_" never reach this, whatever the rights checks say.
            // The rest of this request still renders.
            gdsctx.setValid(false);
        }

        gdsctx.getGUIContext().setCurrentSubMenu(subMenu);

        int companyId = gdsctx.getCompanyId();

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

String ChineseFontStyle = "";
// The setting must be exactly "on", and it defaults to "off" when absent. The style string is
// inserted into the hover popup cell of the show() script below.
if ( Configuration.getValue("GB18030_enabled", "off").equals("on") ) {
  ChineseFontStyle = "style=\"font-family:\u5b8b\u4f53-18030\"";
}

      out.write("\n\n");
      out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\n\n<script>\nvar initialTime = (new Date()).valueOf();\n\n// i18n_begin by abc, 2004-07-12\nvar oPopup = window.createPopup();\n\nfunction show(obj)\n{   \n    var display='<table><tr><td nowrap ");
      out.print(ChineseFontStyle);
      out.write("  style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt ; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n\n//i18n_end\n</script>\n");

// Server timing starts here, after the login check and rights setup, and stops just before the
// closing script.
AustinTimer at = new AustinTimer();

if ( null !=  ((FuzaoRequest)fuzaoRequest).getParameter("language")) {
    /* override user prefernece with query string */
    String request_lang = ((FuzaoRequest)fuzaoRequest).getParameter("language");
    String country  = "";
    String lang     = "";
    String variant  = "";
    // Empty tokens are skipped. For example, "fr_CA" gives lang "fr", country "CA" and variant "",
    // and "en_US_X" fills all three parts. The locale is stored on the session context, so it also
    // applies to later pages.
    StringTokenizer st = new StringTokenizer(request_lang, "_");
    if (st.hasMoreTokens()) { lang     = st.nextToken(); }
    if (st.hasMoreTokens()) { country  = st.nextToken(); }
    if (st.hasMoreTokens()) { variant  = st.nextToken(); }
    /* Override user preference */
    gdsctx.getLocaleContext().setLocale( new Locale (lang, country, variant) );
}

      out.write("\n\n<html ");
// Right-to-left locales get dir="RTL" on the html element.
if ( LocaleUtils.isBidiRegion(gdsctx.getLocaleContext().getLocale()) ) {

      out.write(" dir=\"RTL\" ");
}

      out.write(">\n<head>\n<title>");
      out.print(Tools.displayTitle(gdsctx, subMenu));
      out.write("</title>\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print(Const.CHARSET_VALUE);
      out.write("\">\n");
      out.print(UtilBean.getHeadFont());
      out.write("\n<script src=\"/js/tools.js\"></script>\n");
      /* Menu styles and script include */
      out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n");
      out.write("\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n");
      out.write("\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n");
      out.write("\n\n");
      /* Style sheet for page */
      out.write('\n');
      out.print(gdsctx.getGUIContext().getLook().getStyleSheet());
      out.write('\n');
      out.print(UtilBean.getAppFont(gdsctx));
      out.write("\n\n</head>\n<!-- body bgcolor=\"#FFFFFF\" onload='doInitialStuff()' oncontextmenu=\"showCopyPasteContextMenu()\" -->\n<body bgcolor=\"#FFFFFF\" onload='doInitialStuff()'>\n\n");
      out.write("\n<script language=\"JavaScript\">\n    setLastPostTime();\n    var pagectx = new Object();\n</script>\n");
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write("\n<script src=\"/js/includefiles/pelbedex/subspec_popup_jsp_include.jsp\"></script>\n");
      out.write("\n\n");
      out.write("\n\n");

	try
	{
		// escapeJsAttribute dereferences its argument, so "" is passed as the fallback here to
		// keep the path non-null.
		String nodePath = StringUtils.unescapeEntities(fuzaoRequest.getParameter("nodepath"));
		nodePath = StringUtils.checkString(nodePath, "");

		out.println(gdsctx.getMessage(ResourceList.SPEC_INFO_PLEASE_CHOOSE_SUB_SPEC).toString());

		String[] headings = new String[]
		{
			gdsctx.getMessage(ResourceList.GENERAL_INFO_NAME).toString(),
			gdsctx.getMessage(ResourceList.CATALOG_INFO_ACTION).toString()
		};

		String tableHeading = gdsctx.getMessage(ResourceList.SPEC_INFO_AVAILABLE_SUB_SPECS).toString();
		// The table receives only the column count, 2; the headings array is refilled below as the
		// buffer for each row.
		TableBean allowedTable = new TableBean(fuzaoRequest, gdsctx, subMenu, tableHeading, headings.length, null, null);

		String allowedSubSpecs[][] = QueryExec.getSpecsByCompanyAndType(gdsctx, gdsctx.getCompanyId(), -2,
					SpecAttributeEnum.TYPE_ENUM.db, SpecTypeEnum.SUB_SPEC_ENUM.db);

		// A null or empty result shows the "no sub specs available" message instead of a table.
		if(allowedSubSpecs != null && allowedSubSpecs.length > 0)
		{
			for(int i = 0; i < allowedSubSpecs.length; i++)
			{
				// Column 0 holds the numeric spec id and column 1 the display name. A non-numeric
				// id throws here, and the catch below prints the exception in place of the table.
				int spec_id = Integer.parseInt(allowedSubSpecs[i][0]);
				headings[0] = allowedSubSpecs[i][1];
				// Only the node path needs escaping, because spec_id is an int. Each button calls
				// add_subspec_form(id, path), defined in the closing script.
				headings[1] = UtilBean.getSubmitButtonJS(gdsctx, gdsctx.getImage(ResourceList.SPECS_IMAGE_ADD_SPEC_NODE),
					"onclick='add_subspec_form(\"" + spec_id + "\", \"" + escapeJsAttribute(nodePath) + "\"); return false;'", true, null);

				allowedTable.addRow(headings);
			}

			out.println(allowedTable.displayTable());
		}
		else
		{
			out.println(gdsctx.getMessage(ResourceList.SPEC_INFO_NO_SUB_SPECS_AVAILABLE).toString());
		}

	} catch (Exception e) {
		// The exception is logged and also written into the page, so the Close button and the rest
		// of the footer still render.
		logger.error("", e);
		out.println(e);
	}

      out.write("\n\n<p>\n\n");
      out.print(UtilBean.getSubmitButtonJS(gdsctx, gdsctx.getMap(ResourceList.COMMON_MAP_CLOSE_WINDOW),
		"onClick='self.close();return false;'", true));
      out.write("\n");
      // add_subspec_form passes the choice to the opener and closes the popup. When the opener has
      // gone or was closed, the alert shows and nothing is sent.
      out.write("\n<script language=\"JavaScript\">\n    function isHere() {\n        if (opener == null || opener.closed)\n           return false;\n        return true;\n    }\n\nfunction add_subspec_form(id, path) {\n    returnToParent(id, path);\n    self.close();\n    return false;\n}\n\n\nfunction returnToParent(id, path) {\n    if (!isHere())\n\t\t\talert(SUBSPEC_POPUP.SOURCE_WINDOW_CLOSED_JS);\n    else\n        opener.add_sub_spec(id, path);\n}\n\n</script>\n\n");
      out.write('\n');
      out.write("\n");
      out.write('\n');
      out.write("\n\n");
      // The client time runs from initialTime, set in the first script at the top of the page, to
      // when this script executes.
      out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

try {
	at.stop();
	// getDiff is written into the script as server milliseconds and is also recorded per page id.
	out.println("sPerformance += \"[Server (ms): " + at.getDiff() + "]\";");
	AustinPerformance.update(subMenu, at.getDiff());
}
catch (Throwable t) {
	t.printStackTrace();
}

      out.write("\n// alert(sPerformance);\n</script>\n\n  </body>\n</html>\n");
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
    catch (Throwable e) {

      // The default output is a script that moves the top window to the static error page.
      String out_str = new StringBuffer().append("<script language=\"JavaScript\">\ntop.document.location.href = \"").append(Tools.getURL(gdsctx, ResourceList.PAGE_OBJ_STATIC_ERROR)).append("\"\n").append("</script>\n").toString();
      try {
      	if (!( e instanceof AustinException )) {
			Logger.getLogger("jsp.footer").error("Not an AustinException", e);

      	}

		// The stack trace replaces the redirect only when the setting is exactly "true" and the
		// context reports isAustin.
		if ("true".equals(Configuration.getValue("exception_visible", ""))  &&
	         gdsctx.isAustin()) {
			CharArrayWriter error_writer = new CharArrayWriter(1000);
			PrintWriter prt_writer = new PrintWriter(error_writer);
			e.printStackTrace(prt_writer);
			out_str = UtilBean.showError(gdsctx, error_writer.toString());
			prt_writer.close();
		}
      } catch (Throwable t) {
	      // errors while building the error output are ignored
      } finally {
      	  // Runs even if building the stack trace failed, in which case the redirect script is
      	  // printed.
      	  out.println(out_str);
      }

    }
    finally {
      try {
        // The database context is cleaned first, and the perf log is then ended, dumped and
        // committed in its own transaction.
        gdsctx.getDBContext().cleanUp();
		// Close off the Performance Logging
    	gdsctx.getPerfLog().end("Page::" + gdsctx.getPageURL(subMenu));
		gdsctx.getDBContext().useTransaction();
		gdsctx.getPerfLog().dump();
        gdsctx.getDBContext().commit();
      }
      catch (Throwable t) {
        // Any failure in the commit sequence rolls back; the finally block below cleans the
        // database context either way.
        gdsctx.getDBContext().rollback();
        t.printStackTrace();
        Logger.getLogger("jsp.footer").error("Performance: rollback", t);
      } finally {
        gdsctx.getDBContext().cleanUp();
      }
  
      FuzaoThread.unregisterThread();
    }
    
    // Some call during the request may have asked the GUI context to move on to another page; the
    // forward happens only now, after cleanup.
    if (null != gdsctx && null != gdsctx.getGUIContext() && gdsctx.getGUIContext().isJSPForwardSet()) {
        StringBuffer parmStr = new StringBuffer("");
        HashMap parm = (HashMap)gdsctx.getGUIContext().getJSPForwardParams();
        if (null != parm && parm.size() > 0) {
            Iterator it = parm.entrySet().iterator(); 
            int i = 0;
            while ( it.hasNext()) {
                String p  = null;
                String v = null;
                Map.Entry me = (Map.Entry)it.next();
                p = (String)me.getKey();
                v = (String)me.getValue();
                if (i==0) {
                    // The first entry is prefixed with '?' and the rest with '&'. For example,
                    // {a=1, b=2} gives "?a=1&b=2", in HashMap iteration order.
                    parmStr.append("" + "?"  + p + "=" + v + "");
                } else {
                    parmStr.append("" + "&"  + p + "=" + v + "");
                }
                ++i;
            }
        }
         
        // The query string's UTF-8 bytes are read back as ISO-8859-1, one char per byte. A
        // two-byte character such as é therefore becomes two chars.
        String fwdUrl = gdsctx.getGUIContext().getJSPForwardURL() + (new String (parmStr.toString().getBytes("UTF-8"), "ISO8859-1"));
        // The GUI context lives in the session, so the stored URL is reset before forwarding.
        gdsctx.getGUIContext().setJSPForwardURL(null);
        // If the buffer has already been flushed, clear throws and the outer handler below takes
        // over instead of the forward.
        out.clear();
    
        pageContext.forward(fwdUrl);
        return;
	}

      out.write('\n');
      out.write('\n');
      out.write("\n\n\n");
    } catch (Throwable t) {
      // Buffered page output is dropped so that the error page is not appended to partial markup.
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(t);
    } finally {
      while ( !_jspx_resourceInjectionTags.empty() ) {
        ((Tag)_jspx_resourceInjectionTags.pop()).release();
      }
      // The page context is released on every path, including the early returns after the
      // forwards.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
