/*
 * Runs a full-screen onboarding pager that draws under the system bars, shows one image per
 * section, highlights the current page with one of five indicator dots and turns the policy words
 * into a tappable link. onCreate wires the views, adapter and listener objects, each given this
 * activity, and the public fields are kept for them. onPause stops and unloads the intro video,
 * and onResume reloads it only when currentPage is 4.
 */
package com.valtavio.touch.ui;

import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.viewpager.widget.ViewPager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.fragment.app.Fragment;

import app.input.NotchTask;
import app.ui.listeners.LinkSpan;

import com.valtavio.touch.R;

import listeners.VideoPreparedListener;
import listeners.IntroPageChangeListener;
import listeners.NextClickListener;

import transformers.IntroPageTransformer;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Intro extends AppCompatActivity {

    /**
     * Builds one page from its arguments bundle, which must hold section_title, section_SUBtitle
     * and section_id, since getString and getInt are called on it directly.
     */
    public static class IntroSectionFragment extends Fragment {
        @Override
        public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
            Bundle arguments = getArguments();
            View inflate = layoutInflater.inflate(R.layout.intro_fragment, viewGroup, false);
            ((TextView) inflate.findViewById(R.id.section_label)).setText(arguments.getString(
                    "section_title"));
            ((TextView) inflate.findViewById(R.id.section_sublabel)).setText(arguments.getString(
                    "section_SUBtitle"));
            int sectionId = arguments.getInt("section_id");
            ImageView imageView = (ImageView) inflate.findViewById(R.id.section_image);
            // Ids 1 and 2 both show ic_featured1, 3 shows ic_featured9, 4 shows ic_featured2, and
            // any other id clears the image.
            if (sectionId == 1) {
                imageView.setImageResource(R.drawable.ic_featured1);
            } else if (sectionId == 2) {
                imageView.setImageResource(R.drawable.ic_featured1);
            } else if (sectionId == 3) {
                imageView.setImageResource(R.drawable.ic_featured9);
            } else if (sectionId != 4) {
                imageView.setImageDrawable(null);
            } else {
                imageView.setImageResource(R.drawable.ic_featured2);
            }

            return inflate;
        }
        
    }

    public static final int DEFAULT_MODE;
    /**
     * Index of the current page: onCreate highlights its indicator, and onResume loads the video
     * only when it is 4.
     */
    public int currentPage = 0;
    public ImageView[] indicators;
    public ImageView indicator0;
    public ImageView indicator1;
    public ImageView indicator2;
    public ImageView indicator3;
    public Button nextButton;
    public IntroWrapper pagerAdapter;
    public ViewPager pager;
    public VideoView video;

    static {
        DEFAULT_MODE = 0;
    }

    public Intro()
    {
    }

    /**
     * Divides a pixel count by the screen density; for example, 300 px at density 3.0 gives 100.0
     * dp.
     */
    public final float pixelsToDp(int i) {
        return ((float) i) / getResources().getDisplayMetrics().density;
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Lets content draw behind the status and navigation bars, and the root container gets the
        // window insets through the listener attached below.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        Window window = getWindow();
        View decorView = getWindow().getDecorView();
        WindowInsetsControllerCompat windowInsetsController = new WindowInsetsControllerCompat(window, decorView);
        windowInsetsController.setAppearanceLightStatusBars(true);
        windowInsetsController.setAppearanceLightNavigationBars(true);
        setContentView(R.layout.intro_pager);
        RelativeLayout container = (RelativeLayout) findViewById(R.id.main_content);
        NotchTask listener = new NotchTask(11, this);
        ViewCompat.setOnApplyWindowInsetsListener(container, listener);
        VideoView videoView = (VideoView) findViewById(R.id.cat_lite_i);
        this.video = videoView;
        videoView.setOnPreparedListener(
                new VideoPreparedListener(this));
        final TextView policy = (TextView) findViewById(R.id.iagr);
        // The policy text is appended after the agreement text and a space, so the search below
        // normally finds it at the end.
        CharSequence policyText = getString(R.string.iagr) + " " + getString(R.string.policy);
        int start;
        int end;
        // The policy string is compiled as a regular expression, so any regex metacharacters in it
        // are interpreted, not matched literally.
        Pattern p = Pattern.compile(getString(R.string.policy));
        Matcher m = p.matcher(policyText);

        if (m.find()) {
            start = m.start();
            end = m.end();
        } else {
            // With no match, the span ends one character short of the text: for a 30-character
            // string, end is 29, so indices 0 through 28 are covered.
            end = policyText.length() - 1;
            start = 0;
        }

        SpannableString ss = new SpannableString(policyText);
        LinkSpan cs = new LinkSpan(this, 0);
        // If setSpan rejects the range, the same span is applied again over the whole text except
        // its last character.
        try {
            ss.setSpan(cs, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            policy.setText(ss);
        } catch (IndexOutOfBoundsException e) {
            ss.setSpan(cs, 0, policyText.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            policy.setText(ss);
        }

        // LinkMovementMethod makes the clickable span react to taps, and the transparent highlight
        // hides the press background.
        policy.setMovementMethod(LinkMovementMethod.getInstance());
        policy.setHighlightColor(Color.TRANSPARENT);
        policy.setLinkTextColor(getColor(R.color.blue));
        pagerAdapter = new IntroWrapper(this, getSupportFragmentManager());
        nextButton = (Button) findViewById(R.id.intro_btn_next);
        indicator0 = (ImageView) findViewById(R.id.intro_indicator_0);
        indicator1 = (ImageView) findViewById(R.id.intro_indicator_1);
        indicator2 = (ImageView) findViewById(R.id.intro_indicator_2);
        indicator3 = (ImageView) findViewById(R.id.intro_indicator_3);
        // The five indicators have indices 0 to 4, and the fifth is looked up inline with no field
        // of its own.
        indicators = new ImageView[]{indicator0, indicator1, indicator2, indicator3, (ImageView) findViewById(R.id.intro_indicator_4)};
        pager = (ViewPager) findViewById(R.id.container);
        pager.setAdapter(pagerAdapter);
        pager.setCurrentItem(currentPage);
        int x=0;
        // Only the indicator at currentPage gets the selected drawable, so at creation, with
        // currentPage 0, the first dot is selected and the other four are not.
        while (true) {
            if (x >= indicators.length) {
                break;
            }
            int indicatorRes;
            if (x == currentPage) {
                indicatorRes = R.drawable.indicator_selected;
            } else {
                indicatorRes = R.drawable.indicator_unselected;
            }

            indicators[x].setBackgroundResource(indicatorRes);
            x++;
        }
        pager.setPageTransformer(true,
                new IntroPageTransformer());
        // Keeps one page on each side of the visible page alive.
        pager.setOffscreenPageLimit(1);
        IntroPageChangeListener pageChangeListener = new IntroPageChangeListener(this);

        pager.addOnPageChangeListener(pageChangeListener);
        nextButton.setOnClickListener(
                new NextClickListener(this));

    }

    @Override
    public final void onPause() {
        // Any exception from pausing or clearing the source is ignored, so super.onPause still
        // runs.
        try {
            this.video.pause();
            this.video.setVideoURI(null);
        } catch (Exception e) {
        }
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Only page index 4 gets its video source back, and on other pages the video stays
        // unloaded after a pause.
        if (this.currentPage == 4) {
            try {
                Uri uri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.intro);
                // AUDIOFOCUS_NONE lets playback start without requesting audio focus, so other
                // audio is not interrupted.
                this.video.setAudioFocusRequest(AudioManager.AUDIOFOCUS_NONE);
                this.video.setVideoURI(uri);
            } catch (Exception e) {
            }
        }
    }
    
}
