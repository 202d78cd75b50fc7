/*
 * Renders a pop-up page for editing the rule script stored in one facet of a spec node, and saves
 * the script to that node when it parses. Each request gets or creates the session's
 * AustinContext, sends users who are not logged in to the login page and users without rights to
 * the no-privilege page, then reads the node path and facet type from the request. A "save" action
 * parses the submitted text and, if it parses, adds it to the node. "edit" or "view" loads the
 * stored text. Each action then redraws the rule table inside a form whose hidden fields post back
 * as "save". A finally block always cleans up and commits the database context and unregisters the
 * thread before any pending forward runs.
 */
package cynetra;

import com.ibm.ccd.element.interfaces.IMutableNode;
import com.ibm.ccd.element.interfaces.INode;
import com.ibm.ccd.element.interfaces.ISpec;
import com.ibm.ccd.element.interfaces.ISpecView;
import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.context.AustinContext;
import common.enum_.gen.DynamicRuleTypeEnum;
import common.enum_.gen.SchemaFacetEnum;
import common.enum_.gen.ScriptContextEnum;
import common.error.AustinException;
import common.interpreter.engine.Script;
import common.jspTools.UtilBean;
import common.locale.AustinMessage;
import common.locale.ResourceList;
import common.logger.Logger;
import common.menu.Tools;
import common.security.ObjectActionInfo;
import common.security.interfaces.ISecurityAccessHandler;
import common.security.interfaces.ISecurityAuthenticationHandler;
import common.util.ButtonList;
import common.util.Configuration;
import common.util.Const;
import common.util.FuzaoThread;
import common.util.LocaleUtils;
import common.util.StringUtils;
import common.view.DynamicRuleTable;
import common.web.webobjects.Form;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import org.apache.jasper.runtime.JspException;

public class validation_rule_editor
  extends HttpJspBase
{

  //
  // ***** JSP Specific *****
  //
  static final String cvsHeader
    = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/src/java/com/ibm/ccd/content/jsp/validation_rule_editor.jsp#1 $";
  static final String cvsTagName = "$Name:  $";

  //
  // Menu Information
  //
  static int subMenu = ResourceList.PAGE_OBJ_VALIDATION_RULE_EDITOR ;

  /**
   * Returns true only when Script.getScript parses the text without throwing AustinException, so a
   * save is accepted or refused on whether the script parses. A null rule is treated as an empty
   * script rather than failing.
   */
  private boolean isValidationRuleValid(AustinContext austinContext, String rule)
  {
    if (rule == null)
    {
      rule = "";
    }
    
    boolean status = false;
    
    try
    {
      Script.getScript(austinContext, new StringReader(rule));
      status = true;
    }
    catch (AustinException ex)
    {
      status = false;
    }

    return status;
  }

  /**
   * Escapes the five HTML-special characters so a value can sit inside a double-quoted attribute.
   * For example, a"b<c becomes a&quot;b&lt;c. Null gives an empty string, so the attribute is
   * never the text "null".
   */
  private static String escapeHtml(String s)
  {
    if (s == null)
    {
      return "";
    }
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
   * Uses the same parse-only test as isValidationRuleValid. The save branch calls this one for
   * facets that are not validation or string-enumeration rules, and a failure then reports the
   * value-rule category in the syntax error.
   */
  private boolean isValueRuleValid(AustinContext austinContext, String rule)
  {
    if (rule == null)
    {
      rule = "";
    }
    
    boolean status = false;
    
    try
    {
      Script.getScript(austinContext, new StringReader(rule));
      status = true;
    }
    catch (AustinException ex)
    {
      status = false;
    }

    return status;
  }

  //
  // Optional initialization
  //
  private static boolean _jspx_inited = false;

  /**
   * Runs no setup. _jspService calls it at most once, behind the _jspx_inited double check.
   */
  public final void _jspx_init()
    throws JspException
    {
    }

  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

JspFactory _jspxFactory = null;
PageContext pageContext = null;
HttpSession session = null;
JspWriter out = null;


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
  // This charset is replaced further down by Const.CHARSET_VALUE. That happens before any HTML
  // body is written, so the later value is the one that applies.
  response.setContentType("text/html;charset=ISO-8859-1");
  // Asks for a session, an 8192-character buffer and auto-flush. Because nothing has been flushed
  // yet, the later out.clear() calls can drop buffered output before forwarding.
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
// Headers that stop browsers and proxies from caching the page, so each open or post shows the
// node's current rule.
response.setHeader("Pragma", "no-cache");  
response.setHeader("Expires", "-1");
response.setHeader("Cache-Control", "no-cache");
out.write("\n\n");
out.write("\n\n");
response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
out.write("\n");


 /***************************************************
  * 1) Create and initialize context               
  ****************************************************/
  AustinContext austinContext = null;
  {
    // Locking on the session means two concurrent requests in one session cannot each create and
    // store their own AustinContext under "ctx".
    synchronized (session)
    {
      austinContext = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
      if (austinContext == null)
      {
        try
        {
          austinContext = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
        }
        catch (ClassNotFoundException ex)
        {
          throw new InstantiationException(ex.getMessage());
        }
        catch (Exception ex)
        {
          throw new ServletException(" Cannot create bean of class " + "common.context.AustinContext", ex);
        }
        pageContext.setAttribute("ctx", austinContext, PageContext.SESSION_SCOPE);
      }
    }
  }

out.write("\n");


 /***************************************************
  * 2) Catch trigo_login token from request
  ****************************************************/
  FuzaoRequest req = new FuzaoRequest(request);

  // 2.1) Catch trigo_login as an indication that we should
  //       initialize the context from the request
  String trigo_login = StringUtils.checkString(req.getParameter("trigo_login") , null) ;
  // Any non-empty trigo_login parameter, whatever its value, makes the context reinitialise itself
  // from this request.
  boolean trigoLogin = (null != trigo_login) ;
    
  // 2.2) Initialize context from request
  if (trigoLogin) 
  {
    austinContext.initializeContextFromRequest(req);
  }
  
  // 2.3) Forward to the login page when not authenticated
  if (!((ISecurityAuthenticationHandler) austinContext.getSecurityContext()).isValid())
  {
    // The return URL is null unless trigo_login was sent. For example, a request with
    // trigo_login=1 stores this page's URI plus its query string, while a plain unauthenticated
    // request stores null.
    String furl = (subMenu != ResourceList.PAGE_OBJ_SECURE_INVOKER && !trigoLogin)
      ? null
      : req.getRequestURI() + "?" + req.getQueryString();
    austinContext.getGUIContext().setJSPForwardURL(furl) ;

out.write("\n");


    // Drops the buffered preamble so the forward to the login page starts from an empty response.
    out.clear();
   
    pageContext.forward(String.valueOf(Tools.getURL(austinContext, ResourceList.PAGE_OBJ_ENTER_LOGIN))) ;

return ;
  }

 /***************************************************
  * 3) Wrap up page in try, catch, and finally block
  ****************************************************/
  try
  {
  // Paired with FuzaoThread.unregisterThread in the finally block, so the registration is undone
  // whether the page succeeds, fails or returns early.
  FuzaoThread.registerJSP(austinContext.getPageURL(subMenu));

  // The perf log is reset and begun here and ended and dumped in the finally block under the same
  // "Page::" label.
  austinContext.getPerfLog().reset() ;
  austinContext.getPerfLog().begin("Page::" + austinContext.getPageURL(subMenu)) ;
 
  //
  // Make sure user has access to this page.
  //   Note: Some pages should be accessible by everybody (e.g. no privilege page).
  //   Note: austinOnly pages are not shown to non-austin users.
  //
  boolean hasAccess = (     subMenu == ResourceList.PAGE_OBJ_NO_PRIVILEGE
                                || subMenu == ResourceList.PAGE_OBJ_SIGN_OUT
                                || ( ((ISecurityAccessHandler) austinContext.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId((austinContext.getPageId(subMenu) + "__view" ))))
                                || subMenu == ResourceList.PAGE_OBJ_ADM_EFF_COMPANY
                                || subMenu == ResourceList.PAGE_OBJ_RENDERER
                                || subMenu == ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP
                                || subMenu == ResourceList.PAGE_OBJ_SIGN_OUT) ;
                                
  // True only for pages flagged as austin-only when the current user is not an austin user.
  boolean austinOnly = (austinContext.getPageAustinOnlyFlag(subMenu) && !austinContext.isAustin());
  
  // Pages whose id starts with "HELP_" are never forwarded away, even without access. For others,
  // the context is marked invalid before forwarding to the no-privilege page.
  if ((!hasAccess || austinOnly) &&
    austinContext.getPageId(subMenu).indexOf("HELP_") != 0)
  {
    austinContext.setValid(false);
    out.clear();
    pageContext.forward(String.valueOf(Tools.getURL(austinContext, ResourceList.PAGE_OBJ_NO_PRIVILEGE))) ;
    return ;
  }
    // Change pagecontext so button is selected.
    austinContext.getGUIContext().setCurrentSubMenu(subMenu) ;

    austinContext.getCompanyId();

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



  //----------------------------------------------------
  // Declarations
  //----------------------------------------------------
  String fontAttributes = "";
  // The font style is added to the popup markup only when the GB18030_enabled setting is exactly
  // "on". With the default "off" the attribute string stays empty.
  if (Configuration.getValue("GB18030_enabled","off").equals("on"))
  { 
    fontAttributes = "style=\"font-family:\u5b8b\u4f53-18030\"";
  }

out.write("\n\n");
// The client script shows the full text of a select's chosen option in a popup. It first shows the
// popup at zero width to read scrollWidth, hides it, then reopens it at that width near the mouse
// position.
out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\n\n<script>\nvar initialTime = (new Date()).valueOf();\n\n// i18n_begin by jdoe, 2004-07-12\nvar oPopup = window.createPopup();\n\nfunction show(obj)\n{   \n    var display='<table><tr><td nowrap ");
out.print(fontAttributes);
out.write("  style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt ; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n\n//i18n_end\n</script>\n");

   // Started here and stopped just before the closing script, so the server time printed to the
   // client covers locale handling, the save or load, and the table rendering.
   AustinTimer timer = new AustinTimer() ;
   // Splits the language parameter on underscores into up to three parts. For example, "fr_CA"
   // gives language fr, country CA and an empty variant, while "en" gives only a language. Any
   // fourth part is ignored.
   if (null != req.getParameter("language"))
   {
    String language_country_variant = req.getParameter("language") ;
    String language="", country="", variant="" ;
    StringTokenizer profileTokenizer = new StringTokenizer(language_country_variant, "_") ;
    if (profileTokenizer.hasMoreTokens())
    {
      language = profileTokenizer.nextToken() ;
      if (profileTokenizer.hasMoreTokens())
      {
        country = profileTokenizer.nextToken() ;
        if (profileTokenizer.hasMoreTokens())
        {
          variant = profileTokenizer.nextToken() ;
        }
      }
    }
    austinContext.getLocaleContext().setLocale(new Locale(language, country, variant)) ;
   }
   
out.write("\n\n<html ");
// Right-to-left locales get dir="RTL" on the html element, so the whole page is mirrored.
if (LocaleUtils.isBidiRegion(austinContext.getLocaleContext().getLocale())) { out.write(" dir=\"RTL\" "); } 
out.write(">\n<head>\n<title>");
out.print(Tools.displayTitle(austinContext, subMenu));
out.write("</title>\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
out.print(Const.CHARSET_VALUE);
out.write("\">\n");
out.print(UtilBean.getHeadFont());
out.write("\n<script src=\"/js/tools.js\"></script>\n");
out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
out.write("\n");
out.print(austinContext.getGUIContext().getLook().getStyleSheet());
out.write("\n");
out.print(UtilBean.getAppFont(austinContext));
out.write("\n\n</head>\n<!-- body bgcolor=\"#FFFFFF\" onload='doInitialStuff()' oncontextmenu=\"showCopyPasteContextMenu()\" -->\n<body bgcolor=\"#FFFFFF\" onload='doInitialStuff()'>\n\n");
// Records the post time on the client and creates the pagectx object before the body content is
// written.
out.write("\n<script language=\"JavaScript\">\n    setLastPostTime();\n    var pagectx = new Object();\n</script>\n");
out.write("\n");
out.write("\n");
out.write("\n");


    // The action to be performed on this page comes from the
    //  "action" parameter, or from "doit" when "action" is empty.
    String freshAction = null;

    String doits = StringUtils.checkString(req.getParameter("action"));
    String doit1 = StringUtils.checkString(req.getParameter ("doit"));
 boolean viewOnly = false;

    // "action" wins whenever it is non-empty, and "doit" is used only otherwise. For example,
    // action empty and doit=edit gives "edit".
    if (doits == null || doits.equals("") )
       freshAction = doit1;
    else
       freshAction = doits;

    final String JSP_RULE = "d_rule";
    // Starts as the submitted text or "" so that saving, or a request with no action, redisplays
    // what the user typed. Edit and view overwrite it with the stored value.
    String myRule = StringUtils.checkString(req.getParameter (JSP_RULE), "");

    // The node path arrives entity-escaped and is unescaped before the path-map lookup. It is
    // escaped again when written back into the hidden field.
    String nodePath = StringUtils.checkString(StringUtils.unescapeEntities(req.getParameter("nodepath")), "");
    SchemaFacetEnum facetEnum = SchemaFacetEnum.getEnumFromDbName(StringUtils.unescapeEntities(req.getParameter("type")));

    // The spec comes from the "spec_view_entry" session entry, so this page depends on that entry
    // holding an ISpecView when it is opened.
    ISpec spec = ((ISpecView) austinContext.getSessionContext().getFromSession("spec_view_entry")).getSpec();

    // The node is found by exact path in the spec's path map. Saves change this in-memory node
    // through addToAttributeValues.
    IMutableNode myNode = (IMutableNode) spec.getPathMap().get(nodePath);
    ((INode) myNode).getAttributeValue(facetEnum.db);

    final String JSP_FORM_NAME = "action_form";
    Form f = new Form(austinContext, JSP_FORM_NAME);

    // On save, validation and string-enumeration facets report errors under the validation-rule
    // category, and all other facets under the value-rule category. Only a script that parses is
    // added. A failed one prints a syntax error but stays in the editor for correction.
    if ("save".equals(freshAction))
    {
      String rule = myRule;
      boolean valid = true;
      AustinMessage category = null;
      if (facetEnum == SchemaFacetEnum.VALIDATION_RULE_ENUM || facetEnum == SchemaFacetEnum.STRING_ENUMERATION_RULE_ENUM)
      {
        valid = isValidationRuleValid(austinContext, rule);
        if (!valid)
        {
          category = austinContext.getMessage(ResourceList.CATALOG_LEXICON_VALIDATION_RULE);
        }
      }
      else
      {
        valid = isValueRuleValid(austinContext, rule);
        if (!valid)
        {
          category = austinContext.getMessage(ResourceList.CATALOG_LEXICON_VALUE_RULE);
        }
      }
      
      if (valid)
      {
        myNode.addToAttributeValues(facetEnum.db, rule) ;
      }
      else
      {
        out.println(UtilBean.showError(austinContext,
                        austinContext.getMessage(ResourceList.INTERPRETER_ERROR_SYNTAX_ERROR,
                              new Object[]{category}
                            )));
      }
    }
    else if ("edit".equals(freshAction) || "view".equals(freshAction))
    {
      // A facet with no stored value shows an empty editor instead of "null". "view" also makes
      // the table read-only.
      String savedStateRule = ((INode) myNode).getAttributeValue(facetEnum.db);
      myRule = (savedStateRule != null) ? savedStateRule : "";
      if ("view".equals(freshAction)) viewOnly = true;
    }

    // Maps each of the four rule facets to its matching rule type for DynamicRuleTable. Any other
    // facet leaves kindOfRule null.
    DynamicRuleTypeEnum kindOfRule = null;
    
    if (facetEnum == SchemaFacetEnum.VALIDATION_RULE_ENUM)
    {
      kindOfRule = DynamicRuleTypeEnum.VALIDATION_RULE_ENUM;
    }
    else if (facetEnum == SchemaFacetEnum.VALUE_RULE_ENUM)
    {
      kindOfRule = DynamicRuleTypeEnum.VALUE_RULE_ENUM;
    }
    else if (facetEnum == SchemaFacetEnum.STRING_ENUMERATION_RULE_ENUM)
    {
      kindOfRule = DynamicRuleTypeEnum.STRING_ENUMERATION_RULE_ENUM;
    }
    else if (facetEnum == SchemaFacetEnum.NON_PERSISTED_ATTRIBUTE_RULE_ENUM)
    {
      kindOfRule = DynamicRuleTypeEnum.NON_PERSISTED_ATTRIBUTE_RULE_ENUM;
    }
    
    ButtonList bList = new ButtonList() ;

    // Calling form.submit() directly does not fire onsubmit handlers in the browser. So this
    // button posts the form, while the form's own onsubmit='return false' blocks submission
    // through Enter.
    final String b1 = UtilBean.getSubmitButtonJS(
                        austinContext,
                        austinContext.getMap(ResourceList.CATALOG_MAP_SAVE),
                          austinContext.getMessage(ResourceList.CATALOG_INFO_VALIDATE_SCRIPTLET_AND_SAVE).toString(),
                        "onclick='document.action_form.submit(); return false'",
                        true, null) ; 

    // Closes the pop-up window without posting, so unsaved text is discarded.
    final String cb = UtilBean.getSubmitButtonJS(
                        austinContext,
                        austinContext.getMap(ResourceList.CATALOG_MAP_CLOSE),
                            austinContext.getMessage(ResourceList.CATALOG_INFO_RETURN_TO_MAIN_WINDOW).toString(),
                        "onclick='self.close(); return false'",
                        true, null) ;

    bList.addButton(b1) ;
    bList.addButton(cb) ;

out.write("\n\n<form name=\"");
out.print(JSP_FORM_NAME);
out.write("\" method=post onsubmit='return false;'>\n\n");
out.print(austinContext.getGUIContext().getLook().startParagraph(subMenu, austinContext.getMessage(ResourceList.CATALOG_INFO_VALIDATION_RULE_EDITOR).toString(), -1)) ;
out.write("\n\n");
// Draws a 20-row text area named d_rule holding myRule, with the button list attached. The same
// name is read back as the submitted rule on the next save.
out.println(DynamicRuleTable.getHTML(austinContext, 
                       f,
                       req,
                       JSP_RULE,  // input box name
                       20,  // rows
                       null,
                       "[#s]",
                       spec,
                       "[#s]",
                       kindOfRule,
                       myRule,
                       null,
                       ScriptContextEnum.RULE_RESULT_ENUM.db,
                       viewOnly, bList
                       ).toString());
// The fixed action=save means every post from this form is a save. The nodepath and type fields
// carry the node and facet over to that request.
out.write("\n  <input type=hidden name=action value=save>\n  <input type=hidden name=nodepath value=\"");
out.print(escapeHtml(nodePath));
out.write("\">\n  <input type=hidden name=type value=");
out.print(facetEnum.db);
out.write(">\n</form>\n\n<p>\n\n\n\n");
out.write("\n\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n\n");
out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");
// Timer or performance-store failures are only printed, so they cannot cut off the closing body
// and html tags.
try
{
        timer.stop();
        out.println("sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";" );
        AustinPerformance.update(subMenu, timer.getDiff());
}
catch (Throwable tt)
{
  tt.printStackTrace();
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
 
  }
  catch (Throwable ex) 
  {
    // By default the error output is a script that sends the top window to the static error page.
    // It is replaced by a stack trace only when exception_visible is "true" and the user is an
    // austin user.
    String err = "<script language=\"JavaScript\">\n"
              + "top.document.location.href = \"" 
              + Tools.getURL(austinContext, ResourceList.PAGE_OBJ_STATIC_ERROR)
              + "\"\n"
              + "</script>\n";
    try 
    {
      // Only exceptions that are not AustinException are logged, under the "jsp.footer" logger.
      if (!(ex instanceof AustinException)) 
      {
        Logger.getLogger("jsp.footer").error("Not an AustinException", ex);
      }

      String exception_visible = Configuration.getValue("exception_visible", "");

      if ("true".equals(exception_visible) && austinContext.isAustin()) 
      {     
        CharArrayWriter writer = new CharArrayWriter(1000);
        PrintWriter pw = new PrintWriter(writer);
        ex.printStackTrace(pw);
        err = UtilBean.showError(austinContext, writer.toString());              
        pw.close();
      }   
    } 
    catch (Throwable t) 
    {
      // Do nothing
    } 
    finally 
    {
      // Runs even if building the detailed message fails, so the user always gets either the
      // redirect script or the trace.
      out.println(err);
    }
  }
  finally
  {
    try
    {
      // The context is cleaned up, the page timing is ended, and the perf log is dumped inside a
      // transaction that is then committed. Any failure rolls back, and cleanUp runs again in the
      // inner finally either way.
      austinContext.getDBContext().cleanUp() ;
      austinContext.getPerfLog().end("Page::" + austinContext.getPageURL(subMenu)) ;
      austinContext.getDBContext().useTransaction() ;
      austinContext.getPerfLog().dump() ;
      austinContext.getDBContext().commit() ;
    }
    catch (Throwable t)
    {
      austinContext.getDBContext().rollback();

      t.printStackTrace();
      Logger.getLogger("jsp.footer").error("Performance: rollback", t);
    }
    finally
    {
      austinContext.getDBContext().cleanUp() ;
    }
    FuzaoThread.unregisterThread();
  }

  // A forward requested during the page runs only after the database work above has finished. Its
  // parameters are appended in iteration order, with "?" before the first and "&" before the rest.
  // For example, {a=1, b=2} gives ?a=1&b=2.
  if (null != austinContext && null != austinContext.getGUIContext() && austinContext.getGUIContext().isJSPForwardSet())
  {
    StringBuffer queryString = new StringBuffer("");
    HashMap hm = austinContext.getGUIContext().getJSPForwardParams();
    
    if (null != hm && hm.size() > 0)
    {
      int i = 0 ;
      java.util.Iterator iter = hm.entrySet().iterator();
      while (iter.hasNext()) 
      {
        Map.Entry entry = (Map.Entry)iter.next();
        String key = (String)entry.getKey();
        String val = (String)entry.getValue();

        if (0 == i)
        {
          queryString.append("?" + key + "=" + val + "");
        }
        else
        {
          queryString.append("&" + key + "=" + val + "");
        }
        ++i;
      }
      
    }
    // Reinterprets the UTF-8 bytes of the query string as ISO8859-1 characters, one character per
    // byte. For example, é becomes two characters before being handed to the forward.
    String target = austinContext.getGUIContext().getJSPForwardURL() + new String(queryString.toString().getBytes("UTF-8"), "ISO8859-1") ;

    // Clearing the stored URL stops the same forward from being repeated on a later request in
    // this session.
    austinContext.getGUIContext().setJSPForwardURL(null);
    out.clear(); 

   // If there is a forward, then get out of here as fast as you can ...
   pageContext.forward(target);    
   return ;
  }

out.write("\n");
out.write("\n");
out.write("\n");
} catch (Throwable t) {
// Any failure outside the inner handlers discards buffered output and passes the error to the
// container's page exception handling.
if (out != null && out.getBufferSize() != 0)
  out.clearBuffer();
if (pageContext != null) pageContext.handlePageException(t);
} finally {
// The page context is released whether the request finished, forwarded, returned early or failed.
if (_jspxFactory != null) {_jspxFactory.releasePageContext(pageContext);}}
  }
}
