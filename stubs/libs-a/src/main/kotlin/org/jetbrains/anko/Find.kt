// Stand-in for Anko (org.jetbrains.anko): find<T>(id), a findViewById that fails loudly when the view is missing.
package org.jetbrains.anko

import android.app.Activity
import android.view.View

inline fun <reified T : View> View.find(id: Int): T = findViewById(id) ?: throw IllegalArgumentException("No view with id $id")

inline fun <reified T : View> Activity.find(id: Int): T = findViewById(id) ?: throw IllegalArgumentException("No view with id $id")
