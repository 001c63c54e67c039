package cn.beltefen.accelerator

import android.app.Application
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import cn.beltefen.accelerator.bg.BaseService
import cn.beltefen.accelerator.bg.VpnService

object Core {
    lateinit var app: Application
    var mLogger = ""

    fun init(app: Application) {
        this.app = app
    }

    fun startService() = app.startService(Intent(app, VpnService::class.java))

    fun stopService() = LocalBroadcastManager.getInstance(app).sendBroadcast(Intent(BaseService.ACTION_CLOSE))
}
