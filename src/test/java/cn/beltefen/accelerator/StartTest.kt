/*
 * Checks the launch as the launcher does it: the app class, the entry URL loaded, the start line
 * in the log, and the splash, which hides once the page reports progress 100. A back press goes to
 * the page's backTop function when the page defines one.
 */
package cn.beltefen.accelerator

import android.view.View
import android.widget.ImageView
import cn.beltefen.accelerator.basedate.Constant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class StartTest : AppTest() {
    @Test
    fun startShowsThePageWithTheBridgeAndHidesTheSplashWhenLoaded() {
        assertTrue(app is AcceleratorApp)
        assertEquals(app.getString(R.string.app_entry_url), page)
        assertTrue(Constant.LOGCAT.contains("加速器启动."))
        val splash = activity.findViewById<ImageView>(R.id.iv_splash)
        assertEquals(View.VISIBLE, splash.visibility)
        shadowOf(activity.mWebView).webChromeClient!!.onProgressChanged(activity.mWebView, 100)
        assertEquals(View.GONE, splash.visibility)

        activity.onBackPressedDispatcher.onBackPressed()
        assertEquals("if (typeof backTop === 'function') { backTop(); }", shadowOf(activity.mWebView).lastEvaluatedJavascript)
    }
}
