package common.gendb;

/** A row of tctg_udl_user_defined_log: a log that users define on a catalog or hierarchy. */
public class GenCtgUdlUserDefinedLog
{
    int udl_id;
    int udl_company_id;
    String udl_name;
    int udl_container_id;
    String udl_container_type;
    String udl_description;
    String udl_running_log;

    GenCtgUdlUserDefinedLog()
    {
    }

    /** A row of the values: id, company, name, container (id and ContainerTypeEnum name), description, running log (Y/N). */
    public GenCtgUdlUserDefinedLog(int id, int companyId, String name, int containerId, String containerType, String description,
        String runningLog)
    {
        udl_id = id;
        udl_company_id = companyId;
        udl_name = name;
        udl_container_id = containerId;
        udl_container_type = containerType;
        udl_description = description;
        udl_running_log = runningLog;
    }

    public int getId()
    {
        return udl_id;
    }

    public String getName()
    {
        return udl_name;
    }

    public int getContainerId()
    {
        return udl_container_id;
    }

    public String getContainerType()
    {
        return udl_container_type;
    }

    public String getDescription()
    {
        return udl_description;
    }

    public String getRunningLog()
    {
        return udl_running_log;
    }
}
