/*
 * libscanwrap stand-in: the JNI entry points of schedulescan.ScheduleScanDialog (the scan of apps
 * and storage). Its signatures are n0.dat ... sc.dat and npsigbgx.dat in the app's files directory,
 * copied there from res/raw. Scan replies the threat name, "MARKUS" when the file is clean and
 * "File error" when it cannot be read.
 */
#include "scanwrap.h"

static const char *const ssd_files[] = {"n0.dat", "s0.dat", "n4.dat", "s4.dat", "n8.dat", "s8.dat",
                                        "nc.dat", "sc.dat", "npsigbgx.dat", NULL};

static int load_ssd(JNIEnv *env, jobject self) {
    char dir[4096];
    engine_files_dir(env, self, dir, sizeof dir);
    return engine_load(dir, ssd_files);
}

JNIEXPORT jstring JNICALL Java_com_peltario_mobilesecurity_schedulescan_ScheduleScanDialog_InitDatabase(
        JNIEnv *env, jobject self, jint value) {
    return (*env)->NewStringUTF(env, load_ssd(env, self) > 0 ? "Done" : "Error");
}

JNIEXPORT jstring JNICALL Java_com_peltario_mobilesecurity_schedulescan_ScheduleScanDialog_Scan(
        JNIEnv *env, jobject self, jstring path, jint value) {
    load_ssd(env, self);
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    const char *found = engine_scan(p);
    (*env)->ReleaseStringUTFChars(env, path, p);
    return (*env)->NewStringUTF(env, found == NULL ? "File error" : *found ? found : "MARKUS");
}
