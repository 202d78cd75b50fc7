/*
 * Answers XML requests about an attribute group, with the action picked by the "doit" parameter:
 * list its specs, list one spec's attributes, add an attribute selection, or delete one.
 * _jspService takes the context from the session attribute "ctx", runs the action, and wraps all
 * output in an attributeGroupServer element. add and del each run in their own transaction. After
 * an add, the spec and attribute it records in FirstDataAdded steer specList and getAttrsForSpec
 * to the pages holding them. Both list writers page with the start and max-result request
 * parameters, and step back one page when start equals the count.
 */
package cynetra;

import com.ibm.ccd.element.common.AttrGroup;
import com.ibm.ccd.element.common.AttributeSelection;
import com.ibm.ccd.element.common.SpecNodeId;
import com.ibm.ccd.element.common.StaticAttributeSelection;

import common.appsvr.current.context.FuzaoRequest;
import common.context.AustinContext;
import common.db.IQuery;
import common.db.Int1DProcessor;
import common.error.AustinException;
import common.locale.ResourceList;
import common.logger.Logger;
import common.util.FuzaoThread;
import common.util.SQLConstJava;
import common.util.StringUtils;
import common.util.XMLUtils;

import java.io.IOException;
import java.io.StringReader;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.Tag;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;

public class attributeGroupServer extends com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase {


  public attributeGroupServer( ) {
  }

  static int subMenu = ResourceList.PAGE_OBJ_CATALOG_EXPLORER_SERVER;
  private static Logger logger = Logger.getLogger("jsp.catalogExplorerServer");

  private static boolean _jspx_inited = false;

  public final void _jspx_init() throws org.apache.jasper.runtime.JspException {
  }

  // write one page of the attributes of a specification as a nodeList; if
  // node_id is given and lies outside the requested page, the page holding
  // that node is written instead
  private static void getAttrsForSpec(AustinContext austinCtx, HttpServletRequest req, JspWriter out, int spec_id, int node_id) throws AustinException, IOException
  {
    // A missing or non-numeric parameter makes Integer.parseInt throw NumberFormatException, which
    // reaches the Throwable handler in _jspService.
    int att_group_id = Integer.parseInt(req.getParameter("attr_group_id"));
    int version_id = 999999999;
    int nodeStart = Integer.parseInt(req.getParameter("node_start"));
    int nodeMaxRes = Integer.parseInt(req.getParameter("node_max_res"));

    IQuery query = austinCtx.getDBContext().newQuery(
    	SQLConstJava.attributeGroupServerGetAttrsForSpecQuery(spec_id, att_group_id, version_id, "N")
    );
    // The count is read before paging, because every page bound below is clipped against it.
    int nodeCount = ((int[]) query.getCountQuery().execute(Int1DProcessor.inst()))[0];

    // Stepping back one page when start equals the count keeps the range inside the data: count
    // 40, start 40, max 20 gives start 20. A count of 0 skips this, so start stays as requested.
    if (nodeCount != 0 && nodeStart == nodeCount)
    	nodeStart -= nodeMaxRes;

    // The end is clipped to the count: start 20, max 20, count 35 gives end 35.
    int nodeEnd = Math.min(nodeStart + nodeMaxRes, nodeCount);

    // The row-number and range queries below must both use this ordering, so that the page
    // positions they compute agree.
    if (nodeCount > 0)
    	query = query.getOrderByQuery("noh_order", true);

    // The node is looked up only when the rows span more than one page and a node was named. If
    // its row lies outside the window, start moves to the page boundary holding it: row 47, max 20
    // gives start 40 and end min(60, count).
    if (nodeCount > nodeMaxRes && node_id != -1) {
    	int row_number = ((int[]) query.getRowNumberQuery(new String []{"nod_id"}, "nod_id="+node_id).execute(Int1DProcessor.inst()))[0];
    	if (row_number < nodeStart || row_number >= nodeEnd) {
            nodeStart = (row_number / nodeMaxRes) * nodeMaxRes;
    		nodeEnd = Math.min(nodeStart + nodeMaxRes, nodeCount);
    	}
    }
    // The start, end and count attributes are written even when there are no rows, so the client
    // always sees the paging state.
    out.println("<nodeList start=\"" + nodeStart + "\"  end=\"" + nodeEnd + "\" count=\"" + nodeCount + "\">");

    if ( nodeCount > 0 ) {
      // Column 0 is the name, 1 the id and 2 a flag; dynamic is true for any flag other than "L".
      // Only the name is escaped.
      String [][] nodes = (String [][]) query.getRangeQuery(nodeStart, nodeEnd).execute();
      for ( int i = 0; i < nodes.length; i++ ) {
        out.println("<node id=\"" + nodes [i][1] + "\" dynamic=\"" + !"L".equals(nodes[i][2]) + "\">" + StringUtils.escapeForHTML(nodes[i][0]) + "</node>");
      }
    }

    out.println("</nodeList>");
  }


  /**
   * When spec_id is absent nothing is written, not even an empty nodeList.
   */
  private static void getAttrsForSpec(AustinContext austinCtx,
                                     HttpServletRequest req,
                                     JspWriter out) throws AustinException, IOException {

    if (req.getParameter("spec_id") != null)
      getAttrsForSpec(austinCtx, req, out, Integer.parseInt(req.getParameter("spec_id")), -1);
  }

  private static void specList(AustinContext austinCtx,
                             HttpServletRequest req,
                             JspWriter out) throws AustinException, IOException {

    // -1 means no spec needs to be brought into view.
    specList(austinCtx, req, out, -1);
  }


  private static void specList(AustinContext austinCtx,
                             HttpServletRequest req,
                             JspWriter out, int spec_id) throws AustinException, IOException {

    int att_group_id = Integer.parseInt(req.getParameter("attr_group_id"));
    // Rows are kept only when their version range, from agn_version_id to agn_next_version_id,
    // covers this value.
    int version_id = 999999999;
    int specStart = Integer.parseInt(req.getParameter("spec_start"));
    int specMaxRes = Integer.parseInt(req.getParameter("spec_max_res"));

    // The first branch tags specs whose agn_included is neither R nor N with root 0, and the
    // second tags specs with R with root 1. The join to spc supplies the names.
    IQuery query = austinCtx.getDBContext().newQuery(
    	"select spc_name, spc_id, root from spc, " +
    	"((select distinct agn_spec_id, 0 root from agn where agn_version_id <= " +
    	version_id + " and agn_next_version_id >= " + version_id +
        " and agn_attr_group_id = " + att_group_id + " and agn_included != '" + "R" +
        "' and agn_included != '" + "N" + "') union all " +
    	"(select distinct agn_spec_id, 1 root from agn where agn_version_id <= " +
    	version_id + " and agn_next_version_id >= " + version_id +
        " and agn_attr_group_id = " + att_group_id + " and agn_included = '" + "R" + "')) " +
    	" " +
    	" where spc_id = agn_spec_id "
    );
    int specCount = ((int[]) query.getCountQuery().execute(Int1DProcessor.inst()))[0];

    // This is the same step-back rule as for nodes: count 40, start 40, max 20 gives start 20.
    if (specCount != 0 && specStart == specCount)
    	specStart -= specMaxRes;

    int specEnd = Math.min(specStart + specMaxRes, specCount);

    // Ordering by upper(spc_name) sorts names regardless of case, and the row-number lookup below
    // depends on that order.
    if (specCount > 0)
    	query = query.getOrderByQuery("upper(spc_name)", true);

    // When the requested spec is outside the current window, the list jumps to its page: row 5,
    // max 3 gives start 3.
    if (specCount > specMaxRes && spec_id != -1) {
    	int row_number = ((int[]) query.getRowNumberQuery(new String []{"spc_id"}, "spc_id="+spec_id).execute(Int1DProcessor.inst()))[0];
    	if (row_number < specStart || row_number >= specEnd) {
            specStart = (row_number / specMaxRes) * specMaxRes;
    		specEnd = Math.min(specStart + specMaxRes, specCount);
    	}
    }
    out.println("<specList start=\"" + specStart + "\"  end=\"" + specEnd + "\" count=\"" + specCount + "\">");

    if ( specCount > 0 ) {
      String [][] specs = (String [][]) query.getRangeQuery(specStart, specEnd).execute();
      for ( int i = 0; i < specs.length; i++ ) {
        // dynamic is true only for rows from the R branch, where root is 1.
        out.println("<spec id=\"" + specs [i][1] + "\" dynamic=\"" + ("1".equals(specs[i][2])) + "\">" + StringUtils.escapeForHTML(specs[i][0]) + "</spec>");
      }
    }
    out.println("</specList>");
  }


  // given an attributeSelection xml, find out what it is selecting and
  // delete it from the attribute group
  private static void del(AustinContext austinCtx,
                          HttpServletRequest req) throws Exception {

    Document doc;

    int att_group_id = Integer.parseInt(req.getParameter("attr_group_id"));
    String attributeSelection = req.getParameter("attribute_selection");

    // The root element's type attribute decides the class: "static" builds a
    // StaticAttributeSelection, and any other value builds an AttributeSelection.
    doc = XMLUtils.read(new StringReader(attributeSelection), false, false);

    // rollback becomes false only after commit succeeds, so any exception before that rolls back
    // in finally. AustinException is printed and swallowed, so the caller still writes the lists;
    // other exceptions propagate after the rollback.
    boolean rollback = true;
    try {
      austinCtx.getDBContext().useTransaction();

      if (XPathAPI.selectSingleNode(doc.getDocumentElement(), "@type").getNodeValue().equals("static"))
        AttrGroup.remove(austinCtx, att_group_id, new StaticAttributeSelection(austinCtx, attributeSelection));
      else
        AttrGroup.remove(austinCtx, att_group_id, new AttributeSelection(austinCtx, attributeSelection));

      austinCtx.getDBContext().commit();
      rollback = false;
    } catch (AustinException ex) {
      ex.printStackTrace();
    } finally {
      if (rollback)
        austinCtx.getDBContext().rollback();
    }
  }

  // add it to the attribute group and record the first spec and attribute
  // added; both are reset to -1 when the transaction is rolled back
  private static void add(AustinContext austinCtx,
                          HttpServletRequest req,
                          FirstDataAdded first) throws Exception {

    Document doc;

    int att_group_id = Integer.parseInt(req.getParameter("attr_group_id"));
    String attributeSelection = req.getParameter("attribute_selection");

    doc = XMLUtils.read(new StringReader(attributeSelection), false, false);

    boolean rollback = true;
    try {
      austinCtx.getDBContext().useTransaction();

      // For static selections the first spec and node added come from the selection object after
      // AttrGroup.add has run.
      if (XPathAPI.selectSingleNode(doc.getDocumentElement(), "@type").getNodeValue().equals("static")) {
        StaticAttributeSelection ss = new StaticAttributeSelection(austinCtx, attributeSelection);
        AttrGroup.add(austinCtx, att_group_id, ss);

        SpecNodeId sni = ss.getFirstSpecNodeAdded();
        first.specId = sni.getSpecId();
        first.attrId = sni.getNodeId();
      } else {
        AttributeSelection ss = new AttributeSelection(austinCtx, attributeSelection);
        // A spec-only selection sets only specId, so attrId stays -1 and getAttrsForSpec skips the
        // row-number lookup.
        if (ss.isSpecOnly())
          first.specId = AttrGroup.addDynamicSpecs(austinCtx, att_group_id, ss);
        else {
          // The returned array holds the spec id at index 0 and the node id at index 1.
          int [] sn = AttrGroup.add(austinCtx, att_group_id, ss);
          first.specId = sn[0];
          first.attrId = sn[1];
        }
      }

      austinCtx.getDBContext().commit();
      rollback = false;
    } catch (AustinException ex) {
      ex.printStackTrace();
    } finally {
      // Resetting both ids to -1 makes the following list calls write the requested pages instead
      // of jumping to rolled-back data.
      if (rollback) {
        austinCtx.getDBContext().rollback();
        first.specId = -1;
        first.attrId = -1;
      }
    }
  }

  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {

    JspFactory _jspxFactory = null;
    javax.servlet.jsp.PageContext pageContext = null;
    HttpSession session = null;
    ServletContext application = null;
    ServletConfig config = null;
    JspWriter out = null;
    Object page = this;
    JspWriter _jspx_out = null;
    java.util.Stack _jspx_iStack = new java.util.Stack();


    try {
      // The static flag is checked again inside the lock, so _jspx_init runs at most once even
      // when several requests arrive together.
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
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"", true, 8192, true);
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      // This replaces the HTML content type set earlier, before any body is written, so the
      // response is sent as UTF-8 XML.
      response.setContentType("text/xml;charset=UTF-8");
      out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
      out.write("\n\n");
      out.write("\n");

  AustinContext austinCtx = null;
  FuzaoThread.registerJSP("AttributeGroupServer");
  FuzaoRequest requ = new FuzaoRequest(request);

  // This starts with both ids at -1 and is only filled by an ADD request.
  FirstDataAdded specRet = new FirstDataAdded();

  out.println("<attributeGroupServer>");

  try {
    HttpSession httpSess = ((HttpServletRequest)requ).getSession();
    // If the session has no "ctx" attribute, austinCtx stays null and the helpers fail inside the
    // try below.
    austinCtx = (AustinContext) httpSess.getAttribute("ctx");

    String doit = StringUtils.checkString(requ.getParameter("doit"), "");
    // A doit value that matches no branch writes only the empty root element.
    if (doit != null) {

      if (doit.equals("SPEC_LIST")) {
        specList(austinCtx, requ, out);
      } else
      if (doit.equals("ADD")) {
        add(austinCtx, requ, specRet);
        // This writes the selected element, then the spec list paged to the added spec, then that
        // spec's attributes paged to the added node.
        out.println(specRet);
        specList(austinCtx, requ, out, specRet.specId);
        getAttrsForSpec(austinCtx, requ, out, specRet.specId, specRet.attrId);
      } else
      if (doit.equals("DEL")) {
        // After a delete, both lists are rebuilt from the request's own paging and spec_id
        // parameters.
        del(austinCtx, requ);
        specList(austinCtx, requ, out);
        getAttrsForSpec(austinCtx, requ, out);
      } else
      if (doit.equals("GET_ATTRS_FOR_SPEC")) {
        getAttrsForSpec(austinCtx, requ, out);
      }
    }
  } catch(Throwable t) {
    t.printStackTrace();
  } finally {
    FuzaoThread.unregisterThread();
    // The closing tag is written in finally, so it follows whatever partial output came before.
    out.println("</attributeGroupServer>");
  }

      out.write("\n\n");
      out.write("\n");
    } catch (Throwable t) {
      // Buffered output is discarded before the error is handed to the page context's exception
      // handling.
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(t);
    } finally {
      while (!_jspx_iStack.empty())
        ((Tag) _jspx_iStack.pop()).release();
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }

  /**
   * This is a non-static inner class, so each instance is tied to the servlet instance. -1 in
   * either field means nothing was added.
   */
  private class FirstDataAdded {
    int specId = -1, attrId = -1;
    public String toString() {
      // toString supplies the selected element that ADD prints.
      return "<selected><spec id=\"" + specId + "\" />\n<node id=\"" + attrId + "\" /></selected>";
    }
  }
}
