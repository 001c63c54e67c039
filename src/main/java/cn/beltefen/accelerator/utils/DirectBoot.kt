package cn.beltefen.accelerator.utils

import cn.beltefen.accelerator.Core
import cn.beltefen.accelerator.database.ProfileManager
import cn.beltefen.accelerator.preference.DataStore
import cn.beltefen.accelerator.util.DataCacheUtils

// 把当前配置复制到设备加密存储，开机解锁前也能读到
object DirectBoot {
    fun update() {
        val profile = ProfileManager.getProfile(DataStore.profileId) ?: return
        DataCacheUtils.saveListCache(Core.app.createDeviceProtectedStorageContext(), arrayListOf(profile), "directBootProfile")
    }
}
