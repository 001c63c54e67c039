package cn.beltefen.accelerator

import java.io.File

object CacheManager {
    // 清空目录里的内容，目录本身保留
    fun clearCache(dir: File) {
        dir.listFiles()?.forEach { it.deleteRecursively() }
    }
}
