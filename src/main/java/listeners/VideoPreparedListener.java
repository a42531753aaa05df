package listeners;

import android.media.MediaPlayer;

import com.valtavio.touch.ui.Intro;

/**
 * Starts Intro's video once it is prepared; it loops silently.
 */
public final class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
    public final Intro intro;

    public VideoPreparedListener(Intro intro) {
        this.intro = intro;
    }

    @Override
    public final void onPrepared(MediaPlayer mediaPlayer) {
        mediaPlayer.setLooping(true);
        mediaPlayer.setVolume(0f, 0f);
        intro.video.start();
    }
}
