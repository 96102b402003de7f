/*
 * Launch activity whose init callbacks both open GameAct; after a failed init it does so only if
 * this activity is not already finishing.
 */
package found.find.out.hidden.object.games.it.hunt.seek;

import startup.InitActivity;

import app.config.UserAppHelper;

public class StartAct extends InitActivity {

    @Override
    public void initSuccess() {
        UserAppHelper.startActivity(this, GameAct.class, true, null);
    }

    @Override
    public void initFail() {
        if (isFinishing()) {
            return;
        }
        UserAppHelper.startActivity(this, GameAct.class, true, null);
    }
}
