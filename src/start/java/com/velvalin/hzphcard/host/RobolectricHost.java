package com.velvalin.hzphcard.host;

import com.velvalin.backend.BackendServer;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Runs the app under Robolectric against the backend stand-in, which starts once per JVM on a
 * free loopback port before the app first reads its server address. The stand-in and this class
 * stay outside Robolectric's sandbox, so code inside it reaches the same SERVER.
 */
public class RobolectricHost extends RobolectricTestRunner {

    public static final BackendServer SERVER = BackendServer.start(0);

    static {
        System.setProperty("hzphcard.server.url", SERVER.getUrl());
        System.setProperty("hzphcard.ip.url", SERVER.getIpUrl());
    }

    public RobolectricHost(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("com.velvalin.backend.")
                .doNotAcquirePackage("com.velvalin.hzphcard.host.")
                .build();
    }
}
