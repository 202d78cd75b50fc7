/*
 * Stores, reads and deletes the rows of tevt_ald_alert_subscription's sibling table
 * tevt_ads_alert_subscription, each picked by the pair of alert description id and company id.
 * Every method wraps the SQLException of the inherited helper in an AustinException whose message
 * starts with the row class name and keeps the original as its cause.
 */
package common.gendb;

import java.sql.SQLException;

import common.context.AustinContext;
import common.error.AustinException;

/** The subscriptions to the alert descriptions, table tevt_ads_alert_subscription (one per description). */
public class GenEvtAdsAlertSubscriptionTable extends GenTable
{
    public static int insert(AustinContext ctx, GenEvtAdsAlertSubscription row) throws AustinException
    {
        try
        {
            return insertRow(ctx, "tevt_ads_alert_subscription", row);
        }
        catch (SQLException e)
        {
            throw new AustinException("GenEvtAdsAlertSubscription: " + e.getMessage(), e);
        }
    }

    /** The subscription of the company to the alert description, or null. */
    public static GenEvtAdsAlertSubscription getById(AustinContext ctx, int descId, int companyId) throws AustinException
    {
        try
        {
            // The description id comes first and then the company id, in the order of the
            // placeholders.
            return selectOne(ctx, GenEvtAdsAlertSubscription.class,
                "select * from tevt_ads_alert_subscription where ads_desc_id = ? and ads_company_id = ?", descId, companyId);
        }
        catch (SQLException e)
        {
            throw new AustinException("GenEvtAdsAlertSubscription: " + e.getMessage(), e);
        }
    }

    public static int delById(AustinContext ctx, int descId, int companyId) throws AustinException
    {
        try
        {
            // Both keys must match, so a description id alone never reaches another company's row.
            return update(ctx, "delete from tevt_ads_alert_subscription where ads_desc_id = ? and ads_company_id = ?",
                descId, companyId);
        }
        catch (SQLException e)
        {
            throw new AustinException("GenEvtAdsAlertSubscription: " + e.getMessage(), e);
        }
    }
}
