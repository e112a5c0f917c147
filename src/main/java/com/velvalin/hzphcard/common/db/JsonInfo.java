/*
 * Stores one JSON string per user and JsonType as a row of the JsonInfo table, mapped by the
 * xUtils annotations and read and written through DbUtilsMange. saveBean turns an object into JSON
 * with the shared Gson, then overwrites the matching row's json or inserts a new row. The two
 * getBean overloads find that same row and parse its json back, either into a plain class or into
 * a generic Type. All three build one where clause from userId and the type's integer value.
 */
package com.velvalin.hzphcard.common.db;

import android.util.Log;

import com.google.gson.Gson;
import com.velvalin.acommon.db.DbUtilsMange;
import com.velvalin.acommon.guava.Strings;
import com.velvalin.acommon.util.CommonUtil;

import java.io.Serializable;
import java.lang.reflect.Type;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "JsonInfo")
public class JsonInfo implements Serializable {

    private static final String TAG = "JsonInfo";

    /**
     * Each constant carries the integer written to the type column, so a constant's value must not
     * change once rows have been saved with it.
     */
    public enum JsonType {
        ATTENTION_BANK_IDS(1),//关注银行
        HOME_DIALOG(2);//首页弹窗

        private Integer value;

        JsonType(Integer value) {
            this.value = value;
        }

        public Integer getValue() {
            return value;
        }
    }

    /**
     * Generated by the database on insert; a new JsonInfo keeps the default 0 until it is saved.
     */
    @Column(name = "id", autoGen = true, isId = true)
    private long id;


    @Column(name = "userId")
    private String userId;


    @Column(name = "json")
    private String json;


    @Column(name = "type")
    private Integer type;//1:关注银行id列表


    /**
     * Quotes a value for direct use in the where clause by doubling each single quote, so a'b
     * becomes 'a''b'; null becomes the bare word NULL.
     */
    private static String toSqlLiteral(String value) {
        if (value == null) return "NULL";
        return "'" + value.replace("'", "''") + "'";
    }

    public static <T> T getBean(String userId, JsonType type, Class<T> clazz) {

        Gson gson = CommonUtil.getGson();

        String typeMessage = String.valueOf(type.getValue());

        // For userId "u1" and ATTENTION_BANK_IDS this gives userId='u1' and type=1; a null userId
        // gives userId IS NULL, because comparing with = NULL matches no row.
        JsonInfo jsonInfo = DbUtilsMange.getBean(JsonInfo.class, "userId" + (userId == null ? " IS NULL" : "=" + toSqlLiteral(userId)) + " and type=" + typeMessage);

        // A missing row, empty json or a parse failure all give null, so callers cannot tell these
        // cases apart.
        if (jsonInfo != null && jsonInfo.getType().equals(type.getValue())) {

            if (Strings.isNullOrEmpty(jsonInfo.getJson())) return null;//如果json字符串为空 则返回

            try {
                Log.e(TAG, "本地数据:" + jsonInfo.getJson());
                return gson.fromJson(jsonInfo.getJson(), clazz);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;

    }

    /**
     * Use this overload for generic targets such as lists, where a Class object cannot carry the
     * element type.
     */
    public static <T> T getBean(String userId, JsonType type, Type typeOfT) {

        Gson gson = CommonUtil.getGson();

        String typeMessage = String.valueOf(type.getValue());

        JsonInfo jsonInfo = DbUtilsMange.getBean(JsonInfo.class, "userId" + (userId == null ? " IS NULL" : "=" + toSqlLiteral(userId)) + " and type=" + typeMessage);

        if (jsonInfo != null && jsonInfo.getType().equals(type.getValue())) {

            if (Strings.isNullOrEmpty(jsonInfo.getJson())) return null;//如果json字符串为空 则返回

            try {

                return gson.fromJson(jsonInfo.getJson(), typeOfT);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;

    }


    /**
     * Upsert keyed on userId plus type: it looks the row up with the same where clause as getBean,
     * so a later getBean with the same arguments finds this row.
     */
    public static boolean saveBean(String userId, JsonType type, Object object) {

        Gson gson = CommonUtil.getGson();

        String json = gson.toJson(object);

        String typeMessage = String.valueOf(type.getValue());

        JsonInfo jsonInfo = DbUtilsMange.getBean(JsonInfo.class, "userId" + (userId == null ? " IS NULL" : "=" + toSqlLiteral(userId)) + " and type=" + typeMessage);

        // An existing row keeps its id, userId and type; only its json is replaced before saving.
        if (jsonInfo != null) {
            jsonInfo.setJson(json);
            DbUtilsMange.save(jsonInfo);
        } else {
            jsonInfo = new JsonInfo();
            jsonInfo.setUserId(userId);
            jsonInfo.setType(type.getValue());
            jsonInfo.setJson(json);
            DbUtilsMange.save(jsonInfo);
        }

        // Returns true on every path that completes; failures inside Gson or DbUtilsMange are not
        // caught here.
        return true;

    }


    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }
}
