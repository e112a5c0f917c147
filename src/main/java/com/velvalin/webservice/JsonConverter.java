/*
 * Converts between JSON text and objects, by class or by full generic Type.
 */
package com.velvalin.webservice;

import java.lang.reflect.Type;

public interface JsonConverter {
    <T> T fromJson(String json, Class<T> classOfT);

    <T> T fromJson(String json, Type typeOfT);

    String toJson(Object src);
}
