/*
 * Covers distributions and distribution groups made through their pages. newDistribution drives
 * the distribution page's three steps and returns the stored id; DeliveryTest and
 * AlertDeliveryTest reuse it. The first test makes two distributions and a group of them, checks
 * their stored rows and listings, subscribes an alert to the group by a "g"-prefixed id, and
 * deletes one distribution to see the group shrink. The second shows step 2 refusing an empty
 * e-mail address and then accepting one, without the earlier steps being repeated.
 */
package dalvetix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import common.appsvr.Browser;
import org.junit.jupiter.api.Test;

/** Distributions and distribution groups made on their pages, listed, and an alert subscription to a group. */
class DistributionsTest
{
    /** Goes through the distribution page's steps (name, type, settings) and commits it. */
    static String newDistribution(Browser admin, String name, String type, String... settings) throws Exception
    {
        // A plain GET opens the page before its steps are posted.
        admin.get("/dalvetix/distribution.jsp");
        // The "sequence" value rises 1, 2, 3 over the three posts.
        admin.post("/dalvetix/distribution.jsp", "sbm_step", "0", "sbm_doit", "select", "sbm_value", name, "sequence", "1");
        admin.post("/dalvetix/distribution.jsp", "sbm_step", "1", "sbm_doit", "select", "sbm_value", type, "sequence", "2");
        // Eight fixed strings followed by the settings' name and value pairs; an EMAIL type with
        // only dst_email gives 10 entries.
        String[] form = new String[8 + settings.length];
        String[] fixed = {"sbm_step", "2", "sbm_doit", "select", "doit", "commit", "sequence", "3"};
        System.arraycopy(fixed, 0, form, 0, fixed.length);
        System.arraycopy(settings, 0, form, fixed.length, settings.length);
        String page = admin.post("/dalvetix/distribution.jsp", form).body();
        assertTrue(page.contains("Commit successful"), page);
        // The id is looked up by name, so each test gives its distributions different names.
        return Browser.value("select dst_id from tdis_dst_distribution where dst_name = '" + name + "'");
    }

    @Test
    void distributionsAndAGroupAreMadeListedAndAnAlertIsSubscribedToTheGroup() throws Exception
    {
        Browser admin = new Browser();
        admin.loginAdmin();
        String mail = newDistribution(admin, "Buyers mail", "EMAIL", "dst_email", "buyers@localhost");
        String ftp = newDistribution(admin, "Partner ftp", "FTP", "dst_userid", "partner", "dst_password", "pw",
            "dst_hostname", "localhost", "dst_path", "/in");
        assertEquals("buyers@localhost", Browser.value("select dst_email from tdis_dst_distribution where dst_id = " + mail));
        // The SQL '||' joins host, path and type into one value.
        assertEquals("localhost|/in|FTP", Browser.value("select dst_hostname || '|' || dst_path || '|' || dst_type"
            + " from tdis_dst_distribution where dst_id = " + ftp));

        // The trailing '|' leaves an empty last member, yet the stored map below holds exactly the
        // two ids.
        String page = admin.post("/dalvetix/distribution_group.jsp", "doit", "save", "group_name", "Partners",
            "distributions", ftp + "|" + mail + "|").body();
        assertTrue(page.contains("Commit successful"), page);
        String group = Browser.value("select dgr_id from tdis_dgr_distribution_group where dgr_name = 'Partners'");
        // listagg ordered by dgm_position shows the group keeps the order given: ftp first, then
        // mail.
        assertEquals(ftp + "," + mail, Browser.value("select listagg(dgm_distribution_id, ',') within group (order by dgm_position)"
            + " from tdis_dgm_distribution_group_map where dgm_group_id = " + group));

        page = admin.get("/dalvetix/distribution_table.jsp").body();
        assertTrue(page.contains("Buyers mail") && page.contains("buyers@localhost") && page.contains("Partner ftp"), page);
        assertTrue(page.contains("Partners</td>") && page.contains("Partner ftp<br>Buyers mail<br>"), page);
        // the group's row has its own buttons only, none of the route listed before it
        String groupRow = page.substring(page.indexOf("Partners</td>"), page.indexOf("</tr>", page.indexOf("Partners</td>")));
        assertTrue(!groupRow.contains("delete1(") && groupRow.contains("deleteGroup(\"" + group + "\")"), groupRow);
        page = admin.get("/cynetra/select_distribution.jsp").body();
        // The selection page lists entries as "id|name", the group among them.
        assertTrue(page.contains(group + "|Partners") && page.contains(mail + "|Buyers mail"), page);

        // an alert on queries run by hand, delivered also to the group
        String userId = Browser.value("select scu_user_id from tsec_scu_user where scu_username = 'Admin' and scu_company_id > 1");
        String[] values = {"6", "14", "distribution-alert", "Queries to partners"};
        for (int step = 0; step < values.length; step++)
        {
            admin.post("/alerts/subs_alerts.jsp", "sbm_step", "" + step, "sbm_doit", "select", "sbm_value", values[step]);
        }
        // The "g" prefix marks a group id; AlertDeliveryTest sends plain distribution ids at this
        // step.
        admin.post("/alerts/subs_alerts.jsp", "sbm_step", "4", "sbm_doit", "select", "sbm_value", "g" + group);
        page = admin.post("/alerts/subs_alerts.jsp", "sbm_step", "5", "sbm_doit", "select", "sbm_value", userId).body();
        assertTrue(page.contains("Selection committed"), page);
        String desc = Browser.value("select ald_id from tevt_ald_alert_description where ald_condition = 'distribution-alert'");
        // The subscription stores the group id in ads_dist_grps.
        assertEquals(group, Browser.value("select ads_dist_grps from tevt_ads_alert_subscription where ads_desc_id = " + desc));
        page = admin.post("/alerts/alert_sub_detail.jsp", "alert_desc_id", desc).body();
        assertTrue(page.contains("?groupId=" + group + "'>Partners</a>"), page);

        // deleting a distribution takes it out of the group
        admin.post("/dalvetix/distribution_table.jsp", "doit", "delete", "selected_distribution_id", mail);
        // Only the ftp distribution remains in the group after the delete.
        assertEquals(ftp, Browser.value("select listagg(dgm_distribution_id, ',') within group (order by dgm_position)"
            + " from tdis_dgm_distribution_group_map where dgm_group_id = " + group));
    }

    @Test
    void anEmailDistributionWithNoAddressIsRefusedAndStoredOnceGivenOne() throws Exception
    {
        Browser admin = new Browser();
        admin.loginAdmin();
        admin.get("/dalvetix/distribution.jsp");
        admin.post("/dalvetix/distribution.jsp", "sbm_step", "0", "sbm_doit", "select", "sbm_value", "Nowhere mail", "sequence", "1");
        admin.post("/dalvetix/distribution.jsp", "sbm_step", "1", "sbm_doit", "select", "sbm_value", "EMAIL", "sequence", "2");
        // An empty dst_email at the commit step.
        String page = admin.post("/dalvetix/distribution.jsp", "sbm_step", "2", "sbm_doit", "select", "doit", "commit",
            "dst_email", "", "sequence", "3").body();
        assertTrue(page.contains("Failed add distribution") && page.contains("A value is required") && !page.contains("Commit successful"), page);
        // The refused commit stores no row under that name.
        assertNull(Browser.value("select dst_id from tdis_dst_distribution where dst_name = 'Nowhere mail'"));
        // Only step 2 is posted again; the name and type from steps 0 and 1 still hold for the
        // commit.
        page = admin.post("/dalvetix/distribution.jsp", "sbm_step", "2", "sbm_doit", "select", "doit", "commit",
            "dst_email", "nowhere@localhost", "sequence", "3").body();
        assertTrue(page.contains("Commit successful"), page);
        assertEquals("nowhere@localhost", Browser.value("select dst_email from tdis_dst_distribution where dst_name = 'Nowhere mail'"));
    }
}
