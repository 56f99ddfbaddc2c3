/*
 * Robolectric tests of SplashActivity as the app's launch screen. launch builds it from the
 * package's launch intent and resumes it without making it visible; the splash clock runs only
 * once it is drawn. The tests check the full clock ending in the main menu, that back is ignored,
 * and the rules that skip straight to the menu: an ad break just taken, or a premium purchase.
 */
package com.fenlevan.videomaker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ProgressBar;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.fenlevan.videomaker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

import unnamed.ConfigPrefs;
import unnamed.PremiumStore;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private ActivityController<SplashActivity> launch() {
        // Also checks the manifest: the launch intent must point at SplashActivity.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertNotNull(intent);
        assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());
        // Not yet visible: drawing runs the splash's clock to its end.
        return Robolectric.buildActivity(SplashActivity.class, intent).create().start().resume();
    }

    /**
     * The splash must finish and start MainMenuActivity as its next activity.
     */
    private static void assertOpensMainMenu(SplashActivity splash) {
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(MainMenuActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void launchRunsTheSplashClockThenOpensTheMainMenu() {
        // Robolectric's looper moves this clock forward as it runs delayed tasks, so the elapsed
        // uptime measures how long the splash ran.
        long start = SystemClock.uptimeMillis();
        // visible() draws the splash, which starts its clock; idle then runs it to the end.
        SplashActivity splash = launch().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        ProgressBar progress = splash.findViewById(R.id.progress_bar);
        // The bar ends full after at least 5500 ms of clock time.
        assertEquals(100, progress.getProgress());
        assertTrue(SystemClock.uptimeMillis() - start >= 5500);
        assertOpensMainMenu(splash);

        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class,
                shadowOf(splash).peekNextStartedActivity()).setup().get();
        // The started intent must open a working main menu with its bottom navigation.
        assertNotNull(menu.findViewById(R.id.bottom_navigation));
    }

    @Test
    public void backOnTheSplashIsIgnored() {
        // Never made visible, so the clock never runs, and only back could finish it.
        SplashActivity splash = launch().get();
        splash.onBackPressed();
        assertFalse(splash.isFinishing());
    }

    @Test
    public void skipRuleOpensTheMainMenuAtOnce() throws Exception {
        // A stored splash ad alone does not skip while an ad may show.
        ConfigPrefs.putString(context, "SPLASH_AD", "true");
        // With only SPLASH_AD stored and an ad allowed, the splash stays and shows its bar.
        SplashActivity shown = launch().get();
        assertFalse(shown.isFinishing());
        assertNotNull(shown.findViewById(R.id.progress_bar));

        // The splash ad just took the last ad break: canShowAd(50, 4) refuses.
        context.getSharedPreferences("ads_frequency", Context.MODE_PRIVATE).edit()
                .putLong("last_ad_time", System.currentTimeMillis()).commit();
        assertOpensMainMenu(launch().get());

        // Premium: the active check alone skips, whatever is stored.
        ConfigPrefs.putString(context, "SPLASH_AD", "false");
        // Clears the recent ad time so that only premium can cause the skip below.
        context.getSharedPreferences("ads_frequency", Context.MODE_PRIVATE).edit().clear().commit();
        // (paid only through the billing listener, as a Play Store would hand the purchase over)
        ResolveInfo store = new ResolveInfo();
        store.serviceInfo = new ServiceInfo();
        store.serviceInfo.packageName = "com.android.vending";
        // Lets the billing client find a service to bind under the package named in the intent.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(
                "com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"), store);
        // Response code 0 is BillingClient's OK; the purchase goes straight to the menu's
        // listener, which records premium.
        Robolectric.buildActivity(MainMenuActivity.class).setup().get().onPurchasesUpdated(
                BillingResult.newBuilder().setResponseCode(0).build(), Collections.singletonList(new Purchase(
                        "{\"productId\":\"sku_premium.purchased\",\"purchaseToken\":\"token\"}", "signature")));
        assertTrue(PremiumStore.isPremium(context));
        // With premium recorded and SPLASH_AD false, the splash skips straight to the menu.
        assertOpensMainMenu(launch().get());
    }
}
