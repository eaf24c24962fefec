package co.brivonix.sdk.competition;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;

/**
 * One RSA key pair per process: the public key goes to the sign-in page, which encrypts the tokens
 * it hands back with it.
 */
public final class RsaKeyManager {
    @NonNull
    private static final RsaKeyManager instance = new RsaKeyManager();

    @NonNull
    public static final RsaKeyManager getInstance() {
        return instance;
    }

    @NonNull
    private final KeyPair keyPair;

    private RsaKeyManager() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            keyPair = generator.generateKeyPair();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Base64 of the X.509 encoding of the public key.
     */
    @NonNull
    public final String getPublicKey() {
        return Base64.encodeToString(keyPair.getPublic().getEncoded(), Base64.NO_WRAP);
    }

    /**
     * Decrypts Base64 RSA/ECB/PKCS1Padding ciphertext into UTF-8 text; null when it can't.
     */
    @Nullable
    public final String decrypt(@Nullable String text) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
            return new String(cipher.doFinal(Base64.decode(text, Base64.DEFAULT)), Charset.forName("UTF-8"));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }
}
