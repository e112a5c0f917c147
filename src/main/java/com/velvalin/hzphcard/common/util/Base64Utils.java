/*
 * Converts between files and Base64 text with Android's Base64 DEFAULT flag. Both directions catch
 * I/O errors and print them instead of throwing. fileToBase64 returns null and base64ToFile
 * returns false when they fail.
 */
package com.velvalin.hzphcard.common.util;

import android.text.TextUtils;
import android.util.Base64;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Describe:Base64工具类
 */

public class Base64Utils {

    /**
     * 将文件转成base64 字符串
     *
     * @param path 文件路径
     * @return base64字符串, 读取失败时为null
     */

    public static String fileToBase64(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        String Base64Str = null;
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            // The buffer size comes from available() on the freshly opened stream, and one read
            // call fills it.
            byte[] data = new byte[in.available()];
            in.read(data);
            // DEFAULT output is padded and broken into lines of 76 characters, each ending in a
            // newline.
            Base64Str = Base64.encodeToString(data, Base64.DEFAULT);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null)
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
        // Null both for an empty path and for a file that could not be opened or read.
        return Base64Str;
    }

    /**
     * base64字符串解码后写入文件
     */
    public static boolean base64ToFile(String base64, String filePath) { // 对字节数组字符串进行Base64解码并生成文件
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        for (int i = 0; i < bytes.length; ++i) {
            if (bytes[i] < 0) {// 调整异常数据
                bytes[i] += 256;
            }
        } // 生成文件
        OutputStream out = null;
        try {
            // Creates the file or truncates an existing one before the decoded bytes are written.
            out = new FileOutputStream(filePath);
            out.write(bytes);
            out.flush();
            out.close();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null)
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
        // Reached only when opening or writing the file threw an exception.
        return false;
    }

}
