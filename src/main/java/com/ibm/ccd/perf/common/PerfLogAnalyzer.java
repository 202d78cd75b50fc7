package com.ibm.ccd.perf.common;

import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;

import common.context.AustinContext;
import common.enum_.gen.PerfLogEnum;
import common.error.AustinException;
import common.gendb.GenPfmPprProfile;
import common.gendb.GenPfmPprProfileTable;
import common.util.StringUtils;

/**
 * Works out figures over the stored page profiles: the count and the minimum, maximum and average
 * duration, and how many took a time within each interval of a range. A profile name, company code
 * or user name that is null or empty chooses all page profiles, companies or users.
 */
public class PerfLogAnalyzer
{
    private static final String PAGE_PROFILES = "Page::%";

    /**
     * The figures of the profiles, under the PerfLogEnum names, as texts (ms); null where there are
     * no such profiles.
     */
    public static HashMap getStatistics(AustinContext ctx, String profileName, String companyCode, String username,
        Date from, Date to) throws AustinException
    {
        int[] durations = durations(ctx, profileName, companyCode, username, from, to, -1);
        if (durations.length == 0)
        {
            return null;
        }
        long total = 0;
        int min = Integer.MAX_VALUE;
        int max = Integer.MIN_VALUE;
        for (int d : durations)
        {
            total += d;
            min = Math.min(min, d);
            max = Math.max(max, d);
        }
        HashMap<String, String> stats = new HashMap<String, String>();
        stats.put(PerfLogEnum.COUNT_ENUM.db, String.valueOf(durations.length));
        stats.put(PerfLogEnum.MIN_ELAPSED_TIME_ENUM.db, String.valueOf(min));
        stats.put(PerfLogEnum.MAX_ELAPSED_TIME_ENUM.db, String.valueOf(max));
        stats.put(PerfLogEnum.AVG_ELAPSED_TIME_ENUM.db, String.valueOf(total / durations.length));
        return stats;
    }

    /**
     * How many of the profiles (the latest maxCount of them, all where -1) took a time within each of
     * the intervals that split minDuration to maxDuration ms evenly; a time beyond the range is not
     * counted. Null where there are no such profiles.
     */
    public static int[] getFrequencies(AustinContext ctx, String profileName, String companyCode, String username,
        Date from, Date to, int minDuration, int maxDuration, int intervals, int maxCount) throws AustinException
    {
        int[] durations = durations(ctx, profileName, companyCode, username, from, to, maxCount);
        if (durations.length == 0 || intervals <= 0 || maxDuration <= minDuration)
        {
            return null;
        }
        int[] frequency = new int[intervals];
        double width = (double) (maxDuration - minDuration) / intervals;
        for (int d : durations)
        {
            if (d >= minDuration && d < maxDuration)
            {
                frequency[Math.min(intervals - 1, (int) ((d - minDuration) / width))]++;
            }
        }
        return frequency;
    }

    private static int[] durations(AustinContext ctx, String profileName, String companyCode, String username, Date from,
        Date to, int maxCount) throws AustinException
    {
        try
        {
            GenPfmPprProfile[] rows = GenPfmPprProfileTable.getElapsed(ctx,
                StringUtils.isEmpty(profileName) ? null : profileName, PAGE_PROFILES,
                StringUtils.isEmpty(companyCode) ? null : companyCode, StringUtils.isEmpty(username) ? null : username,
                from, to);
            int n = (maxCount < 0) ? rows.length : Math.min(maxCount, rows.length);
            int[] durations = new int[n];
            for (int i = 0; i < n; i++)
            {
                durations[i] = rows[i].getElapsed();
            }
            return durations;
        }
        catch (SQLException e)
        {
            throw new AustinException(e);
        }
    }
}
