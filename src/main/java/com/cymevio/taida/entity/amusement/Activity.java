/*
 * Response wrapper pairing an error code and message with an AmusementDetail payload in tag.
 */
package com.cymevio.taida.entity.amusement;

import java.io.Serializable;

public class Activity implements Serializable
{
    /**
     * 错误码
     */
    public int errCode;

    /**
     * 错误信息
     */
    public String message;

    /**
     * tag
     */
    public AmusementDetail tag;
}
