/*
 * Renders an administration console that lists the scripts of one selected script type as a paged
 * table, filtered by the first character of each name, with an edit or view button per row.
 * _jspService obtains or creates the session-scoped AustinContext, forwards unauthenticated users
 * to the login page, and checks view access. It then writes the page header, the session-timeout
 * script and the drill-down path. When access holds, it reads the script_type and alpha
 * parameters, draws the type drop-down and letter bar, and calls displayScripts to fill a
 * TableBean. A finally block closes performance logging and commits or rolls back the database
 * context, and a pending forward URL on the GUI context is then followed.
 */
package administration;

import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;
import com.ibm.icu.text.Collator;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.context.AustinContext;
import common.enum_.gen.DocAttrsEnum;
import common.enum_.gen.ScriptTypeEnum;
import common.enum_.gen.TableRowsPerPageEnum;
import common.enum_.gen.UserSettingEnum;
import common.error.AustinException;
import common.gendb.GenSecLogUseractivity;
import common.gendb.GenSecLogUseractivityTable;
import common.interpreter.util.ScriptManager;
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
import common.security.interfaces.ISecurityAuthenticationHandler;
import common.security.interfaces.IUserData;
import common.security.interfaces.IUserSettingMgr;
import common.selectBeans.BackLink;
import common.util.ButtonList;
import common.util.Configuration;
import common.util.Const;
import common.util.FuzaoThread;
import common.util.LocaleUtils;
import common.util.StringUtils;
import common.web.webactions.gen.NewScriptWA;
import common.web.webobjects.controls.SelectInputCtrl;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;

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
 * Servlet page whose only state is the static page id and the one-time init flag; everything per
 * request lives in the session's AustinContext and in locals of _jspService.
 */
public class scripts_console extends HttpJspBase {


    /**
     * Page id used for every per-page lookup below: the access check, page URL, title, menu,
     * activity log entry, performance keys and table settings.
     */
    static int subMenu = ResourceList.PAGE_OBJ_SCRIPTS_CONSOLE;

    static final String cvsHeader = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/public_html/administration/scripts_console.jsp#1 $";
    static final String cvsTagName = "$Name:  $";
    /**
     * One-time init flag shared by every instance, checked twice around a lock in _jspService so
     * _jspx_init runs once even under concurrent first requests.
     */
    private static boolean _jspx_inited = false;

    /**
     * Adds a two-column header and one row per matching script to tb. show_alpha must be non-null:
     * "All" keeps every name, "Other" keeps names whose first character is not a letter, and any
     * other value keeps names whose first character equals it ignoring case. For example, with
     * names "build", "Backup" and "1load", "B" keeps "build" and "Backup", while "Other" keeps
     * only "1load". Each name is read through substring(0,1) and charAt(0), so names are expected
     * to be non-empty.
     */
    public void displayScripts(
                                AustinContext ctx,
                                TableBean tb,
                                ScriptTypeEnum type,
                                String show_alpha) throws AustinException {
        MessageBundle.Image edit_image = ctx.getImage(ResourceList.COMMON_IMAGE_EDIT_BUTTON);
        MessageBundle.Image view_image = ctx.getImage(ResourceList.COMMON_IMAGE_VIEW_BUTTON);
        // One permission decides two things: whether the header shows a new-script control and
        // whether rows get the edit image rather than the view image.
        boolean bNew = ((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.Script__create_modify_scripts);
        ScriptManager scriptManager = new ScriptManager(ctx);
        // The numeric type goes into both the new-script action and each row's onclick, while the
        // localized string labels the header and the empty-list message.
        int script_type_int = ((common.enum_.Enum)type).num;
        String script_type_string = ((common.enum_.Enum)type).toString(ctx);
        String ctrl_str = "";

        if (bNew)
        {
            // Without create or modify access ctrl_str stays "", so the header's second cell is an
            // empty centered block.
            ctrl_str = new NewScriptWA(ctx, script_type_int).getSubmit(true);
        }

        // The header has two cells: the localized type name and the new-script control.
        tb.addHeader(new String[] { script_type_string, "<center>"+ctrl_str+"</center>" });

        String[][] sDefs;

        // Each entry is a String[] whose [0] is the script name and whose [1] is compared with
        // "yes" below as the generated flag.
        sDefs = scriptManager.getScriptNamesWithAttrib(type, DocAttrsEnum.GENERATED_ENUM);
        // Declared final so the anonymous comparator can capture it; the collator comes from the
        // user's current locale, so the sort order follows that locale.
        final Collator   col = ctx.getLocaleContext().getCollator();

        // Both names are upper-cased before collation so case does not split the ordering;
        // "alpha", "Beta" and "ALPHA2" sort as ALPHA, ALPHA2, BETA under most locales rather than
        // putting every capital first.
        Arrays.sort(sDefs, new Comparator() {
        public int compare(Object o1, Object o2) {
            String[]    s1 = (String[]) o1;
            String[]    s2 = (String[]) o2;
            int         iResult = col.compare(s1[0].toUpperCase(), s2[0].toUpperCase());

            return iResult;
          }
        });

        // One array is refilled for every row and handed to addRow each time.
        String[] row = new String[2];

        // If no scripts are found, a single row carries the localized not-found message naming the
        // type, with an empty button cell, and the loop is skipped.
        if (sDefs==null || sDefs.length<=0)
        {
            row[0]=ctx.getMessage(ResourceList.CONSOLE_INFO_NO_FOUND, new Object[] { script_type_string }).toString();
            row[1] = "";
            tb.addRow(row);
            return;
        }

        for (int i = 0; i < sDefs.length; i++)
        {
            String script_name = sDefs[i][0];

            /* when user clicks on display all, all scripts must be displayed */
            if ( !show_alpha.equals("All") )
            {
                // skip it if it's not starting with showalpha
                if (!(script_name.substring(0, 1).equalsIgnoreCase(show_alpha)) )
                {
                    // A non-matching name survives only when the filter is "Other" and its first
                    // character is not a letter. For example, under "Other", "_tmp" is kept, but
                    // "alpha" fails both the equality test and the non-letter test and is skipped.
                    if (!(show_alpha.equals("Other") && !Character.isLetter(script_name.charAt(0))))
                        continue;
                }

            }

            // Only the exact string "yes" marks a script as generated; any other value, including
            // null, counts as not generated.
            boolean script_generated = "yes".equals(sDefs[i][1]);

            // The script name is JavaScript-escaped and then HTML-escaped before it goes into the
            // single-quoted onclick attribute. The numeric script type is written as is.
            String edit_click_string = "onclick='submitScriptForm(\"false\", \""+StringUtils.escapeForHTML(StringUtils.escapeForJS(script_name)) + "\", \"" + script_type_int + "\"); return false'";

            // The display cell gets only the HTML-escaped name, while the onclick above carries
            // the JS-then-HTML-escaped form of the same name.
            row[0] = StringUtils.escapeForHTML(script_name);
            // The edit image appears only for a non-generated script when the user may create or
            // modify scripts. Generated scripts and users without that permission get the view
            // image. Both buttons run the same submitScriptForm call, so the edit page receives
            // identical fields either way.
            if (!script_generated && bNew)
                row[1] = "<center>"+UtilBean.getSubmitButtonJS(ctx,
                                                        edit_image,
                                                        edit_click_string,
                                                        true, null)+"</center>";
            else
                row[1] = "<center>"+UtilBean.getSubmitButtonJS(ctx,
                                                    view_image,
                                                    edit_click_string,
                                                    true, null)+"</center>";

            tb.addRow(row);
        }
    }
  /**
   * Hook run once per class through the flag in _jspService; it has no body.
   */
  public final void _jspx_init() throws JspException {
  }
  /**
   * Handles one request end to end. It sets up the page context, resolves the session context,
   * authenticates, renders the header and body, reports errors, and cleans up. It may then forward
   * to a URL queued on the GUI context. Any Throwable that escapes is handed to
   * handlePageException after the buffer is cleared.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {
    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    HttpSession session = null;
    JspWriter out = null;
    Object page = this;
    JspWriter _jspx_out = null;
    // Tag stack whose remaining entries are released in the outermost finally.
    Stack _jspx_iFilter = new Stack();


        try {
            // Double-checked test: the unsynchronized read skips the lock on later requests, and
            // the second read inside the lock stops two first requests from both running init.
            if (!_jspx_inited) {
              synchronized (this) {
                if (!_jspx_inited) {
                  _jspx_init();
                  _jspx_inited = true;
                }
              }
            }
            _jspxFactory = JspFactory.getDefaultFactory();
            // A second setContentType call further down names Const.CHARSET_VALUE instead.
            response.setContentType("text/html;charset=ISO-8859-1");
            // Session enabled, 8192-character buffer with autoflush. The out.clear() calls before
            // each forward below work only while nothing has been flushed yet, so output written
            // before a forward must fit in this buffer.
            pageContext = _jspxFactory.getPageContext(this, request, response,
                        "", true, 8192, true);
            pageContext.getServletContext();
            pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();
            _jspx_out = out;

      out.write("<!--\n-- Acme Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Acme Ltd. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure\n-- restricted by GSA ADP Schedule Contract with Acme Ltd.\n-->\n\n");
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
      out.write("\n");
      out.write("\n");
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

// Three no-cache headers keep browsers and proxies from replaying a stale list of scripts.
response.setHeader("Pragma","no-cache");
response.setHeader("Expires","-1");
response.setHeader("Cache-Control", "no-cache");


      out.write("\n\n");
      out.write("\n\n");

    response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);

      out.write("\n");

    AustinContext ctx;
    ctx = null;
    // Locking on the session keeps two parallel requests of one session from each creating a
    // context. The context is stored under "ctx" in session scope and shared by every page of the
    // session.
    synchronized(session) {
        ctx = (AustinContext)pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
        if (ctx == null)
            {
            try {
                // Beans.instantiate builds the context through its no-argument constructor. A
                // missing class is rethrown as InstantiationException and any other failure is
                // wrapped in ServletException, and both reach the outer catch.
                ctx = (AustinContext) Beans.instantiate(getClass().getClassLoader(), "common.context.AustinContext");
                } catch (ClassNotFoundException ex) {
               throw new InstantiationException(ex.getMessage());
          } catch (Exception ex)  {
               throw new ServletException (" Cannot create bean of class " + "common.context.AustinContext", ex);
          }
            pageContext.setAttribute("ctx", ctx , PageContext.SESSION_SCOPE);
            }
        }
      out.write("\n");
      // All parameters below are read through this wrapper rather than the raw request.
      FuzaoRequest request2 = new FuzaoRequest(request);
     
 // When checkString yields a non-null trigo_login value, the context is initialized from this
 // request before validity is tested, so a login carried in the URL can authenticate on the spot.
 String strTrigoLogin = StringUtils.checkString(
        request2.getParameter("trigo_login"), null);

if (null != strTrigoLogin) {
    ctx.initializeContextFromRequest(request2);
}

// For an invalid session, the return URL is kept only when the page is the secure invoker or a
// trigo_login parameter was sent. Because || binds tighter than ?:, the test reads (secure invoker
// || login present). Otherwise the stored forward URL is set to null.
if (!((ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid()) {
    String sPostUrl =
        (subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER
          || null != strTrigoLogin ? (request2.getRequestURI()
          + "?" + request2.getQueryString()) : null);
    ctx.getGUIContext().setJSPForwardURL(sPostUrl);

      out.write("\n");

    // The buffered output is discarded so the login page starts clean. The return skips the body,
    // but the outer finally still releases the page context.
    out.clear();
    pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");

  return;  
    }

    // Everything from here to the footer runs inside this try, whose finally always closes the
    // performance entry, finishes the database work and unregisters the thread.
    try {
        // Paired with FuzaoThread.unregisterThread in the finally below.
        FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
        // The performance log is reset per request; the "Page::" entry begun here is ended in the
        // finally block.
        ctx.getPerfLog().reset();
        ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

        // Access is denied only when the user lacks the "<pageId>__view" permission and the page
        // is none of the exempt pages listed. For this page it reduces to the permission check.
        boolean no_access = subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT && !((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(common.security.ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu)+"__view"))
            &&
            subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY &&
            subMenu != ResourceList.PAGE_OBJ_RENDERER
            &&  subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP &&
            subMenu != ResourceList.PAGE_OBJ_SIGN_OUT
            ;
        // A page flagged as Austin-only is refused to any context for which isAustin() is false.
        boolean austin_only = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();

        // Pages whose id starts with "HELP_" are never invalidated. An invalid context makes the
        // body below print a warning instead of the console.
        if ((no_access || austin_only) &&
            ctx.getPageId(subMenu).indexOf("HELP_") != 0)
        {
            ctx.setValid(false);
        }

        ctx.getGUIContext().setCurrentSubMenu(subMenu);

        // Read once here for the activity log entry below.
        int companyId = ctx.getCompanyId();

      out.write("\n\n");
      out.write("\n");
      out.write("\n");
      out.write("<!-- \n-- Acme Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Acme Ltd. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Acme Ltd.\n--> \n");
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
      out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>	\n<!-- i18n_end by jdoe, 2004-07-19 -->\n\n");
      out.write("\n");
      out.write("\n");

   // font setting for GB18030
   String GB18030_font_setting="";
   // The flag is read from configuration with "off" as default; only the exact value "on" adds the
   // font style to the popup cell.
   if(Configuration.getValue("GB18030_enabled","off").equals("on")){
   		GB18030_font_setting = "style=\"font-family:宋体-18030\"";
   }

      out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
      // Client function show(obj) fills a popup with the selected option's text. It shows it once
      // at width 0 to measure scrollWidth, then hides it and shows it again at that width near the
      // mouse.
      out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n    // i18n_begin by asmith, 2004-07-12\n    var oPopup = window.createPopup();\nfunction show(obj)\n{   \n    \n    var display='<table><tr><td nowrap ");
      out.print(GB18030_font_setting);
      out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n//i18n_end\n</script>\n\n\n");
      out.write("<script>var initialTime = (new Date()).valueOf();</script>\n");

// Server-side timer read at the footer, where the elapsed milliseconds are written into
// sPerformance and recorded per page.
AustinTimer timer = new AustinTimer();

        // A locale parameter of the form lang_country_variant is split on underscores, and missing
        // parts stay "". For example, "fr_CA" gives Locale("fr", "CA", ""). It is applied before
        // any message, title or direction check below, so the whole page uses it.
        if (null != request2.getParameter("locale"))
        {
            String locale = request2.getParameter("locale");
            String lang = "", country = "", variant = "";
            java.util.StringTokenizer st;

            st = new java.util.StringTokenizer(locale, "_");
            if (st.hasMoreTokens())
            {
                lang = st.nextToken();
                if (st.hasMoreTokens())
                {
                    country = st.nextToken();
                    if (st.hasMoreTokens())
                        variant = st.nextToken();
                }
            }

            ctx.getLocaleContext().setLocale(new Locale(lang, country, variant));
        }

        // Only bit 0 of the log flag enables activity logging. A flag of 3 logs this visit; a flag
        // of 2 does not.
        if ((1 & ((IUserData) ctx.getSecurityContext()).getLogFlag()) == 1)
        {
            // log action
            int user_id = ((IUserData) ctx.getSecurityContext()).getUserId();
            // An Austin context logs against the current working company, and any other user logs
            // against their own company.
            int this_companyId = (ctx.isAustin()) ? companyId : ((IUserData) ctx.getSecurityContext()).getCompanyId();
            GenSecLogUseractivityTable.insert(ctx, new GenSecLogUseractivity(user_id, this_companyId, subMenu, new Date()));
        }

        ctx.getLocalContext().setPage(subMenu);

        // Header timing segment, ended just before the body segment begins.
        ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));
        // A display_look parameter rebuilds the look before its stylesheet is written a few lines
        // below.
        if (null != request2.getParameter("display_look"))
            ctx.getGUIContext().buildLook(request2.getParameter("display_look"));
      out.write("\n\n<html ");
 // Right-to-left locales get dir="RTL" on the html element.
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
     // session timeout, used for the client-side reset warning
     int timeout = StringUtils.checkInt(
        common.util.Configuration.getValue("max_inactive_interval"), 30*60);
     // Integer arithmetic throughout. With 1800 seconds, warningFor becomes 300, timeout becomes
     // 1500 seconds and warningFor becomes 5 minutes, so the client warns after 1500000 ms. With
     // 100 seconds the values are 16, 84 and 0 minutes.
     int warningFor = timeout / 6;  // warn 1/6 before the session is actually timed out

     timeout -= warningFor; // seconds until the warning is shown
     
     warningFor /= 60; // in minutes for display
      // Client script: under IE4 it confirms and submits a hidden form into a zero-size iframe.
      // Otherwise it opens a small popup that confirms and submits. Each path reschedules itself
      // after the full timeout on reset, or after the remaining time (timeout*1000 minus time
      // since the last post) when the warning is not yet due.
      out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print( timeout * 1000 );
      out.write(")\n        {\n            if (window.confirm(\"");
      out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] { warningFor + "" }));
      out.write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print( timeout * 1000 );
      out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print( timeout * 1000);
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print( timeout * 1000 );
      out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");
      out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] { warningFor + "" }));
      out.write("\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print( timeout * 1000 );
      out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print( timeout * 1000 );
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print( timeout * 1000 );
      out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print( timeout * 1000 );
      out.write(");\n    }\n</script>\n\n");
      out.write("<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
      out.print(UtilBean.getToolbarPos(ctx));
      out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

    // Builds the drill-down path as one table row. The current menu's page name is the last cell,
    // and each ancestor is prepended as a link followed by a separator image. For a menu C under B
    // under root A, the row reads A, sep, B, sep, C.
    java.lang.StringBuffer sbDrillDownPath = new java.lang.StringBuffer();

    {
        java.lang.StringBuffer sbMenuName = new java.lang.StringBuffer();

        TopMenu2 menu = ctx.getMenu(subMenu);

        IColorScheme color_scheme = ctx.getGUIContext().getColorScheme(menu.getColorSchemeName());

        sbDrillDownPath.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");

        sbMenuName.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
        sbMenuName.append("<b><font color='#111111'>");
        sbMenuName.append(menu.getMainPageName(ctx));
        sbMenuName.append("</font></b></td>");

        // prepend a link for each parent menu to the path
        while (menu.getParentMenu() != null)
        {
            menu = menu.getParentMenu();

            // The root menu shows its name, and each intermediate menu shows its main page name.
            String sTemp = null==menu.getParentMenu() ? menu.getName() : menu.getMainPageName(ctx);

            // Prepending works by keeping the path built so far, starting a new buffer with the
            // parent cell and separator, then appending the kept part after them.
            java.lang.StringBuffer sbFrame = sbMenuName;
            sbMenuName = new java.lang.StringBuffer();

            sbMenuName.append("<td valign='middle' nowrap style='font-size:7pt'>"+
                            "<a target=rightframe href='"+ctx.getPageURL(menu.getMainPageId())+"'>"+
                            "<b><font color='#111111'>"+sTemp+"</font></b></a></td>");
            sbMenuName.append("<td valign='middle'>" + color_scheme.getSeparatorImgTag(ctx) + "</td>");
            sbMenuName.append(sbFrame);
        }

        sbDrillDownPath.append(sbMenuName);
        sbDrillDownPath.append("</tr></table>");
    }

      out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");
 
            // For pages that allow bookmarking, the script adds a link to this page to the left
            // frame's LastVisitedModule. It walks top.frames[0].frames[0].frames[0] and checks for
            // null at each step, so a missing frame just skips the call.
            if (ctx.getPageAddFlag(subMenu)) {
                
                // Inserted at 479 inside a single-quoted JavaScript string, which is why it is
                // passed through escapeForJS there.
                String onlyLink = "<a class=popupMenu target=rightframe href=\"" + 
                    ctx.getPageURL(subMenu) +
                    "\">" + 
                    "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" +
                    ctx.getPageTitle(subMenu) + "</td></a>";
            
      out.write("\n   page_bookmark_mylinks_submenu_id = '");
      out.print(ctx.getPageId(subMenu));
      out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
      out.print(subMenu);
      out.write("', '");
      out.print(StringUtils.escapeForJS(onlyLink));
      out.write("');\n           }\n        }\n    }\n");
      }
      // The drill-down path is written into the parent window's path_of_active_page element. It
      // sits inside a double-quoted script string, and its own attributes use single quotes.
      out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
      out.print(sbDrillDownPath.toString());
      out.write("\";\n    }\n}\n\n</script>\n\n");

        // Hidden fields name this page by number and by id string.
        out.println("<input type=hidden name=pageId value='" + subMenu + "'>");
        out.println("<input type=hidden name=" + "pageStr" + " value='" + ctx.getPageId(subMenu) + "'>");
        
        ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
        ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));

// The console body renders only for a valid context; otherwise the else branch prints a warning.
if (ctx.isValid()) {

      // Localized messages for the smart-renderer script are JS-escaped because they sit inside
      // double-quoted script strings.
      out.write("\n\n<script>\nfunction smartrenderer()\n{\n  this.SYNC_FAIL_JS = \"");
      out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()) );
      out.write("\";\n  this.ITEM_MODIFIED_JS = \"");
      out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()) );
      out.write("\";\n  return this;\n}\n\nvar  SMARTRENDERER = smartrenderer();\n</script>\n");
      out.write("\n\n");
      out.write("\n");
      out.write("\n\n");
 
    // Without a script_type parameter the first database name of ScriptTypeEnum is used, and
    // without alpha every script is shown.
    String script_type = StringUtils.checkString(request2.getParameter("script_type"), ScriptTypeEnum.dbNames[0]);
    String show_alpha=StringUtils.checkString(request2.getParameter("alpha"),"All");
    // The return link points back to this console and carries the current type and letter as
    // hidden inputs, so pages opened from here can come back to the same filtered view. Both
    // values are HTML-escaped for the single-quoted value attributes.
    BackLink back_link = new BackLink(request2);
    BackLink return_link = back_link.addNewLink(Tools.getURL(ctx, subMenu), ctx.getMessage(ResourceList.CONSOLE_INFO_SCRIPTS_CONSOLE).toString(),
                            "<input type=hidden name=script_type value='"+StringUtils.escapeForHTML(script_type)+"'><input type=hidden name=alpha value='"+StringUtils.escapeForHTML(show_alpha)+"'>");

      out.write("\n<table border='0' cellspacing='0' cellpadding='0' height='2' width='200'>\n  <tr>\n    <td rowspan='5' width=26 valign=top>\n      <table width='26' border='0' cellspacing='0' cellpadding='0' height='100%'>\n        <tr>\n          <td colspan='3' height='33'>");
      out.print(ctx.getImageString(ResourceList.ADMINISTRATION_IMAGE_TOPLEFT_CAP, 26, 33, 0));
      out.write("</td>\n        </tr>\n        <tr>\n          <td bgcolor='a4a4a4' width='1' height='100%'>");
      out.print(ctx.getImageString(ResourceList.ADMINISTRATION_IMAGE_SPACER, 1, 1, 0));
      out.write("</td>\n          <td bgcolor='d4d4d4' width='1' height='100%'>");
      out.print(ctx.getImageString(ResourceList.ADMINISTRATION_IMAGE_SPACER, 1, 1, 0));
      out.write("</td>\n          <td width=24 valign='top' height='100%' bgcolor=b4b4b4>");
      out.print(ctx.getImageString(ResourceList.ADMINISTRATION_IMAGE_SPACER, 24, 1, 0));
      out.write("</td>\n        </tr>\n        <tr>\n          <td colspan='3' height='8'>");
      out.print(ctx.getImageString(ResourceList.ADMINISTRATION_IMAGE_BTMLEFT_CAP, 26, 8, 0));
      out.write("</td>\n        </tr>\n      </table>\n    </td>\n    <td height='1' bgcolor='a4a4a4'>");
      out.print(ctx.getImageString(ResourceList.ADMINISTRATION_IMAGE_SPACER, 1, 1, 0));
      out.write("</td>\n    <td rowspan='5' width=26 valign=top>\n      <table width='8' border='0' cellspacing='0' cellpadding='0' height='100%'>\n        <tr>\n          <td colspan='3' height='8'>");
      out.print(ctx.getImageString(ResourceList.ADMINISTRATION_IMAGE_TOPRIGHT_CAP, 8, 8, 0));
      out.write("</td>\n        </tr>\n        <tr>\n          <td width=24 valign='middle' height='100%' bgcolor=b4b4b4>");
      out.print(ctx.getImageString(ResourceList.ADMINISTRATION_IMAGE_SPACER));
      out.write("</td>\n          <td bgcolor='646464' width='1' height='100%'>");
      out.print(ctx.getImageString(ResourceList.ADMINISTRATION_IMAGE_SPACER, 1, 1, 0));
      out.write("</td>\n          <td bgcolor='000000' width='1' height='100%'>");
      out.print(ctx.getImageString(ResourceList.ADMINISTRATION_IMAGE_SPACER, 1, 1, 0));
      out.write("</td>\n        </tr>\n        <tr>\n          <td colspan='3' height='8'>");
      out.print(ctx.getImageString(ResourceList.ADMINISTRATION_IMAGE_BTMRIGHT_CAP, 8, 8, 0));
      out.write("</td>\n        </tr>\n      </table>\n    </td>\n  </tr>\n\n  <tr>\n    <td height='1' bgcolor='d4d4d4'>");
      out.print(ctx.getImageString(ResourceList.ADMINISTRATION_IMAGE_SPACER, 1, 1, 0));
      out.write("</td>\n  </tr>\n\n  <tr>\n    <td bgcolor='#b4b4b4' nowrap valign='top' width='100%'>\n      <table width='100%' border='0' cellspacing='0' cellpadding='3'>\n        <tr>\n          <td>\n            <table width='100%' border='0' cellspacing='0' cellpadding='2'>\n    <form name='script_type_form'>\n              <tr>\n                <td width=25%>\n\n    ");
 
            // Drop-down of script types, using database names as values and localized names as
            // labels, with the current type preselected. Changing it resubmits this page with the
            // new type and the current letter filter.
            SelectInputCtrl sic = UtilBean.dropDownCtrl(ctx, "script_type_dropdown",
                          ScriptTypeEnum.getDbNames(),
                          ScriptTypeEnum.getStrValues(ctx),
                          script_type, "onchange='submitScriptTypeDropDown(\""+StringUtils.escapeForHTML(StringUtils.escapeForJS(show_alpha))+"\"); return false'", true);
            sic.setWidth("600");
        
      out.println(sic);
      out.write("\n                </td>\n              </tr>\n    </form>\n            </table>\n            <table width='100%' border='0' cellspacing='0' cellpadding='1'>\n              <tr>\n                <td>\n                  <table width='100%' border='0' cellspacing='0' cellpadding='0' height='20'>\n                    <tr>\n                      <td rowspan='5' width=20>");
      out.print(ctx.getImageString(ResourceList.ADMINISTRATION_IMAGE_LEFT_CAP, 20, 20, 0));
      out.write("</td>\n                      <td height='1' bgcolor='e4e4e4'>");
      out.print(ctx.getImageString(ResourceList.ADMINISTRATION_IMAGE_SPACER, 1, 1, 0));
      out.write("</td>\n                      <td rowspan='5' width=20>");
      out.print(ctx.getImageString(ResourceList.ADMINISTRATION_IMAGE_RIGHT_CAP, 20, 20, 0));
      out.write("</td>\n                    </tr>\n                    <tr>\n                      <td height='1' bgcolor='d4d4d4'>");
      out.print(ctx.getImageString(ResourceList.ADMINISTRATION_IMAGE_SPACER, 1, 1, 0));
      out.write("</td>\n                    </tr>\n                    <tr>\n                      <td height='16' bgcolor='c4c4c4' nowrap valign='middle' align='center'><font color='#000000'>\n\n");
 
                /* show all items - use show_alpha="All" */
                out.println("<b>"+".&nbsp;"+"<a href='#' onclick='submitScriptConsole(\"" + StringUtils.escapeForHTML(StringUtils.escapeForJS(script_type)) + "\", \"All\"); return false;'>"+
                ("All".equals(show_alpha) ? "<font color=#FF0000>" : "")+ctx.getMessage(ResourceList.ITEM_INFO_ALL).toString()+
                ("All".equals(show_alpha) ? "</font>" : "")+"</a>");
                // The letter bar comes from a localized comma-separated message, with one link per
                // token and the active one in red. displayScripts compares a token with the first
                // character of each name, so a token longer than one character matches no script.
                String alphas = ctx.getMessage(ResourceList.CONSOLE_INFO_ORDERED_ALPHABETS_CSV).toString();
                StringTokenizer st = new StringTokenizer(alphas, ",");
                Vector v = new Vector();
                while (st.hasMoreTokens())
                    v.addElement(st.nextToken());
                for (int ii = 0; ii < v.size(); ii++) {
                    String sTest = ""+(String)v.elementAt(ii);
                    out.println("&nbsp;"+".&nbsp;"+"<a href='#' onclick='submitScriptConsole(\"" + StringUtils.escapeForHTML(StringUtils.escapeForJS(script_type)) + "\", \""+(String)v.elementAt(ii)+"\"); return false;'>"+
                    (show_alpha.equals(sTest) ? "<font color=#FF0000>" : "")+(String)v.elementAt(ii)+
                    (show_alpha.equals(sTest) ? "</font>" : "")+"</a>");
                }
            // The "Other" link passes the literal "Other", which displayScripts treats as names
            // starting with a non-letter.
            out.println("&nbsp;"+".&nbsp;"+"<a href='#' onclick='submitScriptConsole(\"" + StringUtils.escapeForHTML(StringUtils.escapeForJS(script_type)) + "\", \"Other\"); return false;'>"+
            ("Other".equals(show_alpha) ? "<font color=#FF0000>" : "")+ctx.getMessage(ResourceList.CONSOLE_INFO_OTHER).toString()+
            ("Other".equals(show_alpha) ? "</font>" : "")+"</a>");
            out.println("."+"</b>");
  
      out.write("\n\n                      </font></td>\n                    </tr>\n                    <tr>\n                      <td height='1' bgcolor='949494'>");
      out.print(ctx.getImageString(ResourceList.ADMINISTRATION_IMAGE_SPACER, 1, 1, 0));
      out.write("</td>\n                    </tr>\n                    <tr>\n                      <td height='1' bgcolor='545454'>");
      out.print(ctx.getImageString(ResourceList.ADMINISTRATION_IMAGE_SPACER, 1, 1, 0));
      out.write("</td>\n                    </tr>\n                  </table>\n                </td>\n              </tr>\n            </table>\n          </td>\n        </tr>\n      </table>\n    </td>\n  </tr>\n  <tr>\n    <td height='1' bgcolor='646464'>");
      out.print(ctx.getImageString(ResourceList.ADMINISTRATION_IMAGE_SPACER, 1, 1, 0));
      out.write("</td>\n  </tr>\n  <tr>\n    <td height='1' bgcolor='040404'>");
      out.print(ctx.getImageString(ResourceList.ADMINISTRATION_IMAGE_SPACER, 1, 1, 0));
      out.write("</td>\n  </tr>\n</table>\n<p>\n");
 
    // Two-column table titled with the console name; its page size is set below before any row is
    // added.
    TableBean tb = new TableBean(request2, ctx, subMenu, ctx.getMessage(ResourceList.CONSOLE_INFO_SCRIPTS_CONSOLE).toString(), 2, null, null, "");
    // Rows per page come from the user's setting, then from configuration with "20" as default. A
    // value that does not parse, or is zero or negative, falls back to 20. For example, "abc"
    // gives -1 and then 20, while "50" gives 50.
    String sTemp = ((IUserSettingMgr) ctx.getSecurityContext()).getUserSettingValue(UserSettingEnum.TABLE_ROWS_PER_PAGE_ENUM.db, TableRowsPerPageEnum.SCRIPTS_CONSOLE_ENUM.db);

    if (null == sTemp)
    {
        sTemp = Configuration.getValue(TableRowsPerPageEnum.SCRIPTS_CONSOLE_ENUM.db, "20");
    }

    int iTemp;

    try
    {
        iTemp = Integer.parseInt(sTemp);
    }
    catch (Exception e)
    {
        iTemp = -1;
    }

    if (iTemp <= 0)
        iTemp = Integer.parseInt("20");

    tb.setPageSize(iTemp);

    // The request's type name is turned back into its enum before the table is filled, and the
    // letter filter is passed through unchanged.
    displayScripts(ctx, tb, ScriptTypeEnum.getEnumFromDbName(script_type), show_alpha);

    out.println(tb.displayTable());

      out.write("\n\n\n\n");
 
            // Button row holding the back link, shown after the scroller of the current look.
            ButtonList button_list = new ButtonList();
            button_list.addButton(ctx, back_link);

            out.println(ctx.getGUIContext().getLook().getScroller(subMenu, button_list));

            out.println(button_list.toString());

      // Row buttons fill script_name and script_type through submitScriptForm and post this form
      // to the script edit page with doit=edit and the return-link fields.
      out.write("\n\n<form method=post name=script_form action='");
      out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_EDIT_SCRIPT));
      out.write("'>\n    <input type=hidden name=script_name>\n    <input type=hidden name=doit value=edit>\n    <input type=hidden name=");
      out.print("script_type");
      out.write(">\n    ");
      out.print(return_link.getIntoForm());
      // Letter links and the type drop-down post this form back to the console.
      // submitScriptConsole sets doit=view plus the new type and letter before submitting.
      out.write("\n</form>\n\n<form method=post name=submit_script_form action='");
      out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_SCRIPTS_CONSOLE));
      out.write("' target=\"_self\">\n\n    <input type=hidden name=doit value=''>\n    <input type=hidden name=script_type value='");
      out.print(StringUtils.escapeForHTML(script_type));
      out.write("'>\n    <input type=hidden name=alpha value='");
      out.print(StringUtils.escapeForHTML(show_alpha));
      out.write("'>\n    ");
      out.print(return_link.getIntoForm());
      out.write("\n</form>\n\n<script language=\"JavaScript\">\n\n    function submitScriptTypeDropDown(alpha)\n    {\n        var script_type = getSelectedValue(document.script_type_form.script_type_dropdown).value;\n        submitScriptConsole(script_type, alpha);\n    }\n\n    function submitScriptConsole(script_type, alpha)\n    {\n        var formObj = document.submit_script_form;\n        formObj.doit.value = 'view';\n        formObj.script_type.value = script_type;\n        formObj.alpha.value = alpha;\n        //alert('submitting with type->'+ script_type + ' and alpha->'+alpha);\n        formObj.submit();\n        return true;\n    }\n\n\n    function submitScriptForm(bNew, sName, sType, iSequence) {\n        var f = document.script_form;\n        f.script_name.value = sName;\n        f.");
      out.print("script_type");
      out.write(".value = sType;\n        f.submit();\n        return true;\n    }\n</script>\n\n");

    // Form and script for the new-script action whose button was placed in the table header by
    // displayScripts.
    out.print(NewScriptWA.getFormAndJS(ctx, return_link));

      out.write("\n\n");
      out.print(TableBean.displayForm(ctx, request2, subMenu, true));
      out.write("\n\n");
      out.write("\n\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n\n<!-- start footer -->\n\n");
 
} else {
    // Shown when the view permission or the Austin-only check failed. Resetting the flag
    // afterwards keeps the shared session context from staying invalid on the next page.
    out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
    out.println("You do not have privilege to access this page.<br>");
    out.println(ctx.getGUIContext().getLook().endParagraph());
    ctx.setValid(true);
}
 ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu)); 
      out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");
 // The server time is appended to the client-side sPerformance string and recorded per page. Any
 // error is printed and ignored so the footer still renders.
 try {timer.stop(); out.println("sPerformance += \"[Server (ms): "+timer.getDiff()+"]\";"); AustinPerformance.update(subMenu, timer.getDiff());} catch (Throwable e){e.printStackTrace(); }
      out.write("\n// alert(sPerformance);\n</script>\n\n");
 // Bottom row of the current look closes the page body.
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
  } catch(Throwable e) {
        // By default the error output is a script that sends the top window to the static error
        // page. It is replaced by a stack-trace display only when exception_visible is "true" and
        // the context is an Austin one. The finally prints whichever string is set, even if
        // building the detailed one fails.
        String sError = "<script language=\"JavaScript\">\n" +
                    "top.document.location.href = \"" +
                    Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
                    "</script>\n";

        try {
        if (!(e instanceof AustinException))  {
            // AustinException errors are not logged here; any other Throwable is logged as
            // unexpected.
            Logger.getLogger("jsp.footer").error("Not an AustinException", e);
        }
        if ("true".equals(common.util.Configuration.getValue("exception_visible", "")) && ctx.isAustin())  {
            CharArrayWriter cWriter = new CharArrayWriter(1000);
            PrintWriter pWriter = new PrintWriter(cWriter);
            e.printStackTrace(pWriter);

            sError = UtilBean.showError(ctx, cWriter.toString());
            pWriter.close();
        }
        } catch (Throwable t) {/*ignore*/} finally {
            out.println(sError);
        }
    } finally {
        // Cleanup order: release database work, end the page timing, open a transaction, dump the
        // performance log and commit it. A failure rolls that back, and cleanUp runs again either
        // way.
        try {
        ctx.getDBContext().cleanUp();
        ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
        ctx.getDBContext().useTransaction();
        ctx.getPerfLog().dump();
        ctx.getDBContext().commit();
        } catch (Throwable t) {
            ctx.getDBContext().rollback();
            t.printStackTrace();
            Logger.getLogger("jsp.footer").error("Performance: rollback", t);
        } finally {
            ctx.getDBContext().cleanUp();
        }

        // Undoes the registerJSP call made at the start of the body.
        FuzaoThread.unregisterThread();
    }

        // A forward queued on the GUI context during this request is followed after cleanup. Its
        // parameters become a query string that starts with "?" and joins later pairs with "&",
        // for example "?a=1&b=2", in the map's iteration order.
        if (null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet())
        {
            StringBuffer arguments = new StringBuffer("");
            HashMap hmArguments = ctx.getGUIContext().getJSPForwardParams();
            
            if (null != hmArguments && hmArguments.size() > 0) {
                int i = 0;
                for (Map.Entry e : (Set<Map.Entry>) hmArguments.entrySet()) {
                    String key = (String) e.getKey();
                    String value = (String) e.getValue();
                    if (i == 0)
                        arguments.append("?" + key + "=" + value + "");
                    else
                        arguments.append("&" + key + "=" + value + "");
                    i++;
                }
            }
            
            // The query text is encoded as UTF-8 and those bytes are read back as ISO8859-1, one
            // character per byte. An "é" therefore becomes two characters, matching the byte-wise
            // ISO-8859-1 handling of the forwarded URL.
            String sPostLocation = ctx.getGUIContext().getJSPForwardURL() +
                    new String(arguments.toString().getBytes("UTF-8"), "ISO8859-1");
                    
            // Cleared so the same forward is not followed again by a later page that uses this
            // session context.
            ctx.getGUIContext().setJSPForwardURL(null);

            // The page's buffered output is dropped so only the forward target's output reaches
            // the client.
            out.clear();
            pageContext.forward(sPostLocation);

            return;
        }

      out.write("\n");
      out.write("\n");
      out.write("\n");
    } catch (Throwable t) {
        // Last-resort handler: unflushed output is discarded and the Throwable goes to the
        // container's page exception handling.
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (pageContext != null) pageContext.handlePageException(t);
    } finally {
      while (!_jspx_iFilter.empty()) ((Tag)_jspx_iFilter.pop()).release();
      // The page context is returned to the factory on every path, including the login forward and
      // the queued forward.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
