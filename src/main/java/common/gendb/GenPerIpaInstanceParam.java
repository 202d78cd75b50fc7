package common.gendb;

/** A row of tper_ipa_instance_param: one parameter value of a module instance. */
public class GenPerIpaInstanceParam
{
    int ipa_instance_id;
    String ipa_name;
    String ipa_value;

    GenPerIpaInstanceParam()
    {
    }

    public GenPerIpaInstanceParam(int instanceId, String name, String value)
    {
        ipa_instance_id = instanceId;
        ipa_name = name;
        ipa_value = value;
    }

    public String getName()
    {
        return ipa_name;
    }

    public String getValue()
    {
        return ipa_value;
    }
}
