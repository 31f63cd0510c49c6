package tv.tok.recent;

/**
 * Item de la lista de recientes.
 */
public abstract class RecentItem {
    /**
     * Milliseconds since the epoch of the last touch. Only code in this package sets it.
     */
    protected long timestamp;

    public abstract String getKey();

    public long getTimestamp() {
        return timestamp;
    }

    void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
