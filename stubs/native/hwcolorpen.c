/*
 * Stand-in for the pen library behind com.jalmetor.colorpen.HWColorPen (libjni_hwcolorpen.so):
 * draws stroke segments with the set colour and width into the caller's ARGB pixel buffer
 * (row-major, stride = width) and reports the changed rectangle {left, top, right, bottom}.
 * Colours are palette indexes: 0..14, and 100.. for the extended colours.
 */
#include <jni.h>
#include <stdint.h>

static int W, H, pen = 1, lastx = -1, lasty = -1;
static uint32_t colour = 0xFF000000;
static const uint32_t base[15] = {
    0xFF000000, 0xFFD32F2F, 0xFF388E3C, 0xFF1976D2, 0xFFF57C00, 0xFF7B1FA2, 0xFF424242, 0xFF795548,
    0xFFE91E63, 0xFF00897B, 0xFF1A237E, 0xFF827717, 0xFF880E4F, 0xFF00ACC1, 0xFFC2185B };
static const uint32_t extended[6] = { 0xFFFFC107, 0xFF4FC3F7, 0xFF8BC34A, 0xFFFF7043, 0xFF3F51B5, 0xFF9E9E9E };

JNIEXPORT jboolean JNICALL Java_com_jalmetor_colorpen_HWColorPen_initializeEx(JNIEnv *env, jclass c, jint w, jint h, jintArray px)
{
    W = w; H = h; lastx = lasty = -1;
    return w > 0 && h > 0 && px && (*env)->GetArrayLength(env, px) >= w * h;
}

JNIEXPORT void JNICALL Java_com_jalmetor_colorpen_HWColorPen_setPen(JNIEnv *env, jclass c, jint kind, jint style, jint col, jint width, jint rate)
{
    colour = col >= 0 && col < 15 ? base[col] : col >= 100 && col < 106 ? extended[col - 100] : base[0];
    pen = width < 1 ? 1 : width;
    lastx = lasty = -1;
}

static int clip(int v, int hi) { return v < 0 ? 0 : v > hi ? hi : v; }

JNIEXPORT void JNICALL Java_com_jalmetor_colorpen_HWColorPen_drawLine(JNIEnv *env, jclass c, jint x, jint y, jintArray dirty, jintArray px)
{
    jint rect[4] = { 0, 0, 0, 0 };
    if (x == -1 && y == -1) lastx = lasty = -1;
    else if (px && (*env)->GetArrayLength(env, px) >= W * H) {
        int x0 = lastx < 0 ? x : lastx, y0 = lastx < 0 ? y : lasty, r = pen / 2;
        int dx = x - x0, dy = y - y0, steps = (dx < 0 ? -dx : dx) > (dy < 0 ? -dy : dy) ? (dx < 0 ? -dx : dx) : (dy < 0 ? -dy : dy);
        jint *p = (*env)->GetIntArrayElements(env, px, NULL);
        for (int i = 0; i <= steps; i++) {               /* a round dab of the pen at each step */
            int cx = x0 + (steps ? dx * i / steps : 0), cy = y0 + (steps ? dy * i / steps : 0);
            for (int v = cy - r; v <= cy + r; v++)
                for (int u = cx - r; u <= cx + r; u++)
                    if (u >= 0 && v >= 0 && u < W && v < H && (u - cx) * (u - cx) + (v - cy) * (v - cy) <= r * r + r)
                        p[v * W + u] = (jint)colour;
        }
        (*env)->ReleaseIntArrayElements(env, px, p, 0);
        rect[0] = clip((x < x0 ? x : x0) - r, W); rect[1] = clip((y < y0 ? y : y0) - r, H);
        rect[2] = clip((x > x0 ? x : x0) + r + 1, W); rect[3] = clip((y > y0 ? y : y0) + r + 1, H);
        if (rect[0] >= rect[2] || rect[1] >= rect[3]) rect[0] = rect[1] = rect[2] = rect[3] = 0;
        lastx = x; lasty = y;
    }
    if (dirty && (*env)->GetArrayLength(env, dirty) >= 4) (*env)->SetIntArrayRegion(env, dirty, 0, 4, rect);
}
