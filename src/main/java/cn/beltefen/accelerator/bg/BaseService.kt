package cn.beltefen.accelerator.bg

object BaseService {
    const val ACTION_SERVICE = "cn.beltefen.accelerator.SERVICE"
    const val ACTION_CLOSE = "cn.beltefen.accelerator.CLOSE"

    // 序号即服务报给客户端的 int
    enum class State(val canStop: Boolean = false) {
        Idle,
        Connecting(true),
        Connected(true),
        Stopping,
        Stopped,
    }
}
