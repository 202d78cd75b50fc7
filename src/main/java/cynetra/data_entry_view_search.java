/*
 * Renders a search page that looks up attributes by name within one view and lists the matching
 * tab, spec and attribute, each attribute linked to a script call. Each request first finds or
 * creates the session's AustinContext, sends users without a valid login to the login page, and
 * sends users without view access to the no-privilege page. It then writes the page head, a search
 * form, and, once the form has been posted, a result table built from QueryExec.viewNodeSearchQ. A
 * finally block always cleans up the DB context, writes the performance log in its own
 * transaction, and unregisters the thread. Only after that does the page follow any forward URL
 * the context holds.
 */
package cynetra;

import com.ibm.ccd.perf.common.AustinPerformance;
import com.ibm.ccd.perf.common.AustinTimer;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.context.AustinContext;
import common.db.QueryExec;
import common.enum_.gen.CatalogViewEnum;
import common.enum_.gen.ContainerTypeEnum;
import common.error.AustinException;
import common.jspTools.TableBean;
import common.jspTools.UtilBean;
import common.locale.ResourceList;
import common.util.Configuration;
import common.util.Const;
import common.util.FuzaoThread;
import common.util.LocaleUtils;
import common.util.StringUtils;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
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

public class data_entry_view_search extends HttpJspBase 
{
	/**
	 * Page identifier for this view; the access checks, the page URL, the title and the
	 * performance log keys below are all looked up through it.
	 */
	static int subMenu = ResourceList.PAGE_OBJ_DATA_ENTRY_VIEW_SEARCH;	
	
	/**
	 * Guards one-time setup in _jspService; the flag is tested again inside the synchronized block
	 * so two first requests cannot both run _jspx_init.
	 */
	private static boolean _jspx_inited = false;
	public final void _jspx_init() throws JspException
	{
	}

	public void _jspService(HttpServletRequest request, HttpServletResponse response)
		throws IOException, ServletException
	{
		JspFactory _jspxFactory = null;
		javax.servlet.jsp.PageContext pageContext = null;
		HttpSession session = null;
		JspWriter out = null;
		PageContext _page_jspx_pageContext = null;

		Stack _jspx_Trailers = new Stack();


		try {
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
			// The page context uses a session, an 8192-char buffer and autoflush; the out.clear()
			// calls before each forward only work while that buffer has not yet been flushed.
			pageContext = _jspxFactory.getPageContext(this, request, response,
			"", true, 8192, true);
			_page_jspx_pageContext = pageContext;
			pageContext.getServletContext();
			pageContext.getServletConfig();
			session = pageContext.getSession();
			out = pageContext.getOut();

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

	AustinContext bCtx = null;
	boolean createctxdone = false;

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

	response.setHeader("Pragma","no-cache");
	response.setHeader("Expires",  "-1");
	response.setHeader("Cache-Control", "no-cache");

out.write("\n\n");
out.write("\n\n");
 
	//page mime type
	response.setContentType("text/html; charset=" + Const.CHARSET_VALUE); 

out.write("\n");

	// Locking the session means two parallel requests from one session find or create the same
	// AustinContext rather than each storing their own.
	synchronized (session) 
	{
		bCtx = (common.context.AustinContext)_page_jspx_pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
		if (bCtx == null)
		{
			createctxdone = true;
			try 
			{
				bCtx = (common.context.AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
			} 
			catch (ClassNotFoundException exc) 
			{
				// This exception, like the ServletException below, ends up in the outer catch,
				// which passes it to handlePageException.
				throw new InstantiationException(exc.getMessage());
			} 
			catch (Exception exc) 
			{
				throw new ServletException(" Cannot create bean of class "
					+ "common.context.AustinContext", exc);
			}
			_page_jspx_pageContext.setAttribute("ctx", bCtx, PageContext.SESSION_SCOPE);
		}
	}

out.write("\n");
	
	FuzaoRequest fuzaoRequest = new FuzaoRequest((HttpServletRequest) request );
	
	// A non-empty trigo_login parameter lets the request carry its own login data into the
	// context.
	String trigoLogin = StringUtils.checkString( fuzaoRequest.getParameter("trigo_login" ), null );
	if (null != trigoLogin)
	{
		// Extract context from parameters
		bCtx.initializeContextFromRequest( fuzaoRequest );
	}
	if ( !bCtx.getSecurityContext().isValid() ) 
	{
		String sForwardPage = null;
		// The current URI and query string are kept as the return target only on the
		// secure-invoker page or during a parameter login; otherwise null is stored. For example,
		// /x.jsp with query viewId=5 gives "/x.jsp?viewId=5".
		if ( ResourceList.PAGE_OBJ_SECURE_INVOKER == subMenu || null != trigoLogin ) 
		{
			sForwardPage = "" + ((HttpServletRequest) fuzaoRequest).getRequestURI() + "?" + ((HttpServletRequest) fuzaoRequest).getQueryString(); 
		}
		bCtx.getGUIContext().setJSPForwardURL( sForwardPage );

out.write("\n");

		// A forward needs an uncommitted response, so the text buffered so far is discarded first.
		out.clear();
 		pageContext.forward(common.menu.Tools.getURL( bCtx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
		
	} 
	else
	{

			try  
			{
				// Paired with FuzaoThread.unregisterThread in the finally block below, which also
				// runs when the no-privilege branch returns early.
				FuzaoThread.registerJSP( bCtx.getPageURL( subMenu ) );

				bCtx.getPerfLog().reset(); // keep the logs clean
					
				// The label must match the one passed to end() in the finally block.
				bCtx.getPerfLog().begin("Page::" + bCtx.getPageURL(subMenu));

				// check for having privilege
				boolean nohaveprivilege = subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE &&
				subMenu != ResourceList.PAGE_OBJ_SIGN_OUT &&
				!bCtx.getSecurityContext().hasAccess( common.security.ObjectActionInfo.getObjectActionId(bCtx.getPageId( subMenu) + "__view") ) &&
				subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY &&
				subMenu != ResourceList.PAGE_OBJ_RENDERER && 
				subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP &&
				subMenu != ResourceList.PAGE_OBJ_SIGN_OUT;

				// Pages flagged as Austin-only are refused to any context for which isAustin() is
				// false.
				boolean austinOnly = bCtx.getPageAustinOnlyFlag(subMenu) && !bCtx.isAustin();

				// Page ids that start with "HELP_" (indexOf returns 0) skip both refusals.
				if ( (nohaveprivilege || austinOnly) && bCtx.getPageId( subMenu).indexOf("HELP_") != 0)  
				{	
					bCtx.setValid( false );
					out.clear();
					pageContext.forward(common.menu.Tools.getURL( bCtx, ResourceList.PAGE_OBJ_NO_PRIVILEGE) + "");
					// The return still runs the finally block's cleanup, but it skips the forward
					// handling that follows that block.
					return;
				} 
				bCtx.getGUIContext().setCurrentSubMenu( subMenu );            

	bCtx.getCompanyId();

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

String fontstyle = "";
String gb18030 = Configuration.getValue("GB18030_enabled", "off");
// Unless GB18030_enabled is configured as "on", fontstyle stays empty and the popup cell gets no
// font style.
if (gb18030.equals("on")) {
	fontstyle = "style=\"font-family:宋体-18030\"";
}

out.write("\n\n");
out.write("\n");
out.write("<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\n");
out.write("\n");
out.write("<script>\n");
// The closing script subtracts this start time to report the client-side time.
out.write("var initialTime = (new Date()).valueOf();\n");
out.write("\n");
out.write("// i18n_begin by jdoe, 2004-07-12\n");
out.write("var oPopup = window.createPopup();\n");
out.write("\n");
out.write("function show(obj)\n");
out.write("{   \n");
out.write("    var display='<table><tr><td nowrap ");
out.print(fontstyle);
out.write(" ");
out.write(" style=\"BORDER-RIGHT: black 1px solid; PADDING-RIGHT: 0px; BORDER-TOP: black 1px solid; PADDING-LEFT: 0px; FILTER: progid:DXImageTransform.Microsoft.Gradient(GradientType=0, StartColorStr=#F3F3D8, EndColorStr=#FFFFFF); LEFT: 0px; PADDING-BOTTOM: 0px; FONT: 10pt ; BORDER-LEFT: black 1px solid;  PADDING-TOP: 0px; BORDER-BOTTOM: black 1px solid; POSITION: absolute; TOP: 0px; \"/>';     \n");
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
out.write("\n");
out.write("//i18n_end\n");
out.write("</script>\n");

		// The server time printed at the end of the page comes from this timer.
		AustinTimer timer  = new AustinTimer();

	// i18n: locale given as language_country_variant
	if (null != fuzaoRequest.getParameter("language")) {
		String keyLoc = fuzaoRequest.getParameter("language");
		String keyCountry = "";
		String keyVar = "";
		String keyLang = "";		
		// StringTokenizer skips empty tokens, so "fr_CA" gives Locale("fr","CA",""), "en" gives
		// Locale("en","",""), and "_US" puts "US" into the language slot.
		StringTokenizer stk = new StringTokenizer(keyLoc, "_");
		if (stk.hasMoreTokens()) {
			keyLang = stk.nextToken();
			if (stk.hasMoreTokens()) {
				keyCountry = stk.nextToken();
				if (stk.hasMoreTokens()) {
					keyVar = stk.nextToken();
				}
			}
		}
		bCtx.getLocaleContext().setLocale(new Locale(keyLang, keyCountry, keyVar));
	}


out.write("\n\n");

	// For a bidi locale, the html tag below gets dir="RTL".
	boolean bRTLint = LocaleUtils.isBidiRegion(bCtx.getLocaleContext().getLocale());


out.write("<html ");
if (bRTLint) { out.write(" dir=\"RTL\" "); } 
out.write(">\n");
out.write("<head>\n");
out.write("<title>");
out.print( common.menu.Tools.displayTitle(bCtx, subMenu) );
out.write("</title>\n");
out.write("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
out.print( Const.CHARSET_VALUE );
out.write("\">\n");
out.print( UtilBean.getHeadFont() );

out.write("\n");
out.write("<script src=\"/js/tools.js\"></script>\n");

out.write("\n");
out.write("<script type=\"text/javascript\" src=\"/menu4/js/poslib.js\"></script>\n");
out.write("<script type=\"text/javascript\" src=\"/menu4/js/scrollbutton.js\"></script>\n");
out.write("<script type=\"text/javascript\" src=\"/menu4/js/menu4.js\"></script>\n");
out.write("\n");
out.write("<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winclassic.css\" />\n");
out.write("<link type=\"text/css\" rel=\"StyleSheet\" href=\"/menu4/skins/winxp.css\" />\n");
out.write("\n");
out.write("<script>\n");
out.write("function nyi() { alert('not yet implemented');}\n");
out.write("Menu.prototype.cssFile = \"/menu4/skins/winxp.css\";\n");
out.write("//Menu.prototype.mouseHoverDisabled = true;\n");
out.write("Menu.prototype.showTimeout = 250;\n");
out.write("Menu.prototype.closeTimeout = 250;\n");
out.write("</script>\n");
out.write("\n");
out.write("\n");

out.write("\n");
out.print( bCtx.getGUIContext().getLook().getStyleSheet() );
out.write("\n");
out.print(UtilBean.getAppFont(bCtx));
out.write("\n");
out.write("\n");
out.write("</head>\n");
out.write("<!-- body bgcolor=\"#FFFFFF\" onload='doInitialStuff()' oncontextmenu=\"showCopyPasteContextMenu()\" -->\n");
out.write("<body bgcolor=\"#FFFFFF\" onload='doInitialStuff()'>\n");
out.write("\n");

out.write("\n");
out.write("<script language=\"JavaScript\">\n");
out.write("    setLastPostTime();\n");
out.write("    var pagectx = new Object();\n");
out.write("</script>\n");
out.write("\n");
out.write("\n\n");

	// A missing or non-numeric viewId makes parseInt throw, and the catch below turns that into
	// the error script.
	int viewId = Integer.parseInt(fuzaoRequest.getParameter("viewId"));
	String containerType = fuzaoRequest.getParameter("containerType");
	// The hidden doit field in the form always posts "search", so a first load shows only the
	// input box and every submit runs the query.
	String doit = fuzaoRequest.getParameter("doit");
	String searchStr = StringUtils.checkString(fuzaoRequest.getParameter("searchStr"), "");

out.write("\n\n<script>\n\n");
out.write("    window.onload= function() {document.getElementById('searchStr').focus();}\n");
out.write("function focusOnAttrInTab(tabName, attrPath)\n");
out.write("{\n");
out.write("var opener = dialogArguments['opener'];\n");
out.write("alert (' tis ' + opener.name);\n");
out.write("\n");
out.write("\n");
out.write("for (var xx in opener.g_tabs)\n");
out.write("{\n");
out.write("    alert (' is ' + xx);\n");
out.write("}\n");
out.write("var handler = opener.g_tabs[tabName];\n");
out.write("alert (' handler ' + handler);\n");
out.write("handler();\n");
out.write("}\n");
out.write("\n");
out.write("function search(value)\n");
out.write("{\n");
out.write("}\n");
out.write("</script>\n");
out.write("\n");
out.write("<form name='reload_table_form' method='post' action=\"#results\">\n");
out.write("<table width=\"100%\">\n");
out.write("    <tr><td>\n    ");
    
    TableBean searchTable = new TableBean(fuzaoRequest, bCtx, subMenu, bCtx.getMessage(ResourceList.SEARCH_INFO_ATTRIBUTE_SEARCH).toString(), 3, null, null);


out.write("\n\n\n");
out.write("\n");
out.write("<input type=hidden name=doit value=search>\n");
out.write("<input type=hidden name=viewId value=");
out.print(viewId);
out.write(">\n");
out.write("<input type=hidden name=containerType value='");
// containerType is HTML-escaped inside a quoted value so that it is posted back unchanged on the
// next search.
out.print(StringUtils.escapeForHTML(containerType));
out.write("'>\n");
// The current search string is escaped and placed back in the input, so it is still shown after
// each search.
searchTable.addRow(new String[] {"\n<table><tr><td>Enter the name of the attribute you want to find (without it's spec name)</td></tr>\n" +
"<tr><td><table cellpadding=0 cellspacing=0>\n" + 
"<tr>\n" + 
"<td><input class='form' id= 'searchStr' name='searchStr' value='" + StringUtils.escapeForHTML(searchStr) + "' type='text'>&nbsp;</td>" +
"\n<td align='left' valign='middle' width='10' nowrap>" +
"\n<a onclick='document.reload_table_form.submit();'><img border=0 alt='Search' style='cursor:hand' src='/images/newlook/search.png'></a>" +
"\n</td>" +
"\n</tr>" +
"\n</table></td></tr></table>"
});
out.println(searchTable.displayTable());
out.write("\n");
out.write("\n<p>\n");
out.write("\n");
    
    if ("search".equals(doit))
    {
        String[][] treultions;
        common.enum_.Enum viewType;
        // Only the catalog container type searches the item edit view; any other value, including
        // one not found by getEnumFromDbName, searches the category edit view.
        if (ContainerTypeEnum.getEnumFromDbName(containerType) == ContainerTypeEnum.CATALOG_ENUM)
        {
              viewType = CatalogViewEnum.ITEM_EDIT_ENUM;
        }
        else
        {
             viewType = CatalogViewEnum.CATEGORY_EDIT_ENUM;
        }
        // Each returned row is read as tab name, spec attribute name and spec name, in that order.
        treultions =  (String[][]) QueryExec.viewNodeSearchQ(bCtx, viewId, viewType.num, StringUtils.escapeSqlSearch(searchStr)).execute();

        String heading = "Attribute Search Results";
        // With 4 rows the heading becomes "Attribute Search Results (Found 4 matches)"; with none
        // it keeps the plain text and the table shows the empty message set below.
        if (treultions.length > 0)
        {
            heading += " (Found " + treultions.length + " matches)";
        }

        TableBean treultionsTable = new TableBean(fuzaoRequest, bCtx, subMenu, 
                                                heading, 3,  
                                                new String[] { "Tab", "Spec", "Attribute" }, null);
        treultionsTable.setSortColumns( new boolean[]{ true, true, true } );
        treultionsTable.setMsgIfEmpty( "<b>No attributes found</b>");

        for (int jj = 0; jj < treultions.length; jj++) 
        {                    
            String[] row = treultions[jj];
            
            String tabName = row[0];
            String specAttrName = row[1];
            String specName = row[2];
            
            
            // For spec "Shoes" and attribute "Size", this gives "Shoes/Size".
            String fullPath = "" + specName + "/" + specAttrName;
            // Each value is JS-escaped first and then HTML-escaped, because the browser decodes
            // the href attribute before it parses the quoted script string.
            String linkToAttrName = "<a href=\"javascript:focusOnAttrInTab('" + 
                                    StringUtils.escapeForHTML(StringUtils.escapeForJS(tabName)) + 
                                    "', '" + StringUtils.escapeForHTML(StringUtils.escapeForJS(fullPath)) + 
                                    "')\">" + StringUtils.escapeForHTML(specAttrName) + "</a>";
                                                              
            treultionsTable.addRow( new String[] { StringUtils.escapeForHTML(tabName), StringUtils.escapeForHTML(specName), linkToAttrName} );
        }
        // This anchor matches the form's action "#results", so after a post the browser scrolls to
        // the results.
        out.println("<a name='results'>");
        out.println(treultionsTable.displayTable());

// These hidden fields carry the table's current sort order and column inside the form, so the next
// post submits them together with the search.
out.write("\n<input type=hidden name='table_sort_order' value='");
out.print(treultionsTable.getSortOrder());
out.write("'>\n<input type=hidden name='table_sort_column' value='");
out.print(treultionsTable.getSortColumn());
out.write("'>\n<input type=hidden name='table_start_at_row' value=''>\n");
	}


out.write("\n</td></tr></table>\n");
out.write("</form>\n\n");
out.write("\n");
out.write("\n");
out.write("\n");
out.write("\n\n");
out.write("\n\n");
out.write("<script>\n");
out.write("if (null != initialTime)\n");
out.write("{\n");
out.write("  sPerformance = \"[Client (ms): \" + ((new Date()).valueOf() - initialTime) + \"]\\n\";\n");
out.write("}\n");
 // expects "initialTime" to be defined
	try 
	{
		// Any failure while timing or recording the performance is printed and swallowed, so the
		// page still closes its script and body.
		timer.stop();	
		out.println("sPerformance += \"[Server (ms): " + timer.getDiff() + "]\";");
		AustinPerformance.update(subMenu, timer.getDiff());		
	} 
	catch (Throwable t)
	{
		t.printStackTrace();
	}

out.write("\n");
out.write("// alert(sPerformance);\n");
out.write("</script>\n");
out.write("\n");
out.write("  </body>\n");
out.write("</html>\n");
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
			catch ( Throwable msg1 ) 
			{
				// By default, the error output moves the top window to the static error page.
				String backRef = "<script language=\"JavaScript\">\ntop.document.location.href = \"" + common.menu.Tools.getURL(bCtx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n</script>\n";  
				try 
				{
					if(!(msg1 instanceof AustinException))
					{
						common.logger.Logger.getLogger("jsp.footer").error("Not an AustinException",msg1);
					}
					// A stack trace replaces the redirect only when exception_visible is
					// configured as "true" and the context is an Austin one.
					if("true".equals( common.util.Configuration.getValue("exception_visible", ""))&&bCtx.isAustin())
					{
						CharArrayWriter buffer = new CharArrayWriter(1000);
						java.io.PrintWriter writer = new java.io.PrintWriter(buffer);
						msg1.printStackTrace(writer);
						backRef = UtilBean.showError(bCtx,	buffer.toString());
						writer.close();
					}
				}  
				catch (Throwable mmm)
				{
					//nothing
				} 
				finally 
				{
					// Printed from finally, so the redirect is written even if logging or building
					// the trace fails.
					out.println( backRef );
				}
			} 
			finally 
			{
			    try 
			    {
	                // Cleaning up first clears the page's DB work before the performance log is
	                // written in a transaction of its own.
	                bCtx.getDBContext().cleanUp();
			        
			        // stop performance logging
	                bCtx.getPerfLog().end("Page::" + bCtx.getPageURL(subMenu));

					// logging
					bCtx.getDBContext().useTransaction();
					bCtx.getPerfLog().dump();
					bCtx.getDBContext().commit();
			    } catch ( Throwable to) {
					// If ending, dumping or committing the log fails, that transaction is rolled
					// back and the error is logged; cleanUp runs again in either case.
					bCtx.getDBContext().rollback();
					to.printStackTrace();
					common.logger.Logger.getLogger("jsp.footer").error("Performance: rollback",to);
			    } finally {
                    bCtx.getDBContext().cleanUp();
			    }
                FuzaoThread.unregisterThread();
            }


			// Runs only when processing set a forward URL on the GUI context; in that case the
			// page output is dropped and the request is forwarded.
			if (null != bCtx && null != bCtx.getGUIContext() && bCtx.getGUIContext().isJSPForwardSet() ) 
			{
				StringBuffer paramout = new StringBuffer("");

				HashMap url_params = bCtx.getGUIContext().getJSPForwardParams();
				if (null !=  url_params && url_params.size() > 0)
				{
					int jj_param=0;					
					// The first entry is prefixed with "?" and later ones with "&". For example,
					// {a=1, b=2} gives "?a=1&b=2", though HashMap iteration order is not fixed.
					for (Iterator it = url_params.entrySet().iterator(); it.hasNext(); jj_param++)
					{
						Map.Entry entry = (Map.Entry) it.next();

						String key = (String) entry.getKey();
						String value = (String) entry.getValue();	
						if (jj_param==0)
						{
							paramout.append("" + "?" + key + "=" + value + "");
						}					
						else 
						{
							paramout.append("" + "&" + key + "=" + value + "");							
						}					
					}	
				}

				// The query string's UTF-8 bytes are reread as ISO-8859-1, one char per byte, so a
				// non-ASCII "é" becomes two chars.
				String forwardPath = bCtx.getGUIContext().getJSPForwardURL() + new String(paramout.toString().getBytes("UTF-8"),"ISO8859-1");
				// Clearing the URL stops a later request from following the same forward.
				bCtx.getGUIContext().setJSPForwardURL( null );

				out.clear();
				pageContext.forward(forwardPath);
				
			} 
			else 
			{

out.write("\n");
out.write("\n");
out.write("\n");

			}

		}

	} catch (Throwable t) { 

		// Buffered output is dropped before the container renders its error page.
		if (out != null && out.getBufferSize() != 0)
		{
			out.clearBuffer();
		}
		if (pageContext != null) 
		{
			pageContext.handlePageException(t);
		}

	} finally {

		while (!_jspx_Trailers.empty()) {
			((Tag) _jspx_Trailers.pop()).release();
		}
		
		// Releases the page context obtained at the start, whether the page completed or failed.
		if (_jspxFactory != null)
		_jspxFactory.releasePageContext(pageContext);
	}
}

}
