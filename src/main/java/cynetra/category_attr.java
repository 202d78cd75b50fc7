/*
 * Serves the page for viewing, adding, cloning and saving the attributes of one category in a
 * category tree. Each request first gets or creates the session-scoped AustinContext bean, sends
 * users who are not authenticated to the login page, and checks access to the page. It then writes
 * the page header, breadcrumb and session-timeout script. Next it loads the tree and category,
 * optionally saves the posted values in a database transaction, and renders the category view,
 * buttons, helper forms and scripts. The closing finally blocks release the database context,
 * store the performance log and may forward to a URL the page requested during rendering.
 */
package cynetra;

import com.ibm.ccd.content.common.CategoryTree;
import com.ibm.ccd.content.interfaces.ICategory;
import com.ibm.ccd.content.interfaces.ICategoryTree;
import com.ibm.ccd.content.interfaces.ICtgView;
import com.ibm.ccd.content.view.CategoryNodeView;
import com.ibm.ccd.content.view.EntryNodeView;
import com.ibm.ccd.content.view.ItemAction;
import com.ibm.ccd.element.common.EntryPopulator;
import com.ibm.ccd.element.interfaces.IContainer;
import com.ibm.ccd.element.interfaces.IEntry;
import com.ibm.ccd.element.interfaces.INamed;
import com.ibm.ccd.element.interfaces.IUnique;
import com.ibm.ccd.element.interfaces.IVersioned;
import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.context.AustinContext;
import common.db.IQuery;
import common.db.Query;
import common.db.QueryExec;
import common.enum_.gen.CatalogViewEnum;
import common.enum_.gen.ContainerTypeEnum;
import common.enum_.gen.EntryTypeEnum;
import common.enum_.gen.SaveEventTypeEnum;
import common.enum_.gen.SessionBeanEnum;
import common.error.AustinException;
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
import common.util.ButtonList;
import common.util.Checks;
import common.util.Configuration;
import common.util.Const;
import common.util.DelimitedStringTools;
import common.util.FuzaoThread;
import common.util.LocaleUtils;
import common.util.MultiTypeList;
import common.util.SQLConstJava;
import common.util.SessionBeanBasket;
import common.util.StringUtils;
import common.web.webactions.gen.EditCategoryWA;
import common.web.webactions.gen.EditSpecWA;
import common.web.webactions.gen.ModifyItemWA;
import common.web.webactions.gen.NewSpecWA;
import common.web.webactions.gen.ViewItemWA;
import common.web.webactions.gen.ViewSpecWA;
import common.web.webobjects.Form;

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
import java.util.Set;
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

public class category_attr extends HttpJspBase
{
    
    /**
     * Page identifier shared by every request. It selects this page's URL, title, menu entry,
     * access id, activity-log record and timing bucket.
     */
    static int subMenu = ResourceList.PAGE_OBJ_CATEGORY_ATTR; 

    static final String cvsHeader = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/src/java/com/ibm/ccd/content/jsp/category_attr.jsp#1 $";
    static final String cvsTagName = "$Name:  $";
    /**
     * Logger for failures while saving a category; see the catch blocks around the save
     * transaction.
     */
    static Logger logger = Logger.getLogger("jsp.category_attr"); 


    /**
     * Left empty; it is called once, guarded by _jspx_inited, before the first request is served.
     */
    public final void _jspx_init() throws JspException
    {
    }

    /**
     * Static and therefore shared by all instances, while the guard in _jspService synchronizes on
     * the instance. The flag only ensures _jspx_init has run at least once.
     */
    private static boolean _jspx_inited = false;

    // Escapes a request value for use inside an HTML attribute
    private static String escapeHtmlAttr(String value)
    {
      // Null passes through unchanged, so callers that concatenate the result would print "null"
      // if given null; the callers here pass defaulted values.
      if (value == null)
        return null;
      // The buffer starts at the input length, which is a lower bound because each escaped
      // character grows into a multi-character entity.
      StringBuffer escaped = new StringBuffer(value.length());
      for (int i = 0; i < value.length(); i++)
      {
        char c = value.charAt(i);
        // Each of the five characters becomes an entity and all others are copied as they are; for
        // example the input a"b<c becomes a&quot;b&lt;c.
        switch (c)
        {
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
     * Runs once per request. An outer try/finally always releases the page context; an inner try
     * renders the page and writes an error script on failure; its finally cleans up the database
     * context and the performance log.
     */
    public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException
    {
      // These stay null until the factory calls succeed, which is why the outer catch and finally
      // test them before use.
      JspFactory factory = null;
      PageContext pageContext = null;
      HttpSession session = null;
      JspWriter out = null;


      Stack _jspx_BodyIsTags = new Stack();

      try {
        // Double-checked initialisation: the unsynchronised test skips the lock on later requests,
        // and the synchronised re-test stops two first requests from both running _jspx_init.
        if (!_jspx_inited) {
          synchronized (this) {
            if (!_jspx_inited) {
              _jspx_init();
              _jspx_inited = true;
            }
          }
        }
        factory = JspFactory.getDefaultFactory();
        // This first content type is replaced further down by one built from Const.CHARSET_VALUE.
        // Only the later value stays in effect as long as the response has not been committed.
        response.setContentType("text/html;charset=ISO-8859-1");
        // The arguments are an empty error-page URL, session required, an 8192-character buffer
        // and autoflush. Buffering is what lets out.clear() before a forward discard output that
        // has already been written.
        pageContext = factory.getPageContext(this, request, response,
        			"", true, 8192, true);
        pageContext.getServletContext();
        pageContext.getServletConfig();
        session = pageContext.getSession();
        out = pageContext.getOut();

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
        // Three no-cache headers are sent because the page shows session state, such as the
        // category being edited, that must not be served from a cache.
        response.setHeader("Pragma","no-cache");
response.setHeader("Expires","-1");
response.setHeader("Cache-Control","no-cache");

        out.write("\n\n");
        out.write("\n\n");
        // The charset from Const.CHARSET_VALUE replaces the one set earlier; it matches the meta
        // tag written in the head below.
        response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
        out.write("\n");
        common.context.AustinContext _bean_ctx = null;
        // Locking on the session makes concurrent requests from one session share a single context
        // bean instead of each creating and storing its own under "ctx".
        synchronized (session) {
          _bean_ctx = (common.context.AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
          if (_bean_ctx == null){
            try {
                _bean_ctx = (common.context.AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
              } catch (ClassNotFoundException exc) {
              // A missing bean class is rethrown as java.lang.InstantiationException, which is not
              // a ServletException; it reaches the outer catch and from there handlePageException.
              throw new InstantiationException(exc.getMessage());
              } catch (Exception exc) {
              throw new ServletException(" Cannot create bean of class common.context.AustinContext", exc);
              }
            pageContext.setAttribute("ctx", _bean_ctx, PageContext.SESSION_SCOPE);
          }
        }
        out.write("\n");

	// Every later parameter read goes through this wrapper rather than the raw request.
	FuzaoRequest fuzaoRequest = new FuzaoRequest(request);
	// When a trigo_login parameter is present, the context is rebuilt from the request. This
	// happens before the validity check, so a login posted to this page can make the context
	// valid.
	String trigo_login =   StringUtils.checkString((String)fuzaoRequest.getParameter("trigo_login"),null);
	if(trigo_login != null){
	    _bean_ctx.initializeContextFromRequest(fuzaoRequest);
	}

	ISecurityAuthenticationHandler authentication  =
	    (ISecurityAuthenticationHandler)_bean_ctx.getSecurityContext();
	// An invalid security context ends the request here with a forward to the login page; only the
	// outer finally, which releases the page context, still runs.
	if (!authentication.isValid()){
	    String previousURL =
              (subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER || trigo_login!=null)?
			  fuzaoRequest.getRequestURI()+"?"+ fuzaoRequest.getQueryString():null;
	    // A return URL is kept only for the secure-invoker page or when trigo_login was sent;
	    // otherwise null is stored and the login page gets no target to come back to.
	    _bean_ctx.getGUIContext().setJSPForwardURL(previousURL);
            out.write("\n");
// Discards the newlines already buffered, because a forward needs an uncommitted response.
out.clear();
	    pageContext.forward(common.menu.Tools.getURL(_bean_ctx,ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
          return;
	}



// Inner scope. Its catch replaces the page with an error script, and its finally always closes the
// database context, ends the page timer and unregisters the thread, even when rendering fails
// part-way.
try{

// Paired with FuzaoThread.unregisterThread in the finally below, so the registration lasts exactly
// as long as this request.
FuzaoThread.registerJSP(_bean_ctx.getPageURL(subMenu));

((AustinContext)_bean_ctx).getPerfLog().reset();
((AustinContext)_bean_ctx).getPerfLog().begin("Page::" + ((AustinContext)_bean_ctx).getPageURL(subMenu));



 
	// True when the user lacks the "<page id>__view" action and the page is none of the exempt
	// ones. Together with the Austin-only check, it marks the context invalid unless the page id
	// starts with "HELP_". An invalid context makes the body print a privilege warning instead of
	// the editor.
	boolean noPageAccess = subMenu!=ResourceList.PAGE_OBJ_NO_PRIVILEGE &&
            subMenu!=ResourceList.PAGE_OBJ_SIGN_OUT &&
	    !((ISecurityAccessHandler)_bean_ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(_bean_ctx.getPageId(subMenu) + "__view")) &&
	    subMenu!=ResourceList.PAGE_OBJ_ADM_EFF_COMPANY &&
	    subMenu!= ResourceList.PAGE_OBJ_RENDERER && 
	    subMenu!=ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP && 
	    subMenu!=ResourceList.PAGE_OBJ_SIGN_OUT;

	   // austin check
	boolean austinOnly = _bean_ctx.getPageAustinOnlyFlag(subMenu) && !_bean_ctx.isAustin();

	// help pages stay accessible
	if ((noPageAccess || austinOnly) && _bean_ctx.getPageId(subMenu).indexOf("HELP_")!=0)
            _bean_ctx.setValid(false);
	    
	// Records this page as the current submenu for the GUI context before any header or menu
	// output is built from it.
	_bean_ctx.getGUIContext().setCurrentSubMenu(subMenu);     
	
	// The company id starts as the context's company. The activity log below may replace it with
	// the user's own company for users who are not Austin users.
	int companyId = _bean_ctx.getCompanyId();
	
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
        out.write("\n\n<!-- i18n_begin by dev_a, 2004-07-19 -->\n");
        out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\t\n<!-- i18n_end by dev_a, 2004-07-19 -->\n\n");
        out.write("\n");
        out.write("\n");
 // When configuration key GB18030_enabled is "on", a font-family style is prepared and inserted
 // into the popup cell that the show() script builds.
 String file_name_gb = ""; if(Configuration.getValue("GB18030_enabled", "off").equals("on")) file_name_gb = "style=\"font-family:宋体-18030\""; 
        out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
        out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n    // i18n_begin by dev_b, 2004-07-12\n    var oPopup = window.createPopup();\nfunction show(obj)\n{   \n    \n    var display='<table><tr><td nowrap ");
        out.print(file_name_gb);
        out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n//i18n_end\n</script>\n\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");


/**    ************************************** **/
/**              PERFORMANCE LOGGING          **/
/**    ************************************** **/  


AustinTimer at = new AustinTimer();

// The locale parameter is split on underscores into language, country and variant. For example
// "en_US" gives ("en","US",""), "fr" gives ("fr","",""), tokens after the third are ignored, and a
// value made only of underscores gives all three empty.
if (null!=fuzaoRequest.getParameter("locale")) 
{
	String locale = fuzaoRequest.getParameter("locale");
	// StringTokenizer skips empty tokens, so "en__X" yields "en" and then "X", and X lands in the
	// country slot, not the variant.
	StringTokenizer st = new StringTokenizer( locale, "_" );

	String language 	= "";
	String country 		= ""; 
	String variant 		= "";
	
	if ( st.hasMoreTokens() ) 
	{
		language = st.nextToken();
		if ( st.hasMoreTokens() ) 
		{
			country = st.nextToken();	
			if ( st.hasMoreTokens() )
      	{
				variant = st.nextToken();
			}
		}
	}
	
	// The new locale is stored before any localized text is written, so the title and messages
	// below use it.
	_bean_ctx.getLocaleContext().setLocale(new Locale( language, country, variant )); 	
}

int userId;                                      
									

// Only bit 0 of the user's log flag is tested. For example a flag of 3 gives 1 & 3 = 1 and an
// activity row is inserted, while a flag of 2 gives 0 and nothing is logged.
if ((1 & (((IUserData)_bean_ctx.getSecurityContext()).getLogFlag())) == 1) 
{
   userId         = ((IUserData)_bean_ctx.getSecurityContext()).getUserId(); 
   // Austin users are logged under the company in the context; all other users are logged under
   // their own company. The local companyId is overwritten for the rest of the request.
   companyId      = _bean_ctx.isAustin() ? companyId : ((IUserData)_bean_ctx.getSecurityContext()).getCompanyId();
   GenSecLogUseractivityTable.insert(_bean_ctx,new GenSecLogUseractivity(userId,companyId,subMenu,new Date()));
}

// Stores the page id in the local context before the header and body are rendered.
_bean_ctx.getLocalContext().setPage(subMenu);

((AustinContext)_bean_ctx).getPerfLog().begin("Page::Header::" + ((AustinContext)_bean_ctx).getPageURL(subMenu));
/**    ************************************** **/
/**              PERFORMANCE LOGGING END      **/
/**    ************************************** **/  

  
  
String look = fuzaoRequest.getParameter("display_look");

// A display_look parameter rebuilds the GUI look, so the style sheet and paragraph markup written
// afterwards follow the new look.
if (null != look)  _bean_ctx.getGUIContext().buildLook(fuzaoRequest.getParameter("display_look"));

        out.write("\n\n<html ");
// Right-to-left text direction is added to the html tag for bidirectional-script locales.
if (LocaleUtils.isBidiRegion(_bean_ctx.getLocaleContext().getLocale())) 
{        
   out.write(" dir=\"RTL\" ");
}
        out.write(">\n<head>\n<title>");
        out.print(common.menu.Tools.displayTitle(_bean_ctx,subMenu));
        out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
        out.print( Const.CHARSET_VALUE);
        out.write("\">\n\n");
        out.print(UtilBean.getHeadFont());
        out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
        out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
        out.write("\n\n");
        out.print(_bean_ctx.getGUIContext().getLook().getStyleSheet());
        out.write("\n\n");
        out.print(UtilBean.getAppFont(_bean_ctx));
        out.write("\n\n");
 // The session-timeout script is built from max_inactive_interval in seconds, defaulting to 1800.
 // For 1800, popupInterval is 300, the script checks after (1800 - 300) * 1000 = 1,500,000 ms, and
 // the message shows 300 / 60 = 5 minutes.
 int inactiveInterval = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800); 
    // Integer division truncates: an interval of 100 gives a popup interval of 16 seconds and a
    // message of 0 minutes.
    int popupInterval     = inactiveInterval / 6; 
        out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
        // The browser warns once the time since the last post reaches the timeout minus the
        // warning window. Otherwise it re-arms for the remaining time, which is why
        // timeSinceLastPost is subtracted in the script.
        out.print((inactiveInterval - popupInterval) * 1000);
        out.write(")\n        {\n            if (window.confirm(\"");
        out.print(_bean_ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] {popupInterval / 60 + ""}));
        out.write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
        out.print((inactiveInterval - popupInterval) * 1000);
        out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
        out.print((inactiveInterval - popupInterval) * 1000);
        out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
        out.print((inactiveInterval - popupInterval) * 1000);
        out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");
        out.print(_bean_ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] {popupInterval / 60 + ""}));
        out.write("\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
        out.print((inactiveInterval - popupInterval) * 1000);
        out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
        out.print((inactiveInterval - popupInterval) * 1000);
        out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
        out.print((inactiveInterval - popupInterval) * 1000);
        out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
        out.print((inactiveInterval - popupInterval) * 1000);
        out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
        out.print(UtilBean.getToolbarPos(_bean_ctx));
        out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");
        // Builds the breadcrumb. pathCode2 starts with the current page's name. Each step up the
        // menu tree creates a new buffer with the parent's link cell and a separator, then appends
        // the old buffer, so ancestors end up first. For R > A > current C, the result is R, sep,
        // A, sep, C.
        java.lang.StringBuffer pathCode = new java.lang.StringBuffer();

    java.lang.StringBuffer pathCode2 = new java.lang.StringBuffer();
    TopMenu2 childMenu = _bean_ctx.getMenu(subMenu);
    IColorScheme theme = _bean_ctx.getGUIContext().getColorScheme(childMenu.getColorSchemeName());
    
    pathCode.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");    
    pathCode2.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
    pathCode2.append("<b><font color='#111111'>");
    pathCode2.append(childMenu.getMainPageName(_bean_ctx));
    pathCode2.append("</font></b></td>");
    // The loop ends at the menu with no parent; that top menu is the last one prepended.
    while (childMenu.getParentMenu() != null)
    {
        childMenu = childMenu.getParentMenu();
        // The topmost menu is labeled by its name; every other ancestor is labeled by its main
        // page name.
        String txtThis = null == childMenu.getParentMenu()?childMenu.getName():childMenu.getMainPageName(_bean_ctx);
        // The previous buffer is kept so it can be appended after the new parent cell, which is
        // what places ancestors to the left.
        java.lang.StringBuffer tmpPathCode2 = pathCode2;
        pathCode2 = new java.lang.StringBuffer();
        pathCode2.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
	    pathCode2.append(_bean_ctx.getPageURL(childMenu.getMainPageId()));
        pathCode2.append("'><b><font color='#111111'>");
        pathCode2.append(txtThis);
        pathCode2.append("</font></b></a></td>");
        pathCode2.append("<td valign='middle'>" + theme.getSeparatorImgTag(_bean_ctx) + "</td>");
        pathCode2.append(tmpPathCode2);
    }
    
    pathCode.append(pathCode2);
    pathCode.append("</tr></table>");

        out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");
        // For pages flagged as addable, a link to this page is registered with the left frame's
        // LastVisitedModule. The script walks the nested frames and skips silently when any frame
        // or object is missing.
        if (_bean_ctx.getPageAddFlag(subMenu)) {
   
        StringBuffer bookmarkNameHtml = new StringBuffer();
        bookmarkNameHtml.append("<a class=popupMenu target=rightframe href=\"" + _bean_ctx.getPageURL(subMenu) + "\">");
        bookmarkNameHtml.append("<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">");
        bookmarkNameHtml.append(_bean_ctx.getPageTitle(subMenu));
        bookmarkNameHtml.append("</td></a>");
        

        out.write("\n   page_bookmark_mylinks_submenu_id = '");
        out.print(_bean_ctx.getPageId(subMenu));
        // The frame path assumed is top, then the first frame, then its first frame, then that
        // frame's first frame. Any null along the way ends the block without error.
        out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
        out.print(subMenu);
        out.write("', '");
        // The link HTML sits inside a JavaScript string literal, so it is escaped for JS and not
        // for HTML.
        out.print(StringUtils.escapeForJS(bookmarkNameHtml.toString()));
        out.write("');\n           }\n        }\n    }\n");
        } 
        // The finished breadcrumb table is written into the parent window's "path_of_active_page"
        // element when that element exists.
        out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
        out.print(pathCode.toString());
        out.write("\";\n    }\n}\n\n</script>\n\n");

// These two hidden fields are written outside any form on this page, so the page's own forms do
// not submit them.
out.println("<input type=hidden name=pageId value='" + subMenu + "'>");
out.println("<input type=hidden name=pageStr value='" + _bean_ctx.getPageId(subMenu) + "'>");



((AustinContext)_bean_ctx).getPerfLog().end("Page::Header::" + ((AustinContext)_bean_ctx).getPageURL(subMenu));
((AustinContext)_bean_ctx).getPerfLog().begin("Page::Body::" + ((AustinContext)_bean_ctx).getPageURL(subMenu));




// An invalid context, set by the access checks above, shows only a warning. The flag is then reset
// so the next request in this session gets a fresh check.
if (!_bean_ctx.isValid())
{
    out.println(_bean_ctx.getGUIContext().getLook().startParagraph(subMenu,"Warning",-1));
    out.println("You do not have privilege to access this page.<br>");
    out.println(_bean_ctx.getGUIContext().getLook().endParagraph());
    // Without this reset the flag would stay false in the session-scoped bean, and every later
    // page would show the warning.
    _bean_ctx.setValid(true);
}
else
{
        // Defines the client-side SMARTRENDERER object that holds two localized messages, escaped
        // for a JavaScript string.
        out.write("\n\n<script>\nfunction smartrenderer()\n{\n  this.SYNC_FAIL_JS = \"");
        out.print(StringUtils.escapeForJS(_bean_ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()));
        out.write("\";\n  this.ITEM_MODIFIED_JS = \"");
        out.print(StringUtils.escapeForJS(_bean_ctx.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()));
        out.write("\";\n  return this;\n}\n\nvar  SMARTRENDERER = smartrenderer();\n</script>\n");
        out.write("\n\n");


    // The category tree cached in the session, which may belong to a different tree or version
    // than the request; it is checked and reloaded below.
    ICategoryTree catalog = SessionBeanBasket.getCatTree(_bean_ctx).getBean();
    // Collects the invalid attributes reported by the tree save. It is shown in the error message
    // and passed to the view to mark fields.
    ArrayList invalidList = new ArrayList();;
    
    try {


        
        // Legend appended to the title, showing the required, validation and unique icons, each
        // followed by its localized label.
        String requiredDescription =  " (&nbsp;"+_bean_ctx.getImageString(ResourceList.COMMON_IMAGE_REQUIRED,_bean_ctx.getMessage(ResourceList.GENERAL_INFO_REQUIRED).toString(), 16, 16,"absmiddle",0)+_bean_ctx.getMessage(ResourceList.CATEGORY_INFO_REQUIRED).toString()
            + _bean_ctx.getImageString(ResourceList.ADMINISTRATION_IMAGE_NODE_ATTRIB_VALIDATION, "", 16, 16,"absmiddle",0)+ _bean_ctx.getMessage(ResourceList.CATEGORY_INFO_VALIDATION).toString()
            + _bean_ctx.getImageString(ResourceList.ADMINISTRATION_IMAGE_NODE_ATTRIB_UNIQUE, "", 16, 16,"absmiddle",0)+ _bean_ctx.getMessage(ResourceList.CATEGORY_INFO_UNIQUE).toString()+"&nbsp;)";
	    Form jsform = new Form(_bean_ctx, "add_mod_category_form");
        boolean refresh_entry_form = false; 

        // The back link is always the first button, and the others are appended according to mode
        // and privilege.
        ButtonList buttons = new ButtonList();
        BackLink BACKLINK = new BackLink(fuzaoRequest);
        buttons.addButton(_bean_ctx, BACKLINK);
        
        
        StringBuffer attrib_html        = new StringBuffer();
        StringBuffer attrib_table_html  = new StringBuffer();

// Without a doit parameter the page opens in modify mode.
String doit = StringUtils.checkString((String)fuzaoRequest.getParameter("doit"), CategoryNodeView.DOIT_MODIFY);
// The id from the request may be replaced by the id of the session or new category once the entry
// is resolved.
int m_categoryId = Checks.checkCategoryId((String)fuzaoRequest.getParameter("category_id"));
boolean m_isItemsAdded = StringUtils.checkBoolean((String)fuzaoRequest.getParameter("refresh_entry"),false); 
boolean m_isNewCategory = StringUtils.checkBoolean((String)fuzaoRequest.getParameter("category_added"),false);

int ctrId = Checks.checkCategoryTreeId((String)fuzaoRequest.getParameter("ctr_id"));
// When version_id is missing, the literal 999999999 goes through Checks.checkVersionId; the
// validity test right below decides whether it is kept.
int versionId = Checks.checkVersionId(StringUtils.checkString((String)fuzaoRequest.getParameter("version_id"),"999999999"));
boolean cloneIcm = StringUtils.checkBoolean((String)fuzaoRequest.getParameter("clone_icm"),false);
int addParentId = Checks.checkCategoryId((String)fuzaoRequest.getParameter("add_parent_id"));
String strAddAcrossTree = StringUtils.checkString((String)fuzaoRequest.getParameter("add_across_mapping_list"),"");


// An invalid or missing ctr_id falls back to the id of the tree cached in the session.
if (!Checks.isCategoryTreeIdValid(ctrId))
   ctrId = ((IUnique)catalog).getId();
// An invalid version falls back to the cached tree's version when that tree is usable, and to
// 999999999 otherwise.
if (!Checks.isVersionIdValid(versionId))
{
   if (catalog != null && Checks.isCategoryTreeIdValid(((IUnique)catalog).getId()))
   {
         versionId = ((IVersioned)catalog).getVersionId();
   } else
   {
      versionId = 999999999;
   }
}
// The tree is reloaded by id and version unless the cached tree matches both exactly, and the
// reloaded tree replaces the session copy so the next request can reuse it.
if (!Checks.isCategoryTreeIdValid(ctrId) ||
    catalog == null ||
    ((IUnique)catalog).getId() != ctrId ||
      ((IVersioned)catalog).getVersionId() != versionId)
{
  
  catalog = _bean_ctx.getCatalogMgr().getCategoryTreeByIdVersion(ctrId, versionId);
  
  SessionBeanBasket.getCatTree(_bean_ctx).setBean(catalog);
  
}
// If the tree is still invalid, a script sends the browser to the tree detail page; server-side
// rendering continues below.
if (!Checks.isCategoryTreeIdValid(((IUnique)catalog).getId()))
{
  out.println("<script language=\"JavaScript\">");
  out.println("document.location.href=\"" + Tools.getURL(_bean_ctx, ResourceList.PAGE_OBJ_CATEGORY_TREE_DETAIL) + "\"");
  out.println("</script>"); 
}

// Page-level privileges. hasChildrenPrivilege decides whether anything is shown. It is set by view
// access, or by modify, delete or add access on a tree that cannot be modified.
boolean hasChildrenPrivilege = false;

boolean hasTreePrivilege    = false;
boolean hasModifyPrivilege  = false;
boolean hasSummaryPrivilege = false;
boolean hasDeletePrivilege  = false;
boolean hasAddPrivilege     = false;

// Every access check below is made against this tree's object group.
int categoryTreeGroupId = ((IContainer)catalog).getObjectGroupId();

ISecurityAccessHandler access = (ISecurityAccessHandler)_bean_ctx.getSecurityContext();
 
// Recategorize and spec-map access both set hasTreePrivilege, and only on a modifiable tree.
if (access.hasAccess(ObjectActionInfo.Hierarchy__recategorize_hierarchy_nodes,  categoryTreeGroupId) && catalog.isModifiable())
{
    hasTreePrivilege = true;
}

if (access.hasAccess(ObjectActionInfo.Hierarchy__summary_hierarchy_nodes,  categoryTreeGroupId) && catalog.isModifiable())
{
    hasSummaryPrivilege = true;
}
if (access.hasAccess(ObjectActionInfo.Hierarchy__specmap_hierarchy_nodes,  categoryTreeGroupId) && catalog.isModifiable()) 
{
    hasTreePrivilege = true;
}
// The else belongs to the inner if: with modify access, a modifiable tree grants modify, and an
// unmodifiable one grants viewing only. Delete and add below follow the same pattern.
if (access.hasAccess(ObjectActionInfo.Hierarchy__modify_hierarchy_node_attributes,  categoryTreeGroupId))
    if (catalog.isModifiable()) hasModifyPrivilege = true; 
    else hasChildrenPrivilege = true;

if (access.hasAccess(ObjectActionInfo.Hierarchy__delete_hierarchy_nodes,  categoryTreeGroupId))
    if (catalog.isModifiable()) {
      hasDeletePrivilege = true;
    }
    else hasChildrenPrivilege = true;

if (access.hasAccess(ObjectActionInfo.Hierarchy__add_hierarchy_nodes,  categoryTreeGroupId))
    if (catalog.isModifiable()) hasAddPrivilege = true;
    else hasChildrenPrivilege = true;  

// View access alone is enough to show the page, whatever the tree's modifiable state.
if (access.hasAccess(ObjectActionInfo.Hierarchy__view_hierarchy_nodes,  categoryTreeGroupId)) hasChildrenPrivilege= true;

// Without any viewing privilege, only a message is shown, and no category is loaded or saved.
if (!hasChildrenPrivilege)
{
  out.println(UtilBean.showResult(_bean_ctx,_bean_ctx.getMessage(ResourceList.CATEGORY_INFO_NO_PRIVILEGES_TO_SEE_CATALOG).toString())); 
}
else
{

  // The default category-edit view of this tree; it controls which attributes the category view
  // shows.
  ICtgView ctgview = _bean_ctx.getCtgViewMgr().getDefault(catalog, CatalogViewEnum.CATEGORY_EDIT_ENUM);
  
  // Three mode flags from doit. bModifyEntry (new or submit-clone) populates entry defaults.
  // bModifyEntry2 (submit add, update or clone) reads posted values and saves. bModifyEntry3 (any
  // doit not named in these tests) reads posted values without saving.
  boolean bModifyEntry = false;
  boolean bModifyEntry2 = false;
  boolean bModifyEntry3 = false;
  
  // A submit-clone sets both bModifyEntry and bModifyEntry2: the values are saved first and the
  // entry is populated afterwards.
  if (doit.equals(CategoryNodeView.DOIT_NEW_CATEGORY) || doit.equals(CategoryNodeView.DOIT_SUBMIT_CLONE_CATEGORY))
    bModifyEntry = true;
    
  if (doit.equals(CategoryNodeView.DOIT_SUBMIT_ADD_CATEGORY) || 
      doit.equals(CategoryNodeView.DOIT_SUBMIT_UPDATE) ||
      doit.equals(CategoryNodeView.DOIT_SUBMIT_CLONE_CATEGORY)) 
    bModifyEntry2 = true;
    
  // For example, "clone_category" or a value ending in "_backlink" sets this flag, and posted
  // attribute values are loaded into the entry without a save.
  if ( !doit.equals(CategoryNodeView.DOIT_MODIFY) && 
        !doit.equals(CategoryNodeView.DOIT_NEW_CATEGORY) && 
        !doit.equals(CategoryNodeView.DOIT_SUBMIT_ADD_CATEGORY) && 
        !doit.equals(CategoryNodeView.DOIT_SUBMIT_UPDATE) &&
        !doit.equals(CategoryNodeView.DOIT_SUBMIT_CLONE_CATEGORY))
    bModifyEntry3 = true;
  

    
    // The entry cached in the session from an earlier request. It is ignored when refresh_entry is
    // true or when the object is not a category.
    Object oCategory = _bean_ctx.getSessionContext().getFromSession(SessionBeanEnum.ENTRY_ENUM.db);
    ICategory cat2 = null;
    
    // refresh_entry is set by submit_refresh_entry in the page script, which forces the category
    // to be reloaded from the tree.
    if (!m_isItemsAdded && oCategory != null && (oCategory instanceof ICategory))
      cat2 = (ICategory)oCategory;

    // reuse the category kept in the session when it is the one requested
    if (!doit.equals(CategoryNodeView.DOIT_MODIFY) && !doit.equals(CategoryNodeView.DOIT_NEW_CATEGORY)
        && cat2 != null && ((IUnique)cat2).getId() == m_categoryId)
    {
      // When the cached category is reused, its own new-category state is kept, except for add and
      // clone submissions, where the page is no longer in new mode.
      if (!doit.equals(CategoryNodeView.DOIT_SUBMIT_ADD_CATEGORY) && !doit.equals(CategoryNodeView.DOIT_SUBMIT_CLONE_CATEGORY))
      {
        m_isNewCategory = cat2.isNewCategory();
      } else
      {
        m_isNewCategory = false;
      }
    } else
    {
      // Otherwise a fresh blank category is made for "new". For every other doit, the category is
      // loaded by id, or a blank one is made when the id is invalid, and then initInheritOveride
      // is called on it.
      if (doit.equals(CategoryNodeView.DOIT_NEW_CATEGORY))
      {
        m_isNewCategory = true;
        cat2 = catalog.newCategory("","");
  
      } else
      {
        if (Checks.isCategoryIdValid(m_categoryId))
          cat2 = catalog.getCategory(m_categoryId);
        else
          cat2 = catalog.newCategory("","");
        ((IEntry)cat2).initInheritOveride();
      
      
      }
      
    
    }
    //set entry
   _bean_ctx.getSessionContext().saveIntoSession(SessionBeanEnum.ENTRY_ENUM.db, cat2);
    
    // Synchronises the id with the resolved entry; for a new blank category this is the id the
    // entry itself reports.
    m_categoryId = ((IUnique)cat2).getId();
    
  
  
  // The form posts back to this page; check_add_mod_category_form comes from the jsform validation
  // code written after the view.
  out.write("\n\n<form method=post name=add_mod_category_form action=\"");
  out.print(common.menu.Tools.getURL(_bean_ctx, subMenu));
  out.write("\" onsubmit='return check_add_mod_category_form()'>\n\n");
  
  
    
    // Stays equal to doit unless the save commits. A commit sets it to modify mode, and the view
    // is later switched to that mode.
    String doitSaved = doit; 
    
    String strEntrySavingMessage = ""; 
    
    // Posted attribute values are always applied to the entry, but they are written to the
    // database only when the tree is the latest version; otherwise nothing is saved and no message
    // is added.
    if (bModifyEntry2)
    {
      CategoryNodeView.setAttributeValues((ICategory)cat2, _bean_ctx, fuzaoRequest,  (int)-1, attrib_html, attrib_table_html, false);
      // Saving applies only to the latest version of the tree.
      if (((IVersioned)catalog).isLatest())
      {
        String errorString = _bean_ctx.getMessage(ResourceList.CATEGORY_INFO_PROBLEM_SAVING_CATEGORY).toString() + "\n";
        String strTransactionSuccessful = _bean_ctx.getMessage(ResourceList.CATEGORY_INFO_CATEGORY_SAVED).toString();
      
      
        try
        {
          // All writes below share one transaction, committed at the end or rolled back in the
          // catch blocks.
          _bean_ctx.getDBContext().useTransaction(true);
          
          // The new name comes from the CAT_NEW_NAME field and is applied in every save mode.
          String strCategoryName = StringUtils.checkString((String)fuzaoRequest.getParameter(CategoryNodeView.CAT_NEW_NAME));
          
          ((IEntry)cat2).setName(strCategoryName);
          
          // Add: the new category is attached under add_parent_id and marked for both attribute
          // and path updates before the tree is saved.
          if (doit.equals(CategoryNodeView.DOIT_SUBMIT_ADD_CATEGORY))
          {
              // If add_parent_id does not name a category in this tree, the resulting exception
              // goes to the catch, which rolls back.
              catalog.getCategory(addParentId).addChild(cat2);
              
              
              ((ICategory)cat2).markForAttribUpdate();
              cat2.markForPathUpdate(false);
              
          } else if (doit.equals(CategoryNodeView.DOIT_SUBMIT_CLONE_CATEGORY))
          {
              //clone item with ICM
              int originalCatId = m_categoryId;
              
              // Clone: the entry takes a fresh id, while originalCatId keeps the source id so
              // that, when clone_icm is set, the item mappings of the source category can be
              // copied to the clone by SQL.
              cat2.setIdForClone();
              
              // clone_icm comes from the "retain categorized items" checkbox, copied into the form
              // by submit_clone_form.
              if (cloneIcm){
                    String sCloneMapping = SQLConstJava.categoryToDBCloneCategorySetMappings(((IUnique)cat2).getId(), _bean_ctx.getCatalogMgr().getCurrentVersion(), _bean_ctx.getCompanyId(), 999999999, originalCatId, ((IUnique)catalog).getId());
                    
                    IQuery q_cloneMapping = new Query(_bean_ctx, sCloneMapping, null);
                  q_cloneMapping.setErrMsg(_bean_ctx.getMessage(ResourceList.CATEGORY_ERROR_FAILED_TO_MAP_CATEGORY_ITEMS).toString());
                  q_cloneMapping.execute();
                }
                
                ((ICategory)cat2).markForAttribUpdate();
              cat2.markForPathUpdate(false);
          }
          else if (doit.equals(CategoryNodeView.DOIT_SUBMIT_UPDATE))
          {
              ((ICategory)cat2).markForAttribUpdate();
          }
    
          // Saves the tree. Attributes that fail validation are added to invalidList and shown
          // after the transaction.
          catalog.toDB(2,invalidList, SaveEventTypeEnum.OTHER_ENUM); 
          
          // Both lists are pipe-delimited item spec ids; for example "12|15" gives [12, 15], and
          // an empty parameter gives an empty list.
          MultiTypeList addToChildrenList = DelimitedStringTools.delimStringToIntArrayList(StringUtils.checkString(fuzaoRequest.getParameter("add_to_children_list"),""),"|");
          MultiTypeList addAcrossMappingList = DelimitedStringTools.delimStringToIntArrayList(StringUtils.checkString(fuzaoRequest.getParameter("add_across_mapping_list"),""),"|");
          if(addAcrossMappingList.size() > 0 || addToChildrenList.size() > 0){
            MultiTypeList catIdList = new MultiTypeList();
  
            // Fetches the categories below the saved category; column 1 of each row is read as a
            // category id.
            String[][] catsToBeProcessed = QueryExec.getChiBelowCatId(_bean_ctx, _bean_ctx.getCompanyId(), ((IUnique)catalog).getId(), 999999999, 999999999, _bean_ctx.getCompanyId(), ((IUnique)catalog).getId(), ((IUnique)cat2).getId(), 999999999, 999999999);
            
            // Collects descendant ids, which receive add_to_children specs and also feed the
            // association lookup for cross-tree specs.
            for (int temp1 = 0; temp1 < catsToBeProcessed.length; temp1++){
              catIdList.addInt(Integer.parseInt(catsToBeProcessed[temp1][1]));
            }
      
            
            
            // Each spec is added to every descendant along with the ctg ids the saved category
            // holds for that spec.
            if(addToChildrenList.size() > 0){
              for (int temp = 0; temp < catIdList.size(); temp++) 
              {
                  ICategory category = catalog.getCategory(catIdList.getInt(temp));
      
                   for (int temp1 = 0; temp1 < addToChildrenList.size(); temp1++)
                      category.addItemSpecById(addToChildrenList.getInt(temp1), cat2.getCtgIdsForItemSpecId(addToChildrenList.getInt(temp1)));
              }
            }
            // Saves the tree after the descendant changes; this also runs when only the cross-tree
            // list is non-empty.
            catalog.toDB(2,new ArrayList(), SaveEventTypeEnum.OTHER_ENUM);
            
            
            
            // Cross-tree specs are applied to categories associated with the saved category and
            // its descendants, which may belong to other trees.
            if (addAcrossMappingList.size() > 0){
              // The saved category is added to the lookup list so its own associations are
              // included as well.
              catIdList.addInt(((IUnique)cat2).getId());
              HashMap treeMap = new HashMap();
              // Each result row holds a tree id in column 0 and a category id in column 1.
              String SQL_ASSOCIATED_CATEGORIES_FROM_QUERY = SQLConstJava.ccmGetAssociatedCategoriesFromQuery(_bean_ctx.getCompanyId(),999999999,catIdList);
              String[][] catsToBeProcessed2 = _bean_ctx.getDBContext().executeQuery(SQL_ASSOCIATED_CATEGORIES_FROM_QUERY);
              
              //loop through results
              for (int i = 0; i< catsToBeProcessed2.length; i++)
              {
                  //get category tree info from our map
                  ICategoryTree ctree = (ICategoryTree)treeMap.get(catsToBeProcessed2[i][0]);
                  //if we dont have the tree already, set it in the map
                  if (ctree == null){
                      // Each tree is loaded once and cached by its id string, so several
                      // categories in one tree are changed on the same tree object.
                      treeMap.put(catsToBeProcessed2[i][0], ctree = _bean_ctx.getCatalogMgr().getCategoryTreeById(Integer.parseInt(catsToBeProcessed2[i][0])));
                  }
                  
                    ICategory category = ctree.getCategory(Integer.parseInt(catsToBeProcessed2[i][1]));
                  
                  for (int temp1 = 0; temp1 < addAcrossMappingList.size(); temp1++)
                      category.addItemSpecById(addAcrossMappingList.getInt(temp1), cat2.getCtgIdsForItemSpecId(addAcrossMappingList.getInt(temp1)));
                  
              }
              // Each touched tree is saved once, with its own throwaway list for invalid
              // attributes.
              for (Iterator itr = treeMap.values().iterator(); itr.hasNext();){
                  ArrayList temp_array= new ArrayList();
                ((ICategoryTree)itr.next()).toDB(2, temp_array, SaveEventTypeEnum.OTHER_ENUM);    
              }
              
              
            }
          }
          
          // The commit happens only after every save has succeeded; any failure before it rolls
          // back the whole set.
          _bean_ctx.getDBContext().commit();
          out.println(UtilBean.showResult(_bean_ctx, strTransactionSuccessful)); 
          // After a successful save the page falls back to modify mode, so the next view shows the
          // stored category.
          doitSaved = CategoryNodeView.DOIT_MODIFY;
        } catch (AustinException e1)
        {
              // Both catch blocks do the same thing: log the exception at info level, roll back,
              // and show the generic save error.
              logger.info(e1);
        _bean_ctx.getDBContext().rollback();
        strEntrySavingMessage = errorString;
        } catch (Exception e2)
        {
              logger.info(e2);
        _bean_ctx.getDBContext().rollback();
        strEntrySavingMessage = errorString;
        }
        finally 
        {
          ((CategoryTree)catalog).rollback();
          // Releases the database context whether the save committed or not, after the tree's
          // rollback call in the same finally.
          _bean_ctx.getDBContext().cleanUp();
        }
      }
    }
    // Validation failures are shown even after a successful commit, appended to any save error.
    if (invalidList != null && invalidList.size() > 0)
      strEntrySavingMessage = strEntrySavingMessage + "\n" + ItemAction.renderAllErrors(_bean_ctx, invalidList); 
    
    if (!"".equals(strEntrySavingMessage))
      out.println(UtilBean.showError(_bean_ctx, strEntrySavingMessage)); 
      
  // New and submitted-clone entries are filled by EntryPopulator with the flag set that is passed
  // here.
  if (bModifyEntry)
    new EntryPopulator(_bean_ctx, false, false, false, false, true).populateEntry(cat2, null);
    
    // The category view is built from the resolved tree, entry and edit view. It uses jsform to
    // gather the client-side validation code written below.
    EntryNodeView v_category_modify = new CategoryNodeView(_bean_ctx, fuzaoRequest, catalog, cat2, ctgview, jsform);
    
    // If a save was tried but did not commit, doit takes the view's own doit. Otherwise the view
    // is told doitSaved; for example, after a successful update it switches to modify.
    if (doitSaved.equals(doit) && bModifyEntry2)
    {
      doit = v_category_modify.getDoit();
    } else
    {
      v_category_modify.setDoit(doitSaved);
    }
    // For doits that do not save, posted values are applied after the view is built.
    if (bModifyEntry3)
    	CategoryNodeView.setAttributeValues((ICategory)cat2, _bean_ctx, fuzaoRequest,  (int)-1, attrib_html, attrib_table_html, false);
    


  // In tab view, a header with the tree name and the preview control is placed in the entry pane.
  if (v_category_modify.isTabView())
  {
    StringBuffer header = new StringBuffer(5000);
    
    header.append("<table width=100% cellspacing=0 cellpadding=1 border=0 style='border-style:solid; border-width:1; border-color:#646464'><tr bgcolor='b1bbcc'><td width=100% align=left nowrap>&nbsp;" + _bean_ctx.getMessage(ResourceList.CATEGORY_INFO_CATEGORY_TREE_NAME).toString() + "&nbsp;<font size=2><b>" + ((INamed)catalog).getName() + "</b></font>"+ "</td>"+"<td width=1 nowrap>");
    
    header.append(v_category_modify.getPreviewEntryCtrl2());
    header.append("</td></tr></table>");
    
    if (v_category_modify.isTabView()) 
      v_category_modify.setEntryPaneCtrInfoExtra(header);
    
    // refresh_entry_form is false for new and clone categories and true in every other tab-view
    // case.
    if ("new_category".equals(doit) || "clone_category".equals(doit))
      refresh_entry_form = false;
    else
      refresh_entry_form = true;
    
  }
  
  // The title joins the tree name, the localized attributes label and the required-field legend.
  String titleString = ((INamed)catalog).getName() + _bean_ctx.getMessage(ResourceList.CATEGORY_INFO_CATEGORY_ATTRIBUTES).toString() + requiredDescription;
  
  // Passes the failures from the save so the view can mark those attributes.
  v_category_modify.setInvalidAttribs(invalidList);
  
  // The view is editable only with modify privilege; clone mode is passed separately.
  out.println(((CategoryNodeView)v_category_modify).displayViewTable(titleString, hasModifyPrivilege, CategoryNodeView.DOIT_CLONE_CATEGORY.equals(doit)));
  
  out.write("\n\n  <script language=\"JavaScript\">\n  ");
  out.print(jsform.getJSValidationCode());
  // These hidden fields carry the tree, version, category and mode state into the next post. The
  // category id is the resolved entry's id, which is the fresh one after a clone.
  out.write("\n  </script>\n  <p>\n\n  <input type=hidden name=ctr_id value='");
  out.print(ctrId);
  out.write("'>\n  <input type=hidden name=version_id value='");
  out.print(versionId);
  out.write("'>\n  <input type=hidden name=category_id value='");
  out.print(((IUnique)cat2).getId());
  out.write("'>\n  <input type=hidden name=clone_icm value='");
  out.print(cloneIcm);
  out.write("'>\n  <input type=hidden name=add_parent_id value='");
  out.print(addParentId);
  out.write("'>\n  <input type=hidden name=category_added value='");
  out.print(m_isNewCategory);
  out.write("'>\n  <input type=hidden name=refresh_entry>\n  ");
  out.print(BACKLINK.getIntoForm()); 
  out.write("\n</form>\n\n\n");
  
  
 
 
  
  
  // Button choice by mode. Clone mode gets an add button that submits a clone. New mode, including
  // its back-link form and a category still flagged new, gets an add button that submits an add.
  // Everything else gets the modify buttons.
  if (CategoryNodeView.DOIT_CLONE_CATEGORY.equals(doit) || "clone_category_backlink".equals(doit))
  {
    if (hasAddPrivilege)
      buttons.addButton(UtilBean.getSubmitButtonJS(_bean_ctx, _bean_ctx.getMap(ResourceList.CATALOG_MAP_ADD_CATEGORY), _bean_ctx.getMessage(ResourceList.CATEGORY_INFO_ADD_CATEGORY_TO_CATEGORY_TREE).toString(), "onClick='submit_add_mod_category_form(\"" + CategoryNodeView.DOIT_SUBMIT_CLONE_CATEGORY + "\");return false'", true, null));
    
  }
  else
  {
    // m_isNewCategory keeps a new category in add mode across posts, through the category_added
    // hidden field.
    if (CategoryNodeView.DOIT_NEW_CATEGORY.equals(doit) || "add_category_backlink".equals(doit) || m_isNewCategory)
    {
      if (hasAddPrivilege )
        buttons.addButton(UtilBean.getSubmitButtonJS(_bean_ctx, _bean_ctx.getMap(ResourceList.CATALOG_MAP_ADD_CATEGORY), _bean_ctx.getMessage(ResourceList.CATEGORY_INFO_ADD_CATEGORY_TO_CATEGORY_TREE).toString(), "onClick='submit_add_mod_category_form(\"" + CategoryNodeView.DOIT_SUBMIT_ADD_CATEGORY + "\");return false'", true, null));
  
    }
    else
    {	
        // Modify mode: refresh and save need modify privilege. Clone additionally needs add
        // privilege and a category that is not the tree root.
        if(hasModifyPrivilege)
        {
          buttons.addButton(UtilBean.getSubmitButtonJS(_bean_ctx, _bean_ctx.getImage(ResourceList.CATALOG_IMAGE_REFRESH), "onClick='submit_refresh_entry(); return false'", true, null));
          buttons.addButton(UtilBean.getSubmitButtonJS(_bean_ctx, _bean_ctx.getImage(ResourceList.COMMON_IMAGE_COMMIT_BUTTON), _bean_ctx.getMessage(ResourceList.CATEGORY_INFO_SAVE_AND_NOT_COMMITTED).toString(), "onClick='submit_add_mod_category_form(\"" + CategoryNodeView.DOIT_SUBMIT_UPDATE + "\");return false'", true, null));
          if(hasAddPrivilege && ((IUnique)cat2).getId() != ((IUnique)catalog.getRootCategory()).getId() && !doit.equals(CategoryNodeView.DOIT_NEW_CATEGORY) && !doit.equals(CategoryNodeView.DOIT_CLONE_CATEGORY))
          {
            // The "retain categorized items" checkbox lives in its own clone_form;
            // submit_clone_form copies its state into clone_icm.
            buttons.addButton("<table border=0 cellspacing=0 cellpadding=0><tr><form name=clone_form><td><input type=checkbox name=clone_option>" + _bean_ctx.getMessage(ResourceList.CATEGORY_INFO_RETAIN_CATEGORIZED_ITEMS).toString() + "</td>" + "</form>" + "</tr>" + "</table>");
            buttons.addButton(UtilBean.getSubmitButtonJS(_bean_ctx, _bean_ctx.getMap(ResourceList.CATALOG_MAP_CLONE_CATEGORY), _bean_ctx.getMessage(ResourceList.CATEGORY_INFO_ADD_CLONE_OF_CATEGORY).toString(), "onclick='submit_clone_form();return false'", true, null));
          }
        if(hasSummaryPrivilege)
          buttons.addButton(UtilBean.getSubmitButton(_bean_ctx, _bean_ctx.getMap(ResourceList.CATALOG_MAP_USER_DEFINED_LOGS), "user_defined_logs_form", true));
      }
      }
  }
    
   

// Client helpers. A submit sets doit and runs the form's validation first. Clone sets clone_icm
// and clears the new name before submitting. Refresh sets refresh_entry so the next request
// reloads the category and skips the session copy.
out.write("\n\n<script language=\"JavaScript\">\n\n\nfunction submit_add_mod_category_form(action)\n{\n    var f = document.add_mod_category_form;\n    f.doit.value=action;\n    if (f.onsubmit())\n        f.submit();\n    return false;\n}\n\nfunction submit_clone_form()\n{\n    var f = document.clone_form;\n    var g = document.add_mod_category_form;\n    g.clone_icm.value = f.clone_option.checked;\n    g.doit.value='");
 out.print(CategoryNodeView.DOIT_CLONE_CATEGORY);
out.write("';\n    g.");
 out.print(CategoryNodeView.CAT_NEW_NAME);
out.write(".value='';\n    g.submit();\n}\n\n\nfunction submit_refresh_entry()\n{\n    var f = document.add_mod_category_form;\n    f.doit.value='modify_category';\n    f.refresh_entry.value = 'true';\n    if (f.onsubmit())\n    {\n        f.submit();\n    }\n}\n\nfunction submit_goto_item_list(ctg_id)\n{\n    var f = document.goto_item_list_form;\n    f.ctg_id.value = ctg_id;\n    if (f.onsubmit())\n    {\n        f.submit();\n    }\n}\n\n\n</script>\n");
 // Maps the current mode to the doit stored in the back link. For example, "new" becomes
 // add_category_backlink, which the button logic above treats as new mode when the user returns.
 String doitok = doit;
      if (doit.equals(CategoryNodeView.DOIT_NEW_CATEGORY)) doitok = "add_category_backlink";
      else if (doit.equals(CategoryNodeView.DOIT_SUBMIT_CLONE_CATEGORY))  doitok = "clone_category_backlink";
      else if (doit.equals(CategoryNodeView.DOIT_SUBMIT_UPDATE))  doitok = "update_category_backlink";
      
    // Hidden fields stored in the back link so that returning restores tab, mode, category, tree
    // and clone settings. Values taken from the request pass through escapeHtmlAttr first.
    String addStuff = "<input type=\"hidden\" name=\"active_tab\" value=\"" + escapeHtmlAttr(StringUtils.checkString((String)fuzaoRequest.getParameter("active_tab"),"0")) + "\">";
      addStuff +=  "<input type=hidden name=doit value=\"" + escapeHtmlAttr(doitok) + "\">" +
             "<input type=hidden name=category_id value=\"" + ((IUnique)cat2).getId() + "\">" +
             "<input type=hidden name=ctr_id value=\"" + ctrId + "\">" +
             "<input type=hidden name=version_id value=\"" + versionId + "\">" +
             "<input type=hidden name=add_parent_id value=" + addParentId + ">" +
             "<input type=hidden name=clone_icm value=" + cloneIcm + ">" +
             "<input type=hidden name=add_across_mapping_list value=\"" + escapeHtmlAttr(strAddAcrossTree) + "\">";
    
    // Adds this page to the back-link chain, with a title naming the category and tree, so the
    // pages opened below can return here.
    BackLink backlink = BACKLINK.addNewLink(common.menu.Tools.getURL(_bean_ctx, subMenu),_bean_ctx.getMessage(ResourceList.CATEGORY_INFO_CATEGORY_ATTRIBUTES_IN_TREE,new Object[] {((INamed)cat2).getName(), ((INamed)catalog).getName()}).toString(),addStuff);


out.write("\n");
// Writes the forms and scripts of the web actions this page can start, each carrying the back
// link.
out.print(NewSpecWA.getFormAndJS(_bean_ctx, backlink));
out.write("\n");
out.print(ViewSpecWA.getFormAndJS(_bean_ctx, backlink));
out.write("\n");
out.print(EditSpecWA.getFormAndJS(_bean_ctx, backlink));
out.write("\n");
out.print(EditCategoryWA.getFormAndJS(_bean_ctx, backlink));
out.write("\n");
out.print(ModifyItemWA.getFormAndJS(_bean_ctx, backlink));
out.write("\n");
out.print(ViewItemWA.getFormAndJS(_bean_ctx, backlink));	


// Replaces the submit functions of the modify-item web action; an argument of -1 is replaced by
// the current active_tab.
out.write("\n\n<script language=\"JavaScript\">\n////////////////////////////////////////////////////////////////////////////\n// XXX hack to overwrite ModifyItemWA  submit javascript\n////////////////////////////////////////////////////////////////////////////\nfunction modifyitem_webaction(f, arg0, arg1, arg2, arg3, arg4)\n{\n    if (arg4 != null && arg4 == -1)\n    {\n        arg4 = '"); 
out.print( StringUtils.escapeForJS(StringUtils.checkString((String)fuzaoRequest.getParameter("active_tab"),"0")));  
out.write("';\n    }\n    if(arg0 == null) return false;        f.catalog_id.value=arg0;\n    if(arg1 == null) return false;        f.item_id.value=arg1;\n    if(arg2 == null) return false;        f.version_id.value=arg2;\n    if(arg3 == null) return false;        f.ctr_id.value=arg3;\n    if(arg4 == null) return false;        f.active_tab.value=arg4;\n    f.submit();return false;\n}\n\n\n////////////////////////////////////////////////////////////////////////////\n// XXX hack to overwrite ViewItemWA  submit javascript\n////////////////////////////////////////////////////////////////////////////\nfunction viewitem_webaction(f, arg0, arg1, arg2, arg3)\n{\n    if (arg3 != null && arg3 == -1)\n    {\n        arg3 = '");
out.print( StringUtils.escapeForJS(StringUtils.checkString((String)fuzaoRequest.getParameter("active_tab"),"0")));  
out.write("';\n    }\n    if(arg0 == null) return false;        f.catalog_id.value=arg0;\n    if(arg1 == null) return false;        f.item_id.value=arg1;\n    if(arg2 == null) return false;        f.version_id.value=arg2;\n    if(arg3 == null) return false;        f.active_tab.value=arg3;\n    f.submit();return false;\n}\n\n////////////////////////////////////////////////////////////////////////////\n// XXX hack to overwrite EditCategoryWA  submit javascript\n////////////////////////////////////////////////////////////////////////////\nfunction editcategory_webaction(f, arg0, arg1, arg2, arg3)\n{\n    if (arg3 != null && arg3 == -1)\n    {\n        arg3 = '");
out.print( StringUtils.escapeForJS(StringUtils.checkString((String)fuzaoRequest.getParameter("active_tab"),"0")));  
// Form used by the user-defined logs button. It identifies the entry by tree id, container type,
// entry type and category id.
out.write("';\n    }\n    if(arg0 == null) return false;        f.ctr_id.value=arg0;\n    if(arg1 == null) return false;        f.category_id.value=arg1;\n    if(arg2 == null) return false;        f.version_id.value=arg2;\n    if(arg3 == null) return false;        f.active_tab.value=arg3;\n    f.submit();return false;\n}\n</script>\n\n\n\n<form name='user_defined_logs_form' action=\"");
out.print( common.menu.Tools.getURL(_bean_ctx, ResourceList.PAGE_OBJ_USER_DEFINED_LOGS_FOR_ENTRY) );
out.write("\" onsubmit='return true'>\n<input type=hidden name=doit value='edit'>\n<input type=hidden name=udl_container_id value='");
out.print(cat2.getCategoryTreeId());
out.write("'>\n<input type=hidden name=udl_container_type value='");
out.print(ContainerTypeEnum.CATEGORY_TREE_ENUM.db);
out.write("'>\n<input type=hidden name=entry_type value='");
out.print( EntryTypeEnum.CATEGORY_ENUM.db);
out.write("'>\n<input type=hidden name=entry_id value='");
out.print(((IUnique)cat2).getId());
out.write("'>\n");
out.print(backlink.getIntoForm());
// Form used by submit_goto_item_list to open the item list of the current category in this tree
// and version.
out.write("\n</form>\n\n<form method=post name=goto_item_list_form action='");
out.print(common.menu.Tools.getURL (_bean_ctx, ResourceList.PAGE_OBJ_CAT_ITEM_LIST));
out.write("' onsubmit='return true;'>\n<input type=hidden name=doit value='get_items'>\n<input type=hidden name=selected_category value='");
out.print(((IUnique)cat2).getId());
out.write("'>\n<input type=hidden name=ctr_id value='");
out.print(((IUnique)catalog).getId());
out.write("'>\n<input type=hidden name=version_id value='");
out.print(((IVersioned)catalog).getVersionId());
out.write("'>\n<input type=hidden name=ctg_id>\n");
out.print(backlink.getIntoForm());
out.write("\n</form>\n\n\n");

// Outside tab view, the preview control is added to the button list instead of the entry header.
if (!v_category_modify.isTabView())
{
  v_category_modify.getPreviewEntryCtrl(buttons);
}

        // The scroller and the button list are both written after the view, so all buttons added
        // above are included.
        out.println(_bean_ctx.getGUIContext().getLook().getScroller(subMenu, buttons));
      
      

        out.write("\n\n");
        out.print(buttons);
        out.write("\n\n");


      }
    }
      finally 
      {
          ((CategoryTree)catalog).rollback();
      }
      
        out.write("\n");
        // Writes the shared table form for this page; this runs whether the editor or the
        // privilege warning was shown.
        out.print(TableBean.displayForm(_bean_ctx,fuzaoRequest,subMenu));
        out.write("\n\n");

        
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n\n<!-- start footer -->\n\n");
      
      
}

((AustinContext)_bean_ctx).getPerfLog().end("Page::Body::" + ((AustinContext)_bean_ctx).getPageURL(subMenu));




        // The client time counts from the initialTime set in the header script; the server time is
        // written into the same script below.
        out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");


// A timing failure only prints a stack trace, so the bottom row and closing tags are still
// written.
try {
  at.stop();
  out.println("sPerformance += \"[Server (ms): " + at.getDiff() + "]\";");

  // The server time is recorded per page id.
  AustinPerformance.update(subMenu, at.getDiff());


}
catch (Throwable e) { e.printStackTrace(); }




        out.write("\n// alert(sPerformance);\n</script>\n\n");
out.println(_bean_ctx.getGUIContext().getLook().displayBottomRow(subMenu));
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
 catch (Throwable e) 
{
    // Send the user to the static error page; the stack trace is only shown
    // when "exception_visible" is enabled and the user is an Austin user
    java.lang.String errorText = 
        "<script language=\"JavaScript\">\n"                                                               +
        "top.document.location.href = \"" + common.menu.Tools.getURL(_bean_ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
        "</script>\n"                                                                                      ; 
    // The default error text redirects the whole window to the static error page. The inner try
    // only decides whether to replace it with a stack trace, and any failure there still leaves
    // the redirect.
    try
    {
        
        // AustinException is not logged here; every other Throwable is logged as an error.
        if (!(e instanceof common.error.AustinException))
            Logger.getLogger("jsp.footer").error("Not an AustinException", e);
        
        // The stack trace is shown only when exception_visible is exactly "true" and the user is
        // an Austin user.
        boolean candy = "true".equals(Configuration.getValue("exception_visible", ""));
        
        if (candy && _bean_ctx.isAustin()) 
        {
            CharArrayWriter cw = new CharArrayWriter(1000);
            PrintWriter pw = new PrintWriter(cw);
            e.printStackTrace(pw);
            errorText = UtilBean.showError(_bean_ctx, cw.toString());
            pw.close();
        }
    }
    
    
    catch(Throwable e2) 
    {
        // ignore, the generic error text is written below
    }
    finally 
    {
        // Printed in a finally so the user gets either the redirect or the trace even if building
        // the trace fails.
        out.println(errorText);
    }
    
} 

	finally 
	{        
		// Always runs after the page body. It releases the database context, ends the page timer
		// and stores the performance log in its own transaction.
		try 
		{	
      		    _bean_ctx.getDBContext().cleanUp();	
        			
			((AustinContext)_bean_ctx).getPerfLog().end("Page::" + ((AustinContext)_bean_ctx).getPageURL(subMenu));
			
			
			// A new transaction is opened after the cleanup so that writing the performance log
			// does not mix with the page's own work.
			_bean_ctx.getDBContext().useTransaction();
			((AustinContext)_bean_ctx).getPerfLog().dump();
			// If storing the log fails, the catch rolls it back; the page output is unaffected.
			_bean_ctx.getDBContext().commit();	    				
			
		}
  		catch (Throwable e) 
		{
			_bean_ctx.getDBContext().rollback();
			e.printStackTrace();
    	Logger.getLogger("jsp.footer").error("Performance: rollback", e);
		}
		finally 
		{
			// Cleans up again after the log transaction, whether it committed or rolled back.
			_bean_ctx.getDBContext().cleanUp();
		}
		
   // Ends the registration made by FuzaoThread.registerJSP at the start of the page body.
   FuzaoThread.unregisterThread(); 
   
	} 	
	// The page may request a forward during rendering. In that case the stored parameters are
	// added as a query string and the request is forwarded instead of finishing the page.
	if (null != _bean_ctx)
	{
		if(null != _bean_ctx.getGUIContext() && _bean_ctx.getGUIContext().isJSPForwardSet())
		{	
			StringBuffer queryString = new StringBuffer("");		

			HashMap jspParams = _bean_ctx.getGUIContext().getJSPForwardParams();            
			
			// count separates the first parameter from the rest: {a=1, b=2} becomes "?a=1&b=2", in
			// HashMap iteration order.
			int count = 0;
			if (null != jspParams && jspParams.size() > 0)
			{			
				Iterator itr = ((Set) jspParams.entrySet()).iterator();					
				while(itr.hasNext())
				{				
					Map.Entry entry = (Map.Entry) itr.next();
					String param = (String) entry.getKey();
					String value = (String) entry.getValue();				
					
					if (count == 0)
					{
						queryString.append(new StringBuffer().append("?").append(param).append("=").append(value).append("").toString());
					}		
					else
					{
						queryString.append(new StringBuffer().append("&").append(param).append("=").append(value).append("").toString());
					}		
					count++;			
				}
			}
			
			// The query string is encoded as UTF-8 bytes and decoded as ISO-8859-1, so every UTF-8
			// byte becomes one character in the forward URL.
			String forwardURL = new StringBuffer().append(_bean_ctx.getGUIContext().getJSPForwardURL()).append(new String(queryString.toString().getBytes("UTF-8"), "ISO8859-1")).toString();
			// The forward URL is cleared before forwarding so a later page using the same session
			// context does not forward again.
			_bean_ctx.getGUIContext().setJSPForwardURL(null);		
			// Discards the rendered page, which the forward replaces; this needs a response that
			// has not been committed.
			out.clear();
			pageContext.forward( forwardURL );	
			return;
		}
	}
        out.write("\n");
        out.write("\n");
        out.write("\n");
      } catch (Throwable t) {
        // Any Throwable that escapes, including failures while setting up the page, clears the
        // buffered output and goes to the page context's exception handling.
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (pageContext != null) pageContext.handlePageException(t);
      } finally {
        // Releases any tag handlers still on the stack before the page context is given back.
        while (!_jspx_BodyIsTags.empty()) {
          ((Tag) _jspx_BodyIsTags.pop()).release();
        }
        // The page context is returned to the factory on every path, including the early forward
        // to login.
        if (factory != null) {
          factory.releasePageContext(pageContext);
        }
      }
    }
  }
