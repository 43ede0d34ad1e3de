package gartelin;

import android.app.Activity;
import android.os.Bundle;

import com.baidu.ugc.ui.activity.videoshoot.VideoShootingActivity;

/**
 * Entry from the React Native side into shooting: RecordBridgeModule.jumpToShootActivity starts it
 * with the extra "openPanel", which becomes the capture screen's "from" (shoot, album, editor...).
 * It starts the capture screen through VideoShootingActivity.launchActivity, with an empty bundle
 * (the screen finishes without one), and closes.
 */
public class RedirectActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoShootingActivity.launchActivity(this, getIntent().getStringExtra("openPanel"), "none", new Bundle());
        finish();
    }
}
