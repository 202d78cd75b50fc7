/*
 * Serves an alerts summary as a page whose only output is a script that hands an HTML table to
 * window.parent.AlertsModule.instance.setContent. _jspService authenticates and authorizes the
 * session's AustinContext, then calls renderAlerts(ctx). That method writes a heading row, one
 * block per company queue through renderAlerts(ctx, queue), and a last block for actionables
 * outside any queue through renderAlertsUnused. Both block builders tally actionables per event
 * group and level into maps of string counts, and pass each group's map to displayAlertGroup to
 * build one table row. After rendering, the context's database work is committed or rolled back,
 * and any forward URL set on the GUI context is followed last.
 */
package utils;

import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.context.AustinContext;
import common.db.QueryExec;
import common.error.AustinException;
import common.event.EventXML;
import common.gendb.GenEvtAcmActionableMessages;
import common.gendb.GenEvtAcmActionableMessagesTable;
import common.gendb.GenEvtActActionables;
import common.gendb.GenEvtActActionablesTable;
import common.gendb.GenQueMquQueue;
import common.gendb.GenQueMquQueueTable;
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

public class alertsServer extends HttpJspBase {

	/**
	 * Page object id of this page
	 */
	static int subMenu = ResourceList.PAGE_OBJ_ALERTS_SERVER;

	/**
	 * Builds the whole alerts table: a hidden form that queue header links fill with a queue id
	 * and post to alert_actionables.jsp in the right frame, a grey heading row with error, info
	 * and actionable icons, the per-queue blocks, and then the non-queue block. Any exception is
	 * swallowed, so the caller gets whatever markup was appended before it, possibly without the
	 * closing table tag.
	 */
	public String renderAlerts(AustinContext ctx) {
		StringBuffer ret = new StringBuffer();
		try{
			ret
				.append(
					"\n<form method='post' name='alert_detail_form' action='/alerts/alert_actionables.jsp' target=rightframe >\n"
						+ "   <input type=hidden name=event_level value='display'> \n"
						+ "   <input type=hidden name=queue_id > \n"
						+ "</form> ");

			ret.append(
				"<table width='100%' border=0 bgcolor='#336699' cellpadding=1 cellSpacing=0 style='border-bottom-style:solid; border-bottom-width:1' > \n ");
	
			// headings
			ret.append("<tr bgcolor='#e4e4e4'> \n ");
			ret.append("<td style='border-bottom-style:solid; border-bottom-width:1'><font color='#000000' size='1'><b>&nbsp;</b></font></td>\n");
			ret.append("<td style='border-bottom-style:solid; border-bottom-width:1; border-left-style:solid; border-left-width:1' align=center>  \n ");
			ret.append(ctx.getImageString(ResourceList.ALERTS_IMAGE_ALERT_ERROR_LEFTBAR_ICON, -1, -1, "center")).append(" </td> \n ");
			ret.append("<td style='border-bottom-style:solid; border-bottom-width:1; border-left-style:solid; border-left-width:1' align=center>  \n ");
			ret.append(ctx.getImageString(ResourceList.ALERTS_IMAGE_ALERT_INFO_LEFTBAR_ICON, -1, -1, "center")).append(" </td> \n ");
			ret.append("<td style='border-bottom-style:solid; border-bottom-width:1; border-left-style:solid; border-left-width:1' align=center>  \n ");
			ret.append(ctx.getImageString(ResourceList.ALERTS_IMAGE_ALERT_ACTIONABLE_LEFTBAR_ICON, -1, -1, "center")).append(" </td> \n ");
			ret.append("</tr> \n ");
	
			// One block per queue of the context's company; a queue with no event groups adds an
			// empty string.
			GenQueMquQueue[] queues = GenQueMquQueueTable.getByCompany(ctx, ctx.getCompanyId());
	
			for (int i = 0; i < queues.length; i++)
				ret.append( renderAlerts(ctx, queues[i]) );
				
			ret.append( renderAlertsUnused(ctx) );
	
			ret.append("</table>");
		}catch(Exception ex){;}
		return ret.toString();
	}

	/**
	 * Renders one queue: a white header cell whose link puts the queue id into alert_detail_form
	 * and submits it, then one row per event group of that queue. An AustinException prints its
	 * trace and appends a fixed error text after whatever was already built.
	 */
	public String renderAlerts( AustinContext ctx, GenQueMquQueue queue) {
	
		StringBuffer ret = new StringBuffer();
		try {
			 
			String[][] groups = QueryExec.getEventGroupsForQueue(ctx, ctx.getCompanyId(), queue.getQueueId());
	
			if(groups.length == 0)
				return "";
			
			// Every group starts with all five levels at the string "0"; counts are kept as
			// strings and reparsed on each increment.
			HashMap topInventory = new HashMap(groups.length);
			for (int i = 0; i < groups.length; i++) {
				HashMap m = new HashMap(4);
				m.put("ERR", "0");
				m.put("INF", "0");
				m.put("SYS", "0");
				m.put("WAR", "0");
				m.put("ACT", "0");
				topInventory.put(groups[i][0], m);
			}
	
			GenEvtAcmActionableMessages[] staleActionablex = (GenEvtAcmActionableMessages[]) QueryExec.getOrderedActionablesForCompanyQueueExternalQ(ctx, ctx.getCompanyId(), queue.getQueueId()).execute(GenEvtAcmActionableMessagesTable.inst());
			// Each actionable bumps the count for its type, used as the group, and its state, used
			// as the level; two ERR actionables of group X take X's ERR entry from "0" to "1" to
			// "2".
			for (int i = 0; i < staleActionablex.length; i++) {
	
				HashMap eventLevels = (HashMap) topInventory.get(staleActionablex[i].getType());
				String count = (String) eventLevels.get(staleActionablex[i].getState());
				eventLevels.put(staleActionablex[i].getState(), "" + (Integer.parseInt(count) + 1));
			}
	
			// top header 
			ret.append( "<td style='border-left-style:solid; border-left-width:1' align=left> <a href='' onclick='document.alert_detail_form.queue_id.value=\"").append(queue.getQueueId()).append("\"; document.alert_detail_form.submit(); return false'>")
				.append("<font color='#FFFFFF' size='1'>").append("<b>").append(queue.getName()).append("</b>").append("</font>").append("</a>").append("</td>");
	
			// message rows
			for (int i = 0; i < groups.length; i++) {
				// Rows alternate shading by index: even rows get f9f9f9 and odd rows ededed, so
				// groups 0, 1 and 2 shade light, dark, light.
				ret.append("<tr bgcolor=" + (i % 2 == 0 ? "f9f9f9" : "ededed") +" style='cursor:hand'>");
				ret.append( displayAlertGroup(ctx, (HashMap) topInventory.get(groups[i][0]), groups[i][0], false) );
				ret.append("</tr>");
			}
		} catch (AustinException ex) {		
			ex.printStackTrace();
			ret.append("Error Retrieving Links");
		}
		return ret.toString();
	}
	
	/**
	 * Produces the cells of one group row: a name cell, then ERR, INF and ACT count cells in the
	 * same order as the heading icons. When alertName equals an entry of EventXML.groups, the name
	 * is replaced by the localized message whose id sits at the same index of
	 * EventXML.groupsIndex; otherwise the raw name is shown. SYS and WAR counts are tallied by
	 * callers but have no column here.
	 */
	private static String displayAlertGroup(AustinContext ctx, HashMap alertLevels, String alertName, boolean display ) {
		String alertObj = alertName;
		
		for( int i=0; i < EventXML.groups.length; i++ ) {
			if(alertName.equals(EventXML.groups[i])) {
				alertObj = ctx.getMessage( ResourceList.getId((EventXML.groupsIndex[i]) ) ).toString();
				break;
			}
		}	
		
		String ret = "<td><font color='#000000' size='1'><b>" + alertObj + "</b></font></td>";
	
		// The map must hold numeric strings under these keys; a zero count renders a blank cell
		// instead of 0.
		int errorCount = Integer.parseInt(alertLevels.get("ERR").toString());
		int infoCount = Integer.parseInt(alertLevels.get("INF").toString());
		int actionableCount = Integer.parseInt(alertLevels.get("ACT").toString());
	
		// With display true, a positive count becomes a link calling AlertsModule.instance.preview
		// with the level code and the raw group name; with false it is plain text, as in queue
		// blocks.
		ret = ret 
			+ (errorCount > 0 ? 
				("<td style='border-left-style:solid; border-left-width:1' align=center>" 
					+ (display ? 
						("<a href=\"javascript:AlertsModule.instance.preview('ERR', '"+alertName+"')\"> "
							+ errorCount + " </a>") 
						:(errorCount + "")
					) 
					+ "</td>")
			:"<td style='border-left-style:solid; border-left-width:1' align=center> &nbsp; </td>");
	
		ret = ret 
		+ (infoCount > 0 ? 
			("<td style='border-left-style:solid; border-left-width:1' align=center>" +  (display ?  
			("<a href=\"javascript:AlertsModule.instance.preview('INF', '"+alertName+"')\"> " +  infoCount + " </a>") 
			:(infoCount + "")) + "</td>")
			:"<td style='border-left-style:solid; border-left-width:1' align=center> &nbsp; </td>");
		
		ret = ret 
		+ (actionableCount > 0 ? 
			"<td style='border-left-style:solid; border-left-width:1' align=center>" 
				+ (display ?
					("<a href=\"javascript:AlertsModule.instance.preview('ACT', '"+alertName+"')\"> "
						+ actionableCount + " </a>") 
					:(actionableCount + "")) + "</td>"
				: "<td style='border-left-style:solid; border-left-width:1' align=center> &nbsp; </td>"
			);
			
		return ret;		
	}


	/**
	 * Renders the block for actionables not tied to a queue: a header cell with the localized
	 * other-alerts label and one row per company event group, with linked counts. Unlike the queue
	 * variant, it emits the header even when there are no groups, and an AustinException appends
	 * the error text without printing a trace.
	 */
	public String renderAlertsUnused(AustinContext ctx) {
	
		StringBuffer ret = new StringBuffer();
		try {
			 
			String[][] groups = QueryExec.getEventGroups(ctx, ctx.getCompanyId());
	
			HashMap topInventory = new HashMap(groups.length);
			for (int i = 0; i < groups.length; i++) {
				HashMap m = new HashMap(4);
				m.put("ERR", "0");
				m.put("INF", "0");
				m.put("SYS", "0");
				m.put("WAR", "0");
				m.put("ACT", "0");
				topInventory.put(groups[i][0], m);
			}
	
			// Here the group comes from the event group name and the level from getLevel, instead
			// of from type and state as in the queue variant.
			GenEvtActActionables[] staleActionablex = (GenEvtActActionables[]) QueryExec.getOrderedActionablesForCompanyNonQueueQ(ctx, ctx.getCompanyId()).execute(GenEvtActActionablesTable.inst());
			for (int i = 0; i < staleActionablex.length; i++) {
	
				HashMap eventLevels = (HashMap) topInventory.get(staleActionablex[i].getEventGroupName());
				String count = (String) eventLevels.get(staleActionablex[i].getLevel());
				eventLevels.put(staleActionablex[i].getLevel(), "" + (Integer.parseInt(count) + 1));
			}
	
			// top header 
			ret.append("<td style='border-left-style:solid; border-left-width:1' align=left> " +
						"<font color='#FFFFFF' size='1'><b>"+ctx.getMessage(ResourceList.ALERTS_INFO_OTHER_ALERTS).toString()+"</b>"+
						"</font>").append("</td>");
	
			// message rows
			for (int i = 0; i < groups.length; i++) {
				ret.append("<tr bgcolor=" + (i % 2 == 0 ? "f9f9f9" : "ededed") +" style='cursor:hand'>");
				ret.append( displayAlertGroup(ctx, (HashMap) topInventory.get(groups[i][0]), groups[i][0], true) );
				ret.append("</tr>");
			}
		} catch (AustinException ex) {		
			ret.append("Error Retrieving Links");
		}
		return ret.toString();
	}

	/**
	 * Set once, under a lock on this servlet, after _jspx_init runs; the second check inside the
	 * lock stops two first requests from both initializing.
	 */
	private static boolean _jspx_inited = false;

	public final void _jspx_init() throws JspException {}

	/**
	 * Handles one request: prepares the page context, gets or creates the session's context, and
	 * sends unauthenticated users to the login page. It then checks page access, writes the alerts
	 * script, and settles the database transaction before any pending forward.
	 */
	public void _jspService(HttpServletRequest request, HttpServletResponse response)
		throws IOException, ServletException {
		JspFactory _jspxFactory = null;
		PageContext pageContext = null;
		HttpSession session = null;
		JspWriter out = null;
		Stack _jspx_TagHandlerStack = new Stack();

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
			pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
			pageContext.getServletContext();
			pageContext.getServletConfig();
			session = pageContext.getSession();
			out = pageContext.getOut();
			out.write(
				"<!-- \n"
					+ "-- Example Corp Confidential\n"
					+ "-- OCO Source Materials\n"
					+ "-- 5724-I68.\n"
					+ "-- (C) Copyright Example Corp. 2000, 2004 - All Rights Reserved.\n"
					+ "-- US Government Users Restricted Rights - Use, duplication or disclosure \n"
					+ "-- restricted by GSA ADP Schedule Contract with Example Corp.\n"
					+ "--> \n\n");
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
			out.write("\n");
			out.write("\n");
			out.write("\n");
			out.write("\n");
			out.write("\n");
			out.write("\n");
			out.write("\n");
			out.write("\n");
			out.write("\n");

			//Disable client-side caching
			response.setHeader("Pragma", "no-cache"); //HTTP 1.0
				response.setHeader("Expires", "-1"); //Prevents caching at the proxy server
				response.setHeader("Cache-Control", "no-cache"); //HTTP 1.1

			out.write("\n\n");
			out.write("\n\n");
			 response.setContentType("text/html; charset=" + Const.CHARSET_VALUE); 
			out.write("\n");
 common.context.AustinContext ctx = null;
				// Locking the session keeps two concurrent requests of one session from each
				// creating and storing a separate context.
				synchronized (session) {
					ctx =
						(common.context.AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
					if (ctx == null) {
						_jsp_bean_instantiate_ctx(pageContext);
						ctx =
							(common.context.AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
					}
				}
			out.write("\n");

				FuzaoRequest fuzaoReq = new FuzaoRequest(request);
				// When checkString yields a non-null trigo_login value, the context is
				// reinitialized from this request before the validity check.
				String trigoLoginValue = StringUtils.checkString(fuzaoReq.getParameter("trigo_login"), null);
				if (null != trigoLoginValue) {
					ctx.initializeContextFromRequest(fuzaoReq);
				}
				if (!((ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid()) {
					String url = null;
					// The current URL is kept as the post-login return address only for the secure
					// invoker page or a trigo_login request; otherwise null is stored, clearing
					// any earlier address. The buffer is cleared before forwarding so no page text
					// reaches the login response.
					if (subMenu == ResourceList.PAGE_OBJ_SECURE_INVOKER || null != trigoLoginValue) {
						url = fuzaoReq.getRequestURI() + "?" + fuzaoReq.getQueryString();
					}
					ctx.getGUIContext().setJSPForwardURL(url);
					out.write("\n");
					out.clear();
					pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
					return;
				}
				try {
					FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
					ctx.getPerfLog().reset();
					ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));
					// check access
					boolean noAccess =
						subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE
							&& subMenu != ResourceList.PAGE_OBJ_SIGN_OUT
							&& !((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(
								ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view"))
							&& subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY
							&& subMenu != ResourceList.PAGE_OBJ_RENDERER
							&& subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP
							&& subMenu != ResourceList.PAGE_OBJ_SIGN_OUT;
					boolean austinOnlyPage =
						ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();
					// Pages flagged for Austin users are also refused to other users, but a page
					// id starting with HELP_ is never refused, because indexOf returns 0 for it.
					boolean accessDenied =
						(noAccess || austinOnlyPage) && ctx.getPageId(subMenu).indexOf("HELP_") != 0;
					if (accessDenied) {
						// A denied page marks the context invalid but still renders, with empty
						// alert content.
						ctx.setValid(false);
					}
					ctx.getGUIContext().setCurrentSubMenu(subMenu);
					ctx.getCompanyId();
					out.write("\n\n");
					
					out.write("\n");
out.write("\n\n<html>\n<body>\n\n<script>\n    var alrt = window.parent.AlertsModule.instance;\n    var alerts_content = '");
// The table is escaped for JavaScript because it sits inside a single-quoted string literal in the
// script.
out.print(StringUtils.escapeForJS( accessDenied ? "" : renderAlerts(ctx) ));
out.write("';\n    alrt.setContent(alerts_content);\n</script>\n\n</body>\n</html>\n\n\n\n");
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
  
				} catch (Throwable tex) {
					// On any failure, the default output is a script that sends the top window to
					// the static error page. Only when the configuration value exception_visible
					// is "true" and the user is Austin does the stack trace, captured through a
					// CharArrayWriter, replace that script. Failures other than AustinException
					// are logged first, and the finally prints the message even if building the
					// trace throws.
					String msg =
						"<script language=\"JavaScript\">\n"
							+ "top.document.location.href = \""
							+ Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR)
							+ "\"\n"
							+ "</script>\n";
					try {
						if (!(tex instanceof AustinException)) {
							//an unhandled exception has occured
							Logger.getLogger("jsp.footer").error("Not an AustinException", tex);
						}
						if ("true".equals(Configuration.getValue("exception_visible", "")) && ctx.isAustin()) {
							CharArrayWriter arrayWriter = new CharArrayWriter(1000);
							PrintWriter writer = new PrintWriter(arrayWriter);
							tex.printStackTrace(writer);
							msg = UtilBean.showError(ctx, arrayWriter.toString());
							writer.close();
						}
					} catch (Throwable tex1) {
					} finally {
						out.println(msg); // show the error page
					}
				} finally {
					// save db context
					try {

						// Statements are cleaned up before the transaction is applied and
						// committed; a failure anywhere here rolls back, and the inner finally
						// cleans up again either way. The performance log closes the span opened
						// before rendering and is dumped before the commit.
						ctx.getDBContext().cleanUp(); //cleanup statements and Reldbms
						ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
						ctx.getDBContext().useTransaction(); //apply transaction
						ctx.getPerfLog().dump();
						ctx.getDBContext().commit();
					} catch (Throwable tex2) {
						ctx.getDBContext().rollback();
						tex2.printStackTrace();
						Logger.getLogger("jsp.footer").error("Performance: rollback", tex2);
					} finally {
						ctx.getDBContext().cleanUp();
					}

					// Pairs with the registerJSP call made before rendering and runs after the
					// database work.
					FuzaoThread.unregisterThread();
				}
				//build the forward url with its parameters
				if (null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet()) {
					StringBuffer sb = new StringBuffer("");
					HashMap param = ctx.getGUIContext().getJSPForwardParams();
					if (null != param && param.size() > 0) {
						int i = 0;
						Set paramSet = param.entrySet();
						for (Iterator iter = paramSet.iterator(); iter.hasNext();) {
							Map.Entry entry = (Map.Entry)iter.next();
							String name = (String)entry.getKey();
							String value = (String)entry.getValue();
							// The first parameter gets ? and later ones get &, in the map's
							// iteration order, so {a=1, b=2} may give ?a=1&b=2.
							if (i == 0) {
								sb.append("?" + name + "=" + value + "");
							} else {
								sb.append("&" + name + "=" + value + "");
							}
							i++;
						}
					}
					// convert utf-8 query string to iso8859_1 
					StringBuffer forwardURL =
						new StringBuffer().append(ctx.getGUIContext().getJSPForwardURL()).append(new String(sb.toString().getBytes("UTF-8"), "ISO8859-1"));
					ctx.getGUIContext().setJSPForwardURL(null);
					out.clear();
					pageContext.forward(forwardURL.toString());
					return;
				}
			out.write("\n");
			out.write("\n");
			out.write("\n\n\n\n");
		} catch (Throwable t) {
			// A failure outside the inner handling discards buffered output and passes the error
			// to the page context's error handling; the finally then releases leftover tag
			// handlers and the page context.
			if (out != null && out.getBufferSize() != 0)
				out.clearBuffer();
			if (pageContext != null)
				pageContext.handlePageException(t);
		} finally {
			while (!_jspx_TagHandlerStack.empty())
				((Tag) _jspx_TagHandlerStack.pop()).release();
			if (_jspxFactory != null)
				_jspxFactory.releasePageContext(pageContext);
		}
	}
	/**
	 * Creates a fresh AustinContext bean through Beans.instantiate with this class's loader and
	 * stores it in session scope under ctx, where the caller reads it again. A missing class
	 * becomes an InstantiationException, and any other failure is wrapped in a ServletException.
	 */
	private void _jsp_bean_instantiate_ctx(PageContext pageContext)
		throws ServletException, InstantiationException {
		try {
			java.lang.Object obj =
				Beans.instantiate(
					this.getClass().getClassLoader(),
					"common.context.AustinContext");
			pageContext.setAttribute("ctx", obj, PageContext.SESSION_SCOPE);
		} catch (ClassNotFoundException exc) {
			throw new InstantiationException(exc.getMessage());
		} catch (Exception exc) {
			throw new ServletException(
				" Cannot create bean of class " + "common.context.AustinContext",
				exc);
		}
	}
}
