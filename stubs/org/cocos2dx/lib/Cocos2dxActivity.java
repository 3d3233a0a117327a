// Stand-in for the cocos2d-x engine's activity. The engine's GL view and native game are not part of
// this repository; here the activity's content is an empty FrameLayout that the ad views are added to.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));
    }
}
