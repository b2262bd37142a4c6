/*
 * JNI wrappers of the libscanwrap stand-in for NPFastScan: the signature database is the set of
 * files the screen copies from res/raw into the app's files directory, and a scan answers in the
 * forms NPFastScan reads ("Done" for a loaded database, "MARLOW" for a clean file, an error text,
 * or the name of the threat found).
 */
#include <jni.h>
#include <stdio.h>
#include "scanwrap.h"

static const char *const np_files[] = { "n0.dat", "n4.dat", "n8.dat", "nc.dat", "s0.dat", "s4.dat",
    "s8.dat", "sc.dat", "npsigbgx.dat", NULL };

/* "Done" when every signature file of the screen is present and read. */
static jstring np_load(JNIEnv *env, jobject self) {
    char dir[4096], path[4352];
    engine_files_dir(env, self, dir, sizeof dir);
    for (const char *const *f = np_files; *f; f++) {
        snprintf(path, sizeof path, "%s/%s", dir, *f);
        FILE *file = fopen(path, "r");
        if (!file) return (*env)->NewStringUTF(env, "Database Error");
        fclose(file);
    }
    return (*env)->NewStringUTF(env, engine_load(dir, np_files) < 0 ? "Database Error" : "Done");
}

static jstring np_scan(JNIEnv *env, jstring file) {
    const char *path = (*env)->GetStringUTFChars(env, file, NULL);
    const char *found = engine_scan(path);
    (*env)->ReleaseStringUTFChars(env, file, path);
    return (*env)->NewStringUTF(env, found == NULL ? "File Reading Error" : *found ? found : "MARLOW");
}

JNIEXPORT jstring JNICALL Java_com_peltario_mobilesecurity_NPFastScan_InitDatabase(JNIEnv *env, jobject self, jint mode) {
    return np_load(env, self);
}

JNIEXPORT jstring JNICALL Java_com_peltario_mobilesecurity_NPFastScan_Scan(JNIEnv *env, jobject self, jstring file, jint mode) {
    return np_scan(env, file);
}
