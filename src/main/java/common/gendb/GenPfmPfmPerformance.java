package common.gendb;

/** A row of tpfm_pfm_performance: the server times of one page in one flush. */
public class GenPfmPfmPerformance
{
    int pfm_index;
    int pfm_nref;
    int pfm_count;
    int pfm_total;
    int pfm_min;
    int pfm_max;

    GenPfmPfmPerformance()
    {
    }

    public GenPfmPfmPerformance(int index, int nref, int count, int total, int min, int max)
    {
        pfm_index = index;
        pfm_nref = nref;
        pfm_count = count;
        pfm_total = total;
        pfm_min = min;
        pfm_max = max;
    }

    /** The page (its ResourceList id). */
    public int getNref()
    {
        return pfm_nref;
    }

    public int getCount()
    {
        return pfm_count;
    }

    public int getTotal()
    {
        return pfm_total;
    }

    public int getMin()
    {
        return pfm_min;
    }

    public int getMax()
    {
        return pfm_max;
    }
}
