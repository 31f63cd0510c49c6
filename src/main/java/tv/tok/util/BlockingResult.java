package tv.tok.util;

/**
 * Hands the outcome of an asynchronous call to a thread that waits for it. The first setResult or
 * setException completes it and releases every thread blocked in await(); later calls are ignored.
 */
public class BlockingResult<T> {

    private final Object lock = new Object();
    private boolean done;
    private boolean success;
    private T result;
    private Exception exception;

    public void setResult(T result) {
        synchronized (lock) {
            if (done) {
                return;
            }
            this.result = result;
            success = true;
            done = true;
            lock.notifyAll();
        }
    }

    /**
     * Completes without a result. A null exception still counts as a failure.
     */
    public void setException(Exception exception) {
        synchronized (lock) {
            if (done) {
                return;
            }
            this.exception = exception;
            success = false;
            done = true;
            lock.notifyAll();
        }
    }

    public void setError(Exception error) {
        setException(error);
    }

    /**
     * Blocks until a result or an exception is set. Returns at once if that already happened.
     */
    public void await() throws InterruptedException {
        synchronized (lock) {
            while (!done) {
                lock.wait();
            }
        }
    }

    public boolean isDone() {
        synchronized (lock) {
            return done;
        }
    }

    /**
     * True only once completed through setResult.
     */
    public boolean isSuccess() {
        synchronized (lock) {
            return success;
        }
    }

    public T getResult() {
        synchronized (lock) {
            return result;
        }
    }

    public Exception getException() {
        synchronized (lock) {
            return exception;
        }
    }
}
