package common.gendb;

import java.util.Date;

/**
 * A row of twfl_cae_col_area_entry: an entry of a collaboration area (its copy in the area's
 * container and the source entry it was checked out from), the step it is in since when, and the
 * exit value chosen for it that the workflow engine has yet to act on (null while none).
 */
public class GenWflCaeColAreaEntry
{
    int cae_coa_id;
    int cae_item_id;
    int cae_src_item_id;
    String cae_primary_key;
    String cae_step_name;
    Date cae_entered;
    String cae_exit_value;
    Integer cae_exit_user_id;
    String cae_comment;

    GenWflCaeColAreaEntry()
    {
    }

    public GenWflCaeColAreaEntry(int colAreaId, int itemId, int srcItemId, String primaryKey, String stepName,
                                 Date entered)
    {
        cae_coa_id = colAreaId;
        cae_item_id = itemId;
        cae_src_item_id = srcItemId;
        cae_primary_key = primaryKey;
        cae_step_name = stepName;
        cae_entered = entered;
    }

    public int getColAreaId()
    {
        return cae_coa_id;
    }

    public int getItemId()
    {
        return cae_item_id;
    }

    public int getSrcItemId()
    {
        return cae_src_item_id;
    }

    public String getPrimaryKey()
    {
        return cae_primary_key;
    }

    public String getStepName()
    {
        return cae_step_name;
    }

    public Date getEntered()
    {
        return cae_entered;
    }

    public String getExitValue()
    {
        return cae_exit_value;
    }

    /** The user who chose the exit value, or -1. */
    public int getExitUserId()
    {
        return (cae_exit_user_id == null) ? -1 : cae_exit_user_id.intValue();
    }

    public String getComment()
    {
        return cae_comment;
    }
}
