/*
 * Major is a SortModel subclass that adds no members of its own.
 */
package com.elvavio.android.app.model

import com.jalsatix.android.SortModel

class Major:SortModel()
