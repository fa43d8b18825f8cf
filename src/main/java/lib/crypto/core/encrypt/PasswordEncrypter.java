/*
 * Hashes a password with SHA-256 and returns the 32 digest bytes as 64 lowercase hex characters,
 * two per byte. %02x prints a negative byte such as -1 as ff. The output is deterministic, so the
 * same password always gives the same string; a null password throws NullPointerException.
 */
package lib.crypto.core.encrypt;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Turns a password into its SHA-256 hex digest, the only form that leaves the device.
 */
public class PasswordEncrypter {
    private static final PasswordEncrypter INSTANCE = new PasswordEncrypter();

    public static PasswordEncrypter getInstance() {
        return INSTANCE;
    }

    public String encrypt(String pwd) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(pwd.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
