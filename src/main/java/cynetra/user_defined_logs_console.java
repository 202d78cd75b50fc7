/*
 * Renders an HTML page that lists the user-defined logs of one container, which is either a
 * catalog or a category tree. From this page a user can open a log for editing, create a new log,
 * or delete one. A request passes through _jspService in this order: it gets or creates the
 * session context, checks login and privileges, and writes the header scripts and breadcrumb path.
 * It then optionally deletes a log, lists the container's logs in a table, and writes two hidden
 * forms. Edit and new post to the detail page, and delete posts back here. Finally it dumps
 * performance data in its own transaction and follows any pending forward URL stored in the
 * session-scoped context object "ctx", which every step reads and changes.
 */
package cynetra;

import com.ibm.ccd.content.common.UserDefinedLog;
import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;

import common.context.AustinContext;
import common.enum_.gen.ContainerTypeEnum;
import common.error.AustinException;
import common.gendb.GenSecLogUseractivity;
import common.gendb.GenSecLogUseractivityTable;
import common.jspTools.TableBean;
import common.jspTools.UtilBean;
import common.locale.ResourceList;
import common.logger.Logger;
import common.menu.TopMenu2;
import common.menu.interfaces.IColorScheme;
import common.security.interfaces.IUserData;
import common.selectBeans.BackLink;
import common.util.ButtonList;
import common.util.Const;

import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.util.Locale;
import java.util.Stack;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import org.apache.jasper.runtime.JspException;

public class user_defined_logs_console extends com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase
     {

    /**
     * Page identifier for this page. It is the key used for the page URL, title, menu, view
     * privilege, activity log entries and performance timings, and the delete form posts back to
     * the URL derived from it.
     */
    static int subMenu = common.locale.ResourceList.PAGE_OBJ_USER_DEFINED_LOGS_CONSOLE;

    static final String cvsHeader = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/src/java/com/ibm/ccd/content/jsp/user_defined_logs_console.jsp#1 $";
    static final String cvsTagName = "$Name$";



    /**
     * Runs once per servlet instance, through the double-checked _jspx_inited flag in _jspService.
     */
    public final void _jspx_init() throws JspException {
    }

    /**
     * Replaces each of the five characters & < > " ' with its HTML entity and copies every other
     * character unchanged, so "a'b<c" becomes "a&#39;b&lt;c". Because both quote characters are
     * escaped, the result can go into single-quoted or double-quoted attributes, and this page
     * uses both. A null input returns null.
     */
    private static String escapeHtml(String s) {
        if (s == null)
            return null;
        // Capacity starts at the input length and grows as the longer entities are appended.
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




    /**
     * Tested outside the lock and again inside it, so concurrent first requests do not both run
     * _jspx_init.
     */
    private static boolean _jspx_inited = false;

    /**
     * Handles one request, writing the whole page to the JSP writer. An early login forward and
     * the final forward both return after clearing the buffered output. Any Throwable that escapes
     * the page's own handlers reaches the outermost catch, which hands it to handlePageException.
     */
    public void _jspService(HttpServletRequest request, HttpServletResponse response)
          throws java.io.IOException, ServletException {

					    //  local variables
							JspFactory _jspxFactory = null; 
							javax.servlet.jsp.PageContext pageContext = null;
							HttpSession session = null;
							JspWriter out = null; 
							// Any tag left on this stack is released in the outermost finally.
							Stack _jspx_nestTags = new Stack();
        			try {
		    		      if (!_jspx_inited) { 		          
		      					synchronized (this) { 	
		        					if (!_jspx_inited) { 
		          					_jspx_init(); 	       
		          					_jspx_inited = true;
		        					}  //  end if
		       					}  //  end synchronized 
								} //  end if
          			_jspxFactory = JspFactory.getDefaultFactory();
									// A later call replaces this content type with one whose
									// charset comes from Const.CHARSET_VALUE.
									response.setContentType("text/html;charset=ISO-8859-1");			
									// The page gets a session, an 8192-character buffer and
									// autoflush. The buffer is what lets out.clear() discard
									// output before a forward, as long as nothing has been flushed
									// yet.
									pageContext = _jspxFactory.getPageContext(this, request, response,"", true, 8192, true);
									pageContext.getServletContext();
									pageContext.getServletConfig();
									session = pageContext.getSession();	
									out = pageContext.getOut();
									out.write("<!--\n-- Example Vendor Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Example Vendor 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure\n-- restricted by GSA ADP Schedule Contract with Example Vendor.\n-->\n\n");
									out.write("\n");
									out.write("\n");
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

					//Do not allow proxies to cache the page.
  					response.setHeader("Pragma", "no-cache");
  					response.setHeader("Expires", "-1");
  					response.setHeader("Cache-Control", "no-cache");
	    out.write("\n\n");
	    out.write("\n\n");
	    response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
	    out.write("\n");
	    	AustinContext ctx = null;
			// Locking on the session makes concurrent requests of one session share a single
			// context object instead of each creating its own.
			synchronized (session) {
			ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
			if (ctx == null) {
				try {
					// The context is created through Beans.instantiate with this class's loader
					// and then stored under "ctx" in session scope for later requests.
					ctx = (AustinContext) java.beans.Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
				} catch (ClassNotFoundException exc) {
					// Both creation failures propagate to the outermost catch, which passes them
					// to handlePageException.
					throw new java.lang.InstantiationException(exc.getMessage());
				} catch (Exception exc) {
					throw new ServletException(
					" Cannot create bean of class " + "common.context.AustinContext", exc);
				}
				
         pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);   
			}
			}
       
		    out.write("\n");
        

			    // All request parameters below are read through this wrapper instead of the raw
			    // request.
			    common.appsvr.current.context.FuzaoRequest frequest = new common.appsvr.current.context.FuzaoRequest(request);
			
				// A non-null trigo_login value (as checkString reports it) reinitializes the
				// context from the request. This happens before the validity test, so a login
				// request can make the context valid.
				if (null != common.util.StringUtils.checkString(frequest.getParameter("trigo_login"), null))
					ctx.initializeContextFromRequest(frequest);
				
				if (!ctx.getSecurityContext().isValid())
				{
					String JSPForwardURL;

					// The current URL, with its query string, is kept as the forward target only
					// for the secure invoker page or for a login request. Otherwise the stored
					// target is cleared to null.
					if ((subMenu == common.locale.ResourceList.PAGE_OBJ_SECURE_INVOKER)
						|| (null != common.util.StringUtils.checkString(frequest.getParameter("trigo_login"), null)))
					{
						JSPForwardURL = frequest.getRequestURI() + "?" + frequest.getQueryString();
        	
					}else
					{
						JSPForwardURL = null;
					}
        	
					ctx.getGUIContext().setJSPForwardURL(JSPForwardURL);
		out.write("\n");
		// Discards what has been buffered so far so that pageContext.forward can send the login
		// page in its place.
		out.clear();
            
					// Redirect the user to the login page. 
					pageContext.forward(common.menu.Tools.getURL(ctx, common.locale.ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");

		    // Returning here skips the inner try, so performance dumping and thread unregistering
		    // do not run for this request. The outermost finally still releases the page context.
		    return ;
				}
	    	
				try
				{
          
					// Matched by FuzaoThread.unregisterThread in the inner finally, which runs
					// even when the body throws.
					common.util.FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
          
					// Reset the performance log.
 					ctx.getPerfLog().reset();
        
					// Log the beginning of page perf. 
			    ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

					// Access is denied when the user lacks the view action of the page;
					// a few special pages are exempt from this check.
					boolean noPrivilege = (subMenu != common.locale.ResourceList.PAGE_OBJ_NO_PRIVILEGE)
                && (subMenu != common.locale.ResourceList.PAGE_OBJ_SIGN_OUT)
         				&& !ctx.getSecurityContext().hasAccess(common.security.ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view"))
          			&& (subMenu != common.locale.ResourceList.PAGE_OBJ_ADM_EFF_COMPANY)
          			&& (subMenu != common.locale.ResourceList.PAGE_OBJ_RENDERER)
          			&& (subMenu != common.locale.ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP)
          			&& (subMenu != common.locale.ResourceList.PAGE_OBJ_SIGN_OUT);

		      	// Some pages may only be seen by Austin users.
          boolean austinOnly = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();
					
					// Mark the context invalid so that the body shows the no-privilege warning; help pages stay visible.
					if ((noPrivilege || austinOnly) && (ctx.getPageId(subMenu).indexOf("HELP_") != 0))
          {
      			  // This makes the body branch write the warning instead of the page content. The
      			  // warning branch sets the flag back to true so the next request starts valid.
      			  ctx.setValid(false);
          }
						
       	  ctx.getGUIContext().setCurrentSubMenu(subMenu);
					// Read once here. The activity log uses it for Austin users.
					int companyId = ctx.getCompanyId();
		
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
    						String fontStyle = "";
								// When the GB18030_enabled setting is "on", fontStyle adds a
								// font-family style to the popup cell written by the show() script
								// below. Otherwise it stays empty.
								String enableGB18030 = common.util.Configuration.getValue("GB18030_enabled","off");
	    	    
								if (enableGB18030.equals("on"))
			            fontStyle = "style=\"font-family:宋体-18030\"";	
	    	    		
						    out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
						    out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n    // i18n_begin by rroe, 2004-07-12\n    var oPopup = window.createPopup();\nfunction show(obj)\n{   \n    \n    var display='<table><tr><td nowrap ");
             out.print(fontStyle);
						    out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n//i18n_end\n</script>\n\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");
		// The server time printed near the end of the page is read from this timer after stop().
		AustinTimer timer = new AustinTimer();
 
                // A locale parameter is split on underscores into language, country and variant.
                // "fr_CA_x" gives ("fr","CA","x") and "de" gives ("de","",""). Tokens beyond the
                // third are ignored, and an empty value yields an empty Locale.
                if (null != frequest.getParameter("locale"))
                {
                    String strLocale = frequest.getParameter("locale");
                    String strCountry = "";
                    String strVariant = "";
                    String strLanguage = "";
                    
                    StringTokenizer st = new StringTokenizer(strLocale, "_");
                    if (st.hasMoreTokens())
                    {
                        strLanguage = st.nextToken();
                        
                        if (st.hasMoreTokens())
                        {
                            strCountry = st.nextToken();
                            
                            if (st.hasMoreTokens())
                                strVariant = st.nextToken();
                        }
                    }
                    ctx.getLocaleContext().setLocale(new Locale(strLanguage, strCountry, strVariant));
                }

				// Log user activity.
				if (1 == (((IUserData)ctx.getSecurityContext()).getLogFlag() & 1))
				{
					int userId = ((IUserData)ctx.getSecurityContext()).getUserId();
      
					// Austin users' activity is logged under the current company id.
					int activityCompanyId = (ctx.isAustin())? companyId: ((IUserData)ctx.getSecurityContext()).getCompanyId();
					GenSecLogUseractivityTable.insert(ctx, 
											new GenSecLogUseractivity(userId, activityCompanyId, subMenu, new java.util.Date()));
				}
		
        // Store page context into context. 
				ctx.getLocalContext().setPage(subMenu);
        
    		// This header section stays open until just after the hidden pageId and pageStr inputs
    		// are written.
    		ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu)); 

				if (null != frequest.getParameter("display_look"))
					ctx.getGUIContext().buildLook(frequest.getParameter("display_look"));
        
		    out.write("\n\n<html ");
		     // Bidirectional-region locales get dir="RTL" on the html element.
		     if (common.util.LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale()))
			    out.write(" dir=\"RTL\" ");
		    out.write(">\n<head>\n<title>");
             out.print( common.menu.Tools.displayTitle(ctx,subMenu));
		    out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
             out.print( Const.CHARSET_VALUE);
		    out.write("\">\n\n");
             out.print( common.jspTools.UtilBean.getHeadFont());
		    out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
		    out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
		    out.write("\n\n");
             out.print(  ctx.getGUIContext().getLook().getStyleSheet());
		    out.write("\n\n");
             out.print( common.jspTools.UtilBean.getAppFont(ctx));
		    out.write("\n\n");

		    // set default session timeout as 30 minutes if not configured
		    int sessionTimeout = common.util.StringUtils.checkInt(common.util.Configuration.getValue("max_inactive_interval"), 1800);
		    
		    // show a msg to let user know session is going to expired with 1/6 sessionTimeout left
		    int timeoutMessageGap = sessionTimeout / 6;
		    
		    
		    // Each script timer checks the time since the last post. Once the threshold is
		    // reached, it asks the user and, if confirmed, submits a reset form and schedules the
		    // next check. Otherwise it reschedules itself for the remaining time. IE4 submits
		    // through a hidden iframe, and other browsers use a popup window.
		    out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
             out.print(( sessionTimeout - timeoutMessageGap) * 1000);
		    out.write(")\n        {\n            if (window.confirm(\"");
             out.print( ctx.getMessage(common.locale.ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] {(timeoutMessageGap / 60) + ""}));
		    out.write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
             out.print(( sessionTimeout - timeoutMessageGap) * 1000);
		    out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
             out.print(( sessionTimeout - timeoutMessageGap) * 1000);
		    out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
             out.print(( sessionTimeout - timeoutMessageGap) * 1000);
		    out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");
             out.print(ctx.getMessage(common.locale.ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] {(timeoutMessageGap / 60) + ""}));
		    out.write("\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
             out.print(( sessionTimeout - timeoutMessageGap) * 1000);
		    out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
             out.print(( sessionTimeout - timeoutMessageGap) * 1000);
		    out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
             out.print(( sessionTimeout - timeoutMessageGap) * 1000);
		    out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
             out.print(( sessionTimeout - timeoutMessageGap) * 1000);
		    out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
             out.print( common.jspTools.UtilBean.getToolbarPos(ctx));
		    out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

StringBuffer tempPathBuffer = new StringBuffer();
StringBuffer tempStringbuffer = new StringBuffer();
// The color scheme is taken from the current page's menu before the loop climbs to parents, so
// every separator image comes from this page's scheme.
TopMenu2 tempCurrentMenu = ctx.getMenu(subMenu);
IColorScheme scheme = ctx.getGUIContext().getColorScheme(tempCurrentMenu.getColorSchemeName());
tempPathBuffer.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
tempStringbuffer.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
tempStringbuffer.append("<b><font color='#111111'>");
// The current page itself ends the path as plain bold text, without a link.
tempStringbuffer.append(tempCurrentMenu.getMainPageName(ctx));
tempStringbuffer.append("</font></b></td>");


// Prepend a link for every parent menu up to the top one.
while (tempCurrentMenu.getParentMenu() != null)
{
							
	// Each pass moves one menu level up and puts a link cell and a separator cell in front of the
	// cells built so far. For page C under B under A, the first pass gives [B][sep][C] and the
	// second gives [A][sep][B][sep][C]. The top menu, which has no parent, is labelled by getName
	// and the others by their main page name.
	tempCurrentMenu = tempCurrentMenu.getParentMenu();
	String strActiveItemName = tempCurrentMenu.getParentMenu()==null ? tempCurrentMenu.getName() : tempCurrentMenu.getMainPageName(ctx);

	// Holding the old buffer and starting a new one is how the loop prepends the new cells instead
	// of appending them.
	StringBuffer sbTemp = tempStringbuffer;
	tempStringbuffer = new StringBuffer();
	tempStringbuffer
		.append("<td valign='middle' nowrap style='font-size:7pt'>")
		.append("<a target=rightframe href='").append(ctx.getPageURL(tempCurrentMenu.getMainPageId())).append("'><b><font color='#111111'>")
		.append(strActiveItemName)
		.append("</font></b></a></td>");

	tempStringbuffer.append("<td valign='middle'>").append(scheme.getSeparatorImgTag(ctx)).append("</td>");

	tempStringbuffer.append(sbTemp);
}

tempPathBuffer.append(tempStringbuffer);
tempPathBuffer.append("</tr></table>");
		    out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");
             // Pages flagged for adding register a link to themselves in the left frame's
             // last-visited module. The script reaches that frame through three nested frame
             // levels and does nothing if any level is missing.
             if (ctx.getPageAddFlag(subMenu)) {
        	out.write("\n   page_bookmark_mylinks_submenu_id = '");
                 out.print( ctx.getPageId(subMenu));
        	out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
                 out.print( subMenu);
        	out.write("', '");
                 // The anchor markup is escaped for JavaScript because it is emitted inside a
                 // single-quoted string argument.
                 out.print( common.util.StringUtils.escapeForJS("<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(subMenu) + "\">" + "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" + ctx.getPageTitle(subMenu) + "</td></a>"));
        	out.write("');\n           }\n        }\n    }\n");
            }
        
		    out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
             // The breadcrumb markup built above replaces the inner HTML of the parent window's
             // path_of_active_page element, when that element exists.
             out.print(tempPathBuffer.toString());
		    out.write("\";\n    }\n}\n\n</script>\n\n");

        // These two hidden inputs sit outside any form and carry the numeric page id and its
        // string id.
        out.println("<input type=hidden name=pageId value='" + subMenu + "'>");
        out.println("<input type=hidden name=pageStr value='" +  ctx.getPageId(subMenu) + "'>");
		    
    		ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));     
    		ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));	 
		
				// The context is invalid here only when the privilege check above marked it so.
				if (ctx.isValid())
				{
		    out.write("\n\n<script>\nfunction smartrenderer()\n{\n  this.SYNC_FAIL_JS = \"");
             out.print(common.util.StringUtils.escapeForJS( ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()));
		    out.write("\";\n  this.ITEM_MODIFIED_JS = \"");
             out.print(common.util.StringUtils.escapeForJS( ctx.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()));
		    out.write("\";\n  return this;\n}\n\nvar  SMARTRENDERER = smartrenderer();\n</script>\n");
		    out.write("\n\n");
		    // Edit and new both post log_entry_form to the detail page, setting doit to "edit" or
		    // "new_udl". Delete asks for confirmation and then posts log_form back to this page
		    // with doit "delete".
		    out.write("\n\n<script language=JavaScript>\n    function submitEditLogDetail(udl_id)\n    {\n        var formObj = document.log_entry_form;\n        formObj.udl_id.value = udl_id;\n        formObj.doit.value = 'edit';\n        formObj.submit();\n        return true;\n    }\n\n    function submitDeleteLog(udl_id)\n    {\n        if (!confirm(\"");
             out.print( ctx.getMessage(ResourceList.CATALOG_INFO_SURE_WANNA_DEL_SELECTED_LOG).toString());
		    out.write("\"))\n            return;\n\n        var formObj = document.log_form;\n        formObj.udl_id.value = udl_id;\n        formObj.submit();\n        return true;\n    }\n\n    function submitNewLog()\n    {\n        var formObj = document.log_entry_form;\n        formObj.doit.value = 'new_udl';\n        formObj.submit();\n        return true;\n    }\n</script>\n\n\n");

// Missing or non-numeric values fall back to container id -1, container type "CATALOG" and action
// "edit". Only "delete" triggers any work on this page.
int container_id = common.util.StringUtils.checkInt(frequest.getParameter("udl_container_id"), -1);
String container_type = common.util.StringUtils.checkString(frequest.getParameter("udl_container_type"), "CATALOG");
String doit = common.util.StringUtils.checkString(frequest.getParameter("doit"), "edit");

BackLink backLink = new BackLink(frequest);
// The new back link points at this page and carries the container id and type as hidden inputs, so
// the detail page can return to the same list. The type is escaped because it sits in a
// single-quoted attribute, while the id is an int.
BackLink newBackLink = backLink.addNewLink(common.menu.Tools.getURL(ctx, subMenu),
                                ctx.getMessage(ResourceList.CATALOG_INFO_USER_DEFINED_LOGS).toString(),
                                "<input type=hidden name=udl_container_id value=" + container_id + ">" +
                                "<input type=hidden name=udl_container_type value='" + escapeHtml(container_type) + "'>");
// Buttons appear in this order: space, back, space, new log.
ButtonList buttons = new ButtonList();

buttons.addSpace();
buttons.addButton(ctx, backLink);
buttons.addSpace();

String jsStr = "onclick='submitNewLog(); return false'";

buttons.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_NEW_BUTTON_LONG), 
                            ctx.getMessage(ResourceList.CATALOG_INFO_NEW_USER_DEFINED_LOGS).toString(), jsStr, true, 
                            ctx.getMessage(ResourceList.CATALOG_INFO_BUTTON_STRING_NEW).toString()));

// The delete runs before the logs are loaded, so a deleted log no longer appears in the table.
if (doit.equals("delete"))
{
    try
    {
        int log_id = common.util.StringUtils.checkInt(frequest.getParameter("udl_id"), -1);
        // Without a numeric udl_id the delete fails at once with an AustinException, which is
        // reported by the catch below while the list is still shown.
        if (log_id == -1)
            throw new AustinException("Trying to delete an invalid user defined log");

        UserDefinedLog log = UserDefinedLog.getLogById(ctx, log_id);
        
        // log.toDb(1) runs inside a transaction that is committed only when it returns normally.
        ctx.getDBContext().useTransaction();
        log.toDb(1);
        ctx.getDBContext().commit();

        out.println(UtilBean.showResult(ctx, ctx.getMessage(ResourceList.CATALOG_INFO_DELETED_USER_DEFINED_LOGS).toString()));
    }
    catch (AustinException e)
    {
        // Only AustinException is handled here, with a rollback and an error message. Any other
        // Throwable leaves the body and reaches the page's error handler.
        ctx.getDBContext().rollback();
        out.println(UtilBean.showError(ctx, ctx.getMessage(ResourceList.CATALOG_INFO_DELETE_FAIL_USER_DEFINED_LOGS).toString(), e));
    }
}
		
UserDefinedLog[] userLogs = UserDefinedLog.getLogByContainerIdContainerType(ctx, container_id, container_type);


// The second column has an empty header and holds each row's edit and delete buttons.
String colNames[] = { ctx.getMessage(ResourceList.CATALOG_INFO_LOG_NAME_CAPITAL).toString(), "" };

// The table title joins a label, the container type's display name and a container name. The
// catalog name is looked up when the type equals the catalog enum's database name, and the
// category tree name otherwise.
TableBean table = new TableBean(frequest, ctx, subMenu, 
                                ctx.getMessage(ResourceList.CATALOG_INFO_USER_DEFINED_LOGS_FOR).toString() + ContainerTypeEnum.getEnumFromDbName(container_type).toString(ctx) + " " + 
                                ((ContainerTypeEnum.CATALOG_ENUM.db.equals(container_type))? ctx.getCatalogMgr().getCatalogNameById(container_id) : ctx.getCatalogMgr().getCategoryTreeNameById(container_id)), 
                                colNames.length, colNames, null, "");

table.setMsgIfEmpty(ctx.getMessage(ResourceList.CATALOG_INFO_NO_USER_DEFINED_LOGS_IN_CONTAINER).toString());

for (int i = 0; i < userLogs.length; i++)
{
    // The column name array is reused for every row.
    String[] rowValues = colNames;
    rowValues[0] = userLogs[i].getName();

    ButtonList bList = new ButtonList();
    // Each button calls the matching script function with the log's id, which fills udl_id before
    // the form is submitted.
    bList.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_EDIT_BUTTON), 
                                   "onclick=\"submitEditLogDetail('" + userLogs[i].getId() + "'); return false\"", true, null));
    bList.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_DELETE_BUTTON), 
                                   "onclick=\"submitDeleteLog('" + userLogs[i].getId() + "'); return false\"", true, null));

    rowValues[1] = bList.toString();
    table.addRow(rowValues);

}
		    out.write("\n");
         out.print(table.displayTable());
		    // This form carries doit and udl_id, filled in by the scripts, along with the
		    // container fields and the new back link, to the detail page.
		    out.write("\n\n<form method=post name=log_entry_form action=\"");
             out.print(common.menu.Tools.getURL(ctx, common.locale.ResourceList.PAGE_OBJ_USER_DEFINED_LOGS_DETAIL));
		    out.write("\">\n    <input type=hidden name=doit>\n    <input type=hidden name=udl_id>\n    <input type=hidden name=udl_container_type value=\"");
             out.print(escapeHtml(container_type));
		    out.write("\">\n    <input type=hidden name=udl_container_id value=");
             out.print(container_id);
		    out.write(">\n    ");
             out.print(newBackLink.getIntoForm());
		    // The delete form posts back to this page with the original back link, so the back
		    // button still leads where it did before the delete.
		    out.write("\n</form>\n\n<form method=post name=log_form action=\"");
             out.print(common.menu.Tools.getURL(ctx, subMenu));
		    out.write("\">\n    <input type=hidden name=doit value=\"delete\">\n    <input type=hidden name=udl_id>\n    <input type=hidden name=udl_container_type value=\"");
             out.print(escapeHtml(container_type));
		    out.write("\">\n    <input type=hidden name=udl_container_id value=");
             out.print(container_id);
		    out.write(">\n    ");
             out.print(backLink.getIntoForm());
		    out.write("\n</form>\n<p>\n\n");

// The scroller is built from the same button list that is displayed right after it.
out.println(ctx.getGUIContext().getLook().getScroller(subMenu, buttons));
out.println(buttons.display());
        
		    out.write("\n\n<p>\n\n");
             out.print(TableBean.displayForm(ctx, frequest, subMenu));
		    out.write("\n\n");
		    out.write("\n");
		    out.write("\n");
		    out.write("\n");
		    out.write("\n\n\n<!-- start footer -->\n\n");

        }
        else
        {
          // Shown instead of the log list when the privilege check failed. No request parameter is
          // read on this path.
          out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
          out.println("You do not have privilege to access this page.<br>");
          out.println(ctx.getGUIContext().getLook().endParagraph());
          
          // Now dont forget to reset the context valid.
          ctx.setValid(true);
        }
        
        // The body section ends on both branches, whether valid or not.
        ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));
        
		    // The client time is measured from the initialTime value set at the top of the page's
		    // script.
		    out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");
		
			try
			{
			    // Any failure while stopping the timer or recording the timing is only printed, so
			    // it cannot break the page footer.
			    timer.stop();
			    out.println("sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";");
          AustinPerformance.update(subMenu, timer.getDiff());
			}
			catch (Throwable e)
			{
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
		}
		catch (Throwable exc)
		{
			// By default the error output is a script that sends the top window to the static
			// error page. It is replaced by a stack trace only when exception_visible is "true"
			// and the user is an Austin user.
			String executeScript = "<script language=\"JavaScript\">\n" +
                             "top.document.location.href = \"" + common.menu.Tools.getURL(ctx, common.locale.ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
                             "</script>\n";
                             
			try
			{
				// AustinException is left out of the jsp.footer log. Every other Throwable is
				// logged there with its stack trace.
				if (!(exc instanceof AustinException))
				{
					Logger.getLogger("jsp.footer").error("Not an AustinException", exc);
				}

				if ("true".equals(common.util.Configuration.getValue("exception_visible", "")) 
						&&
						ctx.isAustin())
				{
					CharArrayWriter caw = new CharArrayWriter(1000);
					PrintWriter pw = new PrintWriter(caw);
					exc.printStackTrace(pw);
					executeScript = UtilBean.showError(ctx, caw.toString());

					pw.close();
				}
			}
			catch (Throwable e)
			{
				// Ignore this exception.
			}
      finally
      {
      		// Whichever script was chosen is printed, even if building the stack trace failed.
      		out.println(executeScript);
		  }
		}
    finally
    {
		try
		{
            // The database context is cleaned up before the performance data is dumped in a
            // separate transaction. A failed dump is rolled back and logged, and cleanUp runs once
            // more in the finally.
            ctx.getDBContext().cleanUp();
			ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
			
			// Log the performance information.
			ctx.getDBContext().useTransaction();
			ctx.getPerfLog().dump();
			ctx.getDBContext().commit();
		}
		catch (Throwable e)
		{	
			ctx.getDBContext().rollback();
			e.printStackTrace();
			Logger.getLogger("jsp.footer").error("Performance: rollback", e);
		}
		finally
		{
			// Run the cleanup routine.
			ctx.getDBContext().cleanUp();
		}
      
		// Clear the thread vars.
		common.util.FuzaoThread.unregisterThread();
    }

// Now check if the guicontext forward url is set. If so forward
// the page to that url.
if ((null != ctx) &&
    (null != ctx.getGUIContext()) &&
    (ctx.getGUIContext().isJSPForwardSet()))
{
    // Forward parameters are joined in the map's iteration order, "?" before the first and "&"
    // before the rest, so {a=1, b=2} may give "?a=1&b=2". Keys and values are appended without
    // encoding.
    StringBuffer sbParams = new StringBuffer("");
    java.util.HashMap fwdParams = ctx.getGUIContext().getJSPForwardParams();
			    
    if ((null != fwdParams) &&
        (fwdParams.size() > 0))
    {
	int i = 0;
        //Iterate the set and add the params
        java.util.Set entrySet = fwdParams.entrySet();
	for (java.util.Iterator it = entrySet.iterator(); it.hasNext(); i++)
	{
            java.util.Map.Entry pair = (java.util.Map.Entry) it.next();

            String sKey = (String) pair.getKey();
            String sValue = (String) pair.getValue();
                            
            if (i == 0)
                sbParams.append("?" + sKey + "=" + sValue +"");
            else
                sbParams.append("&" + sKey + "=" + sValue +"");
	}
    }
    
    	
    // The query string is encoded as UTF-8 bytes, and each byte is then read back as one ISO8859-1
    // character, so a two-byte character becomes two characters.
    String sForwardURL = ctx.getGUIContext().getJSPForwardURL() + 
                          (new String(sbParams.toString().getBytes("UTF-8"), "ISO8859-1"));

    ctx.getGUIContext().setJSPForwardURL(null); //Clear it first so that the forward does not loop.
    // The whole page written so far is discarded before the forward. If autoflush has already
    // flushed the 8192-character buffer, clear() throws an IOException that reaches the outermost
    // catch.
    out.clear();
    pageContext.forward(sForwardURL);
    return;  
}


		    out.write("\n");
		    out.write("\n");
		    out.write("\n");
		     } catch (Throwable t) {
					// Buffered output is cleared first, so the error page does not follow a
					// partial page.
					if (out != null && out.getBufferSize() != 0)
				    out.clearBuffer();
					if (pageContext != null) pageContext.handlePageException(t);
				} finally {
					 while(!_jspx_nestTags.empty()) ((javax.servlet.jsp.tagext.Tag)_jspx_nestTags.pop()).release();
					// The page context is released even after an early return or an exception.
					if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
				}
       }
  
}
