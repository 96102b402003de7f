package found.find.out.hidden.object.games.it.hunt.seek;

import startup.InitActivity;

import com.common.common.UserApp;

public class StartAct extends InitActivity {

    @Override
    public void initSuccess() {
        UserApp.startActivity(this, GameAct.class, true, null);
    }

    @Override
    public void initFail() {
        if (isFinishing()) {
            return;
        }
        UserApp.startActivity(this, GameAct.class, true, null);
    }
}
