/* libgalab: AssistantUtil.getpathsize, the size of a file tree in KB. */
#include <jni.h>
#include <dirent.h>
#include <limits.h>
#include <string.h>
#include <sys/stat.h>

/*
 * Sums the sizes of regular files below buf (a path of len chars), without following symbolic
 * links. Child names are appended to buf in place, so one buffer serves the whole walk.
 */
static long long tree_size(char *buf, size_t len)
{
	struct stat st;
	if (lstat(buf, &st) != 0)
		return 0;
	if (S_ISREG(st.st_mode))
		return st.st_size;
	if (!S_ISDIR(st.st_mode))
		return 0;
	DIR *dir = opendir(buf);
	if (dir == NULL)
		return 0;
	long long total = 0;
	struct dirent *entry;
	while ((entry = readdir(dir)) != NULL) {
		size_t n = strlen(entry->d_name);
		if (strcmp(entry->d_name, ".") == 0 || strcmp(entry->d_name, "..") == 0 || len + n + 2 > PATH_MAX)
			continue;
		buf[len] = '/';
		memcpy(buf + len + 1, entry->d_name, n + 1);
		total += tree_size(buf, len + n + 1);
	}
	buf[len] = '\0';
	closedir(dir);
	return total;
}

JNIEXPORT jlong JNICALL
Java_com_privira_battery_util_AssistantUtil_getpathsize(JNIEnv *env, jobject thiz, jstring path)
{
	char buf[PATH_MAX];
	if (path == NULL)
		return 0;
	const char *p = (*env)->GetStringUTFChars(env, path, NULL);
	if (p == NULL)
		return 0;
	size_t len = strlen(p);
	long long size = 0;
	if (len < PATH_MAX) {
		memcpy(buf, p, len + 1);
		size = tree_size(buf, len);
	}
	(*env)->ReleaseStringUTFChars(env, path, p);
	return (jlong) (size / 1024);
}
