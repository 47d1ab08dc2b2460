/*
 * Stand-in for the native library "xtea" that com.bravinix.xteajni.xtealib loads: the XTEA block
 * cipher (32 cycles, 16-byte key, 8-byte blocks, words little-endian like the packet header) over a
 * whole buffer. Encryption pads the data to a whole number of blocks, each pad byte holding the
 * pad's length (1 to 8); decryption takes the pad off again.
 *   xTEAEncryptWithKey(in, length, key, out): out needs length + 8 bytes; returns the bytes written.
 *   xTEADecryptWithKey(in, length, key, out): out needs length bytes; returns the plain length,
 *   or -1 when length is not a whole number of blocks or the pad is wrong (a wrong key).
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#define DELTA 0x9E3779B9u
#define CYCLES 32

static uint32_t get32(const uint8_t *p)
{
	return p[0] | (p[1] << 8) | (p[2] << 16) | ((uint32_t) p[3] << 24);
}

static void put32(uint8_t *p, uint32_t v)
{
	p[0] = v; p[1] = v >> 8; p[2] = v >> 16; p[3] = v >> 24;
}

static void encipher(uint8_t *block, const uint32_t k[4])
{
	uint32_t v0 = get32(block), v1 = get32(block + 4), sum = 0;
	for (int i = 0; i < CYCLES; i++) {
		v0 += (((v1 << 4) ^ (v1 >> 5)) + v1) ^ (sum + k[sum & 3]);
		sum += DELTA;
		v1 += (((v0 << 4) ^ (v0 >> 5)) + v0) ^ (sum + k[(sum >> 11) & 3]);
	}
	put32(block, v0); put32(block + 4, v1);
}

static void decipher(uint8_t *block, const uint32_t k[4])
{
	uint32_t v0 = get32(block), v1 = get32(block + 4), sum = DELTA * CYCLES;
	for (int i = 0; i < CYCLES; i++) {
		v1 -= (((v0 << 4) ^ (v0 >> 5)) + v0) ^ (sum + k[(sum >> 11) & 3]);
		sum -= DELTA;
		v0 -= (((v1 << 4) ^ (v1 >> 5)) + v1) ^ (sum + k[sum & 3]);
	}
	put32(block, v0); put32(block + 4, v1);
}

static int read_key(JNIEnv *env, jbyteArray key, uint32_t k[4])
{
	uint8_t raw[16];
	if (key == NULL || (*env)->GetArrayLength(env, key) < 16)
		return 0;
	(*env)->GetByteArrayRegion(env, key, 0, 16, (jbyte *) raw);
	for (int i = 0; i < 4; i++)
		k[i] = get32(raw + 4 * i);
	return 1;
}

JNIEXPORT jint JNICALL Java_com_bravinix_xteajni_xtealib_xTEAEncryptWithKey(JNIEnv *env, jclass cls,
		jbyteArray in, jint length, jbyteArray key, jbyteArray out)
{
	uint32_t k[4];
	if (in == NULL || out == NULL || length < 0 || length > (*env)->GetArrayLength(env, in) || !read_key(env, key, k))
		return -1;
	int pad = 8 - length % 8, total = length + pad;
	if ((*env)->GetArrayLength(env, out) < total)
		return -1;
	uint8_t *buf = malloc(total);
	(*env)->GetByteArrayRegion(env, in, 0, length, (jbyte *) buf);
	memset(buf + length, pad, pad);
	for (int i = 0; i < total; i += 8)
		encipher(buf + i, k);
	(*env)->SetByteArrayRegion(env, out, 0, total, (jbyte *) buf);
	free(buf);
	return total;
}

JNIEXPORT jint JNICALL Java_com_bravinix_xteajni_xtealib_xTEADecryptWithKey(JNIEnv *env, jclass cls,
		jbyteArray in, jint length, jbyteArray key, jbyteArray out)
{
	uint32_t k[4];
	if (in == NULL || out == NULL || length <= 0 || length % 8 != 0 || length > (*env)->GetArrayLength(env, in)
			|| !read_key(env, key, k))
		return -1;
	uint8_t *buf = malloc(length);
	(*env)->GetByteArrayRegion(env, in, 0, length, (jbyte *) buf);
	for (int i = 0; i < length; i += 8)
		decipher(buf + i, k);
	int pad = buf[length - 1];
	int plain = length - pad;
	for (int i = plain; i < length && pad >= 1 && pad <= 8; i++)
		if (buf[i] != pad)
			pad = 0;
	if (pad < 1 || pad > 8 || (*env)->GetArrayLength(env, out) < plain) {
		free(buf);
		return -1;
	}
	(*env)->SetByteArrayRegion(env, out, 0, plain, (jbyte *) buf);
	free(buf);
	return plain;
}
