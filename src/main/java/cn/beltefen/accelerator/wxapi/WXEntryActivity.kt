/*
 * Handles the intent WeChat sends back. onCreate passes it to the SDK with this activity as
 * handler and then finishes at once, showing nothing. Only SendAuth (login) responses go on, as a
 * local broadcast that carries errCode and code for MainActivity; other requests and responses are
 * dropped.
 */
package cn.beltefen.accelerator.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import cn.beltefen.accelerator.MainActivity
import cn.beltefen.accelerator.R
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

// 微信回调：登录结果以本地广播交给 MainActivity
class WXEntryActivity : Activity(), IWXAPIEventHandler {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WXAPIFactory.createWXAPI(this, getString(R.string.AppID)).handleIntent(intent, this)
        finish()
    }

    override fun onReq(req: BaseReq) {}

    override fun onResp(resp: BaseResp) {
        if (resp is SendAuth.Resp) {
            // code can be null, as on a cancelled login (errCode -2 in LoginTest), and is put into
            // the intent as it is.
            LocalBroadcastManager.getInstance(this).sendBroadcast(Intent(MainActivity.BROADCAST_ACTION_WEIXIN_TOKEN)
                .putExtra("errCode", resp.errCode)
                .putExtra("code", resp.code))
        }
    }
}
