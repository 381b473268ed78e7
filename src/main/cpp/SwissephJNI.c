#include <jni.h>
#include <math.h>
#include <stdio.h>
#include <swephexp.h>

/*
 * Native side of objects/Moon, computed with the Swiss Ephemeris. All JDs are UT.
 * Modes as Enums.CalculationModes: 0 tropical, 1 sidereal (Lahiri), 2 mariathun (tropical
 * longitudes, signs beginning at Functions.getFacticZodiacDegree).
 */

static const double FACTIC[12] = {28, 52, 88, 116, 137, 172, 218, 236, 267, 297, 325, 350};
static const double ASPECTS[8] = {0, 60, 90, 120, 180, 240, 270, 300};
static const int32 TROPICAL = SEFLG_SWIEPH | SEFLG_SPEED;

/*
 * libswe keeps its settings per thread, so every call sets them. The ephemeris files are looked
 * for in <filesDir>/ephe (filled by CopyAssetfiles from Moon's context), then in libswe's default.
 */
static void init(JNIEnv *env, jobject moon) {
    char path[AS_MAXCH] = "";
    jfieldID field = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, moon), "context", "Landroid/content/Context;");
    jobject context = field ? (*env)->GetObjectField(env, moon, field) : NULL;
    jmethodID getFilesDir = context ? (*env)->GetMethodID(env, (*env)->GetObjectClass(env, context), "getFilesDir", "()Ljava/io/File;") : NULL;
    jobject dir = getFilesDir ? (*env)->CallObjectMethod(env, context, getFilesDir) : NULL;
    if (dir && !(*env)->ExceptionCheck(env)) {
        jstring name = (*env)->CallObjectMethod(env, dir, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, dir), "getAbsolutePath", "()Ljava/lang/String;"));
        const char *chars = (*env)->GetStringUTFChars(env, name, NULL);
        snprintf(path, sizeof path, "%s/ephe:%s", chars, SE_EPHE_PATH);
        (*env)->ReleaseStringUTFChars(env, name, chars);
    }
    (*env)->ExceptionClear(env);
    swe_set_ephe_path(path[0] ? path : NULL);
    swe_set_sid_mode(SE_SIDM_LAHIRI, 0, 0);
}

static int32 flags(int mode) {
    return mode == 1 ? TROPICAL | SEFLG_SIDEREAL : TROPICAL;
}

static double lon(double jd, int planet, int32 fl, double *speed) {
    double xx[6];
    char serr[AS_MAXCH];
    swe_calc_ut(jd, planet, fl, xx, serr);
    if (speed) *speed = xx[3];
    return xx[0];
}

static double boundary(int sign, int mode) {
    return mode == 2 ? FACTIC[sign % 12] : (sign % 12) * 30.0;
}

static int signOf(double deg, int mode) {
    if (mode != 2) return (int) (deg / 30) % 12;
    for (int i = 11; i >= 0; i--)
        if (deg >= FACTIC[i]) return i;
    return 11;
}

static double cross(double deg, double jd, int32 fl) {
    char serr[AS_MAXCH];
    return swe_mooncross_ut(deg, jd, fl, serr);
}

/* out: Moon's degree at jd, its ingress into the current sign, then the next n ingresses. */
static void signs(double jd, int mode, double *out, int n) {
    int32 fl = flags(mode);
    out[0] = lon(jd, SE_MOON, fl, NULL);
    int sign = signOf(out[0], mode);
    out[1] = cross(boundary(sign, mode), jd - 5, fl);
    double t = jd;
    for (int i = 0; i < n; i++)
        out[2 + i] = t = cross(boundary(++sign, mode), t, fl);
}

/* First principal phase after t; type 0 new moon, 1 first quarter, 2 full moon, 3 last quarter. */
static double nextPhase(double t, int *type) {
    double vm, vs, elongation = swe_degnorm(lon(t, SE_MOON, TROPICAL, NULL) - lon(t, SE_SUN, TROPICAL, NULL));
    *type = ((int) (elongation / 90) + 1) % 4;
    double target = *type * 90.0, dt = 1;
    t += swe_degnorm(target - elongation) / 12.19;
    for (int i = 0; i < 30 && fabs(dt) > 1e-7; i++) {
        double m = lon(t, SE_MOON, TROPICAL, &vm);
        dt = swe_difdeg2n(m - lon(t, SE_SUN, TROPICAL, &vs), target) / (vm - vs);
        t -= dt;
    }
    return t;
}

/* Phases in [t0, t1) in the marker layout: 0, new moons, 1, first quarters, 2, ..., 3, ... */
static int phases(double t0, double t1, double *out) {
    double jd[4][16];
    int count[4] = {0, 0, 0, 0}, type, n = 0;
    for (double t = nextPhase(t0, &type); t < t1; t = nextPhase(t + 0.5, &type))
        if (count[type] < 16) jd[type][count[type]++] = t;
    for (type = 0; type < 4; type++) {
        out[n++] = type;
        for (int i = 0; i < count[type]; i++) out[n++] = jd[type][i];
    }
    return n;
}

/* The station in (a, b), where the speed changes its sign. */
static double station(int planet, double a, double b, int32 fl) {
    double va, v;
    lon(a, planet, fl, &va);
    while (b - a > 1e-6) {
        lon((a + b) / 2, planet, fl, &v);
        if ((v < 0) == (va < 0)) a = (a + b) / 2; else b = (a + b) / 2;
    }
    return (a + b) / 2;
}

/* Retrograde periods (start, end) that end at or after t0 and start before t1; the rest stays -1.
 * Steps of 4 days: every retrograde or direct period is longer. */
static void retrograde(int planet, double t0, double t1, int mode, double *pairs, int max) {
    int32 fl = flags(mode);
    int n = 0, back;
    double v, start = -1;
    for (int i = 0; i < 2 * max; i++) pairs[i] = -1;
    lon(t0 - 100, planet, fl, &v);
    back = v < 0;
    for (double t = t0 - 100; t < t1 + 100 && n < max; t += 4) {
        lon(t + 4, planet, fl, &v);
        if ((v < 0) == back) continue;
        back = !back;
        double jd = station(planet, t, t + 4, fl);
        if (back && jd >= t1) break;
        if (back) start = jd;
        else if (start != -1 && jd >= t0) {
            pairs[2 * n] = start;
            pairs[2 * n++ + 1] = jd;
        }
    }
}

/* Sunrise, sunset, moonrise, moonset (upper limb, standard atmosphere), each the first after jd; jd - 1 when there is none. */
static void riseAndSet(double jd, double lat, double lng, double *out) {
    double geopos[3] = {lng, lat, 0};
    char serr[AS_MAXCH];
    for (int i = 0; i < 4; i++)
        if (swe_rise_trans(jd, i < 2 ? SE_SUN : SE_MOON, NULL, SEFLG_SWIEPH, i % 2 ? SE_CALC_SET : SE_CALC_RISE, geopos, 1013.25, 15, &out[i], serr) != 0)
            out[i] = jd - 1;
}

/* Start of the void of course in the sign window (t1, t2): the Moon's last major aspect to Sun..Pluto, else t1. */
static double voc(double t1, double t2) {
    double last = t1, vm, vp;
    for (int planet = SE_SUN; planet <= SE_PLUTO; planet++) {
        if (planet == SE_MOON) continue;
        double r1 = swe_degnorm(lon(t1, SE_MOON, TROPICAL, NULL) - lon(t1, planet, TROPICAL, NULL));
        double r2 = r1 + swe_degnorm(lon(t2, SE_MOON, TROPICAL, NULL) - lon(t2, planet, TROPICAL, NULL) - r1);
        for (int a = 0; a < 8; a++) {
            double target = ASPECTS[a] > r1 ? ASPECTS[a] : ASPECTS[a] + 360, dt = 1;
            if (target > r2) continue;
            double t = t1 + (t2 - t1) * (target - r1) / (r2 - r1);
            for (int i = 0; i < 30 && fabs(dt) > 1e-7; i++) {
                double m = lon(t, SE_MOON, TROPICAL, &vm);
                dt = swe_difdeg2n(m - lon(t, planet, TROPICAL, &vp), ASPECTS[a]) / (vm - vp);
                t -= dt;
            }
            if (t > last && t < t2) last = t;
        }
    }
    return last;
}

/* JDs (all above 360) move by half a second, so that Java's truncation to seconds rounds them. */
static jdoubleArray result(JNIEnv *env, double *values, int n) {
    for (int i = 0; i < n; i++)
        if (values[i] > 360) values[i] += 0.5 / 86400;
    jdoubleArray array = (*env)->NewDoubleArray(env, n);
    (*env)->SetDoubleArrayRegion(env, array, 0, n, values);
    return array;
}

JNIEXPORT jdoubleArray JNICALL Java_de_valsania_android_objects_Moon_calculateSigns(JNIEnv *env, jobject moon,
        jint year, jint month, jint day, jint hour, jint min, jint sec, jboolean lt, jint mode) {
    init(env, moon);
    double deg = lon(swe_julday(year, month, day, hour + min / 60.0 + sec / 3600.0, SE_GREG_CAL), SE_MOON, flags(mode), NULL);
    return result(env, &deg, 1);
}

JNIEXPORT jdoubleArray JNICALL Java_de_valsania_android_objects_Moon_calculateSignsForOneWeek(JNIEnv *env, jobject moon, jdouble jd, jint mode) {
    double v[12];
    init(env, moon);
    signs(jd, mode, v, 10);
    return result(env, v, 12);
}

JNIEXPORT jdouble JNICALL Java_de_valsania_android_objects_Moon_getVocForOneDay(JNIEnv *env, jobject moon,
        jdouble jd_start, jdouble jd_end, jdouble degree_start, jdouble degree_end, jint mode) {
    init(env, moon);
    return voc(jd_start, jd_end) + 0.5 / 86400;
}

JNIEXPORT jdoubleArray JNICALL Java_de_valsania_android_objects_Moon_calculateRiseAndSet(JNIEnv *env, jobject moon, jdouble jd, jdouble lat, jdouble lng) {
    double v[4];
    init(env, moon);
    riseAndSet(jd, lat, lng, v);
    return result(env, v, 4);
}

/* [0..3] degree, sign ingress, next ingress, void of course; [4..7] last and next new or full moon
 * (type, JD); [8..11] rise and set; [12..17] retrograde periods of Mercury, Venus and Mars. */
JNIEXPORT jdoubleArray JNICALL Java_de_valsania_android_objects_Moon_calculateAllDataForOneDay(JNIEnv *env, jobject moon,
        jdouble jd, jdouble jd_midnight, jboolean FetchPhotos, jint mode, jdouble lat, jdouble lng) {
    double v[18], t;
    int type;
    init(env, moon);
    signs(jd, mode, v, 1);
    v[3] = voc(v[1], v[2]);
    for (t = nextPhase(jd - 17, &type); type % 2 || t <= jd; t = nextPhase(t + 0.5, &type))
        if (type % 2 == 0) { v[4] = type; v[5] = t; }
    v[6] = type;
    v[7] = t;
    riseAndSet(jd_midnight, lat, lng, v + 8);
    for (int planet = SE_MERCURY; planet <= SE_MARS; planet++)
        retrograde(planet, jd, jd + 800, mode, v + 12 + 2 * (planet - SE_MERCURY), 1);
    return result(env, v, 18);
}

/* [0] p, [1] s, [2..p-1] phases up to 10 days past the window, [p, p+1] the last phase before it
 * (type, JD), then s sign values (as signs(), up to the first ingress after jd_end), then the
 * retrograde periods of Mercury, Venus and Mars. */
JNIEXPORT jdoubleArray JNICALL Java_de_valsania_android_objects_Moon_calculateAllDataForOneMonth(JNIEnv *env, jobject moon,
        jdouble jd_start, jdouble jd_end, jint mode) {
    double v[160], t;
    int type, p, s = 2;
    init(env, moon);
    p = 2 + phases(jd_start, jd_end + 10, v + 2);
    v[0] = p;
    for (t = nextPhase(jd_start - 10, &type); t < jd_start; t = nextPhase(t + 0.5, &type)) {
        v[p] = type;
        v[p + 1] = t;
    }
    signs(jd_start, mode, v + p + 2, 24);
    while (v[p + 2 + s] <= jd_end) s++;
    v[1] = ++s;
    for (int planet = SE_MERCURY; planet <= SE_MARS; planet++)
        retrograde(planet, jd_start, jd_start + 800, mode, v + p + 2 + s + 2 * (planet - SE_MERCURY), 1);
    return result(env, v, p + 2 + s + 6);
}

JNIEXPORT jdoubleArray JNICALL Java_de_valsania_android_objects_Moon_calculateMoonPhasesForOneYear(JNIEnv *env, jobject moon, jdouble jd_start, jdouble jd_end) {
    double v[80];
    init(env, moon);
    int n = phases(jd_start, jd_end, v);
    v[n++] = -1;
    return result(env, v, n);
}

JNIEXPORT jdoubleArray JNICALL Java_de_valsania_android_objects_Moon_calculateRetrogradeForOneYear(JNIEnv *env, jobject moon,
        jdouble jd_start, jdouble jd_end, jint mode, jint planet) {
    double v[10];
    init(env, moon);
    retrograde(planet, jd_start, jd_end, mode, v, 5);
    return result(env, v, 10);
}
