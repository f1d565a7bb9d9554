package com.garsavan.app;

import android.app.Application;
import android.content.Context;

import com.garsavan.app.session.AppSettings;

import cube.service.CubeConfig;
import cube.service.CubeEngine;
import cube.service.CubeEngineListener;

/**
 * The Application: sets up the preferences and hands the Cube engine its configuration, listeners
 * and user.
 */
public class App extends Application {

    private static Context appContext;
    private static CubeConfig cubeConfig;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        AppSettings.init(this);
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Builds the engine configuration; a resource path stored under "resource_path" replaces the
     * engine's own default. SIP is on: the engine joins conferences over SIP alone.
     */
    public static void configureCube() {
        cubeConfig = new CubeConfig();
        cubeConfig.setSupportSip(true);
        cubeConfig.setResourceDir(AppSettings.getString(AppSettings.resourcePathKey, null));
    }

    public static void addCubeListener(CubeEngineListener listener) {
        CubeEngine.getInstance().addCubeEngineListener(listener);
    }

    /**
     * The engine reads its configuration only during startup, so it is set first.
     */
    public static void startCubeEngine(Context context) {
        CubeEngine.getInstance().setCubeConfig(cubeConfig);
        CubeEngine.getInstance().startup(context);
    }

    /**
     * Registers the user with the engine. The licence token is both the account's password and
     * the token the engine checks its licence with.
     */
    public static boolean registerUser(String cube, String licenseToken, String name) {
        return CubeEngine.getInstance().register(cube, licenseToken, licenseToken, name);
    }

    public static boolean unregisterUser() {
        return CubeEngine.getInstance().unregister();
    }

    /**
     * Forgets the signed-in user, token included.
     */
    public static void clearUserData() {
        AppSettings.remove("user_info");
    }
}
