/*
 * Pins down the network plumbing without a server. It checks asyncCall's callback order and which
 * failures it reports, and the converter that returns BaseResp for code 200 and throws
 * ApiException for other codes. It also checks ThrowableHandler's mapping from exception types to
 * codes. Calls from retrofit-mock finish immediately, so outcome can return the callbacks in the
 * order they ran.
 */
package com.belnotra.sysdk.http

import com.belnotra.sysdk.entity.BaseResp
import com.belnotra.sysdk.entity.RedPointEntity
import com.belnotra.sysdk.ext.asyncCall
import com.belnotra.sysdk.http.exception.ApiException
import com.belnotra.sysdk.http.exception.ThrowableHandler
import com.belnotra.sysdk.http.gson.BaseConverterFactory
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.Call
import retrofit2.HttpException
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.mock.Calls
import java.io.IOException
import java.net.SocketException

@RunWith(RobolectricTestRunner::class)
class NetworkRulesTest {

    /**
     * Records each callback as a string, with errors written as error:<code>.
     */
    private fun <T> outcome(call: Call<T>): List<String> {
        val seen = mutableListOf<String>()
        call.asyncCall({ seen += "success:$it" }, { seen += "error:${it.code}" }, { seen += "complete" })
        return seen
    }

    @Test
    fun asyncCallRunsCompleteFirstThenSuccessOrError() {
        // complete runs before success, so work in complete cannot rely on the result handler
        // having run.
        assertEquals(listOf("complete", "success:ok"), outcome(Calls.response("ok")))
        // an empty body is an error, not a success
        assertEquals(listOf("complete", "error:404"), outcome(Calls.response(null as String?)))
        // An ApiException keeps its own code.
        assertEquals(listOf("complete", "error:44"), outcome(Calls.failure<String>(ApiException("44", "请实名"))))
        // An IOException is reported as NETWORK_ERROR.
        assertEquals(listOf("complete", "error:${ApiException.NETWORK_ERROR}"), outcome(Calls.failure<String>(IOException("down"))))
        // a closed socket (a cancelled call) reports nothing, other socket errors do
        assertEquals(listOf("complete"), outcome(Calls.failure<String>(SocketException("Socket closed"))))
        // The silencing depends on the message text: a SocketException without a message still
        // reports NETWORK_ERROR.
        assertEquals(listOf("complete", "error:${ApiException.NETWORK_ERROR}"), outcome(Calls.failure<String>(SocketException())))
    }

    @Test
    fun converterThrowsApiExceptionForEveryCodeButSuccess() {
        val type = object : TypeToken<BaseResp<RedPointEntity>>() {}.type
        // The Retrofit instance is only an argument to the converter; its base URL is never
        // contacted.
        val retrofit = Retrofit.Builder().baseUrl("http://127.0.0.1/").build()
        val converter = BaseConverterFactory.create().responseBodyConverter(type, arrayOf(), retrofit)

        @Suppress("UNCHECKED_CAST")
        val ok = converter.convert("""{"code":"200","msg":"ok","data":{"is_new_id":"7"}}""".toResponseBody()) as BaseResp<RedPointEntity>
        // code is a string in the JSON. With "200", data is parsed into the type from the
        // TypeToken, so is_new_id reads back as 7.
        assertEquals("7", ok.data!!.is_new_id)
        // Any other code throws instead of returning, carrying the server's msg. Code 44 sets
        // isNeedRealName.
        val e = assertThrows(ApiException::class.java) {
            converter.convert("""{"code":"44","msg":"请先实名"}""".toResponseBody())
        }
        assertTrue(e.isNeedRealName)
        assertEquals("请先实名", e.msg)
        // Malformed JSON is not wrapped: Gson's JsonParseException comes through as it is.
        assertThrows(JsonParseException::class.java) { converter.convert("not json".toResponseBody()) }
    }

    @Test
    fun throwableHandlerMapsEachKindToItsCode() {
        val apiException = ApiException(ApiException.TOKEN_OUT_DATE, "过期")
        // An ApiException is returned as the same instance.
        assertSame(apiException, ThrowableHandler.handleThrowable(apiException))
        val http = HttpException(Response.error<Any>(502, "".toResponseBody()))
        // An HttpException keeps its HTTP status as the code string, here 502.
        assertEquals("502", ThrowableHandler.handleThrowable(http).code)
        assertEquals(ApiException.PARSE_ERROR, ThrowableHandler.handleThrowable(JsonParseException("x")).code)
        assertEquals(ApiException.NETWORK_ERROR, ThrowableHandler.handleThrowable(IOException()).code)
        // An exception of no mapped kind falls through to UNKNOWN.
        assertEquals(ApiException.UNKNOWN, ThrowableHandler.handleThrowable(IllegalStateException("x")).code)
    }
}
