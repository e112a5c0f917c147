/*
 * Maps the deleted flag to stored integers: DELETED is 1 and NO_DELETE is 0.
 */
package com.velvalin.hzphcard.common.enum_model;

public enum DeleteEnum {

    DELETED(1),//已删除
    NO_DELETE(0);//未删除

    private Integer value;

    DeleteEnum(Integer value) {
        this.value = value;
    }

    public Integer getValue() {
        return value;
    }
}
