// Stand-in for the Unity engine's player, which is not rebuilt here: a plain view that holds one
// child standing for the game's surface, and a UnitySendMessage that writes each message to the
// log (tag "UnitySendMessage") so that what the game would receive can be seen.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;

    public UnityPlayer(Activity activity) {
        super(activity);
        currentActivity = activity;
        addView(new View(activity));
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("UnitySendMessage", gameObject + " " + method + " " + message);
    }
}
