/*
 * Maps the address table through ActiveAndroid and offers lookup by adr_id and parsing from JSON.
 */
package com.caltavio.app.model;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

/**
 * A delivery address; province, city and district are HgsRegion ids, isdefault is 0 or 1.
 * Fetched addresses are saved in the local table (one row per adr_id).
 */
@Table(name = "address")
public class Address extends Model {
    /**
     * adr_id alone forms a unique group, so two rows with the same server id cannot both be
     * stored.
     */
    @Column(name = "adr_id", uniqueGroups = {"adr_id"})
    private int adr_id;
    @Column(name = "consignee")
    private String consignee;
    @Column(name = "mobile")
    private String mobile;
    /**
     * These three hold region ids, not names; the names can be looked up with
     * HgsRegion.getRegionById.
     */
    @Column(name = "province")
    private int province;
    @Column(name = "city")
    private int city;
    @Column(name = "district")
    private int district;
    @Column(name = "address")
    private String address;
    @Column(name = "isdefault")
    private int isdefault;

    public int getAdr_id() {
        return adr_id;
    }

    public void setAdr_id(int adr_id) {
        this.adr_id = adr_id;
    }

    public String getConsignee() {
        return consignee;
    }

    public void setConsignee(String consignee) {
        this.consignee = consignee;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public int getProvince() {
        return province;
    }

    public void setProvince(int province) {
        this.province = province;
    }

    public int getCity() {
        return city;
    }

    public void setCity(int city) {
        this.city = city;
    }

    public int getDistrict() {
        return district;
    }

    public void setDistrict(int district) {
        this.district = district;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getIsdefault() {
        return isdefault;
    }

    public void setIsdefault(int isdefault) {
        this.isdefault = isdefault;
    }

    /**
     * The locally saved copy, or null when it was never saved.
     */
    public static Address getAddressByAdrId(int adrId) {
        // executeSingle yields the first matching row or null; because adr_id is unique, there is
        // at most one match.
        return new Select().from(Address.class).where("adr_id = ?", adrId).executeSingle();
    }

    public static Address parseObject(String json) {
        // Delegates to Model.parseObject with this class, the same route that Order and Product
        // use.
        return Model.parseObject(json, Address.class);
    }
}
