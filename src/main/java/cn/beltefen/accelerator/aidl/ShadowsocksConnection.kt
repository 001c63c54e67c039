package cn.beltefen.accelerator.aidl

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.os.RemoteException
import cn.beltefen.accelerator.bg.BaseService
import cn.beltefen.accelerator.bg.VpnService

// 绑定 VPN 服务，把它的状态和流量转给 Callback
class ShadowsocksConnection(private val listenForDeath: Boolean) : ServiceConnection, IBinder.DeathRecipient {
    interface Callback {
        fun stateChanged(state: BaseService.State, profileName: String?, msg: String?)
        fun trafficUpdated(profileId: Long, stats: TrafficStats)
        fun trafficPersisted(profileId: Long)
        fun onServiceConnected(service: IShadowsocksService)
        fun onServiceDisconnected()
        fun onBinderDied()
    }

    private var connectionActive = false
    private var callback: Callback? = null
    private var binder: IBinder? = null
    private var service: IShadowsocksService? = null
    private var bandwidthTimeout = 0L

    private val serviceCallback = object : IShadowsocksServiceCallback.Stub() {
        override fun stateChanged(state: Int, profileName: String?, msg: String?) {
            callback?.stateChanged(BaseService.State.values()[state], profileName, msg)
        }

        override fun trafficUpdated(profileId: Long, stats: TrafficStats) {
            callback?.trafficUpdated(profileId, stats)
        }
    }

    fun connect(context: Context, callback: Callback) {
        if (connectionActive) return
        connectionActive = true
        this.callback = callback
        context.bindService(Intent(context, VpnService::class.java).setAction(BaseService.ACTION_SERVICE), this, Context.BIND_AUTO_CREATE)
    }

    fun disconnect(context: Context) {
        unregisterCallback()
        if (connectionActive) context.unbindService(this)
        connectionActive = false
        if (listenForDeath) binder?.unlinkToDeath(this, 0)
        binder = null
        service = null
        callback = null
    }

    fun setBandwidthTimeout(timeout: Long) {
        try {
            if (timeout > 0) service?.startListeningForBandwidth(serviceCallback, timeout)
            else service?.stopListeningForBandwidth(serviceCallback)
        } catch (_: RemoteException) {
        }
        bandwidthTimeout = timeout
    }

    override fun onServiceConnected(name: ComponentName?, binder: IBinder) {
        this.binder = binder
        if (listenForDeath) binder.linkToDeath(this, 0)
        val service = IShadowsocksService.Stub.asInterface(binder)
        this.service = service
        service.registerCallback(serviceCallback)
        if (bandwidthTimeout > 0) service.startListeningForBandwidth(serviceCallback, bandwidthTimeout)
        callback!!.onServiceConnected(service)
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        unregisterCallback()
        callback?.onServiceDisconnected()
        service = null
        binder = null
    }

    override fun binderDied() {
        service = null
        callback?.onBinderDied()
    }

    private fun unregisterCallback() {
        try {
            service?.unregisterCallback(serviceCallback)
        } catch (_: RemoteException) {
        }
    }
}
