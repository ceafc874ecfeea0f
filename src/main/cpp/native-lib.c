/*
 * native-lib: hands URLS the API base URL, the Basic-auth user and password, and the web pages'
 * base URL, each Base64-encoded as URLS decodes them. The build passes them in from build.properties.
 */
#include <jni.h>

#define GETTER(name, value) \
    JNIEXPORT jstring JNICALL Java_com_talverio_url_URLS_##name(JNIEnv *env, jclass cls) { \
        return (*env)->NewStringUTF(env, value); \
    }

GETTER(getAPIKey, API_BASE)
GETTER(getAPIU, API_USER)
GETTER(getAPIUP, API_PASSWORD)
GETTER(getAPIUPC, WEB_BASE)
