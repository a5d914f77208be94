/*
 * Stand-in for the VPN's native tunnel engine (libandroidbridge: strongSwan's charon with its
 * Android bridge), which is a device-level engine that is not rebuilt here. It has the engine's
 * three JNI entry points and drives the Java side the way the engine does once an IKEv2/EAP
 * session is up: it reads the profile that initiate() gets, hands the tunnel settings to the
 * BuilderAdapter (address, DNS server, route, MTU), establishes the tunnel and reports the
 * status (CharonVpnServiceProxy.updateStatus codes: 1 up, 3 auth error, 5 lookup error,
 * 8 generic error, 9 down). No IKE traffic is exchanged. Plain C, built by the pom with gcc.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <unistd.h>

#define UP 1
#define AUTH_ERROR 3
#define LOOKUP_ERROR 5
#define GENERIC_ERROR 8
#define DOWN 9

static jobject builder;
static int tun_fd = -1;
static char log_path[512];

static void log_line(const char *what, const char *detail)
{
	FILE *log = log_path[0] ? fopen(log_path, "a") : NULL;
	if (log) {
		fprintf(log, "%s %s\n", what, detail);
		fclose(log);
	}
}

static void update_status(JNIEnv *env, jobject proxy, int status)
{
	jclass cls = (*env)->GetObjectClass(env, proxy);
	jmethodID method = (*env)->GetMethodID(env, cls, "updateStatus", "(I)V");
	if (method) {
		(*env)->CallVoidMethod(env, proxy, method, status);
	}
}

/* calls a builder method returning boolean or int; a Java exception counts as failure */
static jint call_builder(JNIEnv *env, const char *name, const char *sig, const char *text, jint number)
{
	jclass cls = (*env)->GetObjectClass(env, builder);
	jmethodID method = (*env)->GetMethodID(env, cls, name, sig);
	jint result = -1;
	if (method) {
		jstring str = text ? (*env)->NewStringUTF(env, text) : NULL;
		if (strcmp(sig, "()I") == 0) {
			result = (*env)->CallIntMethod(env, builder, method);
		} else if (text && strcmp(sig, "(Ljava/lang/String;I)Z") == 0) {
			result = (*env)->CallBooleanMethod(env, builder, method, str, number) ? 1 : -1;
		} else if (text) {
			result = (*env)->CallBooleanMethod(env, builder, method, str) ? 1 : -1;
		} else {
			result = (*env)->CallBooleanMethod(env, builder, method, number) ? 1 : -1;
		}
	}
	if ((*env)->ExceptionCheck(env)) {
		(*env)->ExceptionDescribe(env);
		result = -1;
	}
	if (result < 0) {
		log_line("failed", name);
	}
	return result;
}

/*
 * Finds section.key in the profile ("section {" ... "}" blocks of key="value" lines, \ escaping
 * " and \) and copies its unescaped value into out; an absent key gives "".
 */
static void profile_value(const char *profile, const char *section, const char *key, char *out, size_t size)
{
	const char *line = profile;
	int depth = 0, in_section = 0;
	size_t klen = strlen(key), slen = strlen(section);

	out[0] = '\0';
	while (line && *line) {
		const char *end = strchr(line, '\n');
		size_t len = end ? (size_t)(end - line) : strlen(line);

		if (len >= 2 && line[len - 1] == '{') {
			depth++;
			in_section = depth == 1 && len == slen + 2 && strncmp(line, section, slen) == 0;
		} else if (len == 1 && line[0] == '}') {
			depth--;
			in_section = 0;
		} else if (in_section && len > klen + 2 && strncmp(line, key, klen) == 0 && line[klen] == '=') {
			const char *p = line + klen + 2; /* past =" */
			size_t n = 0;
			while (p < line + len - 1 && n + 1 < size) {
				if (*p == '\\') {
					p++;
				}
				out[n++] = *p++;
			}
			out[n] = '\0';
			return;
		}
		line = end ? end + 1 : NULL;
	}
}

JNIEXPORT jboolean JNICALL Java_co_mellevel_lib_strongswan_CharonVpnServiceProxy_initializeCharon(
	JNIEnv *env, jobject proxy, jobject adapter, jstring logfile, jint loglevel, jstring appdir)
{
	const char *path = (*env)->GetStringUTFChars(env, logfile, NULL);
	snprintf(log_path, sizeof(log_path), "%s", path ? path : "");
	(*env)->ReleaseStringUTFChars(env, logfile, path);

	builder = (*env)->NewGlobalRef(env, adapter);
	log_line("initialized", log_path);
	return builder != NULL;
}

JNIEXPORT void JNICALL Java_co_mellevel_lib_strongswan_CharonVpnServiceProxy_initiate(
	JNIEnv *env, jobject proxy, jstring jprofile)
{
	char server[256], user[256], password[256], type[64];
	const char *profile = (*env)->GetStringUTFChars(env, jprofile, NULL);

	profile_value(profile, "connection", "server", server, sizeof(server));
	profile_value(profile, "connection", "username", user, sizeof(user));
	profile_value(profile, "connection", "password", password, sizeof(password));
	profile_value(profile, "connection", "type", type, sizeof(type));
	(*env)->ReleaseStringUTFChars(env, jprofile, profile);

	log_line("initiate", server);
	if (!server[0]) {
		update_status(env, proxy, LOOKUP_ERROR);
		return;
	}
	if (strcmp(type, "ikev2-eap") != 0 || !user[0] || !password[0]) {
		update_status(env, proxy, AUTH_ERROR);
		return;
	}
	if (call_builder(env, "addAddress", "(Ljava/lang/String;I)Z", "10.9.0.2", 32) < 0 ||
	    call_builder(env, "addDnsServer", "(Ljava/lang/String;)Z", "10.9.0.1", 0) < 0 ||
	    call_builder(env, "addRoute", "(Ljava/lang/String;I)Z", "0.0.0.0", 0) < 0 ||
	    call_builder(env, "setMtu", "(I)Z", NULL, 1400) < 0 ||
	    (tun_fd = call_builder(env, "establish", "()I", NULL, 0)) < 0) {
		update_status(env, proxy, GENERIC_ERROR);
		return;
	}
	log_line("up", server);
	update_status(env, proxy, UP);
}

JNIEXPORT void JNICALL Java_co_mellevel_lib_strongswan_CharonVpnServiceProxy_deinitializeCharon(
	JNIEnv *env, jobject proxy)
{
	if (tun_fd >= 0) {
		close(tun_fd);
		tun_fd = -1;
	}
	if (builder) {
		(*env)->DeleteGlobalRef(env, builder);
		builder = NULL;
	}
	log_line("down", "");
	update_status(env, proxy, DOWN);
}
