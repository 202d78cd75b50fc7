/*
 * Answers category-hierarchy browse requests with XML, written straight into the page writer
 * inside a root trigo element. The service method first checks that the session holds a context
 * whose security context reports itself valid, then dispatches on the doit parameter to list one
 * page of child categories or one page of items in a category. Both branches resolve the optional
 * catalog and selection filters the same way, hand the actual query to TrigoTreeView and wrap its
 * output in results and category elements. Failures during dispatch become an error element placed
 * after any output already written, and the root element is closed in a finally block.
 */
package cynetra;

import com.ibm.ccd.content.common.EntryDataGatherer;
import com.ibm.ccd.content.common.ItemSecurity;
import com.ibm.ccd.content.interfaces.ICatalog;
import com.ibm.ccd.content.interfaces.ICatalogMgr;
import com.ibm.ccd.content.interfaces.ICategoryTree;
import com.ibm.ccd.content.interfaces.IItemProcessor;
import com.ibm.ccd.content.interfaces.ISelection;
import com.ibm.ccd.content.view.TrigoTreeView;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import common.appsvr.current.context.FuzaoRequest;
import common.context.AustinContext;
import common.db.Int1DProcessor;
import common.db.QueryExec;
import common.error.AustinException;
import common.locale.ResourceList;
import common.logger.Logger;
import common.security.interfaces.ISecurityAuthenticationHandler;
import common.util.Checks;
import common.util.FuzaoThread;
import common.util.StringUtils;

import java.io.IOException;
import java.io.Writer;
import java.util.Stack;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;

import org.apache.jasper.runtime.JspException;

/**
 *
 * This is the JSP page to browse categories and the items in them.
 * The result is returned as XML.
 *
 * The page has the following mandatory parameters:
 *      doit            - The flow type (GET_CATEGORIES|GET_ITEMS)
 *      count           - the number of children to return
 *      start           - the start offset
 *      ctrId           - category tree id
 *      catId           - the category id whose children will be browsed
 *      verId           - version id
 *
 *      ctgId           - Filter catalog id
 *      selId           - Filter selection id
 *      fruitful        - Suppress childless categories
 *      getItmCnt       - Return the item count of the browsed category
 *      getCatCnt       - Return the child category count of the browsed category
 */
public class hierarchyBrowser extends HttpJspBase
{
    static int subMenu = ResourceList.PAGE_OBJ_CAT_BROWSE_SELECT_POPUP;

    /** Logger instance */
    Logger logger = Logger.getLogger("jsp.hierarchyBrowser");

    /**
     * One-time initialisation flag, tested once without a lock and again inside the synchronized
     * block so that concurrent first requests run the init method only once.
     */
    private static boolean _jspx_inited = false;


    /**
     * Any doit value other than the two handled ones writes nothing, leaving an empty trigo
     * element. A missing doit throws a NullPointerException from equals, which the service method
     * reports as an unexpected error.
     */
    private static void processRequest(final AustinContext ctx,
                                       final HttpServletRequest request,
                                       final Writer out) throws Exception
    {
        String doit = request.getParameter("doit");

        if (doit.equals("GET_CATEGORIES"))
        {
            getCategories(ctx, request, out);
        }
        else if (doit.equals("GET_ITEMS"))
        {
            getItems(ctx, request, out);
        }

    }

    /**
     * Writes one results element holding the browsed category, its optional item count and one
     * page of its child categories. Missing or non-numeric count, start, ctrId, catId or verId
     * make Integer.parseInt throw, which surfaces as the generic error.
     */
    private static void getCategories(final AustinContext ctx,
                                      final HttpServletRequest request,
                                      final Writer out) throws Exception
    {
        // Read the mandatory arguments
        int count = Integer.parseInt(request.getParameter("count"));
        int start = Integer.parseInt(request.getParameter("start"));
        int ctrId = Integer.parseInt(request.getParameter("ctrId"));
        int catId = Integer.parseInt(request.getParameter("catId"));

        int ctgId = Checks.checkCatalogId(request.getParameter("ctgId"));

        int verId = Integer.parseInt(request.getParameter("verId"));
        int selId = Checks.checkSelectionId(request.getParameter("selId"));

        // --- Optional/Defaulting arguments
        String fruitful_str = request.getParameter("fruitful");

        // These parameters may or may not be present
        boolean getItmCnt = StringUtils.checkBoolean(request.getParameter("getItmCnt"), false);

        ICatalogMgr catalogMgr = ctx.getCatalogMgr();
        ICategoryTree ctrRef = catalogMgr.getCategoryTreeByIdVersion(ctrId, verId);
        ICatalog catRef = null;
        // When the catalog id fails the validity check, catRef stays null and is passed on as
        // null, both to the selection lookup and to the browse call.
        if (Checks.isCatalogIdValid(ctgId))
        {
            catRef = catalogMgr.getCatalogByIdVersion(ctgId, verId);
        }

        ISelection selRef = null;
        if (Checks.isSelectionIdValid(selId))
        {
            selRef = ctx.getCatalogMgr().getSelection(ctx, catRef, selId);
        }

        // The fruitful flag is on only for the exact string "true"; an absent parameter, "TRUE" or
        // "yes" all give false.
        EntryDataGatherer.OutputData outdata = TrigoTreeView.browseCategory(ctx, out, ctrRef,
            catId, catRef, verId, "true".equals(fruitful_str), selRef, true, start, count, true);
        // Columns read below: 0 is the child id, 2 its display text, 4 is non-null when the child
        // has children, and 5 is its item count as a decimal string.
        String[][] rows = outdata.queryResults;

        out.write("<results>");
        // Display the expanded category information
        int itemCnt = -1;
        if (getItmCnt)
        {
            // The same verId is passed for both version arguments, and only the first element of
            // the returned int array is used.
            itemCnt = ((int[]) QueryExec.getItemCountInCategoryQ(ctx, catId, verId, verId, ctrId, ctgId)
                               .execute(Int1DProcessor.inst()))[0];
        }
        out.write("<category id=\"" + catId + "\"" + (getItmCnt? " itemCnt=\"" + itemCnt + "\"" : "") + ">");
        // The count attribute comes from the browse result's resultCount, not from the requested
        // count or from rows.length.
        out.write("<categories start=\"" + start + "\" count=\"" + outdata.resultCount + "\">");
        for (int i = 0; i < rows.length; i++)
        {
            String[] row = rows[i];
            // A null in column 4 gives hasChildren="false"; any non-null value, whatever its
            // content, gives "true".
            boolean xpd = row[4] != null;
            // A null or non-numeric column 5 throws here, after earlier categories have already
            // been written, so the error element follows a partial results element.
            int icnt = Integer.parseInt(row[5]);

            out.write("<category id=\"" + row[0] + "\" hasChildren=\"" + xpd + "\">");
            out.write("<display><![CDATA[" + row[2] + "]]></display>");
            out.write("<items count=\"" + icnt + "\"></items>");
            out.write("</category>");
        }
        out.write("</categories>");
        out.write("</category>");
        out.write("</results>");
    }

    /**
     * Mirrors the category branch, but lists items through an ItemProcessor and can report the
     * child category count instead of the item count.
     */
    private static void getItems(final AustinContext ctx,
                                 final HttpServletRequest request,
                                 final Writer out) throws AustinException, IOException
    {
        // Read the mandatory arguments
        int count = Integer.parseInt(request.getParameter("count"));
        int start = Integer.parseInt(request.getParameter("start"));
        boolean simpleQuery = true;
        int ctrId = Integer.parseInt(request.getParameter("ctrId"));
        int catId = Integer.parseInt(request.getParameter("catId"));

        int ctgId = Checks.checkCatalogId(request.getParameter("ctgId"));

        int verId = Integer.parseInt(request.getParameter("verId"));
        int selId = Checks.checkSelectionId(request.getParameter("selId"));

        // --- Optional/Defaulting arguments
        // These parameters may or may not be present
        boolean getCatCnt = StringUtils.checkBoolean(request.getParameter("getCatCnt"), false);

        ICatalogMgr catalogMgr = ctx.getCatalogMgr();
        ICatalog catRef = null;
        if (Checks.isCatalogIdValid(ctgId))
        {
            catRef = catalogMgr.getCatalogByIdVersion(ctgId, verId);
        }

        ISelection selRef = null;
        if (Checks.isSelectionIdValid(selId))
        {
            selRef = catalogMgr.getSelection(ctx, catRef, selId);
        }

        // Kept at -1 and omitted from the output unless getCatCnt is true.
        int chcnt = -1;
        if (getCatCnt)
        {
            chcnt = QueryExec.getChildCatCount(ctx, ctrId, catId, verId, verId);
        }

        // The opening tags are written before the query runs, so everything ItemProcessor writes
        // lands inside this category element.
        out.write("<results><category" +
                    (getCatCnt? " count=\"" + chcnt + "\"" : "") +
                  ">");
        TrigoTreeView.queryAndProcessItemData(ctx, catRef, selRef, ctrId, catId, verId,
                new ItemProcessor(ctx, out, start), start, count, simpleQuery);
        out.write("</category></results>");
    }

    public final void _jspx_init() throws JspException
    {
    }

    /**
     * Sets up the page context, writes the XML prolog and the trigo root, checks the session
     * context, and dispatches the request.
     */
    public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException
    {
        JspFactory jspFactory = null;
        PageContext pageContext = null;
        JspWriter out = null;
        Stack<Tag> tagStack = new Stack<>();
        try
        {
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
            jspFactory = JspFactory.getDefaultFactory();
            response.setContentType("text/html;charset=ISO-8859-1");
            // Requests an 8192-byte buffer with autoflush and session support.
            pageContext = jspFactory.getPageContext(this, request, response, "", true, 8192, true);
            pageContext.getServletContext();
            pageContext.getServletConfig();
            pageContext.getSession();
            out = pageContext.getOut();
            // Replaces the text/html content type set above, so the page declares UTF-8 XML.
            response.setContentType("text/xml;charset=UTF-8");
            out.write("<?xml version=\"1.0\"?>\n");
            out.write(" \n\n\n\n");
            out.write("\n\n");
            out.write("\n");
            out.write("\n\n");

            FuzaoThread.registerJSP("HierarchyBrowserServer");

            // All further processing uses the wrapped request, including the session lookup that
            // supplies the context.
            HttpServletRequest fuzaoReq = new FuzaoRequest(request);
            AustinContext ctx = null;

            // Error information
            String errType = null;
            String errMessage = null;

            // Written before the session check so that both the normal results and any error
            // element end up inside the root element.
            out.println("<trigo>");
            try
            {
                ctx = (AustinContext)fuzaoReq.getSession().getAttribute("ctx");
                // A missing context or one whose security context is not valid produces a typed
                // SESSION_INVALID error instead of running the request.
                if ( ctx==null || !((ISecurityAuthenticationHandler)ctx.getSecurityContext()).isValid() )
                {
                    errType = "SESSION_INVALID";
                    errMessage = "Invalid Session";
                }
                else
                {
                    processRequest(ctx, fuzaoReq, out);
                }
            }
            catch (Throwable thr)
            {
                // errType stays null here, so the error element has no type attribute. The details
                // go only to the log, and any partial output already written stays in place.
                logger.error("", thr);
                errMessage = "Unexpected Error Occurred";
            }
            finally
            {
                if (errMessage!=null)
                {
                    out.println("<error");
                    if (errType!=null)
                    {
                        out.println(" type=\"" + errType + "\"");
                    }
                    out.println("><![CDATA[");
                    out.println(errMessage);
                    out.println("]]></error>");
                }
                out.println("</trigo>");
            }

            out.write("\n\n\n");
            out.write("\n\n");
        }
        catch (Throwable thr)
        {
            // Reached only if something outside the inner try fails. Unflushed buffered output is
            // discarded before the page context handles the exception.
            if (out != null && out.getBufferSize() != 0)
            {
                out.clearBuffer();
            }
            if (pageContext != null)
            {
                pageContext.handlePageException(thr);
            }
        }
        finally
        {
            while (!tagStack.empty())
            {
                tagStack.pop().release();
            }
            if (jspFactory != null)
            {
                // Returns the page context to the factory even when the request failed.
                jspFactory.releasePageContext(pageContext);
            }
        }
    }

    // Internal item processor class
    private static class ItemProcessor implements IItemProcessor
    {
        /**
         * Stored by the constructor but not read by any of the callbacks shown.
         */
        AustinContext m_ctx;
        Writer m_out;
        /**
         * Echoed as the start attribute of the items element only; it is not used to skip items.
         */
        int m_startIdx;

        public ItemProcessor(final AustinContext ctx, final Writer out, int startIdx)
        {
            m_ctx = ctx;
            m_out = out;
            m_startIdx = startIdx;
        }

        /**
         * Writes the opening items element, with cnt reported as its count attribute.
         */
        public void preProcess(int cnt) throws IOException
        {
            m_out.write("<items start=\"" + m_startIdx + "\" count=\"" + cnt + "\">");
        }

        public void postProcess() throws IOException
        {
            m_out.write("</items>");
        }

        /**
         * Writes one item element. The id goes out raw, the pk and description go inside CDATA
         * sections, and the item security argument is not used.
         */
        public void processItem(int id, String pk, String dsc, ItemSecurity itmsecurity) throws IOException
        {
            m_out.write("<item id=\"" + id + "\"><pk><![CDATA[" + pk + "]]></pk>" +
                        "<display><![CDATA[" + dsc + "]]></display>" +
                        "</item>");
        }

    } // ItemProcessor class end
}
