/*
 * Renders the HTML page that shows a scheduler job's run progress, either for a job running now or
 * for a past schedule run chosen by schedule id and index. Each request goes through one
 * _jspService call. It loads or creates the session-wide AustinContext and forwards users who are
 * not logged in to the login page. It then checks view access and writes the head scripts, a
 * breadcrumb trail, the progress output, the action buttons and the hidden forms those buttons
 * submit. The session context carries state across these steps: its validity flag, perf log,
 * forward URL and database context are set during rendering, then reset, committed or acted on in
 * the closing finally blocks.
 */
package elnerex;

import com.ibm.ccd.perf.view.ScheduleDetailViewer;
import com.ibm.ccd.scheduler.common.JobStatus;
import com.ibm.ccd.scheduler.common.RunningInfoPlus;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.error.AustinException;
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
import common.util.ButtonList;
import common.util.Checks;
import common.util.Configuration;
import common.util.Const;
import common.util.LocaleUtils;
import common.util.StringUtils;
import common.web.webactions.WebAction;
import common.web.webactions.gen.SchRunProgressForJobCurrentCompareWA;
import common.web.webactions.gen.SchRunProgressForJobHistoricalCompareWA;
import common.web.webactions.gen.SchRunProgressForScheduleCurrentCompareWA;
import common.web.webactions.gen.SchRunProgressForScheduleHistoricalCompareWA;

import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class schedule_run_progress_info
    extends HttpJspBase
{

        /**
         * Page constant that keys every per-page lookup below: URL, page id, title, menu, access
         * check, activity log entry and perf log labels.
         */
        static int subMenu = ResourceList.PAGE_OBJ_SCHEDULE_RUN_PROGRESS_INFO;    

    static final String cvsHeader = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/src/java/com/ibm/ccd/scheduler/jsp/schedule_run_progress_info.jsp#1 $";    
    static final String cvsTagName = "$Name:  $";

    /**
     * Static, so the one-time init runs once per class; the empty _jspx_init makes the check at
     * the top of _jspService cheap after the first request.
     */
    private static boolean _jspx_inited = false;

    public final void _jspx_init()
        throws org.apache.jasper.runtime.JspException
    {
    }

    public void _jspService(HttpServletRequest request, HttpServletResponse response)
            throws java.io.IOException, ServletException
    {
            javax.servlet.jsp.JspFactory _jspxFactory = null;
            javax.servlet.jsp.PageContext pageContext = null;
            javax.servlet.http.HttpSession session = null;
            final javax.servlet.ServletContext application;
            final javax.servlet.ServletConfig config;
            javax.servlet.jsp.JspWriter out = null;
            final java.lang.Object page = this;
            javax.servlet.jsp.JspWriter _jspx_out = null;


	    java.util.Stack _jspx_iState = new java.util.Stack();

        try {
            // Double-checked flag: the outer test avoids locking on every request, and the inner
            // test stops two threads that both passed the outer test from initialising twice.
            if (!_jspx_inited) 
            {
                synchronized (this) 
                {
                    if (!_jspx_inited) 
                    {
                        _jspx_init();
                        _jspx_inited = true;
                    }
                }
            }
            _jspxFactory = javax.servlet.jsp.JspFactory.getDefaultFactory();
            response.setContentType("text/html;charset=ISO-8859-1");
            // Requests the session and an 8192-character autoflushing buffer. Output stays
            // uncommitted until that buffer fills, which is why out.clear() before each forward
            // below can still discard what has been written.
            pageContext = _jspxFactory.getPageContext(this, request, response,
            			"", true, 8192, true);
            application = pageContext.getServletContext();
            config = pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();
            _jspx_out = out;

            out.write("<!--\n-- Acme Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Acme Inc. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure\n-- restricted by GSA ADP Schedule Contract with Acme Inc.\n-->\n\n");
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

            // Three no-cache headers, so browsers and proxies re-fetch the page and running-job
            // progress is never shown from a stale copy.
            response.setHeader("Pragma", "no-cache");
	     response.setHeader("Expires", "-1");
	    response.setHeader("Cache-Control", "no-cache");
	    
            out.write("\n\n");
            out.write("\n\n");
            // Replaces the content type set earlier so the page declares the configured charset,
            // the same value printed into the meta tag in the head.
            response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);

            out.write("\n");

            common.context.AustinContext ctx = null;
            // Locking on the session stops two concurrent requests from the same browser from each
            // creating their own AustinContext; whichever enters first stores it, and the other
            // then finds it.
            synchronized (session) 
            {
                ctx = (common.context.AustinContext) pageContext.getAttribute("ctx", javax.servlet.jsp.PageContext.SESSION_SCOPE);
                if (ctx == null){
                    try {
                        // Created through Beans.instantiate with this class's loader; a missing
                        // class is rethrown as InstantiationException and any other failure as
                        // ServletException, so the page never continues with a null context.
                        ctx = (common.context.AustinContext) java.beans.Beans.instantiate(getClass().getClassLoader(), "common.context.AustinContext");
                    } catch (ClassNotFoundException exc) {
                        throw new InstantiationException(exc.getMessage());
                    } catch (Exception exc) {
                        throw new ServletException(" Cannot create bean of class common.context.AustinContext", exc);
                    }
                    pageContext.setAttribute("ctx", ctx, javax.servlet.jsp.PageContext.SESSION_SCOPE);
                }
            }
            out.write("\n");
  
            // Initialize context from the request if the optional parameter trigo_login is set.
            common.appsvr.current.context.FuzaoRequest _request = new common.appsvr.current.context.FuzaoRequest(request);
            // A non-null trigo_login value makes the context re-initialise itself from this
            // request's parameters before the login check. It also decides below whether the user
            // returns to this page after logging in.
            String trigoLogin = common.util.StringUtils.checkString(_request.getParameter("trigo_login"), null);
            if (null != trigoLogin)
            {
                ctx.initializeContextFromRequest(_request);
            }

            if ( !((common.security.interfaces.ISecurityAuthenticationHandler)ctx.getSecurityContext()).isValid() )
            {
                // for the secure invoker page or a trigo_login request the user
                // is forwarded back to the same page after login
                String forwardURL = "";
                // Only the secure-invoker page or a trigo_login request stores its full URI plus
                // query string as the return target; otherwise the forward URL is cleared so login
                // lands on its default page.
                if (subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER || null != trigoLogin)
                {
                    forwardURL = _request.getRequestURI() + "?" + _request.getQueryString();
                }
                else
                {
                    forwardURL = null;
                }
                ctx.getGUIContext().setJSPForwardURL(forwardURL);

                out.write("\n");

                // Discards everything already buffered, since a forward needs an uncommitted
                // response; the return stops any further output from this page.
                out.clear();
                pageContext.forward(common.menu.Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");


                return;
            }

            try
            {
                // Registers this page with the current thread; the matching unregisterThread call
                // sits in the outer finally so it runs even when rendering throws.
                common.util.FuzaoThread.registerJSP(ctx.getPageURL(subMenu));

                // The perf log lives in the session context, so it is reset per request; the
                // "Page::" segment begun here is ended in the finally block before the log is
                // dumped.
                ctx.getPerfLog().reset();
                ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

                // True only when this page is none of the exempt pages and the user lacks the
                // "<pageId>__view" action. For example, a user without that action on this page
                // gets noAccess true.
                boolean noAccess = 
                    subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE 
                && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT
                &&    !((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view"))    
                && subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY 
                && subMenu != ResourceList.PAGE_OBJ_RENDERER 
                && subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP 
                && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT;
                    
                boolean austinOnlyDenied = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();
            
                // indexOf("HELP_") != 0 exempts any page whose id starts with HELP_; for every
                // other denied page the context is marked invalid, and the body later shows a
                // warning instead of the content.
                if( 
                    ( noAccess || austinOnlyDenied)
                     && ctx.getPageId(subMenu).indexOf("HELP_")!= 0
                  )    
                {
                  ctx.setValid(false);
                }

                ctx.getGUIContext().setCurrentSubMenu(subMenu);

                // Captured here and used for the activity log below when the user is an Austin
                // user, so the log records the session's company rather than the user's own.
                int trigoSessCompanyId = ctx.getCompanyId();

                out.write("\n\n");
 


            out.write("\n");
 


            out.write("\n");
 


            out.write("<!-- \n-- Acme Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Acme Inc. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Acme Inc.\n--> \n");
 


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
 


            out.write("\n\n<!-- i18n_begin by jdoe, 2004-07-19 -->\n");
 


            out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\t\n<!-- i18n_end by jdoe, 2004-07-19 -->\n\n");
 


            out.write("\n");
 


            out.write("\n");
 


            // When GB18030 support is on in configuration, a font-family style is spliced into the
            // popup cell of the show() script below; otherwise an empty string is inserted.
            String gb18030Flag = "";
    	    if(Configuration.getValue("GB18030_enabled", "off").equals("on"))
        	    gb18030Flag = "style=\"font-family:宋体-18030\"";
        	
            out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
 


            out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n");
 


            // show(obj) displays the selected option's text in a popup: it first shows the popup
            // at zero width to read the rendered scrollWidth, hides it, then shows it at the mouse
            // offset with that width and a fixed height of 25.
            out.write("    // i18n_begin by rroe, 2004-07-12\n    var oPopup = window.createPopup();\nfunction show(obj)\n{   \n    \n    var display='<table><tr><td nowrap ");
            out.print(gb18030Flag);

            out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n//i18n_end\n</script>\n\n");
 


            out.write("\n<script>var initialTime = (new Date()).valueOf();</script>\n");
 
// Started here and stopped in the footer; the difference is the server time reported to the page
// and stored through AustinPerformance.
com.ibm.ccd.perf.common.AustinTimer timer = new com.ibm.ccd.perf.common.AustinTimer();

                // Make sure locale is correctly set       
                if (null != _request.getParameter("locale")) 
                {
                    // Splits the parameter on underscores into at most three parts. For example,
                    // "en_US" gives language "en", country "US" and an empty variant, while "fr"
                    // leaves country and variant empty.
                    String localeString = _request.getParameter("locale");
                    String language = "";
                    String country = "";
                    String variant = "";
                    StringTokenizer token = new StringTokenizer(localeString, "_");
                    if (token.hasMoreTokens()) 
                    {
                        language = token.nextToken();
                        if (token.hasMoreTokens()) 
                        {
                            country = token.nextToken();
                            if (token.hasMoreTokens()) 
                            {
                                variant = token.nextToken();
                            }
                        }
                    }
                    Locale locale = new Locale(language, country, variant);
                    ctx.getLocaleContext().setLocale(locale);
                }

                // Write visited link into USER_ACTIVITY table
                if ((1 & ((IUserData)ctx.getSecurityContext()).getLogFlag()) == 1)
                {
                    int logUserId      = ((IUserData)ctx.getSecurityContext()).getUserId();
                    // Austin users are logged under the session company captured earlier; other
                    // users under the company from their own security data.
                    int logCompanyId   = ctx.isAustin() ? trigoSessCompanyId : ((IUserData)ctx.getSecurityContext()).getCompanyId();
                    common.gendb.GenSecLogUseractivity genSecLogUserActivity = new common.gendb.GenSecLogUseractivity(logUserId, logCompanyId, subMenu, new Date());
                    common.gendb.GenSecLogUseractivityTable.insert(ctx, genSecLogUserActivity);
                }

                ctx.getLocalContext().setPage(subMenu);

                // Times the head section separately; this segment ends just before the body
                // segment begins, after the hidden page inputs are written.
                ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));
                // if display_look parameter set use it.
                if (null != _request.getParameter("display_look")) 
                {  
                    ctx.getGUIContext().buildLook(_request.getParameter("display_look"));
                }
                out.write("\n\n<html ");
 // Bidirectional locales get dir="RTL" on the html element so the whole page lays out right to
 // left.
 if( LocaleUtils.isBidiRegion( ctx.getLocaleContext().getLocale() ) ) { 
          // RTL
           out.write(" dir=\"RTL\" ");
        
           } 
           out.write(">\n<head>\n<title>");
              out.print( Tools.displayTitle(ctx, subMenu));
          
           out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
              out.print(Const.CHARSET_VALUE);
          
           out.write("\">\n\n");
              out.print(UtilBean.getHeadFont());
          
           out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
 // Menu4 


            out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
 // End of Menu4 


            out.write("\n\n");
              out.print(ctx.getGUIContext().getLook().getStyleSheet());
           


            out.write("\n\n");
              out.print(UtilBean.getAppFont(ctx));
               


            out.write("\n\n");
 


                // get max_inactive_interval
                int    maxInactiveInterval    = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);
                // The warning fires one sixth of the way before the session limit. With the
                // default 1800 seconds this gives 300, so the scripts below arm timers of (1800 -
                // 300) * 1000 = 1500000 ms, and the message shows 300 / 60 = 5 minutes.
                int    beforeTimeOutWarning     = maxInactiveInterval / 6; // at the end user will get a warning MessageBox (for IE4.0) or FormWindow (for all other)
                
                

            out.write("\n<script language=\"JavaScript\">\n\n");

            // Each timer checks the time since the last post. If the threshold has passed, it asks
            // the user and submits a reset form; otherwise it re-arms itself for the remaining
            // time (threshold minus elapsed), so activity pushes the warning back.
            out.write("\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
              out.print( (maxInactiveInterval - beforeTimeOutWarning) * 1000 );
           
           out.write(")\n        {\n            if (window.confirm(\"");
              out.print( ctx.getMessage( ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] {beforeTimeOutWarning / 60+""}) );  
           
           out.write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
              out.print( (maxInactiveInterval - beforeTimeOutWarning) * 1000 );

           out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
              out.print( (maxInactiveInterval - beforeTimeOutWarning) * 1000);
           
           out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
              out.print( (maxInactiveInterval - beforeTimeOutWarning) * 1000 );
           
           out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");
              out.print( ctx.getMessage( ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] {beforeTimeOutWarning / 60+""}) );  
           
           out.write("\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
              out.print( (maxInactiveInterval - beforeTimeOutWarning) * 1000 );

           out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
              out.print( (maxInactiveInterval - beforeTimeOutWarning) * 1000);
           
           // IE4 posts the reset form into a hidden iframe in this page; other browsers open a
           // small popup window that holds its own form and confirm prompt, then close it.
           out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
 out.print( (maxInactiveInterval - beforeTimeOutWarning) * 1000 ); 
           
           out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
  out.print( (maxInactiveInterval - beforeTimeOutWarning) * 1000 ); 
           
           out.write(");\n    }\n");

           
           out.write("</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
         
           out.print(UtilBean.getToolbarPos(ctx));
            


            out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");
 


                // build the path of the page through its parent menus
                StringBuffer trace_all   = new StringBuffer();
                StringBuffer trace       = new StringBuffer();
                // The trail starts at this page's menu; the colour scheme of that menu supplies
                // the separator image drawn between levels.
                TopMenu2     submn       = ctx.getMenu(subMenu);
	        TopMenu2 topmenu = submn;
	        IColorScheme colorScheme = ctx.getGUIContext().getColorScheme( topmenu.getColorSchemeName() );

                trace_all.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");

                // The current page is the rightmost cell: bold, not a link, and given width 100%
                // so it takes up the remaining row space.
                String title_pagename = submn.getMainPageName(ctx);
                trace.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
                trace.append("<b><font color='#111111'>");
                trace.append(title_pagename);
                trace.append("</font></b></td>");                
                
                // Walks up the parent chain, each time putting the parent's link and a separator
                // in front of the trail built so far. For page C under B under root A, the result
                // reads A > B > C. The root uses its menu name and every other level its main page
                // name.
                while (submn.getParentMenu() != null)
                {
                    submn = submn.getParentMenu();
                    if (null == submn.getParentMenu())
                        title_pagename = submn.getName();
                    else 
                        title_pagename = submn.getMainPageName(ctx);

                    // tmp keeps the trail built so far so a new buffer can start with the parent
                    // cell and then append the older cells after it.
                    StringBuffer tmp = trace;
                    trace = new StringBuffer();
                    trace.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
                    trace.append(ctx.getPageURL(submn.getMainPageId()));                    
                    trace.append("'><b><font color='#111111'>");
                    trace.append(title_pagename);
                    trace.append("</font></b></a></td>");
                    
                    trace.append("<td valign='middle'>" + colorScheme.getSeparatorImgTag(ctx) + "</td>");
                    trace.append(tmp);
                }
                
                trace_all.append(trace);
                trace_all.append("</tr></table>");

            out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");
 // Only pages flagged as addable send a bookmark link to the left frame's last-visited list, and
 // only if that frame and its list object exist. The link HTML is escaped for JS because it is
 // embedded in a quoted script string.
 if (ctx.getPageAddFlag(subMenu)) 
                  {   
                     String target = ctx.getPageURL(subMenu);
                     String setLinkTitle = ctx.getPageTitle(subMenu);
                     String page_bookmark_mylinks_extra = "<a class=popupMenu target=rightframe href=\"" + target + "\">" + 
                     "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" + 
                     setLinkTitle + "</td></a>";
                    

            out.write("\n   page_bookmark_mylinks_submenu_id = '");
  out.print(ctx.getPageId(subMenu)); 

            out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
 out.print(subMenu); 
           out.write("', '");
 out.print(common.util.StringUtils.escapeForJS(page_bookmark_mylinks_extra)); 
           out.write("');\n           }\n        }\n    }\n");
 }  

           // Pushes the breadcrumb HTML into the parent window's path_of_active_page element when
           // that element exists.
           out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
  out.print(trace_all.toString());
           out.write("\";\n    }\n}\n\n</script>\n\n");
  
           // Hidden inputs carry the numeric page constant and its string page id for client-side
           // scripts.
           out.println("<input type=hidden name=pageId value=" + "'" +  subMenu +  "'" + ">");
           out.println("<input type=hidden name=pageStr value=" + "'" +  ctx.getPageId(subMenu) +  "'" + ">");
           ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
           ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));

                
                // An invalid context gets only the warning. The flag is then set back to valid
                // because the context is shared across the session, and the next request must
                // start valid.
                if ( !ctx.isValid() ) 
                {
                    out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
                    out.println("You do not have privilege to access this page.<br>");
                    out.println(ctx.getGUIContext().getLook().endParagraph());
                    ctx.setValid( true );   
                } 
                else
                {  

            // Exposes the localized sync-failure and item-modified messages to client scripts as
            // properties of SMARTRENDERER, escaped for JS string literals.
            out.write("\n\n<script>\nfunction smartrenderer()\n{\n  this.SYNC_FAIL_JS = \"");
  out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString())); 
           out.write("\";\n  this.ITEM_MODIFIED_JS = \"");
  out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString())); 
           out.write("\";\n  return this;\n}\n\nvar  SMARTRENDERER = smartrenderer();\n</script>\n");
   
  
           out.write("\n\n");
               ButtonList bl = new ButtonList();

                // Built from the request and added as the first button. Its form fields are also
                // copied into the refresh form below, so the back target survives a refresh.
                BackLink bl_backlink = new BackLink(_request);
                 

                bl.addButton(ctx, bl_backlink);

                // The three ids are parsed through Checks; the is...Valid tests below then decide
                // between the "no info" message, current mode and historical mode.
                int job_id     = Checks.checkJobId(_request.getParameter("job_id"));
                int sch_id     = Checks.checkScheduleId(_request.getParameter("sch_id"));
                int sch_index  = Checks.checkScheduleIndex(_request.getParameter("sch_index"));
                
                
                if (!Checks.isJobIdValid(job_id))
                {
                    out.println(UtilBean.showResult(ctx, ctx.getMessage(ResourceList.SCHEDULER_INFO_NO_INFO_AVAILABLE_FOR_THIS_JOB).toString()));
                }
                else
                {
                    // Historical mode needs both a valid schedule id and a valid schedule index;
                    // with either one invalid, the page shows the job's current run.
                    boolean isHistorical = Checks.isScheduleIdValid(sch_id) && Checks.isScheduleIndexValid(sch_index);
                    WebAction job_compare_wa = null;
                    WebAction schedule_compare_wa = null;

                    if (!isHistorical)
                    {
                        
                        // Refresh is offered only in current mode, because a running job's
                        // progress changes; it submits page_refresh_form, which posts back to this
                        // page.
                        bl.addButton(UtilBean.getSubmitButtonJS(
                             ctx,
                             ctx.getMap(ResourceList.SCHEDULER_MAP_REFRESH), 
                             "onClick='document.page_refresh_form.submit(); return false'", true));
                        
                        
                        // A null result means the job is not running now. In that case the compare
                        // actions stay null, and the report and compare buttons below are left
                        // out.
                        RunningInfoPlus runningInfoPlus = JobStatus.getRunningInfoPlusByJobId(job_id);
 
                        if ( runningInfoPlus != null )
                        {
                            // Replaces the requested schedule id with the running schedule's id,
                            // so the progress output, the buttons and the refresh form all refer
                            // to the run in progress.
                            sch_id = runningInfoPlus.getScheduleId();
                            
 out.println(ScheduleDetailViewer.getRunProgressInfo( ctx, _request, subMenu, job_id, sch_id, runningInfoPlus.getSchDetail()) ); 

                            job_compare_wa         = new SchRunProgressForJobCurrentCompareWA(ctx, job_id, sch_id, sch_index);
                            schedule_compare_wa    = new SchRunProgressForScheduleCurrentCompareWA(ctx, job_id, sch_id, sch_index);
                        }
                        else
                            out.println(UtilBean.showResult(ctx, ctx.getMessage(ResourceList.SCHEDULER_INFO_JOB_NOT_RUNNING_NOW).toString()));
                    }
                    else
                    {
                        // historical mode
                        
 out.println(ScheduleDetailViewer.getRunProgressInfo( ctx, _request, subMenu, job_id, sch_id, sch_index) ); 

                        job_compare_wa         = new SchRunProgressForJobHistoricalCompareWA(ctx, job_id, sch_id, sch_index);
                        schedule_compare_wa    = new SchRunProgressForScheduleHistoricalCompareWA(ctx, job_id, sch_id, sch_index);
                    }

                    // Both actions are set together in each branch, so this is true in historical
                    // mode and in current mode when the job is running.
                    if (job_compare_wa != null && schedule_compare_wa != null)
                    {
                        
                        // The chart, performance and debug buttons pass job id, schedule id and
                        // schedule index as quoted strings to client-side submit functions.
                        bl.addButton(UtilBean.getSubmitButtonJS(
                             ctx,
                             ctx.getImage(ResourceList.ADMINISTRATION_IMAGE_SCHEDULE_RUN_INFO), 
                             "onClick='submit_schedule_run_info(\"" + job_id + "\", \"" + sch_id + "\", \"" + sch_index + "\"); return false;'", true,
                             ctx.getMessage(ResourceList.ADMIN_INFO_BUTTON_STRING_PROGRESS_CHART).toString()));
                        
                        
                        bl.addButton(UtilBean.getSubmitButtonJS(
                             ctx,
                             ctx.getImage(ResourceList.ADMINISTRATION_IMAGE_SCHEDULE_RUN_PERF), 
                             "onClick='submit_schedule_run_perf_info(\"" + job_id + "\", \"" + sch_id + "\", \"" + sch_index + "\"); return false;'", true,
                             ctx.getMessage(ResourceList.ADMIN_INFO_BUTTON_STRING_PERFORMANCE).toString()));                         
                        
                        
                        bl.addButton(UtilBean.getSubmitButtonJS(
                             ctx,
                             ctx.getImage(ResourceList.ADMINISTRATION_IMAGE_SCHEDULE_RUN_DEBUG), 
                             "onClick='submit_schedule_run_debug_info(\"" + job_id + "\", \"" + sch_id + "\", \"" + sch_index + "\"); return false;'", true,
                             ctx.getMessage(ResourceList.ADMIN_INFO_BUTTON_STRING_DEBUG_REPORT).toString()));                            

                        
                        // Not a submit button: a plain image-and-text cell labelling the progress
                        // table view currently shown.
                        bl.addButton("<table border=0><tr><td>" + ctx.getImageString(ResourceList.ADMINISTRATION_IMAGE_SCHEDULE_RUN_PROG) + "</td><td>" + ctx.getMessage(ResourceList.ADMIN_INFO_BUTTON_STRING_PROGRESS_TABLE).toString() + "</td></tr></table>");
                        
                        

                        bl.addButton(job_compare_wa.getSubmit(true));
                        bl.addButton(schedule_compare_wa.getSubmit(true));
                    }

                    out.println("<p>");
                    // The look's scroller wraps the button list, then the list's own HTML is
                    // printed after it.
                    out.println(ctx.getGUIContext().getLook().getScroller(subMenu, bl));
                    out.println(bl.toString());
                }

            out.write("\n\n");
 // The job form and all four compare forms with their scripts are printed in both modes, whatever
 // buttons were added, for every request that passed the access check.
 out.print( JobStatus.getJobForm( ctx, bl_backlink) ); 

            out.write("\n");
 out.print( SchRunProgressForJobHistoricalCompareWA.getFormAndJS( ctx, bl_backlink) ); 

            out.write("\n");
 out.print( SchRunProgressForScheduleHistoricalCompareWA.getFormAndJS( ctx, bl_backlink) ); 

            out.write("\n");
 out.print( SchRunProgressForJobCurrentCompareWA.getFormAndJS( ctx, bl_backlink) ); 

            out.write("\n");
 out.print( SchRunProgressForScheduleCurrentCompareWA.getFormAndJS( ctx, bl_backlink) ); 

            // Posts back to this page with the current ids. In current mode sch_id holds the
            // running schedule's id set above rather than the requested value.
            out.write("\n<form method=post name=page_refresh_form action='");
  out.print(Tools.getURL(ctx, subMenu)); 
           out.write("'>\n    <input type=hidden name=job_id value='");
 out.print(job_id); 
           out.write("'>\n    <input type=hidden name=sch_id value='");
 out.print(sch_id); 
           out.write("'>\n    <input type=hidden name=sch_index value='");
 out.print(sch_index); 
           out.write("'>\n    ");
 out.print(bl_backlink.getIntoForm()); 
           out.write("\n</form>\n\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");

            out.write("\n\n\n<!-- start footer -->\n\n");
                }

                    // Ends the body segment for both the warning path and the normal path, since
                    // this sits after the validity branch closes.
                    ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));

            // Client time is measured from the initialTime set in the head script to the moment
            // this footer script runs.
            out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");
 


                    try
                    {
                        // Failures in timing or in storing the figure are printed and swallowed so
                        // the footer still renders.
                        timer.stop();  
                        out.println( "sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";" );
                        com.ibm.ccd.perf.common.AustinPerformance.update(subMenu, timer.getDiff());
                    }
                    catch (Throwable th1)
                    {
                        th1.printStackTrace();
                    }

            out.write("\n// alert(sPerformance);\n</script>\n\n");

                out.println(ctx.getGUIContext().getLook().displayBottomRow( subMenu ));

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
 } catch (Throwable th) {
                // The default reaction to any rendering error is a script that sends the top
                // window to the static error page.
                String exceptionMessage = "<script language=\"JavaScript\">\n" +
	                              "top.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
	                              "</script>\n";
                try
                {
                    // Only exceptions outside the AustinException type are logged here.
                    if (!(th instanceof AustinException ))
                        Logger.getLogger("jsp.footer").error("Not an AustinException", th);
                    // With exception_visible set to "true" in configuration and an Austin user,
                    // the stack trace is shown in the page instead of the redirect.
                    if ("true".equals(Configuration.getValue("exception_visible", "")) && ctx.isAustin())
                    {
                        CharArrayWriter baos = new CharArrayWriter(1000);
                        PrintWriter pw = new PrintWriter(baos);
                        th.printStackTrace(pw);
                        exceptionMessage = UtilBean.showError(ctx, baos.toString());
                        pw.close();
                    }
                }
                catch (Throwable th1)
                {
                }
                finally 
                {
                    // Runs even when building the detailed message fails, so the client always
                    // gets either the redirect or the trace.
                    out.println(exceptionMessage);
                }
			}
                finally
                {
                    try 
                    {
                        // Cleans up the page's database state first, then dumps the perf log
                        // inside a transaction that is committed. A failure rolls back that
                        // transaction and is logged, and cleanUp runs again in every case.
                        ctx.getDBContext().cleanUp();
                        ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
                	    ctx.getDBContext().useTransaction();
                        ctx.getPerfLog().dump();
                        ctx.getDBContext().commit();
                    } 
                    catch (Throwable th1) 
                    { 
                        ctx.getDBContext().rollback(); 
                        th1.printStackTrace();
                        Logger.getLogger("jsp.footer").error("Performance: rollback", th1);
                    } 
                    finally 
                    { 
                        ctx.getDBContext().cleanUp(); 
                    }
                    // Paired with registerJSP at the start of the page; sits in the finally so the
                    // thread is unregistered even after an error.
                    common.util.FuzaoThread.unregisterThread();
                }

                
                // Code run during rendering can request a forward through the GUI context; it is
                // honoured here, after cleanup, instead of sending the rendered page.
                if ((null != ctx && null != ctx.getGUIContext()) && ctx.getGUIContext().isJSPForwardSet())
                {
                    StringBuffer forwardParamString = new StringBuffer("");
                    HashMap forwardParam = ctx.getGUIContext().getJSPForwardParams();
                    if ((null != forwardParam) && (forwardParam.size() > 0))
                    {
                        int i = 0;
                        Iterator it = forwardParam.entrySet().iterator();
                       
                        while (it.hasNext())
                        {
                            Map.Entry me = (Map.Entry)it.next();
                            String name = (String)me.getKey();
                            String value = (String)me.getValue();
                          
                            // The first parameter is prefixed with "?" and later ones with "&".
                            // Order follows HashMap iteration, and names and values are appended
                            // as they are.
                            if (i == 0)
                            {
                                forwardParamString.append("?" + name + "=" + value + "");
                            }
                            else
                            {
                                forwardParamString.append("&" + name + "=" + value + "");
                            }
                                
                            i++;
                        }
                    }

                    // Re-reads the UTF-8 bytes of the query string as ISO8859-1, so each non-ASCII
                    // character becomes its UTF-8 byte sequence as Latin-1 characters. For
                    // example, "é" turns into two characters.
                    String jspForward = ctx.getGUIContext().getJSPForwardURL() + new String( forwardParamString.toString().getBytes("UTF-8"), "ISO8859-1");
                    // Clears the stored target in the session-wide GUI context so the next request
                    // does not forward again.
                    ctx.getGUIContext().setJSPForwardURL(null);
                    out.clear();
                    pageContext.forward(jspForward);
                    return;
                }  

            out.write("\n");
            out.write("\n");
            out.write("\n");
 
        } catch (Throwable t) {
	    // Drops any partial page output before the container's error handling writes its own
	    // response.
	    if (out != null && out.getBufferSize() != 0)
                out.clearBuffer();

            if (pageContext != null) 
                pageContext.handlePageException(t);
        } finally {
	    // Releases any tag handlers left on the state stack, then hands the page context back to
	    // the factory, whether or not the request failed.
	    while (!_jspx_iState.empty())
	    ((javax.servlet.jsp.tagext.Tag)_jspx_iState.pop()).release();
	    if (_jspxFactory != null)
                _jspxFactory.releasePageContext(pageContext);
        }
    }
}
