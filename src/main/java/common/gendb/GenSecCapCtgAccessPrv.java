package common.gendb;

/**
 * A row of tsec_cap_ctg_access_prv: an attribute collection a role may see (V) or edit (E) in a
 * catalog or hierarchy (container type a ContainerTypeEnum's stored name).
 */
public class GenSecCapCtgAccessPrv
{
    int cap_company_id;
    String cap_container_type;
    int cap_container_id;
    int cap_role_id;
    int cap_attr_group_id;
    String cap_permission;

    GenSecCapCtgAccessPrv()
    {
    }

    public GenSecCapCtgAccessPrv(int companyId, String containerType, int containerId, int roleId, int attrGroupId, String permission)
    {
        cap_company_id = companyId;
        cap_container_type = containerType;
        cap_container_id = containerId;
        cap_role_id = roleId;
        cap_attr_group_id = attrGroupId;
        cap_permission = permission;
    }

    public String getContainerType()
    {
        return cap_container_type;
    }

    public int getContainerId()
    {
        return cap_container_id;
    }

    public int getRoleId()
    {
        return cap_role_id;
    }

    public int getAttrGroupId()
    {
        return cap_attr_group_id;
    }

    public String getPermission()
    {
        return cap_permission;
    }
}
