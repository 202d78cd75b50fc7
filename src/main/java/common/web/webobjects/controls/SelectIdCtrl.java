package common.web.webobjects.controls;

import common.context.AustinContext;

/**
 * A select field over objects by id (users, access groups): the options' values are the ids.
 * The id read back is the selected one, or the default id when nothing (or the first "all"
 * option) is chosen.
 */
public class SelectIdCtrl extends SelectInputCtrl
{
    private int idDefaultValue = -1;

    public SelectIdCtrl(AustinContext ctx, String name, String[] labels, int[] ids, int selectedId)
    {
        super(ctx, name, labels, toStrings(ids));
        setValue(selectedId + "");
    }

    private static String[] toStrings(int[] ids)
    {
        String[] s = new String[(ids == null) ? 0 : ids.length];
        for (int i = 0; i < s.length; i++)
        {
            s[i] = ids[i] + "";
        }
        return s;
    }

    /** The id that stands for no choice; the first option posts it. */
    public void setIdDefaultValue(int id)
    {
        this.idDefaultValue = id;
    }

    protected String getFirstOptionValue()
    {
        return idDefaultValue + "";
    }

    /** The selected id, or the default id. */
    public int getId()
    {
        try
        {
            return Integer.parseInt(value.trim());
        }
        catch (NumberFormatException e)
        {
            return idDefaultValue;
        }
    }
}
