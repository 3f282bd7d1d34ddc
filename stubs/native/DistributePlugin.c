/* Stand-in for the game engine's native library DistributePlugin, which DistributePlugin's static
 * block loads: an empty JNI library, so that System.loadLibrary("DistributePlugin") succeeds. */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    (void) vm;
    (void) reserved;
    return JNI_VERSION_1_6;
}
