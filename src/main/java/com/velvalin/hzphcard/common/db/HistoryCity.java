package com.velvalin.hzphcard.common.db;

import java.io.Serializable;

import lombok.Data;
import lombok.NoArgsConstructor;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * A city the user chose, newest last by id; the position is where the user was when choosing it,
 * null when unknown.
 */
@Data
@NoArgsConstructor
@Table(name = "HistoryCity")
public class HistoryCity implements Serializable {

    @Column(name = "id", autoGen = true, isId = true)
    private long id;

    @Column(name = "cityCode")
    private Integer cityCode;

    @Column(name = "cityName")
    private String cityName;

    @Column(name = "longitude")
    private Double longitude;

    @Column(name = "latitude")
    private Double latitude;

    public HistoryCity(Integer cityCode, String cityName, Double longitude, Double latitude) {
        this.cityCode = cityCode;
        this.cityName = cityName;
        this.longitude = longitude;
        this.latitude = latitude;
    }
}
