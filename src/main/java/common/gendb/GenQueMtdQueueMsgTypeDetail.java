package common.gendb;

/**
 * A row of tque_mtd_queue_msg_type_detail: a named value of a message type (MESSAGE_ACTIONS, the
 * comma list of its actions; ROLES, the comma list of the ids of the roles that receive it).
 */
public class GenQueMtdQueueMsgTypeDetail
{
    protected int mtd_type_id;
    protected int mtd_company_id;
    protected String mtd_attr_name;
    protected String mtd_value;

    protected GenQueMtdQueueMsgTypeDetail()
    {
    }

    public GenQueMtdQueueMsgTypeDetail(int typeId, int companyId, String attrName, String value)
    {
        mtd_type_id = typeId;
        mtd_company_id = companyId;
        mtd_attr_name = attrName;
        mtd_value = value;
    }

    public String getValue()
    {
        return mtd_value;
    }

    public void setValue(String value)
    {
        mtd_value = value;
    }
}
