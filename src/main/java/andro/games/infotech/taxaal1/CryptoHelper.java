package andro.games.infotech.taxaal1;

import android.content.Context;

import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Handles encryption and decryption with the AES algorithm.
 * The IV and key must be loaded with {@link #loadKeys(Context)} before an instance is created.
 */
public class CryptoHelper {

    private IvParameterSpec ivSpec;
    private SecretKeySpec keySpec;
    private Cipher cipher;
    private static String ivText = null, keyText = null;
    /**
     * Requires loadKeys to have run first; otherwise ivText is null and this throws
     * NullPointerException. Key and IV bytes come from the platform default charset, and AES/CBC
     * needs them to be a valid AES key length and 16 bytes.
     */
    public CryptoHelper() {

        ivSpec = new IvParameterSpec(ivText.getBytes());
        keySpec = new SecretKeySpec(keyText.getBytes(), "AES");
        // If the transformation is unavailable, cipher stays null, and encrypt and decrypt then
        // fail with a wrapped exception.
        try {
            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Lowercase, two characters per byte, so {0x0A, 0xFF} gives "0aff". Null gives null and an
     * empty array gives "".
     */
    public static String toHex(byte[] data) {
        if (data == null) {
            return null;
        }

        String r = "";
        for (int i = 0, len = data.length; i < len; ++i) {
            if ((data[i] & 0xff) < 0x10) {
                r += "0" + Integer.toHexString(data[i] & 0xff);
            } else {
                r += Integer.toHexString(data[i] & 0xff);
            }
        }

        return r;
    }

    public static void loadKeys(Context ctx)
    {
        ivText = ctx.getResources().getString(R.string.iv);
        keyText = ctx.getResources().getString(R.string.sk);
    }



    /**
     * Reverses toHex: "0aff" gives {10, -1}. A trailing odd character is dropped, input under two
     * characters gives null, and non-hex digits throw NumberFormatException.
     */
    public static byte[] fromHex(String s) {
        if (s == null || s.length() < 2) {
            return null;
        }

        int len = s.length() / 2;
        byte[] r = new byte[len];
        for (int i = 0; i < len; ++i) {
            r[i] = (byte)Integer.parseInt(s.substring(i * 2, i * 2 + 2), 16);
        }

        return r;
    }

    /**
     * Encrypts a string.
     *
     * @param text The string to be encrypted.
     * @return The encrypted bytes.
     * @throws Exception If text is null or empty, or encryption fails.
     */
    public byte[] encrypt(String text) throws Exception {
        if (text == null || text.length() == 0) {
            throw new Exception("Empty string");
        }

        try {
            // Initialised on every call because the single cipher serves both modes.
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
            return cipher.doFinal(text.getBytes("UTF-8"));
        } catch (Exception e) {
            throw new Exception("[encrypt] " + e.getMessage());
        }
    }

    /**
     * Decrypts a hex-encoded string.
     *
     * @param code The hex string to be decrypted.
     * @return The decrypted bytes.
     * @throws Exception If code is null or empty, or decryption fails.
     */
    public byte[] decrypt(String code) throws Exception {
        if (code == null || code.length() == 0) {
            throw new Exception("Empty string");
        }

        try {
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
            // Takes hex, while encrypt returns raw bytes, so callers must pass encrypt's result
            // through toHex first.
            return cipher.doFinal(fromHex(code));
        } catch (Exception e) {
            throw new Exception("[decrypt] " + e.getMessage());
        }
    }
}
