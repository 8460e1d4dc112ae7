/* Stand-in for the native core. It plays the broker and one partner computer, plainly, from the
 * app's own inputs and from Java system properties read at call time:
 *   stub.partner       partner id that answers (spaces ignored)         default "123456789"
 *   stub.partner.name  partner computer name                            default "STAND-IN-PC"
 *   stub.screen        size of each partner monitor, WxH                default "640x360"
 *   stub.monitors      partner monitor count, 1 or 2                    default 1
 *   stub.pin           partner password/PIN; "" = none                  default ""
 *   stub.password      unattended-access password; "" = no UA          default ""
 *   stub.users         unattended-access user names, comma separated    default "#" (unnamed)
 *   stub.twofactor     2FA code; "" = no 2FA                            default ""
 *   stub.key           encryption key (Base64); "" = no encryption      default ""
 *   stub.meeting       meeting id hosted by the partner; "" = none      default ""
 *   stub.control       1 = partner grants remote control, 0 = refuses   default 1
 *   stub.securedesktop 1 = partner is on the secure desktop             default 0
 * A partner session goes through the client states 5 ClientConnectionInProgress, 6 ClientConnected
 * (the partner answered), [7, 8 key], 9, [100 PIN, 400/500 2FA], 10 ClientLoggedIn (the partner
 * connection is made; serverSystemInfo answers from here until the stop) and 11 ClientStarted;
 * an unknown id goes 5, then an error and 0. State 2 Connected is only the broker link.
 * Every call is logged as a line to the log file given to init (stderr if it cannot be opened).
 * All 38 bridge functions live in this library; libserver_control_bridge is empty (JNI finds
 * symbols in any library of the same class loader). Callbacks are queued and delivered one per
 * message on the Android main looper through standin.MainThreadPump, a Runnable whose class file
 * is defined below, so each LiveData postValue is dispatched before the next event. */
#define _GNU_SOURCE
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <time.h>

#define J(n) Java_com_bradazo_remotedesktop_bridge_##n
#define PK "com/bradazo/remotedesktop/configs/"
#define LOCK pthread_mutex_lock(&mu)
#define UNLOCK pthread_mutex_unlock(&mu)
#define JS(v, js) char v[4096]; jcpy(env, js, v, sizeof v)
#define LC(...) lg(0, __VA_ARGS__)
#define LS(...) lg(1, __VA_ARGS__)

enum { IDLE, WAIT_PIN, WAIT_2FA, UA_CHOOSE, UA_WAIT_PW, STARTED, PAUSED };
enum { NONE = 0, JOIN = 1, WINDOWS = 2 };
/* Events; the ones from E_SSTATE on go to the ServerEventHandler. */
enum { E_CSTATE, E_STOPFIN, E_MODERN, E_SECURE, E_CONFIG, E_FRAMES, E_CONTROL, E_CURSOR, E_GENERAL,
       E_USERS, E_CHAT, E_TYPING, E_ALIENS, E_CERR, E_SSTATE, E_SERR, E_INVITE };

struct st {
    int cli, srv, phase, ua, meeting, req, grant, ctl, secure, nmon, bw, bh, cw, ch, mode, act,
        quality, cursor, aero, wallpaper, px, py, pmon, keys;
    char id[64], name[128], display[128], pin[128], uapw[128], tfa[64], key[1024], users[256];
};
typedef struct { int k, a, b; long long t; char *s, *u; } Ev;

static struct st S;
static pthread_mutex_t mu = PTHREAD_RECURSIVE_MUTEX_INITIALIZER_NP;
#define QN 512
static Ev Q[QN];
static int qh, qn, posted;
static long long last_ms;
static jobject cli, srv, pump, loader;
static FILE *logs[2];

/* Class file of: public class standin.MainThreadPump implements Runnable { public native void run(); }
 * (no constructor; the instance is made with AllocObject, run is bound with RegisterNatives). */
static const char PUMP[] = "\xCA\xFE\xBA\xBE\0\0\0\x34\0\x09"
    "\x07\0\x02" "\x01\0\x16" "standin/MainThreadPump"
    "\x07\0\x04" "\x01\0\x10" "java/lang/Object"
    "\x07\0\x06" "\x01\0\x12" "java/lang/Runnable"
    "\x01\0\x03" "run" "\x01\0\x03" "()V"
    "\0\x21\0\x01\0\x03\0\x01\0\x05\0\0\0\x01" "\x01\x01\0\x07\0\x08\0\0" "\0\0";

static void lg(int side, const char *fmt, ...) {
    struct timespec ts; struct tm tm; va_list ap;
    clock_gettime(CLOCK_REALTIME, &ts); localtime_r(&ts.tv_sec, &tm);
    LOCK;
    FILE *f = logs[side] ? logs[side] : stderr;
    fprintf(f, "%04d-%02d-%02d %02d:%02d:%02d.%03ld [stand-in %s] ", tm.tm_year + 1900, tm.tm_mon + 1,
            tm.tm_mday, tm.tm_hour, tm.tm_min, tm.tm_sec, ts.tv_nsec / 1000000, side ? "server" : "client");
    va_start(ap, fmt); vfprintf(f, fmt, ap); va_end(ap);
    fputc('\n', f); fflush(f);
    UNLOCK;
}

static void jcpy(JNIEnv *env, jstring js, char *buf, size_t n) {
    const char *c = js ? (*env)->GetStringUTFChars(env, js, NULL) : NULL;
    snprintf(buf, n, "%s", c ? c : "");
    if (c) (*env)->ReleaseStringUTFChars(env, js, c);
}

static void cpy(char *d, size_t n, const char *s) {
    size_t l = strlen(s);
    if (l >= n) l = n - 1;
    memcpy(d, s, l); d[l] = 0;
}

static jstring str(JNIEnv *env, const char *s) { return (*env)->NewStringUTF(env, s ? s : ""); }

static void prop(JNIEnv *env, const char *k, const char *def, char *buf, size_t n) {
    jclass c = (*env)->FindClass(env, "java/lang/System");
    jmethodID m = (*env)->GetStaticMethodID(env, c, "getProperty", "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    jstring v = (*env)->CallStaticObjectMethod(env, c, m, str(env, k), str(env, def));
    jcpy(env, v, buf, n);
}

static int propi(JNIEnv *env, const char *k, int def) {
    char b[32], d[16];
    snprintf(d, sizeof d, "%d", def); prop(env, k, d, b, sizeof b);
    return atoi(b);
}

static int same_id(const char *a, const char *b) {
    for (;; a++, b++) {
        while (*a == ' ') a++;
        while (*b == ' ') b++;
        if (*a != *b) return 0;
        if (!*a) return 1;
    }
}

static int b64(const char *s) {
    size_t n = strlen(s), i, pad = 0;
    if (!n || n % 4) return 0;
    for (i = 0; i < n; i++) {
        char c = s[i];
        if (c == '=') { if (i < n - 2) return 0; pad++; }
        else if (pad || !((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || c == '+' || c == '/')) return 0;
    }
    return 1;
}

/* ---- queue and main-looper pump ---- */

static void push4(int k, int a, int b, const char *s, const char *u) {
    LOCK;
    if (k == E_FRAMES && qn && Q[(qh + qn - 1) % QN].k == E_FRAMES) { UNLOCK; return; }
    if (qn == QN) { UNLOCK; LC("queue full, event %d dropped", k); return; }
    Ev *e = &Q[(qh + qn++) % QN];
    e->k = k; e->a = a; e->b = b; e->s = s ? strdup(s) : NULL; e->u = u ? strdup(u) : NULL;
    if (k == E_CHAT) {   /* chat time is the history table's primary key: keep it unique */
        struct timespec ts; clock_gettime(CLOCK_REALTIME, &ts);
        long long ms = ts.tv_sec * 1000LL + ts.tv_nsec / 1000000;
        e->t = last_ms = ms > last_ms ? ms : last_ms + 1;
    }
    UNLOCK;
}
#define push(k) push4(k, 0, 0, NULL, NULL)
#define pusha(k, a) push4(k, a, 0, NULL, NULL)

/* Drops the queued events of one side (0 client, 1 server). */
static void drop(int side) {
    int n = qn, i; Ev tmp[QN];
    for (i = 0, qn = 0; i < n; i++) {
        Ev *e = &Q[(qh + i) % QN];
        if ((e->k >= E_SSTATE) == side) { free(e->s); free(e->u); } else tmp[qn++] = *e;
    }
    memcpy(Q, tmp, qn * sizeof(Ev)); qh = 0; posted = 0;
}

static void post(JNIEnv *env) {
    jclass lc = (*env)->FindClass(env, "android/os/Looper"), hc = (*env)->FindClass(env, "android/os/Handler");
    if (!lc || !hc) return;
    jobject lp = (*env)->CallStaticObjectMethod(env, lc, (*env)->GetStaticMethodID(env, lc, "getMainLooper", "()Landroid/os/Looper;"));
    jobject h = (*env)->NewObject(env, hc, (*env)->GetMethodID(env, hc, "<init>", "(Landroid/os/Looper;)V"), lp);
    if (h) (*env)->CallBooleanMethod(env, h, (*env)->GetMethodID(env, hc, "post", "(Ljava/lang/Runnable;)Z"), pump);
}

static void kick(JNIEnv *env) {
    LOCK;
    int go = qn && !posted && pump;
    if (go) posted = 1;
    UNLOCK;
    if (go) post(env);
}

/* ---- objects and callbacks ---- */

static void call(JNIEnv *env, jobject o, const char *m, const char *sig, ...) {
    if (!o || (*env)->ExceptionCheck(env)) return;
    jclass c = (*env)->GetObjectClass(env, o);
    jmethodID id = (*env)->GetMethodID(env, c, m, sig);   /* a missing callback leaves NoSuchMethodError pending */
    (*env)->DeleteLocalRef(env, c);
    if (!id) return;
    va_list ap; va_start(ap, sig); (*env)->CallVoidMethodV(env, o, id, ap); va_end(ap);
}

static jobject make(JNIEnv *env, const char *cls, const char *sig, ...) {
    if ((*env)->ExceptionCheck(env)) return NULL;
    jclass c = (*env)->FindClass(env, cls);
    if (!c) return NULL;
    jmethodID id = (*env)->GetMethodID(env, c, "<init>", sig);
    jobject o = NULL;
    if (id) { va_list ap; va_start(ap, sig); o = (*env)->NewObjectV(env, c, id, ap); va_end(ap); }
    (*env)->DeleteLocalRef(env, c);
    return o;
}

static jobject list(JNIEnv *env) { return make(env, "java/util/ArrayList", "()V"); }

static void add(JNIEnv *env, jobject l, jobject o) {
    if (!l || (*env)->ExceptionCheck(env)) return;
    jclass c = (*env)->GetObjectClass(env, l);
    (*env)->CallBooleanMethod(env, l, (*env)->GetMethodID(env, c, "add", "(Ljava/lang/Object;)Z"), o);
    (*env)->DeleteLocalRef(env, c);
}

static jobject sysinfo(JNIEnv *env, const char *name) {   /* SystemId 1 = Windows */
    return make(env, PK "SystemInfo", "(BLjava/lang/String;Ljava/lang/String;Ljava/lang/String;Z)V",
                1, str(env, "10.0"), str(env, name), str(env, "user"), JNI_FALSE);
}

/* Resolutions offered per monitor: full, 3/4 and 1/2 of stub.screen. */
static int offered(const struct st *s, int w, int h) {
    for (int f = 4; f >= 2; f--) if (w == s->bw * f / 4 && h == s->bh * f / 4) return 1;
    return 0;
}

static jobject resolutions(JNIEnv *env, const struct st *s) {
    jobject l = list(env);
    char d[32];
    for (int f = 4; f >= 2; f--) {
        int w = s->bw * f / 4, h = s->bh * f / 4;
        snprintf(d, sizeof d, "%dx%d", w, h);
        add(env, l, make(env, PK "screenConfig/Resolutions", "(IILjava/lang/String;)V", w, h, str(env, d)));
    }
    return l;
}

/* All monitors share one size. NONE lists the chosen monitor only; JOIN and WINDOWS list them all. */
static jobject screencfg(JNIEnv *env, const struct st *s) {
    jobject mons = list(env);
    for (int i = 0; i < s->nmon; i++)
        if (s->mode != NONE || i == s->act)
            add(env, mons, make(env, PK "screenConfig/ActiveMonitor", "(Landroid/util/Size;Ljava/util/ArrayList;I)V",
                                make(env, "android/util/Size", "(II)V", s->cw, s->ch), resolutions(env, s), i));
    return make(env, PK "screenConfig/ScreenConfig", "(IIIILjava/util/ArrayList;BZZZLjava/util/ArrayList;)V",
                s->nmon, 0, s->act, s->mode, mons, s->quality, s->cursor, s->aero, s->wallpaper, resolutions(env, s));
}

static void cfgjson(const struct st *s, char *o, size_t n) {
    size_t k = snprintf(o, n, "{\"ActiveMonitors\":[");
    for (int i = 0, first = 1; i < s->nmon; i++)
        if (s->mode != NONE || i == s->act) {
            k += snprintf(o + k, n - k, "%s{\"Index\":%d,\"Size\":\"%d, %d\"}", first ? "" : ",", i, s->cw, s->ch);
            first = 0;
        }
    snprintf(o + k, n - k, "],\"MonitorsCount\":%d,\"PrimaryMonitorIndex\":0,\"ActiveMonitorIndex\":%d,"
             "\"MultiMonitorMode\":%d,\"BitmapQualityMode\":%d,\"DrawCursor\":%s,\"DisableAero\":%s,"
             "\"DisableDesktopWallpaper\":%s}", s->nmon, s->act, s->mode, s->quality, s->cursor ? "true" : "false",
             s->aero ? "true" : "false", s->wallpaper ? "true" : "false");
}

static jint pix(int r, int g, int b, int q) {
    static const int bits[] = { 8, 5, 3, 1 };
    if (q >= 4) {   /* grayscale; 6 = black and white */
        r = g = b = (r * 30 + g * 59 + b * 11) / 100;
        if (q == 6) r = g = b = r > 110 ? 255 : 0;
    } else {
        int m = (0xFF << (8 - bits[q])) & 0xFF;
        r &= m; g &= m; b &= m;
    }
    return (jint)(0xFF000000u | (unsigned)r << 16 | (unsigned)g << 8 | (unsigned)b);
}

/* A desktop: gradient (plain if the wallpaper is off), a 40 px grid, a bar growing with each key
 * typed, and an arrow pointer where the last mouse event put it on frame fi. */
static void paint(jint *px, int w, int h, int mon, int fi, const struct st *s) {
    for (int y = 0; y < h; y++)
        for (int x = 0; x < w; x++) {
            int m = s->mode == JOIN ? x / s->cw : mon, r, g, b;
            if (s->wallpaper) r = g = b = 50 + 40 * m;
            else r = 30 + 80 * m, g = 60 + 120 * y / h, b = 200 - 120 * (x % s->cw) / s->cw;
            if (x % 40 == 0 || y % 40 == 0) r = g = b = 200;
            if (y < 6 && x < (s->keys * 8) % w) r = 255, g = 220, b = 0;
            px[y * w + x] = pix(r, g, b, s->quality);
        }
    if (!s->cursor || s->pmon != fi) return;
    for (int dy = 0; dy < 16; dy++)
        for (int dx = 0, e = dy * 2 / 3; dx <= e; dx++) {
            int x = s->px + dx, y = s->py + dy, edge = dx == 0 || dx == e || dy == 15;
            if (x >= 0 && y >= 0 && x < w && y < h) px[y * w + x] = edge ? (jint)0xFF000000u : (jint)0xFFFFFFFFu;
        }
}

static void frames(JNIEnv *env, jobject to, const struct st *s) {
    int n = s->mode == WINDOWS ? s->nmon : 1, w = s->mode == JOIN ? s->cw * s->nmon : s->cw, h = s->ch;
    jint *px = malloc(sizeof(jint) * w * h);
    for (int i = 0; px && i < n && !(*env)->ExceptionCheck(env); i++) {
        paint(px, w, h, s->mode == NONE ? s->act : i, i, s);
        jintArray a = (*env)->NewIntArray(env, w * h);
        if (!a) break;
        (*env)->SetIntArrayRegion(env, a, 0, w * h, px);
        call(env, to, "screenUpdate", "(I[I)V", i, a);
        (*env)->DeleteLocalRef(env, a);
    }
    free(px);
}

static void deliver(JNIEnv *env, Ev *e) {
    LOCK; struct st s = S; UNLOCK;
    jobject to = e->k >= E_SSTATE ? srv : cli;
    int live = s.phase == STARTED || s.phase == PAUSED;
    char b[1024];
    switch (e->k) {
    case E_CSTATE: snprintf(b, sizeof b, "state %d", e->a);
        call(env, to, "stateChanged", "(Ljava/lang/String;I)V", str(env, b), e->a); break;
    case E_STOPFIN: call(env, to, "callbackStopFinished", "()V"); break;
    case E_MODERN: call(env, to, "onIsModernScreenConfig", "(Z)V", JNI_TRUE); break;
    case E_SECURE: call(env, to, "onIsSecureDesktop", "(Z)V", e->a); break;
    case E_CONFIG: if (!live) break;
        cfgjson(&s, b, sizeof b);
        call(env, to, "screenConfigUpdate", "(L" PK "screenConfig/ScreenConfig;Ljava/lang/String;)V", screencfg(env, &s), str(env, b));
        break;
    case E_FRAMES: if (s.phase == STARTED) frames(env, to, &s); break;
    case E_CONTROL: call(env, to, "remouteControlEnabledChange", "(Z)V", e->a); break;
    case E_CURSOR: call(env, to, "mouseCursorChanged", "(J)V", (jlong)e->a); break;
    case E_GENERAL: call(env, to, "onIsGeneralAccessEnable", "(Z)V", e->a); break;
    case E_USERS: {
        jobject l = list(env); char *sv, *p;
        snprintf(b, sizeof b, "%s", s.users);
        for (p = strtok_r(b, ",", &sv); p; p = strtok_r(NULL, ",", &sv)) add(env, l, str(env, p));
        call(env, to, "unattendedAccessUsersList", "(Ljava/util/ArrayList;I)V", l, -1);
        break; }
    case E_CHAT:
        call(env, to, "onChatMessage", "(L" PK "ChatMessage;)V", make(env, PK "ChatMessage",
             "(Ljava/lang/String;ZLjava/lang/String;Ljava/lang/String;J)V", str(env, s.id), e->a, str(env, e->u), str(env, e->s), (jlong)e->t));
        break;
    case E_TYPING:
        call(env, to, "onChatTypeNotification", "(Ljava/lang/String;Ljava/lang/String;Z)V", str(env, s.id), str(env, s.name), e->a);
        break;
    case E_ALIENS: {
        jobject l = list(env);
        add(env, l, make(env, PK "AlienConnection", "(Ljava/lang/String;ZL" PK "SystemInfo;L" PK "AudioParameters;)V",
                         str(env, s.id), JNI_FALSE, sysinfo(env, s.name), make(env, PK "AudioParameters", "(ZZ)V", JNI_TRUE, JNI_TRUE)));
        call(env, to, "onAlienConnected", "(Ljava/util/ArrayList;)V", l);
        break; }
    case E_CERR: case E_SERR: call(env, to, "onError", "(IILjava/lang/String;)V", e->a, e->b, str(env, e->s)); break;
    case E_SSTATE: snprintf(b, sizeof b, "state %d", e->a);
        call(env, to, "stateChanged", "(ILjava/lang/String;)V", e->a, str(env, b)); break;
    case E_INVITE:
        call(env, to, "onConnectByInvitationId", "(L" PK "InvitationInfo;)V", make(env, PK "InvitationInfo",
             "(ILjava/lang/String;Ljava/lang/String;L" PK "SystemInfo;)V", 1, str(env, e->s), str(env, e->u), sysinfo(env, s.name)));
        break;
    }
}

/* Runnable.run of the pump: one event per main-looper message, then post the next. A Java
 * exception stops delivery and stays pending, so it reaches the looper (and the test). */
static void JNICALL pump_run(JNIEnv *env, jobject self) {
    LOCK;
    if (!qn) { posted = 0; UNLOCK; return; }
    Ev e = Q[qh]; qh = (qh + 1) % QN; qn--;
    UNLOCK;
    deliver(env, &e);
    free(e.s); free(e.u);
    LOCK; posted = 0; UNLOCK;
    if (!(*env)->ExceptionCheck(env)) kick(env);
}

/* Defines the pump class in the caller's class loader (Robolectric's sandbox loader under tests). */
static void ensure_pump(JNIEnv *env, jobject self) {
    jclass c = (*env)->GetObjectClass(env, self), cc = (*env)->FindClass(env, "java/lang/Class");
    jobject ld = (*env)->CallObjectMethod(env, c, (*env)->GetMethodID(env, cc, "getClassLoader", "()Ljava/lang/ClassLoader;"));
    if (pump && (*env)->IsSameObject(env, ld, loader)) return;
    jclass pc = (*env)->DefineClass(env, "standin/MainThreadPump", ld, (const jbyte *)PUMP, sizeof PUMP - 1);
    if (!pc) return;
    JNINativeMethod m = { "run", "()V", (void *)pump_run };
    if ((*env)->RegisterNatives(env, pc, &m, 1)) return;
    if (pump) { (*env)->DeleteGlobalRef(env, pump); (*env)->DeleteGlobalRef(env, loader); }
    pump = (*env)->NewGlobalRef(env, (*env)->AllocObject(env, pc));
    loader = (*env)->NewGlobalRef(env, ld);
}

static void open_log(int side, const char *path) {
    if (logs[side]) fclose(logs[side]);
    logs[side] = path[0] ? fopen(path, "a") : NULL;
}

/* ---- session flow (called with the lock held) ---- */

static void cstate(int st) { pusha(E_CSTATE, st); }

static void stop_seq(void) {
    S.phase = IDLE; S.cli = 0; S.ctl = 0;
    cstate(0); push(E_STOPFIN);
}

static void fail(int reason, int code, const char *msg) {
    LC("error %d/%d: %s", reason, code, msg);
    push4(E_CERR, reason, code, msg, NULL);
    stop_seq();
}

static void start_session(void) {
    cstate(10); push(E_MODERN); pusha(E_SECURE, S.secure); push(E_CONFIG); cstate(11);
    S.ctl = S.req && S.grant;
    pusha(E_CONTROL, S.ctl); pusha(E_CURSOR, 0); push(E_FRAMES);
    if (S.meeting) push(E_ALIENS);
    S.phase = STARTED;
}

static void ready(void) {
    if (S.ua) { cstate(21); cstate(22); }
    start_session();
}

static void after_login(void) {
    if (S.tfa[0]) { cstate(S.ua ? 500 : 400); S.phase = WAIT_2FA; }
    else ready();
}

static void check_pin(const char *pw) {
    if (strcmp(pw, S.pin)) fail(5006, 4002, "Wrong password or PIN");
    else after_login();
}

static void login(const char *pw) {
    cstate(9);
    if (S.meeting) after_login();   /* the meeting id is the credential */
    else if (!pw[0] && S.pin[0]) { cstate(100); S.phase = WAIT_PIN; }
    else check_pin(pw);
}

static int key_step(int enc, const char *key) {
    if (!enc && !S.key[0]) return 1;
    cstate(7);
    if (!enc) fail(5009, 3003, "The partner requires an encryption key");
    else if (!S.key[0]) fail(5023, 3002, "The partner does not use encryption");   /* EncryptionDenied */
    else if (!key[0]) fail(5009, 3050, "Key cannot be empty");
    else if (!b64(key)) fail(5005, 3060, "Key must be Base64");
    else if (strcmp(key, S.key)) fail(5005, 3004, "Key declined");
    else { cstate(8); return 1; }
    return 0;
}

static void load(JNIEnv *env) {
    char b[64];
    prop(env, "stub.partner.name", "STAND-IN-PC", S.name, sizeof S.name);
    prop(env, "stub.pin", "", S.pin, sizeof S.pin);
    prop(env, "stub.password", "", S.uapw, sizeof S.uapw);
    prop(env, "stub.users", "#", S.users, sizeof S.users);
    prop(env, "stub.twofactor", "", S.tfa, sizeof S.tfa);
    prop(env, "stub.key", "", S.key, sizeof S.key);
    prop(env, "stub.screen", "640x360", b, sizeof b);
    if (sscanf(b, "%dx%d", &S.bw, &S.bh) != 2 || S.bw < 16 || S.bh < 16 || S.bw > 4096 || S.bh > 4096) S.bw = 640, S.bh = 360;
    S.nmon = propi(env, "stub.monitors", 1);
    if (S.nmon < 1 || S.nmon > 2) S.nmon = 1;
    S.grant = propi(env, "stub.control", 1) != 0;
    S.secure = propi(env, "stub.securedesktop", 0) != 0;
    S.cw = S.bw; S.ch = S.bh; S.mode = NONE; S.act = 0; S.quality = 0; S.cursor = 1; S.aero = S.wallpaper = 0;
    S.px = S.py = -100; S.pmon = 0; S.keys = 0; S.ctl = 0;
}

static int cur_index(void) { return S.mode == NONE ? S.act : S.mode == WINDOWS ? -1 : -2; }

static int jbool(const char *j, const char *k, int def) {
    char pat[64]; const char *p;
    snprintf(pat, sizeof pat, "\"%s\":", k);
    p = strstr(j, pat);
    return p ? !strncmp(p + strlen(pat), "true", 4) : def;
}

/* ---- ClientEventHandler ---- */

JNIEXPORT void JNICALL J(clientControl_ClientEventHandler_init)(JNIEnv *env, jobject self, jstring os, jstring name,
        jstring aid, jstring mail, jstring hash, jstring ver, jstring path) {
    JS(o, os); JS(n, name); JS(a, aid); JS(m, mail); JS(v, ver); JS(p, path);
    LOCK;
    int srvlink = S.srv;
    memset(&S, 0, sizeof S);
    S.srv = srvlink;
    cpy(S.display, sizeof S.display, n);
    drop(0);
    open_log(0, p);
    if (cli) (*env)->DeleteGlobalRef(env, cli);
    cli = (*env)->NewGlobalRef(env, self);
    ensure_pump(env, self);
    UNLOCK;
    LC("init(%s, %s, %s, %s, <password hash>, %s, %s)", o, n, a, m, v, p);
}

JNIEXPORT void JNICALL J(clientControl_ClientEventHandler_cnct)(JNIEnv *env, jobject self) {
    LOCK; LC("cnct()");
    if (!S.cli) { S.cli = 1; cstate(1); cstate(2); }
    UNLOCK; kick(env);
}

JNIEXPORT void JNICALL J(clientControl_ClientEventHandler_stop)(JNIEnv *env, jobject self) {
    LOCK; LC("stop()"); stop_seq(); UNLOCK; kick(env);
}

JNIEXPORT void JNICALL J(clientControl_ClientEventHandler_pause)(JNIEnv *env, jobject self) {
    LOCK; LC("pause()");
    if (S.phase == STARTED) { S.phase = PAUSED; cstate(12); }
    UNLOCK; kick(env);
}

JNIEXPORT void JNICALL J(clientControl_ClientEventHandler_start)(JNIEnv *env, jobject self) {
    LOCK; LC("start()");
    if (S.phase == PAUSED) { S.phase = STARTED; cstate(11); push(E_FRAMES); }
    UNLOCK; kick(env);
}

JNIEXPORT void JNICALL J(clientControl_ClientEventHandler_changeDeviceName)(JNIEnv *env, jobject self, jstring name) {
    JS(n, name);
    LOCK; LC("changeDeviceName(%s)", n); cpy(S.display, sizeof S.display, n); UNLOCK;
}

/* Arguments by position, as ClientControlBridge.registrate passes them. */
JNIEXPORT void JNICALL J(clientControl_ClientEventHandler_registrateV2)(JNIEnv *env, jobject self, jstring jid, jstring jpw,
        jstring jinv, jboolean excl, jboolean ua, jboolean prim, jboolean enc, jboolean sec, jboolean req, jint type, jstring jkey) {
    JS(id, jid); JS(pw, jpw); JS(inv, jinv); JS(key, jkey);
    char partner[64], meeting[128];
    prop(env, "stub.partner", "123456789", partner, sizeof partner);
    prop(env, "stub.meeting", "", meeting, sizeof meeting);
    LOCK;
    LC("registrateV2(%s, <password %zu chars>, %s, exclusive=%d, unattended=%d, primary=%d, encryption=%d, secureDesktop=%d, "
       "requestControl=%d, type=%d, <key %zu chars>)", id, strlen(pw), inv, excl, ua, prim, enc, sec, req, type, strlen(key));
    load(env);
    cpy(S.id, sizeof S.id, id);
    S.req = req; S.meeting = inv[0] != 0; S.ua = 0; S.phase = IDLE;
    if (!S.cli) push4(E_CERR, 5003, 1005, "Not connected to the broker", NULL);
    else {
        cstate(5);
        if (!same_id(id, partner)) fail(5003, 12, "Partner id is not known");
        else if (S.meeting && (!meeting[0] || !same_id(inv, meeting))) fail(5003, 101, "Meeting id is not valid");
        else {
            cstate(6);
            if (S.meeting || key_step(enc, key)) {
                if (ua && !S.meeting && S.uapw[0]) {
                    S.ua = 1; cstate(20); pusha(E_GENERAL, S.pin[0] != 0); push(E_USERS); cstate(700);
                    S.phase = UA_CHOOSE;
                } else login(pw);
            }
        }
    }
    UNLOCK; kick(env);
}

/* The app's answer to 700: the unattended path; the partner then waits for Connect or Use PIN. */
JNIEXPORT void JNICALL J(clientControl_ClientEventHandler_onUnattendedAccessRequest)(JNIEnv *env, jobject self) {
    LOCK; LC("onUnattendedAccessRequest()");
    if (S.phase == UA_CHOOSE) cstate(300);
    UNLOCK; kick(env);
}

JNIEXPORT void JNICALL J(clientControl_ClientEventHandler_onStandardConnection)(JNIEnv *env, jobject self) {
    LOCK; LC("onStandardConnection()");
    if (S.phase == UA_CHOOSE) { S.ua = 0; login(""); }
    UNLOCK; kick(env);
}

JNIEXPORT void JNICALL J(clientControl_ClientEventHandler_onRequestEntranceMode)(JNIEnv *env, jobject self, jboolean mode) {
    LOCK; LC("onRequestEntranceMode(%d)", mode); UNLOCK;
}

static void ua_password(const char *pw) {
    if (strcmp(pw, S.uapw)) { LC("error 5017: wrong unattended-access password"); push4(E_CERR, 5017, 1204, "Wrong password", NULL); }
    else after_login();
}

JNIEXPORT void JNICALL J(clientControl_ClientEventHandler_unattendedConnect)(JNIEnv *env, jobject self, jstring user,
        jstring pass, jboolean save) {
    JS(u, user); JS(pw, pass);
    LOCK; LC("unattendedConnect(%s, <password %zu chars>, %d)", u, strlen(pw), save);
    /* true: "Connect" (the unattended-access password); false: "Use PIN"/"Join session" (the
     * partner's PIN, as a standard connection). A prompt cancelled leaves the choice open again. */
    int choosing = S.phase == UA_CHOOSE || S.phase == UA_WAIT_PW || (S.phase == WAIT_2FA && S.ua);
    if (choosing && !save) { S.ua = 0; login(pw); }
    else if (choosing) {
        cstate(200); S.phase = UA_WAIT_PW;
        if (pw[0]) ua_password(pw);
    }
    UNLOCK; kick(env);
}

JNIEXPORT void JNICALL J(clientControl_ClientEventHandler_customPasswordForUnattended)(JNIEnv *env, jobject self, jstring pass) {
    JS(pw, pass);
    LOCK; LC("customPasswordForUnattended(<%zu chars>)", strlen(pw));
    if (S.phase == UA_WAIT_PW) ua_password(pw);
    UNLOCK; kick(env);
}

JNIEXPORT void JNICALL J(clientControl_ClientEventHandler_onRequestPin)(JNIEnv *env, jobject self, jstring jpin) {
    JS(pin, jpin);
    LOCK; LC("onRequestPin(<%zu chars>)", strlen(pin));
    if (S.phase == WAIT_PIN) check_pin(pin);
    else if (S.phase == UA_CHOOSE) { S.ua = 0; cstate(9); check_pin(pin); }
    UNLOCK; kick(env);
}

JNIEXPORT jobject JNICALL J(clientControl_ClientEventHandler_serverSystemInfo)(JNIEnv *env, jobject self) {
    char name[128];
    LC("serverSystemInfo()");
    /* Only a partner whose session has started has reported itself. */
    LOCK; int on = S.phase == STARTED || S.phase == PAUSED; UNLOCK;
    if (!on) return NULL;
    prop(env, "stub.partner.name", "STAND-IN-PC", name, sizeof name);
    return sysinfo(env, name);
}

/* ---- ClientControlBridge ---- */

JNIEXPORT void JNICALL J(clientControl_ClientControlBridge_onRequest2FA)(JNIEnv *env, jobject self, jstring jcode, jboolean modern) {
    JS(code, jcode);
    LOCK; LC("onRequest2FA(<%zu chars>, %d)", strlen(code), modern);
    if (S.phase == WAIT_2FA) {
        /* refused; the partner keeps waiting for the code, which the app asks again */
        if (strcasecmp(code, S.tfa)) { LC("error 2FA: wrong code"); push4(E_CERR, S.ua ? 5020 : 5019, 1011, "Wrong 2FA code", NULL); }
        else ready();
    }
    UNLOCK; kick(env);
}

JNIEXPORT void JNICALL J(clientControl_ClientControlBridge_changeScreenConfig)(JNIEnv *env, jobject self, jstring js, jboolean modern) {
    JS(j, js);
    const char *p = strstr(j, "\"Size\":\"");
    int w = 0, h = 0, q = -1;
    LOCK; LC("changeScreenConfig(%s, %d)", j, modern);
    if (S.phase == STARTED || S.phase == PAUSED) {
        if (p && sscanf(p + 8, "%d, %d", &w, &h) == 2 && (w != S.cw || h != S.ch)) {
            if (offered(&S, w, h)) S.cw = w, S.ch = h;
            else LC("size %dx%d is not offered by the partner", w, h);
        }
        if ((p = strstr(j, "\"BitmapQualityMode\":"))) q = atoi(p + 20);
        if (q >= 0 && q <= 6) S.quality = q;
        S.cursor = jbool(j, "DrawCursor", S.cursor);
        S.aero = jbool(j, "DisableAero", S.aero);
        S.wallpaper = jbool(j, "DisableDesktopWallpaper", S.wallpaper);
        push(E_CONFIG); push(E_FRAMES);
    }
    UNLOCK; kick(env);
}

/* idx >= 0: that monitor alone; -1: every monitor in its own window; -2: all joined into one. */
JNIEXPORT void JNICALL J(clientControl_ClientControlBridge_changeActiveMonitor)(JNIEnv *env, jobject self, jstring js,
        jboolean modern, jint idx) {
    JS(j, js);
    LOCK; LC("changeActiveMonitor(%s, %d, %d)", j, modern, idx);
    if ((S.phase == STARTED || S.phase == PAUSED) && idx != cur_index() && idx >= -2 && idx < S.nmon) {
        if (idx >= 0) S.mode = NONE, S.act = idx;
        else S.mode = idx == -1 ? WINDOWS : JOIN;
        push(E_CONFIG); push(E_FRAMES);
    }
    UNLOCK; kick(env);
}

/* ---- ChatControlBridge ---- */

JNIEXPORT void JNICALL J(clientControl_ChatControlBridge_chatTypeNotification)(JNIEnv *env, jobject self, jboolean typing) {
    LC("chatTypeNotification(%d)", typing);
}

/* The app adds no sent message itself: report it, then the partner's echo with its typing notice. */
JNIEXPORT void JNICALL J(clientControl_ChatControlBridge_sendMessage)(JNIEnv *env, jobject self, jstring author, jstring text) {
    JS(a, author); JS(t, text);
    LOCK; LC("sendMessage(%s, %s)", author ? a : "null", t);
    push4(E_CHAT, 0, 0, t, author ? a : S.display);
    if (S.phase == STARTED || S.phase == PAUSED) {
        pusha(E_TYPING, 1); push4(E_CHAT, 1, 0, t, S.name); pusha(E_TYPING, 0);
    }
    UNLOCK; kick(env);
}

/* ---- VoiceLevelControl (no audio: flags are only logged) ---- */

JNIEXPORT void JNICALL J(clientControl_VoiceLevelControl_init)(JNIEnv *env, jobject self, jint sid) { LC("voice init(%d)", sid); }
JNIEXPORT void JNICALL J(clientControl_VoiceLevelControl_enabledInputNative)(JNIEnv *env, jobject self, jboolean on) { LC("enabledInputNative(%d)", on); }
JNIEXPORT void JNICALL J(clientControl_VoiceLevelControl_enabledOutputNative)(JNIEnv *env, jobject self, jboolean on) { LC("enabledOutputNative(%d)", on); }
JNIEXPORT void JNICALL J(clientControl_VoiceLevelControl_reset)(JNIEnv *env, jobject self) { LC("voice reset()"); }

/* ---- RemoteControlBridge: input counts only while the partner granted control ---- */

static int input_ok(void) { return S.phase == STARTED && S.ctl; }

JNIEXPORT void JNICALL J(remoteControl_RemoteControlBridge_mouseEvent)(JNIEnv *env, jobject self, jint button, jint flag,
        jint x, jint y, jint delta) {
    LOCK; LC("mouseEvent(%d, %d, %d, %d, %d)", button, flag, x, y, delta);
    if (input_ok()) { S.px = x; S.py = y; S.pmon = delta; push(E_FRAMES); }
    UNLOCK; kick(env);
}

JNIEXPORT void JNICALL J(remoteControl_RemoteControlBridge_keyboardEvent)(JNIEnv *env, jobject self, jint key, jboolean up) {
    LOCK; LC("keyboardEvent(%d, %d)", key, up);
    if (input_ok()) { if (!up) S.keys++; push(E_FRAMES); }
    UNLOCK; kick(env);
}

JNIEXPORT void JNICALL J(remoteControl_RemoteControlBridge_ctrlAltDelete)(JNIEnv *env, jobject self) {
    LOCK; LC("ctrlAltDelete()");
    if (input_ok()) { S.keys++; push(E_FRAMES); }
    UNLOCK; kick(env);
}

JNIEXPORT void JNICALL J(remoteControl_RemoteControlBridge_requestControl)(JNIEnv *env, jobject self) {
    LOCK; LC("requestControl()");
    if (S.phase == STARTED || S.phase == PAUSED) {
        if (S.grant) { S.ctl = 1; pusha(E_CONTROL, 1); }
        else push4(E_CERR, 0, 2007, "The partner refused remote control", NULL);
    }
    UNLOCK; kick(env);
}

JNIEXPORT jboolean JNICALL J(remoteControl_RemoteControlBridge_isSecureDesktop)(JNIEnv *env, jobject self) {
    LC("isSecureDesktop() = %d", S.secure);
    return S.secure ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL J(remoteControl_RemoteControlBridge_validateBase64)(JNIEnv *env, jobject self, jstring js) {
    JS(s, js);
    LC("validateBase64(<%zu chars>)", strlen(s));
    return b64(s) ? JNI_TRUE : JNI_FALSE;
}

/* ---- ServerEventHandler ---- */

JNIEXPORT void JNICALL J(serverControl_ServerEventHandler_initWithEventHandlerBridge)(JNIEnv *env, jobject self, jstring name,
        jint sysid, jstring platform, jstring user, jstring path) {
    JS(n, name); JS(pl, platform); JS(u, user); JS(p, path);
    LOCK;
    S.srv = 0;
    drop(1);
    open_log(1, p);
    if (srv) (*env)->DeleteGlobalRef(env, srv);
    srv = (*env)->NewGlobalRef(env, self);
    ensure_pump(env, self);
    UNLOCK;
    LS("initWithEventHandlerBridge(%s, %d, %s, %s, %s)", n, sysid, pl, u, p);
}

JNIEXPORT void JNICALL J(serverControl_ServerEventHandler_connect)(JNIEnv *env, jobject self) {
    LOCK; LS("connect()");
    if (!S.srv) { S.srv = 1; pusha(E_SSTATE, 1); pusha(E_SSTATE, 2); }
    UNLOCK; kick(env);
}

JNIEXPORT void JNICALL J(serverControl_ServerEventHandler_stop)(JNIEnv *env, jobject self) {
    LOCK; LS("stop()"); S.srv = 0; pusha(E_SSTATE, 0); UNLOCK; kick(env);
}

JNIEXPORT void JNICALL J(serverControl_ServerEventHandler_registrate)(JNIEnv *env, jobject self) {
    LOCK; LS("registrate()");
    if (S.srv) { pusha(E_SSTATE, 3); pusha(E_SSTATE, 4); }
    UNLOCK; kick(env);
}

#define SETTER(n) JNIEXPORT void JNICALL J(serverControl_ServerEventHandler_##n)(JNIEnv *env, jobject self, jstring v) { \
    JS(s, v); LS(#n "(%s)", s); }
SETTER(setServerId)
SETTER(setEmail)
SETTER(setHardwareId)
SETTER(setApplicationVersion)

JNIEXPORT void JNICALL J(serverControl_ServerEventHandler_resolveInvitationRequestWithClientId)(JNIEnv *env, jobject self,
        jstring jcid, jstring jinv) {
    JS(cid, jcid); JS(inv, jinv);
    char partner[64], meeting[128];
    prop(env, "stub.partner", "123456789", partner, sizeof partner);
    prop(env, "stub.meeting", "", meeting, sizeof meeting);
    LOCK; LS("resolveInvitationRequestWithClientId(%s, %s)", cid, inv);
    prop(env, "stub.partner.name", "STAND-IN-PC", S.name, sizeof S.name);
    if (!S.srv) push4(E_SERR, 5003, 1005, "Not connected to the broker", NULL);
    else if (meeting[0] && same_id(inv, meeting)) push4(E_INVITE, 0, 0, inv, partner);
    else push4(E_SERR, 5003, 101, "Meeting id is not valid", NULL);
    UNLOCK; kick(env);
}
