/*
 * Serves the workflow layout editor page. It first makes sure the session holds a context and
 * sends requests without a valid security context to the login page. It then writes an HTML
 * editing surface whose grid is either the stored GUI markup of the session's workflow or an empty
 * table for client script to build. A post with doit=save_wfl writes the submitted table markup
 * back onto that session workflow. Rendering errors become a redirect or stack-trace script;
 * afterwards database and performance logging are closed, and any forward URL recorded during
 * rendering is followed.
 */
package alretec;

import com.ibm.ccd.workflow.common.WorkflowGuiUtils;
import com.ibm.ccd.workflow.interfaces.IWorkflow;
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
import common.util.Configuration;
import common.util.Const;
import common.util.FuzaoThread;
import common.util.StringUtils;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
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

public class edit_gui extends HttpJspBase {

  /**
   * Page id of this editor, used for URL lookups, the privilege checks, the performance label and
   * the current sub-menu; it is static, so every request to this servlet shares the same value.
   */
  static int subMenu = ResourceList.PAGE_OBJ_WORKFLOW_EDIT_GUI;
  /**
   * Static flag checked both before and after taking the lock at 59, so _jspx_init runs once even
   * when the first requests arrive together.
   */
  private static boolean _jspx_inited = false;
  /**
   * Has an empty body, so the one-time initialisation guarded by _jspx_inited does nothing beyond
   * setting the flag.
   */
  public final void _jspx_init() throws JspException {
  }
  /**
   * The outer try/finally owns the page context for the whole request. The inner try starting at
   * 137 covers rendering, and its finally always closes the database and performance work before
   * any deferred forward runs.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    HttpSession session = null;
    JspWriter out = null;
    // Popped and released in the outer finally; nothing is pushed onto it in this method, so the
    // release loop finds it empty.
    Stack _jspx_temporary_tags = new Stack();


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
      // This first content type is replaced at 96 by the configured charset; the replacement takes
      // effect because the response is still uncommitted at that point.
      response.setContentType("text/html;charset=ISO-8859-1");
      // Arguments: this servlet, a new session if needed, an 8192-byte buffer and autoFlush on.
      // Buffering is what lets out.clear() at 132 and 655 discard already written text before a
      // forward.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"", true, 8192, true);
      // The servlet context and config are fetched here but not kept.
      pageContext.getServletContext();
      pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      out.write("<!-- \n-- Example Corp. Confidential\n-- OCO Source Materials\n-- 5724-I68.\n-- (C) Copyright Example Corp. 2000, 2004 - All Rights Reserved.\n-- US Government Users Restricted Rights - Use, duplication or disclosure \n-- restricted by GSA ADP Schedule Contract with Example Corp.\n--> \n\n");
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
      out.write("\n");
      out.write("\n");
      out.write("\n");

	// These three headers ask browsers and proxies not to reuse a cached copy, so the editor is
	// rebuilt from the current session workflow on every visit.
	response.setHeader("Pragma", "no-cache");
	response.setHeader("Expires", "-1");
	response.setHeader("Cache-Control", "no-cache");

      out.write("\n\n");
      out.write("\n\n");
      response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
      out.write("\n");

    	AustinContext ctx = null;
    	// Locking on the session makes the lookup and creation of "ctx" one step, so two parallel
    	// requests in the same session cannot each create and store their own context.
    	synchronized (session) {
    		ctx=(AustinContext)pageContext.getAttribute("ctx",PageContext.SESSION_SCOPE);
    		if(ctx==null) {
    			try {
    				// The context is created through the page's class loader.
    				// ClassNotFoundException is rethrown as InstantiationException and other
    				// failures are wrapped in ServletException; both reach the outer catch at 662
    				// and handlePageException.
    				ctx=(AustinContext)Beans.instantiate(this.getClass().getClassLoader(), "common.context.AustinContext");
    			} catch (ClassNotFoundException exc) {
    				throw new InstantiationException(exc.getMessage());
    			} catch (Exception exc) {
    				throw new ServletException(" Cannot create bean of class "+ "common.context.AustinContext",exc);
    			}
    			pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
    		}
    	}
      out.write("\n");

		FuzaoRequest fuzaoRequest = new FuzaoRequest(request);
		// When trigo_login is sent, the context is re-initialised from this request before the
		// validity test at 121, so that test sees the result of that initialisation.
		String fromtrigo = StringUtils.checkString(fuzaoRequest.getParameter("trigo_login"), null);
		if(fromtrigo != null){
			ctx.initializeContextFromRequest(fuzaoRequest);
		}

		if (!((ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid()) {
			String jspForwardURLPrePend = null;
			// subMenu is the workflow edit page, not the secure invoker, so the return URL is kept
			// only when trigo_login was sent. For example, a request to
			// /x?trigo_login=a&doit=edit_wfl stores "/x?trigo_login=a&doit=edit_wfl"; otherwise
			// null is stored.
			if (subMenu != ResourceList.PAGE_OBJ_SECURE_INVOKER && fromtrigo == null) {
				jspForwardURLPrePend = null;
			} else {
				jspForwardURLPrePend = fuzaoRequest.getRequestURI() + "?" + fuzaoRequest.getQueryString();
			}

			ctx.getGUIContext().setJSPForwardURL(jspForwardURLPrePend);
			out.write("\n");

			// Discards the buffered header comment and newlines, because a forward needs an
			// uncommitted response; the return then skips rendering while the outer finally still
			// releases the page context.
			out.clear();
			pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
			return;
		}

      // Everything up to 599 is rendered inside this try. Any Throwable becomes an error script at
      // 600, and the finally at 618 always closes the performance log and database context.
      try {
        // Paired with FuzaoThread.unregisterThread at 632.
        FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
        // The log is reset and opened with the label "Page::" plus the page URL; end at 621 builds
        // the identical string so the two calls match.
        ctx.getPerfLog().reset();
        ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));
        // pages the user may not view invalidate the context
        boolean noPrivilege = subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE
            && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT
            && !((ISecurityAccessHandler) ctx.getSecurityContext())
                .hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view"))
            && subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY
            && subMenu != ResourceList.PAGE_OBJ_RENDERER
            && subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP
            && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT;
        // True when the page is flagged for Austin users only and the current user is not one.
        boolean austinOnly = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();
        // indexOf(...) != 0 exempts only ids that begin with "HELP_". For example "HELP_EDIT"
        // gives 0 and is never invalidated, while "X_HELP_" gives 2 and can be. setValid(false)
        // only marks the context; this request still renders the page.
        if ((noPrivilege || austinOnly) && ctx.getPageId(subMenu).indexOf("HELP_") != 0) {
          ctx.setValid(false);
        }
        ctx.getGUIContext().setCurrentSubMenu(subMenu);
        ctx.getCompanyId();
      out.write("\n\n");
      out.write("\n");
      out
					.write("\n\n\n<script src=\"/js/includefiles/js/wfl_step_js_include.jsp\"></script>\n\n");
      out.write("\n\n");

	/* get stored workflow from the session and store in local object. */
	String doit 					= StringUtils.checkString(fuzaoRequest.getParameter("doit"),"");
	// The workflow object is read from the session under the key "workflow". Both branches below
	// require it to be non-null and otherwise leave html untouched.
	IWorkflow workflow				= (IWorkflow)ctx.getSessionContext().getFromSession("workflow");
	String html						= "";

	// edit_wfl restores the markup stored on the workflow by an earlier save.
	if("edit_wfl".equals(doit) && null != workflow)
	{
	    workflow.getId();
	    html = workflow.getGUIString();
	}
	else if("save_wfl".equals(doit) && null != workflow)
	{
	    // The posted markup replaces the workflow's GUI string on the session object. The page
	    // still renders with that markup after writing a script that closes the window.
	    html = StringUtils.checkString(fuzaoRequest.getParameter("wfl_html"),"");
	    workflow.setGUIString(html);
	    out.println("<script>window.close()</script>\n");
	}

	// Decides both the grid written at 216 and the start-up call chosen at 567: true gives an
	// empty big_table, false writes html as it stands.
	boolean build_empty_table = (null == StringUtils.checkString(html,null))?true:false;
	
      out.write("\n\n");
      out
					.write("<link rel=stylesheet href=\"/css/wfl_step.css\" type=\"text/css\">\n");
      out
					.write("<link rel=stylesheet href=\"/css/wfl_edit.css\" type=\"text/css\">\n");
      out
					.write("<!-- looks like you cant have a behavior: url in an included css -->\n");
      out.write("<style>\n");
      out.write("  #dragHandle {\n");
      out
					.write("    background: activecaption;\n    font-family: verdana, sans-serif;\n    font-size: 9px;\n    width: 182px;\n    color: captiontext;\n    padding: 1px;\n    margin: 0px;\n    ");
      out.write("behavior: url(\"/js/wfl_genmove.htc\");\n");
      out.write("  }\n");
      out.write("</style>\n");
      out
					.write("<script src=\"/js/includefiles/js/wfl_dockbar_js_include.jsp\"></script>\n");
      out
					.write("<script src=\"/js/wfl_dockbar.js\"></script>\n");
      out.write("<script src=\"/js/wfl_transitions.js\"></script>\n");
      out.write("<script src=\"/js/wfl_step.js\"></script>\n");
      out
					.write("<script src=\"/js/includefiles/js/wfl_gui_js_include.jsp\"></script>\n");
      out.write("<script src=\"/js/wfl_gui.js\"></script>\n\n");
      out.write("<table border=0 cellspacing=0 cellpadding=0 width=100% ");
      out.write("height=100%>\n");
      out.write("  <tr>\n");
      out.write("    <td valign=top>\n");
      out.write("      <div id='contentWflDiv' style='width=expression(document.body.scrollWidth); height:100%; top:0; left:0'>\n");
      out.write("        <table width=100% height=100% border=0 cellspacing=0 cellpadding=0>\n");
      out.write("          <tr>\n");
      out
					.write("            <td style='padding-left:5; padding-top:5' valign=top>\n");
      out
					.write("              <table border=0 width=100%>\n                <tr>\n                  <td width=100%>\n                    <div class=\"main_table\" style=\"width:expression(top.document.body.clientWidth-30);\">\n");

	// The empty table carries the id big_table, which submit_save serializes through
	// big_table.outerHTML. Stored markup therefore already contains that element, because it was
	// produced by the same outerHTML call on an earlier save.
	if (build_empty_table)
	{
		
      out
					.write("\n                      <table id=big_table style=\"border-style: solid; border-width:1; border-collapse: collapse; border-color:000000;\" cellspacing=0 cellpadding=0 border=0>\n                      </table>\n");

	}
	else
	{
	    // The stored markup is written unescaped, so it becomes live elements of the page rather
	    // than text.
	    out.println(html);
	}

      out.write("\n");
      out.write("                    </div>\n");
      out.write("                  </td>\n");
      out.write("                </tr>\n");
      out.write("              </table>\n\n");
      out.write("              <table border=0 width='100%'>\n");
      out.write("                <tr>\n");
      out.write("                  <td>\n");
      out.write("                    <div class=\"steps_table\" style=\"width:expression(top.document.body.clientWidth-30);\">\n");
      out
					.write("                      <table style=\"border-style: solid; border-width:1; border-color:ffffff\" cellspacing=0 cellpadding=2>\n");
      out
					.write("                        <tr height=100% id=available_steps_row>\n                        </tr>\n                      </table>\n");
      out.write("                    </div>\n");
      out.write("                  </td>\n");
      out.write("                </tr>\n");
      out.write("                <tr>\n");
      out.write("                  <td height=75>\n");
      out
					.write("                    <table border=0 cellspacing=0 cellpadding=0 bgcolor='#c4c4c4'>\n");
      out.write("                      <tr>\n");
      out.write("                        <td>\n");
      out.write("                          <div id=\"dragDiv\">\n");
      out
					.write("                            <div handlefor=\"dragDiv\" id=\"dragHandle\">\n");
      out
					.write("                              <table border=0 cellspacing=0 cellpadding=0><tr><td class=\"draghandle\" nowrap>\n                              ");
      // Localized caption of the draggable panel, looked up through the context's message list.
      out
					.print(ctx
							.getMessage(
									ResourceList.WORKFLOW_INFO_TRANSITION_LIBRARY)
							.toString());
      out
					.write("</td></tr></table>\n                            </div>\n");
      out
					.write("                            <div id=\"dragInner\">\n");
      out
					.write("                              <table border=0 cellspacing=0 cellpadding=0>\n");
      out.write("                                <tr>\n");
      out
					.write("                                  <td colspan=2>\n");
      // default_transitions_table, small_table and user_def_transitions_row are written empty here
      // and are left for the page script to fill.
      out
					.write("                                    <table id=default_transitions_table></table>\n");
      out.write("                                  </td>\n");
      out.write("                                </tr>\n");
      out
					.write("                                <tr><td bgcolor='#646464' colspan=2></td></tr>\n");
      out.write("                                <tr>\n");
      out
					.write("                                  <td valign=top style='padding:2; padding-top:4'>\n");
      out
					.write("                                    <table id=small_table style=\"border-style: solid; border-width:1; border-collapse: collapse; border-color:000000;\" cellspacing=0 cellpadding=0 border=0>\n");
      out
					.write("                                    </table>\n                                  </td>\n");
      out
					.write("                                  <td valign=top style='padding:2; padding-top:4'>\n");
      out
					.write("                                    <table style=\"border-style: solid; border-width:1; border-color:000000\" cellspacing=0 cellpadding=1>\n");
      out
					.write("                                      <tr>\n");
      // Each action cell shows an image from getImageString with a localized caption and calls a
      // client-side handler named in its onclick.
      out
					.write("                                        <td nowrap class=action_class onclick='action_edit_transition()'>\n");
      out
					.write("                                        ");
      out
					.print(ctx
							.getImageString(
									ResourceList.WORKFLOW_IMAGE_WFL_EDIT_TRANS,
									ctx
											.getMessage(
													ResourceList.WORKFLOW_INFO_EDIT_SELECTED_TRANSITION)
											.toString())
							.toString());
      out
					.write("\n                                        </td>\n");
      out
					.write("                                      </tr>\n");
      out
					.write("                                      <tr>\n");
      out
					.write("                                        <td nowrap class=action_class onclick='action_save_transition()'>\n");
      out
					.write("                                        ");
      out
					.print(ctx
							.getImageString(
									ResourceList.WORKFLOW_IMAGE_WFL_SAVE_TRANS,
									ctx
											.getMessage(
													ResourceList.WORKFLOW_INFO_SAVE_CUSTOM_TRANSITION)
											.toString())
							.toString());
      out
					.write("\n                                        </td>\n");
      out
					.write("                                      </tr>\n");
      out
					.write("                                      <tr>\n");
      out
					.write("                                        <td nowrap class=action_class onclick='action_flip_horizontal()'>\n");
      out
					.write("                                        ");
      out
					.print(ctx
							.getImageString(
									ResourceList.WORKFLOW_IMAGE_WFL_FLIP_HORI,
									ctx
											.getMessage(
													ResourceList.WORKFLOW_INFO_REFLECT_TRANSITION_HORIZONTALLY)
											.toString())
							.toString());
      out
					.write("\n                                        </td>\n");
      out
					.write("                                      </tr>\n");
      out
					.write("                                      <tr>\n");
      out
					.write("                                        <td nowrap class=action_class onclick='action_flip_vertical()'>\n");
      out
					.write("                                        ");
      out
					.print(ctx
							.getImageString(
									ResourceList.WORKFLOW_IMAGE_WFL_FLIP_VERT,
									ctx
											.getMessage(
													ResourceList.WORKFLOW_INFO_REFLECT_TRANSITION_VERTICALLY)
											.toString())
							.toString());
      out
					.write("\n                                        </td>\n");
      out
					.write("                                      </tr>\n");
      out
					.write("                                      <tr>\n");
      out
					.write("                                        <td nowrap class=action_class onclick='action_delete_transition()'>\n");
      out
					.write("                                        ");
      out
					.print(ctx
							.getImageString(
									ResourceList.WORKFLOW_IMAGE_WFL_DELETE_TRANS,
									ctx
											.getMessage(
													ResourceList.WORKFLOW_INFO_DELETE_SELECTED_CUSTOM_TRANSITION)
											.toString())
							.toString());
      out
					.write("\n                                        </td>\n");
      out
					.write("                                      </tr>\n");
      out
					.write("                                    </table>\n");
      out.write("                                  </td>\n");
      out.write("                                </tr>\n");
      out.write("                              </table>\n");
      out.write("                            </div>\n");
      out.write("                          </div>\n");
      out
					.write("                          <div id=\"usr_trans\" class=\"usrtrans\" style=\"width:expression(top.document.body.clientWidth-30);\">\n");
      out.write("                            <table>\n");
      out
					.write("                              <tr id=user_def_transitions_row height=100%>\n");
      out.write("                              </tr>\n                            </table>\n");
      out.write("                          </div>\n                        </td>\n");
      out.write("                      </tr>\n                    </table>\n");
      out.write("                  </td>\n                </tr>\n");
      out.write("                <tr>\n                  <td>\n                  </td>\n");
      out.write("                </tr>\n              </table>\n\n");
      out.write("            </td>\n          </tr>\n        </table>\n");
      out.write("      </div>\n      <div id='toolbar' onselectstart='return false'>\n");
      out.write("        <table border=0 cellspacing=0 cellpadding=0 width=100%>\n");
      out.write("          <tr>\n");
      out
					.write("            <td style=\"padding-top:4\" valign=\"middle\">\n");
      out
					.write("              <div id='handle' title='Click to move toolbar up or down' align=\"absmiddl");
      out
					.write("e\" style=\"display='none'\"></div>\n            </td>\n            <td width=100% align=left>\n");
      out
					.write("              <table style=\"border-style: solid; border-width:1; border-color:000000\" cellspacing=0 cellpadding=2>\n");
      out.write("                <tr height=100%>\n");
      // Cells that call select_action(this) pass the cell element itself, so its id (ins_col,
      // ins_row, del_col and so on) identifies which grid action was chosen. Cells with id=custom
      // call their own function directly.
      out
					.write("                  <td nowrap id=ins_col    class=action_class onclick='select_action(this)'>\n");
      out
					.write("                  ");
      out
					.print(ctx
							.getImageString(
									ResourceList.WORKFLOW_IMAGE_WFL_INSERT_COL,
									ctx
											.getMessage(
													ResourceList.WORKFLOW_INFO_INSERT_COLUMN)
											.toString())
							.toString());
      out
					.write("\n                  </td>\n                  <td nowrap id=ins_row    class=action_class onclick='select_action(this)'>\n");
      out
					.write("                  ");
      out
					.print(ctx
							.getImageString(
									ResourceList.WORKFLOW_IMAGE_WFL_INSERT_ROW,
									ctx
											.getMessage(
													ResourceList.WORKFLOW_INFO_INSERT_ROW)
											.toString())
							.toString());
      out
					.write("\n                  </td>\n                  <td nowrap id=del_col    class=action_class onclick='select_action(this)'>\n");
      out
					.write("                  ");
      out
					.print(ctx
							.getImageString(
									ResourceList.WORKFLOW_IMAGE_WFL_DELETE_COL,
									ctx
											.getMessage(
													ResourceList.WORKFLOW_INFO_DELETE_COLUMN)
											.toString())
							.toString());
      out
					.write("\n                  </td>\n                  <td nowrap id=del_row    class=action_class onclick='select_action(this)'>\n");
      out
					.write("                  ");
      out
					.print(ctx
							.getImageString(
									ResourceList.WORKFLOW_IMAGE_WFL_DELETE_ROW,
									ctx
											.getMessage(
													ResourceList.WORKFLOW_INFO_DELETE_ROW)
											.toString())
							.toString());
      out
					.write("\n                  </td>\n                  <td nowrap id=move_row_up  class=action_class onclick='select_action(this)'>\n");
      out
					.write("                  ");
      out
					.print(ctx
							.getImageString(
									ResourceList.WORKFLOW_IMAGE_WFL_MOVEUP_ROW,
									ctx
											.getMessage(
													ResourceList.WORKFLOW_INFO_MOVE_ROW_UP)
											.toString())
							.toString());
      out
					.write("\n                  </td>\n                  <td nowrap id=move_row_down  class=action_class onclick='select_action(this)'>\n");
      out
					.write("                  ");
      out
					.print(ctx
							.getImageString(
									ResourceList.WORKFLOW_IMAGE_WFL_MOVEDOWN_ROW,
									ctx
											.getMessage(
													ResourceList.WORKFLOW_INFO_MOVE_ROW_DOWN)
											.toString())
							.toString());
      out
					.write("\n                  </td>\n                  <td nowrap id=move_col_left  class=action_class onclick='select_action(this)'>\n");
      out
					.write("                  ");
      out
					.print(ctx
							.getImageString(
									ResourceList.WORKFLOW_IMAGE_WFL_MOVELEFT_COL,
									ctx
											.getMessage(
													ResourceList.WORKFLOW_INFO_MOVE_COL_LEFT)
											.toString())
							.toString());
      out
					.write("\n                  </td>\n                  <td nowrap id=move_col_right class=action_class onclick='select_action(this)'>\n");
      out
					.write("                  ");
      out
					.print(ctx
							.getImageString(
									ResourceList.WORKFLOW_IMAGE_WFL_MOVERIGHT_COL,
									ctx
											.getMessage(
													ResourceList.WORKFLOW_INFO_MOVE_COL_RIGHT)
											.toString())
							.toString());
      out
					.write("\n                  </td>\n                  <td nowrap id=custom     class=action_class onclick='action_view_final_res()'>\n");
      out
					.write("                  ");
      out
					.print(ctx
							.getImageString(
									ResourceList.WORKFLOW_IMAGE_WFL_SET,
									ctx
											.getMessage(
													ResourceList.WORKFLOW_INFO_PREVIEW_FINAL_DIAGRAM)
											.toString())
							.toString());
      out
					.write("\n                  </td>\n                  <td nowrap id=custom     class=action_class onclick='action_view_final_res_reset()'>\n");
      out
					.write("                  ");
      out
					.print(ctx
							.getImageString(
									ResourceList.WORKFLOW_IMAGE_WFL_RESET,
									ctx
											.getMessage(
													ResourceList.WORKFLOW_INFO_RESET_TO_EDIT_MODE)
											.toString())
							.toString());
      out.write("\n");
      out
					.write("                  </td>\n                  <td nowrap id=view_linked  class=action_class onclick='select_action(this)'>");
      out
					.print(ctx
							.getMessage(
									ResourceList.WORKFLOW_INFO_VIEW_LINKED_STEPS)
							.toString());
      out.write("</td>\n");
      // Calls submit_save, which is defined in the script written at 565 and posts wfl_save_form.
      out
					.write("                  <td nowrap id=custom     class=action_class onclick='submit_save()'>");
      out
					.print(ctx
							.getMessage(ResourceList.WORKFLOW_INFO_SAVE)
							.toString());
      out.write("</td>\n");
      out.write("                </tr>\n              </table>\n\n");
      out.write("            </td>\n          </tr>\n        </table>\n");
      out.write("      </div>\n    </td>\n  </tr>\n</table>\n\n");
      out.write("<script>\n  ");
      // Emits the script text built by WorkflowGuiUtils from the context and the session workflow
      // at the start of the inline script block.
      out
					.print(WorkflowGuiUtils.getInitStepsFunction(ctx,
							workflow));
      // submit_save first calls action_view_final_res, then copies big_table.outerHTML into the
      // hidden wfl_html field and submits. That post is what reaches the save_wfl branch at 172.
      out.write("\n\n  function submit_save()\n  {\n    action_view_final_res();\n    var f = document.wfl_save_form;\n    f.wfl_html.value = big_table.outerHTML;\n    f.submit();\n  }\n\n  function init_table_and_transitions_all()\n  {\n");

	// An empty grid is built client-side with build_big_table(10,5). Restored markup is switched
	// back into edit mode with action_view_final_res_reset().
	if (build_empty_table)
	{
		out.println("build_big_table(10,5);\n");
	}
	else
	{
		out.println("action_view_final_res_reset();\n");
	}

      out.write("\n");
      out.write("      build_small_table(7,5);\n");
      out.write("      build_transitions();\n  }\n\n");
      // Runs as soon as the browser parses it: tables and transitions are set up first, then steps
      // are defined, checked against the table and placed in the toolbar, and finally
      // first_selected_object is selected.
      out
					.write("  init_table_and_transitions_all();\n  define_steps();\n  validate_steps_in_table();\n  place_steps_in_toolbar(true);\n  select_object(first_selected_object);\n\n");
      out.write("</script>\n");
      // The form posts back to this same page, since Tools.getURL receives this page's own id,
      // with doit=save_wfl.
      out
					.write("<form method=post name=wfl_save_form action='");
      out.print(Tools.getURL(ctx,
							ResourceList.PAGE_OBJ_WORKFLOW_EDIT_GUI));
      out.write("'>\n  <input type=hidden name=doit value=save_wfl>\n");
      out.write("  <input type=hidden name=wfl_id value=");
      // Written unquoted into the attribute. The save branch at 172 does not read wfl_id; it uses
      // the workflow held in the session.
      out.print(workflow.getId());
      out.write(">\n");
      out.write("  <input type=hidden name=wfl_html value=''>\n</form>\n\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n");
      out.write("\n");
      } catch (Throwable e) {
        // Default reaction to a rendering error: a script that moves the top window to the static
        // error page.
        String errorScript = "<script language=\"JavaScript\">\ntop.document.location.href = \""
            + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" + "</script>\n";
        try {
          // Only failures that are not AustinException are logged here.
          if (!(e instanceof AustinException)) {
            Logger.getLogger("jsp.footer").error("Not an AustinException", e);
          }
          // The stack trace replaces the redirect only when the configuration value
          // exception_visible is exactly "true" and the context reports an Austin user.
          if ("true".equals(Configuration.getValue("exception_visible", "")) && ctx.isAustin()) {
            // 1000 is only the starting capacity; CharArrayWriter grows to fit the full trace.
            CharArrayWriter stackTraceBuffer = new CharArrayWriter(1000);
            PrintWriter stackTraceWriter = new PrintWriter(stackTraceBuffer);
            e.printStackTrace(stackTraceWriter);
            errorScript = UtilBean.showError(ctx, stackTraceBuffer.toString());
            stackTraceWriter.close();
          }
        } catch (Throwable ignored) {
        } finally {
          // Runs even if logging or formatting failed, because the empty catch above swallows that
          // failure, so the response always gets whichever error script was last assigned.
          out.println(errorScript);
        }
      } finally {
        // Order matters: the context is cleaned up, the page timing is closed, and only then is a
        // transaction opened so that the performance dump is committed on its own. Any failure
        // rolls back, and the inner finally cleans up again.
        try {
          ctx.getDBContext().cleanUp();
          ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
          ctx.getDBContext().useTransaction();
          ctx.getPerfLog().dump();
          ctx.getDBContext().commit();
        } catch (Throwable e) {
          ctx.getDBContext().rollback();
          e.printStackTrace();
          Logger.getLogger("jsp.footer").error("Performance: rollback", e);
        } finally {
          ctx.getDBContext().cleanUp();
        }
        // Pairs with registerJSP at 138 and runs after the database work has finished.
        FuzaoThread.unregisterThread();
      }

      // forward to a URL requested while rendering the page
      if (null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet()) {
        StringBuffer forwardParams = new StringBuffer("");
        HashMap jspForwardParams = ctx.getGUIContext().getJSPForwardParams();
        if (null != jspForwardParams && jspForwardParams.size() > 0) {
          int paramIndex = 0;
          // The first entry is prefixed with "?" and the rest with "&"; for example {a=1, b=2}
          // gives "?a=1&b=2". Keys and values are appended unencoded, in HashMap iteration order.
          for (Map.Entry entry : (Set<Map.Entry>) jspForwardParams.entrySet()) {
            String key = (String) entry.getKey();
            String value = (String) entry.getValue();
            if (paramIndex == 0) {
              forwardParams.append("?" + key + "=" + value + "");
            } else {
              forwardParams.append("&" + key + "=" + value + "");
            }
            paramIndex++;
          }
        }
        // The query string's UTF-8 bytes are re-read as ISO8859-1, so each byte becomes one char.
        // ASCII text is unchanged, while "é" (two UTF-8 bytes) becomes two chars.
        String forwardURL = ctx.getGUIContext().getJSPForwardURL()
            + new String(forwardParams.toString().getBytes("UTF-8"), "ISO8859-1");
        // Cleared before forwarding so the stored URL is not followed again on a later request
        // that uses this context.
        ctx.getGUIContext().setJSPForwardURL(null);
        // clear() succeeds only while nothing has been flushed; output beyond the 8192-byte buffer
        // would already have been sent with autoFlush on.
        out.clear();
        pageContext.forward(forwardURL);
        return;
      }
      out.write("\n");
      out.write("\n");
      out.write("\n");
    } catch (Throwable t) {
      // Partly written output is dropped so that handlePageException can produce the error
      // response itself.
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(t);
    } finally {
      // Runs on every path, including the early returns at 134 and 657, so the page context is
      // always handed back to the factory.
      while (!_jspx_temporary_tags.empty())
        ((Tag) _jspx_temporary_tags.pop()).release();
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
