package common.gendb;

/** A row of tsec_ust_user_setting: one setting of a user, by name and instance. */
public class GenSecUstUserSetting
{
    int ust_user_id;
    String ust_name;
    String ust_instance;
    String ust_value;

    GenSecUstUserSetting()
    {
    }

    public String getValue()
    {
        return ust_value;
    }
}
