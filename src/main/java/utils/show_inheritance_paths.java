/*
 * Renders an HTML page that lists, for each node passed in the "values" request parameter, the
 * inheritance rule that applies to it in one catalog. The service method first makes sure a
 * session-scoped context bean exists. It sends users without a valid login to the login page and
 * users without view access to the no-privilege page. It then writes the page head, scripts and
 * one table row for each node that has a rule. A finally block closes database and performance
 * bookkeeping by committing or rolling back, and any pending forward URL kept in the GUI context
 * is followed before the closing html tag is written.
 */
package utils;

import com.ibm.ccd.content.common.InheritanceRulesMgr;
import com.ibm.ccd.content.view.InheritanceView;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.db.Int1DProcessor;
import common.db.QueryExec;
import common.jspTools.TableBean;
import common.jspTools.UtilBean;
import common.locale.ResourceList;
import common.logger.Logger;
import common.menu.Tools;
import common.util.FuzaoThread;
import common.util.StringUtils;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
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

/**
 * Page servlet whose single entry point is _jspService; subMenu is the page identity used for the
 * access check, the page URL lookup and the performance log labels.
 */
public  class show_inheritance_paths
                    extends HttpJspBase
                    
{

       /**
        * Because this holds the inheritance-paths page id, the comparisons with the sign-out,
        * renderer and other special page ids in the access check are all false, so access rests on
        * the view permission and the Austin-only flag.
        */
       static int subMenu =  ResourceList.PAGE_OBJ_SHOW_INHERITANCE_PATHS;											
       static final String cvsHeader = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/public_html/utils/show_inheritance_paths.jsp#1 $";
	static final String cvsTagName = "$Name:  $";											
   	/**
   	 * Used only to warn when a node has more than one inheritance rule.
   	 */
   	static Logger logger = Logger.getLogger("jsp.show_inheritance_paths");
												

    public show_inheritance_paths( )
    {
    }
		public final void _jspx_init()
			throws JspException
		{
		}

    public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException
    {

        JspFactory _jspxFactory = null;
        javax.servlet.jsp.PageContext pageContext = null;
        HttpSession session = null;
        ServletContext application = null;
        ServletConfig config = null;
        JspWriter out = null;
        Object page = this;
        JspWriter _jspx_out = null;

        java.util.Stack _jspx_tagStack = new java.util.Stack();
        try
        {
            // Double-checked under the instance lock so that concurrent first requests run
            // _jspx_init only once; the flag is the static field at the end of the class.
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
            // Asks for a session, an 8192-character buffer and auto-flush; output stays buffered,
            // which is what lets out.clear() discard it before a forward.
            pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
            application = pageContext.getServletContext();
            config = pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();
            _jspx_out = out;

out.write("<!-- \n-- Example Vendor Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Example Vendor Inc. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Example Vendor Inc.\n--> \n\n\n");
out.write("\n\n\n\n\n\n\n\n" + "\n\n\n\n\n\n\n\n" + "\n\n\n\n\n\n\n\n" + "\n\n\n\n\n\n\n\n");



// These three headers stop the browser from reusing a cached copy, so each view re-reads the
// rules.
response.setHeader("Pragma","no-cache"); 
response.setHeader("Expires", "-1");
response.setHeader("Cache-Control", "no-cache");

out.write("\n\n");
out.write("\n\n");
	((ServletResponse) response).setContentType("text/html; charset=" + common.util.Const.CHARSET_VALUE);
 common.context.AustinContext ctx = null;
// Locking on the session keeps two concurrent requests from one session from each creating and
// storing their own context bean under "ctx".
synchronized ( session ) {
  ctx =(common.context.AustinContext) pageContext.getAttribute( "ctx", PageContext.SESSION_SCOPE );
if ( ctx== null){

	try {
	    ctx =(common.context.AustinContext) java.beans.Beans.instantiate(getClass().getClassLoader(), "common.context.AustinContext");
	} catch (ClassNotFoundException exc) {
	    throw new InstantiationException(exc.getMessage());
	} catch (Exception exc) {
	    throw new ServletException(" Cannot create bean of class " + "common.context.AustinContext", exc);
	}
	pageContext.setAttribute( "ctx", ctx, PageContext.SESSION_SCOPE );
}

  }
out.write('\n');
 common.appsvr.current.context.FuzaoRequest fuzaoReq = new common.appsvr.current.context.FuzaoRequest( request ); 
  // When the trigo_login parameter is present, the context is rebuilt from the request before
  // validity is checked.
  String loginSta = StringUtils.checkString( fuzaoReq.getParameter( "trigo_login" ), null );
if ( loginSta != null ) {
    	ctx.initializeContextFromRequest(fuzaoReq);
}
  // An invalid context keeps a return URL only for the secure-invoker page or a login attempt;
  // otherwise the forward URL is reset to null before going to the login page.
  if ( !ctx.getSecurityContext().isValid() ) {
					String afterLogin = null;
    	if ( (subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER) || (loginSta != null) ) {
						afterLogin = fuzaoReq.getRequestURI() + "?" + fuzaoReq.getQueryString();
	}
	ctx.getGUIContext().setJSPForwardURL( afterLogin );
out.write('\n');
 // Clearing drops the header and comment already buffered; the return still runs the finally
 // blocks below.
 out.clear(); pageContext.forward(Tools.getURL(ctx,ResourceList.PAGE_OBJ_ENTER_LOGIN)+""); return;
} else {
	try {
					// Thread registration and perf-log begin are paired with the unregister and
					// perf-log end in the finally block.
					FuzaoThread.registerJSP( ctx.getPageURL(subMenu) );
	ctx.getPerfLog().reset();
	ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));
	// Access is granted by the page's "__view" action permission or by a match with one of the
	// listed page ids.
	boolean auth = false;
	auth = subMenu == ResourceList.PAGE_OBJ_NO_PRIVILEGE;
	auth = auth || subMenu == ResourceList.PAGE_OBJ_SIGN_OUT;
	auth = auth || (((common.security.interfaces.ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(common.security.ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view")) );
	auth = auth || subMenu == ResourceList.PAGE_OBJ_ADM_EFF_COMPANY;
	auth = auth || subMenu == ResourceList.PAGE_OBJ_RENDERER;
	auth = auth || subMenu == ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP;
	auth = auth || subMenu == ResourceList.PAGE_OBJ_SIGN_OUT;
 	// The Austin-only flag overrides every grant above when the user is not Austin.
 	if ( ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin() )
			auth = false;
	// Page ids starting with "HELP_" are never refused; any other refusal marks the context
	// invalid and forwards to the no-privilege page.
	if ( !auth && ctx.getPageId(subMenu).indexOf("HELP_") != 0){
		ctx.setValid( false );
		out.clear(); pageContext.forward(Tools.getURL(ctx,ResourceList.PAGE_OBJ_NO_PRIVILEGE)+""); return;
	}

 	ctx.getGUIContext().setCurrentSubMenu(subMenu);


out.write("\n\n");


    		    long companyId = ctx.getCompanyId();


out.write("\n");


out.write("\n <!--i18n_begin by devuser, 2004-07-17 -->\n");


out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\n <!--i18n_end                            -->\n");
			out.write("<html>\n");
			out.write("<head>\n");
			out.write("<title>Inheritance locations</title>\n");


out.print(UtilBean.getHeadFont());


out.write("\n<script src=\"/js/tools.js\"></script>\n");


out.print(ctx.getGUIContext().getLook().getStyleSheet());


out.write("\n");


out.print(UtilBean.getAppFont(ctx));


out.write("\n");
			out.write("</head>\n");
			out.write("<body bgcolor=\"");


out.print(ctx.getGUIContext().getLook().getMainCellBackGround());


out.write("\">");


// check_table_config_form joins the checked col_hide ids with "|" and refuses to submit when the
// chosen sort column is among them; checkAll unchecks every col_hide box when the master box is
// checked and leaves them as they are otherwise.
out.write("\n<script language='JavaScript'>\n\nfunction close_win()\n{\n    close();\n}\n\nfunction isHere()\n{\n    if (opener == null || opener.closed)\n        return false;\n    return true;\n}\n\nfunction check_table_config_form() {\n    var f = document.table_config_form;\n    var sub = document.save_config;\n    var sortCol =\"\";\n    var hide_id = \"\";\n    var valid = true;\n    var first = true;\n\n\n    var lst = f.elements;\n\n    for (var i=0; i<lst.length; i++)\n    {\n        if ((lst[i].name == 'radio_sort') && (lst[i].checked))\n            sortCol = lst[i].value;\n    }\n\n    for (var i=0; i<lst.length; i++)\n    {\n        if ((lst[i].name == 'col_hide') && (lst[i].checked))\n        {\n            var id = lst[i].value;\n            if (!first)\n            {\n                hide_id += \"|\";\n            }\n            hide_id += \"\" + id + \"\";\n            first = false;\n            if(id == sortCol)\n                valid = false;\n        }\n    }\n\n    if(!valid)\n    {\n        alert(\"The sorting column must be visible\");\n        return false;\n    }\n\n    sub.hideCols.value = hide_id;\n    sub.sortCol.value = sortCol;\n\n    sub.submit();\n}\n\nfunction checkAll() {\n    var f = document.table_config_form;\n    var u = f.elements;\n    for (var i=0; i<u.length; i++) {\n        if (u[i].name == 'col_hide')\n            u[i].checked = f.col_hide_master.checked ? 0 : u[i].checked;\n\n    }\n\n}\n\n</script>\n\n\n");




// With inheritance disabled, only a message is shown and no table is built.
if (InheritanceRulesMgr.inheritanceDisabled) {
    out.println(ctx.getMessage(ResourceList.INHERITANCE_INFO_INHERITANCE_DISABLED_FOR_THIS_INSTALL).toString());
} else {

    // A missing "values" gives an empty string, so no rows are added and the empty-table message
    // shows; a missing catalog_id becomes -1.
    String params = StringUtils.checkString(fuzaoReq.getParameter("values"), "");
    int catalogId = common.util.StringUtils.checkInt(fuzaoReq.getParameter("catalog_id"), -1);
    String catalog_name =ctx.getCatalogMgr().getCatalogNameById( catalogId);
    int currVer = ctx.getCatalogMgr().getCurrentVersion();

    // The same array is later used as the row buffer passed to addRow.
    String headers[] = { ctx.getMessage(ResourceList.GENERAL_INFO_ATTRIBUTE).toString(),ctx.getMessage(ResourceList.GENERAL_INFO_TARGETS).toString()};
    String aligns[] = { "align=center" ,""};

    TableBean tbRules = new TableBean(fuzaoReq,ctx,subMenu, ctx.getMessage(ResourceList.HIERARCHY_INFO_INHERITANCE_RULES_FOR).toString() + catalog_name ,headers.length, headers, null,"" );

    tbRules.setMsgIfEmpty(ctx.getMessage(ResourceList.CATALOG_INFO_ATTRB_NOT_INHERITING_VALUES).toString());
    int nodeid;
    String nodename, nodetype;
    // each entry of "values" is "nodeId|nodeName|nodeType", entries are separated by "X"
    StringTokenizer st = new StringTokenizer(params,"X");
    try {
        while(st.hasMoreTokens()) {
            String param = st.nextToken();
            StringTokenizer stoken = new StringTokenizer(param, "|");
            // For example, "12|Color|CATALOGX15|Size|SPEC" yields the entries (12, Color, CATALOG)
            // and (15, Size, SPEC). An entry with fewer than three fields or a non-numeric id
            // throws, and the catch below reports it.
            nodeid = Integer.parseInt(stoken.nextToken());
            nodename = stoken.nextToken();
            nodetype = stoken.nextToken();
            ArrayList tagTypes = new ArrayList();
            ArrayList tagValues =new ArrayList();
            // A CATALOG node name goes in as a tag value and any other node name goes in as a tag
            // type for the hierarchy renderer.
            if ("CATALOG".equals(nodetype)) {
                tagValues.add(nodename);
            } else {
                tagTypes.add(nodename);
            }
            // get the rule
            int[] ruleIds = (int[])QueryExec.getInhRuleIdsByNodeIdQ(ctx, nodeid, catalogId, -1,999999999,999999999,999999999,999999999,999999999,999999999).execute(Int1DProcessor.inst());
            // Nodes without a rule add no row.
            if (ruleIds != null && ruleIds.length > 0) {
                // there is a rule
                headers[0] = common.gendb.GenCtgNodNodeTable.getByIdVersion(ctx,ctx.getCompanyId(),nodeid,999999999,999999999).getName();
                headers[1] = InheritanceView.getHierarchicalViewForRuleVersion(ctx,ruleIds[0],currVer,false,tagValues,tagTypes);
                tbRules.addRow(headers);
                // Only the first rule is shown; extra ones are just logged.
                if (ruleIds.length > 1) logger.warn("There is more than one inheritance rule defined for that attribute "+headers[0]+".");
            }
        }
    } catch(Exception e) { System.out.println(" -- ERROR RENDERING PATH  --  ");
        // Rows added before the failure are kept, and the table is still shown below the error
        // message.
        out.println(UtilBean.showResult(ctx, ctx.getMessage(ResourceList.CATALOG_ERROR_RENDERING_PATH).toString()));
    }

out.println(tbRules.displayTable());


}
out.write("\n\n\n");

out.write("\n</body>\n");


out.write("\n");


out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n\n");
out.write("\n");

    } catch (Throwable exc) {String errMsg = "<script language=\"JavaScript\">\n" +
		"top.document.location.href = \"" + Tools.getURL(ctx,ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
	        "</script>\n";
		// The default message is a script that sends the top window to the static error page. A
		// stack trace replaces it only when exception_visible is "true" and the user is Austin.
		try {
			if ( !(exc instanceof common.error.AustinException) ) {
				Logger.getLogger("jsp.footer").error("Not an AustinException", exc);
			}				
			if ( "true".equals( common.util.Configuration.getValue("exception_visible","")) && ctx.isAustin()) {
				CharArrayWriter cw = new CharArrayWriter ( 1000 );
				PrintWriter w = new PrintWriter (cw);
				exc.printStackTrace(w);
				errMsg =  UtilBean.showError(ctx , cw.toString() );
				w.close();
			}
				
		} catch (Throwable exc2) {
		//no need to do anything here.	
		} finally {
		// Printed in finally, so the redirect script still goes out if building the detailed
		// message fails.
		out.println(errMsg);
		}
} finally {
    // Runs on every path, including the forwards that return early. The perf log is dumped between
    // useTransaction and commit, so whatever it writes through the DB context is committed, or
    // rolled back on failure.
    try {

    	ctx.getDBContext().cleanUp();

	ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
	ctx.getDBContext().useTransaction( );
	ctx.getPerfLog().dump();
 
	ctx.getDBContext().commit();
    } 
		catch (Throwable e) {ctx.getDBContext().rollback();  e.printStackTrace();
																			 Logger.getLogger("jsp.footer").error("Performance: rollback",e);}
		finally  {ctx.getDBContext().cleanUp();}

		// Matches registerJSP above.
		FuzaoThread.unregisterThread();
}
}


    // A forward set during rendering is followed here. Its parameters become a query string in
    // HashMap order, so {a=1, b=2} gives "?a=1&b=2" in whichever order the map yields them.
    if(null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet())
    {
		StringBuffer params = new StringBuffer("");
		HashMap hash = ctx.getGUIContext().getJSPForwardParams();

		if(null != hash && hash.size() > 0)
		{
			int flag = 0;
			for(Iterator i = hash.entrySet().iterator(); i.hasNext();)
			{
				Map.Entry entry = (Map.Entry)i.next();
				String key = (String)entry.getKey();
				String val = (String)entry.getValue();
				
				if(0 == flag)
				{
					params.append("?" + key + "=" + val + "");
				}
				else
				{
					params.append("&" + key + "=" + val + "");
				}
				
				flag++;
			}
		}

  		String jsp = null;
		// Each UTF-8 byte becomes one ISO-8859-1 char, so "é" (bytes C3 A9) is passed on as the
		// two chars "Ã©".
		jsp = ctx.getGUIContext().getJSPForwardURL() + new String(params.toString().getBytes("UTF-8"),"ISO8859-1");
		// Clearing the URL stops the next page from forwarding again.
		ctx.getGUIContext().setJSPForwardURL(null);
        out.clear(); pageContext.forward(jsp+""); return;
       
	}

out.write('\n');


out.write('\n');


out.write('\n');
out.write('<');
out.write('/');
out.write('h');
out.write('t');
out.write('m');
out.write('l');
out.write('>');
out.write('\n');

        }
        catch( Throwable t )
        {
            // Any uncaught error drops the buffered output and goes to the container's page error
            // handling.
            if (out != null && out.getBufferSize() != 0)
                out.clearBuffer();
            if (pageContext != null) pageContext.handlePageException(t);
        }
        finally
        {   while (!_jspx_tagStack.empty()) ((Tag) _jspx_tagStack.pop()).release();
            // Returns the page context to the factory whatever the outcome.
            if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
        }
    }




    /**
     * One flag for all instances, read by the double-checked init above.
     */
    private static boolean _jspx_inited = false;
}
