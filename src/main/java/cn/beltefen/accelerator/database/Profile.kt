package cn.beltefen.accelerator.database

import java.io.Serializable

class Profile(
    var id: Long = 0,
    var host: String = "",
    var remotePort: Int = 0,
    var password: String = "",
    var method: String = "",
    var route: String = "all",
    var remoteDns: String = "8.8.8.8",
    var ipv6: Boolean = false,
    var proxyApps: Boolean = false,
    var udpdns: Boolean = false,
    var individual: String = ""
) : Serializable
