/*
 * Exercises MainMenuActivity's background jobs: loading the home config, premium purchases through
 * the Play Billing library, the back-press exit flow, update and promo dialogs, and
 * install-referrer reporting. serve writes a home config JSON into a fresh temporary folder,
 * starts a ContentServer on it and saves its base URL under "server_url". openMenu builds the
 * menu, joins the "ads-prepare" thread and idles the main looper. setUp clears the menu's static
 * cached config, so each test's served config is read afresh. Billing and referrer results come
 * from test clients placed into private fields by reflection, or from listener methods called
 * directly.
 */
package com.fenlevan.videomaker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PriceChangeConfirmationListener;
import com.android.billingclient.api.PriceChangeFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.fenlevan.videomaker.R;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.json.JSONObject;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import contentserver.ContentServer;
import unnamed.AdConsent;
import unnamed.AppPrefs;
import unnamed.PickerConstants;
import unnamed.PremiumStore;

/** The main menu's jobs, with the home config served by the content server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuJobsTest {
    /**
     * Each serve() call takes a new folder from here, so a second serve in the same test serves
     * only its own JSON.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    private ContentServer server;

    @Before
    public void setUp() throws Exception {
        // The menu keeps a loaded config in a static field. Clearing it makes the menu fetch from
        // this test's server instead of reusing an earlier config.
        setStatic(MainMenuActivity.class, "config", null);
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Sets a static field by reflection, so the target object passed to set is null.
     */
    static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    static void idle() {
        // Runs only the tasks already due on the paused main looper; it does not move the clock
        // forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Up to 300 rounds of a 20 ms sleep and an idle, about 6 s of real time; unlike the editor
     * tests, looper time does not advance. The final assert checks the condition again, so a
     * timeout fails the test.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300 && !condition.call(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(condition.call());
    }

    static JSONObject shippedHome() throws Exception {
        // The path is relative to the working directory. Each call parses a new object, so a test
        // can change its copy without affecting other tests.
        return new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/home.json")), StandardCharsets.UTF_8));
    }

    /** Serves the home config and points the app's base URL setting at the server. */
    private void serve(JSONObject home) throws Exception {
        File root = tmp.newFolder();
        Files.write(new File(root, "home.json").toPath(), home.toString().getBytes(StandardCharsets.UTF_8));
        server = ContentServer.start(root, 0);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("server_url", server.getBaseUrl()).commit();
    }

    /** The menu after its config is loaded (off the main thread) and onConfigReady has run. */
    private MainMenuActivity openMenu() throws Exception {
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        // Joins each live thread named "ads-prepare" for up to 10 s. A thread that has already
        // ended is not in the set and is skipped. The idle that follows runs what it posted to the
        // main thread.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if ("ads-prepare".equals(thread.getName())) {
                thread.join(10000);
            }
        }
        idle();
        return menu;
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(Dialog dialog) {
        // Reads the text of the AlertDialog's standard message view.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Builds an unacknowledged purchase of sku_premium.purchased with purchase token "token".
     * state is added inside the JSON as extra fields, and an empty string leaves purchaseState
     * out.
     */
    private static Purchase purchase(String state) throws Exception {
        return new Purchase("{\"productId\":\"sku_premium.purchased\",\"purchaseToken\":\"token\","
                + "\"acknowledged\":false" + state + "}", "signature");
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void premiumPurchaseStaysUnpaidUntilThePlayStoreHandsOverAPurchase() throws Exception {
        serve(shippedHome());
        MainMenuActivity menu = openMenu();
        // With no billing service to resolve, the premium dialog hides its watch-ad button.
        // Pressing buy closes the dialog and shows the billing-not-supported message.
        menu.findViewById(R.id.image_premium).performClick();
        Dialog premium = latestDialog();
        assertEquals(View.GONE, premium.findViewById(R.id.btn_watch_ad).getVisibility());
        premium.findViewById(R.id.btn_get_premium).performClick();
        assertFalse(premium.isShowing());
        assertEquals(context.getString(R.string.dialog_message_billing_not_supported), message(latestDialog()));

        // A Play Store whose billing service never answers: Buy finds the client not ready.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = "com.android.vending";
        info.serviceInfo.name = "InAppBillingService";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(bind, info);
        menu = openMenu();
        menu.showPremiumDialog();
        latestDialog().findViewById(R.id.btn_get_premium).performClick();
        AlertDialog error = latestDialog();
        assertEquals(context.getString(R.string.dialog_message_billing_error), message(error));
        assertEquals(context.getString(R.string.dialog_button_try_again), error.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // With both SKUs known, the price row shows the current price and strikes the original.
        Field skus = InAppBillingActivity.class.getDeclaredField("skuDetailsList");
        skus.setAccessible(true);
        ((List<SkuDetails>) skus.get(menu)).addAll(Arrays.asList(
                new SkuDetails("{\"productId\":\"sku_premium.purchased\",\"type\":\"inapp\",\"price\":\"$1.99\",\"price_amount_micros\":1990000}"),
                new SkuDetails("{\"productId\":\"sku_premium.origin\",\"type\":\"inapp\",\"price\":\"$3.99\",\"price_amount_micros\":3990000,\"original_price\":\"$3.99\"}")));
        menu.showPremiumDialog();
        Dialog priced = latestDialog();
        assertEquals(View.VISIBLE, priced.findViewById(R.id.layout_price_view).getVisibility());
        assertEquals("$1.99", ((TextView) priced.findViewById(R.id.text_target_price)).getText().toString());
        TextView origin = priced.findViewById(R.id.text_origin_price);
        assertEquals("$3.99", origin.getText().toString());
        assertTrue((origin.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        priced.findViewById(R.id.img_close).performClick();

        // Response codes follow BillingClient.BillingResponseCode: -2 (feature not supported) and
        // 6 (error) each show their own message, and 0 is OK.
        menu.onPurchasesUpdated(result(-2), null);
        assertEquals(context.getString(R.string.dialog_message_billing_not_supported), message(latestDialog()));
        menu.onPurchasesUpdated(result(6), null);
        assertEquals(context.getString(R.string.dialog_message_billing_error), message(latestDialog()));
        // An OK result whose purchase has purchaseState 4 leaves premium off.
        menu.onPurchasesUpdated(result(0), Collections.singletonList(purchase(",\"purchaseState\":4")));
        assertFalse(PremiumStore.isPremium(menu));

        // A purchase with no purchaseState field turns premium on and shows a dialog with an OK
        // button. After that, the premium icon shows that OK dialog again instead of the buy
        // options.
        menu.onPurchasesUpdated(result(0), Collections.singletonList(purchase("")));
        assertTrue(PremiumStore.isPremium(menu));
        assertNotNull(latestDialog().findViewById(R.id.btn_ok));
        latestDialog().findViewById(R.id.btn_ok).performClick();
        menu.findViewById(R.id.image_premium).performClick();
        assertTrue(latestDialog().isShowing());
        assertNotNull(latestDialog().findViewById(R.id.btn_ok));
    }

    /** A Play Store's billing client that answers the test's own calls. */
    static class StoreClient extends BillingClient {
        /**
         * startConnection sets this to true and endConnection sets it to false. The test also
         * clears it before each startBillingConnection call.
         */
        boolean ready;
        /**
         * Response code returned with each queryPurchases result; 0 is OK and 6 is error.
         */
        int queryCode;
        /**
         * Purchases returned by queryPurchases.
         */
        final List<Purchase> owned = new ArrayList<>();
        /**
         * Purchase tokens passed to acknowledgePurchase, in call order; the listener is never
         * called.
         */
        final List<String> acknowledged = new ArrayList<>();

        /**
         * Calls the listener synchronously with OK, so startBillingConnection finishes its query
         * before it returns.
         */
        @Override public void startConnection(BillingClientStateListener listener) {
            ready = true;
            listener.onBillingSetupFinished(result(0));
        }
        @Override public boolean isReady() { return ready; }
        @Override public Purchase.PurchasesResult queryPurchases(String type) {
            return new Purchase.PurchasesResult(result(queryCode), owned);
        }
        @Override public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
            acknowledged.add(params.getPurchaseToken());
        }
        /**
         * 2 and 0 are BillingClient.ConnectionState CONNECTED and DISCONNECTED.
         */
        @Override public int getConnectionState() { return ready ? 2 : 0; }
        @Override public BillingResult isFeatureSupported(String feature) { return result(0); }
        /**
         * Any billing flow fails with code 6.
         */
        @Override public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) { return result(6); }
        @Override public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) { }
        @Override public void endConnection() { ready = false; }
        @Override public void launchPriceChangeConfirmationFlow(Activity activity, PriceChangeFlowParams params, PriceChangeConfirmationListener listener) { }
        @Override public void queryPurchaseHistoryAsync(String type, PurchaseHistoryResponseListener listener) { }
        @Override public void queryPurchasesAsync(String type, PurchasesResponseListener listener) { }
        @Override public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) { }
    }

    @Test
    public void restoreAcknowledgesAPurchaseAndAFailedQueryKeepsPremium() throws Exception {
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        // Makes the billing service resolvable, so the menu treats billing as available.
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = "com.android.vending";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(
                "com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"), info);
        StoreClient store = new StoreClient();
        // Replaces the menu's private billing client with the test client.
        Field field = InAppBillingActivity.class.getDeclaredField("billingClient");
        field.setAccessible(true);
        field.set(menu, store);
        // Paid through the listener; the purchase is acknowledged.
        menu.onPurchasesUpdated(result(0), Collections.singletonList(purchase("")));
        assertTrue(PremiumStore.isPremium(menu));
        assertEquals(Collections.singletonList("token"), store.acknowledged);

        // Restore: a purchased premium not yet acknowledged counts as bought and is acknowledged.
        store.ready = false;
        store.owned.add(purchase(""));
        menu.startBillingConnection();
        assertTrue(PremiumStore.isPremium(menu));
        assertEquals(2, store.acknowledged.size());
        // A failed query leaves premium as it is; a query that finds none ends it.
        store.ready = false;
        // An error from the purchase query leaves premium as it is; an OK query with no purchases
        // turns it off.
        store.queryCode = 6;
        store.owned.clear();
        menu.startBillingConnection();
        assertTrue(PremiumStore.isPremium(menu));
        store.ready = false;
        store.queryCode = 0;
        menu.startBillingConnection();
        assertFalse(PremiumStore.isPremium(menu));
    }

    @Test
    public void backOpensTheExitScreenThenRatesAndSendsFeedback() throws Exception {
        serve(shippedHome());
        MainMenuActivity menu = openMenu();
        // With the shipped config, the first back press finishes the menu and starts ExitActivity,
        // which logs an "app_exit" event.
        menu.onBackPressed();
        assertTrue(menu.isFinishing());
        Intent exit = shadowOf(menu).getNextStartedActivity();
        assertEquals(ExitActivity.class.getName(), exit.getComponent().getClassName());
        ExitActivity exitActivity = Robolectric.buildActivity(ExitActivity.class, exit).setup().get();
        assertTrue(FirebaseAnalytics.getInstance(context).getEvents().contains("app_exit"));
        // Back is ignored on the exit screen, which finishes on its own within 2000 ms of looper
        // time.
        exitActivity.onBackPressed();
        assertFalse(exitActivity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertTrue(exitActivity.isFinishing());

        // The exit ad break was just taken: back now asks for a rating.
        menu = openMenu();
        menu.onBackPressed();
        Dialog rate = latestDialog();
        RatingBar stars = rate.findViewById(R.id.rating_bar);
        // A 2-star rating followed by OK opens a mail compose activity addressed by a mailto link.
        // A 4-star rating followed by OK opens the app's store page, and the exit button closes
        // the dialog and finishes the menu.
        stars.getOnRatingBarChangeListener().onRatingChanged(stars, 2, true);
        rate.findViewById(R.id.btn_ok).performClick();
        Intent mail = shadowOf(menu).getNextStartedActivity();
        assertEquals("com.google.android.gm.ComposeActivityGmail", mail.getComponent().getClassName());
        assertEquals("mailto:feedback@mail.example", mail.getDataString());

        stars.getOnRatingBarChangeListener().onRatingChanged(stars, 4, true);
        rate.findViewById(R.id.btn_ok).performClick();
        assertEquals("market://details?id=com.fenlevan.videomaker", shadowOf(menu).getNextStartedActivity().getDataString());
        rate.findViewById(R.id.btn_exit).performClick();
        assertFalse(rate.isShowing());
        assertTrue(menu.isFinishing());
    }

    @Test
    public void backShowsTheExitPromoOfAnAppNotInstalled() throws Exception {
        JSONObject home = shippedHome();
        // The promoted package is not installed in Robolectric's package manager, so back shows
        // the exit promo.
        home.put("exit_promo", new JSONObject().put("package", "example.promo.exit").put("title", "Exit Promo")
                .put("url", "market://details?id=example.promo.exit"));
        serve(home);
        MainMenuActivity menu = openMenu();
        menu.onBackPressed();
        Dialog promo = latestDialog();
        assertEquals("Exit Promo", ((TextView) promo.findViewById(R.id.promo_title)).getText().toString());
        // Install opens the promo's url, and exit finishes the menu without starting anything
        // else.
        promo.findViewById(R.id.promo_button_install).performClick();
        assertEquals("market://details?id=example.promo.exit", shadowOf(menu).getNextStartedActivity().getDataString());
        promo.findViewById(R.id.promo_button_exit).performClick();
        assertTrue(menu.isFinishing());
        assertNull(shadowOf(menu).getNextStartedActivity());
    }

    @Test
    public void aNewerVersionShowsTheUpdateEntryAndDialog() throws Exception {
        JSONObject home = shippedHome();
        // version_code 12 is treated as newer, and "dialog" true shows the update dialog as soon
        // as the config is ready.
        home.getJSONObject("update").put("version_code", 12).put("dialog", true).put("message", "Version 12 is out");
        serve(home);
        // maxCount is preset to a value the config would change, so the later assert can tell
        // whether the limits were applied.
        PickerConstants.maxCount = 10;
        MainMenuActivity menu = openMenu();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.ll_update_app).getVisibility());
        AlertDialog update = latestDialog();
        assertEquals("Version 12 is out", message(update));
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("market://details?id=com.fenlevan.videomaker", shadowOf(menu).getNextStartedActivity().getDataString());
        // The update dialog takes the place of the limits and the later promo.
        assertEquals(10, PickerConstants.maxCount);

        menu.findViewById(R.id.ll_update_app).performClick();
        AlertDialog entry = latestDialog();
        assertEquals("Version 12 is out", message(entry));
        // The entry's dialog starts the store page through the application, and the idle runs the
        // start.
        entry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=com.fenlevan.videomaker", store.getDataString());
    }

    @Test
    public void theCurrentVersionSetsTheLimitsAndShowsTheLaterPromoOncePerFrequency() throws Exception {
        serve(shippedHome());
        MainMenuActivity menu = openMenu();
        assertEquals(View.GONE, menu.findViewById(R.id.ll_update_app).getVisibility());
        // With the current version, the shipped config sets the picker limits to 30 photos and 720
        // px, and the "Photo Editor" promo shows.
        assertEquals(30, PickerConstants.maxCount);
        assertEquals(720, PickerConstants.maxSide);
        Dialog promo = latestDialog();
        assertEquals("Photo Editor", ((TextView) promo.findViewById(R.id.promo_title)).getText().toString());
        promo.findViewById(R.id.promo_button_exit).performClick();
        assertFalse(promo.isShowing());

        // Within the 30 min frequency no promo; once it has passed, the promo again.
        AppPrefs.setPromoAppTtl(context, System.currentTimeMillis() - 1800000 + 60000);
        openMenu();
        assertSame(promo, latestDialog());
        AppPrefs.setPromoAppTtl(context, System.currentTimeMillis() - 1800000);
        openMenu();
        assertTrue(latestDialog() != promo && latestDialog().isShowing());
    }

    @Test
    public void videoToAudioOpensTheMenuPromoOrSaysComingSoon() throws Exception {
        serve(shippedHome());
        MainMenuActivity menu = openMenu();
        menu.findViewById(R.id.menu_action_video_to_audio).performClick();
        Dialog promo = latestDialog();
        // The shipped config's menu promo is shown for video to audio, and its install button
        // opens its url.
        assertEquals("Audio Converter", ((TextView) promo.findViewById(R.id.text_title)).getText().toString());
        promo.findViewById(R.id.btn_install).performClick();
        assertEquals("market://details?id=example.promo.audioconverter", shadowOf(menu).getNextStartedActivity().getDataString());

        // Both the static config and the cached home.json in the cache dir are cleared. Otherwise
        // the menu would keep the old menu promo instead of reading the new server's config.
        setStatic(MainMenuActivity.class, "config", null);
        assertTrue(new File(context.getCacheDir(), "home.json").delete());
        JSONObject home = shippedHome();
        home.remove("menu_promo");
        server.stop();
        serve(home);
        menu = openMenu();
        menu.findViewById(R.id.menu_action_video_to_audio).performClick();
        // With no menu promo in the config, video to audio only shows the coming-soon toast.
        assertEquals(context.getString(R.string.toast_coming_soon), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recommendListsThePromoAppsAndSettingsKeepTheAdConsent() throws Exception {
        serve(shippedHome());
        MainMenuActivity menu = openMenu();
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context);
        // Each screen opened here reports its own class name as the current analytics screen.
        assertEquals(MainMenuActivity.class.getName(), analytics.getCurrentScreen());

        menu.findViewById(R.id.ll_recommend).performClick();
        Intent recommend = shadowOf(menu).getNextStartedActivity();
        PromoAppActivity promos = Robolectric.buildActivity(PromoAppActivity.class, recommend).setup().get();
        assertEquals(PromoAppActivity.class.getName(), analytics.getCurrentScreen());
        final ViewGroup content = promos.findViewById(android.R.id.content);
        // The promo list fills asynchronously, so the test waits for its first title.
        waitFor(() -> content.findViewById(R.id.promo_title) != null);
        View first = content.findViewById(R.id.promo_title);
        assertEquals("Audio Converter", ((TextView) first).getText().toString());
        ((View) first.getParent()).performClick();
        assertEquals("market://details?id=example.promo.audioconverter", shadowOf(promos).getNextStartedActivity().getDataString());

        menu.findViewById(R.id.ll_image_settings).performClick();
        Intent settings = shadowOf(menu).getNextStartedActivity();
        SettingsActivity settingsActivity = Robolectric.buildActivity(SettingsActivity.class, settings).setup().get();
        assertEquals(SettingsActivity.class.getName(), analytics.getCurrentScreen());
        SwitchCompat consent = settingsActivity.findViewById(R.id.switch_ad_consent);
        // Ad consent starts on, and one tap on the switch turns it off.
        assertTrue(consent.isChecked());
        consent.performClick();
        assertFalse(AdConsent.isGranted(context));
    }

    @Test
    public void installReferrerIsStoredTrackedAndReportedOnce() throws Exception {
        serve(shippedHome());
        MainMenuActivity menu = openMenu();
        // No Play Store here: the referrer service is unavailable and nothing is stored.
        assertFalse(menu.hasStoredReferrer());

        // The ref value is URL-encoded ("%20") and utm_medium holds a raw space. After decoding,
        // the stored ref is "abc d", while the report carries the raw string unchanged.
        final String referrer = "utm_source=promo&ref=abc%20d&utm_medium=a b";
        // The anonymous client can only change captured state through a final reference, so the
        // count is kept in a one-element array.
        final int[] connects = {0};
        InstallReferrerClient client = new InstallReferrerClient() {
            @Override
            public boolean isReady() {
                return true;
            }

            @Override
            public void startConnection(InstallReferrerStateListener listener) {
                connects[0]++;
                // 0 is InstallReferrerResponse.OK, so the menu goes on to read the details at
                // once.
                listener.onInstallReferrerSetupFinished(0);
            }

            @Override
            public void endConnection() {
            }

            @Override
            public ReferrerDetails getInstallReferrer() {
                Bundle bundle = new Bundle();
                bundle.putString("install_referrer", referrer);
                bundle.putLong("referrer_click_timestamp_seconds", 100);
                bundle.putString("install_version", "1.1.2");
                return new ReferrerDetails(bundle);
            }
        };
        // Replaces the private referrer client on PlayInstallReferrerActivity, which the menu
        // extends.
        Field field = PlayInstallReferrerActivity.class.getDeclaredField("referrerClient");
        field.setAccessible(true);
        field.set(menu, client);
        menu.connectReferrer();
        assertTrue(menu.hasStoredReferrer());
        assertEquals("abc d", PreferenceManager.getDefaultSharedPreferences(context).getString("referrer_ref", null));
        // The report is sent off the main thread, and the "track_referrer" flag is set once it is
        // confirmed. The report's click time is the 100 s timestamp as a string.
        waitFor(() -> menu.getSharedPreferences("play_referrer_prefs", 0).getBoolean("track_referrer", false));
        Map<String, String> report = server.getReports().get(0);
        assertEquals(referrer, report.get("app_referrer"));
        assertEquals("100", report.get("app_click_time"));
        assertEquals("1.1.2", report.get("app_install_version"));

        // Stored and confirmed: a later start neither connects nor reports again.
        field.set(menu, client);
        menu.connectReferrer();
        assertEquals(1, connects[0]);
        assertEquals(1, server.getReports().size());
    }
}
