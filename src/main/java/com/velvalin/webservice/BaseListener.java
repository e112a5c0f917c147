/*
 * Generic result callback: success with a value of type T, or fail with a message.
 */
package com.velvalin.webservice;

public interface BaseListener<T> {
    void success(T t);

    void fail(String msg);
}
