package tv.tok;

/** Told on the main thread when calls start and end (TokTv.addCallListener) */

public interface TokTvCallListener {

    /** Called whenever the participants of the current call change, so possibly more than once */
    void onCallStarted();

    void onCallEnded();
}
