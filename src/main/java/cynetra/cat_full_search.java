/*
 * Serves a catalog item search page and writes the whole HTML response, from header and menu path
 * to results and footer. A session-scoped AustinContext stored under "ctx" carries security,
 * locale, GUI, DB and perf-log state through every step. The request is forwarded to login when
 * that context is not authenticated. A SelectBeanManager sequence (catalog, search, saved search
 * parameters) decides whether the per-attribute criteria form or the aggregate string/number form
 * is shown. The doit values full_search and full_aggregate_search run the query and hand paginated
 * results to ItemSetView. Nested finally blocks end and dump the perf log, clean up the DB context
 * and unregister the thread, and then any forward left pending on the GUI context is followed.
 */
package cynetra;

import com.ibm.ccd.content.common.ItemDataSource;
import com.ibm.ccd.content.controls.AttributeSelectionCtrl;
import com.ibm.ccd.content.controls.CatalogAttrsCtrl;
import com.ibm.ccd.content.interfaces.ICatalog;
import com.ibm.ccd.content.interfaces.IDynamicSelection;
import com.ibm.ccd.content.view.ItemAction;
import com.ibm.ccd.content.view.ItemSearchView;
import com.ibm.ccd.content.view.ItemSetView;
import com.ibm.ccd.element.common.AttrValue;
import com.ibm.ccd.element.common.CategorySpecAttrib;
import com.ibm.ccd.element.interfaces.IContainer;
import com.ibm.ccd.element.interfaces.IUnique;
import com.ibm.ccd.element.interfaces.IVersioned;
import com.ibm.ccd.element.view.AbstractEntrySearchView;
import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.austinBeans.BooleanBean;
import common.austinBeans.CatalogBean;
import common.austinBeans.SearchBean;
import common.austinBeans.SearchParametersBean;
import common.context.AustinContext;
import common.enum_.gen.BasicTypeEnum;
import common.enum_.gen.DbTypeEnum;
import common.enum_.gen.DynamicRuleTypeEnum;
import common.enum_.gen.SearchPredicateEnum;
import common.error.AustinException;
import common.gendb.GenCtgCtgCatalogTable;
import common.gendb.GenSecLogUseractivity;
import common.gendb.GenSecLogUseractivityTable;
import common.jspTools.TableBean;
import common.jspTools.UtilBean;
import common.locale.ResourceList;
import common.logger.Logger;
import common.menu.Tools;
import common.menu.TopMenu2;
import common.menu.interfaces.IColorScheme;
import common.screen.AggregateSearchParameters;
import common.screen.Search;
import common.security.ObjectActionInfo;
import common.security.interfaces.ISecurityAccessHandler;
import common.security.interfaces.ISecurityAuthenticationHandler;
import common.security.interfaces.IUserData;
import common.selectBeans.BackLink;
import common.selectBeans.ISelectBean;
import common.selectBeans.SelectBeanManager;
import common.selectBeans.SelectCtg;
import common.selectBeans.SelectSearch;
import common.selectBeans.SelectSearchParameters;
import common.util.ButtonList;
import common.util.Checks;
import common.util.Configuration;
import common.util.Const;
import common.util.FuzaoThread;
import common.util.LocaleUtils;
import common.util.MultiTypeList;
import common.util.SessionBeanBasket;
import common.util.StringUtils;
import common.view.HTMLWidget;
import common.web.webobjects.Form;
import common.web.webobjects.JSEventHandler;
import common.web.webobjects.controls.InputCtrl;
import common.web.webobjects.controls.RadioInputCtrl;
import common.web.webobjects.controls.SelectInputCtrl;
import common.web.webobjects.controls.TextInputCtrl;
import common.web.webobjects.validators.ConditionalValidator;
import common.web.webobjects.validators.TypeValidator;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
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

/**
 * One servlet instance handles every request for this page, so all per-request data lives in
 * locals of _jspService and only the static fields below are shared between threads.
 */
public class cat_full_search
    extends HttpJspBase
{
    /**
     * Page id that keys almost every context lookup in this class: page URL, page id string, menu,
     * title, privileges, activity logging and performance statistics. It is static and non-final,
     * so a change here affects every request.
     */
    static int                       subMenu                   = ResourceList.PAGE_OBJ_CAT_FULL_SEARCH;
	/**
	 * Logger used for number-format failures in both search branches; the error handler further
	 * down uses a separate "jsp.footer" logger.
	 */
	static Logger					 logger					   = Logger.getLogger("jsp.cat_full_search");
	static final String              cvsHeader                 = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/src/java/com/ibm/ccd/content/jsp/cat_full_search.jsp#1 $";
	static final String              cvsTagName                = "$Name:  $";

    /**
     * Guards the one-time call to _jspx_init; it is checked once outside and once inside the
     * synchronized block, so the init runs at most once per class even when the first requests
     * arrive together.
     */
    private static boolean _jspx_inited = false;

    /**
     * Empty initialization hook; the only caller is the guarded block at the top of _jspService.
     */
    public final void _jspx_init() throws JspException
    {
    }

    /**
     * Handles one request. Everything is written through the buffered JspWriter "out", which is
     * why the output can still be cleared before a forward. Three paths end the method early: the
     * login forward for an invalid security context, and a failed query in either search branch.
     * The finally blocks still run on each of these paths.
     */
    public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException
    {
        JspFactory _jspxFactory = null;
        PageContext pageContext = null;
        HttpSession session = null;
        JspWriter out = null;

        // Holds tag handlers to release when the request ends; the outermost finally pops and
        // releases whatever is on it.
        Stack _jspx_bizSS_0 = new Stack();
        try
        {
            // Double-checked test: the unsynchronized read avoids taking the lock on every
            // request, and the second read inside the lock stops two early threads from both
            // running the init.
            if(!_jspx_inited)
            {
                synchronized (this)
                {
                    if(!_jspx_inited)
                    {
                        _jspx_init();
                        _jspx_inited = true;
                    }
                }
            }
            _jspxFactory = JspFactory.getDefaultFactory();
            response.setContentType("text/html;charset=ISO-8859-1");
            // Arguments ask for a session (true), an 8192-character buffer and autoflush. The
            // buffer keeps output uncommitted long enough for out.clear() and
            // pageContext.forward() to work on both forward paths.
            pageContext = _jspxFactory.getPageContext(this, request, response,
			"", true, 8192, true);
            pageContext.getServletContext();
            pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();

            out.write("<!-- \n-- Acme Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Acme Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Acme Corp.\n--> \n\n");
            out.write("\n");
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
            out.write("\n\n\n\n\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            
//*************************************************************************************************************************************
//    setup code
//
            response.setHeader("Pragma","no-cache");
            response.setHeader("Expires","-1");
            response.setHeader("Cache-Control","no-cache");

//*************************************************************************************************************************************
            out.write("\n\n");
            out.write("\n\n");
            // Replaces the ISO-8859-1 content type set earlier with the configured charset; the
            // same Const.CHARSET_VALUE is written into the meta tag of the head so both
            // declarations agree.
            response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
            out.write("\n");
            java.lang.Object _austin_1_bs_0 = null;
            int _austin_1_bc_0 = 0;
            // Locking on the session makes the lookup and creation of "ctx" one atomic step, so
            // two parallel requests of one session cannot each create and store a separate
            // context.
            synchronized(session)
            {
                // will look for this object in the current session
                _austin_1_bs_0 = (java.lang.Object) pageContext.getAttribute(
                "ctx" , PageContext.SESSION_SCOPE );
                // Reached only the first time a session hits a page that needs "ctx"; later
                // requests reuse the stored bean, and with it all security, locale and GUI state.
                if(_austin_1_bs_0 == null)
                {
                    // Records that the bean was created during this request.
                    _austin_1_bc_0 = 1;
                    try
                    {
                        // java.beans.Beans.instantiate loads the named class through this class's
                        // loader and builds it with its no-argument constructor, giving a fresh,
                        // not yet authenticated context.
                        _austin_1_bs_0 = (java.lang.Object) Beans.instantiate(
                        this.getClass().getClassLoader(),
                        "common.context.AustinContext")
;
                    }
                    catch(java.lang.ClassNotFoundException exc)
                    {
                        throw new InstantiationException(exc.getMessage());
                    }
                    catch(Exception exc)
                    {
                        // Any other failure while building the bean is wrapped in a
                        // ServletException that names the class.
                        throw new ServletException(" Cannot create bean of class " + "common.context.AustinContext", exc);
                    }
                    // Stored in session scope, so every later request of the same session finds
                    // this same context object.
                    pageContext.setAttribute("ctx", _austin_1_bs_0, PageContext.SESSION_SCOPE);
                }
            }
            out.write("\n");

			// All request parameters below are read through this wrapper and not through the raw
			// request.
			FuzaoRequest fzRequest = new FuzaoRequest(request);

			// a trigo_login parameter re-initializes the context from the request
			String sTemp = StringUtils.checkString(fzRequest.getParameter("trigo_login"), null);

			// A present trigo_login value also decides, at the next check, that the full request
			// URL is kept as the target after login.
			if (sTemp != null)
			{
				((AustinContext)_austin_1_bs_0).initializeContextFromRequest(fzRequest);
			}
			// An invalid authentication state sends the user to the login page; nothing past this
			// block runs for such a request.
			if (!(((ISecurityAuthenticationHandler)((AustinContext)_austin_1_bs_0).getSecurityContext()).isValid()))
			{
				String sUrl = null;

				// The return URL is kept only for the secure-invoker page or when trigo_login was
				// given; otherwise sUrl stays null and any stored forward URL is cleared. For
				// example, "/cat.jsp" with query "ctg_id=5" becomes "/cat.jsp?ctg_id=5".
				if(cat_full_search.subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER ||
                   null != sTemp)
				{
					// build url
					StringBuffer sbSplitUrl = new StringBuffer("");
					sbSplitUrl.append(fzRequest.getRequestURI());
					sbSplitUrl.append("?");
					sbSplitUrl.append(fzRequest.getQueryString());
					sUrl = sbSplitUrl.toString();
				}
				((AustinContext)_austin_1_bs_0).getGUIContext().setJSPForwardURL(sUrl);
               
                out.write("\n");
 
                out.clear();
                pageContext.forward(Tools.getURL(((AustinContext)_austin_1_bs_0), ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
                // Ends the request right after the forward. The constant condition keeps the
                // statements that follow reachable under Java's reachability rules.
                if(true) return;
            }

            try
            {
                try
                {
                    // Ties the current thread to this page's URL; the matching
                    // FuzaoThread.unregisterThread() is in the finally block near the end. The
                    // perf log is reset and opened with a "Page::" entry that the same finally
                    // block closes.
                    FuzaoThread.registerJSP(((AustinContext)_austin_1_bs_0).getPageURL(cat_full_search.subMenu));
                    ((AustinContext)_austin_1_bs_0).getPerfLog().reset();
                    ((AustinContext)_austin_1_bs_0).getPerfLog().begin("Page::" + ((AustinContext)_austin_1_bs_0).getPageURL(cat_full_search.subMenu));

                    // Lack of privilege is only counted when the user does not hold the
                    // "<pageId>__view" action and the page is none of the listed exempt pages. For
                    // example, a user without that action on this page gets true, while the
                    // sign-out page would never be flagged.
                    boolean noPrivilege = (cat_full_search.subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE &&
                        cat_full_search.subMenu != ResourceList.PAGE_OBJ_SIGN_OUT &&
                        !(((ISecurityAccessHandler)((AustinContext)_austin_1_bs_0).getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(((AustinContext)_austin_1_bs_0).getPageId(cat_full_search.subMenu) + "__view"))) &&
                        cat_full_search.subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY &&
                        cat_full_search.subMenu != ResourceList.PAGE_OBJ_RENDERER &&
                        cat_full_search.subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP &&
                        cat_full_search.subMenu != ResourceList.PAGE_OBJ_SIGN_OUT
                        );
                    // Flags pages marked for isAustin() users when the current user is not one.
                    // Either flag marks the context invalid unless the page id starts with
                    // "HELP_", and the body further down then shows a warning in place of the
                    // content.
                    boolean austinOnly = (((AustinContext)_austin_1_bs_0).getPageAustinOnlyFlag(cat_full_search.subMenu) && !((AustinContext)_austin_1_bs_0).isAustin());

                    // add check for if this is a help page underneath
                    if((noPrivilege || austinOnly) && ((AustinContext)_austin_1_bs_0).getPageId(cat_full_search.subMenu).indexOf("HELP_") != 0)
                    {
                        ((AustinContext)_austin_1_bs_0).setValid(false);
                    }

                    ((AustinContext)_austin_1_bs_0).getGUIContext().setCurrentSubMenu(cat_full_search.subMenu);

                    // Effective company of the context; the activity log below uses it in place of
                    // the user's own company when isAustin() holds.
                    int companyId = ((AustinContext)_austin_1_bs_0).getCompanyId();

                    out.write("\n\n");
                    out.write("\n");
                    out.write("\n");
                    out.write("<!-- \n-- Acme Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Acme Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Acme Corp.\n--> \n");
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
            out.write("\n\n<!-- i18n_begin by rkell, 2004-07-19 -->\n");
            out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\t\n<!-- i18n_end by rkell, 2004-07-19 -->\n\n");
            out.write("\n");
            out.write("\n");
            java.lang.String strScript = "";
            // With GB18030_enabled set to "on" in the configuration, a font-family style attribute
            // is added; it is printed into the popup table cell of the show() script.
            if (Configuration.getValue("GB18030_enabled", "off").equals("on"))
            {
                strScript += "style=\"font-family:\u5b8b\u4f53-18030\"";
            }
            out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
            // show() fills the popup with the selected option's text, shows it once at zero width
            // to measure scrollWidth, hides it, then shows it again at the mouse offsets with the
            // measured width and a fixed height of 25.
            out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n    // i18n_begin by tbass, 2004-07-12\n    var oPopup = window.createPopup();\nfunction show(obj)\n{   \n    \n    var display='<table><tr><td nowrap ");
            out.print(strScript);
            out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n//i18n_end\n</script>\n\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");



                    // Starts the server-side timer; it is stopped in the footer and its difference
                    // is printed into the client script and recorded with AustinPerformance.
                    AustinTimer at = new AustinTimer();
                    // Splits the locale parameter on underscores into language, country and
                    // variant. "fr_CA" gives fr, CA and "". "en" gives en, "" and "".
                    // StringTokenizer skips empty tokens, so "en__X" yields X as the country and
                    // not as the variant.
                    if(null != fzRequest.getParameter("locale"))
                    {
                        String sLocale = fzRequest.getParameter("locale");
                        String country = "";
                        String variant = "";
                        String language = "";

                        StringTokenizer locale_tokens = new StringTokenizer(sLocale, "_", false);
                        if (locale_tokens.hasMoreTokens())
                        {
                            language = locale_tokens.nextToken();
                            if (locale_tokens.hasMoreTokens())
                            {
                                country = locale_tokens.nextToken();
                                if (locale_tokens.hasMoreTokens())
                                {
                                    variant = locale_tokens.nextToken();
                                }
                            }
                        }
                        ((AustinContext)_austin_1_bs_0).getLocaleContext().setLocale(new Locale(language, country, variant));
                    }
                    // Only bit 0x01 of the user's log flag decides whether this page visit is
                    // recorded as user activity.
                    if ((((IUserData)((AustinContext)_austin_1_bs_0).getSecurityContext()).getLogFlag() & 0x01) == 0x01)
                    {

                        // Check the user activity logging flag to see if we log this activity
                        int currUserId = ((IUserData)((AustinContext)_austin_1_bs_0).getSecurityContext()).getUserId();
                        // If asuser, we want activities to be logged for the effective company rather than our admin company!!
                        int currCompanyId = (((AustinContext)_austin_1_bs_0).isAustin()) ? companyId : ((IUserData)((AustinContext)_austin_1_bs_0).getSecurityContext()).getCompanyId();
                        // One activity row per request: user, chosen company, this page id and the
                        // current time.
                        GenSecLogUseractivityTable.insert(((AustinContext)_austin_1_bs_0), new GenSecLogUseractivity(currUserId, currCompanyId, cat_full_search.subMenu, new Date()));
                    }


                    ((AustinContext)_austin_1_bs_0).getLocalContext().setPage(cat_full_search.subMenu);
                    ((AustinContext)_austin_1_bs_0).getPerfLog().begin("Page::Header::" + ((AustinContext)_austin_1_bs_0).getPageURL(cat_full_search.subMenu));

                    // A display_look parameter rebuilds the GUI look before any stylesheet or
                    // look-based markup is written.
                    if(null != fzRequest.getParameter("display_look") )
                    {
                        (((AustinContext)_austin_1_bs_0).getGUIContext()).buildLook(fzRequest.getParameter("display_look"));
                    }

                    out.write("\n\n<html ");
                    // Bidirectional locales get dir="RTL" on the html element, so the whole page
                    // lays out right to left.
                    if ( LocaleUtils.isBidiRegion(((AustinContext)_austin_1_bs_0).getLocaleContext().getLocale()))
                    {
                        out.write(" dir=\"RTL\" ");
                    }
                    out.write(">\n<head>\n<title>");
                    out.print(Tools.displayTitle(((AustinContext)_austin_1_bs_0), cat_full_search.subMenu));
                    out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
                    out.print(Const.CHARSET_VALUE);
                    out.write("\">\n\n");
                    out.print(UtilBean.getHeadFont());
                    out.write("\n<script src=\"/js/tools.js\"></script>\n\n");


                    out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
                    out.write("\n\n");
                    out.print(((AustinContext)_austin_1_bs_0).getGUIContext().getLook().getStyleSheet());
                    out.write("\n\n");
                    out.print(UtilBean.getAppFont(((AustinContext)_austin_1_bs_0)));
                    out.write("\n\n");


                    // get session timeout
                    int nTrigoSessionTimeout = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"),
                                                                                                1800);
                    // warn user a sixth of the timeout before he will be logged off
                    int nLogoffIn = nTrigoSessionTimeout/6;

                    // resetTrigoSessionIE4 compares the time since the last post with the warning
                    // threshold. On confirmation it submits a hidden form to /blank.jsp to keep
                    // the server session alive and re-arms itself; below the threshold it re-arms
                    // for the remaining time only.
                    out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
                    out.print((nTrigoSessionTimeout - nLogoffIn) * 1000);
                    out.write(")\n        {\n            if (window.confirm(\"");
                    out.print(((AustinContext)_austin_1_bs_0).getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[]{(nLogoffIn/60) + ""}));
                    out.write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
                    out.print((nTrigoSessionTimeout - nLogoffIn) * 1000);
                    out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
                    out.print((nTrigoSessionTimeout - nLogoffIn) * 1000);
                    out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
                    out.print((nTrigoSessionTimeout - nLogoffIn) * 1000);
                    // The popup variant opens a small centered window, writes a form and a confirm
                    // script into it, and lets that window submit the keep-alive request and
                    // re-arm the timer on its opener.
                    out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");
                    out.print(((AustinContext)_austin_1_bs_0).getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[]{(nLogoffIn/60) + ""}));
                    out.write("\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
                    out.print((nTrigoSessionTimeout - nLogoffIn) * 1000);
                    out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
                    out.print((nTrigoSessionTimeout - nLogoffIn) * 1000);
                    // IE4 browsers get a hidden iframe as the form target; all other browsers use
                    // the popup variant.
                    out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
                    out.print((nTrigoSessionTimeout - nLogoffIn) * 1000);
                    out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
                    out.print((nTrigoSessionTimeout - nLogoffIn) * 1000);
                    out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
                    out.print(UtilBean.getToolbarPos(((AustinContext)_austin_1_bs_0)));
                    out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");


                    // sbPath collects the breadcrumb cells and sbPathHTML wraps them in a table;
                    // the result is pushed into the parent frame by the script that follows.
                    StringBuffer sbPathHTML = new StringBuffer();
                    StringBuffer sbPath = new StringBuffer();

                    TopMenu2 tm = ((AustinContext)_austin_1_bs_0).getMenu(cat_full_search.subMenu);
                    IColorScheme cs = ((AustinContext)_austin_1_bs_0).getGUIContext().getColorScheme(tm.getColorSchemeName());

                    sbPathHTML.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");

                    // Enable the main page's title to show on the bar
                    sbPath.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
                    sbPath.append("<b><font color='#111111'>");
                    // The current page's main name goes first, unlinked, in the cell that takes
                    // the full width.
                    sbPath.append(tm.getMainPageName(((AustinContext)_austin_1_bs_0)));
                    sbPath.append("</font></b></td>");

                    // Enable the sub page's title to show on the bar
                    while (tm.getParentMenu() != null)
                    {
                        // Each parent is prepended as a link plus separator ahead of the cells
                        // built so far, so the path reads from root to current page. With menus
                        // Root > Catalog > Search, the result is Root / Catalog / Search. The
                        // topmost menu shows its own name; the others show their main page name.
                        tm = tm.getParentMenu();
                        String sMenuName = null == tm.getParentMenu() ? tm.getName() : tm.getMainPageName(((AustinContext)_austin_1_bs_0));
                        StringBuffer old = sbPath;
                        sbPath = new StringBuffer();
                        sbPath.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
                        sbPath.append(((AustinContext)_austin_1_bs_0).getPageURL(tm.getMainPageId()));
                        sbPath.append("'><b><font color='#111111'>");
                        sbPath.append(sMenuName);
                        sbPath.append("</font></b></a></td>");
                        sbPath.append("<td valign='middle'>" + cs.getSeparatorImgTag(((AustinContext)_austin_1_bs_0)) + "</td>");
                        sbPath.append(old);
                    }
                    sbPathHTML.append(sbPath);
                    sbPathHTML.append("</tr></table>");

                    // Declares the bookmark variables that the script at the end of the body fills
                    // with catalog, parameter set and title.
                    out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");

                    // Pages flagged for it are offered to the last-visited module in the left
                    // frame. Each frame level is null-checked, so the link is simply not added
                    // when the page is opened outside that frameset.
                    if( ((AustinContext)_austin_1_bs_0).getPageAddFlag(cat_full_search.subMenu) )
                    {
                        StringBuffer sbNewPath = new StringBuffer();
                        sbNewPath.append("<a class=popupMenu target=rightframe href=\"" + ((AustinContext)_austin_1_bs_0).getPageURL( cat_full_search.subMenu) + "\">");
                        sbNewPath.append("<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" + ((AustinContext)_austin_1_bs_0).getPageTitle(cat_full_search.subMenu) + "</td></a>");

                        out.write("\n   page_bookmark_mylinks_submenu_id = '");
                        out.print(((AustinContext)_austin_1_bs_0).getPageId(cat_full_search.subMenu));
                        out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
                        out.print(cat_full_search.subMenu);
                        out.write("', '");
                        out.print(StringUtils.escapeForJS(sbNewPath.toString()));
                        out.write("');\n           }\n        }\n    }\n");
                    }
                    // The breadcrumb markup uses single quotes in its attributes so it can sit
                    // inside this double-quoted JavaScript string; it is only written when the
                    // parent window has an element named path_of_active_page.
                    out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
                    out.print(sbPathHTML.toString());
                    out.write("\";\n    }\n}\n\n</script>\n\n");


                    // Numeric and string page ids as hidden inputs for client scripts on the page.
                    out.println("<input type=hidden name=pageId value='" + cat_full_search.subMenu + "'>");
                    out.println("<input type=hidden name=pageStr value='" + ((AustinContext)_austin_1_bs_0).getPageId(cat_full_search.subMenu) + "'>");

                    ((AustinContext)_austin_1_bs_0).getPerfLog().end("Page::Header::" + ((AustinContext)_austin_1_bs_0).getPageURL(cat_full_search.subMenu));
                    ((AustinContext)_austin_1_bs_0).getPerfLog().begin("Page::Body::" + ((AustinContext)_austin_1_bs_0).getPageURL(cat_full_search.subMenu));
                    // An invalid context shows only the privilege warning. It is set valid again
                    // at once because the context lives in the session, and the next page would
                    // otherwise show the same warning.
                    if(!((AustinContext)_austin_1_bs_0).isValid())
                    {
                        out.println(((AustinContext)_austin_1_bs_0).getGUIContext().getLook().startParagraph(cat_full_search.subMenu, "Warning", -1));
                        out.println("You do not have privilege to access this page.<br>");
                        out.println(((AustinContext)_austin_1_bs_0).getGUIContext().getLook().endParagraph());
                        ((AustinContext)_austin_1_bs_0).setValid(true);
                    }
                    else
                    {

                        out.write("\n\n<script>\nfunction smartrenderer()\n{\n  this.SYNC_FAIL_JS = \"");
                        // Messages are escaped for JavaScript because they are written inside
                        // double-quoted string literals.
                        out.print(StringUtils.escapeForJS(((AustinContext)_austin_1_bs_0).getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()));
                        out.write("\";\n  this.ITEM_MODIFIED_JS = \"");
                        out.print(StringUtils.escapeForJS(((AustinContext)_austin_1_bs_0).getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()));
                        out.write("\";\n  return this;\n}\n\nvar  SMARTRENDERER = smartrenderer();\n</script>\n");
                        out.write("\n");
                        // getListOfItems starts from the ids already held in pipe_delim_item_ids,
                        // adds each checked box and removes each unchecked one, so choices made on
                        // other result pages survive. Starting from "1_0|2_0" with box 2_0
                        // unchecked and 3_0 checked gives "1_0|3_0".
                        out.write("\n<script language='JavaScript'>\n\n//return list of id_version, separated by |\n//-> id1_version1|id2_version2|id3_version3|...\nfunction getListOfItems() {\n    var f = document.itm_list_form;\n    var g = document.action_items_form;\n    var cb = f.itm_chkbox;\n    var length = (cb ? getLength(cb) : 0);\n    var itm_ids = g.pipe_delim_item_ids.value;\n    for (var i = 0; i < length; i++) {\n        var chkbox = getObject(cb, length, i);\n        if (chkbox.checked) {\n            itm_ids = addToDelimited(itm_ids, chkbox.value);\n        }\n        else {\n            itm_ids = deleteFromDelimited(itm_ids, chkbox.value);\n        }\n    }\n    return itm_ids;\n}\n\nfunction check_selected_items() {\n    var s = getListOfItems();\n    if (s == '') {\n        showError(\"");
                        out.print(((AustinContext)_austin_1_bs_0).getMessage(ResourceList.CATEGORY_ERROR_SELECT_ATLEAST_ONE_ITEM).toString());
                        out.write("\");\n    }\n    return s;\n}\n\n// submit rm\nfunction submit_rm_items_form() {\n    var ids = check_selected_items();\n    if (ids != '') {\n        var f = document.action_items_form;\n        f.action_doit.value = 'rm_items';\n        f.pipe_delim_item_ids.value = ids;\n        var msg = \"");
                        out.print(((AustinContext)_austin_1_bs_0).getMessage(ResourceList.ITEM_INFO_DELETE_SELECTED_ITEMS).toString());
                        // These handlers all take the ids from check_selected_items and stop when
                        // it returns empty. Bulk edit and bulk clone switch to the _icm doit
                        // values when their option checkbox exists and is checked. The
                        // category-tree handlers use only the part before the first "|" of the
                        // selected tree value.
                        out.write("\";\n        if (confirm(msg)) {\n            f.submit();\n        }\n    }\n}\n\n// submit bulk edit\nfunction submit_bulk_edit_items_form() {\n    var ids = check_selected_items();\n    if (ids != '') {\n        var f = document.bulk_edit_item_form;\n        f.pipe_delim_item_ids.value = ids;\n        if (null != document.edit_form && document.edit_form.edit_option.checked)\n            f.doit.value='bulk_edit_icm';\n        else\n            f.doit.value='bulk_edit';\n\n        f.submit();\n    }\n}\n\nfunction submit_bulk_clone_items_form() {\n    var ids = check_selected_items();\n    if (ids != '') {\n        var f = document.bulk_edit_item_form;\n        f.pipe_delim_item_ids.value = ids;\n        if (null != document.clone_form && document.clone_form.clone_option.checked)\n            f.doit.value='bulk_clone_icm';\n        else\n            f.doit.value='bulk_clone';\n        f.submit();\n    }\n}\n\nfunction submit_bulk_add_items_form() {\n    var f = document.bulk_edit_item_form;\n    var g = document.add_form;\n    f.pipe_delim_item_ids.value = 0;\n    f.items_to_add.value = g.add_option.value;\n    f.doit.value = 'bulk_add';\n    f.submit();\n}\n\nfunction submit_category_tree_edit_form()\n{\n    var f = document.category_tree_id_form;\n    var g = document.edit_category_tree_form;\n    var valueList = getSelectedValue(f.category_tree_id).value;\n    var valueArray = new Array();\n    valueArray = valueList.split('|');\n    g.ctr_id.value = valueArray[0];\n    g.submit();\n}\n\n// submit mv/cp\nfunction submit_mv_cp_items_form(sAction) {\n    var ids = check_selected_items();\n    var f = document.category_tree_id_form;\n    var g = document.action_items_form;\n    if (ids != '') {\n        action_name = sAction;\n        var ctr_id = getSelectedValue(f.category_tree_id).value;\n        g.category_tree_id.value = ctr_id;\n        openSelectCategoryWindow(ctr_id);\n    }\n}\n\n\nfunction submit_save_selections_form(allowAppend) {\n    var ids = check_selected_items();\n\n    var append_selection_form = document.append_selection_form;\n    var f = document.category_tree_id_form;\n    var g = document.action_items_form;\n    var h = document.save_as_static_selection_form;\n\n    if(allowAppend)\n    {\n      var appendCB = append_selection_form.checkForAppend;\n      if(null != appendCB && appendCB.checked)\n      {\n          var selectionIndex = append_selection_form.selectionDropDown.selectedIndex;\n\n          h.selection_id.value = append_selection_form.selectionDropDown[selectionIndex].value;\n          h.doit.value = 'append';\n      }\n    }\n\n    if (ids != '') {\n        var valueList = getSelectedValue(f.category_tree_id).value;\n        var valueArray = new Array();\n        valueArray = valueList.split('|');\n        h.catalog_id.value = g.catalog_id.value;\n        h.category_tree_id.value = valueArray[0];\n        h.version_id.value = g.version_id.value;\n        h.selected_item_ids.value = ids;\n        h.submit();\n    }\n}\n\n// submit edit/view\nfunction submit_edit_view_item_form(doit, item_id, version_id) {\n    var f = document.view_edit_item_form;\n    f.doit.value = doit;\n    f.item_id.value = item_id;\n    f.version_id.value = version_id;\n    f.submit();\n}\n\n// js for category selection\nvar select_categories_window = null;\nvar action_name = null;\n\nfunction openSelectCategoryWindow(dst_ctr_id)\n{\n   select_categories_window = openTrigoPopupWin('");
                        out.print(Tools.getURL(((AustinContext)_austin_1_bs_0), ResourceList.PAGE_OBJ_SELECT_MKT_CATEGORY));
                        // postRes is called from the category-selection popup. It refuses a copy
                        // with no target categories, treats a move with none as uncategorizing,
                        // and maps action_name to the action_doit values cp_items, mv_items or
                        // recategorize_items; any other name shows an error and submits nothing.
                        out.write("?dst_ctr_id=' + dst_ctr_id);\n}\n\nfunction closeWin()\n{\n    if (select_categories_window != null && !select_categories_window.closed)\n    {\n        select_categories_window.close();\n    }\n}\n\nfunction postRes(src_id, dst_category_ids)\n{\n    closeWin();\n    var ids = check_selected_items();\n    if (ids == '')\n        return;\n\n    //quit if its a copy and empty, 'cos it doesn't do anything then!\n    if ((dst_category_ids == '') && (action_name == 'copy')) {\n        alert(\"");
                        out.print(((AustinContext)_austin_1_bs_0).getMessage(ResourceList.ITEM_INFO_NO_CATEGORIES_SELECTED).toString());
                        out.write("\");\n        return;\n    }\n    var msg;\n    if ((dst_category_ids == '') && (action_name == 'move')) \n    {\n        msg = \"");
                        out.print(((AustinContext)_austin_1_bs_0).getMessage(ResourceList.ITEM_INFO_UNCATEGORIZE_ITEMS_IN_HIERARCHY).toString());
                        out.write("\";\n    } \n    else if (action_name == 'copy')\n    {\n        msg = \"");
                        out.print(((AustinContext)_austin_1_bs_0).getMessage(ResourceList.ITEM_INFO_COPY_SELECTED_ITEMS).toString());
                        out.write("\";\n    }\n    else if (action_name == 'recategorize')\n    {\n        msg = \"");
                        out.print(((AustinContext)_austin_1_bs_0).getMessage(ResourceList.ITEM_INFO_RECATEGORIZE_SELECTED_ITEMS).toString());
                        // check_bulk_add_form gathers the required-checkbox error and the per-row
                        // error of each checked row, with rows counted from 1. It submits only
                        // when no error text was collected, and always returns false so the
                        // browser does not submit on its own.
                        out.write("\";\n    }\n    else\n    {\n        msg = 'Are you sure you want to ' + action_name + ' the selected item(s) ?';\n    }\n\n    if (confirm(msg)) {\n        var f = document.action_items_form;\n        f.pipe_delim_item_ids.value = ids;\n        if (action_name == 'copy')\n            f.action_doit.value = 'cp_items';\n        else if (action_name == 'move')\n            f.action_doit.value = 'mv_items';\n        else if (action_name == 'recategorize')\n            f.action_doit.value = 'recategorize_items';\n        else {\n            showError('Invalid operation \\\"' + action_name + '\\\"');\n                return;\n        }\n        f.category_id_list.value = dst_category_ids;\n        f.submit();\n    }\n}\n\nfunction check_bulk_edit_form(doit)\n{\n    var f = document.itm_list_form;\n    f.doit.value = doit;\n    if(f.onsubmit())\n        f.submit();\n}\n\nfunction check_bulk_add_form()\n{\n    var f = document.itm_list_form;\n    f.doit.value = 'bulk_add_submit';\n    f.pipe_delim_item_ids.value = '';\n\n    var checkboxes = f.itm_chkbox;\n\n    var length = getLength(checkboxes);\n    var errStr = '';\n\n    errStr += required_checkbox_validator(checkboxes, \"");
                        out.print(((AustinContext)_austin_1_bs_0).getMessage(ResourceList.ITEM_INFO_SELECT_ITEM_TO_ADD).toString());
                        out.write("\");\n\n    for (var i = 0; i < length; i++)\n    {\n        var obj = getObject(checkboxes,length, i);\n        if(obj.checked) {\n            errStr += check_item_by_row(i+1);\n        }\n    }\n\n    if(errStr == '')\n        f.submit();\n    else\n        showFormError(errStr);\n\n    return false;\n}\n\nfunction check_bulk_clone_form(doit)\n{\n    var f = document.itm_list_form;\n    f.doit.value = doit;\n\n    if(f.onsubmit())\n        f.submit();\n}\n\n</script>\n");
                        out.write("\n\n");


                        //	Get various beans
                        Form form = new Form(((AustinContext)_austin_1_bs_0), "full_aggregate_search_form");

                        String sGeneralMsg = "";
                        String sErrorMsg = "";
                        // Catalog, search, search-parameter and boolean beans come from the
                        // session basket, so their state carries over between requests on this
                        // page.
                        CatalogBean ctg = SessionBeanBasket.getCtg(((AustinContext)_austin_1_bs_0));
                        SessionBeanBasket.getPkSpec(((AustinContext)_austin_1_bs_0));
                        SearchBean search = SessionBeanBasket.getSearch(((AustinContext)_austin_1_bs_0));
                        SearchParametersBean searchParameters = SessionBeanBasket.getSearchParametersBean(((AustinContext)_austin_1_bs_0), search, ctg);
                        BooleanBean booleanBn = SessionBeanBasket.getBooleanBean(((AustinContext)_austin_1_bs_0));
                        // Reset to "false" on every request; the value is read back further down
                        // as bMarkAsLoop and passed to ItemSearchView.
                        booleanBn.setName("false");
                        booleanBn.setType(((AustinContext)_austin_1_bs_0).getMessage(ResourceList.CATALOG_INFO_SHOW_LOOKUP_ATTR).toString());




                        SelectSearch selectSearch = new SelectSearch(((AustinContext)_austin_1_bs_0), search);
                        // Missing parameters become "", so the string comparisons below never see
                        // null; the parameter-set name also has HTML entities unescaped.
                        String sDoit = StringUtils.checkString(fzRequest.getParameter("doit"), "");
                        String sSaveSearchParameters = StringUtils.checkString(fzRequest.getParameter("save_search_parameters"), "");
                        String sSearchParametersName = StringUtils.unescapeEntities(StringUtils.checkString(fzRequest.getParameter("search_parameters_name"), ""));

                        // Turns the raw ctg_id into a catalog id; Checks.isCatalogIdValid below
                        // decides whether one was actually given.
                        int nCatalogId = Checks.checkCatalogId(fzRequest.getParameter("ctg_id"));

                        //	Set up the SelectBeanManager for Full Item Search
                        Object searchPermissionObject = ((ISecurityAccessHandler)((AustinContext)_austin_1_bs_0).getSecurityContext()).getSelectBeanSecurityObject(ObjectActionInfo.Catalog__search);

                        SelectCtg selectCtg = new SelectCtg(((AustinContext)_austin_1_bs_0), ctg, searchPermissionObject);
                        // Lookup catalogs are offered as well; later branches test isLkp() to turn
                        // off features lookup catalogs lack.
                        selectCtg.setLkpIncluded(true);
                        SelectSearchParameters selectSearchParameters = new SelectSearchParameters(((AustinContext)_austin_1_bs_0), searchParameters);
                        // A search submitted with the save flag names the parameter bean before
                        // the manager is built, so the name travels with the bean.
                        if(("full_search".equals(sDoit) || "full_aggregate_search".equals(sDoit)) && "true".equals(sSaveSearchParameters))
                        {
                            searchParameters.setName(sSearchParametersName);
                        }

                        // Array order fixes each bean's position in the sequence; the index of
                        // selectSearchParameters is queried below to decide whether that step is
                        // passed.
                        ISelectBean[] schps = {selectCtg, selectSearch, selectSearchParameters};
                        // The manager reads the request to find the current step and renders the
                        // steps and a back-to-search label.
                        SelectBeanManager selectBeanManager = new SelectBeanManager(((AustinContext)_austin_1_bs_0), fzRequest, cat_full_search.subMenu, ((AustinContext)_austin_1_bs_0).getMessage(ResourceList.CATALOG_INFO_BACK_TO_SEARCH).toString(), "", false, schps);

                        // Stays true unless a valid catalog id names no catalog in the user's
                        // company, which shows the deleted-catalog error near the end.
                        boolean catalogExists = true;

                        //	set up forms and preserve state
                        if(Checks.isCatalogIdValid(nCatalogId))
                        {
                            // The lookup is scoped to the context's company, so an id from another
                            // company counts as missing.
                            if(GenCtgCtgCatalogTable.getById(((AustinContext)_austin_1_bs_0), ((AustinContext)_austin_1_bs_0).getCompanyId(), nCatalogId) == null)
                            {
                                catalogExists = false;
                            }
                            else
                            {
                                ctg.setBean(((AustinContext)_austin_1_bs_0).getCatalogMgr().getCatalogById(nCatalogId));
                                // A chosen catalog jumps straight to step 4, the criteria and
                                // results stage.
                                selectBeanManager.setSequence(4);

                                // clean out the results of past searches from session.
                                search.setBean(0);
                                // A named parameter set is loaded from the database into the
                                // session bean, which ItemSearchView later uses to prefill the
                                // criteria.
                                if(!"".equals(sSearchParametersName))
                                {
                                    searchParameters.setName(sSearchParametersName);
                                    searchParameters.fromDb(((AustinContext)_austin_1_bs_0));
                                }
                            }
                        }
                        // True when the current step lies past the search-parameters bean. If that
                        // bean's index is 2, steps 3 and 4 give true and step 2 gives false.
                        boolean bAfterSearchParameters = !(selectBeanManager.getSequence() <= selectBeanManager.getIndexForBean(selectSearchParameters));
                        // Search type 0 means no saved search has been chosen.
                        boolean bNoSearchType = (0 == search.getSearchType());

                        // The parameters step is shown only once it has been passed without a
                        // search type; in every other case it is hidden.
                        if(bAfterSearchParameters && bNoSearchType)
                        {
                            selectBeanManager.showBean(selectBeanManager.getIndexForBean(selectSearchParameters));
                        }
                        else
                        {
                            selectBeanManager.hideBean(selectBeanManager.getIndexForBean(selectSearchParameters));
                        }

                        // Past the parameters step with a search already typed, the page moves on
                        // to step 4.
                        if(bAfterSearchParameters && !bNoSearchType)
                        {
                            selectBeanManager.setSequence(4);
                        }

                        // Hidden inputs collected here go into the back link built near the end,
                        // so returning to the results re-posts step 5, the same doit and the
                        // criteria fields appended by the search branches.
                        StringBuffer sbHiddenScope = new StringBuffer(4096);
                        sbHiddenScope.append("<input type=hidden name=sequence value=5>");
                        sbHiddenScope.append("<input type=hidden name=doit value=\"" + StringUtils.escapeForHTML(sDoit) + "\">");
                        // Filled by ItemSetView with the script for the results list and written
                        // inside a script tag after the table.
                        StringBuffer sbItemScript = new StringBuffer(5000);
                        // * form for back to criteria

                        BackLink bl = new BackLink(fzRequest);
                        ButtonList toolBar = new ButtonList();
                        new ButtonList();
                        // The back link is the first toolbar button; result and search buttons are
                        // added after it.
                        toolBar.addButton(((AustinContext)_austin_1_bs_0), bl);


                        // Initialize privileges
                        boolean bCanView = false;
                        // Privileges start closed except search; the block below opens them from
                        // the catalog's access rules.
                        boolean bCanModify = false;
                        boolean bCanDelete = false;
                        boolean bCanSearch = true;
                        ((IUserData)((AustinContext)_austin_1_bs_0).getSecurityContext()).getUserId();
                        ((AustinContext)_austin_1_bs_0).getCompanyId();

                        //	Case of catalog currently selected or existing
                        if(("full_search".equals(sDoit) || "full_aggregate_search".equals(sDoit)))
                        {
                            // Any submitted search forces step 4, whatever step the request
                            // carried, so results are always drawn with the criteria.
                            selectBeanManager.setSequence(4);
                        }

                        // From step 2 on a catalog is selected, so ctg.getBean() is available for
                        // the privilege checks.
                        if (selectBeanManager.getSequence() >= 2)
                        {
                            ICatalog catBean = ctg.getBean();
                            // A modifiable catalog turns modify and delete rights into real modify
                            // and delete; on a catalog that is not modifiable the same rights only
                            // grant viewing. For example, modify access on a catalog that is not
                            // modifiable yields view true and modify false.
                            boolean bFileBased = catBean.isModifiable();

                            // Privileges for items are checked against the catalog's object group; lookup catalogs are handled below.
                            if(!catBean.isLkp())
                            {
                                // All item privileges below are checked against this object group
                                // id of the catalog.
                                int idASUser = ((IContainer)catBean).getObjectGroupId();

                                if(((ISecurityAccessHandler)((AustinContext)_austin_1_bs_0).getSecurityContext()).hasAccess(ObjectActionInfo.Catalog__modify_items, idASUser))
                                {
                                    if(bFileBased)
                                    {
                                        bCanModify = true;
                                    }
                                    else
                                    {
                                        bCanView = true;
                                    }
                                }
                                if(((ISecurityAccessHandler)((AustinContext)_austin_1_bs_0).getSecurityContext()).hasAccess(ObjectActionInfo.Catalog__delete_items, idASUser))
                                {
                                    if(bFileBased)
                                    {
                                        bCanDelete = true;
                                    }
                                    else
                                    {
                                        bCanView = true;
                                    }
                                }
                                if(((ISecurityAccessHandler)((AustinContext)_austin_1_bs_0).getSecurityContext()).hasAccess(ObjectActionInfo.Catalog__view_items, idASUser))
                                {
                                    bCanView = true;
                                }
                                // only used to check whether the user can search
                                if(!((ISecurityAccessHandler)((AustinContext)_austin_1_bs_0).getSecurityContext()).hasAccess(ObjectActionInfo.Catalog__search, idASUser))
                                {
                                    bCanSearch = false;
                                }
                            }
                            else
                            {
                                // Lookup catalogs skip the access checks: viewing is always
                                // allowed, and modify and delete follow whether the catalog is
                                // modifiable.
                                if(bFileBased)
                                {
                                    bCanModify = true;
                                    bCanDelete = true;
                                }
                                bCanView = true;
                            }
                        }
                        else
                        {
                            // Not dependant on catalog selection.
                            bCanView = true;
                            // Without a chosen catalog nothing depends on catalog rights, so view
                            // and search stay open.
                            bCanSearch = true;
                        }

                        // Without search rights only a message is shown; the manager, criteria and
                        // results are skipped.
                        if(!bCanSearch)
                        {
                            out.println(UtilBean.showResult(((AustinContext)_austin_1_bs_0), ((AustinContext)_austin_1_bs_0).getMessage(ResourceList.CATALOG_INFO_NOT_ENOUGH_PRIVILEGES).toString()));
                        }
                        else
                        {
                            out.write("\n        ");
                            // Renders the sequence steps, such as the catalog picker, above the
                            // criteria area.
                            out.print(selectBeanManager.render(cat_full_search.subMenu, ((AustinContext)_austin_1_bs_0).getMessage(ResourceList.GENERAL_INFO_SEARCH).toString(), ""));
                            out.write("\n\n        ");

                            //ouputs the html
                            if(catalogExists && selectBeanManager.isCurrentSequence(4))
                            {
                                // Reached only for an existing catalog on step 4; the lookup flag
                                // decides below whether attribute adding and parameter saving are
                                // offered.
                                ICatalog catBean = ctg.getBean();
                                boolean bDoitLookup = catBean.isLkp();



                                // Stuff crucial to doits.
                                out.println(ItemAction.doAction(fzRequest, ((AustinContext)_austin_1_bs_0)));
                                // The translated rule of the last search, posted back in hidden
                                // fields. A new full_search replaces it with the freshly
                                // translated rule.
                                String sDRule = StringUtils.checkString(fzRequest.getParameter("d_rule"), "");
                                Search searchBn = new Search();
                                // Set only by the per-attribute criteria branch; the aggregate
                                // branch leaves it null.
                                AbstractEntrySearchView isv = null;
                                // Decides the last argument of ItemSearchView, reset to false on
                                // every request by the boolean bean setup.
                                boolean bMarkAsLoop = "true".equals(booleanBn.getName());
                                // end stuff needed for doits:
                                if (selectBeanManager.isCurrentSequence(4))
                                {
                                    // A search bean value of 0, which choosing a catalog also
                                    // sets, selects the per-attribute criteria form; any other
                                    // value selects the aggregate form.
                                    if(search.getBean().intValue() == 0)
                                    {
                                        // display search criteria widgets and search results
                                        ((AustinContext)_austin_1_bs_0).getPerfLog().begin("Include::cat_full_search_criteria_widget");
                                        out.write("\n");
                                        out.write("\n");
                                        // The form posts back to this page with the #results
                                        // anchor so the browser scrolls to the results; the
                                        // sequence value it carries is overridden to 4 by the doit
                                        // check.
                                        out.write("\n\n<script src=\"/js/includefiles/cynetra/cat_full_search_criteria_widget_jsp_include_include.jsp\" ></script>\n<script src=\"/js/includefiles/cynetra/cat_full_aggregate_search_criteria_widget_jsp_include_include.jsp\" ></script>\n\n\n\n<script>\n\nfunction submit_save_as_dynamic_selection_form()\n{\n    var formObj = document.save_as_dynamic_selection_form;\n    formObj.submit();\n    return true;\n}\n\nfunction submit_save_search_parameters_form()\n{\n    //i18n_begin by nvole\n    //var s = checkText(document.search_parameters_add_form.add_option, LOOKUP_INFO_SRCH_PARAMETER_SET_NAME_JS);\n    var s = checkText(document.search_parameters_add_form.add_option, CAT_FULL_SEARCH_CRITERIA_WIDGET.SRCH_PARAMETER_SET_NAME_JS);\n    //i18n_end\n    \n    if (s != \"\")\n    {\n        showFormError(s);\n        return false;\n    }\n    var formObj = document.full_search_form;\n    formObj.search_parameters_name.value = document.search_parameters_add_form.add_option.value;\n    formObj.save_search_parameters.value = 'true';\n    //if (check_full_search_form())\n    {\n        document.full_search_form.submit();\n    }\n    return false;\n}\n\n</script>\n\n\n\n\n<form method='post' name='full_search_form' action=\"");
                                        out.print(Tools.getURL(((AustinContext)_austin_1_bs_0), ResourceList.PAGE_OBJ_CAT_FULL_SEARCH));
                                        out.write("#results\">\n<input type='hidden' name='doit' value='full_search'>\n<input type='hidden' name='sequence' value='2'>\n");
                                        out.print(bl.getIntoForm());
                                        out.write("\n");
                                        Form sForm = new Form(((AustinContext)_austin_1_bs_0), "full_search_form");

                                        // Builds the criteria rows from the catalog, the request
                                        // and the session parameter set; populateCtrls refills the
                                        // controls from the request so entered values survive a
                                        // round trip.
                                        isv = new ItemSearchView(((AustinContext)_austin_1_bs_0), catBean, "full_search_form", sForm, fzRequest, searchParameters, bMarkAsLoop);
                                        isv.getForm().populateCtrls(fzRequest);
                                        // column headers of the search criteria table
                                        String[] headers = new String[]
                                                {
                                                    "<map title=\"" + ((AustinContext)_austin_1_bs_0).getMessage(ResourceList.CATALOG_INFO_WHICH_ATTRIBUTE_TO_PERFORM_SEARCH) + "\">" +
                                                        ((AustinContext)_austin_1_bs_0).getMessage(ResourceList.CATALOG_INFO_INCLUDE) + "</map>",
                                                    "<map title=\"" + ((AustinContext)_austin_1_bs_0).getMessage(ResourceList.CATALOG_INFO_ATTRIBUTE_NAME) + "\">" +
                                                        ((AustinContext)_austin_1_bs_0).getMessage(ResourceList.CATALOG_INFO_ATTRIBUTE) + "</map>",
                                                    "<map title=\"" + ((AustinContext)_austin_1_bs_0).getMessage(ResourceList.CATALOG_INFO_CHECK_TO_NEGATE_CONDITION) + "\">" +
                                                        ((AustinContext)_austin_1_bs_0).getMessage(ResourceList.CATALOG_INFO_NEGATION) + "</map>",
                                                    "<map title=\"" + ((AustinContext)_austin_1_bs_0).getMessage(ResourceList.CATALOG_INFO_PREDICATE_SEARCH_DATA) + "\">" +
                                                        ((AustinContext)_austin_1_bs_0).getMessage(ResourceList.CATALOG_INFO_PREDICATE) + "</map>",
                                                    "<map title=\"" + ((AustinContext)_austin_1_bs_0).getMessage(ResourceList.CATALOG_INFO_SPECIFY_DATA_TO_SEARCH_FOR) + "\">" +
                                                        ((AustinContext)_austin_1_bs_0).getMessage(ResourceList.CATALOG_INFO_DATA) + "</map>"
                                                };

                                        // Five columns, matching the header array; the rows come
                                        // from the search view's data source.
                                        TableBean tb = new TableBean(null, ((AustinContext)_austin_1_bs_0), cat_full_search.subMenu, ((AustinContext)_austin_1_bs_0).getMessage(ResourceList.CATALOG_INFO_SEARCH_CRITERIA).toString(), headers.length, headers, null, "");
                                        tb.setMsgIfEmpty("No search parameters.");
                                        tb.setDataSource(isv.getDataSource());

                                        out.println(tb.displayTable());

                                        isv.getForm().setName("full_search_form");

                                        out.write("\n    ");
                                        // Carries the list of chosen search attributes so the next
                                        // request shows the same rows.
                                        out.print(isv.getPreselectedAttribsHiddenForm(((AustinContext)_austin_1_bs_0), "search_attributes"));
                                        out.write("\n    <input type=hidden name='d_rule' value=\"");
                                        out.print(StringUtils.escapeForHTML(sDRule));
                                        out.write("\">\n    <input type=hidden name='search_parameters_name' value=\"\">\n    <input type=hidden name='save_search_parameters' value=\"\">\n\n</form>\n\n");
                                        // Adding an attribute re-posts step 4 with the current
                                        // attribute list and back link; sForm's hidden fields are
                                        // written inside this form so entered criteria are not
                                        // lost.
                                        out.println("<form method='post' name='add_attr_form' onsubmit='return true;' action='" + Tools.getURL(((AustinContext)_austin_1_bs_0), ResourceList.PAGE_OBJ_CAT_FULL_SEARCH) + "'>");
                                        out.println("<input type='hidden' name='sequence' value='4'>");
                                        out.println(isv.getPreselectedAttribsHiddenForm(((AustinContext)_austin_1_bs_0), "search_attributes"));
                                        out.println(bl.getIntoForm());
                                        out.println("<p>");

                                        Form addAttrForm = new Form(((AustinContext)_austin_1_bs_0), "add_attr_form");

                                        out.print(sForm.getHidden());

                                        // Only non-lookup catalogs get the attribute picker.
                                        if (!bDoitLookup)
                                        {
                                            // addAttribute: supported right now for non LookUp catalogs only.
                                            AttributeSelectionCtrl addAttributeCtrl = new AttributeSelectionCtrl(((AustinContext)_austin_1_bs_0), "add_attr_val", catBean, addAttrForm, ((AustinContext)_austin_1_bs_0).getMessage(ResourceList.CATALOG_INFO_SELECTED_SEARCH_ATTRIBUTE).toString(), DynamicRuleTypeEnum.SELECTION_RULE_ENUM, true, true, true);
                                            addAttrForm.addCtrl(addAttributeCtrl.getCtrl());
                                            // Picking an attribute calls addAttribute with the
                                            // control's handle, which validates a hidden control
                                            // and submits add_attr_form.
                                            addAttributeCtrl.addJSEventHandler(3, new JSEventHandler("addAttribute(" + addAttributeCtrl.getJSHandle() + ")"));
                                            out.println(addAttributeCtrl.toString());
                                        }
                                        out.println("<p>");
                                        out.println("</form>");

                                        // The search button submits only when
                                        // check_full_search_form accepts the input.
                                        toolBar.addButton(UtilBean.getSubmitButtonJS(((AustinContext)_austin_1_bs_0), ((AustinContext)_austin_1_bs_0).getImage(ResourceList.COMMON_IMAGE_SEARCH_BUTTON), "onClick='if(check_full_search_form()){document.full_search_form.submit();}return false'", true, null));

                                        // Saving as a dynamic selection is offered only after a
                                        // full_search that was not a parameter save, on a
                                        // non-lookup catalog; it submits the form written in the
                                        // results branch.
                                        if(("full_search".equals(sDoit)) && !bDoitLookup && !"true".equalsIgnoreCase(sSaveSearchParameters))
                                            toolBar.addButton(UtilBean.getSubmitButtonJS(((AustinContext)_austin_1_bs_0), ((AustinContext)_austin_1_bs_0).getMap(ResourceList.CATALOG_MAP_SAVE_AS_DYNAMIC_SELECTION), "onClick='submit_save_as_dynamic_selection_form(); return false'", true));

                                        if (!bDoitLookup)
                                        {
                                            // Add form save search parameters (immediate saving).
                                            toolBar.addButton("\n<table border=0 cellspacing=0><form name=search_parameters_add_form>\n<tr><td valign='middle'>&nbsp;<b>" + ((AustinContext)_austin_1_bs_0).getMessage(ResourceList.CATALOG_INFO_NAME).toString() + "</b>:</td><td valign='middle'><input type=text class=form name=add_option size=20 maxlength=100 value=\"" + StringUtils.escapeForHTML(sSearchParametersName) + "\"></td></tr>" + "\n" + "</form></table>");
                                            toolBar.addButton(UtilBean.getSubmitButtonJS(((AustinContext)_austin_1_bs_0), ((AustinContext)_austin_1_bs_0).getMap(ResourceList.CATALOG_MAP_SAVE_SEARCH_PARAMETERS), "onClick='submit_save_search_parameters_form();return false'", true));
                                        }

                                        out.write("\n\n<script language=\"JavaScript\">\n\n    function addAttribute(ctrlHandle)\n    {\n\n        if(ctrlHandle.type == \"hidden\")\n        {\n            //i18n_begin changed by nvole\n            //var s = checkText(ctrlHandle, CATALOG_INFO_ADD_SEARCH_ATTRIBUTE_JS);\n            var s = checkText(ctrlHandle, CAT_FULL_SEARCH_CRITERIA_WIDGET.ADD_SEARCH_ATTRIBUTE_JS);   \n\n            if(s != \"\")\n            {\n                showError(s);\n                return;\n            }\n        }\n\n        document.forms.add_attr_form.submit();\n    }\n\n    ");
                                        // Validation script for the criteria controls, the source
                                        // of the check_full_search_form call on the search button.
                                        out.print(sForm.getJSValidationCode());
                                        out.write("\n</script>\n\n\n");
                                        ((AustinContext)_austin_1_bs_0).getPerfLog().end("Include::cat_full_search_criteria_widget");
                                    }
                                    else
                                    {
                                        // displays full aggregate search criteria for aggregate search
                                        ((AustinContext)_austin_1_bs_0).getPerfLog().begin("Include::cat_full_aggregate_search_criteria_widget");
                                        out.write("\n");
                                        out.write("\n");
                                        out.write("\n");
                                        out.write("\n");
                                        out.write("\n");
                                        out.write("\n\n");
                                        out.write("\n<script src=\"/js/includefiles/cynetra/cat_full_aggregate_search_criteria_widget_jsp_include_include.jsp\" ></script>\n");
                                        out.write("\n\n\n\n");

                                        // The aggregate script requires one include radio, a
                                        // non-empty text for the chosen type (index 0 string, 1
                                        // number, the order of the rows below) and at least one
                                        // selected catalog- or category-level attribute.
                                        out.write("\n\n<script>\n\n\n\nfunction submit_full_aggregate_search_form_button()\n{\n   var f = document.full_aggregate_search_form;\n\n   var cb = f.include;\n   var length = getLength(cb);\n   var selected = -1;\n   for (var i = 0; i < length; i++)\n   {\n       if(getObject(cb, length, i).checked == true)\n       {\n           selected = i;\n       }\n   }\n   if (selected == -1)\n   {\n       //i18n_begin changed by nvole\n       //showFormError(CATALOG_INFO_NO_CHECK_BOXES_SELECTED_JS);\n       showFormError(CAT_FULL_AGGREGATE_SEARCH_CRITERIA_WIDGET.NO_CHECKBOXES_SELECTED_JS);\n       //i18n_end\n       return false;\n   }\n\n   if (selected == 0 && f.string_search_string.value == \"\")\n   {\n       //i18n_begin by nvole\n       //showFormError(CATALOG_INFO_NO_SEARCH_STRING_SPECIFIED_JS);\n       showFormError(CAT_FULL_AGGREGATE_SEARCH_CRITERIA_WIDGET.NO_SEARCH_STRING_SPECIFIED_JS);\n       //i18n_end\n       \n       return false;\n   }\n\n   if (selected == 1 && f.number_search_string.value == \"\")\n   {\n       \n       //i18n_begin by nvole\n       //showFormError(CATALOG_INFO_NO_SEARCH_STRING_SPECIFIED_JS);\n       showFormError(CAT_FULL_AGGREGATE_SEARCH_CRITERIA_WIDGET.NO_SEARCH_STRING_SPECIFIED_JS);\n       //i18n_end\n       return false;\n   }\n\n   var b_any_selected = false;\n   var ctg_level = f.catalog_level_attributes;\n   var cat_level = f.category_level_attributes;\n   if ((ctg_level != null) && (!b_any_selected))\n   {\n       b_any_selected = anyOptionsSelected(ctg_level);\n   }\n   if ((cat_level != null) && (!b_any_selected))\n   {\n       b_any_selected = anyOptionsSelected(cat_level);\n   }\n   if (!b_any_selected)\n   {\n       \n       //i18n_begin by nvole\n       //showFormError(CATALOG_INFO_NO_ATTRIBUTES_SELECTED_JS);\n       showFormError(CAT_FULL_AGGREGATE_SEARCH_CRITERIA_WIDGET.NO_ATTRIBUTES_SELECTED_JS);\n       //i18n_end\n       \n       return false;\n   }\n\n   f.submit();\n   return true;\n}\n\n\nfunction save_as_dynamic_selection_form()\n{\n    var formObj = document.save_as_dynamic_selection_form\n    formObj.submit();\n    return true;\n}\n</script>\n\n\n\n<form method='post' name='full_aggregate_search_form'\n      action=\"");
                                        out.print(Tools.getURL(((AustinContext)_austin_1_bs_0), ResourceList.PAGE_OBJ_CAT_FULL_SEARCH));
                                        out.write("#results\">\n<input type='hidden' name='doit' value='full_aggregate_search'>\n");
                                        out.print(bl.getIntoForm());
                                        out.write("\n\n");

                                        // Multi-selects of catalog-level and category-level
                                        // attributes; the aggregate search branch reads back the
                                        // ids chosen in each under the same names.
                                        CatalogAttrsCtrl catalogLevelAttributesSelect = new CatalogAttrsCtrl(((AustinContext)_austin_1_bs_0), (CategorySpecAttrib[]) CategorySpecAttrib.getCtgSpecAttribs(((AustinContext)_austin_1_bs_0), catBean, false, false).toArray(new CategorySpecAttrib[0]), "catalog_level_attributes", 2, false);
                                        SelectInputCtrl categoryLevelAttributesSelect = new CatalogAttrsCtrl(((AustinContext)_austin_1_bs_0), (CategorySpecAttrib[]) CategorySpecAttrib.getCategorySpecAttribs(((AustinContext)_austin_1_bs_0), catBean, false, false).toArray(new CategorySpecAttrib[0]), "category_level_attributes", 2, false);

                                        TextInputCtrl string_search_string = new TextInputCtrl(((AustinContext)_austin_1_bs_0), "string_search_string", "", 40);
                                        // Predicate choices for string values; the last argument
                                        // is true only for non-lookup catalogs.
                                        SelectInputCtrl string_search_string_pred = HTMLWidget.getPredicateWidgetForType(((AustinContext)_austin_1_bs_0), BasicTypeEnum.STRING_ENUM, "string_search_string_pred", "", !catBean.isLkp());
                                        // Both radios share the name "include", so one value,
                                        // string_checked or number_checked, is posted; the search
                                        // branch matches on these values.
                                        RadioInputCtrl string_checked = new RadioInputCtrl(((AustinContext)_austin_1_bs_0), "include", "string_checked", false);

                                        TextInputCtrl number_search_string = new TextInputCtrl(((AustinContext)_austin_1_bs_0), "number_search_string", "", 40);
                                        SelectInputCtrl number_search_string_pred = HTMLWidget.getPredicateWidgetForType(((AustinContext)_austin_1_bs_0), BasicTypeEnum.NUMBER_ENUM, "number_search_string_pred", "", !catBean.isLkp());
                                        RadioInputCtrl number_checked = new RadioInputCtrl(((AustinContext)_austin_1_bs_0), "include", "number_checked", false);

                                        // The number type check runs only while number_checked is
                                        // selected, so a non-numeric text in the unused row does
                                        // not block a string search.
                                        number_search_string.addValidator(new ConditionalValidator(number_checked, new TypeValidator(number_search_string, BasicTypeEnum.NUMBER_ENUM, ((AustinContext)_austin_1_bs_0).getMessage(ResourceList.CATALOG_INFO_SEARCH_VALUE_MUST_BE_NUMBER).toString())));

                                        // Registration lets populateCtrls restore the values from
                                        // the request and lets the form emit hidden fields and a
                                        // JS check covering all of them.
                                        form.registerCtrls(new InputCtrl[]
												{
													catalogLevelAttributesSelect,
													categoryLevelAttributesSelect,
													string_search_string,
													string_search_string_pred,
													string_checked,
													number_search_string,
													number_search_string_pred,
													number_checked
												});
                                        form.populateCtrls(fzRequest);

                                        TableBean tbParams = new TableBean(null, ((AustinContext)_austin_1_bs_0), cat_full_search.subMenu, ((AustinContext)_austin_1_bs_0).getMessage(ResourceList.CATALOG_INFO_AGGREGATE_SEARCH_CRITERIA).toString(), 1, null, null, "");
                                        tbParams.setMsgIfEmpty(((AustinContext)_austin_1_bs_0).getMessage(ResourceList.CATALOG_INFO_NO_SEARCH_PARAMETERS).toString());

                                        tbParams.addRow(new String[]
                                            {
                                                    "<table>" + "        <tr align=\"left\"><td colspan=2 >" + ((AustinContext)_austin_1_bs_0).getMessage(ResourceList.CATALOG_INFO_SELECT_CATALOG_LEVEL_ATTRIBUTES).toString() + "</td></tr>" + "        " +
									               "           <tr align=\"left\"><td " + "colspan=2>" + catalogLevelAttributesSelect + "</td></tr>" +
									               "           <tr align=\"left\">" + "                " + "                <td align=\"left\">"+ 
									               UtilBean.getSubmitButtonJS(((AustinContext)_austin_1_bs_0), ((AustinContext)_austin_1_bs_0).getMap(ResourceList.CATALOG_MAP_SELECT_ALL), "onclick=\"SelectInputCtrl_selectAllOptions(" + "document.full_aggregate_search_form.catalog_level_attributes" + ");return false;\"", true) + 
									               "</td><td align=\"left\" width=\"100%\">" + UtilBean.getSubmitButtonJS(((AustinContext)_austin_1_bs_0), ((AustinContext)_austin_1_bs_0).getMap(ResourceList.CATALOG_MAP_CLEAR_ALL), "onclick=\"SelectInputCtrl_clearAllOptions(" + "document.full_aggregate_search_form.catalog_level_attributes" + ");return false;\"", true) + " </td>" +
											   "           </tr>" +
                                               "        </table>", 
                                            }, new int[] {4});

                                        // The category-level row appears only when the catalog has
                                        // such attributes.
                                        if(!categoryLevelAttributesSelect.isEmpty())
                                        {
                                            tbParams.addRow(new String[]
                                                {
                                                    "         <table>" + "        <tr align=\"left\"><td colspan=2>" + ((AustinContext)_austin_1_bs_0).getMessage(ResourceList.CATALOG_INFO_SELECT_CATALOG_LEVEL_ATTRIBUTES).toString() + "</td></tr>" +
									                "           <tr align=\"left\"><td colspan=2>" + categoryLevelAttributesSelect + "</td></tr>" +
									                "           <tr align=\"left\">" + "                <td align=\"left\">" +
									                UtilBean.getSubmitButtonJS(((AustinContext)_austin_1_bs_0), ((AustinContext)_austin_1_bs_0).getMap(ResourceList.CATALOG_MAP_SELECT_ALL), "onclick=\"SelectInputCtrl_selectAllOptions(" + "document.full_aggregate_search_form.category_level_attributes" + ");return false;\"", true) + 
									                "</td><td align=\"left\" width=\"100%\">" + UtilBean.getSubmitButtonJS(((AustinContext)_austin_1_bs_0), ((AustinContext)_austin_1_bs_0).getMap(ResourceList.CATALOG_MAP_CLEAR_ALL), "onclick=\"SelectInputCtrl_clearAllOptions(" + "document.full_aggregate_search_form.category_level_attributes" + ");return false;\"", true) + " </td>" + "" +
                                                    "           </tr>" +
                                                    "         </table>"
                                                }, new int[] {4});
                                        }

                                        tbParams.addHeader(new String[]
                                            {
                                                ((AustinContext)_austin_1_bs_0).getMessage(ResourceList.CATALOG_INFO_TYPE).toString(),
                                                ((AustinContext)_austin_1_bs_0).getMessage(ResourceList.CATALOG_INFO_DATA).toString(),
                                                ((AustinContext)_austin_1_bs_0).getMessage(ResourceList.CATALOG_INFO_PREDICATE).toString(),
                                                ((AustinContext)_austin_1_bs_0).getMessage(ResourceList.CATALOG_INFO_SELECT).toString()
                                            });
                                        // One row per value type: type label, value field,
                                        // predicate and radio.
                                        tbParams.addRow(new String[]
										{
										    BasicTypeEnum.STRING_ENUM.toString(((AustinContext)_austin_1_bs_0)),
										    string_search_string.toString(),
										    string_search_string_pred.toString(),
										    string_checked.toString()
									    });
                                        tbParams.addRow(new String[]
										{
										    BasicTypeEnum.NUMBER_ENUM.toString(((AustinContext)_austin_1_bs_0)),
										    number_search_string.toString(),
										    number_search_string_pred.toString(),
										    number_checked.toString()
									    });

                                        // The form's generated JS check runs first; only then does
                                        // the aggregate script validate and submit.
                                        toolBar.addButton(UtilBean.getSubmitButtonJS(((AustinContext)_austin_1_bs_0), ((AustinContext)_austin_1_bs_0).getImage(ResourceList.COMMON_IMAGE_SEARCH_BUTTON), "onClick='if(" + form.getJSCheckFunction() + ") submit_full_aggregate_search_form_button()" +
												"; return false'", true, null));

                                        // Rows stay in the order they were added: attribute lists
                                        // first, then string and number.
                                        tbParams.dontSort();
                                        out.println("<p><p>" + tbParams.displayTable());

                                        out.write("\n</form>\n\n<script language=\"JavaScript\">\n");
                                        out.print(form.getJSValidationCode());
                                        out.write("\n</script>\n");
                                        out.write("\n\n");
                                        ((AustinContext)_austin_1_bs_0).getPerfLog().end("Include::cat_full_aggregate_search_criteria_widget");
                                    }
                                }

                                // Catalog id and version go into the save-as-selection form so the
                                // selection can be tied to this catalog.
                                int nId = ((IUnique)catBean).getId();
                                int nVersion = ((IVersioned)catBean).getVersionId();
                                // Name for the in-memory dynamic selection and for a later saved
                                // one: a fixed message followed by the current date in display
                                // form.
                                String sRuleName = ((AustinContext)_austin_1_bs_0).getMessage(ResourceList.LOOKUP_INFO_SELECTION_FOR_SEARCH).toString() + ((AustinContext)_austin_1_bs_0).getDateContext().addDateForDisplay(new Date()).toString();

                                // Got data, performing search
                                if(("full_search".equals(sDoit)) || ("full_aggregate_search".equals(sDoit)))
                                {
                                    // A parameter save runs inside its own transaction and
                                    // performs no search: it commits on success and rolls back on
                                    // any exception.
                                    if("true".equals(sSaveSearchParameters))
                                    {
                                        // If the user saves the search parameters as a selection this code populates them
                                        ((AustinContext)_austin_1_bs_0).getDBContext().useTransaction();
                                        searchParameters.setName(sSearchParametersName);
                                        isv.populateSearchParameters(searchParameters);

                                        try
                                        {
                                            // With no criteria nothing is written, and an error
                                            // message is shown in place of a success message.
                                            if(searchParameters.getNumberOfSearchParameters() > 0)
                                            {
                                                searchParameters.toDB(((AustinContext)_austin_1_bs_0));
                                                ((AustinContext)_austin_1_bs_0).getDBContext().commit();
                                                sGeneralMsg = sGeneralMsg + ((AustinContext)_austin_1_bs_0).getMessage(ResourceList.CATALOG_INFO_SEARCH_PARAMS_SAVE_SUCCESS, new Object [] {StringUtils.escapeForHTML(sSearchParametersName)}).toString();
                                            }
                                            else
                                            {
                                                sErrorMsg = sErrorMsg + ((AustinContext)_austin_1_bs_0).getMessage(ResourceList.CATALOG_INFO_SEARCH_PARAMS_SAVE_NO).toString();
                                            }
                                        }
                                        catch (Exception exc)
                                        {
                                            ((AustinContext)_austin_1_bs_0).getDBContext().rollback();
                                            exc.printStackTrace();
                                            sErrorMsg = sErrorMsg + ((AustinContext)_austin_1_bs_0).getMessage(ResourceList.CATALOG_INFO_SEARCH_PARAMS_SAVE_FAIL, new Object [] {StringUtils.escapeForHTML(sSearchParametersName)}).toString();
                                        }
                                    }
                                    else if(("full_search".equals(sDoit)))
                                    {
                                        ((AustinContext)_austin_1_bs_0).getPerfLog().begin("Doit::full_search");
                                        ItemDataSource ds = null;

                                        try
                                        {
                                            // The query is built from the checked attributes, and
                                            // its translated rule becomes sDRule, so the hidden
                                            // forms carry the rule that was actually run.
                                            searchBn.buildSelectQuery(((AustinContext)_austin_1_bs_0), isv.getCheckedAttributes());
                                            sDRule = searchBn.getTranslatedRule();
                                            IDynamicSelection selBn = ((AustinContext)_austin_1_bs_0).getCatalogMgr().buildDynamicSelection(((AustinContext)_austin_1_bs_0), catBean, sRuleName, sDRule);
                                            ds = new ItemDataSource((AustinContext)_austin_1_bs_0, selBn);

                                        }
                                        catch (NumberFormatException nfe)
                                        {
                                            // On bad numeric input ds stays null; the size read
                                            // further down then fails, its catch reports an error,
                                            // and size stays 0, so the no-items table follows.
                                            logger.error("error number format", nfe);
                                            out.println(UtilBean.showError(((AustinContext)_austin_1_bs_0), ((AustinContext)_austin_1_bs_0).getMessage(ResourceList.WIDGETS_INFO_VALID_SEARCH_DATA_NOT_SPECIFIED, new Object [] {((AustinContext)_austin_1_bs_0).getMessage(ResourceList.GENERAL_INFO_SEARCH)}).toString()));
                                        }
                                        catch (AustinException e)
                                        {
                                            e.printStackTrace();
                                            out.println(((AustinContext)_austin_1_bs_0).getMessage(ResourceList.CATALOG_INFO_ERROR_EXE_QUERY).toString());
                                            // a failed query ends the page here
                                            return;
                                        }

                                        // Save search results as a dynamic selection


                                        out.write("\n\n                        <form method=post name=save_as_dynamic_selection_form action='");
                                        out.print(Tools.getURL(((AustinContext)_austin_1_bs_0), ResourceList.PAGE_OBJ_CAT_ITEM_SEL_DYNAMIC));
                                        out.write("'>\n                        <input type=hidden name=doit value='save_search_as_selection'>\n                        <input type=hidden name=rule_name value='");
                                        out.print(StringUtils.escapeForHTML(sRuleName));
                                        out.write("'>\n                        <input type=hidden name=d_rule value=\"");
                                        out.print(StringUtils.escapeForHTML(sDRule));
                                        out.write("\">\n                        <input type=hidden name=selection_id>\n                        <input type=hidden name=ctg_id value='");
                                        out.print(nId);
                                        out.write("'>\n                        <input type=hidden name=selection_id_is_doc_store_path value='false'>\n                        <input type=hidden name=ctg_version value='");
                                        out.print(nVersion);
                                        out.write("'>\n                        </form>\n\n                        <a name=\"results\"></a>\n\n                        ");

                                        // Starts at 0, so any failure of ds.size() leads to the
                                        // no-results path.
                                        Integer size = new Integer(0);
                                        try
                                        {
                                            size = new Integer(ds.size());
                                        }
                                        catch (Exception e)
                                        {
                                            e.printStackTrace();
                                            out.println(UtilBean.showError(((AustinContext)_austin_1_bs_0), ((AustinContext)_austin_1_bs_0).getMessage(ResourceList.GENERAL_INFO_EXCEPTION_OCCURED).toString()));
                                        }

                                        if ((ds != null) && (size.intValue() > 0))
                                        {

                                            sbHiddenScope.append(isv.getForm().getHidden());

                                            // Paging: for repaginate_start_at_row other than 1 the
                                            // start is moved one row on. With a page size of 20
                                            // and 45 items, "1" gives 1-20, "20" gives 21-40 and
                                            // "40" gives 41-45. "60" would give 61 with a stop of
                                            // 45, which resets to 1-20. A non-numeric value throws
                                            // and reaches the page's error handler.
                                            String sRepaginate = StringUtils.checkString(fzRequest.getParameter("repaginate_start_at_row"), "1");
                                            String sResultsTitle = "";

                                            int nSize = ds.size();
                                            int nItemsDisplayed = ItemSetView.getPageSize(((AustinContext)_austin_1_bs_0), catBean);
                                            int nStart = Integer.parseInt(sRepaginate);
                                            if (nStart != 1)
                                            {
                                                nStart++;


                                            }
                                            int nStop = nStart + nItemsDisplayed - 1;
                                            if (nSize - nStart < (nItemsDisplayed - 1))
                                            {
                                                nStop = nSize;
                                            }
                                            if (nStop < nStart )
                                            {
                                                nStart = 1;
                                                nStop = Math.min(nItemsDisplayed, nSize);
                                            }

                                            ds.getItemIdSource();
                                            // The title message gets start, stop and total as
                                            // strings.
                                            sResultsTitle = ((AustinContext)_austin_1_bs_0).getMessage(ResourceList.CATALOG_INFO_RESULTS_ITEMS, new Object [] {new Integer(nStart).toString(), new Integer(nStop).toString(), new Integer(nSize).toString()}).toString();
                                            StringBuffer sbTable = new StringBuffer(4096);
                                            StringBuffer sbImageBar = new StringBuffer(4096);

                                            sbHiddenScope.append(isv.getPreselectedAttribsHiddenForm(((AustinContext)_austin_1_bs_0), "search_attributes"));
                                            // The rule of this search is kept on the request for
                                            // the result display code to read.
                                            fzRequest.setAttribute("rule_for_current_search", sDRule);
                                            toolBar.newLine();
                                            // ItemSetView writes the table, image bar and item
                                            // script into the buffers and adds its buttons to the
                                            // toolbar and hidden fields to the back-link scope;
                                            // the privileges worked out above decide the actions
                                            // it offers.
                                            ItemSetView.displayItemListAttributes(fzRequest, catBean, null, (AustinContext)_austin_1_bs_0, ds, null, cat_full_search.subMenu, sResultsTitle, bCanView, bCanModify, bCanDelete, !catBean.isLkp(), false, false, Checks.checkVersionId(null), null, toolBar, sbTable, sbImageBar, sbHiddenScope, sbItemScript);

                                            out.println(sbTable);
                                            out.println(sbImageBar);
                                            out.println("<script language='JavaScript'>");
                                            out.println(sbItemScript);
                                            out.println("</script>");
                                        }
                                        else
                                        {
                                            // No results or a failed size read both give an empty
                                            // table with the no-items message.
                                            out.println("<p>");
                                            TableBean results = new TableBean(null, ((AustinContext)_austin_1_bs_0), cat_full_search.subMenu, ((AustinContext)_austin_1_bs_0).getMessage(ResourceList.CATALOG_INFO_SEARCH_RESULTS).toString(), 1, null, null);
                                            results.setMsgIfEmpty(((AustinContext)_austin_1_bs_0).getMessage(ResourceList.CATALOG_INFO_NO_ITEMS_FOUND_MATCH_SEARCH_CRITERIA).toString());
                                            out.println(results.displayTable());
                                            out.println("<p>");
                                        }
                                        ((AustinContext)_austin_1_bs_0).getPerfLog().end("Doit::full_search");
                                    }
                                    else if ("full_aggregate_search".equals(sDoit))
                                    {
                                        ((AustinContext)_austin_1_bs_0).getPerfLog().begin("Doit::full_aggregate_search");
                                        ItemDataSource ds = null;

                                        try
                                        {
                                            // Collects one search entry per posted include value.
                                            List aggregateSearchParams = new ArrayList(1);
                                            String[] include = fzRequest.getParameterValues("include");

                                            if(null != include)
                                            {
                                                for(int i = 0; i < include.length; i++)
                                                {
                                                    String value = null;
                                                    BasicTypeEnum type = null;
                                                    SearchPredicateEnum pred = null;

                                                    // A string entry takes its text and predicate from
                                                    // the string row.
                                                    if (include[i].equals("string_checked"))
                                                    {
                                                        value = fzRequest.getParameter("string_search_string");
                                                        type = BasicTypeEnum.STRING_ENUM;
                                                        pred = SearchPredicateEnum.getEnumFromStrValue(((AustinContext)_austin_1_bs_0), fzRequest.getParameter("string_search_string_pred"));
                                                    }
                                                    else if (include[i].equals("number_checked"))
                                                    {
                                                        try
                                                        {
                                                            value = fzRequest.getParameter("number_search_string");
                                                            // A number value is turned into its localized form.
                                                            // A NumberFormatException shows an error, and
                                                            // clearing value makes the entry get skipped.
                                                            value = ((AustinContext)_austin_1_bs_0).getLocaleContext().getLocalizedValue(value);

                                                        }
                                                        catch (NumberFormatException nfe)
                                                        {
                                                            logger.error("error number format " + value, nfe);
                                                            out.println(UtilBean.showError(((AustinContext)_austin_1_bs_0), ((AustinContext)_austin_1_bs_0).getMessage(ResourceList.ITEM_INFO_ERROR_NUMERIC_FORMAT, new Object[]{value})));
                                                            value = null;
                                                        }
                                                        type = BasicTypeEnum.NUMBER_ENUM;
                                                        pred = SearchPredicateEnum.getEnumFromStrValue(((AustinContext)_austin_1_bs_0), fzRequest.getParameter("number_search_string_pred"));
                                                    }
                                                    // Only complete entries are kept; a missing value or
                                                    // a predicate the enum cannot resolve drops the
                                                    // entry.
                                                    if ((null != value) && (null != type) && (null != pred))
                                                    {
                                                        aggregateSearchParams.add(new AggregateSearchParameters(pred, null, type, value));
                                                    }
                                                }
                                            }
                                            if(aggregateSearchParams != null && aggregateSearchParams.size() > 0)
                                            {
                                                // set the search parameters that are part of search.
                                                AggregateSearchParameters item = (AggregateSearchParameters) aggregateSearchParams.get(0);

                                                // get selected attribute ids.
                                                CategorySpecAttrib[] tmp1;
                                                CategorySpecAttrib[] tmp2;

                                                tmp1 = CatalogAttrsCtrl.getSelectedAttrs(((AustinContext)_austin_1_bs_0), fzRequest, "catalog_level_attributes");



                                                tmp2 = CatalogAttrsCtrl.getSelectedAttrs(((AustinContext)_austin_1_bs_0), fzRequest, "category_level_attributes");


                                                BasicTypeEnum type = item.getType();
                                                // Sized for every selected attribute, though only
                                                // type-compatible ones are added.
                                                MultiTypeList list = new MultiTypeList(tmp1.length + tmp2.length);
                                                for (int j = 0; j < tmp1.length; j++)
                                                {
                                                    CategorySpecAttrib attr = tmp1[j];
                                                    DbTypeEnum catAttrType = AttrValue.getDbTypeFor(BasicTypeEnum.getEnumFromDbName(attr.getType()));
                                                    // At catalog level INTEGER attributes count as
                                                    // NUMBER, so a number search includes integer
                                                    // attributes. The category-level loop below compares
                                                    // the raw types.
                                                    if (catAttrType == DbTypeEnum.INTEGER_ENUM) catAttrType = DbTypeEnum.NUMBER_ENUM;

                                                    // An attribute is kept when its DB type equals the
                                                    // DB type of the searched type, except when the
                                                    // searched type's num is 5.
                                                    if(type.num != 5 && catAttrType == AttrValue.getDbTypeFor(type))
                                                    {
                                                        list.addInt(attr.getId());
                                                    }
                                                }
                                                for(int j = 0; j < tmp2.length; j++)
                                                {
                                                    CategorySpecAttrib attr = tmp2[j];
                                                    if(type.num != 5 && AttrValue.getDbTypeFor(BasicTypeEnum.getEnumFromDbName(attr.getType())) == AttrValue.getDbTypeFor(type))
                                                    {
                                                        list.addInt(attr.getId());
                                                    }
                                                }
                                                // Restricts the search to the attribute ids
                                                // collected from both lists.
                                                item.setNodeIdsToIncludeInSearch(list.toArrayInt());

                                                // Do search
                                                ds = searchBn.buildAggregateSelectQuery(((AustinContext)_austin_1_bs_0), catBean, aggregateSearchParams);
                                                searchBn.getTranslatedRule();
                                            }
                                        }
                                        catch (AustinException e)
                                        {
                                            e.printStackTrace();
                                            out.println(((AustinContext)_austin_1_bs_0).getMessage(ResourceList.CATALOG_INFO_ERROR_EXE_QUERY).toString());
                                            // a failed query ends the page here
                                            return;
                                        }

                                        out.println("<a name=\"results\"></a>");
                                        if ((ds != null) && (ds.size() > 0))
                                        {
                                            // The back link re-posts doit and the aggregate form's
                                            // hidden fields so the search can be repeated.
                                            sbHiddenScope.append("<input type=hidden name=doit value=full_aggregate_search>");
                                            sbHiddenScope.append(form.getHidden());

                                            String sRepaginate = StringUtils.checkString(fzRequest.getParameter("repaginate_start_at_row"), "1");
                                            String sResultsTitle = "";
                                            int nSize = ds.size();
                                            int nItemsDisplayed = ItemSetView.getPageSize(((AustinContext)_austin_1_bs_0), catBean);
                                            int nStart = Integer.parseInt(sRepaginate);
                                            // Same paging arithmetic as in the full_search branch.
                                            if (nStart != 1)
                                            {
                                                nStart++;
                                            }
                                            int nStop = nStart + nItemsDisplayed - 1;
                                            if ((nSize - nStart) < (nItemsDisplayed - 1))
                                            {
                                                nStop = nSize;
                                            }
                                            if (nStop < nStart )
                                            {
                                                nStart = 1;
                                                nStop = Math.min(nItemsDisplayed, nSize);
                                            }
                                            ds.getItemIdSource();
                                            sResultsTitle = new StringBuffer().append("Results (items ").append(nStart).append("-").append(nStop).append(" of ").append(nSize).append(")").toString();
                                            StringBuffer sbTable = new StringBuffer(4096);
                                            StringBuffer sbImageBar = new StringBuffer(4096);


                                            toolBar.newLine();

                                            // View, modify and delete follow the privileges
                                            // computed above.
                                            ItemSetView.displayItemListAttributes(fzRequest, catBean, null, (AustinContext)_austin_1_bs_0, ds, null, cat_full_search.subMenu, sResultsTitle, bCanView, bCanModify, bCanDelete, !catBean.isLkp(), false, false, Checks.checkVersionId(null), null,
                                                toolBar, sbTable, sbImageBar, sbHiddenScope, sbItemScript);

                                            out.println(sbTable);
                                            out.println(sbImageBar);
                                            out.println("<script language='JavaScript'>");
                                            out.println(sbItemScript);
                                            out.println("</script>");
                                        }
                                        else
                                        {
                                            out.println("<p>");
                                            TableBean results = new TableBean(null, ((AustinContext)_austin_1_bs_0), cat_full_search.subMenu, ((AustinContext)_austin_1_bs_0).getMessage(ResourceList.CATALOG_INFO_SEARCH_RESULTS).toString(), 1, null, null, "");
                                            results.setMsgIfEmpty(((AustinContext)_austin_1_bs_0).getMessage(ResourceList.CATALOG_INFO_NO_ITEMS_FOUND_MATCH_SEARCH_CRITERIA).toString());
                                            out.println(results.displayTable());
                                            out.println("<p>");
                                        }
                                        ((AustinContext)_austin_1_bs_0).getPerfLog().end("Doit::full_aggregate_search");
                                    }
                                }
                                // Messages gathered by the parameter save are shown after the
                                // results area.
                                if(!"".equals(sGeneralMsg))
                                {
                                    out.println(UtilBean.showResult(((AustinContext)_austin_1_bs_0), sGeneralMsg));
                                }
                                if(!"".equals(sErrorMsg))
                                {
                                    out.println(UtilBean.showError(((AustinContext)_austin_1_bs_0), sErrorMsg));
                                }
                            }

                        }
                        BackLink fsbnCritBn = new BackLink(fzRequest);
                        // The back link points at this page's #results anchor with the hidden
                        // scope collected above, so returning reruns the same step and search.
                        fsbnCritBn.addNewLink(((AustinContext)_austin_1_bs_0).getPageURL(cat_full_search.subMenu) + "#results", ((AustinContext)_austin_1_bs_0).getPageTitle(cat_full_search.subMenu), sbHiddenScope.toString());
                        // Set when a valid catalog id was not found for the user's company.
                        if(!(catalogExists))
                        {
                            out.println(UtilBean.showError(((AustinContext)_austin_1_bs_0), ((AustinContext)_austin_1_bs_0).getMessage(ResourceList.CATALOG_INFO_SELECTED_CATALOG_DELETED).toString()));
                        }
                        // Toolbar shown in the look's scroller and then on its own, after all
                        // buttons have been added.
                        out.println(((AustinContext)_austin_1_bs_0).getGUIContext().getLook().getScroller(cat_full_search.subMenu, toolBar));
                        out.println(toolBar);

                        out.write("\n\n<script language='JavaScript'>\n\npage_bookmark_mylinks_extra = '");
                        // The bookmark extra holds the catalog id and the parameter-set name,
                        // escaped with entities and then URL-encoded, so the bookmark can restore
                        // both.
                        // Before a catalog is chosen (the menu's first view) the bean holds none, and the bookmark gets -1.
                        out.print(StringUtils.packQueryString(new StringBuffer("ctg_id=").append(ctg.getBean() == null ? -1 : ((IUnique)ctg.getBean()).getId()).append("&search_parameters_name=").append(URLEncoder.encode(StringUtils.escapeWithEntities(searchParameters.getName()))).toString()));
                        out.write("';\n\n\n");

                        // A null, "-1" or empty catalog name counts as no catalog in the bookmark
                        // title.
                        String sCatalog = ctg.getName();
                        if(sCatalog == null || sCatalog.equals("-1") || sCatalog.equals(""))
                        {
                            sCatalog = null;
                        }
                        // Title suffix: parameter set "Weekly" with catalog "Shoes" gives " -
                        // Weekly [Shoes]"; with neither it is empty, leaving only the
                        // catalog-search message.
                        String mybookmarkmylinks_title = StringUtils.escapeForJS((searchParameters.getName().equals("") ? "" : " - " + searchParameters.getName()) + (sCatalog != null ? " [" + sCatalog + "]" : ""));

                        out.write("\npage_bookmark_mylinks_title = '");
                        out.print(((AustinContext)_austin_1_bs_0).getMessage(ResourceList.CATALOG_JAVASCRIPT_CATALOG_SEARCH).toString() + mybookmarkmylinks_title);
                        out.write("'\n\n\n</script>\n\n");

                        out.write("\n");
                        out.write("\n");
                        out.write("\n");
                        out.write("\n\n\n<!-- start footer -->\n\n");

                    }

                    ((AustinContext)_austin_1_bs_0).getPerfLog().end("Page::Body::" + ((AustinContext)_austin_1_bs_0).getPageURL(cat_full_search.subMenu));
                    // Client load time counts from the initialTime set in the page head.
                    out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");



                    try
                    {
                        // Stopping the timer and recording the time must not break the footer, so
                        // any throwable here is only printed.
                        at.stop();
                        out.println("sPerformance += \"[Server (ms): " + at.getDiff() + "]\";");
                        AustinPerformance.update(cat_full_search.subMenu, at.getDiff());
                    }
                    catch (Throwable exc) {exc.printStackTrace();}

                    out.write("\n// alert(sPerformance);\n</script>\n\n");
                    // Look-specific bottom row written before the closing tags.
                    out.println(((AustinContext)_austin_1_bs_0).getGUIContext().getLook().displayBottomRow(cat_full_search.subMenu));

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
                catch (Throwable header)
                {
                    // The default error output redirects the top window to the static error page.
                    String sError = "<script language=\"JavaScript\">\n" +
                                    "top.document.location.href = \"" + Tools.getURL(((AustinContext)_austin_1_bs_0), ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
                                    "</script>\n";

                    try
                    {
	                    // AustinExceptions are not logged here; every other throwable is logged as
	                    // an error.
	                    if (!(header instanceof AustinException))
	                    {
	                        Logger.getLogger("jsp.footer").error("Not an AustinException", header);
	                    }

						// Only when exception_visible is "true" and isAustin() holds is the stack
						// trace shown instead of the redirect.
						if ("true".equals(Configuration.getValue("exception_visible", "")) && ((AustinContext)_austin_1_bs_0).isAustin())
	                    {
							CharArrayWriter cw = new CharArrayWriter(1000);
							PrintWriter pw = new PrintWriter(cw);
							header.printStackTrace(pw);
							sError = UtilBean.showError(((AustinContext)_austin_1_bs_0), cw.toString());
							pw.close();
						}
                    }
                    catch (Throwable e3){}
                    finally
                    {
                	    // Prints the redirect or the trace even when building the trace failed.
                	    out.println(sError);
                    }
                }
            }
            finally
            {
                // After cleanUp the perf log is ended, then dumped inside a new transaction that
                // is committed; a failure rolls back, and cleanUp always runs once more.
                try
                {
                    ((AustinContext)_austin_1_bs_0).getDBContext().cleanUp();
                    ((AustinContext)_austin_1_bs_0).getPerfLog().end("Page::" + ((AustinContext)_austin_1_bs_0).getPageURL(cat_full_search.subMenu));
                    ((AustinContext)_austin_1_bs_0).getDBContext().useTransaction();
                    ((AustinContext)_austin_1_bs_0).getPerfLog().dump();
                    ((AustinContext)_austin_1_bs_0).getDBContext().commit();
                }
                catch ( Throwable footer2 )
                {
                    ((AustinContext)_austin_1_bs_0).getDBContext().rollback();
                    footer2.printStackTrace();
                    Logger.getLogger("jsp.footer").error("Performance: rollback", footer2);
                }
                finally
                {
                    ((AustinContext)_austin_1_bs_0).getDBContext().cleanUp();
                }

                // Matches the registerJSP call made when page handling began.
                FuzaoThread.unregisterThread();
            }

            // look for a pending JSP forward
        	if((null != ((AustinContext)_austin_1_bs_0)) && (null != ((AustinContext)_austin_1_bs_0).getGUIContext()) && ((AustinContext)_austin_1_bs_0).getGUIContext().isJSPForwardSet())
        	{
            	// Forward parameters become a query string, "?" for the first pair and "&" after
            	// it; {a=1, b=2} gives "?a=1&b=2" in HashMap iteration order, with keys and values
            	// not encoded.
            	StringBuffer sb = new StringBuffer("");
                HashMap hmParams = ((AustinContext)_austin_1_bs_0).getGUIContext().getJSPForwardParams();
                if(null != hmParams && hmParams.size() > 0)
                {
                	int i = 0;
                	for(Iterator it = ((Map) hmParams).entrySet().iterator(); it.hasNext();)
                    {
                        Map.Entry item = (Map.Entry)it.next();
                        String key = (String)item.getKey();
                        String value = (String)item.getValue();

                        if(i == 0)
                        {
                        	sb.append("?" + key + "=" + value + "");
                        }
                        else
                        {
                        	sb.append("&" + key + "=" + value + "");
                        }
                        i++;
                    }
                }

                // The UTF-8 bytes of the query are read back as ISO8859-1, so ASCII stays the same
                // and every other character becomes one char per UTF-8 byte; "é" becomes two
                // chars.
                String sURL = ((AustinContext)_austin_1_bs_0).getGUIContext().getJSPForwardURL() + new String(sb.toString().getBytes("UTF-8"), "ISO8859-1");
                ((AustinContext)_austin_1_bs_0).getGUIContext().setJSPForwardURL(null);
                // The buffered page body is discarded so the forward can write a fresh response.
                out.clear();
                pageContext.forward(sURL);
        	}
        	else
        	{
                out.write("\n");
                out.write("\n");
                out.write("\n");
        	}
        }
        catch(Throwable t)
        {
            // Output already buffered is dropped so the error page does not follow a half-written
            // page.
            if(out != null && out.getBufferSize() != 0)
                out.clearBuffer();

            if(pageContext != null)
                pageContext.handlePageException(t);
        }
        finally
        {
            // Releases any tag handlers left on the stack, even after an exception.
            while(!_jspx_bizSS_0.empty())
            {
                Tag _jspx_curTag = (Tag)_jspx_bizSS_0.pop();
                _jspx_curTag.release();
            }
            // Returns the page context to the factory; it is skipped only when the factory was
            // never obtained.
            if(_jspxFactory != null)
                _jspxFactory.releasePageContext(pageContext);
        }
    }

}
