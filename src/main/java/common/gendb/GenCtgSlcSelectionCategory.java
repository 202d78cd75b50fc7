package common.gendb;

/** A row of tctg_slc_selection_category: a category picked whole into a static selection. */
public class GenCtgSlcSelectionCategory
{
    int slc_selection_id;
    int slc_category_id;

    GenCtgSlcSelectionCategory()
    {
    }

    public GenCtgSlcSelectionCategory(int selectionId, int categoryId)
    {
        slc_selection_id = selectionId;
        slc_category_id = categoryId;
    }

    public int getCategoryId()
    {
        return slc_category_id;
    }
}
