/*
 * Wraps a nullable SignInStudent in a single mutable property.
 */
package com.lantabex.android.xiyou.teacher

class HandlePhoto(
  var signInStudent: SignInStudent?,
)
