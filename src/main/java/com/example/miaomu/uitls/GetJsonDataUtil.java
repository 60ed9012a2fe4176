/*
 * Reads an asset file fully through an 8 KB buffer into memory and decodes the bytes as UTF-8
 * text.
 */
package com.example.miaomu.uitls;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class GetJsonDataUtil {
    /**
     * Returns the text of an asset file, or "" when it cannot be read.
     */
    public static String getJson(Context context, String fileName) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = context.getAssets().open(fileName)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // If opening the asset fails nothing was written, so the result is the empty string; the
        // bytes are decoded only after the stream has been closed.
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
