/*
 * PrisaTro.c: stand-in for the phone's native library libPrisaTro, for this machine. It is not
 * the phone's analysis: it gives the natives of com.PrisaTro.CCalcAnylizerWav, CSensorRecvThread
 * and CDes, computing each result from its input with the simple formulas below.
 *
 * Sound, CalcBuff over the latest 8000 samples x (8 kHz). e = |x| averaged over 2.5 ms, less its
 * mean; r(L) = sum e[n] e[n+L] / sum e[n]^2 for lags L = 80..480 (3000..500 RPM).
 *   RPM = 30 * 8000 / L (firing frequency x 30) at the highest local maximum of r, refined by a
 *   parabola; RPMRate = 100 r there. RPM2, RPM2Rate: the same at the second highest maximum.
 *   Silence (mean |x| under 16) or no maximum with r >= 0.3: RPM, RPMRate, RPM2, RPM2Rate and
 *   BurnRate are 0, and NoiseNum counts one more such second.
 *   P(f) = power of e (Hann windowed) at f Hz. BurnRate = 100 log10(sum P((k - 1/2) f) /
 *   sum P(k f)), k = 1..8, f = RPM / 30: uneven firing in dB x 10, negative when it is even.
 *   SpectrumEntropy = 100 H / ln n, H = -sum p ln p of the n = 500 values P(1..500 Hz) / sum P.
 *   DataSeq counts the calls.
 * Motion, CalcMotion over one second of samples (a accelerometer m/s^2, w gyroscope rad/s; x
 * lateral, y forward, z up). G = mean a of the last stopped second; h = mean a - G.
 *   Tilt = |mean w x (mean a / |mean a|)| seconds: the turn of the gravity direction in the
 *   second, as the gyroscope sees it (the accelerometer can't tell a tilt from the car's pull).
 *   RunningStatus = 2 (in hand) if mean |w| >= 0.5 or Tilt >= 0.03 (CStorageDetail's
 *   Max_Valid_Tilt); else 1 (moving) if GPSSpeed > 0, |hx, hy| >= 0.3 or
 *   sqrt(var ax + var ay) >= 0.3; else 0 (stopped).
 *   StatusStd = std |a|; AutoAcc1..3 = hx, hy, hz; GyrY = mean wy.
 *   AccDetail[k] = 10 mean(Gy - ay) in the k-th 100 ms (the one before when empty), 0.1 m/s^2,
 *   positive when the car slows down (a braking jolt);
 *   AccDetailSegma = their std. deltaVelocityX/Y = 3.6 hx/hy seconds (km/h), deltaVelocity
 *   = |dvx, dvy|; VelocityX/Y = their sums since the last stop, Velocity = |vx, vy|. In hand,
 *   AccDetail and the deltas are 0.
 *   DriftageIndex = 10 |hx| (0.1 m/s^2) when moving, else 0; DriftageBeep: moving and some
 *   100 ms mean of ax - Gx is 1.5 m/s^2 off hx.
 * Vibration, SensorResultGyr from the same second: P(f) = 10000 * 2 |sum m e^(-2 pi i f t)|^2 /
 *   N^2, m = |a| - mean |a| at t seconds, f = 1..min(sample rate / 2, 200) Hz.
 *   RPM = 30 f at the highest P of 17..100 Hz if it is at least 10 times the mean P and at
 *   least 1 (the smallest RPMPSD that shows; a smooth signal holds only rounding noise), else 0;
 *   RPMPSD = that P. RPM2, RPM2PSD: the second highest such maximum. LFPSD, MFPSD, HFPSD = sum P
 *   under 17, 17..100, over 100 Hz; SumPSD = sum P; PSD0 = 10000 var |a|; SpectrumEntropy of P
 *   as for the sound. AxisChange = 1 when the axis holding most gravity changed since the last
 *   second. MixedProduct = |mean w . (last second's gravity direction x this one's)|.
 *   TimeStamp = the second's first ms; DataSeq counts the seconds.
 * Samples are lines "<type> <timestamp_ms> <x> <y> <z>" (type 1 accelerometer, 4 gyroscope).
 * ReadFileLoop reads them from a recorded file; at its end CalcMotion still gives the last part
 * if it spans half a second, then returns 1. This machine has no motion sensors: RecvLoop reads
 * the file that the environment variable LORLELIX_SENSOR_FILE names in real time, each sample
 * at its timestamp after the first (no file: no samples), and waits
 * for StopRecv, after which CalcMotion returns 1. OpenSaveFile appends each sample to a file.
 * CDes: DES in ECB mode by OpenSSL's libcrypto; Src zero padded to Dst's length, the key's first
 * 8 bytes.
 */
/* DES_* are deprecated in OpenSSL 3 but still served; this keeps them without warnings */
#define OPENSSL_API_COMPAT 0x10100000L
#include <jni.h>
#include <math.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <unistd.h>
#include <openssl/des.h>
#include "com_PrisaTro_CCalcAnylizerWav.h"
#include "com_PrisaTro_CSensorRecvThread.h"
#include "com_PrisaTro_CDes.h"

#define WAV_RATE	8000
#define LAG_MIN		(WAV_RATE * 30 / 3000)
#define LAG_MAX		(WAV_RATE * 30 / 500)
#define SMOOTH		20
#define ENTROPY_HZ	500
#define VIB_HZ		200
#define MAX_VALID_TILT	0.03	/* CStorageDetail.Max_Valid_Tilt */

struct wav {
	pthread_mutex_t lock;		/* PushData and CalcBuff run on different threads */
	short ring[WAV_RATE];		/* the latest second, oldest at pos */
	int pos;
	int seq;
	int noise;
};

struct sample {
	int type;
	long long t;
	double v[3];
};

struct sensor {
	pthread_mutex_t lock;		/* the loop's thread adds samples, CalcMotion's takes them */
	pthread_cond_t cond;		/* signalled on each change below */
	struct sample *buf;
	int num, cap;
	int stop, ended;		/* StopRecv was called; the replay reached its end */
	FILE *save;
	int has_grav, has_dir, axis, seq;	/* the rest is CalcMotion's own */
	double grav[3], dir[3], vx, vy;
};

static jfieldID field(JNIEnv *env, jobject obj, const char *name, const char *sig)
{
	jclass cls = (*env)->GetObjectClass(env, obj);
	jfieldID id = (*env)->GetFieldID(env, cls, name, sig);

	(*env)->DeleteLocalRef(env, cls);
	return id;
}

static void set_int(JNIEnv *env, jobject obj, const char *name, double v)
{
	(*env)->SetIntField(env, obj, field(env, obj, name, "I"), (jint)lround(v));
}

static void set_dbl(JNIEnv *env, jobject obj, const char *name, double v)
{
	(*env)->SetDoubleField(env, obj, field(env, obj, name, "D"), v);
}

static double norm(const double *v)
{
	return sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]);
}

static void cross(const double *a, const double *b, double *c)
{
	c[0] = a[1] * b[2] - a[2] * b[1];
	c[1] = a[2] * b[0] - a[0] * b[2];
	c[2] = a[0] * b[1] - a[1] * b[0];
}

static double entropy(const double *p, int n)
{
	double sum = 0, h = 0;
	int i;

	for (i = 0; i < n; i++)
		sum += p[i];
	if (sum <= 0 || n < 2)
		return 0;
	for (i = 0; i < n; i++)
		if (p[i] > 0)
			h -= p[i] / sum * log(p[i] / sum);
	return 100 * h / log(n);
}

/* power of the sound x at f Hz, turning a unit phasor z by f / WAV_RATE each sample */
static double dft_power(const double *x, double f)
{
	double c = cos(2 * M_PI * f / WAV_RATE), sn = sin(2 * M_PI * f / WAV_RATE);
	double re = 0, im = 0, zr = 1, zi = 0, t;
	int i;

	for (i = 0; i < WAV_RATE; i++) {
		re += x[i] * zr;
		im += x[i] * zi;
		t = zr * c - zi * sn;
		zi = zr * sn + zi * c;
		zr = t;
	}
	return re * re + im * im;
}

JNIEXPORT jlong JNICALL Java_com_PrisaTro_CCalcAnylizerWav_Create(JNIEnv *env, jobject obj)
{
	struct wav *w = calloc(1, sizeof(*w));

	pthread_mutex_init(&w->lock, NULL);
	return (jlong)(intptr_t)w;
}

JNIEXPORT void JNICALL Java_com_PrisaTro_CCalcAnylizerWav_Destroy(JNIEnv *env, jobject obj, jlong h)
{
	struct wav *w = (struct wav *)(intptr_t)h;

	pthread_mutex_destroy(&w->lock);
	free(w);
}

JNIEXPORT void JNICALL Java_com_PrisaTro_CCalcAnylizerWav_PushData(JNIEnv *env, jobject obj, jlong h, jshortArray buff)
{
	struct wav *w = (struct wav *)(intptr_t)h;
	jsize i, n = (*env)->GetArrayLength(env, buff);
	jshort *d = (*env)->GetShortArrayElements(env, buff, NULL);

	pthread_mutex_lock(&w->lock);
	for (i = 0; i < n; i++) {
		w->ring[w->pos] = d[i];
		w->pos = (w->pos + 1) % WAV_RATE;
	}
	pthread_mutex_unlock(&w->lock);
	(*env)->ReleaseShortArrayElements(env, buff, d, JNI_ABORT);
}

JNIEXPORT void JNICALL Java_com_PrisaTro_CCalcAnylizerWav_CalcBuff(JNIEnv *env, jobject obj, jlong h)
{
	struct wav *w = (struct wav *)(intptr_t)h;
	double e[WAV_RATE], r[LAG_MAX + 2], p[ENTROPY_HZ];
	double mean = 0, r0 = 0, s = 0, lag, f, ph = 0, pb = 0;
	int i, k, L, best = 0, second = 0, seq, rpm = 0, rate = 0, rpm2 = 0, rate2 = 0, burn = 0;
	short x[WAV_RATE];
	jobject res;

	pthread_mutex_lock(&w->lock);
	for (i = 0; i < WAV_RATE; i++)
		x[i] = w->ring[(w->pos + i) % WAV_RATE];
	seq = ++w->seq;
	pthread_mutex_unlock(&w->lock);

	for (i = 0; i < WAV_RATE; i++) {
		s += abs(x[i]) - (i >= SMOOTH ? abs(x[i - SMOOTH]) : 0);
		e[i] = s / SMOOTH;
		mean += e[i] / WAV_RATE;
	}
	for (i = 0; i < WAV_RATE; i++) {
		e[i] -= mean;
		r0 += e[i] * e[i];
	}
	if (mean >= 16 && r0 > 0) {
		for (L = LAG_MIN - 1; L <= LAG_MAX + 1; L++) {
			for (s = 0, i = 0; i + L < WAV_RATE; i++)
				s += e[i] * e[i + L];
			r[L] = s / r0;
		}
		for (L = LAG_MIN; L <= LAG_MAX; L++) {
			if (!(r[L] > r[L - 1] && r[L] >= r[L + 1]))
				continue;
			if (!best || r[L] > r[best]) {
				second = best;
				best = L;
			} else if (!second || r[L] > r[second]) {
				second = L;
			}
		}
	}
	for (i = 0; i < WAV_RATE; i++)
		e[i] *= 0.5 - 0.5 * cos(2 * M_PI * i / WAV_RATE);
	if (best && r[best] >= 0.3) {
		s = r[best - 1] - 2 * r[best] + r[best + 1];
		lag = best + (s < 0 ? 0.5 * (r[best - 1] - r[best + 1]) / s : 0);
		rpm = lround(30.0 * WAV_RATE / lag);
		rpm = rpm < 500 ? 500 : rpm > 3000 ? 3000 : rpm;
		rate = lround(100 * r[best]);
		if (second && r[second] >= 0.3) {
			rpm2 = lround(30.0 * WAV_RATE / second);
			rate2 = lround(100 * r[second]);
		}
		f = rpm / 30.0;
		for (k = 1; k <= 8; k++) {
			ph += dft_power(e, k * f);
			pb += dft_power(e, (k - 0.5) * f);
		}
		burn = lround(100 * log10((pb + 1e-9) / (ph + 1e-9)));
	} else {
		w->noise++;
	}
	for (k = 1; k <= ENTROPY_HZ; k++)
		p[k - 1] = dft_power(e, k);

	res = (*env)->GetObjectField(env, obj, field(env, obj, "CalcResult", "Lcom/PrisaTro/CCalcResultWav;"));
	set_int(env, res, "RPM", rpm);
	set_int(env, res, "RPMRate", rate);
	set_int(env, res, "RPM2", rpm2);
	set_int(env, res, "RPM2Rate", rate2);
	set_int(env, res, "BurnRate", burn);
	set_int(env, res, "SpectrumEntropy", entropy(p, ENTROPY_HZ));
	set_int(env, res, "NoiseNum", w->noise);
	set_int(env, res, "DataSeq", seq);
	(*env)->DeleteLocalRef(env, res);
}

JNIEXPORT jlong JNICALL Java_com_PrisaTro_CSensorRecvThread_Create(JNIEnv *env, jobject obj)
{
	struct sensor *s = calloc(1, sizeof(*s));

	pthread_mutex_init(&s->lock, NULL);
	pthread_cond_init(&s->cond, NULL);
	return (jlong)(intptr_t)s;
}

JNIEXPORT void JNICALL Java_com_PrisaTro_CSensorRecvThread_Destroy(JNIEnv *env, jobject obj, jlong h)
{
	struct sensor *s = (struct sensor *)(intptr_t)h;

	if (s->save)
		fclose(s->save);
	pthread_cond_destroy(&s->cond);
	pthread_mutex_destroy(&s->lock);
	free(s->buf);
	free(s);
}

/* Adds a sample, waiting while three seconds are buffered; returns 0 once stopped. */
static int sensor_push(struct sensor *s, const struct sample *p)
{
	int go;

	pthread_mutex_lock(&s->lock);
	while (!s->stop && s->num > 0 && s->buf[s->num - 1].t - s->buf[0].t >= 3000)
		pthread_cond_wait(&s->cond, &s->lock);
	go = !s->stop;
	if (go) {
		if (s->num == s->cap) {
			s->cap = s->cap ? 2 * s->cap : 1024;
			s->buf = realloc(s->buf, s->cap * sizeof(*s->buf));
		}
		s->buf[s->num++] = *p;
		if (s->save)
			fprintf(s->save, "%d %lld %f %f %f\n", p->type, p->t, p->v[0], p->v[1], p->v[2]);
		pthread_cond_broadcast(&s->cond);
	}
	pthread_mutex_unlock(&s->lock);
	return go;
}

static long long now_ms(void)
{
	struct timespec ts;

	clock_gettime(CLOCK_MONOTONIC, &ts);
	return ts.tv_sec * 1000LL + ts.tv_nsec / 1000000;
}

/* Feeds the samples of a file; live, each one at its time after the first, as a sensor would. */
static void sensor_feed(struct sensor *s, const char *name, int live)
{
	FILE *f = fopen(name, "r");
	char line[256];
	struct sample p;
	long long t0 = -1, start = now_ms();

	if (!f)
		return;
	while (fgets(line, sizeof(line), f)) {
		if (sscanf(line, "%d %lld %lf %lf %lf", &p.type, &p.t, &p.v[0], &p.v[1], &p.v[2]) != 5)
			continue;
		if (t0 < 0)
			t0 = p.t;
		while (live && !s->stop && p.t - t0 > now_ms() - start)
			usleep(10000);
		if (!sensor_push(s, &p))
			break;
	}
	fclose(f);
}

JNIEXPORT void JNICALL Java_com_PrisaTro_CSensorRecvThread_ReadFileLoop(JNIEnv *env, jobject obj, jlong h, jstring file)
{
	struct sensor *s = (struct sensor *)(intptr_t)h;
	const char *name = (*env)->GetStringUTFChars(env, file, NULL);

	sensor_feed(s, name, 0);
	(*env)->ReleaseStringUTFChars(env, file, name);
	pthread_mutex_lock(&s->lock);
	s->ended = 1;
	pthread_cond_broadcast(&s->cond);
	pthread_mutex_unlock(&s->lock);
}

JNIEXPORT void JNICALL Java_com_PrisaTro_CSensorRecvThread_RecvLoop(JNIEnv *env, jobject obj, jlong h)
{
	struct sensor *s = (struct sensor *)(intptr_t)h;
	const char *name = getenv("LORLELIX_SENSOR_FILE");

	if (name)
		sensor_feed(s, name, 1);
	pthread_mutex_lock(&s->lock);
	while (!s->stop)
		pthread_cond_wait(&s->cond, &s->lock);
	pthread_mutex_unlock(&s->lock);
}

JNIEXPORT void JNICALL Java_com_PrisaTro_CSensorRecvThread_StopRecv(JNIEnv *env, jobject obj, jlong h)
{
	struct sensor *s = (struct sensor *)(intptr_t)h;

	pthread_mutex_lock(&s->lock);
	s->stop = 1;
	if (s->save)
		fflush(s->save);
	pthread_cond_broadcast(&s->cond);
	pthread_mutex_unlock(&s->lock);
}

JNIEXPORT void JNICALL Java_com_PrisaTro_CSensorRecvThread_OpenSaveFile(JNIEnv *env, jobject obj, jlong h, jstring file)
{
	struct sensor *s = (struct sensor *)(intptr_t)h;
	const char *name;

	if (file == NULL)	/* no storage mounted: nothing is saved */
		return;
	name = (*env)->GetStringUTFChars(env, file, NULL);
	pthread_mutex_lock(&s->lock);
	if (s->save)
		fclose(s->save);
	s->save = fopen(name, "a");
	pthread_mutex_unlock(&s->lock);
	(*env)->ReleaseStringUTFChars(env, file, name);
}

/* Number of samples in the first second (or in the last half second or more of an ended replay). */
static int sensor_window(struct sensor *s, long long *end)
{
	int n;

	if (s->num == 0)
		return 0;
	*end = s->buf[0].t + 1000;
	for (n = 0; n < s->num && s->buf[n].t < *end; n++)
		;
	if (n < s->num)
		return n;
	*end = s->buf[n - 1].t;
	return s->ended && *end - s->buf[0].t >= 500 ? n : 0;
}

/* Fills the vibration fields of SensorResultGyr from the accelerometer samples of w; var is var |a|. */
static void vibration(JNIEnv *env, jobject res, const struct sample *w, int n, double var)
{
	double p[VIB_HZ + 2] = {0}, re, im, m, mean = 0, sum = 0, band[3] = {0, 0, 0};
	long long t0 = 0, t1 = 0;
	int i, f, na = 0, top = 0, peak = 0, peak2 = 0, clear;

	for (i = 0; i < n; i++) {
		if (w[i].type != 1)
			continue;
		mean += norm(w[i].v);
		if (na++ == 0)
			t0 = w[i].t;
		t1 = w[i].t;
	}
	if (na >= 4 && t1 > t0) {
		mean /= na;
		top = (na - 1) * 1000.0 / (t1 - t0) / 2;
		top = top > VIB_HZ ? VIB_HZ : top;
	}
	for (f = 1; f <= top; f++) {
		re = im = 0;
		for (i = 0; i < n; i++) {
			if (w[i].type != 1)
				continue;
			m = norm(w[i].v) - mean;
			re += m * cos(2 * M_PI * f * (w[i].t - t0) / 1000.0);
			im += m * sin(2 * M_PI * f * (w[i].t - t0) / 1000.0);
		}
		p[f] = 2 * (re * re + im * im) / ((double)na * na) * 10000;
		sum += p[f];
		band[f < 17 ? 0 : f <= 100 ? 1 : 2] += p[f];
		if (f >= 17 && f <= 100 && (!peak || p[f] > p[peak]))
			peak = f;
	}
	clear = peak && p[peak] >= 1 && p[peak] >= 10 * sum / top;
	for (f = 17; clear && f <= 100 && f <= top; f++)
		if (f != peak && p[f] > p[f - 1] && p[f] >= p[f + 1] && p[f] >= 10 * sum / top
				&& (!peak2 || p[f] > p[peak2]))
			peak2 = f;
	set_int(env, res, "RPM", clear ? 30 * peak : 0);
	set_int(env, res, "RPMPSD", p[peak]);
	set_int(env, res, "RPM2", 30 * peak2);
	set_int(env, res, "RPM2PSD", p[peak2]);
	set_int(env, res, "LFPSD", band[0]);
	set_int(env, res, "MFPSD", band[1]);
	set_int(env, res, "HFPSD", band[2]);
	set_int(env, res, "SumPSD", sum);
	set_int(env, res, "PSD0", 10000 * var);
	set_int(env, res, "SpectrumEntropy", top ? entropy(p + 1, top) : 0);
}

JNIEXPORT jint JNICALL Java_com_PrisaTro_CSensorRecvThread_CalcMotion(JNIEnv *env, jobject obj, jlong h, jint gps)
{
	struct sensor *s = (struct sensor *)(intptr_t)h;
	struct sample *w;
	long long t0, end = 0;
	double am[3] = {0, 0, 0}, a2[3] = {0, 0, 0}, wm[3] = {0, 0, 0}, dir[3] = {0, 0, 0}, c[3];
	double sx[10] = {0}, sy[10] = {0}, cnt[10] = {0}, acc[10], lat[10];
	double mag = 0, mag2 = 0, wmag = 0, secs, len, tilt, mixed = 0, hx, hy, hvar;
	double dvx, dvy, accm = 0, accs = 0;
	int i, k, n = 0, na = 0, ng = 0, status, axis = 0, beep = 0;
	jobject res;
	jdoubleArray arr;

	pthread_mutex_lock(&s->lock);
	while (!s->stop && !(n = sensor_window(s, &end)) && !s->ended)
		pthread_cond_wait(&s->cond, &s->lock);
	if (s->stop || n == 0) {
		pthread_mutex_unlock(&s->lock);
		return 1;
	}
	w = malloc(n * sizeof(*w));
	memcpy(w, s->buf, n * sizeof(*w));
	memmove(s->buf, s->buf + n, (s->num - n) * sizeof(*w));
	s->num -= n;
	pthread_cond_broadcast(&s->cond);
	pthread_mutex_unlock(&s->lock);

	t0 = w[0].t;
	secs = (end - t0) / 1000.0;
	for (i = 0; i < n; i++) {
		const double *v = w[i].v;
		double m = norm(v);

		if (w[i].type == 4) {
			ng++;
			wmag += m;
			for (k = 0; k < 3; k++)
				wm[k] += v[k];
		} else if (w[i].type == 1) {
			na++;
			mag += m;
			mag2 += m * m;
			for (k = 0; k < 3; k++) {
				am[k] += v[k];
				a2[k] += v[k] * v[k];
			}
		}
	}
	for (k = 0; k < 3; k++) {
		wm[k] /= ng ? ng : 1;
		am[k] = na ? am[k] / na : s->grav[k];
		a2[k] = na ? a2[k] / na : am[k] * am[k];
	}
	wmag /= ng ? ng : 1;
	mag /= na ? na : 1;
	mag2 /= na ? na : 1;
	if (!s->has_grav) {
		memcpy(s->grav, am, sizeof(am));
		s->has_grav = 1;
	}
	len = norm(am);
	for (k = 0; k < 3 && len > 0; k++) {
		dir[k] = am[k] / len;
		if (fabs(dir[k]) > fabs(dir[axis]))
			axis = k;
	}
	axis = 2 * axis + (dir[axis] < 0);
	cross(wm, dir, c);
	tilt = secs * norm(c);
	if (s->has_dir) {
		cross(s->dir, dir, c);
		mixed = fabs(wm[0] * c[0] + wm[1] * c[1] + wm[2] * c[2]);
	}
	hx = am[0] - s->grav[0];
	hy = am[1] - s->grav[1];
	hvar = a2[0] - am[0] * am[0] + a2[1] - am[1] * am[1];
	if (wmag >= 0.5 || tilt >= MAX_VALID_TILT)
		status = 2;
	else if (gps > 0 || hypot(hx, hy) >= 0.3 || hvar >= 0.3 * 0.3)
		status = 1;
	else
		status = 0;

	for (i = 0; i < n; i++) {
		if (w[i].type != 1)
			continue;
		k = (w[i].t - t0) / 100;
		k = k < 0 ? 0 : k > 9 ? 9 : k;
		sx[k] += w[i].v[0] - s->grav[0];
		sy[k] += s->grav[1] - w[i].v[1];
		cnt[k]++;
	}
	for (k = 0; k < 10; k++) {
		acc[k] = cnt[k] ? 10 * sy[k] / cnt[k] : k ? acc[k - 1] : -10 * hy;
		lat[k] = cnt[k] ? sx[k] / cnt[k] : k ? lat[k - 1] : hx;
		if (status == 2)
			acc[k] = 0;
		beep |= status == 1 && fabs(lat[k] - hx) >= 1.5;
		accm += acc[k] / 10;
	}
	for (k = 0; k < 10; k++)
		accs += (acc[k] - accm) * (acc[k] - accm) / 10;
	dvx = status == 2 ? 0 : 3.6 * hx * secs;
	dvy = status == 2 ? 0 : 3.6 * hy * secs;
	s->vx = status == 0 ? 0 : s->vx + dvx;
	s->vy = status == 0 ? 0 : s->vy + dvy;

	res = (*env)->GetObjectField(env, obj, field(env, obj, "MotionResult", "Lcom/PrisaTro/CCalcResultMotion;"));
	set_int(env, res, "RunningStatus", status);
	set_dbl(env, res, "StatusStd", sqrt(fmax(mag2 - mag * mag, 0)));
	set_dbl(env, res, "Tilt", tilt);
	set_dbl(env, res, "DriftageIndex", status == 1 ? 10 * fabs(hx) : 0);
	(*env)->SetBooleanField(env, res, field(env, res, "DriftageBeep", "Z"), beep ? JNI_TRUE : JNI_FALSE);
	set_dbl(env, res, "Velocity", hypot(s->vx, s->vy));
	set_dbl(env, res, "VelocityX", s->vx);
	set_dbl(env, res, "VelocityY", s->vy);
	set_dbl(env, res, "AutoAcc1", hx);
	set_dbl(env, res, "AutoAcc2", hy);
	set_dbl(env, res, "AutoAcc3", am[2] - s->grav[2]);
	set_dbl(env, res, "GyrY", wm[1]);
	arr = (*env)->NewDoubleArray(env, 10);
	(*env)->SetDoubleArrayRegion(env, arr, 0, 10, acc);
	(*env)->SetObjectField(env, res, field(env, res, "AccDetail", "[D"), arr);
	set_dbl(env, res, "AccDetailSegma", sqrt(accs));
	set_dbl(env, res, "deltaVelocity", hypot(dvx, dvy));
	set_dbl(env, res, "deltaVelocityX", dvx);
	set_dbl(env, res, "deltaVelocityY", dvy);
	(*env)->DeleteLocalRef(env, arr);
	(*env)->DeleteLocalRef(env, res);

	res = (*env)->GetObjectField(env, obj, field(env, obj, "SensorResultGyr", "Lcom/PrisaTro/CCalcResultSensor;"));
	vibration(env, res, w, n, fmax(mag2 - mag * mag, 0));
	set_int(env, res, "AxisChange", s->has_dir && axis != s->axis);
	set_dbl(env, res, "MixedProduct", mixed);
	set_int(env, res, "DataSeq", ++s->seq);
	(*env)->SetLongField(env, res, field(env, res, "TimeStamp", "J"), t0);
	(*env)->DeleteLocalRef(env, res);

	if (status == 0 && na)
		memcpy(s->grav, am, sizeof(am));
	if (len > 0) {
		memcpy(s->dir, dir, sizeof(dir));
		s->has_dir = 1;
	}
	s->axis = axis;
	free(w);
	return 0;
}

static void des_run(JNIEnv *env, jbyteArray src, jbyteArray dst, jbyteArray key, int enc)
{
	jsize ns = (*env)->GetArrayLength(env, src), nd = (*env)->GetArrayLength(env, dst);
	jsize nk = (*env)->GetArrayLength(env, key), nb = (nd + 7) / 8 * 8, i;
	unsigned char *buf = calloc(nb + 1, 1);
	DES_cblock k = {0};
	DES_key_schedule ks;

	(*env)->GetByteArrayRegion(env, src, 0, ns < nd ? ns : nd, (jbyte *)buf);
	(*env)->GetByteArrayRegion(env, key, 0, nk < 8 ? nk : 8, (jbyte *)k);
	DES_set_key_unchecked(&k, &ks);
	for (i = 0; i < nb; i += 8)
		DES_ecb_encrypt((const_DES_cblock *)(buf + i), (DES_cblock *)(buf + i), &ks, enc);
	(*env)->SetByteArrayRegion(env, dst, 0, nd, (jbyte *)buf);
	free(buf);
}

JNIEXPORT void JNICALL Java_com_PrisaTro_CDes_Encode(JNIEnv *env, jclass cls, jbyteArray src, jbyteArray dst, jbyteArray key)
{
	des_run(env, src, dst, key, DES_ENCRYPT);
}

JNIEXPORT void JNICALL Java_com_PrisaTro_CDes_Decode(JNIEnv *env, jclass cls, jbyteArray src, jbyteArray dst, jbyteArray key)
{
	des_run(env, src, dst, key, DES_DECRYPT);
}
