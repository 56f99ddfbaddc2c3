package com.fenlevan.videomaker.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.WeakAlertDialog;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.fenlevan.videomaker.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import unnamed.ActivityStateChecker;
import unnamed.ListUtils;
import unnamed.PremiumStore;

public class InAppBillingActivity extends PlayInstallReferrerActivity
        implements PurchasesUpdatedListener {

    private BillingClient billingClient;
    private final String itemUnavailableSku = "android.test.item_unavailable";
    private final String canceledSku = "android.test.canceled";
    private final String purchasedTestSku = "android.test.purchased";
    private final String refundedSku = "android.test.refunded";
    private final String donateSku = "donar";
    private final String originPremiumSku = "sku_premium.origin";
    private final String purchasedPremiumSku = "sku_premium.purchased";
    private final List<String> skuList = Arrays.asList(purchasedPremiumSku, originPremiumSku);
    private final List<SkuDetails> skuDetailsList = new ArrayList();

    private Intent getBillingServiceIntent() {
        Intent i = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        i.setPackage("com.android.vending");
        return i;
    }

    protected boolean isBillingServiceAvailable() {
        try {
            List<ResolveInfo> list = this.getPackageManager().queryIntentServices(this.getBillingServiceIntent(), 0);
            if (list != null && list.size() > 0) {
                return true;
            } else {
                return false;
            }
        } catch (Throwable throwable) {
            return true;
        }
    }

    protected void startBillingConnection() {
        if (!this.isBillingServiceAvailable()) ;else {
            if (billingClient == null) {
                billingClient = BillingClient.newBuilder(this).setListener(this).enablePendingPurchases().build();
            }

            if (!billingClient.isReady()) {
                billingClient.startConnection(new BillingClientStateListener() {
                    @Override
                    public void onBillingSetupFinished(BillingResult billingResult) {
                        if (ActivityStateChecker.isFinishingOrDestroyed(InAppBillingActivity.this)) {
                            return;
                        }

                        if (billingResult.getResponseCode() == 0) {
                            querySkuDetails();
                            checkPurchases();
                        }
                    }

                    @Override
                    public void onBillingServiceDisconnected() {
                        billingClient = null;
                    }
                });
            }

        }
    }

    protected void endBillingConnection() {
        if (billingClient != null) {
            try {
                billingClient.endConnection();
            } catch (Throwable throwable) {

            }
        }

        billingClient = null;
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        if (ActivityStateChecker.isFinishingOrDestroyed(this)) {
            return;
        }

        int responseCode = billingResult.getResponseCode();
        if (responseCode == 0) {
            if (ListUtils.isNotEmpty(list)) {
                Iterator iterator = list.iterator();

                while (iterator.hasNext()) {
                    Purchase purchase = (Purchase) iterator.next();
                    if (purchase.getSkus().contains(purchasedPremiumSku)) {
                        handlePurchase(purchase);
                        break;
                    }
                }
            }
        } else if (responseCode == -2) {
            (new WeakAlertDialog.Builder(this))
                    .setMessage(R.string.dialog_message_billing_not_supported)
                    .setPositiveButton(R.string.dialog_button_i_see, (DialogInterface.OnClickListener) null)
                    .show();
        } else {
            (new WeakAlertDialog.Builder(this))
                    .setMessage(R.string.dialog_message_billing_error)
                    .setPositiveButton(R.string.dialog_button_ok, (DialogInterface.OnClickListener) null)
                    .show();
        }
    }

    private void handlePurchase(Purchase purchase) {
        BillingClient client = billingClient;
        if (client != null && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            setPremium(true);
            showUpgradedDialog();
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                client.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                        billingResult.getResponseCode();
                    }
                });
            }
        } else {
            purchase.getPurchaseState();
        }
    }

    protected void purchasePremium() {
        BillingClient client = billingClient;
        if (client != null && client.isReady()) {
            SkuDetails target = null;
            Iterator iterator = skuDetailsList.iterator();

            while (iterator.hasNext()) {
                SkuDetails info = (SkuDetails) iterator.next();
                if (purchasedPremiumSku.equals(info.getSku())) {
                    target = info;
                    break;
                }
            }

            if (target != null) {
                BillingFlowParams params = BillingFlowParams.newBuilder().setSkuDetails(target).build();
                BillingResult result = client.launchBillingFlow(this, params);
                if (result.getResponseCode() == 7) {
                    showUpgradedDialog();
                }
            } else {
                (new WeakAlertDialog.Builder(this))
                        .setMessage(R.string.dialog_message_billing_error)
                        .setPositiveButton(R.string.dialog_button_try_again, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startBillingConnection();
                            }
                        }).show();
            }
        } else if (!this.isBillingServiceAvailable()) {
            (new WeakAlertDialog.Builder(this))
                    .setMessage(R.string.dialog_message_billing_not_supported)
                    .setPositiveButton(R.string.dialog_button_i_see, (DialogInterface.OnClickListener) null)
                    .show();
        } else {
            (new WeakAlertDialog.Builder(this))
                    .setMessage(R.string.dialog_message_billing_error)
                    .setPositiveButton(R.string.dialog_button_try_again, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startBillingConnection();
                        }
                    }).show();
        }

    }

    private void querySkuDetails() {
        BillingClient client = billingClient;
        if (client != null && client.isReady()) {
            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            params.setSkusList(this.skuList).setType("inapp");
            client.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                    if (billingResult.getResponseCode() == 0 && ListUtils.isNotEmpty(list)) {
                        skuDetailsList.clear();
                        skuDetailsList.addAll(list);
                    }
                }
            });
        }
    }

    private void checkPurchases() {
        boolean isPurchased = false;

        BillingClient client = billingClient;
        if (client != null && client.isReady()) {
            Purchase.PurchasesResult result = client.queryPurchases("inapp");
            if (result.getResponseCode() == 0) {
                List purchases = result.getPurchasesList();
                if (ListUtils.isNotEmpty(purchases)) {
                    Iterator iterator = purchases.iterator();

                    while (iterator.hasNext()) {
                        Purchase purchase = (Purchase) iterator.next();
                        if (purchase.isAcknowledged() && purchase.getSkus().contains(purchasedPremiumSku)) {
                            isPurchased = true;
                            break;
                        }
                    }
                }
            }
        }

        setPremium(isPurchased);
    }

    protected void setPremium(boolean isPremium) {
        PremiumStore.setPremium(this, isPremium);
    }

    protected SkuDetails getOriginSkuDetails() {
        return this.findSkuDetails(originPremiumSku);
    }

    protected SkuDetails getPurchasedSkuDetails() {
        return this.findSkuDetails(purchasedPremiumSku);
    }

    protected SkuDetails findSkuDetails(String targetSku) {
        if (skuDetailsList.size() > 0) {
            Iterator iterator = skuDetailsList.iterator();

            while (iterator.hasNext()) {
                SkuDetails skuDetails = (SkuDetails) iterator.next();
                if (targetSku.equals(skuDetails.getSku())) {
                    return skuDetails;
                }
            }
        }

        return null;
    }

    public void showPremiumDialog() {
        View view = this.getLayoutInflater().inflate(R.layout.dialog_layout_premium_view, null);
        View closeView = view.findViewById(R.id.img_close);
        View buyView = view.findViewById(R.id.btn_get_premium);
        SkuDetails originSkuDetails = this.getOriginSkuDetails();
        SkuDetails purchasedSkuDetails = this.getPurchasedSkuDetails();
        if (originSkuDetails != null && purchasedSkuDetails != null) {
            long origin = originSkuDetails.getPriceAmountMicros();
            long current = purchasedSkuDetails.getPriceAmountMicros();
            if (current > 0 && origin > 0) {
                TextView priceView = view.findViewById(R.id.text_target_price);
                priceView.setText(purchasedSkuDetails.getPrice());
                if (current < origin) {
                    TextView originPriceView = view.findViewById(R.id.text_origin_price);
                    originPriceView.setPaintFlags(originPriceView.getPaintFlags() | 16);
                    originPriceView.setText(originSkuDetails.getOriginalPrice());
                }

                view.findViewById(R.id.layout_price_view).setVisibility(View.VISIBLE);
            }
        }

        final WeakAlertDialog dialog = (new WeakAlertDialog.Builder(this))
                .setView(view)
                .setCancelable(false)
                .create();
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WeakAlertDialog.dismiss(dialog);
                if (v.getId() == R.id.btn_get_premium) {
                    purchasePremium();
                }

            }
        };
        closeView.setOnClickListener(onClickListener);
        buyView.setOnClickListener(onClickListener);
        dialog.show();
    }

    public void showUpgradedDialog() {
        if (ActivityStateChecker.isFinishingOrDestroyed(this)) {
            return;
        }

        try {
            View view = this.getLayoutInflater().inflate(R.layout.dialog_layout_upgraded_view, null);
            View closeView = view.findViewById(R.id.img_close);
            View okView = view.findViewById(R.id.btn_ok);
            final WeakAlertDialog dialog = (new WeakAlertDialog.Builder(this))
                    .setView(view)
                    .create();
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WeakAlertDialog.dismiss(dialog);
                }
            };
            closeView.setOnClickListener(onClickListener);
            okView.setOnClickListener(onClickListener);
            dialog.show();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }


}
