package cn.beltefen.accelerator.acl

import cn.beltefen.accelerator.Core
import java.io.File
import java.net.InetAddress

// 规则文件：每行一个 IPv4 网段（a.b.c.d/n 或 a.b.c.d），其余行不走路由
class Acl(val file: File) {
    companion object {
        private val SUBNET = Regex("""(\d{1,3}(?:\.\d{1,3}){3})(?:/(\d{1,2}))?""")

        val customRules get() = Acl(File(Core.app.filesDir, "xianniu_rule.acl"))
    }

    val subnets: List<Pair<InetAddress, Int>>
        get() = if (!file.exists()) emptyList() else file.readLines().mapNotNull { line ->
            SUBNET.matchEntire(line.trim())?.let {
                Pair(InetAddress.getByName(it.groupValues[1]), it.groupValues[2].ifEmpty { "32" }.toInt())
            }
        }
}
