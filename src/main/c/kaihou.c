/*
 * Native memory claim for Operation's release run: mallocNDK takes and touches the requested
 * bytes so the system has to make room for them, and freeNDK gives them back.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

static void *claimed = NULL;
static size_t claimed_size = 0;

JNIEXPORT jlong JNICALL Java_jp_welnotec_kaihoukareshi_Operation_freeNDK(JNIEnv *env, jobject self)
{
	jlong freed = (jlong) claimed_size;
	free(claimed);
	claimed = NULL;
	claimed_size = 0;
	return freed;
}

/* Returns 0 when the bytes cannot be had, else a non-zero handle to them. */
JNIEXPORT jlong JNICALL Java_jp_welnotec_kaihoukareshi_Operation_mallocNDK(JNIEnv *env, jobject self, jlong size)
{
	Java_jp_welnotec_kaihoukareshi_Operation_freeNDK(env, self);
	if (size <= 0) {
		return 0;
	}
	claimed = malloc((size_t) size);
	if (claimed == NULL) {
		return 0;
	}
	memset(claimed, 0x5a, (size_t) size);
	claimed_size = (size_t) size;
	return (jlong) (intptr_t) claimed;
}
