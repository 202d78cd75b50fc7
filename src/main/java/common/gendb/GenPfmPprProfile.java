package common.gendb;

import java.util.Date;

/**
 * A row of tpfm_ppr_profile: the perf log of one page request or job run. The detail holds its
 * sections, one a line: depth, start (ms after the run's start), elapsed ms and name, tab-separated.
 */
public class GenPfmPprProfile
{
    int ppr_profile_id = -1;
    int ppr_company_id;
    int ppr_user_id;
    String ppr_name;
    Date ppr_start_time;
    int ppr_elapsed;
    Integer ppr_sch_index;
    String ppr_detail;

    GenPfmPprProfile()
    {
    }

    public GenPfmPprProfile(int companyId, int userId, String name, Date startTime, int elapsed, Integer schIndex,
        String detail)
    {
        ppr_company_id = companyId;
        ppr_user_id = userId;
        ppr_name = name;
        ppr_start_time = startTime;
        ppr_elapsed = elapsed;
        ppr_sch_index = schIndex;
        ppr_detail = detail;
    }

    public int getProfileId()
    {
        return ppr_profile_id;
    }

    public int getCompanyId()
    {
        return ppr_company_id;
    }

    public int getUserId()
    {
        return ppr_user_id;
    }

    public String getName()
    {
        return ppr_name;
    }

    public Date getStartTime()
    {
        return ppr_start_time;
    }

    public int getElapsed()
    {
        return ppr_elapsed;
    }

    public String getDetail()
    {
        return ppr_detail;
    }
}
