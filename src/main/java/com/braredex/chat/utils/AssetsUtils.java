/*
 * Reads a named file from the app's bundled assets and returns its whole content as one string,
 * decoding the bytes as UTF-8.
 */
package com.braredex.chat.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AssetsUtils {

    public static String getJsonAsString(String fileName, Context context) throws IOException {

        AssetManager manager = context.getAssets();

        StringBuilder builder = new StringBuilder();

        InputStream inputStream = manager.open(fileName);

        BufferedReader inputStreamReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));

        String line;

        // readLine drops line terminators, so lines are joined with no separator; for example,
        // lines "{" and "}" become "{}".
        while ( (line = inputStreamReader.readLine()) != null) {

            builder.append(line);
        }

        inputStreamReader.close();

        return builder.toString();
    }
}
