package app.ui.listeners;

import android.media.MediaPlayer;

import com.valtavio.touch.ui.Sa;

/**
 * Starts Sa's intro video once it is prepared; it loops silently.
 */
public final class MediaPreparedListener implements MediaPlayer.OnPreparedListener {
    public final Sa sa;

    public MediaPreparedListener(Sa sa) {
        this.sa = sa;
    }

    @Override
    public final void onPrepared(MediaPlayer mediaPlayer) {
        mediaPlayer.setLooping(true);
        mediaPlayer.setVolume(0f, 0f);
        sa.introVideo.start();
    }
}
