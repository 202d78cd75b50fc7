package common.gendb;

/**
 * A row of tevt_ads_alert_subscription: who gets the alerts of an alert description: the users,
 * the distribution groups and the distributions, each a list of ids joined by "|".
 */
public class GenEvtAdsAlertSubscription
{
    int ads_desc_id;
    String ads_user_id_list;
    int ads_company_id;
    String ads_dist_grps;
    String ads_dists;

    GenEvtAdsAlertSubscription()
    {
    }

    /** The lists may come joined by commas (as a selection of users gives them); they are kept joined by "|". */
    public GenEvtAdsAlertSubscription(int descId, String userIdList, int companyId, String distGrps, String dists)
    {
        ads_desc_id = descId;
        ads_user_id_list = join(userIdList);
        ads_company_id = companyId;
        ads_dist_grps = join(distGrps);
        ads_dists = join(dists);
    }

    private static String join(String list)
    {
        return (list == null) ? "" : list.replace(',', '|');
    }

    public int getDescId()
    {
        return ads_desc_id;
    }

    public String getUserIdList()
    {
        return (ads_user_id_list == null) ? "" : ads_user_id_list;
    }

    public String getDistGrps()
    {
        return (ads_dist_grps == null) ? "" : ads_dist_grps;
    }

    public String getDists()
    {
        return (ads_dists == null) ? "" : ads_dists;
    }
}
