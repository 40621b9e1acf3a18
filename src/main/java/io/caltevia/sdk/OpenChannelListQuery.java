/*
 * Requests a page of open channels over the shared transport, sending the current paging reference
 * and a limit that defaults to 20. The caller's handler is wrapped so that, before it runs, a
 * non-empty result moves the reference to the last channel's id. Calling load again on the same
 * instance therefore asks for the next page.
 */
package io.caltevia.sdk;

import java.util.HashMap;
import java.util.List;

public class OpenChannelListQuery {

    private String reference;

    private int limit = 20;


    OpenChannelListQuery() {

    }

    public void setLimit(int limit)
    {
        this.limit = limit;

    }

    public interface ResultHandler {

        void onResult(List<OpenChannel> openChannels, CalteViaException exception);
    }

    public void setReference(String reference)
    {
        this.reference = reference;
    }


    public void load(final ResultHandler callback)
    {
        HashMap data = new HashMap();
        data.put("t", "open_channels.list");
        HashMap d = new HashMap();

        d.put("reference", reference);
        d.put("limit", limit);
        data.put("d", d);
        data.put("l", new ResultHandler() {
            @Override
            public void onResult(List<OpenChannel> openChannels, CalteViaException exception) {
                if(openChannels != null) {
                    if (openChannels.size() > 0) {
                        // A null or empty result leaves the reference as it was, so a repeated
                        // load resends the same cursor.
                        reference = openChannels.get(openChannels.size() - 1).getId();
                    }
                }
                if(callback != null) {
                    callback.onResult(openChannels, exception);
                }
            }
        });
        CalteVia.instance.transportManager.send(data);
    }
}
