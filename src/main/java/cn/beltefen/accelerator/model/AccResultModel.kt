package cn.beltefen.accelerator.model

import com.google.gson.Gson

// 加速状态，getAccAndTokenResult 以 JSON 交给页面
class AccResultModel {
    var acc_result = ""
    var code: String? = ""
    var msg = ""
    var delay = 0
    var min_delay = 1000
    var max_delay = 0
    var avg_delay = 0
    var loss_rate = 0
    var max_loss_rate = 0
    var avg_loss_rate = 0
    var recv_bytes = 0
    var send_bytes = 0
    var bandwidth = 0

    override fun toString(): String = Gson().toJson(this)
}
