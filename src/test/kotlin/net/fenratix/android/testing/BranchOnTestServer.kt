/*
 * Moves each Branch REST call onto the test root: onTestServer keeps Branch's path and query but
 * takes the scheme, host and port from BaseRepository.baseUrl. call then runs the request on a
 * plain OkHttpClient and wraps the status and body in a BranchResponse. A root still at its
 * default, or an IOException, throws BranchRemoteException with ERR_BRANCH_NO_CONNECTIVITY.
 */
package net.fenratix.android.testing

import io.branch.referral.BranchError
import io.branch.referral.network.BranchRemoteInterface
import net.fenratix.android.api.BaseRepository
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import java.io.IOException

/**
 * Branch's link service as the tests have it: Branch's calls go, by their path ("POST /v1/url"), to the
 * test's server (TestBackend), which answers them like the app's own calls, with 404 unless the test says
 * otherwise. With no test server they fail as they do offline. Nothing reaches Branch's service.
 */
class BranchOnTestServer : BranchRemoteInterface() {

    private val client = OkHttpClient()

    override fun doRestfulGet(url: String): BranchResponse = call(Request.Builder().url(onTestServer(url)).build())

    override fun doRestfulPost(url: String, payload: JSONObject): BranchResponse = call(Request.Builder()
        .url(onTestServer(url)).post(payload.toString().toRequestBody("application/json".toMediaType())).build())

    private fun onTestServer(url: String): HttpUrl {
        // The root is at DEFAULT_BASE_URL whenever no test rule has pointed it elsewhere, because
        // TestBackend and StandIn put it back in after. In that case the call fails before any
        // request is built.
        if (BaseRepository.baseUrl == BaseRepository.DEFAULT_BASE_URL) {
            throw BranchRemoteException(BranchError.ERR_BRANCH_NO_CONNECTIVITY)
        }
        val branch = url.toHttpUrl()
        // For example, Branch's /v1/url?x=1 keeps that path and query on the root's host and port;
        // any path the root has of its own, such as /api/, is replaced rather than prefixed.
        return BaseRepository.baseUrl.toHttpUrl().newBuilder().encodedPath(branch.encodedPath).encodedQuery(branch.encodedQuery).build()
    }

    private fun call(request: Request): BranchResponse = try {
        // Every status, 404 included, reaches Branch as an ordinary response; only an IOException
        // becomes the no-connectivity error.
        client.newCall(request).execute().use { BranchResponse(it.body?.string(), it.code) }
    } catch (e: IOException) {
        throw BranchRemoteException(BranchError.ERR_BRANCH_NO_CONNECTIVITY)
    }
}
