// Stand-in for the packet tunnel engine: the native proxy that would carry the VPN interface's
// packets to the accelerator at host:remotePort (password = session id, method = cipher). No
// registry serves it, so this only reads the packets from the interface and counts their bytes.
package engine;

import android.os.ParcelFileDescriptor;

import java.io.FileInputStream;
import java.io.IOException;

public class PacketEngine {
    private final ParcelFileDescriptor tun;
    private volatile boolean running;
    private volatile long rxTotal;
    private volatile long txTotal;

    public PacketEngine(ParcelFileDescriptor tun, String host, int remotePort, String password, String method) {
        this.tun = tun;
    }

    public void start() {
        running = true;
        Thread reader = new Thread(() -> {
            byte[] packet = new byte[32767];
            // not closed here: the VPN service owns the descriptor and closes it
            FileInputStream in = new FileInputStream(tun.getFileDescriptor());
            try {
                int len;
                while (running && (len = in.read(packet)) >= 0) {
                    txTotal += len;
                }
            } catch (IOException ignored) {
                // the interface was closed
            }
        }, "PacketEngine");
        reader.setDaemon(true);
        reader.start();
    }

    public void stop() {
        running = false;
    }

    public long getRxTotal() {
        return rxTotal;
    }

    public long getTxTotal() {
        return txTotal;
    }
}
