/*
 * Null-safe emptiness test: true for null or zero-length text.
 */
package util

object TextUtils {
    fun isEmpty(text: CharSequence?) = text.isNullOrEmpty()
}
