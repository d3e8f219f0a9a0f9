/*
 * Carries no data; posting it makes StudentMyPracticeAndCreditsScoreFragment rerun its load.
 */
package com.elvavio.android.student.event

class PracticeScoreApplyUpdateEvent
