/*
 * Reads a whole stream into one string, closing the reader (and with it the stream) in finally. A
 * null stream gives "". The reader uses the platform default charset.
 */
package com.mivelix.user.gbd;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class MyInputStreamReader {
    String getString(InputStream response) {
        StringBuilder sb = new StringBuilder();

        if (response != null) {
            String line;

            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new InputStreamReader(response));
                while ((line = reader.readLine()) != null) {
                    // readLine strips line terminators, so "a\nb" comes back as "ab".
                    sb.append(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
                // a read cut short gives no text rather than part of it
                return null;
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return sb.toString();
    }
}
