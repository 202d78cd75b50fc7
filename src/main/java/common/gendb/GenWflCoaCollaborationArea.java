package common.gendb;

import java.util.Date;

/**
 * A row of twfl_coa_collaboration_area: a collaboration area of a company, the workflow it uses,
 * its source container and its own container (of the workflow's container type), access control
 * group, flags and deadline.
 */
public class GenWflCoaCollaborationArea
{
    int coa_id;
    int coa_company_id;
    String coa_name;
    int coa_wfd_id;
    String coa_desc;
    String coa_container_type;
    int coa_src_container_id;
    int coa_container_id;
    int coa_object_group_id;
    boolean coa_del_on_exit;
    boolean coa_add_entries;
    String coa_deadline_type;
    Date coa_deadline_date;
    long coa_deadline_duration;

    GenWflCoaCollaborationArea()
    {
    }

    public GenWflCoaCollaborationArea(int id, int companyId, String name, int wflId, String desc, String containerType,
                                      int srcContainerId, int containerId, int objectGroupId, boolean delOnExit,
                                      boolean addEntries, String deadlineType, Date deadlineDate, long deadlineDuration)
    {
        coa_id = id;
        coa_company_id = companyId;
        coa_name = name;
        coa_wfd_id = wflId;
        coa_desc = desc;
        coa_container_type = containerType;
        coa_src_container_id = srcContainerId;
        coa_container_id = containerId;
        coa_object_group_id = objectGroupId;
        coa_del_on_exit = delOnExit;
        coa_add_entries = addEntries;
        coa_deadline_type = deadlineType;
        coa_deadline_date = deadlineDate;
        coa_deadline_duration = deadlineDuration;
    }

    public int getId()
    {
        return coa_id;
    }

    public int getCompanyId()
    {
        return coa_company_id;
    }

    public String getName()
    {
        return coa_name;
    }

    public int getWflId()
    {
        return coa_wfd_id;
    }

    public String getDesc()
    {
        return coa_desc;
    }

    /** The stored name of the ContainerTypeEnum of its containers. */
    public String getContainerType()
    {
        return coa_container_type;
    }

    public int getSrcContainerId()
    {
        return coa_src_container_id;
    }

    public int getContainerId()
    {
        return coa_container_id;
    }

    public int getObjectGroupId()
    {
        return coa_object_group_id;
    }

    public boolean getDelOnExit()
    {
        return coa_del_on_exit;
    }

    public boolean getAddEntries()
    {
        return coa_add_entries;
    }

    /** The stored name of the WorkflowDeadlineTypeEnum, or null for no deadline. */
    public String getDeadlineType()
    {
        return coa_deadline_type;
    }

    public Date getDeadlineDate()
    {
        return coa_deadline_date;
    }

    public long getDeadlineDuration()
    {
        return coa_deadline_duration;
    }
}
