package com.velvalin.acommon.util;

import android.text.format.DateUtils;

import java.util.Date;

/**
 * Date texts in CommonUtil.DATE_TIME_FORMAT, and the distance between two of them.
 */
public final class DateUtil {

    public static final int MINUTE = 1;
    public static final int HOUR = 2;
    public static final int DAY = 3;

    private DateUtil() {
    }

    public static String getNowTime() {
        return CommonUtil.dateToString(new Date(), CommonUtil.DATE_TIME_FORMAT);
    }

    /**
     * Whole units (MINUTE, HOUR or DAY) from start to end; negative when end comes first. A text
     * that does not parse counts as far in the past, so the distance from it is large.
     */
    public static long compareDate(String start, String end, int unit) {
        Date from = CommonUtil.stringToDate(start, CommonUtil.DATE_TIME_FORMAT);
        Date to = CommonUtil.stringToDate(end, CommonUtil.DATE_TIME_FORMAT);
        long millis = (to == null ? 0 : to.getTime()) - (from == null ? 0 : from.getTime());
        long unitMillis = unit == MINUTE ? DateUtils.MINUTE_IN_MILLIS : unit == HOUR ? DateUtils.HOUR_IN_MILLIS : DateUtils.DAY_IN_MILLIS;
        return millis / unitMillis;
    }
}
