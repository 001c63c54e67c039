package cn.beltefen.accelerator

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import cn.beltefen.accelerator.basedate.Constant

class LogActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_log)
        findViewById<TextView>(R.id.tv_log).text = (Core.mLogger + Constant.LOGCAT).replace("</br>", "\n")
    }
}
