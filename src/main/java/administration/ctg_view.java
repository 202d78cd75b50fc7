package administration;

import com.ibm.ccd.content.common.CtgView;
import com.ibm.ccd.content.interfaces.ICatalog;
import com.ibm.ccd.content.interfaces.ICtgView;
import com.ibm.ccd.element.common.AttrGroup;
import com.ibm.ccd.element.interfaces.IContainer;
import com.ibm.ccd.element.interfaces.INamed;
import com.ibm.ccd.element.interfaces.IUnique;
import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.austinBeans.CatalogBean;
import common.austinBeans.CtgViewBean;
import common.austinBeans.StringBean;
import common.context.AustinContext;
import common.enum_.gen.AttributeGroupTypeEnum;
import common.enum_.gen.CatalogViewEnum;
import common.enum_.gen.ContainerTypeEnum;
import common.enum_.gen.SessionBeanEnum;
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
import common.security.interfaces.ISecurityAccessHandler;
import common.security.interfaces.ISecurityAuthenticationHandler;
import common.security.interfaces.IUserData;
import common.selectBeans.BackLink;
import common.selectBeans.ISelectBean;
import common.selectBeans.ISelectBeanAdapter;
import common.selectBeans.SelectBeanManager;
import common.selectBeans.SelectCtg;
import common.selectBeans.SelectCtgView;
import common.selectBeans.SelectStringBean;
import common.util.ButtonList;
import common.util.Checks;
import common.util.Configuration;
import common.util.Const;
import common.util.FuzaoThread;
import common.util.LocaleUtils;
import common.util.SessionBeanBasket;
import common.util.StringUtils;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import org.apache.jasper.runtime.JspException;

public class ctg_view extends HttpJspBase
  {

    /**
     * Page id that keys every page lookup here: URL, title, access check, menu, activity log and
     * perf log entries. It is static, so one value is shared by all requests.
     */
    static int subMenu = ResourceList.PAGE_OBJ_CTG_VIEW;

    static final String cvsHeader = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/public_html/administration/ctg_view.jsp#1 $";
	static final String cvsTagName = "$Name:  $";

    public ctg_view( ) {
    }

    /**
     * Escapes the five characters that can end or inject into an HTML attribute, so a value fits
     * inside either single or double quotes. String.valueOf turns null into "null". Example: a"b&c
     * becomes a&quot;b&amp;c.
     */
    private static String htmlAttr(Object value) {
        String s = String.valueOf(value);
        // The capacity is only a starting size; the buffer grows when entities make the output
        // longer than the input.
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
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
    private static boolean _jspx_inited = false;
    public final void _jspx_init() throws JspException {
    }

    public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {        
        JspFactory _jspxFactory = null;
        PageContext pageContext = null;
        HttpSession session = null;
        JspWriter out = null;


        try {
            // Double-checked flag: init runs once, under a lock on this servlet instance, before
            // the first request is served.
            if (!_jspx_inited) {
                synchronized (this) {
                    if (!_jspx_inited) {
                        _jspx_init();
                        _jspx_inited = true;
                    }
                }
            }
            _jspxFactory = JspFactory.getDefaultFactory();
            // A provisional type; it is replaced further down by the type using the configured
            // Const.CHARSET_VALUE, which still works because output is buffered and not yet
            // committed.
            response.setContentType("text/html;charset=ISO-8859-1");
            // Arguments are: no error page URL, a session is needed, an 8192-char buffer, and
            // autoflush. The buffer is what lets out.clear() discard output before a forward.
            pageContext = _jspxFactory.getPageContext(this, request, response,
            			"", true, 8192, true);
            pageContext.getServletContext();
            pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();
            // These writes emit the template's whitespace and have no other effect.
            out.write("\n\n");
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
            
// Three no-cache headers, so browsers and proxies refetch the page on each visit instead of
// showing stale view data.
response.setHeader("Pragma", "no-cache");
response.setHeader("Expires", "-1");
response.setHeader("Cache-Control", "no-cache");
            out.write("\n\n");
            out.write("\n\n");
///////////////////////////////////////////////////////////////////////////
//      declare the content type that this page returns
///////////////////////////////////////////////////////////////////////////
response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
            out.write("\n");
 AustinContext ctx = null; 
// Locking on the session keeps two concurrent requests of one session from each creating a
// context; the first one stores it under "ctx" in session scope, and later requests reuse it.
synchronized (session) {
    ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
    if (ctx == null){
      try {
        ctx = (AustinContext) Beans.instantiate(getClass()
              .getClassLoader(), "common.context.AustinContext");
      } catch (ClassNotFoundException exc) {
        // Both failures escape to the outermost catch (Throwable), which hands them to
        // handlePageException.
        throw new InstantiationException(exc.getMessage());
      } catch (Exception exc) {
        throw new ServletException(
            " Cannot create bean of class " + "common.context.AustinContext",
            exc);
      }
      pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
    }
}
            out.write("\n");
             // A trigo_login parameter makes the context initialize itself from this request
             // before the validity check below.
             FuzaoRequest req = new FuzaoRequest(request);
			 String trigoLogin = StringUtils.checkString(req.getParameter( "trigo_login" ), null);
		     if (null != trigoLogin)
			 {
			     ctx.initializeContextFromRequest(req);
	         }
             // An unauthenticated request goes to the login page instead of rendering. The return
             // still runs the outer finally, which releases the page context.
             if (!((ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid()) {
              // The return URL is kept only for the secure-invoker page or when trigo_login was
              // sent. Example: this page without trigo_login stores null; with it, stores URI +
              // "?" + query string.
              String forwardURL = (subMenu != ResourceList.PAGE_OBJ_SECURE_INVOKER && null == trigoLogin) ? null : (req.getRequestURI()+"?"+req.getQueryString());
              // store to forward in session (Should be set the URL for
              // login page
              ctx.getGUIContext().setJSPForwardURL(forwardURL);
              out.write("\n");
              // Discards the whitespace already buffered so none of it reaches the login page's
              // response.
              out.clear();
              pageContext.forward( Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN )+"" );
              return;
            }
             try {
                 // set up the FuzaoThread
                 FuzaoThread.registerJSP(ctx.getPageURL(subMenu));

                 // reset the ctx perfLog
                   ctx.getPerfLog().reset();
                 // Matched by the end("Page::...") call in the finally block; the header and body
                 // sections nest their own begin/end pairs inside it.
                 ctx.getPerfLog().begin("Page::"+ctx.getPageURL(subMenu));

                 // on each page check to see if the user has access to it
                 boolean failedAccess = (subMenu!=ResourceList.PAGE_OBJ_NO_PRIVILEGE)&&
                                        (subMenu!=ResourceList.PAGE_OBJ_SIGN_OUT)&&
                                        (!((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu)+"__view")))&&
                                        (subMenu!=ResourceList.PAGE_OBJ_ADM_EFF_COMPANY)&&
                                        (subMenu!=ResourceList.PAGE_OBJ_RENDERER)&&
                                        (subMenu!=ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP)&&
                                        (subMenu!=ResourceList.PAGE_OBJ_SIGN_OUT);
                 // if the page has a role that is, only austin can access this page, then check to make sure
                 // the user is that
                 boolean failedAustinOnly = (ctx.getPageAustinOnlyFlag(subMenu))&&(!ctx.isAustin());
                 // Access fails when this page is not on the exempt list and the user lacks the
                 // "<pageId>__view" action, or the page is flagged for isAustin users only. Ids
                 // starting with HELP_ (indexOf == 0) are never invalidated. The false flag sends
                 // the body to the warning branch below.
                 if( (failedAccess||failedAustinOnly ) && (ctx.getPageId(subMenu).indexOf("HELP_") != 0)) {
                   ctx.setValid(false);
                 }
                 // Records this page as the current submenu in the GUI context.
                 ctx.getGUIContext().setCurrentSubMenu(subMenu);

                                   // Used only for the activity log: users with isAustin are
                                   // logged under this context company.
                                   int companyId = ctx.getCompanyId();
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
                  out.write("\n\n<!-- i18n_begin by asmith, 2004-07-19 -->\n");
                  out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\t\n<!-- i18n_end by asmith, 2004-07-19 -->\n\n");
                  out.write("\n");
                  out.write("\n");
 
            // The GB18030 setting defaults to "off"; only the exact value "on" adds a font-family
            // style, which is printed into the popup cell markup of show() below.
            String gb18030_enabled = Configuration.getValue( "GB18030_enabled","off" );
            String SongStyleFontFace = "";
            if (gb18030_enabled.equals("on"))
            {
            	SongStyleFontFace = "style=\"font-family:\u5b8b\u4f53-18030\"";
            }
                  // Client start time; the footer script subtracts it to report the client-side
                  // duration.
                  out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
                  // show() displays a select box's current option text in a popup. The first
                  // hidden show() lays the popup out only to read its scrollWidth, so the visible
                  // popup can be sized to the text.
                  out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n    // i18n_begin by bjones, 2004-07-12\n    var oPopup = window.createPopup();\nfunction show(obj)\n{   \n    \n    var display='<table><tr><td nowrap ");
                  out.print(SongStyleFontFace);
                  out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n//i18n_end\n</script>\n\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");

   // Its stop() and getDiff() near the footer give the server time printed into the page and
   // recorded per page.
   AustinTimer austinTimer = new AustinTimer();

    // Splits locale on underscores into language, country and variant. Example: "en_US" gives en,
    // US, "". StringTokenizer skips empty tokens, so "en__X" gives en, X, "", and an empty value
    // gives an all-empty Locale.
    if (null != req.getParameter("locale"))
    {
    	String localeStr = req.getParameter("locale");
        String language = "";
        String country = "";
        String variant = "";
        StringTokenizer tokenizer = new StringTokenizer(localeStr, "_");
        if (tokenizer.hasMoreTokens()) {
            language = tokenizer.nextToken();
            if (tokenizer.hasMoreTokens()) {
                country = tokenizer.nextToken();
                if (tokenizer.hasMoreTokens()) {
                    variant = tokenizer.nextToken();
                }
            }
        }
        ctx.getLocaleContext().setLocale(new Locale(language, country, variant));
    }
    // Activity logging is on only when bit 0 of the log flag is set. Example: flag 3 gives 3 & 1 =
    // 1 and logs; flag 2 gives 0 and skips.
    if ((0x01 & ((IUserData) ctx.getSecurityContext()).getLogFlag())==1) {
        int logUserId = ((IUserData) ctx.getSecurityContext()).getUserId();
        // Users with isAustin are logged under the context company chosen above; all other users
        // are logged under their own company.
        int logCompanyId = ctx.isAustin()?
                           companyId:((IUserData) ctx.getSecurityContext()).getCompanyId();
        GenSecLogUseractivityTable.insert(ctx,
                new GenSecLogUseractivity(logUserId, logCompanyId, subMenu, new Date()));
    }

    // Records this page in the local context.
    ctx.getLocalContext().setPage(subMenu);

    // Opens the header timing section, closed once the header output is done.
    ctx.getPerfLog().begin("Page::Header::"+ctx.getPageURL(subMenu));

    // Must run before the stylesheet is printed below, so that a display_look parameter restyles
    // this same response.
    if( null != req.getParameter("display_look") ){
        ctx.getGUIContext().buildLook(req.getParameter("display_look"));
    }

                  out.write("\n\n<html ");
 // Right-to-left locales get dir="RTL" on the html element.
 if( LocaleUtils.isBidiRegion( ctx.getLocaleContext().getLocale() ) ) { 
                  out.print(  " dir=\"RTL\" "  );
 } 
                  out.write(">\n<head>\n<title>");
                  out.print( Tools.displayTitle(ctx, subMenu));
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
 
      // Timeout in seconds, 1800 when the setting is missing or not an integer. The warning comes
      // one sixth earlier. Example: 1800 gives time_gap 300, a script threshold of (1800-300)*1000
      // = 1,500,000 ms, and "5" minutes in the message. Integer division applies: 100 gives 16 and
      // a message of 0 minutes.
      int max_inactive_interval = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);
      // we will reset after some time of inactivity (5 minutes)
      int time_gap = max_inactive_interval / 6;

                  // The script compares the time since the last post with the threshold. When the
                  // threshold is reached it asks the user and submits a reset form to keep the
                  // server session alive; otherwise it reschedules itself for the remaining
                  // milliseconds.
                  out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
                  // The same threshold value is printed at each place below where the script
                  // checks or schedules, so all of them stay consistent.
                  out.print( (max_inactive_interval - time_gap) * 1000 );
                  out.write(")\n        {\n            if (window.confirm(\"");
                  out.print( ctx.getMessage( ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[]{ time_gap/60 + ""} ) );
                  out.write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
                  out.print( (max_inactive_interval - time_gap) * 1000 );
                  out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
                  out.print( (max_inactive_interval - time_gap) * 1000 );
                  out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
                  out.print( (max_inactive_interval - time_gap) * 1000 );
                  out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");
                  out.print( ctx.getMessage( ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[]{ time_gap/60 + ""} ) );
                  out.write("\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
                  out.print( (max_inactive_interval - time_gap) * 1000 );
                  out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
                  out.print( (max_inactive_interval - time_gap) * 1000 );
                  out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
                  out.print( (max_inactive_interval - time_gap) * 1000 );
                  out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
                  out.print( (max_inactive_interval - time_gap) * 1000 );
                  out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
                  out.print(UtilBean.getToolbarPos(ctx));
                  out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");
 
    // Builds the breadcrumb as one table row. The current page is a plain bold cell; each parent
    // is a link into rightframe, followed by a separator image cell.
    StringBuffer path_html = new StringBuffer();
    StringBuffer path_cell_inr = new StringBuffer();
    StringBuffer path_cell_outr = new StringBuffer();
    TopMenu2 pro = ctx.getMenu(subMenu);
    // The menu's color scheme supplies the separator image placed between breadcrumb cells.
    IColorScheme colorScheme = ctx.getGUIContext().getColorScheme(pro.getColorSchemeName());
    path_html.append( "<table cellspacing=0 cellpadding=1 border=0>" ).append(" <tr> ");
    path_cell_inr.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
    path_cell_inr.append("<b><font color='#111111'>");
    path_cell_inr.append(pro.getMainPageName(ctx));
    path_cell_inr.append("</font></b></td>");
    // Each pass puts the parent's link and separator in front of the cells built so far. Example:
    // page C under B under A ends as A-link, sep, B-link, sep, C. Only the top menu, the one with
    // no parent, uses getName(); the others use their main page name.
    while(pro.getParentMenu() != null)
    {
        pro = pro.getParentMenu();
        String txt = (null==pro.getParentMenu())?pro.getName():pro.getMainPageName(ctx);
        // Keeps the cells built so far so they can be appended after the new parent cell.
        path_cell_outr = path_cell_inr;
        path_cell_inr = new StringBuffer();
        path_cell_inr.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
        path_cell_inr.append(ctx.getPageURL(pro.getMainPageId()));
        path_cell_inr.append("'><b><font color='#111111'>");
        path_cell_inr.append(txt);
        path_cell_inr.append("</font></b></a></td>");
        path_cell_inr.append("<td valign='middle'>").append(colorScheme.getSeparatorImgTag( ctx )).append("</td>");
        path_cell_inr.append(path_cell_outr);
    }
    // Wraps the finished cells in the table that is pushed into the parent frame below.
    path_html.append(path_cell_inr);
    path_html.append("</tr></table>");

      // Bookmark variables are declared empty and are set only when the page allows adding, just
      // below.
      out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");
 // Pages flagged as addable register a link to themselves with LastVisitedModule in the nested
 // frame top.frames[0].frames[0].frames[0]. Every level is null-checked, so the script does
 // nothing outside that frameset.
 if (ctx.getPageAddFlag(subMenu)) {
        String link = "<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(subMenu) + "\">"+
                          "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">"
                        + ctx.getPageTitle(subMenu) + "</td></a>";

      out.write("\n   page_bookmark_mylinks_submenu_id = '");
      out.print( ctx.getPageId(subMenu) );
      // The link HTML is escaped for a single-quoted JavaScript string before it is passed to
      // addLink.
      out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
      out.print( subMenu );
      out.write("', '");
      out.print( StringUtils.escapeForJS(link) );
      out.write("');\n           }\n        }\n    }\n");
 } 
      // Writes the breadcrumb into the parent window's path_of_active_page element, when such an
      // element exists.
      out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
      out.print( path_html.toString() );
      out.write("\";\n    }\n}\n\n</script>\n\n");
      // Page id and page string are printed as hidden inputs outside any form.
      out.println("<input type=hidden name=pageId value='" + subMenu + "'>");
      out.println("<input type=hidden name=pageStr value='" + ctx.getPageId(subMenu) + "'>");
 

    // Header timing ends here and body timing starts, closed after the body.
    ctx.getPerfLog().end("Page::Header::"+ctx.getPageURL(subMenu));
    ctx.getPerfLog().begin("Page::Body::"+ctx.getPageURL(subMenu));

    // The editing UI is rendered only when the access check above left the context valid.
    if( ctx.isValid() ) {

      // Localized sync-fail and item-modified messages are escaped for JavaScript strings and
      // exposed as SMARTRENDERER.
      out.write("\n\n<script>\nfunction smartrenderer()\n{\n  this.SYNC_FAIL_JS = \"");
      out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()) );
      out.write("\";\n  this.ITEM_MODIFIED_JS = \"");
      out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()) );
      out.write("\";\n  return this;\n}\n\nvar  SMARTRENDERER = smartrenderer();\n</script>\n");
      // deleteView() asks for confirmation and then submits delete_view_form, which is written
      // near the end of the body.
      out.write("\n\n<script language=\"JavaScript\">\n\nfunction deleteView(viewId)\n{\n    var f = document.delete_view_form;\n\n    if (!confirm(\"");
      out.print( ctx.getMessage(ResourceList.GENERAL_INFO_SURE_DELETE_CURRENT_VIEW).toString() );
      out.write("\"))\n    {\n        return false;\n    }\n\n    f.submit();\n    return true;\n}\n\n// given formobject, setup the form for submit by getting the values from individual objects\nfunction setupForSubmit()\n{\n    var formObj = document.submit_view_form;\n\n    // call the setup for the four view types before submit\n    ");

                      // One setupForViewType call per view type whose name does not start with
                      // CATEGORY_. The same filter picks the hidden fields written in the form and
                      // the types read by the save loop, so every call has fields to fill.
                      for (int i=0; i < CatalogViewEnum.dbNames.length; i++)
                      {
                          if(! CatalogViewEnum.dbNames[i].startsWith("CATEGORY_")){
                              out.println("setupForViewType(formObj, '" + CatalogViewEnum.dbNames[i] + "');\n");
                          }
                      }

      // setupForViewType joins the option values of <type>_userList into <type>_attribs, with a
      // matching V or E per option in <type>_permissions. Example: options "Size (V)"=12 and
      // "Color"=7 give "12,7" and "V,E".
      out.write("\n    formObj.submit();\n    return true;\n}\n\n// view_type {ItemEdit = ie, ItemList = il, ItemPopup = ip, BulkEdit = be}\nfunction setupForViewType(formObj, view_type)\n{\n\n    var pos = 0;\n    var ul_attribs = new Array(formObj[view_type+'_userList'].length);\n    var ul_permission = new Array(formObj[view_type+'_userList'].length);\n\n    // go through the selected list of attributes\n    for (i=0; i < formObj[view_type+'_userList'].length; i++)\n    {\n        ul_attribs[i] = formObj[view_type+'_userList'].options[i].value;\n        pos = formObj[view_type+'_userList'].options[i].text.indexOf('(V)');\n\n        // it is either viewable if (V) is found, otherwise, editable\n        if (pos != -1)\n        {\n            ul_permission[i]='");
      out.print( 'V' );
      out.write("';\n        }\n        else\n        {\n            ul_permission[i]='");
      out.print( 'E' );
      out.write("';\n        }\n    }\n\n    formObj[view_type+'_attribs'].value = ul_attribs.toString();\n    formObj[view_type+'_permissions'].value = ul_permission.toString();\n\n    //alert(\"success\\nattribs->\"+ul_attribs.toString()+\"\\npermission->\"+ul_permission.toString());\n    return true;\n}\n\n</script>\n\n\n<!-- i18n_begin by asmith, 2004-07-17 -->\n");
      out.write("\n");
      out.write("\n<script src=\"/js/includefiles/js/perSelectListPlay_js_include.jsp\"></script>\n<script src=\"/js/includefiles/js/selectSearch_js_include.jsp\"></script>\n<!-- i18n_end -->\n\n<script src=\"/js/perSelectListPlay.js\"></script>\n<script src=\"/js/selectSearch.js\"></script>\n");

    // Missing parameters default to "-1" for doit, catalogname and viewname, to -1 for viewid
    // (also when it is not an int), and to the catalog enum value for container_type.
    String doIt = StringUtils.checkString(req.getParameter("doit"), "-1");
    String catalogName = StringUtils.checkString(req.getParameter("catalogname"), "-1");
    String containerType = StringUtils.checkString(req.getParameter("container_type"), SessionBeanEnum.CTG_ENUM.db);
    int catalogId = Checks.checkCatalogId(req.getParameter("catalog_id"));
    String viewName = StringUtils.checkString(req.getParameter("viewname"), "-1");
    int viewId = StringUtils.checkInt(req.getParameter("viewid"), -1);
    // A non-zero value forces the editing form to show even when the current select bean is not
    // yet chosen. It is set for edit_view and after a save.
    int defaultForm = 0;

    // Get ObjectGroups for Catalog View edit
    Object object = ((ISecurityAccessHandler) ctx.getSecurityContext()).getSelectBeanSecurityObject(ObjectActionInfo.Catalog__edit_catalog_views);

    // Setup Beans
    CatalogBean ctgBean = SessionBeanBasket.getCtg( ctx );
    // The catalog, view and name beans come from the session basket, so selections survive across
    // requests; the select beans below wrap them.
    CtgViewBean ctgViewBean = (CtgViewBean) SessionBeanBasket.getCtgViewBean( ctx );
    StringBean stringBean = SessionBeanBasket.getStringBean( ctx, "Catalog View Name" );

    // Starts from the catalog already in the session bean; the doit branches below may replace it.
    ICatalog catalog = ctgBean.getBean();

    // select beans: catalog, catalog view, view name
    SelectCtg selectCtgBean = new SelectCtg(ctx, ctgBean, object);
    // The view chooser is built on the catalog bean, so its choices follow the selected catalog.
    SelectCtgView selectCtgViewBean = new SelectCtgView(ctx, ctgViewBean, ctgBean);
    // The string bean carries the name typed for a new view, with a localized label.
    ISelectBeanAdapter selectStringBean = new SelectStringBean(ctx, stringBean, "[]{}:\\\\/\"\'#@<>,*|", ctx.getMessage(ResourceList.CATALOG_INFO_CATALOG_VIEW_NAME).toString());

    // Array position matters: hideBean(1) hides the view chooser and hideBean(2) hides the name
    // chooser below.
    ISelectBean[] selectBeans = new ISelectBean[] {
        selectCtgBean, selectCtgViewBean, selectStringBean
    };

    // initiate the SelectBeanManager
    SelectBeanManager mgr = new SelectBeanManager(ctx, req, subMenu, ctx.getMessage(ResourceList.GENERAL_INFO_EDIT_CATALOG_VIEW).toString(), "", false, selectBeans);

    // Delete shares the edit branch's catalog and view setup so that the right view id is in
    // place.
    boolean deleteView = "delete_view".equals(doIt);

    // initiate the catalog and catalog view
    if( "new_view".equals( doIt ) )
    {   // edit a newly created view

        // A catalogname of "-1" means no name was posted, so the catalog is looked up by
        // catalog_id instead.
        if( "-1".equals( catalogName ) )
        {
          catalog = ctx.getCatalogMgr().getCatalogById(catalogId);
        }
        else
        {
          catalog = ctx.getCatalogMgr().getCatalogByName( catalogName );
        }
        // Stores the new catalog in the session bean so later steps and requests use it.
        ctgBean.setBean( catalog );
    }
    else if( "edit_view".equals( doIt ) || deleteView )
    {   // edit an existing view
        // Edit and delete always look up by name and copy the posted view name and id into the
        // session bean.
        catalog = ctx.getCatalogMgr().getCatalogByName( catalogName );
        ctgBean.setBean( catalog );
        ctgViewBean.setCtgViewName( viewName );
        ctgViewBean.setCtgViewId( viewId );

        // Only editing forces the form open; a delete shows its result message instead.
        if( !deleteView ){
            defaultForm = 1;
        }
    }

    // INITIALIZE THE BANNER BUTTON LIST
    ButtonList bl;
    // The back link is built from this request and becomes the first banner button.
    BackLink backlink = new BackLink( req );
    bl = new ButtonList();
    bl.addButton(ctx, backlink);

    ISelectBean curBean = null;

    // new, new_view or the string bean's own select command start the name-entry path: the view
    // chooser is hidden and the string bean becomes current.
    if( ("new".equals( doIt )) || ("new_view".equals( doIt )) ||
        (selectStringBean.getSelectBeanString().equals( doIt )) )
    {   // start on the choosing of the string bean
        mgr.hideBean(1);
        curBean = selectStringBean;

        String sTmp = stringBean.getName();
        // take action on having clicked edit string
        if( selectStringBean.getSelectBeanString().equals( doIt ) )
        {
            // Submitting a name makes it the view name, with id -1 marking a view not yet saved.
            ctgViewBean.setCtgViewName( sTmp );
            ctgViewBean.setCtgViewId( -1 );
        }
    }
    else {  // start on the choosing of the catalog view
        // Every other doit uses the view chooser path and hides the name entry.
        mgr.hideBean(2);
        curBean = selectCtgViewBean;
        ctgViewBean.getName();
    }

    // Reread from the beans, because when doit set nothing these values come from the session
    // state and not from the request.
    catalogName = ctgBean.getName(); // get the name for future displaying
    viewId = ctgViewBean.getCtgViewId();
    viewName = ctgViewBean.getCtgViewName();

    // now check if the user can edit or create a view
    int objGrpId = -1;
    // Before sequence 2 nothing editable is chosen yet, so the select UI may be shown.
    boolean secureOk = false;
    {
        // From sequence 2 on the rights are checked against the catalog's object group, or the
        // default group when no catalog is set.
        if( mgr.getSequence() >= 2) {
            if( null != catalog ) {
                objGrpId = ((IContainer)catalog).getObjectGroupId();
            }
            else {
                objGrpId = ((ISecurityAccessHandler) ctx.getSecurityContext()).getDefaultObjectGroupId();
            }

            // Lookup catalogs need only to be modifiable. Others need the edit-catalog-views right
            // on the group and a modifiable, non-null catalog; with a null catalog the check
            // fails.
            if( (null != catalog) && (catalog.isLkp()) ) {
                if(catalog.isModifiable()) {
                    secureOk = true;
                }
            }
            else if( ((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess( ObjectActionInfo.Catalog__edit_catalog_views, objGrpId )&&
                     (null != catalog) && (catalog.isModifiable() )) {
                secureOk = true;
            }
        }
        else {
            // Nothing chosen yet, so there is nothing to protect.
            secureOk = true;
        }
    }

    // Check the permissions
    if( !secureOk ) {

      // The result message replaces all editing output when the rights check fails.
      out.println(UtilBean.showResult(ctx, ctx.getMessage(ResourceList.GENERAL_INFO_NO_PRIVILEGES_TO_PERFORM_OPERATION).toString()));
    }
    else {
        // Delete and save each run inside a transaction: commit on success, rollback on any
        // exception, cleanUp always, then a result message.
        if( deleteView ) {
            ctx.getDBContext().useTransaction();
            String msg = "";

            try {
                // Deletes by the view id taken from the bean above.
                ctx.getCtgViewMgr().delById(viewId);
                ctx.getDBContext().commit();
                msg = ctx.getMessage(ResourceList.CATALOG_INFO_CATALOG_VIEW_DELETE_SUCCESS).toString();
            }  catch (Exception e) {
                ctx.getDBContext().rollback();
                msg = ctx.getMessage(ResourceList.CATALOG_INFO_ERROR_DELETING_CATALOG_VIEW).toString();
            }
            finally {
                ctx.getDBContext().cleanUp();
            }

            out.println(UtilBean.showResult(ctx, msg));
        }
        // save the comma separated values
        else if( "ctg_view_save".equals( doIt ) ) {

            // Saves every non-category view type in one transaction, so a failure in any type
            // rolls back all of them.
            ctx.getDBContext().useTransaction(true);
            String msg = "";
            try
            {
                for (int i=0; i < CatalogViewEnum.dbNames.length; i++)
                {
                    //if it is the category view then skip it
                    if( CatalogViewEnum.dbNames[i].startsWith("CATEGORY_") )
                       continue;

                    // Each type's comma lists come from the hidden fields that setupForViewType
                    // filled on the client.
                    String attribs = req.getParameter(CatalogViewEnum.dbNames[i]+"_attribs");
                    String permissions = req.getParameter(CatalogViewEnum.dbNames[i]+"_permissions");

                    attribs = StringUtils.checkString( attribs );
                    permissions = StringUtils.checkString( permissions );

                    // Pairs each attribute group id with its V or E permission at the same
                    // position. Example: "12,7" and "V,E".
                    HashMap hmAttrGroup = AttrGroupCtrl.buildAttrGroupHolderHashMap(attribs, permissions);

                    // Each type is built with the current viewId, and getViewId() is fed back
                    // after toDB. When the view is new (-1), the id from the first saved type is
                    // reused by the later types, and the session bean tracks it too.
                    ICtgView temp = new CtgView(ctx, viewId, viewName, (ICatalog)catalog, CatalogViewEnum.getEnumFromDbName(CatalogViewEnum.dbNames[i]), null, hmAttrGroup, null, false);
                    temp.toDB(2);
                    viewId = temp.getViewId();
                    ctgViewBean.setCtgViewId(viewId);
                }
                ctx.getDBContext().commit();
                msg = ctx.getMessage(ResourceList.CATALOG_INFO_CATALOG_VIEW_SUCCESS_UPDATE).toString();
            }
            catch (Exception re)
            {
                ctx.getDBContext().rollback();
                msg = ctx.getMessage(ResourceList.CATALOG_INFO_ERROR_CREATING_CATALOG_VIEW).toString();
                re.printStackTrace();
            }
            finally {
                ctx.getDBContext().cleanUp();
            }
            out.println(UtilBean.showResult(ctx, msg));
            // Reopens the editing form with the saved state after the save.
            defaultForm = 1;
        }
        if (secureOk == true) {
            // Renders the catalog, view and name choosers for the current sequence.
            out.println(mgr.render(subMenu, ctx.getMessage(ResourceList.CATALOG_INFO_CATALOG_VIEW).toString(), ""));

            // start editing the view
            if (mgr.isBeanSelected(curBean) || defaultForm != 0) {
                  // Posting this form saves the view; the current sequence is carried along so the
                  // choosers keep their step.
                  out.write("\n\n\n        <form method='post' name='submit_view_form'>\n        <input type=hidden name=doit value='ctg_view_save'>\n        <input type=hidden name=sequence value='");
                  out.print( mgr.getSequence() );
                  out.write("'>\n\n");
 // Walks the enum by int value; indexes with no enum come back null and are skipped, as are
 // CATEGORY_ types.
 for (int i = 0; i < CatalogViewEnum.getEnums().length; i++) {
                        CatalogViewEnum cVal = CatalogViewEnum.getEnumFromIntValue( i );
                        // The two hidden fields start empty; setupForViewType fills them just
                        // before submit.
                        if (null != cVal && !cVal.db.startsWith("CATEGORY_")) {
                            out.println("<input type=hidden name='" + cVal.db + "_attribs' value=''>");
                            out.println("<input type=hidden name='" + cVal.db + "_permissions' value=''>");

                            // Loads this type's saved attribute groups for the current view.
                            ICtgView tempView = ctx.getCtgViewMgr().getById( catalog, viewId, cVal, false );
                            // For a view without a valid id, an empty in-memory view stands in, so
                            // the chosen list starts empty.
                            if (!Checks.isCtgViewIdValid(viewId))
                                tempView = new CtgView(ctx, viewName, (ICatalog)catalog, cVal, null, new HashMap(), null, false);

                            // The chosen list comes from the view's holder map; the available list
                            // below is every GENERAL attribute group.
                            List allAttrGroupList = AttrGroupCtrl.buildSelecteAttrGroupsSet(ctx, tempView.getHmAttrGroupHolder());
                            TableBean table = new TableBean(req, ctx, subMenu, cVal.toString(ctx), 1, null, null, "");

                            String tabViewButton = "";
                            // The tab-view button appears only for saved views of the item-edit or
                            // rich-search type. It puts this type's num into tab_view_form and
                            // submits it.
                            if (Checks.isCtgViewIdValid(viewId) && (cVal == CatalogViewEnum.ITEM_EDIT_ENUM || cVal == CatalogViewEnum.ITEM_RICH_SEARCH_ENUM))
                            {
                                tabViewButton = UtilBean.getSubmitButtonJS( ctx,
                                                                            ctx.getMap( ResourceList.CATALOG_MAP_TAB_VIEW ),
                                                                            "onclick='document.tab_view_form.ctg_sub_view_id.value = " + cVal.num + "; document.tab_view_form.submit(); return false'",
                                                                            true );
                            }

                            String[] row = new String[1];
                            boolean notBulk = false;
                            // The flag is true for item edit and bulk edit and is passed unchanged
                            // to getEntrySelectionCtrl.
                            if( (cVal == CatalogViewEnum.ITEM_EDIT_ENUM) || (cVal == CatalogViewEnum.BULK_EDIT_ENUM) ) {
                                notBulk = true;
                            }
                            // get total list AND set selected items into chosenList box
                            row[0]  = AttrGroupCtrl.getEntrySelectionCtrl(ctx,AttrGroup.getAllAttrGroupIdNameByType(ctx, AttributeGroupTypeEnum.GENERAL_ENUM),
                                                                          allAttrGroupList, "submit_view_form", cVal.db+"_availableList", cVal.db+"_userList", true, notBulk, tabViewButton);

                            // One cell spanning two columns holds the whole selection control.
                            table.addRow( row, new String[] {"colspan='2' align=center"} );
                            out.println( table.displayTable() + "<p>" );
                        }
                  }

                  out.write("\n\n        ");
                  out.print( backlink.getIntoForm() );
                  out.write("\n        </form>\n\n");
 // Save and delete buttons are added only at sequence 3 or 4; save runs setupForSubmit, which
 // fills the hidden fields first.
 if (mgr.getSequence() == 4  || mgr.getSequence() ==  3) {

                            // put the buttons in the button list
                            bl.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getImage( ResourceList.COMMON_IMAGE_COMMIT_BUTTON), ctx.getMessage(ResourceList.GENERAL_INFO_SAVE_VIEW).toString(), "onclick='setupForSubmit(); return false'", true, ctx.getMessage( ResourceList.CATALOG_INFO_BUTTON_STRING_SAVE ).toString() ) );
                            // Delete is offered only for a view that already has a valid id.
                            if( Checks.isCtgViewIdValid(viewId) && (secureOk == true) ) {
                                // delete view button
                                bl.addButton(UtilBean.getSubmitButtonJS( ctx, ctx.getImage(ResourceList.COMMON_IMAGE_DELETE_BUTTON_LONG),
                                                                         ctx.getMessage(ResourceList.GENERAL_INFO_DELETE_VIEW).toString(),
                                                                         "onclick='deleteView(" + viewId + ") ; return false'",
                                                                         true,
                                                                         ctx.getMessage( ResourceList.CATALOG_INFO_BUTTON_STRING_DELETE ).toString() ));
                            }

                    }
            }
        }
    }

    // get the extra vars
    String extravars =  "<input type=\"hidden\" name=\"doit\" value=\"edit_view\">" +
                        "<input type=\"hidden\" name=\"sequence\" value=\"" + 3 + "\">" +
                        "<input type=\"hidden\" name=\"catalogname\" value=\"" + htmlAttr(((INamed) catalog).getName()) + "\">" +
                        "<input type=\"hidden\" name=\"catalog_id\" value=\"" + ((IUnique) catalog).getId() + "\">" +
                        "<input type=\"hidden\" name=\"viewname\" value=\"" + htmlAttr(viewName) + "\">" +
                        "<input type=\"hidden\" name=\"viewid\" value=\"" + viewId + "\">";

    // The new back link reposts doit=edit_view, sequence 3 and the catalog and view name and id,
    // so returning from the tab-view page reopens this view.
    String url = Tools.getURL( ctx, subMenu );
    BackLink viewLink = backlink.addNewLink( url, ctx.getMessage(ResourceList.CATALOG_INFO_CATALOG_VIEW).toString(), extravars );

      out.write("\n\n   ");
      // The scroller and the button list both use the same buttons collected above.
      out.print( ctx.getGUIContext().getLook().getScroller( subMenu, bl ) );
      out.write("\n   ");
      out.print( bl );
      // Target of deleteView(); it posts to this page with doit=delete_view, and its values are
      // escaped because they sit in single-quoted attributes.
      out.write("\n\n   <form method=post name=delete_view_form onsubmit='return true' action=\"");
      out.print( Tools.getURL( ctx, subMenu ) );
      out.write("\" >\n   <input type=hidden name=doit value='delete_view'>\n   <input type=hidden name=catalogname value='");
      out.print( htmlAttr(catalogName) );
      out.write("'>\n   <input type=hidden name=container_type value='");
      out.print( htmlAttr(containerType) );
      out.write("'>\n   <input type=hidden name=viewid value='");
      out.print( viewId );
      out.write("'>\n   ");
      out.print( backlink.getIntoForm() );
      // Opens the tab-view page for this view. ctg_sub_view_id defaults to item edit until a
      // tab-view button overwrites it.
      out.write("\n   </form>\n\n   <form method='post' name='tab_view_form' onsubmit='return true' action='");
      out.print( Tools.getURL( ctx, ResourceList.PAGE_OBJ_CTG_TAB_VIEW ) );
      // Carries the view and container ids the tab-view page needs.
      out.write("'>\n   <input type='hidden' name='doit' value='noop'>\n   <input type='hidden' name='ctg_view_id' value='");
      out.print( viewId );
      out.write("'>\n   <input type='hidden' name='ctg_sub_view_id' value='");
      out.print( CatalogViewEnum.ITEM_EDIT_ENUM.num );
      out.write("'>\n   <input type='hidden' name='container_id' value='");
      out.print( ((IUnique) catalog).getId() );
      out.write("'>\n   <input type='hidden' name='container_type' value='");
      out.print( ContainerTypeEnum.CATALOG_ENUM.db );
      out.write("'>\n   ");
      out.print( viewLink.getIntoForm() );
      out.write("\n   </form>\n\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n\n<!-- start footer -->\n\n");
 }
    else
    {
      // Shown instead of the body when the access check invalidated the context.
      out.println(ctx.getGUIContext().getLook().startParagraph( subMenu, "Warning", -1 ));
      out.println("You do not have privilege to access this page.<br>");
      out.println(ctx.getGUIContext().getLook().endParagraph( ));
      // Restores the flag, because the context lives in the session and the next page would
      // otherwise inherit the failure.
      ctx.setValid(true);
    }

    // Closes the body timing section opened before the validity check.
    ctx.getPerfLog().end("Page::Body::"+ctx.getPageURL(subMenu));

      // The footer script reports client time since initialTime and then appends the server time.
      out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

   // Any throwable from timing is only printed, so measurement can never break the page.
   try {
       austinTimer.stop();
   out.println("sPerformance += \"[Server (ms): " + austinTimer.getDiff() + "]\";");

      // Records this page's server duration under its page id.
      AustinPerformance.update(subMenu, austinTimer.getDiff());

   } catch (Throwable e) {
      e.printStackTrace();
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
} catch (Throwable t) {
                 
                 // The default error output redirects the top window to the static error page.
                 String script = "<script language=\"JavaScript\">\n" +
                                 "top.document.location.href = \"" +
                                 Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
                                 "</script>\n";
                 try {
                 // Only throwables that are not AustinException are logged here.
                 if (!(t instanceof AustinException) )
                 {
                    Logger.getLogger( "jsp.footer" ).error("Not an AustinException", t);
                 }
// if exception_visible is true .. output to win the message
                 String visible = Configuration.getValue("exception_visible", "");
                 // With exception_visible set to "true" and a user with isAustin, the stack trace
                 // is shown instead of the redirect.
                 if ("true".equals(visible) && ctx.isAustin())
                 {
                    // The trace is captured into memory and then handed to showError.
                    CharArrayWriter cw = new CharArrayWriter(1000);
                    PrintWriter pw = new PrintWriter(cw);
                    t.printStackTrace(pw);
                    script =
                        UtilBean.showError( ctx, cw.toString() );

                    pw.close();
                 }
                 } catch (Throwable caughtT) {}
                 finally
                 {
                    // Printed whatever happened while building it; errors there are swallowed so
                    // the page still ends.
                    out.println(script);
                 }



        } finally {
            // Runs on success and failure: closes database work, ends the page timing, and writes
            // the perf log in its own commit.
            try {
              ctx.getDBContext().cleanUp();
              ctx.getPerfLog().end("Page::"+ctx.getPageURL(subMenu));
                // A new transaction only for dumping the perf log; a failure rolls it back and is
                // logged.
                ctx.getDBContext().useTransaction();
              ctx.getPerfLog().dump();
                ctx.getDBContext().commit();

            }
            catch (Throwable t)
            {
              // Rollback, then the logs; the nested finally cleans up in either case.
              ctx.getDBContext().rollback();
              t.printStackTrace();
              Logger.getLogger( "jsp.footer" ).error("Performance: rollback", t);
            } finally {
                ctx.getDBContext().cleanUp();

            }
            // destroy the FuzaoThread
            FuzaoThread.unregisterThread();
      }

      // If GUIContext information set then we need to forward to another page
      if (null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet()) {
        // Parameters are joined as ?k=v for the first entry and &k=v for the rest, in the map's
        // iteration order. Example: a=1 and b=2 give ?a=1&b=2 or ?b=2&a=1.
        StringBuffer paramStr = new StringBuffer("");
        int inc = 0;
        HashMap forwardParams = ctx.getGUIContext().getJSPForwardParams();
        // With no parameters, only the stored URL is used.
        if(null != forwardParams && forwardParams.size() > 0) {
          Set mapEntries = forwardParams.entrySet();
          for (Iterator it = mapEntries.iterator(); it.hasNext();) {
            Map.Entry me = (Map.Entry)it.next();
            String paramName =  (String)me.getKey();
            String paramValue = (String)me.getValue();
            // inc counts appended pairs, so only the first one gets "?".
            if (inc == 0) {
              paramStr.append(""+"?"+paramName+"="+paramValue+"");
            } else {
              paramStr.append(""+"&"+paramName+"="+paramValue+"");
            }
            inc++;
          }
        }
        // The UTF-8 bytes are read back as ISO8859-1, one char per byte. Example: a two-byte
        // character becomes two chars.
        String fwdString = ctx.getGUIContext().getJSPForwardURL() +
                           new String(paramStr.toString().getBytes("UTF-8"), "ISO8859-1");
        // Clearing the stored URL keeps the next request from forwarding again.
        ctx.getGUIContext().setJSPForwardURL(null);
         // Discards buffered output so only the target page's content is sent.
         out.clear();
         pageContext.forward(fwdString);
        return;
      }

      out.write("\n");
      out.write("\n");
      out.write("\n");

        } catch (Throwable t) {
            // Drops partial output when there is a buffer, then lets the page context handle the
            // error.
            if (out != null && out.getBufferSize() != 0)
                 out.clearBuffer();
            if (pageContext != null) pageContext.handlePageException(t);
        } finally {
            // Always releases the page context obtained at the start, including after a forward or
            // an error.
            if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
        }
    }
}
