// native-lib: the four getters MainActivity declares. They hide the app's ad, billing and product
// identifiers from a reader; this build holds none of them, so each returns an empty string.
#include <jni.h>

extern "C" JNIEXPORT jstring JNICALL
Java_com_ixvivel_voicerecoder_activities_MainActivity_getMerchantID(JNIEnv *env, jclass) {
    return env->NewStringUTF("");
}

extern "C" JNIEXPORT jstring JNICALL
Java_com_ixvivel_voicerecoder_activities_MainActivity_getAppID(JNIEnv *env, jclass) {
    return env->NewStringUTF("");
}

extern "C" JNIEXPORT jstring JNICALL
Java_com_ixvivel_voicerecoder_activities_MainActivity_getLicenseKey(JNIEnv *env, jclass) {
    return env->NewStringUTF("");
}

extern "C" JNIEXPORT jstring JNICALL
Java_com_ixvivel_voicerecoder_activities_MainActivity_getRemoveAdsProductID(JNIEnv *env, jclass) {
    return env->NewStringUTF("");
}
