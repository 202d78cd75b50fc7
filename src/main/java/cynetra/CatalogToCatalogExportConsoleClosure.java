/*
 * Reads a JDBC result set row by row into export records and keeps only those whose source and
 * destination catalogs both pass a visibility check. A catalog passes if it resolves to a lookup
 * catalog, or if the session's security context grants the action id given at construction on that
 * catalog's id. The process method makes one pass over the rows, brackets the loop with a
 * performance-log iteration, and returns the kept records as an array. A row for which
 * processRecord yields null is counted but skipped. An exception while checking a single row drops
 * only that row.
 */
package cynetra;

import com.ibm.ccd.content.interfaces.ICatalog;

import common.context.AustinContext;
import common.error.AustinException;
import common.gendb.GenCtgCceCtlgCtlgExport;
import common.gendb.GenCtgCceCtlgCtlgExportTable;
import common.security.interfaces.ISecurityAccessHandler;
import common.util.Checks;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

class CatalogToCatalogExportConsoleClosure extends GenCtgCceCtlgCtlgExportTable
{
    private final catalog_to_catalog_export_console console;
    
    /**
     * Action id passed to hasAccess for both the source and the destination catalog of every row.
     */
    private final int lkpObjActionId;
    
    CatalogToCatalogExportConsoleClosure(final catalog_to_catalog_export_console console, final int lkpObjActionId)
    {
        this.console = console;
        this.lkpObjActionId = lkpObjActionId;
    }
    
    /**
     * Returns an Object that is always a GenCtgCceCtlgCtlgExport[], in result-set order; an empty
     * result set gives an empty array.
     */
    public Object process(final AustinContext ctx, final ResultSet rs) throws AustinException, SQLException
    {
        final ArrayList lst = new ArrayList();
        int count = 0;
        ctx.getPerfLog().beginIteration("catalog_to_catalog_export_console::AbstractRsProcessor::ReadingResultSet");
        while (rs.next())
        {
            ++count;
            // Builds the record from the current row; the catalog ids below are read from columns
            // 16 and 17 of that same row.
            final GenCtgCceCtlgCtlgExport record = GenCtgCceCtlgCtlgExportTable.processRecord(ctx, rs);
            if (record != null)
            {
                try
                {
                    final ICatalog srcCatalog = ctx.getCatalogMgr().getCatalogById(record.getSrcCatalogId());                
                    final int srcGroupId = Checks.OBJECT_GROUP_ID_DEFAULT_VALUE;
                    // getInt returns 0 for SQL NULL, so the wasNull test must come right after
                    // this read and before any other column is read.
                    int srcCatalogId = rs.getInt(16);
                    // Only a 0 that came from NULL is replaced: NULL becomes
                    // CATALOG_ID_DEFAULT_VALUE, a stored 0 stays 0, and 42 stays 42.
                    srcCatalogId = (srcCatalogId == 0) ? 
                                        ( rs.wasNull() ? Checks.CATALOG_ID_DEFAULT_VALUE : srcCatalogId) 
                                        : srcCatalogId;
                    
                    final ICatalog destCatalog = ctx.getCatalogMgr().getCatalogById(record.getDestCatalogId());                
                    final int destGroupId = Checks.OBJECT_GROUP_ID_DEFAULT_VALUE;
                    int destCatalogId = rs.getInt(17);
                    destCatalogId = (destCatalogId == 0) ? 
                                        ( rs.wasNull() ? Checks.CATALOG_ID_DEFAULT_VALUE : destCatalogId) 
                                        : destCatalogId;
                    
                    // Keep the export only if both catalogs are lookups or accessible
                    boolean isShownTransport = (null != srcCatalog && srcCatalog.isLkp())
                                                || ((ISecurityAccessHandler)ctx.getSecurityContext())
                                                                               .hasAccess(this.lkpObjActionId, srcCatalogId);
                    
                    // The && short-circuits, so when the source already fails, the destination
                    // lookup flag and access are never checked.
                    isShownTransport = isShownTransport && ((null != destCatalog && destCatalog.isLkp())
                                                            || ((ISecurityAccessHandler)ctx.getSecurityContext())
                                                                                           .hasAccess(this.lkpObjActionId, 
                                                                                                      destCatalogId));
                    if (isShownTransport)
                    {
                        lst.add(record);
                    }
                }
                catch (Exception e)
                {
                    // The trace is printed, the row is not added, and the loop goes on with the
                    // next row.
                    e.printStackTrace();
                }
            }
        }
        // The typed zero-length array makes toArray allocate a GenCtgCceCtlgCtlgExport[] of the
        // right size rather than an Object[].
        final Object[] arr = lst.toArray(new GenCtgCceCtlgCtlgExport[0]);
        ctx.getPerfLog().endIteration("catalog_to_catalog_export_console::AbstractRsProcessor::ReadingResultSet");
        return arr;
    }
}
