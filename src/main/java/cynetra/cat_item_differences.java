/*
 * Renders an HTML page that compares one item across two versions of the catalog held in the
 * session, one attribute per row. _jspService sets up the JSP page context and reuses or creates
 * the session-scoped AustinContext. It sends users who are not logged in to the login page, then
 * checks view rights and writes the shared header: session-timeout scripts, the breadcrumb and the
 * bookmark link. Next it builds a three-column table of attribute values, with a last row of
 * category paths from getCategoriesTable, and writes a footer with client and server timings. A
 * finally block cleans up and commits the database context, and a forward URL left on the GUI
 * context is followed once the page has been written.
 */
package cynetra;

import com.ibm.ccd.content.interfaces.ICatalog;
import com.ibm.ccd.content.interfaces.ICategory;
import com.ibm.ccd.content.interfaces.IItem;
import com.ibm.ccd.element.common.EntryNode;
import com.ibm.ccd.element.interfaces.IEntry;
import com.ibm.ccd.element.interfaces.IUnique;
import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.austinBeans.CatalogBean;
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
import common.util.ArraySet;
import common.util.Configuration;
import common.util.Const;
import common.util.FuzaoThread;
import common.util.LocaleUtils;
import common.util.SessionBeanBasket;
import common.util.StringUtils;
import common.web.webactions.gen.ViewItemDiffsWA;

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
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;

import org.apache.jasper.runtime.JspException;
import org.apache.log4j.Category;

/**
 * Servlet for one page whose identity is the static subMenu page id; every security check,
 * perf-log key, menu lookup and hidden field below is keyed on that id.
 */
public class cat_item_differences extends HttpJspBase {

    // constants
    static int subMenu = ResourceList.PAGE_OBJ_CAT_ITEM_DIFFERENCES; // page id

    // Pass in ArrayList of ICategories and returns the HTML of a TableBean with nice
    // little joined Strings
    private String getCategoriesTable(AustinContext ctx, HttpServletRequest request, ArrayList categories) throws AustinException {
         // Builds a standalone TableBean for one column of the categories row, with no title and
         // no header array; each category path becomes one row of it.
         TableBean tb = new TableBean(request, ctx, subMenu, "", 3, null, null, "");           
         tb.setType(1);
         // A null or empty category list gives a single text row instead of paths, so the cell is
         // never blank.
         if (null != categories && categories.size() > 0) {
            for (int i = 0; i < categories.size(); i++) {
                ICategory category = (ICategory)categories.get(i);
                // Each category can have several full paths; each path comes back as one string
                // whose levels are joined by the private-use character U+F8FF.
                ArrayList fullPaths = category.getFullPaths("\uf8ff", true); // The whole string is split on this token then re-joined
                for (int j = 0; j < fullPaths.size(); j++) {
                    String str = (String)fullPaths.get(j);
                    // The path is HTML-escaped before the delimiter is swapped for the delimiter
                    // image tag, so that tag's markup is not escaped; a path like Top U+F8FF Shoes
                    // becomes Top, the image, then Shoes.
                    str = StringUtils.replaceString(StringUtils.escapeForHTML(str), "\uf8ff", ctx.getImage(ResourceList.CATALOG_IMAGE_CATEGORY_FULL_PATH_DELIMITER).toString(-1,-1,"absmiddle"));
                    // One row per path, each wrapped in its own small table, so a category with
                    // two paths adds two rows.
                    tb.addRow(new String[] {"<table cellspacing=1><tr><td>" + str + "</td></tr></table>"});
                }
            }
         } else {
             tb.addRow(new String[] {"No category mappings found."});
         }
         // Returns the rendered HTML; the caller puts it straight into a cell of the outer diff
         // table.
         return (tb.displayTable());
      }

    /**
     * Runs once per servlet instance, through the guarded block at the start of _jspService; it
     * has no body here.
     */
    public final void _jspx_init() throws JspException {
    }
    
  /**
   * Static flag read by the double-checked block in _jspService so that _jspx_init runs only once.
   */
  private static boolean _jspx_inited = false;
    
    public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {
  
        /* ----------------------------------------------------- */
        /*  declaration section */
        /* ----------------------------------------------------- */
        JspFactory _jspxFactory = null;
        PageContext pageContext = null;
        HttpSession session = null;
        JspWriter out = null;
        // Emptied in the outermost finally, where each entry is released as a JSP tag.
        Stack _jspx_resourceStack = new Stack();
        PageContext _jspx_page_context = null;

        /* ----------------------------------------------------- */
        /* initialization */
        /* ----------------------------------------------------- */
        try {
          // Checked again inside the synchronized block so that two threads arriving together do
          // not both run _jspx_init.
          if ( ! _jspx_inited) {
              synchronized (this) {
                  if ( ! _jspx_inited) {
                      _jspx_init();
                      _jspx_inited = true;
                  }
              }
          }
          _jspxFactory = JspFactory.getDefaultFactory();
          // This content type is replaced further down by one that uses the configured charset.
          response.setContentType("text/html;charset=ISO-8859-1");
          // Requests a session, an 8192-character buffer and autoflush; the later out.clear()
          // calls before forwarding can only discard output that is still in this buffer.
          pageContext = _jspxFactory.getPageContext(this, request, response,
                  "", true, 8192, true);
          _jspx_page_context = pageContext;
          pageContext.getServletContext();
          pageContext.getServletConfig();
          session = pageContext.getSession();
          out = pageContext.getOut();
          out.write("<!-- \n-- IBM Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright IBM Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with IBM Corp.\n--> \n\n");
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
          // These headers tell browsers and proxies not to cache the page, so the comparison is
          // rebuilt on every visit.
          response.setHeader("Pragma", "no-cache");
          response.setHeader("Expires", "-1");
          response.setHeader("Cache-Control","no-cache");
          out.write("\n\n");
          out.write("\n\n");
      
  // Overrides the earlier ISO-8859-1 content type with the charset in Const.CHARSET_VALUE.
  response.setContentType("text/html; charset="+Const.CHARSET_VALUE);
        out.write("\n");
        
      //  jsp:useBean
   /* <jsp:useBean id="ctx" class="common.context.AustinContext" scope="session"/>  */
        AustinContext ctx = null;
  // Locks the session so that two concurrent requests in one session cannot each create and store
  // a separate context bean.
  synchronized (session) {
    ctx = (AustinContext) _jspx_page_context.getAttribute("ctx", PageContext.SESSION_SCOPE);
    if (ctx == null){
            try {
                // Created through java.beans.Beans, which can return a serialized instance or a
                // new one; failures are turned into servlet-level exceptions.
                ctx = (AustinContext) Beans.instantiate(getClass().getClassLoader(), "common.context.AustinContext");
            } catch (ClassNotFoundException exc) {
                throw new InstantiationException(exc.getMessage());
            } catch (Exception exc) {
                throw new ServletException(" Cannot create bean of class common.context.AustinContext", exc);
            }
            // Storing the bean in session scope lets every later page in the session share the
            // same context, including its valid flag and forward URL.
            _jspx_page_context.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
    }
  }
        
        out.write("\n");
    
  FuzaoRequest fuzaoRequest = new FuzaoRequest(request);
  // Any value for trigo_login that passes StringUtils.checkString turns on login mode for this
  // request.
  String tmp = StringUtils.checkString(fuzaoRequest.getParameter("trigo_login"), null);
  boolean bTrigoLogin = (null != tmp) ? true : false;
  if (bTrigoLogin == true) {
      // In login mode the context takes its login data from the request before the validity check
      // below.
      ctx.initializeContextFromRequest(fuzaoRequest);
  }

  // Forward to login page if viewing a page before logging on, 
  if (!((ISecurityAuthenticationHandler)ctx.getSecurityContext()).isValid()) {
      // Stays null unless this page is the secure invoker or the request is a login, so in most
      // cases the stored forward URL is cleared.
      String refererPage = null;
      if (subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER || bTrigoLogin==true) {
          // For example, a request for /page.jsp?trigo_login=1 keeps "/page.jsp?trigo_login=1" so
          // that the login page can come back to it.
          refererPage = fuzaoRequest.getRequestURI() + "?" + fuzaoRequest.getQueryString();
      }
      
      ctx.getGUIContext().setJSPForwardURL(refererPage);
      // Forward to login page
      out.write("\n");
      // Throws away the buffered header comment so that the forward starts with an empty response
      // body.
      out.clear();
      pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
      // Returns before the main try block, so the database cleanup and the FuzaoThread unregister
      // in its finally do not run for this path.
      return;
  }

  // Everything from here to the page's end is covered by the error-footer catch and the
  // transaction-closing finally below.
  try {
  
  // PAGE BEGINS HERE  
  FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
  // Clears timings left from the previous page in this session-scoped log; the Page:: entry opened
  // here is closed in the finally block.
  ctx.getPerfLog().reset();
  ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));
   
  // check security; don't prevent HELP pages from viewing
  if(subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE
         && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT
         && ((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) +"__view")) == false
         && subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY 
         && subMenu != ResourceList.PAGE_OBJ_RENDERER
         && subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP
         && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT
         && ctx.getPageId(subMenu).indexOf("HELP_") != 0
         ) {
           // Marks the page as forbidden when the user lacks the action named by the page id plus
           // "__view", unless the page is one of the exempt ids or its page id starts with HELP_.
           ctx.setValid(false); 
   }         
  if(ctx.getPageAustinOnlyFlag(subMenu)==true
         && ctx.isAustin() == false 
         && ctx.getPageId(subMenu).indexOf("HELP_") != 0
         ) {
           // A second rule: pages flagged Austin-only are forbidden to non-Austin users, with
           // HELP_ pages again exempt.
           ctx.setValid(false); 
   }         
   
        // Records this page as the current submenu on the shared GUI context.
        ctx.getGUIContext().setCurrentSubMenu(subMenu);
       
        // Read only by the user-activity log entry below.
        int iCompanyId = ctx.getCompanyId();
  
  
        // ------------------------
        // core
        // ------------------------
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
        out.write("\n\n<!-- i18n_begin by adev, 2004-07-19 -->\n");
        out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\t\n<!-- i18n_end by adev, 2004-07-19 -->\n\n");
        out.write("\n");
        out.write("\n");
      
      // When GB18030 is on in the configuration, this style is put into the popup markup of the
      // show() script.
      String gb18030_style = "";
      if (Configuration.getValue("GB18030_enabled", "off").equals("on"))
        gb18030_style = "style=\"font-family:宋体-18030\"";

        out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
        out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n    // i18n_begin by bdev, 2004-07-12\n    var oPopup = window.createPopup();\nfunction show(obj)\n{   \n    \n    var display='<table><tr><td nowrap ");
        out.print(gb18030_style);
        out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n//i18n_end\n</script>\n\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");

  // Server time is measured from here until pt.stop() in the footer, so the setup above is not
  // counted.
  AustinTimer pt = new AustinTimer();

  //ensure HTML language is based on current locale
      if (fuzaoRequest.getParameter("locale")!=null)
      {
        // Splits the locale parameter on underscores into language, country and variant: "en_US"
        // gives en, US and an empty variant, "fr" gives fr with empty country and variant, and
        // tokens after the third are ignored.
        String locale = fuzaoRequest.getParameter("locale");

        String lan = "";
        String country = "";
        String var = "";
        StringTokenizer t = new StringTokenizer(locale, "_");

        if (t.hasMoreTokens())
        {
            lan = t.nextToken();
          if (t.hasMoreTokens())
          {
              country = t.nextToken();
            if (t.hasMoreTokens()) 
            {
                var = t.nextToken();
            }
          }
        }

        // The new locale goes into the session context, so later pages in the session keep it.
        ctx.getLocaleContext().setLocale(new Locale(lan, country, var));
      
      }

      // Only bit 0 of the user's log flag turns on activity logging: a flag of 3 logs (3 and 1 is
      // 1), a flag of 2 does not.
      if ((1&((IUserData)ctx.getSecurityContext()).getLogFlag())==1)
      {
        int iSysUserId = ((IUserData)ctx.getSecurityContext()).getUserId();
        // Austin users are logged against the context's company id, other users against their own
        // company id.
        int iSysCompanyId = (ctx.isAustin()==true)?iCompanyId:((IUserData)ctx.getSecurityContext()).getCompanyId();        GenSecLogUseractivityTable.insert(ctx, new GenSecLogUseractivity(iSysUserId,
                                      iSysCompanyId,
                                      subMenu,
                                      new Date()));
        }//end if
          
        // Records this page as the local context's current page.
        ctx.getLocalContext().setPage(subMenu); 
        
        // Opens the header timing entry, which is closed just before the body timing begins.
        ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));
        
        String displayLook = fuzaoRequest.getParameter("display_look");
        // The look is rebuilt only when display_look is present; otherwise the session keeps its
        // current look.
        if (null != displayLook) {
           ctx.getGUIContext().buildLook(fuzaoRequest.getParameter("display_look"));
        }        

 
         
        out.write("\n\n<html ");
// Right-to-left regions get dir="RTL" on the html element.
if (LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale())) {
out.write(" dir=\"RTL\" ");
}
out.write(">\n<head>\n<title>");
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

    	// warn the user before the session times out; the warning is shown a sixth of the inactive interval early
	    int maxInactiveInterval = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 30*60);
	    // Example: with no max_inactive_interval set, the value is 1800 seconds, so the interval
	    // is 300 and the warning fires after 1500 seconds, shown as 5 minutes.
	    int interval = maxInactiveInterval/6;
  
out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
// The timeout is written into the script in milliseconds; (1800 - 300) * 1000 gives 1500000.
out.print((maxInactiveInterval - interval) * 1000);
out.write(")\n        {\n            if (window.confirm(\"");
out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] {"" + (interval/60)}));
out.write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print((maxInactiveInterval - interval) * 1000);
out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print((maxInactiveInterval - interval) * 1000);
// When the time since the last post is still under the limit, the script waits only the time that
// is left before checking again.
out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
out.print((maxInactiveInterval - interval) * 1000);
out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");
out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] {"" + (interval/60)}));
out.write("\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print((maxInactiveInterval - interval) * 1000);
out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print((maxInactiveInterval - interval) * 1000);
// IE4 browsers reset the session through a hidden iframe and form; other browsers open a small
// popup window that asks and submits the form.
out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print((maxInactiveInterval - interval) * 1000);
out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print((maxInactiveInterval - interval) * 1000);
out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
// Writes the toolbar position markup from UtilBean after the dockbar scripts and before the body.
out.print(UtilBean.getToolbarPos(ctx));
out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");
      
    // Assemble the breadcrumb html
    StringBuffer sbBreadCrumbHtml = 
                //table emulate a horizontal breadcrumb trail
                //entries with > separator in between.  Accept 
                //variable number of rows if too long 
            new StringBuffer();
    // Holds the breadcrumb cells built so far; each parent menu found while climbing is put in
    // front of them.
    StringBuffer sbTmp = new StringBuffer();
    // The colour scheme comes from this page's own menu before c is moved up to the parents.
    TopMenu2 c = ctx.getMenu(subMenu);
    IColorScheme oColSch = ctx.getGUIContext().getColorScheme(c.getColorSchemeName());  
    
    sbBreadCrumbHtml.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
    sbTmp.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
    sbTmp.append("<b><font color='#111111'>");
    sbTmp.append(c.getMainPageName(ctx));
    sbTmp.append("</font></b></td>");
    String mainpage = "";
    // Example: if the current menu C has parent B, and B has the root A, the loop yields the cells
    // A, separator, B, separator, then C.
    while ( c.getParentMenu()!=null )
    {
        c = c.getParentMenu();
        // The root menu shows its plain name; menus in between show their main page name.
        if ( c.getParentMenu()==null )
        {
            mainpage = c.getName();
        }
        else
        {
            mainpage = c.getMainPageName(ctx);
        }
        // each parent entry goes in front of the entries collected so far
        StringBuffer sbPrev = sbTmp;
        // A fresh buffer is needed because the new parent cell has to come before the cells
        // collected so far.
        sbTmp = new StringBuffer();
        sbTmp.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
        sbTmp.append(ctx.getPageURL(c.getMainPageId()));
        sbTmp.append("'><b><font color='#111111'>");
        sbTmp.append(mainpage);
        sbTmp.append("</font></b></a></td>");
        sbTmp.append("<td valign='middle'>");
        sbTmp.append(oColSch.getSeparatorImgTag(ctx));
        sbTmp.append("</td>");
        sbTmp.append(sbPrev.toString());
    }
    sbBreadCrumbHtml.append(sbTmp.toString());
    sbBreadCrumbHtml.append("</tr></table>");
        
    // to append the current page to bookmark my links menu
    // set page_bookmark_mylinks_title, page_bookmark_mylinks_extra
out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");
    
    // Only pages with the add flag push a link into the Last Visited module of the left frame.
    if (ctx.getPageAddFlag(subMenu) == true)
    {        
        String pagetitle = ctx.getPageTitle(subMenu);
        StringBuffer linkbufferbeforeclean = new StringBuffer();
        // Builds the link markup that is passed to addLink, which runs only if the frame chain and
        // module instance exist in the browser.
        linkbufferbeforeclean.append("<a class=popupMenu target=rightframe href=\"").append(ctx.getPageURL(subMenu));
        linkbufferbeforeclean.append("\">");
        linkbufferbeforeclean.append("<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">");
        linkbufferbeforeclean.append(pagetitle);
        linkbufferbeforeclean.append("</td></a>");
     
        out.write("\n   page_bookmark_mylinks_submenu_id = '");
out.print(ctx.getPageId(subMenu));
out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
out.print(subMenu);
out.write("', '");
// The link HTML is escaped for a single-quoted JavaScript string.
out.print(StringUtils.escapeForJS(linkbufferbeforeclean.toString()));
out.write("');\n           }\n        }\n    }\n");

    }
    
        out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
// Puts the breadcrumb into the parent window's path_of_active_page element, if that element
// exists.
out.print(sbBreadCrumbHtml.toString());
out.write("\";\n    }\n}\n\n</script>\n\n");

      // Hidden fields carry the numeric page id and its string id.
      out.println("<input type=hidden name=pageId value='" + subMenu + "'>");
      out.println("<input type=hidden name=pageStr value='" + ctx.getPageId(subMenu) + "'>");
    // header tag end
      
      ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));

      
      // Opens the body timing entry; both the permitted and the forbidden branches close it below.
      ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));
      
      // The flag was set by the two security checks above.
      if (ctx.isValid()) {
      
        // Messages are JavaScript-escaped because they are put inside double-quoted script
        // strings.
        out.write("\n\n<script>\nfunction smartrenderer()\n{\n  this.SYNC_FAIL_JS = \"");
out.print(StringUtils.escapeForJS(
          ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()));
out.write("\";\n  this.ITEM_MODIFIED_JS = \"");
out.print(StringUtils.escapeForJS(
          ctx.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()));
out.write("\";\n  return this;\n}\n\nvar  SMARTRENDERER = smartrenderer();\n</script>\n");

       //  Beans added in jsp
        out.write("\n\n");
        out.write("\n\n");
        
	
              // The web action reads the item id and the two version ids to compare from the
              // request.
              ViewItemDiffsWA wa = new ViewItemDiffsWA(ctx, fuzaoRequest);
              
              int itemId = wa.getItemId();
              int leftVersId = wa.getVersionId1();
              int rightVersId = wa.getVersionId2(); 
              BackLink backlink = new BackLink(fuzaoRequest);
              
              
              // Both versions are loaded by the id of the catalog bean in the session, so the
              // compared catalog is whichever one the session currently holds.
              CatalogBean cb = SessionBeanBasket.getCtg(ctx);
              // Left catalog
              ICatalog leftCatalog = ctx.getCatalogMgr().getCatalogByIdVersion(((IUnique)cb.getBean()).getId(), leftVersId);
              // Right catalog
              ICatalog rightCatalog = ctx.getCatalogMgr().getCatalogByIdVersion(((IUnique)cb.getBean()).getId(), rightVersId);
              
              
              String leftVersDispName = ctx.getCatalogMgr().getVersionDisplayName(leftCatalog, leftVersId);
              // The same item id is looked up in each version of the catalog.
              IItem leftItem = leftCatalog.getItemById(itemId);
              String rightVersDispName = ctx.getCatalogMgr().getVersionDisplayName(rightCatalog, rightVersId);
              IItem rightItem = rightCatalog.getItemById(itemId);
                
              // Attribute nodes from getUnionOfAttributes of the left item with the right item;
              // each node that the user's locales allow becomes one row.
              ArraySet intersectionAttrs = ((IEntry) leftItem).getUnionOfAttributes(rightItem);
              TableBean tableBean;
              String[] rowOfInfo;
              
              // Header columns: the attribute label, then the display names of the left and right
              // versions.
              String header[] = {
                "" + ctx.getMessage(ResourceList.CATALOG_INFO_ITEM_DIFF_ATTRIBUTE_TXT, null) + "",
                leftVersDispName,
                rightVersDispName
                
              };    
              
              // Three columns, matching the header and every row built below.
              tableBean = new TableBean(fuzaoRequest, ctx,
                  subMenu, 
                  "" + ctx.getMessage(ResourceList.CATALOG_INFO_ITEM_DIFFERENCES_TXT, null) + "",
                  3, header, null,"");

        
              Iterator attributes = intersectionAttrs.iterator(); 
              // the header array is reused for the rows
              rowOfInfo = header;
              // Each row overwrites all three slots of the shared array before it is added.
              EntryNode eNode;
              int iAttrId;
              // The locales allowed for the user on the left catalog decide which attribute nodes
              // are shown.
              Set validLocales = ((ISecurityAccessHandler)ctx.getSecurityContext()).getValidLocalesForUserForCatalog(((IUnique)leftCatalog).getId());
              while (attributes.hasNext()) {
                  eNode = (EntryNode)attributes.next();
                  if (eNode.getNode().bDisplayNodeForLocale(ctx, validLocales)) {
                      iAttrId = eNode.getId();
                      rowOfInfo[0] =  eNode.getNode().getEntryNodeDisplayName(ctx);
                      // Values are read by attribute id on each item, turned into strings with ""
                      // + value and then HTML-escaped; a missing value stays null.
                      Object leftValue = leftItem.getAttributeValue(iAttrId);
                      Object rightValue = rightItem.getAttributeValue(iAttrId);
                      rowOfInfo[1] = (null == leftValue) ? null : StringUtils.escapeForHTML("" + leftValue);          
                      rowOfInfo[2] = (null == rightValue) ? null : StringUtils.escapeForHTML("" + rightValue);
                      
                      // Example: with left "10" and right "12", both cells are bold; with left
                      // missing and right "x", the cells are "" and bold x; equal strings stay
                      // plain.
                      if (rowOfInfo[1] == null && rowOfInfo[2] == null) {
                          rowOfInfo[1] = "";
                          rowOfInfo[2] = "";
                      } else if (rowOfInfo[1] == null) { // left attribute isn't there
                          rowOfInfo[1] = "";
                          rowOfInfo[2] = "<b>" + rowOfInfo[2] + "</b>";
                      } else if (rowOfInfo[2] == null) { // right attribute isn't there
                          rowOfInfo[1] = "<b>" + rowOfInfo[1] + "</b>";
                          rowOfInfo[2] = "";
                      } else if (!rowOfInfo[1].equals(rowOfInfo[2])) { // attribute value isn't the same
                         rowOfInfo[1] = "<b>" + rowOfInfo[1] + "</b>";
                         rowOfInfo[2] = "<b>" + rowOfInfo[2] + "</b>";
                      }
                      tableBean.addRow(rowOfInfo);
                  }
              }
              
            // The categories row is optional: any failure is only logged, and the table is shown
            // without that row.
            try {
                // The label cell is bolded here; the two value cells are nested tables from
                // getCategoriesTable.
                rowOfInfo[0] = "<b>" + ctx.getMessage(ResourceList.CATALOG_INFO_ITEM_DIFF_LIST_OF_CATEGORIES_TXT, null) + "</b> ";
                ArrayList ar1 = leftItem.getCategories();
                ArrayList ar2 = rightItem.getCategories();
                rowOfInfo[1] = getCategoriesTable(ctx, fuzaoRequest, ar1);
                rowOfInfo[2] = getCategoriesTable(ctx, fuzaoRequest, ar2);
                tableBean.addRow(rowOfInfo);
              } catch (Exception cex) {
                 ((Category)Logger.getLogger("jsp.cat_add_mod_item")).error("Error displaying categories in item differences");
              }
              
              
              // The whole comparison table is written in one call after all its rows have been
              // added.
              out.println(tableBean.displayTable());
       
	
        out.write("\n\n\n\n\n\n\n\n");
// The back link and the TableBean form follow the table.
out.print(backlink.displayBackTable(ctx));
out.write("\n");
out.print(TableBean.displayForm(ctx, fuzaoRequest, subMenu));
out.write("\n\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n\n\n<!-- start footer -->\n\n");

      } else { // (not)!isValid(ctx)
        
        // Forbidden pages get only a warning paragraph in place of the comparison.
        out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
        out.println("You do not have privilege to access this page.<br>");        
        out.println(ctx.getGUIContext().getLook().endParagraph());        
        // Resets the session-scoped flag so that the next page starts as valid.
        ctx.setValid(true);
      }
      ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));

      // Client time runs from the initialTime set by the first script block.
      out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");
try { 
  // A failure in the timer or the performance update is only printed, so the footer is still
  // written.
  pt.stop();
  out.println("sPerformance += \"[Server (ms): " + pt.getDiff()+ "]\";");
  // update the averages
  AustinPerformance.update(subMenu, pt.getDiff());  
}
catch (Throwable t) {
  t.printStackTrace();
}  


out.write("\n// alert(sPerformance);\n</script>\n\n");
// Writes the look's bottom row for this page before the closing tags.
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

    } catch (Throwable t) {
          // By default the error footer sends the top window to the static error page.
          String errFooter = "<script language=\"JavaScript\">\n"
                           + "top.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n"
                           + "</script>\n";
          try {       
            // see if this is an austin exception
            if (!(t instanceof AustinException)) {
              // AustinException is left out of this log; any other Throwable is logged with its
              // stack.
              Logger.getLogger("jsp.footer").error("Not an AustinException", t);
            }

            // Only when exception_visible is "true" and the user is an Austin user is the stack
            // trace shown in place of the redirect.
            if ("true".equals(Configuration.getValue("exception_visible", "")) && ctx.isAustin()) { // Default to not show
              CharArrayWriter caw = new CharArrayWriter(1000);
              PrintWriter epw = new PrintWriter(caw);
              t.printStackTrace(epw);
              errFooter = UtilBean.showError(ctx, caw.toString());
              epw.close();
            }
          } catch (Throwable tt) {
          } finally {
            // Printed from a finally, so the footer still goes out if building the trace fails.
            out.println(errFooter);
          }
    } finally {
        // Order matters: the dump runs after useTransaction and before commit, so anything it
        // writes through the DB context is part of that commit.
        try {
          ctx.getDBContext().cleanUp();
          ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
          ctx.getDBContext().useTransaction();
          ctx.getPerfLog().dump();
          ctx.getDBContext().commit(); 
        } catch (Throwable t) {
          // On any failure the transaction is rolled back and the error logged; cleanUp runs in
          // every case.
          ctx.getDBContext().rollback();
          t.printStackTrace();
          Logger.getLogger("jsp.footer").error("Performance: rollback", t);        
        } finally {
          ctx.getDBContext().cleanUp();
        }
        // Removes the registration made by FuzaoThread.registerJSP at the start of the page.
        FuzaoThread.unregisterThread();
    }

   /* if the page has a forward set then do a forward */
   if (null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet() == true) {
         // Example: params {a=1, b=2} give "?a=1&b=2", the first key taking "?" and the rest "&",
         // in the map's iteration order.
         StringBuffer sbForwardStr = new StringBuffer("");
         HashMap jspForwardParamsHM = ctx.getGUIContext().getJSPForwardParams();
         if (null != jspForwardParamsHM && jspForwardParamsHM.size() > 0) {
            int count = 0;
            Set paramSet = jspForwardParamsHM.entrySet();
            for (Iterator iter = paramSet.iterator(); iter.hasNext();) {
               Map.Entry me = (Map.Entry)iter.next();
               String key = (String)me.getKey();
               String val = (String)me.getValue();
               if (0 == count) {
                  sbForwardStr.append("" + "?" + key + "=" + val + "");
               } else {
                  sbForwardStr.append("" + "&" + key + "=" + val + "");         
               }                     
               count++;
            }
         }
         
         // The query string is encoded as UTF-8 and those bytes read back as ISO-8859-1, so each
         // non-ASCII character becomes one character per UTF-8 byte.
         String forwardToUrl = ctx.getGUIContext().getJSPForwardURL() + (new String(sbForwardStr.toString().getBytes("UTF-8"), "ISO8859-1"));
         // Cleared so that the next page in the session does not forward again.
         ctx.getGUIContext().setJSPForwardURL(null);
         // JspWriter.clear throws if the buffer has already been flushed, which sends a long page
         // to the outer catch in place of the forward.
         out.clear();
        pageContext.forward(forwardToUrl);      
        return;
   }
        
        out.write("\n");
        out.write("\n");
        out.write("\n");
    } catch (Throwable t) {
        // Drops any partial output before the container handles the exception.
        if (out != null && out.getBufferSize() != 0)
            out.clearBuffer();
        if (pageContext != null) pageContext.handlePageException(t);
    } finally {
      // open resource stack..
    while (!_jspx_resourceStack.empty()) ((Tag) _jspx_resourceStack.pop()).release();
        // Returns the page context to the factory whether or not the page finished.
        if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
    }
}
