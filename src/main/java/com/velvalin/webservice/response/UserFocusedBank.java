/*
 * Lombok generates accessors, equals, hashCode and toString. Because @AllArgsConstructor is
 * present, the only constructor is the one taking the id.
 */
package com.velvalin.webservice.response;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.ToString;

@Data
@AllArgsConstructor
@ToString
public class UserFocusedBank implements Serializable {

    /** 银行的唯一标识 */
    private Integer id;
}
