/*
 * Process-wide constants and shared mutable state: preference keys, intent extra keys, request
 * codes and card types, plus static fields that hold the current user, city, location, bank data
 * and file paths. The non-final fields are plain statics with no locking, and the paths, device
 * info and user fields start as null because nothing here assigns them. BaseActivity reads
 * PATH_APK_TEMP as the save path for update downloads, so it must be set before a forced update
 * starts.
 */
package com.velvalin.hzphcard.common;

import com.velvalin.acommon.util.AndroidUtil;
import com.velvalin.webservice.response.CheckFrontLockResponse;

import java.util.List;
import java.util.Map;

public class ClientConstant {
    /**
     * Mutable flags, not constants; any code can change them at runtime.
     */
    public static boolean SHOW_AD = false;
    public static final String SPREFERENCES_FIRST_LOCATION_PERMISSION = "SHARED_PREFERENCES_FIRST_LOCATION_PERMISSION";
    public static boolean SHOW_UPDATE_DIALOG = false;

    public static final String SPREFERENCES_RELOAD_ATTENTION_BANK = "SHARED_PREFERENCES_RELOAD_ATTENTION_BANK";

    public static boolean enabled = true;

    /**
     * Holds an underscore despite its name.
     */
    public static final String SPACE = "_";
    public static final String SPREFERENCES_LOGIN_TOKEN = "SHARED_PREFERENCES_LOGIN_TOKEN";
    public static final String SPREFERENCES_LOGIN_USER_ID = "SHARED_PREFERENCES_LOGIN_USER_ID";
    public static final String SPREFERENCES_LOGIN_USERNAME = "SHARED_PREFERENCES_LOGIN_USERNAME";
    public static final String SPREFERENCES_LAST_GET_CITY_LIST_TIME = "SHARED_PREFERENCES_LAST_GET_CITY_LIST_TIME";

    /**
     * Null until assigned; nothing in this class sets these paths.
     */
    public static String PATH_PDF_TEMP;
    public static String PATH_IMAGE_TEMP;
    public static String PATH_APK_TEMP;
    public static String PATH_DB_NAME;
    public static AndroidUtil.DeviceInfo DEVICE_INFO;
    public static String IP;
    public static String CURRENT_USERNAME;
    public static String CURRENT_USER_ID;
    /**
     * Unlike the keys around it this is not final, so it can be reassigned.
     */
    public static String ALIAS_TYPE = "VELVALIN_ANDROID";
    public static CheckFrontLockResponse.MaskInfo maskInfo;
    /**
     * CITY_NAME and CITY_ID start null, which marks that no city has been chosen yet.
     */
    public static String CITY_NAME = null;
    public static Integer CITY_ID = null;
    public static String KEYWORDS = "";
    public static Integer BUSINESS_CIRCLE_ID = -1;//附近的返回的商圈ID
    /**
     * Boxed Double, so null means no location has been stored; callers must check before unboxing.
     */
    public static Double LATITUDE = null;
    public static Double LONGITUDE = null;
    public static long LAST_LOCATION_TIME = -1;
    public static int LOCATION_INTERVAL = 60000;

    /**
     * Shared bank data with no default values; the lists and map are null until filled.
     */
    public static List<Integer> BANK_IDS;
    public static Map<String, String> bankApplyUrlMap;
    public static boolean bankApplySuccessLoad;
    public static boolean bankApplyInfoLoad;
    public static List<String> bankApplySuccessDialogUrls;

    /**
     * Request codes have different values so results can be told apart.
     */
    public static final int REQUEST_SELECT_CITY = 100;
    public static final int REQUEST_SELECT_CITY_MAIN = 101;

    public static String LOCATION_CITY = null;//定位获取的城市

    /**
     * Default city pair; the id and name are set together.
     */
    public static final int DEFAULT_CITY_ID = 685;
    public static final String DEFAULT_CITY_NAME = "上海";

    public static final int REQUEST_ANDROID_PERMISSION = 999;

    public static final String EXTRA_MARK_TYPE = "MARK_TYPE";
    public static final String EXTRA_MARK_TITLE = "MARK_TITLE";
    public static final String EXTRA_MARK_URL = "MARK_URL";

    public static final String EXTRA_MARK_BANK_ID = "MARK_BANK_ID";
    public static final String EXTRA_MARK_BANK = "MARK_BANK";
    public static final String EXTRA_MARK_CONTRACT_TYPE = "MARK_CONTRACT_TYPE";
    public static final String EXTRA_MARK_TOPIC_ID = "MARK_TOPIC_ID";
    public static final String EXTRA_MARK_SHOP_ID = "MARK_SHOP_ID";
    public static final String EXTRA_MARK_BRAND_ID = "MARK_BRAND_ID";
    public static final String EXTRA_MARK_BRAND_NAME = "MARK_BRAND_NAME";
    public static final String EXTRA_MARK_STORE_LIST = "MARK_STORE_LIST";
    public static final String EXTRA_MARK_ADDRESS = "MARK_ADDRESS";
    public static final String EXTRA_MARK_LNG = "MARK_LNG";
    public static final String EXTRA_MARK_LAT = "MARK_LAT";
    public static final String EXTRA_MARK_CARD_TYPE = "MARK_CARD_TYPE";
    public static final String EXTRA_MARK_ITEM_ID = "MARK_ITEM_ID";
    public static final String EXTRA_MARK_CITY = "MARK_CITY";

    public static final String EXTRA_MARK_SHOW_DIALOG = "MARK_SHOW_DIALOG";

    /**
     * The three card type values are distinct integers for choosing a card category.
     */
    public static final int CARD_TYPE_BANK = 1;
    public static final int CARD_TYPE_TOPIC = 2;
    public static final int CARD_TYPE_HOT_CARD = 3;
    public static final String EXTRA_MARK_SHOW_TITLE = "MARK_SHOW_TITLE";
}
