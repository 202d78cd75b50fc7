package common.gendb;

/**
 * A row of twfl_wsd_step_detail: one detail of a workflow step, of a kind: an exit value
 * (EXIT: the value, and the name of one next step or null), a performer (USER or ROLE: its id
 * and name) or an attribute collection (ATTR_GROUP: its id).
 */
public class GenWflWsdStepDetail
{
    int wsd_wfd_id;
    int wsd_wfs_id;
    String wsd_kind;
    int wsd_ref_id;
    String wsd_value;
    String wsd_next_step;

    GenWflWsdStepDetail()
    {
    }

    public GenWflWsdStepDetail(int wflId, int stepId, String kind, int refId, String value, String nextStep)
    {
        wsd_wfd_id = wflId;
        wsd_wfs_id = stepId;
        wsd_kind = kind;
        wsd_ref_id = refId;
        wsd_value = value;
        wsd_next_step = nextStep;
    }

    public int getStepId()
    {
        return wsd_wfs_id;
    }

    public String getKind()
    {
        return wsd_kind;
    }

    public int getRefId()
    {
        return wsd_ref_id;
    }

    public String getValue()
    {
        return wsd_value;
    }

    public String getNextStep()
    {
        return wsd_next_step;
    }
}
