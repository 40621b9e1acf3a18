package io.caltevia.sdk;

import java.util.Map;

/**
 * A public channel any user may enter; its commands go under "open_channels.".
 */
public class OpenChannel extends BaseChannel {

    OpenChannel(Map data) {
        super(data, ChannelType.OPEN);
    }
}
