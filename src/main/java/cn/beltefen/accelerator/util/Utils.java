/*
 * Static helpers for an Android app: a per-install id, reversible string encoding, installed-app
 * and version queries, file and HTTP reads, and local network details (IP, DNS, netmask, Wi-Fi
 * DHCP) packed as JSON. It also runs a latency test that picks the fastest of several IPs, split
 * across calls. getBestPing resets bestIp and pings on a worker thread, the worker hands off to
 * mHandler, mHandler writes the winner into bestIp, and callers poll getBestPingResult until it
 * stops returning WAITTING. ipModels and bestIp are static, so only one latency test at a time
 * gives a meaningful result. httpsDownload reports back by posting a Message to a Handler the
 * caller supplies.
 */
package cn.beltefen.accelerator.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import cn.beltefen.accelerator.Core;
import cn.beltefen.accelerator.basedate.Constant;
import cn.beltefen.accelerator.model.IPModel;
import cn.beltefen.accelerator.model.MyAppInfo;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

    /**
     * Returned by getBestPingResult while bestIp is null or empty, meaning a test is still running
     * or none has been started.
     */
    private static final String WAITTING = "-1";
    /**
     * Message codes for mHandler: PING_OK asks it to choose from ipModels, and PING_FAIL marks the
     * run failed with "-2".
     */
    private static final int PING_OK = 0;
    private static final int PING_FAIL = 1;

    /**
     * Last body read by the httpsDownload callback. It is reset to null at the start of each
     * response and on failure; callers get the body through the Handler message, not from this
     * field.
     */
    private static String downloadResult;
    /**
     * Results of the current latency test. The worker replaces it with a new list at the start of
     * each run, and mHandler reads it after PING_OK.
     */
    private static ArrayList<IPModel> ipModels;
    /**
     * Latency test state: null or "" while not started or in progress, "-2" after a failure,
     * otherwise the chosen IP string.
     */
    private static String bestIp;
    /**
     * Used by both encodeMethon and decodeMethon, so text encoded here only decodes with the same
     * value.
     */
    private static final String KEY = "YOUR_RC4_KEY";
    private static final String TAG = "utils--->";


    /**
     * Returns a per-install id kept under "mobile_id" in the "login_info" preferences. On the
     * first call it is the current time in milliseconds, and it is saved so later calls return the
     * same string.
     */
    public static String getHareare() {
        String mobile_id = SharePUtils.getInstance("login_info").getString("mobile_id", "");
        if (TextUtils.isEmpty(mobile_id)) {
            mobile_id = String.valueOf(new Date().getTime());
            SharePUtils.getInstance("login_info").saveValue("mobile_id", mobile_id);
        }
        return mobile_id;
    }

    /**
     * Takes the text's bytes in the platform default charset and passes them through
     * ZLibUtils.compress, then Rc4.RC4Base with KEY, then Base64 with DEFAULT flags. Those flags
     * insert line breaks into long output.
     */
    public static String encodeMethon(String result) {
        byte[] b = ZLibUtils.compress(result.getBytes());
        b = Rc4.RC4Base(b, KEY);
        b = Base64.encode(b, Base64.DEFAULT);
        ToastUtil.i(TAG, "encodeMethon:" + new String(b));
        return new String(b);
    }

    /**
     * Runs the three stages of encodeMethon in reverse order: Base64 decode, Rc4.RC4Base with the
     * same KEY, then ZLibUtils.decompress. Any change to the order or flags in one method must be
     * mirrored in the other.
     */
    public static String decodeMethon(String result) {
        byte[] b = Base64.decode(result.getBytes(), Base64.DEFAULT);
        b = Rc4.RC4Base(b, KEY);
        b = ZLibUtils.decompress(b);
        ToastUtil.i(TAG, "decodeMethon:" + new String(b));
        return new String(b);
    }

    /**
     * Returns Constant.ALL_PACKAGE when it is set. Otherwise it builds a JSON object mapping each
     * package name from ApkTool.queryAppInfo to its app name, e.g. {"com.example.app":"Example"}.
     * The built string is not stored back, so each call with an empty constant queries the package
     * manager again.
     */
    public static String getAllPackage() {
        if (TextUtils.isEmpty(Constant.ALL_PACKAGE)) {
            List<MyAppInfo> myAppInfos = ApkTool.queryAppInfo(Core.app.getPackageManager());
            JSONObject jsonObject = new JSONObject();
            try {
                // A repeated package name overwrites the earlier entry. A JSONException ends the
                // loop, and the entries added so far are still returned.
                for (MyAppInfo myAppInfo : myAppInfos) {
                    jsonObject.put(myAppInfo.getPkgName(), myAppInfo.getAppName());
                }
            } catch (JSONException e) {
            }
            ToastUtil.i(TAG, "getAllPackage:" + jsonObject.toString());
            return jsonObject.toString();
        } else {
            return Constant.ALL_PACKAGE;
        }
    }

    /**
     * Reads this app's own versionName. "1.0.0" is returned only if the package manager cannot
     * find the app's own package.
     */
    public static String getVerName() {
        String verName;
        try {
            verName = Core.app.getPackageManager().getPackageInfo(Core.app.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            verName = "1.0.0";
        }
        ToastUtil.i(TAG, "getVerName:" + verName);
        return verName;
    }

    /**
     * Built with the no-argument constructor, so it binds to the Looper of whichever thread first
     * initialises Utils. handleMessage runs there, not on the ping worker thread.
     */
    static Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Picks the lowest average RTT below the starting score of 1000, skipping -1
                // entries; on a tie the earlier IP stays. For RTTs [-1, 45, 30] it chooses index
                // 2. If no entry qualifies, index stays 0 and the first IP is taken.
                case PING_OK:
                    int bestScore = 1000;
                    int index = 0;
                    for (int i = 0; i < ipModels.size(); i++) {
                        if (ipModels.get(i).getAvgRtt() != -1 && bestScore > ipModels.get(i).getAvgRtt()) {
                            bestScore = ipModels.get(i).getAvgRtt();
                            index = i;
                        }
                    }
                    bestIp = ipModels.get(index).getIp();
                    ToastUtil.i(TAG, "mBestIp:" + bestIp);
                    ToastUtil.addLog("mBestIp:*.*" + bestIp.substring(bestIp.indexOf(".", 4)));
                    break;
                case PING_FAIL:
                    bestIp = "-2";
                    break;
            }
        }
    };

    /**
     * Non-blocking poll: returns WAITTING ("-1") while bestIp is null or empty, otherwise "-2" for
     * a failed run or the chosen IP.
     */
    public static String getBestPingResult() {
        if (TextUtils.isEmpty(bestIp)) {
            return WAITTING;
        } else {
            if (!bestIp.equals("-2")) {
                ToastUtil.addLog("getBestPingResult:*.*" + bestIp.substring(bestIp.indexOf(".", 4)));
                ToastUtil.i(TAG, "getBestPingResult:" + bestIp);
            }
            return bestIp;
        }
    }

    /**
     * Starts a latency test on ips, a comma-separated list. bestIp is cleared first so pollers see
     * WAITTING until mHandler sets a result. An empty list fails at once with "-2" and starts no
     * thread.
     */
    public static void getBestPing(final String ips) {

        ToastUtil.i("getBestPing", "params===>:" + ips);

        bestIp = "";
        if (TextUtils.isEmpty(ips)) {
            bestIp = "-2";
            return;
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Each IP is pinged in turn with PingUtil.getAvgRTT(ip, 2, 1), so the whole
                    // run lasts about as long as all the pings added together before PING_OK is
                    // sent.
                    ipModels = new ArrayList<>();
                    if (ips.contains(",")) {
                        // String.split drops trailing empty strings, so "a,b," yields two IPs. An
                        // empty entry in the middle, as in "a,,b", sends PING_FAIL and abandons
                        // the whole run, discarding IPs already pinged.
                        String[] temp = ips.split(",");
                        for (int i = 0; i < temp.length; i++) {
                            String	ip = temp[i];
                            if (TextUtils.isEmpty(ip)) {
                                mHandler.sendEmptyMessage(PING_FAIL);
                                return;
                            } else {
                                IPModel ipModel = new IPModel();
                                ipModel.setIp(ip);
                                int rtt = PingUtil.getAvgRTT(ip, 2, 1);
                                ToastUtil.addLog("getBestPing===>ip:*.*" + ip.substring(ip.indexOf(".", 4)) + "延迟：" + rtt);
                                ToastUtil.i(TAG, "getBestPing===>ip:" + ip + "延迟：" + rtt);
                                ipModel.setAvgRtt(rtt);
                                ipModels.add(ipModel);
                            }
                        }
                    } else {
                        // A list without commas is treated as a single IP and goes through the
                        // same ping and record steps.
                        String ip = ips;
                        if (TextUtils.isEmpty(ip)) {
                            mHandler.sendEmptyMessage(PING_FAIL);
                            return;
                        } else {
                            IPModel ipModel = new IPModel();
                            ipModel.setIp(ip);
                            int rtt = PingUtil.getAvgRTT(ip, 2, 1);
                            ToastUtil.addLog("getBestPing===>ip:*.*" + ip.substring(ip.indexOf(".", 4))+"延迟："+rtt);
                            ToastUtil.i(TAG, "getBestPing===>ip:" + ip + "延迟：" + rtt);
                            ipModel.setAvgRtt(rtt);
                            ipModels.add(ipModel);
                        }
                    }
                    // Sent only after every IP is recorded, so mHandler sees the complete ipModels
                    // list.
                    mHandler.sendEmptyMessage(PING_OK);
                }
            }).start();
        }
    }

    /**
     * getLaunchIntentForPackage returns null when the package is not installed or has no launcher
     * entry. In that case a long toast asks the user to install and retry, and nothing is started.
     */
    public static void openApp(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage(packageName);
        if (intent == null) {
            Toast.makeText(context, "请安装后重试", Toast.LENGTH_LONG).show();
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * Compiles the pattern on each call and matches it against the whole string. Only ASCII
     * letters count, so "123" and "中文" both give false, while "a1" gives true.
     */
    public static boolean HasLetter(String s) {
        Pattern p = Pattern.compile(".*[a-zA-Z].*");
        Matcher m = p.matcher(s);
        return m.matches();
    }

    /**
     * Returns a File in the app's private files directory, creating it empty if absent. The File
     * is returned even when creation fails or throws, so callers must not assume it exists.
     */
    public static File newFile(String fileName) {
        File file = new File(Core.app.getFilesDir().getPath(), fileName);
        ToastUtil.i(TAG, "newFile--->1" + file.toString());
        try {
            if (!file.exists()) {
                ToastUtil.i(TAG, "newFile--->2" + file.toString());
                boolean flag = file.createNewFile();
                if (flag) {
                    ToastUtil.i(TAG, "newFile--->5" + String.valueOf(flag));
                }
            }
        } catch (Exception e) {
            ToastUtil.i(TAG, "newFile--->" + e.toString());
            e.printStackTrace();
        }
        return file;
    }

    /**
     * Opens with append set to false, so content replaces whatever the file held instead of being
     * added to it.
     */
    public static void writeWhilte(File file, String content) {
        try {
            FileWriter fw = new FileWriter(file, false);
            fw.write(content);
            fw.flush();
            fw.close();
        } catch (IOException e) {
            ToastUtil.i(TAG, "newFile--->4" + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Reads a file by path line by line and appends "\n" after every line, including the last, so
     * a file holding "a\nb" comes back as "a\nb\n". A missing or unreadable file gives "".
     */
    public static String bufferRead(String file) {
        StringBuilder s = new StringBuilder();
        try {
            BufferedReader br = new BufferedReader(new FileReader(file));
            String temp = br.readLine();
            while (temp != null) {
                s.append(temp).append("\n");
                temp = br.readLine();
            }
            br.close();
            ToastUtil.d("buffer", "bufferRead: " + s.toString());
            return s.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Blocking GET over HttpURLConnection, so it must run off the main thread, where Android
     * throws NetworkOnMainThreadException. Lines are joined without separators, so "a\nb" becomes
     * "ab". On an I/O error, whatever was read so far, possibly "", is returned.
     */
    public static String download(String path) {
        Log.i(TAG, "download: " + path);
        StringBuffer sb = new StringBuffer();
        String answer = "";
        BufferedReader in = null;
        try {
            URL url = new URL(path);
            HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
            in = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
            while ((answer = in.readLine()) != null) {
                sb.append(answer);
            }
        } catch (IOException e) {
            e.printStackTrace();
            ToastUtil.e(TAG, "http规则下载失败：download: " + e.toString());
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    ToastUtil.e(TAG, "http规则下载失败：download: " + e.toString());
                }
            }
        }
        Log.e(TAG, "下载txt文件");
        Log.e(TAG, sb.toString());
        return sb.toString();
    }

    /**
     * Asynchronous GET through the shared OkhttpUtils client. An empty url returns at once and a
     * network failure only clears downloadResult, so in both cases the handler never receives a
     * message. On success the handler gets what = msg, with the body under "download" in the
     * message's Bundle.
     */
    public static void httpsDownload(String url, final int msg, final Handler handler) {
        ToastUtil.i(TAG, "httpsDownload--->" + url);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Sends a desktop browser User-Agent and replaces any Cache-Control header with a public
        // max-age of 10 seconds.
        Request request = new Request.Builder()
                .url(url)
                .addHeader("User-Agent", "Mozilla/5.0 (Windows NT 6.3; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/39.0.2171.95 Safari/537.36")
                .removeHeader("Pragma")//清除
                .removeHeader("Cache-Control")
                .header("Cache-Control", "public, max-age=" + 10)
                .build();
        // enqueue returns immediately and both callbacks run on an OkHttp worker thread. That is
        // why the result reaches the caller through handler.sendMessage.
        Call call = OkhttpUtils.getInstance().getClient().newCall(request);

        //在回调方法里面进行解析
        call.enqueue(new okhttp3.Callback() {
            //失败后进行回调
            @Override
            public void onFailure(Call call, IOException e) {
                ToastUtil.i(TAG, "httpsDownload--->onFailure: " + e.toString());
                downloadResult = null;
            }

            //成功后进行回调
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //得到服务器返回的具体内容
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                final byte[] buffer = new byte[1024];
                InputStream is = null;
                int len = -1;
                downloadResult = null;
                try {
                    is = response.body().byteStream();
                    // Copies the body in 1024-byte chunks; ByteArrayOutputStream.toString then
                    // decodes it with the platform default charset.
                    while ((len = is.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, len);
                    }
                    downloadResult = outputStream.toString();
                    ToastUtil.i(TAG, "httpsDownload--->" + downloadResult);
                    // The message is sent inside the try, so an exception while reading skips it
                    // and the handler again gets nothing.
                    Message message = handler.obtainMessage();
                    final Bundle bundle = new Bundle();
                    bundle.putString("download", downloadResult);
                    message.what = msg;
                    message.setData(bundle);
                    handler.sendMessage(message);
                } catch (Exception e) {
                    ToastUtil.i(TAG, "httpsDownload--->onResponse: " + e.toString());
                } finally {
                    // Closes both streams whether or not reading succeeded.
                    try {
                        outputStream.close();
                        if (is != null) {
                            is.close();
                        }
                    } catch (IOException e) {
                        ToastUtil.i(TAG, "httpsDownload--->onResponse: " + e.toString());
                    }
                }
                ToastUtil.i(TAG, "Rc4--->httpsDownload--->onResponse: " + downloadResult);
            }
        });
    }

    /**
     * Makes sure accinfo.txt exists in the files directory, then writes the length of str and then
     * str itself to logcat in chunks. The file is only created here; the text goes to logcat.
     */
    public static void logi(String str) {
        File file = new File(Core.app.getFilesDir().getPath() + "/accinfo.txt");
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (Exception e) {
            Log.i(TAG, "newFile--->" + e.toString());
            e.printStackTrace();
        }
        Log.d("accinfo--->", String.valueOf(str.length()));
        // 分段输出，每段最多4000个字符
        int i = 0;
        // Arguments are evaluated left to right, so substring gets the old i as its start and i is
        // then advanced by 4000 for the end. A 9000-character string prints [0,4000), [4000,8000)
        // and [8000,9000).
        while (i < str.length()) {
            Log.d("accinfo--->", str.substring(i, Math.min((i += 4000), str.length())));
        }
    }

    /**
     * Returns "Unknown" unless the active network is connected. Otherwise it returns the first
     * non-loopback IPv4 address found on any interface, in whatever order the system lists
     * interfaces.
     */
    public static String getLocalIp() {
        ConnectivityManager connectivityManager = (ConnectivityManager) Core.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        String inetAddress = "Unknown";
        if (info != null && info.isConnected()) {
            try {
                // 遍历所用的网络接口
                Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
                // The label lets the break leave both loops at the first match, so later
                // interfaces are never inspected.
                interfaces:
                while (en.hasMoreElements()) {
                    NetworkInterface nif = en.nextElement();
                    Enumeration<InetAddress> inet = nif.getInetAddresses();
                    while (inet.hasMoreElements()) {
                        InetAddress ip = inet.nextElement();
                        if (!ip.isLoopbackAddress() && ip instanceof Inet4Address) {
                            inetAddress = ip.getHostAddress();
                            ToastUtil.i(TAG, "getLocalIp--->1:" + inetAddress);
                            break interfaces;
                        }
                    }
                }
            } catch (SocketException e) {
                e.printStackTrace();
            }
        }
        ToastUtil.i(TAG, "getLocalIp--->2:" + inetAddress);
        return inetAddress;
    }

    /**
     * Runs getprop net.dns1 and returns the first line of its output, or null when there is no
     * output.
     */
    public static String getLocalDNS() {
        BufferedReader reader = null;
        java.lang.Process p = null;
        String str = null;
        try {
            p = Runtime.getRuntime().exec("getprop net.dns1");
            reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
            str = reader.readLine();
            ToastUtil.i(TAG, "getLocalIp--->2:" + str);
            if (null != str) {
                return str;
            } else {
                return null;
            }
        } catch (IOException ex) {
            return null;
        } finally {
            try {
                reader.close();
            } catch (IOException e) {

            }
            p.destroy();
        }
    }

    /**
     * Builds JSON from the active network's LinkProperties: "localip" for an IPv4 link address,
     * "dns1" and "dns12" for the first two DNS servers, and "zwym" for the interface netmask.
     * Without link properties it returns an empty object "{}". getActiveNetwork needs API level 23
     * or higher.
     */
    public static String getIpInfo() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        ConnectivityManager cm = (ConnectivityManager) Core.app.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        LinkProperties linkProperties = cm.getLinkProperties(cm.getActiveNetwork());
        if (linkProperties == null) {
            return jsonObject.toString();
        }
        List<LinkAddress> linkAddresses = linkProperties.getLinkAddresses();
        if (linkAddresses != null && !linkAddresses.isEmpty()) {
            // IPv6 link addresses fail isCorrectIp and are skipped. If several IPv4 addresses
            // exist, each put overwrites the previous one, so the last wins.
            for (int i = 0; i < linkAddresses.size(); i++) {
                LinkAddress linkAddress = linkAddresses.get(i);
                InetAddress inetAddress = linkAddress.getAddress();
                String Ipv4 = inetAddress.getHostAddress();
                if (isCorrectIp(Ipv4)) {
                    jsonObject.put("localip", inetAddress.getHostAddress());
                }
            }
        }
        List<InetAddress> dnsServers = linkProperties.getDnsServers();
        if (dnsServers != null && dnsServers.size() >= 2) {
            jsonObject.put("dns1", dnsServers.get(0).toString());
            jsonObject.put("dns12", dnsServers.get(1).toString());
        }
        //根据接口名称获取子网掩码
        String proxyMask = getIpAddressMaskForInterfaces(linkProperties.getInterfaceName());
        jsonObject.put("zwym", proxyMask);
        return jsonObject.toString();
    }

    public static String getIpAddressMaskForInterfaces(String InterfaceName) {
        try {
            Enumeration<NetworkInterface> NetworkInterfaces = NetworkInterface.getNetworkInterfaces();
            while (NetworkInterfaces.hasMoreElements()) {
                NetworkInterface networkInterface = NetworkInterfaces.nextElement();
                // 过滤没有激活的接口
                // 根据接口状态和名称判断
                if (networkInterface.isUp() && networkInterface.getDisplayName().equals(InterfaceName)) {
                    // 获得接口的可用IP地址
                    List<InterfaceAddress> interfaceAddresses = networkInterface.getInterfaceAddresses();
                    for (InterfaceAddress interfaceAddress : interfaceAddresses) {
                        InetAddress inetAddress = interfaceAddress.getAddress();
                        if (inetAddress instanceof Inet4Address) {
                            short prefixLength = interfaceAddress.getNetworkPrefixLength();
                            String ipAddressMask = calcMaskByPrefixLength(prefixLength);
                            return ipAddressMask;
                        }
                    }
                }
            }
        } catch (SocketException ex) {
            ex.printStackTrace();
        }
        return "0.0.0.0";
    }

    //根据网络前缀计算子网掩码
    public static String calcMaskByPrefixLength(int length) {
        int mask = -1 << (32 - length);
        int partsNum = 4;
        int bitsOfPart = 8;
        int maskParts[] = new int[partsNum];
        int selector = 0x000000ff;
        for (int i = 0; i < maskParts.length; i++) {
            int pos = maskParts.length - 1 - i;
            // >> is arithmetic, but the & 0xff keeps only one byte, so sign extension does not
            // leak into the parts.
            maskParts[pos] = (mask >> (i * bitsOfPart)) & selector;
        }
        String result = "";
        result = result + maskParts[0];
        for (int i = 1; i < maskParts.length; i++) {
            result = result + "." + maskParts[i];
        }
        return result;
    }

    private static boolean isCorrectIp(String str) {
        if (str.length() < 7 || str.length() > 15) {
            return false;
        }
        String[] subip = str.split("\\.");
        if (subip.length != 4) {
            return false;
        }
        for (String aSubip : subip) {
            try {
                int a = Integer.parseInt(aSubip);
                if (a < 0 || a > 255) {
                    return false;
                }
            } catch (Exception e) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reads the Wi-Fi DHCP record and returns gateway, IP and netmask as JSON. The netmask comes
     * from the interface that holds the DHCP-assigned IP, not from DhcpInfo's own mask field.
     */
    public static String getWifiNetInfo(Context context) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            DhcpInfo info = wifiManager.getDhcpInfo();
            jsonObject.put("wifi-gateway", intToIp(info.gateway));
            jsonObject.put("wifi-ip", intToIp(info.ipAddress));
            String netMask = getSubnetMask(intToIp(info.ipAddress));
            jsonObject.put("wifi-netmask", netMask);
        }
        return jsonObject.toString();
    }

    public static String intToIp(int i) {
        return (i & 0xFF) + "." +
                ((i >> 8) & 0xFF) + "." +
                ((i >> 16) & 0xFF) + "." +
                ((i >> 24) & 0xFF);
    }

    /**
     * Runs getprop dhcp.<ifname>.mask and returns the first output line, or null when there is
     * none.
     */
    public static String getLocalMask(String ifname) {
        java.lang.Process process = null;
        BufferedReader reader = null;
        String str = null;

        try {
            process = Runtime.getRuntime().exec("getprop dhcp." + ifname + ".mask");
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            str = reader.readLine();
            return str;
        } catch (IOException ex) {
            return null;
        } finally {
            try {
                reader.close();
            } catch (IOException e) {

            }
            process.destroy();
        }
    }

    public static String getSubnetMask(String ip) {
        try {
            Enumeration<NetworkInterface> NetworkInterfaces = NetworkInterface.getNetworkInterfaces();
            while (NetworkInterfaces.hasMoreElements()) {
                NetworkInterface networkInterface = NetworkInterfaces.nextElement();
                // 过滤没有激活的接口
                if (networkInterface.isUp()) {
                    // 获得接口的可用IP地址，取 Wi-Fi 地址所在的那个
                    List<InterfaceAddress> interfaceAddresses = networkInterface.getInterfaceAddresses();
                    for (InterfaceAddress interfaceAddress : interfaceAddresses) {
                        InetAddress inetAddress = interfaceAddress.getAddress();
                        if (inetAddress instanceof Inet4Address && inetAddress.getHostAddress().equals(ip)) {
                            short prefixLength = interfaceAddress.getNetworkPrefixLength();
                            String ipAddressMask = calcMaskByPrefixLength(prefixLength);
                            return ipAddressMask;
                        }
                    }
                }
            }
        } catch (SocketException ex) {
            ex.printStackTrace();
        }
        return "255.255.255.255";
    }

    /**
     * Does nothing for a null msg. Otherwise every comma becomes a line break, so "a,b" shows on
     * two lines. The button has no listener, so pressing it just dismisses the dialog.
     */
    public static final void showResultDialog(Context context, String msg, String title) {
        if (msg == null) {
            return;
        }
        msg = msg.replace(",", "\n");
        Log.d("Util", msg);
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg).setNegativeButton("知道了", null).create().show();
    }

    /**
     * Returns the same fixed channel string whatever context is passed.
     */
    public static String getChannelName(Context context) {
        return "guanwang";
    }
}
