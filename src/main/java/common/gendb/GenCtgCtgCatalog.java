package common.gendb;

/** A row of tctg_ctg_catalog: a catalog of items (or lookup table) of a company, at its versions. */
public class GenCtgCtgCatalog extends com.ibm.ccd.element.common.DbContainer
{
    int ctg_id;
    int ctg_company_id;
    String ctg_name;
    String ctg_type;
    int ctg_spec_id;
    int ctg_ctr_id;
    int ctg_object_group_id;
    Integer ctg_display_attr_id;
    Integer ctg_inherit_key_node_id;
    int ctg_version_id;
    int ctg_next_version_id;

    GenCtgCtgCatalog()
    {
    }

    public int getId()
    {
        return ctg_id;
    }

    public int getCompanyId()
    {
        return ctg_company_id;
    }

    public String getName()
    {
        return ctg_name;
    }

    /** The stored name of its CatalogTypeEnum. */
    public String getType()
    {
        return ctg_type;
    }

    public int getSpecId()
    {
        return ctg_spec_id;
    }

    /** The id of its primary hierarchy. */
    public int getCategoryTreeId()
    {
        return ctg_ctr_id;
    }

    public int getObjectGroupId()
    {
        return ctg_object_group_id;
    }

    /** The node id of the display attribute, -1 if none is set. */
    public int getDisplayAttrId()
    {
        return (ctg_display_attr_id == null) ? -1 : ctg_display_attr_id.intValue();
    }

    /** The node id of the attribute whose items inherit from their parents, -1 if none. */
    public int getInheritKeyNodeId()
    {
        return (ctg_inherit_key_node_id == null) ? -1 : ctg_inherit_key_node_id.intValue();
    }

    public int getVersionId()
    {
        return ctg_version_id;
    }

    public int getNextVersionId()
    {
        return ctg_next_version_id;
    }
}
