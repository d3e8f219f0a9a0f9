package com.lantabex.android.xiyou.teacher

/**
 * Body of the titles request: the ids of the essays whose titles are wanted.
 */
class TitleRequest(val ids: LongArray)
