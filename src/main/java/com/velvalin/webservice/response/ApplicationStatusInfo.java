package com.velvalin.webservice.response;

import java.io.Serializable;

import lombok.Data;

/**
 * The user who logged in, and whether this login registered them.
 */
@Data
public class ApplicationStatusInfo implements Serializable {
    private String userId;
    private Boolean firstLogin;
}
