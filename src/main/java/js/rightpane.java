/*
 * Serves a JavaScript resource for the right-hand frame. Each request writes a fixed comment
 * header and makes sure the session holds an AustinContext bean. It then reads the user's
 * loading-screen setting and emits a script defining showLoading, openInRightPane and
 * canLoadInRightPane. In the browser, showLoading decides whether openInRightPane first paints a
 * placeholder page with an animated image or navigates at once. canLoadInRightPane lets
 * openInRightPane refuse while the current right-frame page, or its first inner frame on
 * data-entry pages, is still loading. Any exception clears the buffered output and goes to the
 * page context's error handling.
 */
package js;

import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.context.AustinContext;
import common.enum_.gen.UserSettingEnum;
import common.locale.ResourceList;
import common.security.interfaces.IUserSettingMgr;
import common.util.Configuration;
import common.util.StringUtils;

import java.beans.Beans;
import java.io.IOException;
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

public class rightpane extends HttpJspBase
{
    /**
     * Page id of the right-pane menu from ResourceList; static, so one value is shared by every
     * request.
     */
    static int subMenu = ResourceList.PAGE_OBJ_MENU_RIGHT_PANE;
    /**
     * Computed once when the class loads, so a later change to display_loading_screen is not seen
     * here. Only the exact lowercase text "true" turns it on, and "false" is the fallback handed
     * to checkString. It serves as the default for each user's own setting below.
     */
    private static final boolean DISPLAY_LOADING_SCREEN = StringUtils.checkString(Configuration.getValue("display_loading_screen"), "false").equals("true");
    /**
     * Static flag for the one-time _jspx_init call, tested and set under the lock in _jspService.
     */
    private static boolean _jspx_inited = false;

    public final void _jspx_init() throws JspException
    {
    }

    /**
     * Writes the whole script in one pass through a JspWriter taken from the page context. Only
     * loadingOn and two ResourceList page ids vary between requests; the rest is fixed text.
     */
    public void _jspService(HttpServletRequest request, HttpServletResponse  response)
        throws IOException, ServletException
    {

        JspFactory _jspxFactory = null;
        PageContext pageContext = null;
        HttpSession session = null;
        JspWriter out = null;

        Stack	stack = new Stack();


        try {


            if (!_jspx_inited) {
                synchronized (this) {
                    // Tested again inside the lock so a request that waited on the lock does not
                    // run the init a second time.
                    if (!_jspx_inited) {
                        _jspx_init();
                        _jspx_inited = true;
                    }
                }
            }
            _jspxFactory = JspFactory.getDefaultFactory();
            response.setContentType("text/html;charset=ISO-8859-1");
            // The arguments ask for a session, an 8192-byte buffer and autoflush. Output larger
            // than 8 KB is flushed as it is written, and the catch below can then discard only
            // what is still in the buffer.
            pageContext = _jspxFactory.getPageContext(this, request, response,
			"", true, 8192, true);
            pageContext.getServletContext();
            pageContext.getServletConfig();
            // Cannot be null here because a session was requested above; the synchronized block
            // below locks on it.
            session = pageContext.getSession();
            out = pageContext.getOut();

            // The header is written as JavaScript line comments so the served file stays a valid
            // script.
            out.write("// IBM Confidential\n");
            out.write("// OCO Source Materials\n");
            out.write("// 5724-I68.\n");
            out.write("// (C) Copyright IBM Corp. 2000, 2004 - All Rights Reserved.\n");
            out.write("// US Government Users Restricted Rights - Use, duplication or disclosure \n");
            out.write("// restricted by GSA ADP Schedule Contract with IBM Corp.\n\n");

  	AustinContext Context = null;
  	// Locking on the session makes the lookup and the create one step. Two concurrent requests
  	// from one session then cannot each build and store their own context.
  	synchronized (session) {
            Context = (AustinContext) pageContext.getAttribute("ctx",PageContext.SESSION_SCOPE);
            if (Context == null){
                try {
                    Context = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
                } catch (ClassNotFoundException exc) {
                    // Rethrown as a checked exception; it is caught by the Throwable handler at
                    // the end of the method and passed to handlePageException.
                    throw new InstantiationException(exc.getMessage());
                } catch (Exception exc) {
                    throw new ServletException(" Cannot create bean of class " + "common.context.AustinContext", exc);
                }
                // Stored in session scope under "ctx" so later requests, including the selections
                // script, find and reuse the same context.
                pageContext.setAttribute("ctx", Context, PageContext.SESSION_SCOPE);
  	    }
        }

            out.write("\n\n");
    
	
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
            out.write("\n\n");
            out.write("\n");
            out.write("\n");
            out.write("\n\n");
            out.write("\n\n");
            out.write("\n\n");
            out.write("\n");

	// The user's SHOW_LOADING setting is read for the instance "DEFAULT_INSTANCE" through the
	// security context cast to IUserSettingMgr. checkBoolean turns it into a boolean and falls
	// back to DISPLAY_LOADING_SCREEN.
	boolean loadingOn = StringUtils.checkBoolean(((IUserSettingMgr)Context.getSecurityContext()).getUserSettingValue(((common.enum_.Enum) UserSettingEnum.SHOW_LOADING_ENUM).db, "DEFAULT_INSTANCE"), DISPLAY_LOADING_SCREEN);

            out.write("\n\n");
            out.write("var showLoading = ");
            // print(boolean) emits the bare text true or false, so the line becomes a valid
            // JavaScript literal such as "var showLoading = true;".
            out.print(loadingOn);
            out.write(";\n\n");
            // url may be a URL string or a function. With showLoading on, it returns false when
            // the frame is busy or the current page's onbeforeunload handler returns false, and
            // true once the placeholder is shown. With showLoading off, it acts at once and
            // returns nothing.
            out.write("function openInRightPane(url, msg)\n");
            out.write("{\n");
            out.write("    var w = getFrame(\"rightframe\").window;\n");
            out.write("\n");
            out.write("    if (showLoading)\n");
            out.write("    {\n");
            out.write("        if(canLoadInRightPane())\n");
            out.write("        {\n");
            out.write("            if(!msg)\n");
            out.write("            {\n");
            out.write("            \t// i18n_comment_out by tkaner, 2004-07-17\n");
            out.write("                //msg = GENERAL_INFO_LOADING_PAGE_JS;\n");
            out.write("                msg = RIGHTPANE.LOADING_PAGE_JS;\n");
            out.write("            }\n");
            out.write("\n");
            // The page's own unload handler is called by hand so that it can still veto the
            // navigation before the body is replaced below.
            out.write("            var fct = w.document.body.onbeforeunload;\n");
            out.write("            if(fct)\n");
            out.write("            {\n");
            out.write("                var res = fct();\n");
            out.write("                if(res == false)\n");
            out.write("                {\n");
            out.write("                    return false;\n");
            out.write("                }\n");
            out.write("            }\n");
            // Cleared after the manual call so the browser does not run the handler again when the
            // frame actually navigates away.
            out.write("            w.document.body.onbeforeunload = null;\n");
            out.write("\n");
            // Placeholder is a 400-pixel-wide centred table: a 150-pixel spacer, the message, a
            // 30-pixel spacer, the loading image, another 30-pixel spacer and a fixed "Please
            // Wait." line.
            out.write("            var html =   \"<center><table cellpadding=\\\"0\\\" cellspacing=\\\"0\\\" border=\\\"0\\\" width=\\\"400\\\" align=\\\"center\\\">\"\n");
            out.write("                + \"\\n\" + \"  <tr>\"\n");
            out.write("                + \"\\n\" + \"    <td height=\\\"150\\\">&nbsp;</td>\"\n");
            out.write("                + \"\\n\" + \"  </tr>\"\n");
            out.write("                + \"\\n\" + \"  <tr>\"\n");
            out.write("                + \"\\n\" + \"    <td width=\\\"400\\\" style=\\\"text-align: center; font-size:15px; font-weight:bold; color:#222222;\\\">\"+msg+\"</td>\"\n");
            out.write("                + \"\\n\" + \"  </tr>\"\n");
            out.write("                + \"\\n\" + \"  <tr>\"\n");
            out.write("                + \"\\n\" + \"    <td height=\\\"30\\\">&nbsp;</td>\"\n");
            out.write("                + \"\\n\" + \"  </tr>\"\n");
            out.write("                + \"\\n\" + \"  <tr>\"\n");
            out.write("                + \"\\n\" + \"    <td width=\\\"400\\\" style=\\\"text-align: center;\\\"><img id=\\\"animated_gif\\\" src=\\\"\\\" border=\\\"0\\\" align='absmiddle'></td>\"\n");
            out.write("                + \"\\n\" + \"  </tr>\"\n");
            out.write("                + \"\\n\" + \"  <tr>\"\n");
            out.write("                + \"\\n\" + \"    <td height=\\\"30\\\">&nbsp;</td>\"\n");
            out.write("                + \"\\n\" + \"  </tr>\"\n");
            out.write("                + \"\\n\" + \"  <tr>\"\n");
            out.write("                + \"\\n\" + \"    <td width=\\\"400\\\" style=\\\"text-align: center; font-size:15px; font-weight:bold; color:#222222;\\\">\"+\"Please Wait.\"+\"</td>\"\n");
            out.write("                + \"\\n\" + \"  </tr>\"\n");
            out.write("                + \"\\n\" + \"</table></center>\";\n");
            out.write("\n");
            out.write("            var onceImageIsLoadedAction;\n");
            // Navigation is deferred until the image element's readyState reaches 'complete', so
            // the placeholder and its image are on screen before the frame starts unloading.
            out.write("            if(typeof url == 'function')\n");
            out.write("            {\n");
            out.write("                onceImageIsLoadedAction = function () {if(this.readyState == 'complete'){url();}};\n");
            out.write("            }\n");
            out.write("            else\n");
            out.write("            {\n");
            out.write("                onceImageIsLoadedAction = function () {if(this.readyState == 'complete'){w.open(url, 'rightframe');}};\n");
            out.write("            }\n");
            out.write("\n");
            out.write("            w.document.body.innerHTML = html;\n");
            out.write("            var img = w.document.getElementById('animated_gif');\n");
            // The handler is attached before src is set on the next line so the image's state
            // changes are not missed.
            out.write("            img.onreadystatechange = onceImageIsLoadedAction;\n");
            out.write("            img.src = '/images/item_loading.gif';\n");
            out.write("            //w.document.body.oncontextmenu = function () { w.event.returnValue = false;};\n");
            out.write("\n");
            out.write("            return true;\n");
            out.write("        }\n");
            out.write("\n");
            // Reached only when canLoadInRightPane refused; the frame is left untouched.
            out.write("        return false;\n");
            out.write("    }\n");
            out.write("    else\n");
            out.write("    {\n");
            out.write("        if(typeof url == 'function')\n");
            out.write("        {\n");
            // The thrown error is swallowed so a cancelled navigation does not surface as a script
            // error.
            out.write("            try\n");
            out.write("            {\n");
            out.write("                url();\n");
            out.write("            }\n");
            out.write("            catch(e)\n");
            out.write("            {\n");
            out.write("                // a f.submit(); will throw an error if the user cancels the page load in the onbeforeunload handler.\n");
            out.write("                // just catch the error and ignore.\n");
            out.write("            }\n");
            out.write("        }\n");
            out.write("        else\n");
            out.write("        {\n");
            out.write("            w.open(url, 'rightframe');\n");
            out.write("        }\n");
            out.write("    }\n");
            out.write("}\n");
            out.write("\n");
            // Returns true only when the right frame has finished loading. On an item or category
            // data-entry page that defines g_rend, its first inner frame must also be complete.
            // Each refusal shows a localized alert before returning false.
            out.write("function canLoadInRightPane()\n");
            out.write("{\n");
            out.write("    var w = getFrame(\"rightframe\").window;\n");
            out.write("    var href = w.location.href;\n");
            out.write("    if(href.indexOf('");
            // The page id is printed inside a single-quoted JavaScript string and matched as a
            // substring of the frame's current href.
            out.print(ResourceList.PAGE_OBJ_ITEM_DATA_ENTRY);
            out.write("') >= 0\n");
            out.write("       || href.indexOf('");
            out.print(ResourceList.PAGE_OBJ_CATEGORY_DATA_ENTRY);
            out.write("') >= 0)\n");
            out.write("    {\n");
            out.write("        if(w['g_rend'])\n");
            out.write("        {\n");
            // Only the first child frame is checked; if there is none, the check passes through to
            // the outer document's state.
            out.write("            var iframe = w.frames[0];\n");
            out.write("            if(iframe)\n");
            out.write("            {\n");
            out.write("                if(iframe.document.readyState != \"complete\")\n");
            out.write("                {\n");
            out.write("                \t// i18n_comment_out by tkaner, 2004-07-17\n");
            out.write("                    //alert(GENERAL_INFO_WAIT_TILL_ITEM_LOADING_JS);\n");
            out.write("                    alert(RIGHTPANE.WAIT_TILL_ITEM_LOADING_JS);\n");
            out.write("                \n");
            out.write("                    return false;\n");
            out.write("                }\n");
            out.write("            }\n");
            out.write("        }\n");
            out.write("    }\n");
            out.write("\n");
            out.write("    if(w.document.readyState != \"complete\")\n");
            out.write("    {\n");
            out.write("    \t\t// i18n_comment_out by tkaner, 2004-07-17\n");
            out.write("            //alert(GENERAL_INFO_WAIT_TILL_PAGE_LOADING_JS);\n");
            out.write("            alert(RIGHTPANE.WAIT_TILL_PAGE_LOADING_JS);\n");
            out.write("            \n");
            out.write("            return false;\n");
            out.write("    }\n");
            out.write("\n");
            out.write("    return true;\n");
            out.write("}\n");

        } catch( Throwable t ) {
            // A non-zero buffer size means output is buffered, so the partly written script is
            // dropped before error handling writes anything.
            if( out!= null && out.getBufferSize() != 0 )
                out.clearBuffer();
            if( pageContext != null ) pageContext.handlePageException( t );
        } finally {
              	// Releases any tags left on the stack and always returns the page context to the
              	// factory, even after an error.
              	while( ! stack.empty() )
               	     ((Tag)stack.pop()).release();
                        if( _jspxFactory != null ) _jspxFactory.releasePageContext(pageContext);
        }
   }
}
