package com.ibm.ccd.connectivity.common;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import common.context.AustinContext;

/** A data feed of a company (table tctg_fee_feed). */
public class Feed
{
    /** The type of the feed (a FeedTypeEnum db name); null when the company has no such feed. */
    public static String getFeedTypeById(AustinContext ctx, int companyId, int feedId) throws SQLException
    {
        try (PreparedStatement ps = ctx.getDBContext().getConnection().prepareStatement(
            "select fee_type from tctg_fee_feed where fee_company_id = ? and fee_id = ?"))
        {
            ps.setInt(1, companyId);
            ps.setInt(2, feedId);
            try (ResultSet rs = ps.executeQuery())
            {
                return rs.next() ? rs.getString(1) : null;
            }
        }
    }
}
