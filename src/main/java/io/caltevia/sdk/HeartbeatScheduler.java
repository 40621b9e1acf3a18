package io.caltevia.sdk;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

/**
 * Sends a "heartbeat" request once the connection has been quiet for the interval. Every send
 * restarts the count, so the heartbeat repeats while nothing else is sent.
 */
class HeartbeatScheduler {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final long intervalMillis;
    private final Runnable beat;

    HeartbeatScheduler(Integer intervalSeconds, final CalteVia calteVia) {
        this.intervalMillis = intervalSeconds * 1000L;
        this.beat = () -> {
            HashMap data = new HashMap();
            data.put("t", "heartbeat");
            data.put("d", new HashMap());
            calteVia.transportManager.send(data);
        };
    }

    void startHeartBeat() {
        handler.removeCallbacks(beat);
        handler.postDelayed(beat, intervalMillis);
    }

    void stopHeartBeat() {
        handler.removeCallbacks(beat);
    }
}
