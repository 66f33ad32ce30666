/*
 * Reply envelope: only code 1 is success; data may be null.
 */
package tv.dranonor.com.model.common

data class BaseResponse<T>(val code: Int, val msg: String, val data: T? = null) {
    val isSuccess get() = code == 1
}
