package common.util;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import common.context.AustinContext;
import common.logger.Logger;

/**
 * Sends a mail through the SMTP server of the settings (smtp_address, smtp_port), from the
 * address of the setting from_address, or the sending user's own e-mail address when it has one.
 */
public class EmailNotification
{
    /**
     * Sends the message to the addresses of the list (separated by ';' or ','). Entries that are
     * no e-mail address (empty, or a user's missing address) are skipped. False, and nothing sent,
     * when no address remains or the server refuses the mail.
     */
    public static boolean sendNotification(AustinContext ctx, String message, String emailList, String subject)
    {
        List<InternetAddress> to = new ArrayList<InternetAddress>();
        StringTokenizer st = new StringTokenizer(StringUtils.checkString(emailList, ""), ";,");
        try
        {
            while (st.hasMoreTokens())
            {
                String address = st.nextToken().trim();
                try
                {
                    if (address.indexOf('@') < 1)
                    {
                        throw new AddressException("Not an e-mail address", address);
                    }
                    InternetAddress ia = new InternetAddress(address, true);
                    ia.validate();
                    to.add(ia);
                }
                catch (AddressException e)
                {
                    Logger.getLogger("mail").info("Skipped, no e-mail address: '" + address + "'");
                }
            }
            if (to.isEmpty())
            {
                return false;
            }

            Properties props = new Properties();
            props.put("mail.smtp.host", Configuration.getValue("smtp_address", "localhost"));
            props.put("mail.smtp.port", Configuration.getValue("smtp_port", "25"));
            props.put("mail.smtp.connectiontimeout", "10000");
            props.put("mail.smtp.timeout", "10000");
            Session session = Session.getInstance(props);

            MimeMessage mail = new MimeMessage(session);
            mail.setFrom(new InternetAddress(sender(ctx)));
            mail.setRecipients(Message.RecipientType.TO, to.toArray(new InternetAddress[to.size()]));
            mail.setSubject(StringUtils.checkString(subject, ""), "UTF-8");
            mail.setText(StringUtils.checkString(message, ""), "UTF-8");
            mail.setSentDate(new Date());
            Transport.send(mail);
            return true;
        }
        catch (MessagingException e)
        {
            Logger.getLogger("mail").error("Sending the mail failed: " + e.getMessage(), e);
            return false;
        }
    }

    private static String sender(AustinContext ctx)
    {
        String own = (ctx == null || ctx.getSecurityContext() == null) ? null : ctx.getSecurityContext().getUserEmail();
        if (own != null && own.indexOf('@') > 0)
        {
            return own;
        }
        return Configuration.getValue("from_address", "noreply@localhost");
    }
}
