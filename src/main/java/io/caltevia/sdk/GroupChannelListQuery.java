package io.caltevia.sdk;

public class GroupChannelListQuery {

    /**
     * Which of the user's group channels are meant: joined, invited to, or both.
     */
    public enum ParticipantState {
        ALL,
        INVITED,
        ACCEPTED
    }
}
