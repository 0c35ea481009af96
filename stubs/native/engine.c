/*
 * Stand-in for the scan engine library that scan/ScanFunc binds to over JNI (AppHelper.loadNativeLibrary).
 * It loads the virus databases that ScanEngine passes, looks for their byte patterns in the
 * file to check (for an APK also inside each zip entry, inflated through java.util.zip.Inflater)
 * and answers in the JSON that ScanEngine.parseCheckResult reads.
 *
 * Database format (plain text, one record a line, fields split by tabs, '#' starts a comment):
 *   virus <name> <class> <nickname> <pattern in hex>   a virus; class is an EnumVirusEngine name
 *   white <pattern in hex>                              a file holding it is whitelisted
 * Records of the Android databases (second path list of avEngineLoad) are only looked for in APKs.
 */
#define _GNU_SOURCE
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

typedef struct {
	char *name, *cls, *nick;
	unsigned char *pat;
	int len, android, white;
} Sig;

static Sig *sigs;
static int nsigs, capsigs;
static char firstDb[4096];

static int hexval(int c) {
	if (c >= '0' && c <= '9') return c - '0';
	if (c >= 'a' && c <= 'f') return c - 'a' + 10;
	if (c >= 'A' && c <= 'F') return c - 'A' + 10;
	return -1;
}

static void addSig(char **f, int n, int android) {
	Sig g;
	const char *hex;
	int i;
	memset(&g, 0, sizeof g);
	if (n == 5 && strcmp(f[0], "virus") == 0) {
		hex = f[4];
	} else if (n == 2 && strcmp(f[0], "white") == 0) {
		g.white = 1;
		hex = f[1];
	} else {
		return;
	}
	g.len = strlen(hex) / 2;
	if (g.len == 0) return;
	g.pat = malloc(g.len);
	for (i = 0; i < g.len; i++) {
		int h = hexval(hex[2 * i]), l = hexval(hex[2 * i + 1]);
		if (h < 0 || l < 0) {
			free(g.pat);
			return;
		}
		g.pat[i] = (unsigned char) (h * 16 + l);
	}
	if (!g.white) {
		g.name = strdup(f[1]);
		g.cls = strdup(f[2]);
		g.nick = strdup(f[3]);
	}
	g.android = android;
	if (nsigs == capsigs) {
		capsigs = capsigs ? capsigs * 2 : 16;
		sigs = realloc(sigs, capsigs * sizeof(Sig));
	}
	sigs[nsigs++] = g;
}

static int loadDb(const char *path, int android) {
	char line[8192];
	FILE *in = fopen(path, "r");
	if (!in) return -1;
	while (fgets(line, sizeof line, in)) {
		char *f[5], *s = line;
		int n = 0;
		line[strcspn(line, "\r\n")] = 0;
		if (line[0] == '#' || line[0] == 0) continue;
		while (n < 5) {
			f[n++] = s;
			s = strchr(s, '\t');
			if (!s) break;
			*s++ = 0;
		}
		addSig(f, n, android);
	}
	fclose(in);
	return 0;
}

/* Loads every file of a list of paths split by '*'. */
static int loadList(const char *list, int android) {
	char *copy = strdup(list), *p = copy, *star;
	int ret = 0;
	for (;;) {
		star = strchr(p, '*');
		if (star) *star = 0;
		if (*p && loadDb(p, android) != 0) ret = -1;
		if (!star) break;
		p = star + 1;
	}
	free(copy);
	return ret;
}

static void freeSigs(void) {
	int i;
	for (i = 0; i < nsigs; i++) {
		free(sigs[i].name);
		free(sigs[i].cls);
		free(sigs[i].nick);
		free(sigs[i].pat);
	}
	free(sigs);
	sigs = NULL;
	nsigs = capsigs = 0;
}

/* Sets *white on a whitelist match; returns the first virus found, or NULL. */
static Sig *match(const unsigned char *buf, long len, int apk, int *white) {
	Sig *found = NULL;
	int i;
	for (i = 0; i < nsigs; i++) {
		if (sigs[i].android && !apk) continue;
		if (!memmem(buf, len, sigs[i].pat, sigs[i].len)) continue;
		if (sigs[i].white) *white = 1;
		else if (!found) found = &sigs[i];
	}
	return found;
}

static unsigned rd16(const unsigned char *p) { return p[0] | p[1] << 8; }
static unsigned rd32(const unsigned char *p) { return rd16(p) | (unsigned) rd16(p + 2) << 16; }

static unsigned char *inflateEntry(JNIEnv *env, const unsigned char *src, int clen, int ulen) {
	jclass c = (*env)->FindClass(env, "java/util/zip/Inflater");
	jobject inf = (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "(Z)V"), JNI_TRUE);
	jbyteArray in = (*env)->NewByteArray(env, clen + 1);
	jbyteArray out = (*env)->NewByteArray(env, ulen);
	unsigned char *buf = NULL;
	(*env)->SetByteArrayRegion(env, in, 0, clen, (const jbyte *) src);
	(*env)->CallVoidMethod(env, inf, (*env)->GetMethodID(env, c, "setInput", "([B)V"), in);
	(*env)->CallIntMethod(env, inf, (*env)->GetMethodID(env, c, "inflate", "([B)I"), out);
	if ((*env)->ExceptionCheck(env)) {
		(*env)->ExceptionClear(env);
	} else {
		buf = malloc(ulen + 1);
		(*env)->GetByteArrayRegion(env, out, 0, ulen, (jbyte *) buf);
	}
	(*env)->CallVoidMethod(env, inf, (*env)->GetMethodID(env, c, "end", "()V"));
	(*env)->DeleteLocalRef(env, inf);
	(*env)->DeleteLocalRef(env, in);
	(*env)->DeleteLocalRef(env, out);
	(*env)->DeleteLocalRef(env, c);
	return buf;
}

/* Looks into each stored or deflated entry of a zip, through its central directory. */
static Sig *matchZip(JNIEnv *env, const unsigned char *z, long len, int *white) {
	Sig *found = NULL;
	long e, cd, i, n;
	for (e = len - 22; e >= 0 && rd32(z + e) != 0x06054b50; e--)
		;
	if (e < 0) return NULL;
	n = rd16(z + e + 10);
	cd = rd32(z + e + 16);
	for (i = 0; i < n && cd + 46 <= len && rd32(z + cd) == 0x02014b50 && !found; i++) {
		unsigned method = rd16(z + cd + 10);
		long clen = rd32(z + cd + 20), ulen = rd32(z + cd + 24), lh = rd32(z + cd + 42), data;
		cd += 46 + rd16(z + cd + 28) + rd16(z + cd + 30) + rd16(z + cd + 32);
		if (lh + 30 > len) break;
		data = lh + 30 + rd16(z + lh + 26) + rd16(z + lh + 28);
		if (data + clen > len) break;
		if (method == 0) {
			found = match(z + data, clen, 1, white);
		} else if (method == 8) {
			unsigned char *u = inflateEntry(env, z + data, clen, ulen);
			if (u) found = match(u, ulen, 1, white);
			free(u);
		}
	}
	return found;
}

static void putJson(char *out, size_t size, const char *key, const char *value) {
	size_t n = strlen(out);
	n += snprintf(out + n, size - n, ",\"%s\":\"", key);
	for (; *value && n + 3 < size; value++) {
		if (*value == '"' || *value == '\\') out[n++] = '\\';
		out[n++] = *value;
	}
	snprintf(out + n, size - n, "\"");
}

JNIEXPORT jint JNICALL Java_com_jallaren_antivirus_scan_ScanFunc_avEngineLoad(JNIEnv *env,
		jobject self, jstring files, jstring android, jstring tmpDir, jstring imei, jint mode) {
	const char *a = (*env)->GetStringUTFChars(env, files, NULL);
	const char *b = (*env)->GetStringUTFChars(env, android, NULL);
	int ret;
	freeSigs();
	ret = loadList(a, 0) | loadList(b, 1);
	snprintf(firstDb, sizeof firstDb, "%.*s", (int) strcspn(a, "*"), a);
	(*env)->ReleaseStringUTFChars(env, files, a);
	(*env)->ReleaseStringUTFChars(env, android, b);
	return ret;
}

/* Bit 2 of mode clear: the file is an APK, so its entries are looked into as well. */
JNIEXPORT jstring JNICALL Java_com_jallaren_antivirus_scan_ScanFunc_avEngineCheckFile(JNIEnv *env,
		jobject self, jstring jpath, jstring jname, jstring jpkg, jint mode) {
	const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);
	char out[2048];
	FILE *in = fopen(path, "rb");
	unsigned char *buf = NULL;
	long len = -1;
	int white = 0, apk = !(mode & 2);
	Sig *found = NULL;
	if (in && fseek(in, 0, SEEK_END) == 0 && (len = ftell(in)) >= 0 && fseek(in, 0, SEEK_SET) == 0
			&& (buf = malloc(len + 1)) != NULL && fread(buf, 1, len, in) == (size_t) len) {
		found = match(buf, len, apk, &white);
		if (!found && apk) found = matchZip(env, buf, len, &white);
	} else {
		len = -1;
	}
	if (in) fclose(in);
	free(buf);
	(*env)->ReleaseStringUTFChars(env, jpath, path);
	if (len < 0) return (*env)->NewStringUTF(env, "{\"err\":2}");
	if (white) found = NULL;
	snprintf(out, sizeof out, "{\"err\":0,\"ripper\":0,\"WhiteList\":%d,\"IsVirus\":%s", white,
			found ? "true" : "false");
	putJson(out, sizeof out, "VirusName", found ? found->name : "");
	putJson(out, sizeof out, "VirusClass", found ? found->cls : "");
	putJson(out, sizeof out, "NickName", found ? found->nick : "");
	strcat(out, "}");
	return (*env)->NewStringUTF(env, out);
}

/* Appends the records of an update file to the first database and loads them; 0 on success. */
JNIEXPORT jint JNICALL Java_com_jallaren_antivirus_scan_ScanFunc_avEngineUpdateDB(JNIEnv *env,
		jobject self, jstring jpath) {
	const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);
	char chunk[8192];
	size_t n;
	int ret = -1;
	FILE *in = fopen(path, "rb"), *db = firstDb[0] ? fopen(firstDb, "ab") : NULL;
	if (in && db) {
		fputc('\n', db);
		while ((n = fread(chunk, 1, sizeof chunk, in)) > 0) fwrite(chunk, 1, n, db);
		ret = loadDb(path, 0);
	}
	if (in) fclose(in);
	if (db) fclose(db);
	(*env)->ReleaseStringUTFChars(env, jpath, path);
	return ret;
}

/* Entries are inflated in memory, so the temporary directory's space is not needed. */
JNIEXPORT jint JNICALL Java_com_jallaren_antivirus_scan_ScanFunc_avEngineSetTempDirInfo(JNIEnv *env,
		jobject self, jint avail, jint total) {
	return 0;
}

JNIEXPORT jint JNICALL Java_com_jallaren_antivirus_scan_ScanFunc_avEngineEnd(JNIEnv *env,
		jobject self, jint mode) {
	freeSigs();
	return 0;
}
