/*
 * Starts the VPN service through Core, first asking the user for VPN consent only when
 * VpnService.prepare returns a consent intent. getSynchronousResult stores that intent and returns
 * null so that the launcher goes on to createIntent, which relies on the intent being set.
 * parseResult starts the service only on RESULT_OK.
 */
package cn.beltefen.accelerator.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.VpnService
import androidx.activity.result.contract.ActivityResultContract
import cn.beltefen.accelerator.Core

// 先取得 VPN 授权再启动服务
class StartService : ActivityResultContract<Void?, Boolean>() {
    private var consent: Intent? = null

    override fun getSynchronousResult(context: Context, input: Void?): SynchronousResult<Boolean>? {
        consent = VpnService.prepare(context)
        if (consent != null) return null
        Core.startService()
        return SynchronousResult(true)
    }

    override fun createIntent(context: Context, input: Void?) = consent!!

    override fun parseResult(resultCode: Int, intent: Intent?) =
        (resultCode == Activity.RESULT_OK).also { if (it) Core.startService() }
}
