/*
 * Base activity that fetches the Play install referrer once, keeps its details in the
 * "play_referrer_prefs" preferences, and hands the referrer's "ref" parameter to ReferrerTracker.
 * It then sends the details with the device id to a URL from UrlBuilder, and marks the referrer
 * tracked when the reply has status 1. connectReferrer skips all work once a referrer is both
 * stored and tracked; releaseResources ends the connection.
 */
package com.fenlevan.videomaker.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

import org.json.JSONObject;

import unnamed.JsonRequester;
import unnamed.ReferrerTracker;
import unnamed.DeviceIdProvider;
import unnamed.StringUtils;
import unnamed.UrlBuilder;

public class PlayInstallReferrerActivity extends PermissionActivity {

    /**
     * Created on demand and set to null on disconnect or close, so the next connectReferrer builds
     * a new client.
     */
    private InstallReferrerClient referrerClient;

    public void connectReferrer() {
        try {
            // Skips the work only when both checks hold; a referrer that is stored but untracked
            // is fetched and sent again.
            if (hasStoredReferrer() && isReferrerTracked()) {
                return;
            }
            if (referrerClient == null) {
                referrerClient = InstallReferrerClient.newBuilder(this).build();
            }

            // The setup result arrives later through this listener, not before startConnection
            // returns.
            referrerClient.startConnection(new InstallReferrerStateListener() {
                @Override
                public void onInstallReferrerSetupFinished(int responseCode) {
                    switch (responseCode) {

                        // Only OK saves, reports and closes. Any other code leaves the client
                        // as it is.
                        case InstallReferrerClient.InstallReferrerResponse.OK: {
                            saveReferrerDetails();
                            closeReferrerClient();
                        }
                        break;

                        default:
                            break;
                    }
                }

                @Override
                public void onInstallReferrerServiceDisconnected() {
                    // The reference is dropped without ending the connection; the next
                    // connectReferrer builds a new client.
                    referrerClient = null;
                }
            });
        } catch (Throwable ignored) {
            // Ignored.
        }
    }

    /**
     * Ends the referrer connection when the screen goes.
     */
    protected void releaseResources() {
        closeReferrerClient();
    }

    /**
     * Errors from endConnection are ignored, and the field is cleared in every case.
     */
    private void closeReferrerClient() {
        if (referrerClient != null) {
            try {
                referrerClient.endConnection();
            } catch (Throwable ignored) {
                //Ignored.
            }
        }
        referrerClient = null;
    }

    /**
     * Needs a ready client. The preferences are written and the "ref" value is tracked first, then
     * the details are sent whether or not the preferences were available.
     */
    private void saveReferrerDetails() {
        if (referrerClient != null && referrerClient.isReady()) {
            try {
                ReferrerDetails response = referrerClient.getInstallReferrer();
                if (response != null) {
                    final SharedPreferences sp = getSharedPreferences("play_referrer_prefs", MODE_PRIVATE);
                    if (sp != null) {
                        handleCampaignRef(response.getInstallReferrer());
                        sp.edit()
                                .putBoolean("has_referrer", true)
                                .putString("install_referrer", response.getInstallReferrer())
                                .putLong("referrer_click_timestamp_seconds", response.getReferrerClickTimestampSeconds())
                                .putLong("install_begin_timestamp_seconds", response.getInstallBeginTimestampSeconds())
                                .putBoolean("google_play_instant", response.getGooglePlayInstantParam())
                                .putLong("referrer_click_timestamp_server_seconds", response.getReferrerClickTimestampServerSeconds())
                                .putLong("install_begin_timestamp_server_seconds", response.getInstallBeginTimestampServerSeconds())
                                .putString("install_version", response.getInstallVersion())
                                .apply();
                    }
                    String referrerDetails = buildReferrerParams(response);
                    sendReferrer(referrerDetails);
                }
            } catch (Throwable ignored) {
                // Ignored.
            }
        }
    }

    /**
     * True only when the flag is set and the stored referrer string is non-empty.
     */
    public boolean hasStoredReferrer() {
        try {
            final SharedPreferences sp = getSharedPreferences("play_referrer_prefs", MODE_PRIVATE);
            if (sp != null) {
                boolean hasReferrer = sp.getBoolean("has_referrer", false);
                String referrer = sp.getString("install_referrer", null);
                return (hasReferrer && !StringUtils.isEmpty(referrer));
            }
        } catch (Throwable ignored) {
            //Ingored.
        }
        return false;
    }

    private void markReferrerTracked() {
        try {
            final SharedPreferences sp = getSharedPreferences("play_referrer_prefs", MODE_PRIVATE);
            if (sp != null) {
                // Version 11 is written with the flag; isReferrerTracked requires exactly 11, so
                // any other stored version counts as untracked.
                sp.edit().putBoolean("track_referrer", true).putInt("version_referrer", 11).apply();
            }
        } catch (Throwable ignored) {
            //Ignored.
        }
    }

    private boolean isReferrerTracked() {
        try {
            final SharedPreferences sp = getSharedPreferences("play_referrer_prefs", MODE_PRIVATE);
            if (sp != null) {
                return sp.getBoolean("track_referrer", false) && sp.getInt("version_referrer", 0) == 11;
            }
        } catch (Throwable ignored) {
            //Ignored.
        }
        return false;
    }

    private void handleCampaignRef(String referrerDetails) {
        if (!StringUtils.isEmpty(referrerDetails)) {
            try {
                // Uses the "ref" parameter of the referrer string, a bare "k=v&k=v" query. An
                // empty or missing value is not tracked.
                String referrerClientID = Uri.parse("?" + referrerDetails).getQueryParameter("ref");
                if (!TextUtils.isEmpty(referrerClientID)) {
                    ReferrerTracker.track(this, referrerClientID);
                }
            } catch (Throwable ignored) {
                // Ignored.
            }
        }
    }

    /**
     * Builds a query suffix in which every pair starts with "&" and each value is URI-encoded; for
     * example, a referrer of "a=b" becomes "app_referrer=a%3Db". Returns "" for null details.
     */
    private String buildReferrerParams(ReferrerDetails referrerDetails) {
        if (referrerDetails != null) {
            return "&app_referrer=" + Uri.encode(referrerDetails.getInstallReferrer())
                    + "&app_click_time=" + Uri.encode(String.valueOf(referrerDetails.getReferrerClickTimestampSeconds()))
                    + "&app_install_time=" + Uri.encode(String.valueOf(referrerDetails.getInstallBeginTimestampSeconds()))
                    + "&app_instant=" + Uri.encode(String.valueOf(referrerDetails.getGooglePlayInstantParam()))
                    + "&app_click_time_server=" + Uri.encode(String.valueOf(referrerDetails.getReferrerClickTimestampServerSeconds()))
                    + "&app_install_time_server=" + Uri.encode(String.valueOf(referrerDetails.getInstallBeginTimestampServerSeconds()))
                    + "&app_install_version=" + Uri.encode(referrerDetails.getInstallVersion());
        }
        return "";
    }

    /**
     * The network request runs on a worker thread. Only a reply with status 1 marks the referrer
     * tracked; any failure leaves the flag unset, so a later connectReferrer retries.
     */
    private void sendReferrer(final String details) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final Context appContext = getApplicationContext();
                    String url = UrlBuilder.build(appContext, 1010)
                            + "&device_id=" + DeviceIdProvider.getDeviceId(appContext)
                            + details;
                    final JSONObject reply = JsonRequester.request(url);
                    if (reply != null && reply.optInt("status") == 1) {
                        markReferrerTracked();
                    }
                } catch (Throwable ignored) {
                    // Ignore.
                }
            }
        }).start();
    }

}
