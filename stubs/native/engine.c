/* Signature engine of the libscanwrap stand-in: see scanwrap.h. */
#include "scanwrap.h"
#include <dirent.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define MAX_SIGS 4096
#define MAX_SCAN (16 * 1024 * 1024)

struct sig { char name[128]; unsigned char bytes[256]; size_t len; };
static struct sig sigs[MAX_SIGS];
static int nsigs;

static int hexval(int c) {
    if (c >= '0' && c <= '9') return c - '0';
    if (c >= 'a' && c <= 'f') return c - 'a' + 10;
    if (c >= 'A' && c <= 'F') return c - 'A' + 10;
    return -1;
}

static void load_file(const char *path) {
    FILE *f = fopen(path, "r");
    if (!f) return;
    char line[1024];
    while (nsigs < MAX_SIGS && fgets(line, sizeof line, f)) {
        char *eq = strrchr(line, '=');
        if (line[0] == '#' || !eq || eq == line) continue;
        struct sig *s = &sigs[nsigs];
        size_t n = (size_t) (eq - line) < sizeof s->name ? (size_t) (eq - line) : sizeof s->name - 1;
        memcpy(s->name, line, n);
        s->name[n] = 0;
        s->len = 0;
        for (char *p = eq + 1; hexval(p[0]) >= 0 && hexval(p[1]) >= 0 && s->len < sizeof s->bytes; p += 2)
            s->bytes[s->len++] = (unsigned char) (hexval(p[0]) * 16 + hexval(p[1]));
        if (s->len > 0) nsigs++;
    }
    fclose(f);
}

int engine_load(const char *dir, const char *const *prefixes) {
    DIR *d = opendir(dir);
    if (!d) return -1;
    nsigs = 0;
    struct dirent *e;
    while ((e = readdir(d)) != NULL) {
        int wanted = prefixes == NULL;
        for (const char *const *p = prefixes; p && *p && !wanted; p++)
            wanted = strncmp(e->d_name, *p, strlen(*p)) == 0;
        if (!wanted || e->d_name[0] == '.') continue;
        char path[4096];
        snprintf(path, sizeof path, "%s/%s", dir, e->d_name);
        load_file(path);
    }
    closedir(d);
    return nsigs;
}

const char *engine_scan(const char *path) {
    FILE *f = fopen(path, "rb");
    if (!f) return NULL;
    unsigned char *buf = malloc(MAX_SCAN);
    size_t n = fread(buf, 1, MAX_SCAN, f);
    fclose(f);
    const char *found = "";
    for (int i = 0; i < nsigs && !*found; i++)
        for (size_t j = 0; j + sigs[i].len <= n; j++)
            if (memcmp(buf + j, sigs[i].bytes, sigs[i].len) == 0) { found = sigs[i].name; break; }
    free(buf);
    return found;
}

void engine_files_dir(JNIEnv *env, jobject context, char *out, size_t size) {
    jclass cls = (*env)->GetObjectClass(env, context);
    jobject file = (*env)->CallObjectMethod(env, context,
        (*env)->GetMethodID(env, cls, "getFilesDir", "()Ljava/io/File;"));
    jstring path = (*env)->CallObjectMethod(env, file,
        (*env)->GetMethodID(env, (*env)->GetObjectClass(env, file), "getPath", "()Ljava/lang/String;"));
    const char *s = (*env)->GetStringUTFChars(env, path, NULL);
    snprintf(out, size, "%s", s);
    (*env)->ReleaseStringUTFChars(env, path, s);
}
