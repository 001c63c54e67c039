package cn.beltefen.accelerator.network;

import android.os.Handler;
import android.os.Looper;

import cn.beltefen.accelerator.util.ToastUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

// 与加速服务器的控制连接：发一条命令，收一条回复
public class TcpClientConnector {

    public interface ConnectLinstener {
        void onReceiveData(String data);
    }

    private static final TcpClientConnector instance = new TcpClientConnector();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ConnectLinstener listener;
    private Socket socket;

    public static TcpClientConnector getInstance() {
        return instance;
    }

    public void setOnConnectLinstener(ConnectLinstener listener) {
        this.listener = listener;
    }

    public void creatConnect(final String host, final int port, final String message) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String reply = "";
                try {
                    Socket s = new Socket();
                    socket = s;
                    s.connect(new InetSocketAddress(host, port), 5000);
                    s.setSoTimeout(10000);
                    s.getOutputStream().write(message.getBytes(StandardCharsets.UTF_8));
                    s.getOutputStream().flush();
                    InputStream in = s.getInputStream();
                    byte[] buf = new byte[4096];
                    int len = in.read(buf);
                    if (len > 0) {
                        reply = new String(buf, 0, len, StandardCharsets.UTF_8);
                    }
                } catch (IOException e) {
                    ToastUtil.e("TcpClientConnector", host + ":" + port + " " + e);
                }
                final String data = reply;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onReceiveData(data);
                        }
                    }
                });
            }
        }).start();
    }

    public void disconnect() {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            ToastUtil.e("TcpClientConnector", "disconnect: " + e);
        }
    }
}
