// Stand-in for the Base64 decoder of the in-app billing sample's util package; hands on to android.util.Base64.
package com.example.android.trivialdrivesample.util;

public class Base64 {
    public static byte[] decode(String s) throws Base64DecoderException {
        try {
            return android.util.Base64.decode(s, android.util.Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new Base64DecoderException(e.getMessage());
        }
    }
}
