/*
 * Stand-in for the native libraries that only need to load: simpleconfiglib (Realtek SimpleConfig device
 * provisioning, loaded by TestWifiDirect), openh264 (Cisco's H.264 codec) and WulianICamOpenH264 (the
 * vendor's decoder on it), both loaded by TestOSSUI. The build compiles this file once under each name.
 * Nothing of them is called from Java, so they hold nothing but this version check.
 */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
	return JNI_VERSION_1_6;
}
