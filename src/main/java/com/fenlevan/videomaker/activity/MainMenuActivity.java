/*
 * Acts as the app's home screen: tiles open the slideshow maker, saved videos, the promo list,
 * settings, and the premium and update dialogs, while a bottom bar opens media pickers for
 * trimming, merging or adding music, or opens a menu promo. A remote JSON config is fetched once
 * into a static field by loadConfig, which onPrepareAds calls; onConfigReady then reads it to
 * reveal the update tile, maybe show an update or promo dialog, and set the picker limits. Tiles
 * that need permissions store the clicked id so onPermissionsGranted can route afterwards, mostly
 * behind an ad. The maker route returns image paths through onActivityResult with request code
 * 1001 and forwards them to the editor.
 */
package com.fenlevan.videomaker.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.WeakAlertDialog;
import androidx.appsupport.madnetwork.widget.FrameAdLayout;
import androidx.appsupport.mediapicker.activity.picker.MediaPickerBuilder;
import androidx.appsupport.mediapicker.glide.GlideApp;

import com.fenlevan.videomaker.R;
import com.fenlevan.videomaker.tabview.PromoAppTabView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomnavigation.LabelVisibilityMode;

import java.util.ArrayList;
import java.util.Arrays;

import unnamed.AdCallback;
import unnamed.AdViewBinder;
import unnamed.ConfigHolder;
import unnamed.JsonLoader;
import unnamed.ExitCallback;
import unnamed.GlideOptions;
import unnamed.ObjectUtils;
import unnamed.IntentUtils;
import unnamed.PickerConstants;
import unnamed.PremiumStore;
import unnamed.PromoApp;
import unnamed.ActivityStateChecker;
import unnamed.StringUtils;
import unnamed.ToastHelper;
import unnamed.UrlBuilder;
import unnamed.UpdateInfo;
import unnamed.AnalyticsHelper;
import unnamed.AppPrefs;
import unnamed.ViewContainer;

public class MainMenuActivity extends RewardedActivity
    implements View.OnClickListener, BottomNavigationView.OnNavigationItemSelectedListener {

  private View updateAppView;
  /**
   * Set by onClick before checkPermissions so that onPermissionsGranted, which only receives a
   * granted flag, knows whether to open the maker or the saved videos.
   */
  private int lastClickedId;
  /**
   * Static, so the config fetched once is shared by every instance and by the static loadConfig
   * callers; it stays null until a load succeeds, and each reader checks for that.
   */
  private static ConfigHolder config;

  @Override
  protected void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    setContentView(R.layout.activity_mainmenu);

    findViewById(R.id.ll_video_maker).setOnClickListener(this);
    findViewById(R.id.ll_my_video).setOnClickListener(this);
    findViewById(R.id.ll_recommend).setOnClickListener(this);
    findViewById(R.id.image_premium).setOnClickListener(this);
    updateAppView = findViewById(R.id.ll_update_app);
    updateAppView.setOnClickListener(this);
    findViewById(R.id.ll_image_settings).setOnClickListener(this);
    // The ad label is hidden for premium users, matching setupPromoTab, which hides the in-house
    // promos for them.
    findViewById(R.id.text_ad).setVisibility(PremiumStore.isPremium(this) ? View.GONE : View.VISIBLE);

    BottomNavigationView navigationView = findViewById(R.id.bottom_navigation);
    navigationView.setOnNavigationItemSelectedListener(this);

    LinearLayout promoTabContainer = findViewById(R.id.layout_promo);
    promoTabContainer.addView(new PromoAppTabView(this, true));

    FrameAdLayout frameAdLayout = findViewById(R.id.layout_ad_main);
    AdViewBinder.bind(this, frameAdLayout.getTemplateView(), true);

    // The native ad goes into the monetize view of the same FrameAdLayout whose template view was
    // bound just above.
    loadNativeAd(frameAdLayout.getMonetizeView());

    setupPromoTab();
    setupBottomBar();
    setupReferrer();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Billing is connected on every resume and ended only in onDestroy, so it is reopened each
    // time the screen returns to the foreground.
    startBillingConnection();
  }

  @Override
  protected void onDestroy() {
    endBillingConnection();
    // Glide's option cache and memory cache are cleared before the base class releases its
    // resources and before super.onDestroy.
    GlideOptions.clearCache();
    com.bumptech.glide.Glide.get(this).clearMemory();
    releaseResources();
    super.onDestroy();
  }

  /**
   * Picks one of three exits: a promo dialog for an exit app that is not installed, an exit ad
   * leading to ExitActivity, or otherwise the rating prompt.
   */
  @Override
  public void onBackPressed() {
    PromoApp exitPromo = null;
    if (config != null) {
      exitPromo = config.getExitPromo();
    }
    // With no config yet, or no exit promo in it, the code falls straight through to the
    // ad-or-rate branch.
    if (exitPromo != null && !IntentUtils.isInstalled(this, exitPromo.getPackageName())) {
      showPromoDialog(exitPromo);
    } else {
      // The exit ad is used only when the frequency check passes and one of the two listed ad
      // networks is available.
      boolean check =
          canShowAd(20, 4)
              && checkAdTypes(Arrays.asList(ViewContainer.FAN, ViewContainer.MAD));
      if (check) {
        showExitAd(
            new ExitCallback() {

              @Override
              public void onAdResult(ViewContainer container) {
                // The callback can arrive after the user has left the screen, so ExitActivity is
                // started and this screen finished only while the activity is still alive.
                if (ActivityStateChecker.isAlive(MainMenuActivity.this)) {
                  startActivity(new Intent(MainMenuActivity.this, ExitActivity.class));
                  finish();
                }
              }
            });
      } else {
        rateApp();
      }
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (resultCode != RESULT_OK) {
      return;
    }
    // 1001 is the request code used when PickImageActivity is started from onPermissionsGranted;
    // an empty or missing path list opens nothing.
    if (requestCode == 1001) {
      if (data == null) {
        return;
      }
      ArrayList<String> paths = data.getStringArrayListExtra("KEY_DATA_RESULT");
      if (paths == null || paths.isEmpty()) {
        return;
      }
      Intent intent = new Intent(this, VideoMakerActivity.class);
      // The picked paths are passed on under the same extra key they arrived with.
      intent.putStringArrayListExtra("KEY_DATA_RESULT", paths);
      startActivity(intent);
    }
  }

  @Override
  public void onClick(View view) {
    // Recorded for every click, though only the two ids routed through checkPermissions are read
    // again later.
    lastClickedId = view.getId();
    switch (lastClickedId) {
      case R.id.image_premium:
        if (PremiumStore.isPremium(this)) {
          showUpgradedDialog();
        } else {
          showPremiumDialog();
        }
        break;
      case R.id.ll_image_settings:
        startActivity(new Intent(this, SettingsActivity.class));
        break;
      case R.id.ll_video_maker:
      // Both tiles share the permission request; onPermissionsGranted uses lastClickedId to tell
      // them apart.
      case R.id.ll_my_video:
        checkPermissions();
        break;
      case R.id.ll_recommend:
        startActivity(new Intent(this, PromoAppActivity.class));
        break;
      case R.id.ll_update_app:
        showUpdateDialog();
        break;
    }
  }

  @Override
  public boolean onNavigationItemSelected(MenuItem item) {

    switch (item.getItemId()) {
      case R.id.menu_action_trim_video:
        // Each picker opens with the custom picker screens and is given the target activity that
        // receives the chosen video; trimming takes one video.
        new MediaPickerBuilder()
            .setMaxCount(1)
            .setVideoOnly(true)
            .setOptionActivity(CustomOptionPickerActivity.class)
            .setPickerActivity(CustomMediaPickerActivity.class)
            .start(MainMenuActivity.this, EditVideoActivity.class);
        break;
      case R.id.menu_action_concat_video:
        // Merging allows multi-select of up to five videos.
        new MediaPickerBuilder()
            .setMaxCount(5)
            .setMultiSelect(true)
            .setVideoOnly(true)
            .setOptionActivity(CustomOptionPickerActivity.class)
            .setPickerActivity(CustomMediaPickerActivity.class)
            .start(MainMenuActivity.this, MergerActivity.class);
        break;
      case R.id.menu_action_add_audio:
        new MediaPickerBuilder()
            .setMaxCount(1)
            .setVideoOnly(true)
            .setOptionActivity(CustomOptionPickerActivity.class)
            .setPickerActivity(CustomMediaPickerActivity.class)
            .start(MainMenuActivity.this, AddMusicActivity.class);
        break;
      case R.id.menu_action_video_to_audio:
        // Stays true unless the menu promo has a non-empty package name, so a missing config,
        // promo or package shows the "coming soon" toast.
        boolean unsupported = true;
        // The local variable shadows the static field, but loadConfig stores what it loads into
        // that field too; once a config is cached, the force-update flag has no effect.
        ConfigHolder config = loadConfig(MainMenuActivity.this, true);
        if (config != null) {
          PromoApp promo = config.getMenuPromo();
          if (promo != null) {
            String pkg = promo.getPackageName();
            if (!StringUtils.isEmpty(pkg)) {
              unsupported = false;
              // An installed promo app is launched directly; otherwise its native-ad promo dialog
              // is shown.
              if (IntentUtils.isInstalled(this, pkg)) {
                IntentUtils.openApp(this, pkg);
              } else {
                showNativeAdDialog(promo, R.layout.dialog_layout_promo_app);
              }
            }
          }
        }
        if (unsupported) {
          ToastHelper.show(this, R.string.toast_coming_soon);
        }
        break;
    }

    // Returning false keeps the tapped item from being shown as selected, in line with the
    // non-checkable group set in setupBottomBar.
    return false;
  }

  @Override
  public void showUpgradedDialog() {
    super.showUpgradedDialog();
  }

  /**
   * The promo apps are in-house ads: premium users do not see the promo tab.
   */
  private void setupPromoTab() {
    findViewById(R.id.layout_promo).setVisibility(PremiumStore.isPremium(this) ? View.GONE : View.VISIBLE);
  }

  /**
   * The four items are actions, not tabs: every label shows and none stays checked.
   */
  private void setupBottomBar() {
    BottomNavigationView navigationView = findViewById(R.id.bottom_navigation);
    navigationView.setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
    navigationView.getMenu().setGroupCheckable(0, false, true);
  }

  private void setupReferrer() {
    connectReferrer();
  }

  /**
   * Runs after the permission request started by checkPermissions; a denial does nothing, so the
   * user has to tap the tile again.
   */
  @Override
  protected void onPermissionsGranted(boolean granted) {
    if (!granted) {
      return;
    }
    if (lastClickedId == R.id.ll_video_maker) {
      // While a save is still running, a toast is shown and the save screen is opened instead of
      // starting a new project.
      boolean isServiceRunning = VideoMakerService.isRunning();
      if (isServiceRunning) {
        showSaveRunningToast();
        startActivity(new Intent(this, SaveVideoActivity.class).putExtra("from_menu", true));
      } else {
        // The ad callback starts the picker, so the picker opens whether or not an ad was shown;
        // the boolean decides if an ad is tried at all.
        showAdThen(
            new AdCallback() {
              @Override
              public void onAdResult(ViewContainer container) {
                // Request code 1001 is the one onActivityResult checks to forward the picked
                // images to VideoMakerActivity.
                startActivityForResult(new Intent(MainMenuActivity.this, PickImageActivity.class), 1001);
              }
            },
            canShowAd(120, 5));
      }
    } else if (lastClickedId == R.id.ll_my_video) {
      showAdThen(
          new AdCallback() {
            @Override
            public void onAdResult(ViewContainer container) {
              startActivity(new Intent(MainMenuActivity.this, MyVideoActivity.class));
            }
          },
          canShowAd(100, 2));
    }
  }

  private void testActivity() {

    ArrayList<String> mArraylist = new ArrayList<>();
    for (int i = 1; i < 11; i++) {
      mArraylist.add("/storage/emulated/0/1DEP/a (" + i + ").jpg");
    }

    Intent intent = new Intent(MainMenuActivity.this, VideoMakerActivity.class);
    intent.putStringArrayListExtra("KEY_DATA_RESULT", mArraylist);
    startActivity(intent);
  }

  private void testActivity2() {
    ArrayList<String> mArraylist = new ArrayList<>();

    mArraylist.add("/storage/self/primary/7. gai xinh/00262b7109515160ed6d36f82ff4de67.jpg");
    mArraylist.add("/storage/self/primary/7. gai xinh/00e43da1326df4ef46d4a2a59c4668b9.jpg");
    mArraylist.add("/storage/self/primary/7. gai xinh/042d27c1c567f2af179a52b64d97389d.jpg");
    mArraylist.add("/storage/self/primary/7. gai xinh/07936b8d1e440287b4cf90c5661bb531.jpg");
    mArraylist.add("/storage/self/primary/7. gai xinh/0e6817b0c076405a00fb987f4f405eea.jpg");
    mArraylist.add("/storage/self/primary/7. gai xinh/12-25.jpg");
    mArraylist.add("/storage/self/primary/7. gai xinh/1_62788.jpg");
    mArraylist.add("/storage/self/primary/7. gai xinh/1acf58a78f260e47ac3e569b255308b0.jpg");
    mArraylist.add("/storage/self/primary/7. gai xinh/1ba5d92719c26bff38e2a6f49654fe7d.jpg");
    mArraylist.add("/storage/self/primary/7. gai xinh/1d6ad356bbe52b51949459adf7c820eb.jpg");
    Intent intent = new Intent(MainMenuActivity.this, VideoMakerActivity.class);
    intent.putStringArrayListExtra("KEY_DATA_RESULT", mArraylist);
    startActivity(intent);
  }

  private void showSaveRunningToast() {
    // The toast joins the two string resources with a single space.
    ToastHelper.show(this, getString(R.string.dialog_message_process_save_video)
            + " "
            + getString(R.string.dialog_message_wait));
  }

  /**
   * Does nothing unless the cached config has an update entry; the positive button opens its URL
   * through the application context, and "later" just closes the dialog.
   */
  private void showUpdateDialog() {
    UpdateInfo update = null;
    if (config != null) {
      update = config.getUpdate();
    }
    if (update != null) {
      final UpdateInfo updateInfo = update;
      WeakAlertDialog dialog =
              new WeakAlertDialog.Builder(this)
                      .setCancelable(false)
                      .setTitle(toSpanned(update.getTitle()))
                      .setMessage(toSpanned(update.getMessage()))
                      .setNegativeButton(R.string.dialog_button_later, null)
                      .setPositiveButton(
                              R.string.navigation_text_update,
                              new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                  IntentUtils.openUrl(getApplicationContext(), updateInfo.getUrl());
                                }
                              })
                      .create();
      a(dialog, 0x44000000);
      dialog.show();
    }
  }

  /**
   * Exit-time promo: the exit button closes the dialog and finishes this activity, while the icon,
   * title, cover and install button all open the promo.
   */
  private void showPromoDialog(PromoApp promo) {
    if (promo == null) return;
    // Any failure while inflating, binding or showing is swallowed, which leaves that back press
    // with no effect.
    try {
      View titleView = getLayoutInflater().inflate(R.layout.layout_promo_title, null);
      View promoView = getLayoutInflater().inflate(R.layout.layout_promo_content, null);
      ImageView promo_icon = promoView.findViewById(R.id.promo_icon);
      TextView promoTitle = promoView.findViewById(R.id.promo_title);
      TextView promo_puslisher = promoView.findViewById(R.id.promo_puslisher);
      ImageView promo_cover = promoView.findViewById(R.id.promo_cover);
      TextView promo_body = promoView.findViewById(R.id.promo_body);
      TextView promo_button_exit = promoView.findViewById(R.id.promo_button_exit);
      TextView promo_button_install = promoView.findViewById(R.id.promo_button_install);

      promo_button_exit.setText(R.string.dialog_button_exit);
      promo_button_install.setText(R.string.dialog_button_ok);

      promoTitle.setText(toSpanned(promo.getTitle()));
      promo_puslisher.setText(promo.getPublisher());
      promo_body.setText(toSpanned(promo.getBody()));
      // Icon and cover load asynchronously, so the dialog may appear before the images fill in.
      GlideApp.with(this).asBitmap().load(promo.getIconUrl()).apply(GlideOptions.defaultOptions()).into(promo_icon);
      GlideApp.with(this).asBitmap().load(promo.getCoverUrl()).apply(GlideOptions.defaultOptions()).into(promo_cover);
      final WeakAlertDialog dialog =
          new WeakAlertDialog.Builder(this)
              .setCustomTitle(titleView)
              .setView(promoView)
              .setCancelable(false)
              .create();
      View.OnClickListener clickListener =
          new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              switch (view.getId()) {
                case R.id.promo_icon:
                case R.id.promo_title:
                case R.id.promo_cover:
                case R.id.promo_button_install:
                  openPromo(promo);
                  break;
                case R.id.promo_button_exit:
                  WeakAlertDialog.dismiss(dialog);
                  MainMenuActivity.this.finish();
                  break;
              }
            }
          };
      promo_icon.setOnClickListener(clickListener);
      promoTitle.setOnClickListener(clickListener);
      promo_cover.setOnClickListener(clickListener);
      promo_button_exit.setOnClickListener(clickListener);
      promo_button_install.setOnClickListener(clickListener);
      dialog.show();
    } catch (Throwable e) {
      // ignore
    }
  }

  /**
   * Reminder variant of the exit promo: it is skipped if the app is already installed or this
   * activity is going away, and its "later" button only closes the dialog without finishing the
   * screen.
   */
  private void showLaterPromoDialog(PromoApp promo) {
    if (promo == null || ActivityStateChecker.isFinishingOrDestroyed(this) || IntentUtils.isInstalled(this, promo.getPackageName())) {
      return;
    }
    View titleView = getLayoutInflater().inflate(R.layout.layout_promo_title, null);
    View promoView = getLayoutInflater().inflate(R.layout.layout_promo_content, null);
    ImageView promo_icon = promoView.findViewById(R.id.promo_icon);
    TextView promoTitle = promoView.findViewById(R.id.promo_title);
    TextView promo_puslisher = promoView.findViewById(R.id.promo_puslisher);
    ImageView promo_cover = promoView.findViewById(R.id.promo_cover);
    TextView promo_body = promoView.findViewById(R.id.promo_body);
    TextView promo_button_exit = promoView.findViewById(R.id.promo_button_exit);
    TextView promo_button_install = promoView.findViewById(R.id.promo_button_install);

    promo_button_exit.setText(R.string.dialog_button_later);
    promo_button_install.setText(R.string.label_install_app);
    // Only this variant forces the install label to capitals.
    promo_button_install.setAllCaps(true);

    promoTitle.setText(toSpanned(promo.getTitle()));
    promo_puslisher.setText(promo.getPublisher());
    promo_body.setText(toSpanned(promo.getBody()));
    GlideApp.with(this).asBitmap().load(promo.getIconUrl()).apply(GlideOptions.defaultOptions()).into(promo_icon);
    GlideApp.with(this).asBitmap().load(promo.getCoverUrl()).apply(GlideOptions.defaultOptions()).into(promo_cover);
    final WeakAlertDialog dialog =
            new WeakAlertDialog.Builder(this)
                    .setCustomTitle(titleView)
                    .setView(promoView)
                    .setCancelable(false)
                    .create();

    View.OnClickListener clickListener = new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        switch (view.getId()) {
          case R.id.promo_icon:
          case R.id.promo_title:
          case R.id.promo_cover:
          case R.id.promo_button_install:
            openPromo(promo);
            break;
          case R.id.promo_button_exit:
            WeakAlertDialog.dismiss(dialog);
            break;
        }
      }
    };

    promo_icon.setOnClickListener(clickListener);
    promoTitle.setOnClickListener(clickListener);
    promo_cover.setOnClickListener(clickListener);
    promo_button_exit.setOnClickListener(clickListener);
    promo_button_install.setOnClickListener(clickListener);

    // Checked again just before showing, since onConfigReady may run while the activity is
    // finishing.
    if (!isFinishing() && !dialog.isShowing()) {
      dialog.show();
    }
  }

  public static ConfigHolder loadConfig(Context ctx) {
    return loadConfig(ctx, false);
  }

  /**
   * Returns the cached config when there is one, so only the first successful call fetches
   * "home.json" from the URL UrlBuilder builds; a null result is not cached, and the next call
   * tries again.
   */
  public static ConfigHolder loadConfig(Context ctx, boolean forceUpdate) {
    if (config != null) {
      return config;
    }

    String configUrl = UrlBuilder.build(ctx, 1001);
    config = (ConfigHolder) new JsonLoader(ctx, "home.json").load(configUrl, forceUpdate);

    return config;
  }

  @Override
  protected void onPrepareAds() {
    super.onPrepareAds();
    // Starts the config fetch alongside ad preparation so that onConfigReady finds the static
    // field filled.
    loadConfig(this);
  }

  /**
   * Everything here depends on the config; with none loaded, no update tile, dialog, picker limits
   * or promo are applied.
   */
  @Override
  protected void onConfigReady() {
    super.onConfigReady();
    if (config == null) {
      return;
    }
    final UpdateInfo update = config.getUpdate();
    boolean validUpdate = false;
    if (update != null) {
      // A required update also triggers the timed premium offer, whether or not the update dialog
      // below is shown.
      if (update.isRequired()) {
        offerPremiumIfDue(config.getFrequencyMs());
      }
      // Title, message and URL must all be non-empty before the update tile or dialog appear.
      boolean allValid = !isAnyEmpty(
              new String[]{update.getTitle(), update.getMessage(), update.getUrl()});
      if (update.getVersionCode() > 11 && allValid) {
        if (updateAppView != null) {
          updateAppView.setVisibility(View.VISIBLE);
        }
        AnalyticsHelper.trackImpression(this, update.getPackage());
        if (update.isDialogEnabled()
                && !TextUtils.isEmpty(update.getPackage())
                && (!IntentUtils.isInstalled(this, update.getPackage()) || ObjectUtils.equals(update.getPackage(), getPackageName()))) {
          validUpdate = true;
          final WeakAlertDialog dialog = new WeakAlertDialog.Builder(this)
                          .setCancelable(false)
                          .setTitle(R.string.navigation_text_update)
                          .setMessage(update.getMessage())
                          .setPositiveButton(R.string.dialog_button_ok, null)
                          .create();
          // The listener is attached on show and replaces the button's own click handling, so the
          // null listener given above never runs.
          dialog.setOnShowListener(
                  new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialogInterface) {
                      try {
                        Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                        if (button != null) {
                          button.setOnClickListener(
                                  new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                      // Taps open the update URL but never dismiss the dialog, and
                                      // it is not cancelable, so it stays on screen.
                                      openLink(update.getUrl());
                                    }
                                  });
                        }
                      } catch (Throwable e) {
                      }
                    }
                  });
          dialog.show();
        }
      }
    }
    // Picker limits and the timed promo are applied only when no update dialog was shown in this
    // call.
    if (!validUpdate) {
      // Config values fall back to defaults: a max side of 20 or less becomes 100 (a config of 15
      // gives 100, 640 stays 640), and a max count of 0 or below becomes 10.
      PickerConstants.maxSide = config.getMaxSide() <= 20 ? 100 : config.getMaxSide();
      PickerConstants.maxCount = config.getMaxCount() <= 0 ? 10 : config.getMaxCount();
      PromoApp promoApp = config.getLaterPromo();
      if (promoApp != null && !IntentUtils.isInstalled(getApplicationContext(), promoApp.getPackageName())) {
        // The same stored timestamp is read with a default of 10000, so a fresh install passes ttl
        // > 0 and, since now minus 10000 is far beyond any frequency, shows the promo at once.
        long ttl = AppPrefs.getPromoAppTtl(getApplicationContext(), 10000L);
        // A frequency of zero or below falls back to 1800000 ms, thirty minutes; with a stored
        // time 20 minutes old the promo waits, and at 30 minutes it is shown and the time is
        // reset.
        int frequency = config.getFrequencyMs() <= 0 ? 1800000 : config.getFrequencyMs();
        if (ttl > 0L && System.currentTimeMillis() - ttl >= frequency) {
          // The timestamp is written before the dialog is shown, so it is counted as shown even if
          // showLaterPromoDialog returns early.
          AppPrefs.setPromoAppTtl(getApplicationContext(), System.currentTimeMillis());
          showLaterPromoDialog(promoApp);
        }
      }
    }
  }

  /**
   * Shares its stored timestamp with the later promo in onConfigReady, so showing either one
   * restarts the clock for both.
   */
  private void offerPremiumIfDue(int frequencyMs) {
    if (!PremiumStore.isPremium(this)) {
      // Defaults to 0 here, so with nothing stored the elapsed time is the whole epoch time and
      // the offer is due at once.
      long ttl = AppPrefs.getPromoAppTtl(this, 0L);
      int frequency = frequencyMs <= 0 ? 1800000 : frequencyMs;
      if (ttl >= 0 && System.currentTimeMillis() - ttl >= frequency) {
        AppPrefs.setPromoAppTtl(this, System.currentTimeMillis());
        // Calling onAdDismissed is the route to showPremiumDialog, because that override shows it
        // for non-premium users.
        onAdDismissed();
      }
    }
  }

  @Override
  protected void onAdDismissed() {
    super.onAdDismissed();
    // The premium dialog follows every dismissed ad for non-premium users, not only the timed
    // offer above.
    if (!PremiumStore.isPremium(this)) {
      showPremiumDialog();
    }
  }
}
