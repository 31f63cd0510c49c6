/*
 * Carries message, error code and success flag plus a Tag with a count and a score.
 */
package com.cymevio.taida.entity.user;

import java.io.Serializable;

public class SignSuccessEntity implements Serializable {
    public String message;
    public int errCode;
    public boolean success;
    public Tag tag = new Tag();

    public class Tag implements Serializable {
        public int count;
        public int score;
    }

}
