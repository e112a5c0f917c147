package com.velvalin.hzphcard;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.velvalin.acommon.util.SharedPreferenceUtil;
import com.velvalin.hzphcard.activity.MainActivity;
import com.velvalin.hzphcard.common.ClientConstant;
import com.velvalin.hzphcard.start.Launch;
import com.velvalin.webservice.WebServiceManage;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the main screen's tests: ways to reach its pages and the screens they open.
 */
public abstract class ScreenTest extends AppTest {

    /** The main screen from the launcher, with the screens started on the way cleared. */
    static MainActivity main() {
        MainActivity main = Launch.mainScreen();
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the system's permission screen
        }
        return main;
    }

    /** The view of the main screen's page of the given fragment class. */
    static View page(MainActivity main, Class<? extends Fragment> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no page " + type);
    }

    static void tab(MainActivity main, int id) {
        main.findViewById(R.id.ll_tab_btn).findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the next screen the app starts. */
    static Intent next(Activity a) {
        final Intent[] next = new Intent[1];
        Launch.until(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        return next[0];
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** A shown dialog holding the view. */
    static Dialog dialogWith(int id) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(id) != null) {
                return d;
            }
        }
        throw new AssertionError("no dialog");
    }

    /** A user whose login the start found stored. */
    static void loggedIn() {
        server().getAsJsonObject("tokens").addProperty("t1", "10001");
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferenceUtil.saveSharedPreString(app, ClientConstant.SPREFERENCES_LOGIN_TOKEN, "t1");
        SharedPreferenceUtil.saveSharedPreString(app, ClientConstant.SPREFERENCES_LOGIN_USER_ID, "10001");
        WebServiceManage.self().setToken("t1");
        ClientConstant.CURRENT_USERNAME = "13812345678";
        ClientConstant.CURRENT_USER_ID = "10001";
    }

}
