package com.ibm.ccd.content.common;

import java.io.Serializable;
import java.sql.SQLException;

import com.ibm.ccd.content.interfaces.ICatalogMgr;
import com.ibm.ccd.element.common.Spec;
import com.ibm.ccd.element.common.SpecLoader;
import com.ibm.ccd.element.interfaces.IMutableSpec;
import com.ibm.ccd.element.interfaces.ISpec;
import com.ibm.ccd.element.interfaces.ISpecView;
import com.ibm.ccd.element.view.SpecView;

import common.context.AustinContext;
import common.error.AustinException;
import common.gendb.GenCtgNodNode;
import common.gendb.GenCtgNodNodeTable;
import common.gendb.GenCtgSpcSpecification;
import common.gendb.GenCtgSpcSpecificationTable;

/** The session's access to the product data of its company, reached by AustinContext.getCatalogMgr(). */
public class CatalogMgr implements ICatalogMgr, Serializable
{
    private final transient AustinContext ctx;

    public CatalogMgr(AustinContext ctx)
    {
        this.ctx = ctx;
    }

    public ISpec getSpecById(int specId) throws AustinException
    {
        return SpecLoader.getInstance().getSpec(ctx, specId);
    }

    public IMutableSpec getMutableSpecById(int specId) throws AustinException
    {
        return SpecLoader.getInstance().load(ctx, specId);
    }

    public IMutableSpec getMutableSpecByName(String name, int companyId) throws AustinException
    {
        try
        {
            GenCtgSpcSpecification row = GenCtgSpcSpecificationTable.getByName(ctx, name, companyId);
            return (row == null) ? null : getMutableSpecById(row.getId());
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }

    public String getSpecNameById(int specId) throws AustinException
    {
        ISpec spec = getSpecById(specId);
        return (spec == null) ? null : spec.getName();
    }

    public String getCatalogNameById(int catalogId) throws AustinException
    {
        String[][] rows = (String[][]) new common.db.Query(ctx, "select ctg_name from tctg_ctg_catalog where ctg_id = ? and ctg_next_version_id = 999999999",
            new Object[] { Integer.valueOf(catalogId) }).execute(common.db.String2DProcessor.inst());
        return (rows.length == 0) ? null : rows[0][0];
    }

    public String getCategoryTreeNameById(int categoryTreeId) throws AustinException
    {
        try
        {
            common.gendb.GenCtgCtrCategoryTree ctr = common.gendb.GenCtgCtrCategoryTreeTable.getById(ctx, categoryTreeId);
            return (ctr == null) ? null : ctr.getName();
        }
        catch (SQLException e)
        {
            throw new AustinException("Cannot read the hierarchy " + categoryTreeId, e);
        }
    }

    public ISpec getSpecByNodeIdVersion(int nodeId, int versionId) throws AustinException
    {
        try
        {
            GenCtgNodNode node = GenCtgNodNodeTable.getByIdVersion(ctx, ctx.getCompanyId(), nodeId, versionId, versionId);
            return (node == null) ? null : getSpecById(node.getSpecId());
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }

    public IMutableSpec newSpec()
    {
        Spec spec = new Spec(ctx);
        spec.setCompanyId(ctx.getCompanyId());
        return spec;
    }

    public ISpecView getSpecView(IMutableSpec spec, boolean readOnly)
    {
        return new SpecView(ctx, (Spec) spec, readOnly);
    }
}
