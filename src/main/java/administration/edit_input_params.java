/*
 * Serves a page that creates, edits or saves an input-parameters document whose attributes follow
 * the spec named by input_spec_id, keeping the working copy in a session-held InputParamsDocBean.
 * The "doit" parameter picks the mode. "new" seeds the bean with the spec's default values, "edit"
 * loads it from the database, and "save" copies posted "ita_<nodeId>" values into an item and the
 * bean and writes the bean back. Only once the SelectBeanManager holding the name field reports
 * complete is an item built, rendered as an editable table and committed. Around this the page
 * checks login and view access, writes the header, breadcrumb and session-timeout script, and ends
 * with performance logging, database cleanup and an optional forward.
 */
package administration;

import com.ibm.ccd.content.interfaces.ICatalog;
import com.ibm.ccd.content.interfaces.IItem;
import com.ibm.ccd.content.view.ItemView;
import com.ibm.ccd.element.common.AttrValue;
import com.ibm.ccd.element.interfaces.INode;
import com.ibm.ccd.element.interfaces.ISpec;
import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.austinBeans.InputParamsDocBean;
import common.context.AustinContext;
import common.enum_.gen.BasicTypeEnum;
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
import common.selectBeans.SelectTextFieldBean;
import common.util.ButtonList;
import common.util.Checks;
import common.util.Configuration;
import common.util.Const;
import common.util.FuzaoThread;
import common.util.LocaleUtils;
import common.util.SessionBeanBasket;
import common.util.StringUtils;
import common.web.webactions.gen.EditSpecWA;
import common.web.webobjects.Form;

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

import javax.servlet.ServletException;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;

import org.apache.jasper.runtime.JspException;

public class edit_input_params extends HttpJspBase
{
    /**
     * Page id used for the access check, menu, title, activity log and every performance label; it
     * is static and not final, so one value is shared by every instance of this class.
     */
    static int subMenu=ResourceList.PAGE_OBJ_EDIT_INPUT_PARAMS;

    static final String cvsHeader = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/public_html/administration/edit_input_params.jsp#1 $";
    static final String cvsTagName = "$Name:  $";

  /**
   * Static flag for one-time setup, checked twice around a lock on this instance in _jspService so
   * that _jspx_init runs once even when several requests arrive together.
   */
  private static boolean _jspx_inited = false;

  /**
   * Empty, so the one-time setup in _jspService only sets the flag.
   */
  public final void _jspx_init() throws JspException
  {
  }

  // Escapes a value for use inside a double-quoted HTML attribute
  private static String escapeHtmlAttr(String value)
  {
    // A null value gives null. Each character is examined exactly once, so an existing "&amp;"
    // becomes "&amp;amp;" and is not left as it was. Single quotes are not escaped, so the result
    // belongs only inside double-quoted attributes.
    if (value == null)
      return null;
    StringBuffer escaped = new StringBuffer();
    // Example: the input a"<b gives a&quot;&lt;b.
    for (int i = 0; i < value.length(); i++)
    {
      char c = value.charAt(i);
      if (c == '&')
        escaped.append("&amp;");
      else if (c == '"')
        escaped.append("&quot;");
      else if (c == '<')
        escaped.append("&lt;");
      else if (c == '>')
        escaped.append("&gt;");
      else
        escaped.append(c);
    }
    return escaped.toString();
  }

  /**
   * Produces the whole HTML response or forwards elsewhere; every later step reads and updates the
   * per-session AustinContext that is fetched or created near the top.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException
  {

    JspFactory _jspxFactory = null;
    javax.servlet.jsp.PageContext pageContext = null;
    HttpSession session = null;
    JspWriter out = null;
    Object page = this;
    JspWriter _jspx_out = null;
    Stack _jspxTagObjects = new Stack();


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
      // The page context has a session and an 8192-byte buffer with autoflush, so output written
      // so far is still buffered and can be cleared by out.clear() before a forward.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"", true, 8192, true);
      pageContext.getServletContext();
      pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;


      // Notice comment emitted at the top of the HTML.
      out.write("<!--\n");
      out.write("-- Example Confidential\n");
      out.write("-- OCO Source Materials\n");
      out.write("-- 5724-I68.\n");
      out.write("-- (C) Copyright Example Corp. 2000, 2004 - All Rights Reserved.\n");
      out.write("-- US Government Users Restricted Rights - Use, duplication or disclosure\n");
      out.write("-- restricted by GSA ADP Schedule Contract with Example Corp.\n");
      out.write("-->\n\n");
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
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
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write("\n\n");
      out.write("\n\n");
      out.write('\n');
      out.write("\n\n");
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
  



  // Disable HTTP/1.0 proxy and browser caching
  response.setHeader("Pragma","no-cache");
  response.setHeader("Expires", "-1");
  response.setHeader("Cache-Control", "no-cache");

      out.write("\n\n");
      out.write("\n\n");
      ((ServletResponse)response).setContentType("text/html; charset=" + Const.CHARSET_VALUE);
      out.write('\n');
      // Stays null only until the session lookup below, which either finds the stored context or
      // creates one.
      AustinContext ctx=null;
{
        // Locking the session means two concurrent requests in one session cannot each create and
        // store a separate AustinContext; the first one stored is reused by all later requests.
        synchronized (session) {
          ctx = (AustinContext)pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
          if (ctx== null){
            try{
              // A ClassNotFoundException becomes an InstantiationException, and any other failure
              // becomes a ServletException; both reach the outer catch and handlePageException.
              ctx = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
            }
            catch (ClassNotFoundException exc) {
              throw new InstantiationException(exc.getMessage());
            }
            catch (Exception exc) {
              throw new ServletException(" Cannot create bean of class " + "common.context.AustinContext", exc);
            }
            pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
          }

        }
      }
      out.write('\n');

    // All request parameters below are read through this wrapper rather than the raw request.
    FuzaoRequest userRequest=new FuzaoRequest(request);
    // When a trigo_login parameter is present, the context is initialized from this request before
    // the validity check, so the same request can both sign in and load the page.
    String sHTrigoLogin = StringUtils.checkString((String) userRequest.getParameter("trigo_login"), null);
    if (null != sHTrigoLogin)
    {
       ctx.initializeContextFromRequest(userRequest);
    }
    String sJSPForwardURL = null;

    // For a session that is not valid, a forward-back URL is kept only for the secure invoker page
    // or a request that carried trigo_login; otherwise null is stored, which clears any earlier
    // URL.
    if ( !(((ISecurityAuthenticationHandler)ctx.getSecurityContext()).isValid()) ){
    if( ( subMenu==ResourceList.PAGE_OBJ_SECURE_INVOKER) || ( null!=sHTrigoLogin ) )
       sJSPForwardURL = userRequest.getRequestURI() + "?" + userRequest.getQueryString();          

    ctx.getGUIContext().setJSPForwardURL(sJSPForwardURL);

  
      out.write('\n');

  		// Discards the buffered banner and blank lines, because a forward needs an uncommitted
  		// response.
  		out.clear();
  		pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN)+"");

    }else{
    try{
      // Registers this page with the current thread; the matching unregisterThread runs in the
      // finally block near the end.
      FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
      // Resets the performance log and opens the "Page::" section, which the finally block closes
      // before dumping the log.
      ctx.getPerfLog().reset();
      ctx.getPerfLog().begin("Page::"+ctx.getPageURL(subMenu));

    // True only when the user lacks the "<pageId>__view" action and this page is none of the
    // exempt pages listed.
    boolean noAccess = (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE &&
                      subMenu != ResourceList.PAGE_OBJ_SIGN_OUT &&
                      !(((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu)+"__"+"view"))) &&
                      subMenu!=ResourceList.PAGE_OBJ_ADM_EFF_COMPANY &&
                      subMenu!=ResourceList.PAGE_OBJ_RENDERER &&
                      subMenu!=ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP &&
                      subMenu!=ResourceList.PAGE_OBJ_SIGN_OUT);
    // Blocks the page for a context where ctx.isAustin() is false if the page carries its
    // Austin-only flag.
    boolean austinOnly = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();
    
    // Page ids starting with "HELP_" are never marked invalid. An invalid context shows a warning
    // instead of the body, and it also blocks the save branch below, which checks ctx.isValid().
    if (  noAccess || austinOnly ){
        if(ctx.getPageId(subMenu).indexOf("HELP_")!=0)
    ctx.setValid(false);
    }

    ctx.getGUIContext().setCurrentSubMenu(subMenu);
    // Read here so the activity log can use it later when ctx.isAustin() holds.
    int company_id=ctx.getCompanyId();
      out.write("\n\n");
      out.write('\n');
      out.write("\n\n\n");
   
    // Opens the transaction that is committed only inside the manager-complete block; the finally
    // block cleans it up either way.
    ctx.getDBContext().useTransaction();

  TableBean table = null;
  ItemView aView = null;
  Form aForm = null;
  BackLink btnBack = new BackLink(userRequest);
  ButtonList btnList = new ButtonList();

  // Defaults to "new". Values other than "new" and "edit", such as "save", skip both seeding
  // branches and reuse what the session bean already holds.
  String actionFlag=StringUtils.checkString((String)userRequest.getParameter("doit"), "new");
  // For "new" this is the target directory; for "edit" it is the full path of an existing
  // document.
  String specDir=StringUtils.checkString((String)userRequest.getParameter("params_doc_path"), "");

  // The bean lives in the session basket, so its attributes, directory, name and spec id carry
  // over from the new or edit request to the later save request.
  InputParamsDocBean aInputParamsDocBean=SessionBeanBasket.getInputParamsDocBean(ctx);

  // A request without input_spec_id falls back to the id stored in the bean by an earlier new or
  // edit request.
  int input_spec_id = StringUtils.checkInt((String)userRequest.getParameter("input_spec_id"), Checks.SPEC_ID_DEFAULT_VALUE);
  if (input_spec_id==Checks.SPEC_ID_DEFAULT_VALUE)
    input_spec_id = StringUtils.checkInt(aInputParamsDocBean.getInputSpecId(), Checks.SPEC_ID_DEFAULT_VALUE);

  // Text field for the document name, backed by the same session bean.
  SelectTextFieldBean sel_params_doc_name = new SelectTextFieldBean(ctx, aInputParamsDocBean, "sel_params_doc_name", "[]{}:\\\\/\"'#@<>,*|");
  // Starts a fresh document: empty attributes and name, the given directory, and a default value
  // for each spec path that has a non-null default.
  if ("new".equals(actionFlag))
  {
     aInputParamsDocBean.setAttributes(new HashMap());
     aInputParamsDocBean.setDir(specDir);
     aInputParamsDocBean.setName("");
     aInputParamsDocBean.setInputSpecId(input_spec_id+"");
     sel_params_doc_name.setElementValue("");

     // Each key of the spec's path map is a path string, and the node at that path supplies the
     // default value.
     ISpec aSpec=ctx.getCatalogMgr().getSpecById(input_spec_id);
     Iterator initialIterator=aSpec.getPathMap().keySet().iterator();
     while (initialIterator.hasNext())
     {
        String sHPath = (String)initialIterator.next();
        String sHValue = aSpec.getINode(sHPath).getDefaultValue();
        if (sHValue != null)
           aInputParamsDocBean.setAttribute(sHPath, sHValue);
     } 
  }
  else if ("edit".equals(actionFlag))
  {
     // The parent path with "/" appended becomes the directory and the last path element becomes
     // the name. fromDb then loads the stored attributes, so it must run after name, directory and
     // spec id are set.
     aInputParamsDocBean.setDir(StringUtils.getParentPath(specDir)+"/");
     aInputParamsDocBean.setName(StringUtils.getNameFromPath(specDir));
     sel_params_doc_name.setElementValue(aInputParamsDocBean.getName());
     aInputParamsDocBean.setInputSpecId(input_spec_id+"");
     aInputParamsDocBean.fromDb(ctx);
  }	// (doit.equals("edit"))

  ISelectBean[] selectBeans = new ISelectBean[] {sel_params_doc_name};
  // Manages the single name field; its render output and isComplete decide whether the value table
  // is shown.
  SelectBeanManager manager = new SelectBeanManager(ctx, userRequest, subMenu, ctx.getMessage(ResourceList.SELECTBEANS_INFO_CREATE_EDIT).toString(), "", false, selectBeans);

  // Edit and save requests start the manager at sequence 2 instead of its default.
  if (!("new".equals(actionFlag)))
     manager.setSequence(2);

  // Everything that builds the item, table and form runs only here, and the body later checks the
  // same condition before using table, aView and aForm.
  if (manager.isComplete())
  {
     // Every "/" is removed from the entered name, for example "a/b" becomes "ab", so the name
     // cannot add path levels. specDir is then reset to the bean's full path for the modify link
     // further down.
     aInputParamsDocBean.setName(StringUtils.replaceString(sel_params_doc_name.getElementValue(), "/", ""));
     specDir=aInputParamsDocBean.getPath();

     HashMap attr_paths = aInputParamsDocBean.getAttributes();

     // A new catalog set to the chosen spec yields an empty item that holds the values to display
     // or save.
     ICatalog aCat = ctx.getCatalogMgr().newCatalog();
     ISpec toSpec;
     toSpec = ctx.getCatalogMgr().getSpecById(input_spec_id);
     aCat.setSpec(toSpec);

     IItem aItem= aCat.newItem();

     // Saving also needs a valid context, so a user who failed the access check above cannot write
     // the document.
     if ("save".equals(actionFlag) && ctx.isValid())
     {
        // Builds the reverse lookup from node id text to path. Example: a node with id 42 at path
        // "Params/Limit" gives the entry "42" -> "Params/Limit".
        HashMap map = toSpec.getPathMap();
        HashMap mapPathNodeId = new HashMap();
        Iterator initialIterator=map.keySet().iterator();
        while (initialIterator.hasNext())
        {
           String sHPath = (String)initialIterator.next();
           mapPathNodeId.put (""+((INode)map.get(sHPath)).getId(), sHPath );
        } // while (initialIterator.hasNext())

        // For each attribute the value comes from "ita_<id>", or from "ita_<id>_date" when the
        // first is absent. If both are missing, null is set on the item and stored in the bean.
        Iterator it = aItem.getOrderedAttributeList().iterator();
        while( it.hasNext() )
        {
           String sNode=(String)it.next();
           int node_id=Checks.checkNodeId(sNode);
           BasicTypeEnum ittype = aItem.getNode(node_id).getAttrType();
           String attrValue = (String)userRequest.getParameter("ita_" + node_id);
           if (attrValue == null)
               attrValue = (String)userRequest.getParameter("ita_" + node_id + "_date");
           AttrValue xVal=new AttrValue( attrValue, ittype);
           aItem.setAttributeValue(node_id, xVal);
           aInputParamsDocBean.setAttribute( (String)mapPathNodeId.get (""+node_id), attrValue);
        } // while (it.hasNext())

        // Persists the bean with the values just copied from the request.
        aInputParamsDocBean.toDB(ctx);
     }	// (userRequest.getParameter("doit").equals("save"))
     else
     {
        // Without a save, the bean's stored values are copied into the item by path. Paths the
        // spec no longer resolves to a valid node id are skipped.
        Iterator initialIterator=attr_paths.keySet().iterator();
        while (initialIterator.hasNext())
        {
           String sPath = (String)initialIterator.next();
           int nodeid = toSpec.getNodeIdFromPath(sPath);
           if (Checks.isNodeIdValid(nodeid))
              aItem.setAttributeValueUsingPath(sPath, (String)attr_paths.get(sPath));
        }
     }	// (userRequest.getParameter("doit").equals("save")) ELSE

     // The view renders the item's attributes into the table and form.
     aView = new ItemView(ctx, null, aItem);

     // Column headers for name, type and value, in that order.
     String[] colNames={
         ctx.getMessage(ResourceList.GENERAL_INFO_NAME).toString(),
         ctx.getMessage(ResourceList.GENERAL_INFO_TYPE).toString(),
         ctx.getMessage(ResourceList.GENERAL_INFO_VALUE).toString()};

     table = new TableBean(null, ctx, subMenu, ctx.getMessage(ResourceList.AUSTINBEANS_INFO_ENTER_VALUES).toString(), colNames.length, colNames, null, "");
    
     btnList.addButton(ctx, btnBack);

     // After a save only the back button is shown; otherwise a commit button calls
     // submit_edit_input_params_form.
     if (!( "save".equals(actionFlag) ))
        btnList.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_COMMIT_BUTTON), "onClick='submit_edit_input_params_form(); return false'",true, null));

     // This form name must match document.edit_input_params_form in the submit script written
     // further down.
     aForm = new Form(ctx, "edit_input_params_form");
     try
     {
        // A rendering error is printed and the page continues with whatever rows the table already
        // holds.
        aView.displayHierarchalAddModTable(table, aForm);
     }
     catch (AustinException exc)
     {
        exc.printStackTrace();
     }

      // Commits the transaction opened above, including any toDB write.
      ctx.getDBContext().commit();
  }	// (manager.isComplete())


      out.write("\n\n\n\n");
      out.write('\n');
      out.write("<!-- \n-- Example Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Example Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Example Corp.\n--> \n");
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write("\n\n<!-- i18n_begin by user1, 2004-07-19 -->\n");
      out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\t\n<!-- i18n_end by user1, 2004-07-19 -->\n\n");
      out.write('\n');
      out.write('\n');
  // Empty unless GB18030_enabled is "on", in which case a font-family style is added to the popup
  // cell.
  String gb18030SS = "";
  String  isGB18030 = Configuration.getValue("GB18030_enabled", "off");
  if ( isGB18030.equals("on"))
  {
    gb18030SS = "style=\"font-family:宋体-18030\"";
  }

      out.write("\n\n<script>var initialTime = (new Date()).valueOf();</script>\n\n");
      out.write("\n<script language=\"JavaScript\">\n    var pagectx = new Object();\n    // i18n_begin by user2, 2004-07-12\n    var oPopup = window.createPopup();\nfunction show(obj)\n{   \n    \n    var display='<table><tr><td nowrap ");
      out.print( gb18030SS );
      out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n    display+=obj.options[obj.selectedIndex].text;\n    display+='</td></tr></table>';\n    oPopup.document.body.innerHTML =display; \n    var popupBody = oPopup.document.body; \n    // The following popup object is used only to detect what height the\n    // displayed popup object should be using the scrollHeight property.\n    // This is important because the size of the popup object varies\n    // depending on the length of the definition text. This first\n    // popup object is not seen by the user.\n    oPopup.show(0, 0, 0, 25); \n    var realWidth= popupBody.scrollWidth;\n    // Hides the dimension detector popup object.\n    oPopup.hide(); \n    \n    var lefter2 = event.offsetY+0;\n    var topper2 = event.offsetX+0; \n    oPopup.show(topper2, lefter2,realWidth, 25, obj);\n}\n//i18n_end\n</script>\n\n\n<script>var initialTime = (new Date()).valueOf();</script>\n");
 
  // Server time is measured from here to the footer, so the access check and document work above
  // are not counted.
  AustinTimer tAustinTimer = new AustinTimer();

    // Splits the locale parameter on "_" into up to three parts. Example: "fr_CA" gives language
    // "fr", country "CA" and an empty variant, and "de" gives ("de", "", "").
    if (null != (String) userRequest.getParameter("locale"))
    {
        String sHType = (String) userRequest.getParameter("locale");
        String sHLanguage = "";
        String sHCountry = "";
        String sHVariant = "";

        StringTokenizer aStringTokenizer = new StringTokenizer(sHType, "_");
        if (aStringTokenizer.hasMoreTokens())
        {
            sHLanguage = aStringTokenizer.nextToken();
            if (aStringTokenizer.hasMoreTokens())
            {
                sHCountry = aStringTokenizer.nextToken();
                if (aStringTokenizer.hasMoreTokens())
                {
                    sHVariant = aStringTokenizer.nextToken();
                }
            }
        }
        Locale oHLocale = new Locale(sHLanguage, sHCountry, sHVariant);
        ctx.getLocaleContext().setLocale(oHLocale);
    }

    // Only bit 0x01 of the log flag turns on the activity row. The company is company_id when
    // ctx.isAustin() holds, otherwise the user's own company.
    if ( 0x01 == (0x01 & ((IUserData)ctx.getSecurityContext()).getLogFlag() ) )
    {
      Date aDate = new Date();
      GenSecLogUseractivity aSecLogUseractivity = null;
      int iUserId = ((IUserData)ctx.getSecurityContext()).getUserId();
      int iCompanyId = (ctx.isAustin()) ? company_id : ((IUserData)ctx.getSecurityContext()).getCompanyId();
       aSecLogUseractivity = new GenSecLogUseractivity(iUserId, iCompanyId, subMenu, aDate);
      GenSecLogUseractivityTable.insert(ctx, aSecLogUseractivity);
    }

    ctx.getLocalContext().setPage(subMenu);

  // Opens the header performance section; it closes after the hidden page inputs are written.
  ctx.getPerfLog().begin("Page::Header::"+ctx.getPageURL(subMenu));
    // A display_look parameter rebuilds the look before its style sheet is written below.
    if(null!=(String) userRequest.getParameter("display_look")){
       ctx.getGUIContext().buildLook((String) userRequest.getParameter("display_look"));
    }


      out.write("\n\n<html ");

  Locale locale = ctx.getLocaleContext().getLocale();
  // Right-to-left locales get dir="RTL" on the html element.
  boolean isBidiRegion = LocaleUtils.isBidiRegion(locale);
  if (isBidiRegion)
  {

      out.write(" dir=\"RTL\" ");

  }

      out.write(">\n<head>\n<title>");
      out.print(Tools.displayTitle(ctx,subMenu));
      out.write("</title>\n<LINK rel=\"stylesheet\" type=\"text/css\" href=\"/help/HelpStyle.css\">\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print( Const.CHARSET_VALUE );
      out.write("\">\n\n");
      out.print( UtilBean.getHeadFont() );
      out.write("\n<script src=\"/js/tools.js\"></script>\n\n");
      out.write("\n<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n\n<script>\nfunction nyi() { alert('not yet implemented');}\nMenu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n//Menu.prototype.mouseHoverDisabled = true;\nMenu.prototype.showTimeout = 250;\nMenu.prototype.closeTimeout = 250;\n</script>\n\n\n");
      out.write("\n\n");
      out.print(ctx.getGUIContext().getLook().getStyleSheet());
      out.write("\n\n");
      out.print(UtilBean.getAppFont(ctx));
      out.write("\n\n");
      
       // Seconds, default 1800, with a warning at one sixth. Example: the defaults give 300, so
       // the timers fire at (1800-300)*1000 = 1,500,000 ms and the message says 300/60 = 5
       // minutes.
       int inactive_interval = StringUtils.checkInt(Configuration.getValue("max_inactive_interval"), 1800);
       int warn_interval = inactive_interval / 6;
    
      // In the IE4 variant, confirming the prompt submits a hidden form to reset the session and
      // restarts the timer. Otherwise the timer is rescheduled for the time still remaining.
      out.write("\n<script language=\"JavaScript\">\n\n\n    setLastPostTime();\n    function resetTrigoSessionIE4()\n    {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print((inactive_interval - warn_interval)*1000);
      out.write(")\n        {\n            if (window.confirm(\"");
      out.print( ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] { (warn_interval/60) + "" }) );
      out.write("\"))\n            {\n                var f = document.reset_session_form;\n                f.submit();\n                window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((inactive_interval - warn_interval)*1000);
      out.write(");\n            }\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((inactive_interval - warn_interval)*1000);
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    function resetTrigoSessionPopup(a) {\n        var timeSinceLastPost = new Date().valueOf() - getLastPostTime();\n        if (timeSinceLastPost >= ");
      out.print((inactive_interval - warn_interval)*1000);
      // The popup variant opens a small window that writes its own form and confirm script and
      // restarts the opener's timer after a confirm.
      out.write(")\n        {\n            h = 100;\n            w = 100;\n            y = (screen.availHeight) ? (screen.availHeight-h)/2 : 0;\n            x = (screen.availWidth) ? (screen.availWidth-w)/2 : 0;\n            settings = 'height=' + h + ',width=' + w + ',top=' + y + ',left=' + x + ',resizable'\n                \n            reset_session_window = openTrigoPopupWin(\"/blank.html\", h, w, y, x);\n            reset_session_window.document.writeln('<html><body>');\n            reset_session_window.document.writeln('<form name=reset_session_form action=\"/blank.jsp\"></form>');\n            reset_session_window.document.writeln('<script language=\"JavaScript\">');\n            reset_session_window.document.writeln('    if (window.confirm(\"");
      out.print( ctx.getMessage(ResourceList.GENERAL_INFO_SESSION_TIME_OUT, new Object[] { (warn_interval/60) + "" }) );
      out.write("\"))');\n            reset_session_window.document.writeln('    {');\n            reset_session_window.document.writeln('        document.reset_session_form.submit();');\n            reset_session_window.document.writeln('        opener.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((inactive_interval - warn_interval)*1000);
      out.write(");');\n            reset_session_window.document.writeln('    }');\n            reset_session_window.document.writeln('<\\/script>');\n            reset_session_window.document.writeln('</body></html>');\n            reset_session_window.close();\n        }\n        else\n        {\n            window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((inactive_interval - warn_interval)*1000);
      // The hidden iframe is the form's target, so resetting the session does not navigate away
      // from this page.
      out.write("-timeSinceLastPost);\n        }\n    }\n\n    if (IE4)\n    {\n        document.writeln(\"<iframe src='/blank.html' application=yes height=0 width=0 name=hidden_frame_for_reset_session_form></iframe>\");\n        document.writeln(\"<form name=reset_session_form method=get target=hidden_frame_for_reset_session_form \");\n        document.writeln(\" action='/blank.jsp'></form>\");\n        window.setTimeout(\"resetTrigoSessionIE4()\", ");
      out.print((inactive_interval - warn_interval)*1000);
      out.write(");\n    }\n    else\n    {\n        window.setTimeout(\"resetTrigoSessionPopup()\", ");
      out.print((inactive_interval - warn_interval)*1000);
      out.write(");\n    }\n</script>\n\n<script type=\"text/javascript\" src=\"/js/coolbuttons.js\"></script>\n\n");
      out.print(UtilBean.getToolbarPos(ctx) );
      out.write("\n\n<script type=\"text/javascript\" src=\"/js/dockbar.js\"></script>\n\n<style type=\"text/css\">\n.coolButton\t{width: 20; height: 20; margin: 1px;}\n</style>\n\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\" onload='doInitialStuff();'>\n");
     
	// Breadcrumb built from the current menu up through its parents, each parent prepended with a
	// link and separator. Example: current C, parent B, root A gives A > B > C.
	StringBuffer sHNavigatePageTable = new StringBuffer();
	StringBuffer sHNavigatePageHtml = new StringBuffer();
	TopMenu2 aTopMenu = null;
	IColorScheme sColorScheme = null;
	aTopMenu = ctx.getMenu(subMenu);
	sColorScheme = ctx.getGUIContext().getColorScheme(aTopMenu.getColorSchemeName());
	String strPageName = null;

	sHNavigatePageTable.append("<table cellspacing=0 cellpadding=1 border=0> <tr> ");
	sHNavigatePageHtml.append("<td valign='middle' nowrap style='font-size:7pt' width='100%'>");
	sHNavigatePageHtml .append("<b><font color='#111111'>").append(aTopMenu.getMainPageName(ctx)).append("</font></b>");
	sHNavigatePageHtml.append("</td>");	

	// A menu that has a parent shows its main page name; the topmost menu shows getName instead.
	while (aTopMenu.getParentMenu() != null)
	{
		aTopMenu = aTopMenu.getParentMenu();
		if (null != aTopMenu.getParentMenu())
		{
			strPageName = aTopMenu.getMainPageName(ctx);
		} 
		else
		{
			strPageName = aTopMenu.getName();
		}
		// Keeps the trail built so far and appends it after the new link and separator, so each
		// higher menu lands on the left.
		StringBuffer idHRef = sHNavigatePageHtml;
		sHNavigatePageHtml = new StringBuffer();
		sHNavigatePageHtml.append("<td valign='middle' nowrap style='font-size:7pt'><a target=rightframe href='").append(ctx.getPageURL(aTopMenu.getMainPageId())).append("'><b><font color='#111111'>").append(strPageName).append("</font></b></a></td>");
		sHNavigatePageHtml.append("<td valign='middle'>").append(sColorScheme.getSeparatorImgTag(ctx)).append("</td>");
		sHNavigatePageHtml.append(idHRef);
	} 

	sHNavigatePageTable.append(sHNavigatePageHtml);
	sHNavigatePageTable.append("</tr></table>");

      out.write("\n\n<div id='contentDiv' style='width:expression(document.body.clientWidth); height:100%; top:0; left:0; padding-left:5; padding-top:5;'>\n");
      out.write("\n<script language='JavaScript'>\n\nvar page_bookmark_mylinks_extra = '';\nvar page_bookmark_mylinks_title = '';\nvar page_bookmark_mylinks_submenu_id = '';\n");
 
	// Pages with the add flag send a bookmark link to the left frame's LastVisitedModule, if that
	// frame chain exists.
	if (ctx.getPageAddFlag(subMenu)){
            String sHPageBookmarkName = ctx.getPageTitle(subMenu);
            String sHLinkCode = "<a class=popupMenu target=rightframe href=\"" + ctx.getPageURL(subMenu) + "\"><td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">" + sHPageBookmarkName + "</td></a>";	

      out.write("\n   page_bookmark_mylinks_submenu_id = '");
      out.print( ctx.getPageId(subMenu));
      out.write("';\n   var trigoframe = top.frames[0];\n    if (trigoframe != null)\n    {\n        var contentframe = trigoframe.frames[0];\n        if (contentframe != null)\n        {\n           var leftfrm = contentframe.frames[0];\n           if (leftfrm != null\n               && leftfrm.LastVisitedModule != null\n               && leftfrm.LastVisitedModule.instance != null)\n           {\n               leftfrm.LastVisitedModule.instance.addLink('");
      out.print(subMenu);
      out.write("', '");
      out.print( StringUtils.escapeForJS(sHLinkCode) );
      out.write("');\n           }\n        }\n    }\n");
 
	} 

      // Puts the breadcrumb table into the parent window's path_of_active_page element, if it has
      // one.
      out.write("\n\nif (window.parent)\n{\n    if (window.parent.document.getElementById(\"path_of_active_page\"))\n    {\n        window.parent.document.getElementById(\"path_of_active_page\").innerHTML = \"");
      out.print( sHNavigatePageTable.toString() );
      out.write("\";\n    }\n}\n\n</script>\n\n");


   // Hidden fields carrying the numeric page id and its string id.
   out.println("<input type=hidden name=pageId value='"+subMenu+"'>");
   out.println("<input type=hidden name=pageStr value='"+ctx.getPageId(subMenu)+"'>");

    ctx.getPerfLog().end("Page::Header::"+ctx.getPageURL(subMenu));
    ctx.getPerfLog().begin("Page::Body::"+ctx.getPageURL(subMenu));

    // An invalid context gets a warning in place of the body. The flag is then set back to true so
    // the next request in the session starts valid.
    if (!ctx.isValid()) {

      out.println(ctx.getGUIContext().getLook().startParagraph(subMenu,"Warning",-1));
      out.println("You do not have privilege to access this page."+"<br>");
      out.println(ctx.getGUIContext().getLook().endParagraph());
      ctx.setValid(true);
    }
    else
    {

      // Message strings are escaped for JavaScript before being placed inside double-quoted script
      // literals.
      out.write("\n\n<script>\nfunction smartrenderer()\n{\n  this.SYNC_FAIL_JS = \"");
      out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.GENERAL_JAVASCRIPT_SYNC_FAIL).toString()) );
      out.write("\";\n  this.ITEM_MODIFIED_JS = \"");
      out.print( StringUtils.escapeForJS(ctx.getMessage(ResourceList.RENDER_JAVASCRIPT_ITEM_MODIFIED).toString()) );
      out.write("\";\n  return this;\n}\n\nvar  SMARTRENDERER = smartrenderer();\n</script>\n");
      out.write('\n');
      // The manager writes the name field, or its completed state, before any value table.
      out.write( manager.render(subMenu, ctx.getMessage(ResourceList.AUSTINBEANS_INFO_PARAMATERS_VALUE_SET).toString(), "") );

    if (manager.isComplete()) {

      // Sets doit to "save" and submits only when the form's onsubmit check returns true.
      out.write("\n<script>\nfunction submit_edit_input_params_form()\n{\n    var f = document.edit_input_params_form;\n    f.doit.value='save';\n    if (f.onsubmit())\n        f.submit();\n}\n\n");
      out.print(aForm.getJSValidationCode());
      out.write("\n</script>\n<form method=post\n       name=edit_input_params_form\n       action=\"");
      out.print(Tools.getURL(ctx, ResourceList.PAGE_OBJ_EDIT_INPUT_PARAMS));
      out.write("\"\n       onsubmit='return check_edit_input_params_form();'>\n<input type=hidden name=doit>\n");
  out.println(table.displayTable());
  out.println("<p>");
  // A save request adds the success message under the table.
  if ("save".equals(actionFlag))
    out.println(UtilBean.showResult(ctx, ctx.getMessage(ResourceList.SELECTBEANS_INFO_SUCCESSFULLY_SAVED).toString()));
      out.println(aView.getFormHidden());
      out.write('\n');
      out.print(btnBack.getIntoForm());
      out.write("\n</form>\n");
     
	// Hidden fields for the modify link: doit=edit, the document path escaped for the attribute,
	// and the spec id. Following the link reopens this page in edit mode on the saved document.
	String sHModifyParamsInfo = "<input type=\"hidden\" name=\"doit\" value=\"edit\"><input type=\"hidden\" name=\"params_doc_path\" value=\"" + escapeHtmlAttr(specDir) + "\">"
		+ "<input type=\"hidden\" name=\"" + "input_spec_id" + "\" value=\"" + (input_spec_id) + "\">";

		BackLink backLink;
		backLink = new BackLink(userRequest);
		// addNewLink returns the BackLink to use, so its result replaces the local variable.
		backLink = backLink.addNewLink(Tools.getURL(ctx, subMenu), ctx.getMessage(ResourceList.SELECTBEANS_INFO_MODIFY_INPUT_PARAMETERS).toString(), sHModifyParamsInfo);

  // Writes the EditSpecWA form with the modify back link, followed by its JavaScript action.
  out.println(EditSpecWA.getForm(ctx, backLink) + EditSpecWA.getJSAction());

    }	// (manager.isComplete())

      out.write("\n\n");
  // The scroller and button list are written whether or not the manager is complete.
  out.println(ctx.getGUIContext().getLook().getScroller(subMenu, btnList));
      out.write("\n\n");
      out.print( btnList );
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write("\n\n\n<!-- start footer -->\n\n");
    }
  // Closes the body performance section, including after the no-privilege warning.
  ctx.getPerfLog().end("Page::Body::"+ctx.getPageURL(subMenu));

      // Client time runs from initialTime, set near the top of the page, until this script runs.
      out.write("\n\n<script>\nif (null != initialTime)\n{\n  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n}\n");

  // Any failure in timing or statistics is printed and swallowed, so the footer is still written.
  try {
     tAustinTimer.stop();
     out.println("sPerformance += \"[Server (ms): "+tAustinTimer.getDiff()+"]\";");
     AustinPerformance.update(subMenu, tAustinTimer.getDiff());
  }
  catch (Throwable e)
  {
    e.printStackTrace();
  }

      out.write("\n// alert(sPerformance);\n</script>\n\n");
    // Bottom row for this page from the current look.
    out.println(ctx.getGUIContext().getLook().displayBottomRow(subMenu));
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
   } catch (Throwable errExc) {
    // The default error output is a script sending the top window to the static error page. If
    // exception_visible is "true" and ctx.isAustin() holds, the stack trace is shown instead.
    // Failures while building this are swallowed, and the finally block always prints whichever
    // code was chosen.
    String sHotBeansErrorCode = new StringBuffer("<script language=\"JavaScript\">\n")
      .append("top.document.location.href = \"")
      .append(Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR))
      .append("\"\n")
      .append("</script>\n")
      .toString();

  try {
    if (!(errExc instanceof AustinException)) {
         Logger.getLogger("jsp.footer").error("Not an AustinException", errExc);
    }

    if ("true".equals(Configuration.getValue("exception_visible", "")) && ctx.isAustin()) {
      CharArrayWriter tmpCArrayWriter = new CharArrayWriter(1000);
      PrintWriter tmpPWriter = new PrintWriter(tmpCArrayWriter);
      errExc.printStackTrace(tmpPWriter);

      sHotBeansErrorCode = UtilBean.showError(ctx, tmpCArrayWriter.toString());
      tmpPWriter.close();
      }
  } catch(Throwable errException) {
    } finally {
      out.println(sHotBeansErrorCode);
    }
  } finally {
    try{
      // Cleans up the page's database work first, then opens a new transaction just to dump the
      // performance log and commit it. On failure it rolls back and logs, and it cleans up again
      // either way.
      ctx.getDBContext().cleanUp();
      ctx.getPerfLog().end("Page::"+ctx.getPageURL(subMenu));
      ctx.getDBContext().useTransaction();
      ctx.getPerfLog().dump();
      ctx.getDBContext().commit();
    }
    catch (Throwable th)
    {
      ctx.getDBContext().rollback();
      th.printStackTrace();
      Logger.getLogger("jsp.footer").error("Performance: rollback", th);
    }
    finally
    {
      ctx.getDBContext().cleanUp();
    }
      // Pairs with registerJSP and runs after any outcome of the page body.
      FuzaoThread.unregisterThread();
    }	// try..catch..finally

    // The ctx and GUI-context null checks come before the call to isJSPForwardSet.
    if (  ( null==ctx ) || ( null==ctx.getGUIContext() ) || ( false==ctx.getGUIContext().isJSPForwardSet() ) )
    {
      out.write('\n');
      out.write('\n');
      out.write("\n\n\n\n");
    }
    else
    {
    StringBuffer sHJSPForwardParams = new StringBuffer("");
    HashMap aHashMap = ctx.getGUIContext().getJSPForwardParams();

    // Builds the query string in the map's iteration order, with "?" before the first pair and "&"
    // before the rest. Example: {id=5, m=x} gives "?id=5&m=x" or "?m=x&id=5".
    if ((null!=aHashMap) && (0<aHashMap.size())) 
    {
        String aName = null;
        String aValue = null;
        Iterator iterator = aHashMap.entrySet().iterator();
        int iCounter = 0;
        while (iterator.hasNext())
        {
            Map.Entry entry = (Map.Entry) iterator.next();
            aName = (String) entry.getKey();
            aValue = (String) entry.getValue();
            if (0 == iCounter) 
                sHJSPForwardParams.append("?" + aName + "=" + aValue + "");
            else
                sHJSPForwardParams.append("&" + aName + "=" + aValue + "");
            iCounter++;
        }
    }

    // The query string's UTF-8 bytes are reread as ISO-8859-1 characters. The stored URL is then
    // cleared so the forward happens only once.
    sJSPForwardURL = ctx.getGUIContext().getJSPForwardURL()+ new String(sHJSPForwardParams.toString().getBytes("UTF-8"), "ISO8859-1");
    ctx.getGUIContext().setJSPForwardURL(null);

  		// Clears buffered page output so the forward can take over the response.
  		out.clear();
  		pageContext.forward(sJSPForwardURL);

    }
    } // AUTHORIZATION
    } catch (Throwable t) {
        // Restores the original writer and drops unflushed output before handing the error to the
        // page context.
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (pageContext != null) pageContext.handlePageException(t);
    } finally {
      // Releases any tag objects still on the stack and then the page context, after any outcome.
      while (!_jspxTagObjects.empty())
        ((Tag) _jspxTagObjects.pop()).release();
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
