/*
 * Stand-in for the app's native library libNativeKit (com.elvania.ffmpeg.NativeKit.run): instead
 * of a bundled ffmpeg it runs the machine's ffmpeg with the same argv, argv[0] being "ffmpeg".
 * Debian's ffmpeg refuses concat lists of absolute paths, so "-safe 0" is put before the input
 * that follows "-f concat". Returns true when ffmpeg exits with status 0.
 */
#include <jni.h>
#include <errno.h>
#include <fcntl.h>
#include <stdlib.h>
#include <string.h>
#include <sys/wait.h>
#include <unistd.h>

JNIEXPORT jboolean JNICALL
Java_com_elvania_ffmpeg_NativeKit_run(JNIEnv *env, jobject self, jobjectArray command)
{
    jsize n = (*env)->GetArrayLength(env, command);
    char **argv = calloc((size_t) n * 2 + 3, sizeof(char *));
    int argc = 0;
    for (jsize i = 0; i < n; i++) {
        jstring s = (jstring) (*env)->GetObjectArrayElement(env, command, i);
        const char *c = (*env)->GetStringUTFChars(env, s, NULL);
        argv[argc++] = strdup(c);
        (*env)->ReleaseStringUTFChars(env, s, c);
        (*env)->DeleteLocalRef(env, s);
        if (argc >= 2 && strcmp(argv[argc - 2], "-f") == 0 && strcmp(argv[argc - 1], "concat") == 0) {
            argv[argc++] = strdup("-safe");
            argv[argc++] = strdup("0");
        }
    }
    argv[argc] = NULL;

    int status = -1;
    pid_t pid = fork();
    if (pid == 0) {
        int in = open("/dev/null", O_RDONLY);
        int out = open("/dev/null", O_WRONLY);
        dup2(in, 0);
        dup2(out, 1);
        dup2(out, 2);
        execvp("ffmpeg", argv);
        _exit(127);
    }
    if (pid > 0) {
        while (waitpid(pid, &status, 0) < 0 && errno == EINTR) {
        }
    }
    for (int i = 0; i < argc; i++) free(argv[i]);
    free(argv);
    return pid > 0 && WIFEXITED(status) && WEXITSTATUS(status) == 0;
}
