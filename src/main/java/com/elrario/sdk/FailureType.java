package com.elrario.sdk;

public enum FailureType {
    AUTH_ERROR,
    NETWORK_ERROR,
    SERVER_ERROR,
    USER_CANCELLED
}
