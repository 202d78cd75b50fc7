/*
 * Renders and saves the grid that assigns object actions to roles for the object group given by
 * the security context's getDefaultObjectGroupId. Each request first resolves the session-scoped
 * AustinContext and sends users without a valid login to the login page. It marks the context
 * invalid when the page's view action or its Austin-only flag denies access, then writes the
 * shared header, the session-timeout scripts and the breadcrumb. A POST with doit=obg_save from a
 * user holding Security__modify_roles_access rebuilds the actions of each non-superuser role from
 * checkboxes named by getCheckBoxName and read back by buildAccess, can add one new role, and
 * commits or rolls back as one transaction. The grid is then redrawn from fresh queries, and the
 * finally blocks clean up the database context, write the performance log in its own transaction
 * and run any forward the context asked for.
 */
package administration;

import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.db.QueryExec;
import common.gendb.GenSecLogUseractivity;
import common.gendb.GenSecLogUseractivityTable;
import common.gendb.GenSecOacObjectAction;
import common.gendb.GenSecObgObjectGroup;
import common.gendb.GenSecObgObjectGroupTable;
import common.gendb.GenSecObtObjectType;
import common.gendb.GenSecRolRole;
import common.gendb.GenSecRolRoleTable;
import common.jspTools.TableBean;
import common.jspTools.UtilBean;
import common.locale.ResourceList;
import common.logger.Logger;
import common.menu.Tools;
import common.menu.TopMenu2;
import common.menu.interfaces.IColorScheme;
import common.security.ObjectActionInfo;
import common.security.ObjectTypeInfo;
import common.security.gui.common.ObjectTypeActionsView;
import common.security.interfaces.ISecurityAccessHandler;
import common.security.interfaces.ISecurityAuthenticationHandler;
import common.security.interfaces.IUserData;
import common.selectBeans.BackLink;
import common.util.ButtonList;
import common.util.Checks;
import common.util.StringUtils;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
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
 * Page servlet for system-wide access; its two static helpers define the checkbox naming that the
 * grid writes and the save block reads back.
 */
public class edit_system_wide_access extends HttpJspBase {


    /**
     * Page id passed to every ctx lookup on this page (URL, title, menu, view-action check,
     * performance key), and compared against the special page ids in the login and access checks
     * below.
     */
    static int subMenu = ResourceList.PAGE_OBJ_EDIT_SYSTEM_WIDE_ACCESS;
    static final String cvsHeader = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/public_html/administration/edit_system_wide_access.jsp#1 $";

    static final String cvsTagName = "$Name$";
/**
 * Shared prefix of every access checkbox name, so the rendered grid and buildAccess agree on a
 * single naming scheme.
 */
static final String sPREFIX = "obg_cb";

    /**
     * Return the name of the checkbox that represents whether or  not an
    * objectgroup has access to a particular objectaction.
    * @param actionName  the name of the object action
    * @param roleId  the role_id of the row.
    */
   static String getCheckBoxName(String actionName, String roleId)
   {
       // Joins prefix, role id and action name with underscores. For action Screen__view and role
       // "7" this gives obg_cb_7_Screen__view, and the pseudo role "new" gives
       // obg_cb_new_Screen__view for the column of the role being added. The grid writes these
       // names and buildAccess reads them back, so both sides must go through this method.
       return sPREFIX + '_' +  roleId+ '_' +  actionName;
   }

   /**
    * Return a list of the objectactions for a role.
    */
   static GenSecOacObjectAction[] buildAccess(GenSecOacObjectAction[] actions,
                                              String roleId, HttpServletRequest request)
   {
       // Walks every action in input order and keeps those whose checkbox for roleId was
       // submitted. The result is a subset of actions in the same order, and it is empty when no
       // box for that role came back.
       ArrayList array = new ArrayList(actions.length);
       for (int i=0; i<actions.length; i++)
       {
           GenSecOacObjectAction oat = actions[i];
           // A checked checkbox without a value attribute is submitted as "on", while unchecked
           // and disabled boxes are not submitted at all, so a missing parameter means no access.
           if ("on".equals(request.getParameter(getCheckBoxName(oat.getName(), roleId))))
           {
               array.add(oat);
           }
       }
       // Converts to a typed array, which is the form the security handler calls in the save block
       // take.
       return (GenSecOacObjectAction[])array.toArray(new GenSecOacObjectAction[0]);
   }
    
    /**
     * Set once the first request has run _jspx_init. It is read outside the lock and checked again
     * inside it at the start of _jspService.
     */
    private static boolean _jspx_inited = false;

    /**
     * Empty, so the init guard only records that the first request got past it.
     */
    public final void _jspx_init() throws JspException {
    }
    
    /**
     * Builds the whole response in one pass: context and login checks, shared header, the optional
     * save, the access grid, then footer, cleanup and any pending forward. Failures inside the
     * page body become an error-page redirect script, and anything that escapes that goes to
     * handlePageException.
     */
    public void _jspService(HttpServletRequest request, HttpServletResponse response)
    throws java.io.IOException, ServletException {
        
        JspFactory _jspxFactory = null;
        javax.servlet.jsp.PageContext pageContext = null;
        HttpSession session = null;
        JspWriter out = null;
        Object page = this;
        JspWriter _jspx_out = null;
        java.util.Stack _jspx_tagstack = new java.util.Stack();
        
        try {
            // Double-checked guard. The unsynchronized read skips the lock after the first
            // request, and the second read inside synchronized(this) keeps two concurrent first
            // requests from both calling _jspx_init.
            if (!_jspx_inited) {
                synchronized (this) {
                    if (!_jspx_inited) {
                        _jspx_init();
                        _jspx_inited = true;
                    }
                }
            }
            _jspxFactory = JspFactory.getDefaultFactory();
            // Provisional content type; it is replaced further down by the configured charset.
            response.setContentType("text/html;charset=ISO-8859-1");
            // Requests a session and an 8192-character buffer with autoflush. The buffer is what
            // lets out.clear() discard the text already written before the login forward and the
            // JSP forward, and that only works while nothing has been flushed yet.
            pageContext = _jspxFactory.getPageContext(this, request, response,
                    "", true, 8192, true);
            pageContext.getServletContext();
            pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();
            _jspx_out = out;
            // Legal banner emitted as an HTML comment ahead of any markup.
            out
                    .write("<!--\n-- Example Corp Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Example Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure\n-- restricted by GSA ADP Schedule Contract with Example Corp.\n-->\n\n");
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
            // Three no-cache headers so that neither older nor newer caches reuse the page,
            // because it shows live access settings.
            response.setHeader("Pragma", "no-cache");
            response.setHeader("Expires", "-1");
            response.setHeader("Cache-Control", "no-cache");
            out.write("\n\n");
            out.write("\n\n");
            // Replaces the ISO-8859-1 content type set above with common.util.Const.CHARSET_VALUE,
            // which the meta tag in the head repeats.
            response.setContentType("text/html; charset=" + common.util.Const.CHARSET_VALUE);
            out.write("\n");
            common.context.AustinContext ctx = null;
            // Locks the session so that two concurrent requests from one user cannot each create
            // and store their own context; the first request creates it and later ones find it.
            synchronized (session) {
                ctx = (common.context.AustinContext) pageContext.getAttribute(
                        "ctx", PageContext.SESSION_SCOPE);
                if (ctx == null) {
                    try {
                        ctx = (common.context.AustinContext) Beans.instantiate(
                                this.getClass().getClassLoader(),
                                "common.context.AustinContext");
                    } catch (ClassNotFoundException exc) {
                        // Both failures end the request: the outer catch clears the buffer and
                        // hands the throwable to handlePageException.
                        throw new InstantiationException(exc.getMessage());
                    } catch (Exception exc) {
                        throw new ServletException(
                                " Cannot create bean of class common.context.AustinContext",
                                exc);
                    }
                    // Stored in session scope, so everything ctx holds (login state, locale, GUI
                    // look, valid flag, forward URL) carries over between this user's requests.
                    pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
                }
            }
            out.write("\n");
            common.appsvr.current.context.FuzaoRequest fuzaoReq = new common.appsvr.current.context.FuzaoRequest(
                    request);
            /*
             * Initialize the context from the request when the login
             * parameter is present
             */
            String invokeBeforeLogin = StringUtils.checkString(
                    fuzaoReq.getParameter("trigo_login"),
                    null);
            // A trigo_login parameter lets the request itself carry login data into the context
            // before the validity check below.
            if (null != invokeBeforeLogin) {
                ctx.initializeContextFromRequest(fuzaoReq);
            }
            /*
             * check if user logged is in and if not, force the user to sign in
             */
            if (!((ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid()) {
                String url = null;
                // Only the secure-invoker page, or a request that carried trigo_login, keeps its
                // own URI and query string as the target after login. In every other case the
                // target is set to null, which also clears any target left over from an earlier
                // request.
                if (subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER
                        || null != invokeBeforeLogin) {
                    /*
                     * set forwarding information so that successfull login
                     * forwards the user to the page that user wanted
                     */
                    url = fuzaoReq.getRequestURI() + '?'
                            + fuzaoReq.getQueryString();
                }
                ctx.getGUIContext().setJSPForwardURL(url);
                out.write("\n");
                out.clear();
                // clear() drops the buffered banner first. The return still runs the outer
                // finally, which releases tag handlers and the page context.
                pageContext.forward(Tools.getURL(ctx,
                        ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
                return;
            }
            try {
                // Registers the page URL for this thread; unregisterThread in the finally below
                // undoes it on every path that enters this try.
                common.util.FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
                ctx.getPerfLog().reset();
                ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));
                // Denied when the user lacks the page's view action, whose name is the page id
                // followed by __view (page id X checks action X__view), unless this page is one of
                // the exempt page ids listed here.
                boolean bDenied = subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE
                        && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT
                        && !((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(
                                ObjectActionInfo
                                        .getObjectActionId(ctx
                                                .getPageId(subMenu)
                                                + "__view"))
                        && subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY
                        && subMenu != ResourceList.PAGE_OBJ_RENDERER
                        && subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP
                        && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT;
                // Austin-only pages also deny any user for whom ctx.isAustin() is false.
                boolean bAustinDenied = ctx.getPageAustinOnlyFlag(subMenu)
                        && !ctx.isAustin();
                // Pages whose id starts with HELP_ are never marked invalid. Otherwise a denial
                // only clears the valid flag: the header still renders, and the body shows a
                // warning instead of the grid.
                if ((bDenied || bAustinDenied)
                        && ctx.getPageId(subMenu).indexOf("HELP_") != 0)
                {
                    ctx.setValid(false);
                }
                ctx.getGUIContext().setCurrentSubMenu(subMenu);
                // Company that scopes every query, save, role list and dropdown on this page.
                int iCompanyId = ctx.getCompanyId();
                out.write("\n\n");
                out.write("\n");
                out.write("\n");
                out
                        .write("<!-- \n-- Example Corp Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Example Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Example Corp.\n--> \n");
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
                out.write("\n\n<!-- i18n_begin by pdoe, 2004-07-19 -->\n");
                out
                        .write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\t\n<!-- i18n_end by pdoe, 2004-07-19 -->\n\n");
                out.write("\n");
                out.write("\n");
                // When the GB18030_enabled setting is "on", the popup cell written by show() gets
                // a font-family style; otherwise the attribute text is empty.
                String styleStr = "";
                if (common.util.Configuration.getValue("GB18030_enabled",
                        "off").equals("on"))
                    styleStr = "style=\"font-family:宋体-18030\"";
                else
                    styleStr = "";
                out
                        .write("\n");
                out.write("\n");
                out
                        .write("<script>var initialTime = (new Date()).valueOf();</script>\n");
                out.write("\n");
                out.write("\n");
                // Client-side show(obj) displays the selected option text of a select box in a
                // popup. It first shows the popup at zero width to measure scrollWidth, hides it,
                // then shows it at that width at the mouse offset.
                out.write("<script language=\"JavaScript\">\n");
                out.write("    var pagectx = new Object();\n");
                out.write("    // i18n_begin by rroe, 2004-07-12\n");
                out.write("    var oPopup = window.createPopup();\n");
                out.write("function show(obj)\n");
                out.write("{   \n");
                out.write("    \n");
                out.write("    var display='<table><tr><td nowrap ");
                out.print(styleStr);
                out
                        .write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n");
                out.write("    display+=obj.options[obj.selectedIndex].text;\n");
                out.write("    display+='</td></tr></table>';\n");
                out.write("    oPopup.document.body.innerHTML =display; \n");
                out.write("    var popupBody = oPopup.document.body; \n");
                out
                        .write("    // The following popup object is used only to detect what height the\n");
                out
                        .write("    // displayed popup object should be using the scrollHeight property.\n");
                out
                        .write("    // This is important because the size of the popup object varies\n");
                out
                        .write("    // depending on the length of the definition text. This first\n");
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
                out.write("</script>\n");
                out.write("\n");
                out.write("\n");
                out
                        .write("<script>var initialTime = (new Date()).valueOf();</script>\n");
                // Server time reported in the footer is measured from here, so the context setup
                // and login checks above are not included in it.
                AustinTimer timer = new AustinTimer();
                // An underscore-separated locale parameter overrides the session locale: fr_CA
                // gives language fr, country CA and an empty variant; de gives only the language;
                // an empty value gives all three parts empty.
                if (null != fuzaoReq.getParameter("locale"))
                {
                    String localeString = fuzaoReq.getParameter("locale");
                    String language = "";
                    String country = "";
                    String variant = "";
                    StringTokenizer st = new StringTokenizer(localeString, "_");
                    if (st.hasMoreTokens())
                    {
                        language = st.nextToken();
                        if (st.hasMoreTokens())
                        {
                            country = st.nextToken();
                            if (st.hasMoreTokens())
                            {
                                variant = st.nextToken();
                            }
                        }
                    }
                    ctx.getLocaleContext().setLocale(
                            new Locale(language, country, variant));
                }
                // Bit 1 of the user's log flag turns on activity logging; each request of a
                // flagged user inserts one row with user id, company, page id and the current
                // time.
                if ((1 & ((IUserData) ctx.getSecurityContext())
                        .getLogFlag()) == 1)
                {
                    int userId = ((IUserData) ctx.getSecurityContext()).getUserId();
                    // Austin users are logged under the company the context is working in, other
                    // users under their own company.
                    int usrCompanyId = ctx.isAustin() ? iCompanyId : ((IUserData) ctx
                            .getSecurityContext()).getCompanyId();
                    GenSecLogUseractivityTable.insert(ctx,
                            new GenSecLogUseractivity(userId, usrCompanyId,
                                    subMenu, new java.util.Date()));
                }
                ctx.getLocalContext().setPage(subMenu);
                ctx.getPerfLog().begin(
                        "Page::Header::" + ctx.getPageURL(subMenu));
                // A display_look parameter rebuilds the GUI look before the stylesheet, scroller
                // and bottom row below ask for it.
                if (null != fuzaoReq.getParameter("display_look"))
                {
                    ctx.getGUIContext().buildLook(
                            fuzaoReq.getParameter("display_look"));
                }
                out.write("\n");
                out.write("\n");
                out.write("<html ");
                // Right-to-left direction is set on the html element only for bidirectional
                // locales.
                if (common.util.LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale())){ out.write(" dir=\"RTL\" ");}
                out.write(">\n");
                out.write("<head>\n");
                out.write("<title>");
                out.print(common.menu.Tools.displayTitle(ctx, subMenu));
                out.write("</title>\n");
                out
                        .write("<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n");
                out
                        .write("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
                out.print(common.util.Const.CHARSET_VALUE);
                out.write("\">\n");
                out.write("\n");
                out.print(common.jspTools.UtilBean.getHeadFont());
                out.write("\n");
                out
                        .write("<script src=\"/js/tools.js\"></script>\n");
                out.write("\n");
                out
                        .write("\n");
                out
                        .write("<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n");
                out
                        .write("<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n");
                out
                        .write("<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n");
                out.write("\n");
                out
                        .write("<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n");
                out
                        .write("<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n");
                out.write("\n");
                out
                        .write("<script>\n");
                out
                        .write("function nyi() { alert('not yet implemented');}\n");
                out
                        .write("Menu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n");
                out
                        .write("//Menu.prototype.mouseHoverDisabled = true;\n");
                out.write("Menu.prototype.showTimeout = 250;\n");
                out.write("Menu.prototype.closeTimeout = 250;\n");
                out.write("</script>\n");
                out.write("\n\n");
                out.write("\n\n");
                out.print(ctx.getGUIContext().getLook().getStyleSheet());
                out.write("\n\n");
                out.print(common.jspTools.UtilBean.getAppFont(ctx));
                out.write("\n\n");
                // Session timeout in seconds; 1800 (30 * 60) is the default passed to
                // StringUtils.checkInt when the max_inactive_interval setting does not yield a
                // value.
                int inactiveInterval = StringUtils.checkInt(
                        common.util.Configuration
                                .getValue("max_inactive_interval"), 30 * 60);
                // Warning lead time is one sixth of the timeout. With 1800 seconds it is 300, so
                // the scripts below wait (1800 - 300) * 1000 = 1,500,000 ms after the last post,
                // and the message shows 300 / 60 = 5 minutes. Integer division rounds down, so a
                // timeout under 360 seconds shows 0 minutes.
                int timeToWarnBeforeResetSeconds = inactiveInterval / 6;
                out.write("\n");
                out.write("<script language=\"JavaScript\">\n");
                out.write("\n");
                out.write("\n");
                out.write("    setLastPostTime();\n");
                // Once the wait has passed, a confirm asks whether to keep the session. Accepting
                // submits the hidden reset_session_form and arms the timer again; declining stops
                // the cycle. A call that comes early arms the timer again for the remaining time
                // only.
                out.write("    function resetTrigoSessionIE4()\n");
                out.write("    {\n");
                out
                        .write("        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n");
                out
                        .write("        if (timeSinceLastPost >= ");
                out
                        .print((inactiveInterval - timeToWarnBeforeResetSeconds) * 1000);
                out.write(")\n");
                out.write("        {\n");
                out.write("            if (window.confirm(\"");
                out
                        .print(ctx
                                .getMessage(
                                        ResourceList.GENERAL_INFO_SESSION_TIME_OUT,
                                        new Object[] { timeToWarnBeforeResetSeconds / 60 + "" }));
                out.write("\"))\n");
                out.write("            {\n");
                out.write("                var f = document.reset_session_form;\n");
                out.write("                f.submit();\n");
                out
                        .write("                window.setTimeout(\"resetTrigoSessionIE4()\", ");
                out
                        .print((inactiveInterval - timeToWarnBeforeResetSeconds) * 1000);
                out.write(");\n");
                out.write("            }\n");
                out.write("        }\n");
                out.write("        else\n");
                out.write("        {\n");
                out
                        .write("            window.setTimeout(\"resetTrigoSessionIE4()\", ");
                out
                        .print((inactiveInterval - timeToWarnBeforeResetSeconds) * 1000);
                out.write("-timeSinceLastPost);\n");
                out.write("        }\n");
                out.write("    }\n");
                out.write("\n");
                // Same timing as the function above, but the confirm and its form are written into
                // a small centered window opened through openTrigoPopupWin. When the user agrees,
                // that window's script submits its form and arms the timer again on the opener.
                out
                        .write("    function resetTrigoSessionPopup(a) {\n");
                out
                        .write("        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n");
                out
                        .write("        if (timeSinceLastPost >= ");
                out
                        .print((inactiveInterval - timeToWarnBeforeResetSeconds) * 1000);
                out.write(")\n");
                out.write("        {\n");
                out.write("            h = 100;\n");
                out.write("            w = 100;\n");
                out
                        .write("            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n");
                out
                        .write("            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n");
                out
                        .write("            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n");
                out.write("                \n");
                out
                        .write("            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n");
                out
                        .write("            reset_session_window.document.writeln('<html><body>');\n");
                out
                        .write("            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n");
                out
                        .write("            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n");
                out
                        .write("            reset_session_window.document.writeln('    if (window.confirm(\"");
                out
                        .print(ctx
                                .getMessage(
                                        ResourceList.GENERAL_INFO_SESSION_TIME_OUT,
                                        new Object[] { timeToWarnBeforeResetSeconds / 60 + "" }));
                out.write("\"))');\n");
                out.write("            reset_session_window.document.writeln('    {');\n");
                out
                        .write("            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n");
                out
                        .write("            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
                out
                        .print((inactiveInterval - timeToWarnBeforeResetSeconds) * 1000);
                out.write(");');\n");
                out.write("            reset_session_window.document.writeln('    }');\n");
                out.write("            reset_session_window.document.writeln('<\\/script>');\n");
                out.write("            reset_session_window.document.writeln('</body></html>');\n");
                out.write("            reset_session_window.close();\n");
                out.write("        }\n");
                out.write("        else\n");
                out.write("        {\n");
                out
                        .write("            window.setTimeout(\"resetTrigoSessionPopup()\", ");
                out
                        .print((inactiveInterval - timeToWarnBeforeResetSeconds) * 1000);
                out.write("-timeSinceLastPost);\n");
                out.write("        }\n");
                out.write("    }\n");
                out.write("\n");
                // With IE4 true, a hidden iframe and a form targeting it are written so the
                // session reset is sent without leaving the page; otherwise the popup variant is
                // armed.
                out.write("    if (IE4)\n");
                out.write("    {\n");
                out
                        .write("        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n");
                out
                        .write("        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n");
                out.write("        document.writeln(\" action='/blank.jsp'></form>\");\n");
                out
                        .write("        window.setTimeout(\"resetTrigoSessionIE4()\", ");
                out
                        .print((inactiveInterval - timeToWarnBeforeResetSeconds) * 1000);
                out.write(");\n");
                out.write("    }\n");
                out.write("    else\n");
                out.write("    {\n");
                out
                        .write("        window.setTimeout(\"resetTrigoSessionPopup()\", ");
                out
                        .print((inactiveInterval - timeToWarnBeforeResetSeconds) * 1000);
                out.write(");\n");
                out.write("    }\n");
                out.write("</script>\n");
                out.write("\n");
                out
                        .write("<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n");
                out.write("\n");
                out
                        .print(common.jspTools.UtilBean
                                .getToolbarPos(ctx));
                out.write("\n");
                out.write("\n");
                out
                        .write("<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n");
                out.write("\n");
                out.write("<style type=\"text/css\">\n");
                out
                        .write(".coolButton\t{width: 20; height: 20; margin: 1px;}\n");
                out.write("</style>\n");
                out.write("\n");
                out.write("</head>\n");
                out.write("\n");
                out
                        .write("<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");
                // Breadcrumb: pathStartTag holds the table wrapper and pathData the cells, which
                // are built from the current menu up through its parents.
                StringBuffer pathStartTag = new StringBuffer();
                StringBuffer pathData = new StringBuffer();
                TopMenu2 thisM = ctx.getMenu(subMenu);
                IColorScheme color = ctx.getGUIContext().getColorScheme(
                        thisM.getColorSchemeName());
                pathStartTag
                        .append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
                pathData
                        .append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
                pathData.append("<b><font color='#111111'>");
                pathData.append(thisM.getMainPageName(ctx));
                pathData.append("</font></b></td>");
                // Each parent is placed in front. For menus A > B > C the cells end as A-link,
                // separator, B-link, separator, C in bold. The top menu, which has no parent,
                // shows getName(); the others show getMainPageName(ctx).
                while (thisM.getParentMenu() != null)
                {
                    thisM = thisM.getParentMenu();
                    String name = null == thisM.getParentMenu() ? thisM
                            .getName()
                            : thisM.getMainPageName(ctx);
                    // Keeps the cells built so far and appends them after the new ancestor's link
                    // and separator, which is how each step puts the ancestor in front.
                    StringBuffer pathDataTemp = pathData;
                    pathData = new StringBuffer();
                    pathData
                            .append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
                    pathData.append(ctx.getPageURL(thisM.getMainPageId()));
                    pathData.append("'><b><font color='#111111'>");
                    pathData.append(name);
                    pathData.append("</font></b></a></td>");
                    pathData.append("<td valign='middle'>"
                            + color.getSeparatorImgTag(ctx) + "</td>");
                    pathData.append(pathDataTemp);
                }
                pathStartTag.append(pathData);
                pathStartTag.append("</tr></table>");
                out.write("\n");
                out.write("\n");
                out
                        .write("<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n");
                out.write("\n");
                out
                        .write("<script language='JavaScript'>\n");
                out.write("\n");
                out.write("var page_bookmark_mylinks_extra = '';\n");
                out
                        .write("var page_bookmark_mylinks_title = '';\n");
                out.write("var page_bookmark_mylinks_submenu_id = '';\n");
                // For pages flagged as addable, the left frame's LastVisitedModule gets a link to
                // this page. Each frame and object along top.frames[0].frames[0].frames[0] is
                // checked for null, so a page shown outside that frame set skips the call.
                if (ctx.getPageAddFlag(subMenu))
                {
                    String target = "rightframe";
                    // Passed through escapeForJS below because it lands inside a single-quoted
                    // JavaScript string.
                    String linkTag = "<a class=popupMenu target=" + target
                            + " href=\"" + ctx.getPageURL(subMenu)
                            + "\">"
                            + "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">"
                            + ctx.getPageTitle(subMenu) + "</td></a>";
                    out
                            .write("\n   page_bookmark_mylinks_submenu_id = '");
                    out.print(ctx.getPageId(subMenu));
                    out.write("';\n");
                    out.write("   var trigoframe = top.frames[0];\n");
                    out.write("    if (trigoframe != null)\n");
                    out.write("    {\n");
                    out
                            .write("        var contentframe = trigoframe.frames[0];\n");
                    out.write("        if (contentframe != null)\n");
                    out.write("        {\n");
                    out.write("           var leftfrm = contentframe.frames[0];\n");
                    out.write("           if (leftfrm != null\n");
                    out
                            .write("               && leftfrm.LastVisitedModule != null\n");
                    out
                            .write("               && leftfrm.LastVisitedModule.instance != null)\n");
                    out.write("           {\n");
                    out
                            .write("               leftfrm.LastVisitedModule.instance.addLink('");
                    out.print(subMenu);
                    out.write("', '");
                    out
                            .print(StringUtils
                                    .escapeForJS(linkTag));
                    out.write("');\n");
                    out.write("           }\n");
                    out.write("        }\n");
                    out.write("    }\n");
                }
                out.write("\n");
                out.write("\n");
                // The breadcrumb is written into the parent window's path_of_active_page element
                // when it exists. Its markup uses single-quoted attributes because it sits inside
                // a double-quoted JavaScript string.
                out.write("if (window.parent)\n");
                out.write("{\n");
                out
                        .write("    if (window.parent.document.getElementById(\"path_of_active_page\"))\n");
                out.write("    {\n");
                out
                        .write("        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
                out.print(pathStartTag.toString());
                out.write("\";\n");
                out.write("    }\n");
                out.write("}\n");
                out.write("\n");
                out.write("</script>\n");
                out.write("\n");
                // Hidden fields expose the numeric page id and its string id in the page.
                out
                        .println("<input type=hidden name=pageId value='"
                                + subMenu + "'>");
                out
                        .println("<input type=hidden name=pageStr value='"
                                + ctx.getPageId(subMenu) + "'>");
                ctx.getPerfLog().end(
                        "Page::Header::" + ctx.getPageURL(subMenu));
                ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));
                // True only when the access checks above did not clear the flag; otherwise the
                // else branch prints a warning.
                if (ctx.isValid())
                {
                    out.write("\n");
                    out.write("\n");
                    out
                            .write("<script>\n");
                    // Localized sync-failure and item-modified messages, escaped for JavaScript
                    // strings, are exposed on the SMARTRENDERER object.
                    out.write("function smartrenderer()\n");
                    out.write("{\n");
                    out.write("  this.SYNC_FAIL_JS = \"");
                    out
                            .print(StringUtils
                                    .escapeForJS(ctx
                                            .getMessage(
                                                    ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL)
                                            .toString()));
                    out.write("\";\n");
                    out.write("  this.ITEM_MODIFIED_JS = \"");
                    out
                            .print(StringUtils
                                    .escapeForJS(ctx
                                            .getMessage(
                                                    ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED)
                                            .toString()));
                    out.write("\";\n");
                    out.write("  return this;\n");
                    out.write("}\n");
                    out.write("\n");
                    out.write("var  SMARTRENDERER = smartrenderer();\n");
                    out.write("</script>\n");
                    out.write("\n");
                    out.write("\n");
                    out.write("\n");
                    out
                            .write("\n");
                    out.write("<script language=\"JavaScript\">\n");
                    // Submits obg_form. The name check runs only for doit values new and new_obg;
                    // the commit button passes the current doit value through.
                    out.write("function submitOBGForm(doit)\n");
                    out.write("{\n");
                    out.write("    var f = document.obg_form;\n");
                    out.write("    var s = \"\";\n");
                    out
                            .write("    if ((doit == \"new\" || doit == \"new_obg\") && f.obg_name.value == \"Default\")\n");
                    out.write("    {\n");
                    out
                            .write("        s = ctx.getMessage(ResourceList.ACG_INFO_NAME_FOR_OBJECTGROUP).toString();\n");
                    out.write("    }\n");
                    out.write("    if (s != \"\")\n");
                    out.write("    {\n");
                    out.write("        showFormError(s);\n");
                    out.write("        return false;\n");
                    out.write("    }\n");
                    out.write("    f.submit();\n");
                    out.write("    return true;\n");
                    out.write("}\n");
                    out.write("\n");
                    out.write("var window_edit_screens_popup = null;\n");
                    // Copies the role's id, name, description and the Screen__view checkbox state
                    // into edit_screens_form and submits it to the screen-access popup page. The
                    // doit field is set to edit_role whatever doit argument is passed.
                    out
                            .write("function edit_screens(doit, role_id, role_name, role_desc, view_all_screens)\n");
                    out.write("{\n");
                    out.write("    var f = document.edit_screens_form;\n");
                    out.write("    var s = \"\";\n");
                    out.write("    if (s != \"\")\n");
                    out.write("    {\n");
                    out.write("      showFormError(s);\n");
                    out.write("      return false;\n");
                    out.write("    }\n");
                    out.write("   f.doit.value = \"edit_role\";\n");
                    out.write("   f.role_id.value = role_id;\n");
                    out.write("   f.role_name.value = role_name;\n");
                    out.write("   f.role_desc.value = role_desc;\n");
                    out.write("   f.view_all_screens.value = view_all_screens;\n");
                    out
                            .write("   f.submit();\n");
                    out.write("}\n");
                    out.write("</script>\n");
                    out.write("\n");
                    // BackLink built from the request supplies the back button in buttonList and,
                    // through getIntoForm, hidden fields of obg_form.
                    BackLink obgList = new BackLink(fuzaoReq);
                    ButtonList buttonList = new ButtonList();
                    buttonList.addButton(ctx, obgList);
                    // doit defaults to "-1" when absent, so a plain visit only renders; the value
                    // obg_save triggers the save block.
                    String doit = StringUtils
                            .checkString(fuzaoReq.getParameter("doit"), "-1");
                    // The group being edited comes from the security context's default object
                    // group id, not from the request.
                    int obgId = ((ISecurityAccessHandler) ctx.getSecurityContext())
                            .getDefaultObjectGroupId();
                    // Link back to this page that carries the group id as a hidden obg_id field;
                    // its hidden fields go into edit_screens_form below.
                    BackLink obgCreate = obgList.addNewLink(Tools
                            .getURL(ctx, subMenu), " "
                            + ctx.getMessage(
                                    ResourceList.ACG_INFO_EDIT_SYSTEM_WIDE_ACCESS)
                                    .toString(), "<input type=hidden name=obg_id value="
                            + "" + obgId + ">");
                    GenSecObgObjectGroup record = new GenSecObgObjectGroup();
                    // Users without Security__modify_roles_access see disabled checkboxes, get no
                    // commit button, and have any obg_save request ignored.
                    boolean bCanSetPriv = ((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(
                            ObjectActionInfo.Security__modify_roles_access);
                    boolean bNewRecord = false;
                    // Admins also see roles that hold Admin__access; for other users those roles
                    // are filtered out of both the grid and the dropdown.
                    boolean bIsAdmin = ((ISecurityAccessHandler) ctx.getSecurityContext()).isAdmin();
                    // An id that passes the check but matches no row leaves an empty new record
                    // with bNewRecord set; an id that fails the check leaves an empty record with
                    // bNewRecord false.
                    if (Checks.isObjectGroupIdValid(obgId))
                    {
                        record = GenSecObgObjectGroupTable.getById(ctx, obgId);
                        if (record == null)
                        {
                            bNewRecord = true;
                            record = new GenSecObgObjectGroup();
                        }
                    }
                    // Every defined object action; buildAccess tests each one against the
                    // submitted checkboxes.
                    GenSecOacObjectAction[] objectActions = ObjectActionInfo
                            .getObjectActions();
                    // Save runs only for obg_save and only for users allowed to modify role
                    // access.
                    if ("obg_save".equals(doit) && bCanSetPriv)
                    {
                        boolean bError = false;
                        // Updating/updated wording for a valid group id, saving/saved otherwise;
                        // temp goes into the failure message and temp2 into the success message.
                        String temp = Checks.isObjectGroupIdValid(obgId) ? ctx
                                .getMessage(ResourceList.ACG_INFO_UPDATING)
                                .toString() : ctx
                                .getMessage(ResourceList.ACG_INFO_SAVING)
                                .toString();
                        String temp2 = Checks.isObjectGroupIdValid(obgId) ? ctx
                                .getMessage(ResourceList.ACG_INFO_UPDATED)
                                .toString() : ctx
                                .getMessage(ResourceList.ACG_INFO_SAVED)
                                .toString();
                        // Name and description come from the hidden fields written by the previous
                        // render, with the localized none-available text when a field is absent.
                        String obgName = StringUtils.checkString(fuzaoReq
                                .getParameter("obg_name"), ctx.getMessage(
                                ResourceList.ACG_INFO_NONE_AVAILABLE)
                                .toString());
                        String obgDesc = StringUtils.checkString(fuzaoReq
                                .getParameter("obg_desc"), ctx.getMessage(
                                ResourceList.ACG_INFO_NONE_AVAILABLE)
                                .toString());
                        // The group is looked up again by submitted name within the company; no
                        // match means a new record with bNewRecord set.
                        record = GenSecObgObjectGroupTable.getByName(ctx,
                                obgName, iCompanyId);
                        if (record == null)
                        {
                            record = new GenSecObgObjectGroup();
                            bNewRecord = true;
                        }
                        try
                        {
                            record.setCompanyId(iCompanyId);
                            record.setName(obgName);
                            record.setDescription(obgDesc);
                            // Everything from here to commit runs in one transaction, so a failure
                            // for one role rolls back the changes already made for the others.
                            ctx.getDBContext().useTransaction(true);
                            // Existing group: rewrite the actions of each role already mapped to
                            // it.
                            if (Checks.isObjectGroupIdValid(record.getId()))
                            {
                                // Rows that map roles to this group. Column 0 is the role id,
                                // column 2 is the value passed on to the access checks, and column
                                // 1 is the text shown as the role's heading in the grid.
                                String[][] orm = QueryExec.getOrmByObgId(ctx,
                                        obgId, iCompanyId);
                                for (int i = 0; i < orm.length; i++)
                                {
                                    String currentRoleId = orm[i][0];
                                    int currentRole = Checks
                                            .checkRoleId(currentRoleId);
                                    // Roles holding Admin__access are left untouched, which
                                    // matches their checkboxes being disabled and so never
                                    // submitted.
                                    if (!((ISecurityAccessHandler) ctx
                                            .getSecurityContext())
                                            .hasAccessToObjectActionForRole(
                                                    currentRole, ObjectActionInfo.Admin__access))
                                    {
                                        // When consecutive rows share a role id, all but the last
                                        // are skipped, so each role is rewritten once. This relies
                                        // on rows of one role being adjacent: role ids 4, 4, 9
                                        // process only the second and third rows.
                                        String name = "-1";
                                        String id = orm[i][2];
                                        // if the next entry has the same
                                        // role, skip this one
                                        if (i < orm.length - 1
                                                && currentRoleId
                                                        .equals(orm[i + 1][0]))
                                        {
                                            String existingName = orm[i][2];
                                            name = existingName + id;
                                            continue;
                                        }
                                        // Current actions of the role: its default-group-specific
                                        // object-type actions followed by its screen actions.
                                        ArrayList actionList = new ArrayList();
                                        GenSecOacObjectAction[] currentObjectActions = new GenSecOacObjectAction[0];
                                        try
                                        {
                                            actionList
                                                    .addAll(Arrays
                                                            .asList(((ISecurityAccessHandler) (ctx
                                                                    .getSecurityContext()))
                                                                    .getDefaultGroupSpecificObjectTypeActionsForRole(Checks
                                                                            .checkRoleId(currentRoleId))));
                                            actionList
                                                    .addAll(Arrays
                                                            .asList(((ISecurityAccessHandler) (ctx
                                                                    .getSecurityContext()))
                                                                    .getScreenObjectTypeActionsForRole(Checks
                                                                            .checkRoleId(currentRoleId))));
                                            currentObjectActions = (GenSecOacObjectAction[]) actionList
                                                    .toArray(new GenSecOacObjectAction[0]);
                                        }
                                        catch (Exception e)
                                        {
                                            // Rethrown after printing, so the outer catch sets
                                            // bError and rolls the transaction back.
                                            e.printStackTrace();
                                            throw e;
                                        }
                                        // Whether the role held Screen__view in this group before
                                        // the save.
                                        boolean hadViewScreens = false;
                                        if (((ISecurityAccessHandler) (ctx
                                                .getSecurityContext()))
                                                .hasAccessToObjectActionForRole(
                                                        Checks
                                                                .checkRoleId(currentRoleId),
                                                        ObjectActionInfo.Screen__view,
                                                        obgId))
                                        {
                                            hadViewScreens = true;
                                        }
                                        boolean requestedViewScreens = false;
                                        ArrayList rootMasterList = new ArrayList(
                                                currentObjectActions.length);
                                        // build up an access list from the
                                        // request
                                        GenSecOacObjectAction[] objectAccess = edit_system_wide_access
                                                .buildAccess(objectActions,
                                                        currentRoleId, fuzaoReq);
                                        // step through that and set the
                                        // root master list
                                        for (int j = 0; j < objectAccess.length; j++)
                                        {
                                            // Records whether the submitted boxes include
                                            // Screen__view.
                                            if (objectAccess[j].getId() == ObjectActionInfo.Screen__view)
                                                requestedViewScreens = true;
                                            rootMasterList
                                                    .add(objectAccess[j]);
                                        }
                                        // step through the global object
                                        // actions and add them
                                        // assign to the role...
                                        for (int j = 0; j < currentObjectActions.length; j++)
                                        {
                                            // Existing actions whose name starts with PAGE_OBJ are
                                            // kept only while the Screen__view state is unchanged:
                                            // a role that had Screen__view and is submitted
                                            // without it loses all its PAGE_OBJ actions, and the
                                            // same happens in the other direction. Other existing
                                            // actions are added back whatever the boxes say.
                                            if (currentObjectActions[j]
                                                    .getName().indexOf(
                                                            "PAGE_OBJ") == 0)
                                            {
                                                if (requestedViewScreens == hadViewScreens)
                                                    rootMasterList
                                                            .add(currentObjectActions[j]);
                                            }
                                            else
                                                rootMasterList
                                                        .add(currentObjectActions[j]);
                                        }
                                        // The checked actions plus the kept ones replace the
                                        // role's actions in this group, and the group's object
                                        // types are then updated from the same list.
                                        try
                                        {
                                            currentObjectActions = (GenSecOacObjectAction[]) rootMasterList
                                                    .toArray(new GenSecOacObjectAction[0]);
                                        }
                                        catch (Exception ee)
                                        {
                                        }
                                        ((ISecurityAccessHandler) (ctx
                                                .getSecurityContext()))
                                                .replaceObjectActionsForRole(
                                                        iCompanyId,
                                                        Checks
                                                                .checkRoleId(currentRoleId),
                                                        currentObjectActions,
                                                        obgId);
                                        ((ISecurityAccessHandler) (ctx
                                                .getSecurityContext()))
                                                .updateObjectTypesForObjectGroup(
                                                        iCompanyId,
                                                        currentObjectActions,
                                                        obgId);
                                    }
                                }
                            }
                            // Role chosen in the dropdown column; the blank first option posts
                            // GenSecRolRoleTable.ROLE_ID_DEFAULT_VALUE.
                            int nRole = Checks
                                    .checkRoleId(fuzaoReq
                                            .getParameter("new_role"));
                            // Runs for a valid chosen role, or when no group existed under the
                            // submitted name.
                            if (Checks.isRoleIdValid(nRole) || bNewRecord)
                            {
                                // obgId now holds what insertObjectGroup returns, and the actions,
                                // object types, form field and grid below all use that id.
                                obgId = ((ISecurityAccessHandler) (ctx
                                        .getSecurityContext()))
                                        .insertObjectGroup(record);
                                // Boxes of the new-role column are named with the pseudo role
                                // "new".
                                GenSecOacObjectAction[] objectAccess = edit_system_wide_access
                                        .buildAccess(objectActions,
                                                "new",
                                                fuzaoReq);
                                ((ISecurityAccessHandler) (ctx
                                        .getSecurityContext()))
                                        .updateObjectActionsForRole(
                                                iCompanyId,
                                                nRole,
                                                edit_system_wide_access
                                                        .buildAccess(
                                                                objectActions,
                                                                "new",
                                                                fuzaoReq),
                                                obgId);
                                ((ISecurityAccessHandler) (ctx
                                        .getSecurityContext()))
                                        .updateObjectTypesForObjectGroup(
                                                iCompanyId, objectAccess, obgId);
                            }
                            // Commits only after every role and the optional new role went
                            // through.
                            ctx.getDBContext().commit();
                        }
                        catch (Exception e)
                        {
                            // Any failure prints the exception text into the page and rolls back
                            // the whole save.
                            bError = true;
                            out.println(e);
                            ctx.getDBContext().rollback();
                        }
                        // Result banner uses the wording chosen earlier: temp on failure, temp2 on
                        // success.
                        if (bError)
                            out
                                    .println(UtilBean
                                            .showError(
                                                    ctx,
                                                    ctx
                                                            .getMessage(
                                                                    ResourceList.ACG_INFO_PROBLEM_SAVING_SWA,
                                                                    new Object[] { temp })
                                                            .toString()));
                        else
                            out
                                    .println(UtilBean
                                            .showResult(
                                                    ctx,
                                                    ctx
                                                            .getMessage(
                                                                    ResourceList.ACG_INFO_SWA_SUCCESSFULLY_SAVED,
                                                                    new Object[] { temp2 })
                                                            .toString()));
                    }
                    out.write("\n");
                    // Posts back to this page; the hidden doit value obg_save is what triggers the
                    // save block on the next request.
                    out.write("<form method=post name=obg_form action=\"");
                    out.print(Tools.getURL(ctx, subMenu));
                    out
                            .write("\" onsubmit='return true'>\n");
                    out.write("<input type=hidden name=doit value=");
                    out.write("obg_save");
                    out.write(">\n");
                    out.write("<input type=hidden name=");
                    out.write("obg_id");
                    out.write(" value=");
                    // Written from obgId, which after a new-role insert is the id returned by
                    // insertObjectGroup.
                    out.print("" + obgId);
                    out.write(">\n");
                    out.print(obgList.getIntoForm());
                    out.write("\n");
                    // Queried again after any save so the grid shows what was stored.
                    String[][] orm = QueryExec.getOrmByObgId(ctx, obgId,
                            iCompanyId);
                    // Counts the roles to show: those without Admin__access, or all of them when
                    // the user is an admin; only the size of this list is used.
                    ArrayList rolesInObjectGroup = new ArrayList(orm.length);
                    for (int j = 0; j < orm.length; j++)
                    {
                        int roleId = Checks.checkRoleId(orm[j][0]);
                        if (!((ISecurityAccessHandler) ctx.getSecurityContext())
                                .hasAccessToObjectActionForRole(roleId,
                                        ObjectActionInfo.Admin__access) || bIsAdmin)
                        {
                            rolesInObjectGroup.add("" + roleId);
                        }
                    }
                    int ii = rolesInObjectGroup.size();
                    int nSize2 = 0;
                    // A second pass with the same filter fills the role-id array and the row
                    // copies, so nSize2 ends equal to ii and index i names the same role in iRoles
                    // and roleList.
                    int[] iRoles = new int[ii];
                    String[][] roleList = new String[ii][5];
                    for (int j = 0; j < orm.length; j++)
                    {
                        int roleId = Checks.checkRoleId(orm[j][0]);
                        if (!((ISecurityAccessHandler) ctx.getSecurityContext())
                                .hasAccessToObjectActionForRole(roleId,
                                        ObjectActionInfo.Admin__access) || bIsAdmin)
                        {
                            roleList[nSize2] = new String[5];
                            iRoles[nSize2] = roleId;
                            // Only the first four columns are copied; the fifth slot stays null.
                            for (int jj = 0; jj < 4; jj++)
                                roleList[nSize2][jj] = orm[j][jj];
                            nSize2++;
                        }
                    }
                    // Company roles that pass the same filter and are not yet in the group become
                    // the options of the new-role dropdown.
                    GenSecRolRole[] roles = GenSecRolRoleTable
                            .getByCompany(ctx, iCompanyId);
                    ArrayList dropRoleCollection = new ArrayList(roles.length);
                    for (int j = 0; j < roles.length; j++)
                    {
                        GenSecRolRole role = roles[j];
                        int roleId = role.getRoleId();
                        if (!((ISecurityAccessHandler) ctx.getSecurityContext())
                                .hasAccessToObjectActionForRole(roleId,
                                        ObjectActionInfo.Admin__access) || bIsAdmin)
                        {
                            boolean bInObg2 = false;
                            // Linear membership test against the roles already shown.
                            for (int k = 0; k < ii; k++)
                            {
                                if (iRoles[k] == roleId)
                                    bInObg2 = true;
                            }
                            if (!bInObg2)
                                dropRoleCollection.add(role);
                        }
                    }
                    int nDropRole = dropRoleCollection.size();
                    boolean bDropRole = 0 != nDropRole;
                    // One column per shown role, one for the labels, and one more when the
                    // dropdown exists: three roles plus a dropdown give 5 columns, and
                    // data[headerLen - 1] is the new-role column.
                    int headerLen = nSize2 + 1 + (bDropRole ? 1 : 0);
                    // With no roles and no dropdown the count would be 1; the minimum is raised to
                    // 2 columns.
                    if (headerLen == 1)
                        headerLen = 2;
                    TableBean table = new TableBean(null, ctx, subMenu,
                            ctx
                                    .getMessage(
                                            ResourceList.ACG_INFO_SYSTEM_WIDE_ACCESS)
                                    .toString(), headerLen, null, null, "");
                    table.startTable(false);
                    String[] headers = new String[2];
                    String[] footers = new String[] { "",
                            "colspan=" + (headerLen - 1) };
                    headers[0] = ctx.getMessage(ResourceList.ACG_INFO_NAME)
                            .toString();
                    // Hidden name and description are sent back on submit; the save block finds
                    // the group again by this name.
                    out
                            .println("<input type=hidden name=obg_name"
                                    + " size=80 value='" + StringUtils.escapeForHTML(record.getName())
                                    + "'>");
                    headers[0] = ctx.getMessage(
                            ResourceList.ACG_INFO_DESCRIPTION).toString();
                    // Less-than characters are removed from the description, which is then
                    // HTML-escaped before going into the value attribute.
                    out
                            .println("<input type=hidden name=obg_desc"
                                    + " value='"
                                    + StringUtils
                                            .escapeForHTML(StringUtils
                                                    .getRidOfLessThan(record
                                                            .getDescription()))
                                    + "'>");
                    // Header cells for the first object type: each role cell shows the escaped
                    // role name, with a tooltip naming the role and the group.
                    String[] data = new String[headerLen];
                    for (int i = 0; i < nSize2; i++)
                    {
                        data[i + 1] = "<map title=\""
                                + (null == roleList[i][1] ? "" : ctx
                                        .getMessage(
                                                ResourceList.ACG_INFO_PRIVILEGES_FOR_ROLE,
                                                new Object[] { StringUtils.escapeForHTML(roleList[i][1]) })
                                        .toString())
                                + ctx.getMessage(
                                        ResourceList.ACG_INFO_AND_ACG,
                                        new Object[] { StringUtils.escapeForHTML(record.getName()) })
                                        .toString() + "\">" + StringUtils.escapeForHTML(roleList[i][1])
                                + "</map>";
                    }
                    if (bDropRole)
                    {
                        String[] dropRoleKeys = new String[nDropRole + 1];
                        String[] dropRoleValues = new String[nDropRole + 1];
                        // First option is blank, has the default role id as its value and is
                        // preselected, so submitting without choosing posts that default.
                        dropRoleKeys[0] = "";
                        dropRoleValues[0] = ""
                                + GenSecRolRoleTable.ROLE_ID_DEFAULT_VALUE;
                        for (int i = 0; i < nDropRole; i++)
                        {
                            GenSecRolRole role = (GenSecRolRole) dropRoleCollection
                                    .get(i);
                            dropRoleKeys[i + 1] = role.getRoleName();
                            dropRoleValues[i + 1] = "" + role.getRoleId();
                        }
                        String vf = "new";
                        // Last header cell holds the Role label and a new_role select that lists
                        // the candidate roles by name, with their ids as values.
                        data[headerLen - 1] = ctx
                                .getMessage(ResourceList.ACG_INFO_ROLE)
                                .toString()
                                + UtilBean
                                        .dropDown(
                                                ctx,
                                                "new_role",
                                                dropRoleValues,
                                                dropRoleKeys,
                                                ""
                                                        + GenSecRolRoleTable.ROLE_ID_DEFAULT_VALUE,
                                                "");
                    }
                    // Each listed object type yields one header row and then one checkbox row per
                    // action of that type.
                    ArrayList objectTypeKeys = ObjectTypeInfo.getObjectTypeIds();
                    for (int ii2 = 0; ii2 < objectTypeKeys.size(); ii2++)
                    {
                        int objectTypeId = ((Integer) objectTypeKeys.get(ii2))
                                .intValue();
                        // Admin and ObjectType object types are never listed.
                        if (objectTypeId != ObjectTypeInfo.Admin && objectTypeId != ObjectTypeInfo.ObjectType)
                        {
                            GenSecObtObjectType objectType = ObjectTypeInfo
                                    .getObjectType(objectTypeId);
                            if (null != objectType)
                            {
                                String key = "";
                                String objectTypeDescription = "";
                                try
                                {
                                    // Tooltip text comes from key OBJECT_TYPES_INFO_<NAME>_DESC,
                                    // so a type named item uses OBJECT_TYPES_INFO_ITEM_DESC; on
                                    // any failure the type's stored description is used.
                                    objectTypeDescription = ctx
                                            .getMessage(ResourceList
                                                    .getId("OBJECT_TYPES_INFO_"
                                                            + objectType
                                                                    .getName()
                                                                    .toUpperCase()
                                                            + "_DESC"))
                                            .toString();
                                }
                                catch (Exception e)
                                {
                                    objectTypeDescription = objectType
                                            .getDesc();
                                }
                                data[0] = objectType.getName();
                                // Types whose name starts with PAGE_OBJ_ get no rows here.
                                if (data[0].indexOf("PAGE_OBJ_") != 0)
                                {
                                    String typeName = "";
                                    try
                                    {
                                        // Display name comes from OBJECT_TYPES_INFO_<NAME>,
                                        // falling back to the raw type name.
                                        typeName = ctx
                                                .getMessage(
                                                        ResourceList
                                                                .getId("OBJECT_TYPES_INFO_"
                                                                        + data[0]
                                                                                .toUpperCase()))
                                                .toString();
                                    }
                                    catch (Exception e)
                                    {
                                        typeName = data[0];
                                    }
                                    data[0] = typeName;
                                    data[0] = "<map title=\""
                                            + (null == objectTypeDescription ? ""
                                                    : objectTypeDescription)
                                            + "\">" + data[0] + "</map>";
                                    // Rows are built only for types flagged for the default group,
                                    // and only when the group's name equals the localized
                                    // default-group string; for any other group the table gets no
                                    // header or action rows.
                                    if (objectType
                                            .getDefaultObg().equals("Y")
                                            && record
                                                    .getName()
                                                    .equals(ctx
                                                            .getMessage(
                                                                    ResourceList
                                                                            .getId("OBJECTGROUPENUM_ENUM_STR_DEFAULT"))
                                                            .toString()))
                                    {
                                        // For the type at index 0 the header keeps the role names
                                        // set above; for later types the role cells start empty.
                                        if (ii2 != 0)
                                        {
                                            String edit_screens_control = "";
                                            for (int i = 0; i < nSize2; i++)
                                            {
                                                // Looks the shown role up among the company roles to
                                                // get its name and description; with no match the id
                                                // stays -1 and both texts stay empty.
                                                int roleId = -1;
                                                String roleName = "";
                                                String roleDescription = "";
                                                for (int j = 0; j < roles.length; j++)
                                                {
                                                    GenSecRolRole role = roles[j];
                                                    int rId = role.getRoleId();
                                                    if (rId == iRoles[i])
                                                    {
                                                        roleId = rId;
                                                        roleName = role
                                                                .getRoleName();
                                                        roleDescription = role
                                                                .getRoleDesc();
                                                    }
                                                }
                                                // Only the Screen type builds an edit-screens link
                                                // for the role cells.
                                                if (objectTypeId == ObjectTypeInfo.Screen)
                                                {
                                                    String orm2 = roleList[i][0];
                                                    String id = roleList[i][2];
                                                    // Same adjacent-duplicate skip as in the save loop,
                                                    // so one cell is filled per role.
                                                    if (i < nSize2 - 1
                                                            && orm2
                                                                    .equals(roleList[i + 1][0]))
                                                    {
                                                        String existingName = roleList[i][2];
                                                        String name = existingName
                                                                + id;
                                                        continue;
                                                    }
                                                    // check if it has any
                                                    // screen
                                                    // view
                                                    boolean hasScreen = ((ISecurityAccessHandler) ctx
                                                            .getSecurityContext())
                                                            .hasAccessToObjectAction(
                                                                    id,
                                                                    ObjectActionInfo.Screen__view);
                                                    // Line breaks are removed because the description
                                                    // ends up inside a JavaScript string literal in the
                                                    // onclick attribute.
                                                    String roleDescription2 = StringUtils
                                                            .escapeForHTML(StringUtils
                                                                    .removeCarriageReturnsAndLineFeeds(roleDescription));
                                                    // The onclick reads the live state of that role's
                                                    // Screen__view checkbox, so the popup receives
                                                    // unsaved changes to it. Strings are escaped for
                                                    // JavaScript first and HTML second because they sit
                                                    // in a JavaScript string inside an HTML attribute.
                                                    edit_screens_control = "<b><u><a href='' onclick='var view_all_screens = document.obg_form."
                                                            + getCheckBoxName(
                                                                    "Screen__view",
                                                                    roleId + "")
                                                            + ".checked ? true : false; edit_screens(\""
                                                            + StringUtils.escapeForHTML(StringUtils.escapeForJS(doit))
                                                            + "\", \""
                                                            + roleId
                                                            + "\", \""
                                                            + StringUtils.escapeForHTML(StringUtils.escapeForJS(roleName))
                                                            + "\", \""
                                                            + roleDescription2
                                                            + "\", view_all_screens); return false;'>"
                                                            + ctx
                                                                    .getMessage(
                                                                            ResourceList.ACG_INFO_ACG_EDIT_SCREENS)
                                                                    .toString()
                                                            + "</a></u></b>";
                                                }
                                                // Role cells stay null unless a link was built.
                                                if (!edit_screens_control
                                                        .equals(""))
                                                    data[i + 1] = edit_screens_control;
                                            }
                                            // The dropdown column is blank on every header after
                                            // the first.
                                            if (bDropRole)
                                                data[headerLen - 1] = "";
                                        }
                                        // Each row gets a fresh array, so cells not set for the
                                        // next row are null rather than left over from this one.
                                        table.addHeader(data);
                                        data = new String[headerLen];
                                        // this lists the cryptic actions for
                                        // a
                                        // grouping
                                        // of objects
                                        ArrayList li = ObjectTypeInfo
                                                .getObjectActionsForObjectType(objectTypeId);
                                        // One checkbox row per action of the current object type.
                                        for (int j = 0; j < li.size(); j++)
                                        {
                                            int oatId = ((Integer) li.get(j))
                                                    .intValue();
                                            GenSecOacObjectAction oat = ObjectActionInfo
                                                    .getObjectAction(oatId);
                                            // Ids with no known action are skipped.
                                            if (null != oat)
                                            {
                                                String name = oat.getName();
                                                String displayName = ObjectTypeActionsView
                                                        .getDisplayNameForObjectAction(
                                                                name, ctx);
                                                data[0] = displayName;
                                                for (int i = 0; i < nSize2; i++)
                                                {
                                                    String orm2 = roleList[i][0];
                                                    String id = roleList[i][2];
                                                    if (i < nSize2 - 1
                                                            && orm2
                                                                    .equals(roleList[i + 1][0]))
                                                    {
                                                        String existingName = roleList[i][2];
                                                        String name2 = existingName
                                                                + id;
                                                        continue;
                                                    }
                                                    // Role id column is parsed strictly; a non-numeric
                                                    // value throws and ends in the error-page script.
                                                    int roleId = Integer
                                                            .parseInt(orm2);
                                                    // Roles with Admin__access get disabled boxes; they
                                                    // appear at all only for admin users.
                                                    boolean isSuperUser = ((ISecurityAccessHandler) ctx
                                                            .getSecurityContext())
                                                            .hasAccessToObjectActionForRole(
                                                                    roleId,
                                                                    ObjectActionInfo.Admin__access);
                                                    // Checked state comes from the row's column-2 value
                                                    // and the action id.
                                                    boolean bck = ((ISecurityAccessHandler) ctx
                                                            .getSecurityContext())
                                                            .hasAccessToObjectAction(
                                                                    id, oatId);
                                                    String checkBoxName = getCheckBoxName(
                                                            name, orm2);
                                                    // Disabled when the user may not change access or
                                                    // the role is a superuser. Browsers do not submit
                                                    // disabled boxes, which matches the save loop
                                                    // skipping superuser roles.
                                                    if (!bCanSetPriv
                                                            || isSuperUser)
                                                        data[i + 1] = "<input type=checkbox name="
                                                                + checkBoxName
                                                                + ""
                                                                + (bck ? " checked"
                                                                        : "")
                                                                + " disabled>";
                                                    else
                                                        data[i + 1] = "<input type=checkbox name="
                                                                + checkBoxName
                                                                + ""
                                                                + (bck ? " checked"
                                                                        : "")
                                                                + ">";
                                                }
                                                // New-role column: an unchecked box named with the
                                                // pseudo role "new" when the user may change access,
                                                // otherwise an empty cell.
                                                if (bDropRole)
                                                    if (bCanSetPriv)
                                                    {
                                                        String checkBoxName = getCheckBoxName(
                                                                name,
                                                                "new");
                                                        data[headerLen - 1] = "<input type=checkbox name="
                                                                + checkBoxName
                                                                + ">";
                                                    }
                                                    else
                                                        data[headerLen - 1] = "";
                                                table.addRow(data);
                                                data = new String[headerLen];
                                                // end build access row
                                            }
                                        }
                                    } // end build access rows
                                } // end build header
                            }
                        }
                    } // end build header and ACG
                    // Writes the assembled grid inside obg_form.
                    out.println(table.displayTable());
                    // Commit button only for users allowed to change access; it calls
                    // submitOBGForm with the escaped doit value.
                    if (bCanSetPriv)
                        buttonList
                                .addButton(
                                        UtilBean
                                                .getSubmitButtonJS(
                                                        ctx,
                                                        ctx
                                                                .getImage(ResourceList.COMMON_IMAGE_COMMIT_BUTTON),
                                                        ctx
                                                                .getMessage(
                                                                        ResourceList.ACG_INFO_COMMIT_SWA_TO_ROLE_MAPPING)
                                                                .toString(),
                                                        "onclick='submitOBGForm(\""
                                                                + StringUtils.escapeForHTML(StringUtils.escapeForJS(doit))
                                                                + "\"); return false'",
                                                        true, null));
                    out.write("\n");
                    out.write("</form>\n");
                    out.write("\n");
                    // Target of edit_screens: posts the chosen role's fields to the screen-access
                    // popup page.
                    out.write("<form method=\"post\" name=edit_screens_form action=\"");
                    out.print(Tools
                            .getURL(
                                    ctx,
                                    ResourceList.PAGE_OBJ_EDIT_SCREEN_ACCESS_POPUP));
                    out
                            .write("\" onsubmit='return true'>\n");
                    out
                            .write("<input type=hidden name=doit value=''>\n");
                    out
                            .write("<input type=hidden name=view_all_screens value=''>\n");
                    // Carries obgCreate's hidden obg_id field along with the role fields.
                    out.print(obgCreate.getIntoForm());
                    out.write("\n");
                    out
                            .write("<input type=hidden name=role_id value=''>\n");
                    out
                            .write("<input type=hidden name=role_name value=''>\n");
                    out
                            .write("<input type=hidden name=role_desc value=''>\n");
                    out.write("</form>\n");
                    out.write("\n");
                    // Scroller and button bar come from the current look; buttonList holds the
                    // back button and, when allowed, the commit button.
                    out.println(ctx.getGUIContext().getLook().getScroller(
                            subMenu, buttonList));
                    out.write("\n");
                    out.write("\n");
                    out.print(buttonList);
                    out.write("\n");
                    out.write("\n");
                    out.write("\n");
                    out.write("\n");
                    out.write("\n");
                    out
                            .write("\n\n\n<!-- start footer -->\n\n");
                }
                else
                {
                    // Denied users see only this warning in the body.
                    out.println(ctx.getGUIContext().getLook()
                            .startParagraph(subMenu, "Warning", -1));
                    out
                            .println("You do not have privilege to access this page.<br>");
                    out.println(ctx.getGUIContext().getLook()
                            .endParagraph());
                    // Resets the session-scoped flag so the next request starts valid and runs its
                    // own access check.
                    ctx.setValid(true);
                }
                ctx.getPerfLog().end(
                        "Page::Body::" + ctx.getPageURL(subMenu));
                out.write("\n");
                out.write("\n");
                out
                        .write("<script>\n");
                // Client time is the milliseconds since initialTime was set in the head.
                out.write("if (null != initialTime)\n");
                out.write("{\n");
                out.write("  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n");
                out.write("}\n");
                try
                {
                    // Server time since the timer started is appended and recorded under this page
                    // id; any failure is printed and ignored so the footer still renders.
                    timer.stop();
                    out.println("sPerformance += \"[Server (ms): "
                            + timer.getDiff() + "]\";");
                    AustinPerformance.update(subMenu, timer
                            .getDiff());
                }
                catch (Throwable t)
                {
                    t.printStackTrace();
                }
                out.write("\n");
                out.write("// alert(sPerformance);\n");
                out.write("</script>\n");
                out.write("\n");
                out.println(ctx.getGUIContext().getLook().displayBottomRow(
                        subMenu));
                out.write("       \n");
                out.write("\n");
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
                out.write("\n");
                out.write("\n");
                out.write("\n");
            }
            catch (Throwable e)
            {
                // Default error output is a script that sends the top window to the static error
                // page.
                StringBuffer message = new StringBuffer();
                message
                        .append("<script language=\"JavaScript\">\n");
                message.append("top.document.location.href = \"");
                message.append(Tools.getURL(ctx,
                        ResourceList.PAGE_OBJ_STATIC_ERROR));
                message.append("\"\n");
                message.append("</script>\n"); // end script
                String errorMessage = message.toString();
                try
                {
                    // Errors other than AustinException are logged with their stack trace under
                    // jsp.footer.
                    if (!(e instanceof common.error.AustinException))
                    { // not an
                        // Austinexception
                        // so keep this error from being swallowed
                        Logger.
                        getLogger("jsp.footer").
                        error("Not an AustinException", e);
                    }
                    // With exception_visible set to "true" and an Austin user, the redirect is
                    // replaced by the stack trace shown as an error block.
                    if ("true".equals(common.util.Configuration.getValue(
                            "exception_visible", "")) && ctx.isAustin())
                    {
                        CharArrayWriter cacheWriter = new CharArrayWriter(1000);
                        PrintWriter cachePW = new PrintWriter(cacheWriter);
                        e.printStackTrace(cachePW);
                        errorMessage = UtilBean.showError(ctx, cacheWriter
                                .toString());
                        cachePW.close();
                    }
                }
                catch (Throwable ee)
                {
                } finally
                {
                    // Whatever happened while handling the error, one of the two messages is
                    // written.
                    out.println(errorMessage);
                }
            }
            finally
            {
                try
                {
                    // Page work is cleaned up first; the performance log is then dumped inside a
                    // fresh transaction and committed on its own.
                    ctx.getDBContext().cleanUp();
                    ctx.getPerfLog().end(
                            "Page::" + ctx.getPageURL(subMenu));
                    ctx.getDBContext().useTransaction();
                    ctx.getPerfLog().dump();
                    ctx.getDBContext().commit();
                }
                catch (Throwable t)
                {
                    // A failure rolls back only that log transaction and is logged; the final
                    // cleanUp runs either way.
                    ctx.getDBContext().rollback();
                    t.printStackTrace();
                    Logger.getLogger("jsp.footer").error("Performance: " +
                            "rollback", t);
                }
                finally
                {
                    ctx.getDBContext().cleanUp();
                }
                // Pairs with registerJSP above.
                common.util.FuzaoThread.unregisterThread();
            }
            // A forward URL set on the GUI context during this request is followed here, after
            // cleanup.
            if (null != ctx && null != ctx.getGUIContext() &&
                    ctx.getGUIContext().isJSPForwardSet())
            {
                StringBuffer params = new StringBuffer("");
                HashMap hm = ctx.getGUIContext().getJSPForwardParams();
                // Map entries become ?k=v&k2=v2 in HashMap iteration order, with keys and values
                // appended as they are.
                if (null != hm && hm.size() > 0)
                {
                    int iForm = 0;
                    java.util.Iterator it = hm.entrySet().iterator();
                    while (it.hasNext())
                    {
                        java.util.Map.Entry e = (java.util.Map.Entry) it.next();
                        String key = (String) e.getKey();
                        String value = (String) e.getValue();
                        if (iForm == 0)
                            params.append("?" + key + "=" + value + "");
                        else
                            params.append("&" + key + "=" + value + "");
                        iForm++;
                    }
                }
                // Converts the query to UTF-8 bytes and reads each byte as one ISO-8859-1
                // character, so "é" (two UTF-8 bytes) becomes two characters while ASCII text is
                // unchanged.
                java.lang.String URI = ctx.getGUIContext().getJSPForwardURL() +
                        new String(params.toString().getBytes("UTF-8"),
                                "ISO8859-1");
                // Cleared so the next request does not forward again.
                ctx.getGUIContext().setJSPForwardURL(null);
                // clear() drops the rendered page so that only the forward target produces output;
                // it requires that nothing has been flushed.
                out.clear();
                pageContext.forward(URI);
                return;
            }
            out.write("\n");
            out.write("\n");
            out.write("\n");
        }
        catch (Throwable t)
        {
            // Last-resort handler: discards buffered output and lets the container's page
            // exception handling render the failure.
            out = _jspx_out;
            if (out != null && out.getBufferSize() != 0)
                out.clearBuffer();
            if (pageContext != null)
                pageContext.handlePageException(t);
        }
        finally
        {
            // Releases any tag handlers left on the stack and returns the page context to the
            // factory on every exit path.
            while (!_jspx_tagstack.empty())
            {
                ((Tag) _jspx_tagstack.pop()).release();
            }
            if (_jspxFactory != null)
                _jspxFactory.releasePageContext(pageContext);
        }
    }
}
