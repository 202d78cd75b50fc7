package common.austinBeans;

import java.io.Serializable;

/** The users chosen on a selection page: their ids joined by commas (null before a choice), and their names. */
public class UserIdsBean implements Serializable
{
    public String userIds;
    public String userNames;
}
