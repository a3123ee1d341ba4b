/*
 * Stand-in for the cocos2d-x engine's native library: AppActivity's JNI methods that the game calls, each
 * answering from a Java system property, off unless "true": cocos.debug, cocos.landscape.
 */
#include <jni.h>

static jboolean setting(JNIEnv *env, const char *name) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID getProperty = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jobject value = (*env)->CallStaticObjectMethod(env, system, getProperty, (*env)->NewStringUTF(env, name));
    jclass boolean = (*env)->FindClass(env, "java/lang/Boolean");
    jmethodID parseBoolean = (*env)->GetStaticMethodID(env, boolean, "parseBoolean", "(Ljava/lang/String;)Z");
    return (*env)->CallStaticBooleanMethod(env, boolean, parseBoolean, value);
}

JNIEXPORT jboolean JNICALL Java_org_cocos2dx_lua_AppActivity_nativeIsDebug(JNIEnv *env, jclass clazz) {
    return setting(env, "cocos.debug");
}

JNIEXPORT jboolean JNICALL Java_org_cocos2dx_lua_AppActivity_nativeIsLandScape(JNIEnv *env, jclass clazz) {
    return setting(env, "cocos.landscape");
}
