/*
 * Stand-in for libeidjni, the card-reading vendor's native library (not to be had): a plain
 * version of the three natives of com.veltefen.jni.EIDReadCardJNI.
 *
 * readCardJNI reads the card through the Java object's eidApdu (SELECT, then READ BINARY), sends
 * "<read id>;<card data hex>" to the card-reading server through eidSendOUT, framed as
 * HexUtil.hexToPacket frames packets (two length bytes big-endian, then the bytes), and returns 999
 * when the server answers 000000, else a negative error code. encryptJNI and SM4DecryptJNI hand
 * their input back unchanged (no cipher here).
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

#define READ_OK 999
#define ERR_CARD (-13012)   /* card did not answer 9000 */
#define ERR_SERVER (-20002) /* no usable answer from the server */

/* SELECT the eID application by name, then READ BINARY (Le 00: all the card holds) */
static const jbyte SELECT_EID[] = {0x00, (jbyte) 0xA4, 0x04, 0x00, 0x08,
                                   (jbyte) 0xA0, 0x00, 0x00, 0x00, 0x03, 0x45, 0x49, 0x44};
static const jbyte READ_BINARY[] = {0x00, (jbyte) 0xB0, 0x00, 0x00, 0x00};

/* Calls a Java method taking byte[] and returning String; the reply as a malloc'd C string or NULL. */
static char *call_bytes(JNIEnv *env, jobject obj, const char *name, const jbyte *data, jsize len) {
    jclass cls = (*env)->GetObjectClass(env, obj);
    jmethodID mid = (*env)->GetMethodID(env, cls, name, "([B)Ljava/lang/String;");
    (*env)->DeleteLocalRef(env, cls);
    if (mid == NULL) {
        return NULL; /* NoSuchMethodError stays pending */
    }
    jbyteArray arr = (*env)->NewByteArray(env, len);
    if (arr == NULL) {
        return NULL;
    }
    (*env)->SetByteArrayRegion(env, arr, 0, len, data);
    jstring reply = (jstring) (*env)->CallObjectMethod(env, obj, mid, arr);
    (*env)->DeleteLocalRef(env, arr);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        return NULL;
    }
    if (reply == NULL) {
        return NULL;
    }
    const char *chars = (*env)->GetStringUTFChars(env, reply, NULL);
    char *out = chars ? strdup(chars) : NULL;
    if (chars) {
        (*env)->ReleaseStringUTFChars(env, reply, chars);
    }
    (*env)->DeleteLocalRef(env, reply);
    return out;
}

/* Sends one APDU; returns the reply hex less its 9000 status word, or NULL when it is not 9000. */
static char *apdu(JNIEnv *env, jobject obj, const jbyte *cmd, jsize len) {
    char *reply = call_bytes(env, obj, "eidApdu", cmd, len);
    size_t n = reply ? strlen(reply) : 0;
    if (n < 4 || strcmp(reply + n - 4, "9000") != 0) {
        free(reply);
        return NULL;
    }
    reply[n - 4] = '\0';
    return reply;
}

/* The server's answer as a result: 000000 is success; an F-led code (F = minus) or ASCII digits
 * (how eidSendOUT reports a dropped or timed-out link) is the error code. */
static jint server_result(const char *hex) {
    if (hex == NULL || hex[0] == '\0') {
        return ERR_SERVER;
    }
    if (strcmp(hex, "000000") == 0) {
        return READ_OK;
    }
    if (hex[0] == 'F') {
        int code = atoi(hex + 1);
        return code > 0 ? -code : ERR_SERVER;
    }
    char text[16];
    size_t n = strlen(hex) / 2;
    if (n >= sizeof(text)) {
        return ERR_SERVER;
    }
    for (size_t i = 0; i < n; i++) {
        char pair[3] = {hex[i * 2], hex[i * 2 + 1], '\0'};
        text[i] = (char) strtol(pair, NULL, 16);
    }
    text[n] = '\0';
    int code = atoi(text);
    return code > 0 ? -code : ERR_SERVER;
}

/*
 * The Java side passes (terminalId, secretKey, reqId, requestCode, timestamp, counter, 1,
 * encryptedFlag, birthDate, bleSn) into these parameters: the read id is the third argument.
 */
JNIEXPORT jint JNICALL Java_com_veltefen_jni_EIDReadCardJNI_readCardJNI(
        JNIEnv *env, jobject obj, jstring reqID, jstring SeID, jstring cardType, jint state,
        jlong SysTime, jint lenth, jint kmode, jint result, jstring msg, jstring rdata) {
    char *selected = apdu(env, obj, SELECT_EID, sizeof(SELECT_EID));
    if (selected == NULL) {
        return ERR_CARD;
    }
    free(selected);
    char *card = apdu(env, obj, READ_BINARY, sizeof(READ_BINARY));
    if (card == NULL || card[0] == '\0') {
        free(card);
        return ERR_CARD;
    }

    const char *readId = cardType ? (*env)->GetStringUTFChars(env, cardType, NULL) : NULL;
    if (readId == NULL) {
        free(card);
        return ERR_SERVER;
    }
    /* packet: length (2 bytes, big-endian), then "<read id>;<card data hex>" */
    size_t idLen = strlen(readId), cardLen = strlen(card);
    size_t bodyLen = idLen + 1 + cardLen;
    jbyte *packet = malloc(bodyLen + 2);
    if (packet == NULL || bodyLen > 0xFFFF) {
        free(packet);
        free(card);
        (*env)->ReleaseStringUTFChars(env, cardType, readId);
        return ERR_SERVER;
    }
    packet[0] = (jbyte) (bodyLen >> 8);
    packet[1] = (jbyte) (bodyLen & 0xFF);
    memcpy(packet + 2, readId, idLen);
    packet[2 + idLen] = ';';
    memcpy(packet + 3 + idLen, card, cardLen);
    (*env)->ReleaseStringUTFChars(env, cardType, readId);
    free(card);

    char *answer = call_bytes(env, obj, "eidSendOUT", packet, (jsize) (bodyLen + 2));
    free(packet);
    jint ret = server_result(answer);
    free(answer);
    return ret;
}

/* No cipher: the input comes back as it is. */
JNIEXPORT jstring JNICALL Java_com_veltefen_jni_EIDReadCardJNI_encryptJNI(
        JNIEnv *env, jobject obj, jstring data, jint mmode) {
    return data;
}

JNIEXPORT jstring JNICALL Java_com_veltefen_jni_EIDReadCardJNI_SM4DecryptJNI(
        JNIEnv *env, jobject obj, jstring data, jint mmode) {
    return data;
}
