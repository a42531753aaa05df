/*
 * Activity that uses one dialog layout for three screens chosen by intent extras: an accessibility
 * disclosure, a rating prompt, or by default a data-use declaration with a policy link. Each
 * branch fills the same title and body views and wires the buttons to DialogActionListener with
 * its own action codes: 0 and 1, 2 and 3, or 4. The rating branch adds a RatingBar, a label and a
 * hidden review field in code, and sets ratingValue to -1 before the rating listener is attached.
 */
package com.valtavio.touch.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import com.valtavio.touch.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.ui.listeners.DialogActionListener;
import app.ui.listeners.RatingChangeListener;
import app.ui.listeners.LinkSpan;
import app.input.NotchTask;


public class Gdpr extends AppCompatActivity
{
	
	

	public static final int DEFAULT_MODE = 0;
	
	
	/**
	 * Only the rating branch sets this, to -1, before any star is chosen.
	 */
	public int ratingValue;
	
	
	@Override
	public final void onCreate(final Bundle savedInstanceState)
    {
	
        
        super.onCreate(savedInstanceState);

		WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		setContentView(R.layout.ads_dialog);

		 RelativeLayout container = findViewById(R.id.main_content);

		 ViewCompat.setOnApplyWindowInsetsListener(container, new NotchTask(10, this));
        // The accessibility extra takes priority over rate. This branch returns early, so the rate
        // check is never reached.
        if(getIntent().hasExtra("accessibility")) {



			TextView cn2 = (TextView) findViewById(R.id.flatDialogContent2);
			TextView cn = (TextView) findViewById(R.id.flatDialogContent);
			cn2.setText(getString(R.string.accessibilityserviceapi));
			// The body joins three strings, each separated by a blank line.
			cn.setText(
					getString(R.string.acccess_feature_used) + "\n\n"+
					getString(R.string.acccess_use) + "\n\n"+
					getString(R.string.nodata) );

			// The same variables are reused for the bootcamp views. Both views become visible, but
			// only bootcamp receives text.
			cn2 = (TextView) findViewById(R.id.bootcamp2);
			cn = (TextView) findViewById(R.id.bootcamp);
			cn2.setVisibility(View.VISIBLE);
			cn.setVisibility(View.VISIBLE);
			cn.setText(getString(R.string.notifications_ticker_grant));

			Button DialogNo = (Button) findViewById(R.id.not_now);
			DialogNo.setVisibility(View.VISIBLE);

			// Code 0 goes to the decline button and code 1 to the agree button.
			DialogNo.setOnClickListener(new DialogActionListener(this, 0));

			Button bn2 = (Button) findViewById(R.id.ok);
			bn2.setText(getString(R.string.agree));

			bn2.setOnClickListener(new DialogActionListener(this, 1));

			return;

		}

        if(getIntent().hasExtra("rate")) {

            TextView cn2 = (TextView) findViewById(R.id.flatDialogContent2);
            TextView cn = (TextView) findViewById(R.id.flatDialogContent);
            
            Button DialogNo = (Button) findViewById(R.id.not_now);
            
            
            DialogNo.setVisibility(View.VISIBLE);

            cn2.setText(getString(R.string.donaterate));
            String c = getString(R.string.encourageme);

            cn.setText(c);
            

            
            
            LinearLayout ll = (LinearLayout) findViewById(R.id.innerlayout);

            
            
            // One margin value sets the rating bar's vertical padding and the review field's
            // padding on all sides.
            int px2 = getResources().getDimensionPixelOffset(R.dimen.main_margin);
            
            Button Dialog = (Button) findViewById(R.id.ok);
            
            // Wrapping the context applies the RatingBar style to a view built in code. Five stars
            // with step size 1 restrict the value to whole stars.
            RatingBar rb = new RatingBar(new ContextThemeWrapper(this, R.style.RatingBar));

            rb.setPadding(0, px2, 0, px2);
            rb.setNumStars(5);
            rb.setStepSize(1);
            rb.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            ll.addView(rb);
            TextView ratetxt = new TextView(this);
            ratetxt.setLines(1);
            ratetxt.setTextSize(16);
            ratetxt.setCompoundDrawablePadding(15);
            ratetxt.setPadding(0, 10, 0, 10);
            ratetxt.setTextColor(getColor(R.color.txtprinary));
            ratetxt.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ll.addView(ratetxt);
            EditText review = new EditText(this);
            review.setLines(2);
            review.setPadding(px2, px2, px2, px2);
            review.setHint("Review (optional)");
            review.setHintTextColor(getColor(R.color.secondary_text));
            review.setBackgroundResource(R.drawable.border_one_card);
            // The review field starts hidden.
            review.setVisibility(View.GONE);
            ll.addView(review);

           

            ratingValue = -1;

            // The listener receives ratetxt and code 0.
            rb.setOnRatingBarChangeListener(new RatingChangeListener(this, ratetxt,0));
            
            // Code 2 goes to the confirm button and code 3 to the decline button.
            Dialog.setOnClickListener(new DialogActionListener(this,2));
            
            DialogNo.setOnClickListener(new DialogActionListener(this,3));



        } else  {

            TextView cn2 = (TextView) findViewById(R.id.flatDialogContent2);
            TextView cn = (TextView) findViewById(R.id.flatDialogContent);
            Button Dialog = (Button) findViewById(R.id.ok);
            Button DialogNo = (Button) findViewById(R.id.not_now);



            cn2.setText(getString(R.string.data_access_declaration_head));
            String c = "<br>"
                    +"<b>"+getString(R.string.data_collect)+", "+getString(R.string.data_share)+ ", " + getString(R.string.data_store)+":</b>" +
                    "<br>" +
                    "<p></p>" +
                    "<br>" +
                    "<p>"+getString(R.string.nothing)+"</p>"+
                    "<br>" +
                    "<p>"+getString(R.string.nodata)+"</p>" +
                     "<br>"+
                    "<p></p>"+"<p>___________________</p>"+
                    "<p></p>"+

                    "<br>"+
                    "<b>"+ getString(R.string.data_access)+":</b>"+
                    "<br>"+
                    "<p> </p>"+
                    "<br>"+
                    "<p>"+ getString(R.string.data_access_des)+"</p>" +
                    "<br>";



            // Every period, including those inside the translated strings, gets a line break after
            // it. For example, "No data. Ever." becomes "No data.<br> Ever.<br>".
            c =  c.replace(".", ".<br>");

            // The two-argument fromHtml requires API level 24.
            Spanned result = Html.fromHtml(c, Html.FROM_HTML_MODE_COMPACT);

            cn.setText(result);



            // This branch has no decline button, only the OK button with code 4.
            DialogNo.setVisibility(View.GONE);


            Dialog.setText(getString(R.string.ok));


            Dialog.setOnClickListener(new DialogActionListener(this,4));

            TextView iagree = findViewById(R.id.iagr);
            iagree.setVisibility(View.VISIBLE);



            String TEXT = getString(R.string.iagr)+ " " + getString(R.string.policy);

            // The policy text is compiled as a regular expression, so characters such as . or ( in
            // a translation carry regex meaning.
            Pattern pattern = Pattern.compile(getString(R.string.policy));  // Create regex pattern
            Matcher matcher = pattern.matcher(TEXT);  // Match pattern in text

            int index1;
            int index2;

            // Normally the match covers just the policy words after the agreement text and a
            // space. When nothing matches, the span covers everything except the final character.
            if (matcher.find()) {
                index1 = matcher.start();
                index2 = matcher.end();

            } else {
                // Pattern not found, set default indices
                index1 = 0;
                index2 = TEXT.length()-1;
            }

            SpannableString s = new SpannableString(TEXT);
            final LinkSpan span2 = new LinkSpan(this,0);



            // setSpan throws IndexOutOfBoundsException for invalid bounds. The fallback retries
            // with the range from 0 to length minus 1.
            try{
                s.setSpan(span2, index1, index2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                iagree.setText(s);

            }catch (IndexOutOfBoundsException e){
                s.setSpan(span2, 0, TEXT.length()-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                iagree.setText(s);
            }

            // LinkMovementMethod makes the span respond to taps, and the transparent highlight
            // removes the pressed tint.
            iagree.setMovementMethod(LinkMovementMethod.getInstance());
            iagree.setHighlightColor(Color.TRANSPARENT);



            iagree.setLinkTextColor(getColor(R.color.blue));

            
		}

        


        }
}
