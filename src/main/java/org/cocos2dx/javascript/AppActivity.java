package org.cocos2dx.javascript;

import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The launcher activity and the game's screen. It sets up the native parts that the game script
 * calls: Firebase, the ad manager's context and the in-app review.
 */
public class AppActivity extends Cocos2dxActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FirebaseManager.init(this);
        AdManager.getInstance().context = this;
        Review.getInstance().init(this);
    }
}
