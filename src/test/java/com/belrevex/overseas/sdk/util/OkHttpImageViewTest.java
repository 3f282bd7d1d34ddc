/*
 * Checks that OkHttpImageView.loadingImage fetches an image URL and calls back on the main thread.
 * It gives true with a bitmap on success and false with null on failure. load keeps the callback's
 * arguments and thread in an array and runs the main looper until the first slot is set or 10
 * seconds pass. One test serves a PNG from the JDK's HttpServer on a free port. The other points
 * at a port whose socket was just closed, so the request cannot connect.
 */
package com.belrevex.overseas.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import com.belrevex.overseas.sdk.api.CommonCallBack;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OkHttpImageViewTest {

    /** what the callback got: [success, bitmap, called on the main thread] */
    private static Object[] load(String url) throws InterruptedException {
        // Slot 0 stays null until the callback runs, and that is what load's loop waits on.
        Object[] result = new Object[3];
        OkHttpImageView.loadingImage(url, new CommonCallBack<Bitmap, Bitmap, Object>() {
            private Object data;

            @Override
            public Bitmap callBack(boolean success, Bitmap bitmap) {
                result[0] = success;
                result[1] = bitmap;
                // Read on the thread that runs the callback, so this is true only if the result
                // was posted to the main looper. The idle calls in load's loop are what run it.
                result[2] = Looper.myLooper() == Looper.getMainLooper();
                return bitmap;
            }

            @Override
            public void setData(Object data) {
                this.data = data;
            }

            @Override
            public Object getData() {
                return data;
            }
        });
        long end = System.currentTimeMillis() + 10_000;
        while (result[0] == null && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result;
    }

    @Test
    public void pngComesBackAsBitmapOnMainThread() throws Exception {
        // The PNG is read from the module's drawable resources. Its width of 24 pixels is what the
        // bitmap check compares.
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/hl_sdk_seek.png"));
        // Binding to port 0 lets the system pick a free port, read back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/head.png", exchange -> {
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        server.start();
        try {
            Object[] result = load("http://127.0.0.1:" + server.getAddress().getPort() + "/head.png");
            assertEquals(true, result[0]);
            assertEquals(24, ((Bitmap) result[1]).getWidth());
            assertTrue((Boolean) result[2]);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void failedRequestCallsBackFalse() throws Exception {
        int port;
        // Binding to port 0 takes a free port, and closing it at once leaves a URL where nothing
        // listens.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            port = closed.getLocalPort();
        }
        Object[] result = load("http://127.0.0.1:" + port + "/head.png");
        assertFalse((Boolean) result[0]);
        assertNull(result[1]);
        assertTrue((Boolean) result[2]);
    }
}
