package common.gendb;

/** A row of tctg_ctr_category_tree: a hierarchy of a company (e.g. its organization hierarchy). */
public class GenCtgCtrCategoryTree extends com.ibm.ccd.element.common.DbContainer
{
    int ctr_id;
    int ctr_company_id;
    String ctr_name;
    String ctr_type;
    Integer ctr_object_group_id;
    Integer ctr_spec_id;
    Integer ctr_display_attr_id;
    Integer ctr_path_attr_id;

    GenCtgCtrCategoryTree()
    {
    }

    /** A row of the values a hierarchy list gives: id, company, name, type and access control group. */
    public GenCtgCtrCategoryTree(int id, int companyId, String name, String type, int objectGroupId)
    {
        ctr_id = id;
        ctr_company_id = companyId;
        ctr_name = name;
        ctr_type = type;
        ctr_object_group_id = Integer.valueOf(objectGroupId);
    }

    public int getId()
    {
        return ctr_id;
    }

    public int getCompanyId()
    {
        return ctr_company_id;
    }

    public String getName()
    {
        return ctr_name;
    }

    /** The stored name of its CategoryTreeTypeEnum. */
    public String getType()
    {
        return ctr_type;
    }

    /** The id of the access control group, -1 if it has none. */
    public int getObjectGroupId()
    {
        return (ctr_object_group_id == null) ? -1 : ctr_object_group_id.intValue();
    }

    /** The id of the spec of its categories, -1 if it has none. */
    public int getSpecId()
    {
        return (ctr_spec_id == null) ? -1 : ctr_spec_id.intValue();
    }

    /** The node id of the display attribute, -1 if none is set. */
    public int getDisplayAttrId()
    {
        return (ctr_display_attr_id == null) ? -1 : ctr_display_attr_id.intValue();
    }

    /** The node id of the path attribute, -1 if none is set. */
    public int getPathAttrId()
    {
        return (ctr_path_attr_id == null) ? -1 : ctr_path_attr_id.intValue();
    }
}
