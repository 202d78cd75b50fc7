/*
 * Renders an administration page for one document-store entry, chosen by the
 * docstore_selected_path request parameter. The page shows the entry's attributes and a content
 * link, lists the archive's entries when the type is ZIP, and shows the entry's audit history. A
 * session-scoped AustinContext, created on first use, carries security, locale, GUI look,
 * performance log and database transaction state through the whole request. Control runs from
 * authentication and page-privilege checks, through the shared header with breadcrumb and
 * session-timeout script, then to the body and footer. A finally block closes the performance
 * record and commits, and only after that is any forward requested through the GUI context taken.
 */
package evlabex;

import com.ibm.ccd.docstore.interfaces.IDoc;
import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.context.AustinContext;
import common.enum_.NonLocalizedEnum;
import common.enum_.gen.DocAttrsEnum;
import common.enum_.gen.DocAuditTypeEnum;
import common.error.AustinException;
import common.gendb.GenDocDadDocstoreAudit;
import common.gendb.GenDocDadDocstoreAuditTable;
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
import common.security.interfaces.ISecurityAuthenticationHandler;
import common.security.interfaces.IUserData;
import common.selectBeans.BackLink;
import common.util.ButtonList;
import common.util.Configuration;
import common.util.Const;
import common.util.FuzaoThread;
import common.util.LocaleUtils;
import common.util.StringUtils;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintWriter;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import org.apache.jasper.runtime.JspException;

/**
 * Page servlet with one request entry point, _jspService. The encodeHtml helper escapes the
 * document path, attribute values, file type and zip entry names before they are placed in the
 * markup.
 */
public class adm_view_document extends HttpJspBase {

    public adm_view_document( ) 
    {
    }
    /**
     * Guards the one-time call to _jspx_init. It is checked once outside the lock and again inside
     * it, so concurrent first requests run the init only once.
     */
    private static boolean _jspx_inited = false;

    public final void _jspx_init()
        throws JspException
    {
    }

    /**
     * Resource id of this page. Every per-page lookup below is keyed by it: URL, page id, menu,
     * title, access flags, activity log and timing keys.
     */
    static int subMenu = ResourceList.PAGE_OBJ_ADM_VIEW_DOCUMENT; 

    /**
     * Escapes the five HTML special characters for text and attribute values. For example, a<b &
     * "c" becomes a&lt;b &amp; &quot;c&quot;. Null gives null.
     */
    private static String encodeHtml(String s)
    {
        // A null input returns null rather than an empty string, so a missing attribute value
        // stays null in its table cell.
        if (s == null) return null;
        // The input length is only the starting capacity; each escaped character makes the result
        // longer than the input.
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException
    {
        JspFactory factory = null;
        PageContext pageContext = null;
        HttpSession session = null;
        JspWriter out = null;


        try {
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
            // Opens the session and a buffered writer of 8192 chars with autoflush. The
            // out.clear() calls made before forwarding can drop only output still held in this
            // buffer.
            pageContext = factory.getPageContext(this, request, response,
			"", true, 8192, true);
            pageContext.getServletContext();
            pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();

            out.write("<!-- \n-- Examplesoft Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Examplesoft 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Examplesoft.\n--> \n\n");
            out.write('\n');
            out.write('\n');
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
            out.write("\n\n");
            out.write('\n');
            out.write("\n\n");
            out.write('\n');
            out.write('\n');
            out.write('\n');
            out.write('\n');
            out.write('\n');
            out.write('\n');
            out.write('\n');
            out.write('\n');
            out.write('\n');

        // These three headers keep browsers and proxies from showing a cached copy, so each view
        // reflects the current document and privilege state.
        response.setHeader("Pragma", "no-cache");
        response.setHeader("Expires", "-1");
        response.setHeader("Cache-Control", "no-cache");

            out.write("\n\n");
            out.write("\n\n");


    // Resets the content type to the configured Const.CHARSET_VALUE. The head's meta tag declares
    // the same charset.
    response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);

            out.write('\n');


    AustinContext ctx = null;

    // Locking on the session stops two simultaneous requests of one session from each creating and
    // storing their own context.
    synchronized (session) {
        ctx = (common.context.AustinContext)pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
        if (ctx == null){    
            try {
                // On a session's first request the context is built with Beans.instantiate through
                // this class's loader. It is then stored in session scope, so later requests reuse
                // the same object.
                Object beanObj = Beans.instantiate(this.getClass().getClassLoader(),"common.context.AustinContext");
                ctx = (common.context.AustinContext)beanObj;
            } catch (ClassNotFoundException exc) {
                throw new InstantiationException(exc.getMessage());
            } catch (Exception exc) {
                throw new ServletException(" Cannot create bean of class " + "common.context.AustinContext", exc);
            }
            pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
        }
    }

            out.write('\n');

        FuzaoRequest fuzaorequest = new FuzaoRequest(request);
        // sTrigoLogin acts as a flag. When it is not null, the context is re-initialised from this
        // request's parameters before the validity check.
        String sTrigoLogin = common.util.StringUtils.checkString(fuzaorequest.getParameter("trigo_login"), null);
        if (null != sTrigoLogin) {
            ctx.initializeContextFromRequest(fuzaorequest);
        }
        if(!((ISecurityAuthenticationHandler)ctx.getSecurityContext()).isValid()){
            // The return URL is rebuilt from the request URI plus query string. It is kept only
            // when this page is the secure invoker or trigo_login was supplied; otherwise null is
            // stored as the forward URL.
            String reURL = (subMenu != ResourceList.PAGE_OBJ_SECURE_INVOKER) && (null == sTrigoLogin) ? null : 
                ((HttpServletRequest)fuzaorequest).getRequestURI()+"?"+((HttpServletRequest)fuzaorequest).getQueryString();
            ctx.getGUIContext().setJSPForwardURL(reURL);

            out.write('\n');

            // Drops the buffered header text so the login page replaces this response. The return
            // then skips the whole page body.
            out.clear();
            {pageContext.forward((String)Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN)+""); return;}
        }

    try {
        // Registers the page URL with the current thread. The outer finally unregisters it on
        // every path, including errors.
        FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
        // The performance log is reset for each request, and timed sections then nest: Page, then
        // Header and Body inside it. Each section ends with the same key string it began with.
        ctx.getPerfLog().reset();
        ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));
        // Viewing is allowed when the user holds the page's "<pageId>__view" object action, or
        // when this page is one of the listed exempt pages.
        boolean acc = (subMenu==ResourceList.PAGE_OBJ_NO_PRIVILEGE) || 
                      (subMenu==ResourceList.PAGE_OBJ_SIGN_OUT) || (((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu)+"__view")) ||
                        (subMenu==ResourceList.PAGE_OBJ_ADM_EFF_COMPANY) ||
                        (subMenu==ResourceList.PAGE_OBJ_RENDERER) ||
                        (subMenu==ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP) ||
                        (subMenu==ResourceList.PAGE_OBJ_SIGN_OUT));
        // A page flagged Austin-only is denied whenever isAustin() is false for this context.
        boolean austinOnly = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();
        // Denial does not stop rendering; it only marks the context invalid, and the body later
        // prints a warning instead of content. Page ids starting with HELP_ (indexOf returns 0)
        // are never marked invalid.
        if ((!acc || austinOnly)&&
            ctx.getPageId(subMenu).indexOf("HELP_") != 0)
        {
            ctx.setValid(false);
        }

        ctx.getGUIContext().setCurrentSubMenu(subMenu);

        // Company of the current context. The activity log uses it when isAustin() is true.
        int companyId = ctx.getCompanyId();

            out.write("\n\n");
            out.write('\n');
            out.write('\n');
            out.write("<!-- \n-- Examplesoft Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Examplesoft 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Examplesoft.\n--> \n");
            out.write('\n');
            out.write('\n');
            out.write('\n');
            out.write('\n');
            out.write('\n');
            out.write('\n');
            out.write('\n');
            out.write('\n');
            out.write('\n');
            out.write('\n');
            out.write('\n');
            out.write('\n');
            out.write('\n');
            out.write('\n');
            out.write('\n');
            out.write("\n\n<!-- i18n_begin by pnovak, 2004-07-19 -->\n");
            out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\t\n<!-- i18n_end by pnovak, 2004-07-19 -->\n\n");
            out.write('\n');
            out.write('\n');
 String gb18030kai = ""; 
// GB18030 font support stays off unless configuration sets GB18030_enabled to exactly "on". When
// it is on, the popup cell below gets an extra font-family style attribute.
boolean gb18030Enabled = Configuration.getValue("GB18030_enabled", "off").equals("on");
if(gb18030Enabled)
{
    gb18030kai = "style=\"font-family:宋体-18030\"";
}

            out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
            out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n    // i18n_begin by rdiaz, 2004-07-12\n    var oPopup = window.createPopup();\nfunction show(obj)\n{   \n    \n    var display='<table><tr><td nowrap ");
            out.print(gb18030kai);
            out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n//i18n_end\n</script>\n\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");
    // Server-side timer started here and stopped in the footer. Its difference goes both to the
    // client script and to AustinPerformance.
    AustinTimer timer = new AustinTimer();
    // An optional locale parameter is split on underscores into language, country and variant, and
    // missing parts stay empty. For example, en_US gives language en, country US and an empty
    // variant. A fourth token is never read.
    if (null !=fuzaorequest.getParameter("locale"))
    {
        String locale = fuzaorequest.getParameter("locale");
        String variant = "";
        String country = "";
        String language = "";
        StringTokenizer tokens = new StringTokenizer(locale, "_");
        if (tokens.hasMoreTokens())
        {
            language = tokens.nextToken();
            if (tokens.hasMoreTokens())
            {
                country = tokens.nextToken();
                if (tokens.hasMoreTokens())
                {
                    variant = tokens.nextToken();
                }
            }
        }
        // The locale is set on the context's locale context, which the bidi direction check below
        // reads.
        ctx.getLocaleContext().setLocale(new Locale(language, country, variant));
    }
    {
        // Bit 0 of the user's log flag enables activity logging: a flag of 3 logs, a flag of 2
        // does not. Each logged view inserts one row with user, company, page id and the current
        // time.
        if ((1 & ((IUserData)ctx.getSecurityContext()).getLogFlag()) == 1)
        {
            int user = ((IUserData)ctx.getSecurityContext()).getUserId();
            // When isAustin() is true the view is logged against the context's current company;
            // otherwise it is logged against the user's own company.
            int cid = (ctx.isAustin()) ? companyId : ((IUserData)ctx.getSecurityContext()).getCompanyId();                
            GenSecLogUseractivityTable.insert(ctx, new GenSecLogUseractivity(user, cid, subMenu, new Date()));
        }
    }

        ctx.getLocalContext().setPage(subMenu);

        ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));

        // display_look, when present, rebuilds the GUI look before it supplies the stylesheet,
        // paragraphs and bottom row below.
        if (null !=fuzaorequest.getParameter("display_look"))
        {
            ctx.getGUIContext().buildLook(fuzaorequest.getParameter("display_look"));
        }

    
            out.write("\n\n<html ");

// Right-to-left direction is set on the html element only for bidi locales.
if(LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale())){
out.write(" dir=\"RTL\" ");
}    

            out.write(">\n<head>\n<title>");
            out.print(Tools.displayTitle(ctx, subMenu));
            out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
            out.print(Const.CHARSET_VALUE);
            out.write("\">\n\n");
            out.print(UtilBean.getHeadFont());
            out.write('\n');
            out.write("<script src=\"/js/tools.js\"></script>\n\n");
            out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
            out.write("\n\n");
            out.print(ctx.getGUIContext().getLook().getStyleSheet());
            out.write("\n\n");
            out.print(UtilBean.getAppFont(ctx));
            out.write("\n\n");
 
    // Session length in seconds, with 1800 given as the fallback; the warning window is a sixth of
    // it. With 1800, wb is 300, so the script checks after (1800-300)*1000 = 1500000 ms and the
    // message offers 300/60 = 5 minutes.
    int msi = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800); 
    int wb = msi / 6;
            // The client check reschedules itself for the time left since the last post. Once that
            // reaches the warning point, it asks the user and, on confirm, submits
            // reset_session_form to /blank.jsp and schedules the next check.
            out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
            out.print((msi-wb)*1000);
            out.write(")\n        {\n            if (window.confirm(\"");
            out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, 
                          new Object[]{wb/60+""}));
            out.write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
            out.print((msi-wb)*1000);
            out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
            out.print((msi-wb)*1000);
            out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
            out.print((msi-wb)*1000);
            out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");
            out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, 
                          new Object[]{wb/60+""}));
            out.write("\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
            out.print((msi-wb)*1000);
            out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
            out.print((msi-wb)*1000);
            // IE4 browsers target a hidden iframe with the form. Other browsers open a small popup
            // window that writes its own form and confirm prompt.
            out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
            out.print((msi-wb)*1000);
            out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
            out.print((msi-wb)*1000);
            out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
            out.print(UtilBean.getToolbarPos(ctx));
            out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");
 
  	// tmpSB holds the finished breadcrumb table. tmpSB2 accumulates its cells, built from the
  	// current page outward.
  	StringBuffer tmpSB = new StringBuffer();
  	StringBuffer tmpSB2 = new StringBuffer();
    // Menu of this page. Its colour scheme supplies the separator image placed between breadcrumb
    // cells.
    TopMenu2 tmpMenu2 = ctx.getMenu(subMenu);
    IColorScheme tmpCS2 = ctx.getGUIContext().getColorScheme(tmpMenu2.getColorSchemeName());

  	tmpSB.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");

    // link to current page  
    tmpSB2.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
    tmpSB2.append("<b><font color='#111111'>");
 	tmpSB2.append(tmpMenu2.getMainPageName(ctx));
    tmpSB2.append("</font></b></td>");

    // links to previous pages      
    while (tmpMenu2.getParentMenu() != null) {
        // Each parent's linked cell and a separator are placed in front of the cells built so far,
        // so the crumb reads from root to current page. For menus A > B > C viewed on C, the
        // result is A, separator, B, separator, C, with only C unlinked.
        tmpMenu2 = tmpMenu2.getParentMenu();
        // The top menu, which has no parent, shows its own name; intermediate menus show their
        // main page name.
        String tmpName = null == tmpMenu2.getParentMenu() ? tmpMenu2.getName(): tmpMenu2.getMainPageName(ctx);
        StringBuffer tmpSB3 = tmpSB2;
        tmpSB2 = new StringBuffer();
        tmpSB2.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
        tmpSB2.append(ctx.getPageURL(tmpMenu2.getMainPageId()));
        tmpSB2.append("'><b><font color='#111111'>");
        tmpSB2.append(tmpName);
        tmpSB2.append("</font></b></a></td>");
        tmpSB2.append("<td valign='middle'>"+tmpCS2.getSeparatorImgTag(ctx)+"</td>");
        tmpSB2.append(tmpSB3);
    }
    tmpSB.append(tmpSB2);
    tmpSB.append("</tr></table>");

            out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");

  // For pages flagged as addable, the script offers this page as a link to the left frame's last
  // visited module. It checks that each frame level exists before making the call.
  if (ctx.getPageAddFlag(subMenu))
  {
      // The link HTML is escaped for JavaScript before it is embedded in the single-quoted addLink
      // call.
      String the_link = "<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(subMenu) + "\">";
      the_link += "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" + ctx.getPageTitle(subMenu) + "</td></a>";
      out.write("\n   page_bookmark_mylinks_submenu_id = '");
      out.print(ctx.getPageId(subMenu));
      out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
      out.print(subMenu);
      out.write("', '");
      out.print(StringUtils.escapeForJS(the_link));
      out.write("');\n           }\n        }\n    }\n");

  }

            // The breadcrumb is written into the parent frame's path_of_active_page element, but
            // only when that element exists.
            out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
            out.print(tmpSB.toString());
            out.write("\";\n    }\n}\n\n</script>\n\n");

out.println("<input type=hidden name=pageId value='"+ subMenu +"'>");
out.println("<input type=hidden name=pageStr value='"+ ctx.getPageId(subMenu) +"'>");

  
    ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
    ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));
    // An invalid context shows only a privilege warning. Resetting valid to true keeps the denial
    // from carrying over to the next page, since the context lives in the session.
    if(!ctx.isValid()) {
        out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
        out.println("You do not have privilege to access this page.<br>");
        out.println(ctx.getGUIContext().getLook().endParagraph());
        ctx.setValid(true);
    }
    else { 
   
            out.write("\n\n<script>\nfunction smartrenderer()\n{\n  this.SYNC_FAIL_JS = \"");
            out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()));
            out.write("\";\n  this.ITEM_MODIFIED_JS = \"");
            out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()));
            out.write("\";\n  return this;\n}\n\nvar  SMARTRENDERER = smartrenderer();\n</script>\n");
            out.write('\n');
            out.write('\n');
            out.write('\n');
 
  // The back link gets an entry for this page, with the current request's parameters as hidden
  // fields, so going back reopens the same document.
  ButtonList menuButtons = new ButtonList();
  BackLink back = new BackLink(fuzaorequest);
  menuButtons.addButton(ctx, back); 
  back.addNewLink(Tools.getURL(ctx, subMenu), " " + ctx.getMessage(ResourceList.DOCSTORE_INFO_VIEW_DOC).toString(), BackLink.makeHiddenOutOfRequestParameters2(fuzaorequest));
  back.getCurrent();

  // checkString supplies "/" as the fallback path, and entities are then unescaped.
  // select_path_html is the escaped form used wherever the path appears in markup.
  String select_path = fuzaorequest.getParameter("docstore_selected_path");
  select_path = common.util.StringUtils.checkString(select_path, "/");

  select_path = StringUtils.unescapeEntities(select_path);
  String select_path_html = encodeHtml(select_path);

  String[] props = new String[]{"30%", "70%"};
  // Two-column attribute table: 30% for the name, 70% for the value.
  TableBean TableBean = new TableBean(null, ctx, subMenu, "", 2, null, props, "width='100%'");
  TableBean.setType(1);
  IDoc doc = null;
  // The privilege check uses the user's default object group unless the document loads, in which
  // case the document's own group replaces it. If loading fails, an error line is printed, doc
  // stays null and the check still runs against the default group.
  int gid = ((ISecurityAccessHandler)ctx.getSecurityContext()).getDefaultObjectGroupId();
  try {
      doc = ctx.getDocStoreMgr().get(select_path);
      gid = doc.getObjectGroupId();
  } catch(AustinException e) {
      out.println(UtilBean.showResult(ctx,
                                      ctx.getMessage(ResourceList.DOCSTORE_INFO_NO_RETRIEVE, new Object[]{select_path_html}).toString()));
  }

  // Viewing requires DocStore__view_files on that group. Without it only a message is shown, and
  // the attribute, zip and audit sections are all skipped.
  if(!((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.DocStore__view_files, gid)) {
      out.println(UtilBean.showResult(ctx,
                                      ctx.getMessage(ResourceList.DOCSTORE_INFO_NOT_ENOUGH_PRIVILEGE, new Object[]{select_path_html}).toString()));
  } else {
 
            out.write(ctx.getGUIContext().getLook().startParagraph(subMenu, select_path_html, -1));
 
   String file_type = null;
   String[] row = new String[2];
   // Only a loaded document fills the table; with doc null the table is drawn without rows and
   // file_type stays null.
   if (doc != null) try {
       HashMap i_attr = doc.getAttributes();
       Object[] i_keys = i_attr.keySet().toArray();
       for (int i = 0; i < i_keys.length; i++) {
            String key = (String)i_keys[i];
            row[0] = key;
            // The last-modified attribute is shown in the user's date format when the document has
            // a timestamp. Every other attribute value is HTML-escaped text.
            if(key.equals(DocAttrsEnum.LAST_MODIFIED_TIMESTAMP_ENUM.db) &&
               doc.getLastModifiedTimeStamp() != null)
            {
            row[1] = ctx.getDateContext().formatDateAsUserSpecified(doc.getLastModifiedTimeStamp(), true);
            } else row[1] = encodeHtml((String)i_attr.get(key));
            TableBean.addRow(row);
       }
       // The type attribute decides below whether the zip listing is shown.
       file_type = doc.getAttribute(DocAttrsEnum.ATTR_TYPE_ENUM);
       String url = Tools.getDocURL(ctx, select_path); 
       row[0] = ctx.getMessage(ResourceList.DOCSTORE_INFO_CONTENT).toString();
       // When Tools.getDocURL returns null, a message replaces the link. Otherwise the link opens
       // the content in a new window, with the escaped file type appended to the URL.
       row[1] = (null==url) ? ctx.getMessage(ResourceList.DOCSTORE_INFO_CANNOT_VIEW_FILE_CONTENT).toString() : 
           "<a target=_blank  href=\""+url+"&file_type="+encodeHtml(file_type)+"\">" + ctx.getMessage(ResourceList.DOCSTORE_INFO_GET_CONTENT).toString() + " </a>"; 
       TableBean.addRow(row);
   } catch(AustinException e) {
       out.println(UtilBean.showResult(ctx,
                                       ctx.getMessage(ResourceList.DOCSTORE_INFO_NO_RETRIEVE, new Object[]{select_path_html}).toString()));
   }

            out.write(TableBean.displayTable());
            out.write(ctx.getGUIContext().getLook().endParagraph());
 // Upper-casing makes the type comparison case-insensitive, so "zip" and "Zip" both match.
 if(file_type!=null && file_type.toUpperCase().equals("ZIP")){  

            out.write("\n\n            ");
            out.write('\n');
            out.write('\n');
            out.write('\n');
            out.write('\n');
            out.write('\n');
            out.write("\n\n");
  // Wraps the request again. The audit table and the final form output receive this wrapper.
  fuzaorequest = new FuzaoRequest(fuzaorequest);
  // A transaction is opened around reading the content. The finally below releases it with
  // cleanUp, and a failure rolls it back first.
  ctx.getDBContext().useTransaction();
  PipedInputStream isp = null;
  try {
      // the document content is written into the pipe by a separate thread and read back as a zip
      PipedOutputStream out2 = new PipedOutputStream();
      // The closure is started with the document and the pipe's write end. The read end is then
      // connected to that output and wrapped as a ZipInputStream.
      new AdmViewDocumentClosure(this, doc, out2).start();
      isp = new PipedInputStream(out2);
      ZipInputStream zip = new ZipInputStream(isp);
      ZipEntry zipe;
      int rowIndex =0;
      String title = "Content of Zip Archive '" + select_path_html +"'";
      String[] props2 = new String[] {"90%", "10%"};
      String[] colHdrs = new String[] {"Entry", "Size (Bytes)"};
      TableBean tb = new TableBean(null, ctx, subMenu, "", colHdrs.length, colHdrs, props2);
      tb.setType(1);
      out.write(ctx.getGUIContext().getLook().startParagraph(subMenu, title, -1));
      // Entries are read in archive order and directories are skipped. getSize can be -1 when the
      // size is not known before the entry data is read.
      while ((zipe = zip.getNextEntry()) != null) {
          if (!zipe.isDirectory()) {
            String[] row1 = new String[2];
            row1[0] = encodeHtml(zipe.getName());
            row1[1] = "" + zipe.getSize();
            tb.addRow(row1);
          }
      }
      out.write(tb.displayTable());
      out.write(ctx.getGUIContext().getLook().endParagraph()); 
  } catch (Throwable e) {
      ctx.getDBContext().rollback();
      throw new AustinException(ctx.getMessage(ResourceList.ADMIN_ERROR_ZIP_FILE_FAILED, null), e);
  } finally {
      // Once the read end is closed, further writes to the pipe fail with IOException. A close
      // failure here is ignored.
      if (isp != null) {
          try { isp.close(); } catch (IOException ioe) { }
      }
      ctx.getDBContext().cleanUp();
  }
            out.write("\n");
            out.write("\n\n            ");

}
 
        GenDocDadDocstoreAudit[] audit = null;
        if (null != select_path)
        {
            // The audit log is fetched for the current company and the exact document path.
            audit = GenDocDadDocstoreAuditTable.getByDocPath(ctx, ctx.getCompanyId(), select_path);
        }
        String[] headers = new String[] {ctx.getMessage(ResourceList.GENERAL_INFO_TYPE).toString(), ctx.getMessage(ResourceList.GENERAL_INFO_DATE).toString(), ctx.getMessage(ResourceList.DOCSTORE_INFO_USER).toString()};
        // Only the first column, the event type, is sortable.
        boolean[] sort = new boolean[]{true, false, false};
        TableBean tb = new TableBean(fuzaorequest, ctx, subMenu, ctx.getMessage(ResourceList.DOCSTORE_INFO_AUDIT_LOG_DOC, 
                                               new Object[]{encodeHtml(common.util.StringUtils.getNameFromPath(select_path))}).toString(), headers.length, headers, null, "");
        tb.setSortColumns(sort);
        tb.setMsgIfEmpty(ctx.getMessage(ResourceList.DOCSTORE_INFO_NO_AUDIT_LOG).toString());
        if (null != audit)
        {
            // Read and delete events share the pull-from image, while create and write use the
            // put-in image. A type missing from this map gets no image.
            HashMap images = new HashMap(20);
            images.put(DocAuditTypeEnum.READ_ENUM.db, ctx.getImage(ResourceList.CATALOG_IMAGE_STAGING_AREA_PULL_FROM));
            images.put(DocAuditTypeEnum.CREATE_ENUM.db, ctx.getImage(ResourceList.CATALOG_IMAGE_STAGING_AREA_PUT_IN));
            images.put(DocAuditTypeEnum.WRITE_ENUM.db, ctx.getImage(ResourceList.CATALOG_IMAGE_STAGING_AREA_PUT_IN));
            images.put(DocAuditTypeEnum.DELETE_ENUM.db, ctx.getImage(ResourceList.CATALOG_IMAGE_STAGING_AREA_PULL_FROM));
            for (int i = 0; i < audit.length; i++)
            {
                GenDocDadDocstoreAudit ad = audit[i];
                // Each row's three cells are written into the headers array in column order,
                // resetting aidx for every entry.
                int aidx = 0;
                MessageBundle.Image img = (MessageBundle.Image) images.get(ad.getType());
                String imgs = (null == img) ? "" : img.toString(-1, -1, "absmiddle");
                // Type cell: the image, if any, then the non-localized type name in square
                // brackets.
                headers[aidx++] = imgs + " [" + ((common.enum_.NonLocalizedEnum)DocAuditTypeEnum.getEnumFromDbName(ad.getType())).getNonLocalizedString() + "]";
                headers[aidx++] = ctx.getDateContext().formatDateAsUserSpecified(ad.getDate(), true);
                headers[aidx++] = UtilBean.displayUser(ctx, ad.getUserId());
                tb.addRow(headers);
            }
        }
        out.println(tb.displayTable());
 
   }
 
 
            out.write("\n<p>\n\n");
            out.println(ctx.getGUIContext().getLook().getScroller(subMenu, menuButtons));
            out.write("\n\n");
            out.print(menuButtons);
            out.write('\n');
            out.print(TableBean.displayForm(ctx, fuzaorequest, subMenu));
            out.write("\n\n");
            out.write('\n');
            out.write('\n');
            out.write('\n');
            out.write('\n');
            out.write('\n');
            out.write("\n\n\n<!-- start footer -->\n\n");
} 
    ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));

            out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

    // Timing is best effort: a failure is printed and swallowed, so the footer still completes.
    try {
        timer.stop();
        // Server time is appended to the client-side sPerformance string started in the script
        // just above.
        out.println("sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";");
        AustinPerformance.update(subMenu, timer.getDiff());
    } catch(Throwable t) {
        t.printStackTrace();
    }

            out.write("\n// alert(sPerformance);\n</script>\n\n");
    out.println(ctx.getGUIContext().getLook().displayBottomRow(subMenu));
            out.write("       \n\n</body>\n</html>\n");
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
    } catch (Throwable tt) {
        // By default the error output is a script that sends the top window to the static error
        // page.
        String errScript = "<script language=\"JavaScript\">\ntop.document.location.href = \"" +
                Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
            "</script>\n";
        try {
            // Only throwables that are not AustinException are logged here.
            if (!(tt instanceof AustinException)) {
                Logger.getLogger("jsp.footer").error("Not an AustinException", tt);
            }
            // With exception_visible set to "true" and isAustin() true, the redirect is replaced
            // by a visible stack trace.
            if ("true".equals(Configuration.getValue("exception_visible", "")) && ctx.isAustin()) {
                CharArrayWriter ww = new CharArrayWriter(1000);
                PrintWriter pp = new PrintWriter(ww);
                tt.printStackTrace(pp);
                errScript = UtilBean.showError(ctx, ww.toString());
                pp.close();
            }
        } catch (Throwable t) {
        } finally {
            // Printed in finally, so some error output appears even if building the stack trace
            // fails.
            out.println(errScript);
        }
    } finally {
        try {
            // The request ends in this order: release resources, close the Page timing, open a
            // transaction to store the performance dump, then commit. Any failure rolls back
            // instead, and cleanUp runs either way.
            ctx.getDBContext().cleanUp();
        
    ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
    ctx.getDBContext().useTransaction();
    ctx.getPerfLog().dump();
    ctx.getDBContext().commit();
 
        } catch (Throwable tt) {
            ctx.getDBContext().rollback();
            tt.printStackTrace();
            Logger.getLogger("jsp.footer").error("Performance: rollback", tt);
        } finally {
            ctx.getDBContext().cleanUp();
        }
        // Unregistering runs after the page body whether it succeeded or threw.
        FuzaoThread.unregisterThread();
    }
    // A forward requested during the page is taken only after commit. Its parameters become a
    // query string, for example {a=1, b=2} gives ?a=1&b=2 in the map's iteration order, with keys
    // and values appended as they are.
    if (null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet())
    {      
        StringBuffer queryString = new StringBuffer("");
        HashMap hm = ctx.getGUIContext().getJSPForwardParams();
        if (null != hm && hm.size() > 0)
        {
            int counter=0;
            Set s = hm.entrySet();
            Iterator it = s.iterator();
            while (it.hasNext()) 
            {
                Map.Entry m = (Map.Entry)it.next();
                String key = (String) m.getKey();
                String value = (String) m.getValue();
                if(counter==0){
                   queryString.append("?"+key+"="+value+"");
                }
                else{
                   queryString.append("&"+key+"="+value+"");
                }
                counter++;
            }
        }
        // The query is encoded as UTF-8 and those bytes are reread as ISO8859-1, one char per
        // byte. A non-ASCII value such as é therefore becomes two characters in the URL.
        String jspURL = ctx.getGUIContext().getJSPForwardURL() + new String(queryString.toString().getBytes("UTF-8"), "ISO8859-1");
        // Clearing the stored URL stops a later request of this session from forwarding again.
        ctx.getGUIContext().setJSPForwardURL(null);
        out.clear();
        {pageContext.forward((String)jspURL+""); return;}
    }

            out.write('\n');
            out.write('\n');
            out.write('\n');
    } catch (Throwable t) {
            // Buffered output is discarded only when the writer has a buffer, and then the
            // container's page error handling runs.
            if (out != null && out.getBufferSize() != 0)
                out.clearBuffer();
            if (pageContext != null) pageContext.handlePageException(t);
    } finally {
        // The page context goes back to the factory on every exit, including forwards and errors.
        if (factory != null) factory.releasePageContext(pageContext);
    }
    }
}
