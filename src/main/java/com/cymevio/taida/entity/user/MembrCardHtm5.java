/*
 * Holds one string value behind a getter and a setter; the field itself is package-private.
 */
package com.cymevio.taida.entity.user;

import java.io.Serializable;

public class MembrCardHtm5 implements Serializable {
    String clubCardH5;

    public String getClubCardH5() {
        return clubCardH5;
    }

    public void setClubCardH5(String clubCardH5) {
        this.clubCardH5 = clubCardH5;
    }
}
