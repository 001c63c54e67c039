/*
 * Robolectric tests of what MainActivity exposes to its page through the android bridge: client
 * information, the Rc4 payload codec, the installed-app list, best-ping selection, the log,
 * navigation and URL handling, and network details read through Utils. Each test uses shadows of
 * the package manager, the WiFi and connectivity services and toasts to set up what a method
 * reads. It then checks the return value, the page loaded into the WebView or the activity
 * started.
 */
package cn.beltefen.accelerator

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.net.ConnectivityManager
import android.net.DhcpInfo
import android.net.wifi.WifiManager
import cn.beltefen.accelerator.util.ToastUtil
import cn.beltefen.accelerator.util.Utils
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class BridgeTest : AppTest() {
    @Test
    fun clientInfo() {
        // Called twice to check that the hardware id is the same between calls.
        assertEquals(bridge.getHareware(), bridge.getHareware())
        assertEquals("1.2.0", bridge.getClientVersion())
        assertEquals("guanwang", bridge.getChannel())
    }

    @Test
    fun payloadCodecRoundTripsAndUsesRc4() {
        val text = "{\"msg\":\"加速成功\",\"code\":0}"
        // The encoding must change the text, and decodeMethon must restore it exactly, Chinese
        // text included.
        val encoded = bridge.encodeMethon(text)
        assertNotEquals(text, encoded)
        assertEquals(text, bridge.decodeMethon(encoded))
        // RC4's published test vector: key "Key", plaintext "Plaintext"
        val cipher = cn.beltefen.accelerator.util.Rc4.encry_RC4_byte("Plaintext", "Key")
        assertEquals("bbf316e8d940af0ad3", cipher.joinToString("") { "%02x".format(it) })
    }

    @Test
    fun installedAppsListsLaunchableOnes() {
        val game = ComponentName("com.example.game", "com.example.game.Main")
        // An installed package alone is not enough; the activity and its MAIN/LAUNCHER filter
        // added below make it launchable.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = game.packageName
            applicationInfo = android.content.pm.ApplicationInfo().apply { packageName = game.packageName; nonLocalizedLabel = "Game" }
        })
        shadowOf(app.packageManager).addActivityIfNotPresent(game)
        shadowOf(app.packageManager).addIntentFilterForActivity(game, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        // getAllPackages returns a JSON object that maps package name to label.
        assertEquals("Game", JSONObject(bridge.getAllPackages()).getString("com.example.game"))
    }

    @Test
    fun bestPingWaitsThenGivesTheFastestAnsweringNodeAndRefusesEmptyInput() {
        // ping refuses the broadcast address at once: a node that fails is never the best
        bridge.getBestPing("255.255.255.255,127.0.0.2")
        // -1 means the pings are still running, so getBestPing returns before they finish.
        assertEquals("-1", bridge.getBestPingResult())
        until { bridge.getBestPingResult() != "-1" }
        assertEquals("127.0.0.2", bridge.getBestPingResult())
        // An empty list gives -2 at once, with nothing to wait for.
        bridge.getBestPing("")
        assertEquals("-2", bridge.getBestPingResult())
    }

    @Test
    fun logCollectsShowsAndClears() {
        activity.addLog("page line")
        ToastUtil.addLog("utils line")
        val log = bridge.getLog()
        // The bridge joins log lines with the HTML break </br>, while LogActivity shows them with
        // newlines.
        assertTrue(log.contains("page line</br>") && log.contains("utils line</br>"))
        bridge.openLogPage()
        val started = shadowOf(activity).nextStartedActivity
        // openLogPage only starts LogActivity, so the test builds it from that intent to read the
        // text it shows.
        val page = Robolectric.buildActivity(LogActivity::class.java, started).setup().get()
        val shown = page.findViewById<android.widget.TextView>(R.id.tv_log).text.toString()
        assertTrue(shown.contains("page line\n") && shown.contains("utils line\n"))
        bridge.clearLog()
        assertEquals("", bridge.getLog())
    }

    @Test
    fun navigation() {
        bridge.openApp("com.example.absent")
        // An app that is not installed is reported with a toast instead of an exception.
        assertEquals("请安装后重试", ShadowToast.getTextOfLatestToast())
        bridge.changeUrl("http://localhost/next")
        assertEquals("http://localhost/next", page)
        assertEquals("ua/1", bridge.setAgent("ua/1"))

        // The client decides per URL: the alipays scheme goes to an outside activity, and the
        // app's own host stays in the WebView with the entry URL sent as Referer.
        val client = shadowOf(activity.mWebView).webViewClient
        client.shouldOverrideUrlLoading(activity.mWebView, "alipays://platformapi/startapp?x=1")
        assertEquals("alipays://platformapi/startapp?x=1", shadowOf(activity).nextStartedActivity.dataString)
        client.shouldOverrideUrlLoading(activity.mWebView, "http://localhost/pay")
        assertEquals("http://localhost/pay", page)
        assertEquals(app.getString(R.string.app_entry_url), shadowOf(activity.mWebView).lastAdditionalHttpHeaders["Referer"])
        // another site never gets the bridge: it opens in the browser
        client.shouldOverrideUrlLoading(activity.mWebView, "http://other.example/page")
        assertEquals("http://other.example/page", shadowOf(activity).nextStartedActivity.dataString)
        assertEquals("http://localhost/pay", page)
        bridge.openUrl("http://localhost/out")
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).nextStartedActivity.action)
        // From here startActivity throws when no activity resolves the intent, so the next call
        // shows that openUrl copes with that.
        shadowOf(app).checkActivities(true)
        bridge.openUrl("nohandler://x") // no app opens it: nothing happens, no crash
        bridge.finishApp()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun networkInfoReadsTheRightInterfaceAndNeedsNoNetwork() {
        // lo (127.0.0.1/8) is not the first active interface on these machines
        assertEquals("255.0.0.0", Utils.getIpAddressMaskForInterfaces("lo"))
        shadowOf(app.getSystemService(WifiManager::class.java)).setDhcpInfo(DhcpInfo().apply { ipAddress = 0x0100007f }) // 127.0.0.1
        assertEquals("255.0.0.0", JSONObject(Utils.getWifiNetInfo(app)).getString("wifi-netmask"))
        // With no active network, getIpInfo gives an empty JSON object rather than failing.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        assertEquals("{}", Utils.getIpInfo())
    }
}
