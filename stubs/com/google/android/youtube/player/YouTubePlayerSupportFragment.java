// Stand-in for the YouTube player API's support fragment: a plain view naming the video it was given and its state.
package com.google.android.youtube.player;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.fragment.app.Fragment;

public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider, YouTubePlayer {
    private String key, videoId;
    private boolean playing;
    private OnInitializedListener listener;
    private TextView view;

    public static YouTubePlayerSupportFragment newInstance() {
        return new YouTubePlayerSupportFragment();
    }

    public void initialize(String developerKey, OnInitializedListener listener) {
        key = developerKey;
        this.listener = listener;
        if (view != null) start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = new TextView(inflater.getContext());
        view.setGravity(Gravity.CENTER);
        if (listener != null) start();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        view = null;
    }

    private void start() {
        OnInitializedListener l = listener;
        listener = null;
        if (TextUtils.isEmpty(key)) l.onInitializationFailure(this, YouTubeInitializationResult.INVALID_KEY);
        else l.onInitializationSuccess(this, this, false);
    }

    private void show() {
        if (view != null) view.setText("YouTube " + videoId + (playing ? " (playing)" : ""));
    }

    /**
     * Style and control flags have no effect on this plain text view.
     */
    @Override
    public void setPlayerStyle(PlayerStyle style) {
    }

    @Override
    public void setFullscreenControlFlags(int flags) {
    }

    /**
     * The listener is dropped, so fullscreen changes are never reported, unlike the YouTube API,
     * which calls it when the player enters or leaves fullscreen.
     */
    @Override
    public void setOnFullscreenListener(OnFullscreenListener listener) {
    }

    @Override
    public void loadVideo(String videoId) {
        this.videoId = videoId;
        playing = false;
        show();
    }

    @Override
    public void play() {
        playing = videoId != null;
        show();
    }
}
