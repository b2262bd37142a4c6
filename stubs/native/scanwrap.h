/*
 * Stand-in for the signature engine of the native library libscanwrap, which is not part of the
 * project. Signature files are plain text, one signature a line: "<threat name>=<hex bytes>";
 * lines starting with '#' are comments. A file is infected when it holds the bytes of a signature.
 */
#ifndef SCANWRAP_H
#define SCANWRAP_H
#include <jni.h>

/* Loads the signatures of every file in dir whose name starts with one of the prefixes
 * (NULL-terminated list; NULL loads all files). Returns the number of signatures loaded, -1 when
 * dir cannot be read. */
int engine_load(const char *dir, const char *const *prefixes);
/* Name of the first signature found in the file, "" when none, NULL when it cannot be read. */
const char *engine_scan(const char *path);
/* The app's files directory, from the calling Context (getFilesDir().getPath()). */
void engine_files_dir(JNIEnv *env, jobject context, char *out, size_t size);
#endif
