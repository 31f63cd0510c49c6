/*
 * Bundles an advert list with one HomeInfo into a single serializable object; the getters and
 * setters read or replace those two references with no checks or copying.
 */
package com.cymevio.taida.entity.home;

import java.io.Serializable;
import java.util.List;

/**
 * 首页所有要用到的实体类包含
 */
public class HomeAllInfo implements Serializable {
    public List<Advert> adverts;
    public HomeInfo homeInfo;

    /**
     * Both arguments are stored as given, so a null passed here is returned unchanged by the
     * getters.
     */
    public HomeAllInfo(List<Advert> adverts, HomeInfo homeInfo) {
        this.adverts = adverts;
        this.homeInfo = homeInfo;
    }

    public List<Advert> getAdverts() {
        return adverts;
    }

    public void setAdverts(List<Advert> adverts) {
        this.adverts = adverts;
    }

    public HomeInfo getHomeInfo() {
        return homeInfo;
    }

    public void setHomeInfo(HomeInfo homeInfo) {
        this.homeInfo = homeInfo;
    }
}
