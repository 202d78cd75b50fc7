/*
 * Serves the page that creates, edits, views and saves a spec map, which links source attributes
 * (from a spec or a catalog) to destination attributes. For each request, _jspService gets or
 * creates the session's AustinContext and checks login and page permission. It then writes the
 * page header, menu breadcrumb and session-timeout script before building the body. The body reads
 * the doit, spec_map_id, map_type, ita_* and delim_extra_attribs parameters and uses a
 * SelectBeanManager to step through choosing a map type and its source and destination. At step 5
 * it loads or creates the ISpecMap, rebuilds and saves mappings, and renders a form that posts
 * back to this page; a performance log and any pending forward finish the request.
 */
package cynetra;

import com.ibm.ccd.content.controls.AttributeSelectionCtrl;
import com.ibm.ccd.content.interfaces.ICatalog;
import com.ibm.ccd.content.interfaces.ISpecMap;
import com.ibm.ccd.element.common.CategorySpecAttrib;
import com.ibm.ccd.element.interfaces.INamed;
import com.ibm.ccd.element.interfaces.INode;
import com.ibm.ccd.element.interfaces.ISpec;
import com.ibm.ccd.element.interfaces.IUnique;
import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.austinBeans.CatalogBean;
import common.austinBeans.SpecBean;
import common.austinBeans.SpecMapTypeBean;
import common.context.AustinContext;
import common.enum_.gen.BasicTypeEnum;
import common.enum_.gen.DynamicRuleTypeEnum;
import common.enum_.gen.SchemaFacetEnum;
import common.enum_.gen.SpecMapType;
import common.error.Assertion;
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
import common.selectBeans.ISelectBean;
import common.selectBeans.SelectBeanManager;
import common.selectBeans.SelectCtg;
import common.selectBeans.SelectSpec;
import common.selectBeans.SelectSpecMapType;
import common.util.ButtonList;
import common.util.Configuration;
import common.util.Const;
import common.util.FuzaoThread;
import common.util.LocaleUtils;
import common.util.Separator;
import common.util.SessionBeanBasket;
import common.util.StringUtils;
import common.web.webobjects.JSEventHandler;
import common.web.webobjects.controls.SelectInputCtrl;

import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;

/**
 * The container calls _jspService once per request on a shared instance, so the only fields are
 * static and the per-request state lives in locals and the session context.
 */
public class spec_map extends HttpJspBase
{
	/**
	 * The page identifier used for every lookup of title, URL, access id, menu, performance entry
	 * and activity log row. It equals PAGE_OBJ_SPEC_MAP, so the login and privilege special cases
	 * for other page ids never match here.
	 */
	static int subMenu = ResourceList.PAGE_OBJ_SPEC_MAP;
	static final String
			cvsHeader="$Header: //depot/dev/release/5_1_0_3_gdspatches/main/src/java/com/ibm/ccd/content/jsp/spec_map.jsp#1 $",
			cvsTagName="$Name:  $";
	/**
	 * Static and shared by all requests; it is set after _jspx_init runs once, under the
	 * double-checked lock at the top of _jspService.
	 */
	private static boolean _jspx_inited = false;

	// Encodes text for output inside HTML content or a quoted attribute value.
	private static String htmlEncode(String s)
	{
		// String.valueOf turns a null argument into the text "null", so callers never get a
		// NullPointerException but may see that word in the page. The buffer is presized to the
		// input length and grows as entities are added.
		String str = String.valueOf(s);
		StringBuffer sb = new StringBuffer(str.length());
		for (int i = 0; i < str.length(); i++)
		{
			char c = str.charAt(i);
			// Each of the five characters is replaced, so the result can sit in element text, in a
			// double-quoted attribute, or in the single-quoted hidden delim_extra_attribs value.
			// For example, the input O'Neil "A" becomes O&#39;Neil &quot;A&quot;.
			switch (c)
			{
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

	// Builds the source attribute choices for maps whose source is a spec;
	// each value is a flattened ctgId|specId|attribId triple.
	private SelectInputCtrl getCtrl(AustinContext ctx, ISpecMap map)
	{
		// The true flag is passed on as given to getOrderedSrcObjectNodes; the returned order is
		// the order of the options in the list.
		ArrayList<CategorySpecAttrib> attribs = map.getOrderedSrcObjectNodes(true);
		ArrayList<String> labels = new ArrayList<String>();
		ArrayList<String> values = new ArrayList<String>();
		// The first option is a blank label paired with ":", so the list starts with no attribute
		// chosen. The client popup_ script checks for a ':' in the selected value.
		labels.add("");
		values.add(":");
		for (int x = 0; x < attribs.size(); x++)
		{
			boolean ok = true;
			CategorySpecAttrib csa = (CategorySpecAttrib)attribs.get(x);
			// Null entries and attributes whose type is null, relationship, grouping or period are
			// left out, because none of them gets a label or a value.
			if (null == csa)
			{
				ok = false;
			}
			else if (null == csa.getType() ||
				BasicTypeEnum.RELATIONSHIP_ENUM.db.equals(csa.getType()) ||
				BasicTypeEnum.GROUPING_ENUM.db.equals(csa.getType()) ||
				BasicTypeEnum.PERIOD_ENUM.db.equals(csa.getType()))
			{
				ok = false;
			}
			if (ok)
			{
				// The numeric map type decides which half of the triple is known. Types 0 to 2
				// fill in the spec id and put -1 for the catalog. Types 3 and 4 fill in the
				// catalog id and put -1 for the spec. This is the ctg|spec|attrib layout that the
				// ita_* parsing below splits on '|'.
				switch (map.getMapType().num)
				{
					case 0:
					case 1:
					case 2:
						// Worked example: an attribute with id 40 in spec 12 gives the value
						// "-1|12|40".
						values.add("-1|" + csa.getSpecId() + "|" + csa.getId());
						break;
					case 3:
					case 4:
						// Worked example: an attribute with id 40 in catalog 7 gives the value
						// "7|-1|40".
						values.add(csa.getCtgId() + "|-1|" + csa.getId());
						break;
					default:
						// Any map type number outside 0 to 4 goes to the assertion helper instead
						// of adding a value.
						Assertion.fellThroughSwitch(map.getMapType().num);
				}
				labels.add(csa.getDisplayAttributeName());
			}
		}
		// The labels and values arrays line up by index, including the leading blank entry. The
		// control is named add_src_attr, which is the field the page's popup_ script reads.
		String strLabels[] = (String[]) labels.toArray(Const.JAVA_LANG_STRING_EMPTY_ARRAY);
		String strValues[] = (String[]) values.toArray(Const.JAVA_LANG_STRING_EMPTY_ARRAY);
		return new SelectInputCtrl(ctx, "add_src_attr", strLabels, strValues);
	}
	/**
	 * Runs once per class, through the _jspx_inited guard in _jspService; its body is empty, so
	 * the guard only records that initialisation has happened.
	 */
	public final void _jspx_init()
			throws org.apache.jasper.runtime.JspException
	{
	}

	/**
	 * Renders the whole page for one request. It writes to the page context's buffered writer and
	 * finishes by either forwarding to another URL or closing the HTML. Any Throwable that reaches
	 * the outermost catch clears the buffer and is handed to the page context's exception
	 * handling.
	 */
	public void _jspService(HttpServletRequest request, HttpServletResponse  response)
			throws java.io.IOException, ServletException
	{
		JspFactory _jspxFactory = null;
		PageContext pageContext = null;
		HttpSession session = null;
		JspWriter out = null;

		// Only ever popped in the outer finally, to release any Tag objects it holds.
		Stack stack = new Stack();
		try
		{
			// Double-checked flag: the unsynchronised read skips the lock on most requests, and
			// the second read inside the lock keeps _jspx_init from running twice when two first
			// requests race.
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
			_jspxFactory = JspFactory.getDefaultFactory();
			response.setContentType("text/html;charset=ISO-8859-1");
			// The page context is created with session support, an 8192-character buffer and
			// auto-flush. Because of the buffer, later calls to out.clear() before a forward can
			// still discard what has been written.
			pageContext = _jspxFactory.getPageContext(this, request, response,
			                                  "", true, 8192, true);
			pageContext.getServletContext();
			pageContext.getServletConfig();
			session = pageContext.getSession();
			out = pageContext.getOut();
			out.write("<!--\n");
			out.write("-- Acme Software Confidential\n");
			out.write("-- OCO Source Materials\n");
			out.write("-- 5724-I68.\n");
			out.write("-- (C) Copyright Acme Software 2000, 2004 - All Rights Reserved.\n");
			out.write("-- US Government Users Restricted Rights - Use, duplication or disclosure\n");
			out.write("-- restricted by GSA ADP Schedule Contract with Acme Software.\n");
			out.write("-->\n\n");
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
			out.write("\n");
			out.write("\n");
			out.write("\n");
			out.write("\n\n");
			out.write("\n");
			out.write("\n\n");
			out.write("\n");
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

			// The three no-cache headers are set while the output is still in the buffer, so the
			// response is not yet committed. Browsers therefore refetch the page instead of
			// showing stale mapping data.
			response.setHeader("Pragma", "no-cache");
			response.setHeader("Expires", "-1");
			response.setHeader("Cache-Control", "no-cache");

			out.write("\n\n");
			out.write("\n\n");

			response.setContentType ("text/html; charset=" + Const.CHARSET_VALUE);
			out.write("\n");

			AustinContext ctx;
			// Locking on the session stops two parallel requests from the same user from each
			// creating their own AustinContext; the loser of the race reads the one the winner
			// stored.
			synchronized (session)
			{
				ctx = (AustinContext)(pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE));
				if (null == (AustinContext)ctx) {
					try {
						// Beans.instantiate builds the context with its public no-argument
						// constructor. It is stored in session scope so that every later page of
						// this session shares the same security, locale, GUI and database state.
						ctx = (AustinContext)java.beans.Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
					}
					catch ( ClassNotFoundException exc ) {
						throw new InstantiationException(exc.getMessage());
					}
					catch ( Exception exc ) {
						throw new ServletException(" Cannot create bean of class common.context.AustinContext", exc);
					}
					pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
				}
			}

			out.write("\n");

			// Every later parameter read goes through this wrapper instead of the raw request.
			FuzaoRequest fuzaoRequest = new FuzaoRequest(request);

			// A non-blank trigo_login parameter makes the context re-read its login data from the
			// request before the validity check below. This lets a link carry credentials straight
			// into this page.
			String trigo_login = StringUtils.checkString(((ServletRequest) fuzaoRequest).getParameter("trigo_login"), null);

			if(null != trigo_login)
			{
				ctx.initializeContextFromRequest(fuzaoRequest);
			}

			// When the session is not authenticated, the page forwards to the login page and
			// stops. The current URL and query are saved as the return target only on the
			// secure-invoker page or when a trigo_login attempt was made; otherwise null is saved.
			if (! ((ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid()) {
				String ret = null;
				/* these pages will capture the invocation and allow the user to log in */
				if( subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER ||  trigo_login != null)
				{
					ret = ((HttpServletRequest)fuzaoRequest).getRequestURI()+"?"+((HttpServletRequest)fuzaoRequest).getQueryString();
				}
				ctx.getGUIContext().setJSPForwardURL(ret);
				out.write("\n");
				// Clearing the buffer drops everything written so far, so only the login page's
				// output reaches the browser.
				out.clear();
				pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
				return;
			}

			try {
				// The JSP URL is registered against the current thread here. The matching
				// unregisterThread call sits in the finally block below, so it runs even when the
				// body throws.
				FuzaoThread.registerJSP(ctx.getPageURL(subMenu));

				// Resetting the log discards entries from an earlier request in this session; the
				// outer "Page::" section opened here is closed in the finally block.
				ctx.getPerfLog().reset();
				ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

				// Are we authorized to view the page
				int validFlag = 0;

				// Access is granted by the page's "<pageId>__view" action id. The no-privilege and
				// sign-out pages are always allowed, so a user without rights can still reach
				// them.
				if (
				      	subMenu == ResourceList.PAGE_OBJ_NO_PRIVILEGE ||
				      	subMenu == ResourceList.PAGE_OBJ_SIGN_OUT ||
				      	((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(
				        	ObjectActionInfo.getObjectActionId(
				        		ctx.getPageId(subMenu) + "__view"
				        	)
				        )
				       )
				{
					validFlag = 1;
				}
				else if (
					subMenu == ResourceList.PAGE_OBJ_ADM_EFF_COMPANY ||
					subMenu == ResourceList.PAGE_OBJ_RENDERER ||
					subMenu == ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP ||
					subMenu == ResourceList.PAGE_OBJ_SIGN_OUT
				)
				{
					// A second list of page ids that are let through without the view check.
					validFlag = 1;
				}

				boolean austinPage = ctx.getPageAustinOnlyFlag(subMenu);

				// Pages whose id starts with HELP_ are never blocked. Any other page is blocked
				// when the view check failed, or when it is marked as limited to an Austin context
				// and the context is not one.
				if( (validFlag == 0 || (austinPage && !ctx.isAustin())) && (ctx.getPageId(subMenu).indexOf("HELP_") != 0) )
				{
					// The flag is kept in the session context; the privilege-warning branch sets
					// it back to true, so one refused page does not block the next request.
					ctx.setValid(false);
				}

				ctx.getGUIContext().setCurrentSubMenu(subMenu);

				// Saved here because the activity log below records this company id for Austin
				// contexts.
				int landingCompany = ctx.getCompanyId();

				out.write("\n\n");
				out.write("\n");
				out.write("\n");
				out.write("<!-- \n");
				out.write("-- Acme Software Confidential\n");
				out.write("-- OCO Source Materials\n");
				out.write("-- 5724-I68.\n");
				out.write("-- (C) Copyright Acme Software 2000, 2004 - All Rights Reserved.\n");
				out.write("-- US Government Users Restricted Rights - Use, duplication or disclosure \n");
				out.write("-- restricted by GSA ADP Schedule Contract with Acme Software.\n");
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
				// With the GB18030_enabled setting "on", the tooltip table in the generated show()
				// script gets an extra font-family style; with any other value, or when the
				// setting is absent ("off" by default), no style is added.
				if (Configuration.getValue("GB18030_enabled", "off").equals("on"))
				{
					fontStyle = "style=\"font-family:\u5b8b\u4f53-18030\"";
				}
				out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
				out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n    // i18n_begin by asmith, 2004-07-12\n    var oPopup = window.createPopup();\nfunction show(obj)\n{   \n    \n    var display='<table><tr><td nowrap ");
				out.print(fontStyle);
				out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n//i18n_end\n</script>\n\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");

				// Started here, after the header scripts, so the server time reported in the
				// footer covers the rest of the page.
				AustinTimer timer = new AustinTimer();

				// locale parameter has the form language_country_variant
				if (null != ((ServletRequest) fuzaoRequest).getParameter("locale"))
				{
					// StringTokenizer skips empty tokens. For example, "fr_CA" gives language fr,
					// country CA and no variant, while "en__X" gives country X because the empty
					// middle part is dropped.
					String localeParam = ((ServletRequest) fuzaoRequest).getParameter("locale");
					String country = "";
					String language = "";
					String variant = "";
					StringTokenizer localeTok = new StringTokenizer(localeParam, "_");
					if (localeTok.hasMoreTokens())
					{
						language = localeTok.nextToken();
						if (localeTok.hasMoreTokens())
						{
							country = localeTok.nextToken();
							if (localeTok.hasMoreTokens())
							{
								variant = localeTok.nextToken();
							}
						}
					}
					// The new locale is stored in the session context, so it stays in effect for
					// later pages until another locale parameter arrives.
					ctx.getLocaleContext().setLocale(new Locale(language, country, variant));
				}

				int principal_id = 0;
				// Only bit 0 of the user's log flag matters. A flag of 3 (binary 11) logs this
				// page view, while a flag of 2 (binary 10) does not.
				if ( (1 & ((IUserData)ctx.getSecurityContext()).getLogFlag()) == 1){
					int userId = ((IUserData)ctx.getSecurityContext()).getUserId();
					// Austin contexts log against the company saved at the start of the request;
					// other users log against their own company.
					principal_id = ctx.isAustin()? landingCompany :
						((IUserData) ctx.getSecurityContext()).getCompanyId();
					GenSecLogUseractivityTable.insert(ctx, new GenSecLogUseractivity(userId, principal_id, subMenu, new Date()));
				}

				ctx.getLocalContext().setPage(subMenu);

				ctx.getPerfLog().begin("Page::Header::" + ctx.getPageURL(subMenu));

				/* Check if we need to update the skin*/
				if(null  !=((ServletRequest) fuzaoRequest).getParameter("display_look")){
					// A display_look parameter rebuilds the session's look before the header is
					// written, so the stylesheet printed below already reflects the new skin.
					ctx.getGUIContext().buildLook(((ServletRequest) fuzaoRequest).getParameter("display_look"));
				}

				out.write("\n\n<html ");
				// Right-to-left locales get dir=RTL on the html element.
				if (LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale())){
					out.write(" dir=\"RTL\" ");
				}
				out.write(">\n<head>\n<title>");
				out.print(Tools.displayTitle(ctx, subMenu));
				out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
				out.print(Const.CHARSET_VALUE);
				out.write("\">\n\n");
				out.print(UtilBean.getHeadFont());
				out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
				out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
				out.write("\n\n");
				out.print(ctx.getGUIContext().getLook().getStyleSheet());
				out.write("\n\n");
				out.print(UtilBean.getAppFont(ctx));
				out.write("\n\n");

				// the session warning is shown when a sixth of the inactive interval is left
				int maxInactiveInterval = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);
				// Worked example with the default of 1800 seconds: warnInterval is 300, the
				// scripts below fire after (1800 - 300) * 1000 = 1,500,000 ms without a post, and
				// the message shows 300 / 60 = 5 minutes. Integer division means intervals under
				// 60 seconds show 0 minutes.
				int warnInterval = maxInactiveInterval / 6;
				out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
				// The same millisecond threshold is printed several times, both as the idle test
				// and as the timer delay. After a confirm, the reset form is submitted and the
				// timer starts over; otherwise it waits for the rest of the threshold.
				out.print((maxInactiveInterval - warnInterval) * 1000);
				out.write(")\n        {\n            if (window.confirm(\"");
				out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] { (warnInterval / 60) + "" }));
				out.write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
				out.print((maxInactiveInterval - warnInterval) * 1000);
				out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
				out.print((maxInactiveInterval - warnInterval) * 1000);
				out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
				out.print((maxInactiveInterval - warnInterval) * 1000);
				out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");
				out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] { (warnInterval / 60) + "" }));
				out.write("\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
				out.print((maxInactiveInterval - warnInterval) * 1000);
				out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
				out.print((maxInactiveInterval - warnInterval) * 1000);
				// The hidden iframe and form are written only on the IE4 branch; other browsers
				// open a small popup window that asks the same question and submits its own reset
				// form.
				out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
				out.print((maxInactiveInterval - warnInterval) * 1000);
				out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
				out.print((maxInactiveInterval - warnInterval) * 1000);
				out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
				out.print(UtilBean.getToolbarPos(ctx));
				out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

				// Breadcrumb path of the current page in the menu hierarchy
				StringBuffer pathHtml = new StringBuffer();
				StringBuffer separatorHtml = new StringBuffer();
				// The breadcrumb starts at the current page's menu and climbs parent links up to
				// the root. The current page's color scheme supplies the separator image for the
				// whole path.
				TopMenu2 tm = ctx.getMenu(subMenu);
				IColorScheme scheme = ctx.getGUIContext().getColorScheme(tm.getColorSchemeName());

				pathHtml.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
				// The current page is the rightmost cell. It is bold and not a link, and it gets
				// width 100% so the path stays left-aligned.
				separatorHtml.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>" +
					"<b><font color='#111111'>" +
					tm.getMainPageName(ctx) + "</font></b></td>");
				// Each pass puts the parent's linked cell and a separator in front of what has
				// been built so far. Example: for Root > Specs > Spec Map, pass 1 gives
				// Specs|sep|Spec Map and pass 2 gives Root|sep|Specs|sep|Spec Map.
				while (null != tm.getParentMenu())
				{
					tm = tm.getParentMenu();
					// The top-level menu shows its own name; menus in between show their main
					// page's name.
					String strName = (null == tm.getParentMenu()) ? tm.getName() : tm.getMainPageName(ctx);
					String strNewSep = separatorHtml.toString();
					separatorHtml = new StringBuffer();
					separatorHtml.append("<td valign='middle' nowrap style='font-size:7pt'>" +
						"<a target=rightframe href='" +
						ctx.getPageURL(tm.getMainPageId()) +
						"'>" +
						"<b><font color='#111111'>" +
						strName +
						"</font></b></a></td>");
					separatorHtml.append("<td valign='middle'>" +
						scheme.getSeparatorImgTag(ctx) + "</td>");
					separatorHtml.append(strNewSep);
				}
				pathHtml.append(separatorHtml);
				pathHtml.append("</tr></table>");

				out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");
				// For pages flagged as addable, the frames script registers a link to this page in
				// the left frame's last-visited list. This only happens when the nested frames and
				// the LastVisitedModule instance all exist.
				if (ctx.getPageAddFlag(subMenu))
				{
					String myLink = "<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(subMenu) + "\">" +
						"<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" +
						ctx.getPageTitle(subMenu) + "</td></a>";
					out.write("\n   page_bookmark_mylinks_submenu_id = '");
					out.print(ctx.getPageId(subMenu));
					out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
					out.print(subMenu);
					out.write("', '");
					out.print(StringUtils.escapeForJS(myLink));
					out.write("');\n           }\n        }\n    }\n");
				}
				// The breadcrumb HTML is printed into a double-quoted JavaScript string, so it
				// relies on the markup above using single quotes only.
				out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
				out.print(pathHtml.toString());
				out.write("\";\n    }\n}\n\n</script>\n\n");

				// Both hidden page identifiers are printed outside any form.
				out.println("<input type=hidden name=pageId value='" + subMenu + "'>");
				out.println("<input type=hidden name=pageStr value='" + ctx.getPageId(subMenu) + "'>");

				// Closes the header section opened earlier and opens the body section, which is
				// closed after the valid/invalid branch.
				ctx.getPerfLog().end("Page::Header::" + ctx.getPageURL(subMenu));
				ctx.getPerfLog().begin("Page::Body::" + ctx.getPageURL(subMenu));

				// The body is rendered only if the privilege check above left the context valid;
				// otherwise a warning paragraph is shown instead.
				if (ctx.isValid())
				{
					out.write("\n\n<script>\n");
					out.write("function smartrenderer()\n");
					out.write("{\n");
					// Both messages are escaped for JavaScript string literals before being placed
					// in the SMARTRENDERER object.
					out.write("  this.SYNC_FAIL_JS = \"");
					out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()));
					out.write("\";\n");
					out.write("  this.ITEM_MODIFIED_JS = \"");
					out.print(StringUtils.escapeForJS(ctx.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()));
					out.write("\";\n");
					out.write("  return this;\n");
					out.write("}\n\n");
					out.write("var  SMARTRENDERER = smartrenderer();\n");
					out.write("</script>\n");
					out.write("\n\n\n");
					out.write("\n");
					out.write("\n<script src=\"/js/includefiles/cynetra/spec_map_jsp_include.jsp\" ></script>\n");

					out.write("\n\n\n<script language=\"JavaScript\">\n");
					out.write("\n");
					out.write("//================================================================================\n");
					out.write("//\n");
					out.write("// check_forms\n");
					out.write("//\n");
					out.write("//================================================================================\n");
					out.write("\n");
					out.write("function submit_spec_map_form()\n");
					out.write("{\n");
					out.write("    var f = document.spec_map_form;\n");
					out.write("    var s = \"\";\n");
					out.write("\n");
					// The client check runs before the post; the server asserts the same non-empty
					// name again when saving.
					out.write("    s += checkInvalidString(f.map_name, '");
					out.print(ctx.getMessage(ResourceList.CATALOG_INFO_MAP_NAME_ONE).toString());
					out.write("');\n");
					out.write("    if (s == \"\")\n");
					out.write("        f.submit();\n");
					out.write("    else\n");
					out.write("        showFormError(s);\n");
					out.write("}\n");
					out.write("\n");
					out.write("</script>\n");
					out.write("\n");

					//--------------------------------------------------------------------------
					//  GET INPUTS
					//--------------------------------------------------------------------------
					int specMapId  = StringUtils.checkInt(((ServletRequest) fuzaoRequest).getParameter("spec_map_id"), -1);
					// Stays null until an existing map is loaded or a new one is created at step
					// 5.
					ISpecMap specMap = null;
					// Holds destination attributes added by the user and not yet saved, as
					// flattened attributes joined by "@@@". It travels from post to post in a
					// hidden form field.
					String delimExtraAttribs = StringUtils.checkString(((ServletRequest) fuzaoRequest).getParameter("delim_extra_attribs"), "");
					// The source and destination spec and catalog beans are fetched from the
					// basket under the localized "source" and "destination" labels. The same
					// labels are given to the select beans below, so both refer to the same held
					// selections.
					SpecBean sourceSpec = SessionBeanBasket.getSpec(ctx, ctx.getMessage(ResourceList.SELECTBEANS_INFO_SOURCE).toString());
					SpecBean dstSpec = SessionBeanBasket.getSpec(ctx, ctx.getMessage(ResourceList.SELECTBEANS_INFO_DESTINATION).toString());
					CatalogBean sourceCtg = SessionBeanBasket.getCtg(ctx, ctx.getMessage(ResourceList.SELECTBEANS_INFO_SOURCE).toString());
					CatalogBean dstCtg = SessionBeanBasket.getCtg(ctx, ctx.getMessage(ResourceList.SELECTBEANS_INFO_DESTINATION).toString());
					SpecMapTypeBean specMapTypeBean = SessionBeanBasket.getSpecMapType(ctx, sourceSpec, dstSpec, sourceCtg, dstCtg);

					// For an existing map, the stored map type replaces the type bean's value. For
					// file-spec-to-catalog and catalog-to-catalog maps, the destination catalog
					// bean is also set from the map.
					if (-1 != specMapId)
					{
						//----------------------------------------------------------------------
						//  Load the existing map and take over its map type
						//----------------------------------------------------------------------
						specMap = ctx.getCatalogMgr().getSpecMapById(specMapId);
						specMapTypeBean.setName(ctx, ((INamed) specMap).getType());
						if (SpecMapType.FILE_SPEC_CATALOG_MAP_ENUM.db.equals(specMapTypeBean.getName()) ||
							SpecMapType.CATALOG_CATALOG_MAP_ENUM.db.equals(specMapTypeBean.getName()))
						{
							dstCtg.setBean((ICatalog)(specMap.getDstObject()));
						}
					}
					out.write("\n\n");

					// An absent doit parameter becomes "-1", which matches none of the actions
					// below, so the page only displays.
					String doit = StringUtils.checkString(((ServletRequest) fuzaoRequest).getParameter("doit"), "-1");
					// The map is shown read-only on an explicit view_map request, and also for any
					// user without the modify-spec-map permission, whatever doit says.
					boolean viewOnly = "view_map".equals(doit) || !( ((ISecurityAccessHandler)ctx.getSecurityContext())).hasAccess(
							ObjectActionInfo.Spec__modify_spec_map
						);

					// Filters the catalog choices in both catalog select beans by the view-items
					// permission.
					Object selectBeanChecker = ( ((ISecurityAccessHandler)ctx.getSecurityContext())).getSelectBeanSecurityObject(
						ObjectActionInfo.Catalog__view_items
					);

					//--------------------------------------------------------------------------
					//  Create map manager
					//--------------------------------------------------------------------------
					SelectSpecMapType selectSpecMapType = new SelectSpecMapType(ctx, specMapTypeBean);
					SelectSpec selectSpecSource = new SelectSpec(ctx, sourceSpec, ctx.getMessage(ResourceList.SELECTBEANS_INFO_SOURCE).toString());
					SelectSpec selectSpecDestination = new SelectSpec(ctx, dstSpec, ctx.getMessage(ResourceList.SELECTBEANS_INFO_DESTINATION).toString());
					// Only the destination spec chooser has lookup-table specs included.
					selectSpecDestination.setLkpIncluded();
					// Attribute group type shown by the attribute selection controls,
					// depending on the map type.
					int attributeGroupType = -1;

					// The type chosen here goes to both AttributeSelectionCtrl instances.
					// File-spec-to-catalog maps get 1, the four other named types get 2, and any
					// other type keeps -1.
					if (SpecMapType.FILE_SPEC_CATALOG_MAP_ENUM.db.equals(specMapTypeBean.getName()))
					{
						attributeGroupType = 1;
					}
					else if (SpecMapType.CATALOG_MARKET_SPEC_MAP_ENUM.db.equals(specMapTypeBean.getName()))
					{
						attributeGroupType = 2;
					}
					else if (SpecMapType.FILE_SPEC_CATALOG_SPEC_MAP_ENUM.db.equals(specMapTypeBean.getName()))
					{
						attributeGroupType = 2;
					}
					else if (SpecMapType.CATALOG_SPEC_MARKET_SPEC_MAP_ENUM.db.equals(specMapTypeBean.getName()))
					{
						attributeGroupType = 2;
					}
					else if (SpecMapType.CATALOG_CATALOG_MAP_ENUM.db.equals(specMapTypeBean.getName()))
					{
						attributeGroupType = 2;
					}

					SelectCtg selectCtgSource = new SelectCtg(ctx, sourceCtg, selectBeanChecker, ctx.getMessage(ResourceList.SELECTBEANS_INFO_SOURCE).toString());
					SelectCtg selectCtgDestination = new SelectCtg(ctx, dstCtg, selectBeanChecker, ctx.getMessage(ResourceList.SELECTBEANS_INFO_DESTINATION).toString());

					// The array positions matter: the hideBean and showBean calls below use
					// indexes 1 to 4 for source spec, source catalog, destination spec and
					// destination catalog. Index 0, the map type chooser, is never hidden.
					ISelectBean[] beans =
					{
						selectSpecMapType,
						selectSpecSource,
						selectCtgSource,
						selectSpecDestination,
						selectCtgDestination
					};
					// The manager reads the current step from the request. The setSequence calls
					// below override it for the direct-entry doit values and for existing maps.
					SelectBeanManager selectBeanManager = new SelectBeanManager(ctx, fuzaoRequest, subMenu, ctx.getMessage(ResourceList.HIERARCHY_INFO_MAPPING).toString() + " ", "", false, beans);

					boolean showDestinationAttributeInput = true;

					// Direct entry with a posted map_type skips to step 2, where the source and
					// destination beans are chosen.
					if ("new_map_with_type".equals(doit))
					{
						specMapTypeBean.setName(ctx, StringUtils.checkString(((ServletRequest) fuzaoRequest).getParameter("map_type"), ""));
						selectBeanManager.setSequence(2);
					}
					// Entry with both the type and the beans already chosen skips straight to step
					// 5, the mapping table.
					if ("new_map_with_type_and_beans".equals(doit))
					{
						specMapTypeBean.setName(ctx, StringUtils.checkString(((ServletRequest) fuzaoRequest).getParameter("map_type"), ""));
						selectBeanManager.setSequence(5);
					}
					// All four source and destination beans start hidden; the type branches below
					// show only the two that the chosen map type uses.
					selectBeanManager.hideBean(1);
					selectBeanManager.hideBean(2);
					selectBeanManager.hideBean(3);
					selectBeanManager.hideBean(4);
					// An existing map always opens at the mapping table, whatever sequence was
					// posted.
					if ( specMapId != -1 )
					{
						selectBeanManager.setSequence(5);
					}

					if (selectBeanManager.getSequence() > 0)
					{
						// Spec-to-spec types show source spec (1) and destination spec (3). A new
						// map is built from the two chosen specs; an existing map copies its specs
						// back into the beans instead.
						if ( SpecMapType.FILE_SPEC_CATALOG_SPEC_MAP_ENUM.db.equals(specMapTypeBean.getName()) ||
							SpecMapType.CATALOG_SPEC_MARKET_SPEC_MAP_ENUM.db.equals(specMapTypeBean.getName())
						)
						{
							// The filter text given to the source spec chooser.
							selectSpecSource.setFilter(" (generated during feed)");
							selectBeanManager.showBean(1);
							selectBeanManager.showBean(3);
							if (-1 == specMapId)
							{
								specMap = ctx.getCatalogMgr().newSpecMap(specMapTypeBean.getName(), sourceSpec.getBean(), dstSpec.getBean());
							}
							else
							{
								// For an existing map, the beans are set from the map's own source
								// and destination specs, so the choosers show what was saved.
								ISpec markSpec = specMap.getSrcObject().getSpec();
								ISpec indus = specMap.getDstObject().getSpec();
								sourceSpec.setBean(markSpec);
								dstSpec.setBean(indus);
							}
						}
						else if ( SpecMapType.FILE_SPEC_CATALOG_MAP_ENUM.db.equals(specMapTypeBean.getName())
						)
						{
							// File-spec-to-catalog maps pair the source spec chooser (1) with the
							// destination catalog chooser (4).
							selectSpecSource.setFilter(" (generated during feed)");
							selectBeanManager.showBean(1);
							selectBeanManager.showBean(4);
							if (-1 == specMapId)
								specMap = ctx.getCatalogMgr().newSpecMap(specMapTypeBean.getName(), sourceSpec.getBean(), dstCtg.getBean());
							else
							{
								sourceSpec.setBean(specMap.getSrcObject().getSpec());
								dstCtg.setBean((ICatalog)specMap.getDstObject());
							}
						}
						else if (
								 SpecMapType.CATALOG_MARKET_SPEC_MAP_ENUM.db.equals(specMapTypeBean.getName())
								)
						{
							// Catalog-to-market-spec maps pair the source catalog chooser (2) with
							// the destination spec chooser (3).
							selectBeanManager.showBean( 2 );
							selectBeanManager.showBean( 3 );
							if (-1 == specMapId)
							{
								specMap = ctx.getCatalogMgr().newSpecMap(specMapTypeBean.getName(), sourceCtg.getBean(), dstSpec.getBean());
							}
							else
							{
								sourceCtg.setBean((ICatalog)specMap.getSrcObject());
								dstSpec.setBean(specMap.getDstObject().getSpec());
							}
						}
						else if ( SpecMapType.CATALOG_CATALOG_MAP_ENUM.db.equals(specMapTypeBean.getName())
								)
						{
							selectBeanManager.showBean( 2 );
							selectBeanManager.showBean( 4 );
							// once the source catalog is chosen, it is not offered
							// as a destination catalog
							// An existing map (Edit) sets its source catalog only below, so it is not hidden here.
							if(selectBeanManager.getSequence() > 2 && -1 == specMapId)
							{
								// Example: with catalog 7 chosen as the source in a new
								// catalog-to-catalog map, catalog 7 is removed from the
								// destination list after step 2.
								selectCtgDestination.hideCatalog(((IUnique)sourceCtg.getBean()).getId());
							}
							if (-1 == specMapId)
							{
								specMap = ctx.getCatalogMgr().newSpecMap(specMapTypeBean.getName(), sourceCtg.getBean(), dstCtg.getBean());
							}
							else
							{
								sourceCtg.setBean((ICatalog)specMap.getSrcObject());
								dstCtg.setBean((ICatalog)specMap.getDstObject());
							}
						}
					}

					// A posted map_name wins over the stored name, so text the user typed survives
					// an add-destination round trip; the stored name is used only when nothing was
					// posted.
					String mapName = StringUtils.checkString(((ServletRequest) fuzaoRequest).getParameter("map_name"), null);
					if (null == mapName && null != specMap)
					{
						mapName = ((INamed) specMap).getName();
					}

					// Both back links point at this page with sequence 1 and sequence 2, letting
					// the user go back to choosing the type or the beans.
					BackLink backLink = new BackLink(fuzaoRequest);
					backLink.addNewLink(Tools.getURL(ctx, subMenu), ctx.getMessage(ResourceList.HIERARCHY_INFO_MAPPING).toString() + " ",
						"<input type=hidden name=sequence value=1>");
					backLink.addNewLink(Tools.getURL(ctx, subMenu), ctx.getMessage(ResourceList.HIERARCHY_INFO_MAPPING).toString() + " ",
							"<input type=hidden name=sequence value=2>");

					ButtonList buttonList = new ButtonList();

					out.write("\n\n");
					// The select bean manager draws its choosers and step navigation before the
					// mapping form.
					out.print(selectBeanManager.render(subMenu, ctx.getMessage(ResourceList.SPEC_INFO_SOURCE_DESTINATION_MAPPING).toString(), ""));
					out.write("\n\n");

					//--------------------------------------------------------------------------
					//  Add filter elements for Mapping
					//--------------------------------------------------------------------------

					ArrayList<CategorySpecAttrib> addedAttribs = new ArrayList<CategorySpecAttrib>();
					// extraAttribs holds pending destinations carried over from earlier posts;
					// addedAttribs only gets the one added on this request.
					ArrayList<CategorySpecAttrib> extraAttribs = new ArrayList<CategorySpecAttrib>();
					HashSet<String> destinationHashtable = new HashSet<String>();		//keys are !ATTRIBUTE IDS!
					// The second argument is a set of delimiter characters, so every '@' splits
					// and runs of them are skipped; the "@@@" joint therefore acts as one
					// separator.
					StringTokenizer strTok = new StringTokenizer(delimExtraAttribs, "@@@");
					while (strTok.hasMoreTokens())
					{
						// Each pending attribute id is recorded at once, so the add_destination
						// branch can refuse an attribute already waiting to be saved.
						CategorySpecAttrib csa = CategorySpecAttrib.unflatten(strTok.nextToken());
						extraAttribs.add(csa);
						destinationHashtable.add(csa.getId() + "");
					}
					// Everything from here to the closing else needs a map, so it runs only at
					// step 5 or later; earlier steps only show the choosers.
					if (selectBeanManager.getSequence() >= 5)
					{
						// On edit_map and view_map the stored mappings are shown unchanged. Every
						// other request at this step rebuilds each mapping from the posted ita_*
						// fields.
						if (!"edit_map".equals(doit) &&
				            !"view_map".equals(doit))
				        {
							ArrayList<CategorySpecAttrib> postBuildNodes = specMap.getOrderedDstObjectNodes(true);
							// The pending extra destinations are appended, so they also get a
							// posted source and a mapping row.
							postBuildNodes.addAll(extraAttribs);

							for (int x = 0; x < postBuildNodes.size(); x++)
							{
								// Every destination id is added to the duplicate set, both the
								// existing nodes and the pending ones.
								int destCatSpecAttribId = (postBuildNodes.get(x)).getId();
								destinationHashtable.add(destCatSpecAttribId + "");
								// Value looks like sourceCatalogId|sourceSpecId|sourceAttribId

								String keyName="";
								keyName="ita_"+destCatSpecAttribId;
								// Each destination row posts its source in field
								// "ita_<destinationId>". A missing field becomes "-".
								String val = StringUtils.checkString(((ServletRequest) fuzaoRequest).getParameter(keyName), "-");

								int srcSpec = -1;
								int srcAttrib = -1;
								// Worked example: "7|-1|40" splits at the first '|' into "7" and
								// "-1|40", then into "-1" and "40", giving catalog 7, spec -1 and
								// attribute 40.
								Separator sepFirst = new Separator(val, '|');
								Separator sepMore = new Separator(sepFirst.sAfter, '|');
								int srcCtg = StringUtils.checkInt(sepFirst.sBefore, -1);
								srcSpec = StringUtils.checkInt(sepMore.sBefore, -1);
								srcAttrib = StringUtils.checkInt(sepMore.sAfter, -1);
								// Both nodes are looked up by id in the specs of the map's source
								// and destination objects. The precision check below runs only
								// when both are found.
								INode srcNode = specMap.getSrcObject().getSpec().getINode(srcAttrib);
								INode dstNode = specMap.getDstObject().getSpec().getINode(destCatSpecAttribId);
								if (srcNode != null && dstNode != null)
								{
									// Only maps whose source is a file spec are checked. If the
									// source precision is larger than the destination's (for
									// example 4 against 2), an error naming both paths is printed.
									// A non-numeric precision makes parseInt throw, which reaches
									// the page-level error handler.
									if (SpecMapType.FILE_SPEC_CATALOG_MAP_ENUM.db.equals(((INamed) specMap).getType()) ||
										SpecMapType.FILE_SPEC_CATALOG_SPEC_MAP_ENUM.db.equals(((INamed) specMap).getType()))

									{
										String srcPrecision = srcNode.getAttributeValue(SchemaFacetEnum.PRECISION_ENUM.db);
										String dstPrecision = dstNode.getAttributeValue(SchemaFacetEnum.PRECISION_ENUM.db);
										if (srcPrecision != null && dstPrecision != null)
										{
											if (Integer.parseInt(srcPrecision) > Integer.parseInt(dstPrecision))
											{

												out.println(UtilBean.showError(ctx, ctx.getMessage(ResourceList.SPEC_ERROR_FILESPEC_PRECISION_BIGGER_THAN_THE_DEST_SPEC, 
													new String[] {srcNode.getPath(), dstNode.getPath()})));
											}
										}
									}
								}

								// The mapping is added even after a precision error.
								// Catalog-sourced map types pass the parsed catalog id as the
								// source owner; the others pass the spec id. The "ita_<id>_script"
								// parameter carries the expression text.
								specMap.addMapping(
									(SpecMapType.CATALOG_MARKET_SPEC_MAP_ENUM == specMap.getMapType() ||
										SpecMapType.CATALOG_CATALOG_MAP_ENUM == specMap.getMapType()) ? srcCtg : srcSpec,
									srcAttrib, ((IUnique) specMap.getDstObject()).getId(), destCatSpecAttribId,
									((ServletRequest) fuzaoRequest).getParameter("ita_" + destCatSpecAttribId + "_script"));
							}
						}
						// A save needs a non-empty name: the assertion fails on a null or empty
						// name, before any database work.
						if (doit.equals("spec_map"))
						{
							// Save modifications here
							Assertion.failIfNot(null != mapName && !"".equals(mapName));
							specMap.setName(mapName);
							// The insert or update runs inside a transaction that is committed on
							// success. On any exception it is rolled back and the error is shown,
							// then the exception is rethrown to the page-level handler.
							ctx.getDBContext().useTransaction(true);

							try {
								// A negative id marks a map not yet stored. It is written with
								// mode 0, and zero updated records are reported as a duplicate map
								// name; stored maps are written with mode 2.
								if (0 > ((IUnique)specMap).getId() )
								{
									int recsUpdated = specMap.toDB(0);
									if (recsUpdated > 0)
									{
										out.println(UtilBean.showResult(ctx, ctx.getMessage(ResourceList.SPEC_INFO_MAPPING_SUCCESSFULLY_INSERTED).toString()));
									}
									else
									{
										out.println(UtilBean.showError(ctx, ctx.getMessage(ResourceList.CATALOG_ERROR_DUPLICATE_MAP_NAME, null )));
									}
								}
								else
								{
									specMap.toDB(2);
									out.println(UtilBean.showResult(ctx, ctx.getMessage(ResourceList.SPEC_INFO_MAPPING_SUCCESSFULLY_UPDATED).toString()));
								}
								ctx.getDBContext().commit();
							}
							catch (Exception exc)
							{
								ctx.getDBContext().rollback();
								out.println(UtilBean.showError(ctx, ctx.getMessage(ResourceList.SPEC_ERROR_ERROR_ADDING_MAPPING).toString(), exc));
								throw exc;
							}
							// After a first insert the new id goes into the hidden spec_map_id
							// field below, so the next save updates the row instead of inserting a
							// second one.
							specMapId = ((IUnique)specMap).getId();

						}
						else if (doit.equals("add_destination"))
						{
							// The destination picker posts "-" when nothing is chosen, and then
							// nothing happens. An attribute whose id is already mapped or already
							// pending is also ignored.
							String strSelDstCatSpecAttrib = ((ServletRequest) fuzaoRequest).getParameter("add_dst_attr");
							// If a destination was selected, get it.
							if (!"-".equals(strSelDstCatSpecAttrib))
							{
								CategorySpecAttrib cAttrib = CategorySpecAttrib.unflatten(strSelDstCatSpecAttrib);
								if (!destinationHashtable.contains(cAttrib.getId() + ""))
								{
									// Add into additional list.
									addedAttribs.add(cAttrib);
									// The new attribute is appended to the carried list, which the
									// hidden field below sends back on the next post.
									if (delimExtraAttribs.equals(""))
										delimExtraAttribs = strSelDstCatSpecAttrib;
									else
										delimExtraAttribs = delimExtraAttribs + "@@@" + strSelDstCatSpecAttrib;
								}
							}
						}
						// The form posts back to this page. doit defaults to spec_map, so a plain
						// submit saves; the client addAttribute script changes it to
						// add_destination before submitting.
						out.println("<form method=post name=spec_map_form action=" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_SPEC_MAP) + ">");
						out.println("<input type=hidden name=doit value=spec_map>");
						// The carried list is HTML-encoded because it sits in a single-quoted
						// attribute.
						out.println("<input type=hidden name=delim_extra_attribs value='" + htmlEncode(delimExtraAttribs) + "'>");
						out.println(backLink.getIntoForm());
						// Keeps the map id, and step 5, across posts, so the next request reloads
						// the same map at the mapping table.
						out.println("<input type=hidden name=spec_map_id value=\"" + specMapId + "\">");
						out.println("<input type=hidden name=sequence value=5>");
						String[] headers = { ctx.getMessage(ResourceList.SPEC_INFO_SOURCE_ATTRIBUTE).toString(),
							ctx.getMessage(ResourceList.SPEC_INFO_EXPRESSION).toString(),
							"",
							ctx.getMessage(ResourceList.SPEC_INFO_DESTINATION_ATTRIBUTE).toString(),
							ctx.getMessage(ResourceList.SPEC_INFO_TYPE).toString()};
						// The title names the map's source and destination objects, whatever the
						// map type.
						String title = ctx.getMessage(ResourceList.SPEC_INFO_SOURCE_TO_DESTINATION_MAPPING, new Object[] { ((INamed)specMap.getSrcObject()).getName(), ((INamed)specMap.getDstObject()).getName() }).toString();

						TableBean tableBean = new TableBean(null, ctx, subMenu, title, headers.length, headers,  null,"");
						int errCount = 0;

						common.web.webobjects.Form form = new common.web.webobjects.Form(ctx,"spec_map_form");
						// The map fills the table rows itself. It receives the read-only flag and
						// only the attribute added on this request, while pending ones from
						// earlier posts already joined the map through addMapping above.
						specMap.displayAddModTable(tableBean, "spec_map_form", viewOnly, addedAttribs, showDestinationAttributeInput);

						// Read-only mode shows the encoded name as text; edit mode puts it in the
						// map_name input that the client check validates.
						if (viewOnly)
						{
							out.println("<b>" + ctx.getMessage(ResourceList.SPEC_INFO_MAP_NAME).toString() + " " + htmlEncode(mapName) + "</b>");
						}
						else
						{
							out.println("<table><tr><td><b>" + ctx.getMessage(ResourceList.SPEC_INFO_ENTER_MAP_NAME).toString() +
								"</b>&nbsp;<br>" +
								"<input type=text name=\"map_name\" size=80 " + "value=\"" + (null == mapName ? "" : htmlEncode(mapName)) + "\"></td></tr></table>");
						}
						out.println("<table border=0 cellspacing=0 cellpadding=0>");
						if (showDestinationAttributeInput && !viewOnly)
						{
							{
								out.println("<tr><td>");

								// Spec-sourced map types use the flat option list from getCtrl.
								// Catalog-sourced types use an attribute selection control on the
								// source catalog under the same add_src_attr name, with the group
								// type chosen earlier.
								if ( SpecMapType.FILE_SPEC_CATALOG_SPEC_MAP_ENUM.db.equals(specMapTypeBean.getName()) ||
									 SpecMapType.FILE_SPEC_CATALOG_MAP_ENUM.db.equals(specMapTypeBean.getName()) ||
									 SpecMapType.CATALOG_SPEC_MARKET_SPEC_MAP_ENUM.db.equals(specMapTypeBean.getName())
									 )
								{
									out.println("<b>" + ctx.getMessage(ResourceList.SPEC_INFO_SELECTED_SOURCE_ATTRIBUTE).toString() + "</b><br>");
									SelectInputCtrl selectInputCtrl = getCtrl(ctx, specMap);
									form.addCtrl(selectInputCtrl);
									out.println(selectInputCtrl.toString());
								}
								else
								{
									// Attach Select Attributes Control
									AttributeSelectionCtrl attribSelectCtrl = new AttributeSelectionCtrl(ctx, "add_src_attr", sourceCtg.getBean(),
																										 form,
																										 ctx.getMessage(ResourceList.SPEC_INFO_SELECTED_SOURCE_ATTRIBUTE).toString(),
																										 DynamicRuleTypeEnum.EXPRESSION_ENUM, false, true, true, true);

									attribSelectCtrl.setShowButton(false);
									form.addCtrl(attribSelectCtrl.getCtrl());
									attribSelectCtrl.setSelectAttributeGroupType(attributeGroupType);
									out.println(attribSelectCtrl.toString());
								}
								out.println("</td></tr>");
							}
						}

						// The add-destination picker appears only for types whose destination is a
						// catalog, and only when editing.
						boolean useInspectorAttributeSelected = SpecMapType.FILE_SPEC_CATALOG_MAP_ENUM.db.equals(specMapTypeBean.getName()) ||
							 					 				SpecMapType.CATALOG_CATALOG_MAP_ENUM.db.equals(specMapTypeBean.getName());
						if (useInspectorAttributeSelected)
						{
							if (!viewOnly)
							{
								// Add Destination Attribute
								out.println("<tr><td>");
								{
									// Attach Select Attribute Control
									AttributeSelectionCtrl attribSelectCtrl = new AttributeSelectionCtrl(ctx, "add_dst_attr", dstCtg.getBean(),
											form,
											ctx.getMessage(ResourceList.SPEC_INFO_ADD_DESTINATION_ATTRIBUTE).toString(),
											DynamicRuleTypeEnum.EXPRESSION_ENUM, false, true, true);

									// The button is hidden while the control is registered with
									// the form and shown again before rendering. Event 3 on the
									// control calls the page's addAttribute script, which posts
									// doit=add_destination.
									attribSelectCtrl.setShowButton(false);
									form.addCtrl(attribSelectCtrl.getCtrl());
									attribSelectCtrl.setShowButton(true);
									attribSelectCtrl.addJSEventHandler( 3, new JSEventHandler("addAttribute(" + attribSelectCtrl.getJSHandle() + ")") );
									attribSelectCtrl.setSelectAttributeGroupType(attributeGroupType);
									out.println(attribSelectCtrl.toString());
								}
								out.println("</td></tr>");
							}
						}
						out.println("<p>");
						out.println(tableBean.displayTable());
						out.println("<p>");
						out.println("</form>");

						out.println(specMap.displayJS());

						// The validation code gathered from every control added to the form is
						// written after the form.
						out.println("<script>" + form.getJSValidationCode() + "</script>");
						out.println("</table>");
						out.println("<table border=0 cellspacing=0 cellpadding=0><tr>");
						// The back button is always offered; the save button only when the page is
						// not read-only.
						buttonList.addButton(ctx, backLink);

						if (0 == errCount && !viewOnly)
						{
							buttonList.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_COMMIT_BUTTON),
								ctx.getMessage(ResourceList.CATALOG_INFO_SAVE_MAPPING).toString(),
								"onclick='submit_spec_map_form(); return false'", true, null));
						}
					}
					else
					{
						// Before step 5 only an opening table row is written; the shared closing
						// markup below ends it.
						out.println("<table><tr>");
					}

					out.write("\n\n</tr></table>\n\n    ");
					// The scroller and the button list are printed for every step.
					out.println(ctx.getGUIContext().getLook().getScroller(subMenu, buttonList));
					out.write("\n\n    ");
					out.print(buttonList);
					out.write("\n\n");
					out.print(TableBean.displayForm(ctx, fuzaoRequest, subMenu));
					// addAttribute checks the destination name when the control is a text box,
					// then sets doit to add_destination and submits. popup_ copies the chosen
					// source label and value into the row's two fields, turning a flattened
					// key::value value joined by '||' into the ctg|spec|attrib form parsed on the
					// server.
					out.write("\n\n<script language=\"JavaScript\">\n\n    function addAttribute(ctrlHandle)\n    {\n        var f = document.spec_map_form;\n\n        if(ctrlHandle.type == \"hidden\")\n        {\n            //var s = checkText(f.add_dst_attr_name, CATEGORY_INFO_SELECTED_DESTINATION_ATTRIBUTE_JS);\n            //i18n_begin\n            var s = checkText(f.add_dst_attr_name, SPEC_MAP.SELECTED_DESTINATION_ATTRIBUTE_JS);\n            //i18n_end\n\n            if(s != \"\")\n            {\n                showError(s);\n                return;\n            }\n        }\n\n        f.doit.value = 'add_destination';\n        f.submit();\n    }\n\n    function popup_(handle1, handle2)\n    {\n        var f = document.spec_map_form;\n        var selectedText;\n        var selectedValue;\n\n        //if hidden, means text box and not a select\n        if(f.add_src_attr.type == \"hidden\")\n        {\n            //var s = checkText(f.add_src_attr_name, CATEGORY_INFO_SELECTED_SOURCE_ATTRIBUTE_JS);\n            \n            //i18n_begin\n            var s = checkText(f.add_src_attr_name, SPEC_MAP.SELECTED_SOURCE_ATTRIBUTE_JS);\n            //i18n_end\n\n            if(s != \"\")\n            {\n                showError(s);\n                return;\n            }\n            selectedText = f.add_src_attr_name.value;\n            selectedValue = f.add_src_attr.value;\n\n        }\n        else\n        {\n            selectedText = getSelectedValue(f.add_src_attr).text;\n            selectedValue = getSelectedValue(f.add_src_attr).value;\n        }\n\n        handle2.value = selectedValue;\n\n        if ((selectedValue.indexOf(':') ||selectedValue.indexOf('-'))  >= 0)\n        {\n            var a = Split(selectedValue, '||');\n            var ctg_id = -1;\n            var spc_id = -1;\n            var nod_id = -1;\n\n            for(x=0; x<a.length;x++)\n            {\n                var b = Split(a[x], '::');\n\n                if(b[0]=='ctg_id')\n                    ctg_id = b[1];\n                else if (b[0]=='specId')\n                    spc_id = b[1];\n                else if (b[0]=='id')\n                    nod_id = b[1];\n            }\n            handle2.value = ctg_id + '|' + spc_id + '|' + nod_id;\n        }\n\n        // need to convert flat CSA to the int|int|int value expected\n        handle1.value = selectedText;\n\n\n        /*\n        alert(handle1);\n        alert(handle1.value);\n        alert(handle2);\n        alert(handle2.value);\n\n        alert(f.add_src_attr.value);\n        alert(f.add_src_attr_name.value);\n        */\n    }\n\n</script>\n\n");
					out.write("\n\n");
					out.write("\n");
					out.write("\n");
					out.write("\n");

					out.write("\n\n\n<!-- start footer -->\n\n");

				}
				else // user invalid for this page
				{
					// Shown when the privilege check cleared the valid flag; the flag is set back
					// to true so the session is not stuck in the refused state.
					out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
					out.println("You do not have privilege to access this page.<br>");
					out.println(ctx.getGUIContext().getLook().endParagraph());
					ctx.setValid(true);
				}

				// Closes the body performance section before the footer script.
				ctx.getPerfLog().end("Page::Body::" + ctx.getPageURL(subMenu));

				// The footer script starts the client timing from initialTime, set at the top of
				// the page, and adds the server time below.
				out.write("\n\n<script>\n");
				out.write("if (null != initialTime)\n");
				out.write("{\n");
				out.write("  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n");
				out.write("}\n");

				// Timing failures are printed and ignored, so the bottom row and closing tags are
				// still written.
				try {
					timer.stop();
					out.println("sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";");
					AustinPerformance.update(subMenu, timer.getDiff());

				} catch (Throwable th) { th.printStackTrace(); }

				out.write("\n// alert(sPerformance);\n");
				out.write("</script>\n\n");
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

			} catch(Throwable t) {
				// The default error output is a script that sends the whole browser window to the
				// static error page.
				String err = "<script language=\"JavaScript\">\n" +
								"top.document.location.href = \"" +
								Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
							"</script>\n";
				try {
					// Only exceptions that are not AustinException are logged here.
					if (!(t instanceof AustinException)) {
						Logger.getLogger("jsp.footer").error("Not an AustinException", t);
					}

					// With exception_visible set to "true" and an Austin context, the stack trace
					// is shown in the page instead of redirecting.
					if ("true".equals(Configuration.getValue("exception_visible", "")) && ctx.isAustin())
					{
						CharArrayWriter traceBuffer = new CharArrayWriter(1000);
						PrintWriter traceWriter = new PrintWriter(traceBuffer);
						t.printStackTrace(traceWriter);
						err = UtilBean.showError(ctx, traceBuffer.toString());
						traceWriter.close();
					}
				} catch (Throwable th) {
					// reporting problems are ignored, the error output is still written
				} finally {
					// Written in finally, so even if building the trace fails, either the redirect
					// script or the trace still reaches the page.
					out.println(err);
				}
			} finally {
				// Runs after success or error. Any open database work is cleaned up first, then
				// the performance log is dumped in its own transaction. A failure rolls that back
				// and is logged, and a second cleanUp always follows.
				try {
					ctx.getDBContext().cleanUp();

					ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));

					ctx.getDBContext().useTransaction();
					ctx.getPerfLog().dump();
					ctx.getDBContext().commit();

				} catch (Throwable t) {
					ctx.getDBContext().rollback();
					t.printStackTrace();
					Logger.getLogger("jsp.footer").error("Performance: rollback", t);
				} finally {
					ctx.getDBContext().cleanUp();
				}
				// Pairs with registerJSP at the start of the body and runs however the body ended.
				FuzaoThread.unregisterThread();
			}

			// A forward set by the body is performed after the page is built. Clearing the buffer
			// drops the rendered HTML, so only the target page is sent.
			if (null != ctx && ctx.getGUIContext() != null && ctx.getGUIContext().isJSPForwardSet()) {
				StringBuffer addParams = new StringBuffer("");
				HashMap fwdParams = ctx.getGUIContext().getJSPForwardParams();

				if (null != fwdParams && fwdParams.size() > 0)
				{
					int idx = 0;
					Set entrySet =  fwdParams.entrySet();
					// The first parameter gets '?' and the rest '&', in HashMap iteration order.
					// For example, {a=1, b=2} may become "?a=1&b=2" or "?b=2&a=1".
					for (Iterator it = entrySet.iterator(); it.hasNext();idx++) {
						Map.Entry entry = (Map.Entry)it.next();
						String key = (String)entry.getKey();
						String value = (String)entry.getValue();

						if (idx == 0) {
							addParams.append("?" + key + "=" + value + "");
						}
						else {
							addParams.append("&" + key + "=" + value + "");
						}
					}
				}

				// The query's UTF-8 bytes are read back as ISO-8859-1 characters, so each
				// non-ASCII character becomes two or more characters in the forward URL.
				String forwardURL = ctx.getGUIContext().getJSPForwardURL() + new String(addParams.toString().getBytes("UTF-8"), "ISO8859-1");

				// The stored URL is cleared before forwarding, so the forward happens only once
				// and the next page does not repeat it.
				ctx.getGUIContext().setJSPForwardURL(null);
				out.clear();
				pageContext.forward(forwardURL);
				return;
			}

			out.write("\n");
			out.write("\n");
			out.write("\n\n");
		}
		catch (Throwable t)
		{
			// A buffered error clears the partial page before the page context's exception
			// handling runs; with no buffer, nothing is cleared.
			if (out != null && out.getBufferSize() != 0)
				out.clearBuffer();
			if (pageContext != null)
				pageContext.handlePageException(t);
		}
		finally
		{
			// Releases any tag handlers left on the stack and always gives the page context back
			// to the factory, even after an error.
			while (!stack.empty())
				((Tag) stack.pop()).release();
			if (_jspxFactory != null)
				_jspxFactory.releasePageContext(pageContext);
		}
	}
}
