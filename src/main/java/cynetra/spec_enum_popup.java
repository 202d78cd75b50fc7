/*
 * Renders a popup page that lists the number or string enumeration values of one node of a spec
 * held in the session, and lets the user add or remove values by posting the page back to itself.
 * A request first gets or creates the session context, forwards to the login page when that
 * context's security is not valid, and checks view access. It then applies the action named by the
 * "doit" parameter to the node's attribute collection, sorts the values on "edit" or "readonly",
 * and prints a table with one remove button per value and an input row for a new value. Client
 * functions fill the hidden fields and submit the form. The outer finally ends the performance log
 * and commits or rolls back the database context, after which any pending forward URL set on the
 * GUI context is followed.
 */
package cynetra;

import com.ibm.ccd.element.interfaces.IMutableNode;
import com.ibm.ccd.element.interfaces.ISpec;
import com.ibm.ccd.element.interfaces.ISpecView;
import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.context.AustinContext;
import common.enum_.gen.BasicTypeEnum;
import common.enum_.gen.SchemaFacetEnum;
import common.jspTools.TableBean;
import common.jspTools.UtilBean;
import common.locale.ResourceList;
import common.logger.Logger;
import common.menu.Tools;
import common.security.ObjectActionInfo;
import common.util.Configuration;
import common.util.Const;
import common.util.FuzaoThread;
import common.util.StringUtils;
import common.web.webobjects.Form;
import common.web.webobjects.controls.InputCtrl;
import common.web.webobjects.controls.TextInputCtrl;
import common.web.webobjects.validators.RequiredValidator;
import common.web.webobjects.validators.TypeValidator;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;

public class spec_enum_popup extends HttpJspBase {
	/**
	 * Page identifier used to look up this page's URL, id, title, access rights and performance
	 * entry.
	 */
	static int subMenu = ResourceList.PAGE_OBJ_SPEC_ENUM_POPUP;
	static final String cvsHeader = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/src/java/com/ibm/ccd/content/jsp/spec_enum_popup.jsp#1 $";
	static final String cvsTagName = "$Name:  $";

	Logger logger = Logger.getLogger("jsp.spec_enum_popup");
/**
 * Set once, under a lock, by the double-checked block at the start of _jspService; _jspx_init
 * itself does nothing.
 */
private static boolean _jspx_inited = false;
public final void _jspx_init() throws org.apache.jasper.runtime.JspException {
}
/**
 * Used for the value echoed in add-error messages and for each value shown in the table or placed
 * in a remove button's onclick attribute; throws on a null argument.
 */
private static String escapeHtml(String value) {
	// Escapes '&' first so the entities added by the later replacements are not escaped a second
	// time; "a<b" becomes "a&lt;b", not "a&amp;lt;b".
	return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
		.replace("\"", "&quot;").replace("'", "&#39;");
}
/**
 * Makes text fit inside a double-quoted JavaScript string, escaping backslashes first so the
 * backslashes added later are not doubled again; a"b becomes a\"b.
 */
private static String escapeJsString(String value) {
	return value.replace("\\", "\\\\").replace("\"", "\\\"")
		.replace("\r", "\\r").replace("\n", "\\n");
}
public void _jspService(HttpServletRequest request, HttpServletResponse response)
	  throws java.io.IOException, ServletException {

    JspFactory _jspxFactory = null;
    javax.servlet.jsp.PageContext pageContext = null;
    HttpSession session = null;
    JspWriter out = null;
    Stack _jspx_stak = new Stack();
try {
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
    // Page context with a session, an 8192-character buffer and autoflush on; output stays
    // buffered, so the clear-and-forward steps below can still discard it.
    pageContext = _jspxFactory.getPageContext(this, request, response,
			"", true, 8192, true);
    pageContext.getServletContext();
    pageContext.getServletConfig();
    session = pageContext.getSession();
    out = pageContext.getOut();
out.write("<!--\n-- IBM Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright IBM Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure\n-- restricted by GSA ADP Schedule Contract with IBM Corp.\n-->\n\n");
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
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
	// No-cache headers so the popup is fetched again after each add or remove post instead of
	// showing a stale list.
	response.setHeader("Pragma", "no-cache");
	response.setHeader("Expires", "-1");
	response.setHeader("Cache-Control","no-cache");
out.write("\n\n");
out.write("\n\n");
	// Replaces the ISO-8859-1 content type set above with the configured charset.
	response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
out.write("\n");
	AustinContext ctx = null;          
	// Locks the session so two concurrent requests of one session cannot each create and store
	// their own context.
	synchronized(session)
	{
		ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
		if (ctx == null) {
			try {
				ctx = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(),
					"common.context.AustinContext");
			} catch (ClassNotFoundException exc) {
				throw new InstantiationException(exc.getMessage());
			} catch (Exception exc) {
				throw new ServletException(" Cannot create bean of class common.context.AustinContext", exc);
			}
			// Stored in session scope so later requests of the same session reuse this context.
			pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
		}
	}
out.write('\n');

	
	FuzaoRequest fuzaoRequest = new  FuzaoRequest( (HttpServletRequest) request);
	String trigoLogin = (String)fuzaoRequest.getParameter("trigo_login");
	trigoLogin = StringUtils.checkString(trigoLogin, null);
	// A non-empty trigo_login parameter makes the context initialize itself from the request
	// before the security check below.
	if( null != trigoLogin) {
		ctx.initializeContextFromRequest(fuzaoRequest);
	}


if (!ctx.getSecurityContext().isValid()) {
	
	String jspForwardURL =  null;

	// The current URL with its query string is kept for the return after login only on the
	// secure-invoker page or when login parameters were sent; otherwise the forward URL is set to
	// null.
	if( (subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER) || (null != trigoLogin) ){
		jspForwardURL = new StringBuffer().append(fuzaoRequest.getRequestURI()).append("?").append(fuzaoRequest.getQueryString()).toString();
	}

	ctx.getGUIContext().setJSPForwardURL(jspForwardURL);                
	
out.write("\n");

	// Drops any buffered output, since a forward needs an uncommitted response.
	out.clear();           
	pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN)  + "" );
	return;                         
}

	try {  		
		FuzaoThread.registerJSP(ctx.getPageURL(subMenu));

		// Starts the per-page performance entry that the outer finally ends and dumps.
		ctx.getPerfLog().reset();     
		ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

		// True only when the user lacks the "<pageId>__view" action and the page is none of the
		// exempt pages listed.
		boolean invalid =
			(
				
			(subMenu!=ResourceList.PAGE_OBJ_NO_PRIVILEGE) &&
			(subMenu!=ResourceList.PAGE_OBJ_SIGN_OUT) &&
			
			(!ctx.getSecurityContext().hasAccess(
				ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view"))) &&
			(subMenu!=ResourceList.PAGE_OBJ_ADM_EFF_COMPANY) &&
						
			(subMenu!=ResourceList.PAGE_OBJ_RENDERER) &&
						
			(subMenu!=ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP) &&
						
			(subMenu!=ResourceList.PAGE_OBJ_SIGN_OUT)) ; 



		boolean isAustinPage = ctx.getPageAustinOnlyFlag(subMenu);
		boolean noAustinAccess = (isAustinPage && !ctx.isAustin()) ;
		// Pages whose id starts with "HELP_" are never marked invalid; otherwise only the context
		// flag changes and the page still renders below.
		if ((invalid || noAustinAccess) && (ctx.getPageId(subMenu).indexOf("HELP_") !=0))
		{
			ctx.setValid(false);
		}

		ctx.getGUIContext().setCurrentSubMenu(subMenu);
		ctx.getCompanyId();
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
out.write("\n\n");
 String fontParam = "";
// With GB18030_enabled set to "on", the popup cell built by the client show() function gets this
// font style.
boolean fontFlag = Configuration.getValue("GB18030_enabled","off").equals("on");
	if (fontFlag)
	{
		fontParam = "style=\"font-family:宋体-18030\"";
	}
out.write("\n\n");
out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\n\n<script>\nvar initialTime = (new Date()).valueOf();\n\n// i18n_begin by jdoe, 2004-07-12\nvar oPopup = window.createPopup();\n\nfunction show(obj)\n{   \n    var display='<table><tr><td nowrap ");
out.print(fontParam);
out.write("  style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt ; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n\n//i18n_end\n</script>\n");
// Server-side timer; stopped in the performance script at the page end, which prints the elapsed
// time and records it for this page.
AustinTimer timer = new AustinTimer();

	
	// A language parameter such as "fr_CA" becomes Locale("fr","CA",""); "de" sets only the
	// language, and the locale stays on the context for later pages.
	String szLanguage = fuzaoRequest.getParameter("language");
	if(null != fuzaoRequest.getParameter("language"))
	{
		szLanguage = (String)fuzaoRequest.getParameter("language");
		java.util.Locale locale = null;
		// StringTokenizer skips empty tokens, so "en__X" yields "en" and "X", making "X" the
		// country.
		java.util.StringTokenizer pieces = new java.util.StringTokenizer(szLanguage,"_");
		String language="";
		String country ="";
		String variant ="";
		if (pieces.hasMoreTokens())	 /*need to have at least one token*/
		{
			language = pieces.nextToken();
			if (pieces.hasMoreTokens()) /* more than one token*/
			{
				country = pieces.nextToken();
                if (pieces.hasMoreTokens()) /* there are 3 tokens for Locale*/
                {
				    variant = pieces.nextToken();
                }
			}
		}
		locale = new java.util.Locale(language, country, variant);
		ctx.getLocaleContext().setLocale(locale);
	}




out.write("\n\n<html ");
// Bidirectional locales get a right-to-left html element.
if (common.util.LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale())) {
 out.write(" dir=\"RTL\" ");
}
out.write(">\n<head>\n<title>");
out.print(common.menu.Tools.displayTitle(ctx, subMenu));
out.write("</title>\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
out.print(common.util.Const.CHARSET_VALUE);
out.write("\">\n");
out.print(common.jspTools.UtilBean.getHeadFont());
out.write("\n<script src=\"/js/tools.js\"></script>\n");
out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
out.write('\n');
out.print(ctx.getGUIContext().getLook().getStyleSheet());
out.write("\n");
out.print(common.jspTools.UtilBean.getAppFont(ctx));
out.write("\n\n</head>\n<!-- body bgcolor=\"#FFFFFF\" onload='doInitialStuff()' oncontextmenu=\"showCopyPasteContextMenu()\" -->\n<body bgcolor=\"#FFFFFF\" onload='doInitialStuff()'>\n\n");

/* set the time so later scripts can check */
out.write("\n<script language=\"JavaScript\">\n    setLastPostTime();\n    var pagectx = new Object();\n</script>\n");
out.write("\n");
out.write("\n");
out.write("\n\n");
out.write("\n\n");


// Action names compared with "doit" below and echoed into add_enum_form and rem_enum_form, so the
// client and server values always match.
String szAddEnumAction = "_add_enum";
String szRemoveEnumAction = "_remove_enum";

boolean bIsDisplayOnly = false;
// parameters to this popup (required)
String szNodePath = StringUtils.unescapeEntities(fuzaoRequest.getParameter("nodepath"));
szNodePath = StringUtils.checkString(szNodePath,"");
String szEnumType = StringUtils.unescapeEntities(fuzaoRequest.getParameter("type"));
// Facet db name; a missing parameter falls back to number enumeration.
szEnumType = StringUtils.checkString(szEnumType, SchemaFacetEnum.NUMBER_ENUMERATION_ENUM.db);
// action parameters to this screen
String szEnumValue = StringUtils.checkString(fuzaoRequest.getParameter("enum_value"),"");
// Default "-1" matches no action, so a first open only lists the values.
String szDoIt = StringUtils.checkString(fuzaoRequest.getParameter("doit"),"-1");

// The name must match the form tag built in stuff and the document.enum_action_form lookups in the
// client script.
Form myForm = new Form(ctx,"enum_action_form");  // make sure name stays same, used below

SchemaFacetEnum attnumToShow = SchemaFacetEnum.getEnumFromDbName(szEnumType);

try {
	// Spec view placed in the session under "spec_view_entry" and shared with the page that opened
	// this popup.
	ISpecView input_view = (ISpecView) ctx.getSessionContext().getFromSession("spec_view_entry");
	ISpec thisSpec = input_view.getSpec();
	IMutableNode thisNode = (IMutableNode) thisSpec.getPathMap().get(szNodePath);
	boolean bIsOK = true;
	// Adds only a non-empty value; a false result from the node prints a form error chosen by the
	// facet number, with the value HTML-escaped.
	if (szAddEnumAction.equals(szDoIt) && !"".equals(szEnumValue)) {
		bIsOK = thisNode.addToAttributeValues(attnumToShow.db, szEnumValue);
		if (bIsOK == false) {
			// 14: number enumeration, 19: string enumeration
			if (attnumToShow.num == 14) {
				out.println(UtilBean.showFormError(ctx.getMessage(
					ResourceList.ITEM_INFO_ERROR_VALIDATING_NUM_ENUM, new String [] {escapeHtml(szEnumValue)}).toString()));
			}
			else if (attnumToShow.num == 19) {
				out.println(UtilBean.showFormError(ctx.getMessage(
					ResourceList.ITEM_INFO_ERROR_VALIDATE_STRING_ENUMERATION, new String [] {escapeHtml(szEnumValue)} ).toString()));
			}
		}
	}
	// Removes one matching entry straight from the node's own attribute collection; an absent
	// value changes nothing.
	if (szRemoveEnumAction.equals(szDoIt) && !"".equals(szEnumValue)) {
            Collection<String> attValues = 
                (Collection<String>)(thisNode.getAttributes()).get(attnumToShow.db);
            attValues.remove(szEnumValue);
	}
	// Read-only mode replaces remove buttons with "-" and omits the input row.
	if ("readonly".equals(szDoIt)) {
		bIsDisplayOnly = true;
	}

	// Reused for every table row; its length gives the table's column count, and both cells are
	// overwritten for each row.
	String[] row = new String[] { "Value", "Action" };
	String szTitle = ctx.getMessage(ResourceList.ITEM_INFO_SPEC_ENUM_DETAILS).toString();
	TableBean t = new TableBean(fuzaoRequest,ctx,subMenu,szTitle,row.length,null,null);

	// escape the node path for use inside the attribute value
	String szNodePathAttr = szNodePath.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
	// Opening of the post-back form with hidden type, nodepath, enum_value and doit fields;
	// onsubmit returns false, so the form is only sent by the script calls to f.submit(), which do
	// not fire onsubmit.
	String stuff = "" +
		"<form method=post name=enum_action_form action='" +
				Tools.getURL(ctx,ResourceList.PAGE_OBJ_SPEC_ENUM_POPUP) +
				"' onsubmit='return false;'>\n" +
		"<input type=hidden name=type value=\"" + attnumToShow.db + "\">\n" +
		"<input type=hidden name=nodepath value=\"" + szNodePathAttr + "\">\n" +
		"<input type=hidden name=enum_value>\n" +
		"<input type=hidden name=doit>\n" +
			"";
	if (input_view == null) {
		out.println(ctx.getMessage(ResourceList.CATALOG_INFO_ERROR_RETRIEVING_SPEC).toString());
	}
	else
	{
		// Values stored under the facet's db name; a missing entry leaves vals null, so the table
		// gets no value rows.
		Collection values = (Collection)(thisNode.getAttributes())
			.get(attnumToShow.db);
                
        ArrayList vals = null;
        if (values != null)
        {
            vals = new ArrayList(values);
        }
		
        if (vals != null)
        {
            // sort (only if not displaying on "add")
    		if (szDoIt.equals("edit") || szDoIt.equals("readonly"))
    		{
                if (szEnumType.equals("STRING_ENUMERATION")) {
                	final com.ibm.icu.text.Collator col = 
                		ctx.getLocaleContext().getCollator();
                	// Locale-aware ordering through the context's collator.
                	Collections.sort(vals, new Comparator() {
                		public boolean equals(Object obj) {
                			return true;
                		}
                		public int compare(Object obj1, Object obj2) {
                			String str1 = (((String) obj1).toString());
                			String str2 = (((String) obj2).toString());
                			// use collator
                			return col.compare(str1, str2);
                		}
                	});
                } else if (szEnumType.equals("NUMBER_ENUMERATION")) {
                	// Parsing as Double orders "9" before "10", where string order would put "10"
                	// first; a value that does not parse throws, the catch below logs it, and the
                	// form and table are not printed.
                	Collections.sort(vals, 
                		new Comparator() {
                			public boolean equals(Object obj) {
                				return true;
                			}
                			public int compare(Object obj1, Object obj2) {
                				// need to parse for comparison to avoid 
                				// string sorting
                				return (new Double((String) obj1).compareTo(
                					new Double((String)obj2)));
                			}
                		}
                	);
                } 
                
                /* add it back */
                (thisNode.getAttributes()).put(attnumToShow.db, vals);
            }
            // Each value becomes one row; number values are parsed and formatted for the current
            // locale, and string values are HTML-escaped.
            for (int i = 0; i < vals.size(); i++) {
			    String raw_value = (String)vals.get(i);
			    String temp_value = escapeHtml(raw_value);

			    if (szEnumType.equals("NUMBER_ENUMERATION")) {
				    row[0] = ctx.getLocaleContext().getFormatedValue(Double.parseDouble(raw_value), Integer.MAX_VALUE);
			    }
			    else {
				    row[0] = temp_value;
			    }
			    if (!bIsDisplayOnly) {
				    // The raw value is JavaScript-escaped and then HTML-escaped, because the
				    // browser decodes the attribute's entities before running the script; O"Brien
				    // becomes O\"Brien and then O\&quot;Brien, which the script reads back as
				    // O\"Brien.
				    row[1] =
					    UtilBean.getSubmitButtonJS(ctx,
							    ctx.getImage(ResourceList.SPECS_IMAGE_REMOVE_SPEC_NODE),
							    "onclick=' rem_enum_form(\"" + escapeHtml(escapeJsString(raw_value)) + "\");return false;'",
							    true,
							    null);
			    }
			    else {
				    row[1] = "-";
			    }
			    t.addRow(row);
             }
        }
		// Input row for a new value, shown only when editable; string enumerations require a
		// value, and the others must be numbers.
		if (!bIsDisplayOnly) {
			InputCtrl input_enum_value =
				new common.web.webobjects.controls.TextInputCtrl(ctx,"input_enum_value","",30);
			((TextInputCtrl)input_enum_value).setTextAreaAllowed(false);
			myForm.addCtrl(input_enum_value);
			
			if (attnumToShow == SchemaFacetEnum.STRING_ENUMERATION_ENUM) {
				input_enum_value.addValidator(new RequiredValidator(
					input_enum_value, ctx.getMessage(ResourceList.CATEGORY_INFO_FIELD_MUST_HAVE_VALUE).toString()));
			}
			else {
				input_enum_value.addValidator(new TypeValidator(input_enum_value, 
					BasicTypeEnum.NUMBER_ENUM, 
					ctx.getMessage(ResourceList.CATEGORY_INFO_ONLY_NUMBER_ALLOWED).toString()));
			}
			row[0] = input_enum_value.toString();

			// The add button runs the form's generated check function first and calls
			// add_enum_form only when it passes.
			row[1] =
				UtilBean.getSubmitButtonJS(ctx,ctx.getImage(ResourceList.SPECS_IMAGE_ADD_SPEC_NODE),
					"onclick='if (" + myForm.getJSCheckFunction() + ") { add_enum_form() }; return false;'",
					true,
					null);
			t.addRow(row);
		}
		// Form opening, then the table, then the closing tag, so the table's input and buttons sit
		// inside enum_action_form.
		out.println(stuff);
		out.println(t.displayTable());
		out.println("</form>\n");
    }
} catch (Exception e) {
    // Any failure while reading or changing the node is only logged; the page still prints the
    // close button and its scripts.
    logger.error("",e);
}

out.write("\n\n<p>\n\n");
	// Button that closes the popup window.
	out.print(common.jspTools.UtilBean.getSubmitButtonJS(ctx,
					ctx.getMap(ResourceList.COMMON_MAP_CLOSE_WINDOW),
					"onClick='self.close();return false;'"
								,true));




// add_enum_form copies the typed value into the hidden enum_value field, and rem_enum_form takes
// the value from its argument; both set doit and post back to this page, which applies the action
// on the next request.
out.write("\n\n<script language=\"JavaScript\">\n    function add_enum_form() {\n        var f = document.enum_action_form;\n        f.doit.value = '");
out.print(szAddEnumAction);
out.write("';\n        f.enum_value.value = f.input_enum_value.value;\n        f.submit();\n        return false;\n    }\n    function rem_enum_form(val) {\n        var f = document.enum_action_form;\n        f.doit.value = '");
out.print(szRemoveEnumAction);
out.write("';\n        f.enum_value.value = val;\n        f.submit();\n        return false;\n    }\n");
// Client validation code for the form's controls, including the check function used by the add
// button.
out.print(myForm.getJSValidationCode());
out.write("\n</script>\n\n\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n\n");
// Client-side time is measured from initialTime, set at the top of the page's first script.
out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

try { 
	// Any failure here is printed and swallowed, so timing never breaks the page.
	timer.stop();
	out.println("sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";");
	AustinPerformance.update(subMenu,timer.getDiff());
} catch (Throwable th ) { 
	th.printStackTrace();
} 
out.write("\n// alert(sPerformance);\n</script>\n\n  </body>\n</html>\n");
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
 } catch (Throwable th ) { 
 // On any uncaught throwable the page prints a script sending the top window to the static error
 // page; when exception_visible is "true" and the user passes isAustin, a stack trace is shown
 // instead.
 String errorGoto = "<script language=\"JavaScript\">\n" +
 	"top.document.location.href = \"" + Tools.getURL(ctx,ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n"+
 	"</script>\n";

 try {
	 if ( !(th instanceof common.error.AustinException) ) {
	 Logger errorLogger = Logger.getLogger("jsp.footer");
	 errorLogger.error("Not an AustinException",th);
	 }

	if ( "true".equals(common.util.Configuration.getValue("exception_visible",""))
			&& ctx.isAustin() ) {

		CharArrayWriter inMemoryBuffer = new CharArrayWriter(1000);
		PrintWriter inMemoryWriter = new PrintWriter(inMemoryBuffer);
	
		th.printStackTrace(inMemoryWriter);
	
		errorGoto =  
			common.jspTools.UtilBean.showError(ctx,inMemoryBuffer.toString());
	
		inMemoryWriter.close();
	}
 } catch (Throwable innerTh) { 	
 } finally {
 	// Printed in finally, so the redirect still goes out when building the detailed message fails.
 	out.println(errorGoto);
 }
 } finally	{
	 try {
		 // Ends and dumps the performance entry inside a transaction and commits it; a failure
		 // rolls back, and cleanUp runs again in either case.
		 ctx.getDBContext().cleanUp();		 	
		 ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu)); 	
		 ctx.getDBContext().useTransaction();
		 ctx.getPerfLog().dump();		 	
		 ctx.getDBContext().commit();	
		 } catch (Throwable th) {					                    
		 ctx.getDBContext().rollback();		 			
		 th.printStackTrace();					
		 Logger logger = Logger.getLogger("jsp.footer");
		 logger.error("Performance: rollback",th);
		 } finally {
		 ctx.getDBContext().cleanUp(); 	
		 } 	
		 FuzaoThread.unregisterThread();
 }
	
//
//  At end of a page
//
if (null != ctx && (null != ctx.getGUIContext()) && (ctx.getGUIContext().isJSPForwardSet()) ) {

	StringBuffer queryString = new StringBuffer("");

    HashMap params = ctx.getGUIContext().getJSPForwardParams();
	// Parameters are joined as "?a=1&b=2", the first with "?" and the rest with "&", in the
	// HashMap's iteration order and as they stand.
	if (null != params && (params.size() > 0) ) {
		Iterator itr = params.entrySet().iterator();
		int index = 0;
		while (itr.hasNext()) {
			Map.Entry mapEntry = (Map.Entry)itr.next();
			String name = (String)mapEntry.getKey();
			String value = (String)mapEntry.getValue();
			if (index == 0) {
				queryString.append(new StringBuffer().append("?").append(name).append("=").append(value).append("").toString());
			}
			else {
				queryString.append(new StringBuffer().append("&").append(name).append("=").append(value).append("").toString());
			}
			index++;
		}
	}

	String url = ctx.getGUIContext().getJSPForwardURL();
	// Re-reads the UTF-8 bytes as ISO-8859-1, one character per byte, so "é" becomes two
	// characters in the forwarded URL.
	String utf8String = new String( queryString.toString().getBytes("UTF-8"), "ISO8859-1");
	url += utf8String;

	// Cleared first so the next page does not follow the same forward again.
	ctx.getGUIContext().setJSPForwardURL(null);
	
	out.clear();
	pageContext.forward(url);
	return;
}

out.write("\n");
out.write("\n");
out.write("\n\n\n\n");
} catch (Throwable t) {
	// Outermost handler: drops buffered output and hands the throwable to the container's
	// page-exception handling.
	if (out != null && out.getBufferSize() != 0) {
		out.clearBuffer();
	}
	if (pageContext != null) pageContext.handlePageException(t);
} finally {
	while (!_jspx_stak.empty()) ((Tag)_jspx_stak.pop()).release();
	// Returns the page context to the factory on every path, including the early returns after a
	// forward.
	if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
}
}
}
