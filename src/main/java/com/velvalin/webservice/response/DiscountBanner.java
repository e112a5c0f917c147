package com.velvalin.webservice.response;

import java.io.Serializable;

import lombok.Data;

/**
 * One banner of the offers page: its image and the page it opens.
 */
@Data
public class DiscountBanner implements Serializable {
    private Integer id;
    private String img_url;
    private String link_url;
}
