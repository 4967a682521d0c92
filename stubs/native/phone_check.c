/*
 * Stand-in for the native library phone_check (libphone_check.so), the JNI side of
 * com.talletro.icam.ui.activity.login.PhoneCheck, for the calls the app makes (initSV, getAlpha3, isValid):
 * mobile number checks from a small table of countries. The table is fixed, so initSV has nothing to build.
 * A number is checked as the national number without the country code: digits only, a length in the
 * country's range and one of its mobile prefixes.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>

struct country {
	const char *alpha3;
	int code;
	int min_len;
	int max_len;
	const char *prefixes; /* comma-separated leading digits of a mobile number */
};

static const struct country COUNTRIES[] = {
	{ "CHN", 86, 11, 11, "13,14,15,16,17,18,19" },
	{ "USA", 1, 10, 10, "2,3,4,5,6,7,8,9" },
	{ "CAN", 1, 10, 10, "2,3,4,5,6,7,8,9" },
	{ "GBR", 44, 10, 10, "7" },
	{ "FRA", 33, 9, 9, "6,7" },
	{ "DEU", 49, 10, 11, "15,16,17" },
	{ "JPN", 81, 10, 10, "70,80,90" },
	{ "IND", 91, 10, 10, "6,7,8,9" },
	{ "HKG", 852, 8, 8, "5,6,9" },
	{ "MAC", 853, 8, 8, "6" },
	{ "TWN", 886, 9, 9, "9" },
	{ "KOR", 82, 9, 10, "1" },
	{ "SGP", 65, 8, 8, "8,9" },
	{ "AUS", 61, 9, 9, "4" },
	{ "RUS", 7, 10, 10, "9" },
	{ "ITA", 39, 9, 10, "3" },
	{ "ESP", 34, 9, 9, "6,7" },
};
#define COUNTRY_COUNT (sizeof(COUNTRIES) / sizeof(COUNTRIES[0]))

static const struct country *country_of(const char *alpha3)
{
	size_t i;
	for (i = 0; i < COUNTRY_COUNT; i++)
		if (strcasecmp(COUNTRIES[i].alpha3, alpha3) == 0)
			return &COUNTRIES[i];
	return NULL;
}

static int valid_number(const struct country *c, const char *number)
{
	size_t len = strlen(number), i, n;
	const char *p = c->prefixes;
	if ((int) len < c->min_len || (int) len > c->max_len)
		return 0;
	for (i = 0; i < len; i++)
		if (number[i] < '0' || number[i] > '9')
			return 0;
	while (*p != '\0') {
		n = strcspn(p, ",");
		if (n > 0 && strncmp(number, p, n) == 0)
			return 1;
		p += n;
		if (*p == ',')
			p++;
	}
	return 0;
}

/* The country whose calling code is the longest leading part of the digits ("+" or "00" first is skipped). */
static const char *alpha3_of(const char *number)
{
	char digits[8];
	size_t n = 0;
	int len;
	size_t i;
	if (number[0] == '+')
		number++;
	else if (number[0] == '0' && number[1] == '0')
		number += 2;
	while (n < 3 && number[n] >= '0' && number[n] <= '9') {
		digits[n] = number[n];
		n++;
	}
	for (len = (int) n; len > 0; len--) {
		int code;
		digits[len] = '\0';
		code = atoi(digits);
		for (i = 0; i < COUNTRY_COUNT; i++)
			if (COUNTRIES[i].code == code)
				return COUNTRIES[i].alpha3;
	}
	return "";
}

JNIEXPORT jstring JNICALL Java_com_talletro_icam_ui_activity_login_PhoneCheck_getAlpha3(JNIEnv *env, jclass cls, jstring phonenum)
{
	const char *number, *alpha3;
	if (phonenum == NULL)
		return (*env)->NewStringUTF(env, "");
	number = (*env)->GetStringUTFChars(env, phonenum, NULL);
	if (number == NULL)
		return NULL;
	alpha3 = alpha3_of(number);
	(*env)->ReleaseStringUTFChars(env, phonenum, number);
	return (*env)->NewStringUTF(env, alpha3);
}

JNIEXPORT jboolean JNICALL Java_com_talletro_icam_ui_activity_login_PhoneCheck_isValid(JNIEnv *env, jclass cls, jstring alpha3, jstring phonenum)
{
	const char *a, *number;
	const struct country *c;
	int ok = 0;
	if (alpha3 == NULL || phonenum == NULL)
		return JNI_FALSE;
	a = (*env)->GetStringUTFChars(env, alpha3, NULL);
	if (a == NULL)
		return JNI_FALSE;
	number = (*env)->GetStringUTFChars(env, phonenum, NULL);
	if (number != NULL) {
		c = country_of(a);
		ok = c != NULL && valid_number(c, number);
		(*env)->ReleaseStringUTFChars(env, phonenum, number);
	}
	(*env)->ReleaseStringUTFChars(env, alpha3, a);
	return ok ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_talletro_icam_ui_activity_login_PhoneCheck_initSV(JNIEnv *env, jclass cls)
{
}
