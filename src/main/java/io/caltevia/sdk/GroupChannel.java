package io.caltevia.sdk;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * A channel between chosen users. A distinct channel is unique per set of members, so creating it
 * again returns the one that exists.
 */
public class GroupChannel extends BaseChannel {

    GroupChannel(Map data) {
        super(data, ChannelType.GROUP);
    }

    public static void create(String name, String[] userIds, boolean isDistinct, CreateListener listener) {
        HashMap d = new HashMap();
        d.put("name", name);
        d.put("user_ids", Arrays.asList(userIds));
        d.put("is_distinct", isDistinct);
        request("group_channels.create", d, listener);
    }

    public static void get(String channelId, GetListener listener) {
        HashMap d = new HashMap();
        d.put("id", channelId);
        request("group_channels.get", d, listener);
    }

    public void acceptInvitation(AcceptInvitationListener listener) {
        send("accept_invitation", new HashMap(), listener);
    }

    public interface GetListener {
        void onResult(GroupChannel channel, CalteViaException e);
    }

    public interface AcceptInvitationListener {
        void onResult(GroupChannel channel, CalteViaException e);
    }
}
