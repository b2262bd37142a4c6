/*
 * libscanwrap stand-in: the JNI entry point of avscanner.ScanClass. It scans with the signatures
 * loaded last (AvScannerActivity loads m1.db) and replies "VIRUS_FOUND" or "NO_VIRUS".
 */
#include "scanwrap.h"

JNIEXPORT jstring JNICALL Java_com_peltario_mobilesecurity_avscanner_ScanClass_Scan(
        JNIEnv *env, jobject self, jstring path, jobject fileType) {
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    const char *found = engine_scan(p);
    (*env)->ReleaseStringUTFChars(env, path, p);
    return (*env)->NewStringUTF(env, found && *found ? "VIRUS_FOUND" : "NO_VIRUS");
}
