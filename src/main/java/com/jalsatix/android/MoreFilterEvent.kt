/*
 * Wraps the MoreFilterItem that is posted sticky when filters are applied or reset.
 */
package com.jalsatix.android

class MoreFilterEvent(val item: MoreFilter.MoreFilterItem)
