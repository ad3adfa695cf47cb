// Stand-in for the launcher activity of Unity's export, which is not rebuilt here: it only
// makes itself UnityPlayer.currentActivity, as the player does, and shows no view.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
    }
}
