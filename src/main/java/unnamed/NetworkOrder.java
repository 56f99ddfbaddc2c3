package unnamed;

import java.util.Arrays;
import java.util.List;

/**
 * The order in which the ad networks are tried: rewarded ads come from ADM, FAN, DFP and Unity;
 * the other formats may also come from MAD.
 */
public final class NetworkOrder {
    private static final NetworkOrder INSTANCE = new NetworkOrder();
    private final List<ViewContainer> rewarded = Arrays.asList(
            ViewContainer.ADM, ViewContainer.FAN, ViewContainer.DFP, ViewContainer.UNITY);
    private final List<ViewContainer> all = Arrays.asList(
            ViewContainer.ADM, ViewContainer.FAN, ViewContainer.DFP, ViewContainer.UNITY, ViewContainer.MAD);

    private NetworkOrder() {
    }

    public static NetworkOrder getInstance() {
        return INSTANCE;
    }

    private List<ViewContainer> list(boolean rewardedOnly) {
        return rewardedOnly ? rewarded : all;
    }

    public int size(boolean rewardedOnly) {
        return list(rewardedOnly).size();
    }

    /** Null for an index out of range. */
    public ViewContainer get(int index, boolean rewardedOnly) {
        List<ViewContainer> networks = list(rewardedOnly);
        return index >= 0 && index < networks.size() ? networks.get(index) : null;
    }

    public String describe(boolean rewardedOnly) {
        return list(rewardedOnly).toString();
    }
}
