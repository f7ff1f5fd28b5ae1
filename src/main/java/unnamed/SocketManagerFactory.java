package unnamed;

import com.lannoro.vis.utils.SocketManager;

/**
 * SocketManager 单例
 */
public class SocketManagerFactory {
    private static SocketManager instance;

    public static synchronized SocketManager createInstance() {
        if (instance == null) {
            instance = new SocketManager((SocketSendTask) null);
        }
        return instance;
    }
}
