package common.gendb;

/**
 * A row of twfl_wfd_workflow_def: a workflow definition of a company, the type of container it
 * works on, its access control group and the html of its graph (empty when none was drawn).
 */
public class GenWflWfdWorkflowDef
{
    int wfd_id;
    int wfd_company_id;
    String wfd_name;
    String wfd_desc;
    String wfd_container_type;
    int wfd_object_group_id;
    String wfd_gui_available;
    String wfd_gui_html;

    GenWflWfdWorkflowDef()
    {
    }

    public GenWflWfdWorkflowDef(int id, int companyId, String name, String desc, String containerType,
                                int objectGroupId, String guiHtml)
    {
        wfd_id = id;
        wfd_company_id = companyId;
        wfd_name = name;
        wfd_desc = desc;
        wfd_container_type = containerType;
        wfd_object_group_id = objectGroupId;
        wfd_gui_html = guiHtml;
        wfd_gui_available = (guiHtml == null || guiHtml.length() == 0) ? "F" : "T";
    }

    public int getId()
    {
        return wfd_id;
    }

    public int getCompanyId()
    {
        return wfd_company_id;
    }

    public String getName()
    {
        return wfd_name;
    }

    public String getDesc()
    {
        return wfd_desc;
    }

    public String getContainerType()
    {
        return wfd_container_type;
    }

    public int getObjectGroupId()
    {
        return wfd_object_group_id;
    }

    /** 'T' when the workflow has a drawn graph, else 'F'. */
    public char getGuiAvailable()
    {
        return "T".equals(wfd_gui_available) ? 'T' : 'F';
    }

    public String getGuiHtml()
    {
        return wfd_gui_html;
    }
}
