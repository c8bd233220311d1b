/*
 * Stand-in for the outside engine library behind com.syririx.nine.shouxie.data.CallaLibrary's
 * native methods (libcalla.so): shared declarations of its helpers and tables.
 * Text moves through the engine as UTF-16 code units (u16).
 */
#ifndef CALLA_H
#define CALLA_H
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

typedef uint16_t u16;
#define FN(name) JNICALL Java_com_syririx_nine_shouxie_data_CallaLibrary_##name

/* A "key:value" entry of a shipped table. */
typedef struct { u16 k[28]; int kn; u16 v[28]; int vn; } Ent;
/* Parses space-separated "key:value" tokens (UTF-8) into a new array; returns the count. */
int parse_table(const char *src, Ent **out);
/* Looks a table up once and keeps it. */
#define TABLE(var, n, src) static Ent *var; static int n; if (!var) n = parse_table(src, &var)

int utf8_units(const char *s, int slen, u16 *out, int max);
int units_utf8(const u16 *s, int n, char *out, int max);
/* UTF-16 bytes with FF FE, FE FF or no byte-order mark (big-endian) → units. */
int utf16_in(JNIEnv *env, jbyteArray a, u16 *out, int max);
/* Writes FF FE + little-endian units and zero-fills the rest; 0 when it does not fit. */
int utf16_out(JNIEnv *env, jbyteArray a, const u16 *s, int n);
/* UTF-8 path bytes (no terminator) → malloc'd C string, or NULL. */
char *path_of(JNIEnv *env, jbyteArray a);
int jstr_units(JNIEnv *env, jstring s, u16 *out, int max);
jstring new_str(JNIEnv *env, const u16 *s, int n);
jlongArray new_handle(JNIEnv *env, jlong v);
FILE *open_write(const char *path);
int has_prefix(const u16 *s, int n, const u16 *p, int pn);

/* Shipped tables (tables.c). */
extern const char PINYIN[], WORDS[], BIHUA[], CANGJIE[], ZHUYIN[], SIMP_TRAD[], EN_WORDS[],
        REC_ST[], REC_JP[], REC_KO[], REC_EN[];
/* Simplified ↔ traditional for one character (to_trad 1: simplified → traditional). */
u16 conv_char(u16 c, int to_trad);
#endif
