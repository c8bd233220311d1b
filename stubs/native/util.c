/*
 * Stand-in for the outside engine library behind com.syririx.nine.shouxie.data.CallaLibrary's
 * native methods (libcalla.so): text, table and file helpers shared by its parts.
 */
#include "calla.h"
#include <sys/stat.h>

int utf8_units(const char *s, int slen, u16 *out, int max)
{
    int n = 0;
    for (int i = 0; i < slen && n < max; ) {
        unsigned char c = s[i];
        if (c < 0x80) { out[n++] = c; i++; }
        else if (c < 0xE0 && i + 1 < slen) { out[n++] = ((c & 0x1F) << 6) | (s[i+1] & 0x3F); i += 2; }
        else if (i + 2 < slen) {
            out[n++] = ((c & 0x0F) << 12) | ((s[i+1] & 0x3F) << 6) | (s[i+2] & 0x3F); i += 3;
        } else break;
    }
    return n;
}

int units_utf8(const u16 *s, int n, char *out, int max)
{
    int o = 0;
    for (int i = 0; i < n && o + 3 < max; i++) {
        u16 c = s[i];
        if (c < 0x80) out[o++] = c;
        else if (c < 0x800) { out[o++] = 0xC0 | (c >> 6); out[o++] = 0x80 | (c & 0x3F); }
        else { out[o++] = 0xE0 | (c >> 12); out[o++] = 0x80 | ((c >> 6) & 0x3F); out[o++] = 0x80 | (c & 0x3F); }
    }
    out[o] = 0;
    return o;
}

int parse_table(const char *src, Ent **out)
{
    int cap = 64, n = 0;
    Ent *t = malloc(cap * sizeof(Ent));
    const char *p = src;
    while (*p) {
        while (*p == ' ' || *p == '\n') p++;
        const char *e = p;
        while (*e && *e != ' ' && *e != '\n') e++;
        const char *c = p;
        while (c < e && *c != ':') c++;
        if (e > p && c < e) {
            if (n == cap) t = realloc(t, (cap *= 2) * sizeof(Ent));
            t[n].kn = utf8_units(p, c - p, t[n].k, 28);
            t[n].vn = utf8_units(c + 1, e - c - 1, t[n].v, 28);
            n++;
        }
        p = e;
    }
    *out = t;
    return n;
}

int utf16_in(JNIEnv *env, jbyteArray a, u16 *out, int max)
{
    if (!a) return 0;
    int len = (*env)->GetArrayLength(env, a), n = 0, i = 0, le = 0;
    jbyte *b = (*env)->GetByteArrayElements(env, a, NULL);
    unsigned char *u = (unsigned char *)b;
    if (len >= 2 && u[0] == 0xFF && u[1] == 0xFE) { le = 1; i = 2; }
    else if (len >= 2 && u[0] == 0xFE && u[1] == 0xFF) i = 2;
    for (; i + 1 < len && n < max; i += 2) {
        u16 c = le ? (u[i] | u[i+1] << 8) : (u[i] << 8 | u[i+1]);
        if (!c) break;
        out[n++] = c;
    }
    (*env)->ReleaseByteArrayElements(env, a, b, JNI_ABORT);
    return n;
}

int utf16_out(JNIEnv *env, jbyteArray a, const u16 *s, int n)
{
    if (!a) return 0;
    int len = (*env)->GetArrayLength(env, a);
    if (len < 2 + 2 * n) return 0;
    jbyte *b = (*env)->GetByteArrayElements(env, a, NULL);
    memset(b, 0, len);
    b[0] = (jbyte)0xFF; b[1] = (jbyte)0xFE;
    for (int i = 0; i < n; i++) { b[2 + 2*i] = s[i] & 0xFF; b[3 + 2*i] = s[i] >> 8; }
    (*env)->ReleaseByteArrayElements(env, a, b, 0);
    return 1;
}

char *path_of(JNIEnv *env, jbyteArray a)
{
    if (!a) return NULL;
    int len = (*env)->GetArrayLength(env, a);
    char *p = malloc(len + 1);
    (*env)->GetByteArrayRegion(env, a, 0, len, (jbyte *)p);
    p[len] = 0;
    return p;
}

int jstr_units(JNIEnv *env, jstring s, u16 *out, int max)
{
    if (!s) return 0;
    int n = (*env)->GetStringLength(env, s);
    if (n > max) n = max;
    (*env)->GetStringRegion(env, s, 0, n, out);
    return n;
}

jstring new_str(JNIEnv *env, const u16 *s, int n)
{
    return (*env)->NewString(env, s, n);
}

jlongArray new_handle(JNIEnv *env, jlong v)
{
    jlongArray h = (*env)->NewLongArray(env, 1);
    if (h) (*env)->SetLongArrayRegion(env, h, 0, 1, &v);
    return h;
}

/* Opens a file for writing, making its directories when they are missing. */
FILE *open_write(const char *path)
{
    FILE *f = fopen(path, "w");
    if (f || !path) return f;
    char buf[1024];
    snprintf(buf, sizeof buf, "%s", path);
    for (char *p = buf + 1; *p; p++)
        if (*p == '/') { *p = 0; mkdir(buf, 0755); *p = '/'; }
    return fopen(path, "w");
}

int has_prefix(const u16 *s, int n, const u16 *p, int pn)
{
    return pn <= n && !memcmp(s, p, pn * sizeof(u16));
}

u16 conv_char(u16 c, int to_trad)
{
    static u16 t[512]; static int n = -1;
    if (n < 0) n = utf8_units(SIMP_TRAD, strlen(SIMP_TRAD), t, 512);
    for (int i = to_trad ? 0 : 1; i < n; i += 2)
        if (t[i] == c) return t[i ^ 1];
    return c;
}
