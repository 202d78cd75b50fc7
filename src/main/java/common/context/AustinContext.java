package common.context;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

import common.locale.AustinMessage;
import common.locale.AustinPage;
import common.locale.MessageBundle;
import common.menu.TopMenu2;
import common.util.StringUtils;

/**
 * The session's context: who is logged in, the look, the locale, the database connection and the
 * pages. Each page keeps one in the session under "ctx".
 */
public class AustinContext implements Serializable
{
    private final SecurityContext securityContext = new SecurityContext(this);
    private final GUIContext guiContext = new GUIContext(this);
    private final LocaleContext localeContext = new LocaleContext();
    private final DateContext dateContext = new DateContext(this);
    private final LocalContext localContext = new LocalContext();
    private final SessionContext sessionContext = new SessionContext();
    private transient ThreadLocal<DBContext> dbContext = ThreadLocal.withInitial(DBContext::new);
    private transient ThreadLocal<PerfLog> perfLog = ThreadLocal.withInitial(() -> new PerfLog(this));

    /** False while the current page refuses its body to the user: the state of one request, held by its thread. */
    private static final ThreadLocal<Boolean> valid = ThreadLocal.withInitial(() -> Boolean.TRUE);

    public AustinContext()
    {
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        in.defaultReadObject();
        dbContext = ThreadLocal.withInitial(DBContext::new);
        perfLog = ThreadLocal.withInitial(() -> new PerfLog(this));
    }

    // ------------------------------------------------------------------ contexts

    public SecurityContext getSecurityContext()
    {
        return securityContext;
    }

    public GUIContext getGUIContext()
    {
        return guiContext;
    }

    public LocaleContext getLocaleContext()
    {
        return localeContext;
    }

    public DateContext getDateContext()
    {
        return dateContext;
    }

    public LocalContext getLocalContext()
    {
        return localContext;
    }

    public SessionContext getSessionContext()
    {
        return sessionContext;
    }

    public DBContext getDBContext()
    {
        return dbContext.get();
    }

    public PerfLog getPerfLog()
    {
        return perfLog.get();
    }

    /** The document store of the context's company. */
    public com.ibm.ccd.docstore.interfaces.IDocStoreMgr getDocStoreMgr()
    {
        return new com.ibm.ccd.docstore.common.DocStoreMgr(this);
    }

    /** The reports of the context's company. */
    public com.ibm.ccd.report.interfaces.IReportMgr getReportMgr()
    {
        return new com.ibm.ccd.report.common.ReportMgr(this);
    }

    /** The message queues of the session's company. */
    public com.ibm.ccd.connectivity.common.QueueManager getQueueMgr()
    {
        return new com.ibm.ccd.connectivity.common.QueueManager(this);
    }

    /** The access to the product data (specs, catalogs, ...) of the session. */
    public com.ibm.ccd.content.interfaces.ICatalogMgr getCatalogMgr()
    {
        return new com.ibm.ccd.content.common.CatalogMgr(this);
    }

    /** The views of catalogs and hierarchies, and the users' default views. */
    public com.ibm.ccd.content.common.CtgViewMgr getCtgViewMgr()
    {
        return new com.ibm.ccd.content.common.CtgViewMgr(this);
    }

    /** The stand-alone widgets (screens) of the session. */
    public com.ibm.ccd.rendering.interfaces.IRenderingMgr getRenderingMgr()
    {
        return new com.ibm.ccd.rendering.common.RenderingMgr(this);
    }

    /** The locks that jobs hold on catalogs, hierarchies and items, seen from this context. */
    public com.ibm.ccd.content.common.LockMgr getLockMgr()
    {
        return new com.ibm.ccd.content.common.LockMgr(this);
    }

    /** The workflow definitions and collaboration areas of the context's company. */
    public com.ibm.ccd.workflow.common.WorkflowMgr getWorkflowMgr()
    {
        return new com.ibm.ccd.workflow.common.WorkflowMgr(this);
    }

    /** The inheritance rules of the context's company. */
    public com.ibm.ccd.content.common.InheritanceRulesMgr getInheritanceRulesMgr()
    {
        return new com.ibm.ccd.content.common.InheritanceRulesMgr(this);
    }

    /** The progress of the entry processor runs of the program. */
    public com.ibm.ccd.element.common.EntryProcessorStatusMgr getEntryProcessorStatusMgr()
    {
        return com.ibm.ccd.element.common.EntryProcessorStatusMgr.inst();
    }

    /** The lookup tables of the context's company. */
    public com.ibm.ccd.content.common.LookupTableMgr getLkpMgr()
    {
        return new com.ibm.ccd.content.common.LookupTableMgr(this);
    }

    /**
     * A context for the user of the company, without a password, as the invoker and the uploader
     * use it (for the vendor's own company, "trigo", and its user Admin). AustinException when there
     * is no such user.
     */
    public static AustinContext getInitializedContext(String companyCode, String userName)
        throws common.error.AustinException
    {
        AustinContext ctx = new AustinContext();
        if (!ctx.securityContext.validateWithoutPassword(userName, companyCode))
        {
            ctx.getDBContext().cleanUp();
            throw new common.error.AustinException("No user " + userName + " of the company " + companyCode);
        }
        return ctx;
    }

    // ------------------------------------------------------------------ state of the page

    public boolean isValid()
    {
        return valid.get();
    }

    public void setValid(boolean valid)
    {
        AustinContext.valid.set(valid);
    }

    /** A request starts valid, whatever a page of the session marked before or beside it. */
    public static void startRequest()
    {
        valid.remove();
    }

    /** The company the user works in: the effective company, which a vendor user may change. */
    public int getCompanyId()
    {
        return securityContext.getEffCmpId();
    }

    /** True only for a user of the company whose record says it is the vendor's own company. */
    public boolean isAustin()
    {
        return securityContext.isVendorUser();
    }

    /**
     * Logs in from the request's own user name, password and company code, for pages that are
     * posted these with the trigo_login flag; a link (GET) is not taken, so that no password
     * travels in a URL.
     */
    public void initializeContextFromRequest(HttpServletRequest request)
    {
        String username = StringUtils.checkString(request.getParameter("username"), "");
        String password = StringUtils.checkString(request.getParameter("password"), "");
        String companyCode = StringUtils.checkString(request.getParameter("company_code"), "");
        if (!"".equals(username) && "POST".equalsIgnoreCase(request.getMethod()))
        {
            securityContext.validate(username, password, companyCode);
        }
    }

    /**
     * Drops what the session kept for the former user or company (the session's and the page's
     * objects), so that nothing of it is used after the effective company changed.
     */
    public void cleanContextForNewUser()
    {
        sessionContext.flushSessionCacheByType(Object.class);
        localContext.setPage(-1);
    }

    // ------------------------------------------------------------------ texts and images

    public AustinMessage getMessage(int id)
    {
        return MessageBundle.getMessage(id, localeContext.getLocale(), null);
    }

    /** The text filled with its arguments. */
    public String getMessage(int id, Object[] args)
    {
        return MessageBundle.getMessage(id, localeContext.getLocale(), args).toString();
    }

    public AustinMessage getMessageByIdAndLocale(int id, Locale locale)
    {
        return MessageBundle.getMessage(id, locale, null);
    }

    public MessageBundle.Image getImage(int id)
    {
        return MessageBundle.getImage(id, localeContext.getLocale(), null);
    }

    public MessageBundle.Image getImage(int id, String name)
    {
        return MessageBundle.getImage(id, localeContext.getLocale(), name);
    }

    /** A labelled button image, used as a link. */
    public MessageBundle.Image getMap(int id)
    {
        return getImage(id);
    }

    public String getImageSrc(int id)
    {
        return getImage(id).getSrc();
    }

    public String getImageAlt(int id)
    {
        return getImage(id).getAlt();
    }

    public String getImageString(int id)
    {
        return getImage(id).toString();
    }

    public String getImageString(int id, String alt)
    {
        return getImage(id).toString(alt, -1, -1, null, 0, null);
    }

    public String getImageString(int id, String align, int border)
    {
        return getImage(id).toString(null, -1, -1, align, border, null);
    }

    public String getImageString(int id, String align, String alt, int border)
    {
        return getImage(id).toString(alt, -1, -1, align, border, null);
    }

    public String getImageString(int id, int width, int height, String align)
    {
        return getImage(id).toString(null, width, height, align, 0, null);
    }

    public String getImageString(int id, int width, int height, int border)
    {
        return getImage(id).toString(null, width, height, null, border, null);
    }

    public String getImageString(int id, String alt, int width, int height, String align, int border)
    {
        return getImage(id).toString(alt, width, height, align, border, null);
    }

    /** As the others; extra is written into the tag as it is (e.g. an onclick). */
    public String getImageString(int id, String alt, int width, int height, String align, String extra)
    {
        return getImage(id).toString(alt, width, height, align, 0, extra);
    }

    /** The text between the categories of a category's path where it is shown. */
    public String getCategoryDisplayPathDelimiter()
    {
        return " > ";
    }

    // ------------------------------------------------------------------ pages and menus

    public AustinPage getPage(int page)
    {
        return AustinPage.get(page);
    }

    public String getPageURL(int page)
    {
        return AustinPage.get(page).getURL();
    }

    public String getPageId(int page)
    {
        return AustinPage.get(page).getPageId();
    }

    /** The page id string of a page given by its id written as text, or by its id string. */
    public String getPageId(String page)
    {
        return page.matches("-?[0-9]+") ? getPageId(Integer.parseInt(page)) : AustinPage.get(page).getPageId();
    }

    public String getPageTitle(int page)
    {
        return AustinPage.get(page).getTitle(this);
    }

    public String getPageName(int page)
    {
        return AustinPage.get(page).getName(this);
    }

    public String getPageDescription(int page)
    {
        return AustinPage.get(page).getDescription(this);
    }

    public boolean getPageAddFlag(int page)
    {
        return AustinPage.get(page).getAddFlag();
    }

    public boolean getPageAustinOnlyFlag(int page)
    {
        return AustinPage.get(page).getAustinOnlyFlag();
    }

    /** As getPageAustinOnlyFlag(int), for a page id string. */
    public boolean getPageAustinOnlyFlag(String pageId)
    {
        return AustinPage.get(pageId).getAustinOnlyFlag();
    }

    public String getPageColorScheme(int page)
    {
        return AustinPage.get(page).getColorScheme();
    }

    public TopMenu2 getMenu(int page)
    {
        return TopMenu2.getMenu(page);
    }

    /** The top menus of the menu bar, as TopMenu2. */
    public List getTopMenus()
    {
        return TopMenu2.getTopMenus();
    }
}
