/*
 * Robolectric tests of WeChat and QQ sign-in, both started from the page with otherLoad. The
 * WeChat test installs a package carrying the signature read from the SDK's own constant so that
 * the SDK accepts it. It then sends WeChat's answer with MMessageActV2 and runs WXEntryActivity on
 * it. The QQ test registers an activity for the login action and returns results to MainActivity.
 * Both tests check the javascript: URL that carries the result to the page.
 */
package cn.beltefen.accelerator

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.os.Bundle
import cn.beltefen.accelerator.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelmsg.SendAuth
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class LoginTest : AppTest() {
    /** What the WeChat app sends back: a SendAuth response to the app's .wxapi.WXEntryActivity. */
    private fun weChatAnswers(errCode: Int, code: String?) {
        val resp = SendAuth.Resp().also { it.errCode = errCode; it.code = code }
        MMessageActV2.send(app, MMessageActV2.Args().also {
            it.targetPkgName = app.packageName
            it.bundle = Bundle().also { b -> resp.toBundle(b); b.putString("wx_token_key", "com.tencent.mm.openapi.token") }
        })
        // send only starts an activity, which Robolectric does not run, so the test builds
        // WXEntryActivity from that intent. idle then delivers the local broadcast to
        // MainActivity.
        Robolectric.buildActivity(WXEntryActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        idle()
    }

    // the WeChat app's certificate, which the SDK checks the installed app against
    private val weChatSignature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm")
        .getDeclaredField("WX_APP_SIGNATURE").also { it.isAccessible = true }.get(null) as String

    @Test
    fun weChatLogin() {
        bridge.otherLoad("WX")
        // Without the WeChat package installed, login stops at a toast.
        assertEquals("您还未安装微信客户端！", ShadowToast.getTextOfLatestToast())
        shadowOf(app.packageManager).installPackage(PackageInfo().also { it.packageName = "com.tencent.mm"; it.signatures = arrayOf(Signature(weChatSignature)) })
        bridge.otherLoad("WX")
        // Once the package is installed, the SDK starts WeChat's activity.
        assertEquals("com.tencent.mm", shadowOf(app).nextStartedActivity.component!!.packageName)

        weChatAnswers(0, "c0de")
        assertEquals("javascript:wxLoadResult({\"code\":\"c0de\"})", page)
        weChatAnswers(-2, null)
        // A cancelled login (errCode -2, no code) still reaches the page, with an empty code.
        assertEquals("javascript:wxLoadResult({\"code\":\"\"})", page)
    }

    @Test
    fun qqLogin() {
        val agent = ComponentName("com.tencent.mobileqq", "com.tencent.open.agent.AgentActivity")
        shadowOf(app.packageManager).addActivityIfNotPresent(agent)
        shadowOf(app.packageManager).addIntentFilterForActivity(agent, IntentFilter("com.tencent.open.agent.LOGIN"))

        bridge.otherLoad("QQ")
        val login = shadowOf(activity).nextStartedActivityForResult
        // 11101 is Tencent.REQUEST_LOGIN.
        assertEquals(11101, login.requestCode)
        // The QQ app returns its JSON under key_response, and the page gets it unchanged.
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK, Intent().putExtra("key_response", "{\"openid\":\"o1\"}"))
        assertEquals("javascript:qqLoadResult({\"openid\":\"o1\"})", page)

        bridge.otherLoad("QQ")
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        // On cancel the page gets qqLoadResult with a single space as its argument.
        assertEquals("javascript:qqLoadResult( )", page)
    }
}
