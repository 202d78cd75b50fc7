package com.ibm.ccd.workflow.common;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import com.ibm.ccd.element.interfaces.IContainer;
import com.ibm.ccd.workflow.interfaces.ICollaborationArea;
import com.ibm.ccd.workflow.interfaces.IWorkflow;

import common.context.AustinContext;
import common.error.AustinException;
import common.gendb.GenWflCoaCollaborationArea;
import common.gendb.GenWflCoaCollaborationAreaTable;
import common.gendb.GenWflWfdWorkflowDef;
import common.gendb.GenWflWfdWorkflowDefTable;
import common.gendb.GenWflWfsWorkflowStepTable;

/** The session's access to the workflow definitions and collaboration areas of its company, reached by AustinContext.getWorkflowMgr(). */
public class WorkflowMgr
{
    private final AustinContext ctx;

    public WorkflowMgr(AustinContext ctx)
    {
        this.ctx = ctx;
    }

    /** A new, unsaved workflow of the company. */
    public IWorkflow newWorkflow()
    {
        return new Workflow(ctx);
    }

    /** The company's workflow of the id with its steps, or null. */
    public IWorkflow getWorkflowById(int id) throws AustinException
    {
        try
        {
            GenWflWfdWorkflowDef row = GenWflWfdWorkflowDefTable.getById(ctx, id);
            if (row == null || row.getCompanyId() != ctx.getCompanyId())
            {
                return null;
            }
            return Workflow.fromDB(ctx, row);
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }

    /** The company's workflow of the name with its steps, or null. */
    public IWorkflow getWorkflowByName(String name) throws AustinException
    {
        try
        {
            GenWflWfdWorkflowDef row = GenWflWfdWorkflowDefTable.getByName(ctx, ctx.getCompanyId(), name);
            return (row == null) ? null : Workflow.fromDB(ctx, row);
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }

    /** Deletes the company's workflow of the id and its steps. */
    public void delWorkflowById(int id) throws AustinException
    {
        try
        {
            GenWflWfdWorkflowDef row = GenWflWfdWorkflowDefTable.getById(ctx, id);
            if (row != null && row.getCompanyId() == ctx.getCompanyId())
            {
                GenWflWfsWorkflowStepTable.deleteByWflId(ctx, id);
                GenWflWfdWorkflowDefTable.delete(ctx, id);
            }
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }

    /** The collaboration area rows read, by id (Integer); cleared whenever an area is written. */
    private static final Map AREA_CACHE = new HashMap();

    private GenWflCoaCollaborationArea areaRow(int id) throws SQLException
    {
        synchronized (AREA_CACHE)
        {
            GenWflCoaCollaborationArea row = (GenWflCoaCollaborationArea) AREA_CACHE.get(Integer.valueOf(id));
            if (row == null)
            {
                row = GenWflCoaCollaborationAreaTable.getById(ctx, id);
                if (row != null)
                {
                    AREA_CACHE.put(Integer.valueOf(id), row);
                }
            }
            return row;
        }
    }

    /** Forgets the collaboration areas read, so that the next read gets them from the database. */
    public static void clearCollaborationAreaCache()
    {
        synchronized (AREA_CACHE)
        {
            AREA_CACHE.clear();
        }
    }

    /** The company's collaboration area of the id, or null. */
    public ICollaborationArea getCollaborationAreaById(int id) throws AustinException
    {
        try
        {
            GenWflCoaCollaborationArea row = areaRow(id);
            return (row == null || row.getCompanyId() != ctx.getCompanyId()) ? null : new CollaborationArea(ctx, row);
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }

    /** The company's collaboration area of the name, or null. */
    public ICollaborationArea getCollaborationAreaByName(String name) throws AustinException
    {
        try
        {
            GenWflCoaCollaborationArea row = GenWflCoaCollaborationAreaTable.getByName(ctx, ctx.getCompanyId(), name);
            return (row == null) ? null : new CollaborationArea(ctx, row);
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }

    /** The company's collaboration areas, by name. */
    public ICollaborationArea[] getCollaborationAreas() throws AustinException
    {
        try
        {
            GenWflCoaCollaborationArea[] rows = GenWflCoaCollaborationAreaTable.getByCompany(ctx, ctx.getCompanyId());
            ICollaborationArea[] areas = new ICollaborationArea[rows.length];
            for (int i = 0; i < rows.length; i++)
            {
                areas[i] = new CollaborationArea(ctx, rows[i]);
            }
            return areas;
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }

    /** A new collaboration area of the name with the workflow on the source container (a catalog or hierarchy), not yet stored. */
    public ICollaborationArea newCollaborationArea(String name, IWorkflow workflow, IContainer container)
    {
        return new CollaborationArea(ctx, name, workflow, container);
    }

    /** The {spec id, node id} pairs of the attribute collection's members, for the screens of the steps. */
    public static int[][] getAttrGroupNodeIds(AustinContext ctx, int attrGroupId) throws AustinException
    {
        return getAttrGroupNodes(ctx, attrGroupId);
    }

    /** The {spec id, node id} pairs of the attribute collection's members. */
    static int[][] getAttrGroupNodes(AustinContext ctx, int attrGroupId) throws AustinException
    {
        ArrayList rows = new ArrayList();
        try (PreparedStatement ps = ctx.getDBContext().getConnection().prepareStatement(
                "select agd_spec_id, agd_node_id from tctg_agd_attr_group_detail where agd_attr_group_id = ?"))
        {
            ps.setInt(1, attrGroupId);
            try (ResultSet rs = ps.executeQuery())
            {
                while (rs.next())
                {
                    rows.add(new int[] {rs.getInt(1), rs.getInt(2)});
                }
            }
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
        return (int[][]) rows.toArray(new int[0][]);
    }
}
