package common.jspTools;

import java.util.List;

import common.context.AustinContext;
import common.util.IdName;
import common.web.webobjects.controls.SelectInputCtrl;

/** The controls that choose attribute groups (IdName lists from AttrGroup). */
public class AttrGroupCtrl
{
    /**
     * A drop-down of the attribute groups under the name, the group ids as values; where allowed is
     * given only the groups among it are offered (e.g. those a user may see), with the none option
     * where noneIncluded.
     */
    public static SelectInputCtrl getAttrGroupDropDownCtrl(AustinContext ctx, String name, List groups, List allowed, String style,
        boolean noneIncluded)
    {
        java.util.ArrayList labels = new java.util.ArrayList();
        java.util.ArrayList values = new java.util.ArrayList();
        for (int i = 0; groups != null && i < groups.size(); i++)
        {
            IdName group = (IdName) groups.get(i);
            if (allowed == null || allowed.contains(group))
            {
                labels.add(group.getName());
                values.add(Integer.toString(group.getId()));
            }
        }
        SelectInputCtrl ctrl = new SelectInputCtrl(ctx, name, (String[]) labels.toArray(new String[labels.size()]),
            (String[]) values.toArray(new String[values.size()]));
        ctrl.setNoneOptionIncluded(noneIncluded);
        return ctrl;
    }
}
