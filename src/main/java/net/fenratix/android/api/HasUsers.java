package net.fenratix.android.api;

import androidx.annotation.NonNull;

import java.util.Map;

import net.fenratix.android.utils.ProguardKeep;

/**
 * Implemented by replies that carry a map of users.
 */
@ProguardKeep
public interface HasUsers {
    /**
     * Implementations must return a map, possibly empty, never null.
     */
    @NonNull
    Map<String, BasicUser> getUsers();
}
