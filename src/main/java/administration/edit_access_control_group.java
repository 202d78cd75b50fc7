/*
 * Serves the page that edits one access control group. It shows a table with one row per object
 * action and one column per role mapped to the group, each cell holding a checkbox; an extra
 * column can map one more role, and a posted save writes the checked actions back through the
 * security access handler. _jspService first finds or creates the session's AustinContext and
 * forwards to the login page when its security context is not valid. Otherwise it writes the
 * shared page header, then either the group editor or a no-privilege warning, then the footer. A
 * save (doit=obg_save) runs in one database transaction before the table is rebuilt from the
 * stored mappings, so the table shows what was just saved. getCheckBoxName names the rendered
 * checkboxes and buildAccess rebuilds the same names to read them back; a final finally block
 * stores the performance log in its own transaction before any forward URL on the GUI context is
 * followed.
 */
package administration;

import com.ibm.ccd.content.common.CtgView;
import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.context.AustinContext;
import common.db.QueryExec;
import common.error.AustinException;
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
import common.util.Configuration;
import common.util.Const;
import common.util.FuzaoThread;
import common.util.LocaleUtils;
import common.util.StringUtils;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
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

public class edit_access_control_group extends HttpJspBase
{
    /**
     * Page identifier passed to every page lookup below: URL, title, page id, menu, access check,
     * activity log and performance key.
     */
    static int subMenu = common.locale.ResourceList.PAGE_OBJ_EDIT_ACCESS_CONTROL_GROUP;
    static final String cvsHeader = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/public_html/administration/edit_access_control_group.jsp#1 $";
    static final String cvsTagName = "$Name$";

    /*********************************************************
    * Generates the checkbox name for object actions
    *
    * @param sObjectActionName The name of object action
    * @param szRoleId The role id 
    * @return the checkbox name for the object action
    *********************************************************/
    static final String sPREFIX = "obg_cb";
    /**
     * Joins the prefix, the role id and the action name with underscores, e.g. action name "view"
     * and role id "12" give "obg_cb_12_view". The table uses each mapped role's id text here, or
     * "new" for the extra role column, and buildAccess is called with the same text on save, so
     * both sides must pass identical role id strings or the posted boxes are not found.
     */
    static String getCheckBoxName(String sObjectActionName, String szRoleId)
    {
        return((new StringBuffer(sPREFIX)).append("_").append(szRoleId).append("_").append(sObjectActionName).toString());
    }
    
    /*********************************************************
    * Triggered by pressing the commit button
    * Parses the contents of the http request parameters.
    * @return array of object actions
    *********************************************************/
    static GenSecOacObjectAction[] buildAccess(GenSecOacObjectAction[] actions, String szRoleId, HttpServletRequest request)
    {
        // Walks every known action and keeps, in that order, each one whose checkbox came back as
        // "on", the value browsers post for a checked box with no value attribute. Unchecked and
        // disabled boxes are left out of a post, so their actions drop out; with nothing checked
        // the result is an empty array rather than null.
        ArrayList aAccess = new ArrayList(actions.length);
        for (int i = 0; i < actions.length; i++)
        {
            GenSecOacObjectAction action = actions[i];
            if ("on".equals(request.getParameter(getCheckBoxName(action.getName(), szRoleId))))
            {
                aAccess.add(action);        
            }
        }

        return((GenSecOacObjectAction[]) aAccess.toArray(new GenSecOacObjectAction[0]));
    }
    

      /**
       * Static flag tested before and again inside the lock on this instance, so concurrent first
       * requests do not both run _jspx_init.
       */
      private static boolean _jspx_inited = false;

      public final void _jspx_init() throws JspException
      {
      }

      public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException
      {

        JspFactory _jspxFactory = null;
        javax.servlet.jsp.PageContext pageContext = null;
        HttpSession session = null;
        JspWriter out = null;

        // Any tags left on this stack are released in the outermost finally block.
        Stack tagBuffers = new Stack();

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
        response.setContentType("text/html;charset=ISO-8859-1");
        // Page context with a session and an 8192-byte auto-flushing buffer; the buffer is what
        // lets out.clear() throw away written output before each forward below.
        pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
        pageContext.getServletContext();
        pageContext.getServletConfig();
        session = pageContext.getSession();
        out = pageContext.getOut();

out.write("<!--\n-- Example Vendor Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Example Vendor 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure\n-- restricted by GSA ADP Schedule Contract with Example Vendor.\n-->\n\n");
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
 //  Flush cache
                        response.setHeader("Pragma", "no-cache");
                        response.setHeader("Expires", "-1");
                        response.setHeader("Cache-Control", "no-cache");

out.write("\n\n");
out.write("\n\n");
 // Resets the content type to the configured charset, the same one written into the meta tag of
 // the head.
 response.setContentType("text/html; charset=" + common.util.Const.CHARSET_VALUE); 
out.write("\n");

            AustinContext ctx = null;
            // Locking the session keeps two concurrent requests of one session from each creating
            // and storing a context; whichever stores first is reused by every later request.
            synchronized (session) {
                ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
                if (ctx == null){
                    try {
                        ctx = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
                    }
                    catch (ClassNotFoundException exc) {
                        throw new InstantiationException(exc.getMessage());
                    }
                    catch (Exception exc) {
                        throw new ServletException(" Cannot create bean of class " + "common.context.AustinContext", exc);
                    }
                    pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
                }
            }
out.write("\n");

            FuzaoRequest request2 = new FuzaoRequest(request);
            // A trigo_login parameter carries an authentication token; when present the context is
            // reinitialized from this request before the validity check below.
            String szAuthenticationToken = StringUtils.checkString(request2.getParameter("trigo_login"), null);
            if (null != szAuthenticationToken)
            {
                ctx.initializeContextFromRequest(request2);
            }

            if (! ((ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid()) 
            {
                String returnURL = null;
                // The return URL is kept only for the secure invoker page or when a token was
                // supplied; otherwise it is null and the login page is given no way back here.
                if (ResourceList.PAGE_OBJ_SECURE_INVOKER == edit_access_control_group.subMenu || null != szAuthenticationToken)
                {
                    returnURL = ((HttpServletRequest) request2).getRequestURI() + "?" + ((HttpServletRequest) request2).getQueryString();
                }

                ctx.getGUIContext().setJSPForwardURL(returnURL);

out.write("\n");
// Clearing the buffer discards the header text written so far, so the forward to the login page
// starts from an empty response.
out.clear(); 
pageContext.forward("" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "" ); 
return;

        } else
        {
            try {
                // Registers the page on the thread and starts the whole-page timer; the matching
                // end and unregister happen in the finally block near the end.
                FuzaoThread.registerJSP(ctx.getPageURL(edit_access_control_group.subMenu));
                ctx.getPerfLog().reset();
                ctx.getPerfLog().begin("Page::" + ctx.getPageURL(edit_access_control_group.subMenu));
                // Access is granted for the listed page ids or when the user holds the "<page
                // id>__view" object action; denied is the negation of that whole test.
                boolean bPageAccessDenied = !( edit_access_control_group.subMenu == ResourceList.PAGE_OBJ_NO_PRIVILEGE    ||
                                               edit_access_control_group.subMenu == ResourceList.PAGE_OBJ_SIGN_OUT         || 
                                               ((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(edit_access_control_group.subMenu) + "__view")) ||
                                               edit_access_control_group.subMenu == ResourceList.PAGE_OBJ_ADM_EFF_COMPANY   || 
                                               edit_access_control_group.subMenu == ResourceList.PAGE_OBJ_RENDERER          ||
                                               edit_access_control_group.subMenu == ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP ||
                                               edit_access_control_group.subMenu == ResourceList.PAGE_OBJ_SIGN_OUT                 );

                // A page flagged as Austin-only is also denied when the context is not Austin.
                bPageAccessDenied = (bPageAccessDenied || (ctx.getPageAustinOnlyFlag(edit_access_control_group.subMenu) && !ctx.isAustin()));

                // Denial only marks the context invalid; the body then prints a warning instead of
                // the editor. Pages whose id starts with HELP_ are never marked invalid.
                if (bPageAccessDenied && ctx.getPageId(edit_access_control_group.subMenu).indexOf("HELP_") != 0)
                {
                    ctx.setValid(false);
                }
                ctx.getGUIContext().setCurrentSubMenu(edit_access_control_group.subMenu);
                // Company whose groups, roles and mappings are read and written throughout the
                // page.
                int iCompanyId = ctx.getCompanyId();


out.write("\n\n");
out.write("\n");
out.write("\n");
out.write("<!-- \n-- Example Vendor Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Example Vendor 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Example Vendor.\n--> \n");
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
out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\t\n<!-- i18n_end by jdoe, 2004-07-19 -->\n\n");
out.write("\n");
out.write("\n");
String style = "";
                        // When the GB18030_enabled setting is "on", the option popup below gets a
                        // fixed font-family style; any other value, or no setting, leaves the
                        // style empty.
                        if(common.util.Configuration.getValue("GB18030_enabled", "off").equals("on"))
                        {
                                style = "style=\"font-family:宋体-18030\"";
                        }
                        
out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n    // i18n_begin by rroe, 2004-07-12\n    var oPopup = window.createPopup();\nfunction show(obj)\n{   \n    \n    var display='<table><tr><td nowrap ");
out.print( style );
out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n//i18n_end\n</script>\n\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");
 // Measures server time for this request; stopped just before the footer, and its difference is
 // printed and stored.
 AustinTimer timer = new AustinTimer();
// Splits the locale parameter on underscores into language, country and variant: "pt_BR" gives
// Locale("pt", "BR", ""), "de" gives Locale("de", "", ""), and parts after a third are ignored.
if (null != request2.getParameter("locale"))
{
    String sLocale = request2.getParameter("locale");
    String sCountry = "", sVariant = "", sLanguage = "";
    StringTokenizer st = new StringTokenizer(sLocale, "_");
    if (st.hasMoreTokens())
    {
        sLanguage = st.nextToken();
        if (st.hasMoreTokens())
        {
            sCountry = st.nextToken();
            if (st.hasMoreTokens())
            {
                sVariant = st.nextToken();
            }
        }
    }
    ctx.getLocaleContext().setLocale(new Locale(sLanguage, sCountry, sVariant));
}

// Activity is logged only when the lowest bit of the user's log flag is set, e.g. flag 3 logs and
// flag 2 does not.
if ((1 & ((IUserData) ctx.getSecurityContext()).getLogFlag()) == 1)
{
    int iUserId = ((IUserData) ctx.getSecurityContext()).getUserId(); 
    // For an Austin context the page's company is logged; otherwise the user's own company.
    int iCompanyId2 = (ctx.isAustin() ? iCompanyId : ((IUserData) ctx.getSecurityContext()).getCompanyId()); 
    GenSecLogUseractivityTable.insert(ctx, new GenSecLogUseractivity(iUserId, iCompanyId2, edit_access_control_group.subMenu, new Date()));
}

ctx.getLocalContext().setPage(edit_access_control_group.subMenu);

// Header timing; ended after the hidden page fields are written, and the body timing starts right
// after.
ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(edit_access_control_group.subMenu));
// A display_look parameter rebuilds the look before its stylesheet and fonts are written into the
// head.
if (null != request2.getParameter("display_look"))
{
    ctx.getGUIContext().buildLook(request2.getParameter("display_look"));
}

out.write("\n\n<html ");
 if (LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale())) { 
out.write(" dir=\"RTL\" ");
 } 
out.write(">\n<head>\n<title>");
out.print(  Tools.displayTitle(ctx, edit_access_control_group.subMenu));
out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
out.print(  Const.CHARSET_VALUE);
out.write("\">\n\n");
out.print(  UtilBean.getHeadFont());
out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
out.write("\n\n");
out.print(  ctx.getGUIContext().getLook().getStyleSheet());
out.write("\n\n");
out.print(  UtilBean.getAppFont(ctx));
out.write("\n\n");
 // Session length in seconds, defaulting to 1800. The warning lead is a sixth of it, so with 1800
 // the script fires after (1800 - 300) * 1000 = 1500000 ms and the message quotes 300 / 60 = 5
 // minutes.
 int iTimeout =  StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);
   int iTimeoutWarning = iTimeout/6;
out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
out.print( (iTimeout-iTimeoutWarning)*1000);
out.write(")\n        {\n            if (window.confirm(\"");
 out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] { iTimeoutWarning/60+""} ));
out.write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print( (iTimeout-iTimeoutWarning)*1000);
out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print( (iTimeout-iTimeoutWarning)*1000);
out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
out.print( (iTimeout-iTimeoutWarning)*1000);
out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");
out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] { iTimeoutWarning/60+""} ));
out.write("\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print( (iTimeout-iTimeoutWarning)*1000);
out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print( (iTimeout-iTimeoutWarning)*1000);
out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print( (iTimeout-iTimeoutWarning)*1000);
out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print( (iTimeout-iTimeoutWarning)*1000);
out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
out.print(  UtilBean.getToolbarPos(ctx));
out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");


// Builds the breadcrumb for the current page as one HTML table row: the current page's name in
// bold, preceded by a link for each ancestor menu.
StringBuffer sbPathJS = new StringBuffer();
StringBuffer sbPathJSCurrentItem = new StringBuffer();
TopMenu2 menu = ctx.getMenu(edit_access_control_group.subMenu);

IColorScheme colorScheme = ctx.getGUIContext().getColorScheme( menu.getColorSchemeName());

// Build the 'path of the current active page' JS string to send the user
sbPathJS.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");


sbPathJSCurrentItem.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
sbPathJSCurrentItem.append("<b><font color='#111111'>");
sbPathJSCurrentItem.append(menu.getMainPageName(ctx));
sbPathJSCurrentItem.append("</font></b></td>");

// Each pass wraps the cells collected so far: the parent's link cell and a separator image cell
// are placed in front of them, so the root ends up leftmost and the current page rightmost.
while (menu.getParentMenu() != null) 
{
    menu = menu.getParentMenu();
    // The root menu shows its own name; other ancestors show their main page's name.
    String sParentName = (null == menu.getParentMenu() ? menu.getName() : menu.getMainPageName(ctx));
    StringBuffer sbTemp = sbPathJSCurrentItem;
    sbPathJSCurrentItem = new StringBuffer();
    
    sbPathJSCurrentItem.append("<td valign='middle' nowrap style='font-size:7pt'>");
    sbPathJSCurrentItem.append("<a target=rightframe href='");
    sbPathJSCurrentItem.append(ctx.getPageURL(menu.getMainPageId()));
    sbPathJSCurrentItem.append("'>");
    sbPathJSCurrentItem.append("<b><font color='#111111'>");
    sbPathJSCurrentItem.append(sParentName);
    sbPathJSCurrentItem.append("</font></b></a></td>");
    //Add separator images
    sbPathJSCurrentItem.append("<td valign='middle'>");
    sbPathJSCurrentItem.append(colorScheme.getSeparatorImgTag(ctx));
    sbPathJSCurrentItem.append("</td>");
    sbPathJSCurrentItem.append(sbTemp);

}

sbPathJS.append(sbPathJSCurrentItem);
sbPathJS.append("</tr></table>");
out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");
 // When the page's add flag is set, a link to this page is handed to the left frame's last-visited
 // module, found through the frame chain, if every frame on the way exists.
 if (ctx.getPageAddFlag(edit_access_control_group.subMenu)) 
{
    StringBuffer bpAddLink = new StringBuffer();
    bpAddLink.append("<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(edit_access_control_group.subMenu) + "\">");
    bpAddLink.append("<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">");
    bpAddLink.append(ctx.getPageTitle(edit_access_control_group.subMenu));
    bpAddLink.append("</td></a>");

out.write("\n   page_bookmark_mylinks_submenu_id = '");
out.print(  ctx.getPageId(edit_access_control_group.subMenu));
out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
out.print(  edit_access_control_group.subMenu);
out.write("', '");
out.print(  common.util.StringUtils.escapeForJS(bpAddLink.toString()));
out.write("');\n           }\n        }\n    }\n");
 }
// Writes the breadcrumb into the parent window's path_of_active_page element, if that element
// exists.
out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
out.print(  sbPathJS.toString());
out.write("\";\n    }\n}\n\n</script>\n\n");
out.println(  "<input type=hidden name=pageId value='" + edit_access_control_group.subMenu + "'>" );
 out.println("<input type=hidden name=pageStr value='" + ctx.getPageId(edit_access_control_group.subMenu) + "'>"); 
 ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(edit_access_control_group.subMenu));

ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(edit_access_control_group.subMenu));

// The context is valid unless the access check above marked it invalid; only then is the editor
// shown.
if (ctx.isValid())
{

out.write("\n\n<script>\nfunction smartrenderer()\n{\n  this.SYNC_FAIL_JS = \"");
out.print(  common.util.StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()));
out.write("\";\n  this.ITEM_MODIFIED_JS = \"");
out.print(  common.util.StringUtils.escapeForJS(ctx.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()));
out.write("\";\n  return this;\n}\n\nvar  SMARTRENDERER = smartrenderer();\n</script>\n");
out.write("\n");
out.write("\n");
// Client check before posting: name and description are validated, a new group needs at least one
// role other than value -1 chosen when the role list has entries, and a new group cannot be named
// "Default".
out.write("\n\n<script language=\"JavaScript\">\nfunction submitOBGForm(doit, doit2)\n{\n    var f = document.obg_form;\n    var s = \"\";\n    s += checkInvalidString(f.obg_name, \"");
out.print(  ctx.getMessage(ResourceList.ACG_INFO_NAME).toString());
out.write("\");\n    s += checkText(f.obg_desc, \"");
out.print(  ctx.getMessage(ResourceList.ACG_INFO_DESCRIPTION).toString());
out.write("\");\n    if (doit == \"new_obg\" || doit2 == \"new_obg\")\n    {\n        var List = f.new_role;\n        var role_options = new Array(0);\n        if (null != List)\n        {\n            role_options = List.options;\n        }\n        var bRoleSelected = false;\n        for (var i = 0; i < role_options.length; i++)\n        {\n            if (role_options[i].selected && role_options[i].value != \"-1\")\n            {\n                bRoleSelected = true;\n            }\n        }\n        if (!bRoleSelected && role_options.length > 0)\n        {\n            s += \"");
out.print(  ctx.getMessage(ResourceList.ACG_INFO_ATLEAST_ONE_ROLE_SELECTED).toString());
out.write("\"+\"\\n\";\n        }\n    }\n\n    if ((doit == \"new\" || doit == \"new_obg\") && f.obg_name.value == \"Default\")\n    {\n        //s = \"You cannot create an ObjectGroup with a name 'Default'. Please choose a different name for the ObjectGroup\";\n\t\ts = \"");
out.print(  ctx.getMessage(ResourceList.ACG_INFO_NAME_FOR_OBJECTGROUP).toString());
// Fills the hidden fields of edit_screens_form from its arguments and posts it.
out.write("\";\n    }\n    if (s != \"\")\n    {\n        showFormError(s);\n        return false;\n    }\n    f.submit();\n    return true;\n}\n\nvar window_edit_screens_popup = null;\nfunction edit_screens(doit, role_id, role_name, role_desc, view_all_screens)\n{\n    var f = document.edit_screens_form;\n    var s = \"\";\n    if (s != \"\")\n    {\n      showFormError(s);\n      return false;\n    }\n   f.doit.value = \"edit_role\";\n   f.role_id.value = role_id;\n   f.role_name.value = role_name;\n   f.role_desc.value = role_desc;\n   f.view_all_screens.value = view_all_screens;\n   f.submit();\n}\n</script>\n\n");
 // Back link built from this request; bl2 adds a link back to this page that carries the current
 // group id as a hidden field.
 BackLink bl = new BackLink(request2);
ButtonList sb = new ButtonList();
sb.addButton(ctx, bl);

// Both actions default to "-1"; an absent doit2 takes doit's value, so a plain save of a new group
// still carries doit2 = "new_obg".
String doit = StringUtils.checkString(request2.getParameter("doit"), "-1");
String doit2 = StringUtils.checkString(request2.getParameter("doit2"), "-1");
if (doit2.equals("-1"))
    doit2 = doit;

// Group id from the request; Checks decides below whether it names a stored group.
int obg_id = Checks.checkObjectGroupId(request2.getParameter("obg_id"));
BackLink bl2 = bl.addNewLink(Tools.getURL(ctx,edit_access_control_group.subMenu), ctx.getMessage(ResourceList.ACG_INFO_EDIT_ACG).toString(),  "<input type=hidden name=obg_id value="+obg_id+">");
GenSecObgObjectGroup obg = new GenSecObgObjectGroup();
// Becomes true only when no stored group id was given and doit2 is "new_obg", i.e. a new group is
// being created.
boolean isGroupValid = false;

// Whether the user may change role mappings; without it no save runs, checkboxes are disabled and
// no commit button is added.
boolean canModifyRoles = ((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.Security__modify_roles_access);
boolean isAdmin = ((ISecurityAccessHandler) ctx.getSecurityContext()).isAdmin();

if (!Checks.isObjectGroupIdValid(obg_id))
{
	if (doit2.equals("new_obg"))
        isGroupValid = true;
}
else
{
		// A valid id with no stored group falls back to an empty group object.
		obg = GenSecObgObjectGroupTable.getById(ctx, obg_id);
		if (obg == null)
            obg = new GenSecObgObjectGroup();
}


// Every known object action; buildAccess tests each one's checkbox for a role.
GenSecOacObjectAction[] aActions = ObjectActionInfo.getObjectActions();

// Saves only when the form posted obg_save and the user may modify roles.
if ("obg_save".equals(doit) && canModifyRoles)
{
    boolean bCommitSuccessful = true;
    boolean bDuplicateNameExists = false;
    // Wording for the result message: updating and updated for a stored group, saving and saved
    // for a new one.
    String sCommit = Checks.isObjectGroupIdValid(obg_id) ? ctx.getMessage(ResourceList.ACG_INFO_UPDATING).toString() : ctx.getMessage(ResourceList.ACG_INFO_SAVING).toString();
    String sCommitPastTense = Checks.isObjectGroupIdValid(obg_id) ? ctx.getMessage(ResourceList.ACG_INFO_UPDATED).toString() : ctx.getMessage(ResourceList.ACG_INFO_SAVED).toString();
    // Name and description come from the post; when absent, a stored group keeps its own values
    // and a new group gets the "none available" text.
    String szObgName = StringUtils.checkString(request2.getParameter("obg_name"), (Checks.isObjectGroupIdValid(obg_id) ? obg.getName() : ctx.getMessage(ResourceList.ACG_INFO_NONE_AVAILABLE).toString()));
    String szObgDesc = StringUtils.checkString(request2.getParameter("obg_desc"), (Checks.isObjectGroupIdValid(obg_id) ? obg.getDescription() : ctx.getMessage(ResourceList.ACG_INFO_NONE_AVAILABLE).toString()));
    // For a new group, the name is looked up in this company first: no match starts a fresh group
    // and clears doit2, while a match is reported as a duplicate and nothing is saved.
    if (isGroupValid)
    {
        obg = GenSecObgObjectGroupTable.getByName(ctx, szObgName, iCompanyId);
        if (null == obg)
        {
            obg = new GenSecObgObjectGroup();
            isGroupValid = true;
            if (doit2.equals("new_obg"))
                doit2 = "";
        }
        else if (doit2.equals("new_obg"))
        {
            bDuplicateNameExists = true;
        }
    }
    if (!bDuplicateNameExists)
    {
        String sRoleErrorMessage = "";
        try
        {
            // The group object is filled from the posted values before the transaction starts.
            obg.setCompanyId(iCompanyId);
            obg.setName(szObgName);
            obg.setDescription(szObgDesc);
            // Everything from here to the commit is one transaction; any exception rolls all of it
            // back, including the group update and every role mapping.
            ctx.getDBContext().useTransaction(true);
            // Existing mappings are rewritten only when the group object carries a stored id.
            if (Checks.isObjectGroupIdValid(obg.getId()))
            {
                /* Update only roles without admin access */
                String obgAccess[][] = QueryExec.getOrmByObgId(ctx, obg_id, iCompanyId);
                // Each row describes one role mapped to the group: column 0 is the role id and
                // column 2 the role name.
                int aArrayRoleIds[] = new int[obgAccess.length];
                for (int i = 0;i < obgAccess.length; i++)
                {
                    String roleID = obgAccess[i][0];
                    int iRoleId = Checks.checkRoleId(roleID);
                    // Roles holding admin access are left untouched by the save.
                    if (!((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccessToObjectActionForRole(iRoleId, ObjectActionInfo.Admin__access))
                    {
                        String szCurrentRoleId = "-1";
                        String szCurrentRoleName = obgAccess[i][2];
                        /* last entry for this role */
                        if (i >= obgAccess.length - 1 || !roleID.equals(obgAccess[i + 1][0]))
                        {
                            // Rows of one role are treated as adjacent, so work is done only on
                            // the last row of each run: its id differs from the next row's, or it
                            // is the last row.
                            GenSecOacObjectAction[] bothAceess =  ((ISecurityAccessHandler) ctx.getSecurityContext()).getSystemWideObjectTypeActionsForRole(Checks.checkRoleId(roleID));
                            
                            ArrayList aTempAccessList = new ArrayList(bothAceess.length);
                            
                            // The posted checkboxes for this role, read under the same role id
                            // text the table used for its checkbox names.
                            GenSecOacObjectAction[] access = buildAccess(aActions, roleID, request2);
                            for(int j=0; j< access.length; j++)
                            {
                                aTempAccessList.add(access[j]);
                            }

                             /* Mechanism to check whether the role has needed priviledges */
                            String szPrivExcep = ((ISecurityAccessHandler) ctx.getSecurityContext()).generatePrivilegeMessages(Checks.checkRoleId(roleID), obg_id, aTempAccessList);
                            // Non-empty privilege messages for the role are collected and joined
                            // with <br>, then shown after the save result.
                            if (!szPrivExcep.equals(""))
                            {
                                if (!sRoleErrorMessage.equals(""))
                                    sRoleErrorMessage += "<br>";
                                sRoleErrorMessage = sRoleErrorMessage + szPrivExcep;
                                
                            }
                            
                            // The role's system-wide actions are appended after the checked ones,
                            // and the combined list replaces the role's actions for this group and
                            // sets the group's object types.
                            aTempAccessList.addAll(Arrays.asList(bothAceess));

                            try
                            {
                                bothAceess = (GenSecOacObjectAction[]) aTempAccessList.toArray(new GenSecOacObjectAction[0]);
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }

                            ((ISecurityAccessHandler) ctx.getSecurityContext()).replaceObjectActionsForRole(iCompanyId, Checks.checkRoleId(roleID), bothAceess, obg_id);
                            ((ISecurityAccessHandler) ctx.getSecurityContext()).updateObjectTypesForObjectGroup(iCompanyId, bothAceess, obg_id);
                            
                        }
                        else
                        {
                            szCurrentRoleName = new StringBuffer().append(obgAccess[i][2]).append(szCurrentRoleName).toString();
                        }
                    }
                }

                ((ISecurityAccessHandler) ctx.getSecurityContext()).updateObjectGroup(obg);
            }

            // The new_role drop-down picks one more role to map; it also maps the "new" column
            // when a new group is being created.
            String old_szObgId = request2.getParameter("new_role");
            int role_id = Checks.checkRoleId(old_szObgId);
            if (Checks.isRoleIdValid(role_id) || isGroupValid)
            {
                // insertObjectGroup's return value becomes obg_id, so the mapping calls that
                // follow and the table rebuilt below use it.
                obg_id = ((ISecurityAccessHandler) ctx.getSecurityContext()).insertObjectGroup(obg);
                // The new-role column's checkboxes become that role's actions for the group and
                // also set the group's object types.
                GenSecOacObjectAction[] access = buildAccess(aActions, "new", request2);
                ((ISecurityAccessHandler) ctx.getSecurityContext()).updateObjectActionsForRole(iCompanyId, role_id, buildAccess(aActions, "new", request2), obg_id);
                ((ISecurityAccessHandler) ctx.getSecurityContext()).updateObjectTypesForObjectGroup(iCompanyId, access, obg_id);
            }
            ctx.getDBContext().commit();
            
            
            // Runs only after a successful commit, so stale ACG selections are dropped once the
            // change is stored.
            CtgView.clearSelectionACGCache();
        }
        catch (Exception e)
        {
            // Any failure inside the transaction sets the failure flag and rolls back; the
            // exception itself is not shown.
            bCommitSuccessful = false;
            ctx.getDBContext().rollback();
        }

        if (!bCommitSuccessful)
        {
            out.println(UtilBean.showError(ctx, ctx.getMessage(ResourceList.ACG_INFO_PROBLEM_SAVING_ACG, new Object[] { sCommit }).toString()));
        }
        else
        {
            out.println(UtilBean.showResult(ctx, ctx.getMessage(ResourceList.ACG_INFO_ACG_SUCCESSFULLY_SAVED, new Object[]{ sCommitPastTense }).toString()));
            
        }
        // Privilege messages are shown whether or not the commit succeeded.
        if(null != sRoleErrorMessage && !sRoleErrorMessage.equals(""))
            out.println(UtilBean.showResult(ctx, sRoleErrorMessage));
    }
    else
    {
        // Reached only when a new group's name already exists in this company.
        out.println(UtilBean.showError(ctx, ctx.getMessage(ResourceList.ACG_INFO_CHOOSE_DIFFERENT_ROLE_NAME, new Object[]{ szObgName}).toString()));
    }
}

// The form posts back to this page with doit = obg_save, the current doit2 and the group id, which
// may be the id just assigned by a save.
out.write("\n<form method=post name=obg_form action=\"");
out.print(  Tools.getURL(ctx,edit_access_control_group.subMenu));
out.write("\" onsubmit='return true'>\n<input type=hidden name=doit value=obg_save>\n<input type=hidden name=doit2 value=\"");
out.print( common.util.StringUtils.escapeForHTML(doit2) );
out.write("\">\n<input type=hidden name=obg_id value=");
out.print( obg_id + "" );
out.write(">\n");
out.print( bl.getIntoForm());
out.write("\n");

// Mappings are read again after any save, so the table shows the stored state.
String obgAccess[][] = QueryExec.getOrmByObgId(ctx, obg_id, iCompanyId);

// Keeps a row when its role lacks admin access or the viewing user is an admin; only the count of
// kept rows is used from this pass.
ArrayList altempAccess = new ArrayList(obgAccess.length);
for (int i = 0; i < obgAccess.length; i++) 
{
    int iRole = Checks.checkRoleId(obgAccess[i][0]);
    if (!((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccessToObjectActionForRole(iRole, ObjectActionInfo.Admin__access) 
            || isAdmin) 
    {
        altempAccess.add(iRole+"");
    }
}

// Second pass with the same test copies the kept rows' first four columns and role ids, so row j
// of obgAccessfinal and indivRoles[j] describe table column j + 1.
int totRoles = altempAccess.size();
int indivRoles [] = new int[totRoles];
String obgAccessfinal[][] = new String[totRoles][5];
int j= 0;
for (int i = 0; i < obgAccess.length; i++) 
{
    int iRole = Checks.checkRoleId(obgAccess[i][0]);
    if (!((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccessToObjectActionForRole(iRole, ObjectActionInfo.Admin__access) 
    || isAdmin) 
    {
        obgAccessfinal[j] = new String[5] ;
        indivRoles[j] = iRole; 
        int p = 0;
        while (p < 4)
        {
            obgAccessfinal[j][p] = obgAccess[i][p];
            p++;
        }
        j++;
    }
}

GenSecRolRole[] roles = null;
ArrayList alroles = null;
roles = GenSecRolRoleTable.getByCompany(ctx, iCompanyId);
// Collects the company's roles that the drop-down may offer.
alroles = new ArrayList(roles.length);

for (int t = 0; t < roles.length; t++) 
{
    GenSecRolRole roleDescrip = roles[t];
    int roleID = roleDescrip.getRoleId();
    boolean isRoleNew = false;
    // Admin roles are never offered; the flag is set when a role already has a column, and such
    // roles are left out too.
    if (!((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccessToObjectActionForRole(roleID,ObjectActionInfo.Admin__access)) 
    {
        for (int k = 0; k < totRoles; k++) 
        {
            if (indivRoles[k] == roleID)
            {
                isRoleNew = true;
            }
        }	
        
        if (!isRoleNew)
        {
            alroles.add(roleDescrip);
        }
    }
}

int alRolesSize = alroles.size();

// The extra role column appears only when at least one role can still be added.
boolean newRole = (0 != alRolesSize);

int hardcoded_cols = 1;
// One label column, one per kept row, and one optional new-role column, e.g. two kept rows plus
// addable roles give 4. With no roles at all it becomes 2, so the name and description rows still
// get a colspan of at least 1.
int cols = hardcoded_cols + totRoles + (newRole ? 1 : 0);
if(cols == 1)
    cols = 2;

TableBean t = new TableBean(null, ctx, edit_access_control_group.subMenu,


                ctx.getMessage(ResourceList.ACG_INFO_ACG_DETAILS).toString(), 
                cols, 
                null, null, "");

t.startTable(false);
String isDisabled = ""; 
// The default group's name and description fields are disabled; browsers leave disabled fields out
// of a post.
if (obg.getId() == ((ISecurityAccessHandler) ctx.getSecurityContext()).getDefaultObjectGroupId())
{
    isDisabled = "disabled";
}

String[] rowValues = new String[2];
String[] colspec = {"", "colspan="+(cols-1)};
rowValues[0] = ctx.getMessage(ResourceList.ACG_INFO_NAME).toString();
// The stored name is HTML-escaped so quotes cannot break out of the value attribute.
rowValues[1] = "<input class=\"form\" type=text name=obg_name size=80 value=\"" + common.util.StringUtils.escapeForHTML(obg.getName()) + "\" " + isDisabled + ">";
t.addRow(rowValues, colspec);
rowValues[0] = ctx.getMessage(ResourceList.ACG_INFO_DESCRIPTION).toString();

rowValues[1] = "<textarea class=\"form\" cols=60 rows=5 name=obg_desc " + isDisabled + ">" + common.util.StringUtils.escapeForHTML(common.util.StringUtils.getRidOfLessThan(obg.getDescription())) + "</textarea>";

t.addRow(rowValues, colspec);


//////////////////////////////////////////////////////////////////////////////////
//Header Row for T

String []rHeaderValues = new String[cols];

// Role headers go in columns 1 to totRoles, each showing the role's column-1 text with a tooltip
// naming the role and the group.
for (int i = 0; i < totRoles; i++) 
{
    String hypertext = "";
    String roleDesc = obgAccessfinal[i][1];
    hypertext = (null == roleDesc ? "" : ctx.getMessage(ResourceList.ACG_INFO_PRIVILEGES_FOR_ROLE, new Object[]{ roleDesc }).toString() ) + ctx.getMessage(ResourceList.ACG_INFO_AND_ACG, new Object[]{ obg.getName() }).toString();
    rHeaderValues[i+1] = "<map title=\"" + common.util.StringUtils.escapeForHTML(hypertext) + "\">" + (null == roleDesc ? "" : common.util.StringUtils.escapeForHTML(roleDesc)) + "</map>";
}

if (newRole) 
{
    String[] aRoles = new String[alRolesSize+1];
    String[] aRoleIds = new String[alRolesSize+1];
    aRoles[0] = "";
    // The drop-down's first entry is blank and carries the default role id value, so leaving it
    // unchanged maps no new role.
    aRoleIds[0] = ""+GenSecRolRoleTable.ROLE_ID_DEFAULT_VALUE;

    for (int q = 0;q < alRolesSize; q++)
    {
        GenSecRolRole crole = (GenSecRolRole)alroles.get(q);
        String roleDescrip = null;
        roleDescrip = crole.getRoleName();
        int iRoleId = crole.getRoleId();
        aRoles[q+1] = roleDescrip;
        aRoleIds[q+1] = iRoleId+"";
                            
                        }
    String szRoleDDName = "new";
    // The last column's header holds the role label and the new_role drop-down.
    rHeaderValues[cols-1] = ctx.getMessage(ResourceList.ACG_INFO_ROLE).toString()+UtilBean.dropDown(ctx, "new_role", aRoleIds, aRoles,""+GenSecRolRoleTable.ROLE_ID_DEFAULT_VALUE ,"");
}

ArrayList alObjectTypeIds = ObjectTypeInfo.getObjectTypeIds();

for (int iObjectTypes = 0; iObjectTypes < alObjectTypeIds.size(); iObjectTypes++)
{
    int iObjectTypeId = ((Integer) alObjectTypeIds.get(iObjectTypes)).intValue();
    
    // The Admin and ObjectType object types never get a section in this table.
    if (iObjectTypeId == ObjectTypeInfo.Admin || iObjectTypeId == ObjectTypeInfo.ObjectType)
        continue;
    
    GenSecObtObjectType objecttype = ObjectTypeInfo.getObjectType(iObjectTypeId);
    if (null != objecttype)
    {
        String szObjectTypeDescrip = objecttype.getDesc();
        

        int i = 0;
        String hypertext = "";
                String objecttypename = objecttype.getName();
                try
                {
                    // Localizes the type name through a resource id built from it, e.g. type
                    // "catalog" looks up OBJECT_TYPES_INFO_CATALOG; if the lookup throws, the raw
                    // name stays.
                    objecttypename = ctx.getMessage(ResourceList.getId("OBJECT_TYPES_INFO_"+objecttypename.toUpperCase())).toString();
                }
                catch(Exception e)
                {
                }
                // The type label always lands in column 0 of the header row.
                rHeaderValues[i++] = "<map title=\"" + (null == szObjectTypeDescrip ? "" : szObjectTypeDescrip) + "\">" + objecttypename + "</map>";
                                                        
        // Types whose default obg flag is "Y" get no header and no action rows here.
        if (rHeaderValues[0].indexOf("PAGE_OBJ_") == 0 || objecttype.getDefaultObg().equals("Y"))
            continue;

        t.addHeader(rHeaderValues);
        if (iObjectTypes != 0 && newRole) { rHeaderValues[cols-1] = ""; }
        // After the first header actually added, the row array is replaced, so role names and the
        // drop-down appear only in that first header; later headers carry just the type label.
        rHeaderValues = new String[cols];


        // One row per action of this type, with the action's display name in column 0.
        ArrayList alObjectActionsForObjectType = ObjectTypeInfo.getObjectActionsForObjectType(iObjectTypeId);
        for (int iObjectActions = 0; iObjectActions < alObjectActionsForObjectType.size(); iObjectActions++)
        {
            int iObjectActionId = ((Integer) alObjectActionsForObjectType.get(iObjectActions)).intValue();
            GenSecOacObjectAction objectaction = ObjectActionInfo.getObjectAction(iObjectActionId);
            
            if (null != objectaction)
            {
                String szObjAction = objectaction.getName();
                rHeaderValues[0] = ObjectTypeActionsView.getDisplayNameForObjectAction(szObjAction, ctx);
                
                i = 0;
                for (int i1 = 0; i1 < totRoles; i1++) 
                {
                    
                    String roleID = obgAccessfinal[i1][0];
                    String szCurrentRoleId = "-1";
                    String szCurrentRoleName = obgAccessfinal[i1][2];
                    // Only the last kept row of a run with the same role id gets a checkbox;
                    // earlier cells of that run stay empty.
                    if (i1 < totRoles - 1 && roleID.equals(obgAccessfinal[i1 + 1][0])) 
                    {
                        szCurrentRoleName = new StringBuffer().append(obgAccessfinal[i1][2]).append(szCurrentRoleName).toString();
                    } 
                    else 
                    {
                        szCurrentRoleId = ""+roleID;
                        int iRoleId = Integer.parseInt(roleID);
                        boolean bRoleIsAdmin = ((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccessToObjectActionForRole(iRoleId, ObjectActionInfo.Admin__access);

                        // The box starts checked when the role, looked up by its name, already
                        // holds this action.
                        boolean bModifyRoleAccess = ((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccessToObjectAction(szCurrentRoleName, iObjectActionId);
                        String szCheckBoxName = getCheckBoxName(szObjAction, szCurrentRoleId);
                        // Editable only when the user may modify roles and the column's role is
                        // not an admin; otherwise the box is disabled, so the browser does not
                        // post it.
                        boolean bCanEditRole = (canModifyRoles && !bRoleIsAdmin);
                        if (bCanEditRole)
                        {
                            rHeaderValues[i1+1] = "<input type=checkbox name=" + szCheckBoxName + (bModifyRoleAccess ? " checked" : "") + ">";
                        }
                        else
                        {
                            rHeaderValues[i1+1] = "<input type=checkbox name=" + szCheckBoxName + (bModifyRoleAccess ? " checked" : "") + " disabled>";
                        }
                    }
                }

                // The new-role column gets an unchecked box named with "new", read back by
                // buildAccess(aActions, "new", ...) on save; without modify rights the cell is
                // blank.
                if (newRole) 
                {
                    if(canModifyRoles)
                    {
                        String szCheckBoxName = getCheckBoxName(szObjAction, "new");
                        rHeaderValues[cols-1] = "<input type=checkbox name=" + szCheckBoxName + ">";
                    }
                    else 
                        rHeaderValues[cols-1] = "";
                }
                
                // A fresh array per row keeps the previous row's cells from leaking into the next
                // one.
                t.addRow(rHeaderValues);
                rHeaderValues = new String[cols];

            }
        }
    }
}
out.println(t.displayTable());

// The commit button exists only with modify rights; doit and doit2 are JS- then HTML-escaped
// because they are request values placed inside an onclick attribute.
if (canModifyRoles)
    sb.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getImage(common.locale.ResourceList.COMMON_IMAGE_COMMIT_BUTTON), ctx.getMessage(ResourceList.ACG_INFO_COMMIT_ACG_TO_ROLE_MAPPING).toString(), "onclick='submitOBGForm(\"" + common.util.StringUtils.escapeForHTML(common.util.StringUtils.escapeForJS(doit)) + "\", \"" + common.util.StringUtils.escapeForHTML(common.util.StringUtils.escapeForJS(doit2)) + "\"); return false'", true, null));









// Separate form for the screen access popup; its hidden fields stay empty until edit_screens fills
// them.
out.write("\n</form>\n\n<form method=\"post\" name=edit_screens_form action=\"");
out.print(  Tools.getURL(ctx,common.locale.ResourceList.PAGE_OBJ_EDIT_SCREEN_ACCESS_POPUP));
out.write("\" onsubmit='return true'>\n<input type=hidden name=doit value=''>\n<input type=hidden name=view_all_screens value=''>\n");
out.print( bl2.getIntoForm());
out.write("\n<input type=hidden name=role_id value=''>\n<input type=hidden name=role_name value=''>\n<input type=hidden name=role_desc value=''>\n</form>\n");
// The look's scroller wraps the button list built above, and the buttons are printed after it.
out.println(  ctx.getGUIContext().getLook().getScroller(edit_access_control_group.subMenu, sb)  ) ;
out.write("\n");
out.print( sb);


out.write("\n\n");


out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n\n\n<!-- start footer -->\n\n");
} else
{
// Shown when the access check marked the context invalid.
out.println(  ctx.getGUIContext().getLook().startParagraph(edit_access_control_group.subMenu, "Warning", -1));
out.println("You do not have privilege to access this page.<br>");
out.println(  ctx.getGUIContext().getLook().endParagraph());
// Clears the invalid mark so the next page request starts from a valid context.
ctx.setValid(true);
}

ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(edit_access_control_group.subMenu));

// Client time is measured in the browser from initialTime, set at the top of the page.
out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");
try
{
    // Server time is printed into the script and added to the page's performance statistics; a
    // failure here is only printed, so the footer is still written.
    timer.stop();
    out.println("sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";");
    AustinPerformance.update(edit_access_control_group.subMenu, timer.getDiff());
}
catch (Throwable e)
{
    e.printStackTrace();
}
out.write("\n// alert(sPerformance);\n</script>\n\n");
out.println(ctx.getGUIContext().getLook().displayBottomRow(edit_access_control_group.subMenu));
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
} catch (Throwable e)
{
        // The default response redirects the top window to the static error page.
        String sDefaultScript = "<script language=\"JavaScript\">\ntop.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" + "</script>\n";
        try
        {
                //--- try to log the error
                if (!(e instanceof AustinException))
                {
                        // Errors other than AustinException are logged under jsp.footer.
                        Logger logger = Logger.getLogger("jsp.footer");
                        logger.error("Not an AustinException", e);
                }

                //--- try to print the error to show to it the screen
                if ("true".equals(Configuration.getValue("exception_visible", "")))
                {
                        if (ctx.isAustin())
                        {
                                // With exception_visible exactly "true" and an Austin context, the
                                // stack trace is shown in place of the redirect.
                                CharArrayWriter cw = new CharArrayWriter(1000);
                                PrintWriter pw = new PrintWriter(cw);
                                e.printStackTrace(pw);

                                sDefaultScript = UtilBean.showError(ctx, cw.toString());
                                pw.close();
                        }
                }
        }
        catch (Throwable t)
        {
        }
        finally
        {
                // Printed from a finally block so the redirect or trace goes out even if logging
                // fails.
                out.println(sDefaultScript);
        }
}
finally
{
        try 
        {
            // Releases the page's database work, then stores the performance log in a transaction
            // of its own, rolling back and logging if that fails.
            ctx.getDBContext().cleanUp();
            ctx.getPerfLog().end("Page::" + ctx.getPageURL(edit_access_control_group.subMenu));

            ctx.getDBContext().useTransaction();

            ctx.getPerfLog().dump();

            ctx.getDBContext().commit();
            
        } 
        catch (Throwable t) 
        {
            ctx.getDBContext().rollback();
            t.printStackTrace();
            Logger logger = Logger.getLogger("jsp.footer");
            logger.error("Performance: rollback", t);
        }
        finally 
        {
            ctx.getDBContext().cleanUp();
        }
        // Unregisters the thread registered at the start of the page, after the database cleanup.
        FuzaoThread.unregisterThread();

    }
    //forward 
    if (null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet() ) 
    {
        // Builds a query string from the forward parameters: the first pair starts with "?", the
        // rest with "&", e.g. a=1 and b=2 give "?a=1&b=2", in the map's iteration order.
        StringBuffer sParams = new StringBuffer(""); 
        
        HashMap params = ctx.getGUIContext().getJSPForwardParams(); 
        
        if (null != params && params.size() > 0)
        {
            Iterator iter = params.entrySet().iterator(); 
            int i = 0; 
            while(iter.hasNext())    
            {
                Map.Entry termEntry = (Map.Entry)iter.next(); 
                String current_key = (String)termEntry.getKey(); 
                String current_value = (String)termEntry.getValue(); 
                if (i == 0)
                {
                    sParams.append("?" + current_key + "=" + current_value + ""); 
                } 
                else 
                { 
                    sParams.append("&" + current_key + "=" + current_value + ""); 
                } 
                
                i = i+1;
            }
        } 
        
        // The parameter text's UTF-8 bytes are read back as ISO8859-1 characters, one per byte, so
        // "é" becomes the two characters "Ã©" before forwarding.
        String szUrlStr= (ctx.getGUIContext().getJSPForwardURL() + new String(sParams.toString().getBytes("UTF-8"), "ISO8859-1"));
        // The forward URL is cleared so it is not followed again by a later request on the same
        // context.
        ctx.getGUIContext().setJSPForwardURL(null);
        
// Drops this page's buffered output so the forward target writes to a clean response.
out.clear(); 
pageContext.forward("" + szUrlStr + "" ); 
return;

    } 
}
out.write("\n");
out.write("\n");
out.write("\n");
        } catch (Throwable t) {
          // Errors that escape everything above discard buffered output and go to the container's
          // page exception handling.
          if (out != null && out.getBufferSize() != 0) {
            out.clearBuffer();
          }
          if (pageContext != null) pageContext.handlePageException(t);
        } finally {
          while (!tagBuffers.empty()) {
            ((Tag) tagBuffers.pop()).release();
          }
          // The page context is always handed back to the factory, even after an error.
          if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
        }
      }
    }
