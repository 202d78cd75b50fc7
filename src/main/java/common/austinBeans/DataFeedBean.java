package common.austinBeans;

import java.io.Serializable;

/**
 * The choices of a new feed being made on the new import page (kept in the session basket): its
 * name, type (FeedTypeEnum), semantics (ItmFeedSemanticsEnum) and the document it fetched.
 */
public class DataFeedBean implements Serializable
{
    private String feedName;
    private String feedType;
    private String feedSemantics;
    private String docStorePath;

    /** Empties the bean for a new feed. */
    public void init()
    {
        feedName = null;
        feedType = null;
        feedSemantics = null;
        docStorePath = null;
    }

    public String getFeedName()
    {
        return feedName;
    }

    public void setFeedName(String feedName)
    {
        this.feedName = feedName;
    }

    /** The type, "" while none is chosen. */
    public String getFeedType()
    {
        return (feedType == null) ? "" : feedType;
    }

    public void setFeedType(String feedType)
    {
        this.feedType = feedType;
    }

    /** The semantics, "" while none is chosen. */
    public String getFeedSemantics()
    {
        return (feedSemantics == null) ? "" : feedSemantics;
    }

    public void setFeedSemantics(String feedSemantics)
    {
        this.feedSemantics = feedSemantics;
    }

    public String getDocStorePath()
    {
        return docStorePath;
    }

    public void setDocStorePath(String docStorePath)
    {
        this.docStorePath = docStorePath;
    }
}
