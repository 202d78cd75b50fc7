package com.ibm.ccd.content.common;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.Date;

import common.context.AustinContext;
import common.enum_.gen.ContainerTypeEnum;
import common.enum_.gen.EntryTypeEnum;
import common.error.AustinException;
import common.gendb.GenCtgUdlUserDefinedLog;
import common.gendb.GenCtgUdlUserDefinedLogTable;
import common.gendb.GenCtgUleUserLogEntry;
import common.gendb.GenCtgUleUserLogEntryTable;

/**
 * A log that users define on a catalog or hierarchy (tctg_udl_user_defined_log), whose entries
 * (tctg_ule_user_log_entry) are texts about the container's items or categories. A running log
 * keeps every entry; another keeps only the newest entry about each item or category. toDb
 * stores it: 0 inserts (the log gets its id), 1 deletes it with its entries, 2 updates it.
 */
public class UserDefinedLog implements Serializable
{
    private static final long DAY = 24L * 60 * 60 * 1000;

    private final transient AustinContext ctx;
    private int id = -1;
    private String name;
    private final int containerId;
    private final ContainerTypeEnum containerType;
    private String description;
    private boolean runningLog;

    /** A new log of the container (id and ContainerTypeEnum number), not yet stored. */
    public UserDefinedLog(AustinContext ctx, String name, int containerId, int containerTypeNum, String description, boolean runningLog)
    {
        this.ctx = ctx;
        this.name = name;
        this.containerId = containerId;
        this.containerType = (containerTypeNum == ContainerTypeEnum.CATEGORY_TREE_ENUM.num) ? ContainerTypeEnum.CATEGORY_TREE_ENUM
            : ContainerTypeEnum.CATALOG_ENUM;
        this.description = description;
        this.runningLog = runningLog;
    }

    private UserDefinedLog(AustinContext ctx, GenCtgUdlUserDefinedLog row)
    {
        this(ctx, row.getName(), row.getContainerId(), ContainerTypeEnum.getEnumFromDbName(row.getContainerType()).num,
            row.getDescription(), "Y".equals(row.getRunningLog()));
        this.id = row.getId();
    }

    /** The company's log of the id; an error where there is none. */
    public static UserDefinedLog getLogById(AustinContext ctx, int id) throws AustinException
    {
        try
        {
            GenCtgUdlUserDefinedLog row = GenCtgUdlUserDefinedLogTable.getById(ctx, ctx.getCompanyId(), id);
            if (row == null)
            {
                throw new AustinException("No user defined log " + id);
            }
            return new UserDefinedLog(ctx, row);
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }

    /** The company's logs of the container (its id and ContainerTypeEnum name), by name. */
    public static UserDefinedLog[] getLogByContainerIdContainerType(AustinContext ctx, int containerId, String containerType)
        throws AustinException
    {
        try
        {
            GenCtgUdlUserDefinedLog[] rows = GenCtgUdlUserDefinedLogTable.getByContainer(ctx, ctx.getCompanyId(), containerId, containerType);
            UserDefinedLog[] logs = new UserDefinedLog[rows.length];
            for (int i = 0; i < rows.length; i++)
            {
                logs[i] = new UserDefinedLog(ctx, rows[i]);
            }
            return logs;
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }

    /** Stores the log: 0 inserts it, 1 deletes it with its entries, 2 writes its name, description and running flag. */
    public void toDb(int mode) throws AustinException
    {
        try
        {
            if (mode == 0)
            {
                checkName();
                id = GenCtgUdlUserDefinedLogTable.nextId(ctx);
                GenCtgUdlUserDefinedLogTable.insert(ctx, toRow());
            }
            else if (mode == 1)
            {
                GenCtgUleUserLogEntryTable.deleteByLog(ctx, id);
                GenCtgUdlUserDefinedLogTable.delete(ctx, id);
            }
            else
            {
                checkName();
                GenCtgUdlUserDefinedLogTable.update(ctx, toRow());
            }
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }

    private void checkName() throws AustinException
    {
        if (name == null || name.trim().length() == 0)
        {
            throw new AustinException("A user defined log needs a name");
        }
    }

    private GenCtgUdlUserDefinedLog toRow()
    {
        return new GenCtgUdlUserDefinedLog(id, ctx.getCompanyId(), name, containerId, containerType.db, description, runningLog ? "Y" : "N");
    }

    public int getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public boolean getRunningLog()
    {
        return runningLog;
    }

    public void setRunningLog(boolean runningLog)
    {
        this.runningLog = runningLog;
    }

    public int getContainerId()
    {
        return containerId;
    }

    public ContainerTypeEnum getContainerType()
    {
        return containerType;
    }

    /** The container's type as shown. */
    public String getContainerTypeStr()
    {
        return containerType.toString(ctx);
    }

    /** The name of the container. */
    public String getContainerNameById() throws AustinException
    {
        return (containerType == ContainerTypeEnum.CATALOG_ENUM) ? ctx.getCatalogMgr().getCatalogNameById(containerId)
            : ctx.getCatalogMgr().getCategoryTreeNameById(containerId);
    }

    /** A new id for an entry of a log. */
    public int getLogEntrySequence() throws AustinException
    {
        try
        {
            return GenCtgUleUserLogEntryTable.nextId(ctx);
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }

    /** Adds the entry to this log; a log that is not running first drops its older entries about the same item or category. */
    public void insertLogEntry(GenCtgUleUserLogEntry entry) throws AustinException
    {
        if (entry.getLog() == null || entry.getLog().trim().length() == 0)
        {
            throw new AustinException("A log entry needs a text");
        }
        try
        {
            if (!runningLog)
            {
                GenCtgUleUserLogEntryTable.deleteByLogEntry(ctx, id, entry.getEntryType(), entry.getEntryId());
            }
            entry.setUdlId(id);
            entry.setCompanyId(ctx.getCompanyId());
            GenCtgUleUserLogEntryTable.insert(ctx, entry);
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }

    /** Deletes this log's entry of the id. */
    public void deleteLogEntryById(int entryId) throws AustinException
    {
        try
        {
            if (GenCtgUleUserLogEntryTable.deleteById(ctx, id, entryId) == 0)
            {
                throw new AustinException("No log entry " + entryId);
            }
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }

    /** All entries of the log, newest first. */
    public GenCtgUleUserLogEntry[] getLogEntries() throws AustinException
    {
        try
        {
            return GenCtgUleUserLogEntryTable.getByLog(ctx, id);
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }

    /** The entries about the item (entry type 0, EntryTypeEnum) or category of the id, newest first. */
    public GenCtgUleUserLogEntry[] getLogEntryByEntryTypeEntryId(int entryTypeNum, int entryId) throws AustinException
    {
        try
        {
            return GenCtgUleUserLogEntryTable.getByLogEntry(ctx, id, entryTypeDb(entryTypeNum), entryId);
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }

    /** The number of items the log has entries about from the first date to the second (both days whole; null: no bound). */
    public int getEntryCountForPeriod(Date from, Date to) throws AustinException
    {
        return getItemIdsForPeriod(from, to).length;
    }

    /** The ids of the items the log has entries about from the first date to the second (both days whole; null: no bound). */
    int[] getItemIdsForPeriod(Date from, Date to) throws AustinException
    {
        Date start = (from == null) ? new Date(0) : from;
        Date end = (to == null) ? new Date(Long.MAX_VALUE / 2) : new Date(to.getTime() + DAY);
        try
        {
            GenCtgUleUserLogEntry[] rows = GenCtgUleUserLogEntryTable.getEntriesForPeriod(ctx, id, EntryTypeEnum.ITEM_ENUM.db, start, end);
            int[] ids = new int[rows.length];
            for (int i = 0; i < rows.length; i++)
            {
                ids[i] = rows[i].getEntryId();
            }
            return ids;
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }

    private static String entryTypeDb(int num)
    {
        return (num == EntryTypeEnum.CATEGORY_ENUM.num) ? EntryTypeEnum.CATEGORY_ENUM.db : EntryTypeEnum.ITEM_ENUM.db;
    }
}
