package app.network

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Url

/**
 * The page at a full URL as text, fetched as a desktop or a mobile browser would.
 */
interface NetService {
    @Headers("User-Agent: Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0 Safari/537.36")
    @GET
    fun bodyDesktop(@Url url: String): Call<String>

    @Headers("User-Agent: Mozilla/5.0 (Linux; Android 10; Mobile) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0 Mobile Safari/537.36")
    @GET
    fun bodyMobile(@Url url: String): Call<String>
}
