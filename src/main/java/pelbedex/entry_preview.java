/*
 * Serves a page that previews one catalog or collection entry by running its stored preview
 * script. Each request gets or creates the session's AustinContext and may re-initialize it from
 * request parameters. It forwards to the login page when the security context is invalid, and to
 * the no-privilege page when view access is denied. Otherwise it reads the entry and script file
 * name from the session, loads that script document and runs it with the context, writers, entry
 * and, for catalogs, a one-item ItemSet. Once past the login check, a finally block closes the
 * performance log and database context, and any forward URL left on the GUI context is then
 * followed.
 */
package pelbedex;

import com.ibm.ccd.content.common.Item;
import com.ibm.ccd.content.common.ItemSet;
import com.ibm.ccd.content.interfaces.ICatalog;
import com.ibm.ccd.content.interfaces.IItem;
import com.ibm.ccd.docstore.interfaces.IDoc;
import com.ibm.ccd.element.interfaces.IContainer;
import com.ibm.ccd.element.interfaces.IEntry;
import com.ibm.ccd.element.interfaces.ITrigoObject;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.context.AustinContext;
import common.enum_.gen.DirectoriesEnum;
import common.enum_.gen.DocAttrsEnum;
import common.enum_.gen.ScriptContextEnum;
import common.enum_.gen.SessionBeanEnum;
import common.error.AustinException;
import common.interpreter.engine.Script;
import common.jspTools.UtilBean;
import common.locale.ResourceList;
import common.logger.Logger;
import common.menu.Tools;
import common.security.ObjectActionInfo;
import common.security.interfaces.ISecurityAccessHandler;
import common.security.interfaces.ISecurityAuthenticationHandler;
import common.util.Configuration;
import common.util.Const;
import common.util.FuzaoThread;
import common.util.StringUtils;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;

import org.apache.jasper.runtime.JspException;

public class entry_preview extends HttpJspBase {
  /**
   * Page id used for the URL, page id, perf-log label and access checks below.
   */
  static int subMenu = ResourceList.PAGE_OBJ_ENTRY_PREVIEW;
  static final String cvsHeader = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/src/java/com/ibm/ccd/element/jsp/entry_preview.jsp#1 $";
  static final String cvsTagName = "$Name:  $";

  public entry_preview( ) {
  }

  /**
   * Checked once outside and again inside synchronized(this), so concurrent first requests run
   * _jspx_init only once.
   */
  private static boolean _jspx_inited = false;

  public final void _jspx_init() throws JspException {
  }

  public void _jspService(HttpServletRequest request, HttpServletResponse  response)
        throws IOException, ServletException {

    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    HttpSession session = null;
    JspWriter out = null;

  // Tag handlers on this stack are released in the outer finally; nothing on this page pushes onto
  // it.
  Stack  _jspx_iHandler = new Stack();

    try {
      if (_jspx_inited == false) {
        synchronized (this) {
          if (_jspx_inited == false) {
            _jspx_init();
            _jspx_inited = true;
          }
        }
      }

    _jspxFactory = JspFactory.getDefaultFactory();
    response.setContentType("text/html;charset=ISO-8859-1");
    // Session enabled, 8192-char buffer, autoflush; the buffer is what lets out.clear() discard
    // output before each forward.
    pageContext = _jspxFactory.getPageContext(this, request, response,
			"", true, 8192, true);
    pageContext.getServletContext();
    pageContext.getServletConfig();
    session = pageContext.getSession();
    out = pageContext.getOut();
out.write("<!-- \n-- Northwind Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Northwind Software 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Northwind Software.\n--> \n\n");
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
out.write("\n\n");
out.write("\n");
out.write("\n\n");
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
  // These three headers keep browsers and proxies from caching the preview.
  response.setHeader("Pragma", "no-cache");
  response.setHeader("Expires", "-1");
  response.setHeader("Cache-Control", "no-cache");
out.write("\n\n");
out.write("\n\n");
    // Replaces the earlier ISO-8859-1 content type with the configured charset.
    response.setContentType("text/html; charset="+Const.CHARSET_VALUE);
out.write("\n");
   AustinContext ctx = null; 
  // Locking the session stops two concurrent requests from each creating and storing their own
  // AustinContext.
  synchronized (session) {
    
  if ((ctx =(AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE))  == null){
    try {
      ctx = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
    }
    catch (ClassNotFoundException exc) {
      throw new InstantiationException(exc.getMessage());
    }
    catch (Exception exc) {
      throw new ServletException(" Cannot create bean of class common.context.AustinContext", exc);
    }
    pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
  }
  }
out.write("\n");
  FuzaoRequest frequest = new FuzaoRequest(request);
  
// When a trigo_login value is present, the context is re-initialized from this request's
// parameters.
String trigo_login = StringUtils.checkString(frequest.getParameter("trigo_login"),null);
  if (null != trigo_login) {
  	ctx.initializeContextFromRequest(frequest);
    
  }
  
  if (!((ISecurityAuthenticationHandler)ctx.getSecurityContext()).isValid()){
  	String forwardURL = null;
  	// The current URL is kept as the post-login target only on the secure invoker page or when
  	// login parameters came with the request; otherwise the target is set to null.
  	if (subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER || trigo_login != null) {
  		forwardURL = frequest.getRequestURI() + "?" +  frequest.getQueryString(); 
  	}
  		ctx.getGUIContext().setJSPForwardURL(forwardURL);
out.write("\n");

    out.clear();


    pageContext.forward(Tools.getURL(ctx,ResourceList.PAGE_OBJ_ENTER_LOGIN)+"");
    return;
  }
  try {
    FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
    ctx.getPerfLog().reset();
    ctx.getPerfLog().begin("Page::"+ctx.getPageURL(subMenu));
    // True only when the user lacks the "<pageId>__view" action and the page is none of the exempt
    // pages listed.
    boolean unAuthorized =  (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE) &&
                            (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT) && 
                           (!((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view"))) &&
                           (subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY) &&
                           (subMenu != ResourceList.PAGE_OBJ_RENDERER) && 
                           (subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP) &&
                           (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT);
    boolean unAuthorizedAustin = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();
    // indexOf(...)==0 is a prefix test, so ids such as "HELP_X" skip both checks while "X_HELP_"
    // does not.
    if ((unAuthorized || unAuthorizedAustin) && (ctx.getPageId(subMenu).indexOf("HELP_")!=0)) {
      // The context is marked invalid before the buffered output is dropped and the request is
      // forwarded.
      ctx.setValid(false);

    out.clear();


    pageContext.forward(Tools.getURL(ctx,ResourceList.PAGE_OBJ_NO_PRIVILEGE)+"");
    return;
    }
    ctx.getGUIContext().setCurrentSubMenu(subMenu);

	  ctx.getCompanyId();
 
out.write("\n\n");
out.write("\n");
out.write("\n\n");
out.write("\n\n");

	DirectoriesEnum scripts_dir_enum;
	scripts_dir_enum = DirectoriesEnum.ENTRY_PREVIEW_SCRIPTS_DIR_ENUM;
	
    {
      // Both the entry and the script file name come from the session; if either is missing,
      // fullName stays null and the no-information error is shown.
      Object _jspx_tempObj = ctx.getSessionContext().getFromSession(SessionBeanEnum.ENTRY_ENUM.db);
      IEntry entry = _jspx_tempObj != null ? (IEntry)_jspx_tempObj : null;
      _jspx_tempObj = ctx.getSessionContext().getFromSession(SessionBeanEnum.SCRIPT_ENUM.db);
      String fileName =  _jspx_tempObj != null ? (String)_jspx_tempObj : null;
      IContainer container = entry != null ? entry.getContainer() : null;
      String fullName = null;
	  // This switch sits outside the inner try, so an unknown container type reaches the outer
	  // Throwable handler and the redirect script, not the inline error.
	  if (fileName != null && container != null) {
	  	// 0: catalog, 1: collection
	  	switch (container.getContainerType().num)
	  	{
	  		case 0:
	  			// No separator is inserted, so the full name is exactly the directory string
	  			// followed by the file name.
	  			fullName = scripts_dir_enum.str + fileName;
	  			break;
	  		case 1:
				fullName = scripts_dir_enum.str + fileName;
	  			break;
	  		default:
				throw new AustinException("Unknown Container Type");
	  	}
	  }
	
		if (entry == null || fullName == null)
		{
			out.println( UtilBean.showError(ctx, ctx.getMessage(ResourceList.CATEGORY_ERROR_NO_INFORMATION_AVAILABLE_TO_RENDER).toString()) );
		}
		else
		{
			try
			{
				
				// If no document or no script is found, nothing is written and no error is shown.
				IDoc doc = ctx.getDocStoreMgr().get(fullName);
	        	// Item preview script may have jsp-like syntax
	        	if (doc != null)
	        	{
					// Only the exact string "true" in the JSP-like attribute enables that syntax;
					// an absent attribute means false.
					boolean jspLike = java.lang.Boolean.TRUE.toString().equals(doc.getAttribute(DocAttrsEnum.ATTR_JSPLIKE_ENUM.toString(ctx)));
	        		Script s = Script.getScript(ctx, doc.getContentReader(), jspLike);
					if (s != null)
					{
						// Script-visible bindings: the entry appears twice, once under its own
						// script-context type name and once as the current entry.
						Map contexts = new HashMap();
						contexts.put(ScriptContextEnum.CTX_ENUM.db, ctx);
						contexts.put(ScriptContextEnum.ERR_ENUM.db, Const.SYSTEM_ERR_PW);
						contexts.put(ScriptContextEnum.WRN_ENUM.db, Const.SYSTEM_ERR_PW);
						contexts.put(((ITrigoObject) entry).getScriptContextType().db, entry);
						contexts.put(ScriptContextEnum.CURRENT_ENTRY_ENUM.db, entry);
						// Wraps the page writer with autoflush, so script output lands inline in
						// this page's response.
						contexts.put(ScriptContextEnum.OUT_ENUM.db, new PrintWriter(out,true));
	
						
						switch (container.getContainerType().num)
						{
							// Catalog entries are cast to Item and wrapped in a single-element
							// ItemSet; collections get no items binding.
							case 0:
								ItemSet is = null;
								IItem[] itemsList = new Item[1];
			                   	itemsList[0] = ((Item)entry);
		                   		is = new ItemSet(ctx, (ICatalog)container, itemsList, true);
						    	contexts.put(ScriptContextEnum.ITEMS_ENUM.db, new ItemSet[]{is});
			                   break;
						  	case 1:
			                   break;
						  	default:
					  			throw new AustinException("Unknown Container Type");
						}
	
						// Any exception from loading or running the script is caught below and
						// rendered inline as a preview error.
						s.run(ctx, "Entry Preview Script", contexts);
					}
				}

			}
			catch (Exception e)
			{
					out.println(UtilBean.showError(ctx, ctx.getMessage(ResourceList.CATEGORY_ERROR_RENDERING_PREVIEW_OF_ITEM).toString(), e) );
			}
		}
    }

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
     } catch (Throwable th) {
      // Default reply to an uncaught error: a script that sends the top frame to the static error
      // page.
      String redirectStr = "<script language=\"JavaScript\">\ntop.document.location.href = \"" + 
                           Tools.getURL(ctx,ResourceList.PAGE_OBJ_STATIC_ERROR) + 
                           "\"\n" + 
                           "</script>\n";

      try {
        // Print the error into the server log
        if (!(th instanceof AustinException)) {
          Logger.getLogger("jsp.footer").error("Not an AustinException", th);
        }

        // The stack trace replaces the redirect only when exception_visible is exactly "true" and
        // ctx.isAustin(); failures while building either reply are swallowed and the finally
        // prints whichever string is set.
        String showExceptions = Configuration.getValue("exception_visible", "");
        if ("true".equals(showExceptions) && ctx.isAustin()) {
          // Render the error message
          CharArrayWriter caw = new CharArrayWriter(1000);
          PrintWriter pw = new PrintWriter(caw);
          th.printStackTrace(pw);
          redirectStr = UtilBean.showError(ctx,caw.toString());
          pw.close();
        }
       
      } catch (Throwable error) {
        // Catch anything that might have gone wrong
      } finally {
        // Print the redirect script or the rendered error
        out.println(redirectStr);
      }
    } finally {
      // Clean up and dump performance info
      try {
        // Order matters: release DB resources, close the page's perf entry, then write the perf
        // dump in its own transaction and commit; any failure rolls back, and cleanUp runs again
        // in the finally.
        ctx.getDBContext().cleanUp();
        ctx.getPerfLog().end("Page::"+ctx.getPageURL(subMenu));
        ctx.getDBContext().useTransaction();
        ctx.getPerfLog().dump();
        ctx.getDBContext().commit();
      } catch (Throwable th) {
        ctx.getDBContext().rollback();
        th.printStackTrace();
        Logger.getLogger("jsp.footer").error("Performance: rollback", th);
      } finally {
        ctx.getDBContext().cleanUp();
      }

      // Unregister the thread
      FuzaoThread.unregisterThread();
    }

    // Page logic or the script may have set a forward URL; it is followed only after cleanup and
    // the thread unregistration.
    if (null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet()) {
      HashMap jspForwardParams = null;
      StringBuffer params = new StringBuffer("");
      jspForwardParams = ctx.getGUIContext().getJSPForwardParams();
      // Params join in map iteration order, the first after "?" and the rest after "&", with keys
      // and values not URL-encoded; e.g. {a=1, b=2} gives "?a=1&b=2" or "?b=2&a=1".
      if (null != jspForwardParams && jspForwardParams.size() > 0) {
        Set set = null;
        String key= "";
        String value = "";
        int index = 0;
        set = jspForwardParams.entrySet();
        Iterator it = set.iterator();
        Map.Entry entry = null;
        while (it.hasNext()) {
          entry = (Map.Entry)it.next();
          key = (String)entry.getKey();
          value = (String)entry.getValue();
          if (index == 0) {
            params.append("?" + key + "=" + value + "");
          } else {
            params.append("&" + key + "=" + value + "");
          }
          index ++;
        }
      }
     
      // Re-reads the UTF-8 bytes as ISO8859-1, so each non-ASCII character becomes one char per
      // UTF-8 byte, e.g. "é" becomes the two chars "Ã©".
      String s = ctx.getGUIContext().getJSPForwardURL() + new String(params.toString().getBytes("UTF-8"),"ISO8859-1");
      
 // Cleared so a later request in this session does not repeat the forward.
 ctx.getGUIContext().setJSPForwardURL(null);

    out.clear();


    pageContext.forward(s);
    return;
     }
    
out.write("\n");
out.write("\n");
out.write("\n");

  } catch (Throwable t) {
    // Drops any buffered output and hands the error to the container's page-exception handling;
    // the finally then releases tag handlers and the page context.
    if (out != null && out.getBufferSize() != 0)
      out.clearBuffer();
    if (pageContext != null) 
      pageContext.handlePageException(t);
  } finally {
    while(!_jspx_iHandler.empty()) {
      (( Tag )_jspx_iHandler.pop()).release();
    }
    if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
  }
}

}
