/*
 * Serves an HTML page that runs a catalog preview script against a whole catalog or one of its
 * saved selections and writes the script's output into the page. _jspService finds or creates the
 * session's AustinContext and forwards to the login page when its security context is invalid.
 * Otherwise it checks page access and the catalog's run-preview-script privilege, loads the script
 * document named by the request and runs it with the catalog's item set. In that valid-session
 * branch a finally block ends the performance log and commits or rolls back the database context
 * before any pending JSP forward stored in the GUI context is followed.
 */
package pelbedex;

import com.ibm.ccd.content.common.EntireCatalogSelection;
import com.ibm.ccd.content.common.ItemSet;
import com.ibm.ccd.content.interfaces.ICatalog;
import com.ibm.ccd.content.interfaces.ISelection;
import com.ibm.ccd.docstore.interfaces.IDoc;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.enum_.gen.DirectoriesEnum;
import common.enum_.gen.DocAttrsEnum;
import common.enum_.gen.ScriptContextEnum;
import common.enum_.gen.ScriptTypeEnum;
import common.interpreter.engine.Script;
import common.interpreter.util.ScriptManager;
import common.interpreter.util.ScriptUtils;
import common.jspTools.UtilBean;
import common.locale.ResourceList;
import common.logger.Logger;
import common.menu.Tools;
import common.security.ObjectActionInfo;
import common.util.Checks;
import common.util.FuzaoThread;
import common.util.StringUtils;

import java.io.CharArrayWriter;
import java.io.PrintWriter;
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

import org.apache.jasper.runtime.JspException;

public class container_preview extends HttpJspBase {

   
  /**
   * Page id of this page, used for the "__view" access check, the performance log label, the
   * stored current submenu and the login-return decision.
   */
  static int subMenu =ResourceList.PAGE_OBJ_CONTAINER_PREVIEW;
   static final String cvsHeader = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/src/java/com/ibm/ccd/element/jsp/container_preview.jsp#1 $";
  static final String cvsTagName = "$Name:  $";


    /**
     * _jspx_init has an empty body, so this flag only records that the one-time init step ran; the
     * second check inside the lock keeps two first requests from both running it.
     */
    private static boolean _jspx_inited = false;

    public final void _jspx_init() throws JspException {
    }

    public void _jspService(HttpServletRequest request, HttpServletResponse response)
    	throws java.io.IOException, ServletException {


	JspFactory _jspxFactory = null;
	PageContext pageContext = null;
	HttpSession session = null;
	JspWriter out = null;
  Object page = this;

	Stack _jspx_tags = new Stack();



	try {
	    if (!_jspx_inited) {
		synchronized (this) {
		    if (!_jspx_inited) {
			_jspx_init();
			_jspx_inited = true;
		    }
		}
	    }
	    _jspxFactory = javax.servlet.jsp.JspFactory.getDefaultFactory();
	    response.setContentType("text/html;charset=ISO-8859-1");
	    // No error page URL, session required, an 8192-character buffer and autoflush; the buffer
	    // is what lets out.clear() discard already written text before the forwards below, which
	    // only works while nothing has been flushed.
	    pageContext = _jspxFactory.getPageContext(this, request, response,
		""	, true, 8192, true);
	    pageContext.getServletContext();
	    pageContext.getServletConfig();
	    session = pageContext.getSession();
	    out = pageContext.getOut();


      out.write("<!-- \n-- Example Corp Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Example Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Example Corp.\n--> \n\n");
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write("\n\n");
      out.write("\n");
      out.write('\n');
      out.write('\n');
      out.write("\n\n");
      out.write("\n");
      out.write("\n\n");
      out.write("\n\n");
      out.write('\n');
      out.write("\n\n\n");
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write("\n");
      out.write("\n");

        // These three headers stop browsers and proxies from caching the page, so every request
        // reruns the preview script.
        response.setHeader("Pragma", "no-cache");
        response.setHeader("Expires", "-1");
        response.setHeader("Cache-Control", "no-cache");
        
      
      out.write("\n\n");
      out.write("\n\n");
      
String contentType = "text/html; charset=";

      // Replaces the ISO-8859-1 content type set earlier with the charset from
      // Const.CHARSET_VALUE.
      response.setContentType(contentType + common.util.Const.CHARSET_VALUE);
    
      out.write('\n');
      common.context.AustinContext ctx = null;
  // The session lock makes the lookup and the store one step, so two concurrent requests of one
  // session cannot each create and keep their own context.
  synchronized (session) {
    ctx = (common.context.AustinContext)pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
    if (ctx == null){
      try {
        // Both creation failures escape to the outer catch at the end of _jspService, which hands
        // them to handlePageException.
        ctx = (common.context.AustinContext) java.beans.Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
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
  out.write('\n');

        
          FuzaoRequest fRequest = new FuzaoRequest(request);
           // A trigo_login parameter first initializes the context from the request and then
           // forces the post-login return to this URL.
           String trigoToken =
              StringUtils.checkString(fRequest.getParameter("trigo_login"), null);
          if (null != trigoToken) {
            ctx.initializeContextFromRequest(fRequest);
          }
          boolean bForceLogin = false;
          String forwardURL = null;
          if (null != trigoToken) {
           bForceLogin = true;
          }
      
          
        if (!ctx.getSecurityContext().isValid())
        {
          // secure invoker pages and token logins come back to the requested URL after login
          if (ResourceList.PAGE_OBJ_SECURE_INVOKER == subMenu || bForceLogin) {
            // Otherwise forwardURL stays null, and storing null clears any return URL left in the
            // GUI context.
            forwardURL = fRequest.getRequestURI() + "?" + fRequest.getQueryString();
          }
      
          ctx.getGUIContext().setJSPForwardURL(forwardURL);
          // we're not valid, so send us to login
      
      out.write("\n");
    

          // Discards the template text buffered so far so the forward can start a clean response;
          // the return skips the finally block below, so no performance log or database cleanup
          // runs for this path.
          out.clear();
          pageContext.forward("" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
          return;
        }
        else {
          try {
              
            // Paired with FuzaoThread.unregisterThread in the finally block below, which runs on
            // success and on any throwable.
            FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
            
            // Start performance log for the page
            ctx.getPerfLog().reset();
            // The same "Page::" plus page URL label is passed to end() in the finally block,
            // closing this measurement.
            ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

            // check for "no privileges" for the current page
            boolean bNoAccess = (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE) &&
                                (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT) &&
                                    (!ctx.getSecurityContext().hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view"))) &&
                                (subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY) &&
                                (subMenu != ResourceList.PAGE_OBJ_RENDERER) &&
                                (subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP) &&
                                (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT);
            boolean bNoAustinAccess = ctx.getPageAustinOnlyFlag(subMenu) && !(ctx.isAustin());

            // Page ids starting with "HELP_" (indexOf returns 0) are never invalidated; for other
            // pages the context is only marked invalid and the code below still runs.
            if ((bNoAccess || bNoAustinAccess) && (ctx.getPageId(subMenu).indexOf("HELP_") != 0))
            {
                ctx.setValid(false);
            }
            ctx.getGUIContext().setCurrentSubMenu(subMenu);

            ctx.getCompanyId();
      
      out.write("\n\n");
      out.write('\n');
      out.write("\n\n");
      out.write("\n\n");
                           
       // Missing or unparsable ids fall back to the defaults in Checks.
       int catalog_id = StringUtils.checkInt(fRequest.getParameter("catalog_id"), Checks.CATALOG_ID_DEFAULT_VALUE);
       int selection_id = StringUtils.checkInt(fRequest.getParameter("selection_id"), Checks.SELECTION_ID_DEFAULT_VALUE);      
       
       DirectoriesEnum scriptDirPathEnum = DirectoriesEnum.CATALOG_PREVIEW_SCRIPTS_DIR_ENUM;
              
       // A null catalog here would throw on the next line and land in the catch that writes the
       // error-page redirect script.
       ICatalog catalog = ctx.getCatalogMgr().getCatalogById (catalog_id);
       boolean allVisible = true;
       int objGroupId = catalog.getObjectGroupId();
       // The privilege is checked against the catalog's object group, so access follows the group
       // the catalog belongs to rather than this page.
       boolean hasPreviewScriptAuth = ctx.getSecurityContext().hasAccess(ObjectActionInfo.Catalog__run_preview_script, objGroupId);
       
       if (!hasPreviewScriptAuth) {
	 // Without the privilege only this message with the catalog name is written and no script is
	 // loaded.
	 out.println (ctx.getMessage(ResourceList.ATTRIBUTE_INFO_NO_PRIVILEGES_TO_RUN_SCRIPT).toString() +
		      catalog.getName() + "'.");
       } else { 
	 ISelection selObj = null;
     
	 // A valid selection id loads that saved selection; otherwise the whole catalog is wrapped, so
	 // the script always receives one item set.
	 if (Checks.isSelectionIdValid (selection_id)) {
	   selObj = ctx.getCatalogMgr().getSelection(ctx, catalog, selection_id);
	 }
	 else {
	   selObj = new EntireCatalogSelection(ctx, catalog);
	 }
       
	 // The path must begin with the catalog-preview script directory, a plain string prefix test;
	 // a missing path, a foreign prefix or a null selection yields the "required information not
	 // available" error instead.
	 String preview_script_path  = StringUtils.checkString(fRequest.getParameter("preview_script_path"), null);
	 
	 // only a script of the folder of the catalog (selection) preview scripts is run
	 if (null != selObj && null != preview_script_path && preview_script_path.startsWith(ScriptManager.getScriptDir(ScriptTypeEnum.CATALOG_PREVIEW_ENUM))) {
	 
	   IDoc docHandle = null;
	                   
	   try {
	     // A path with no stored document produces neither output nor an error.
	     docHandle = ctx.getDocStoreMgr().get(preview_script_path);
	     if (docHandle  != null) {
                        
	       // Only an attribute value of exactly "true" selects JSP-like parsing; any other value
	       // or no attribute means plain script parsing.
	       boolean isJSPLike = "true".equals(docHandle.getAttribute (DocAttrsEnum.ATTR_JSPLIKE_ENUM.toString(ctx)));
	       Script s = Script.getScript(ctx, docHandle.getContentReader(), isJSPLike);
	       if (s != null) {
		 java.util.HashMap input = new java.util.HashMap();
                        
		 String input_params_path  = StringUtils.checkString(fRequest.getParameter("input_params_path"), null);
		 //read the params file into the script input
		 ScriptUtils.readParamsDoc(ctx, input_params_path, input);
                        
		 // Values read from the params document go in first, so these fixed entries replace any of
		 // the same key; the catalog is keyed by the enum constant itself, the others by their db
		 // names.
		 input.put(ScriptContextEnum.CTX_ENUM.db, ctx);
		 input.put(ScriptContextEnum.ERR_ENUM.db, common.util.Const.SYSTEM_ERR_PW);
		 input.put(ScriptContextEnum.WRN_ENUM.db, common.util.Const.SYSTEM_ERR_PW);
		 input.put(ScriptContextEnum.CTG_ENUM, catalog);
		 // The item set is passed as a one-element array.
		 ItemSet itemset = (ItemSet)selObj.getItemSet(true);
		 input.put(ScriptContextEnum.ITEMS_ENUM.db, new ItemSet[]{itemset});
                      
		 // Autoflush wraps the page writer, so script output lands in the page buffer in order
		 // with the surrounding HTML.
		 input.put(ScriptContextEnum.OUT_ENUM.db, new PrintWriter(out, true));
                        
		 // Any exception from loading, parsing or running the script is caught just below and
		 // shown inline, and the rest of the page still renders.
		 s.run(ctx, "Container Preview Script", input);
	       }
	     }
	   }
	   catch (Exception e) {
	     out.println(UtilBean.showError(ctx, ctx.getMessage(ResourceList.SPEC_ERROR_RENDERING_PREVIEW_CONTAINER).toString(), e));
	   }
	 }
	 else 
	   out.println(UtilBean.showError(ctx, ctx.getMessage(ResourceList.SPEC_ERROR_REQUIRED_INFORMATION_NOT_AVAILABLE).toString()));
       }
       
      
      out.write("\n\n");
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write("\n\n");
      out.write("\n");

                } catch(Throwable except) {
                    
                    // By default the error response is a script that sends the top window to the
                    // static error page.
                    String script = "<script language=\"JavaScript\">\n" +
                                    "top.document.location.href = \"" +
                                    Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
                                    "</script>\n";
                    
                    try {
                        
                        //AustinExceptions are not logged
                        if (!(except instanceof common.error.AustinException)) {
                            common.logger.Logger.getLogger("jsp.footer").error("Not an AustinException", except);
                        }
                        // When the exception_visible setting is "true" and ctx.isAustin() holds,
                        // the redirect is replaced by the stack trace rendered through showError.
                        if (("true").equals(common.util.Configuration.getValue("exception_visible", "")) &&
                                 ctx.isAustin()) {   
                           
                            CharArrayWriter cw = new CharArrayWriter(1000);
                            PrintWriter w = new PrintWriter(cw);
                            except.printStackTrace(w);
                            script = UtilBean.showError(ctx, cw.toString());
                            w.close();
                            
                        }                        
                    }
                    catch (Throwable err2) {
                    }
                    finally {
                        // Failures while logging or formatting are swallowed, so one of the two
                        // scripts is always written.
                        out.println(script);
                    }
                    
                    
                }
                finally {

                    try {
                      // Page state is cleaned up first, then the performance log is ended and
                      // dumped inside a new transaction and committed; any failure rolls back and
                      // logs, and cleanUp runs once more either way.
                      ctx.getDBContext().cleanUp();
                      ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
                      ctx.getDBContext().useTransaction();
                      ctx.getPerfLog().dump();
                      ctx.getDBContext().commit();
                    }
                    catch (Throwable dbError) {
                      ctx.getDBContext().rollback();
                      dbError.printStackTrace();
                      Logger.getLogger("jsp.footer").error("Performance: rollback", dbError);
                    }
                    finally {
                        ctx.getDBContext().cleanUp();
                    }
                    
                    // Advertise that we're no longer processing a JSP.
                    FuzaoThread.unregisterThread();
                    
                    
                }

            // A forward URL set during the page, for example by the script, is followed here after
            // the database work is committed.
            if (null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet()) {
              String redirectURL = ctx.getGUIContext().getJSPForwardURL();
              // Map entries are appended in iteration order, the first with "?" and the rest with
              // "&", and without URL encoding: {a=1, b=2} gives "?a=1&b=2". The result is then
              // turned into UTF-8 bytes and read back as ISO8859-1, so "é" becomes two characters.
              StringBuffer params = new StringBuffer("");
              HashMap hashmapNew =  ctx.getGUIContext().getJSPForwardParams ();
              if (null != hashmapNew && hashmapNew.size() > 0) {
                boolean firstVal = true;
                Iterator itMapKeys = hashmapNew.entrySet().iterator();

                while (itMapKeys.hasNext()) {
                  Map.Entry mEntry = (Map.Entry) itMapKeys.next();
                  String keyValue = (String)mEntry.getKey();
                  String value = (String)mEntry.getValue();
                  if (firstVal) {
                    params.append("?" + keyValue + "=" + value + "");
                  }
                  else {
                    params.append("&" + keyValue + "=" + value + "");
                  }
                  firstVal = false;
                }
              }
              //add the params to the URL

              String newURL =  redirectURL + new String(params.toString().getBytes("UTF-8"), "ISO8859-1");
              // Cleared so the next request of this session does not forward again.
              ctx.getGUIContext().setJSPForwardURL (null);
              //data in buffer is dumped
              out.clear();
              pageContext.forward("" + newURL + "");
              return;
            }
      
      out.write("\n");
      out.write("\n");
      out.write("\n");
    
        }

  	} catch (Throwable t) {

	    // Unflushed output is dropped before the throwable is passed to handlePageException.
	    if (out != null && out.getBufferSize() != 0)
		out.clearBuffer();
	    if (pageContext != null) pageContext.handlePageException(t);
	} finally {

	    // Releases any tag handlers left on the stack, then returns the page context to the
	    // factory.
	    while (!_jspx_tags.empty()) {
		((Tag) _jspx_tags.pop()).release();
	    }

	    if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
	}
    }
}
