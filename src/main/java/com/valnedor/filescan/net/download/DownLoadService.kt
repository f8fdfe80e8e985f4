/*
 * Retrofit endpoint that fetches the given URL and streams the body instead of buffering it whole.
 */
package com.valnedor.filescan.net.download

import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Streaming
import retrofit2.http.Url

interface DownLoadService {
    @GET
    @Streaming
    suspend fun downloadFile(@Url url: String): Response<ResponseBody>
}
