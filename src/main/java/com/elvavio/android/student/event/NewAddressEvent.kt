/*
 * Declares a class with no fields, so its instances carry only their type.
 */
package com.elvavio.android.student.event

class NewAddressEvent
