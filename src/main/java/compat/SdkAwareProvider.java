package compat;

import modern.ModernService;

import providers.BaseServiceProvider;

import services.Service;

/**
 * A BaseServiceProvider that returns a ModernService when the Android SDK level is 34 or higher,
 * or when the level cannot be determined; otherwise it falls back to the base implementation.
 */
public class SdkAwareProvider extends BaseServiceProvider {
    
    /**
     * Reads the value cached once at class init, so the reflection lookup runs at most once per
     * class loader.
     */
    private static boolean sdkAtLeast(int level) {
        Integer sdk = SdkIntHolder.sdkInt;
        // If we cannot determine, assume current environment supports
        return sdk == null || sdk >= level;
    }
    
    @Override
    public Service createService() {
        // Level 34 and above, or an unknown level, get ModernService; lower known levels use the
        // base provider.
        if (sdkAtLeast(34)) {
            return new ModernService();
        }
        return super.createService();
    }
    /**
     * Holder idiom: the static block runs on first access to sdkInt, not when SdkAwareProvider
     * loads.
     */
    private static final class SdkIntHolder {
        public static final SdkIntHolder INSTANCE = new SdkIntHolder();
        public static final Integer sdkInt;
        static {
            Integer value = null;
            try {
                // Looked up by name so this class also loads where the Android classes are absent.
                Class<?> buildCls = Class.forName("android.os.Build$VERSION");
                java.lang.reflect.Field f = buildCls.getField("SDK_INT");
                Object v = f.get(null);
                if (v instanceof Integer) {
                    value = (Integer) v;
                }
            } catch (Throwable ignored) {
                value = null;
            }
            // Only a positive level counts as known
            sdkInt = value != null && value > 0 ? value : null;
        }
    }
}
