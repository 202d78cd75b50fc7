package common.gendb;

/** A row of tque_msd_message_definition: a message type of a company, by its name. */
public class GenQueMsdMessageDefinition
{
    protected int msd_type_id = -1;
    protected int msd_company_id;
    protected String msd_message_type;

    protected GenQueMsdMessageDefinition()
    {
    }

    public GenQueMsdMessageDefinition(int typeId, int companyId, String messageType)
    {
        msd_type_id = typeId;
        msd_company_id = companyId;
        msd_message_type = messageType;
    }

    public int getTypeId()
    {
        return msd_type_id;
    }

    public String getMessageType()
    {
        return msd_message_type;
    }
}
