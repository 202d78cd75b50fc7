package common.gendb;

/**
 * A row of tctg_ihd_inheritance_detail: a target (kind T: a container by ContainerTypeEnum name
 * and id, at its place in the path) or an attribute collection (kind G) of an inheritance rule.
 */
public class GenCtgIhdInheritanceDetail
{
    /** The kind of a target row. */
    public static final String TARGET = "T";
    /** The kind of an attribute collection row. */
    public static final String GROUP = "G";

    int ihd_rule_id;
    String ihd_kind;
    int ihd_seq;
    String ihd_object_type;
    int ihd_object_id;

    GenCtgIhdInheritanceDetail()
    {
    }

    public GenCtgIhdInheritanceDetail(int ruleId, String kind, int seq, String objectType, int objectId)
    {
        ihd_rule_id = ruleId;
        ihd_kind = kind;
        ihd_seq = seq;
        ihd_object_type = objectType;
        ihd_object_id = objectId;
    }

    public int getRuleId()
    {
        return ihd_rule_id;
    }

    public String getKind()
    {
        return ihd_kind;
    }

    public String getObjectType()
    {
        return ihd_object_type;
    }

    public int getObjectId()
    {
        return ihd_object_id;
    }
}
