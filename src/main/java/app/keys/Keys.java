package app.keys;

import android.content.Context;

import com.google.crypto.tink.aead.AeadConfig;

import java.security.GeneralSecurityException;

import net.fenratix.android.utils.Logger;

/**
 * Readies the app's encryption keys at startup: registers the Tink AEAD primitives that the
 * encrypted stores open their keysets with.
 */
public final class Keys {
    private Keys() {
    }

    public static void init(Context context) {
        try {
            AeadConfig.register();
        } catch (GeneralSecurityException e) {
            Logger.logError("Unable to register the encryption primitives", e);
        }
    }
}
