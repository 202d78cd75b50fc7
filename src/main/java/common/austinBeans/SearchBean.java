package common.austinBeans;

import java.io.Serializable;

/**
 * The kind of search chosen on the search pages, kept in the session basket: 0 searches the
 * attributes one by one (with stored search parameters), 1 is the aggregate search (one value over
 * many attributes).
 */
public class SearchBean implements Serializable
{
    /** Searches attribute by attribute. */
    public static final int ATTRIBUTE_SEARCH = 0;

    /** Searches one value over many attributes. */
    public static final int AGGREGATE_SEARCH = 1;

    private int type = ATTRIBUTE_SEARCH;
    private boolean chosen;

    /** The chosen kind (0 until one is chosen). */
    public Integer getBean()
    {
        return Integer.valueOf(type);
    }

    /** Chooses the kind (0 also clears the results of past searches). */
    public void setBean(int type)
    {
        this.type = type;
        this.chosen = true;
    }

    /** The chosen kind: 0 for the attribute search, which takes stored search parameters. */
    public int getSearchType()
    {
        return type;
    }

    public boolean isChosen()
    {
        return chosen;
    }
}
