// Stand-in for the Cocos2d-x engine's activity (the engine and its renderer are not part of this project).
// It shows one solid placeholder shape where the engine would draw the game surface.
package org.cocos2dx.lib;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

public class Cocos2dxActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View surface = new View(this);
        surface.setBackgroundColor(Color.rgb(34, 102, 68));
        setContentView(surface);
    }
}
