/*
 * Serves the detail page of one category tree. Each request passes through the same steps: it
 * checks login and the page's view privilege, loads the tree by id and version or from the session
 * basket, and applies the change named by the doit parameter. It then renders a table of the
 * tree's name, spec, display and path attributes, script settings, user attributes and versions,
 * followed by the hidden forms that the page's JavaScript fills and submits. buildScriptHandler
 * and buildDropdownHandler each add one table row wrapped in its own form, and escapeHtml encodes
 * user text before it is written out. The database context and performance log held in the
 * session-scoped context are closed in finally blocks before any pending forward is followed.
 */
package cynetra;

import com.ibm.ccd.content.controls.SingleValueSpecAttributesCtrl;
import com.ibm.ccd.content.interfaces.ICategoryTree;
import com.ibm.ccd.element.common.AttrGroup;
import com.ibm.ccd.element.interfaces.IContainer;
import com.ibm.ccd.element.interfaces.INamed;
import com.ibm.ccd.element.interfaces.INode;
import com.ibm.ccd.element.interfaces.ISpec;
import com.ibm.ccd.element.interfaces.ISpecDriven;
import com.ibm.ccd.element.interfaces.ITrigoObject;
import com.ibm.ccd.element.interfaces.IUnique;
import com.ibm.ccd.element.interfaces.IVersioned;
import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.context.AustinContext;
import common.enum_.gen.AttributeGroupTypeEnum;
import common.enum_.gen.ContainerAttributeEnum;
import common.enum_.gen.ContainerTypeEnum;
import common.enum_.gen.CtgVersionEnum;
import common.enum_.gen.DirectoriesEnum;
import common.enum_.gen.SaveEventTypeEnum;
import common.enum_.gen.SessionBeanEnum;
import common.error.AustinException;
import common.gendb.GenCtgSpcSpecification;
import common.gendb.GenCtgSpcSpecificationTable;
import common.gendb.GenCtgVerVersion;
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
import common.util.ButtonList;
import common.util.Checks;
import common.util.Configuration;
import common.util.Const;
import common.util.FuzaoThread;
import common.util.LocaleUtils;
import common.util.SessionBeanBasket;
import common.util.StringUtils;
import common.util.Utils;
import common.web.webactions.Exp;
import common.web.webactions.gen.EditScriptWA;
import common.web.webactions.gen.NewScriptWA;
import common.web.webactions.gen.NewSpecWA;
import common.web.webactions.gen.SetCategoryTreeScriptWA;
import common.web.webobjects.Form;
import common.web.webobjects.JSEventHandler;
import common.web.webobjects.controls.InputCtrl;
import common.web.webobjects.controls.SelectInputCtrl;
import common.web.webobjects.controls.TextInputCtrl;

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

public class category_tree_detail extends HttpJspBase 
{
    /**
     * Page id used throughout the request for this page's URL, menu, privilege id, user-activity
     * log entry and performance timing; the script rows post back to the URL derived from it.
     */
    static int subMenu = ResourceList.PAGE_OBJ_CATEGORY_TREE_DETAIL;
    /**
     * Set once by the guarded block at the start of _jspService, so that _jspx_init runs only the
     * first time a request reaches the page.
     */
    private static boolean _jspx_inited = false;
    
    /* This displays a list of scripts. 
	 * if script will be non null, then this will be selected.
	 */
	public void buildScriptHandler(
		AustinContext ctx, 
		common.jspTools.TableBean tb, 
		ICategoryTree ct, 
		ContainerAttributeEnum type
	) 
		throws AustinException
	{
		// Three cells: the localized attribute label, the script select control and an edit-or-new
		// button.
		String[] record = new String[3];
		String[] scriptNames = null;
		// Entry build scripts are looked up by container type and this tree's id in the entry
		// build script directory; every other script attribute offers the container's own script
		// names.
		if (type == ContainerAttributeEnum.ENTRY_BUILD_SCRIPT_ENUM)
			scriptNames = Utils.getScriptsForContainerAndScriptType(
				ctx,
				ContainerTypeEnum.CATEGORY_TREE_ENUM,
				((IUnique)ct).getId(),
				DirectoriesEnum.ENTRY_BUILD_SCRIPTS_DIR_ENUM,
				true);
		else
			scriptNames = ((IContainer)ct).getScriptNames();	
		SelectInputCtrl siCtrl = new SelectInputCtrl(ctx, "script_name", scriptNames); //This control will have the value of the script name.
		siCtrl.setNoneOptionIncluded(true);
		// The attribute is read under the enum's db name, the same key that the
		// SetCategoryTreeScriptWA branch in _jspService writes when the select changes.
		String currentScript = ((ITrigoObject)ct).getAttributeValue(type.db);
		if (currentScript == null || "".equals(currentScript))
			currentScript = "";			
		siCtrl.setValue(currentScript);
		EditScriptWA esWa = null;
		// With no script set, esWa stays null and the third cell gets a new-script button instead
		// of an edit button.
		if (currentScript != null && !"".equals(currentScript))  // A script is set, so offer to edit it
		{
			
			// The expression reads, in the browser, the select named script_name inside the form
			// that tb.addRow wraps around this row below; both names are built from type.db, so
			// they must keep matching.
			Exp unused_elim_but_needed_exp = new Exp("document." + type.db + "_form" + ".script_name.value");
			// Used when the tree has no spec, so the edit action still gets a spec id.
			int specId = Checks.SPEC_ID_DEFAULT_VALUE;
			ISpec spec = ((ISpecDriven)ct).getSpec();
			if (spec != null)
				specId = spec.getId();
			// numeric script type and container type codes
			esWa = new EditScriptWA(
						ctx,
						(type == ContainerAttributeEnum.ENTRY_BUILD_SCRIPT_ENUM ? 7 : 4),
						"",
						5,
						specId,
						((IUnique)ct).getId());
			esWa.setSelScriptName(unused_elim_but_needed_exp);
		}
		// Choosing another entry in the select submits this action at once through event handler
		// slot 0, sending the attribute's db name as the type and the selected script name; an
		// empty choice reaches _jspService as an empty name and unsets the script.
		SetCategoryTreeScriptWA setScriptWa = new SetCategoryTreeScriptWA(ctx, "", type.db);
		setScriptWa.setScriptName(new Exp("document." + type.db + "_form" + ".script_name.value"));
		siCtrl.addJSEventHandler(0, new JSEventHandler(setScriptWa.getJsSubmit()));
		record[1] = siCtrl.toString();
		if (esWa != null)
		{
			record[2] = esWa.getSubmit(true) + " ";
		} else
		{
			// Uses the same script type code as the edit branch, so the new script is created for
			// the same kind of script attribute.
			NewScriptWA nsWa = new NewScriptWA(ctx, (type == ContainerAttributeEnum.ENTRY_BUILD_SCRIPT_ENUM ? 7 : 4));
			nsWa.setSequence(4);
			record[2] = nsWa.getSubmit(true);
		}
		record[0] = type.toString(ctx);
		// The prefix and suffix strings wrap the row in a form named after type.db that posts back
		// to this page with the tree id, which is the form the Exp expressions above refer to.
		tb.addRow(record,
			null,
			false,
			"<form method=post name=" + type.db + "_form" + " action='" + Tools.getURL(ctx, subMenu) + "'>",
		 	"<input type='hidden' name='ctr_id' value='" + ((IUnique)ct).getId() + "'></form>");
	}

	/**
	 * Adds a table row with a select control bound to a container attribute, shown disabled when
	 * renderFormFields is false. Its change handler calls set_core_attr_group(), which the page
	 * script defines to submit the form named after the user-defined core attribute group; for
	 * that type this is the form built here.
	 */
	public void buildDropdownHandler(
		AustinContext ctx, 
		common.jspTools.TableBean tb, 
		ICategoryTree ct, 
		ContainerAttributeEnum type,
		common.web.webobjects.controls.SelectInputCtrl siCtrl,
		boolean renderFormFields
	) 
		throws AustinException
	{
		String[] record = new String[3];
		String tagName = type.db;
		record[0] = type.toString(ctx);
		siCtrl.setNoneOptionIncluded(true);
		String currentVal = null;
		// An unset attribute selects the empty value, which the none option added above
		// represents.
		currentVal = ((ITrigoObject)ct).getAttributeValue(type.db);
		if (currentVal == null || "".equals(currentVal))
			currentVal = "";
		siCtrl.setValue(currentVal);
		siCtrl.setDisabled(!renderFormFields);  // Then it cannot be changed
		siCtrl.addJSEventHandler(0, new JSEventHandler("set_core_attr_group()"));
		record[1] = siCtrl.toString();
		tb.addRow(record,
			null,
			false,
			"<form method=post name=" + type.db + "_form" + " >" + "<input type=hidden name=doit value='" + type.db + "'>",
		 	"</form>");
	}

	/**
	 * Encodes the five HTML-special characters so user text can sit inside element content or
	 * quoted attributes. A null input returns "". For example, a<b & 'c' becomes a&lt;b &amp;
	 * &#39;c&#39;.
	 */
	private static String escapeHtml(String s)
	{
		if (s == null)
			return "";
		// Sized to the input length because most characters are copied unchanged.
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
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

/**
 * Runs once per servlet instance through the guarded check in _jspService and has no body.
 */
final public void _jspx_init() throws JspException {
  }

  /**
   * Handles every request for the page: it builds the page context, runs the page logic inside one
   * large try, and in finally always releases the tags and the page context.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    HttpSession session = null;
    JspWriter out = null;
    Stack _jspx_tags = new Stack();


    try {
      // Double-checked test: the outer check avoids locking on every request, and the inner one
      // stops two threads that both saw false from calling _jspx_init twice.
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
      // Standard JspFactory arguments: no error page URL, a session is required, an 8192-character
      // output buffer and automatic flushing.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"", true, 8192, true);
      pageContext.getServletContext();
      pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();

      out.write("<!--\n");
      out.write("-- Example Confidential\n");
      out.write("-- OCO Source Materials\n");
      out.write("-- 5724-I68.\n");
      out.write("-- (C) Copyright Example Corp. 2000, 2004 - All Rights Reserved.\n");
      out.write("-- US Government Users Restricted Rights - Use, duplication or disclosure\n");
      out.write("-- restricted by GSA ADP Schedule Contract with Example Corp.\n");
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
  out.write("\n");
  out.write("\n");
  out.write("\n");
  out.write("\n");
  out.write("\n");
      // These three headers keep browsers and proxies from caching the page, so each visit
      // reflects the tree's current state.
      response.setHeader("Pragma","no-cache");
      response.setHeader("Expires","-1");
      response.setHeader("Cache-Control","no-cache");
  out.write("\n\n");
  out.write("\n\n");
 // Replaces the ISO-8859-1 content type set above with the configured character set.
 response.setContentType( "text/html; charset=" + Const.CHARSET_VALUE ); 
  out.write("\n");
 common.context.AustinContext ctx = null;
	// Locking on the session stops two concurrent requests from the same session from each
	// creating and storing their own context bean.
	synchronized (session) {
	  ctx = 
              (common.context.AustinContext)pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
          if (ctx == null){   
            try {
              // Beans.instantiate loads the class with this servlet's class loader and calls its
              // no-argument constructor.
              ctx = (common.context.AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
            } catch (ClassNotFoundException exc) {
              throw new InstantiationException(exc.getMessage());
            } catch (Exception exc) {
              throw new ServletException(" Cannot create bean of class common.context.AustinContext", exc);
            }
		pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
          }
        }

  out.write("\n");
 FuzaoRequest rctx = new FuzaoRequest(request); 
// A trigo_login parameter marks a login request; only then is the context initialised from the
// request parameters.
String tswsLogin = StringUtils.checkString(rctx.getParameter("trigo_login"), null);
if ( null != tswsLogin ){
  ctx.initializeContextFromRequest( rctx );
}
// An unauthenticated user is sent to the login page. The buffered output is cleared first so the
// forward starts from an empty response, and the method returns at once.
if( !((ISecurityAuthenticationHandler)ctx.getSecurityContext()).isValid() ) {

// Remember the requested URL only for the secure invoker page or a login request
String parentMenuUrl = ( ( subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER) || null != tswsLogin)
    ? rctx.getRequestURI()+"?"+rctx.getQueryString() : null;
	
  ctx.getGUIContext().setJSPForwardURL( parentMenuUrl );
  out.write("\n");
  out.clear();
  pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN ) + "" );
  return;
}
try
{
    //Do page performance tracking
    FuzaoThread.registerJSP(ctx.getPageURL(subMenu)); //JSP accessor tracking
    // The outer "Page::" measurement started here is ended and dumped in the finally block near
    // the end of the request; the Header and Body sections are nested inside it.
    ctx.getPerfLog().reset();
    ctx.getPerfLog().begin( new StringBuffer().append("Page::").append(ctx.getPageURL(subMenu)).toString());

    // 1) no view privilege for this page, except for pages everybody may see
    boolean noPrivilege = subMenu!=ResourceList.PAGE_OBJ_NO_PRIVILEGE
        && subMenu!=ResourceList.PAGE_OBJ_SIGN_OUT    
        && !( (ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess( ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu)+"__view")  )
        && subMenu!=ResourceList.PAGE_OBJ_ADM_EFF_COMPANY    
        && subMenu!=ResourceList.PAGE_OBJ_RENDERER    
        && subMenu!=ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP    
        && subMenu!=ResourceList.PAGE_OBJ_SIGN_OUT;

    // 2) pages that are restricted to Austin users only
    boolean austinOnly = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();

    // help pages are never blocked
    if ((noPrivilege || austinOnly)
        && ctx.getPageId(subMenu).indexOf("HELP_")!=0) ctx.setValid(false);

    ctx.getGUIContext().setCurrentSubMenu(subMenu);
    // Used later as the company recorded in the user-activity log when the user is an Austin user.
    int trigoCompId = ctx.getCompanyId();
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
  out.write("\n");
  out.write("\n");
  out.write("\n");
  out.write("\n");
  out.write("\n");
  out.write("\n\n<!-- i18n_begin by dev1, 2004-07-19 -->\n");
  out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\t\n<!-- i18n_end by dev1, 2004-07-19 -->\n\n");
  out.write("\n");
  out.write("\n");
	// When GB18030 support is switched on in the configuration, the tooltip popup below uses a
	// specific font style; otherwise no style is added.
	String font=""; 
	if(Configuration.getValue("GB18030_enabled","off").equals("on"))
	{
		font="style=\"font-family:\u5b8b\u4f53-18030\"";
	}
  out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
  // Emits show(obj), which displays the selected option's full text in a popup: it first shows the
  // popup at zero width to measure the text's scroll width, hides it, then shows it again at that
  // width next to the mouse.
  out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n    // i18n_begin by dev2, 2004-07-12\n    var oPopup = window.createPopup();\n");
  out.write("function show(obj)\n");
  out.write("{   \n");
  out.write("    \n");
  out.write("    var display='<table><tr><td nowrap ");
  out.print(font);
  out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n");
  out.write("    display+=obj.options[obj.selectedIndex].text;\n");
  out.write("    display+='</td></tr></table>';\n");
  out.write("    oPopup.document.body.innerHTML =display; \n");
  out.write("    var popupBody = oPopup.document.body; \n");
  out.write("    // The following popup object is used only to detect what height the\n");
  out.write("    // displayed popup object should be using the scrollHeight property.\n");
  out.write("    // This is important because the size of the popup object varies\n");
  out.write("    // depending on the length of the definition text. This first\n");
  out.write("    // popup object is not seen by the user.\n");
  out.write("    oPopup.show(0, 0, 0, 25); \n");
  out.write("    var realWidth= popupBody.scrollWidth;\n");
  out.write("    // Hides the dimension detector popup object.\n");
  out.write("    oPopup.hide(); \n");
  out.write("    \n");
  out.write("    var lefter2 = event.offsetY+0;\n");
  out.write("    var topper2 = event.offsetX+0; \n");
  out.write("    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n");
  out.write("}\n");
  out.write("//i18n_end\n");
  out.write("</script>\n\n\n");
  out.write("<script>var initialTime = (new Date()).valueOf();</script>\n");
	// Measures server time for the rest of the request; it is stopped and reported into the
	// client-side sPerformance string at the end of the body.
	AustinTimer timer = new AustinTimer();
	//support for Application level Internationalization
	if ( null != rctx.getParameter("locale") ){
		String locale = rctx.getParameter("locale");
		String szLanguage = "";
		String szCountry = "";
		String szVariant = "";
		StringTokenizer st = new StringTokenizer(locale, "_");
		if ( st.hasMoreTokens() ){
			szLanguage = st.nextToken();
		}
		if ( st.hasMoreTokens() ){
			szCountry = st.nextToken();
		}
		if ( st.hasMoreTokens() ){
			szVariant = st.nextToken();
		}
		ctx.getLocaleContext().setLocale(new Locale(szLanguage, szCountry, szVariant));
	}

	//log user activity
	if ( 0x01 == (1 & ((IUserData)ctx.getSecurityContext()).getLogFlag())  ){
		int nUserId = ((IUserData)ctx.getSecurityContext()).getUserId();
		int nCompanyId = 0;
		
		// Austin users are logged against the context's current company, other users against their
		// own company.
		if ( ctx.isAustin() ){
			nCompanyId = trigoCompId;
		}else{
			nCompanyId = ((IUserData)ctx.getSecurityContext()).getCompanyId();
		}
		
		Date date = new Date();
		GenSecLogUseractivity userActivity = new GenSecLogUseractivity(nUserId, nCompanyId, subMenu, date);   
		GenSecLogUseractivityTable.insert(ctx, userActivity);
	}

    ctx.getLocalContext().setPage(subMenu);
    ctx.getPerfLog().begin(new StringBuffer().append("Page::Header::").append(ctx.getPageURL(subMenu)).toString());
    // A display_look parameter rebuilds the look before the header is rendered, so the new look's
    // style sheet is used on this page.
    if( null != rctx.getParameter("display_look") ) 
    {
       ctx.getGUIContext().buildLook(rctx.getParameter("display_look"));
     }
  out.write("\n\n<html ");
 // Right-to-left locales get dir=RTL on the html element.
 if(LocaleUtils.isBidiRegion(ctx.getLocaleContext().getLocale()))
	{   out.write(" dir=\"RTL\" "); }  
  out.write(">\n<head>\n<title>");
  out.print(Tools.displayTitle(ctx, subMenu));
  out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
  out.print(Const.CHARSET_VALUE );
  out.write("\">\n");
  out.write('\n');
  out.print(UtilBean.getHeadFont());
  out.write("\n<script src=\"/js/tools.js\"></script>\n");
  out.write("\n");
  out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n");
  out.write("\n");
  out.write("\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n");
  out.write("\n");
  out.write("\n<script>\n");
  out.write("function nyi() { alert('not yet implemented');}\n");
  out.write("Menu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n");
  out.write("//Menu.prototype.mouseHoverDisabled = true;\n");
  out.write("Menu.prototype.showTimeout = 250;\n");
  out.write("Menu.prototype.closeTimeout = 250;\n");
  out.write("</script>\n\n\n");
  out.write("\n\n");
  out.print(ctx.getGUIContext().getLook().getStyleSheet());
  out.write("\n\n");
  out.print(UtilBean.getAppFont(ctx));
  out.write("\n\n");
 
	// Session timeout handling, with a default of 1800 seconds. For 1800, the check interval is
	// 300 and the warning point 1500, so the script first fires after 1,500,000 ms and the message
	// shows 300/60 = 5 minutes.
	int max_inactive_interval = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);
	int max_inactive_interval_check = max_inactive_interval / 6;
	int max_inactive_interval_warning = max_inactive_interval-max_inactive_interval_check;
  out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
  out.print(1000*max_inactive_interval_warning);
  out.write(")\n        {\n            if (window.confirm(\"");
  out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[]{max_inactive_interval_check/60+""}));
  out.write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
  out.print(1000*max_inactive_interval_warning);
  out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
  out.print(1000*max_inactive_interval_warning);
  // The timer re-arms itself for the time left until the warning point, so activity that updates
  // the last post time delays the warning.
  out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
  out.print(1000*max_inactive_interval_warning);
  out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");
  out.print(ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[]{max_inactive_interval_check/60+""}));
  out.write("\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
  out.print(1000*max_inactive_interval_warning);
  out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
  out.print(1000*max_inactive_interval_warning);
  // Submitting the hidden reset form to /blank.jsp is a request to the server, which keeps the
  // session alive. IE4 submits it through a hidden iframe; other browsers use a small popup window
  // that writes and submits its own form.
  out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
  out.print(1000*max_inactive_interval_warning);
  out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
  out.print(1000*max_inactive_interval_warning);
  out.write(");\n    }\n</script>\n\n");
  out.write("<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
  out.print(UtilBean.getToolbarPos(ctx));
  out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n");
  out.write("\n");
  out.write("<style type=\"text/css\">\n");
  out.write(".coolButton\t{width: 20; height: 20; margin: 1px;}\n");
  out.write("</style>\n");
  out.write("\n");
  out.write("</head>\n");
  out.write("\n");
  out.write("<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");
 
  	StringBuffer topMenuFull = new StringBuffer();
  	StringBuffer topMenu = new StringBuffer();
  	// Builds the breadcrumb by walking from the current menu up to the root and putting each
  	// parent's link and a separator in front of the existing text. For a chain root A, B, current
  	// C, the result is A, separator, B, separator, bold C. The root shows its menu name; the
  	// others show their main page name.
  	TopMenu2 Menu = (TopMenu2) ctx.getMenu(subMenu);
  	IColorScheme cs = ctx.getGUIContext().getColorScheme(Menu.getColorSchemeName());
  	topMenuFull.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
  	String linkTopImg = "<td valign='middle' nowrap style='font-size:7pt' width='100%'>";
  	linkTopImg += "<b><font color='#111111'>" +  Menu.getMainPageName(ctx) + "</font></b></td>";
    topMenu.append(linkTopImg);
  	while( null != Menu.getParentMenu() ){
  		Menu = (TopMenu2) Menu.getParentMenu();
  		String sTopPageName = null == Menu.getParentMenu()  ?  Menu.getName() : Menu.getMainPageName(ctx);
  		linkTopImg = "<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='" + ctx.getPageURL(Menu.getMainPageId()) + "'>"
  		 + "<b><font color='#111111'>" +  sTopPageName+ "</font></b></a></td>";

  		topMenu = new StringBuffer(linkTopImg + "<td valign='middle'>" + cs.getSeparatorImgTag(ctx) + "</td>" + topMenu);
  	}
  	topMenuFull.append(topMenu).append("</tr></table>"); 
  out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\n");
  out.write("var page_bookmark_mylinks_extra = '';\n");
  out.write("var page_bookmark_mylinks_title = '';\n");
  out.write("var page_bookmark_mylinks_submenu_id = '';\n");
// Pages flagged for bookmarking register a link to themselves with the LastVisitedModule object in
// the left frame, if that frame exists; the link is escaped for use inside a JavaScript string.
if (ctx.getPageAddFlag(subMenu)) { 
  		String link = new StringBuffer("<a class=popupMenu ").append("target=rightframe href=\"").append(ctx.getPageURL(subMenu)).append("\">")
  		 	.append("<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=").append("\"" + "" + "\"")
  		 	.append(">").append(ctx.getPageTitle(subMenu)).append("</td></a>").toString();
  	  out.write("\n");
  out.write("   page_bookmark_mylinks_submenu_id = '");
  out.print(ctx.getPageId(subMenu));
  out.write("';\n");
  out.write("   var trigoframe = top.frames[0];\n");
  out.write("    if (trigoframe != null)\n");
  out.write("    {\n");
  out.write("        var contentframe = trigoframe.frames[0];\n");
  out.write("        if (contentframe != null)\n");
  out.write("        {\n");
  out.write("           var leftfrm = contentframe.frames[0];\n");
  out.write("           if (leftfrm != null\n");
  out.write("               && leftfrm.LastVisitedModule != null\n");
  out.write("               && leftfrm.LastVisitedModule.instance != null)\n");
  out.write("           {\n");
  out.write("               leftfrm.LastVisitedModule.instance.addLink('");
  out.print(subMenu);
  out.write("', '");
  out.print(StringUtils.escapeForJS(link));
  out.write("');\n");
  out.write("           }\n");
  out.write("        }\n");
  out.write("    }\n");
} 
  // Puts the breadcrumb into the parent window's path_of_active_page element when that element is
  // present.
  out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
  out.print(topMenuFull.toString());
  out.write("\";\n    }\n}\n\n</script>\n\n");
  out.println("<input type=hidden name=pageId value='"+subMenu+"'>");
	  out.println("<input type=hidden name=pageStr value='"+ctx.getPageId(subMenu)+"'>");

    ctx.getPerfLog().end(new StringBuffer().append("Page::Header::").append(ctx.getPageURL(subMenu)).toString());

    ctx.getPerfLog().begin(new StringBuffer().append("Page::Body::").append(ctx.getPageURL(subMenu)).toString());
    // The body is rendered only when the privilege checks above left the context valid; otherwise
    // a warning is shown.
    if( ctx.isValid() )
    {
  out.write("\n\n<script>\nfunction smartrenderer()\n{\n  this.SYNC_FAIL_JS = \"");
  out.print(StringUtils.escapeForJS(ctx.getMessage( ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL ).toString()) );
  out.write("\";\n  this.ITEM_MODIFIED_JS = \"");
  out.print(StringUtils.escapeForJS(ctx.getMessage( ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED ).toString()) );
  out.write("\";\n  return this;\n}\n\nvar  SMARTRENDERER = smartrenderer();\n</script>\n");
  out.write("\n");
  // The helper functions below copy values into hidden forms written at the end of the page and
  // submit them. They look the forms up by name only when clicked, so the form names written later
  // must match the names used here.
  out.write("\n<script language=\"JavaScript\">\n\nfunction spec_explore(id)\n{\n    var f = document.spec_explore_form;\n    f.specid.value = id;\n    f.submit();\n    return true;\n}\n\n\nfunction add_attribute(attrName, attrValue)\n{\n    var f = document.add_attribute_form;\n    f.attribute_name.value = trimSpaces(attrName);\n    f.attribute_value.value = trimSpaces(attrValue);\n\n    var s = \"\";\n    s += checkText(f.attribute_value,\n\t\t\"");
  out.print(ctx.getMessage(ResourceList.CATEGORY_INFO_ATTRIBUTE_VALUE).toString());
  out.write("\");\n    s += checkText(f.attribute_name,\n\t\t\t\"");
  out.print(ctx.getMessage(ResourceList.CATEGORY_INFO_ATTRIBUTE_NAME).toString());
  out.write("\");\n\n    if (s != \"\")\n    {\n        showFormError(s);\n        return false;\n    }\n    f.submit();\n    return true;\n}\n\nfunction delete_attribute(name)\n{\n    var f = document.delete_attribute_form;\n    f.attribute_name.value = name;\n\tif (confirm(\"");

    out.print(ctx.getMessage(ResourceList.CATEGORY_INFO_DELETE_ALL_ATTRIBUTES).toString());
    out.write("\"))\n        f.submit();\n    return false;\n}\n\n\nfunction set_display_attribute(specCtrl)\n{\n    var f = document.associate_tree_display_attr_data_form;\n    var node = getSelectedValue(specCtrl).value;\n    f.sel_node.value = node;\n    f.submit();\n    return false;\n}\n\nfunction check_version_name_form()\n{\n    var f = document.insert_new_version_form;\n    var s = \"\";\n");
  out.write("\ts += checkInvalidString(f.attribute_value, \"");
  out.print(ctx.getMessage(ResourceList.CATEGORY_INFO_VERSION_TAG_NAME).toString());
  out.write("\");\n    if (s != \"\")\n    {\n        showFormError(s);\n        return false;\n    }\n    return true;\n}\n\n\nfunction submit_rename_version_form()\n{\n    var f = document.rename_version_form;\n    var s = \"\";\n    var sel_radio = get_selected_radio(f.radio_ver_id);\n    if (sel_radio == null)\n    {\n");
  out.write("\t\tshowError(\"");
  out.print(ctx.getMessage(ResourceList.CATEGORY_INFO_SELECT_VERSION_TO_RENAME).toString());
  out.write("\");\n        return;\n    }\n\n    var id = sel_radio.value;\n");
  out.write("\ts += checkInvalidString(f.elements[\"new_version_name_\" + id], \"");
  out.print(ctx.getMessage(ResourceList.CATEGORY_INFO_VERSION_TAG_NAME).toString());
  out.write("\");\n    if (s != \"\")\n    {\n        showFormError(s);\n    }\n    else\n    {\n        f.submit();\n    }\n}\n\nfunction set_core_attr_group()\n{\n    var f = document.");
  out.print(ContainerAttributeEnum.USER_DEFINED_CORE_ATTRIBUTE_GROUP_ENUM.db);
  out.write("_form;\n    f.submit();\n    return false;\n}\n\n</script>\n\n\n\n\n");
	// doit names the change to apply, ctr_id and ctr_version pick the tree, and the core attribute
	// group value is read under the same parameter name as the dropdown's select.
	String doit = StringUtils.checkString(rctx.getParameter("doit"), "");
	int ctr_id = Checks.checkCategoryTreeId(rctx.getParameter("ctr_id"));
	// When no ctr_version is sent, the string 999999999 goes through checkVersionId instead; the
	// validity test below then decides between loading that version and loading the tree by id
	// alone.
	int desiredVersion = Checks.checkVersionId(
		StringUtils.checkString(rctx.getParameter("ctr_version"), "999999999"));
	String categoryGroupStr = StringUtils.checkString(rctx.getParameter(ContainerAttributeEnum.USER_DEFINED_CORE_ATTRIBUTE_GROUP_ENUM.db), "");
	ICategoryTree ct = null;
	// An invalid ctr_id falls back to the tree stored in the session basket, which the setBean
	// call below refreshes on every successful load.
	try
	{
		if (Checks.isCategoryTreeIdValid(ctr_id))
		{
			if (Checks.isVersionIdValid(desiredVersion))
			{
				ct = ctx.getCatalogMgr().getCategoryTreeByIdVersion(ctr_id, desiredVersion);
			}
			else
			{
				ct = ctx.getCatalogMgr().getCategoryTreeById(ctr_id);
			}
		}
		else
		{
			ct = SessionBeanBasket.getCatTree(ctx).getBean();
		}
	}
	catch (AustinException e)
	{
		// When the tree cannot be loaded, only an error and a back button are shown. The return
		// still runs the outer finally blocks, which close the database context and performance
		// log, but skips the pending-forward step.
		out.println(UtilBean.showError(ctx, ctx.getMessage(ResourceList.CATEGORY_ERROR_CATEGORY_TREE_NOT_AVAILABLE, new Object[] {"" + ctr_id}).toString()));
		BackLink bl = new BackLink(rctx);
		ButtonList buttonList = new ButtonList();
		buttonList.addButton(ctx, bl);
		out.println(ctx.getGUIContext().getLook().getScroller(subMenu, buttonList));
  out.write("\n");
  out.print(buttonList);
  out.write("\n");

		return;
	}

	// Taken from the loaded tree so that a tree from the session basket also gets its real id in
	// the forms written below.
	ctr_id = ((IUnique)ct).getId();
	ISpec spec = ((ISpecDriven)ct).getSpec();
	SessionBeanBasket.getCatTree(ctx).setBean(ct);

	boolean locked = ct.isLocked();
	// Editing controls are rendered only for the latest version of an unlocked tree.
	boolean doitAllowed = (((IVersioned)ct).isLatest() && !locked);

	BackLink back = new BackLink(rctx);
	ButtonList buttonList = new ButtonList();
	buttonList.addButton(ctx, back);
	// The button submits user_defined_logs_form, which is written near the end of the page.
	buttonList.addButton(UtilBean.getSubmitButton(ctx, ctx.getMap(ResourceList.CATALOG_MAP_USER_DEFINED_LOGS), "user_defined_logs_form", true));

	// A back link that reloads this exact tree version; forms for other pages carry it so that
	// returning lands on this detail view.
	BackLink back2 = back.addNewLink(Tools.getURL(ctx, subMenu), ctx.getMessage(ResourceList.CATEGORY_INFO_HIERARCHY_ATTRIBUTES).toString(),
		"<input type=hidden name=ctr_id value=\"" + ((IUnique)ct).getId() + "\">"
			+ "<input type=hidden name=ctr_version value=\"" + ((IVersioned)ct).getVersionId() + "\">"
			+ "<input type=hidden name=doit value=reload>");

	if (doitAllowed)
	{
		buttonList.addButton(
			UtilBean.getSubmitButton(ctx,
				ctx.getMap(ResourceList.CATALOG_MAP_NEW_HIERARCHY), "new_category_tree_form", true
			)
		);
	}
	//Only do an action if the ClassificationTree is not locked.
	if (locked)
	{
		String lockError = "";
		lockError =  ctx.getMessage(ResourceList.CATEGORY_INFO_HIERARCHY_LOCKED).toString();
		out.println(UtilBean.showResult(ctx, lockError));
	}
	else if ( doit.equals("insert_new_version")
		|| doit.equals("add_attribute")
		|| doit.equals("delete_attribute")
		|| doit.equals("delete_secondary_category_tree")
		|| doit.equals("associate_spec")
		|| doit.equals("set_display_attribute")
		|| doit.equals("rename_version")
		|| doit.equals("toggle_items_only_on_leaves")
	  || doit.equals("toggle_use_code_for_agg_syn")
		|| doit.equals(ContainerAttributeEnum.USER_DEFINED_CORE_ATTRIBUTE_GROUP_ENUM.db)
		|| doit.equals(SetCategoryTreeScriptWA.DOIT + "")
	)
	{
		// Each matching branch opens its own transaction and commits it. Any exception is shown as
		// an error message, and the finally block always cleans up the database context.
		try
		{
			String attributeName = StringUtils.checkString(rctx.getParameter("attribute_name"), "");
			String attributeValue = StringUtils.checkString(rctx.getParameter("attribute_value"), "");
		
			int versionId = Checks.checkVersionId(rctx.getParameter("radio_ver_id"));
			// The version id comes from the selected radio button, and the new name from the text
			// field whose name ends in that id: a selected radio value of 12 reads
			// new_version_name_12. An empty name skips the rename but still commits and reports
			// success.
			if ( doit.equals("rename_version") && Checks.isVersionIdValid(versionId) )
			{
				ctx.getDBContext().useTransaction(true);
				
				String newVersionName = StringUtils.checkString(rctx.getParameter("new_version_name_" + versionId), "");				
				if (!newVersionName.equals(""))
				{
					ctx.getCatalogMgr().renameVersion(ct, versionId, newVersionName);
				}
				ctx.getDBContext().commit();
				out.println(UtilBean.showResult(ctx, ctx.getMessage( ResourceList.CATEGORY_INFO_HIERARCHY_VERSIONS_SUCCESSFULLY_RENAMED ).toString()));
			}
		
			// The version tag name arrives in the attribute_value field of
			// insert_new_version_form; an empty name does nothing.
			if (doit.equals("insert_new_version") && (!attributeValue.equals("")))
			{
				ctx.getDBContext().useTransaction(true);
				ctx.getCatalogMgr().insertNewVersion(ct, CtgVersionEnum.MANUAL_MODIFICATIONS_ENUM.db, attributeValue);
				ctx.getDBContext().commit();
				out.println(UtilBean.showResult(ctx, ctx.getMessage( ResourceList.CATEGORY_INFO_HIERARCHY_SUCCESSFULLY_TAGGED ).toString()));
			}
			// Both the name and the value must be non-empty. The value is HTML-escaped before it
			// is put into the success message.
			if (doit.equals("add_attribute") && (!attributeValue.equals("")) && (!attributeName.equals("")))
			{
				ctx.getDBContext().useTransaction(true);
				ct.addToAttributeValues(attributeName, attributeValue);
				ct.toDB(2, new ArrayList(), SaveEventTypeEnum.OTHER_ENUM);
				ctx.getDBContext().commit();
				out.println(UtilBean.showResult(ctx, ctx.getMessage(ResourceList.CATEGORY_INFO_ATTRIBUTE_ADDED_SUCCESSFULLY, new Object[] {escapeHtml(attributeValue)}).toString()));
			}
	
			// Runs the delete for whatever name was sent, including an empty one.
			if (doit.equals("delete_attribute"))
			{
				ctx.getDBContext().useTransaction(true);
				ct.deleteAttribute(attributeName);
				ct.toDB(2, new ArrayList(), SaveEventTypeEnum.OTHER_ENUM);
				ctx.getDBContext().commit();
				out.println(UtilBean.showResult(ctx, ctx.getMessage(ResourceList.CATEGORY_INFO_ATTRIBUTE_DELETED_SUCCESSFULLY, new Object[] {escapeHtml(attributeName)}).toString()));
			}
	
			if (doit.equals("set_display_attribute"))
			{
				// sel_node is set by set_display_attribute() from the selected entry of the spec
				// attribute control.
				String sel_node = rctx.getParameter("sel_node");
				ctx.getDBContext().useTransaction(true);
				ct.setDisplayAttributeId(sel_node);
				ct.toDB(2, new ArrayList(), SaveEventTypeEnum.OTHER_ENUM);
				ctx.getDBContext().commit();
				out.println(UtilBean.showResult(ctx, ctx.getMessage(ResourceList.CATEGORY_INFO_ATTRIBUTE_SUCCESSFULLY_UPDATED).toString()));
			}
			if (doit.equals("toggle_items_only_on_leaves"))
			{
				ctx.getDBContext().useTransaction(true);
				// The hidden action value is the localized ON or OFF text, compared against the
				// same messages here. Any other value, including the default unchanged, leaves the
				// flag as it is but still saves and reports.
				String action = StringUtils.checkString(rctx.getParameter("action"), "unchanged");
				if (action.equals(ctx.getMessage(ResourceList.HIERARCHY_INFO_ON).toString()))
					ct.itemsOnlyOnLeaves(true);
				else if (action.equals(ctx.getMessage(ResourceList.HIERARCHY_INFO_OFF).toString()))
					ct.itemsOnlyOnLeaves(false);
				ct.toDB(2, new ArrayList(), SaveEventTypeEnum.OTHER_ENUM);
				ctx.getDBContext().commit();
				out.println(UtilBean.showResult(ctx, ctx.getMessage(ResourceList.CATEGORY_INFO_HIERARCHY_ITEMS_ON_LEAVES, new Object[] {escapeHtml(action)}).toString()));
			}
		
			if (doit.equals(SetCategoryTreeScriptWA.DOIT + ""))
			{
				// The action object is rebuilt from the request; its type is the container
				// attribute's db name, mapped back to the enum whose db name is the key written.
				SetCategoryTreeScriptWA setCtWa = new SetCategoryTreeScriptWA ( ctx, rctx );
				ctx.getDBContext().useTransaction(true);
				common.enum_.Enum catAtt = ContainerAttributeEnum.getEnumFromDbName(setCtWa.getType());
				ct.setAttributeValue(catAtt.db, setCtWa.getScriptName());
				ct.toDB(2, new ArrayList(), SaveEventTypeEnum.OTHER_ENUM);
				ctx.getDBContext().commit();
				// An empty script name means the attribute was cleared, so the unset message is
				// shown.
				if (setCtWa.getScriptName().equals(""))
					out.println(UtilBean.showResult(ctx, catAtt.toString(ctx) + (ctx.getMessage(ResourceList.CATEGORY_INFO_SUCCESSFULLY_UNSET).toString())));
				else
					out.println(UtilBean.showResult(ctx, catAtt.toString(ctx) + (ctx.getMessage(ResourceList.CATEGORY_INFO_SUCCESSFULLY_SET_TO, new Object[] {setCtWa.getScriptName()}).toString())));
			}
			// Stores the selected attribute group, or an empty string to clear it, then clears the
			// view cache for this tree so later views see the new group.
			if (doit.equals(ContainerAttributeEnum.USER_DEFINED_CORE_ATTRIBUTE_GROUP_ENUM.db + ""))
			{
				common.enum_.Enum catAtt = ContainerAttributeEnum.USER_DEFINED_CORE_ATTRIBUTE_GROUP_ENUM;
				ct.setAttributeValue(catAtt.db, categoryGroupStr);
				ct.toDB(2, new ArrayList(), SaveEventTypeEnum.OTHER_ENUM);
				ctx.getDBContext().commit();
				if (categoryGroupStr.equals(""))
					out.println(UtilBean.showResult(ctx, catAtt.toString(ctx) + (ctx.getMessage(ResourceList.CATEGORY_INFO_SUCCESSFULLY_UNSET).toString())));
				else
					out.println(UtilBean.showResult(ctx, catAtt.toString(ctx) + (ctx.getMessage(ResourceList.CATEGORY_INFO_SUCCESSFULLY_SET).toString())));
				ctx.getCtgViewMgr().cleanCacheForCtg(SessionBeanEnum.CATTREE_ENUM, ((IUnique)ct).getId()); 
			}
		}
		catch (Exception ex)
		{
			out.println(UtilBean.showError(ctx, ctx.getMessage( ResourceList.CATEGORY_ERROR_AN_ERROR_OCCURED ).toString(), ex));
		}
		finally
		{
			ctx.getDBContext().cleanUp();
		}
	}

	//List of specs for associate spec dropdown list
	GenCtgSpcSpecification [] specRecords = GenCtgSpcSpecificationTable.getByCompany(ctx, ctx.getCompanyId());
	//Leave the current spec out of the list
	String[] specNames = new String[specRecords.length - (spec == null ? 0 : 1)];
	String[] specValues = new String[specRecords.length - (spec == null ? 0 : 1)];
	int counter = 0;
	for (int i = 0; i < specRecords.length; i++)
	{
        if (spec == null || (spec != null && specRecords[i].getId() != spec.getId())) {
        	specNames[counter] = specRecords[i].getName();
			specValues[counter] = Integer.toString(specRecords[i].getId());
        	counter++;
        }
	}
	// The array first serves as the column headers and is then refilled for each row added below.
	String[] discovered = new String[] { ctx.getMessage(ResourceList.CATEGORY_INFO_NAME).toString(), ctx.getMessage(ResourceList.CATEGORY_INFO_VALUE).toString(), "" };
	TableBean tb = new TableBean(null, ctx, subMenu, ctx.getMessage(ResourceList.CATEGORY_INFO_HIERARCHY_DETAIL_FOR).toString() + " " + "\"" + ((INamed)ct).getName() + "\"", discovered.length, discovered, null, "");

	discovered[0] = ctx.getMessage(ResourceList.CATEGORY_INFO_NAME).toString();
	discovered[1] = ((INamed)ct).getName();
	discovered[2] = "";
	tb.addRow(discovered);
	discovered[0] = ctx.getMessage(ResourceList.CATEGORY_INFO_SPEC).toString();
	// The link calls spec_explore(), which submits spec_explore_form to the spec tree page with
	// this spec id.
	discovered[1] = spec == null ? "" : "<a href='' onclick='spec_explore(\"" + spec.getId() + "\"); return false;'>" + spec.getName() + "</a></center>";
	tb.addRow(discovered);

    // get the display attribute
    INode attributeToDisplay = ((IContainer)ct).getDisplayAttribute();
	System.out.println(" 9 [category_tree_detail.jsp] attributeToDisplay -> " + attributeToDisplay);
    // An editable display-attribute chooser is shown only when editing is allowed and the tree has
    // a spec to choose attributes from; otherwise the current attribute's path is shown as text.
    if (doitAllowed && spec != null)
    {
		SingleValueSpecAttributesCtrl attrs = new SingleValueSpecAttributesCtrl(ctx, spec, "sel_spec_attrs", true);
		attrs.setNoneOptionIncluded(false);

		attrs.setValue(attributeToDisplay.getId()+"");
		Form displayCategory = new Form(ctx, "associate_tree_display_attr_data");
		String displayDesc = ctx.getMessage(ResourceList.CATEGORY_INFO_HIERARCHY_DISPLAY_ATTRIBUTE).toString();
		displayCategory.addCtrl(attrs);

		// The button passes the control's JavaScript handle to set_display_attribute(), which
		// copies the selected node into associate_tree_display_attr_data_form.
		String sb = "<center><table border='0' cellspacing='0' cellpadding='1'><tr><td>"
			+ UtilBean.getSubmitButtonJS(ctx, ctx.getImage( ResourceList.COMMON_IMAGE_ADD_BUTTON ),
				ctx.getMessage(ResourceList.CATEGORY_INFO_SET_DISPLAY_ATTRIBUTE).toString(), "onclick='set_display_attribute("
					+ attrs.getJSHandle() + ") ; return false'", true, null)
			+ "</td>"
			+ "</tr></table></center>";
	
		tb.addRow(new Object[] { displayDesc, attrs, sb } , displayCategory);
	}
	else
	{
        discovered[0] = ctx.getMessage(ResourceList.CATEGORY_INFO_SELECTED_DISPLAY_ATTRIBUTE).toString();
		discovered[1] = attributeToDisplay == null ? "" : "" + attributeToDisplay.getPath();
		discovered[2] = "";
		tb.addRow(discovered);
	}

    // get the path displayAttr
    INode pathAttributeToDisplay = ct.getPathAttribute();
	discovered[0] = ctx.getMessage(ResourceList.CATEGORY_INFO_PATH_ATTRIBUTE).toString();
   	discovered[1] = pathAttributeToDisplay == null ? "" : "" + pathAttributeToDisplay.getPath();
	discovered[2] = "";
	tb.addRow(discovered);

	// The select is named after the core attribute group's db name, so the submitted value arrives
	// under the parameter read into categoryGroupStr.
	SelectInputCtrl siCtrl = AttrGroupCtrl.getAttrGroupDropDownCtrl(
		ctx,
		ContainerAttributeEnum.USER_DEFINED_CORE_ATTRIBUTE_GROUP_ENUM.db,
		AttrGroup.getAllAttrGroupIdNameByType(ctx, AttributeGroupTypeEnum.GENERAL_ENUM),
		null,
		null,
		true
	);

	// The dropdown is disabled when editing is not allowed; the script rows are added in the order
	// entry build, pre, main and post save.
	this.buildDropdownHandler(ctx, tb, ct, ContainerAttributeEnum.USER_DEFINED_CORE_ATTRIBUTE_GROUP_ENUM, siCtrl, doitAllowed);
	this.buildScriptHandler(ctx, tb, ct, ContainerAttributeEnum.ENTRY_BUILD_SCRIPT_ENUM);
	this.buildScriptHandler(ctx, tb, ct, ContainerAttributeEnum.PRE_SCRIPT_NAME_ENUM);
	this.buildScriptHandler(ctx, tb, ct, ContainerAttributeEnum.SCRIPT_NAME_ENUM);
	this.buildScriptHandler(ctx, tb, ct, ContainerAttributeEnum.POST_SAVE_SCRIPT_NAME_ENUM);

	if (doitAllowed)
	{
		String baseURL = Tools.getURL(ctx, subMenu);
		// The form checks the tag name in check_version_name_form() before posting
		// insert_new_version with this tree's id and the back link's fields.
		String v = "<form method=post name=insert_new_version_form " +
			"onsubmit='return check_version_name_form(); ' " +
			"action='" + baseURL + "'>" +
			"<input type=hidden name=doit " +
				"value='insert_new_version'>" +
			"<input type=hidden name=ctr_id value=\"" + ctr_id + "\">" +
			back.getIntoForm();
	
		discovered[0] = ctx.getMessage(ResourceList.CATEGORY_INFO_ADD_VERSION_WITH_NAME).toString();
		discovered[1] = "<input type=text name=attribute_value>";
		discovered[2] =  "<center>" + UtilBean.getSubmitButton(ctx, ctx.getImage( ResourceList.COMMON_IMAGE_ADD_BUTTON ),
				ctx.getMessage(ResourceList.CATEGORY_INFO_FREEZE_CONTENTS_OF_CATEGORY_TREE).toString(), "insert_new_version_form", true, null) + "</center>";
		tb.addRow(discovered,
			null,
			false, 
			v,
			"</form>");
	}
	// The following bits display the ClassificationTree Attributes
	HashMap a = ((IContainer)ct).getAttributes();

	discovered[2] = "";
	if (a.size() == 0)
	{
		discovered[0] = ctx.getMessage(ResourceList.CATEGORY_INFO_NAME).toString();
		discovered[1] = ctx.getMessage(ResourceList.CATEGORY_INFO_NO_ATTRIBUTES).toString();
	}
	else
	{	Set set = a.keySet();
		Iterator i = set.iterator();
		while (i.hasNext())
		{
			String key = (String) i.next();
			// Skip system attributes
			if (((IContainer)ct).isSystemAttribute(key)) continue ;
			discovered[0] = escapeHtml(key);
			ArrayList al = (ArrayList) a.get(key);
	
			discovered[1] = "";
			for (int j = 0; j < al.size(); j++)
			{
				discovered[1] += escapeHtml((String) al.get(j)) + "<br>";
			}				
			if (!doitAllowed)
			{
				discovered[2] = "";
			}
			else
			{
				discovered[2] = "<center>"
				+ UtilBean.getSubmitButtonJS(ctx,
						ctx.getImage( ResourceList.COMMON_IMAGE_DELETE_BUTTON ),
						"onclick='delete_attribute(\"" + escapeHtml(StringUtils.escapeForJS(key)) + "\") ; return false'", true, null)
				+ "</center>";
			}
			tb.addRow(discovered);
		}	
	}
	if (doitAllowed)
	{
		// The two text inputs hold the new attribute's name and value; add_attribute() trims and
		// checks them, copies them into add_attribute_form and submits it.
		InputCtrl left = new TextInputCtrl(ctx, "a", "", 20);
		InputCtrl right = new TextInputCtrl(ctx, "b", "", 20);
		
		Form addAttribute = new Form(ctx, rctx, "add_attribute_data", new InputCtrl[]{left,right});
		String sb = "<center>"
			+ UtilBean.getSubmitButtonJS(ctx,
				ctx.getImage( ResourceList.COMMON_IMAGE_ADD_BUTTON ),
				"onclick='add_attribute(" + left.getJSHandle() + ".value , " + right.getJSHandle() + ".value) ; return false'", true, null)
			+ "</center>";

		tb.addRow(new Object[] { left, right, sb}, addAttribute);
	}
	// The checkbox is always disabled and only shows the current state; changes go through the
	// toggle form.
	discovered[0] = "<input type=checkbox" + (ct.itemsOnlyOnLeaves() ? " CHECKED " : " ") + " DISABLED>";
	discovered[1] = "<b>" + ctx.getMessage(ResourceList.CATEGORY_INFO_ITEMS_ONLY_ON_LEAVES).toString() +"</b>";
	if (doitAllowed)
	{
		discovered[2] = "<center>"
			+ UtilBean.getSubmitButton(ctx, ctx.getMap(ResourceList.COMMON_MAP_TOGGLE), "items_only_on_leaves_toggle_form", true)
			+ "</center>";

	}
	else
	{
		discovered[2] = "";
	}
	// The hidden action value is the opposite of the current state: OFF when items are currently
	// limited to leaves, ON otherwise.
	tb.addRow(discovered,
		null,
		false,
		"<form method=post name=items_only_on_leaves_toggle_form action='" + Tools.getURL(ctx, subMenu) + "' onsubmit='return true;'>" +
		"<input type=hidden name=doit value=\"toggle_items_only_on_leaves\">" +
		back.getIntoForm() + 
		"<input type=hidden name=action value=" + (ct.itemsOnlyOnLeaves() ? ctx.getMessage(ResourceList.HIERARCHY_INFO_OFF).toString() : ctx.getMessage(ResourceList.HIERARCHY_INFO_ON).toString()) + ">" +
		"<input type=hidden name=ctr_id value=\"" + ctr_id + "\">",
		"</form>");
	out.println(tb.displayTable() + "<br>");

/************ Get and display versioning info ************/
	ArrayList versions = ctx.getCatalogMgr().getVersionSummaryForObject(ct);
	// The table appears only when the summary has more than one entry. The loop starts at index 1,
	// so three entries give rows for entries 1 and 2.
	if (versions.size() > 1)
	{
		/**********************************************************************/
		/*                  Display Version Information Table                 */
              discovered = new String [] { "", ctx.getMessage(ResourceList.CATEGORY_INFO_DATE).toString(), ctx.getMessage(ResourceList.CATEGORY_INFO_TYPE).toString(), ctx.getMessage(ResourceList.CATEGORY_INFO_NAME).toString() };
		boolean[] sortable = new boolean[] { false, true, true, false };
		TableBean versionTable = new TableBean(rctx, ctx, subMenu, ctx.getMessage(ResourceList.CATEGORY_INFO_VERSION_SUMMARY_FOR).toString() + " " + "\"" + ((INamed)ct).getName() + "\"", discovered.length, discovered, null, "");
		versionTable.setSortColumns(sortable);
	
		// The radio buttons and name fields of the table below sit inside this form, which
		// submit_rename_version_form() checks and submits.
		out.println(
			"<form method=post name=rename_version_form action='" + Tools.getURL(ctx, subMenu) + "' " +
				"onsubmit='return true;' >\n" +
			"<input type=hidden name=doit value=rename_version>\n" +
			back.getIntoForm() +
			"<input type=hidden name=ctr_id value=" + ((IUnique) ct).getId() + ">\n"
		);
	
		for (int ver = 1; ver < versions.size(); ver++)
		{
			GenCtgVerVersion myVersion = (GenCtgVerVersion) versions.get(ver);
			// Each row's radio value is the version id, and the name field's name ends in that id,
			// which is the pairing the rename branch depends on.
			discovered[0] = "<input type=radio name=radio_ver_id value='" + myVersion.getId() + "'" +
				" >";
			discovered[1] = "" + ctx.getDateContext().formatDateAsUserSpecified(
					ctx.getDateContext().addDateForDisplay(myVersion.getDate()), true);
			discovered[2] = ((common.enum_.Enum)(CtgVersionEnum.getEnumFromDbName(myVersion.getType()))).toString(ctx);
	
			discovered[3] =	"<input type=text value=\"" + escapeHtml(myVersion.getName()) + "\" " +
				"name=new_version_name_" + myVersion.getId() + " size=30 maxlength=50>\n";
	
			versionTable.addRow(discovered);
		} // for rows
		out.println(versionTable.displayTable());
	
		out.println("</form>");
	
		// The rename button is added only when the version table is shown, since it needs the
		// table's form.
		buttonList.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getMap(ResourceList.CATALOG_MAP_RENAME_VERSION), 
						ctx.getMessage(ResourceList.CATEGORY_INFO_RENAME_VERSION_TAG).toString(), "onclick='submit_rename_version_form(); return false;'", true, null ));
	}

/*********************************************************************/
/*                        Display the Button Bar                     */
  out.write("\n\n");
  // The button list is written twice: once inside the look's scroller and once on its own.
  out.println(ctx.getGUIContext().getLook().getScroller(subMenu, buttonList));
  out.write("\n\n");
  out.print(buttonList);
  out.write("\n\n");
  // The hidden forms below are the targets of the buttons and script functions above; their names
  // and doit values must match those used there.
  out.print(NewSpecWA.getFormAndJS(ctx, back2));
  out.write("\n\n<form method=post name=user_defined_logs_form action='");
  out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_USER_DEFINED_LOGS_CONSOLE));
  out.write("' onsubmit='return true'>\n");
  out.write("  <input type=hidden name=doit value='edit'>\n");
  out.write("  <input type=hidden name=udl_container_type value='");
  out.print(ContainerTypeEnum.CATEGORY_TREE_ENUM.db);
  out.write("'>\n");
  out.write("  <input type=hidden name=udl_container_id value='");
  out.print(ctr_id);
  out.write("'>\n");
  out.write("  ");
  out.print(back2.getIntoForm());
  out.write("\n</form>\n\n<form method=post name=view_category_tree_detail_form action='");
  out.print(Tools.getURL(ctx, subMenu));
  out.write("'>\n");
  out.write("  <input type=hidden name=ctr_id value=");
  out.print(ctr_id);
  out.write(">\n");
  out.write("  ");
  out.print(back2.getIntoForm());
  out.write("\n</form>\n\n<form method=post name=spec_explore_form action='");
  out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_SPEC_TREE));
  out.write("'>\n");
  out.write("  <input type=hidden name=doit value='view'>\n");
  out.write("  <input type=hidden name=specid value=''>\n");
  out.write("  ");
  out.print(back2.getIntoForm());
  out.write("\n</form>\n\n<form method=post name=delete_attribute_form action='");
  out.print(Tools.getURL(ctx, subMenu));
  out.write("'>\n");
  out.write("  <input type=hidden name=doit value='delete_attribute'>\n");
  out.write("  <input type=hidden name=ctr_id value=\"");
  out.print(ctr_id);
  out.write("\">\n");
  out.write("  <input type=hidden name=attribute_name value=\"\">\n");
  out.write("  ");
  out.print(back.getIntoForm());
  out.write("\n</form>\n\n");
  out.write("\n");
  out.write("\n");
  out.write("\n");
  out.write("\n");
  out.write("\n\n<form method=post name=new_category_tree_form action='");
  out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_CTR_CREATE));
  out.write("' onsubmit='return true;'>\n");
  out.write("  <input type=hidden name=doit value='new'>\n");
  out.write("  ");
  out.print(back2.getIntoForm());
  out.write("\n</form>\n\n");
  out.print(NewScriptWA.getFormAndJS(ctx, back2));
  out.write("\n");
  out.print(EditScriptWA.getFormAndJS(ctx, back2));
  out.write("\n");
  out.print(SetCategoryTreeScriptWA.getFormAndJS(ctx, back));
  out.write("\n\n\n<form method=post name=add_attribute_form action='");
  out.print(Tools.getURL(ctx, subMenu));
  out.write("'>\n");
  out.write("  <input type=hidden name=doit value='add_attribute'>\n");
  out.write("  <input type=hidden name=ctr_id value=\"");
  out.print(ctr_id);
  out.write("\">\n");
  out.write("  <input type=hidden name=attribute_name>\n");
  out.write("  <input type=hidden name=attribute_value>\n");
  out.write("  ");
  out.print(back.getIntoForm());
  out.write("\n</form>\n\n<form method=post name=associate_spec_form action='");
  out.print(Tools.getURL(ctx, subMenu));
  out.write("'>\n");
  out.write("  <input type=hidden name=doit value=associate_spec>\n");
  out.write("  <input type=hidden name=sel_spec>\n");
  out.write("  <input type=hidden name=spec_id>\n");
  out.write("  <input type=hidden name=ctr_id value=\"");
  out.print(ctr_id);
  out.write("\">\n");
  out.write("  ");
  out.print(back.getIntoForm());
  out.write("\n");
  out.write("  <input type=hidden name=sel_spec>\n");
  out.write("</form>\n\n<form method=post name=associate_tree_display_attr_data_form action='");
  out.print(Tools.getURL(ctx, subMenu));
  out.write("'>\n");
  out.write("  <input type=hidden name=doit value=set_display_attribute>\n");
  out.write("  <input type=hidden name=sel_node>\n");
  out.write("  <input type=hidden name=ctr_id value=\"");
  out.print(ctr_id);
  out.write("\">\n");
  out.write("  ");
  out.print(back.getIntoForm());
  out.write("\n</form>\n\n");
  // Adds the form that TableBean uses for the page's table actions.
  out.print(TableBean.displayForm(ctx, rctx, subMenu));
  out.write("\n\n");
/*********************************************************************/
/*                        Page Footer 					                 */
  out.write("\n");
  out.write("\n");
  out.write("\n");
  out.write("\n\n\n<!-- start footer -->\n\n");
  }
	else
	{
		out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
		out.println("You do not have privilege to access this page.<br>");
		out.println(ctx.getGUIContext().getLook().endParagraph());

		// reset the validity status for later checks
		ctx.setValid(true);
	}

	ctx.getPerfLog().end(new StringBuffer().append("Page::Body::").append(ctx.getPageURL(subMenu)).toString());
  // Client time is measured from initialTime, set when the head began loading.
  out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

	try
	{
		// Any failure while reporting timing is only printed, so it cannot turn a rendered page
		// into the error page.
		timer.stop();
		out.print("sPerformance += \"[Server (ms): ");
		out.println(new StringBuffer().append(timer.getDiff()).append("]\";").toString());

		AustinPerformance.update(subMenu, timer.getDiff());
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
		/* send the browser to the static error page */
	
		String page_link_to_show = "";
		// Any failure in the page sends the top window to the static error page through a script,
		// instead of passing the exception on.
		page_link_to_show += "<script language=\"JavaScript\">\n";
		page_link_to_show += "top.document.location.href = \""
			+ Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR)
			+ "\"\n";
		page_link_to_show += "</script>\n";
	
		/* don't forward exception */
		try	{
			if (!(t instanceof AustinException)) Logger.getLogger("jsp.footer").error("Not an AustinException", t);

			// The stack trace is shown in place of the redirect only when the configuration sets
			// exception_visible to true and the user is an Austin user.
			if ("true".equals(Configuration.getValue("exception_visible", ""))
			   && ctx.isAustin())
			{
				CharArrayWriter buf = new CharArrayWriter( 1000 );
				PrintWriter pw = new PrintWriter( buf );
				t.printStackTrace( pw );
				page_link_to_show = UtilBean.showError( ctx, buf.toString());
				pw.close();
			}
		}
		catch (Throwable ignored)
		{
		}
		finally
		{
			// Written in finally so that the redirect or the trace is output even if the logging
			// above fails.
			out.println(page_link_to_show);
		}
  }
  finally
  {
    // cleanUp() in a separate try so that the page always releases its DB context
    try {
      // The database context is cleaned up first. The outer performance measurement is then ended
      // and the log is dumped inside a fresh transaction that is committed, or rolled back on
      // failure; a final cleanup runs in either case.
      ctx.getDBContext().cleanUp();
      ctx.getPerfLog().end(new StringBuffer().append("Page::").append(ctx.getPageURL(subMenu)).toString());
      ctx.getDBContext().useTransaction();
      ctx.getPerfLog().dump();
      ctx.getDBContext().commit();
    } catch(Throwable t) {
      ctx.getDBContext().rollback();
      t.printStackTrace();
      Logger.getLogger("jsp.footer").error("Performance: rollback", t);
    }
    finally {
      ctx.getDBContext().cleanUp();
    }

    // Unregisters the page thread that was registered when the request began.
    FuzaoThread.unregisterThread();
  }

	// A forward requested during the page is followed only here, after cleanup. Its parameters
	// become a query string such as ?a=1&b=2, in the map's iteration order.
	if ( null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet())
	{
		// append the forward parameters as a query string

		StringBuffer tstrQuery = new StringBuffer("");
		HashMap map =   ((HashMap) ctx.getGUIContext().getJSPForwardParams());
		if( null != map && map.size() > 0 )
		{
			Iterator it = map.entrySet().iterator();
			int i = 0;
			while(it.hasNext())
			{
	  			Map.Entry e = (Map.Entry)it.next();
	  			String key = (String)e.getKey();
	  			String value = (String)e.getValue();
	  			if ( i == 0 )
	  			{
	  				tstrQuery.append( new StringBuffer().append("?").append(key).append("=").append(value).append("").toString() );
	  			}
	  			else
	  			{
	 				tstrQuery.append(new StringBuffer().append("&").append(key).append("=").append(value).append("").toString());
	  			}
	  			i++;
			}
		}

		// The query string's UTF-8 bytes are read back as ISO8859-1, so each byte becomes one
		// character in the forward URL.
		String tstrForwardTemp =  new StringBuffer().append(ctx.getGUIContext().getJSPForwardURL())
			.append(new String(tstrQuery.toString().getBytes("UTF-8"), "ISO8859-1"))
			.toString();
		// The forward URL is cleared before forwarding so a later request does not repeat it.
		ctx.getGUIContext().setJSPForwardURL(null);	

		out.clear();
 pageContext.forward(tstrForwardTemp); 
	}
	else
	{
  out.write("\n");
  out.write("\n");
  out.write("\n\n\n");
  out.write("\n");
	}
} catch( Throwable t ) { 
    // Any throwable that escapes the page discards buffered output and is passed to the page
    // context's exception handling.
    if (out != null && out.getBufferSize() != 0)
    {
        out.clearBuffer();
    }
    if (pageContext != null)
    {
        pageContext.handlePageException(t);
    }
} finally { 
	// Releases any tag handlers still on the stack, then returns the page context to the factory
	// if one was obtained.
	while (!_jspx_tags.empty())
	{
		((Tag) _jspx_tags.pop()).release();
	}
	if ( null != _jspxFactory ) 
	{
   		_jspxFactory.releasePageContext(pageContext);
	}
}
  }
}
