package cn.beltefen.accelerator.preference

import android.content.Context
import cn.beltefen.accelerator.Core

object DataStore {
    val publicStore by lazy { SharedPreferenceDataStore(Core.app.getSharedPreferences("data_store", Context.MODE_PRIVATE)) }

    var profileId: Long
        get() = publicStore.getLong("profileId", 0)
        set(value) = publicStore.putLong("profileId", value)
}
