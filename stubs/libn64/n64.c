/*
 * Stand-in for the native emulator core (libn64), so that the Java front end can run on a
 * JVM or under Robolectric. It emulates, draws and plays nothing: it reads a cartridge
 * header, records the settings, controllers and cheats it is given, writes that record to
 * a plain text state file and reads it back, and hands out black frames and dummy handles.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>

#define EMU(name) JNICALL Java_com_garteza_n64_Emulator_##name
#define CONTROL(name) JNICALL Java_com_garteza_n64_input_vkeypad_Control_##name
#define VKEYPAD(name) JNICALL Java_com_garteza_n64_input_vkeypad_VKeypad_##name
#define PADS 4
#define MAX_CHEATS 64
#define NAME_SIZE 20

struct cheat { char *name; jlong *codes; int count; };

static char configDir[4096];
static struct { int open, country; unsigned crc1, crc2; char name[NAME_SIZE + 1]; } rom;
static int paused, sound, volume, frameskip, frameskipValue, speed = 100, stretch, textures,
    fog, gsbutton, width = 320, height = 240;
static struct { int present, rumble, keys; } pads[PADS];
static struct cheat cheats[MAX_CHEATS];
static int cheatCount, handles;
static jobject rumbleCallback, glCallback;

/* The plain settings, saved and loaded as "key value" lines. */
static const struct { const char *key; int *value; } settings[] = {
    { "paused", &paused }, { "sound", &sound }, { "volume", &volume },
    { "frameskip", &frameskip }, { "frameskip_value", &frameskipValue }, { "speed", &speed },
    { "stretch", &stretch }, { "textures", &textures }, { "fog", &fog },
    { "gsbutton", &gsbutton }, { "width", &width }, { "height", &height },
};
#define SETTINGS (int) (sizeof settings / sizeof settings[0])

static unsigned be32(const unsigned char *p) {
    return (unsigned) p[0] << 24 | (unsigned) p[1] << 16 | (unsigned) p[2] << 8 | p[3];
}

static void setName(const char *s, size_t n) {
    if (n > NAME_SIZE) n = NAME_SIZE;
    memcpy(rom.name, s, n);
    while (n > 0 && (rom.name[n - 1] == ' ' || rom.name[n - 1] == '\0')) n--;
    rom.name[n] = '\0';
}

static struct cheat *findCheat(const char *name) {
    for (int i = 0; i < cheatCount; i++)
        if (strcmp(cheats[i].name, name) == 0) return &cheats[i];
    return NULL;
}

/* Adds or replaces a cheat; takes over codes. */
static void putCheat(const char *name, jlong *codes, int count) {
    struct cheat *c = findCheat(name);
    if (!c && cheatCount < MAX_CHEATS) {
        c = &cheats[cheatCount++];
        c->name = malloc(strlen(name) + 1);
        strcpy(c->name, name);
        c->codes = NULL;
    }
    if (!c) { free(codes); return; }
    free(c->codes);
    c->codes = codes;
    c->count = count;
}

static void keep(JNIEnv *env, jobject *ref, jobject obj) {
    if (*ref) (*env)->DeleteGlobalRef(env, *ref);
    *ref = obj ? (*env)->NewGlobalRef(env, obj) : NULL;
}

JNIEXPORT jboolean EMU(startup)(JNIEnv *env, jobject self, jstring dir) {
    struct stat st;
    const char *s = (*env)->GetStringUTFChars(env, dir, NULL);
    snprintf(configDir, sizeof configDir, "%s", s);
    (*env)->ReleaseStringUTFChars(env, dir, s);
    return stat(configDir, &st) == 0 && S_ISDIR(st.st_mode);
}

JNIEXPORT void EMU(shutdown)(JNIEnv *env, jobject self) { configDir[0] = '\0'; }

JNIEXPORT jboolean EMU(openRom)(JNIEnv *env, jobject self, jstring path) {
    static const unsigned char magic[4] = { 0x80, 0x37, 0x12, 0x40 };
    static const int swaps[3] = { 0, 1, 3 }; /* .z64 as is, .v64 16-bit pairs, .n64 words */
    unsigned char raw[64], h[64];
    const char *s = (*env)->GetStringUTFChars(env, path, NULL);
    FILE *f = fopen(s, "rb");
    size_t n = f ? fread(raw, 1, sizeof raw, f) : 0;
    int i, k;
    (*env)->ReleaseStringUTFChars(env, path, s);
    if (f) fclose(f);
    if (n < sizeof raw) return JNI_FALSE;
    for (k = 0; k < 3; k++) {
        for (i = 0; i < 4 && raw[i ^ swaps[k]] == magic[i]; i++) { }
        if (i == 4) break;
    }
    if (k == 3) return JNI_FALSE;
    for (i = 0; i < 64; i++) h[i] = raw[i ^ swaps[k]];
    rom.open = 1;
    rom.crc1 = be32(h + 0x10);
    rom.crc2 = be32(h + 0x14);
    rom.country = h[0x3E];
    setName((const char *) h + 0x20, NAME_SIZE);
    return JNI_TRUE;
}

JNIEXPORT void EMU(closeRom)(JNIEnv *env, jobject self) { memset(&rom, 0, sizeof rom); }

JNIEXPORT jlong EMU(getRomCrc)(JNIEnv *env, jobject self) {
    return (jlong) ((unsigned long long) rom.crc1 << 32 | rom.crc2);
}

JNIEXPORT jint EMU(getRomCountry)(JNIEnv *env, jobject self) { return rom.country; }

JNIEXPORT jstring EMU(getRomGoodName)(JNIEnv *env, jobject self) {
    jchar chars[NAME_SIZE]; /* the header's bytes taken as Latin-1 */
    int n = (int) strlen(rom.name);
    if (!rom.open) return NULL;
    for (int i = 0; i < n; i++) chars[i] = (unsigned char) rom.name[i];
    return (*env)->NewString(env, chars, n);
}

JNIEXPORT void EMU(pause)(JNIEnv *env, jobject self) { paused = 1; }
JNIEXPORT void EMU(resume)(JNIEnv *env, jobject self) { paused = 0; }

JNIEXPORT void EMU(reset)(JNIEnv *env, jobject self) {
    for (int i = 0; i < PADS; i++) pads[i].keys = 0;
}

JNIEXPORT void EMU(saveState)(JNIEnv *env, jobject self, jstring path) {
    const char *s = (*env)->GetStringUTFChars(env, path, NULL);
    FILE *f = fopen(s, "w");
    (*env)->ReleaseStringUTFChars(env, path, s);
    if (!f) return;
    if (rom.open)
        fprintf(f, "name %s\ncrc %08X%08X\ncountry %d\n", rom.name, rom.crc1, rom.crc2,
            rom.country);
    for (int i = 0; i < SETTINGS; i++) fprintf(f, "%s %d\n", settings[i].key, *settings[i].value);
    for (int i = 0; i < PADS; i++)
        fprintf(f, "controller %d %d %d %d\n", i, pads[i].present, pads[i].rumble, pads[i].keys);
    for (int i = 0; i < cheatCount; i++) {
        fprintf(f, "cheat %d", cheats[i].count);
        for (int j = 0; j < cheats[i].count; j++)
            fprintf(f, " %llX", (unsigned long long) cheats[i].codes[j]);
        fprintf(f, " %s\n", cheats[i].name);
    }
    fclose(f);
}

JNIEXPORT void EMU(loadState)(JNIEnv *env, jobject self, jstring path) {
    const char *s = (*env)->GetStringUTFChars(env, path, NULL);
    FILE *f = fopen(s, "r");
    char line[8192], key[32], *rest;
    int n, i, p, r, k;
    (*env)->ReleaseStringUTFChars(env, path, s);
    if (!f) return;
    while (fgets(line, sizeof line, f)) {
        line[strcspn(line, "\r\n")] = '\0';
        if (sscanf(line, "%31s%n", key, &n) < 1) continue;
        rest = line + n + (line[n] == ' ');
        for (i = 0; i < SETTINGS; i++)
            if (strcmp(key, settings[i].key) == 0) sscanf(rest, "%d", settings[i].value);
        if (strcmp(key, "name") == 0) {
            rom.open = 1;
            setName(rest, strlen(rest));
        } else if (strcmp(key, "crc") == 0) {
            unsigned long long crc = strtoull(rest, NULL, 16);
            rom.crc1 = (unsigned) (crc >> 32);
            rom.crc2 = (unsigned) crc;
        } else if (strcmp(key, "country") == 0) {
            sscanf(rest, "%d", &rom.country);
        } else if (strcmp(key, "controller") == 0) {
            if (sscanf(rest, "%d %d %d %d", &i, &p, &r, &k) == 4 && i >= 0 && i < PADS) {
                pads[i].present = p;
                pads[i].rumble = r;
                pads[i].keys = k;
            }
        } else if (strcmp(key, "cheat") == 0) {
            char *end;
            int count = (int) strtol(rest, &end, 10);
            jlong *codes;
            if (count < 0 || *end != ' ') continue;
            codes = malloc(sizeof *codes * count + 1);
            for (i = 0; i < count; i++) codes[i] = (jlong) strtoull(end, &end, 16);
            putCheat(*end == ' ' ? end + 1 : end, codes, count);
        }
    }
    fclose(f);
}

#define SETTER(name, var, type) \
    JNIEXPORT void EMU(name)(JNIEnv *env, jobject self, type value) { var = value; }
#define PAD_SETTER(name, field, type) \
    JNIEXPORT void EMU(name)(JNIEnv *env, jobject self, jint i, type value) { \
        if (i >= 0 && i < PADS) pads[i].field = value; \
    }

SETTER(enableSound, sound, jboolean)
SETTER(setSoundVolume, volume, jint)
SETTER(setSpeed, speed, jint)
SETTER(setStretchVideo, stretch, jboolean)
SETTER(enableExternalTextures, textures, jboolean)
SETTER(enableFog, fog, jboolean)
SETTER(setGSButton, gsbutton, jboolean)
PAD_SETTER(enableRumble, rumble, jboolean)
PAD_SETTER(enableController, present, jboolean)
PAD_SETTER(setKeyStates, keys, jint)

JNIEXPORT void EMU(setFrameSkipping)(JNIEnv *env, jobject self, jboolean enabled, jint value) {
    frameskip = enabled;
    frameskipValue = value;
}

JNIEXPORT void EMU(resizeGL)(JNIEnv *env, jobject self, jint w, jint h) {
    width = w;
    height = h;
}

JNIEXPORT void EMU(setRumbleCallback)(JNIEnv *env, jobject self, jobject callback) {
    keep(env, &rumbleCallback, callback);
}

JNIEXPORT void EMU(setGLCallback)(JNIEnv *env, jobject self, jobject callback) {
    keep(env, &glCallback, callback);
}

JNIEXPORT void EMU(addCheat)(JNIEnv *env, jobject self, jstring name, jlongArray codes) {
    const char *s = (*env)->GetStringUTFChars(env, name, NULL);
    jsize n = (*env)->GetArrayLength(env, codes);
    jlong *copy = malloc(sizeof *copy * n + 1);
    (*env)->GetLongArrayRegion(env, codes, 0, n, copy);
    putCheat(s, copy, n);
    (*env)->ReleaseStringUTFChars(env, name, s);
}

JNIEXPORT void EMU(deleteCheat)(JNIEnv *env, jobject self, jstring name) {
    const char *s = (*env)->GetStringUTFChars(env, name, NULL);
    struct cheat *c = findCheat(s);
    (*env)->ReleaseStringUTFChars(env, name, s);
    if (!c) return;
    free(c->name);
    free(c->codes);
    memmove(c, c + 1, (size_t) (cheats + --cheatCount - c) * sizeof *c);
}

JNIEXPORT void EMU(readScreen)(JNIEnv *env, jobject self, jobject data, jintArray size) {
    jint wh[2] = { width, height };
    unsigned char *p = (*env)->GetDirectBufferAddress(env, data);
    long long n = (long long) width * height, room;
    (*env)->SetIntArrayRegion(env, size, 0, 2, wh);
    if (!p) return;
    room = (*env)->GetDirectBufferCapacity(env, data) / 4;
    for (long long i = 0; i < (room < n ? room : n); i++, p += 4) {
        p[0] = p[1] = p[2] = 0;
        p[3] = 255;
    }
}

JNIEXPORT void EMU(clearGL)(JNIEnv *env, jobject self) { }

JNIEXPORT jint CONTROL(createTexture)(JNIEnv *env, jclass cls) { return ++handles; }
JNIEXPORT void CONTROL(drawTexture)(JNIEnv *env, jclass cls, jint name, jint vertices) { }

JNIEXPORT jint CONTROL(createVertices)(JNIEnv *env, jclass cls, jint old, jfloat x1, jfloat y1,
    jfloat x2, jfloat y2) {
    return old ? old : ++handles;
}

JNIEXPORT void VKEYPAD(startDrawing)(JNIEnv *env, jobject self, jfloat transparency) { }
JNIEXPORT void VKEYPAD(endDrawing)(JNIEnv *env, jobject self) { }
JNIEXPORT void VKEYPAD(resize)(JNIEnv *env, jobject self, jint width, jint height) { }
JNIEXPORT void VKEYPAD(setup)(JNIEnv *env, jobject self) { }
