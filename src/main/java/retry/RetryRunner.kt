/*
 * Calls block up to three times, returning the first successful response, else the last failure;
 * exceptions become code -1 responses, except cancellation, which is rethrown.
 */
package retry

import kotlinx.coroutines.CancellationException
import tv.dranonor.com.model.common.BaseResponse

object RetryRunner {
    suspend fun <T> retry(block: suspend () -> BaseResponse<T>): BaseResponse<T> {
        var response = BaseResponse<T>(-1, "")
        repeat(3) {
            response = try {
                block()
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                BaseResponse(-1, e.toString())
            }
            if (response.isSuccess) return response
        }
        return response
    }
}
