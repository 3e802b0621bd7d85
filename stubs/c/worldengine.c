/*
 * Stand-in for the app's native Minecraft world engine (JNI), which can't be had: it keeps a small
 * struct per handle and no more than lets the Java side run. A world's database is its db/ folder;
 * the player stands at fixed plausible values; a chunk is one flat square of vertices; a building's
 * extents come from its creation arguments; placing a building appends a line to db/placed.txt of
 * the world; saving a selected area writes a small world folder (levelname.txt, db/area.txt).
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>

enum { KIND_DB = 1, KIND_WORLD, KIND_BUILDING, KIND_AREA };

#define SURFACE_Y 62
#define TOP_Y 80
#define WORLD_TOP 256

typedef struct {
    int kind;
    char path[4096]; /* the world folder, or the building's folder */
    char name[256];  /* the building's name */
    int vertexLimit, vertexPos;
    int left, right, bottom, top, front, rear;
    int surface, worldTop;
    int flagged; /* cells flagged by nativeLoadChunkArea */
} Handle;

static float uv[6] = {0, 0, 1, 1, 1, 1};
static int uvCount = 0;

#define H(p) ((Handle *) (intptr_t) (p))

static Handle *newHandle(int kind) {
    Handle *h = calloc(1, sizeof(Handle));
    h->kind = kind;
    h->surface = SURFACE_Y;
    h->worldTop = WORLD_TOP;
    return h;
}

static void throwNew(JNIEnv *env, const char *cls, const char *msg) {
    char name[256];
    snprintf(name, sizeof name, "com/talderex/isometricviewer/Utils/LevelDB/%s", cls);
    jclass c = (*env)->FindClass(env, name);
    if (c) (*env)->ThrowNew(env, c, msg);
}

static void copyString(JNIEnv *env, jstring s, char *dst, size_t size) {
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    snprintf(dst, size, "%s", c);
    (*env)->ReleaseStringUTFChars(env, s, c);
}

static int isDir(const char *path) {
    struct stat st;
    return stat(path, &st) == 0 && S_ISDIR(st.st_mode);
}

/* ---- DB ---- */

JNIEXPORT jlong JNICALL Java_com_talderex_isometricviewer_Utils_LevelDB_DB_nativeOpen(JNIEnv *env, jclass cls, jstring path) {
    Handle *h = newHandle(KIND_DB);
    copyString(env, path, h->path, sizeof h->path);
    if (!isDir(h->path)) {
        char msg[4200];
        snprintf(msg, sizeof msg, "No world database at %s", h->path);
        free(h);
        throwNew(env, "NotFoundException", msg);
        return 0;
    }
    /* keep the world folder: drop the trailing "/db/" */
    size_t len = strlen(h->path);
    if (len >= 4 && strcmp(h->path + len - 4, "/db/") == 0) h->path[len - 4] = 0;
    return (jlong) (intptr_t) h;
}

JNIEXPORT void JNICALL Java_com_talderex_isometricviewer_Utils_LevelDB_DB_nativeClose(JNIEnv *env, jclass cls, jlong p) {
    free(H(p));
}

JNIEXPORT jbyteArray JNICALL Java_com_talderex_isometricviewer_Utils_LevelDB_DB_nativeGetPlayerFromDB(JNIEnv *env, jclass cls, jlong p, jlong key) {
    return (*env)->NewByteArray(env, 0);
}

/* ---- worlds, buildings and areas ---- */

static jlong fromDb(jlong db, int kind) {
    if (!db) return 0;
    Handle *h = newHandle(kind);
    strcpy(h->path, H(db)->path);
    return (jlong) (intptr_t) h;
}

JNIEXPORT jlong JNICALL Java_com_talderex_isometricviewer_Screen_WorldScreen_nativeCreateWorld(JNIEnv *env, jobject obj, jlong db) {
    return fromDb(db, KIND_WORLD);
}

JNIEXPORT jlong JNICALL Java_com_talderex_isometricviewer_Screen_SelectingScreen_nativeCreateSelectedArea(JNIEnv *env, jobject obj, jlong db) {
    return fromDb(db, KIND_AREA);
}

JNIEXPORT jlong JNICALL Java_com_talderex_isometricviewer_Screen_PlacingScreen_nativeCreateBuilding(JNIEnv *env, jclass cls,
        jstring path, jstring name, jboolean isDirectory, jint maxDepth, jint surfaceTop, jint surfaceBottom, jint width, jint depth) {
    Handle *h = newHandle(KIND_BUILDING);
    copyString(env, path, h->path, sizeof h->path);
    copyString(env, name, h->name, sizeof h->name);
    h->left = 0;
    h->right = width * 16 - 1;
    h->front = 0;
    h->rear = depth * 16 - 1;
    h->bottom = surfaceBottom;
    h->top = surfaceTop;
    h->surface = surfaceTop;
    h->worldTop = maxDepth;
    return (jlong) (intptr_t) h;
}

#define GETTER(name, field) \
    JNIEXPORT jint JNICALL Java_com_talderex_isometricviewer_Screen_PlacingScreen_nativeGetBuilding##name(JNIEnv *env, jobject obj, jlong p) { \
        return p ? H(p)->field : 0; }
GETTER(LeftX, left)
GETTER(RightX, right)
GETTER(BottomY, bottom)
GETTER(TopY, top)
GETTER(FrontZ, front)
GETTER(RearZ, rear)

JNIEXPORT void JNICALL Java_com_talderex_isometricviewer_Screen_SelectingScreen_nativeLoadChunkArea(JNIEnv *env, jobject obj,
        jlong p, jint regionX, jint regionZ, jobjectArray blocks) {
    if (!p) return;
    jsize rows = (*env)->GetArrayLength(env, blocks);
    for (jsize i = 0; i < rows; i++) {
        jbooleanArray row = (*env)->GetObjectArrayElement(env, blocks, i);
        jsize n = (*env)->GetArrayLength(env, row);
        jboolean *cells = (*env)->GetBooleanArrayElements(env, row, NULL);
        for (jsize j = 0; j < n; j++) H(p)->flagged += cells[j] ? 1 : 0;
        (*env)->ReleaseBooleanArrayElements(env, row, cells, JNI_ABORT);
        (*env)->DeleteLocalRef(env, row);
    }
}

JNIEXPORT void JNICALL Java_com_talderex_isometricviewer_Screen_SelectingScreen_nativeSaveSelectedChunksOnDisk(JNIEnv *env, jobject obj,
        jlong p, jstring dirPath, jstring archiveName, jint minX, jint minZ, jint lower, jint upper) {
    char dir[4096], name[1024], file[4400];
    copyString(env, dirPath, dir, sizeof dir);
    copyString(env, archiveName, name, sizeof name);
    mkdir(dir, 0755);
    snprintf(file, sizeof file, "%s/levelname.txt", dir);
    FILE *f = fopen(file, "w");
    if (f) { fprintf(f, "%s\n", name); fclose(f); }
    snprintf(file, sizeof file, "%s/db", dir);
    mkdir(file, 0755);
    snprintf(file, sizeof file, "%s/db/area.txt", dir);
    f = fopen(file, "w");
    if (f) {
        fprintf(f, "source=%s regionX=%d regionZ=%d lower=%d upper=%d cells=%d\n",
                p ? H(p)->path : "", minX, minZ, lower, upper, p ? H(p)->flagged : 0);
        fclose(f);
    }
}

/* ---- ChunksRenderer ---- */

#define CR(name) Java_com_talderex_isometricviewer_View_ChunksRenderer_##name

JNIEXPORT void JNICALL CR(nativeSetUV)(JNIEnv *env, jclass cls, jstring name, jfloatArray arr) {
    if (uvCount++ == 0) (*env)->GetFloatArrayRegion(env, arr, 0, 6, uv);
}

JNIEXPORT jboolean JNICALL CR(nativeUVMapIsEmpty)(JNIEnv *env, jclass cls) {
    return uvCount == 0;
}

JNIEXPORT void JNICALL CR(nativeDispose)(JNIEnv *env, jobject obj, jlong p) {
    free(H(p));
}

JNIEXPORT void JNICALL CR(nativeSetVertexLimit)(JNIEnv *env, jobject obj, jlong p, jint limit) {
    if (p) H(p)->vertexLimit = limit;
}

JNIEXPORT jint JNICALL CR(nativeGetVertexPosition)(JNIEnv *env, jobject obj, jlong p) {
    return p ? H(p)->vertexPos : 0;
}

JNIEXPORT void JNICALL CR(nativeSetVertexPosition)(JNIEnv *env, jobject obj, jlong p, jint position) {
    if (p) H(p)->vertexPos = position;
}

/* One triangle a call of getFloatBuffer, which starts a new batch once the limit is reached. */
static void writeTriangle(JNIEnv *env, jobject renderer, Handle *h, const float corners[3][2], float x0, float z0, float y, int floatsPerVertex) {
    jclass cls = (*env)->GetObjectClass(env, renderer);
    jmethodID getFloatBuffer = (*env)->GetMethodID(env, cls, "getFloatBuffer", "()Ljava/nio/FloatBuffer;");
    jobject buffer = (*env)->CallObjectMethod(env, renderer, getFloatBuffer);
    if (!buffer || (*env)->ExceptionCheck(env)) return;
    float *dst = (float *) (*env)->GetDirectBufferAddress(env, buffer) + h->vertexPos;
    for (int i = 0; i < 3; i++) {
        float *v = dst + i * floatsPerVertex;
        v[0] = corners[i][0];
        v[1] = y;
        v[2] = corners[i][1];
        v[3] = corners[i][0] == x0 ? uv[0] : uv[2];
        v[4] = corners[i][1] == z0 ? uv[1] : uv[3];
        if (floatsPerVertex == 6) v[5] = 1.0f;
    }
    h->vertexPos += 3 * floatsPerVertex;
    (*env)->DeleteLocalRef(env, buffer);
    (*env)->DeleteLocalRef(env, cls);
}

static void buildSquare(JNIEnv *env, jobject renderer, jlong p, int cx, int cz, float y, int floatsPerVertex) {
    if (!p) return;
    float x0 = cx * 512.0f, z0 = cz * 512.0f, x1 = x0 + 512, z1 = z0 + 512;
    const float first[3][2] = {{x0, z0}, {x0, z1}, {x1, z1}};
    const float second[3][2] = {{x0, z0}, {x1, z1}, {x1, z0}};
    writeTriangle(env, renderer, H(p), first, x0, z0, y, floatsPerVertex);
    writeTriangle(env, renderer, H(p), second, x0, z0, y, floatsPerVertex);
}

JNIEXPORT void JNICALL CR(nativeBuildChunk2D)(JNIEnv *env, jobject obj, jlong p, jint cx, jint cz) {
    buildSquare(env, obj, p, cx, cz, 0, 5);
}

JNIEXPORT void JNICALL CR(nativeBuildChunk3D)(JNIEnv *env, jobject obj, jlong p, jint cx, jint cz, jint min, jint max) {
    if (!p) return;
    int surface = H(p)->surface;
    if (surface > max) surface = max;
    if (surface < min) surface = min;
    buildSquare(env, obj, p, cx, cz, (surface + 1) * 32.0f, 6);
}

JNIEXPORT jint JNICALL CR(nativeGetPlayerChunkX)(JNIEnv *env, jobject obj, jlong p) { return 0; }
JNIEXPORT jint JNICALL CR(nativeGetPlayerChunkY)(JNIEnv *env, jobject obj, jlong p) { return p ? (SURFACE_Y + 1) / 16 : 0; }
JNIEXPORT jint JNICALL CR(nativeGetPlayerChunkZ)(JNIEnv *env, jobject obj, jlong p) { return 0; }
JNIEXPORT jfloat JNICALL CR(nativeGetPlayerX)(JNIEnv *env, jobject obj, jlong p) { return p ? 8.5f : 0; }
JNIEXPORT jfloat JNICALL CR(nativeGetPlayerY)(JNIEnv *env, jobject obj, jlong p) { return p ? SURFACE_Y + 1 : 0; }
JNIEXPORT jfloat JNICALL CR(nativeGetPlayerZ)(JNIEnv *env, jobject obj, jlong p) { return p ? 8.5f : 0; }
JNIEXPORT jint JNICALL CR(nativeGetTopY)(JNIEnv *env, jobject obj, jlong p) { return p ? TOP_Y : 0; }
JNIEXPORT jint JNICALL CR(nativeGetWorldTop)(JNIEnv *env, jobject obj, jlong p) { return p ? H(p)->worldTop : 0; }

JNIEXPORT void JNICALL CR(nativePutBuildingInMinecraft)(JNIEnv *env, jobject obj, jlong p, jlong world,
        jint rotation, jfloat x, jint level, jfloat z) {
    if (!p || !world) {
        throwNew(env, "InvalidArgumentException", "No building or no world to put it in");
        return;
    }
    char file[4400];
    snprintf(file, sizeof file, "%s/db/placed.txt", H(world)->path);
    FILE *f = fopen(file, "a");
    if (!f) {
        throwNew(env, "NotFoundException", file);
        return;
    }
    fprintf(f, "building=%s rotation=%d x=%.1f level=%d z=%.1f\n", H(p)->name, rotation, x, level, z);
    fclose(f);
}
