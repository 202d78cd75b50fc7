package common.context.interfaces;

import java.util.Date;

/** Dates as the user enters them, and their shift to the server's time. */
public interface IDateContext
{
    boolean isValid(String date);

    Date parseCurrentDate(String date);

    Date addDateForJava(Date date);

    Date addDateForDisplay(Date date);
}
