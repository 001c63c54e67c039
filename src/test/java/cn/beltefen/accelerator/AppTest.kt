/*
 * Base class for the Robolectric tests. Before each test it creates the app's VPN service and
 * registers the binder that service returns, so that binding from MainActivity reaches it. It then
 * launches MainActivity with the launcher intent. Subclasses reach the JavaScript bridge and the
 * last loaded page through the WebView shadow, and drive asynchronous work with idle and until.
 * TunBuilder shadows VpnService.Builder and records routes and allowed apps in lists shared by all
 * tests, which launch clears.
 */
package cn.beltefen.accelerator

import android.content.ComponentName
import android.content.Intent
import android.net.VpnService.Builder
import android.os.Looper
import android.os.ParcelFileDescriptor
import cn.beltefen.accelerator.bg.BaseService
import cn.beltefen.accelerator.bg.VpnService
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import java.io.FileOutputStream
import java.net.InetAddress

/** Starts MainActivity as the launcher does, with the VPN service bound as the host binds it, and hands out the bridge. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AppTest.TunBuilder::class])
abstract class AppTest {
    val app get() = RuntimeEnvironment.getApplication()
    lateinit var controller: ActivityController<MainActivity>
    val activity get() = controller.get()
    /**
     * JUnit makes a new instance for each test, so each test gets a fresh service.
     */
    val service = Robolectric.buildService(VpnService::class.java).create()
    /**
     * The object MainActivity registered as the JavaScript interface named android, cast to its
     * own class.
     */
    val bridge get() = shadowOf(activity.mWebView).getJavascriptInterface("android") as MainActivity.JsInteration
    val page get() = shadowOf(activity.mWebView).lastLoadedUrl

    @Before
    fun launch() {
        TunBuilder.routes.clear()
        TunBuilder.apps.clear()
        // The binder must be registered before setup, because the activity binds while it starts.
        val binder = service.get().onBind(Intent(BaseService.ACTION_SERVICE))
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, VpnService::class.java), binder)
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)
        controller = Robolectric.buildActivity(MainActivity::class.java, launcher).setup()
        idle()
    }

    @After
    fun close() {
        controller.destroy()
        service.destroy()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper until [done] holds, for at most [ms] of real time. */
    fun until(ms: Long = 10000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + ms
        while (!done()) {
            // The check comes before each idle. With the default 10000 ms and 20 ms sleeps, that
            // allows roughly 500 passes.
            check(System.currentTimeMillis() < end) { "timed out" }
            idle()
            Thread.sleep(20)
        }
    }

    /** The host's TUN device: establish() gives a pipe with 2048 bytes of packets in it. */
    @Implements(Builder::class)
    class TunBuilder {
        companion object {
            val routes = mutableListOf<String>()
            val apps = mutableListOf<String>()
        }

        @RealObject
        lateinit var builder: Builder

        @Implementation
        fun addRoute(address: InetAddress, prefix: Int) = builder.also { routes.add("${address.hostAddress}/$prefix") }

        @Implementation
        fun addAllowedApplication(packageName: String) = builder.also { apps.add(packageName) }

        @Implementation
        fun establish(): ParcelFileDescriptor {
            val pipe = ParcelFileDescriptor.createPipe()
            // Written before the read end is returned, so a reader finds 2048 zero bytes at once.
            FileOutputStream(pipe[1].fileDescriptor).write(ByteArray(2048))
            return pipe[0]
        }
    }
}
