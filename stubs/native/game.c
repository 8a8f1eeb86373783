/* Stand-in for the game's native side (Lua/C++): every native method of AppActivity and Platform.
 * Queries answer as a landscape game of publish type 0; every callback is handed to
 * gamenative.NativeRecorder, which prints and keeps it. */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static int created;
static char last_call[64] = "none";

static void rec(JNIEnv *env, const char *name, const char *fmt, ...) {
    va_list ap;
    va_start(ap, fmt);
    int n = vsnprintf(NULL, 0, fmt, ap);
    va_end(ap);
    char *buf = malloc(n + 1);
    va_start(ap, fmt);
    vsnprintf(buf, n + 1, fmt, ap);
    va_end(ap);
    snprintf(last_call, sizeof last_call, "%s", name);
    jclass cls = (*env)->FindClass(env, "gamenative/NativeRecorder");
    jmethodID m = (*env)->GetStaticMethodID(env, cls, "record", "(Ljava/lang/String;Ljava/lang/String;)V");
    jstring jn = (*env)->NewStringUTF(env, name);
    jstring ja = (*env)->NewStringUTF(env, buf);
    (*env)->CallStaticVoidMethod(env, cls, m, jn, ja);
    (*env)->DeleteLocalRef(env, jn);
    (*env)->DeleteLocalRef(env, ja);
    (*env)->DeleteLocalRef(env, cls);
    free(buf);
}

/* A Java string as modified UTF-8, "null" for null; release with rel(). */
static const char *str(JNIEnv *env, jstring s) {
    return s ? (*env)->GetStringUTFChars(env, s, NULL) : "null";
}

static void rel(JNIEnv *env, jstring s, const char *c) {
    if (s) (*env)->ReleaseStringUTFChars(env, s, c);
}

static void rec_str(JNIEnv *env, const char *name, jstring s) {
    const char *c = str(env, s);
    rec(env, name, "%s", c);
    rel(env, s, c);
}

/* ---- AppActivity ---- */
JNIEXPORT jboolean JNICALL Java_org_cocos2dx_lua_AppActivity_nativeCreated(JNIEnv *env, jclass c) {
    jboolean was = created ? JNI_TRUE : JNI_FALSE;
    created = 1;
    return was;
}
JNIEXPORT jint JNICALL Java_org_cocos2dx_lua_AppActivity_nativePublishType(JNIEnv *env, jclass c) { return 0; }
JNIEXPORT jboolean JNICALL Java_org_cocos2dx_lua_AppActivity_nativeIsDebug(JNIEnv *env, jclass c) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL Java_org_cocos2dx_lua_AppActivity_nativeIsLandScape(JNIEnv *env, jclass c) { return JNI_TRUE; }
JNIEXPORT void JNICALL Java_org_cocos2dx_lua_AppActivity_loginFailure(JNIEnv *env, jclass c, jstring j) { rec_str(env, "loginFailure", j); }
JNIEXPORT void JNICALL Java_org_cocos2dx_lua_AppActivity_loginSuccess(JNIEnv *env, jclass c, jstring j) { rec_str(env, "loginSuccess", j); }
JNIEXPORT void JNICALL Java_org_cocos2dx_lua_AppActivity_loginout(JNIEnv *env, jclass c) { rec(env, "loginout", ""); }
JNIEXPORT void JNICALL Java_org_cocos2dx_lua_AppActivity_realNameAuthInfo(JNIEnv *env, jclass c, jstring j) { rec_str(env, "realNameAuthInfo", j); }
JNIEXPORT void JNICALL Java_org_cocos2dx_lua_AppActivity_setHasInit(JNIEnv *env, jclass c) { rec(env, "setHasInit", ""); }
JNIEXPORT void JNICALL Java_org_cocos2dx_lua_AppActivity_setUnInit(JNIEnv *env, jclass c) { rec(env, "setUnInit", ""); }

/* ---- Platform ---- */
JNIEXPORT void JNICALL Java_org_cocos2dx_lua_Platform_startRecordingCallback(JNIEnv *env, jclass c, jint result, jint size, jfloat time) {
    rec(env, "startRecordingCallback", "%d,%d,%g", result, size, time);
}
JNIEXPORT void JNICALL Java_org_cocos2dx_lua_Platform_stopRecordingCallback(JNIEnv *env, jclass c, jfloat time, jint size) {
    rec(env, "stopRecordingCallback", "%g,%d", time, size);
}
static void rec_int_str(JNIEnv *env, const char *name, jint i, jstring s) {
    const char *p = str(env, s);
    rec(env, name, "%d,%s", i, p);
    rel(env, s, p);
}
static void rec_str_int(JNIEnv *env, const char *name, jstring s, jint i) {
    const char *p = str(env, s);
    rec(env, name, "%s,%d", p, i);
    rel(env, s, p);
}
JNIEXPORT void JNICALL Java_org_cocos2dx_lua_Platform_playAudioCallback(JNIEnv *env, jclass c, jint r, jstring p) { rec_int_str(env, "playAudioCallback", r, p); }
JNIEXPORT void JNICALL Java_org_cocos2dx_lua_Platform_sendAudioCallback(JNIEnv *env, jclass c, jstring p, jint r) { rec_str_int(env, "sendAudioCallback", p, r); }
JNIEXPORT void JNICALL Java_org_cocos2dx_lua_Platform_downloadAudioCallback(JNIEnv *env, jclass c, jint r, jstring p) { rec_int_str(env, "downloadAudioCallback", r, p); }
JNIEXPORT void JNICALL Java_org_cocos2dx_lua_Platform_audioToTextCallback(JNIEnv *env, jclass c, jstring p, jint r) { rec_str_int(env, "audioToTextCallback", p, r); }
JNIEXPORT void JNICALL Java_org_cocos2dx_lua_Platform_pushDataJavaToCPlus(JNIEnv *env, jclass c, jint code, jstring s) { rec_int_str(env, "pushDataJavaToCPlus", code, s); }
JNIEXPORT void JNICALL Java_org_cocos2dx_lua_Platform_txerrorcodefromjava(JNIEnv *env, jclass c, jint code) { rec(env, "txerrorcodefromjava", "%d", code); }

JNIEXPORT void JNICALL Java_org_cocos2dx_lua_Platform_systemInfo(JNIEnv *env, jclass c, jstring imei, jstring imsi,
        jstring model, jstring os, jstring lang, jstring net, jstring dev, jstring other, jobject result, jstring uid) {
    jstring s[] = {imei, imsi, model, os, lang, net, dev, other, uid};
    const char *p[9];
    for (int i = 0; i < 9; i++) p[i] = str(env, s[i]);
    const char *res = "null";
    if (result) {
        jclass b = (*env)->GetObjectClass(env, result);
        jmethodID v = (*env)->GetMethodID(env, b, "booleanValue", "()Z");
        res = (*env)->CallBooleanMethod(env, result, v) ? "true" : "false";
    }
    rec(env, "systemInfo", "%s,%s,%s,%s,%s,%s,%s,%s,%s,%s", p[0], p[1], p[2], p[3], p[4], p[5], p[6], p[7], res, p[8]);
    for (int i = 0; i < 9; i++) rel(env, s[i], p[i]);
}

JNIEXPORT void JNICALL Java_org_cocos2dx_lua_Platform_onMemberInOutCallback(JNIEnv *env, jclass c, jstring s) { rec_str(env, "onMemberInOutCallback", s); }
JNIEXPORT void JNICALL Java_org_cocos2dx_lua_Platform_onMemberVoiceCallback(JNIEnv *env, jclass c, jstring s) { rec_str(env, "onMemberVoiceCallback", s); }
JNIEXPORT void JNICALL Java_org_cocos2dx_lua_Platform_onJoinRoomCallback(JNIEnv *env, jclass c, jint code, jstring room, jstring opt) {
    const char *r = str(env, room), *o = str(env, opt);
    rec(env, "onJoinRoomCallback", "%d,%s,%s", code, r, o);
    rel(env, room, r);
    rel(env, opt, o);
}
JNIEXPORT void JNICALL Java_org_cocos2dx_lua_Platform_onQuitRoomCallback(JNIEnv *env, jclass c, jint code) { rec(env, "onQuitRoomCallback", "%d", code); }

/* The game's state for a crash report: whether it started and its last callback. */
JNIEXPORT jstring JNICALL Java_org_cocos2dx_lua_Platform_getRunTimeInfo(JNIEnv *env, jclass c) {
    char buf[128];
    snprintf(buf, sizeof buf, "created=%d publishType=0 landscape=1 lastCall=%s", created, last_call);
    return (*env)->NewStringUTF(env, buf);
}
