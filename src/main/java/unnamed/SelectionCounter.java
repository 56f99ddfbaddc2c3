package unnamed;

/**
 * How many times one photo is picked.
 */
public class SelectionCounter {

    private int count;

    public SelectionCounter(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
