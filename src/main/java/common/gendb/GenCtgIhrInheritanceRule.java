package common.gendb;

/** A row of tctg_ihr_inheritance_rule: an inheritance rule of a source catalog or hierarchy. */
public class GenCtgIhrInheritanceRule
{
    int ihr_id;
    int ihr_company_id;
    String ihr_name;
    String ihr_source_type;
    int ihr_source_id;

    GenCtgIhrInheritanceRule()
    {
    }

    /** A row of the values: id, company, name, source (ContainerTypeEnum name and id). */
    public GenCtgIhrInheritanceRule(int id, int companyId, String name, String sourceType, int sourceId)
    {
        ihr_id = id;
        ihr_company_id = companyId;
        ihr_name = name;
        ihr_source_type = sourceType;
        ihr_source_id = sourceId;
    }

    public int getId()
    {
        return ihr_id;
    }

    public String getName()
    {
        return ihr_name;
    }

    public String getSourceType()
    {
        return ihr_source_type;
    }

    public int getSourceId()
    {
        return ihr_source_id;
    }
}
