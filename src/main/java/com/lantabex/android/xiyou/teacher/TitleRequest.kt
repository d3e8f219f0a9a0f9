package com.lantabex.android.xiyou.teacher

/**
 * Body of the titles request; it carries no filter.
 */
class TitleRequest
