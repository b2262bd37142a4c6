/*
 * libscanwrap stand-in: the JNI entry points of avscanner.AvScannerActivity (the full scan).
 * Its signatures are the file m1.db in the app's files directory (plain text, see scanwrap.h),
 * which DB_Update downloads. Scan replies "VIRUS_FOUND" (the app's string VIRUS_FOUND) or "NO_VIRUS".
 */
#include <stdio.h>
#include <string.h>
#include "scanwrap.h"

static const char *const m1_files[] = {"m1.db", NULL};

static int load_m1(JNIEnv *env, jobject self) {
    char dir[4096];
    engine_files_dir(env, self, dir, sizeof dir);
    return engine_load(dir, m1_files);
}

JNIEXPORT jstring JNICALL Java_com_peltario_mobilesecurity_avscanner_AvScannerActivity_InitDatabase(
        JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, load_m1(env, self) > 0 ? "Done" : "Error");
}

/* 1 when the file is an APK (a zip archive), the files the engine scans. */
JNIEXPORT jint JNICALL Java_com_peltario_mobilesecurity_avscanner_AvScannerActivity_isApk(
        JNIEnv *env, jobject self, jstring path) {
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    unsigned char magic[4] = {0};
    FILE *f = fopen(p, "rb");
    size_t n = f ? fread(magic, 1, 4, f) : 0;
    if (f) fclose(f);
    (*env)->ReleaseStringUTFChars(env, path, p);
    return n == 4 && memcmp(magic, "PK\3\4", 4) == 0;
}

JNIEXPORT jstring JNICALL Java_com_peltario_mobilesecurity_avscanner_AvScannerActivity_Scan(
        JNIEnv *env, jobject self, jstring path) {
    load_m1(env, self);
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    const char *found = engine_scan(p);
    (*env)->ReleaseStringUTFChars(env, path, p);
    return (*env)->NewStringUTF(env, found && *found ? "VIRUS_FOUND" : "NO_VIRUS");
}
