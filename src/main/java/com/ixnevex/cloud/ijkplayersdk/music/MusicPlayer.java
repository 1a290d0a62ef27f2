/*
 * Keeps a list of items, the index now playing and at most one MediaPlayer. play(index) releases
 * the old player and prepares a new one asynchronously; the new player starts when it is ready
 * unless playback is paused. When an item finishes, playNext() uses playCode to pick the next
 * index or to stop. Both listeners compare their player with mediaPlayer, so a player that has
 * been replaced or released no longer affects playback.
 */
package com.ixnevex.cloud.ijkplayersdk.music;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import com.ixnevex.newsmodule.service.AudioItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays its items with Android's MediaPlayer: ORDER_PLAY the list once, LOOP_PLAY the list again
 * and again, SINGLE_LOOP_PLAY the current item again and again. An item that can't be opened is
 * not played.
 */
public class MusicPlayer {
    private static final String TAG = "MusicPlayer";

    public enum PlayCode {
        ORDER_PLAY, LOOP_PLAY, SINGLE_LOOP_PLAY
    }

    private final List<AudioItem> items = new ArrayList<AudioItem>();
    private PlayCode playCode = PlayCode.ORDER_PLAY;
    private MediaPlayer mediaPlayer;
    private int current;
    private boolean paused;

    public MusicPlayer(Context context) {
    }

    public void setPlayCode(PlayCode playCode) {
        this.playCode = playCode;
    }

    public void addMediaObjs(AudioItem item) {
        items.add(item);
    }

    public void play() {
        if (!items.isEmpty()) {
            // Always starts from the first item, whatever played before.
            play(0);
        }
    }

    private void play(int index) {
        // Releasing first keeps only one player alive at a time.
        release();
        current = index;
        paused = false;
        final MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(items.get(index).url);
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Skips a player that is no longer current.
                    if (mp == mediaPlayer && !paused) {
                        mp.start();
                    }
                }
            });
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (mp == mediaPlayer) {
                        playNext();
                    }
                }
            });
            player.prepareAsync();
            // Assigned only after prepareAsync() succeeds. If it throws, mediaPlayer stays null
            // after the release above, so playback ends there and does not move on to the next
            // item.
            mediaPlayer = player;
        } catch (Exception e) {
            Log.w(TAG, "cannot play " + items.get(index).url, e);
            player.release();
        }
    }

    private void playNext() {
        switch (playCode) {
            case SINGLE_LOOP_PLAY:
                play(current);
                break;
            case LOOP_PLAY:
                // Wraps around: with 3 items, current 2 goes to 0.
                play((current + 1) % items.size());
                break;
            default:
                // ORDER_PLAY releases the player after the last item instead of wrapping.
                if (current + 1 < items.size()) {
                    play(current + 1);
                } else {
                    release();
                }
                break;
        }
    }

    public void pause() {
        if (isPlaying()) {
            mediaPlayer.pause();
            paused = true;
        }
    }

    public void resume() {
        // Only resumes a player that pause() stopped; paused is set only when the player was
        // actually playing.
        if (mediaPlayer != null && paused) {
            mediaPlayer.start();
            paused = false;
        }
    }

    public void stop() {
        if (mediaPlayer != null) {
            // Stops before releasing, and the release clears mediaPlayer, so isPlaying() is false
            // afterwards.
            mediaPlayer.stop();
        }
        release();
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    private void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
