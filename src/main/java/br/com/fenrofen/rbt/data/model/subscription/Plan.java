/*
 * Describes a subscription plan with brand, name, price, periodicity, availability and banners.
 * Price and periodicity are kept as strings.
 */
package br.com.fenrofen.rbt.data.model.subscription;

import br.com.fenrofen.rbt.data.model.BaseResponse;
import br.com.fenrofen.rbt.data.model.tone.Banner;

import java.util.ArrayList;

public class Plan extends BaseResponse {
    private int brand;
    private String name, price, periodicity;
    private ArrayList<Banner> banners;
    private boolean isAvailable;

    public String getPrice() {
        return price;
    }

    public String getPeriodicity() {
        return periodicity;
    }

    /**
     * Returns only the first banner's url, or null when the banner list is missing or empty.
     */
    public String getBannerUrl() {
        if (banners == null || banners.size() == 0) {
            return null;
        } else {
            return banners.get(0).getUrl();
        }
    }

    public boolean isAvailable() {
        return isAvailable;
    }

    public int getBrand() {
        return brand;
    }

    public void setBrand(int brand) {
        this.brand = brand;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
