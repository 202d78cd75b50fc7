package common.austinBeans;

import java.io.Serializable;
import java.util.Date;

/** A date chosen on a selection page, kept in the session basket (null before a choice). */
public class DateBean implements Serializable
{
    private Date date;

    public Date getDate()
    {
        return date;
    }

    public void setDate(Date date)
    {
        this.date = date;
    }
}
