// Stand-in for the old WeChat SDK (com.tencent.mm.sdk, not served by any registry; the served opensdk has another
// package): the command types a response reports through BaseResp.getType().
package com.tencent.mm.sdk.constants;

public interface ConstantsAPI {

    int COMMAND_SENDAUTH = 1;
    int COMMAND_SENDMESSAGE_TO_WX = 2;
    int COMMAND_PAY_BY_WX = 5;
}
