/*
 * Stand-in for the app's native library "native-lib" (its original .so is absent). It answers the
 * natives of PickEditOptionTask (working-folder names and the effect-file suffix) and
 * AllOperationTask.getStoreKey (the password of downloaded effect zips) with plain strings of its
 * own; nothing is hidden or decoded. Built with gcc by the Maven build.
 */
#include <jni.h>

#define PEOT(name) Java_com_bramerel_animation_video_editor_effects_task_PickEditOptionTask_##name

JNIEXPORT jstring JNICALL PEOT(getMelodyDir)(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "melody");
}

JNIEXPORT jstring JNICALL PEOT(getAlteredImageDir)(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "altered");
}

JNIEXPORT jstring JNICALL PEOT(getSequelDir)(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "sequel");
}

JNIEXPORT jstring JNICALL PEOT(getOperationDir)(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "operation");
}

JNIEXPORT jstring JNICALL PEOT(getOperationZIP)(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "operation.zip");
}

JNIEXPORT jstring JNICALL PEOT(getVideoAssetDir)(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "video_asset");
}

JNIEXPORT jstring JNICALL PEOT(getFileSuffix)(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, ".gif");
}

JNIEXPORT jstring JNICALL
Java_com_bramerel_animation_video_editor_effects_task_addition_AllOperationTask_getStoreKey(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "op-store-7341");
}
