package common.gendb;

import java.util.Date;

/**
 * A row of tevt_act_actionables: one alert (actionable) delivered to one recipient: its type (an
 * ActionableTypeEnum, the event alerts of the program), the alert description it came from, the
 * event's group, name (the topic) and level, when it happened, its text, and its status (DELETED once
 * removed).
 */
public class GenEvtActActionables
{
    int act_id;
    int act_company_id;
    String act_type;
    int act_desc_sub_id;
    String act_recipient_type;
    int act_recipient_id;
    String act_event_group_name;
    String act_level;
    Date act_timestamp;
    String act_text;
    String act_status;
    String act_event_name;

    public GenEvtActActionables()
    {
    }

    public int getId()
    {
        return act_id;
    }

    public void setId(int id)
    {
        act_id = id;
    }

    public int getCmpId()
    {
        return act_company_id;
    }

    public void setCmpId(int cmpId)
    {
        act_company_id = cmpId;
    }

    public String getType()
    {
        return act_type;
    }

    public void setType(String type)
    {
        act_type = type;
    }

    public int getDescSubId()
    {
        return act_desc_sub_id;
    }

    public void setDescSubId(int descSubId)
    {
        act_desc_sub_id = descSubId;
    }

    public void setRecipientType(String recipientType)
    {
        act_recipient_type = recipientType;
    }

    public void setRecipientId(int recipientId)
    {
        act_recipient_id = recipientId;
    }

    public String getEventGroupName()
    {
        return act_event_group_name;
    }

    public void setEventGroupName(String eventGroupName)
    {
        act_event_group_name = eventGroupName;
    }

    public String getLevel()
    {
        return act_level;
    }

    public void setLevel(String level)
    {
        act_level = level;
    }

    public Date getTimeStamp()
    {
        return act_timestamp;
    }

    public void setTimeStamp(Date timeStamp)
    {
        act_timestamp = timeStamp;
    }

    public String getText()
    {
        return act_text;
    }

    public void setText(String text)
    {
        act_text = text;
    }

    public String getStatus()
    {
        return act_status;
    }

    public void setStatus(String status)
    {
        act_status = status;
    }

    /** The name of the event the alert tells of (its topic). */
    public String getEventName()
    {
        return act_event_name;
    }

    public void setEventName(String eventName)
    {
        act_event_name = eventName;
    }
}
