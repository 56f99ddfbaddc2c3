package unnamed;

/**
 * Told when the exit ad flow is over, shown or not.
 */
public interface ExitCallback {
    void onAdResult(ViewContainer container);
}
