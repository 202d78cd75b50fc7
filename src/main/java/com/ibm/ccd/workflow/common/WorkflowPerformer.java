package com.ibm.ccd.workflow.common;

import java.io.Serializable;

import common.context.AustinContext;
import common.enum_.gen.WorkflowPerformerTypeEnum;
import common.gendb.GenSecScuUser;
import common.gendb.GenSecScuUserTable;

/** A performer of a workflow step or an administrator of a collaboration area: a user or a role, by id and name. */
public class WorkflowPerformer implements Serializable
{
    private transient AustinContext ctx;
    private final int id;
    private final String name;
    private final WorkflowPerformerTypeEnum type;

    public WorkflowPerformer(AustinContext ctx, int id, String name, WorkflowPerformerTypeEnum type)
    {
        this.ctx = ctx;
        this.id = id;
        this.name = name;
        this.type = type;
    }

    public int getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    public WorkflowPerformerTypeEnum getType()
    {
        return type;
    }

    /** The user's row when the performer is a user, else null. */
    public GenSecScuUser getUserDBPerformer()
    {
        if (type != WorkflowPerformerTypeEnum.USER_ENUM || ctx == null)
        {
            return null;
        }
        try
        {
            return GenSecScuUserTable.getById(ctx, id);
        }
        catch (java.sql.SQLException e)
        {
            return null;
        }
    }
}
