package com.ibm.ccd.connectivity.common;

import com.ibm.ccd.admin.common.SvcShell;

import common.context.AustinContext;
import common.enum_.gen.AdminSvcTypeEnum;
import common.error.AustinException;
import common.gendb.GenQueMsgMessage;
import common.gendb.GenQueMsgMessageTable;
import common.logger.Logger;

/**
 * The queuemanager service: once a second it processes the messages of every company that are
 * marked processable (as the message console's "request response" marks one), each as the user
 * the message came in as, with the queue's script.
 */
public class QueueManagerSvc extends SvcShell
{
    private static final Logger LOG = Logger.getLogger("queuemanager");

    public QueueManagerSvc()
    {
        super(AdminSvcTypeEnum.QUEUEMANAGER_ENUM.getNonLocalizedString(), AdminSvcTypeEnum.QUEUEMANAGER_ENUM);
    }

    protected void work()
    {
        AustinContext finder = new AustinContext();
        GenQueMsgMessage[] pending;
        try
        {
            pending = GenQueMsgMessageTable.getProcessable(finder);
        }
        catch (Exception e)
        {
            LOG.error("queuemanager: reading the processable messages", e);
            return;
        }
        finally
        {
            finder.getDBContext().cleanUp();
        }
        for (int i = 0; i < pending.length; i++)
        {
            process(pending[i]);
        }
    }

    private void process(GenQueMsgMessage msg)
    {
        AustinContext ctx = new AustinContext();
        try
        {
            ctx.getDBContext().useTransaction();
            if (!ctx.getSecurityContext().validateForJob(msg.getUserId(), msg.getCompanyId()))
            {
                // nobody to act for (the user is gone or disabled): the message is not processed
                msg.setProcessable("FALSE");
                GenQueMsgMessageTable.updateProcessed(ctx, msg);
            }
            else
            {
                try
                {
                    new QueueManager(ctx).processMessage(msg, null);
                }
                catch (AustinException e)
                {
                    LOG.error("queuemanager: message " + msg.getMessageId(), e);
                }
            }
            ctx.getDBContext().commit();
        }
        catch (Exception e)
        {
            ctx.getDBContext().rollback();
            LOG.error("queuemanager: message " + msg.getMessageId(), e);
        }
        finally
        {
            ctx.getDBContext().cleanUp();
        }
    }
}
