package common.austinBeans;

import java.io.Serializable;

/**
 * The kinds of differences chosen on a selection page (e.g. catalog differences): their stored
 * names (DiffTypeEnum db names) joined by commas, or the text of "All" when every kind is chosen,
 * and the texts of the chosen kinds. Both are null before a choice.
 */
public class DiffTypeBean implements Serializable
{
    /** The chosen kinds' stored names joined by ",", or the text of DiffTypeEnum.ALL_ENUM. */
    public String diff_type_ids;
    /** The chosen kinds' texts joined by ", ". */
    public String diff_type_names;
}
