package net.fenratix.android.utils

/**
 * [str] with the first letter of each [delimiter]-separated word in upper case.
 */
fun capitalizeWords(str: String, delimiter: String): String = StringUtils.capitalizeWords(str, delimiter)
