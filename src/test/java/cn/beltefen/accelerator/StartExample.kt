/*
 * Asserts nothing. Each line only prints, reading the page URL, the splash visibility, the bridge
 * class with its client version, and Constant.LOGCAT after AppTest's launch.
 */
package cn.beltefen.accelerator

import android.view.View
import cn.beltefen.accelerator.basedate.Constant
import org.junit.Test

/** The start example (not part of the test run): `mvn -q test -Dtest=StartExample` launches MainActivity as the launcher does and prints what the screen holds. */
class StartExample : AppTest() {
    @Test
    fun start() {
        println("page loaded: $page")
        println("splash: " + if (activity.findViewById<View>(R.id.iv_splash).visibility == View.VISIBLE) "shown" else "hidden")
        println("bridge android: ${bridge.javaClass.name}, client version ${bridge.getClientVersion()}")
        println("log: ${Constant.LOGCAT}")
    }
}
