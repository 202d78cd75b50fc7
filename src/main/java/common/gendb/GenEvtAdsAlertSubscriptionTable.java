package common.gendb;

import java.sql.SQLException;

import common.context.AustinContext;

/** The subscriptions to the alert descriptions, table tevt_ads_alert_subscription (one per description). */
public class GenEvtAdsAlertSubscriptionTable extends GenTable
{
    public static int insert(AustinContext ctx, GenEvtAdsAlertSubscription row) throws SQLException
    {
        return insertRow(ctx, "tevt_ads_alert_subscription", row);
    }

    /** The subscription of the company to the alert description, or null. */
    public static GenEvtAdsAlertSubscription getById(AustinContext ctx, int descId, int companyId) throws SQLException
    {
        return selectOne(ctx, GenEvtAdsAlertSubscription.class,
            "select * from tevt_ads_alert_subscription where ads_desc_id = ? and ads_company_id = ?", descId, companyId);
    }

    public static int delById(AustinContext ctx, int descId, int companyId) throws SQLException
    {
        return update(ctx, "delete from tevt_ads_alert_subscription where ads_desc_id = ? and ads_company_id = ?",
            descId, companyId);
    }
}
