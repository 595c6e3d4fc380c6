/*
 * Lets a Bitmap travel through Java serialization, which Bitmap does not support itself.
 * writeObject stores a length-prefixed PNG encoding, or -1 when there is no image. readObject
 * reads the same layout back and decodes it. getByteArray and setByteArray expose the same PNG
 * bytes without the prefix.
 */
package com.dordatec.android.timecardbuddyfree.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class SerializableImage implements Serializable {
    /**
     * Never a real length, since array lengths cannot be negative.
     */
    private static final int NO_IMAGE = -1;
    private Bitmap image;
    private static final long serialVersionUID = -2409902055244056603L;

    public Bitmap getImage() {
        return image;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    private void writeObject(ObjectOutputStream stream) throws IOException {
        if (image != null) {

            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            // PNG is lossless, so quality 100 has no effect.
            image.compress(Bitmap.CompressFormat.PNG, 100, byteStream);
            byte imageData[] = byteStream.toByteArray();
            stream.writeInt(imageData.length);
            stream.write(imageData);
        } else {
            stream.writeInt(NO_IMAGE);
        }
    }

    private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        int length = stream.readInt();
        // On the -1 marker no bytes follow, and image stays null.
        if (length != NO_IMAGE) {
            byte imageData[] = new byte[length];
            stream.readFully(imageData);
            image = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
        }
    }

    public byte[] getByteArray() {
        if (image != null) {
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            image.compress(Bitmap.CompressFormat.PNG, 100, byteStream);
            return byteStream.toByteArray();
        }
       return null;
    }

    public void setByteArray(byte[] imageData) {
        if (imageData != null) {
            // Null input leaves the current image unchanged; bytes that cannot be decoded set
            // image to null.
            image = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
        }
    }

    /**
     * After this call the bitmap can no longer be drawn or encoded, yet getImage still returns it.
     */
    public void recycle() {
        if (image != null) {
            image.recycle();
        }
    }

}
