// Stand-in for the maker's ad library screen base (androidx.appsupport.internal.ads.app): the
// app's screens extend it; all of its ad behaviour is BaseAdsActivity's (no ads).
package androidx.appsupport.internal.ads.app;

public class CleverAdActivity extends BaseAdsActivity {
}
