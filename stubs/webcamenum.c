/*
 * Stand-in for the native webcam enumeration library `webcamenum` that webcamlister loads.
 * getdevices lists the Video4Linux devices' names as the kernel shows them in sysfs
 * (/sys/class/video4linux/<device>/name, devices in natural order of their entry names) and
 * writes them into buf, each ended by a line break. It returns the number of bytes written,
 * 0 when there is no device; a name that would not fit in buf, and all after it, is left out.
 * QUARIVIA_V4L_SYSFS, when set, names another folder laid out the same way, so that a run can
 * give it devices.
 */
#define _GNU_SOURCE
#include <dirent.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <jni.h>

static int readname(const char *root, const char *entry, char *name, int size)
{
	char path[4096];
	FILE *f;
	int len;
	snprintf(path, sizeof(path), "%s/%s/name", root, entry);
	f = fopen(path, "r");
	if (f == NULL) return 0;
	if (fgets(name, size, f) == NULL) name[0] = 0;
	fclose(f);
	len = (int) strlen(name);
	while (len > 0 && (name[len - 1] == '\n' || name[len - 1] == '\r' || name[len - 1] == ' ')) name[--len] = 0;
	return len;
}

JNIEXPORT jint JNICALL Java_quarivia_webcamlister_getdevices(JNIEnv *env, jclass cls, jbyteArray buf)
{
	const char *root = getenv("QUARIVIA_V4L_SYSFS");
	struct dirent **list = NULL;
	char name[1024];
	jint size, pos = 0;
	int count, i, len, full = 0;
	if (buf == NULL) return 0;
	if (root == NULL || root[0] == 0) root = "/sys/class/video4linux";
	size = (*env)->GetArrayLength(env, buf);
	count = scandir(root, &list, NULL, versionsort);
	if (count < 0) return 0;
	for (i = 0; i < count; i++)
	{
		if (list[i]->d_name[0] != '.')
		{
			len = readname(root, list[i]->d_name, name, sizeof(name));
			if (len > 0 && pos + len + 1 > size) full = 1;
			if (len > 0 && !full)
			{
				name[len] = '\n';
				(*env)->SetByteArrayRegion(env, buf, pos, len + 1, (const jbyte *) name);
				pos += len + 1;
			}
		}
		free(list[i]);
	}
	free(list);
	return pos;
}
