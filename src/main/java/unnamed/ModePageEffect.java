package unnamed;

/**
 * An effect with getModeCount() variants (2 unless an effect says otherwise): setMode accepts
 * 0..getModeCount()-1 and keeps the current mode for other values; randomize picks one.
 */
abstract class ModePageEffect extends BasePageEffect {
    int mode = 0;

    ModePageEffect(SceneRenderer renderer) {
        super(renderer);
    }

    @Override
    public void setMode(int mode) {
        this.mode = (mode > -1 && mode < getModeCount()) ? mode : this.mode;
    }

    @Override
    public void randomize() {
        setMode(random.nextInt(getModeCount()));
    }

    @Override
    public int getModeCount() {
        return 2;
    }
}
