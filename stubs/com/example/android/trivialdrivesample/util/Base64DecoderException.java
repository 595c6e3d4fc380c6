// Stand-in for the Base64 decoder exception of the in-app billing sample's util package.
package com.example.android.trivialdrivesample.util;

public class Base64DecoderException extends Exception {
    public Base64DecoderException(String message) {
        super(message);
    }
}
