package gartelin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Entry from the React Native side into shooting: RecordBridgeModule.jumpToShootActivity starts it
 * with the extra "openPanel", which becomes the capture screen's "from" (shoot, album, editor...).
 * It hands on the same extras VideoShootingActivity.launchActivity sets, by class name, and closes.
 */
public class RedirectActivity extends Activity {
    private static final String SHOOTING_ACTIVITY = "com.baidu.ugc.ui.activity.videoshoot.VideoShootingActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent();
        intent.setClassName(this, SHOOTING_ACTIVITY);
        intent.putExtra("shoot_type", "none");
        intent.putExtra("from", getIntent().getStringExtra("openPanel"));
        startActivity(intent);
        finish();
    }
}
