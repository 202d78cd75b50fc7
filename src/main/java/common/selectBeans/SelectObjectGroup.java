/*
 * Offers the company's access control groups and stores the chosen group and its name in an
 * ObjectGroupBean. groups() reads all groups from GenSecObgObjectGroupTable on each call. When an
 * ObjectTypeBean is given whose type's default-group flag is "Y", it keeps only the group named
 * DEFAULT_GROUP_NAME. Since getControl and processRequest both use that list, such a type can
 * receive only the default group. A bean id of -1 marks no choice.
 */
package common.selectBeans;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import common.austinBeans.ObjectGroupBean;
import common.austinBeans.ObjectTypeBean;
import common.context.AustinContext;
import common.gendb.GenSecObgObjectGroup;
import common.gendb.GenSecObgObjectGroupTable;
import common.locale.ResourceList;

/**
 * A step choosing an access control group of the company into an ObjectGroupBean. Where the chosen
 * object type's rights are given only system-wide, only the default group is offered.
 */
public class SelectObjectGroup extends ISelectBeanAdapter
{
    private final ObjectGroupBean bean;
    private final ObjectTypeBean typeBean;

    public SelectObjectGroup(AustinContext ctx, ObjectGroupBean bean, ObjectTypeBean typeBean)
    {
        super(ctx, ctx.getMessage(ResourceList.WORKFLOW_INFO_ACCESS_CONTROL_GROUP).toString());
        this.bean = bean;
        this.typeBean = typeBean;
    }

    private List<GenSecObgObjectGroup> groups()
    {
        List<GenSecObgObjectGroup> list = new ArrayList<GenSecObgObjectGroup>();
        // A null typeBean means no restriction; when it is given, its getBean() must be non-null.
        boolean defaultOnly = typeBean != null && "Y".equals(typeBean.getBean().getDefaultObg());
        try
        {
            GenSecObgObjectGroup[] all = GenSecObgObjectGroupTable.getAll(ctx, ctx.getCompanyId());
            for (int i = 0; i < all.length; i++)
            {
                // For example, with the flag "Y" and groups [default, A, B] only the default
                // remains; without the flag all three are kept.
                if (!defaultOnly || GenSecObgObjectGroupTable.DEFAULT_GROUP_NAME.equals(all[i].getName()))
                {
                    list.add(all[i]);
                }
            }
        }
        catch (SQLException e)
        {
            // Database failures become unchecked, so both the control and request handling throw.
            throw new IllegalStateException(e);
        }
        return list;
    }

    public boolean isSelected()
    {
        // bean.getBean() must never be null; an id of -1 is the unselected marker.
        return bean.getBean().getId() != -1;
    }

    public String getSelectedText()
    {
        return bean.getBean().getName();
    }

    public String getControl(String fieldName)
    {
        List<GenSecObgObjectGroup> groups = groups();
        String[] ids = new String[groups.size()];
        String[] names = new String[groups.size()];
        for (int i = 0; i < ids.length; i++)
        {
            ids[i] = Integer.toString(groups.get(i).getId());
            names[i] = groups.get(i).getName();
        }
        // The current id is preselected; -1 matches no option, so none is preselected then.
        return dropDown(fieldName, ids, names, Integer.toString(bean.getBean().getId()));
    }

    public boolean processRequest(HttpServletRequest request, String fieldName)
    {
        String value = posted(request, fieldName);
        for (GenSecObgObjectGroup group : groups())
        {
            // Ids are compared as text; a null post matches nothing and falls through to the
            // message.
            if (Integer.toString(group.getId()).equals(value))
            {
                // The message is cleared only on success; a failed post always leaves error set
                // and the bean unchanged.
                error = null;
                bean.setBean(group);
                bean.setName(group.getName());
                return true;
            }
        }
        error = msg("SELECTBEANS_INFO_VALUE_REQUIRED", null);
        return false;
    }
}
