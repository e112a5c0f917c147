package com.velvalin.webservice.response;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * One page of cards: list holds the cards of the page asked for, total the count over all pages.
 */
@Data
public class CardInfo implements Serializable {
    private Integer total;
    private List<Card> list;

    @Data
    public static class Card implements Serializable {
        private Integer id;
        private String name;
        private String img_url;
        private String apply_url;
        private String apply_num_str;
        private List<String> card_property_list;
        private List<String> sparkle_list;
    }
}
