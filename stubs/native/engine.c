/*
 * Stand-in for the game's native engine (libnative-activity.so). The real engine is not rebuilt:
 * each native method of the Java side prints its name and arguments, one line a call, to stderr
 * and, when the environment variable T2D_ENGINE_LOG names a file, appends the same line to it.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>

static void say(const char *format, ...) {
    va_list args;
    const char *logPath = getenv("T2D_ENGINE_LOG");
    va_start(args, format);
    vfprintf(stderr, format, args);
    va_end(args);
    fputc('\n', stderr);
    fflush(stderr);
    if (logPath != NULL) {
        FILE *log = fopen(logPath, "a");
        if (log != NULL) {
            va_start(args, format);
            vfprintf(log, format, args);
            va_end(args);
            fputc('\n', log);
            fclose(log);
        }
    }
}

/* the string's UTF-8 text; free it with release() */
static const char *text(JNIEnv *env, jstring value) {
    return value == NULL ? NULL : (*env)->GetStringUTFChars(env, value, NULL);
}

static void release(JNIEnv *env, jstring value, const char *chars) {
    if (chars != NULL) (*env)->ReleaseStringUTFChars(env, value, chars);
}

JNIEXPORT void JNICALL Java_com_sysaria_android_T2DActivity_NativeInitApk(JNIEnv *env, jclass cls, jstring apk) {
    const char *path = text(env, apk);
    say("NativeInitApk(%s)", path);
    release(env, apk, path);
}

JNIEXPORT void JNICALL Java_com_sysaria_android_Triniti2DViewerRenderer_T2DViewerInit(JNIEnv *env, jclass cls) {
    say("T2DViewerInit()");
}

JNIEXPORT void JNICALL Java_com_sysaria_android_Triniti2DViewerRenderer_T2DMViewerResize(JNIEnv *env, jclass cls, jint width, jint height) {
    say("T2DMViewerResize(%d, %d)", width, height);
}

JNIEXPORT void JNICALL Java_com_sysaria_android_Triniti2DViewerRenderer_T2DViewerDone(JNIEnv *env, jclass cls) {
    say("T2DViewerDone()");
}

JNIEXPORT void JNICALL Java_com_sysaria_android_Triniti2DViewerRenderer_T2DViewerRender(JNIEnv *env, jclass cls) {
    say("T2DViewerRender()");
}

JNIEXPORT void JNICALL Java_com_sysaria_android_Triniti2DViewerRenderer_T2DViewerPause(JNIEnv *env, jclass cls) {
    say("T2DViewerPause()");
}

JNIEXPORT void JNICALL Java_com_sysaria_android_Triniti2DViewerRenderer_T2DViewerResume(JNIEnv *env, jclass cls) {
    say("T2DViewerResume()");
}

JNIEXPORT void JNICALL Java_com_sysaria_android_Triniti2DViewerRenderer_T2DViewerTouch(JNIEnv *env, jclass cls, jint pid, jint action, jint x, jint y) {
    say("T2DViewerTouch(%d, %d, %d, %d)", pid, action, x, y);
}

JNIEXPORT void JNICALL Java_com_sysaria_android_Triniti2DViewerRenderer_T2DViewerSetPath(JNIEnv *env, jclass cls, jstring apk, jstring ext, jstring file, jobject assets, jobject context) {
    const char *apkPath = text(env, apk), *extPath = text(env, ext), *filePath = text(env, file);
    say("T2DViewerSetPath(%s, %s, %s)", apkPath, extPath, filePath);
    release(env, apk, apkPath);
    release(env, ext, extPath);
    release(env, file, filePath);
}

JNIEXPORT void JNICALL Java_com_sysaria_android_Triniti2DViewerRenderer_T2DJavaToCppEvent(JNIEnv *env, jclass cls, jint type, jstring value) {
    const char *chars = text(env, value);
    say("T2DJavaToCppEvent(%d, %s)", type, chars);
    release(env, value, chars);
}

JNIEXPORT void JNICALL Java_com_sysaria_android_Triniti2DAccelermeter_nativeOnSensorChanged(JNIEnv *env, jclass cls, jfloat x, jfloat y, jfloat z, jlong timestamp) {
    say("nativeOnSensorChanged(%g, %g, %g, %lld)", x, y, z, (long long) timestamp);
}
