package com.tencent.gcloud.gpm.apm;

import android.app.ActivityManager;
import android.content.Context;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;

/** What the game engine told GPM about itself (setEngineMetaInfo), and the GPU as GLES reports it. */
public class EngineMetaInfoHandler {
    public enum EngineType { UnKnow, Unity, Unreal }

    public static class GpuInfo {
        private final String mVendor, mRender, mVersion;

        GpuInfo(String vendor, String render, String version) {
            mVendor = vendor == null ? "" : vendor;
            mRender = render == null ? "" : render;
            mVersion = version == null ? "" : version;
        }

        public String getVendor() { return mVendor; }
        public String getRender() { return mRender; }
        public String getVersion() { return mVersion; }
    }

    private static final EngineMetaInfoHandler sInstance = new EngineMetaInfoHandler();
    private static GpuInfo sGpuInfo;
    private EngineType mEngineType = EngineType.UnKnow;
    private String mEngineVersion = "", mGraphicApi = "", mGraphicMemInfo = "", mBuildType = "";
    private int mFrameNumber, mSupportRenderTargetCount, mDeviceSubCode, mGraphicsSubCode, mOsSubCode;
    private boolean mGraphicMT, mOpenGLES;

    public static EngineMetaInfoHandler getEngineMetaInfo() {
        return sInstance;
    }

    /** Arguments as GPMAgent.setEngineMetaInfo passes them; the int flags are 0 for false. */
    public static synchronized void setEngineMetaInfo(EngineType type, String engineVersion, int frameNumber, String graphicApi,
            String graphicMemInfo, String buildType, int graphicMT, int renderTargets, int openGLES, int graphicsSubCode, int osSubCode) {
        EngineMetaInfoHandler h = sInstance;
        h.mEngineType = type;
        h.mEngineVersion = engineVersion == null ? "" : engineVersion;
        h.mFrameNumber = frameNumber;
        h.mGraphicApi = graphicApi == null ? "" : graphicApi;
        h.mGraphicMemInfo = graphicMemInfo == null ? "" : graphicMemInfo;
        h.mBuildType = buildType == null ? "" : buildType;
        h.mGraphicMT = graphicMT != 0;
        h.mSupportRenderTargetCount = renderTargets;
        h.mOpenGLES = openGLES != 0;
        h.mGraphicsSubCode = graphicsSubCode;
        h.mOsSubCode = osSubCode;
    }

    public EngineType getEngineType() { return mEngineType; }
    public String getEngineVersion() { return mEngineVersion; }
    public String getGraphicApi() { return mGraphicApi; }
    public String getGraphicMemInfo() { return mGraphicMemInfo; }
    public boolean isGraphicMT() { return mGraphicMT; }
    public int getSupportRenderTargetCount() { return mSupportRenderTargetCount; }
    public boolean isOpenGLES() { return mOpenGLES; }
    public String getBuildType() { return mBuildType; }

    /** The GPU strings, read once from a throw-away GLES context; cached=false reads them again. */
    public static synchronized GpuInfo getGpuInfo(Context context, boolean cached) {
        if (cached && sGpuInfo != null) return sGpuInfo;
        String vendor = "", render = "", version = "";
        try {
            EGLDisplay dpy = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
            int[] v = new int[2];
            EGL14.eglInitialize(dpy, v, 0, v, 1);
            EGLConfig[] configs = new EGLConfig[1];
            int[] n = new int[1];
            EGL14.eglChooseConfig(dpy, new int[]{EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL14.EGL_NONE}, 0, configs, 0, 1, n, 0);
            EGLContext ctx = EGL14.eglCreateContext(dpy, configs[0], EGL14.EGL_NO_CONTEXT, new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
            EGLSurface surface = EGL14.eglCreatePbufferSurface(dpy, configs[0], new int[]{EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE}, 0);
            EGL14.eglMakeCurrent(dpy, surface, surface, ctx);
            vendor = GLES20.glGetString(GLES20.GL_VENDOR);
            render = GLES20.glGetString(GLES20.GL_RENDERER);
            version = GLES20.glGetString(GLES20.GL_VERSION);
            EGL14.eglMakeCurrent(dpy, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroySurface(dpy, surface);
            EGL14.eglDestroyContext(dpy, ctx);
        } catch (Throwable e) { // no GLES driver (emulator without GPU, JVM): the version comes from the device config
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            version = am == null ? "" : "OpenGL ES " + am.getDeviceConfigurationInfo().getGlEsVersion();
        }
        sGpuInfo = new GpuInfo(vendor, render, version);
        return sGpuInfo;
    }
}
