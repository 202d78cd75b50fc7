/*
 * Builds the static-selection editor page, which lets a signed-in user create, extend and edit a
 * saved selection of catalog items by ticking categories and picking items in a category tree. A
 * session-scoped AustinContext carries login, locale, menus, security and the database transaction
 * through every step. The request parameter doit chooses the action. new and append build a
 * selection from posted item ids. edit and refocus load a selection. save, get_recursive and
 * clear_selection change it and write it inside a transaction. Session beans feed a
 * SelectBeanManager wizard (catalog, version, object group, category tree). Once that wizard
 * reaches sequence 5, the page draws the tree from the session map "ExtraAttribs", keyed by
 * category id, which holds each category's checked flag and its manually chosen item ids. A
 * finally block cleans up the database context, dumps the performance log and may forward to a URL
 * queued in the GUI context.
 */
package cynetra;

import com.ibm.ccd.content.common.CategorySelection;
import com.ibm.ccd.content.common.Selection;
import com.ibm.ccd.content.common.StaticSelectionBean;
import com.ibm.ccd.content.interfaces.ICatalog;
import com.ibm.ccd.content.interfaces.ICategoryTree;
import com.ibm.ccd.content.interfaces.ISelection;
import com.ibm.ccd.content.interfaces.IStaticSelection;
import com.ibm.ccd.element.interfaces.IContainer;
import com.ibm.ccd.element.interfaces.INamed;
import com.ibm.ccd.element.interfaces.IUnique;
import com.ibm.ccd.element.interfaces.IVersioned;
import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.austinBeans.CatalogBean;
import common.austinBeans.CatalogVersionBean;
import common.austinBeans.CategoryTreeBean;
import common.austinBeans.ObjectGroupBean;
import common.austinBeans.ObjectTypeBean;
import common.austinBeans.SelectionBean;
import common.context.AustinContext;
import common.error.AustinException;
import common.gendb.GenCtgCatCategoryTable;
import common.gendb.GenCtgSelSelectionTable;
import common.gendb.GenSecLogUseractivity;
import common.gendb.GenSecLogUseractivityTable;
import common.gendb.GenSecObgObjectGroup;
import common.gendb.GenSecObgObjectGroupTable;
import common.jspTools.CategoryTreeView;
import common.jspTools.TableBean;
import common.jspTools.UtilBean;
import common.locale.ResourceList;
import common.logger.Logger;
import common.menu.Tools;
import common.menu.TopMenu2;
import common.menu.interfaces.IColorScheme;
import common.security.ObjectActionInfo;
import common.security.ObjectTypeInfo;
import common.security.interfaces.ISecurityAccessHandler;
import common.security.interfaces.ISecurityAuthenticationHandler;
import common.security.interfaces.IUserData;
import common.selectBeans.BackLink;
import common.selectBeans.ISelectBean;
import common.selectBeans.ISelectBeanAdapter;
import common.selectBeans.SelectBeanManager;
import common.selectBeans.SelectCategoryTree;
import common.selectBeans.SelectCtg;
import common.selectBeans.SelectCtgVersion;
import common.selectBeans.SelectObjectGroup;
import common.util.ButtonList;
import common.util.CallDebrisMethods;
import common.util.Checks;
import common.util.Configuration;
import common.util.Const;
import common.util.DelimitedStringTools;
import common.util.FuzaoThread;
import common.util.LocaleUtils;
import common.util.MultiTypeList;
import common.util.SessionBeanBasket;
import common.util.StringUtils;
import common.util.common.Attributes;
import common.util.interfaces.IAttributes;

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
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import org.apache.jasper.runtime.JspException;

/**
 * Page servlet for the selection editor. Apart from the two static fields, all state lives in
 * locals of _jspService or in the session-held context and beans, so one instance serves
 * concurrent requests.
 */
public class cat_browse_select extends HttpJspBase 
{
	/**
	 * Page id used to look up the view privilege, page URL, title, menu, activity log entry and
	 * performance timings. Every ctx.getPage...(subMenu) call depends on it, and it is shared by
	 * all requests.
	 */
	static int subMenu = ResourceList.PAGE_OBJ_CAT_BROWSE_SELECT;    

 /**
  * Set once _jspx_init has run, so the init step happens only on the first request; it is checked
  * twice around a lock in _jspService.
  */
 private static boolean _jspx_inited = false;

  /**
   * Empty one-time initialisation hook, run before the first request is served.
   */
  public final void _jspx_init() throws JspException {
  }

  // Escapes text for use inside a quoted HTML attribute value.
  private static String escapeForHtmlAttribute(String value) {
    // A null input comes back as null instead of being escaped.
    if (value == null) {
      return null;
    }
    // The input length is only the starting capacity; the buffer grows when a character expands
    // into an entity.
    StringBuffer sb = new StringBuffer(value.length());
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      // Both quote kinds are escaped because this page writes attribute values in single quotes
      // (value='...') and could also use double quotes. Example: O'Brien <x> becomes O&#39;Brien
      // &lt;x&gt;, and a"b becomes a&quot;b.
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

  /**
   * Handles every request in a fixed order. It sets up the page context and finds or creates the
   * session context. It forwards to the login page when the user is not authenticated. Otherwise
   * it writes the head, the breadcrumb, and then either a privilege warning or the editor body. In
   * every case it closes the database and performance work and may forward at the end.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
    throws IOException, ServletException {
    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    HttpSession session = null;
    JspWriter out = null;


    try 
    {
      // Double-checked flag: the outer test avoids the lock on most requests, and the inner test
      // stops a second thread from running init again after waiting on the lock.
      if (!_jspx_inited) {
        synchronized (this) {
          if (!_jspx_inited) {
            _jspx_init();
            _jspx_inited = true;
          }
        }
      }
      _jspxFactory = JspFactory.getDefaultFactory();
      // This first content type is replaced further down by one that uses the charset from
      // Const.CHARSET_VALUE.
      response.setContentType("text/html;charset=ISO-8859-1");
      // Session enabled, 8192-character buffer, autoflush on. Until that buffer flushes,
      // out.clear() before the login forward and the closing forward can still discard what was
      // written.
      pageContext = _jspxFactory.getPageContext(this, request, response,
			"", true, 8192, true);
      pageContext.getServletContext();
      pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();

      // Fixed HTML comment block at the top of the output; browsers do not render it.
      out.write("<!--\n");
      out.write("-- Acme Confidential\n");
      out.write("-- OCO Source Materials\n");
      out.write("-- 5724-I68.\n");
      out.write("-- (C) Copyright Acme Inc. 2000, 2004 - All Rights Reserved.\n");
      out.write("-- US Government Users Restricted Rights - Use, duplication or disclosure\n");
      out.write("-- restricted by GSA ADP Schedule Contract with Acme Inc.\n");
      out.write("-->\n\n");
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
      // These three headers tell the browser and proxies not to reuse a cached copy, so each visit
      // reflects the current session state of the selection.
      response.setHeader("Pragma", "no-cache");
      response.setHeader("Expires", "-1");
      response.setHeader("Cache-Control", "no-cache");
      out.write("\n\n");
      out.write("\n\n");
      response.setContentType("text/html; charset="+Const.CHARSET_VALUE);
      out.write('\n');

      // The lookup-or-create runs under the session lock so two concurrent requests of one session
      // end up sharing a single AustinContext instead of each storing its own.
      AustinContext ctx = null;
      synchronized (session) {
        ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
        if (ctx == null){   
          try {
            // The bean is created through this class's loader. A missing class becomes an
            // InstantiationException, and any other failure becomes a ServletException; the outer
            // catch hands both to handlePageException.
            ctx = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
          }
          catch (ClassNotFoundException exc) {
            throw new InstantiationException(exc.getMessage());
          }
          catch (Exception exc) {
            throw new ServletException(" Cannot create bean of class " + "common.context.AustinContext", exc);
          }
          // Stored in session scope so later requests of the same session reuse this context.
          pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
        }
      }

      out.write('\n');

	// Every later parameter read goes through this wrapper rather than the raw request.
	FuzaoRequest fRequest = new FuzaoRequest(request);
	
	// When trigo_login yields a value, the context is first filled from the request itself, so the
	// validity test below sees the credentials carried by this request.
	String s_login = StringUtils.checkString(fRequest.getParameter("trigo_login"), null);
	if (null!=s_login)
	{
		ctx.initializeContextFromRequest(fRequest);
	}
	
		// Not authenticated: the page stops here. This comes before the thread registration and
		// the inner try, so their cleanup in the inner finally block is not needed. The outer
		// finally block still releases the page context.
		if (!((ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid())
		{
			String strTrigoJSPForwardURL = null;
			// The return URL is kept only for the secure-invoker page or a request that carried
			// trigo_login. In any other case null is stored, which clears an older target so that
			// login does not send the user somewhere stale.
			if (   (subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER) ||
				null!=s_login )
			{
				// Rebuilds the current address with its query, e.g. /page.jsp plus ?a=1, so the
				// login page can send the user back to it.
				strTrigoJSPForwardURL = fRequest.getRequestURI()+"?" +  fRequest.getQueryString();		
			}

			ctx.getGUIContext().setJSPForwardURL(strTrigoJSPForwardURL);
			out.write("\n");
			// The buffered output is discarded so the forward can still take place.
			out.clear();
			pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN)+"");
    		return;
    	}

	try
	{
		// Registers this thread under the page URL; the inner finally block always unregisters it.
		FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
		
		// The performance log is reset and a page-level section opened; that section is closed and
		// the log dumped in the inner finally block.
		ctx.getPerfLog().reset();
		ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));
	    // View access is granted when the page is the no-privilege or sign-out page or the user
	    // has the action named "<page id>__view". A few listed page ids are exempt. Any other page
	    // without that action ends with hasViewAccess false.
	    boolean hasViewAccess = true;
		   if ( (subMenu == ResourceList.PAGE_OBJ_NO_PRIVILEGE)
				 || (subMenu == ResourceList.PAGE_OBJ_SIGN_OUT)
				 || (((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu)+"__view"))) 
		   			)
		   {
		   }
		   else if (subMenu == ResourceList.PAGE_OBJ_ADM_EFF_COMPANY)
		   {
		       //do nothing!
		   }
		   else if (subMenu == ResourceList.PAGE_OBJ_RENDERER)
		   {
			  //do nothing!
		   }
		 else if (subMenu == ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP)
		   {
			  //do nothing!
		   }
		   else if (subMenu == ResourceList.PAGE_OBJ_SIGN_OUT)
		   {
			  
			}
		   else
		   {
			  hasViewAccess = false;
		   }
		// Set only when the page is flagged as restricted to isAustin users and this user is not
		// one.
		boolean onlyAustin = false;
		if(ctx.getPageAustinOnlyFlag(subMenu))
		{
			if(!ctx.isAustin())
			{
				onlyAustin = true;
			}
		}
		

		// A page whose id begins with "HELP_" is never blocked. Otherwise, a missing view right or
		// the restriction marks the context invalid, and the body then shows a warning instead of
		// the editor.
		if( (!hasViewAccess || onlyAustin) && (ctx.getPageId(subMenu).indexOf("HELP_") != 0) )
		{
			ctx.setValid(false);
		}
		// Records the current page in the GUI context before the menu and look are used below.
		ctx.getGUIContext().setCurrentSubMenu(subMenu);

   // Used as the group id of the activity log row when the user is an isAustin user.
   int companyId = ctx.getCompanyId();

      out.write("\n\n");
      out.write("\n");
      out.write("\n");
      out.write("<!-- \n");
      out.write("-- Acme Confidential\n");
      out.write("-- OCO Source Materials\n");
      out.write("-- 5724-I68.\n");
      out.write("-- (C) Copyright Acme Inc. 2000, 2004 - All Rights Reserved.\n");
      out.write("-- US Government Users Restricted Rights - Use, duplication or disclosure \n");
      out.write("-- restricted by GSA ADP Schedule Contract with Acme Inc.\n");
      out.write("--> \n");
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
      // Pulls in the shared client script include between the i18n marker comments.
      out.write("<!-- i18n_begin by asmith, 2004-07-19 -->\n");
      out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\t\n");
      out.write("<!-- i18n_end by asmith, 2004-07-19 -->\n\n");
      out.write("\n");
      out.write("\n");

   // Empty unless the configuration value GB18030_enabled is exactly "on". In that case an inline
   // font-family style is added to the popup cell written by the show function below.
   String fontGB = "";
	if (Configuration.getValue("GB18030_enabled", "off").equals("on") )
	{
		  	fontGB = "style=\"font-family:\u5b8b\u4f53-18030\"";
	}

      // Records when the client started parsing the page; the footer script subtracts it to report
      // client-side time.
      out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
      out.write("\n<script language=\"JavaScript\">\n");
      out.write("    var pagectx = new Object();\n");
      out.write("    // i18n_begin by bjones, 2004-07-12\n");
      out.write("    var oPopup = window.createPopup();\n");
      out.write("function show(obj)\n");
      out.write("{   \n");
      out.write("    \n");
      // show(obj) displays the selected option's text of a select in a browser popup. It first
      // shows the popup off-screen at zero width to measure scrollWidth, then shows it again at
      // that width next to the mouse position.
      out.write("    var display='<table><tr><td nowrap ");
      out.print(fontGB);
      out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n");
      out.write("    display+=obj.options[obj.selectedIndex].text;\n");
      out.write("    display+='</td></tr></table>';\n");
      out.write("    oPopup.document.body.innerHTML =display; \n");
      out.write("    var popupBody = oPopup.document.body; \n");
      out.write("    // The following popup object is used only to detect what height the\n");
      out.write("    // displayed popup object should be using the scrollHeight property.\n");
      out.write("    // This is important because the size of the popup object varies\n");
      out.write("    // depending on the length of the definition text. This first\n");
      out.write("    // popup object is not seen by the user.\n");
      out.write("    oPopup.show(0, 0, 0, 25); \n");
      out.write("    var realWidth= popupBody.scrollWidth;\n");
      out.write("    // Hides the dimension detector popup object.\n");
      out.write("    oPopup.hide(); \n");
      out.write("    \n");
      out.write("    var lefter2 = event.offsetY+0;\n");
      out.write("    var topper2 = event.offsetX+0; \n");
      out.write("    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n");
      out.write("}\n");
      out.write("//i18n_end\n");
      out.write("</script>\n\n\n");
      out.write("<script>var initialTime = (new Date()).valueOf();</script>\n");


	// Look at request params for locale
	
	AustinTimer at = new AustinTimer();
	// locale is split on underscores into language, country and variant. For example "fr_CA" gives
	// Locale("fr","CA",""), "en" gives Locale("en","",""), and tokens past the third are ignored.
	// The result replaces the context locale before any localized text is produced.
	if (null!=fRequest.getParameter("locale"))
	{
		String strLocale = fRequest.getParameter("locale");
		String strLang = "";
		String strCountry = "";
		String strVar = "";
		StringTokenizer strTkn = new StringTokenizer(strLocale, "_");
		if (strTkn.hasMoreTokens())
		{
			strLang = strTkn.nextToken();
			if (strTkn.hasMoreTokens())
			{
				strCountry = strTkn.nextToken();
				if (strTkn.hasMoreTokens())
				{
					strVar = strTkn.nextToken();
				}
			}
		}
		ctx.getLocaleContext().setLocale(new Locale(strLang, strCountry, strVar));
	}


	// An activity row is written only when bit 0 of the log flag is set: a flag of 3 logs (3 & 1 =
	// 1), a flag of 2 does not.
	if ((((IUserData) ctx.getSecurityContext()).getLogFlag() & 1) == 1)
	{
		int usr_id = ((IUserData) ctx.getSecurityContext()).getUserId();
        // isAustin users are logged against the context company id; other users are logged against
        // their own company.
        int obg_id = ctx.isAustin() ? companyId : ((IUserData) ctx.getSecurityContext()).getCompanyId();
        GenSecLogUseractivity usrAct = new GenSecLogUseractivity(usr_id, obg_id, subMenu, new Date());
        GenSecLogUseractivityTable.insert(ctx, usrAct);
	}

          ctx.getLocalContext().setPage(subMenu);
		// Opens the header timing section; it is closed just before the body timing section opens.
		ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));
	
			
	  // A display_look parameter rebuilds the look before its stylesheet is printed further down
	  // the head.
	  if (null != fRequest.getParameter("display_look")){
		ctx.getGUIContext().buildLook(fRequest.getParameter("display_look"));
	  }

      out.write("\n\n<html ");

   	Locale locale = ctx.getLocaleContext().getLocale();

	// Locales in a bidirectional region get dir="RTL" on the html element, so the whole page lays
	// out right to left.
	if (LocaleUtils.isBidiRegion(locale))
	{
		out.write(" dir=\"RTL\" ");
	}

      out.write(">\n");
      out.write("<head>\n");
      out.write("<title>");
      out.print(Tools.displayTitle(ctx, subMenu));
      out.write("</title>\n");
      out.write("<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n");
      out.write("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print(Const.CHARSET_VALUE);
      out.write("\">\n");
      out.write("\n");
      out.print( UtilBean.getHeadFont() );
      out.write("\n");
      out.write("<script src=\"/js/tools.js\"></script>\n");
      out.write("\n");
      out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n");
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
      out.write("\n\n");
      out.print( ctx.getGUIContext().getLook().getStyleSheet() );
      out.write("\n\n");
      out.print( UtilBean.getAppFont(ctx) );
      out.write("\n\n");
 // max_inactive_interval falls back to 1800 seconds when it is missing or not a number. The
 // warning lead time is one sixth of it, using integer division. Example: 1800 gives 300, so the
 // prompt comes after 1500 s (1,500,000 ms) and names 300 / 60 = 5 minutes. With 100 it would be
 // 16 and 84,000 ms, and the message would name 0 minutes.
 int TIMEOUT_INTERVAL = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);
  int TIMEOUT_DENDUE = TIMEOUT_INTERVAL / 6;
 
      // Client keep-alive: setLastPostTime marks page load. Each checker compares elapsed time
      // with the threshold. Once the threshold is reached it asks the user and submits a request
      // to /blank.jsp to refresh the server session, then re-arms itself. Before that it re-arms
      // for only the remaining time.
      out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n");
      out.write("    function resetTrigoSessionIE4()\n");
      out.write("    {\n");
      out.write("        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n");
      out.write("        if (timeSinceLastPost >= ");
      out.print((TIMEOUT_INTERVAL - TIMEOUT_DENDUE) * 1000);
      out.write(")\n");
      out.write("        {\n");
      out.write("            if (window.confirm(\"");
      out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT,new Object[]{(TIMEOUT_DENDUE / 60) + ""}));
      out.write("\"))\n");
      out.write("            {\n");
      out.write("                var f = document.reset_session_form;\n");
      out.write("                f.submit();\n");
      out.write("                window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((TIMEOUT_INTERVAL - TIMEOUT_DENDUE) * 1000);
      out.write(");\n");
      out.write("            }\n");
      out.write("        }\n");
      out.write("        else\n");
      out.write("        {\n");
      out.write("            window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((TIMEOUT_INTERVAL - TIMEOUT_DENDUE) * 1000);
      // The JS subtracts the elapsed time from the threshold. Example: threshold 1,500,000 ms and
      // 600,000 ms already elapsed gives a 900,000 ms wait.
      out.write("-timeSinceLastPost);\n");
      out.write("        }\n");
      out.write("    }\n\n");
      out.write("    function resetTrigoSessionPopup(a) {\n");
      out.write("        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n");
      out.write("        if (timeSinceLastPost >= ");
      out.print((TIMEOUT_INTERVAL - TIMEOUT_DENDUE) * 1000);
      out.write(")\n");
      out.write("        {\n");
      // Non-IE4 path: a 100x100 popup is placed at screen centre, a hidden form and a confirm
      // script are written into it, and the popup is closed right after.
      out.write("            h = 100;\n");
      out.write("            w = 100;\n");
      out.write("            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n");
      out.write("            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n");
      out.write("            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n");
      out.write("                \n");
      out.write("            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n");
      out.write("            reset_session_window.document.writeln('<html><body>');\n");
      out.write("            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n");
      out.write("            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n");
      out.write("            reset_session_window.document.writeln('    if (window.confirm(\"");
      out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT,new Object[]{(TIMEOUT_DENDUE / 60) + ""}));
      out.write("\"))');\n");
      out.write("            reset_session_window.document.writeln('    {');\n");
      out.write("            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n");
      out.write("            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((TIMEOUT_INTERVAL - TIMEOUT_DENDUE) * 1000);
      out.write(");');\n");
      out.write("            reset_session_window.document.writeln('    }');\n");
      // The closing script tag is written with an escaped slash so the browser does not end the
      // surrounding script block at that point.
      out.write("            reset_session_window.document.writeln('<\\/script>');\n");
      out.write("            reset_session_window.document.writeln('</body></html>');\n");
      out.write("            reset_session_window.close();\n");
      out.write("        }\n");
      out.write("        else\n");
      out.write("        {\n");
      out.write("            window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((TIMEOUT_INTERVAL - TIMEOUT_DENDUE) * 1000);
      out.write("-timeSinceLastPost);\n");
      out.write("        }\n");
      out.write("    }\n\n");
      out.write("    if (IE4)\n");
      out.write("    {\n");
      // When IE4 is truthy, a zero-size iframe is the target of a GET form to /blank.jsp, so the
      // keep-alive request loads out of sight without a popup.
      out.write("        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n");
      out.write("        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n");
      out.write("        document.writeln(\" action='/blank.jsp'></form>\");\n");
      out.write("        window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((TIMEOUT_INTERVAL - TIMEOUT_DENDUE) * 1000);
      out.write(");\n");
      out.write("    }\n");
      out.write("    else\n");
      out.write("    {\n");
      out.write("        window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((TIMEOUT_INTERVAL - TIMEOUT_DENDUE) * 1000);
      out.write(");\n");
      out.write("    }\n");
      out.write("</script>\n\n");
      out.write("<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
      out.print( UtilBean.getToolbarPos(ctx) );
      out.write("\n\n");
      out.write("<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n");
      out.write("<style type=\"text/css\">\n");
      out.write(".coolButton\t{width: 20; height: 20; margin: 1px;}\n");
      out.write("</style>\n\n");
      out.write("</head>\n\n");
      out.write("<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

	// pageBody receives the finished breadcrumb row. pageBuffer starts with the current page name
	// in bold and unlinked, and each loop pass puts a parent's link in front of it.
	StringBuffer pageBody = new StringBuffer();
	
	StringBuffer pageBuffer = new StringBuffer();
		TopMenu2 mnu = ctx.getMenu(subMenu);
		IColorScheme colorScheme = ctx.getGUIContext().getColorScheme(mnu.getColorSchemeName());
		
		pageBody.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
		pageBuffer.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
		pageBuffer.append("<b><font color='#111111'>"); 
		pageBuffer.append(mnu.getMainPageName(ctx));
		pageBuffer.append("</font></b></td>");
		
		
		// build the breadcrumb path from the current menu up to the top menu
		while (mnu.getParentMenu() != null)
		{
		
			// Each pass builds a new buffer holding the parent's link cell and a separator cell,
			// then appends the old buffer, so parents end up to the left. Example: for Top >
			// Catalog > this page, the first pass yields [Catalog][sep][this page] and the second
			// [Top][sep][Catalog][sep][this page]. The topmost menu shows its name instead of its
			// main page name.
			mnu = mnu.getParentMenu();
			String tname = (mnu.getParentMenu() == null ? mnu.getName() : mnu.getMainPageName(ctx) );
			StringBuffer tempStr = pageBuffer;
			pageBuffer = new StringBuffer();
			pageBuffer.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
			pageBuffer.append(ctx.getPageURL(mnu.getMainPageId()));			
			pageBuffer.append("'><b><font color='#111111'>");						
			pageBuffer.append(tname);
			pageBuffer.append("</font></b></a></td>");
			pageBuffer.append("<td valign='middle'>" + colorScheme.getSeparatorImgTag(ctx) + "</td>");			
			pageBuffer.append(tempStr);			
				
			
		}
		pageBody.append(pageBuffer);
		pageBody.append("</tr></table>");

      out.write("\n\n");
      // Holds the page content; its width tracks the body width through an IE CSS expression.
      out.write("<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n");
      out.write("\n");
      out.write("<script language='JavaScript'>\n\n");
      // Bookmark variables default to empty strings and are only filled when the page may be added
      // to the visited-links list.
      out.write("var page_bookmark_mylinks_extra = '';\n");
      out.write("var page_bookmark_mylinks_title = '';\n");
      out.write("var page_bookmark_mylinks_submenu_id = '';\n");

// Pages flagged as addable send a link to the visited-links list in the left frame. The link title
// is HTML, escaped into a JS string. Each frame level is checked for null first, so the script
// does nothing when the page is opened outside the frameset.
if (ctx.getPageAddFlag(subMenu))
{
	String page_bookmark_mylinks_title = "";
	page_bookmark_mylinks_title = "<a class=popupMenu target=rightframe href=\"" +ctx.getPageURL(subMenu) + "\">" +
		"<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" + 
		ctx.getPageTitle(subMenu) + 
		"</td></a>";
	
      out.write("\n");
      out.write("   page_bookmark_mylinks_submenu_id = '");
      out.print(ctx.getPageId(subMenu));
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
      out.print(subMenu);
      out.write("', '");
      out.print(StringUtils.escapeForJS(page_bookmark_mylinks_title));
      out.write("');\n");
      out.write("           }\n");
      out.write("        }\n");
      out.write("    }\n");

}

      out.write("\n\n");
      // Pushes the breadcrumb markup into the parent document's path_of_active_page element.
      // pageBody goes into a double-quoted JS literal, so any double quote or line break in it
      // would end that literal early.
      out.write("if (window.parent)\n");
      out.write("{\n");
      out.write("    if (window.parent.document.getElementById(\"path_of_active_page\"))\n");
      out.write("    {\n");
      out.write("        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
      out.print(pageBody.toString());
      out.write("\";\n");
      out.write("    }\n");
      out.write("}\n\n");
      out.write("</script>\n\n");
      // Hidden fields with the numeric page id and the page id string; they sit outside any form
      // in this page.
      out.println("<input type=hidden name=pageId value='" + subMenu + "'>");
      out.println("<input type=hidden name=pageStr value='" + ctx.getPageId(subMenu) + "'>");
	ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
	
	ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));
	// After the warning, valid is set back to true so the next request in this session is judged
	// afresh instead of being blocked by this flag.
	if (!ctx.isValid()) {
		out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
		out.println("You do not have privilege to access this page.<br>");		
		out.println(ctx.getGUIContext().getLook().endParagraph());				
		
		ctx.setValid(true);
	}
	else {

      // smartrenderer gives client code two localized messages, each escaped for a JS string
      // literal.
      out.write("\n\n<script>\n");
      out.write("function smartrenderer()\n");
      out.write("{\n");
      out.write("  this.SYNC_FAIL_JS = \"");
      out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()) );
      out.write("\";\n");
      out.write("  this.ITEM_MODIFIED_JS = \"");
      out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()) );
      out.write("\";\n");
      out.write("  return this;\n");
      out.write("}\n\n");
      out.write("var  SMARTRENDERER = smartrenderer();\n");
      out.write("</script>\n");
      out.write("\n\n\n");

	// All six beans come from the session basket, so the catalog, version, tree, selection and
	// group chosen on earlier submits carry into this request and are changed in place.
	CatalogBean ctg = SessionBeanBasket.getCtg(ctx);
	CatalogVersionBean ctgVer = SessionBeanBasket.getCtgVer(ctx);
	CategoryTreeBean catTree = SessionBeanBasket.getCatTree(ctx);
	SelectionBean selectionBean = SessionBeanBasket.getSelectionBean(ctx, "static_sel_gui_edit");
	ObjectGroupBean obgBean = SessionBeanBasket.getObgBean(ctx);
	ObjectTypeBean obtBean = SessionBeanBasket.getObtBean(ctx);

	// Points the object-type bean at Selection, the type SelectObjectGroup receives with the
	// object group bean.
	obtBean.setBean(ObjectTypeInfo.getObjectType(ObjectTypeInfo.Selection));

	// Security objects for listing catalogs and hierarchies go to the catalog and tree choosers
	// built next, alongside the beans they fill.
	Object ctgSBSecurityObject = ((ISecurityAccessHandler)ctx.getSecurityContext()).getSelectBeanSecurityObject(ObjectActionInfo.Catalog__list);
	Object catTreeSBSecurityObject = ((ISecurityAccessHandler)ctx.getSecurityContext()).getSelectBeanSecurityObject(ObjectActionInfo.Hierarchy__list);

	SelectCtg selectCtg = new SelectCtg(ctx, ctg, ctgSBSecurityObject);

	SelectCtgVersion selectCtgVer = new SelectCtgVersion(ctx, ctg);

	ISelectBeanAdapter selectCatTree = new SelectCategoryTree(ctx, catTree, ctg, catTreeSBSecurityObject);

	SelectObjectGroup selectObg = new SelectObjectGroup(ctx, obgBean, obtBean);

	// The manager receives the choosers in this order: catalog, version, object group, category
	// tree. Its sequence number 5 marks the stage where the editor below is drawn.
	ISelectBean[] listOfSelectBeans = new ISelectBean[]
	{
		selectCtg
		, selectCtgVer
		, selectObg
		, selectCatTree
	};

	// The manager reads the request itself, including the hidden sequence field that the editor's
	// forms always send as 5.
	SelectBeanManager sbm = new SelectBeanManager(ctx, fRequest, subMenu
		, ctx.getMessage(ResourceList.CATALOG_INFO_SELECTION_EDITOR).toString()
		, ""
		, false
		, listOfSelectBeans
		);

	// doit falls back to "-1", which matches none of the actions below, so a plain visit only
	// renders the wizard. selection_name falls back to "".
	String doit = StringUtils.checkString(fRequest.getParameter("doit"), "-1");
	String selectionName = StringUtils.checkString(fRequest.getParameter("selection_name"), "");
	int selectionId = Checks.checkSelectionId(fRequest.getParameter("selection_id"));
	// Stays -1 unless an edit or refocus loads a selection; the item-view check below reads it.
	int objectGroupId = -1;
	BackLink bl = new BackLink(fRequest);

	// The session map of per-category editor state. Keys are category ids as strings. Each value
	// is a list: index 0 is "true" when the whole category is selected and "" otherwise, and index
	// 1, when present, is that category's manually chosen item-id string.
	HashMap tempMap = (HashMap) ctx.getSessionContext().getFromSession("ExtraAttribs");

	// Starts from the session catalog; the new, append, edit and refocus paths replace it with the
	// catalog they load.
	ICatalog ctgBean = ctg.getBean();
	catTree.getBean();

	ButtonList bl_newCat = new ButtonList();

	// new and append act only with a valid catalog_id. They load that catalog at version_id, take
	// the tree named by category_tree_id, and copy catalog, tree, version and the catalog's object
	// group into the session beans before building the selection.
	if (doit.equals("new")||doit.equals("append"))
	{
		if (Checks.isCatalogIdValid(fRequest.getParameter("catalog_id")))
		{
			int catalogId = Checks.checkCatalogId(fRequest.getParameter("catalog_id"));
			int versionId = Checks.checkVersionId(fRequest.getParameter("version_id"));
			ctgBean = ctx.getCatalogMgr().getCatalogByIdVersion(catalogId, versionId);
			ctg.setBean(ctgBean);
			ICategoryTree selectedTree = ctgBean.getCategoryTree(Checks.checkCategoryTreeId(fRequest.getParameter("category_tree_id")));
			catTree.setBean(selectedTree);
			ctgVer.setId(((IVersioned) ctgBean).getVersionId());
			ctgVer.setName(ctx.getCatalogMgr().getVersionDisplayName(ctgBean, ((IVersioned) ctgBean).getVersionId()));

			GenSecObgObjectGroup og = GenSecObgObjectGroupTable.getById(ctx, ((IContainer) ctgBean).getObjectGroupId());
			obgBean.setBean(og);
			obgBean.setName(og.getName());

			IStaticSelection mySelection;

			// append reopens the selection named by selection_id. new builds one whose name is a
			// localized text holding the current date and time in the user's format.
			if(doit.equals("append"))
			{
				//append selected items to
				mySelection = StaticSelectionBean.getById(ctx, selectionId);
			}
			else
			{
				//create a new selection
				mySelection = ctx.getCatalogMgr().buildStaticSelection(ctx, ctgBean,  ctx.getMessage(ResourceList.CATALOG_INFO_MANUAL_SELECTION_AT, new Object[]{ctx.getDateContext().formatDateAsUserSpecified(new Date(), true)}).toString());
			}

			// grab list of chosen item Ids in pipe delim string
			// turn it into a list and pass into static selection using addItemIds

			if (mySelection!=null)
			{
				// set selection's category Tree..
				mySelection.setCategoryTree(selectedTree);

				// selected_item_ids is pipe-delimited, e.g. "12|15|40" becomes [12, 15, 40], and
				// every id is added to the selection.
				MultiTypeList ids = DelimitedStringTools.delimStringToIntArrayList(fRequest.getParameter("selected_item_ids"), "|");
				mySelection.addItemIds(ids);
				((ISelection) mySelection).setObjectGroupId(obgBean.getBean().getId());
				// The write runs in its own transaction, with a rollback on any failure. Whatever
				// the outcome, the code below switches to edit at sequence 5, so the selection is
				// then reloaded through the edit path in this same request.
				try
				{
					ctx.getDBContext().useTransaction();
					mySelection.toDB();
					ctx.getDBContext().commit();
					out.println(UtilBean.showResultWithLink(ctx
						, ctx.getMessage(ResourceList.CATALOG_INFO_SELECTION_SAVED).toString()
						, ResourceList.PAGE_OBJ_SELECTIONS_CONSOLE
						, ctx.getMessage(ResourceList.CATALOG_INFO_PAGE_FOR_DETAILS).toString())
						);
				}
				catch(AustinException a)
				{
					ctx.getDBContext().rollback();
					out.println(UtilBean.showError(ctx
						, ctx.getMessage(ResourceList.CATALOG_ERROR_PROBLEM_SAVING).toString(), a)
						);
				}
				catch(Throwable t)
				{
					ctx.getDBContext().rollback();
					out.println(UtilBean.showError(ctx
						, ctx.getMessage(ResourceList.CATALOG_ERROR_PROBLEM_SAVING_SEL).toString(), t)
						);
				}
				selectionId = ((ISelection) mySelection).getId();
				selectionBean.setBean(mySelection);
				tempMap = new HashMap();
				// A fresh, empty ExtraAttribs map replaces the old one in the session; the edit
				// path refills it from the stored selection.
				ctx.getSessionContext().saveIntoSession("ExtraAttribs", tempMap);
				sbm.setSequence(5);
				// Changing doit makes the edit block below run in this same request.
				doit="edit";
			}
			else
			{
				out.println(UtilBean.showError(ctx
					, ctx.getMessage(ResourceList.CATALOG_ERROR_NO_MATCHING_SELECTION).toString()));
			}
		}
	}

	// edit and refocus load the selection from the database when selection_id is 0 or more, and
	// otherwise take it from the session selection bean. A failed load prints an error and
	// returns; the inner finally block still cleans up.
	if (doit.equals("edit") || doit.equals("refocus"))
	{
		StaticSelectionBean sb;
		if (selectionId >= 0)
		{
			try
			{
				sb = StaticSelectionBean.getById(ctx, selectionId);
			}
			catch (AustinException ae)
			{
				out.println(UtilBean.showError(ctx, ctx.getMessage(ResourceList.CATALOG_ERROR_ERROR_RETREIVING_SELECTION).toString(), ae));
				return;
			}
		}
		else
		{
			sb = (StaticSelectionBean) selectionBean.getBean();
		}
		// The catalog, tree, version and object group of the loaded selection replace the session
		// choices, so the wizard and tree show the selection's own context.
		selectionName = ((ISelection) sb).getName();
		objectGroupId = ((ISelection) sb).getObjectGroupId();
		ctgBean = ((ISelection) sb).getCatalog();
		ctg.setBean(ctgBean);
		catTree.setBean(((IStaticSelection) sb).getCategoryTree());
		ctgVer.setId(((IVersioned) ctgBean).getVersionId());
		ctgVer.setName(ctx.getCatalogMgr().getVersionDisplayName(ctgBean, ((IVersioned) ctgBean).getVersionId()));

		sbm.setSequence(5);
		GenSecObgObjectGroup og = GenSecObgObjectGroupTable.getById(ctx, ((ISelection) sb).getObjectGroupId());
		obgBean.setBean(og);
		obgBean.setName(og.getName());

		selectionBean.setBean(sb);
		// ExtraAttribs is rebuilt from the stored selection. Example: category 7 selected and
		// category 9 holding manual items gives {"7":["true"], "9":["", items of 9]}. A category
		// both selected and with manual items gets ["true", items]. The "" filler keeps the item
		// string at index 1.
		tempMap = new HashMap();
		ctx.getSessionContext().saveIntoSession("ExtraAttribs", tempMap);
		//load up the pre-existing selection and initialize the ExtraAttribs structure with the things it contains...
		MultiTypeList.IteratorInt it = ((IStaticSelection) sb).getCategoryIds().iteratorInt();
		while (it.hasNext())
		{
			int id = it.next();
			ArrayList values = new ArrayList();
			values.add("true");
			tempMap.put(Integer.toString(id), values);
		}
		HashMap tempHash = ((IStaticSelection) sb).getManuallySelectedCategoryItemIdsForDisplay();
		for (Iterator iter = tempHash.keySet().iterator(); iter.hasNext();)
		{
			String myKey = (String) iter.next();

			ArrayList cur = (ArrayList) tempMap.get(myKey);
			if (cur==null)
			{
				tempMap.put(myKey, cur= new ArrayList(2));
			}
			if (cur.size()==0)
			{
				cur.add("");	// mark not added...if not added.
			}
			cur.add(tempHash.get(myKey));
		}
	}

	// Before sequence 3 the check is skipped. From sequence 3 on, items may be shown if the user
	// can view items of the catalog's object group or view members of the selection's group; the
	// latter is only filled when edit or refocus ran.
	boolean canItemsBeViewed = true;
	if(sbm.getSequence()>=3)
	{
		int ctgObjectGroupId = ((IContainer) ctgBean).getObjectGroupId();
		System.out.println("ctg is ["+ctgBean+"]");
		if (((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.Catalog__view_items, ctgObjectGroupId)
			|| ((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.SelectionMembers__view_items, objectGroupId))
		{

         canItemsBeViewed = true;
		}
		else{
			canItemsBeViewed = false;}
	}
	// On denial only a message naming the catalog is shown; the wizard and editor are skipped, and
	// the button bar printed afterwards stays empty.
	if(canItemsBeViewed==false)
	{
		out.println(UtilBean.showResult(ctx
			, ctx.getMessage(ResourceList.CATALOG_INFO_DO_NOT_PREVILEGE_SELECTION, new Object[]{((INamed)ctgBean).getName()}).toString())
		);
	}
	else
	{
		// doit equal to the tree chooser's string means a tree was just picked. A new unsaved
		// selection with an empty name is then bound to the session catalog and that tree, and
		// ExtraAttribs is reset.
		if (doit.equals(selectCatTree.getSelectBeanString()))
		{

			IStaticSelection newSel = ctx.getCatalogMgr().buildStaticSelection(ctx, ctg.getBean(),"");
			newSel.setCategoryTree(catTree.getBean());
			selectionBean.setBean(newSel);
			tempMap = new HashMap();
			ctx.getSessionContext().saveIntoSession("ExtraAttribs", tempMap);

		}

      out.write("\n\n        ");
      // Draws the wizard choosers for the current sequence above the editor.
      out.print( sbm.render(subMenu, ctx.getMessage(ResourceList.CATALOG_INFO_CATALOG_SELECTION_EDITOR).toString(), "") );
      out.write("\n\n        ");


		// Sequence 5 is the editing stage: it needs a selection, catalog and tree in the session
		// beans.
		if (sbm.isCurrentSequence(5))
		{
			ICatalog bCtg = ctg.getBean();
			ICategoryTree tree  = catTree.getBean();

			// The session object group is copied onto the selection on every render, so a save
			// always writes the group currently chosen.
			StaticSelectionBean mySelection = (StaticSelectionBean) selectionBean.getBean();
			((ISelection) mySelection).setObjectGroupId(obgBean.getBean().getId());

			// The three changing actions share one transaction: a rename check, the action's
			// change, then toDB and commit. Any failure rolls everything back.
			if ((doit.equals("get_recursive")) || (doit.equals("save")) || doit.equals("clear_selection"))
			{
				try
				{
					ctx.getDBContext().useTransaction();
					// The name is checked for clashes first. If another selection already has it,
					// an error is shown and the field falls back to the current name, but the rest
					// of the change is still saved.
					ISelection testsel = ctx.getCatalogMgr().getSelectionByName(selectionName);

					if (testsel != null && testsel.getId() != ((ISelection) mySelection).getId())
					{
						// The user's text is entity-escaped before it is put into the error
						// message.
						out.println(UtilBean.showError(ctx, ctx.getMessage(ResourceList.CATALOG_INFO_SELECTION_ALREADY_EXISTS, new Object[]{escapeForHtmlAttribute(selectionName)}).toString()));
						selectionName = ((ISelection) mySelection).getName();  
					}
					else
					{
						((ISelection) mySelection).setName(selectionName);
					}

					String msg = "";
					if (doit.equals("get_recursive"))
					{
						// The radio button defaults to "on" (add); cat_id falls back to the
						// table's default id, which fails the validity check so nothing happens.
						String recursive_category_selection = StringUtils.checkString(fRequest.getParameter("recursive_category_selection"), "on");
						int cat_id = StringUtils.checkInt(fRequest.getParameter("cat_id"), GenCtgCatCategoryTable.ID_DEFAULT_VALUE);

						if (Checks.isCategoryIdValid(cat_id))
						{
							// get all the children underneath this cat and add them to the static selection.
							String[][] chiBelowCatId = CallDebrisMethods.getChiBelowCatId(ctx,  ctx.getCompanyId(), ((IUnique) tree).getId(), ((IVersioned) tree).getVersionId(), ((IVersioned) tree).getVersionId(), ctx.getCompanyId(), ((IUnique) tree).getId(), cat_id, ((IVersioned) tree).getVersionId(), ((IVersioned) tree).getVersionId());

							MultiTypeList cat_ids =  new MultiTypeList();
							for (int i = 0; i < chiBelowCatId.length; i++)
							{
								cat_ids.addInt(Integer.parseInt(chiBelowCatId[i][1]));
							}
							cat_ids .addInt(cat_id);

							// "on" adds every listed category and writes "true" at index 0 of its
							// map entry, creating the entry when needed. Any other value removes
							// them and blanks index 0 only for entries that exist.
							if ("on".equals(recursive_category_selection))
							{
								((IStaticSelection)mySelection).addCategoryIds(cat_ids);
								msg =  ctx.getMessage(ResourceList.CATEGORY_INFO_CHOSEN_CATEGORIES_ADDED_SELECTION_SAVED).toString();

								MultiTypeList.IteratorInt it = cat_ids.iteratorInt();
								while (it.hasNext())
								{
									int id = it.next();
									ArrayList cur = (ArrayList) tempMap.get(Integer.toString(id));
									if (cur==null)
									{
										tempMap.put(Integer.toString(id), cur= new ArrayList());
									}
									if (cur.size()==0)
									{
										cur.add("true");
									}
									else
									{
										cur.set(0, "true");
									}
								}
							}
							else
							{
								((IStaticSelection)mySelection).removeCategoryIds(cat_ids);
								msg = ctx.getMessage(ResourceList.CATEGORY_INFO_CHOSEN_CATEGORIES_REMOVED_SELECTION_SAVED).toString();

								MultiTypeList.IteratorInt it = cat_ids.iteratorInt();
								while (it.hasNext())
								{
									int id = it.next();
									ArrayList cur = (ArrayList) tempMap.get(Integer.toString(id));
									if (cur!=null)
									{
										cur.set(0, "");
									}
								}
							}

						}
					}
					// Empties the selection's entries and drops all editor state, so every
					// checkbox shows unchecked after the save.
					if (doit.equals("clear_selection"))
					{
						((IStaticSelection)mySelection).unselectEntries();
						msg = ctx.getMessage(ResourceList.CATALOG_INFO_SELECTION_SAVED_EMPTIED).toString();
						tempMap.clear();
					}
					else if (doit.equals("save"))
					{
						String tempString = fRequest.getParameter("action");

						int cid = Checks.checkCategoryId(fRequest.getParameter("cat_id"));

						if (tempString.equals("remove"))
						{
							((IStaticSelection)mySelection).removeCategoryId(cid);
						}
						else if (tempString.equals("add"))
						{
							((IStaticSelection)mySelection).addCategoryId(cid);
						}

						MultiTypeList  listToRemove = DelimitedStringTools.delimStringToIntArrayList(fRequest.getParameter("removed_item_ids"), "|");
						MultiTypeList.IteratorInt it = listToRemove.iteratorInt();
						while (it.hasNext())
						{
							((IStaticSelection)mySelection).removeItemId(it.next());
						}

						MultiTypeList listToAdd = DelimitedStringTools.delimStringToIntArrayList(fRequest.getParameter("added_item_ids"), "|");
						MultiTypeList.IteratorInt it2 = listToAdd.iteratorInt();
						while (it2.hasNext())
						{
							((IStaticSelection)mySelection).addItemId(it2.next());
						}

						msg = ctx.getMessage(ResourceList.CATALOG_INFO_SELECTION_SAVED_SUCCESSFULLY).toString();


					}
					((IStaticSelection)mySelection).toDB();
					ctx.getDBContext().commit();
					out.println(UtilBean.showResultWithLink(ctx, msg, ResourceList.PAGE_OBJ_SELECTIONS_CONSOLE, ResourceList.CATALOG_INFO_SELECTION_SAVED_GO));
					selectionId = ((ISelection) mySelection).getId();
					tempMap.clear();
					ctx.getSessionContext().saveIntoSession("ExtraAttribs", tempMap);
					//pre-load the datastructure with the ids set for selection...
					MultiTypeList.IteratorInt it = ((IStaticSelection)mySelection).getCategoryIds().iteratorInt();
					while (it.hasNext())
					{
						int id = it.next();
						ArrayList values = new ArrayList();
						values.add("true");
						tempMap.put(Integer.toString(id), values);
					}
					HashMap tempHash = ((IStaticSelection)mySelection).getManuallySelectedCategoryItemIdsForDisplay();
					for (Iterator iter = tempHash.keySet().iterator(); iter.hasNext();)
					{
						String myKey = (String) iter.next();

						ArrayList cur = (ArrayList) tempMap.get(myKey);
						if (cur==null)
						{
							tempMap.put(myKey, cur= new ArrayList(2));
						}
						if (cur.size()==0)
						{
							cur.add("");	// mark not added...if not added.
						}
						cur.add(tempHash.get(myKey));
					}
				}
				catch(AustinException a)
				{
					ctx.getDBContext().rollback();
					out.println(UtilBean.showError(ctx, ctx.getMessage(ResourceList.CATALOG_ERROR_PROBLEM_SAVING).toString(), a));
				}
				catch(Throwable t)
				{
					ctx.getDBContext().rollback();
					out.println(UtilBean.showError(ctx, ctx.getMessage(ResourceList.CATALOG_ERROR_PROBLEM_SAVING_SEL).toString(), t));
				}
			}
			// The count of unassigned items travels in a hidden field. Only when it is missing or
			// unreadable (-1) is it computed from pseudo-category -3. Example: the first visit
			// computes it, say 42, and later posts carry 42 back without recounting.
			String unassigned_item_count_str = Integer.toString(StringUtils.checkInt(fRequest.getParameter("unassigned_item_count"), -1));
			if ("-1".equals(unassigned_item_count_str))
			{

				// -3 is the id of the pseudo category holding the unassigned items
				CategorySelection cszzz = new CategorySelection(ctx, bCtg, ((IUnique) tree).getId(), -3);
				MultiTypeList catSzzz = cszzz.getItemIdSource();
				unassigned_item_count_str = catSzzz.size()+"";
			}

			// Both fall back to the root category id, so on a first visit the tree opens at the
			// root and the anchor marks the root.
			String refocus_ids = StringUtils.checkString(fRequest.getParameter("refocus_ids"), ((IUnique) tree.getRootCategory()).getId()+"");
			String recenter_on_str = Integer.toString(StringUtils.checkInt(fRequest.getParameter("recenter_on"), ((IUnique) tree.getRootCategory()).getId()));


			// The array is sized by countTokens, so every pipe-separated id fits exactly. Example:
			// "1|4|9" gives ["1","4","9"]; these nodes are shown expanded.
			StringTokenizer stk = new StringTokenizer(refocus_ids, "|");
			String[] prevRefocused = new String[stk.countTokens()];

			int indy = 0;
			if (stk.hasMoreTokens())
			{
				while (stk.hasMoreTokens())
				{
					prevRefocused[indy] = (String)stk.nextToken();
					indy++;
				}
			}

			// Back link that reopens this editor in edit mode at sequence 5 with the same
			// selection, expanded nodes, anchor and item count. refocus_ids is entity-escaped. The
			// other two values come back from integers, so they hold only digits and an optional
			// minus sign.
			BackLink backLink3 = bl.addNewLink(Tools.getURL(ctx, subMenu)+"#selected_category"
							, ctx.getMessage(ResourceList.CATALOG_INFO_BASIC_SELECTION_EDITOR).toString()
							, "<input type=hidden name=doit value=edit>"
							+ "<input type=hidden name=recenter_on value="+recenter_on_str+">"
							+ "<input type=hidden name=sequence value=5>"
							+ "<input type=hidden name=selection_id value="+selectionId+">"
							+ "<input type=hidden name=refocus_ids value='"+escapeForHtmlAttribute(refocus_ids)+"'>"
							+ "<input type=hidden name=unassigned_item_count value="+unassigned_item_count_str+">");

      out.write("\n\n                ");
      out.print(ctx.getGUIContext().getLook().startParagraph(subMenu, ctx.getMessage(ResourceList.CATALOG_INFO_HIERARCHY_FOR_CATALOG, new Object[]{((INamed)bCtg).getName()}).toString(), -1));
      out.write("\n");
      out.write("                <table border='0' cellspacing='0' cellpadding='1'><tr><td style='padding-left:3px'>\n");
      out.write("\t\t\t\t\t");
      out.print(ctx.getMessage(ResourceList.CATEGORY_INFO_SELECT_CATEGORY_BY_CLICKING).toString());
      out.write("\n");
      out.write("                </td></tr></table>\n");
      out.write("                ");
      out.print(ctx.getGUIContext().getLook().endParagraph());
      out.write("\n\n");
      out.write("                <script src=\"/js/tree.js\"></script>\n");
      out.write("                <script language=\"JavaScript\">\n");
      out.write("                //================================================================================\n");
      out.write("                //\n");
      out.write("                // CatNode\n");
      out.write("                //\n");
      out.write("                //================================================================================\n\n");
      out.write("                var cnList = new Array();\n\n\n");
      // Client rendering of one tree row: a checkbox that saves the category add or remove, then
      // the name. Pseudo-category -3 shows plain text. The recenter node gets the
      // selected_category anchor the form URL jumps to. Other nodes link to choosing the category
      // for the recursive action.
      out.write("            function CatNode_toString()\n");
      out.write("            {\n");
      out.write("                var s = \"\";\n\n");
      out.write("                //display check box and action upon clicking it...\n");
      out.write("                s +=  \"\"\n");
      out.write("                    + \"\"\n");
      out.write("                    + \"<input type=checkbox \" + (this.selected ? \"CHECKED \" : \"\") + \" onclick='select_category(\" + this.id + \", this.checked); return true;' >\";\n\n");
      out.write("                //if we clicked on a category, then lets recenter the page on it...\n");
      out.write("                //choosing a category for further actions a`la cat_category.jsp\n");
      out.write("                if (this.id == ");
      out.print(-3);
      out.write(")\n");
      out.write("                {\n");
      out.write("                    s += this.name;\n");
      out.write("                }\n");
      out.write("                else if (this.id == ");
      out.print(recenter_on_str);
      out.write(")\n");
      out.write("                {\n");
      out.write("                    s += \"<a name=selected_category href='' onclick='choose_category_for_recursive_action(\\\"\" + this.id + \"\\\"); return false;'>\"\n");
      out.write("                        + this.name + \"</a> \";\n");
      out.write("                }\n");
      out.write("                else\n");
      out.write("                {\n");
      out.write("                    s += \"<a href='' onclick='choose_category_for_recursive_action(\\\"\" + this.id + \"\\\"); return false;'>\"\n");
      out.write("                        + this.name + \"</a> \";\n");
      out.write("                }\n\n");
      // A node with items gets an item-count link that opens the item chooser. When manual item
      // ids exist, the link is red and passes those ids so the chooser opens with them ticked.
      out.write("                if (this.nbItems != \"0\")\n");
      out.write("                {\n");
      out.write("                    if (this.dstItemIds != \"\")\n");
      out.write("                    {\n");
      out.write("                        s += \"\"\n");
      out.write("                            + \"&nbsp<a href='' \"\n");
      out.write("                            + \"onclick='choose_items_for_category(\\\"\" + this.id + \"\\\", \\\"\"+this.dstItemIds+\"\\\"); return false;'>\"\n");
      out.write("                            + \"<font color=red>[\";\n");
      // Counts of 0 or 1 use the singular label, larger counts the plural.
      out.write("                        if (this.nbItems <=1)\n");
      out.write("                        {\n");
      out.write("                            s += this.nbItems + \" ");
      out.print(ctx.getMessage(ResourceList.GENERAL_INFO_ITEM).toString());
      out.write("]</font></a>\";\n");
      out.write("                        }\n");
      out.write("                        else\n");
      out.write("                        {\n");
      out.write("                            s += this.nbItems + \" ");
      out.print(ctx.getMessage(ResourceList.CATALOG_LEXICON_ITEMS).toString());
      out.write("]</font></a>\";\n");
      out.write("                        }\n");
      out.write("                    }\n");
      out.write("                    else\n");
      out.write("                    {\n");
      out.write("                        s += \"\"\n");
      out.write("                            + \"&nbsp<a href='' \"\n");
      out.write("                            + \"onclick='choose_items_for_category(\\\"\" + this.id + \"\\\"); return false;'>\"\n");
      out.write("                            + \"[\";\n");
      out.write("                        if (this.nbItems <=1)\n");
      out.write("                        {\n");
      out.write("                            s += this.nbItems + \" ");
      out.print(ctx.getMessage(ResourceList.GENERAL_INFO_ITEM).toString());
      out.write("]</a>\";\n");
      out.write("                        }\n");
      out.write("                        else\n");
      out.write("                        {\n");
      out.write("                            s += this.nbItems + \" ");
      out.print(ctx.getMessage(ResourceList.CATALOG_LEXICON_ITEMS).toString());
      out.write("]</a>\";\n");
      out.write("                        }\n");
      out.write("                    }\n");
      out.write("                }\n");
      out.write("                return s;\n");
      out.write("            }\n\n\n");
      out.write("            //ze grand javascript function we use as an object to print out the tree structure\n");
      out.write("            //ze signature of this should match what CategoryTreeView spits out\n");
      // Reads a node's attributes from the flattened string and registers the node in cnList by
      // id, so the handlers below can find it. Only the exact string "true" at index 0 of the map
      // entry makes the box checked. nbItems starts at 0 and is set elsewhere.
      out.write("            function CatNode(flattened_attribs, manuallySelected, dstItemIds)\n");
      out.write("            {\n");
      out.write("                var attribs_array = unflattenAttribs(flattened_attribs);\n\n");
      out.write("                this.id               = attribs_array[\"id\"];\n");
      out.write("                this.name             = attribs_array[\"name\"];\n");
      out.write("                this.hasChildren      = attribs_array[\"hasChildren\"];\n");
      out.write("                this.isLatest         = attribs_array[\"isLatest\"];\n");
      out.write("                this.isLocalized      = attribs_array[\"isLocalized\"];\n");
      out.write("                this.hasLocalizedName = attribs_array[\"hasLocalizedName\"];\n");
      out.write("                this.dst_ids          = attribs_array[\"dst_ids\"];\n\n");
      out.write("                cnList[this.id] = this;\n\n");
      out.write("                var f = document.browse_select_form;\n");
      out.write("                this.selected = ((manuallySelected != null) && (\"true\" == manuallySelected));\n");
      out.write("                this.dstItemIds = (dstItemIds == null ? \"\" : dstItemIds);\n");
      out.write("                this.nbItems = 0;\n\n");
      out.write("                this.parents = new Array();\n");
      out.write("                this.children = new Array();\n");
      out.write("                this.addChild = Node_addChild;\n");
      out.write("                this.toString = CatNode_toString;\n");
      out.write("                this.isLatest = (\"true\" == this.isLatest);\n");
      out.write("                this.hasChildren = (\"true\" == this.hasChildren);\n");
      out.write("                this.isLocalized = (\"true\" == this.isLocalized);\n");
      out.write("                this.hasLocalizedName = (\"true\" == this.hasLocalizedName);\n");
      out.write("            }\n\n\n");
      out.write("            var window_cat_item_list_popup = null;\n\n");
      out.write("            // pop up individual item chooser, we send it ALL item ids chosen (via individual or via categories) to paint a correct picture\n");
      out.write("            // the pop up is standard cat_item_list.jsp, just returns the list of item ids chosen in the end and the src category\n");
      // Opens the item chooser with the category id, tree id and version, catalog id and the item
      // ids already chosen for that category.
      out.write("            function choose_items_for_category(id, selectedItemIds)\n");
      out.write("            {\n");
      out.write("                var cn = cnList[id];\n");
      out.write("                window_cat_item_list_popup = openTrigoPopupWin(\n");
      out.write("                                                     '");
      out.print(Tools.getURL(ctx,ResourceList.PAGE_OBJ_CAT_ITEM_LIST_POPUP));
      out.write("?'\n");
      out.write("                                                     + 'selected_category=' + id\n");
      out.write("                                                     + \"&ctr_id=");
      out.print(((IUnique) tree).getId());
      out.write("&version_id=");
      out.print(((IVersioned) tree).getVersionId());
      out.write("&ctg_id=");
      out.print(((IUnique) bCtg).getId());
      out.write("&pipe_delim_item_ids=\"+selectedItemIds);\n");
      out.write("            }\n\n");
      out.write("            //close ze result window\n");
      out.write("            function closeWin()\n");
      out.write("            {\n");
      out.write("                if (window_cat_item_list_popup != null && !window_cat_item_list_popup.closed)\n");
      out.write("                {\n");
      out.write("                    window_cat_item_list_popup.close();\n");
      out.write("                }\n");
      out.write("            }\n\n");
      // Receives the chooser's result and compares it with the node's previous ids. Example:
      // before "1|2|3" and after "2|3|4" gives removed "|1" and added "|4". Empty and "undefined"
      // entries are skipped. It then saves for that category.
      out.write("            function postRes(src_id, selected_item_ids)\n");
      out.write("            {\n");
      out.write("                var f = document.browse_select_form;\n");
      out.write("                var cn = cnList[src_id];\n");
      out.write("                var sDelimRemovedIds = \"\";\n");
      out.write("                var sDelimAddedIds = \"\";\n");
      out.write("                var dstItemIds = cn.dstItemIds;\n");
      out.write("                var lIdsBefore = (dstItemIds != null ? dstItemIds.split(\"|\") : \"\");\n");
      out.write("                var lIdsAfter = selected_item_ids.split(\"|\");\n\n");
      out.write("                for (var i = 0; i < lIdsBefore.length; ++i)\n");
      out.write("                {\n");
      out.write("                    if (!existsInArray(lIdsAfter, lIdsBefore[i]))\n");
      out.write("                    {\n");
      out.write("                        if(lIdsBefore[i] && lIdsBefore[i] != 'undefined')\n");
      out.write("                        {\n");
      out.write("                            sDelimRemovedIds += \"|\" + lIdsBefore[i];\n");
      out.write("                        }\n");
      out.write("                    }\n");
      out.write("                }\n\n");
      out.write("                for (var i = 0; i < lIdsAfter.length; ++i)\n");
      out.write("                {\n");
      out.write("                    if (!existsInArray(lIdsBefore, lIdsAfter[i]))\n");
      out.write("                    {\n\n");
      out.write("                        if(lIdsAfter[i] && lIdsAfter[i] != 'undefined')\n");
      out.write("                        {\n");
      out.write("                            sDelimAddedIds += \"|\" + lIdsAfter[i];\n");
      out.write("                        }\n");
      out.write("                    }\n");
      out.write("                }\n\n");
      out.write("                closeWin();\n");
      out.write("                f.doit.value = \"save\";\n");
      out.write("                f.added_item_ids.value = sDelimAddedIds;\n");
      out.write("                f.removed_item_ids.value = sDelimRemovedIds;\n");
      out.write("                f.cat_id.value = src_id;\n");
      out.write("                check_and_submit_browse_select_form();\n");
      out.write("            }\n\n\n");
      out.write("            //what we do when a category is checked\n");
      out.write("            //if it has items, then we need to refresh so that we can correctly show\n");
      // A checkbox click is saved right away: action becomes add or remove, and the page recentres
      // on the clicked category so its anchor lands there after reload.
      out.write("            function select_category(id, state)\n");
      out.write("            {\n");
      out.write("                if (state == null)\n");
      out.write("                    state = true;\n\n");
      out.write("                var f = document.browse_select_form;\n");
      out.write("                if (state)\n");
      out.write("                {\n");
      out.write("                    f.action.value = \"add\";\n");
      out.write("                }\n");
      out.write("                else\n");
      out.write("                {\n");
      out.write("                    f.action.value = \"remove\";\n");
      out.write("                }\n\n");
      out.write("                f.doit.value = \"save\";\n");
      out.write("                f.cat_id.value = id;\n");
      out.write("                f.recenter_on.value = id;\n");
      out.write("                check_and_submit_browse_select_form();\n");
      out.write("            }\n\n\n");
      out.write("            //what we do when a category is selected for recursive ops\n");
      // Only fills cat_id and the read-only name box; the Go button's submit_get_recursive sends
      // the request and refuses an empty cat_id.
      out.write("            function choose_category_for_recursive_action(id)\n");
      out.write("            {\n");
      out.write("                var f = document.browse_select_form;\n");
      out.write("                f.cat_id.value = id;\n");
      out.write("                var cn = cnList[id];\n");
      out.write("                f.cat_name.value=cn.name;\n");
      out.write("            }\n\n");
      out.write("            //submit ze above\n");
      out.write("            function submit_get_recursive()\n");
      out.write("            {\n");
      out.write("                var f = document.browse_select_form;\n");
      out.write("                if (f.cat_id.value == '')\n");
      out.write("                {\n");
      out.write("                    showError(\"");
      out.print(ctx.getMessage(ResourceList.CATEGORY_ERROR_CHOOSE_CATEGORY).toString());
      out.write("\");\n");
      out.write("                    return;\n");
      out.write("                }\n");
      out.write("                f.doit.value=\"get_recursive\";\n");
      out.write("                check_and_submit_browse_select_form();\n");
      out.write("            }\n\n\n");
      out.write("            // for emptying selection.\n");
      out.write("            function submit_reset_entries()\n");
      out.write("            {\n");
      out.write("                var f = document.browse_select_form;\n");
      out.write("                f.doit.value = 'clear_selection';\n");
      out.write("                check_and_submit_browse_select_form();\n");
      out.write("                return false;\n");
      out.write("            }\n\n");
      out.write("            //save the selection, but check the name before doing so!\n");
      // Every script-driven submit runs the name check first; a non-empty message from
      // checkInvalidString blocks the post.
      out.write("            function check_and_submit_browse_select_form()\n");
      out.write("            {\n");
      out.write("                var f = document.browse_select_form;\n");
      out.write("                var s = \"\";\n");
      out.write("                s += checkInvalidString(f.selection_name, \"");
      out.print(ctx.getMessage(ResourceList.CATALOG_INFO_SEL_NAME).toString());
      out.write("\", null, null, true);\n");
      out.write("                if (s != \"\")\n");
      out.write("                {\n");
      out.write("                    showFormError(s);\n");
      out.write("                    return;\n");
      out.write("                }\n");
      out.write("                f.submit();\n");
      out.write("            }\n\n\n\n");
      out.write("            //-------------------------------\n");
      out.write("            // Drill down category tree stuff\n");
      out.write("            //-------------------------------\n");
      // Expand and collapse. A node with loaded children is removed from refocus_ids along with
      // its descendants, and any other node is added. The form is posted with form.submit(), which
      // does not fire onsubmit, so the name check is skipped for navigation.
      out.write("            function submit_refocus_form(cnId)\n");
      out.write("            {\n");
      out.write("                var cn = cnList[cnId];\n");
      out.write("                var f = document.browse_select_form;\n");
      out.write("                f.doit.value = \"refocus\";\n");
      out.write("                f.recenter_on.value = cnId;\n");
      out.write("                if (cn.hasChildren && (cn.children.length != 0))\n");
      out.write("                    deleteFromList(cnId);\n");
      out.write("                else\n");
      out.write("                    addToList(cnId);\n");
      out.write("                f.submit();\n");
      out.write("            }\n\n\n\n");
      out.write("            function addToList(cnId)\n");
      out.write("            {\n");
      out.write("                var f = document.browse_select_form;\n");
      out.write("                var refocus_ids = f.refocus_ids.value;\n");
      out.write("                f.refocus_ids.value = addToDelimited(refocus_ids, cnId);\n");
      out.write("            }\n\n\n\n");
      // Recurses through the loaded children so that collapsing a node also collapses everything
      // below it.
      out.write("            function deleteFromList(cnId)\n");
      out.write("            {\n");
      out.write("                var f = document.browse_select_form;\n");
      out.write("                var refocus_ids = f.refocus_ids.value;\n");
      out.write("                f.refocus_ids.value = deleteFromDelimited(refocus_ids, cnId);\n\n");
      out.write("                var cn = cnList[cnId];\n");
      out.write("                for (var i = 0; i < cn.children.length; ++i)\n");
      out.write("                {\n");
      out.write("                    deleteFromList(cn.children[i].id);\n");
      out.write("                }\n");
      out.write("            }\n\n");
      out.write("            //----------------------------\n");
      out.write("            // end drill down category tree stuff\n");
      out.write("            //---------------------------\n");
      out.write("            </script>\n\n");
      out.write("            <!-- the main form for refocus...  etc -->\n");
      out.write("\t\t\t\t\t\t<script>\n");
      // Guards normal submits, such as the commit button, against a blank or whitespace-only name.
      out.write("\t\t\t\t\t\t\tfunction bsf_submit(obj)\n");
      out.write("\t\t\t\t\t\t\t{\n");
      out.write("\t\t\t\t\t\t\t\tif(trimSpaces(obj.selection_name.value)== '')\n");
      out.write("\t\t\t\t\t\t\t\t{\n");
      out.write("\t\t\t\t\t\t\t\t\tshowError(\"");
      out.print(ctx.getMessage(ResourceList.CATEGORY_ERROR_NO_SELECTION_NAME).toString());
      out.write("\");\n");
      out.write("\t\t\t\t\t\t\t\t\treturn false;\n");
      out.write("\t\t\t\t\t\t\t\t}\n");
      out.write("\t\t\t\t\t\t\t\telse\n");
      out.write("\t\t\t\t\t\t\t\t{\n");
      out.write("\t\t\t\t\t\t\t\t\treturn true;\n");
      out.write("\t\t\t\t\t\t\t\t}\n");
      out.write("\t\t\t\t\t\t\t}\n");
      out.write("\t\t\t\t\t\t</script>\n");
      // Posts back to this page; the #selected_category fragment scrolls to the recentred node
      // after reload.
      out.write("            <form method=post action=");
      out.print(Tools.getURL(ctx,ResourceList.PAGE_OBJ_CAT_BROWSE_SELECT));
      out.write("#selected_category name=browse_select_form onsubmit=\"return bsf_submit(this)\">\n\n");
      out.write("            <table width='100%' cellspacing='0' cellpadding='2' border='0' bgcolor='#e4e4e4' style='border:1px solid #949494;'><tr><td nowrap>\n");
      out.write("            <b>");
      out.print(ctx.getMessage(ResourceList.CATALOG_INFO_ENTER_SELECTION_NAME).toString());
      out.write("</b></td><td width='100%'>\n");
      out.write("            <input type='text' size='50' name='selection_name' value='");
      out.print(escapeForHtmlAttribute(selectionName));
      out.write("'>\n");
      out.write("            </td></tr></table>\n");
      out.write("            <p>\n");
      out.write("            <input type=hidden name=selection_id value='");
      out.print(selectionId);
      out.write("'>\n");
      out.write("            <input type=hidden name=recenter_on value='");
      out.print(recenter_on_str);
      out.write("'>\n");
      out.write("            <input type=hidden name=cat_id>\n");
      out.write("            <input type=hidden name=added_item_ids>\n");
      out.write("            <input type=hidden name=removed_item_ids>\n");
      out.write("            <input type=hidden name=action>\n");
      out.write("            <input type=hidden name=refocus_ids value='");
      out.print(escapeForHtmlAttribute(refocus_ids));
      out.write("'>\n");
      // Defaults to save, so a plain commit stores the name with empty action and item fields,
      // changing only the name.
      out.write("            <input type=hidden name=doit value=save>\n");
      out.write("            <input type=hidden name=sequence value=5>\n");
      out.write("            <input type=hidden name=unassigned_item_count value='");
      out.print(unassigned_item_count_str);
      out.write("'>\n");
      out.write("            ");
      out.print(bl.getIntoForm());
      out.write("\n\n");
      out.write("            ");
// Generates the client script for the tree, with the nodes in prevRefocused expanded and checkbox
// and item state taken from tempMap. The displayDrillDownNode(cnroot, ...) call below relies on
// the tree this output sets up.
String result = CategoryTreeView.displayDrillDown(ctx, new Selection(ctx, bCtg, GenCtgSelSelectionTable.SELECTION_ID_DEFAULT_VALUE), tree, prevRefocused, Checks.CATEGORY_ID_DEFAULT_VALUE, false, tempMap, null, false);

      out.write("\n\n");
      out.write("            <script language=\"JavaScript\">\n\n");
      out.write("            ");
      out.print(result);
      out.write("\n");
      out.write("            document.write(\"<table cellspacing=0 cellpadding=0 border=0>\");\n");
      out.write("            document.write(\"<tr><td bgcolor='#d4d4d4'><b>\" + '");
      out.print(ctx.getMessage(ResourceList.CONSOLE_INFO_HIERARCHY).toString());
      out.write("'+ \"</b></td></tr>\");\n");
      out.write("            document.write(displayDrillDownNode(cnroot, \"\", true, true));\n\n");
      out.write("            ");

          // State for the unassigned-items pseudo-node (-3) is read from tempMap the same way as
          // for any category: index 0 is the checked flag, index 1 the item ids.
          String unAssedChecked = "";
          String unAssedDstItemIds = "";
          if (null != tempMap.get(Integer.toString(-3)))
          {
            ArrayList values = (ArrayList) tempMap.get(Integer.toString(-3));
            if (values.size() > 0)
              unAssedChecked = (String) values.get(0);
            if (values.size() > 1)
              unAssedDstItemIds = (String) values.get(1);

          }

          // Builds the attribute set the CatNode constructor parses, so the pseudo-node renders
          // like a normal category without children.
          IAttributes attribs = new Attributes();

          attribs.addToValues("id", -3);
          attribs.addToValues("name",  ctx.getMessage(ResourceList.HIERARCHY_INFO_UNASSIGNED_ITEMS).toString());
          attribs.addToValues("hasChildren", "false");
          attribs.addToValues("isLatest", "false");
          attribs.addToValues("isTreeLocalized", "false");
          attribs.addToValues("hasLocalizedName", "false");
          attribs.addToValues("dst_ids", "");
          attribs.addToValues("type", "category");
          // The flattened string is escaped because it is placed inside a single-quoted JS
          // literal.
          String flatAttribs =  StringUtils.escapeForJS(attribs.flatten());

      out.write("\n\n");
      out.write("            var unAssedCat =  new tree.CatNode('");
      out.print(flatAttribs);
      out.write("',  '");
      out.print(unAssedChecked);
      out.write("', '");
      out.print(unAssedDstItemIds);
      out.write("');\n");
      // Setting nbItems from the unassigned count makes toString show the item link for this node.
      out.write("            unAssedCat.nbItems = ");
      out.print(unassigned_item_count_str);
      out.write(";\n\n");
      out.write("            var t = \"\" + \"<tr><td bgcolor='#d4d4d4'><b>\" + '");
      out.print(ctx.getMessage(ResourceList.CATALOG_INFO_UNASSIGNED_ITEMS_LABEL).toString());
      out.write("' + \"</b></td></tr>\";\n");
      out.write("            document.write(\"<tr><td>&nbsp;</td></tr>\");\n");
      out.write("            document.write(t);\n");
      out.write("            document.write(\"<tr><td>\" + unAssedCat.toString() + \"</td></tr>\");\n");
      out.write("            document.write(\"<tr><td>&nbsp;</td></tr>\");\n");
      out.write("            document.write(\"</table>\");\n\n");
      out.write("            //----------------------------\n");
      out.write("            // end drill down category tree stuff\n");
      out.write("            //---------------------------\n");
      out.write("            </script>\n\n");
      out.write("<p>\n");
// Four-column row (widths 30, flexible, 50, 50) for the recursive action: an icon, the read-only
// chosen category name, the on/off radio that chooses add or remove, and the Go button.
TableBean mtb = new TableBean(null, ctx, subMenu, null, 4, null,  new String[]{"30", "*", "50", "50"}, "width='100%'");

String[] tmpRow = new String[]{"<img src='/images/newlook/catalog_arrow_icon.gif'>"
, ""+ctx.getMessage(ResourceList.CATEGORY_INFO_CLICK_ON_THE_CATEGORY_NAME).toString()+"<br><input type='text' class='form' style='background-color:#f0f0f0; font-weight:bold; color:#646464;' name='cat_name' size='40' onfocus='blur()'>"+""
, "<input type=radio name=recursive_category_selection value=on CHECKED>"+ctx.getMessage(ResourceList.CATEGORY_INFO_ON_LABEL).toString()+"<input type=radio name=recursive_category_selection value=off>"+ctx.getMessage(ResourceList.CATEGORY_INFO_OFF_LABEL).toString()+""
, UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_GO_BUTTON), "onclick='submit_get_recursive(); return false;'", true, null)};

mtb.addRow(tmpRow);

      out.println(mtb.displayTable());
      out.write("\n");
      out.write("</form>\n");
      out.write("<script>\n");
      // Stops the preview while selection_id still holds the default id, i.e. before the selection
      // has been saved.
      out.write("function cpf_submit(obj)\n");
      out.write("{\n");
      out.write("\tif(obj.selection_id.value=='");
      out.print(GenCtgSelSelectionTable.SELECTION_ID_DEFAULT_VALUE);
      out.write("')\n");
      out.write("\t{\n");
      out.write("\t\tshowError(\"");
      out.print(ctx.getMessage(ResourceList.CATEGORY_ERROR_NO_SELECTION_CREATED).toString());
      out.write("\");\n");
      out.write("\t\treturn false;\n");
      out.write("\t}\n");
      out.write("\telse\n");
      out.write("\t{\n");
      out.write("\t\treturn true;\n");
      out.write("\t}\n");
      out.write("}\n");
      out.write("</script>\n");
      // The preview form sends the selection id plus the back-link fields, so the preview page can
      // link back to this editor state.
      out.write("<form method=\"post\" action=\"");
      out.print(Tools.getURL(ctx,ResourceList.PAGE_OBJ_CAT_PREVIEW_SELECT));
      out.write("\" name=cat_preview_form onsubmit=\"return cpf_submit(this)\">\n");
      out.write("    <input type=hidden name=selection_id value='");
      out.print(selectionId);
      out.write("'>\n");
      out.write("    ");
      out.print(backLink3.getIntoForm());
      out.write("\n");
      out.write("</form>\n\n\n");
	   // Button bar: back link, commit (submits the main form), unselect all (clear_selection),
	   // and preview current selection.
	   bl_newCat.addButton(ctx, bl);
	   bl_newCat.addButton(UtilBean.getSubmitButton(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_COMMIT_BUTTON), "browse_select_form", true, null)
			);
	   bl_newCat.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_UNSELECT_ALL_BUTTON), "onclick='submit_reset_entries(); return false;'", true, null)
		);
	   bl_newCat.addButton(UtilBean.getSubmitButton(ctx, ctx.getMap(ResourceList.CATALOG_MAP_PREVIEW_CURRENT_SELECTION), "cat_preview_form", true));

      out.write("\n\n\n");

		} // if sequence is 5
	} // if items can be viewed

      // Printed after the privilege and sequence branches; the bar is empty when items were denied
      // or the editor was not drawn.
      out.println(ctx.getGUIContext().getLook().getScroller(subMenu, bl_newCat));
      out.println(bl_newCat.toString());
      out.write("\n\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n\n<!-- start footer -->\n\n");

	} // if valid

	ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));

      out.write("\n\n");
      out.write("<script>\n");
      // Client time is measured from initialTime, which was set at the top of the page.
      out.write("if (null != initialTime)\n");
      out.write("{\n");
      out.write("  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n");
      out.write("}\n");
	
	// Server time is written into the page script and recorded per page. Any failure here is only
	// printed to the error stream, so the footer still renders.
	try {
		at.stop();
		
		
		out.println("sPerformance += \"[Server (ms): " + at.getDiff() + "]\";");
		AustinPerformance.update(subMenu, at.getDiff());
	}
	catch(Throwable t) {t.printStackTrace();}

	
      out.write("\n// alert(sPerformance);\n");
      out.write("</script>\n\n");
      // Closing row of the page look, written after the performance script.
      out.println(ctx.getGUIContext().getLook().displayBottomRow(subMenu));
      out.write("       \n\n");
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

	} catch (Throwable t) {
		String temp = 	"<script language=\"JavaScript\">\n" +
			"top.document.location.href = \"" +  Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
			"</script>\n";	
        
        try {
		if (!(t instanceof AustinException)) Logger.getLogger("jsp.footer").error("Not an AustinException", t);
		if ("true".equals(Configuration.getValue("exception_visible", "")) && ctx.isAustin())
		{
			CharArrayWriter tmpInOut = new CharArrayWriter(1000);
			PrintWriter tmpOut = new PrintWriter(tmpInOut);
			t.printStackTrace(tmpOut);
			temp = UtilBean.showError(ctx, tmpInOut.toString());
			tmpOut.close();
		}
        } 
        catch (Throwable t1) 
        {
        }
        finally{
		out.println(temp);
		}
	}  finally {
	    // The page transaction is cleaned up first, so the performance dump runs in a fresh
	    // transaction of its own. A failed dump is rolled back and logged. cleanUp runs again in
	    // every case, then the thread registration is undone.
	    try {
	        ctx.getDBContext().cleanUp();
	        ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
	        ctx.getDBContext().useTransaction();
	        ctx.getPerfLog().dump();
	        ctx.getDBContext().commit();
        } catch (Throwable tr) {
            ctx.getDBContext().rollback();
            tr.printStackTrace();
            Logger.getLogger("jsp.footer").error("Performance: rollback", tr);
        } finally {
	        ctx.getDBContext().cleanUp();
	    }
	    FuzaoThread.unregisterThread();
    }

    // Forward queued during the page. Parameters become a query string: the first gets "?" and the
    // rest "&", e.g. {a=1, b=2} gives "?a=1&b=2" in HashMap iteration order, with values not
    // URL-encoded.
    if ((null != ctx) && (null != ctx.getGUIContext()) && ctx.getGUIContext().isJSPForwardSet())
    {
      StringBuffer jspForwardParams = new StringBuffer("");
      // Append the forward parameters to the forward URL as a query string
      HashMap paramsMap = ctx.getGUIContext().getJSPForwardParams();

      if ((null!=paramsMap)&&(paramsMap.size()>0))
      {
        String aKey;
        String aValue;
        Map.Entry aMapEntry;
        int i = 0;

        for (Iterator mItr = paramsMap.entrySet().iterator(); mItr.hasNext(); i++)
        {
          aMapEntry = (Map.Entry) mItr.next();
          aKey = (String) aMapEntry.getKey();
          aValue = (String) aMapEntry.getValue();
          if (i==0)
          {
            jspForwardParams.append("?"+aKey+"="+aValue+"");
          }
          else
          {
            jspForwardParams.append("&"+aKey+"="+aValue+"");
          }
        }
      }

      // The query's UTF-8 bytes are reread as ISO-8859-1 characters, so each non-ASCII character
      // turns into several one-byte characters, e.g. é becomes Ã©. The stored URL is then cleared
      // so the next request does not forward again.
      String defaultUrl = ctx.getGUIContext().getJSPForwardURL()+ new String(jspForwardParams.toString().getBytes("UTF-8"), "ISO8859-1");
      ctx.getGUIContext().setJSPForwardURL(null);
      out.clear();
	  pageContext.forward(defaultUrl);
    }
    else
    {
      out.write("\n");
      out.write("\n");
      out.write("\n");
    }

  } catch (Throwable t) {
      // Any buffered output is discarded before the page exception handler takes over.
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(t);
  } finally {
    // The page context is always released, including after the early return to the login page.
    if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
  }
}
}
