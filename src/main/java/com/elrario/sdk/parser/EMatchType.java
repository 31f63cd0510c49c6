package com.elrario.sdk.parser;

//
// The kind of a match, one for each match class.
//

public enum EMatchType {
    NO_MATCH,
    AD,
    DVR,
    TV_LIVE,
    MUSIC,
    TV_SERIES,
    MOVIE;

    // Returns the type whose name is the given value (case ignored), NO_MATCH for any other value.
    public EMatchType parseString(String value) {
        for (EMatchType type : values()) {
            if (type.name().equalsIgnoreCase(value)) {
                return type;
            }
        }
        return NO_MATCH;
    }
}
