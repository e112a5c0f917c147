package com.velvalin.hzphcard.host;

import com.velvalin.backend.BackendServer;

import java.net.URI;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Runs the app under Robolectric against the backend stand-in, which starts once per JVM on a
 * free loopback port before the app first reads its server address. The stand-in and this class
 * (with Gson, in its state) stay outside Robolectric's sandbox, so code inside it reaches the same
 * server.
 */
public class RobolectricHost extends RobolectricTestRunner {

    private static BackendServer server = BackendServer.start(0);

    static {
        System.setProperty("hzphcard.server.url", server.getUrl());
        System.setProperty("hzphcard.ip.url", server.getIpUrl());
    }

    public static BackendServer server() {
        return server;
    }

    /**
     * Stops the stand-in and starts a fresh one on the same port, with the seed's state again.
     */
    public static void restartServer() {
        server.stop();
        server = BackendServer.start(URI.create(server.getUrl()).getPort());
    }

    public RobolectricHost(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("com.velvalin.backend.")
                .doNotAcquirePackage("com.velvalin.hzphcard.host.")
                .doNotAcquirePackage("com.google.gson.")
                .build();
    }
}
