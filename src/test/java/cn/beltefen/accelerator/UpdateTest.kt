/*
 * Robolectric tests of updating the app through the bridge. updateApp asks for storage permission,
 * downloads the APK from a local HTTP server and reports progress to the page; installApp then
 * opens the file with the package installer. One route serves a 300000-byte body in full, and the
 * other cuts it after 1000 bytes so that the download fails. The file in
 * filesDir/xianniu/cache/update.apk must exist only after a complete download.
 */
package cn.beltefen.accelerator

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import cn.beltefen.accelerator.util.OkhttpUtils
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pub.devrel.easypermissions.AppSettingsDialogHolderActivity
import java.io.File
import java.net.InetSocketAddress

class UpdateTest : AppTest() {
    /**
     * Byte values 0 to 255 repeating, so a copy with a wrong offset or length does not compare
     * equal.
     */
    private val apk = ByteArray(300000) { it.toByte() }
    private val web = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/app.apk") { it.sendResponseHeaders(200, apk.size.toLong()); it.responseBody.use { out -> out.write(apk) } }
        // Announces the full length but writes only 1000 bytes and closes, so the client sees the
        // body end early.
        createContext("/broken.apk") { it.sendResponseHeaders(200, apk.size.toLong()); it.responseBody.write(apk, 0, 1000); it.close() }
        start()
    }
    private val downloaded = File(RuntimeEnvironment.getApplication().filesDir, "xianniu/cache/update.apk")

    @After
    fun stopWeb() = web.stop(0)

    @Test
    fun updateAsksForStorageThenDownloadsWithProgressAndInstalls() {
        bridge.updateApp("http://127.0.0.1:${web.address.port}/app.apk")
        val asked = shadowOf(activity).lastRequestedPermission
        assertTrue(asked.requestedPermissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE))
        // denied: not asked again, the settings dialog is offered instead
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(2) { PackageManager.PERMISSION_DENIED })
        assertSame(asked, shadowOf(activity).lastRequestedPermission)
        assertEquals(AppSettingsDialogHolderActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        bridge.updateApp("http://127.0.0.1:${web.address.port}/app.apk")
        // Progress reaches the page as javascript:progress calls, and 100 marks the finished
        // download.
        until { page == "javascript:progress({\"progress\":100})" }
        bridge.installApp()
        val install = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        // Reading the install intent's content URI must give exactly the served bytes.
        assertArrayEquals(apk, app.contentResolver.openInputStream(install.data!!)!!.readBytes())
    }

    @Test
    fun failedDownloadLeavesNothingToInstall() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        bridge.updateApp("http://127.0.0.1:${web.address.port}/broken.apk")
        // A short real-time wait so that the download call is queued before waiting for OkHttp's
        // dispatcher to have no running calls.
        Thread.sleep(200)
        until { OkhttpUtils.getInstance().client.dispatcher.runningCallsCount() == 0 }
        // A failed download must not leave a partial file behind.
        assertFalse(downloaded.exists())
        bridge.installApp()
        // With no file, installApp starts nothing.
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
