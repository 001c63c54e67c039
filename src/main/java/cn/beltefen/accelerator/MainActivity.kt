/*
 * Hosts a WebView front end that drives a VPN-based accelerator: the page calls the JsInteration
 * bridge to start and stop acceleration, read logs, update the app and log in through WeChat or
 * QQ. A start runs startAccelerator, which may first download a rule file through mHandler, then
 * starAcc2. starAcc2 sends a cmd=0 request over TcpClientConnector, fills the profile from the
 * key=value reply and toggles the service. Service state comes back through ShadowsocksConnection
 * into changeState, which updates the shared mAccResultInfo, starts a 3-second ping loop on
 * Connected and sends a cmd=2 release on Stopped. Results reach the page either by polling
 * getAccAndTokenResult or through javascript: URLs such as wxLoadResult, qqLoadResult and
 * progress.
 */
package cn.beltefen.accelerator

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CancellationSignal
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.RemoteException
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.Toast

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.preference.PreferenceDataStore

import cn.beltefen.accelerator.acl.Acl
import cn.beltefen.accelerator.aidl.IShadowsocksService
import cn.beltefen.accelerator.aidl.ShadowsocksConnection
import cn.beltefen.accelerator.aidl.TrafficStats
import cn.beltefen.accelerator.basedate.Constant
import cn.beltefen.accelerator.bg.BaseService
import cn.beltefen.accelerator.database.Profile
import cn.beltefen.accelerator.database.ProfileManager
import cn.beltefen.accelerator.model.AccResultModel
import cn.beltefen.accelerator.network.TcpClientConnector
import cn.beltefen.accelerator.preference.DataStore
import cn.beltefen.accelerator.preference.OnPreferenceDataStoreChangeListener
import cn.beltefen.accelerator.util.AcceleratorModel
import cn.beltefen.accelerator.util.DataCacheUtils
import cn.beltefen.accelerator.util.PingUtil
import cn.beltefen.accelerator.util.Rc4
import cn.beltefen.accelerator.util.ToastUtil
import cn.beltefen.accelerator.util.Utils
import cn.beltefen.accelerator.utils.DirectBoot
import cn.beltefen.accelerator.utils.SingleInstanceActivity
import cn.beltefen.accelerator.utils.StartService

import com.google.gson.Gson
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError

import java.util.Hashtable
import java.util.concurrent.FutureTask
import java.util.function.Consumer

import org.json.JSONObject

import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

/**
 * Receives service callbacks, preference store changes and EasyPermissions results, so all three
 * flows end in this one activity instance.
 */
class MainActivity : AppCompatActivity(), ShadowsocksConnection.Callback, OnPreferenceDataStoreChangeListener, EasyPermissions.PermissionCallbacks {
    companion object {
        /**
         * The same action string registers the local receiver and is checked again in
         * WXEntryReceiver, so the sender must broadcast it with "errCode" and, on success, "code"
         * extras.
         */
        const val BROADCAST_ACTION_WEIXIN_TOKEN = "10001"
        /**
         * Request code handed to EasyPermissions for the storage request;
         * onRequestPermissionsResult does not compare it before acting.
         */
        const val PM_CAMERA_AND_WIFI_READ_WRITE = 1003
        private const val REQUEST_CONNECT = 1
        val acl: Acl = Acl.customRules
        private const val TAG = "MainActivity"
        private const val TEMPLATE_REGEX_DOMAIN = "(^|\\.)%s$"
        /**
         * Message codes for mHandler; MSG_SOCKSRULES is handed to Utils.httpsDownload, so the
         * downloaded rule text arrives in a message under the "download" key.
         */
        val GAME_IP_INFO=1000
        val MSG_SOCKSRULES = 4000
        var stateListener: ((BaseService.State) -> Unit)? = null
        /**
         * Becomes true only on Connected, so the Stopped branch sends the cmd=2 release only for a
         * session that actually connected.
         */
        var ACC_STATE = false
        /**
         * Ping target for the runnable loop; cleared at each startAccelerator and set from
         * speed_ip in starAcc2.
         */
        var mAccIp = ""
        var hostWhiteUrl = ""
        /**
         * Control port used for both the cmd=0 request and the cmd=2 release; starAcc2 overwrites
         * the initial value before any request is sent.
         */
        var mPort = 8
        /**
         * Running totals behind the averages: two rounds of 40 and 60 ms give allAvgRTT 100 and
         * count 2, so avg_delay is 50; all three reset on Stopped.
         */
        var count=0
        var allAvgRTT=0
        var allLoss=0f

        var mTencent: Tencent? = null
    }

    lateinit var accInfo: AcceleratorModel
    lateinit var mWebView: WebView
    var mUrl = ""//下载地址
    var referer = ""
    private var _token = ""
    private var _serverip = ""
    private var _keepalivetime = 5L
    private var _gameid:Long = 0
    private var _rx:Long = 0
    private var _serverid:Long = 0
    private var _tx:Long = 0
    /**
     * changeState writes state and keeps the previous value in laststate; toggle reads state to
     * decide between stop and start.
     */
    var state = BaseService.State.Idle
    private var laststate = BaseService.State.Idle
    /**
     * Snapshot the page polls through getAccAndTokenResult; startAcc replaces it on each start,
     * and it is written from the main thread, the ping thread and the bridge thread.
     */
    var mAccResultInfo: AccResultModel = AccResultModel()
    var mIvSplash: ImageView? = null
    private var _acc_log = ""
    var pkgName = ""

    override fun stateChanged(state: BaseService.State, profileName: String?, msg: String?) = changeState(state, msg)

    /**
     * Converts byte totals to KiB by integer division on each update: rx 3000 and tx 2000 give
     * recv 2, send 1 and bandwidth 4, since 5000/1024 is computed on the sum.
     */
    override fun trafficUpdated(profileId: Long, stats: TrafficStats) {

        _rx = stats.rxTotal
        _tx = stats.txTotal

        mAccResultInfo.recv_bytes = (stats.rxTotal/1024).toInt()
        mAccResultInfo.send_bytes = (stats.txTotal/1024).toInt()
        mAccResultInfo.bandwidth = ((stats.rxTotal+ stats.txTotal)/1024).toInt()
    }

    override fun trafficPersisted(profileId: Long){

    }

    /**
     * Maps service states to the acc_result codes the page reads: "1" connecting, "0" connected,
     * "2" stopped or failed.
     */
    private fun changeState(state: BaseService.State, msg: String? = null, animate: Boolean = true) {
        ToastUtil.i(TAG,"BaseService.State:"+state)
        laststate = this.state
        this.state = state
        when (state) {
            BaseService.State.Connecting ->{
                // The service answered before the 16-second accFail deadline posted by starAcc2,
                // so that deadline is cancelled.
                mHandler.removeCallbacks(accFail)
                //连接中
                mAccResultInfo.acc_result = "1"
            }
            BaseService.State.Connected -> {
                ACC_STATE = true
                mHandler.removeCallbacks(accFail)
                //已连接
                mAccResultInfo.acc_result = "0"
                mAccResultInfo.code = "0"
                mAccResultInfo.msg = "加速成功"

                // Starts the ping loop half a second after connecting; the runnable reposts itself
                // every 3 seconds until the handler is cleared.
                mHandler.postDelayed(runnable, 500)
                addLog("加速成功")

            }

            BaseService.State.Stopped -> {
                //连接关闭
                ToastUtil.i("加速日志--->","Stopped")
                // Resets the running totals so the next session's averages start from zero.
                count=0
                allAvgRTT=0
                allLoss=0f
                mAccResultInfo.acc_result = "2"
                mAccResultInfo.msg = "停止加速成功"
                // Clears the ping loop, any pending accFail and any queued MSG_SOCKSRULES message
                // in one call.
                mHandler.removeCallbacksAndMessages(null)
                mHandler.removeMessages(0)
                if(ACC_STATE){
                    ACC_STATE = false
                    try {
                        // profile.password holds the sessionid taken from the cmd=0 reply; if no
                        // profile exists, the !! throws and the catch only logs it.
                        val profile = ProfileManager.getProfile(DataStore.profileId)!!
                        val sendInfo = "cmd=2;sessionid=${profile.password};port=${profile.remotePort}"
                        ToastUtil.i("加速日志--->", "host--->" + profile.host + "remotePort--->" + profile.remotePort)
                        // The release request uses the same control port as the start request, and
                        // the connection is closed as soon as the first reply arrives.
                        runOnUiThread {

                            with(TcpClientConnector.getInstance()) {
                                this.creatConnect(profile.host, mPort, sendInfo)
                                this.setOnConnectLinstener {
                                    disconnect()
                                }
                            }
                        }
                    } catch (e: Exception) {
                        ToastUtil.i("加速日志--->", "Exception--->" + e)
                    }
                }
                // The first cached entry is an array whose first string has the form "code=msg",
                // for example "3=expired" gives code "3" and msg "expired"; the cache is then
                // emptied so it is applied once.
                val accResult = DataCacheUtils.loadListCache(this, "account_state")

                if(accResult.size > 0){
                    val temp:String = (accResult[0] as Array<String>)[0]
                    val retArr = temp.split("=")
                    if(retArr.size > 1 ){
                        mAccResultInfo.code = retArr[0]
                        mAccResultInfo.msg = retArr[1]
                        addLog("code:" + mAccResultInfo.code + "</br>msg:" + mAccResultInfo.msg)
                    }
                    val cacheList = ArrayList<Any>()
                    DataCacheUtils.saveListCache(Core.app, cacheList, "account_state")
                }
                addLog("停止加速成功")
            }

            else -> {
                // Any other state counts as a failure only when a message comes with it; a plain
                // Idle transition changes nothing.
                if(msg != null){
                    mAccResultInfo.acc_result = "2"
                    mHandler.removeCallbacksAndMessages(null)
                    mAccResultInfo.msg = "加速失败，请重新加速"
                    addLog("加速失败，请重新加速---> Error to start VPN service: " + msg)
                    ToastUtil.e(TAG,"Error to start VPN service: " + msg)

                }
            }
        }
    }
    /**
     * Stops the service when the current state allows it; otherwise it launches the StartService
     * contract, whose result callback does nothing.
     */
    private fun toggle() = if (state.canStop) Core.stopService() else connect.launch(null)
    /**
     * The service reports its state as an ordinal into BaseService.State; if the remote call
     * fails, the state falls back to Idle.
     */
    override fun onServiceConnected(service: IShadowsocksService) = changeState(try {
        BaseService.State.values()[service.state]
    } catch (_: RemoteException) {
        BaseService.State.Idle
    })
    override fun onServiceDisconnected() = changeState(BaseService.State.Idle)
    /**
     * Rebinds after the service process dies so callbacks resume.
     */
    override fun onBinderDied() {
        connection.disconnect(this)
        connection.connect(this, this)
    }
    private val connection = ShadowsocksConnection(true)
    /**
     * Activity Result registrations must be made before the activity is started, which is why this
     * is a field initializer rather than being created inside toggle.
     */
    private val connect = registerForActivityResult(StartService()) {  }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        // When register returns null, onCreate stops here, so no layout, connection, receiver or
        // WebView is set up; the back callback checks for this.
        if (SingleInstanceActivity.register(this) == null) return

        setContentView(R.layout.activity_main)
        changeState(BaseService.State.Idle, animate = false)
        connection.connect(this, this)
        DataStore.publicStore.registerChangeListener(this)

       mIvSplash = findViewById(R.id.iv_splash)
        // The receiver delivers WeChat login results to the page; it is unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(wxEntryReceiver, IntentFilter().also {
            it.addAction(BROADCAST_ACTION_WEIXIN_TOKEN)
        })
        changeState(BaseService.State.Idle)

        connection.connect(this, this)
        DataStore.publicStore.registerChangeListener(this)
        addLog("加速器启动.")



        initAndSetupView()



        // Back presses go to the page's backTop handler instead of the default finish.
        onBackPressedDispatcher.addCallback(this, webBackCallback)
    }
    /**
     * The entry URL also becomes the Referer header sent with later in-app page loads.
     */
    private fun initAndSetupView() {
        val entryUrl = getString(R.string.app_entry_url)
        referer = getString(R.string.app_entry_url)
        mWebView = findViewById(R.id.webmain)

        val webSettings = mWebView.settings

        webSettings.javaScriptEnabled = true

        webSettings.javaScriptCanOpenWindowsAutomatically = true

        webSettings.allowFileAccess = true

        webSettings.setAllowContentAccess(true)

        webSettings . setSupportZoom (true)

        webSettings . setTextZoom (100)

        webSettings.javaScriptCanOpenWindowsAutomatically = true

        webSettings.domStorageEnabled = true

        webSettings.databaseEnabled = true

        webSettings.setBuiltInZoomControls(true)

        // No-cache mode together with clearcache makes every launch fetch the entry page fresh.
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE

        clearcache()

        // Exposes the bridge to page scripts as window.android; loadInApp keeps in-WebView
        // navigation on the entry host.
        mWebView.addJavascriptInterface(JsInteration(mWebView,this), "android")

        mWebView.webViewClient = webClient

        mWebView.setWebChromeClient(webChromeClient)

        mWebView.loadUrl(entryUrl)
    }

    private val webChromeClient = object : WebChromeClient() {
        override fun onProgressChanged(view: WebView, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            // Hides the splash image once a page finishes loading; later loads find it already
            // gone.
            if (newProgress == 100 && mIvSplash != null) {

                mIvSplash!!.visibility = View.GONE

            }
        }
    }

    /**
     * The callback is always enabled, so system back never finishes the activity on its own; the
     * typeof guard makes pages without backTop ignore the press.
     */
    private val webBackCallback: OnBackPressedCallback = object: OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            // Needed because onCreate can return before initAndSetupView assigns the WebView.
            if (this@MainActivity::mWebView.isInitialized) {
                mWebView.evaluateJavascript(
                    "if (typeof backTop === 'function') { backTop(); }", null
                )

            }
        }
    }

    /**
     * WebViewClient是帮助WebView去处理一些页面控制和请求的通知
     */
    private val webClient = object : WebViewClient() {
        override fun shouldOverrideKeyEvent(view: WebView?, event: KeyEvent?): Boolean {
            // Below API 26 the key event is claimed by the app so the WebView does not handle it;
            // from API 26 on, the WebView handles keys itself.
            return Build.VERSION.SDK_INT < Build.VERSION_CODES.O
        }
        // Always returns true, so the WebView never navigates on its own and every URL goes
        // through parseScheme: types 1 and 2 go to an external app, types 3 and 4 both go to
        // loadInApp.
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {

            Log.d(TAG, url)
            if (!TextUtils.isEmpty(url)) {
                val payType = parseScheme(url)
                when (payType) {
                    1 -> {
                        try {
                            val uri = Uri.parse(url)
                            val intent = Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                        } catch (e: Exception) {
                            // No app could handle the payment URL, so the page's shwoMsg function
                            // shows the install prompt.
                            mWebView.loadUrl("javascript:shwoMsg('请安装支付宝后重试！')")
                        }
                    }
                    2 -> {
                        try {
                            val intent = Intent()
                            intent.action = Intent.ACTION_VIEW
                            intent.data = Uri.parse(url)
                            startActivity(intent)
                        } catch (e: Exception) {
                            mWebView.loadUrl("javascript:shwoMsg('请安装微信后重试！')")
                        }
                    }
                    else -> {
                        // Hashtable rejects null values; referer is always set from a string
                        // resource before any page loads.
                        val map = Hashtable<String, String>()
                        map.put("Referer", referer)
                        loadInApp(url, map)

                    }
                }
            }
            return true
        }
    }

    // 只有入口站点的页面在本 WebView 打开（它们能用 android 桥），其它站点交给外部浏览器
    fun loadInApp(url: String, headers: Map<String, String> = emptyMap()) {
        // Compares only hosts: a URL on the entry host loads here with the given headers, any
        // other host opens an external viewer, and if no viewer exists the failure is only logged.
        if (Uri.parse(url).host == Uri.parse(getString(R.string.app_entry_url)).host) {
            mWebView.loadUrl(url, headers)
        } else try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: ActivityNotFoundException) {
            ToastUtil.i(TAG, "loadInApp:" + e)
        }
    }

    fun parseScheme(url: String): Int {
        when {
            url.startsWith("alipays") -> {
                //跳转支付宝url
                return 1
            }
            url.startsWith("weixin://wap/pay?") -> {
                //跳转微信url
                return 2
            }
            url.contains("platformapi/startapp") -> {
                return 3
            }
            Build.VERSION.SDK_INT > Build.VERSION_CODES.M && url.contains("platformapi") && url.contains("startapp") -> {
                //构建Android中的intent规则
                return 3
            }
            else -> {
                return 4
            }
        }
    }

    /**
     * A change to serviceMode rebinds the service connection so it uses the new mode;
     * startAccelerator writes this key as "vpn".
     */
    override fun onPreferenceDataStoreChanged(store: PreferenceDataStore, key: String) {
        when (key) {
            "serviceMode" ->
                connection.disconnect(this).also {
                    connection.connect(this, this)
                }
        }

    }

    override fun onStart() {
        super.onStart()
        // Traffic updates arrive every 500 ms only while the activity is visible; onStop sets the
        // timeout back to 0.
        connection.setBandwidthTimeout(500)
    }

    override fun onStop() {
        connection.setBandwidthTimeout(0)
        super.onStop()
    }

    /**
     * Undoes each registration made in onCreate and clears the handler so the ping loop and
     * accFail stop with the activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        DataStore.publicStore.unregisterChangeListener(this)
        connection.disconnect(this)
        LocalBroadcastManager.getInstance(this).unregisterReceiver(wxEntryReceiver)
        mHandler.removeCallbacksAndMessages(null)
    }
    /**
     * Rebuilt by every startAccelerator, then written into profile.individual.
     */
    private lateinit var proxiedApps: HashSet<String>
    /**
     * "1" makes starAcc2 add dns_mode=1 to the cmd=0 request; startAccelerator resets it to "0"
     * before parsing vpn_prefix.
     */
    var dns_mode = "0"
    lateinit var profile: Profile
    private val wxEntryReceiver = WXEntryReceiver(this)

    /**
     * Null text is ignored; everything else goes to ToastUtil's log, while clearLog below only
     * resets _acc_log.
     */
    fun addLog(txt:String?){
        if(txt == null){
            return
        }

        ToastUtil.addLog(txt)
    }

    fun clearLog(){
        _acc_log =""
    }
    /**
     * Holds the activity to call back into it. On ERR_OK with a non-null code it posts
     * wxResult(code) to the UI thread, on any other error code it sends an empty code, and ERR_OK
     * without a code sends nothing.
     */
    private class WXEntryReceiver(act: MainActivity): BroadcastReceiver(){
        var _context = act
        override fun onReceive(context: Context, intent: Intent) {
            if(intent.action == BROADCAST_ACTION_WEIXIN_TOKEN){
                // The !! throws if the broadcast carries no extras.
                val errCode = intent.extras!!.getInt("errCode")
                ToastUtil.i("MainActivity","onReceive:" + errCode)
                if (errCode == BaseResp.ErrCode.ERR_OK) {
                    val code = intent.extras!!.getString("code")
                    if(code!=null){
                        ToastUtil.i("MainActivity","onReceive:" + code)
                        _context.runOnUiThread{
                            _context.wxResult(code)
                        }
                    }
                }else{
                    _context.wxResult("")
                }
            }


        }
    }



    /**
     * JSONObject quotes and escapes the code, so "abc" becomes wxLoadResult({"code":"abc"}); an
     * empty code tells the page the login failed.
     */
    fun wxResult(code:String) {
        val json = JSONObject()
        json.put("code",code)
        mWebView.loadUrl("javascript:wxLoadResult($json)")
    }

    /**
     * Allows only one ping round at a time, since a round can take longer than the 3-second tick.
     */
    private var pingThread: Thread? = null
    /**
     * On each tick it starts a new ping round if the last one has finished, then always
     * reschedules itself; the round updates the shared result model from a background thread.
     */
    private var runnable: Runnable = object : Runnable {
        override fun run() {
            //上一轮 ping 未结束时不再开新一轮
            if (pingThread?.isAlive != true) pingThread = Thread {
                try {
                    // The round is counted before pinging, so averages divide by the number of
                    // started rounds, including any that throw.
                    count++
                    val avgRTT = PingUtil.getAvgRTT(mAccIp, 5, 1)
                    val packetLoss = PingUtil.getPacketLossFloat(mAccIp, 5, 1)
                    allAvgRTT += avgRTT
                    allLoss += packetLoss


                    ToastUtil.i("accelera--->","avgRTT--->" + avgRTT + "packetLoss--->" + packetLoss)

                    mAccResultInfo.delay = avgRTT
                    // A result of -1 is left out of the minimum and maximum delay.
                    if(avgRTT != -1 && mAccResultInfo.min_delay > avgRTT){
                        mAccResultInfo.min_delay = avgRTT
                    }
                    if(avgRTT != -1 && mAccResultInfo.max_delay < avgRTT){
                        mAccResultInfo.max_delay = avgRTT
                    }
                    mAccResultInfo.avg_delay = allAvgRTT/count
                    // Loss is truncated to an int, so 33.9 is stored as 33.
                    mAccResultInfo.loss_rate = packetLoss.toInt()
                    if(mAccResultInfo.max_loss_rate < packetLoss.toInt()){
                        mAccResultInfo.max_loss_rate = packetLoss.toInt()

                    }
                    mAccResultInfo.avg_loss_rate = (allLoss/count).toInt()

                } catch (e: Exception) {
                }
            }.also { it.start() }
            //每隔3秒循环执行run方法
            mHandler.postDelayed(this, 3000)
        }
    }

    /**
     * Posted 16 seconds after a start request; unless Connecting or Connected cancels it first, it
     * sets acc_result to "2".
     */
    private var accFail: Runnable = object : Runnable {
        override fun run() {
            Thread {
                mAccResultInfo.acc_result = "2"
            }.start()
        }
    }



    /**
     * Bound to the main looper, so handleMessage runs on the UI thread. MSG_SOCKSRULES writes the
     * downloaded rules to the rule file and then continues the start with starAcc2; a message
     * without "download" throws at the !!.
     */
    private val mHandler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when(msg.what){

                GAME_IP_INFO -> {
                }
                MSG_SOCKSRULES -> {

                    val socksrules = msg.data.getString("download")!!
                    ToastUtil.i("js--->socksrules:",socksrules)

                    Utils.writeWhilte(Utils.newFile("/xianniu_rule.acl"),socksrules)



                    starAcc2()

                }

            }
        }
    }

    class JsInteration(webView: WebView,mainActivity: MainActivity){
        val mainActivity = mainActivity
        val webView = webView
        @JavascriptInterface
        fun getHareware():String{
            return Utils.getHareare()
        }

        @JavascriptInterface
        fun getOsInfo():String{
            return Build.VERSION.RELEASE
        }


        @JavascriptInterface
        fun getOsVersion():String{
            return "1"
        }

        @JavascriptInterface
        fun getClientVersion():String{

            return Utils.getVerName()
        }
        @JavascriptInterface
        fun getChannel():String{

            return Utils.getChannelName(mainActivity)
        }

        @JavascriptInterface
        fun encodeMethon(data: String):String{

            return Utils.encodeMethon(data)
        }

        @JavascriptInterface
        fun decodeMethon(string: String): String{
            return Utils.decodeMethon(string)
        }



        @JavascriptInterface
        fun getAllPackages():String{

            return Utils.getAllPackage()
        }

        @JavascriptInterface
        fun setAgent(params:String):String{
            // Runs the change on the UI thread and blocks the calling thread on get() until it is
            // applied, then returns the user agent now in effect.
            val res = FutureTask {
                webView.getSettings().setUserAgentString(params)
                webView.getSettings().getUserAgentString()
            }
            mainActivity.runOnUiThread(res)
            return res.get()
        }

        @JavascriptInterface
        fun getBestPing(params:String){

            Utils.getBestPing(params)
        }


        @JavascriptInterface
        fun getBestPingResult():String{

            return Utils.getBestPingResult()

        }

        @JavascriptInterface
        fun startAcc(params:String){
            // Replaces the result model before posting the start, so any poll from then on sees a
            // fresh state instead of the last session's.
            mainActivity.mAccResultInfo = AccResultModel()
            ToastUtil.i("startAcc--->","param:" + params )
            mainActivity.runOnUiThread{
                mainActivity.startAccelerator(params)
            }


        }


        @JavascriptInterface
        fun getAccAndTokenResult():String{
            // Returns the model's toString form, the format the page parses.
            val mAccInfo = mainActivity.mAccResultInfo.toString()
            ToastUtil.i("Utils--->",mAccInfo)
            synchronized(mAccInfo) {
            }

            return mAccInfo
        }

        @JavascriptInterface
        fun openLogPage(){
            mainActivity.runOnUiThread{
                mainActivity.startActivity( Intent(mainActivity, LogActivity::class.java) )
            }

        }


        @JavascriptInterface
        fun finishApp(){
            mainActivity.finish()
        }


        @JavascriptInterface
        fun openApp(param:String){

            mainActivity.addLog("加速包名：" + param)
            Utils.openApp(mainActivity,param)
        }




        @JavascriptInterface
        fun stopAcc(){
            ToastUtil.i(TAG ,"stopAcc")
            // Stopping the service leads to Stopped in changeState, which sends the cmd=2 release
            // if the session had connected.
            Core.stopService()
        }
        @JavascriptInterface
        fun getLog(): String {
            // Moves the first cached acc_log entry into the log and empties that cache. It then
            // appends the pending Constant.LOGCAT to Core.mLogger, clears it and returns the whole
            // collected log, so each call takes pending text once.
            val logs = DataCacheUtils.loadListCache(mainActivity, "acc_log")
            if(logs.size > 0){
                if((logs[0] as Array<Any>).isNotEmpty()){
                    mainActivity.addLog((logs[0] as Array<String>)[0])
                    val cacheList = ArrayList<Any>()
                    DataCacheUtils.saveListCache(Core.app, cacheList, "acc_log")
                }
            }
            Core.mLogger = Core.mLogger + Constant.LOGCAT
            Constant.LOGCAT = ""
            return Core.mLogger
        }


        @JavascriptInterface
        fun clearLog() {
            Core.mLogger=""
            Constant.LOGCAT = ""
        }

        /**
         * Goes through the same host check as page navigation, so other hosts open externally.
         */
        @JavascriptInterface
        fun changeUrl(url:String){
            mainActivity.runOnUiThread{
                mainActivity.loadInApp(url)
            }
        }
        @JavascriptInterface
        fun updateApp(url:String){
            // Stores the download URL first, because toUpdataApp reads mUrl once storage
            // permission is granted, either now or in onRequestPermissionsResult.
            mainActivity.mUrl = url
            mainActivity.methodRequiresTwoPermission()

        }


        @JavascriptInterface
        fun otherLoad(type:String) {
            // Only "QQ" and "WX" start a login; any other value does nothing.
            if(type == "QQ")
            {
                mainActivity.loginQQ()
            }
            else if (type == "WX")
            {
                mainActivity.login_weixin()
            }
        }

        @JavascriptInterface
        fun installApp() {
            UpdateAppManager.newInstace().installApp()
        }

        @JavascriptInterface
        fun openUrl(url:String) {
            // Opens the URL in an external app, then steps the WebView back if it can, leaving the
            // page that made the call.
            val intent = Intent()
            intent.setData(Uri.parse(url))
            intent.setAction(Intent.ACTION_VIEW)
            mainActivity.runOnUiThread{
                try {
                    mainActivity.startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    ToastUtil.i(TAG, "openUrl:" + e)
                }
                if(mainActivity.mWebView.canGoBack()){
                    mainActivity.mWebView.goBack()
                }
            }
        }

    }

    //登录微信
    private fun login_weixin() {
        // Registers the app id before checking the install and sending the auth request; the
        // result comes back as a local broadcast handled by WXEntryReceiver.
        val api: IWXAPI = WXAPIFactory.createWXAPI(this, null)
        api .registerApp(getString(R.string.AppID))
        val isWXAppInstalled: Boolean = api.isWXAppInstalled()
        if(!isWXAppInstalled) {
            Toast.makeText(this,"您还未安装微信客户端！",Toast.LENGTH_SHORT).show()
        }
        else
        {
            val req = SendAuth.Req()
            req.scope = "snsapi_userinfo"
            req.state = "app_wechat"
            //用于保持请求和回调的状态，授权请求后原样带回给第三方
            api.sendReq(req)
        }

    }

    /**
     * Each progress value from the download manager is forwarded to the page as
     * progress({"progress": value}).
     */
    fun toUpdataApp(){
        val appUpdateManager = UpdateAppManager.newInstace()
        appUpdateManager.setUrl(mUrl)

        appUpdateManager.startDownloadDialog()

        appUpdateManager.setListener {
            val json = JSONObject()
            json.put("progress",it)
            mWebView.loadUrl("javascript:progress($json)")
        }

    }

    /**
     * Clears WebView history, form data and cache, then the app's own cache directory under files.
     */
    private fun clearcache(){
        mWebView.clearHistory()

        mWebView.clearFormData()



        mWebView.clearCache(true)
        val path = this.getFilesDir().getPath()
        CacheManager.clearCache(java.io.File(path + "/xianniu/cache"))
    }



    /**
     * Starts a login only when there is no valid session; with a valid session nothing is sent
     * back to the page.
     */
    fun loginQQ(){
        //创建访问Tencent类方法
        var tencent: Tencent? = Tencent.createInstance(getString(R.string.QQAppID), this)
        Tencent.setIsPermissionGranted(true)
        try {
            if (tencent == null){
                tencent = Tencent.createInstance(getString(R.string.QQAppID), this)
            }
            if (!tencent!!.isSessionValid()){
                //all 表示获取所有权限
                tencent.login(this, "all", loginListener)
            }
        }catch (e:Exception){
            ToastUtil.i("MainActivity","Exception:" + e)
        }
    }

    /**
     * The SDK response is placed as-is into the javascript: URL, so a JSON response becomes an
     * object literal; an error is passed as its toString text, and cancel calls qqLoadResult with
     * no argument.
     */
    var loginListener: IUiListener = object : IUiListener {
        override fun onComplete(response: Any?) {
            ToastUtil.i(TAG ,"onComplete:" + response)
            mWebView.loadUrl("javascript:qqLoadResult($response)")
        }

        override fun onError(error: UiError?) {
            ToastUtil.i(TAG ,"onError:" + error)
            mWebView.loadUrl("javascript:qqLoadResult(" + error + ")")
        }

        override fun onCancel() {
            mWebView.loadUrl("javascript:qqLoadResult( )")
        }

        override fun onWarning(code: Int) {
            TODO("Not yet implemented")
        }
    }

    /**
     * With both storage permissions it goes straight to the update download; otherwise
     * EasyPermissions asks, and the answer arrives in onRequestPermissionsResult.
     */
    fun methodRequiresTwoPermission() {

        if (EasyPermissions.hasPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            toUpdataApp()
        } else {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(
                this,
                "需要读写权限才能正常加速哦~",
                PM_CAMERA_AND_WIFI_READ_WRITE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        }



    }



    /**
     * If both permissions are now held, the download starts here and the result is not forwarded,
     * so onPermissionsGranted is not called on this path; otherwise EasyPermissions routes the
     * denial to onPermissionsDenied.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)


        if (EasyPermissions.hasPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            toUpdataApp()
        } else {
            EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
        }
    }

    /**
     * A permanent denial opens the app settings dialog; any other denial finishes the activity.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        Log.d(TAG, "onPermissionsDenied: $requestCode")
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            AppSettingsDialog.Builder(this).build().show()
        }
        else{
            finish()
        }

    }

    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        Log.d(TAG, "onPermissionsGranted: $requestCode")
    }

    /**
     * When a direct action is performed, it shows a settings dialog with its own rationale if
     * either storage permission is permanently denied.
     */
    override fun onPerformDirectAction(
        actionId: String,
        arguments: Bundle,
        cancellationSignal: CancellationSignal,
        resultListener: Consumer<Bundle>
    ) {
        super.onPerformDirectAction(actionId, arguments, cancellationSignal, resultListener)
        Log.d(TAG, "onPermissionsDenied: 拒绝权限")

        // 检查权限是否是永久拒绝
        val permissionsRequired: ArrayList<String> = arrayListOf()
        permissionsRequired.add(Manifest.permission.READ_EXTERNAL_STORAGE)
        permissionsRequired.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        if (EasyPermissions.somePermissionPermanentlyDenied(this, permissionsRequired)) {
            AppSettingsDialog.Builder(this)
                .setRationale("没有该权限，此应用程序可能无法正常工作。打开应用设置屏幕以修改应用权限")
                .setTitle("必需权限")
                .build()
                .show();
        }

    }

    /**
     * Replaces every stored profile with a fresh one, makes it the active profile and applies
     * fixed settings before reading the JSON request from the page into accInfo.
     */
    fun startAccelerator(info:String){
        mAccIp = ""
        proxiedApps = HashSet<String>()
        ProfileManager.clear()

        profile = ProfileManager.createProfile()

        DataStore.profileId = profile.id
        profile.method = "rc4-md5"
        profile.ipv6 = false
        profile.proxyApps = true
        profile.udpdns = true
        profile.route = "custom-rules-user"
        profile.remoteDns = "8.8.8.8"

        val gson = Gson()
        accInfo = gson.fromJson(info, AcceleratorModel::class.java)
        dns_mode = "0"
        if(accInfo.vpn_prefix!= null){
            if(accInfo.vpn_prefix.startsWith("#")) {

                accInfo.vpn_prefix = accInfo.vpn_prefix.replace("#","")

                val paramsArr = accInfo.vpn_prefix.split(";")
                if(paramsArr.size>1){
                    for  (param in paramsArr) {
                        val retArr = param.split("=")
                        if("dns_mode".equals(retArr[0])){
                            dns_mode = retArr[1]
                        }
                        if("dns_server".equals(retArr[0])){
                            profile.remoteDns  = retArr[1]
                        }
                    }
                }

            }
        }


        // An empty game name or "*" proxies every app; otherwise only the game and its
        // ';'-separated dependencies are proxied, stored one per line in profile.individual.
        if(accInfo.game_name.isNullOrEmpty() || accInfo.game_name == "*"){
            profile.proxyApps = false
        }else{
            profile.proxyApps = true
            proxiedApps.add(accInfo.game_name)
            if(!accInfo.game_name_dependence.isNullOrEmpty()){
                val packageArr =  accInfo.game_name_dependence.split(";")
                for  (packageName in packageArr) {
                    if(!packageName.isNullOrEmpty()){
                        proxiedApps.add(packageName)
                    }
                    addLog("扩展包名："+packageName)
                }
            }
            profile.individual = proxiedApps.joinToString("\n")
        }


        DataStore.publicStore.putString("serviceMode","vpn")


        DirectBoot.update()

        try{
            // The rule field is Base64-decoded and RC4-decrypted. An empty or "*" result routes
            // all traffic, an http URL is downloaded and the start continues in mHandler, and any
            // other text is written as the rule file; any exception falls back to routing all
            // traffic.
            val encryStr = Rc4.decry_RC4(android.util.Base64.decode( accInfo.sock_rule_cry.toByteArray(charset("utf-8")), android.util.Base64.DEFAULT), "RC4_KEY_PLACEHOLDER");
            ToastUtil.i(TAG,"Rc4--->" + encryStr)
            //启动VPN
            if(encryStr.trim().isNullOrEmpty() || encryStr == "*"){
                addLog("accInfo.socks_rules.length:0")
                profile.route = "all"
                starAcc2()

            }else{

                //规则为地址时先下载规则文件
                if(encryStr.startsWith("http")){
                    addLog("accInfo.sock_rule_cry.length:" + encryStr.length)
                    Utils.httpsDownload(encryStr,MSG_SOCKSRULES,mHandler)
                    ToastUtil.i(TAG,"Rc4--->" + encryStr)
                }else{
                    addLog("accInfo.sock_rule_cry.length:" + encryStr.length)
                    Utils.writeWhilte(Utils.newFile("/xianniu_rule.acl"),encryStr)

                    starAcc2()
                }
            }

        }catch (ex:Exception){
            addLog("accInfo.socks_rules.length:0")

            profile.route = "all"
            starAcc2()
        }
    }

    /**
     * Reads only the first space-separated token of bandwidth: "512k/256k x" becomes 512+256,
     * stored as "768k", while "1024k x" stays "1024k".
     */
    fun starAcc2(){
        val bandwidth = accInfo.bandwidth.split(" ")

        if(bandwidth[0].indexOf("/",0) != -1){
            val networkInfo = bandwidth[0].split("/")

            ToastUtil.i("加速日志--->",bandwidth[0]+"---"+networkInfo[0]+"---"+networkInfo[1])

            val tcp_download = Integer.valueOf(networkInfo[0].replace("k",""))

            val tcpDownload = Integer.valueOf(networkInfo[1].replace("k",""))
            accInfo.bandwidth = (tcp_download+tcpDownload).toString() + "k"

        }else{
            accInfo.bandwidth = bandwidth[0]
        }

        addLog("加速日志--->,bd:" + accInfo.bandwidth.replace("k",""))
        ToastUtil.i("加速日志--->","bd:" + accInfo.bandwidth)
        // Caches the adjusted request under "sockets" before the request is sent.
        val cacheList = ArrayList<Any>()
        cacheList.add(accInfo)
        DataCacheUtils.saveListCache(this, cacheList, "sockets")



        var _line_user = ""
        var _line_token = ""

        _line_user = accInfo.line_user

        _line_token = accInfo.line_token




        //获取加速包带宽

        var bd = android.util.Base64.encode((Rc4.encry_RC4_byte(accInfo.bandwidth,_line_user + "%" + _line_token)),android.util.Base64.DEFAULT)

        // The bandwidth is RC4-encrypted with the key "line_user%line_token" and Base64-encoded
        // before it goes into the cmd=0 request.
        var sendInfo = "cmd=0;username=$_line_user;pwd=$_line_token;bandwidth=${String(bd)};maxconnects=200;isencrypt=true;device_type=1"
        // The same request gains dns_mode=1 when vpn_prefix asked for it.
        if(dns_mode == "1"){
            _line_user = accInfo.line_user

            _line_token = accInfo.line_token
            bd = android.util.Base64.encode((Rc4.encry_RC4_byte(accInfo.bandwidth,_line_user + "%" + _line_token)),android.util.Base64.DEFAULT)
            sendInfo = "cmd=0;username=$_line_user;pwd=$_line_token;bandwidth=${String(bd)};maxconnects=200;isencrypt=true;dns_mode=1;device_type=1"

        }

        with(TcpClientConnector.getInstance()) {


            // A missing mobile port is taken as pc_port+1000, so 7000 becomes 8000.
            if(accInfo.mobile_port == 0){
                accInfo.mobile_port = accInfo.pc_port+1000
            }
            profile.host = accInfo.speed_ip
            profile.remotePort = accInfo.mobile_port
            mAccIp = accInfo.speed_ip
            mPort =accInfo.mobile_port
            ToastUtil.i("加速日志--->" ,"\nprofile.host--->" +profile.host + "\nmPort--->" + mPort)

            this.creatConnect(profile.host,mPort,sendInfo)
            ToastUtil.i("加速日志--->creatConnect--->","host--->" +mPort + "accInfo.mobile_port--->"+accInfo.mobile_port+"" )
            // Closes the connection first, then parses a reply like
            // "result=0;port=9001;sessionid=s;errmsg=..." into a map, dropping parts without '=';
            // an empty reply changes nothing, and accFail then fires after 16 seconds.
            this.setOnConnectLinstener {
                disconnect()//断开连接
                if(!TextUtils.isEmpty(it)){

                    val retArr = it.split(";")
                    val retMap = HashMap<String,String>()
                    for ( str in retArr ) {
                        val retArr2 = str.split("=")
                        if(retArr2.size > 1){
                            retMap[retArr2[0].trim() ]  = retArr2[1].trim()
                        }

                    }

                    mAccResultInfo.code =retMap["result"]

                    try {
                        // errmsg arrives Base64-encoded; a missing or undecodable value leaves msg
                        // empty.
                        mAccResultInfo.msg = String(android.util.Base64.decode( retMap["errmsg"]!!, android.util.Base64.DEFAULT))
                    }catch (ex:Exception){
                        mAccResultInfo.msg = ""
                    }

                    ToastUtil.i("加速日志--->","远程DNS--->" + profile.remoteDns + "连接到服务器："+mPort+"</br>服务器端口："+profile.remotePort+"</br>sscode:"+mAccResultInfo.code+ "</br>sserrorinfo:"+mAccResultInfo.msg)
                    // result "0" moves the session port and sessionid into the profile, caches and
                    // saves it, then starts the VPN; "1" marks the session failed with "2", and
                    // any other value marks it "-3" with a connection error.
                    if(retMap["result"]== "0"){
                        profile.remotePort =retMap["port"]!!.toInt()
                        profile.password =retMap["sessionid"]!!
                        ToastUtil.i("加速日志--->","远程DNS--->" + profile.remoteDns +"连接到ss服务器："+accInfo.speed_ip+"</br>服务器端口："+profile.remotePort)
                        val ipstr = "*.*" + accInfo.speed_ip.substring(accInfo.speed_ip.indexOf(".",4))
                        addLog("加速日志--->,远程DNS--->" + profile.remoteDns +"连接到服务器："+ipstr+"</br>服务器端口："+profile.remotePort)

                        val cacheAcc = ArrayList<Any>()
                        cacheAcc.add(profile)
                        DataCacheUtils.saveListCache(this@MainActivity, cacheAcc, "profile")
                        //开启VPN
                        ProfileManager.updateProfile(profile)

                        // Starts the service only when the current state cannot be stopped; a
                        // service that is already running is stopped instead.
                        toggle()
                    }
                    else if(retMap["result"]== "1"){
                        mAccResultInfo.acc_result = "2"
                    }
                    else{

                        mAccResultInfo.acc_result = "-3"
                        mAccResultInfo.msg = "服务器连接失败"
                    }
                }
            }
        }

        // Posted for every request, whatever its outcome; it is cancelled by Connecting or
        // Connected and cleared by Stopped.
        mHandler.postDelayed(accFail, 16000L)
    }

    /**
     * Results carrying these request and result codes are passed to the Tencent SDK together with
     * loginListener, which then reports to the page.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        //登录第三方返回回调
        Log.i("MainActivity","onActivityResult:" + requestCode)
        if (requestCode == 11101) {
            Tencent.onActivityResultData(requestCode, resultCode, data, loginListener);
        }
        if(requestCode == 10100){
            if(resultCode == 10103 || resultCode == 10104  || resultCode == 11103){
                Tencent.handleResultData(data,loginListener);
            }
        }
    }
}
