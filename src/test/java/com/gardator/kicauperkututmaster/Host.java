package com.gardator.kicauperkututmaster;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.Looper;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The host's part for the app on Robolectric: its services, its looper, its media and a web server. */
final class Host {

    private Host() {
    }

    /** Starts the launcher screen as the system does and lets its first work finish. */
    static Audio127069 start() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Audio127069 activity = Robolectric.buildActivity(Audio127069.class, launch).setup().get();
        settle();
        return activity;
    }

    /** Every track the player opens lasts the given time and is ready at once. */
    static void mediaLasts(int milliseconds) {
        ShadowMediaPlayer.setMediaInfoProvider(
                (DataSource source) -> new ShadowMediaPlayer.MediaInfo(milliseconds, 0));
    }

    /** Runs the main looper and lets the services' threads work until nothing changes for a while. */
    static void settle() {
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(20);
        }
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    static void waitFor(String what, BooleanSupplier condition) {
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); sleep(10)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The running instance of a service of the app, created on first use. */
    static <T extends Service> T service(Class<T> type) {
        return type.cast(ServiceHost.service(new Intent(RuntimeEnvironment.getApplication(), type)));
    }

    /** Ends a running service as the system does once nothing holds it. */
    static void end(Class<? extends Service> type) {
        ServiceHost.RUNNING.remove(new ComponentName(RuntimeEnvironment.getApplication(), type)).onDestroy();
    }

    /** A web server on loopback that answers every path from the given pages. */
    static HttpServer serve(Map<String, String[]> pages) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String[] page = pages.get(exchange.getRequestURI().getPath());
            byte[] body = (page == null ? "missing" : page[1]).getBytes("UTF-8");
            exchange.getResponseHeaders().add("Content-Type", page == null ? "text/plain" : page[0]);
            exchange.sendResponseHeaders(page == null ? 404 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    static String address(HttpServer server) {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Starts and binds the app's own services as the system does, one instance per service. */
    @Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
    public static class ServiceHost extends ShadowContextImpl {
        private static final Map<ComponentName, Service> RUNNING = new HashMap<>();
        private static Application owner;
        private static int startId;

        static Service service(Intent intent) {
            if (owner != RuntimeEnvironment.getApplication()) {
                RUNNING.clear(); // a new test: its own application, its own services
                owner = RuntimeEnvironment.getApplication();
            }
            Service service = RUNNING.get(intent.getComponent());
            if (service == null) {
                // create() runs the main looper, which may start other services.
                try {
                    service = Robolectric.buildService(Class.forName(intent.getComponent()
                            .getClassName()).asSubclass(Service.class), intent).create().get();
                } catch (ClassNotFoundException e) {
                    throw new IllegalArgumentException(e);
                }
                RUNNING.put(intent.getComponent(), service);
            }
            return service;
        }

        @Override
        @Implementation
        protected ComponentName startService(Intent intent) {
            new Handler(Looper.getMainLooper()).post(
                    () -> service(intent).onStartCommand(intent, 0, ++startId));
            return intent.getComponent();
        }

        @Override
        @Implementation
        protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
            new Handler(Looper.getMainLooper()).post(() -> connection.onServiceConnected(
                    intent.getComponent(), service(intent).onBind(intent)));
            return true;
        }
    }
}
