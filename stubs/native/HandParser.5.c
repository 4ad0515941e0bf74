/*
 * Stand-in for the device's native library HandParser.5: the H5 binary XML parser and serializer
 * (byte 0 = 0x00) behind binxml.hand.H5XmlParser32/64 and H5XmlSerializer32/64. The codec is
 * HandParser.h.
 */
#define HP_VERSION 0x00
#include "HandParser.h"

HP_PARSER(H5XmlParser32, jint)
HP_PARSER(H5XmlParser64, jlong)
HP_SERIALIZER(H5XmlSerializer32, jint)
HP_SERIALIZER(H5XmlSerializer64, jlong)
