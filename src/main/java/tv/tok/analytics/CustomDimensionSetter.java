package tv.tok.analytics;

/** A hit that can carry custom dimensions */

public interface CustomDimensionSetter {

    /** Sets custom dimension number index (1 or more) of the hit */
    void setCustomDimension(int index, String value);
}
