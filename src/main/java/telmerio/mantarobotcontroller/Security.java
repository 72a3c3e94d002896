/*
 * Encrypts and decrypts strings with DES, both methods deriving the key the same way from
 * cryptoPass. encrypt turns UTF-8 bytes into Base64 text, and decrypt reverses it by Base64
 * decoding and then DES decryption with the same key. On any of the caught crypto or encoding
 * exceptions, each method prints the stack trace and returns its argument unchanged.
 */
package telmerio.mantarobotcontroller;

import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class Security {

    /**
     * Key material for both methods. DESKeySpec uses the first eight of its UTF-8 bytes, so
     * changing it stops earlier output of encrypt from decrypting here.
     */
    private static String cryptoPass = "PLACEHOLDER_KEY";

    /**
     * Encrypt a string using DES encryption
     * @param value The string to encrypt
     * @return The encrypted string
     */
    public static String encrypt(String value){

        try {
            DESKeySpec keySpec = new DESKeySpec(cryptoPass.getBytes("UTF8"));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey key = keyFactory.generateSecret(keySpec);

            byte[] decryptedBytes = value.getBytes("UTF8");

            // Cipher.getInstance("DES") uses the provider's default mode and padding; decrypt
            // requests the same transformation, so both sides match.
            Cipher c = Cipher.getInstance("DES");
            c.init(Cipher.ENCRYPT_MODE, key);

            byte[] encrypted = c.doFinal(decryptedBytes);
            // Base64.DEFAULT adds line breaks to the output; decrypt decodes with the same flag.
            String encryptedStr =  Base64.encodeToString(encrypted, Base64.DEFAULT);
            Log.i("Security", "Encrypted a value");
            return encryptedStr;
        }
        catch (InvalidKeyException | UnsupportedEncodingException | NoSuchAlgorithmException | InvalidKeySpecException
                | BadPaddingException | IllegalBlockSizeException | NoSuchPaddingException e)
        {
            e.printStackTrace();     //Don't encrypt if something goes wrong
            return value;
        }

    }

    /**
     * Decrypt a String using DES encryption
     * @param encryptedValue The string to decrypt
     * @return The decrypted String
     */
    public static String decrypt(String encryptedValue){
        try {

            DESKeySpec keySpec = new DESKeySpec(cryptoPass.getBytes("UTF8"));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey key = keyFactory.generateSecret(keySpec);
            byte[] encryptedBytes = Base64.decode(encryptedValue, Base64.DEFAULT);

            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, key);
            byte[] decrypted = cipher.doFinal(encryptedBytes);
            // On Android the default charset is UTF-8, which matches the encoding used for the
            // input in encrypt.
            String clearText =  new String(decrypted);
            Log.i("Security", "Decrypted a value");
            return clearText;
        }
        catch (InvalidKeyException | UnsupportedEncodingException | NoSuchAlgorithmException
                | InvalidKeySpecException | NoSuchPaddingException | BadPaddingException | IllegalBlockSizeException e)
        {
            e.printStackTrace();     //Don't decrypt if something goes wrong
            return encryptedValue;
        }

    }
}
