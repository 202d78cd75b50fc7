/*
 * Defines 31 time zones from GMT-12:00 to GMT+13:00, each built from its offset in minutes alone.
 * The constructor derives the stored name and the text from that offset and keeps the offset for
 * getOffset. VALUES lists the zones in rising offset, and that one array backs both the name
 * lookup and the drop-down.
 */
package common.enum_.gen;

import common.context.AustinContext;
import common.enum_.Enum;
import common.jspTools.UtilBean;
import common.web.webobjects.controls.SelectInputCtrl;

/**
 * The time zones a user can choose in the user settings (tsec_ust_user_setting TIMEZONE); each has its
 * offset from GMT in minutes, which the date context adds to the times it shows.
 */
public class TimezoneEnum extends Enum
{
    /**
     * The number is the zone's position in VALUES; the offset is in minutes, so -720 is twelve
     * hours behind GMT.
     */
    public static final TimezoneEnum GMT_MINUS_12_00_ENUM = new TimezoneEnum(0, -720);
    public static final TimezoneEnum GMT_MINUS_11_00_ENUM = new TimezoneEnum(1, -660);
    public static final TimezoneEnum GMT_MINUS_10_00_ENUM = new TimezoneEnum(2, -600);
    public static final TimezoneEnum GMT_MINUS_09_00_ENUM = new TimezoneEnum(3, -540);
    public static final TimezoneEnum GMT_MINUS_08_00_ENUM = new TimezoneEnum(4, -480);
    public static final TimezoneEnum GMT_MINUS_07_00_ENUM = new TimezoneEnum(5, -420);
    public static final TimezoneEnum GMT_MINUS_06_00_ENUM = new TimezoneEnum(6, -360);
    public static final TimezoneEnum GMT_MINUS_05_00_ENUM = new TimezoneEnum(7, -300);
    public static final TimezoneEnum GMT_MINUS_04_00_ENUM = new TimezoneEnum(8, -240);
    public static final TimezoneEnum GMT_MINUS_03_30_ENUM = new TimezoneEnum(9, -210);
    public static final TimezoneEnum GMT_MINUS_03_00_ENUM = new TimezoneEnum(10, -180);
    public static final TimezoneEnum GMT_MINUS_02_00_ENUM = new TimezoneEnum(11, -120);
    public static final TimezoneEnum GMT_MINUS_01_00_ENUM = new TimezoneEnum(12, -60);
    public static final TimezoneEnum GMT_ENUM = new TimezoneEnum(13, 0);
    public static final TimezoneEnum GMT_PLUS_01_00_ENUM = new TimezoneEnum(14, 60);
    public static final TimezoneEnum GMT_PLUS_02_00_ENUM = new TimezoneEnum(15, 120);
    public static final TimezoneEnum GMT_PLUS_03_00_ENUM = new TimezoneEnum(16, 180);
    public static final TimezoneEnum GMT_PLUS_03_30_ENUM = new TimezoneEnum(17, 210);
    public static final TimezoneEnum GMT_PLUS_04_00_ENUM = new TimezoneEnum(18, 240);
    public static final TimezoneEnum GMT_PLUS_04_30_ENUM = new TimezoneEnum(19, 270);
    public static final TimezoneEnum GMT_PLUS_05_00_ENUM = new TimezoneEnum(20, 300);
    public static final TimezoneEnum GMT_PLUS_05_30_ENUM = new TimezoneEnum(21, 330);
    public static final TimezoneEnum GMT_PLUS_06_00_ENUM = new TimezoneEnum(22, 360);
    public static final TimezoneEnum GMT_PLUS_07_00_ENUM = new TimezoneEnum(23, 420);
    public static final TimezoneEnum GMT_PLUS_08_00_ENUM = new TimezoneEnum(24, 480);
    public static final TimezoneEnum GMT_PLUS_09_00_ENUM = new TimezoneEnum(25, 540);
    public static final TimezoneEnum GMT_PLUS_09_30_ENUM = new TimezoneEnum(26, 570);
    public static final TimezoneEnum GMT_PLUS_10_00_ENUM = new TimezoneEnum(27, 600);
    public static final TimezoneEnum GMT_PLUS_11_00_ENUM = new TimezoneEnum(28, 660);
    public static final TimezoneEnum GMT_PLUS_12_00_ENUM = new TimezoneEnum(29, 720);
    public static final TimezoneEnum GMT_PLUS_13_00_ENUM = new TimezoneEnum(30, 780);

    /**
     * newDropDown walks this array, so its order is the order in which labels and stored names are
     * passed; a new zone belongs at its offset's place.
     */
    private static final TimezoneEnum[] VALUES = {GMT_MINUS_12_00_ENUM, GMT_MINUS_11_00_ENUM, GMT_MINUS_10_00_ENUM,
        GMT_MINUS_09_00_ENUM, GMT_MINUS_08_00_ENUM, GMT_MINUS_07_00_ENUM, GMT_MINUS_06_00_ENUM, GMT_MINUS_05_00_ENUM,
        GMT_MINUS_04_00_ENUM, GMT_MINUS_03_30_ENUM, GMT_MINUS_03_00_ENUM, GMT_MINUS_02_00_ENUM, GMT_MINUS_01_00_ENUM,
        GMT_ENUM, GMT_PLUS_01_00_ENUM, GMT_PLUS_02_00_ENUM, GMT_PLUS_03_00_ENUM, GMT_PLUS_03_30_ENUM, GMT_PLUS_04_00_ENUM,
        GMT_PLUS_04_30_ENUM, GMT_PLUS_05_00_ENUM, GMT_PLUS_05_30_ENUM, GMT_PLUS_06_00_ENUM, GMT_PLUS_07_00_ENUM,
        GMT_PLUS_08_00_ENUM, GMT_PLUS_09_00_ENUM, GMT_PLUS_09_30_ENUM, GMT_PLUS_10_00_ENUM, GMT_PLUS_11_00_ENUM,
        GMT_PLUS_12_00_ENUM, GMT_PLUS_13_00_ENUM};

    /** The offset from GMT in minutes. */
    private final int offset;

    private TimezoneEnum(int num, int offset)
    {
        // Java requires the super call first, so the names come from static helpers given the
        // argument, not from the field, which is only set on the next line.
        super(num, dbName(offset), text(offset));
        this.offset = offset;
    }

    /** The stored name of the zone with the offset: GMT, or GMT_PLUS_hh_mm / GMT_MINUS_hh_mm. */
    private static String dbName(int offset)
    {
        // Without this branch zero would be formatted as GMT_PLUS_00_00 instead of the plain GMT
        // that GMT_ENUM is stored under.
        if (offset == 0)
        {
            return "GMT";
        }
        // The sign is taken off first because Java's / and % keep it: -210 / 60 is -3 and -210 %
        // 60 is -30, whereas 210 gives 3 and 30, so the result is GMT_MINUS_03_30.
        int minutes = Math.abs(offset);
        return String.format("GMT_%s_%02d_%02d", offset < 0 ? "MINUS" : "PLUS", minutes / 60, minutes % 60);
    }

    /** The zone's text, such as "GMT-05:00". */
    private static String text(int offset)
    {
        if (offset == 0)
        {
            return "GMT";
        }
        int minutes = Math.abs(offset);
        // Example: 330 is 5 hours and 30 minutes, so GMT+05:30; %02d pads single digits, so -60
        // gives GMT-01:00.
        return String.format("GMT%s%02d:%02d", offset < 0 ? "-" : "+", minutes / 60, minutes % 60);
    }

    /** The offset from GMT in minutes, as text (the date context's time difference). */
    public String getOffset()
    {
        // Example: GMT_MINUS_05_00_ENUM returns "-300".
        return String.valueOf(offset);
    }

    /** The zone stored under the name; null for an unknown name. */
    public static TimezoneEnum getEnumFromDbName(String db)
    {
        return (TimezoneEnum) findByDb(VALUES, db);
    }

    /** A drop-down of the values by their texts, named name, with the value stored under selected chosen. */
    public static SelectInputCtrl newDropDown(AustinContext ctx, String name, String selected)
    {
        // Labels are filled in VALUES order, so label i belongs to stored name i of
        // dbNamesOf(VALUES), passed beside them; selected is a stored name such as GMT_PLUS_01_00.
        String[] labels = new String[VALUES.length];
        for (int i = 0; i < VALUES.length; i++)
        {
            labels[i] = VALUES[i].toString(ctx);
        }
        return UtilBean.dropDownCtrl(ctx, name, dbNamesOf(VALUES), labels, selected, "", false);
    }
}
