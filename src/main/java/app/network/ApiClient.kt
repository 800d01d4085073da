/*
 * Builds Retrofit NetService instances against one fixed base URL, with a scalars converter so
 * bodies map to strings and primitives. createService reuses one shared OkHttpClient with a
 * 20-second connect timeout and 60-second write and read timeouts. createServiceWithTimeouts
 * builds a fresh client on every call, using the timeouts it is given.
 */
package app.network

import java.util.concurrent.TimeUnit
import retrofit2.converter.scalars.ScalarsConverterFactory
import okhttp3.OkHttpClient
import retrofit2.Retrofit

object ApiClient {
    
    /**
     * Created once, on first access to the object, so every service from createService shares its
     * connection pool.
     */
    private val client = OkHttpClient.Builder().apply {
        connectTimeout(20, TimeUnit.SECONDS)
        writeTimeout(60, TimeUnit.SECONDS)
        readTimeout(60, TimeUnit.SECONDS)
    }.build()
    
    fun createService(): NetService {
        val retrofit = Retrofit.Builder()
            .addConverterFactory(ScalarsConverterFactory.create())
            .client(client)
            .baseUrl("http://server.example")
            .build()
        return retrofit.create(NetService::class.java)
    }
    
    /**
     * All three values are in seconds, and 0 means no limit. For example, (5, 30, 30) caps
     * connecting at 5 seconds. A negative value makes OkHttp throw IllegalArgumentException.
     */
    fun createServiceWithTimeouts(connectTimeout: Int, writeTimeout: Int, readTimeout: Int): NetService {
        val clientWithTimeouts = OkHttpClient.Builder().apply {
            connectTimeout(connectTimeout.toLong(), TimeUnit.SECONDS)
            writeTimeout(writeTimeout.toLong(), TimeUnit.SECONDS)
            readTimeout(readTimeout.toLong(), TimeUnit.SECONDS)
        }.build()
        
        val retrofit = Retrofit.Builder()
            .addConverterFactory(ScalarsConverterFactory.create())
            .client(clientWithTimeouts)
            .baseUrl("http://server.example")
            .build()
        return retrofit.create(NetService::class.java)
    }
}
