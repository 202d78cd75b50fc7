/*
 * Serves a page where a user picks a hierarchy (category tree) and a role, and then sets which
 * general attribute groups that role may view or edit on that hierarchy. Each request follows a
 * fixed order. It gets or creates the session-scoped AustinContext and forwards to the login page
 * if the security context is invalid. It then checks the page's view privilege and writes the
 * header markup, including the session-timeout script and the breadcrumb. The body acts on the
 * doit parameter: "edit_access" loads a tree and role into the session beans, and "save_access"
 * writes the posted permissions in a transaction. It then renders the selectors and, when a role
 * is chosen, the dual-list editor. Last come the performance timings, DB cleanup and any pending
 * JSP forward.
 */
package administration;

import com.ibm.ccd.content.common.CtgAccessPrv;
import com.ibm.ccd.content.common.CtgViewUtils;
import com.ibm.ccd.content.common.ViewNodeHolder;
import com.ibm.ccd.content.interfaces.ICategoryTree;
import com.ibm.ccd.content.interfaces.ICtgAccessPrv;
import com.ibm.ccd.element.common.AttrGroup;
import com.ibm.ccd.element.interfaces.INode;
import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.austinBeans.CategoryTreeBean;
import common.austinBeans.RoleBean;
import common.context.AustinContext;
import common.enum_.gen.AttributeGroupTypeEnum;
import common.error.AustinException;
import common.gendb.GenSecLogUseractivity;
import common.gendb.GenSecLogUseractivityTable;
import common.jspTools.AttrGroupCtrl;
import common.jspTools.TableBean;
import common.jspTools.UtilBean;
import common.locale.ResourceList;
import common.logger.Logger;
import common.menu.Tools;
import common.menu.TopMenu2;
import common.menu.interfaces.IColorScheme;
import common.security.ObjectActionInfo;
import common.selectBeans.BackLink;
import common.selectBeans.ISelectBean;
import common.selectBeans.SelectBeanManager;
import common.selectBeans.SelectCategoryTree;
import common.selectBeans.SelectRole;
import common.util.ButtonList;
import common.util.Configuration;
import common.util.FuzaoThread;
import common.util.SessionBeanBasket;
import common.util.StringUtils;
import common.web.webactions.gen.EditCtrAccessPrvWA;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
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

public class ctr_access_prv extends HttpJspBase {
  /**
   * Page id of this page. Every ctx lookup here uses it: URL, title, page id string, menu entry,
   * performance labels and the view-privilege check.
   */
  static int subMenu =  ResourceList.PAGE_OBJ_CTR_ACCESS_PRV;

/**
 * Orders ViewNodeHolder entries by the full localized path of their nodes within one category
 * tree, using the context and tree given at construction.
 */
static public class ViewNameComparator implements java.util.Comparator
{
  private AustinContext m_ctx;
  private ICategoryTree m_ctr;

  ViewNameComparator(AustinContext ctx, ICategoryTree ctr)
  {
    m_ctx = ctx;
    m_ctr = ctr;
  }

  /**
   * A two-argument overload, not an override of Comparator.equals(Object). It is true exactly when
   * compare returns 0.
   */
  public boolean equals(Object o1, Object o2)
  {
    return (compare(o1, o2) == 0);
  }

  /**
   * Both holders are resolved to nodes first. A null first node gives -1, even when the second
   * node is also null, and a null second node gives 1. Otherwise the paths are compared as
   * strings, so "A/B" against "A/C" gives a negative result. If an AustinException occurs while a
   * node or path is resolved, the initial -1 is returned.
   */
  public int compare(Object o1, Object o2)
  {
    int result = -1;

    try
    {
      INode node1 = ((ViewNodeHolder)o1).getNode(m_ctx);
      INode node2 = ((ViewNodeHolder)o2).getNode(m_ctx);

      if ( node1 == null ) return -1;
      if ( node2 == null ) return 1;

      // both not nulls so do a compare of the full path
      result = node1.getFullLocalizedPath(m_ctr, m_ctx).compareTo( node2.getFullLocalizedPath(m_ctr, m_ctx) );
    }
    catch (AustinException ae)
    {
    }

    return result;
  }
}



  /**
   * One-time initialisation hook with no work to do. _jspService calls it at most once, guarded by
   * jspxInited.
   */
  public final void _jspx_init() throws JspException {

  }

  /**
   * Handles every request. The outer try/finally always releases the page context. The inner try
   * holds the page body, and the forward handling after it runs only if the body did not return
   * early.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
  JspFactory _jspxFactory = null;
  javax.servlet.jsp.PageContext pageContext = null;
  HttpSession session = null;
  JspWriter out = null;
  JspWriter _jspx_out = null;
  Stack _jspx_TagStack = new Stack();

  try {
    // Double-checked test on the static flag, with the inner check under the instance lock, so
    // that _jspx_init runs once even when requests arrive concurrently.
    if (!jspxInited) {
      synchronized(this) {
        if (!jspxInited) {
          _jspx_init();
          jspxInited = true;
        }
      }
    }
    _jspxFactory = JspFactory.getDefaultFactory();
    response.setContentType("text/html;charset=ISO-8859-1");
    // Session is required and output uses an 8192-byte auto-flush buffer. The later clear() calls
    // before forward() only work while the written content is still in this buffer.
    pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
    pageContext.getServletContext();
    pageContext.getServletConfig();
    session = pageContext.getSession();
    out = pageContext.getOut();
    _jspx_out = out;

    out.write("<!--\n-- Acme Software Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Acme Software 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure\n-- restricted by GSA ADP Schedule Contract with Acme Software.\n-->\n\n");
    out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");
    // These three headers stop browsers and proxies from caching the page, so every visit re-runs
    // the privilege and session checks.
    response.setHeader("Pragma", "no-cache");
    response.setHeader("Expires", "-1");
    response.setHeader("Cache-Control", "no-cache");
    out.write("\n\n\n\n");

  // Replaces the ISO-8859-1 content type set above with the configured charset, which the meta tag
  // in the head also prints.
  response.setContentType("text/html; charset=" + common.util.Const.CHARSET_VALUE);

    out.write("\n");
    
    AustinContext ctx = null;
  
      // Locking the session stops two concurrent requests from each creating and storing their own
      // context. The loop body runs once: after it, ctx is non-null or an exception has been
      // thrown.
      synchronized (session) {
        boolean createdContextBean = false;
        do {
          if ((ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE)) == null ){
            createdContextBean = true;
                    
            try {
              ctx = (AustinContext) java.beans.Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
            }
            catch (ClassNotFoundException exc) {
              // This exception, like the ServletException below, escapes to the outermost catch
              // and goes to handlePageException.
              throw new InstantiationException(exc.getMessage());
            }
            catch (Exception exc) {
              throw new ServletException(" Cannot create bean of class " + "common.context.AustinContext", exc);
            }
            pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
          }
        } while ( !createdContextBean && ctx == null);
      }
      
    out.write("\n");

    
    common.appsvr.current.context.FuzaoRequest fz_request = null;
    
    fz_request =  new common.appsvr.current.context.FuzaoRequest(request);

    // if trigo_login parameter is present, initialize the context from the request
    boolean isTrigoLogin = false;
    String fz_requestURL =  null;

    // A non-empty trigo_login parameter re-initialises the session context from this request
    // before the validity check below.
    if (null != StringUtils.checkString(fz_request.getParameter("trigo_login"), null))
    {
       isTrigoLogin = true;
    }
    if (isTrigoLogin)
    {
      ctx.initializeContextFromRequest(fz_request);
    }

    // With an invalid security context, the forward URL is stored and the request goes to the
    // login page. The URL is only built for a trigo_login request, because subMenu is this page's
    // constant and not the secure invoker page. For example, URI "/p.jsp" with query "a=1" gives
    // "/p.jsp?a=1".
    if (!ctx.getSecurityContext().isValid())
    {
        // Save requestURI

        // Only need to store queryString if:
        // 1. User just logged in via trigo_login
        // 2. JSP is the PAGE_OBJ_SECURE_INVOKER.
        if ((subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER) || (isTrigoLogin))
        {
            fz_requestURL = fz_request.getRequestURI() + "?" + fz_request.getQueryString();
        }

        ctx.getGUIContext().setJSPForwardURL( fz_requestURL );

    
      out.write("\n");
      if (true) {
        // The buffered output must be discarded before forwarding. Otherwise it would be mixed
        // into the login page or make the forward fail once the response is committed.
        _jspx_out.clear();
        pageContext.forward( Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
        return;
      }
    
    }

    try {
      // Registers this request thread under the page URL. The outer finally unregisters it, so
      // both calls have to stay paired.
      FuzaoThread.registerJSP(ctx.getPageURL(subMenu));


      // Starts the whole-page performance span. The finally block ends it and then dumps the log
      // in its own transaction.
      ctx.getPerfLog().reset();
      ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

      // True only when the page is not one of the exempt pages and the user lacks the
      // "<pageId>__view" action. For this page's subMenu none of the exemptions match, so
      // hasAccess alone decides.
      boolean noAccess = subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE &&
          subMenu != ResourceList.PAGE_OBJ_SIGN_OUT &&
          (!ctx.getSecurityContext().hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view"))) &&
          subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY && 
          subMenu != ResourceList.PAGE_OBJ_RENDERER &&
          subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP &&
          subMenu != ResourceList.PAGE_OBJ_SIGN_OUT;

      // if not Austin and page is austin only --> ERROR!
      boolean austinOnly = ctx.getPageAustinOnlyFlag(subMenu) && (!ctx.isAustin());

      // The  condition below this line makes sure that HELP pages are still shown
      if ( (noAccess || austinOnly) &&
             ctx.getPageId( subMenu ).indexOf("HELP_")!=0 ) 
        {
        // Marks the context invalid instead of stopping here. The body test on isValid() then
        // prints the warning and resets the flag. Pages whose id starts with "HELP_" are never
        // blocked.
        ctx.setValid( false );
      }



      ctx.getGUIContext().setCurrentSubMenu(subMenu);

      // Read before any body output. The user-activity log uses it for users where ctx.isAustin()
      // is true.
      int companyId = ctx.getCompanyId();

      /*
       * At this point we know if the page has been called correctly.
       */

    
      out.write("\n\n");
      out.write("\n");
      out.write("\n");
      out.write("<!-- \n-- Acme Software Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Acme Software 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Acme Software.\n--> \n");
      out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");
      out.write("\n\n<!-- i18n_begin by devuser1, 2004-07-19 -->\n");
      out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\t\n<!-- i18n_end by devuser1, 2004-07-19 -->\n\n");
      out.write("\n");
      out.write("\n");
 // When GB18030_enabled is "on", the popup cells below get an extra font-family style. Otherwise
 // an empty string is printed in its place.
 String gbStyle=""; if(common.util.Configuration.getValue("GB18030_enabled", "off").equals("on") ) gbStyle= "style=\"font-family:宋体-18030\""; 
      out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
      // Client-side tooltip for the selected option of a list. It first shows an invisible popup
      // to measure the text's scrollWidth, then shows the real popup at the mouse offset with that
      // width.
      out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n    // i18n_begin by devuser2, 2004-07-12\n    var oPopup = window.createPopup();\nfunction show(obj)\n{   \n    \n    var display='<table><tr><td nowrap ");
      out.print(gbStyle);
      out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n//i18n_end\n</script>\n\n");
      out.write("\n<script>var initialTime = (new Date()).valueOf();</script>\n");

    //Austin performance in use : start performance sensor
    AustinTimer timer = new AustinTimer();


    // Parses the optional locale parameter as language_country_variant and ignores any tokens
    // after the third. "fr_CA" gives Locale("fr","CA",""), "de" gives Locale("de","",""), and an
    // empty value gives all three parts empty.
    if ( null != fz_request.getParameter( "locale" ) )
    {
      String strLocale = fz_request.getParameter("locale");

      String strLanguage = "";
      String strCountry  = "";
      String strVariant  = "";
      // parse strLocale
      StringTokenizer sT = new StringTokenizer( strLocale, "_" );
      
      if (sT.hasMoreTokens())
      {
        strLanguage = sT.nextToken();
        if (sT.hasMoreTokens())
        {
          strCountry  = sT.nextToken();
          if (sT.hasMoreTokens())
          {
            strVariant  = sT.nextToken();
          }
        }
      }
      
      ctx.getLocaleContext().setLocale(new Locale( strLanguage, strCountry, strVariant ));
    }

    // LOG here, if log flag is set.
    if ( ( ctx.getSecurityContext().getLogFlag() & 0x0001) == 1)
    {
      // Runs when bit 0 of the log flag is set, and inserts one activity row with user, company,
      // page and the current time. Users where ctx.isAustin() is true are logged under the context
      // company; the rest are logged under their own security-context company.
      int userId    = ctx.getSecurityContext().getUserId();
      int companyId1 = ctx.isAustin() ? companyId : ctx.getSecurityContext().getCompanyId();
      GenSecLogUseractivityTable.insert( ctx, new GenSecLogUseractivity( userId, companyId1, subMenu , new Date()) );
    }

    ctx.getLocalContext().setPage(subMenu);

    // Header performance span. It ends just before the body span begins.
    ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));

    // allow for style changes based on request
    if ( null != fz_request.getParameter( "display_look"  ) )
    {
      // Must run before getStyleSheet() is printed in the head, so that the requested look's
      // stylesheet is the one emitted.
      ctx.getGUIContext().buildLook( fz_request.getParameter("display_look") );
    }

    // Define RTL html
    
    out.write("\n\n<html ");
     // Bidirectional-script locales get dir="RTL" on the html element so the whole page lays out
     // right to left.
     if ( common.util.LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale()))
     {
       
      out.write(" dir=\"RTL\" ");
    
     } 
    
    out.write(">\n<head>\n<title>");
    out.print(Tools.displayTitle(ctx, subMenu));
    out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
    out.print(common.util.Const.CHARSET_VALUE);
    out.write("\">\n\n");
    out.print(UtilBean.getHeadFont());
    out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
    out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
    out.write("\n\n");
    out.print(ctx.getGUIContext().getLook().getStyleSheet());
    out.write("\n\n");
    out.print(UtilBean.getAppFont( ctx ));
    out.write("\n\n");
      
      
    // Session timeout in seconds, defaulting to 1800 when unset or not a number. The warning
    // window is one sixth of it, by integer division. With 1800 the window is 300, the client
    // check fires after (1800-300)*1000 = 1,500,000 ms and the message shows 300/60 = 5 minutes.
    // With 100 the window is 16, the check fires after 84,000 ms and the message shows 0 minutes.
    int max_inactive_interval_time = StringUtils.checkInt( Configuration.getValue("max_inactive_interval"), 1800 );
    int  max_inactive_interval_warning_window_time = max_inactive_interval_time /6;
        
    
    // Client keep-alive script. Once the time since the last post reaches the threshold, the user
    // is asked to confirm. Confirming submits a small form to /blank.jsp to refresh the server
    // session, and the check is rescheduled. Before the threshold, the check is rescheduled for
    // the remaining time. IE4 submits through a hidden iframe; other browsers use a small popup
    // window that writes and submits its own form.
    out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
    out.print((max_inactive_interval_time-max_inactive_interval_warning_window_time)*1000 );
    out.write(")\n        {\n            if (window.confirm(\"");
    out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT,new Object[]{(max_inactive_interval_warning_window_time/60)+ ""}));
    out.write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
    out.print((max_inactive_interval_time-max_inactive_interval_warning_window_time)*1000 );
    out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
    out.print((max_inactive_interval_time-max_inactive_interval_warning_window_time)*1000 );
    out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
    out.print((max_inactive_interval_time-max_inactive_interval_warning_window_time)*1000 );
    out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");
    out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT,new Object[]{(max_inactive_interval_warning_window_time/60)+ ""}) );
    out.write("\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
    out.print((max_inactive_interval_time-max_inactive_interval_warning_window_time)*1000 );
    out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
    out.print((max_inactive_interval_time-max_inactive_interval_warning_window_time)*1000 );
    out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
    out.print((max_inactive_interval_time-max_inactive_interval_warning_window_time)*1000 );
    out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
    out.print((max_inactive_interval_time-max_inactive_interval_warning_window_time)*1000 );
    out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
    out.print(UtilBean.getToolbarPos( ctx ));
    out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");
    // Builds the breadcrumb shown in the parent frame. The color scheme of the current menu
    // supplies the separator image.
    StringBuffer path_of_active_page_buffer = new StringBuffer();
    StringBuffer temp_buffer = new StringBuffer();
    TopMenu2 tminfo = ctx.getMenu( subMenu );
    IColorScheme csc = ctx.getGUIContext().getColorScheme( tminfo.getColorSchemeName() );
    // START POS
    path_of_active_page_buffer.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");

    // last label
    temp_buffer.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
    temp_buffer.append("<b><font color='#111111'>");
    temp_buffer.append(tminfo.getMainPageName( ctx ));
    temp_buffer.append("</font></b></td>");
    
    // Climbs from the current menu to the top. Each step prepends a linked cell and a separator,
    // so the finished row reads top-level first. For Top > Mid > Current the row is "Top / Mid /
    // Current". Only the current cell has no link and takes width 100%. The top-level entry shows
    // its menu name and the others show their main page name.
    while (tminfo.getParentMenu() != null)
    {
        tminfo = tminfo.getParentMenu();
        
        // the top-level menu shows its name, the others their main page name
        String label = "";
        if (null == tminfo.getParentMenu())
        {
          label = tminfo.getName();
        }
        else
        {
          label = tminfo.getMainPageName( ctx );
        }
        
        // Keeps the row built so far, so it can be appended after the new cell. This is what turns
        // the append into a prepend.
        StringBuffer local_buffer = temp_buffer;
        temp_buffer = new StringBuffer();
        
        temp_buffer.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
        temp_buffer.append(ctx.getPageURL( tminfo.getMainPageId() ));
        temp_buffer.append("'><b><font color='#111111'>");
        temp_buffer.append(label);
        temp_buffer.append("</font></b></a></td>");
        
        temp_buffer.append("<td valign='middle'>" + csc.getSeparatorImgTag(ctx) + "</td>");
        temp_buffer.append(local_buffer);
    }
    path_of_active_page_buffer.append(temp_buffer);
    path_of_active_page_buffer.append("</tr></table>");
    
    
    out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");


    // For pages flagged as addable, sends a bookmark link for this page to the left frame's
    // LastVisitedModule. This happens only when the nested frames and that object exist. The HTML
    // is escaped so it can sit inside a single-quoted JavaScript string.
    if (ctx.getPageAddFlag(subMenu))
    {
      String bookmarkPage = "<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(subMenu) + "\">" +
                                "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" " +
                                    "onMouseOut=this.style.backgroundColor=\"\">" +
                                    ctx.getPageTitle(subMenu) +
                                "</td></a>";

    
      out.write("\n   page_bookmark_mylinks_submenu_id = '");
      out.print(ctx.getPageId(subMenu));
      out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
      out.print(subMenu);
      out.write("', '");
      out.print(StringUtils.escapeForJS(bookmarkPage));
      out.write("');\n           }\n        }\n    }\n");
 } 
      // Puts the breadcrumb into the parent document's path_of_active_page element. The markup
      // uses only single-quoted attributes so it fits inside this double-quoted string.
      out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
      out.print(path_of_active_page_buffer.toString());
      out.write("\";\n    }\n}\n\n</script>\n\n");

    out.println("<input type=hidden name=pageId value='" + subMenu + "'>");
    out.println("<input type=hidden name=pageStr value='" + ctx.getPageId(subMenu) + "'>");

    ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
    ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));

    // The access check marked the context invalid. A warning is shown instead of the editor, and
    // the flag is reset so that the next request is checked afresh.
    if (!ctx.isValid()) {

      out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
 
      out.println("You do not have privilege to access this page.<br>");
 
      out.println(ctx.getGUIContext().getLook().endParagraph());
 
      ctx.setValid(true);

    }
    else
    {
    
      // Gives client scripts localized sync-failure and item-modified messages, escaped for
      // JavaScript strings.
      out.write("\n\n<script>\nfunction smartrenderer()\n{\n  this.SYNC_FAIL_JS = \"");
      out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()));
      out.write("\";\n  this.ITEM_MODIFIED_JS = \"");
      out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()));
      out.write("\";\n  return this;\n}\n\nvar  SMARTRENDERER = smartrenderer();\n</script>\n");
      // Before the form posts, joins the values of all userList options into attribs and builds a
      // matching permissions list: 'V' when the option text contains "(V)", else 'E'. For example,
      // options "Grp1 (V)"=10 and "Grp2"=11 give attribs "10,11" and permissions "V,E". The two
      // lists are paired by position on the server when saving.
      out.write("\n\n<script language=\"JavaScript\">\nfunction setupForSubmit(formObj)\n{\n\n    var pos = 0;\n    var ul_attribs = new Array(formObj.userList.length); // take into account Selected Attributes\n    var ul_permission = new Array(formObj.userList.length);\n\n    // go through the selected list of attributes\n    for (i=0; i < formObj.userList.length; i++)\n    {\n        ul_attribs[i] = formObj.userList.options[i].value;\n        pos = formObj.userList.options[i].text.indexOf(\"(V)\");\n\n        // it is either viewable if (V) is found, otherwise, editable\n        if (pos != -1)\n        {\n            ul_permission[i]='");
      out.print('V');
      out.write("';\n        }\n        else\n        {\n            ul_permission[i]='");
      out.print('E');
      out.write("';\n        }\n    }\n\n    formObj.attribs.value = ul_attribs.toString();\n    formObj.permissions.value = ul_permission.toString();\n    //alert(\"success\\nattribs->\"+ul_attribs.toString()+\"\\npermission->\"+ul_permission.toString());\n    return true;\n}\n\n</script>\n\n");
      out.write("<!-- i18n_begin by devuser1, 2004-07-17 -->\n");
      out.write("\n");
      out.write("\n<script src=\"/js/includefiles/js/perSelectListPlay_js_include.jsp\"></script>\n<script src=\"/js/includefiles/js/selectSearch_js_include.jsp\"></script>\n<!-- i18n_end -->\n\n<script src=\"/js/perSelectListPlay.js\"></script>\n<script language='JavaScript' src=\"/js/selectSearch.js\"></script>\n\n");

    // doit selects the action. "-1" means no action, so the page only shows the selectors.
    String doit = StringUtils.checkString(fz_request.getParameter("doit"), "-1");
    String roleName = StringUtils.checkString(fz_request.getParameter("rolename"), "");
    int roleId = StringUtils.checkInt(fz_request.getParameter("roleid"), -1);

    // the ID of the selected category tree
    int selectedTreeId = StringUtils.checkInt( fz_request.getParameter("category_tree_id"), -1);

    // tells us if we should display the content of the page - that is, the
    // attribute permissions selection form
    boolean showContent = false;

    // security object used when selecting the hierarchy
	Object mySecurityObject = ctx.getSecurityContext().getSelectBeanSecurityObject(ObjectActionInfo.Hierarchy__view_hierarchy_nodes);

    // Session beans hold the chosen tree and role across requests. ctr starts as the tree already
    // stored there.
    CategoryTreeBean ctbean = SessionBeanBasket.getCatTree(ctx);
    RoleBean rolebean = SessionBeanBasket.getRoleBean( ctx );
    ICategoryTree ctr = ctbean.getBean();

    BackLink back = new BackLink( fz_request );
    ButtonList extranav = new ButtonList();
    extranav.addButton( ctx, back );

    // Loads the tree named by category_tree_id and the role from rolename/roleid into the session
    // beans, and forces the editor to show even if the role selector reports nothing.
    if ( "edit_access".equals(doit) )
    {
        // editing an access: load the requested tree and role into the beans
        ctr = ctx.getCatalogMgr().getCategoryTreeById(selectedTreeId);
        ctbean.setBean(ctr);

        rolebean.setRoleName(roleName);
        rolebean.setRoleId(roleId);

        showContent = true;
    }

    // The tree selector checks hierarchy-view permission through mySecurityObject. Both selectors
    // are handed to the manager in this order: tree, then role.
    SelectCategoryTree sel1 = new SelectCategoryTree(ctx, ctbean, mySecurityObject);

    SelectRole sel2 = new SelectRole( ctx,rolebean, true, false );

    ISelectBean comps[] = { sel1, sel2 };

    SelectBeanManager sb = new SelectBeanManager
                                (ctx, fz_request, subMenu,
                                 ctx.getMessage(ResourceList.GENERAL_INFO_HIERARCHY_ACCESS_PRIVILEGES).toString(),
                                 "",
                                 false,
                                 comps);

    // When doit matches EditCtrAccessPrvWA.DOIT, the manager's sequence is set to 3. The hidden
    // sequence field in the form sends that value back.
    if (doit.equals(EditCtrAccessPrvWA.DOIT))
    {
        sb.setSequence(3);
    }

    // Saves the edited permissions for the tree and role held in the session beans. The role id is
    // taken from the bean, not from the request. The posted attribs and permissions lists become a
    // map from attribute group to access entry.
    if ( "save_access".equals( doit) )
    {
        String err = "";
        String attributes   = StringUtils.checkString(fz_request.getParameter("attribs"), "");
        String permissions  = StringUtils.checkString(fz_request.getParameter("permissions"), "");
        
        roleId = rolebean.getRoleId();
        int companyid = ctx.getCompanyId();
        int catTreeId = ctr.getId();
        
        HashMap hmAttrGroupToCtgAccPrv = AttrGroupCtrl.buildAttrGroupHolderHashMap( attributes, permissions );

        ICtgAccessPrv voCtgAccessPrv = new CtgAccessPrv(ctx, ctr, roleId, hmAttrGroupToCtgAccPrv, true);

        // The transaction makes toDB and commit one unit. Any exception rolls back the whole write
        // and shows the error message instead of the success message. cleanUp then always runs.
        ctx.getDBContext().useTransaction( true );
        try
        {
            voCtgAccessPrv.toDB( 2 );
            ctx.getDBContext().commit();
            err = ctx.getMessage(ResourceList.GENERAL_INFO_ACCESS_PRIVILEGES_SUCCESSFULLY_CREATED).toString();
        }
        catch (Exception aex)
        {
            ctx.getDBContext().rollback();
            err = ctx.getMessage(ResourceList.GENERAL_INFO_ERROR_CREATING_ACCESS_PRIVILEGES).toString();
        }
        finally
        {
            ctx.getDBContext().cleanUp( );
        }
        
        out.println(UtilBean.showResult(ctx, err));
        showContent = true;
    }

    
    out.write("\n\n");
    
    // Renders the tree and role selectors with their current selections, above the editor form.
    out.print( sb.render(subMenu,
                         ctx.getMessage(ResourceList.GENERAL_INFO_HIERARCHY_ACCESS_PRIVILEGES).toString(),
                         "") );

    
    // The form posts back to this page with doit=save_access. onSubmit fills the attribs and
    // permissions fields from userList first.
    out.write("\n\n<form method='post' name='nodepriv_form' action='");
    out.print( Tools.getURL(ctx, subMenu));
    out.write("' onSubmit='return setupForSubmit(document.nodepriv_form)'>\n<input type=hidden name=doit value='save_access'>\n<input type=hidden name='attribs' value=''>\n<input type=hidden name='permissions' value=''>\n<input type=hidden name=sequence value='");
    out.print(sb.getSequence());
    out.write("'>\n");

    // The editor appears once a role has been selected, or after an edit_access or save_access
    // request.
    if ( sb.isBeanSelected(sel2)  || showContent )
    {
        TableBean t = new TableBean(fz_request, ctx, subMenu,
                                    ctx.getMessage(ResourceList.GENERAL_INFO_ACCESS_PRIVILEGES_EDITOR).toString(), 1,
                                    null,
                                    null,
                                    "");

        String[] row = new String[1];
        String[][] HmBeans = CtgViewUtils.getSelectOptionsTextValues ( ctx, ctr, false, true, false );
        String[] availableUserTexts = HmBeans[0];
        String[] availableUserValues = HmBeans[1];
        List attrSet = null;

        // If we are viewing this page for saving or editing an access for a particular node
        // We need to pass in the list of select attribute groups
        roleId = rolebean.getRoleId();
        // The role's existing access entry for this tree decides which attribute groups start in
        // the selected list. After a save this reflects what was just written.
        attrSet = AttrGroupCtrl.buildSelecteAttrGroupsSet( ctx, ctx.getCtgViewMgr().getCAPByCtgRole( ctr, roleId ).getHmAttrGroupHolder() );

        // Dual-list control: every general-type attribute group is available, and attrSet is
        // preselected. The list names "availableList" and "userList" must match what
        // setupForSubmit reads from nodepriv_form.
        row[0] = AttrGroupCtrl.getEntrySelectionCtrl(ctx, AttrGroup.getAllAttrGroupIdNameByType(ctx, AttributeGroupTypeEnum.GENERAL_ENUM), attrSet, "nodepriv_form", "availableList", "userList", true, true);

        t.addRow(row);

        
        // The save button is added to the navigation only when the editor is shown, so the form
        // cannot be submitted without it.
        extranav.addButton(UtilBean.getSubmitButton(ctx,
                                                    ctx.getImage(ResourceList.COMMON_IMAGE_COMMIT_BUTTON),
                                                    ctx.getMessage(ResourceList.GENERAL_INFO_SAVE_HIERARCHY_ACCESS_PRIVILEGES).toString(),
                                                    "nodepriv_form",
                                                    true, null));

        
        out.println(t.displayTable() );
    }

    out.write("\n");
    // The back link's state goes inside the form, so it survives the save post.
    out.print( back.getIntoForm() );
    out.write("\n</form>\n");
    out.print( ctx.getGUIContext().getLook().getScroller(subMenu, extranav) );
    out.write("\n");
    out.print( extranav.toString() );
    out.write("\n");
    out.write("\n");
    out.write("\n");
    out.write("\n");
    out.write("\n\n\n<!-- start footer -->\n\n");

    }

    ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));

    
    out.write("\n");
    // Client time is measured from initialTime, set at the top of the page. The server time from
    // the timer is appended and recorded for this page. Any failure there is only printed, so
    // timing never breaks the page.
    out.write("\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

    //Austin performance in use
    try {
      timer.stop();
      out.println("sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";");
      AustinPerformance.update(subMenu, timer.getDiff());
    } catch (Throwable t) {
      t.printStackTrace();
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

    } catch (Throwable t)
    {
    // By default the error output sends the top window to the static error page. Only when
    // exception_visible is "true" and ctx.isAustin() is true is the stack trace shown instead. The
    // inner catch swallows any further error, so the finally block always prints one of the two.
    String outputStr = "<script language=\"JavaScript\">\n" +
                    "top.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" + 
                    "</script>\n";
    try {
        if (!(t instanceof AustinException))
        {
          common.logger.Logger.getLogger("jsp.footer").error("Not an AustinException", t);
        }
        
        if ("true".equals(common.util.Configuration.getValue("exception_visible", "")) && ctx.isAustin())
        {
          CharArrayWriter ca = new CharArrayWriter(1000);
          java.io.PrintWriter outputStream = new java.io.PrintWriter( ca );
          t.printStackTrace( outputStream );
          outputStr = UtilBean.showError(ctx, ca.toString());
          outputStream.close();
        }
        
      } 
      catch (Throwable t2)
      {
      }
      finally
      {
        out.println(outputStr);
      }
    }
    finally {
      // Releases the page's DB resources first. It then dumps the performance log in a fresh
      // transaction, committed on success and rolled back on failure, and cleans up again. Last,
      // the thread registered at the start of the body is unregistered.
      try {
        ctx.getDBContext().cleanUp( );
        ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));

        ctx.getDBContext().useTransaction();
        ctx.getPerfLog().dump();
        ctx.getDBContext().commit();
      } catch (Throwable t1) {
        ctx.getDBContext().rollback();
        t1.printStackTrace();
        Logger.getLogger("jsp.footer").error("Performance: rollback",t1);
      }finally
      {
        ctx.getDBContext().cleanUp( );
      }
      // unregister thread and related resources
      FuzaoThread.unregisterThread();
    }

    // handle JSP forward if one has been set
    if (null != ctx 
        && null != ctx.getGUIContext()
        && ctx.getGUIContext().isJSPForwardSet())
    {

        // build the query string from the forward parameters
        StringBuffer parameters = new StringBuffer("");
        // Builds a query string from the forward parameters: "?" before the first entry and "&"
        // before each later one. {a=1, b=2} gives "?a=1&b=2", in HashMap iteration order. An
        // absent or empty map adds nothing.
        HashMap fz_hm_params = ctx.getGUIContext().getJSPForwardParams();
        if ((null != fz_hm_params)
            && (fz_hm_params.size() > 0))
        {
           Set fz_paramSet = fz_hm_params.entrySet();
           Iterator iter = fz_paramSet.iterator();

           int fz_i = 0;
           while (iter.hasNext())
           {
              Map.Entry me = (Map.Entry)iter.next();

              String mapElementKey = (String)me.getKey();
              String mapElementValue = ( String ) me.getValue();

              if (fz_i == 0)
              {
                 parameters.append("" + "?" + mapElementKey + "=" + mapElementValue + "");
              }
              else
              {
                 parameters.append("" + "&" + mapElementKey + "=" + mapElementValue + "");
              }
              fz_i++;
           }
        }

        // Encode with utf-8.  Then to be compatible with the forward, it changes
        // to ISO8859-1.
        java.lang.String parameters_fz = new String(parameters.toString().getBytes("UTF-8"), "ISO8859-1");
        // After the conversion above, each UTF-8 byte has become one ISO-8859-1 character. For
        // example, "é" turns into two characters before it is joined to the stored forward URL.
        String fz_url = ctx.getGUIContext().getJSPForwardURL() + parameters_fz;

        // reset JSP forward url
        ctx.getGUIContext().setJSPForwardURL(null);
        
        // clear output stream before forward to other page
        out.clear();
        // The forward URL was cleared above so it fires only once. Buffered output is discarded so
        // the target page starts from an empty response.
        pageContext.forward( fz_url );
        return;
    }

    
    out.write("\n");
    out.write("\n");
    out.write("\n");
    } catch (Throwable t) {
      // Any uncaught error drops buffered output and hands the exception to the container's page
      // error handling.
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(t);
    } finally {
      while (!_jspx_TagStack.empty()) ((Tag)_jspx_TagStack.pop()).release();
      // Always releases the page context, whether the request returned early, forwarded or failed.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
  /**
   * Shared by all requests to this page. Once set by the first request it stays true, and
   * _jspx_init is not called again.
   */
  private static boolean jspxInited = false;

}
