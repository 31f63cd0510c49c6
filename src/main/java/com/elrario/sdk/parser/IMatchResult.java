/*
 * Common view of every match result, exposing only its kind.
 */
package com.elrario.sdk.parser;

public interface IMatchResult {
    
    EMatchType getType();
}
