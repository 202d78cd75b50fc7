/*
 * Exercises the document store pages: browsing folders, viewing a document and its content,
 * deleting from the browse page, restricting a document to an access control group, and serving
 * binary content through a redirect. Setup and checks write and read the tables directly through
 * DBContext. Each DBContext is released with cleanUp in a finally block. The pages are driven
 * through Browser sessions, either of the administrator or of users made with Browser.addUser. The
 * one-time setup grants the administrator's roles view rights in group 9301. That grant is what
 * later lets the administrator, and not the plain reader, open a document placed in that group.
 */
package evlabex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import common.appsvr.Browser;
import common.context.DBContext;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class DocStoreTest
{
    /** A report in the store, an access control group only the administrators' role may read, and a reader of another role. */
    @BeforeAll
    static void createDocument() throws Exception
    {
        // The reader gets page rights for the document pages and the view-files right, but none of
        // its roles is granted anything in group 9301.
        Browser.addUser(961, "docreader", "PAGE_OBJ_MY_HOME__view", "PAGE_OBJ_MENU_RIGHT_PANE__view", "PAGE_OBJ_ADM_VIEW_DOCUMENT__view",
            "DocStore__view_files");
        DBContext db = new DBContext();
        try
        {
            // The report is stored for the test company, found by its company code.
            db.executeUpdate("insert into tdoc_dfl_docstore_file (dfl_company_id, dfl_path, dfl_content) select cmp_id,"
                + " '/reports/2026/q1.txt', X'7175617274657220726573756C7473' from tsec_cmp_company where cmp_code = 'acme'");
            db.executeUpdate("insert into tsec_obg_object_group (obg_id, obg_company_id, obg_name) select 9301, cmp_id, 'Managers'"
                + " from tsec_cmp_company where cmp_code = 'acme'");
            // Grants DocStore__view_files in group 9301 to each role of the administrator user,
            // for user rows whose company id is above 1.
            db.executeUpdate("insert into tsec_rac_role_access (rac_company_id, rac_role_id, rac_obg_id, rac_oac_name) select"
                + " scu_company_id, urm_role_id, 9301, 'DocStore__view_files' from tsec_scu_user join tsec_urm_user_role_map"
                + " on urm_user_id = scu_user_id where scu_username = 'Admin' and scu_company_id > 1");
        }
        finally
        {
            db.cleanUp();
        }
    }

    @Test
    void browseOpenAndRestrictADocumentToTheRolesOfAnAccessControlGroup() throws Exception
    {
        String content = "/evlabex/adm_view_document_content.jsp?docstore_selected_path=/reports/2026/q1.txt";
        Browser admin = new Browser();
        admin.loginAdmin();
        // Browsing the root lists subfolders as links that resubmit the browse form with the
        // folder's path.
        String page = admin.post("/evlabex/adm_browse_docstore.jsp", "doit", "browse", "docstore_selected_path", "/").body();
        assertTrue(page.contains("submit_sel_directory_form_by_path('/reports/')"), page);
        page = admin.post("/evlabex/adm_browse_docstore.jsp", "doit", "browse", "docstore_selected_path", "/reports/2026/").body();
        // A folder's files are written as numbered script variables, path_0 for the first file.
        assertTrue(page.contains("var path_0 = \"/reports/2026/q1.txt\";") && page.contains("q1.txt</a>"), page);

        page = admin.post("/evlabex/adm_view_document.jsp", "docstore_selected_path", "/reports/2026/q1.txt").body();
        // The view page links to the content page with the path URL-encoded.
        assertTrue(page.contains("adm_view_document_content.jsp?docstore_selected_path=%2Freports%2F2026%2Fq1.txt"), page);
        assertEquals("quarter results", admin.get(content).body().trim());

        Browser reader = new Browser();
        reader.login("docreader", "secret", "acme");
        // While no group is set, a user holding only the view-files right can read the content.
        assertEquals("quarter results", reader.get(content).body().trim());

        // Setting object_group_id puts the document in group 9301. The database check below
        // confirms the stored group id.
        page = admin.post("/administration/edit_doc_access.jsp", "doit", "submit_edit", "doc_path", "/reports/2026/q1.txt",
            "object_group_id", "9301").body();
        assertTrue(page.contains("Document store modified"), page);
        DBContext db = new DBContext();
        try
        {
            assertEquals("9301", db.executeQuery("select dfl_obg_id from tdoc_dfl_docstore_file where dfl_path = '/reports/2026/q1.txt'")[0][0]);
        }
        finally
        {
            db.cleanUp();
        }

        // The reader is now refused on both the content page and the view page. The administrator
        // still reads the document through the grant made in setup.
        assertTrue(reader.get(content).body().contains("Do not have permission to view contents"));
        page = reader.post("/evlabex/adm_view_document.jsp", "docstore_selected_path", "/reports/2026/q1.txt").body();
        assertTrue(page.contains("Not enough privilege: /reports/2026/q1.txt"), page);
        assertEquals("quarter results", admin.get(content).body().trim());
    }

    @Test
    void deletingADocumentFromTheBrowsePageKeepsTheFolderAndItsOtherDocuments() throws Exception
    {
        DBContext db = new DBContext();
        try
        {
            // Three documents are created: one directly in /tmp/a/, one in its subfolder
            // /tmp/a/b/, and a sibling /tmp/ab.txt whose path begins with the same characters as
            // the folder.
            for (String path : new String[] {"/tmp/a/x.txt", "/tmp/a/b/y.txt", "/tmp/ab.txt"})
            {
                db.executeUpdate("insert into tdoc_dfl_docstore_file (dfl_company_id, dfl_path) select cmp_id, '" + path + "'"
                    + " from tsec_cmp_company where cmp_code = 'acme'");
            }
        }
        finally
        {
            db.cleanUp();
        }
        Browser admin = new Browser();
        admin.loginAdmin();
        String page = admin.post("/evlabex/adm_browse_docstore.jsp", "doit", "delete", "docstore_selected_path", "/tmp/a/x.txt").body();
        assertTrue(page.contains("submit_sel_directory_form_by_path('/tmp/a/b/')") && !page.contains("var path_0"), page);
        db = new DBContext();
        try
        {
            // A count of 2 means y.txt and ab.txt survive, so only the chosen path is removed. The
            // audit table records a single DELETE under /tmp/.
            assertEquals("2", db.executeQuery("select count(*) from tdoc_dfl_docstore_file where dfl_path like '/tmp/%'")[0][0]);
            assertEquals("1", db.executeQuery("select count(*) from tdoc_dad_docstore_audit where dad_type = 'DELETE' and dad_doc_path like '/tmp/%'")[0][0]);
        }
        finally
        {
            db.cleanUp();
        }
    }

    @Test
    void aDocumentIsDeletedFromTheBrowsePageOnlyByARoleWithTheDeleteRight() throws Exception
    {
        String[] rights = {"PAGE_OBJ_MY_HOME__view", "PAGE_OBJ_MENU_RIGHT_PANE__view", "PAGE_OBJ_ADM_BROWSE_DOCSTORE__view",
            "DocStore__view_files"};
        Browser.addUser(93601, "docviewer", rights);
        // The deleter's rights are the viewer's plus DocStore__delete_files, so that one right is
        // the only difference between the two users.
        String[] deleteRights = java.util.Arrays.copyOf(rights, rights.length + 1);
        deleteRights[rights.length] = "DocStore__delete_files";
        Browser.addUser(93602, "docdeleter", deleteRights);
        Browser.update("insert into tdoc_dfl_docstore_file (dfl_company_id, dfl_path) select cmp_id, '/keep936/notes.txt'"
            + " from tsec_cmp_company where cmp_code = 'acme'");
        String count = "select count(*) from tdoc_dfl_docstore_file where dfl_path = '/keep936/notes.txt'";
        Browser viewer = new Browser();
        viewer.login("docviewer", "secret", "acme");
        // The viewer's delete request is posted, but the row stays in place.
        viewer.post("/evlabex/adm_browse_docstore.jsp", "doit", "delete", "docstore_selected_path", "/keep936/notes.txt");
        assertEquals("1", Browser.value(count));

        Browser deleter = new Browser();
        deleter.login("docdeleter", "secret", "acme");
        deleter.post("/evlabex/adm_browse_docstore.jsp", "doit", "delete", "docstore_selected_path", "/keep936/notes.txt");
        assertEquals("0", Browser.value(count));
    }

    @Test
    void theContentOfABinaryDocumentIsFetchedIntoTheCompanysFolderAndServedFromThere() throws Exception
    {
        DBContext db = new DBContext();
        try
        {
            db.executeUpdate("insert into tdoc_dfl_docstore_file (dfl_company_id, dfl_path, dfl_content) select cmp_id,"
                + " '/reports/plan.pdf', X'255044462D312E34' from tsec_cmp_company where cmp_code = 'acme'");
        }
        finally
        {
            db.cleanUp();
        }
        Browser admin = new Browser();
        admin.loginAdmin();
        // For this document the content page answers with a script that sends the browser to a
        // copy of the file, rather than with the content itself.
        String page = admin.get("/evlabex/adm_view_document_content.jsp?docstore_selected_path=/reports/plan.pdf").body();
        Matcher url = Pattern.compile("document.location.href = \"([^\"]+)\"").matcher(page);
        // The redirect must point at the upper-cased file name under /tmp/, and fetching that URL
        // must return the stored content.
        assertTrue(url.find() && url.group(1).endsWith("/tmp/PLAN.PDF"), page);
        assertEquals("%PDF-1.4", admin.get(url.group(1)).body());
    }
}
