/*
 * Game screen activity on Cocos2d-x. After the engine's onCreate, it calls
 * UserAppHelper.getInstance().isRestored() and discards the result.
 */
package found.find.out.hidden.object.games.it.hunt.seek;

import android.os.Bundle;

import app.config.UserAppHelper;

import org.cocos2dx.lib.Cocos2dxActivity;

public class GameAct extends Cocos2dxActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserAppHelper.getInstance().isRestored();
    }
}
