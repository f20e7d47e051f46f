/*
 * Stand-in for the native game library libnative.so (the shell's renderer and game), which is not
 * rebuilt here. It implements the natives of com.telrozo.PVRShell.PVRShell and no more: it keeps
 * the ints set by id, answers true, and writes each call as one line to standard error
 * and, once SetWritePath has named the app's write folder, to native.log there.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define PREFS 1024 /* the ids PVRShell names reach prefAppPathName, 1000 */
#define KEY_BACK 0x124 /* KeyTypekBack: released, it quits the shell */
#define NATIVE(type, name) JNIEXPORT type JNICALL Java_com_telrozo_PVRShell_PVRShell_##name

static int ints[PREFS];
static FILE *log_file;
static int quit;

static void say(const char *format, ...) {
	char line[8192];
	va_list args;
	va_start(args, format);
	vsnprintf(line, sizeof line, format, args);
	va_end(args);
	fprintf(stderr, "%s\n", line);
	if (log_file) {
		fprintf(log_file, "%s\n", line);
		fflush(log_file);
	}
}

static char *copy(JNIEnv *env, jstring value) {
	const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
	char *result = strdup(chars);
	(*env)->ReleaseStringUTFChars(env, value, chars);
	return result;
}

static int known(jint id) {
	return id >= 0 && id < PREFS;
}

#define ANSWER_TRUE(name) \
	NATIVE(jboolean, name)(JNIEnv *env, jclass cls) { say(#name); return JNI_TRUE; }

ANSWER_TRUE(InitApplication)
ANSWER_TRUE(InitView)
ANSWER_TRUE(ReleaseView)
ANSWER_TRUE(EnterBackground)
ANSWER_TRUE(EnterForeground)
ANSWER_TRUE(QuitApplication)
ANSWER_TRUE(MemoryWarning)

NATIVE(jboolean, Init)(JNIEnv *env, jclass cls) {
	for (int i = 0; i < PREFS; i++)
		ints[i] = 0;
	if (log_file)
		fclose(log_file);
	log_file = NULL;
	quit = 0;
	say("Init");
	return JNI_TRUE;
}

NATIVE(jboolean, RenderScene)(JNIEnv *env, jclass cls) {
	say("RenderScene");
	return !quit;
}

NATIVE(jboolean, SetInt)(JNIEnv *env, jclass cls, jint id, jint value) {
	say("SetInt %d %d", id, value);
	if (known(id))
		ints[id] = value;
	return JNI_TRUE;
}

NATIVE(jboolean, SetString)(JNIEnv *env, jclass cls, jint id, jstring value) {
	char *chars = copy(env, value);
	say("SetString %d %s", id, chars);
	free(chars);
	return JNI_TRUE;
}

NATIVE(jint, GetInt)(JNIEnv *env, jclass cls, jint id) {
	say("GetInt %d", id);
	return known(id) ? ints[id] : 0;
}

NATIVE(jboolean, GetBool)(JNIEnv *env, jclass cls, jint id) {
	say("GetBool %d", id);
	return known(id) && ints[id] != 0;
}

NATIVE(jboolean, IsDefined)(JNIEnv *env, jclass cls, jstring var) {
	char *chars = copy(env, var);
	say("IsDefined %s", chars);
	free(chars);
	return JNI_FALSE;
}

NATIVE(void, SetWritePath)(JNIEnv *env, jclass cls, jstring path) {
	char *chars = copy(env, path), name[4096];
	snprintf(name, sizeof name, "%snative.log", chars);
	if (log_file)
		fclose(log_file);
	log_file = fopen(name, "a");
	say("SetWritePath %s", chars);
	free(chars);
}

NATIVE(void, SetReadPath)(JNIEnv *env, jclass cls, jstring path) {
	char *chars = copy(env, path);
	say("SetReadPath %s", chars);
	free(chars);
}

NATIVE(void, OnTouchData)(JNIEnv *env, jclass cls, jfloat x, jfloat y, jint id, jint state) {
	say("OnTouchData %g %g %d %d", x, y, id, state);
}

NATIVE(void, KeyPressed)(JNIEnv *env, jclass cls, jint code) {
	say("KeyPressed %d", code);
}

NATIVE(void, OnKeyData)(JNIEnv *env, jclass cls, jint key, jint state) {
	say("OnKeyData %d %d", key, state);
	if (key == KEY_BACK && state == 0)
		quit = 1;
}

NATIVE(void, RegisterExpansionFiles)(JNIEnv *env, jclass cls, jstring main, jstring patch) {
	char *main_name = copy(env, main), *patch_name = copy(env, patch);
	say("RegisterExpansionFiles %s %s", main_name, patch_name);
	free(main_name);
	free(patch_name);
}

NATIVE(void, SetReadAndWritePath)(JNIEnv *env, jclass cls, jstring source, jstring external, jstring data) {
	char *source_path = copy(env, source), *external_path = copy(env, external), *data_path = copy(env, data);
	say("SetReadAndWritePath %s %s %s", source_path, external_path, data_path);
	free(source_path);
	free(external_path);
	free(data_path);
}

NATIVE(void, SetAccelerometer)(JNIEnv *env, jclass cls, jfloat x, jfloat y, jfloat z) {
	say("SetAccelerometer %g %g %g", x, y, z);
}
