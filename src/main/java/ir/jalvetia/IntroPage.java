/*
 * First-run screen where the start button and the back key end the same way: onBackPressed stores
 * "intro" as "seen", opens Login, finishes this activity and sets the fade transition.
 */
package ir.jalvetia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import ir.jalvetia.util.MySharedPreferences;

/**
 * First-run page. Leaving it records the "intro" preference, so later starts go to Login.
 */
public class IntroPage extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.intro_page);
        findViewById(R.id.intro_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button goes through onBackPressed so both exits record the preference in one
                // place.
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        new MySharedPreferences(this).saveToPreferences("intro", "seen");
        startActivity(new Intent(this, Login.class));
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.nude);
    }
}
