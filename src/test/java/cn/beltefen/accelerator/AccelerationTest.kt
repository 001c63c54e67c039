/*
 * Robolectric tests of acceleration driven through the page bridge: startAcc with a line
 * description in JSON, the exchange with a local ControlServer, building the VPN interface, status
 * reports and stopAcc. model builds that JSON, with the rules Rc4-encrypted and Base64-encoded.
 * accelerate then plays the host's part: it finds the service start intent and calls
 * onStartCommand itself. Results are read back as JSON from getAccAndTokenResult, and where timers
 * matter the main looper runs on Robolectric's fake clock.
 */
package cn.beltefen.accelerator

import android.content.Intent
import android.os.Looper
import cn.beltefen.accelerator.basedate.Constant
import cn.beltefen.accelerator.database.ProfileManager
import cn.beltefen.accelerator.preference.DataStore
import cn.beltefen.accelerator.util.AcceleratorModel
import cn.beltefen.accelerator.util.AccinfoModel
import cn.beltefen.accelerator.util.DataCacheUtils
import cn.beltefen.accelerator.util.Rc4
import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowVpnService
import server.ControlServer
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.time.Duration
import java.util.Base64

class AccelerationTest : AppTest() {
    /**
     * Port 0 lets the system pick a free port, read back through server.port. Only user1 with
     * token1 is accepted, which refusedAccountFails relies on.
     */
    private val server = ControlServer(0, mapOf("user1" to "token1"))

    @After
    fun stopServer() = server.close()

    /**
     * rules can be inline lines or an address to download them from. user and port can be
     * overridden so that a test can give an unknown account or a closed port.
     */
    private fun model(rules: String, user: String = "user1", port: Int = server.port) = JSONObject()
        .put("speed_ip", "127.0.0.1").put("mobile_port", port).put("line_user", user).put("line_token", "token1")
        .put("game_name", "com.example.game").put("game_name_dependence", "com.example.voice;")
        .put("bandwidth", "512k/512k").put("vpn_prefix", "#dns_mode=0;dns_server=1.1.1.1")
        .put("sock_rule_cry", Base64.getEncoder().encodeToString(Rc4.encry_RC4_byte(rules, "RC4_KEY_PLACEHOLDER")))
        .toString()

    private fun result() = JSONObject(bridge.getAccAndTokenResult())

    /**
     * Moves the main looper's fake clock forward and runs the timers due within ms, without
     * waiting in real time.
     */
    private fun advance(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** startAcc up to the VPN service's start, which the host runs. */
    private fun accelerate(json: String) {
        // A null prepare result means consent is already given, so no consent activity is needed
        // before the start.
        ShadowVpnService.setPrepareResult(null)
        bridge.startAcc(json)
        var start: Intent? = null // the host records the binding too
        // Popping started intents until one has no action skips the recorded binding. until
        // repeats because the start may be requested some time after startAcc returns.
        until { start = generateSequence { shadowOf(app).nextStartedService }.firstOrNull { it.action == null }; start != null }
        // Robolectric does not run started services on its own, so the intent is handed to the
        // service that AppTest built.
        service.get().onStartCommand(start, 0, 1)
        idle()
    }

    @Test
    fun startReportStatusThenStop() {
        accelerate(model("[proxy_list]\n10.1.0.0/16\n10.2.3.0/24\n"))
        assertEquals(listOf("0", "0", "加速成功"), result().let { listOf(it["acc_result"], it["code"], it["msg"]) })
        assertEquals(listOf("10.1.0.0/16", "10.2.3.0/24"), AppTest.TunBuilder.routes)
        assertEquals(setOf("com.example.game", "com.example.voice"), AppTest.TunBuilder.apps.toSet())
        // The model asks for 512k/512k, and the cached line must show 1024k, which is 512 + 512.
        assertEquals("1024k", (DataCacheUtils.loadListCache(app, "sockets")[0] as AcceleratorModel).bandwidth)
        val profile = ProfileManager.getProfile(DataStore.profileId)!!
        // host comes from speed_ip and remoteDns from dns_server inside vpn_prefix.
        assertEquals(listOf("127.0.0.1", "1.1.1.1"), listOf(profile.host, profile.remoteDns))

        // Each pass advances the fake clock half a second so that periodic reporting runs. The
        // loop ends once min_delay has moved off 1000 and send_bytes shows 2, which is the 2048
        // bytes TunBuilder put in the pipe counted per 1024.
        until { advance(500); result().getInt("min_delay") != 1000 && result().getInt("send_bytes") == 2 }

        bridge.stopAcc()
        // Two commands by then: the cmd=0 start and the cmd=2 stop.
        until { server.commands.size == 2 }
        assertEquals(listOf("2", "停止加速成功"), result().let { listOf(it["acc_result"], it["msg"]) })
        // The stop names the session and data port the server returned, which the profile holds as
        // password and remotePort.
        assertEquals("cmd=2;sessionid=${profile.password};port=${profile.remotePort}", server.commands[1])
        assertEquals(0, server.openSessions())
    }

    @Test
    fun rulesFromAnAddressAreDownloadedFirst() {
        val web = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // A length of 0 in sendResponseHeaders means a chunked body of any length.
        web.createContext("/rules.acl") { it.sendResponseHeaders(200, 0); it.responseBody.use { out -> out.write("10.9.0.0/16\n".toByteArray()) } }
        web.start()
        try {
            accelerate(model("http://127.0.0.1:${web.address.port}/rules.acl"))
        } finally {
            // The server is needed only until the rules are fetched, and accelerate has returned
            // by then.
            web.stop(0)
        }
        assertEquals(listOf("10.9.0.0/16"), AppTest.TunBuilder.routes)
    }

    @Test
    fun starRulesRouteEverything() {
        accelerate(model("*"))
        // A lone * as rules becomes one route covering every IPv4 address.
        assertEquals(listOf("0.0.0.0/0"), AppTest.TunBuilder.routes)
    }

    @Test
    fun refusedAccountFails() {
        // Here the server refuses the account, so the VPN service is never started.
        bridge.startAcc(model("*", user = "nobody"))
        until { result()["acc_result"] == "2" }
        assertEquals("账号验证失败", result()["msg"])
    }

    @Test
    fun silentServerFailsAfter16Seconds() {
        // Binding port 0 and closing it at once leaves a port with nothing listening.
        val closed = ServerSocket(0).use { it.localPort }
        bridge.startAcc(model("*", port = closed))
        // Real time for the attempts on other threads. The empty acc_result afterwards shows that
        // no failure is reported before the timeout.
        Thread.sleep(500)
        idle()
        assertEquals("", result()["acc_result"])
        // 16 seconds on the fake clock reach the timeout that the test name gives.
        advance(16000)
        until { result()["acc_result"] == "2" }
    }

    @Test
    fun vpnFailureIsReported() {
        ProfileManager.clear()
        // With no profile stored, the start fails inside this call, and acc_result is already 2
        // right after it.
        service.get().onStartCommand(null, 0, 1)
        assertEquals("2", result()["acc_result"])
        assertTrue(Constant.LOGCAT.contains("加速失败，请重新加速---> Error to start VPN service: no profile"))
    }

    @Test
    fun lineInfoWithRealnameAndSlaveLinesIsCached() {
        // Both nested beans are filled, so the cache must store them too.
        val info = AccinfoModel().apply { realname_info = AccinfoModel.RealnameInfoBean(); slave_line = arrayListOf(AccinfoModel.SlaveLineBean()) }
        DataCacheUtils.saveListCache(app, listOf(info), "accinfo")
        assertEquals(1, DataCacheUtils.loadListCache(app, "accinfo").size)
    }
}
