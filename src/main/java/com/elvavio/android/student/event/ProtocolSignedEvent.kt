/*
 * Holds one nullable Protocol in a read-only property, so readers must handle null.
 */
package com.elvavio.android.student.event

import com.elvavio.android.student.model.Protocol

class ProtocolSignedEvent(val protocol: Protocol?)
