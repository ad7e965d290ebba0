package uikit.team.helper;

import java.util.ArrayList;

import uikit.contact_selector.activity.ContactSelectActivity;

public class TeamHelper {

    /** Picking the members of a new team: not those already in it, and the creator takes one place. */
    public static ContactSelectActivity.Option getCreateContactSelectOption(ArrayList<String> memberAccounts, int teamCapacity) {
        ContactSelectActivity.Option option = new ContactSelectActivity.Option();
        option.title = "邀请成员";
        option.maxSelectNum = teamCapacity - 1;
        option.itemFilter = memberAccounts;
        return option;
    }
}
