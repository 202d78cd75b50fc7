/*
 * Serves a popup page for uploading an image into the company's supplier directory, either by
 * downloading an http or https URL or from a multipart form file. It first loads or creates the
 * session context bean and sends users without a valid session or without page access to the login
 * or no-privilege page. Query parameters are read first, and multipart fields fill only those left
 * empty. When doit is "upload", the file is fetched into a temp file and moved under the company
 * base directory. The page then shows a result message, the upload form again, and buttons whose
 * script writes the uploaded name into the opener window's element named by form_element_handle.
 * After the page body, the performance log is written through the database context and the thread
 * is unregistered; any pending JSP forward is followed last.
 */
package dalvetix;

import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.context.AustinContext;
import common.error.AustinException;
import common.jspTools.UtilBean;
import common.locale.ResourceList;
import common.logger.Logger;
import common.menu.Tools;
import common.security.ObjectActionInfo;
import common.security.interfaces.ISecurityAccessHandler;
import common.security.interfaces.ISecurityAuthenticationHandler;
import common.util.ButtonList;
import common.util.Configuration;
import common.util.Const;
import common.util.FileUtils;
import common.util.FuzaoThread;
import common.util.MultipartRequest;
import common.util.StringUtils;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;

import org.apache.jasper.runtime.JspException;

public class image_uploader extends HttpJspBase 
{
    //----------- GUI params
    static int subMenu = ResourceList.PAGE_OBJ_IMAGE_UPLOADER;
    //----------- CVS params
    final static String cvsHeader = "$Header: //depot/dev/release/5_1_0_3_gdspatches/main/src/java/com/ibm/ccd/connectivity/jsp/image_uploader.jsp#1 $";
    final static String cvsTagName = "$Name:  $";

    /**
     * Static, so one flag is shared by every instance. It is tested once without a lock and again
     * under a lock on the instance, so _jspx_init runs at most once per flag.
     */
    private static boolean _jspx_inited = false;

    /**
     * Empty; it is called once, under the lock, before the flag is set.
     */
    public final void _jspx_init() throws org.apache.jasper.runtime.JspException
    {
    }

    /**
     * Resolves both paths with getCanonicalPath first, so ".." segments and symbolic links are
     * resolved before the prefix test. The separator is appended so a sibling sharing a prefix
     * does not match: with base /data/c1, the path /data/c10/x fails because it does not start
     * with "/data/c1/". The base directory itself also returns false. An IOException from
     * resolving a path propagates to the caller.
     */
    private static boolean isInsideDir(File base, File target) throws IOException
    {
        String basePath = base.getCanonicalPath();
        if (!basePath.endsWith(File.separator))
        {
            basePath += File.separator;
        }
        return target.getCanonicalPath().startsWith(basePath);
    }
    /**
     * Single request entry point. Every page exception ends in the outer catch, which clears the
     * buffer and hands the exception to handlePageException; the outer finally releases the page
     * context.
     */
    public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException
    {        
      JspFactory _jspxFactory = null;
      javax.servlet.jsp.PageContext pageContext = null;
      HttpSession session = null;
      JspWriter out = null;
      
      // Tags still waiting to be released.
      Stack _jspx_endTagArray = new Stack();

      try 
      {
        if (!_jspx_inited) 
        {
            synchronized (this) {
            if (!_jspx_inited) {
                _jspx_init();
                _jspx_inited = true;
            }
            }
        }
        _jspxFactory = JspFactory.getDefaultFactory();
        // Replaced further down by the configured charset; the later setContentType call is the
        // one that is meant to take effect.
        response.setContentType("text/html;charset=ISO-8859-1");
        // The arguments request a session, an 8192-character buffer and autoflush. The out.clear()
        // calls before each forward rely on the page output still being buffered, not yet flushed.
        pageContext = _jspxFactory.getPageContext(this, request, response,
                "", true, 8192, true);
        // The servlet context and config are fetched, but neither result is kept.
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
      out.write("\n\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n\n");
      out.write("\n\n");
      out.write("\n");
      out.write("\n\n\n\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      // These three no-cache headers make the browser request the popup again after each upload
      // instead of reusing an earlier result page.
      response.setHeader("Pragma","no-cache");  
      response.setHeader("Expires","-1"); 
      response.setHeader("Cache-Control","no-cache"); 
      out.write("\n\n");
      out.write("\n\n");
      response.setContentType("text/html; charset="+Const.CHARSET_VALUE);
      out.write("\n");
AustinContext  ctx= null;
// Locking on the session stops two concurrent requests in one session from each creating a context
// bean and overwriting the other's attribute.
synchronized (session)
{
    ctx = (common.context.AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
    if (ctx == null)
    {
        try
        {
            // create a new instance of the context bean.
            Object bbeanInstance = java.beans.Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
            ctx = (common.context.AustinContext) bbeanInstance;
        }
        catch (java.lang.ClassNotFoundException cnfe)
        {
            // Report a missing class as an instantiation failure.
            throw new InstantiationException(cnfe.getMessage());		
        }

        catch(Exception exc)
        {
            throw new ServletException(" Cannot create bean of class " + "common.context.AustinContext", exc);    //NOI18N
        }
        pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
    }
}
      out.write("\n");
        
        // A trigo_login parameter initializes the context from the request.
        FuzaoRequest freq = new FuzaoRequest(request);        
        // A non-null value does two things: it makes the context initialize from the request, and
        // it makes the login redirect below keep the current URL.
        String trigoUrl = StringUtils.checkString(freq.getParameter("trigo_login"), null);
        if (null != trigoUrl)
        {
            ctx.initializeContextFromRequest(freq);
        }
        // Check whether the session is already registered as valid session.
        if (!ctx.getSecurityContext().isValid())
        {            
            // Store the request URL as the JSP forward URL and redirect to the login page.
            String       strForwardURL         = null;
            // The forward URL is kept only for the secure invoker page or a trigo_login request.
            // Otherwise null is stored, clearing any earlier forward URL, so the user lands on the
            // default page after login. Example: /app/p.jsp with query a=1 gives "/app/p.jsp?a=1".
            if (subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER || trigoUrl != null)
            {
                strForwardURL                  = freq.getRequestURI()+"?"+freq.getQueryString();
            }
            ctx.getGUIContext().setJSPForwardURL(strForwardURL);      
            out.write("\n");
            // Discards buffered output so the forward can replace the response. The return skips
            // the inner try, so its finally block does not run for this redirect.
            out.clear();
            pageContext.forward(Tools.getURL(ctx, common.locale.ResourceList.PAGE_OBJ_ENTER_LOGIN)+"");                                                                  
            return; 
        }
        
        try
        {
          // Registers the page URL with the current thread; unregisterThread in the finally block
          // below undoes this.
          FuzaoThread.registerJSP(ctx.getPageURL(subMenu));    
          // Start the performance logger.
          ctx.getPerfLog().reset();
          ctx.getPerfLog().begin("Page::"+ctx.getPageURL(subMenu));   

          // Work out whether access to the page is denied.
          boolean bDenied    = (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE)
                               && (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT)
                               && !ctx.getSecurityContext().hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view")) 
                               && subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY
                               && subMenu != ResourceList.PAGE_OBJ_RENDERER
                               && subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP
                               && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT;
          // Pages flagged as Austin-only are also denied when ctx.isAustin() is false.
          boolean bAuDenied  = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();
          // indexOf(...) != 0 means the page id does not start with "HELP_". Such help pages are
          // never redirected, even when denied.
          if (  (bDenied || bAuDenied) && ctx.getPageId(subMenu).indexOf("HELP_") != 0)
          {
		      // Set the page is invalid.
		      ctx.setValid(false);
		      out.clear();
		      pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_NO_PRIVILEGE)+"");
		      return;
          }
    
          // Set the current sub menu.
          ctx.getGUIContext().setCurrentSubMenu(subMenu);
          
          // The company id is read here, but the result is discarded.
          ctx.getCompanyId();
      out.write("\n\n");
      out.write("\n");
      out.write("\n<!--i18n_begin by devuser, 2004-07-17 -->\n");
      out.write("\n<script src=\"/js/includefiles/js/tools_js_include.jsp\"></script>\n<!--i18n_end                            -->\n\n<html>\n<head>\n<title>Trigo</title>\n");
 	    out.print(UtilBean.getHeadFont());
      out.write("\n<script src=\"/js/tools.js\"></script>\n");
      out.print(ctx.getGUIContext().getLook().getStyleSheet());
      out.write("\n");
      out.print(UtilBean.getAppFont(ctx));
      out.write("\n</head>\n<body bgcolor=\"");
      out.print(ctx.getGUIContext().getLook().getMainCellBackGround());
      out.write("\">\n\n");
                    
            // Picks the request content type. If only one of the header value and getContentType()
            // is non-null, that one is used; if both are set, the longer is kept. For example,
            // "multipart/form-data; boundary=xyz" wins over "multipart/form-data". If both are
            // null, cType stays null and multipart parsing is skipped.
            String cType = null;
            String cType1 = freq.getHeader("Content-Type");
            String cType2 = freq.getContentType();
            
            if (cType1 == null && cType2 != null)
            {
                cType = cType2;
            }
            else if (cType2 == null && cType1 != null)
            {
                cType = cType1;
            }
            else if (cType1 != null && cType2 != null)
            {
                cType = cType1.length() > cType2.length() ? cType1 : cType2;
            }
            
            // Collects the two popup buttons rendered at the end of the page.
            ButtonList b     = new ButtonList();
            MultipartRequest mp = null;
            
            String originalFileName = "";
            // A default of "" lets the "".equals tests below detect parameters that are missing
            // from the query string.
            String localFile = StringUtils.checkString(freq.getParameter("localFile"),"");
            String uploadUrl = StringUtils.checkString(freq.getParameter("url"),"");
            String uploadType    = StringUtils.checkString(freq.getParameter("upload_type"),"");
            String doit       = StringUtils.checkString(freq.getParameter("doit"),"");
            String subDir       = StringUtils.checkString(freq.getParameter("subdir"),"");
            String fileType = StringUtils.checkString(freq.getParameter("file_type"),"");
            int companyId = ctx.getCompanyId();

            // Concatenated directly with the temp file pattern below, so the configured value
            // needs its trailing separator for temp files to land inside it.
            String tmpDir     = Configuration.getValue("tmp_dir");
            String handle = StringUtils.checkString(freq.getParameter("form_element_handle"),"");
            String tmpFileName   = null;
            try
            {
                boolean ok = false;
                
                if (cType != null && cType.toLowerCase().startsWith("multipart/form-data"))
                {
                    // Parses the multipart body, storing uploaded files under tmpDir. Query values
                    // set above take precedence; each multipart field is used only when its query
                    // counterpart is empty.
                    mp = new MultipartRequest(freq, ctx, tmpDir, true);

                    // If there is no localFile set it to the multipart one.
                    if ("".equals(localFile))
                    {
                        localFile = StringUtils.checkString(mp.getParameter("localFile"),"");
                    }

                    // If there is no url set it to the multipart one.
                    if ("".equals(uploadUrl))
                    {
                        uploadUrl = StringUtils.checkString(mp.getParameter("url"),"");
                    }
                    // If there is no uploadType(button) set it to the multipart one.
                    if ("".equals(uploadType))
                    {
                        uploadType = StringUtils.checkString(mp.getParameter("upload_type"),"");
                    }
                    // If there is no doit set it to the multipart one.
                    if ("".equals(doit))
                    {
                        doit = StringUtils.checkString(mp.getParameter("doit"),"");
                    }
                    // If there is no handle set it to the multipart one.
                    if ("".equals(handle))
                    {
                        handle = StringUtils.checkString(mp.getParameter("form_element_handle"),"");
                    }
                    // If there is no subDir set it to the multipart one.
                    if ("".equals(subDir))
                    {
                        subDir = StringUtils.checkString(mp.getParameter("subdir"),"");
                    }
                    // If there is no fileType set it to the multipart one.
                    if ("".equals(fileType))
                    {
                        fileType = StringUtils.checkString(mp.getParameter("file_type"),"");
                    }
                }
               
                // Any other value for doit only renders the form, with no upload attempted and no
                // message shown.
                if ("upload".equals(doit))
                 {
                    // This default message stays when no branch sets another one. That happens,
                    // for example, when upload_type is neither "url" nor "file", or when a file
                    // upload arrives without a multipart body.
                    String errorMsg = "There was a problem with the image upload";
                    

                    // Uploading the image.
                    if ("url".equals(uploadType))
                    {
                        if (null != uploadUrl && !uploadUrl.equals(""))
                        {
                            // The name getNameFromPath returns becomes the name of the stored file
                            // and appears in the result message.
                            originalFileName = StringUtils.getNameFromPath(uploadUrl);
                        
                            // The temp file name comes from getUniqueFileName, given a pattern
                            // containing ${n}.
                            tmpFileName = FileUtils.getUniqueFileName(ctx, tmpDir+"image_file_${n}.tmp");
                            
                            try
                            {
                         // get file from url (http or https only)
                                URL url = new URL(uploadUrl);
                                if (!"http".equals(url.getProtocol()) && !"https".equals(url.getProtocol()))
                                    throw new java.net.MalformedURLException(uploadUrl);
                                FileUtils.downloadFile(url, tmpFileName);
                                ok = true;
                            }
                            catch(Exception e)
                            {
                                ok = false;
                                errorMsg = "Invalid URL provided";
                            }
                        }
                        else
                        {
                            ok   = false;
                            errorMsg = "Empty url";
                        }
                    }   
                    else if ("file".equals(uploadType))
                    {
                         // Without a multipart body, ok stays false and the default error message
                         // is shown.
                         if ( cType != null &&
                                cType.toLowerCase().startsWith("multipart/form-data")
                            )
                        {
                            // Only the first file field returned by getFileNames is examined.
                            String formElement = (String)mp.getFileNames().nextElement();

                            if (null != formElement && !formElement.equals(""))
                            {
                                 originalFileName = mp.getDisplayFileName(formElement);
                        
                                 if (null != originalFileName && !"".equals(originalFileName))
                                 {
                                    // Read the file.
                                    if (null != mp.getFile(formElement))
                                    {
                                        java.io.File file = mp.getFile(formElement);
                                        // A zero-length file is reported the same way as a missing
                                        // one.
                                        if (file.length() == 0)
                                        {
                                            ok   = false;
                                            errorMsg = "The local file specified does not exists or is empty";
                                        }
                                        else
                                        {
                                            ok   = true;
                                            // The temp file written by the multipart parser
                                            // becomes the source of the move below.
                                            tmpFileName = file.getPath();
                                        }
                                    } // end mp.getFile(formElement)
                                } //end filename exists
                                else
                                {
                                     ok   = false;
                                     errorMsg = "Empty filename";
                                }
                            }//end formelement exists
                        }
                    }//end type equals file        
                            
                    if (ok && null != tmpFileName)
                    {
                        //  Furnish the title if there is one.
                        String title     = null;
                        
                        if ("image".equals(fileType))
                        {
                            if (null != originalFileName)
                            {
                                title = originalFileName;
                            }
                        }
                        
                        // Removes only one trailing slash, so "logos/" becomes "logos" and
                        // "logos//" becomes "logos/".
                        if (!"".equals(subDir))
                        {
                            if(subDir.endsWith("/"))
                            {
                                subDir = subDir.substring(0, subDir.length() - 1);
                            }
                        }
                        
                        // The directory string is joined directly with originalFileName, so the
                        // stored name depends on the string FileUtils returns.
                        String bName = FileUtils.getDirOffSupplierBase(ctx, companyId, subDir);
                        
                        File origFile = new File(tmpFileName);
                        File newFile = new File(bName +originalFileName);
                    
                        // The target must resolve inside the company base directory, which is the
                        // one returned for an empty subdir. A file name or subdir containing "..",
                        // such as a subdir of "../other", resolves outside that directory, is
                        // refused, and leaves the temp file in place.
                        if (!isInsideDir(new File(FileUtils.getDirOffSupplierBase(ctx, companyId, "")), newFile))
                        {
                            ok = false;
                            errorMsg = "Invalid file name";
                        }
                        else
                        {
                            // renameTo can return false, for example when the temp and target
                            // directories are on different file systems. The code then falls back
                            // to moveFile and counts the move as successful only if more than zero
                            // bytes were moved.
                            ok = origFile.renameTo(newFile);
                            if (!ok)
                            {
                                long    bFileSize;
                                bFileSize = FileUtils.moveFile(origFile.getPath(), newFile.getPath());
                                ok = bFileSize>0;
                            }
                        }
                     }
                        
                    if (ok)
                    {                        
                        String message = "Image '" + originalFileName + "' uploaded successfully";
                        out.println(UtilBean.showResult(ctx,  message));
          
                    }
                    else
                    {
                        String message = "Error: "+ errorMsg+".  Please try again.";
                        out.println(UtilBean.showResult(ctx,message));
                    }            
                }
              }
          catch(AustinException e)
          {
              out.println(UtilBean.showResult(ctx,"Error: There was a problem with the image upload.  Please try again."));
          }
              
      out.write("\n\n<script language='JavaScript'>\n\nfunction isHere()\n{\n    if (opener == null || opener.closed)\n    {\n        return false;\n    }\n    return true;\n}\n\nfunction check_upload_file_form()\n{\n    var f = document.upload_file_form;\n    f.localFile.value = f.file.value;\n    var sel_radio = get_selected_radio(f.radio_type_id);\n    f.upload_type.value = sel_radio.value;\n    f.submit();\n    return true;\n}\n\nfunction returnToParent(image_name)\n{\n    if (!isHere())\n    {\n        alert(\"Source window closed. Operation canceled\");\n    }\n    else\n    {\n        ");
      // The handle is put into the generated script only when it consists of word characters, "$",
      // "." and square brackets, for example "document.f.img" or "form[0].img". Otherwise
      // returnToParent only closes the window.
      out.print(!handle.equals("") && handle.matches("[\\w$.\\[\\]]+") ? "if (image_name != '') opener."+handle+".value = image_name; opener."+handle+".fireEvent(\"onchange\");":"");
      out.write("\n        self.close();\n    }\n}\n\n</script>\n\n");
      out.print(ctx.getGUIContext().getLook().startParagraph(subMenu, ctx.getMessage(ResourceList.WIDGETS_INFO_UPLOAD_IMAGE).toString(), -1));
      out.write("\n\n<form method=post name=\"upload_file_form\" action=\"");
      out.print(Tools.getURL(ctx, subMenu));
      out.write("\" enctype='multipart/form-data'>\n\n   <table border=0>\n      <tr>\n         <td colspan=2><b>");
      out.print(ctx.getMessage(ResourceList.WIDGETS_INFO_SELECT_UPLOAD_METHOD).toString());
      out.write("</b></td>\n      </tr>\n      <tr>\n         <td><input type=radio name=radio_type_id ");
      out.print(uploadType.equals("url") || uploadType.equals("") ? "checked" : "");
      out.write(" value='url'>\n             <b>");
      out.print(ctx.getMessage(ResourceList.DISTRIBUTION_INFO_URL).toString());
      out.write("</b> </td><td><input type=text size=60 name=url value=\"");
      // The url attribute is double-quoted, so double quotes are turned into &quot;. The hidden
      // fields below are single-quoted and get &#x27; for apostrophes instead.
      out.print(StringUtils.replaceString(uploadUrl, "\"", "&quot;"));
      out.write("\">\n         </td>\n      </tr>\n      <tr>\n         <td><input id='radio_local_file' type=radio name=radio_type_id ");
      out.print(uploadType.equals("file") ? "checked" : "");
      out.write(" value='file'>\n             <b>");
      out.print(ctx.getMessage(ResourceList.WIDGETS_INFO_LOCALE_FILE).toString());
      out.write("</b> </td><td><input type=file size=60 name=file onclick='document.getElementById(\"radio_local_file\").checked=true; return true'>\n         </td>\n      </tr>\n   </table>\n   <input type=hidden name=doit value='upload'>\n   <input type=hidden name=upload_type value=''>\n   <input type=hidden name=localFile value='");
      out.print(StringUtils.replaceString(localFile, "'", "&#x27;"));
      out.write("'>\n   <input type=hidden name=form_element_handle value='");
      out.print(StringUtils.replaceString(handle, "'", "&#x27;"));
      out.write("'>\n   <input type=hidden name=subdir value='");
      out.print(StringUtils.replaceString(subDir, "'", "&#x27;"));
      out.write("'>\n   <input type=hidden name=file_type value='");
      out.print(StringUtils.replaceString(fileType, "'", "&#x27;"));
      out.write("'>\n   ");
      out.print(UtilBean.getSubmitButtonJS(ctx, ctx.getMap(ResourceList.CATALOG_MAP_UPLOAD), "onclick='check_upload_file_form(); return false'", true));
      out.write("\n\n</form>\n\n");
      out.print(ctx.getGUIContext().getLook().endParagraph());
      out.write("\n\n");
 
      // The name is escaped in layers. Backslashes are doubled first, so the backslashes later
      // added by \x22 and \x26 are not doubled again. Double quotes and ampersands become
      // JavaScript hex escapes inside the double-quoted JS string. Apostrophes become &#x27;
      // because the onClick attribute is single-quoted. Example: O'Neil.gif becomes
      // O&#x27;Neil.gif, which the browser decodes back to an apostrophe before running the
      // script.
      b.addButton(UtilBean.getSubmitButtonJS(ctx,ctx.getMap(ResourceList.CATALOG_MAP_POPULATE_VALUE), ctx.getMessage(ResourceList.WIDGETS_INFO_POPULATE_THE_LAST_IMAGE_UPLOADED).toString(), "onClick='returnToParent(\""+StringUtils.replaceString(StringUtils.replaceString(StringUtils.replaceString(StringUtils.replaceString(StringUtils.checkString(originalFileName, ""), "\\", "\\\\"), "\"", "\\x22"), "&", "\\x26"), "'", "&#x27;")+"\");return false;'", true, null));
      // Passing an empty name skips writing to the opener and only closes the popup.
      b.addButton(UtilBean.getSubmitButtonJS(ctx,ctx.getMap(ResourceList.COMMON_MAP_CLOSE_WINDOW), ctx.getMessage(ResourceList.WIDGETS_INFO_CLOSE_WITHOUT_POPULATING_PARENT_WINDOW).toString(), "onClick='returnToParent(\"\");return false;'", true, null));
      out.write("\n\n");
      // The button list is passed to the look's scroller and then printed itself as well.
      out.println(ctx.getGUIContext().getLook().getScroller(subMenu, b));
      out.write("\n\n");
      out.print(b);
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
        catch(Throwable e)
        {
            // The default error output is a script that sends the top frame to the static error
            // page.
            String exceptionText = "<script language=\"JavaScript\">\n" + 
                                   "top.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" + 
                                   "</script>\n";
            try
            {
                if (!(e instanceof AustinException)) {
                    Logger.getLogger("jsp.footer").error("Not an AustinException", e);
                }
                // The stack trace is shown inside the page only when the configuration value
                // exception_visible is "true" and ctx.isAustin() is true. Otherwise the redirect
                // script is kept.
                if ("true".equals(Configuration.getValue("exception_visible", "")) 
                    && ctx.isAustin())
                {
                    // Put the stack trace into the page instead.
                    CharArrayWriter charArrayWriter   = new CharArrayWriter(1000);
                    PrintWriter     printWriter       = new PrintWriter(charArrayWriter);
	            e.printStackTrace(printWriter);
                    exceptionText = UtilBean.showError(ctx, charArrayWriter.toString());
                    printWriter.close();
                }
            }
            catch (Throwable e2) {}
            finally
            {
               // Errors raised while logging or formatting are ignored, and this finally still
               // prints whichever error text was built.
               out.println(exceptionText);
            }
        }
        finally
        {
            // cleanUp runs first to release the page's connections, then a transaction is opened
            // just for dumping the performance log. On failure, rollback runs and cleanUp runs
            // again in the finally block.
            try
            {
                // Release all connections.
                ctx.getDBContext().cleanUp();
                // Stop the performance logger.
                ctx.getPerfLog().end("Page::"+ctx.getPageURL(subMenu));
                // Write the performance log to the database.
                ctx.getDBContext().useTransaction();
                ctx.getPerfLog().dump();
                ctx.getDBContext().commit();
            }
            catch(Throwable e)
            {
                // Roll back on failure.
                ctx.getDBContext().rollback();    
                e.printStackTrace();
                Logger.getLogger("jsp.footer").error("Performance: rollback", e);
            }
            finally
            {
                // Release all connections.
                ctx.getDBContext().cleanUp();
            }            

            // Paired with registerJSP above. It runs for every request that passed the access
            // checks.
            FuzaoThread.unregisterThread(); 
        }

        // Follow a pending JSP forward, appending its parameters to the URL.
        if (null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet())
        {
            // The first parameter gets "?" and the rest get "&". For example, a map of a=1 and b=2
            // yields "?a=1&b=2", in whatever order the HashMap iterates.
            StringBuffer forwardParams = new StringBuffer("");
            HashMap paramMap = ctx.getGUIContext().getJSPForwardParams();
            if (null != paramMap && paramMap.size() > 0)
            {
                int count = 0;
                for (Map.Entry entry : (Set<Map.Entry>) paramMap.entrySet())
                {
                    String key = (String) entry.getKey();
                    String value = (String) entry.getValue();
                    if (count == 0)
                    {
                        forwardParams.append("?" + key + "=" + value + "");
                    }
                    else
                    {
                        forwardParams.append("&" + key + "=" + value + "");
                    }
                    count++;
                }
            }
            // Re-decodes the UTF-8 bytes of the parameter string as ISO-8859-1, so each non-ASCII
            // character becomes several Latin-1 characters; for example "é" becomes "Ã©".
            String forwardURL = ctx.getGUIContext().getJSPForwardURL() + new String(forwardParams.toString().getBytes("UTF-8"), "ISO8859-1");
            // Cleared before forwarding so that a later request does not repeat the same forward.
            ctx.getGUIContext().setJSPForwardURL(null);
            out.clear();
            pageContext.forward(forwardURL);
            return;
        }
      out.write("\n");
      out.write("\n");
      out.write("\n</html>\n\n");
    } catch (Throwable t) {
        // Any partly buffered page output is dropped before the page exception handler writes its
        // response.
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (pageContext != null) pageContext.handlePageException(t);
      } finally {
          // Pops each tag left on the stack and releases it, then returns the page context to the
          // factory.
          while (!_jspx_endTagArray.empty()) {
            ((Tag) _jspx_endTagArray.pop()).release();
            }
          if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
      }
  }
}
