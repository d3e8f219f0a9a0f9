/*
 * A FileProvider subclass that adds no behaviour of its own.
 */
package com.elvavio.android.app.util

import androidx.core.content.FileProvider

class BuglyFileProvider() : FileProvider()
