package common.gendb;

/** A row of tpfm_pfi_perf_index: one flush of the performance figures. */
public class GenPfmPfiPerfIndex
{
    int pfi_index;
    String pfi_info;

    GenPfmPfiPerfIndex()
    {
    }

    public GenPfmPfiPerfIndex(int index, String info)
    {
        pfi_index = index;
        pfi_info = info;
    }

    public int getIndex()
    {
        return pfi_index;
    }

    public String getInfo()
    {
        return pfi_info;
    }
}
