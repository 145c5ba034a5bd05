/*
 * Wraps a string as an in-memory input stream, encoded with the platform default charset.
 */
package com.evrolia.haochuanda.utility;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class FileAccess {


	public static InputStream String2InputStream(String str) {
        ByteArrayInputStream stream = new ByteArrayInputStream(str.getBytes());
        return stream;
    }
}
