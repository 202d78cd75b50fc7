package com.ibm.ccd.content.interfaces;

import java.io.IOException;

import com.ibm.ccd.content.common.ItemSecurity;

/** Takes the items of a hierarchy node one by one, as a browse of the node finds them. */
public interface IItemProcessor
{
    /** Called once before the first item, with the number of items there are in all. */
    void preProcess(int count) throws IOException;

    /** One item: its id, primary key, display text and what the user may do with it. */
    void processItem(int id, String pk, String display, ItemSecurity security) throws IOException;

    /** Called once after the last item. */
    void postProcess() throws IOException;
}
