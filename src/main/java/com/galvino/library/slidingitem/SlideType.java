/*
 * Two enums pair their constants with integer codes, so a plain int such as a styled attribute
 * value can be turned into a slide action or a slide mode. Each enum's mapIntToValue scans its
 * constants in order and falls back to that enum's default when no code matches.
 */
package com.galvino.library.slidingitem;

public class SlideType {

    public enum SlideAction
    {
        SCROLL(0), REVEAL(1);
        private int mIntValue;
        SlideAction(int intValue)
        {
            mIntValue = intValue;
        }

        int getIntValue()
        {
            return mIntValue;
        }

        /**
         * An unknown code such as 7 matches no constant and yields SCROLL, never null or an
         * exception.
         */
        public static SlideAction mapIntToValue(final int intValue) {
            for (SlideAction value : SlideAction.values()) {
                if (intValue == value.getIntValue()) {
                    return value;
                }
            }
            return getDefault();
        }

        public static SlideAction getDefault() {
            return SCROLL;
        }
    }
    public enum SlideMode
    {
        NONE(0), LEFT(1), RIGHT(2), BOTH(3);

        private int mIntValue;
        SlideMode(int intValue)
        {
            mIntValue = intValue;
        }

        int getIntValue()
        {
            return mIntValue;
        }

        /**
         * An out-of-range code such as 5 falls through the loop and becomes NONE.
         */
        public static SlideMode mapIntToValue(final int intValue) {
            for (SlideMode value : SlideMode.values()) {
                if (intValue == value.getIntValue()) {
                    return value;
                }
            }
            return getDefault();
        }

        public static SlideMode getDefault() {
            return NONE;
        }

    }
}
