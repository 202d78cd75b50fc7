/*
 * Serves the user settings page. It checks that the session is authenticated and may see the page.
 * It then either loads a user's stored preferences and shows them as an editable form or as
 * read-only tables, or it checks and writes back the preferences that were submitted. All the work
 * happens in _jspService, which keeps its state in two places: a session-scoped AustinContext
 * shared with other pages, and local variables seeded from request parameters. The doit parameter
 * picks the path: edit and view read the store, submit_edit writes every setting, and
 * submit_just_one writes one named setting and then reloads. Script on the page copies checkbox
 * states into hidden fields and sets doit to submit_edit before posting back to this same page.
 */
package administration;

import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.context.AustinContext;
import common.enum_.gen.DateInputEnum;
import common.enum_.gen.TableRowsPerPageEnum;
import common.enum_.gen.TimezoneEnum;
import common.enum_.gen.UserSettingEnum;
import common.error.AustinException;
import common.gendb.GenSecLogUseractivity;
import common.gendb.GenSecLogUseractivityTable;
import common.gendb.GenSecScuUserTable;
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
import common.security.interfaces.IUserSettingMgr;
import common.selectBeans.BackLink;
import common.util.ButtonList;
import common.util.Configuration;
import common.util.Const;
import common.util.FuzaoThread;
import common.util.LocaleUtils;
import common.util.StringUtils;
import common.web.webobjects.controls.RadioInputCtrl;
import common.web.webobjects.controls.TextInputCtrl;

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

public class user_settings
    extends HttpJspBase
{
    /**
     * Page object id for this screen. Every context lookup below is keyed on it: title, URL, page
     * id string, access check, add flag, menu location and performance labels.
     */
    static int subMenu = ResourceList.PAGE_OBJ_USER_SETTINGS;
    static final String cvsHeader = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/public_html/administration/user_settings.jsp#1 $";
    static final String cvsTagName = "$Name:  $";
    /**
     * Read once when the class loads. It is true only when the display_loading_screen
     * configuration value is exactly "true", and a missing value falls back to "false". It is the
     * default for the show_loading setting, both when the request is parsed and when no stored
     * value exists.
     */
    private static final boolean DISPLAY_LOADING_SCREEN = StringUtils.checkString(Configuration.getValue("display_loading_screen"),
            "false").equals("true");

    /*******   HELPER METHODS FOR FORMAT   ****** */
    boolean isSelectFormat(String format, String[] formatValueString) {
        // Reports whether format equals any entry of formatValueString after both sides are
        // trimmed, stopping at the first match. For example " dd-MMM-yyyy" matches "dd-MMM-yyyy ",
        // and an empty array gives false. The load path uses it to decide whether a stored output
        // format is one of the selectable formats.
        String formatStr = format;
        boolean isSelectedFormat = false;
        for (int i=0; i<formatValueString.length; i++) {
            String vString = formatValueString[i];
            if (vString.trim().equals(formatStr.trim())) {
                isSelectedFormat = true;
                break;
            }
        }
        return isSelectedFormat;
    }

    /* escapes a value written into a single- or double-quoted HTML attribute */
    static String escapeHtmlAttribute(String value) {
        // A null value gives the literal text "null", the same text string concatenation would
        // write. Otherwise each of the five characters that can close an attribute or open markup
        // is replaced by its entity. For example it's "x" & y becomes it&#39;s &quot;x&quot; &amp;
        // y, which stays inside a single-quoted or a double-quoted attribute.
        if (value == null) {
            return "null";
        }
        // The input length is only the starting capacity; the buffer grows as entities make the
        // output longer.
        StringBuffer escaped = new StringBuffer(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&': escaped.append("&amp;"); break;
                case '<': escaped.append("&lt;"); break;
                case '>': escaped.append("&gt;"); break;
                case '"': escaped.append("&quot;"); break;
                case '\'': escaped.append("&#39;"); break;
                default: escaped.append(c);
            }
        }
        return escaped.toString();
    }

    /**
     * Static flag guarding the one-time _jspx_init call. It is tested once without a lock and
     * again inside synchronized(this), so concurrent first requests on this instance do not both
     * run the init.
     */
    private static boolean _jspx_inited = false;

    /**
     * Called once, from the guarded block at the start of _jspService, before the first page is
     * served. It has nothing to set up here.
     */
    public final void _jspx_init() throws JspException
    {
    }

    /**
     * Renders the page for one request. It gets the page context and the session-scoped context,
     * and sends unauthenticated users to the login page. Otherwise it writes the head and
     * navigation, runs the load or save path chosen by doit, and writes the settings tables and
     * form. It finishes with timing output, a database commit or rollback, and an optional
     * forward. A throwable escaping the page body becomes an error-page redirect script; anything
     * escaping that goes to the page context's exception handler.
     */
    public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException
    {
        JspFactory _jspxFactory = null;
        PageContext pageContext = null;
        HttpSession session = null;
        JspWriter out = null;
        Stack tagStack = new Stack();
        try {
            if (!_jspx_inited) {
                synchronized (this) {
                    if (!_jspx_inited) {
                        _jspx_init();
                        _jspx_inited = true;
                    }
                }
            }
            // The factory supplies the PageContext, which must be released through the same
            // factory in the outer finally.
            _jspxFactory = JspFactory.getDefaultFactory();
            response.setContentType("text/html;charset=ISO-8859-1");
            // Page context with session support, an 8192-character output buffer and auto-flush.
            // The buffer is what lets out.clear() throw away markup already written before a
            // forward.
            pageContext = _jspxFactory.getPageContext(this, request, response,
                                                      "", true, 8192, true);
            pageContext.getServletContext();
            pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();
            out.write("<!--\n-- IBM Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright IBM Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure\n-- restricted by GSA ADP Schedule Contract with IBM Corp.\n-->\n\n");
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
            // These three headers stop browsers and proxies from caching the page, so a reload
            // shows the settings as they are currently stored.
            response.setHeader("Pragma", "no-cache");
            response.setHeader("Expires", "-1");
            response.setHeader("Cache-Control", "no-cache");
            out.write("\n\n");
            out.write("\n\n");
            response.setContentType("text/html; charset=" +Const.CHARSET_VALUE);
            out.write("\n");
                AustinContext ctx = null;
                // Locking the session keeps two simultaneous requests of the same session from
                // each creating and storing their own AustinContext. The first request creates it
                // and the second finds it.
                synchronized (session) {
                    ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
                    if (null == ctx) {
                        try {
                            // Beans.instantiate loads common.context.AustinContext through this
                            // class's loader and calls its no-argument constructor. A
                            // ClassNotFoundException is rethrown as an InstantiationException, and
                            // any other failure is wrapped in a ServletException that names the
                            // class.
                            ctx = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
                        } catch (ClassNotFoundException exc) {
                            throw new InstantiationException(exc.getMessage());
                        } catch (Exception exc) {
                            throw new ServletException(" Cannot create bean of class common.context.AustinContext", exc);
                        }
                        pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
                    }
                }
            out.write("\n");

   // Every request parameter below is read through this wrapper, not through the raw request.
   FuzaoRequest wrappedRequest = new FuzaoRequest(request);

   // A trigo_login parameter means the request carries login data, so the context is first
   // initialised from the request and only then checked for validity.
   String forwardLoginParam = StringUtils.checkString(wrappedRequest.getParameter("trigo_login"), null);
   if (null != forwardLoginParam) {
      ctx.initializeContextFromRequest(wrappedRequest);
   }

   // An invalid security context means no authenticated user. The page records where to return to,
   // if anywhere, and forwards to the login page instead of rendering anything.
   if (!((ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid()) {
       String jspForwardURL;
       // The return URL is kept only for the secure-invoker page or when a trigo_login parameter
       // was sent; in every other case null is stored so no old address remains. For example, a
       // request for /x.jsp?a=1 with trigo_login set stores /x.jsp?a=1, the request URI plus "?"
       // plus the query string.
       if (subMenu != ResourceList.PAGE_OBJ_SECURE_INVOKER && null == forwardLoginParam)
       {
          jspForwardURL = null;
       } else {
          jspForwardURL = new StringBuffer().append(wrappedRequest.getRequestURI()).append("?")
              .append(wrappedRequest.getQueryString()).toString();
       }
       ctx.getGUIContext().setJSPForwardURL(jspForwardURL);

    out.write("\n");

   // Throws away everything buffered so far; a forward needs an empty buffer.
   out.clear();
   // Forwards to the login page URL returned by Tools; the appended empty string adds nothing to
   // it.
   pageContext.forward(new StringBuffer().append(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN)).append("").toString());

  } else {

       try {

          // Registers this page's URL for the current thread. FuzaoThread.unregisterThread in the
          // finally block at the end of the body undoes it.
          FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
          // Resets the per-request performance log and opens the outer page label. The matching
          // end call, with the same label text, is in the finally block after the body.
          ctx.getPerfLog().reset();
          ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

             // True when the user lacks the view action named after this page id plus __view and
             // the page is not one of the listed exempt pages. Because of the && chain, the access
             // lookup runs only if the page is neither the no-privilege nor the sign-out page; the
             // remaining exemptions are tested after it and can still clear the flag.
             boolean noAccess = subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE
                                && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT
                                && !((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view"))
                                && subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY
                                && subMenu != ResourceList.PAGE_OBJ_RENDERER
                                && subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP
                                && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT;
             // A page flagged for the isAustin case is denied separately to any context where
             // isAustin is false.
             boolean austinOnlyDenied = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();

             // help pages are always viewable
             if( (noAccess || austinOnlyDenied) &&
                 ctx.getPageId(subMenu).indexOf("HELP_") != 0)
             {
                     // Marking the context invalid makes the body branch print the no-privilege
                     // warning instead of the settings. That branch sets validity back to true,
                     // because the context lives in the session and would otherwise block later
                     // pages.
                     ctx.setValid( false );
             }


             // Records this page as the current submenu in the session's GUI context.
             ctx.getGUIContext().setCurrentSubMenu( subMenu );

             // The context's company id; the activity log record uses it when isAustin is true.
             int  companyId = ctx.getCompanyId();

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
    out.write("\n\n<!-- i18n_begin by kmorrow, 2004-07-19 -->\n");
    out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\t\n<!-- i18n_end by kmorrow, 2004-07-19 -->\n\n");
    out.write("\n");
    out.write("\n");
    // Style attribute inserted into the popup cell markup of the script below. It stays empty
    // unless the GB18030_enabled setting is on, in which case a fixed font family is forced for
    // that cell.
    String addStyle = "";
        String isGBText = Configuration.getValue("GB18030_enabled","off");
        if (isGBText.equals("on")){
        addStyle = "style=\"font-family:\u5b8b\u4f53-18030\"";
        }
    out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
    out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n    // i18n_begin by tbell, 2004-07-12\n    var oPopup = window.createPopup();\nfunction show(obj)\n{   \n    \n    var display='<table><tr><td nowrap ");
    // addStyle is written inside the td tag that the show function builds, next to its own inline
    // style.
    out.print( addStyle); 
    out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n//i18n_end\n</script>\n\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");
    // Server-side stopwatch for this request. It is stopped at the end of the body, and its
    // difference is both written into the client script and recorded through
    // AustinPerformance.update.
    AustinTimer austinTimer = new AustinTimer();

    // A locale parameter switches the session's display locale right away, before any settings are
    // loaded or saved, so this response is already in the chosen language. The value is split on
    // underscores into language, country and variant. For example en_US gives en, US and an empty
    // variant, a bare fr gives fr with empty country and variant, and tokens after the third are
    // ignored.
    if (null !=wrappedRequest.getParameter("locale"))
     {
        String localestr = wrappedRequest.getParameter("locale");

        String language = "";
        String country = "";
        String variant = "";

        StringTokenizer strTok = new StringTokenizer(localestr, "_");
        if (strTok.hasMoreTokens()) {
            language = strTok.nextToken();

            if (strTok.hasMoreTokens()) {
                country = strTok.nextToken();

                if (strTok.hasMoreTokens()) {
                    variant = strTok.nextToken();
                }
            }
        }

        ctx.getLocaleContext().setLocale(new Locale(language, country, variant));
    }

      // Bit 0 of the user's log flag turns on activity logging. A flag of 3 gives 3 & 1 = 1 and
      // inserts a record; a flag of 2 gives 0 and skips it. The record's company is the context
      // company id when isAustin is true, and otherwise the user's own company.
      if ( (1 & ((IUserData)ctx.getSecurityContext()).getLogFlag()) == 1)
            GenSecLogUseractivityTable.insert( ctx,  new GenSecLogUseractivity( ((IUserData)ctx.getSecurityContext()).getUserId(),
                                                                                ( ctx.isAustin() ? companyId : ((IUserData)ctx.getSecurityContext()).getCompanyId()),
                                                                                  subMenu, new Date() ) );

    /*Setting the current page to the local context */
    ctx.getLocalContext().setPage(subMenu);

    // Opens the header label. It is closed just before the body label opens.
    ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));

    // check the look parameter and set the key in the look context
    if (null != wrappedRequest.getParameter("display_look"))
    {
        // A display_look parameter rebuilds the GUI context's look before that look's style sheet
        // is written into the head below.
        ctx.getGUIContext().buildLook(wrappedRequest.getParameter("display_look"));
    }

    out.write("\n\n<html ");

       //***** Check the locale to see if it writes orientation or not (e.g. for Arabic)
       if (LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale()))
       {
    out.write(" dir=\"RTL\" ");

       }

    out.write(">\n<head>\n<title>");
    out.print( Tools.displayTitle(ctx, subMenu));
    out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
    out.print(Const.CHARSET_VALUE);
    out.write("\">\n\n");
    out.print( UtilBean.getHeadFont() );
    out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
    out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
    out.write("\n\n");
    out.print( ctx.getGUIContext().getLook().getStyleSheet() );
    out.write("\n\n");
    out.print( UtilBean.getAppFont(ctx) );
    out.write("\n\n");

       // Session lifetime in seconds, read from max_inactive_interval, with 1800 as the fallback.
       int  maxInactiveInterval =StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);

       // seconds before the session expires at which the user is warned
       int  updateInterval = maxInactiveInterval/6;

    // Every timer in the script below waits (maxInactiveInterval - updateInterval) * 1000
    // milliseconds after the last post. With the default of 1800 seconds, updateInterval is 300
    // and the warning fires after 1,500,000 ms, which is 25 minutes. The message gets
    // updateInterval / 60 as its minutes argument, here 5. Integer division drops the remainder,
    // so 350 seconds would also report 5.
    out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
    out.print( (maxInactiveInterval - updateInterval)*1000);
    out.write(")\n        {\n            if (window.confirm(\"");
    out.print( ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] { Integer.toString( (updateInterval/(60))) } ));
    out.write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
    out.print( (maxInactiveInterval - updateInterval)*1000);
    out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
    out.print( (maxInactiveInterval - updateInterval)*1000);
    out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
    out.print( (maxInactiveInterval - updateInterval)*1000);
    out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");
    out.print( ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] { Integer.toString( (updateInterval/(60))) } ));
    out.write("\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
    out.print( (maxInactiveInterval - updateInterval)*1000);
    out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
    out.print( (maxInactiveInterval - updateInterval)*1000);
    // IE4 browsers get a hidden iframe to receive the reset form's response. Other browsers get a
    // small popup window that writes its own form and confirm prompt, submits if confirmed, and
    // then closes.
    out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
    out.print( (maxInactiveInterval - updateInterval)*1000);
    out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
    out.print( (maxInactiveInterval - updateInterval)*1000);
    out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
    out.print( UtilBean.getToolbarPos( ctx ) );
    out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

           // Builds the breadcrumb shown in the parent frame. pathToPage starts as the current
           // page name, and each pass of the loop puts a linked ancestor and a separator in front
           // of it.
           StringBuffer headerPathTable = new StringBuffer();
           StringBuffer pathToPage = new StringBuffer();
           TopMenu2 currentMenuLocation = ctx.getMenu(subMenu);
           // The color scheme of the current menu supplies the separator image placed between
           // breadcrumb entries.
           IColorScheme colorScheme = ctx.getGUIContext().getColorScheme(currentMenuLocation.getColorSchemeName());

           headerPathTable.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
           pathToPage.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");

           pathToPage.append("<b><font color='#111111'>");
           pathToPage.append(currentMenuLocation.getMainPageName(ctx));
           pathToPage.append("</font></b></td>");

           // Walks up to the root menu. For a page P under menu M under root R, the first pass
           // gives M link, separator, P, and the second gives R link, separator, M link,
           // separator, P. The root shows its plain name and every other ancestor its main page
           // name; each link opens that ancestor's main page in the right frame.
           while (null != currentMenuLocation.getParentMenu())
           {
              currentMenuLocation = currentMenuLocation.getParentMenu();
              String menuName;
              if (null == currentMenuLocation.getParentMenu())
                 menuName = currentMenuLocation.getName();
                      else
                 menuName = currentMenuLocation.getMainPageName(ctx);

              // The text built so far is set aside and appended after the new ancestor cell; this
              // is how each pass prepends.
              StringBuffer restOfPagePath = pathToPage;
              pathToPage = new StringBuffer();

              pathToPage.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
              pathToPage.append(ctx.getPageURL(currentMenuLocation.getMainPageId()));
              pathToPage.append("'><b><font color='#111111'>");
              pathToPage.append(menuName);
              pathToPage.append("</font></b></a></td>");

              pathToPage.append("<td valign='middle'>" + colorScheme.getSeparatorImgTag(ctx) +"</td>");
              pathToPage.append(restOfPagePath);
           }


           headerPathTable.append(pathToPage);
           headerPathTable.append("</tr></table>");

    out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");

{
   // Pages with the add flag register a bookmark link with the left frame's last-visited module.
   // This happens only when the frame chain top.frames[0].frames[0].frames[0] and that module
   // exist. The link markup goes through escapeForJS before it is placed inside a single-quoted
   // JavaScript string.
   if (ctx.getPageAddFlag(subMenu))
   {
      String vLink = new StringBuffer().append("<a class=popupMenu target=rightframe href=\"").append(ctx.getPageURL(subMenu))
                    .append("\">")
                    .append("<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">")
                    .append(ctx.getPageTitle(subMenu)).append("</td></a>").toString();
    
    out.write("\n   page_bookmark_mylinks_submenu_id = '");
    out.print( ctx.getPageId(subMenu));
    out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
    out.print( subMenu);
    out.write("', '");
    out.print( StringUtils.escapeForJS(vLink));
    out.write("');\n           }\n        }\n    }\n");

   }
}

    // Puts the breadcrumb into the parent document's path_of_active_page element, if that element
    // exists. The cells built above use single-quoted attributes, so they fit inside this
    // double-quoted script string.
    out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
    out.print( headerPathTable.toString());
    out.write("\";\n    }\n}\n\n</script>\n\n");
    // The page number and page id string are written as hidden inputs outside the settings form.
    out.println( "<input type=hidden name=pageId value='" + subMenu +"'>"  );
    out.println( "<input type=hidden name=pageStr value='" + ctx.getPageId(subMenu) +"'>"  );

    // Closes the header label and opens the body label. The body label is closed after the access
    // branch, whichever side of it ran.
    ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
    ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));

             // This is false only when the access check above marked the context invalid; in that
             // case the else branch shows the warning instead.
             if( ctx.isValid() )
             {

    // Localised renderer messages, escaped for double-quoted JavaScript strings.
    out.write("\n\n<script>\nfunction smartrenderer()\n{\n  this.SYNC_FAIL_JS = \"");
    out.print( StringUtils.escapeForJS( ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString() ) );
    out.write("\";\n  this.ITEM_MODIFIED_JS = \"");
    out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()) );
    out.write("\";\n  return this;\n}\n\nvar  SMARTRENDERER = smartrenderer();\n</script>\n");
    out.write("\n\n");
    out.write("\n");
    out.write("\n");
    out.write("\n\n");
    out.write("\n\n<!-- i18n_begin by kmorrow, 2004-07-17 -->\n");
    out.write("\n<script src=\"/js/includefiles/js/perSelectListPlay_js_include.jsp\"></script>\n\n<!-- i18n_end -->\n\n<script language='JavaScript' src=\"/js/perSelectListPlay.js\"></script>\n<script language=\"JavaScript\">\nfunction closeElse(a){\nwith(document.user_settings_form){\n if(a=='1'){\nlgk.style.display='none';\n}\n}\n}\nfunction showElse(a){\nwith(document.user_settings_form){\n if(a==1){\nlgk.style.display='inline';\n}else{\nlgk.style.display='none';\n}\n}\n}\n\nfunction datePattern(){\nwith(document.user_settings_form){\nalert(\"Date&Time pattern is wrong.\");\ndate_format.focus();\nreturn false;\n}\n}\n\n</script>\n");


  boolean dataIsValid = false;

  // The action for this request, edit when absent. edit and view load stored values, submit_edit
  // saves, and submit_just_one saves a single setting. viewOnly is fixed here from the incoming
  // value, so later changes to doit choose a different branch but never change whether the form is
  // editable.
  String doit = StringUtils.checkString(wrappedRequest.getParameter("doit"), "edit");
  boolean viewOnly = "view".equals(doit);

  // Target user id, -1 when the parameter is absent.
  int  user_id = StringUtils.checkInt(wrappedRequest.getParameter("user_id"), -1);
  // another user's settings only for those who may modify users (as on the user console); the others get their own
  if (-1 == user_id
      || !common.security.gui.UserView.mayAdminister(ctx))
  { user_id = ((IUserData) ctx.getSecurityContext()).getUserId(); }

  // Each setting starts from its request parameter, with a fallback default. The load branch
  // replaces these values with stored ones, while submit_edit writes them as they were posted.
  // Values backed by checkboxes arrive through hidden inputs that the submit script fills with
  // true or false.
  String alert_email_notify   =    StringUtils.checkString(wrappedRequest.getParameter("alert_email_notify"), "");
  String always_display_help_text   =    StringUtils.checkString(wrappedRequest.getParameter("always_display_help_text"), "");
  String attribute_display_type   =    StringUtils.checkString(wrappedRequest.getParameter("attribute_display_type"), "");
  String grouped_attribute_display   =    StringUtils.checkString(wrappedRequest.getParameter("grouped_attribute_display"), "Collapsed");
  String item_locale =    StringUtils.checkString(wrappedRequest.getParameter("item_locale"), "");
  String locale               =   StringUtils.checkString(wrappedRequest.getParameter("locale"), "");
  String multiedit_sort_in_page =    StringUtils.checkString(wrappedRequest.getParameter("multiedit_sort_in_page"), "");
  String multivalued_attribute_display   =    StringUtils.checkString(wrappedRequest.getParameter("multivalued_attribute_display"), "All");
  // The locale restriction is read from the whole request through LocaleUtils.getSelectedLocales,
  // not from one named parameter.
  String restrict_locales  =    StringUtils.checkString(LocaleUtils.getSelectedLocales(wrappedRequest), "");
  String sort_item_list_by_default =    StringUtils.checkString(wrappedRequest.getParameter("sort_item_list_by_default"), "No");
  String spec_attribute_display =    StringUtils.checkString(wrappedRequest.getParameter("spec_attribute_display"), "");
  String spec_display_fancy   =    StringUtils.checkString(wrappedRequest.getParameter("spec_display_fancy"), "");
  String spec_display_type   =    StringUtils.checkString(wrappedRequest.getParameter("spec_display_type"), "");
  String start_page_url   =    StringUtils.checkString(wrappedRequest.getParameter("start_page_url"), "");
  String timezone           =    StringUtils.checkString(wrappedRequest.getParameter("timezone"), "");
  String toolbar_pos        =    StringUtils.checkString(wrappedRequest.getParameter("toolbar_pos"), "top");
  String use_data_entry       =    StringUtils.checkString(wrappedRequest.getParameter("use_data_entry"), "");
  String use_one_item_list   =   StringUtils.checkString(wrappedRequest.getParameter("use_one_item_list"), "");
  boolean hide_left_nav_pane   =    StringUtils.checkBoolean(wrappedRequest.getParameter("hide_left_nav_pane"), false);
  boolean remember_lkp_tbl_sorts   =    StringUtils.checkBoolean(wrappedRequest.getParameter("remember_lkp_tbl_sorts"), false);
  boolean show_category_specs_multi_edit = StringUtils.checkBoolean(wrappedRequest.getParameter("show_category_specs_multi_edit"), false);
  // Falls back to the configured DISPLAY_LOADING_SCREEN when the parameter is missing.
  boolean showLoading = StringUtils.checkBoolean(wrappedRequest.getParameter("show_loading"), DISPLAY_LOADING_SCREEN);
  boolean show_lock_icon_on_consoles = StringUtils.checkBoolean(wrappedRequest.getParameter("show_lock_icon_on_consoles"), false);
  boolean show_uom_browser = StringUtils.checkBoolean(wrappedRequest.getParameter("show_uom_browser"), false);
  int     base_font_size              = StringUtils.checkInt(wrappedRequest.getParameter("base_font_size"), 8);
  int     dataentry_save_threshold    = StringUtils.checkInt(wrappedRequest.getParameter("dataentry_save_threshold"), 100);
  int     dataentry_sync_threshold    = StringUtils.checkInt(wrappedRequest.getParameter("dataentry_sync_threshold"), 1);
  // The parameter name is spelled multiedit_dropdown_threshhold, the same as the dropdown name
  // written further down. Renaming only one of them would lose the posted value.
  int     multiedit_dropdown_threshold    = StringUtils.checkInt(wrappedRequest.getParameter("multiedit_dropdown_threshhold"), 100);
  int     textarea_threshhold         = StringUtils.checkInt(wrappedRequest.getParameter("textarea_threshhold"), 80);


  // Localised default output pattern. It is both the value stored for the default radio choice and
  // the text field content whenever another choice is active.
  String defaultOutTimeFormat = ctx.getMessage( ResourceList.GENERAL_INFO_DEFAULT_TIME_OUTPUT_FORMAT ).toString();
  String userSpecificFormatError = ctx.getMessage( ResourceList.GENERAL_INFO_USERSPECIFICERROR ).toString();

  String dateoutput_choice = StringUtils.checkString(wrappedRequest.getParameter("dateoutput_choice"), "");
  String user_specific_format = StringUtils.checkString(wrappedRequest.getParameter("user_specific_format"),"");


  // Exactly one flag is true when dateoutput_choice holds one of the three radio values. Any other
  // value leaves all three false, and then the save path stores an empty output format.
  boolean is_default_checked = dateoutput_choice.equals("default_checked");
  boolean is_specific_checked =  dateoutput_choice.equals("user_specific_checked");
  boolean is_user_select_checked = dateoutput_choice.equals("user_select_checked");

  /*selectable formats*/
  String []user_select_format_str = {
                                  "" + ctx.getMessage( ResourceList.GENERAL_INFO_MM_DD_YYYY ),
                                  "" + ctx.getMessage( ResourceList.GENERAL_INFO_DD_MMM_YYYY_HH_MM_SS ),
                                  "" + ctx.getMessage( ResourceList.GENERAL_INFO_YYYY_MM_DD_HH ),
                                  "" + ctx.getMessage( ResourceList.GENERAL_INFO_DD_MMM_YYYY_HH_MM ),
                                  "" + ctx.getMessage( ResourceList.GENERAL_INFO_DD_MMM_YYYY ),
                                  "" + ctx.getMessage( ResourceList.GENERAL_INFO_YYYY_MM_DD )
                               };

  /*user selected format*/
  String user_select_format = StringUtils.checkString(wrappedRequest.getParameter("user_select_format"),"").trim();

  /*date input format*/
  String datetimeinputformat = StringUtils.checkString(wrappedRequest.getParameter("dateinputformat"),"");

  /*the user setting format conflict message.*/
  String patternFormatsConflictMsg = ctx.getMessage(ResourceList.GENERAL_INFO_USER_PATTERN_CONFLICT).toString();


  // For the default and select choices the text field does not matter, so user_specific_format is
  // reset to the default pattern. Only the specific choice keeps the typed pattern, and it is
  // checked next.
  if (is_default_checked ||is_user_select_checked) {
      user_specific_format = defaultOutTimeFormat;
  }
  /* the user specific format validation
   */
  if (user_specific_format.length()>0 && is_specific_checked) {
         // A typed pattern goes through the date context's pattern check. An invalid one prints
         // the format error and returns to edit, which reloads the stored values instead of
         // saving. An empty typed pattern skips this block entirely, so doit keeps its incoming
         // value.
         boolean success_d = ctx.getDateContext().checkDatePattern(user_specific_format);

     if (success_d==false)  {
         out.println (UtilBean.showFormError(userSpecificFormatError));
         doit = "edit";
     }
     else {

         /*not default format*/
         if (!user_specific_format.equals(ctx.getMessage( ResourceList.GENERAL_INFO_DEFAULT_TIME_OUTPUT_FORMAT ).toString())){
             // Counts how many selectable formats differ from the typed pattern before the first
             // equal one. With six formats, a pattern matching none leaves conflict at 6, equal to
             // the length, so the save goes ahead. A pattern equal to the third entry stops with
             // conflict at 2, and the conflict alert is shown instead.
             int conflict = 0;
             for (int i=0; i<user_select_format_str.length; i++) {
                 if (!user_specific_format.equals(user_select_format_str[i])) {
                     conflict++;
                 }
                 else {
                     break;
                 }
             }
             if (conflict>=user_select_format_str.length)
                 doit = "submit_edit";
             else {
                 out.println (UtilBean.showAlert(patternFormatsConflictMsg));
                 doit = "edit";
             }

         }
         else {
             // A typed pattern equal to the default pattern counts as a conflict too, and the page
             // returns to edit.
             out.println (UtilBean.showAlert(patternFormatsConflictMsg));
             doit = "edit";
         }

     }
  }

    out.write("\n");
    out.write("\n");

  // One entry per name in TableRowsPerPageEnum.dbNames. Each value is posted under its dbName as
  // the parameter name and stored under that same dbName as the instance of the rows setting.
  String[] table_rows_per_page = new String[TableRowsPerPageEnum.dbNames.length];

  for( int i = 0; i < table_rows_per_page.length; i++)
  {
      table_rows_per_page[i] = StringUtils.checkString(wrappedRequest.getParameter(TableRowsPerPageEnum.dbNames[i]), "");
  }

  // A missing user only prints an error; the chosen branch and the rendering still go on.
  if (null == GenSecScuUserTable.getById( ctx, user_id))
  {
     out.println (UtilBean.showError(ctx, ctx.getMessage( ResourceList.GENERIC_ERROR_NO_USER_FOUND_IN_DATABASE ).toString()) );
  }

  // Saves one setting, named by property_to_submit, with the value of property_to_submit_value. It
  // always writes for the session user, whatever user_id is. An empty property name writes
  // nothing. Setting doit to view then sends the request through the load branch.
  if ("submit_just_one".equals(doit))
  {
           String tempDb = StringUtils.checkString(wrappedRequest.getParameter("property_to_submit"), "");
           String tempValue = wrappedRequest.getParameter("property_to_submit_value");
       if (!StringUtils.isEmpty(tempDb))
       {
          ((IUserSettingMgr) ctx.getSecurityContext()).setUserSettingValue(tempDb, "DEFAULT_INSTANCE", tempValue);
       }
           doit = "view";
  }

  // Load path: every setting is read from the store, replacing the request values. The session
  // user's own settings are read with getUserSettingValue on the security context, another user's
  // with directGetUserSettingValue and the user id. dataIsValid becomes true only if every read
  // finishes.
  if ("edit".equals(doit) || "view".equals(doit))
  {
     try {
             if (user_id == ((IUserData) ctx.getSecurityContext()).getUserId())
             {
                 locale = StringUtils.checkString(((IUserSettingMgr) ctx.getSecurityContext()).getUserSettingValue (UserSettingEnum.LOCALE_ENUM.db, "DEFAULT_INSTANCE"), "");
             }
             else
             {
                 locale = StringUtils.checkString(((IUserSettingMgr) ctx.getSecurityContext()).directGetUserSettingValue( user_id, UserSettingEnum.LOCALE_ENUM.db, "DEFAULT_INSTANCE"), "");
             }

             // The stored output format decides which radio is checked. A value caught by the
             // first check gets the default pattern written back to the store and the default
             // radio. A value equal to the default after trimming also gets the default radio. A
             // value in the selectable list gets the select radio with that entry preselected, and
             // anything else gets the specific radio with the pattern in the text field.
             String datetimeoutputformat = "";
             if (user_id == ((IUserData) ctx.getSecurityContext()).getUserId())
             {
                 datetimeoutputformat = StringUtils.checkString(
                 ((IUserSettingMgr) ctx.getSecurityContext()).getUserSettingValue (UserSettingEnum.DATETIMEOUTPUTFORMAT_ENUM.db, "DEFAULT_INSTANCE"), "");
             }
             else
             {
                 datetimeoutputformat = StringUtils.checkString(
                 ((IUserSettingMgr) ctx.getSecurityContext()).directGetUserSettingValue( user_id, UserSettingEnum.DATETIMEOUTPUTFORMAT_ENUM.db, "DEFAULT_INSTANCE"), "");
             }
             if(datetimeoutputformat== null  || datetimeoutputformat=="")
             {
                                    // Writes the default pattern for the same user this page
                                    // targets, using the own-user or direct setter in the same way
                                    // as the reads.
                                    if (user_id == ((IUserData) ctx.getSecurityContext()).getUserId())
                                    {
                                            ((IUserSettingMgr) ctx.getSecurityContext()).setUserSettingValue(UserSettingEnum.DATETIMEOUTPUTFORMAT_ENUM.db, "DEFAULT_INSTANCE", defaultOutTimeFormat);
                                    }
                                    else
                                    {
                                            ((IUserSettingMgr) ctx.getSecurityContext()).directSetUserSettingValue(user_id,UserSettingEnum.DATETIMEOUTPUTFORMAT_ENUM.db, "DEFAULT_INSTANCE", defaultOutTimeFormat);
                                    }
                                    user_specific_format = defaultOutTimeFormat;
                                    is_default_checked = true;
                                    is_specific_checked = false;
                                    is_user_select_checked = false;

            }
                        else if( datetimeoutputformat.trim().equals(defaultOutTimeFormat))  {
                        is_default_checked = true;
                        is_specific_checked = false;
                        is_user_select_checked = false;
                        user_specific_format = defaultOutTimeFormat;
                        }
                        /*user selected format*/
                        else if (isSelectFormat(datetimeoutputformat, user_select_format_str)) {
         // The stored value, matched through isSelectFormat, becomes the preselected dropdown
         // option, while the text field shows the default pattern.
         is_default_checked = false;
         is_specific_checked = false;
         is_user_select_checked = true;
         user_select_format = datetimeoutputformat;
         user_specific_format = defaultOutTimeFormat;
                        }
                        else {
         // Any other stored pattern is treated as typed by the user and shown in the text field.
         is_default_checked = false;
         is_specific_checked = true;
         is_user_select_checked = false;
         user_specific_format = datetimeoutputformat;
         }


             if (user_id == ((IUserData) ctx.getSecurityContext()).getUserId())
             {
                 item_locale = StringUtils.checkString(((IUserSettingMgr) ctx.getSecurityContext()).getUserSettingValue (UserSettingEnum.ITEM_CATEGORY_DISPLAY_LOCALE_ENUM.db, "DEFAULT_INSTANCE"), "");
             }
             else
             {
                 item_locale = StringUtils.checkString(((IUserSettingMgr) ctx.getSecurityContext()).directGetUserSettingValue( user_id, UserSettingEnum.ITEM_CATEGORY_DISPLAY_LOCALE_ENUM.db, "DEFAULT_INSTANCE"), "");
             }

             if (user_id == ((IUserData) ctx.getSecurityContext()).getUserId())
             {
                 restrict_locales  = StringUtils.checkString(((IUserSettingMgr) ctx.getSecurityContext()).getUserSettingValue(UserSettingEnum.RESTRICT_ITEM_CATEGORY_DISPLAY_TO_SELECTED_LOCALE_ENUM.db, "DEFAULT_INSTANCE"), "");
             }
             else
             {
                 restrict_locales  = StringUtils.checkString(((IUserSettingMgr) ctx.getSecurityContext()).directGetUserSettingValue(
                                user_id, UserSettingEnum.RESTRICT_ITEM_CATEGORY_DISPLAY_TO_SELECTED_LOCALE_ENUM.db, "DEFAULT_INSTANCE"), "");
             }

             if (user_id == ((IUserData) ctx.getSecurityContext()).getUserId())
             {
                 alert_email_notify = StringUtils.checkString(((IUserSettingMgr) ctx.getSecurityContext()).getUserSettingValue(UserSettingEnum.ALERT_EMAIL_NOTIFY_ENUM.db, "DEFAULT_INSTANCE"), "");
             }
             else
             {
                 alert_email_notify = StringUtils.checkString(((IUserSettingMgr) ctx.getSecurityContext()).directGetUserSettingValue(
                                user_id, UserSettingEnum.ALERT_EMAIL_NOTIFY_ENUM.db, "DEFAULT_INSTANCE"), "");
             }

             if (user_id == ((IUserData) ctx.getSecurityContext()).getUserId())
             {
                 timezone  = StringUtils.checkString(((IUserSettingMgr) ctx.getSecurityContext()).getUserSettingValue(UserSettingEnum.TIMEZONE_ENUM.db, "DEFAULT_INSTANCE"), "");
             }
             else
             {
                timezone  = StringUtils.checkString(((IUserSettingMgr) ctx.getSecurityContext()).directGetUserSettingValue(
                                user_id, UserSettingEnum.TIMEZONE_ENUM.db, "DEFAULT_INSTANCE"), "");
             }

             if (user_id == ((IUserData) ctx.getSecurityContext()).getUserId())
             {
                 datetimeinputformat  = StringUtils.checkString(((IUserSettingMgr) ctx.getSecurityContext()).getUserSettingValue(UserSettingEnum.DATEINPUTFORMAT_ENUM.db, "DEFAULT_INSTANCE"), "");
             }
             else
             {
                 datetimeinputformat  = StringUtils.checkString(((IUserSettingMgr) ctx.getSecurityContext()).directGetUserSettingValue(
                               user_id, UserSettingEnum.DATEINPUTFORMAT_ENUM.db, "DEFAULT_INSTANCE"), "");
             }

             if (user_id == ((IUserData) ctx.getSecurityContext()).getUserId())
             {
                 spec_display_type = StringUtils.checkString(((IUserSettingMgr) ctx.getSecurityContext()).getUserSettingValue(UserSettingEnum.SPEC_DISPLAY_TYPE_ENUM.db, "DEFAULT_INSTANCE"), "");
             }
             else
             {
                 spec_display_type = StringUtils.checkString(((IUserSettingMgr) ctx.getSecurityContext()).directGetUserSettingValue( user_id, UserSettingEnum.SPEC_DISPLAY_TYPE_ENUM.db, "DEFAULT_INSTANCE"), "");
             }

             if (user_id == ((IUserData) ctx.getSecurityContext()).getUserId())
             {
                 attribute_display_type = StringUtils.checkString(((IUserSettingMgr) ctx.getSecurityContext()).getUserSettingValue(UserSettingEnum.ATTRIB_DISPLAY_TYPE_ENUM.db, "DEFAULT_INSTANCE"), "");
             }
             else
             {
                 attribute_display_type = StringUtils.checkString(((IUserSettingMgr) ctx.getSecurityContext()).directGetUserSettingValue(user_id, UserSettingEnum.ATTRIB_DISPLAY_TYPE_ENUM.db, "DEFAULT_INSTANCE"), "");
             }

             if (user_id == ((IUserData) ctx.getSecurityContext()).getUserId())
             {
                 spec_display_fancy   = StringUtils.checkString(((IUserSettingMgr) ctx.getSecurityContext()).getUserSettingValue(UserSettingEnum.SPEC_DISPLAY_FANCY_ENUM.db, "DEFAULT_INSTANCE"), "");
             }
             else
             {
                 spec_display_fancy   = StringUtils.checkString(((IUserSettingMgr) ctx.getSecurityContext()).directGetUserSettingValue( user_id, UserSettingEnum.SPEC_DISPLAY_FANCY_ENUM.db, "DEFAULT_INSTANCE"), "");
             }


             // Rows per page are read for each table kind, using the dbName as the instance name
             // instead of DEFAULT_INSTANCE.
             for( int i = 0; i < table_rows_per_page.length; i++)
             {
                if (user_id == ((IUserData) ctx.getSecurityContext()).getUserId())
                {
                     table_rows_per_page[i] = StringUtils.checkString(((IUserSettingMgr) ctx.getSecurityContext()).getUserSettingValue(UserSettingEnum.TABLE_ROWS_PER_PAGE_ENUM.db, TableRowsPerPageEnum.dbNames[i]), "");
                }
                else
                {
                   table_rows_per_page[i] = StringUtils.checkString(((IUserSettingMgr) ctx.getSecurityContext()).directGetUserSettingValue(user_id, UserSettingEnum.TABLE_ROWS_PER_PAGE_ENUM.db, TableRowsPerPageEnum.dbNames[i]), "");
                }

                // An empty stored value falls back to a configuration entry named after the table
                // kind. The built-in defaults are 10 for multi-edit, 5 for textarea rows, 70 for
                // textarea columns and 20 for every other kind.
                if ("".equals(table_rows_per_page[i]))
                {
                   if( TableRowsPerPageEnum.dbNames[i].equals(TableRowsPerPageEnum.MULTI_EDIT_ENUM.db))
                   {
                      table_rows_per_page[i] = Configuration.getValue(TableRowsPerPageEnum.dbNames[i], "10");
                   }
                   else if( TableRowsPerPageEnum.dbNames[i].equals(TableRowsPerPageEnum.TEXTAREA_ROWS_ENUM.db))
                   {
                      table_rows_per_page[i] = Configuration.getValue(TableRowsPerPageEnum.dbNames[i], "5");
                   }
                   else if( TableRowsPerPageEnum.dbNames[i].equals(TableRowsPerPageEnum.TEXTAREA_COLS_ENUM.db))
                   {
                      table_rows_per_page[i] = Configuration.getValue(TableRowsPerPageEnum.dbNames[i], "70");
                   }
                   else
                   {
                      table_rows_per_page[i] = Configuration.getValue(TableRowsPerPageEnum.dbNames[i], "20");
                   }
                }
              }


             if (user_id == ((IUserData) ctx.getSecurityContext()).getUserId())
             {
                 spec_attribute_display = StringUtils.checkString(((IUserSettingMgr) ctx.getSecurityContext()).getUserSettingValue(UserSettingEnum.SPEC_ATTRIBUTE_DISPLAY_ENUM.db, "DEFAULT_INSTANCE"), "");
             }
             else
             {
                  spec_attribute_display = StringUtils.checkString(((IUserSettingMgr) ctx.getSecurityContext()).directGetUserSettingValue( user_id, UserSettingEnum.SPEC_ATTRIBUTE_DISPLAY_ENUM.db, "DEFAULT_INSTANCE"), "");
             }

             if (user_id == ((IUserData) ctx.getSecurityContext()).getUserId())
             {
                 use_data_entry = StringUtils.checkString(((IUserSettingMgr) ctx.getSecurityContext()).getUserSettingValue(UserSettingEnum.USE_DATA_ENTRY_ENUM.db, "DEFAULT_INSTANCE"), "");
             }
             else
             {
                 use_data_entry = StringUtils.checkString(((IUserSettingMgr) ctx.getSecurityContext()).directGetUserSettingValue( user_id, UserSettingEnum.USE_DATA_ENTRY_ENUM.db, "DEFAULT_INSTANCE"), "");
             }

             if (user_id == ((IUserData) ctx.getSecurityContext()).getUserId())
             {
                 // Boolean settings parse the stored string and take the given default when it is
                 // absent; show_loading falls back to the configured DISPLAY_LOADING_SCREEN.
                 showLoading = StringUtils.checkBoolean(((IUserSettingMgr) ctx.getSecurityContext()).getUserSettingValue(UserSettingEnum.SHOW_LOADING_ENUM.db, "DEFAULT_INSTANCE"), DISPLAY_LOADING_SCREEN);
             }
             else
             {
                 showLoading = StringUtils.checkBoolean(((IUserSettingMgr) ctx.getSecurityContext()).directGetUserSettingValue(user_id, UserSettingEnum.SHOW_LOADING_ENUM.db, "DEFAULT_INSTANCE"), DISPLAY_LOADING_SCREEN);
             }

             if (user_id == ((IUserData) ctx.getSecurityContext()).getUserId())
             {
                 // The fallbacks All, Collapsed and No match the request-time defaults above, so a
                 // user with nothing stored gets the same choice on both paths.
                 multivalued_attribute_display = StringUtils.checkString(((IUserSettingMgr) ctx.getSecurityContext()).getUserSettingValue(UserSettingEnum.MULTIVALUED_ATTRIBUTE_DISPLAY_ENUM.db, "DEFAULT_INSTANCE"), "All");
             }
             else
             {
                 multivalued_attribute_display = StringUtils.checkString(((IUserSettingMgr) ctx.getSecurityContext()).directGetUserSettingValue(user_id, UserSettingEnum.MULTIVALUED_ATTRIBUTE_DISPLAY_ENUM.db, "DEFAULT_INSTANCE"), "All");
             }

             if (user_id == ((IUserData) ctx.getSecurityContext()).getUserId())
             {
                 grouped_attribute_display    =  StringUtils.checkString(((IUserSettingMgr) ctx.getSecurityContext()).getUserSettingValue(UserSettingEnum.GROUPED_ATTRIBUTE_DISPLAY_ENUM.db, "DEFAULT_INSTANCE"), "Collapsed");
             }
             else
             {
                 grouped_attribute_display    =  StringUtils.checkString(((IUserSettingMgr) ctx.getSecurityContext()).directGetUserSettingValue( user_id, UserSettingEnum.GROUPED_ATTRIBUTE_DISPLAY_ENUM.db, "DEFAULT_INSTANCE"), "Collapsed");
             }

             if (user_id == ((IUserData) ctx.getSecurityContext()).getUserId())
             {
                  sort_item_list_by_default   = StringUtils.checkString(((IUserSettingMgr) ctx.getSecurityContext()).getUserSettingValue(UserSettingEnum.SORT_ITEM_LIST_BY_DEFAULT_ENUM.db, "DEFAULT_INSTANCE"), "No");
             }
             else
             {
                  sort_item_list_by_default   = StringUtils.checkString(((IUserSettingMgr) ctx.getSecurityContext()).directGetUserSettingValue( user_id, UserSettingEnum.SORT_ITEM_LIST_BY_DEFAULT_ENUM.db, "DEFAULT_INSTANCE"), "No");
             }

             if (user_id == ((IUserData) ctx.getSecurityContext()).getUserId())
             {
                 use_one_item_list = StringUtils.checkString(((IUserSettingMgr) ctx.getSecurityContext()).getUserSettingValue(UserSettingEnum.USE_ONE_ITEM_LIST_ENUM.db, "DEFAULT_INSTANCE"), "");
             }
             else
             {
                 use_one_item_list = StringUtils.checkString(((IUserSettingMgr) ctx.getSecurityContext()).directGetUserSettingValue( user_id, UserSettingEnum.USE_ONE_ITEM_LIST_ENUM.db, "DEFAULT_INSTANCE"), "");
             }

             if (user_id == ((IUserData) ctx.getSecurityContext()).getUserId())
             {
                 always_display_help_text   = StringUtils.checkString(((IUserSettingMgr) ctx.getSecurityContext()).getUserSettingValue(UserSettingEnum.ALWAYS_DISPLAY_HELP_TEXT_ENUM.db, "DEFAULT_INSTANCE"), "");
             }
             else
             {
                 always_display_help_text   = StringUtils.checkString(((IUserSettingMgr) ctx.getSecurityContext()).directGetUserSettingValue( user_id, UserSettingEnum.ALWAYS_DISPLAY_HELP_TEXT_ENUM.db, "DEFAULT_INSTANCE"), "");
             }

             if (user_id == ((IUserData) ctx.getSecurityContext()).getUserId())
             {
                 textarea_threshhold         = StringUtils.checkInt(((IUserSettingMgr) ctx.getSecurityContext()).getUserSettingValue(UserSettingEnum.TEXT_FIELD_THRESHHOLD_ENUM.db, "DEFAULT_INSTANCE"), 80);
             }
             else
             {
                 textarea_threshhold         = StringUtils.checkInt(((IUserSettingMgr) ctx.getSecurityContext()).directGetUserSettingValue( user_id, UserSettingEnum.TEXT_FIELD_THRESHHOLD_ENUM.db, "DEFAULT_INSTANCE"), 80);
             }

              if (user_id == ((IUserData) ctx.getSecurityContext()).getUserId())
             {
                 toolbar_pos  = StringUtils.checkString(((IUserSettingMgr) ctx.getSecurityContext()).getUserSettingValue(UserSettingEnum.TOOLBAR_POS_ENUM.db, "DEFAULT_INSTANCE"), "top");
             }
             else
             {
                 toolbar_pos  = StringUtils.checkString(((IUserSettingMgr) ctx.getSecurityContext()).directGetUserSettingValue( user_id, UserSettingEnum.TOOLBAR_POS_ENUM.db, "DEFAULT_INSTANCE"), "top");
             }

            if (user_id == ((IUserData) ctx.getSecurityContext()).getUserId())
             {
                 base_font_size  = StringUtils.checkInt(((IUserSettingMgr) ctx.getSecurityContext()).getUserSettingValue(UserSettingEnum.BASE_FONT_SIZE_ENUM.db, "DEFAULT_INSTANCE"), 8);
             }
             else
             {
                 base_font_size  = StringUtils.checkInt(((IUserSettingMgr) ctx.getSecurityContext()).directGetUserSettingValue( user_id, UserSettingEnum.BASE_FONT_SIZE_ENUM.db, "DEFAULT_INSTANCE"), 8);
             }

             if (user_id == ((IUserData) ctx.getSecurityContext()).getUserId())
             {
                 multiedit_dropdown_threshold  = StringUtils.checkInt(((IUserSettingMgr) ctx.getSecurityContext()).getUserSettingValue(UserSettingEnum.MULTIEDIT_DROPDOWN_THRESHHOLD_ENUM.db, "DEFAULT_INSTANCE"), 100);
             }
             else
             {
                 multiedit_dropdown_threshold  = StringUtils.checkInt(((IUserSettingMgr) ctx.getSecurityContext()).directGetUserSettingValue( user_id, UserSettingEnum.MULTIEDIT_DROPDOWN_THRESHHOLD_ENUM.db, "DEFAULT_INSTANCE"), 100);
             }

             if (user_id == ((IUserData) ctx.getSecurityContext()).getUserId())
             {
                 // Here the fallback is true, while the request-time default is an empty string. A
                 // user with nothing stored therefore sees this checkbox ticked.
                 multiedit_sort_in_page  = StringUtils.checkString(((IUserSettingMgr) ctx.getSecurityContext()).getUserSettingValue(UserSettingEnum.MULTIEDIT_SORT_IN_PAGE_ENUM.db, "DEFAULT_INSTANCE"), "true");
             }
             else
             {
                 multiedit_sort_in_page  = StringUtils.checkString(((IUserSettingMgr) ctx.getSecurityContext()).directGetUserSettingValue( user_id, UserSettingEnum.MULTIEDIT_SORT_IN_PAGE_ENUM.db, "DEFAULT_INSTANCE"), "true");
             }

             if (user_id == ((IUserData) ctx.getSecurityContext()).getUserId())
             {
                 dataentry_sync_threshold  = StringUtils.checkInt(((IUserSettingMgr) ctx.getSecurityContext()).getUserSettingValue(UserSettingEnum.DATAENTRY_SYNC_THRESHOLD_ENUM.db, "DEFAULT_INSTANCE"), 1);
             }
             else
             {
                 dataentry_sync_threshold  = StringUtils.checkInt(((IUserSettingMgr) ctx.getSecurityContext()).directGetUserSettingValue( user_id, UserSettingEnum.DATAENTRY_SYNC_THRESHOLD_ENUM.db, "DEFAULT_INSTANCE"), 1);
             }

             if (user_id == ((IUserData) ctx.getSecurityContext()).getUserId())
             {
                 dataentry_save_threshold  = StringUtils.checkInt(((IUserSettingMgr) ctx.getSecurityContext()).getUserSettingValue(UserSettingEnum.DATAENTRY_SAVE_THRESHOLD_ENUM.db, "DEFAULT_INSTANCE"), 100);
             }
             else
             {
                 dataentry_save_threshold  = StringUtils.checkInt(((IUserSettingMgr) ctx.getSecurityContext()).directGetUserSettingValue( user_id, UserSettingEnum.DATAENTRY_SAVE_THRESHOLD_ENUM.db, "DEFAULT_INSTANCE"), 100);
             }

            if (user_id == ((IUserData) ctx.getSecurityContext()).getUserId())
             {
                 show_lock_icon_on_consoles  = StringUtils.checkBoolean(((IUserSettingMgr) ctx.getSecurityContext()).getUserSettingValue(UserSettingEnum.SHOW_LOCK_ICON_ON_CONSOLES_ENUM.db, "DEFAULT_INSTANCE"), false);
             }
             else
             {
                 show_lock_icon_on_consoles  = StringUtils.checkBoolean(((IUserSettingMgr) ctx.getSecurityContext()).directGetUserSettingValue( user_id, UserSettingEnum.SHOW_LOCK_ICON_ON_CONSOLES_ENUM.db, "DEFAULT_INSTANCE"), false);
             }

                if (user_id == ((IUserData) ctx.getSecurityContext()).getUserId())
             {
                 show_uom_browser  = StringUtils.checkBoolean(((IUserSettingMgr) ctx.getSecurityContext()).getUserSettingValue(UserSettingEnum.SHOW_UOM_BROWSER_ENUM.db, "DEFAULT_INSTANCE"), false);
             }
             else
             {
                 show_uom_browser  = StringUtils.checkBoolean(((IUserSettingMgr) ctx.getSecurityContext()).directGetUserSettingValue( user_id, UserSettingEnum.SHOW_UOM_BROWSER_ENUM.db, "DEFAULT_INSTANCE"), false);
             }

            if (user_id == ((IUserData) ctx.getSecurityContext()).getUserId())
             {
                 start_page_url  = StringUtils.checkString(((IUserSettingMgr) ctx.getSecurityContext()).getUserSettingValue(UserSettingEnum.TRIGO_APPLICATIONS_AS_START_PAGE_ENUM.db, "DEFAULT_INSTANCE"), "");
             }
             else
             {
                 start_page_url  = StringUtils.checkString(((IUserSettingMgr) ctx.getSecurityContext()).directGetUserSettingValue( user_id, UserSettingEnum.TRIGO_APPLICATIONS_AS_START_PAGE_ENUM.db, "DEFAULT_INSTANCE"), "");
             }

            if (user_id == ((IUserData) ctx.getSecurityContext()).getUserId())
             {
                 remember_lkp_tbl_sorts  = StringUtils.checkBoolean(((IUserSettingMgr) ctx.getSecurityContext()).getUserSettingValue(UserSettingEnum.REMEMBER_LOOKUP_TABLE_SORTS_ENUM.db, "DEFAULT_INSTANCE"), false);
             }
             else
             {
                 remember_lkp_tbl_sorts  = StringUtils.checkBoolean(((IUserSettingMgr) ctx.getSecurityContext()).directGetUserSettingValue( user_id, UserSettingEnum.REMEMBER_LOOKUP_TABLE_SORTS_ENUM.db, "DEFAULT_INSTANCE"), false);
             }

            if (user_id == ((IUserData) ctx.getSecurityContext()).getUserId())
             {
                 hide_left_nav_pane  = StringUtils.checkBoolean(((IUserSettingMgr) ctx.getSecurityContext()).getUserSettingValue(UserSettingEnum.HIDE_LEFT_NAV_PANE_ENUM.db, "DEFAULT_INSTANCE"), false);
             }
             else
             {
                 hide_left_nav_pane  = StringUtils.checkBoolean(((IUserSettingMgr) ctx.getSecurityContext()).directGetUserSettingValue( user_id, UserSettingEnum.HIDE_LEFT_NAV_PANE_ENUM.db, "DEFAULT_INSTANCE"), false);
             }

            if (user_id == ((IUserData) ctx.getSecurityContext()).getUserId())
             {
                 show_category_specs_multi_edit  = StringUtils.checkBoolean(((IUserSettingMgr) ctx.getSecurityContext()).getUserSettingValue(UserSettingEnum.SHOW_CATEGORY_SPECS_MULTI_EDIT_ENUM.db, "DEFAULT_INSTANCE"), false);
             }
             else
             {
                 show_category_specs_multi_edit  = StringUtils.checkBoolean(((IUserSettingMgr) ctx.getSecurityContext()).directGetUserSettingValue( user_id, UserSettingEnum.SHOW_CATEGORY_SPECS_MULTI_EDIT_ENUM.db, "DEFAULT_INSTANCE"), false);
             }


             // Reached only when every read above succeeded.
             dataIsValid = true;
     } catch (Exception ex) {
          // A failure while reading prints the retrieve error. The tables below still render from
          // whatever values had been assigned before the failure.
          out.println(UtilBean.showError(ctx,ctx.getMessage( ResourceList.GENERIC_ERROR_RETRIVE_USER_SETTINGS ).toString()) );
     }
  }
  else if ("submit_edit".equals(doit))
  {
     // Save path: each setting is written with setUserSettingValue for the session user, or with
     // directSetUserSettingValue and the target user id otherwise. Most text settings are skipped
     // when empty, so an unsent field leaves the stored value alone. Boolean and number settings
     // are always written, using their parsed or default values.
     try {
             if (null != locale && !"".equals(locale))
             {
                 if (user_id == ((IUserData) ctx.getSecurityContext()).getUserId())
                 {
                     ((IUserSettingMgr) ctx.getSecurityContext()).setUserSettingValue(UserSettingEnum.LOCALE_ENUM.db, "DEFAULT_INSTANCE", locale);
                 }
                 else
                 {
                     ((IUserSettingMgr) ctx.getSecurityContext()).directSetUserSettingValue(user_id, UserSettingEnum.LOCALE_ENUM.db, "DEFAULT_INSTANCE", locale);
                 }
             }

             // The output format chosen by the radio: the default pattern, the typed pattern or
             // the dropdown selection. It is written even when empty, which happens when
             // dateoutput_choice matched none of the three radio values.
             String datetimeoutputformat = "";
             if (is_default_checked)
             {
                 datetimeoutputformat = defaultOutTimeFormat;
             }
             if (is_specific_checked)
             {
                 datetimeoutputformat = user_specific_format;
             }
             if (is_user_select_checked)
             {
                 datetimeoutputformat = user_select_format;
             }
             if (user_id == ((IUserData) ctx.getSecurityContext()).getUserId())
             {
                 ((IUserSettingMgr) ctx.getSecurityContext()).setUserSettingValue(UserSettingEnum.DATETIMEOUTPUTFORMAT_ENUM.db, "DEFAULT_INSTANCE", datetimeoutputformat);
             }
             else
             {
                 ((IUserSettingMgr) ctx.getSecurityContext()).directSetUserSettingValue(user_id, UserSettingEnum.DATETIMEOUTPUTFORMAT_ENUM.db, "DEFAULT_INSTANCE", datetimeoutputformat);
             }

             // This one has only a null check, unlike the locale above, so an empty item locale is
             // written as well.
             if (null != item_locale)
             {
                 if (user_id == ((IUserData) ctx.getSecurityContext()).getUserId())
                 {
                     ((IUserSettingMgr) ctx.getSecurityContext()).setUserSettingValue(UserSettingEnum.ITEM_CATEGORY_DISPLAY_LOCALE_ENUM.db, "DEFAULT_INSTANCE", item_locale);
                 }
                 else
                 {
                     ((IUserSettingMgr) ctx.getSecurityContext()).directSetUserSettingValue(user_id, UserSettingEnum.ITEM_CATEGORY_DISPLAY_LOCALE_ENUM.db, "DEFAULT_INSTANCE", item_locale);
                 }
             }

             // Written only when the restriction value is not empty; an empty value leaves the
             // stored restriction unchanged.
             if (!StringUtils.isEmpty(restrict_locales))
             {
                 if (user_id == ((IUserData) ctx.getSecurityContext()).getUserId())
                 {
                     ((IUserSettingMgr) ctx.getSecurityContext()).setUserSettingValue(UserSettingEnum.RESTRICT_ITEM_CATEGORY_DISPLAY_TO_SELECTED_LOCALE_ENUM.db, "DEFAULT_INSTANCE", restrict_locales);
                 }
                 else
                 {
                     ((IUserSettingMgr) ctx.getSecurityContext()).directSetUserSettingValue(user_id, UserSettingEnum.RESTRICT_ITEM_CATEGORY_DISPLAY_TO_SELECTED_LOCALE_ENUM.db, "DEFAULT_INSTANCE", restrict_locales);
                 }
             }

             // The hidden field holds true or false after the submit script runs, so in practice
             // only a post that skips the script leaves this empty and unsaved.
             if (null != alert_email_notify && !"".equals(alert_email_notify))
             {
                 if (user_id == ((IUserData) ctx.getSecurityContext()).getUserId())
                 {
                     ((IUserSettingMgr) ctx.getSecurityContext()).setUserSettingValue(UserSettingEnum.ALERT_EMAIL_NOTIFY_ENUM.db, "DEFAULT_INSTANCE", alert_email_notify);
                 }
                 else
                 {
                     ((IUserSettingMgr) ctx.getSecurityContext()).directSetUserSettingValue(user_id, UserSettingEnum.ALERT_EMAIL_NOTIFY_ENUM.db, "DEFAULT_INSTANCE", alert_email_notify);
                 }
             }

             // The time zone is saved only when one was chosen. For the session user, the offset
             // string of the matching TimezoneEnum entry is parsed with Integer.parseInt and set
             // on the session's date context. A non-numeric offset throws, and the catch below
             // then shows the save error.
             if (null != timezone && !"".equals(timezone))
             {
                 if (user_id == ((IUserData) ctx.getSecurityContext()).getUserId())
                 {
                     ((IUserSettingMgr) ctx.getSecurityContext()).setUserSettingValue(UserSettingEnum.TIMEZONE_ENUM.db, "DEFAULT_INSTANCE", timezone);
                     // apply the new offset to the current session
                     String offset = TimezoneEnum.getEnumFromDbName(timezone).getOffset();
                     ctx.getDateContext().setTimeDifference(Integer.parseInt(offset));
                 }
                 else
                 {
                     ((IUserSettingMgr) ctx.getSecurityContext()).directSetUserSettingValue(user_id, UserSettingEnum.TIMEZONE_ENUM.db, "DEFAULT_INSTANCE", timezone);
                 }
             }

             // The date input format from the dateinputformat dropdown is written only when
             // non-empty.
             if (null != datetimeinputformat && !"".equals(datetimeinputformat))
             {
                 if (user_id == ((IUserData) ctx.getSecurityContext()).getUserId())
                 {
                     ((IUserSettingMgr) ctx.getSecurityContext()).setUserSettingValue(UserSettingEnum.DATEINPUTFORMAT_ENUM.db, "DEFAULT_INSTANCE", datetimeinputformat);
                 }
                 else
                 {
                     ((IUserSettingMgr) ctx.getSecurityContext()).directSetUserSettingValue(user_id, UserSettingEnum.DATEINPUTFORMAT_ENUM.db, "DEFAULT_INSTANCE", datetimeinputformat);
                 }
             }

             if (null != spec_display_type && !"".equals(spec_display_type))
             {
                 if (user_id == ((IUserData) ctx.getSecurityContext()).getUserId())
                 {
                     ((IUserSettingMgr) ctx.getSecurityContext()).setUserSettingValue(UserSettingEnum.SPEC_DISPLAY_TYPE_ENUM.db, "DEFAULT_INSTANCE", spec_display_type);
                 }
                 else
                 {
                     ((IUserSettingMgr) ctx.getSecurityContext()).directSetUserSettingValue(user_id, UserSettingEnum.SPEC_DISPLAY_TYPE_ENUM.db, "DEFAULT_INSTANCE", spec_display_type);
                 }
             }

             if (null != attribute_display_type && !"".equals(attribute_display_type))
             {
                 if (user_id == ((IUserData) ctx.getSecurityContext()).getUserId())
                 {
                     ((IUserSettingMgr) ctx.getSecurityContext()).setUserSettingValue(UserSettingEnum.ATTRIB_DISPLAY_TYPE_ENUM.db, "DEFAULT_INSTANCE", attribute_display_type);
                 }
                 else
                 {
                     ((IUserSettingMgr) ctx.getSecurityContext()).directSetUserSettingValue(user_id, UserSettingEnum.ATTRIB_DISPLAY_TYPE_ENUM.db, "DEFAULT_INSTANCE", attribute_display_type);
                 }
             }

             if (null != spec_display_fancy && !"".equals(spec_display_fancy))
             {
                 if (user_id == ((IUserData) ctx.getSecurityContext()).getUserId())
                 {
                     ((IUserSettingMgr) ctx.getSecurityContext()).setUserSettingValue(UserSettingEnum.SPEC_DISPLAY_FANCY_ENUM.db, "DEFAULT_INSTANCE", spec_display_fancy);
                 }
                 else
                 {
                     ((IUserSettingMgr) ctx.getSecurityContext()).directSetUserSettingValue(user_id, UserSettingEnum.SPEC_DISPLAY_FANCY_ENUM.db, "DEFAULT_INSTANCE", spec_display_fancy);
                 }
             }

             // Each table kind is written under its own instance name; empty entries are skipped.
             for( int i = 0; i < table_rows_per_page.length; i++)
             {
                 if (null != table_rows_per_page[i] && !"".equals(table_rows_per_page[i]))
                 {
                     if (user_id == ((IUserData) ctx.getSecurityContext()).getUserId())
                     {
                         ((IUserSettingMgr) ctx.getSecurityContext()).setUserSettingValue(UserSettingEnum.TABLE_ROWS_PER_PAGE_ENUM.db, TableRowsPerPageEnum.dbNames[i], table_rows_per_page[i]);
                     }
                     else
                     {
                         ((IUserSettingMgr) ctx.getSecurityContext()).directSetUserSettingValue(user_id, UserSettingEnum.TABLE_ROWS_PER_PAGE_ENUM.db, TableRowsPerPageEnum.dbNames[i], table_rows_per_page[i]);
                     }
                 }
             }

             if (null != spec_attribute_display && !"".equals(spec_attribute_display))
             {
                 if (user_id == ((IUserData) ctx.getSecurityContext()).getUserId())
                 {
                     ((IUserSettingMgr) ctx.getSecurityContext()).setUserSettingValue(UserSettingEnum.SPEC_ATTRIBUTE_DISPLAY_ENUM.db, "DEFAULT_INSTANCE", spec_attribute_display);
                 }
                 else
                 {
                     ((IUserSettingMgr) ctx.getSecurityContext()).directSetUserSettingValue(user_id, UserSettingEnum.SPEC_ATTRIBUTE_DISPLAY_ENUM.db, "DEFAULT_INSTANCE", spec_attribute_display);
                 }
             }

             if (null != multivalued_attribute_display && !"".equals(multivalued_attribute_display))
             {
                 if (user_id == ((IUserData) ctx.getSecurityContext()).getUserId())
                 {
                     ((IUserSettingMgr) ctx.getSecurityContext()).setUserSettingValue(UserSettingEnum.MULTIVALUED_ATTRIBUTE_DISPLAY_ENUM.db, "DEFAULT_INSTANCE", multivalued_attribute_display);
                 }
                 else
                 {
                     ((IUserSettingMgr) ctx.getSecurityContext()).directSetUserSettingValue(user_id, UserSettingEnum.MULTIVALUED_ATTRIBUTE_DISPLAY_ENUM.db, "DEFAULT_INSTANCE", multivalued_attribute_display);
                 }
             }

             if (null != grouped_attribute_display && !"".equals(grouped_attribute_display))
             {
                 if (user_id == ((IUserData) ctx.getSecurityContext()).getUserId())
                 {
                     ((IUserSettingMgr) ctx.getSecurityContext()).setUserSettingValue(UserSettingEnum.GROUPED_ATTRIBUTE_DISPLAY_ENUM.db, "DEFAULT_INSTANCE", grouped_attribute_display);
                 }
                 else
                 {
                     ((IUserSettingMgr) ctx.getSecurityContext()).directSetUserSettingValue(user_id, UserSettingEnum.GROUPED_ATTRIBUTE_DISPLAY_ENUM.db, "DEFAULT_INSTANCE", grouped_attribute_display);
                 }
             }

             if (null != use_data_entry && !"".equals(use_data_entry))
             {
                 if (user_id == ((IUserData) ctx.getSecurityContext()).getUserId())
                 {
                     ((IUserSettingMgr) ctx.getSecurityContext()).setUserSettingValue(UserSettingEnum.USE_DATA_ENTRY_ENUM.db, "DEFAULT_INSTANCE", use_data_entry);
                 }
                 else
                 {
                     ((IUserSettingMgr) ctx.getSecurityContext()).directSetUserSettingValue(user_id, UserSettingEnum.USE_DATA_ENTRY_ENUM.db, "DEFAULT_INSTANCE", use_data_entry);
                 }
             }

             // Boolean and number settings are stored as their string form, so true becomes "true"
             // and a font size of 9 becomes "9".
             if (user_id == ((IUserData) ctx.getSecurityContext()).getUserId())
             {
                 ((IUserSettingMgr) ctx.getSecurityContext()).setUserSettingValue(UserSettingEnum.SHOW_LOADING_ENUM.db, "DEFAULT_INSTANCE", showLoading + "");
             }
             else
             {
                 ((IUserSettingMgr) ctx.getSecurityContext()).directSetUserSettingValue(user_id, UserSettingEnum.SHOW_LOADING_ENUM.db, "DEFAULT_INSTANCE", showLoading + "");
             }

             if (null != sort_item_list_by_default && !"".equals(sort_item_list_by_default))
             {
                 if (user_id == ((IUserData) ctx.getSecurityContext()).getUserId())
                 {
                     ((IUserSettingMgr) ctx.getSecurityContext()).setUserSettingValue(UserSettingEnum.SORT_ITEM_LIST_BY_DEFAULT_ENUM.db, "DEFAULT_INSTANCE", sort_item_list_by_default);
                 }
                 else
                 {
                     ((IUserSettingMgr) ctx.getSecurityContext()).directSetUserSettingValue(user_id, UserSettingEnum.SORT_ITEM_LIST_BY_DEFAULT_ENUM.db, "DEFAULT_INSTANCE", sort_item_list_by_default);
                 }
             }

             // The text area threshold is always written, taken from the textarea_threshhold
             // parameter or its default of 80.
             if (user_id == ((IUserData) ctx.getSecurityContext()).getUserId())
             {
                 ((IUserSettingMgr) ctx.getSecurityContext()).setUserSettingValue(UserSettingEnum.TEXT_FIELD_THRESHHOLD_ENUM.db, "DEFAULT_INSTANCE", textarea_threshhold + "");
             }
             else
             {
                 ((IUserSettingMgr) ctx.getSecurityContext()).directSetUserSettingValue(user_id, UserSettingEnum.TEXT_FIELD_THRESHHOLD_ENUM.db, "DEFAULT_INSTANCE", textarea_threshhold + "");
             }

             if (user_id == ((IUserData) ctx.getSecurityContext()).getUserId())
             {
                 ((IUserSettingMgr) ctx.getSecurityContext()).setUserSettingValue(UserSettingEnum.TOOLBAR_POS_ENUM.db, "DEFAULT_INSTANCE", toolbar_pos + "");
             }
             else
             {
                 ((IUserSettingMgr) ctx.getSecurityContext()).directSetUserSettingValue(user_id, UserSettingEnum.TOOLBAR_POS_ENUM.db, "DEFAULT_INSTANCE", toolbar_pos + "");
             }

             if (user_id == ((IUserData) ctx.getSecurityContext()).getUserId())
             {
                 ((IUserSettingMgr) ctx.getSecurityContext()).setUserSettingValue(UserSettingEnum.BASE_FONT_SIZE_ENUM.db, "DEFAULT_INSTANCE", base_font_size + "");
             }
             else
             {
                 ((IUserSettingMgr) ctx.getSecurityContext()).directSetUserSettingValue(user_id, UserSettingEnum.BASE_FONT_SIZE_ENUM.db, "DEFAULT_INSTANCE", base_font_size + "");
             }

             if (user_id == ((IUserData) ctx.getSecurityContext()).getUserId())
             {
                 ((IUserSettingMgr) ctx.getSecurityContext()).setUserSettingValue(UserSettingEnum.MULTIEDIT_DROPDOWN_THRESHHOLD_ENUM.db, "DEFAULT_INSTANCE", multiedit_dropdown_threshold + "");
             }
             else
             {
                 ((IUserSettingMgr) ctx.getSecurityContext()).directSetUserSettingValue(user_id, UserSettingEnum.MULTIEDIT_DROPDOWN_THRESHHOLD_ENUM.db, "DEFAULT_INSTANCE", multiedit_dropdown_threshold + "");
             }

             if (null != use_one_item_list && !"".equals(use_one_item_list))
             {
                 if (user_id == ((IUserData) ctx.getSecurityContext()).getUserId())
                 {
                     ((IUserSettingMgr) ctx.getSecurityContext()).setUserSettingValue(UserSettingEnum.USE_ONE_ITEM_LIST_ENUM.db, "DEFAULT_INSTANCE", use_one_item_list);
                 }
                 else
                 {
                     ((IUserSettingMgr) ctx.getSecurityContext()).directSetUserSettingValue(user_id, UserSettingEnum.USE_ONE_ITEM_LIST_ENUM.db, "DEFAULT_INSTANCE", use_one_item_list);
                 }
             }

             // The hidden multiedit_sort_in_page field is written only when non-empty; after the
             // submit script it holds true or false.
             if (!StringUtils.isEmpty(multiedit_sort_in_page))
             {
                 if (user_id == ((IUserData) ctx.getSecurityContext()).getUserId())
                 {
                     ((IUserSettingMgr) ctx.getSecurityContext()).setUserSettingValue(UserSettingEnum.MULTIEDIT_SORT_IN_PAGE_ENUM.db, "DEFAULT_INSTANCE", multiedit_sort_in_page);
                 }
                 else
                 {
                     ((IUserSettingMgr) ctx.getSecurityContext()).directSetUserSettingValue(user_id, UserSettingEnum.MULTIEDIT_SORT_IN_PAGE_ENUM.db, "DEFAULT_INSTANCE", multiedit_sort_in_page);
                 }
             }

             if (user_id == ((IUserData) ctx.getSecurityContext()).getUserId())
             {
                 ((IUserSettingMgr) ctx.getSecurityContext()).setUserSettingValue(UserSettingEnum.DATAENTRY_SYNC_THRESHOLD_ENUM.db, "DEFAULT_INSTANCE", dataentry_sync_threshold + "");
             }
             else
             {
                 ((IUserSettingMgr) ctx.getSecurityContext()).directSetUserSettingValue(user_id, UserSettingEnum.DATAENTRY_SYNC_THRESHOLD_ENUM.db, "DEFAULT_INSTANCE", dataentry_sync_threshold + "");
             }

             if (user_id == ((IUserData) ctx.getSecurityContext()).getUserId())
             {
                 ((IUserSettingMgr) ctx.getSecurityContext()).setUserSettingValue(UserSettingEnum.DATAENTRY_SAVE_THRESHOLD_ENUM.db, "DEFAULT_INSTANCE", dataentry_save_threshold + "");
             }
             else
             {
                 ((IUserSettingMgr) ctx.getSecurityContext()).directSetUserSettingValue(user_id, UserSettingEnum.DATAENTRY_SAVE_THRESHOLD_ENUM.db, "DEFAULT_INSTANCE", dataentry_save_threshold + "");
             }

             if (user_id == ((IUserData) ctx.getSecurityContext()).getUserId())
             {
                 ((IUserSettingMgr) ctx.getSecurityContext()).setUserSettingValue(UserSettingEnum.SHOW_LOCK_ICON_ON_CONSOLES_ENUM.db, "DEFAULT_INSTANCE", show_lock_icon_on_consoles + "");
             }
             else
             {
                 ((IUserSettingMgr) ctx.getSecurityContext()).directSetUserSettingValue(user_id, UserSettingEnum.SHOW_LOCK_ICON_ON_CONSOLES_ENUM.db, "DEFAULT_INSTANCE", show_lock_icon_on_consoles + "");
             }

             if (user_id == ((IUserData) ctx.getSecurityContext()).getUserId())
             {
                 ((IUserSettingMgr) ctx.getSecurityContext()).setUserSettingValue(UserSettingEnum.SHOW_UOM_BROWSER_ENUM.db, "DEFAULT_INSTANCE", show_uom_browser + "");
             }
             else
             {
                 ((IUserSettingMgr) ctx.getSecurityContext()).directSetUserSettingValue(user_id, UserSettingEnum.SHOW_UOM_BROWSER_ENUM.db, "DEFAULT_INSTANCE", show_uom_browser + "");
             }

             if (user_id == ((IUserData) ctx.getSecurityContext()).getUserId())
             {
                 ((IUserSettingMgr) ctx.getSecurityContext()).setUserSettingValue(UserSettingEnum.HIDE_LEFT_NAV_PANE_ENUM.db, "DEFAULT_INSTANCE", hide_left_nav_pane + "");
             }
             else
             {
                 ((IUserSettingMgr) ctx.getSecurityContext()).directSetUserSettingValue(user_id, UserSettingEnum.HIDE_LEFT_NAV_PANE_ENUM.db, "DEFAULT_INSTANCE", hide_left_nav_pane + "");
             }

             // The start page is written even when empty, so choosing no start page clears the
             // stored one.
             if (user_id == ((IUserData) ctx.getSecurityContext()).getUserId())
             {
                 ((IUserSettingMgr) ctx.getSecurityContext()).setUserSettingValue(UserSettingEnum.TRIGO_APPLICATIONS_AS_START_PAGE_ENUM.db, "DEFAULT_INSTANCE", start_page_url + "");
             }
             else
             {
                 ((IUserSettingMgr) ctx.getSecurityContext()).directSetUserSettingValue(user_id, UserSettingEnum.TRIGO_APPLICATIONS_AS_START_PAGE_ENUM.db, "DEFAULT_INSTANCE", start_page_url + "");
             }

             if (user_id == ((IUserData) ctx.getSecurityContext()).getUserId())
             {
                 ((IUserSettingMgr) ctx.getSecurityContext()).setUserSettingValue(UserSettingEnum.REMEMBER_LOOKUP_TABLE_SORTS_ENUM.db, "DEFAULT_INSTANCE", remember_lkp_tbl_sorts + "");
             }
             else
             {
                 ((IUserSettingMgr) ctx.getSecurityContext()).directSetUserSettingValue(user_id, UserSettingEnum.REMEMBER_LOOKUP_TABLE_SORTS_ENUM.db, "DEFAULT_INSTANCE", remember_lkp_tbl_sorts + "");
             }

             if (null != always_display_help_text && !"".equals(always_display_help_text))
             {
                 if (user_id == ((IUserData) ctx.getSecurityContext()).getUserId())
                 {
                     ((IUserSettingMgr) ctx.getSecurityContext()).setUserSettingValue(UserSettingEnum.ALWAYS_DISPLAY_HELP_TEXT_ENUM.db, "DEFAULT_INSTANCE", always_display_help_text);
                 }
                 else
                 {
                     ((IUserSettingMgr) ctx.getSecurityContext()).directSetUserSettingValue(user_id, UserSettingEnum.ALWAYS_DISPLAY_HELP_TEXT_ENUM.db, "DEFAULT_INSTANCE", always_display_help_text);
                 }
             }

             if (user_id == ((IUserData) ctx.getSecurityContext()).getUserId())
             {
                 ((IUserSettingMgr) ctx.getSecurityContext()).setUserSettingValue(UserSettingEnum.SHOW_CATEGORY_SPECS_MULTI_EDIT_ENUM.db, "DEFAULT_INSTANCE", show_category_specs_multi_edit + "");
             }
             else
             {
                 ((IUserSettingMgr) ctx.getSecurityContext()).directSetUserSettingValue(user_id, UserSettingEnum.SHOW_CATEGORY_SPECS_MULTI_EDIT_ENUM.db, "DEFAULT_INSTANCE", show_category_specs_multi_edit + "");
             }

             // restartNeeded is fixed at true, so the reload prompt follows every successful save.
             boolean restartNeeded = true;
             out.println(UtilBean.showResult(ctx, ctx.getMessage( ResourceList.GENERAL_INFO_CHANGES_SAVED ).toString()));
             if (restartNeeded)
             {
                 // offer to reload the application so the new settings take effect
                 out.println("<script>");
                 out.println("  bRestart = window.confirm(\"" + ctx.getMessage( ResourceList.GENERAL_INFO_REFRESH_MESSAGE ).toString() + "\");");
                 // The top window is the menu page that defines trigoReload (top.frames[0] is the content frame).
                 out.println("      if (bRestart != false) { top.trigoReload(); }");
                 out.println("      else {}");
                 out.println("</script>");
             }
     } catch (Exception ex) {
          // Any exception during the writes prints the save error instead of the saved message.
          // Settings written before the failure are not undone in this handler.
          out.println(UtilBean.showError(ctx,ctx.getMessage( ResourceList.GENERIC_ERROR_SAVE_USER_SETTINGS ).toString()) );
     }
  }


  // BackLink is built from the request. Its back button goes first in the button list, and
  // getIntoForm adds its markup to the settings form, so a submit carries it along.
  BackLink backLink = new BackLink(wrappedRequest);

       ButtonList buttonList = new ButtonList();

       buttonList.addFirstButton(backLink.displayBackButton(ctx));

  // Only the editable page gets a form. It posts back to this page with the target user id, the
  // current doit value and one hidden field for each checkbox-backed setting. The submit script
  // copies each checkbox into its hidden field and sets doit to submit_edit before posting. String
  // values go through escapeHtmlAttribute because the attributes are single-quoted.
  if ( !viewOnly )
  {
    out.println("<form method='post' name='user_settings_form' action='" +
             Tools.getURL(ctx, subMenu)  +
             "'>" +
             "<input type=hidden name=user_id value=" + user_id + ">" +
             "<input type=hidden name=doit value='" + escapeHtmlAttribute(doit) + "'>" +
             "<input type=hidden name=alert_email_notify value='" +  escapeHtmlAttribute(alert_email_notify) + "'>" +
             "<input type=hidden name=spec_display_type value='" +  escapeHtmlAttribute(spec_display_type) + "'>" +
             "<input type=hidden name=attribute_display_type value='" +  escapeHtmlAttribute(attribute_display_type) + "'>" +
             "<input type=hidden name=spec_display_fancy value='" +  escapeHtmlAttribute(spec_display_fancy) + "'>" +
             "<input type=hidden name=multiedit_sort_in_page value='" +  escapeHtmlAttribute(multiedit_sort_in_page) + "'>" +
             "<input type=hidden name=show_category_specs_multi_edit value='" +  show_category_specs_multi_edit + "'>" +
             backLink.getIntoForm() + "");
  }

  String headerRow[] = new String[1];

  // A two-cell row buffer. Its length sets the general table's column count, and the same array is
  // refilled and passed to addRow for each row.
  String generalTableVals[] = new String[2];
  generalTableVals[0] = "" + ctx.getMessage( ResourceList.GENERAL_INFO_NAME );
  generalTableVals[1] = "" + ctx.getMessage( ResourceList.GENERAL_INFO_VALUE );

  TableBean generalTableBean = new TableBean(wrappedRequest, ctx, subMenu, "" + ctx.getMessage( ResourceList.GENERAL_INFO_GENERAL_SETTINGS ),
                                             generalTableVals.length, null, null, "");

       generalTableVals[0] = "" + ctx.getMessage( ResourceList.GENERAL_INFO_LOCALE_UI );
       // View mode shows the raw stored value. Edit mode shows a dropdown named locale, whose
       // posted value also switches the session locale at the top of the next request.
       generalTableVals[1] =  viewOnly?locale: UtilBean.dropDownLocales(ctx, "locale", locale, false, "");
       generalTableBean.addRow(generalTableVals);

       generalTableVals[0] = "" + ctx.getMessage( ResourceList.GENERAL_INFO_LOCALE_ITEM );
       generalTableVals[1] =  viewOnly?item_locale: UtilBean.dropDownEntryLocales(ctx, "item_locale", item_locale, false, "");
       generalTableBean.addRow(generalTableVals);

       generalTableVals[0] = "" + ctx.getMessage( ResourceList.GENERAL_INFO_LOCALE_RESTRICT );
       // LocaleUtils draws the restriction as a read-only list in view mode and, in edit mode, as
       // a selector tied to user_settings_form. getSelectedLocales reads that selector back on the
       // next request.
       generalTableVals[1] = viewOnly ?  LocaleUtils.viewLocalesForUserSetting(ctx, restrict_locales) : LocaleUtils.selectLocalesForUserSetting(ctx, "user_settings_form", restrict_locales);
       generalTableBean.addRow(generalTableVals);

       generalTableVals[0] = "" + ctx.getMessage( ResourceList.GENERAL_INFO_TIMEZONE );
       // In view mode the stored time zone name is mapped back to its enum and shown as the enum's
       // localised text. In edit mode it preselects the timezone dropdown.
       generalTableVals[1] = viewOnly?((common.enum_.Enum)TimezoneEnum.getEnumFromDbName(timezone)).toString(ctx): TimezoneEnum.newDropDown(ctx, "timezone", timezone).toString();
       generalTableBean.addRow(generalTableVals);

       generalTableVals[0] = "" + ctx.getMessage( ResourceList.USERSETTINGENUM_ENUM_STR_DATETIMEOUTPUTFORMAT );
           String default_checked_str = "" + ctx.getMessage(ResourceList.GENERAL_INFO_DEFAULTFORMAT);
           String user_specific_str = "" + ctx.getMessage(ResourceList.GENERAL_INFO_USERSPECIFIC);
           String user_select_str = "" + ctx.getMessage(ResourceList.GENERAL_INFO_USERSELECT);
           // The three radios share the name dateoutput_choice, so only the checked value is
           // posted; that value sets the three is_*_checked flags on the next request.
           RadioInputCtrl defaultFormatRadio = new RadioInputCtrl(ctx, "dateoutput_choice", "default_checked", is_default_checked);
           RadioInputCtrl specificFormatRadio = new RadioInputCtrl(ctx, "dateoutput_choice", "user_specific_checked", is_specific_checked);
               RadioInputCtrl selectFormatRadio = new RadioInputCtrl(ctx, "dateoutput_choice", "user_select_checked", is_user_select_checked);
               TextInputCtrl specificFormatInput = new TextInputCtrl(ctx, "user_specific_format", user_specific_format, 15);
               // Option values and labels are the same localised pattern strings as
               // user_select_format_str. The posted value can therefore be stored as is and
               // matched by isSelectFormat on the next load.
               String selectFormatDropDown = UtilBean.dropDown(ctx, "user_select_format"
               , new String[]{
                                  "" + ctx.getMessage(ResourceList.GENERAL_INFO_MM_DD_YYYY),
                                  "" + ctx.getMessage(ResourceList.GENERAL_INFO_DD_MMM_YYYY_HH_MM_SS),
                                  "" + ctx.getMessage(ResourceList.GENERAL_INFO_YYYY_MM_DD_HH),
                                  "" + ctx.getMessage(ResourceList.GENERAL_INFO_DD_MMM_YYYY_HH_MM),
                                  "" + ctx.getMessage(ResourceList.GENERAL_INFO_DD_MMM_YYYY),
                                  "" + ctx.getMessage(ResourceList.GENERAL_INFO_YYYY_MM_DD)
                               }
               , user_select_format_str
               , user_select_format + ""
               , ""
               , false
               );

               // The format cell is built the same way in view and edit mode; unlike the other
               // rows, it has no read-only variant.
               generalTableVals[1] =
               "<table><tr><td>" +
               defaultFormatRadio.toString() + default_checked_str + ":</td><td>" + defaultOutTimeFormat + "</td>" +
               "</tr><tr><td>" +
               selectFormatRadio.toString() + user_select_str + ":</td><td>" + selectFormatDropDown + "</td>" +
               "</tr><tr><td>" +
               specificFormatRadio.toString() + user_specific_str +  ":</td><td>" + specificFormatInput.toString()  + "</td>" +
               "</tr>" +
               "</table>";

       generalTableBean.addRow(generalTableVals);

       generalTableVals[0] = "" + ctx.getMessage( ResourceList.USERSETTINGENUM_ENUM_STR_DATEINPUTFORMAT );
       // The date input format is shown as its enum's localised text in view mode and as the
       // dateinputformat dropdown in edit mode. The saved value comes from that dropdown's name.
       generalTableVals[1] = viewOnly?((common.enum_.Enum)DateInputEnum.getEnumFromDbName(datetimeinputformat)).toString(ctx): DateInputEnum.newDropDown(ctx, "dateinputformat", datetimeinputformat).toString();
       generalTableBean.addRow(generalTableVals);

       // The font size values 7 to 11 pair up index by index with the five size labels, so 7 shows
       // the tiny label and 11 the very large one.
       String []base_font_sizevals = {"7", "8", "9", "10", "11"};
       String []base_font_sizes = {
                                  "" + ctx.getMessage(ResourceList.GENERAL_INFO_TINY),
                                  "" + ctx.getMessage(ResourceList.GENERAL_INFO_SMALL),
                                  "" + ctx.getMessage(ResourceList.GENERAL_INFO_MEDIUM),
                                  "" + ctx.getMessage(ResourceList.GENERAL_INFO_LARGE),
                                  "" + ctx.getMessage(ResourceList.GENERAL_INFO_VERY_LARGE)
                               };
       generalTableVals[0] = "" + ctx.getMessage( ResourceList.GENERAL_INFO_BASEFONT );
       generalTableVals[1] = viewOnly ? base_font_size + "" : UtilBean.dropDown(ctx, "base_font_size"
               , base_font_sizevals
               , base_font_sizes
               , base_font_size + ""
               , ""
               , false
               );
       generalTableBean.addRow(generalTableVals);

       String []toolbar_posvals = {"top", "bottom"};
       String []toolbar_poss = {
                                  "" + ctx.getMessage(ResourceList.GENERAL_INFO_TOP),
                                  "" + ctx.getMessage(ResourceList.GENERAL_INFO_BOTTOM)
                               };
       generalTableVals[0] = "" + ctx.getMessage( ResourceList.GENERAL_INFO_TOOLBAR_POSITION );
       // The toolbar position codes are top and bottom, with localised labels; the stored code
       // also feeds UtilBean.getToolbarPos in the page head.
       generalTableVals[1] = viewOnly ? toolbar_pos + "" : UtilBean.dropDown(ctx, "toolbar_pos"
               , toolbar_posvals
               , toolbar_poss
               , toolbar_pos + ""
               , ""
               , false
               );
       generalTableBean.addRow(generalTableVals);


       generalTableVals[0] = "" + ctx.getMessage( ResourceList.GENERAL_INFO_EMAIL_ALERT );
       // The visible checkbox is named alert_email_notify_cbox, and the hidden alert_email_notify
       // field carries its value. View mode prints a plain English Yes or No.
       generalTableVals[1] = viewOnly ?
                                 ( "true".equals(alert_email_notify) ?  "Yes" :  "No" )
                                  :
                                 ("<input type=checkbox name='alert_email_notify_cbox' " +
                                  ( ("true".equals(alert_email_notify)) ? "checked" : "") + ">" );

       generalTableBean.addRow(generalTableVals);

       out.println(generalTableBean.displayTable());
  out.println("<br>");

  //----------------------------------------

  String []dummy_array = new String[1];

  String tableDisplay[] = new String[2];
  tableDisplay[0] = "" + ctx.getMessage( ResourceList.GENERAL_INFO_NAME );
  tableDisplay[1] = "" + ctx.getMessage( ResourceList.GENERAL_INFO_VALUE );
  TableBean tableBean = new TableBean(wrappedRequest, ctx, subMenu, "" + ctx.getMessage( ResourceList.GENERAL_INFO_TABLE_DISPLAY_SETTINGS ),
                tableDisplay.length, null, null, "");

   // Row count choices: the list for the arguments 2, 4, 1 followed by the list for 5, 100, 5. The
   // multi-edit kind gets a second list, built the same way but with 5, 20, 5 for the tail part.
   ArrayList dropDownNum1Vals = UtilBean.getNumberDropDownValues(2, 4, 1);
   ArrayList dropDownNum2Vals = UtilBean.getNumberDropDownValues(5,100, 5);
   dropDownNum1Vals.addAll(dropDownNum2Vals);

   String[] dropDownNums = (String[]) dropDownNum1Vals.toArray(Const.JAVA_LANG_STRING_EMPTY_ARRAY);

   dropDownNum1Vals = UtilBean.getNumberDropDownValues(2, 4, 1);
   ArrayList dropDownNum3Vals = UtilBean.getNumberDropDownValues(5,20, 5);
   dropDownNum1Vals.addAll(dropDownNum3Vals);

   String[] dropDownNumsSmall = (String[]) dropDownNum1Vals.toArray(Const.JAVA_LANG_STRING_EMPTY_ARRAY);

   // One dropdown row per table kind, named after its dbName. That name is exactly the parameter
   // read back into table_rows_per_page on submit.
   for( int i = 0; i < table_rows_per_page.length; i++)
   {
       boolean multi_edit_flag = TableRowsPerPageEnum.dbNames[i].equals(TableRowsPerPageEnum.MULTI_EDIT_ENUM.db);

       tableDisplay[0] = ((common.enum_.Enum)TableRowsPerPageEnum.getEnumFromDbName(TableRowsPerPageEnum.dbNames[i])).toString(ctx);
       // The multi-edit kind uses the shorter list for both its values and its labels; every other
       // kind uses the longer list.
       tableDisplay[1] = viewOnly ? table_rows_per_page[i]   :
            UtilBean.dropDown(ctx, TableRowsPerPageEnum.dbNames[i]
            , (multi_edit_flag ? dropDownNumsSmall : dropDownNums)
            , (multi_edit_flag ? dropDownNumsSmall : dropDownNums)
            , table_rows_per_page[i]
            , ""
            , false
            );

       tableBean.addRow(tableDisplay);
   }

   //----------------------------------------
   String []textarea_threshholdvals = (String[]) UtilBean.getNumberDropDownValues(0, 250, 5).toArray(Const.JAVA_LANG_STRING_EMPTY_ARRAY);

   tableDisplay[0] = "" + ctx.getMessage( ResourceList.GENERAL_INFO_TEXTAREA_THRESHOLD );
   // The dropdown name textarea_threshhold has to keep this spelling to match the parameter read
   // at the top.
   tableDisplay[1] = viewOnly ? textarea_threshhold + "" : UtilBean.dropDown( ctx, "textarea_threshhold"
          , textarea_threshholdvals
          , textarea_threshholdvals
          , textarea_threshhold + ""
          , ""
          , false
          );

   tableBean.addRow(tableDisplay);

   out.println(tableBean.displayTable());
  out.println("<br>");

     ///////////////////////////////////////////////////////////
  //
  //   Specific table displays
  //
  dummy_array = new String[1];

  // A new table bean for the specific settings, with tableDisplay recreated as a fresh two-cell
  // row for it.
  tableDisplay = new String[2];
  tableDisplay[0] = "" + ctx.getMessage( ResourceList.GENERAL_INFO_NAME );
  tableDisplay[1] = "" + ctx.getMessage( ResourceList.GENERAL_INFO_VALUE );
  tableBean = new TableBean(wrappedRequest, ctx, subMenu, "" + ctx.getMessage( ResourceList.GENERAL_INFO_SPECIFIC_SETTINGS ),
                tableDisplay.length, null, null, "");

       tableDisplay[0] = "" + ctx.getMessage( ResourceList.GENERAL_INFO_DISPLAY_NODE_TYPE );
       // Each checkbox here is named after its hidden field plus _cbox, and the submit script
       // relies on that. Renaming either side breaks the copy, so the setting would no longer be
       // saved.
       tableDisplay[1] = viewOnly ? ( "true".equals(spec_display_type) ?  "Yes" :  "No" ):("<input type=checkbox name='spec_display_type_cbox' " + ( ("true".equals(spec_display_type)) ? "checked" : "") + ">" );

       tableBean.addRow(tableDisplay);

       tableDisplay[0] = "" + ctx.getMessage( ResourceList.GENERAL_INFO_FANCY_NODE_DISPLAY );
       tableDisplay[1] = viewOnly ? ( "true".equals(spec_display_fancy) ?  "Yes" :  "No" ):("<input type=checkbox name='spec_display_fancy_cbox' " + ( ("true".equals(spec_display_fancy)) ? "checked" : "") + ">" );

       tableBean.addRow(tableDisplay);

       tableDisplay[0] = ctx.getMessage( ResourceList.GENERAL_INFO_DISPLAY_TYPE_OF_NODE ).toString();
       tableDisplay[1] = viewOnly ? ( "true".equals(attribute_display_type) ?  "Yes" :  "No" ):("<input type=checkbox name='attribute_display_type_cbox' " + ( ("true".equals(attribute_display_type)) ? "checked" : "") + ">" );

       tableBean.addRow(tableDisplay);

       tableDisplay[0] = UserSettingEnum.MULTIEDIT_SORT_IN_PAGE_ENUM.toString(ctx);
       tableDisplay[1] = viewOnly ? ( "true".equals(multiedit_sort_in_page) ?  "Yes" :  "No" ):("<input type=checkbox name='multiedit_sort_in_page_cbox' " + ( ("true".equals(multiedit_sort_in_page)) ? "checked" : "") + ">" );

      tableBean.addRow(tableDisplay);

      tableDisplay[0] = UserSettingEnum.SHOW_CATEGORY_SPECS_MULTI_EDIT_ENUM.toString(ctx);
      tableDisplay[1] = viewOnly ? ( show_category_specs_multi_edit? "Yes" : "No" )
                                 :("<input type=checkbox name='show_category_specs_multi_edit_cbox' " + (show_category_specs_multi_edit? "checked" : "") + ">" );

      tableBean.addRow(tableDisplay);

   //----------------------------------------

   String []spec_attribute_displayvals = {"dropdown", "popup"};
   String []spec_attribute_displays = {
                                  "" + ctx.getMessage(ResourceList.GENERAL_INFO_DROPDOWN),
                                  "" + ctx.getMessage(ResourceList.GENERAL_INFO_POPUP)
                               };
   tableDisplay[0] = "" + ctx.getMessage( ResourceList.GENERAL_INFO_SPEC_ATTRIB_DISPLAY );
   // The stored values dropdown and popup are fixed codes; only the labels are localised.
   tableDisplay[1] = viewOnly ? spec_attribute_display : UtilBean.dropDown(ctx, "spec_attribute_display"
               , spec_attribute_displayvals
               , spec_attribute_displays
               , spec_attribute_display
               , ""
               , false
               );

   tableBean.addRow(tableDisplay);

   //----------------------------------------

   String []data_entryvals = {"S", "A"};
   String []data_entrys = {
                                  "" + ctx.getMessage(ResourceList.GENERAL_INFO_STANDALONE),
                                  "" + ctx.getMessage(ResourceList.GENERAL_INFO_ADVANCED)
                               };
   tableDisplay[0] = "" + ctx.getMessage( ResourceList.GENERAL_INFO_EDIT_SCREEN );
   // The data entry codes S and A are stored; the labels come from the standalone and advanced
   // messages.
   tableDisplay[1] = viewOnly ? use_data_entry  : UtilBean.dropDown(ctx, "use_data_entry"
               , data_entryvals
               , data_entrys
               , use_data_entry
               , ""
               , false
               );

   tableBean.addRow(tableDisplay);


  // The stored true or false text is passed as the selected value, so the dropdown matches it
  // against these two codes.
  String[] loadingVals = new String[]{"true", "false"};

   String []loadingDisplays = new String[]{
                                   ctx.getMessage(ResourceList.GENERAL_INFO_DISPLAY_LOADING_SCREEN).toString(),
                                   ctx.getMessage(ResourceList.GENERAL_INFO_NOT_DISPLAY_LOADING_SCREEN).toString()
                                   };

      tableDisplay[0] = ctx.getMessage( ResourceList.GENERAL_INFO_BROWSING_BETWEEN_SCREENS ).toString();
      tableDisplay[1] = viewOnly ? "" + showLoading : UtilBean.dropDown(ctx, "show_loading"
                  , loadingVals
                  , loadingDisplays
                  , "" + showLoading
                  , ""
                  , false);

      tableBean.addRow(tableDisplay);

      String[] multiedit_dropdown_vals = (String[]) UtilBean.getNumberDropDownValues(0, 1000, 100).toArray(Const.JAVA_LANG_STRING_EMPTY_ARRAY);

      tableDisplay[0] = "" + ctx.getMessage( ResourceList.GENERAL_INFO_MAX_VALUE_MULTIEDIT );
      // The threshold choices come from UtilBean.getNumberDropDownValues(0, 1000, 100), used for
      // both values and labels. The dropdown name is spelled the same way as the parameter read at
      // the top.
      tableDisplay[1] = viewOnly ? multiedit_dropdown_threshold + "" : UtilBean.dropDown(ctx,"multiedit_dropdown_threshhold"
               , multiedit_dropdown_vals
               , multiedit_dropdown_vals
               , multiedit_dropdown_threshold + ""
               , ""
               , false
               );

  tableBean.addRow(tableDisplay);

  //---------------------------------------

  String []sortvalues = {"Yes", "No"};
  String []sorts = {
                                  "" + ctx.getMessage(ResourceList.GENERAL_INFO_YES),
                                  "" + ctx.getMessage(ResourceList.GENERAL_INFO_NO)
                             };
  tableDisplay[0] = "" + ctx.getMessage( ResourceList.GENERAL_INFO_SORT_BY_KEY );
  // The stored codes Yes and No are fixed, and the labels are localised. View mode prints the
  // stored code.
  tableDisplay[1] = viewOnly ? sort_item_list_by_default : UtilBean.dropDown(ctx, "sort_item_list_by_default"
               , sortvalues
               , sorts
               , sort_item_list_by_default
               , ""
               , false
               );

  tableBean.addRow(tableDisplay);

   //---------------------------------------

   String []rememberLookupTableSortsvalues = {"false", "true"};
   String []rememberLookupTableSorts = {
             ctx.getMessage(ResourceList.GENERAL_INFO_NO).toString(),
             ctx.getMessage(ResourceList.GENERAL_INFO_YES).toString()
   };

   tableDisplay[0] = UserSettingEnum.REMEMBER_LOOKUP_TABLE_SORTS_ENUM.toString(ctx);
   // The boolean dropdowns use false and true as codes, in that order, so the No label comes
   // first. View mode prints the boolean as text.
   tableDisplay[1] = viewOnly ?  "" + remember_lkp_tbl_sorts
                              : UtilBean.dropDown(ctx, "remember_lkp_tbl_sorts", rememberLookupTableSortsvalues,
                                       rememberLookupTableSorts, "" + remember_lkp_tbl_sorts, "", false);

   tableBean.addRow(tableDisplay);

  //---------------------------------------

  String []useoneitemvalues = {"No", "Yes"};
  String []useoneitems = {
                                  "" + ctx.getMessage(ResourceList.GENERAL_INFO_NO),
                                  "" + ctx.getMessage(ResourceList.GENERAL_INFO_YES)
                             };
  tableDisplay[0] = "" + ctx.getMessage( ResourceList.GENERAL_INFO_USE_ITEM_LIST_SCREEN );
  // Same fixed No and Yes codes as the sort setting, stored under use_one_item_list.
  tableDisplay[1] = viewOnly ? use_one_item_list : UtilBean.dropDown(ctx, "use_one_item_list"
               , useoneitemvalues
               , useoneitems
               , use_one_item_list
               , ""
               , false
               );

  tableBean.addRow(tableDisplay);

  //---------------------------------------
  String []backgroundvals = (String[]) UtilBean.getNumberDropDownValues(0, 25, 1).toArray(Const.JAVA_LANG_STRING_EMPTY_ARRAY);

  generalTableVals[0] = "" + ctx.getMessage(ResourceList.GENERAL_INFO_BACKGROUND);
  // generalTableVals is reused as a scratch row for the specific table; its cells are overwritten
  // before each addRow.
  generalTableVals[1] = viewOnly ? dataentry_sync_threshold + "" : UtilBean.dropDown(ctx,"dataentry_sync_threshold"
               , backgroundvals
               , backgroundvals
               , dataentry_sync_threshold + ""
               , ""
               , false
               );

   tableBean.addRow(generalTableVals);

   //---------------------------------------

   String []save_threshold = { "0", "10", "25", "50", "75", "100" };

   generalTableVals[0] = UserSettingEnum.DATAENTRY_SAVE_THRESHOLD_ENUM.toString(ctx);
   // The save threshold choices are a fixed list, used for both values and labels.
   generalTableVals[1] = viewOnly ?  dataentry_save_threshold + ""
                              : UtilBean.dropDown(ctx, "dataentry_save_threshold", save_threshold,
                                       save_threshold, dataentry_save_threshold + "", "", false);

   tableBean.addRow(generalTableVals);

   //---------------------------------------

  String []multivaluedvals = {ctx.getMessage(ResourceList.GENERAL_INFO_FIRST).toString(),
                                        ctx.getMessage(ResourceList.GENERAL_INFO_LAST).toString(),
                                        ctx.getMessage(ResourceList.GENERAL_INFO_ALL).toString()};
  // The option values in multivaluedvals are localised message texts, not fixed codes. What gets
  // stored and later matched is therefore the text in the locale that was active when the form was
  // built.
  String []multivalueds = {
                                  ctx.getMessage(ResourceList.GENERAL_INFO_FIRST_VALUE_ONLY).toString(),
                                  ctx.getMessage(ResourceList.GENERAL_INFO_LAST_VALUE_ONLY).toString(),
                                  ctx.getMessage(ResourceList.GENERAL_INFO_ALL_VALUES).toString()
                             };
  tableDisplay[0] = "" + ctx.getMessage(ResourceList.GENERAL_INFO_INITIAL_MULTIVALUE_DISPLAY);
  tableDisplay[1] = viewOnly ? multivalued_attribute_display : UtilBean.dropDown(ctx, "multivalued_attribute_display"
               , multivaluedvals
               , multivalueds
               , multivalued_attribute_display
               , ""
               , false
               );

  tableBean.addRow(tableDisplay);

  //---------------------------------------

  String []groupeddisplayvals = {ctx.getMessage(ResourceList.GENERAL_INFO_EXPANDED).toString(),
                                        ctx.getMessage(ResourceList.GENERAL_INFO_COLLAPSED).toString()};
  String []groupeddisplay = {
                                  ctx.getMessage(ResourceList.GENERAL_INFO_EXPAND_ALL_GROUPS).toString(),
                                  ctx.getMessage(ResourceList.GENERAL_INFO_COLLAPSE_ALL_GROUPS).toString()
                             };
  // Same pattern as the multivalued row: the stored values are the localised expanded and
  // collapsed texts.
  tableDisplay[0] = ctx.getMessage(ResourceList.GENERAL_INFO_INITIAL_DISPLAY_OF_GROUP_ATTR).toString();
  tableDisplay[1] = viewOnly ? grouped_attribute_display : UtilBean.dropDown(ctx, "grouped_attribute_display"
               , groupeddisplayvals
               , groupeddisplay
               , grouped_attribute_display
               , ""
               , false
               );

  tableBean.addRow(tableDisplay);

  //---------------------------------------

  String []alwaysdisplayhelpvals = {"No", "Yes"};
  String []alwaysdisplayhelps = {
                                  "" + ctx.getMessage(ResourceList.GENERAL_INFO_NO),
                                  "" + ctx.getMessage(ResourceList.GENERAL_INFO_YES)
                             };
  tableDisplay[0] = "" + ctx.getMessage(ResourceList.GENERAL_INFO_HELP_TEXT);

  // The help text setting uses fixed No and Yes codes; view mode prints the stored code.
  tableDisplay[1] = viewOnly ? always_display_help_text : UtilBean.dropDown(ctx, "always_display_help_text"
               , alwaysdisplayhelpvals
               , alwaysdisplayhelps
               , always_display_help_text
               , ""
               , false
               );

  tableBean.addRow(tableDisplay);

   //---------------------------------------

   String []show_lock_icon_vals = {"false", "true"};
   String []show_lock_icon_screen = {
                                  "" + ctx.getMessage(ResourceList.GENERAL_INFO_NO),
                                  "" + ctx.getMessage(ResourceList.GENERAL_INFO_YES)
     };
   generalTableVals[0] = "" + ctx.getMessage(ResourceList.GENERAL_INFO_LOCKED_ICON);
   // The lock icon, UOM browser and left navigation rows all follow the false and true dropdown
   // pattern, and each is saved as the string form of its parsed boolean.
   generalTableVals[1] = viewOnly ? "" + show_lock_icon_on_consoles : UtilBean.dropDown(ctx, "show_lock_icon_on_consoles"
               , show_lock_icon_vals
               , show_lock_icon_screen
               , "" + show_lock_icon_on_consoles
               , ""
               , false
               );

   tableBean.addRow(generalTableVals);

    //---------------------------------------

   String []show_uom_vals = {"false", "true"};
   String []show_uom_screen = {
                                  "" + ctx.getMessage(ResourceList.GENERAL_INFO_NO),
                                  "" + ctx.getMessage(ResourceList.GENERAL_INFO_YES)
     };
   generalTableVals[0] = "" + ctx.getMessage(ResourceList.GENERAL_INFO_UOM_BROWSER);
   generalTableVals[1] = viewOnly ? "" + show_uom_browser : UtilBean.dropDown(ctx, "show_uom_browser"
               , show_uom_vals
               , show_uom_screen
               , "" + show_uom_browser
               , ""
               , false
               );

   tableBean.addRow(generalTableVals);

  //---------------------------------------

   String []hide_left_nav_vals = {"false", "true"};
   String []hide_left_nav_pane_screen = {
                                  "" + ctx.getMessage(ResourceList.GENERAL_INFO_NO),
                                  "" + ctx.getMessage(ResourceList.GENERAL_INFO_YES)
     };
   generalTableVals[0] = "" + ctx.getMessage(ResourceList.GENERAL_INFO_HIDE_LEFT_NAV_PANE);
   generalTableVals[1] = viewOnly ? "" + hide_left_nav_pane : UtilBean.dropDown(ctx, "hide_left_nav_pane"
               , hide_left_nav_vals
               , hide_left_nav_pane_screen
               , "" + hide_left_nav_pane
               , ""
               , false
               );

   tableBean.addRow(generalTableVals);

   //---------------------------------------

   generalTableVals[0] = "" + ctx.getMessage(ResourceList.GENERAL_INFO_TRIGO_APPLICATION_START_PAGE);
   // In view mode the start page value is escaped before it is written into the table. Edit mode
   // uses UtilBean's applications dropdown named start_page_url.
   generalTableVals[1] = viewOnly ? escapeHtmlAttribute(start_page_url) : UtilBean.dropDownTrigoApplications(ctx, "start_page_url", start_page_url, true, "");

   tableBean.addRow(generalTableVals);

   //---------------------------------------

   out.println(tableBean.displayTable());
  out.println("<br>");

    ///////////////////////////////////////////////////////////

  if (! viewOnly)
  buttonList.addButton( UtilBean.getSubmitButtonJS(ctx, ctx.getImage( ResourceList.COMMON_IMAGE_COMMIT_BUTTON ), "onclick='submit_user_settings_form(); return false'", true, null));

  // The closing form tag is written only in edit mode, matching the form opened only in that mode;
  // the commit button above is likewise added only in edit mode.
  if (! viewOnly)
  out.println("</form>");


    // The submit script sets doit to submit_edit, copies each of the six checkboxes into its
    // hidden field as true or false, and posts the form. The script is written in view mode too,
    // but the only thing that calls it is the commit button, which view mode lacks.
    out.write("\n\n<script language=\"JavaScript\">\n\n    function submit_user_settings_form()\n    {\n        var f = document.user_settings_form;\n\n        f.doit.value = 'submit_edit';\n\t\t\t\n        if (f.alert_email_notify_cbox.checked)\n            f.alert_email_notify.value = 'true';\n        else\n            f.alert_email_notify.value = 'false';\n\n        if (f.spec_display_type_cbox.checked)\n            f.spec_display_type.value = 'true';\n        else\n            f.spec_display_type.value = 'false';\n\n        if (f.attribute_display_type_cbox.checked)\n            f.attribute_display_type.value = 'true';\n        else\n            f.attribute_display_type.value = 'false';\n\n        if (f.spec_display_fancy_cbox.checked)\n            f.spec_display_fancy.value = 'true';\n        else\n            f.spec_display_fancy.value = 'false';\n\n        if (f.multiedit_sort_in_page_cbox.checked)\n            f.multiedit_sort_in_page.value = 'true';\n        else\n            f.multiedit_sort_in_page.value = 'false';\n\n        if (f.show_category_specs_multi_edit_cbox.checked)\n            f.show_category_specs_multi_edit.value = 'true';\n        else\n            f.show_category_specs_multi_edit.value = 'false';\n\t\t//datePattern();\n        f.submit();\n    }\n</script>\n\n");
    out.println( ctx.getGUIContext().getLook().getScroller(subMenu, buttonList) );
    out.write("\n\n");
    out.print( buttonList );
    out.write("\n\n");
    out.write("\n");
    out.write("\n");
    out.write("\n");
    out.write("\n\n\n<!-- start footer -->\n\n");

  } else {

        // The warning text is fixed English, not a localised message.
        out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
        out.println("You do not have privilege to access this page.<br>");
        out.println(ctx.getGUIContext().getLook().endParagraph());

        // Restores validity in the session context once the warning is written.
        ctx.setValid( true );
  }

    // Closes the body label opened after the header.
    ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));

    // Client time runs from the initialTime set near the top of the page to the moment this script
    // runs.
    out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

// Stopping the timer and updating AustinPerformance are wrapped so that a failure only prints a
// stack trace and the page still finishes.
try
{
 austinTimer.stop();
    out.println("sPerformance += \"[Server (ms): " + austinTimer.getDiff()  + "]\";");

    AustinPerformance.update(subMenu, austinTimer.getDiff());
}
catch (Throwable t)
{
        t.printStackTrace();
}


    out.write("\n// alert(sPerformance);\n</script>\n\n");
    // The look writes its bottom row before the document is closed.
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

  } catch ( Throwable t ) {

       // Default error output: a script that sends the top window to the static error page. It is
       // replaced by the visible stack trace only when exception_visible is configured as true and
       // isAustin holds for the context.
       String errorPageTodo = "<script language=\"JavaScript\">\n" +
                              "top.document.location.href = \"" +
                          Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) +
                              "\"\n" +
                              "</script>\n";


       try {

          // Throwables other than AustinException are logged to the jsp.footer logger before the
          // error output is built.
          if (!(t instanceof AustinException))
          {
             Logger.getLogger("jsp.footer").error("Not an AustinException", t);
         }

          if ("true".equals(Configuration.getValue("exception_visible", "")) && ctx.isAustin()) {

                // Captures the stack trace as text in memory so showError can display it; 1000 is
                // only the initial capacity.
                CharArrayWriter cw = new CharArrayWriter(1000);
                PrintWriter pw = new PrintWriter(cw);
                t.printStackTrace(pw);
                errorPageTodo = UtilBean.showError(ctx, cw.toString());
                pw.close();
            }
       } catch (Throwable t2) {
           // failures while building the error output are ignored
       } finally {
              // Printing from finally means the redirect script, or the trace output if it was
              // built, is written even when building the trace failed.
              out.println(errorPageTodo );
       }

   } finally {
       // Teardown after every pass through the page body: cleanUp, end the outer page label, call
       // useTransaction, dump the performance log and commit. Any failure rolls back and is
       // logged, and cleanUp runs once more in the inner finally.
       try
       {
          ctx.getDBContext().cleanUp();
          ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
          ctx.getDBContext().useTransaction();
          ctx.getPerfLog().dump();
          ctx.getDBContext().commit();
       }
       catch (Throwable t1)
       {
           ctx.getDBContext().rollback();
           t1.printStackTrace();
           Logger.getLogger("jsp.footer").error("Performance: rollback", t1);
       }
       finally
       {
          ctx.getDBContext().cleanUp();
       }
          // Pairs with the registerJSP call made at the start of the page body.
          FuzaoThread.unregisterThread();
   }

             // A call made during the page can set a forward URL on the GUI context. When one is
             // set, its parameters are appended as a query string and the request is forwarded
             // there instead of sending this page.
             if (null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet())
             {
                StringBuffer paramString = new StringBuffer("");
                HashMap pHash = ctx.getGUIContext().getJSPForwardParams();
                if (null != pHash && pHash.size() > 0)
                {
                   Iterator iterator = pHash.entrySet().iterator();
                   int cntr = 0;
                   while (iterator.hasNext())
                   {
                      Map.Entry entry = (Map.Entry) iterator.next();

                      String key = (String) entry.getKey( );
                      String value = (String) entry.getValue( );

                      // The first pair starts with ? and the rest with &. A map holding a=1 and
                      // b=2 yields ?a=1&b=2 or ?b=2&a=1, since HashMap iteration order is
                      // unspecified.
                      if (cntr == 0)
                          paramString.append( new StringBuffer().append("?").append(key).append("=").append(value).append("").toString() );
                      else
                          paramString.append( new StringBuffer().append("&").append(key).append("=").append(value).append("").toString() );

                      cntr++;
                   }
                }
                // The query is turned into UTF-8 bytes and each byte is read back as one ISO8859-1
                // character. For example é becomes two characters that carry its two UTF-8 bytes.
                String jspForward = new StringBuffer().append(ctx.getGUIContext().getJSPForwardURL()).append((new String(paramString.toString().getBytes("UTF-8"), "ISO8859-1"))).toString();
                // Cleared before forwarding so the next request in this session does not forward
                // again.
                ctx.getGUIContext().setJSPForwardURL(null);

                // The buffered page output is thrown away so the forwarded page starts with an
                // empty response; the return skips the trailing writes.
                out.clear();
                pageContext.forward( jspForward );

                return;
             }

    out.write("\n");
    out.write("\n");
    out.write("\n");
  }
        } catch (Throwable t) {
            // Outer handler: a throwable escaping the page, including a failed forward, first
            // clears buffered output when a buffer exists and then goes to the page context's
            // exception handling.
            if (out != null && out.getBufferSize() != 0) {
                out.clearBuffer();
            }
            if (pageContext != null) {
                pageContext.handlePageException(t);
            }
        } finally {
            // Releases any tag handlers left on the stack, then returns the page context to the
            // factory that created it.
            while (!tagStack.empty()) {
                ((Tag) tagStack.pop()).release();
            }
            if (_jspxFactory != null) {
                _jspxFactory.releasePageContext(pageContext);
            }
        }
    }
}
