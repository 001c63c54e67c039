package cn.beltefen.accelerator.database

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import cn.beltefen.accelerator.Core

object ProfileManager {
    private fun <T> db(block: (SQLiteDatabase) -> T): T =
        Core.app.openOrCreateDatabase("profile.db", Context.MODE_PRIVATE, null).use {
            it.execSQL("CREATE TABLE IF NOT EXISTS profile (id INTEGER PRIMARY KEY AUTOINCREMENT, host TEXT, remotePort INTEGER, " +
                    "password TEXT, method TEXT, route TEXT, remoteDns TEXT, ipv6 INTEGER, proxyApps INTEGER, udpdns INTEGER, individual TEXT)")
            block(it)
        }

    private fun Profile.values() = ContentValues().also {
        it.put("host", host)
        it.put("remotePort", remotePort)
        it.put("password", password)
        it.put("method", method)
        it.put("route", route)
        it.put("remoteDns", remoteDns)
        it.put("ipv6", ipv6)
        it.put("proxyApps", proxyApps)
        it.put("udpdns", udpdns)
        it.put("individual", individual)
    }

    fun clear() = db { it.delete("profile", null, null) }

    fun createProfile() = Profile().also { profile -> profile.id = db { it.insert("profile", null, profile.values()) } }

    fun getProfile(id: Long): Profile? = db {
        it.query("profile", null, "id = ?", arrayOf(id.toString()), null, null, null).use { c ->
            if (!c.moveToFirst()) null else Profile(c.getLong(0), c.getString(1), c.getInt(2), c.getString(3), c.getString(4),
                c.getString(5), c.getString(6), c.getInt(7) != 0, c.getInt(8) != 0, c.getInt(9) != 0, c.getString(10))
        }
    }

    fun updateProfile(profile: Profile) = db { it.update("profile", profile.values(), "id = ?", arrayOf(profile.id.toString())) }
}
