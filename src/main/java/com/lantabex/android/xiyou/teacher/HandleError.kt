/*
 * Wraps a nullable SignInStudent in a single mutable property.
 */
package com.lantabex.android.xiyou.teacher

class HandleError(
  var signInStudent: SignInStudent?,
)
