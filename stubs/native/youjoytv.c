/*
 * Stand-in for libyoujoytv, the pay SDK maker's signing library (not its code or algorithm):
 * dontTouchMePlease signs its input with a stand-in key as FNV-1a 64 over key + input, in hex;
 * getToken returns that key. The pay-server stand-in checks tokens the same way.
 */
#include <jni.h>
#include <stdio.h>
#include <stdint.h>
#include <string.h>

static const char *KEY = "standin-key";

static uint64_t fnv(uint64_t h, const char *s)
{
	for (; *s; s++) {
		h ^= (unsigned char)*s;
		h *= 1099511628211ULL;
	}
	return h;
}

JNIEXPORT jstring JNICALL Java_com_ixnonex_tvpay_IxnoNexCommon_dontTouchMePlease(JNIEnv *env, jobject self, jstring str)
{
	const char *in = str ? (*env)->GetStringUTFChars(env, str, NULL) : "";
	uint64_t h = fnv(fnv(14695981039346656037ULL, KEY), in);
	if (str)
		(*env)->ReleaseStringUTFChars(env, str, in);
	char out[17];
	snprintf(out, sizeof out, "%016llx", (unsigned long long)h);
	return (*env)->NewStringUTF(env, out);
}

JNIEXPORT jstring JNICALL Java_com_ixnonex_tvpay_IxnoNexCommon_getToken(JNIEnv *env, jobject self)
{
	return (*env)->NewStringUTF(env, KEY);
}
