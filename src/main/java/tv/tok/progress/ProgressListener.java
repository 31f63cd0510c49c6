package tv.tok.progress;

/**
 * Receives the progress of a long operation as a percentage from 0 to 100. Workers report through
 * setProgress; subclasses get each value in onProgress, on the reporting thread.
 */
public abstract class ProgressListener {

    protected abstract void onProgress(int progress);

    public void setProgress(int progress) {
        onProgress(progress);
    }

    /**
     * A listener for one step of the operation: its 0..100 is mapped onto from..to of this one.
     * Example: subProgress(5, 95) reporting 50 sets 50 here.
     */
    public ProgressListener subProgress(final int from, final int to) {
        final ProgressListener parent = this;
        return new ProgressListener() {
            @Override
            protected void onProgress(int progress) {
                parent.setProgress(from + Math.round((to - from) * progress / 100f));
            }
        };
    }

    public ProgressListener scaleRange(int from, int to) {
        return subProgress(from, to);
    }

    /**
     * One listener that passes every value to all the given ones. With none, values are dropped.
     */
    public static ProgressListener combine(final ProgressListener... listeners) {
        return new ProgressListener() {
            @Override
            protected void onProgress(int progress) {
                for (ProgressListener listener : listeners) {
                    listener.setProgress(progress);
                }
            }
        };
    }
}
