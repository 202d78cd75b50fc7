package common.per.modules;

import common.context.AustinContext;
import common.enum_.gen.RequestStatusEnum;
import common.locale.MessageBundle;
import common.locale.ResourceList;

/** The approvals of imports and exports as the pages show them: the image of a request's status. */
public class ApprovalModule
{
    /** The image of the status, its alternative text the status's name; null for no status. */
    public static MessageBundle.Image getStatusImage(AustinContext ctx, RequestStatusEnum status)
    {
        if (status == null)
        {
            return null;
        }
        int id;
        if (status == RequestStatusEnum.APPROVED_ENUM)
        {
            id = ResourceList.ALERTS_IMAGE_ACTIONABLE_AUTHORIZE;
        }
        else if (status == RequestStatusEnum.REJECTED_ENUM)
        {
            id = ResourceList.ALERTS_IMAGE_ACTIONABLE_REJECT;
        }
        else if (status == RequestStatusEnum.CANCELED_ENUM)
        {
            id = ResourceList.COMMON_IMAGE_WARNING;
        }
        else
        {
            id = ResourceList.ALERTS_IMAGE_ACTIONABLE_PEND;
        }
        return ctx.getImage(id).withAlt(status.toString(ctx));
    }
}
