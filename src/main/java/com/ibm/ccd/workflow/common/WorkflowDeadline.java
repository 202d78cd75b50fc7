package com.ibm.ccd.workflow.common;

import java.io.Serializable;
import java.util.Date;

import common.enum_.gen.WorkflowDeadlineTypeEnum;

/** The deadline of a workflow step or a collaboration area: a date, or a duration in milliseconds; none when it has no type. */
public class WorkflowDeadline implements Serializable
{
    private WorkflowDeadlineTypeEnum type;
    private Date date;
    private long duration;

    /** No deadline. */
    public WorkflowDeadline()
    {
    }

    public WorkflowDeadline(WorkflowDeadlineTypeEnum type)
    {
        this.type = type;
    }

    /** The type, or null when there is no deadline. */
    public WorkflowDeadlineTypeEnum getType()
    {
        return type;
    }

    public Date getDate()
    {
        return date;
    }

    public void setDate(Date date)
    {
        this.date = date;
    }

    public long getDuration()
    {
        return duration;
    }

    public void setDuration(long duration)
    {
        this.duration = duration;
    }
}
