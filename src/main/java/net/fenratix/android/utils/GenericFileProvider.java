/*
 * FileProvider subclass with no changes; all of its behaviour comes from the androidx
 * FileProvider.
 */
package net.fenratix.android.utils;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
