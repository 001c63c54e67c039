// Stand-in for the accelerator's control server, which is not here: a small working replacement on
// 127.0.0.1. "cmd=0;username=..;pwd=..;bandwidth=..;..." with a known account and a bandwidth
// (Base64 of RC4 with the key "<username>%<pwd>") that reads as a number of k opens a data port P
// for a new session and answers "result=0;port=P;sessionid=S;errmsg=<Base64>"; a refused account
// gets "result=1;errmsg=<Base64 reason>"; "cmd=2;sessionid=S;port=P" closes that session.
// Run: java -cp target/classes server.ControlServer PORT USERNAME:TOKEN...
package server;

import cn.beltefen.accelerator.util.Rc4;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ControlServer implements Closeable {
    /** Every command received, in order. */
    public final List<String> commands = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, String> accounts;
    private final Map<String, ServerSocket> sessions = new ConcurrentHashMap<>();
    private final ServerSocket server;

    public ControlServer(int port, Map<String, String> accounts) throws IOException {
        this.accounts = accounts;
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        new Thread(this::serve, "ControlServer").start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    private void serve() {
        while (!server.isClosed()) {
            try (Socket client = server.accept()) {
                byte[] buf = new byte[4096];
                int len = client.getInputStream().read(buf);
                if (len <= 0) {
                    continue;
                }
                String command = new String(buf, 0, len, StandardCharsets.UTF_8);
                commands.add(command);
                System.out.println("<- " + command.trim());
                String reply = answer(command);
                System.out.println("-> " + reply);
                client.getOutputStream().write(reply.getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                if (!server.isClosed()) {
                    System.out.println("client: " + e);
                }
            }
        }
    }

    String answer(String command) throws IOException {
        Map<String, String> fields = new HashMap<>();
        for (String field : command.split(";")) {
            String[] kv = field.split("=", 2);
            if (kv.length == 2) {
                fields.put(kv[0].trim(), kv[1].trim());
            }
        }
        if ("0".equals(fields.get("cmd"))) {
            String user = fields.get("username");
            String pwd = fields.get("pwd");
            if (pwd == null || !pwd.equals(accounts.get(user))) {
                return refuse("账号验证失败");
            }
            String bandwidth;
            try {
                bandwidth = Rc4.decry_RC4(Base64.getMimeDecoder().decode(fields.get("bandwidth")), user + "%" + pwd);
            } catch (RuntimeException e) {
                bandwidth = "";
            }
            if (!bandwidth.matches("\\d+k")) {
                return refuse("带宽无效");
            }
            ServerSocket data = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
            String session = UUID.randomUUID().toString().replace("-", "");
            sessions.put(session, data);
            return "result=0;port=" + data.getLocalPort() + ";sessionid=" + session + ";errmsg=" + base64("ok");
        }
        if ("2".equals(fields.get("cmd"))) {
            ServerSocket data = sessions.get(fields.get("sessionid"));
            if (data == null || !String.valueOf(data.getLocalPort()).equals(fields.get("port"))) {
                return refuse("会话不存在");
            }
            sessions.remove(fields.get("sessionid")).close();
            return "result=0;errmsg=" + base64("ok");
        }
        return "result=2;errmsg=" + base64("未知命令");
    }

    private static String refuse(String reason) {
        return "result=1;errmsg=" + base64(reason);
    }

    private static String base64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    /** The sessions still open. */
    public int openSessions() {
        return sessions.size();
    }

    @Override
    public void close() throws IOException {
        server.close();
        for (ServerSocket data : sessions.values()) {
            data.close();
        }
    }

    public static void main(String[] args) throws IOException {
        Map<String, String> accounts = new HashMap<>();
        for (int i = 1; i < args.length; i++) {
            String[] account = args[i].split(":", 2);
            accounts.put(account[0], account[1]);
        }
        ControlServer server = new ControlServer(Integer.parseInt(args[0]), accounts);
        System.out.println("control server on 127.0.0.1:" + server.getPort());
    }
}
