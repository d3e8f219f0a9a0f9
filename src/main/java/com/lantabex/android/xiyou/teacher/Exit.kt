/*
 * Declares Exit, a class with no properties, methods or constructor parameters.
 */
package com.lantabex.android.xiyou.teacher

class Exit
