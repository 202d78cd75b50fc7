/*
 * Renders a page for picking a category tree (hierarchy) and one of its versions, and schedules an
 * immediate job that rolls the tree back to that version. A request first finds or creates the
 * session-scoped AustinContext stored as "ctx", sends users who are not logged in to the login
 * page, and checks the page privilege. It then writes the page header, with the session-timeout
 * script and breadcrumb, and the body, where two select beans walk the user through tree and
 * version. When the posted sequence reaches 5, a job is stored and a confirmation is shown. The
 * finally block always dumps the performance log inside a committed transaction, and any forward
 * URL set on the GUI context is followed after the page is built.
 */
package cynetra;

import com.ibm.ccd.content.interfaces.ICategoryTree;
import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;
import com.ibm.ccd.scheduler.common.Job;
import com.ibm.ccd.scheduler.common.Schedule;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.austinBeans.CategoryTreeBean;
import common.austinBeans.UniqueBean;
import common.austinBeans.UniqueObjectVersionBean;
import common.context.AustinContext;
import common.enum_.gen.ExecutableEnum;
import common.enum_.gen.ScheduleTypeEnum;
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
import common.security.interfaces.IUserData;
import common.selectBeans.BackLink;
import common.selectBeans.ISelectBean;
import common.selectBeans.SelectBeanManager;
import common.selectBeans.SelectCategoryTree;
import common.selectBeans.SelectUniqueObjectVersion;
import common.util.ButtonList;
import common.util.Checks;
import common.util.Configuration;
import common.util.Const;
import common.util.FuzaoThread;
import common.util.LocaleUtils;
import common.util.SessionBeanBasket;
import common.util.StringUtils;
import common.util.common.Attributes;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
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

/**
 * Servlet for one page: every page-specific lookup (URL, id, menu, title, privilege, activity log)
 * is keyed by subMenu.
 */
public class ctr_rollback extends HttpJspBase {


  /**
   * Page key passed to every ResourceList-based lookup on the context below; it is also recorded
   * in the user-activity log and in AustinPerformance.
   */
  static int subMenu = ResourceList.PAGE_OBJ_CTR_ROLLBACK;

  /**
   * Set once _jspx_init has run, so the init hook is entered at most once per class even under
   * concurrent first requests.
   */
  private static boolean _jspx_inited = false;

  /**
   * Init hook with nothing to do; it is still called once before the first request is served.
   */
  public final void _jspx_init() throws JspException {
  }

  /**
   * Handles one request end to end, writing into the buffered page writer. Every Throwable that
   * escapes the inner blocks ends up in handlePageException at the bottom.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

    PageContext pc = null;
    HttpSession session = null;
    JspFactory factory = null;
    JspWriter out = null;
    // Receives no pushes in this method, so the release loop in the last finally block finds it
    // empty.
    Stack _tag_stack = new Stack();

    try {
      // Double-checked start: the unsynchronized test skips the lock once init has run, and the
      // second test inside the lock stops two threads that both saw false from running init twice.
      if (!_jspx_inited) {
        synchronized (this) {
          if (!_jspx_inited) {
            _jspx_init();
            _jspx_inited = true;
          }
        }
      }
      factory = JspFactory.getDefaultFactory();
      response.setContentType("text/html;charset=ISO-8859-1");
      // Asks for a session and an 8192-character autoflushing buffer; out.clear() before the
      // forwards further down only works while that buffer has not yet been flushed.
      pc = factory.getPageContext(this, request, response, "", true, 8192, true);
      pc.getServletContext();
      pc.getServletConfig();
      session = pc.getSession();
      out = pc.getOut();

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

  // Turns off browser and proxy caching, because the page shows session-specific state and
  // privileges that must be checked on every visit.
  response.setHeader("Pragma","no-cache");
  response.setHeader("Expires","-1");
  response.setHeader("Cache-Control","no-cache");

      out.write("\n\n");
      out.write("\n\n");
 // Replaces the ISO-8859-1 content type set above with the configured charset, which also goes
 // into the meta tag in the head.
 response.setContentType("text/html; charset=" + Const.CHARSET_VALUE); 
      out.write("\n");
      AustinContext austin = null;
// Locking on the session keeps two parallel requests of the same session from each creating a
// context and one overwriting the other's "ctx" attribute.
synchronized (session) {
  austin = (AustinContext) pc.getAttribute("ctx", pc.SESSION_SCOPE);
  if (austin == null){
    try {
      // Creates the context through the page's own class loader when the session has none yet.
      austin = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
    } catch (ClassNotFoundException exc) {
      // This is thrown from inside a catch clause, so the next catch does not see it; it travels
      // to the outermost catch and handlePageException.
      throw new InstantiationException(exc.getMessage());
    } catch (Exception exc) {
      throw new ServletException(" Cannot create bean of class " + "common.context.AustinContext", exc);
    }
    // Storing it in session scope lets later requests and other pages of this session share the
    // same context.
    pc.setAttribute("ctx", austin, pc.SESSION_SCOPE);
  }
}
      out.write('\n');

  // From here on, all request parameters are read through this wrapper.
  FuzaoRequest trigoRequest = new FuzaoRequest(request);
  
  String tmp = null;
  // A trigo_login parameter marks a login attempt; the context then takes the user's identity from
  // this request before validity is checked.
  tmp = StringUtils.checkString(trigoRequest.getParameter("trigo_login"), null);
  if (null != tmp)
    austin.initializeContextFromRequest(trigoRequest);

  // Users without a valid security context are sent to the login page instead of getting any
  // content.
  if (!austin.getSecurityContext().isValid())
  {
      String forwardURL = null;

      // The current URL with its query string is kept only for the secure-invoker page or a login
      // attempt; in every other case null is stored, which clears any older target.
      if ((subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER) || (null != tmp))
      {
          forwardURL = new StringBuffer().append(trigoRequest.getRequestURI()).append("?").append(trigoRequest.getQueryString()).toString();
      }
      
      // Stored on the GUI context so the login flow can read where to return.
      austin.getGUIContext().setJSPForwardURL(forwardURL);

      out.write('\n');
// Clearing discards the newlines buffered so far, since a forward needs an uncommitted response.
// The return comes before the try below, so neither its perf-log end nor its DB cleanup runs on
// this path; only the outer finally releases the page context.
out.clear(); pc.forward(Tools.getURL(austin, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "" );
      return;
  }
    
  // Its finally block must always run the DB cleanup and perf-log dump, and its catch turns any
  // failure in the page body into a redirect script.
  try 
  {
    // Registers this thread under the page URL; FuzaoThread.unregisterThread in the finally block
    // undoes it.
    FuzaoThread.registerJSP(austin.getPageURL(subMenu));
    // Starts a fresh per-page timing; the "Page::" section opened here is closed in the finally
    // block.
    austin.getPerfLog().reset();
    austin.getPerfLog().begin("Page::" + austin.getPageURL(subMenu));
    // Denies access when the user lacks the view action named by page id plus "__view" and the
    // page is none of the listed exempt pages. A page id of X, for example, is checked against
    // action X__view.
    boolean deniedbyOA = subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE
                         && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT
                         && !(austin.getSecurityContext().hasAccess(ObjectActionInfo.getObjectActionId(austin.getPageId(subMenu) + "__view")))
                         && subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY
                         && subMenu != ResourceList.PAGE_OBJ_RENDERER
                         && subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP
                         && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT;

    // Pages flagged Austin-only are also refused to users for whom isAustin() is false.
    boolean deniedByAustinOnly = austin.getPageAustinOnlyFlag(subMenu)
                         && !austin.isAustin();

    // Help pages, whose id starts with HELP_, are never refused. A refusal marks the context
    // invalid, and that flag later makes the body show only a warning.
    if ((deniedbyOA || deniedByAustinOnly)  && !austin.getPageId(subMenu).startsWith("HELP_")) {
      austin.setValid(false);

    }

  // Records this page as the current sub-menu before the header is built from the GUI context.
  austin.getGUIContext().setCurrentSubMenu(subMenu);

    // Effective company id; the activity log uses it for Austin users.
    int companyId = austin.getCompanyId();

      out.write("\n\n");
      out.write('\n');
      out.write('\n');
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
      out.write("<!-- i18n_begin by devuser, 2004-07-19 -->\n");
      out.write("\n");
      out.write("<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\t\n");
      out.write("<!-- i18n_end by devuser, 2004-07-19 -->\n");
      out.write("\n");
      out.write("\n");
      out.write('\n');

// Adds a font-family attribute only when GB18030_enabled is "on"; if the key is missing the
// default "off" applies and the attribute stays empty.
String gbStyle = "";
if (Configuration.getValue("GB18030_enabled", "off").equals("on"))
  gbStyle = "style=\"font-family:\u5b8b\u4f53-18030\"";

      out.write("\n\n");
      out.write("<script>var initialTime = (new Date()).valueOf();</script>\n\n");
      out.write("\n<script language=\"JavaScript\">\n");
      out.write("    var pagectx = new Object();\n");
      out.write("    // i18n_begin by devlead, 2004-07-12\n");
      // The popup shows the selected option's text in full: it is first shown at zero size to read
      // scrollWidth, then hidden, then shown again at that width next to the mouse position.
      out.write("    var oPopup = window.createPopup();\n");
      out.write("function show(obj)\n");
      out.write("{   \n");
      out.write("    \n");
      out.write("    var display='<table><tr><td nowrap ");
      out.print(gbStyle);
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
      out.write("</script>\n\n");
      out.write("\n<script>var initialTime = (new Date()).valueOf();</script>\n");

  // Measures server-side time; the footer stops it and reports and records the difference.
  AustinTimer timer = new AustinTimer();
  // A locale parameter overrides the session locale for this and later requests of the session.
  if (null != trigoRequest.getParameter("locale"))
  {
    String locale = trigoRequest.getParameter("locale");

    String country = "";
    String lang = "";
    String variant = "";
    // Splits on underscores: "fr_CA_x" gives fr, CA and x, while "de" gives de with empty country
    // and variant. Runs of underscores count as one delimiter, so "en__X" gives country X, and
    // tokens after the third are ignored.
    StringTokenizer st = new StringTokenizer(locale, "_");
    if (st.hasMoreTokens())
    {
      lang = st.nextToken();
      if (st.hasMoreTokens())
      {
        country = st.nextToken();
        if(st.hasMoreTokens())
        {
          variant = st.nextToken();
        }
      }
    }

    // An empty parameter leaves all three parts empty and so sets a Locale with empty language.
    austin.getLocaleContext().setLocale(new Locale(lang, country, variant));
  }

  // Only bit 0 of the user's log flag turns on activity logging: flag 3 logs (3&1 is 1) and flag 2
  // does not.
  if ( (1&((IUserData)austin.getSecurityContext()).getLogFlag())==1)
  {
                        int userId = ((IUserData)austin.getSecurityContext()).getUserId();
                        // Austin users are logged under the context's effective company; all other
                        // users under their own company.
                        int companyIdForLog =
                           (austin.isAustin())
                                ? companyId
                                : ((IUserData)austin.getSecurityContext()).getCompanyId();
                                // Writes one activity row per request with user, company, page key
                                // and the current time.
                                GenSecLogUseractivityTable.insert
                                        (austin,
                                         new GenSecLogUseractivity
                                                   (userId,
                                                    companyIdForLog,   // Effective company id
                                                    subMenu,
                                                    (new Date())
                                                   )
                                        );
  }
  // Must run before the header, since later lookups read the current page from the local context.
  austin.getLocalContext().setPage(subMenu);

    austin.getPerfLog().begin("Page::Header::" + austin.getPageURL(subMenu));

    // A display_look parameter rebuilds the look before getLook() below supplies the style sheet
    // and paragraph markup.
    if (null != trigoRequest.getParameter("display_look"))
    {
        austin.getGUIContext().buildLook(trigoRequest.getParameter("display_look"));
    }

      out.write("\n\n<html ");

  // Right-to-left locales get dir="RTL" on the html element.
  if (LocaleUtils.isBidiRegion(austin.getLocaleContext().getLocale()))
  {

      out.write(" dir=\"RTL\" ");
    
  }

      out.write(">\n");
      out.write("<head>\n");
      out.write("<title>");
      out.print(Tools.displayTitle(austin, subMenu));
      out.write("</title>\n");
      out.write("<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n");
      out.write("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print(Const.CHARSET_VALUE);
      out.write("\">\n");
      out.write("\n");
      out.print(UtilBean.getHeadFont());
      out.write("\n");
      out.write("<script src=\"/js/tools.js\"></script>\n");
      out.write("\n");
      out.write("\n");
      out.write("<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n");
      out.write("<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n");
      out.write("<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n");
      out.write("\n");
      out.write("<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n");
      out.write("<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n");
      out.write("\n");
      out.write("<script>\n");
      out.write("function nyi() { alert('not yet implemented');}\n");
      out.write("Menu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n");
      out.write("//Menu.prototype.mouseHoverDisabled = true;\n");
      out.write("Menu.prototype.showTimeout = 250;\n");
      out.write("Menu.prototype.closeTimeout = 250;\n");
      out.write("</script>\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.print(austin.getGUIContext().getLook().getStyleSheet());
      out.write("\n");
      out.write("\n");
      out.print(UtilBean.getAppFont(austin));
      out.write("\n");
      out.write("\n");

  // Session timeout in seconds; if the setting is missing or not an int, 1800 is used. The warning
  // comes one sixth before expiry, by integer division.
  int sessionTimeOut = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 30 * 60);
  // Worked example: 1800 seconds gives 300, so the client warns after 1000*(1800-300) = 1,500,000
  // ms (25 minutes), and the message says 300/60 = 5 minutes. A timeout of 100 gives 16, which the
  // message shows as 0 minutes.
  int timeToWarn = sessionTimeOut / 6;

      out.write("\n");
      out.write("<script language=\"JavaScript\">\n\n");
      out.write("\n");
      // Both reset functions check the time since the last post. Once the warning point is passed,
      // they ask the user and submit a blank form that keeps the session alive; otherwise they
      // schedule themselves again for the remaining milliseconds.
      out.write("    setLastPostTime();\n");
      out.write("    function resetTrigoSessionIE4()\n");
      out.write("    {\n");
      out.write("        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n");
      out.write("        if (timeSinceLastPost >= ");
      out.print(1000 * (sessionTimeOut - timeToWarn));
      out.write(")\n");
      out.write("        {\n");
      out.write("            if (window.confirm(\"");
      out.print(austin.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[]{new StringBuffer().append((timeToWarn / 60)).append("").toString()}));
      out.write("\"))\n");
      out.write("            {\n");
      out.write("                var f = document.reset_session_form;\n");
      out.write("                f.submit();\n");
      out.write("                window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print(1000 * (sessionTimeOut - timeToWarn));
      out.write(");\n");
      out.write("            }\n");
      out.write("        }\n");
      out.write("        else\n");
      out.write("        {\n");
      out.write("            window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print(1000 * (sessionTimeOut - timeToWarn));
      out.write("-timeSinceLastPost);\n");
      out.write("        }\n");
      out.write("    }\n");
      out.write("\n");
      out.write("    function resetTrigoSessionPopup(a) {\n");
      out.write("        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n");
      out.write("        if (timeSinceLastPost >= ");
      out.print(1000 * (sessionTimeOut - timeToWarn));
      out.write(")\n");
      out.write("        {\n");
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
      out.print(austin.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[]{new StringBuffer().append((timeToWarn / 60)).append("").toString()}));
      out.write("\"))');\n");
      out.write("            reset_session_window.document.writeln('    {');\n");
      out.write("            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n");
      out.write("            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print(1000 * (sessionTimeOut - timeToWarn));
      out.write(");');\n");
      out.write("            reset_session_window.document.writeln('    }');\n");
      out.write("            reset_session_window.document.writeln('<\\/script>');\n");
      out.write("            reset_session_window.document.writeln('</body></html>');\n");
      out.write("            reset_session_window.close();\n");
      out.write("        }\n");
      out.write("        else\n");
      out.write("        {\n");
      out.write("            window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print(1000 * (sessionTimeOut - timeToWarn));
      out.write("-timeSinceLastPost);\n");
      out.write("        }\n");
      out.write("    }\n");
      out.write("\n");
      // IE4 clients post the keep-alive form into a hidden iframe; all others get a small popup
      // window that writes and submits its own form.
      out.write("    if (IE4)\n");
      out.write("    {\n");
      out.write("        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n");
      out.write("        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n");
      out.write("        document.writeln(\" action='/blank.jsp'></form>\");\n");
      out.write("        window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print(1000 * (sessionTimeOut - timeToWarn));
      out.write(");\n");
      out.write("    }\n");
      out.write("    else\n");
      out.write("    {\n");
      out.write("        window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print(1000 * (sessionTimeOut - timeToWarn));
      out.write(");\n");
      out.write("    }\n");
      out.write("</script>\n");
      out.write("\n");
      out.write("<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n");
      out.write("\n");
      out.print(UtilBean.getToolbarPos(austin));
      out.write("\n");
      out.write("\n");
      out.write("<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n");
      out.write("\n");
      out.write("<style type=\"text/css\">\n");
      out.write(".coolButton\t{width: 20; height: 20; margin: 1px;}\n");
      out.write("</style>\n");
      out.write("\n");
      out.write("</head>\n");
      out.write("\n");
      out.write("<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

  // buff collects the finished breadcrumb table, while strBuff holds the cells built so far,
  // innermost page last.
  StringBuffer buff = new StringBuffer();
  StringBuffer strBuff = new StringBuffer();

  // The menu tree for this page supplies both the breadcrumb labels and the color scheme's
  // separator image.
  TopMenu2 menu = austin.getMenu(subMenu);
  IColorScheme colorScheme = austin.getGUIContext().getColorScheme(menu.getColorSchemeName());

  // The open table tag goes first; the row cells are added once the parent walk below is done.
  buff.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");

  strBuff.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
  strBuff.append("<b><font color='#111111'>");

  strBuff.append(menu.getMainPageName(austin));
  strBuff.append("</font></b></td>");

  // Walks up to the root, each time building a new buffer of link cell, separator and the earlier
  // cells, so the root ends up leftmost. Menus A > B > C, with C current, give "A sep B sep C".
  while (null != menu.getParentMenu()) {
      menu = menu.getParentMenu();
      StringBuffer moreStr = new StringBuffer();
      StringBuffer temp = strBuff;
      strBuff = moreStr;
      // A top-level menu, which has no parent, is labelled with its own name; any other menu with
      // its main page name.
      String label = (null == menu.getParentMenu()) ? menu.getName() : menu.getMainPageName(austin);
      strBuff.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
      strBuff.append(austin.getPageURL(menu.getMainPageId()));
      strBuff.append("'><b><font color='#111111'>");
      strBuff.append(label);
      strBuff.append("</font></b></a></td>");
      strBuff.append("<td valign='middle'>" + colorScheme.getSeparatorImgTag(austin)+ "</td>");
      strBuff.append(temp);
  }

  // Once the walk ends, strBuff holds every cell from root to current page; it is closed here with
  // the row and table tags.
  buff.append(strBuff);
  buff.append("</tr></table>");

      out.write("\n");
      out.write("\n");
      // Content wrapper sized to the body width; the breadcrumb script and the whole page body are
      // written inside it.
      out.write("<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n");
      out.write("\n");
      out.write("<script language='JavaScript'>\n");
      out.write("\n");
      out.write("var page_bookmark_mylinks_extra = '';\n");
      out.write("var page_bookmark_mylinks_title = '';\n");
      out.write("var page_bookmark_mylinks_submenu_id = '';\n");

  // Pages that allow it are offered to the left frame's recently-visited list. Each step of the
  // nested frame lookup is null-checked, so a missing frame just skips the call.
  if (austin.getPageAddFlag(subMenu))
  {

      out.write("\n");
      out.write("   page_bookmark_mylinks_submenu_id = '");
      out.print(austin.getPageId(subMenu));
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

   // Builds the link markup that the left frame shows for this page; it points at this page's URL
   // and title.
   StringBuffer showstr = new StringBuffer();
   showstr.append("<a class=popupMenu target=rightframe href=\"");
   showstr.append(austin.getPageURL(subMenu));
   showstr.append("\">");
   showstr.append("<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">");
   showstr.append(austin.getPageTitle(subMenu));
   showstr.append("</td>");
   showstr.append("</a>");

      // Escaped for JavaScript because the markup sits inside a single-quoted script string.
      out.print(StringUtils.escapeForJS(showstr.toString()));
      out.write("');\n");
      out.write("           }\n");
      out.write("        }\n");
      out.write("    }\n");
}

      out.write("\n");
      out.write("\n");
      // Writes the breadcrumb into the parent window's path_of_active_page element, only when the
      // parent has that element.
      out.write("if (window.parent)\n");
      out.write("{\n");
      out.write("    if (window.parent.document.getElementById(\"path_of_active_page\"))\n");
      out.write("    {\n");
      out.write("        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
      out.print(buff.toString());
      out.write("\";\n");
      out.write("    }\n");
      out.write("}\n");
      out.write("\n");
      out.write("</script>\n");
      out.write("\n");

    // Emits the numeric page key and the string page id as hidden inputs.
    out.println("<input type=hidden name=pageId value='" + subMenu + "'>");
    out.println("<input type=hidden name=pageStr value='" + austin.getPageId(subMenu) + "'>");

    // Closes the header timing section and opens the body section, which is ended after the body.
    austin.getPerfLog().end("Page::Header::" + austin.getPageURL(subMenu));
    austin.getPerfLog().begin("Page::Body::" + austin.getPageURL(subMenu));

  // A refused request gets only a warning paragraph.
  if (!austin.isValid())
  {
    out.println(austin.getGUIContext().getLook().startParagraph(subMenu,"Warning",-1));
    out.println("You do not have privilege to access this page."+"<br>");
    out.println(austin.getGUIContext().getLook().endParagraph());
    // The invalid mark set by the privilege check lives on the session-wide context, so it is
    // cleared here to keep it from affecting the next request.
    austin.setValid(true);
  }
  else
  {

      out.write("\n");
      out.write("\n");
      out.write("<script>\n");
      // The sync-failure and item-modified messages go to the client as an object; both are
      // escaped for JavaScript strings.
      out.write("function smartrenderer()\n");
      out.write("{\n");
      out.write("  this.SYNC_FAIL_JS = \"");
      out.print( StringUtils.escapeForJS(austin.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()) );
      out.write("\";\n");
      out.write("  this.ITEM_MODIFIED_JS = \"");
      out.print( StringUtils.escapeForJS(austin.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()) );
      out.write("\";\n");
      out.write("  return this;\n");
      out.write("}\n");
      out.write("\n");
      out.write("var  SMARTRENDERER = smartrenderer();\n");
      out.write("</script>\n");

      out.write("\n\n");
      out.write("\n");
      out.write("<script language=\"JavaScript\">\n");
      out.write("\n\n");
      // Puts the chosen schedule id into the hidden sch_id field and posts the schedule popup form
      // defined at the end of the body.
      out.write("function submit_schedule_information_form(id)\n");
      out.write("{\n");
      out.write("    var f = document.schedule_information_form;\n");
      out.write("    f.sch_id.value = id;\n");
      out.write("    f.submit();\n");
      out.write("    return true;\n");
      out.write("}\n");
      out.write("\n");
      // Submits the rollback form only after the user confirms the localized warning; if the user
      // cancels, a localized "cancelled" alert is shown and nothing is posted.
      out.write("function submit_rollback_ctr_form() {\n");
      out.write("    var f = document.rollback_ctr_form;\n");
      out.write("    //var msg = 'Are you sure you wish to rollback the selected hierarchy ? This operation is NOT REVERSIBLE.';\n");
      out.write("\tvar msg = \"");
      out.print(austin.getMessage(ResourceList.CATEGORY_INFO_ROLLBACK_SELECTED_HIERARCHY).toString());
      out.write("\";\n");
      out.write("    if (confirm(msg)) {\n");
      out.write("        f.submit();\n");
      out.write("    }\n");
      out.write("    else {\n");
      out.write("        alert(\"");
      out.print(austin.getMessage(ResourceList.CATEGORY_INFO_ROLLBACK_OPERATION_CANCELLED).toString());
      out.write("\");\n");
      out.write("    }\n");
      out.write("}\n");
      out.write("\n");
      out.write("</script>\n");
      out.write("\n");

    //
    // Beans objects
    //
    CategoryTreeBean ctrBean = SessionBeanBasket.getCatTree(austin);
    // The tree comes from a session bean, so a tree selected on an earlier request is still
    // current here.
    ICategoryTree ctr = ctrBean.getBean();
    UniqueBean idBean = new UniqueBean(ctr);
    // Session-held version bean; its id is the version the job rolls back to.
    UniqueObjectVersionBean versionBean = SessionBeanBasket.getUniqueObjectVersion(austin);
    // Tree id from the request, checked by Checks before use.
    int ctr_id = Checks.checkCategoryTreeId(trigoRequest.getParameter("ctr_id"));

    //
    // Buttons List
    //
    BackLink backLink = new BackLink(trigoRequest);

    //
    // Subtasks initialization
    //
   Object secObp = ((ISecurityAccessHandler)austin.getSecurityContext()).getSelectBeanSecurityObject(ObjectActionInfo.Hierarchy__rollback);  
   // The tree selector works on the session tree bean and gets the security object for the
   // Hierarchy__rollback action.
   SelectCategoryTree selCTR = new SelectCategoryTree (austin, ctrBean, secObp);
    // The version selector reads the tree through idBean, so it lists versions of whatever tree
    // idBean holds.
    SelectUniqueObjectVersion selCtrVer = new SelectUniqueObjectVersion (austin, idBean, false);
    ISelectBean[] beans = new ISelectBean[] { selCTR, selCtrVer };

    // The manager runs the tree selector, then the version selector, and renders them under the
    // localized rollback title with a leading space.
    SelectBeanManager selectBeanManager = new SelectBeanManager(austin, trigoRequest, subMenu,
        " " + austin.getMessage(ResourceList.CATEGORY_INFO_HIERARCHY_ROLLBACK).toString(), "", false, beans);
    // Points idBean at whatever tree the session bean holds right after the manager is set up.
    idBean.setBean(ctrBean.getBean());

    // When a valid ctr_id is sent, that tree is loaded and stored in both beans, the manager moves
    // to sequence 2, and the tree's current version becomes the preselected version.
    if (Checks.isCategoryTreeIdValid(ctr_id)) {
        ctr = austin.getCatalogMgr().getCategoryTreeById(ctr_id);
        ctrBean.setBean(ctr);
        idBean.setBean(ctr);
        selectBeanManager.setSequence(2);
        versionBean.setId(ctr.getVersionId());
    }

          out.write("\n\n");
          // Renders the selectors with the "choose hierarchy to rollback" prompt.
          out.print(selectBeanManager.render(subMenu, austin.getMessage(ResourceList.CATEGORY_INFO_CHOOSE_HIERARCHY_TO_ROLLBACK).toString(), ""));
          out.write("\n\n");
      //
      // Buttons List
      //
      ButtonList bl = new ButtonList();

      // The back button is always shown; the rollback button is only added once a version is
      // chosen.
      bl.addButton(austin, backLink);

      // Once a version is selected, shows a caution box naming the tree, with the name escaped for
      // HTML, and offers the rollback button.
      if (selectBeanManager.isBeanSelected(selCtrVer)) {
          out.println("<table width='100%' border='0' cellspacing='1' cellpadding='0' bgcolor='#000000'>"
              + "<tr><td>");
          out.println("<table width='100%' border='0' cellspacing='0' cellpadding='3' bgcolor='#dddddd'>"
              + "<tr><td>");

          out.println(austin.getImageString(
              ResourceList.CATEGORY_IMAGE_HIERARCHY_WARNING_ICON, null, 0));
          out.println("<font color='DD0000'><b>&nbsp;");
          out.println(austin.getMessage(
              ResourceList.CATEGORY_INFO_CAUTION_NOTE_FOR_ROLLBACK, 
              new Object[] { StringUtils.escapeForHTML(ctr.getName()) }).toString());
          out.println("</b></font>");

          out.println("</td></tr>" + "</table>" + "</td></tr>" + "</table>"
              + "<br>");

          // The button only runs the client confirm function; the actual post comes from
          // rollback_ctr_form.
          bl.addButton(UtilBean.getSubmitButtonJS(austin, austin
              .getImage(ResourceList.COMMON_IMAGE_ROLLBACK_BUTTON),
              "onClick='submit_rollback_ctr_form(); return false'", true, null));

          bl.addSpace();
      }

      // Sequence 5 is the value the rollback form's hidden field posts. Unless a ctr_id was also
      // sent, ctr is still the tree read from the session bean, and the version comes from the
      // session version bean.
      if (selectBeanManager.getSequence() == 5) {
          try {
              int userId = ((IUserData)austin.getSecurityContext()).getUserId();
              // The job passes tree id and version id to the executable as attributes.
              ExecutableEnum jobClass = ExecutableEnum.CTR_ROLLBACK_ENUM;
              Attributes attributes = new Attributes();
              attributes.addToValues("ctr_id", ctr.getId());
              attributes.addToValues("version_id", versionBean.getId());

              // The job description is the localized message plus the version's display name and a
              // closing bold tag. It runs as the current user under the effective company.
              Job job = new Job(austin,
                  jobClass,
                  austin.getMessage(
                      ResourceList.CATEGORY_INFO_ROLLING_BACK_TO_VERSION,
                      new Object[] { ctr.getName() }).toString()
                      + austin.getCatalogMgr().getVersionDisplayName(ctr, versionBean.getId())
                      + "</b>",
                  userId,
                  ((IUserData)austin.getSecurityContext()).getEffCmpId(),
                  attributes,
                  'N');
              // Immediate schedule, created with id -1; its real id is read only after the job is
              // stored.
              Schedule schedule = new Schedule(austin, -1, austin
                  .getMessage(ResourceList.CATEGORY_INFO_HIERARCHY_ROLLBACK)
                  .toString(), ScheduleTypeEnum.IMMEDIATE_ENUM);
              job.addSchedule(schedule);
              // Stores the job together with the schedule added just before; the schedule id read
              // next comes from this insert.
              job.insertToDb();

              // The result message embeds a button that opens the schedule popup for this schedule
              // id.
              String scheduleId = String.valueOf(schedule.getScheduleId());
              String anchor = UtilBean
                  .getSubmitButtonJS(
                      austin,
                      austin.getImage(ResourceList.COMMON_IMAGE_SCHEDULE_VIEW),
                      "onClick=\"parent.location='"
                          + Tools.getURL(austin,
                              ResourceList.PAGE_OBJ_SCHEDULE_POPUP)
                          + "?sch_id="
                          + scheduleId
                          + "'; return false;\"", true, null);

              out.println(UtilBean
                  .showResult(austin, austin.getMessage(
                      ResourceList.CATEGORY_INFO_HIERARCHY_ROLLBACK_HAS_BEEN_SCHEDULED,
                      new Object[] { anchor }).toString()));

              // A new empty tree replaces the session tree, so the next request starts with no
              // tree selected.
              ctrBean.setBean(austin.getCatalogMgr().newCategoryTree());
          } catch (AustinException e1) {
              // Only AustinException becomes an inline error; any other failure escapes to the
              // outer catch and its redirect to the error page.
              out.println(UtilBean.showError(austin, austin.getMessage(
                  ResourceList.CATEGORY_ERROR_FAILED_ROLLBACK_SCHEDULE)
                  .toString()));
          }
      }

      out.write("\n\n");
 // Writes the look's scroller for the button list, then the buttons themselves.
 out.println(austin.getGUIContext().getLook().getScroller(subMenu, bl));
      out.write("\n\n");
 out.print(bl);
      out.write("\n\n");
      // Posts back to this page; its fields are a hidden sequence of 5, the value the scheduling
      // branch tests for, and the back link.
      out.write("<form method='post' name='rollback_ctr_form' action=\"");
      out.print(Tools.getURL(austin, subMenu));
      out.write("\">\n");
      out.write("<input type='hidden' name='sequence' value='5'>\n");
      out.print(backLink.getIntoForm());
      out.write("\n"); 
      out.write("</form>\n");
      out.write("\n");
      out.write("\n");
      // Posts a schedule id to the schedule popup page; submit_schedule_information_form fills
      // sch_id.
      out.write("<form method=post name=schedule_information_form action='");
      out.print(Tools.getURL(austin, ResourceList.PAGE_OBJ_SCHEDULE_POPUP));
      out.write(" '>\n");
      out.write("<input type=hidden name=sch_id>\n");
      out.print(backLink.getIntoForm());
      out.write("\n"); 
      out.write("</form>\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("<!-- start footer -->\n");
      out.write("\n");

  }

  // Closes the body timing for both the refused and the normal path.
  austin.getPerfLog().end("Page::Body::" + austin.getPageURL(subMenu));
  

      out.write("\n\n");
      // Client time is measured from initialTime, set in the early script, up to this point in the
      // page.
      out.write("<script>\n");
      out.write("if (null != initialTime)\n");
      out.write("{\n");
      out.write("  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n");
      out.write("}\n");

  try
  {
    // Adds the server time to the client performance string and records it per page; any error
    // here is only printed so that the page still completes.
    timer.stop();
    out.println("sPerformance += \"[Server (ms): "+timer.getDiff()+"]\";");
    AustinPerformance.update(subMenu, timer.getDiff());

  }
  catch (Throwable localT)
  {
    localT.printStackTrace();
  }

      out.write("\n");
      out.write("// alert(sPerformance);\n");
      out.write("</script>\n");
      out.write("\n");

  out.println(austin.getGUIContext().getLook().displayBottomRow(subMenu));

      out.write("       \n");
      out.write("\n");
      out.write("</body>\n");
      out.write("</html>\n");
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
  catch (Throwable causedBy)
  {
    // The default response to a page failure is a script that sends the top window to the static
    // error page.
    String msg = "<script language=\"JavaScript\">\n"+
                 "top.document.location.href = \"" + Tools.getURL(austin, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
                 "</script>\n";
    try {
      // AustinException failures are not logged here; every other kind is logged to jsp.footer
      // with its stack trace.
      if(!(causedBy instanceof AustinException))
      {
        Logger.getLogger("jsp.footer").error("Not an AustinException", causedBy);
      }
      // Only when exception_visible is "true" and the user is an Austin user does the stack trace,
      // shown as an error block, replace the redirect.
      if ("true".equals(Configuration.getValue("exception_visible","")))
      {
        if (austin.isAustin())
        {
          CharArrayWriter caw = new CharArrayWriter(1000);
          PrintWriter pw = new PrintWriter(caw);
          causedBy.printStackTrace(pw);
          msg = UtilBean.showError(austin, caw.toString());
          pw.close();
        }
      }
    }
    catch (Throwable t)
    {}
    finally
    {
      // Prints whichever message was built, even if building the stack trace failed.
      out.println(msg);
    }
  }
  finally
  {
    // Cleans up the page's DB context, closes the page timing, then dumps the perf log inside a
    // fresh transaction that is committed.
    try {
        austin.getDBContext().cleanUp();
        austin.getPerfLog().end("Page::" + austin.getPageURL(subMenu));
        austin.getDBContext().useTransaction();
        austin.getPerfLog().dump();
        austin.getDBContext().commit();
    }
    catch (Throwable localT) {
      // Any failure while dumping rolls back and is logged; the inner finally cleans up the DB
      // context either way.
      austin.getDBContext().rollback();
      localT.printStackTrace();
      Logger.getLogger("jsp.footer").error("Performance: rollback",localT);
    }
    finally {
        austin.getDBContext().cleanUp();
    }
    
    // Pairs with registerJSP at the start of the inner try.
    FuzaoThread.unregisterThread();
  }
  
  
  // Pages or beans may have asked for a forward during processing; it is done now, after the page
  // is built, and the buffered page is discarded.
  if (null != austin && null != austin.getGUIContext() && austin.getGUIContext().isJSPForwardSet())
  {
      HashMap paramMap = austin.getGUIContext().getJSPForwardParams();

      StringBuffer forwardParams = new StringBuffer("");
      // Appends the parameters in HashMap iteration order, the first with "?" and the rest with
      // "&". A map of a=1 and b=2 gives "?a=1&b=2" or "?b=2&a=1".
      if (null != paramMap && paramMap.size() > 0)
      {

          Set paramSet = paramMap.entrySet();
          Iterator itor = paramSet.iterator();

          int i = 0;
          while (itor.hasNext())
          {
              Map.Entry entry = (Map.Entry) itor.next();
              String key = (String) entry.getKey();
              String value = (String) entry.getValue();
              if (i == 0)
              {
                  forwardParams.append(new StringBuffer().append("?").append(key).append("=").append(value).append("").toString());
          } else
          {
              forwardParams.append(new StringBuffer().append("&").append(key).append("=").append(value).append("").toString());
          }
          i++;
      }
      }
      
      // The UTF-8 bytes of the query are re-read as ISO8859-1, one char per byte, so a two-byte
      // character such as é becomes two chars.
      StringBuffer forwardURL = new StringBuffer().append(austin.getGUIContext().getJSPForwardURL())
          .append(new String(forwardParams.toString().getBytes("UTF-8"), "ISO8859-1"));
      
      
      // Clearing the forward target makes it fire once; a later request does not follow it again.
      austin.getGUIContext().setJSPForwardURL(null);
out.clear(); pc.forward(forwardURL.toString() );
      return;
  }
  
      out.write('\n');
      out.write('\n');
      out.write('\n');
    } catch (Throwable t) {
      // Any uncaught failure discards the buffered output and lets the container's page exception
      // handling respond.
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pc != null)
        pc.handlePageException(t);
    } finally {
      // Releases leftover tags and always returns the page context to the factory.
      while (!_tag_stack.empty()) {
        ((Tag) _tag_stack.pop()).release();
      }
      if (factory != null) {
        factory.releasePageContext(pc);
      }
    }
  }
}
