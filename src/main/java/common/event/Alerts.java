package common.event;

import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringTokenizer;

import com.ibm.ccd.connectivity.common.Distribution;
import com.ibm.ccd.connectivity.common.DistributionGroup;
import com.ibm.ccd.docstore.interfaces.IDoc;


import common.context.AustinContext;
import common.enum_.gen.ActionableStatusEnum;
import common.enum_.gen.ActionableTypeEnum;
import common.enum_.gen.AlertEnum;
import common.enum_.gen.RecipientTypeEnum;
import common.error.AustinException;
import common.gendb.GenEvtActActionables;
import common.gendb.GenEvtActActionablesTable;
import common.gendb.GenEvtAdsAlertSubscription;
import common.gendb.GenEvtAdsAlertSubscriptionTable;
import common.gendb.GenEvtAldAlertDescription;
import common.gendb.GenEvtAldAlertDescriptionTable;
import common.gendb.GenUsgEvtEvent;
import common.locale.ResourceList;
import common.logger.Logger;
import common.util.StringUtils;

/**
 * The alerts users subscribe to on the program's events. An alert description names an event
 * (EventXML) and a condition: a text the event's message must contain (none: every event of the
 * name). When such an event happens in the description's company, the event processor delivers
 * one alert (an actionable of type TRIGO_EVENT_ALERT) to each user of the description's
 * subscription, with the event's group, level, time and message, and delivers it to the
 * subscription's distributions.
 */
public class Alerts
{
    /** How many alerts from the alert description the company's users have not deleted. */
    public static int checkAlertForDescriptionID(AustinContext ctx, int descId) throws AustinException
    {
        return GenEvtActActionablesTable.countByDescIdStatus(ctx, ctx.getCompanyId(), descId,
            ActionableStatusEnum.DELETED_ENUM.db);
    }

    /**
     * The mark of the company's enabled alerts on the event that watch the object whose parameter
     * (e.g. expid) has the value: the alert icon where an alert's condition names "param=value"
     * or has no condition, else "".
     */
    public static String checkAlert(AustinContext ctx, String eventName, String param, String value) throws AustinException
    {
        GenEvtAldAlertDescription[] alerts = GenEvtAldAlertDescriptionTable.getEnabledByEvent(ctx, ctx.getCompanyId(), eventName,
            AlertEnum.ENABLED_ENUM.db);
        for (int i = 0; i < alerts.length; i++)
        {
            String condition = alerts[i].getCondition();
            if (StringUtils.isEmpty(condition) || condition.replace(" ", "").contains(param + "=" + value))
            {
                return ctx.getImageString(ResourceList.COMMON_IMAGE_ALERT_ICON, StringUtils.escapeForHTML(alerts[i].getAlertDescription()));
            }
        }
        return "";
    }

    /** The condition of an alert description as its pages show it. */
    public static String displayCondition(AustinContext ctx, String condition)
    {
        String label = ctx.getMessage(ResourceList.ALERTS_INFO_ALERT_CONDITIONS).toString();
        if (StringUtils.isEmpty(condition))
        {
            return label + ": " + ctx.getMessage(ResourceList.ALERTS_INFO_NONE_AVAILABLE).toString();
        }
        return label + ": \"" + StringUtils.escapeForHTML(condition) + "\"";
    }

    /** Whether the event meets the condition: none, or its message holds the condition's text (case aside). */
    public static boolean meetsCondition(String condition, String message)
    {
        if (StringUtils.isEmpty(condition))
        {
            return true;
        }
        return message != null && message.toLowerCase().contains(condition.trim().toLowerCase());
    }

    /**
     * Delivers the event's alerts: for each enabled alert description of the event's company on the
     * event whose condition the event meets, one alert to each subscribed user. Returns how many
     * alerts it delivered.
     */
    public static int deliver(AustinContext ctx, GenUsgEvtEvent event) throws AustinException
    {
        int index = EventXML.getEventId(event.getName());
        if (index < 0)
        {
            return 0;
        }
        int delivered = 0;
        GenEvtAldAlertDescription[] descs = GenEvtAldAlertDescriptionTable.getEnabledByEvent(ctx, event.getCompanyId(),
            event.getName(), AlertEnum.ENABLED_ENUM.db);
        for (int i = 0; i < descs.length; i++)
        {
            if (!meetsCondition(descs[i].getCondition(), event.getDesc()))
            {
                continue;
            }
            GenEvtAdsAlertSubscription sub = GenEvtAdsAlertSubscriptionTable.getById(ctx, descs[i].getArlDescId(),
                event.getCompanyId());
            if (sub == null)
            {
                continue;
            }
            StringTokenizer users = new StringTokenizer(sub.getUserIdList(), "|");
            while (users.hasMoreTokens())
            {
                int userId = StringUtils.checkInt(users.nextToken().trim(), -1);
                if (userId < 0)
                {
                    continue;
                }
                GenEvtActActionables alert = new GenEvtActActionables();
                alert.setCmpId(event.getCompanyId());
                alert.setType(ActionableTypeEnum.TRIGO_EVENT_ALERT_ENUM.db);
                alert.setDescSubId(descs[i].getArlDescId());
                alert.setRecipientType(RecipientTypeEnum.USER_ENUM.db);
                alert.setRecipientId(userId);
                alert.setEventGroupName(EventXML.eventGroup[index]);
                alert.setEventName(event.getName());
                alert.setLevel(EventXML.eventLevel[index]);
                alert.setTimeStamp(event.getDate());
                alert.setText(event.getDesc());
                GenEvtActActionablesTable.insert(ctx, alert);
                delivered++;
            }
            distribute(ctx, descs[i], sub, event);
        }
        return delivered;
    }

    /**
     * Delivers the event, as a text file of the alert (kept under /alerts/&lt;description id&gt;/), to
     * each of the subscription's distributions and those of its groups (each once), as the user who
     * subscribed; a distribution that fails is logged and the others still get it.
     */
    private static void distribute(AustinContext ctx, GenEvtAldAlertDescription desc, GenEvtAdsAlertSubscription sub,
        GenUsgEvtEvent event) throws AustinException
    {
        if ((sub.getDists() + sub.getDistGrps()).trim().length() == 0
            || !ctx.getSecurityContext().validateForJob(desc.getUserId(), event.getCompanyId()))
        {
            return;
        }
        Map<Integer, Distribution> targets = new LinkedHashMap<Integer, Distribution>();
        for (String id : sub.getDistGrps().split("\\|"))
        {
            DistributionGroup group = DistributionGroup.getById(ctx, StringUtils.checkInt(id.trim(), -1));
            for (Distribution dist : (group == null) ? new Distribution[0] : group.getDistributions(ctx))
            {
                targets.put(Integer.valueOf(dist.getDistributionId()), dist);
            }
        }
        for (String id : sub.getDists().split("\\|"))
        {
            Distribution dist = Distribution.getById(ctx, StringUtils.checkInt(id.trim(), -1));
            if (dist != null)
            {
                targets.put(Integer.valueOf(dist.getDistributionId()), dist);
            }
        }
        String name = event.getName() + "_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS").format(event.getDate()) + ".txt";
        IDoc doc = ctx.getDocStoreMgr().create("/alerts/" + desc.getArlDescId() + "/" + name, true);
        doc.setContent(desc.getAlertDescription() + "\n" + event.getDesc());
        for (Distribution dist : targets.values())
        {
            try
            {
                dist.distribute(ctx, doc, name);
            }
            catch (AustinException e)
            {
                Logger.getLogger("eventprocessor").error("alert " + desc.getArlDescId() + " to " + dist.getName(), e);
            }
        }
    }
}
