package common.gendb;

/** A row of tctg_sli_selection_item: an item picked into a static selection. */
public class GenCtgSliSelectionItem
{
    int sli_selection_id;
    int sli_item_id;

    GenCtgSliSelectionItem()
    {
    }

    public GenCtgSliSelectionItem(int selectionId, int itemId)
    {
        sli_selection_id = selectionId;
        sli_item_id = itemId;
    }

    public int getItemId()
    {
        return sli_item_id;
    }
}
