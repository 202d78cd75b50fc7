/*
 * Renders a catalog's detail page and applies the catalog edits that the page posts back to
 * itself. _jspService checks login and page access, then finds the catalog from the request ids or
 * from the session basket. For a user with attribute rights on an unlocked catalog, it runs the
 * action named by the "doit" parameter inside one database transaction held under a master lock.
 * It then builds TableBean tables for properties, attributes, link attributes and versions, using
 * buildScriptHandler and buildDropdownHandler for rows that carry their own forms, and prints the
 * hidden forms the page's JavaScript submits. The session-scoped context ctx carries the
 * transaction, perf log and forward URL that the finally blocks and the forward step at the end
 * use.
 */
package cynetra;

import com.ibm.ccd.content.common.CatalogMgr;
import com.ibm.ccd.content.controls.SingleValueSpecAttributesCtrl;
import com.ibm.ccd.content.interfaces.ICatalog;
import com.ibm.ccd.content.interfaces.ICategoryTree;
import com.ibm.ccd.element.common.AttrGroup;
import com.ibm.ccd.element.common.DbContainer;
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
import common.db.QueryExec;
import common.enum_.gen.AttributeGroupTypeEnum;
import common.enum_.gen.CatalogAttributeEnum;
import common.enum_.gen.CategoryTreeTypeEnum;
import common.enum_.gen.ContainerAttributeEnum;
import common.enum_.gen.ContainerTypeEnum;
import common.enum_.gen.CtgVersionEnum;
import common.enum_.gen.DirectoriesEnum;
import common.enum_.gen.LockObjectEnum;
import common.enum_.gen.SchemaFacetEnum;
import common.enum_.gen.SessionBeanEnum;
import common.error.AustinException;
import common.gendb.GenCtgCgmCatalogCatalogMap;
import common.gendb.GenCtgCgmCatalogCatalogMapTable;
import common.gendb.GenCtgCtgCatalogTable;
import common.gendb.GenCtgCtrCategoryTreeTable;
import common.gendb.GenCtgFeeFeedTable;
import common.gendb.GenCtgSelSelection;
import common.gendb.GenCtgSelSelectionTable;
import common.gendb.GenCtgSynSyndicationTable;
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
import common.selectBeans.BackLink;
import common.util.ButtonList;
import common.util.Checks;
import common.util.Configuration;
import common.util.Const;
import common.util.DelimitedStringTools;
import common.util.FuzaoThread;
import common.util.LocaleUtils;
import common.util.SessionBeanBasket;
import common.util.StringUtils;
import common.util.Utils;
import common.web.webactions.Exp;
import common.web.webactions.gen.EditScriptWA;
import common.web.webactions.gen.NewScriptWA;
import common.web.webactions.gen.SetCatalogScriptWA;
import common.web.webobjects.Form;
import common.web.webobjects.JSEventHandler;
import common.web.webobjects.controls.InputCtrl;
import common.web.webobjects.controls.SelectInputCtrl;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.IOException;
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
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;

import org.apache.jasper.runtime.JspException;

/**
 * The page servlet. Its only class-level state is the static page id and the static init flag, so
 * every instance and every request share them.
 */
public class catalog_detail extends HttpJspBase
{
    // page id of this JSP
    static int subMenu = ResourceList.PAGE_OBJ_CATALOG_DETAIL;
    /**
     * Set once _jspx_init has run. _jspService tests it before taking the lock and again inside
     * synchronized(this), so once the flag is set, requests skip the lock.
     */
    private static boolean _jspx_inited = false;

    /**
     * Adds one three-cell row for a script-valued catalog attribute: the label, a select of script
     * names showing the current value, and an edit or new-script button. Changing the select runs
     * SetCatalogScriptWA's submit script, which posts back with doit equal to
     * SetCatalogScriptWA.DOIT and is handled in the locked branch of _jspService. The row is
     * wrapped in a form named "<db name>_form", and the Exp expressions read "document.<db
     * name>_form.script_name.value", so the form name and the select name must stay in step.
     */
    public void buildScriptHandler(AustinContext ctx, TableBean tb,
                                   ICatalog ctg, ContainerAttributeEnum cae)
                 throws AustinException
    {
        // One string per column: the attribute label, the select HTML, and the button HTML,
        // matching the three columns of the main table.
        String[] c = new String[3];

        c[0] = cae.toString(ctx);
        String[] scripts=null;
        // Entry build scripts come from the entry build scripts directory, filtered by this
        // catalog's id. Every other script attribute lists the container's own script names.
        if( cae == ContainerAttributeEnum.ENTRY_BUILD_SCRIPT_ENUM)
            scripts = Utils.getScriptsForContainerAndScriptType(ctx,
               ContainerTypeEnum.CATALOG_ENUM,
               ((IUnique)ctg).getId(),
               DirectoriesEnum.ENTRY_BUILD_SCRIPTS_DIR_ENUM, true);
        else
            scripts = ((IContainer)ctg).getScriptNames();

        // The field name script_name is fixed because both JS expressions below read it by that
        // name inside the attribute's form.
        SelectInputCtrl sel = new SelectInputCtrl(ctx, "script_name", scripts );
        // The none option lets the user clear the script. An empty name then reaches the
        // set-script branch, which reports the attribute as unset.
        sel.setNoneOptionIncluded(true);
        String eb_script =
            ((ITrigoObject)ctg).getAttributeValue(((common.enum_.Enum)cae).db);
        // Null and empty both become "", so setValue always gets a non-null string and the none
        // option shows as selected.
        if (eb_script == null || "".equals(eb_script)) eb_script="";
        sel.setValue(eb_script);

        EditScriptWA editScriptWA = null;

        // An edit button is offered only when a script is already set. Otherwise the third cell
        // gets a new-script button instead.
        if (eb_script != null && !"".equals(eb_script))
        {
            // The script-type argument is picked the same way as for NewScriptWA below: 7 for the
            // entry build script attribute, 3 for the others. The catalog's spec id and the
            // catalog id are passed along with it.
            editScriptWA = new EditScriptWA(
                ctx,
                (cae == ContainerAttributeEnum.ENTRY_BUILD_SCRIPT_ENUM)? 7 : 3,
                "",
                5,
                ((ISpecDriven)ctg).getSpec().getId(),
                ((IUnique)ctg).getId());

            // set the parameters for the Edit WA.  The script name is dynamic,
            // so we need that to be extracted from the form.
            editScriptWA.setSelScriptName(
                new Exp(
                    "document."+((common.enum_.Enum)cae).db+"_form"+".script_name.value"));
        }

        // The attribute's db name is passed as the script type. The set-script branch of
        // _jspService turns it back into an enum with ContainerAttributeEnum.getEnumFromDbName, so
        // that name must round-trip.
        SetCatalogScriptWA setScriptWA = new SetCatalogScriptWA(ctx, "",
                                                                ((common.enum_.Enum)cae).db);

        // The script name is an expression evaluated in the browser at submit time, so whatever
        // option is selected at that moment is the one sent.
        setScriptWA.setScriptName(
            new Exp(
                "document."+((common.enum_.Enum)cae).db+"_form"+".script_name.value"));

        ((InputCtrl)sel).addJSEventHandler(
            0,
            new JSEventHandler(setScriptWA.getJsSubmit()));

        // The select is rendered only after its onchange handler is attached, so the handler
        // appears in the HTML.
        c[1] = sel.toString();

        if (editScriptWA != null)
        {
            // The trailing space separates this button from whatever the table puts next in the
            // cell.
            c[2] = editScriptWA.getSubmit(true) + " ";
        }
        else
        {
            // No script is set, so the user is offered a new-script action with the same
            // script-type choice as the edit action above.
            NewScriptWA newScriptWA = new NewScriptWA(
                ctx,
                (cae == ContainerAttributeEnum.ENTRY_BUILD_SCRIPT_ENUM)? 7 : 3);
            newScriptWA.setSequence(4);
            c[2] = newScriptWA.getSubmit(true);
        }

        // The form open and close strings passed here wrap the row. The form name built from the
        // db name is the one the JS expressions above refer to.
        tb.addRow(c, null, false,
                  "<form method=post name="+((common.enum_.Enum)cae).db+"_form >",
                  "</form>");
    }

    /**
     * Adds a three-cell row whose middle cell is the caller's dropdown, used here for the core
     * attribute group. Changing the selection calls the page's set_core_attr_group() JS, which
     * submits the form named "<db name>_form". The hidden doit field carries the same db name, and
     * _jspService matches that value to apply the choice. The caller names the dropdown after that
     * db name too, so the selected value arrives as the core_attr_group parameter.
     */
    public void buildDropdownHandler(AustinContext ctx, TableBean tb,
                                     ICatalog ctg,
                                     ContainerAttributeEnum cae,
                                     SelectInputCtrl dropdown,
                                     boolean isCurrentVersion)
                 throws AustinException
    {
        // One string per column. Only the label and the dropdown cells are filled; the third cell
        // is left null.
        String[] c = new String[3];
        String dbName = ((common.enum_.Enum)cae).db;
        c[0] = cae.toString(ctx);
        // A none option makes an empty value possible. The handler in _jspService treats an empty
        // value as unsetting the attribute.
        dropdown.setNoneOptionIncluded(true);
        String value = ((ITrigoObject)ctg).getAttributeValue(((common.enum_.Enum)cae).db);

        // Null and empty both become "", so the dropdown shows the none option when the catalog
        // has no value.
        if (value == null || "".equals(value)) value="";
        dropdown.setValue(value);
        // Only the latest, unlocked version may be changed. For older or locked versions the
        // control is shown but disabled.
        dropdown.setDisabled(!isCurrentVersion);

        ((InputCtrl)dropdown).addJSEventHandler(
            0,
            new JSEventHandler("set_core_attr_group()"));

        c[1] = dropdown.toString();

        // The hidden doit value must equal the db name that _jspService compares against when
        // deciding to set the core attribute group.
        tb.addRow(c, null, false,
                  "<form method=post name="+((common.enum_.Enum)cae).db+"_form ><input type=hidden name=doit value='"+((common.enum_.Enum)cae).db+"'>",
                  "</form>");
    }

    // escapes a value for use in HTML text or inside a double-quoted HTML attribute
    private static String escapeHtmlAttr(String value)
    {
        // Null goes out unchanged, so a caller that concatenates the result prints the text
        // "null".
        if (value == null) return null;
        // The initial capacity is the input length; entities only make the output longer, so the
        // buffer grows as needed.
        StringBuffer sb = new StringBuffer(value.length());
        for (int i = 0; i < value.length(); i++)
        {
            char ch = value.charAt(i);
            // Covers text content and attributes in either quote style. For example, a"b<c'
            // becomes a&quot;b&lt;c&#39; and an ampersand becomes &amp;. Any other character,
            // including non-ASCII, is copied as is.
            switch (ch)
            {
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(ch);
            }
        }
        return sb.toString();
    }

  /**
   * Nothing to set up. _jspService calls it once, guarded by _jspx_inited.
   */
  public final void _jspx_init() throws JspException {}

  /**
   * Handles each request in three layers. The outer try/finally always releases tags and the page
   * context. The inner try from the thread registration onward renders the page, and its catch
   * prints an error script. Its finally cleans the DB context, writes the perf log in its own
   * transaction and unregisters the thread. After that, a forward URL left in the GUI context by
   * any code during the request is followed.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException
  {

    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    HttpSession session = null;
    JspWriter out = null;
    catalog_detail page = this;
    Object _page_lock = null;
    Stack _tag_stack = new Stack();

    try {
      // Double check: the unsynchronized read skips the lock once the flag is set, and the read
      // inside the lock keeps two first requests from both running init.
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
      // The page uses the session and an 8192-character buffer with autoflush. The later
      // out.clear() calls before a forward only work while the buffer has not yet been flushed to
      // the client.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"", true, 8192, true);
      pageContext.getServletContext();
      pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();

      out.write("<!--\n-- Acme Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Acme Ltd. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure\n-- restricted by GSA ADP Schedule Contract with Acme Ltd.\n-->\n\n");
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
      out.write("\n\n");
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

// Three no-cache headers make the browser fetch the page again after each post-back, so the
// results of edits are always shown fresh.
response.setHeader("Pragma", "no-cache");
response.setHeader("Expires", "-1");
response.setHeader("Cache-Control", "no-cache");
out.write("\n\n");
out.write("\n\n");
 // Replaces the earlier content type with the configured charset. The head's meta tag prints
 // Const.CHARSET_VALUE as well, so the header and the markup name the same charset.
 response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
      out.write('\n');
      AustinContext ctx = null;
      // Locks the session so two concurrent requests of one session cannot each create a context
      // and overwrite the other's.
      synchronized (session) {
        ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
        if (ctx == null){
          try {
            ctx = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(),
                                                    "common.context.AustinContext");
          } catch (ClassNotFoundException exc) {
            // A missing class becomes an InstantiationException. It is not caught here, so the
            // outermost catch hands it to handlePageException.
            throw new InstantiationException(exc.getMessage());
          } catch (Exception exc) {
            throw new ServletException(" Cannot create bean of class common.context.AustinContext", exc);
          }
          pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
        }
      }
      out.write('\n');

// Every parameter read below goes through this wrapper rather than the raw request.
FuzaoRequest req = new FuzaoRequest( request );

// When trigo_login is present, the context is first initialized from the request. A login posted
// with the request can therefore make the security context valid before the check below.
String trigo_login = StringUtils.checkString(req.getParameter( "trigo_login"),null);
if (null!=trigo_login)
	ctx.initializeContextFromRequest(req);
// Without a valid security context the page is not rendered. The request is forwarded to the login
// page instead.
if( !ctx.getSecurityContext().isValid() )
{
    String origURL = null;
    // The return URL is kept only when the request carried login data or this page is the secure
    // invoker. Otherwise null is stored as the forward URL.
    if( subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER || null != trigo_login )
       origURL =  req.getRequestURI() + "?" + req.getQueryString();
    ctx.getGUIContext().setJSPForwardURL(origURL);
    

      out.write('\n');

// Clearing drops the comment text already buffered, so the forward starts from an empty response.
// The return still passes through the outer finally, which releases the page context.
out.clear();
pageContext.forward( Tools.getURL( ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN )+"" );
return;

}

try {
// Paired with FuzaoThread.unregisterThread in the inner finally, which runs even on the early
// returns and on errors.
FuzaoThread.registerJSP(ctx.getPageURL( subMenu ) );
// Reset first so that timings from an earlier request on this session do not mix into this page's
// log. The "Page::" section begun next is ended in the inner finally.
ctx.getPerfLog().reset(); // reset it at the begining of JSP's lifecycle
ctx.getPerfLog().begin("Page::"+ctx.getPageURL( subMenu ));
// Marks the context invalid when the user lacks the "<page id>__view" action. Pages with the
// listed ids, and pages whose id starts with "HELP_", are exempt. Invalid does not stop rendering:
// the body prints a privilege warning instead of the catalog and then sets valid back to true.
if( (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE &&
//always let user logoff
		subMenu != ResourceList.PAGE_OBJ_SIGN_OUT) &&
  !ctx.getSecurityContext().hasAccess(
          ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view")) &&
		((subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY) &&
 subMenu != ResourceList.PAGE_OBJ_RENDERER) &&
 (subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP &&
 subMenu != ResourceList.PAGE_OBJ_SIGN_OUT) &&
ctx.getPageId(subMenu).indexOf("HELP_") !=0
)
{
    ctx.setValid( false );
}

//check page restrictions; help pages stay accessible
if ( (ctx.getPageAustinOnlyFlag( subMenu ) && !ctx.isAustin()) &&
ctx.getPageId(subMenu).indexOf("HELP_") !=0 )
{
	// Pages flagged by getPageAustinOnlyFlag are refused when ctx.isAustin() is false, again
	// except help pages.
	ctx.setValid( false );
}

// The menu state is recorded before the header, because the breadcrumb and title below are built
// from this page id.
ctx.getGUIContext().setCurrentSubMenu( subMenu );
// Used only as the company of the activity log entry for users for whom ctx.isAustin() is true.
int company_id = ctx.getCompanyId();

      out.write("\n\n");
      out.write('\n');
      out.write('\n');
      out.write("<!-- \n-- Acme Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Acme Ltd. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Acme Ltd.\n--> \n");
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
      out.write('\n');
      out.write('\n');

// Empty unless the GB18030_enabled setting is "on" (default "off"). When enabled, the style is
// placed on the popup cell that shows full option texts.
String fontStyle = "";
if (Configuration.getValue("GB18030_enabled", "off").equals("on"))
{
    fontStyle = "style=\"font-family:\u5b8b\u4f53-18030\"";
}

      out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
      out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n    // i18n_begin by asmith, 2004-07-12\n    var oPopup = window.createPopup();\nfunction show(obj)\n{   \n    \n    var display='<table><tr><td nowrap ");
out.print(fontStyle);
      out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n//i18n_end\n</script>\n\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");

// Starts the server-side timer. It is stopped in the footer, where its difference is printed as
// the server time and passed to AustinPerformance.update.
AustinTimer tt = new AustinTimer();

// switch the locale if one is requested
if (req.getParameter( "locale" ) != null ) {
    // The locale parameter is split on "_" into language, country and variant. For example,
    // "fr_CA" gives Locale("fr","CA",""), and "en" gives Locale("en","",""). Tokens after the
    // third are ignored.
    String str_locale = (String) req.getParameter("locale");
    String lang="";
    String country="";
    String variant="";
    StringTokenizer st = new StringTokenizer(str_locale, "_");
    if (st.hasMoreTokens()) {
        lang = st.nextToken();
        if (st.hasMoreTokens()) {
            country = st.nextToken();
            if (st.hasMoreTokens()) {
                variant = st.nextToken();
            }
        }
    }

    // An empty parameter yields empty parts and so Locale("","","").
    Locale locale = new Locale(lang, country, variant);

    // The new locale is in place before the title, the RTL test and every message below are
    // produced.
    ctx.getLocaleContext().setLocale(locale);
}

// If logging is on for this user, then place an entry in the log table that has
// this page's id, the user's id, and the date and time of log entry.
if ((ctx.getSecurityContext().getLogFlag() & 1) == 1)
{
    // Only bit 0 of the user's log flag turns on page logging. A flag of 3 logs the visit; a flag
    // of 2 does not.
    int userId = ctx.getSecurityContext().getUserId();
    // Users for whom ctx.isAustin() is true are logged against the company in the context
    // (company_id). Everyone else is logged against their own security context company.
    int companyId = ctx.isAustin() ? company_id : ctx.getSecurityContext().getCompanyId();
    int pageId = subMenu;

    // The row holds user, company, this page's id and the current time.
    GenSecLogUseractivityTable.insert(ctx, new GenSecLogUseractivity(userId, companyId, pageId, new Date()));
}

// Records this page in the local context as well as in the GUI context set above.
ctx.getLocalContext().setPage(subMenu);

// Header timing ends right after the hidden pageId and pageStr inputs are printed.
ctx.getPerfLog().begin("Page::Header::"+ctx.getPageURL( subMenu ));

//Check for a parameter for template look
if ((null!=req.getParameter("display_look"))
){
	// A display_look parameter rebuilds the look. The look supplies the stylesheet, paragraphs,
	// scroller and bottom row printed later in this request.
	ctx.getGUIContext().buildLook(req.getParameter("display_look"));
}

      out.write("\n\n<html ");

// Right-to-left regions get dir="RTL" on the html element, so the whole page lays out mirrored.
if ( LocaleUtils.isBidiRegion( ctx.getLocaleContext().getLocale() ) )
{
out.write(" dir=\"RTL\" ");
}

      out.write(">\n<head>\n<title>");
      out.print( Tools.displayTitle( ctx, subMenu ) );
      out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print( Const.CHARSET_VALUE );
      out.write("\">\n\n");
      out.print( UtilBean.getHeadFont() );
      out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
      out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
      out.write("\n\n");
      out.print( ctx.getGUIContext().getLook().getStyleSheet());
      out.write("\n\n");
      out.print( UtilBean.getAppFont( ctx ) );
      out.write("\n\n");
 

// Warns the user before the session times out. With the default 1800 seconds, dif is 300. The
// script checks after (1800-300)*1000 = 1,500,000 ms, about 25 minutes, and the message shows
// dif/60 = 5 minutes left. If the user confirms, a request to /blank.jsp keeps the session alive.
int sert = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);
int dif = sert/6; // warn when it's 5/6 time
      // The IE4 path posts a form into a hidden iframe. The other path writes a form into a small
      // popup window. If the time has not yet come, either path reschedules itself for the
      // remaining time, which is the threshold minus the time since the last post.
      out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
out.print( (sert-dif)*1000 );
      out.write(")\n        {\n            if (window.confirm(\"");
      out.print(ctx.getMessage(  ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] {dif/60+""} ));
      out.write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print( (sert-dif)*1000 );
      out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print( (sert-dif)*1000 );
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
out.print( (sert-dif)*1000 );
      out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");
      out.print(ctx.getMessage(  ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] {dif/60+""} ));
      out.write("\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print( (sert-dif)*1000 );
      out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print( (sert-dif)*1000 );
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
out.print( (sert-dif)*1000 );
      out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
out.print( (sert-dif)*1000 );
      out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
      out.print( UtilBean.getToolbarPos( ctx ));
      out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");

// Builds the breadcrumb from the current menu up to the top. The current page comes first as bold
// text, and each ancestor is prepended as a link plus a separator image. For example, top > middle
// > current renders as "top-link | middle-link | current".
StringBuffer pathHtml = new StringBuffer();
StringBuffer html     = new StringBuffer();
TopMenu2 parent       = ctx.getMenu(subMenu);
IColorScheme cs       = ctx.getGUIContext().getColorScheme(parent.getColorSchemeName());

pathHtml.append( "<table cellspacing=0 cellpadding=1 border=0> <tr> ");
html.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
html.append("<b><font color='#111111'>");
html.append(parent.getMainPageName(ctx));
html.append("</font></b></td>");
// Each pass keeps the cells built so far in t and writes the parent's cells in front of them, so
// the finished row reads from the top ancestor down.
while (parent.getParentMenu() != null) {
    parent = parent.getParentMenu();
    // The top menu, which has no parent, is shown by its own name. Intermediate menus are shown by
    // their main page name.
    String pageName = null==parent.getParentMenu()?parent.getName():parent.getMainPageName(ctx);
    StringBuffer t = html;
    html = new StringBuffer();

    html.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='");
    html.append(ctx.getPageURL(parent.getMainPageId()));
    html.append("'><b><font color='#111111'>");
    html.append(pageName);
    html.append("</font></b></a></td>");
    html.append("<td valign='middle'>"+cs.getSeparatorImgTag(ctx)+"</td>");
    html.append( t );
}
pathHtml.append( html );
pathHtml.append( "</tr></table>" );
      out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");

   // Pages with the add flag register themselves in the left frame's last-visited list. This only
   // happens when that frame and its LastVisitedModule exist.
   if (ctx.getPageAddFlag(subMenu)) {
      // The link HTML is passed through StringUtils.escapeForJS below, because it is placed inside
      // a quoted JS string argument.
      String tt1 = "<a class=popupMenu target=rightframe href=\"" +
       ctx.getPageURL(subMenu) + "\">" +
       "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" +
       ctx.getPageTitle(subMenu) + "</td></a>";

      out.write("\n   page_bookmark_mylinks_submenu_id = '");
      out.print( ctx.getPageId(subMenu) );
      out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
out.print( subMenu );
      out.write("', '");
out.print( StringUtils.escapeForJS( tt1 ));
      out.write("');\n           }\n        }\n    }\n");
 } 
      // Places the breadcrumb into the parent window's path_of_active_page element, if the parent
      // has one.
      out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
out.print( pathHtml.toString() );
      out.write("\";\n    }\n}\n\n</script>\n\n");


      out.println("<input type=hidden name=pageId value='" + subMenu + "'>");
      out.println("<input type=hidden name=pageStr value='" + ctx.getPageId(subMenu) + "'>");
// Body timing begins here. It is ended after the body or skipped on the early error return below.
ctx.getPerfLog().end("Page::Header::"+ctx.getPageURL( subMenu ));
ctx.getPerfLog().begin("Page::Body::"+ctx.getPageURL( subMenu ));

// A context marked invalid by the access checks gets the privilege warning and no catalog content.
// Valid is reset to true so that the next request starts clean.
if (!ctx.isValid())
{
    out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Warning", -1));
    out.println("You do not have privilege to access this page.<br>");
    out.println(ctx.getGUIContext().getLook().endParagraph());
    ctx.setValid(true);
}
else
{

      // Localized messages are exposed to client scripts through the SMARTRENDERER object. Each is
      // escaped for a double-quoted JS string.
      out.write("\n\n<script>\nfunction smartrenderer()\n{\n  this.SYNC_FAIL_JS = \"");
      out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()) );
      out.write("\";\n  this.ITEM_MODIFIED_JS = \"");
      out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()) );
      out.write("\";\n  return this;\n}\n\nvar  SMARTRENDERER = smartrenderer();\n</script>\n");
      // Each helper below fills the hidden fields of one form printed near the end of the page and
      // submits it back here with its own doit value. add_attribute requires both name and value,
      // and it rejects names containing any character in the listed set.
      out.write("\n\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\n<script src=\"/js/tools.js\"></script>\n\n\n<script language=\"JavaScript\">\nvar window_version_summary = null;\n\nfunction openVerWin(ver_id)\n{\n    window_version_summary = openTrigoPopupWin('");
      out.print( Tools.getURL( ctx, ResourceList.PAGE_OBJ_CATALOG_VERSION_STATISTICS ) );
      out.write("?ver_id=' + ver_id);\n}\n\nfunction closeWin()\n{\n    if (window_version_summary != null && !window_version_summary.closed)\n    {\n        window_version_summary.close();\n    }\n}\n\nfunction spec_explore(id)\n{\n    var f = document.spec_explore_form;\n    f.specid.value = id;\n    f.submit();\n    return true;\n}\n\nfunction category_tree_explore(id)\n{\n    var f = document.category_tree_explore_form;\n    f.ctr_id.value = id;\n    f.submit();\n    return true;\n}\n\nfunction add_attribute()\n{\n    var f = document.add_attribute_form;\n    if ((f.attribute_value.value == null) || (f.attribute_value.value == \"\"))\n    {\n        alert(\"");
      out.print( ctx.getMessage( ResourceList.GENERAL_INFO_GIVE_ATTRIBUTE ).toString() );
      out.write("\");\n    }\n    else if ((f.attribute_name.value == null) || (f.attribute_name.value == \"\"))\n    {\n        alert(\"");
      out.print( ctx.getMessage( ResourceList.GENERAL_INFO_GIVE_ATTRIBUTE ).toString() );
      out.write("\");\n    }\n    else\n    {\n        \n         var s = checkInvalidString(\n                                         f.attribute_name, \n                                         \"");
      out.print(ctx.getMessage( ResourceList.CATEGORY_INFO_ATTRIBUTE_NAME ).toString() );
      out.write("\", \n                                         \'[]{}:\\/\"\\\'#@<>,*|\', \n                                         \'[]{}:\\/\"\\\'#@<>,*|\'\n                                    );\n                                    \n        if (s == \'\')f.submit();\n        else{     \n                 showFormError(s);\n                 return ;\n            }\n\n    }\n    return false;\n}\n\nfunction delete_attribute(name)\n{\n    var f = document.delete_attribute_form;\n    f.attribute_name.value = name;\n    if (confirm(\"");
      out.print( ctx.getMessage( ResourceList.GENERAL_INFO_SURE_DELETE_ATTR_WITH_NAME ).toString() );
      out.write("\" + name + \" ?\"))\n    {\n        f.submit();\n    }\n    return false;\n}\n\nfunction set_display_attribute(specCtrl)\n{\n    var f = document.associate_catalog_display_attr_data_form;\n    var node = getSelectedValue(specCtrl).value;\n    f.sel_node.value = node;\n    f.submit();\n    return false;\n}\n\nfunction delete_secondary_category_tree(value, friendlyName)\n{\n    var f = document.delete_secondary_category_tree_form;\n    f.attribute_value.value = value;\n    if (confirm(\"");
      out.print( ctx.getMessage( ResourceList.GENERAL_INFO_DISASSOCIATE_HIERARCHY ).toString() );
      out.write("\" + friendlyName + \" ?\"))\n    {\n        f.submit();\n    }\n    return false;\n}\n\nfunction add_secondary_category_tree()\n{\n    var f = document.add_secondary_category_tree_form;\n    var secondary_ctr = getSelectedValue(f.sel_secondary_category_tree).value;\n    f.ctr_id.value = secondary_ctr;\n    f.submit();\n    return false;\n}\n\nfunction set_ordering()\n{\n    var f = document.set_ordering_form;\n    if (f.use_ordering_cbox.checked)\n    {\n        f.use_ordering.value = 'true';\n    }\n    else\n    {\n        f.use_ordering.value = 'false';\n    }\n\n    f.submit();\n    return false;\n}\n\nfunction set_core_attr_group()\n{\n    var f = document.");
      out.print(((common.enum_.Enum)ContainerAttributeEnum.USER_DEFINED_CORE_ATTRIBUTE_GROUP_ENUM).db);
      out.write("_form;\n    f.submit();\n    return false;\n}\n\nfunction check_version_name_form()\n{\n    var f = document.insert_new_version_form;\n    var s = \"\";\n    s += checkInvalidString(f.attribute_value, \"");
      out.print( ctx.getMessage( ResourceList.GENERAL_INFO_VERSION_TAG_NAME ).toString() );
      out.write("\");\n    if (s != \"\")\n    {\n        showFormError(s);\n        return false;\n    }\n    return true;\n}\n\nfunction submit_rename_version_form()\n{\n    var f = document.rename_version_form;\n    var s = \"\";\n    var sel_radio = get_selected_radio(f.radio_ver_id);\n    if (sel_radio == null)\n    {\n        showError(\"");
      out.print( ctx.getMessage( ResourceList.HIERARCHY_ERROR_SELECT_VERSION_TO_RENAME ).toString() );
      out.write("\");\n        return;\n    }\n\n    var id = sel_radio.value;\n    s += checkInvalidString(f.elements[\"new_version_name_\" + id], \"");
      out.print( ctx.getMessage( ResourceList.GENERAL_INFO_VERSION_TAG_NAME ).toString() );
      out.write("\");\n    if (s != \"\")\n    {\n        showFormError(s);\n    }\n    else\n    {\n        f.submit();\n    }\n}\n\nfunction submit_statistics_form()\n{\n    var f = document.rename_version_form;\n    var s = \"\";\n    var sel_radio = get_selected_radio(f.radio_ver_id);\n    if (sel_radio == null)\n    {\n        showError(\"");
      out.print( ctx.getMessage( ResourceList.GENERAL_INFO_SELECT_VERSION_FOR_STATS ).toString() );
      out.write("\");\n        return;\n    }\n\n    openVerWin(sel_radio.value);\n}\n\nfunction add_link()\n{\n    var f = document.link_attr_form;\n\n    if (f.catalog_id.value == f.sel_dst_ctg.value)\n        alert(\"");
      out.print( ctx.getMessage( ResourceList.GENERAL_INFO_ATTR_CANNOT_LINKED_TO_CATALOG_SELECT_DIFF ).toString() );
      out.write("\");\n    else\n        if (f.sel_dst_ctg.value == -1)\n            alert(\"");
      out.print( ctx.getMessage( ResourceList.GENERAL_INFO_SELECT_CATALOG_AND_ITS_UNIQUE_ATTRIBUTE ).toString() );
      out.write("\");\n        else\n            f.submit();\n    return false;\n}\n\nfunction del_link(node_id)\n{\n    var f = document.link_attr_form;\n\n    f.src_node_id.value = node_id;\n    f.doit.value = \"del_link_attr\";\n    f.submit();\n    return false;\n}\n\nfunction nuke_left_nav_bar(ctg_id)\n{\n    var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n            var leftfrm = contentframe.frames[0];\n            if (leftfrm != null && leftfrm.CatalogExplorer != null)\n            {\n                leftfrm.refreshCatalogModule(ctg_id);\n            }\n        }\n    }\n}\n</script>\n\n\n");
        // Missing parameters become "", so the doit comparisons below never meet null.
        String doit = StringUtils.checkString(req.getParameter( "doit" ),"");
        String script_name = StringUtils.checkString(req.getParameter( "script_name" ), "");
        String script_type = StringUtils.checkString(req.getParameter( "script_type" ), "");
        String type = StringUtils.checkString(req.getParameter( "type" ), "");
        
        // The parameter name is the core attribute group's db name, the same name given to the
        // dropdown built by buildDropdownHandler.
        String core_attr_group = StringUtils.checkString(req.getParameter(((common.enum_.Enum)ContainerAttributeEnum.USER_DEFINED_CORE_ATTRIBUTE_GROUP_ENUM).db),"");
        int catalog_id = Checks.checkCatalogId( req.getParameter( "catalog_id" ) );
        // The fixed default string is used when the parameter is absent. isVersionIdValid then
        // decides whether a versioned lookup is made.
        int ctg_version = Checks.checkCatalogId( StringUtils.checkString(
                            req.getParameter( "ctg_version" ),"999999999" ) );

        ICatalog catalog = null;
        try
        {
            // Lookup order: a valid id with a valid version loads that version; a valid id alone
            // loads by id; otherwise the catalog kept in the session basket is used.
            if (Checks.isCatalogIdValid(catalog_id))
            {
                if (Checks.isVersionIdValid(ctg_version))
                {
                    catalog = ctx.getCatalogMgr().getCatalogByIdVersion(catalog_id, ctg_version);
                }
                else
                {
                    catalog = ctx.getCatalogMgr().getCatalogById(catalog_id);
                }
            }
            else
            {
                // With no usable id in the request, the catalog last shown in this session is
                // used. Its id and type then replace the request values for the forms built below.
                catalog = (ICatalog) SessionBeanBasket.getCtg(ctx).getBean();
		if(catalog!=null){
		           catalog_id = catalog.getId();
		        	type = catalog.getType();
		        	int versionId = catalog.getVersionId();
		}else{
			System.out.println("catalog_detail.jsp could not find catalog, catalogId = "+catalog_id); 
		}

            }
        }
        catch (AustinException excp)
        {
            // A failed lookup is reported as a deleted catalog, with a back button. The return
            // still runs the inner and outer finally blocks, but the body timing end, the footer
            // and the forward step are skipped.
            out.println(UtilBean.showError(ctx,ctx.getMessage(
            		ResourceList.CATALOG_INFO_CATALOG_WITH_ID_DELETED,
                    new Object[] { new Integer(catalog_id).toString() }).toString()));

        	BackLink bl = new BackLink( req );
            ButtonList subBl = new ButtonList();
            subBl.addButton(ctx, bl);
            out.println(ctx.getGUIContext().getLook().getScroller(subMenu, subBl));
            out.write("\n");
			out.print( subBl );
			out.write("\n");
			return;  // exit out of page for this one error condition
        }

        // Saving the catalog lets a later request without catalog_id reach the session-basket
        // branch above.
        SessionBeanBasket.getCtg(ctx).setBean(catalog);
        // Defaults to the catalog's current flag. new Boolean(...) is true only for "true" in any
        // case, so "TRUE" gives true while "yes" or "1" give false.
        String use_ordering_str = StringUtils.checkString(req.getParameter("use_ordering"),catalog.getOrdered()+"");
        boolean use_ordering = new Boolean(use_ordering_str).booleanValue();
        // A locked catalog gets a lock message and no edit actions, and it is never treated as the
        // current version.
        boolean lock = catalog.isLocked();
        // Gates every edit row below. Only the latest, unlocked version can be changed.
        boolean isCurrentVersion = catalog.isLatest() && !lock;

      // The preview action URL is built at click time. It uses this catalog's id, selection_id=-1
      // and the chosen preview script path.
      out.write("\n\n<script language=\"JavaScript\">\n\nfunction submit_preview_container_form()\n{\n    var f = document.preview_container_form;\n    f.action = '");
      out.print( Tools.getURL( ctx, ResourceList.PAGE_OBJ_CONTAINER_PREVIEW ) );
      out.write("?catalog_id=");
      out.print( catalog_id );
      out.write("&selection_id=-1&preview_script_path=' + getSelectedValue(f.preview_script_path).value;\n    f.submit();\n    return false;\n}\n\n</script>\n\n");

        // Every post-back form below embeds bl.getIntoForm(), so the back link still works after
        // the page reloads.
        BackLink bl = new BackLink( req );

        ButtonList subBl = new ButtonList();
        subBl.addButton(ctx, bl);
        // The user-defined logs button submits user_defined_logs_form, which is printed at the end
        // of the page.
        subBl.addButton(UtilBean.getSubmitButton(ctx,
                        ctx.getMap(ResourceList.CATALOG_MAP_USER_DEFINED_LOGS),
                        "user_defined_logs_form",
                        true));

        //
        // Link back to this catalog detail page
        //
        BackLink detailBl = bl.addNewLink(
                    Tools.getURL(ctx,subMenu),
                    ctx.getMessage(ResourceList.CATALOG_INFO_CATALOG_DETAIL).toString(),
                    "<input type=hidden name=doit value=\"" + escapeHtmlAttr(doit) + "\">" +
                    "<input type=hidden name=script_name value=\"" + escapeHtmlAttr(script_name) + "\">" +
                    "<input type=hidden name=script_type value=\"" + escapeHtmlAttr(script_type) + "\">" +
                    "<input type=hidden name=type value=\"" + escapeHtmlAttr(type) + "\">" +
                    "<input type=hidden name=catalog_id value=\"" + catalog.getId() + "\">" +
                    "<input type=hidden name=ctg_version value=\"" + catalog.getVersionId() + "\">"
                    );

        // Catalogs for which isLkp() is true skip the permission check. Other catalogs need
        // Catalog__attributes on their object group. Without admin rights the whole detail body is
        // replaced by a privilege message.
        boolean can_admin = true;
        int catalog_ogid = catalog.getObjectGroupId();
        if (!catalog.isLkp() && !ctx.getSecurityContext().hasAccess(ObjectActionInfo.Catalog__attributes,catalog_ogid))
        {
            can_admin = false;
        }
        // The user must have the ability to modify
        // Catalogs in order to trigger an update
        if (can_admin)
        {
            // New hierarchies can only be started from the current version.
            if ( isCurrentVersion )
                 subBl.addButton(UtilBean.getSubmitButton(ctx,
                                          ctx.getMap(ResourceList.CATALOG_MAP_NEW_HIERARCHY),
                                          "new_category_tree_form",
                                          true));

            // A locked catalog shows only the lock message here. No doit action is applied, but
            // the read-only tables below are still shown.
            if ( lock )
            {
                String lockMsg="";
                out.println( UtilBean.showResult( ctx, "Catalog is currently LOCKED." ) );
            }
            else
            {
                // Are we doing anything of consequence on the
                // Catalog screen?
                if (doit.equals("insert_new_version") ||
                    doit.equals("add_attribute") ||
                    doit.equals("delete_attribute") ||
                    doit.equals("delete_secondary_category_tree") ||
                    doit.equals("add_secondary_category_tree") ||
                    doit.equals("use_ordering") ||
                    doit.equals("set_display_attribute") ||
                    doit.equals("rename_version") ||
                    doit.equals("add_link_attr") ||
                    doit.equals("del_link_attr") ||
                    doit.equals(((common.enum_.Enum)ContainerAttributeEnum.USER_DEFINED_CORE_ATTRIBUTE_GROUP_ENUM).db) ||
        			doit.equals(SetCatalogScriptWA.DOIT+"")
                )
                {
                        // all the updates are done together in one transaction
                        try
                        {
                        	// The master lock is taken before the transaction begins. If the lock
                        	// is not acquired, no change is made and a possibly-locked message is
                        	// shown instead.
                        	if ( ctx.getLockMgr().acquireMasterLock(
                                    LockObjectEnum.CATALOG_ENUM,
                                    catalog.getId()) )
                            {
                                //
                                // Begin a transaction
                                //
                                ctx.getDBContext().useTransaction(true);

                                // These shared inputs are read once. Each doit branch uses only
                                // the ones it needs. ctr_id and ver_id pass through the Checks
                                // helpers before any validity test.
                                String attribute_name;
                                String attribute_value;
                                int ctr_id;
                                int ver_id;

                                attribute_name = StringUtils.checkString(req.getParameter( "attribute_name" ),"");
                                attribute_value = StringUtils.checkString(req.getParameter( "attribute_value" ),"");
                                ctr_id = Checks.checkCategoryTreeId( req.getParameter( "ctr_id" ) );
                                ver_id = Checks.checkVersionId( req.getParameter( "radio_ver_id" ) );
                                // The default message is overwritten by the branch that ran. It is
                                // shown once, after the final commit.
                                String result_msg = ctx.getMessage(ResourceList.GENERAL_INFO_SAVED_SUCCESSFULLY).toString();

                                    // Renames the version selected by the radio button. An empty
                                    // new name skips the rename, but the rename message is still
                                    // set whenever the version id is valid.
                                    if (doit.equals("rename_version"))
                                    {
                                        if (Checks.isVersionIdValid(ver_id))
                                        {
                                            // The name field is "new_version_name_" plus the
                                            // version id, matching the text inputs in the version
                                            // table. For example, version 12 reads
                                            // new_version_name_12.
                                            String newVersionName = StringUtils.checkString(
                                                    req.getParameter("new_version_name_" + ver_id),"");
                                            if (!newVersionName.equals(""))
                                            {
                                                ctx.getCatalogMgr().renameVersion(catalog, ver_id, newVersionName);
                                            }
                                            result_msg = ctx.getMessage( ResourceList.CATALOG_INFO_VERSIONS_RENAME_SUCCESS ).toString();
                                        }
                                    } // end of rename_version

                                    // Tags the current contents as a new version of
                                    // manual-modification type, named from the attribute_value
                                    // field. An empty name does nothing and leaves the default
                                    // message.
                                    if ( (doit.equals("insert_new_version")) &&
                                         !attribute_value.equals("") )
                                    {
                                         ctx.getCatalogMgr().insertNewVersion( catalog,
                                                                            ((common.enum_.Enum)CtgVersionEnum.MANUAL_MODIFICATIONS_ENUM).db,
                                                                            attribute_value );
                                         result_msg = ctx.getMessage( ResourceList.CATALOG_INFO_SUCCESSFULLY_TAGGED ).toString();
                                    } // end of insert_new_version

                                    // An attribute is added only when both the name and the value
                                    // are non-empty. The change is written with toDB inside the
                                    // open transaction.
                                    if ( (doit.equals("add_attribute")) &&
                                         !attribute_value.equals("") &&
                                         !attribute_name.equals("") )
                                    {
                                        catalog.addToAttributeValues(attribute_name, attribute_value);
                                        catalog.toDB(2);
                                        result_msg = ctx.getMessage(ResourceList.CATALOG_INFO_ATTRIBUTE_ADD_SUCCESS, new Object[] {attribute_value}).toString();
                                    } // end of add_attribute

                                    if ( doit.equals("delete_attribute")  )
                                    {
                                        // ok to allow *no* attribute name to be specified
                                        catalog.deleteAttribute(attribute_name);
                                        // The deletion runs whatever the name, as the comment
                                        // above allows.
                                        catalog.toDB(2); 
                                        result_msg = ctx.getMessage(ResourceList.CATALOG_INFO_ATTRIBUTE_DELETE_SUCCESS, new Object[] {attribute_name}).toString();
                                    } // end of delete_attribute

                                    // This branch commits on its own and prints its own message.
                                    // result_msg keeps its default, so the shared message after
                                    // the final commit also appears.
                                    if ( doit.equals("set_display_attribute") )
                                    {
                                        String sel_node = req.getParameter( "sel_node" );

                                         // need to get a transaction
                                        ctx.getDBContext().useTransaction(true);

                                        ((IContainer)catalog).setDisplayAttributeId(sel_node);
                                        catalog.toDB(2);
                                        ctx.getDBContext().commit();
                                        out.println(UtilBean.showResult(ctx, ctx.getMessage(ResourceList.CATALOG_INFO_DISPLAY_ATTRIBUTE_SUCCESS_UPDATE).toString()));
                                    } // end of set_display_attribute

                                    // Detaching a secondary hierarchy also removes the
                                    // syndications, feeds and selections for that catalog and
                                    // tree, all in the same transaction. attribute_value holds the
                                    // tree id posted by delete_secondary_category_tree.
                                    if (doit.equals("delete_secondary_category_tree") && !attribute_value.equals("")){
                                        catalog.removeFromCategoryTreeList(
                                            (ICategoryTree) catalog.getCategoryTree(
                                                Checks.checkCategoryTreeId(attribute_value)));
                                        catalog.toDB(2);

                                        // delete whatever syndication we have
                                        GenCtgSynSyndicationTable.delByCtgIdCatTreeId(
                                            ctx,
                                            ctx.getCompanyId(),
                                            catalog_id,
                                            Checks.checkCategoryTreeId(attribute_value));

                                        // delete whatever feeds we have
                                        GenCtgFeeFeedTable.delByCtgIdCatTreeId(
                                            ctx,
                                            ctx.getCompanyId(),
                                            catalog_id,
                                            Checks.checkCategoryTreeId(attribute_value));


                                        // delete whatever selections we have for the CTR/Catalog
                                        GenCtgSelSelection[] selections =
                                            GenCtgSelSelectionTable.getByCtgCtrId(
                                                ctx,
                                                ctx.getCompanyId(),
                                                catalog_id,
                                                Checks.checkCategoryTreeId(attribute_value));
                                        // Each selection is deleted through its own selection
                                        // object, loaded by id from the catalog manager.
                                        for (int i=0; i<selections.length; i++)
                                        {
                                            int id = selections[i].getSelectionId();
                                            ctx.getCatalogMgr().getSelection(ctx, id).delete(false);
                                        }

                                        result_msg = ctx.getMessage(ResourceList.WORKFLOW_INFO_SECONDARY_HIERARCHY_SUCCESSFULLY_DISASSOCIATED).toString();
                                    } // end of delete_secondary_category_tree

                                    if  (doit.equals("add_secondary_category_tree"))
                                    {
                                        // An invalid tree id leaves the catalog unchanged and
                                        // keeps the default message.
                                        if  ( Checks.isCategoryTreeIdValid( ctr_id ) )
                                        {
                                            catalog.addToCategoryTreeList(
                                                ctx.getCatalogMgr().getCategoryTreeById( ctr_id ));
                                            catalog.toDB(2);
                                            result_msg = ctx.getMessage(ResourceList.WORKFLOW_INFO_SECONDARY_HIERARCHY_SUCCESSFULLY_ADDED).toString();
                                        } // end of add_secondary_category_tree
                                    }

                                    // use_ordering comes from the hidden field that set_ordering
                                    // fills. The message appends the flag read back, for example
                                    // "...true".
                                    if (doit.equals("use_ordering"))
                                    {
                                        catalog.setOrdered(use_ordering);
                                        catalog.toDB(2);
                                        result_msg = ctx.getMessage(ResourceList.WORKFLOW_INFO_ORDERING_SET_TO).toString() + catalog.getOrdered();
                                    }

                                    // The script type posted by SetCatalogScriptWA is a db name,
                                    // turned back into an attribute enum below. This branch
                                    // commits once by itself and then again at the shared commit.
                                    if (doit.equals(SetCatalogScriptWA.DOIT+""))
                                    {
                                        SetCatalogScriptWA setCatalogScriptWA =
                                            new SetCatalogScriptWA(ctx, req);

                                        // The lookup must recognize the db name that
                                        // buildScriptHandler put into the action.
                                        common.enum_.Enum ea =
                                                ContainerAttributeEnum.getEnumFromDbName(
                                                    setCatalogScriptWA.getScriptType());

                                        catalog.setAttributeValue(
                                            ea.db,
                                            setCatalogScriptWA.getScriptName());
                                        catalog.toDB(2);
                                        ctx.getDBContext().commit();
                                        // An empty script name reads as unset; any other name is
                                        // reported as "set to" that name.
                                        if (setCatalogScriptWA.getScriptName().equals(""))

                                            result_msg = ea.toString(ctx) +
                                                ctx.getMessage(ResourceList.GENERAL_INFO_SUCCESS_UNSET).toString();
                                        else
                                            result_msg = ea.toString(ctx) +
                                                ctx.getMessage(ResourceList.GENERAL_INFO_SUCCESS_SET_TO).toString() +
                                                setCatalogScriptWA.getScriptName();


                                    }

			            // Stores the chosen core attribute group, where empty means unset, and
			            // commits.
			            if (doit.equals(((common.enum_.Enum)ContainerAttributeEnum.USER_DEFINED_CORE_ATTRIBUTE_GROUP_ENUM).db+""))
                                    {


                                        common.enum_.Enum ea =
                                            ContainerAttributeEnum.USER_DEFINED_CORE_ATTRIBUTE_GROUP_ENUM;


                                        catalog.setAttributeValue(
                                            ea.db,
                                            core_attr_group);
                                        catalog.toDB(2);

                                        ctx.getDBContext().commit();
                                        if (core_attr_group.equals(""))

                                            result_msg = ea.toString(ctx) +
                                                ctx.getMessage(ResourceList.GENERAL_INFO_SUCCESS_UNSET).toString();
                                        else
                                            result_msg = ea.toString(ctx) +
                                                ctx.getMessage(ResourceList.GENERAL_INFO_SUCCESS_SET).toString();

                                        
                                        // drop the cached catalog and selections after the change
                            			ctx.getCtgViewMgr().cleanCacheForCtg(SessionBeanEnum.CTG_ENUM, catalog.getId());
                            			// The catalog view cache and the session's cached
                            			// selections are cleared, so the next reads use the new
                            			// group.
                            			ctx.getSessionContext().flushSessionCacheByType(((common.enum_.Enum)(Object)SessionBeanEnum.SELECTION_ENUM).db);

                             }
                                    // Links a source node of this catalog to a node of another
                                    // catalog. sel_dst_node holds the destination node id filled
                                    // in by the page's JS once a catalog is picked.
                                    if (doit.equals("add_link_attr"))
                                    {
                                        int src_node_id = Checks.checkNodeId( req.getParameter( "src_node_id" ) );
                                        int dst_ctg_id = Checks.checkCatalogId( req.getParameter( "sel_dst_ctg" ) );
                                        int dst_node_id = Checks.checkNodeId( req.getParameter( "sel_dst_node" ) );

                                        catalog.addLinkedCatalog( dst_ctg_id, src_node_id, dst_node_id );
                                        catalog.toDB(2);
                                        result_msg = ctx.getMessage( ResourceList.GENERAL_INFO_LINK_SUCCESS_ADD ).toString();
                                    } // end of add_link

                                    if (doit.equals("del_link_attr"))
                                    {
                                        // The source node id posted by del_link identifies which
                                        // link to remove.
                                        int src_node_id = Checks.checkCatalogId( req.getParameter( "src_node_id" ) );

                                        catalog.deleteLinkedCatalog( src_node_id );
                                        catalog.toDB(2);
                                        result_msg = ctx.getMessage( ResourceList.GENERAL_INFO_LINK_SUCCESS_DEL ).toString();
                                    }
                                // add the updated bean to the session
                                SessionBeanBasket.getCtg(ctx).setBean(catalog);

                                //
                                // Commit a transaction
                                //
                                ctx.getDBContext().commit();

                                // Printed only after the shared commit succeeds. A failure before
                                // that goes to the catch below instead.
                                out.println(UtilBean.showResult( ctx, result_msg ));
                            } // end of if acquire lock
                            else
                            {
                                // Without the master lock nothing is changed and the user is told
                                // the catalog may be locked.
                                out.println( UtilBean.showResult( ctx, ctx.getMessage(ResourceList.CATALOG_INFO_NO_LOCK_CAT_MAYBE_LOCKED).toString()) );
                            }
                        } // end of try block
                        catch (Exception ex)
                        {
                            // Any failure inside the locked block is shown with the generic error
                            // message and the exception. The finally always cleans up the DB
                            // context.
                            out.println(UtilBean.showError(ctx, ctx.getMessage(ResourceList.GENERAL_INFO_ERROR_OCCURRED).toString(),ex));
                        }
                        finally
                        {
                        	ctx.getDBContext().cleanUp();
                        }
                }
                else
                {
                    if (doit.equals("add_link_attr"))
                    {
                        int src_node_id = Checks.checkNodeId( req.getParameter( "src_node_id" ) );
                        catalog.addLinkedCatalog( Checks.checkCatalogId( req.getParameter( "sel_dst_ctg" ) ),
                                                  src_node_id,
                                                  Checks.checkNodeId( req.getParameter( "sel_dst_node" ) ) );
                        catalog.toDB(2);
                        ctx.getDBContext().commit();
                        out.println(UtilBean.showResult(ctx, ctx.getMessage( ResourceList.GENERAL_INFO_LINK_SUCCESS_ADD ).toString()));
                    }
                    else if (doit.equals("del_link_attr"))
                    {
                        catalog.deleteLinkedCatalog( Checks.checkCatalogId( req.getParameter( "src_node_id" ) ) );
                        catalog.toDB(2);
                        ctx.getDBContext().commit();
                        out.println(UtilBean.showResult(ctx, ctx.getMessage( ResourceList.GENERAL_INFO_LINK_SUCCESS_DEL ).toString()));
                    }
                }
            }

                // Populate the Category Tree Drop Down List
                ArrayList secondary_trees_deref = catalog.getCategoryTreeList();

                // Ids of already-associated trees are stored as strings so they can be tested with
                // contains against each candidate tree.
                ArrayList secondary_treesI = new ArrayList();
                for (int i = 0; i < secondary_trees_deref.size(); i++)
                {
                    int treeId = ((ICategoryTree)secondary_trees_deref.get(i)).getId();
                    secondary_treesI.add(treeId+"");
                }

                // Loads every organization tree and category tree of the company. These are the
                // candidates for a new secondary hierarchy.
                DbContainer[] categoryTrees =
                        ((DbContainer[]) QueryExec.getCategoryTreesByTypeQ(ctx,
                            ctx.getCompanyId(),
                            ((common.enum_.Enum) CategoryTreeTypeEnum.ORGANIZATION_TREE_ENUM).db,
                            ((common.enum_.Enum) CategoryTreeTypeEnum.CATEGORY_TREE_ENUM).db).
                            execute(GenCtgCtrCategoryTreeTable.inst()));
                // Sized as all trees minus those already associated, never below zero. With 5
                // trees and 2 associated, both arrays get 3 slots.
                String[] ctr_names = new String[
                    ((categoryTrees.length-secondary_trees_deref.size())<=0?0:categoryTrees.length-secondary_trees_deref.size())];

                String[] ctr_ids = new String[
                ((categoryTrees.length-secondary_trees_deref.size())<=0?0:categoryTrees.length-secondary_trees_deref.size())];

                int ctr_counter = 0;
                // Only trees not yet associated are copied. ctr_counter is both the fill position
                // and the final count.
                for (int i=0; i<categoryTrees.length;i++)
                {
                    if (!secondary_treesI.contains(Integer.toString(categoryTrees[i].getId())))
                    {
                        ctr_names[ctr_counter] = categoryTrees[i].getName();
                        ctr_ids[ctr_counter] = Integer.toString(categoryTrees[i].getId());
                        ctr_counter++;
                    }
                }

                // Maps each company catalog id to its name. It is used to show child and master
                // catalogs by name rather than by id.
                DbContainer[] catalogs = (DbContainer[])
                    GenCtgCtgCatalogTable.getByCompany(
                        ctx, ctx.getCompanyId());
                HashMap catalogIdName = new HashMap();
                for (int i = 0; i < catalogs.length; i++)
                {
                    catalogIdName.put(Integer.toString(catalogs[i].getId()),
                                      catalogs[i].getName());
                }

               String[] colHeaders = new String[3];
                colHeaders[0] = ctx.getMessage( ResourceList.DISTRIBUTION_INFO_NAME ).toString();
                colHeaders[1] = ctx.getMessage( ResourceList.CATEGORY_INFO_VALUE ).toString();
                colHeaders[2] = "";
                // The first table lists the catalog's properties. colHeaders is then refilled for
                // each row added below.
                TableBean tb = new TableBean(null,
                                             ctx,
                                             subMenu,
                                             ctx.getMessage(ResourceList.CATALOG_INFO_CATALOG_DETAIL_FOR).toString() + "\"" + ((INamed)catalog).getName() + "\"",
                                             colHeaders.length,
                                             colHeaders, null,
                                             "");

                // Show the catalog information
                colHeaders[0] = ctx.getMessage( ResourceList.DISTRIBUTION_INFO_NAME ).toString();
                colHeaders[1] = ((INamed)catalog).getName();
                colHeaders[2] = "";
                tb.addRow(colHeaders);


                ISpec ctgSpec = ((ISpecDriven)catalog).getSpec();

                colHeaders[0] = ctx.getMessage(ResourceList.GENERAL_INFO_SPEC).toString();
                // The spec name is a link that calls spec_explore. That submits spec_explore_form,
                // which opens the spec tree page.
                colHeaders[1] =
                    "<a href='' onclick='spec_explore(\"" +
                    ((ISpecDriven)catalog).getSpec().getId() + "\"); return false;'>" +
                    ctgSpec.getName() + "</a></center>";
                tb.addRow(colHeaders);

                // This row only appears when inheritance is defined. It shows the name of the spec
                // node used as the inheritance key.
                if (catalog.hasInheritanceDefined())
                {
                    colHeaders[0] = ctx.getMessage(ResourceList.GENERAL_INFO_INHERITANCE_KEY).toString();
                    colHeaders[1] = ((INamed)(((ISpecDriven)catalog).getSpec().getINode(catalog.getInheritanceKeyNodeId()))).getName();
                    colHeaders[2] = "";
                    tb.addRow(colHeaders);
                }

                ICategoryTree primCTR = catalog.getPrimaryCategoryTree();
                String primCtrName = "";
                colHeaders[0] = ctx.getMessage( ResourceList.GENERAL_INFO_PRIMARY_HIERARCHY ).toString();
                // No primary hierarchy shows the none-selected message. Otherwise the name links
                // to category_tree_explore.
                if (primCTR == null)
                {
                    primCtrName = ctx.getMessage( ResourceList.GENERAL_INFO_NONE_SELECTED ).toString();
                }
                else
                {
                    primCtrName = "<a href='' onclick='category_tree_explore(\"" +
                        ((IUnique)primCTR).getId() + "\"); return false;'>" +
                        ((INamed)primCTR).getName() + "</a></center>";
                }
                colHeaders[1] = primCtrName;
                colHeaders[2] = "";
                tb.addRow(colHeaders);

                // Show ALL Secondary Category Trees
                colHeaders[0] = ctx.getMessage(ResourceList.GENERAL_INFO_SECONDARY_HIERARCHY).toString();
                colHeaders[1] = "";
                colHeaders[2] = "";
                // The loop starts at index 1, so the first entry of getCategoryTreeList is not
                // listed here. A catalog with a single entry produces no secondary rows.
                if (secondary_trees_deref.size() > 1){
                    for (int i = 1; i < secondary_trees_deref.size(); i++)
                    {
                        StringBuffer ss = new StringBuffer();
                        ICategoryTree ctr = ((ICategoryTree)secondary_trees_deref.get(i));


                        String secondCTRName = "";
                        if (ctr == null)
                        {
                            secondCTRName = ctx.getMessage( ResourceList.GENERAL_INFO_NONE_SELECTED ).toString();
                        }
                        else
                        {
                            secondCTRName = "<a href='' onclick='category_tree_explore(\"" +
                                ctr.getId() + "\"); return false;'>" +
                                ctr.getName() + "</a></center>";
                        }

                        ss.append(secondCTRName);
                        colHeaders[1] = ss.toString();
                        // The delete button passes the tree id and name to
                        // delete_secondary_category_tree, which asks for confirmation before
                        // submitting.
                        if (isCurrentVersion)
                            colHeaders[2] = "<center>" +
                                UtilBean.getSubmitButtonJS(ctx,
                                                            ctx.getImage(ResourceList.COMMON_IMAGE_DELETE_BUTTON),
                                                            "onclick='delete_secondary_category_tree(\"" +
                                ctr.getId() + "\", " + "\"" + ((INamed)ctr).getName() + "\"); return false'",
                                                            true, null) + "</center>";
                        else colHeaders[2] = "";
                        tb.addRow(colHeaders);
                    }
                }
                if (isCurrentVersion)
                {
                    colHeaders[0] = ctx.getMessage( ResourceList.WORKFLOW_INFO_ADD_SECONDARY_HIERARCHY ).toString();
                    colHeaders[1] = "";
                    colHeaders[2] = "";
                    // When every tree is already associated, the row says none available and shows
                    // no dropdown or button.
                    if (ctr_ids.length == 0)
                    {
                        colHeaders[1] = ctx.getMessage( ResourceList.GENERAL_INFO_NONE_AVAILABLE ).toString();
                    }
                    else
                    {
                        colHeaders[1] =
                UtilBean.dropDown(ctx, "sel_secondary_category_tree", ctr_ids, ctr_names, null, null);
                        colHeaders[2] = "<center>" +
                                UtilBean.getSubmitButtonJS(ctx,
                                                           ctx.getImage(ResourceList.COMMON_IMAGE_ADD_BUTTON),
                                                           "onclick='add_secondary_category_tree() ; return false'",
                                                           true, null) + "</center>";
                    }
                    // add_secondary_category_tree copies the selected value into the hidden
                    // ctr_id. The add branch then reads ctr_id.
                    tb.addRow( colHeaders,
                               null,
                               false,
                               "<form method=post name=add_secondary_category_tree_form action='" +
                               Tools.getURL( ctx, subMenu ) +
                               "'>" +
                               "<input type=hidden name=doit value=add_secondary_category_tree>" +
                               "<input type=hidden name=ctr_id>" +
                               "<input type=hidden name=catalog_id value=\"" + catalog_id + "\">"  +
                               bl.getIntoForm(),
                               "</form>" );
                }
                if (isCurrentVersion)
                {
                    colHeaders[0] = ((common.enum_.Enum)CatalogAttributeEnum.ORDERED_ENUM).toString(ctx);
                    // The checkbox itself is never submitted as the value. set_ordering writes
                    // 'true' or 'false' into the hidden use_ordering field and submits.
                    colHeaders[1] = "<input type=checkbox name='use_ordering_cbox' "+ (use_ordering ? "checked":"") +" value='true' onClick='set_ordering()'>";
                    colHeaders[2] = "";
                    tb.addRow( colHeaders,
                               null,
                               false,
                               "<form method=post name=set_ordering_form action='" +
                               Tools.getURL( ctx, subMenu ) +
                               "'>" +
                               "<input type=hidden name=doit value=use_ordering>" +
                               "<input type=hidden name=use_ordering>" +
                               "<input type=hidden name=catalog_id value=\"" + catalog_id + "\">"  +
                               bl.getIntoForm(),
                               "</form>" );

                }

                //
                // Display the catalogs to which the active catalog may spawn child catalogs
                //
                ArrayList alChildCatalogIds = ((IContainer)catalog).getAttributeValues(((common.enum_.Enum)CatalogAttributeEnum.CHILD_CATALOG_IDS_ENUM).db);
                // Child catalog ids are shown by name, one per line. An id missing from
                // catalogIdName shows the unknown message instead.
                if (alChildCatalogIds.size() != 0) {
                   colHeaders[0] = ctx.getMessage( ResourceList.CATALOG_INFO_CHILD_CATALOGS ).toString();
                   colHeaders[1] = "";
                   colHeaders[2] = "";
                   for(int i = 0; i < alChildCatalogIds.size(); i++) {
                       colHeaders[1] += StringUtils.checkString((String)catalogIdName.get(alChildCatalogIds.get(i)), ctx.getMessage( ResourceList.GENERAL_INFO_UNKNOWN ).toString()) + "<br>";
                   }
                   tb.addRow( colHeaders );
                }

                //
                // Display the master catalogs for the active catalog
                //
                ArrayList alMasterCatalogIds = ((IContainer)catalog).getAttributeValues(((common.enum_.Enum)CatalogAttributeEnum.MASTER_CATALOG_ID_ENUM).db);
                // Master catalogs are shown the same way as child catalogs.
                if (alMasterCatalogIds.size() != 0) {
                   colHeaders[0] = ctx.getMessage( ResourceList.CATALOG_INFO_MASTER_CATALOGS ).toString();
                   colHeaders[1] = "";
                   colHeaders[2] = "";
                   for(int i = 0; i < alMasterCatalogIds.size(); i++) {
                       colHeaders[1] += StringUtils.checkString((String)catalogIdName.get(alMasterCatalogIds.get(i)), ctx.getMessage( ResourceList.GENERAL_INFO_UNKNOWN ).toString()) + "<br>";
                   }
                   tb.addRow( colHeaders );
                }

                // Don't show the add version row if the catalog is not the
                // current version.
                if (isCurrentVersion)
                {
                    // The version name typed here is sent as attribute_value, and
                    // check_version_name_form validates it before the form submits.
                    colHeaders[0] = ctx.getMessage( ResourceList.CATALOG_INFO_ADD_VER_WITH_NAME ).toString();
                    colHeaders[1] = "<input type=text name=attribute_value>";
                    colHeaders[2] = "<center>" + UtilBean.getSubmitButton(ctx,
                                                                          ctx.getImage(ResourceList.COMMON_IMAGE_ADD_BUTTON),
                                                                          ctx.getMessage( ResourceList.CATALOG_INFO_FREEZE_CAT_CONTENTS_BY_VER_CURR_CONTENTS ).toString(),
                                                                          "insert_new_version_form",
                                                                          true, null
                                                                           ) + "</center>";
                    tb.addRow( colHeaders,
                               null,
                               false,
                               "<form method=post name=insert_new_version_form onsubmit='return check_version_name_form(); ' action='" +
                                Tools.getURL( ctx, subMenu ) +
                               "'>" +
                               "<input type=hidden name=doit value='insert_new_version'>" +
                               "<input type=hidden name=catalog_id value=\"" + catalog_id + "\">" +
                               bl.getIntoForm(),
                               "</form>" );
	            } // end of isCurrentVersion

            // Read before the branch so that both the edit control and the read-only row show the
            // same current display attribute.
            INode dispAttr = ((IContainer)catalog).getDisplayAttribute();

            // Editable only on the current version with a spec. Otherwise a read-only row shows
            // the attribute's path.
            if (isCurrentVersion && ctgSpec != null)
            {
                SingleValueSpecAttributesCtrl dispAttrCtrl = new SingleValueSpecAttributesCtrl(ctx, ctgSpec, "sel_spec_attrs", true);
                dispAttrCtrl.setNoneOptionIncluded(false);
                // The control is preselected with the current display attribute's id, or "" when
                // none is set.
                dispAttrCtrl.setValue((dispAttr != null) ? dispAttr.getId() + "" : "");
                Form dispAttrForm = new Form(ctx, "associate_tree_display_attr_data");
                String dispAttrLabel = ctx.getMessage(ResourceList.CATALOG_INFO_CATALOG_DISPLAY_ATTRIBUTE).toString();
                dispAttrForm.addCtrl(dispAttrCtrl);
                String dispAttrButton = "<center><table border='0' cellspacing='0' cellpadding='1'><tr><td>" +
                        UtilBean.getSubmitButtonJS(ctx,
                                ctx.getImage(ResourceList.COMMON_IMAGE_ADD_BUTTON),
                                ctx.getMessage(ResourceList.CATALOG_INFO_SET_DISP_ATTRIB).toString(),
                                "onclick='set_display_attribute(" + dispAttrCtrl.getJSHandle() + ") ; return false'",
                                true, null) + "</td>" +
                        "</tr></table></center>";
                // The button reads the control through its JS handle and copies the value into
                // associate_catalog_display_attr_data_form. That form, printed near the end, posts
                // doit=set_display_attribute.
                tb.addRow(new Object[] { dispAttrLabel, dispAttrCtrl, dispAttrButton }, dispAttrForm);
            }
            else
            {
                colHeaders[0] = ctx.getMessage(ResourceList.WORKFLOW_INFO_SELECTED_DISP_ATTRB).toString();
                colHeaders[1] = "" + ((dispAttr != null) ?  dispAttr.getPath() : "");
                colHeaders[2] = "";
                tb.addRow(colHeaders);
            }

                //get the attribute groups the user may choose from
                		HashMap hmApprovalGroup = ctx.getCtgViewMgr().getCAPByCtgUser(catalog).getHmAttrGroupHolder();
				// Admins may pick from all general attribute groups. Other users get only the
				// groups allowed by the catalog's approval group map.
				Set validGroups = null;	
				if(ctx.getSecurityContext().isAdmin()){
					validGroups = AttrGroup.getAllAttrGroupIdNameByType(ctx, 
							AttributeGroupTypeEnum.GENERAL_ENUM);
				}else{
					validGroups = AttrGroup.getAttrGroupsAllowedForUserContainer(
						ctx, hmApprovalGroup);
				}
				// The dropdown is named after the core attribute group's db name, so its value
				// arrives as the core_attr_group parameter.
				SelectInputCtrl menu = AttrGroupCtrl.getAttrGroupDropDownCtrl(ctx, 
				    ((common.enum_.Enum)ContainerAttributeEnum.USER_DEFINED_CORE_ATTRIBUTE_GROUP_ENUM).db, 
				    validGroups, null, null, true);

          // Disabled unless this is the current version, so older versions only display the group.
          buildDropdownHandler(ctx, tb, catalog,
                                             ContainerAttributeEnum.USER_DEFINED_CORE_ATTRIBUTE_GROUP_ENUM,
                                             menu,
                                             isCurrentVersion);

           // Four script rows follow in a fixed order: entry build, pre, main and post-save
           // scripts. Each has its own form named after its attribute.
           buildScriptHandler(ctx, tb, catalog,
                                             ContainerAttributeEnum.ENTRY_BUILD_SCRIPT_ENUM);
           buildScriptHandler(ctx, tb, catalog,
                                             ContainerAttributeEnum.PRE_SCRIPT_NAME_ENUM);
           buildScriptHandler(ctx, tb, catalog,
                                             ContainerAttributeEnum.SCRIPT_NAME_ENUM);
           buildScriptHandler(ctx, tb, catalog,
                                             ContainerAttributeEnum.POST_SAVE_SCRIPT_NAME_ENUM);

                    HashMap attributes = ((IContainer)catalog).getAttributes();

                    // Display each attribute on the catalog
                    colHeaders[2] = "";
                    // System attributes are hidden. Every other name and value is HTML-escaped,
                    // and each value is followed by <br>.
                    if (attributes.size() != 0) {
                        Iterator iter = attributes.keySet().iterator();
                        while (iter.hasNext()) {
                            //It won't show system attribute such as CORE_ATTR_GRP_ID
                            String attributeName = (String)iter.next();
                            if(!((IContainer)catalog).isSystemAttribute(attributeName)){                        
	                            colHeaders[0] = escapeHtmlAttr(attributeName);
	                            ArrayList attributeValue = (ArrayList)attributes.get(attributeName);
	                            colHeaders[1] = "";
	                            for (int i = 0; i < attributeValue.size(); ++i) {
	                                colHeaders[1] += escapeHtmlAttr((String)attributeValue.get(i)) + "<br>";
	                            }
	                            if (can_admin && !lock && isCurrentVersion) {
	                                // The name is escaped for JS first and then for HTML, because
	                                // it sits in a double-quoted JS string inside a single-quoted
	                                // onclick attribute.
	                                colHeaders[2] = "<center>" + UtilBean.getSubmitButtonJS(
	                                        ctx,
	                                        ctx.getImage(ResourceList.COMMON_IMAGE_DELETE_BUTTON),
	                                        "onclick='delete_attribute(\"" + escapeHtmlAttr(StringUtils.escapeForJS(attributeName)) + "\") ; return false'",
	                                        true, null) + "</center>";
	                            } else {
	                                colHeaders[2] = "";
	                            }
	                            tb.addRow(colHeaders);
	                        }
                            }
	        } else {
	            // With no attributes, these cells are filled but no row is added, so the add row
	            // below is the table's only attribute row.
	            colHeaders[0] = ctx.getMessage(ResourceList.DISTRIBUTION_INFO_NAME).toString();
	            colHeaders[1] = ctx.getMessage(ResourceList.GENERAL_INFO_NO_ATTRIBUTES).toString();
	        }

	        if (isCurrentVersion)
	        {
	            // add_attribute validates both fields before posting doit=add_attribute.
	            colHeaders[0] = "<input type=text name=attribute_name>";
	            colHeaders[1] = "<input type=text name=attribute_value>";
	            colHeaders[2] = "<center>" + UtilBean.getSubmitButtonJS(ctx,
	                            ctx.getImage(ResourceList.COMMON_IMAGE_ADD_BUTTON),
	                            "onclick='add_attribute() ; return false'",
	                            true, null) + "</center>";
	            tb.addRow( colHeaders,
	                       null,
	                       false,
	                       "<form method=post name=add_attribute_form action='" +
	                       Tools.getURL( ctx, subMenu ) +
	                       "'>" +
	                       "<input type=hidden name=doit value='add_attribute'>" +
	                       "<input type=hidden name=catalog_id value=\"" + catalog_id + "\">"  +
	                       bl.getIntoForm(),
	                       "</form>" );
	        }
            // The property table is complete here, before the link and version tables are built.
            out.println(tb.displayTable() + "<br>");

            ISpec spec = catalog.getSpec();

            // get all the nodes with the catalog link flag set
            ArrayList linkableNodes =
                spec.getNodesWithAttributeValue(SchemaFacetEnum.LINK_TO_CATALOG_ENUM, "yes");

            // add the catalog attribute links if necessary
            if (linkableNodes.size() > 0) {
                // Node ids are stored as strings so they can be compared with each link's source
                // node id, also turned into a string.
                HashSet linkableNodeIds = new HashSet();
                for (int i=0; i<linkableNodes.size(); i++) {
                    linkableNodeIds.add(((INode)linkableNodes.get(i)).getId()+"");
                }

                colHeaders = new String[4];
                colHeaders[0] = ctx.getMessage( ResourceList.CATALOG_INFO_SRC_ATTRIB_NAME ).toString();
                colHeaders[1] = ctx.getMessage( ResourceList.GENERAL_INFO_CATALOG ).toString();
                colHeaders[2] = ctx.getMessage( ResourceList.CATALOG_INFO_DEST_ATTRIB_NAME ).toString();
                colHeaders[3] = "";
                // Fetches every catalog link whose source is this catalog version. The loop below
                // keeps only links from linkable nodes.
                GenCtgCgmCatalogCatalogMap[] ccLinks = GenCtgCgmCatalogCatalogMapTable.getBySrcCtgId(
                	ctx,
                	ctx.getSecurityContext().getEffCmpId(),
                    ((IUnique)catalog).getId(),
                    ((IVersioned)catalog).getVersionId(),
                    ((IVersioned)catalog).getVersionId());
                tb = new TableBean(req,
                                   ctx,
                                   subMenu,
                    ctx.getMessage(ResourceList.CATALOG_INFO_LINK_ATTRIBUTES_FOR).toString() + "\"" + ((INamed)catalog).getName() + "\"",
                                   colHeaders.length,
                                   colHeaders,
                                   null,
                                   "");
                tb.setMsgIfEmpty( "No link attributes" );

                if (ccLinks != null)
                {
                    for (int i=0; i<ccLinks.length; i++)
                    {
                        // ccLinks is a list of ALL links for this catalog
                        // (from ALL of its sources).  we are interested in
                        // only the ones from the linkable nodes.

                        if (linkableNodeIds.contains(ccLinks[i].getSrcNodeId()+""))
                        {
                            colHeaders[0] = ((INamed)(
                                 spec.getINode(
                                     ccLinks[i].getSrcNodeId()))).getName();
                            // The destination catalog is loaded for each link to show its name and
                            // the name of its destination node.
                            ICatalog dst_catalog =
                                ctx.getCatalogMgr().getCatalogById(ccLinks[i].getDstCtgId());
                            colHeaders[1] = ((INamed)dst_catalog).getName();
                            colHeaders[2] = ((INamed)(
                                 dst_catalog.getSpec().getINode(
                                     ccLinks[i].getDstNodeId()))).getName();
                            // The delete button posts the link's source node id with doit set to
                            // del_link_attr, through del_link.
                            colHeaders[3] = "<center>" + UtilBean.getSubmitButtonJS(ctx,
                                    ctx.getImage(ResourceList.COMMON_IMAGE_DELETE_BUTTON),
                                    "onclick='del_link(\"" + ccLinks[i].getSrcNodeId() + "\") ; return false'",
                                    true, null) + "</center>";
                            tb.addRow(colHeaders);
                        } // end of if linkable node
                    }
                }

                   // The hidden catalog_id lets add_link refuse a link to the same catalog before
                   // submitting.
                   String formContent ="<form method=post name=link_attr_form action='" +
                           Tools.getURL( ctx, subMenu ) +
                           "' onsubmit='return true;' >\n" +
                           "<input type=hidden name=doit value=add_link_attr>\n" +
                           "<input type=hidden name=catalog_id value="+catalog.getId()+">\n" +
                           "<input type=hidden name=dst_ctg_id>\n" +
                           bl.getIntoForm();

                    //
                    // Get all linkable attribute names and ids.
                    //
                    String[] lnkAttrNames = new String[linkableNodes.size()];
                    String[] lnkAttrIds = new String[linkableNodes.size()];

                    for (int i=0; i<linkableNodes.size(); i++)
                    {
                        lnkAttrNames[i] = ((INode)linkableNodes.get(i)).getEntryNodeDisplayName(ctx);
                        lnkAttrIds[i] = ((INode)linkableNodes.get(i)).getId()+"";
                    }

                    // The source dropdown offers each linkable node by its display name, with its
                    // id as the value.
                    colHeaders[0] = UtilBean.dropDown(ctx, "src_node_id",
                                                      lnkAttrIds, lnkAttrNames, "", "");

                	// Only catalogs in object groups where the user has Catalog__list are offered.
                	// With no groups the id list is "-1", as the comment below says.
                	int accessActionId = ObjectActionInfo.Catalog__list;
                    int companyId = ctx.getCompanyId();
                	boolean isAdmin = ctx.getSecurityContext().isAdmin();
                    String[][] accessibleCtgs = null;
					// no object groups means no access
					String objectGroupIds = StringUtils.checkString(DelimitedStringTools.arrayListToDelim(
					    ctx.getSecurityContext().getObjectGroupsWithObjectAction(accessActionId),","), "-1");
					accessibleCtgs = CatalogMgr.getCtgAccessibleByCompany(ctx, companyId, objectGroupIds, isAdmin);

                    // Slot 0 holds the "-1" placeholder with an empty name. add_link rejects it
                    // with a select-catalog message.
                    String[] lnkCtgIds = new String[accessibleCtgs.length+1];
                    String[] lnkCtgNames = new String[accessibleCtgs.length+1];


					// Builds the client table ctgAttrArray. It maps each accessible catalog id to
					// "<primary key attribute name>#<node id>", so catalog 42 with key node 7
					// named sku gives ctgAttrArray[42] = 'sku#7'. changeDropDownValues receives it
					// when the catalog changes.
					StringBuffer jsbuf = new StringBuffer(10000);
					jsbuf.append("<script langauge=\"javascript\">\n");
					jsbuf.append("var ctgAttrArray = new Array();\n");
					// get all catalog ids and names
                    lnkCtgIds[0] = "-1";
                    lnkCtgNames[0] = "";
           
                    for (int j=0; j<accessibleCtgs.length; j++) {

						// Each row of accessibleCtgs supplies the catalog id in column 1 and its
						// name in column 2.
						int ctgId = Integer.parseInt(accessibleCtgs[j][1]);
                        lnkCtgIds[j+1] = ctgId+"";
                        lnkCtgNames[j+1] = accessibleCtgs[j][2];
                                                                                             
						// Each accessible catalog is loaded to read its spec's primary key node,
						// which makes one catalog lookup per entry.
						ISpec linkSpec = ctx.getCatalogMgr().getCatalogById(ctgId).getSpec();
						int uniqueId = linkSpec.getPrimaryKeyAttribute();
						String attrName = ((INamed)linkSpec.getINode(uniqueId)).getName(); 
						
						jsbuf.append("ctgAttrArray [" + ctgId + "] = '" + attrName +"#" + uniqueId + "';\n");
					}
					
					jsbuf.append("</script>\n");                    

					out.println(jsbuf.toString());

					StringBuffer onChange = new StringBuffer(1000);
					onChange.append("onChange=\"changeDropDownValues(document.link_attr_form.sel_dst_ctg, ");
					onChange.append("document.link_attr_form.sel_dst_node, ctgAttrArray);\"");
                    colHeaders[1] = UtilBean.dropDown(ctx, "sel_dst_ctg",
                                                      lnkCtgIds, lnkCtgNames, "", onChange.toString());
                    
                    // Until a catalog is chosen, the destination node list holds only a "-1"
                    // placeholder.
                    String dstNodes = "<select name='sel_dst_node'><option value='-1'>"+ ctx.getMessage(ResourceList.CATALOG_INFO_SELECT_CATALOG_FIRST).toString() +"</option></select>";
                    colHeaders[2] = dstNodes;

                    colHeaders[3] = "<center>" + UtilBean.getSubmitButtonJS(ctx,
                            ctx.getImage(ResourceList.COMMON_IMAGE_ADD_BUTTON),
                            "onclick='add_link() ; return false'",
                            true,null) + "</center>";


                    //
                    // Add this new row to the table and set the form
                    //
                    tb.addRow( colHeaders, null, false, formContent, "</form>" );

                    out.println(tb.displayTable() + "<br>");


            }
            else
            {
                // The spec has no linkable nodes, so an empty table is shown with a message naming
                // the spec.
                tb = new TableBean(req,
                                   ctx,
                                   subMenu,
                                   ctx.getMessage(ResourceList.CATALOG_INFO_LINK_ATTRIBUTES_FOR).toString() + "\"" + ((INamed)catalog).getName() + "\"",
                                   colHeaders.length,
                                   colHeaders,
                                   null,
                                   "");

                tb.setMsgIfEmpty(ctx.getMessage( ResourceList.CATALOG_INFO_NO_NODE_IN_SPEC,
					   new Object[] { spec.getName() } ).toString());
                out.println(tb.displayTable() + "<br>");
            }

                        
            // Show Versioning information if available
            ArrayList versions= ctx.getCatalogMgr().getVersionSummaryForObject(catalog);
            // The version table appears only with more than one summary entry. The row loop starts
            // at 1, so entry 0 is not listed.
            if (versions.size() > 1)
            {
                colHeaders    = new String[4];
                colHeaders[0] = "";
                colHeaders[1] = ctx.getMessage( ResourceList.GENERAL_INFO_DATE ).toString();
                colHeaders[2] = ctx.getMessage( ResourceList.GENERAL_INFO_TYPE ).toString();
                colHeaders[3] = ctx.getMessage( ResourceList.GENERAL_INFO_NAME ).toString();


                boolean[] sortColumns = {false, true, true, false, true};
                tb = new TableBean(req,
                               ctx,
                               subMenu,
                               ctx.getMessage(ResourceList.CATALOG_INFO_VERSION_SUMMARY_FOR).toString() + "\"" + ((INamed)catalog).getName() + "\"",
                               colHeaders.length,
                               colHeaders, null, "");

                tb.setSortColumns(sortColumns);

                // The form is opened before the table and closed after it, so the radio buttons
                // and name inputs inside the table are submitted together.
                StringBuffer rename_version_form = new StringBuffer();
                rename_version_form.append( "<form method=post name=rename_version_form action='" +
                   Tools.getURL( ctx, subMenu ) +
                   "' onsubmit='return true;' >\n");
                rename_version_form.append( "<input type=hidden name=doit value=rename_version>\n" );
                rename_version_form.append( bl.getIntoForm() + "<input type=hidden name=catalog_id value="+catalog.getId()+">\n");
                out.println(rename_version_form.toString());
                for (int i=1; i<versions.size(); i++)
                {
                    GenCtgVerVersion v = (GenCtgVerVersion)versions.get(i);
                    // The selected radio's value is the version id. The rename handler uses it to
                    // find the new_version_name_<id> field.
                    colHeaders[0] = "<input type=radio name=radio_ver_id value='" + v.getId() + "'" +
                        " >";
                    colHeaders[1] = ctx.getDateContext().formatDateAsUserSpecified(
                         ctx.getDateContext().addDateForDisplay( v.getDate() ),
                         true);
                    colHeaders[2] = ((common.enum_.Enum)CtgVersionEnum.getEnumFromDbName( v.getType() )).toString(ctx);
                    // The current name is escaped into the value attribute. The field accepts up
                    // to 50 characters.
                    colHeaders[3] =
		    "<input type=text value=\"" + escapeHtmlAttr(v.getName()) + "\" name=new_version_name_" + v.getId() + " size=30 maxlength=50>\n";
                    tb.addRow( colHeaders);
                }
                out.println(tb.displayTable());
                out.println("</form>");

                // These buttons are added only when the version table is shown. Rename runs
                // submit_rename_version_form, and statistics opens a popup via openVerWin.
                subBl.addButton(UtilBean.getSubmitButtonJS(ctx,
                                    ctx.getMap(ResourceList.CATALOG_MAP_RENAME_VERSION),
                        ctx.getMessage( ResourceList.CATEGORY_INFO_RENAME_VERSION_TAG ).toString(),
                        "onclick='submit_rename_version_form(); return false;'",
                        true,null));

                // Always allow version statistic display
                subBl.addButton(UtilBean.getSubmitButtonJS(ctx,
                                            ctx.getMap(ResourceList.CATALOG_MAP_STATISTICS),
                                      ctx.getMessage( ResourceList.CATALOG_INFO_SHOW_STATISTICS_FOR_THIS_VERSION ).toString(),
                                                "onclick='submit_statistics_form(); return false;'",
                                                true,null));

            }
        } // if can_admin
        else
        {
            // Users without attribute rights on the catalog see only this message, then the
            // buttons and forms below.
            out.println( UtilBean.showResult( ctx, ctx.getMessage(ResourceList.CATALOG_INFO_NOT_ENOUGH_PRIVILAGES_TO_ACCESS_PAGE).toString()) );
        }

      out.write("\n\n");
      // The scroller and the button list are printed whether or not the catalog body was shown.
      out.println(ctx.getGUIContext().getLook().getScroller(subMenu, subBl));
      out.write("\n\n<table border=0 cellspacing=0 cellpadding=0>\n<tr>\n<td>\n");
      out.print( subBl );
      // Opens the user-defined logs console for this catalog, identified by the catalog container
      // type and catalog_id.
      out.write("\n</td>\n\n<form method=post name=user_defined_logs_form action='");
      out.print( Tools.getURL( ctx, ResourceList.PAGE_OBJ_USER_DEFINED_LOGS_CONSOLE ) );
      out.write("' onsubmit='return true'>\n  <input type=hidden name=doit value='edit'>\n  <input type=hidden name=udl_container_type value='");
      out.print(((common.enum_.Enum)ContainerTypeEnum.CATALOG_ENUM).db );
      out.write("'>\n  <input type=hidden name=udl_container_id value='");
      out.print(catalog_id);
      out.write("'>\n  ");
      // detailBl is built from bl with this page's URL and the doit, script_name, script_type,
      // type, catalog and version values, escaped with escapeHtmlAttr. It lets the target pages
      // return to this exact view.
      out.print( detailBl.getIntoForm() );
      out.write("\n</form>\n\n<form method=post name=spec_explore_form action='");
      out.print( Tools.getURL( ctx, ResourceList.PAGE_OBJ_SPEC_TREE ) );
      out.write("'>\n  <input type=hidden name=doit value='view'>\n  <input type=hidden name=specid value=''>\n  ");
      out.print( detailBl.getIntoForm() );
      out.write("\n</form>\n\n<form method=post name=category_tree_explore_form action='");
      out.print( Tools.getURL( ctx, ResourceList.PAGE_OBJ_CATEGORY_TREE_DETAIL ) );
      out.write("'>\n  <input type=hidden name=doit value='edit'>\n  <input type=hidden name=ctr_id value=\"\">\n  ");
      out.print( detailBl.getIntoForm() );
      out.write("\n</form>\n\n<form method=post name=view_catalog_detail_form action='");
      out.print( Tools.getURL( ctx, subMenu ) );
      out.write("'>\n  <input type=hidden name=catalog_id value=");
      out.print(catalog_id);
      out.write(">\n  ");
      out.print( bl.getIntoForm() );
      out.write("\n</form>\n\n<form method=post name=delete_attribute_form action='");
      out.print( Tools.getURL( ctx, subMenu ) );
      out.write("'>\n  <input type=hidden name=doit value='delete_attribute'>\n  <input type=hidden name=catalog_id value=\"");
      out.print( catalog_id );
      out.write("\">\n  <input type=hidden name=attribute_name value=\"\">\n  ");
      out.print( bl.getIntoForm() );
      out.write("\n</form>\n\n<form method=post name=delete_secondary_category_tree_form action='");
      out.print( Tools.getURL( ctx, subMenu ) );
      out.write("'>\n  <input type=hidden name=doit value='delete_secondary_category_tree'>\n  <input type=hidden name=catalog_id value=\"");
      out.print( catalog_id );
      out.write("\">\n  <input type=hidden name=attribute_value value=\"\">\n  ");
      out.print( bl.getIntoForm() );
      out.write("\n</form>\n\n<form method=post name=associate_catalog_display_attr_data_form action='");
      out.print( Tools.getURL( ctx, subMenu ) );
      out.write("'>\n  <input type=hidden name=doit value=set_display_attribute>\n  <input type=hidden name=sel_node>\n  <input type=hidden name=catalog_id value=\"");
      out.print( catalog_id );
      out.write("\">\n  ");
      out.print( bl.getIntoForm() );
      out.write("\n</form>\n\n\n<form method=post name=new_category_tree_form onsubmit='return true;' action='");
      out.print( Tools.getURL( ctx, ResourceList.PAGE_OBJ_CTR_CREATE ) );
      out.write("'>\n  <input type=hidden name=doit value='new'>\n  ");
      out.print( detailBl.getIntoForm() );
      out.write("\n</form>\n\n");
      // The TableBean form and the three script forms with their JS are printed last. They are the
      // targets that the submit scripts built by buildScriptHandler post to.
      out.print( TableBean.displayForm( ctx, req, subMenu ) );
      out.write("\n\n");
      out.print( NewScriptWA.getFormAndJS(ctx, detailBl) );
      out.write("\n");
      out.print( EditScriptWA.getFormAndJS(ctx, detailBl) );
      out.write("\n");
      out.print( SetCatalogScriptWA.getFormAndJS(ctx, bl) );
      out.write("\n\n</tr></table>\n\n");
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write("\n\n\n<!-- start footer -->\n\n");
 } 
// Not reached on the early error return, so that path leaves the body section open in the perf
// log.
ctx.getPerfLog().end("Page::Body::"+ctx.getPageURL( subMenu ));

      out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

try
{
	// A timing failure is printed as a stack trace and swallowed, so the footer is still written.
	tt.stop();
    out.println("sPerformance += \"[Server (ms): " + tt.getDiff() + "]\";");
    AustinPerformance.update(subMenu, tt.getDiff());
}
catch (Throwable t) { t.printStackTrace(); }

      out.write("\n// alert(sPerformance);\n</script>\n\n");
 // The look's bottom row closes the page layout before </body>.
 out.println(ctx.getGUIContext().getLook().displayBottomRow( subMenu )); 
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
 } catch (Throwable t) {
          // By default the client is redirected at the top level to the static error page. Only
          // when exception_visible is "true" and ctx.isAustin() is true is the stack trace shown
          // instead.
          String script = "<script language=\"JavaScript\">\n"
              + "top.document.location.href = \"" + Tools.getURL( ctx, ResourceList.PAGE_OBJ_STATIC_ERROR ) + "\"\n"
              + "</script>\n";
          // Errors while preparing the message are swallowed, so the finally always prints some
          // script.
          try
          {
              if (!(t instanceof AustinException))
                  Logger.getLogger("jsp.footer").error("Not an AustinException", t);

              String exceptionVisible = Configuration.getValue("exception_visible", "");
              if ("true".equals(exceptionVisible) && ctx.isAustin())
              {
                  CharArrayWriter cos = new CharArrayWriter(1000);
                  PrintWriter ps = new PrintWriter(cos);
                  t.printStackTrace(ps);

                  script = UtilBean.showError(ctx, cos.toString());
                  ps.close();
              }
          }
          catch (Throwable th)
          {
          }
          finally
          {
              out.println(script);
          }
} finally {
	try
	{
            // The perf log is written in a fresh transaction after cleanup. A failure rolls that
            // transaction back and is logged. cleanUp then runs again either way, and the thread
            // is unregistered last.
            ctx.getDBContext().cleanUp();
            ctx.getPerfLog().end("Page::"+ctx.getPageURL( subMenu ));
            ctx.getDBContext().useTransaction();
            ctx.getPerfLog().dump();
            ctx.getDBContext().commit();
	}
	catch (Throwable dba)
	{
            // Failed to commit, rollback
            ctx.getDBContext().rollback();
            dba.printStackTrace(); //log performance exception
            Logger.getLogger("jsp.footer").error("Performance: rollback", dba);
	}
	finally
	{
            ctx.getDBContext().cleanUp();
	}
	FuzaoThread.unregisterThread();
}

    // With no forward requested during this request, the page ends here.
    if( null == ctx || null == ctx.getGUIContext() ||
      !ctx.getGUIContext().isJSPForwardSet() )
    {

      out.write("\n");
      out.write("\n");
      out.write("\n\n\n");
      out.write("\n");

    }
    else
    {

StringBuffer paramsAsString =new StringBuffer("");
HashMap params = ctx.getGUIContext().getJSPForwardParams();
// Builds the query string: "?" before the first pair and "&" before the rest. For example, {a=1,
// b=2} gives "?a=1&b=2". The order follows the HashMap's iteration.
if (params != null && params.size() > 0)
{
    int i = 0;
    Iterator iter = params.entrySet().iterator();
	while (iter.hasNext()) {
		    Map.Entry entry = (Map.Entry) iter.next();
    		String key = (String)entry.getKey();
	    	String val = (String)entry.getValue();
	    	if (i == 0)
            {
		        paramsAsString.append("?" + key + "=" + val + "");
            }
	    	else
            {
		        paramsAsString.append("&" + key + "=" + val + "");
            }
		i++;
	}
}
// The parameter text is encoded as UTF-8 and then read back as ISO8859-1, one char per byte. "é"
// becomes the two chars "Ã©".
String destURL = ctx.getGUIContext().getJSPForwardURL() + new String( paramsAsString.toString().getBytes("UTF-8"), "ISO8859-1");
// Cleared before forwarding so a later request does not forward again.
ctx.getGUIContext().setJSPForwardURL(null);
// The buffered page output is dropped, so only the target page's output reaches the client.
out.clear();
pageContext.forward(destURL);

    }
 } 
 catch( Throwable t )
 {
    // Unbuffered output cannot be cleared, so the buffer is cleared only when one exists. The
    // error is then passed to the page context when there is one.
    if (out != null && out.getBufferSize() != 0)
      out.clearBuffer();
    if (pageContext != null)
      pageContext.handlePageException(t);
 } 
 finally {
     // Releases every tag left on the stack, whichever way the request ended.
     while(!_tag_stack.empty())
     {
         ((Tag)_tag_stack.pop()).release();
     }

    // Releases the page context even when creating it failed partway, as long as the factory was
    // obtained.
    if (_jspxFactory != null)
      _jspxFactory.releasePageContext(pageContext);
  }
}
}
