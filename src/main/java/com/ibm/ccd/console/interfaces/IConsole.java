package com.ibm.ccd.console.interfaces;

/**
 * A console: a page's table of objects (users, catalogs, feeds, ...) inside a form, with the
 * form that reloads the page (to sort or page the table). A page opens the table's form, shows
 * the table, writes its own hidden fields into the form and closes it; the back link to the
 * console carries getBackLinkParameters.
 */
public interface IConsole
{
    /** Opens the form the table is in. */
    void startTableForm() throws Exception;

    /** Opens the form the table is in; multipart where the form uploads files. */
    void startTableForm(boolean multipart) throws Exception;

    /** Opens the form the table is in, under the name the page's scripts use. */
    void startTableForm(String formName) throws Exception;

    /** Writes the table. */
    void display() throws Exception;

    /** Closes the form the table is in. */
    void endTableForm() throws Exception;

    /** Writes the whole form that reloads the page with the request's values. */
    void displayReloadForm() throws Exception;

    /** Opens the form that reloads the page; the page adds fields before endReloadForm. */
    void startReloadForm() throws Exception;

    void endReloadForm() throws Exception;

    /** The hidden fields that bring the console back as it is shown. */
    String getBackLinkParameters();

    /** The console's title. */
    String getTitle();

    /** The number of rows of the table (on all its pages). */
    int getTotalRows();
}
