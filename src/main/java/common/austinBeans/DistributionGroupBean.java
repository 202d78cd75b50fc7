package common.austinBeans;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The distribution groups and distributions chosen for an alert subscription (their ids), kept in
 * the session basket; chosen is false before the step was passed.
 */
public class DistributionGroupBean implements Serializable
{
    public boolean chosen;
    public List<String> distGrps = new ArrayList<String>();
    public List<String> dists = new ArrayList<String>();

    /** The ids of the distribution groups joined by "|". */
    public String getDistGrpsString()
    {
        return String.join("|", distGrps);
    }

    /** The ids of the distributions joined by "|". */
    public String getDistsString()
    {
        return String.join("|", dists);
    }
}
