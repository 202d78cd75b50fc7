package common.gendb;

/** A row of tsec_uom_user_organization_map: a user belongs to an organization (a category of an organization hierarchy). */
public class GenSecUomUserOrganizationMap
{
    int uom_user_id;
    int uom_category_id;

    GenSecUomUserOrganizationMap()
    {
    }

    public GenSecUomUserOrganizationMap(int userId, int categoryId)
    {
        uom_user_id = userId;
        uom_category_id = categoryId;
    }

    public int getUserId()
    {
        return uom_user_id;
    }

    public int getCategoryId()
    {
        return uom_category_id;
    }
}
