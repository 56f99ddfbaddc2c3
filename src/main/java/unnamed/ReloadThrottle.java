package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * Spaces out the loads of an ad unit after failures: 5 s after the first failure, 30 s after two
 * or more in a row. A success clears the unit's failures.
 */
public final class ReloadThrottle {
    private final Map<String, long[]> failures = new HashMap<>();

    private static String key(ViewContainer network, String unitId) {
        return network + ":" + unitId;
    }

    /** Whether a load of the unit may start now. */
    public synchronized boolean isLoadAllowed(ViewContainer network, String unitId) {
        long[] entry = failures.get(key(network, unitId));
        if (entry == null) {
            return true;
        }
        long delay = entry[0] <= 1 ? 5000L : 30000L;
        return System.currentTimeMillis() - entry[1] >= delay;
    }

    public synchronized void recordFailure(ViewContainer network, String unitId) {
        long[] entry = failures.get(key(network, unitId));
        long count = entry != null ? entry[0] : 0;
        failures.put(key(network, unitId), new long[]{count + 1, System.currentTimeMillis()});
    }

    public synchronized void recordSuccess(ViewContainer network, String unitId) {
        failures.remove(key(network, unitId));
    }
}
