/*
 * Drives the card screen (RegistrationCardActivity) and the card list (BankCardListActivity) under
 * Robolectric, checking rows, started intents and dialogs against the JSON that server() exposes.
 * Tests change that JSON before a screen is built when the first load must see the change, and
 * before a pull-to-refresh when the change must arrive later. Shared state spans the screens: the
 * server data and WebServiceManage's token, which login() sets and the login check clears when the
 * server rejects it. The helpers at the bottom pass conditions to Launch.until so that assertions
 * run only once lists are filled and laid out, and so that each started intent is read exactly
 * once.
 */
package com.velvalin.hzphcard;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.velvalin.hzphcard.activity.BankCardListActivity;
import com.velvalin.hzphcard.activity.HtmlActivity;
import com.velvalin.hzphcard.activity.LoginActivity;
import com.velvalin.hzphcard.activity.MainActivity;
import com.velvalin.hzphcard.activity.RegistrationCardActivity;
import com.velvalin.hzphcard.adapter.CardInfoAdapter;
import com.velvalin.hzphcard.adapter.HotCardInfoAdapter;
import com.velvalin.hzphcard.common.view.LoadingDialog;
import com.velvalin.hzphcard.fragment.CardFragment;
import com.velvalin.hzphcard.host.RobolectricHost;
import com.velvalin.hzphcard.start.Launch;
import com.velvalin.webservice.WebServiceManage;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Card applications: the card screen (hot cards, banks, topics), the card lists and the apply
 * pages behind the login check.
 */
public class CardApplyTest extends AppTest {

    @Test
    public void theHomeCardEntryOpensTheCardScreenFilledFromTheServer() {
        MainActivity main = Launch.mainScreen();
        // The card entry sits in CardFragment's view rather than the activity's own layout, so the
        // fragments are searched; if none is a CardFragment nothing is clicked and the next line
        // gets no intent.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof CardFragment) {
                f.getView().findViewById(R.id.ll_card).performClick();
            }
        }
        Intent next = shadowOf(main).getNextStartedActivity();
        // Robolectric records the started intent but does not launch it, so the card screen is
        // built from that intent by hand.
        RegistrationCardActivity card = Robolectric.buildActivity(RegistrationCardActivity.class, next).setup().get();
        AdapterView<?> hot = loaded(card, R.id.lv_hot_card, 6);
        assertEquals("办卡", text(card, R.id.title));
        View row = hot.getChildAt(0);
        assertEquals("招行经典白金卡", text(row, R.id.tv_card_name));
        assertEquals("23.5万人已申请", text(row, R.id.tv_apply_num));
        assertEquals("立即申请", text(row, R.id.tv_apply_text));
        // Child 1 of the tag container is the card's second tag; the same index is used for the
        // feature list on the next line.
        assertEquals("刷卡免年费", text(((ViewGroup) row.findViewById(R.id.fl_card_tags)).getChildAt(1), R.id.tv_card_tag));
        assertEquals("境外消费返现5%", text(((ViewGroup) row.findViewById(R.id.ll_card_infos)).getChildAt(1), R.id.tv_card_info));
        // Only the last of the six rows (index 5) is checked, and it hides its separator.
        assertEquals(View.GONE, hot.getChildAt(5).findViewById(R.id.v_seperate).getVisibility());
        imageShows(row, R.id.iv_card_img);

        View bank = loaded(card, R.id.gv_bank_list, 6).getChildAt(1);
        assertEquals("中国工商银行", text(bank, R.id.tv_bank));
        assertEquals("网点覆盖广，支持多币种消费", text(bank, R.id.tv_bank_preferential));
        imageShows(bank, R.id.iv_icon);
        // With exactly six banks there is nothing more to show, so the toggle stays hidden; the
        // bank-grid test adds a seventh bank to bring it up.
        assertEquals(View.GONE, card.findViewById(R.id.ll_show_more).getVisibility());
        View topic = loaded(card, R.id.gv_topic, 4).getChildAt(0);
        assertEquals("新户专享", text(topic, R.id.tv_topic_name));
        imageShows(topic, R.id.iv_topic_img);
    }

    @Test
    public void aBankATopicAndMoreHotCardsOpenTheListOfTheirCards() {
        RegistrationCardActivity card = cardScreen();
        // Each opened() call takes the pending intent before the next click, so the bank, topic
        // and more-hot-cards intents are captured one by one in this order.
        click(card, R.id.gv_bank_list, 1);
        Intent byBank = opened(card, BankCardListActivity.class);
        click(card, R.id.gv_topic, 0);
        Intent byTopic = opened(card, BankCardListActivity.class);
        card.findViewById(R.id.tv_more_hot_card).performClick();
        Intent hot = opened(card, BankCardListActivity.class);

        // The three lists differ only in size: 2 cards for the bank, 5 for the topic and 6 for the
        // hot cards.
        BankCardListActivity list = cardList(byBank, 2);
        assertEquals("中国工商银行", text(list, R.id.title));
        View row = ((ViewGroup) list.findViewById(R.id.lv_card_list)).getChildAt(1);
        assertEquals("工行环球旅行卡", text(row, R.id.tv_card_name));
        assertEquals("4.6万人已申请", text(row, R.id.tv_apply_num));
        assertEquals("双币", text(((ViewGroup) row.findViewById(R.id.fl_card_tags)).getChildAt(1), R.id.tv_card_tag));
        assertEquals("航空意外险", text(((ViewGroup) row.findViewById(R.id.ll_card_infos)).getChildAt(1), R.id.tv_card_info));
        imageShows(row, R.id.iv_card_img);
        cardList(byTopic, 5);
        cardList(hot, 6);
    }

    @Test
    public void aCardOrBankWithAnApplyAddressOpensItForALoggedInUser() {
        // The token must be registered before any click, because the login check runs when a card
        // or bank is tapped.
        login();
        RegistrationCardActivity card = cardScreen();
        click(card, R.id.lv_hot_card, 0);
        assertTrue(opened(card, HtmlActivity.class).getStringExtra("MARK_URL").endsWith("page/card/1.html"));
        click(card, R.id.gv_bank_list, 0);
        assertTrue(opened(card, HtmlActivity.class).getStringExtra("MARK_URL").endsWith("page/bank/1.html"));

        // An intent built by hand with MARK_CARD_TYPE 1 and MARK_BANK_ID 2 loads a two-card list
        // whose first row leads to card 3's page.
        BankCardListActivity list = cardList(new Intent().putExtra("MARK_CARD_TYPE", 1).putExtra("MARK_BANK_ID", 2), 2);
        click(list, R.id.lv_card_list, 0);
        assertTrue(opened(list, HtmlActivity.class).getStringExtra("MARK_URL").endsWith("page/card/3.html"));
    }

    @Test
    public void theLoginCheckSendsAUserWithoutAValidTokenToLogin() {
        RegistrationCardActivity card = cardScreen();
        BankCardListActivity list = cardList(new Intent().putExtra("MARK_CARD_TYPE", 3), 6);
        // With no token set at all, a tap on either screen goes to login instead of the apply
        // page.
        click(card, R.id.lv_hot_card, 0);
        opened(card, LoginActivity.class);
        click(list, R.id.lv_card_list, 0);
        opened(list, LoginActivity.class);

        // A token the server's tokens map lacks also ends in login, and the next assertion shows
        // that the check then drops the token.
        WebServiceManage.self().setToken("expired");
        click(card, R.id.gv_bank_list, 0);
        opened(card, LoginActivity.class);
        assertNull(WebServiceManage.self().getToken());
        // The token is set again because the previous rejection cleared it.
        WebServiceManage.self().setToken("expired");
        click(list, R.id.lv_card_list, 0);
        opened(list, LoginActivity.class);
    }

    @Test
    public void aForcedUpdateOnTheLoginCheckTakesTheLoadingAway() {
        login();
        final BankCardListActivity list = cardList(new Intent().putExtra("MARK_CARD_TYPE", 3), 6);
        // Two seconds of looper time let the loading dialog from the first load close, so the
        // later check sees only the login check's own loading.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(loadingShown());
        // A minimum version above the app's version turns the login check into a forced-update
        // dialog, found by its tv_update_right_now view.
        server().addProperty("min_version", "8.0.0");
        click(list, R.id.lv_card_list, 0);
        Launch.until(() -> dialogShown(R.id.tv_update_right_now));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(loadingShown());
    }

    @Test
    public void pullToRefreshReloadsAtMostOncePerFiveSeconds() throws Exception {
        final RegistrationCardActivity card = cardScreen();
        final BankCardListActivity list = cardList(new Intent().putExtra("MARK_CARD_TYPE", 3), 6);
        // cards[0] is the first row both of the hot list and of the type-3 list, so one rename
        // shows on both screens and firstNames reads "新名新名".
        renameFirstCard("新名");
        pull(card, list);
        Launch.until(() -> firstNames(card, list).equals("新名新名"));

        renameFirstCard("再改");
        // A second pull well inside five seconds of the first must not reload, so after both
        // refreshes end the old names remain.
        pull(card, list);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Launch.until(() -> !refresh(card).isRefreshing() && !refresh(list).isRefreshing());
        assertEquals("新名新名", firstNames(card, list));

        // The test sleeps for five seconds of real time rather than idling the looper, and only
        // then does a pull fetch the second rename.
        Thread.sleep(5000);
        pull(card, list);
        Launch.until(() -> firstNames(card, list).equals("再改再改"));
    }

    @Test
    public void theErrorViewsShowWhileTheServerIsDownAndReloadFillsTheScreens() {
        // The server is stopped before either screen is built, so their first loads fail.
        RobolectricHost.server().stop();
        final RegistrationCardActivity card = Robolectric.buildActivity(RegistrationCardActivity.class).setup().get();
        final BankCardListActivity list = Robolectric.buildActivity(BankCardListActivity.class,
                new Intent().putExtra("MARK_CARD_TYPE", 3)).setup().get();
        Launch.until(() -> card.findViewById(R.id.ll_net_error).isShown() && list.findViewById(R.id.ll_net_error).isShown());
        // The card list is hidden while the error view shows.
        assertEquals(View.GONE, list.findViewById(R.id.lv_card_list).getVisibility());

        RobolectricHost.restartServer();
        // Each screen has its own reload button, and both must be tapped after the restart to fill
        // them.
        card.findViewById(R.id.tv_reload).performClick();
        list.findViewById(R.id.tv_reload).performClick();
        loaded(card, R.id.lv_hot_card, 6);
        loaded(list, R.id.lv_card_list, 6);
        assertEquals(View.GONE, card.findViewById(R.id.ll_net_error).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.ll_net_error).getVisibility());
    }

    @Test
    public void aPullWhileTheServerIsDownEndsWithTheErrorView() {
        final RegistrationCardActivity card = cardScreen();
        RobolectricHost.server().stop();
        // The failed pull must still end the refresh animation, as the assertion below checks.
        refresh(card).autoRefresh();
        Launch.until(() -> card.findViewById(R.id.ll_net_error).isShown());
        assertFalse(refresh(card).isRefreshing());
    }

    @Test
    public void aListWithoutCardsShowsTheNoCardViewWhoseButtonGoesBack() {
        // The server data has no cards for bank 99, so the list comes back empty.
        final BankCardListActivity list = Robolectric.buildActivity(BankCardListActivity.class,
                new Intent().putExtra("MARK_CARD_TYPE", 1).putExtra("MARK_BANK_ID", 99)).setup().get();
        Launch.until(() -> list.findViewById(R.id.ll_no_card_info).isShown());
        assertEquals(View.GONE, list.findViewById(R.id.lv_card_list).getVisibility());
        list.findViewById(R.id.tv_back).performClick();
        assertTrue(list.isFinishing());
    }

    @Test
    public void theBankGridShowsSixBanksAndMoreAndLessToggleTheRest() {
        JsonArray banks = server().getAsJsonArray("banks");
        // The seventh bank copies the sixth with a new id and is added before the screen loads, so
        // the first load holds seven banks.
        JsonObject seventh = banks.get(5).getAsJsonObject().deepCopy();
        seventh.addProperty("id", 7);
        banks.add(seventh);
        RegistrationCardActivity card = cardScreen();
        AdapterView<?> grid = loaded(card, R.id.gv_bank_list, 6);
        card.findViewById(R.id.ll_show_more).performClick();
        // Expanding turns seven banks into eight cells; the eighth is a filler whose name is
        // INVISIBLE and whose tap starts nothing.
        loaded(card, R.id.gv_bank_list, 8);
        // Expanded cells show a short bank name ("工行"), while collapsed cells show the full name,
        // as the checks after collapsing prove.
        assertEquals("工行", text(grid.getChildAt(1), R.id.tv_bank));
        assertEquals(View.INVISIBLE, grid.getChildAt(7).findViewById(R.id.tv_bank).getVisibility());
        assertEquals("收起", text(card, R.id.tv_more));
        click(card, R.id.gv_bank_list, 7);
        assertNull(shadowOf(card).getNextStartedActivity());

        card.findViewById(R.id.ll_show_more).performClick();
        loaded(card, R.id.gv_bank_list, 6);
        assertEquals("中国工商银行", text(grid.getChildAt(1), R.id.tv_bank));
        assertEquals("展开更多", text(card, R.id.tv_more));

        // With no banks at all the topics still show.
        banks.remove(6);
        // Removing from the highest index down keeps the lower indexes in place; the seventh bank
        // (index 6) was removed on the line before.
        for (int i = 5; i >= 0; i--) {
            banks.remove(i);
        }
        // Dropping a topic changes the expected count from 4 to 3, so the wait for 3 topics
        // confirms that the refresh finished.
        server().getAsJsonArray("topics").remove(3);
        refresh(card).autoRefresh();
        loaded(card, R.id.gv_topic, 3);
        assertEquals(0, grid.getCount());
        assertEquals(View.GONE, card.findViewById(R.id.ll_show_more).getVisibility());
    }

    @Test
    public void aLockedAppShowsTheMaskedContentAndTopicsOpenTheirAddressAtOnce() {
        // The app_lock entry under "1.2.0" set to 1 before loading switches the screen to its
        // masked texts, and a topic tap then opens its page directly.
        server().getAsJsonObject("app_lock").addProperty("1.2.0", 1);
        RegistrationCardActivity card = cardScreen();
        assertEquals("限时优惠", text(card, R.id.tv_hot_card));
        assertEquals("立即抢购", text(((ViewGroup) card.findViewById(R.id.lv_hot_card)).getChildAt(0), R.id.tv_apply_text));
        loaded(card, R.id.gv_topic, 4);
        click(card, R.id.gv_topic, 1);
        assertTrue(opened(card, HtmlActivity.class).getStringExtra("MARK_URL").endsWith("page/topic/2.html"));
    }

    @Test
    public void aRecycledHotCardRowShowsNoneOfThePreviousCardsTagsFeaturesOrApplyTexts() {
        AdapterView<?> hot = cardScreen().findViewById(R.id.lv_hot_card);
        HotCardInfoAdapter adapter = (HotCardInfoAdapter) hot.getAdapter();
        // The seventh item has an empty name count, empty apply text, and no tags or features,
        // which is the worst case for stale content in a reused row.
        adapter.addItem(new HotCardInfoAdapter.CardInfo(7, null, "新户卡", null, "", "", null, new ArrayList<String>()));
        View row = adapter.getView(0, null, hot);
        // Row 0 is built fresh with card 1's tags and features, then passed back as convertView
        // for position 6; the adapter must reuse it and clear what card 1 left behind.
        assertEquals(row, adapter.getView(6, row, hot));
        assertEquals("新户卡", text(row, R.id.tv_card_name));
        assertEquals("", text(row, R.id.tv_apply_num));
        assertEquals("", text(row, R.id.tv_apply_text));
        assertEquals(0, ((ViewGroup) row.findViewById(R.id.fl_card_tags)).getChildCount());
        assertEquals(0, ((ViewGroup) row.findViewById(R.id.ll_card_infos)).getChildCount());
    }

    @Test
    public void aRecycledCardListRowShowsNoneOfThePreviousCardsTagsFeaturesOrApplyCount() {
        AdapterView<?> cards = cardList(new Intent().putExtra("MARK_CARD_TYPE", 3), 6).findViewById(R.id.lv_card_list);
        CardInfoAdapter adapter = (CardInfoAdapter) cards.getAdapter();
        // Same as the hot-card check, but this row type has no apply text, only an apply count.
        adapter.addItem(new CardInfoAdapter.CardInfo(7, null, "新户卡", null, "", null, new ArrayList<String>()));
        View row = adapter.getView(0, null, cards);
        assertEquals(row, adapter.getView(6, row, cards));
        assertEquals("新户卡", text(row, R.id.tv_card_name));
        assertEquals("", text(row, R.id.tv_apply_num));
        assertEquals(0, ((ViewGroup) row.findViewById(R.id.fl_card_tags)).getChildCount());
        assertEquals(0, ((ViewGroup) row.findViewById(R.id.ll_card_infos)).getChildCount());
    }

    @Test
    public void aLockedAppWhoseMaskedContentHasNoBanksShowsTheRest() {
        server().getAsJsonObject("app_lock").addProperty("1.2.0", 1);
        // Removing the whole banks key, not just emptying the array, must still leave the topics
        // loading and the grid empty.
        server().remove("banks");
        RegistrationCardActivity card = cardScreen();
        loaded(card, R.id.gv_topic, 4);
        assertEquals(0, ((AdapterView<?>) card.findViewById(R.id.gv_bank_list)).getCount());
    }

    /**
     * Waits for six hot cards, so every test that uses this helper depends on the server data
     * holding six.
     */
    private static RegistrationCardActivity cardScreen() {
        RegistrationCardActivity card = Robolectric.buildActivity(RegistrationCardActivity.class).setup().get();
        loaded(card, R.id.lv_hot_card, 6);
        return card;
    }

    private static BankCardListActivity cardList(Intent intent, int cards) {
        BankCardListActivity list = Robolectric.buildActivity(BankCardListActivity.class, intent).setup().get();
        loaded(list, R.id.lv_card_list, cards);
        return list;
    }

    /** Waits until the list or grid shows the given number of entries, laid out. */
    private static AdapterView<?> loaded(Activity activity, int id, final int count) {
        // Callers receive the same view instance, so later checks such as grid.getCount() read its
        // current state.
        final AdapterView<?> view = activity.findViewById(id);
        // count alone is not enough: getChildCount and isLayoutRequested make sure rows exist and
        // are laid out before getChildAt is used.
        Launch.until(() -> view.getCount() == count && view.getChildCount() > 0 && !view.isLayoutRequested());
        return view;
    }

    private static void click(Activity activity, int id, int position) {
        AdapterView<?> view = activity.findViewById(id);
        // The position also serves as the item id, and getChildAt(position) assumes the list is
        // scrolled to the top so that child and position match.
        view.performItemClick(view.getChildAt(position), position, position);
    }

    private static Intent opened(final Activity activity) {
        // The lambda cannot assign a local, so a one-element array carries the intent out;
        // getNextStartedActivity removes the intent it returns, so the value that ended the wait
        // must be kept.
        final Intent[] next = new Intent[1];
        Launch.until(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    private static Intent opened(Activity activity, Class<?> screen) {
        Intent next = opened(activity);
        // Only the target class name is compared; extras are left to the caller.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void imageShows(View parent, int id) {
        final ImageView image = parent.findViewById(id);
        // The image counts as shown once its drawable is a BitmapDrawable, meaning the loaded
        // bitmap has replaced any placeholder.
        Launch.until(() -> image.getDrawable() instanceof BitmapDrawable);
    }

    private static boolean loadingShown() {
        // The shown-dialogs list also keeps dialogs that were later dismissed, so isShowing is
        // checked as well.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof LoadingDialog && d.isShowing()) {
                return true;
            }
        }
        return false;
    }

    private static boolean dialogShown(int id) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(id) != null) {
                return true;
            }
        }
        return false;
    }

    private static void login() {
        // The server accepts a token only if its tokens map holds it; "t1" maps to user "10001".
        server().getAsJsonObject("tokens").addProperty("t1", "10001");
        WebServiceManage.self().setToken("t1");
    }

    private static RefreshLayout refresh(Activity activity) {
        return activity.findViewById(R.id.refreshLayout);
    }

    private static void pull(Activity... screens) {
        for (Activity screen : screens) {
            refresh(screen).autoRefresh();
        }
    }

    private static void renameFirstCard(String name) {
        server().getAsJsonArray("cards").get(0).getAsJsonObject().addProperty("name", name);
    }

    private static String firstNames(Activity... screens) {
        StringBuilder names = new StringBuilder();
        for (Activity screen : screens) {
            // The hot list and the card list use different ids, so the id is chosen by screen
            // type; the names are joined with no separator.
            ViewGroup list = screen.findViewById(screen instanceof BankCardListActivity ? R.id.lv_card_list : R.id.lv_hot_card);
            names.append(text(list.getChildAt(0), R.id.tv_card_name));
        }
        return names.toString();
    }
}
