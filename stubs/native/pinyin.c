/*
 * Stand-in for the pinyin/keyboard engine of the outside library behind
 * com.syririx.nine.shouxie.data.CallaLibrary (libcalla.so): QWERTY and nine-key pinyin, stroke
 * (bihua), Cangjie and Zhuyin input, English completion by letters and T9 digits, association,
 * and the user dictionary kept in the file attr.userDict names ("reading<TAB>word" lines).
 * The engine keeps its state here; PinyinAttribute is only read.
 */
#include "calla.h"

#define MAXK 64
#define MAXC 200
#define MAXU 256
enum { CHINESE = 4096, ENGLISH = 304 };

static int lang = CHINESE, kbd = 1, imode = 1, maxpage = 1024, caps = 1;
static u16 keys[MAXK]; static int nk;                 /* the typed keys */
static u16 prefix[MAXK]; static int plen, used;      /* words picked so far, keys they took */
static struct { int used, plen; } picks[MAXK]; static int npick;
static u16 group[8]; static int glen, gfull;          /* the pinyin group picked (nine-key) */
typedef struct { u16 w[28], r[28]; int n, keys, rn; } Cand;
static Cand cands[MAXC]; static int ncand;
typedef struct { u16 r[8]; int rn, keys; } Seg;       /* a syllable of the input */
static Seg segs[MAXK]; static int nseg;
static Ent udict[MAXU]; static int nud; static char *udpath;
static u16 grp[64][8]; static int grpn[64], ng;

static int is_sep(u16 k) { return k == '\'' || k == ' ' || k == 0x2C9 || k == 0x2CA || k == 0x2C7 || k == 0x2CB || k == 0x2D9; }
static int t9(u16 c) { c |= 0x20; return c >= 'a' && c <= 'z' ? "22233344455566677778889999"[c - 'a'] : c; }
static u16 cased(u16 c) { return caps == 2 && c >= 'a' && c <= 'z' ? c - 32 : c; }
static int same(const u16 *a, int an, const u16 *b, int bn) { return an == bn && !memcmp(a, b, an * 2); }

static void load_user(void)
{
    nud = 0;
    FILE *f = udpath ? fopen(udpath, "r") : NULL;
    char line[256];
    while (f && nud < MAXU && fgets(line, sizeof line, f)) {
        char *tab = strchr(line, '\t');
        if (!tab) continue;
        int l = strcspn(tab + 1, "\r\n");
        udict[nud].kn = utf8_units(line, tab - line, udict[nud].k, 27);
        udict[nud].vn = utf8_units(tab + 1, l, udict[nud].v, 27);
        if (udict[nud].kn && udict[nud].vn) nud++;
    }
    if (f) fclose(f);
}

static void sync(JNIEnv *env, jobject attr)
{
    if (!attr) return;
    jclass c = (*env)->GetObjectClass(env, attr);
    lang = (*env)->GetShortField(env, attr, (*env)->GetFieldID(env, c, "language", "S"));
    kbd = (*env)->GetShortField(env, attr, (*env)->GetFieldID(env, c, "keyboardMode", "S"));
    imode = (*env)->GetShortField(env, attr, (*env)->GetFieldID(env, c, "inputMode", "S"));
    maxpage = (*env)->GetShortField(env, attr, (*env)->GetFieldID(env, c, "maxPageWordNum", "S"));
    jstring p = (*env)->GetObjectField(env, attr, (*env)->GetFieldID(env, c, "userDict", "Ljava/lang/String;"));
    const char *s = p ? (*env)->GetStringUTFChars(env, p, NULL) : NULL;
    if (s && (!udpath || strcmp(s, udpath))) { free(udpath); udpath = strdup(s); load_user(); }
    if (s) (*env)->ReleaseStringUTFChars(env, p, s);
}

static void add(const u16 *w, int n, int k, const u16 *r, int rn)
{
    if (ncand >= MAXC || ncand >= maxpage || n <= 0 || n > 27) return;
    u16 t[28];
    for (int i = 0; i < n; i++) t[i] = imode == 5 && lang == CHINESE ? conv_char(w[i], 1) : cased(w[i]);
    for (int i = 0; i < ncand; i++) if (same(cands[i].w, cands[i].n, t, n)) return;
    if (rn > 27) rn = 27;
    if (rn) memcpy(cands[ncand].r, r, rn * 2);
    cands[ncand].rn = rn;
    memcpy(cands[ncand].w, t, n * 2); cands[ncand].n = n; cands[ncand++].keys = k;
}

/* QWERTY pinyin and Zhuyin: the input from `used` in syllables, longest first (' breaks). */
static void segment(void)
{
    TABLE(py, npy, PINYIN);
    TABLE(zy, nzy, ZHUYIN);
    Ent *t = imode == 5 ? zy : py; int nt = imode == 5 ? nzy : npy, lead = 0;
    nseg = 0;
    for (int i = used; i < nk; ) {
        if (is_sep(keys[i])) { if (nseg) segs[nseg - 1].keys++; else lead++; i++; continue; }
        int best = 0, part = 0, e = -1;
        for (int j = 0; j < nt; j++) {
            int q = 0;
            while (q < t[j].kn && i + q < nk && keys[i + q] == t[j].k[q]) q++;
            if (q == t[j].kn && q > best) { best = q; e = j; }
            if (q > part) part = q;
        }
        Seg *s = &segs[nseg++];
        if (imode == 5) { s->rn = e < 0 ? 0 : t[e].vn; if (e >= 0) memcpy(s->r, t[e].v, s->rn * 2); }
        else { if (!best) best = part ? part : 1; s->rn = best < 8 ? best : 7; memcpy(s->r, keys + i, s->rn * 2); }
        s->keys = best ? best : 1;
        i += s->keys;
    }
    if (nseg) segs[0].keys += lead;
}

/* Keys from `used` a reading ("ni'hao") covers, 0 when it does not fit the input. */
static int match_segs(const u16 *r, int rn)
{
    int s = 0, sum = 0;
    for (int i = 0; i < rn; s++) {
        int j = i;
        while (j < rn && r[j] != '\'') j++;
        if (s >= nseg || !segs[s].rn) return 0;
        Seg *g = &segs[s];
        int last = s == nseg - 1 && imode == 1;
        if (!same(r + i, j - i, g->r, g->rn) && !(last && has_prefix(r + i, j - i, g->r, g->rn))) return 0;
        sum += g->keys; i = j + 1;
    }
    return sum;
}

static int t9common(const u16 *r, int rn, int p)
{
    int q = 0;
    while (q < rn && p + q < nk && !is_sep(keys[p + q]) && t9(r[q]) == keys[p + q]) q++;
    return q;
}

/* Nine-key: the same for the digits; the last syllable may be cut short by the end of input. */
static int match_digits(const u16 *r, int rn)
{
    int p = used;
    for (int i = 0; i < rn; ) {
        int j = i;
        while (j < rn && r[j] != '\'') j++;
        if (i == 0 && glen && !(gfull ? same(r, j, group, glen) : has_prefix(r, j, group, glen))) return 0;
        while (p < nk && is_sep(keys[p])) p++;
        int q = t9common(r + i, j - i, p);
        if (i + q < j && !(p + q == nk && j >= rn && q > 0)) return 0;
        if (!q) return 0;
        p += q; i = j + 1;
    }
    while (p < nk && is_sep(keys[p])) p++;
    return p - used;
}

static int is_syllable(const u16 *s, int n)
{
    TABLE(py, npy, PINYIN);
    for (int j = 0; j < npy; j++) if (same(py[j].k, py[j].kn, s, n)) return 1;
    return 0;
}

/* Nine-key: the spellings of the first run of digits, longest first. */
static void groups(void)
{
    TABLE(py, npy, PINYIN);
    int p = used, run = 0;
    ng = 0;
    while (p < nk && is_sep(keys[p])) p++;
    while (p + run < nk && !is_sep(keys[p + run])) run++;
    for (int k = run < 6 ? run : 6; k >= 1; k--)
        for (int full = 1; full >= 0; full--)
            for (int j = 0; j < npy && ng < 64; j++) {
                if (!(full ? py[j].kn == k : py[j].kn > k && k == run) || t9common(py[j].k, k, p) != k) continue;
                int d = 0;
                for (int g = 0; g < ng; g++) d |= same(grp[g], grpn[g], py[j].k, k);
                if (!d) { memcpy(grp[ng], py[j].k, k * 2); grpn[ng++] = k; }
            }
}

static int match(const u16 *r, int rn) { return kbd == 2 ? match_digits(r, rn) : match_segs(r, rn); }

static void gen(void)
{
    TABLE(py, npy, PINYIN);
    TABLE(wd, nwd, WORDS);
    TABLE(bh, nbh, BIHUA);
    TABLE(cj, ncj, CANGJIE);
    TABLE(en, nen, EN_WORDS);
    int left = nk - used;
    ncand = 0;
    if (left <= 0) return;
    if (lang == ENGLISH) {
        if (kbd != 2) add(keys + used, left, left, NULL, 0);
        for (int len = kbd == 2 ? left : 1; len < 28; len++)
            for (int l = 0; l < 2; l++)
                for (int j = 0; j < (l ? nen : nud); j++) {
                    Ent *e = l ? &en[j] : &udict[j];
                    u16 w[28]; int n = l ? e->kn : e->vn;
                    memcpy(w, l ? e->k : e->v, n * 2);
                    if (n != len || n < left) continue;
                    int ok = 1;
                    for (int q = 0; q < left; q++)
                        ok &= kbd == 2 ? t9(w[q]) == keys[used + q] : (w[q] | 0x20) == (keys[used + q] | 0x20);
                    if (!ok) continue;
                    if (kbd != 2) memcpy(w, keys + used, left * 2);
                    add(w, n, left, NULL, 0);
                }
    } else if (imode == 3 || imode == 4) {
        Ent *t = imode == 3 ? bh : cj; int nt = imode == 3 ? nbh : ncj;
        for (int len = left; len < 28; len++)
            for (int j = 0; j < nt; j++)
                if (t[j].vn == len && has_prefix(t[j].v, t[j].vn, keys + used, left)) add(t[j].k, t[j].kn, left, NULL, 0);
    } else {
        if (kbd != 2) segment();
        for (int m = left; m > 0; m--) {
            for (int j = 0; j < nud; j++) if (match(udict[j].k, udict[j].kn) == m) add(udict[j].v, udict[j].vn, m, udict[j].k, udict[j].kn);
            for (int j = 0; j < nwd; j++) if (match(wd[j].k, wd[j].kn) == m) add(wd[j].v, wd[j].vn, m, wd[j].k, wd[j].kn);
            for (int j = 0; j < npy; j++)
                if (match(py[j].k, py[j].kn) == m)
                    for (int c = 0; c < py[j].vn; c++) add(&py[j].v[c], 1, m, py[j].k, py[j].kn);
        }
    }
}

static jstring join(JNIEnv *env)
{
    if (!ncand) return NULL;
    u16 *b = malloc(ncand * 29 * 2); int n = 0;
    for (int i = 0; i < ncand; i++) {
        if (i) b[n++] = '\n';
        memcpy(b + n, cands[i].w, cands[i].n * 2); n += cands[i].n;
    }
    jstring s = new_str(env, b, n);
    free(b);
    return s;
}

static void clear(void) { nk = plen = used = npick = glen = ncand = 0; }

JNIEXPORT jint FN(initPinyin)(JNIEnv *env, jclass c, jobject attr) { sync(env, attr); clear(); return 0; }
JNIEXPORT void FN(clearInput)(JNIEnv *env, jclass c, jobject attr) { sync(env, attr); clear(); }
JNIEXPORT void FN(setCapitalMode)(JNIEnv *env, jclass c, jint mode) { caps = mode; }

JNIEXPORT jint FN(addInput)(JNIEnv *env, jclass c, jobject attr, jshort key)
{
    static u16 rad[32]; static int nrad;
    if (!nrad) nrad = utf8_units("日月金木水火土竹戈十大中一弓人心手口尸廿山女田難卜", 75, rad, 32);
    u16 k = key, ok = 0;
    sync(env, attr);
    glen = 0;
    if (k == 8) {
        if (nk > used) nk--;
        else if (npick) { npick--; used = picks[npick].used; plen = picks[npick].plen; }
        return nk;
    }
    if (k >= 'A' && k <= 'Z' && lang != ENGLISH) k += 32;
    if (lang == ENGLISH) ok = kbd == 2 ? k >= '2' && k <= '9' : (k | 0x20) >= 'a' && (k | 0x20) <= 'z';
    else if (imode == 3) {
        const u16 st[] = { 0x4E00, 0x4E28, 0x4E3F, 0x4E36, 0x4E5B };
        for (int i = 0; i < 5; i++) if (k == st[i]) k = '1' + i;
        ok = k >= '1' && k <= '5';
    } else if (imode == 4) {
        for (int i = 0; i < nrad; i++) if (k == rad[i]) k = 'a' + i;
        ok = k >= 'a' && k <= 'y';
    } else if (imode == 5) ok = (k >= 0x3105 && k <= 0x3129) || is_sep(k);
    else if (kbd == 2) ok = (k >= '2' && k <= '9') || k == '\'';
    else ok = (k >= 'a' && k <= 'z') || k == '\'';
    if (ok && nk < MAXK) keys[nk++] = k;
    return nk;
}

JNIEXPORT jstring FN(getInputTrans)(JNIEnv *env, jclass c, jobject attr)
{
    TABLE(py, npy, PINYIN);
    u16 o[3 * MAXK]; int n = plen;
    sync(env, attr);
    memcpy(o, prefix, plen * 2);
    if (lang == ENGLISH && kbd == 2) {
        gen();
        for (int i = used; i < nk; i++)
            o[n++] = ncand ? cands[0].w[i - used] : cased("adgjmptw"[keys[i] - '2']);
    } else if (lang == ENGLISH || imode == 5) {
        for (int i = used; i < nk; i++) o[n++] = cased(keys[i]);
    } else if (imode == 3 || imode == 4) {
        static const char *st = "一丨丿丶乙", *rad = "日月金木水火土竹戈十大中一弓人心手口尸廿山女田難卜";
        for (int i = used; i < nk; i++)
            n += utf8_units(imode == 3 ? st + 3 * (keys[i] - '1') : rad + 3 * (keys[i] - 'a'), 3, o + n, 1);
    } else if (kbd == 2) {
        int p = used, first = 1;
        gen();
        for (int i = 0; ncand && i < cands[0].rn && p < used + cands[0].keys; i++, first = 0) {
            if (cands[0].r[i] == '\'') { o[n++] = '\''; while (p < nk && is_sep(keys[p])) p++; }
            else { o[n++] = cands[0].r[i]; p++; }
        }
        for (; p < nk; first = 0) {
            if (is_sep(keys[p])) { o[n++] = '\''; p++; continue; }
            if (n > plen && o[n - 1] != '\'') o[n++] = '\'';
            int best = 0, part = 0, e = -1, pe = -1, run = 0;
            while (p + run < nk && !is_sep(keys[p + run])) run++;
            if (first && glen) { memcpy(o + n, group, glen * 2); n += glen; p += glen; continue; }
            for (int j = 0; j < npy; j++) {
                int q = t9common(py[j].k, py[j].kn, p);
                if (q == py[j].kn && q > best) { best = q; e = j; }
                if (q == run && q < py[j].kn && q > part) { part = q; pe = j; }
            }
            if (best) { memcpy(o + n, py[e].k, best * 2); n += best; p += best; }
            else if (part) { memcpy(o + n, py[pe].k, part * 2); n += part; p += part; }
            else o[n++] = "adgjmptw"[keys[p++] - '2'];
        }
    } else {
        segment();
        for (int s = 0, i = used; s < nseg; s++) {
            memcpy(o + n, keys + i, segs[s].keys * 2); n += segs[s].keys; i += segs[s].keys;
            if (s + 1 < nseg && o[n - 1] != '\'') o[n++] = '\'';
        }
    }
    return new_str(env, o, n);
}

JNIEXPORT jstring FN(getPinyinGroup)(JNIEnv *env, jclass c, jobject attr)
{
    sync(env, attr);
    if (kbd != 2 || lang != CHINESE || imode != 1) return NULL;
    groups();
    u16 b[64 * 8]; int n = 0;
    for (int g = 0; g < ng; g++) {
        if (g) b[n++] = '\n';
        memcpy(b + n, grp[g], grpn[g] * 2); n += grpn[g];
    }
    return ng ? new_str(env, b, n) : NULL;
}

JNIEXPORT jstring FN(getCandidates)(JNIEnv *env, jclass c, jobject attr, jint page, jint mode)
{
    sync(env, attr);
    if (kbd == 2 && lang == CHINESE && imode == 1) {
        glen = 0;
        groups();
        if (page >= 0 && page < ng) { glen = grpn[page]; memcpy(group, grp[page], glen * 2); gfull = is_syllable(group, glen); }
    }
    gen();
    return join(env);
}

JNIEXPORT jboolean FN(selectCandidate)(JNIEnv *env, jclass c, jobject attr, jint i)
{
    sync(env, attr);
    if (i >= 0 && i < ncand && plen + cands[i].n <= MAXK) {
        picks[npick].used = used; picks[npick++].plen = plen;
        memcpy(prefix + plen, cands[i].w, cands[i].n * 2);
        plen += cands[i].n; used += cands[i].keys;
        while (used < nk && is_sep(keys[used])) used++;
        glen = 0;
    }
    return used >= nk;
}

/* Association: words continuing the text (Chinese), or completing it (English). */
JNIEXPORT jstring FN(getPredicts)(JNIEnv *env, jclass c, jobject attr, jbyteArray text)
{
    TABLE(wd, nwd, WORDS);
    TABLE(en, nen, EN_WORDS);
    if (!attr) return NULL;
    sync(env, attr);
    if (lang == ENGLISH && nk > used) { gen(); return join(env); }
    u16 t[64]; int tn = utf16_in(env, text, t, 64);
    ncand = 0;
    for (int l = 0; l < 2 && tn; l++)
        for (int j = 0; j < (l ? (lang == ENGLISH ? nen : nwd) : nud); j++) {
            Ent *e = l ? (lang == ENGLISH ? &en[j] : &wd[j]) : &udict[j];
            u16 *w = lang == ENGLISH && l ? e->k : e->v; int n = lang == ENGLISH && l ? e->kn : e->vn;
            if (n > tn && has_prefix(w, n, t, tn)) add(w + tn, n - tn, 0, NULL, 0);
        }
    return join(env);
}

/* (reading, word), (null, word) or (word, null): 0 when the word is kept, 1 when refused. */
JNIEXPORT jint FN(UpdateUserDict)(JNIEnv *env, jclass c, jobject attr, jstring a, jstring b)
{
    TABLE(py, npy, PINYIN);
    TABLE(wd, nwd, WORDS);
    u16 A[64], w[64], r[64]; int an = jstr_units(env, a, A, 64), wn = b ? jstr_units(env, b, w, 64) : an, rn = 0;
    sync(env, attr);
    if (!b) memcpy(w, A, an * 2);
    if (wn <= 0 || wn > 27) return 1;
    if (lang == ENGLISH) {
        for (int i = 0; i < wn; i++) {
            if ((w[i] | 0x20) < 'a' || (w[i] | 0x20) > 'z') return 1;
            r[rn++] = w[i] | 0x20;
        }
    } else if (a && b) {                       /* a reading: syllables with or without separators */
        int syl = 0;
        for (int i = 0; i < an; ) {
            if (!((A[i] | 0x20) >= 'a' && (A[i] | 0x20) <= 'z')) { i++; continue; }
            int best = 0;
            for (int j = 0; j < npy; j++) {
                int q = 0;
                while (q < py[j].kn && i + q < an && (A[i + q] | 0x20) == py[j].k[q]) q++;
                if (q == py[j].kn && q > best) best = q;
            }
            if (!best || rn + best + 1 > 27) return 1;
            if (rn) r[rn++] = '\'';
            for (int q = 0; q < best; q++) r[rn++] = A[i + q] | 0x20;
            i += best; syl++;
        }
        if (syl != wn) return 1;
    } else {                                   /* a known word, or each character's syllable */
        for (int j = 0; j < nwd && !rn; j++)
            if (same(wd[j].v, wd[j].vn, w, wn)) { rn = wd[j].kn; memcpy(r, wd[j].k, rn * 2); }
        for (int i = 0; i < wn && !(i == 0 && rn); i++) {
            int f = -1;
            for (int j = 0; j < npy && f < 0; j++)
                for (int q = 0; q < py[j].vn; q++) if (py[j].v[q] == w[i]) { f = j; break; }
            if (f < 0 || rn + py[f].kn + 1 > 27) return 1;
            if (rn) r[rn++] = '\'';
            memcpy(r + rn, py[f].k, py[f].kn * 2); rn += py[f].kn;
        }
    }
    int at = nud < MAXU ? nud : MAXU - 1;
    for (int j = 0; j < nud; j++) if (same(udict[j].v, udict[j].vn, w, wn) && same(udict[j].k, udict[j].kn, r, rn)) at = j;
    memmove(udict + 1, udict, at * sizeof(Ent));
    memcpy(udict[0].k, r, rn * 2); udict[0].kn = rn;
    memcpy(udict[0].v, w, wn * 2); udict[0].vn = wn;
    if (at == nud) nud++;
    return 0;
}

JNIEXPORT jint FN(saveDict)(JNIEnv *env, jclass c)
{
    FILE *f = open_write(udpath);
    if (!f) return -1;
    char k[100], v[100];
    for (int j = 0; j < nud; j++) {
        units_utf8(udict[j].k, udict[j].kn, k, 100); units_utf8(udict[j].v, udict[j].vn, v, 100);
        fprintf(f, "%s\t%s\n", k, v);
    }
    fclose(f);
    return 0;
}
