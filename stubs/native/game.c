/*
 * Stand-in for the game engine's native library (not the engine: no Lua VM, no renderer). It
 * keeps the engine's shared dictionary in memory (table -> key -> string or int), and call_lua
 * prints the Lua function it would call, with the call id and result that
 * HandlerManager.luaCallEvent wrote, so a run shows what Lua receives. nativeCloseIme records
 * the text that the input box handed back (dictionary "Ime", keys "text" and "done").
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

struct entry {
	char *table, *key, *value;
	struct entry *next;
};

static struct entry *dict;

static struct entry *find(const char *table, const char *key)
{
	for (struct entry *e = dict; e; e = e->next)
		if (!strcmp(e->table, table) && !strcmp(e->key, key))
			return e;
	return NULL;
}

static void put(const char *table, const char *key, const char *value)
{
	struct entry *e = find(table, key);
	if (!e) {
		e = calloc(1, sizeof *e);
		e->table = strdup(table);
		e->key = strdup(key);
		e->next = dict;
		dict = e;
	} else {
		free(e->value);
	}
	e->value = value ? strdup(value) : NULL;
}

static const char *get(const char *table, const char *key)
{
	struct entry *e = find(table, key);
	return e ? e->value : NULL;
}

#define UTF(s) ((s) ? (*env)->GetStringUTFChars(env, (s), NULL) : NULL)
#define FREE(s, c) do { if (s) (*env)->ReleaseStringUTFChars(env, (s), (c)); } while (0)

JNIEXPORT jstring JNICALL Java_com_lanveria_made_AppActivity_dict_1get_1string(JNIEnv *env, jclass cls, jstring t, jstring k)
{
	const char *ct = UTF(t), *ck = UTF(k);
	const char *v = ct && ck ? get(ct, ck) : NULL;
	jstring r = v ? (*env)->NewStringUTF(env, v) : NULL;
	FREE(t, ct);
	FREE(k, ck);
	return r;
}

JNIEXPORT void JNICALL Java_com_lanveria_made_AppActivity_dict_1set_1string(JNIEnv *env, jclass cls, jstring t, jstring k, jstring v)
{
	const char *ct = UTF(t), *ck = UTF(k), *cv = UTF(v);
	if (ct && ck)
		put(ct, ck, cv);
	FREE(t, ct);
	FREE(k, ck);
	FREE(v, cv);
}

JNIEXPORT jint JNICALL Java_com_lanveria_made_AppActivity_dict_1get_1int(JNIEnv *env, jclass cls, jstring t, jstring k, jint def)
{
	const char *ct = UTF(t), *ck = UTF(k);
	const char *v = ct && ck ? get(ct, ck) : NULL;
	jint r = v && *v ? (jint)strtol(v, NULL, 10) : def;
	FREE(t, ct);
	FREE(k, ck);
	return r;
}

JNIEXPORT void JNICALL Java_com_lanveria_made_AppActivity_dict_1set_1int(JNIEnv *env, jclass cls, jstring t, jstring k, jint v)
{
	char buf[16];
	snprintf(buf, sizeof buf, "%d", (int)v);
	const char *ct = UTF(t), *ck = UTF(k);
	if (ct && ck)
		put(ct, ck, buf);
	FREE(t, ct);
	FREE(k, ck);
}

JNIEXPORT void JNICALL Java_com_lanveria_made_AppActivity_call_1lua(JNIEnv *env, jclass cls, jstring f)
{
	const char *cf = UTF(f);
	const char *id = get("LuaEventCall", "LuaEventCall");
	if (cf && !strcmp(cf, "event_call") && id) {
		char key[512];
		snprintf(key, sizeof key, "%s_result", id);
		const char *code = get(id, "CallResult"), *result = get(id, key);
		int ok = code && !strcmp(code, "0");
		printf("call_lua %s %s CallResult=%s %s\n", cf, id, code ? code : "", ok && result ? result : "");
	} else {
		printf("call_lua %s\n", cf ? cf : "");
	}
	fflush(stdout);
	FREE(f, cf);
}

JNIEXPORT void JNICALL Java_com_lanveria_made_AppActivity_nativeCloseIme(JNIEnv *env, jclass cls, jstring text, jint done)
{
	const char *ct = UTF(text);
	char buf[16];
	snprintf(buf, sizeof buf, "%d", (int)done);
	put("Ime", "text", ct ? ct : "");
	put("Ime", "done", buf);
	printf("ime %s \"%s\"\n", done ? "done" : "cancel", ct ? ct : "");
	fflush(stdout);
	FREE(text, ct);
}
