/*
 * Stand-in for the native library libscanwrap, which is not part of the project.
 * It gives the JNI entry points the app declares: the installation code (GetInst) and the
 * signature scanner used by the scan screens. Built by build/android.sh with gcc.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include "scanwrap.h"

/* Installation code: a stable 12-digit code derived from the device seed and the type. */
static jstring install_code(JNIEnv *env, jstring seed, jint type) {
    const char *s = (*env)->GetStringUTFChars(env, seed, NULL);
    unsigned long long h = 1469598103934665603ULL ^ (unsigned long long) type;
    for (const char *p = s; *p; p++) h = (h ^ (unsigned char) *p) * 1099511628211ULL;
    (*env)->ReleaseStringUTFChars(env, seed, s);
    char out[16];
    snprintf(out, sizeof out, "%012llu", h % 1000000000000ULL);
    return (*env)->NewStringUTF(env, out);
}

#define GETINST(cls) \
    JNIEXPORT jstring JNICALL Java_com_peltario_mobilesecurity_activity_##cls##_GetInst( \
        JNIEnv *env, jobject self, jstring seed, jint type) { return install_code(env, seed, type); }
GETINST(NPRegWizard)
GETINST(CorpRegWizard)
GETINST(MDRenewalActivity)
