/*
 * Stand-in for the output converter, the Martian dictionary and the licence check of the outside
 * library behind com.syririx.nine.shouxie.data.CallaLibrary (libcalla.so).
 * autoConvert: bit 1 simplified → traditional, bit 2 traditional → simplified, same length out.
 * Martian dictionary: the file marsdict names holds "text<TAB>Martian form" lines (UTF-8);
 * conversion replaces the longest listed text at each place, other characters stay.
 * Licence: checkID refuses every code; getDeviceID is a digest of its input (15 hex digits).
 */
#include "calla.h"

JNIEXPORT jboolean FN(autoConvert)(JNIEnv *env, jclass c, jbyteArray in, jbyteArray out, jlong mode)
{
    u16 t[4096];
    int n = utf16_in(env, in, t, 4096);
    if (!(mode & 3)) return JNI_FALSE;
    for (int i = 0; i < n; i++) t[i] = conv_char(t[i], mode & 1);
    return utf16_out(env, out, t, n) ? JNI_TRUE : JNI_FALSE;
}

#define MAXM 512
static Ent mars[MAXM]; static int nmars;

JNIEXPORT jlongArray FN(loadMarsDict)(JNIEnv *env, jclass c, jbyteArray path)
{
    char *p = path_of(env, path), line[256];
    FILE *f = p ? fopen(p, "r") : NULL;
    nmars = 0;
    while (f && nmars < MAXM && fgets(line, sizeof line, f)) {
        char *tab = strchr(line, '\t');
        if (!tab) continue;
        Ent *e = &mars[nmars];
        e->kn = utf8_units(line, tab - line, e->k, 27);
        e->vn = utf8_units(tab + 1, strcspn(tab + 1, "\r\n"), e->v, 27);
        if (e->kn && e->vn) nmars++;
    }
    if (f) fclose(f);
    free(p);
    return new_handle(env, nmars);
}

JNIEXPORT void FN(saveMarsDict)(JNIEnv *env, jclass c, jbyteArray path, jlongArray dict)
{
    char *p = path_of(env, path), k[100], v[100];
    FILE *f = open_write(p);
    for (int i = 0; f && i < nmars; i++) {
        units_utf8(mars[i].k, mars[i].kn, k, 100); units_utf8(mars[i].v, mars[i].vn, v, 100);
        fprintf(f, "%s\t%s\n", k, v);
    }
    if (f) fclose(f);
    free(p);
}

static int find_mars(const u16 *k, int kn)
{
    for (int i = 0; i < nmars; i++) if (mars[i].kn == kn && !memcmp(mars[i].k, k, kn * 2)) return i;
    return -1;
}

JNIEXPORT jstring FN(convertToMarsWord)(JNIEnv *env, jclass c, jstring s, jlongArray dict)
{
    if (!s) return NULL;
    int n = (*env)->GetStringLength(env, s), o = 0;
    u16 *in = malloc(n * 2 + 2), *out = malloc(n * 54 + 2);
    jstr_units(env, s, in, n);
    for (int i = 0; i < n; ) {
        int best = -1;
        for (int m = 0; m < nmars; m++)
            if (has_prefix(in + i, n - i, mars[m].k, mars[m].kn) && (best < 0 || mars[m].kn > mars[best].kn)) best = m;
        if (best < 0) out[o++] = in[i++];
        else { memcpy(out + o, mars[best].v, mars[best].vn * 2); o += mars[best].vn; i += mars[best].kn; }
    }
    jstring r = new_str(env, out, o);
    free(in); free(out);
    return r;
}

JNIEXPORT jboolean FN(addMarsWord)(JNIEnv *env, jclass c, jstring key, jstring value, jlongArray dict)
{
    u16 k[28], v[28];
    int kn = jstr_units(env, key, k, 27), vn = jstr_units(env, value, v, 27), i = find_mars(k, kn);
    if (!kn || !vn || (i < 0 && nmars >= MAXM)) return JNI_FALSE;
    if (i < 0) i = nmars++;
    memcpy(mars[i].k, k, kn * 2); mars[i].kn = kn;
    memcpy(mars[i].v, v, vn * 2); mars[i].vn = vn;
    return JNI_TRUE;
}

JNIEXPORT void FN(deleteMarsWord)(JNIEnv *env, jclass c, jstring key, jlongArray dict)
{
    u16 k[28];
    int i = find_mars(k, jstr_units(env, key, k, 27));
    if (i >= 0) mars[i] = mars[--nmars];
}

JNIEXPORT jboolean FN(checkID)(JNIEnv *env, jclass c, jbyteArray id, jbyteArray key, jbyteArray name, jbyteArray code)
{
    return JNI_FALSE;
}

JNIEXPORT jboolean FN(getDeviceID)(JNIEnv *env, jclass c, jbyteArray in, jbyteArray out)
{
    u16 t[512], hex[15];
    int n = utf16_in(env, in, t, 512);
    uint64_t h = 1469598103934665603ULL;
    for (int i = 0; i < n; i++) { h ^= t[i]; h *= 1099511628211ULL; }
    for (int i = 0; i < 15; i++) hex[i] = "0123456789ABCDEF"[(h >> (4 * (14 - i))) & 15];
    return n && utf16_out(env, out, hex, 15) ? JNI_TRUE : JNI_FALSE;
}
