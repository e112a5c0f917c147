package com.velvalin.hzphcard.common.db;

import com.velvalin.hzphcard.common.enum_model.DeleteEnum;

import java.io.Serializable;

import lombok.Data;
import lombok.NoArgsConstructor;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * How often a key was hit by a user. A new row is live (del = NO_DELETE) until it is flagged
 * DELETED.
 */
@Data
@NoArgsConstructor
@Table(name = "BuriedInfo")
public class BuriedInfo implements Serializable {

    @Column(name = "id", autoGen = true, isId = true)
    private long id;

    @Column(name = "buriedKey")
    private String buriedKey;

    @Column(name = "buriedTimes")
    private int buriedTimes;

    @Column(name = "userId")
    private String userId;

    @Column(name = "username")
    private String username;

    @Column(name = "del")
    private Integer del = DeleteEnum.NO_DELETE.getValue();

    public BuriedInfo(String buriedKey, int buriedTimes, String userId, String username) {
        this.buriedKey = buriedKey;
        this.buriedTimes = buriedTimes;
        this.userId = userId;
        this.username = username;
    }
}
