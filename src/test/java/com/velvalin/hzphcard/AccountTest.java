/*
 * Tests the signed-in screens by editing the test server's JSON data directly. signIn seeds a user
 * and a session, and sets the same token in the app's memory and preferences. openFollowedBanks
 * drives the Me tab to the followed-banks screen, and selected reads which bank chips are
 * highlighted. The tests cover preselecting and saving followed banks, recovery from a failed
 * load, and the logout forced by an unknown session.
 */
package com.velvalin.hzphcard;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.velvalin.acommon.util.SharedPreferenceUtil;
import com.velvalin.hzphcard.activity.AttentionBankActivity;
import com.velvalin.hzphcard.activity.LoginActivity;
import com.velvalin.hzphcard.activity.MainActivity;
import com.velvalin.hzphcard.common.ClientConstant;
import com.velvalin.hzphcard.host.RobolectricHost;
import com.velvalin.hzphcard.start.Launch;
import com.velvalin.webservice.WebServiceManage;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.velvalin.hzphcard.LoginTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The signed-in user's screens: followed banks, and what an expired session does.
 */
public class AccountTest extends AppTest {

    /** A signed-in user 10001 with a session the stand-in knows. */
    private static void signIn(String token) {
        // The server's data object is edited under its own lock. The phone maps to user 10001, and
        // only the token "live" maps to that user, so any other token, such as "expired", is
        // unknown to the server.
        synchronized (server()) {
            server().getAsJsonObject("users").addProperty(LoginTest.PHONE, "10001");
            server().getAsJsonObject("tokens").addProperty("live", "10001");
        }
        WebServiceManage.self().setToken(token);
        SharedPreferenceUtil.saveSharedPreString(RuntimeEnvironment.getApplication(), ClientConstant.SPREFERENCES_LOGIN_TOKEN, token);
        ClientConstant.CURRENT_USER_ID = "10001";
        ClientConstant.CURRENT_USERNAME = LoginTest.PHONE;
    }

    /** Taps the Me tab's followed-banks entry; returns the screen that opened. */
    private static Intent openFollowedBanks() {
        MainActivity main = Launch.mainScreen();
        tap(main.findViewById(R.id.ll_me));
        tap(main.findViewById(R.id.rl_attention_bank));
        final Intent[] next = new Intent[1];
        // A one-element array lets the lambda keep the intent. Intents without a component are
        // passed over, and polling goes on.
        Launch.until(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null && next[0].getComponent() != null);
        return next[0];
    }

    private static List<String> selected(GridView grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getCount(); i++) {
            TextView chip = (TextView) grid.getAdapter().getView(i, null, grid);
            // Selection is read from the chip's text color: a chip drawn in whiteA counts as
            // selected, so this check depends on that color resource.
            if (chip.getCurrentTextColor() == RuntimeEnvironment.getApplication().getColor(R.color.whiteA)) {
                names.add(chip.getText().toString());
            }
        }
        return names;
    }

    @Test
    public void followedBanksArePreselectedAndASavedChoiceIsShownOnReopening() {
        signIn("live");
        JsonArray followed = new JsonArray();
        followed.add(2);
        server().getAsJsonObject("focused_banks").add("10001", followed);
        Intent intent = openFollowedBanks();
        AttentionBankActivity banks = Robolectric.buildActivity(AttentionBankActivity.class, intent).setup().get();
        GridView grid = banks.findViewById(R.id.gv_attention_bank);
        Launch.until(() -> grid.getCount() == 6);
        assertEquals("[工行]", selected(grid).toString());

        // The server started with bank 2 followed, shown as 工行. Tapping positions 0 and 1 toggles
        // both chips; the saved list then holds only id 1, which reopening shows as 招行.
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 1, 0);
        tap(banks.findViewById(R.id.tv_save));
        Launch.until(banks::isFinishing);
        assertEquals("[1]", server().getAsJsonObject("focused_banks").get("10001").toString());

        AttentionBankActivity again = Robolectric.buildActivity(AttentionBankActivity.class, intent).setup().get();
        GridView grid2 = again.findViewById(R.id.gv_attention_bank);
        Launch.until(() -> grid2.getCount() == 6);
        assertEquals("[招行]", selected(grid2).toString());
    }

    @Test
    public void aFailedLoadShowsTheErrorViewAndReloadFillsTheGrid() {
        signIn("live");
        // Stopping the server before the screen opens makes its first load fail. After the restart
        // the server holds only its seed data, so the reloaded grid has no chip selected.
        RobolectricHost.server().stop();
        AttentionBankActivity banks = Robolectric.buildActivity(AttentionBankActivity.class).setup().get();
        View error = banks.findViewById(R.id.ll_net_error);
        Launch.until(() -> error.getVisibility() == View.VISIBLE);
        assertEquals("关注银行获取失败", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, banks.findViewById(R.id.ll_bank).getVisibility());
        RobolectricHost.restartServer();
        tap(banks.findViewById(R.id.tv_reload));
        GridView grid = banks.findViewById(R.id.gv_attention_bank);
        Launch.until(() -> grid.getCount() == 6);
        assertEquals(View.GONE, error.getVisibility());
        assertEquals("[]", selected(grid).toString());
    }

    @Test
    public void anExpiredSessionLogsOutAndOpensLogin() {
        // The token "expired" has no entry in the server's tokens. The followed-banks request
        // therefore ends in a logout that clears the token in memory and preferences, and the user
        // id.
        signIn("expired");
        assertEquals(LoginActivity.class.getName(), openFollowedBanks().getComponent().getClassName());
        assertNull(WebServiceManage.self().getToken());
        assertNull(ClientConstant.CURRENT_USER_ID);
        assertNull(SharedPreferenceUtil.getSharedPreString(RuntimeEnvironment.getApplication(), ClientConstant.SPREFERENCES_LOGIN_TOKEN));
    }
}
