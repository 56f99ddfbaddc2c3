/*
 * Robolectric tests of the watch-an-ad unlock on MainMenuActivity: the premium dialog, its watch
 * button, the wait dialog, the bonus roll, the daily limit and the offline case. setUp clears the
 * RewardedAdManager singleton and the menu's cached config. It then starts a ContentServer on a
 * temporary folder, points the server_url preference at it, builds the menu and drains the main
 * looper. The listener writes each reward callback into one string, so a test can compare the
 * whole callback sequence at once. draw swaps the activity's Random so that each bonus roll gives
 * a chosen number.
 */
package com.fenlevan.videomaker.activity;

import static com.fenlevan.videomaker.activity.MainMenuJobsTest.idle;
import static com.fenlevan.videomaker.activity.MainMenuJobsTest.setStatic;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.facebook.ads.RewardedVideoAd;
import com.fenlevan.videomaker.R;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.Random;

import contentserver.ContentServer;
import unnamed.AppPrefs;
import unnamed.DailyTrackStore;
import unnamed.RewardListener;
import unnamed.RewardedAdManager;
import unnamed.ViewContainer;

/**
 * Watch an ad to unlock, as a locked editor item asks for it, on a RewardedActivity screen (the
 * main menu). The ad SDK stand-ins never fill, so each load ends in the bonus roll.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardedUnlockTest {
    /**
     * Gives the content server a fresh, empty root for each test; JUnit deletes it afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Callbacks are appended in the order they arrive, and tests compare the whole string, so the
     * spacing counts: every entry ends in a space except closed, which ends a sequence.
     */
    private final StringBuilder events = new StringBuilder();
    /**
     * Handed to showPremiumDialog and showAd so that every reward callback is recorded.
     */
    private final RewardListener listener = new RewardListener() {
        @Override
        public void onRewardLoaded(ViewContainer container, String type) {
            events.append("loaded ");
        }

        @Override
        public void onRewardEarned(ViewContainer container, String type, String value) {
            // A granted bonus reads as "earned bonus 1 ", the type and value the bonus dialog
            // passes.
            events.append("earned ").append(type).append(' ').append(value).append(' ');
        }

        @Override
        public void onRewardClosed(ViewContainer container) {
            events.append("closed");
        }

        @Override
        public void onRewardOpened(ViewContainer container) {
            events.append("opened ");
        }

        @Override
        public void onRewardFailed(ViewContainer container) {
            events.append("failed ");
        }

        @Override
        public void onRewardCompleted(ViewContainer container) {
            events.append("completed ");
        }
    };
    private ContentServer server;
    private MainMenuActivity menu;

    @Before
    public void setUp() throws Exception {
        // The framework's clock (DateUtils.isToday) reads today as the app's clock does.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // The manager is a static singleton, so without this it would keep the ads and pending
        // loads of an earlier test and its activity.
        setStatic(RewardedAdManager.class, "instance", null);
        // Drops any config cached by an earlier test so the menu reads this test's server.
        setStatic(MainMenuActivity.class, "config", null);
        // A server without a home config: no update or promo dialog comes in between.
        server = ContentServer.start(tmp.newFolder(), 0);
        // commit writes the preference at once, before the activity that reads it is built.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("server_url", server.getBaseUrl()).commit();
        menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        // Runs the work queued during setup so each test starts from a settled menu.
        idle();
    }

    @After
    public void tearDown() {
        // Frees the server's port and threads between tests.
        server.stop();
    }

    /** The bonus roll draws nextInt(200) % 3 == 0; this fixes what it draws. */
    private void draw(final int value) throws Exception {
        // The field is declared on RewardedActivity, the superclass, so it is looked up there and
        // not on MainMenuActivity.
        Field random = RewardedActivity.class.getDeclaredField("random");
        random.setAccessible(true);
        // Every nextInt call returns the value whatever the bound: draw(3) gives 3 % 3 == 0, a
        // win, and draw(1) gives 1, a loss.
        random.set(menu, new Random() {
            @Override
            public int nextInt(int bound) {
                return value;
            }
        });
    }

    private Dialog showDialog() {
        menu.showPremiumDialog(listener);
        // The latest dialog is the premium dialog just opened, which holds the watch button.
        return ShadowDialog.getLatestDialog();
    }

    private Dialog watchAd() {
        Dialog dialog = showDialog();
        // The click starts an ad load; the tests expect the premium dialog to close and the wait
        // dialog to open.
        dialog.findViewById(R.id.btn_watch_ad).performClick();
        return dialog;
    }

    @Test
    public void showPassesOverAnInvalidatedFanAdToTheLoadedDfpAd() throws Exception {
        // setUp cleared the singleton, so this creates a fresh manager for this menu.
        Object manager = RewardedAdManager.getInstance(menu);
        // Reports loaded but invalidated, so showAd must pass over it; if it showed this ad, no
        // callback would arrive at all.
        ReflectionHelpers.setField(manager, "fanRewardedVideo", new RewardedVideoAd(menu, "fan") {
            @Override public boolean isAdLoaded() { return true; }
            @Override public boolean isAdInvalidated() { return true; }
        });
        ReflectionHelpers.setField(manager, "dfpRewardedAd", new RewardedAd(menu, "dfp") {
            @Override public boolean isLoaded() { return true; }
            // Calls opened at once, so seeing "opened " proves the dfp ad was chosen.
            @Override public void show(Activity activity, RewardedAdCallback callback) { callback.onRewardedAdOpened(); }
        });
        menu.showAd(listener);
        idle();
        assertEquals("opened ", events.toString());
    }

    @Test
    public void aLoadWhileTheReloadAfterAnEmptyShowRunsJoinsIt() {
        // AdLog debug lines are recorded only once the tag is loggable at DEBUG.
        ShadowLog.setLoggable("AdLog", Log.DEBUG);
        menu.showAd(listener);
        // Asks for a load while the reload started by the empty show is still running.
        menu.loadRewardedAd(null);
        idle();
        // one cycle: each of the four networks is asked once
        assertEquals(4, ShadowLog.getLogsForTag("AdLog").stream().filter(item -> item.msg.contains("failed")).count());
    }

    @Test
    public void anUnfilledAdEndsTheWaitWithTheBonusOneTimeInThree() throws Exception {
        // The roll draws 3, and 3 % 3 == 0 grants the bonus.
        draw(3);
        Dialog premium = watchAd();
        assertFalse(premium.isShowing());
        // The wait dialog comes as a fragment commit; executing it lets findFragmentByTag see it.
        menu.getSupportFragmentManager().executePendingTransactions();
        DialogFragment wait = (DialogFragment) menu.getSupportFragmentManager().findFragmentByTag("TimeoutDialog");
        assertTrue(wait.getDialog().isShowing());

        // Every network answers no fill: the wait ends and the bonus dialog grants the reward.
        idle();
        // When the last network fails to fill, the wait fragment is removed.
        assertNull(menu.getSupportFragmentManager().findFragmentByTag("TimeoutDialog"));
        Dialog bonus = ShadowDialog.getLatestDialog();
        // The bonus is a new dialog and not the premium one shown again.
        assertNotSame(premium, bonus);
        // Nothing is reported while the bonus dialog is open; the reward comes only on dismiss.
        assertEquals("", events.toString());
        bonus.dismiss();
        idle();
        assertEquals("earned bonus 1 closed", events.toString());
        // The stored bonus count is expected to be 2 after this single grant.
        assertEquals(2, AppPrefs.getRewardedBonus(menu, 1));

        // The roll now draws 1, and 1 % 3 != 0, so the unfilled load ends in the not-ready toast
        // with no new callback.
        draw(1);
        watchAd();
        idle();
        assertEquals(context.getString(R.string.dialog_message_ad_not_ready), ShadowToast.getTextOfLatestToast());
        assertEquals("earned bonus 1 closed", events.toString());
    }

    @Test
    public void theBonusStopsAfterThreeAndTheWatchButtonPastTheDailyLimit() throws Exception {
        // Draw 0 would win the roll, so only the stored count of 4 can keep the bonus back.
        draw(0);
        AppPrefs.setRewardedBonus(menu, 4);
        watchAd();
        idle();
        // No bonus dialog: the last one is the dismissed wait dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(context.getString(R.string.dialog_message_ad_not_ready), ShadowToast.getTextOfLatestToast());
        assertEquals("", events.toString());

        // addTodayCount records one more view today and returns the new count.
        DailyTrackStore store = DailyTrackStore.create();
        // Five views leave the button visible; the sixth hides it.
        for (int i = 0; i < 5; i++) {
            store.addTodayCount(menu);
        }
        // Each showDialog builds a new dialog, which reads the count afresh.
        assertEquals(View.VISIBLE, showDialog().findViewById(R.id.btn_watch_ad).getVisibility());
        store.addTodayCount(menu);
        assertEquals(View.GONE, showDialog().findViewById(R.id.btn_watch_ad).getVisibility());
        // Yesterday's count is not today's.
        menu.getSharedPreferences("rewarded_track", 0).edit()
                .putLong("last_time", System.currentTimeMillis() - 2 * 86400000L).commit();
        // With last_time two days back, the count starts over for today, so the next view is
        // number 1.
        assertEquals(1, store.addTodayCount(menu));

        // Offline the dialog stays and says so.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // With no active network, the click keeps the premium dialog open and shows the download
        // error toast.
        Dialog offline = watchAd();
        assertTrue(offline.isShowing());
        assertEquals(context.getString(R.string.toast_download_error), ShadowToast.getTextOfLatestToast());
    }
}
