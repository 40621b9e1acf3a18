/*
 * Pages through either all users or blocked users, chosen by the type fixed at construction.
 * Filters, search text and a paging reference are held on the instance. load turns them into a
 * "users.list" or "users.block_list" request and sends it through the shared transport manager.
 * Its wrapped handler moves the reference to the last returned user's id before calling the
 * caller, so successive loads walk forward.
 */
package io.caltevia.sdk;

import java.util.HashMap;
import java.util.List;

public class UserListQuery {

    private String reference;

    private int limit;

    private UserListQueryFilter isActiveFilter;

    private UserListQueryFilter isOnlineFilter;

    private List<String> userIds;

    private List<String> customFilter;

    private String customFilterQueryType;

    private String displayNameSearch;

    private UserListQueryFilter order;

    private UserListQueryType type;

    /**
     * Defaults: 20 per page, only active users, online and offline users alike, and alphabetical
     * order.
     */
    UserListQuery(UserListQueryType type) {

        this.type = type;
        this.limit = 20;
        this.isActiveFilter = UserListQueryFilter.IS_ACTIVE_FILTER_ACTIVE;
        this.isOnlineFilter = UserListQueryFilter.IS_ONLINE_FILTER_ALL;
        this.order = UserListQueryFilter.ORDER_ALPHABETICAL;

    }

    public void setLimit(int limit) {
        this.limit = limit;

    }

    public interface ResultHandler {

        void onResult(List<User> users, CalteViaException exception);
    }

    public void setReference(String reference) {
        this.reference = reference;
    }


    /**
     * The limit sent is the argument, not the value from setLimit, and any type other than
     * ALL_USER takes the blocked-user branch.
     */
    public void load(int limit, final ResultHandler callback)
    {
        HashMap data = new HashMap();
        if(this.type == UserListQueryType.ALL_USER) {
            data.put("t", "users.list");
            HashMap d = new HashMap();
            d.put("limit", limit);
            // The reference is sent even when null, as it is for the first page unless
            // setReference was called.
            d.put("reference", reference);
            // Each optional filter is added only when non-null, so setting one to null leaves it
            // out of the request instead of sending null.
            if(this.userIds != null) {
                d.put("user_ids", this.userIds);
            }
            if(this.isActiveFilter != null) {
                d.put("is_active_filter", this.isActiveFilter.getValue());
            }
            if(this.isOnlineFilter != null) {
                d.put("is_online_filter", this.isOnlineFilter.getValue());
            }
            if(this.customFilter != null) {
                d.put("custom_filter", this.customFilter);
            }
            if(this.customFilterQueryType != null) {
                d.put("custom_filter_query_type", this.customFilterQueryType);
            }
            if(this.displayNameSearch != null) {
                d.put("display_name_search", this.displayNameSearch);
            }

            data.put("d", d);
            data.put("l", new ResultHandler() {
                @Override
                public void onResult(List<User> users, CalteViaException exception) {
                    // An empty page keeps the reference, so calling load again resends the same
                    // cursor.
                    if (users.size() > 0) {
                        reference = users.get(users.size() - 1).getId();
                    }
                    callback.onResult(users, exception);
                }
            });
        } else {
            // The blocked-user request carries only limit and reference; filters and search text
            // set on this query are not sent.
            data.put("t", "users.block_list");
            HashMap d = new HashMap();
            d.put("limit", limit);
            d.put("reference", reference);

            data.put("d", d);
            data.put("l", new ResultHandler() {
                @Override
                public void onResult(List<User> users, CalteViaException exception) {
                    if(users.size() > 0) {
                        reference = users.get(users.size() - 1).getId();
                    }
                    callback.onResult(users, exception);
                }
            });
        }
        CalteVia.instance.transportManager.send(data);
    }

    public void setUserIds(List<String> userIds) {
        this.userIds = userIds;
    }

    public void setIsActiveFilter(UserListQueryFilter isActive) {
        this.isActiveFilter = isActive;
    }

    public void setIsOnlineFilter(UserListQueryFilter isOnline) {
        this.isOnlineFilter = isOnline;
    }

    public  void setCustomFilter(List<String> custom_filter) {
        this.customFilter = custom_filter;
    }

    public void setCustomFilterQueryType(String custom_filter_query_type) {
        this.customFilterQueryType = custom_filter_query_type;
    }

    public void setDisplayNameSearch(String display_name_search) {
        this.displayNameSearch = display_name_search;
    }

    public void setOrder(UserListQueryFilter order) {
        this.order = order;
    }

    /**
     * Each constant carries the string sent on the wire; both ALL constants send "ALL" and differ
     * only in the key they are sent under.
     */
    public enum UserListQueryFilter {
        IS_ACTIVE_FILTER_ACTIVE("ACTIVE"),
        IS_ACTIVE_FILTER_DEACTIVE("DEACTIVE"),
        IS_ACTIVE_FILTER_ALL("ALL"),
        IS_ONLINE_FILTER_ONLINE("ONLINE"),
        IS_ONLINE_FILTER_OFFLINE("OFFLINE"),
        IS_ONLINE_FILTER_ALL("ALL"),
        ORDER_CHRONOLOGICAL("CHRONOLOGICAL"),
        ORDER_ALPHABETICAL("ALPHABETICAL");

        private String value;

        public String getValue() {
            return value;
        }

        UserListQueryFilter(String value) {
            this.value = value;
        }
    }

    public enum UserListQueryType {
        BLOCKED_USER("BLOCKED_USER"),
        ALL_USER("ALL_USER");

        private String value;

        public String getValue() {
            return value;
        }

        UserListQueryType(String value) {
            this.value = value;
        }
    }

}
