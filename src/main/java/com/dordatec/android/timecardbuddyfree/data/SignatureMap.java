/*
 * Holds signature bitmaps by name, each wrapped in a SerializableImage so the map survives Java
 * serialization. Both methods re-create the map if it is null. Storing a name again replaces its
 * image. An unknown name, or one stored with a null bitmap, reads back as null.
 */
package com.dordatec.android.timecardbuddyfree.data;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.util.HashMap;

public class SignatureMap implements Serializable {
    private static final long serialVersionUID = 2701757546477840609L;
    HashMap<String, SerializableImage> signatures = new HashMap<String, SerializableImage>();

    public Bitmap signatureForName(String name) {
        if (signatures == null) {
            signatures = new HashMap<String, SerializableImage>();
        }
        SerializableImage serializableImage = signatures.get(name);
        if (serializableImage == null) {
            return null;
        }
        return serializableImage.getImage();
    }

    public void setSignatureForName(String name, Bitmap value) {
        if (signatures == null) {
            signatures = new HashMap<String, SerializableImage>();
        }
        SerializableImage serializableImage = new SerializableImage();
        serializableImage.setImage(value);
        signatures.put(name, serializableImage);
    }
}
