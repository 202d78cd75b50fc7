package common.gendb;

import java.util.Date;

/** A row of tctg_ver_version: a named version of a catalog or hierarchy (its container type and id). */
public class GenCtgVerVersion
{
    int ver_id;
    int ver_company_id;
    String ver_container_type;
    int ver_container_id;
    String ver_name;
    String ver_type;
    Date ver_date;

    GenCtgVerVersion()
    {
    }

    public GenCtgVerVersion(int id, int companyId, String containerType, int containerId, String name, String type, Date date)
    {
        ver_id = id;
        ver_company_id = companyId;
        ver_container_type = containerType;
        ver_container_id = containerId;
        ver_name = name;
        ver_type = type;
        ver_date = date;
    }

    public int getId()
    {
        return ver_id;
    }

    public String getName()
    {
        return ver_name;
    }

    /** The stored name of its CtgVersionEnum. */
    public String getType()
    {
        return ver_type;
    }

    public Date getDate()
    {
        return ver_date;
    }
}
