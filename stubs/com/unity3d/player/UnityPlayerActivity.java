// Stand-in for Unity's player activity: the Unity engine is a host that is not rebuilt here.
// It only gives the content view one child view, as the player's own view does.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

/**
 * Unlike Unity's activity, this one forwards no lifecycle or input events to a player.
 */
public class UnityPlayerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));
    }
}
