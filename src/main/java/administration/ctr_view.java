/*
 * Serves the page that creates, edits, saves and deletes views of a category tree: for each
 * category view type, it records which general attribute groups a view includes and whether each
 * is viewable or editable. `_jspService` first gets or creates the session-scoped AustinContext,
 * forwards to the login page when the security context is not valid, and checks the page's view
 * privilege. It then writes the shared header, session-timeout script and breadcrumb path, reads
 * the `doit` action and related parameters, and runs a delete or a save inside a database
 * transaction. Three select beans kept in the SessionBeanBasket carry the chosen tree, view and
 * new view name from one request to the next; the rendered forms post back here with `doit` set to
 * `ctr_view_save` or `delete_view`. A footer records timings, writes the performance log in its
 * own transaction, unregisters the thread and carries out any pending JSP forward stored in the
 * GUI context.
 */
package administration;

import com.ibm.ccd.content.common.CtgView;
import com.ibm.ccd.content.interfaces.ICategoryTree;
import com.ibm.ccd.content.interfaces.ICtgView;
import com.ibm.ccd.element.common.AttrGroup;
import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.austinBeans.CategoryTreeBean;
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
import common.selectBeans.SelectCategoryTree;
import common.selectBeans.SelectCtrView;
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

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import org.apache.jasper.runtime.JspException;

/**
 * Servlet for the hierarchy-view page; every request goes through `_jspService`, and each lookup
 * of page id, URL, title, menu and privilege uses the static `subMenu` value.
 */
public class ctr_view extends com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase {

          static int subMenu = ResourceList.PAGE_OBJ_CTR_VIEW;

  public final void _jspx_init() throws org.apache.jasper.runtime.JspException {
  }

  private static boolean _jspx_inited = false;

  // escapes text for use inside an HTML attribute value
  private static String escapeHtmlAttr(String value) {
    if (value == null) {
      return null;
    }
    // Sized to the input length; each escaped character adds several more, and the buffer grows as
    // needed.
    StringBuffer escaped = new StringBuffer(value.length());
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      // Only these five characters are replaced. For example, `Tree "A" & B` becomes `Tree
      // &quot;A&quot; &amp; B`, so the value cannot close either a double- or single-quoted
      // attribute.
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
   * Writes the whole page to the buffered JspWriter. Any Throwable that reaches the outermost
   * catch is passed to `handlePageException`, and the page context is released in the last finally
   * on every path.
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
    JspWriter _jspx_out = null;


    try {
      // Double-checked start-up: only the first request pays for the lock, and the inner check
      // stops a second waiting thread from running `_jspx_init` again.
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
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"", true, 8192, true);
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;



      // Banner comment and blank lines are written into the HTML before any request logic runs.
      out.write("<!--\n");
      out.write("-- Example Confidential\n");
      out.write("-- OCO Source Materials\n");
      out.write("-- 5724-I68.\n");
      out.write("-- (C) Copyright Example Corp. 2000, 2004 - All Rights Reserved.\n");
      out.write("-- US Government Users Restricted Rights - Use, duplication or disclosure\n");
      out.write("-- restricted by GSA ADP Schedule Contract with Example Corp.\n");
      out.write("-->\n");
      out.write("\n");
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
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
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
      // Turn off caching on JSPs
      ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
      response.setHeader("Pragma", "no-cache");
      response.setHeader("Expires", "-1");
      response.setHeader("Cache-Control", "no-cache");

      out.write("\n\n");
      out.write("\n\n");
      response.setContentType( new StringBuffer().append("text/html; charset=").append(Const.CHARSET_VALUE).toString());
      out.write('\n');

        ///////////////////////////////////////////////////////////////////////////////////////////////////////////////
        //  AustinContext Bean
        ///////////////////////////////////////////////////////////////////////////////////////////////////////////////
        boolean newBean = false;
        // One AustinContext is kept per HTTP session under the key `ctx`, and the rest of the page
        // reads all per-user state from it.
        common.context.AustinContext AustinContext = null;
        // Locking on the session means two concurrent requests of the same session cannot each
        // create and store a separate context.
        synchronized (session) {
            AustinContext = (common.context.AustinContext)pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
            if (AustinContext == null){
                        newBean = true;
                try {
                            // Created through `Beans.instantiate` with this class's loader. A
                            // ClassNotFoundException becomes an InstantiationException, and any
                            // other failure becomes a ServletException; both reach the outermost
                            // catch and `handlePageException`.
                            AustinContext = (common.context.AustinContext)Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
                        } catch (ClassNotFoundException exc) {
                                    throw new InstantiationException(exc.getMessage());
                        } catch (Exception exc) {
                                    throw new ServletException(" Cannot create bean of class " + "common.context.AustinContext", exc);
                        }
                // Stored at once so that later requests in the same session reuse this context.
                pageContext.setAttribute("ctx", AustinContext, PageContext.SESSION_SCOPE);
            }
        }


      out.write('\n');

      // Holds the `trigo_login` parameter, or null when it is absent. It serves both as the "login
      // through the server" signal and as the test for remembering the requested URL.
      String ts = null;
      FuzaoRequest fuzaoRequest = new FuzaoRequest(request);

      // Enter login page by server
      ts = common.util.StringUtils.checkString(fuzaoRequest.getParameter("trigo_login"), null);  
      // A login request loads credentials and settings from the request into the context before
      // its security state is checked below.
      if (null != ts)
      {
          AustinContext.initializeContextFromRequest(fuzaoRequest);
      }
        
      // When the context is not authenticated, the page forwards to the login page instead of
      // rendering.
      if (!(((ISecurityAuthenticationHandler)AustinContext.getSecurityContext()).isValid()))
      {
          String queryString;
          // The requested URL is kept as the place to return to only for the secure-invoker page
          // or a login request. For every other page the stored forward URL is cleared to null.
          if (subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER || null != ts)
          {
              // Rebuilds the full request target, e.g. `/x.jsp` with query `a=1` becomes
              // `/x.jsp?a=1`.
              queryString = (new StringBuffer().append(fuzaoRequest.getRequestURI()).append("?").append(fuzaoRequest.getQueryString())).toString();
          }
          else
          {
              queryString = null;
          }
          AustinContext.getGUIContext().setJSPForwardURL(queryString);
        

      out.write('\n');
      // Discards the banner already buffered so that the forwarded page starts with a clean
      // response.
      out.clear();
      pageContext.forward(""+Tools.getURL(AustinContext, ResourceList.PAGE_OBJ_ENTER_LOGIN)+"");

          return;
      }
      
      try
      {
          // Register this JSP thread
          FuzaoThread.registerJSP(AustinContext.getPageURL(subMenu));
          AustinContext.getPerfLog().reset();
          AustinContext.getPerfLog().begin("Page::" + AustinContext.getPageURL(subMenu));
          
          // the page is invalid if the user has no 'view' privilege and the page is not one of the pages exempt from the check
          boolean hasAccess = subMenu == ResourceList.PAGE_OBJ_NO_PRIVILEGE ||
                                                subMenu == ResourceList.PAGE_OBJ_SIGN_OUT ||
                                                ((ISecurityAccessHandler)AustinContext.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(AustinContext.getPageId(subMenu) + "__view")) ||            
                                                (subMenu == ResourceList.PAGE_OBJ_ADM_EFF_COMPANY) ||                                                
                                                (subMenu == ResourceList.PAGE_OBJ_RENDERER) ||
                                                (subMenu == ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP) ||                                            
                                                (subMenu == ResourceList.PAGE_OBJ_SIGN_OUT);
        
          // Set when the page is flagged as restricted to Austin users and the current user is not
          // one.
          boolean austinOnly = AustinContext.getPageAustinOnlyFlag(subMenu) && !AustinContext.isAustin();
          
          if(hasAccess == false || austinOnly)
          {
              String pageId = AustinContext.getPageId(subMenu);
                    if(pageId.indexOf("HELP_") !=0 ) // help pages are not checked
                    AustinContext.setValid(false);
          }

          // Records this page as the current submenu in the GUI context, which the menu and look
          // code read when drawing.
          AustinContext.getGUIContext().setCurrentSubMenu(subMenu);

          int companyId = AustinContext.getCompanyId();
        

      out.write("\n\n");
      out.write("\n");
      out.write("\n");
      out.write("<!-- \n");
      out.write("-- Example Confidential\n");
      out.write("-- OCO Source Materials\n");
      out.write("-- 5724-I68.\n");
      out.write("-- (C) Copyright Example Corp. 2000, 2004 - All Rights Reserved.\n");
      out.write("-- US Government Users Restricted Rights - Use, duplication or disclosure \n");
      out.write("-- restricted by GSA ADP Schedule Contract with Example Corp.\n");
      out.write("--> \n");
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
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write("\n\n<!-- i18n_begin by dev_a, 2004-07-19 -->\n");
      out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\t\n<!-- i18n_end by dev_a, 2004-07-19 -->\n\n");
      out.write("\n");
      out.write("\n");
String sExtraStyle = "";
          if ( Configuration.getValue("GB18030_enabled", "off").equals("on"))
          {
             sExtraStyle  = "style=\"font-family:\u5b8b\u4f53-18030\"";
          }
      out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
      // `show(obj)` shows the selected option's text of a select box in an IE popup. A first
      // hidden show measures the needed width through `scrollWidth`, and the popup is then shown
      // again at the mouse offset with that width.
      out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n    // i18n_begin by dev_b, 2004-07-12\n    var oPopup = window.createPopup();\nfunction show(obj)\n{   \n    \n    var display='<table><tr><td nowrap ");
      out.print(sExtraStyle);
      out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n//i18n_end\n</script>\n\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");

     AustinTimer timer = new AustinTimer();

    //------------------------------------------------------------------------
    // Locale given in the request as language_country_variant
    //------------------------------------------------------------------------
	if (null != fuzaoRequest.getParameter("locale"))
    {;	
      		// Splits the value on underscores into at most three parts. For example, `en_US` gives
      		// language `en`, country `US` and an empty variant, and `fr` gives only a language.
      		// Tokens after the third are ignored.
      		String inputLocale = fuzaoRequest.getParameter("locale");
      		String language = "";
      		String country = "";
      		String variant = "";

      		StringTokenizer tokenizer = new StringTokenizer(inputLocale, "_");
      		if (tokenizer.hasMoreTokens())
      		{;	
	  			language = tokenizer.nextToken();
	  			if (tokenizer.hasMoreTokens())
	  			{;		
	      			country = tokenizer.nextToken();
	      			if (tokenizer.hasMoreTokens())
	      			{;	
	  					variant = tokenizer.nextToken();
	      			}
	  			}
      		}
     		// The new locale replaces the session locale, so it affects this request and every
     		// later one in the same session.
     		AustinContext.getLocaleContext().setLocale(new Locale(language, country, variant));
    }


	     // user activity logging
      IUserData user = (IUserData)AustinContext.getSecurityContext();
    // Only the lowest bit of the user's log flag turns activity logging on. For example, a flag of
    // 3 logs and a flag of 2 does not.
    if ((1 & user.getLogFlag())==1)
    {
      int dbUserId = user.getUserId();
      int companyIdValue = 0;

      // Austin users are logged under the context's current company; other users are logged under
      // their own company.
      if (AustinContext.isAustin())
      {;
          companyIdValue = companyId;
      }
      else
      {;
        companyIdValue = user.getCompanyId();
      }          
      // Writes one activity row with user id, company, page constant and the current time.
      GenSecLogUseractivityTable.insert(AustinContext, new GenSecLogUseractivity(dbUserId ,companyIdValue , subMenu , (new Date()) ));
    }        
    // Marks this page in the local context before the header is drawn.
    AustinContext.getLocalContext().setPage(subMenu);
    
      AustinContext.getPerfLog().begin("Page::Header::" + AustinContext.getPageURL(subMenu));

	  if (null != fuzaoRequest.getParameter("display_look"))
	  {;		
      		AustinContext.getGUIContext().buildLook(fuzaoRequest.getParameter("display_look"));
    }

      out.write("\n\n<html ");
      // Right-to-left locales get `dir="RTL"` on the html element.
      if (LocaleUtils.isBidiRegion(AustinContext.getLocaleContext().getLocale()))
      {;
        out.write(" dir=\"RTL\" ");
      }
      out.write(">\n<head>\n<title>");
      out.print( Tools.displayTitle(AustinContext, subMenu) );
      out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print( Const.CHARSET_VALUE);
      out.write("\">\n\n");
      out.print( UtilBean.getHeadFont() );
      out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
      out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
      out.write('\n');
      out.write('\n');
      out.print(  AustinContext.getGUIContext().getLook().getStyleSheet() );
      out.write("\n\n");
      out.print( UtilBean.getAppFont(AustinContext) );
      out.write('\n');
      out.write('\n');

	    // Session limit in seconds from configuration, defaulting to 1800 when the value is
	    // missing or not a number. The warning lead time is one sixth of it.
	    int maxInactiveInterval = StringUtils.checkInt( Configuration.getValue("max_inactive_interval"), 1800);;
	    // With the default 1800 seconds this is 300. The script timers then fire at
	    // (1800-300)*1000 = 1,500,000 ms, and the message shows 300/60 = 5 minutes.
	    int maxInactiveIntervalSecsForWarning = maxInactiveInterval/6;
	
      // The session-keepalive script: after the computed idle time since the last post it asks the
      // user to confirm, then submits `reset_session_form` and re-arms the timer. If called too
      // early, it re-schedules itself for the remaining time.
      out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print( (maxInactiveInterval-maxInactiveIntervalSecsForWarning)*1000 );
      out.write(")\n        {\n            if (window.confirm(\"");
      out.print( AustinContext.getMessage(common.locale.ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[]{(maxInactiveIntervalSecsForWarning/60) + ""}) );
      out.write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print( (maxInactiveInterval-maxInactiveIntervalSecsForWarning)*1000 );
      out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print( (maxInactiveInterval-maxInactiveIntervalSecsForWarning)*1000 );
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print( (maxInactiveInterval-maxInactiveIntervalSecsForWarning)*1000 );
      // For non-IE4 browsers, the reset form and the confirmation are written into a small popup
      // window, which submits to `/blank.jsp` and re-arms the opener's timer.
      out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");
      out.print( AustinContext.getMessage(common.locale.ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[]{(maxInactiveIntervalSecsForWarning/60) + ""}) );
      out.write("\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print( (maxInactiveInterval-maxInactiveIntervalSecsForWarning)*1000 );
      out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print( (maxInactiveInterval-maxInactiveIntervalSecsForWarning)*1000 );
      // On IE4, the reset form targets a hidden iframe instead of a popup window.
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print( (maxInactiveInterval-maxInactiveIntervalSecsForWarning)*1000 );
      out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print( (maxInactiveInterval-maxInactiveIntervalSecsForWarning)*1000 );
      out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
      out.print(UtilBean.getToolbarPos(AustinContext));
      out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

	// `buf` receives the finished breadcrumb table; `linkBuf` grows from the current page outward
	// toward the root menu.
	StringBuffer buf = new StringBuffer();
      StringBuffer linkBuf = new StringBuffer();

      // Menu of this page; its colour scheme supplies the separator image placed between
      // breadcrumb entries.
      TopMenu2 menu = AustinContext.getMenu(subMenu);
	IColorScheme iColorScheme = AustinContext.getGUIContext().getColorScheme(menu.getColorSchemeName());

      // top.frames[0].document.getElementById("path_of_active_page").innerHTML
      buf.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
      // The current page's own name comes last in the path and is shown as plain bold text, not as
      // a link.
      linkBuf.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
      linkBuf.append("<b><font color='#111111'>");   
      linkBuf.append(menu.getMainPageName(AustinContext));
      linkBuf.append("</font></b></td>");

      // put a link to each parent menu in front of the path built so far
      while (menu.getParentMenu() != null)
      {
        // Each step puts the parent's link and a separator in front of the path built so far. For
        // a chain Root > Hierarchy > this page, the result reads Root, separator, Hierarchy,
        // separator, this page.
        menu = menu.getParentMenu();

        // The top-most menu, which has no parent, is labelled with its name; every other ancestor
        // is labelled with its main page name.
        String mName = (null == menu.getParentMenu() ? menu.getName() : menu.getMainPageName(AustinContext));
        StringBuffer childBuf = linkBuf;
        linkBuf = new StringBuffer();
        linkBuf.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
        linkBuf.append(AustinContext.getPageURL(menu.getMainPageId()));
        linkBuf.append("'><b><font color='#111111'>");
        linkBuf.append(mName);
        linkBuf.append("</font></b></a></td>");
        linkBuf.append("<td valign='middle'>" + iColorScheme.getSeparatorImgTag(AustinContext) + "</td>");
        linkBuf.append(childBuf);
	}  // end while parent-not-null

      buf.append(linkBuf);
      buf.append("</tr></table>");
      // Opens the content div and declares the bookmark variables that the left frame's link
      // history reads.
      out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");

          // For pages flagged as addable, a link to this page is pushed into the left frame's
          // LastVisitedModule list, provided the expected frames exist.
          if (AustinContext.getPageAddFlag(subMenu))
          {
        linkBuf = new StringBuffer();
              linkBuf.append("<a class=popupMenu target=rightframe href=\"");
              linkBuf.append(AustinContext.getPageURL(subMenu));
              linkBuf.append("\">");
              linkBuf.append("<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">");
              linkBuf.append(AustinContext.getPageTitle(subMenu));
              linkBuf.append("</td>");
              linkBuf.append("</a>");


            String bookmarkCode = linkBuf.toString();
      out.write("\n   page_bookmark_mylinks_submenu_id = '");
      out.print( AustinContext.getPageId(subMenu) );
      out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
      out.print( subMenu );
      out.write("', '");
      // The link HTML is placed inside a single-quoted JavaScript string, so it is escaped for
      // JavaScript first.
      out.print( StringUtils.escapeForJS(bookmarkCode) );
      out.write("');\n           }\n        }\n    }\n");
 } 
      // The finished breadcrumb replaces the content of the parent frame's `path_of_active_page`
      // element when that element exists.
      out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
      out.print( buf.toString());
      out.write("\";\n    }\n}\n\n</script>\n\n");

              	// Hidden fields with the page's numeric constant and its string id.
              	out.println("<input type=hidden name=pageId value='"+subMenu+"'>");
              	out.println("<input type=hidden name=pageStr value='" + AustinContext.getPageId(subMenu) + "'>");

      AustinContext.getPerfLog().end("Page::Header::" + AustinContext.getPageURL(subMenu));
      AustinContext.getPerfLog().begin("Page::Body::" + AustinContext.getPageURL(subMenu));

              

   	// When the privilege check marked the context invalid, only a warning paragraph is shown. The
   	// flag is then set back to true because the context lives in the session and would otherwise
   	// stay invalid for later pages.
   	if(AustinContext.isValid() == false)
    {
      out.println(AustinContext.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
      out.println("You do not have privilege to access this page.<br>");
      out.println(AustinContext.getGUIContext().getLook().endParagraph());
      AustinContext.setValid(true);
    }
    else
    {;	
              
      // `SMARTRENDERER` holds two localized messages escaped for JavaScript, for scripts that
      // render items.
      out.write("\n\n<script>\nfunction smartrenderer()\n{\n  this.SYNC_FAIL_JS = \"");
      out.print( StringUtils.escapeForJS( AustinContext.getMessage(common.locale.ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString() ) );
      out.write("\";\n  this.ITEM_MODIFIED_JS = \"");
      out.print( StringUtils.escapeForJS( AustinContext.getMessage(common.locale.ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString() ) );
      out.write("\";\n  return this;\n}\n\nvar  SMARTRENDERER = smartrenderer();\n</script>\n");
      // `deleteView` asks for confirmation with a localized message and submits `delete_view_form`
      // only when the user agrees; cancelling returns false and nothing is posted.
      out.write("\n\n<script language=\"JavaScript\">\n\nfunction deleteView(viewId)\n{\n    var f = document.delete_view_form;\n\n    if (!confirm(\"");
      out.print( AustinContext.getMessage(common.locale.ResourceList.VIEW_INFO_DELETE_CURRENT_VIEW).toString() );
      out.write("\"))\n    {\n        return false;\n    }\n\n    f.submit();\n    return true;\n}\n\n// given formobject, setup the form for submit by getting the values from individual objects\nfunction setupForSubmit()\n{\n    var formObj = document.submit_view_form;\n\n    // call the setup for the four view types before submit\n    ");
 for (int k = 0; k < CatalogViewEnum.dbNames.length; k++) { if (CatalogViewEnum.dbNames[k].startsWith("CATEGORY_")) {
      out.println("setupForViewType(formObj, '"+CatalogViewEnum.dbNames[k]+"');\n");
 } }
      // `setupForViewType` copies each option of `<type>_userList` into comma-joined
      // `<type>_attribs` and `<type>_permissions` fields. An option whose text contains `(V)` is
      // stored as V, any other as E; for example, options `Price (V)` and `Name` give permissions
      // `V,E`.
      out.write("\n    formObj.submit();\n    return true;\n}\n\n// view_type {ItemEdit = ie, ItemList = il, ItemPopup = ip, BulkEdit = be}\nfunction setupForViewType(formObj, view_type)\n{\n\n    var pos = 0;\n    var ul_attribs = new Array(formObj[view_type+'_userList'].length);\n    var ul_permission = new Array(formObj[view_type+'_userList'].length);\n\n    // go through the selected list of attributes\n    for (i=0; i < formObj[view_type+'_userList'].length; i++)\n    {\n        ul_attribs[i] = formObj[view_type+'_userList'].options[i].value;\n        pos = formObj[view_type+'_userList'].options[i].text.indexOf('(V)');\n\n        // it is either viewable if (V) is found, otherwise, editable\n        if (pos != -1)\n        {\n            ul_permission[i]='");
      out.print( 'V');
      out.write("';\n        }\n        else\n        {\n            ul_permission[i]='");
      out.print( 'E');
      out.write("';\n        }\n    }\n\n    formObj[view_type+'_attribs'].value = ul_attribs.toString();\n    formObj[view_type+'_permissions'].value = ul_permission.toString();\n\n    //alert(\"success\\nattribs->\"+ul_attribs.toString()+\"\\npermission->\"+ul_permission.toString());\n    return true;\n}\n\n</script>\n\n<!-- i18n_begin by dev_a, 2004-07-17 -->\n");
      out.write("\n");
      out.write("\n<script src=\"/js/includefiles/js/perSelectListPlay_js_include.jsp\"></script>\n<script src=\"/js/includefiles/js/selectSearch_js_include.jsp\"></script>\n<!-- i18n_end -->\n\n<script src=\"/js/perSelectListPlay.js\"></script>\n<script src=\"/js/selectSearch.js\"></script>\n");

      // Set to true when the edit form should be drawn even if the select-bean manager does not
      // report the active bean as selected: after `edit_view` and after a save.
      boolean display = false;
    // Action name from the `doit` parameter, `-1` when absent. The cases handled are `new_view`,
    // `edit_view`, `delete_view`, `ctr_view_save`, `new` and the string bean's own select string.
    String action = StringUtils.checkString(fuzaoRequest.getParameter("doit"),"-1");
    String myaction = StringUtils.checkString(fuzaoRequest.getParameter("category_tree_name"),"-1");
    
    String contid = StringUtils.checkString(fuzaoRequest.getParameter("container_type"), ((common.enum_.Enum) (Object) SessionBeanEnum.CATTREE_ENUM).db);
    int tree_id = Checks.checkCategoryTreeId(fuzaoRequest.getParameter("container_id"));
    // View name and id from the request, `-1` when missing. Only `edit_view` and `delete_view`
    // copy them into the view bean.
    String view_name = StringUtils.checkString(fuzaoRequest.getParameter("viewname"),"-1");
    int view_id = StringUtils.checkInt( fuzaoRequest.getParameter("viewid"), -1);

    // Company id of the context.
    int cid = AustinContext.getCompanyId();

        // Build select beans with info prefilled from the session.
        SelectCategoryTree selCatTree = null;
        SelectCtrView selCtrView = null;
        // Security object for the "edit hierarchy views" action, handed to the category-tree
        // select bean.
        Object oai = ((ISecurityAccessHandler)AustinContext.getSecurityContext()).getSelectBeanSecurityObject(ObjectActionInfo.Hierarchy__edit_hierarchy_views);
        // ct select bean prefill
        CategoryTreeBean intCategoryTree = SessionBeanBasket.getCatTree(AustinContext);
        // ctr view bean 
        CtgViewBean ctgViewBean = SessionBeanBasket.getCtgViewBean(AustinContext);
        // string bean for user to input text
        StringBean stringBean = SessionBeanBasket.getStringBean(AustinContext, "Hierarchy View Name");
        ICategoryTree iCategoryTree = intCategoryTree.getBean();
        // The three select beans are listed in the order tree (0), view list (1) and name input
        // (2). `hideBean(1)` and `hideBean(2)` below refer to those positions.
        selCatTree = new SelectCategoryTree(AustinContext, intCategoryTree, oai);
        // select ctr view prefill
        selCtrView = new SelectCtrView(AustinContext, ctgViewBean, intCategoryTree);
        // string bean input
        ISelectBeanAdapter selBeanAdapter2 = new SelectStringBean(AustinContext, stringBean, "[]{}:\\\\/\"'#@<>,*|", AustinContext.getMessage(common.locale.ResourceList.VIEW_INFO_HIERARCHY_VIEW_NAME).toString());
        // collect the 3 to create the selectbean manager
        ISelectBean[] disList = new ISelectBean[]{selCatTree, selCtrView, selBeanAdapter2};
        
        //Build Select Object
        SelectBeanManager selBeanManager = new SelectBeanManager(AustinContext, fuzaoRequest, 
                subMenu, AustinContext.getMessage(common.locale.ResourceList.VIEW_INFO_EDIT_HIERARCHY_VIEW).toString(),
                "", false, disList);
            
        boolean deleteview = "delete_view".equals( action );
        
        if ( "new_view".equals( action ) ) {
			// For `new_view` the tree is loaded by the `container_id` parameter and stored in the
			// session bean; the view bean is left as it was.
			iCategoryTree = ("-1".equals(myaction)?AustinContext.getCatalogMgr().getCategoryTreeById(tree_id):AustinContext.getCatalogMgr().getCategoryTreeById(tree_id));
			intCategoryTree.setBean( iCategoryTree );
        } else if ( "edit_view".equals( action ) || deleteview ) {
			// For `edit_view` and `delete_view`, the tree is loaded by the `category_tree_name`
			// parameter and the view bean takes the posted name and id. Only edit sets `display`
			// so that the form is drawn.
			iCategoryTree = AustinContext.getCatalogMgr().getCategoryTreeByName(myaction);
				intCategoryTree.setBean(iCategoryTree); 

                ctgViewBean.setCtgViewName(view_name);
                ctgViewBean.setCtgViewId(view_id);
                if ( !deleteview )
                	display = true;
		}
            
        // BackLink is built from the request; it is the first button, and its hidden fields are
        // written into each form on the page through `getIntoForm`.
        BackLink bl = new BackLink(fuzaoRequest);
        ButtonList it = new ButtonList();

        it.addButton(AustinContext, bl);

        // show either the view list or the view name input
        ISelectBean selectedBean;
        // Unless the action is `new`, `new_view` or the name bean's own select string, the name
        // input is hidden and the existing-view list is the bean that decides whether the form is
        // drawn. In those three cases the list is hidden and the name input is used instead.
        if ( !"new".equals( action ) && !"new_view".equals( action ) && !selBeanAdapter2.getSelectBeanString().equals( action ) ) {
            selBeanManager.hideBean(2);
            selectedBean = selCtrView;
            ctgViewBean.getName();
        } else {
            selBeanManager.hideBean(1);
            selectedBean = selBeanAdapter2;
            String newViewName = stringBean.getName();
            // When the name bean itself was just submitted, its text becomes the view name with id
            // -1, so the next save creates a new view instead of updating one.
            if ( selBeanAdapter2.getSelectBeanString().equals( action ) ) {
                ctgViewBean.setCtgViewName(newViewName);
                ctgViewBean.setCtgViewId(-1);
            }
        }

        // Snapshot of the tree name and view id and name after the action handling above. The save
        // branch updates `ctgViewId`, and the buttons and forms below use the updated value.
        String catTreeName = intCategoryTree.getName();
        int ctgViewId = ctgViewBean.getCtgViewId();
        String ctgViewName = ctgViewBean.getCtgViewName();
        boolean hasPermission = true;

        if ( !hasPermission ) {
            out.println(UtilBean.showResult(AustinContext, AustinContext.getMessage(ResourceList.VIEW_INFO_NO_PRIVILEGE_TO_PERFORM_OPERATION).toString()));
        } else if ( deleteview ) {
            // The delete runs in its own transaction: commit on success, rollback and an error
            // message on any exception. `cleanUp` runs on both paths.
            AustinContext.getDBContext().useTransaction();
            String resultMsg;
            try {
                AustinContext.getCtgViewMgr().delById(ctgViewId);
                AustinContext.getDBContext().commit();
                resultMsg = AustinContext.getMessage(ResourceList.VIEW_INFO_HIERARCHY_VIEW_SUCCESSFULLY_DELETED).toString();
            } catch (Exception e) {
                AustinContext.getDBContext().rollback();
                resultMsg = AustinContext.getMessage(ResourceList.VIEW_INFO_ERROR_DELETING_HIERARCHY_VIEW).toString();
            } finally {
                AustinContext.getDBContext().cleanUp();
            }
            out.println(UtilBean.showResult(AustinContext, resultMsg));
        } else if ( "ctr_view_save".equals( action ) ) {
            iCategoryTree.getId();
            // A save writes every category view type in one transaction, so either all of them are
            // committed or, on any exception, all are rolled back.
            AustinContext.getDBContext().useTransaction(true);
            String resultMsg;
            try {
                // save one view per category view type
                for (int k = 0; k < CatalogViewEnum.dbNames.length; k++) {
                    String viewType = CatalogViewEnum.dbNames[k];
                    if ( viewType.startsWith("CATEGORY_") ) {
                        // Reads the comma-joined lists built by `setupForViewType` in the browser.
                        // A type whose fields are absent is passed to `AttrGroupCtrl` through
                        // `checkString`.
                        String attribs = StringUtils.checkString(fuzaoRequest.getParameter(viewType + "_attribs"));
                        String permissions = StringUtils.checkString(fuzaoRequest.getParameter(viewType + "_permissions"));
                        // Pairs the attribute-group list with the V/E permission list into the
                        // holder map that the view is saved with.
                        HashMap hmAttrGroup = AttrGroupCtrl.buildAttrGroupHolderHashMap(attribs, permissions);
                        new StringTokenizer(attribs, ",");
                        new StringTokenizer(permissions, ",");
                        ICtgView iCtgView = new CtgView(AustinContext, ctgViewId, ctgViewName, iCategoryTree,
                                CatalogViewEnum.getEnumFromDbName(viewType), null, hmAttrGroup, null, false);
                        // After each save, the id returned by the view becomes `ctgViewId` for the
                        // next type. A new view (id -1) therefore gets an id on the first category
                        // type, and the later types are saved under that same id.
                        iCtgView.toDB(2);
                        ctgViewId = iCtgView.getViewId();
                        ctgViewBean.setCtgViewId(ctgViewId);
                    }
                }
                AustinContext.getDBContext().commit();
                resultMsg = AustinContext.getMessage(ResourceList.VIEW_INFO_HIERARCHY_VIEW_SUCCESSFULLY_UPDATED).toString();
            } catch (Exception e) {
                AustinContext.getDBContext().rollback();
                resultMsg = AustinContext.getMessage(ResourceList.VIEW_INFO_ERROR_CREATING_HIERARCHY_VIEW).toString();
            } finally {
                AustinContext.getDBContext().cleanUp();
            }
            out.println(UtilBean.showResult(AustinContext, resultMsg));
            // The form is redrawn after a save so the user sees the stored selections.
            display = true;
        }

            out.write("\n\n    ");
            // Renders the three select beans; any bean hidden above is left out.
            out.print( selBeanManager.render(subMenu, AustinContext.getMessage(common.locale.ResourceList.VIEW_INFO_HIERARCHY_VIEW).toString(), "") );
            out.write("\n\n    ");

            // The edit form is drawn only when the active bean (view list or name input) has a
            // selection, or when `display` was set by edit or save.
            if ( selBeanManager.isBeanSelected(selectedBean) || display ) {

				// Posting this form sends `doit=ctr_view_save` together with the manager's current
				// sequence.
				out.write("\n\n        <form method='post' name='submit_view_form'>\n        <input type=hidden name=doit value='ctr_view_save'>\n        <input type=hidden name=sequence value='");
				out.print( selBeanManager.getSequence());
				out.write("'>\n        ");


            // write viewtype specific info
            for (int k = 0; k < CatalogViewEnum.getEnums().length; k++) {
                // Walks every int value of the view enum. Values that give no enum, and types
                // whose database name does not start with `CATEGORY_`, are skipped.
                CatalogViewEnum viewTypeEnum = CatalogViewEnum.getEnumFromIntValue(k);
                // only category views
                if ( null == viewTypeEnum || !((common.enum_.Enum) viewTypeEnum).db.startsWith("CATEGORY_") ) continue;
              out.println("<input type=hidden name='"+((common.enum_.Enum) viewTypeEnum).db+"_attribs' value=''>");
              out.println("<input type=hidden name='"+((common.enum_.Enum) viewTypeEnum).db+"_permissions' value=''>");

              // Loads the stored view for this type. When the id is not a valid view id (e.g. -1
              // for a new view), a new CtgView with an empty holder map is used instead, so no
              // groups start out selected.
              ICtgView iCtgView = AustinContext.getCtgViewMgr().getById(iCategoryTree, ctgViewId, viewTypeEnum, false);
              if ( !Checks.isCtgViewIdValid(ctgViewId) )
              iCtgView = new CtgView( AustinContext ,ctgViewName, iCategoryTree, viewTypeEnum, null, new HashMap());

              // The groups already stored in the view become the preselected entries of the
              // selection control.
              List selectedAttrGroupsSet = AttrGroupCtrl.buildSelecteAttrGroupsSet(AustinContext, iCtgView.getHmAttrGroupHolder());
              TableBean tab1 = new TableBean(fuzaoRequest, AustinContext, subMenu, viewTypeEnum.toString(AustinContext), 1, null, null, "");
              String submitJS = "";
              // A button that opens the tab view page appears only for an existing view and only
              // for the edit and rich-search types. It writes the type's number into
              // `tab_view_form` and submits that form.
              if (Checks.isCtgViewIdValid(ctgViewId) && (viewTypeEnum == CatalogViewEnum.CATEGORY_EDIT_ENUM || viewTypeEnum == CatalogViewEnum.CATEGORY_RICH_SEARCH_ENUM)) {
                  submitJS = UtilBean.getSubmitButtonJS(AustinContext, 
                         AustinContext.getMap(ResourceList.CATALOG_MAP_TAB_VIEW), 
                         "onclick='document.tab_view_form.ctg_sub_view_id.value = " + ((common.enum_.Enum) viewTypeEnum).num + "; document.tab_view_form.submit(); return false'", true);
              }
                boolean isEditAction = false;
                // Edit and bulk-edit types are passed to the selection control as edit actions,
                // the other category types are not.
                if (viewTypeEnum == CatalogViewEnum.CATEGORY_EDIT_ENUM || viewTypeEnum == CatalogViewEnum.CATEGORY_BULK_EDIT_ENUM) {
                    isEditAction = true;
                }
              // Builds the two-list selection control inside `submit_view_form`. All general
              // attribute groups are offered, and the lists are named `<type>_availableList` and
              // `<type>_userList`, the names `setupForViewType` reads.
              String selectAttrGroupScript = AttrGroupCtrl.getEntrySelectionCtrl( AustinContext,
                                                                                AttrGroup.getAllAttrGroupIdNameByType(AustinContext, AttributeGroupTypeEnum.GENERAL_ENUM),
                                                                                                      selectedAttrGroupsSet,
                                                        "submit_view_form",
                                                        ((common.enum_.Enum) viewTypeEnum).db+"_availableList",
                                                        ((common.enum_.Enum) viewTypeEnum).db+"_userList",
                                                                                                      true,
                                                                                                      isEditAction,
                                                                                                      submitJS);

              String[]tempArrayString = new String[1];
                tempArrayString[0] = selectAttrGroupScript;
                // One table per view type, with the control in a single row spanning two columns.
                tab1.addRow(tempArrayString, new String[]{"colspan='2' align=center"} );
              out.println(tab1.displayTable()+"<p>");
            } // Out for loop
                out.write("\n\n        ");
                // Back-link hidden fields are posted with the save so that the return path
                // survives the round trip.
                out.print( bl.getIntoForm());
                out.write("\n        </form>\n\n        ");

            if (selBeanManager.getSequence() == 4 || selBeanManager.getSequence() == 3) {
                it.addButton(
                                        UtilBean.getSubmitButtonJS(
                                    AustinContext,
                                    AustinContext.getImage(ResourceList.COMMON_IMAGE_COMMIT_BUTTON),
                                    AustinContext.getMessage(ResourceList.VIEW_INFO_SAVE_VIEW).toString(),
                                    "onclick='setupForSubmit(); return false'",
                                    true,
                                    AustinContext.getMessage(ResourceList.CATALOG_INFO_BUTTON_STRING_SAVE).toString()
                                ));
                // Delete is offered only for a stored view, one whose id is not -1. The button
                // calls `deleteView`, which confirms and then submits `delete_view_form`.
                if (-1 != ctgViewId && hasPermission) {
                    it.addButton(
                                UtilBean.getSubmitButtonJS(
                                    AustinContext,
                                    AustinContext.getImage(ResourceList.COMMON_IMAGE_DELETE_BUTTON_LONG),
                                    AustinContext.getMessage(ResourceList.VIEW_INFO_DELETE_VIEW).toString(),
                                    "onclick='deleteView("+ctgViewId+") ; return false'",
                                    true,
                                    AustinContext.getMessage(ResourceList.CATALOG_INFO_BUTTON_STRING_DELETE).toString()
                                )
                    );
                }
            } // if to save/del
            } // selCtr is select->action


		// hidden fields for the back link to this page
		String extras = "<input type=\"hidden\" name=\"doit\" value=\"edit_view\"><input type=\"hidden\" name=\"sequence\" value=\"3\"><input type=\"hidden\" name=\"container_id\" value=\"" + iCategoryTree.getId() + "\">";
		extras += "<input type=\"hidden\" name=\"container_type\" value=\"" + ((common.enum_.Enum) (Object) SessionBeanEnum.CATTREE_ENUM).db + "\">";
		extras += "<input type=\"hidden\" name=\"category_tree_name\" value=\"" + escapeHtmlAttr(iCategoryTree.getName()) + "\">";
		extras += "<input type=\"hidden\" name=\"viewname\" value=\"" + escapeHtmlAttr(ctgViewName) + "\">";
		extras += "<input type=\"hidden\" name=\"viewid\" value=\"" + ctgViewId + "\">";
		BackLink tabViewLink = bl.addNewLink(Tools.getURL(AustinContext, subMenu), AustinContext.getMessage(common.locale.ResourceList.VIEW_INFO_HIERARCHY_VIEW).toString(), extras);

            out.write("\n   ");
            // The button list is written twice: once through the look's scroller and once
            // directly.
            out.print( AustinContext.getGUIContext().getLook().getScroller(subMenu, it) );
            out.write("\n   ");
            out.print( it );
            // Form posted by `deleteView`: it carries the tree name, container type and view id
            // that the `delete_view` branch reads on the next request.
            out.write("\n\n   <form method=post name=delete_view_form onsubmit='return true' action=\"");
            out.print(Tools.getURL(AustinContext, subMenu));
            out.write("\" >\n   <input type=hidden name=doit value='delete_view'>\n   <input type=hidden name=category_tree_name value='");
            out.print( escapeHtmlAttr(catTreeName) );
            out.write("'>\n   <input type=hidden name=container_type value='");
            out.print( escapeHtmlAttr(contid) );
            out.write("'>\n   <input type=hidden name=viewid value='");
            out.print( ctgViewId );
            out.write("'>\n   ");
            out.print( bl.getIntoForm());
            out.write("\n   </form>\n\n   <form method='post' name='tab_view_form' onsubmit='return true' action='");
            out.print(Tools.getURL(AustinContext, ResourceList.PAGE_OBJ_CTG_TAB_VIEW));
            out.write("'>\n   <input type='hidden' name='doit' value='noop'>\n   <input type='hidden' name='ctg_view_id' value='");
            out.print( ctgViewId );
            out.write("'>\n   <input type='hidden' name='ctg_sub_view_id' value='");
            out.print( ((common.enum_.Enum) CatalogViewEnum.CATEGORY_EDIT_ENUM).num );
            out.write("'>\n   <input type='hidden' name='container_id' value='");
            out.print( iCategoryTree.getId() );
            out.write("'>\n   <input type='hidden' name='container_type' value='");
            out.print( ((common.enum_.Enum) ContainerTypeEnum.CATEGORY_TREE_ENUM).db);
            out.write("'>\n   ");
            out.print( tabViewLink.getIntoForm());
            out.write("\n   </form>\n\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n\n<!-- start footer -->\n\n");

}   // page error message

// Closes the body timing section on both the warning path and the normal path.
AustinContext.getPerfLog().end("Page::Body::" + AustinContext.getPageURL(subMenu));

         
      out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");
      
         // Timing failures are only printed, so the rest of the footer is still written.
         try
         {
           timer.stop();     
           out.println("sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";");
                 // Records this request's server time for the page in AustinPerformance.
                 AustinPerformance.update(subMenu, timer.getDiff());
         }
         catch (Throwable t)
         {
           t.printStackTrace();
         }


      out.write("\n// alert(sPerformance);\n</script>\n\n");
      // The look's bottom row closes the page layout before the body and html tags are closed.
      out.println(AustinContext.getGUIContext().getLook().displayBottomRow(subMenu));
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

    }
    catch (Throwable t)
    {
	    // Default error output: a script that sends the top window to the static error page. It is
	    // replaced below by a detailed trace only when that is allowed.
	    String errstr = "<script language=\"JavaScript\">"           + "\n" +
                            "top.document.location.href = \"" +  Tools.getURL(AustinContext, ResourceList.PAGE_OBJ_STATIC_ERROR) +"\"" + "\n" +
	                    "</script>" + "\n";
                          
      // - check if exception is of type AustinException
      try
      {
         // AustinExceptions are not logged here; any other Throwable is logged with its stack
         // trace under `jsp.footer`.
         if( (t instanceof AustinException) == false )
         {
           Logger.getLogger("jsp.footer").error("Not an AustinException", t);
         }

         // - enable the detailed error
         if ( "true".equals(Configuration.getValue("exception_visible", "")) &&
	        AustinContext.isAustin() )
         {
           CharArrayWriter caw = new CharArrayWriter(1000);
		   PrintWriter pw = new PrintWriter(caw);
		   t.printStackTrace(pw);
		   // Replaces the redirect script with the formatted trace, so the browser stays on this
		   // page.
		   errstr = UtilBean.showError(AustinContext, caw.toString());
		   pw.close();
	     }
      }
      catch (Throwable tt)
      {
         // do nothing
      }
      finally
      {
	    // dump exception
        out.println(errstr);                 
      }

    }
    finally
    {
        // Runs on every exit from the page body, including after errors.
        try
        {
          // release the db resources
          AustinContext.getDBContext().cleanUp();
                  
          AustinContext.getPerfLog().end("Page::" + AustinContext.getPageURL(subMenu));
          // The performance log is dumped inside a fresh transaction that is committed afterwards;
          // any failure is rolled back and logged under `jsp.footer`.
          AustinContext.getDBContext().useTransaction();
          AustinContext.getPerfLog().dump();
          AustinContext.getDBContext().commit();
        }
        catch (Throwable t)
        {
          AustinContext.getDBContext().rollback();
          t.printStackTrace();
          Logger.getLogger("jsp.footer").error("Performance: rollback", t);
        }
        finally
        {
          // Releases the database resources again after the perf-log transaction, whether it
          // committed or was rolled back.
          AustinContext.getDBContext().cleanUp();
        }
        FuzaoThread.unregisterThread();
    }

		//>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
		//>CHECK FOR ANY PENDING JSP FORWARD<----------
		//>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
        		if(null != AustinContext && null != AustinContext.getGUIContext() && AustinContext.getGUIContext().isJSPForwardSet())
        		{
	  			StringBuffer targetParms = new StringBuffer("");
	  			boolean firstParm  		= true;

	  			HashMap parms 	 			    = AustinContext.getGUIContext().getJSPForwardParams();

            // Turns the forward parameters into a query string such as `?a=1&b=2`: the first entry
            // gets `?`, each later one `&`. Names and values are appended without URL encoding, in
            // the map's iteration order.
            if(null != parms && parms.size() > 0)
            {;
              // - walk the target parameter list and convert to string
	 	        Set parmSet = parms.entrySet();
	     	        for(Iterator parmIter = parmSet.iterator(); parmIter.hasNext(); )
	     	  	{;
	              Map.Entry parmItem = (Map.Entry)parmIter.next();
	              String parmName  = (String)parmItem.getKey();
	              String parmValue = (String)parmItem.getValue();

	              if(firstParm)
	              {
	                targetParms.append(new StringBuffer("?").append(parmName).append("=").append(parmValue).append(""));
	                firstParm = false;
	              }
	              else
	              {
	                targetParms.append(new StringBuffer("&").append(parmName).append("=").append(parmValue).append(""));
	              }
	     	  	} 
            }

            // - create the target
            StringBuffer target = new StringBuffer("");
            // The query string is turned into UTF-8 bytes, and each byte becomes one ISO-8859-1
            // character; for example, a two-byte `é` becomes two characters.
            target.append(AustinContext.getGUIContext().getJSPForwardURL()).append(new String(targetParms.toString().getBytes("UTF-8"), "ISO8859-1"));
            // The stored forward is cleared so that the session-scoped context does not forward
            // again on the next request.
            AustinContext.getGUIContext().setJSPForwardURL(null);

      // Drops the buffered page output before forwarding; this needs the buffer not to have been
      // flushed already.
      out.clear();

	pageContext.forward(target.toString());
	return;
        		}

      out.write('\n');
      out.write('\n');
      out.write('\n');
    } catch (Throwable t) {
        // Last-resort handler: restores the original writer, clears any buffered output when there
        // is a buffer, and hands the Throwable to the page context's error handling.
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (pageContext != null) pageContext.handlePageException(t);
    } finally {
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
