/*
 * Renders the detail view of one alert description and can first enable or disable that alert when
 * the request asks for it. It then shows the event group, type, level, enabled state, conditions,
 * distribution targets and additional subscribed users in a table. Each request runs one fixed
 * sequence: find or create the session context, authenticate or forward to login, decide access,
 * write the shared header, the body and the footer timing script, then release database and
 * performance resources and follow any forward the context has queued. The session-scoped context
 * bean ctx carries all user, locale, GUI and database state. Hidden forms at the end of the body
 * post doit and alert_desc_id back to this page, which drives the enable/disable step on the next
 * request.
 */
package alerts;

import com.ibm.ccd.connectivity.common.Distribution;
import com.ibm.ccd.connectivity.common.DistributionGroup;
import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.enum_.gen.AlertEnum;
import common.enum_.gen.AlertLevelEnum;
import common.error.AustinException;
import common.event.Alerts;
import common.event.EventXML;
import common.gendb.GenEvtAdsAlertSubscription;
import common.gendb.GenEvtAdsAlertSubscriptionTable;
import common.gendb.GenEvtAldAlertDescription;
import common.gendb.GenEvtAldAlertDescriptionTable;
import common.gendb.GenSecCmpCompanyTable;
import common.gendb.GenSecLogUseractivity;
import common.gendb.GenSecLogUseractivityTable;
import common.gendb.GenSecScuUser;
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
import common.selectBeans.BackLink;
import common.util.Checks;
import common.util.StringUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

public class alert_sub_detail
  extends HttpJspBase
{

	/**
	 * Page id of this screen. It keys the page URL, title, access check, activity log entry,
	 * performance log labels, menu path and the hidden pageId field.
	 */
	static int subMenu = ResourceList.PAGE_OBJ_ALERT_SUB_DETAIL;


  public alert_sub_detail( ) {
  }

  static final String cvsHeader  = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/public_html/alerts/alert_sub_detail.jsp#1 $";
  static final String cvsTagName = "$Name:  $";

  /**
   * Static, so it is shared by every instance of the class. It records that _jspx_init has already
   * run.
   */
  private static boolean _jspx_inited = false;

  public final void _jspx_init() throws org.apache.jasper.runtime.JspException {
  }

  /**
   * Handles every request to the page. The page context is acquired first and is released in the
   * outermost finally. Everything written to out is buffered, which lets the login and final
   * forwards discard it with out.clear.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {

    JspFactory _jspxFactory = null;
    javax.servlet.jsp.PageContext pageContext = null;
    HttpSession session = null;
    JspWriter out = null;


    try {
      // Checked once outside the lock for speed and again inside it, so that concurrent first
      // requests run _jspx_init only once.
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
      // The arguments request a session, an 8192-byte output buffer and autoflush, with an empty
      // error page URL. The session and writer fetched below come from this context.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"", true, 8192, true);
      pageContext.getServletContext();
      pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();

      out.write("<!--\n");
      out.write("-- Acme Confidential\n");
      out.write("-- OCO Source Materials\n");
      out.write("-- 5724-I68.\n");
      out.write("-- (C) Copyright Acme Inc. 2000, 2004 - All Rights Reserved.\n");
      out.write("-- US Government Users Restricted Rights - Use, duplication or disclosure\n");
      out.write("-- restricted by GSA ADP Schedule Contract with Acme Inc.\n");
      out.write("-->\n");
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
      out.write("\n");
      out.write("\n\n");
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
      response.setHeader("Pragma","no-cache");    //HTTP 1.0
      response.setHeader("Expires","-1");  //Prevents caching at the proxy server
      response.setHeader("Cache-Control", "no-cache"); //HTTP 1.1
      out.write("\n\n");
      out.write("\n\n");

		// Replaces the ISO-8859-1 content type set above with the configured charset, because the
		// later call wins.
		response.setContentType("text/html; charset=" + common.util.Const.CHARSET_VALUE);

      out.write("\n");

    // ----------- create or find ctx bean

    boolean __page_custom_object_new = false;
    common.context.AustinContext ctx = null;
    // Locking on the session stops two concurrent requests of one user from each creating a
    // separate context bean and overwriting the other's.
    synchronized(session) {
       ctx = (common.context.AustinContext) pageContext.getAttribute(  "ctx", PageContext.SESSION_SCOPE);
	   if (ctx== null)
       {
           __page_custom_object_new = true;
		try {
			// Builds the bean by class name with this servlet's class loader. It is stored in
			// session scope right after, so later requests of the session reuse it.
			ctx = (common.context.AustinContext) java.beans.Beans.instantiate(
							(getClass().getClassLoader()),"common.context.AustinContext");
		}
		catch (ClassNotFoundException exc) {
			throw new InstantiationException(exc.getMessage());
		}
		catch (Exception exc) {
			throw new ServletException(" Cannot create bean of class " +
	"common.context.AustinContext" , exc);
		}
          pageContext.setAttribute( "ctx", ctx, PageContext.SESSION_SCOPE);
       }
    }

      out.write("\n");

   // -------------------------------------------------------------

    // Initialize Context with trigo_login if necessary

     FuzaoRequest fzrequest = new FuzaoRequest(request);
     // A non-null trigo_login value makes the context rebuild itself from this request before the
     // security check below. For example, a link carrying trigo_login can log a user in directly.
     String trigoLogin = common.util.StringUtils.checkString((String)fzrequest.getParameter("trigo_login"), null);

     if (null != trigoLogin)
     {
        ctx.initializeContextFromRequest(fzrequest) ;
     }

     // An unauthenticated context never reaches the page body. It is always forwarded to the login
     // page.
     if (!((ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid())
     {
         String uri = null;
         // Only if "View secure" is requested or trigo_login is provided...
         if ((subMenu != ResourceList.PAGE_OBJ_SECURE_INVOKER)
                 && null == trigoLogin
            )
         {
              uri = null;
          }
          else
          {
                uri = fzrequest.getRequestURI() + "?" + fzrequest.getQueryString();
          }

          ctx.getGUIContext().setJSPForwardURL(uri);

      out.write("\n");
      // Drops what the buffer holds so far, so the forward to the login page starts with an empty
      // response.
      out.clear();
      pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");

          return;
      }

 try
 {

     // Registers this page with the thread helper. The matching unregisterThread call sits in the
     // finally block near the end, so it runs even when rendering fails.
     common.util.FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
     // Clears earlier timings and opens the whole-page timer. That timer is closed in the final
     // cleanup block, before the log is dumped.
     ctx.getPerfLog().reset();
     ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));


     // True only when the page is not one of the listed exempt pages and the user lacks the action
     // named by the page id plus "__view". For example, a page id X needs action X__view.
     boolean noAccess = (
                                  ( subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE
                                    && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT
                                    && !((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view"))
            )
                             && (subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY)
                             && (subMenu != ResourceList.PAGE_OBJ_RENDERER)
                             && (subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP)
                             && (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT)
                               );

     // Page ids starting with HELP_ are never blocked; indexOf must be 0 for the exemption.
     // Austin-only pages also block any user for whom ctx.isAustin() is false.
     if ( (noAccess
           ||
           (ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin())
          ) && ((ctx.getPageId(subMenu)).indexOf("HELP_")!=0) )
     {
             // we are not allowed to see this page:
             // the body shows a privilege warning instead
             ctx.setValid(false);
     }

     ctx.getGUIContext().setCurrentSubMenu(subMenu);

     // Context company id. It is logged for Austin users in the activity record below.
     int nCompanyId = ctx.getCompanyId();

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
      out.write("\n");
      out.write("\n");
      out.write("\n\n<!-- i18n_begin by asmith, 2004-07-19 -->\n");
      out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\t\n<!-- i18n_end by asmith, 2004-07-19 -->\n\n");
      out.write("\n");
      out.write("\n");

	String font_family_for_gb18030 = "";
	// Only the exact configuration value "on" enables the font override. The value is an inline
	// style attribute inserted into the tooltip cell of the show() script.
	if ( common.util.Configuration.getValue("GB18030_enabled","off").equals("on") )
	{
	    font_family_for_gb18030 = "style=\"font-family:\u5b8b\u4f53-18030\"";
	}

      out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
      // The show() script builds a hidden popup first to measure the width the option text needs.
      // It then reopens the popup at the mouse offset with that width.
      out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n    // i18n_begin by bjones, 2004-07-12\n    var oPopup = window.createPopup();\nfunction show(obj)\n{   \n    \n    var display='<table><tr><td nowrap ");
      out.print( font_family_for_gb18030);
      out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n//i18n_end\n</script>\n\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");

    // measure performance for server /////////////////////////////////////
      AustinTimer timer = new AustinTimer();

			// A locale parameter overrides the user's locale for this request and is stored in the
			// context. For example, "de_CH" gives language de, country CH and an empty variant; a
			// bare "fr" leaves country and variant empty.
			if( null!= ((ServletRequest)fzrequest).getParameter("locale") )
			{
               // supply overrides locale of users record or client
               String strLocale = ( ((ServletRequest)fzrequest).getParameter("locale") );
               String language = "";
               String country = "";
               String variant = "";
               StringTokenizer st = new StringTokenizer(strLocale,"_");
               if(st.hasMoreTokens())
               {
                 language = st.nextToken();
                 if(st.hasMoreTokens())
                 {
                   country = st.nextToken();
                   if(st.hasMoreTokens())
                   {
                     variant = st.nextToken();
                   }
                 }
               }
               ctx.getLocaleContext().setLocale(new Locale(language, country, variant));
			}

			// store view history if user said so
			if( (((IUserData) ctx.getSecurityContext()).getLogFlag() & 1) == 1 )
			{
			    int nUserId = ((IUserData) ctx.getSecurityContext()).getUserId();
			    int nLogCompanyId;

			    // Austin users are logged under the context company, which they may have switched
			    // to. All other users are logged under the company of their own user record.
			    if(ctx.isAustin())
			    {
			        nLogCompanyId = nCompanyId;
		        }
			    else
			    {
			        nLogCompanyId = ((IUserData) ctx.getSecurityContext()).getCompanyId();
		        }

			    // Writes one activity row per view, holding user, company, page id and the current
			    // time.
			    GenSecLogUseractivityTable.insert( ctx, new GenSecLogUseractivity(nUserId,
																			  nLogCompanyId,
																			  subMenu,
																			  new java.util.Date()
						));
			}
			// Records this page in the local context. It happens after logging and before any
			// header output.
			ctx.getLocalContext().setPage(subMenu);

     ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));
     // ------------------------------------------
      if (  null!= ((ServletRequest)fzrequest).getParameter("display_look"))   // supersedes settings of user
      {
              // A display_look parameter rebuilds the look from the given value. The look supplies
              // the stylesheet and the paragraph and bottom-row markup used further down.
              ctx.getGUIContext().buildLook(  ( ((ServletRequest)fzrequest).getParameter("display_look") ));
      }

      out.write("\n\n<html ");

	// Bidi locales get dir="RTL" on the html element, so the whole page lays out right to left.
	if (common.util.LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale()))
	{

      out.write(" dir=\"RTL\" ");

	}

      out.write(">\n<head>\n<title>");

    out.print( common.menu.Tools.displayTitle(ctx, subMenu) );

      out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print( common.util.Const.CHARSET_VALUE);
      out.write("\">\n\n");
      out.print( common.jspTools.UtilBean.getHeadFont() );
      out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
      out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");

      out.write("\n\n");
      out.print( ctx.getGUIContext().getLook().getStyleSheet() );
      out.write("\n\n");
      out.print( common.jspTools.UtilBean.getAppFont(ctx) );
      out.write("\n\n");


	// this script sends a dynamic popup window to the server for a fake post
	// so no session is timed out while something is going on
	//
	int session_timeout = common.util.StringUtils.checkInt(common.util.Configuration.getValue("max_inactive_interval"), 1800);
	int warn_time = session_timeout/6;     // warn at one sixth of the session timeout before it expires

      out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      // Keep-alive threshold in milliseconds. For the default 1800 s, warn_time is 300 and the
      // threshold is (1800 - 300) * 1000 = 1500000 ms. The confirm message gets warn_time/60 = 5
      // minutes.
      out.print( (session_timeout - warn_time) * 1000);
      out.write(")\n        {\n            if (window.confirm(\"");
      out.print( ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] { warn_time/60 + "" }) );
      out.write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print( (session_timeout - warn_time) * 1000);
      out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print( (session_timeout - warn_time) * 1000);
      // If the threshold has not yet passed, the check is rescheduled for the remaining time:
      // threshold minus the time elapsed since the last post.
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print( (session_timeout - warn_time) * 1000);
      // The popup variant opens a tiny window that writes its own form and confirm script. If the
      // user confirms, the form posts to /blank.jsp so the session is refreshed, and the opener
      // reschedules the check.
      out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");
      out.print( ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] { warn_time/60 + "" }) );
      out.write("\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print( (session_timeout - warn_time) * 1000);
      out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print( (session_timeout - warn_time) * 1000);
      // IE4 clients submit a hidden form into a hidden iframe instead of a popup. Both variants
      // first schedule the check at the full threshold.
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print( (session_timeout - warn_time) * 1000);
      out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print( (session_timeout - warn_time) * 1000);
      out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
      out.print( common.jspTools.UtilBean.getToolbarPos(ctx) );
      out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

/* Builds the path display (above the page content) with localized strings. */

StringBuffer buf1 = new StringBuffer();
// buf2 always holds the path from the current menu level down to this page. Each parent found is
// put in front of it.
StringBuffer buf2 = new StringBuffer();

TopMenu2 pathmenu = ctx.getMenu(subMenu);
// The colour scheme named by this page's menu supplies the separator image placed between path
// entries.
IColorScheme theScheme = ctx.getGUIContext().getColorScheme(pathmenu.getColorSchemeName());

buf1.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
buf2.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
buf2.append("<b><font color='#111111'>");
buf2.append(pathmenu.getMainPageName(ctx));
buf2.append("</font></b></td>");

// Walks up the menu parents. For a chain Root > Mid > This, buf2 first holds This, then Mid +
// separator + This, then Root + separator + Mid + separator + This. The top menu shows its name;
// the other levels show their main page name as a link.
while(pathmenu.getParentMenu() != null)
{
    pathmenu = pathmenu.getParentMenu();
    String menuname = (null == pathmenu.getParentMenu()) ? pathmenu.getName() : pathmenu.getMainPageName(ctx);

    StringBuffer prevbuf2 = buf2;
    buf2 = new StringBuffer();
    buf2.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
    buf2.append(ctx.getPageURL(pathmenu.getMainPageId()));
    buf2.append("'><b><font color='#111111'>");
    buf2.append(menuname);
    buf2.append("</font></b></a></td>");
    buf2.append("<td valign='middle'>" + theScheme.getSeparatorImgTag(ctx) + "</td>");
    buf2.append(prevbuf2.toString());
}
// buf1 wraps the assembled path in a one-row table. The table is injected below into the parent
// frame's path_of_active_page element.
buf1.append(buf2.toString());
buf1.append("</tr></table>");

      out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");

    // Pages flagged as addable register a link to themselves with the left frame's last-visited
    // module, if that frame chain exists.
    if( ctx.getPageAddFlag(subMenu))
    {
        String strToBookmark = "<a class=popupMenu target=rightframe href=\""

          + ctx.getPageURL(subMenu)

         + "\">"
         + "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">"
         + ctx.getPageTitle(subMenu)
         + "</td></a>";

      out.write("\n   page_bookmark_mylinks_submenu_id = '");
      out.print( ctx.getPageId(subMenu));
      out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
      out.print( subMenu);
      out.write("', '");
      // Escaped because the link markup is placed inside a single-quoted JavaScript string
      // literal.
      out.print( StringUtils.escapeForJS(  strToBookmark));
      out.write("');\n           }\n        }\n    }\n");

    }

      out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
      // Inserted into a double-quoted JavaScript string. The path markup uses only single quotes
      // for its attributes.
      out.print( buf1.toString() );
      out.write("\";\n    }\n}\n\n</script>\n\n");
      // Hidden fields expose the numeric page id and its string id to client scripts.
      out.println( "<input type=hidden name=pageId value='" + subMenu + "'>");
      out.println( "<input type=hidden name=pageStr value='" + ctx.getPageId(subMenu) + "'>");
 ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));

    //-------------------------------------------------------------------
    //
    // BODY
    //
    //-------------------------------------------------------------------

     ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));

     // The invalid state set by the access check above ends here. It prints only the warning and
     // sets valid back to true, so the next request starts clean.
     if (!ctx.isValid())
     {
      out.println( ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
      out.println("You do not have privilege to access this page.<br>");
      out.println( ctx.getGUIContext().getLook().endParagraph() );
      ctx.setValid(true);
     }
     else  //  valid
     {

      // Exposes localized sync-fail and item-modified messages to client scripts through the
      // SMARTRENDERER object.
      out.write("\n\n<script>\nfunction smartrenderer()\n{\n  this.SYNC_FAIL_JS = \"");
      out.print( StringUtils.escapeForJS( ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()  ) );
      out.write("\";\n  this.ITEM_MODIFIED_JS = \"");
      out.print( StringUtils.escapeForJS( ctx.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()  ) );
      out.write("\";\n  return this;\n}\n\nvar  SMARTRENDERER = smartrenderer();\n</script>\n");
      // enable_alert and disable_alert copy the alert id into the hidden field of the matching
      // form at the end of the body and submit it. The form posts back to this page with doit set.
      out.write("\n\n<script language=\"JavaScript\">\n\nfunction detail_distribution_group(d_id)\n{\n    var f = document.detail_distribution_group_form;\n    f.groupId = d_id;\n    f.submit();\n    return true;\n}\nfunction detail_distribution(id)\n{\n    var f = document.detail_distribution_form;\n    f.dist_id = id;\n    f.submit();\n    return true;\n}\nfunction enable_alert(alert_desc_id)\n{\n    var f = document.enable_alert_form;\n    f.alert_desc_id.value = alert_desc_id;\n    f.submit();\n    return true;\n}\n\nfunction disable_alert(alert_desc_id)\n{\n    var f = document.disable_alert_form;\n    f.alert_desc_id.value = alert_desc_id;\n    f.submit();\n    return true;\n}\n</script>\n\n");

	//	----------------------------- support "alert_desc_id=" param--------------------------------------
	final String doit = StringUtils.checkString( ((ServletRequest)fzrequest).getParameter("doit"), "-1");
	final int nAlertDescId             = Checks.checkAlertDescId( ((ServletRequest)fzrequest).getParameter("alert_desc_id") );

	// The back link points at this page's URL with the alert description title. It is shown as the
	// back button under the detail table.
	BackLink bl = new BackLink(fzrequest);
	bl.addNewLink(Tools.getURL(ctx, subMenu),
                  ctx.getMessage(ResourceList.ALERTS_INFO_ALERTS_DESCRIPTION).toString(),"");

	// only the user's own alert is enabled or disabled, as the subscription console lists them
	final GenEvtAldAlertDescription ownAlert = GenEvtAldAlertDescriptionTable.getById(ctx, nAlertDescId);
	// False when no alert is found for the id. Both the user id and the effective company id must
	// match the current user.
	final boolean isOwnAlert = null != ownAlert && ownAlert.getUserId() == ((IUserData) ctx.getSecurityContext()).getUserId()
		&& ownAlert.getCompanyId() == ((IUserData) ctx.getSecurityContext()).getEffCmpId();
	// The update runs before the detail is read below, so the table already shows the new enabled
	// state.
	if (doit.equals("enable_alert") && isOwnAlert)
	{
		 try
         {
             // The update and its result message share one transaction. On AustinException the
             // transaction is rolled back and an error message is shown instead.
             ctx.getDBContext().useTransaction();
             GenEvtAldAlertDescriptionTable.updateEnabled(ctx, new GenEvtAldAlertDescription(nAlertDescId, AlertEnum.ENABLED_ENUM.db, Checks.checkUserId(null), GenSecCmpCompanyTable.COMPANY_ID_DEFAULT_VALUE, "", "", ""));
             out.println( UtilBean.showResult(ctx, ctx.getMessage(ResourceList.ALERTS_INFO_SUBSCRIPTION_ENABLED).toString()));
             ctx.getDBContext().commit();
         }
         catch(AustinException e)
         {
             ctx.getDBContext().rollback();
             out.println( UtilBean.showError(ctx,ctx.getMessage(ResourceList.ALERT_ERROR_ENABLING_ALERT_SUBSCRIPTION).toString(),e));
         }
     }
	if (doit.equals("disable_alert") && isOwnAlert)
	{
        try
        {
            ctx.getDBContext().useTransaction();
            // Same sequence as the enable branch, but it writes the disabled value.
            GenEvtAldAlertDescriptionTable.updateEnabled(ctx, new GenEvtAldAlertDescription(nAlertDescId, AlertEnum.DISABLE_ENUM.db, Checks.checkUserId(null), GenSecCmpCompanyTable.COMPANY_ID_DEFAULT_VALUE, "", "", ""));
        	out.println( UtilBean.showResult(ctx, ctx.getMessage(ResourceList.ALERTS_INFO_ALERT_SUBSCRIPTION_DISABLED).toString()));
    	    ctx.getDBContext().commit();
    	}
    	catch(AustinException e)
    	{
    	    ctx.getDBContext().rollback();
            out.println( UtilBean.showError(ctx, ctx.getMessage(ResourceList.ALERT_ERROR_DISABLING_ALERT_SUBSCRIPTION).toString(), e));
    	}
	}

	// create hash with name of icon images for event levels
	HashMap imageHash = new HashMap();
	imageHash.put(AlertLevelEnum.ERROR_ENUM.db, "alert_error_icon.gif");
	imageHash.put(AlertLevelEnum.INFORMATION_ENUM.db, "alert_info_icon.gif");
	imageHash.put(AlertLevelEnum.SYSTEM_ENUM.db,"alert_system_icon.gif");
	imageHash.put(AlertLevelEnum.WARNING_ENUM.db, "alert_warning_icon.gif");

	try
	{
	    // How and when is this alert used?
	    if (Checks.isAlertDescIdValid(nAlertDescId))
	    {
       		// Loaded after any enable/disable update, so the enabled state shown is current.
       		GenEvtAldAlertDescription gg =
			    GenEvtAldAlertDescriptionTable.getById(ctx, nAlertDescId);
		  	// The event id indexes the parallel arrays eventLevel, eventGroup and eventDesc of
		  	// EventXML, which hold the level, group and description of the event.
		  	int evtId = EventXML.getEventId(gg.getEventName());
  			TableBean tbv = null;						// main table
  			String[] row2 = new String[2];

  			// icon for the level of the event
  			String levelHTML = null;

  			// Two-column detail table titled with the alert's description text. Each addRow below
  			// adds one label/value pair.
  			tbv = new TableBean(fzrequest, ctx, subMenu, gg.getAlertDescription(), 2, null,null, "");
  			// The lower-cased event level picks one of four icons by comparing it with each level
  			// enum's db value.
  			if (EventXML.eventLevel[evtId].toLowerCase().equals(AlertLevelEnum.ERROR_ENUM.db))
      		    levelHTML = ctx.getImageString(ResourceList.ALERTS_IMAGE_ALERT_ERROR_NEW_ICON, "center", 0);
  			else if (EventXML.eventLevel[evtId].toLowerCase().equals(AlertLevelEnum.INFORMATION_ENUM.db))
      		    levelHTML = ctx.getImageString(ResourceList.ALERTS_IMAGE_ALERT_INFO_NEW_ICON, "center", 0);
  			else if (EventXML.eventLevel[evtId].toLowerCase().equals(AlertLevelEnum.SYSTEM_ENUM.db))
      		    levelHTML = ctx.getImageString(ResourceList.ALERTS_IMAGE_ALERT_SYSTEM_ICON, "center", 0);
  			else if (EventXML.eventLevel[evtId].toLowerCase().equals(AlertLevelEnum.WARNING_ENUM.db))
      		    levelHTML = ctx.getImageString(ResourceList.ALERTS_IMAGE_ALERT_WARNING_ICON, "center", 0);

  			tbv.addRow(new String[]{ctx.getMessage(ResourceList.ALERTS_INFO_EVENT_GROUP).toString(),
  							"<b><font size=2>" + EventXML.eventGroup[evtId] + "</font></b>"});

  			tbv.addRow(new String[]{ctx.getMessage(ResourceList.ALERTS_INFO_EVENT_TYPE).toString(),
  							"<b><font>" + ctx.getMessage(ResourceList.getId(EventXML.eventDesc[evtId])).toString() + "</font></b>"});

  			// The level text shown is the db name of the enum that the raw level maps to. It
  			// follows the icon chosen above.
  			tbv.addRow(new String[]{ctx.getMessage(ResourceList.ALERTS_INFO_EVENT_LEVEL).toString(),
  							levelHTML + "&nbsp;" + "<b> " +
						AlertLevelEnum.getEnumFromDbName(EventXML.eventLevel[evtId]).db+ "</b>"});

  			// is alert enabled or disabled

  			String temp="";
  			// The row shows the current state and a button that toggles it. An enabled alert gets
  			// a button calling disable_alert, and a disabled one a button calling enable_alert.
  			if (gg.getEnabled().equals(AlertEnum.ENABLED_ENUM.db))
  			{
      		    temp = UtilBean.getSubmitButtonJS(ctx,ctx.getImage(ResourceList.ALERTS_IMAGE_ALARM_ENABLED),
                    "onclick='disable_alert(" + gg.getArlDescId() + ") ; return false'",
                    true,
                    null) +
	  		           ctx.getMessage(ResourceList.ALERTS_INFO_ALERT_ENABLED).toString();
          }
  			else
  			{
      		    temp = UtilBean.getSubmitButtonJS(ctx,ctx.getImage(ResourceList.ALERTS_IMAGE_ALARM_DISABLED),
                    "onclick='enable_alert(" + gg.getArlDescId() + ") ; return false'",
                    true,
                    null) +
      	               ctx.getMessage(ResourceList.ALERTS_INFO_ALERT_DISABLED).toString();
   			}

  			tbv.addRow(new String[]{ctx.getMessage(ResourceList.ALERTS_INFO_ENABLED_DISABLED).toString(), temp});

  			// place conditions for alert to be activated

  			tbv.addRow(new String[]{ctx.getMessage(ResourceList.ALERTS_INFO_ALERT_CONDITIONS).toString(),
  							"" + Alerts.displayCondition(ctx, gg.getCondition())});

  			// who is subscribed to this alert
  			// and how they are informed

  			GenEvtAdsAlertSubscription as =
				GenEvtAdsAlertSubscriptionTable.getById( ctx, gg.getArlDescId(),
												ctx.getCompanyId());

  			// Each pipe-separated token is a distribution group id. For example, "4|9" adds two
  			// group rows, each linking to the group page with its groupId.
  			StringTokenizer tokTmpDistGroups =
				new StringTokenizer(as.getDistGrps(),"|");

  			TableBean tbList = new TableBean(null, ctx, subMenu, null, 1,  null, null);
  			tbList.setType(1);
  			// Set when at least one group or distribution token exists. When none exist, the row
  			// shows the none-available message instead of the empty list table.
  			boolean bOpenTableBeanList = false;
 			while (tokTmpDistGroups.hasMoreTokens())
 			{
     			bOpenTableBeanList = true;
     			DistributionGroup distGroup = DistributionGroup.getById(ctx,
									  Checks.checkDistId(tokTmpDistGroups.nextToken()));
     			tbList.addRow(new String[]{(ctx.getImageString(ResourceList.ALERTS_IMAGE_DISTRIBUTION_GROUP_ICON,"center",0)) +
						   "<a href='" +
						    Tools.getURL(ctx,ResourceList.PAGE_OBJ_DISTRIBUTION_GROUP) + "?groupId=" +
 						    distGroup.getDistributionGroupId() + "'>" + distGroup.getDistributionGroupName() +
 						    "</a>"});
 			}

  			StringTokenizer tokTmpDist =
				new StringTokenizer(as.getDists(),"|");
  			// Distributions listed after the groups go into the same one-column list. Each links
  			// to the distribution table page without an id.
  			while (tokTmpDist.hasMoreTokens())
  			{
      			bOpenTableBeanList = true;
      			Distribution alertDist = Distribution.getById(ctx,
									  Checks.checkDistId(tokTmpDist.nextToken()));
      			tbList.addRow(new String[]{(ctx.getImageString(ResourceList.ALERTS_IMAGE_DISTRIBUTION_SINGLE_ICON,"center",0)) +
										"<a href='" +
										Tools.getURL(ctx,ResourceList.PAGE_OBJ_DISTRIBUTION_TABLE) + "'>" +
										alertDist.getDistributionName() + "</a>"});
  			}

  			String distGroups = tbList.displayTable();
  			tbv.addRow(new String[]{ctx.getMessage(ResourceList.ALERTS_INFO_DISTRIBUTIONS).toString(),
  							bOpenTableBeanList ? distGroups : ctx.getMessage(ResourceList.ALERTS_INFO_NONE_AVAILABLE).toString()});

  			// are there some additional users?
  			GenSecScuUser[] arrScuUsers = GenSecScuUserTable.getByCompanyOrderedUsername(
				  ctx, ctx.getCompanyId() );

  			tbList = new TableBean(null, ctx, subMenu, null, 1, null, null);
  			tbList.setType(1);
  			// Each token is compared as a string with the decimal user id of each company user.
  			// The first match adds one row and stops the inner search. A token with no matching
  			// company user adds nothing.
  			StringTokenizer tokUserId = new StringTokenizer(as.getUserIdList(),"|");
  			while  (tokUserId.hasMoreTokens())
  			{
      			String strUserId = tokUserId.nextToken();
      			for (int j = 0 ; j < arrScuUsers.length; j++)
      			{
        			if ( strUserId.equals(Integer.toString(arrScuUsers[j].getUserId())))
          			{
          			    tbList.addRow(new String[]{UtilBean.displayUser(ctx, arrScuUsers[j].getUserId(),
               			  arrScuUsers[j].getFirstName(), arrScuUsers[j].getLastName())});
          			    break;
          			}
          		}
  		    }

  			String additionalUsers =  tbList.displayTable();
  			// Unlike the distributions row, this row always shows the list table, even when it has
  			// no rows.
  			tbv.addRow(new String[]{ctx.getMessage( ResourceList.ALERTS_INFO_ADDITIONAL_USERS).toString(), additionalUsers});
  			out.println( tbv.displayTable());

	    }
	    else
	    {
	        // Shown when the alert description id fails validation, in place of the detail table.
	        out.println(UtilBean.showResult( ctx,
	            ctx.getMessage(ResourceList.ALERTS_INFO_NO_DESCRIPTION_DETAILS_AVAILABLE).toString()));
	    }
	    // The back button renders after either the detail table or the no-details message.
	    out.println("<p><table cellspacing='0' border='0'><tr>"
            + "<td>" + bl.displayBackButton(ctx) + "</td>");

        out.println("</td></tr></table>");
  } // try
  catch (Exception e)
  {
   		// Any exception while building the detail replaces the rest of the table with an error
   		// message. The hidden forms below are still written.
   		out.println( UtilBean.showError( ctx, ctx.getMessage( ResourceList.ALERT_ERROR_VIEW_USERS_SUBSCRIBED_ALERTS).toString(), e));
   }
	//	--------------------------------------------------------------------------------------------------------------
 out.write("\n<form method=post name=detail_distribution_group_form action='");
// Target forms for the client functions defined above. The enable and disable forms post back to
// this page with a fixed doit value.
out.print(  Tools.getURL(ctx, ResourceList.PAGE_OBJ_DISTRIBUTION_GROUP));
out.write("'>\n<input type=hidden name=groupId>\n</form>\n\n<form method=post name=detail_distribution_form action='");
out.print(  Tools.getURL(ctx, ResourceList.PAGE_OBJ_DISTRIBUTION_TABLE));
out.write("'>\n<input type=hidden name=dist_id>\n</form>\n<form method=post name=enable_alert_form action='");
out.print( Tools.getURL(ctx, subMenu));
out.write("'>\n<input type=hidden name=doit value=enable_alert>\n<input type=hidden name=alert_desc_id>\n</form>\n\n\n<form method=post name=disable_alert_form action='");
out.print( Tools.getURL(ctx, subMenu));
out.write("'>\n<input type=hidden name=doit value=disable_alert>\n<input type=hidden name=alert_desc_id>\n</form>\n\n\n");
// Writes the table bean's form markup for this page. It comes after the page's own forms.
out.print( TableBean.displayForm(ctx, fzrequest, subMenu) );
out.write("\n\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n\n\n<!-- start footer -->\n\n");
}

 // Closes the body timer in both the warning and the content case.
 ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));

//-------------------------------------------------------------------
//
//
// FOOTER
//
//
//-------------------------------------------------------------------

/*
Body - footer
Collects the client time (measured from initialTime) and the
server time of the request in the script variable sPerformance.
*/

      out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");
// ----------- measure performance for server /////////////////////////////////////
                                    try
                                    {
                                        // Stops the timer started before the header and writes the
                                        // server milliseconds into sPerformance. It also records
                                        // that time for this page id. Failures here are only
                                        // printed, so the footer still renders.
                                        timer.stop();
                                        out.println("sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";");
                                        AustinPerformance.update(subMenu,timer.getDiff());
                                    }
                                    catch (Throwable t)
                                    {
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
}
catch (Throwable t)
{
    // Default error output redirects the top window to the static error page.
    String sFooterErrorMessage =
    "<script language=\"JavaScript\">\n" +
    "top.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
    "</script>\n";

    try
    {
     // Exceptions other than AustinException are also written to the jsp.footer log.
     if(!(t instanceof AustinException))
     {
	     Logger.getLogger("jsp.footer").error("Not an AustinException",t);
     }
     // Only when exception_visible is exactly "true" and the user is an Austin user is the
     // redirect replaced with a message showing the stack trace.
     if("true".equals( common.util.Configuration.getValue("exception_visible","")) && ctx.isAustin())
     {
         java.io.CharArrayWriter caw = new java.io.CharArrayWriter(1000);
         java.io.PrintWriter pw = new java.io.PrintWriter(caw);
         t.printStackTrace(pw);
         sFooterErrorMessage = UtilBean.showError(ctx,caw.toString());
         pw.close();
     }
    }
    catch (Throwable t2)
    {
	}
    finally
    {
      // Printed in finally, so the redirect or the stack-trace message is written even if logging
      // or formatting failed.
      out.println(sFooterErrorMessage);
    }

}
finally
{
    try
    {
		// Cleans up the page's database work before the performance log is persisted in its own
		// transaction.
		ctx.getDBContext().cleanUp();
        ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));

        ctx.getDBContext().useTransaction();
        // The performance dump is committed separately. A failure rolls back only this dump, and
        // the second cleanUp runs in all cases.
        ctx.getPerfLog().dump();
        ctx.getDBContext().commit();
    }
    catch(Throwable t)
    {
        ctx.getDBContext().rollback();
		t.printStackTrace();
        Logger.getLogger("jsp.footer").error("Performance: rollback",t);
    }
    finally
    {
 	    ctx.getDBContext().cleanUp();
    }
	// Pairs with the registerJSP call made at the start of rendering.
	common.util.FuzaoThread.unregisterThread();
}

 // Forward if we set the context to do so
 if ( null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet() )
 {

	StringBuffer queryString = new StringBuffer("");
	HashMap hm = ctx.getGUIContext().getJSPForwardParams();
	if ( null != hm && hm.size() > 0 )
	{
		String sKey;
		String sValue;
		int counter = 0;
		// Appends each parameter as key=value, starting with "?" and then "&", in HashMap
		// iteration order. For example, {a=1, b=2} can give "?a=1&b=2". Keys and values are added
		// unencoded.
		for ( Iterator i = hm.entrySet().iterator(); i.hasNext(); )
		{
			Map.Entry me = (Map.Entry) i.next();
			sKey = (String) me.getKey();
			sValue = (String) me.getValue();
			if ( counter == 0 )
			{
				queryString.append( new StringBuffer( "?" ).append(sKey).append("=").append(sValue).append("").toString() );
			}
			else
			{
				queryString.append( new StringBuffer( "&" ).append(sKey).append("=").append(sValue).append("").toString() );
			}
			counter++;
		}
	}

	// convert URL to ISO
	String ajaxURIFromUTF8 = new String( queryString.toString().getBytes("UTF-8"), "ISO8859-1" );

    String sRedirectURL = ctx.getGUIContext().getJSPForwardURL() + ajaxURIFromUTF8;

	// Clears the stored URL so the forward is not repeated on the next request.
	ctx.getGUIContext().setJSPForwardURL(null);

      // The page output produced so far is discarded, and the forwarded page alone forms the
      // response.
      out.clear();
      pageContext.forward( sRedirectURL + "");
      return;

 }

      out.write("\n");
      out.write("\n");
      out.write("\n");

    } catch (Throwable t) {
	// Discards any partial output before the container's page-exception handling runs.
	if (out != null && out.getBufferSize() != 0)
	  out.clearBuffer();
	if (pageContext != null) pageContext.handlePageException(t);
    } finally {
      // Releases the page context acquired at the start, on success, forward or failure.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
