package cn.beltefen.accelerator

import android.app.Application

class AcceleratorApp : Application() {
    override fun onCreate() {
        super.onCreate()
        Core.init(this)
    }
}
