/*
 * Stand-in for the native pjsua library (see README): every function that the project binds
 * forwards its arguments through JNI to the static method of the same name on the Java class
 * standin.Pjsua, which holds all the behaviour. Pointers, strings and structures go as long
 * addresses; numbers as they are.
 */
#include <jni.h>
#include <stdint.h>

int pjmedia_add_bandwidth_tias_in_sdp = 1;

static JavaVM *vm;
static jclass cls;

/* The JavaVM is already running in this process, so libjvm is not linked. FindClass runs on the
 * first call, under the class loader of the Java method that made it. */
static JNIEnv *bridge_env(void)
{
	JNIEnv *env = NULL;
	if (!vm) {
		jsize n = 0;
		JNI_GetCreatedJavaVMs(&vm, 1, &n);
	}
	if ((*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_6) != JNI_OK)
		(*vm)->AttachCurrentThreadAsDaemon(vm, (void **) &env, NULL);
	if (!cls) {
		jclass local = (*env)->FindClass(env, "standin/Pjsua");
		if (local)
			cls = (*env)->NewGlobalRef(env, local);
	}
	return env;
}

#define P(a) ((jlong) (intptr_t) (a))

/* Looks the method up once; a missing class or method leaves a Java exception pending. */
#define FWD(name, sig, fail) \
	static jmethodID m; \
	JNIEnv *env = bridge_env(); \
	if (!cls) return fail; \
	if (!m) m = (*env)->GetStaticMethodID(env, cls, name, sig); \
	if (!m) return fail

int pjsua_create(void) {
	FWD("pjsua_create", "()I", 0);
	return (*env)->CallStaticIntMethod(env, cls, m);
}

void pjsua_config_default(void * a0) {
	FWD("pjsua_config_default", "(J)V", );
	(*env)->CallStaticVoidMethod(env, cls, m, P(a0));
}

int pj_rand(void) {
	FWD("pj_rand", "()I", 0);
	return (*env)->CallStaticIntMethod(env, cls, m);
}

int pjmedia_transport_close_intern(void * a0) {
	FWD("pjmedia_transport_close_intern", "(J)I", 0);
	return (*env)->CallStaticIntMethod(env, cls, m, P(a0));
}

void pjsua_logging_config_default(void * a0) {
	FWD("pjsua_logging_config_default", "(J)V", );
	(*env)->CallStaticVoidMethod(env, cls, m, P(a0));
}

void pjsua_media_config_default(void * a0) {
	FWD("pjsua_media_config_default", "(J)V", );
	(*env)->CallStaticVoidMethod(env, cls, m, P(a0));
}

int pjsua_init(void * a0, void * a1, void * a2) {
	FWD("pjsua_init", "(JJJ)I", 0);
	return (*env)->CallStaticIntMethod(env, cls, m, P(a0), P(a1), P(a2));
}

int pjsua_conf_adjust_tx_level(int a0, float a1) {
	FWD("pjsua_conf_adjust_tx_level", "(IF)I", 0);
	return (*env)->CallStaticIntMethod(env, cls, m, a0, a1);
}

int pjsua_conf_adjust_rx_level(int a0, float a1) {
	FWD("pjsua_conf_adjust_rx_level", "(IF)I", 0);
	return (*env)->CallStaticIntMethod(env, cls, m, a0, a1);
}

void * get_rx_data(void * a0) {
	FWD("get_rx_data", "(J)J", 0);
	return (void *) (*env)->CallStaticLongMethod(env, cls, m, P(a0));
}

int pjmedia_snd_set_latency(int a0, int a1) {
	FWD("pjmedia_snd_set_latency", "(II)I", 0);
	return (*env)->CallStaticIntMethod(env, cls, m, a0, a1);
}

void pjsua_transport_config_default(void * a0) {
	FWD("pjsua_transport_config_default", "(J)V", );
	(*env)->CallStaticVoidMethod(env, cls, m, P(a0));
}

int pjsua_transport_create(int a0, void * a1, void * a2) {
	FWD("pjsua_transport_create", "(IJJ)I", 0);
	return (*env)->CallStaticIntMethod(env, cls, m, a0, P(a1), P(a2));
}

int pjsua_codec_set_priority(void * a0, signed char a1) {
	FWD("pjsua_codec_set_priority", "(JB)I", 0);
	return (*env)->CallStaticIntMethod(env, cls, m, P(a0), a1);
}

int pjsua_codec_get_param(void * a0, void * a1) {
	FWD("pjsua_codec_get_param", "(JJ)I", 0);
	return (*env)->CallStaticIntMethod(env, cls, m, P(a0), P(a1));
}

int pjsua_start(void) {
	FWD("pjsua_start", "()I", 0);
	return (*env)->CallStaticIntMethod(env, cls, m);
}

int pjmedia_aud_dev_get_info(int a0, void * a1) {
	FWD("pjmedia_aud_dev_get_info", "(IJ)I", 0);
	return (*env)->CallStaticIntMethod(env, cls, m, a0, P(a1));
}

int pjsua_get_snd_dev(void * a0, void * a1) {
	FWD("pjsua_get_snd_dev", "(JJ)I", 0);
	return (*env)->CallStaticIntMethod(env, cls, m, P(a0), P(a1));
}

int pjsua_set_snd_dev(int a0, int a1) {
	FWD("pjsua_set_snd_dev", "(II)I", 0);
	return (*env)->CallStaticIntMethod(env, cls, m, a0, a1);
}

int pjsua_conf_connect(int a0, int a1) {
	FWD("pjsua_conf_connect", "(II)I", 0);
	return (*env)->CallStaticIntMethod(env, cls, m, a0, a1);
}

int pjsua_conf_get_signal_level(int a0, void * a1, void * a2) {
	FWD("pjsua_conf_get_signal_level", "(IJJ)I", 0);
	return (*env)->CallStaticIntMethod(env, cls, m, a0, P(a1), P(a2));
}

int pjsua_call_dial_dtmf(int a0, void * a1) {
	FWD("pjsua_call_dial_dtmf", "(IJ)I", 0);
	return (*env)->CallStaticIntMethod(env, cls, m, a0, P(a1));
}

int pjsua_call_hangup(int a0, int a1, void * a2, void * a3) {
	FWD("pjsua_call_hangup", "(IIJJ)I", 0);
	return (*env)->CallStaticIntMethod(env, cls, m, a0, a1, P(a2), P(a3));
}

int pjsua_call_answer(int a0, int a1, void * a2, void * a3) {
	FWD("pjsua_call_answer", "(IIJJ)I", 0);
	return (*env)->CallStaticIntMethod(env, cls, m, a0, a1, P(a2), P(a3));
}

int pjsua_call_set_hold(int a0, void * a1) {
	FWD("pjsua_call_set_hold", "(IJ)I", 0);
	return (*env)->CallStaticIntMethod(env, cls, m, a0, P(a1));
}

int pjsua_call_reinvite(int a0, int a1, void * a2) {
	FWD("pjsua_call_reinvite", "(IIJ)I", 0);
	return (*env)->CallStaticIntMethod(env, cls, m, a0, a1, P(a2));
}

int pjsua_call_get_info(int a0, void * a1) {
	FWD("pjsua_call_get_info", "(IJ)I", 0);
	return (*env)->CallStaticIntMethod(env, cls, m, a0, P(a1));
}

int pjsua_call_set_user_data(int a0, void * a1) {
	FWD("pjsua_call_set_user_data", "(IJ)I", 0);
	return (*env)->CallStaticIntMethod(env, cls, m, a0, P(a1));
}

void * pjsua_call_get_user_data(int a0) {
	FWD("pjsua_call_get_user_data", "(I)J", 0);
	return (void *) (*env)->CallStaticLongMethod(env, cls, m, a0);
}

int pjsua_acc_set_user_data(int a0, void * a1) {
	FWD("pjsua_acc_set_user_data", "(IJ)I", 0);
	return (*env)->CallStaticIntMethod(env, cls, m, a0, P(a1));
}

void * pjsua_acc_get_user_data(int a0) {
	FWD("pjsua_acc_get_user_data", "(I)J", 0);
	return (void *) (*env)->CallStaticLongMethod(env, cls, m, a0);
}

void pjsua_acc_config_default(void * a0) {
	FWD("pjsua_acc_config_default", "(J)V", );
	(*env)->CallStaticVoidMethod(env, cls, m, P(a0));
}

int pjsua_acc_add(void * a0, int a1, void * a2) {
	FWD("pjsua_acc_add", "(JIJ)I", 0);
	return (*env)->CallStaticIntMethod(env, cls, m, P(a0), a1, P(a2));
}

int pjsua_acc_modify(int a0, void * a1) {
	FWD("pjsua_acc_modify", "(IJ)I", 0);
	return (*env)->CallStaticIntMethod(env, cls, m, a0, P(a1));
}

int pjsua_acc_set_registration(int a0, int a1) {
	FWD("pjsua_acc_set_registration", "(II)I", 0);
	return (*env)->CallStaticIntMethod(env, cls, m, a0, a1);
}

int pjsua_acc_get_info(int a0, void * a1) {
	FWD("pjsua_acc_get_info", "(IJ)I", 0);
	return (*env)->CallStaticIntMethod(env, cls, m, a0, P(a1));
}

int pjsua_acc_get_config(int a0, void * a1) {
	FWD("pjsua_acc_get_config", "(IJ)I", 0);
	return (*env)->CallStaticIntMethod(env, cls, m, a0, P(a1));
}

int pjsua_call_make_call(int a0, void * a1, void * a2, void * a3, void * a4, void * a5) {
	FWD("pjsua_call_make_call", "(IJJJJJ)I", 0);
	return (*env)->CallStaticIntMethod(env, cls, m, a0, P(a1), P(a2), P(a3), P(a4), P(a5));
}

int pjsua_call_get_count(void) {
	FWD("pjsua_call_get_count", "()I", 0);
	return (*env)->CallStaticIntMethod(env, cls, m);
}

int pjmedia_tonegen_stop(void * a0) {
	FWD("pjmedia_tonegen_stop", "(J)I", 0);
	return (*env)->CallStaticIntMethod(env, cls, m, P(a0));
}

int pjmedia_tonegen_rewind(void * a0) {
	FWD("pjmedia_tonegen_rewind", "(J)I", 0);
	return (*env)->CallStaticIntMethod(env, cls, m, P(a0));
}

int pjsua_acc_get_count(void) {
	FWD("pjsua_acc_get_count", "()I", 0);
	return (*env)->CallStaticIntMethod(env, cls, m);
}

int pjsua_call_get_max_count(void) {
	FWD("pjsua_call_get_max_count", "()I", 0);
	return (*env)->CallStaticIntMethod(env, cls, m);
}

int pjsua_conf_get_active_ports(void) {
	FWD("pjsua_conf_get_active_ports", "()I", 0);
	return (*env)->CallStaticIntMethod(env, cls, m);
}

int pjsua_conf_get_max_ports(void) {
	FWD("pjsua_conf_get_max_ports", "()I", 0);
	return (*env)->CallStaticIntMethod(env, cls, m);
}

int pjmedia_aud_dev_count(void) {
	FWD("pjmedia_aud_dev_count", "()I", 0);
	return (*env)->CallStaticIntMethod(env, cls, m);
}

int pjmedia_aud_dev_refresh(void) {
	FWD("pjmedia_aud_dev_refresh", "()I", 0);
	return (*env)->CallStaticIntMethod(env, cls, m);
}

int pjsua_call_is_active(int a0) {
	FWD("pjsua_call_is_active", "(I)I", 0);
	return (*env)->CallStaticIntMethod(env, cls, m, a0);
}

int pjsua_call_has_media(int a0) {
	FWD("pjsua_call_has_media", "(I)I", 0);
	return (*env)->CallStaticIntMethod(env, cls, m, a0);
}

int pjsua_conf_disconnect(int a0, int a1) {
	FWD("pjsua_conf_disconnect", "(II)I", 0);
	return (*env)->CallStaticIntMethod(env, cls, m, a0, a1);
}

int pjsua_acc_del(int a0) {
	FWD("pjsua_acc_del", "(I)I", 0);
	return (*env)->CallStaticIntMethod(env, cls, m, a0);
}

void pjsua_call_hangup_all(void) {
	FWD("pjsua_call_hangup_all", "()V", );
	(*env)->CallStaticVoidMethod(env, cls, m);
}

int pjmedia_session_get_info(void * a0, void * a1) {
	FWD("pjmedia_session_get_info", "(JJ)I", 0);
	return (*env)->CallStaticIntMethod(env, cls, m, P(a0), P(a1));
}

int pjmedia_session_get_stream_stat(void * a0, int a1, void * a2) {
	FWD("pjmedia_session_get_stream_stat", "(JIJ)I", 0);
	return (*env)->CallStaticIntMethod(env, cls, m, P(a0), a1, P(a2));
}

int pjmedia_vid_tee_add_dst_port2(void * a0, int a1, void * a2) {
	FWD("pjmedia_vid_tee_add_dst_port2", "(JIJ)I", 0);
	return (*env)->CallStaticIntMethod(env, cls, m, P(a0), a1, P(a2));
}

short get_PJ_AF_INET(void) {
	FWD("get_PJ_AF_INET", "()S", 0);
	return (*env)->CallStaticShortMethod(env, cls, m);
}

short get_PJ_AF_INET6(void) {
	FWD("get_PJ_AF_INET6", "()S", 0);
	return (*env)->CallStaticShortMethod(env, cls, m);
}

int pj_sockaddr_init(int a0, void * a1, void * a2, short a3) {
	FWD("pj_sockaddr_init", "(IJJS)I", 0);
	return (*env)->CallStaticIntMethod(env, cls, m, a0, P(a1), P(a2), a3);
}

int pjsua_player_create(void * a0, int a1, void * a2) {
	FWD("pjsua_player_create", "(JIJ)I", 0);
	return (*env)->CallStaticIntMethod(env, cls, m, P(a0), a1, P(a2));
}

int pjsua_player_get_conf_port(int a0) {
	FWD("pjsua_player_get_conf_port", "(I)I", 0);
	return (*env)->CallStaticIntMethod(env, cls, m, a0);
}

int pjmedia_wav_player_set_eof_cb(void * a0, void * a1, void * a2) {
	FWD("pjmedia_wav_player_set_eof_cb", "(JJJ)I", 0);
	return (*env)->CallStaticIntMethod(env, cls, m, P(a0), P(a1), P(a2));
}

int pjsua_destroy(void) {
	FWD("pjsua_destroy", "()I", 0);
	return (*env)->CallStaticIntMethod(env, cls, m);
}

void pjsua_dump(int a0) {
	FWD("pjsua_dump", "(I)V", );
	(*env)->CallStaticVoidMethod(env, cls, m, a0);
}

void pj_pool_release(void * a0) {
	FWD("pj_pool_release", "(J)V", );
	(*env)->CallStaticVoidMethod(env, cls, m, P(a0));
}

int pjmedia_port_destroy(void * a0) {
	FWD("pjmedia_port_destroy", "(J)I", 0);
	return (*env)->CallStaticIntMethod(env, cls, m, P(a0));
}

int pjsua_conf_remove_port(int a0) {
	FWD("pjsua_conf_remove_port", "(I)I", 0);
	return (*env)->CallStaticIntMethod(env, cls, m, a0);
}

int pjsua_call_get_conf_port(int a0) {
	FWD("pjsua_call_get_conf_port", "(I)I", 0);
	return (*env)->CallStaticIntMethod(env, cls, m, a0);
}

int pjsua_player_destroy(int a0) {
	FWD("pjsua_player_destroy", "(I)I", 0);
	return (*env)->CallStaticIntMethod(env, cls, m, a0);
}

int pjsua_conf_add_port(void * a0, void * a1, void * a2) {
	FWD("pjsua_conf_add_port", "(JJJ)I", 0);
	return (*env)->CallStaticIntMethod(env, cls, m, P(a0), P(a1), P(a2));
}

void * pjsua_pool_create(void * a0, long a1, long a2) {
	FWD("pjsua_pool_create", "(JJJ)J", 0);
	return (void *) (*env)->CallStaticLongMethod(env, cls, m, P(a0), a1, a2);
}

int pjsua_call_get_stream_stat(int a0, int a1, void * a2) {
	FWD("pjsua_call_get_stream_stat", "(IIJ)I", 0);
	return (*env)->CallStaticIntMethod(env, cls, m, a0, a1, P(a2));
}

int pjmedia_snd_port_disconnect(void * a0) {
	FWD("pjmedia_snd_port_disconnect", "(J)I", 0);
	return (*env)->CallStaticIntMethod(env, cls, m, P(a0));
}

int pjmedia_snd_port_destroy(void * a0) {
	FWD("pjmedia_snd_port_destroy", "(J)I", 0);
	return (*env)->CallStaticIntMethod(env, cls, m, P(a0));
}

int pjmedia_snd_port_connect(void * a0, void * a1) {
	FWD("pjmedia_snd_port_connect", "(JJ)I", 0);
	return (*env)->CallStaticIntMethod(env, cls, m, P(a0), P(a1));
}

int pjsua_vid_dev_count(void) {
	FWD("pjsua_vid_dev_count", "()I", 0);
	return (*env)->CallStaticIntMethod(env, cls, m);
}

int pjsua_vid_dev_get_info(int a0, void * a1) {
	FWD("pjsua_vid_dev_get_info", "(IJ)I", 0);
	return (*env)->CallStaticIntMethod(env, cls, m, a0, P(a1));
}

int pjsua_vid_codec_get_param(void * a0, void * a1) {
	FWD("pjsua_vid_codec_get_param", "(JJ)I", 0);
	return (*env)->CallStaticIntMethod(env, cls, m, P(a0), P(a1));
}

int pjsua_vid_codec_set_param(void * a0, void * a1) {
	FWD("pjsua_vid_codec_set_param", "(JJ)I", 0);
	return (*env)->CallStaticIntMethod(env, cls, m, P(a0), P(a1));
}

void * pjsua_get_pool_factory(void) {
	FWD("pjsua_get_pool_factory", "()J", 0);
	return (void *) (*env)->CallStaticLongMethod(env, cls, m);
}

int init_tvx_videoconsumer(void * a0) {
	FWD("init_tvx_videoconsumer", "(J)I", 0);
	return (*env)->CallStaticIntMethod(env, cls, m, P(a0));
}

int init_tvx_videoproducer(void * a0) {
	FWD("init_tvx_videoproducer", "(J)I", 0);
	return (*env)->CallStaticIntMethod(env, cls, m, P(a0));
}

void set_video_consumer_factory_callback(void * a0) {
	FWD("set_video_consumer_factory_callback", "(J)V", );
	(*env)->CallStaticVoidMethod(env, cls, m, P(a0));
}

void set_video_producer_factory_callback(void * a0) {
	FWD("set_video_producer_factory_callback", "(J)V", );
	(*env)->CallStaticVoidMethod(env, cls, m, P(a0));
}

void pjmedia_vid_port_param_default(void * a0) {
	FWD("pjmedia_vid_port_param_default", "(J)V", );
	(*env)->CallStaticVoidMethod(env, cls, m, P(a0));
}

int pjmedia_vid_port_connect(void * a0, void * a1, int a2) {
	FWD("pjmedia_vid_port_connect", "(JJI)I", 0);
	return (*env)->CallStaticIntMethod(env, cls, m, P(a0), P(a1), a2);
}

int pjmedia_vid_port_disconnect(void * a0) {
	FWD("pjmedia_vid_port_disconnect", "(J)I", 0);
	return (*env)->CallStaticIntMethod(env, cls, m, P(a0));
}

int pjmedia_vid_port_start(void * a0) {
	FWD("pjmedia_vid_port_start", "(J)I", 0);
	return (*env)->CallStaticIntMethod(env, cls, m, P(a0));
}

int pjmedia_vid_port_stop(void * a0) {
	FWD("pjmedia_vid_port_stop", "(J)I", 0);
	return (*env)->CallStaticIntMethod(env, cls, m, P(a0));
}

int pjmedia_vid_port_is_running(void * a0) {
	FWD("pjmedia_vid_port_is_running", "(J)I", 0);
	return (*env)->CallStaticIntMethod(env, cls, m, P(a0));
}

void * pjmedia_vid_port_get_passive_port(void * a0) {
	FWD("pjmedia_vid_port_get_passive_port", "(J)J", 0);
	return (void *) (*env)->CallStaticLongMethod(env, cls, m, P(a0));
}

void * pjmedia_vid_port_get_stream(void * a0) {
	FWD("pjmedia_vid_port_get_stream", "(J)J", 0);
	return (void *) (*env)->CallStaticLongMethod(env, cls, m, P(a0));
}

void pjmedia_vid_port_destroy(void * a0) {
	FWD("pjmedia_vid_port_destroy", "(J)V", );
	(*env)->CallStaticVoidMethod(env, cls, m, P(a0));
}

int pjmedia_vid_tee_add_dst_port(void * a0, int a1, void * a2) {
	FWD("pjmedia_vid_tee_add_dst_port", "(JIJ)I", 0);
	return (*env)->CallStaticIntMethod(env, cls, m, P(a0), a1, P(a2));
}

int pjmedia_vid_tee_remove_dst_port(void * a0, void * a1) {
	FWD("pjmedia_vid_tee_remove_dst_port", "(JJ)I", 0);
	return (*env)->CallStaticIntMethod(env, cls, m, P(a0), P(a1));
}

int pjmedia_vid_dev_default_param(void * a0, int a1, void * a2) {
	FWD("pjmedia_vid_dev_default_param", "(JIJ)I", 0);
	return (*env)->CallStaticIntMethod(env, cls, m, P(a0), a1, P(a2));
}

int pjmedia_vid_dev_stream_set_cap(void * a0, int a1, void * a2) {
	FWD("pjmedia_vid_dev_stream_set_cap", "(JIJ)I", 0);
	return (*env)->CallStaticIntMethod(env, cls, m, P(a0), a1, P(a2));
}

int pjmedia_vid_dev_refresh(void) {
	FWD("pjmedia_vid_dev_refresh", "()I", 0);
	return (*env)->CallStaticIntMethod(env, cls, m);
}

void * pjsua_get_pjmedia_endpt(void) {
	FWD("pjsua_get_pjmedia_endpt", "()J", 0);
	return (void *) (*env)->CallStaticLongMethod(env, cls, m);
}

int pjmedia_endpt_dump(void * a0) {
	FWD("pjmedia_endpt_dump", "(J)I", 0);
	return (*env)->CallStaticIntMethod(env, cls, m, P(a0));
}

int pjmedia_vid_stream_start(void * a0) {
	FWD("pjmedia_vid_stream_start", "(J)I", 0);
	return (*env)->CallStaticIntMethod(env, cls, m, P(a0));
}

int pjmedia_vid_stream_get_stat(void * a0, void * a1) {
	FWD("pjmedia_vid_stream_get_stat", "(JJ)I", 0);
	return (*env)->CallStaticIntMethod(env, cls, m, P(a0), P(a1));
}

int pjmedia_vid_stream_reset_stat(void * a0) {
	FWD("pjmedia_vid_stream_reset_stat", "(J)I", 0);
	return (*env)->CallStaticIntMethod(env, cls, m, P(a0));
}

int pjmedia_vid_stream_get_stat_jbuf(void * a0, void * a1) {
	FWD("pjmedia_vid_stream_get_stat_jbuf", "(JJ)I", 0);
	return (*env)->CallStaticIntMethod(env, cls, m, P(a0), P(a1));
}

int pjmedia_vid_stream_send_keyframe(void * a0) {
	FWD("pjmedia_vid_stream_send_keyframe", "(J)I", 0);
	return (*env)->CallStaticIntMethod(env, cls, m, P(a0));
}

int pjmedia_vid_codec_mgr_get_default_param(void * a0, void * a1, void * a2) {
	FWD("pjmedia_vid_codec_mgr_get_default_param", "(JJJ)I", 0);
	return (*env)->CallStaticIntMethod(env, cls, m, P(a0), P(a1), P(a2));
}

int pjmedia_vid_codec_mgr_set_default_param(void * a0, void * a1, void * a2) {
	FWD("pjmedia_vid_codec_mgr_set_default_param", "(JJJ)I", 0);
	return (*env)->CallStaticIntMethod(env, cls, m, P(a0), P(a1), P(a2));
}

void * pjmedia_format_get_video_format_detail(void * a0, int a1) {
	FWD("pjmedia_format_get_video_format_detail", "(JI)J", 0);
	return (void *) (*env)->CallStaticLongMethod(env, cls, m, P(a0), a1);
}

void * pjmedia_format_copy(void * a0, void * a1) {
	FWD("pjmedia_format_copy", "(JJ)J", 0);
	return (void *) (*env)->CallStaticLongMethod(env, cls, m, P(a0), P(a1));
}

int pjmedia_vid_stream_pause(void * a0, int a1) {
	FWD("pjmedia_vid_stream_pause", "(JI)I", 0);
	return (*env)->CallStaticIntMethod(env, cls, m, P(a0), a1);
}

int pjmedia_vid_stream_resume(void * a0, int a1) {
	FWD("pjmedia_vid_stream_resume", "(JI)I", 0);
	return (*env)->CallStaticIntMethod(env, cls, m, P(a0), a1);
}

int pjmedia_vid_stream_destroy(void * a0) {
	FWD("pjmedia_vid_stream_destroy", "(J)I", 0);
	return (*env)->CallStaticIntMethod(env, cls, m, P(a0));
}

int pjmedia_vid_stream_get_info(void * a0, void * a1) {
	FWD("pjmedia_vid_stream_get_info", "(JJ)I", 0);
	return (*env)->CallStaticIntMethod(env, cls, m, P(a0), P(a1));
}

int pjmedia_vid_stream_is_running(void * a0, int a1) {
	FWD("pjmedia_vid_stream_is_running", "(JI)I", 0);
	return (*env)->CallStaticIntMethod(env, cls, m, P(a0), a1);
}

int pjsua_enum_codecs(void * a0, void * a1) {
	FWD("pjsua_enum_codecs", "(JJ)I", 0);
	return (*env)->CallStaticIntMethod(env, cls, m, P(a0), P(a1));
}

int pjsua_vid_enum_codecs(void * a0, void * a1) {
	FWD("pjsua_vid_enum_codecs", "(JJ)I", 0);
	return (*env)->CallStaticIntMethod(env, cls, m, P(a0), P(a1));
}

int pjsua_enum_aud_devs(void * a0, void * a1) {
	FWD("pjsua_enum_aud_devs", "(JJ)I", 0);
	return (*env)->CallStaticIntMethod(env, cls, m, P(a0), P(a1));
}

int pjmedia_tonegen_play(void * a0, int a1, void * a2, int a3) {
	FWD("pjmedia_tonegen_play", "(JIJI)I", 0);
	return (*env)->CallStaticIntMethod(env, cls, m, P(a0), a1, P(a2), a3);
}

int pjmedia_snd_port_create(void * a0, int a1, int a2, int a3, int a4, int a5, int a6, int a7, void * a8) {
	FWD("pjmedia_snd_port_create", "(JIIIIIIIJ)I", 0);
	return (*env)->CallStaticIntMethod(env, cls, m, P(a0), a1, a2, a3, a4, a5, a6, a7, P(a8));
}

int pjmedia_snd_port_create_player(void * a0, int a1, int a2, int a3, int a4, int a5, int a6, void * a7) {
	FWD("pjmedia_snd_port_create_player", "(JIIIIIIJ)I", 0);
	return (*env)->CallStaticIntMethod(env, cls, m, P(a0), a1, a2, a3, a4, a5, a6, P(a7));
}

int pjsua_player_get_port(int a0, void * a1) {
	FWD("pjsua_player_get_port", "(IJ)I", 0);
	return (*env)->CallStaticIntMethod(env, cls, m, a0, P(a1));
}

int pjmedia_splitcomb_create(void * a0, int a1, int a2, int a3, int a4, int a5, void * a6) {
	FWD("pjmedia_splitcomb_create", "(JIIIIIJ)I", 0);
	return (*env)->CallStaticIntMethod(env, cls, m, P(a0), a1, a2, a3, a4, a5, P(a6));
}

int pjmedia_splitcomb_create_rev_channel(void * a0, void * a1, int a2, int a3, void * a4) {
	FWD("pjmedia_splitcomb_create_rev_channel", "(JJIIJ)I", 0);
	return (*env)->CallStaticIntMethod(env, cls, m, P(a0), P(a1), a2, a3, P(a4));
}

int pjmedia_tonegen_create2(void * a0, void * a1, int a2, int a3, int a4, int a5, int a6, void * a7) {
	FWD("pjmedia_tonegen_create2", "(JJIIIIIJ)I", 0);
	return (*env)->CallStaticIntMethod(env, cls, m, P(a0), P(a1), a2, a3, a4, a5, a6, P(a7));
}

int pjsua_vid_enum_devs(void * a0, void * a1) {
	FWD("pjsua_vid_enum_devs", "(JJ)I", 0);
	return (*env)->CallStaticIntMethod(env, cls, m, P(a0), P(a1));
}

void pjmedia_format_init_video(void * a0, int a1, int a2, int a3, int a4, int a5) {
	FWD("pjmedia_format_init_video", "(JIIIII)V", );
	(*env)->CallStaticVoidMethod(env, cls, m, P(a0), a1, a2, a3, a4, a5);
}

int pjmedia_vid_port_create(void * a0, void * a1, void * a2) {
	FWD("pjmedia_vid_port_create", "(JJJ)I", 0);
	return (*env)->CallStaticIntMethod(env, cls, m, P(a0), P(a1), P(a2));
}

int pjmedia_vid_tee_create(void * a0, void * a1, int a2, void * a3) {
	FWD("pjmedia_vid_tee_create", "(JJIJ)I", 0);
	return (*env)->CallStaticIntMethod(env, cls, m, P(a0), P(a1), a2, P(a3));
}

int pjmedia_transport_udp_create2(void * a0, void * a1, void * a2, int a3, int a4, void * a5) {
	FWD("pjmedia_transport_udp_create2", "(JJJIIJ)I", 0);
	return (*env)->CallStaticIntMethod(env, cls, m, P(a0), P(a1), P(a2), a3, a4, P(a5));
}

int pjmedia_vid_stream_create(void * a0, void * a1, void * a2, void * a3, void * a4, void * a5) {
	FWD("pjmedia_vid_stream_create", "(JJJJJJ)I", 0);
	return (*env)->CallStaticIntMethod(env, cls, m, P(a0), P(a1), P(a2), P(a3), P(a4), P(a5));
}

int pj_sockaddr_in_init(void * a0, void * a1, short a2) {
	FWD("pj_sockaddr_in_init", "(JJS)I", 0);
	return (*env)->CallStaticIntMethod(env, cls, m, P(a0), P(a1), a2);
}

int pjmedia_vid_stream_get_port(void * a0, int a1, void * a2) {
	FWD("pjmedia_vid_stream_get_port", "(JIJ)I", 0);
	return (*env)->CallStaticIntMethod(env, cls, m, P(a0), a1, P(a2));
}

int pjmedia_vid_codec_mgr_enum_codecs(void * a0, void * a1, void * a2, void * a3) {
	FWD("pjmedia_vid_codec_mgr_enum_codecs", "(JJJJ)I", 0);
	return (*env)->CallStaticIntMethod(env, cls, m, P(a0), P(a1), P(a2), P(a3));
}

int pjmedia_video_format_mgr_create(void * a0, int a1, int a2, void * a3) {
	FWD("pjmedia_video_format_mgr_create", "(JIIJ)I", 0);
	return (*env)->CallStaticIntMethod(env, cls, m, P(a0), a1, a2, P(a3));
}

void * pj_strerror(int a0, void * a1, int a2) {
	FWD("pj_strerror", "(IJI)J", 0);
	return (void *) (*env)->CallStaticLongMethod(env, cls, m, a0, P(a1), a2);
}
