package cn.beltefen.accelerator.bg

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.ParcelFileDescriptor
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import cn.beltefen.accelerator.acl.Acl
import cn.beltefen.accelerator.aidl.IShadowsocksService
import cn.beltefen.accelerator.aidl.IShadowsocksServiceCallback
import cn.beltefen.accelerator.aidl.TrafficStats
import cn.beltefen.accelerator.database.ProfileManager
import cn.beltefen.accelerator.preference.DataStore
import cn.beltefen.accelerator.util.ToastUtil
import engine.PacketEngine
import java.io.IOException
import java.net.InetAddress

// 建立 VPN 接口，把它交给转发引擎；状态和流量报给绑定的客户端
class VpnService : android.net.VpnService() {
    private val handler = Handler(Looper.getMainLooper())
    private val callbacks = LinkedHashSet<IShadowsocksServiceCallback>()
    private val bandwidthListeners = HashMap<IShadowsocksServiceCallback, Long>()
    private var state = BaseService.State.Idle
    private var conn: ParcelFileDescriptor? = null
    private var engine: PacketEngine? = null

    private val closeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) = stopRunner()
    }

    private val binder = object : IShadowsocksService.Stub() {
        override fun getState() = this@VpnService.state.ordinal
        override fun registerCallback(cb: IShadowsocksServiceCallback) {
            callbacks.add(cb)
        }

        override fun unregisterCallback(cb: IShadowsocksServiceCallback) {
            callbacks.remove(cb)
            stopListeningForBandwidth(cb)
        }

        override fun startListeningForBandwidth(cb: IShadowsocksServiceCallback, timeout: Long) {
            bandwidthListeners[cb] = timeout
            scheduleTraffic()
        }

        override fun stopListeningForBandwidth(cb: IShadowsocksServiceCallback) {
            bandwidthListeners.remove(cb)
            scheduleTraffic()
        }
    }

    private val trafficTick = object : Runnable {
        override fun run() {
            val stats = TrafficStats(engine!!.rxTotal, engine!!.txTotal)
            bandwidthListeners.keys.toList().forEach { it.trafficUpdated(DataStore.profileId, stats) }
            scheduleTraffic()
        }
    }

    private fun scheduleTraffic() {
        handler.removeCallbacks(trafficTick)
        if (engine != null && bandwidthListeners.isNotEmpty()) handler.postDelayed(trafficTick, bandwidthListeners.values.minOrNull()!!)
    }

    override fun onCreate() {
        super.onCreate()
        LocalBroadcastManager.getInstance(this).registerReceiver(closeReceiver, IntentFilter(BaseService.ACTION_CLOSE))
    }

    override fun onBind(intent: Intent): IBinder? = if (intent.action == SERVICE_INTERFACE) super.onBind(intent) else binder

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (state.canStop) return START_NOT_STICKY
        changeState(BaseService.State.Connecting)
        try {
            val profile = ProfileManager.getProfile(DataStore.profileId) ?: throw IOException("no profile ${DataStore.profileId}")
            val builder = Builder()
                .setSession(profile.host)
                .setMtu(1500)
                .addAddress(InetAddress.getByName("172.19.0.1"), 30)
                .addDnsServer(InetAddress.getByName(profile.remoteDns))
            if (profile.proxyApps) profile.individual.split('\n').filter { it.isNotEmpty() }.forEach { builder.addAllowedApplication(it) }
            if (profile.route == "all") builder.addRoute(InetAddress.getByName("0.0.0.0"), 0)
            else Acl.customRules.subnets.forEach { builder.addRoute(it.first, it.second) }
            val fd = builder.establish() ?: throw IOException("establish() gave no interface")
            conn = fd
            engine = PacketEngine(fd, profile.host, profile.remotePort, profile.password, profile.method).also { it.start() }
            changeState(BaseService.State.Connected)
            scheduleTraffic()
        } catch (e: Exception) {
            ToastUtil.e("VpnService", "start: $e")
            stopRunner(e.message ?: e.toString())
        }
        return START_NOT_STICKY
    }

    private fun stopRunner(msg: String? = null) {
        if (state == BaseService.State.Idle || state == BaseService.State.Stopped) return
        changeState(BaseService.State.Stopping, msg)
        engine?.stop()
        engine = null
        scheduleTraffic()
        conn?.close()
        conn = null
        changeState(BaseService.State.Stopped, msg)
        stopSelf()
    }

    private fun changeState(state: BaseService.State, msg: String? = null) {
        this.state = state
        callbacks.toList().forEach { it.stateChanged(state.ordinal, null, msg) }
    }

    override fun onRevoke() = stopRunner()

    override fun onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(closeReceiver)
        stopRunner()
        super.onDestroy()
    }
}
