/*
 * Stand-in for the handwriting recognisers of the outside library behind
 * com.syririx.nine.shouxie.data.CallaLibrary (libcalla.so): simplified and traditional Chinese,
 * Japanese, Korean and English. Strokes arrive as x,y pairs, each stroke closed by (-1,0) and the
 * input by (-1,-1). A single stroke is a gesture, written as one character, when it is a
 * straight line to the right (space 32) or to the left (backspace 8), or two straight legs at a
 * right angle: down then left (enter 13), down then right (tab 9), left then down (copy 27),
 * up then right (paste 28), up then left (cut 29), left then up (select-all 30), the shapes the
 * gesture help draws (data/StrokeData).
 * Otherwise each stroke is classed (1 horizontal, 2 vertical, 3 left-falling, 4 dot or
 * right-falling, 5 turning, 6 closed loop) and the language's table entries are ranked by how
 * well their stroke count and classes fit; English groups strokes into letters by position and
 * ranks words of its word list. Results are FF FE + UTF-16LE; the count is returned.
 */
#include "calla.h"
#include <math.h>

#define MAXS 64
typedef struct { int sx, sy, ex, ey, x0, x1, y0, y1, from, to; double len, dev; } Stroke;
static jshort pts[8192];                              /* the points of the last input */

static void finish(Stroke *s, const jshort *p, int from, int to)
{
    s->sx = s->x0 = s->x1 = p[from]; s->sy = s->y0 = s->y1 = p[from + 1];
    s->ex = p[to - 2]; s->ey = p[to - 1]; s->len = s->dev = 0; s->from = from; s->to = to;
    double cx = s->ex - s->sx, cy = s->ey - s->sy, ch = hypot(cx, cy);
    for (int i = from; i < to; i += 2) {
        int x = p[i], y = p[i + 1];
        if (x < s->x0) s->x0 = x; if (x > s->x1) s->x1 = x;
        if (y < s->y0) s->y0 = y; if (y > s->y1) s->y1 = y;
        if (i > from) s->len += hypot(x - p[i - 2], y - p[i - 1]);
        double d = ch > 0 ? fabs(cx * (y - s->sy) - cy * (x - s->sx)) / ch : hypot(x - s->sx, y - s->sy);
        if (d > s->dev) s->dev = d;
    }
}

static int read_strokes(JNIEnv *env, jshortArray a, Stroke *s)
{
    if (!a) return 0;
    int n = (*env)->GetArrayLength(env, a), ns = 0, start = -1;
    jshort *p = pts;
    if (n > 8192) n = 8192;
    (*env)->GetShortArrayRegion(env, a, 0, n, p);
    for (int i = 0; i + 1 < n; i += 2) {
        if (p[i] == -1) {
            if (start >= 0 && ns < MAXS) finish(&s[ns++], p, start, i);
            start = -1;
            if (p[i + 1] == -1) break;
        } else if (start < 0) start = i;
    }
    return ns;
}

/* 0 right, 1 up-right, 2 up, 3 up-left, 4 left, 5 down-left, 6 down, 7 down-right (y grows down). */
static int dir8(double dx, double dy)
{
    double ax = fabs(dx), ay = fabs(dy);
    if (ay <= 0.4142 * ax) return dx > 0 ? 0 : 4;
    if (ax <= 0.4142 * ay) return dy < 0 ? 2 : 6;
    return dx > 0 ? (dy < 0 ? 1 : 7) : (dy < 0 ? 3 : 5);
}

static double chord(const Stroke *s) { return hypot(s->ex - s->sx, s->ey - s->sy); }
static int straight(const Stroke *s) { return s->len > 0 && chord(s) >= 0.9 * s->len && s->dev <= 0.15 * chord(s) + 2; }

static int klass(const Stroke *s, double size)
{
    double ch = chord(s);
    if (ch < 0.35 * s->len && s->len > 0.5 * size) return 6;
    if (ch < 0.75 * s->len || s->dev > 0.25 * ch + 2) return 5;
    if (s->len < 0.2 * size) return 4;
    static const int k[8] = { 1, 1, 2, 3, 1, 3, 2, 4 };
    return k[dir8(s->ex - s->sx, s->ey - s->sy)];
}

static int classes(const Stroke *s, int ns, u16 *seq)
{
    int x0 = s[0].x0, x1 = s[0].x1, y0 = s[0].y0, y1 = s[0].y1;
    for (int i = 1; i < ns; i++) {
        if (s[i].x0 < x0) x0 = s[i].x0; if (s[i].x1 > x1) x1 = s[i].x1;
        if (s[i].y0 < y0) y0 = s[i].y0; if (s[i].y1 > y1) y1 = s[i].y1;
    }
    double size = x1 - x0 > y1 - y0 ? x1 - x0 : y1 - y0;
    for (int i = 0; i < ns; i++) seq[i] = '0' + klass(&s[i], size > 0 ? size : 1);
    return ns;
}

static int cost(const u16 *a, int an, const u16 *b, int bn)
{
    int c = 3 * abs(an - bn);
    for (int i = 0; i < an && i < bn; i++)
        if (a[i] != b[i]) c += (a[i] >= '5' && b[i] >= '5') ? 1 : 2;
    return c;
}

/* Indices of the k best entries, the table order breaking ties. */
static int rank(Ent *t, int nt, const u16 *seq, int ns, int *out, int k)
{
    int *c = malloc(nt * sizeof(int)), n = 0;
    for (int j = 0; j < nt; j++) c[j] = cost(t[j].v, t[j].vn, seq, ns);
    for (; n < k && n < nt; n++) {
        int b = -1;
        for (int j = 0; j < nt; j++) if (c[j] >= 0 && (b < 0 || c[j] < c[b])) b = j;
        out[n] = b; c[b] = -1;
    }
    free(c);
    return n;
}

/* The gesture code of a single stroke, or 0. */
static u16 gesture(const Stroke *s)
{
    int d = dir8(s->ex - s->sx, s->ey - s->sy), c = s->from;
    if (straight(s)) return d == 0 ? 32 : d == 4 ? 8 : 0;
    double cx = s->ex - s->sx, cy = s->ey - s->sy, ch = hypot(cx, cy), far = -1;
    for (int i = s->from; i < s->to; i += 2) {                 /* the corner: farthest from the chord */
        double f = ch > 0 ? fabs(cx * (pts[i + 1] - s->sy) - cy * (pts[i] - s->sx)) / ch : 0;
        if (f > far) { far = f; c = i; }
    }
    if (c == s->from || c + 2 >= s->to) return 0;
    Stroke a, b;
    finish(&a, pts, s->from, c + 2); finish(&b, pts, c, s->to);
    if (!straight(&a) || !straight(&b) || chord(&a) < 0.25 * chord(&b) || chord(&b) < 0.25 * chord(&a)) return 0;
    int d1 = dir8(a.ex - a.sx, a.ey - a.sy), d2 = dir8(b.ex - b.sx, b.ey - b.sy);
    static const int legs[6][3] = { {6, 4, 13}, {6, 0, 9}, {4, 6, 27}, {2, 0, 28}, {2, 4, 29}, {4, 2, 30} };
    for (int i = 0; i < 6; i++) if (legs[i][0] == d1 && legs[i][1] == d2) return legs[i][2];
    return 0;
}

static int recognize_cjk(JNIEnv *env, jshortArray hwr, jbyteArray out, const char *src, Ent **tab, int *nt)
{
    Stroke s[MAXS]; u16 seq[MAXS], res[16]; int best[16];
    if (!*tab) *nt = parse_table(src, tab);
    int ns = read_strokes(env, hwr, s);
    if (!ns || !out) return 0;
    u16 g = ns == 1 ? gesture(&s[0]) : 0;
    if (g) return utf16_out(env, out, &g, 1);
    int room = ((*env)->GetArrayLength(env, out) - 2) / 2, k = rank(*tab, *nt, seq, classes(s, ns, seq), best, room < 10 ? room : 10);
    for (int i = 0; i < k; i++) res[i] = (*tab)[best[i]].k[0];
    return k >= 2 && utf16_out(env, out, res, k) ? k : 0;
}

#define CJK(name, src) \
JNIEXPORT jint FN(name)(JNIEnv *env, jclass c, jshortArray hwr, jbyteArray out, jlongArray ram, jshortArray other) \
{ static Ent *t; static int n; return recognize_cjk(env, hwr, out, src, &t, &n); }
CJK(recognizeSC, BIHUA)
CJK(recognizeST, REC_ST)
CJK(recognizeJP, REC_JP)
CJK(recognizeKO, REC_KO)

static int cmp_x(const void *a, const void *b) { return ((const Stroke *)a)->x0 - ((const Stroke *)b)->x0; }

JNIEXPORT jint FN(recognizeEN)(JNIEnv *env, jclass c, jshortArray hwr, jbyteArray out, jlongArray ram, jlongArray usr, jshortArray other)
{
    TABLE(lt, nlt, REC_EN);
    TABLE(en, nen, EN_WORDS);
    Stroke s[MAXS]; u16 seq[MAXS];
    int ns = read_strokes(env, hwr, s);
    if (!ns || !out) return 0;
    u16 g = ns == 1 ? gesture(&s[0]) : 0;
    if (g) return utf16_out(env, out, &g, 1);
    classes(s, ns, seq);
    for (int i = 0; i < ns; i++) s[i].len = seq[i];        /* keep each class with its stroke */
    qsort(s, ns, sizeof(Stroke), cmp_x);
    /* letters: strokes overlapping in x belong together */
    int ng = 0, gx1 = 0, gn[28] = {0}; u16 gs[28][MAXS];
    for (int i = 0; i < ns; i++) {
        if (!ng || (s[i].x0 > gx1 && ng < 27)) { ng++; gx1 = s[i].x1; }
        if (s[i].x1 > gx1) gx1 = s[i].x1;
        gs[ng - 1][gn[ng - 1]++] = (u16)s[i].len;
    }
    int lc[28][26];
    for (int g = 0; g < ng; g++) for (int l = 0; l < nlt && l < 26; l++) lc[g][l] = cost(lt[l].v, lt[l].vn, gs[g], gn[g]);
    u16 words[8][28]; int nw = 1, wc[8] = {0}, sb = 0;
    for (int g = 0; g < ng; g++) {                           /* the best letter of each group */
        int b = 0;
        for (int l = 1; l < 26; l++) if (lc[g][l] < lc[g][b]) b = l;
        words[0][g] = lt[b].k[0];
        if (!g) for (int l = 0; l < 26; l++) if (l != b && (sb == b || lc[0][l] < lc[0][sb])) sb = l;
    }
    for (int j = 0; j < nen; j++) {                          /* list words, best fitting first */
        if (en[j].kn != ng || !memcmp(en[j].k, words[0], ng * 2)) continue;
        int cst = 0, at = nw;
        for (int g = 0; g < ng; g++) cst += lc[g][en[j].k[g] - 'a'];
        while (at > 1 && wc[at - 1] > cst) at--;
        if (at >= 7) continue;
        if (nw < 7) nw++;
        memmove(words[at + 1], words[at], (nw - 1 - at) * sizeof words[0]);
        memmove(wc + at + 1, wc + at, (nw - 1 - at) * sizeof(int));
        memcpy(words[at], en[j].k, ng * 2); wc[at] = cst;
    }
    if (nw < 2) { memcpy(words[1], words[0], ng * 2); words[1][0] = lt[sb].k[0]; nw = 2; }
    u16 buf[8 * 29]; int n = 0, count = 0;
    for (int i = 0; i < nw; i++) {
        memcpy(buf + n, words[i], ng * 2); n += ng; buf[n++] = '\n'; count++;
    }
    return utf16_out(env, out, buf, n) ? count : 0;
}

/* Completions of an English word: the missing endings, each followed by a line break. */
JNIEXPORT jint FN(predictionEN)(JNIEnv *env, jclass c, jbyteArray word, jbyteArray out, jlongArray a, jlongArray b, jshortArray d)
{
    TABLE(en, nen, EN_WORDS);
    u16 w[64], buf[8 * 29]; int wn = utf16_in(env, word, w, 64), n = 0, count = 0;
    for (int j = 0; j < nen && count < 8 && wn; j++) {
        if (en[j].kn <= wn) continue;
        int ok = 1;
        for (int q = 0; q < wn; q++) ok &= (w[q] | 0x20) == en[j].k[q];
        if (!ok) continue;
        memcpy(buf + n, en[j].k + wn, (en[j].kn - wn) * 2); n += en[j].kn - wn; buf[n++] = '\n'; count++;
    }
    return count && utf16_out(env, out, buf, n) ? count : 0;
}

JNIEXPORT void FN(initSCRange)(JNIEnv *e, jclass c, jshort t, jshort k, jlong s, jlongArray d, jshortArray r) {}
JNIEXPORT void FN(initSTRange)(JNIEnv *e, jclass c, jshort t, jshort k, jlong s, jlongArray d, jshortArray r) {}
JNIEXPORT void FN(initJPRange)(JNIEnv *e, jclass c, jshort t, jshort k, jlong s, jlongArray d, jshortArray r) {}
JNIEXPORT void FN(initKORange)(JNIEnv *e, jclass c, jshort t, jshort k, jlong s, jlongArray d, jshortArray r) {}
JNIEXPORT void FN(initENRange)(JNIEnv *e, jclass c, jshort t, jlong s, jlongArray d, jshortArray r) {}
JNIEXPORT jlongArray FN(loadUsrLearnDictCN)(JNIEnv *env, jclass c, jbyteArray p) { return new_handle(env, 0); }
JNIEXPORT jlongArray FN(loadUsrLearnDictEN)(JNIEnv *env, jclass c, jbyteArray p) { return new_handle(env, 0); }
