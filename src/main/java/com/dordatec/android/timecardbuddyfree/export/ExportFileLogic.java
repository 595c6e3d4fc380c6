/*
 * Converts export JSON to and from the encrypted .tcb byte format, and back again on import. To
 * write, JSON is saved to the cache file data.json, zipped into export.zip as one entry, encrypted
 * with AES-GCM, and prefixed with its random 12-byte IV. To read, the same steps run in reverse.
 * The AES key is the SHA-256 digest of one of four key strings: encryption picks one at random,
 * and decryption tries each in turn until one authenticates. Every call reuses the same cache file
 * names, so each call overwrites what the previous one left there. Caught failures are printed and
 * turn into null results.
 */
package com.dordatec.android.timecardbuddyfree.export;

import android.content.Context;

import com.dordatec.android.timecardbuddyfree.utility.Utility;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class ExportFileLogic {

    /**
     * Chunk size in bytes for each read in streamToBytes and zipJson; it limits only how much is
     * copied per pass, not how much data can be handled in total.
     */
    static int BUFFER_SIZE = 4;  //We don't need much for this stuff.

    /**
     * Runs the bundled asset export.tcb through the same decrypt and unzip path that imports use.
     * Returns true only if the result equals the expected sentence exactly; any exception gives
     * false.
     */
    public static boolean symmetry(Context context) {

        ExportFileLogic io = new ExportFileLogic();

        // SETUP TEST
        boolean didJustWork = true;

        try {
            byte[] fromAssets = streamToBytes(context.getAssets().open("export.tcb"));
            Utility.sout("Encrypted Length: " + fromAssets.length);
            fromAssets = io.decryptBytes(fromAssets);
            Utility.sout("Unencrypted Length: " + fromAssets.length);
            String fromAssetsString = io.unzipJson(context, fromAssets);
            Utility.sout("Unzipped Length: " + fromAssetsString.length());
            Utility.sout(fromAssetsString + "");


            String testString = "Hello, this is just a test {} I think it may work? == Booyah!";
            // A single differing character, including trailing whitespace left in the asset, makes
            // this comparison false.
            boolean result = testString.equals(fromAssetsString);

            didJustWork = result;

        } catch (Exception e) {
            e.printStackTrace();
            didJustWork = false;
        }

        return didJustWork;

    }


    /**
     * Reads the stream to its end, decrypts it, then unzips the JSON text. The stream is not
     * closed here, so the caller keeps ownership of it. An IOException while reading gives null.
     */
    static String tcbToJson(Context context, InputStream inputStream) {

        String result = null;

        ExportFileLogic io = new ExportFileLogic();

        try {
            byte[] bytes = streamToBytes(inputStream);
            bytes = io.decryptBytes(bytes);
            result = io.unzipJson(context, bytes);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Zips and encrypts the JSON and writes it to the cache dir as plainFilename plus ".tcb". For
     * example, "Ann - 2 Timecards" becomes "Ann - 2 Timecards.tcb", replacing any earlier file of
     * that name. Returns null if writing fails.
     */
    static File jsonToTcb(Context context, String plainFilename, String json){

        File result = null;

        ExportFileLogic io = new ExportFileLogic();

        try {

            byte[] bytes = io.zipJson(context, json);
            bytes = io.encryptBytes(bytes);
            File tcbFile = new File(context.getCacheDir(), plainFilename + ".tcb");
            FileOutputStream fos = new FileOutputStream(tcbFile);
            fos.write(bytes);
            fos.close();
            result = tcbFile;

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;

    }

    /**
     * Reads only the first zip entry, whatever its name. It extracts that entry into the cache
     * file data.json and then reads the file back as text. The text is decoded with the platform
     * default charset, which matches how zipJson wrote it. Returns null on an I/O failure.
     */
    private String unzipJson(Context context, byte[] fileBytes) {

        String result = null;

        try {

            // Deflate the data
            ZipInputStream zipInput = new ZipInputStream(new ByteArrayInputStream(fileBytes));
            ZipEntry entry = zipInput.getNextEntry();   //We only have one entry: "data.json"

            // Write / Read Temp File
            File file = new File(context.getCacheDir(), "data.json");
            file.createNewFile();
            // Opening with append set to false truncates the file, so a longer result from an
            // earlier call cannot leave stale bytes at the end.
            FileOutputStream out = new FileOutputStream(file, false);
            try {
                int c;
                // Copies one byte at a time until read returns -1, which marks the end of the
                // current entry.
                while ((c = zipInput.read()) != -1) {
                    out.write(c);
                }
                zipInput.closeEntry();
            } finally {
                out.close();
            }

            // Read / Return File

            FileInputStream fileInputStream = new FileInputStream(file);
            result = new String(streamToBytes(fileInputStream));
            fileInputStream.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Writes the JSON to the cache file data.json in the default charset. It then zips that file
     * into export.zip as a single entry and returns the zip's bytes. Returns null if any file step
     * fails.
     */
    private byte[] zipJson(Context context, String json) {

        byte[] result = null;

        try {
            //put the json string into a text file
            File file = new File(context.getCacheDir(), "data.json");
            file.createNewFile();
            // A FileOutputStream opened without append replaces the file's earlier contents.
            OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(file));
            writer.write(json);
            writer.close();

            File zip = new File(context.getCacheDir(), "export.zip");
            int read;
            ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zip)));
            try {
                byte data[] = new byte[BUFFER_SIZE];
                FileInputStream fi = new FileInputStream(file);
                BufferedInputStream origin = new BufferedInputStream(fi, BUFFER_SIZE);
                try {
                    ZipEntry entry = new ZipEntry("data.json");
                    out.putNextEntry(entry);
                    while ((read = origin.read(data, 0, BUFFER_SIZE)) != -1) {
                        out.write(data, 0, read);
                    }
                    // The zip must be closed before it is read back. Closing writes the archive's
                    // trailing directory and flushes the buffered stream, so reading first would
                    // return a truncated archive. The finally blocks close these streams again on
                    // every path.
                    out.close();
                    origin.close();

                    FileInputStream fileInputStream = new FileInputStream(zip);
                    result = streamToBytes(fileInputStream);
                    fileInputStream.close();

                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    origin.close();
                }
            } finally {
                out.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Turns each byte into two uppercase hex digits, high nibble first. Masking with 0xFF keeps
     * negative bytes in the 0 to 255 range before indexing, so byte -1 becomes "FF" and 0x0A
     * becomes "0A".
     */
    private static String bytesToHex(byte[] bytes) {
        char[] hexArray = "0123456789ABCDEF".toCharArray();
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Returns a new array holding array1 followed by array2. For example, a 12-byte IV and a
     * 40-byte ciphertext give 52 bytes, with the IV at indexes 0 to 11.
     */
    private static byte[] concatWithArrayCopy(byte[] array1, byte[] array2) {
        byte[] result = Arrays.copyOf(array1, array1.length + array2.length);
        System.arraycopy(array2, 0, result, array1.length, array2.length);
        return result;
    }

    /**
     * Output layout is the 12-byte IV followed by the GCM ciphertext, which carries its
     * authentication tag. The chosen key index is not stored, because decryptBytes tries all four
     * keys. Any crypto exception is printed and gives null.
     */
    private byte[] encryptBytes(byte[] unencrypted) {

        //select a key from our collection of "keys"
        final String key1 = "ENCRYPTION_KEY_PLACEHOLDER_1";
        final String key2 = "ENCRYPTION_KEY_PLACEHOLDER_2";
        final String key3 = "ENCRYPTION_KEY_PLACEHOLDER_3";
        final String key4 = "ENCRYPTION_KEY_PLACEHOLDER_4";
        String[] keys = new String[]{key1,key2,key3,key4};
        Random r = new Random();
        int randomNumber = r.nextInt(4); // this gives us a random number such that 0 <= randomNumber < 4
        String masterPasswordString = keys[randomNumber];

        byte[] result =  null;

            // Get the cypher
            Cipher c = null;
            try {

                c = Cipher.getInstance("AES/GCM/NoPadding");
                // A SHA-256 digest is 32 bytes, so the cipher runs as AES with a 256-bit key.
                byte[] key = getKey(masterPasswordString);
                SecretKeySpec secretKey = new SecretKeySpec(key, "AES");

                //generate random iv
                byte[] iv = new byte[12];
                SecureRandom srandom = new SecureRandom();
                srandom.nextBytes(iv);

                //initialize the cypher and get encoded data
                c.init(Cipher.ENCRYPT_MODE,secretKey, new IvParameterSpec(iv));
                byte[] encval = c.doFinal(unencrypted);

                //add iv so we can save it too
                result = concatWithArrayCopy(iv, encval);

            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (NoSuchPaddingException e) {
                e.printStackTrace();
            } catch (IllegalBlockSizeException e) {
                e.printStackTrace();
            } catch (BadPaddingException e) {
                e.printStackTrace();
            } catch (InvalidKeyException e) {
                e.printStackTrace();
            } catch (InvalidAlgorithmParameterException e) {
                e.printStackTrace();
            }

        return result;

    }

    /**
     * Tries the four keys in order and returns the first plaintext whose GCM tag verifies. With a
     * wrong key, doFinal throws a BadPaddingException subtype, which is caught so the loop moves
     * to the next key. If no key works, the result is null. Input shorter than 12 bytes makes
     * copyOfRange throw IllegalArgumentException, which is not caught here.
     */
    private byte[] decryptBytes(byte[] encrypted) {

        //try each key from our collection of "keys"
        final String key1 = "ENCRYPTION_KEY_PLACEHOLDER_1";
        final String key2 = "ENCRYPTION_KEY_PLACEHOLDER_2";
        final String key3 = "ENCRYPTION_KEY_PLACEHOLDER_3";
        final String key4 = "ENCRYPTION_KEY_PLACEHOLDER_4";
        String[] keys = new String[]{key1,key2,key3,key4};

        byte[] result = null;

        for (final String masterPasswordString : keys) {

            // get the cypher
            Cipher c = null;
            try {

                c = Cipher.getInstance("AES/GCM/NoPadding");
                byte[] key = getKey(masterPasswordString); //Yup, this could change between the 4
                // Splits the layout written by encryptBytes: bytes from index 12 onward are
                // ciphertext plus tag, and bytes 0 to 11 are the IV.
                byte[] encryptedMessage = Arrays.copyOfRange(encrypted, 12, encrypted.length);
                byte[] iv = Arrays.copyOfRange(encrypted, 0, 12);
                c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
                byte[] decryptedBytes = c.doFinal(encryptedMessage);

                result = decryptedBytes;
                break; //if an exception, didn't decrypt with this key

            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (NoSuchPaddingException e) {
                e.printStackTrace();
            } catch (IllegalBlockSizeException e) {
                e.printStackTrace();
            } catch (BadPaddingException e) {
                e.printStackTrace();
            } catch (InvalidKeyException e) {
                e.printStackTrace();
            } catch (InvalidAlgorithmParameterException e) {
                e.printStackTrace();
            }
        }
        return result;

    }

    /**
     * Hashes the string's default-charset bytes with SHA-256. The same string always gives the
     * same 32-byte key, which is what lets encryption and decryption agree. Returns null if
     * SHA-256 is unavailable.
     */
    private byte[] getKey(final String masterPasswordString) {
        byte[] result = null;
        try {
            result = masterPasswordString.getBytes();
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            result = sha.digest(result);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Collects the stream into a growing in-memory buffer until read returns -1. An empty stream
     * gives an empty array. The input stream is left open.
     */
    private static byte[] streamToBytes(InputStream input) throws IOException {

        ByteArrayOutputStream sink = new ByteArrayOutputStream();
        byte[] buf = new byte[BUFFER_SIZE];
        int read = 0;
        while ((read = input.read(buf, 0, buf.length)) != -1)
        {
            sink.write(buf, 0, read);
        }
        sink.flush();
        return sink.toByteArray();
    }




}
