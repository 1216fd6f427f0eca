/*
 * 替代品：代替厂商提供的本地库 javaappconst.so（com.tordevo.sys.jni.AppConstJni 从 classes 目录加载）。
 * getConsts() 返回环境变量 TORDEVO_APPCONSTS 的值（格式 key1__value1||key2__value2），未设置时返回空串。
 * 由 pom.xml 的 exec-maven-plugin 在 process-test-classes 阶段用 gcc 编译到 target/test-classes。
 */
#include <jni.h>
#include <stdlib.h>

JNIEXPORT jstring JNICALL Java_com_tordevo_sys_jni_AppConstJni_getConsts(JNIEnv *env, jobject self)
{
	const char *consts = getenv("TORDEVO_APPCONSTS");
	return (*env)->NewStringUTF(env, consts == NULL ? "" : consts);
}
