package com.velvalin.hzphcard.common.db;

import com.velvalin.hzphcard.common.enum_model.CustomizeBuriedKeyEnum;

import java.io.Serializable;

import lombok.Data;
import lombok.NoArgsConstructor;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * One recorded event with its label and the device it happened on; uploaded as JSON and then
 * deleted.
 */
@Data
@NoArgsConstructor
@Table(name = "CustomizeBuriedInfo")
public class CustomizeBuriedInfo implements Serializable {

    /**
     * Left at 0 by both constructors; autoGen lets the database assign the value when the row is
     * saved.
     */
    @Column(name = "id", autoGen = true, isId = true)
    private long id;
    @Column(name = "buriedKey")
    private String buriedKey;
    /**
     * Paired with buriedKey; the enum constructor fills both fields from the same enum value.
     */
    @Column(name = "buriedName")
    private String buriedName;
    @Column(name = "ip")
    private String ip;
    @Column(name = "userId")
    private String userId;
    @Column(name = "labelKey")
    private String labelKey;
    @Column(name = "labelValue")
    private String labelValue;
    @Column(name = "brand")
    private String brand;
    @Column(name = "model")
    private String model;
    @Column(name = "release")
    private String release;
    @Column(name = "appName")
    private String appName;
    @Column(name = "appVersion")
    private String appVersion;
    @Column(name = "appChannel")
    private String appChannel;
    @Column(name = "imei1")
    private String imei1;
    @Column(name = "imei2")
    private String imei2;
    @Column(name = "wifiName")
    private String wifiName;
    @Column(name = "phoneName")
    private String phoneName;

    /**
     * Takes the key and the display name from one CustomizeBuriedKeyEnum value, so the two stay
     * paired; a null key throws NullPointerException before any field is set.
     */
    public CustomizeBuriedInfo(CustomizeBuriedKeyEnum key, String ip, String userId, String labelKey, String labelValue,
                               String brand, String model, String release, String appName, String appVersion, String appChannel,
                               String imei1, String imei2, String wifiName, String phoneName) {
        this(key.getKey(), key.getName(), ip, userId, labelKey, labelValue, brand, model, release, appName, appVersion,
                appChannel, imei1, imei2, wifiName, phoneName);
    }

    /**
     * Copies every argument into its field unchanged; no argument is checked, so nulls are kept as
     * they are.
     */
    public CustomizeBuriedInfo(String buriedKey, String buriedName, String ip, String userId, String labelKey, String labelValue,
                               String brand, String model, String release, String appName, String appVersion, String appChannel,
                               String imei1, String imei2, String wifiName, String phoneName) {
        this.buriedKey = buriedKey;
        this.buriedName = buriedName;
        this.ip = ip;
        this.userId = userId;
        this.labelKey = labelKey;
        this.labelValue = labelValue;
        this.brand = brand;
        this.model = model;
        this.release = release;
        this.appName = appName;
        this.appVersion = appVersion;
        this.appChannel = appChannel;
        this.imei1 = imei1;
        this.imei2 = imei2;
        this.wifiName = wifiName;
        this.phoneName = phoneName;
    }
}
