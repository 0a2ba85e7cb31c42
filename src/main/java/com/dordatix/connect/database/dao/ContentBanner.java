/*
 * Mutable record for one content_banner row. BannerDaoImpl copies each field to and from the
 * column of the same name. bannerMarsherJson is the column that updateBannerJson rewrites, and
 * playCount stays 0 when a query omits that column.
 */
package com.dordatix.connect.database.dao;

import java.io.Serializable;

public class ContentBanner implements Serializable {
    public String bannerMarsherJson;
    public String bannerId;
    public String type;
    public int playCount;

    public String getBannerMarsherJson() {
        return bannerMarsherJson;
    }

    public String getBannerId() {
        return bannerId;
    }

    public int getPlayCount() {
        return playCount;
    }

    public String getType() {
        return type;
    }

    public void setBannerMarsherJson(String bannerMarsherJson) {
        this.bannerMarsherJson = bannerMarsherJson;
    }

    public void setBannerId(String bannerId) {
        this.bannerId = bannerId;
    }

    public void setPlayCount(int playCount) {
        this.playCount = playCount;
    }

    public void setType(String type) {
        this.type = type;
    }

}
