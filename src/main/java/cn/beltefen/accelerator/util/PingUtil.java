package cn.beltefen.accelerator.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PingUtil {

    private static final Pattern AVG_RTT = Pattern.compile("= [\\d.]+/([\\d.]+)/");
    private static final Pattern PACKET_LOSS = Pattern.compile("([\\d.]+)% packet loss");

    // 平均延迟（毫秒），失败时 -1
    public static int getAvgRTT(String ip, int count, int timeout) {
        Matcher m = AVG_RTT.matcher(ping(ip, count, timeout));
        return m.find() ? Math.round(Float.parseFloat(m.group(1))) : -1;
    }

    // 丢包率（百分比），失败时 -1
    public static float getPacketLossFloat(String ip, int count, int timeout) {
        Matcher m = PACKET_LOSS.matcher(ping(ip, count, timeout));
        return m.find() ? Float.parseFloat(m.group(1)) : -1f;
    }

    private static String ping(String ip, int count, int timeout) {
        StringBuilder out = new StringBuilder();
        try {
            Process p = Runtime.getRuntime().exec(new String[]{"ping", "-c", String.valueOf(count), "-i", "0.2", "-W", String.valueOf(timeout), ip});
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
                for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                    out.append(line).append('\n');
                }
            }
            p.waitFor();
        } catch (Exception e) {
            ToastUtil.e("PingUtil", "ping " + ip + ": " + e);
        }
        return out.toString();
    }
}
