/*
 * Declares an empty class with no fields, methods or state.
 */
package com.lantabex.android.xiyou.teacher

class RequestTeacher
