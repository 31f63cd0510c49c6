package com.elrario.sdk.net;

import com.elrario.sdk.FailureType;

public interface Callback2 {

    void onFailure(FailureType failureType);
}
