package com.ibm.ccd.content.common;

import java.sql.SQLException;

import com.ibm.ccd.content.interfaces.ILookupTable;
import com.ibm.ccd.element.interfaces.ISpec;

import common.context.AustinContext;
import common.error.AustinException;
import common.gendb.GenCtgLkpLookupTable;
import common.gendb.GenCtgLkpLookupTableTable;

/** The session's access to the lookup tables of its company, reached by AustinContext.getLkpMgr(). */
public class LookupTableMgr
{
    private final AustinContext ctx;

    public LookupTableMgr(AustinContext ctx)
    {
        this.ctx = ctx;
    }

    /** The company's lookup table of the id (at the version; 999999999 is the current one), or null. */
    public ILookupTable getById(int id, int version) throws AustinException
    {
        MutableLookupTable t = LookupTableCache.getInstance().get(ctx, id);
        return (t == null || t.getCompanyId() != ctx.getCompanyId()) ? null : t;
    }

    /** Whether the company has a lookup table of the name. */
    public boolean exists(String name) throws AustinException
    {
        try
        {
            return GenCtgLkpLookupTableTable.getByName(ctx, ctx.getCompanyId(), name) != null;
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }

    /**
     * Stores a new lookup table of the company of the name, its rows described by the spec, of the
     * type. The table is also a catalog of its type under the same id (no hierarchy, no access
     * control group): its rows are that catalog's items, so the item pages search and edit them.
     */
    public ILookupTable newLookupTable(String name, ISpec spec, String type) throws AustinException
    {
        try
        {
            int id = common.gendb.GenTable.nextId(ctx, "seq_ctg_ctg");
            String t = (type == null || type.length() == 0) ? MutableLookupTable.PLAIN_TYPE : type;
            GenCtgLkpLookupTable row = new GenCtgLkpLookupTable(id, ctx.getCompanyId(), name, spec.getId(), t);
            GenCtgLkpLookupTableTable.insert(ctx, row);
            common.gendb.GenCtgCtgCatalogTable.insert(ctx, id, ctx.getCompanyId(), name, t, spec.getId(), -1, -1, -1, -1,
                common.gendb.GenTable.nextId(ctx, "seq_ctg_ver"));
            return new MutableLookupTable(ctx, row);
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }

    /** The company's lookup tables, by name. */
    public ILookupTable[] getLookupTables() throws AustinException
    {
        try
        {
            GenCtgLkpLookupTable[] rows = GenCtgLkpLookupTableTable.getByCompany(ctx, ctx.getCompanyId());
            ILookupTable[] tables = new ILookupTable[rows.length];
            for (int i = 0; i < rows.length; i++)
            {
                tables[i] = new MutableLookupTable(ctx, rows[i]);
            }
            return tables;
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }

    /** Deletes the company's lookup table of the id; whether there was one. */
    public boolean delete(int id) throws AustinException
    {
        try
        {
            LookupTableCache.getInstance().remove(id);
            boolean deleted = GenCtgLkpLookupTableTable.delete(ctx, ctx.getCompanyId(), id) > 0;
            common.gendb.GenCtgCtgCatalog row = common.gendb.GenCtgCtgCatalogTable.getById(ctx, id);
            if (deleted && row != null && row.getCompanyId() == ctx.getCompanyId())
            {
                ctx.getCatalogMgr().deleteCatalog(id);
            }
            return deleted;
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }
}
