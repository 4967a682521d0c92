/*
 * Stand-in for the native library phone_check (libphone_check.so), the JNI side of
 * com.talletro.icam.ui.activity.login.PhoneCheck: country calling codes and mobile number checks from a
 * small table of countries. initSV builds the rules from the table (the first lookup builds them if it has
 * not run); freeSV drops them.
 * A number is checked as the national number without the country code: digits only, a length in the
 * country's range and one of its mobile prefixes.
 */
#include <jni.h>
#include <pthread.h>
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
#define MAX_PREFIXES 10

struct rule {
	const struct country *country;
	int prefix_count;
	char prefix[MAX_PREFIXES][5];
};

static struct rule *rules;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

/* Called with the lock held. */
static int build_rules(void)
{
	size_t i;
	if (rules != NULL)
		return 1;
	rules = calloc(COUNTRY_COUNT, sizeof(struct rule));
	if (rules == NULL)
		return 0;
	for (i = 0; i < COUNTRY_COUNT; i++) {
		const char *p = COUNTRIES[i].prefixes;
		struct rule *r = &rules[i];
		r->country = &COUNTRIES[i];
		while (*p != '\0' && r->prefix_count < MAX_PREFIXES) {
			size_t n = strcspn(p, ",");
			if (n > 0 && n < sizeof(r->prefix[0])) {
				memcpy(r->prefix[r->prefix_count], p, n);
				r->prefix[r->prefix_count][n] = '\0';
				r->prefix_count++;
			}
			p += n;
			if (*p == ',')
				p++;
		}
	}
	return 1;
}

/* Called with the lock held and the rules built. */
static const struct rule *rule_of(const char *alpha3)
{
	size_t i;
	for (i = 0; i < COUNTRY_COUNT; i++)
		if (strcasecmp(rules[i].country->alpha3, alpha3) == 0)
			return &rules[i];
	return NULL;
}

static int valid_number(const struct rule *r, const char *number)
{
	size_t len = strlen(number), i;
	int k;
	if ((int) len < r->country->min_len || (int) len > r->country->max_len)
		return 0;
	for (i = 0; i < len; i++)
		if (number[i] < '0' || number[i] > '9')
			return 0;
	for (k = 0; k < r->prefix_count; k++)
		if (strncmp(number, r->prefix[k], strlen(r->prefix[k])) == 0)
			return 1;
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

JNIEXPORT jint JNICALL Java_com_talletro_icam_ui_activity_login_PhoneCheck_getCountryCode(JNIEnv *env, jclass cls, jstring alpha3)
{
	const char *a;
	const struct rule *r = NULL;
	if (alpha3 == NULL)
		return -1;
	a = (*env)->GetStringUTFChars(env, alpha3, NULL);
	if (a == NULL)
		return -1;
	pthread_mutex_lock(&lock);
	if (build_rules())
		r = rule_of(a);
	pthread_mutex_unlock(&lock);
	(*env)->ReleaseStringUTFChars(env, alpha3, a);
	return r != NULL ? r->country->code : -1;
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
	const struct rule *r;
	int ok = 0;
	if (alpha3 == NULL || phonenum == NULL)
		return JNI_FALSE;
	a = (*env)->GetStringUTFChars(env, alpha3, NULL);
	if (a == NULL)
		return JNI_FALSE;
	number = (*env)->GetStringUTFChars(env, phonenum, NULL);
	if (number != NULL) {
		pthread_mutex_lock(&lock);
		if (build_rules()) {
			r = rule_of(a);
			ok = r != NULL && valid_number(r, number);
		}
		pthread_mutex_unlock(&lock);
		(*env)->ReleaseStringUTFChars(env, phonenum, number);
	}
	(*env)->ReleaseStringUTFChars(env, alpha3, a);
	return ok ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_talletro_icam_ui_activity_login_PhoneCheck_initSV(JNIEnv *env, jclass cls)
{
	pthread_mutex_lock(&lock);
	build_rules();
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_talletro_icam_ui_activity_login_PhoneCheck_freeSV(JNIEnv *env, jclass cls)
{
	pthread_mutex_lock(&lock);
	free(rules);
	rules = NULL;
	pthread_mutex_unlock(&lock);
}
