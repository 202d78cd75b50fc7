/*
 * Serves a page that lists logged usage events for one company. It resolves a context object kept
 * in the session, checks login and page privileges, and writes a shared header with a
 * session-timeout script and a breadcrumb path. It then fills a four-column table from usage
 * records and adds a back link that reposts the original usage query. That one session-held
 * AustinContext carries security, GUI, locale, performance and database state through every step.
 * Once the page body has started, errors become an error-page redirect script, and a finally block
 * closes the performance log and database work and unregisters the thread. A forward requested
 * through the GUI context is carried out only after that cleanup, replacing any buffered output.
 */
package administration;

import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.context.AustinContext;
import common.db.QueryExec;
import common.error.AustinException;
import common.event.CountUsage;
import common.event.DisplayCmpEvents;
import common.event.UsageXML;
import common.gendb.GenSecCmpCompany;
import common.gendb.GenSecCmpCompanyTable;
import common.gendb.GenSecLogUseractivity;
import common.gendb.GenSecLogUseractivityTable;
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
import common.util.Companies;
import common.util.Configuration;
import common.util.Const;
import common.util.FuzaoThread;
import common.util.LocaleUtils;
import common.util.StringUtils;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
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
 * Handles each request through _jspService. The fields hold no per-request state, only the static
 * page id, two constant strings and an init flag.
 */
public  class usg_dtls extends HttpJspBase {


    /**
     * Page id of this screen. It keys the menu entry, page URL and title, the privilege lookup,
     * the activity log row and the server-time statistics, and the privilege exemptions below
     * compare it with fixed page constants.
     */
    static int subMenu = ResourceList.PAGE_OBJ_USG_DTLS;
    static final String cvsHeader = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/public_html/administration/usg_dtls.jsp#1 $";
    static final String cvsTagName = "$Name$";
  /**
   * Set once _jspx_init has run, and read first without a lock so later requests skip
   * synchronization.
   */
  static private boolean _jspx_inited = false;
  public final void _jspx_init() throws JspException {
  }
  /**
   * Renders the whole page for one request: it obtains the page context and writer, resolves the
   * session context, runs the login and privilege checks, writes header, body and footer, then
   * performs cleanup and any pending forward. Any throwable escaping the outer try reaches
   * handlePageException after the buffer is cleared.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    HttpSession session = null;
    ServletContext application = null;
    ServletConfig config = null;
    JspWriter out = null;
    Object page = this;
    // Nothing is pushed onto this stack here, but the final block still pops and releases whatever
    // it holds.
    Stack      startedTagsStack;
    startedTagsStack = new Stack();

    // Global context variable
    AustinContext                 ctx;
    boolean bNewCtx = false;


    try {

      // The check is repeated inside the lock so that two first requests arriving together run
      // _jspx_init only once.
      if (_jspx_inited == false) {
        synchronized (this) {
          if (_jspx_inited == false) {
            _jspx_init();
            _jspx_inited = true;

          }
        }
      }

      _jspxFactory = JspFactory.getDefaultFactory();
      // ISO-8859-1 is set first, and the content type is set again further down with the
      // configured charset.
      response.setContentType("text/html;charset=ISO-8859-1");


      // Buffer of 8192 characters with autoflush. Output written before a forward stays in this
      // buffer, so out.clear() can discard it as long as it has not been flushed.
      pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
      application = pageContext.getServletContext();
      config      = pageContext.getServletConfig();
      session     = pageContext.getSession();
      out         = pageContext.getOut();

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
                out.write("\n\n");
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
              
      response.setHeader("Pragma", "no-cache");
      response.setHeader("Expires", "-1");
response.setHeader("Cache-Control","no-cache");                 

                out.write("\n\n");

                out.write("\n\n");

			//set the correct characterset for the response
			response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
		

                out.write("\n");
      Object  oNull = null;
                    // The context is kept in the session and created on first access
                    synchronized (session) {
                      // Locking on the session makes lookup and creation one step, so concurrent
                      // requests from the same session share a single context instead of each
                      // creating one.
                      ctx = (AustinContext)pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
                      
                      if (ctx == null){
                          bNewCtx = true;
                        try {
                          // Beans.instantiate loads the class through this page's class loader. A
                          // missing class becomes an InstantiationException and any other failure
                          // a ServletException, and both reach the outer catch.
                          ctx = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
                        } catch (ClassNotFoundException exc) {
                          throw new InstantiationException(exc.getMessage());
                        } catch (Exception exc) {
                          throw new ServletException(" Cannot create bean of class " + "common.context.AustinContext", exc);
                        }
                        // Stored before the lock is released, so later requests in this session
                        // find the same context.
                        pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
                      }
                    }
                 out.write("\n");
                // Every parameter below is read through this wrapper rather than through the raw
                // request.
                FuzaoRequest request2 = new FuzaoRequest(request);
                    
                //
                //Normal autologin code
                //
                String trigoLogin  = StringUtils.checkString(request2.getParameter("trigo_login"), null);
                // Any request carrying trigo_login makes the context reload its state from the
                // request before validity is checked.
                if (null != trigoLogin)
                {
                    ctx.initializeContextFromRequest(request2);
                }
                
                //
                //Forward to login page if invalid
                //
                if (!((ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid())
                {
                    //Store the URL to return to after logging in.
                    String jspForwardURL = null;
                    // A return URL is kept only for the secure invoker page or when trigo_login
                    // was passed; otherwise null is stored, clearing any earlier return URL. For a
                    // request to /x?trigo_login=a the stored value is /x?trigo_login=a.
                    if (subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER || null != trigoLogin)
                    {
                        jspForwardURL = request2.getRequestURI() + "?" + request2.getQueryString();
                    }
                    ctx.getGUIContext().setJSPForwardURL(jspForwardURL);
                    out.write("\n");
                                          // Drops everything buffered so far so that only the
                                          // login page reaches the client. The return skips the
                                          // page body and its cleanup block, which has not been
                                          // entered yet, while the outer finally still releases
                                          // the page context.
                                          out.clear();
                    pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
                    return;
                }

                try {
                
                //
                //Register SubMenu with thread and clear performance object
                //
                FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
                // Resetting first drops timings left over from an earlier request in this session.
                // The matching end for this begin is in the cleanup finally block.
                ctx.getPerfLog().reset();
                ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));
                
                //
                //Handle no-privilege cases
                //
                boolean blRedirectToNoPriv = false;
                
                // A page takes the no-privilege path when the user lacks the '<pageId>__view'
                // action, unless it is one of the exempt pages listed here, which are shown even
                // without that action.
                if (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE && 
                    subMenu != ResourceList.PAGE_OBJ_SIGN_OUT &&
                    !((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view"))    &&
                    subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY &&
                    subMenu != ResourceList.PAGE_OBJ_RENDERER &&
                    subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP && 
                    subMenu != ResourceList.PAGE_OBJ_SIGN_OUT ) 
                {
                    blRedirectToNoPriv = true;
                }
            
                // Pages that getPageAustinOnlyFlag marks are blocked whenever isAustin() is false,
                // independent of the view check.
                if (ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin()) {
                    blRedirectToNoPriv = true;
                }


                //
                //Help pages are never marked invalid
                //
                if (blRedirectToNoPriv && ctx.getPageId(subMenu).indexOf("HELP_") != 0) {
                    // indexOf returns 0 only when the page id starts with HELP_, so only those
                    // pages stay valid. The flag lives in the session context and is read again
                    // when the body is chosen.
                    ctx.setValid(false);
                }
                
                
                //
                //Set current submenu value in GUI context
                //
                ctx.getGUIContext().setCurrentSubMenu(subMenu);

                // Company selected in the context. It is logged as the company only when
                // isAustin() is true.
                int cmpid = ctx.getCompanyId();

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
                out.write("\n\n<!-- i18n_begin by jdoe, 2004-07-19 -->\n");
              out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\t\n<!-- i18n_end by jdoe, 2004-07-19 -->\n\n");
                out.write("\n");
                out.write("\n");
                // used for performance measuring
                out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
              out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n    // i18n_begin by asmith, 2004-07-12\n    var oPopup = window.createPopup();\nfunction show(obj)\n{   \n    \n    var display='<table><tr><td nowrap ");
         // The GB18030 font style is added only when the GB18030_enabled setting is exactly 'on';
         // the default 'off' leaves the popup cell without it.
         out.print(Configuration.getValue("GB18030_enabled","off").equals("on")?"style=\"font-family:\u5b8b\u4f53-18030\"":""); out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n//i18n_end\n</script>\n\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");

                // Server-side timing starts here. The time elapsed up to timer.stop() near the
                // footer is sent to the client and recorded for this page.
                AustinTimer timer = new AustinTimer();
                
                //Apply a locale passed as language_country_variant
                if(null != request2.getParameter("locale") ) {
				    String lang = request2.getParameter("locale");
				    String userlang="";
				    String usercountry="";
				    String uservariant="";
				    // The locale parameter is split on '_' into at most three parts. 'en_US' gives
				    // language en, country US and an empty variant, 'fr' gives only the language,
				    // and tokens after the third are ignored.
				    StringTokenizer st = new StringTokenizer(lang, "_");
				    if( st.hasMoreTokens() ){
					   userlang = st.nextToken();
					   if( st.hasMoreTokens() ){
					     usercountry = st.nextToken();
					     if( st.hasMoreTokens() ){
			   			   uservariant = st.nextToken();
			   			 }
			   		}
				    }
				   // Stored in the session context, so the locale also applies to later requests
				   // until it is changed.
				   ctx.getLocaleContext().setLocale(new Locale(userlang, usercountry, uservariant));
            }
            //Log the page access if page logging is enabled for the user
            if ((((IUserData) ctx.getSecurityContext()).getLogFlag() & 1) == 1) {
              // Bit 0 of the log flag turns on page logging: a flag of 3 logs, a flag of 2 does
              // not.
              int i_userid    = ((IUserData) ctx.getSecurityContext()).getUserId();
              // Contexts where isAustin() is true log the company chosen in the context; all
              // others log the user's own company.
              int i_companyid = ctx.isAustin()?cmpid
                                              :((IUserData) ctx.getSecurityContext()).getCompanyId();
              // Writes one activity row per page view, with user, company, page id and the current
              // time.
              GenSecLogUseractivityTable.insert(ctx, new GenSecLogUseractivity(i_userid,
                                                             i_companyid,
                                                             subMenu,
                                                             new Date()));
            }

            ctx.getLocalContext().setPage(subMenu);

            // Header timing starts here and ends just before the body section, while the outer
            // page timing stays open.
            ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));												   	  

              // A display_look parameter rebuilds the look before its style sheet is written into
              // the head below.
              if (null != request2.getParameter("display_look")) {
                    ctx.getGUIContext().buildLook(request2.getParameter("display_look"));
                }

                out.write("\n\n<html ");
       
		// Right-to-left locales get dir="RTL" on the html element.
		if( LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale()) )
		{
			out.write(" dir=\"RTL\" ");
            }
            
                out.write(">\n<head>\n<title>");
      out.print(Tools.displayTitle(ctx, subMenu)); out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print(Const.CHARSET_VALUE); out.write("\">\n\n");
      out.print(UtilBean.getHeadFont()); out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
                out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
                out.write("\n\n");
      out.print(ctx.getGUIContext().getLook().getStyleSheet()); out.write("\n\n");
      out.print(UtilBean.getAppFont(ctx)); out.write("\n\n");
                //warn about the session timeout when a sixth of the inactive interval is left
                int maxInactiveInterval = StringUtils.checkInt((String)Configuration.getValue("max_inactive_interval"), 1800);
                // The warning fires when a sixth of the inactive interval is left. With the
                // default of 1800 seconds, warnDeltaInterval is 300, the client timer is set to
                // (1800-300)*1000 = 1500000 ms, and the message reports 300/60 = 5 minutes.
                int warnDeltaInterval = maxInactiveInterval/6;
                
                out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      // Both client functions compare the time since the last post with the same threshold. When
      // the threshold is not reached yet, they re-arm the timer for the remaining milliseconds.
      out.print((maxInactiveInterval-warnDeltaInterval)*1000); out.write(")\n        {\n            if (window.confirm(\"");
      out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT,new Object[] { String.valueOf(warnDeltaInterval/60) })); out.write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((maxInactiveInterval-warnDeltaInterval)*1000); out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((maxInactiveInterval-warnDeltaInterval)*1000); out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print((maxInactiveInterval-warnDeltaInterval)*1000); out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");
      out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT,new Object[] { String.valueOf(warnDeltaInterval/60) })); out.write("\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((maxInactiveInterval-warnDeltaInterval)*1000); out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
      // IE4 browsers submit a hidden form into a hidden iframe; other browsers open a small popup
      // window that asks the question and submits from there.
      out.print((maxInactiveInterval-warnDeltaInterval)*1000); out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((maxInactiveInterval-warnDeltaInterval)*1000); out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((maxInactiveInterval-warnDeltaInterval)*1000); out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
      out.print(UtilBean.getToolbarPos(ctx)); out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");
                //**********************************************************************************/
                //Build path string of active page
                //**********************************************************************************/
                StringBuffer pathStr = new StringBuffer();
                StringBuffer colStr  = new StringBuffer();
                // Menu entry for this page. Its parents give the breadcrumb, and its color scheme
                // supplies the separator image.
                TopMenu2 menu2 = ctx.getMenu(subMenu);
                
                IColorScheme colorScheme = ctx.getGUIContext().getColorScheme(menu2.getColorSchemeName());
                
                pathStr.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
                colStr.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
                colStr.append("<b><font color='#111111'>"); 
                colStr.append(menu2.getMainPageName(ctx));
                colStr.append("</font></b></td>");


                //Prepend each parent menu up to the top menu item
                while (menu2.getParentMenu() != null)
                {
                    menu2   = menu2.getParentMenu();
                    // The top-most entry, which has no parent, shows its own name; every other
                    // level shows its main page name.
                    String menu2Name = null == menu2.getParentMenu() ? menu2.getName() : menu2.getMainPageName(ctx);
                    
                    // The new linked cell and its separator go into a fresh buffer, and the
                    // earlier cells are appended after them, so each parent ends up to the left.
                    // For page C under B under A the row reads A, separator, B, separator, C, and
                    // only C is unlinked and fills the remaining width.
                    StringBuffer temp = colStr;
                    colStr = new StringBuffer();
                    colStr.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
                    colStr.append(ctx.getPageURL(menu2.getMainPageId()));
                    colStr.append("'><b><font color='#111111'>"); 
                    colStr.append(menu2Name);
                    colStr.append("</font></b></a></td>");
                    colStr.append("<td valign='middle'>" + colorScheme.getSeparatorImgTag(ctx) + "</td>");
                    colStr.append(temp);
                }

                // The finished row goes into the parent document's path_of_active_page element
                // through the script below. It is written inside a double-quoted JavaScript
                // string, and the markup built above uses only single-quoted attributes.
                pathStr.append(colStr);
                pathStr.append("</tr></table>");

                out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");
// Only pages with the add flag push a bookmark link into the left frame's last-visited list. The
// script checks each nested frame for null before calling addLink.
if (ctx.getPageAddFlag(subMenu))
        {
            
            String bookmarkLink = "<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(subMenu) + "\">" + 
                    "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" + 
                    ctx.getPageTitle(subMenu) + "</td></a>";
            
            out.write("\n   page_bookmark_mylinks_submenu_id = '");
      out.print(ctx.getPageId(subMenu)); out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
      out.print(subMenu); out.write("', '");
      // The link markup goes through escapeForJS because it is embedded in a single-quoted
      // JavaScript argument.
      out.print(StringUtils.escapeForJS(bookmarkLink)); out.write("');\n           }\n        }\n    }\n");
        }
        out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
      out.print(pathStr.toString()); out.write("\";\n    }\n}\n\n</script>\n\n");

        out.println("<input type=hidden name=pageId value='" + subMenu + "'>");
        out.println("<input type=hidden name=pageStr value='" + ctx.getPageId(subMenu) + "'>");

		// Header timing ends here so that the body is measured separately.
		ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
		ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));												   	  

                //**********************************************************************************/
                //Only show the page body if it is valid, otherwise display privilege failure message
                //**********************************************************************************/
                if (!ctx.isValid())
                {
        		    // An invalid context gets only a warning paragraph instead of the usage table.
        		    // Validity is then set back to true, because it is stored in the session and
        		    // would otherwise carry over to the next request.
        		    out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
        		    out.println("You do not have privilege to access this page.<br>");
             		out.println(ctx.getGUIContext().getLook().endParagraph());
        		
         		    //restore state to valid
         		    ctx.setValid(true);
                }
                else
                {

// Messages for client-side render scripts are escaped for JavaScript and exposed on the global
// SMARTRENDERER object.
out.write("\n\n<script>\nfunction smartrenderer()\n{\n  this.SYNC_FAIL_JS = \"");
      out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()) ); out.write("\";\n  this.ITEM_MODIFIED_JS = \"");
      out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString())); out.write("\";\n  return this;\n}\n\nvar  SMARTRENDERER = smartrenderer();\n</script>\n");
                out.write("\n");

                
                //Declare variables
                
                DisplayCmpEvents dce = new DisplayCmpEvents(ctx);
                // Column count shared by the label and desc arrays and passed to TableBean.
                // Changing it requires matching label and desc entries.
                int colNum = 4;

                String[] label = new String[colNum];
                String[] desc = new String[colNum];


                // CountUsage converts in both directions: reChangeName maps the submitted usage
                // value to an event name for the lookup, and change maps each stored name back for
                // display.
                CountUsage cu = new CountUsage(ctx);
                String errMsg = "";
                Vector gotFromUsgEvt_tab = new Vector();
                String[] usgArr = UsageXML.usgEvtMap;
            
            String cmpCode = StringUtils.checkString(request2.getParameter("company"), "");
            String form_month = StringUtils.checkString(request2.getParameter("usage_month"), "");
            String form_year = StringUtils.checkString(request2.getParameter("usage_year"), "");
            String unitCode = StringUtils.checkString(request2.getParameter("unit"), "");
            // A missing usage parameter defaults to '-1', which skips the event lookup below and
            // leaves the table without rows.
            String usage = StringUtils.checkString(request2.getParameter("usage"), "-1");

            String evtName = cu.reChangeName(usage);
            // The id from cmpid is used unless a company code is given and found. In that case the
            // found company's id replaces it, while an unknown code keeps the cmpid value.
            int input = Companies.check(request2.getParameter("cmpid"));


            //A company code overrides the company id
            GenSecCmpCompany cmp3 = GenSecCmpCompanyTable.getByCode(ctx, cmpCode);
            if (cmp3!=null)
                input = cmp3.getCompanyId();

            // The returned vector holds strings, and each one becomes one query key in the loop
            // below.
            if (!usage.equals("-1"))
                gotFromUsgEvt_tab = dce.getEvtVector(evtName);

                label[0] = "Event Name";
                label[1] = "User Name";
                label[2] = "Time Stamp";
                label[3] = "Description";

                // Rows added below are held by this table and written out later by displayTable.
                TableBean table = new TableBean(request2, ctx, subMenu,
                    "Market Place Attributes", colNum, label, null, "");

                // The back link reposts the original query with doit=get_cmp_usage and the same
                // company, month, year, unit and usage values. Every value goes through
                // escapeHtmlAttribute, which also covers the unquoted month and year attributes.
                // These parameters were defaulted to empty strings earlier, so none is null.
                BackLink bl = new BackLink(request2).addNewLink(Tools.getURL(ctx, ResourceList.PAGE_OBJ_USAGE),
                            " Main",
                            "<input type=hidden name=doit value=get_cmp_usage>"+ 
                            "<input type=hidden name=company value='" + escapeHtmlAttribute(cmpCode) + "'>" +
                            "<input type=hidden name=usage_month value=" + escapeHtmlAttribute(form_month) + ">" +
                            "<input type=hidden name=usage_year value=" + escapeHtmlAttribute(form_year) + ">" +
                            "<input type=hidden name=unit value='" + escapeHtmlAttribute(unitCode) + "'>" +
                            "<input type=hidden name=usage value='" + escapeHtmlAttribute(usage) + "'>" );

                            out.write("\n\n<form method=\"post\" name=usgdtls>\n");
      out.print(bl.getIntoForm()); out.write("\n\n");

                    //One row per logged usage of each event
                    for (int i = 0; i < gotFromUsgEvt_tab.size(); i++) {
                        // Each event key yields a two-dimensional result: column 0 is the event
                        // name, 1 the timestamp, 2 the description and 4 the user name, and column
                        // 3 is not shown.
                        String[][] getLD = QueryExec.getFromUsgScu(ctx, input,
                                (String) gotFromUsgEvt_tab.elementAt(i));

                        // A key with no records adds no rows. desc is refilled for each record
                        // before addRow is called.
                        for (int k = 0; k < getLD.length; k++) {
                            String nameLi = cu.change(getLD[k][0]);
                            String userLi = getLD[k][4];
                            String tmst = getLD[k][1];
                            String desc1 = getLD[k][2];
                            // Each cell is padded with non-breaking spaces on both sides.
                            desc[0] = "&nbsp; " + nameLi + " &nbsp;";
                            desc[1] = "&nbsp; " + userLi + "&nbsp; ";
                            desc[2] = "&nbsp; " + tmst + "&nbsp; ";
                            desc[3] = "&nbsp; " + desc1 + "&nbsp; ";
                            table.addRow(desc);
                        }
                    }
                  
                // The table is written once all rows are collected, inside the usgdtls form.
                out.println(table.displayTable());
                out.println("<br>");

out.write("\n</form>\n<p>\n\n");
      out.print(bl.displayBackTable(ctx)); out.write("\n");
      out.print(TableBean.displayForm(ctx, request2, subMenu)); out.write("\n\n");
                out.write("\n");
                out.write("\n");
                out.write("\n");
                out.write("\n\n\n<!-- start footer -->\n\n");
                }
		 // Body timing ends here in both branches, so warning pages are timed as well.
		 ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));

                // used for performance measuring
                out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");
   
                    try {
                        //Stop Server Timer
                        timer.stop();

                    // The server time is appended to the client-side sPerformance string, next to
                    // the client time computed above.
                    out.println("sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";");
                    // The same elapsed value feeds the per-page statistics keyed by subMenu.
                    AustinPerformance.update(subMenu, timer.getDiff());
                } 
                catch(Throwable t)
                {
                    // A timing failure is only printed, so the footer is still written.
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
catch (Throwable t) {
	// By default the error output is a script that sends the top window to the static error page.
	// It is prepared before anything else in this handler can fail.
	String errorHtml = "<script language=\"JavaScript\">\n"
        + "top.document.location.href = \""
        + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR)
        + "\"\n"
        + "</script>\n";
    
    try{
        // An AustinException is not logged here; any other throwable is logged with its stack
        // trace.
        if (!(t instanceof AustinException)) {
		   	Logger.getLogger("jsp.footer").error("Not an AustinException", t);
        }
                     
		// The redirect is replaced by the stack trace rendered through UtilBean.showError only
		// when exception_visible is exactly 'true' and isAustin() holds. A missing setting keeps
		// the redirect.
		if ("true".equals(Configuration.getValue("exception_visible", "")) && ctx.isAustin()) {
			CharArrayWriter cw = new CharArrayWriter(1000);
	        PrintWriter pw = new PrintWriter(cw);
	        t.printStackTrace(pw);

			errorHtml = UtilBean.showError(ctx, cw.toString());

			pw.close();
		}
	} catch (Throwable ignored) {
	
	} finally {
		// Failures while logging or formatting are swallowed, and this finally still prints
		// whichever error HTML was prepared.
		out.println(errorHtml);
	}
} finally {
    // Do not forget to cleanup
    try {
        // Runs whether the body succeeded or failed. Database work is cleaned up first, then the
        // page timing is closed and the performance log is written in its own transaction and
        // committed.
        ctx.getDBContext().cleanUp();

        // Stop page profile and dump profile info
        ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
        ctx.getDBContext().useTransaction();
        ctx.getPerfLog().dump();
        ctx.getDBContext().commit();
    } catch (Throwable cleanupError) {
        // If that fails, the transaction is rolled back and the error is logged under jsp.footer.
        ctx.getDBContext().rollback();
        cleanupError.printStackTrace();
        Logger.getLogger("jsp.footer").error("Performance: rollback", cleanupError);
    } finally {
        // cleanUp runs once more whatever happened, and after that the thread registration made at
        // the start of the page is removed.
        ctx.getDBContext().cleanUp();
    }

    //Make sure internal thread is unregistered
    FuzaoThread.unregisterThread();
}
    
    //
    //Perform forward if required. This is done after the catch block so that its output
    //is not forwarded to the user; it also happens when an error was caught.
    //
    if (null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet())
    {
        // The forward runs after cleanup and after the error handler, so the error script is
        // discarded too when a forward was requested.
        StringBuffer sb = new StringBuffer("");
        
        //Build query string
        HashMap params = ctx.getGUIContext().getJSPForwardParams();
        if (null != params && params.size() > 0)
        {
            int iParamCount = 0;
            // Parameters are joined in HashMap iteration order, the first after '?' and the rest
            // after '&'. {a=1, b=2} gives ?a=1&b=2 or ?b=2&a=1.
            for (Iterator iterator = params.entrySet().iterator(); iterator.hasNext();)
            {
                Map.Entry entry = (Map.Entry) iterator.next();
                String key = (String) entry.getKey();
                String value = (String) entry.getValue();
                
                if (0 == iParamCount)
                {
                    sb.append("?" + key + "=" + value + "");
                }
                else
                {
                    sb.append("&" + key + "=" + value + "");
                }
                
                iParamCount++;
            }
        
        }
        
        String encodeUrl;
        StringBuffer tempSbf=new StringBuffer("");
        // The query string is turned into UTF-8 bytes, and each byte is read back as one
        // ISO-8859-1 character. 'é' therefore becomes two characters, one per UTF-8 byte.
        encodeUrl= new String(sb.toString().getBytes("UTF-8"),"ISO8859-1"); 
        tempSbf.append(ctx.getGUIContext().getJSPForwardURL()).append(encodeUrl);

        String url=tempSbf.toString();
        // Resetting the stored URL before the forward keeps it from remaining in the session
        // context for later requests.
        ctx.getGUIContext().setJSPForwardURL(null);
        // Everything buffered by this page is dropped, so only the target page's output is sent.
        out.clear();
        pageContext.forward(url);
        return;
      }

                out.write("\n");
                out.write("\n");
                out.write("\n");
} catch (Throwable t) {
    // Unflushed output is cleared so that handlePageException can send its own error response.
    if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
    if (pageContext != null) pageContext.handlePageException(t);
  }
  finally {
    // Release Any START_TAGs in stack
    while (!startedTagsStack.empty()){
      ((Tag)startedTagsStack.pop()).release();
    }
    // Returns the page context to the factory on every exit, including the early returns for the
    // login page and for the forward.
    if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
  }
}

  // Escapes a request value for use inside an HTML attribute, quoted or not.
  private static String escapeHtmlAttribute(String value) {
    // Returns null for null input. Every other character is copied unchanged unless it is one of
    // the markup characters listed below or whitespace.
    if (value == null) {
      return null;
    }
    // Sized to the input length; escaped output only ever grows past that.
    StringBuffer escaped = new StringBuffer(value.length());
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      switch (c) {
        case '&': escaped.append("&amp;"); break;
        case '<': escaped.append("&lt;"); break;
        case '>': escaped.append("&gt;"); break;
        case '"': escaped.append("&quot;"); break;
        case '\'': escaped.append("&#39;"); break;
        // '=' and '`' are escaped as well, and whitespace below, so that an unquoted attribute
        // value such as usage_month stays one token.
        case '=': escaped.append("&#61;"); break;
        case '`': escaped.append("&#96;"); break;
        default:
          // Whitespace becomes a numeric character reference: a space gives &#32; and a tab gives
          // &#9;.
          if (Character.isWhitespace(c)) {
            escaped.append("&#").append((int) c).append(';');
          } else {
            escaped.append(c);
          }
      }
    }
    return escaped.toString();
  }

}
