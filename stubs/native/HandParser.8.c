/*
 * Stand-in for the device's native library HandParser.8: the H8 binary XML parser and serializer
 * (byte 0 = 0x01) behind binxml.hand.H8XmlParser32/64 and H8XmlSerializer32/64. The codec is
 * HandParser.h.
 */
#define HP_VERSION 0x01
#include "HandParser.h"

HP_PARSER(H8XmlParser32, jint)
HP_PARSER(H8XmlParser64, jlong)
HP_SERIALIZER(H8XmlSerializer32, jint)
HP_SERIALIZER(H8XmlSerializer64, jlong)
