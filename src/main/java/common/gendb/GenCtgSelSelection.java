package common.gendb;

/** A row of tctg_sel_selection: a named selection of items of a catalog (static, dynamic by rule, or the entire catalog). */
public class GenCtgSelSelection
{
    int sel_company_id;
    int sel_catalog_id;
    int sel_version_id;
    String sel_name;
    int sel_selection_id;
    String sel_type;
    int sel_ctr_id;
    String sel_hidden;
    int sel_object_group_id;
    String sel_desc;
    String sel_rule;

    GenCtgSelSelection()
    {
    }

    /** A row of the values: company, catalog, catalog version, name, id, type (SelectionTypeEnum), hierarchy, hidden (Y/N), object group. */
    public GenCtgSelSelection(int companyId, int catalogId, int versionId, String name, int selectionId, String type, int ctrId,
        String hidden, int objectGroupId)
    {
        sel_company_id = companyId;
        sel_catalog_id = catalogId;
        sel_version_id = versionId;
        sel_name = name;
        sel_selection_id = selectionId;
        sel_type = type;
        sel_ctr_id = ctrId;
        sel_hidden = hidden;
        sel_object_group_id = objectGroupId;
    }

    public int getCompanyId()
    {
        return sel_company_id;
    }

    public int getCatalogId()
    {
        return sel_catalog_id;
    }

    public int getVersionId()
    {
        return sel_version_id;
    }

    public String getName()
    {
        return sel_name;
    }

    public int getSelectionId()
    {
        return sel_selection_id;
    }

    public String getType()
    {
        return sel_type;
    }

    public int getCtrId()
    {
        return sel_ctr_id;
    }

    public String getHidden()
    {
        return sel_hidden;
    }

    public int getObjectGroupId()
    {
        return sel_object_group_id;
    }

    /** The name of the selection as shown (its name). */
    public String getSelectionName()
    {
        return sel_name;
    }

    public String getDesc()
    {
        return sel_desc;
    }

    public String getRule()
    {
        return sel_rule;
    }

    public void setSelectionId(int selectionId)
    {
        sel_selection_id = selectionId;
    }

    public void setDesc(String desc)
    {
        sel_desc = desc;
    }

    public void setRule(String rule)
    {
        sel_rule = rule;
    }
}
