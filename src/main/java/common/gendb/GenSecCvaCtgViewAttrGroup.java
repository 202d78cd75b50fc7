package common.gendb;

/** A row of tsec_cva_ctg_view_attr_group: an attribute collection shown in a sub-view of a view, editable (E) or view only (V). */
public class GenSecCvaCtgViewAttrGroup
{
    int cva_company_id;
    int cva_view_id;
    String cva_sub_view;
    int cva_attr_group_id;
    String cva_permission;

    GenSecCvaCtgViewAttrGroup()
    {
    }

    public GenSecCvaCtgViewAttrGroup(int companyId, int viewId, String subView, int attrGroupId, String permission)
    {
        cva_company_id = companyId;
        cva_view_id = viewId;
        cva_sub_view = subView;
        cva_attr_group_id = attrGroupId;
        cva_permission = permission;
    }

    public int getAttrGroupId()
    {
        return cva_attr_group_id;
    }

    public String getPermission()
    {
        return cva_permission;
    }
}
