/*
 * Builds everything from intent extras: the category string becomes the title of a custom action
 * bar, title and content fill two text views, and the image URL goes to CustomImageLoader with
 * daily_tips_default_image as its second argument.
 */
package ir.jalvetia.board;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ir.jalvetia.R;
import ir.jalvetia.util.CustomImageLoader;

/**
 * Shows one tip from the extras title, content, image and category.
 */
public class TipsActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tips_activity);

		Intent intent = getIntent();
		ActionBar actionBar = getSupportActionBar();
		// With only DISPLAY_SHOW_CUSTOM set, the bar's own title and home items are hidden, so the
		// inflated layout supplies both the title and the back button.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		View cView = getLayoutInflater().inflate(R.layout.action_bar_with_back_btn, null);
		actionBar.setCustomView(cView);
		((TextView) cView.findViewById(R.id.action_bar_title)).setText(intent.getStringExtra("category"));
		cView.findViewById(R.id.action_bar_btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		((TextView) findViewById(R.id.tip_title)).setText(intent.getStringExtra("title"));
		((TextView) findViewById(R.id.tip_content)).setText(intent.getStringExtra("content"));
		new CustomImageLoader(this).DisplayImage(intent.getStringExtra("image"), R.drawable.daily_tips_default_image,
				(ImageView) findViewById(R.id.tip_image));
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// This runs after super has finished the activity, so the slide-in animation replaces the
		// default exit transition.
		overridePendingTransition(R.anim.right_slide_in, R.anim.nude);
	}
}
