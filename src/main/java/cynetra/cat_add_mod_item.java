/*
 * Renders the HTML page that shows one catalog item or lookup-table entry and lets the user view,
 * add, clone, modify or delete it, and it also applies the changes those actions submit. Each
 * request runs through `_jspService`, which does the following in order: it loads or creates the
 * session `AustinContext` and sends users who are not logged in to the login page. It then checks
 * page privileges, logs user activity, and writes the page header with its session-timeout script.
 * Next it resolves the catalog, version, view, category tree and item from request parameters and
 * session state. The `doit` parameter selects the action. Submit actions run inside one database
 * transaction, and their result decides which mode the item view is drawn in. The edited item is
 * kept in the session between posts, permission flags computed from the catalog's object group
 * decide which buttons appear, and the footer records timing and may forward to a URL stored in
 * the GUI context.
 */
package cynetra;

import com.ibm.ccd.content.common.Category;
import com.ibm.ccd.content.common.Item;
import com.ibm.ccd.content.common.MutableLookupTable;
import com.ibm.ccd.content.interfaces.ICategoryTree;
import com.ibm.ccd.content.view.EntryNodeView;
import com.ibm.ccd.content.view.ItemAction;
import com.ibm.ccd.content.view.ItemNodeView;
import com.ibm.ccd.element.common.DbEntryToEntryMap;
import com.ibm.ccd.element.common.EntryPopulator;
import com.ibm.ccd.element.interfaces.IEntry;
import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.context.AustinContext;
import common.enum_.gen.CatalogViewEnum;
import common.enum_.gen.ContainerTypeEnum;
import common.enum_.gen.EntryTypeEnum;
import common.enum_.gen.LockObjectEnum;
import common.enum_.gen.MapTypeEnum;
import common.enum_.gen.SessionBeanEnum;
import common.error.AustinException;
import common.gendb.GenCtgItmItemTable;
import common.gendb.GenSecLogUseractivity;
import common.gendb.GenSecLogUseractivityTable;
import common.jspTools.TableBean;
import common.jspTools.UtilBean;
import common.locale.MessageBundle;
import common.locale.ResourceList;
import common.logger.Logger;
import common.menu.Tools;
import common.menu.TopMenu2;
import common.menu.interfaces.IColorScheme;
import common.security.ObjectActionInfo;
import common.security.interfaces.ISecurityAccessHandler;
import common.selectBeans.BackLink;
import common.util.ButtonList;
import common.util.Checks;
import common.util.Configuration;
import common.util.Const;
import common.util.FuzaoThread;
import common.util.MultiTypeList;
import common.util.SessionBeanBasket;
import common.util.StringUtils;
import common.web.webactions.gen.EditCategoryInDataEntryScreenWA;
import common.web.webactions.gen.EditSpecWA;
import common.web.webactions.gen.ModifyItemWA;
import common.web.webactions.gen.ModifyItemsInDataEntryScreenWA;
import common.web.webactions.gen.ViewItemWA;
import common.web.webobjects.Form;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Stack;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

public class cat_add_mod_item extends HttpJspBase {

  /**
   * Page object id for this screen, passed to every lookup of the page URL, title, id, menu,
   * privilege, activity log entry and performance span. No shown code reassigns it.
   */
  static int subMenu = ResourceList.PAGE_OBJ_CAT_ADD_MOD_ITEM;

  Logger logger = Logger.getLogger("jsp.cat_add_mod_item");



  /**
   * Recovers a category id from the `sBackLink` request parameter, which carries hidden-field HTML
   * written by an earlier page. It finds the marker text, takes the characters from the end of the
   * marker up to the next ">", and validates them with `Checks.checkCategoryId`. For example, a
   * backlink containing `<input type=hidden name=selected_category value=42>` yields
   * `checkCategoryId("42")`. If the parameter or the marker is missing, the default category id is
   * returned, and the caller treats that as "no category selected".
   */
  public int getCategoryIdFromBackLink(HttpServletRequest request)
  {
      int iRetValue = Checks.CATEGORY_ID_DEFAULT_VALUE;
      
      String sBackLink = request.getParameter("sBackLink");
      
      if (null != sBackLink)
      {
        // The match is literal, so the backlink must have exactly this attribute order, spacing
        // and unquoted value; any other form leaves the default id in place.
        String sConst = "<input type=hidden name=selected_category value=";
        int iPos = sBackLink.indexOf(sConst);
        if (-1 != iPos)
        {
            // The value ends at the first ">" after the marker, so the id is everything between
            // the "value=" text and that bracket.
            int iSemiColonPos = sBackLink.indexOf(">", iPos);
            
            String sValue = sBackLink.substring(iPos + sConst.length(), iSemiColonPos);
            
            iRetValue = Checks.checkCategoryId(sValue);
        }
      }
      
      return iRetValue;
      
  }



  /**
   * Static flag that makes `_jspx_init` run once per class. It is tested once without a lock and
   * once more inside the synchronized block.
   */
  static private boolean _jspx_inited = false;

  /**
   * Empty one-time initialisation hook, called from `_jspService` before the first request is
   * served.
   */
  public final void _jspx_init() throws org.apache.jasper.runtime.JspException {
  }


  /**
   * Serves every request to this page. The outer try releases tag handlers and the page context in
   * its finally block, whatever happened. Inside it, the body of a logged-in user's page runs in a
   * second try. Any throwable from that body is turned into a script that sends the browser to the
   * static error page, so the error is not passed on to the container.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {

    JspFactory _jspxFactory = null;
    javax.servlet.jsp.PageContext pageContext = null;
    HttpSession session = null;
    javax.servlet.ServletContext application = null;
    javax.servlet.ServletConfig config = null;
    JspWriter out = null;
    Object page = this;
    JspWriter _jspx_out = null;

    // Tag handlers pushed onto this stack are released last-pushed-first in the outer finally
    // block.
    Stack recycleTags = new Stack();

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
      // This charset applies only until the page's own `setContentType` call further down replaces
      // it with `Const.CHARSET_VALUE`, before any page body is written.
      response.setContentType("text/html;charset=ISO-8859-1");
      // Creates the page context with session support, an 8192-character buffer and auto-flush.
      // The `out.clear()` calls made before each forward only work while nothing has been flushed
      // yet, which means while less than one buffer of output has been written.
      pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("<!--\n-- Example Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Example Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure\n-- restricted by GSA ADP Schedule Contract with Example Corp.\n-->\n\n");
      out.write("\n");
      out.write("\n");

  // page level declarations

  int         categoryTree_id;
  ICategoryTree categoryTree;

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
  out.write("\n");
  out.write("\n");
  out.write("\n");
  out.write("\n");
  out.write("\n");
  out.write("\n");
  out.write("\n");
  out.write("\n");

 
  // All three no-cache headers tell the browser to ask for the page again, rather than redisplay a
  // stored copy of an item form that a later submit may have changed.
  response.setHeader("Pragma","no-cache");
  response.setHeader("Expires","-1");
  response.setHeader("Cache-Control", "no-cache");


  out.write("\n\n");
  out.write("\n\n");
 response.setContentType("text/html; charset=" + Const.CHARSET_VALUE); 
      out.write("\n");
      AustinContext ctx = null;
      // Locking on the session stops two requests from the same session from each creating their
      // own context. The first request creates the `AustinContext` through `Beans.instantiate` and
      // stores it in session scope under "ctx"; later requests reuse it.
      synchronized (session) {
        ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
        if (ctx == null){
          try {
            ctx = (AustinContext) java.beans.Beans.instantiate(getClass().getClassLoader(), "common.context.AustinContext");
          } catch (ClassNotFoundException exc) {
            throw new InstantiationException(exc.getMessage());
          } catch (Exception exc) {
            throw new ServletException(" Cannot create bean of class " + "common.context.AustinContext", exc);
          }
          pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
        }
      }
      out.write('\n');
  // Every parameter read in the page body goes through this wrapper instead of the raw request.
  FuzaoRequest fuzaoRequest = new FuzaoRequest(request);

/////////////////////////////////////////////////////////////////
// check to see if a user is not logged in yet, but supplying login info
/////////////////////////////////////////////////////////////////
  String trigoLogin;
  // A non-empty `trigo_login` value means the request itself carries login data. The context is
  // initialised from that data first, so the validity check that follows can already pass on this
  // request.
  trigoLogin = fuzaoRequest.getParameter("trigo_login");
  trigoLogin = StringUtils.checkString(trigoLogin, null);
  if (null != trigoLogin)
  {
      // yes, there is
      ctx.initializeContextFromRequest(fuzaoRequest);
  }

/////////////////////////////////////////////////////////////////
// check to see if user is valid (i.e. is logged in yet )
/////////////////////////////////////////////////////////////////
  if ( !ctx.getSecurityContext().isValid() )
  {
     ////////////////////////////////////////////////
     // find the requested URL to later forward to
     ////////////////////////////////////////////////
     String forwardURL = (subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER || null != trigoLogin) 
                       ? fuzaoRequest.getRequestURI() +"?"+ fuzaoRequest.getQueryString() 
                       : null;
     // The return URL is recorded only for the secure-invoker page, or when login data came with
     // the request. In every other case null is stored, which clears any earlier value.
     ctx.getGUIContext().setJSPForwardURL(forwardURL);
   
     ////////////////////////////////////////////////
     // forwarding to autorization page
     ////////////////////////////////////////////////
     
      out.write('\n');
  // Throws away everything buffered so far, such as the header comments, so that the login page is
  // the only output. The return ends the page.
  out.clear();
  pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
 
  return;
  }
  else  // user is valid
  { try {

  // Ties this page URL to the current thread. The footer's finally block calls
  // `FuzaoThread.unregisterThread()`, so every request that gets this far is unregistered again.
  FuzaoThread.registerJSP(ctx.getPageURL(subMenu));

  // The performance log is reset on every request. The "Page::" span opened here contains the
  // Header and Body spans opened later, and the footer closes it and dumps the log.
  ctx.getPerfLog().reset();
  ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu) );

  // Access is denied when the user lacks the "<pageId>__view" action, unless the page is one of
  // the listed exempt pages. It is also denied when the page is flagged Austin-only and
  // `ctx.isAustin()` is false.
  boolean isValidPageAccess = true;
                               
  if ( subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE &&
       subMenu != ResourceList.PAGE_OBJ_SIGN_OUT &&
       ctx.getSecurityContext().hasAccess( ObjectActionInfo.getObjectActionId(
         ctx.getPageId(subMenu) + "__view")) == false  &&
       subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY && 
       subMenu != ResourceList.PAGE_OBJ_RENDERER && 
       subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP && 
       subMenu != ResourceList.PAGE_OBJ_SIGN_OUT )
       {
          isValidPageAccess = false;
       }
  
  if ( ctx.getPageAustinOnlyFlag(subMenu) == true &&
        ctx.isAustin() == false )
  {
          isValidPageAccess = false;
  }
  // A denied page is not stopped here: the context is only marked invalid, and the body prints a
  // warning instead of the item. Pages whose id starts with "HELP_" are never marked invalid.
  if (!isValidPageAccess &&
      ctx.getPageId(subMenu).indexOf("HELP_")!=0)
   {  ctx.setValid(false); }
   

  ctx.getGUIContext().setCurrentSubMenu(subMenu);

  // Read once here and used by the activity log for users for whom `ctx.isAustin()` is true.
  int currentCompanyId = ctx.getCompanyId();
  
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
  out.write("\n\n<!-- i18n_begin by mbrown, 2004-07-19 -->\n");
  out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\t\n<!-- i18n_end by mbrown, 2004-07-19 -->\n\n");
  out.write("\n");
  out.write("\n");
	// When `GB18030_enabled` is "on", this style attribute is inserted into the popup cell of the
	// `show()` script below. Otherwise an empty string is inserted and the cell keeps its default
	// font.
	String strCssFontFamily = "";
	if(Configuration.getValue("GB18030_enabled", "off").equals("on"))
	{
		strCssFontFamily = "style=\"font-family:\u5b8b\u4f53-18030\"";
	}
    out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
    out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n    // i18n_begin by tkim, 2004-07-12\n    var oPopup = window.createPopup();\nfunction show(obj)\n{   \n    \n    var display='<table><tr><td nowrap ");
    out.print( strCssFontFamily );
    out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n//i18n_end\n</script>\n\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");
 // Server timing starts here, so work done before this point is not counted. The footer stops the
 // timer, prints the difference into the page script, and passes it to `AustinPerformance.update`.
 AustinTimer timer = new AustinTimer(); 

   // The locale parameter is split on "_" into language, country and variant, and missing parts
   // stay empty. For example, "fr_CA" gives `Locale("fr","CA","")`, and "de" gives
   // `Locale("de","","")`. Tokens after the third are ignored.
   if (null != fuzaoRequest.getParameter("locale"))
   {
      // Operating Locale
            final String sLocale = fuzaoRequest.getParameter("locale");
            String sTmpLang = "";
            String sTmpCountry = "";
            String sTmpVariant = "";
            StringTokenizer stk = new StringTokenizer(sLocale, "_");
            if (stk.hasMoreTokens())
            {
                sTmpLang = stk.nextToken();
                if (stk.hasMoreTokens())
                {
                    sTmpCountry = stk.nextToken();
                    if (stk.hasMoreTokens())
                    {
                        sTmpVariant = stk.nextToken();
                    }
                }
            }
            ctx.getLocaleContext().setLocale(new java.util.Locale(sTmpLang, sTmpCountry, sTmpVariant));        
   }



/////////////////////////////////////////////////////////////////
// save user activity, if requested
/////////////////////////////////////////////////////////////////
    if ( (1 & ctx.getSecurityContext().getLogFlag()) == 1 )
    {
          int userId = ctx.getSecurityContext().getUserId();
          // Users for whom `ctx.isAustin()` is true are logged against the company they are
          // currently working in. Everyone else is logged against the company in their security
          // context.
          int useActivityCompanyID = (ctx.isAustin())
                               ? currentCompanyId
                               : ctx.getSecurityContext().getCompanyId();

          GenSecLogUseractivity item = new GenSecLogUseractivity(userId,
                                                                 useActivityCompanyID,
                                                                 subMenu,
                                                                 new Date());
          GenSecLogUseractivityTable.insert(ctx, item);
      }

/////////////////////////////////////////////////////////////////
// set page in local context
/////////////////////////////////////////////////////////////////
      ctx.getLocalContext().setPage(subMenu);

      // Opens the Header span, which closes after the hidden pageId fields are written.
      ctx.getPerfLog().begin("Page::Header::"+ctx.getPageURL(subMenu)); 

  // The look has to be rebuilt before its stylesheet is written into the head below, otherwise
  // this request would still use the old look.
  if ( fuzaoRequest.getParameter("display_look") != null )
  {  ctx.getGUIContext().buildLook(fuzaoRequest.getParameter("display_look"));
  }

      out.write("\n\n<html ");
 // Locales from bidirectional regions get a right-to-left document direction.
 if ( common.util.LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale()) ) { 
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
    // The timeout comes from configuration in seconds, with a default of 1800, and the warning
    // lead time is one sixth of it. With the default, `warn_time` is 300. The client timers
    // therefore fire at (1800−300)×1000 = 1500000 ms, and the message shows 300/60 = 5 minutes.
    // Integer division rounds down, so a timeout of 100 gives a lead time of 16 and a message of 0
    // minutes.
    int max_inactive_interval = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);
    int warn_time = max_inactive_interval/6; // warn the user at this time before end of session
      // When the timer fires and the user confirms, a hidden form posts to /blank.jsp to keep the
      // server session alive, and the timer is then rearmed. If the last post was more recent than
      // the limit, the timer is rescheduled for only the time that is left.
      out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print( (max_inactive_interval-warn_time)*1000 );
      out.write(")\n        {\n            if (window.confirm(\"");
      out.print( ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[]{warn_time/60+""}) );
      out.write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print( (max_inactive_interval-warn_time)*1000 );
      out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print( (max_inactive_interval-warn_time)*1000 );
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print( (max_inactive_interval-warn_time)*1000 );
      out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");
      out.print( ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[]{warn_time/60 + ""}) );
      out.write("\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print( (max_inactive_interval-warn_time)*1000 );
      out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print( (max_inactive_interval-warn_time)*1000 );
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print( (max_inactive_interval-warn_time)*1000 );
      out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print( (max_inactive_interval-warn_time)*1000 );
      out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
      out.print( UtilBean.getToolbarPos(ctx) );
      out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");
  ///////////////////////
// navigable path control
///////////////////////    
StringBuffer displayNavPathProp = new StringBuffer();
// Builds the breadcrumb: it starts with the current page's name, then walks up the parent menus,
// putting each parent's link and separator image in front. The result therefore reads from the
// root down. For a page C under B under root A, the row becomes A, separator, B, separator, C. The
// root uses `getName()`, and the other menus use `getMainPageName`.
StringBuffer displayNavPath = new StringBuffer();

displayNavPathProp.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
TopMenu2 mainPageMenu = ctx.getMenu(subMenu);

// The color scheme of the page's own menu supplies the separator image for every level.
IColorScheme colorScheme = ctx.getGUIContext().getColorScheme(mainPageMenu.getColorSchemeName());
        
// add page name       
displayNavPath.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
displayNavPath.append("<b><font color='#111111'>");
displayNavPath.append(mainPageMenu.getMainPageName(ctx));
displayNavPath.append("</font></b></td>");

while (mainPageMenu.getParentMenu() != null)
{
    mainPageMenu = mainPageMenu.getParentMenu();
    
    String pageName = (null == mainPageMenu.getParentMenu()) ? mainPageMenu.getName(): mainPageMenu.getMainPageName(ctx);
  
    displayNavPath = new StringBuffer()
    .append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='")
    .append(ctx.getPageURL(mainPageMenu.getMainPageId()))
    .append("'><b><font color='#111111'>")
    .append(pageName).append("</font></b></a></td>")
    .append("<td valign='middle'>")
    .append(colorScheme.getSeparatorImgTag(ctx))
    .append("</td>")
    .append(displayNavPath);
}

// finish the table
displayNavPathProp.append(displayNavPath);
displayNavPathProp.append("</tr></table>");

      out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");
 // For pages with the add flag, the script walks three nested frames from the top window, checking
 // each for null. It then adds a link to this page to the left frame's last-visited module, if
 // that module exists.
 if (ctx.getPageAddFlag(subMenu)) {
    String page_link_extra = "<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(subMenu) + "\">" +
                             "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" + ctx.getPageTitle(subMenu) + "</td></a>";

      out.write("\n   page_bookmark_mylinks_submenu_id = '");
      out.print( ctx.getPageId(subMenu) );
      out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
      out.print( subMenu );
      out.write("', '");
      out.print( (String)StringUtils.escapeForJS(page_link_extra) );
      out.write("');\n           }\n        }\n    }\n");
 } 
      out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
      // The finished breadcrumb table replaces the contents of the parent window's
      // `path_of_active_page` element, when that element exists.
      out.print(  displayNavPathProp.toString() );
      out.write("\";\n    }\n}\n\n</script>\n\n");

  // These two hidden fields sit outside any form and expose the numeric and string page ids to
  // client scripts.
  out.println("<input type=hidden name=pageId value='" + subMenu + "'>");
  out.println("<input type=hidden name=pageStr value='" + ctx.getPageId(subMenu) + "'>");
  // Closes the Header span and opens the Body span, which is closed just before the footer script.
  ctx.getPerfLog().end("Page::Header::"+ctx.getPageURL(subMenu)); 
  ctx.getPerfLog().begin("Page::Body::"+ctx.getPageURL(subMenu));
    
  // When access was denied, only a warning is printed. The context is then set valid again, so
  // that the next page starts with an unmarked context.
  if (!ctx.isValid())
  {
  out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
  out.println("You do not have privilege to access this page.<br>");
  out.println(ctx.getGUIContext().getLook().endParagraph());
  ctx.setValid(true);
  }
  else
  {
      // Exposes the localized sync-failure and item-modified messages, escaped for JavaScript, to
      // client scripts through the global `SMARTRENDERER` object.
      out.write("\n\n<script>\nfunction smartrenderer()\n{\n  this.SYNC_FAIL_JS = \"");
      out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()) );
      out.write("\";\n  this.ITEM_MODIFIED_JS = \"");
      out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()) );
      out.write("\";\n  return this;\n}\n\nvar  SMARTRENDERER = smartrenderer();\n</script>\n");
      out.write("\n\n<script src=\"/js/includefiles/cynetra/cat_add_mod_item_jsp_include.jsp\"></script>\n\n\n");

      out.write("\n\n");
      out.write("\n\n");

  // collected error and result messages
  StringBuffer displayValues = new StringBuffer();
  // Success text, printed as a result box when it is not empty.
  StringBuffer displayValuesResult = new StringBuffer();

  com.ibm.ccd.content.interfaces.IItem item = null;
  com.ibm.ccd.content.interfaces.ICatalog catalog = null;
  
  // The name must match the main HTML form written below. The form's JavaScript validation code
  // and the focus script both refer to it by this name.
  Form form = new Form(ctx, "add_mod_item_form");
  // An invalid id makes the page create a new item instead of loading one.
  int item_id    = Checks.checkItemId(fuzaoRequest.getParameter("item_id"));
  String sLookupPrimaryKeyValue = StringUtils.checkString(fuzaoRequest.getParameter("primary_key"), "");
  
  ///////////////////////////////////////////////
  // find versionId and versionName
  ///////////////////////////////////////////////
  int checkingVersionId = Checks.checkVersionId(fuzaoRequest.getParameter("version_id"));
  String checkingVersionName = StringUtils.checkString(fuzaoRequest.getParameter("version_name"), "-1");

  
  ////////////////////////////////////////////////////////////////////////////
  // determine if there was a command to refresh the current item
  ////////////////////////////////////////////////////////////////////////////
  boolean refreshItem = StringUtils.checkBoolean(fuzaoRequest.getParameter("refresh_entry"), false);
  
  ////////////////////////////////////////////////////////////////////////////
  // get catalogId and categoryId from the browser request
  ////////////////////////////////////////////////////////////////////////////
  int catalog_id = Checks.checkCatalogId(fuzaoRequest.getParameter("catalog_id"));
  int selected_category = Checks.checkCategoryId(fuzaoRequest.getParameter("selected_category"));
  
  // The catalog last used in this session. It supplies defaults for the catalog id and version,
  // and it is reused as long as the request names the same catalog and version.
  catalog = SessionBeanBasket.getCtg(ctx).getBean();
  
  ////////////////////////////////////////////////////////////////////////////
  // if no category ID found then check in backlink that was passed.
  ////////////////////////////////////////////////////////////////////////////
  if (selected_category == Checks.CATEGORY_ID_DEFAULT_VALUE)
  {
    // When the request has no category, the one inside the backlink from the previous page is
    // used. If the backlink has none either, `bCategoryIdValid` stays false, which later disables
    // "Add Another" for catalogs.
    selected_category = getCategoryIdFromBackLink(fuzaoRequest);
  }

  ////////////////////////////////////////////////////////////////////////////
  // remember whether the categoryId is valid
  ////////////////////////////////////////////////////////////////////////////
  boolean bCategoryIdValid = Checks.isCategoryIdValid(selected_category);
  
  ////////////////////////////////////////////////////////////////////////////
  // if the catalog ID is not valid, take it from the session catalog
  ////////////////////////////////////////////////////////////////////////////
  if (Checks.isCatalogIdValid(catalog_id) == false)
  {
      // Without a valid catalog id in the request, the page works on the session catalog.
      catalog_id = catalog.getId();
  }
  
  ////////////////////////////////////////////////////////////////////////////
  // if the version Id is not valid, get it from catalog object
  ////////////////////////////////////////////////////////////////////////////
  if (Checks.isVersionIdValid(checkingVersionId) == false)
  {
      // A missing version is taken from the session catalog when that catalog has a valid id.
      // Otherwise the fixed value 999999999 is used.
      if(null!= catalog && Checks.isCatalogIdValid(catalog.getId()) == true)
          checkingVersionId = catalog.getVersionId();
      else
          checkingVersionId = 999999999;      
  }
  
   // get the correct Catalog Object for Versioning
  if (catalog_id != catalog.getId() ||
      checkingVersionId != catalog.getVersionId())
  {
     // The catalog is fetched again only when the requested id or version differs from the session
     // catalog. The session bean is not replaced here.
     catalog = ctx.getCatalogMgr().getCatalogByIdVersion(catalog_id, checkingVersionId);
  }
  
  ////////////////////////////////////////////////////////////////////////////
  // find out what catalogview id we're using if any
  ////////////////////////////////////////////////////////////////////////////
  int ctgViewIdTmp = Checks.checkCtgViewId(fuzaoRequest.getParameter("ctg_view_id"));
  com.ibm.ccd.content.interfaces.ICtgView ctgView = null;


  // A valid `ctg_view_id` selects that item-edit view of the catalog; otherwise the catalog's
  // default item-edit view is used. The chosen view id is written into a hidden field of the main
  // form, so the next post asks for the same view.
  if (Checks.isCtgViewIdValid(ctgViewIdTmp))
  {
      ctgView = ctx.getCtgViewMgr().getById( catalog, ctgViewIdTmp, CatalogViewEnum.ITEM_EDIT_ENUM, true);
  }
  else
  {
      ctgView = (com.ibm.ccd.content.interfaces.ICtgView) ctx.getCtgViewMgr().getDefault( catalog, CatalogViewEnum.ITEM_EDIT_ENUM);
  }

  
  ////////////////////////////////////////////////////////////////////////////
  // if we don't have a CatalogID, then send the browser to the Management screen
  ////////////////////////////////////////////////////////////////////////////
  if (!Checks.isCatalogIdValid(catalog.getId()))
  {

      // Without a valid catalog, the browser is sent to the catalog console by a script.
      // Server-side processing of the rest of the page still continues for this request.
      out.write("\n     <script language=\"JavaScript\">\n     document.location.href=\"");
      out.print( Tools.getURL(ctx, ResourceList.PAGE_OBJ_CTG_CONSOLE) );
      out.write("\";\n     </script>\n    ");
  }
     
  boolean bIsLookup = catalog.isLkp();

  ////////////////////////////////////////////////////////////////////////////
  // Turn on an allowance for the 'Add Another...' button.  For Lookup tables
  // we can add another item.  For catalogs, we can only add another if we
  // know what category to add into.
  ////////////////////////////////////////////////////////////////////////////
  boolean addAnotherItem = (bIsLookup == true || bCategoryIdValid == true);


  ////////////////////////////////////////////////////////////////////////////
  // check for access to do this action
  ////////////////////////////////////////////////////////////////////////////
  ButtonList buttons = new ButtonList();

  // `view_item` is the default action. A non-empty `hp_hack_doit` replaces whatever `doit` said.
  String doit = StringUtils.checkString(fuzaoRequest.getParameter("doit"), "view_item");
  
  // an alternate doit parameter overrides doit
  String hpHack_doit = StringUtils.checkString(fuzaoRequest.getParameter("hp_hack_doit"), null);
  if(null != hpHack_doit)
  { doit = hpHack_doit; }

  categoryTree = (ICategoryTree) SessionBeanBasket.getCatTree(ctx).getBean();

  categoryTree_id = Checks.checkCategoryTreeId(fuzaoRequest.getParameter("ctr_id"));
  
  // A valid `ctr_id` selects that tree of the catalog, and an unknown tree falls back to the
  // primary tree. Without a valid id the primary tree is used. Either way, the chosen tree becomes
  // the session's category-tree bean for later requests.
  if ( Checks.isCategoryTreeIdValid(categoryTree_id) )
  {
      categoryTree = (com.ibm.ccd.content.interfaces.ICategoryTree) catalog.getCategoryTree(categoryTree_id);
       // check validity of requested tree; if invalid - use primary tree
      if (null == categoryTree)
      {
          categoryTree = (com.ibm.ccd.content.interfaces.ICategoryTree) catalog.getPrimaryCategoryTree();
      }
 
      // Set the new selected category tree into the catalog's session category bean
      SessionBeanBasket.getCatTree(ctx).setBean(categoryTree);
  }
  else
  {
      categoryTree = (com.ibm.ccd.content.interfaces.ICategoryTree) catalog.getPrimaryCategoryTree();
       // Set the new selected category tree into the catalog's session category bean
      SessionBeanBasket.getCatTree(ctx).setBean(categoryTree);
  }
  
  // The id is re-read from the tree actually used, so it differs from the requested `ctr_id`
  // whenever the fallback to the primary tree happened.
  categoryTree_id = categoryTree.getId();
  
  // Doit equals add_item or clone_item
  boolean doitIsAddOrClone = (doit.equals("add_item") || doit.equals("clone_item"));
  
  // doit's for submit
  boolean doitIsSubmitAction = (doit.equals("submit_item_changes") ||
                                doit.equals("submit_add_item") ||
                                doit.equals("submit_clone_item") ||
                                doit.equals("submit_del_item"));

  // doit's for changing tabs
  boolean is_other_action = !(doit.equals("add_item") ||
                              doit.equals("view_item") ||
                              doit.equals("modify_item") ||
                              doit.equals("clone_item") ||
                              doit.equals("submit_item_changes") ||
                              doit.equals("submit_add_item") ||
                              doit.equals("submit_clone_item") ||
                              doit.equals("submit_del_item"));


  ////////////////////////////////////////////////////////////////////////////
  // Get the item from wherever we've put it, and if it's not already in
  // the session variable, put it there.
  ////////////////////////////////////////////////////////////////////////////
  
  item = null;
  // The session entry holds the item being edited, including changes posted but not yet committed.
  // It is reused only when no refresh was asked for and it really is an `IItem`.
  Object objEntry = ctx.getSessionContext().getFromSession(SessionBeanEnum.ENTRY_ENUM.db);
  
  if (refreshItem == false &&
      objEntry != null &&
     objEntry instanceof com.ibm.ccd.content.interfaces.IItem)
  {
      item = (com.ibm.ccd.content.interfaces.IItem)objEntry;
  }

  // The item is loaded or created again for `add_item`, `clone_item` and `modify_item`, when
  // nothing is cached, or when the cached item has a different id. For example, a
  // `submit_item_changes` post with `item_id` 17 while item 17 is cached works on the cached
  // object; a post naming 18 loads item 18.
  if (doit.equals("add_item") ||
      doit.equals("clone_item") ||
      doit.equals("modify_item") ||
      item == null ||
      item.getId() != item_id)
  {
      // get the item we're operating on
      item = (com.ibm.ccd.content.interfaces.IItem)
    (( Checks.isItemIdValid(item_id)) ?
          catalog.getItemById(item_id) : catalog.newItem());
  
          // `getItemById` can return null for an id that no longer resolves. The page then falls
          // through to the branch that explains the item was deleted or does not exist.
          if (item != null)
          {
              // On a clone item, work on a copy of the item
              if ("clone_item".equals(doit))
              {
                  // For a clone, the rest of the request and the session work on the object
                  // returned by `cloneEntry(true)`, not on the loaded item.
                  item = (com.ibm.ccd.content.interfaces.IItem)item.cloneEntry(true);
              }
      
              if (item != null)
              {
                  // Only freshly loaded or created items get `initInheritOveride()`. A reused
                  // session item keeps the state it already has.
                  item.initInheritOveride();
              }
          }
  }
  
  
  /////////////////////////////////////////////////////////////////
  // Save the item we're working on into the session
  ////////////////////////////////////////////////////////////////
  if( item != null )
  {
      // Storing the item on every request lets the next post for the same item id pick up this
      // exact object, together with any values applied to it below.
      ctx.getSessionContext().saveIntoSession( SessionBeanEnum.ENTRY_ENUM.db, item );
  
  
  // Passed to `setAttributeValues` when attribute values are taken from the request.
  boolean popup       = false;
  // Filled by the submit with nodes that failed validation; the item view then marks those
  // attributes.
  ArrayList invalid_attrib_nodes = new ArrayList();


  int      userId        = ctx.getSecurityContext().getUserId();
  int      companyID     = ctx.getCompanyId();
  // Every catalog privilege check below is made against this object group.
  int      objectGroupId = catalog.getObjectGroupId();
  
  // Determine if the action can be performed (not if the item is master-locked)
  boolean bActionAllowed = catalog.isModifiable();
  
  // New items carry id -1 and need only a modifiable catalog. Existing items also need to be free
  // of a master lock.
  if (item.getId() != -1)
  {
      bActionAllowed = bActionAllowed && (false == ctx.getLockMgr().isMasterLocked(LockObjectEnum.ITEM_ENUM, item.getId()));
  }
  
  // These two submit actions are always allowed, so a master lock or a non-modifiable catalog
  // cannot block a commit that has already been posted.
  if (doit.equals("submit_item_changes") ||
      doit.equals("submit_add_item"))
  {
      // The action is definitely allowed if performing a submit.
      bActionAllowed = true;
  }
  
  boolean can_add_items=false;
  boolean can_reclassify_items=false;
  boolean can_delete_items=false;
  boolean can_modify_items=false;
  boolean can_view_items=false;
  boolean can_summarize_items=false;
      
  // For catalogs, each privilege is checked separately. Reclassify and summary also need
  // `bActionAllowed`. Modify, delete and add fall back to view-only when the action is not
  // allowed. For example, a user with the modify privilege on a master-locked item gets
  // `can_modify_items` false and `can_view_items` true. Viewing is also granted by the view
  // privilege, or when the item stays accessible after selection ACG filtering.
  if ( !catalog.isLkp())
  {
	  if(((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.Catalog__recategorize_items, objectGroupId) && bActionAllowed )
	      can_reclassify_items = true ;
	  
	  if(((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.Catalog__summary_items, objectGroupId ) && bActionAllowed)
	      can_summarize_items = true;
	  
	  if(((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.Catalog__modify_items, objectGroupId ))
	  {
	      if(bActionAllowed)
	          can_modify_items = true ;
	      else
	          can_view_items = true ;
	  }
	  if(((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.Catalog__delete_items, objectGroupId ))
	  {
	      if(bActionAllowed)
	          can_delete_items = true ;
	      else
	          can_view_items = true ;
	  }
	  if(((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.Catalog__add_items, objectGroupId)) 
	  {
	      if(bActionAllowed)
	          can_add_items = true ;
	      else
	          can_view_items = true;
	  }
	  if ( ((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.Catalog__view_items, objectGroupId)
		  || item.isAccessibleAfterFilteredWithSelectionACGs() )
	  {
	      can_view_items = true;
	  }
  }
  else  {
	// Lookup tables skip privilege checks. Viewing is always allowed, and modify, add and delete
	// follow `bActionAllowed` alone.
	if ( bActionAllowed )  {
	    can_modify_items = true;
	    can_add_items = true ;
	    can_delete_items = true;
	}
	can_view_items = true;
  }
  
  
  //viewing is not allowed
  if( can_view_items == false)
  {  

      // Without view rights, only this message is shown for the item; the page footer is still
      // written.
      out.println(UtilBean.showResult(ctx, ctx.getMessage(ResourceList.CATEGORY_INFO_NO_PRIVILEGES_TO_SEE_CATALOG).toString() ));
    
  }
  else
  {
      // view_item always shows the item read-only
      if (doit.equals("view_item"))
      {
          // `view_item` is always read-only, whatever privileges were granted. The add and delete
          // flags are left as they are, so their buttons can still appear.
          can_view_items = true;
          can_modify_items = false;
      }


      /////////////////////////////////////////////////////////////////
      // doit handed to the item view; adjusted after submit actions
      ////////////////////////////////////////////////////////////////
      
      String harmless_doit = doit;  // by itself doit can contain a few values
      // Stays -1 unless a submit returns a value. The submit also resets it to -1 whenever an
      // exception occurs.
      int resubmit_populate = -1;

      if( doitIsSubmitAction )
      {
          try
          {
              // The submit, and for lookup tables the timestamp update, share one transaction. It
              // is committed on success and rolled back on any exception. `cleanUp()` runs in
              // every case.
              ctx.getDBContext().useTransaction(true);
              
              resubmit_populate = ItemAction.submit_individual(fuzaoRequest,
                                                               ctx,
                                                               catalog,
                                                               categoryTree,
                                                               selected_category,
                                                               item,
                                                               doit,
                                                               displayValues,
                                                               displayValuesResult,
                                                               invalid_attrib_nodes);
      
              // a successful submit to a lookup table updates its timestamp
              if (bIsLookup == true &&
                (resubmit_populate == 2 ||
                 resubmit_populate == 0 ||
                 resubmit_populate == 1) )
              {
                  MutableLookupTable.updateLkpTimestamp(ctx, catalog.getId());
              }
      
              ctx.getDBContext().commit();
          }
          catch(Exception e)
          {
              resubmit_populate = -1;
              ctx.getDBContext().rollback();
                // The error label says "modifying" only for `submit_item_changes`. Add, clone and
                // delete failures are all reported as "adding".
                String job = (doit.equals("submit_item_changes") ?  ctx.getMessage(ResourceList.GENERAL_INFO_MODIFYING).toString() : ctx.getMessage(ResourceList.GENERAL_INFO_ADDING).toString());
                displayValues.append("Error "+job+" item. " + e.toString()+"\n");
                Logger.getLogger("jsp.cat_add_mod_item").error( "Error "+job+" item.", e);
          }
          finally
          {
              //release the database resources
              ctx.getDBContext().cleanUp();        
          }

                    
          // we had a submit_failed.. must stay in entry screen, doing what we tried
          if ( resubmit_populate == -1 )
          {
              // After a failed submit, `harmless_doit` goes back to `add_item` or `clone_item`, so
              // the form reopens in the same mode with the posted values. A failed
              // `submit_item_changes` or `submit_del_item` is turned into `modify_item` further
              // down.
              if( doit.equals("submit_add_item") == true )
                  harmless_doit = "add_item";
              if( doit.equals("submit_clone_item") == true )
                  harmless_doit = "clone_item";
          }

          // after a successful add, continue with the new item
          if (resubmit_populate == 0 )
          {
               // On result 0, `item_id` is read back from the item object, so later checks such as
               // `item_id == -1` see the item's current id instead of the request value.
               item_id = (item).getId();
          }          
      }

      // Messages are printed here, before the form. Text appended afterwards by
      // `setAttributeValues` does not reach these boxes.
      if( !"".equals(displayValuesResult.toString()) )
      {
          out.println(UtilBean.showResult(ctx, displayValuesResult.toString() ));
      }

      if( !"".equals(displayValues.toString()) )
      {
          out.println(UtilBean.showError(ctx, displayValues.toString() ));
      }
  
      // any other doit is handed to the view as "modify_item"
      if( !"view_item".equals(harmless_doit) && 
          !"add_item".equals(harmless_doit) && 
          !"clone_item".equals(harmless_doit)  )
      {
          // Only `view_item`, `add_item` and `clone_item` survive unchanged; every other value is
          // shown as `modify_item`. For example, a successful `submit_item_changes` and a
          // `submit_del_item` both become `modify_item`.
          harmless_doit = "modify_item";
      }
       
  
      // The title is the catalog name followed by an action text chosen below. In edit modes the
      // legend, with icons for required, validation-rule and unique attributes, is added after it.
      String itemDescriptor = "<font size=2>" + catalog.getName() + " : </font>";
      String requiredLegend =
          "<font size=1>&nbsp; [ " +
          ctx.getImageString( ResourceList.COMMON_IMAGE_REQUIRED, 
                              ctx.getMessage(ResourceList.GENERAL_INFO_REQUIRED).toString()   , 
                              16, 16, "absmiddle", 0) + 
                                 ctx.getMessage(ResourceList.CATEGORY_INFO_REQUIRED).toString() + 
          ctx.getImageString(ResourceList.ADMINISTRATION_IMAGE_NODE_ATTRIB_VALIDATION,"",16,16,"absmiddle",0) + 
                                 ctx.getMessage(ResourceList.CATEGORY_INFO_VALIDATION_VALUE_RULE).toString() + 
          ctx.getImageString(ResourceList.ADMINISTRATION_IMAGE_NODE_ATTRIB_UNIQUE,"",16,16,"absmiddle",0) + 
                                 ctx.getMessage(ResourceList.CATEGORY_INFO_UNIQUE).toString() + 
          "] &nbsp;</font>";

      // `openSelectCategoryWindow` opens the category selector for this catalog and item.
      // `postRes` receives the choice, sets either `remaptoorgs` or `recategorize` together with
      // the new `category_id_list`, and posts `submit_item_changes`.
      out.write("\n\n<script src=\"/js/tree.js\"></script>\n\n<script src=\"/js/includefiles/cynetra/entrynodewidget_js_include.jsp\"></script>\n\n<script src=\"/cynetra/entrynodewidget.js\"></script>\n\n<script language=\"JavaScript\">\n\n\nvar select_categories_window = null;\n\nfunction openSelectCategoryWindow(action)\n{\n    var g = document.category_tree_id_form;\n    var f = document.add_mod_item_form;\n    f.categorization_action.value = action;\n    var ctr_id = getSelectedValue(g.category_tree_id).value;\n    var dst_ids = f.category_id_list.value;\n    f.category_tree_id.value = ctr_id;\n    select_categories_window = openTrigoPopupWin(\n                                                 '");
      out.print( Tools.getURL(ctx, ResourceList.PAGE_OBJ_SELECT_MKT_CATEGORY) );
      out.write("?doit=init&ctgId=");
      out.print( catalog.getId() );
      out.write("&itemId=");
      out.print( item.getId() );
      out.write("&dst_ids='\n                                        +'&dst_ctr_id=' + ctr_id);\n}\n\nfunction closeWin()\n{\n    if (select_categories_window != null && !select_categories_window.closed)\n    {\n        select_categories_window.close();\n    }\n}\n\nfunction postRes(src_id, dst_ids)\n{\n    closeWin();\n    var f = document.add_mod_item_form;\n    if ( f.categorization_action.value == \"remaptoorgs\" )\n    {\n        f.remaptoorgs.value=\"YES\";\n    }\n    else\n    {\n        f.recategorize.value=\"YES\";\n        f.category_id_list.value=dst_ids;\n    }\n    f.doit.value='submit_item_changes';\n    if (f.onsubmit())\n        f.submit();\n}\n\n</script>\n\n<form method=post name=add_mod_item_form onsubmit='return check_add_mod_item_form();'\n    action=\"");
      out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_CAT_ADD_MOD_ITEM));
      // These hidden fields carry the tree, view, original `doit` and category into the next post
      // of the main form.
      out.write("\" >\n\n<input type=hidden name=categorization_action>\n<input type=hidden name=remaptoorgs_action>\n<input type=hidden name=ctr_id value='");
      out.print( categoryTree.getId() );
      out.write("'>\n<input type=hidden name=ctg_view_id value='");
      out.print( ctgView.getViewId() );
      out.write("'>\n<input type=hidden name=accumulated_doit value='");
      out.print( StringUtils.escapeForHTML(doit) );
      out.write("'>\n<input type=hidden name=selected_category value='");
      out.print(selected_category);
      out.write("'>\n\n");

    //////////////////////////////////////////
    // Buttons
    //////////////////////////////////////////
  java.util.ArrayList displayCategories = new java.util.ArrayList();
  // This is add mode: the request asked for `add_item`, or there is no item id. When a usable
  // category is selected, an entry map of ICM type to that category is listed for display, and the
  // category is added to the new item.
  if( doit.equals("add_item") || item_id == -1 )
  {
       try
       {
          // A valid category id of -3 is excluded from automatic assignment.
          if( Checks.isCategoryIdValid(selected_category) && selected_category != -3 )
        {
          //build a DbEntryToEntryMap for the selected category
          DbEntryToEntryMap localmap = new DbEntryToEntryMap(-1,
                                                       -1,
                                      -1,
                                      categoryTree.getId(),
                                      selected_category,
                                      categoryTree.getVersionId(),
                                      categoryTree.getVersionId(),
                                MapTypeEnum.ICM_ENUM.db );
          displayCategories.add(localmap);

          // Add it to the entry
          item.addToCategoryMapAndCCMCategories(categoryTree.getCategory(selected_category));
        }
      }
      catch (AustinException e)
      {
        // If the category cannot be added, the failure is only logged. The page continues, and the
        // new item has no category.
        logger.error("Could not add category " , e);
      }

      itemDescriptor = itemDescriptor + 
            ( (bIsLookup) ? ctx.getMessage(ResourceList.CATEGORY_INFO_ADD_ENTRY).toString() : ctx.getMessage(ResourceList.CATEGORY_INFO_ADD_ITEM).toString() ) +
              requiredLegend;
            
      // The add button calls `submit_add_item_form()`, which posts `submit_add_item`.
      if ( can_add_items )
      {
          buttons.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_ADD_BUTTON), "onClick='submit_add_item_form(); return false'", true, null));
      }
  }
  else if ( doit.equals("submit_del_item") )
  {
       // need to permit further entries, since we can't do those
       // by clicking back anymore:
       if( can_add_items  ) 
       {
           // After a delete the item form is gone, so the only way to continue is this button. It
           // submits `add_another_item_form` to start a new entry.
           buttons.addButton(UtilBean.getSubmitButton(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_ADD_BUTTON),
               (bIsLookup ? ctx.getMessage(ResourceList.SPEC_INFO_ADD_ANOTHER_LOOKUP_TABLE_ENTRY).toString() :
                            ctx.getMessage(ResourceList.SPEC_INFO_ADD_ANOTHER_ITEM_IN_CATEGORY).toString() ),
                            "add_another_item_form", true, null));
       }
  }
  else
  {
      // Captured before `doit` may be overwritten below, so clone mode is still known.
      boolean cloneItem = ("clone_item".equals(doit));

      if( bActionAllowed )
      {
          // When the action is allowed, `doit` becomes `view_item` while `harmless_doit` keeps the
          // real mode. The two then differ, and the node is given `harmless_doit`. For example, an
          // allowed `modify_item` gives a node in `modify_item` mode, and the later `doit` checks
          // see `view_item`.
          doit = "view_item";
      }

      
      // The item's entry maps give both the displayed categories and `category_id_list`. A "|"
      // goes before each id, so maps to categories 5 and 9 give "|5|9".
      displayCategories = ((Item) item).__getEEMs();
      
      String category_id_list = "";
      if( displayCategories != null )
      {
          for(int i=0; i < displayCategories.size(); i++)
          {
              DbEntryToEntryMap map = ((DbEntryToEntryMap)displayCategories.get(i));
              category_id_list += "|" + map.getDstEntryId();
          }
      }
    
    // read-only when the item may be viewed but not modified
    if( (can_view_items == true  ||
            can_view_items == true  ||
            can_view_items == true   ) && 
            can_modify_items == false )
       { 
        // Viewable but not modifiable: the title shows only the view text, without the legend, and
        // no edit buttons are added.
        itemDescriptor = itemDescriptor + ctx.getMessage(ResourceList.CATEGORY_INFO_VIEW_ITEM).toString();
       }
       else if( can_modify_items )
       {        
          ArrayList vec = catalog.getCategoryTreeList();
          int vecSize = vec.size();
          String[] str=new String[vecSize];
          String[] strKey=new String[vecSize];
          


          for(int counter = 0 ; counter < vecSize; counter++ )
              {
                ICategoryTree ctr = (com.ibm.ccd.content.interfaces.ICategoryTree)vec.get(counter);
                str[counter]= Integer.toString( ctr.getId() );
                strKey[counter] = ctr.getName();          
              }
              
         itemDescriptor =
             itemDescriptor + 
             ((bIsLookup) ?  ctx.getMessage(ResourceList.GENERAL_INFO_MODIFY_ENTRY).toString() :  ctx.getMessage(ResourceList.GENERAL_INFO_MODIFY_ITEM).toString() ) +
             requiredLegend;

           // In clone mode, the only button is the add button, which posts `submit_clone_item`. It
           // needs the add privilege.
           if (cloneItem)
           {
               if( can_add_items  )
               {
                  buttons.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_ADD_BUTTON), "onClick='submit_clone_item_form(); return false'", true, null));
               }
           }
           else
           {
               // Refresh posts `modify_item` with `refresh_entry` set to true, so the session copy
               // is dropped and the item is reloaded. Commit posts `submit_item_changes`.
               buttons.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.CATALOG_IMAGE_REFRESH), "onClick='submit_refresh_entry(); return false'", true, null));
               buttons.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_COMMIT_BUTTON), "onClick='submit_add_mod_item_form(); return false'", true, null));            
            
               // Clone is offered for every lookup table, and for catalogs only with the add
               // privilege. It posts `clone_item`, which reloads and copies the item without
               // saving anything.
               if ( (can_add_items && !bIsLookup) || bIsLookup == true) 
               {
                    // this 'clone' is not a submit
                  buttons.addButton(UtilBean.getSubmitButtonJS(ctx, (bIsLookup ? ctx.getMap(ResourceList.CATALOG_MAP_CLONE_LOOKUP_TABLE_ENTRY) : 
                                                                  ctx.getMap(ResourceList.CATALOG_MAP_CLONE_ITEM) ),
                                                               "onclick='clone_item(); return false;'", true));
               }
              // "Add Another..."
              if( addAnotherItem == true  &&
                  ( can_add_items ) ) 
              {
                  buttons.addButton(UtilBean.getSubmitButton(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_ADD_BUTTON),
                                    (bIsLookup ? ctx.getMessage(ResourceList.CATEGORY_INFO_ADD_ANOTHER_LOOKUP_TABLE_ENTRY).toString() :
                                                 ctx.getMessage(ResourceList.CATEGORY_INFO_ADD_ANOTHER_ITEM_CATEGORY).toString() ), 
                                                  "add_another_item_form", true, null));
              }


               // With the summary privilege, two buttons submit `user_defined_logs_form` and
               // `item_rollback_form`, both written further down.
               if( can_summarize_items )
               {
                  // "USER DEFINED FIELD LOGS BUTTON"
                  buttons.addButton(UtilBean.getSubmitButton(ctx, ctx.getMap(ResourceList.CATALOG_MAP_USER_DEFINED_LOGS), "user_defined_logs_form", true));
                  // "See Version Summary"
                  buttons.addButton(UtilBean.getSubmitButton(ctx, ctx.getMap(ResourceList.CATALOG_MAP_VERSION_SUMMARY), "item_rollback_form", true));               
               }               
           
               // Delete asks for confirmation in `submit_del_items_form()` and then posts
               // `submit_del_item`.
               if( can_delete_items  ) 
               {
                  // "DELETE ITEM BUTTON"
                  buttons.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_DELETE_BUTTON_LONG),
                                                               ctx.getMessage(ResourceList.CATEGORY_INFO_DELETE_ITEM).toString(),
                                                               "onClick='submit_del_items_form(); return false'", true,
                                                               ctx.getMessage(ResourceList.CATALOG_INFO_BUTTON_STRING_DELETE).toString()));
               }
            
           }
       }

       // These fields are written only in this branch. `refresh_entry`, `recategorize` and
       // `remaptoorgs` are set by client scripts before posting, and `category_id_list` starts
       // with the item's current categories.
       out.print(
           "\n" +
           "    <input type=hidden name=refresh_entry>\n" +
           "    <input type=hidden name=category_id_list value=\"" + category_id_list + "\">\n" +
           "    <input type=hidden name=category_tree_id value=\"\">\n" +
           "    <input type=hidden name=recategorize value=\"NO\">\n" +
           "    <input type=hidden name=remaptoorgs value=\"NO\">\n" +
           "    "
           );

  }
 
  // Any `doit` outside the eight known ones, such as a tab change, first copies the posted
  // attribute values onto the item. Because the item is the session object, those unsaved edits
  // carry over to the next request.
  if ( is_other_action )
  {
       // take the attribute values from the request
      EntryNodeView.setAttributeValues(item, fuzaoRequest, ctx, -1, displayValues, displayValuesResult, popup, ctgView);
  }

  // populate the item when adding or cloning
  if( doitIsAddOrClone )
  {
    // New and cloned items are filled by an `EntryPopulator` before the view is built.
    new EntryPopulator(ctx, false, false, false, false, true).populateEntry(item, null);
  }
  
  
  ////////////////////////////////////////////////////////////////////////////
  // Create the item node and give it the state
  ////////////////////////////////////////////////////////////////////////////
  EntryNodeView node = new ItemNodeView(ctx, fuzaoRequest, item, "", ctgView, form);

  // If `doit` was changed above, the node is switched to the mode in `harmless_doit`. If not,
  // `doit` takes the node's own mode, which can come from posted screen values, and that mode is
  // used by every later check.
  if (!harmless_doit.equals(doit))
  {
      node.setDoit(harmless_doit);
  }
  else
  {
      // use modified doit screen post values
      doit = node.getDoit();
  }
  
  // mark the attributes that failed validation
  if ( invalid_attrib_nodes != null && invalid_attrib_nodes.size() > 0 )
  {
      // Attributes rejected by the submit are passed to the node so the view can mark them.
      node.setInvalidAttribs(invalid_attrib_nodes);
  }
      
  // Computed from `doit` after it was reconciled with the node, so the category and UOM panels and
  // the category table follow the node's mode.
  boolean notAddOrClone = (!"add_item".equals(doit)) && (!"clone_item".equals(doit));

  // per item method step - add category tree
  if (notAddOrClone)
  {
  
  
  // In tab view, the category panel and the UOM panel are attached to the node as extra sections,
  // instead of being printed as tables after the form.
  if ( node.isTabView() )
  {
      String catstuff_state = StringUtils.checkString(fuzaoRequest.getParameter("catstuff_state"), "invisible");

      // The category panel is built only when the item has at least one category mapping.
      if ( displayCategories != null && displayCategories.size() > 0 )
      {
          // bullet 1: category info div
          StringBuffer catstuff_div = new StringBuffer(5000);
          catstuff_div.append("<table width='100%' border=0 cellspacing=0 cellpadding=1 ");
          catstuff_div.append("style='border-style:solid; border-width:1; border-color:444444'>");
          catstuff_div.append("<tr bgcolor='#334A65'>");
          catstuff_div.append("<td nowrap width='100%'>");
          
          catstuff_div.append("<font size='1' color='ffffff'><b>" +
            ctx.getMessage( ResourceList.SELECTBEANS_INFO_CATALOG_NAME).toString() + "&nbsp;</b></font>" +
            "<font size='2' color='ffffff'><b>" + catalog.getName() + "</b></font></td>");
          catstuff_div.append("<td align='right' width='15'><img id='minimize' src='/images/hpdemo/tab_view_catstuff_minimize.gif' ");
          catstuff_div.append("alt='" + ctx.getMessage(ResourceList.CATEGORY_INFO_HIDE_CATEGORY_INFORMATION).toString() + "' width=15 height=15 style='cursor:hand' onclick='catstuffToggle(this, \"catinfo_div\")'></td>");
     
          catstuff_div.append("</tr><tr bgcolor='#c1ccde'>");
          catstuff_div.append("<td nowrap colspan=2><font size='1' color='#1a2a3a'><b>" + 
                              ctx.getMessage(ResourceList.CATEGORY_INFO_CATEGORY_INFO).toString() + "</b></font></td>");
          catstuff_div.append("</tr><tr><td bgcolor='#646464' colspan=2></td></tr><tr><td colspan=2>");

          catstuff_div.append("<div id='catinfo_div' style='position:relative'>");
          
          // bullet 1.5: dynamic directory path display section 

          for( int i=0; i<displayCategories.size(); i++ )
          {
              DbEntryToEntryMap map = (DbEntryToEntryMap)displayCategories.get(i);

              // get full path names.
              ArrayList cps = new ArrayList();
              // For a localized tree, paths come from the tree's category itself. Otherwise
              // `Category.getFullPaths` looks them up by the mapping's version.
              if (null != categoryTree.getSpec() && 
                  categoryTree.getSpec().isLocalized())
              {
                  Locale locale = UtilBean.getEntryDisplayLocale(categoryTree.getContext());
                  if (null == locale)
                      locale  = categoryTree.getSpec().getDefaultLocale();
                  
                  // full path based on current locale setting
                  cps.addAll(categoryTree.getCategory(map.getDstEntryId()).getFullPaths("\uf8ff", true) );
              }
              else
              {
                  MultiTypeList categoryIds = new MultiTypeList(1);
                  
                  categoryIds.addInt(map.getDstEntryId());
                  
                  // full path based on primary locale setting
                  cps.addAll(Category.getFullPaths(ctx, map.getVersionId(), categoryIds, "\uf8ff", true ));
              }
              
              for (int iFP=0; iFP<cps.size(); iFP++)
              {
                  String cp = (String)cps.get(iFP);
                  
                  cp =  StringUtils.escapeForHTML(cp);
                  // replace delimiter with correct image
                  cp = StringUtils.replaceString(cp, "\uf8ff", ctx.getImage(ResourceList.CATALOG_IMAGE_CATEGORY_FULL_PATH_DELIMITER).toString(-1, -1, "absmiddle"));
                
                  String categoryId = new StringBuffer().append(map.getDstEntryId()).append("").toString();
    
                  // Row color alternates per mapping, not per path. All paths of mapping 0 are
                  // white, those of mapping 1 are grey, and so on.
                  catstuff_div.append("<table width='100%' cellspacing=0 border=0 cellpadding=0 bgcolor='"+((i%2==0)?"#ffffff":"#e4e4e4")+"'>");
                  catstuff_div.append("<tr>");
                  catstuff_div.append("<td width=\"100%\">"+cp+"</td>");
                  catstuff_div.append("<td>");
                  
                  // The edit button opens the category for the mapping's container and entry at
                  // the tree's version. The browse button passes the container id to
                  // `submit_browse_category_form`, which posts `edit_category_tree_form`.
                  EditCategoryInDataEntryScreenWA catwa = 
                      new EditCategoryInDataEntryScreenWA(ctx,
                                                          map.getDstContainerId(),
                                                          map.getDstEntryId(),
                                                          categoryTree.getVersionId(),
                                                          0);
                  catstuff_div.append(catwa.getSubmit(ctx.getImage(ResourceList.COMMON_IMAGE_EDIT_BUTTON_HP), false));
                  catstuff_div.append("</td><td>&nbsp;</td>");
                  
                  catstuff_div.append("<td>");
                  catstuff_div.append(UtilBean.getSubmitButtonJS(ctx,
                                       ctx.getImage(ResourceList.COMMON_IMAGE_BROWSE_TREE_BUTTON_HP),
                                       ctx.getMessage(ResourceList.CATEGORY_INFO_BROWSE_HIERARCHY_ATTRIBUTES).toString(),
                                       "onclick='submit_browse_category_form("+map.getDstContainerId()+"); return false'",
                                       false,
                                       null  ) );

                  catstuff_div.append("</td>");
                  
                  catstuff_div.append("</tr><tr bgcolor='#ffffff'><td></td></tr></table>");    
              }
          }

          catstuff_div.append("</div></td>");
          catstuff_div.append("</tr>");
          catstuff_div.append("</table>");
          
          if ( node.isTabView() )
              node.setEntryPaneTopExtra(catstuff_div);
      }
      
      // bullet 2: UOM info 
      StringBuffer uomstuff_div = new StringBuffer(5000);
      
      // The UOM panel's open or closed state arrives as `uomstuff_state`, with "invisible" as the
      // default. It is written back into a hidden field that `catstuffToggle` updates, so the
      // panel keeps its state across posts.
      String uomstuff_state = StringUtils.checkString(fuzaoRequest.getParameter("uomstuff_state"), "invisible");
      
      uomstuff_div.append("<table width='100%' border=0 cellspacing=0 cellpadding=1 ");
      uomstuff_div.append("style='border-style:solid; border-width:1; border-color:444444'>");
      uomstuff_div.append("<tr bgcolor='#334A65'>");
      uomstuff_div.append("<td nowrap width='100%'>");
      uomstuff_div.append("<font size='1' color='ffffff'><b>UOM Browser</b></font></td>");

      uomstuff_div.append("<td align='right' width='15'>");
      if(uomstuff_state.equals("visible"))
      {
        uomstuff_div.append("<img id='minimize' src='/images/hpdemo/tab_view_catstuff_minimize.gif' ");
        uomstuff_div.append("alt='Hide UOM Information' width=15 height=15 style='cursor:hand' ");
        uomstuff_div.append("onclick='catstuffToggle(this, \"uominfo_div\", \"uomstuff_state\")'></td>");        
      }
      else
      {
        uomstuff_div.append("<img id='maximize' src='/images/hpdemo/tab_view_catstuff_maximize.gif' ");
        uomstuff_div.append("alt='Show UOM Information' width=15 height=15 style='cursor:hand' ");
        uomstuff_div.append("onclick='catstuffToggle(this, \"uominfo_div\", \"uomstuff_state\")'></td>");        
      }
      uomstuff_div.append("<input type=hidden name='uomstuff_state' value=\""+StringUtils.escapeForHTML(uomstuff_state)+"\">");
      
      uomstuff_div.append("</tr>");
      uomstuff_div.append("<tr><td bgcolor='#646464' colspan=2></td></tr><tr><td colspan=2>");

      // Any state other than "visible" hides the div and shows the maximize icon.
      uomstuff_div.append("<div id='uominfo_div' style='position:relative"+
                          ( (uomstuff_state.equals("visible"))?"":"; display:none" )+
                          "'>");
      uomstuff_div.append("<IFRAME id='uomframe' frameborder=0 height='100' width='100%' scrolling='no' src='/uom.html' ");
      uomstuff_div.append("style='visibility: visible'></IFRAME>" );
      uomstuff_div.append("</div></td>");
      uomstuff_div.append("</tr>");
      uomstuff_div.append("</table>");
      
      if ( node.isTabView() )
          node.setEntryPaneUOMExtra(uomstuff_div);
  }

  }
  
  
  if ( node.isTabView() )
  {
      // In tab view, the preview control and the catalog-view switch control go into a bar at the
      // top of the entry pane. Outside tab view, the preview control is added to the button list
      // instead.
      StringBuffer jspPreviewBar = new StringBuffer(5000);
      
      jspPreviewBar.append
        ("<table width=100% cellspacing=0 cellpadding=0 border=0 "+
         "style='border-style:solid; border-width:1; border-color:#545454'><tr bgcolor='b1bbcc'>"+
         "<td align='left'>"+node.getPreviewEntryCtrl2()+ "</td>" +
         "<td width=1>&nbsp;&nbsp;</td><td width=1 align='right'>"+
         ((ItemNodeView)node).getSwitchCtgViewCtrl2()+"</td>"+
         "</tr></table>");
      
      if ( node.isTabView() )
          node.setEntryPaneViewInfoExtra(jspPreviewBar);
  }

  // The backlink from the request is copied into the main form and into the "Add Another" form, so
  // the user can return to where they came from.
  BackLink backlink = new BackLink(fuzaoRequest);
  
  // show the common view method step
  if( !"submit_del_item".equals(doit))
  {
      // The item view table is drawn unless the item was just deleted. In that case the back
      // button is placed first in the button list instead.
      out.println(((ItemNodeView)node).displayViewTable(itemDescriptor, can_modify_items, "clone_item".equals(doit), buttons, subMenu, fuzaoRequest, backlink));
  }
  else
  {
      // after a delete, offer a way back
      buttons.addFirstButton(backlink.displayBackButton(ctx));
  }
  
      // Puts focus on the first visible field of the main form.
      out.write("\n\n<script language=\"JavaScript\">\n    gotoFirstNonHiddenElement(document.");
      out.print(form.getName());
      out.write(");\n</script>\n\n");

  ///////////////////////////////////////////////////////////////
  // Display links as load time list or as split tab list
  ///////////////////////////////////////////////////////////////
      
  // per item method step - link info table
  if( !catalog.isLkp())
  {
      // Category and link tables apply only to catalogs, not lookup tables, and only outside tab
      // view. In tab view, categories were already shown in the panel above.
      ctx.getPerfLog().begin("item::category_display_link");
      
   // This table always resolves paths with `Category.getFullPaths`, even for trees with localized
   // specs.
   if ( notAddOrClone && !node.isTabView() )
   {
      String headerString = ctx.getMessage(ResourceList.SPEC_INFO_LIST_OF_CATEGORIES_ITEM_APPEARS_IN).toString();
      int columns = 3;
      
      TableBean table = new TableBean(fuzaoRequest,
                                      ctx,
                                      subMenu, 
                                      headerString, 
                                      columns, null, null, "");
      table.setMsgIfEmpty("No category mappings found.");

      if( displayCategories != null && displayCategories.size() > 0 )
      {
          for(int i=0; i < displayCategories.size(); i++)
          {
              DbEntryToEntryMap map = ((DbEntryToEntryMap)displayCategories.get(i));
              
              
              // get full path name.
              ArrayList   stringPaths = new ArrayList();
              MultiTypeList categoryIds = new MultiTypeList(1);
              
              categoryIds.addInt(map.getDstEntryId());
              
              stringPaths.addAll( Category.getFullPaths(ctx, map.getVersionId(), categoryIds, "\uf8ff", true ) );

              
              for (int iIncSP = 0; iIncSP < stringPaths.size(); iIncSP++)
              {
                  String cp =(String)stringPaths.get(iIncSP);
                  
                  cp =  StringUtils.escapeForHTML(cp);
                  // replace delimiter with correct image
                  cp = StringUtils.replaceString(cp, "\uf8ff", ctx.getImage(ResourceList.CATALOG_IMAGE_CATEGORY_FULL_PATH_DELIMITER).toString(-1, -1, "absmiddle"));
                
                  String categoryId = new StringBuffer().append(map.getDstEntryId()).append("").toString();
    
                  MessageBundle.Image img = ctx.getImage(ResourceList.COMMON_IMAGE_BROWSE_TREE_BUTTON);      

                  EditCategoryInDataEntryScreenWA catwa = 
                    new EditCategoryInDataEntryScreenWA(ctx,
                            map.getDstContainerId(),
                            map.getDstEntryId(),
                            categoryTree.getVersionId(),
                            0);                                
                      
                    table.addRow(new String[]{"<table border=0 cellpadding=0 cellspacing=0><tr><td width=\"100%\">"+cp+"</td>"+
                                              "<td align=\"right\">"+
                                              "<table border=0 cellpadding=0 cellspacing=0><tr><td>" +
                                              catwa.getSubmit(false) + "</td><td>"+
                                              UtilBean.getSubmitButtonJS(ctx,
                                                                         img,
                                                                         ctx.getMessage(ResourceList.CATEGORY_INFO_BROWSE_HIERARCHY_ATTRIBUTES).toString(),
                                                                         "onclick='submit_browse_category_form("+map.getDstContainerId()+"); return false'",
                                                              false,
                                                              null     )+"</td></tr></table>"+
                                              "</td></tr></table>"});
              }
          }
      }
      
      // After a delete the table is built but not printed.
      if( !"submit_del_item".equals(doit))
      {
        out.println("<p>");
        out.println(table.displayTable());
        out.println("<p>");
      }    
   }
   

             // Lists items that link to this one. `displayLinkTable` fills the table, and the
             // table's empty message shows when there are none.
             if ( node instanceof com.ibm.ccd.content.view.ItemNodeView &&
                  !node.isTabView() &&
                  !"submit_del_item".equals(doit) )
             {
              String[] linkHeadings = {ctx.getMessage(ResourceList.CATALOG_INFO_CATALOG_NAME).toString(),
                                       ctx.getMessage(ResourceList.SPEC_INFO_ITEM_PRIMARY_KEY).toString()};
              // per item method step - link info table
              int columns = linkHeadings.length;
          
              TableBean table = new TableBean(fuzaoRequest,
                                              ctx,
                                              subMenu, 
                                              ctx.getMessage(ResourceList.SPEC_INFO_LIST_OF_ITEMS_LINK_TO_ITEM).toString(), 
                                              columns, linkHeadings, null, "");
              table.setMsgIfEmpty(ctx.getMessage(ResourceList.GENERAL_INFO_NO_LINKED_ITEMS_FOUND).toString());
          
              com.ibm.ccd.content.view.ItemNodeView nv = (com.ibm.ccd.content.view.ItemNodeView)node;
              nv.displayLinkTable(ctx, item, table, doit );
              
              out.println(table.displayTable());
              out.println("<p>");
             }
      
      ctx.getPerfLog().end("item::category_display_link"); 
  }
  
      // These fields close the main form and identify the item, catalog and version for the next
      // post.
      out.write("\n\n<input type=hidden name=item_id value=");
      out.print( item.getId() );
      out.write(">\n<input type=hidden name=catalog_id value=");
      out.print( item.getCatalogId() );
      out.write(">\n<input type=hidden name=version_id value=");
      out.print( checkingVersionId );
      out.write(">\n");
      out.print( backlink.getIntoForm() );
      // Starts a new entry in the current tree and category, and keeps the same backlink.
      out.write("\n</form>\n\n<form method=post name=add_another_item_form onsubmit='return true'\n      action=\"");
      out.print( Tools.getURL(ctx, ResourceList.PAGE_OBJ_CAT_ADD_MOD_ITEM) );
      out.write("\" >\n<input type=hidden name=doit value='add_item'>\n<input type=hidden name=ctr_id value='");
      out.print( categoryTree.getId() );
      out.write("'>\n<input type=hidden name=selected_category value=");
      out.print( selected_category );
      out.write(">\n");
      out.print( backlink.getIntoForm() );
      // Each client function sets `doit` to the action the server branches on. Except for delete,
      // it submits only when the form's `onsubmit` validation returns true.
      out.write("\n</form>\n\n<script language=\"JavaScript\">\n\n\nfunction synchronize_item()\n{\n    var f = document.synchronize_item_form;\n\n    f.submit();\n}\n\nfunction clone_item()\n{\n    var f = document.add_mod_item_form;\n    f.doit.value='clone_item';\n    if (f.onsubmit())\n    {\n        f.submit();\n    }\n}\n\nfunction submit_refresh_entry()\n{\n    var f = document.add_mod_item_form;\n    f.doit.value='modify_item';\n    f.refresh_entry.value = 'true';\n    if (f.onsubmit())\n        f.submit();\n}\n\nfunction submit_add_mod_item_form()\n{\n    var f = document.add_mod_item_form;\n    f.doit.value='submit_item_changes';\n    if (f.onsubmit())\n        f.submit();\n}\n\nfunction submit_add_item_form()\n{\n    var f = document.add_mod_item_form;\n    f.doit.value='submit_add_item';\n    if (f.onsubmit())\n        f.submit();\n}\n\nfunction submit_clone_item_form(category_name)\n{\n    var f = document.add_mod_item_form;\n\n    //if (confirm(\"Do you want the cloned item to retain all categorization information? (Otherwise, item will only be categorized in Category \" + category_name + \")\"))\n    //    f.doit.value='submit_clone_item';\n    //else\n    //    f.doit.value='submit_add_item';\n    f.doit.value='submit_clone_item';\n    if (f.onsubmit())\n        f.submit();\n}\n\nfunction submit_browse_category_form(ctr_id)\n{\n    var f = document.edit_category_tree_form;\n    f.ctr_id.value = ctr_id;\n    f.submit();\n}\n\n\nfunction submit_del_items_form() {\n    var f = document.add_mod_item_form;\n    f.doit.value = 'submit_del_item';\n    //i18n_begin changed by dnovak\n    //var msg = GENERAL_INFO_SURE_TO_DEL_ITEM_JS;\n    var msg = CAT_ADD_MOD_ITEM.SURE_TO_DEL_ITEM_JS;\t\n    //i18n_end\n\t\n    if (confirm(msg)) {\n        f.submit();\n    }\n}\n\n");
      out.print( form.getJSValidationCode() );      
      out.write("\n\n</script>\n\n");


      // This link reopens this page with the same item, catalog, tree, view, version, `doit` and
      // active tab. It is handed to the linked web actions as their way back.
      BackLink rootBack = new BackLink(fuzaoRequest);

      StringBuffer sbHiddenFields = new StringBuffer();

      sbHiddenFields.append("<input type=\"hidden\" name=\"active_tab\" value=\""+StringUtils.escapeForHTML(StringUtils.checkString(fuzaoRequest.getParameter("active_tab"), "0"))+"\">");
      sbHiddenFields.append("<input type=\"hidden\" name=\"doit\" value=\""+StringUtils.escapeForHTML(doit)+"\">");
      sbHiddenFields.append("<input type=\"hidden\" name=\"item_id\" value=\""+item.getId()+"\">");
      sbHiddenFields.append("<input type=\"hidden\" name=\"catalog_id\" value=\""+item.getCatalog().getId()+"\">");      
      sbHiddenFields.append("<input type=\"hidden\" name=\"ctr_id\" value=\""+categoryTree.getId()+"\">");      
      sbHiddenFields.append("<input type=\"hidden\" name=\"catalog_view_id\" value=\""+ctgView.getViewId()+"\">");
      sbHiddenFields.append("<input type=\"hidden\" name=\"version_id\" value=\""+checkingVersionId+"\">");
      
      // The back-link label shows the primary key only for a valid item id. A new item gives empty
      // brackets.
      BackLink item_back = rootBack.addNewLink(Tools.getURL(ctx, subMenu), " Modify Item ["+((Checks.isItemIdValid(item.getId())) ? ((IEntry)item).getPrimaryKey() : "")+
                                                                           "] in Catalog ["+catalog.getName()+"]", sbHiddenFields.toString());


      out.write('\n');
      // Each web action writes its own form and script, carrying `item_back` so the target page
      // can return here.
      out.print( EditSpecWA.getFormAndJS(ctx, item_back) );
      out.write('\n');
      out.print( ModifyItemWA.getFormAndJS(ctx, item_back) );
      out.write('\n');
      out.print( ViewItemWA.getFormAndJS(ctx, item_back) );
      out.write('\n');
      out.print( EditCategoryInDataEntryScreenWA.getFormAndJS(ctx, item_back));
      out.write('\n');
      out.print( ModifyItemsInDataEntryScreenWA.getFormAndJS(ctx, item_back) );
      // These functions replace the scripts the web actions just wrote. A tab argument of -1 is
      // replaced with the current `active_tab`, so navigation keeps the open tab. A null argument
      // cancels the submit.
      out.write("\n\n\n\n\n\n<script language=\"JavaScript\">\n////////////////////////////////////////////////////////////////////////////\n// XXX hack to overwrite ModifyItemWA  submit javascript\n////////////////////////////////////////////////////////////////////////////\nfunction modifyitem_webaction(f, arg0, arg1, arg2, arg3, arg4)\n{\n    if (arg4 != null && arg4 == -1)\n    {\n        arg4 = '");
      out.print(StringUtils.escapeForJS(StringUtils.checkString(fuzaoRequest.getParameter("active_tab"), "0")));
      out.write("';\n    }\n    if(arg0 == null) return false;        f.catalog_id.value=arg0;\n    if(arg1 == null) return false;        f.item_id.value=arg1;\n    if(arg2 == null) return false;        f.version_id.value=arg2;\n    if(arg3 == null) return false;        f.ctr_id.value=arg3;\n    if(arg4 == null) return false;        f.active_tab.value=arg4;\n    f.submit();return false;\n}\n\n////////////////////////////////////////////////////////////////////////////\n// XXX hack to overwrite ViewItemWA  submit javascript\n////////////////////////////////////////////////////////////////////////////\nfunction viewitem_webaction(f, arg0, arg1, arg2, arg3)\n{\n    if (arg3 != null && arg3 == -1)\n    {\n        arg3 = '");
      out.print(StringUtils.escapeForJS(StringUtils.checkString(fuzaoRequest.getParameter("active_tab"), "0")));
      out.write("';\n    }\n    if(arg0 == null) return false;        f.catalog_id.value=arg0;\n    if(arg1 == null) return false;        f.item_id.value=arg1;\n    if(arg2 == null) return false;        f.version_id.value=arg2;\n    if(arg3 == null) return false;        f.active_tab.value=arg3;\n    f.submit();return false;\n}\n\n////////////////////////////////////////////////////////////////////////////\n// XXX hack to overwrite EditCategoryInDataEntryScreenWA  submit javascript\n////////////////////////////////////////////////////////////////////////////\nfunction editcategory_webaction(f, arg0, arg1, arg2, arg3)\n{\n    if (arg3 != null && arg3 == -1)\n    {\n        arg3 = '");
      out.print(StringUtils.escapeForJS(StringUtils.checkString(fuzaoRequest.getParameter("active_tab"), "0")));
      // `submit_browse_category_form` fills `ctr_id` here and posts to the category tree detail
      // page. The anchor jumps to the selected category.
      out.write("';\n    }\n    if(arg0 == null) return false;        f.ctr_id.value=arg0;\n    if(arg1 == null) return false;        f.category_id.value=arg1;\n    if(arg2 == null) return false;        f.version_id.value=arg2;\n    if(arg3 == null) return false;        f.active_tab.value=arg3;\n    f.submit();return false;\n}\n</script>\n\n\n\n<form method=\"post\" name=edit_category_tree_form action=\"");
      out.print( Tools.getURL(ctx, ResourceList.PAGE_OBJ_CATEGORY_TREE_DETAIL) );
      out.write("#selected_category\" onsubmit='return true;'>\n<input type=hidden name=doit value=\"edit\">\n<input type=hidden name=ctr_id>\n");
      out.print( item_back.getIntoForm() );
      out.write("\n</form>\n\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      // This form and the rollback form below are the targets of the two summary buttons.
      out.write("\n\n<form name='user_defined_logs_form' action=\"");
      out.print( Tools.getURL(ctx, ResourceList.PAGE_OBJ_USER_DEFINED_LOGS_FOR_ENTRY) );
      out.write("\" onsubmit='return true'>\n<input type=hidden name=doit value='edit'>\n<input type=hidden name=udl_container_id value='");
      out.print( item.getCatalogId() );
      out.write("'>\n<input type=hidden name=udl_container_type value='");
      out.print( ContainerTypeEnum.CATALOG_ENUM.db );
      out.write("'>\n<input type=hidden name=entry_type value='");
      out.print( EntryTypeEnum.ITEM_ENUM.db );
      out.write("'>\n<input type=hidden name=entry_id value='");
      out.print( item.getId() );
      out.write("'>\n");
      out.print( item_back.getIntoForm() );
      out.write("\n</form>\n\n<form name='item_rollback_form' action=\"");
      out.print( Tools.getURL(ctx, ResourceList.PAGE_OBJ_ITEM_ROLLBACK) );
      out.write("\" onsubmit='return true'>\n<input type=hidden name=doit value='NOOP'>\n<input type=hidden name=catalog_id value='");
      out.print( item.getCatalogId() );
      out.write("'>\n<input type=hidden name=item_id value='");
      out.print( item.getId() );
      out.write("'>\n");
      out.print( item_back.getIntoForm() );
      out.write("\n</form>\n\n\n");

  // The scroller is printed before the preview control is added, so it shows only the buttons
  // collected up to this point.
  out.println(ctx.getGUIContext().getLook().getScroller(subMenu, buttons));

  // per item method step - preview the item
  if( !"submit_del_item".equals(doit) )
  {
      if ( true == node.isTabView())
      {
      }
      else
      {
      // Outside tab view, the preview control is added to the button list printed just below.
      node.getPreviewEntryCtrl(buttons);
      }
  }
  
      out.write("\n\n");
      out.print( buttons );
      out.write("\n\n");
      out.print( TableBean.displayForm(ctx, fuzaoRequest, subMenu) );
      out.write("\n\n");



  /////////////////////////////////////////////////
 
  }
}//end check existing item
else
{
    // no item found: tell whether it was deleted or never existed
   if(GenCtgItmItemTable.getByIdCtgVersion( ctx,
                                            ctx.getCompanyId(),
                                            catalog.getId(),
                                            item_id,
                                            999999999,
                                            -1) != null)
   {
        // The item was not found. If a stored row still exists for this company, catalog and item
        // id, it is reported as deleted; otherwise it is reported as deleted or never existing.
        out.println(UtilBean.showError(ctx, ctx.getMessage(ResourceList.SPEC_INFO_ITEM_DELETED).toString()));
   }
   else
   {
       // it's no longer associated with the original catalog or the item id
       // does not even exist
       out.println(UtilBean.showError(ctx, ctx.getMessage(ResourceList.SPEC_INFO_ITEM_DEL_OR_DOES_NOT_EXIST).toString()));
   }
}


/////////////////////////////////////////////////////////////////
// display page footer menu
/////////////////////////////////////////////////////////////////

      out.write("\n\n\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n\n<!-- start footer -->\n\n");


}

// Closes the Body span. Every path through the page for a logged-in user reaches this line,
// whether or not the item was found.
ctx.getPerfLog().end("Page::Body::"+ctx.getPageURL(subMenu)); 

      // The client time is measured from the first `initialTime` script to this point. Server time
      // is appended from the timer, and any failure while stopping or reporting it is only
      // printed.
      out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");
  try {
    timer.stop();
    out.println("sPerformance += \"[Server (ms): " + timer.getDiff() +"]\";");
    AustinPerformance.update(subMenu, timer.getDiff());
  } catch (Throwable t) { t.printStackTrace(); } 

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
  } catch (Throwable err) { String strRet = "<script language=\"JavaScript\">\n" + "top.document.location.href = \"" + Tools.getURL(ctx,ResourceList.PAGE_OBJ_STATIC_ERROR)+"\"\n" + "</script>\n"; try { if (!(err instanceof AustinException)){ Logger.getLogger("jsp.footer").error("Not an AustinException" , err); } if ("true".equals(Configuration.getValue("exception_visible","")) && ctx.isAustin()) { final java.io.CharArrayWriter w = new java.io.CharArrayWriter(1000); final java.io.PrintWriter pw = new java.io.PrintWriter(w); err.printStackTrace(pw); strRet = UtilBean.showError(ctx, w.toString()); pw.close(); } } catch ( Throwable ee ) { } finally { out.println(strRet); } } finally { try { ctx.getDBContext().cleanUp();
  // For a logged-in user's page, any throwable becomes a script that redirects to the static error
  // page. The stack trace is shown instead only when `exception_visible` is "true" and
  // `ctx.isAustin()` holds. In this finally block, the "Page::" span is closed and the performance
  // log is dumped and committed in its own transaction, with a rollback on failure. The thread is
  // then always unregistered.
  ctx.getPerfLog().end("Page::"+ctx.getPageURL(subMenu)); 
  ctx.getDBContext().useTransaction();
  ctx.getPerfLog().dump();
  ctx.getDBContext().commit(); } catch(Throwable err) { ctx.getDBContext().rollback(); err.printStackTrace(); Logger.getLogger("jsp.footer").error("Performance: rollback", err); } finally { ctx.getDBContext().cleanUp();  }FuzaoThread.unregisterThread(); } 
      // A forward URL set in the GUI context during this request sends the response to that page
      // instead. The URL is cleared first, so the forward happens only once.
      if (null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet()) 
      { 
         StringBuffer strParams = new StringBuffer(""); 
         java.util.HashMap map = (java.util.HashMap)ctx.getGUIContext().getJSPForwardParams(); 
         if (null != map && map.size() > 0) 
         { 
            // Parameters are joined without encoding: the first gets "?" and the rest get "&". A
            // map of a=1 and b=2 gives "?a=1&b=2", or "?b=2&a=1", because `HashMap` order is not
            // fixed.
            int i = 0; 
            java.util.Iterator it = map.entrySet().iterator(); 
            while (it.hasNext()) 
            { 
               java.util.Map.Entry e = (java.util.Map.Entry)it.next(); 
               String key = (String)e.getKey(); 
               String value = (String)e.getValue(); 
               if (i == 0) 
               { 
                  strParams.append("?" + key + "=" + value + ""); 
               } 
               else 
               { 
                  strParams.append("&" + key + "=" + value + ""); 
               } 
               i++; 
            } 
         } 
         // The query string's UTF-8 bytes are read back as ISO8859-1 characters. "é" becomes its
         // two UTF-8 byte values as two separate characters, while ASCII text is unchanged.
         String strForwardTo = ctx.getGUIContext().getJSPForwardURL() + new String(strParams.toString().getBytes("UTF-8"), "ISO8859-1"); 
         ctx.getGUIContext().setJSPForwardURL(null); 
         out.clear(); 
         pageContext.forward(strForwardTo); 
         return;
      } 
    
      out.write("\n");
      out.write("\n");
      out.write("\n\n");
  }
    } catch (java.lang.Throwable t) {
      // Failures outside the inner handler, including failed forwards, clear any buffered output
      // and go to the container's page-exception handling.
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(t);
    } finally {
      // Runs for every request, including ones that forwarded early, so tag handlers and the page
      // context are always released.
      while (!recycleTags.isEmpty()) {
        javax.servlet.jsp.tagext.Tag t = (javax.servlet.jsp.tagext.Tag)recycleTags.pop();
        t.release();
      }
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
