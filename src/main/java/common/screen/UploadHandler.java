package common.screen;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;

import com.ibm.ccd.connectivity.common.Aggregation;
import com.ibm.ccd.docstore.interfaces.IDoc;

import common.context.AustinContext;
import common.error.AustinException;
import common.gendb.GenAppReqRequest;
import common.gendb.GenAppReqRequestTable;
import common.gendb.GenCtgFeeFeed;
import common.gendb.GenCtgFeeFeedTable;
import common.logger.Logger;
import common.security.interfaces.IUserData;
import common.selectBeans.BackLink;
import common.util.Checks;
import common.util.Configuration;
import common.util.MultipartRequest;
import common.util.StringUtils;

/**
 * Takes a file a user uploads (form field "file" of a multipart form) into the document store: a
 * feed's file (field feed_id) goes under /feed_files/<feed id>/, marked with the feed (FEED_ID) and
 * recorded as the document the feed loads next (a feed with an approval request then waits for its
 * approver); any other under /uploaded_files/. The form's back
 * links and the document's path are kept for the page.
 */
public class UploadHandler
{
    /** The folder of the feeds' uploaded files. */
    public static final String FEED_FILES_DIR = "/feed_files/";
    /** The folder of other uploaded files. */
    public static final String UPLOADED_FILES_DIR = "/uploaded_files/";

    private final AustinContext ctx;
    /** The back links the form posted (a BackLink text). */
    public String back_links = "";
    /** Where the uploaded file was put in the document store, or null. */
    public String docStorePath;
    private String displayFileName = "";

    public UploadHandler(AustinContext ctx)
    {
        this.ctx = ctx;
    }

    /** The name of the uploaded file as the browser sent it ("" where none was). */
    public String getDisplayFileName()
    {
        return displayFileName;
    }

    /** Stores the request's file; false where no file came or it could not be stored. */
    public boolean processRequest(HttpServletRequest request)
    {
        try
        {
            MultipartRequest multi = new MultipartRequest(request, ctx, Configuration.getValue("tmp_dir"), true);
            back_links = StringUtils.checkString(multi.getParameter(BackLink.PARAMETER), "");
            File file = multi.getFile("file");
            displayFileName = StringUtils.checkString(multi.getDisplayFileName("file"), "");
            if (file == null)
            {
                return false;
            }
            try
            {
                int feedId = Checks.checkFeedId(multi.getParameter("feed_id"));
                GenCtgFeeFeed feed = (feedId != Checks.checkFeedId(null)) ? GenCtgFeeFeedTable.getById(ctx, feedId) : null;
                String stamp = ctx.getDateContext().formatAustinFilename(new Date());
                String name = StringUtils.escapeFileName(displayFileName);
                docStorePath = (feed != null) ? FEED_FILES_DIR + feed.getFeedId() + "/" + stamp + "_" + name
                    : UPLOADED_FILES_DIR + stamp + "_" + name;
                ctx.getDBContext().useTransaction();
                IDoc doc = ctx.getDocStoreMgr().create(docStorePath, true);
                try (InputStream in = new FileInputStream(file))
                {
                    doc.setContent(in);
                }
                if (feed != null)
                {
                    doc.setAttribute("FEED_ID", String.valueOf(feed.getFeedId()));
                    GenCtgFeeFeedTable.updDocStorePath(ctx, ctx.getCompanyId(), feed.getFeedId(), docStorePath);
                    // the upload is the fetch of a push feed: its load now waits for the approver
                    GenAppReqRequest approval = GenAppReqRequestTable.getById(ctx, ctx.getCompanyId(), feed.getRequestId());
                    if (approval != null)
                    {
                        Aggregation.askApproval(ctx, approval, feed, docStorePath,
                            ((IUserData) ctx.getSecurityContext()).getUserId());
                    }
                }
                ctx.getDBContext().commit();
                return true;
            }
            finally
            {
                ctx.getDBContext().cleanUp();
                file.delete();
            }
        }
        catch (IOException | AustinException e)
        {
            ctx.getDBContext().rollback();
            Logger.getLogger("upload").error("upload of " + displayFileName, e);
            docStorePath = null;
            return false;
        }
    }
}
