/*
 * Serves the expression editor popup page. It loads or creates the session's AustinContext and
 * checks the login, then writes an HTML form holding a rule-editing table and the JavaScript that
 * sends the edited text back to the opener window. Each request goes through _jspService, which
 * reads parameters such as doit, editor_type, spec_map_id and attrib_id. For editor types other
 * than the expression type, it resolves a spec map and a destination attribute to describe where
 * the script writes. A doit of "validate_obm_expr" compiles the submitted text with
 * isObjectMapRuleValid, and postLoad then either returns that text or shows an error.
 * getHiddenRequest repeats the request's parameters as hidden inputs so a resubmission keeps its
 * state, and the closing finally blocks clean up the database context, log performance and commit.
 */
package utils;

import com.ibm.ccd.content.interfaces.ICatalog;
import com.ibm.ccd.content.interfaces.ISpecMap;
import com.ibm.ccd.element.interfaces.IMutableSpec;
import com.ibm.ccd.element.interfaces.INode;
import com.ibm.ccd.element.interfaces.ISpec;
import com.ibm.ccd.element.interfaces.IVersioned;

import common.appsvr.current.context.FuzaoRequest;
import common.context.AustinContext;
import common.enum_.gen.DynamicRuleTypeEnum;
import common.enum_.gen.ScriptContextEnum;
import common.enum_.gen.SpecMapType;
import common.error.Assertion;
import common.error.AustinException;
import common.interpreter.engine.Script;
import common.jspTools.TableBean;
import common.jspTools.UtilBean;
import common.locale.ResourceList;
import common.logger.Logger;
import common.menu.Tools;
import common.security.interfaces.ISecurityAccessHandler;
import common.security.interfaces.ISecurityAuthenticationHandler;
import common.util.ButtonList;
import common.util.Configuration;
import common.util.Const;
import common.util.FuzaoThread;
import common.util.SessionBeanBasket;
import common.util.StringUtils;
import common.view.DynamicRuleTable;
import common.web.webobjects.Form;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.io.StringReader;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

public class expression_editor extends com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase {
  /**
   * Page constant from ResourceList that identifies this page; it picks the page URL, page id,
   * privilege key, perf-log label and the form action. It is static, so every request shares it.
   */
  static int subMenu = common.locale.ResourceList.PAGE_OBJ_EXPRESSION_EDITOR;
      static final String cvsHeader=
    "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/public_html/utils/expression_editor.jsp#1 $";
  static final String cvsTagName=
    "$Name$";

  /**
   * Checks a rule by handing it to Script.getScript and discarding the result, so "valid" means
   * only that it parses without an AustinException. Any other exception propagates to the page's
   * catch block.
   */
  private boolean isObjectMapRuleValid( AustinContext ctx, String rule )
  {
    // StringReader rejects null, so a missing rule is checked as empty text.
    if ( null == rule ) rule = "";
    
    try
    {
      Script.getScript( ctx, new StringReader( rule ) );
    }
    
    catch ( common.error.AustinException e )
    {
      return false;
    }
    
    return true;
  }
  
  // escapes characters that would break out of an HTML attribute value
  private static String escapeHtml( String value )
  {
    // Null passes through unchanged, so string concatenation at the call sites prints it as
    // "null".
    if ( null == value ) return null;
    
    // Escapes one character at a time, so entities that were already added are never scanned
    // again; for example Tom & 'Jo' becomes Tom &amp; &#39;Jo&#39;.
    StringBuffer res = new StringBuffer();
    for ( int i = 0; i < value.length(); i++ )
    {
      char c = value.charAt( i );
      switch ( c )
      {
        case '&': res.append( "&amp;" ); break;
        case '<': res.append( "&lt;" ); break;
        case '>': res.append( "&gt;" ); break;
        case '"': res.append( "&quot;" ); break;
        case '\'': res.append( "&#39;" ); break;
        default: res.append( c );
      }
    }
    return res.toString();
  }
  
  // accepts only a property path such as document.form.field or forms[0].field
  private static String checkScriptReference( String value )
  {
    // Allows only letters, digits, underscore, dollar, dot and square brackets. Anything else,
    // such as "f.x y" with its space, becomes "". The empty string matches the pattern and is
    // returned as "", which makes returnToParent write no assignment to the opener.
    if ( null == value || !value.matches( "[A-Za-z0-9_$.\\[\\]]*" ) ) return "";
    
    return value;
  }
  
  private String getHiddenRequest( HttpServletRequest request, String scriptFieldName )
  {
    StringBuffer res = new StringBuffer();
    
    java.util.Enumeration parNamesEnum = request.getParameterNames();
    java.util.Enumeration parValsEnum = request.getParameterNames();
    String parName = null;
    String parVal = null;
    
    // Both enumerations move forward once per pass. The name that is tested comes from
    // parValsEnum, and the value is looked up by the name taken from parNamesEnum.
    while ( parNamesEnum.hasMoreElements() )
    {
      parName = (String) parValsEnum.nextElement();
      parVal =  request.getParameter( (String) parNamesEnum.nextElement() );
      
      // For example d_rule=x+1 is written as a hidden script field with value x+1, so only one
      // "script" input is ever written.
      if ( scriptFieldName.equals( parName ) )
        res.append( "<input type=hidden name='script' value='" + escapeHtml( parVal ) + "'>\n" );
      
      else if ( "script".equals( parName ) )
      {
        // skip script field
      }
      
      else
        res.append( "<input type=hidden name='" + escapeHtml( parName ) + "' value='" + escapeHtml( parVal ) + "'>\n" );
    }
    
    return res.toString();
  }
  
  /**
   * Static flag set after the first request has run _jspx_init. The double check at 146–148 lets
   * only one thread, locked on this servlet instance, perform that step.
   */
  private static boolean _jspx_inited = false;
  public final void _jspx_init() throws org.apache.jasper.runtime.JspException {
  }
  public void _jspService(HttpServletRequest request, HttpServletResponse  response)
        throws java.io.IOException, ServletException {

    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    HttpSession session = null;
    JspWriter out = null;
    Object page = this;
    JspWriter _jspx_out = null;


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
      // Replaced at 208 by the configured Const.CHARSET_VALUE charset.
      response.setContentType("text/html;charset=ISO-8859-1");
      // Arguments are: no error page URL, a session is required, an 8192-character buffer, and
      // autoflush on.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"", true, 8192, true);
      pageContext.getServletContext();
      pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;


      out.write("<!--\n-- Examplesoft Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Examplesoft 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure\n-- restricted by GSA ADP Schedule Contract with Examplesoft.\n-->\n\n");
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
      out.write("\n");
      out.write("\n\n");
      out.write("\n");
      out.write("\n\n\n");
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
 
        // Turns off caching so each popup open and each validation round trip fetches the page
        // fresh.
        response.setHeader("Pragma", "no-cache");
        response.setHeader("Expires", "-1");
        response.setHeader("Cache-Control", "no-cache");

 
      out.write("\n\n");
      out.write("\n\n");
 response.setContentType("text/html; charset="+Const.CHARSET_VALUE); 
      out.write("\n");
 
  AustinContext ctx = null;
  
  // Locks the session so that two concurrent requests cannot each create and store a different
  // context.
  synchronized(session)
  {
    ctx = (common.context.AustinContext)pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
    if(null == ctx)
    {
      try
      {
        // Beans.instantiate with this class's loader. Either failure below reaches the outer catch
        // at 744, which passes it to handlePageException.
        ctx =
          (common.context.AustinContext)Beans.instantiate(getClass().getClassLoader(), "common.context.AustinContext");
      }
      catch(ClassNotFoundException exception)
      {
        throw new InstantiationException(exception.getMessage());
      }
      catch(Exception exception)
      {
        throw new ServletException(" Cannot create bean of class common.context.AustinContext", exception);
      }
      pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
    }
  }

      out.write("\n");
 
  FuzaoRequest fuzaoRequest = new FuzaoRequest(request);
  
  // When trigo_login is present, the context is rebuilt from this request's parameters before the
  // login check.
  String trigoLogin = StringUtils.checkString(fuzaoRequest.getParameter("trigo_login"), null);
  
  if (null != trigoLogin)
  {
    ctx.initializeContextFromRequest(fuzaoRequest);
  }
  
  // If the session is not logged in, the page forwards to the login page. A return URL is recorded
  // only for the secure invoker page or a trigo_login request; otherwise null is stored, which
  // clears any earlier one. Because subMenu is fixed to this page, only trigo_login keeps a URL
  // here.
  if(!((ISecurityAuthenticationHandler)ctx.getSecurityContext()).isValid())
  {
    String lForwardUrl = null;
    if (subMenu == common.locale.ResourceList.PAGE_OBJ_SECURE_INVOKER ||
        null != trigoLogin)
    {
      lForwardUrl = new StringBuffer().append(fuzaoRequest.getRequestURI()).append("?").append(fuzaoRequest.getQueryString()).toString();
    }
    
    ctx.getGUIContext().setJSPForwardURL(lForwardUrl);
    
    out.write("\n");
 // out.clear drops the already buffered banner before forwarding. The return skips the page body,
 // but the outer finally still releases the page context.
 out.clear(); pageContext.forward( Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + ""); 
    return;
  }


  try
  {
  // Paired with FuzaoThread.unregisterThread in the finally block at 696.
  FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
  ctx.getPerfLog().reset();
  ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));
  
  // True when the user lacks the "<pageId>__view" action and the page is not in the exempt list.
  boolean hasntPrivilege =
    subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE &&
    subMenu != common.locale.ResourceList.PAGE_OBJ_SIGN_OUT && 
    !((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess( common.security.ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu)+"__view")) &&
    subMenu != common.locale.ResourceList.PAGE_OBJ_ADM_EFF_COMPANY &&
    subMenu != common.locale.ResourceList.PAGE_OBJ_RENDERER &&
    subMenu != common.locale.ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP &&
    subMenu != common.locale.ResourceList.PAGE_OBJ_SIGN_OUT;
  boolean austinOnlyPageAndNoAustinPriv = ctx.getPageAustinOnlyFlag(subMenu) &&
    !ctx.isAustin();

  // Pages whose id starts with HELP_ are exempt. Otherwise missing view access, or an Austin-only
  // page for a non-Austin user, marks the context invalid.
  if((hasntPrivilege || austinOnlyPageAndNoAustinPriv) &&
     ctx.getPageId(subMenu).indexOf("HELP_") != 0)
  {
    ctx.setValid(false);
  }
  ctx.getGUIContext().setCurrentSubMenu( subMenu );


  int companyId = ctx.getCompanyId();


      out.write("\n\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n<script src=\"/js/includefiles/utils/expression_editor_jsp_include.jsp\"></script>\n<script src=\"/js/includefiles/js/tools_js_include.jsp\" ></script>\n\n");
  
      out.write("\n\n<html>\n<head>\n<title>WPC - Expression Editor Module</title>\n");
      out.print(UtilBean.getHeadFont());
      out.write("\n<script src=\"/js/tools.js\"></script>\n");
      out.print(ctx.getGUIContext().getLook().getStyleSheet());
      out.write("\n");
      out.print(UtilBean.getAppFont(ctx));
      out.write("\n</head>\n<body bgcolor=\"");
      out.print(ctx.getGUIContext().getLook().getMainCellBackGround());
      out.write("\" onLoad='postLoad()'>\n\n");

  ButtonList buttonList = new ButtonList();
  ICatalog catalog = SessionBeanBasket.getCtg(ctx).getBean();
  String command;
  String srcScriptStr;
  String allowSave;
  String exprName;

  // doit defaults to "-1" and allow_save defaults to "n".
  command = StringUtils.checkString(fuzaoRequest.getParameter("doit"), "-1");
  allowSave = StringUtils.checkString(fuzaoRequest.getParameter("allow_save"), "n");

    // in case of view, do not allow anything
  boolean viewOnly = command.equals("view");

  String exprFormName = "expr_edit_form";
  String exprFormNameSrc = "d_rule";

  exprName = "-1";

  Form form =  new Form(ctx,exprFormName);

  // The script text is taken from d_rule first, then from the "script" field written by
  // getHiddenRequest, and otherwise is "".
  srcScriptStr = StringUtils.checkString(fuzaoRequest.getParameter(exprFormNameSrc),
                                         StringUtils.checkString(fuzaoRequest.getParameter("script"), ""));


      out.write("\n\n<script language='JavaScript'>\n\nfunction postLoad()\n{\n\n");

  // postLoad runs in the browser after the page loads. After a validation submit it either returns
  // the form's current d_rule value, as the browser holds it, to the opener, or shows the
  // localized invalid-script message. For any other command its body stays empty.
  if("validate_obm_expr".equals(command))
  {
    if ( isObjectMapRuleValid( ctx, srcScriptStr ) )    
    {
      out.println("     returnToParent(\"\", document." + exprFormName + "." + exprFormNameSrc + ".value);\n");
    }
    
    else
    {
      out.println("     showFormError(\"" + ctx.getMessage(ResourceList.GENERAL_INFO_INVALID_SCRIPT).toString() + "\");\n");
    }
  }


      out.write("\n\n}\n\n</script>\n\n");

  // Each id defaults to -1. A spec_map_id of -1 means a new map is built from map_type and the
  // source and destination ids instead of being loaded.
  int mappingId = StringUtils.checkInt(fuzaoRequest.getParameter("spec_map_id"), -1);
  int fromSpecId = StringUtils.checkInt(fuzaoRequest.getParameter("src_spec_id"), -1);
  int toSpecId = StringUtils.checkInt(fuzaoRequest.getParameter("dst_spec_id"), -1);
  int fromCatId = StringUtils.checkInt(fuzaoRequest.getParameter("src_ctg_id"), -1);
  int toCatId = StringUtils.checkInt(fuzaoRequest.getParameter("dst_ctg_id"), -1);
  String mapType = StringUtils.checkString(fuzaoRequest.getParameter("map_type"), "");
  exprName = StringUtils.checkString(fuzaoRequest.getParameter("expr_name"), "-1");

  int objectMapRule_AttribId = StringUtils.checkInt(fuzaoRequest.getParameter("attrib_id"), -1);
  String objectMapRule_AttribName = StringUtils.checkString(fuzaoRequest.getParameter("attrib_name"), "?");
  String editorType = StringUtils.checkString(fuzaoRequest.getParameter("editor_type"), "-1");
  String curExpr = "";
  // Keeps only a plain property path, because this value is spliced into script as "opener." +
  // handle.
  String formElementHandle = checkScriptReference(StringUtils.checkString(fuzaoRequest.getParameter("form_element_handle"), ""));
  String helpFormatString = null;


      out.write("\n\n<form method=post name=\"");
      out.print(exprFormName);
      out.write("\" action='");
      out.print( Tools.getURL(ctx, subMenu));
      out.write("' onsubmit='return false;'>\n\n\n");

  // Expression editor: needs no spec map. It shows the session catalog with the "[#s]" pattern and
  // the submitted script text, and only this branch passes srcScriptStr as the initial text.
  if ( DynamicRuleTypeEnum.EXPRESSION_ENUM.db.equals( editorType ) )
  {
    TableBean table = new TableBean((java.io.PrintWriter)null,
                                    ctx,
                                    subMenu,
                                    DynamicRuleTypeEnum.EXPRESSION_ENUM.toString( ctx ),
                                    1,
                                    null,
                                    null);
    
    table.addRow( 
                 new String[] {
                   DynamicRuleTable.getHTML( ctx, 
                                             form,
                                             fuzaoRequest,
                                             exprFormNameSrc,
                                             20,
                                             catalog,
                                             "[#s]",
                                             null,
                                             null,
                                             DynamicRuleTypeEnum.getEnumFromDbName( editorType ),
                                             srcScriptStr,
                                             objectMapRule_AttribName,
                                             curExpr,
                                             viewOnly,
                                             buttonList ).toString()
                 } );

    out.println( table.displayTable() );
  }
  
  else
  {
    ISpecMap sMap;
    ISpec sSpec = null;
    ISpec dSpec = null;
    ICatalog sCat = null;
    ICatalog dCat;
    
    if ( -1 == mappingId )
    {
      // Map type numbers pick the source and destination kinds: 0 and 1 are spec to spec, 2 is
      // spec to catalog, 3 is catalog to spec, 4 is catalog to catalog. Any other number pairs two
      // new empty specs.
      switch( SpecMapType.getEnumFromDbName( mapType ).num )
      {
        case 0:
        case 1:
        { sSpec = ctx.getCatalogMgr().getSpecById(fromSpecId);
          ISpec dstSpec = ctx.getCatalogMgr().getSpecById(toSpecId);
          sMap = ctx.getCatalogMgr().newSpecMap(mapType, sSpec, dstSpec );
          break;
        }
        
        case 2:
        { sSpec = ctx.getCatalogMgr().getSpecById(fromSpecId);
          ICatalog dstCtg = ctx.getCatalogMgr().getCatalogById(toCatId);
          sMap = ctx.getCatalogMgr().newSpecMap(mapType, sSpec, dstCtg );
          break;
        }

        case 3:
        { sCat = ctx.getCatalogMgr().getCatalogById(fromCatId);
          ISpec dstSpec = ctx.getCatalogMgr().getSpecById(toSpecId);
          sMap = ctx.getCatalogMgr().newSpecMap(mapType, sCat, dstSpec );
          break;
        }

        case 4:
        { sCat = ctx.getCatalogMgr().getCatalogById(fromCatId);
          dCat = ctx.getCatalogMgr().getCatalogById(toCatId);
          sMap = ctx.getCatalogMgr().newSpecMap(mapType, sCat, dCat );
          break;
        }

        default:
        { 
          sSpec = ctx.getCatalogMgr().newSpec();
          IMutableSpec dstSpec = ctx.getCatalogMgr().newSpec();
          sMap = ctx.getCatalogMgr().newSpecMap(mapType, sSpec, dstSpec );
        }
      }
    }        
    
    else
    {
      sMap = ctx.getCatalogMgr().getSpecMapById(mappingId);
    }
    
    // Both a map and an attrib_id are required; leaving attrib_id at its -1 default fails this
    // check.
    Assertion.failIfNot( null != sMap && -1 != objectMapRule_AttribId );
    
    // Reads the specs back from the map itself. Where the destination is a catalog (cases 2 and
    // 4), dSpec is the spec holding node attrib_id at the map's version. With no default branch,
    // any other type leaves dSpec null and fails at 500.
    switch( sMap.getMapType().num )
    {
      case 0:
      case 1:

        sSpec = sMap.getSrcObject().getSpec();
        dSpec = sMap.getDstObject().getSpec();
        break;
        
      case 2:

        sSpec = sMap.getSrcObject().getSpec();
        dCat = (ICatalog) sMap.getDstObject();

        dSpec =
          ctx.getCatalogMgr().getSpecByNodeIdVersion( objectMapRule_AttribId, 
                                                      ((IVersioned) sMap).getVersionId() );

        break;
        
      case 3:

        sCat = (ICatalog) sMap.getSrcObject();
        dSpec = sMap.getDstObject().getSpec();
        break;

      case 4:

        sCat = (ICatalog) sMap.getSrcObject();
        dCat = (ICatalog) sMap.getDstObject();

        dSpec =
          ctx.getCatalogMgr().getSpecByNodeIdVersion( objectMapRule_AttribId, 
                                                      ((IVersioned) sMap).getVersionId() );

        break;
      }
    
    Assertion.failIfNot( null != dSpec );
    
    // The destination attribute; its path names the script's target below.
    INode dAt = dSpec.getINode( objectMapRule_AttribId );
    
    Assertion.failIfNot( null != dAt );
    
    // Quotes are written as &quot; because the string ends up inside an HTML attribute.
    String specMapScriptDestDesc =
      ScriptContextEnum.SPECMAP_SCRIPT_DEST_ATTRIB_ENUM.db + "[&quot;" + dAt.getPath() + "&quot;]";
    
    String items = "";
    // File-spec maps read source values through itemValidatedAttrs; all others use
    // item.getCtgItemAttrib. Both patterns carry #s, in the same way as the expression editor's
    // "[#s]".
    if (SpecMapType.FILE_SPEC_CATALOG_SPEC_MAP_ENUM.db.equals(sMap.getType()) ||
        SpecMapType.FILE_SPEC_CATALOG_MAP_ENUM.db.equals(sMap.getType()) )
      items = "itemValidatedAttrs[&quot;#s&quot;]";
    else
      items = "item.getCtgItemAttrib(&quot;#s&quot;)";
    
    TableBean table = new TableBean((java.io.PrintWriter)null,
                                    ctx,
                                    subMenu,
                                    DynamicRuleTypeEnum.getEnumFromDbName( editorType ).toString( ctx ),
                                    1,
                                    null,
                                    null);
    
    // The same pattern is given for the source catalog and the source spec. The initial text is ""
    // because the browser fills d_rule from the opener at 547.
    table.addRow( 
                 new String[] {
                   DynamicRuleTable.getHTML( ctx, 
                                             form,
                                             fuzaoRequest,
                                             exprFormNameSrc,
                                             25,
                                             sCat,
                                             items,
                                             sSpec,
                                             items,
                                             DynamicRuleTypeEnum.getEnumFromDbName( editorType ),
                                             "",
                                             null,
                                             specMapScriptDestDesc,
                                             viewOnly,
                                             buttonList ).toString()
                 } );
    
    out.println( table.displayTable() );
    // Hidden copies of every incoming parameter, so that check_expr's submit resends the map and
    // attribute ids together with the edited text.
    out.println( getHiddenRequest( fuzaoRequest, exprFormNameSrc ) );
    
    // On a first load the field is copied from the opener field named by form_element_handle.
    // After validation the submitted text is kept.
    if ( !"validate_obm_expr".equals(command) )
      out.println( "<script>document." + exprFormName+"."+exprFormNameSrc +
                   ".value = opener." + formElementHandle + ".value; </script>" );
  }

  // Empty slots that the client-side check_ function fills in before the expression is returned.
  if ( !"validate_obm_expr".equals(command) )
  {

      out.write("\n  <input type=hidden name=\"expr_name\" value=\"\">\n  <input type=hidden name=\"allow_save\" value=\"\">\n\n");

  }

      // Client code: isHere tests that the opener window is still open; check_<form> sets
      // allow_save and requires non-empty text; return_expr checks and then returns; check_expr
      // submits the form for server validation.
      out.write("\n\n</form>\n\n\n<script language='JavaScript'>\n\nfunction isHere()\n{\n    if (opener == null || opener.closed)\n        return false;\n    return true;\n}\n\nfunction check_");
      out.print(exprFormName);
      out.write("()\n{\n    var f = document.");
      out.print(exprFormName);
      out.write(";\n    var doit = f.doit.value;\n\n    f.allow_save.value = \"");
      out.print(escapeHtml(allowSave));
      out.write("\";\n\n    if (f.allow_save.value == \"y\")\n    {\n        f.expr_name.value = document.expression_name.expr_name.value;\n    }\n\n    var s = \"\";\n    s += checkText(f.");
      out.print(exprFormNameSrc);
      out.write(",\n\t\t\"");
      out.print(ctx.getMessage(ResourceList.ADMINISTRATION_INFO_CURRENT_EXPRESSION).toString() );
      out.write("\");\n\n    if (s == \"\")\n    {\n        return true;\n    }\n    showFormError(s);\n    return false;\n}\n\n\nfunction return_expr()\n{\n    f = document.");
      out.print(exprFormName);
      out.write(";\n    var doit = f.doit.value;\n    if (check_");
      out.print(exprFormName);
      out.write("())\n        returnToParent(doit, f.");
      out.print(exprFormNameSrc);
      out.write(".value);\n}\n\nfunction check_expr()\n{\n    f = document.");
      out.print(exprFormName);
      out.write(";\n    f.doit.value = \"validate_obm_expr\";\n    f.submit();\n    return true;\n}\n\nfunction returnToParent(doit, expression)\n{\n    if (!isHere())\n    \t// i18n_begin by Ren \n        //alert(WORKFLOW_INFO_SRC_WINDOW_CLOSED_OPERATION_CANCELED_JS);\n        alert(EXPRESSION_EDITOR.SRC_WINDOW_CLOSED_OPERATION_CANCELED_JS);\n        // i18n_end\n    else\n    {\n\n");
 // The expression editor returns through opener.postRes, passing "yes" plus a name only when
 // saving is allowed and the named-save form was submitted. The other types assign to the opener
 // field and close the popup.
 if ( DynamicRuleTypeEnum.EXPRESSION_ENUM.db.equals( editorType ) ) { 
      out.write("\n        if (\"");
      out.print( escapeHtml( allowSave ) );
      out.write("\" != \"y\")\n            opener.postRes(doit, expression, baseItemType, \"\");\n        else\n        {\n            if (document.expression_name.clicked.value == \"y\")\n            {\n                if (document.expression_name.expr_name.value == \"\")\n                    // i18n_begin by Ren\n                    //alert(CATEGORY_INFO_ENTER_NAME_FOR_EXPRESSION_JS);\n\t\t    alert(EXPRESSION_EDITOR.ENTER_NAME_FOR_EXPRESSION_JS);\t\n\t\t    // i18n_end\n                else\n                    opener.postRes(doit, expression, \"yes\", document.expression_name.expr_name.value);\n            }\n            else\n                opener.postRes(doit, expression, \"no\", \"\");\n        }\n\n");
 } else 
{
      out.write("\n        ");
      out.print(
       "".equals(formElementHandle)?
       "":"opener."+formElementHandle+".value = expression;"
       );
      out.write("\n        self.close();\n");
 } 
      out.write("\n    }\n}\n\n</script>\n\n");
 // The named-save form appears only for the expression editor with allow_save=y. Its onsubmit sets
 // clicked to "y" around return_expr so that returnToParent chooses the named save.
 if ( DynamicRuleTypeEnum.EXPRESSION_ENUM.db.equals( editorType ) && 
      StringUtils.checkString(fuzaoRequest.getParameter("allow_save"), "n").equals("y")){ 
      out.write("\n\n<form method=post name=expression_name action=''\n      onsubmit='document.expression_name.clicked.value=\"y\"; return_expr(); document.expression_name.clicked.value=\"n\"; return false;'>\n\n<table>\n  <tr valign='bottom'>\n    <td colspan=2>");
      out.print(UtilBean.getSubmitButtonJS(ctx, ctx.getMap(ResourceList.UTILS_MAP_TEMPORARY), "onclick='return_expr(); return false'", true));
      out.write("</td>\n    <td><b><font size=+1>&nbsp;&nbsp;&nbsp;OR&nbsp;&nbsp;&nbsp;</font></b></td>\n    <td nowrap>\n      <b>Expression name:</b>\n      <input type=hidden name=\"clicked\" value=\"n\">\n      <input class=\"form\" type=text name=\"expr_name\" size=20 value='");
      out.print(escapeHtml(StringUtils.checkString(fuzaoRequest.getParameter("expr_name"), "")));
      out.write("'>\n    </td>\n    <td>\n      ");
      out.print(UtilBean.getSubmitButton(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_COMMIT_BUTTON), ctx.getMessage(ResourceList.CATEGORY_INFO_SAVE_WITH_NAME).toString(), "expression_name", true, null));
      out.write("\n    </td>\n  </tr>\n</table>\n\n</form>\n\n");
 } else if(DynamicRuleTypeEnum.EXPRESSION_ENUM.db.equals( editorType ))
{

  // A new list, so that at 635 only this Done button, which returns without server validation, is
  // printed.
  buttonList = new ButtonList();

  buttonList.addButton(
    UtilBean.getSubmitButtonJS(ctx,
      ctx.getMap(ResourceList.UTILS_MAP_DONE),
      ctx.getMessage(ResourceList.CATALOG_INFO_RETURN_TO_MAIN_WINDOW).toString(),
      "onclick='return_expr(); return false'", true , null) );
}
     else 
      if(DynamicRuleTypeEnum.SCRIPTLET_ENUM.db.equals( editorType ))
      {
        // In edit mode the list is replaced; in view-only mode both buttons are added to the list
        // that was given to DynamicRuleTable. Done here submits for server validation through
        // check_expr.
        if (!viewOnly)
        {
          buttonList = new ButtonList();
        }
        
        buttonList.addButton(
                            UtilBean.getSubmitButtonJS(ctx,
                                                       ctx.getMap(ResourceList.UTILS_MAP_DONE),
                                                       ctx.getMessage(ResourceList.CATALOG_INFO_RETURN_TO_MAIN_WINDOW).toString(),
                                                       "onclick='check_expr(); return false'", true , null ) );
        
        buttonList.addButton(
                            UtilBean.getSubmitButtonJS(ctx,
                                                       ctx.getMap(ResourceList.COMMON_MAP_CLOSE_WINDOW ), 
                                                       ctx.getMessage(ResourceList.CATALOG_INFO_RETURN_TO_MAIN_WINDOW).toString(),
                                                       "onclick='self.close(); return false'", true  , null ) );
        
      }

      out.write("\n\n");
      // For editor types that match no branch above, this prints whatever the list held after
      // DynamicRuleTable used it.
      out.print(buttonList); 
      out.write("\n\n</body>\n");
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
          // By default the page writes a script that sends the top window to the static error
          // page. Exceptions other than AustinException are logged. When exception_visible is
          // "true" and the user is Austin, the stack trace is shown through UtilBean.showError
          // instead.
          String errorPageURL = "<script language=\"JavaScript\">\n" +
            "top.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
            "</script>\n";
          try
          {
            if (!(e instanceof AustinException))
            {
              Logger.getLogger("jsp.footer").error("Not an AustinException", e);
            }

            if ("true".equals(Configuration.getValue("exception_visible", "")) && ctx.isAustin())
            {
              CharArrayWriter errBuffer = new CharArrayWriter(1000);
              PrintWriter output = new java.io.PrintWriter(errBuffer);
              e.printStackTrace(output);
              errorPageURL = UtilBean.showError(ctx, errBuffer.toString());
              output.close();
            }
          }
          catch (Throwable ignored)
          {
          }
          finally
          {
            // Failures while reporting are ignored, but some error output is still printed.
            out.println(errorPageURL);
          }
        }
        finally
        {
          try
          {
            // The performance log is ended and dumped inside a fresh transaction that is then
            // committed. A failure rolls it back, and cleanUp runs in either case.
            ctx.getDBContext().cleanUp();
            ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
            ctx.getDBContext().useTransaction();
            ctx.getPerfLog().dump();
            ctx.getDBContext().commit();
          }
          catch (Throwable e)
          {
	          ctx.getDBContext().rollback();
            e.printStackTrace();
            Logger.getLogger("jsp.footer").error("Performance: rollback", e);
          }
          finally
          {
            ctx.getDBContext().cleanUp();
          }
          FuzaoThread.unregisterThread();
        }
        
        // A forward requested during the page is carried out here, after the cleanup. Parameters
        // are joined into a query string: the first gets "?" and later ones "&", so {a=1, b=2}
        // gives ?a=1&b=2 in HashMap iteration order.
        if(null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet())
        {
          StringBuffer sb = new StringBuffer("");
          java.util.HashMap params = ctx.getGUIContext().getJSPForwardParams();
          
          if((null != params) && (params.size() > 0))
          {
            int count = 0;
            String key = "";
            String value = "";
            
            for(java.util.Iterator it = params.entrySet().iterator(); it.hasNext(); )
            {
              java.util.Map.Entry entry = (java.util.Map.Entry)it.next();
              key = (String)entry.getKey();
              value = (String)entry.getValue();
              
              if(0 == count)
              {
                sb.append(new StringBuffer().append("?").append(key).append("=").append(value).append("").toString());
              }
              else
              {
                sb.append(new StringBuffer().append("&").append(key).append("=").append(value).append("").toString());
              }
              
              count++;
            }
          }
          
          // parameters as UTF-8 bytes read back as ISO-8859-1
          String utf8Param = new String(sb.toString().getBytes("UTF-8"), "ISO8859-1");
          // For example é, whose UTF-8 form is two bytes, reaches the URL as the two characters
          // Ã©.
          String toForward = new StringBuffer().append(ctx.getGUIContext().getJSPForwardURL()).append(utf8Param).toString();
          
          // reset forward
          ctx.getGUIContext().setJSPForwardURL(null);
          
          // Drops the buffered page so the target renders alone. The return also skips the closing
          // </html>.
          out.clear();
          pageContext.forward(toForward);
          return;
        }

      out.write("\n");
      out.write("\n");
      out.write("\n</html>\n\n");
    } catch (Throwable t) {
      // Clears any partial output and hands the error to the container's page-exception handling.
      // The finally below always releases the page context.
      out = _jspx_out;
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(t);
    } finally {
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
