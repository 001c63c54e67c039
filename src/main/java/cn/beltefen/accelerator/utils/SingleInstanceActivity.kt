package cn.beltefen.accelerator.utils

import androidx.activity.ComponentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

// 同一 Activity 只留一个活着的实例
object SingleInstanceActivity : LifecycleEventObserver {
    private val active = HashSet<Class<*>>()

    fun <T : ComponentActivity> register(activity: T): T? = if (active.add(activity.javaClass)) {
        activity.lifecycle.addObserver(this)
        activity
    } else {
        activity.finish()
        null
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_DESTROY) active.remove(source.javaClass)
    }
}
